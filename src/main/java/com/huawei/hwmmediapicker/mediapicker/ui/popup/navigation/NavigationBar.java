/*
 * Builds a navigation header view with a back control, a "sure" text and image, and a row of icon
 * menu buttons, and keeps references to its child views so later setters can change them.
 * createView must run first, because setters such as setBackTextView and setNavigationCallback use
 * the child views directly, while a few others return quietly when the view is absent. Clicks on
 * both sure controls go through OnSingleClickListener, so taps within one second of the last
 * accepted one are dropped, while the back view calls onBackClick on every tap.
 */
package com.huawei.hwmmediapicker.mediapicker.ui.popup.navigation;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.hwmmediapicker.R;
import com.huawei.hwmmediapicker.logger.MPLog;

import java.lang.ref.WeakReference;
import java.util.List;

public class NavigationBar {
    private final static String TAG = NavigationBar.class.getSimpleName();
    private View backView;
    private TextView sureTxtView, backTextView;
    private ImageView sureImgView;
    private View mNavigationView;
    private LinearLayout sureImgViewContainer;
    /**
     * Stored by createView and used later by setBackgroundColor and setMenuList to resolve
     * resources and create menu buttons.
     */
    private Context mContext;

    public NavigationBar() {
        MPLog.i(TAG, "NavigationBar");
    }

    /**
     * A null callback leaves the existing listeners in place. The sure text and image each get
     * their own OnSingleClickListener, so the one-second window is tracked per view.
     */
    public void setNavigationCallback(final NavigationCallback mNavigationCallback) {
        if (null != mNavigationCallback) {

            backView.setOnClickListener((v) -> {
                mNavigationCallback.onBackClick();
            });

            sureTxtView.setOnClickListener(new OnSingleClickListener() {
                @Override
                protected void onSingleClick(View view) {
                    mNavigationCallback.onSureClick();
                }
            });

            sureImgView.setOnClickListener(new OnSingleClickListener() {
                @Override
                protected void onSingleClick(View view) {
                    mNavigationCallback.onSureClick();
                }
            });

        }
    }

    /**
     * Also makes the back text visible, whatever visibility the layout gave it.
     */
    public void setBackTextView(String backText) {
        backTextView.setText(backText);
        backTextView.setVisibility(View.VISIBLE);
    }

    public void setSureTextView(String sureText) {
        sureTxtView.setText(sureText);
        sureTxtView.setVisibility(View.VISIBLE);
    }

    public void setSureTextVisibility(int visibility) {
        if (sureTxtView != null) {
            sureTxtView.setVisibility(visibility);
        }
    }

    /**
     * Resource id 0 hides the image; any other value becomes its background and shows it.
     */
    public void setSureTextBgImg(int sureTextImgRes) {
        if (sureTextImgRes == 0) {
            sureImgView.setVisibility(View.GONE);
        } else {
            sureImgView.setBackgroundResource(sureTextImgRes);
            sureImgView.setVisibility(View.VISIBLE);
        }
    }

    public void setSureTextSize(int sureFontSize) {
        if (sureTxtView != null) {
            sureTxtView.setTextSize(sureFontSize);
        }
    }

    /**
     * The value is passed straight to setTextColor, so it is taken as a color value rather than a
     * resource id.
     */
    void setSureTextColor(int sureFontColor) {
        if (sureTxtView != null) {
            sureTxtView.setTextColor(sureFontColor);
        }
    }

    public void setBackViewVisibility(int visibility) {
        if (backView != null) {
            backView.setVisibility(visibility);
        }
    }

    public TextView getBackTextView() {
        return backTextView;
    }

    /**
     * Returns null when given no reference. When the context is an Activity, the layout is
     * inflated against its content frame with attachToRoot false, so that frame only supplies
     * layout params and the caller must add the returned view itself.
     */
    public View createView(WeakReference<Context> mContextReference) {
        if (null == mContextReference) {
            return null;
        }

        mContext = mContextReference.get();

        // Requires the reference to still hold a context.
        LayoutInflater inflater = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        FrameLayout contentParent = null;
        if (mContext instanceof Activity) {
            View rootView = ((Activity) mContext).getWindow().getDecorView();
            contentParent = rootView.findViewById(android.R.id.content);
        }

        View contentView = inflater.inflate(R.layout.mediapicker_navigation_view_layout, contentParent, false);

        backView = contentView.findViewById(R.id.navigation_back);
        backTextView = contentView.findViewById(R.id.navigatin_back_txt);
        sureTxtView = contentView.findViewById(R.id.navigation_sure_txt);
        sureImgView = contentView.findViewById(R.id.navigation_sure_img);
        sureImgViewContainer = contentView.findViewById(R.id.navigation_sure_img_layout);

        mNavigationView = contentView;
        return contentView;
    }

    public View getmNavigationView() {
        return mNavigationView;
    }

    public ImageView getSureImgView() {
        return sureImgView;
    }

    /**
     * resId is a color resource resolved through the stored context; nothing happens before
     * createView has run.
     */
    public void setBackgroundColor(int resId) {
        if (mNavigationView != null) {
            mNavigationView.setBackgroundColor(mContext.getResources().getColor(resId));
        }
    }

    /*
     * 把 sure图片布局 放到 sure textview 的开始一侧
     * **/
    void alignSureImgToTextStart() {
        // Drops end-of-parent alignment and places the image container before the sure text with a
        // right margin of 5 pixels; the container's params must be RelativeLayout params, as the
        // cast requires.
        if (sureImgViewContainer != null) {
            RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) sureImgViewContainer.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams.addRule(RelativeLayout.START_OF, sureTxtView.getId());
            layoutParams.rightMargin = 5;
            sureImgViewContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * Replaces all menu buttons: existing ones are removed first, so a null or empty list just
     * clears the row. Each item becomes an ImageView whose id, background and tag come from the
     * item, and whose click calls the item's listener with its menu id.
     */
    public void setMenuList(List<NavigationMenu> menuList) {
        if (mNavigationView == null) {
            return;
        }

        LinearLayout menuLayout = mNavigationView.findViewById(R.id.navigation_menu_list);
        menuLayout.removeAllViews();

        if (menuList == null || menuList.isEmpty()) {
            return;
        }

        for (NavigationMenu item : menuList) {
            ImageView menuBtn = new ImageView(mContext);
            menuBtn.setId(item.getMenuId());
            menuBtn.setBackgroundResource(item.getIconResId());
            menuBtn.setOnClickListener((v) -> {
                item.getClickListener().onClick(v, item.getMenuId());
            });
            menuBtn.setScaleType(ImageView.ScaleType.CENTER);
            menuBtn.setTag(item.getTag());

            // The margin is set after addView because the LinearLayout gives the button layout
            // params only when it is added; before that getLayoutParams returns null.
            menuLayout.addView(menuBtn);

            ViewGroup.MarginLayoutParams btnLy = (ViewGroup.MarginLayoutParams) menuBtn.getLayoutParams();
            btnLy.setMarginEnd(mContext.getResources().getDimensionPixelSize(R.dimen.mediapicker_dp_16));
            menuBtn.setLayoutParams(btnLy);
        }
    }
}
