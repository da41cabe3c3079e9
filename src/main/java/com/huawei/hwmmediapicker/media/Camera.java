/*
 * Launches the camera screen and reports its first result to a callback supplied by the caller. A
 * Builder gathers the activity, camera mode, tip text and duration, logger, language and listener.
 * Building a Camera also pushes the logger and language into the process-wide LoggerHelper and
 * ConfigHelper singletons. takeCamera checks the camera and storage permissions, then starts
 * TakeCameraActivity with the settings as intent extras. It also registers a one-shot EventBus
 * subscriber that waits on the main thread for a CameraEvent, turns it into onSuccess or onFailed,
 * and unregisters itself.
 */
package com.huawei.hwmmediapicker.media;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.huawei.hwmmediapicker.callback.HwmMediaPickerCallback;
import com.huawei.hwmmediapicker.config.ConfigHelper;
import com.huawei.hwmmediapicker.logger.ILogger;
import com.huawei.hwmmediapicker.logger.LoggerHelper;
import com.huawei.hwmmediapicker.media.takecamera.TakeCameraActivity;
import com.huawei.hwmmediapicker.media.util.PermissionUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Imp to handle the picture
 *
 */
public class Camera {
    private final Activity context;
    private final HwmMediaPickerCallback<MediaModel> completeListener;
    private final MediaConstant.CameraMode mode;
    private final String tipText;
    private final int tipDuration;

    private Camera(Builder builder) {
        this.context = builder.context;
        this.mode = builder.mode;
        this.tipDuration = builder.tipDuration;
        this.tipText = builder.tipText;
        completeListener = builder.completeListener;
        // Runs on every build, so the most recently built Camera decides the shared logger and
        // language. A builder without setLogger or setLanguage passes null here.
        LoggerHelper.getInstance().setLogger(builder.logger);
        ConfigHelper.getInstance().setLanguage(builder.language);
    }

    /**
     * Fields left unset keep their defaults and are handed on as they are: null mode, tip text,
     * logger, language and listener, and a tip duration of 0.
     */
    public static final class Builder {
        private final Activity context;
        private MediaConstant.CameraMode mode;
        private ILogger logger;
        private String language;
        private String tipText;
        private int tipDuration;
        private HwmMediaPickerCallback<MediaModel> completeListener;

        public Builder(Activity context) {
            this.context = context;
        }

        public Builder setMode(MediaConstant.CameraMode mode) {
            this.mode = mode;
            return this;
        }

        public Builder setLogger(ILogger logger) {
            this.logger = logger;
            return this;
        }

        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public Builder setTipText(String tipText) {
            this.tipText = tipText;
            return this;
        }

        public Builder setTipDuration(int tipDuration) {
            this.tipDuration = tipDuration;
            return this;
        }

        public Builder setCompleteListener(HwmMediaPickerCallback<MediaModel> completeListener) {
            this.completeListener = completeListener;
            return this;
        }

        public Camera build() {
            return new Camera(this);
        }
    }

    /**
     * Error code -3 is reported when the permission check fails. Without a listener, a failed
     * check does nothing at all.
     */
    public void takeCamera() {
        if (permissionsGranted()) {
            openCameraActivity();
        } else if (completeListener != null) {
            completeListener.onFailed(-3, "no permission");
        }
    }

    private boolean permissionsGranted() {
        return PermissionUtil.hasPermission(context,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    private void openCameraActivity() {
        Intent intent = new Intent(context, TakeCameraActivity.class);
        intent.putExtra("cameraMode", mode);
        intent.putExtra("tipText", tipText);
        intent.putExtra("tipDuration", tipDuration);
        context.startActivity(intent);

        // Each call registers its own subscriber, so if several are pending, each one receives the
        // next CameraEvent and then removes itself.
        Object eventBusSubscriber = new Object() {
            @Subscribe(threadMode = ThreadMode.MAIN)
            public void subscriberTakePictureResult(CameraEvent result) {
                if (completeListener != null) {
                    // Only the first model is delivered. A null or empty list is reported as error
                    // -2.
                    if (result.getModels() != null && result.getModels().size() > 0) {
                        completeListener.onSuccess(result.getModels().get(0));
                    } else {
                        completeListener.onFailed(-2, "camera open error");
                    }
                }
                // Unregistering inside the handler makes the subscriber one-shot, so later
                // CameraEvents no longer reach this listener. This runs even when there is no
                // listener.
                EventBus.getDefault().unregister(this);
            }
        };
        EventBus.getDefault().register(eventBusSubscriber);
    }
}
