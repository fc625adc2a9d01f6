/*
 * Two-button dialog with an optional title and content. onCreate binds the views from the layout,
 * hides the title with its divider, or the content block, when empty, and wires both buttons to
 * OnButtonClickListener, which must dismiss the dialog itself. The button-label setters act on
 * views bound in onCreate, so they only work once the dialog has been shown.
 */
package com.garralin.cloudquery_cqhxjs.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;

public class TwoButtonDialog extends Dialog {
    private TextView title_view;
    private View title_divider;
    private LinearLayout content_layout;
    private TextView content_view;
    private TextView left_btn;
    private TextView right_btn;
    private View operate_divider;

    private String title;
    /**
     * A CharSequence, so styled text passed to the constructor keeps its spans when shown.
     */
    private CharSequence content;

    private OnButtonClickListener listener;

    public void setListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    public void setLeftButtonText(String text) {
        // Null or empty text hides this button and the divider between the buttons; non-empty text
        // shows the button with that label but does not show the divider again.
        if (TextUtils.isEmpty(text)) {
            left_btn.setVisibility(View.GONE);
            operate_divider.setVisibility(View.GONE);
        } else {
            left_btn.setVisibility(View.VISIBLE);
            left_btn.setText(text);
        }
    }

    public void setRightButtonText(String text) {
        // Same as the left-button setter; both buttons share the one divider.
        if (TextUtils.isEmpty(text)) {
            right_btn.setVisibility(View.GONE);
            operate_divider.setVisibility(View.GONE);
        } else {
            right_btn.setVisibility(View.VISIBLE);
            right_btn.setText(text);
        }
    }

    private Context context;

    /**
     * Unlike TopTitleDialog, content may be any CharSequence, such as a SpannableString.
     */
    public TwoButtonDialog(Context context, String title, CharSequence content) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.title = title;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_content_wrap);
        title_view = (TextView) findViewById(R.id.dlg_tv_title);
        title_divider = findViewById(R.id.dlg_title_divider);
        content_layout = (LinearLayout) findViewById(R.id.dlg_ll_content);
        content_view = (TextView) findViewById(R.id.dlg_tv_content);
        left_btn = (TextView) findViewById(R.id.dlg_btn_left);
        right_btn = (TextView) findViewById(R.id.dlg_btn_right);
        operate_divider = findViewById(R.id.dlg_operate_divider);

        // A null or empty title hides both the title and its divider; otherwise both are shown.
        if (TextUtils.isEmpty(title)) {
            title_view.setVisibility(View.GONE);
            title_divider.setVisibility(View.GONE);
        } else {
            title_view.setVisibility(View.VISIBLE);
            title_divider.setVisibility(View.VISIBLE);
            title_view.setText(title);
        }

        // Null or empty content hides the whole content block.
        if (TextUtils.isEmpty(content)) {
            content_layout.setVisibility(View.GONE);
        } else {
            content_layout.setVisibility(View.VISIBLE);
            content_view.setText(content);
        }

        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing without a listener, and neither button closes the dialog.
                if (listener != null) {
                    listener.onLeftButtonClick();
                }
            }
        });

        right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightButtonClick();
                }
            }
        });
    }

    public interface OnButtonClickListener {
        void onLeftButtonClick();
        void onRightButtonClick();
    }
}
