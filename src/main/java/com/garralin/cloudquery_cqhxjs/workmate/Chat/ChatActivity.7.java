package com.garralin.cloudquery_cqhxjs.workmate.Chat;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.workmate.MediaSlideActivity;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Chat screen for one person or one work group; tapping a shared task, gallery or media message
 * opens its preview.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

	private ChatAdapter chatAdapter;
	private List<ChatMessage> chatList = new ArrayList<ChatMessage>();
	
	/**
	 * One error buffer shared by every preview call here and their background threads. The failure
	 * branches below decide the message status from its text.
	 */
	StringBuffer strErr = new StringBuffer();

	private int m_ChatType;
	private Personal m_personal = new Personal();
	private WorkGroup m_workGroup = new WorkGroup();

	private ProgressDialog mProgressDialog;
	private SurveyApp mApp;

	private class RefreshMsgReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			initData();
			// The title changes only in a group chat (type 2) and only when the broadcast carries
			// a non-empty group name. The data reload above runs for every broadcast.
			if(intent.hasExtra(BUNDLE_GROUP_NAME) && intent.getStringExtra(BUNDLE_GROUP_NAME)!=null && !TextUtils.isEmpty(intent.getStringExtra(BUNDLE_GROUP_NAME)))
			{
				if (m_ChatType == 2 && m_workGroup!=null)
				{
					m_workGroup.setName(intent.getStringExtra(BUNDLE_GROUP_NAME));
					setTitle(m_workGroup.getName());
				}
			}
		}
	}

	private class ShareOperReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String msgId = intent.getStringExtra("msgId");
			int shareOper = intent.getIntExtra("shareoper",0);
			String shareAcceptedId = intent.getStringExtra("shareAcceptedId");
			// Only a broadcast with a non-empty msgId replaces the pending share operation.
			// Otherwise the earlier values stay.
			if(!TextUtils.isEmpty(msgId)){
				mNeedUpdateMsgId = msgId;
				mShareOperType = shareOper;
				mShareAcceptedId = shareAcceptedId;
			}
		}
	}

	/**
	 * Two passes. If the task is not yet local, its database is downloaded and imported, and then
	 * this method calls itself to run the online preview. Any failure in that import path, whether
	 * URL, file name, download or parse, marks the message with status 4.
	 */
	private void previewConfigTask(final String taskId, final String shareId, final String msgId) {
		if (AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskId) != null) {
			// 本地有配置任务数据
			for (int j = 0; j < chatList.size(); j++) {
				if (chatList.get(j).getId().equals(msgId)) {
					// A local copy now exists, so a message earlier marked 4 after a failed import
					// is reset to 0.
					if (chatList.get(j).getIsSaveShare() == 4) {
						if (ChatDbManager.getInstance(mContext)
								.updateMessageIsSaveShareByID(0, null, msgId, strErr)) {
							chatList.get(j).setIsSaveShare(0);
							if (chatAdapter != null) {
								chatAdapter.setChatList(chatList);
							}
						}
					}
					break;
				}
			}
			
			
			if(TextUtils.isEmpty(shareId)){
				ToastUtil.showMsg(mContext, "任务分享id为空");
				return;
			}
			final ConfigTaskInfo taskInfo = new ConfigTaskInfo();
			final ConfigTaskTuban taskTuban = new ConfigTaskTuban();
			final List onlineMedias = new ArrayList<>();
			if(mProgressDialog == null){
				mProgressDialog = new ProgressDialog(mContext);
				Common.SetProgressDialog(mProgressDialog, 0);
			}
			// The second pass, reached from the import callback, finds the dialog still showing
			// and leaves it open through both passes.
			if(!mProgressDialog.isShowing()){
				mProgressDialog.setMessage("数据获取中...");
				mProgressDialog.show();
			}
			
			ThreadUtil.runOnSubThreadS(new Runnable() {
				
				@Override
				public void run() {
					final boolean isSuccessTask = mApp.getSurveyLogic().previewShareConfigTask(shareId, taskInfo, taskTuban, onlineMedias, strErr);
					ThreadUtil.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(mProgressDialog != null && mProgressDialog.isShowing()){
								mProgressDialog.dismiss();
							}
							if (isSuccessTask) {
								Intent intent = new Intent(mContext, MainActivity.class);
								intent.putExtra("taskTaskInfo", taskInfo);
								intent.putExtra("taskTaskTuban", taskTuban);
								intent.putExtra("onlineMedias", (Serializable) onlineMedias);
								intent.putExtra("isOnline",true);
								intent.putExtra("shareId",shareId);
								intent.putExtra("msgId",msgId);
								
								intent.putExtra("chatType",m_ChatType);
								intent.putExtra("personal",m_personal);
								intent.putExtra("workGroup",m_workGroup);
								
								mContext.startActivity(intent);
							} else {
								ToastUtil.showMsg(mContext, "获取任务失败：" + strErr);
								
								// The "分享已被取消" text is tested before "已被删除", so if both appear,
								// the message gets status 2.
								if(strErr.toString().contains("分享已被取消")){
									// 更新对应本地数据
									if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, strErr)) {
										for (int j = 0; j < chatList.size(); j++) {
											if (chatList.get(j).getId().equals(msgId)) {
												chatList.get(j).setIsSaveShare(2);
												break;
											}
										}
										if (chatAdapter != null) {
											chatAdapter.setChatList(chatList);
										}
										// This return only exits the callback. The message list
										// and adapter are already refreshed.
										return;
									}
									
								}else if(strErr.toString().contains("已被删除")){
									// 更新对应本地数据
									if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(3, null, msgId, strErr)) {
										for (int j = 0; j < chatList.size(); j++) {
											if (chatList.get(j).getId().equals(msgId)) {
												chatList.get(j).setIsSaveShare(3);
												break;
											}
										}
										if (chatAdapter != null) {
											chatAdapter.setChatList(chatList);
										}
										return;
									}
								}
							}
						}
					});
				}
			});
			
			
		}else {
			if(mProgressDialog == null){
				mProgressDialog = new ProgressDialog(mContext);
				Common.SetProgressDialog(mProgressDialog, 0);
			}
			if(!mProgressDialog.isShowing()){
				mProgressDialog.setMessage("数据获取中...");
				mProgressDialog.show();
			}
			ThreadUtil.runOnSubThreadC(new Runnable() {
				
				@Override
				public void run() {
					boolean isSuccess;
					StringBuffer dbURL = new StringBuffer();
					StringBuffer tubanURL = new StringBuffer();
					isSuccess = app.getSurveyLogic().getConfigTaskDbUrlById(taskId, dbURL, tubanURL, strErr);
					// get url.
					if (!TextUtils.isEmpty(dbURL.toString())&& isSuccess) {
						String tempFile = SurveyApp.TEMP_PATH;
						String fileName = null;
						if (!TextUtils.isEmpty(dbURL.toString())) {
							// The file name is what follows the last separator, e.g.
							// ".../tasks/t1.db" gives "t1.db". A URL with no separator leaves
							// fileName null, which counts as a failure.
							int nIndex = dbURL.toString().lastIndexOf(File.separator);
							if (nIndex != -1) {
								fileName = dbURL.toString()
										.substring(nIndex + File.separator.length());
							}
						}
						if (!TextUtils.isEmpty(fileName)) {
							FileUtil.mkDirs(tempFile);
							File taskDbFile = new File(tempFile, fileName);
							// Removes a leftover copy so the parser never reads a stale database.
							if (taskDbFile.exists()) {
								taskDbFile.delete();
							}
							String realDBUrl = mApp.getSurveyLogic().getObsUrl(dbURL.toString(), strErr);
							// An empty signed URL falls back to the raw database URL.
							if(TextUtils.isEmpty(realDBUrl)){
								realDBUrl = dbURL.toString();
							}
							isSuccess = mApp.getSurveyLogic().downloadSamllFile(taskDbFile, strErr,realDBUrl);
							if (isSuccess) {
								try {
									// 导入任务
									ParserConfigTaskManager.getInstance().parserTask(taskId, false,0,0,taskDbFile.getAbsolutePath());
									SharedPrefrencesUtil.saveData(mContext, "SP_BIZ_SETTING", taskId, 999);
								} catch (Exception e) {
									e.printStackTrace();
									strErr.append(e.getMessage());
									isSuccess = false;
								}	
							}
						} else {
							isSuccess = false;
						}
					} else {
						isSuccess = false;
					}
					
					final boolean finalIssuccess = isSuccess;
					
					ThreadUtil.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(finalIssuccess){
								// 打开任务预览
								previewConfigTask(taskId, shareId,msgId);
							}else {
								// 无任务权限
								if(mProgressDialog != null && mProgressDialog.isShowing()){
									mProgressDialog.dismiss();
								}
								// 更新对应本地数据
								if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(4, null, msgId, strErr)) {
									for (int j = 0; j < chatList.size(); j++) {
										if (chatList.get(j).getId().equals(msgId)) {
											chatList.get(j).setIsSaveShare(4);
											break;
										}
									}
									if (chatAdapter != null) {
										chatAdapter.setChatList(chatList);
									}
									// This return skips the "无任务权限" toast. That toast shows only
									// when the database update fails.
									return;
								}
								ToastUtil.showMsgInCenterLong(mContext, "无任务权限");
							}
						}
					});
				}
			});
			
		}
	}

	/**
	 * Fetches a shared gallery item online and opens it in MainActivity. A cancelled or deleted
	 * share updates the message status, to 2 or 3, as the task preview does.
	 */
	private void previewGallery(final String shareId,final String msgId) {
		if(TextUtils.isEmpty(shareId)){
			ToastUtil.showMsg(mContext, "随手拍id为空");
			return;
		}
		Gallery gallery = new Gallery();
		gallery.setFromId(shareId);
		
		if(mProgressDialog == null){
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		// The dialog is created on first use and then reused by every preview on this screen.
		mProgressDialog.setMessage("数据获取中...");
		mProgressDialog.show();
		
		ThreadUtil.runOnSubThreadS(new Runnable() {
			
			@Override
			public void run() {
				final Gallery newGallery = new Gallery();
				final boolean isSuccessTask = mApp.getSurveyLogic().previewShareGallery(shareId, newGallery, strErr);
				
				ThreadUtil.runOnUiThread(new Runnable() {
			
					@Override
					public void run() {
						mProgressDialog.dismiss();
						if (isSuccessTask) {
							Intent intent = new Intent(mContext,MainActivity.class);
							intent.putExtra("gallery", newGallery);
							intent.putExtra("isOnline",true);
							intent.putExtra("msgId", msgId);
							intent.putExtra("chatType",m_ChatType);
							intent.putExtra("personal",m_personal);
							intent.putExtra("workGroup",m_workGroup);
							mContext.startActivity(intent);
						} else {
							ToastUtil.showMsg(mContext, "获取随手拍失败：" + strErr);
							
							if(strErr.toString().contains("分享已被取消")){
								// 更新对应本地数据
								if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, strErr)) {
									for (int j = 0; j < chatList.size(); j++) {
										if (chatList.get(j).getId().equals(msgId)) {
											chatList.get(j).setIsSaveShare(2);
											break;
										}
									}
									if (chatAdapter != null) {
										chatAdapter.setChatList(chatList);
									}
									return;
								}
								
							}else if(strErr.toString().contains("已被删除")){
								// 更新对应本地数据
								if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(3, null, msgId, strErr)) {
									for (int j = 0; j < chatList.size(); j++) {
										if (chatList.get(j).getId().equals(msgId)) {
											chatList.get(j).setIsSaveShare(3);
											break;
										}
									}
									if (chatAdapter != null) {
										chatAdapter.setChatList(chatList);
									}
									return;
								}
							}
						}
					}
				});
			}
		});
	}
	
	private void previewMedia(String msgId) {
		String toAccid;
		// Type 1 uses the person's accid. Any other type uses the group's.
		if (m_ChatType == 1){
			toAccid=m_personal.getAccid();
		}else {
			toAccid=m_workGroup.getAccid();
		}
		List<ChatMessage> mediasList = new ArrayList<>();
		// 先取本地媒体信息
		if(ChatDbManager.getInstance(mContext).getAllMediaMessageByBasicId(toAccid, mediasList, strErr)){
			// If msgId is not among the local media messages, the slide view opens at the first
			// item.
			int position = 0;
			for(int i=0;i<mediasList.size();i++){
				if(msgId.equals(mediasList.get(i).getId())){
					position = i;
					break;
				}
			}
			// 启动媒体预览Activity
			MediaSlideActivity.start(mContext, mediasList, position);
		}else{
			ToastUtil.showMsgInCenterLong(mContext, "获取本地媒体信息出错："+strErr.toString());
		}
	}
	
	/**
	 * Same as previewGallery, but it uses the newer gallery share request and also passes shareId
	 * to MainActivity.
	 */
	private void previewNewGallery(final String shareId,final String msgId) {
		if(TextUtils.isEmpty(shareId)){
			ToastUtil.showMsg(mContext, "随手拍分享id为空");
			return;
		}
		Gallery gallery = new Gallery();
		gallery.setFromId(shareId);
		
		if(mProgressDialog == null){
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.setMessage("数据获取中...");
		mProgressDialog.show();
		
		ThreadUtil.runOnSubThreadS(new Runnable() {
			
			@Override
			public void run() {
				final Gallery newGallery = new Gallery();
				final boolean isSuccessTask = mApp.getSurveyLogic().previewShareNewGallery(shareId, newGallery, strErr);
				
				ThreadUtil.runOnUiThread(new Runnable() {
			
					@Override
					public void run() {
						mProgressDialog.dismiss();
						if (isSuccessTask) {
							Intent intent = new Intent(mContext,MainActivity.class);
							intent.putExtra("gallery", newGallery);
							intent.putExtra("isOnline",true);
							intent.putExtra("shareId", shareId);
							intent.putExtra("msgId", msgId);
							intent.putExtra("chatType",m_ChatType);
							intent.putExtra("personal",m_personal);
							intent.putExtra("workGroup",m_workGroup);
							mContext.startActivity(intent);
						} else {
							ToastUtil.showMsg(mContext, "获取随手拍失败：" + strErr);
							
							if(strErr.toString().contains("分享已被取消")){
								// 更新对应本地数据
								if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, strErr)) {
									for (int j = 0; j < chatList.size(); j++) {
										if (chatList.get(j).getId().equals(msgId)) {
											chatList.get(j).setIsSaveShare(2);
											break;
										}
									}
									if (chatAdapter != null) {
										chatAdapter.setChatList(chatList);
									}
									return;
								}
								
							}else if(strErr.toString().contains("已被删除")){
								// 更新对应本地数据
								if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(3, null, msgId, strErr)) {
									for (int j = 0; j < chatList.size(); j++) {
										if (chatList.get(j).getId().equals(msgId)) {
											chatList.get(j).setIsSaveShare(3);
											break;
										}
									}
									if (chatAdapter != null) {
										chatAdapter.setChatList(chatList);
									}
									return;
								}
							}
						}
					}
				});
			}
		});
	}
}
