/*
 * Captures a handwritten signature and returns it as a Base64 JPEG string through an in-process
 * local broadcast, not an activity result. onCreate reads the caller's REQUESTCODE, f_fieldName
 * and sign extras, registers with ActivityCollector and wires the buttons. The OK handler takes
 * the bitmap from SignView, shrinks it by lowering JPEG quality, echoes the caller's identifiers
 * in the broadcast and finishes; reset clears the drawing.
 */
package com.garralin.cloudquery_cqhxjs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.view.SignView;
import com.garralin.cloudquery_cqhxjs.wyjz.util.EncodeUtil;

import java.io.ByteArrayOutputStream;

/**
 * 签名控件
 */
public class Sign2Activity extends Activity {
    private SignView signView;
    private TextView okButton;
    private TextView resetButton;
    private ImageView imageView;
    /**
     * Action of the result broadcast, taken from the incoming "sign" extra; when it is empty,
     * com.leader.sign_result is used.
     */
    private String signAction;
    private LinearLayout backLayout;
    private TextView titleView;
    /**
     * 返回请求控件标识
     **/
    private int requestCode = -1;
    /**
     * 返回请求控件标识
     **/
    private String fieldName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_layout);

        requestCode = getIntent().getIntExtra("REQUESTCODE", -1);
        // 返回请求控件标识
        fieldName = getIntent().getStringExtra("f_fieldName");

        signAction = getIntent().getStringExtra("sign");
        // Added here and removed in onDestroy, so ActivityCollector.finishAll can close this
        // screen.
        ActivityCollector.addActivity(this);

        signView = (SignView) findViewById(R.id.sign_view);
        okButton = (TextView) findViewById(R.id.ok);
        resetButton = (TextView) findViewById(R.id.reset);
        imageView = (ImageView) findViewById(R.id.img);
        backLayout = (LinearLayout) findViewById(R.id.title_back);
        titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText("签名");
        initListeners();
    }

    @Override
    protected void onDestroy() {
        Log.i("haha", "SignActivity onDestroy  " + this.toString());
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("haha", "SignActivity onPause: " + this.toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("haha", "SignActivity onResume: " + this.toString());
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("haha", "SignActivity onStart: " + this.toString());
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("haha", "SignActivity onStop: " + this.toString());
    }

    /**
     * 事件监听
     */
    private void initListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Sign2Activity.this.finish();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bitmap bmp = null;
                // A null image sends nothing, and the screen stays open.
                bmp = signView.getImage();
                if (bmp != null) {
                    Intent intent = new Intent();
                    // Identifiers are copied back only when the caller supplied them, so a
                    // receiver can match the result to the requesting field.
                    if (requestCode != -1) {
                        intent.putExtra("REQUESTCODE", requestCode);
                    }
                    if (!TextUtils.isEmpty(fieldName)) {
                        intent.putExtra("f_fieldName", fieldName);
                    }
                    if (!TextUtils.isEmpty(signAction)) {
                        intent.setAction(signAction);
                    } else {
                        intent.setAction("com.leader.sign_result");
                    }
                    // Encodes at quality 100 and, while the output exceeds 30 * 10240 = 307200
                    // bytes, re-encodes at 90, 80 … 10, then 9, 8 … 1, stopping after the quality
                    // 1 attempt even if the output is still larger. For example, 420000 bytes at
                    // 100 and 250000 at 90 ends after one retry.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    int mArg = 90;
                    while (baos.toByteArray().length > 30 * 10240) {    //循环判断如果压缩后图片是否大于300kb,大于继续压缩
                        baos.reset();//重置baos即清空baos
                        bmp.compress(Bitmap.CompressFormat.JPEG, mArg, baos);//这里压缩变为指定mArg值，把压缩后的数据存放到baos中
                        if (mArg == 1) {
                            break;
                        }

                        if (mArg <= 10) {
                            mArg -= 1;
                        } else {
                            mArg -= 10;
                        }
                    }
                    // On the way out the "sign" key holds the Base64 data, not the action name it
                    // held in the incoming intent.
                    intent.putExtra("sign", EncodeUtil.Base64Codec.encodeToString(baos.toByteArray()));
                    // LocalBroadcastManager delivers only to receivers registered in this process.
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    // The bitmap is recycled only after its bytes are encoded, since compress
                    // still reads it.
                    if (!bmp.isRecycled()) {
                        bmp.recycle();
                    }
                    finish();
                }
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empties the canvas so the next OK holds only new strokes, and hides the preview
                // image.
                signView.clearPaths();
                imageView.setVisibility(View.GONE);
            }
        });
    }

}
