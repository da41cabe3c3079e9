package com.huawei.hwmmediapicker.mediapicker.base;

/**
 * Status bar controls of an immersive screen.
 */
public interface ImmersionBarAction {
    void setFontDark(boolean bool);

    void setStatusBarVisible(boolean isVisisble);
}
