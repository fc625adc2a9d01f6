// Stand-in for PhotoView 2.x (com.github.chrisbanes.photoview.PhotoView, JitPack only; the 1.x on Maven
// Central lacks getSuppMatrix): an ImageView that zooms. The picture is fitted to the view (base matrix, by
// the scale type asked for), and the user's zoom and pan (pinch, double tap, drag) make the supplementary
// matrix; what is drawn is base then supplementary. getSuppMatrix copies the supplementary matrix out;
// setDisplayMatrix(m) sets the supplementary matrix to m, as PhotoView 2.x does. A single tap is a click.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    /**
     * Zoom limits are fixed at 1, 2 and 4, with no setters; PhotoView's defaults are 1, 1.75 and
     * 3, and can be changed.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 4f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];
    private ScaleType fitType = ScaleType.FIT_CENTER;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (super.getScaleType() != ScaleType.MATRIX) {
            fitType = super.getScaleType();
        }
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getScale();
                if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE || factor > 1f)) {
                    // The factor is clamped so a pinch stops exactly at a limit; PhotoView applies
                    // the whole factor once the limit test passes.
                    factor = Math.max(MIN_SCALE / scale, Math.min(MAX_SCALE / scale, factor));
                    suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    applyMatrix();
                }
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                // Panning here is unbounded, even at scale 1, and there is no fling; PhotoView
                // checks the bounds after each drag.
                suppMatrix.postTranslate(-dx, -dy);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap here jumps between 2 and 1 without animation; PhotoView animates
                // and steps from mid scale to max scale before returning to min.
                float target = getScale() < MID_SCALE - 0.01f ? MID_SCALE : MIN_SCALE;
                float factor = target / getScale();
                suppMatrix.postScale(factor, factor, e.getX(), e.getY());
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
        updateBaseMatrix();
    }

    /**
     * A MATRIX request is silently ignored here, where PhotoView throws IllegalStateException.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        // The view always draws through its matrix; the type asked for decides how the picture is fitted.
        if (scaleType != null && scaleType != ScaleType.MATRIX) {
            if (baseMatrix == null) {
                super.setScaleType(scaleType); // still in ImageView's constructor: read back once constructed
                return;
            }
            fitType = scaleType;
            updateBaseMatrix();
        }
    }

    @Override
    public ScaleType getScaleType() {
        return fitType;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (suppMatrix == null) {
            return; // still in ImageView's constructor; fitted once constructed
        }
        suppMatrix.reset();
        updateBaseMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        if (changed) {
            updateBaseMatrix();
        }
        return changed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE + 0.01f);
        }
        return true;
    }

    /** getSuppMatrix: copies the user's zoom and pan into matrix. */
    public void getSuppMatrix(Matrix matrix) {
        matrix.set(suppMatrix);
    }

    /** setDisplayMatrix: takes finalMatrix as the user's zoom and pan (a matrix from getSuppMatrix). */
    public boolean setDisplayMatrix(Matrix finalMatrix) {
        // A null matrix just gives false here, where PhotoView throws IllegalArgumentException; no
        // bounds check follows either.
        if (finalMatrix == null || getDrawable() == null) {
            return false;
        }
        suppMatrix.set(finalMatrix);
        applyMatrix();
        return true;
    }

    private float getScale() {
        suppMatrix.getValues(values);
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X] + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        baseMatrix.reset();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            int dw = d.getIntrinsicWidth();
            int dh = d.getIntrinsicHeight();
            float sx = vw / (float) dw;
            float sy = vh / (float) dh;
            RectF src = new RectF(0, 0, dw, dh);
            RectF dst = new RectF(0, 0, vw, vh);
            if (fitType == ScaleType.CENTER) {
                baseMatrix.postTranslate((vw - dw) / 2f, (vh - dh) / 2f);
            } else if (fitType == ScaleType.CENTER_CROP) {
                float s = Math.max(sx, sy);
                baseMatrix.postScale(s, s);
                baseMatrix.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
            } else if (fitType == ScaleType.CENTER_INSIDE) {
                float s = Math.min(1f, Math.min(sx, sy));
                baseMatrix.postScale(s, s);
                baseMatrix.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
            } else if (fitType == ScaleType.FIT_XY) {
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
            } else if (fitType == ScaleType.FIT_START) {
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.START);
            } else if (fitType == ScaleType.FIT_END) {
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.END);
            } else {
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
            }
        }
        applyMatrix();
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
    }
}
