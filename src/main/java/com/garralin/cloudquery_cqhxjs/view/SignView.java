/*
 * Records finger strokes as a list of Paths and draws them as black, round-capped 6 dp lines. Each
 * touch-down starts a new Path, and the following move and up events extend it; lastX and lastY
 * carry the previous point from one event to the next. getImage replays the same paths onto a
 * white bitmap the size of the view, and clearPaths empties the list.
 */
package com.garralin.cloudquery_cqhxjs.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手写签名：手指画出的笔画，getImage 取白底的签名图片，clearPaths 清除重写
 */
public class SignView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds one Path per stroke, in drawing order. The paths are kept after the finger lifts so
     * that onDraw and getImage can replay them.
     */
    private final List<Path> paths = new ArrayList<Path>();
    /**
     * This is non-null only between a down and its up; moves that arrive without a down are
     * ignored.
     */
    private Path currentPath;
    private float lastX;
    private float lastY;

    public SignView(Context context) {
        this(context, null);
    }

    public SignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Path p : paths) {
            canvas.drawPath(p, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new Path();
                currentPath.moveTo(x, y);
                // The path is added at once, so even a tap without movement makes hasPaths true
                // and is drawn as a dot by the round cap.
                paths.add(currentPath);
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) {
                    // The previous point is the control point and the midpoint to the new point is
                    // the end, which smooths the line; for example, with last (0,0) and now
                    // (10,20) the curve ends at (5,10).
                    currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentPath != null) {
                    currentPath.lineTo(x, y);
                }
                currentPath = null;
                break;
            default:
                break;
        }
        // Saved after every action so that the next move has its previous point.
        lastX = x;
        lastY = y;
        invalidate();
        // Returning true keeps the view receiving the rest of the gesture after the down.
        return true;
    }

    /**
     * 是否已签名
     */
    public boolean hasPaths() {
        return !paths.isEmpty();
    }

    /**
     * 签名图片（白底，控件大小）；还没有签名时为null
     */
    public Bitmap getImage() {
        // Also returns null before layout, because a bitmap of zero size cannot be created.
        if (paths.isEmpty() || getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        Bitmap bmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // The bitmap is filled white first because it starts fully transparent; the view's own
        // background is not copied into it.
        canvas.drawColor(Color.WHITE);
        for (Path p : paths) {
            canvas.drawPath(p, paint);
        }
        return bmp;
    }

    /**
     * 清除签名
     */
    public void clearPaths() {
        paths.clear();
        currentPath = null;
        invalidate();
    }
}
