/*
 * Decodes image files into Bitmaps, optionally downsampled toward a requested size, and rescales
 * existing bitmaps with a matrix. decodeBitmapFromFile runs decodeFile twice on one options
 * object: the first pass only fills in the image bounds, calculateInSampleSize turns those bounds
 * into a power-of-two sample size, and the second pass decodes pixels. Sizes are compared without
 * regard to orientation, longer side against longer side and shorter side against shorter side.
 */
package com.huawei.hwmmediapicker.media.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.huawei.hwmmediapicker.logger.MPLog;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * {@link Bitmap}相关工具类
 */
public final class BitmapUtil {

    private final static String TAG = BitmapUtil.class.getSimpleName();

    /**
     * Doubling of the sample size stops once half of either image side, divided by the sampled
     * requested side, falls below this ratio.
     */
    private static final float MIN_RATIO = 1.1f;

    /**
     * 根据文件路径获取{@link Bitmap}
     *
     * @param filePath   图片路径
     * @param newOptions {@link BitmapFactory.Options}
     * @return onSuccess
     */
    public static Bitmap decodeFile(String filePath, BitmapFactory.Options newOptions) {
        Bitmap bitmap;
        // A missing file or a stream error is logged and gives null, so callers get null both here
        // and when BitmapFactory cannot decode the stream.
        try (FileInputStream fis = FileUtil.newFileInputStream(filePath);
             BufferedInputStream bis = new BufferedInputStream(fis)) {
            bitmap = BitmapFactory.decodeStream(bis, null, newOptions);
        } catch (FileNotFoundException e) {
            MPLog.e(TAG, "FileNotFoundException");
            bitmap = null;
        } catch (IOException e) {
            MPLog.e(TAG, "IOException");
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * 根据所需的长高创建该图片的{@link Bitmap}
     *
     * @param filePath  图片路径
     * @param reqWidth  指定的长
     * @param reqHeight 指定的高
     * @return onSuccess
     */
    public static Bitmap decodeBitmapFromFile(String filePath, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: the returned value is ignored and only options.outWidth and
        // options.outHeight are used.
        options.inJustDecodeBounds = true;
        decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Must be reset before the second pass, otherwise that pass would again return no pixel
        // data.
        options.inJustDecodeBounds = false;

        return decodeFile(filePath, options);
    }

    /**
     * Returns the longer side, so a portrait request is matched correctly against a landscape
     * image.
     */
    private static int getHeight(int h, int w) {
        return Math.max(w, h);
    }

    /**
     * Returns the shorter side, pairing with getHeight.
     */
    private static int getWidth(int h, int w) {
        return Math.min(h, w);
    }

    /**
     * 根据所需的长高通过计算得出图片需要压缩的大小
     *
     * @param options {@link BitmapFactory.Options}
     * @param w       指定的长
     * @param h       指定的高
     * @return onSuccess
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int w, int h) {
        // A non-positive requested side turns sampling off.
        if (h <= 0 || w <= 0) {
            return 1;
        }
        // 初始化图片大小信息
        int imgHeight = getHeight(options.outHeight, options.outWidth);
        int imgWidth = getWidth(options.outHeight, options.outWidth);
        // 指定长宽
        int reqHeight = getHeight(h, w);
        int reqWidth = getWidth(h, w);
        // 初始压缩比例
        int inSampleSize = 1;
        // When the image already fits within the request on both sides, the sample size stays 1.
        if (imgHeight > reqHeight || imgWidth > reqWidth) {
            // 根据比例对原始图片的长宽分别重新计算
            int halfHeight = imgHeight / 2;
            int halfWidth = imgWidth / 2;
            // 压缩原始图片，使压缩后的长宽都大于实际大小，并获得最接近200% 的压缩比例值
            while (true) {
                float ratioHeight = halfHeight / (float) (inSampleSize * reqHeight);
                float ratioWidth = halfWidth / (float) (inSampleSize * reqWidth);
                if (ratioHeight < MIN_RATIO || ratioWidth < MIN_RATIO) {
                    break;
                }
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * 缩放bitmap
     *
     * @param bitmap 原始bitmap
     * @param w      指定的长
     * @param h      指定的高
     * @return onSuccess
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
        // Scales each axis on its own to exactly w by h, so the aspect ratio is not kept;
        // filtering is off in createBitmap.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidht = ((float) w / width);
        float scaleHeight = ((float) h / height);
        matrix.postScale(scaleWidht, scaleHeight);

        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
    }

}
