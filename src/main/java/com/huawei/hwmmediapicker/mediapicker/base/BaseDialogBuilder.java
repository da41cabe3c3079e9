/*
 * Wraps a BaseDialog in a fluent builder whose setters forward directly to the dialog created in
 * the constructor. show() checks the host Activity and the dialog's text before displaying it and
 * returns the dialog in every case.
 */
package com.huawei.hwmmediapicker.mediapicker.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.support.annotation.IdRes;
import android.support.annotation.Size;
import android.support.annotation.StyleRes;
import android.text.TextUtils;

public class BaseDialogBuilder {
    BaseDialog dialog;

    public BaseDialogBuilder(Context context) {
        dialog = new BaseDialog(context);
    }

    public BaseDialogBuilder setMessage(String message) {
        dialog.setMessage(message);
        return this;
    }

    public BaseDialogBuilder setMessageSize(@Size int dp) {
        dialog.setMessageSize(dp);
        return this;
    }

    public BaseDialogBuilder setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public BaseDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public BaseDialogBuilder addAction(String text, @StyleRes int textStyle, ButtonParams.OnDialogButtonClick click) {
        // An id of -1 lets BaseDialog pick the default left or right button id.
        return addAction(text, textStyle, -1, click);
    }

    public BaseDialogBuilder addAction(String text, @StyleRes int textStyle, @IdRes int id, ButtonParams.OnDialogButtonClick click) {
        dialog.addAction(text, textStyle, id,click);
        return this;
    }

    public BaseDialog show() {
        if(dialog != null) {
            // The context given to BaseDialog is wrapped by the dialog, so its base context is the
            // caller's.
            ContextWrapper contextWrapper = (ContextWrapper) dialog.getContext();
            Context context = contextWrapper.getBaseContext();
            Activity activity = null;
            if (context instanceof Activity) {
                activity = (Activity) context;
                if (activity.isFinishing() || activity.isDestroyed()) {
                    // A finishing or destroyed Activity returns the dialog unshown and
                    // unvalidated.
                    return dialog;
                }
            }
            // Reached for any context that is not a finishing Activity; a dialog with neither
            // message nor title throws.
            if (TextUtils.isEmpty(dialog.toString()) &&
                    TextUtils.isEmpty(dialog.getTitle())) {
                throw new IllegalArgumentException("normal dialog must has title or message");
            }
            // On API level 26 with an Activity window, showing is deferred by 100 ms through the
            // decor view; otherwise it happens at once.
            if (activity != null && Build.VERSION.SDK_INT == Build.VERSION_CODES.O && activity.getWindow() != null) {
                activity.getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                }, 100);
            } else {
                dialog.show();
            }
        }
        return dialog;
    }

    public void dismiss() {
        if(dialog != null) {
            dialog.dismiss();
        }
    }
}
