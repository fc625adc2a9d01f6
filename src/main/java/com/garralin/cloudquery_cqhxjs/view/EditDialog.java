/*
 * Shows a title, one text field and up to two buttons, and reports either the trimmed text or a
 * cancel to an EditDialogCallback. The title style, highlight strings, button labels and layout
 * settings are read once in onCreate, so they must be set before the dialog is first shown. The
 * buttons never close the dialog; the callback receives the dialog and decides.
 */
package com.garralin.cloudquery_cqhxjs.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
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

/**
 * 自定义编辑对话框
 */
public class EditDialog extends Dialog {
    private EditDialogCallback callback;
    private Context context;
    private String title;//标题
    private EditText editText;//内容
    private int titleStyle;
    private String confirmText = "确定"; //默认按钮文本
    private String cancelText = "取消";
    /**
     * Used only when titleStyle is 4. The first occurrence of each listed string in the title is
     * coloured red.
     */
    private List<String> highlightTexts = null; // 定义需要高亮显示的前缀字符串，比如：中断、正常等

    /**
     * -1 fixes the title at 49dp with weight 0. Any other value keeps the layout's own sizing.
     */
    private float titleWeight = 0;  // 标题的weight，用于控制：默认0是正常使用
    /**
     * -1 fixes the button row at 49dp with weight 0. Any other value keeps the layout's own
     * sizing.
     */
    private float buttonWeight = 0;
    /**
     * -1 keeps the layout's gravity. Any other value is passed to setGravity on the edit field.
     */
    private int editGravity = -1;   // 编辑框的重心

    public EditDialog(Context context, String title, int titleStyle) {
        super(context);
        // Requested in the constructor because the feature must be set before setContentView in
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.title = title;
        this.titleStyle = titleStyle;
    }

    public void setCallback(EditDialogCallback callback) {
        this.callback = callback;
    }

    /**
     * Sizes the window as fractions of the default display: bs1 for width and bs2 for height, each
     * scaled by a further 0.6 on tablets. Example: bs1 = 0.8 on a 1080px-wide screen gives 864px
     * on a phone and 518px on a tablet. The context must be an Activity because it is cast to one,
     * and a null argument fails on unboxing.
     */
    public void resize(Double bs1, Double bs2) {
        Window dialogWindow = this.getWindow();
        WindowManager m = ((Activity) context).getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
        if (PhoneUtil.isPad(context)) {
            p.height = (int) (d.getHeight() * bs2 * 0.6);   //高度设置为屏幕高度的bs2倍再乘0.6
            p.width = (int) (d.getWidth() * bs1 * 0.6);    //宽度设置为屏幕宽度的bs1倍再乘0.6
        } else {
            p.height = (int) (d.getHeight() * bs2);   //高度设置为屏幕高度的bs2倍
            p.width = (int) (d.getWidth() * bs1);    //宽度设置为屏幕宽度的bs1倍
        }
        dialogWindow.setAttributes(p);
    }

    /**
     * 设置按钮文本
     *
     * @param cancelText  取消按钮文本
     * @param confirmText 确定按钮文本
     */
    public void setButtonTexts(String cancelText, String confirmText) {
        // Either text may be null to hide that button, and both null leaves the divider hidden.
        // The values are read only in onCreate.
        this.cancelText = cancelText;
        this.confirmText = confirmText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_edit);
        View operateView = findViewById(R.id.dlg_edit_operate);
        TextView conform = (TextView) findViewById(R.id.dlg_edit_btn_ok);
        TextView cancel = (TextView) findViewById(R.id.dlg_edit_btn_cancel);
        View operateDivider = findViewById(R.id.dlg_edit_operate_divider);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        View titleDivider = findViewById(R.id.title_divider);
        editText = (EditText) findViewById(R.id.et_content);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_content);
        // 标题显示
        if (titleStyle == 1) {
            // Style 1 uses a fixed accent colour and 3 keeps the layout's colour. Style 4 with a
            // title builds spans. Any other value, or 4 with a null title, falls through to a
            // near-black colour.
            titleView.setTextColor(Color.parseColor("#FF6A4D"));
            titleView.setText(title);
        } else if (titleStyle == 3) {
            titleView.setText(title);
        } else if (titleStyle == 4 && title != null) {
            // 如果是前缀高亮显示，则分离多种颜色显示
            SpannableString spannableString = new SpannableString(title);
            if (this.highlightTexts != null) {
                for (String str : this.highlightTexts) {
                    if (title.indexOf(str) != -1) {
                        // indexOf finds only the first match, so a repeated string is coloured
                        // once. Example: title "中断 检查" with "中断" colours characters 0 to 2.
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.red));
                        spannableString.setSpan(colorSpan, title.indexOf(str), title.indexOf(str) + str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            titleView.setText(spannableString);
        } else {
            titleView.setTextColor(Color.parseColor("#ff222222"));
            titleView.setText(title);
        }
        //判断是否标题为null，如果为null，隐藏标题布局和下面的分割线
        if (title == null) {
            titleView.setVisibility(View.GONE);
            titleDivider.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleDivider.setVisibility(View.VISIBLE);

            //标题组件的重设：部分地方需要将其固定，因此在此设置（用于统一风格）
            if (titleWeight == -1) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
                layoutParams.height = DensityUtil.dip2px(context, 49);
                layoutParams.weight = 0;
                titleView.setLayoutParams(layoutParams);
            }
        }

        // 编辑框的重设：部分地方需要重新设置重心，因此在此设置
        if (editGravity != -1) {
            editText.setGravity(editGravity);
        }

        //判断按钮，如果按钮都为null则隐藏按钮下面的分割线
        if (confirmText == null && cancelText == null) {
            // When both texts are null, the button branch is skipped, so both buttons keep the
            // visibility and text given in the layout.
            operateDivider.setVisibility(View.GONE);
        } else {
            operateDivider.setVisibility(View.VISIBLE);

            //对齐的重设：部分地方需要将其固定，因此在此设置（用于统一风格）
            if (buttonWeight == -1) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) operateView.getLayoutParams();
                layoutParams.height = DensityUtil.dip2px(context, 49);
                layoutParams.weight = 0;
                operateView.setLayoutParams(layoutParams);
            }

            // 确定按钮
            if (confirmText == null) {
                conform.setVisibility(View.GONE);
            } else {
                conform.setVisibility(View.VISIBLE);
                conform.setText(confirmText);
            }
            // 取消按钮
            if (cancelText == null) {
                cancel.setVisibility(View.GONE);
            } else {
                cancel.setVisibility(View.VISIBLE);
                cancel.setText(cancelText);
            }
        }

        // 点击事件，确定按钮
        conform.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The text is trimmed before it reaches the callback. With no callback set,
                    // neither button does anything.
                    callback.onConfirm(EditDialog.this, editText.getText().toString().trim());
                }
            }
        });
        // 点击事件，取消按钮
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCancel(EditDialog.this);
                }
            }
        });
    }

    /**
     * 对话框结果回调
     */
    public interface EditDialogCallback {
        /**
         * The dialog is still showing when this is called, so the implementation must dismiss it
         * if it should close.
         */
        void onConfirm(EditDialog dialog, String text);

        void onCancel(EditDialog dialog);
    }
}
