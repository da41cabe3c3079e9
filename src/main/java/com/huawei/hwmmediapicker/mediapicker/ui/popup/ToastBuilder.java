/*
 * Shows one custom-layout toast at a time from a process-wide singleton whose setters store text,
 * gravity, duration and text-view options. showToast cancels any toast still held, builds a new
 * Toast from the stored context and options, and inflates the layout into it. On releases before
 * Android O it then swaps the toast's internal handler for a wrapper that catches dispatch
 * exceptions, and only then shows it. Settings persist between calls because the same instance is
 * reused, so a caller that does not set a value inherits the one the previous caller left.
 */
package com.huawei.hwmmediapicker.mediapicker.ui.popup;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.hwmmediapicker.R;
import com.huawei.hwmmediapicker.logger.MPLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * Toast展示
 */
public class ToastBuilder {
    /**
     * Sentinel meaning no gravity was chosen; buildToast calls setGravity only when mGravity
     * differs from it, so otherwise the platform's default position is kept.
     */
    private static final int DEFAULT_GRAVITY = -1;
    private Toast mToast;
    /**
     * Held weakly so the singleton does not keep an Activity alive; once the referent is
     * collected, buildToast returns without creating a toast.
     */
    private WeakReference<Context> mContextReference;
    private String mText = "";
    /**
     * A value of zero or less leaves the text view's maximum width as the layout defines it.
     */
    private volatile int mMaxTextWidth;
    private volatile boolean mIsSingleLine = false;
    /**
     * When null, buildView falls back to ellipsizing at the END.
     */
    private volatile TextUtils.TruncateAt mTruncateAt;
    private int mGravity = DEFAULT_GRAVITY;
    private static volatile ToastBuilder instance = null;
    private int mDuration = Toast.LENGTH_SHORT;

    private ToastBuilder() {
    }

    /**
     * Double-checked locking: the volatile instance field lets threads that skip the synchronized
     * block see a fully constructed object.
     */
    public static ToastBuilder getInstance() {
        if (null == instance) {
            synchronized (ToastBuilder.class) {
                if (null == instance) {
                    instance = new ToastBuilder();
                }
            }
        }

        return instance;
    }

    public Toast getmToast() {
        return mToast;
    }

    public ToastBuilder setmContextReference(Context mContextReference) {
        this.mContextReference = new WeakReference<>(mContextReference);
        return this;
    }

    public ToastBuilder setmText(String mText) {
        this.mText = mText;
        return this;
    }

    public ToastBuilder setmGravity(int mGravity) {
        this.mGravity = mGravity;
        return this;
    }

    public ToastBuilder setmDuration(int mDuration) {
        this.mDuration = mDuration;
        return this;
    }

    public ToastBuilder setMaxTextWidth(int width) {
        this.mMaxTextWidth = width;
        return this;
    }

    public ToastBuilder setSingleLine(boolean isSingleLine) {
        this.mIsSingleLine = isSingleLine;
        return this;
    }

    public ToastBuilder setTruncateAt(TextUtils.TruncateAt truncateAt) {
        this.mTruncateAt = truncateAt;
        return this;
    }

    public void showToast() {
        // The previous toast is hidden and dropped before a new one replaces it.
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
        buildToast();
        // The handler swap happens before show, so the wrapper is in place before the toast starts
        // handling its show and hide messages.
        hook(mToast);
        // buildToast leaves mToast null when the context has been collected, and then nothing is
        // shown.
        if (mToast == null) {
            return;
        }
        mToast.show();
    }

    private void buildToast() {
        if (mContextReference.get() == null) {
            return;
        }

        // The text argument is null because the visible text is set on the custom view in
        // buildView; the application context keeps the Toast itself from referencing the Activity.
        mToast = Toast.makeText(mContextReference.get().getApplicationContext(), null, mDuration);
        buildView();

        if (mGravity != DEFAULT_GRAVITY) {
            mToast.setGravity(mGravity, 0, 0);
        }

    }

    private void buildView() {
        if (mContextReference == null || mContextReference.get() == null) {
            return;
        }

        View toastLayout =
            LayoutInflater.from(mContextReference.get()).inflate(R.layout.mediapicker_toast_layout, null);
        TextView mTextView = toastLayout.findViewById(R.id.toast_text);
        if (mMaxTextWidth > 0) {
            mTextView.setMaxWidth(mMaxTextWidth);
        }
        if (mIsSingleLine) {
            mTextView.setSingleLine();
        } else {
            mTextView.setSingleLine(false);
        }
        if (mTruncateAt != null) {
            mTextView.setEllipsize(mTruncateAt);
        } else {
            mTextView.setEllipsize(TextUtils.TruncateAt.END);
        }
        mTextView.setText(mText);
        mToast.setView(toastLayout);
    }

    private static void hook(Toast toast) {
        // On Android O and later the toast is left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return;
        }
        try {
            // Reads Toast's private mTN field and then that object's mHandler field; if either
            // lookup or access fails, the exception is logged and the toast is shown with its
            // original handler.
            Field fieldTN = Toast.class.getDeclaredField("mTN");
            fieldTN.setAccessible(true);
            Field fieldTNHandler = fieldTN.getType().getDeclaredField("mHandler");
            fieldTNHandler.setAccessible(true);
            Object tn = fieldTN.get(toast);
            Handler preHandler = (Handler) fieldTNHandler.get(tn);
            // The original handler is kept inside the wrapper, which forwards handleMessage to it.
            fieldTNHandler.set(tn, new SafelyHandlerWrapper(preHandler));
        } catch (Exception e) {
            MPLog.i("ToastUtil", "toast hook handler exception = " + e.toString());
        }
    }

    /**
     * Hides the current toast but keeps the reference, so a later showToast cancels it once more
     * before building a new one.
     */
    public void cancelToastMessage() {
        if (null != mToast) {
            mToast.cancel();
        }
    }

    /**
     * Runs the normal Handler dispatch, which sends messages without a Runnable callback to
     * handleMessage and thus to the wrapped handler, inside a try block that logs and swallows any
     * Exception.
     */
    public static class SafelyHandlerWrapper extends Handler {
        private Handler impl;

        public SafelyHandlerWrapper(Handler impl) {
            this.impl = impl;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (Exception e) {
                MPLog.i("ToastUtil", "toast dispatch msg exception = " + e.toString());
            }
        }

        @Override
        public void handleMessage(Message msg) {
            impl.handleMessage(msg);
        }
    }
}
