/*
 * Lets the pager handle a touch only when the current page's image is not zoomed or sits at its
 * left or right edge, and only while a drag is in progress. Both onInterceptTouchEvent and
 * onTouchEvent ask interceptTouchEvent first, which queries the adapter's current SwitchPager and
 * refreshes the cached flags. An IllegalArgumentException from the ViewPager is logged and the
 * touch refused. onMeasure makes the pager square unless its height is exact.
 */
package com.huawei.hwmmediapicker.mediapicker.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.hwmmediapicker.logger.MPLog;
import com.huawei.hwmmediapicker.mediapicker.adapter.ZoomAdapter;

public class ZoomViewPager extends ViewPager {
    
    private SwitchPager pager = null;

    private boolean dragAction = false; // 拖动

    private boolean notZoom = false; // 图片没有在缩放状态

    private boolean leftEdge = false;

    private boolean rightEdge = false;

    private boolean isAnnotStart = false;

    public ZoomViewPager(Context context) {
        super(context);
    }

    public ZoomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean interceptTouchEvent(MotionEvent ev) {
        // Without a ZoomAdapter, or without a page for the current item, paging is left
        // unrestricted.
        if (!(getAdapter() instanceof ZoomAdapter)) {
            return true;
        }

        SwitchPager object = ((ZoomAdapter) getAdapter()).currentPager(getCurrentItem());
        if (null == object) {
            return true;
        }
        pager = object;
        // 是否在缩放以及是否在左右沿
        notZoom = pager.notZoom();
        leftEdge = pager.leftEdge();
        rightEdge = pager.rightEdge();

        // dragAction persists between events: down and move set it, a second finger clears it, and
        // up or other actions keep the last value.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: // 单指按下
                dragAction = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN: // 双指按下
                dragAction = false;
                break;
            case MotionEvent.ACTION_MOVE: // 移动
                dragAction = true;
                break;
            default:
                break;
        }

        // 未缩放或处于左右边沿且在拖动时才切换图片
        return !isAnnotStart && (notZoom || leftEdge || rightEdge) && dragAction;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A non-exact height, such as wrap_content, is replaced by the measured width, making the
        // pager square.
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        // 高度为EXACTLY时保持测量结果
        if (heightMode == View.MeasureSpec.EXACTLY) {
            return;
        }
        // 把宽值赋给高
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // Short-circuit: the ViewPager's own handling runs only when the page allows a swipe.
            return interceptTouchEvent(ev) && super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            MPLog.e("",e.toString());
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return interceptTouchEvent(ev) && super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            MPLog.e("",e.toString());
        }

        return false;
    }

}
