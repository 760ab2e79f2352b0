/*
 * Hosts one WebView that loads the URL from the "url" intent extra, with a title bar shown only
 * when a "title" extra is given. onCreate sets up the title, progress bar and views before
 * loading. The WebViewClient callbacks can then drive the progress bar and swap in the error page
 * when a load fails, and the retry button reverses that swap and reloads. Back handling tries
 * WebView history first, then a pending URL, and only then finishes. onDestroy detaches and
 * destroys the WebView.
 */
package com.dralerio.aura.theme.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dralerio.aura.theme.base.view.KProgressBar;
import com.dralerio.aura.theme.base.view.KTitle;
import com.dralerio.aura.web.CommonWebChromeClient;

import java.io.File;

public class CommonWebActivity extends Activity implements com.dralerio.aura.theme.base.view.KTitle.BackListener {

    /**
     * Static, so every instance shares it; releaseWebView sets it to null.
     */
    private static String cachedUrl;

    private IntentFilter closeDialogFilter;
    private FrameLayout container;
    private HomeKeyReceiver homeKeyReceiver;
    private KTitle titleBar;
    private KProgressBar progressBar;

    private boolean fromNotification = false;
    private boolean checkSsl = true;
    private boolean finishing = false;
    /**
     * Set when a back press loads pendingUrl; the next back press while that URL is current
     * finishes the activity instead of navigating again.
     */
    private boolean exitPending = false;
    /**
     * Zero means no timing is running: onPageFinished sets the current time, and
     * recordStayDuration resets it to zero on pause.
     */
    private long lastResumeTime = 0;
    // 当前加载页面的url
    private String currentUrl = "";
    // 记录加载失败
    private boolean loadFailed = false;
    // 返回时待加载的页面url
    private String pendingUrl = "";

