/*
 * Computes decode dimensions for a full-size image so that the decoded bitmap fits within a third
 * of the heap headroom and the device's maximum texture size. getLoadBitmapSafeSize finds the
 * source dimensions, first from PhotoUtil and otherwise from a bounds-only decode, then
 * calculateSafeSize scales them down, falling back to DEFAULT_SIZE when the dimensions are
 * unknown.
 */
package com.huawei.hwmmediapicker.mediapicker.logic;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.huawei.hwmmediapicker.logger.MPLog;
import com.huawei.hwmmediapicker.media.util.BitmapUtil;
import com.huawei.hwmmediapicker.media.util.PhotoUtil;

import java.io.File;
import java.io.IOException;

public class SafeLoad {
    /**
     * Side length in pixels used when source dimensions are unknown or the calculation produces
     * zero.
     */
    public static final int DEFAULT_SIZE = 1000;
    private static final String TAG = SafeLoad.class.getSimpleName();

    public static BitmapSize getLoadBitmapSafeSize(Context context, Object model) {
        int[] size = null;
        if (model instanceof File) {
            try {
                size = PhotoUtil.getPhotoMaxPreviewSize(
                        ((File) model).getCanonicalPath(), context);
            } catch (IOException e) {
                MPLog.e(TAG, "getLoadBitmapSafeSize file exception");
            }
        }
        // A non-File model, an IOException or a null PhotoUtil result falls back to decoding the
        // bounds.
        if (size == null) {
            BitmapFactory.Options option = getOption(model);
            size = new int[2];
            size[0] = option.outWidth;
            size[1] = option.outHeight;
            MPLog.i(TAG, "getLoadBitmapSafeSize options size width = "
                    + size[0] + " height = " + size[1]);
        }

        long unused = getMemUnused();
        // The budget is one third of the heap the runtime can still grow into.
        return calculateSafeSize(context, size[0], size[1], unused / 3);
    }

    private static BitmapSize calculateSafeSize(Context context, long widthFromOption, long heightFromOption, long unused) {
        long width;
        long height;
        if (widthFromOption <= 0 || heightFromOption <= 0) {
            width = DEFAULT_SIZE;
            height = DEFAULT_SIZE;
        } else {
            width = widthFromOption;
            height = heightFromOption;
        }
        // At 4 bytes per pixel these are the largest width and height that fit the budget; budget
        // 12,000,000 with 4000x3000 gives 1000 and 750, keeping the aspect ratio.
        long maxUseSize = unused / height / 4;
        long maxUseHeight = unused / width / 4;
        // If the full image fits, with budget 120,000,000 the limits become 10000 and 7500, the
        // original size is kept.
        if (height <= maxUseHeight && width <= maxUseSize) {
            maxUseHeight = height;
            maxUseSize = width;
        }
        int maxEdge = PhotoUtil.getMaxTextureSize(context);
        // Clamps the longer edge to the texture limit and scales the other; 4000x3000 with maxEdge
        // 2048 becomes 2048x1536.
        if (maxUseHeight > maxEdge || maxUseSize > maxEdge) {

            if (maxUseHeight > maxUseSize) {
                maxUseSize = maxUseSize * maxEdge / maxUseHeight;
                maxUseHeight = maxEdge;
            } else {
                maxUseHeight = maxUseHeight * maxEdge / maxUseSize;
                maxUseSize = maxEdge;
            }
        }
        // Integer division can reach zero for a tiny budget, so the default size is used instead.
        if (maxUseSize <= 0 || maxUseHeight <= 0) {
            maxUseSize = DEFAULT_SIZE;
            maxUseHeight = DEFAULT_SIZE;
        }
        return new BitmapSize((int) maxUseSize, (int) maxUseHeight);
    }

    private static BitmapFactory.Options getOption(Object model) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, filling outWidth and outHeight without allocating pixels; for
        // non-File models they stay 0 and later become DEFAULT_SIZE.
        options.inJustDecodeBounds = true;
        if (model instanceof File) {
            BitmapUtil.decodeFile(((File) model).getPath(), options);
        }
        return options;
    }

    public static long getMemUnused() {
        // Memory the heap may still grow into; free space inside the current heap is not counted.
        return Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory();
    }

    public static class BitmapSize {
        private int width;
        private int height;

        public BitmapSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }
}
