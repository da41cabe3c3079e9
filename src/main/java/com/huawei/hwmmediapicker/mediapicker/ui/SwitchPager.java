package com.huawei.hwmmediapicker.mediapicker.ui;

/**
 * ZoomViewPager asks the current page these questions to decide whether a horizontal drag should
 * switch pages.
 */
public interface SwitchPager {
    
    /**
     * 判断图片是没有放大，没有放大在滑动pager切换图片
     * @return 为true表示图片是没有放大,反之则为false
     */
    public boolean notZoom();

    /**
     * 判断图片是否在左边缘,在左边在右移可以切换pager
     * @return 为true表示图片是在左边沿,反之则为false
     */
    public boolean leftEdge();
    
    /**
     * 判断图片是否在右边沿,在右边在左移可以切换pager
     * @return 为true表示图片是在右边沿,反之则为false
     */
    public boolean rightEdge();
}
