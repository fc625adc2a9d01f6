/*
 * Places the first child at full width and any later children side by side to its right, outside
 * the visible area, then reveals them by scrolling the content horizontally. onInterceptTouchEvent
 * decides when a drag starts and onTouchEvent follows it; on release the row snaps fully open or
 * closed through a Scroller that computeScroll advances. A static field shared by every instance
 * holds the one open row, so opening or touching a row closes the previous one. That field is
 * cleared on close and on detach. With swipe disabled, all touch handling falls back to the
 * ViewGroup defaults.
 */
package com.garralin.cloudquery_cqhxjs.view.cehua;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 侧滑菜单的列表行：第一个子控件是内容，其后的子控件是右侧的菜单按钮，向左滑出，向右或点别处收回。
 * 同一时刻只有一行展开。
 */
public class SwipeMenuLayout extends ViewGroup {

    public interface OnSwipedListener {
        void onSwipedExpand();

        void onSwipedClose();
    }

    /** 当前展开的行 */
    private static SwipeMenuLayout sExpanded;

    private final Scroller scroller;
    private final int touchSlop;
    private boolean swipeEnable = true;
    /**
     * The sum of the measured widths of the visible menu children, recomputed in every onMeasure;
     * it is the scroll limit for opening.
     */
    private int menuWidth;
    private float downX;
    private float downY;
    private float lastX;
    /**
     * Set once a horizontal move passes the touch slop. It decides whether a release snaps the
     * menu or is left to the normal click handling.
     */
    private boolean dragging;
    private OnSwipedListener onSwipedListener;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Being clickable lets a plain tap reach super.onTouchEvent as a click, and makes the down
        // return true so the row receives the moves that follow.
        setClickable(true);
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
    }

    public boolean isSwipeEnable() {
        return swipeEnable;
    }

    public void setOnSwipedListener(OnSwipedListener onSwipedListener) {
        this.onSwipedListener = onSwipedListener;
    }

    /**
     * 展开后的处理：记下本行为展开的行，收回其它行
     */
    public void handleExpand() {
        if (sExpanded != null && sExpanded != this) {
            sExpanded.smoothClose();
        }
        sExpanded = this;
    }

    /**
     * Animates from wherever the row currently sits to menuWidth, using the Scroller's default
     * duration. The listener fires when the animation starts, not when it ends.
     */
    public void smoothExpand() {
        handleExpand();
        scroller.startScroll(getScrollX(), 0, menuWidth - getScrollX(), 0);
        invalidate();
        if (onSwipedListener != null) {
            onSwipedListener.onSwipedExpand();
        }
    }

    public void smoothClose() {
        if (sExpanded == this) {
            sExpanded = null;
        }
        scroller.startScroll(getScrollX(), 0, -getScrollX(), 0);
        invalidate();
        if (onSwipedListener != null) {
            onSwipedListener.onSwipedClose();
        }
    }

    /**
     * 立即收回菜单
     */
    public void closeMenu() {
        if (sExpanded == this) {
            sExpanded = null;
        }
        scroller.abortAnimation();
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        menuWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The first pass measures only the content child to learn the row height, so menu
            // heights are not considered; if child 0 is gone, the height stays 0.
            if (i == 0) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                height = Math.max(height, child.getMeasuredHeight());
                // When the width is unspecified, the row takes the content child's own width.
                if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                    width = child.getMeasuredWidth();
                }
            }
        }
        // Every visible child is then measured at exactly that height, so the menu buttons stretch
        // to the full row height.
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (i == 0) {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            } else {
                LayoutParams lp = child.getLayoutParams();
                // A menu child's width comes from a positive layout width, such as 80 px;
                // match_parent and wrap_content fall back to the child's own unspecified
                // measurement.
                int w = lp.width > 0 ? lp.width : 0;
                child.measure(w > 0 ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightSpec);
                menuWidth += child.getMeasuredWidth();
            }
        }
        // The measured width leaves out the menu, which lies past the right edge.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Children are placed left to right from 0, so the menu starts at x = content width
            // and comes into view as scrollX grows.
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Both handlers record the down point, because onTouchEvent may receive the down
                // directly when no child takes it.
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // Touching any other row closes the row that is open.
                if (sExpanded != null && sExpanded != this) {
                    sExpanded.smoothClose();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // Intercepts only a mainly horizontal move beyond the slop, such as dx 30 and dy
                // 10 with a slop of 16; vertical moves stay with the child and the list.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    // Stops the parent list from taking over the gesture as a vertical scroll.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // 展开时点内容区域：收回，不当作点击
                if (getScrollX() > 0 && ev.getX() < getWidth() - getScrollX()) {
                    smoothClose();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves left, which increases scrollX and reveals more of
                // the menu.
                float dx = lastX - ev.getX();
                lastX = ev.getX();
                // Covers drags that reach this handler without interception, such as when the row
                // itself took the down.
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // Clamped to the range 0..menuWidth, so the scroll never overshoots in either
                    // direction.
                    scrollTo((int) Math.max(0, Math.min(menuWidth, getScrollX() + dx)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Snaps according to the halfway point; for example, with menuWidth 200,
                    // scrollX 120 opens the menu and 100 closes it.
                    if (getScrollX() > menuWidth / 2) {
                        smoothExpand();
                    } else {
                        smoothClose();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        // Events that are not part of a drag fall through, so a tap is still handled as a click.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the scroller's current position and schedules another frame until
        // the animation is done.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Keeps the static field from pointing at a row that is no longer on screen, which a later
        // touch would otherwise try to close.
        if (sExpanded == this) {
            sExpanded = null;
        }
        super.onDetachedFromWindow();
    }
}
