/*
 * Shows system and work-group messages from the local database, newest first, and lets a swipe
 * fetch new ones from the server on a worker thread. A refresh saves the fetched messages locally,
 * confirms their IDs to the server, and removes chat data for dismissed groups. It then reloads
 * the list on the UI thread and broadcasts "new.msg", which also reaches this screen's own
 * receiver. Opening an unread item marks it read in memory, and on back the screen returns an
 * "is_refresh" result so the caller can update.
 */
package com.garralin.cloudquery_cqhxjs.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.PubDef.GwMessage;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.message.adapter.MessageListAdapter;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MessageActivity extends BaseActivity {
	private ListView listView;
	private ImageView emptyView;
	private SwipeRefreshLayout refreshLayout;
	private MessageListAdapter adapter;
	/**
	 * Same list instance handed to the adapter on first load; the click listener indexes into it,
	 * so its order must match what the adapter shows.
	 */
	private List<GwMessage> messages = new ArrayList<GwMessage>();
	private SurveyApp surveyApp;
	/**
	 * Set once any unread message is opened; onBackPressed then finishes with RESULT_OK and
	 * "is_refresh" instead of the default back action.
	 */
	private boolean needsRefresh = false;
	private SysTaskBroadcastReceiver sysTaskReceiver;
    /**
     * Collects error text from the database and server calls on both the UI and the worker thread;
     * StringBuffer's methods are synchronized.
     */
    private StringBuffer errorMsg = new StringBuffer();

	/**
	 * 初始化组件
	 */
	private void initViews() {
		listView = (ListView) findViewById(R.id.activity_message_lv);
		emptyView = (ImageView) findViewById(R.id.activity_message_none);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_message_refresh);
		// Colors for the swipe spinner's animation, taken from resources at setup.
		refreshLayout.setColorSchemeColors(
				mContext.getResources().getColor(R.color.blue),
				mContext.getResources().getColor(R.color.camera_progress_three),
				mContext.getResources().getColor(R.color.red));
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Without an online login or a network connection no request is made and the
				// spinner is stopped at once in the else branch.
				if (app.isOnlineLogin()
						&& ConnectUtil.isNetworkConnected(mContext)) {
					// The server is asked on a worker thread; the list and the spinner are updated
					// back on the UI thread.
					ThreadUtil.runOnSubThreadC(new Runnable() {
					@Override
					public void run() {
					// 从服务器获取系统消息及工作群消息
					List<GwMessage> allMessages = new ArrayList<GwMessage>();
					// System and work-group results are kept in separate lists because only the
					// work-group list is scanned later for dismiss actions.
					List<GwMessage> systemMessageList = new ArrayList<GwMessage>();
					List<GwMessage> workGroupMessageList = new ArrayList<PubDef.GwMessage>();
					boolean bGetSys = app.getSurveyLogic().getSystemMessageFromServer(
							systemMessageList, errorMsg);
					boolean bGetWorkGroup = app.getSurveyLogic()
							.getWorkGroupMessageFromServer(workGroupMessageList,
                                    errorMsg);
					// One successful call is enough to go on; a failed call leaves its list empty,
					// so only the other call's messages are saved.
					if (bGetSys || bGetWorkGroup) { // 其中一个接口成功
						allMessages.addAll(systemMessageList);
						allMessages.addAll(workGroupMessageList);
						if (CollectionUtil.isNotEmpty(allMessages)) {
							// 保存本地数据库
							if (UserDbManager.getInstance(mContext).saveTextMessage(allMessages, errorMsg)) {
								// Only reached once the local save succeeded, so the server is
								// never told to mark read any message that is not stored on the
								// device.
								StringBuilder sb = new StringBuilder();
								for (GwMessage msg : allMessages) {
									// Messages with an empty id are skipped; for ids "a", "" and
									// "b" the joined string becomes "a,b".
									if (!TextUtils.isEmpty(msg.id)) {
										if (sb.length() > 0) {
											sb.append(",");
										}
										sb.append(msg.id);
									}
								}
								// With no usable id the confirm call is skipped entirely.
								if (sb.length() > 0) {
									// 服务器值为已阅读
									app.getSurveyLogic().confirmMessage(sb.toString(), errorMsg);
								}
								// 解散群的消息，需要删除群聊天记录
								if (CollectionUtil.isNotEmpty(workGroupMessageList)) {
									for (GwMessage msg : workGroupMessageList) {
										// Only type 7 messages whose action is the group-dismiss
										// value are handled; msg.data is used as the chat id.
										if (msg.type == 7) {
											if (msg.action == PubDef.MessageAction.ACTION_WORK_GROUP_DISMISS.intValue()) {
												//删除本地聊天记录表
												if (ChatDbManager.getInstance(mContext).deleteMediaLocalPath(
														msg.data, errorMsg)) {
													// Basic chat records are deleted only if deleting
													// the media paths for the same chat succeeded first.
													ChatDbManager.getInstance(mContext)
															.deleteBasicByID(msg.data, errorMsg);
												}
												// 发送关闭群聊天界面的广播
												Intent finishIntent = new Intent();
												// Tells any open chat screen for this chat id to
												// close, since its group no longer exists.
												finishIntent.setAction(ChatActivity.BROADCAST_FINISH_ACTIVITY);
												finishIntent.putExtra("chat_id", msg.data);
												mContext.sendBroadcast(finishIntent);
												// 发送广播，刷新列表
												Intent intent = new Intent();
												// Lets the screen holding the group list reload it.
												intent.setAction("BROADCAST_NEW_GROUP");
												mContext.sendBroadcast(intent);
											}
										}
									}
								}
								// loadMessages touches the ListView and empty view, so it is
								// posted to the UI thread rather than called from this worker.
								ThreadUtil.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										loadMessages();
									}
								});
								// 发送新消息广播
								sendBroadcast(new Intent("new.msg"));
							}
						}
					}
					// Runs whatever the outcome, including when both calls fail or nothing new
					// came back, so the spinner always stops.
					ThreadUtil.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshLayout.setRefreshing(false);
						}
					});
					}
					});
				}else{
					// Stops the spinner the gesture started, since no request will finish it.
					refreshLayout.setRefreshing(false);
				}
			}
		});
	}

	/***
	 * 加载消息列表数据
	 */
	private void loadMessages() {
		// Rebuilds the list from the local database: message types 1 and 7 are read separately and
		// merged.
		messages.clear();
        ArrayList<GwMessage> messages1 = new ArrayList<>();
        ArrayList<GwMessage> messages2 = new ArrayList<>();
        boolean bGetFlag1 = UserDbManager.getInstance(m_Activity).getMessageList(
                1, messages1, errorMsg);
        boolean bGetFlag2 = UserDbManager.getInstance(m_Activity)
                .getMessageList(7, messages2, errorMsg);
		// Both reads must succeed; otherwise a toast shows the error text and the adapter and
		// empty view are not touched.
		if (!bGetFlag1 || !bGetFlag2) {
            ToastUtil.showMsg(m_Activity, "从数据库中获取消息失败！----" + errorMsg);
		} else {
			messages.addAll(messages1);
			messages.addAll(messages2);
			if (messages != null) {
				// 为消息列表排序
				Comparator comparator = new MessageTimeComparator();
				// Orders the merged list newest first by the time text, using
				// MessageTimeComparator.
				Collections.sort(messages, comparator);

				// The adapter and its click listener are created once, on the first successful
				// load; later loads hand the list to setMessages.
				if (adapter == null) {
					adapter = new MessageListAdapter(messages);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
												View view, int position, long id) {
							// Marks the item read only in memory and redraws the row; needsRefresh
							// carries the change back to the calling screen.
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
					adapter.setMessages(messages);
				}
			}

			// Shows the placeholder image only when the merged list is empty.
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
		// The null check keeps the receiver from being registered twice; it listens for "new.msg"
		// and reloads the list.
		if (sysTaskReceiver == null) {
			sysTaskReceiver = new SysTaskBroadcastReceiver();
			registerReceiver(sysTaskReceiver, new IntentFilter("new.msg"));
		}
	}

	/***
	 * 注销广播接收器
	 */
	private void unregisterSysTaskReceiver() {
		// Clears the field after unregistering so a second call does nothing.
		if (sysTaskReceiver != null) {
			unregisterReceiver(sysTaskReceiver);
			sysTaskReceiver = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Without an opened unread message the normal back action runs and no result is set.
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
		setContentView(R.layout.activity_message);
		surveyApp = (SurveyApp) getApplication();
		setTitle(getResources().getText(R.string.message_system));
		setOnBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Views must exist before loadMessages uses them, and the receiver is registered after the
		// first load.
		initViews();
		loadMessages();
		registerSysTaskReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters here because the receiver was registered in onCreate.
		unregisterSysTaskReceiver();
	}

	class MessageTimeComparator implements Comparator {
		@Override
		public int compare(Object object1, Object object2) {
			GwMessage message1 = (GwMessage) object1;
			GwMessage message2 = (GwMessage) object2;
			String time1 = message1.time;
			String time2 = message2.time;
			// Removes the separators so only digits remain, e.g. "yyyy-MM-dd HH:mm:ss" becomes
			// "yyyyMMddHHmmss".
			time1 = time1.replace("-", "").replace(" ", "").replace(":", "");
			time2 = time2.replace("-", "").replace(" ", "").replace(":", "");
			// Compares the second argument to the first, which sorts in descending order, newest
			// first, for times of equal length.
			return time2.compareTo(time1);
		}
	}

	public class SysTaskBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the UI thread for each "new.msg" broadcast, including the one this screen
			// sends after a refresh.
			loadMessages();
		}
	}
}
