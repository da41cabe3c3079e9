/*
 * Keeps the ImageView's measured width and forces its height to the same value.
 */
package com.huawei.hwmmediapicker.mediapicker.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A square ImageView: its height follows its measured width.
 */
public class CubicImageView extends ImageView {
    public CubicImageView(Context context) {
        super(context);
    }

    public CubicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height spec is ignored after super has measured. For example, a cell measured 120 px
        // wide becomes 120 by 120 px.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
