/*
 * Describes one media file by its path, type, duration and selection state, with setters that
 * return the bean so calls can be chained. Equality and hashing go by file path, so two beans for
 * the same file count as one in sets and maps, while ordering goes by the dateModified text.
 */
package com.huawei.hwmmediapicker.media.model;

import java.io.Serializable;

public class MediaBean implements Serializable, Comparable<MediaBean> {
    /**
     * Fixed so that serialized beans keep loading as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 38695421L;

    private String filePath;

    /**
     * Album ID
     */
    private long   buckedId;

    /**
     * Media Type
     */
    private MediaFolder.MediaFileType mediaFileType = MediaFolder.MediaFileType.TYPE_IMAGE_AND_VIDEO;

    /**
     * video duration
     */
    private long   duration;

    private String thumbnailPath;

    private String dateModified;

    private int    position;

    private boolean isDel;

    private boolean isFullImage;

    /**
     * get file path
     */

    public String getFilePath() {
        return filePath;
    }

    public MediaBean setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public long getBuckedId() {
        return buckedId;
    }

    public MediaBean setBuckedId(long buckedId) {
        this.buckedId = buckedId;
        return this;
    }


    public long getDuration() {
        // Stays 0 for the images built by ImageRetriever, which sets it only on videos.
        return duration;
    }

    public MediaBean setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public MediaFolder.MediaFileType getMediaFileType() {
        // Gives TYPE_IMAGE_AND_VIDEO until setMediaFileType is called; ImageRetriever sets image
        // or video on each bean it builds.
        return mediaFileType;
    }

    public MediaBean setMediaFileType(MediaFolder.MediaFileType mediaFileType) {
        this.mediaFileType = mediaFileType;
        return this;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public MediaBean setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
        return this;
    }

    public int getPosition() {
        return position;
    }

    public MediaBean setPosition(int position) {
        this.position = position;
        return this;
    }

    public boolean isDel() {
        return isDel;
    }

    public MediaBean setDel(boolean del) {
        isDel = del;
        return this;
    }

    public boolean isFullImage() {
        return isFullImage;
    }

    public MediaBean setIsFullImage(boolean isFullImage) {
        this.isFullImage = isFullImage;
        return this;
    }

    /**
     * Compares dateModified as text; a null value sorts first. Values of different lengths sort
     * by character, not by number: "9" comes after "10".
     */
    @Override
    public int compareTo(MediaBean another) {
        if (dateModified == null || another.dateModified == null) {
            return dateModified == another.dateModified ? 0 : (dateModified == null ? -1 : 1);
        }
        return dateModified.compareTo(another.dateModified);
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof MediaBean) {
            MediaBean mediaBean = (MediaBean) o;
            // Only a non-null path can match, so a bean without a path equals no bean, not even
            // itself.
            if(filePath != null && filePath.equals(mediaBean.getFilePath()))
                return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The same path gives the same hash, matching equals; without a path the identity hash is
        // used.
        return filePath == null ? super.hashCode() : filePath.hashCode();
    }
}
