/*
 * Multi-line text field that keeps vertical drags for itself while its text is taller than its
 * visible area: on each touch it asks its parent not to intercept, and lifts that request when the
 * gesture ends, so an enclosing scroll container takes over drags only when the text fits.
 */
package com.garralin.cloudquery_cqhxjs.cloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 放在ScrollView中的多行输入框：内容能在输入框内滚动时，由输入框自己处理滑动，不交给外层ScrollView
 */
public class EditTextWithScrollView extends EditText {

    public EditTextWithScrollView(Context context) {
        super(context);
    }

    public EditTextWithScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextWithScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (canVerticalScroll()) {
            // Requested on every event of the gesture, including the first down, so the parent
            // cannot claim the moves that follow.
            getParent().requestDisallowInterceptTouchEvent(true);
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 内容高度超过可见高度时可以竖直滚动
     */
    private boolean canVerticalScroll() {
        int scrollY = getScrollY();
        // Example: a text layout 800 px high in a 400 px view with 20 px top and bottom padding
        // gives 800 - 360 = 440, so the field scrolls; before a layout exists the range is 0 and
        // the parent keeps the touch.
        int scrollRange = getLayout() == null ? 0 : getLayout().getHeight() - (getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom());
        return scrollRange > 0 && (scrollY > 0 || scrollY < scrollRange);
    }
}
