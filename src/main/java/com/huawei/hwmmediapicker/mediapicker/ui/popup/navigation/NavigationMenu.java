/*
 * Holds one navigation menu button: the id and icon set in the constructor, a listener called with
 * the tapped view and that id, and an optional tag that NavigationBar.setMenuList puts on the
 * button.
 */
package com.huawei.hwmmediapicker.mediapicker.ui.popup.navigation;

import android.view.View;

public class NavigationMenu {
    private int menuId;
    private int iconResId;
    private MenuClickListener clickListener;
    private Object tag;

    public NavigationMenu(int menuId, int iconResId, MenuClickListener clickListener) {
        this.menuId = menuId;
        this.iconResId = iconResId;
        this.clickListener = clickListener;
    }

    public int getMenuId() {
        return menuId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public MenuClickListener getClickListener() {
        return clickListener;
    }

    /**
     * Receives the button view and the id of the menu that was tapped.
     */
    public interface MenuClickListener {
        void onClick(View view, int menuId);
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
