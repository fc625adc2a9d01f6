// Stand-in for the Sobot customer-service SDK's chat screen (com.sobot.chat.activity.SobotChatActivity),
// which no registry serves: a plain screen naming the visitor handed over in the Information; no
// customer-service server is reached.
package com.sobot.chat.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.sobot.chat.api.model.Information;

public class SobotChatActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Information info = (Information) getIntent().getSerializableExtra("info");
        setTitle("在线客服");
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText("您好，" + (info == null ? "" : info.getRealname()) + "，请问有什么可以帮您？");
        setContentView(text);
    }
}
