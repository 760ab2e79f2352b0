/*
 * Stand-in for the Google Mobile Ads SDK's ad request and its builder, under the obfuscated names
 * the app calls.
 */
package com.google.android.gms.ads;

public class u5f0f_2 {

    public static class u9a76 {
        public u5f0f_2 驶() {
            return new u5f0f_2();
        }
    }
}
