/*
 * Shrinks images for sending or storage and reports image sizes. zoomPicture drives the main path:
 * it reads the source bounds, derives a sample size and density scaling in getOptions, decodes,
 * re-encodes through saveMyBitmap at a quality chosen by getCompressRate from the file length, and
 * copies the EXIF orientation onto the result. getPhotoSize and getPhotoMaxPreviewSize give
 * orientation-corrected and screen-fitted sizes. getMaxTextureSize asks the GPU once and caches
 * the answer in a static field shared by all callers.
 */
package com.huawei.hwmmediapicker.media.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import com.huawei.hwmmediapicker.logger.MPLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片相关工具类
 *
 */
public class PhotoUtil {

    private static final String TAG = PhotoUtil.class.getSimpleName();

    /**
     * Target edge length: both the inSampleSize bounding box and the reqWidth value that turns on
     * file-size scaling in getOptions.
     */
    public static final int NORMAL_LENGTH = 1280;

    private static final int KB_1 = 1024;

    private static final int COMPRESS_RATE_90 = 90;

    private static final int COMPRESS_RATE_75 = 75;

    public static final int COMPRESS_RATE_70 = 70;

    /**
     * Bytes counted as one unit of size-based downscaling in getOptions.
     */
    private static final int KB_300 = 1024 * 300;

    /** Compress the ratio exceeded 1:5, then don't compress. */
    private static final float MAX_RATIO = 0.2f;

    /** Used when OpenGL can't be asked; every GLES 2 device draws textures this large. */
    private static final int DEFAULT_MAX_TEXTURE_SIZE = 2048;

    /**
     * Cached texture limit, 0 until the first getMaxTextureSize call; touched only inside that
     * synchronized method.
     */
    private static int maxTextureSize;

    /**
     * 保存Bitmap图片到指定文件
     *
     * @param file 希望保存Bitmap的文件
     * @param destBm 将要保存的Bitmap文件
     * @param saveAsPng 是否保存为PNG图片
     * @param rate 保存压缩比
     * @param isRecycle 是否进行资源回收
     * @return 保存成功与否
     */
    public static boolean saveMyBitmap(final File file, final Bitmap destBm , final boolean saveAsPng,
                                       final int rate, final boolean isRecycle) {
        boolean result = true;
        // try-with-resources closes the stream even when compress or flush throws; only
        // IOException turns into a false result.
        try (FileOutputStream fOut = FileUtil.newFileOutputStream(file.getCanonicalPath())) {
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            if (saveAsPng)
            {
                format = Bitmap.CompressFormat.PNG;
            }
            // For PNG the quality value has no effect because PNG is lossless.
            destBm.compress(format, rate, fOut);
            // Once recycled, the bitmap can no longer be drawn or read by the caller.
            if (isRecycle)
            {
                destBm.recycle();
            }
            fOut.flush();
        } catch (IOException e) {
            MPLog.e( "", "IOException: " + e.toString());
            result = false;
        }
        return result;
    }

    /**
     * 压缩图片
     *
     * @param path 压缩图片的原始路径
     * @param newPath 压缩之后存放路径
     * @param saveAsPng 是否保存为PNG图片
     * @param sourceLength 压缩后的图片的期望边长
     * @return 压缩操作是否成功
     */
    public static boolean zoomPicture(final String path, final String newPath , final boolean saveAsPng,
                                      final int sourceLength) {
        return zoomPicture(path, newPath, saveAsPng, sourceLength, false);
    }


