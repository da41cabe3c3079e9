package com.huawei.hwmmediapicker.media.util;

import android.media.ExifInterface;

import com.huawei.hwmmediapicker.logger.MPLog;

import java.io.File;
import java.io.IOException;

/**
 * Resolves a picture's EXIF orientation and writes it back. Plain files go through Android's
 * ExifInterface, while files under the encrypt directory have their first bytes read and parsed
 * with ExifHelper. getExifOri(String) checks that the file exists and, for a missing non-encrypt
 * path, retries with its mapped encrypt path. getExifOrientation turns the raw code into degrees.
 */
public class ExifOriUtil {

    private static final int DEGREE_90 = 90;

    private static final int DEGREE_180 = 180;

    private static final int DEGREE_270 = 270;

    /**
     * 获取Exif角度信息
     *
     * @param filePath 文件路径
     * @return 角度
     */
    public static int getExifOrientation(String filePath) {
        // Maps the ROTATE_90, ROTATE_180 and ROTATE_270 codes (6, 3 and 8) to degrees; every other
        // code, including flips, 0 for a missing file and -1 for an unreadable one, gives 0.
        int degree = 0;
        int ori = getExifOri(filePath);

        if (ori != -1) {
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = DEGREE_90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = DEGREE_180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = DEGREE_270;
                    break;

                default:
                    break;
            }
        }

        return degree;
    }

    /**
     * Returns -1 when the file cannot be opened or has no orientation tag.
     */
    private static int getExifOriBySystem(String filePath) {
        int ori = -1;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filePath);
        } catch (IOException ex) {
            MPLog.e("", "cannot read exif " + ex);
        }
        if (exif != null) {
            ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
        }
        return ori;
    }

    private static int getExifOri(byte[] readBuf) {

        // A new helper each call keeps no state between files; a failed parse leaves the
        // orientation at 0.
        ExifHelper helper = new ExifHelper();
        helper.parseExif(readBuf);
        return helper.getOrientation();
    }

    /**
     * 获取文件的Exif旋转信息，加密和非加密文件获取方法不一样
     *
     * @param filePath 读取文件路径
     * @return orientation
     */
    public static int getExifOri(String filePath) {
        File file = FileUtil.newFile(filePath);
        // When the path is missing, a plain path is mapped into the encrypt directory, and
        // getMdmPath also creates that parent directory; if neither file exists, 0 is returned.
        if (file.exists()) {
            return doGetExifOri(filePath);
        } else {
            if (!EncryptUtil.isEncrypt(filePath)) {
                filePath = EncryptUtil.getMdmPath(filePath);
                file = FileUtil.newFile(filePath);
                if (file.exists()) {
                    return doGetExifOri(filePath);
                }
            }
        }
        return 0;
    }

    /**
     * doGetExifOri 执行读取文件获取旋转信息
     *
     * @param filePath 文件路径
     * @return 获取旋转信息
     */
    public static int doGetExifOri(String filePath) {

        // Encrypted files are read raw; an unreadable file yields an empty array or null, and for
        // both parseExif returns false, so 0 comes back.
        if (!EncryptUtil.isEncrypt(filePath)) {
            return getExifOriBySystem(filePath);
        }

        byte[] readBuf = FileUtil.getFileBytesForExif(filePath);

        return getExifOri(readBuf);
    }

    /**
     * 设置图片旋转信息
     *
     * @param filePath    文件路径
     * @param orientation 旋转信息
     */
    public static void setExifOrientation(String filePath, int orientation) {
        // The code is written as its decimal string and saveAttributes rewrites the file; an I/O
        // failure is only logged.
        try {
            final ExifInterface exif = new ExifInterface(filePath);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(orientation));
            exif.saveAttributes();
        } catch (IOException e) {
            MPLog.e("", "cannot save exif " + e);
        }
    }

}
