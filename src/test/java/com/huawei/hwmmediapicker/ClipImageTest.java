/*
 * Drives the crop screen end to end with native graphics. setUp writes a 400 by 300 PNG to
 * external storage and starts the example host. openClip has the host request a crop, keeps the
 * request intent and launches the started ClipImageActivity. The tests then drag, confirm or
 * cancel. A confirmed result is handed back to the host with receiveResult, so host.clipped holds
 * the cropped file's URI, and its pixels are checked against where the drag left the red half.
 */
package com.huawei.hwmmediapicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.huawei.hwmmediapicker.media.clipimage.ClipImageActivity;
import com.huawei.hwmmediapicker.media.clipimage.ImageClipView;
import com.huawei.hwmmediapicker.stubs.MediaStoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crop an image under the clip frame.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipImageTest {
    private ExampleHostActivity host;

    private File picture;

    /**
     * The intent the host started for a result, saved by openClip so the crop screen's result can
     * later be delivered to the host.
     */
    private Intent clipRequest;

    @Before
    public void setUp() throws ReflectiveOperationException, IOException {
        Screens.newProcess();
        // Registers MediaStoreStandIn as the provider for the media authority, so content URIs the
        // crop screen opens resolve against it.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        // 400 x 300: the left half red, the right half blue.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(bitmap).drawRect(0, 0, 200, 300, red);
        // Kept under external storage so it can be opened by path through Uri.fromFile, or added
        // to the store in the second test.
        picture = new File(Environment.getExternalStorageDirectory(), "DCIM/wide.png");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG keeps the two solid halves exact in the source file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
    }

    private ClipImageActivity openClip(Uri uri) {
        host.clipImage(uri, 100);
        // peek leaves the started intent queued, so Screens.startNext can still launch it, and the
        // copy is kept for returning the result.
        clipRequest = shadowOf(host).peekNextStartedActivityForResult().intent;
        ClipImageActivity clip = Screens.startNext(host, ClipImageActivity.class);
        // Runs the work posted to the main looper, so the tests see the screen after that work has
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        return clip;
    }

    /**
     * Where the image lies in the image view.
     */
    private static RectF shown(ClipImageActivity clip) {
        ImageView image = clip.findViewById(R.id.iv_pic);
        RectF bounds = new RectF(image.getDrawable().getBounds());
        // Maps the drawable's own bounds through the view's matrix to give the image's rectangle
        // in view coordinates; for example, a scale of 2 with a translation of 10 turns a 400 wide
        // image into left 10, right 810.
        image.getImageMatrix().mapRect(bounds);
        return bounds;
    }

    private static void drag(ImageView view, float dx) {
        long down = SystemClock.uptimeMillis();
        // Down, move and up all share y 100, so the gesture is a purely horizontal drag of dx px
        // starting from x 100.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 100 + dx, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 100 + dx, 100, 0));
    }

    @Test
    public void aDraggedImageIsCroppedToTheFrame() {
        ClipImageActivity clip = openClip(Uri.fromFile(picture));
        Rect frame = ((ImageClipView) clip.findViewById(R.id.clip_view)).getClipRect();
        RectF before = shown(clip);
        assertTrue(frame.width() > 0 && frame.width() == frame.height());
        // The image as shown must cover the whole square frame, so the crop never falls outside
        // the picture.
        assertTrue(before + " covers " + frame, before.contains(new RectF(frame)));
        // The ratio stays 400/300 ≈ 1.33, so the image is scaled evenly and not stretched to the
        // frame.
        assertEquals(400f / 300f, before.width() / before.height(), 0.01f);

        drag(clip.findViewById(R.id.iv_pic), 30);
        // A 30 px finger move shifts the image's left edge by 30 px, within half a pixel.
        assertEquals(before.left + 30, shown(clip).left, 0.5f);

        clip.findViewById(R.id.right_btn).performClick();
        assertTrue(clip.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        // Passes the crop screen's code and intent to the host's onActivityResult, which stores
        // the returned URI in clipped.
        shadowOf(host).receiveResult(clipRequest, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        assertNotNull(host.clipped);
        File cropped = new File(host.clipped.getPath());
        assertEquals(host.getCacheDir(), cropped.getParentFile());
        assertTrue(cropped.getName().endsWith(".jpg"));
        Bitmap result = BitmapFactory.decodeFile(cropped.getPath());
        // The output is 100 by 100 because the host asked for distSize 100.
        assertEquals(100, result.getWidth());
        assertEquals(100, result.getHeight());
        // The image moved right, so the red left half reaches past the frame's middle.
        float redEnds = (before.centerX() + 30 - frame.left) / frame.width() * 100;
        assertTrue(Color.red(result.getPixel(5, 50)) > 200 && Color.blue(result.getPixel(5, 50)) < 60);
        // The check is taken 5 px inside the end of the red, away from the blend at the seam.
        assertTrue(Color.red(result.getPixel((int) redEnds - 5, 50)) > 200);
        assertTrue(Color.blue(result.getPixel(95, 50)) > 200 && Color.red(result.getPixel(95, 50)) < 60);
    }

    @Test
    public void aStoreImageShowsAndTheLeftButtonCancels() {
        // Opens the same picture through a store content URI instead of a file URI.
        Uri uri = Screens.addToStore(picture, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 0);
        ClipImageActivity clip = openClip(uri);
        assertNotNull(((ImageView) clip.findViewById(R.id.iv_pic)).getDrawable());

        clip.findViewById(R.id.left_layout).performClick();
        assertTrue(clip.isFinishing());
        // Cancelling finishes the screen with any result code except RESULT_OK, so the host
        // records no crop.
        assertNotEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
    }
}
