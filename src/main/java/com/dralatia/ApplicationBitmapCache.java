package com.dralatia;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache of decoded bitmaps for Volley's ImageLoader, using an eighth of the heap the VM
 * allows.
 */
public class ApplicationBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public ApplicationBitmapCache() {
        super((int) (Runtime.getRuntime().maxMemory() / 8));
    }

    /**
     * Entries are weighed in bytes, the same unit as the cache size.
     */
    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
