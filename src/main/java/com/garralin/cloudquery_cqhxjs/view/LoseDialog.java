/*
 * Full-width dialog with a transparent background and two buttons that forward taps to an
 * OnLoseListener, leaving dismissal to the caller. Views are only bound once onCreate runs on the
 * first show, so setContent must be called after show.
 */
package com.garralin.cloudquery_cqhxjs.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;

public class LoseDialog extends Dialog {
    private TextView titleView;
    private TextView contentView;
    private TextView okView;
    private TextView noView;
    private TextView tipView;
    private OnLoseListener listener;
    //初始化view的各个id
    private void initViews(){
        titleView=(TextView) findViewById(R.id.title);
        contentView=(TextView) findViewById(R.id.content);
        okView=(TextView) findViewById(R.id.ok);
        noView=(TextView) findViewById(R.id.no);
        tipView=(TextView) findViewById(R.id.tip);
        // Neither handler dismisses the dialog, and with no listener set the taps do nothing.
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOk();
                }
            }
        });
        noView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNo();
                }
            }
        });
    }

    public interface OnLoseListener {
        void onOk();
        void onNo();
    }

    public void setListener(OnLoseListener listener) {
        this.listener = listener;
    }

    public LoseDialog(Context context) {
        super(context);
    }
    public void setContent(String cont){
        // contentView stays null until initViews has run from onCreate.
        contentView.setText(cont);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, the only point where the feature request is still
        // accepted.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.img_lose_dialog_layout);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The window spans the screen width while its height wraps to the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        initViews();
    }
}
