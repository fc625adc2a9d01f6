/*
 * Two-button dialog with an optional title and content, built on a layout whose title divider is
 * always hidden and whose content is left-aligned. onCreate binds the views and fills in the title
 * and content, and the button-text setters act on those views directly, so they only work after
 * the dialog has been shown. Taps go to OnTopButtonListener and do not dismiss the dialog.
 */
package com.garralin.cloudquery_cqhxjs.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;

public class TopTitleDialog extends Dialog {
    private TextView title_view;
    private View title_divider;
    private LinearLayout content_layout;
    private TextView content_view;
    private TextView left_btn;
    private TextView right_btn;
    private View operate_divider;

    private String title;
    private CharSequence content;

    private OnTopButtonListener listener;

    public void setListener(OnTopButtonListener listener) {
        this.listener = listener;
    }

    public void setLeftButtonText(String text) {
        // Null or empty text hides this button together with the divider between the buttons;
        // non-empty text shows the button and sets its label without touching the divider.
        if (TextUtils.isEmpty(text)) {
            left_btn.setVisibility(View.GONE);
            operate_divider.setVisibility(View.GONE);
        } else {
            left_btn.setVisibility(View.VISIBLE);
            left_btn.setText(text);
        }
    }

    public void setRightButtonText(String text) {
        // Mirrors setLeftButtonText; hiding either button hides the one shared divider.
        if (TextUtils.isEmpty(text)) {
            right_btn.setVisibility(View.GONE);
            operate_divider.setVisibility(View.GONE);
        } else {
            right_btn.setVisibility(View.VISIBLE);
            right_btn.setText(text);
        }
    }

    private Context context;

    public TopTitleDialog(Context context, String title, String content) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.title = title;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_content_wrap_top);
        title_view = (TextView) findViewById(R.id.dlg_tv_title);
        title_divider = findViewById(R.id.dlg_title_divider);
        content_layout = (LinearLayout) findViewById(R.id.dlg_ll_content);
        content_view = (TextView) findViewById(R.id.dlg_tv_content);
        left_btn = (TextView) findViewById(R.id.dlg_btn_left);
        right_btn = (TextView) findViewById(R.id.dlg_btn_right);
        operate_divider = findViewById(R.id.dlg_operate_divider);

        // Hidden unconditionally, whether or not a title is shown.
        title_divider.setVisibility(View.GONE);
        content_view.setGravity(Gravity.LEFT);

        // TextUtils.isEmpty treats null and "" alike, so either one hides the title view.
        if (TextUtils.isEmpty(title)) {
            title_view.setVisibility(View.GONE);
        } else {
            title_view.setVisibility(View.VISIBLE);
            title_view.setText(title);
        }

        // When content is null or empty the whole content block is hidden, not just the text.
        if (TextUtils.isEmpty(content)) {
            content_layout.setVisibility(View.GONE);
        } else {
            content_layout.setVisibility(View.VISIBLE);
            content_view.setText(content);
        }

        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set the tap does nothing; closing is left to the listener.
                if (listener != null) {
                    listener.onLeft();
                }
            }
        });

        right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRight();
                }
            }
        });
    }

    public interface OnTopButtonListener {
        void onLeft();
        void onRight();
    }
}
