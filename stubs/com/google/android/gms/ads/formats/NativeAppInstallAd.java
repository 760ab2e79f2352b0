/*
 * Stand-in for the Google Mobile Ads SDK's native app-install ad: a headline and no images.
 */
package com.google.android.gms.ads.formats;

public abstract class NativeAppInstallAd extends NativeAd {
    protected NativeAppInstallAd(CharSequence headline) {
        super(headline);
    }

    public Image getIcon() {
        return null;
    }

    /** Told when an app-install ad has loaded. */
    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
