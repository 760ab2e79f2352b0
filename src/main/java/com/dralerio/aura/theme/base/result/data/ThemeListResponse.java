package com.dralerio.aura.theme.base.result.data;

import com.dralerio.aura.theme.base.result.ThemeInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of the theme list as the server sends it:
 * {"hasMore": true, "themes": [{"packageName", "title", "iconUrl", "rating"}, ...]}.
 */
public class ThemeListResponse extends ResponseData {

    public ThemeListResponse(JSONObject page) {
        hasMore = page.optBoolean("hasMore");
        JSONArray list = page.optJSONArray("themes");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            ThemeInfo theme = new ThemeInfo();
            theme.setPackageName(item.optString("packageName"));
            theme.setTitle(item.optString("title"));
            theme.setIconUrl(item.optString("iconUrl"));
            theme.setRating(item.optInt("rating"));
            themes.add(theme);
        }
    }
}
