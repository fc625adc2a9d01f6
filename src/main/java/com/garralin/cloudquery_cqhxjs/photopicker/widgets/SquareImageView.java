/*
 * Image view that always measures as a square, a third of the screen width less a small margin,
 * ignoring the parent's measure specs.
 */
package com.garralin.cloudquery_cqhxjs.photopicker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garralin.cloudquery_cqhxjs.photopicker.utils.ScreenUtils;

/**
 * 正方形的ImageView
 */
public class SquareImageView extends ImageView {
    Context context;
    int itemSize;

    public SquareImageView(Context context) {
        this(context, null);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Fixed at construction: a screen width of 1080 with dp2px returning 12 gives (1080 - 12)
        // / 3 = 356, and integer division drops any remainder.
        itemSize = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 4)) / 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(itemSize, itemSize);
    }
}
