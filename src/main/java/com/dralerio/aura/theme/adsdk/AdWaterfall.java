package com.dralerio.aura.theme.adsdk;

import android.content.Context;

import com.dralerio.aura.cmbase.utils.MainThreadRunner;

import java.util.List;

import adnetwork.InterstitialAd;

/**
 * Loads a placement's units one after another until one has an ad: the first that loads is the
 * one shown; when none does, the load failed. The listener is told on the main thread.
 */
public class AdWaterfall implements AdSource {
    private final List<AdPlacement.AdUnit> units;
    private AdSourceListener listener;
    private InterstitialAd loaded;
    private String adType;

    public AdWaterfall(Context context, List<AdPlacement.AdUnit> units) {
        this.units = units;
    }

    @Override
    public void load() {
        loadFrom(0);
    }

    private void loadFrom(final int index) {
        if (units == null || index >= units.size()) {
            MainThreadRunner.post(0, new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            });
            return;
        }
        final AdPlacement.AdUnit unit = units.get(index);
        final InterstitialAd ad = new InterstitialAd(unit.parameter);
        ad.load(new InterstitialAd.Listener() {
            @Override
            public void onLoaded() {
                loaded = ad;
                adType = unit.name;
                if (listener != null) {
                    listener.onLoaded();
                }
            }

            @Override
            public void onFailed() {
                loadFrom(index + 1);
            }
        });
    }

    @Override
    public void show() {
        if (isReady()) {
            loaded.show();
        }
    }

    @Override
    public boolean isReady() {
        return loaded != null && loaded.isLoaded();
    }

    @Override
    public void setListener(AdSourceListener listener) {
        this.listener = listener;
    }

    /** The name of the unit that loaded, whose prefix tells its network. */
    @Override
    public String getAdType() {
        return adType;
    }
}
