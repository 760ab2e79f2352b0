/*
 * Stand-in for the AppsFlyer SDK, under the obfuscated member names the app calls. Nothing is
 * tracked or sent: a registered conversion listener is answered once, on the main looper, as an
 * organic install.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /** Whether the SDK collects the IMEI. */
    public void 始(boolean collect) {
    }

    /** Debug logging. */
    public void 驶(boolean debug) {
    }

    /** The install channel. */
    public void 驶(String channel) {
    }

    public void startTracking(Application application, String devKey) {
    }

    public void registerConversionListener(Context context, final AppsFlyerConversionListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Map<String, String> data = new HashMap<>();
            data.put("af_status", "Organic");
            listener.onInstallConversionDataLoaded(data);
        });
    }
}
