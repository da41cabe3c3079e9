/*
 * Groups one bucket's media beans into three lists: every bean, images only and videos only.
 * addMediaBean files each non-null bean into the combined list and, by the bean's own type, into
 * at most one typed list. Each getter takes a MediaFileType to choose a list: TYPE_IMAGE picks the
 * image list, TYPE_VIDEO the video list, and any other value, null included, falls back to the
 * combined list. transMediaBeanFromFolder clears this folder and then refills all three lists from
 * another folder.
 */
package com.huawei.hwmmediapicker.media.model;

import com.huawei.hwmmediapicker.logger.MPLog;

import io.reactivex.annotations.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * MediaFolder
 *
 */
public class MediaFolder implements Serializable {
    /**
     * Log tag for the bounds errors reported by getMediaBean.
     */
    private static final String TAG = MediaFolder.class.getSimpleName();

    /**
     * Serializable serialVersionUID
     */
    private static final long serialVersionUID = 69321685;

    /**
     * MediaFileType
     */
    public enum MediaFileType implements Serializable {
        TYPE_IMAGE(0, "image"),
        TYPE_VIDEO(1, "video"),
        TYPE_IMAGE_AND_VIDEO(3, "image and video");
        /**
         * The numeric code is only returned by getType; this class compares the enum constants
         * themselves, never the code.
         */
        private int type;
        private String description;

        MediaFileType(int type, String description) {
            this.type = type;
            this.description = description;
        }

        public int getType() {
            return type;
        }

        public String getDescription() {
            return description;
        }
    }

    private long bucketId;
    private String bucketName = "";
    /**
     * Every added bean is here, so its size is at least the image count plus the video count.
     */
    private final List<MediaBean> mediaBeanList = new ArrayList<>();
    private final List<MediaBean> imageBeanList = new ArrayList<>();
    private final List<MediaBean> videoBeanList = new ArrayList<>();
    /**
     * This value is only stored and returned; the list getters read their own argument, not this
     * field.
     */
    private MediaFileType mediaFileType = MediaFileType.TYPE_IMAGE_AND_VIDEO;

    /**
     * Creates a media folder for the given bucket.
     *
     * @param bucketId bucketId
     */
    public MediaFolder(long bucketId) {
        this.bucketId = bucketId;
    }

    public long getBucketId() {
        return bucketId;
    }

    public MediaFolder setBucketId(long bucketId) {
        this.bucketId = bucketId;
        return this;
    }

    public String getBucketName() {
        return bucketName;
    }

    public MediaFolder setBucketName(String bucketName) {
        this.bucketName = bucketName;
        return this;
    }

    /**
     * getThumbnailPath Thumbnail Path
     *
     * @param mediaFileType MediaFileType
     * @return thumbnail thumbnail Path
     */
    public String getThumbnailPath(MediaFileType mediaFileType) {
        // A typed list that is empty falls through to the combined list. For example, a folder
        // holding only videos and asked for TYPE_IMAGE returns the first video's path. The result
        // is null only when the combined list is empty.
        if (mediaFileType == MediaFileType.TYPE_IMAGE) {
            if (imageBeanList.size() > 0) {
                return imageBeanList.get(0).getFilePath();
            }
        } else if (mediaFileType == MediaFileType.TYPE_VIDEO) {
            if (videoBeanList.size() > 0) {
                return videoBeanList.get(0).getFilePath();
            }
        }
        if (mediaBeanList.size() > 0) {
            return mediaBeanList.get(0).getFilePath();
        }
        return null;
    }

    public MediaFileType getMediaFileType() {
        return mediaFileType;
    }

    public MediaFolder setMediaFileType(MediaFileType mediaFileType) {
        this.mediaFileType = mediaFileType;
        return this;
    }

