package com.huawei.hwmmediapicker.media.util;

import android.text.TextUtils;

import com.huawei.hwmmediapicker.media.model.MediaResource;

import java.io.File;
import java.util.Locale;

/**
 * 文件存储路径工具类
 *
 */
public class UmUtil {
    /**
     * PARAM_DIVIDER
     */
    public static final String PARAM_DIVIDER = ";";

    /**
     * ROOT_PATH
     */
    public static final String ROOT_PATH = FileUtil.getFileStorage();

    /**
     * TEMP_PATH
     */
    public static final String TEMP_PATH = ROOT_PATH + "TEMP";
    /**
     * PUBLIC_PATH
     */
    public static final String PUBLIC_PATH = ROOT_PATH + "public";

    /**
     * EXTRAPARAM_POS_WIDTH
     */
    public static final int EXTRAPARAM_POS_WIDTH = 0;

    /**
     * EXTRAPARAM_POS_HEIGHT
     */
    public static final int EXTRAPARAM_POS_HEIGHT = 1;
    /**
     * EXTRAPARAM_POS_ACCESSCODE
     */
    public static final int EXTRAPARAM_POS_ACCESSCODE = 2;

    /**
     * 判断资源是否需要加密
     *
     * @param mediaResource MediaResource
     * @return boolean
     */
    public static boolean mustEncrypt(MediaResource mediaResource)
    {
        if (mediaResource == null)
        {
            return false;
        }

        // No media type leads to encryption, so every path returns false.
        switch (mediaResource.getMediaType())
        {
            default:
                return false;

        }
    }

    /**
     * 判断是否gif
     */
    public static boolean isGif(String filePath) {
        // The suffix is compared after lowercasing with the root locale, so "I" stays "i" in any
        // device language.
        return !TextUtils.isEmpty(filePath) && filePath.toLowerCase(Locale.ROOT)
                .endsWith(FileUtil.SUFFIX_GIF);
    }

    /**
     * 根据path判断消息是png格式
     *
     * @param path 消息路径
     * @return the boolean
     */
    public static boolean isPng(String path) {
        return (path != null
                && path.toLowerCase(Locale.getDefault())
                .endsWith(FileUtil.SUFFIX_PNG));
    }

    /**
     *  获取缩略图路径
     * @param path 原文件绝对路径
     * @return 缩略图路径
     */
    public static String getThumbnailPath(String path){
        if (TextUtils.isEmpty(path)){
            return "";
        }
        // Inserts "_s" before the last dot, e.g. "/a/b.jpg" gives "/a/b_s.jpg". With no dot, "_s"
        // is added at the end.
        int dotIndex = path.lastIndexOf(".");

        if (-1 == dotIndex) {
            return path + "_s";
        }
        return path.substring(0, dotIndex)
                + "_s" + path.substring(dotIndex);
    }

    /**
     * 创建媒体类型对应的目录
     *
     * @param mediaType 媒体类型
     * @return 目录路径，无存储卡时为null
     */
    public static String createDir(int mediaType) {
        // Returns null when there is no storage path. The directory itself goes under ROOT_PATH,
        // not under sdcardPath.
        String sdcardPath = FileUtil.getSdcardPath();
        if (TextUtils.isEmpty(sdcardPath)) {
            return null;
        }

        // ROOT_PATH is fixed when the class loads and is joined with no separator added.
        String savePath = ROOT_PATH + MediaResource.getMediaType(mediaType);
        FileUtil.createPath(savePath, false);
        return savePath;
    }

    /**
     * 产生一个用于临时存放图片的在sdcard上存放的路径
     *
     * @param fileSuffix 文件后缀
     * @return Resource全路径  构建Uri使用
     */
    public static String createTempResPath(String fileSuffix) {
        FileUtil.createPath(TEMP_PATH, false);
        // The name is the current milliseconds, so two calls in the same millisecond with the same
        // suffix give the same path.
        return TEMP_PATH + File.separator + String.valueOf(System.currentTimeMillis()) + FileUtil.DOT + fileSuffix;
    }

    /**
     * 生成媒体资源的存放路径，目录不存在时先创建
     *
     * @param mediaType 媒体类型
     * @param fName file name--文件名，为空时以当前时间命名
     * @param fSuffix 文件后缀
     * @return Resource full path
     */
    public static String createResPath(int mediaType, String fName, String fSuffix) {
        String savePath = createDir(mediaType);
        if (savePath == null) {
            return null;
        }

        if (TextUtils.isEmpty(fName)) {
            fName = String.valueOf(System.currentTimeMillis())
                    + "." + fSuffix;
        }

        return savePath + File.separator + fName;
    }

    /**
     * create the url of multi-media resource
     *
     * @param resrc       resource of a media
     * @param isThumbnail is Message Thumbnail
     * @return full path
     */
    public static String createResPath(MediaResource resrc, boolean isThumbnail) {
        if (resrc == null) {
            return "";
        }
        // The suffix is the remote url's, without its dot, so the generated name is the
        // milliseconds, a dot and that suffix. Without storage, a thumbnail request returns "" and
        // a normal request returns null.
        final String suffix = getSuffix(resrc.getRemoteUrl()).replace(FileUtil.DOT, "");
        final String fPath = createResPath(resrc.getMediaType(), "", suffix);

        return isThumbnail ? getThumbnailPath(fPath) : fPath;
    }

    /**
     * 获取后缀名
     *
     * @param path 消息路径
     * @return 文件后缀名
     */
    public static String getSuffix(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }

        int index = path.lastIndexOf(".");
        // The suffix keeps its dot, e.g. "a.png" gives ".png".
        return -1 == index ? "" : path.substring(index);
    }

    /**
     * 构建模板到本地资源路径之间的文件夹
     *
     * @param publicAccount 公众号
     * @param fName 文件名
     * @return 模板到资源路径
     */
    public static String createPublicPath(String publicAccount, String fName) {
        // An empty account returns the base directory itself, ignores fName and creates nothing.
        if (TextUtils.isEmpty(publicAccount)) {
            return PUBLIC_PATH;
        }

        String path = PUBLIC_PATH + File.separator + publicAccount;
        FileUtil.createPath(path, false);

        return path + File.separator + fName;
    }

    public static String createPublicPath(String publicAccount, String fName, boolean isThumbnail) {
        String fPath = createPublicPath(publicAccount, fName);
        return isThumbnail ? getThumbnailPath(fPath) : fPath;
    }

    public static boolean isSavePng(String filePath) {
        // A plain string prefix test against ROOT_PATH.
        return isPng(filePath) && filePath.startsWith(ROOT_PATH);
    }


}
