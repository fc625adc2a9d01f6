/*
 * Builds a title-less dialog whose text is picked by index from a string array and passes the OK
 * tap to an optional listener.
 */
package com.garralin.cloudquery_cqhxjs.help;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;

/**
 * Shows the help text of one kind (an index into help_dialog_texts) and closes through the listener
 * when the user confirms.
 */
public class HelpDialog extends Dialog {
    private OnConfirmListener listener;
    private int type;

    public HelpDialog(Context context, int type) {
        super(context);
        // The window feature is requested in the constructor, before any content view is set, as
        // Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.type = type;
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_help);
        // type must be a valid index into this array; type 2, for example, needs at least three
        // entries, otherwise onCreate throws.
        String[] texts = getContext().getResources().getStringArray(R.array.help_dialog_texts);
        ((TextView) findViewById(R.id.dlg_help_content)).setText(texts[type]);
        findViewById(R.id.dlg_help_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click handler does not dismiss the dialog, so with no listener set the tap
                // changes nothing.
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