    private WebView webView;
    private View errorPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_webview_activity);
        setupTitle();
        bindProgressBar();
        setupViews();
        homeKeyReceiver = new HomeKeyReceiver();
        closeDialogFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // A missing url extra leaves the WebView blank, since loadPage returns early on null.
        String url = getIntent().getStringExtra("url");
        fromNotification = getIntent().getBooleanExtra("from_notification", false);
        // Defaults to true when the extra is absent.
        checkSsl = getIntent().getBooleanExtra("check_ssl", true);
        loadPage(url);
    }

    private void setupTitle() {
        titleBar = (KTitle) findViewById(R.id.k_title);
        String title = getIntent().getStringExtra("title");
        // The back listener is registered only when the bar is visible; with the bar hidden, only
        // the system back key reaches the back handling.
        if (!TextUtils.isEmpty(title)) {
            titleBar.setTitle(title);
            titleBar.setonBackListener(this);
        } else {
            titleBar.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Runs from setupViews after webView has been looked up, since every line here dereferences
     * it.
     */
    private void setupWebSettings() {
        webView.setHorizontalScrollbarOverlay(true);

        // 关闭水平滚动条
        webView.setHorizontalScrollBarEnabled(false);
        // This later call replaces the true set just above, so horizontal scrollbars end up
        // non-overlay.
        webView.setHorizontalScrollbarOverlay(false);
        // 有滚动条但是不占用空间,滚动条浮在文档上面
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // 启用缩放功能
        webSettings.setSupportZoom(true);
        // Pinch zoom works through the built-in controls, while setDisplayZoomControls(false)
        // below hides the on-screen zoom buttons.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setDatabaseEnabled(true);
        // 保存JavaScript状态
        webSettings.setDomStorageEnabled(true);

        webSettings.setDisplayZoomControls(false);

        webView.addJavascriptInterface(new Object(), "AndroidWebview");

        // Below KitKat the database path is set explicitly to the cache dir plus "/databases";
        // later versions skip this call.
        if ((Build.VERSION.SDK_INT) < Build.VERSION_CODES.KITKAT) {
            String dir = getCacheDir() + "/databases";
            webSettings.setDatabasePath(dir);
        }

        // Applies only when SDK_INT is above JELLY_BEAN, that is, API 17 and later.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            // 不允许访问文件
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        File cacheDir = getFilesDir();
        // Skipped when the files dir is null or does not exist.
        if (cacheDir != null && cacheDir.exists()) {
            webSettings.setGeolocationDatabasePath(cacheDir.getAbsolutePath());
        }
    }

    private void setupViews() {
        container = (FrameLayout) findViewById(R.id.search_frame_layout);
        webView = (WebView) findViewById(R.id.search_webview);
        // The error page and WebView are toggled as a pair: onReceivedError shows one and hides
        // the other, and retryLoad does the reverse.
        errorPage = findViewById(R.id.search_webview_error_page);
        Button retryBtn = (Button) errorPage.findViewById(R.id.refresh_button);
        // Null-checked so an error layout without refresh_button just has no retry action.
        if (retryBtn != null) {
            retryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryLoad();
                }
            });
        }
        // Downloads are handed off as an ACTION_VIEW intent for the URL; if no activity can take
        // it, the exception is swallowed and nothing happens.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (Exception e) {

                }
            }
        });
        setupWebSettings();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new page records currentUrl, which onBackPressed compares with pendingUrl,
                // and clears loadFailed.
                currentUrl = url;
                progressBar.onPageStarted(view, url, favicon);
                loadFailed = false;
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Blanks the body and stops loading before the error page is shown.
                view.loadUrl("javascript:document.body.innerHTML=\"\"");
                view.stopLoading();
                progressBar.onPageError(view, errorCode, description, failingUrl);
                errorPage.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                loadFailed = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Starts the timestamp that recordStayDuration reads on pause.
                lastResumeTime = System.currentTimeMillis();
                progressBar.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler,
                                           SslError sslError) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false makes the WebView load every navigation itself, in place.
                return false;
            }

        });

        webView.setWebChromeClient(new CommonWebChromeClient());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A zero timestamp stays zero here; only onPageFinished starts timing from zero.
        if (lastResumeTime != 0) {
            lastResumeTime = System.currentTimeMillis();
        }
        // Forwards the lifecycle so the WebView pauses and resumes along with the activity.
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        recordStayDuration();
        webView.onPause();
    }

    private void recordStayDuration() {
        if (lastResumeTime != 0) {
            // Whole seconds elapsed, e.g. 125400 ms gives 125; the timestamp is then zeroed, so
            // another pause without a new page finish does nothing.
            long stayDuration = (System.currentTimeMillis() - lastResumeTime) / 1000;
            lastResumeTime = 0;
        }
    }

    @Override
    public void onBackPressed() {
        // This check comes first so that after a back press has loaded pendingUrl, the next press
        // on that page exits instead of going back. Example: pendingUrl "a" and no history; the
        // first press loads "a" and sets exitPending, onPageStarted sets currentUrl to "a", and
        // the second press exits.
        if (exitPending && currentUrl.equals(pendingUrl)) {
            exitPending = false;
            // TextUtils.isEmpty treats the null set here as empty, so later presses skip the
            // pendingUrl branch.
            pendingUrl = null;
            exit();
            return;
        }
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else if (!TextUtils.isEmpty(pendingUrl)) {
            webView.loadUrl(pendingUrl);
            exitPending = true;
        } else {
            exit();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放WebView
        releaseWebView();
    }

    /**
     * 退出Activity
     */
    private void exit() {
        // Loading is stopped before finish so no page keeps running during teardown.
        finishing = true;
        webView.stopLoading();
        finish();
    }

    private void releaseWebView() {
        // The WebView is removed from its container and its children cleared before destroy.
        if (webView != null) {
            container.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
        homeKeyReceiver = null;
        cachedUrl = null;
    }

    class HomeKeyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                // Constant-first equals, so a missing reason extra yields false rather than a
                // NullPointerException.
                if ("homekey".equals(reason)) {
                }
            }
        }
    }

    /**
     * 绑定进度条
     */
    private void bindProgressBar() {
        // Must run before setupViews and loadPage, because the WebViewClient callbacks and
        // loadPage dereference progressBar.
        progressBar = (KProgressBar) findViewById(R.id.search_browser_progress);
    }

    /**
     * 异常页面
     */
    private void retryLoad() {
        errorPage.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        // Started with null because reload reuses the current URL.
        progressBar.start(null);
        webView.reload();
    }

    @Override
    public void onBack() {
        // The title bar's back button exits directly, bypassing the WebView history and pendingUrl
        // steps of onBackPressed.
        exit();
    }

    private void loadPage(String url) {
        if (url == null) {
            return;
        }
        progressBar.start(url);
        webView.loadUrl(url);
    }
}
