/*
 * A BitmapDrawable over the given bitmap that also carries a cached flag. setIsCached sets the
 * flag; all drawing is BitmapDrawable's.
 */
package com.huawei.hwmmediapicker.mediapicker.ui.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A BitmapDrawable that knows whether ImageCache holds it.
 */
public class RecyclingRotateBitmapDrawable extends BitmapDrawable {
    private boolean isCached;

    public RecyclingRotateBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public void setIsCached(boolean isCached) {
        this.isCached = isCached;
    }
}
