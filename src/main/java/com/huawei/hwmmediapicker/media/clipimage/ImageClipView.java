package com.huawei.hwmmediapicker.media.clipimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.hwmmediapicker.media.util.DensityUtil;

/**
 * 裁剪框: dims the view outside a centred square frame. It lies over the image view with the same
 * origin and size, so the frame is also in the image view's coordinates.
 */
public class ImageClipView extends View {
    /**
     * The frame keeps this far from the view's shorter sides.
     */
    private static final int FRAME_MARGIN_DP = 24;

    private final Paint maskPaint = new Paint();

    private final Paint framePaint = new Paint();

    private final Path maskPath = new Path();

    public ImageClipView(Context context) {
        this(context, null);
    }

    public ImageClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(Color.argb(160, 0, 0, 0));
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(DensityUtil.dp2px(1));
    }

    /**
     * The clip frame: a square centred in the view.
     */
    public Rect getClipRect() {
        int side = Math.max(1, Math.min(getWidth(), getHeight()) - 2 * DensityUtil.dp2px(FRAME_MARGIN_DP));
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rect = getClipRect();
        maskPath.reset();
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        maskPath.addRect(rect.left, rect.top, rect.right, rect.bottom, Path.Direction.CW);
        canvas.drawPath(maskPath, maskPaint);
        canvas.drawRect(rect, framePaint);
    }
}
