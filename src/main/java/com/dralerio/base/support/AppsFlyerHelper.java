/*
 * Sets up the AppsFlyer SDK at application start and turns its install-conversion result into one
 * stats event. init configures the shared AppsFlyerLib instance, starts tracking and registers a
 * conversion listener. When conversion data arrives, the listener classifies the install as paid
 * or organic and calls reportInstallSource, which sends a single "aurathemeapk_af_app_aid" event
 * through ThemeBootstrap.newEvent. The failure and app-open attribution callbacks are empty, so no event is
 * sent in those cases.
 */
package com.dralerio.base.support;

import android.app.Application;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.dralerio.aura.cmbase.utils.ChannelLoader;
import com.pelvator.theme.util.ThemeBootstrap;

import java.util.Map;

public class AppsFlyerHelper {

    public static void init(Application context, boolean debugMode) {
        logDebug("--init--");
        AppsFlyerLib.getInstance().始(false);
        AppsFlyerLib.getInstance().驶(debugMode);
        // On KITKAT and above, the String overload of 驶 gets the channel from ChannelLoader.getChannel
        // in debug mode and null otherwise; below KITKAT it is not called.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            if (debugMode) {
                AppsFlyerLib.getInstance().驶(ChannelLoader.getChannel(context));
            } else {
                AppsFlyerLib.getInstance().驶((String) null);
            }
        }
        AppsFlyerLib.getInstance().startTracking(context, "YOUR_APPSFLYER_DEV_KEY");
        AppsFlyerLib.getInstance().registerConversionListener(context, new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {
                logDebug("onInstallConversionDataLoaded() called with: map = [" + map + "]");
                String afStatus = map.get("af_status");
                logDebug("--afStatus--" + afStatus);
                // Only the exact value "Non-organic" counts as a paid install; null or any other
                // value takes the organic branch.
                if (afStatus != null && afStatus.equals("Non-organic")) {
                    //是买量用户
                    String mediaSource = map.get("media_source");
                    String adSet = map.get("adset");
                    String campaign = map.get("campaign");
                    String channel = map.get("channel");
                    String adgroupName = map.get("adgroup_name");
                    logDebug("--af获取数据成功--mediaSource--" + mediaSource + "--adSet--" + adSet
                            + "--campaign--" + campaign);
                    // Keys missing from the conversion map become null fields in the event.
                    reportInstallSource(mediaSource, channel, campaign, adSet, adgroupName);
                } else {
                    logDebug("--af-不是买量用户--");
                    // Organic installs report media_source "organic" and leave the other four
                    // fields null.
                    reportInstallSource("organic", null, null, null, null);
                }
            }

            @Override
            public void onInstallConversionFailure(String s) {
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {

            }
        });

    }

    private static void reportInstallSource(String mediaSource, String channel, String campaign, String adset, String adgroupName) {
        ThemeBootstrap.newEvent("aurathemeapk_af_app_aid", true)
                .putValue("media_source", mediaSource)
                .putValue("channel", channel)
                .putValue("campaign", campaign)
                .putValue("adset", adset)
                .putValue("adgroup_name", adgroupName)
                .send();
    }

    // Debug logging is disabled.
    private static void logDebug(String message) {
    }
}
