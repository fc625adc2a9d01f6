/*
 * Renders views into ARGB_8888 bitmaps, stacks a header bitmap above a scroll view's full content,
 * and saves bitmaps as PNG; every bitmap created here is at least 1x1.
 */
package com.garralin.cloudquery_cqhxjs.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ScrollView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 视图截图
 */
public class ScreenShotUtil {

    /**
     * 视图当前显示内容的位图
     */
    public static Bitmap getViewBitmap(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        // A view not yet laid out is measured unconstrained and laid out at its wrapped size, so
        // it can still be drawn off screen.
        if (width <= 0 || height <= 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            width = view.getMeasuredWidth();
            height = view.getMeasuredHeight();
            view.layout(0, 0, width, height);
        }
        // Bitmap.createBitmap rejects zero sizes, hence the floor of 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * ScrollView全部内容（含未显示部分）的位图，背景为bgColor
     */
    public static Bitmap getScrollViewBitmap(ScrollView scrollView, int bgColor) {
        int height = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            // Summing child heights instead of using the scroll view's own height takes in the
            // part scrolled out of view.
            height += scrollView.getChildAt(i).getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(scrollView.getWidth(), 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Filled first because a new ARGB_8888 bitmap starts transparent.
        canvas.drawColor(bgColor);
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            scrollView.getChildAt(i).draw(canvas);
        }
        return bitmap;
    }

    /**
     * 把ScrollView全部内容拼接在top下方
     */
    public static Bitmap getScrollViewBitmapWithMarge(Bitmap top, ScrollView scrollView, int bgColor) {
        Bitmap content = getScrollViewBitmap(scrollView, bgColor);
        if (top == null) {
            return content;
        }
        // The wider image sets the width and the narrower leaves bgColor on its right; e.g. a 100
        // px high header over 2000 px of content gives 2100 px.
        int width = Math.max(top.getWidth(), content.getWidth());
        Bitmap result = Bitmap.createBitmap(width, top.getHeight() + content.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(bgColor);
        canvas.drawBitmap(top, 0, 0, null);
        canvas.drawBitmap(content, 0, top.getHeight(), null);
        return result;
    }

    /**
     * 以PNG保存位图
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return false;
        }
    }
}
