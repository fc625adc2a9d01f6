/*
 * Wraps the support ViewPager so that touch dispatch catches IllegalArgumentException and
 * ArrayIndexOutOfBoundsException thrown by the base class and reports the event as unhandled
 * instead of letting it propagate.
 */
package com.garralin.cloudquery_cqhxjs.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FixedViewPager extends ViewPager {

    public FixedViewPager(Context context) {
        super(context);
    }

    public FixedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }
}
