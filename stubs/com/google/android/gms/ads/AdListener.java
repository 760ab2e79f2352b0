/*
 * Stand-in for the Google Mobile Ads SDK's ad listener.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    /** The load failed with this error code. */
    public void onAdFailedToLoad(int errorCode) {
    }

    /** The ad was clicked. */
    public void onAdClicked() {
    }
}
