package com.garralin.cloudquery_cqhxjs.workmate.Chat;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.workmate.ContactsActivity;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天界面
 * 
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * These action strings are the filters used in registerReceiver. Since Android 13 the
	 * receivers are not exported, so there they only receive broadcasts sent from within this app.
	 */
	public static String BROADCAST_ACTION = "Chat";
	public static String BROADCAST_REFRESH_MSG = "Chat_Refreh_Msg";
	public static String BROADCAST_FINISH_ACTIVITY = "BROADCAST_FINISH_ACTIVITY";
	private PullListView chatHistoryLv;
	private ChatAdapter chatAdapter;
	private List<ChatMessage> chatList = new ArrayList<>();
	StringBuffer strErr = new StringBuffer();
	private Personal m_personal = new Personal();
	private WorkGroup m_workGroup = new WorkGroup();
	private ShareOperReceiver mGallerySaveBroadcastReceiver;
	private RefreshMsgReceiver mRefreshMsgBroadcastReceiver;
	private FinishActivityReceiver finishAcBroadcastReceiver;
	private int m_ChatType;// 聊天室类型

	/**
	 * While this stays false, previewTask does not fetch the task and instead marks the message
	 * with status 4.
	 */
	private boolean hasDczfBiz = false;

	private View view_top_notice;
	private TextView tv_top_notice_title;
	private ChatMessage topNotice;
	private String topNoticeId;

	private MyBroadcastReceiver mBroadcastReceiver;

	private SurveyApp mApp;

	private ProgressDialog mProgressDialog;

	private class RefreshMsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			initData();
			if (intent.hasExtra(BUNDLE_GROUP_NAME)) {
				if (intent.getStringExtra(BUNDLE_GROUP_NAME) != null
						&& !TextUtils.isEmpty(intent.getStringExtra(BUNDLE_GROUP_NAME))) {
					// After the reload, the title changes only for a group chat and only when a
					// non-empty name was sent.
					if (m_ChatType == 2 && m_workGroup != null) {
						m_workGroup.setName(intent.getStringExtra(BUNDLE_GROUP_NAME));
						setTitle(m_workGroup.getName());
					}
				}
			}
		}
	}

	private class ShareOperReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String msgID = intent.getStringExtra("msgId");
			int shareOper = intent.getIntExtra("shareoper", 0);
			String shareAcceptedId = intent.getStringExtra("shareAcceptedId");
			// The pending share update is recorded only for a broadcast that carries a message id.
			// A broadcast without one leaves the earlier values in place.
			if (!TextUtils.isEmpty(msgID)) {
				mNeedUpdateMsgId = msgID;
				mShareOperType = shareOper;
				mShareAcceptedId = shareAcceptedId;
			}
		}
	}

	private class FinishActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String receiver_id = intent.getStringExtra("chat_id");
			// Type 1 compares against the single contact, and any other type against the group.
			// Because equals is called on our own accid, a missing chat_id simply does not match.
			if (m_ChatType == 1) {
				if (m_personal.getAccid().equals(receiver_id)) {
					mContext.startActivity(new Intent(mContext, ContactsActivity.class));
					finish();
				}
			} else {
				if (m_workGroup.getAccid().equals(receiver_id)) {
					mContext.startActivity(new Intent(mContext, ContactsActivity.class));
					finish();
				}
			}
		}
	}

	private void previewTask(final String shareId, final String msgId) {
		if (!hasDczfBiz) {
			// Status 4 marks the message as having no task permission. The in-memory row is
			// changed only after the database write succeeds, so the list and the database stay in
			// step. The toast shows only when that write returns false.
			if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(4, null, msgId, strErr)) {// 无任务权限
				for (int i = 0; i < chatList.size(); i++) {
					if (chatList.get(i).getId().equals(msgId)) {
						chatList.get(i).setIsSaveShare(4);
						break;
					}
				}
				if (chatAdapter != null) {
					chatAdapter.setChatList(chatList);
				}
			} else {
				ToastUtil.showMsgInCenterLong(mContext, "无任务权限");
			}
		} else {
			if (TextUtils.isEmpty(shareId)) {
				ToastUtil.showMsg(mContext, "任务分享id为空");
			} else {
				final TaskDczfPrj prj = new TaskDczfPrj();
				prj.setFromId(shareId);
				final TaskDczfTb tb = new TaskDczfTb();
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(mContext);
					Common.SetProgressDialog(mProgressDialog, ProgressDialog.STYLE_SPINNER);
				}
				mProgressDialog.setMessage("数据获取中...");
				mProgressDialog.show();
				// The share lookup runs on a worker thread, and its result is posted back to the
				// UI thread, because the dialog, the toasts and the adapter must be touched there.
				// The lookup fills prj and tb.
				ThreadUtil.runOnSubThreadS(new Runnable() {
					@Override
					public void run() {
						final boolean bSel = mApp.getSurveyLogic().previewShareTask(shareId, prj, tb, strErr);
						ThreadUtil.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mProgressDialog.dismiss();
								if (!bSel) {
									ToastUtil.showMsg(mContext, "获取任务失败：" + strErr);
									// The stored status is chosen by matching text inside strErr:
									// 2 when the share was cancelled, 3 when it was deleted. Any
									// other failure only shows the toast and leaves the message
									// unchanged.
									if (strErr.toString().contains("分享已被取消")) {
										if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, strErr)) {// 分享已被取消
											for (int i = 0; i < chatList.size(); i++) {
												if (chatList.get(i).getId().equals(msgId)) {
													chatList.get(i).setIsSaveShare(2);
													break;
												}
											}
											if (chatAdapter != null) {
												chatAdapter.setChatList(chatList);
											}
										}
									} else if (strErr.toString().contains("已被删除")) {
										if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(3, null, msgId, strErr)) {// 已被删除
											for (int i = 0; i < chatList.size(); i++) {
												if (chatList.get(i).getId().equals(msgId)) {
													chatList.get(i).setIsSaveShare(3);
													break;
												}
											}
											if (chatAdapter != null) {
												chatAdapter.setChatList(chatList);
											}
										}
									}
								} else {
									Intent intent = new Intent(mContext, MainActivity.class);
									intent.putExtra("taskDczfPrj", prj);
									intent.putExtra("taskDczfTb", tb);
									intent.putExtra("isOnline", true);
									intent.putExtra("shareId", shareId);
									intent.putExtra("msgId", msgId);
									intent.putExtra("chatType", m_ChatType);
									intent.putExtra("personal", m_personal);
									intent.putExtra("workGroup", m_workGroup);
									mContext.startActivity(intent);
								}
							}
						});
					}
				});
			}
		}
	}

	private void refreshTopNoticeView() {
		view_top_notice.setVisibility(View.GONE);
		if (m_ChatType == 2) {
			topNotice = new ChatMessage();
			topNoticeId = "";
			// The banner is hidden first, and topNotice and topNoticeId are reset, so an earlier
			// notice never stays on screen. Only group chats (type 2) have a top notice.
			if (ChatDbManager.getInstance(mContext.getApplicationContext()).getLastNoticeIsTopAndNotRead(topNotice,
					m_workGroup.getAccid(), strErr)) {
				if (!TextUtils.isEmpty(topNotice.getId())) {
					try {
						// The notice content is JSON in shareJson. org.json returns the text
						// "null" for a JSON null value, and that text is passed to
						// StringUtil.getString together with an empty fallback. A parse failure
						// keeps the banner hidden.
						JSONObject jsonObject = new JSONObject(topNotice.getShareJson());
						view_top_notice.setVisibility(View.VISIBLE);
						tv_top_notice_title
								.setText(StringUtil.getString(jsonObject.getString("title"), "null", ""));
						topNoticeId = StringUtil.getString(jsonObject.getString("id"), "null", "");
					} catch (JSONException e) {
						view_top_notice.setVisibility(View.GONE);
					}
				}

			}
		}
	}

	/**
	 * Each receiver is created and registered only while its field is still null, so calling this
	 * again does not register a second copy that would handle every broadcast twice.
	 */
	private void registerReceiver() {
		if (mBroadcastReceiver == null) {
			mBroadcastReceiver = new MyBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BROADCAST_ACTION);
			registerAppReceiver(mBroadcastReceiver, intentFilter);
		}
		if (mGallerySaveBroadcastReceiver == null) {
			mGallerySaveBroadcastReceiver = new ShareOperReceiver();
			IntentFilter intentFilter = new IntentFilter("share.oper");
			registerAppReceiver(mGallerySaveBroadcastReceiver, intentFilter);
		}
		if (mRefreshMsgBroadcastReceiver == null) {
			mRefreshMsgBroadcastReceiver = new RefreshMsgReceiver();
			IntentFilter intentFilter = new IntentFilter(BROADCAST_REFRESH_MSG);
			registerAppReceiver(mRefreshMsgBroadcastReceiver, intentFilter);
		}
		if (finishAcBroadcastReceiver == null) {
			finishAcBroadcastReceiver = new FinishActivityReceiver();
			IntentFilter intentFilter = new IntentFilter(BROADCAST_FINISH_ACTIVITY);
			registerAppReceiver(finishAcBroadcastReceiver, intentFilter);
		}
	}

	/**
	 * On Android 13 (API 33) and later, receivers registered at runtime must declare whether other
	 * apps may reach them, and RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
	 * That flag does not exist before API 33, so older devices use the two-argument call.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(receiver, intentFilter);
		}
	}

	/**
	 * 消息滚到到最下面
	 */
	private void scrollMyListViewToBottom() {
		if (chatHistoryLv != null) {
			// The scroll is posted so it runs after the list has laid out the new rows. With an
			// empty adapter the position becomes -1.
			chatHistoryLv.post(new Runnable() {
				@Override
				public void run() {
					chatHistoryLv.setSelection(chatAdapter.getCount() - 1);
				}
			});

		}
	}

	private void seeCloud(String requestId, String msgId, int anlyseType) {
		if (TextUtils.isEmpty(requestId)) {
			ToastUtil.showMsg(mContext, "云查询requestId为空");
		} else {
			// 云查询任务是否存在
			if ((CloudDbManager.getInstance(mContext) != null)
					&& CloudDbManager.getInstance(mContext).isExistRequestId(requestId, strErr)) {

				// A request that exists is opened only once it has reached the done state. The two
				// toasts tell a missing request apart from one that is not finished.
				if ((CloudDbManager.getInstance(mContext) != null)
						&& CloudDbManager.getInstance(mContext).isExistDoneStateByRequestId(requestId, strErr)) {
					Intent intent = new Intent(mContext, MainActivity.class);
					intent.putExtra("cloudid", requestId);
					intent.putExtra("analyseType", anlyseType);
					intent.putExtra("msgId", msgId);
					intent.putExtra("chatType", m_ChatType);
					intent.putExtra("personal", m_personal);
					intent.putExtra("workGroup", m_workGroup);
					mContext.startActivity(intent);
				} else {
					ToastUtil.showMsgInCenterShort(mContext, "该云查询不存在已经查询完成的信息");
				}
			} else {
				ToastUtil.showMsgInCenterShort(mContext, "该云查询不存在，可能被删除！");
			}
		}
	}

	/***
	 * 查看结构化任务
	 * 
	 * @param sysPrjId
	 *            任务所属项目id
	 * @param taskId
	 *            任务id
	 * @param tablename
	 *            表名
	 * @param msgId
	 *            消息id
	 */
	private void seeConfigTask(String sysPrjId, String taskId, String tablename, String msgId) {
		if (TextUtils.isEmpty(taskId) || TextUtils.isEmpty(sysPrjId)) {
			ToastUtil.showMsgInCenterLong(mContext, "任务id为空");
		} else {
			
			LownerConfigInfo lownerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(sysPrjId);
			// The task is looked up only through a lower config entry that has a local database
			// path. If there is none, the same "may be deleted" message is shown as for an empty
			// table, field list or row.
			if (lownerConfigInfo != null&&!TextUtils.isEmpty(lownerConfigInfo.locaDbpath )) {
				ConfigTaskDao configTaskDao = new ConfigTaskHelper(lownerConfigInfo.locaDbpath );
						//获取任务加载的表信息
						List<ConfigTaskInfo> tableInfos = configTaskDao.getConfigTaskInfos(ConfigTaskInfo.class);
						if(CollectionUtil.isEmpty(tableInfos)) {
							ToastUtil.showMsgInCenterLong(mContext, "该任务不存在，可能被删除");
						}else {
							// Only the first table entry of the task database is used, and its
							// f_tablename names the table that is queried.
							ConfigTaskInfo configTaskInfo = tableInfos.get(0);
							String strTablename =configTaskInfo.f_tablename;
							if (TextUtils.isEmpty(strTablename)) {
								ToastUtil.showMsgInCenterLong(mContext, "该任务不存在，可能被删除");
							} else {
							//根据表名查询字段
							List<TaskField> taskFieldList = configTaskDao.getTaskFieldsByTableName(TaskField.class,
									strTablename);
							if (CollectionUtil.isEmpty(taskFieldList)) {
								ToastUtil.showMsgInCenterLong(mContext, "该任务不存在，可能被删除");
							}else {
								// 转义单引号，避免拼接的查询语句被篡改
								List<ConfigTaskTuban> tubans = ConfigTaskDataManagerFactory
										.getConfigTaskDataManager(mContext,lownerConfigInfo.locaDbpath, strTablename, taskFieldList)
										.selectDatas("select * from "+
										configTaskInfo.f_tablename+ " where f_id  =  '" + taskId.replace("'", "''") + "'", strErr);// 任务
								if (CollectionUtil.isEmpty(tubans)) {
									ToastUtil.showMsgInCenterLong(mContext, "该任务不存在，可能被删除");
								} else {
									// Only the first matching row is opened.
									ConfigTaskTuban configTaskTuban = tubans.get(0);
									Intent intent = new Intent(mContext, MainActivity.class);
									intent.putExtra("taskTaskInfo", configTaskInfo);
									intent.putExtra("taskTaskTuban", configTaskTuban);
									intent.putExtra("isOnline", false);
									intent.putExtra("chatType", m_ChatType);
									intent.putExtra("personal", m_personal);
									intent.putExtra("workGroup", m_workGroup);
									mContext.startActivity(intent);							
								}
							}
							}
						}		
			} else {
				ToastUtil.showMsgInCenterLong(mContext, "该任务不存在，可能被删除");
			}
		}
	}

	private void seeGallery(String shareId) {
		if (TextUtils.isEmpty(shareId)) {
			ToastUtil.showMsg(mContext, "随手拍id为空");
		} else {
			Gallery gallery = new Gallery();
			gallery.setFromId(shareId);
			if (!GalleryDao.getInstance(mContext).getGalleryByShareId(gallery, strErr)) {
				ToastUtil.showMsg(mContext, "获取随手拍信息失败：" + strErr);
			} else {
				Intent intent = new Intent(mContext, MainActivity.class);
				intent.putExtra("gallery", gallery);
				intent.putExtra("isOnline", false);
				intent.putExtra("chatType", m_ChatType);
				intent.putExtra("personal", m_personal);
				intent.putExtra("workGroup", m_workGroup);
				mContext.startActivity(intent);
			}
		}
	}

	private void seeMyShareCloud(String requestId, int shareType, String msgId, String shareId,
			int analyseType) {
		if (TextUtils.isEmpty(requestId)) {
			ToastUtil.showMsg(mContext, "requestId为空");
		} else {
			// 云查询任务是否存在
			if ((CloudDbManager.getInstance(mContext) != null)
					&& CloudDbManager.getInstance(mContext).isExistRequestId(requestId, strErr)) {
				Intent intent = new Intent(mContext, MainActivity.class);
				intent.putExtra("cloudid", requestId);
				intent.putExtra("analyseType", analyseType);
				// Share type 2 opens the result with cancelling turned off. Every other type
				// allows it.
				if (shareType == 2) {
					intent.putExtra("canCancel", false);
				} else {
					intent.putExtra("canCancel", true);
				}
				intent.putExtra("msgId", msgId);
				intent.putExtra("shareId", shareId);
				intent.putExtra("chatType", m_ChatType);
				intent.putExtra("personal", m_personal);
				intent.putExtra("workGroup", m_workGroup);
				mContext.startActivity(intent);
			} else {
				// When the request is not stored locally, the share is opened through previewCloud
				// instead.
				previewCloud(shareId, msgId, 0, true, shareType);
			}
		}
	}

}
