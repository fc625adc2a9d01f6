/*
 * Shows one contact's details in one of three modes, chosen by the "type" extra: ADD offers an
 * add-friend button, CHAT shows fuller details with a chat button and a link to the DELETE mode,
 * and DELETE offers removing the contact. onCreate reads the extras, picks the matching layout,
 * clears Glide's caches, then calls initUI to bind views and initClick to attach listeners.
 * initClick relies on the views initUI bound, so that order must hold. Server calls for add and
 * delete run on plain threads and report back through mHandler. They share strErr for error text
 * and one lazily created progressDialog.
 */
package com.garralin.cloudquery_cqhxjs.workmate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.ProgressDilogUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.view.TopTitleDialog;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;

import java.io.File;

public class PersonalDetailActivity extends Activity{

	private Context mContext;
	private SurveyApp app;
	private View title_back;
	/**
	 * Mode values stored under S_TYPE; they pick the layout in onCreate and the branches in initUI
	 * and initClick, and iv_more passes 3 to reopen this screen in DELETE mode.
	 */
	public static final int ADD = 1;
	public static final int CHAT = 2;
	public static final int DELETE = 3;
	/**
	 * Bundle keys written by start and startFromChat and read back in onCreate.
	 */
	public static final String S_TYPE = "type";
	public static final String S_PER = "per";
	public static final String GROUP_TYPE = "groupType";
	/**
	 * workGroupType only matters in DELETE mode, where the value 1 hides the delete button;
	 * startFromChat always stores 2.
	 */
	private int type,workGroupType;
	/**
	 * Read from the S_PER extra; its getters are called without null checks throughout, so every
	 * launch must supply a Personal.
	 */
	private Personal personal;
	//ADD
	private ImageView iv_icon;
	private TextView tv_name,tv_id,tv_dep_name,tv_job_name,tv_business_area;
	private TextView tv_phone,tv_beizhu;
	private Button btn_add,btn_chat;
	private ImageView iv_more;
	private RelativeLayout ly_recommend;
	private Button btn_delete;

	private ProgressDialog progressDialog;
	/**
	 * Values for Message.what handled by mHandler; they share numbers with ADD, CHAT and DELETE
	 * but are only compared against msg.what.
	 */
	private static final int POST_SUCCESS = 1;
	private static final int POST_FAIL = 2;
	private static final int DELETE_SUCCESS = 3;
	private static final int DELETE_FAIL = 4;
	private static final int INVITE_SUCCESS = 5;
	private static final int INVITE_FAIL = 6;
	private static final String IS_FROM_CHAT = "IS_FROM_CHAT";
	/**
	 * Handed to the server and database calls so they can append error text, which the failure
	 * toasts then show after their prefix.
	 */
	private StringBuffer strErr = new StringBuffer();
	/**
	 * Filled by getSurveyLogic().sendInvite with the invite link, which is appended to the share
	 * message.
	 */
	private StringBuffer urlBuf = new StringBuffer();
	private boolean isStartFromChat = false;

