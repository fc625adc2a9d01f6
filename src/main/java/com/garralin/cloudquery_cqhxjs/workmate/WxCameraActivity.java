/*
 * Opens a capture screen built on JCameraView that takes a photo or records a video and hands the
 * file path back to the calling activity. onCreate creates the video folder, wires the capture,
 * error and button listeners, and asks for storage, audio and camera permissions. The camera view
 * is resumed in onResume only once granted is true, or straight from onRequestPermissionsResult
 * when all three permissions are granted. A photo is saved as a jpg in a pic folder; a video keeps
 * the path the view reports. Both end with RESULT_OK and extras CODE_MODE (0 for a photo, 1 for a
 * video) and CODE_RESULT_PATH.
 */
package com.garralin.cloudquery_cqhxjs.workmate;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.cjt2325.cameralibrary.JCameraView;
import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.ScreenShotUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;

import java.io.File;

public class WxCameraActivity extends AppCompatActivity {
    /**
     * Extra keys the caller reads from the result Intent.
     */
    public static final String CODE_MODE = "CODE_MODE";
    public static final String CODE_RESULT_PATH = "CODE_RESULT_PATH";
    private Context mContext;
    private JCameraView jCameraView;
    private SurveyApp mApp;
    private String resultPath;

    /**
     * Matched in onRequestPermissionsResult to recognise this activity's own request.
     */
    private final int GET_PERMISSION_REQUEST = 100;//权限申请自定义码

    /**
     * Set by getPermissions, and true at once below API 23; onResume checks
     * it before calling the camera view.
     */
    private boolean granted = false;
    /**
     * Set to 0 before a photo and 1 before a video result, then sent as the CODE_MODE extra.
     */
    private int mode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_camera);
        // Paired with removeActivity in onDestroy.
        ActivityCollector.addActivity(this);
        mContext = this;
        mApp = (SurveyApp) getApplication();
        jCameraView = (JCameraView) findViewById(R.id.jcameraview);
        //设置视频保存路径
        File file = new File(SurveyApp.CHAT_DB_DIR_PATH + File.separator + "video" + File.separator);
        if (!file.exists()) {
            file.mkdirs();
        }
        jCameraView.setSaveVideoPath(SurveyApp.CHAT_DB_DIR_PATH + File.separator + "video");

        jCameraView.setFeatures(259);
        jCameraView.setMediaQuality(1600000);
        jCameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
                //获取图片bitmap
                mode = 0;
                // The pic folder is checked and created again on every capture, not once in
                // onCreate.
                String patch = SurveyApp.CHAT_DB_DIR_PATH + File.separator + "pic" + File.separator;
                File file = new File(patch);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The file name is the current epoch milliseconds, for example
                // pic/1700000000000.jpg.
                resultPath = SurveyApp.CHAT_DB_DIR_PATH + File.separator + "pic" + File.separator
                        + System.currentTimeMillis() + ".jpg";
                // On failure no result is set and the activity stays open, so the user can capture
                // again.
                if (!ScreenShotUtil.saveBitmap(bitmap, resultPath)) {
                    ToastUtil.showMsgInCenterLong(mContext, "保存照片失败");
                }else{
                    Intent result = new Intent();
                    result.putExtra(CODE_MODE, mode);
                    result.putExtra(CODE_RESULT_PATH, resultPath);
                    setResult(Activity.RESULT_OK, result);
                    finish();
                }
            }

            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {
                mode = 1;
                // The view has already written the video, so its url is passed on as is.
                resultPath = url;
                //获取视频路径
                Intent result = new Intent();
                result.putExtra(CODE_MODE, mode);
                result.putExtra(CODE_RESULT_PATH, resultPath);
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        });
        jCameraView.setErrorLisenter(new ErrorListener() {//错误监听
            @Override
            public void onError() {
                ToastUtil.showMsgInCenterLong(mContext, "打开摄像头失败，请退出重试");
            }

            @Override
            public void AudioPermissionError() {
                ToastUtil.showMsgInCenterLong(mContext, "没有录取权限");
            }
        });

        // Both buttons finish without setResult, so the caller receives RESULT_CANCELED and no
        // path.
        jCameraView.setLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        jCameraView.setRightClickListener(new ClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });

        //动态权限申请
        getPermissions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the jCameraView.onResume() calls in onResume and after permissions are granted.
        jCameraView.onPause();
    }


    private void getPermissions() {
        // Runtime permission checks apply only from API 23; below that, the permissions granted at
        // install are enough.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // The request is asynchronous, so granted stays false until the callback reports
                // the result.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA}, GET_PERMISSION_REQUEST);
                granted = false;
            } else {
                granted = true;
            }
        } else {
            granted = true;
        }
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults follows the order of the requested array: storage at 0, audio at 1, camera
        // at 2.
        if (requestCode == GET_PERMISSION_REQUEST) {
            // Counts denied permissions; for example, denying only the camera gives 1, which shows
            // the toast and closes the screen.
            int size = 0;
            // Android returns empty arrays when the request is interrupted; then nothing happens
            // and the camera stays paused.
            if (grantResults.length >= 1) {
                int writeResult = grantResults[0];
                //读写内存权限
                boolean writeGranted = writeResult == PackageManager.PERMISSION_GRANTED;//读写内存权限
                if (!writeGranted) {
                    size++;
                }
                //录音权限
                int recordPermissionResult = grantResults[1];
                boolean recordPermissionGranted = recordPermissionResult == PackageManager.PERMISSION_GRANTED;
                if (!recordPermissionGranted) {
                    size++;
                }
                //照相机权限
                int cameraPermissionResult = grantResults[2];
                boolean cameraPermissionGranted = cameraPermissionResult == PackageManager.PERMISSION_GRANTED;
                if (!cameraPermissionGranted) {
                    size++;
                }
                if (size == 0) {
                    granted = true;
                    // Starts the camera now; later resumes go through onResume with granted true.
                    jCameraView.onResume();
                }else{
                    Toast.makeText(this, "请到设置-权限管理中开启", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the camera view from starting before the permissions are settled.
        if (granted)
            jCameraView.onResume();
    }
}
