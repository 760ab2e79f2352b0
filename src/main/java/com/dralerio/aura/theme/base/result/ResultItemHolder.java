/*
 * Holds the views of one three-cell theme row and handles taps on its images. ResultAdapter fills
 * the public fields and each image's tag with its ThemeInfo, and passes the row position through
 * setPosition. onClick reads the tag back, passes the theme's package name to AdController.onExit
 * and logs the tap.
 */
package com.dralerio.aura.theme.base.result;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralerio.aura.theme.adsdk.AdController;
import com.dralerio.aura.theme.base.R;
import com.dralerio.aura.theme.base.util.Logger;

public class ResultItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public View leftContainer;
    public View midContainer;
    public View rightContainer;

    public ImageView leftImage;
    public ImageView midImage;
    public ImageView rightImage;
    public TextView leftText;
    public TextView midText;
    public TextView rightText;



    public ResultAdapter.ResultItem item;

    /**
     * Adapter position of the row, updated on every bind.
     */
    private int position = 0;

    public ResultItemHolder(View itemView) {
        super(itemView);
        leftContainer = itemView.findViewById(R.id.theme_result_item_left);
        midContainer = itemView.findViewById(R.id.theme_result_item_mid);
        rightContainer = itemView.findViewById(R.id.theme_result_item_right);

        leftImage = itemView.findViewById(R.id.theme_result_item_left_view);
        midImage = itemView.findViewById(R.id.theme_result_item_middle_view);
        rightImage = itemView.findViewById(R.id.theme_result_item_right_view);

        leftText = itemView.findViewById(R.id.theme_down_left);
        midText = itemView.findViewById(R.id.theme_down_mid);
        rightText = itemView.findViewById(R.id.theme_down_right);

        // Only the images take taps, and each tap is routed to this holder.
        leftImage.setOnClickListener(this);
        midImage.setOnClickListener(this);
        rightImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();

        // Cells whose tag is null, such as hidden or just-reset cells, ignore the tap.
        if (tag instanceof ThemeInfo) {
            String pkg = ((ThemeInfo) tag).getPackageName();
            AdController.INSTANCE.onExit(true, pkg, "_themeapk_result");
            reportTap(v);
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    private void reportTap(View v) {
        // Rows at positions 0 and 1 log a per-cell code of position*3 + column + 100, so the left
        // cell at position 0 logs 101 and the middle cell at position 1 logs 105. All other rows
        // log the fixed label "1".
        if (position == 0 || position == 1 ) {
            if (v == leftImage) {
                Logger.log(false, "beautify_theme_result", "click", ""+ (position*3+1+100));
            } else if (v == midImage) {
                Logger.log(false, "beautify_theme_result", "click", "" + (position*3+2+100));
            } else if (v == rightImage) {
                Logger.log(false, "beautify_theme_result", "click", ""+ (position*3+3+100));

            }
        } else {
                ResultTracker.reportClick("1");

        }
    }

}
