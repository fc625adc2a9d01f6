/*
 * Plain FrameLayout with only the two standard constructors, so it can be created in code or
 * inflated from XML.
 */
package com.garralin.cloudquery_cqhxjs.transition;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 界面切换时覆盖在内容之上的过渡层
 */
public class ScreenTransitionLayer extends FrameLayout {

    public ScreenTransitionLayer(Context context) {
        super(context);
    }

    public ScreenTransitionLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
