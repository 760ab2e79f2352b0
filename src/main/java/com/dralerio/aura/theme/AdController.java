package com.dralerio.aura.theme;

import android.content.Context;

import com.dralerio.aura.theme.ad.AdManager;

/**
 * Loading and ad controller for the theme screen
 * Manages the entire loading process and ad display logic
 */
public class AdController implements AdManager.AdSlot {

    /**
     * Registers itself as the AdManager slot; AdManager calls show() or onFailed() to end the
     * loading flow.
     */
    private LoadingView loadingView;
    private AdManager.AdLoadCallback listener;

    public AdController(Context context, boolean isShowMessageCenter, String themeId) {
        createView(context);
        
        AdManager.INSTANCE.configure(context, isShowMessageCenter, themeId);
        AdManager.INSTANCE.setAdSlot(this);
    }

    public void setListener(AdManager.AdLoadCallback listener) {
        this.listener = listener;
    }

    private void createView(Context context) {
        loadingView = new LoadingView(context);
    }


    public LoadingView getView() {
        return loadingView;
    }

    public void setAgreed(boolean agreed) {
        AdManager.INSTANCE.setPreferSecondary(agreed);
    }

    /**
     * Delegates to AdManager; true means a secondary ad was shown and back should not finish.
     */
    public boolean isAllowed(boolean agreed) {
        return AdManager.INSTANCE.tryShowSecondary(agreed);
    }

    /**
     * On ad failure the overlay finishes, the callback gets onFailed and further ads are disabled.
     */
    private void finishAdFlow() {
        if (loadingView != null) {
            loadingView.runWhenDone(new LoadingView.CompleteListener() {
                @Override
                public void onFinished() {
                    if (listener != null) {
                        listener.onFailed();
                    }
                    AdManager.INSTANCE.setEnabled(false);
                }
            });
        }
    }

    /**
     * Finishes loading, then shows the primary ad
     */
    public void onAdCompleted() {
        if (loadingView != null) {
            loadingView.runWhenDone(new LoadingView.CompleteListener() {
                @Override
                public void onFinished() {
                    if (listener != null) {
                        listener.onLoaded();
                    }
                    // Ads are disabled before the primary ad shows, so isReady() then reports
                    // false.
                    AdManager.INSTANCE.setEnabled(false);
                    AdManager.INSTANCE.showPrimaryAd();
                }
            });
        }
        
    }

    @Override
    public boolean isReady() {
        return AdManager.INSTANCE.isEnabled();
    }

    @Override
    public void onFailed() {
        finishAdFlow();
    }

    @Override
    public void show() {
        onAdCompleted();
    }

    /**
     * With no view, back is never blocked.
     */
    public boolean handleBackPress() {
        if (loadingView != null) {
            return loadingView.handleBackPress();
        }
        return true;
    }
}
