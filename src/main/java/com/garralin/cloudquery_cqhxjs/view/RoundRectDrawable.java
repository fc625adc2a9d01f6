/*
 * Draws a rectangle with its own radius per corner, filled, outlined or both. setBounds builds the
 * outline Path from the bounds, radii and stroke width, and draw only paints that cached path, so
 * bounds must be set before the first draw. setStrokeWidth rebuilds the path from the stored
 * bounds, while the radius setters only store values that take effect at the next setBounds.
 */
package com.garralin.cloudquery_cqhxjs.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class RoundRectDrawable extends Drawable {
    private int radiusBottomRight;
    private int radiusBottomLeft;
    private int radiusTopRight;
    private int radiusTopLeft;
    private int strokeColor = -16711681;
    private int strokeWidth = 0;
    private int fillColor;
    private final Paint paint;
    private int left;
    private int top;
    private int right;
    private int bottom;
    private Path path;
    /**
     * When true, the path is pulled in by half the stroke width so that the stroke, which is
     * centered on the path, stays within the bounds.
     */
    private final boolean insetStroke;

    public RoundRectDrawable(boolean insetStroke) {
        this(0, insetStroke);
    }

    public RoundRectDrawable(int radius, boolean insetStroke) {
        setCornerRadius(radius);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.insetStroke = insetStroke;
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
        setBounds(left, top, right, bottom);
    }

    public void setCornerRadii(int topLeft, int topRight, int bottomLeft,
                               int bottomRight) {
        radiusTopLeft = topLeft;
        radiusTopRight = topRight;
        radiusBottomLeft = bottomLeft;
        radiusBottomRight = bottomRight;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setCornerRadius(int radius) {
        radiusTopLeft = radius;
        radiusTopRight = radius;
        radiusBottomLeft = radius;
        radiusBottomRight = radius;
    }

    @Override
    public void draw(Canvas canvas) {
        // A fill color of 0 skips the fill and a stroke width of 0 or less skips the outline, so
        // with default settings nothing is drawn.
        if (fillColor != 0) {
            paint.setColor(fillColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(path, paint);
        }
        if (strokeWidth > 0) {
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.MITER);
            paint.setStrokeWidth(strokeWidth);
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the colors are; setAlpha and setColorFilter have no
        // effect.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // The uninset bounds are stored so setStrokeWidth can rebuild the path later.
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        RectF corner = null;

        // Keep the stroke inside the bounds
        if (insetStroke) {
            // Example: bounds 0,0,100,50 with stroke 4 become 2,2,98,48; integer division means a
            // stroke of 3 insets by only 1.
            left += strokeWidth / 2;
            top += strokeWidth / 2;
            right -= strokeWidth / 2;
            bottom -= strokeWidth / 2;
        }

        // The path runs clockwise from the end of the top-left arc. Each straight edge stops at
        // the next corner's radius, and each arc is a quarter circle inside a square twice that
        // radius on a side, starting at -90, 0, 90 and 180 degrees. A radius of 0 collapses the
        // square and leaves a sharp corner.
        path = new Path();
        path.moveTo(left + radiusTopLeft, top);

        path.lineTo(right - radiusTopRight, top);

        corner = new RectF(right - radiusTopRight * 2, top, right, top
                + radiusTopRight * 2);
        path.arcTo(corner, -90, 90);

        path.lineTo(right, bottom - radiusBottomRight);

        corner = new RectF(right - radiusBottomRight * 2, bottom
                - radiusBottomRight * 2, right, bottom);
        path.arcTo(corner, 0, 90);

        path.lineTo(left + radiusBottomLeft, bottom);

        corner = new RectF(left, bottom - radiusBottomLeft * 2, left
                + radiusBottomLeft * 2, bottom);
        path.arcTo(corner, 90, 90);

        path.lineTo(left, top + radiusTopLeft);

        corner = new RectF(left, top, left + radiusTopLeft * 2, top
                + radiusTopLeft * 2);
        path.arcTo(corner, 180, 90);
        path.close();
    }

}
