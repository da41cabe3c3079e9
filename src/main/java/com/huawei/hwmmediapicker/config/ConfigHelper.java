package com.huawei.hwmmediapicker.config;

/**
 * Process-wide settings of the picker; the language is read by every screen as it attaches.
 */
public class ConfigHelper {
    private static ConfigHelper ins;

    /**
     * Null means the screens follow the system language.
     */
    private String language;

    private ConfigHelper() {
    }

    public static synchronized ConfigHelper getInstance() {
        if (null == ins) {
            ins = new ConfigHelper();
        }
        return ins;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
