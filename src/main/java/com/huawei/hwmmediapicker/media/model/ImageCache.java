/*
 * Keeps decoded drawables in memory under string keys in a least-recently-used cache whose budget
 * is counted in kilobytes, dropping the oldest entries once the sum of their weights passes the
 * limit. Each entry's weight comes from sizeOfCache. Every way an entry leaves the cache goes
 * through cacheEntryRemoved: eviction, removal, replacement by another drawable, or clearing. That
 * method clears the cached flag on RecyclingRotateBitmapDrawable values, and addBitmapToCache sets
 * the flag just before storing.
 */
package com.huawei.hwmmediapicker.media.model;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.util.LruCache;

import com.huawei.hwmmediapicker.mediapicker.ui.view.RecyclingRotateBitmapDrawable;

public class ImageCache {

    public static final int ONE_KB = 1024;

    /**
     * Counted in the KB units returned by sizeOfCache, so 5 * 1024 = 5120 KB, about 5 MB of bitmap
     * data.
     */
    private static final int DEFAULT_MEM_CACHE_SIZE = 5 * ONE_KB;

    private LruCache<String, BitmapDrawable> mMemoryCache;

    public ImageCache() {
        init(DEFAULT_MEM_CACHE_SIZE);
    }

    public ImageCache(int cacheSize) {
        // Zero or negative sizes fall back to the default, since LruCache rejects a maximum that
        // is not positive.
        if (cacheSize <= 0) {
            cacheSize = DEFAULT_MEM_CACHE_SIZE;
        }
        init(cacheSize);
    }

    private void init(int cacheSize) {
        mMemoryCache = new LruCache<String, BitmapDrawable>(cacheSize) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                return sizeOfCache(value);
            }

            // Runs on eviction, on explicit removal and on replacement by put, so the cached flag
            // is cleared in every case, except when put stores the same drawable again.
            @Override
            protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue,
                    BitmapDrawable newValue) {
                if (oldValue != newValue) {
                    cacheEntryRemoved(oldValue);
                }
            }
        };
    }

    protected void cacheEntryRemoved(BitmapDrawable oldValue) {
        if (oldValue == null || !(oldValue instanceof RecyclingRotateBitmapDrawable)) {
            return;
        }
            ((RecyclingRotateBitmapDrawable) oldValue).setIsCached(false);
    }

    protected int sizeOfCache(BitmapDrawable value) {

        // Returns whole kilobytes, rounded down. A 100 x 100 ARGB_8888 bitmap is 40000 bytes and
        // weighs 39, a bitmap under 1024 bytes weighs 0, and a drawable with no bitmap weighs 1.
        Bitmap bitmap = value.getBitmap();
        if (bitmap != null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                return (bitmap.getByteCount() / ONE_KB);
            } else {
                // Without getByteCount, the size is estimated at 4 bytes per pixel.
                return (bitmap.getHeight() * bitmap.getWidth() * 4 / ONE_KB);
            }

        }
        return 1;
    }


    public boolean contains(String key) {
        // Uses get, so a hit also marks the entry as the most recently used.
        return mMemoryCache.get(key) != null;
    }


    public void addBitmapToCache(String data, BitmapDrawable bitmap) {
        if (data == null || bitmap == null) {
            return;
        }
        if (bitmap instanceof RecyclingRotateBitmapDrawable) {
            ((RecyclingRotateBitmapDrawable) bitmap).setIsCached(true);
        }
        mMemoryCache.put(data, bitmap);

    }


    public void removeBitmapFromCache(String key) {

        if (key == null) {
            return;
        }

        BitmapDrawable bitmapDrawable = mMemoryCache.remove(key);

        if (bitmapDrawable != null && bitmapDrawable instanceof RecyclingRotateBitmapDrawable) {
            ((RecyclingRotateBitmapDrawable) bitmapDrawable).setIsCached(false);
        }
    }


    public BitmapDrawable getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }


    public void clearCaches() {
        mMemoryCache.evictAll();
    }

    public int getSize() {
        // Sum of the entry weights in KB, not the number of entries.
        return mMemoryCache.size();
    }
}
