/*
 * Lays adapter views out left to right and scrolls them by a horizontal offset. On each pass,
 * onLayout drops all children and asks the adapter for a fresh view for every item. It places them
 * shifted left by mOffsetX and records in mMaxX how far the row can scroll. The gesture detector,
 * fed from dispatchTouchEvent, changes mOffsetX on scroll, requests a new layout and maps taps to
 * children.
 */
package com.garralin.cloudquery_cqhxjs.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表：适配器的各项从左到右排开，可左右拖动，点击一项时调用 OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    /**
     * Pixels scrolled from the left edge, kept between 0 and mMaxX.
     */
    private int mOffsetX = 0;
    private int mMaxX = 0;
    private final GestureDetector mGesture;
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            // An invalidated data set also returns the row to the left edge; a plain change keeps
            // the current offset.
            mOffsetX = 0;
            requestLayout();
            invalidate();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector go on to report scrolls and taps for
                // this gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, which raises the offset and
                // shows items further right. For example, with mMaxX 300 and offset 280, a
                // 50-pixel drag is clamped to 300.
                mOffsetX = Math.max(0, Math.min(mMaxX, mOffsetX + (int) distanceX));
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Rect rect = new Rect();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains((int) e.getX(), (int) e.getY())) {
                        // Child index i equals the adapter position, because onLayout adds one
                        // child per item starting at 0.
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        mOffsetX = 0;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Without an exact height, the first item's natural height is used; with no items the
        // height is 0.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : 0;
        if (height == 0 && mAdapter != null && mAdapter.getCount() > 0) {
            View v = mAdapter.getView(0, null, this);
            if (v.getLayoutParams() == null) {
                v.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = v.getMeasuredHeight();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Views are not recycled: getView receives null as convertView for every item on every
        // layout.
        removeAllViewsInLayout();
        if (mAdapter == null) {
            return;
        }
        int height = bottom - top;
        int x = -mOffsetX;
        int total = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View child = mAdapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, params, true);
            // The width is unconstrained so each child takes its own width, while the height is
            // forced to the view's height.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            child.layout(x, 0, x + child.getMeasuredWidth(), height);
            x += child.getMeasuredWidth();
            total += child.getMeasuredWidth();
        }
        // For example, children totalling 1000 pixels in a 720-pixel-wide view give mMaxX 280. If
        // the children fit, mMaxX is 0.
        mMaxX = Math.max(0, total - (right - left));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // The detector sees every event even when a child has already handled it, so a drag that
        // starts on a clickable child still scrolls.
        handled |= mGesture.onTouchEvent(ev);
        return handled;
    }
}
