/*
 * Shows one message passed in the launching Intent: its title as the screen title, its time, a
 * type icon and scrollable content. It then marks the message read in the local database on a
 * background thread. start() is the entry point; it wraps the message into the Bundle under the
 * key that onCreate reads.
 */
package com.garralin.cloudquery_cqhxjs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;

public class MessageDetailActivity extends BaseActivity {
    private TextView timeView;
    private ImageView typeIcon;
    private TextView contentView;

    private PubDef.GwMessage message;
    private StringBuffer errorMsg = new StringBuffer();

    public static void start(Context context, PubDef.GwMessage message) {
        Intent intent = new Intent(context, MessageDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("message", message);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        // Requires the "message" extra written by start().
        message = (PubDef.GwMessage) this.getIntent().getExtras().getSerializable("message");
        setTitle(message.title);
        timeView = (TextView) findViewById(R.id.activity_message_detail_tv_time);
        typeIcon = (ImageView) findViewById(R.id.activity_message_detail_iv);
        contentView = (TextView) findViewById(R.id.activity_message_detail_tv_content);
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());

        timeView.setText(message.time);
        // Types 1 and 4 pick the mass and single icons; any other type keeps whatever image the
        // layout provides.
        switch (message.type) {
            case 1:
                typeIcon.setImageResource(R.drawable.icon_message_mass);
                break;
            case 4:
                typeIcon.setImageResource(R.drawable.icon_message_single);
                break;
            default:
                break;
        }
        contentView.setText(message.content);

        // 将信息置为已读
        Thread thread = new Thread() {
            @Override
            public void run() {
                UserDbManager.getInstance(MessageDetailActivity.this.m_Activity).setMessageStatus(message.id, false, errorMsg);
            }
        };
        thread.start();
    }
}
