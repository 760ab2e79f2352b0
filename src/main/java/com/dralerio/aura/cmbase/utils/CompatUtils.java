package com.dralerio.aura.cmbase.utils;

import android.content.SharedPreferences;

public class CompatUtils {

    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }

    /** A system property as an int, or the default when it is missing or can't be read. */
    public static int getIntProperty(String key, int defaultValue) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            return (Integer) properties.getMethod("getInt", String.class, int.class).invoke(null, key, defaultValue);
        } catch (Throwable e) {
            return defaultValue;
        }
    }
}
