/*
 * Holds the footer row of the theme result list and switches it between three states: a spinner
 * while loading, a fixed message when no themes remain, and a clickable message after a failed
 * load. Each state method shows one of its two views and hides the other.
 */
package com.dralerio.aura.theme.base.result;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralerio.aura.theme.base.R;

public class FooterViewHolder extends RecyclerView.ViewHolder {

    public ProgressBar progressBar;
    public TextView noMoreView;

    public FooterViewHolder(View itemView) {
        super(itemView);
        progressBar = (ProgressBar) itemView.findViewById(R.id.theme_result_progress_bar);
        noMoreView = (TextView) itemView.findViewById(R.id.theme_result_no_more_view);
    }

    /**
     * Each state method does nothing unless both views were found in the inflated layout.
     */
    public void showNoMore() {
        if (noMoreView != null && progressBar != null) {
            noMoreView.setVisibility(View.VISIBLE);
            noMoreView.setClickable(false);
            noMoreView.setText(R.string.theme_result_no_more_themes);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * This is the only state that leaves the message view clickable.
     */
    public void showLoadFailed() {
        if (noMoreView != null && progressBar != null) {
            noMoreView.setVisibility(View.VISIBLE);
            noMoreView.setClickable(true);
            noMoreView.setText(R.string.load_fail_retry);
            progressBar.setVisibility(View.GONE);
        }
    }

    public void showLoading() {
        if (noMoreView != null && progressBar != null) {
            noMoreView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
