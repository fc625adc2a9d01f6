/*
 * Loads the task list from MissionDbManager and returns the tapped task's code and name to the
 * caller. On SDK 21 and lower the result is a broadcast carrying the request code; otherwise it
 * goes through setResult. If loading fails, a toast shows the collected error text and no list is
 * shown.
 */
package com.garralin.cloudquery_cqhxjs;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garralin.cloudquery_cqhxjs.adapter.TaskAdapter;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.Task;
import com.garralin.cloudquery_cqhxjs.wyjz.db.MissionDbManager;

import java.util.ArrayList;
import java.util.List;

public class SwitchTaskActivity extends BaseActivity {
	//任务列表
	private List<Task> tasks = new ArrayList<Task>();
	/**
	 * Receives the error text from loadTaskList; its content is shown in the failure toast.
	 */
	private StringBuffer errorBuffer = new StringBuffer();
	//数据源
	private TaskAdapter taskAdapter;
	private ListView taskList;
	//request code
	private int requestCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_switch_task);
		// Echoed in the broadcast result so the listener can match it; it is -1 when the extra is
		// missing.
		requestCode = getIntent().getIntExtra("request_code", -1);
		initViews();
		loadTasks();
	}

	private void initViews() {
		this.setTitle("请选择导出任务");
		taskList = (ListView)findViewById(R.id.activity_switchtask_lv);
	}
	
	private void loadTasks(){
		// A null manager or a false return from loadTaskList counts as failure. On success, the
		// adapter is built over tasks as loadTaskList left it.
		if(MissionDbManager.getInstance(mContext) != null
				&& MissionDbManager.getInstance(mContext).loadTaskList(true, tasks,
					errorBuffer))
		{
			taskAdapter = new TaskAdapter(tasks);
			taskList.setAdapter(taskAdapter);
			taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					//SDK 21及以下使用广播的方式返回结果
					if (Build.VERSION.SDK_INT <= 21) {
						Intent intent = new Intent();
						intent.setAction("com.leader.activity_for_result");
						Bundle bundle = new Bundle();
						// Both branches send the same taskcode and taskname extras, so receivers
						// read one format.
						bundle.putString("taskcode", tasks.get(position).getCode());
						bundle.putString("taskname", tasks.get(position).getName());
						intent.putExtras(bundle);
						intent.putExtra("result_code", Activity.RESULT_OK);
						intent.putExtra("request_code", requestCode);
						sendBroadcast(intent);
						finish();
					}
					//否则使用setResult返回结果
					else {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("taskcode", tasks.get(position).getCode());
						bundle.putString("taskname", tasks.get(position).getName());
						intent.putExtras(bundle);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}
			});
		}
		else{
			// No adapter or click listener is set in this case, so the list shows no items.
			ToastUtil.showMsg(
					mContext,
					"获取我的任务数据失败："
							+ errorBuffer);
		}
	}

}
