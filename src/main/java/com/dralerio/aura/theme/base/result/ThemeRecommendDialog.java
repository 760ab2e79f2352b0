/*
 * Modal popup that recommends one theme: it shows the theme's icon as a cover with a download
 * button and a cancel button, and sends the user to a configured URL from the cover or the button.
 * The constructor builds the views, then starts an asynchronous icon load whose callback fills the
 * cover when the bitmap arrives. Every click logs a popup event and dismisses the dialog, and a
 * static flag records whether one of these dialogs is currently up.
 */
package com.dralerio.aura.theme.base.result;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.Pair;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvator.theme.util.DisplayUtils;
import com.dralerio.aura.theme.base.R;
import com.dralerio.aura.theme.base.util.Logger;
import com.dralerio.aura.theme.base.result.data.ThemeRequest.ResultCallback;
import com.dralerio.aura.theme.base.result.data.ThemeRequestManager;
import com.dralerio.aura.theme.base.view.CenterDialog;
import com.dralerio.base.support.ConfigUtils;

import org.json.JSONObject;

public class ThemeRecommendDialog extends CenterDialog implements View.OnClickListener {
    /**
     * Set true when a dialog is constructed and false when it is dismissed; being static, it is
     * shared by all instances.
     */
    public static boolean dialogVisible;

    protected static float widthRatio = 0.8f;

    private Context context;
    private String popupStatus = "1";
    private ImageView coverView;
    private TextView downloadView;

    private ThemeInfo theme;

    public ThemeRecommendDialog(Context context, ThemeInfo theme) {
        super(context);
        dialogVisible = true;
        // The listener removes itself on the first dismiss, so the flag is reset once per dialog.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogVisible = false;
                ThemeRecommendDialog.this.setOnDismissListener(null);
            }
        });

        this.context = context;
        this.widthRatio = 0.8f;
        // initViews runs before theme is assigned; nothing in it reads theme, and the clicks that
        // do read it can only arrive later.
        initViews();
        CoverCallback coverCallback = new CoverCallback();
        this.theme = theme;
        // On failure the cover keeps whatever the layout gives it.
        ThemeRequestManager.getInstance().loadImage(theme.getIconUrl(), coverCallback);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.cancel) {
            trackDialogClick("1", "1", "1");
            this.dismiss();
        } else if (viewId == R.id.download) {
            trackDialogClick("1", "1", "2");
            // Download and cover clicks do the same thing and differ only in the last tracking
            // code: 2 for the button, 3 for the cover.
            String clickUrl = ConfigUtils.getConfig("cml_themelist_themeapk_result_popups", theme.getTitle());
            ConfigUtils.openUrl(context, clickUrl, null);
            this.dismiss();
        } else if (viewId == R.id.cover) {
            trackDialogClick("1", "1", "3");
            String clickUrl = ConfigUtils.getConfig("cml_themelist_themeapk_result_popups", theme.getTitle());
            ConfigUtils.openUrl(context, clickUrl, null);
            this.dismiss();
        }
    }

    private void initViews() {
        // Inflating with a null parent drops the root element's layout params from the XML.
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.theme_recommend_dialog, null);
        coverView = (ImageView) view.findViewById(R.id.cover);
        downloadView = (TextView) view.findViewById(R.id.download);

        view.findViewById(R.id.cancel).setOnClickListener(this);
        downloadView.setOnClickListener(this);
        coverView.setOnClickListener(this);
        // Must follow the findViewById calls because it styles downloadView.
        applyBackground();
        setContentView(view);
    }

    @Override
    public FrameLayout.LayoutParams createContentLayoutParams() {
        Context context = getContext();
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // The content is widthRatio of the screen width and fills the height; on a 1080-pixel-wide
        // screen that is 864 pixels.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (width * widthRatio),
                FrameLayout.LayoutParams.MATCH_PARENT);
        return params;
    }

    private void applyBackground() {
        int radius;
        radius = DisplayUtils.dpToPx(getContext(), 4.0F);
        {
            // A single rounded drawable under the wildcard state means the button looks the same
            // whether pressed or not.
            RoundRectDrawable drawable = new RoundRectDrawable(0xFF05C08F);
            drawable.setRadius(radius);
            StateListDrawable selector = new StateListDrawable();
            selector.addState(StateSet.WILD_CARD, drawable);
            setBackgroundCompat(downloadView, selector);
        }
    }

    @SuppressWarnings("deprecation")
    private static void setBackgroundCompat(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    @Override
    public void show() {
        super.show();
    }

    private class CoverCallback implements ResultCallback<Pair<String,Bitmap>> {
        @Override
        public void onSuccess(JSONObject requestObj, Pair<String,Bitmap> data) {
            // A null result leaves the cover as it is.
            if (data == null) {
                return;
            }
            coverView.setImageBitmap(data.second);
        }

        @Override
        public void onFailure(JSONObject requestObj, int requestResult, Pair<String,Bitmap> data) {
        }
    }

    private static void trackDialogClick(String status, String isShow, String isClick) {
        Logger.log(false, "beautify_themeapk_result_popups",
                "status", status,
                "isshow", isShow,
                "isclick", isClick);
    }
}
