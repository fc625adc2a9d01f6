/*
 * Confirm/cancel dialog showing a title and an optional body text, with each button forwarding to
 * an OnLogoffListener without closing the dialog itself. Gravity and listener must be set before
 * the first show, because onCreate reads them then; setSize resizes the window from screen
 * fractions.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;

public class LogoffDialog extends Dialog {
    public interface OnLogoffListener {
        public void onConfirm();
        public void onCancel();
    }

    /**
     * -1 means keep the gravity from the layout; any other value is applied to the body text.
     */
    private int gravity = -1;

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    private OnLogoffListener listener;

    public void setListener(OnLogoffListener listener) {
        this.listener = listener;
    }

    private Context context;
    private String title;
    private String content;

    /**
     * Note the argument order: body text first, then title.
     */
    public LogoffDialog(Context context, String content, String title) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.title = title;
        this.content = content;
    }

    public void setSize(Double width, Double height) {
        Window dialogWindow = this.getWindow();
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Both factors are fractions of the screen: a width of 0.8 on a 1080 px wide display gives
        // 864 px. The context must be an Activity for the cast above.
        p.height = (int) (d.getHeight() * height);
        p.width = (int) (d.getWidth() * width);
        dialogWindow.setAttributes(p);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_logoff);
        TextView ok_btn = (TextView) findViewById(R.id.dlg_logoff_btn_ok);
        TextView cancel_btn = (TextView) findViewById(R.id.dlg_logoff_btn_cancel);

        TextView title_txt = (TextView) findViewById(R.id.tv_title);
        TextView content_txt = (TextView) findViewById(R.id.tv_content);
        LinearLayout content_group = (LinearLayout) findViewById(R.id.ll_content);

        title_txt.setText(title);
        // A null body hides the whole content area; an empty string keeps it visible but blank.
        if (content == null) {
            content_group.setVisibility(View.GONE);
        } else {
            content_txt.setText(content);
            if (gravity != -1) {
                content_txt.setGravity(gravity);
            }
        }

        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither button dismisses the dialog; the listener decides whether to close it.
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }
}
