/*
 * Shows a vertical column of adapter views centred on currentItem, and rebuilds every child
 * whenever the current item, the adapter, the visible count or the adapter data changes. Dragging
 * moves one item per item height and tapping a row selects it. Both go through setCurrentItem,
 * which clamps the index and notifies the change listeners. Scroll listeners hear when a drag
 * starts and ends, and click listeners hear a tap before the row is selected. Movement happens in
 * whole steps, with no offset animation between items.
 */
package com.garralin.cloudquery_cqhxjs.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.garralin.cloudquery_cqhxjs.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖向显示当前项和上下若干项，上下拖动一项的高度换一项，点击上下的项选中它。
 * 当前项改变时通知 OnWheelChangedListener。
 */
public class WheelView extends LinearLayout {
    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = 5;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();
    private float lastY;
    /**
     * Drag distance not yet turned into item steps; a positive value means the finger moved down.
     */
    private float moved;
    /**
     * True from the first move of a drag until up or cancel, so start and finish are each reported
     * once per drag.
     */
    private boolean scrolling;

    /**
     * Registered only with the current adapter, so data changes there rebuild the rows.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        // Set directly, so change listeners are not told about the reset to 0.
        currentItem = 0;
        rebuild();
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // With no adapter or no items, the call is ignored and currentItem keeps its value.
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        // Clamped into range; for example, with 10 items, -2 becomes 0 and 15 becomes 9.
        index = Math.max(0, Math.min(viewAdapter.getItemsCount() - 1, index));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            rebuild();
            // Iterates over a copy so that a listener can remove itself during the callback.
            for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
                l.onChanged(this, old, currentItem);
            }
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    private void rebuild() {
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        // Shows half the count on each side, so 5 gives items current-2 to current+2; an even
        // count such as 4 also shows 5 rows.
        int half = visibleItems / 2;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            // Positions before the first item or after the last get an empty view, which keeps the
            // current item in the middle. Passing a null convertView means fresh views are made on
            // every rebuild.
            View v = (i >= 0 && i < viewAdapter.getItemsCount()) ? viewAdapter.getItem(i, null, this) : viewAdapter.getEmptyItem(null, this);
            if (v == null) {
                continue;
            }
            v.setAlpha(i == currentItem ? 1f : 0.4f);
            final int index = i;
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Click listeners run before the selection changes. The captured index may lie
                    // outside the items, in which case setCurrentItem clamps it, so tapping an
                    // empty row near the start selects item 0.
                    for (OnWheelClickedListener l : clickingListeners) {
                        l.onItemClicked(WheelView.this, index);
                    }
                    setCurrentItem(index);
                }
            });
            addView(v);
        }
    }

    /**
     * Uses the first row's laid-out height, or 40 dp before layout.
     */
    private int itemHeight() {
        if (getChildCount() > 0 && getChildAt(0).getHeight() > 0) {
            return getChildAt(0).getHeight();
        }
        return (int) (40 * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = ev.getY();
            moved = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - lastY) > itemHeight() / 4) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                moved = 0;
                // Returning true claims the gesture when no row took the down.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling) {
                    scrolling = true;
                    for (OnWheelScrollListener l : scrollingListeners) {
                        l.onScrollingStarted(this);
                    }
                }
                moved += event.getY() - lastY;
                lastY = event.getY();
                int h = itemHeight();
                // Steps once per whole item height and keeps the remainder; for example, h = 100
                // and moved = 250 steps to currentItem - 2 and leaves 50. Moving down selects
                // earlier items. At either end the steps are clamped, but the distance is still
                // used up.
                while (Math.abs(moved) >= h) {
                    setCurrentItem(currentItem + (moved > 0 ? -1 : 1));
                    moved += moved > 0 ? -h : h;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener l : scrollingListeners) {
                        l.onScrollingFinished(this);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
