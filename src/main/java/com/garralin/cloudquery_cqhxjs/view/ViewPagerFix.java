/*
 * A ViewPager whose touch handlers catch an IllegalArgumentException thrown by the base class,
 * print it and return a fallback value instead of passing it on.
 */
package com.garralin.cloudquery_cqhxjs.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * viewpager 会出现奔溃,重写viewpage,区拦截异常解决
 */
public class ViewPagerFix extends ViewPager {
    public ViewPagerFix(Context context) {
        super(context);
    }

    public ViewPagerFix(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * onInterceptTouchEvent returns this only when the base call throws; it is false until
     * setSlide changes it.
     */
    private boolean slide = false;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return slide;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // A touch event whose handling failed is reported as not consumed.
        return false;
    }

    public void setSlide(boolean slide) {
        this.slide = slide;
    }
}
