/*
 * Stand-in for the Google Mobile Ads SDK's native ad, under the obfuscated name the app calls.
 */
package com.google.android.gms.ads.u59cb;

public abstract class u9a76 extends com.google.android.gms.ads.formats.NativeAd {
    protected u9a76(CharSequence headline) {
        super(headline);
    }
}
