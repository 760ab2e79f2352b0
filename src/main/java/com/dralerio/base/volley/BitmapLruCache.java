/*
 * An LRU bitmap cache for Volley's ImageLoader, keyed by URL, whose limit is measured in bytes of
 * pixel data per bitmap.
 */
package com.dralerio.base.volley;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache  extends LruCache<String, Bitmap> implements ImageLoader.ImageCache{

	@Override
	protected int sizeOf(String key, Bitmap value) {
		return sizeOfBitmap(key, value);
	}

	public BitmapLruCache(int maxSize) {
		super(maxSize);
	}
	
	protected int sizeOfBitmap(String key, Bitmap value) {
        // Bytes per row times rows. A bitmap with 400-byte rows and 100 rows counts as 40000
        // toward maxSize.
        return value.getRowBytes() * value.getHeight();
    }

	@Override
	public Bitmap getBitmap(String url) {
		return this.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap value) {
		this.put(url, value);
	}
}
