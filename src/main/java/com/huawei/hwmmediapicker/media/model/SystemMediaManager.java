package com.huawei.hwmmediapicker.media.model;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.huawei.hwmmediapicker.callback.HwmMediaPickerCallback;
import com.huawei.hwmmediapicker.logger.MPLog;

/**
 * SystemMediaManager
 * Maintain a bitmapLruCache Cache
 */
public class SystemMediaManager {
    private static final String TAG = SystemMediaManager.class.getSimpleName();

    /**
     * The divisor applied to max heap to size the image cache.
     */
    private static final int CACHESIZE = 8; // the cache uses 1/CACHESIZE of the max memory

    private static SystemMediaManager ins;
    private ImageCache bitmapLruCache;
    private volatile ImageRetriever allRetriver;

    /**
     * synchronized getIns
     *
     * @return SystemMediaManager
     */
    public static synchronized SystemMediaManager getIns() {
        // The method is synchronized, so concurrent first calls still create a single instance.
        if (null == ins) {
            ins = new SystemMediaManager();
        }

        return ins;
    }

    private SystemMediaManager() {
        // maxMemory is in bytes, so cacheSize is an eighth of the heap in kilobytes. A 256 MB heap
        // gives 262144 / 8 = 32768.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / ImageCache.ONE_KB);
        int cacheSize = maxMemory / CACHESIZE;
        bitmapLruCache = new ImageCache(cacheSize);
    }

    /**
     * Add a drawable to the bitmapLruCache cache
     *
     * @param key   cache key
     * @param value drawable to cache
     */
    public void addDrawable(String key, BitmapDrawable value) {
        bitmapLruCache.addBitmapToCache(key, value);
    }

    /**
     * return the image cache.
     *
     * @return the image cache.
     */
    public ImageCache getImageCache() {
        return bitmapLruCache;
    }

    /**
     * get the image cache by specify the key.
     *
     * @param key cache key
     * @return the specified drawable.
     */
    public BitmapDrawable getDrawable(String key) {
        return bitmapLruCache.getBitmapFromMemCache(key);
    }

    /**
     * clean all the cache.
     */
    public void clearCache() {
        MPLog.d("", "clear cache.");
        bitmapLruCache.clearCaches();
    }

    /**
     * get the specify image retriever.
     *
     * @return the specify image retriever.
     */
    public ImageRetriever getRetriever() {
        // Returns null until one of the other getRetriever overloads has prepared one.
        return allRetriver;
    }

    /**
     * get the image retriever synchronously.
     *
     * @return the image retriever.
     */
    public ImageRetriever getRetriever(Context context, ContentResolver resolver) {
        MPLog.d("", "ImageRetriever getRetrieve allEx");
        // Created and prepared once, on the calling thread, which blocks until prepare returns.
        // Later calls reuse it without preparing again. This method is not synchronized, so the
        // retriever is published only once prepared.
        if (allRetriver == null) {
            ImageRetriever retriever = new ImageRetriever(context, resolver);
            retriever.prepare();
            allRetriver = retriever;
        }

        return allRetriver;
    }

    /**
     * get the image retriever asynchronously with callback.
     *
     * @return the image retriever, or null while it is being prepared.
     */
    public ImageRetriever getRetriever(Context context, ContentResolver resolver,
                                       final HwmMediaPickerCallback<ImageRetriever> hwmMediaPickerCallback) {
        MPLog.d("", "ImageRetriever getRetrieve with Callback");
        if (allRetriver == null) {
            // The field is set only once preparation finishes, so a call made while the background
            // prepare runs gets null and prepares its own. This first call returns null, and the
            // callback fires on the background thread.
            ImageRetriever retriever = new ImageRetriever(context, resolver);

            //异步获取图片
            new Thread(() -> {
                retriever.prepare();
                allRetriver = retriever;
                if (hwmMediaPickerCallback != null) {
                    hwmMediaPickerCallback.onSuccess(retriever);
                }
            }).start();

            return null;
        }
        // On later calls the callback runs synchronously on the caller's thread.
        if (hwmMediaPickerCallback != null) {
            hwmMediaPickerCallback.onSuccess(allRetriver);
        }
        return allRetriver;
    }

    /**
     * 重新获取媒体数据
     *
     * @param retriver               retriever to prepare again
     * @param hwmMediaPickerCallback callback notified when done
     */
    public void rePrepareMedia(ImageRetriever retriver,
                               final HwmMediaPickerCallback<ImageRetriever> hwmMediaPickerCallback) {
        if (retriver == null) {
            return;
        }
        // Without a callback, nothing is prepared again.
        if (hwmMediaPickerCallback != null) {
            new Thread(() -> {
                retriver.prepare();
                hwmMediaPickerCallback.onSuccess(retriver);
            }).start();
        }
    }
}
