/*
 * Stand-in for the Google Mobile Ads SDK's native content ad, under the obfuscated name the app
 * calls; its headline is the ad unit id it was loaded for.
 */
package com.google.android.gms.ads.u59cb;

import com.google.android.gms.ads.formats.NativeContentAd;

public class u85db extends NativeContentAd {
    public u85db(CharSequence headline) {
        super(headline);
    }

    /** Told when a content ad has loaded. */
    public interface u9a76 {
        void 驶(u85db ad);
    }
}
