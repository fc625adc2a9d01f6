/*
 * Chat screen for one conversation, either with one person (chat type 1, held in m_personal) or
 * with a work group (type 2, held in m_workGroup). Stored messages are read page by page from
 * ChatDbManager into chatList, oldest first, and shown by ChatAdapter. Text, image, audio and
 * video are sent through the NIM MsgService with an extension map that names the sender and the
 * recipient, and each successful send is saved as a ChatBasic. Shared cloud results, config tasks,
 * galleries and daily tasks inside messages can be previewed, accepted into local storage, opened
 * or cancelled, and each outcome is stored as that message's save-share state. Background work
 * posts its results back to the UI thread and shares strErr and a single progress dialog.
 */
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
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import android.widget.Toast;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import android.app.NotificationManager;
import android.os.Bundle;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import com.dmcbig.mediapicker.PickerActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.util.ProgressDilogUtil;
import com.garralin.cloudquery_cqhxjs.workmate.CloudServiceSelectActivity;
import com.garralin.cloudquery_cqhxjs.workmate.DailyTaskTbListSelectActivity;
import com.garralin.cloudquery_cqhxjs.workmate.QuickSnapSelectActivity;
import com.garralin.cloudquery_cqhxjs.workmate.WorkGroupDetailActivity;
import com.garralin.cloudquery_cqhxjs.workmate.WxCameraActivity;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.workmate.MediaSlideActivity;
import java.io.Serializable;
import android.content.IntentFilter;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.ConfigTaskHelper;
import org.json.JSONException;
import org.json.JSONObject;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.workmate.PersonalDetailActivity;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.team.TeamService;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.ReceiverUtil;
import com.garralin.cloudquery_cqhxjs.workmate.NoticeDetailActivity;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Notice;

