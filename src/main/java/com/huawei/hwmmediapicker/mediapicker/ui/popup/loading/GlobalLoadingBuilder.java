/*
 * Wraps one GlobalLoading and shows it only when GlobalLoadingController holds no loading, so
 * among loadings shown through show at most one is registered at a time. dismiss closes the oldest
 * queued loading, which need not be this builder's own dialog.
 */
package com.huawei.hwmmediapicker.mediapicker.ui.popup.loading;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import com.huawei.hwmmediapicker.logger.MPLog;

public class GlobalLoadingBuilder {
    private static final String TAG = GlobalLoadingBuilder.class.getSimpleName();
    private GlobalLoading dialog;
    /**
     * Applied in show, not in the constructor; only a non-empty value replaces the layout's
     * description.
     */
    private String mDesc;

    public GlobalLoadingBuilder(Context context) {
        dialog = new GlobalLoading(context);
    }

    public GlobalLoadingBuilder(Context context, String desc) {
        dialog = new GlobalLoading(context);
        this.mDesc = desc;
    }

    public GlobalLoadingBuilder(Context context, String desc, boolean isNeedFocus) {
        dialog = new GlobalLoading(context, isNeedFocus);
        this.mDesc = desc;
    }

    /**
     * Null or empty content is ignored and the current text stays.
     */
    public GlobalLoadingBuilder setDesc(String content) {
        if (!TextUtils.isEmpty(content)) {
            dialog.setDesc(content);
        }
        return this;
    }

    public GlobalLoadingBuilder setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public GlobalLoadingBuilder setCanceledOnTouchOutside(boolean cancelable) {
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public GlobalLoading show() {
        try {
            if (dialog != null) {
                ContextWrapper contextWrapper = (ContextWrapper) dialog.getContext();
                Context baseContext = contextWrapper.getBaseContext();
                // When the underlying Activity is finishing or destroyed, showing is skipped but
                // the dialog is still returned.
                if (baseContext instanceof Activity) {
                    Activity activity = (Activity) baseContext;
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return dialog;
                    }
                }
                if (!TextUtils.isEmpty(mDesc)) {
                    dialog.setDesc(mDesc);
                }
                // If another loading is already queued, this dialog is neither added nor shown.
                // Example: two builders call show in turn; the first is queued and shown, the
                // second returns its dialog unshown.
                if (GlobalLoadingController.getLoadingSize() == 0) {
                    GlobalLoadingController.addLoading(dialog);
                    dialog.show();
                }
            }
        } catch (Exception e) {
            MPLog.e(TAG, "[show]: " + e.toString());
        }
        return dialog;
    }

    /**
     * Dismisses the head of the shared queue rather than this builder's dialog.
     */
    public void dismiss() {
        GlobalLoadingController.dismissLoading();
    }

    /**
     * Returns the dialog without showing it, the same object getLoading returns.
     */
    public GlobalLoading create() {
        return dialog;
    }

    public GlobalLoading getLoading() {
        return dialog;
    }

}
