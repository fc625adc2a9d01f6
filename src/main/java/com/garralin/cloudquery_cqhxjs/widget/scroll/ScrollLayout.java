/*
 * Moves its whole content vertically through its own scrollY, where negative values push the
 * content down; a stop's distance from the top is the negated scrollY. onInterceptTouchEvent
 * claims mainly vertical drags, and onTouchEvent then scrolls within the allowed range. On
 * release, settle picks a stop by fling direction or by nearest distance. smoothTo starts a
 * Scroller animation that computeScroll advances, and the stop is reported when the animation
 * ends; the scrollTo override reports progress on every change. onLayout recomputes the exit
 * position once the height is known and snaps to the current stop.
 */
package com.garralin.cloudquery_cqhxjs.widget.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * 可上下拖动的面板，停在三个位置之一：
 * OPENED 半展开（内容顶部距本控件顶部 maxOffset），CLOSED 完全展开（距顶部 minOffset），
 * EXIT 收起（只露出底部 setExitOffset 给的高度，exitOffset 为此时距顶部的距离）。
 * 拖动松手后滑到最近的位置；关联的 ContentScrollView 不在顶部时，向下的拖动交给它滚动。
 */
public class ScrollLayout extends FrameLayout {

    public enum Status {
        EXIT, OPENED, CLOSED
    }

    /**
     * 面板的滚动监听
     */
    public interface OnScrollChangedListener {
        /** 拖动中：0 为 CLOSED 的位置，1 为 OPENED，大于 1 为 OPENED 以下（向 EXIT） */
        void onScrollProgressChanged(float currentProgress);

        /** 滑动结束，停在 status */
        void onScrollFinished(Status status);

        /** 关联的滚动内容滚动到 top */
        void onChildScroll(int top);
    }

    private static final int ANIMATION_DURATION = 300;

    private final Scroller scroller;
    private final int touchSlop;
    /**
     * Four times the system minimum, so only fast flings choose a stop by direction.
     */
    private final int minFlingVelocity;
    /**
     * Obtained lazily at the first touch event and recycled on up or cancel.
     */
    private VelocityTracker velocityTracker;

    /**
     * Set when an animation starts, not when it ends.
     */
    private Status currentStatus = Status.OPENED;
    public int minOffset = 0;
    public int maxOffset = 0;
    /**
     * The derived top offset of the EXIT stop, recomputed in setExitOffset and onLayout.
     */
    public int exitOffset = 0;
    /**
     * The height left visible at the bottom in the EXIT state.
     */
    private int exitHeight = 0;
    private boolean isEnable = true;
    /**
     * When false, drags stop at OPENED and settle never chooses EXIT.
     */
    private boolean isSupportExit = false;
    private boolean isAllowHorizontalScroll = true;
    private OnScrollChangedListener listener;
    private ContentScrollView associatedScrollView;

    private float lastY;
    private float downX;
    private float downY;
    private boolean dragging;

    public ScrollLayout(Context context) {
        this(context, null);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 4;
    }

    public void setMinOffset(int minOffset) {
        this.minOffset = minOffset;
    }

    public void setMaxOffset(int maxOffset) {
        this.maxOffset = maxOffset;
        // Snaps at once if the panel is resting open, so the new offset shows without animation.
        if (currentStatus == Status.OPENED) {
            scrollTo(0, -maxOffset);
        }
    }

    public void setExitOffset(int exitOffset) {
        // The argument is the height of the visible strip, not an offset; for example, 120 px on a
        // 1000 px view gives exitY() -880 and exitOffset 880.
        this.exitHeight = exitOffset;
        this.exitOffset = -exitY();
        if (currentStatus == Status.EXIT) {
            scrollTo(0, exitY());
        }
    }

    public void setEnable(boolean enable) {
        this.isEnable = enable;
    }

    public void setIsSupportExit(boolean isSupportExit) {
        this.isSupportExit = isSupportExit;
    }

