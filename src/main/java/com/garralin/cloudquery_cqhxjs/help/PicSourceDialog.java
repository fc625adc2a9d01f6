/*
 * Shows a title-less dialog with two text buttons, one for taking a photo and one for choosing
 * one, and reports the choice to a listener together with the index passed to the constructor. The
 * caller constructs it with that index, sets the listener, then shows it; either button dismisses
 * the dialog after the callback runs, whether or not a listener is set.
 */
package com.garralin.cloudquery_cqhxjs.help;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;

public class PicSourceDialog extends Dialog {
    private PicSourceListener listener;
    private int index;

    public PicSourceDialog(Context context, int index) {
        super(context);
        // Window features must be requested before any content is set, and content is only set
        // later in onCreate, so this call belongs in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.index = index;
    }

    public void setListener(PicSourceListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_pic_source_type);
        TextView tvTake = findViewById(R.id.dlg_pic_take_btn);
        TextView tvChoose = findViewById(R.id.dlg_pic_choose_btn);
        tvTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTakePhoto(index);
                }
                PicSourceDialog.this.dismiss();
            }
        });
        tvChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChoosePhoto(index);
                }
                PicSourceDialog.this.dismiss();
            }
        });
    }

    public interface PicSourceListener{
        void onTakePhoto(int index);
        void onChoosePhoto(int index);
    }
}
