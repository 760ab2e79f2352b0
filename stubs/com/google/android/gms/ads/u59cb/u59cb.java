/*
 * Stand-in for the Google Mobile Ads SDK's native ad options and their builder, under the
 * obfuscated names the app calls. No option changes what the stand-in loads.
 */
package com.google.android.gms.ads.u59cb;

public class u59cb {

    public static class u9a76 {
        public u59cb 驶() {
            return new u59cb();
        }
    }
}
