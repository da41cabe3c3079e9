package com.huawei.hwmmediapicker.stubs;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the phone's camera device under Robolectric, whose camera hands the JPEG callback
 * an empty array and whose recorder writes no file. install(picture) gives the device one back
 * camera that "sees" the picture: a photo is that picture as JPEG, a video is a small file whose
 * first frame is that picture. Use with @Config(shadows = {CameraStandIn.Device.class,
 * CameraStandIn.Recorder.class}).
 */
public class CameraStandIn {
    private static Bitmap picture;

    /**
     * One back camera mounted upright, looking at the picture.
     */
    public static void install(Bitmap seen) {
        picture = seen;
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    @Implements(Camera.class)
    public static class Device extends ShadowCamera {
        @RealObject
        private Camera camera;

        @Override
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            if (shutter != null) {
                shutter.onShutter();
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(out.toByteArray(), camera);
            }
        }
    }

    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        @Override
        @Implementation
        protected void stop() {
            super.stop();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            ShadowMediaMetadataRetriever.addFrame(getOutputPath(), 0, picture);
        }
    }
}