    public void setAllowHorizontalScroll(boolean isAllowHorizontalScroll) {
        this.isAllowHorizontalScroll = isAllowHorizontalScroll;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    public void setAssociatedScrollView(ContentScrollView scrollView) {
        this.associatedScrollView = scrollView;
        if (scrollView != null) {
            scrollView.setScrollLayout(this);
        }
    }

    public Status getCurrentStatus() {
        return currentStatus;
    }

    public void setToOpen() {
        smoothTo(-maxOffset, Status.OPENED);
    }

    public void setToClosed() {
        smoothTo(-minOffset, Status.CLOSED);
    }

    public void setToExit() {
        smoothTo(exitY(), Status.EXIT);
    }

    /** 立即收起，不带动画 */
    public void scrollToExit() {
        scroller.abortAnimation();
        scrollTo(0, exitY());
        finish(Status.EXIT);
    }

    void onChildScroll(int top) {
        if (listener != null) {
            listener.onChildScroll(top);
        }
    }

    private int exitY() {
        // Before layout the display height is used instead, which is why onLayout recomputes
        // exitOffset.
        int h = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        return -(h - exitHeight);
    }

    private int lowestY() {
        // The most negative scrollY a drag can reach.
        return isSupportExit ? exitY() : -maxOffset;
    }

    private void smoothTo(int y, Status status) {
        scroller.abortAnimation();
        currentStatus = status;
        int dy = y - getScrollY();
        // The duration in ms equals the distance in px, capped at 300 and at least 1; for example,
        // a 120 px move takes 120 ms and a 500 px move takes 300 ms.
        scroller.startScroll(0, getScrollY(), 0, dy, Math.max(1, Math.min(ANIMATION_DURATION, Math.abs(dy))));
        invalidate();
    }

    private void finish(Status status) {
        currentStatus = status;
        if (listener != null) {
            listener.onScrollFinished(status);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
            // Reports once, on the frame where the scroller completes; an aborted animation
            // reports nothing, because computeScrollOffset returns false after abortAnimation.
            if (scroller.isFinished()) {
                finish(currentStatus);
            }
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        // Skipped when the minimum and maximum offsets are equal, which avoids dividing by zero.
        if (listener != null && maxOffset != minOffset) {
            // For example, minOffset 100, maxOffset 500 and y -300 give (300 - 100) / 400 = 0.5,
            // while y -700 gives 1.5.
            listener.onScrollProgressChanged((float) (-y - minOffset) / (maxOffset - minOffset));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnable) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = lastY = ev.getY();
                dragging = false;
                // 面板外（露出的地图等）不处理
                if (ev.getY() < -getScrollY()) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (!isAllowHorizontalScroll && Math.abs(dx) > Math.abs(dy)) {
                    return false;
                }
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    // 展开时，向下拖且关联的内容未滚到顶部，交给内容滚动；向上拖交给内容
                    if (currentStatus == Status.CLOSED && (dy < 0 || (associatedScrollView != null && associatedScrollView.getScrollY() > 0))) {
                        return false;
                    }
                    dragging = true;
                    // Restarting from the current point keeps the first drag step from jumping by
                    // the slop distance.
                    lastY = ev.getY();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnable) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touches above the panel are not consumed, so this view gets no more events for
                // that gesture.
                if (event.getY() < -getScrollY()) {
                    return false;
                }
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up, which raises scrollY and lifts the panel.
                int delta = (int) (lastY - event.getY());
                lastY = event.getY();
                // Clamped between lowestY() and -minOffset; for example, with minOffset 100,
                // scrollY -300 and a 30 px upward move gives -270, while scrollY -100 stays where
                // it is.
                int y = Math.max(lowestY(), Math.min(-minOffset, getScrollY() + delta));
                scrollTo(0, y);
                dragging = true;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is in px per second, and a negative value means upward.
                velocityTracker.computeCurrentVelocity(1000);
                float vy = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (dragging) {
                    settle(vy);
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    /** 松手后滑到最近的位置（快速滑动时按方向） */
    private void settle(float velocityY) {
        int top = -getScrollY();
        // A fast fling picks the stop by direction. Upward goes to OPENED from below it and to
        // CLOSED from above it; for example, with maxOffset 500, top 600 opens and top 400 closes.
        // Downward goes to OPENED from above it and to EXIT from below it when EXIT is supported.
        if (Math.abs(velocityY) > minFlingVelocity) {
            if (velocityY < 0) {
                if (top > maxOffset) {
                    setToOpen();
                } else {
                    setToClosed();
                }
            } else if (top < maxOffset || !isSupportExit) {
                setToOpen();
            } else {
                setToExit();
            }
            return;
        }
        int exitTop = -exitY();
        int dClosed = Math.abs(top - minOffset);
        int dOpen = Math.abs(top - maxOffset);
        // Without EXIT, its distance is set to the maximum so that it never wins.
        int dExit = isSupportExit ? Math.abs(top - exitTop) : Integer.MAX_VALUE;
        // Ties favour CLOSED, then OPENED; for example, minOffset 100, maxOffset 500, exitTop 880
        // and top 650 give distances 550, 150 and 230, so OPENED wins.
        if (dClosed <= dOpen && dClosed <= dExit) {
            setToClosed();
        } else if (dOpen <= dExit) {
            setToOpen();
        } else {
            setToExit();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        exitOffset = -exitY();
        // Snaps only on a real size change and only while no animation runs, so a layout pass in
        // the middle of an animation does not cut it short.
        if (changed && scroller.isFinished()) {
            if (currentStatus == Status.OPENED) {
                scrollTo(0, -maxOffset);
            } else if (currentStatus == Status.CLOSED) {
                scrollTo(0, -minOffset);
            } else {
                scrollTo(0, exitY());
            }
        }
    }
}
