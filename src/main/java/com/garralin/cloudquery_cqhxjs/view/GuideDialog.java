/*
 * Untitled dialog offering two image choices and a close image. Each choice dismisses the dialog
 * and then reports a numeric code to the OnMapSelectListener, while close only dismisses.
 */
package com.garralin.cloudquery_cqhxjs.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.garralin.cloudquery_cqhxjs.R;

public class GuideDialog extends Dialog {
    private Context context;

    public GuideDialog(Context context) {
        super(context);
        // Allowed here because content is only set later in onCreate; features cannot be requested
        // once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
    }

    public interface OnMapSelectListener {
        void onMapSelected(int type);
    }

    /**
     * Must be set before the user can tap a choice, since both choice handlers call it without a
     * null check.
     */
    private OnMapSelectListener listener;

    public void setListener(OnMapSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_guide);

        ImageView ivBaidu = (ImageView) findViewById(R.id.iv_baidu);
        ImageView ivGaode = (ImageView) findViewById(R.id.iv_gaode);
        ImageView ivClose = (ImageView) findViewById(R.id.iv_close);

        ivBaidu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Code 1 stands for the first image and 2 for the second; the dialog is already
                // dismissed when the listener runs.
                listener.onMapSelected(1); // 百度
            }
        });

        ivGaode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onMapSelected(2); // 高德
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
