package com.garralin.cloudquery_cqhxjs.workmate.Chat;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.workmate.ContactsActivity;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;

import io.reactivex.d.f;
import io.reactivex.i;
import io.reactivex.j;
import io.reactivex.k;
import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends BaseActivity implements View.OnClickListener {
	private ChatAdapter chatAdapter;
	private PullListView chatHistoryLv;
	private List<ChatMessage> chatList = new ArrayList<ChatMessage>();
	private int page = 0;
	private String userId;
	StringBuffer strErr = new StringBuffer();

	private SurveyApp mApp;
	private ProgressDialog mProgressDialog;

	private int m_ChatType;
	private Personal m_personal = new Personal();
	private WorkGroup m_workGroup = new WorkGroup();
	private boolean hasDczfBiz = false;

	private class FinishActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String chat_id = intent.getStringExtra("chat_id");
			if (m_ChatType == 1) {
				// The chat is closed only when the broadcast names the chat currently open. The
				// match uses the personal accid for type 1 and the group accid otherwise.
				if (m_personal.getAccid().equals(chat_id)) {
					mContext.startActivity(new Intent(mContext,
							ContactsActivity.class));
					finish();
				}
			} else {
				if (m_workGroup.getAccid().equals(chat_id)) {
					mContext.startActivity(new Intent(mContext,
							ContactsActivity.class));
					finish();
				}
			}
		}
	}

	private class ShareOperReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String msgId = intent.getStringExtra("msgId");
			int shareOper = intent.getIntExtra("shareoper", 0);
			String shareAcceptedId = intent.getStringExtra("shareAcceptedId");
			// A broadcast with an empty msgId is ignored, so any pending update values from an
			// earlier broadcast stay as they were.
			if (!TextUtils.isEmpty(msgId)) {
				mNeedUpdateMsgId = msgId;
				mShareOperType = shareOper;
				mShareAcceptedId = shareAcceptedId;
			}

		}

	}

	// 分享-随手拍（新服务）
	private void cancelMyShareGallery(String galleryShareId, String msgId) {
		// An empty share id stops here with a toast, before the dialog is shown or any request is
		// made.
		if (TextUtils.isEmpty(galleryShareId)) {
			ToastUtil.showMsg(mContext, "随手拍分享id为空");
			return;
		}

		final String shareId = galleryShareId;
		// The dialog is created once and reused by all three cancel flows. Its message is reset on
		// every call because another flow may have used it.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.setMessage("数据获取中...");
		mProgressDialog.show();
		i.a(new k<String>() {
			@Override
			public void a(j<String> emitter) {
				// strErr is filled by the failed call, and its text becomes the error message
				// shown in the toast.
				if (mApp.getSurveyLogic().cancelMyShareGallery(shareId, strErr)) {
					emitter.a("取消成功！");
				} else {
					emitter.a(new Throwable(strErr.toString()));
				}
			}
		}).a(RxJavaUtil.transformerToMain()).a(new f() {
			public void onSuccess(String data) {
				// The dialog is dismissed only if it is still showing, in both the success and the
				// error paths.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				afterCancelShare(msgId);
			}

			@Override
			public void accept(Object o) {
				// The handler interface is untyped, so accept receives Object and casts it before
				// delegating.
				onSuccess((String) o);
			}
		}, new f() {
			public void onError(Throwable error) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void accept(Object o) {
				onError((Throwable) o);
			}
		});
	}

	// 分享-随手拍（旧服务）
	private void cancelMyShareOldGallery(String shareId, String prjId,
			String msgId) {
		// The old service needs both the share id and prjId. Only shareId is checked for
		// emptiness.
		if (TextUtils.isEmpty(shareId)) {
			ToastUtil.showMsg(mContext, "随手拍id为空");
			return;
		}

		final String downloadShareId = shareId;
		final String downloadPrjId = prjId;

		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.setMessage("数据获取中...");
		mProgressDialog.show();
		i.a(new k<String>() {
			@Override
			public void a(j<String> emitter) {
				if (mApp.getSurveyLogic().cancelMyShareOldGallery(
						downloadShareId, downloadPrjId, strErr)) {
					emitter.a("取消成功！");
				} else {
					emitter.a(new Throwable(strErr.toString()));
				}
			}
		}).a(RxJavaUtil.transformerToMain()).a(new f() {
			public void onSuccess(String data) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				afterCancelShare(msgId);
			}

			@Override
			public void accept(Object o) {
				onSuccess((String) o);
			}
		}, new f() {
			public void onError(Throwable error) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void accept(Object o) {
				onError((Throwable) o);
			}
		});
	}

	// 分享-任务
	private void cancelMyShareTask(String shareId, String msgId) {
		if (TextUtils.isEmpty(shareId)) {
			ToastUtil.showMsg(mContext, "任务分享id为空");
			return;
		}

		final String downShareId = shareId;
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.setMessage("数据获取中...");
		mProgressDialog.show();
		i.a(new k<String>() {
			@Override
			public void a(j<String> emitter) {
				if (mApp.getSurveyLogic().cancelMyShareTask(downShareId, strErr)) {
					emitter.a("取消成功！");
				} else {
					emitter.a(new Throwable(strErr.toString()));
				}
			}
		}).a(RxJavaUtil.transformerToMain()).a(new f() {
			public void onSuccess(String data) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				afterCancelShare(msgId);
			}

			@Override
			public void accept(Object o) {
				onSuccess((String) o);
			}
		}, new f() {
			public void onError(Throwable error) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void accept(Object o) {
				onError((Throwable) o);
			}
		});
	}

	private void clearNotifyMsg() {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// This clears every notification this app has posted, not only those for the current chat.
		mNotificationManager.cancelAll();
	}

	/**
	 * 初始化数据
	 */
	private void init(Intent intent) {
		Bundle bunde = intent.getExtras();
		// Type 1 is a one-to-one chat. Any other value is handled as a group chat and shows the
		// group icon.
		m_ChatType = bunde.getInt("chatType");
		if (m_ChatType == 1) {
			Personal pl = (Personal) bunde.getSerializable("personal");
			// If the extra is missing, the empty default Personal or WorkGroup is kept, so later
			// getAccid calls run on a blank object.
			if (pl != null) {
				m_personal = pl;
			}
		} else {
			WorkGroup wg = (WorkGroup) bunde.getSerializable("workGroup");
			if (wg != null) {
				m_workGroup = wg;
			}
			title_group_iv.setVisibility(View.VISIBLE);
		}
		// Views are prepared before data so initData can bind the adapter to chatHistoryLv.
		initView();
		initData();
	}

	private void initData() {
		String chatName = null;
		String chatId = null;
		if (m_ChatType == 1) {
			chatName = m_personal.getName();
			chatId = m_personal.getAccid();
			setTitle(chatName);
		} else if (m_ChatType == 2) {
			chatName = m_workGroup.getName();
			chatId = m_workGroup.getAccid();
			setTitle(chatName);
		}

		// 从数据库查询当前聊天界面的聊天消息
		chatList.clear();
		// Reloading always starts again from the first page.
		page = 0;
		List<ChatMessage> listCm = new ArrayList<ChatMessage>();
		if (!ChatDbManager.getInstance(this).getMessageListFromDb(listCm,
				chatId, page, strErr)) {
			ToastUtil.showMsg(this, "获取消息记录失败！" + strErr.toString());
		} else {
			if (listCm != null && listCm.size() > 0) {
				// Rows are copied in reverse order. The adapter therefore shows them opposite to
				// the order the query returned. For example, rows A, B, C appear as C, B, A.
				for (int i = listCm.size() - 1; i > -1; i--) {
					chatList.add(listCm.get(i));
				}
			}
		}

		chatAdapter = new ChatAdapter(this, chatList, m_ChatType);
		chatAdapter.setOnItemClickListener(new ChatAdapter.OnItemClickListener() {

			@Override
			public void showPersonDetail(int type, String accid) {
				// Type 0 opens the tapped sender's details. Any other type opens the current
				// user's own details.
				if (type == 0) {
					// 查看他人
					seePersonalDetails(accid);
				} else {
					// 查看自己
					seePersonalDetails(userId);
				}
			}

			@Override
			public void onPicClick(String path) {
				previewMedia(path);
			}

			@Override
			public void onTaskSeeClick(String bizId, String id, String shareId) {
				seeTask(bizId, id, shareId);
			}

			@Override
			public void onTaskPreviewClick(String bizId, String id,
					String shareId) {
				previewTask(shareId, id);
			}

			@Override
			public void onTaskAcceptClick(String bizId, String id,
					String shareId) {
				acceptTask(bizId, shareId, id);
			}

			@Override
			public void onTaskSeeMyShareClick(String msgId, int shareOper,
					String bizId, String id, String shareId) {
				seeMyShareTask(msgId, shareOper, bizId, id, shareId);
			}

			@Override
			public void onCancelShareTaskClick(String bizId, String id,
					String shareId, String shareAcceptedId) {
				// The accepted-share id is what gets cancelled. The item's shareId is passed only
				// as the message id that afterCancelShare receives.
				cancelMyShareTask(shareAcceptedId, shareId);
			}

			@Override
			public void onConfigTaskSeeClick(String bizId, String caseId,
					String id, String shareId) {
				seeConfigTask(bizId, caseId, id, shareId);
			}

			@Override
			public void onConfigTaskPreviewClick(String bizId, String caseId,
					String id, String shareId) {
				previewConfigTask(bizId, shareId, id);
			}

			@Override
			public void onConfigTaskAcceptClick(String bizId, String caseId,
					String id, String shareId) {
				acceptConfigTask(bizId, caseId, shareId, id);
			}

			@Override
			public void onConfigTaskSeeMyShareClick(String msgId,
					String bizId, int shareOper, String caseId, String id,
					String shareId) {
				seeMyShareConfigTask(msgId, bizId, shareOper, caseId, id,
						shareId);
			}

			@Override
			public void onCancelShareConfigTaskClick(String bizId,
					String caseId, String id, String shareId,
					String shareAcceptedId) {
				// Config tasks are cancelled through the same task-share call.
				cancelMyShareTask(shareAcceptedId, shareId);
			}

			@Override
			public void onGallerySeeClick(String id) {
				seeGallery(id);
			}

			@Override
			public void onGalleryPreviewClick(String id, String shareId,
					String newId) {
				// newId counts as absent when it is null, empty, or the text "null" in any case.
				// In that case the old gallery service is used with id.
				if (newId != null && !newId.equals("") && !newId.equalsIgnoreCase("null")) {
					previewNewGallery(newId, shareId);
				} else {
					previewGallery(id, shareId);
				}
			}

			@Override
			public void onGalleryAcceptClick(String id, String shareId,
					String newId) {
				if (newId != null && !newId.equals("") && !newId.equalsIgnoreCase("null")) {
					acceptNewGallery(newId, shareId);
				} else {
					acceptGallery(id, shareId);
				}
			}

			@Override
			public void onGallerySeeMyShareClick(String msgId, int shareOper,
					String bizId, String id, String shareId) {
				seeMyShareGallery(msgId, shareOper, bizId, id, shareId);
			}

			@Override
			public void onCancelShareGalleryClick(String id, String prjId,
					String shareId, String newId) {
				if (newId != null && !newId.equals("") && !newId.equalsIgnoreCase("null")) {
					cancelMyShareGallery(newId, shareId);
				} else {
					cancelMyShareOldGallery(id, prjId, shareId);
				}
			}

			@Override
			public void onCloudSeeClick(String msgId, String shareId,
					int shareOper) {
				seeCloud(msgId, shareId, shareOper);
			}

			@Override
			public void onCloudPreviewClick(String msgId, String id,
					String shareId, int shareOper) {
				previewCloud(shareId, id, shareOper, false, 0);
			}

			@Override
			public void onCloudAcceptClick(String msgId, String id,
					String shareId, int shareOper) {
				acceptCloud(shareId, id, shareOper);
			}

			@Override
			public void onCloudSeeMyShareClick(String msgId, int shareOper,
					String id, String shareId, int shareType) {
				seeMyShareCloud(msgId, shareOper, id, shareId, shareType);
			}

			@Override
			public void onCancelShareCloudClick(String shareId,
					String shareAcceptedId) {
				cancelMyShareCloud(shareAcceptedId, shareId);
			}

			@Override
			public void onNoticeClick(String noticeId, String title) {
				viewNoticeDetail(noticeId, title);
			}
		});
		chatHistoryLv.setAdapter(chatAdapter);
		// The list is scrolled to the bottom after the adapter is set, so the last row of the
		// loaded page is visible.
		scrollMyListViewToBottom();
		registerReceiver();

		List<TaskBiz> bizs = new ArrayList<TaskBiz>();
		if (GalleryDao.getInstance(mContext).getBizs(bizs, strErr)) {
			for (TaskBiz taskBiz : bizs) {
				// Only the first matching biz matters, so the loop stops at the first id "6".
				if ("6".equals(taskBiz.getId())) {
					hasDczfBiz = true;
					break;
				}
			}
			// The top notice view is refreshed whenever the biz list loads, even if no match was
			// found. A load failure is only logged.
			refreshTopNoticeView();
		} else {
			Log.e("haha", "getMyBizDataFromDb: " + strErr);
		}
	}
}
