/*
 * Stand-in for the Google Mobile Ads SDK's ad listener, under the obfuscated name the app calls.
 */
package com.google.android.gms.ads;

public abstract class u9a76_2 {
    /** The load failed with this error code. */
    public void 驶(int errorCode) {
    }

    /** The ad was clicked. */
    public void 驶() {
    }
}