    /**
     * 压缩图片
     *
     * @param path 压缩图片的原始路径
     * @param newPath 压缩之后存放路径
     * @param saveAsPng 是否保存为PNG图片
     * @param sourceLength 压缩后的图片的期望边长
     * @param isSend 是否设置标记
     * @return 压缩操作是否成功
     */
    public static boolean zoomPicture(final String path, final String newPath , final boolean saveAsPng,
                                      final int sourceLength, final boolean isSend) {
        if (path == null || newPath == null) {
            MPLog.e( "", "path null, please check.");
            return false;
        }
        boolean result = false;
        final File file = FileUtil.newFile(path);
        if (!file.exists())
        {
            MPLog.e( "", "file not exist. path = " + path);
            return false;
        }
        final long fileLength = file.length();
        final BitmapFactory.Options options = getOptions(path, fileLength, sourceLength);
        // Only with isSend: an image whose short side is under a fifth of its long side, in either
        // orientation, is copied byte for byte without decoding.
        if (isSend && (
            isExceedRatio1to5(options.outHeight, options.outWidth) ||
            isExceedRatio1to5(options.outWidth, options.outHeight))) {
                MPLog.d( "", "ratio exceed 5 / 1, don't compress.");

                //保存为源文件
                FileUtil.copyFile(path, newPath);

                return true;
        }

        Bitmap destBm = null;
        // An OutOfMemoryError while decoding is logged and leaves destBm null, which the next
        // check turns into false.
        try {
            destBm = BitmapUtil.decodeFile(path, options);
        } catch (OutOfMemoryError error) {
            MPLog.e( "", "error = " + error.toString());
        }

        if (destBm == null) {
            MPLog.e( "", "dest bitmap null.");
            return false;
        }

        // Quality is chosen from the original file length, not from the decoded bitmap.
        final int compressRate = getCompressRate(fileLength);
        result = saveMyBitmap(FileUtil.newFile(newPath), destBm, saveAsPng, compressRate, true);
        // The re-encoded file has none of the source's EXIF, so the orientation is written back;
        // zero or negative values are skipped.
        if (result) {
            //获取原图旋转角度
            final int orientation = ExifOriUtil.doGetExifOri(path);

            if (orientation > 0)
            {
                ExifOriUtil.setExifOrientation(newPath, orientation);
            }
        }
        return result;
    }

    /**
     * True when outA / outB is below 0.2; e.g. 100 and 600 gives 0.167. A zero outB counts as not
     * exceeding.
     */
    private static boolean isExceedRatio1to5(int outA, int outB) {
        if (outB == 0) {
            return false;
        }
        return (MAX_RATIO - outA / (float)(outB)) > 0;
    }

    public static int getCompressRate(long size) {
        int compressRate;
        // Whole mebibytes, rounded down: under 1 MiB gives 90; 2.5 MiB gives 2 and 75 - 4 = 71; 3
        // MiB or more goes below 70 and is raised to 70.
        final long mSize = size / (KB_1 * KB_1);
        if (mSize <= 0) {
            compressRate = COMPRESS_RATE_90;
        } else {
            compressRate = COMPRESS_RATE_75 - ((int)mSize) * 2;
            if (compressRate < COMPRESS_RATE_70)
            {
                compressRate = COMPRESS_RATE_70;
            }
        }
        return compressRate;
    }


    /**
     * 根据不同大小图片创建BitmapFactory.Options
     *
     * @param path 图片完整路径
     * @param fileLength 图片文件大小
     * @param reqWidth reqWidth
     * @return the options
     */
    public static BitmapFactory.Options getOptions(final String path, final long fileLength, final int reqWidth) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth, outHeight and outMimeType; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapUtil.decodeFile(path, options);

        MPLog.d( "", options.outMimeType);
        MPLog.d( "", "widthoptions width =" +
                options.outWidth + "/height=" +
                options.outHeight + "/insampleSize=" +
                options.inSampleSize);
        // Reset so the later decode in zoomPicture returns a bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateInSampleSize(options, NORMAL_LENGTH, NORMAL_LENGTH);
        options.inPreferQualityOverSpeed = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // inScaled makes the decoder scale from inDensity to inTargetDensity, an extra shrink of 1
        // / filesizeDensity after sampling.
        options.inScaled = true;

        final int max = Math.max(options.outHeight, options.outWidth);
        // Display density is truncated to an int, e.g. 2.75 becomes 2.
        final int density = (int)Resources.getSystem().getDisplayMetrics().density;
        // How far the sampled long side exceeds reqWidth, kept at least 1 so images are never
        // enlarged; the file-size term applies only when reqWidth is NORMAL_LENGTH. Example:
        // 4000x3000, 1.2 MiB, density 3: sample 2, width term 4000 / 2560 = 1.5625, file term
        // about 4.1, min 1.5625, inDensity round(4.69) = 5, so the 2000x1500 sample becomes about
        // 1200x900.
        final float widthSourceDensity = max / ((float) reqWidth * options.inSampleSize);
        final float widthTempDensity = Math.max(widthSourceDensity, 1);
        float tempFilesizeDensity = Integer.MAX_VALUE;
        if (NORMAL_LENGTH == reqWidth) {
            tempFilesizeDensity = Math.max(fileLength / (float)(KB_300), 1);
        }
        final float filesizeDensity = Math.min(widthTempDensity, tempFilesizeDensity);
        options.inDensity = Math.round(density * filesizeDensity);
        options.inTargetDensity = density;

