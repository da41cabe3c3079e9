/*
 * Test host that drives the library's three entry points: a picker built with ImagePicker.Builder,
 * a camera built with Camera.Builder, and the crop screen started for a result. The success and
 * failure callbacks and onActivityResult record what comes back in the public fields received,
 * failedCode and clipped, which the tests read directly. Each outcome is also appended as one line
 * to a TextView that forms the whole content view.
 */
package com.huawei.hwmmediapicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.huawei.hwmmediapicker.callback.HwmMediaPickerCallback;
import com.huawei.hwmmediapicker.logger.ILogger;
import com.huawei.hwmmediapicker.media.Camera;
import com.huawei.hwmmediapicker.media.MediaConstant;
import com.huawei.hwmmediapicker.media.MediaModel;
import com.huawei.hwmmediapicker.media.clipimage.ClipImageActivity;
import com.huawei.hwmmediapicker.mediapicker.ImagePicker;

import java.util.ArrayList;
import java.util.List;

/**
 * The README's example host app: it starts the picker, the camera and the crop screen, and shows
 * what comes back.
 */
public class ExampleHostActivity extends Activity {
    /**
     * Request code for the crop screen; onActivityResult acts on a result only when it carries
     * this code.
     */
    public static final int REQUEST_CLIP = 1;

    /**
     * Every model from picker and camera successes, appended in delivery order and never cleared
     * here.
     */
    public final List<MediaModel> received = new ArrayList<>();

    /**
     * The last error code from either callback; it stays 0 until a failure arrives.
     */
    public int failedCode;

    /**
     * The URI from the last successful crop; null until then.
     */
    public Uri clipped;

    private TextView resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resultView = new TextView(this);
        setContentView(resultView);
    }

    /**
     * language and logger go straight to the builder, and the tests pass null for either one.
     */
    public void pickPictures(int maxLimit, boolean containVideo, String language, ILogger logger) {
        new ImagePicker.Builder(this)
                .setMaxLimit(maxLimit)
                .setContainVideo(containVideo)
                .setRightBtnText("send")
                .setLanguage(language)
                .setLogger(logger)
                .setCompleteListener(new HwmMediaPickerCallback<List<MediaModel>>() {
                    @Override
                    public void onSuccess(List<MediaModel> models) {
                        // addAll keeps the order of the list handed over, which PickTest checks
                        // against the order of taps.
                        received.addAll(models);
                        show("picked " + models.size());
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMessage) {
                        failed(errorCode, errorMessage);
                    }
                })
                .build()
                .start();
    }

    public void takeCamera(MediaConstant.CameraMode mode) {
        new Camera.Builder(this)
                .setMode(mode)
                .setTipText("Tap for a photo, hold for a video")
                .setTipDuration(3000)
                .setCompleteListener(new HwmMediaPickerCallback<MediaModel>() {
                    @Override
                    public void onSuccess(MediaModel model) {
                        received.add(model);
                        show((model.isVideo() ? "video " : "photo ") + model.getPath());
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMessage) {
                        failed(errorCode, errorMessage);
                    }
                })
                .build()
                .takeCamera();
    }

    public void clipImage(Uri uri, int distSize) {
        Intent intent = new Intent(this, ClipImageActivity.class);
        intent.putExtra("uri", uri);
        // distSize is the side of the square output: 100 gives the 100 by 100 image checked in
        // ClipImageTest.
        intent.putExtra("distSize", distSize);
        startActivityForResult(intent, REQUEST_CLIP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, another request code or a missing intent leaves clipped as it was.
        if (requestCode == REQUEST_CLIP && resultCode == RESULT_OK && data != null) {
            clipped = data.getData();
            show("clipped " + clipped);
        }
    }

    private void failed(int errorCode, String errorMessage) {
        failedCode = errorCode;
        show("failed " + errorCode + " " + errorMessage);
    }

    private void show(String line) {
        resultView.append(line + "\n");
    }
}
