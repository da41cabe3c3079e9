/*
 * An ImageView with the two standard constructors and no behaviour of its own; zoomable views
 * extend it.
 */
package com.huawei.hwmmediapicker.mediapicker.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView base of the zoomable views.
 */
public class RecyclingImageView extends ImageView {
    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
