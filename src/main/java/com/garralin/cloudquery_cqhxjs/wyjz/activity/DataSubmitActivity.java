/*
 * Lists the tasks whose results can be submitted and opens TaskSubmitActivity for the one tapped,
 * passing its code and display name. onCreate binds the views and listeners, registers with
 * ActivityCollector and loads the list. onResume loads it again, so coming back from a submit
 * screen shows fresh data.
 */
package com.garralin.cloudquery_cqhxjs.wyjz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.Task;
import com.garralin.cloudquery_cqhxjs.wyjz.db.MissionDbManager;
import com.garralin.cloudquery_cqhxjs.wyjz.media.TaskSubmitAdapter;

import java.util.ArrayList;
import java.util.List;

public class DataSubmitActivity extends Activity {
    private Context context;
    private TextView titleView;
    /**
     * Filled by MissionDbManager and read by position in the click listener, so it must match what
     * the adapter shows.
     */
    private List<Task> tasks = new ArrayList<>();
    private ListView submitListView;
    private TaskSubmitAdapter submitAdapter;
    private StringBuffer errorBuffer=new StringBuffer();
    //返回上一级
    private View backButton;

    private SurveyApp surveyApp;

    private void bindViews()
    {
        backButton=findViewById(R.id.title_back);
        titleView=(TextView)findViewById(R.id.title_tv);
        submitListView=(ListView)findViewById(R.id.task_sumbit_lv);

        titleView.setText("成果提交");
    }

    private void bindListeners()
    {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Passes the task code as "taskcode" and the name from Common.getTaskShowName as
        // "taskShowName".
        submitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, TaskSubmitActivity.class);
                intent.putExtra("taskcode", tasks.get(position).getCode());
                intent.putExtra("taskShowName",Common.getTaskShowName(tasks.get(position)));
                context.startActivity(intent);
            }
        });
    }

    private void loadTasks()
    {
        // Reads the task list with flag true; on failure only a toast is shown and any adapter
        // already set is kept.
        if(MissionDbManager.getInstance(context) == null ||
                !MissionDbManager.getInstance(context).loadTaskList(true, tasks, errorBuffer)) {
            ToastUtil.showMsg(this, "获取任务数据失败：" + errorBuffer.toString());
        } else {
            // A new adapter is built on every successful load, including each return to this
            // screen.
            submitAdapter = new TaskSubmitAdapter(tasks);
            submitListView.setAdapter(submitAdapter);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_submit);
        ActivityCollector.addActivity(this);
        context = this;
        surveyApp = (SurveyApp)getApplication();

        bindViews();
        bindListeners();

        // On first start onResume runs right after this, so the list is read twice.
        loadTasks();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        loadTasks();
    }
}
