/*
 * Builds the picker's album lists from the external MediaStore files table, with one folder per
 * bucket for images, for videos and for both, plus an all-images and an all-videos folder. prepare
 * clears the staging maps and lists inherited from MediaRetriever and fills them by querying
 * buckets first and files second. getCurrent then puts the two all-media folders at the front and
 * copies every staging collection into the published maps and lists. getMediaFolder and
 * getMediaFolderList read the published collections and fall back to the staging ones while those
 * are empty.
 */
package com.huawei.hwmmediapicker.media.model;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.huawei.hwmmediapicker.R;
import com.huawei.hwmmediapicker.logger.MPLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImageRetriever extends MediaRetriever {
    private static final String TAG = ImageRetriever.class.getSimpleName();

    /**
     * Store all image data and album information
     */
    private static final String[] STORE_IMAGE = {
            MediaStore.Files.FileColumns.BUCKET_ID,
            MediaStore.Files.FileColumns.DATA
    };


    /**
     * Store all video data and album information
     */
    private static final String[] STORE_VIDEO = {
            MediaStore.Files.FileColumns.BUCKET_ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.MediaColumns.DURATION
    };

    /**
     * Folder attribute
     */
    private static final String[] STORE_MEDIA_BUCKET = {
            MediaStore.Files.FileColumns.BUCKET_ID,
            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME
    };
    /**
     * Held weakly so the retriever does not keep a finished activity alive; getCurrent reads it
     * only while it still returns an activity.
     */
    private WeakReference<Activity> activityWeakReference;

    /**
     * An application context when built from an activity, otherwise the given context. It is null
     * when the constructor got null, which makes prepare return false.
     */
    private Context mContext;

    public ImageRetriever(Context context, ContentResolver cr) {
        super(cr);
        // A null context leaves both fields unset, so the object can be built but never prepared.
        if (context == null) {
            MPLog.e(TAG, "ImageRetriever context is null");
            return;
        }
        if (context instanceof Activity) {
            activityWeakReference = new WeakReference<>((Activity) context);
            mContext = context.getApplicationContext();
        } else {
            mContext = context;
        }

    }

    /**
     * Set while prepare runs, and cleared when it ends, also by an exception. A call made while it
     * is set, or without a context, returns false and does nothing.
     */
    private boolean isPreparing = false;


    public boolean prepare() {
        MPLog.i(TAG, "enter prepare");
        // Checked before any staging collection is cleared, so a rejected call leaves every map
        // and list as it was.
        if (isPreparing || null == mContext) {
            return false;
        }
        isPreparing = true;
        try {
            // Only the staging collections are cleared here; readers keep seeing the published
            // ones until getCurrent replaces them.
            mediaFolderMapCache.clear();
            mediaFolderListCache.clear();
            imageFolderMapCache.clear();
            imageFolderListCache.clear();
            videoFolderMapCache.clear();
            videoFolderListCache.clear();
            allMediaFolderCache.clearMediaFolder();
            allImageFolderCache.clearMediaFolder();
            allVideoFolderCache.clearMediaFolder();

            // The order matters. The folder queries create named bucket folders that the file
            // queries then fill, videos come after images so shared buckets are not duplicated,
            // and getCurrent must run last to add the all-media folders and publish.
            prepareImageFolders();
            prepareVideoFolders();

            prepareAllImage();
            prepareAllVideo();

            getCurrent();
        } finally {
            isPreparing = false;
        }
        MPLog.i(TAG, "leave prepare");
        return true;
    }

    /**
     * Load all image albums and add them to the cache
     */
    private void prepareImageFolders() {
        Cursor cursorImageFolder = null;
        if (null == mContext) {
            MPLog.e(TAG, "mContext is Null");
            return;
        }
        try {
            // The text closes a bracket before GROUP BY and opens one after it, so it forms valid
            // SQL only when the provider wraps the selection in brackets. The result is one row
            // per bucket holding an image larger than 0 bytes, sorted by the DATA column.
            String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = ? " + " and " +
                    MediaStore.Files.FileColumns.SIZE + " > ? )" + " GROUP BY" + " (" + MediaStore.Files.FileColumns.BUCKET_ID;

            cursorImageFolder = mContentResolver.query(MediaStore.Files.getContentUri("external"),
                    STORE_MEDIA_BUCKET,
                    selection,
                    new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE), "0"},
                    MediaStore.Images.Media.DATA);

            if (null == cursorImageFolder) {
                return;
            }

            if (!cursorImageFolder.moveToFirst()) {
                return;
            }

            // Column indexes are looked up once, since every row of the cursor shares them.
            int bucketId_position = getBucketIdColumn(cursorImageFolder);
            int bucketName_position = getBucketNameColumn(cursorImageFolder);
            long bucketId = 0;
            do {

                bucketId = cursorImageFolder.getLong(bucketId_position);

                // Two separate folder objects are made per bucket, because prepareAllImage later
                // fills the combined one with images and videos and the image one with images
                // only.
                MediaFolder mediafolder = new MediaFolder(bucketId)
                        .setBucketName(cursorImageFolder.getString(bucketName_position));
                // Bucket ids become map keys for lookup, while the list keeps the query order for
                // display.
                mediaFolderMapCache.put(bucketId, mediafolder);
                mediaFolderListCache.add(mediafolder);

                mediafolder = new MediaFolder(bucketId).setBucketName(cursorImageFolder.getString(bucketName_position));
                imageFolderMapCache.put(bucketId, mediafolder);
                imageFolderListCache.add(mediafolder);

            } while (cursorImageFolder.moveToNext());
        } finally {
            // Closing in finally releases the cursor on the early returns and on exceptions thrown
            // while reading.
            if (cursorImageFolder != null) {
                cursorImageFolder.close();
            }
        }
    }


    /**
     * Load all video albums and add them to the cache
     */
    private void prepareVideoFolders() {
        Cursor cursorVideoFolder = null;
        if (null == mContext) {
            MPLog.e(TAG, "mContext is Null");
            return;
        }
        try {
            String selection =
                    MediaStore.Files.FileColumns.MEDIA_TYPE + " = ? and " + MediaStore.Files.FileColumns.SIZE
                            + " > ? )" + " GROUP BY" + " (" + MediaStore.Files.FileColumns.BUCKET_ID;

            cursorVideoFolder = mContentResolver.query(MediaStore.Files.getContentUri("external"),
                    STORE_MEDIA_BUCKET,
                    selection,
                    new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO), "0"},
                    MediaStore.Images.Media.DATA);
            if (null == cursorVideoFolder) {
                return;
            }
            if (!cursorVideoFolder.moveToFirst()) {
                return;
            }

            int bucketId_position = getBucketIdColumn(cursorVideoFolder);
            int bucketName_position = getBucketNameColumn(cursorVideoFolder);
            long bucketId = 0;
            do {
                bucketId = cursorVideoFolder.getLong(bucketId_position);
                // A bucket holding both kinds already has a combined folder from
                // prepareImageFolders, so only video-only buckets are added here. For example,
                // bucket 7 with images and bucket 8 with only videos give combined folders 7 and 8
                // but a video list holding only 8.
                if (!mediaFolderMapCache.containsKey(bucketId)) {
                    MediaFolder mediaFolder = new MediaFolder(bucketId)
                            .setBucketName(cursorVideoFolder.getString(bucketName_position));
                    mediaFolderMapCache.put(bucketId, mediaFolder);
                    mediaFolderListCache.add(mediaFolder);
                }

                if (!videoFolderMapCache.containsKey(bucketId)) {
                    MediaFolder mediaFolder = new MediaFolder(bucketId)
                            .setBucketName(cursorVideoFolder.getString(bucketName_position));
                    videoFolderMapCache.put(bucketId, mediaFolder);
                    videoFolderListCache.add(mediaFolder);
                }

            } while (cursorVideoFolder.moveToNext());
        } finally {
            if (cursorVideoFolder != null) {
                cursorVideoFolder.close();
            }
        }
    }

    /**
     * cache the image file under all the albums
     */
    private void prepareAllImage() {

        MPLog.i(TAG, "load all device Image");

        Cursor cursorAllImage = null;
        if (null == mContext) {
            MPLog.e(TAG, "mContext is Null");
            return;
        }

        try {
            // Files must be larger than 0 bytes, and rows come newest-modified first, so each
            // folder receives its beans in that order.
            String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = ? "
                    + " and " +
                    MediaStore.Files.FileColumns.SIZE + " > ? ";

            cursorAllImage = mContentResolver.query(MediaStore.Files.getContentUri("external"),
                    STORE_IMAGE,
                    selection,
                    new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE), "0"},
                    MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC ");
            if (null == cursorAllImage) {
                return;
            }

            if (!cursorAllImage.moveToFirst()) {
                return;
            }
            int bucketIdColumn = getBucketIdColumn(cursorAllImage);
            int pathColumn = getDataColumn(cursorAllImage);
            long bucket_Id = 0;
            do {
                bucket_Id = cursorAllImage.getLong(bucketIdColumn);
                // Because every image is added before prepareAllVideo runs, the combined folders
                // receive all their images before any video, not one list interleaved by date.
                MediaBean mediaBean = new MediaBean()
                        .setFilePath(cursorAllImage.getString(pathColumn))
                        .setMediaFileType(MediaFolder.MediaFileType.TYPE_IMAGE);

                // All Images cache
                allImageFolderCache.addMediaBean(mediaBean);
                // ALL Images & Video cache
                allMediaFolderCache.addMediaBean(mediaBean);

                // Add to the bucket folder
                saveInMediaBucket(bucket_Id, mediaBean, mediaFolderMapCache, MediaFolder.MediaFileType.TYPE_IMAGE_AND_VIDEO);
                saveInMediaBucket(bucket_Id, mediaBean, imageFolderMapCache, MediaFolder.MediaFileType.TYPE_IMAGE);

            } while (cursorAllImage.moveToNext());
        } finally {
            if (cursorAllImage != null) {
                cursorAllImage.close();
            }

        }

    }

    /**
     * cache the video file under all the albums
     */
    private void prepareAllVideo() {

        MPLog.i(TAG, "load all device video");
        Cursor cursorAllVideo = null;
        if (null == mContext) {
            MPLog.e(TAG, "mContext is Null");
            return;
        }
        try {
            String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = ? "
                    + " and " +
                    MediaStore.Files.FileColumns.SIZE + " > ? ";

            cursorAllVideo = mContentResolver.query(MediaStore.Files.getContentUri("external"),
                    STORE_VIDEO,
                    selection,
                    new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO), "0"},
                    MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC ");
            if (null == cursorAllVideo) {
                return;
            }

            if (!cursorAllVideo.moveToFirst()) {
                return;
            }

            // Same steps as prepareAllImage, with the duration column added to each bean.
            int bucketIdColumn = getBucketIdColumn(cursorAllVideo);
            int pathColumn = getDataColumn(cursorAllVideo);
            int durationColumn = getDurationColumn(cursorAllVideo);
            long videoDuration = 0;
            long bucket_Id = 0;
            do {
                // Duration is taken as MediaStore stores it, in milliseconds.
                videoDuration = cursorAllVideo.getLong(durationColumn);
                bucket_Id = cursorAllVideo.getLong(bucketIdColumn);
                MediaBean mediaBean = new MediaBean()
                        .setFilePath(cursorAllVideo.getString(pathColumn))
                        .setDuration(videoDuration)
                        .setMediaFileType(MediaFolder.MediaFileType.TYPE_VIDEO);

                // ALL Video cache
                allVideoFolderCache.addMediaBean(mediaBean);
                // ALL Video & Images cache
                allMediaFolderCache.addMediaBean(mediaBean);
                // put in media bucket
                saveInMediaBucket(bucket_Id, mediaBean, mediaFolderMapCache, MediaFolder.MediaFileType.TYPE_IMAGE_AND_VIDEO);
                saveInMediaBucket(bucket_Id, mediaBean, videoFolderMapCache, MediaFolder.MediaFileType.TYPE_VIDEO);

            } while (cursorAllVideo.moveToNext());
        } finally {
            if (cursorAllVideo != null) {
                cursorAllVideo.close();
            }
        }
    }


    private void saveInMediaBucket(long bucketId, MediaBean mediaBean, Map<Long, MediaFolder> mediaFolderMap
            , MediaFolder.MediaFileType mediaFileType) {
        // A bucket missing from the map gets a new folder with no bucket name, for example when
        // its first file appeared after the folder queries ran. Only folders created here have
        // their media type set.
        MediaFolder mediaFolder = mediaFolderMap.get(bucketId);
        if (mediaFolder == null) {
            mediaFolder = new MediaFolder(bucketId);
            mediaFolder.setMediaFileType(mediaFileType);
            mediaFolderMap.put(bucketId, mediaFolder);
        }
        // add the media file to its bucket folder
        mediaFolder.addMediaBean(mediaBean);
    }

    public void updateName(Activity activity) {
        // Unlike getCurrent, this needs a non-null activity and does not fall back to the
        // application context.
        allVideoFolder.setBucketName(activity.getString(R.string.mediapicker_all_sd_card_video));
        allImageFolder.setBucketName(activity.getString(R.string.mediapicker_all_sd_card_picture));
    }

    /**
     * Cache all albums, image, and video albums, as well as all file albums
     */
    private void getCurrent() {

        // Uses the activity's resources while it is still alive, otherwise the application
        // context's.
        if (activityWeakReference != null && activityWeakReference.get() != null) {
            allVideoFolder.setBucketName(activityWeakReference.get().getString(R.string.mediapicker_all_sd_card_video));
        } else {
            allVideoFolder.setBucketName(mContext.getResources().getString(R.string.mediapicker_all_sd_card_video));
        }

        allVideoFolder.transMediaBeanFromFolder(allVideoFolderCache);
        mediaFolderMapCache.put(ALL_VIDEO_ID, allVideoFolder);
        // Inserted at index 0, and the all-images folder is inserted at 0 afterwards, so the
        // combined list ends up as all images, all videos, then the bucket folders.
        mediaFolderListCache.add(0, allVideoFolder);
        videoFolderMapCache.put(ALL_VIDEO_ID, allVideoFolder);
        videoFolderListCache.add(0, allVideoFolder);


        if (activityWeakReference != null && activityWeakReference.get() != null) {
            allImageFolder.setBucketName(activityWeakReference.get().getString(R.string.mediapicker_all_sd_card_picture));
        } else {
            allImageFolder.setBucketName(mContext.getResources().getString(R.string.mediapicker_all_sd_card_picture));

        }
        allImageFolder.transMediaBeanFromFolder(allImageFolderCache);
        mediaFolderMapCache.put(ALL_IMAGE_ID, allImageFolder);
        mediaFolderListCache.add(0, allImageFolder);
        imageFolderMapCache.put(ALL_IMAGE_ID, allImageFolder);
        imageFolderListCache.add(0, allImageFolder);

        // The published collections change only here, after every query has finished, so a prepare
        // that throws earlier leaves the last published result in place.
        mediaFolderMap.clear();
        mediaFolderMap.putAll(mediaFolderMapCache);
        mediaFolderList.clear();
        mediaFolderList.addAll(mediaFolderListCache);

        imageFolderMap.clear();
        imageFolderMap.putAll(imageFolderMapCache);
        imageFolderList.clear();
        imageFolderList.addAll(imageFolderListCache);

        videoFolderMap.clear();
        videoFolderMap.putAll(videoFolderMapCache);
        videoFolderList.clear();
        videoFolderList.addAll(videoFolderListCache);
    }


    private int getDataColumn(Cursor cur) {
        // getColumnIndex returns -1 when the cursor lacks the column.
        return cur.getColumnIndex(MediaStore.Files.FileColumns.DATA);
    }

    private int getBucketNameColumn(Cursor cur) {
        return cur.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME);
    }

    private int getDurationColumn(Cursor cursor) {
        return cursor.getColumnIndex(MediaStore.MediaColumns.DURATION);
    }

    private int getBucketIdColumn(Cursor cur) {
        return cur.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID);
    }

    public MediaFolder getMediaFolder(long bucketId, MediaFolder.MediaFileType mediaFileType) {
        if (mediaFileType == MediaFolder.MediaFileType.TYPE_IMAGE) {
            // The staging map is read instead before the first prepare publishes, or whenever the
            // published map is empty. A bucket that is not found gives null.
            return imageFolderMap.size() == 0 ? imageFolderMapCache.get(bucketId) : imageFolderMap.get(bucketId);
        } else if (mediaFileType == MediaFolder.MediaFileType.TYPE_VIDEO) {
            return videoFolderMap.size() == 0 ? videoFolderMapCache.get(bucketId) : videoFolderMap.get(bucketId);
        } else if (mediaFileType == MediaFolder.MediaFileType.TYPE_IMAGE_AND_VIDEO) {
            return mediaFolderMap.size() == 0 ? mediaFolderMapCache.get(bucketId) : mediaFolderMap.get(bucketId);
        } else {
            // Unknown types, including null, get a placeholder folder with id -1 instead of null.
            MPLog.w(TAG, "unsupport MediaFileType");
            return new MediaFolder(-1L);
        }
    }

    public List<MediaFolder> getMediaFolderList(MediaFolder.MediaFileType mediaFileType) {
        if (mediaFileType == MediaFolder.MediaFileType.TYPE_IMAGE) {
            // Returns the live list, not a copy, so a caller that changes it changes the
            // retriever's state.
            return imageFolderList.size() == 0 ? imageFolderListCache : imageFolderList;
        } else if (mediaFileType == MediaFolder.MediaFileType.TYPE_VIDEO) {
            return videoFolderList.size() == 0 ? videoFolderListCache : videoFolderList;
        } else if (mediaFileType == MediaFolder.MediaFileType.TYPE_IMAGE_AND_VIDEO) {
            return mediaFolderList.size() == 0 ? mediaFolderListCache : mediaFolderList;
        } else {
            MPLog.w(TAG, "unsupport MediaFileType");
            // A new empty list that is not shared with the retriever.
            return new ArrayList<MediaFolder>();
        }
    }

}
