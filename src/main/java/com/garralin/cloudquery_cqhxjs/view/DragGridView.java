/*
 * Extends GridView so that a long press starts a drag, fading the pressed item to half opacity and
 * remembering its position in dragPosition. While a drag is active, onTouchEvent consumes move
 * events and reports each change of cell under the finger to the listener. It then moves the fade
 * to the new cell. Up or cancel ends the drag and restores full opacity to all visible children.
 */
package com.garralin.cloudquery_cqhxjs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * 可拖动排序的网格：长按一项后拖动，经过别的位置时通过 OnItemMoveListener 通知移动（由调用者调整数据并刷新）
 */
public class DragGridView extends GridView {

    public interface OnItemMoveListener {
        void onItemMoved(int fromIndex, int toIndex);
    }

    private OnItemMoveListener onItemMoveListener;
    /**
     * INVALID_POSITION means no drag is in progress; any other value is the adapter position of
     * the dragged item.
     */
    private int dragPosition = INVALID_POSITION;

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                dragPosition = position;
                view.setAlpha(0.5f);
                return true;
            }
        });
    }

    public void setOnChangeListener(OnItemMoveListener listener) {
        this.onItemMoveListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition != INVALID_POSITION) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                    if (position != INVALID_POSITION && position != dragPosition) {
                        if (onItemMoveListener != null) {
                            onItemMoveListener.onItemMoved(dragPosition, position);
                        }
                        // Tracks the item at its new position, so the next move is reported from
                        // here. For example, dragging from 2 across 3 to 4 reports (2,3) and then
                        // (3,4).
                        dragPosition = position;
                        resetAlpha();
                        // Child views are indexed from the first visible position, so that
                        // position is subtracted. v is null if the cell is off screen.
                        View v = getChildAt(dragPosition - getFirstVisiblePosition());
                        if (v != null) {
                            v.setAlpha(0.5f);
                        }
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragPosition = INVALID_POSITION;
                    resetAlpha();
                    return true;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void resetAlpha() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(1f);
        }
    }
}
