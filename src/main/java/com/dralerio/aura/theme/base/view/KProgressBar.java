package com.dralerio.aura.theme.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * The strip that shows a page's loading: shown from the start of a load, filled as the page
 * comes, and hidden once it is there or has failed.
 */
public class KProgressBar extends ProgressBar {

    public KProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0, android.R.style.Widget_ProgressBar_Horizontal);
        setMax(100);
    }

    /** A load begins; the address is not needed to show it. */
    public void start(String url) {
        setProgress(0);
        setVisibility(VISIBLE);
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        start(url);
    }

    public void onProgress(int progress) {
        setProgress(progress);
    }

    public void onPageFinished(WebView view, String url) {
        setProgress(100);
        setVisibility(GONE);
    }

    public void onPageError(WebView view, int errorCode, String description, String failingUrl) {
        setVisibility(GONE);
    }
}
