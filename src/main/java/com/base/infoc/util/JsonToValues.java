/*
 * Converts a JSON object's top-level entries into ContentValues and creates random session ids.
 */
package com.base.infoc.util;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.UUID;

public final class JsonToValues {

    /**
     * A flat JSON object as ContentValues; null when the text is not a JSON object.
     */
    public static ContentValues parse(String json) {
        try {
            // Text that is not a JSON object throws JSONException. That exception and
            // NullPointerException are both caught below, and the method returns null.
            JSONObject object = new JSONObject(json);
            ContentValues values = new ContentValues();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = object.get(key);
                // Numbers keep their boxed type. Nested objects and arrays fall through to the
                // last branch and are stored as their JSON text.
                if (value instanceof Integer) {
                    values.put(key, (Integer) value);
                } else if (value instanceof Long) {
                    values.put(key, (Long) value);
                } else if (value instanceof Double) {
                    values.put(key, (Double) value);
                } else if (value instanceof Boolean) {
                    values.put(key, (Boolean) value);
                } else if (value == JSONObject.NULL) {
                    values.putNull(key);
                } else {
                    values.put(key, value.toString());
                }
            }
            return values;
        } catch (JSONException | NullPointerException e) {
            LogUtil.e(e);
            return null;
        }
    }

    /**
     * Returns a random UUID string of 36 characters.
     */
    public static String generateSessionId() {
        return UUID.randomUUID().toString();
    }
}
