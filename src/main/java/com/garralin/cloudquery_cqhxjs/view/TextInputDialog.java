/*
 * Shows a dialog with an optional title message, a text input and up to two buttons, and returns
 * the typed text or a cancel through TextInputListener. The constructor stores the message and a
 * style type. Button texts and the listener should be set before show, because onCreate reads the
 * fields once when it builds the views. The type decides how the title is coloured, and type 4
 * colours listed substrings red. Neither button dismisses the dialog; the listener decides that.
 */
package com.garralin.cloudquery_cqhxjs.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.PhoneUtil;

import java.util.List;

public class TextInputDialog extends Dialog {

    private TextInputListener listener;

    /**
     * Title style selector read in onCreate. Values 1, 3, 4 and 6 have their own branches, and any
     * other value gets the dark grey default.
     */
    private int type;

    private String message;

    /**
     * Default button labels. A null passed through setButtonTexts hides that button.
     */
    private String confirmText = "确定";

    private String cancelText = "取消";

    private EditText inputEdit;

    private Context context;

    private List<String> highlightTexts = null;



    /**
     * In onCreate, only the value -1 switches the title or button bar to a fixed 49dp height with
     * zero weight.
     */
    private float titleFixHeight = 0;
    private float buttonFixHeight = 0;

    /**
     * 输入框的 Gravity，-1 表示不设置
     */
    private int contentGravity = -1;

    public TextInputDialog(Context context, String message, int type) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.message = message;
        this.type = type;
    }
    public void setListener(TextInputListener listener) {
        this.listener = listener;
    }

    /**
     * Sizes the window as fractions of the display, scaled by a further 0.6 on tablets. For
     * example, a 2000 px tall display with height 0.5 gives 1000 px on a phone and 600 px on a
     * tablet. The context must be an Activity because of the cast.
     */
    public void setSizeRatio(Double width, Double height) {
        Window dialogWindow = this.getWindow();
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        if(PhoneUtil.isPad(context)) {
            lp.height = (int) (display.getHeight() * height * 0.6);
            lp.width = (int) (display.getWidth() * width * 0.6);
        } else {
            lp.height = (int) (display.getHeight() * height);
            lp.width = (int) (display.getWidth() * width);
        }
        dialogWindow.setAttributes(lp);
    }

    public void setButtonTexts(String cancelText, String confirmText){
        this.cancelText = cancelText;
        this.confirmText = confirmText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_share_and_message);

        View operateView = findViewById(R.id.dlg_logoff_operate);
        TextView btnOk = findViewById(R.id.dlg_logoff_btn_ok);
        TextView btnCancel = findViewById(R.id.dlg_logoff_btn_cancel);
        View divider_1 = findViewById(R.id.dlg_logoff_operate_divider);

        TextView title = findViewById(R.id.tv_title);
        View titleDivider = findViewById(R.id.title_divider);

        inputEdit = findViewById(R.id.et_content);

        LinearLayout ll_content = findViewById(R.id.ll_content);

        if (type == 1) {
            title.setTextColor(Color.parseColor("#FF6A4D"));
            title.setText(message);
        } else if (type == 3) {
            title.setText(message);
        }  else if (type == 4 && message != null){
            // Each highlight string colours only its first occurrence, and strings not found are
            // skipped. For example, with message "ab cd" and "cd", indexOf gives 3 and the end is
            // 5 (exclusive), so characters 3 and 4 turn red.
            SpannableString spannableString = new SpannableString(message);
            if (highlightTexts!=null){
                for (String s : highlightTexts){
                    if (message.indexOf(s)!=-1){
                        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.red));
                        int itemStart = message.indexOf(s);
                        int index = message.indexOf(s);
                        int itemEnd = index + s.length();
                        spannableString.setSpan(foregroundColorSpan, itemStart, itemEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            title.setText(spannableString);
        }else if (type == 6) {
            title.setTextColor(Color.parseColor("#ff2f86fa"));
            title.setText(message);
        }else {
            title.setTextColor(Color.parseColor("#ff222222"));
            title.setText(message);
        }

        // A null message hides the title and its divider; with type 4, a null message first falls
        // through to the default branch.
        if (message == null) {
            title.setVisibility(View.GONE);
            titleDivider.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            titleDivider.setVisibility(View.VISIBLE);
            if(titleFixHeight == -1) {
                LinearLayout.LayoutParams layoutParams =  (LinearLayout.LayoutParams) title.getLayoutParams();
                layoutParams.height = DensityUtil.dip2px(context,49);
                layoutParams.weight = 0;
                title.setLayoutParams(layoutParams);
            }
        }

        if (contentGravity != -1)
            inputEdit.setGravity(contentGravity);


        // With both labels null, only the divider is hidden; the buttons keep whatever visibility
        // and text the layout gives them.
        if (confirmText == null && cancelText == null) {
            divider_1.setVisibility(View.GONE);
        } else {
            divider_1.setVisibility(View.VISIBLE);

            if(buttonFixHeight == -1) {
                LinearLayout.LayoutParams layoutParams =  (LinearLayout.LayoutParams) operateView.getLayoutParams();
                layoutParams.height = DensityUtil.dip2px(context,49);
                layoutParams.weight = 0;
                operateView.setLayoutParams(layoutParams);
            }
            if (confirmText == null) {
                btnOk.setVisibility(View.GONE);
            } else {
                btnOk.setVisibility(View.VISIBLE);
                btnOk.setText(confirmText);
            }
            if (cancelText == null) {
                btnCancel.setVisibility(View.GONE);
            } else {
                btnCancel.setVisibility(View.VISIBLE);
                btnCancel.setText(cancelText);
            }

        }

        // The input is read at click time, so the listener gets the current text. Without a
        // listener, both buttons do nothing.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onConfirm(TextInputDialog.this,inputEdit.getText().toString());
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCancel(TextInputDialog.this);
                }
            }
        });
    }

    public interface TextInputListener {
        void onCancel(TextInputDialog dlg);
        void onConfirm(TextInputDialog dlg,String result);
    }
}
