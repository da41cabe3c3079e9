/*
 * A dialog that shows a continuously rotating loading image with an optional description on a
 * transparent window without a dim. Every constructor builds and animates the view at once through
 * initView. dismiss first removes the dialog from GlobalLoadingController's queue so another
 * loading can be shown, and then closes the window only if the Activity behind the dialog's
 * context is still alive.
 */
package com.huawei.hwmmediapicker.mediapicker.ui.popup.loading;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.hwmmediapicker.R;
import com.huawei.hwmmediapicker.logger.MPLog;

public class GlobalLoading extends Dialog {

    private static final String TAG = GlobalLoading.class.getSimpleName();

    private TextView mLoadingDesc;
    private ImageView mLoadingImg;
    /**
     * Defaults to true and only the four-argument constructor changes it; it is assigned before
     * initView because initView reads it to decide whether the window is made not focusable.
     */
    private boolean isNeedFocus = true;

    public GlobalLoading(@NonNull Context context) {
        this(context, false, null);
    }

    public GlobalLoading(@NonNull Context context, boolean isNeedFocus) {
        this(context, false, null, isNeedFocus);
    }

    /**
     * This constructor leaves isNeedFocus at true.
     */
    public GlobalLoading(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initView();
    }

    protected GlobalLoading(@NonNull Context context, boolean cancelable,
        @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    protected GlobalLoading(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener,
        boolean isNeedFocus) {
        super(context, cancelable, cancelListener);
        this.isNeedFocus = isNeedFocus;
        initView();

    }

    public void initView() {
        View contentView = getLayoutInflater().inflate(R.layout.mediapicker_comui_global_loading, null);
        setContentView(contentView);
        if (!isNeedFocus) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        // Clearing the dim flag and setting a fully transparent ColorDrawable (color 0) leaves
        // only the layout's own content visible over the screen.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        mLoadingDesc = contentView.findViewById(R.id.loading_desc);
        mLoadingImg = contentView.findViewById(R.id.loading_img);

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.mediapicker_loading_rotate);
        // A linear interpolator keeps the rotation speed constant, with no easing at the start or
        // end of each turn.
        animation.setInterpolator(new LinearInterpolator());
        mLoadingImg.setAnimation(animation);
        mLoadingImg.startAnimation(animation);
    }

    public void setDesc(String content) {
        mLoadingDesc.setText(content);
    }

    @Override
    public void dismiss() {
        // Queue removal happens before any check, so the entry is cleared even when the window
        // stays open because its Activity is finishing.
        GlobalLoadingController.removeLoading(this);
        // The base context is unwrapped to find the Activity the dialog was created with; when it
        // is finishing or destroyed super.dismiss is skipped, and any exception from dismissing is
        // logged rather than thrown.
        ContextWrapper contextWrapper = (ContextWrapper) this.getContext();
        Context baseContext = contextWrapper.getBaseContext();
        try {
            if (baseContext instanceof Activity) {
                Activity activity = (Activity) baseContext;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    super.dismiss();
                }
                return;
            } else {
                super.dismiss();
            }
        } catch (IllegalArgumentException e) {
            MPLog.e(TAG, " dismiss IllegalArgumentException " + e.toString());
        } catch (Exception e) {
            MPLog.e(TAG, " dismiss Exception " + e.toString());
        }
    }
}
