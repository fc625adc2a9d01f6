/*
 * Image view that darkens while pressed: a press multiplies its drawable, or its background when
 * there is no drawable, by gray, and lifting or cancelling the touch clears the filter. Touches go
 * to a GestureDetector that turns a single tap into performClick and a long press into
 * performLongClick.
 */
package com.garralin.cloudquery_cqhxjs.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class FilterImageView extends ImageView implements GestureDetector.OnGestureListener {
    private GestureDetector gestureDetector;

    public FilterImageView(Context context, AttributeSet attributeSet){
        super(context, attributeSet);

        gestureDetector = new GestureDetector(context, this);
    }

    private void applyFilter(){
        Drawable drawable = getDrawable();
        if(drawable == null){
            drawable = getBackground();
        }

        if(drawable != null){
            drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        }
    }

    private void clearFilter(){
        Drawable drawable = getDrawable();
        if(drawable == null){
            drawable = getBackground();
        }

        if(drawable != null){
            drawable.clearColorFilter();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The filter is cleared before the detector sees the event, so it goes away even when no
        // tap or long press is recognised.
        if(event.getActionMasked() == MotionEvent.ACTION_CANCEL || event.getActionMasked() == MotionEvent.ACTION_UP){
            clearFilter();
        }
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true makes the detector keep tracking the gesture, which it needs to report
        // taps and long presses.
        applyFilter();
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        performClick();
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        performLongClick();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
