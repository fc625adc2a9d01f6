/*
 * Untitled dialog offering two picture sources. Either button passes the three integers given to
 * the constructor back, unchanged, to the matching OnPicSourceListener method and then dismisses
 * the dialog.
 */
package com.garralin.cloudquery_cqhxjs.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;

/**
 * 选择照片来源（拍照或相册）的dlg
 */
public class PicSourceDialog extends Dialog {
    /**
     * Kept only to be passed back; the listener's parameter names read them as entity index, photo
     * index and source, in that order.
     */
    private int extra1;
    private int extra2;
    private int extra3;
    private Context context;

    public PicSourceDialog(Context context, int extra1, int extra2, int extra3) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.extra3 = extra3;
    }

    public interface OnPicSourceListener {
        public void onTake(int entityIndex, int photoIndex, int SRC);
        public void onChoose(int entityIndex, int photoIndex, int SRC);
    }

    private OnPicSourceListener listener;

    public void setListener(OnPicSourceListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_pic_source_type);
        TextView take_btn = (TextView) findViewById(R.id.dlg_pic_take_btn);
        TextView choose_btn = (TextView) findViewById(R.id.dlg_pic_choose_btn);

        take_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The dialog is dismissed even with no listener set, so a tap always closes
                    // it; closing by back or an outside touch calls neither method.
                    listener.onTake(extra1, extra2, extra3);
                }
                dismiss();
            }
        });

        choose_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Same three values as onTake, so the listener tells the two sources apart
                    // only by which method runs.
                    listener.onChoose(extra1, extra2, extra3);
                }
                dismiss();
            }
        });
    }
}
