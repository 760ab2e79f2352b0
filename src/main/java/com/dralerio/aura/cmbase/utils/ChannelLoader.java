package com.dralerio.aura.cmbase.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * The channel the app was installed through: the installing store's package, found once by
 * {@link #load} and kept; before that, "0".
 */
public class ChannelLoader {
    private static final String PREFS = "channel";

    public static void load(Context context) {
        String installer = null;
        try {
            installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (IllegalArgumentException ignored) {
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("channel", TextUtils.isEmpty(installer) ? "direct" : installer).apply();
    }

    public static String getChannel(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("channel", "0");
    }
}
