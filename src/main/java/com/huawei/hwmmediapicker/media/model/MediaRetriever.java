/*
 * Abstract base that holds a content resolver plus empty containers for a subclass to fill, for
 * all media, images and videos. Each kind has a map of folders keyed by bucket id, a folder list
 * and an aggregate folder, and each of these has a twin whose name ends in Cache. The fields are
 * final and package-private, so code in this package changes their contents but cannot replace
 * them.
 */
package com.huawei.hwmmediapicker.media.model;

import android.content.ContentResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MediaRetriever 所有先关数据的检索.
 *
 */
public abstract class MediaRetriever {
    /**
     * Set from the constructor argument; null is not rejected.
     */
    protected ContentResolver mContentResolver; // the contentResolver

    /**
     * Fixed bucket ids, 0, 1 and 2, given to the aggregate folders below.
     */
    public static final long ALL_ID = 0;
    public static final long ALL_VIDEO_ID = 1;
    public static final long ALL_IMAGE_ID = 2;

    /**
     * HashMap offers no synchronization, so concurrent filling needs external locking.
     */
    final Map<Long, MediaFolder> mediaFolderMapCache = new HashMap<>();
    final Map<Long, MediaFolder> mediaFolderMap = new HashMap<>();
    final List<MediaFolder> mediaFolderListCache = new ArrayList<>();
    final List<MediaFolder> mediaFolderList = new ArrayList<>();

    final Map<Long, MediaFolder> imageFolderMapCache = new HashMap<>();
    final Map<Long, MediaFolder> imageFolderMap = new HashMap<>();
    final List<MediaFolder> imageFolderListCache = new ArrayList<>();
    final List<MediaFolder> imageFolderList = new ArrayList<>();

    final Map<Long, MediaFolder> videoFolderMapCache = new HashMap<>();
    final Map<Long, MediaFolder> videoFolderMap = new HashMap<>();
    final List<MediaFolder> videoFolderListCache = new ArrayList<>();
    final List<MediaFolder> videoFolderList = new ArrayList<>();

    /**
     * Chaining works because setMediaFileType returns the folder itself.
     */
    final MediaFolder allMediaFolderCache = new MediaFolder(ALL_ID)
            .setMediaFileType(MediaFolder.MediaFileType.TYPE_IMAGE_AND_VIDEO);
    final MediaFolder allMediaFolder = new MediaFolder(ALL_ID)
            .setMediaFileType(MediaFolder.MediaFileType.TYPE_IMAGE_AND_VIDEO);
    final MediaFolder allImageFolderCache = new MediaFolder(ALL_IMAGE_ID)
            .setMediaFileType(MediaFolder.MediaFileType.TYPE_IMAGE);
    final MediaFolder allImageFolder = new MediaFolder(ALL_IMAGE_ID)
            .setMediaFileType(MediaFolder.MediaFileType.TYPE_IMAGE);
    final MediaFolder allVideoFolderCache = new MediaFolder(ALL_VIDEO_ID)
            .setMediaFileType(MediaFolder.MediaFileType.TYPE_VIDEO);
    final MediaFolder allVideoFolder = new MediaFolder(ALL_VIDEO_ID)
            .setMediaFileType(MediaFolder.MediaFileType.TYPE_VIDEO);

    /**
     * Creates a retriever that queries the given content resolver.
     *
     * @param resolver the content resolver.
     */
    public MediaRetriever(ContentResolver resolver) {
        mContentResolver = resolver;
    }
}
