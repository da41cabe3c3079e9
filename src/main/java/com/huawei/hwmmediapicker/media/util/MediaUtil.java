package com.huawei.hwmmediapicker.media.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 媒体Uri工具类
 */
public class MediaUtil {
    /**
     * The file path of a file: Uri, or of the media store row a content: Uri names; null when
     * there is none.
     */
    public static String getRealFilePathFromUri(Context context, Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
            }
        }
        return null;
    }
}
