/*
 * Watches for horizontal swipes over its children and reports them through OnFlingListener.
 * onInterceptTouchEvent records the down point and the latest move point. It takes over the
 * gesture once horizontal travel passes 25 pixels and is more than twice the vertical travel.
 * onTouchEvent then reads those shared coordinates on ACTION_UP to choose a direction. Both
 * handlers step aside when isTouchPointInImgView finds the touch over a particular child, which
 * leaves the event to the children.
 */
package com.garralin.cloudquery_cqhxjs.cloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.garralin.cloudquery_cqhxjs.R;

public class SwitchPagerRelativeLayout  extends RelativeLayout {
    /**
     * Down point and latest move point. They are written only by onInterceptTouchEvent and read by
     * onTouchEvent.
     */
    float mPosX, mPosY, mCurPosX, mCurPosY;

    public SwitchPagerRelativeLayout(Context context) {
        super(context);
    }

    public SwitchPagerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchPagerRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Scans direct children for the image and table views by id. It returns true only when both
     * exist, the image view is not visible, the table view is visible, and the raw screen point
     * falls inside the image view's on-screen rectangle, edges included.
     */
    private boolean isTouchPointInImgView(MotionEvent ev) {
        View imgView = null;
        View tableView = null;
        boolean bInside = false;
        for(int i=0;i<getChildCount();i++) {
            if(getChildAt(i).getId() == R.id.cloudservice_detail_pic_content)
                imgView = getChildAt(i);
            if(getChildAt(i).getId() == R.id.vipcloud_detail_table_layout)
                tableView = getChildAt(i);
        }
        if (imgView == null || tableView == null || imgView.getVisibility()==View.VISIBLE || tableView.getVisibility()!=View.VISIBLE) {
            return bInside;
        }
        final int location[] = new int[2];
        imgView.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + imgView.getWidth();
        int bottom = top + imgView.getHeight();
        int rawX = (int) ev.getRawX();
        int rawY = (int) ev.getRawY();
        if (rawY >= top && rawY <= bottom && rawX >= left
                && rawX <= right) {
            bInside = true;
        }
        return bInside;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(isTouchPointInImgView(ev))
            return false;
        boolean bIntercept = false;
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                mPosX = ev.getX();
                mPosY = ev.getY();
                mCurPosX = mPosX;
                mCurPosY = mPosY;
                break;
            case MotionEvent.ACTION_MOVE:
                mCurPosX = ev.getX();
                mCurPosY = ev.getY();
                // Example: dx = 30 and dy = 10 give a ratio of 3, so the gesture is intercepted.
                // dx = 30 and dy = 20 give 1.5, so the gesture stays with the children. With dy =
                // 0 the float division yields infinity, which also intercepts.
                if(Math.abs(mCurPosX - mPosX)>25)
                {
                    if(Math.abs(mCurPosX - mPosX)/Math.abs(mCurPosY - mPosY)>2)
                        bIntercept = true;
                }
                break;
        }
        return bIntercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isTouchPointInImgView(ev))
            return false;
        // Moves are not tracked here, so the direction comes from the last coordinates stored
        // during interception. A positive delta over 25 calls toLeft and a negative one calls
        // toRight. Returning true keeps this layout receiving the rest of the gesture.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:// 手指松开.
                // 从左往右滑
                if ((mCurPosX - mPosX) > 0
                        && (Math.abs(mCurPosX - mPosX) > 25)) {
                    if(onFlingListener!=null)
                        onFlingListener.toLeft();


                } else if ((mCurPosX - mPosX) < 0
                        && (Math.abs(mCurPosX - mPosX) > 25)) {
                    if(onFlingListener!=null)
                        onFlingListener.toRight();

                }
                break;
        }
        return true;
    }
    private OnFlingListener onFlingListener;

    public void setOnFlingListener(OnFlingListener onFlingListener) {
        this.onFlingListener = onFlingListener;
    }
    public interface OnFlingListener {
        void toLeft();
        void toRight();
    }
}
