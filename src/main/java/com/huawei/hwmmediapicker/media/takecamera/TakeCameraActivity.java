/*
 * Runs a full-screen, portrait-only camera screen that hands each photo or recording back to the
 * rest of the app as a CameraEvent on the default EventBus. initParamsFromIntent turns the
 * Intent's camera mode and tip extras into fields, and initView reads those fields to configure
 * the HICameraView, so it depends on them being filled first. A captured photo is saved to the
 * camera directory, copied to the gallery and posted as a one-item MediaModel list before the
 * activity finishes. A recording is posted the same way with its saved first frame as thumbnail,
 * and errors post an event with a null list. Resume and pause are forwarded to the camera view.
 */
package com.huawei.hwmmediapicker.media.takecamera;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.huawei.hwmmediapicker.R;
import com.huawei.hwmmediapicker.logger.MPLog;
import com.huawei.hwmmediapicker.media.CameraEvent;
import com.huawei.hwmmediapicker.media.MediaConfig;
import com.huawei.hwmmediapicker.media.MediaConstant;
import com.huawei.hwmmediapicker.media.MediaModel;
import com.huawei.hwmmediapicker.media.takecamera.listener.ErrorListener;
import com.huawei.hwmmediapicker.media.takecamera.listener.HCameraListener;
import com.huawei.hwmmediapicker.media.takecamera.util.CameraUtil;
import com.huawei.hwmmediapicker.media.takecamera.view.HICameraView;
import com.huawei.hwmmediapicker.media.util.FileUtil;
import com.huawei.hwmmediapicker.mediapicker.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TakeCameraActivity extends BaseActivity {
    private final static String TAG = TakeCameraActivity.class.getSimpleName();
    private HICameraView cameraView;
    /**
     * Holds one of the HICameraView BUTTON_STATE constants; it stays 0 when there is no Intent.
     */
    private int feature;
    private String tipText;
    /**
     * Defaults to 0 when the extra is absent, and is only used when both capture and recording are
     * enabled.
     */
    private int tipDuration;

    @Override
    public void initParamsFromIntent(Bundle initParams) {
        Intent intent = getIntent();
        // Without an Intent every field keeps its default, so tipText stays null and feature stays
        // 0.
        if (null == intent) {
            return;
        }
        tipText = intent.getStringExtra("tipText");
        tipDuration = intent.getIntExtra("tipDuration", 0);

        try {
            // If the cast throws, feature keeps its default 0, which matches none of the
            // HICameraView features. A missing extra gives a null mode and falls through to both.
            MediaConstant.CameraMode mode = (MediaConstant.CameraMode)(intent.getSerializableExtra("cameraMode"));
            MPLog.i(TAG, "get camera mode" + mode);

            // Any mode other than the two single-purpose ones, including null, enables both photo
            // and video.
            if (mode == MediaConstant.CameraMode.ONLY_RECORDER) {
                feature = HICameraView.BUTTON_STATE_ONLY_RECORDER;
            } else if (mode == MediaConstant.CameraMode.ONLY_CAPTURE) {
                feature = HICameraView.BUTTON_STATE_ONLY_CAPTURE;
            } else {
                feature = HICameraView.BUTTON_STATE_BOTH;
            }
        } catch (Exception e) {
            MPLog.e(TAG, e.toString());
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.mediapicker_activity_take_camera;
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void initView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        cameraView = findViewById(R.id.camera_view);
        // Videos go to the same directory that saveBitmap writes photos and thumbnails to.
        cameraView.setSaveVideoPath(MediaConfig.getCameraDir(getApplication()));
        cameraView.setFeatures(feature);
        cameraView.setMediaQuality(1600000); // 设置质量
        // Tips are only shown in the combined mode, so tipText and tipDuration are ignored for
        // single-purpose modes.
        if (feature == HICameraView.BUTTON_STATE_BOTH) {
            cameraView.setTip(tipText, tipDuration);
            cameraView.showTips();
        }
        // The view's back control behaves exactly like the system back key.
        cameraView.setBackListener(() -> {
            onBackPressed();
        });
        cameraView.setErrorListener(new ErrorListener() {
            @Override
            public void onError() {
                // Both error callbacks post a CameraEvent carrying null instead of a list, and
                // neither one closes the activity.
                EventBus.getDefault().post(new CameraEvent(null));
            }

            @Override
            public void onAudioPermissionError() {
                EventBus.getDefault().post(new CameraEvent(null));
            }
        });


        cameraView.setHCameraListener(new HCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
                MPLog.i(TAG, "Camera captureSuccess");
                // The photo is written to the camera directory first, so that path exists before
                // it is copied to the gallery. The gallery name takes its own timestamp, which can
                // differ from the file's.
                String saveFile = saveBitmap(bitmap, ".jpg");
                CameraUtil.saveToGallery(getApplicationContext(),
                    saveFile,  "picture_" + System.currentTimeMillis() + ".jpg");
                List<MediaModel> models = new ArrayList<>();
                MediaModel model = new MediaModel();
                model.setOri(0);
                model.setPath(saveFile);
                // Photos get an empty thumbnail path, while recordings get a saved first frame.
                model.setThumbnailPath("");
                models.add(model);
                EventBus.getDefault().post(new CameraEvent(models));
                finish();
            }

            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {
                MPLog.i(TAG, "Camera recordSuccess");
                CameraUtil.saveToGallery(getApplicationContext(),
                    url, "video_" + System.currentTimeMillis() + ".mp4");
                // The first frame is stored as PNG under the same "picture_" prefix that photos
                // use.
                String saveFile = saveBitmap(firstFrame, ".png");
                List<MediaModel> models = new ArrayList<>();
                MediaModel model = new MediaModel();
                model.setOri(0);
                model.setPath(url);
                model.setThumbnailPath(saveFile);
                model.setVideo(true);
                models.add(model);
                // The event is posted before finish(), so subscribers get the result while this
                // activity is still alive.
                EventBus.getDefault().post(new CameraEvent(models));
                finish();
            }
        });
    }

    @Override
    public void initNavigation() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void setPresenter() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        View decorView = getWindow().getDecorView();
        // Hides both the status bar and the navigation bar. IMMERSIVE_STICKY lets a swipe reveal
        // them briefly before they hide again.
        int uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOption);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // cameraView is only assigned in initView, so this guard covers lifecycle calls made
        // before it has run.
        if (cameraView != null) {
            cameraView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cameraView != null) {
            cameraView.onPause();
        }
    }

    /**
     * Builds "<camera dir>/picture_<millis><suffix>", for example picture_123.jpg when the clock
     * reads 123. It returns that path, or an empty string when FileUtil.saveBitmap reports
     * failure.
     */
    private String saveBitmap(Bitmap bitmap, String suffix) {
        long dataTake = System.currentTimeMillis();
        String absoluteFile = MediaConfig.getCameraDir(getApplication()) + File.separator + "picture_" + dataTake + suffix;
        boolean result = FileUtil.saveBitmap(bitmap, absoluteFile);
        return result ? absoluteFile : "";
    }
}
