package com.garralin.cloudquery_cqhxjs.workmate.Chat;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudTag;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.workmate.ContactsActivity;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends BaseActivity implements View.OnClickListener {

	public static String BROADCAST_ACTION = "Chat";
	public static String BROADCAST_REFRESH_MSG = "Chat_Refreh_Msg";
	public static String BROADCAST_FINISH_ACTIVITY = "BROADCAST_FINISH_ACTIVITY";
	public static String BUNDLE_GROUP_NAME = "BUNDLE_GROUP_NAME";

	public static final String CHAT_TYPE = "chatType";
	public static final String CHAT_P = "personal";
	public static final String CHAT_W = "workGroup";
	public static final String CHAT_ID = "chat_id";
	public static final String CHAT_MSGID = "msgId";
	public static final String CHAT_SHAREID = "shareId";

	public static final String CHAT_SHARE_OPER = "shareoper";
	public static final String CHAT_SHARE_ACCEPTEDID = "shareAcceptedId";
	
	public static final String CHAT_SHARE_GALLERY = "gallery";
	/**
	 * This has the same value as CHAT_SHARE_TASK_ISONLINE, so one intent cannot carry both flags
	 * separately.
	 */
	public static final String CHAT_SHARE_GALLERY_ISONLINE = "isOnline";
	public static final String CHAT_SHARE_ANALYSE_TYPE = "analyseType";
	public static final String CHAT_SHARE_TARGET = "userTarget";
	public static final String CHAT_SHARE_CLOUDID = "cloudid";

	public static final String CHAT_SHARE_CAN_ACCEPT = "canAccept";
	public static final String CHAT_SHARE_CAN_CANCEL = "canCancel";
	public static final String CHAT_SHARE_TASK_ISONLINE = "isOnline";
	public static final String CHAT_SHARE_TASK_ONLINE_MEDIAS = "onlineMedias";
	public static final String CHAT_SHARE_TASK_DCZF_PRJ = "taskDczfPrj";
	public static final String CHAT_SHARE_TASK_DCZF_TB = "taskDczfTb";
	public static final String CHAT_SHARE_TASK_CONFIG_TASK_INFO = "taskTaskInfo";
	public static final String CHAT_SHARE_TASK_CONFIG_TASK_TUBAN = "taskTaskTuban";

	// chat_type
	/** 单聊 */
	public static final int P2P = 1;
	/** 群聊 */
	public static final int TEAM = 2;

	public static int TIME_SHOW = 60000;

	private static final int MAX_AUDIO_TIME = 180;
	private static final int PHOTO_CODE = 113;
	private static final int WXCAMERA_CODE = 114;

	// 切换音频与文本输入
	private ImageView iv_audio_switch;

	// 上拉加载更多
	private PullListView chatHistoryLv;
	private List<ChatMessage> chatList = new ArrayList<ChatMessage>();
	private ChatAdapter chatAdapter;
	private int page = 0;

	private int m_ChatType;// 记录单聊或群聊

	private String m_Id;

	// 错误信息
	StringBuffer strErr = new StringBuffer();

	private String userIconUrl;
	private String userId;
	private String username;
	// 工作群的聊天
	private WorkGroup m_workGroup = new WorkGroup();
	// 个人聊天
	private Personal m_personal = new Personal();

	private boolean m_bResult;

	private ProgressDialog mProgressDialog;

	private FinishActivityReceiver finishAcBroadcastReceiver;

	// 相册
	private View ly_album;
	// 拍照
	private View ly_take_photo;
	// 快速拍摄
	private View iv_quick_snap;
	private File tmpPicFile;

	// 找云
	private View iv_cloud_query;
	// 任务
	private View ly_task;
	private View ly_add_share;
	// 置顶公告
	private View view_top_notice;
	private String topNoticeId;
	private ChatMessage topNotice;
	private TextView tv_top_notice_title;

	// 键盘软件是否显示
	private int firstHeight;// 没有键盘时的高度
	private ViewGroup viewGroup;// 根布局

	private SurveyApp mApp;

	private MyBroadcastReceiver mBroadcastReceiver;
	private RefreshMsgReceiver mRefreshMsgBroadcastReceiver;
	private ShareOperReceiver mGallerySaveBroadcastReceiver;

	private String mNeedUpdateMsgId = null;
	private int mShareOperType = 0;
	private String mShareAcceptedId = null;

	private boolean hasDczfBiz = false;

	/**
	 * Reloads the chat data. For a group chat it also renames the title, but only when the
	 * broadcast carries a non-empty group name.
	 */
	private class RefreshMsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			initData();

			if (intent.hasExtra(BUNDLE_GROUP_NAME)
					&& intent.getStringExtra(BUNDLE_GROUP_NAME) != null
					&& !TextUtils.isEmpty(intent
							.getStringExtra(BUNDLE_GROUP_NAME))) {
				if (m_ChatType == TEAM) {// 群聊
					if (m_workGroup != null) {
						m_workGroup.setName(intent
								.getStringExtra(BUNDLE_GROUP_NAME));
						setTitle(m_workGroup.getName());
					}
				}
			}

		}
	}

	/**
	 * Stores the message to update later. Broadcasts without a message id are ignored, so an
	 * earlier pending update is kept.
	 */
	private class ShareOperReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			String msgId = intent.getStringExtra(CHAT_MSGID);
			int shareOper = intent.getIntExtra(CHAT_SHARE_OPER, 0);
			// This literal key is the same string as CHAT_SHARE_ACCEPTEDID.
			String shareAcceptedId = intent.getStringExtra("shareAcceptedId");
			if (!TextUtils.isEmpty(msgId)) {
				mNeedUpdateMsgId = msgId;
				mShareOperType = shareOper;
				mShareAcceptedId = shareAcceptedId;
			}
		}
	}

	/**
	 * Closes this chat and opens the contacts screen, but only when the broadcast id matches the
	 * current chat's accid. Any chat type other than P2P is treated as a group.
	 */
	private class FinishActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String chat_id = intent.getStringExtra(CHAT_ID);

			if (m_ChatType == P2P) {
				if (m_personal.getAccid().equals(chat_id)) {
					Intent iCourtesy = new Intent(mContext,
							ContactsActivity.class);
					mContext.startActivity(iCourtesy);
					ChatActivity.this.finish();
				}
			} else {
				if (m_workGroup.getAccid().equals(chat_id)) {
					Intent iCourtesy = new Intent(mContext,
							ContactsActivity.class);
					mContext.startActivity(iCourtesy);
					ChatActivity.this.finish();
				}
			}

		}
	}

	// 接收分享时的错误信息
	private StringBuffer cloudErr = new StringBuffer();

	/**
	 * Accepts a shared cloud result from the message msgId and saves it locally. Checks run in
	 * order (empty share id, then offline login, then no network), and only the first failing one
	 * is shown. The work runs on a background thread, and every outcome is posted back to the UI
	 * thread to close the progress dialog.
	 */
	private void acceptCloud(final String shareId, final String msgId,
			final int type) {
		if (TextUtils.isEmpty(shareId)) {
			ToastUtil.showMsg(mContext, "分享id为空");
		} else if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
		} else if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
		} else {
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(mContext);
				Common.SetProgressDialog(mProgressDialog, 0);
			}
			mProgressDialog.setMessage("数据获取中...");
			mProgressDialog.show();

			final List<CloudService> cloudServices = new ArrayList<CloudService>();

			// Group chats and one-to-one chats fetch the share through different calls; both fill
			// cloudServices and report errors through strErr.
			ThreadUtil.runOnSubThreadC(new Runnable() {
				@Override
				public void run() {
					boolean bFlag = false;

					if (m_ChatType == TEAM) {
						bFlag = mApp
								.getSurveyLogic()
								.acceptShareCloudInWorkGroup(shareId,
										cloudServices, strErr);
					} else {
						bFlag = mApp.getSurveyLogic().acceptShareCloud(shareId,
								cloudServices, strErr);
					}

					boolean hasError = false;
					// One service without an id or requestId rejects the whole batch, because both
					// are needed below to build paths and to store the record.
					for (CloudService service : cloudServices) {
						if (TextUtils.isEmpty(service.id)
								|| TextUtils.isEmpty(service.requestId)) {
							hasError = true;
						}
					}

					// An empty result also counts as a failure. This guarantees that
					// cloudServices.get(0) in the success branch always has an element.
					if (!bFlag || cloudServices.size() == 0 || hasError) {
						ThreadUtil.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (mProgressDialog != null
										&& mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}

								ToastUtil.showMsg(mContext, "接收分享失败："
										+ strErr.toString());

								// The message state is chosen by matching text in the error: a
								// cancelled share marks the message 2, a deleted one marks it 3.
								// The list entry is changed only after the database update
								// succeeds, so the two stay in step.
								if (strErr.toString().contains("分享已被取消")) {
									boolean result = ChatDbManager
											.getInstance(mContext)
											.updateMessageIsSaveShareByID(2,
													null, msgId, strErr);
									if (result) {
										for (int i = 0; i < chatList.size(); i++) {
											if (chatList.get(i).getId()
													.equals(msgId)) {
												chatList.get(i).setIsSaveShare(
														2);
												break;
											}
										}
										if (chatAdapter != null) {
											chatAdapter.setChatList(chatList);
										}

										// This return only leaves the UI runnable; the failure
										// toast has already been shown.
										return;
									}
								} else if (strErr.toString().contains("已被删除")) {
									boolean isSave = ChatDbManager.getInstance(
											mContext)
											.updateMessageIsSaveShareByID(3,
													null, msgId, strErr);
									if (isSave) {
										for (int i = 0; i < chatList.size(); i++) {
											if (chatList.get(i).getId()
													.equals(msgId)) {
												chatList.get(i).setIsSaveShare(
														3);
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
						});
					} else {

						// 配置文件中的标签
						List<CloudTag> tags = new ArrayList<CloudTag>();

						// 配置文件中的云分析的标签
						List<CloudTag> analyseTags = CloudUtil
								.getCloudTagsFromNodes(mApp
										.getAnalyseNodeList());
						// 配置文件中的云查询的标签
						List<CloudTag> cloudTags = CloudUtil
								.getCloudTagsFromNodes(mApp.getCloudNodeList());

						// 将配置文件中的标签加入当前标签的集合
						if (analyseTags != null && analyseTags.size() > 0) {
							tags.addAll(analyseTags);
						}
						if (cloudTags != null && cloudTags.size() > 0) {
							tags.addAll(cloudTags);
						}

						// canUse starts false. If the configured analyse and cloud tag lists are
						// both empty, the share is always refused as lacking permission.
						boolean canUse = false;
						if (!CollectionUtil.isEmpty(tags)) {
							// 用获取的分享数据中的标签和配置文件中的所有标签比较，判断当前用户是否有云的权限
							for (CloudService service : cloudServices) {
								// Every service's tag must match a configured tag. The first
								// service without a match stops the loop with canUse still false.
								canUse = false;
								for (CloudTag cloudTag : tags) {
									if (service.tag.equals(cloudTag.getTag())) {
										canUse = true;
										break;
									}
								}
								if (!canUse) {
									break;
								}
							}
						}

						if (!canUse) {
							ThreadUtil.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (mProgressDialog != null
											&& mProgressDialog.isShowing()) {
										mProgressDialog.dismiss();
									}

									// type 0 means a cloud query share; any other value is
									// reported as cloud analysis.
									if (type == 0) {
										ToastUtil.showMsgInCenterLong(mContext,
												"您的云查询权限不足，无法查看和接收");
									} else {
										ToastUtil.showMsgInCenterLong(mContext,
												"您的云分析权限不足，无法查看和接收");
									}
								}
							});
						}// 有权限的话就存下载数据
						else {
							// Cleared before the loop so that only this batch's failures decide
							// between the error toast and the success path.
							cloudErr.setLength(0);

							// A failing service appends to cloudErr and continues, so the rest of
							// the batch is still saved.
							for (final CloudService service : cloudServices) {
								service.type = 2;
								service.state = 0;
								service.isPreview = false;

								if (!CloudDbManager.getInstance(mContext)
										.addNewCloudToDb(service, strErr)) {

									cloudErr.append("数据加载失败：").append(strErr);
									continue;
								}

								// typeMark 1 items are PDF analysis reports. All other items are
								// downloaded as a .db file and imported.
								if (service.typeMark == 1) {

									// The folder is USER_PATH/cloud/pdf/<requestId>/<id>/, so each
									// report has its own directory.
									String cloudType = "pdf";
									String covePath = SurveyApp.USER_PATH
											+ File.separator + "cloud"
											+ File.separator + cloudType
											+ File.separator
											+ service.requestId
											+ File.separator + service.id
											+ File.separator;
									String pdfSerialId = service.bh;

									// 单号为数字时
									if (StringUtil.isNumeric(service.bh)) {
										int serialId = Integer
												.valueOf(service.bh);
										int maxSerialId = CloudDbManager
												.getInstance(
														mContext
																.getApplicationContext())
												.getLastAnalyseBh(strErr);
										// 单号小于最大分析订单号加2时加前缀
										if (serialId < maxSerialId + 2) {
											pdfSerialId = "NO." + pdfSerialId;
										}
									}

									// The file name is the serial, then the tag, then "p.pdf", for
									// example "NO.15" + tag + "p.pdf".
									String fileName = pdfSerialId
											+ service.tag
											+ "p.pdf";

									boolean pdfResult = mApp
											.getSurveyLogic()
											.downloadCloudAnalysePdf(covePath,
													fileName,
													1,
													service.requestId,
													service.tag, strErr);

									if (!pdfResult) {

										cloudErr.append("数据下载失败：")
												.append(strErr);
										continue;
									}

									// The path is recorded only after the download call succeeds.
									// The file is still checked below, because a successful call
									// does not prove the file exists.
									service.pdfPath = covePath + fileName;

									if (!FileUtil
											.isFileExist(service.pdfPath)) {

										cloudErr.append("数据下载失败：")
												.append(strErr);
										continue;
									}

									// 检查文件是否为空
									long pdfSize = 0;
									try {
										pdfSize = FileUtil
												.getFileSize(service.pdfPath);
									} catch (IOException e) {

										cloudErr.append("数据读取失败：").append(
												strErr);
										continue;
									}
									// An empty PDF is stored as state 3 (failed) so it is not
									// shown as a finished analysis.
									if (pdfSize == 0) {
										service.state = 3;
										Log.e("haha", " 获取到的pdf文件大小为0");
										boolean result = CloudDbManager
												.getInstance(mContext)
												.updateCloudAnalyzeState(
														service, strErr);
										if (!result) {
											Log.e("haha", "run: "
													+ strErr.toString());
										}
										cloudErr.append("云分析失败：").append(
												strErr);
										continue;
									}

									if (!TextUtils.isEmpty(StringUtil.getString(
											service.pdfPath,
											"null", ""))) {

										// State 1 marks a usable report, once the file exists and
										// is non-empty.
										service.state = 1;
										boolean result = CloudDbManager
												.getInstance(mContext)
												.updateCloudAnalyze(service,
														strErr);
										if (!result) {
											Log.e("haha", "run: "
													+ strErr.toString());
										}
									} else {
										service.state = 3;

										boolean result = CloudDbManager
												.getInstance(mContext)
												.updateCloudAnalyzeState(
														service, strErr);
										if (!result) {
											Log.e("haha", "run: "
													+ strErr.toString());
										}
										cloudErr.append("云分析失败：").append(
												strErr);
										continue;

									}
								} else {

									boolean result = mApp
											.getSurveyLogic()
											.downloadCloudResult(service.id,
													service.url, strErr);
									// 下载到本地的文件
									String path_db = SurveyApp.CLOUD_TEMP_PATH
											+ File.separator + service.id
											+ ".db";
									if (result) {

										// 判断文件是否存在
										boolean isExeist = FileUtil
												.isFileExist(path_db);
										if (isExeist) {
											// 判断下载的文件是否为空
											boolean isNull = true;
											try {
												long length = FileUtil
														.getFileSize(path_db);

												if (length != 0) {
													isNull = false;
												}

											} catch (IOException e) {

												cloudErr.append("数据读取失败：");
												continue;
											}

											if (!isNull) {
												boolean isSuc = CloudDbManager
														.getInstance(mContext)
														.importCloudFromDownload(
																mApp.getCloudNodeList(),
																path_db, strErr);

												if (!isSuc) {

													cloudErr.append("数据获取失败：")
															.append(strErr);
												}// end of if (!isSuc)

											}// end of if (!isNull)
											else {

												// An empty download is marked state 3, like an empty
												// PDF.
												service.state = 3;

												boolean updateResult = CloudDbManager
														.getInstance(mContext)
														.updateCloudAnalyzeState(
																service, strErr);
												if (!updateResult) {
													Log.e("haha",
															"run: "
																	+ strErr.toString());
												}

												cloudErr.append("云查询分析失败：");
											}

										}// end of if (isExeist)
										else {

											cloudErr.append("数据下载失败：")
													.append(strErr);
										}

									} else {

										cloudErr.append("数据加载失败：")
												.append(strErr);
									}// end of else

								}// end of else--非typeMark = 1

							}// end of for (final CloudService service :
								// cloudServices) {

							ThreadUtil.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (mProgressDialog != null
											&& mProgressDialog.isShowing()) {
										mProgressDialog.dismiss();
									}
									if (cloudErr.length() > 0) {
										ToastUtil.showMsgInCenterLong(
												mContext,
												cloudErr.toString());
									}
								}
							});

							// Success is posted only when no service failed. It reuses the first
							// service's requestId for afterSaveShare, even when the batch has
							// several services.
							if (cloudErr.length() <= 0) {

								ThreadUtil.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (mProgressDialog != null
												&& mProgressDialog.isShowing()) {
											mProgressDialog.dismiss();
										}

										ToastUtil
												.showMsg(mContext, "保存成功");

										afterSaveShare(msgId, cloudServices
												.get(0).requestId);

									}
								});
							}
						}
					}
				}
			});
		}

	}

	private ImageView iv_add;
	private EditText et_send;
	private Button bt_send;
	private AudioRecordButton audioRecordBt;

}
