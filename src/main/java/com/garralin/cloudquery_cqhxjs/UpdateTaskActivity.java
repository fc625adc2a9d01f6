/*
 * Shows a dialog-style notice for one pushed message, driven entirely by the "state" intent extra,
 * a "#"-separated string whose first part is the message action code. Text and area apply/revoke
 * actions show the second part as-is with a single acknowledge button. Every other action builds
 * its text from a project or task name and offers two buttons. The action code is kept in
 * taskAction so the click listeners can later decide whether to open the data-loading screen or
 * the message list. Each instance registers with ActivityCollector on create and unregisters on
 * destroy.
 */
package com.garralin.cloudquery_cqhxjs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.message.MessageActivity;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.wyjz.activity.DataLoadActivity;

public class UpdateTaskActivity extends Activity {
    private SurveyApp surveyApp;
    private String taskAction;
    private boolean dismissed = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        setContentView(R.layout.activity_update_task);
        // Touching outside the dialog does not dismiss it, so the user has to leave through one of
        // the buttons.
        setFinishOnTouchOutside(false);
        surveyApp = (SurveyApp) this.getApplication();
        TextView btOpen = findViewById(R.id.bt_at_once);
        TextView btClose = findViewById(R.id.bt_later_on);
        TextView tvShow = findViewById(R.id.tv_content);
        View vv =findViewById(R.id.vv);
        // The caller must supply the "state" extra, because split is called on it without a null
        // check.
        String stateString = this.getIntent().getStringExtra("state");
        String[] stateStringArray = stateString.split("#");
        taskAction = stateStringArray[0];
        String m_ProjName = "";
        if (taskAction.equals(String.valueOf(PubDef.MessageAction.ACTION_TEXT))
            ||taskAction.equals(String.valueOf(PubDef.MessageAction.ACTION_APPLY_AREA))
            ||taskAction.equals(String.valueOf(PubDef.MessageAction.ACTION_REVOKE_AREA))
        ){
            // These actions need at least two parts, e.g. "<code>#some text"; the second part is
            // shown unchanged and any further parts are ignored.
            tvShow.setText(stateStringArray[1]);
            //关闭需要隐藏的按钮，显示了解按钮
            btOpen.setVisibility(View.VISIBLE);
            btClose.setVisibility(View.GONE);
            vv.setVisibility(View.GONE);
            btOpen.setText("我知道了");
            btOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UpdateTaskActivity.this.finish();
                }
            });
        }else {
            // The name is used only when split yields exactly three parts, and the project name
            // wins over the task name. Because split drops trailing empty strings, "<code>#任务A#"
            // gives two parts and leaves the name empty, while "<code>##项目B" gives three parts and
            // shows 项目B.
            if (stateStringArray != null && stateStringArray.length == 3) {
                String task_name = stateStringArray[1];
                String project_name = stateStringArray[2];
                if (!TextUtils.isEmpty(project_name)) {
                    m_ProjName = project_name;
                } else if (!TextUtils.isEmpty(task_name)) {
                    m_ProjName = task_name;
                }
            }
            // Assigned tasks get a load button plus a view button; every other action gets view
            // and ignore.
            if (taskAction.equals(String.valueOf(PubDef.MessageAction.ACTION_ASSIGN))) {
                tvShow.setText("您有新的任务已下发\n【" + m_ProjName + "】");
                btOpen.setText("去加载");
                btClose.setText("查看");
            } else {
                if (taskAction.equals(String.valueOf(PubDef.MessageAction.ACTION_REPROOF))) {
                    tvShow.setText("您有重新举证的任务，是否查看？\n【" + m_ProjName + "】");
                } else if (taskAction.equals(String.valueOf(PubDef.MessageAction.ACTION_REVOKE))) {
                    tvShow.setText("您有撤销的任务，是否查看？\n【" + m_ProjName + "】");
                } else if (taskAction.equals(String.valueOf(PubDef.MessageAction.ACTION_AFTER_SUBMIT))) {
                    tvShow.setText("您有部分成果数据尚未上传成功，请重新上传！\n【" + m_ProjName + "】");
                } else if (taskAction.equals(String.valueOf(PubDef.MessageAction.ACTION_MISSION_DEL))) {
                    tvShow.setText("部分图斑已删除，是否查看？\n【" + m_ProjName + "】");
                } else if (taskAction.equals(String.valueOf(PubDef.MessageAction.ACTION_TASK_DEL))) {
                    tvShow.setText("任务删除通知，是否查看？");
                } else if (taskAction.equals(String.valueOf(PubDef.MessageAction.ACTION_CLOUD_NEW))) {
                    tvShow.setText("您有新的云查询结果");
                }
                // An action code that matches none of the branches keeps the layout's default text
                // but still gets the view and ignore buttons.
                btOpen.setText("查看");
                btClose.setText("忽略");
            }
            btOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finish() only marks this screen for closing, so the startActivity call below
                    // still runs and the new screen takes over from the dialog.
                    UpdateTaskActivity.this.finish();
                    if (taskAction.equals(String.valueOf(PubDef.MessageAction.ACTION_ASSIGN))) {
                        Intent mGoDataLoad = new Intent(UpdateTaskActivity.this, DataLoadActivity.class);
                        startActivity(mGoDataLoad);
                    } else {
                        Intent mGoMessage = new Intent(UpdateTaskActivity.this, MessageActivity.class);
                        startActivity(mGoMessage);
                    }
                }
            });
            btClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // For an assigned task this second button opens the message list; for every
                    // other action it only closes the dialog.
                    UpdateTaskActivity.this.finish();
                    if (taskAction.equals(String.valueOf(PubDef.MessageAction.ACTION_ASSIGN))) {
                        Intent mGoMessage = new Intent(UpdateTaskActivity.this, MessageActivity.class);
                        startActivity(mGoMessage);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


}
