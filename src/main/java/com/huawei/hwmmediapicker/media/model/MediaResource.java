package com.huawei.hwmmediapicker.media.model;

import android.graphics.Bitmap;

import com.huawei.hwmmediapicker.media.util.StringUtil;
import com.huawei.hwmmediapicker.media.util.UmUtil;

import java.io.Serializable;

/**
 * MediaResource
 *
 */
public abstract class MediaResource implements Serializable {
    /**
     * Serializable serialVersionUID
     */
    private static final long serialVersionUID = 3897100052040304326L;

    /**
     * Width, height and accessCode round-trip through the "width;height;accessCode" extra param.
     */
    private int width = 0;
    private int height = 0;
    private int thumbWidth = 0;
    private int thumbHeight = 0;
    public static final int MEDIA_AUDIO = 1;
    public static final int MEDIA_VIDEO = 2;
    public static final int MEDIA_PICTURE = 3;
    public static final int MEDIA_FILE = 4;
    public static final int MEDIA_RECORD = 12;
    public static final int MEDIA_FAX = 98;
    public static final int MEDIA_TXT = 99;
    private String accessCode;
    private String originalContent;

    /**
     * MediaType
     */
    private enum MediaType {
        /**
         * Only these two entries exist. getMediaTypeStr yields "Img" only for MEDIA_PICTURE and
         * "Other" for every other value.
         */
        ShareCard(MEDIA_PICTURE, "Img", 0), Other(0, "Other", 0);
        private final int type;
        private final String mediaStr;
        private final int mediaRes;

        MediaType(int mediaFile, String file, int mediaFileRes) {
            this.type = mediaFile;
            this.mediaStr = file;
            this.mediaRes = mediaFileRes;
        }

        public int getType() {
            return type;
        }

        public String getMediaStr() {
            return mediaStr;
        }

        public int getMediaRes() {
            return mediaRes;
        }
    }

    protected int mediaType = MEDIA_FILE;
    public static final int RES_URL = 0;
    public static final int RES_LOCAL = 1;
    private String localPath = null;
    private String remotePath = null;
    private String filePath = null;
    private int size;
    private int duration;
    public static final int MEDIA_JSON_MULTI = 5;
    public static final int TYPE_NORMAL = 0;
    public static final int MEDIA_SHARE_CARD = 7;
    public static final int MEDIA_MULTI_RESOURCE = 8;
    public static final int MEDIA_JSON_MAIL = 9;
    public static final int MEDIA_CARD_W3 = 10;
    public static final int MEDIA_OPR_W3 = 11;
    public static final int SOURCE_UM = 1;
    public static final int SOURCE_HTTP = 2;
    protected int sourceType = MediaResource.SOURCE_UM;// default um served.
    private int mediaId;

    protected MediaResource() {
    }

    /**
     * MediaResource
     *
     * @param resPath res Path
     * @param resType res Type
     */
    public MediaResource(String resPath, int resType) {
        // Runs before any subclass field initializers, so an override of initResource must not
        // depend on subclass fields.
        this.initResource(resType, resPath);
    }

    /**
     * MediaResource
     *
     * @param resPath  res Path
     * @param resType  res Type
     * @param mtype    mtype
     * @param msize    msize
     * @param duration duration
     * @param name     name
     * @param extParam ext Param
     */
    public MediaResource(String resPath, int resType, int mtype, int msize, int duration, String name, String extParam) {
        this(resPath, resType, mtype, msize, duration, name, extParam, false);
    }

    /**
     * MediaResource
     *
     * @param resPath  res Path
     * @param resType  res Type
     * @param mtype    mtype
     * @param msize    msize
     * @param duration duration
     * @param name     name
     * @param extParam ext Param
     * @param isEc200  isEC200
     */
    public MediaResource(String resPath, int resType, int mtype, int msize, int duration, String name, String extParam,
                         boolean isEc200) {
        // Order matters: the path is set first and the extra param is parsed last. A null extParam
        // leaves width, height and accessCode at their defaults.
        this.initResource(resType, resPath, isEc200);
        this.setMediaType(mtype);
        this.setSize(msize);
        this.setDuration(duration);
        this.parseExtraParam(extParam);
    }

