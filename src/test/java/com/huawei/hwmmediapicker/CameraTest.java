/*
 * Robolectric tests that start TakeCameraActivity from ExampleHostActivity and check what reaches
 * the host. setUp resets the screens, grants the permissions, registers a media provider and
 * installs a 64 by 48 red picture as the camera's output. Each test opens the camera screen and
 * finds its controls by their text. It presses them while advancing the main looper's clock, then
 * checks host.received or host.failedCode, the saved files and the media store rows.
 */
package com.huawei.hwmmediapicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.hwmmediapicker.media.MediaConstant.CameraMode;
import com.huawei.hwmmediapicker.media.MediaModel;
import com.huawei.hwmmediapicker.media.takecamera.TakeCameraActivity;
import com.huawei.hwmmediapicker.stubs.CameraStandIn;
import com.huawei.hwmmediapicker.stubs.MediaStoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.time.Duration;

/**
 * A photo or a video from TakeCameraActivity, with the camera device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {
    private ExampleHostActivity host;

    @Before
    public void setUp() throws ReflectiveOperationException {
        Screens.newProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The provider is registered under the "media" authority, so both the screen's inserts and
        // inStore's query reach it.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        // The photo-size and thumbnail-width checks in the tests expect this 64 by 48 size.
        Bitmap seen = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        seen.eraseColor(Color.RED);
        CameraStandIn.install(seen);
        host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
    }

    private TakeCameraActivity openCamera(CameraMode mode) {
        host.takeCamera(mode);
        return Screens.startNext(host, TakeCameraActivity.class);
    }

    /**
     * The camera view's child with the given text: the capture control or the back control.
     */
    private static View control(TakeCameraActivity camera, String text) {
        // The camera view's TextView children include the tip and the back and capture controls,
        // so the tip can be found here by its text too.
        ViewGroup view = camera.findViewById(R.id.camera_view);
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return child;
            }
        }
        // A missing control fails the test rather than returning null.
        throw new AssertionError("no control " + text);
    }

    private static void press(View view, Duration held) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // idleFor advances the clock and runs what falls due, so a hold longer than the long-press
        // timeout fires the view's long-press runnable before the release.
        shadowOf(Looper.getMainLooper()).idleFor(held);
        // The release keeps the press's down time. The final idle then runs whatever the release
        // posted.
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean inStore(String path) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Files.getContentUri("external"), null, MediaStore.MediaColumns.DATA + " = ?",
                new String[]{path}, null)) {
            // The store must hold exactly one row with that path; zero or duplicate rows both
            // fail.
            return cursor.getCount() == 1;
        }
    }

    @Test
    public void aTapTakesAPhotoIntoTheStore() {
        TakeCameraActivity camera = openCamera(CameraMode.BOTH);
        // Camera 0 is expected to be the one opened.
        assertTrue(ShadowCamera.getLastOpenedCameraId() == 0);
        View tip = control(camera, "Tap for a photo, hold for a video");
        assertTrue(tip.isShown());
        // After 3000 ms the tip's posted hide must have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertFalse(tip.isShown());

        // A 100 ms hold is released well before the long-press timeout, so it counts as a tap and
        // takes a photo.
        press(control(camera, "Take photo"), Duration.ofMillis(100));

        MediaModel photo = host.received.get(0);
        assertFalse(photo.isVideo());
        File file = new File(photo.getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Camera"), file.getParentFile());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the header is read, which is enough for the type and
        // size.
        BitmapFactory.decodeFile(file.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(64, options.outWidth);
        assertEquals(48, options.outHeight);
        assertTrue(inStore(file.getPath()));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void aLongPressRecordsAVideoWithAThumbnail() {
        TakeCameraActivity camera = openCamera(CameraMode.BOTH);
        // Held for 3 s, the press starts recording and the recording runs longer than 1500 ms, so
        // it is delivered rather than dropped.
        press(control(camera, "Take photo"), Duration.ofSeconds(3));

        MediaModel video = host.received.get(0);
        assertTrue(video.isVideo());
        assertTrue(video.getPath().endsWith(".mp4") && inStore(video.getPath()));
        assertTrue(video.getThumbnailPath().endsWith(".png"));
        // The thumbnail is the video's first frame, so its width is the picture's 64.
        assertEquals(64, BitmapFactory.decodeFile(video.getThumbnailPath()).getWidth());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void aShortPressRecordsNothingAndPhotoOnlyNeverRecords() {
        TakeCameraActivity camera = openCamera(CameraMode.ONLY_RECORDER);
        // In video-only mode the recording starts after the long-press timeout and runs less than
        // 1500 ms, so it is dropped. Nothing reaches the host and the screen stays open.
        press(control(camera, "Take photo"), Duration.ofMillis(900));
        assertTrue(host.received.isEmpty());
        assertFalse(camera.isFinishing());

        TakeCameraActivity photoOnly = openCamera(CameraMode.ONLY_CAPTURE);
        // In photo-only mode no long press is posted, so a 3 s hold still takes a photo. It is the
        // host's first result because the earlier press delivered nothing.
        press(control(photoOnly, "Take photo"), Duration.ofSeconds(3));
        assertFalse(host.received.get(0).isVideo());
        String[] videos = new File(Environment.getExternalStorageDirectory(), "Camera").list((dir, name) -> name.endsWith(".mp4"));
        assertEquals(0, videos.length);
    }

    @Test
    public void withoutPermissionOrCameraItFailsAndBackCloses() {
        TakeCameraActivity camera = openCamera(CameraMode.BOTH);
        // "Cancel" is the text of the platform's cancel string on the back control.
        control(camera, "Cancel").performClick();
        assertTrue(camera.isFinishing());
        assertTrue(host.received.isEmpty());

        // With no camera info, the screen finds no back camera and reports an error; the host is
        // expected to get -2.
        ShadowCamera.clearCameraInfo();
        openCamera(CameraMode.BOTH);
        assertEquals(-2, host.failedCode);

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // failedCode is reset first, so the -3 must come from this call. takeCamera is called
        // directly because no activity is expected to start.
        host.failedCode = 0;
        host.takeCamera(CameraMode.BOTH);
        assertEquals(-3, host.failedCode);
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
