/*
 * Stand-in for the Google Mobile Ads SDK's native content ad: a headline and no images.
 */
package com.google.android.gms.ads.formats;

public abstract class NativeContentAd extends NativeAd {
    protected NativeContentAd(CharSequence headline) {
        super(headline);
    }

    public Image getLogo() {
        return null;
    }

    /** Told when a content ad has loaded. */
    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
