/*
 * Screen that crops a picture to a square output. Once the clip view has been laid out, it loads
 * the picture from the bundle's uri entry and fits and centres it with a Matrix. The user can then
 * drag with one finger or pinch with two, and each gesture rebuilds the matrix from the one saved
 * when the gesture started. The confirm button copies what the image view currently shows, cuts
 * out the clip view's rectangle and scales it to distSize by distSize. It then writes the result
 * as a JPEG into the app cache directory and returns its file Uri as the activity result.
 */
package com.huawei.hwmmediapicker.media.clipimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.huawei.hwmmediapicker.R;
import com.huawei.hwmmediapicker.logger.MPLog;
import com.huawei.hwmmediapicker.media.util.BitmapUtil;
import com.huawei.hwmmediapicker.media.util.MediaUtil;
import com.huawei.hwmmediapicker.mediapicker.base.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Clip Image
 *
 */
public class ClipImageActivity extends BaseActivity {

    private static final String TAG = ClipImageActivity.class.getSimpleName();

    private Uri srcPicUri;
    private ImageView mSrcImageView;
    private ImageClipView mClipView;
    /**
     * 目前选中的图片模式
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * Gesture state set by the touch listener: DRAG once one finger goes down, ZOOM once a second
     * finger is more than 10 px away, and NONE when any finger lifts.
     */
    private int mode = NONE;

    private PointF start = new PointF();
    private PointF mid = new PointF();
    /**
     * Finger spacing at the start of a pinch; the pinch scale is measured against it.
     */
    private float oldDistance = 1f;
    private Matrix matrix = new Matrix();
    /**
     * Matrix at the start of the current gesture. Each move is applied to a copy of it rather than
     * added on top of the previous move.
     */
    private Matrix savedMatrix = new Matrix();

    /**
     * Output edge length in pixels, read from the distSize entry. Bundle.getInt yields 0 when the
     * entry is absent.
     */
    private int distSize;

