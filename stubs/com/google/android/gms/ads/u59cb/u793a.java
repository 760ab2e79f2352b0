/*
 * Stand-in for the Google Mobile Ads SDK's native app-install ad, under the obfuscated name the
 * app calls; its headline is the ad unit id it was loaded for.
 */
package com.google.android.gms.ads.u59cb;

import com.google.android.gms.ads.formats.NativeAppInstallAd;

public class u793a extends NativeAppInstallAd {
    public u793a(CharSequence headline) {
        super(headline);
    }

    /** Told when an app-install ad has loaded. */
    public interface u9a76 {
        void 驶(u793a ad);
    }
}
