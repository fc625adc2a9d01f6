/*
 * A dialog that reports touches landing outside its window to an OnOutsideTouchListener instead of
 * passing them to the default Dialog handling. isTouchOutside compares the event coordinates,
 * which are relative to the decor view, with the view's size widened by the window touch slop.
 */
package com.garralin.cloudquery_cqhxjs.view;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class OutsideTouchDialog extends Dialog {

	public interface OnOutsideTouchListener {
		void onOutsideTouch();
	}

	private OnOutsideTouchListener listener;

	public OutsideTouchDialog(Context context, int defStyle) {
		super(context, defStyle);
	}

	private boolean isTouchOutside(Context context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int threshold = ViewConfiguration.get(context)
				.getScaledWindowTouchSlop();
		final View decorView = getWindow().getDecorView();
		// For example, with a slop of 10, a point at x = -5 still counts as inside, while x = -11
		// counts as outside.
		return (x < -threshold) || (y < -threshold)
				|| (x > (decorView.getWidth() + threshold))
				|| (y > (decorView.getHeight() + threshold));
	}

	public void setOnOutsideTouchListener(OnOutsideTouchListener l) {
		this.listener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		boolean touchOutside = isTouchOutside(getContext(), event);
		// Without a listener, or for a touch inside the window, the event falls through to
		// Dialog.onTouchEvent and gets its normal handling.
		if (touchOutside && listener != null) {
			listener.onOutsideTouch();
			handled = true;
		}
		if (!handled) {
			return super.onTouchEvent(event);
		}
		return true;
	}

}
