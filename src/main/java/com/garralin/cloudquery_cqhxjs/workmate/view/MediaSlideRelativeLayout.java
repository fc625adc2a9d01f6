package com.garralin.cloudquery_cqhxjs.workmate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * The root of the media viewer. It watches vertical flings over its children (without taking the
 * touches from them) and reports a fling down or up to the OnFlingListener.
 */
public class MediaSlideRelativeLayout extends RelativeLayout {

    public interface OnFlingListener {
        void toBottom();

        void toTop();
    }

    private OnFlingListener mOnFlingListener;
    private final GestureDetector mGestureDetector;

    public MediaSlideRelativeLayout(Context context) {
        this(context, null);
    }

    public MediaSlideRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only a mainly vertical fling counts; a sideways one turns the pages.
                if (mOnFlingListener != null && e1 != null && e2 != null
                        && Math.abs(e2.getY() - e1.getY()) > Math.abs(e2.getX() - e1.getX())) {
                    if (velocityY > 0) {
                        mOnFlingListener.toBottom();
                    } else {
                        mOnFlingListener.toTop();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public void setOnFlingListener(OnFlingListener listener) {
        mOnFlingListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
