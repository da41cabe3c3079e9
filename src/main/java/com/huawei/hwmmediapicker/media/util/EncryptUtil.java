/*
 * Classifies paths against the storage root and its encrypt subdirectory, both read from FileUtil
 * when the class loads, and maps plain paths under the root into the encrypt subdirectory,
 * creating the target's parent directory.
 */
package com.huawei.hwmmediapicker.media.util;

import android.text.TextUtils;

import java.io.File;

/**
 * 文件加密工具类
 */
public class EncryptUtil {

    /**
     * 保存文件的根目录
     */
    private final static String ROOT_PATH = FileUtil.getFileStorage();

    /**
     * 保存加密文件的子目录
     */
    private final static String ENCRYPT_HEAD = FileUtil.getEncryptPath();

    /**
     * 根据指定路径判断是否为加密文件
     *
     * @param path 文件路径
     * @return 是否加密(true: 是;false: 否)
     */
    public static boolean isEncrypt(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // ENCRYPT_HEAD lies under ROOT_PATH, so in effect only paths inside the encrypt
        // subdirectory return true.
        if (path.startsWith(ROOT_PATH)) {
            if (path.startsWith(ENCRYPT_HEAD)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据MDM传过来的文件路径，返回新保存文件的路径
     *
     * @param mdmPath MDM传过来的文件路径
     * @return 新保存文件的路径
     */
    public static String getMdmPath(String mdmPath) {
        if (TextUtils.isEmpty(mdmPath)) {
            return "";
        }
        String mdm = mdmPath;
        // 根目录下的非加密路径映射到加密目录
        if (mdmPath.startsWith(ROOT_PATH) && !mdmPath.startsWith(ENCRYPT_HEAD)) {
            // Example: ROOT_PATH + "a/b.jpg" becomes ENCRYPT_HEAD + "a/b.jpg"; paths outside the
            // root are returned unchanged.
            mdm = mdmPath.replaceFirst(ROOT_PATH, ENCRYPT_HEAD);
        }
        int sepIndex = mdm.lastIndexOf(File.separator);
        // Paths with no separator, or only a leading one, skip directory creation; otherwise
        // createPath with false calls mkdirs on a .nomedia child, which creates the parent along
        // the way.
        if (sepIndex > 0) {
            FileUtil.createPath(mdm.substring(0, sepIndex), false);
        }
        return mdm;
    }
}
