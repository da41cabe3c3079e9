package com.huawei.hwmmediapicker.media.takecamera.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.huawei.hwmmediapicker.logger.MPLog;
import com.huawei.hwmmediapicker.media.util.UmUtil;

/**
 * 拍照和录像的相册工具类
 */
public class CameraUtil {
    private static final String TAG = CameraUtil.class.getSimpleName();

    /**
     * Adds a saved photo (".jpg", ".png") or video (".mp4") to the media store, so that the
     * picker's grid shows it.
     *
     * @param path the saved file
     * @param name the name shown for it
     */
    public static void saveToGallery(Context context, String path, String name) {
        if (TextUtils.isEmpty(path)) {
            MPLog.e(TAG, "saveToGallery: no file");
            return;
        }
        boolean isVideo = path.toLowerCase().endsWith(".mp4");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.TITLE, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE,
            isVideo ? "video/mp4" : (UmUtil.isPng(path) ? "image/png" : "image/jpeg"));
        Uri uri = isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try {
            context.getContentResolver().insert(uri, values);
        } catch (RuntimeException e) {
            MPLog.e(TAG, "saveToGallery failed: " + e.toString());
        }
    }
}
