package com.garralin.cloudquery_cqhxjs.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garralin.cloudquery_cqhxjs.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera preview (CameraView) of the photo/video screens, with the captured-preview image
 * (TempImageView) over it. It saves photos under the root path with a watermark, records videos
 * up to a maximum length and reports both to its listeners.
 */
@SuppressWarnings("deprecation")
public class CameraContainer extends RelativeLayout {

    /**
     * onTakePictureEnd: the photo is saved (bitmap as saved). onAnimtionEnd: the captured preview
     * has been shown; isVideo is true for a finished recording, bm its thumbnail.
     */
    public interface TakePictureListener {
        void onTakePictureEnd(Bitmap bm);

        void onAnimtionEnd(Bitmap bm, boolean isVideo);
    }

    /**
     * onRecordStart is called when a recording starts and then once a second while it runs, so
     * the screens add one track point (VideoLocation, timeinterval 1) each time. onRecordEnd is
     * called when the maximum length is reached.
     */
    public interface VideoRecordListener {
        void onRecordStart();

        void onRecordEnd();
    }

    private static final long RECORD_TICK = 1000;

    private CameraView mCameraView;
    private TempImageView mTempImageView;
    private final Handler mHandler = new Handler();

    private String mRootPath;
    private String mPlaceType;
    private String[] mWaterTexts;
    private boolean mWaterMarkOn = true;
    private long mMaxTimeLength;
    private int mMaxPicSize;
    private VideoRecordListener mVideoRecordListener;
    private long mRecordStartTime;
    private boolean mRecording;

    public CameraContainer(Context context) {
        super(context);
        initView(context);
    }

    public CameraContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mCameraView = new CameraView(context);
        addView(mCameraView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mTempImageView = new TempImageView(context);
        mTempImageView.setVisibility(GONE);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mTempImageView, params);
    }

    private final Runnable mRecordTicker = new Runnable() {
        @Override
        public void run() {
            if (!mRecording) {
                return;
            }
            if (mMaxTimeLength > 0 && SystemClock.uptimeMillis() - mRecordStartTime >= mMaxTimeLength) {
                if (mVideoRecordListener != null) {
                    mVideoRecordListener.onRecordEnd();
                }
                return;
            }
            if (mVideoRecordListener != null) {
                mVideoRecordListener.onRecordStart();
            }
            mHandler.postDelayed(this, RECORD_TICK);
        }
    };

    public void setMaxTimeLength(long maxTimeLength) {
        mMaxTimeLength = maxTimeLength;
    }

    /**
     * Photos wider than this are scaled down to it when saved.
     */
    public void setMaxPicSize(int maxPicSize) {
        mMaxPicSize = maxPicSize;
    }

    public void setOnVideoRecordListener(VideoRecordListener listener) {
        mVideoRecordListener = listener;
    }

    public void setRootPath(String rootPath) {
        mRootPath = rootPath;
    }

    public void setmPlaceType(String placeType) {
        mPlaceType = placeType;
    }

    public void setWaterTexts(String... texts) {
        mWaterTexts = texts;
    }

    public void toggleWaterMark() {
        mWaterMarkOn = !mWaterMarkOn;
    }

    public CameraView.FlashMode getFlashMode() {
        return mCameraView.getFlashMode();
    }

    public void setFlashMode(CameraView.FlashMode flashMode) {
        mCameraView.setFlashMode(flashMode);
    }

    /**
     * Sets the zoom step (kept within the camera's range) and focuses at the centre.
     */
    public void setZoomAndFocus(int zoom) {
        int max = mCameraView.getMaxZoom();
        if (max >= 0) {
            mCameraView.setZoom(Math.min(zoom, max));
        }
        if (getWidth() > 0 && getHeight() > 0) {
            mCameraView.focusAt(new android.graphics.Point(getWidth() / 2, getHeight() / 2), new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                }
            });
        }
    }

    public boolean startRecording(String directoryPath, String fileName, int degrees) {
        mRecording = mCameraView.startRecording(directoryPath, fileName, degrees);
        if (mRecording) {
            mRecordStartTime = SystemClock.uptimeMillis();
            mHandler.removeCallbacks(mRecordTicker);
            mHandler.post(mRecordTicker);
        }
        return mRecording;
    }

    /**
     * Ends a recording (if any) and gives its thumbnail, or null.
     */
    public Bitmap stopRecording() {
        mRecording = false;
        mHandler.removeCallbacks(mRecordTicker);
        return mCameraView.stopRecording();
    }

    /**
     * Ends the recording and shows its thumbnail; the listener's onAnimtionEnd(thumbnail, true)
     * follows. Nothing is shown when no recording was running.
     */
    public void showCapturedPreview(TakePictureListener listener) {
        Bitmap thumbnail = stopRecording();
        if (thumbnail != null) {
            mTempImageView.setListener(listener);
            mTempImageView.setImageBitmap(thumbnail);
            mTempImageView.setAnimationFlag(true);
            mTempImageView.playAnimationRes(R.anim.camera_captured_preview);
        }
    }

    /**
     * Takes a photo and saves it as rootPath + imgName (JPEG), scaled to the maximum width and
     * with the watermark lines when the watermark is on; then restarts the preview and calls
     * listener.onTakePictureEnd with the saved bitmap.
     */
    public void takePicture(final TakePictureListener listener, final String imgName) {
        mCameraView.takePicture(new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap != null) {
                    if (mMaxPicSize > 0 && bitmap.getWidth() > mMaxPicSize) {
                        int height = (int) ((long) bitmap.getHeight() * mMaxPicSize / bitmap.getWidth());
                        bitmap = Bitmap.createScaledBitmap(bitmap, mMaxPicSize, height, true);
                    }
                    if (mWaterMarkOn) {
                        bitmap = drawWaterMark(bitmap);
                    }
                    savePicture(bitmap, mRootPath + imgName);
                }
                try {
                    camera.startPreview();
                } catch (Exception e) {
                    Log.e("CameraContainer", "startPreview: " + e.getMessage());
                }
                if (listener != null) {
                    listener.onTakePictureEnd(bitmap);
                }
            }
        }, listener, mRootPath + imgName);
    }

    private Bitmap drawWaterMark(Bitmap src) {
        List<String> lines = new ArrayList<>();
        if (!TextUtils.isEmpty(mPlaceType)) {
            lines.add(mPlaceType);
        }
        if (mWaterTexts != null) {
            for (String text : mWaterTexts) {
                if (!TextUtils.isEmpty(text)) {
                    lines.add(text);
                }
            }
        }
        if (lines.isEmpty()) {
            return src;
        }
        Bitmap bitmap = src.isMutable() ? src : src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        float textSize = Math.max(12f, bitmap.getWidth() / 30f);
        paint.setTextSize(textSize);
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        float y = bitmap.getHeight() - textSize * 0.5f - (lines.size() - 1) * textSize * 1.3f;
        for (String line : lines) {
            canvas.drawText(line, textSize * 0.5f, y, paint);
            y += textSize * 1.3f;
        }
        return bitmap;
    }

    private void savePicture(Bitmap bitmap, String path) {
        File file = new File(path);
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (Exception e) {
            Log.e("CameraContainer", "save " + path + ": " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
