/*
 * Sends the theme app's analytics events and assembles the common values given to the SDK at init
 * and refreshed by the first-launch task. Each report method names its event, adds its fields and
 * sends it immediately through ThemeBootstrap's EventBuilder.
 */
package com.pelvator.theme.util;

import android.content.ContentValues;
import android.os.Build;
import android.text.TextUtils;

import com.dralerio.aura.cmbase.utils.AuraUtils;
import com.dralerio.aura.theme.base.PrivacyRevokerHolder;
import com.dralerio.aura.theme.base.ThemeBaseActivity;

public class ThemeStats {

    public static void reportThemeOpen(String action, String launcherInstalled) {
        ThemeBootstrap.newEvent("aurathemeapk_theme_open", true)
                .putValue("action", action)
                .putValue("cmlinstalled", launcherInstalled)
                .send();
    }

    public static void reportThemeDetail(String click) {
        ThemeBootstrap.newEvent("aurathemeapk_theme_detail", true)
                .putValue("click", click)
                .putValue("id2", "0")
                .send();
    }

    public static void reportThemeSet(String result, String reason) {
        ThemeBootstrap.newEvent("aurathemeapk_theme_set", true)
                .putValue("result", result)
                .putValue("reason", reason)
                .putValue("id2", "0")
                .send();
    }


    /**
     * DeviceInfo.init must run first, because the version code reads its context. The same XAID
     * fills both xaid and xtid, and rom and prodid are fixed at 0. An empty cached theme title or
     * summary is sent as the string "null".
     */
    public static ContentValues buildCommonValues() {
        ContentValues values = new ContentValues();
        values.put("xaid", AuraUtils.getXaid());
        values.put("mcc", DeviceInfo.getMcc());
        values.put("ver", DeviceInfo.getVersionCode());
        values.put("cn", AuraUtils.getChannelName(PrivacyRevokerHolder.getApplication()));
        values.put("cn2", AuraUtils.getSubChannelName(PrivacyRevokerHolder.getApplication()));
        values.put("cl", DeviceInfo.getLanguage());
        values.put("apilevel", DeviceInfo.getSdkVersion());
        values.put("brand", Build.BRAND);
        values.put("model", Build.MODEL);
        values.put("rom", 0);
        values.put("root", com.dralerio.aura.cmbase.utils.RootChecker.getInstance().isRooted() ? 1 : 0);
        // Uses DeviceInfo's codes: 0 offline, 2 Wi-Fi, 4, 8 or 16 for mobile classes, 1 otherwise,
        // 32 after a null.
        values.put("nettype", DeviceInfo.getNetworkType());
        values.put("mnc", DeviceInfo.getMnc());
        values.put("xtid", AuraUtils.getXaid());

        String title = ThemeBaseActivity.getCachedTitle();
        values.put("themepn", TextUtils.isEmpty(title) ? "null" : title);

        values.put("prodid", "0");
        final String tid = ThemeBaseActivity.getCachedSummary();
        values.put("tid", TextUtils.isEmpty(tid) ? "null" : tid);
        return values;
    }

}
