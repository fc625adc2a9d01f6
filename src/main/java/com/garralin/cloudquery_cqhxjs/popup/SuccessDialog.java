/*
 * Shows a confirmation dialog whose text says in about how many seconds a query result will be
 * sent to the user's phone.
 */
package com.garralin.cloudquery_cqhxjs.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;

public class SuccessDialog extends Dialog {

    private TextView infoView;

    /**
     * Leaves every text in the layout at its default.
     */
    public SuccessDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.success_dialog_layout);
    }

    /**
     * Fills only the info line from seconds.
     */
    public SuccessDialog(Context context, String seconds) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.success_dialog_layout);
        infoView = findViewById(R.id.success_dialog_info);
        String infoStr = buildInfoText(seconds);
        infoView.setText(infoStr);
    }
    private TextView yunView;
    //传type类型来切换


    public SuccessDialog(Context context,String seconds,int type) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.success_dialog_layout);
        // This constructor also fills the heading view, with the same text for every type.
        yunView = this.findViewById(R.id.yun);
        infoView = findViewById(R.id.success_dialog_info);
        String infoStr = buildInfoText(seconds);
        infoView.setText(infoStr);
        if (type ==1) {
            yunView.setText("云查询请求发送成功");
        }else {
            yunView.setText("云查询请求发送成功");
        }


    }


    /**
     * Falls back to 15 when seconds is null or empty, so buildInfoText(null) returns
     * "15秒左右查询结果将发送到您的手机". Any other string, such as "30", is used unchanged without a numeric
     * check.
     */
    private String buildInfoText(String seconds) {
        if (seconds == null || seconds.equals("")) {
            seconds = "15";
        }
        return seconds + "秒左右查询结果将发送到您的手机";
    }

}