/**
 * The activity is its own click listener, but onClick handles only the send button, and the text
 * watcher in initView attaches it to that button only while the input holds non-blank text.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Action handled by MyBroadcastReceiver. Each broadcast must carry a serialized ChatMessage
	 * under the key "ChatMessage", and the message is appended to the list only when its session
	 * id matches this conversation.
	 */
	public static String BROADCAST_ACTION = "Chat";
	/**
	 * Action handled by RefreshMsgReceiver, which reloads the first page of history and, in a
	 * group chat, can also rename the title from the BUNDLE_GROUP_NAME extra.
	 */
	public static String BROADCAST_REFRESH_MSG = "Chat_Refreh_Msg";
	/**
	 * Action handled by FinishActivityReceiver. The broadcast names a conversation through the
	 * CHAT_ID extra, and only a match with the open conversation closes this screen.
	 */
	public static String BROADCAST_FINISH_ACTIVITY = "BROADCAST_FINISH_ACTIVITY";
	/**
	 * Extra read by RefreshMsgReceiver. An empty or missing value leaves the current group name
	 * unchanged.
	 */
	public static String BUNDLE_GROUP_NAME = "BUNDLE_GROUP_NAME";

	/**
	 * Extra keys shared with the screens opened from here. Most of the code below writes the
	 * literal strings ("chatType", "personal", "workGroup", "msgId", "shareId", "cloudid" and so
	 * on) rather than these constants, so renaming a key means changing both the constant and
	 * every literal.
	 */
	public static final String CHAT_TYPE = "chatType";
	public static final String CHAT_P = "personal";
	public static final String CHAT_W = "workGroup";
	public static final String CHAT_ID = "chat_id";
	public static final String CHAT_MSGID = "msgId";
	public static final String CHAT_SHAREID = "shareId";

	/**
	 * Keys used by the share-operation broadcast. ShareOperReceiver reads CHAT_SHARE_OPER through
	 * this constant but reads the accepted id through the literal "shareAcceptedId", which has the
	 * same text.
	 */
	public static final String CHAT_SHARE_OPER = "shareoper";
	public static final String CHAT_SHARE_ACCEPTEDID = "shareAcceptedId";
	
	/**
	 * Keys for gallery and cloud extras sent to MainActivity. The code puts them as the literals
	 * "gallery", "isOnline", "analyseType", "userTarget" and "cloudid".
	 */
	public static final String CHAT_SHARE_GALLERY = "gallery";
	/**
	 * This value and CHAT_SHARE_TASK_ISONLINE are the same string, so a gallery preview and a task
	 * preview write the same "isOnline" extra.
	 */
	public static final String CHAT_SHARE_GALLERY_ISONLINE = "isOnline";
	public static final String CHAT_SHARE_ANALYSE_TYPE = "analyseType";
	public static final String CHAT_SHARE_TARGET = "userTarget";
	public static final String CHAT_SHARE_CLOUDID = "cloudid";

	/**
	 * Flags that tell MainActivity whether the opened share can be accepted (it was received) or
	 * cancelled (it was sent and has not been cancelled yet).
	 */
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

	/**
	 * Gap in milliseconds before a new bubble shows its timestamp. A message gets one only when it
	 * comes more than 60000 ms after the last item in chatList. For example, a last item at
	 * 10:00:00.000 and a new one at 10:01:00.500 differ by 60500 ms, so the time is shown; a gap
	 * of exactly 60000 ms does not show it.
	 */
	public static int TIME_SHOW = 60000;

	/**
	 * initView passes the literal 180 to setMaxRecordTime, not this constant, so changing this
	 * value alone changes nothing.
	 */
	private static final int MAX_AUDIO_TIME = 180;
	/**
	 * PHOTO_CODE matches the literal 113 used when the album picker is started. The camera is
	 * started with the literal 114, and onActivityResult compares against that literal too.
	 */
	private static final int PHOTO_CODE = 113;
	private static final int WXCAMERA_CODE = 114;

	// 切换音频与文本输入
	private ImageView iv_audio_switch;

	// 上拉加载更多
	private PullListView chatHistoryLv;
	/**
	 * Backing list of the adapter, oldest first. initData and the pull listener reverse each page
	 * they read before adding it, and new messages are appended at the end, so index size-1 is the
	 * newest. The timestamp rule compares against that element.
	 */
	private List<ChatMessage> chatList = new ArrayList<ChatMessage>();
	private ChatAdapter chatAdapter;
	/**
	 * Page index passed to getMessageListFromDb. initData resets it to 0 and every pull-down
	 * increments it before querying, so page n holds the next older slice of history.
	 */
	private int page = 0;

	/**
	 * Set from the "chatType" extra in init. init treats any value other than 1 as a group chat,
	 * while the send, title and lifecycle paths test 1 and 2 explicitly and do nothing for other
	 * values.
	 */
	private int m_ChatType;// 记录单聊或群聊

	private String m_Id;

	// 错误信息
	StringBuffer strErr = new StringBuffer();

	/**
	 * Identity of the signed-in user, loaded in onCreate. It is written into the extension map of
	 * every outgoing message as the sender and used to refresh stored avatars after a send.
	 */
	private String userIconUrl;
	private String userId;
	private String username;
	// 工作群的聊天
	private WorkGroup m_workGroup = new WorkGroup();
	// 个人聊天
	private Personal m_personal = new Personal();

	/**
	 * Written on the background thread in seePersonalDetails and read by the UI runnable that the
	 * same call posts afterwards.
	 */
	private boolean m_bResult;

	/**
	 * One dialog shared by every network action on this screen. onCreate creates it, and most
	 * methods also re-create it when null, so a second action started while one is running only
	 * changes its message.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Registered in registerReceiver and cleared in onDestroy. The null check there keeps repeated
	 * initData calls from registering it twice.
	 */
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
	/**
	 * Panel holding the share actions opened by the plus button. Touching the list, tapping the
	 * input, the keyboard opening, onResume and the back key all hide it.
	 */
	private View ly_add_share;
	// 置顶公告
	private View view_top_notice;
	/**
	 * Filled by refreshTopNoticeView from the pinned notice's JSON, and read by the banner's click
	 * handler.
	 */
	private String topNoticeId;
	private ChatMessage topNotice;
	private TextView tv_top_notice_title;

	// 键盘软件是否显示
	private int firstHeight;// 没有键盘时的高度
	/**
	 * The activity's content view, used as the anchor for TSnackbar warnings. When it is null the
	 * seeMyShare methods fall back to a toast.
	 */
	private ViewGroup viewGroup;// 根布局

	/**
	 * Application object cast in onCreate. It supplies the online-login flag, the server logic
	 * object and the configured cloud and analysis node lists.
	 */
	private SurveyApp mApp;

	private MyBroadcastReceiver mBroadcastReceiver;
	private RefreshMsgReceiver mRefreshMsgBroadcastReceiver;
	/**
	 * Despite its name this holds a ShareOperReceiver, registered for the "share.oper" action.
	 */
	private ShareOperReceiver mGallerySaveBroadcastReceiver;

	/**
	 * Pending change for one message, stored by ShareOperReceiver and applied in onNewIntent. A
	 * second broadcast before onNewIntent replaces the first one.
	 */
	private String mNeedUpdateMsgId = null;
	private int mShareOperType = 0;
	private String mShareAcceptedId = null;

	/**
	 * Becomes true in initData when the stored task biz list contains the id "6". No code in this
	 * class sets it back to false. acceptTask and previewTask refuse daily-task shares while it is
	 * false.
	 */
	private boolean hasDczfBiz = false;

	/**
	 * Reloads the whole conversation. initData clears chatList, reads page 0 again, builds a new
	 * adapter and rechecks the pinned notice. Its registerReceiver call does nothing more, because
	 * every receiver field is already set by then.
	 */
	private class RefreshMsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The reload runs first, so the title set by initData from the stored group name is
			// overwritten by the broadcast's name just below.
			initData();

			// The rename applies only when the extra is present and non-empty and this is a group
			// chat. A one-to-one chat keeps the title initData set.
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
	 * Does not touch the views. It only records the message id, the new save-share state (0 when
	 * the extra is missing) and the accepted id, which onNewIntent later applies to the matching
	 * chatList item.
	 */
	private class ShareOperReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// The message id is read through CHAT_MSGID ("msgId"), the same key the preview
			// screens are given when they are opened from here.
			String msgId = intent.getStringExtra(CHAT_MSGID);
			int shareOper = intent.getIntExtra(CHAT_SHARE_OPER, 0);
			String shareAcceptedId = intent.getStringExtra("shareAcceptedId");
			// A broadcast without a message id is ignored, so any pending values from an earlier
			// broadcast stay as they were.
			if (!TextUtils.isEmpty(msgId)) {
				mNeedUpdateMsgId = msgId;
				mShareOperType = shareOper;
				mShareAcceptedId = shareAcceptedId;
			}
		}
	}

	/**
	 * Closes this screen and goes back to the contact list when the broadcast names the open
	 * conversation's accid. Broadcasts for other conversations are ignored.
	 */
	private class FinishActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String chat_id = intent.getStringExtra(CHAT_ID);

			// The comparison uses equals on the current peer's accid. A one-to-one chat checks
			// m_personal and any other chat type checks m_workGroup.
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
	 * Accepts a shared cloud result. shareId selects the share on the server, msgId is the chat
	 * message whose state changes, and type 0 picks the cloud-query wording for permission errors
	 * while any other value picks the analysis wording. The server call, the permission check and
	 * the downloads run on the background thread; each outcome is reported on the UI thread.
	 */
	private void acceptCloud(final String shareId, final String msgId,
			final int type) {
		// Checked in this order: an empty share id, then an offline login, then no network. Each
		// failure shows a toast and starts no work.
		if (TextUtils.isEmpty(shareId)) {
			ToastUtil.showMsg(mContext, "分享id为空");
		} else if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
		} else if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
		} else {
			// The dialog is normally already built in onCreate; this fallback builds it with style
			// 0 if the field is null.
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(mContext);
				Common.SetProgressDialog(mProgressDialog, 0);
			}
			mProgressDialog.setMessage("数据获取中...");
			mProgressDialog.show();

			// Filled by the server call with one CloudService per shared result. An empty list
			// counts as failure below.
			final List<CloudService> cloudServices = new ArrayList<CloudService>();

			// Server calls, database writes and file downloads all happen inside this runnable.
			// Every view change is posted back with runOnUiThread.
			ThreadUtil.runOnSubThreadC(new Runnable() {
				@Override
				public void run() {
					boolean bFlag = false;

					// A group chat uses the work-group accept call and a one-to-one chat uses the
					// plain one. Both fill cloudServices and append error text to strErr.
					if (m_ChatType == TEAM) {
						bFlag = mApp
								.getSurveyLogic()
								.acceptShareCloudInWorkGroup(shareId,
										cloudServices, strErr);
					} else {
						bFlag = mApp.getSurveyLogic().acceptShareCloud(shareId,
								cloudServices, strErr);
					}

					// A service with an empty id or requestId makes the whole share count as
					// failed, even if the other services are complete.
					boolean hasError = false;
					for (CloudService service : cloudServices) {
						if (TextUtils.isEmpty(service.id)
								|| TextUtils.isEmpty(service.requestId)) {
							hasError = true;
						}
					}

					// Failure branch: the call failed, returned nothing, or returned an incomplete
					// service. The error text decides whether the message's stored state changes.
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

								// Error text holding 分享已被取消 (share cancelled) sets the message to
								// state 2, and text holding 已被删除 (deleted) sets state 3. The
								// in-memory item is changed only after the database update
								// succeeds.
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

										// Returning here ends only this UI runnable; the
										// background runnable that posted it has already moved on.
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

						// Permission check: every returned service's tag must equal some tag from
						// the configured analysis or query nodes. canUse begins false, so an empty
						// configured tag set also rejects. Example: services tagged A and B
						// against configured [A] give true for A, then false for B, which breaks
						// out with canUse false.
						boolean canUse = false;
						if (!CollectionUtil.isEmpty(tags)) {
							// 用获取的分享数据中的标签和配置文件中的所有标签比较，判断当前用户是否有云的权限
							for (CloudService service : cloudServices) {
								// Reset for each service, so the value left after the loop belongs
								// to the last service checked; the break below stops at the first
								// service without a match.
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

						// A rejected share only shows a permission toast. Nothing is written to
						// the database and the message state is not changed.
						if (!canUse) {
							ThreadUtil.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (mProgressDialog != null
											&& mProgressDialog.isShowing()) {
										mProgressDialog.dismiss();
									}

									// type comes from the adapter's share operation argument; 0
									// gives the query wording and any other value gives the
									// analysis wording.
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
							// Emptied before the save pass, so afterwards its length alone tells
							// whether any service failed. Each failure appends to it and skips to
							// the next service instead of stopping the loop.
							cloudErr.setLength(0);

							// Each service is stored as type 2, state 0 and not a preview before
							// its data is fetched. The later state updates (1 for a usable PDF, 3
							// for an empty or missing one) rewrite this row.
							for (final CloudService service : cloudServices) {
								service.type = 2;
								service.state = 0;
								service.isPreview = false;

								// A service that cannot be inserted is skipped entirely, so none
								// of its files are downloaded.
								if (!CloudDbManager.getInstance(mContext)
										.addNewCloudToDb(service, strErr)) {

									cloudErr.append("数据加载失败：").append(strErr);
									continue;
								}

								// typeMark 1 marks an analysis result delivered as a PDF. Any
								// other value is a query result downloaded as a database file and
								// imported.
								if (service.typeMark == 1) {

									String cloudType = "pdf";
									// Directory layout: USER_PATH/cloud/pdf/<requestId>/<id>/. The
									// trailing separator lets the file name be appended directly
									// when pdfPath is built.
									String covePath = SurveyApp.USER_PATH
											+ File.separator + "cloud"
											+ File.separator + cloudType
											+ File.separator
											+ service.requestId
											+ File.separator + service.id
											+ File.separator;
									// The serial number becomes the file name prefix. A numeric
									// serial below the largest stored analysis serial plus 2 gets
									// "NO." in front. Example: serial "15" with a stored maximum
									// of 20 gives 15 < 22, so the prefix is "NO.15"; serial "25"
									// gives 25 < 22, false, so "25" is used as is.
									String pdfSerialId = service.bh;

									// 单号为数字时
									if (StringUtil.isNumeric(service.bh)) {
										// Reached only for a numeric serial. The largest stored
										// serial is read from the application-context database
										// instance at this moment, so it reflects earlier saves in
										// this same loop.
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

									// The file name is prefix, then tag, then "p.pdf". Example:
									// "NO.15" with tag T gives "NO.15Tp.pdf" inside covePath.
									String fileName = pdfSerialId
											+ service.tag
											+ "p.pdf";

									// The download writes fileName into covePath. The literal 1 is
									// passed through unchanged to the server logic.
									boolean pdfResult = mApp
											.getSurveyLogic()
											.downloadCloudAnalysePdf(covePath,
													fileName,
													1,
													service.requestId,
													service.tag, strErr);

									// A failed download leaves the row at state 0 and records the
									// error, then moves on to the next service.
									if (!pdfResult) {

										cloudErr.append("数据下载失败：")
												.append(strErr);
										continue;
									}

									// pdfPath is set before the existence check, so the updates
									// below store the full path.
									service.pdfPath = covePath + fileName;

									if (!FileUtil
											.isFileExist(service.pdfPath)) {

										cloudErr.append("数据下载失败：")
												.append(strErr);
										continue;
									}

									// 检查文件是否为空
									long pdfSize = 0;
									// The size check separates a missing file from an empty one. A
									// read error is recorded as a read failure and skips the
									// service.
									try {
										pdfSize = FileUtil
												.getFileSize(service.pdfPath);
									} catch (IOException e) {

										cloudErr.append("数据读取失败：").append(
												strErr);
										continue;
									}
									// A zero-byte PDF marks the row state 3 through
									// updateCloudAnalyzeState. A failed state update is only
									// logged; the error is still reported to the user.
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

									// A non-empty path after StringUtil.getString marks the row
									// state 1 and stores it with updateCloudAnalyze; otherwise it
									// becomes state 3 with an error appended.
									if (!TextUtils.isEmpty(StringUtil.getString(
											service.pdfPath,
											"null", ""))) {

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

									// Query results are downloaded by service id and url. The file
									// is then expected at CLOUD_TEMP_PATH/<id>.db, the path built
									// just below.
									boolean result = mApp
											.getSurveyLogic()
											.downloadCloudResult(service.id,
													service.url, strErr);
									// 下载到本地的文件
									String path_db = SurveyApp.CLOUD_TEMP_PATH
											+ File.separator + service.id
											+ ".db";
									// Each failure stage appends its own text: download failed,
									// missing file, read error, empty file or import failure.
									if (result) {

										// 判断文件是否存在
										boolean isExeist = FileUtil
												.isFileExist(path_db);
										if (isExeist) {
											// 判断下载的文件是否为空
											boolean isNull = true;
											// getFileSize can throw. The catch records a read
											// failure without the strErr text and skips the
											// service.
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

											// A non-empty file is imported against the configured
											// cloud node list. A failed import is recorded, but
											// the loop simply moves on to the next service.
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

												// An empty result file sets state 3 on the row
												// already added, so the stored entry is kept but
												// marked with that state.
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

							// Only when every service succeeded is the message marked saved. The
							// accepted id recorded for it is the requestId of the first service.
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

										// afterSaveShare is called on the UI thread, because it
										// changes chatList and the adapter.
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

	/**
	 * Input bar views, looked up in initView. bt_send is enabled and wired to onClick only while
	 * the input holds non-blank text.
	 */
	private ImageView iv_add;
	private EditText et_send;
	private Button bt_send;
	private AudioRecordButton audioRecordBt;

    /**
     * Accepts a shared config task. Without local config data for taskId it first downloads and
     * parses the task database, then calls itself again on the UI thread; the second pass reaches
     * the else branch only when that parse makes getLowerConfigTask return a value. bizId names
     * the gallery subfolder for attachments, shareId selects the share and msgId is the message to
     * update.
     */
    private void acceptConfigTask(final String taskId, final String bizId, final String shareId, final String msgId){
        // This lookup decides the branch. A null result means the task's config database has not
        // been imported yet.
        LownerConfigInfo configTaskInfo = AllConfigTaskInfoHelper.getHelper()
                .getLowerConfigTask(taskId);
        if(configTaskInfo == null){
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(mContext);
                Common.SetProgressDialog(mProgressDialog,
                        ProgressDialog.STYLE_SPINNER);
            }
            // The dialog is shown only when it is not already visible, so the second pass after a
            // download keeps the same dialog on screen.
            if(!mProgressDialog.isShowing()) {
                mProgressDialog.setMessage("数据获取中...");
                mProgressDialog.show();
            }
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    // success starts false and is set by each step in turn; a failed step skips
                    // the rest and leads to the failure handling on the UI thread.
                    boolean success = false;
                    StringBuffer strPrivilege = new StringBuffer();
                    //获取任务数据库路径
                    StringBuffer strDbUrl = new StringBuffer();
                    // The call fills the database URL and a privilege buffer. Only the URL is used
                    // below; the privilege text is not read.
                    success = app.getSurveyLogic().getConfigTaskDbUrlById(taskId,strDbUrl, strPrivilege,strErr);
                    String dbUrl =strDbUrl.toString();
                    // An empty URL counts as failure even when the call returned true.
                    if (TextUtils.isEmpty(dbUrl)) {
                        success = false;
                    }

                    if(success) {
                        // Downloads go to TEMP_PATH under the URL's last path segment.
                        String filePath = SurveyApp.TEMP_PATH;
                        String tempDownFile = null;
                        if (!TextUtils.isEmpty(strDbUrl.toString())) {
                            // The file name is the text after the last separator. Example:
                            // "a/b/task_1.db" gives "task_1.db". A URL with no separator leaves
                            // the name null, which fails the check below.
                            int lastIndex = strDbUrl.toString().lastIndexOf(File.separator);
                            if (lastIndex != -1) {
                                tempDownFile = strDbUrl.toString().substring(lastIndex + File.separator.length());
                            }
                        }
                        // Rejects a name whose canonical path falls outside the temp directory.
                        // For example, ".." resolves to the directory's parent and fails the
                        // check, so success becomes false and nothing is downloaded.
                        if (TextUtils.isEmpty(tempDownFile) || !isInsideDir(filePath, new File(filePath, tempDownFile))) {
                            success = false;
                        } else {
                            // 创建文件夹
                            FileUtil.mkDirs(filePath);
                            File file = new File(filePath, tempDownFile);
                            // An old copy with the same name is deleted first, so the file parsed
                            // next is the one just downloaded.
                            if (file.exists()){
                                file.delete();
                            }

                            //通过数据库路径下载文件
                            //通过下载链接下载文件
                            String obsUrl = mApp.getSurveyLogic().getObsUrl(dbUrl, strErr);
                            if(TextUtils.isEmpty(obsUrl)){
                                obsUrl = dbUrl;
                            }

                            // A failed download leaves success false, skips the parse, and sends
                            // the UI to the failure branch.
                            success = mApp.getSurveyLogic().downloadSamllFile(file, strErr, obsUrl);

                            //解析远程数据库
                            if (success) {
                                try {
                                    // The parse imports the downloaded database as local config
                                    // data. Any exception is caught here, appended to strErr and
                                    // turned into failure.
                                    ParserConfigTaskManager.getInstance()
                                            .parserTask(taskId,false,0,0,file.getAbsolutePath());
                                    // The same value is saved under the task id after a successful
                                    // import in previewConfigTask.
                                    SharedPrefrencesUtil.saveData(mContext, "SP_BIZ_SETTING", taskId , 999);
                                } catch (Exception e) {
                                    success = false;
                                    e.printStackTrace();
                                    strErr.append(e.getMessage());
                                }
                            }
                        }
                    }
                    // Copied into a final local so the UI runnable can read the combined result.
                    final boolean finalSuccess = success;
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(finalSuccess){
                                // Re-entry on the UI thread. The local config lookup now succeeds,
                                // so this pass previews and saves the share.
                                acceptConfigTask(taskId,bizId,shareId,msgId);
                            }else {
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                // Failure marks the message state 4 in the database and in
                                // chatList. The 无任务权限 (no task permission) toast appears only when
                                // that update itself fails.
                                if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(4, null, msgId, strErr)) {
                                    for(int i = 0;i<chatList.size();i++){
                                        if(chatList.get(i).getId().equals(msgId)){
                                            chatList.get(i).setIsSaveShare(4);
                                            break;
                                        }
                                    }
                                    if (chatAdapter != null)
                                        chatAdapter.setChatList(chatList);
                                } else {
                                    ToastUtil.showMsgInCenterLong(mContext, "无任务权限");
                                }
                            }

                        }
                    });

                }
            });
        }else{
            // Local config exists: the share is fetched, its region is checked against the user's
            // regions, attachments are downloaded, and the record is inserted into the task's
            // local table.
            if (TextUtils.isEmpty(shareId)) {
                ToastUtil.showMsg(mContext,"任务分享id为空");
            } else {
                // Empty holders that previewShareConfigTask fills with the table info, the
                // record's fields and the attachment list.
                final ConfigTaskInfo info = new ConfigTaskInfo();
                final ConfigTaskTuban tuban = new ConfigTaskTuban();
                final List<Media> medias = new ArrayList<>();
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(mContext);
                    Common.SetProgressDialog(mProgressDialog,
                            ProgressDialog.STYLE_SPINNER);
                }
                mProgressDialog.setMessage("数据获取中...");
                mProgressDialog.show();
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        // A false result ends in the failure runnable below, which inspects strErr
                        // for the cancelled and deleted markers.
                        final boolean previewShare = mApp.getSurveyLogic().previewShareConfigTask(shareId, info, tuban, medias, strErr);
                        //预览选中图斑
                        boolean isSelect = false;
                        // The region check runs only after a successful preview. isSelect stays
                        // false when the record has no f_xzqdm value, so such a record is
                        // rejected.
                        if (previewShare) {
                            String xzqdm = null;
                            // The region code comes from the record field named f_xzqdm, converted
                            // with String.valueOf.
                            for (TaskField taskField : tuban.getTaskFields()) {
                                if ("f_xzqdm".equals(taskField.f_fieldname)) {
                                    xzqdm = String.valueOf(taskField.getValue());
                                    break;
                                }
                            }
                            // The user's regions are loaded for the task's f_bizid. A failed or
                            // empty load leaves isSelect false.
                            if (!TextUtils.isEmpty(xzqdm)) {
                                List<RegionEntity> regions = new ArrayList<RegionEntity>();
                                if (mApp.getSurveyLogic().getRegionesByTaskId(info.f_bizid, regions, strErr) && CollectionUtil.isNotEmpty(regions)) {
                                    // A region with child regions is matched against its
                                    // children's codes only; a region without children is matched
                                    // by its own code. Example: code 500101 under a parent whose
                                    // children include 500101 sets isSelect and stops both loops.
                                    for (RegionEntity entity : regions) {
                                        //如果非直辖市,区县列表不为空,则查找其下级区县
                                        if (!CollectionUtil.isEmpty(entity.getRegionEntityList())) {
                                            for (RegionEntity region : entity.getRegionEntityList()) {
                                                if (xzqdm.equals(region.getCode())) {
                                                    isSelect = true;
                                                    break;
                                                }
                                            }
                                            if (isSelect)
                                                break;
                                        } else {
                                            // A region without children is compared by its own
                                            // code, and a match ends the search.
                                            if (xzqdm.equals(entity.getCode())) {
                                                isSelect = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Failure path. A preview error checks the markers for states 2 and 3,
                        // while a region mismatch only shows the 无此图斑作业区权限 (no permission for this
                        // area) toast.
                        if (!previewShare || !isSelect) {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                    // previewShare is final, so the UI runnable can tell a server
                                    // failure from a region rejection.
                                    if (!previewShare) {
                                        ToastUtil.showMsg(mContext, strErr.toString());
                                        if(strErr.toString().contains("分享已被取消")){
                                            if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, strErr)) {
                                                for(int i = 0;i<chatList.size();i++){
                                                    if(chatList.get(i).getId().equals(msgId)){
                                                        chatList.get(i).setIsSaveShare(2);
                                                        break;
                                                    }
                                                }
                                                if (chatAdapter != null)
                                                    chatAdapter.setChatList(chatList);
                                            }
                                        }else if(strErr.toString().contains("已被删除")){
                                            if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(3, null, msgId, strErr)) {
                                                for(int i = 0;i<chatList.size();i++){
                                                    if(chatList.get(i).getId().equals(msgId)){
                                                        chatList.get(i).setIsSaveShare(3);
                                                        break;
                                                    }
                                                }
                                                if (chatAdapter != null)
                                                    chatAdapter.setChatList(chatList);
                                            }
                                        }
                                    } else {

                                        ToastUtil.showMsgInCenterLong(mContext, "无此图斑作业区权限，无法接收");
                                    }

                                }
                            });
                            // Ends the background runnable, so nothing is downloaded or inserted
                            // after a rejection.
                            return;
                        }

                        //下载文件到随手拍目录
                        if (CollectionUtil.isNotEmpty(medias)) {
                            // Attachments are saved under GALLERY_DIR_PATH/<bizId>, named by the
                            // URL text after the last "/". Entries that are null or have no URL
                            // are skipped.
                            for (Media media : medias) {
                                if (media != null && !TextUtils.isEmpty(media.getDownloadUrl())) {
                                    // Example: ".../files/a1.jpg" gives "a1.jpg". A URL ending in
                                    // "/" gives an empty name.
                                    String filename = media.getDownloadUrl().substring(media.getDownloadUrl().lastIndexOf("/") + 1);

                                    // The task's bizId picks the subfolder, so attachments from
                                    // different tasks are kept apart.
                                    String filepath = SurveyApp.GALLERY_DIR_PATH + File.separator + bizId;
                                    // A name whose canonical path leaves GALLERY_DIR_PATH is
                                    // skipped. That attachment keeps no local path but is still
                                    // inserted below.
                                    if (!isInsideDir(SurveyApp.GALLERY_DIR_PATH, new File(filepath, filename))) {
                                        continue;
                                    }

                                    // A failed download leaves the local path unset. The
                                    // attachment record is still inserted later, without a file.
                                    boolean result = mApp.getSurveyLogic().downloadFile(media.getDownloadUrl(), filename, filepath, strErr);
                                    if (result) {
                                        media.setLocalPath(filepath + File.separator + filename);
                                    }
                                }
                            }
                        }
                        //插入数据库
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The database writes below run on the UI thread after all
                                // downloads have finished.
                                mProgressDialog.dismiss();
                                // The data manager opens CONFIG_TASK_PATH/<tablename>.db with the
                                // record's field list. The table name comes from the share's info,
                                // not from the local config.
                                ConfigTaskDataManager dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, SurveyApp.CONFIG_TASK_PATH + File.separator + info.f_tablename + ".db", info.f_tablename, tuban.getTaskFields());
                                boolean allright = true;
                                //保存图斑
                                String f_id = "";
                                // The record's f_id becomes the accepted id stored on the message.
                                // It stays empty if the field is missing.
                                for (TaskField f : tuban.getTaskFields()) {
                                    if ("f_id".equals(f.f_fieldname)) {
                                        f_id = String.valueOf(f.getValue());
                                        break;
                                    }
                                }
                                // A failed record insert stops here: no attachments are saved and
                                // the message state is not changed.
                                boolean result = dataManager.insertData(tuban, strErr);
                                if (!result) {
                                    ToastUtil.showMsgInCenterLong(mContext, "保存任务失败：" + strErr);
                                    return;
                                }
                                //保存图斑附件
                                if (CollectionUtil.isNotEmpty(medias)) {
                                    // Attachment failures do not stop the loop. They only change
                                    // the final toast to a partial-save message.
                                    for (Media media : medias) {
                                        result = dataManager.insertMedia(media, strErr);
                                        if (!result) {
                                            allright = false;
                                        }
                                    }
                                }
                                // In both outcomes the message is marked saved with f_id, so a
                                // partial save is still recorded as accepted.
                                if (allright) {
                                    ToastUtil.showMsg(mContext, "保存成功");
                                    afterSaveShare(msgId, f_id);
                                } else {
                                    ToastUtil.showMsg(mContext, "任务部分保存成功：" + strErr);
                                    afterSaveShare(msgId, f_id);
                                }

                            }
                        });

                    }
                });
            }
        }
    }

    /**
     * Accepts a gallery share from the older gallery service. Adapter clicks come here when the
     * message has no usable new id. The server fills a Gallery, its online media are downloaded,
     * and the gallery and media are saved through GalleryDao.
     */
    private void acceptGallery(final String shareGalleryId, final String msgId){
        // An empty id only shows a toast, and no dialog is shown.
        if (TextUtils.isEmpty(shareGalleryId)) {
            ToastUtil.showMsg(mContext,"随手拍id为空");
        } else {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(mContext);
                Common.SetProgressDialog(mProgressDialog,
                        ProgressDialog.STYLE_SPINNER);
            }
            mProgressDialog.setMessage("数据获取中...");
            mProgressDialog.show();
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    // Empty holder that acceptSharedGallery fills with the shared gallery and its
                    // online media list.
                    final Gallery gallery = new Gallery();
                    // Failure handling matches the other accept methods: the cancelled marker sets
                    // state 2 and the deleted marker sets state 3, each only after its database
                    // update succeeds.
                    if (!mApp.getSurveyLogic().acceptSharedGallery(shareGalleryId, gallery, strErr)) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                ToastUtil.showMsg(mContext, strErr.toString());
                                if(strErr.toString().contains("分享已被取消")){
                                    if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, strErr)) {
                                        for(int i = 0;i<chatList.size();i++){
                                            if(chatList.get(i).getId().equals(msgId)){
                                                chatList.get(i).setIsSaveShare(2);
                                                break;
                                            }
                                        }
                                        if (chatAdapter != null)
                                            chatAdapter.setChatList(chatList);
                                    }
                                }else if(strErr.toString().contains("已被删除")){
                                    if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(3, null, msgId, strErr)) {
                                        for(int i = 0;i<chatList.size();i++){
                                            if(chatList.get(i).getId().equals(msgId)){
                                                chatList.get(i).setIsSaveShare(3);
                                                break;
                                            }
                                        }
                                        if (chatAdapter != null)
                                            chatAdapter.setChatList(chatList);
                                    }
                                }
                            }
                        });

                    } else {
                        // With no online media, the gallery is saved straight away on the UI
                        // thread and nothing is downloaded.
                        if (CollectionUtil.isEmpty(gallery.getOnlineMediaList())) {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.dismiss();
                                    // The gallery type is set to 907 before saving, the same value
                                    // used on the media path below.
                                    gallery.setGalleryType(907);
                                    if (!GalleryDao.getInstance(mContext).saveOrUpdateGallery(gallery, true, strErr)) {
                                        ToastUtil.showMsg(mContext, "保存随手拍失败：" + strErr);
                                    } else {
                                        // A failed timestamp update is only logged; the message is
                                        // still marked saved.
                                        if (!GalleryDao.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), strErr))
                                            Log.e("haha", "run: " + strErr);
                                        ToastUtil.showMsg(mContext, "保存成功");
                                        afterSaveShare(msgId,gallery.getId());
                                    }
                                }
                            });
                        } else {
                            //下载文件到随手拍目录
                            for (Media media : gallery.getOnlineMediaList()) {
                                // Each attachment is named from its URL, and the extension is
                                // added when it is missing. Null entries and entries without a URL
                                // are skipped.
                                if (media != null && !TextUtils.isEmpty(media.getDownloadUrl())) {
                                    String filename = media.getDownloadUrl().substring(media.getDownloadUrl().lastIndexOf("/") + 1);

                                    String suffix;
                                    // The media type picks the extension: 2 gives ".mp4", 3 gives
                                    // ".mp3" and any other value gives ".jpg". Example: ".../abc"
                                    // of type 2 becomes "abc.mp4", while ".../abc.jpg" of type 1
                                    // stays as it is.
                                    switch (media.getType()) {
                                        case 2:
                                            suffix = ".mp4";
                                            break;
                                        case 3:
                                            suffix = ".mp3";
                                            break;
                                        default:
                                            suffix = ".jpg";
                                            break;
                                    }
                                    // The extension is appended only when the name does not
                                    // already end with it.
                                    if (!filename.endsWith(suffix)) {
                                        filename += suffix;
                                    }
                                    // Files go under GALLERY_DIR_PATH/media/<shareGalleryId>, so
                                    // each share has its own folder.
                                    String filepath = SurveyApp.GALLERY_DIR_PATH + File.separator + "media" + File.separator + shareGalleryId;
                                    // A name that would resolve outside GALLERY_DIR_PATH skips
                                    // that attachment, leaving its local path unset.
                                    if (!isInsideDir(SurveyApp.GALLERY_DIR_PATH, new File(filepath, filename))) {
                                        continue;
                                    }

                                    // Downloads happen on the background thread. Only attachments
                                    // whose download succeeded get a local path.
                                    boolean result = mApp.getSurveyLogic().downloadFile(media.getDownloadUrl(), filename, filepath, strErr);
                                    if (result) {
                                        media.setLocalPath(filepath + File.separator + filename);
                                    }
                                }
                            }

                            //插入数据库
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.dismiss();
                                    gallery.setGalleryType(907);
                                    // The gallery is saved first. Its media are saved only when
                                    // that succeeds, since saveMedia is passed the saved gallery.
                                    if (!GalleryDao.getInstance(mContext).saveOrUpdateGallery(gallery, true, strErr)) {
                                        ToastUtil.showMsg(mContext, "保存随手拍失败：" + strErr);
                                    } else {
                                        // allright turns false on the first failed media save, and
                                        // the loop still goes through the rest.
                                        boolean allright = true;
                                        boolean result = false;
                                        //保存照片附件
                                        if (CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())) {

                                            // Every media entry is saved, including those whose
                                            // download failed, so saved entries can lack a local
                                            // file.
                                            for (Media media : gallery.getOnlineMediaList()) {
                                                result = GalleryDao.getInstance(mContext).saveMedia(media, gallery, true, strErr);
                                                if (!result) {
                                                    allright = false;
                                                }
                                            }
                                        }
                                        // Both outcomes mark the message saved with the gallery's
                                        // id; only the toast tells a partial save apart.
                                        if (allright) {
                                            ToastUtil.showMsg(mContext, "保存成功");
                                            afterSaveShare(msgId,gallery.getId());
                                        } else {
                                            ToastUtil.showMsg(mContext, "随手拍部分保存成功：" + strErr);
                                            afterSaveShare(msgId,gallery.getId());
                                        }

                                    }
                                }
                            });
                        }

                    }

                }
            });
        }
    }

    /**
     * Returns true only when target's canonical path lies strictly inside baseDir. The base gets a
     * trailing separator before the prefix test, so "/data/gallery2/x" does not count as inside
     * "/data/gallery", and the base itself is not inside. Any IOException from resolving the paths
     * gives false.
     */
    private static boolean isInsideDir(String baseDir, File target) {
        try {
            // getCanonicalPath resolves "." and ".." and the usual symbolic links, so the
            // comparison is made between real locations.
            String base = new File(baseDir).getCanonicalPath();
            String path = target.getCanonicalPath();
            // Example: a base of "/a/b" is tested as "/a/b/". "/a/b/c.jpg" passes, while
            // "/a/bc.jpg" and "/a/b" itself fail.
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            // Callers treat false as "skip this file", so a path that cannot be resolved is never
            // downloaded to.
            return false;
        }
    }
    //接受随手拍
    private void acceptNewGallery(String galleryId, final String msgId){
        // Accepts a gallery share from the new gallery service, using the group endpoint when
        // m_ChatType is 2 and the one-to-one endpoint otherwise. The later steps match
        // acceptGallery, except that files go under the received gallery's own id.
        if (TextUtils.isEmpty(galleryId)) {
            ToastUtil.showMsg(mContext, "随手拍id为空");
            return;
        }

        // A fallback dialog is made only if onCreate's dialog is missing.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();

        // Everything up to the downloads runs in this background runnable; the DAO saves run in
        // runnables posted to the UI thread.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                //获取文件
                final Gallery point = new Gallery();

                // The literal 2 is the group chat type, so group shares are fetched through the
                // work-group call.
                if(m_ChatType==2){
                    // A failed fetch shows strErr and then applies the state rules: 2 for the
                    // cancelled marker, 3 for the deleted marker.
                    if (!mApp.getSurveyLogic().acceptSharedGalleryInWorkgroup(galleryId, point , strErr)) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                ToastUtil.showMsg(mContext, strErr.toString());
                                // When the state update fails, the return just ends the runnable,
                                // leaving chatList unchanged.
                                if(strErr.toString().contains("分享已被取消")){
                                    if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, strErr)) {
                                        for (int i = 0; i < chatList.size(); i++) {
                                            if (chatList.get(i).getId().equals(msgId)) {
                                                chatList.get(i).setIsSaveShare(2);
                                                break;
                                            }
                                        }
                                        if (chatAdapter != null)
                                            chatAdapter.setChatList(chatList);
                                    } else {
                                        return;
                                    }
                                }else if(strErr.toString().contains("已被删除")){
                                    if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(3, null, msgId, strErr)) {
                                        for (int i = 0; i < chatList.size(); i++) {
                                            if (chatList.get(i).getId().equals(msgId)) {
                                                chatList.get(i).setIsSaveShare(3);
                                                break;
                                            }
                                        }
                                        if (chatAdapter != null)
                                            chatAdapter.setChatList(chatList);
                                    } else {
                                        return;
                                    }
                                }
                            }
                        });
                    } else {
                        // With no online media, the gallery is saved and its last-modified time
                        // refreshed, and nothing is downloaded.
                        if(CollectionUtil.isEmpty(point.getOnlineMediaList())){
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.dismiss();
                                    point.setGalleryType(907);
                                    if (!GalleryDao.getInstance(mContext).saveOrUpdateGallery(point, true, strErr)) {
                                        ToastUtil.showMsg(mContext, "保存随手拍失败：" + strErr);
                                    } else {
                                        //保存成功后，更新存储的
                                        if (!GalleryDao.getInstance(mContext).updateLastModifyTimeByID(point.getBizid() , point.getId() , point.getLastModifyTime() , strErr)) {
                                            Log.e("haha", "run: " + strErr);
                                        }
                                        ToastUtil.showMsg(mContext, "保存成功");
                                        afterSaveShare(msgId, point.getId());
                                    }
                                }
                            });
                        }else{
                            // Each downloadable attachment is named from its URL with a type-based
                            // extension. Null entries and entries without a URL are skipped.
                            for (Media awayGallery : point.getOnlineMediaList()) {
                                if (awayGallery == null || TextUtils.isEmpty(awayGallery.getDownloadUrl())) {
                                    continue;
                                }
                                // Example: ".../v1" with type 2 becomes "v1.mp4".
                                String name = awayGallery.getDownloadUrl().substring(awayGallery.getDownloadUrl().lastIndexOf("/") + 1);
                                String suffix;
                                switch (awayGallery.getType()) {
                                    case 2:
                                        suffix = ".mp4";
                                        break;
                                    case 3:
                                        suffix = ".mp3";
                                        break;
                                    default:
                                        suffix = ".jpg";
                                        break;
                                }
                                if(!name.endsWith(suffix)) {
                                    name += suffix;
                                }
                                // Files go under GALLERY_DIR_PATH/media/<gallery id>, where the id
                                // is the one returned by the server.
                                String filePath = SurveyApp.GALLERY_DIR_PATH + File.separator + "media" + File.separator + point.getId();
                                if (mApp.getSurveyLogic().downloadFile(awayGallery.getDownloadUrl(), name , filePath , strErr)) {
                                    awayGallery.setLocalPath(filePath + File.separator + name);
                                }
                            }

                            // The saves run on the UI thread after the downloads. A failed gallery
                            // save skips the media saves and leaves the message state as it was.
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.dismiss();
                                    point.setGalleryType(907);
                                    if (!GalleryDao.getInstance(mContext).saveOrUpdateGallery(point, true, strErr)) {
                                        ToastUtil.showMsg(mContext, "保存随手拍失败：" + strErr);
                                    } else {
                                        boolean saveS = true;
                                        if (CollectionUtil.isNotEmpty(point.getOnlineMediaList())) {
                                            for (Media media : point.getOnlineMediaList()) {
                                                if (!GalleryDao.getInstance(mContext).saveMedia(media, point, true, strErr)) {
                                                    saveS = false;
                                                }
                                            }
                                        }

                                        if (saveS) {
                                            ToastUtil.showMsg(mContext, "保存成功");
                                            afterSaveShare(msgId, point.getId());
                                        } else {
                                            ToastUtil.showMsg(mContext, "随手拍部分保存成功：" + strErr);
                                            afterSaveShare(msgId, point.getId());
                                        }
                                    }
                                }
                            });
                        }
                    }
                }else{
                    // The one-to-one branch calls the plain new-gallery endpoint. The steps that
                    // follow are the same as in the group branch.
                    if (!mApp.getSurveyLogic().acceptSharedNewGallery(galleryId, point , strErr)) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                ToastUtil.showMsg(mContext, strErr.toString());
                                if(strErr.toString().contains("分享已被取消")){
                                    if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, strErr)) {
                                        for (int i = 0; i < chatList.size(); i++) {
                                            if (chatList.get(i).getId().equals(msgId)) {
                                                chatList.get(i).setIsSaveShare(2);
                                                break;
                                            }
                                        }
                                        if (chatAdapter != null)
                                            chatAdapter.setChatList(chatList);
                                    } else {
                                        return;
                                    }
                                }else if(strErr.toString().contains("已被删除")){
                                    if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(3, null, msgId, strErr)) {
                                        for (int i = 0; i < chatList.size(); i++) {
                                            if (chatList.get(i).getId().equals(msgId)) {
                                                chatList.get(i).setIsSaveShare(3);
                                                break;
                                            }
                                        }
                                        if (chatAdapter != null)
                                            chatAdapter.setChatList(chatList);
                                    } else {
                                        return;
                                    }
                                }
                            }
                        });
                    } else {
                        // With no media, only the gallery row is saved and its last-modified time
                        // refreshed.
                        if(CollectionUtil.isEmpty(point.getOnlineMediaList())){
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.dismiss();
                                    point.setGalleryType(907);
                                    //保存随手拍
                                    if (!GalleryDao.getInstance(mContext).saveOrUpdateGallery(point, true, strErr)) {
                                        ToastUtil.showMsg(mContext, "保存随手拍失败：" + strErr);
                                    } else {
                                        //保存成功后，更新存储的
                                        if (!GalleryDao.getInstance(mContext).updateLastModifyTimeByID(point.getBizid() , point.getId() , point.getLastModifyTime() , strErr)) {
                                            Log.e("haha", "run: " + strErr);
                                        }
                                        ToastUtil.showMsg(mContext, "保存成功");
                                        afterSaveShare(msgId, point.getId());
                                    }
                                }
                            });
                        }else{
                            for (Media awayGallery : point.getOnlineMediaList()) {
                                if (awayGallery == null || TextUtils.isEmpty(awayGallery.getDownloadUrl())) {
                                    continue;
                                }
                                String name = awayGallery.getDownloadUrl().substring(awayGallery.getDownloadUrl().lastIndexOf("/") + 1);
                                String suffix;
                                switch (awayGallery.getType()) {
                                    case 2:
                                        suffix = ".mp4";
                                        break;
                                    case 3:
                                        suffix = ".mp3";
                                        break;
                                    default:
                                        suffix = ".jpg";
                                        break;
                                }
                                if(!name.endsWith(suffix)) {
                                    name += suffix;
                                }
                                // Same folder rule as the group branch: the received gallery id
                                // names the media folder.
                                String filePath = SurveyApp.GALLERY_DIR_PATH + File.separator + "media" + File.separator + point.getId();
                                if (mApp.getSurveyLogic().downloadFile(awayGallery.getDownloadUrl(), name , filePath , strErr)) {
                                    awayGallery.setLocalPath(filePath + File.separator + name);
                                }
                            }

                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.dismiss();
                                    point.setGalleryType(907);
                                    //保存随手拍
                                    if (!GalleryDao.getInstance(mContext).saveOrUpdateGallery(point, true, strErr)) {
                                        ToastUtil.showMsg(mContext, "保存随手拍失败：" + strErr);
                                    } else {
                                        boolean saveS = true;
                                        if (CollectionUtil.isNotEmpty(point.getOnlineMediaList())) {
                                            for (Media media : point.getOnlineMediaList()) {
                                                if (!GalleryDao.getInstance(mContext).saveMedia(media, point, true, strErr)) {
                                                    saveS = false;
                                                }
                                            }
                                        }

                                        if (saveS) {
                                            ToastUtil.showMsg(mContext, "保存成功");
                                            afterSaveShare(msgId, point.getId());
                                        } else {
                                            ToastUtil.showMsg(mContext, "随手拍部分保存成功：" + strErr);
                                            afterSaveShare(msgId, point.getId());
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });

    }

    //接受任务
    private void acceptTask(final String fromId, String recordId, final String msgId){
        // Without the daily-task biz the share cannot be accepted. The message is set to state 4
        // and the method returns, and the 无任务权限 toast appears only when that update fails.
        if(!hasDczfBiz){
            if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(4, null, msgId, strErr)) {
                for (int i = 0; i < chatList.size(); i++) {
                    if (chatList.get(i).getId().equals(msgId)) {
                        chatList.get(i).setIsSaveShare(4);
                        break;
                    }
                }
                if (chatAdapter != null)
                    chatAdapter.setChatList(chatList);
                return;
            }
            ToastUtil.showMsgInCenterLong(mContext,"无任务权限");
            return;
        }
        // Checked after the permission gate, so a missing record id still marks nothing.
        if (TextUtils.isEmpty(recordId)) {
            ToastUtil.showMsg(mContext, "任务id为空");
            return;
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                //获取文件
                final TaskDczfPrj newPrj = new TaskDczfPrj();
                final TaskDczfTb newTb = new TaskDczfTb();
                // A group chat (2) fetches through the work-group task call and any other type
                // through acceptShareTask. Both fill the project and the record.
                if(m_ChatType==2){
                    // Failure follows the shared state rules: 2 for the cancelled marker, 3 for
                    // the deleted marker, each only after its database update succeeds.
                    if (!mApp.getSurveyLogic().acceptShareTaskInWorkgroup(recordId, newPrj, newTb, strErr)) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                ToastUtil.showMsg(mContext, strErr.toString());
                                if(strErr.toString().contains("分享已被取消")){
                                    if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, strErr)) {
                                        for (int i = 0; i < chatList.size(); i++) {
                                            if (chatList.get(i).getId().equals(msgId)) {
                                                chatList.get(i).setIsSaveShare(2);
                                                break;
                                            }
                                        }
                                        if (chatAdapter != null)
                                            chatAdapter.setChatList(chatList);
                                    } else {
                                        return;
                                    }
                                }else if(strErr.toString().contains("已被删除")){
                                    if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(3, null, msgId, strErr)) {
                                        for (int i = 0; i < chatList.size(); i++) {
                                            if (chatList.get(i).getId().equals(msgId)) {
                                                chatList.get(i).setIsSaveShare(3);
                                                break;
                                            }
                                        }
                                        if (chatAdapter != null)
                                            chatAdapter.setChatList(chatList);
                                    } else {
                                        return;
                                    }
                                }
                            }
                        });
                    } else {
                        //清除对应的从哪里来的任务
                        if (!GalleryDao.getInstance(mContext).deletePrjByFromId(fromId , "6" , strErr)) {
                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        }
                        // deletePrjByFromId is called with fromId and "6" before the new project
                        // is saved. A failure there only shows a toast and the save still goes
                        // ahead.
                        if(CollectionUtil.isEmpty(newTb.getOnlineMediaList())){
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.dismiss();
                                    if (!GalleryDao.getInstance(mContext).insertDczfPrj(newPrj, false, strErr)) {
                                        ToastUtil.showMsg(mContext, "保存任务失败：" + strErr);
                                    } else if (!GalleryDao.getInstance(mContext).saveDczfTb(newTb, false, strErr)) {
                                        ToastUtil.showMsg(mContext, "保存任务失败：" + strErr);
                                    } else {
                                        //保存成功后，更新存储的
                                        if (!GalleryDao.getInstance(mContext).updateLastModifyTimeByID(newTb.getBizid(), newTb.getId() , newTb.getLastModifyTime() , strErr)) {
                                            Log.e("haha", "run: " + strErr);
                                        }
                                        ToastUtil.showMsg(mContext, "保存成功");
                                        afterSaveShare(msgId, newPrj.getId());
                                    }
                                }
                            });
                        }else{
                            // Attachments are saved under GALLERY_DIR_PATH/<record id> with the
                            // URL's last segment as the name. No extension is added here, unlike
                            // the gallery paths.
                            for (Media media : newTb.getOnlineMediaList()) {
                                if (media == null || TextUtils.isEmpty(media.getDownloadUrl())) {
                                    continue;
                                }
                                String name = media.getDownloadUrl().substring(media.getDownloadUrl().lastIndexOf("/") + 1);

                                // The folder is named after the received record's id.
                                String filePath = SurveyApp.GALLERY_DIR_PATH + File.separator + newTb.getId();
                                if (mApp.getSurveyLogic().downloadFile(media.getDownloadUrl(), name, filePath, strErr)) {
                                    media.setLocalPath(filePath + File.separator + name);
                                }
                            }

                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.dismiss();
                                    // The project is inserted before its record. A failed project
                                    // insert stops there, so no record or media is written and the
                                    // message is not marked.
                                    if (!GalleryDao.getInstance(mContext).insertDczfPrj(newPrj, false, strErr)) {
                                        ToastUtil.showMsg(mContext, "保存任务失败：" + strErr);
                                    } else if (!GalleryDao.getInstance(mContext).saveDczfTb(newTb, false, strErr)) {
                                        ToastUtil.showMsg(mContext, "保存任务失败：" + strErr);
                                    } else {
                                        // Media failures only change the toast; the message is
                                        // marked saved with the project id in both outcomes.
                                        boolean saveS = true;
                                        if (CollectionUtil.isNotEmpty(newTb.getOnlineMediaList())) {
                                            for (Media media : newTb.getOnlineMediaList()) {
                                                if (!GalleryDao.getInstance(mContext).saveMedia(media, newTb, false, strErr)) {
                                                    saveS = false;
                                                }
                                            }
                                        }

                                        if (saveS) {
                                            ToastUtil.showMsg(mContext, "保存成功");
                                            afterSaveShare(msgId, newPrj.getId());
                                        } else {
                                            ToastUtil.showMsg(mContext, "任务部分保存成功：" + strErr);
                                            afterSaveShare(msgId, newPrj.getId());
                                        }
                                    }

                                }
                            });
                        }
                    }
                }else{
                    // The one-to-one branch uses acceptShareTask. Its handling matches the group
                    // branch step for step.
                    if (!mApp.getSurveyLogic().acceptShareTask(recordId, newPrj, newTb, strErr)) {

                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                ToastUtil.showMsg(mContext, strErr.toString());
                                if(strErr.toString().contains("分享已被取消")){
                                    if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, strErr)) {
                                        for (int i = 0; i < chatList.size(); i++) {
                                            if (chatList.get(i).getId().equals(msgId)) {
                                                chatList.get(i).setIsSaveShare(2);
                                                break;
                                            }
                                        }
                                        if (chatAdapter != null)
                                            chatAdapter.setChatList(chatList);
                                    } else {
                                        return;
                                    }
                                }else if(strErr.toString().contains("已被删除")){
                                    if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(3, null, msgId, strErr)) {
                                        for (int i = 0; i < chatList.size(); i++) {
                                            if (chatList.get(i).getId().equals(msgId)) {
                                                chatList.get(i).setIsSaveShare(3);
                                                break;
                                            }
                                        }
                                        if (chatAdapter != null)
                                            chatAdapter.setChatList(chatList);
                                    } else {
                                        return;
                                    }
                                }
                            }
                        });
                    } else {
                        //清除对应的从哪里来的任务
                        if (!GalleryDao.getInstance(mContext).deletePrjByFromId(fromId , "6" , strErr)) {
                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        }
                        // With no online media, the project and record are saved and the record's
                        // last-modified time is updated.
                        if(CollectionUtil.isEmpty(newTb.getOnlineMediaList())){
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.dismiss();
                                    if (!GalleryDao.getInstance(mContext).insertDczfPrj(newPrj, false, strErr)) {
                                        ToastUtil.showMsg(mContext, "保存任务失败：" + strErr);
                                    } else if (!GalleryDao.getInstance(mContext).saveDczfTb(newTb, false, strErr)) {
                                        ToastUtil.showMsg(mContext, "保存任务失败：" + strErr);
                                    } else {
                                        //保存成功后，更新存储的
                                        if (!GalleryDao.getInstance(mContext).updateLastModifyTimeByID(newTb.getBizid(), newTb.getId() , newTb.getLastModifyTime() , strErr)) {
                                            Log.e("haha", "run: " + strErr);
                                        }
                                        ToastUtil.showMsg(mContext, "保存成功");
                                        afterSaveShare(msgId, newPrj.getId());
                                    }
                                }
                            });
                        }else{
                            for (Media media : newTb.getOnlineMediaList()) {
                                if (media == null || TextUtils.isEmpty(media.getDownloadUrl())) {
                                    continue;
                                }
                                String name = media.getDownloadUrl().substring(media.getDownloadUrl().lastIndexOf("/") + 1);

                                String filePath = SurveyApp.GALLERY_DIR_PATH + File.separator + newTb.getId();
                                if (mApp.getSurveyLogic().downloadFile(media.getDownloadUrl(), name, filePath, strErr)) {
                                    media.setLocalPath(filePath + File.separator + name);
                                }
                            }

                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.dismiss();
                                    if (!GalleryDao.getInstance(mContext).insertDczfPrj(newPrj, false, strErr)) {
                                        ToastUtil.showMsg(mContext, "保存任务失败：" + strErr);
                                    } else if (!GalleryDao.getInstance(mContext).saveDczfTb(newTb, false, strErr)) {
                                        ToastUtil.showMsg(mContext, "保存任务失败：" + strErr);
                                    } else {
                                        boolean saveS = true;
                                        if (CollectionUtil.isNotEmpty(newTb.getOnlineMediaList())) {
                                            for (Media media : newTb.getOnlineMediaList()) {
                                                if (!GalleryDao.getInstance(mContext).saveMedia(media, newTb, false, strErr)) {
                                                    saveS = false;
                                                }
                                            }
                                        }

                                        if (saveS) {
                                            ToastUtil.showMsg(mContext, "保存成功");
                                            afterSaveShare(msgId, newPrj.getId());
                                        } else {
                                            ToastUtil.showMsg(mContext, "任务部分保存成功：" + strErr);
                                            afterSaveShare(msgId, newPrj.getId());
                                        }
                                    }

                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs after the server confirms a cancel. The message becomes state 2 in the database first,
     * and the list item and adapter change only if that succeeds.
     */
    private void afterCancelShare(String msgId) {
        // A failed update leaves the list unchanged and shows the database error text.
        if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, strErr)) {
            for (int i = 0; i < chatList.size(); i++) {
                if (chatList.get(i).getId().equals(msgId)) {
                    chatList.get(i).setIsSaveShare(2);
                    break;
                }
            }
            if (chatAdapter != null)
                chatAdapter.setChatList(chatList);
            ToastUtil.showMsg(mContext, "取消成功！");
        } else {
            ToastUtil.showMsg(mContext, "消息保存失败：" + strErr);
        }

    }

    /**
     * Marks a message as accepted (state 1) and stores the id of the local record created from the
     * share. Called on the UI thread by every accept method.
     */
    private void afterSaveShare(String msgId, String acceptedRecordId) {
        // The database is updated first. The in-memory item is changed only on success, and a
        // failure here shows nothing.
        if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(1, acceptedRecordId, msgId, strErr)) {
            for (int i = 0; i < chatList.size(); i++) {
                if (chatList.get(i).getId().equals(msgId)) {
                    chatList.get(i).setIsSaveShare(1);
                    // The accepted id is passed through StringUtil.getString with "null" and ""
                    // before being stored on the list item.
                    chatList.get(i).setShareAcceptedId(StringUtil.getString(acceptedRecordId, "null", ""));
                    break;
                }
            }
            if (chatAdapter != null)
                chatAdapter.setChatList(chatList);
        }
    }

    //取消自己的分享
    private void cancelMyShareCloud(String shareId, final String msgId) {
        // Cancels a cloud share the user sent. shareId identifies the share and msgId the message.
        // An empty id stops at a toast.
        if (TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "分享id为空");
            return;
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();

        // The server call runs inside the Observable. Success emits one string and failure emits
        // an error carrying the strErr text.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                // The emitted text is not shown. The success consumer only dismisses the dialog
                // and calls afterCancelShare.
                if (mApp.getSurveyLogic().cancelShareCloud(shareId, strErr)) {
                    emitter.onNext("取消成功！");
                } else {
                    emitter.onError(new Throwable(strErr.toString()));
                }
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String o) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // afterCancelShare changes chatList and the adapter, so this consumer has to run
                // on the main thread; that is why the RxJavaUtil transformer is composed in before
                // subscribing.
                afterCancelShare(msgId);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

	// 分享-随手拍（新服务）
	private void cancelMyShareGallery(String galleryShareId, String msgId) {
		// Cancels a gallery share made through the new gallery service. Adapter clicks come here
		// when the message carries a usable new id.
		if (TextUtils.isEmpty(galleryShareId)) {
			ToastUtil.showMsg(mContext, "随手拍分享id为空");
			return;
		}

		// Copied into a final local for use inside the Observable.
		final String shareId = galleryShareId;
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.setMessage("数据获取中...");
		mProgressDialog.show();
		// Same pattern as cancelMyShareCloud, with raw Consumer types. Each accept casts its
		// argument and hands it to the helper method declared beside it.
		Observable.create(new ObservableOnSubscribe<String>() {
			@Override
			public void subscribe(ObservableEmitter<String> emitter) {
				if (mApp.getSurveyLogic().cancelMyShareGallery(shareId, strErr)) {
					emitter.onNext("取消成功！");
				} else {
					emitter.onError(new Throwable(strErr.toString()));
				}
			}
		}).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer() {
			// Plain helper called from accept below, not a callback the library calls itself.
			public void onSuccess(String data) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				afterCancelShare(msgId);
			}

			// accept receives the emitted String as an Object and casts it before passing it on.
			@Override
			public void accept(Object o) {
				// The cast matches the ObservableOnSubscribe<String> above, which only ever emits
				// a String.
				onSuccess((String) o);
			}
		}, new Consumer() {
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
		// Cancels a gallery share made through the older service, which also needs the project id.
		if (TextUtils.isEmpty(shareId)) {
			ToastUtil.showMsg(mContext, "随手拍id为空");
			return;
		}

		// Final copies used by the Observable, which sends both ids to the server.
		final String downloadShareId = shareId;
		final String downloadPrjId = prjId;

		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.setMessage("数据获取中...");
		mProgressDialog.show();
		Observable.create(new ObservableOnSubscribe<String>() {
			@Override
			public void subscribe(ObservableEmitter<String> emitter) {
				// A false result turns into an error with the strErr text, which the error
				// consumer shows as a short toast.
				if (mApp.getSurveyLogic().cancelMyShareOldGallery(
						downloadShareId, downloadPrjId, strErr)) {
					emitter.onNext("取消成功！");
				} else {
					emitter.onError(new Throwable(strErr.toString()));
				}
			}
		}).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer() {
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
		}, new Consumer() {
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
		// Cancels a sent task share. The adapter routes both daily-task and config-task cancels
		// here.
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
		Observable.create(new ObservableOnSubscribe<String>() {
			@Override
			public void subscribe(ObservableEmitter<String> emitter) {
				// Success ends in afterCancelShare, which marks the message as state 2.
				if (mApp.getSurveyLogic().cancelMyShareTask(downShareId, strErr)) {
					emitter.onNext("取消成功！");
				} else {
					emitter.onError(new Throwable(strErr.toString()));
				}
			}
		}).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer() {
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
		}, new Consumer() {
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

	/**
	 * Removes every notification this app is currently showing, not only those for this
	 * conversation. Called from onResume.
	 */
	private void clearNotifyMsg() {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// getSystemService returns the notification service, and cancelAll clears this app's
		// notifications.
		mNotificationManager.cancelAll();
	}

	/**
	 * 初始化数据
	 */
	private void init(Intent intent) {
		// Reads the extras written by start or startFrom. A missing "chatType" makes getInt return
		// 0, which is handled as a group chat.
		Bundle bunde = intent.getExtras();
		// The key is the literal "chatType", which equals CHAT_TYPE.
		m_ChatType = bunde.getInt("chatType");
		// A null serializable leaves the default empty Personal or WorkGroup in place, so the
		// accid getters below work on an empty object.
		if (m_ChatType == 1) {
			Personal pl = (Personal) bunde.getSerializable("personal");
			if (pl != null) {
				m_personal = pl;
			}
		} else {
			WorkGroup wg = (WorkGroup) bunde.getSerializable("workGroup");
			if (wg != null) {
				m_workGroup = wg;
			}
			// The group icon is shown only for group chats. Its click handler also checks the chat
			// type before doing anything.
			title_group_iv.setVisibility(View.VISIBLE);
		}
		// initView must run first: initData sets the adapter on chatHistoryLv and shows or hides
		// the notice banner, and initView looks up both views.
		initView();
		initData();
	}

	/**
	 * Loads the first page of history and builds a new adapter and its callbacks. It also
	 * registers the receivers and checks the task biz and pinned notice. It runs from init and
	 * again from RefreshMsgReceiver.
	 */
	private void initData() {
		String chatName = null;
		String chatId = null;
		// The title and the database key come from the current peer. Any type other than 1 or 2
		// leaves chatId null.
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
		// Resetting the page here is what lets the pull listener go on from page 1 after a reload.
		page = 0;
		List<ChatMessage> listCm = new ArrayList<ChatMessage>();
		// A failed read shows a toast but still builds the adapter, over an empty list.
		if (!ChatDbManager.getInstance(this).getMessageListFromDb(listCm,
				chatId, page, strErr)) {
			ToastUtil.showMsg(this, "获取消息记录失败！" + strErr.toString());
		} else {
			if (listCm != null && listCm.size() > 0) {
				// The page is walked from its last element to its first, so chatList ends up
				// oldest first with the newest message at the bottom.
				for (int i = listCm.size() - 1; i > -1; i--) {
					chatList.add(listCm.get(i));
				}
			}
		}

		// A new adapter is built on every reload and replaces the previous one in chatHistoryLv
		// below.
		chatAdapter = new ChatAdapter(this, chatList, m_ChatType);
		// Each adapter callback forwards its arguments by position to a method of this class, and
		// several methods name their parameters differently from the adapter. Check the pairing
		// before changing a signature.
		chatAdapter.setOnItemClickListener(new ChatAdapter.OnItemClickListener() {

			@Override
			public void showPersonDetail(int type, String accid) {
				// type 0 opens the accid of the message's author. Any other type opens the
				// signed-in user's own details through userId.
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
				// The value the adapter calls path is passed to previewMedia, which matches it
				// against message ids.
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
				// Positional mapping: bizId becomes fromId, shareId becomes recordId and id
				// becomes msgId in acceptTask.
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
				// The adapter's shareAcceptedId is used as the share id to cancel, and its shareId
				// as the message id.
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
				// Positional mapping: bizId becomes taskId, caseId becomes bizId, shareId stays
				// the share id, and id becomes msgId.
				acceptConfigTask(bizId, caseId, shareId, id);
			}

			@Override
			public void onConfigTaskSeeMyShareClick(String msgId,
					String bizId, int shareOper, String caseId, String id,
					String shareId) {
				// Positional mapping into seeMyShareConfigTask(chatTo, taskId, marketType, txt,
				// msgId, shareId).
				seeMyShareConfigTask(msgId, bizId, shareOper, caseId, id,
						shareId);
			}

			@Override
			public void onCancelShareConfigTaskClick(String bizId,
					String caseId, String id, String shareId,
					String shareAcceptedId) {
				cancelMyShareTask(shareAcceptedId, shareId);
			}

			@Override
			public void onGallerySeeClick(String id) {
				seeGallery(id);
			}

			@Override
			public void onGalleryPreviewClick(String id, String shareId,
					String newId) {
				// A new id that is not null, empty or the text "null" in any case selects the new
				// gallery service; otherwise the older one is used.
				if (newId != null && !newId.equals("") && !newId.equalsIgnoreCase("null")) {
					previewNewGallery(newId, shareId);
				} else {
					previewGallery(id, shareId);
				}
			}

			@Override
			public void onGalleryAcceptClick(String id, String shareId,
					String newId) {
				// The same new-id test as for preview picks between the new and old gallery accept
				// paths.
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
				// The same new-id test picks which cancel call runs. The old service also receives
				// prjId.
				if (newId != null && !newId.equals("") && !newId.equalsIgnoreCase("null")) {
					cancelMyShareGallery(newId, shareId);
				} else {
					cancelMyShareOldGallery(id, prjId, shareId);
				}
			}

			@Override
			public void onCloudSeeClick(String msgId, String shareId,
					int shareOper) {
				// Positional mapping into seeCloud(requestId, msgId, anlyseType): the adapter's
				// msgId is used as the request id.
				seeCloud(msgId, shareId, shareOper);
			}

			@Override
			public void onCloudPreviewClick(String msgId, String id,
					String shareId, int shareOper) {
				// Opened as a received share (isSent false) with share state 0, so MainActivity
				// gets canAccept.
				previewCloud(shareId, id, shareOper, false, 0);
			}

			@Override
			public void onCloudAcceptClick(String msgId, String id,
					String shareId, int shareOper) {
				// The adapter's share operation value becomes acceptCloud's type, which picks the
				// permission wording.
				acceptCloud(shareId, id, shareOper);
			}

			@Override
			public void onCloudSeeMyShareClick(String msgId, int shareOper,
					String id, String shareId, int shareType) {
				// Positional mapping into seeMyShareCloud(requestId, shareType, msgId, shareId,
				// analyseType).
				seeMyShareCloud(msgId, shareOper, id, shareId, shareType);
			}

			@Override
			public void onCancelShareCloudClick(String shareId,
					String shareAcceptedId) {
				// As with tasks, shareAcceptedId is the share id to cancel and shareId the message
				// id.
				cancelMyShareCloud(shareAcceptedId, shareId);
			}

			@Override
			public void onNoticeClick(String noticeId, String title) {
				// The notice title goes into viewNoticeDetail's second parameter, which that
				// method does not read.
				viewNoticeDetail(noticeId, title);
			}
		});
		// Posts a scroll to the adapter's count, so the list opens at the newest message.
		chatHistoryLv.setAdapter(chatAdapter);
		scrollMyListViewToBottom();
		// Each receiver field is registered only while it is null, so repeated calls from
		// RefreshMsgReceiver add nothing.
		registerReceiver();

		// The daily-task flag is turned on when the stored biz list contains id "6". A failed read
		// is only logged and leaves the flag and the notice banner unchanged.
		List<TaskBiz> bizs = new ArrayList<TaskBiz>();
		if (GalleryDao.getInstance(mContext).getTaskBizList(bizs, strErr)) {
			for (TaskBiz taskBiz : bizs) {
				if ("6".equals(taskBiz.getId())) {
					hasDczfBiz = true;
					break;
				}
			}
			// The pinned notice is refreshed only when the biz list read succeeds.
			refreshTopNoticeView();
		} else {
			Log.e("haha", "getMyBizDataFromDb: " + strErr);
		}
	}

    /**
     * Looks up the views and wires their listeners. Called once from init before initData.
     */
    private void initView() {

        view_top_notice = findViewById(R.id.view_top_notice);
        tv_top_notice_title = (TextView) findViewById(R.id.tv_top_notice_title);

        et_send = (EditText) findViewById(R.id.et_send);
        // Clearing focus keeps the keyboard closed when the screen opens.
        et_send.clearFocus();
        iv_audio_switch = (ImageView) findViewById(R.id.iv_audio_switch);
        audioRecordBt = (AudioRecordButton) findViewById(R.id.audioRecord_bt);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        ly_add_share = findViewById(R.id.ly_add_share);

        ly_task = findViewById(R.id.ly_task);
        iv_quick_snap = findViewById(R.id.iv_quick_snap);
        iv_cloud_query = findViewById(R.id.iv_cloud_query);
        ly_album = findViewById(R.id.ly_album);
        ly_take_photo = findViewById(R.id.ly_take_photo);
        bt_send = (Button) findViewById(R.id.bt_send);
        chatHistoryLv = (PullListView) findViewById(R.id.chatting_history_lv);
        // Loading older history: page goes up by one, that page is read, and it is reversed and
        // put in front of chatList.
        chatHistoryLv.setOnPullListener(new PullListView.OnPullListener() {
            @Override
            public void loadHeaderData() {
                // page is incremented before the query and is not rolled back if the read fails.
                page++;

                List tempEntityList = new ArrayList<>();

                String strReceiveId = "";

                if (m_ChatType == 1) {
                    strReceiveId = m_personal.getAccid();
                } else if (m_ChatType == 2) {
                    strReceiveId = m_workGroup.getAccid();
                }

                // The header view is hidden in both branches, so the pull indicator closes whether
                // or not the read worked.
                if (!ChatDbManager.getInstance(ChatActivity.this).getMessageListFromDb(tempEntityList, strReceiveId, page, strErr)) {

                    chatHistoryLv.hideHeaderView();
                    ToastUtil.showMsg(ChatActivity.this, "获取消息记录失败！" + strErr.toString());
                } else {

                    chatHistoryLv.hideHeaderView();

                    List tempMessageList = new ArrayList<>();
                    if (tempEntityList != null && tempEntityList.size() > 0) {
                        // Reversed for the same reason as in initData: the block becomes oldest
                        // first before it is placed above the current first message.
                        for (int i = tempEntityList.size() - 1; i > -1; i--) {
                            tempMessageList.add(tempEntityList.get(i));
                        }
                    }

                    // Inserting at index 0 keeps the existing order, with the older block ahead of
                    // the messages already loaded.
                    chatList.addAll(0, tempMessageList);

                    chatAdapter.setChatList(chatList);
                    // The list's header takes position 0, so with 10 rows added position 10 is the
                    // newest of them, shown at the top just above the former first row.
                    chatHistoryLv.setSelection(tempMessageList.size());
                }
            }
        });
        // Touching the history closes the keyboard and the share panel before the list handles the
        // touch.
        chatHistoryLv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(et_send.getWindowToken(), 0);
                //隐藏分享功能层
                ly_add_share.setVisibility(View.GONE);

                // Returning false lets the list still scroll and handle clicks after the keyboard
                // is hidden.
                return false;
            }
        });

        //设置输入框监听
        et_send.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
                // Trimmed length decides the button state. Example: "  " trims to empty, so the
                // button is disabled and loses its click listener; "hi " enables it.
                if (s.toString().trim().length() > 0) {
                    bt_send.setEnabled(true);
                    bt_send.setBackgroundResource(R.drawable.set_chat_bg_b);
                    bt_send.setOnClickListener(ChatActivity.this);
                } else {
                    bt_send.setEnabled(false);
                    bt_send.setBackgroundResource(R.drawable.set_chat_bg_g);
                    bt_send.setOnClickListener(null);
                }
            }
        });

        //设置输入法监听
        et_send.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //比较Activity根布局与当前布局的大小
                Rect r = new Rect();
                // r receives the visible window frame. Its bottom edge rises while the keyboard
                // covers the lower part of the screen.
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                // The first layout takes the root view's height as the baseline. Later changes
                // move the baseline to r.bottom.
                if (firstHeight == 0) {
                    //第一次显示软键盘时，记录下根布局的高度
                    firstHeight = getWindow().getDecorView().getRootView().getHeight();
                }

                // Only a change larger than a third of the baseline counts as the keyboard opening
                // or closing. Example: a baseline of 1920 and r.bottom 1100 give a change of 820,
                // more than 640.
                boolean bLargePart = Math.abs(firstHeight - r.bottom) > firstHeight / 3;
                // Positive when the visible bottom is above the baseline, which marks the keyboard
                // opening.
                boolean bSmallPart = (firstHeight - r.bottom) > 0 ? true : false;

                // Smaller changes, such as a bar appearing, leave the baseline and the panel
                // alone.
                if (bLargePart) {
                    if (bSmallPart) {
                        //输入法弹出
                        scrollMyListViewToBottom();
                        // The baseline becomes the shrunken height. When the keyboard closes, for
                        // example from 1100 back to 1920, the change of 820 is more than 1100/3 =
                        // 366 and negative, so the else branch restores the baseline.
                        firstHeight = r.bottom;

                        ly_add_share.setVisibility(View.GONE);
                    } else {
                        //输入法隐藏
                        firstHeight = r.bottom;
                    }
                }
            }
        });
        // Tapping the input hides the share panel, so the panel and the keyboard are not open at
        // the same time.
        et_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏分享功能层
                ly_add_share.setVisibility(View.GONE);
            }
        });

        //个人信息
        iv_personal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one-to-one chats react. The peer's id, not its accid, is sent to
                // seePersonalDetails.
                if (m_ChatType == 1) {

                    seePersonalDetails(m_personal.getId());
                }
            }
        });

        //工作组详情
        title_group_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Group details need an online login and a network. Either check failing shows a
                // toast and skips the request.
                if (m_ChatType == 2) {
                    if (!mApp.isOnlineLogin()) {
                        ToastUtil.showMsg(m_Activity, "离线登录状态，不支持使用该功能!");
                        return;
                    }
                    if (!ConnectUtil.isNetworkConnected(m_Activity)) {
                        ToastUtil.showMsg(m_Activity, "当前网络连接不可用，请打开网络后再重试！");
                        return;
                    }
                    // This uses the inherited progressDialog from ProgressDilogUtil, a separate
                    // dialog from mProgressDialog.
                    if (progressDialog == null) {
                        progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                    }
                    progressDialog.setTitle("请稍等");
                    progressDialog.show();

                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            // m_workGroup is passed as the object to fill, and on success the
                            // details screen opens with that same object.
                            final boolean success = mApp.getSurveyLogic()
                                    .getWorkGroupById(m_workGroup, m_workGroup.getWorkId(), strErr);

                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }

                                    if (success) {
                                        //从服务器获取的工作组进入工作组详情
                                        WorkGroupDetailActivity.start(mContext, m_workGroup);
                                    } else {
                                        ToastUtil.showMsgInCenterLong(mContext, "获取工作组详情失败：" + strErr.toString());
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });

        //返回键
        m_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow closes the keyboard, opens the contact list and finishes. Unlike
                // onBackPressed, it does not first close an open share panel.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(et_send.getWindowToken(), 0);
                mContext.startActivity(new Intent(mContext,
                        ContactsActivity.class));
                finish();
            }
        });

        //加号按钮
        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the panel hides the keyboard first and scrolls to the bottom. A second
                // tap only hides the panel.
                if (ly_add_share.getVisibility() == View.GONE) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(et_send.getWindowToken(), 0);

                    ly_add_share.setVisibility(View.VISIBLE);
                    scrollMyListViewToBottom();
                } else {
                    ly_add_share.setVisibility(View.GONE);
                }
            }
        });

        //日常任务
        ly_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share pickers get the chat type and both peer objects. The unused one is
                // still passed, holding its default empty value.
                DailyTaskTbListSelectActivity.start(mContext, m_ChatType, m_personal, m_workGroup);
            }
        });

        //单图快拍
        iv_quick_snap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same arguments as the daily-task picker; the chosen item is shared with the
                // current conversation.
                QuickSnapSelectActivity.start(mContext, m_ChatType, m_personal, m_workGroup);
            }
        });

        //查询服务
        iv_cloud_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The cloud service picker gets the same chat type and peer objects.
                CloudServiceSelectActivity.start(mContext, m_ChatType, m_personal, m_workGroup);
            }
        });

        //相册选取
        ly_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //开源组件MediaPicker
                Intent intent = new Intent(mContext, PickerActivity.class);
                // The picker is limited to 188743680 bytes and at most 6 items. Its result comes
                // back to onActivityResult under request code 113.
                intent.putExtra("select_mode", 101);
                long maxSize = 188743680L;
                intent.putExtra("max_select_size", maxSize);//180MB
                intent.putExtra("max_select_count", 6);
                // 113 equals PHOTO_CODE, which onActivityResult compares together with the
                // picker's own result code.
                startActivityForResult(intent, 113);
            }
        });

        //拍照
        ly_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, WxCameraActivity.class);
                // The camera returns under 114 with CODE_MODE and CODE_RESULT_PATH extras, which
                // onActivityResult reads.
                startActivityForResult(intent, 114);
            }
        });

        //音频输入切换
        iv_audio_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state toggles on each tap. Selected shows the record button and
                // hides the text input and send button.
                iv_audio_switch.setSelected(!iv_audio_switch.isSelected());
                if (iv_audio_switch.isSelected()) {//语音输入
                    et_send.setVisibility(View.GONE);
                    bt_send.setVisibility(View.GONE);
                    audioRecordBt.setVisibility(View.VISIBLE);
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(et_send.getWindowToken(), 0);
                } else {//文字输入
                    et_send.setVisibility(View.VISIBLE);
                    bt_send.setVisibility(View.VISIBLE);
                    audioRecordBt.setVisibility(View.GONE);
                }
            }
        });

        //语音控件
        audioRecordBt.setMaxRecordTime(180);
        // The permission state is given to the record button when the screen is built.
        Boolean bHasPermission = Boolean.valueOf(ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
        audioRecordBt.setHasRecordPromission(bHasPermission);
        // Permission is checked again on each press, so granting or revoking it while this screen
        // is open takes effect at the next touch.
        audioRecordBt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Only ACTION_DOWN is checked. Without the permission the button is told
                        // it cannot record and a toast asks for the permission.
                        Boolean bHasPermission = Boolean.valueOf(ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
                        if (bHasPermission) {
                            if (!audioRecordBt.getHasRecordPermission()) {
                                audioRecordBt.setHasRecordPromission(true);
                            }
                        } else {
                            if (audioRecordBt.getHasRecordPermission()) {
                                audioRecordBt.setHasRecordPromission(false);
                            }
                            Toast.makeText(mContext, "请打开录音权限，录音功能无法使用！", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }

                // Returning false lets the record button run its own touch handling after this
                // check.
                return false;
            }
        });
        // Both touch callbacks are left empty; recording is handled inside AudioRecordButton.
        audioRecordBt.setOnAudioTouchListener(new AudioRecordButton.AudioTouchListener() {
            @Override
            public void onTouchDown() {

            }

            @Override
            public void onTouchUp() {

            }
        });
        // The recorded seconds are not used. sendAudioMsg measures the file's duration itself with
        // MediaPlayer.
        audioRecordBt.setAudioFinishRecorderListener(new AudioRecordButton.OnAudioFinishListener() {
            @Override
            public void onRecordFinished(float seconds, String filePath) {

                // The file path goes to sendAudioMsg, which puts a placeholder bubble in the list
                // before sending.
                sendAudioMsg(filePath);
            }
        });

        //打开通知详情
        view_top_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // topNotice is set by refreshTopNoticeView, which runs before the banner can be
                // shown, so the handler never sees a null topNotice. Its id goes to the parameter
                // viewNoticeDetail does not read.
                viewNoticeDetail(topNoticeId, topNotice.getId());
            }
        });
    }
    /**
     * Fetches a cloud share and opens it in MainActivity. analyseType 0 imports one query result,
     * 1 stores every PDF service, and any other value stores nothing. isSent and shareState pick
     * between accept and cancel flags on the screen that opens.
     */
    private void previewCloud(String shareId, String msgId, int analyseType, boolean isSent, int shareState){
        // The empty-id, offline and no-network checks run in that order, and each stops with a
        // toast.
        if(TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "云查询分享id为空");
            return;
        }
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        //判断网络是否可用
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // Style STYLE_SPINNER is used only when the dialog has to be created here.
        if(mProgressDialog == null){
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog,ProgressDialog.STYLE_SPINNER);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();
        // Filled by previewShareCloud on the background thread; an empty list counts as failure.
        List<CloudService> services = new ArrayList<>();
        // This runnable starts the preview, performs every store and download, and posts only the
        // view updates to the UI.
        ThreadUtil.runOnSubThreadS(new Runnable() {

            @Override
            public void run() {
                // Failure applies the shared marker rules for states 2 and 3, then returns out of
                // the background runnable.
                if(!mApp.getSurveyLogic().previewShareCloud(shareId, services, strErr)
                        || services.size()==0){
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            ToastUtil.showMsg(mContext, "未获取到云查询数据：" + strErr.toString());

                            if (strErr.toString().contains("分享已被取消")) {
                                if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, strErr)) {
                                    for (int i = 0; i < chatList.size(); i++) {
                                        if (chatList.get(i).getId().equals(msgId)) {
                                            chatList.get(i).setIsSaveShare(2);
                                            break;
                                        }
                                    }
                                    if(chatAdapter != null){
                                        chatAdapter.setChatList(chatList);
                                    }
                                }
                            }else if(strErr.toString().contains("已被删除")){
                                if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(3, null, msgId, strErr)) {
                                    for (int i = 0; i < chatList.size(); i++) {
                                        if (chatList.get(i).getId().equals(msgId)) {
                                            chatList.get(i).setIsSaveShare(3);
                                            break;
                                        }
                                    }
                                    if(chatAdapter != null){
                                        chatAdapter.setChatList(chatList);
                                    }
                                }
                            }
                        }
                    });

                    return;
                }
                //查找获取到的云查询（云分析）结果是否与用户拥有的结果（云分析）配置一一对应，如果获取到的云查询（云分析）在自己的配置中，则进行浏览
                boolean contain = false;
                // Configured analysis and query tags are merged into one list before the
                // comparison.
                List<CloudTag> cloudTags = new ArrayList<>() ;
                List<CloudTag> analyseList = CloudUtil.getCloudTagsFromNodes(mApp.getAnalyseNodeList());
                List<CloudTag> cloudList = CloudUtil.getCloudTagsFromNodes(mApp.getCloudNodeList());
                if(analyseList!=null && analyseList.size()>0){
                    cloudTags.addAll(analyseList);
                }
                if(cloudList!=null && cloudList.size()>0){
                    cloudTags.addAll(cloudList);
                }
                // contain turns true after each matched service and false at the first unmatched
                // one, which stops the loop. An empty tag list leaves it false. Example: [A, B]
                // against configured [A, B] ends true; [A, C] ends false at C.
                if(!CollectionUtil.isEmpty(cloudTags)){
                    for (CloudService serv:
                            services) {
                        // has belongs to one service and is reset for each of them.
                        boolean has = false;
                        for (CloudTag cloudTag:
                                cloudTags) {
                            if(serv.tag.equals(cloudTag.getTag())){
                                has = true;
                                break;
                            }
                        }
                        if(!has){
                            contain = false;
                            break;
                        }
                        // Reached only when this service matched, so after the loop contain
                        // reflects whether all of them matched.
                        contain = true;
                    }
                }
                // Lacking permission shows the wording for the share type and stores nothing.
                if(!contain){
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mProgressDialog!=null &&mProgressDialog.isShowing()){
                                mProgressDialog.dismiss();
                            }
                            if(analyseType == 0){
                                ToastUtil.showMsgInCenterLong(mContext,"您的云查询权限不足，无法查看和接收");
                            }else {
                                ToastUtil.showMsgInCenterLong(mContext,"您的云分析权限不足，无法查看和接收");
                            }
                        }
                    });
                }else{
                    // The id handed to MainActivity. It is set in exactly one of the three
                    // branches below.
                    final String cloudId;
                    // The first service's requestId is kept for the analysis branch and the branch
                    // for other types.
                    String requestId = services.get(0).requestId;
                    // Query share: one service is picked, stored, downloaded and imported before
                    // the screen opens.
                    if(analyseType == 0){
                        // Tags of the typeMark 0 services are joined into one string only to test
                        // which keywords appear among them.
                        StringBuilder builder = new StringBuilder();
                        for (CloudService c : services) {
                            if(c.typeMark == 0){
                                builder.append(c.tag);
                            }
                        }
                        // The keywords are tried in a fixed order and the first one present wins.
                        // index is the last service of any typeMark whose tag contains it. With no
                        // keyword, index stays 0.
                        int index = 0;
                        // Example: tags "专题X" and "基础查询Y" contain both 基础查询 and 专题. 基础查询 is tested
                        // first, so index points at the "基础查询Y" service.
                        if(builder.toString().contains("重庆基础")){
                            for (int i =0;i<services.size();i++){
                                if(services.get(i).tag.contains("重庆基础")){
                                    index = i;
                                }
                            }
                        }else if(builder.toString().contains("重庆高级")){
                            for (int i =0;i<services.size();i++){
                                if(services.get(i).tag.contains("重庆高级")){
                                    index = i;
                                }
                            }
                        }else if(builder.toString().contains("基础查询")){
                            for (int i =0;i<services.size();i++){
                                if(services.get(i).tag.contains("基础查询")){
                                    index = i;
                                }
                            }
                        }else if(builder.toString().contains("专题")){
                            for (int i =0;i<services.size();i++){
                                if(services.get(i).tag.contains("专题")){
                                    index = i;
                                }
                            }
                        }else if(builder.toString().contains("高级查询")){
                            for (int i =0;i<services.size();i++){
                                if(services.get(i).tag.contains("高级查询")){
                                    index = i;
                                }
                            }
                        }
                        // The chosen service's requestId becomes cloudId, even when it differs
                        // from the first service's.
                        CloudService cloudService = services.get(index);

                        cloudId = cloudService.requestId;
                        // An empty id stops here, before anything is stored.
                        if(TextUtils.isEmpty(cloudService.id)){
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.dismiss();
                                    ToastUtil.showMsg(mContext,"获取到的云查询数据id为空");
                                }
                            });
                            return;
                        }
                        // Stored as type 2 with state 0. isPreview is true for a received share
                        // and false for one the user sent.
                        cloudService.type = 2;
                        cloudService.state = 0;
                        cloudService.isPreview = !isSent;
                        //插入到数据库中
                        if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr)) {
                            // A failed insert only dismisses the dialog; no message is shown.
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.dismiss();
                                }
                            });
                            return;
                        }
                        // Downloading writes CLOUD_TEMP_PATH/<id>.db, the same path checked next.
                        if (!mApp.getSurveyLogic().downloadCloudResult(cloudService.id, cloudService.url, strErr)) {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.dismiss();
                                    ToastUtil.showMsg(mContext,"数据加载失败：" + strErr);
                                }
                            });
                            return;
                        }
                        // The expected file location mirrors the one used in acceptCloud.
                        String path = SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db";
                        if (!FileUtil.isFileExist(path)) {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.dismiss();
                                    ToastUtil.showMsg(mContext,"数据下载失败");
                                }
                            });
                            return;
                        }
                        // An empty file marks the row state 3 and reports a failed analysis. A
                        // read error reports a read failure.
                        try {
                            long size = FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db");
                            if (size == 0) {
                                cloudService.state = 3;
                                if (!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloudService, strErr)) {
                                    Log.e("haha", "run: "+strErr);
                                }
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                            mProgressDialog.dismiss();
                                        }
                                        ToastUtil.showMsg(mContext,"云查询分析失败");
                                    }
                                });
                                return;
                            }
                        } catch (IOException e) {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                    ToastUtil.showMsg(mContext,"数据读取失败");
                                }
                            });
                            return;
                        }

                        //将数据导入本地数据库中
                        CloudDbManager dbManager = CloudDbManager.getInstance(mContext);
                        // The downloaded database is imported against the configured query nodes.
                        // A failure stops before MainActivity opens.
                        if (!dbManager.importCloudFromDownload(mApp.getCloudNodeList(),
                                path, strErr)) {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                    ToastUtil.showMsg(mContext,"数据获取失败：" + strErr);
                                }
                            });
                            return;
                        }
                    }else if(analyseType == 1){
                                    // Analysis share: each typeMark 1 service is stored, its PDF
                                    // downloaded and its state updated. Any failure posts a toast
                                    // and returns, so services after it are not processed.
                                    for (CloudService cloudService:
                                            services) {
                                        if(cloudService.typeMark == 1){
                                            cloudService.type = 2;
                                            cloudService.state = 0;
                                            cloudService.isPreview = !isSent;

                                            //插入到数据库中
                                            if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr)) {
                                                ThreadUtil.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                                            mProgressDialog.dismiss();
                                                        }
                                                        ToastUtil.showMsg(mContext,"数据写入失败");
                                                    }
                                                });
                                                return;
                                            }
                                            //开始下载数据
                                            String dir = SurveyApp.USER_PATH + File.separator + "cloud" + File.separator + "pdf" + File.separator + cloudService.requestId + File.separator + cloudService.id+ File.separator;
                                            String bh = cloudService.bh;
                                            //判断是否是数字
                                            if(StringUtil.isNumeric(cloudService.bh) && Integer.valueOf(cloudService.bh)<CloudDbManager.getInstance(mContext.getApplicationContext()).getLastAnalyseBh(strErr)+ 2){
                                                bh = "NO."+cloudService.bh;
                                            }
                                            String fileName = bh + cloudService.tag +"p.pdf";
                                            // The literal 1 is passed as in acceptCloud. The file
                                            // lands at dir plus fileName, which becomes pdfPath.
                                            if (!mApp.getSurveyLogic().downloadCloudAnalysePdf(dir, fileName, 1,cloudService.requestId,cloudService.tag, strErr)) {
                                                ThreadUtil.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                                            mProgressDialog.dismiss();
                                                        }
                                                        ToastUtil.showMsg(mContext,"数据下载失败");
                                                    }
                                                });
                                                return;
                                            }
                                            cloudService.pdfPath = dir + fileName;
                                            if (!FileUtil.isFileExist(cloudService.pdfPath)){
                                                ThreadUtil.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                                            mProgressDialog.dismiss();
                                                        }
                                                        ToastUtil.showMsg(mContext,"数据下载失败");
                                                    }
                                                });
                                                return;
                                            }
                                            long size;
                                            try {
                                                size = FileUtil.getFileSize(cloudService.pdfPath);
                                            } catch (IOException e) {
                                                ThreadUtil.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                                            mProgressDialog.dismiss();
                                                        }
                                                        ToastUtil.showMsg(mContext,"数据读取失败");
                                                    }
                                                });
                                                return;
                                            }
                                            // A zero-byte PDF marks the row state 3 and stops the
                                            // preview with an analysis failure toast.
                                            if(size == 0){
                                                cloudService.state = 3;
                                                Log.e("haha", " 获取到的pdf文件大小为0");
                                                if (!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloudService, strErr)) {
                                                    Log.e("haha", "run: "+strErr);
                                                }
                                                ThreadUtil.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                                            mProgressDialog.dismiss();
                                                        }
                                                        ToastUtil.showMsg(mContext,"云分析失败");
                                                    }
                                                });
                                                return;
                                            }

                                            // A usable path marks the row state 1 with
                                            // updateCloudAnalyze. A failed update there is only
                                            // logged.
                                            if (!TextUtils.isEmpty(StringUtil.getString(cloudService.pdfPath, "null", ""))) {
                                                cloudService.state = 1;
                                                if (!CloudDbManager.getInstance(mContext).updateCloudAnalyze(cloudService, strErr)) {
                                                    Log.e("haha", "run: "+strErr);
                                                }
                                            }else{
                                                cloudService.state = 3;
                                                if (!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloudService, strErr)) {
                                                    Log.e("haha", "run: "+strErr);
                                                }
                                                ThreadUtil.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                                            mProgressDialog.dismiss();
                                                        }
                                                        ToastUtil.showMsg(mContext,"云分析失败");
                                                    }
                                                });
                                                return;
                                            }
                                        }
                                    }
                                    // Analysis shares open with the first service's requestId,
                                    // whichever services were stored.
                                    cloudId = requestId;
                    }else{
                        // Other analyse types store nothing and open straight away with the first
                        // service's requestId.
                        cloudId = requestId;
                    }
                    // Runs after every store succeeded. It dismisses the dialog and opens
                    // MainActivity with the id, the type and both peers.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mProgressDialog != null && mProgressDialog.isShowing()){
                                mProgressDialog.dismiss();
                            }
                            Intent intent = new Intent(mContext, MainActivity.class);
                            intent.putExtra("cloudid", cloudId);
                            intent.putExtra("analyseType", analyseType);
                            // A sent share gets canCancel, false when shareState is 2. A received
                            // share gets canAccept instead.
                            if(isSent){
                                if(shareState == 2){
                                    intent.putExtra("canCancel", false);
                                }else {
                                    intent.putExtra("canCancel", true);
                                }
                            }else{
                                intent.putExtra("canAccept", true);
                            }
                            intent.putExtra("shareId", shareId);
                            intent.putExtra("msgId", msgId);
                            intent.putExtra("chatType", m_ChatType);
                            intent.putExtra("personal", m_personal);
                            intent.putExtra("workGroup", m_workGroup);
                            mContext.startActivity(intent);
                        }
                    });
                }
            }
        });
    }

	/**
	 * Previews a config task share. When local config data exists it fetches the share and opens
	 * MainActivity. Otherwise it downloads and parses the task database and calls itself again on
	 * the UI thread; the second pass reaches the preview branch only if that parse makes the
	 * lookup succeed.
	 */
	private void previewConfigTask(final String taskId, final String shareId, final String msgId) {
		// A non-null local config means the user has this task, which the loop below uses to clear
		// an earlier no-permission mark.
		if (AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskId) != null) {
			// 本地有配置任务数据
			for (int j = 0; j < chatList.size(); j++) {
				if (chatList.get(j).getId().equals(msgId)) {
					// A message marked state 4 goes back to state 0 in the database and the list,
					// since the task is now available locally.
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
			
			
			// The empty share id is checked after the state reset, so the reset happens even when
			// the share id is missing.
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
			// Shown only when not already visible, so the dialog from the download pass stays up
			// through the re-entry.
			if(!mProgressDialog.isShowing()){
				mProgressDialog.setMessage("数据获取中...");
				mProgressDialog.show();
			}
			
			// The preview call fills taskInfo, taskTuban and onlineMedias, which are then passed
			// to MainActivity as extras.
			ThreadUtil.runOnSubThreadS(new Runnable() {
				
				@Override
				public void run() {
					// The result is copied into a final local for the UI runnable.
					final boolean isSuccessTask = mApp.getSurveyLogic().previewShareConfigTask(shareId, taskInfo, taskTuban, onlineMedias, strErr);
					ThreadUtil.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(mProgressDialog != null && mProgressDialog.isShowing()){
								mProgressDialog.dismiss();
							}
							// On success the share opens in online mode with the share id and
							// message id, so the next screen can accept it.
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
								
								// Marker checks set state 2 or 3 only after the database update
								// succeeds, as in the accept methods.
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
			
			
		}else {
			// No local config: the dialog is shown before the download so the user sees progress.
			// It is dismissed only on failure, because success re-enters this method.
			if(mProgressDialog == null){
				mProgressDialog = new ProgressDialog(mContext);
				Common.SetProgressDialog(mProgressDialog, 0);
			}
			if(!mProgressDialog.isShowing()){
				mProgressDialog.setMessage("数据获取中...");
				mProgressDialog.show();
			}
			// Download and import run on the background thread; the result is posted back to the
			// UI.
			ThreadUtil.runOnSubThreadC(new Runnable() {
				
				@Override
				public void run() {
					boolean isSuccess;
					StringBuffer dbURL = new StringBuffer();
					StringBuffer tubanURL = new StringBuffer();
					// The second buffer receives the privilege text returned with the URL and is
					// not read afterwards.
					isSuccess = app.getSurveyLogic().getConfigTaskDbUrlById(taskId, dbURL, tubanURL, strErr);
					// get url.
					if (!TextUtils.isEmpty(dbURL.toString())&& isSuccess) {
						String tempFile = SurveyApp.TEMP_PATH;
						String fileName = null;
						if (!TextUtils.isEmpty(dbURL.toString())) {
							// The file name is the text after the last separator, as in
							// acceptConfigTask. No separator leaves it null and fails this pass.
							int nIndex = dbURL.toString().lastIndexOf(File.separator);
							if (nIndex != -1) {
								fileName = dbURL.toString()
										.substring(nIndex + File.separator.length());
							}
						}
						// Unlike acceptConfigTask, this path does not call isInsideDir on the name
						// before writing into TEMP_PATH.
						if (!TextUtils.isEmpty(fileName)) {
							FileUtil.mkDirs(tempFile);
							File taskDbFile = new File(tempFile, fileName);
							// Any earlier file with the same name is removed before the download.
							if (taskDbFile.exists()) {
								taskDbFile.delete();
							}
							// An empty download address from getObsUrl falls back to the original
							// URL.
							String realDBUrl = mApp.getSurveyLogic().getObsUrl(dbURL.toString(), strErr);
							if(TextUtils.isEmpty(realDBUrl)){
								realDBUrl = dbURL.toString();
							}
							// A failed download skips the parse and leads to the state 4 handling
							// below.
							isSuccess = mApp.getSurveyLogic().downloadSamllFile(taskDbFile, strErr,realDBUrl);
							if (isSuccess) {
								try {
									// 导入任务
									ParserConfigTaskManager.getInstance().parserTask(taskId, false,0,0,taskDbFile.getAbsolutePath());
									// The same marker value 999 that acceptConfigTask writes under
									// the task id.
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
									// The message becomes state 4 in the list only after the
									// database update succeeds. A failed update shows the
									// no-permission toast instead.
									for (int j = 0; j < chatList.size(); j++) {
										if (chatList.get(j).getId().equals(msgId)) {
											chatList.get(j).setIsSaveShare(4);
											break;
										}
									}
									if (chatAdapter != null) {
										chatAdapter.setChatList(chatList);
									}
									return;
								}
								// Reached only when the database update failed, because the
								// success path returned first.
								ToastUtil.showMsgInCenterLong(mContext, "无任务权限");
							}
						}
					});
				}
			});
			
		}
	}

	/**
	 * Previews an older-service gallery share. The server fills a Gallery, which is opened online
	 * in MainActivity with the message id.
	 */
	private void previewGallery(final String shareId,final String msgId) {
		if(TextUtils.isEmpty(shareId)){
			ToastUtil.showMsg(mContext, "随手拍id为空");
			return;
		}
		// This local Gallery is set up but not used afterwards; the preview fills newGallery
		// instead.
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
				// The preview result is final so the UI runnable can branch on it.
				final boolean isSuccessTask = mApp.getSurveyLogic().previewShareGallery(shareId, newGallery, strErr);
				
				ThreadUtil.runOnUiThread(new Runnable() {
			
					@Override
					public void run() {
						mProgressDialog.dismiss();
						if (isSuccessTask) {
							// The intent carries the gallery, online mode and the message id, but
							// no share id, unlike previewNewGallery.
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
							
							// Failure applies the shared rules: the cancelled marker sets state 2
							// and the deleted marker sets state 3.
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
	
	/**
	 * Opens the slide viewer over every media message stored for this conversation, starting at
	 * the message whose id equals the argument.
	 */
	private void previewMedia(String msgId) {
		String toAccid;
		// Type 1 reads media for the peer's accid and any other type reads them for the group's
		// accid.
		if (m_ChatType == 1){
			toAccid=m_personal.getAccid();
		}else {
			toAccid=m_workGroup.getAccid();
		}
		List<ChatMessage> mediasList = new ArrayList<>();
		// 先取本地媒体信息
		if(ChatDbManager.getInstance(mContext).getAllMediaMessageByBasicId(toAccid, mediasList, strErr)){
			// If the id is not among the stored media, the viewer starts at position 0.
			int position = 0;
			// The first match wins and ends the search.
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
	 * Previews a new-service gallery share. Unlike previewGallery, it puts the share id into the
	 * intent along with the message id.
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
				// The preview call fills newGallery with the share's data and media list.
				final boolean isSuccessTask = mApp.getSurveyLogic().previewShareNewGallery(shareId, newGallery, strErr);
				
				ThreadUtil.runOnUiThread(new Runnable() {
			
					@Override
					public void run() {
						mProgressDialog.dismiss();
						if (isSuccessTask) {
							Intent intent = new Intent(mContext,MainActivity.class);
							intent.putExtra("gallery", newGallery);
							intent.putExtra("isOnline",true);
							// The share id is included so the opened screen can act on this share.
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

	/**
	 * Previews a daily-task share. Without the daily-task biz the message is marked state 4
	 * instead, and nothing is fetched.
	 */
	private void previewTask(final String shareId, final String msgId) {
		// hasDczfBiz is set in initData, so this check depends on initData having read the biz
		// list.
		if (!hasDczfBiz) {
			// The no-permission toast appears only when the state 4 update fails.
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
			// An empty share id stops at a toast and shows no dialog.
			if (TextUtils.isEmpty(shareId)) {
				ToastUtil.showMsg(mContext, "任务分享id为空");
			} else {
				final TaskDczfPrj prj = new TaskDczfPrj();
				// prj gets the share id as its from id before the preview call fills the rest.
				prj.setFromId(shareId);
				final TaskDczfTb tb = new TaskDczfTb();
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(mContext);
					Common.SetProgressDialog(mProgressDialog, ProgressDialog.STYLE_SPINNER);
				}
				mProgressDialog.setMessage("数据获取中...");
				mProgressDialog.show();
				ThreadUtil.runOnSubThreadS(new Runnable() {
					@Override
					public void run() {
						// The preview fills prj and tb, which are passed to MainActivity in online
						// mode.
						final boolean bSel = mApp.getSurveyLogic().previewShareTask(shareId, prj, tb, strErr);
						ThreadUtil.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mProgressDialog.dismiss();
								if (!bSel) {
									ToastUtil.showMsg(mContext, "获取任务失败：" + strErr);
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
									// Opened as an online share with both ids, so MainActivity can
									// accept or reject it.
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

	/**
	 * Shows the newest pinned unread notice of a group chat above the history. The banner is
	 * hidden first, so it stays hidden for one-to-one chats, when nothing is found, or when the
	 * JSON does not parse.
	 */
	private void refreshTopNoticeView() {
		// Hiding first means a notice read or removed since the last refresh disappears.
		view_top_notice.setVisibility(View.GONE);
		// Only group chats (type 2) have pinned notices.
		if (m_ChatType == 2) {
			// A new holder and an empty id on each refresh mean the click handler never reads a
			// notice from an earlier refresh.
			topNotice = new ChatMessage();
			topNoticeId = "";
			// The query fills topNotice for this group's accid. An empty id afterwards means no
			// matching notice.
			if (ChatDbManager.getInstance(mContext.getApplicationContext()).getLastNoticeIsTopAndNotRead(topNotice,
					m_workGroup.getAccid(), strErr)) {
				if (!TextUtils.isEmpty(topNotice.getId())) {
					try {
						// The notice's shareJson must hold "title" and "id". A missing key throws
						// JSONException, which hides the banner again.
						JSONObject jsonObject = new JSONObject(topNotice.getShareJson());
						view_top_notice.setVisibility(View.VISIBLE);
						tv_top_notice_title
								.setText(StringUtil.getString(jsonObject.getString("title"), "null", ""));
						// The notice id is taken from the JSON, not from the message's own id,
						// which is kept in topNotice.
						topNoticeId = StringUtil.getString(jsonObject.getString("id"), "null", "");
					} catch (JSONException e) {
						// The banner was made visible just before the parse, so this hides it
						// again when a key is missing.
						view_top_notice.setVisibility(View.GONE);
					}
				}

			}
		}
	}

	/**
	 * Registers the four receivers used by this screen. Each one is created and registered only
	 * while its field is null, which makes repeated calls from initData harmless.
	 */
	private void registerReceiver() {
		// New chat messages come in through this action and are appended by MyBroadcastReceiver.
		if (mBroadcastReceiver == null) {
			mBroadcastReceiver = new MyBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BROADCAST_ACTION);
			registerAppReceiver(mBroadcastReceiver, intentFilter);
		}
		if (mGallerySaveBroadcastReceiver == null) {
			mGallerySaveBroadcastReceiver = new ShareOperReceiver();
			// The "share.oper" action has no constant; the broadcast's sender must use the same
			// literal.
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
	 * Only broadcasts from this app reach these receivers: see ReceiverUtil.registerAppReceiver.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
		ReceiverUtil.registerAppReceiver(this, receiver, intentFilter);
	}

	/**
	 * 消息滚到到最下面
	 */
	private void scrollMyListViewToBottom() {
		// The null check covers calls made before initView has found the list.
		if (chatHistoryLv != null) {
			// The scroll is posted so it runs after the list has laid out the new rows. The list's
			// header takes its first position, so the newest message is at the adapter's count.
			chatHistoryLv.post(new Runnable() {
				@Override
				public void run() {
					// chatAdapter must be set by the time this runs; initData sets it before its
					// first scroll.
					chatHistoryLv.setSelection(chatAdapter.getCount());
				}
			});

		}
	}

	/**
	 * Opens a stored cloud result. requestId is the local cloud id, msgId the message, and
	 * anlyseType goes to MainActivity. The result must exist and have a finished entry, otherwise
	 * a toast explains which check failed.
	 */
	private void seeCloud(String requestId, String msgId, int anlyseType) {
		if (TextUtils.isEmpty(requestId)) {
			ToastUtil.showMsg(mContext, "云查询requestId为空");
		} else {
			// 云查询任务是否存在
			if ((CloudDbManager.getInstance(mContext) != null)
					&& CloudDbManager.getInstance(mContext).isExistRequestId(requestId, strErr)) {

				// A request that exists but has no finished entry is not opened; the user is told
				// no completed query exists.
				if ((CloudDbManager.getInstance(mContext) != null)
						&& CloudDbManager.getInstance(mContext).isExistDoneStateByRequestId(requestId, strErr)) {
					// The result opens offline, without any share extras, so the next screen
					// offers no accept or cancel.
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
		// Both the project id and the record id are required. The tablename parameter is not used;
		// the table name is read from the local config database instead.
		if (TextUtils.isEmpty(taskId) || TextUtils.isEmpty(sysPrjId)) {
			ToastUtil.showMsgInCenterLong(mContext, "任务id为空");
		} else {
			
			// The project's local config must exist and point to a database file, otherwise the
			// record is treated as deleted.
			LownerConfigInfo lownerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(sysPrjId);
			// An empty locaDbpath is treated the same as a missing config.
			if (lownerConfigInfo != null&&!TextUtils.isEmpty(lownerConfigInfo.locaDbpath )) {
				ConfigTaskDao configTaskDao = new ConfigTaskHelper(lownerConfigInfo.locaDbpath );
						//获取任务加载的表信息
						List<ConfigTaskInfo> tableInfos = configTaskDao.getConfigTaskInfos(ConfigTaskInfo.class);
						if(CollectionUtil.isEmpty(tableInfos)) {
							ToastUtil.showMsgInCenterLong(mContext, "该任务不存在，可能被删除");
						}else {
							// The first table info is the one used. Its table name selects the
							// field list and the table queried.
							ConfigTaskInfo configTaskInfo = tableInfos.get(0);
							// An empty table name is reported as a deleted task.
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
									// The first matching row is opened offline, with the table
									// info and both peers.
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

	/**
	 * Opens a gallery that was accepted earlier. The gallery is looked up locally by its from id,
	 * which holds the share id.
	 */
	private void seeGallery(String shareId) {
		if (TextUtils.isEmpty(shareId)) {
			ToastUtil.showMsg(mContext, "随手拍id为空");
		} else {
			// setFromId supplies the lookup key; getGalleryByShareIdInDb fills the rest of this
			// object.
			Gallery gallery = new Gallery();
			gallery.setFromId(shareId);
			// A failed lookup shows the DAO error; on success the gallery opens offline in
			// MainActivity.
			if (!GalleryDao.getInstance(mContext).getGalleryByShareIdInDb(gallery, strErr)) {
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

	/**
	 * Opens a cloud share the user sent. When the result is stored locally it opens directly;
	 * otherwise it is fetched through previewCloud as a sent share.
	 */
	private void seeMyShareCloud(String requestId, int shareType, String msgId, String shareId,
			int analyseType) {
		// An empty request id stops here, before the local lookup and the server fallback.
		if (TextUtils.isEmpty(requestId)) {
			ToastUtil.showMsg(mContext, "requestId为空");
		} else {
			// 云查询任务是否存在
			if ((CloudDbManager.getInstance(mContext) != null)
					&& CloudDbManager.getInstance(mContext).isExistRequestId(requestId, strErr)) {
				Intent intent = new Intent(mContext, MainActivity.class);
				intent.putExtra("cloudid", requestId);
				intent.putExtra("analyseType", analyseType);
				// shareType 2 opens without cancel; any other value allows cancelling.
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
				// The fallback passes isSent true and the share type, so previewCloud sets
				// canCancel instead of canAccept.
				previewCloud(shareId, msgId, analyseType, true, shareType);
			}
		}
	}

    /**
     * Opens a config task the user shared, read from the local task database. chatTo is the
     * project id for the config lookup, taskId the record's f_id, marketType 2 disables
     * cancelling, and txt is the fallback target when there is no share id.
     */
    private void seeMyShareConfigTask(String chatTo, String taskId, int marketType, String txt, String msgId,String shareId) {
        if (TextUtils.isEmpty(taskId) || TextUtils.isEmpty(chatTo)) {
            ToastUtil.showMsgInCenterLong(mContext, "任务id为空");
            return;
        }
        ConfigTaskDao configTaskDao = null;
        AllConfigTaskInfoHelper allHelper = AllConfigTaskInfoHelper.getHelper();
        // The project's local config must exist with a database path; otherwise a toast reports a
        // deleted task.
        LownerConfigInfo lowerConfigTask = allHelper.getLowerConfigTask(chatTo);
        if (lowerConfigTask != null && !TextUtils.isEmpty(lowerConfigTask.locaDbpath)) {
            String localPath = lowerConfigTask.locaDbpath;
            ConfigTaskHelper taskHelper = new ConfigTaskHelper(localPath);
            configTaskDao = taskHelper;
            List<ConfigTaskInfo> configTaskInfos = configTaskDao.getConfigTaskInfos(ConfigTaskInfo.class);
            if (CollectionUtil.isEmpty(configTaskInfos)) {
                ToastUtil.showMsgInCenterLong(mContext, "该任务不存在，可能被删除");
            } else {
                // The first table info gives the table name used for the field list and the query.
                ConfigTaskInfo configTaskInfo = configTaskInfos.get(0);
                String f_tablename = configTaskInfo.f_tablename;
                if(TextUtils.isEmpty(f_tablename)){
                    ToastUtil.showMsgInCenterLong(mContext, "该任务不存在，可能被删除");
                }  else {
                    List<TaskField> taskFieldsByTableName = configTaskDao.getTaskFieldsByTableName(TaskField.class, f_tablename);

                    if (CollectionUtil.isEmpty(taskFieldsByTableName)) {
                        ToastUtil.showMsgInCenterLong(mContext, "该任务不存在，可能被删除");
                    } else {
                        // quotes in the id are doubled so it stays inside the SQL string literal
                        String str = "select * from " + configTaskInfo.f_tablename + " where f_id  =  '" + taskId.replace("'", "''") + "'";

                        List<ConfigTaskTuban> configTaskTubans = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, localPath, f_tablename, taskFieldsByTableName).selectDatas(str, strErr);

                        if (CollectionUtil.isEmpty(configTaskTubans)) {
                            ToastUtil.showMsgInCenterLong(mContext, "该任务不存在，可能被删除");
                        } else {
                            ConfigTaskTuban configTaskTuban = configTaskTubans.get(0);
                            Intent intent = new Intent(mContext, MainActivity.class);
                            intent.putExtra("taskTaskInfo", configTaskInfo);
                            intent.putExtra("taskTaskTuban", configTaskTuban);
                            intent.putExtra("isOnline", false);

                            // Only a share that can still be cancelled gets the message id and
                            // either the share id or the target.
                            if (marketType == 2) {
                                intent.putExtra("canCancel", false);
                            } else {
                                intent.putExtra("canCancel", true);
                                intent.putExtra("msgId", msgId);
                                // A share id that is null, empty or the text "null" in any case is
                                // replaced by userTarget=txt.
                                if (shareId != null && !shareId.equals("") && !shareId.equalsIgnoreCase("null"))
                                    intent.putExtra("shareId", shareId);
                                else
                                    intent.putExtra("userTarget", txt);
                            }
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

    /**
     * Opens a gallery the user shared. taskId is first tried as the stored from id, then mapped
     * through loadGalleryIdByServerId. A gallery found neither way gets a warning snackbar, or a
     * toast when there is no root view.
     */
    private void seeMyShareGallery(String taskId, int marketType, String chatTo, String msgId,String shareId) {
        if (TextUtils.isEmpty(taskId)) {
            ToastUtil.showMsg(mContext, "随手拍id为空");
            return;
        }

        // The temporary gallery carries only the from id that both existence checks use.
        Gallery tempGallery = new Gallery();
        tempGallery.setFromId(taskId);
        // A direct hit skips the server-id mapping below.
        boolean bExists = GalleryDao.getInstance(mContext).galleryExistsInDb(tempGallery, strErr);

        if (!bExists) {
            // The mapped id replaces the from id and the existence check runs again with it.
            String serverId = GalleryDao.getInstance(mContext).loadGalleryIdByServerId(taskId, strErr);
            if (!TextUtils.isEmpty(serverId)) {
                tempGallery.setFromId(serverId);
                bExists = GalleryDao.getInstance(mContext).galleryExistsInDb(tempGallery, strErr);
            }

            // Still missing after both lookups: the warning is shown and the method returns
            // without opening anything.
            if (!bExists) {
                //弹框提示任务不存在

                if (viewGroup != null) {
                    // The snackbar is anchored to the content view, whose height sets where it
                    // appears.
                    TSnackbar snackbar = TSnackbar.make(viewGroup, "该随手拍不存在，可能被删除！", 0, 0);
                    snackbar.setMinHeight(0, DensityUtil.dip2px(mContext, 50));
                    snackbar.setPromptThemBackground(Prompt.WARNING);   //设置提示样式
                    snackbar.show();
                } else {
                    ToastUtil.showMsgInCenterShort(mContext, "该随手拍不存在，可能被删除！");
                }
                return;
            }
        }

        // The full gallery is loaded with whichever from id passed the existence check.
        if (!GalleryDao.getInstance(mContext).getGalleryByShareIdInDb(tempGallery, strErr)) {
            ToastUtil.showMsg(mContext, "获取随手拍信息失败：" + strErr);
        } else {
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.putExtra("gallery", tempGallery);
            intent.putExtra("isOnline", false);

            // Only a share that can still be cancelled gets the message id and the share id or
            // target.
            if (marketType == 2) {
                intent.putExtra("canCancel", false);
            } else {
                intent.putExtra("canCancel", true);
                intent.putExtra("msgId", msgId);
                if (shareId != null && !shareId.equals("") && !shareId.equalsIgnoreCase("null"))
                    intent.putExtra("shareId", shareId);
                else
                    intent.putExtra("userTarget", chatTo);
            }
            intent.putExtra("chatType", m_ChatType);
            intent.putExtra("personal", m_personal);
            intent.putExtra("workGroup", m_workGroup);
            mContext.startActivity(intent);
        }
    }

    /**
     * Opens a daily task the user shared. Its existence is checked by share id, then the project
     * and its records are loaded by taskId as a local id.
     */
    private void seeMyShareTask(String taskId, int marketType, String chatTo, String msgId,String shareId) {
        if (TextUtils.isEmpty(taskId)) {
            ToastUtil.showMsg(mContext, "任务id为空");
            return;
        }
        // The from id is set for the existence check; the local id is set only once the task is
        // known to exist.
        TaskDczfPrj taskDczfPrj = new TaskDczfPrj();
        taskDczfPrj.setFromId(taskId);
        TaskDczfTb taskDczfTb = new TaskDczfTb();
        // A missing task shows a warning snackbar, or a toast without a root view, and stops.
        boolean bExists = GalleryDao.getInstance(mContext).checkDczfTaskByShareIdInDb(taskDczfPrj, strErr);

        if (!bExists) {
            //弹框提示任务不存在
            if (viewGroup != null) {
                TSnackbar snackbar = TSnackbar.make(viewGroup, "该任务不存在，可能被删除！", 0, 0);
                snackbar.setMinHeight(0, DensityUtil.dip2px(mContext, 50));
                snackbar.setPromptThemBackground(Prompt.WARNING);   //设置提示样式
                snackbar.show();
            } else {
                ToastUtil.showMsgInCenterShort(mContext, "该任务不存在，可能被删除！");
            }
            return;
        }
        else{
            // From here on taskId is used as the project's local id for both loads below.
            taskDczfPrj.setId(taskId);
        }

        // The project is loaded before its records; either failure shows the DAO error and opens
        // nothing.
        if (!GalleryDao.getInstance(mContext).getDczfPrjById(taskId, taskDczfPrj, strErr)) {
            ToastUtil.showMsg(mContext, "获取任务信息失败：" + strErr);
        } else if (!GalleryDao.getInstance(mContext).getDczfTbsByPrjId(taskId, taskDczfTb, strErr)) {
            ToastUtil.showMsg(mContext, "获取任务信息失败：" + strErr);
        } else {
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.putExtra("taskDczfPrj", taskDczfPrj);
            intent.putExtra("taskDczfTb", taskDczfTb);
            intent.putExtra("isOnline", false);

            if (marketType == 2) {
                intent.putExtra("canCancel", false);
            } else {
                intent.putExtra("canCancel", true);
                intent.putExtra("msgId", msgId);
                if (shareId != null && !shareId.equals("") && !shareId.equalsIgnoreCase("null"))
                    intent.putExtra("shareId", shareId);
                else
                    intent.putExtra("userTarget", chatTo);
            }

            intent.putExtra("chatType", m_ChatType);
            intent.putExtra("personal", m_personal);
            intent.putExtra("workGroup", m_workGroup);
            mContext.startActivity(intent);
        }
    }

    /**
     * Fetches a user's details from the server and opens PersonalDetailActivity. Offline login or
     * no network stops with a toast before the request.
     */
    private void seePersonalDetails(final String m_userName) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(m_Activity, "离线登录状态，不支持使用该功能!");
            return;
        } else {
            if (!ConnectUtil.isNetworkConnected(m_Activity)) {
                ToastUtil.showMsg(m_Activity, "当前网络连接不可用，请打开网络后再重试！");
                return;
            }else{
                {
                    // mProgressDialog is used without a null check here; onCreate creates it
                    // before any click can reach this method.
                    mProgressDialog.setTitle("用户信息获取中…");
                    mProgressDialog.show();

                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The request waits 200 ms before it starts. An interrupt only
                                // prints the stack trace and continues.
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            final Personal personal = new Personal();
                            // The result goes into the m_bResult field, which the posted UI
                            // runnable then reads.
                            m_bResult = mApp.getSurveyLogic().searchWorkGroupInfoToServer(m_userName, personal, strErr);

                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Both branches dismiss the dialog. Failure shows the error
                                    // text gathered in strErr.
                                    if (m_bResult) {
                                        mProgressDialog.dismiss();
                                        PersonalDetailActivity.startFromChat(ChatActivity.this, personal);
                                    } else {
                                        mProgressDialog.dismiss();
                                        ToastUtil.showMsg(ChatActivity.this, "查看用户信息失败！" + strErr.toString());
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    /**
     * Opens a daily task accepted earlier. The project is found by its from id and its records by
     * the project's own id. chatTo and msgId are not used.
     */
    private void seeTask(String taskId, String chatTo, String msgId) {
        if (TextUtils.isEmpty(taskId)) {
            ToastUtil.showMsg(mContext, "任务id为空");
            return;
        }
        // setFromId prepares the lookup object that getDczfPrjByFromId fills with the local
        // project.
        TaskDczfPrj taskDczfPrj = new TaskDczfPrj();
        taskDczfPrj.setFromId(taskId);
        TaskDczfTb taskDczfTb = new TaskDczfTb();

        // A missing project shows the DAO error.
        if (!GalleryDao.getInstance(mContext).getDczfPrjByFromId(taskId, taskDczfPrj, strErr)) {
            ToastUtil.showMsg(mContext, "获取任务信息失败：" + strErr);
        } else if (!GalleryDao.getInstance(mContext).getDczfTbsByPrjId(taskDczfPrj.getId(), taskDczfTb, strErr)) {
            ToastUtil.showMsg(mContext, "该任务已删除!");
        } else {
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.putExtra("taskDczfPrj", taskDczfPrj);
            intent.putExtra("taskDczfTb", taskDczfTb);
            intent.putExtra("isOnline", false);
            intent.putExtra("chatType", m_ChatType);
            intent.putExtra("personal", m_personal);
            intent.putExtra("workGroup", m_workGroup);
            mContext.startActivity(intent);
        }
    }

   /**
    * 发送音频消息
    * @param path 音频文件路径
    */
   private void sendAudioMsg(String path )
   {
       // A placeholder bubble is shown right away. It is removed again when sending fails and
       // replaced by a full message on success.
       final ChatMessage sendingMessage=  new ChatMessage();
       // userType 1 marks a bubble as sent by the signed-in user, the same value the success path
       // and the other send methods use.
       sendingMessage.setUserType(1);
       sendingMessage.setTime(System.currentTimeMillis());
       // Content type 103 is set on the placeholder only; the stored message takes its type from
       // the SDK message instead.
       sendingMessage.setMsgContentType(103);
       sendingMessage.setContent("[图片]");
       // Same timestamp rule as elsewhere: the first item, or more than TIME_SHOW after the
       // previous last item, shows its time.
       if(chatList.size()==0){
           sendingMessage.setShowTime(true);
       }else{
           if(System.currentTimeMillis()-chatList.get(chatList.size()-1).getTime() > TIME_SHOW)
               sendingMessage.setShowTime(true);
           else
               sendingMessage.setShowTime(false);
       }

       // A random UUID identifies the placeholder until the SDK message's uuid replaces it.
       sendingMessage.setId(UUID.randomUUID().toString());
       // The placeholder takes its session and user fields from m_personal whatever the chat type.
       sendingMessage.setSessionId(m_personal.getAccid());
       sendingMessage.setType(m_ChatType);      //聊天类型、个人\工作组
       sendingMessage.setUserid(m_personal.getId());
       sendingMessage.setUsername(m_personal.getName());
       sendingMessage.setIconUrl(userIconUrl);
       // The placeholder goes in before any file work, so the scroll below brings it into view
       // while the message is prepared.
       chatList.add(sendingMessage);
       if(chatAdapter!=null)
           chatAdapter.setChatList(chatList);
       scrollMyListViewToBottom();

       // The session type and target come from the chat type. Types other than 1 and 2 leave both
       // null.
       String sid = null;
       SessionTypeEnum sType = null;
       if(m_ChatType == 1) {
           sType = SessionTypeEnum.P2P;	//单聊
           sid = m_personal.getAccid();
       }else if(m_ChatType == 2) {
           sType = SessionTypeEnum.Team;
           sid = m_workGroup.getAccid();
       }

       // The recorded file is sent as it is; unlike images and videos it is not copied into the
       // chat folder.
       File file = new File(path);
       // MediaPlayer is used only to read the duration. A null player removes the placeholder and
       // stops before sending.
       MediaPlayer mp = MediaPlayer.create(mContext, Uri.parse(path));
       // On failure the list is refreshed through the adapter so the placeholder disappears at
       // once.
       if(mp == null){
           ToastUtil.showMsgInCenterLong(mContext, "初始化音频文件失败，请重试");
           chatList.remove(sendingMessage);
           if(chatAdapter!=null)
               chatAdapter.setChatList(chatList);
           return;
       }
       // The duration comes from MediaPlayer and is released right away. It is sent to the SDK
       // and, in one-to-one chats, as timeLength.
       long duration = mp.getDuration();
       mp.release();

       // The file's MD5 goes into the extension so the stored message can carry it.
       String md5 = FileUtil.getMD5Three(path);

       // The audio message is built from the session target, the type, the file and the duration.
       final IMMessage imMessage = MessageBuilder.createAudioMessage(sid, sType, file, duration);
       // A one-to-one extension names both sides: the signed-in user as
       // userId/userName/userIconUrl and the peer as the "To" keys. "name" is the signed-in user's
       // name.
       if(m_ChatType == 1) {
           Map<String, Object> remoteExtension= new HashMap<>();
           remoteExtension.put("userId",userId);
           remoteExtension.put("userName",username);
           remoteExtension.put("name",username);
           remoteExtension.put("userIconUrl",userIconUrl);
           remoteExtension.put("timeLength",duration);
           remoteExtension.put("fileMD5",md5);

           remoteExtension.put("userIdTo",m_personal.getId());
           remoteExtension.put("userNameTo",m_personal.getName());
           remoteExtension.put("userIconUrlTo",m_personal.getIconUrl());
           imMessage.setRemoteExtension(remoteExtension);
       }
       else if(m_ChatType == 2) {
           // A group extension has only the sender's fields plus the group's name and workId. The
           // group case adds no timeLength.
           Map<String, Object> remoteExtension= new HashMap<>();
           remoteExtension.put("userId",userId);
           remoteExtension.put("userName",username);
           remoteExtension.put("userIconUrl",userIconUrl);

           remoteExtension.put("name",m_workGroup.getName());
           remoteExtension.put("workId",m_workGroup.getWorkId());
           remoteExtension.put("fileMD5",md5);
           imMessage.setRemoteExtension(remoteExtension);
       }

       //发送数据
       NIMClient.getService(MsgService.class).sendMessage(imMessage, false)
               .setCallback(new RequestCallback<Void>() {

                   // Failure removes the placeholder and re-enables the send button. The list is
                   // not refreshed here, so the removal shows at the next adapter update.
                   @Override
                   public void onException(Throwable arg0) {
                       // The placeholder object is found by identity because it is the same
                       // instance that was added above.
                       chatList.remove(sendingMessage);
                       bt_send.setEnabled(true);
                       Toast.makeText(ChatActivity.this, "发送失败！"+"exception_"+arg0.toString(), Toast.LENGTH_LONG).show();
                   }

                   @Override
                   public void onFailed(int arg0) {
                       chatList.remove(sendingMessage);
                       bt_send.setEnabled(true);
                       // Code 802 in a group chat gets a dedicated message; every other code is
                       // shown as a number.
                       if(m_ChatType == 2 && arg0==802){
                           ToastUtil.showMsgInCenterLong(ChatActivity.this, "发送失败！工作组可能已经被解散");
                       }else{
                           Toast.makeText(ChatActivity.this, "发送失败！"+"code_"+arg0, Toast.LENGTH_LONG).show();
                       }
                   }

                   @Override
                   public void onSuccess(Void arg0) {
                       // Success swaps the placeholder for a message built from the SDK message
                       // and its attachment.
                       chatList.remove(sendingMessage);
                       // This local shadows the class name ChatMessage; from here on ChatMessage
                       // refers to this object inside the callback.
                       ChatMessage ChatMessage = new ChatMessage();
                       ChatMessage.setUserType(1);
                       ChatMessage.setTime(System.currentTimeMillis());    //当前时间的毫秒数
                       ChatMessage.setMsgContentType(imMessage.getMsgType().getValue());      //消息类型
                       // The attachment provides the uploaded URL, the duration and the local path
                       // that are stored on the message.
                       AudioAttachment attachment = (AudioAttachment)imMessage.getAttachment();
                       ChatMessage.setImageUrl(attachment.getUrl());
                       ChatMessage.setTimeLength(attachment.getDuration());
                       ChatMessage.setLocalPath(attachment.getPath());
                       ChatMessage.setContent(imMessage.getMsgType().getSendMessageTip());
                       // The timestamp test runs after the placeholder was removed, so it compares
                       // against the message before it.
                       if(chatList.size()==0){
                           ChatMessage.setShowTime(true);
                       }else{
                           if(System.currentTimeMillis()-chatList.get(chatList.size()-1).getTime() > TIME_SHOW)
                               ChatMessage.setShowTime(true);
                           else
                               ChatMessage.setShowTime(false);
                       }
                       // The message is added before its id and session are set; these setters
                       // then change the same object that chatList holds.
                       chatList.add(ChatMessage);
                       if(chatAdapter!=null)
                           chatAdapter.setChatList(chatList);
                       scrollMyListViewToBottom();

                       // The SDK uuid, session id and type make this object the stored record. The
                       // type is 1 for P2P and 2 otherwise.
                       ChatMessage.setId(imMessage.getUuid());
                       ChatMessage.setSessionId(imMessage.getSessionId());
                       ChatMessage.setType(imMessage.getSessionType()==SessionTypeEnum.P2P?1:2); //聊天类型、个人\工作组
                       //更新聊天基本类
                       ChatBasic chatBasic = new ChatBasic();
                       // The ChatBasic summarizes the conversation: session id, current time as
                       // text, type and last message.
                       chatBasic.setId(imMessage.getSessionId());
                       chatBasic.setTime(String.valueOf(System.currentTimeMillis()));
                       chatBasic.setType(imMessage.getSessionType()==SessionTypeEnum.P2P?1:2);

                       // The extension sent with the message is read back to fill the stored
                       // fields. The first if-chain and the second are separate, so one key can
                       // match in both.
                       Map<String, Object> map = imMessage.getRemoteExtension();
                       if(map != null) {
                           // In one-to-one chats userIdTo and userNameTo name the peer on both the
                           // message and the summary. In group chats userId and userName name the
                           // sender and "name" names the summary. workId sets the summary's chat
                           // id in either type.
                           for (Map.Entry<String, Object> entry : map.entrySet()) {
                               if(entry.getKey().equals("fileMD5")) {
                                   ChatMessage.setFileMD5(((String)entry.getValue()));
                               }
                               else  if(entry.getKey().equals("widthHeight")){
                                   ChatMessage.setWidthHeight(Double.parseDouble(""+entry.getValue()));
                               }
                               else  if(entry.getKey().equals("userId") && imMessage.getSessionType()==SessionTypeEnum.Team){
                                   ChatMessage.setUserid((String)entry.getValue());
                               }
                               // userIdTo only applies to P2P sessions, where it becomes both the
                               // message's user id and the summary's chat id.
                               if(entry.getKey().equals("userIdTo")){
                                   if(imMessage.getSessionType()==SessionTypeEnum.P2P) {
                                       ChatMessage.setUserid((String)entry.getValue());
                                       chatBasic.setChatid((String)entry.getValue());
                                   }
                               }else if(entry.getKey().equals("userName")){
                                   if(imMessage.getSessionType()==SessionTypeEnum.Team) {
                                       ChatMessage.setUsername((String)entry.getValue());
                                   }
                               }else if(entry.getKey().equals("userNameTo")){
                                   if(imMessage.getSessionType()==SessionTypeEnum.P2P) {
                                       ChatMessage.setUsername((String)entry.getValue());
                                       chatBasic.setName((String)entry.getValue());
                                   }
                               }else if(entry.getKey().equals("name")){
                                   if(imMessage.getSessionType()==SessionTypeEnum.Team) {
                                       chatBasic.setName((String)entry.getValue());
                                   }
                               }else if(entry.getKey().equals("workId")){
                                   // workId is only put in group extensions, so this sets the
                                   // summary's chat id for groups.
                                   chatBasic.setChatid((String)entry.getValue());
                               }
                               else if(entry.getKey().equals("userIconUrl")) {
                                   ChatMessage.setIconUrl(((String)entry.getValue()));
                               }
                               else if(entry.getKey().equals("userIconUrlTo")) {
                                   if(imMessage.getSessionType()==SessionTypeEnum.P2P) {
                                       chatBasic.setIconUrl((String)entry.getValue());
                                   }
                               }
                           }
                       }
                       // The summary's last message is the fully filled message, so the
                       // conversation list shows this message.
                       chatBasic.setLastChatMessage(ChatMessage);

                       // The save result is not checked here; a failure leaves its text in strErr.
                       if (!ChatDbManager.getInstance(getApplicationContext()).saveAndUpdateBasicFromDb(chatBasic, strErr)) {
                       }
                       // Stored messages from this user get the current avatar URL.
                       ChatDbManager.getInstance(mContext).updateAllMessageIconByUserId(userIconUrl,
                               ChatMessage.getUserType(),userId , strErr);
                   }
               });


   }

   /**
    * 发送图片消息
    * @param imgPath 图片文件路径
    */
   private void sendImgMsg(String imgPath){
       // Placeholder bubble for the image, replaced on success. The image is copied into the chat
       // folder before sending, and the copy supplies the MD5, the size ratio and the stored local
       // path.
       final ChatMessage sendingMessage =  new ChatMessage();
       sendingMessage.setUserType(1);
       sendingMessage.setTime(System.currentTimeMillis());
       // Content type 101 is set on the placeholder; the stored message uses the SDK message's
       // type.
       sendingMessage.setMsgContentType(101);
       sendingMessage.setContent("[图片]");
       if(chatList.size()==0){
           sendingMessage.setShowTime(true);
       }else{
           if(System.currentTimeMillis()-chatList.get(chatList.size()-1).getTime() > TIME_SHOW)
               sendingMessage.setShowTime(true);
           else
               sendingMessage.setShowTime(false);
       }

       sendingMessage.setId(UUID.randomUUID().toString());
       // As in sendAudioMsg, the placeholder takes its session and user fields from m_personal.
       sendingMessage.setSessionId(m_personal.getAccid());
       sendingMessage.setType(m_ChatType);      //聊天类型、个人\工作组
       sendingMessage.setUserid(m_personal.getId());
       sendingMessage.setUsername(m_personal.getName());
       sendingMessage.setIconUrl(userIconUrl);
       chatList.add(sendingMessage);
       if(chatAdapter!=null)
           chatAdapter.setChatList(chatList);
       scrollMyListViewToBottom();

       String sid = null;
       SessionTypeEnum sType = null;
       if(m_ChatType == 1) {
           sType = SessionTypeEnum.P2P;	//单聊
           sid = m_personal.getAccid();
       }else if(m_ChatType == 2) {
           sType = SessionTypeEnum.Team;
           sid = m_workGroup.getAccid();
       }

       // The SDK message is built from the original file, not the copy made below.
       File file = new File(imgPath);
       // The message's uuid, available right after creation, names the local copy.
       final IMMessage textMessage = MessageBuilder.createImageMessage(sid, sType,file, "【图片】" );


       // The pic folder is created if missing, so the copy below has a target directory.
       String dirPath = SurveyApp.CHAT_DB_DIR_PATH + File.separator + "pic" + File.separator;
       File dir = new File(dirPath);
       if (!dir.exists()) {
           dir.mkdirs();
       }
       // The copy is saved as CHAT_DB_DIR_PATH/pic/<uuid>.jpg. onSuccess stores the same path on
       // the message.
       String filePath = SurveyApp.CHAT_DB_DIR_PATH + File.separator + "pic" + File.separator + textMessage.getUuid() + ".jpg";
       // A failed copy removes the placeholder and stops; nothing is sent.
       if (!FileUtil.copyFile(imgPath, filePath)){
           ToastUtil.showMsgInCenterLong(mContext, "抱歉，复制图片文件失败，请重试");
           chatList.remove(sendingMessage);
           if(chatAdapter!=null)
               chatAdapter.setChatList(chatList);
            return;
       }
       // The MD5 is taken from the copy, which has the same bytes as the sent file.
       String md5 = FileUtil.getMD5Three(filePath);

       // Width and height stay 0 when the image header cannot be read.
       int height = 0,width = 0;
       // Only the bounds are decoded, so no pixels are loaded just to measure the image.
       BitmapFactory.Options options = new BitmapFactory.Options();
       options.inJustDecodeBounds = true;//只解析图片边沿，获取宽高
       BitmapFactory.decodeFile(filePath,options);
       height = options.outHeight;
       width = options.outWidth;
       // widthHeight is width divided by height, or 0 when either is 0. Example: 1080 by 1920
       // gives 0.5625.
       double widthHeight = 0;
       if(width!=0 && height!=0)
           widthHeight = (double)width/(double)height;

       // The extension layouts match sendAudioMsg, with widthHeight added and no timeLength.
       if(m_ChatType == 1) {

           Map<String, Object> pushPayload = new HashMap<>();
           pushPayload.put("userId",userId);
           pushPayload.put("userName",username);
           pushPayload.put("name",username);
           pushPayload.put("userIconUrl",userIconUrl); //头像URL
           pushPayload.put("fileMD5",md5);
           pushPayload.put("widthHeight",widthHeight);

           pushPayload.put("userIdTo",m_personal.getId());
           pushPayload.put("userNameTo",m_personal.getName());
           pushPayload.put("userIconUrlTo",m_personal.getIconUrl());
           textMessage.setRemoteExtension(pushPayload);
       }
       else if(m_ChatType == 2) {

           Map<String, Object> pushPayload = new HashMap<>();
           pushPayload.put("userId",userId);
           pushPayload.put("userName",username);
           pushPayload.put("userIconUrl",userIconUrl); //头像URL

           pushPayload.put("name",m_workGroup.getName());
           pushPayload.put("workId",m_workGroup.getWorkId());
           pushPayload.put("fileMD5",md5);
           pushPayload.put("widthHeight",widthHeight);
           textMessage.setRemoteExtension(pushPayload);
       }

       // Callbacks mirror sendAudioMsg: a failure removes the placeholder, and a success replaces
       // it and saves the summary.
       NIMClient.getService(MsgService.class).sendMessage(textMessage, false)
               .setCallback(new RequestCallback<Void>() {
                   @Override
                   public void onException(Throwable arg0) { //发送异常
                       // The removal is not followed by an adapter refresh here.
                       chatList.remove(sendingMessage);
                       bt_send.setEnabled(true);
                       Toast.makeText(ChatActivity.this, "发送失败！"+"exception_"+arg0.toString(), Toast.LENGTH_LONG).show();
                   }

                   @Override
                   public void onFailed(int arg0) {    //发送失败
                       chatList.remove(sendingMessage);
                       bt_send.setEnabled(true);
                       if(m_ChatType == 2 && arg0==802){
                           ToastUtil.showMsgInCenterLong(ChatActivity.this, "发送失败！工作组可能已经被解散");
                       }else{
                           Toast.makeText(ChatActivity.this, "发送失败！"+"code_"+arg0, Toast.LENGTH_LONG).show();
                       }
                   }

                   @Override
                   public void onSuccess(Void arg0) {  //成功
                       // The placeholder is removed before the final message is built, so the
                       // timestamp test below compares against the previous message.
                       chatList.remove(sendingMessage);
                       ChatMessage ChatMessage = new ChatMessage();
                       ChatMessage.setUserType(1);
                       ChatMessage.setTime(System.currentTimeMillis());    //当前时间的毫秒数
                       ChatMessage.setMsgContentType(textMessage.getMsgType().getValue());
                       ChatMessage.setContent("[图片]");
                       // The uploaded image URL from the attachment is stored as imageUrl.
                       ImageAttachment attachment = (ImageAttachment)textMessage.getAttachment();
                       ChatMessage.setImageUrl(attachment.getUrl());
                       if(chatList.size()==0){
                           ChatMessage.setShowTime(true);
                       }else{
                           if(System.currentTimeMillis()-chatList.get(chatList.size()-1).getTime() > TIME_SHOW)
                               ChatMessage.setShowTime(true);
                           else
                               ChatMessage.setShowTime(false);
                       }
                       chatList.add(ChatMessage);
                       if(chatAdapter!=null)
                           chatAdapter.setChatList(chatList);
                       scrollMyListViewToBottom();

                       ChatMessage.setId(textMessage.getUuid());
                       ChatMessage.setSessionId(textMessage.getSessionId());
                       ChatMessage.setType(textMessage.getSessionType()==SessionTypeEnum.P2P?1:2); //聊天类型、个人\工作组
                       //更新聊天基本类
                       ChatBasic chatBasic = new ChatBasic();
                       chatBasic.setId(textMessage.getSessionId());
                       chatBasic.setTime(String.valueOf(System.currentTimeMillis()));
                       chatBasic.setType(textMessage.getSessionType()==SessionTypeEnum.P2P?1:2);
                       // The local path points to the copy made before sending.
                       ChatMessage.setLocalPath(SurveyApp.CHAT_DB_DIR_PATH + File.separator + "pic" + File.separator + textMessage.getUuid() + ".jpg");

                       // Same extension read-back as in sendAudioMsg. The widthHeight value is
                       // turned back into a double through its text form.
                       Map<String, Object> map = textMessage.getRemoteExtension();
                       if(map != null) {
                           for (Map.Entry<String, Object> entry : map.entrySet()) {
                               if(entry.getKey().equals("fileMD5")) {
                                   ChatMessage.setFileMD5(((String)entry.getValue()));
                               }
                               else  if(entry.getKey().equals("widthHeight")){
                                   ChatMessage.setWidthHeight(Double.parseDouble(""+entry.getValue()));
                               }
                               else  if(entry.getKey().equals("userId") && textMessage.getSessionType()==SessionTypeEnum.Team){
                                   ChatMessage.setUserid((String)entry.getValue());
                               }
                               if(entry.getKey().equals("userIdTo")){
                                   if(textMessage.getSessionType()==SessionTypeEnum.P2P) {
                                       ChatMessage.setUserid((String)entry.getValue());
                                       chatBasic.setChatid((String)entry.getValue());
                                   }
                               }else if(entry.getKey().equals("userName")){
                                   if(textMessage.getSessionType()==SessionTypeEnum.Team) {
                                       ChatMessage.setUsername((String)entry.getValue());
                                   }
                               }else if(entry.getKey().equals("userNameTo")){
                                   if(textMessage.getSessionType()==SessionTypeEnum.P2P) {
                                       ChatMessage.setUsername((String)entry.getValue());
                                       chatBasic.setName((String)entry.getValue());
                                   }
                               }else if(entry.getKey().equals("name")){
                                   if(textMessage.getSessionType()==SessionTypeEnum.Team) {
                                       chatBasic.setName((String)entry.getValue());
                                   }
                               }else if(entry.getKey().equals("workId")){
                                   chatBasic.setChatid((String)entry.getValue());
                               }
                               else if(entry.getKey().equals("userIconUrl")) {
                                   ChatMessage.setIconUrl(((String)entry.getValue()));
                               }
                               else if(entry.getKey().equals("userIconUrlTo")) {
                                   if(textMessage.getSessionType()==SessionTypeEnum.P2P) {
                                       chatBasic.setIconUrl((String)entry.getValue());
                                   }
                               }
                           }
                       }
                       chatBasic.setLastChatMessage(ChatMessage);

                       // The summary save result is ignored; failures only leave text in strErr.
                       if (!ChatDbManager.getInstance(getApplicationContext()).saveAndUpdateBasicFromDb(chatBasic, strErr)) {
                       }
                       // Refreshes the stored avatar URL on this user's messages after each image
                       // send.
                       ChatDbManager.getInstance(mContext).updateAllMessageIconByUserId(userIconUrl,
                               ChatMessage.getUserType(),userId , strErr);


                   }

               });
   }

    /**
     * Sends the input text. The bubble is added only after the SDK reports success, so there is no
     * placeholder to remove on failure.
     */
    private void sendMessage(){
        // Blank input returns without sending; the text watcher also keeps the button disabled in
        // that case.
        if (et_send.getText().toString().trim().length()==0){
            return;
        }
        // The untrimmed text is sent and compared later, so surrounding spaces are kept.
        String content = et_send.getText().toString();
        SessionTypeEnum sessionTypeEnum = null;
        String account = null;
        if(m_ChatType == P2P){
            sessionTypeEnum = SessionTypeEnum.P2P;
            account = m_personal.getAccid();
        }else if(m_ChatType == 2){
            sessionTypeEnum = SessionTypeEnum.Team;
            account = m_workGroup.getAccid();
            // In a group chat the text 解除禁言 also unmutes all team members through TeamService, and
            // it is still sent as an ordinary message.
            if ("解除禁言".equals(content)){
                NIMClient.getService(TeamService.class).muteAllTeamMember(m_workGroup.getAccid(), false);
            }
        }
        // Types other than 1 and 2 leave account and sessionTypeEnum null.
        IMMessage message = MessageBuilder.createTextMessage(account, sessionTypeEnum, content);
        //添加扩展字段
        if(m_ChatType == P2P){
            // One-to-one extension: sender fields, "name" set to the sender's own name, and the
            // peer under the "To" keys.
            Map<String, Object> map = new HashMap<>();
            map.put("userId", userId);
            map.put("userName", username);
            map.put("userIconUrl", userIconUrl);
            map.put("name", username);//p2p会话收信人昵称是其他用户昵称

            map.put("userIdTo", m_personal.getId());
            map.put("userNameTo", m_personal.getName());
            map.put("userIconUrlTo", m_personal.getIconUrl());
            message.setRemoteExtension(map);
        } else if(m_ChatType == 2){
            // Group extension: sender fields plus the group's name and workId.
            Map<String, Object> map = new HashMap<>();
            map.put("userId", userId);//群聊扩展字段中都是本用户信息
            map.put("userName", username);
            map.put("userIconUrl", userIconUrl);

            map.put("name", m_workGroup.getName());//群聊会话收信人昵称为群聊会话名
            map.put("workId", m_workGroup.getWorkId());
            message.setRemoteExtension(map);
        }
        //发送消息
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            // Runs after the server accepts the message. It adds the bubble, clears the input if
            // unchanged, and saves the conversation summary.
            @Override
            public void onSuccess(Void param) {
                //更新客户端气泡列表
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setUserType(1);
                chatMessage.setTime(System.currentTimeMillis());
                // The bubble text is the content that was sent. The input box is cleared just
                // below only if it still holds that text.
                chatMessage.setContent(content);
                if (chatList.size() == 0) {
                    chatMessage.setShowTime(true);
                } else {
                    if (System.currentTimeMillis() - chatList.get(chatList.size() - 1).getTime() > TIME_SHOW)
                        chatMessage.setShowTime(true);
                    else
                        chatMessage.setShowTime(false);
                }
                // The bubble is added before its id and type are filled in; chatMessage_db below
                // is the same object.
                chatList.add(chatMessage);
                if (chatAdapter != null)
                    chatAdapter.setChatList(chatList);
                scrollMyListViewToBottom();
                if (content.equals(et_send.getText().toString()))
                    et_send.setText("");
                //更新数据库
                ChatMessage chatMessage_db = chatMessage;
                // This variable names the same object as chatMessage, so these setters also update
                // the bubble in chatList.
                chatMessage_db.setId(message.getUuid());
                chatMessage_db.setSessionId(message.getSessionId());
                chatMessage_db.setType((message.getSessionType() == SessionTypeEnum.P2P) ? P2P : 2);
                // The summary has the session id, the current time as text and the type, and is
                // then filled from the extension.
                ChatBasic chatBasic = new ChatBasic();
                chatBasic.setId(message.getSessionId());//sessionId,云信对每个会话（个人、群组）的唯一ID
                chatBasic.setTime(String.valueOf(System.currentTimeMillis()));//使用最后一条更新时间表示当前时间
                chatBasic.setType((message.getSessionType() == SessionTypeEnum.P2P) ? P2P : 2);
                //补全信息
                Map<String, Object> map = message.getRemoteExtension();
                // The remote extension set above is read back to fill the user and summary fields,
                // the same rules as the media senders.
                if(map == null){
                }else {
                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                        if (entry.getKey().equals("userId") && message.getSessionType() == SessionTypeEnum.Team) {
                            chatMessage_db.setUserid((String) entry.getValue());
                        }
                        if (entry.getKey().equals("userIdTo")) {
                            if (message.getSessionType() == SessionTypeEnum.P2P) {
                                chatMessage_db.setUserid((String) entry.getValue());//p2p
                                chatBasic.setChatid((String) entry.getValue());
                            }
                        } else if (entry.getKey().equals("userName")) {
                            if (message.getSessionType() == SessionTypeEnum.Team) {
                                chatMessage_db.setUsername((String) entry.getValue());
                            }
                        } else if (entry.getKey().equals("userNameTo")) {
                            if (message.getSessionType() == SessionTypeEnum.P2P) {
                                chatMessage_db.setUsername((String) entry.getValue());//p2p
                                chatBasic.setName((String) entry.getValue());
                            }
                        } else if (entry.getKey().equals("name")) {
                            if (message.getSessionType() == SessionTypeEnum.Team) {
                                chatBasic.setName((String) entry.getValue());
                            }
                        } else if (entry.getKey().equals("workId")) {
                            chatBasic.setChatid((String) entry.getValue());
                        } else if (entry.getKey().equals("userIconUrl")) {
                            chatMessage_db.setIconUrl((String) entry.getValue());
                        } else if (entry.getKey().equals("userIconUrlTo")) {
                            if (message.getSessionType() == SessionTypeEnum.P2P) {
                                chatBasic.setIconUrl((String) entry.getValue());
                            }
                        }
                    }
                }
                chatBasic.setLastChatMessage(chatMessage_db);
                // A failed save is reported in a toast. Error text from the database calls is
                // appended to strErr.
                boolean is_bl = ChatDbManager.getInstance(getApplicationContext()).saveAndUpdateBasicFromDb(chatBasic, strErr);
                if(!is_bl)
                {
                    ToastUtil.showMsg(mContext, "消息保存失败：" + strErr);
                }
                // Stored messages from this user take the current avatar URL.
                ChatDbManager.getInstance(mContext).updateAllMessageIconByUserId(userIconUrl,
                        chatMessage_db.getUserType(), userId, strErr);
            }
            @Override
            public void onFailed(int code) {
                // onClick disabled the button after starting the send, so failure turns it back on
                // for a retry.
                bt_send.setEnabled(true);
                if (m_ChatType == 2 && code == 802) {
                    ToastUtil.showMsgInCenterLong(ChatActivity.this,"发送失败！工作组可能已经被解散");
                } else {
                    Toast.makeText(ChatActivity.this, "发送失败！code_"+code, Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onException(Throwable exception) {
                // An exception also re-enables the button, so the text can be sent again.
                bt_send.setEnabled(true);
                Toast.makeText(ChatActivity.this, "发送失败！exception_"+exception.toString(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void sendVideoMsg(String sampleFilePath){
        //更新界面气泡显示
        final ChatMessage chatMessage = new ChatMessage();
        // Placeholder bubble for the video, shown before the file is measured and copied. It is
        // replaced on success and removed on failure.
        chatMessage.setUserType(1);
        chatMessage.setTime(System.currentTimeMillis());
        chatMessage.setMsgContentType(102);
        chatMessage.setContent("[视频]");
        if (chatList.size() == 0){
            chatMessage.setShowTime(true);
        }else{
            if (System.currentTimeMillis() - chatList.get(chatList.size()-1).getTime() > TIME_SHOW)
                chatMessage.setShowTime(true);
            else
                chatMessage.setShowTime(false);
        }
        // A random id marks the placeholder; the stored message later takes the SDK uuid.
        chatMessage.setId(UUID.randomUUID().toString());
        chatMessage.setSessionId(m_personal.getAccid());
        chatMessage.setType(m_ChatType);
        chatMessage.setUserid(m_personal.getId());
        chatMessage.setUsername(m_personal.getName());
        chatMessage.setIconUrl(userIconUrl);
        chatList.add(chatMessage);
        if (chatAdapter != null)
            chatAdapter.setChatList(chatList);
        scrollMyListViewToBottom();

        //参数
        SessionTypeEnum sessionTypeEnum = null;
        String account = null;
        if(m_ChatType == P2P){
            sessionTypeEnum = SessionTypeEnum.P2P;
            account = m_personal.getAccid();
        }else if(m_ChatType == 2){
            sessionTypeEnum = SessionTypeEnum.Team;
            account = m_workGroup.getAccid();
        }
        // Duration, height and width stay 0 when MediaPlayer cannot open the file.
        long d = 0;
        int h = 0,w = 0;
        File file = new File(sampleFilePath);
        MediaPlayer mediaPlayer = null;
        // Creation is wrapped in try, so an exception is treated like a null player.
        try {
            mediaPlayer = MediaPlayer.create(mContext, Uri.fromFile(file));
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Each value is read only when the player exists; otherwise it keeps 0.
        if(mediaPlayer == null){
            d = 0;
        }else{
            d = mediaPlayer.getDuration();
        }
        if(mediaPlayer == null){
            h = 0;
        }else{
            h = mediaPlayer.getVideoHeight();
        }
        if(mediaPlayer == null){
            w = 0;
        }else{
            w = mediaPlayer.getVideoWidth();
        }
        // The player is released as soon as the values are read.
        if(mediaPlayer != null){
            mediaPlayer.release();
        }
        // The SDK message uses the original file with the measured duration and size.
        final IMMessage videoMsg = MessageBuilder.createVideoMessage(account, sessionTypeEnum, file, d, w, h, "【视频】");
        //创建工作目录
        String dir = SurveyApp.CHAT_DB_DIR_PATH + File.separator + "video" + File.separator;
        File dirFile = new File(dir);
        if (!dirFile.exists())
        {// 目录不存在则创建
            dirFile.mkdirs();
        }
        // The copy is named after the message uuid in the video folder; onSuccess stores the same
        // path.
        String newFileDir = SurveyApp.CHAT_DB_DIR_PATH + File.separator + "video" + File.separator + videoMsg.getUuid() + ".mp4";
        // The file is copied before sending, and the MD5 is computed from the copy.
        boolean is_sucess = FileUtil.copyFile(sampleFilePath, newFileDir);
        // A failed copy removes the placeholder and sends nothing.
        if(!is_sucess)
        {
            ToastUtil.showMsgInCenterLong(mContext,"抱歉，复制视频文件失败，请重试");
            chatList.remove(chatMessage);
            if (chatAdapter != null)
                chatAdapter.setChatList(chatList);
        }
        else{
            // MD5 of the copy, sent in the extension and stored on the message.
            String md5=FileUtil.getMD5Three(newFileDir);
            // widthHeight is width over height, or 0 when either is 0. Example: 1920 by 1080 gives
            // about 1.78.
            double widthHeight = 0;
            if(w == 0 || h == 0)
            {
                widthHeight = 0;
            }
            else
            {
                widthHeight = (double)w / (double)h;
            }
            //添加扩展字段
            if(m_ChatType == P2P){
                Map<String, Object> map = new HashMap<>();
                map.put("userId", userId);
                map.put("userName", username);
                map.put("userIconUrl", userIconUrl);
                map.put("name", username);//p2p会话收信人昵称是其他用户昵称
                map.put("timeLength", d);
                map.put("fileMD5", md5);
                map.put("widthHeight",widthHeight);
                map.put("userIdTo", m_personal.getId());
                map.put("userNameTo", m_personal.getName());
                map.put("userIconUrlTo", m_personal.getIconUrl());
                videoMsg.setRemoteExtension(map);
            } else if(m_ChatType == 2){
                Map<String, Object> map = new HashMap<>();
                map.put("userId", userId);//群聊扩展字段中都是本用户信息
                map.put("userName", username);
                map.put("userIconUrl", userIconUrl);
                map.put("name", m_workGroup.getName());//群聊会话收信人昵称为群聊会话名
                map.put("workId", m_workGroup.getWorkId());
                map.put("timeLength", d);
                map.put("fileMD5", md5);
                map.put("widthHeight",widthHeight);
                videoMsg.setRemoteExtension(map);
            }
            // The callbacks follow the other senders: a failure removes the placeholder and a
            // success replaces it and saves the summary.
            NIMClient.getService(MsgService.class).sendMessage(videoMsg, false).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                    //更新客户端气泡列表
                    chatList.remove(chatMessage);
                    // This local shadows the placeholder field of the same name; only this new
                    // object goes into the list.
                    ChatMessage chatMessage = new ChatMessage();
                    chatMessage.setUserType(1);
                    chatMessage.setTime(System.currentTimeMillis());
                    chatMessage.setMsgContentType(videoMsg.getMsgType().getValue());
                    chatMessage.setImageUrl(((VideoAttachment) videoMsg.getAttachment()).getUrl());
                    chatMessage.setContent("[视频]");
                    if (chatList.size() == 0){
                        chatMessage.setShowTime(true);
                    }else{
                        if (System.currentTimeMillis() - chatList.get(chatList.size()-1).getTime() > TIME_SHOW)
                            chatMessage.setShowTime(true);
                        else
                            chatMessage.setShowTime(false);
                    }
                    chatList.add(chatMessage);
                    if (chatAdapter != null)
                        chatAdapter.setChatList(chatList);
                    scrollMyListViewToBottom();
                    //更新数据库
                    ChatMessage chatMessage_db = chatMessage;
                    // Id, session and type are set after the message is added, on the same object
                    // the list holds.
                    chatMessage_db.setId(videoMsg.getUuid());
                    chatMessage_db.setSessionId(videoMsg.getSessionId());
                    chatMessage_db.setType((videoMsg.getSessionType() == SessionTypeEnum.P2P) ? P2P : 2);
                    ChatBasic chatBasic = new ChatBasic();
                    chatBasic.setId(videoMsg.getSessionId());//sessionId,云信对每个会话（个人、群组）的唯一ID
                    chatBasic.setTime(String.valueOf(System.currentTimeMillis()));//使用最后一条更新时间表示当前时间
                    chatBasic.setType((videoMsg.getSessionType() == SessionTypeEnum.P2P) ? P2P : 2);
                    // The local path points to the copied video in the chat folder.
                    chatMessage_db.setLocalPath(SurveyApp.CHAT_DB_DIR_PATH + File.separator + "video" + File.separator
                            + videoMsg.getUuid() + ".mp4");
                    //补全信息
                    Map<String, Object>map = videoMsg.getRemoteExtension();
                    if(map == null){
                    }else{
                        // Keys are read with casts from a raw Map.Entry. timeLength and
                        // widthHeight are turned back into numbers through their text.
                        for(Map.Entry entry: map.entrySet()){
                            if(((String)entry.getKey()).equals("timeLength")){
                                // timeLength holds the duration put into the extension, stored as
                                // a long.
                                chatMessage_db.setTimeLength(Long.parseLong(""+entry.getValue()));
                            }else if(((String)entry.getKey()).equals("fileMD5")){
                                chatMessage_db.setFileMD5((String)entry.getValue());
                            }else if(((String)entry.getKey()).equals("widthHeight")){
                                chatMessage_db.setWidthHeight(Double.parseDouble(""+entry.getValue()));
                            }else if (((String)entry.getKey()).equals("userId") && videoMsg.getSessionType() == SessionTypeEnum.Team){
                                chatMessage_db.setUserid((String)entry.getValue());
                            }
                            if(((String)entry.getKey()).equals("userIdTo")){
                                if (videoMsg.getSessionType() == SessionTypeEnum.P2P){
                                    chatMessage_db.setUserid((String)entry.getValue());//p2p
                                    chatBasic.setChatid((String)entry.getValue());
                                }
                            }else if(((String)entry.getKey()).equals("userName")){
                                if (videoMsg.getSessionType() == SessionTypeEnum.Team){
                                    chatMessage_db.setUsername((String)entry.getValue());
                                }
                            }else if(((String)entry.getKey()).equals("userNameTo")){
                                if (videoMsg.getSessionType() == SessionTypeEnum.P2P){
                                    chatMessage_db.setUsername((String)entry.getValue());//p2p
                                    chatBasic.setName((String)entry.getValue());
                                }
                            }else if(((String)entry.getKey()).equals("name")){
                                if (videoMsg.getSessionType() == SessionTypeEnum.Team){
                                    chatBasic.setName((String)entry.getValue());
                                }
                            }else if(((String)entry.getKey()).equals("workId")){
                                chatBasic.setChatid((String)entry.getValue());
                            }else if(((String)entry.getKey()).equals("userIconUrl")){
                                chatMessage_db.setIconUrl((String)entry.getValue());
                            }else if(((String)entry.getKey()).equals("userIconUrlTo")){
                                if (videoMsg.getSessionType() == SessionTypeEnum.P2P) {
                                    chatBasic.setIconUrl((String) entry.getValue());
                                }
                            }
                        }
                    }
                    chatBasic.setLastChatMessage(chatMessage_db);
                    // The summary save result is not acted on.
                    boolean is_bl = ChatDbManager.getInstance(getApplicationContext()).saveAndUpdateBasicFromDb(chatBasic, strErr);
                    if(!is_bl)
                    {
                    }
                    //全部更新
                    ChatDbManager.getInstance(mContext).updateAllMessageIconByUserId(userIconUrl,
                            chatMessage_db.getUserType(), userId, strErr);
                }
                @Override
                public void onFailed(int code) {
                    // Failure removes the placeholder; the list shows the change at the next
                    // adapter update.
                    chatList.remove(chatMessage);
                    bt_send.setEnabled(true);
                    if (m_ChatType == 2 && code == 802) {
                        ToastUtil.showMsgInCenterLong(ChatActivity.this,"发送失败！工作组可能已经被解散");
                    } else {
                        Toast.makeText(ChatActivity.this, "发送失败！code_"+code, Toast.LENGTH_LONG).show();
                    }
                }
                @Override
                public void onException(Throwable exception) {
                    chatList.remove(chatMessage);
                    bt_send.setEnabled(true);
                    Toast.makeText(ChatActivity.this, "发送失败！exception_"+exception.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }


    /**
     * Opens a conversation without the "from" flag, so onCreate sends no "chat.back" broadcast.
     */
    public static void start(Context context, int chatType, Personal p2p, WorkGroup team) {
        Intent intent = new Intent(context, ChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("chatType", chatType);
        bundle.putSerializable("personal", p2p);
        bundle.putSerializable("workGroup", team);
        intent.putExtras(bundle);
        // false is written explicitly, so onCreate takes the no-broadcast path.
        intent.putExtra("from",false);
        context.startActivity(intent);
    }

    /**
     * Same as start, but from=true makes onCreate send the "chat.back" broadcast.
     */
    public static void startFrom(Context context, int chatType, Personal p2p, WorkGroup team, boolean from) {
        Intent intent = new Intent(context, ChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("chatType", chatType);
        bundle.putSerializable("personal", p2p);
        bundle.putSerializable("workGroup", team);
        intent.putExtras(bundle);
        // The flag is read in onCreate only; onNewIntent does not look at it.
        intent.putExtra("from",from);
        context.startActivity(intent);
    }

    /**
     * Fetches a notice and opens NoticeDetailActivity. The notice is marked read in the database
     * whether the fetch succeeds or fails, and the pinned banner is refreshed after each
     * successful mark.
     */
    private void viewNoticeDetail(final String noticeId, String accid){
        if(!mApp.isOnlineLogin()){
            ToastUtil.showMsg(m_Activity, "离线登录状态，不支持使用该功能!");
            return;
        }
        if(!ConnectUtil.isNetworkConnected(m_Activity)){
            ToastUtil.showMsg(m_Activity, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // The offline and network checks come first, so an empty id is marked read only when the
        // device is online.
        if (TextUtils.isEmpty(noticeId)) {
            ToastUtil.showMsg(mContext, "公告的id为空");
            // An empty id is still marked read and the banner refreshed, so a notice without an id
            // can be cleared from the banner.
            if(ChatDbManager.getInstance(mContext.getApplicationContext()).updateIsReadByNoticeId(noticeId, strErr)){
                refreshTopNoticeView();
            }
            return;
        }
        if(mProgressDialog==null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();
        // The fetch runs in the Observable; a failure emits an error with the strErr text.
        Observable.create(new ObservableOnSubscribe<Notice>() {
            @Override
            public void subscribe(ObservableEmitter<Notice> emitter) throws Exception {
                Notice notice = new Notice();
                notice.setId(noticeId);
                // notice carries the id in and is filled by getNoticeById before it is emitted.
                if (mApp.getSurveyLogic().getNoticeById(notice, strErr)) {
                    emitter.onNext(notice);
                } else {
                    emitter.onError(new Throwable(strErr.toString()));
                }
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<Notice>() {
            @Override
            public void accept(Notice notice) throws Exception {
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
                // The mark and the refresh run before the detail screen opens, so the banner is
                // already updated on return.
                if(ChatDbManager.getInstance(mContext.getApplicationContext()).updateIsReadByNoticeId(noticeId, strErr)){
                    refreshTopNoticeView();
                }

                // The group is passed with the notice, so the detail screen knows the group.
                NoticeDetailActivity.start(mContext, m_workGroup, notice);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
                // A failed fetch still marks the notice read, which takes it out of the banner.
                if(ChatDbManager.getInstance(mContext.getApplicationContext()).updateIsReadByNoticeId(noticeId, strErr)){
                    refreshTopNoticeView();
                }
                ToastUtil.showMsgInCenterLong(mContext, throwable.getMessage());
            }
        });
    }

    /**
     * Setup order: layout, user fields, progress dialog, then init. The dialog must exist before
     * init because later handlers such as seePersonalDetails use it without a null check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The inherited mContext is used right after this call, so it has to be ready once the
        // base onCreate returns.
        super.onCreate(savedInstanceState);
        Log.i("hh","onCreate: chat");
        setContentView(R.layout.activity_chat);
        // The collector holds this activity until onDestroy removes it.
        ActivityCollector.addActivity(this);
        mApp = (SurveyApp) getApplication();
        // The content root is kept for snackbar warnings.
        viewGroup = (ViewGroup) findViewById(android.R.id.content);
        // userId and the real name come from the "user" preferences, with "" when missing; the
        // avatar URL comes from the application.
        userId = (String) SharedPrefrencesUtil.getData(mContext, "user", "userId", "");
        username = (String) SharedPrefrencesUtil.getData(mContext,"user","rname","");
        userIconUrl = mApp.getUserImgUrl();
        // Created with style 0 before init; other methods only re-create it if it is null.
        mProgressDialog = new ProgressDialog(mContext);
        Common.SetProgressDialog(mProgressDialog, 0);
        Intent intent = getIntent();
        // init reads the chat type and peer from the intent, builds the views and loads the first
        // page.
        init(intent);
        // The "chat.back" broadcast is sent only when the opener used startFrom with true.
        if (intent.getBooleanExtra("from",false) == true){
            Intent broadIntent = new Intent("chat.back");
            sendBroadcast(broadIntent);
        }
    }
    /**
     * Applies a pending share change stored by ShareOperReceiver. The new intent's own extras are
     * not read, so the conversation stays the same.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("hh","onNewIntent: chat");
        // Nothing happens unless a message id is pending.
        if(!TextUtils.isEmpty(mNeedUpdateMsgId)){
            // With an empty list the pending values are kept for a later call.
            if(CollectionUtil.isNotEmpty(chatList)){
                for(int i=0;i<chatList.size();i++){
                    // The first item with the pending id gets the new state, and the accepted id
                    // when one was sent.
                    if(chatList.get(i).getId().equals(mNeedUpdateMsgId)){
                        chatList.get(i).setIsSaveShare(mShareOperType);
                        if(!TextUtils.isEmpty(mShareAcceptedId)){
                            chatList.get(i).setShareAcceptedId(mShareAcceptedId);
                        }
                        break;
                    }
                }
                if(chatAdapter!= null)
                    chatAdapter.setChatList(chatList);

                // The pending values are cleared even when no item matched, so they are applied at
                // most once.
                mNeedUpdateMsgId = null;
                mShareOperType = 0;
                mShareAcceptedId=null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open share panel; the next goes to the contact list and
        // finishes.
        if (ly_add_share.getVisibility() == View.VISIBLE) {
            ly_add_share.setVisibility(View.GONE);
        } else {
            mContext.startActivity(new Intent(mContext,ContactsActivity.class));
            finish();
        }
    }

    /**
     * Unregisters the receivers and removes the activity from the collector.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("hh","onDestroy: chat");

        ActivityCollector.removeActivity(this);
        // mBroadcastReceiver is unregistered without a null check; the other three are checked and
        // then cleared.
        unregisterReceiver(mBroadcastReceiver);
        // Clearing the fields makes a later registerReceiver call register fresh instances.
        if (mGallerySaveBroadcastReceiver != null) {
            unregisterReceiver(mGallerySaveBroadcastReceiver);
            mGallerySaveBroadcastReceiver = null;
        }
        if (mRefreshMsgBroadcastReceiver != null) {
            unregisterReceiver(mRefreshMsgBroadcastReceiver);
            mRefreshMsgBroadcastReceiver = null;
        }
        if(finishAcBroadcastReceiver!=null)
        {
            unregisterReceiver(finishAcBroadcastReceiver);
            finishAcBroadcastReceiver=null;
        }
    }

    /**
     * Handles camera and album results. Both need an online login and a network, and a one-to-one
     * chat also needs a usable peer accid.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 114 is the camera request code used in initView. Other result codes from the camera are
        // ignored.
        if (requestCode == 114  && resultCode == RESULT_OK) {
            if (data == null) {
                ToastUtil.showMsg(mContext, "抱歉，拍摄失败，请重新拍摄！");
                return;
            } else {
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(m_Activity, "离线登录状态，不支持使用该功能!");
                    return;
                } else if (!ConnectUtil.isNetworkConnected(m_Activity)) {
                    ToastUtil.showMsg(m_Activity, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                } else {
                    // An empty peer accid or the text "null" blocks sending with a toast.
                    if(m_ChatType==1)
                    {
                        if(TextUtils.isEmpty(m_personal.getAccid())
                                ||"null".equals(m_personal.getAccid()))
                        {
                            ToastUtil.showMsg(this, "对方版本过低，无法发送消息！"+strErr.toString());
                            return;
                        }
                    }
                    // The mode decides the sender; an empty path sends nothing.
                    int mode = data.getIntExtra("CODE_MODE",0);
                    String resultPath = data.getStringExtra("CODE_RESULT_PATH");
                    // 0: photo, 1: video
                    if(mode == 0){
                        if(!TextUtils.isEmpty(resultPath))
                            sendImgMsg(resultPath);
                    }else if(mode == 1){
                        if(!TextUtils.isEmpty(resultPath))
                            sendVideoMsg(resultPath);
                    }
                }
            }
        }
        // Album results use PHOTO_CODE and the picker's own result code 19901026 rather than
        // RESULT_OK.
        if (requestCode == PHOTO_CODE && resultCode == 19901026) {
            if (data == null) {
                ToastUtil.showMsg(mContext, "抱歉，文件丢失，请重新选择！");
                return;
            } else {
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(m_Activity, "离线登录状态，不支持使用该功能!");
                    return;
                } else if (!ConnectUtil.isNetworkConnected(m_Activity)) {
                    ToastUtil.showMsg(m_Activity, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                } else {
                    if(m_ChatType==1)
                    {
                        if(TextUtils.isEmpty(m_personal.getAccid())
                                ||"null".equals(m_personal.getAccid()))
                        {
                            ToastUtil.showMsg(this, "对方版本过低，无法发送消息！"+strErr.toString());
                            return;
                        }
                    }
                    // Items are sent in the order the picker returned them; media types other than
                    // 1 and 3 are skipped.
                    ArrayList<com.dmcbig.mediapicker.entity.Media> mSelected = data.getParcelableArrayListExtra("select_result");
                    // Each item starts its own send with its own placeholder bubble.
                    for(com.dmcbig.mediapicker.entity.Media media :mSelected){
                        // 1: image, 3: video
                        if(media.mediaType == 1){
                            sendImgMsg(media.path);
                        }else if(media.mediaType == 3){
                            sendVideoMsg(media.path);
                        }
                    }
                }
            }
        }
        // The base handler runs after both branches, including when they returned nothing.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Marks this conversation as the one being viewed in the messaging service and clears the
     * app's notifications. onPause resets the mark.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i("hh","onResume: chat");
        // The share panel is hidden each time the screen comes back to the front.
        ly_add_share.setVisibility(View.GONE);
        // Type 1 registers the peer's accid as P2P and type 2 the group's as Team; other types
        // register nothing.
        if (m_ChatType == 1)
            NIMClient.getService(MsgService.class).setChattingAccount(m_personal.getAccid(), SessionTypeEnum.P2P);
        else if (m_ChatType == 2)
            NIMClient.getService(MsgService.class).setChattingAccount(m_workGroup.getAccid(), SessionTypeEnum.Team);
        // Clears every notification of the app, including those from other conversations.
        clearNotifyMsg();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("hh","onStop: chat");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("hh","onStart: chat");
    }

    /**
     * Updates stored messages of this conversation through updateMessageIsNewByBasicID and clears
     * the chatting mark set in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.i("hh","onPause: chat");
        // accid stays null for chat types other than 1 and 2, and is passed to the update anyway.
        String accid=null;
        if (m_ChatType == 1)
            accid=m_personal.getAccid();
        else if (m_ChatType == 2)
            accid=m_workGroup.getAccid();
        // The success branch is empty; only a failure shows a toast.
        if (ChatDbManager.getInstance(this).updateMessageIsNewByBasicID(accid, strErr))
            ;
        else
            Toast.makeText(this, "失败！", Toast.LENGTH_LONG).show();

        // MSG_CHATTING_ACCOUNT_NONE with type None clears the conversation set in onResume.
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("hh","onRestart: chat");
    }


    /**
     * Only the send button is routed here. Offline login, no network and an unusable accid each
     * stop with a toast before sending.
     */
    @Override
    public void onClick(View v) {
        // Any other view id falls through without action.
        switch (v.getId()) {
            case R.id.bt_send:
                if(!mApp.isOnlineLogin()){
                    ToastUtil.showMsg(m_Activity, "离线登录状态，不支持使用该功能!");
                }else if(!ConnectUtil.isNetworkConnected(m_Activity)){
                    ToastUtil.showMsg(m_Activity, "当前网络连接不可用，请打开网络后再重试！");
                }else {
                    // A one-to-one chat checks the peer accid and any other type checks the group
                    // accid; an empty value or the text "null" blocks the send.
                    if(m_ChatType==1)
                    {
                        if(TextUtils.isEmpty(m_personal.getAccid())
                                ||"null".equals(m_personal.getAccid()))
                        {
                            ToastUtil.showMsg(this, "对方版本过低，无法发送消息！"+strErr.toString());
                            break;
                        }
                    }
                    else
                    {
                        if(TextUtils.isEmpty(m_workGroup.getAccid())
                                ||"null".equals(m_workGroup.getAccid()))
                        {
                            ToastUtil.showMsg(this, "群组版本过低，无法发送消息！"+strErr.toString());
                            break;
                        }
                    }
                    // sendMessage starts an asynchronous send and returns before its callback
                    // runs.
                    sendMessage();
                    // The button is disabled after the send starts. The failure callbacks turn it
                    // back on, and after a success the cleared input makes the text watcher
                    // disable it.
                    bt_send.setEnabled(false);
                }
                break;
        }
    }


    /**
     * Appends an incoming message when its session id matches the peer's or the group's accid.
     * Both objects start as defaults, so the unused one has its default accid.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra "ChatMessage" must hold a ChatMessage; the cast assumes it.
            ChatMessage msg = (ChatMessage) intent.getExtras().getSerializable("ChatMessage");

            // A session id equal to either accid is accepted; messages for other conversations are
            // dropped.
            if (msg.getSessionId().equals(m_personal.getAccid())
                    ||msg.getSessionId().equals(m_workGroup.getAccid())) {
                //处理时间显示
                if (chatList.size() == 0) {
                    msg.setShowTime(true);
                } else {
                    if ((System.currentTimeMillis() - chatList.get(chatList.size() - 1)
                            .getTime()) > TIME_SHOW) {
                        msg.setShowTime(true);
                    } else {
                        msg.setShowTime(false);
                    }
                }
                // The message is appended at the end, the newest position, and the list scrolls to
                // it.
                chatList.add(msg);
                if (chatAdapter != null) {
                    chatAdapter.setChatList(chatList);
                }
                scrollMyListViewToBottom();
            }
        }
    }

}
