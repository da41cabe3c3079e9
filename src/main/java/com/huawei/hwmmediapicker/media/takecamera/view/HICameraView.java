/*
 * Shows the back camera's preview in a SurfaceView under three controls, and turns touches on the
 * capture control into a photo or a video. The camera is opened in onResume and released in
 * onPause. The preview starts only once both the camera and the surface exist, so whichever of
 * onResume and surfaceCreated comes second starts it. A press posts longPress. If it fires,
 * recordStart unlocks the camera into a MediaRecorder. The release then either drops the recording
 * when it is too short, ends it, or takes a photo. Results go to HCameraListener and failures to
 * ErrorListener; camera, mediaRecorder, recording and videoPath are shared by these steps.
 */
package com.huawei.hwmmediapicker.media.takecamera.view;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huawei.hwmmediapicker.R;
import com.huawei.hwmmediapicker.logger.MPLog;
import com.huawei.hwmmediapicker.media.takecamera.listener.CaptureListener;
import com.huawei.hwmmediapicker.media.takecamera.listener.ErrorListener;
import com.huawei.hwmmediapicker.media.takecamera.listener.HCameraListener;
import com.huawei.hwmmediapicker.media.util.DensityUtil;

import java.io.File;
import java.io.IOException;

/**
 * 相机预览控件: the back camera's preview with a capture control, where a tap takes a photo and a
 * long press records a video until it is released, a back control and a tip line.
 */
public class HICameraView extends FrameLayout implements SurfaceHolder.Callback, CaptureListener {
    private static final String TAG = HICameraView.class.getSimpleName();

    /**
     * setFeatures values: photo only, video only, both.
     */
    public static final int BUTTON_STATE_ONLY_CAPTURE = 257;
    public static final int BUTTON_STATE_ONLY_RECORDER = 258;
    public static final int BUTTON_STATE_BOTH = 259;

    /**
     * A recording released sooner than this is dropped.
     */
    private static final long MIN_RECORD_TIME = 1500;

    /**
     * An upward drag of this many pixels while recording zooms in by one step.
     */
    private static final int ZOOM_STEP_PX = 20;

    private final SurfaceView surfaceView;

    private TextView tipView;

    /**
     * Null until onResume opens a back camera, and set back to null in onPause.
     */
    private Camera camera;

    /**
     * The sensor's mount angle, used for the JPEG rotation, the preview rotation and the video's
     * orientation hint.
     */
    private int cameraOrientation;

    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; startPreview needs it true.
     */
    private boolean surfaceReady;

    /**
     * Non-null only from recordStart until stopRecord or a failed start calls releaseRecorder.
     */
    private MediaRecorder mediaRecorder;

    /**
     * True only after MediaRecorder.start succeeded; every path that ends a recording clears it in
     * stopRecord.
     */
    private boolean recording;

    private long recordStartTime;

    /**
     * The Y of the press on the capture control; the zoom is measured as the upward drag from
     * here.
     */
    private float pressY;

    private String saveVideoPath;

    /**
     * The file of the current or last recording; recordShort deletes it and recordEnd hands it on.
     */
    private String videoPath;

    private int features = BUTTON_STATE_BOTH;

    private int mediaQuality;

    private String tipText;

    private int tipDuration;

    private Runnable backListener;

    private ErrorListener errorListener;

    private HCameraListener hCameraListener;

    /**
     * Posted on a press and removed on release, cancel or onPause, so a press shorter than the
     * long-press timeout never records.
     */
    private final Runnable longPress = this::recordStart;

    private final Runnable hideTip = () -> tipView.setVisibility(View.GONE);

    public HICameraView(Context context) {
        this(context, null);
    }

