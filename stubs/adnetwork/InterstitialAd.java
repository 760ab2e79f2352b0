/*
 * Stand-in for the interstitial ad networks behind the app's ad waterfall. No network is asked: a
 * load answers on the main looper, loaded for a non-empty unit id and failed for an empty one;
 * showing a loaded ad uses it up.
 */
package adnetwork;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd {
    public interface Listener {
        void onLoaded();

        void onFailed();
    }

    private final String unitId;
    private boolean loaded;

    public InterstitialAd(String unitId) {
        this.unitId = unitId;
    }

    public void load(final Listener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = !TextUtils.isEmpty(unitId);
            if (loaded) {
                listener.onLoaded();
            } else {
                listener.onFailed();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }
}
