/*
 * Keeps the paging state of the theme list and turns each request into a Volley GET on the shared
 * queue. request picks the page and builds both the JSON echo of the query and the URL. On the
 * answer it updates nextPage and hasMore before calling back. loadImage fetches a bitmap for an
 * address. The paging fields are read and written under the instance's lock, which request and
 * both of its Volley callbacks share.
 */
package com.dralerio.aura.theme.base.result.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Pair;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dralerio.aura.cmbase.utils.MainThreadRunner;
import com.dralerio.aura.theme.base.PrivacyRevokerHolder;
import com.dralerio.aura.theme.base.R;
import com.dralerio.base.volley.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pages through the theme list on the server named by the theme_list_url setting
 * (GET ?type=...&page=N), and loads the images the list names. Answers come on the main thread.
 */
public class ThemeRequestManager {
    private static final ThemeRequestManager INSTANCE = new ThemeRequestManager();

    /**
     * The page a LoadMore asks for. Each non-LoadCache success sets it to the answered page plus
     * one, so after Refresh gets page 1 the next LoadMore asks for page 2.
     */
    private int nextPage = 1;
    /**
     * Starts true so the first LoadMore reaches the server. After that it mirrors the hasMore of
     * the last non-LoadCache answer.
     */
    private boolean hasMore = true;
    /**
     * Set while a LoadMore is in flight and cleared by either its success or its error. A second
     * LoadMore in that window is dropped with no callback at all.
     */
    private boolean loadingMore;

    public static ThemeRequestManager getInstance() {
        return INSTANCE;
    }

    /**
     * Asks for a page: the first one, or for LoadMore the next. A LoadMore already on its way asks
     * nothing; after the last page it asks nothing and is answered with an empty last page.
     */
    public synchronized void request(String type, final ThemeRequest.ResultCallback<ResponseData> callback,
                                     final ThemeRequest.LoadType loadType, JSONObject extra) {
        if (loadType == ThemeRequest.LoadType.LoadMore) {
            if (loadingMore) {
                return;
            }
            if (!hasMore) {
                // The empty page is posted rather than called directly, so the callback still
                // comes on the main thread, with a null request and hasMore false.
                MainThreadRunner.post(0, new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(null, new ThemeListResponse(new JSONObject()));
                    }
                });
                return;
            }
            // Set before sending, under the lock, so the next LoadMore sees it.
            loadingMore = true;
        }
        final int page = loadType == ThemeRequest.LoadType.LoadMore ? nextPage : 1;
        final JSONObject request = new JSONObject();
        try {
            // put throws only for a null key or a non-finite number, and neither can happen here,
            // so the exception is ignored.
            request.put("type", type).put("page", page);
        } catch (JSONException ignored) {
        }
        Context context = PrivacyRevokerHolder.getApplication();
        String url = Uri.parse(context.getString(R.string.theme_list_url)).buildUpon()
                .appendQueryParameter("type", type).appendQueryParameter("page", String.valueOf(page)).toString();
        RequestManager.getQueue().add(new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ThemeListResponse data = new ThemeListResponse(response);
                synchronized (ThemeRequestManager.this) {
                    // A LoadCache answer is handed back but leaves nextPage and hasMore as they
                    // were.
                    if (loadType != ThemeRequest.LoadType.LoadCache) {
                        nextPage = page + 1;
                        hasMore = data.hasMore();
                    }
                    if (loadType == ThemeRequest.LoadType.LoadMore) {
                        loadingMore = false;
                    }
                }
                callback.onSuccess(request, data);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                synchronized (ThemeRequestManager.this) {
                    if (loadType == ThemeRequest.LoadType.LoadMore) {
                        loadingMore = false;
                    }
                }
                callback.onFailure(request, status(error), null);
            }
        }));
    }

    /** Loads an image; the answer is the address and the bitmap. */
    public void loadImage(final String url, final ThemeRequest.ResultCallback<Pair<String, Bitmap>> callback) {
        RequestManager.getQueue().add(new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                callback.onSuccess(null, new Pair<>(url, bitmap));
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure(null, status(error), null);
            }
        }));
    }

    /**
     * The HTTP status of a failed request, or -1 when no response came back, such as on a timeout
     * or a lost connection.
     */
    private static int status(VolleyError error) {
        return error.networkResponse == null ? -1 : error.networkResponse.statusCode;
    }
}
