/*
 * Builds a horizontal row of equal-width text segments inside a rounded blue outline, and draws
 * exactly one segment as selected. The labels come from the texts attribute at inflation or from
 * setTexts, and setTexts rebuilds every child. Tapping a child marks it selected and then tells
 * the listener. selectedIndex survives rebuilds and is clamped to the new segment count. The
 * view's own clickable flag works as a switch that makes all segment taps do nothing.
 */
package com.garralin.cloudquery_cqhxjs.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;

/**
 * 分段选择控件：一行按钮，选中一个。按钮文字来自属性 app:texts（用 | 分隔，如 "图表|地图"）或 setTexts。
 */
public class SegmentControl extends LinearLayout {
    private static final int COLOR_SELECTED = Color.parseColor("#1E88E5");

    public interface SegmentClickListener {
        void onSegmentClick(int index);
    }

    private SegmentClickListener listener;
    private int selectedIndex = 0;

    public SegmentControl(Context context) {
        this(context, null);
    }

    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // 默认可点（布局或页面可设为不可点，如离线地图加载中），否则各段的点击都被忽略
        setClickable(attrs == null || attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "clickable", true));
        GradientDrawable border = new GradientDrawable();
        border.setStroke(DensityUtil.dip2px(context, 1), COLOR_SELECTED);
        border.setCornerRadius(DensityUtil.dip2px(context, 4));
        setBackground(border);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SegmentControl);
            String texts = a.getString(R.styleable.SegmentControl_texts);
            a.recycle();
            if (texts != null) {
                // split takes a regular expression, so the bar is escaped; "A|B" gives two
                // segments.
                setTexts(texts.split("\\|"));
            }
        }
    }

    /**
     * 设置各段的文字
     */
    public void setTexts(String... texts) {
        removeAllViews();
        for (int i = 0; i < texts.length; i++) {
            final int index = i;
            TextView tv = new TextView(getContext());
            tv.setText(texts[i]);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            int pad = DensityUtil.dip2px(getContext(), 6);
            tv.setPadding(pad * 2, pad, pad * 2, pad);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is checked on every tap rather than once when the listener is attached,
                    // so a later setClickable call takes effect at once.
                    if (!isClickable()) {
                        return;
                    }
                    setSelectedIndex(index);
                    if (listener != null) {
                        listener.onSegmentClick(index);
                    }
                }
            });
            // A width of 0 with weight 1 splits the row evenly; for example, three labels in a 300
            // px row get 100 px each.
            addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Keeps the old selection when it still exists. For example, index 3 with two new labels
        // becomes min(3, 1) = 1, and an empty array gives 0. The listener is not notified.
        setSelectedIndex(Math.min(selectedIndex, Math.max(0, texts.length - 1)));
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Only restyles the children: it neither calls the listener nor checks the range, so an index
     * outside the children leaves every segment in the unselected colours. Each child is cast to
     * TextView, so only setTexts may add children.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tv = (TextView) getChildAt(i);
            tv.setBackgroundColor(i == index ? COLOR_SELECTED : Color.TRANSPARENT);
            tv.setTextColor(i == index ? Color.WHITE : COLOR_SELECTED);
        }
    }

    public void setOnSegmentControlClickListener(SegmentClickListener listener) {
        this.listener = listener;
    }
}
