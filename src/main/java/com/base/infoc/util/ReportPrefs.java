/*
 * Stores long values in the private "infoc_report" preferences, using a context kept by save.
 */
package com.base.infoc.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The reporter's own preferences; a missing key reads as 0.
 */
public final class ReportPrefs {
    private static Context context;

    /**
     * This must be called first. Until then, reads return 0 and writes are dropped.
     */
    public static void save(Context context, boolean multiProcess) {
        ReportPrefs.context = context;
    }

    public static long getLong(String key) {
        return context == null ? 0 : prefs().getLong(key, 0);
    }

    public static void putLong(String key, long value) {
        if (context != null) {
            // apply updates memory at once and writes to disk in the background, so a getLong
            // right after it sees the new value.
            prefs().edit().putLong(key, value).apply();
        }
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences("infoc_report", Context.MODE_PRIVATE);
    }
}
