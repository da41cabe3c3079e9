package com.huawei.hwmmediapicker.media.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * 多语言工具类
 */
public class LocaleUtil {
    /**
     * Returns a context whose resources use the given language tag, e.g. "zh" or "en".
     */
    public static Context onAttach(Context context, String language) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.forLanguageTag(language));
        return context.createConfigurationContext(configuration);
    }
}
