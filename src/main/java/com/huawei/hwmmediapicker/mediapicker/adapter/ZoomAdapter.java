package com.huawei.hwmmediapicker.mediapicker.adapter;

import com.huawei.hwmmediapicker.mediapicker.ui.SwitchPager;

/**
 * A pager adapter that tells ZoomViewPager which page may be zoomed.
 */
public interface ZoomAdapter {
    SwitchPager currentPager(int location);
}
