package com.huawei.hwmmediapicker.media.util;

import android.content.res.Resources;

/**
 * 屏幕密度换算工具类
 */
public class DensityUtil {
    /**
     * dp to px with the display's density, rounded.
     */
    public static int dp2px(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
