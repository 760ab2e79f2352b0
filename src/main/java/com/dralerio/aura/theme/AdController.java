package com.dralerio.aura.theme;

import android.content.Context;


/**
 * Loading and ad controller for the theme screen
 * Manages the entire loading process and ad display logic
 */
public class AdController implements com.dralerio.aura.theme.adsdk.AdController.AdSlot {

    /**
     * Registers itself as the ad engine's slot; the engine calls show() or onFailed() to end the
     * loading flow.
     */
    private LoadingView loadingView;
    private com.dralerio.aura.theme.adsdk.AdController.AdLoadCallback listener;

    public AdController(Context context, boolean isShowMessageCenter, String themeId) {
        createView(context);
        
        com.dralerio.aura.theme.adsdk.AdController.INSTANCE.configure(context, isShowMessageCenter, themeId);
        com.dralerio.aura.theme.adsdk.AdController.INSTANCE.setAdSlot(this);
    }

    public void setListener(com.dralerio.aura.theme.adsdk.AdController.AdLoadCallback listener) {
        this.listener = listener;
    }

    private void createView(Context context) {
        loadingView = new LoadingView(context);
    }


    public LoadingView getView() {
        return loadingView;
    }

    public void setAgreed(boolean agreed) {
        com.dralerio.aura.theme.adsdk.AdController.INSTANCE.setPreferSecondary(agreed);
    }

    /**
     * Delegates to the ad engine; true means a secondary ad was shown and back should not finish.
     */
    public boolean isAllowed(boolean agreed) {
        return com.dralerio.aura.theme.adsdk.AdController.INSTANCE.tryShowSecondary(agreed);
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
                    com.dralerio.aura.theme.adsdk.AdController.INSTANCE.setEnabled(false);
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
                    com.dralerio.aura.theme.adsdk.AdController.INSTANCE.setEnabled(false);
                    com.dralerio.aura.theme.adsdk.AdController.INSTANCE.showPrimaryAd();
                }
            });
        }
        
    }

    @Override
    public boolean isReady() {
        return com.dralerio.aura.theme.adsdk.AdController.INSTANCE.isEnabled();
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
