/*
 * A ScrollView that, once linked, passes every vertical scroll position to its ScrollLayout, which
 * relays it to its listener. ScrollLayout also reads this view's scrollY to decide whether a drag
 * belongs to the panel or to the content.
 */
package com.garralin.cloudquery_cqhxjs.widget.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollLayout 面板中的滚动内容：滚动位置告诉面板（OnScrollChangedListener.onChildScroll）
 */
public class ContentScrollView extends ScrollView {
    private ScrollLayout scrollLayout;

    public ContentScrollView(Context context) {
        super(context);
    }

    public ContentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Package-private and set by ScrollLayout.setAssociatedScrollView, so the links in both
     * directions stay in step.
     */
    void setScrollLayout(ScrollLayout scrollLayout) {
        this.scrollLayout = scrollLayout;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollLayout != null) {
            // t is the new vertical scroll offset in pixels, where 0 is the top.
            scrollLayout.onChildScroll(t);
        }
    }
}
