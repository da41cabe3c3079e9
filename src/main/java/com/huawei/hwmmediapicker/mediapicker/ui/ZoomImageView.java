/*
 * Shows one image that can be pinch-zoomed, dragged, double-tapped, tapped and long-pressed, and
 * reports through SwitchPager whether a pager may take over a swipe. onTouch routes each action:
 * one finger enters DRAG and shifts the view's translation, a second finger enters ZOOM and
 * rescales from the change in finger spread, and lifting snaps the scale back to at least
 * defaultScale. Zoom and pan are applied as view scale and translation, and zoomAction clamps
 * translation to half the overflow. A state object swapped on each down and up, plus two delayed
 * runnables, tells taps, double taps, long presses and drags apart.
 */
package com.huawei.hwmmediapicker.mediapicker.ui;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.huawei.hwmmediapicker.R;
import com.huawei.hwmmediapicker.mediapicker.ui.view.RecyclingImageView;

public class ZoomImageView extends RecyclingImageView implements View.OnTouchListener, SwitchPager {
    
    public static final float WEIGHT = 2f; //2f

    public static final float MIN_SCALE_MULTIPLE = 1f; //1f

    public static final float MAX_SCALE_MULTIPLE = 4f; //4f

    /**
     * Twice the platform tap timeout: both the longest press-to-release that counts as a tap and
     * the delay before the single-tap callback, leaving room for a second tap to cancel it.
     */
    private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout() * 2;

    /**
     * A down within this many milliseconds of the previous down counts as the second tap of a
     * double tap.
     */
    private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();

    private static final int DEFAULT_LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();

    /**
     * Distance from the down point beyond which a press becomes a drag and pending tap callbacks
     * are dropped.
     */
    private float mTouchSlop;

    public static final int NONE = 0; // 正常状态

    public static final int DRAG = 1; // 拖动状态

    public static final int ZOOM = 2; // 缩放状态

    protected int mode = NONE; // 默认状态

    /**
     * Uptime of the last down, read by both TapDownState and TapUpClick; it starts at 0, so the
     * first down is measured against boot time.
     */
    protected long lastClickDownTime = 0; // 记录点击事件

    protected SingleClick singleClick = null; //点击事件监听

    protected PointF startPoint = new PointF(); //点击点坐标

    /**
     * Set from the view's own size in onSizeChanged, then replaced with the parent's size by
     * initParams on each layout.
     */
    protected float outWidth = 0;

    protected float outHeight = 0;

    /**
     * Finger offset from the down point; dragAction adds it to the existing translation on each
     * move rather than setting it.
     */
    protected float moveDistanceX = 0;

    protected float moveDistanceY = 0;

    /**
     * A pinch keeps it within minScaleMultiple and maxScaleMultiple, but a double tap can set
     * values outside that range.
     */
    protected float scale = 1; // 缩放倍数

    /**
     * Resting scale: notZoom compares against it, and a release below it snaps back.
     */
    protected float defaultScale = 1;
    // 用于放大缩小比例
    protected float spaceBetweenPointsOld = 0f;

    protected float spaceBetweenPointsNew = 0f;

    /**
     * Intrinsic drawable size, or -1 when there is no drawable.
     */
    protected float drawableWidthOrigin = 0f;

    protected float drawableHeightOrigin = 0f;
    // 缩放后的宽高
    protected float drawableWidth = 0f;

    /**
     * drawableWidth and this field hold the image size fitted to the view at scale 1; currentWidth
     * and currentHeight are that size times scale.
     */
    protected float drawableHeight = 0f;

    // 当前宽高
    protected float currentWidth = 0f;

    protected float currentHeight = 0f;
    // 缩放倍数
    protected float minScaleMultiple = MIN_SCALE_MULTIPLE;

    protected float maxScaleMultiple = MAX_SCALE_MULTIPLE;

    private final TapState mTapDownState = new TapDownState();

    private final TapState mTapUpClick = new TapUpClick();

    private final TapState mTapUpLong = new TapUpLong();

    private final TapState mTapUpMove = new TapUpMove();

