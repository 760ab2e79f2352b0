/*
 * Stand-in for the Google Mobile Ads SDK's native content ad: a headline and no images.
 */
package com.google.android.gms.ads.formats;

public abstract class NativeContentAd extends com.google.android.gms.ads.u59cb.u9a76 {
    protected NativeContentAd(CharSequence headline) {
        super(headline);
    }

    public Image getLogo() {
        return null;
    }
}
