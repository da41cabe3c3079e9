package com.huawei.hwmmediapicker.media.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 权限工具类
 */
public class PermissionUtil {
    /**
     * True only when every permission is already granted; nothing is requested.
     */
    public static boolean hasPermission(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
