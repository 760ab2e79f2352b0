/*
 * Forwards WebView progress updates to a KProgressBar found in the same window.
 */
package com.dralerio.aura.web;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dralerio.aura.theme.base.R;
import com.dralerio.aura.theme.base.view.KProgressBar;

/**
 * Hands a page's loading progress to the screen's progress strip.
 */
public class CommonWebChromeClient extends WebChromeClient {

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Looked up from the root view on each update; screens without that id skip the update.
        KProgressBar progressBar = view.getRootView().findViewById(R.id.search_browser_progress);
        if (progressBar != null) {
            progressBar.onProgress(newProgress);
        }
    }
}
