/*
 * Shows a live hardware camera preview on a SurfaceView and adds still capture, video recording,
 * flash, zoom, tap focus and front/back switching. The surface callback drives the lifecycle: on
 * creation the camera is opened if needed, configured and previewed, and on destruction any
 * recording is stopped and the camera and orientation listener are released. configureParameters
 * picks picture and preview sizes, reapplies the stored flash mode and zoom, and starts an
 * orientation listener whose quarter-turn buckets feed applyRotation. Recording unlocks the camera
 * for MediaRecorder and keeps a parameters copy that stopRecording restores after reconnecting.
 */
package com.garralin.cloudquery_cqhxjs.camera.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.LogUtils;
import com.garralin.cloudquery_cqhxjs.util.PhoneUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class CameraView extends SurfaceView {
    /**
     * Chooses which camera openCamera opens; switchCamera toggles it before reopening.
     */
    private boolean useFrontCamera;
    private Camera camera;
    private MediaRecorder recorder;
    /**
     * Set by startRecording before the camera is unlocked and cleared by stopRecording once
     * restored; while non-null, setZoom edits this copy instead of reading fresh parameters.
     */
    private Camera.Parameters parameters;

    /**
     * Last requested flash mode and zoom; configureParameters reapplies both whenever a camera is
     * configured, so they survive reopening and switching.
     */
    private FlashMode flashMode = FlashMode.OFF;
    private int zoom = 0;
    /**
     * Device orientation bucketed to 0, 90, 180 or 270 by the orientation listener, read by
     * applyRotation.
     */
    private int orientation = 0;
    /**
     * Path of the file being recorded; extractThumbnail reads it and then clears it.
     */
    private String videoPath = null;
    private OrientationEventListener orientationListener;

    /**
     * Each constant maps to one Camera.Parameters flash mode in setFlashMode, with OFF as the
     * default branch.
     */
    public enum FlashMode {
        ON, OFF, AUTO, TORCH
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(surfaceCallback);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Opening here gives callers such as getMaxZoom a camera before the surface exists;
        // surfaceCreated reopens only if this failed or the camera was released.
        openCamera();
        useFrontCamera = false;
    }

    public CameraView(Context context) {
        super(context);
        getHolder().addCallback(surfaceCallback);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        openCamera();
        useFrontCamera = false;
    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            try {
                // camera is null here after surfaceDestroyed released it or when the constructor
                // failed to open it.
                if (camera == null)
                    openCamera();

                // Sizes are set before the preview is attached and started, because preview size
                // should not change while a preview is running.
                configureParameters();
                camera.setPreviewDisplay(getHolder());
                camera.startPreview();
            } catch (Exception e) {
                // Any failure, including a null camera after another failed open, ends here as a
                // short toast with the exception message.
                Toast.makeText(getContext(), "打开相机失败---" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            // Surface changes recompute the JPEG rotation from the last bucketed orientation.
            applyRotation();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // Recording is stopped first because the recorder holds the unlocked camera that is
            // released next.
            stopRecording();
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            if (orientationListener != null) {
                orientationListener.disable();
            }
        }
    };

    //选择最优的Size
    private Camera.Size chooseOptimalSize(List<Camera.Size> list, int width, int height, boolean keepRatio) {
        int ratioWidth = width;
        int ratioHeight = height;

        if (CollectionUtil.isEmpty(list)) {
            return null;
        }

        //先判断有没有符合要求的Size
        for (Camera.Size s : list) {
            if (s.width == ratioWidth && s.height == ratioHeight) {
                return s;
            }
        }

        //有没有符合比例的Size
        List<Camera.Size> sizes = new ArrayList<>();
        if (keepRatio) {
            for (Camera.Size s : list) {
                // Cross-multiplying compares ratios in integers: 1280·1080 and 720·1920 are both
                // 1382400, so 1280×720 matches 1920×1080.
                if (s.width * ratioHeight == s.height * ratioWidth) {
                    sizes.add(s);
                }
            }
        }

        if (CollectionUtil.isEmpty(sizes)) {
            sizes.addAll(list);
        }

        Camera.Size size = null;
        if (CollectionUtil.isNotEmpty(sizes)) {
            //从筛选条件的Size中找到最接近的Size
            size = sizes.get(0);
            int diff = Math.abs(size.width - width);
            for (int i = 1; i < sizes.size(); i++) {
                Camera.Size s = sizes.get(i);
                // Strict less-than keeps the earlier size when two are equally close.
                if (Math.abs(s.width - width) < diff) {
                    diff = Math.abs(s.width - width);
                    size = s;
                }
            }
        }

        if (size == null) {
            size = list.get(0);
        }

        return size;
    }

    //提取视频缩略图
    private Bitmap extractThumbnail() {
        if (videoPath != null) {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MICRO_KIND);
            videoPath = null;
            return bitmap;
        }

        return null;
    }

    //打开相机
    private boolean openCamera() {
        if (this.camera != null) {
            this.camera.stopPreview();
            this.camera.release();
            this.camera = null;
        }
        if (useFrontCamera) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    try {
                        this.camera = Camera.open(i);
                        break;
                    } catch (Exception e) {
                        this.camera = null;
                        return false;
                    }
                }
            }
        } else {
            try {
                this.camera = Camera.open();
            } catch (Exception e) {
                this.camera = null;
                return false;
            }
        }

        return true;
    }

    //配置相机参数
    private void configureParameters() {
        // Every setting below is applied only when both a picture size and a preview size are
        // found; any exception is printed and leaves the camera's earlier parameters in place.
        try {
            Camera.Parameters parameters = camera.getParameters();

            //设置拍照图片Size
            List<Camera.Size> supportedPictureSizes = parameters.getSupportedPictureSizes();
            if (supportedPictureSizes.size() > 0) {
                Camera.Size disPicSize = chooseOptimalSize(supportedPictureSizes, 1920, 1080, true);
                if (disPicSize != null) {
                    parameters.setPictureSize(disPicSize.width, disPicSize.height);

                    LogUtils.i("haha", "picsize " + parameters.getPictureSize().width + "*" + parameters.getPictureSize().height);

                    //根据现有的图片Size设置预览Size
                    List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
                    if (supportedPreviewSizes.size() > 0) {
                        // The preview size is matched against the chosen picture size, so the
                        // preview prefers the same aspect ratio as the photo.
                        Camera.Size disPreviewSize = chooseOptimalSize(supportedPreviewSizes, disPicSize.width, disPicSize.height, true);

                        if (disPreviewSize != null) {
                            parameters.setPreviewSize(disPreviewSize.width, disPreviewSize.height);

                            LogUtils.i("haha", "preview size " + parameters.getPreviewSize().width + "*" + parameters.getPreviewSize().height);

                            //设置拍照图片格式
                            parameters.setPictureFormat(ImageFormat.JPEG);

                            //设置拍照图片质量
                            parameters.setJpegQuality(100);

                            //设置相机缩略图质量
                            parameters.setJpegThumbnailQuality(100);

                            //设置对焦模式
                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

                            //配置相机参数
                            camera.setParameters(parameters);

                            //设置闪光灯
                            setFlashMode(flashMode);

                            //设置缩放级别
                            setZoom(zoom);

                            //监听设备方向
                            startOrientationListener();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**************************************************************
     * 获取方向
     **************************************************************/
    private void startOrientationListener() {
        // An earlier listener is disabled so repeated configuration does not leave several
        // listeners enabled.
        if (orientationListener != null) {
            orientationListener.disable();
        }

        OrientationEventListener listener = new OrientationEventListener(getContext()) {
            @Override
            public void onOrientationChanged(int i) {
                int degree = 0;

                // Buckets the raw angle to the nearest quarter turn, e.g. 100 gives 90, 300 gives
                // 270 and 350 gives 0; the unknown value -1 reported when the device lies flat
                // matches no branch and yields 0.
                if (i >= 0 && i <= 45 || i > 315) {
                    degree = 0;
                } else if (i > 45 && i <= 135) {
                    degree = 90;
                } else if (i > 135 && i <= 225) {
                    degree = 180;
                } else if (i > 225 && i <= 315) {
                    degree = 270;
                }

                // Rotation is rewritten only when the bucket changes, not on every sensor event.
                if (degree != orientation) {
                    orientation = degree;
                    applyRotation();
                }
            }
        };

        listener.enable();
        orientationListener = listener;
    }

    //设置照片旋转角度
    private void applyRotation() {
        Camera camera = this.camera;
        if (camera != null) {
            try {
                Camera.Parameters parameters = this.camera.getParameters();
                int rotation = (orientation + 90) == 360 ? 0 : orientation + 90;

                //前置摄像头 90 与 270 互换
                if (useFrontCamera) {
                    if (rotation == 90) {
                        rotation = 270;
                    } else if (rotation == 270) {
                        rotation = 90;
                    }
                }
                parameters.setRotation(rotation);
                this.camera.setParameters(parameters);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Maps a 600-pixel square centred on the touch point from view pixels into the camera's
     * -1000..1000 area space, clamps it and runs autofocus; cameras without focus-area support
     * just autofocus. In a 1080-wide view, x = 540 gives left 240·2000/1080−1000 = −556 and right
     * 840·2000/1080−1000 = 555.
     */
    protected void focusAt(Point point, Camera.AutoFocusCallback autoFocusCallback) {
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getMaxNumFocusAreas() <= 0) {
                camera.autoFocus(autoFocusCallback);
                return;
            }

            List<Camera.Area> areas = new ArrayList<>();
            int left = point.x - 300;
            int top = point.y - 300;
            int right = point.x + 300;
            int bottom = point.y + 300;
            left = left * 2000 / getWidth() - 1000;
            top = top * 2000 / getHeight() - 1000;
            right = right * 2000 / getWidth() - 1000;
            bottom = bottom * 2000 / getHeight() - 1000;


            // Only outward overflow is clamped; a touch at x = 100 in 1080 maps left to −1370,
            // which becomes −1000.
            if (left < -1000) {
                left = -1000;
            }
            if (top < -1000) {
                top = -1000;
            }
            if (right > 1000) {
                right = 1000;
            }
            if (bottom > 1000) {
                bottom = 1000;
            }

            Rect rect = new Rect(left, top, right, bottom);
            areas.add(new Camera.Area(rect, 1000));
            parameters.setFocusAreas(areas);

            camera.setParameters(parameters);
            camera.autoFocus(autoFocusCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //拍照
    public void takePicture(Camera.PictureCallback pictureCallback, CameraContainer.TakePictureListener takePictureListener, String savePath) {
        // Only the JPEG callback is passed; shutter and raw callbacks are null.
        camera.takePicture(null, null, pictureCallback);
    }

    protected boolean isRecording() {
        // Recording state is read purely from whether a recorder object exists.
        return recorder != null;
    }

    //开始录像
    public boolean startRecording(String directoryPath, String fileName, int degrees) {
        if (camera == null) {
            openCamera();
        }

        if (camera == null) {
            return false;
        }

        if (recorder == null) {
            recorder = new MediaRecorder();
        } else {
            recorder.reset();
        }

        try {
            parameters = camera.getParameters();
        } catch (Exception e) {
            return false;
        }
        camera.unlock();

        recorder.setCamera(camera);
        // MediaRecorder needs its sources set before the output format, and the format before
        // encoders and video size; this order follows that.
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        CamcorderProfile camcorderProfile;
        // QUALITY_LOW is only the fallback; the checks prefer 480p, then 720p, then 1080p, so the
        // first available of those is used.
        camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
            camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
        } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
            camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
        } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P)) {
            camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
        }

        recorder.setOutputFormat(camcorderProfile.fileFormat);
        recorder.setVideoFrameRate(camcorderProfile.videoFrameRate);
        recorder.setVideoSize(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);
        recorder.setVideoEncodingBitRate(camcorderProfile.videoBitRate);
        recorder.setVideoEncoder(camcorderProfile.videoCodec);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        int defaultOrientation = PhoneUtil.getDefaultOrientation((Activity) getContext());
        // Devices whose natural orientation is landscape add a quarter turn, e.g. degrees 270
        // becomes (270 + 90) % 360 = 0; portrait devices pass degrees through.
        int orientation = defaultOrientation == Configuration.ORIENTATION_LANDSCAPE ? (degrees + 90) % 360 : degrees;
        recorder.setOrientationHint(orientation);

        // Creates the directory tree so the output file can be written.
        File faceArea = new File(directoryPath);
        if (!faceArea.exists()) {
            faceArea.mkdirs();
        }

        try {
            // videoPath is set before prepare so extractThumbnail can find the file after
            // stopRecording.
            videoPath = directoryPath + File.separator + fileName;
            File outputFile = new File(videoPath);
            recorder.setOutputFile(outputFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            Log.i("hh","startRecord: "+ SystemClock.uptimeMillis());
            return true;
        } catch (Exception e) {
            // On failure the recorder is released and dropped so isRecording reports false.
            recorder.release();
            recorder = null;
            return false;
        }
    }

    //停止录像
    public Bitmap stopRecording() {
        Bitmap bitmap = null;
        try {
            if (recorder != null) {
                try {
                    recorder.setOnErrorListener(null);
                    recorder.setOnInfoListener(null);
                    recorder.setPreviewDisplay(null);
                    // stop throws when no data was recorded; the error is printed and teardown
                    // still continues.
                    recorder.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                recorder.reset();
                recorder.release();
                recorder = null;

                //提取缩略图
                bitmap = extractThumbnail();
            }

            if (parameters != null && camera != null) {
                // reconnect takes the camera back from MediaRecorder after the unlock in
                // startRecording; preview restarts with the pre-recording parameters and the saved
                // copy is then cleared.
                camera.reconnect();
                camera.stopPreview();
                camera.setParameters(parameters);
                camera.startPreview();
                parameters = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    //切换相机
    public void switchCamera() {
        useFrontCamera = !useFrontCamera;
        openCamera();

        if (camera != null) {
            configureParameters();
            applyRotation();
            try {
                camera.setPreviewDisplay(getHolder());
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public FlashMode getFlashMode() {
        return flashMode;
    }

    /**
     * Returns -1 with no camera, without zoom support or when reading parameters throws; otherwise
     * the hardware maximum capped at 40.
     */
    public int getMaxZoom() {
        if (camera == null) {
            return -1;
        }

        int maxZoom = -1;
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (!parameters.isZoomSupported()) {
                return -1;
            }
            maxZoom = parameters.getMaxZoom() > 40 ? 40 : parameters.getMaxZoom();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return maxZoom;
    }

    public int getZoom() {
        return zoom;
    }

    /**
     * The mode is stored only when a camera exists, so a call with no camera is dropped entirely.
     */
    public void setFlashMode(FlashMode flashMode) {
        if (camera != null) {
            this.flashMode = flashMode;
            try {
                Camera.Parameters parameters = camera.getParameters();
                switch (flashMode) {
                    case ON:
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                        break;
                    case AUTO:
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                        break;
                    case TORCH:
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        break;
                    default:
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        break;
                }
                camera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setZoom(int zoom) {
        if (camera != null) {
            try {
                // During recording the saved pre-recording parameters are edited, so the zoom also
                // persists in the copy that stopRecording restores.
                Camera.Parameters parameters = this.parameters != null ? this.parameters : camera.getParameters();
                if (parameters.isZoomSupported()) {
                    parameters.setZoom(zoom);
                    camera.setParameters(parameters);
                    // Stored only after a successful write, so getZoom reflects the last applied
                    // level.
                    this.zoom = zoom;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
