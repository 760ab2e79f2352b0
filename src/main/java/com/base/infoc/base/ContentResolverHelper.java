/*
 * Writes one long value through a content provider, addressed as baseUri + "/long/" + key with the
 * value under "value"; for key "k" the URI is baseUri + "/long/k".
 */
package com.base.infoc.base;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.base.infoc.util.LogUtil;

/**
 * 使用ContentResolver更新类
 */
public final class ContentResolverHelper {
    public static Context context;
    public static String baseUri;

    /**
     * Class-level synchronization serializes writes; a null context only logs, and any exception
     * is logged and swallowed, so callers get no failure signal.
     */
    public static synchronized void updateLong(String key, Long value) {
        try {
            if (context == null) {
                LogUtil.w("init error , ContentResolverHelper context == null");
                return;
            }
            ContentResolver resolver = context.getContentResolver();
            Uri uri = Uri.parse(baseUri + "/long/" + key);
            ContentValues values = new ContentValues();
            values.put("value", value);
            resolver.update(uri, values, null, null);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}
