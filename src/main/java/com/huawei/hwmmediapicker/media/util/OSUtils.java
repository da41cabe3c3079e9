/*
 * Checks the system's vendor build and keeps one activity's screen on. The vendor checks read
 * system properties through reflection, or read Build.DISPLAY. A missing or unreadable property
 * becomes "", which makes each check return false. setKeepScreenOn remembers the activity it
 * flagged, and releaseWakeLock clears the flag on that same activity.
 */
package com.huawei.hwmmediapicker.media.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

import com.huawei.hwmmediapicker.logger.MPLog;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 系统版本及屏幕相关工具类
 */
public class OSUtils {
    private static final String TAG = OSUtils.class.getSimpleName();

    /**
     * The activity whose screen is kept on while a video plays.
     */
    private static WeakReference<Activity> keepScreenOnActivity;

    /**
     * @return [width, height] of the display in pixels
     */
    public static int[] getScreenWidthAndHeight(Context context) {
        return new int[]{LayoutUtil.getScreenWidth(context), LayoutUtil.getScreenHeight(context)};
    }

    public static boolean isEMUI3_1() {
        // This is an exact match, so other EMUI versions and an empty property give false.
        return "EmotionUI_3.1".equals(getSystemProperty("ro.build.version.emui"));
    }

    /**
     * The MIUI version name is "V" followed by the number, e.g. "V6".
     */
    public static boolean isMIUI6Later() {
        // For example, "V6" gives 6 and true. A missing property gives "" and then -1, so the
        // result is false.
        return firstNumber(getSystemProperty("ro.miui.ui.version.name")) >= 6;
    }

    /**
     * Flyme names itself in Build.DISPLAY, e.g. "Flyme OS 4.5.1.1A".
     */
    public static boolean isFlymeOS4Later() {
        String display = Build.DISPLAY;
        return display != null && display.toLowerCase().contains("flyme") && firstNumber(display) >= 4;
    }

    public static void setKeepScreenOn(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Only a weak reference is held, so the activity is not kept alive after it finishes.
            keepScreenOnActivity = new WeakReference<>((Activity) context);
        }
    }

    public static void releaseWakeLock() {
        // The flag is cleared only if the activity still exists; the reference is dropped either
        // way.
        Activity activity = keepScreenOnActivity == null ? null : keepScreenOnActivity.get();
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        keepScreenOnActivity = null;
    }

    private static int firstNumber(String text) {
        // Takes the first run of digits, so "10.2" gives 10; null or text without digits gives -1.
        Matcher matcher = Pattern.compile("\\d+").matcher(text == null ? "" : text);
        return matcher.find() ? Integer.parseInt(matcher.group()) : -1;
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            // SystemProperties.get(key, "") is static, hence the null receiver; "" is returned
            // when the key is unset.
            return (String) clazz.getMethod("get", String.class, String.class).invoke(null, key, "");
        } catch (ReflectiveOperationException e) {
            MPLog.e(TAG, "getSystemProperty failed: " + e.toString());
            return "";
        }
    }
}
