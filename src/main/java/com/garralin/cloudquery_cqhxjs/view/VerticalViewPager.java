/*
 * Turns a horizontal ViewPager into a vertical one. Touch events are remapped so that a vertical
 * drag looks like a horizontal drag to the pager. A page transformer then moves each page from its
 * horizontal slot to a vertical one.
 */
package com.garralin.cloudquery_cqhxjs.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 上下翻页的 ViewPager：把触摸的横纵坐标互换交给 ViewPager，各页按纵向位移摆放
 */
public class VerticalViewPager extends ViewPager {
    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View view, float position) {
                // Pages more than one page away are made fully transparent so they don't show
                // through.
                if (position < -1 || position > 1) {
                    view.setAlpha(0);
                } else {
                    view.setAlpha(1);
                    // 抵消横向位移，改为纵向
                    view.setTranslationX(view.getWidth() * -position);
                    view.setTranslationY(position * view.getHeight());
                }
            }
        });
        // Edge glow would be drawn horizontally, which no longer matches the direction of motion.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Scales each axis by the view's proportions. On a 1080x1920 view, a touch at (0, 960) becomes
     * (540, 0), so a downward drag becomes a rightward drag. The event is changed in place.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;
        ev.setLocation(newX, newY);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Swapping a second time restores the original coordinates, which matters because child
        // views still receive the event when the pager does not intercept it.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}
