/*
 * Shows a title-less dialog with a QR image decoded from bytes and a close button. The image comes
 * from the m_rqcode field when it is set, otherwise from the application's getRQCode() when both
 * it and its buffer are non-null; with neither, the image view keeps its layout default.
 */
package com.garralin.cloudquery_cqhxjs.view;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;

public class QrCodeDialog extends Dialog {

    SurveyApp app = null;
    PubDef.GwBytes m_rqcode = null;

    /**
     * The Application must be a SurveyApp or the cast throws; requestWindowFeature is called here
     * because it has to come before setContentView.
     */
    public QrCodeDialog(Context context, Application app) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.app = (SurveyApp) app;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.dlg_qr);

        Button btn_close = (Button) findViewById(R.id.dlg_qr_btn_close);
        final ImageView iv = (ImageView) findViewById(R.id.dlg_qr_iv);


        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        if (m_rqcode != null) {
            iv.setImageBitmap(BitmapFactory.decodeByteArray(m_rqcode.buf, 0, m_rqcode.buf.length));
        } else if (app.getRQCode() != null && app.getRQCode().buf != null) {
            iv.setImageBitmap(BitmapFactory.decodeByteArray(app.getRQCode().buf, 0, app.getRQCode().buf.length));
        }
    }

}
