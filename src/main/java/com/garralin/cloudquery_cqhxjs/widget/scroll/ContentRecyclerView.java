/*
 * A RecyclerView subclass that passes its three standard constructors through unchanged; unlike
 * ContentScrollView, it has no link to ScrollLayout and reports no scroll position.
 */
package com.garralin.cloudquery_cqhxjs.widget.scroll;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * ScrollLayout 面板中的列表
 */
public class ContentRecyclerView extends RecyclerView {
    public ContentRecyclerView(Context context) {
        super(context);
    }

    public ContentRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
