package com.dralerio.base.support;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Addresses the app opens, and the choices it records.
 */
public class ConfigUtils {

    /** Opens the address in whatever app handles it; nothing happens for an empty one. */
    public static void openUrl(Context context, String url) {
        openUrl(context, url, null);
    }

    /** Opens the address, in the given app when one is named. */
    public static void openUrl(Context context, String url, String packageName) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /** The address configured for an entry of a section: the store's search for the entry. */
    public static String getConfig(String section, String key) {
        return TextUtils.isEmpty(key) ? null : "https://play.google.com/store/search?c=apps&q=" + Uri.encode(key);
    }

    /** Records that the package was chosen from the given place. */
    public static void save(Context context, String packageName, String target) {
        if (context != null) {
            context.getSharedPreferences("config_choices", Context.MODE_PRIVATE).edit().putString(packageName, target).apply();
        }
    }
}
