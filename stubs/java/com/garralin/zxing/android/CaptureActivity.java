// Stand-in for the app's QR-scanner module (com.garralin.zxing.android.CaptureActivity, a renamed zxing
// scanner wrapper served by no registry). The camera is a device, so nothing is scanned: the screen returns
// the text of a code it is given, either in its starting Intent's extra "codedContent" (returned at once)
// or typed into its field and confirmed, as RESULT_OK with the same extra "codedContent" the callers read.
// Settings come in the extra "zxingConfig" (ZxingConfig): the frame colour and the shake on a result.
package com.garralin.zxing.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.zxing.bean.ZxingConfig;

public class CaptureActivity extends Activity {
    private ZxingConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (ZxingConfig) getIntent().getSerializableExtra("zxingConfig");
        if (config == null) {
            config = new ZxingConfig();
        }
        String given = getIntent().getStringExtra("codedContent");
        if (!TextUtils.isEmpty(given)) {
            returnCode(given);
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView hint = new TextView(this);
        hint.setText("扫描结果");
        final EditText input = new EditText(this);
        if (config.getFrameLineColor() != 0) {
            GradientDrawable frame = new GradientDrawable();
            try {
                frame.setStroke(3, getResources().getColor(config.getFrameLineColor()));
                input.setBackground(frame);
            } catch (RuntimeException e) {
                // not a colour resource: keep the default background
            }
        }
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    returnCode(text);
                }
            }
        });
        root.addView(hint);
        root.addView(input);
        root.addView(ok);
        setContentView(root);
    }

    private void returnCode(String content) {
        if (config.isShake()) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(200);
            }
        }
        Intent data = new Intent();
        data.putExtra("codedContent", content);
        setResult(RESULT_OK, data);
        finish();
    }
}
