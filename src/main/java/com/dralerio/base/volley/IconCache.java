package com.dralerio.base.volley;

import com.android.volley.toolbox.ImageLoader;

/**
 * The image loader for icons: the app's request queue with a memory cache of a sixteenth of the
 * heap.
 */
public class IconCache {
    private static IconCache instance;
    private final ImageLoader loader;

    private IconCache() {
        loader = new ImageLoader(RequestManager.getQueue(), new BitmapLruCache((int) (Runtime.getRuntime().maxMemory() / 16)));
    }

    public static synchronized IconCache getInstance() {
        if (instance == null) {
            instance = new IconCache();
        }
        return instance;
    }

    public ImageLoader getLoader() {
        return loader;
    }
}
