/*
 * Provides the abstract base activity for the picker's screens: it applies the configured language
 * before the activity starts, locks or frees screen orientation, sets up a transparent status bar,
 * and then drives subclass setup through a fixed sequence of abstract hooks in onCreate. A
 * navigation bar (or a plain placeholder) can be put above the subclass layout, and its back and
 * confirm taps come back through onBackClicked and onSureClicked. onResume reapplies the
 * screenshot block and status bar font, and recreates the activity when the configured language
 * has changed. Orientation on tablets is kept in step with the system auto-rotate setting through
 * a content observer that lives from onCreate to onDestroy.
 */
package com.huawei.hwmmediapicker.mediapicker.base;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.huawei.hwmmediapicker.R;
import com.huawei.hwmmediapicker.config.ConfigHelper;
import com.huawei.hwmmediapicker.logger.MPLog;
import com.huawei.hwmmediapicker.media.util.FlymeOSStatusBarFontUtils;
import com.huawei.hwmmediapicker.media.util.LayoutUtil;
import com.huawei.hwmmediapicker.media.util.LocaleUtil;
import com.huawei.hwmmediapicker.media.util.OSUtils;
import com.huawei.hwmmediapicker.mediapicker.ui.popup.navigation.NavigationBar;
import com.huawei.hwmmediapicker.mediapicker.ui.popup.navigation.NavigationCallback;
import com.huawei.hwmmediapicker.mediapicker.ui.popup.navigation.NavigationMenu;
import com.huawei.hwmmediapicker.mediapicker.ui.popup.navigation.NavigationUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Objects;

/**
 * Subclasses provide their layout and setup through the abstract hooks, and the final onNewIntent
 * and onDestroy leave initParamsFromIntent and destroy as their only entry points for those
 * events.
 */
public abstract class BaseActivity extends AppCompatActivity implements ImmersionBarAction {

    /**
     * Set by whichever initNavigationBar overload a subclass calls; it stays null when only the
     * placeholder is added, and every setter near the end of the class then does nothing.
     */
    protected NavigationBar navigationBar;

    /**
     * Read in onResume to decide whether FLAG_SECURE is set again each time the screen comes back.
     */
    protected boolean isPreventScreenShot;

    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Only created on tablets, so onDestroy checks it for null before unregistering.
     */
    private RotationObserver mRotationObserver;

    /**
     * The status-bar-height placeholder made by addEmptyNavigationBar;
     * setNavigationBackgroundColor colours it when there is no real navigation bar.
     */
    protected View emptyNavigationBar;

    /**
     * Language the context was built with; stays null when no language was configured at attach
     * time.
     */
    private String preLocale;

    @Override
    protected void attachBaseContext(Context newBase) {
        // With no configured language the system context is used unchanged; otherwise it is
        // wrapped with that locale and the value is remembered so onResume can detect a later
        // change.
        if (ConfigHelper.getInstance().getLanguage() == null) {
            super.attachBaseContext(newBase);
        } else {
            preLocale = ConfigHelper.getInstance().getLanguage();
            super.attachBaseContext(LocaleUtil.onAttach(newBase, preLocale));
        }
    }

    public void preventScreenShot() {
        try {
            isPreventScreenShot = true;
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        } catch (Exception e) {
            MPLog.e(TAG, "preventScreenShot failed: " + e.toString());
        }
    }

    public void enableScreenShot() {
        try {
            isPreventScreenShot = false;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } catch (Exception e) {
            MPLog.e(TAG, "enableScreenShot failed: " + e.toString());
        }
    }

    /**
     * Shared by all initNavigationBar overloads; the keyboard is hidden before the back action so
     * it does not stay open over the previous screen.
     */
    private NavigationCallback mNavigationCallback = new NavigationCallback() {
        @Override
        public void onBackClick() {
            hideSoftInput();
            BaseActivity.this.onBackClicked();
        }

        @Override
        public void onSureClick() {
            BaseActivity.this.onSureClicked();
        }
    };

