// Stand-in for the CJT camera library (com.cjt2325.cameralibrary.JCameraView), which no registry serves.
// The camera is a device, so this is a device stand-in View: a dark preview area, a back button (left
// listener), a shutter button and a close button (right listener). The shutter "takes" a photo: a bitmap of
// the preview area, stamped with the time, handed to the JCameraListener as captureSuccess. There is no
// camera to record from, so no video is made.
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class JCameraView extends FrameLayout {
    private final TextView preview;
    private String saveVideoPath;
    private int features;
    private int mediaQuality;
    private JCameraListener cameraListener;
    private ErrorListener errorListener;
    private ClickListener leftClickListener;
    private ClickListener rightClickListener;
    private boolean resumed;

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        preview = new TextView(context);
        preview.setGravity(Gravity.CENTER);
        preview.setTextColor(Color.LTGRAY);
        preview.setBackgroundColor(0xFF263238);
        preview.setText("相机");
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER);
        Button back = new Button(context);
        back.setText("返回");
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftClickListener != null) leftClickListener.onClick();
            }
        });
        Button shutter = new Button(context);
        shutter.setText("拍照");
        shutter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                capture();
            }
        });
        Button close = new Button(context);
        close.setText("关闭");
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightClickListener != null) rightClickListener.onClick();
            }
        });
        bar.addView(back);
        bar.addView(shutter);
        bar.addView(close);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private void capture() {
        int w = preview.getWidth() > 0 ? preview.getWidth() : 480;
        int h = preview.getHeight() > 0 ? preview.getHeight() : 640;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        preview.draw(canvas);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(Math.max(12, w / 20f));
        canvas.drawText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()),
                10, h - 10, paint);
        if (cameraListener != null) cameraListener.captureSuccess(bitmap);
    }

    public void setSaveVideoPath(String path) {
        this.saveVideoPath = path;
    }

    public void setFeatures(int features) {
        this.features = features;
    }

    public void setMediaQuality(int quality) {
        this.mediaQuality = quality;
    }

    public void setJCameraLisenter(JCameraListener listener) {
        this.cameraListener = listener;
    }

    public void setErrorLisenter(ErrorListener listener) {
        this.errorListener = listener;
    }

    public void setLeftClickListener(ClickListener listener) {
        this.leftClickListener = listener;
    }

    public void setRightClickListener(ClickListener listener) {
        this.rightClickListener = listener;
    }

    /** The preview runs. */
    public void onResume() {
        resumed = true;
        preview.setText("相机预览");
    }

    /** The preview stops. */
    public void onPause() {
        resumed = false;
        preview.setText("相机");
    }
}
