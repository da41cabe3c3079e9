/*
 * Draws the bitmap through its own matrix rather than the parent's image drawing. Each onDraw
 * centres the image in the view, scales it evenly to fit, and rotates it about the view centre.
 * rotateAction stores the angle, resets zoom to 1 through zoomAction and asks for a redraw.
 * Without a bitmap, onDraw falls back to the parent.
 */
package com.huawei.hwmmediapicker.mediapicker.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;

public class RotateImageView extends ZoomImageView {
    private static final int SEMICIRCLE_DEGREE = 180; //180

    private static final int CIRCLE_DEGREE = 360; //360

    private Matrix matrix = null;

    private Bitmap bitmap;

    private float degree = 0;

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        matrix = new Matrix();
    }

    public RotateImageView(Context context) {
        super(context);
        matrix = new Matrix();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        invalidate();
    }

    @Override
    public void rotateAction(float degree) {
        // Java's % keeps the sign, so -90 stays -90 and 450 becomes 90; onDraw only asks whether
        // the angle is a multiple of 180.
        this.degree = degree % CIRCLE_DEGREE;
        scale = 1;
        zoomAction();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (null == bitmap) {
            super.onDraw(canvas);
            return;
        }
        matrix.reset();
        float dx = (outWidth - drawableWidthOrigin) / 2;
        float dy = (outHeight - drawableHeightOrigin) / 2;
        // 平移使图片居中
        matrix.postTranslate(dx, dy);
        // 以控件中心为缩放和旋转的基点
        float px = outWidth / 2;
        float py = outHeight / 2;
        // 当旋转90或270度,宽高是相反的
        boolean back = (0 == degree % SEMICIRCLE_DEGREE);
        // 适应控件的缩放倍数
        float ms1 = (back ? outWidth : outHeight) / drawableWidthOrigin;
        float ms2 = (back ? outHeight : outWidth) / drawableHeightOrigin;
        // The smaller ratio keeps the whole picture inside the view: a 400x800 image turned 90
        // degrees in a 1000x500 view gets min(500/400, 1000/800) = 1.25.
        float ms = Math.min(ms1, ms2);
        matrix.postScale(ms, ms, px, py);
        // 绕中心旋转
        matrix.postRotate(degree, px, py);
        // Overwrites the fitted size from initParams with the rotated one, 1000x500 in the
        // example, so later zoom clamping and edge checks use the turned bounds.
        drawableWidth = (back ? drawableWidthOrigin : drawableHeightOrigin) * ms;
        drawableHeight = (back ? drawableHeightOrigin : drawableWidthOrigin) * ms;

        canvas.drawBitmap(bitmap, matrix, null);
    }

}
