package com.huawei.hwmmediapicker;

import com.huawei.hwmmediapicker.config.ConfigHelper;

/**
 * Entry point for global media picker settings
 *
 */
public class MediaPicker {
    /**
     * Sets the language globally; building a Camera later overwrites it with that builder's
     * language.
     */
    public static void setLanguage(String locale) {
        ConfigHelper.getInstance().setLanguage(locale);
    }
}