    /**
     * initResource
     *
     * @param resType res type
     * @param resPath res Path
     * @param isEc200 isEC200
     */
    protected void initResource(int resType, String resPath, boolean isEc200) {
        // isEc200 is not used at this level; only the two-argument initResource runs.
        this.initResource(resType, resPath);
    }

    /**
     * get ExtraParam
     *
     * @return ExtraParam
     */
    public String getExtraParam() {
        // Mutates state: a non-positive width or height resets both fields to 0, and a null
        // accessCode becomes "" permanently. For example, width 640, height -1 and code "abc" give
        // "0;0;abc".
        if (width <= 0 || height <= 0) {
            width = height = 0;
        }
        if (null == accessCode) {
            accessCode = "";
        }
        return width + ";" + height + ";" + accessCode;
    }

    /**
     * parseExtraParam
     *
     * @param extParam ext Param
     */
    public void parseExtraParam(String extParam) {
        if (null == extParam) {
            return;
        }

        // split drops trailing empty parts, so "640;480;" sets only width and height and keeps the
        // previous accessCode. Missing parts leave their fields unchanged, and parts after the
        // third are ignored. An accessCode containing ';' is cut at the first ';'.
        String[] extrastr = extParam.split(";");
        for (int i = 0; i < extrastr.length; i++) {
            if (i == 0) {
                width = StringUtil.stringToInt(extrastr[i], 0);
            }
            if (i == 1) {
                height = StringUtil.stringToInt(extrastr[i], 0);
            }
            if (i == 2) {
                accessCode = extrastr[i];
            }
        }
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public String getAccessCode() {
        return accessCode;
    }

    /**
     * getMediaType
     *
     * @param mediaType media Type
     * @return int value of media Type
     */
    public static int getMediaType(String mediaType) {
        // Matching is case-insensitive, so "img" gives 3 and "other" gives 0. Null or unmatched
        // strings give -1.
        if (null == mediaType) {
            return -1;
        }

        for (MediaType type : MediaType.values()) {
            if (type.getMediaStr().equalsIgnoreCase(mediaType)) {
                return type.getType();
            }
        }
        return -1;
    }

    /**
     * getMyMediaType
     *
     * @param mediaType media Type
     * @return instance of MediaType
     */
    private static MediaType getMyMediaType(int mediaType) {
        for (MediaType type : MediaType.values()) {
            if (type.getType() == mediaType) {
                return type;
            }
        }
        // Unknown values map to Other, so getMediaTypeStr and getMediaType(int) never return null.
        return MediaType.Other;
    }

    /**
     * Always returns "[]".
     */
    public String getMediaTypeDetail() {
        return "[]";
    }

    /**
     * get media type string.
     *
     * @return media type string.
     */
    public String getMediaTypeStr() {
        return getMyMediaType(mediaType).getMediaStr();
    }

    /**
     * check whether the media type matches.
     *
     * @param mediaType media type to compare
     * @return true if the media type is the same.
     */
    public boolean isSameMediaType(int mediaType) {
        return this.mediaType == mediaType;
    }

    /**
     * get media type.
     *
     * @return media type.
     */
    public int getMediaType() {
        return this.mediaType;
    }

    /**
     * set media type
     *
     * @param mediaType new mediaType
     */
    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * check if it is a card share.
     *
     * @return card share or not.
     */
    public boolean isShareType() {
        return MEDIA_SHARE_CARD == this.mediaType || MEDIA_CARD_W3 == this.mediaType;
    }

    /**
     * Returns null unless resourceType is RES_URL. getRemoteUrl returns the field regardless of
     * type.
     */
    public String getRemotePath() {
        String url = null;
        if (RES_URL == this.resourceType) {
            url = remotePath;
        }
        return url;
    }

    /**
     * Only the path matching the source's resourceType is carried over, with resourceType itself.
     * getExtraParam may rewrite the source's width, height and accessCode. filePath, mediaId,
     * originalContent and the thumb sizes are not copied.
     */
    public MediaResource(MediaResource res) {
        if (res != null) {
            this.resourceType = res.resourceType;
            this.setLocalPath(res.getLocalPath());
            this.setRemotePath(res.getRemotePath());
            this.sourceType = res.sourceType;
            this.mediaType = res.mediaType;
            this.setSize(res.getSize());
            this.setDuration(res.getDuration());
            this.parseExtraParam(res.getExtraParam());
        }
    }

    /**
     * Field initializers run before any constructor body, so initResource's assignment is not
     * overwritten by this default despite its position.
     */
    private int resourceType = RES_LOCAL; // Type: Remote resource or local resource

    public int getResourceType() {
        return resourceType;
    }

    /**
     * initialize media resources
     *
     * @param type type
     * @param path path of the resource
     */
    public void initResource(int type, String path) {
        // Any type other than RES_LOCAL is stored as remote, and only the matching path field is
        // set.
        this.resourceType = type;
        if (RES_LOCAL == type) {
            this.localPath = path;
        } else {
            this.remotePath = path;
        }
    }

    /**
     * get the local path of resource,'cause there are two types of MediaResource. One contains local absolute path and
     * the other contains remote url.
     *
     * @return resource local path
     */
    public String getLocalPath() {
        String url = null;
        if (RES_LOCAL == this.resourceType) {
            url = localPath;
        }
        return url;
    }

    public String getRemoteUrl() {
        return remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public abstract Bitmap getThumbnail();

    public int getMediaId() {
        return mediaId;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public void setSizeNameAccessCode(int size, String accessCode) {
        this.size = size;
        this.accessCode = accessCode;
    }

    /**
     * getThumbnailPath
     *
     * @return thumbnail path
     */
    public String getThumbnailPath() {
        // Reads the localPath field directly, whatever resourceType is.
        return UmUtil.getThumbnailPath(localPath);
    }

    /**
     * Get media types
     *
     * @param type media type
     * @return media type.
     */
    public static String getMediaType(int type) {
        return getMyMediaType(type).getMediaStr();
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getThumbHeight() {
        return thumbHeight;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    /**
     * getReplacedData
     *
     * @return get formal string sharing content.
     */
    public String getReplacedData() {
        // For MEDIA_TXT this returns originalContent, which may be null. Every other type gets
        // "[]".
        if (getMediaType() == MediaResource.MEDIA_TXT) {
            return getOriginalContent();
        }
        return getMediaTypeDetail();
    }

    /**
     * toString
     * default format string:"/:um_begin{mediaUrl|type|size||duration|extraParam}/:um_end"
     *
     * @param mediaUrl mediaUrl
     * @return format string.
     */
    public String toString(String mediaUrl) {
        return toUriString(mediaUrl, false);
    }

    /**
     * toUriString
     * default format string:"/:um_begin{mediaUrl|type|size||duration|extraParam}/:um_end",
     * with the url prefixed by "LOCAL_" for local resources
     *
     * @param prefix media url or path
     * @param local  whether the resource is local
     * @return format string.
     */
    private String toUriString(String prefix, boolean local) {
        // Example: prefix "p", type 3, size 10, duration 5 and extra "640;480;x" give
        // "/:um_begin{p|Img|10||5|640;480;x}/:um_end". The empty field between size and duration
        // is always present.
        StringBuilder resourceString = new StringBuilder();
        resourceString.append("/:um_begin{");
        if (local) {
            resourceString.append("LOCAL_");
        }
        resourceString.append(prefix);
        resourceString.append("|").append(this.getMediaTypeStr()).append("|").append(this.getSize()).append("|")
                .append("|").append(this.getDuration()).append("|").append(this.getExtraParam()).append("}/:um_end");
        return resourceString.toString();
    }

    /**
     * toLocalString
     *
     * @param filePath filePath
     * @return "/:um_begin{LOCAL_filePath|...}/:um_end"
     */
    public String toLocalString(String filePath) {
        return toUriString(filePath, true);
    }

    public String getOriginalContent() {
        return originalContent;
    }

    public void setOriginalContent(String originalContent) {
        this.originalContent = originalContent;
    }

    /**
     * getFilePath
     *
     * @return file path.
     */
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