    /**
     * ACTION_DOWN and ACTION_UP each call this state's postTapTask, which acts on the event and
     * picks the next state.
     */
    private TapState mTapState = mTapDownState;

    private Runnable mPendingCheckForClick = new PendingCheckForClick();

    private Runnable mPendingCheckForLongPress = new PendingCheckForLongPress();

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // As its own listener the view gets events in onTouch first, and since onTouch returns
        // true they are consumed there.
        setOnTouchListener(this);
        mTouchSlop = context.getResources().getDimension(R.dimen.mediapicker_viewTouchSlop);
    }

    public ZoomImageView(Context context) {
        super(context);
        setOnTouchListener(this);
        mTouchSlop = context.getResources().getDimension(R.dimen.mediapicker_viewTouchSlop);
    }

    public void rotateAction(float degree) {
    }

    /**
     * 当大小发生改变调用,记录控件宽高
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        outHeight = h;
        outWidth = w;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // 设置图片大小,适应窗口缩放倍数
        super.onLayout(changed, left, top, right, bottom);
        // Order matters: initParams divides by the intrinsic size stored here.
        saveDrawableSize();
        initParams();
    }

    /**
     * 设置图片的真实宽高
     */
    public void saveDrawableSize() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            // The -1 marker makes initParams produce a zero fitted size.
            drawableHeightOrigin = -1f;
            drawableWidthOrigin = -1f;
            return;
        }
        drawableHeightOrigin = drawable.getIntrinsicHeight();
        drawableWidthOrigin = drawable.getIntrinsicWidth();
    }

    /**
     * 设置图片默认适合屏幕缩放倍数
     */
    protected void initParams() {
        // The cast needs the view to be laid out inside a parent View.
        View mView = (View) getParent();
        outHeight = mView.getHeight();
        outWidth = mView.getWidth();
        // 计算放大倍数
        // Without a drawable (the -1 marker) the fitted size is zero.
        float disH = drawableHeightOrigin <= 0 ? 0 : outHeight / drawableHeightOrigin;
        float disW = drawableWidthOrigin <= 0 ? 0 : outWidth / drawableWidthOrigin;
        // Fit inside: a 400x800 image in a 1000x500 parent gets min(2.5, 0.625) = 0.625, giving
        // 250x500.
        float temp = Math.min(disW, disH);
        drawableHeight = drawableHeightOrigin * temp;
        drawableWidth = drawableWidthOrigin * temp;

    }

    /**
     * 触摸事件重写
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_MASK strips the pointer index that pointer down and up actions carry.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: // 单指按下
                handleActionDown(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN: // 双指按下
                // Records the starting spread; handleActionMove scales by its change.
                mode = ZOOM;
                spaceBetweenPointsOld = spaceBetweenPoints(event);
                break;
            case MotionEvent.ACTION_MOVE: // 移动
                handleActionMove(event);
                break;
            case MotionEvent.ACTION_POINTER_UP: // 双指离开
                // Lifting one of two fingers stops both drag and zoom until the next down, so the
                // remaining finger does not pan.
                mode = NONE;
                break;
            case MotionEvent.ACTION_UP: // 单指离开
                handleActionUp(event);

                break;
            case MotionEvent.ACTION_CANCEL:
                handleActionCancel();
                break;
            default:
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    private void handleActionCancel() {
        // Drops pending callbacks and returns to the down state without applying any tap action.
        mTapState = mTapDownState;
        removePendingCheck();
    }

    private void handleActionDown(MotionEvent event) {
        mode = DRAG;
        // 记录起点
        startPoint.x = event.getX();
        startPoint.y = event.getY();
        // Tap or long-press callbacks left from the previous touch are dropped before the new down
        // is classified.
        removePendingCheck();

        // Any other state is replaced first, so every down is judged by TapDownState.
        if (mTapState instanceof TapDownState) {
            mTapState.postTapTask(event);
        } else {
            mTapState = mTapDownState;
            mTapState.postTapTask(event);
        }
    }

    private void handleActionUp(MotionEvent event) {
        mode = NONE;
        removePendingCheck();
        // The up state decides whether the release was a tap; afterwards a scale below
        // defaultScale snaps back.
        mTapState.postTapTask(event);

        zoomActionAuto(); // 恢复最小
    }

    private void doSecondClick(MotionEvent event) {
        // currentWidth stays 0 until clear or zoomAction has run, so the sizes are set up first.
        if (currentWidth == 0) { // 计算
            clear();
            zoomAction(); // 缩放赋值
        }
        // 双击放大缩小
        if (notZoom()) {
            // At rest, so the double tap zooms in; the factor depends on how much of the view the
            // image already fills.
            scale = maxScaleMultiple;
            // Small image: scale by the larger fill ratio so it covers the view, e.g. 300x200 in
            // 1000x500 gives max(3.33, 2.5) times defaultScale.
            if (currentWidth < (outWidth * 0.5) || (currentHeight < outHeight * 0.5)) {
                // 图片较小时放大至铺满控件
                float disW = outWidth / currentWidth;
                float disH = outHeight / currentHeight;
                scale = defaultScale * (disH < disW ? disW : disH);
                if (currentWidth == 0 || currentHeight == 0) { //宽或高为0时使用默认倍数
                    scale = 3;
                }
            } else {
                // 原图放大至少3倍
                scale = drawableWidthOrigin / drawableWidth;
                scale = (scale > 3) ? scale : 3;
                if (drawableWidth == 0) { //宽为0时使用默认倍数
                    scale = 3;
                }
            }
            zoomAction();
            // Computed after zoomAction so the offsets use the new scale and size.
            float tranX = makeTransX(event.getX());
            float tranY = makeTransY(event.getY());
            // 放大后宽高不足控件的1.2倍时不偏移
            if (!(currentWidth < outWidth * 1.2)) {
                // The view shifts toward the tapped point only on an axis where the zoomed image
                // exceeds the view by at least 20%.
                setTranslationX(tranX);
            }
            if (!(currentHeight < outHeight * 1.2)) {
                setTranslationY(tranY);
            }

        } else { // 恢复双击前的状态
            // Already zoomed: restores defaultScale, and zoomAction resets translation on any axis
            // that now fits.
            clear();
            zoomAction();
        }
    }

    private void handleActionMove(MotionEvent event) {
        if (DRAG == mode) {
            moveDistanceX = event.getX() - startPoint.x;
            moveDistanceY = event.getY() - startPoint.y;
            // Past the slop the press is a drag: pending callbacks are dropped and the release
            // will not count as a tap.
            if (isMoveOutSlop(mTouchSlop)) {
                removePendingCheck();
                mTapState = mTapUpMove;
            }
            dragAction();
        } else if (ZOOM == mode) {
            spaceBetweenPointsNew = spaceBetweenPoints(event);
            // Multiplies by the ratio of the new spread to the previous one, clamped to the min
            // and max.
            scale = makeSureScaleMultiple();
            // The next move scales by its change from this distance, not from the first one.
            spaceBetweenPointsOld = spaceBetweenPointsNew;
            removePendingCheck();
            // A pinch never ends as a tap.
            mTapState = mTapUpMove;
            zoomAction();
        }
    }

    /**
     * 移动动作x轴偏移量
     */
    private float makeTransX(float x) {
        // The tapped point's distance from the image centre times (scale - 1), clamped to the
        // maximum pan; drawableWidth 1000, x 300, scale 3 gives (500-300)*2 = 400, under
        // (3000-1000)/2 = 1000.
        float tX = drawableWidth / 2 - x;
        tX = tX * (scale - 1);
        float maxX = (currentWidth - outWidth) / 2;
        tX = (Math.abs(tX) < maxX) ? tX : maxX * tX / Math.abs(tX);
        return tX;
    }

    /**
     * 移动动作y轴偏移量
     */
    private float makeTransY(float y) {
        float tY = drawableHeight / 2 - y;
        tY = tY * (scale - 1);
        float maxY = (currentHeight - outHeight) / 2;
        tY = (Math.abs(tY) < maxY) ? tY : maxY * tY / Math.abs(tY);
        return tY;
    }

    private boolean isMoveOutSlop(float slop) {
        return Math.abs(moveDistanceX) > slop || Math.abs(moveDistanceY) > slop;
    }

    /**
     * Pans only along an axis where the zoomed image is larger than the view, then clamps so no
     * gap opens at an edge.
     */
    protected void dragAction() {
        // 适合屏幕拖动的时候会出现抖动
        if (currentWidth > outWidth) {
            setTranslationX(getTranslationX() + moveDistanceX);
            layoutHorizontal();
        }
        if (currentHeight > outHeight) {
            setTranslationY(getTranslationY() + moveDistanceY);
            layoutVertical();
        }
    }

    /**
     * 图片缩放操作
     */
    public void zoomAction() {
        // Scales the whole view about its pivot, by default its centre, then recomputes the scaled
        // size. An axis that fits gets zero translation; one that overflows is clamped.
        setScaleX(scale);
        setScaleY(scale);
        currentWidth = drawableWidth * scale;
        currentHeight = drawableHeight * scale;
        if (currentWidth > outWidth) {
            layoutHorizontal();
        } else {
            setTranslationX(0);
        }
        if (currentHeight > outHeight) {
            layoutVertical();
        } else {
            setTranslationY(0);
        }
    }

    /**
     * 松手自动复位到默认缩放倍数以上
     */
    public void zoomActionAuto() {
        // Only raises the scale; a zoomed-in image keeps its zoom on release.
        if (defaultScale > scale) {
            scale = defaultScale;
            zoomAction();
        }
    }

    /**
     * 取得两个点之间的距离
     */
    protected float spaceBetweenPoints(MotionEvent event) {
        // Only pointers 0 and 1 count, so extra fingers are ignored.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 按当前缩放倍数计算新的倍数,并限制在缩放范围内
     */
    protected float makeSureScaleMultiple() {
        return makeSureScaleMultiple(scale);
    }

    /**
     * 按两指距离变化计算缩放倍数,并限制在缩放范围内
     */
    protected float makeSureScaleMultiple(float scale) {
        // Relative change: scale 2 with the spread going from 200 to 300 gives 3 before clamping.
        float tempScale = scale * spaceBetweenPointsNew / spaceBetweenPointsOld;
        if (tempScale <= minScaleMultiple) {
            tempScale = minScaleMultiple;
        } else if (tempScale > maxScaleMultiple) {
            tempScale = maxScaleMultiple;
        }
        return tempScale;
    }

    /**
     * 图片左右不能大于边框
     */
    protected void layoutHorizontal() {
        float curX = getTranslationX();
        // A centred image scaled about its centre overflows by (currentWidth - outWidth)/2 on each
        // side, so translation is held within plus or minus that.
        float maxX = (currentWidth - outWidth) / 2;
        if (curX > maxX) {
            setTranslationX(maxX);
        }
        if (curX < -maxX) {
            setTranslationX(-maxX);
        }
    }

    /**
     * 图片上下不能大于边框
     */
    protected void layoutVertical() {
        float curY = getTranslationY();
        float maxY = (currentHeight - outHeight) / 2;
        if (curY > maxY) {
            setTranslationY(maxY);
        }
        if (curY < -maxY) {
            setTranslationY(-maxY);
        }
    }

    /**
     * 全屏后缩放复位
     */
    public void fullScreenShow() {
        // Sets defaultScale back to 1 as well as scale, so the resting point changes too.
        defaultScale = 1f;
        scale = defaultScale;
        zoomAction();
        // 更新图片状态
        postInvalidate();
    }

    public void setMinScaleMultiple(float minScaleMultiple) {
        this.minScaleMultiple = minScaleMultiple;
    }

    public void setMaxScaleMultiple(float maxScaleMultiple) {
        this.maxScaleMultiple = maxScaleMultiple;
    }

    public void setSingleClick(SingleClick singleClick) {
        this.singleClick = singleClick;
    }


    public void clear() {
        scale = defaultScale;
        // Takes the view's laid-out size rather than the fitted image size and leaves translation
        // untouched; callers follow with zoomAction.
        currentWidth = getWidth();
        currentHeight = getHeight();
        setScaleX(scale);
        setScaleY(scale);
    }

    /**
     * 在没有缩放状态下切换图片
     */
    @Override
    public boolean notZoom() {
        // The 0.001 tolerance absorbs float error from pinch ratios.
        return Math.abs(scale - defaultScale) < 0.001;
    }

    /**
     * 图片和左边沿重合
     */
    @Override
    public boolean leftEdge() {
        // When the image fits, maxx is zero or negative, so an untranslated image counts as at
        // both edges and paging is allowed.
        float curx = getTranslationX();
        float maxx = (currentWidth - outWidth) / 2;
        return curx >= maxx;
    }

    /**
     * 图片和右边沿重合
     */
    @Override
    public boolean rightEdge() {
        float curx = getTranslationX();
        float maxx = (currentWidth - outWidth) / 2;
        return curx <= -maxx;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Each up or down hands the event to the current state, which then chooses the next one.
     */
    private interface TapState {
        void postTapTask(MotionEvent event);
    }

    private class PendingCheckForClick implements Runnable {

        @Override
        public void run() {
            // Posted TAP_TIMEOUT after a quick release; a new down removes it first, which is how
            // a second tap suppresses the single tap.
            mTapState = mTapDownState;
            if (singleClick != null) {
                singleClick.onSingleClick(ZoomImageView.this);
            }
        }
    }

    private class TapDownState implements TapState {

        @Override
        public void postTapTask(MotionEvent event) {
            // Downs farther apart than the double-tap timeout start a possible single tap and arm
            // the long-press check; closer ones apply the double tap at once.
            long currentClickDownTime = SystemClock.uptimeMillis();
            //两个点down的事件大于双击事件，认为是单击事件
            if (DOUBLE_TAP_TIMEOUT < currentClickDownTime - lastClickDownTime) {
                // single click
                postDelayed(mPendingCheckForLongPress, DEFAULT_LONG_PRESS_TIMEOUT);
                mTapState = mTapUpClick;
            } else {
                doSecondClick(event);
                // Its up only returns to TapDownState, so a double tap fires no single-tap
                // callback.
                mTapState = new TapUpDouble();
            }
            //重新记录两个点的时间
            lastClickDownTime = currentClickDownTime;

        }
    }

    private class PendingCheckForLongPress implements Runnable {

        @Override
        public void run() {
            // A handler returning true also sets mode to NONE, so further moves do not pan the
            // image.
            if (singleClick != null && singleClick.onLongClick(ZoomImageView.this)) {
                ZoomImageView.this.mode = ZoomImageView.NONE; // 长按已处理，重新设置回NONE状态，不跟手
            }

            // Set either way, so the following up fires no single tap.
            mTapState = mTapUpLong;

        }
    }

    private class TapUpClick implements TapState {

        @Override
        public void postTapTask(MotionEvent event) {
            long currentUpClickTime = SystemClock.uptimeMillis();
            // A release within TAP_TIMEOUT of the down schedules the single tap; a slower release
            // that came before the long-press timeout does nothing.
            if (TAP_TIMEOUT >= currentUpClickTime - lastClickDownTime) {
                postDelayed(mPendingCheckForClick, TAP_TIMEOUT);
            }
            mTapState = mTapDownState;
        }
    }

    //长按松开时间
    private class TapUpLong implements TapState {

        @Override
        public void postTapTask(MotionEvent event) {
            mTapState = mTapDownState;
        }
    }

    private class TapUpDouble implements TapState {

        @Override
        public void postTapTask(MotionEvent event) {
            mTapState = mTapDownState;
        }
    }

    private class TapUpMove implements TapState {

        @Override
        public void postTapTask(MotionEvent event) {
            mTapState = mTapDownState;
        }
    }

    /**
     * Both runnables are removed together on each down, up, cancel and drag or pinch.
     */
    private void removePendingCheck() {
        removeCallbacks(mPendingCheckForClick);
        removeCallbacks(mPendingCheckForLongPress);
    }

    /**
     * 点击事件
     */
    public interface SingleClick {
        /**
         * 单击放回
         *
         * @param v View
         */
        void onSingleClick(View v);

        /**
         * 长按返回
         *
         * @param v View
         * @return boolean
         */
        boolean onLongClick(View v);
    }

}
