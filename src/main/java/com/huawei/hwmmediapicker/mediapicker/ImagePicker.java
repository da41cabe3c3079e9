package com.huawei.hwmmediapicker.mediapicker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.huawei.hwmmediapicker.callback.HwmMediaPickerCallback;
import com.huawei.hwmmediapicker.config.ConfigHelper;
import com.huawei.hwmmediapicker.logger.ILogger;
import com.huawei.hwmmediapicker.logger.LoggerHelper;
import com.huawei.hwmmediapicker.logger.MPLog;
import com.huawei.hwmmediapicker.media.MediaConfig;
import com.huawei.hwmmediapicker.media.MediaModel;
import com.huawei.hwmmediapicker.media.model.MediaBean;
import com.huawei.hwmmediapicker.media.model.MediaFolder;
import com.huawei.hwmmediapicker.media.state.MediaResultState;
import com.huawei.hwmmediapicker.media.util.FileUtil;
import com.huawei.hwmmediapicker.media.util.PermissionUtil;
import com.huawei.hwmmediapicker.media.util.StringUtil;
import com.huawei.hwmmediapicker.mediapicker.ui.PicturePreviewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * This class is the action start.
 * <p>
 * we must use the @{@link Builder} to create a picture instance and call the @{@link #start()} to start the function
 */
public class ImagePicker {
    public static final String TAG = ImagePicker.class.getSimpleName();

    /**
     * Only the most recently built picker stays here, until it has its result. build() unregisters
     * every earlier one from the default EventBus before replacing it, so a MediaResultState
     * reaches only the newest picker.
     */
    private static List<ImagePicker> imagePickers = new LinkedList<>();

    /**
     * this field is activity's currentContext.
     */
    private final Activity activity;

    /**
     * this param is pic ot video max choose limit
     */
    private final int maxLimit;

    /**
     * If select the video, this is true.
     */
    private final boolean containVideo;

    /**
     * the param if show rightBtnText
     */
    private final String rightBtnText;

    /**
     * the listener notified with the picked media
     */
    private final HwmMediaPickerCallback<List<MediaModel>> completeListener;

    /**
     * the constructor.
     *
     * @param builder the builder
     */
    private ImagePicker(Builder builder) {
        this.activity = builder.activity;
        this.maxLimit = builder.maxLimit;
        this.containVideo = builder.containVideo;
        this.rightBtnText = builder.rightBtnText;
        this.completeListener = builder.completeListener;
        // The logger and language go into shared singletons, so each new picker overrides what
        // earlier pickers set. Builder values that were never set are passed on as null.
        LoggerHelper.getInstance().setLogger(builder.logger);
        ConfigHelper.getInstance().setLanguage(builder.language);
    }

    /**
     * this is builder to create the picture class
     */
    public static final class Builder {
        private final Activity activity;

        /**
         * this is max Limit
         */
        private int maxLimit;
        private String language;

        /**
         * this is contain video or not.
         */
        private boolean containVideo;

        /**
         * the param if show rightBtnText.
         */
        private String rightBtnText;
        private ILogger logger;

        /**
         * the listener notified with the picked media
         */
        private HwmMediaPickerCallback<List<MediaModel>> completeListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * set maxlimit
         *
         * @param val the val
         * @return the @{@link Builder}
         */
        public Builder setMaxLimit(int val) {
            this.maxLimit = val;
            return this;
        }

        /**
         * set logger
         *
         * @param logger the val
         * @return the @{@link Builder}
         */
        public Builder setLogger(ILogger logger) {
            this.logger = logger;
            return this;
        }

        /**
         * set Language.
         *
         * @param val the val
         * @return the @{@link Builder}
         */
        public Builder setLanguage(String val) {
            this.language = val;
            return this;
        }

        /**
         * set ContainVideo
         *
         * @param val the val
         * @return the @{@link Builder}
         */
        public Builder setContainVideo(boolean val) {
            this.containVideo = val;
            return this;
        }

        /**
         * set rightBtnText
         *
         * @param val the val
         * @return the @{@link Builder}
         */
        public Builder setRightBtnText(String val) {
            this.rightBtnText = val;
            return this;
        }

        /**
         * complete listener
         *
         * @param val the val
         * @return the @{@link Builder}
         */
        public Builder setCompleteListener(HwmMediaPickerCallback<List<MediaModel>> val) {
            this.completeListener = val;
            return this;
        }

        /**
         * build the @{@link ImagePicker}
         *
         * @return the @{@link ImagePicker} instance
         */
        public ImagePicker build() {
            ImagePicker imagePicker = new ImagePicker(this);
            // Unregister before clearing the list. Otherwise an older picker still registered by
            // its start() would also get the next result and call its own listener.
            if (imagePickers.size() > 0) {
                for (ImagePicker oldImagePicker : imagePickers) {
                    EventBus.getDefault().unregister(oldImagePicker);
                }
            }
            imagePickers.clear();
            imagePickers.add(imagePicker);
            return imagePicker;
        }
    }

    /**
     * start picking media
     */
    public void start() {
        // When permission is missing, code -4 is reported and the picker never registers on the
        // event bus. completeListener must be set, because it is called here without a null check.
        if (permissionsGranted()) {
            openPickActivity();
        } else {
            imagePickers.remove(this);
            completeListener.onFailed(-4, "no permission");
        }
    }

    private boolean permissionsGranted() {
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        return PermissionUtil.hasPermission(activity, permissions);
    }

    /**
     * Registers before launching the screen so that a later MediaResultState reaches this
     * instance. start() must not run again before a result arrives, since EventBus throws when the
     * same subscriber registers twice.
     */
    private void openPickActivity() {
        EventBus.getDefault().register(this);
        MPLog.i(TAG, "openPickActivity");
        Intent intent = new Intent(activity, PicturePreviewActivity.class);
        intent.putExtra("mediaFileType",
                containVideo ? MediaFolder.MediaFileType.TYPE_IMAGE_AND_VIDEO : MediaFolder.MediaFileType.TYPE_IMAGE);
        // rightBtnText is sent under the key "media_type", not under a key named after the field.
        intent.putExtra("media_type", rightBtnText);
        intent.putExtra("max_count", maxLimit);
        activity.startActivity(intent);
    }

    /**
     * subscriber for Event Bus
     *
     * @param event mediaEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void subscriberTakePictureResult(MediaResultState event) {
        MPLog.i(TAG, "subscriber take pic");
        // Unregisters first, even when no listener is set, so each start() delivers at most one
        // result.
        EventBus.getDefault().unregister(this);
        imagePickers.remove(this);
        if (completeListener == null) {
            return;
        }
        // A null or empty selection is reported as failure code -2, not as success with an empty
        // list.
        if (event.getMedias() == null || event.getMedias().size() <= 0) {
            completeListener.onFailed(-2, "camera open error");
            return;
        }
        List<MediaModel> items = buildMediaModel(event);
        completeListener.onSuccess(items);
    }

    /**
     * Maps each MediaBean to a MediaModel in the same order. A video whose thumbnail path is empty
     * or points to no file gets a frame saved as its thumbnail.
     */
    private List<MediaModel> buildMediaModel(MediaResultState event) {
        List<MediaModel> items = new ArrayList<>();
        for (MediaBean mediaBean : event.getMedias()) {
            MediaModel mediaModel = new MediaModel();
            mediaModel.setVideo(mediaBean.getMediaFileType() == MediaFolder.MediaFileType.TYPE_VIDEO);
            mediaModel.setPath(mediaBean.getFilePath());
            mediaModel.setDuration(mediaBean.getDuration());
            String thumb = mediaBean.getThumbnailPath();
            // Only videos get a generated thumbnail. An image keeps its thumbnail path even when
            // it is empty or missing.
            if (mediaBean.getMediaFileType() == MediaFolder.MediaFileType.TYPE_VIDEO
                && (StringUtil.isEmpty(thumb) || !FileUtil.isFileExist(thumb))) {
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mediaBean.getFilePath(),
                        MediaStore.Images.Thumbnails.MINI_KIND);
                    long dataTake = System.currentTimeMillis();
                    // The file name is picture_<current millis>.png inside the camera directory of
                    // the application.
                    String imgPath = MediaConfig.getCameraDir(activity.getApplication()) + File.separator + "picture_"
                        + dataTake + ".png";
                    boolean isSaveSuccess = FileUtil.saveBitmap(bitmap, imgPath);
                    // If saving fails, thumb keeps the empty or missing path it had before.
                    if (isSaveSuccess) {
                        thumb = imgPath;
                        MPLog.i(TAG, "thumb is null so read bitmap saved");
                    }
            }

            mediaModel.setThumbnailPath(thumb);
            items.add(mediaModel);
            MPLog.i(TAG, "receive " + mediaModel.getThumbnailPath() + "and MediaFileType : "
                + mediaBean.getMediaFileType());
        }
        return items;
    }
}
