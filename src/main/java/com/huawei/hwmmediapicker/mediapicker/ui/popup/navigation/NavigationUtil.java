/*
 * Creates a NavigationBar view in its private constructor and applies only those Builder options
 * that differ from their defaults. The context passes through a static field that the Builder
 * constructor sets and createView reads when builder() runs, so the most recently constructed
 * Builder's context is the one used.
 */
package com.huawei.hwmmediapicker.mediapicker.ui.popup.navigation;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.lang.ref.WeakReference;

public class NavigationUtil {
    private static WeakReference<Context> mContextReference;
    private View navigationView;
    private NavigationBar mNavigationBar = new NavigationBar();

    public static class Builder {
        private String backStr, sureStr;
        private NavigationCallback mNavigationCallBack;
        /**
         * For sureImgResp, sureFontSize and sureFontColor, 0 means unset.
         */
        private int sureImgResp;
        private int sureFontSize;
        private int sureFontColor;

        public Builder(Context context) {
            mContextReference = new WeakReference<>(context);
        }

        public Builder setBackStr(String backStr) {
            this.backStr = backStr;
            return this;
        }

        public Builder setSureStr(String sureStr) {
            this.sureStr = sureStr;
            return this;
        }

        public Builder setNavigationCallBack(NavigationCallback mNavigationCallBack) {
            this.mNavigationCallBack = mNavigationCallBack;
            return this;
        }

        public Builder setSureImgResp(int sureImgResp) {
            this.sureImgResp = sureImgResp;
            return this;
        }

        public Builder setSureTextSize(int fontSize) {
            this.sureFontSize = fontSize;
            return this;
        }

        public NavigationUtil builder() {
            return new NavigationUtil(this);
        }

        public Builder setSureTextColor(int sureTextColorRes) {
            this.sureFontColor = sureTextColorRes;
            return this;
        }
    }

    /**
     * createView must run first because every later setter works on the views it finds.
     */
    private NavigationUtil(Builder builder) {
        navigationView = mNavigationBar.createView(mContextReference);

        if (!TextUtils.isEmpty(builder.backStr)) {
            mNavigationBar.setBackTextView(builder.backStr);
        }

        if (null != builder.mNavigationCallBack) {
            mNavigationBar.setNavigationCallback(builder.mNavigationCallBack);
        }

        if (!TextUtils.isEmpty(builder.sureStr)) {
            mNavigationBar.setSureTextView(builder.sureStr);
        }

        // Only positive ids are applied; when sure text is also given, the image is moved to sit
        // before the text, otherwise it keeps its layout position.
        if (builder.sureImgResp > 0) {
            mNavigationBar.setSureTextBgImg(builder.sureImgResp);
            if (!TextUtils.isEmpty(builder.sureStr)) {
                mNavigationBar.alignSureImgToTextStart();
            }
        }

        if (builder.sureFontSize > 0) {
            mNavigationBar.setSureTextSize(builder.sureFontSize);
        }

        // Any nonzero color is applied, including negative ints such as opaque black 0xFF000000,
        // whereas size and image need positive values.
        if (builder.sureFontColor != 0) {
            mNavigationBar.setSureTextColor(builder.sureFontColor);
        }
    }

    public View getNavigationView() {
        return navigationView;
    }

    public NavigationBar getNavigationBar() {
        return mNavigationBar;
    }

}