        return options;
    }

    /**
     * 获取图片尺寸信息
     *
     * @param path 图片
     * @return 图片尺寸信息
     */
    public static int[] getPhotoSize(String path) {
        int[] size = new int[2];
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapUtil.decodeFile(path, options);

        MPLog.d( "", options.outMimeType);
        MPLog.d( "", "widthoptions width =" +
                options.outWidth + "/height=" +
                options.outHeight + "/insampleSize=" +
                options.inSampleSize);
        // Orientation 90 or 270 stores the pixels turned a quarter, so width and height swap to
        // give the displayed size; index 0 is width, 1 is height.
        int orientation = ExifOriUtil.getExifOri(path);

        // 旋转角度需要切换宽高
        if(orientation == ExifInterface.ORIENTATION_ROTATE_90 ||
                orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            size[0] = options.outHeight;
            size[1] = options.outWidth;
        }else {
            size[1] = options.outHeight;
            size[0] = options.outWidth;
        }
        return size;
    }

    /**
     * 获取尺寸最优展示方案
     *
     * @param path 图片
     * @param context 上下文参数
     * @return 图片尺寸信息
     */
    public static int[] getPhotoMaxPreviewSize(String path,Context context) {
        int[] windowSize = OSUtils.getScreenWidthAndHeight(context);
        int[] photoSize = getPhotoSize(path);

        MPLog.i(TAG, "getPhotoMaxPreviewSize windowSize " + windowSize[0] +"*"+ windowSize[1]
                + " photoSize " + photoSize[0] + "*" + photoSize[1]);

        int maxWindowSize = Math.max(windowSize[0],windowSize[1]);
        int maxPhotoSize = Math.max(photoSize[0],photoSize[1]);
        // Only when the photo's longer side exceeds the screen's longer side is a fitted size
        // built inside the screen array; otherwise the photo's own size is returned.
        if (maxWindowSize < maxPhotoSize) {
            // Photo width over height; the screen's shorter side is kept and the other derived
            // from it, e.g. a 1080x2340 screen and a 3000x4000 photo give scale 0.75 and
            // 1080x1440.
            double scale = photoSize[0]*1.0/photoSize[1];
            if (windowSize[0] > windowSize[1]) {
                windowSize[0] = (int)(windowSize[1]*scale);
            }else {
                windowSize[1] = (int)(windowSize[0]/scale);
            }
            MPLog.i(TAG, "getPhotoMaxPreviewSize result : " + windowSize[0] +"*"+ windowSize[1]);
            return windowSize;
        }
        MPLog.i(TAG, "getPhotoMaxPreviewSize result : " + photoSize[0] +"*"+ photoSize[1]);
        return photoSize;
    }


    /**
     * 计算inSampleSize的大小
     *
     * @param options 图片options
     * @param reqWidth 期望宽度
     * @param reqHeight 期望高度
     * @return inSampleSize
     */
    private static int calculateInSampleSize(
            final BitmapFactory.Options options, final int reqWidth, final int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Doubles the sample size while both halved sides divided by it still exceed the target;
        // e.g. 4000x3000 against 1280: 1500 > 1280 gives 2, then 750 stops it, so 2. Images within
        // the target keep 1.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            for (;(halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth; inSampleSize *= 2) {
            }
        }
        return inSampleSize;
    }

    /**
     * 获取GPU支持的最大纹理边长, asked once from a throwaway OpenGL ES 2 context.
     *
     * @param context 上下文参数
     * @return 最大纹理边长
     */
    public static synchronized int getMaxTextureSize(Context context) {
        // The cached value, including the 2048 fallback, is reused, so the GPU is asked at most
        // once per process.
        if (maxTextureSize > 0) {
            return maxTextureSize;
        }
        int[] size = new int[1];
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // glGetIntegerv reads from the current context, so an ES 2 context and a 1x1 pbuffer
        // surface are made current only for the query.
        if (display != null && EGL14.eglInitialize(display, version, 0, version, 1)) {
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            int[] configAttrs = {EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
            if (EGL14.eglChooseConfig(display, configAttrs, 0, configs, 0, 1, count, 0) && count[0] > 0) {
                EGLContext eglContext = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
                EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                    new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
                if (EGL14.eglMakeCurrent(display, surface, surface, eglContext)) {
                    GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, size, 0);
                }
                // Unbinds before destroying the surface and context; this and the later terminate
                // run whether or not the query succeeded.
                EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                EGL14.eglDestroySurface(display, surface);
                EGL14.eglDestroyContext(display, eglContext);
            }
            EGL14.eglTerminate(display);
        }
        // Any failed step leaves size[0] at 0, so the default is used and cached.
        maxTextureSize = size[0] > 0 ? size[0] : DEFAULT_MAX_TEXTURE_SIZE;
        MPLog.i(TAG, "getMaxTextureSize " + maxTextureSize);
        return maxTextureSize;
    }

}