    @Override
    public void initParamsFromIntent(Bundle bundle) {
        if (bundle != null) {
            distSize = bundle.getInt("distSize");
            srcPicUri = (Uri) bundle.get("uri");
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.mediapicker_comui_activity_cropimage;
    }

    @Override
    public void initView() {
        mSrcImageView = findViewById(R.id.iv_pic);
        mClipView = findViewById(R.id.clip_view);

        mSrcImageView.setOnTouchListener(onImageTouchListener);

        ViewTreeObserver observer = mClipView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Views report zero width before layout, so setup waits for this callback. The
                // listener is removed at once so setup runs a single time; running it again would
                // post another scale and translate onto the same matrix.
                mClipView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                initSrcImageView();
            }
        });
    }

    @Override
    public void initNavigation() {
        addEmptyNavigationBar();
        setNavigationBackgroundColor(R.color.mediapicker_color_black);
        View backView = findViewById(R.id.left_layout);
        View rightView = findViewById(R.id.right_btn);

        backView.setOnClickListener(v -> onBackPressed());
        // super.onBackPressed in finally closes the screen even after an IO error, when no result
        // is set. A failed crop (null Uri) sets no result either. "super." bypasses any
        // onBackPressed override of this class.
        rightView.setOnClickListener(v -> {
            try {
                Uri uri = generateUri();
                Intent intent = new Intent();
                intent.setData(uri);
                if (uri != null) {
                    setResult(Activity.RESULT_OK, intent);
                }
            } catch (IOException e) {
                MPLog.e(TAG, "clip image io error");
            } finally {
                super.onBackPressed();
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void setPresenter() {

    }

    private View.OnTouchListener onImageTouchListener = (v, event) -> {
        ImageView view = (ImageView) v;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Snapshot the matrix and the touch point so that each later move is an offset
                // from where the drag started.
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                oldDistance = fingerSpacing(event);
                // Below 10 px the fingers count as too close, which also keeps the later division
                // by this spacing away from near-zero values.
                if (oldDistance > 10f) {
                    savedMatrix.set(matrix);
                    fingerMidPoint(mid, event);
                    mode = ZOOM;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger of a pinch ends the gesture. The remaining finger does not
                // drag until a new ACTION_DOWN.
                mode = NONE;
                break;

            case MotionEvent.ACTION_UP:
                mode = NONE;
                v.performClick();
                break;

            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    // Translates by the total offset since ACTION_DOWN. For example, a touch that
                    // started at (100,100) and is now at (160,80) shifts the saved matrix by
                    // (60,-20).
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                } else if (mode == ZOOM) {
                    float newDist = fingerSpacing(event);
                    if (newDist > 10f) {
                        matrix.set(savedMatrix);
                        // Scale is relative to the starting spacing. For example, fingers 100 px
                        // apart spreading to 200 px give 2.0, applied around the saved midpoint.
                        float scale = newDist / oldDistance;
                        matrix.postScale(scale, scale, mid.x, mid.y);
                    }
                }
                break;
            default:
                break;
        }
        view.setImageMatrix(matrix);
        return true;
    };

    /**
     * 加载图片
     */
    private void initSrcImageView() {
        if (srcPicUri == null) {
            return;
        }
        String path = MediaUtil.getRealFilePathFromUri(this, srcPicUri);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Bitmap bitmap = BitmapUtil.decodeBitmapFromFile(path, 1280, 720);
        if (bitmap == null) {
            return;
        }

        //初始化图片缩放
        float scale;
        // A landscape picture is fitted to the view width, but never below the scale that makes it
        // as tall as the clip rectangle. Example: view 1080 wide, bitmap 1280x720, clip height 800
        // gives a width scale of 0.84 and a height scale of 1.11, so 1.11 is used. Portrait and
        // square pictures are only fitted to the width.
        if (bitmap.getWidth() > bitmap.getHeight()) {
            scale = (float) mSrcImageView.getWidth() / bitmap.getWidth();
            Rect rect = mClipView.getClipRect();
            float s = (float) rect.height() / bitmap.getHeight();
            scale = scale < s ? s : scale;
        } else {
            scale = (float) mSrcImageView.getWidth() / bitmap.getWidth();
        }
        matrix.postScale(scale, scale);
        int midX = mSrcImageView.getWidth() / 2;
        int midY = mSrcImageView.getHeight() / 2;
        int imageMidX = (int) (bitmap.getWidth() * scale / 2f);
        int imageMidY = (int) (bitmap.getHeight() * scale / 2f);
        // Centres the scaled image. With a 1080x1920 view and the 1422x800 image above, the offset
        // is (540-711, 960-400) = (-171, 560).
        matrix.postTranslate(midX - imageMidX, midY - imageMidY);

        mSrcImageView.setScaleType(ImageView.ScaleType.MATRIX);
        mSrcImageView.setImageMatrix(matrix);
        mSrcImageView.setImageBitmap(bitmap);
    }

    /**
     * 计算两个手指之间的距离
     *
     * @param event 触摸事件
     * @return 两个手指之间的距离
     */
    private float fingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void fingerMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    private Bitmap getZoomedCropBitmap() {
        // The drawing cache holds the view as it is displayed, with the matrix applied, so the
        // crop reflects the user's pan and zoom.
        mSrcImageView.setDrawingCacheEnabled(true);
        mSrcImageView.buildDrawingCache();

        Rect rect = mClipView.getClipRect();
        Bitmap bitmap = null;
        Bitmap zoomedCropBitmap = null;
        try {
            // Bitmap.createBitmap throws when the clip rectangle reaches outside the cached
            // bitmap. The catch turns any exception here into a null result.
            bitmap = Bitmap.createBitmap(mSrcImageView.getDrawingCache(), rect.left, rect.top, rect.width(), rect.height());
            zoomedCropBitmap = BitmapUtil.zoomBitmap(bitmap, distSize, distSize);
        } catch (Exception e) {
            MPLog.e(TAG, "[getZoomedCropBitmap]: " + e.toString());
        }

        if (bitmap != null) {
            // The intermediate crop is recycled once zoomBitmap has run.
            bitmap.recycle();
        }

        mSrcImageView.destroyDrawingCache();
        return zoomedCropBitmap;
    }

    private Uri generateUri() throws IOException {
        Bitmap bitmap = getZoomedCropBitmap();
        if (bitmap == null) {
            return null;
        }
        // The millisecond timestamp gives each confirm its own file name in the cache directory.
        Uri tmpUri = Uri.fromFile(new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg"));
        if (tmpUri != null) {
            try (OutputStream outputStream = getContentResolver().openOutputStream(tmpUri)) {
                if (outputStream != null) {
                    // Written as a JPEG at quality 90. An IOException from opening or closing the
                    // stream propagates to the click handler, which logs it.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                }
            }
        }
        return tmpUri;
    }
}