	/**
	 * Glide requires clearMemory on the main thread and clearDiskCache off it, so each branch runs
	 * one part directly and moves the other to the correct thread. The result is true unless
	 * something throws synchronously; a failure inside the background disk clear is not reflected
	 * in it.
	 */
	private boolean clearGlideCache(){
		File file=Glide.getPhotoCacheDir(mContext);
		if(file!=null) {
			Log.i("haha", "clearGlideCache: " + file.getAbsolutePath());
		}
		boolean res;
		try {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				Glide.get(mContext).clearMemory();
				new Thread(new Runnable() {
					@Override
					public void run() {
						Glide.get(mContext).clearDiskCache();
					}
				}).start();
			}else{
				Glide.get(mContext).clearDiskCache();
				ThreadUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Glide.get(mContext).clearMemory();
					}
				});
			}
			res=true;
		} catch (Exception e) {
			e.printStackTrace();
			res=false;
		}
		return res;

	}

	/**
	 * The login and network checks run before the confirmation dialog, so an offline user only
	 * gets a toast and no dialog.
	 */
	private void delDialog() {
		if (!app.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}

		final MessageDialog2 messageDialog = new MessageDialog2(mContext, null, "确定将联系人“" + personal.getName() + "”删除，将同时删除与该联系人的聊天记录", 2);
		messageDialog.setListener(new MessageDialog2.OnMessageListener() {
			@Override
			public void onPositive(MessageDialog2 dialog) {
				messageDialog.dismiss();

				// Created on first use and then reused by both the add and delete flows.
				if (progressDialog == null) {
					progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
				}
				progressDialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// This runs off the UI thread because it is a network call. The local chat
						// media and records are removed only when the server delete succeeded.
						if (app.getSurveyLogic().deleteFriendToServer(personal.getId(), strErr)) {
							//删除对应目录，对应聊天记录
							ChatDbManager.getInstance(mContext).deleteMediaLocalPath(personal.getAccid(), strErr);
							ChatDbManager.getInstance(mContext).deleteBasicByID(personal.getAccid(), strErr);
							// The result reaches the main thread through mHandler because the
							// toast and dialog calls must run there.
							mHandler.sendEmptyMessage(DELETE_SUCCESS);
						} else {
							mHandler.sendEmptyMessage(DELETE_FAIL);
						}
					}
				}).start();
			}

			@Override
			public void onNegative(MessageDialog2 dialog) {
				dialog.dismiss();
			}
		});
		messageDialog.show();
		messageDialog.setSize(0.91, 0.24);
	}

	/**
	 * Works depth first: each child is deleted with deleteThisPath true before the parent is
	 * considered. A directory is removed only when it is empty after that pass. For example, a
	 * folder holding one file loses the file first and then the folder. With deleteThisPath false,
	 * only the contents go.
	 */
	private void deleteFolderFile(String filePath, boolean deleteThisPath) {
		if (!TextUtils.isEmpty(filePath)) {
			try {
				File file = new File(filePath);
				if (file.isDirectory()) {// 如果下面还有文件
					// listFiles returns null for an unreadable directory; the resulting exception
					// is caught below and only printed.
					File files[] = file.listFiles();
					for (File file1 : files) {
						deleteFolderFile(file1.getAbsolutePath(), true);
					}
				}
				if (deleteThisPath) {
					if (!file.isDirectory()) {// 如果是文件，删除
						file.delete();
					} else {// 目录
						if (file.listFiles().length == 0) {// 目录下没有文件或者目录，删除
							file.delete();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Binds and fills views for the current mode; a type outside 1 to 3 binds only title_back.
	 */
	private void initUI() {
		title_back=findViewById(R.id.title_back);
		switch(type){
		case ADD:
			iv_icon=(ImageView) findViewById(R.id.iv_icon);
			tv_name=(TextView) findViewById(R.id.tv_name);
			tv_id= (TextView) findViewById(R.id.tv_id);
			tv_dep_name = (TextView) findViewById(R.id.tv_dep_name);
            tv_job_name = (TextView) findViewById(R.id.tv_job_name);
            tv_business_area = (TextView) findViewById(R.id.tv_business_area);
			btn_add=(Button) findViewById(R.id.btn_add);

			tv_business_area.setText(StringUtil.getString(personal.getBusiness(),"null", ""));
			tv_name.setText(StringUtil.getString(personal.getName(),"null", ""));
			tv_id.setText("ID："+StringUtil.getString(personal.getId(),"null", ""));
			tv_dep_name.setText(StringUtil.getString(personal.getDepId(), "null", ""));
			tv_job_name.setText(StringUtil.getString(personal.getPost(), "null", ""));

			Glide.with(mContext)
					.load(personal.getIconUrl())
					.apply(new RequestOptions()
							.placeholder(R.mipmap.icon_person)
							.error(R.mipmap.icon_person)).into(iv_icon);



			break;
		case CHAT:
			iv_icon=(ImageView) findViewById(R.id.iv_icon);
			tv_name=(TextView) findViewById(R.id.tv_name);
			tv_id= (TextView) findViewById(R.id.tv_id);
			tv_dep_name = (TextView) findViewById(R.id.tv_dep_name);
            tv_job_name = (TextView) findViewById(R.id.tv_job_name);
            tv_business_area = (TextView) findViewById(R.id.tv_business_area);
			tv_phone = (TextView) findViewById(R.id.tv_phone);
			tv_beizhu = (TextView) findViewById(R.id.tv_beizhu);
			btn_chat=(Button) findViewById(R.id.btn_chat);
			iv_more=(ImageView) findViewById(R.id.iv_more);

			tv_business_area.setText(StringUtil.getString(personal.getBusiness(),"null", ""));
			tv_name.setText(StringUtil.getString(personal.getName(),"null", ""));
			tv_id.setText("ID："+StringUtil.getString(personal.getId(),"null", ""));
			tv_dep_name.setText(StringUtil.getString(personal.getDepId(), "null", ""));
			tv_job_name.setText(StringUtil.getString(personal.getPost(), "null", ""));
			tv_phone.setText(StringUtil.getString(personal.getPhone(), "null", ""));
			tv_beizhu.setText(StringUtil.getString(personal.getDesc(), "null", ""));

			Glide.with(mContext)
					.load(personal.getIconUrl())
					.apply(new RequestOptions()
							.placeholder(R.mipmap.icon_person)
							.error(R.mipmap.icon_person)).into(iv_icon);
			// When opened from chat, the more icon is shown only for an existing friend; otherwise
			// the layout's default visibility stays.
			if(isStartFromChat){
				if(personal.isMyFriend()){
					iv_more.setVisibility(View.VISIBLE);
				}else{
					iv_more.setVisibility(View.INVISIBLE);
				}
			}
			// Runs after the friend check, so on the user's own profile the chat button and more
			// icon are hidden whatever that check set.
			if(personal.getId().equals(app.getUserID())){
				btn_chat.setVisibility(View.GONE);
				iv_more.setVisibility(View.INVISIBLE);
			}

			break;
		case DELETE:

			ly_recommend = (RelativeLayout) findViewById(R.id.ly_recommend);
            btn_delete = (Button) findViewById(R.id.btn_delete);

            // Only group type 1 changes anything here; every other value keeps the delete button
            // visible.
            switch (workGroupType){
                case 1:
                    btn_delete.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

			break;
		default:
			break;
		}
	}

	/**
	 * Must run after initUI, since the listeners are set on fields that initUI assigns only for
	 * the matching type.
	 */
	private void initClick() {
		title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		switch (type) {
		case ADD:
			btn_add.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (!app.isOnlineLogin()) {
						ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
						return;
					}
					if (!ConnectUtil.isNetworkConnected(mContext)) {
						ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
						return;
					}

					if (progressDialog == null) {
						progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
					}
					progressDialog.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							if (app.getSurveyLogic().addFriendToServer(personal.getId(), "", strErr)) {
								mHandler.sendEmptyMessage(POST_SUCCESS);
							} else {
								mHandler.sendEmptyMessage(POST_FAIL);
							}
						}
					}).start();

				}
			});
			break;
		case CHAT:

			btn_chat.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Coming from a chat, this screen finishes, ChatActivity is passed to
					// ActivityCollector.romoveActivity, and a fresh chat with the same person is
					// started.
					if(isStartFromChat){
						finish();
						ActivityCollector.romoveActivity(ChatActivity.class);
						ChatActivity.start(mContext,1,personal,null);
					}else{
						// An accid that is empty or the literal text "null" counts as no chat
						// account, so the user is offered an invite instead of a chat.
						if(!TextUtils.isEmpty(personal.getAccid()) && !"null".equals(personal.getAccid())) {
							ChatActivity.start(mContext,1,personal,null);
						}else{
							inviteSinglePerson();
						}
					}

				}
			});
			iv_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens this activity again in DELETE mode through start, which uses
					// startActivityForResult with request code 10.
					PersonalDetailActivity.start(mContext,personal,3,workGroupType);
				}
			});

			break;
		case DELETE:

            ly_recommend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
			btn_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					delDialog();
				}
			});
			break;
		default:
			break;
		}
	}

	private void inviteSinglePerson() {

		if (!app.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}

		 // The dialog is built on ActivityCollector's top activity instead of mContext. Its width
		 // is set to that activity's display width after show(), when the window attributes can be
		 // changed.
		 TopTitleDialog topTitleDialog=new TopTitleDialog(ActivityCollector.getTopActivity(), "无法发送消息！", "对方版本过低或还未使用本软件");
		 topTitleDialog.show();
		 WindowManager.LayoutParams params=topTitleDialog.getWindow().getAttributes();
		 params.width= ActivityCollector.getTopActivity().getWindowManager().getDefaultDisplay().getWidth();
		 topTitleDialog.getWindow().setAttributes(params);
		 topTitleDialog.setLeftButtonText("知道了");
		topTitleDialog.setRightButtonText("邀请使用");
		 topTitleDialog.setListener(new TopTitleDialog.OnTopButtonListener() {
		 	@Override
		 	public void onLeft() {
		 		topTitleDialog.dismiss();
			}
			@Override
			public void onRight() {
				topTitleDialog.dismiss();
				sendInvite();
			}
		});
	}

	/**
	 * The invite link is fetched synchronously into urlBuf on the calling thread, and then the
	 * message is shared right away.
	 */
	private void sendInvite() {

		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}
		if (!app.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}

		app.getSurveyLogic().sendInvite(personal.getId(), urlBuf);

		String msg = "我正在使用国土调查云，功能很强大，您也来看看吧！";
		String fullMsg = msg + urlBuf.toString();
		shareLink(fullMsg);
	}

	/**
	 * Wraps a text/plain ACTION_SEND intent in a chooser, so the user picks which app shares the
	 * text.
	 */
	private void shareLink(String msg) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);// 设置分享行为
		intent.setType("text/plain");// 设置分享内容的类型
		intent.putExtra(Intent.EXTRA_SUBJECT, "f分享");
		intent.putExtra(Intent.EXTRA_TEXT, msg);
		// 创建分享的Dialog
		intent = Intent.createChooser(intent, "分享");
		mContext.startActivity(intent);
	}

	/**
	 * Builds a two-button MessageDialog2 with the given text and listener, relabels its buttons,
	 * and sizes it after show().
	 */
	private void showConfirmDlg(String str, MessageDialog2.OnMessageListener listener) {

		MessageDialog2 messageDialog = new MessageDialog2(mContext, null, str, 2);
		messageDialog.setListener(listener);
		messageDialog.setButtonTexts("知道了", "邀请使用");
		messageDialog.show();
		messageDialog.setSize(0.85, 0.22);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
		Bundle bundle = getIntent().getExtras();
		// getExtras can return null for a launch without extras; start and startFromChat always
		// attach a bundle.
		type= bundle.getInt(S_TYPE);
		workGroupType = bundle.getInt(GROUP_TYPE);
		personal= (Personal) bundle.getSerializable(S_PER);
		isStartFromChat=bundle.getBoolean(IS_FROM_CHAT);

		// The layout must be set here, before initUI calls findViewById; a type that is not 1, 2
		// or 3 sets no layout.
		if(type==ADD){
			setContentView(R.layout.activity_personal_detail);
		}else if(type==CHAT){
			setContentView(R.layout.activity_personal_detail_chat);
		}else if(type==DELETE){
			setContentView(R.layout.activity_personal_detail_delete);
		}

		mContext=this;
		app= (SurveyApp) getApplication();

		// Memory caches are cleared at once because onCreate runs on the main thread; the disk
		// cache is cleared on a separate thread.
		clearGlideCache();
		initUI();
		initClick();
    }

    /**
     * The context is cast to Activity for startActivityForResult, so this must be called with an
     * Activity. IS_FROM_CHAT is stored as false.
     */
    public static void start(Context context,Personal personal,int type,int workGroupType) {
        Intent intent = new Intent(context, PersonalDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(S_TYPE,type);
		bundle.putInt(GROUP_TYPE, workGroupType);
        bundle.putSerializable(S_PER, personal);
        bundle.putBoolean(IS_FROM_CHAT, false);
        intent.putExtras(bundle);
        ((Activity)context).startActivityForResult(intent, 10);
	}

	/**
	 * Always opens CHAT mode with group type 2 and IS_FROM_CHAT true. It uses plain startActivity,
	 * so no result comes back.
	 */
	public static void startFromChat(Context context,Personal personal) {

		Intent intent = new Intent(context, PersonalDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt(S_TYPE,CHAT);
		bundle.putInt(GROUP_TYPE, 2);
		bundle.putSerializable(S_PER, personal);
		bundle.putBoolean(IS_FROM_CHAT, true);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addActivity in onCreate, so the collector keeps only live instances.
		ActivityCollector.removeActivity(this);
	}
    /**
     * Built as a field while the activity is constructed on the main thread, so handleMessage runs
     * there too. Each case first dismisses the progress dialog if it is showing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case POST_SUCCESS:
                	if(progressDialog!=null&&progressDialog.isShowing()) {
	            		progressDialog.dismiss();
	            	}
                	ToastUtil.showMsgInCenterShort(mContext, "添加成功");
                    break;
                case POST_FAIL:
                	if(progressDialog!=null&&progressDialog.isShowing()) {
                		progressDialog.dismiss();
                	}
                	ToastUtil.showMsgInCenterShort(mContext, "添加失败："+strErr.toString());
                	break;
                case DELETE_SUCCESS:
	            	if(progressDialog!=null&&progressDialog.isShowing()) {
	            		progressDialog.dismiss();
	            	}
					ToastUtil.showMsgInCenterShort(mContext, "删除成功");

					// Sends a broadcast with action "com.contacts.activity" and is_refresh set to
					// true, for receivers that reload the contact list after a delete.
					Intent intent=new Intent();
					intent.putExtra("is_refresh", true);
					intent.setAction("com.contacts.activity");
					mContext.sendBroadcast(intent);

                	// After a successful delete, both this class and ChatActivity are passed to
                	// ActivityCollector.romoveActivity, the same call initClick makes before
                	// reopening a chat.
                	ActivityCollector.romoveActivity(PersonalDetailActivity.class);
					ActivityCollector.romoveActivity(ChatActivity.class);
           			break;
                case DELETE_FAIL:
                	if(progressDialog!=null&&progressDialog.isShowing()) {
                		progressDialog.dismiss();
                	}
                	ToastUtil.showMsgInCenterShort(mContext, "删除失败："+strErr.toString());
           			break;
					// Builds the same share text as sendInvite, from the link held in urlBuf.
					case INVITE_SUCCESS:
						if(progressDialog!=null&&progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						String shareText = "我正在使用国土调查云，功能很强大，您也来看看吧！";
						String fullMsg = shareText + urlBuf.toString();
						shareLink(fullMsg);
						break;
					case INVITE_FAIL:
						if(progressDialog!=null&&progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						ToastUtil.showMsgInCenterLong(mContext, "邀请失败："+strErr.toString());
						break;
                default:
                    break;
            }
        }
    };
}
