package com.huawei.hwmmediapicker.media.util;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.huawei.hwmmediapicker.logger.MPLog;

import java.lang.reflect.Field;

/**
 * Switches the status bar text and icons between dark and light. Below API level M it sets or
 * clears a vendor bit in the meizuFlags field of the window's layout params by reflection and
 * hands the params back to the window. From M on it toggles View's light-status-bar flag, whose
 * value is read by reflection in the static initialiser. Both paths write only when the value
 * actually changes.
 */
public class FlymeOSStatusBarFontUtils {

    /**
     * Holds the light-status-bar flag read in the static block, or 0 if the lookup failed, in
     * which case setting or clearing it changes nothing.
     */
    private static int systemUiFlagLightStatusBar = 0;

    /**
     * Reads the bit from the named field, then ORs it into meizuFlags or clears it there; example:
     * old 0x0 with bit 0x200 turned on becomes 0x200 and returns true, and a repeat returns false.
     * Any reflection failure, such as a missing field, is logged and returns false.
     */
    private static boolean changeMeizuFlag(WindowManager.LayoutParams winParams, String strFlag, boolean bIsOn) {
        try {
            Class<?> winParamsClass = winParams.getClass();
            Field localField = winParamsClass.getDeclaredField(strFlag);
            localField.setAccessible(true);
            int bit = localField.getInt(winParams);
            Field f = winParamsClass.getDeclaredField("meizuFlags");
            f.setAccessible(true);
            int oldValue = f.getInt(winParams);
            int newValue = oldValue;
            if (bIsOn) {
                newValue |= bit;
            } else {
                newValue &= ~bit;
            }
            if (oldValue == newValue) {
                return false;
            } else {
                f.setInt(winParams, newValue);
                return true;
            }
        } catch (NoSuchFieldException e) {
            MPLog.e("", e.toString());
        } catch (IllegalAccessException e) {
            MPLog.e("", e.toString());
        } catch (IllegalArgumentException e) {
            MPLog.e("", e.toString());
        } catch (Throwable e) {
            MPLog.e("", e.toString());
        }
        return false;
    }

    static {
        try {
            // The field is a public static constant, so it is read with a null receiver.
            final Field field = View.class.getField("SYSTEM_UI_FLAG_LIGHT_STATUS_BAR");
            systemUiFlagLightStatusBar = field.getInt(null);
        } catch (NoSuchFieldException e) {
            MPLog.e("", e.toString());
        } catch (IllegalAccessException e) {
            MPLog.e("", e.toString());
        }
    }

    /**
     * dark = true sets the flag and false clears it; setSystemUiVisibility runs only when the bits
     * differ.
     */
    private static void setStatusBarFontDark(View view, boolean dark) {
        int vis = view.getSystemUiVisibility();
        int newvis = vis;
        if (dark) {
            newvis |= systemUiFlagLightStatusBar;
        } else {
            newvis &= ~systemUiFlagLightStatusBar;
        }
        if (newvis != vis) {
            view.setSystemUiVisibility(newvis);
        }
    }

    /**
     * Sets the status bar font color to dark or light; uses the Meizu window flag below M.
     */
    public static void setStatusBarFontDark(Window window, boolean isFontDark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            WindowManager.LayoutParams winParams = window.getAttributes();
            // The changed copy takes effect only once it is handed back to the window.
            if (changeMeizuFlag(winParams, "MEIZU_FLAG_DARK_STATUS_BAR_ICON", isFontDark)) {
                window.setAttributes(winParams);
            }
        } else {
            final View decor = window.getDecorView();
            if (decor != null) {
                setStatusBarFontDark(decor, isFontDark);
            }
        }
    }
}
