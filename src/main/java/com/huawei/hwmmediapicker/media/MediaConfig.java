package com.huawei.hwmmediapicker.media;

import android.app.Application;
import android.os.Environment;

import com.huawei.hwmmediapicker.media.util.FileUtil;

import java.io.File;

/**
 * chat media config util
 *  本类为辅助类 其所有方法均为静态方法
 */
public class MediaConfig {
    private static final String CAMERA_NAME = "Camera";

    /**
     * get the camera dir
     *
     * @param context app Context
     * @return the camera cahce dir
     */
    public static String getCameraDir(Application context) {
        // Path sits directly under the external storage root, e.g. "<root>/Camera", without
        // trailing separator.
        String cahePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + CAMERA_NAME;
        // Directory creation is attempted on every call; the path is returned regardless.
        FileUtil.creatDir(cahePath);
        return cahePath;
    }
}
