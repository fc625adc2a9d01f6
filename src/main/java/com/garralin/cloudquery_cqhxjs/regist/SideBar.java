/*
 * Custom view that draws 27 index letters in equal vertical slots and maps touch positions back to
 * slot indices. On a press or a drag, each newly entered slot is reported once to the callback and
 * highlighted; lifting or cancelling the touch clears the highlight. onDraw and onTouchEvent both
 * divide the height by LETTERS.length, so the letter drawn in a slot is the letter reported for
 * it.
 */
package com.garralin.cloudquery_cqhxjs.regist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字母索引条：A-Z 和 #，按下或滑动到某个字母时回调
 */
public class SideBar extends View {

    public interface OnStrSelectCallBack {
        void onStrSelect(int position, String str);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnStrSelectCallBack callBack;
    /**
     * -1 means no slot is highlighted; it is reset on release, so pressing the same letter again
     * reports it again.
     */
    private int selectedIndex = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 11sp converted to pixels, so the letters follow the user's font scale.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    public void setOnStrSelectCallBack(OnStrSelectCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == selectedIndex ? Color.rgb(0x1E, 0x88, 0xE5) : Color.GRAY);
            // The baseline sits a quarter of a slot above the slot's bottom: with a height of 540,
            // each slot is 20px, so "A" is drawn at y = 15.
            canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * (i + 1) - itemHeight / 4, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: with a height of 540, a touch at y = 100 gives 100 / 540 * 27 = 5, which is
        // "F"; a touch at or below the bottom gives 27, which the range check rejects.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Skipping an unchanged index prevents repeated callbacks while the finger drags
                // within one slot.
                if (index >= 0 && index < LETTERS.length && index != selectedIndex) {
                    selectedIndex = index;
                    if (callBack != null) {
                        callBack.onStrSelect(index, LETTERS[index]);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selectedIndex = -1;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
