/*
 * Layout that inflates a camera surface view, a focus indicator and a zoom seek bar and wires
 * touch input to them. A one-finger tap focuses at the touch point and starts the focus indicator;
 * a two-finger pinch changes zoom and shows the seek bar, which is hidden two seconds after
 * release; dragging the seek bar also sets zoom. Capture, flash and preview calls are passed
 * through to the camera surface view.
 */
package com.garralin.cloudquery_cqhxjs.camera.view;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.garralin.cloudquery_cqhxjs.R;

public class PicCameraContainer extends RelativeLayout {

    private CameraSurfaceView cameraSurfaceView;
    private FocusImageView focusImageView;
    private SeekBar zoomSeekBar;
    private Handler handler;

    public PicCameraContainer(Context context) {
        super(context);
        initView(context);
    }

    public PicCameraContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PicCameraContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The seek bar range and listener are set only when the surface view reports a positive
     * maximum zoom.
     */
    private void initView(Context context) {
        inflate(context, R.layout.piccameracontainer, this);
        handler = new Handler();
        cameraSurfaceView = findViewById(R.id.piccamera_cameraSurfaceView);
        focusImageView = findViewById(R.id.piccamera_focusImageView);
        zoomSeekBar = findViewById(R.id.piccamera_zoomSeekBar);

        setOnTouchListener(new ZoomTouchListener());
        int maxZoom = cameraSurfaceView.getMaxZoom();
        if (maxZoom > 0) {
            zoomSeekBar.setMax(maxZoom);
            zoomSeekBar.setOnSeekBarChangeListener(zoomChangeListener);
        }

    }

    public int takePicture(Camera.PictureCallback pictureDataCallback) {
        return cameraSurfaceView.takePicture(pictureDataCallback);
    }

    /**
     * 预览缩放
     */
    private final SeekBar.OnSeekBarChangeListener zoomChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            cameraSurfaceView.setZoom(i);

            // Hide runnables are posted with zoomSeekBar as the token, so removing that token
            // cancels the earlier hide and each change restarts the two-second timer.
            handler.removeCallbacksAndMessages(zoomSeekBar);
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    zoomSeekBar.setVisibility(GONE);
                }
            }, zoomSeekBar, SystemClock.uptimeMillis() + 2 * 1000);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * 对焦结果回调
     */
    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (success) {
                focusImageView.onFocusSuccess();
            } else {
                focusImageView.onFocusFailed();
            }
        }
    };

    private final class ZoomTouchListener implements View.OnTouchListener {

        /**
         * 0 means a single-finger touch that ends in focus; 1 means a second finger went down and
         * the gesture is a pinch.
         */
        private int touchMode = 0;
        private float lastSpacing;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    touchMode = 0;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (zoomSeekBar != null) {
                        handler.removeCallbacksAndMessages(zoomSeekBar);
                        zoomSeekBar.setVisibility(VISIBLE);
                        touchMode = 1;
                        lastSpacing = spacing(event);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchMode == 1 && event.getPointerCount() >= 2) {
                        float endSpacing = spacing(event);
                        // Each 10 pixels of spacing change is one zoom step, truncated toward
                        // zero: fingers moving from 200 to 235 pixels apart give +3. lastSpacing
                        // updates only when a step is applied, so small moves accumulate.
                        int diff = (int) ((endSpacing - lastSpacing) / 10);
                        if (diff >= 1 || diff <= -1) {
                            int i = cameraSurfaceView.getZoom() + diff;
                            // Result is clamped to 0..getMaxZoom before being applied and mirrored
                            // on the seek bar.
                            if (i > cameraSurfaceView.getMaxZoom()) {
                                i = cameraSurfaceView.getMaxZoom();
                            }
                            if (i < 0) {
                                i = 0;
                            }
                            cameraSurfaceView.setZoom(i);
                            zoomSeekBar.setProgress(i);
                            lastSpacing = endSpacing;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // ACTION_UP is the last finger lifting; after a pinch it schedules the hide
                    // instead of focusing.
                    if (touchMode == 1) {
                        handler.postAtTime(new Runnable() {
                            @Override
                            public void run() {
                                zoomSeekBar.setVisibility(GONE);
                            }
                        }, zoomSeekBar, SystemClock.uptimeMillis() + 2 * 1000);
                    } else {
                        Point point = new Point((int) event.getX(), (int) event.getY());
                        cameraSurfaceView.focusAt(point, autoFocusCallback);
                        focusImageView.startFocus(point);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }

        /**
         * Euclidean distance between the first two pointers; both callers run only when a second
         * pointer is down.
         */
        private float spacing(MotionEvent event) {
            float x = event.getX(1) - event.getX(0);
            float y = event.getY(1) - event.getY(0);
            return (float) Math.sqrt(x * x + y * y);
        }

    }

    public void startPreview2() {
        // Both preview methods do nothing when the surface view or its camera is missing.
        if (cameraSurfaceView != null && cameraSurfaceView.getCamera() != null) {
            cameraSurfaceView.getCamera().startPreview();
        }
    }

    public void stopPreview2() {
        if (cameraSurfaceView != null && cameraSurfaceView.getCamera() != null) {
            cameraSurfaceView.getCamera().stopPreview();
        }
    }

    public CameraView.FlashMode getFlashMode() {
        return cameraSurfaceView.getFlashMode();
    }
    public void setCameraPreview(boolean showCameraPreview) {
        if (cameraSurfaceView != null) {
            cameraSurfaceView.setCameraPreview(showCameraPreview);
        }
    }


    public void setFlashMode(CameraView.FlashMode flashMode) {
        cameraSurfaceView.setFlashMode(flashMode);
    }
}
