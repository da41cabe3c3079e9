/*
 * A full-width PopupWindow whose content view comes from the subclass's inflate, set up so that a
 * touch outside dismisses it. Subclasses build their content in inflate, wire it in initUi and
 * react to dismissal in insertDismiss.
 */
package com.huawei.hwmmediapicker.mediapicker.ui.popup.popupwindows;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Full-width popup whose content a subclass inflates; a tap outside dismisses it.
 */
public abstract class PictureBasePopupWindow extends PopupWindow {
    protected View contentView;

    public PictureBasePopupWindow(Context context) {
        super(context);
        // inflate runs inside this constructor, before the subclass's own field initializers, so
        // it must not rely on subclass fields.
        contentView = inflate(LayoutInflater.from(context));
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable and outside-touchable together with a non-null background let a touch outside
        // dismiss the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        setOnDismissListener(this::insertDismiss);
        // initUi runs after the content view is set, so findViewById already works in it.
        initUi();
    }

    public abstract View inflate(LayoutInflater layoutInflater);

    public abstract void initUi();

    public View findViewById(int id) {
        return contentView.findViewById(id);
    }

    /**
     * Runs when the popup is dismissed.
     */
    public void insertDismiss() {
    }
}
