/*
 * Answers screen questions for layout choices: whether the device counts as a tablet, whether the
 * app runs in the system "magic" multi-window mode, and the display's full pixel size and status
 * bar height. Tablet detection first rules out a fixed set of foldable devices, then accepts two
 * model-prefix whitelists, then falls back to the configuration's screen size class. Every public
 * method returns false or 0 on a null context instead of throwing.
 */
package com.huawei.hwmmediapicker.media.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.huawei.hwmmediapicker.logger.MPLog;

import io.reactivex.annotations.NonNull;

import java.lang.reflect.Field;

public class LayoutUtil
{
    private static final String TAG = LayoutUtil.class.getSimpleName();

    /**
     * 判断是否为平板
     * 判断屏幕大小是否满足
     *
     * @param ctx 上下文参数
     * @return boolean 是否是平板
     */
    @Deprecated
    public static boolean isPadScreen(Context ctx)
    {
        if (ctx == null)
        {
            return false;
        }

        /* get layout params */
        DisplayMetrics metric = new DisplayMetrics();
        // Metrics come from the default display of the application context, so the result does not
        // depend on the calling activity's window.
        WindowManager wm = (WindowManager) ctx.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; /* 屏幕宽度（像素） */
        int height = metric.heightPixels; /* 屏幕高度（像素） */
        float xdpi = metric.xdpi;
        float ydpi = metric.ydpi;
        float density = metric.density; /* 屏幕密度 */

        /* get screen size */
        double size = Math.sqrt(Math.pow(width / xdpi, 2) + Math.pow(height / ydpi, 2));
        MPLog.i(TAG, "screen size: " + size);

        /* 屏幕对角线大于6.6英寸且长边大于900dp时视为平板 */
        return size > 6.6
            && Math.max(width, height) / density > 900;
    }

    /**
     * 判断是平板还是手机
     *
     * @param ctx 上下文参数
     * @return boolean 是否是平板
     */
    public static boolean isTablet(Context ctx)
    {
        if (ctx == null)
        {
            return false;
        }

        // Runs before the whitelist and the size class, so the listed foldable devices are always
        // reported as phones whatever their screen layout.
        if (isMatex())
        {
            return false;
        }

        /* 白名单中的机型直接视为平板 */
        if (checkWhitelist())
        {
            MPLog.i(TAG, "isM6Pad return isTablet");
            return true;
        }
        // Both large and xlarge layouts count as tablets.
        return (ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
            >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private static boolean checkWhitelist()
    {
        // Matches on the start of Build.MODEL only, so any model name beginning with either prefix
        // counts.
        return isM6Pad() || isMediaPad();
    }

    private static boolean isM6Pad()
    {
        return Build.MODEL.startsWith("SCM-");
    }

    private static boolean isMediaPad()
    {
        return Build.MODEL.startsWith("MRX-");
    }

    /**
     * 判断是否为交叠屏手机
     *
     * @return 交叠屏手机 true
     */
    public static boolean isMatex()
    {
        // 设备类型判断
        if (isMateXDevice())
        {
            return true;
        }

        // 产品型号判断
        return isMateXModel();
    }

    /**
     * matex 设备判断
     *
     * @return 是否是判断是否为matex设备
     */
    private static boolean isMateXDevice()
    {
        // True only when the manufacturer matches case-insensitively and Build.DEVICE is one of
        // four names; isMateXModel does the same with model names, and isMatex accepts either
        // match.
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)   // 厂商信息
            && ("HWTAH".equalsIgnoreCase(Build.DEVICE)         // 设备名
            || "HWTAH-C".equalsIgnoreCase(Build.DEVICE)
            || "unknownRLI".equalsIgnoreCase(Build.DEVICE)
            || "unknownRHA".equalsIgnoreCase(Build.DEVICE));
    }

    /**
     * matex media 判断
     *
     * @return 是否是判断是否为matex media
     */
    private static boolean isMateXModel()
    {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)    // 厂商信息
            && ("RHA-AN00".equalsIgnoreCase(Build.MODEL)        // 型号
            || "RHA-AN00m".equalsIgnoreCase(Build.MODEL)
            || "TAH-N29".equalsIgnoreCase(Build.MODEL)
            || "TAH-N29m".equalsIgnoreCase(Build.MODEL)
            || "TAH-AN00".equalsIgnoreCase(Build.MODEL)
            || "TAH-AN00m".equalsIgnoreCase(Build.MODEL));
    }

    /**
     * 是否处于魔法窗口
     *
     * @param context 上下文参数
     * @return 魔法窗口 true
     */
    public static boolean isUseMagicWindow(@NonNull Context context)
    {
        if (context == null)
        {
            return false;
        }
        // Relies on the multi-window mode appearing as a marker inside Configuration.toString();
        // either of the two markers counts, matched case-sensitively.
        String windows = context.getResources().getConfiguration().toString();
        return !TextUtils.isEmpty(windows)
            && (windows.contains("hwMultiwindow-magic") || windows.contains("hw-magic-windows"));
    }

    /**
     * 获取屏幕的宽度
     *
     * @param ctx 上下文参数
     * @return 宽度
     */
    public static int getScreenWidth(Context ctx)
    {
        if (ctx == null)
        {
            return 0;
        }
        // The point holds the full display size in pixels for the current rotation, so width and
        // height swap when the device turns.
        Point point = getPoint(ctx);
        return point.x;
    }

    /**
     * 获取屏幕的高度
     *
     * @param ctx 上下文参数
     * @return 高度
     */
    public static int getScreenHeight(Context ctx)
    {
        if (ctx == null)
        {
            return 0;
        }
        Point point = getPoint(ctx);
        return point.y;
    }

    private static Point getPoint(Context ctx)
    {
        WindowManager wm = (WindowManager) ctx.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        // From API 17 getRealSize includes system areas such as the navigation bar; older versions
        // use getSize, which leaves them out, so values differ across this boundary.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            wm.getDefaultDisplay().getRealSize(point);
        }
        else
        {
            wm.getDefaultDisplay().getSize(point);
        }
        return point;
    }

    /**
     * 状态高度
     *
     * @param ctx 上下文参数
     * @return 状态栏高度
     */
    public static int getStatusBarHeight(Context ctx)
    {
        int mStatusBarHeight = 0;
        if (ctx == null)
        {
            MPLog.e(TAG, "");
            return mStatusBarHeight;
        }
        try
        {
            // Reads the framework's internal status_bar_height dimension id through reflection and
            // converts it to pixels with the application resources; any exception on the way is
            // logged and leaves the result at 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = (Integer) field.get(o);
            mStatusBarHeight = ctx.getApplicationContext().getResources().getDimensionPixelSize(x);
        }
        catch (Exception e)
        {
            MPLog.e(TAG, "getStatusBarHeight exception.");
        }
        return mStatusBarHeight;
    }
}
