/*
 * Lets the user drag an image view around the screen and snaps it to the nearer side edge on
 * release. The screen size is read once, when the view is built, and keeps the view inside the
 * screen while it is dragged. Touch down records the finger's offset and the start position. Each
 * move shifts the view by the finger's change, and release places the view and decides whether the
 * gesture was a drag.
 */
package com.garralin.cloudquery_cqhxjs.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.garralin.cloudquery_cqhxjs.util.DensityUtil;

public class FloatingImageView extends AppCompatImageView {
    private float downX;
    private float downY;
    float startViewX = 0, startViewY = 0;
    int screenWidth, screenHeight;

    public FloatingImageView(Context context) {
        this(context, null);
    }

    public FloatingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //获取屏幕宽高
        WindowManager windowManager =
                (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean flag = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                startViewX = getX();
                startViewY = getY();
                break;
            case MotionEvent.ACTION_MOVE:
                //移动的距离
                float moveX = event.getX() - downX;
                float moveY = event.getY() - downY;
                //移动中动态设置位置
                float viewX = getX();
                float viewY = getY();
                int width = getWidth();
                int height = getHeight();
                if (viewX + moveX + width > screenWidth) {
                    setX(screenWidth - width);
                } else if (viewX + moveX <= 0) {
                    setX(0);
                } else {
                    setX(viewX + moveX);
                }
                if (viewY + moveY + height > screenHeight) {
                    setY(screenHeight - height);
                } else if (viewY + moveY <= 0) {
                    setY(0);
                } else {
                    setY(viewY + moveY);
                }

                break;
            case MotionEvent.ACTION_UP:
                float noSetX = getX();
                float noSetY = getY();

                // Integer division: a 1080 px wide screen gives 540, so a view left at x 600 snaps
                // to 1080 minus its width minus 5 dp.
                float halfWidth = screenWidth / 2;
                if (getX() > halfWidth) {
                    setX(screenWidth - getWidth() - DensityUtil.dip2px(getContext(), 5));
                } else {
                    setX(DensityUtil.dip2px(getContext(), 5));
                }
                // Compares against the position from before the snap, so only the finger's own
                // travel counts. For a move over 10 px, returning true without calling super keeps
                // the release from also acting as a click.
                if (Math.abs(startViewX - noSetX) > 10 || Math.abs(startViewY - noSetY) > 10) {
                    flag = true;
                }
                break;
            default:
                break;
        }
        if (flag) {
            return flag;
        }
        return super.onTouchEvent(event);
    }
}