    /**
     * The hook order matters: intent params are read before the layout is set, and initNavigation
     * runs after setContentView so addNavigationBar finds the subclass layout as the first child
     * of the content frame. Any exception is only logged, so the activity can be left partly set
     * up.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Tablets follow the system auto-rotate setting and track changes to it; other devices
            // leave orientation unspecified.
            if (LayoutUtil.isTablet(getApplication())) {
                mRotationObserver = new RotationObserver(new Handler());
                setTabletScreenOrientation();
                if (mRotationObserver != null) {
                    mRotationObserver.startObserver();
                }
            } else {
                setScreenOrientation();
            }
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            setUpStatusBar();
            restoreView(savedInstanceState);
            if (getIntent() != null && getIntent().getExtras() != null) {
                initParamsFromIntent(getIntent().getExtras());
            }
            setContentView(bindLayout());
            initView();
            initNavigation();
            setPresenter();
            initData();
            if (shouldClearOnClickBlank()) {
                clearOnClickBlank();
            }
        } catch (Exception e) {
            MPLog.e(TAG, "[onCreate]: " + e.toString());
        }
    }

    /**
     * Must run before setContentView, because window flags and cutout mode affect how the layout
     * is placed.
     */
    private void setUpStatusBar() {

        // 适配刘海屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (getWindow() != null) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Lets content extend into the display cutout area along the short edges on
                // Android P and later.
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            }
        }

        // 设置是否全屏
        if (isShowStatusBar()) {
            // 显示状态栏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // With immersion the status bar is transparent and the layout is drawn under it, which
            // is why addNavigationBar pads or offsets content by the status bar height.
            if (isImmersionBar()) {
                //沉浸式状态栏
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                //清除屏幕半透明flags
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                //设置状态栏颜色
                getWindow().setStatusBarColor(getResources().getColor(android.R.color.transparent));
                // 布局延伸到状态栏下，并使用深色状态栏字体
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
        } else {
            // 隐藏状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Hook run before intent parsing and layout inflation; the base version only logs.
     */
    public void restoreView(Bundle savedInstanceState) {
        MPLog.d(TAG, "restoreView, this is:" + this);
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        if (null != bundle) {
            // Marks the extras so initParamsFromIntent can tell a re-delivered intent from the
            // first one received in onCreate.
            bundle.putBoolean("from_new_intent", true);
            initParamsFromIntent(bundle);
        }
    }

    @Override
    protected final void onDestroy() {
        // The observer is unregistered first so an auto-rotate change cannot call back into a
        // destroyed activity.
        if (mRotationObserver != null) {
            mRotationObserver.stopObserver();
        }
        super.onDestroy();
        hideSoftInput();
        destroy();
    }

    /**
     * When nothing has focus the decor view's window token is used instead, so the keyboard is
     * still dismissed.
     */
    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (getWindow().getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            } else {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
        }
    }

    public void clearEditTextFocus() {
        View focus = getCurrentFocus();
        // Only EditText focus is dropped; other focused views keep focus.
        if (focus instanceof EditText) {
            focus.clearFocus();
        }
    }

    /**
     * Cleanup hook for subclasses, called after super.onDestroy and hideSoftInput.
     */
    public void destroy() {
        MPLog.d(TAG, "destroy, this is:" + this);
    }

    public void setMenuVisiable(int id, int visiable) {
        // Does nothing when the id is not in the current view hierarchy.
        View view = findViewById(id);
        if (view != null) {
            view.setVisibility(visiable);
        }
    }

    /**
     * Watches the system auto-rotate setting and reapplies the tablet orientation each time it
     * changes; callbacks arrive through the Handler created in onCreate.
     */
    private class RotationObserver extends ContentObserver {

        private ContentResolver mContentResolver;

        public RotationObserver(Handler handler) {
            super(handler);
            mContentResolver = getContentResolver();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            setTabletScreenOrientation();
        }

        public void startObserver() {
            // The false argument limits notifications to this exact setting URI and not its
            // descendants.
            mContentResolver.registerContentObserver(Settings.System
                            .getUriFor(Settings.System.ACCELEROMETER_ROTATION), false,
                    this);
        }

        public void stopObserver() {
            mContentResolver.unregisterContentObserver(this);
        }
    }

    /**
     * 根据是否平板调整不同的屏幕转向
     */
    private void setTabletScreenOrientation() {
        if (LayoutUtil.isTablet(getApplication())) {
            try {
                // The auto-rotate setting is 1 when rotation follows the sensor; with any other
                // value the screen is locked to its current rotation.
                int screenchange = Settings.System.getInt(getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION);
                MPLog.i(TAG, "setTabletScreenOrientation screenchange: " + screenchange);
                if (screenchange == 1) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else {
                    Display display = getWindowManager().getDefaultDisplay();
                    int rotation = display.getRotation();
                    MPLog.i(TAG, "setTabletScreenOrientation rotation: " + rotation);
                    // Example: auto-rotate off and device at ROTATION_270 gives REVERSE_LANDSCAPE;
                    // at ROTATION_90 it gives LANDSCAPE unless LayoutUtil.isUseMagicWindow is
                    // true, which gives PORTRAIT; ROTATION_0 and ROTATION_180 give PORTRAIT.
                    if (rotation == Surface.ROTATION_90) {
                        if (LayoutUtil.isUseMagicWindow(getApplication())) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        } else {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                    } else if (rotation == Surface.ROTATION_270) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            } catch (Settings.SettingNotFoundException e) {
                // If the setting cannot be read, the requested orientation is left as it was.
                MPLog.i(TAG, " setTabletScreenOrientation: error ");
            }
        }
    }

    protected NavigationBar initNavigationBar(@Nullable String backStr, @Nullable String sureStr) {
        MPLog.i(TAG, "initNavigationBar");
        // Each call builds and adds a new bar, so calling this overload twice adds a second bar
        // view to the content frame.
        navigationBar = new NavigationUtil.Builder(this)
                .setBackStr(backStr)
                .setNavigationCallBack(mNavigationCallback)
                .setSureStr(sureStr)
                .setSureTextSize(16)
                .builder()
                .getNavigationBar();
        addNavigationBar(navigationBar);
        return navigationBar;
    }

    protected NavigationBar initNavigationBar(@Nullable String backStr, @Nullable int sureImgRes) {
        MPLog.i(TAG, "initNavigationBar");
        // Unlike the other two overloads, this one returns the existing bar and does not add
        // another.
        if (null != navigationBar) {
            return navigationBar;
        }
        navigationBar = new NavigationUtil.Builder(this)
                .setBackStr(backStr)
                .setNavigationCallBack(mNavigationCallback)
                .setSureImgResp(sureImgRes)
                .builder()
                .getNavigationBar();
        addNavigationBar(navigationBar);
        return navigationBar;
    }

    protected NavigationBar initNavigationBar(@Nullable String backStr,
                                              @Nullable String sureStr, @ColorInt int sureTextColorRes, @DrawableRes int sureImgRes) {
        MPLog.i(TAG, "initNavigationBar");
        navigationBar = new NavigationUtil.Builder(this)
                .setBackStr(backStr)
                .setNavigationCallBack(mNavigationCallback)
                .setSureStr(sureStr)
                .setSureTextSize(16)
                .setSureTextColor(sureTextColorRes)
                .setSureImgResp(sureImgRes)
                .builder()
                .getNavigationBar();
        addNavigationBar(navigationBar);
        return navigationBar;
    }

    /**
     * Requires setContentView to have run, since child 0 of the content frame is taken as the
     * subclass layout. The bar or placeholder is added after it, and the layout gets a top margin
     * equal to the bar's height.
     */
    private void addNavigationBar(@Nullable NavigationBar barToAdd) {
        View rootView = getWindow().getDecorView();
        FrameLayout contentParent = rootView.findViewById(android.R.id.content);
        int statusBarHeight = LayoutUtil.getStatusBarHeight(this);
        int contentTopMargin = statusBarHeight;
        if (barToAdd != null) {
            View navigationBarView = barToAdd.getmNavigationView();
            View navigationBackContainer = navigationBarView.findViewById(R.id.navigation_back_container);
            // Example: status bar height 60 and a back container height of 120 gives padding 60,
            // container height 180, and a top margin of 180 on the subclass layout.
            navigationBackContainer.setPadding(0, statusBarHeight, 0, 0);
            ViewGroup.LayoutParams barLp = navigationBackContainer.getLayoutParams();
            //将padding高度算入容器原高度
            barLp.height = statusBarHeight + barLp.height;
            contentTopMargin = barLp.height;
            navigationBackContainer.setLayoutParams(barLp);

            contentParent.addView(barToAdd.getmNavigationView());
        } else {
            // The placeholder only reserves status bar height so content is not drawn under the
            // transparent status bar.
            View view = new View(this);
            contentParent.addView(view);
            //调整导航条的占位高度
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = statusBarHeight;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            view.setLayoutParams(layoutParams);

            emptyNavigationBar = view;
        }
        View userContent = contentParent.getChildAt(0);
        ViewGroup.MarginLayoutParams userLp = (ViewGroup.MarginLayoutParams) userContent.getLayoutParams();
        //设置上边距，为导航条留出空间
        userLp.setMargins(0, contentTopMargin, 0, 0);
        userContent.setLayoutParams(userLp);
    }

    protected void addEmptyNavigationBar() {
        addNavigationBar(null);
    }

    /**
     * Overridable switches read by setUpStatusBar and onResume; all three default to true.
     */
    protected boolean isShowStatusBar() {
        return true;
    }

    protected boolean isImmersionBar() {
        return true;
    }

    protected boolean isStatusBarFontDark() {
        return true;
    }

    private void setScreenOrientation() {
        // Non-tablet devices leave orientation to the system or manifest.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public abstract void initParamsFromIntent(Bundle bundle);

    @LayoutRes
    public abstract int bindLayout();

    public abstract void initView();

    public abstract void initNavigation();

    public abstract void initData();

    public abstract void setPresenter();

    /**
     * Default back action from the navigation bar, the same as the system back button.
     */
    protected void onBackClicked() {
        onBackPressed();
    }

    protected void onSureClicked() {
        MPLog.i(TAG, "on navigation bar sure btn clicked, this is:" + this);
    }

    public int getMyColor(int resId) {
        return getResources().getColor(resId);
    }

    /**
     * setSystemUiVisibility replaces all flags, so passing false drops LIGHT_STATUS_BAR and gives
     * light status bar icons.
     */
    @Override
    public void setFontDark(boolean bool) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //沉浸式 4.4 开始支持
            int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            // The light-status-bar flag is only applied on M and later, and not when the
            // OSUtils.isEMUI3_1 check is true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !OSUtils.isEMUI3_1()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (bool) {
                        uiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;  //设置状态栏黑色字体
                    }
                }
            }
            if (getWindow() != null) {
                getWindow().getDecorView().setSystemUiVisibility(uiFlags);
            }
        }

        if (OSUtils.isMIUI6Later()) {
            // 已知系统类型
            setMIUIStatusBarDarkFont(bool);
        } else if (OSUtils.isFlymeOS4Later()) {
            // On M and later the flag set above already handles the font colour, so only older
            // versions need the helper call below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // android 版本大于23已经在上面处理
            } else {
                // android 版本大于19小于23的魅族特殊处理
                if (getWindow() != null) {
                    FlymeOSStatusBarFontUtils.setStatusBarFontDark(getWindow(), bool);
                }
            }
        } else {
            MPLog.d(TAG, "other OS");
        }
    }


    /**
     * MIUI6以上 设置状态栏字体颜色
     *
     * @param darkmode 是否为深色
     */
    private void setMIUIStatusBarDarkFont(boolean darkmode) {
        if (getWindow() == null) {
            return;
        }
        Window localWindow = getWindow();
        Class clazz = localWindow.getClass();
        try {
            // The flag value is read from a window params class found by name at runtime; on
            // devices without it the lookup throws and the catch only logs.
            Class layoutParams = Class.forName("android.view.MiuiWindowManager" + "$" + "LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", Integer.TYPE, Integer.TYPE);
            // The second argument is the mask, so only the dark-mode bit changes: passing the flag
            // sets it, passing 0 clears it.
            extraFlagField.invoke(getWindow(), darkmode ? darkModeFlag : 0, darkModeFlag);
        } catch (ClassNotFoundException | IllegalAccessException | IllegalArgumentException | InvocationTargetException
                | NoSuchFieldException | NoSuchMethodException | SecurityException ex) {
            MPLog.e(TAG, "setMIUIStatusBarDarkFont ClassNotFoundException: " + ex.toString());
        }
    }

    @Override
    public void setStatusBarVisible(boolean isVisisble) {
        Window window = getWindow();
        if (null == window) {
            return;
        }
        // Showing the bar also forces a white background with dark icons so the bar stays
        // readable.
        if (isVisisble) {
            window.setStatusBarColor(Color.WHITE);
            FlymeOSStatusBarFontUtils.setStatusBarFontDark(window, true);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private boolean isApkDebugAble() {
        ApplicationInfo applicationInfo = getApplicationInfo();
        return (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    protected void onResume() {
        // In a debuggable build the else branch runs, and enableScreenShot also sets
        // isPreventScreenShot to false.
        if (isPreventScreenShot && !isApkDebugAble()) {
            preventScreenShot();
        } else {
            enableScreenShot();
        }
        super.onResume();
        // Reapplied on every resume, because the system UI flags can change while another screen
        // is in front.
        if (isImmersionBar()) {
            setFontDark(isStatusBarFontDark());
        }

        String localeNow = ConfigHelper.getInstance().getLanguage();
        // A null language never causes a recreate. If none was set at attach time, so preLocale is
        // null, any language set later triggers one on the next resume.
        if (localeNow != null && !Objects.equals(localeNow, preLocale)) {
            recreate();
        }
    }

    /**
     * Replaces Activity.setTitle without calling super, so the title only goes to the navigation
     * bar's back text; a null title would throw at toString.
     */
    public void setTitle(CharSequence title) {
        if (navigationBar != null) {
            navigationBar.setBackTextView(title.toString());
        }
    }

    public void setSureTextBgImg(int sureTextImgRes) {
        if (navigationBar != null) {
            navigationBar.setSureTextBgImg(sureTextImgRes);
        }
    }

    public void setSureText(String text) {
        if (navigationBar != null) {
            navigationBar.setSureTextView(text);
        }
    }

    public void setSureTextVisibility(int visibility) {
        if (navigationBar != null) {
            navigationBar.setSureTextVisibility(visibility);
        }
    }

    public void setMenuList(List<NavigationMenu> menuList) {
        if (navigationBar != null) {
            navigationBar.setMenuList(menuList);
        }
    }

    /**
     * The value goes to the navigation bar as passed, but the placeholder resolves it as a colour
     * resource first.
     */
    public void setNavigationBackgroundColor(int resId) {
        if (navigationBar != null) {
            navigationBar.setBackgroundColor(resId);
        } else if (emptyNavigationBar != null) {
            emptyNavigationBar.setBackgroundColor(getResources().getColor(resId));
        }
    }

    protected boolean shouldFinish() {
        return true;
    }

    /**
     * Clicks on the layout root (taps not handled by child views) hide the keyboard and drop
     * EditText focus; setting the listener also makes the root clickable.
     */
    private void clearOnClickBlank() {
        View contentView = findViewById(android.R.id.content);
        if (contentView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) contentView;
            View rootView = viewGroup.getChildAt(0);
            if (rootView != null) {
                rootView.setOnClickListener(v -> {
                    hideSoftInput();
                    clearEditTextFocus();
                });
            }
        }
    }

    /**
     * Subclasses return false to keep blank-area taps from closing the keyboard.
     */
    protected boolean shouldClearOnClickBlank() {
        return true;
    }
}
