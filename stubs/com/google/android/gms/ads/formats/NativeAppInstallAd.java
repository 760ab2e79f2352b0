/*
 * Stand-in for the Google Mobile Ads SDK's native app-install ad: a headline and no images.
 */
package com.google.android.gms.ads.formats;

public abstract class NativeAppInstallAd extends com.google.android.gms.ads.u59cb.u9a76 {
    protected NativeAppInstallAd(CharSequence headline) {
        super(headline);
    }

    public Image getIcon() {
        return null;
    }
}
