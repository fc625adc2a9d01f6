/*
 * Displays a title and scrollable text in a plain dialog whose close button cancels it.
 */
package com.garralin.cloudquery_cqhxjs.popup;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;

public class ShowTextDialog extends Dialog {
    private TextView titleView;
    private TextView contentView;
    private ImageView closeView;

    public ShowTextDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The content is set in the constructor, so the views exist at once and setTitle and
        // setContent work even before the dialog is shown.
        setContentView(R.layout.show_text_dialog_layout);
        initViews();
    }

    private void initViews() {
        titleView = findViewById(R.id.dialog_title);
        contentView = findViewById(R.id.dialog_info);
        // Lets text longer than the view scroll inside the TextView itself.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        closeView = findViewById(R.id.dialog_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    /**
     * Takes a String, so it overloads Dialog's setTitle(CharSequence) rather than overriding it,
     * and it writes to the layout's title view.
     */
    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setContent(String content) {
        if (contentView != null) {
            contentView.setText(content);
        }
    }
}
