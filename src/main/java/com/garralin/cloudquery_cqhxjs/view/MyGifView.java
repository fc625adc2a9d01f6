/*
 * setMovieResource decodes a raw resource as a Movie and falls back to a Bitmap when that fails.
 * onMeasure sizes the view to whichever of the two is loaded. onDraw either draws the current
 * frame scaled to fit and schedules the next frame, or stretches the bitmap over the view.
 */
package com.garralin.cloudquery_cqhxjs.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * 播放 GIF 动画的控件（setMovieResource 指定资源）；资源不是 GIF 时显示为静态图片
 */
public class MyGifView extends View {
    private Movie movie;
    private Bitmap still;
    /**
     * Uptime of the first frame drawn. 0 means playback has not started yet, and setMovieResource
     * resets it so the loop restarts.
     */
    private long movieStart = 0;

    public MyGifView(Context context) {
        super(context);
    }

    public MyGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMovieResource(int resId) {
        InputStream is = getResources().openRawResource(resId);
        try {
            movie = Movie.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
        still = null;
        // A Movie with no duration and no width counts as not animated, so the same resource is
        // decoded again as a bitmap.
        if (movie == null || movie.duration() == 0 && movie.width() <= 0) {
            movie = null;
            still = BitmapFactory.decodeResource(getResources(), resId);
        }
        movieStart = 0;
        requestLayout();
        invalidate();
    }

    /**
     * 动画一遍的时长（毫秒），没有动画时为0
     */
    public int getMovieTime() {
        return movie == null ? 0 : movie.duration();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = movie != null ? movie.width() : still != null ? still.getWidth() : 0;
        int h = movie != null ? movie.height() : still != null ? still.getHeight() : 0;
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie != null) {
            long now = SystemClock.uptimeMillis();
            if (movieStart == 0) {
                movieStart = now;
            }
            // Time within the loop: for example, 2500 ms after start with a 1000 ms animation sets
            // the frame time to 500. A zero duration uses 1000 so the modulo never divides by
            // zero.
            int duration = movie.duration() > 0 ? movie.duration() : 1000;
            movie.setTime((int) ((now - movieStart) % duration));
            // The smaller ratio keeps the aspect ratio and fits the whole frame. Math.max(1, ...)
            // guards against a zero movie size.
            float scale = Math.min((float) getWidth() / Math.max(1, movie.width()), (float) getHeight() / Math.max(1, movie.height()));
            canvas.save();
            canvas.scale(scale, scale);
            movie.draw(canvas, 0, 0);
            canvas.restore();
            postInvalidateOnAnimation();
        } else if (still != null) {
            // The bitmap is stretched to the view's bounds without keeping its aspect ratio.
            canvas.drawBitmap(still, null, new android.graphics.Rect(0, 0, getWidth(), getHeight()), null);
        }
    }
}
