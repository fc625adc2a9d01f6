/*
 * Uses the same guard as ViewPagerFix but without the flag: an IllegalArgumentException from
 * either ViewPager touch handler is printed, and the event counts as neither intercepted nor
 * consumed. The one constructor is the XML-inflation form.
 */
package com.garralin.cloudquery_cqhxjs.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerFixed extends ViewPager {
	public ViewPagerFixed(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		try {
			return super.onInterceptTouchEvent(event);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			return super.onTouchEvent(event);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return false;
	}

}
