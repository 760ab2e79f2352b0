/*
 * Requests one Google Mobile Ads native ad, accepting either the app-install or the content
 * format, and keeps the most recent one in currentAd for getAd. Outcomes go through AdController's
 * static reports under position "4", always with load time "0", and clicks log class "5".
 */
package com.dralerio.aura.theme.adsdk;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public enum AdInitializer {

    INSTANCE;

    private NativeAd currentAd;

    /**
     * Each call starts a new request; whichever format loads overwrites currentAd, so only the
     * latest ad is kept.
     */
    public void initAds(Context context, String adId) {
        new AdLoader.Builder(context, adId)
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                        currentAd = ad;
                        AdController.reportResult("4", "1", "0");
                    }
                })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd ad) {
                        currentAd = ad;
                        AdController.reportResult("4", "1", "0");
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // The error code is not reported; every failure logs result "2" with a
                        // zero load time.
                        AdController.reportResult("4", "2", "0");
                    }

                    @Override
                    public void onAdClicked() {
                        AdController.reportClick("4", "5");
                    }
                }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build().loadAd(new AdRequest.Builder().build());
        // loadAd returns before the ad arrives, so the load event is logged after the request is
        // issued.
        AdController.reportLoad("4");
    }

    public NativeAd getAd() {
        // Null until a load succeeds or after clearAd.
        return currentAd;
    }

    /**
     * getAd then returns null until another load succeeds.
     */
    public void clearAd() {
        currentAd = null;
    }
}
