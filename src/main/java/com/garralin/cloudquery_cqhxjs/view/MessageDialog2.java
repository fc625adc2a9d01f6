/*
 * Configurable message dialog built on the same layout as LogoffDialog: a title styled by a
 * numeric type, an optional body with red highlighted substrings, and up to two buttons whose
 * labels can be replaced or removed. Every setter except setSize only stores values that onCreate
 * reads on the first show; setSize changes the window at once. Button taps hand the dialog itself
 * to OnMessageListener so the listener can dismiss it.
 */
package com.garralin.cloudquery_cqhxjs.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.PhoneUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageDialog2 extends Dialog {
    /**
     * Default labels; passing null through setButtonTexts hides that button.
     */
    private String positive = "确定";
    private String negative = "取消";

    private TextView contentView;
    public interface OnMessageListener {
        public void onPositive(MessageDialog2 dialog);
        public void onNegative(MessageDialog2 dialog);
    }

    private OnMessageListener listener;

    /**
     * Only -1 has an effect: it fixes the title row at 49 dp with no layout weight, and any other
     * value leaves the layout as inflated.
     */
    private float titleHeight = 0;
    private float operateHeight = 0;

    public void setTitleHeight(float titleHeight) {
        this.titleHeight = titleHeight;
    }

    /**
     * -1 keeps the layout's gravity for the body text.
     */
    private int gravity = -1;

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * Selects styling: 1, 6 and anything else set a title colour, 3 and 4 highlight the title, and
     * 3 and 5 highlight the body.
     */
    private int type;
    private Context context;
    private String title;
    private String content;

    /**
     * Argument order is body text, then title, then type.
     */
    public MessageDialog2(Context context, String content, String title, int type) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.content = content;
        this.title = title;
        this.type = type;
    }

    public void setListener(OnMessageListener listener) {
        this.listener = listener;
    }

    public void setSize(Double width, Double height) {
        Window dialogWindow = this.getWindow();
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Pads get 60% of the requested fractions: a width of 0.8 on a 1600 px wide screen gives
        // 1600 × 0.8 × 0.6 = 768 px.
        if(PhoneUtil.isPad(context)){
            p.height = (int) (d.getHeight() * height*0.6);
            p.width = (int) (d.getWidth() * width*0.6);
        }else{
            p.height = (int) (d.getHeight() * height);
            p.width = (int) (d.getWidth() * width);
        }

        dialogWindow.setAttributes(p);
    }

    private List<String> highlights = null;
    public void setHighlight(String highlight) {
        // Null or empty strings are ignored and keep any earlier list; otherwise the list is
        // replaced by one that holds just this string.
        if (TextUtils.isEmpty(highlight)) return;
        this.highlights = new ArrayList<>();
        this.highlights.add(highlight);
    }

    public void setButtonTexts(String negativeText, String positiveText) {
        this.negative = negativeText;
        this.positive = positiveText;
    }

    public void setHighlights(List<String> highlights) {
        // The list is stored as given, not copied, and replaces any earlier highlights.
        this.highlights = highlights;
    }

    public void setOperateHeight(float operateHeight) {
        this.operateHeight = operateHeight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_logoff);
        View operate_group = findViewById(R.id.dlg_logoff_operate);
        TextView ok_btn = (TextView) findViewById(R.id.dlg_logoff_btn_ok);
        TextView cancel_btn = (TextView) findViewById(R.id.dlg_logoff_btn_cancel);
        View operate_divider = findViewById(R.id.dlg_logoff_operate_divider);

        TextView title_txt = (TextView) findViewById(R.id.tv_title);
        View divider_title = findViewById(R.id.title_divider);
        contentView = (TextView) findViewById(R.id.tv_content);
        LinearLayout content_group = (LinearLayout) findViewById(R.id.ll_content);


        if (type == 1) {
            // Type 1 uses its own fixed title colour and skips highlighting, even when highlights
            // are set.
            title_txt.setTextColor(Color.parseColor("#FF6A4D"));
            title_txt.setText(title);

        } else if ((type == 3 || type == 4) && title != null) {
            // Types 3 and 4 colour the highlights of a non-null title; a null title takes the plain
            // branch and is hidden further down.
            SpannableString titleStyle = new SpannableString(title);
            //设置字体局部颜色
            if (highlights != null) {
                for (String highlight: highlights) {
                    // Only the first occurrence of each highlight is coloured, since indexOf finds
                    // the earliest match: in the title "fee: 30, due in 30" with highlight "30",
                    // only the first "30" turns red.
                    if (title.indexOf(highlight) != -1) {
                        ForegroundColorSpan ts_tint_color = new ForegroundColorSpan(context.getResources().getColor(R.color.red) );
                        titleStyle.setSpan(ts_tint_color, title.indexOf(highlight), title.indexOf(highlight) + highlight.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            title_txt.setText(titleStyle);
        } else if (type == 6) {

            title_txt.setTextColor(Color.parseColor("#ff2f86fa"));
            title_txt.setText(title);
        }
        else {
            title_txt.setTextColor(Color.parseColor("#ff222222"));
            title_txt.setText(title);
        }

        // A null title hides both the title and its divider, whatever the type.
        if (title == null) {
            title_txt.setVisibility(View.GONE);
            divider_title.setVisibility(View.GONE);
        } else {
            title_txt.setVisibility(View.VISIBLE);
            divider_title.setVisibility(View.VISIBLE);
            if (titleHeight == -1) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) title_txt.getLayoutParams();
                params.height = DensityUtil.dip2px(context, 49);
                params.weight = 0;
                title_txt.setLayoutParams(params);
            }
        }

        if (content == null) {
            content_group.setVisibility(View.GONE);
        } else {
            // Body highlighting uses its own set of types: type 4 highlights the title but shows
            // the body plain, and type 5 does the reverse.
            if (type == 3 || type == 5) {
                SpannableString contentStyle = new SpannableString(content);
                if (highlights != null) {
                    for (String highlight: highlights) {
                        // Example: the body "pay 30 now" with highlight "30" gets a red span over
                        // indices 4 to 6.
                        if (content.indexOf(highlight) != -1) {
                            ForegroundColorSpan ts_tint_color = new ForegroundColorSpan(context.getResources().getColor(R.color.red) );
                            contentStyle.setSpan(ts_tint_color, content.indexOf(highlight), content.indexOf(highlight) + highlight.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
                contentView.setText(contentStyle);
            } else  {
                contentView.setText(content);
            }
            if (gravity != -1) {
                contentView.setGravity(gravity);
            }
        }

        // When both labels are null only the divider is hidden; otherwise each null label hides
        // its own button.
        if (positive == null && negative == null) {
            operate_divider.setVisibility(View.GONE);
        } else {
            operate_divider.setVisibility(View.VISIBLE);
            // Same -1 rule as titleHeight, applied to the button row.
            if (operateHeight == -1) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) operate_group.getLayoutParams();
                params.height = DensityUtil.dip2px(context, 49);
                params.weight = 0;
                operate_group.setLayoutParams(params);
            }

            if (positive == null) {
                ok_btn.setVisibility(View.GONE);
            } else {
                ok_btn.setVisibility(View.VISIBLE);
                ok_btn.setText(positive);
            }
            if (negative == null) {
                cancel_btn.setVisibility(View.GONE);
            } else {
                cancel_btn.setVisibility(View.VISIBLE);
                cancel_btn.setText(negative);
            }
        }

        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The dialog is passed along so the listener can close or reuse it; nothing
                    // here dismisses it.
                    listener.onPositive(MessageDialog2.this);
                }
            }
        });

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNegative(MessageDialog2.this);
                }
            }
        });
    }
}
