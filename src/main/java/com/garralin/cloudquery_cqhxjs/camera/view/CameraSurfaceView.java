/*
 * A SurfaceView that owns a legacy android.hardware.Camera and ties it to the surface lifecycle:
 * surfaceCreated opens the camera and attaches the preview, surfaceChanged applies picture and
 * preview sizes and starts or stops the preview, and surfaceDestroyed releases the camera and the
 * orientation listener. A single flag gates capture: it is set once the preview starts, cleared
 * when takePicture begins, and set again by the raw picture callback or when capture throws. An
 * orientation listener rounds the device angle to 0, 90, 180 or 270, and getRotationDeg turns that
 * into the angle takePicture returns. Most flash, zoom and focus setters read the parameters,
 * change them and write them back, logging failures through LogWriter.
 */
package com.garralin.cloudquery_cqhxjs.camera.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.garralin.cloudquery_cqhxjs.log.LogWriter;
import com.garralin.cloudquery_cqhxjs.util.LogUtils;
import com.garralin.cloudquery_cqhxjs.util.PhoneUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback{
    private SurfaceHolder holder;
    private int screenWidth;
    private int screenHeight;
    private int screenRotation;
    private Camera camera;
    private OrientationEventListener orientationListener;
    /**
     * Latest device orientation rounded to 0, 90, 180 or 270 by the orientation listener; read by
     * getRotationDeg.
     */
    private int orientationDegrees = 0;
    /**
     * Changed only by setFlashMode when a camera exists, so it can hold a mode that the camera
     * then failed to accept.
     */
    private CameraView.FlashMode flashMode = CameraView.FlashMode.OFF;
    /**
     * Last zoom level that setParameters accepted; it stays unchanged when zoom is unsupported or
     * the update throws.
     */
    private int zoom = 0;
    /**
     * Read only in surfaceChanged, so changing it has no effect until the surface next changes.
     */
    private boolean previewEnabled = true;

    public CameraSurfaceView(Context context) {
        this(context, null);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The screen size is read once here, and setCameraParams later uses it instead of the
        // surface size passed to surfaceChanged.
        readDisplayMetrics(context);
        initHolder();
    }


    /**
     * 获取合适的长宽比
     */
    private Camera.Size findSizeByRatio(List<Camera.Size> sizes, float ratio) {
        // Returns the first size whose width/height equals the ratio exactly as a float, else the
        // first exact 4:3 size, else null; with an empty list it returns null.
        LogUtils.i("CameraSurfaceView","screenRatio="+ratio);
        Camera.Size optimalSize = null;
        // Try to find a size matching the aspect ratio
        for (Camera.Size size : sizes) {
            // Example: with a 1080x1920 screen the caller passes 1920/1080, so a 1280x720 size
            // matches because both divisions round to the same float.
            float sizeRatio= (float) size.width / size.height;
            float value=sizeRatio-ratio;
            if (value==0) {
                optimalSize = size;
                break;
            }
        }

        //没有相同比例的尺寸时，查找4:3的尺寸
        if(null== optimalSize){
            for (Camera.Size size : sizes) {
                float sizeRatio= (float) size.width / size.height;
                if (sizeRatio== (float) 4/3) {
                    optimalSize = size;
                    break;
                }
            }
        }
        return optimalSize;
    }

    /**
     * 设置SurfaceHolder
     */
    private void initHolder() {
        // Registering this view as the callback is what makes the surface events below open,
        // configure and release the camera.
        holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * 读取屏幕显示尺寸
     */
    private void readDisplayMetrics(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager
                .getDefaultDisplay()
                .getMetrics(outMetrics);

        // Pixel size of the default display at construction time; it is not updated if the display
        // later rotates.
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;

        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                screenRotation = 0;
                break;
            case Surface.ROTATION_90:
                screenRotation = 90;
                break;
            case Surface.ROTATION_180:
                screenRotation = 180;
                break;
            case Surface.ROTATION_270:
                screenRotation = 270;
                break;
        }
    }

    /**
     * 根据屏幕比例设置最终预览图像尺寸
     * @param width 图像宽度
     * @param height 图像高度
     */
    private void setCameraParams(Camera camera, int width, int height) {
        if (null != camera) {
            try {
                String info = "setCameraParams  width=" + width + "  height=" + height+"\n";
                LogUtils.i("CameraSurfaceView","setCameraParams  width=" + width + "  height=" + height);
                // All changes go to this local Parameters copy and reach the camera only at
                // setParameters below, so an exception before that leaves the camera's settings as
                // they were.
                Camera.Parameters mParams = this.camera.getParameters();
                // 1280x720 is tried first; List.contains relies on Size.equals, which compares
                // width and height, so any supported 1280x720 entry is accepted as is.
                Camera.Size picSize = this.camera.new Size(1280,720);
                List<Camera.Size> pictureSizeList = mParams.getSupportedPictureSizes();

                if (!pictureSizeList.contains(picSize)) {
                    for (Camera.Size size : pictureSizeList) {
                        info = info + "picture width=" + size.width + " height=" + size.height + "\n";
                        LogUtils.i("CameraSurfaceView","pictureSizeList size.width=" + size.width + "  size.height=" + size.height);
                    }

                    // The ratio is height/width because the screen is measured in portrait while
                    // camera sizes are listed landscape, e.g. 1080x1920 gives 1.777..., which
                    // matches 1920x1080.
                    picSize = findSizeByRatio(pictureSizeList, (float) height/width);
                    if (null == picSize) {
                        LogUtils.i("CameraSurfaceView","null == picSize");
                        // With no ratio match and no 4:3 size, the camera's current picture size
                        // is kept.
                        picSize = mParams.getPictureSize();
                    }
                }

                info += "picSize.width=" + picSize.width + "  picSize.height=" + picSize.height+"\n";
                LogUtils.i("CameraSurfaceView","picSize.width=" + picSize.width + "  picSize.height=" + picSize.height);
                if (null != picSize) {
                    float x= picSize.width;//x 轴方向
                    float y= picSize.height;//y 轴方向
                    mParams.setPictureSize(picSize.width, picSize.height);
                }


                Camera.Size preSize = null;
                if (null != picSize) {
                    // The preview first tries the same dimensions as the picture, so on screen the
                    // preview keeps the captured image's aspect ratio.
                    preSize = this.camera.new Size(picSize.width, picSize.height);
                }
                List<Camera.Size> previewSizeList = mParams.getSupportedPreviewSizes();
                if (null != preSize && !previewSizeList.contains(preSize)) {
                    for (Camera.Size size : previewSizeList) {
                        info = info + "preview width=" + size.width + "  height=" + size.height + "\n";
                        LogUtils.i("CameraSurfaceView","previewSizeList size.width=" + size.width + "  size.height=" + size.height);
                    }
                    // The same ratio search as for the picture size, with the current preview size
                    // as the last fallback.
                    preSize = findSizeByRatio(previewSizeList,(float) height/width);
                    if (null == preSize) {
                        LogUtils.i("CameraSurfaceView","null == preSize");
                        preSize = mParams.getPreviewSize();
                    }
                }

                if (null != preSize) {
                    info += "preSize.width=" + preSize.width + "  preSize.height=" + preSize.height + "\n";
                    LogUtils.i("CameraSurfaceView","preSize.width=" + preSize.width + "  preSize.height=" + preSize.height);
                    mParams.setPreviewSize(preSize.width, preSize.height);
                }

                mParams.setJpegQuality(100);
                // Continuous picture focus is requested only when listed as supported; otherwise
                // the camera's current focus mode stays.
                if (mParams.getSupportedFocusModes().contains(
                        Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
                this.camera.cancelAutoFocus();
                //设置预览是竖屏
                this.camera.setDisplayOrientation(90);
                this.camera.setParameters(mParams);

                // Runs on every parameter update, including each takePicture; an existing listener
                // is reused and only enabled again.
                startOrientationListener();
            } catch (Exception ex) {
                ex.printStackTrace();
                //记录错误日志
                com.garralin.cloudquery_cqhxjs.log.LogWriter.writeErrorLog(getContext(), "拍照设置相机参数失败：" + ex.getMessage());
            }
        }
    }

    /**
     * 打开相机
     * @return 是否打开成功
     */
    private boolean openCamera() {
        // Any camera already open is stopped and released first, so this view never holds two
        // Camera instances.
        if (null != camera) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        try {
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none, so this method can return true with camera still null.
            camera = Camera.open();
        } catch (Exception e) {
            camera = null;
            return false;
        }
        return true;
    }

    /**
     *方向改变的监听器
     */
    private void startOrientationListener() {
        if (null == orientationListener) {
            orientationListener = new OrientationEventListener(getContext()) {
                @Override
                public void onOrientationChanged(int orientation) {
                    // Buckets: above 315 or up to 45 becomes 0, 46 to 135 becomes 90, 136 to 225
                    // becomes 180, 226 to 315 becomes 270; the unknown value -1 falls through to
                    // 0.
                    if (((orientation < 0) || (orientation > 45)) && (orientation <= 315)) {
                        if ((orientation > 45) && (orientation <= 135)) {
                            orientation = 90;
                        } else {
                            if ((orientation > 135) && (orientation <= 225)) {
                                orientation = 180;
                            } else {
                                if ((orientation > 225) && (orientation <= 315)) {
                                    orientation = 270;
                                } else {
                                    orientation = 0;
                                }
                            }
                        }
                    } else {
                        orientation = 0;
                    }
                    if (orientation != orientationDegrees) {
                        orientationDegrees = orientation;
                    }
                }
            };
        }
        // Enabling on each call also restarts a listener that was created earlier.
        orientationListener.enable();
    }

    /**
     * 获取当前屏幕角度
     */
    public int getRotationDeg() {
        // The context must be an Activity or this cast throws; a landscape default orientation
        // shifts the angle by 90, e.g. 270 becomes (270+90)%360 = 0.
        if (PhoneUtil.getDefaultOrientation((Activity) getContext()) == Configuration.ORIENTATION_PORTRAIT) {
            return orientationDegrees;
        } else {
            return (orientationDegrees + 90) % 360;
        }

    }

    /**
     * 照相
     * @param jpegCallback 响应回调函数
     * @return 照片角度
     */
    public int takePicture(Camera.PictureCallback jpegCallback) {
        // Without an armed flag or a camera nothing is captured, but the current rotation is still
        // returned.
        if (rawPictureTaken && camera != null) {
            // Cleared before capture so a second tap during an ongoing capture is ignored until
            // rawPictureCallback re-arms it.
            rawPictureTaken = false;
            // Parameters are applied again right before each capture, which also re-enables the
            // orientation listener.
            setCameraParams(camera,screenWidth ,screenHeight);
            try {
                // No shutter callback is passed; rawPictureCallback re-arms capture and
                // jpegCallback receives the JPEG data.
                camera.takePicture(null, rawPictureCallback, jpegCallback);
            } catch (RuntimeException ex) {
                // Fails while the preview is not running yet; capture stays armed for the next tap.
                rawPictureTaken = true;
                ex.printStackTrace();
                LogWriter.writeErrorLog(getContext(), "拍照失败：" + ex.getMessage());
            }
        }
        return getRotationDeg();
    }

    /**
     * 聚焦
     */
    protected void focusAt(Point point, Camera.AutoFocusCallback autoFocusCallback) {

        if (null != camera) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                // Cameras with no focus-area support get a plain autofocus over their default
                // region.
                if (parameters.getMaxNumFocusAreas() <= 0) {
                    camera.autoFocus(autoFocusCallback);
                    return;
                }

                List<Camera.Area> areas = new ArrayList<>();

                // The point is taken as camera area coordinates (-1000 to 1000) and grown to a
                // 600x600 square, then clamped; e.g. (900, -800) gives left 600, top -1000, right
                // 1000, bottom -500.
                int left = point.x - 300;
                int top = point.y - 300;
                int right = point.x + 300;
                int bottom = point.y + 300;
                left = left < -1000 ? -1000 : left;
                top = top < -1000 ? -1000 : top;
                right = right > 1000 ? 1000 : right;
                bottom = bottom > 1000 ? 1000 : bottom;
                // Weight 100 applies to this one area, which is the only area set.
                areas.add(new Camera.Area(new Rect(left, top, right, bottom), 100));
                parameters.setFocusAreas(areas);
                camera.setParameters(parameters);
                camera.autoFocus(autoFocusCallback);
            } catch (Exception ex) {
                ex.printStackTrace();

                //记录错误日志
                com.garralin.cloudquery_cqhxjs.log.LogWriter.writeErrorLog(getContext(), "拍照聚焦失败：" + ex.getMessage());
            }
        }
    }

    /**
     * 获取相机对象
     */
    public Camera getCamera() {
        return camera;
    }

    /**
     * 获取闪光灯模式
     */
    public CameraView.FlashMode getFlashMode() {
        return flashMode;
    }

    /**
     * 获取最大缩放级别（不超过40）
     */
    public int getMaxZoom() {
        // -1 means no camera, no zoom support or a failure; a device maximum above 40 is reported
        // as 40.
        if (null == camera) {
            return -1;
        }
        int max = 40;
        try {
            Camera.Parameters params = camera.getParameters();
            if (!params.isZoomSupported()) {
                max = -1;
            } else if(params.getMaxZoom()<=40){
                max = params.getMaxZoom();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            //记录错误日志
            com.garralin.cloudquery_cqhxjs.log.LogWriter.writeErrorLog(getContext(), "拍照获取最大缩放级别失败：" + ex.getMessage());
            max = -1;
        }
        return max;
    }

    /**
     * 获取缩放级别
     */
    public int getZoom() {
        return zoom;
    }

    /**
     * 设置预览是否持续运行（开启和关闭）
     */
    public void setCameraPreview(boolean start) {
        // Only the flag is stored; the preview is started or stopped at the next surfaceChanged.
        previewEnabled = start;
    }

    /**
     * 设置闪光灯模式
     */
    public void setFlashMode(CameraView.FlashMode flash) {
        if (null != camera) {
            // The mode is recorded before the camera accepts it; with no camera the call does
            // nothing and getFlashMode keeps its old value.
            flashMode = flash;
            try {
                Camera.Parameters params = camera.getParameters();
                switch (flashMode) {
                    case ON:
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                        break;
                    case AUTO:
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                        break;
                    case TORCH:
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        break;
                    // OFF, and any value not listed above, turns the flash off.
                    default:
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
                camera.setParameters(params);
            } catch (Exception ex) {
                ex.printStackTrace();
                //记录错误日志
                LogWriter.writeErrorLog(getContext(), "拍照设置闪光灯模式失败：" + ex.getMessage());
            }
        }
    }

    /**
     * 设置缩放级别
     */
    public void setZoom(int level) {
        if (null != camera) {
            try {
                Camera.Parameters params = camera.getParameters();
                if (params.isZoomSupported()) {
                    // The level is not range-checked here; a value the camera rejects makes
                    // setParameters throw, which is logged and leaves zoom unchanged.
                    params.setZoom(level);
                    camera.setParameters(params);
                    zoom = level;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                //记录错误日志
                LogWriter.writeErrorLog(getContext(), "拍照设置缩放级别失败：" + ex.getMessage());
            }
        }
    }

    ///////////实现抽象方法///////////////////
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        LogUtils.i("CameraSurfaceView","surfaceCreated");
        // Opens a camera only when none is held, so an existing instance is reused when the
        // surface is recreated.
        if (null == this.camera) {
            openCamera();
        }
        if (null != this.camera) {
            try {
                // Attaching the holder here lets the preview started in surfaceChanged draw on
                // this surface; an IOException is only printed.
                this.camera.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        LogUtils.i("CameraSurfaceView","surfaceChanged");
        if (null != camera) {
            // Uses the screen size read at construction, not the width and height passed to this
            // callback.
            setCameraParams(this.camera,screenWidth,screenHeight);
            if(previewEnabled) {
                camera.startPreview();
                // Capture is armed only after the preview has started.
                rawPictureTaken = true;
            } else {
                camera.stopPreview();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        LogUtils.i("CameraSurfaceView","surfaceDestroyed");
        if (null != camera) {
            // The camera is released and the field cleared, so the next surfaceCreated opens a
            // fresh instance.
            camera.stopPreview();
            camera.release();
            camera = null;
        }

        if (null != orientationListener) {
            // The listener is dropped and recreated by the next setCameraParams, so no orientation
            // updates arrive while the surface is gone.
            orientationListener.disable();
            orientationListener = null;
        }
    }

    /////////////Callbacks/////////////////////

    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            LogUtils.i("CameraSurfaceView","shutter");
        }
    };

    // 相机可以拍照时为true
    private boolean rawPictureTaken = false;
    /**
     * Runs after a capture's raw data stage, marking the end of that capture for takePicture's
     * gate.
     */
    private Camera.PictureCallback rawPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] bytes, Camera camera) {
            LogUtils.i("CameraSurfaceView","raw");
            // The raw bytes are not used; this callback only re-arms capture.
            rawPictureTaken = true;
        }
    };
}
