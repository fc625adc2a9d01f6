/*
 * Sizes text for a Paint: height is descent minus the negative ascent, e.g. 7 - (-28) = 35; null
 * text has width 0.
 */
package com.garralin.cloudquery_cqhxjs.util;

import android.graphics.Paint;

/**
 * 文字绘制尺寸
 */
public class TextPaintUtil {

    public static float getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    public static float getTextWidth(Paint paint, String text) {
        return text == null ? 0 : paint.measureText(text);
    }
}
