/*
 * Shows the work-platform page with three exits: back and cancel both close it, the friend-circle
 * icon opens ShareActivity, and the share button hands a fixed subject and text to the system
 * share chooser.
 */
package com.garralin.cloudquery_cqhxjs.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.workmate.ShareActivity;

/**
 * The work-platform page (the same page MainActivity shows as mgr/PlatformMgr) for the upload
 * screens, which are Activities: share the platform address to workmates or by the system share.
 */
public class PlatformActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_platform);
        // One listener serves both close controls.
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        findViewById(R.id.title_back).setOnClickListener(back);
        findViewById(R.id.tv_cancel).setOnClickListener(back);
        findViewById(R.id.iv_friend_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes 4 and no extra data to ShareActivity.start; this page does not finish, so
                // it stays underneath.
                ShareActivity.start(PlatformActivity.this, 4, null);
            }
        });
        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SEND with text/plain lets any app that accepts text receive the platform
                // address, and createChooser shows the picker every time.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                intent.putExtra(Intent.EXTRA_TEXT, "国土调查云外网工作平台：http://platform.example");
                startActivity(Intent.createChooser(intent, "分享"));
            }
        });
    }
}
