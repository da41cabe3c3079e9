package com.huawei.hwmmediapicker.mediapicker.ui.popup.navigation;

/**
 * Clicks on the navigation bar's back and sure views.
 */
public interface NavigationCallback {
    void onBackClick();

    void onSureClick();
}