    /**
     * getMediaBean
     *
     * @param position      position
     * @param mediaFileType MediaFileType
     * @return MediaBean, or null if the position is out of bounds
     */
    public MediaBean getMediaBean(int position, MediaFileType mediaFileType) {
        // Only the upper bound is checked, so a negative position reaches List.get, which throws
        // IndexOutOfBoundsException.
        if (mediaFileType == MediaFileType.TYPE_IMAGE) {
            if (imageBeanList.size() <= position) {
                MPLog.e(TAG, "position index out of imageBeanList bounds" + imageBeanList.size());
                return null;
            }
            return imageBeanList.get(position);
        }
        if (mediaFileType == MediaFileType.TYPE_VIDEO) {
            if (videoBeanList.size() <= position) {
                MPLog.e(TAG, "position index out of videoBeanList bounds");
                return null;
            }
            return videoBeanList.get(position);
        }
        // Reached for TYPE_IMAGE_AND_VIDEO and for any other value, null included.
        if (mediaBeanList.size() <= position) {
            MPLog.e(TAG, "position index out of mediaBeanList bounds");
            return null;
        }
        return mediaBeanList.get(position);
    }

    /**
     * getMediaBeanList MediaBeanList List.
     *
     * @param mediaFileType MediaFileType
     * @return MediaBeanList MediaBeanList
     */
    public List<MediaBean> getMediaBeanList(MediaFileType mediaFileType) {
        // Returns the folder's own list, so changes a caller makes to it change this folder.
        if (mediaFileType == MediaFileType.TYPE_IMAGE) {
            return imageBeanList;
        }
        if (mediaFileType == MediaFileType.TYPE_VIDEO) {
            return videoBeanList;
        }
        return mediaBeanList;
    }

    /**
     * addMediaBean add the mediaBean.
     *
     * @param mediaBean the mediaBean
     */
    public void addMediaBean(MediaBean mediaBean) {
        // Null beans are ignored.
        if (null != mediaBean) {
            MediaFileType mediaFileType = mediaBean.getMediaFileType();
            if (mediaFileType == MediaFileType.TYPE_IMAGE) {
                imageBeanList.add(mediaBean);
            } else if (mediaFileType == MediaFileType.TYPE_VIDEO) {
                videoBeanList.add(mediaBean);
            }
            // Added regardless of type, so beans tagged TYPE_IMAGE_AND_VIDEO, or with a null type,
            // appear only in the combined list.
            mediaBeanList.add(mediaBean);
        }
    }

    /**
     * Returns the number of media items of the given type.
     *
     * @param mediaFileType MediaFileType
     * @return mediaFileType count
     */
    public int getMediaCount(MediaFileType mediaFileType) {
        if (mediaFileType == MediaFileType.TYPE_IMAGE) {
            return imageBeanList.size();
        }
        if (mediaFileType == MediaFileType.TYPE_VIDEO) {
            return videoBeanList.size();
        }
        return mediaBeanList.size();
    }

    /**
     * clearMediaFolder
     */
    public void clearMediaFolder() {
        // Bucket id, name and file type are kept; only the three lists are emptied.
        mediaBeanList.clear();
        imageBeanList.clear();
        videoBeanList.clear();
    }

    /**
     * transMediaBeanFromFolder
     *
     * @param mediaFolder mediaFolder
     */
    public void transMediaBeanFromFolder(@NonNull MediaFolder mediaFolder) {
        // Clearing first makes the copy replace the contents rather than add to them. If
        // mediaFolder is this same folder, the source is emptied before the copy and the result is
        // empty. The same bean references are shared between both folders.
        this.clearMediaFolder();
        mediaBeanList.addAll(mediaFolder.getMediaBeanList(MediaFileType.TYPE_IMAGE_AND_VIDEO));
        imageBeanList.addAll(mediaFolder.getMediaBeanList(MediaFileType.TYPE_IMAGE));
        videoBeanList.addAll(mediaFolder.getMediaBeanList(MediaFileType.TYPE_VIDEO));
    }
}
