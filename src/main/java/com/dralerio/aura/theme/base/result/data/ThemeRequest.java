package com.dralerio.aura.theme.base.result.data;

import org.json.JSONObject;

/**
 * The kinds of theme-list request and how they answer.
 */
public class ThemeRequest {

    /** LoadCache: the first page, leaving the paging alone; Refresh: the first page; LoadMore: the next one. */
    public enum LoadType {
        LoadCache, LoadMore, Refresh
    }

    /** The answer to a request; the request is the JSON that was asked for. */
    public interface ResultCallback<T> {
        void onSuccess(JSONObject request, T data);

        void onFailure(JSONObject request, int result, T data);
    }
}
