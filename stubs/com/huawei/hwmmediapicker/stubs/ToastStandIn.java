package com.huawei.hwmmediapicker.stubs;

import android.content.Context;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Stand-in for the system's toast under Robolectric, whose makeText refuses the null text that a
 * toast with a view of its own is made with (the phone takes it).
 */
@Implements(Toast.class)
public class ToastStandIn extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        return ShadowToast.makeText(context, text == null ? "" : text, duration);
    }
}