    public HICameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The surface is added first, so the controls added after it are drawn on top of the
        // preview.
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        tipView = new TextView(context);
        tipView.setTextColor(Color.WHITE);
        tipView.setVisibility(View.GONE);
        addView(tipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
            Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        ((LayoutParams) tipView.getLayoutParams()).bottomMargin = DensityUtil.dp2px(136);

        TextView captureView = new TextView(context);
        captureView.setText(R.string.mediapicker_take_photo);
        captureView.setTextColor(Color.BLACK);
        captureView.setGravity(Gravity.CENTER);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.WHITE);
        captureView.setBackground(circle);
        // The listener returns true for every event, so the control also receives the move, up and
        // cancel events of a press.
        captureView.setOnTouchListener(this::onCaptureTouch);
        LayoutParams captureParams = new LayoutParams(DensityUtil.dp2px(80), DensityUtil.dp2px(80),
            Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        captureParams.bottomMargin = DensityUtil.dp2px(40);
        addView(captureView, captureParams);

        TextView backView = new TextView(context);
        backView.setText(android.R.string.cancel);
        backView.setTextColor(Color.WHITE);
        backView.setPadding(DensityUtil.dp2px(24), DensityUtil.dp2px(24), DensityUtil.dp2px(24), DensityUtil.dp2px(24));
        backView.setOnClickListener(v -> {
            if (backListener != null) {
                backListener.run();
            }
        });
        LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
            Gravity.START | Gravity.BOTTOM);
        backParams.bottomMargin = DensityUtil.dp2px(56);
        addView(backView, backParams);
    }

    public void setSaveVideoPath(String saveVideoPath) {
        this.saveVideoPath = saveVideoPath;
    }

    public void setFeatures(int features) {
        this.features = features;
    }

    /**
     * @param mediaQuality the video bit rate
     */
    public void setMediaQuality(int mediaQuality) {
        this.mediaQuality = mediaQuality;
    }

    /**
     * The line showTips shows, and for how many milliseconds.
     */
    public void setTip(String tipText, int tipDuration) {
        this.tipText = tipText;
        this.tipDuration = tipDuration;
    }

    /**
     * An empty or unset tip shows nothing.
     */
    public void showTips() {
        if (TextUtils.isEmpty(tipText)) {
            return;
        }
        tipView.setText(tipText);
        tipView.setVisibility(View.VISIBLE);
        // Removing the pending hide first means a repeated call restarts the full duration, and an
        // earlier hide cannot cut the new one short.
        removeCallbacks(hideTip);
        postDelayed(hideTip, tipDuration);
    }

    public void setBackListener(Runnable backListener) {
        this.backListener = backListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setHCameraListener(HCameraListener hCameraListener) {
        this.hCameraListener = hCameraListener;
    }

    /**
     * Opens the back camera; the preview starts once the surface exists.
     */
    public void onResume() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The loop stops at the first back camera that opens. If opening one throws, it goes on to
        // the next back camera. When the camera is already open the loop does not run, and only
        // the parameters and preview are applied again.
        for (int id = 0; id < Camera.getNumberOfCameras() && camera == null; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                try {
                    camera = Camera.open(id);
                } catch (RuntimeException e) {
                    MPLog.e(TAG, "open camera failed: " + e.toString());
                }
                cameraOrientation = info.orientation;
            }
        }
        // No back camera, or none that opened, is reported through the error listener.
        if (camera == null) {
            recordError();
            return;
        }
        // The screen is held in portrait, so the pictures are turned as the sensor is mounted.
        Camera.Parameters parameters = camera.getParameters();
        parameters.setRotation(cameraOrientation);
        camera.setParameters(parameters);
        camera.setDisplayOrientation(cameraOrientation);
        // This does nothing while the surface does not exist yet; surfaceCreated starts the
        // preview later.
        startPreview();
    }

    /**
     * Ends a recording in progress and releases the camera.
     */
    public void onPause() {
        // This keeps a pending long press from starting a recording on a camera that is about to
        // be released.
        removeCallbacks(longPress);
        // A recording still running is dropped with its file rather than delivered. It has to end
        // before the release, because stopRecord calls camera.lock().
        if (recording) {
            recordShort(SystemClock.uptimeMillis() - recordStartTime);
        }
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        if (camera == null || !surfaceReady) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            MPLog.e(TAG, "start preview failed: " + e.toString());
            recordError();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Only the preview stops; the camera stays open, so a new surface can restart it through
     * surfaceCreated.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * The capture control: a long press starts recording unless the features are photo only;
     * releasing ends the recording, or takes a photo unless the features are video only.
     */
    private boolean onCaptureTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressY = event.getY();
                // With photo only, no long press is posted, so even a long hold ends as a photo on
                // release.
                if (features != BUTTON_STATE_ONLY_CAPTURE) {
                    postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (recording) {
                    // The value is positive when the finger has moved up. For example, a drag of
                    // 65 px gives 65 / 20 = zoom level 3, and a downward drag gives level 0.
                    recordZoom(pressY - event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPress);
                // The time is counted from the moment the recording started, not from the press.
                if (recording) {
                    long time = SystemClock.uptimeMillis() - recordStartTime;
                    if (time < MIN_RECORD_TIME) {
                        recordShort(time);
                    } else {
                        recordEnd(time);
                    }
                } else if (features != BUTTON_STATE_ONLY_RECORDER) {
                    takePictures();
                }
                break;
            // A cancelled gesture never delivers a recording; any recording is dropped like a
            // short one.
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                if (recording) {
                    recordShort(SystemClock.uptimeMillis() - recordStartTime);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void takePictures() {
        if (camera == null) {
            recordError();
            return;
        }
        // Only the JPEG callback is passed. Missing data or bytes that do not decode count as an
        // error; with no listener set, a decoded photo is not passed on.
        camera.takePicture(null, null, (data, cam) -> {
            Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                recordError();
            } else if (hCameraListener != null) {
                hCameraListener.captureSuccess(bitmap);
            }
        });
    }

    @Override
    public void recordStart() {
        if (camera == null) {
            recordError();
            return;
        }
        // The audio permission is checked before the camera is unlocked, so a refusal leaves the
        // camera locked and recording false.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED) {
            if (errorListener != null) {
                errorListener.onAudioPermissionError();
            }
            return;
        }
        // The file is saveVideoPath/video_<current millis>.mp4, for example
        // video_1700000000000.mp4 in that directory.
        videoPath = saveVideoPath + File.separator + "video_" + System.currentTimeMillis() + ".mp4";
        // The video is recorded at the current preview size.
        Camera.Size size = camera.getParameters().getPreviewSize();
        mediaRecorder = new MediaRecorder();
        try {
            // The camera has to be unlocked before MediaRecorder.setCamera can use it; stopRecord
            // locks it again.
            camera.unlock();
            mediaRecorder.setCamera(camera);
            // MediaRecorder requires this order: sources first, then the output format, then the
            // encoders, size and output file, and only then prepare and start.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setVideoSize(size.width, size.height);
            mediaRecorder.setVideoEncodingBitRate(mediaQuality);
            mediaRecorder.setOrientationHint(cameraOrientation);
            mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            mediaRecorder.setOutputFile(videoPath);
            mediaRecorder.prepare();
            mediaRecorder.start();
            recording = true;
            recordStartTime = SystemClock.uptimeMillis();
        } catch (IOException | RuntimeException e) {
            MPLog.e(TAG, "start record failed: " + e.toString());
            releaseRecorder();
            recordError();
        }
    }

    /**
     * A recording released too soon is dropped with its file.
     */
    @Override
    public void recordShort(long time) {
        MPLog.i(TAG, "record too short: " + time);
        // The file is deleted only after the recorder has stopped writing it.
        stopRecord();
        // If no file was written, delete returns false; this is only logged.
        if (!new File(videoPath).delete()) {
            MPLog.i(TAG, "no short video to delete");
        }
    }

    @Override
    public void recordZoom(float zoom) {
        // camera is not checked for null here; this runs only while recording is true, which needs
        // an open camera.
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.isZoomSupported()) {
            // The drag is cast to int before the division and the level is clamped to
            // 0..getMaxZoom(). For example, a drag of 65.7 px gives 65 / 20 = 3.
            parameters.setZoom(Math.max(0, Math.min(parameters.getMaxZoom(), (int) zoom / ZOOM_STEP_PX)));
            camera.setParameters(parameters);
        }
    }

    @Override
    public void recordEnd(long time) {
        // If the recorder fails to stop, the error listener is told and nothing is delivered.
        if (!stopRecord()) {
            recordError();
            return;
        }
        Bitmap firstFrame = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // The frame at time 0 is used as the first frame. If it cannot be read, firstFrame
            // stays null, and the listener still receives the path.
            firstFrame = retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            MPLog.e(TAG, "read first frame failed: " + e.toString());
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                MPLog.e(TAG, "release retriever failed: " + e.toString());
            }
        }
        if (hCameraListener != null) {
            hCameraListener.recordSuccess(videoPath, firstFrame);
        }
    }

    @Override
    public void recordError() {
        if (errorListener != null) {
            errorListener.onError();
        }
    }

    /**
     * @return whether the recorder stopped with a video written
     */
    private boolean stopRecord() {
        // recording is cleared first, so it is false afterwards even when stop throws.
        recording = false;
        boolean stopped = true;
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded; that
            // is counted as a failed stop.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            MPLog.e(TAG, "stop record failed: " + e.toString());
            stopped = false;
        }
        releaseRecorder();
        // Locking hands the camera back to this view's preview and photo calls after the
        // recorder's use.
        camera.lock();
        return stopped;
    }

    private void releaseRecorder() {
        // The null check makes a second call do nothing, so a failed start and a later stop can
        // both call this.
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }
}
