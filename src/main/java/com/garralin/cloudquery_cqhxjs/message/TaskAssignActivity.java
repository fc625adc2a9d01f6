/*
 * Lists work-task messages of the type passed in the "msg_type" extra, read from the local
 * database and sorted newest first in a RecyclerView. A swipe sends a "new.msg.push" broadcast and
 * reloads right away from the database, and a registered receiver reloads again whenever "new.msg"
 * arrives. Opening an unread item marks it read in memory, and back returns an "is_refresh"
 * result.
 */
package com.garralin.cloudquery_cqhxjs.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef.GwMessage;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.message.adapter.MessageRecyclerAdapter;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 工作任务消息界面
 */
public class TaskAssignActivity extends BaseActivity {
	private SwipeRefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	private ImageView emptyView;
	private MessageRecyclerAdapter adapter;
    /**
     * Shared with the adapter by reference, so loadMessages fills this same list and only has to
     * notify the adapter.
     */
    private List<GwMessage> messages = new ArrayList<>();
	/**
	 * Set when an unread item is opened, so onBackPressed returns RESULT_OK with "is_refresh"
	 * true.
	 */
	private boolean needsRefresh = false;
	private SysTaskBroadcastReceiver sysTaskReceiver;
    private StringBuffer errorMsg = new StringBuffer();

	/**
	 * 初始化组件
	 */
	private void initViews() {
		emptyView = (ImageView) findViewById(R.id.activity_task_assign_none);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_task_assign_refresh);
		refreshLayout.setColorSchemeColors(
				mContext.getResources().getColor(R.color.blue),
				mContext.getResources().getColor(R.color.camera_progress_three),
				mContext.getResources().getColor(R.color.red));
		recyclerView = (RecyclerView) findViewById(R.id.activity_task_assign_rv);
        // A RecyclerView shows no items until it has a layout manager; this one is a vertical,
        // non-reversed list.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Only sends the broadcast; it does not wait for any reply to it.
				Intent intent=new Intent("new.msg.push");
				sendBroadcast(intent);
				// The reload reads whatever is already in the database, and the spinner is stopped
				// right after, on the same thread; newer data shows up only when a "new.msg"
				// broadcast triggers another load.
				loadMessages();
				refreshLayout.setRefreshing(false);
			}
		});
	}

	/***
	 * 加载消息列表数据
	 */
	private void loadMessages() {
		// Type comes from the starting intent; with no "msg_type" extra it is 0.
		int messageType = getIntent().getIntExtra("msg_type", 0);
		// Results are written into the shared messages list, and a failed read shows the error
		// text in a toast and leaves the adapter and empty view unchanged.
		if (!UserDbManager.getInstance(m_Activity).getMessageListExceptDczf(messageType, messages, errorMsg)) {
			ToastUtil.showMsg(m_Activity, "从数据库中获取消息失败！----" + errorMsg);
		} else {
			if (messages != null) {
				// 为消息列表排序
				Comparator comparator = new TaskTimeComparator();
				// Sorts in place with TaskTimeComparator, newest first, before the adapter is
				// created or notified.
				Collections.sort(messages, comparator);

				// Adapter and click listener are set up only on the first successful load.
				if (adapter == null) {
					adapter = new MessageRecyclerAdapter(messages);
					recyclerView.setAdapter(adapter);
					adapter.setOnItemClickListener(new MessageRecyclerAdapter.OnItemClickListener() {
						@Override
						public void onItemClick(int position) {
							if (messages.get(position).isNew) {
								messages.get(position).isNew = false;
								adapter.notifyDataSetChanged();
								needsRefresh = true;
							}
							//跳转到消息详情界面
							MessageDetailActivity.start3(m_Activity, messages.get(position));
						}
					});
				} else {
					// Enough to redraw, since the adapter holds the same list that was just
					// reloaded and sorted.
					adapter.notifyDataSetChanged();
				}
			}

			// Placeholder image is visible only while the list is empty.
			if (CollectionUtil.isEmpty(messages)) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
		}
	}

	/***
	 * 注册广播接收器
	 */
	private void registerSysTaskReceiver() {
		// Registers only once; the receiver reloads the list on each "new.msg" broadcast.
		if (sysTaskReceiver == null) {
			sysTaskReceiver = new SysTaskBroadcastReceiver();
			registerReceiver(sysTaskReceiver, new IntentFilter("new.msg"));
		}
	}

	/***
	 * 注销广播接收器
	 */
	private void unregisterSysTaskReceiver() {
		if (sysTaskReceiver != null) {
			unregisterReceiver(sysTaskReceiver);
			sysTaskReceiver = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes with a result only after an unread item was opened; otherwise the default back
		// action runs.
		if (needsRefresh) {
			Intent intent = new Intent();
			intent.putExtra("is_refresh", true);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_assign);
		setTitle("工作任务消息");
		setOnBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Views are found before the first load uses them; the receiver is registered after it.
		initViews();
		loadMessages();
		registerSysTaskReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterSysTaskReceiver();
	}

	class TaskTimeComparator implements Comparator {
		@Override
		public int compare(Object object1, Object object2) {
			GwMessage message1 = (GwMessage) object1;
			GwMessage message2 = (GwMessage) object2;
			String time1 = message1.time;
			String time2 = message2.time;
			time1 = time1.replace("-", "").replace(" ", "").replace(":", "");
			time2 = time2.replace("-", "").replace(" ", "").replace(":", "");
			// Digits-only time strings compared in reverse, so later times come first, e.g.
			// "yyyyMMddHHmmss" values sort descending.
			return time2.compareTo(time1);
		}
	}

	public class SysTaskBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads from the database on each "new.msg" broadcast.
			loadMessages();
		}
	}
}
