/*
 * A title-less dialog whose confirm and cancel buttons come from the dlg_resume layout. Each
 * button forwards to the OnResumeListener if one is set. The buttons do not dismiss the dialog
 * themselves, so the listener must do so. setSize sets the window size as fractions of the screen.
 */
package com.garralin.cloudquery_cqhxjs.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.util.PhoneUtil;

/**
 * 断点续传提示：上次上传未完成，确定则继续上传，取消则放弃断点
 */
public class ResumeDialog extends Dialog {
    public interface OnResumeListener {
        void onConfirm();

        void onCancel();
    }

    private Context context;
    private OnResumeListener listener;

    public ResumeDialog(Context context) {
        super(context);
        // A window feature must be requested before any content view is set, hence the call in the
        // constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
    }

    public void setListener(OnResumeListener listener) {
        this.listener = listener;
    }

    /**
     * 宽、高为屏幕的比例；context 须为 Activity
     */
    public void setSize(double width, double height) {
        Window dialogWindow = this.getWindow();
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // On a tablet the fractions are scaled by a further 0.6. For example, width 0.8 on a
        // 1200-pixel-wide display gives 1200 × 0.8 × 0.6 = 576 pixels instead of 960.
        if (PhoneUtil.isPad(context)) {
            p.height = (int) (d.getHeight() * height * 0.6);
            p.width = (int) (d.getWidth() * width * 0.6);
        } else {
            p.height = (int) (d.getHeight() * height);
            p.width = (int) (d.getWidth() * width);
        }
        dialogWindow.setAttributes(p);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_resume);
        // The buttons are wired in onCreate and read the listener field only when clicked, so
        // setListener works whether it is called before or after show.
        TextView okBtn = (TextView) findViewById(R.id.dlg_resume_btn_ok);
        TextView cancelBtn = (TextView) findViewById(R.id.dlg_resume_btn_cancel);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }
}
