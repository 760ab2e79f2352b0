/*
 * Row holder for the ad slot in the result list. On construction it takes the shared native ad
 * from AdInitializer and, if there is one, shows it in the ResultAdView and reports the show
 * through AdController.
 */
package com.dralerio.aura.theme.base.result;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.formats.NativeAd;
import com.dralerio.aura.theme.adsdk.AdController;
import com.dralerio.aura.theme.adsdk.AdInitializer;
import com.dralerio.aura.theme.base.view.ResultAdView;

public class AdHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    public AdHolder(ResultAdView itemView) {
        super(itemView);
        NativeAd ad = AdInitializer.INSTANCE.getAd();
        if(ad != null){
            itemView.showAd(ad,true);
            AdController.reportShow("5", "4");
        }
    }

    @Override
    public void onClick(View v) {
        Log.d("0717", "onClick: ad");
    }
}
