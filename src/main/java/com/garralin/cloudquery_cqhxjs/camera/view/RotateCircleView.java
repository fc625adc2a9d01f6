/*
 * Draws one dot orbiting the view's centre on a 50 dp circle at the angle from
 * RotationHolder.getAngle, read on every draw, so the dot moves only when the view is redrawn.
 * Callers can change the paint colour, fill style and stroke width.
 */
package com.garralin.cloudquery_cqhxjs.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.camera.orientation.RotationHolder;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;

public class RotateCircleView extends View {
    private float centerX;
    private float centerY;
    private float radius;
    private float dotRadius;
    private float angle;

    private Paint paint = null;

    public RotateCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public RotateCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RotateCircleView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Radius and dot size are converted from dp to pixels once, at construction.
        radius = DensityUtil.dip2px(getContext(), 50.0F);
        dotRadius = DensityUtil.dip2px(getContext(), 4.0F);

        paint = new Paint();
        paint.setColor(getContext().getResources().getColor(R.color.red));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null) {
            throw new NullPointerException();
        }

        // Width and height are divided as integers before the float assignment, so a width of 101
        // gives a centre of 50.
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        angle = RotationHolder.getAngle();
        // Angle runs clockwise from the top: 0 places the dot at (centerX, centerY − radius) and
        // 90 at (centerX + radius, centerY), since screen y grows downward.
        canvas.drawCircle((float) (centerX + radius * Math.sin(Math.toRadians(angle))), (float) (centerY - radius * Math.cos(Math.toRadians(angle))), this.dotRadius, paint);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    /**
     * STROKE draws only the dot's outline, at the width given by setStrokeWidth.
     */
    public void setFill(boolean fill) {
        if (fill) {
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }
    }

    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
    }

}
