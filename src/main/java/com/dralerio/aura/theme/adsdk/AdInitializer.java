package com.dralerio.aura.theme.adsdk;

import android.content.Context;

import com.google.android.gms.ads.u59cb.u793a;
import com.google.android.gms.ads.u59cb.u85db;
import com.google.android.gms.ads.u59cb.u9a76;
import com.google.android.gms.ads.u59cb_2;
import com.google.android.gms.ads.u5f0f_2;
import com.google.android.gms.ads.u9a76_2;

public enum AdInitializer {

    INSTANCE;

    private u9a76 currentAd;

    public void initAds(Context context, String adId) {
        // Builds and starts the load in one chain; the load event is reported after the chain
        // returns, not when loading finishes.
        new u59cb_2.u9a76(context, adId)
                .驶(new u793a.u9a76() {
                    @Override
                    public void 驶(u793a ad) {
                        // Either ad kind lands in the same field, so a later load replaces an
                        // earlier one.
                        currentAd = ad;
                        AdController.reportResult("4", "1", "0");
                    }
                })
                .驶(new u85db.u9a76() {
                    @Override
                    public void 驶(u85db ad) {
                        currentAd = ad;
                        AdController.reportResult("4", "1", "0");
                    }
                })
                .驶(new u9a76_2() {
                    @Override
                    public void 驶(int i) {
                        // The int argument is not reported; every failure logs result "2" with a
                        // zero load time.
                        AdController.reportResult("4", "2", "0");
                    }

                    @Override
                    public void 驶() {
                        AdController.reportClick("4", "5");
                    }
                }).驶(new com.google.android.gms.ads.u59cb.u59cb.u9a76().驶()).驶().驶(new u5f0f_2.u9a76().驶());
        AdController.reportLoad("4");
    }

    public u9a76 getAd() {
        // The conditional returns the field either way, so the result is null until a load
        // succeeds or after clearAd.
        return currentAd != null ? currentAd : null;
    }

    public void clearAd() {
        currentAd = null;
    }
}
