package com.garralin.cloudquery_cqhxjs.mgr;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.AboutActivity;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.LoginActivity;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.ModifyPwdActivity;
import com.garralin.cloudquery_cqhxjs.PersonInfoActivity;
import com.garralin.cloudquery_cqhxjs.PersonQRActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.activity.QueryConfigActivity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.dailytask.dataload.DailyTaskLoadActivity;
import com.garralin.cloudquery_cqhxjs.help.HelpActivity;
import com.garralin.cloudquery_cqhxjs.message.MessageActivity;
import com.garralin.cloudquery_cqhxjs.repository.FileDisplayActivity;
import com.garralin.cloudquery_cqhxjs.repository.RepositoryActivity;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.cloudquery_cqhxjs.view.DataExportDialog;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.view.QrCodeDialog;
import com.garralin.cloudquery_cqhxjs.workmate.ContactsActivity;
import com.garralin.cloudquery_cqhxjs.workmate.SearchPersonalActivity;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Personal-centre page: builds the user layout, wires its entries, keeps the unread badges current
 * and runs the cloud-query sync (fetch list, store it, then download and import each item).
 */
public class UserMgr extends BaseLayout {
	// 获取全部云查询配置信息
	private static final int SERVER_GET_ALL_CLOUD = 1;

	// 下载失败
	private static final int DOWNLOAD_FAIL = 2;
	/* 初始化云库结果失败 */
	private static final int DOWNLOAD_INIT_FAIL = 3;
	// 入库失败
	private static final int DOWNLOAD_IMPORT_FAIL = 4;

	/* 上传云查询失败 */
	private static final int REPORT_CLOUD_FAIL = 5;
	/* 上传云查询成功 */
	private static final int REPORT_CLOUD_SUCCESS = 6;

	/*与下载用户手册相关的消息字段*/
	private static final int DOWNLOADING_USER_FILE = 2;
	/**
	 * Values 2 and 6 are shared with DOWNLOAD_FAIL and REPORT_CLOUD_SUCCESS. The handler only
	 * tests the manual-download names, so any message with what 2 or 6 takes the manual branches.
	 */
	private static final int DOWNLOADING_USER_FILE_SUC = 6;
	private static final int DOWNLOADING_USER_FILE_FAIL = 7;
	private StringBuffer strErr = new StringBuffer();

	private static final String TAG = "UserMgr";
	private ViewGroup userLayout;

	private View userView;
	private View backView;
	private View addWorkmateView;
	private View qrView;

	private View msgView;
	private View msgNewView;
	private TextView new_tv_message;

	private View tempTaskView;
	private View videoAppointView;
	private View configView;
	private View synCloudView, logoffView, taskDataLoadView, restoreView;
	private View helpView;
	private View userQrView;
	private View aboutView;
	private Button bt_new;
	private TextView user_messsage_tv, tv_msg_num;

	private LinearLayout userOfflinetianmap;
	private LinearLayout userModifypwd;
	private LinearLayout userMyworkgroup;
	private LinearLayout userMytask;
	private TextView usernameTv, useridTv;
	private View copyUseridTv;
	private View wyView;
	private View wyDivider;

	private View userManual;

	private List<CloudService> mCloudServices = new ArrayList<CloudService>();
	private int mSynedNum = 0;
	private volatile String mSynErr = null;
	private boolean m_bResult = false;
	private StringBuffer mStrErr = new StringBuffer();
	private ProgressDialog mProgressDialog;

	private DataExportDialog uploadDialog;

	/**
	 * Runs on the thread that built this object. Worker threads report here so dialogs and toasts
	 * are touched only from that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == SERVER_GET_ALL_CLOUD) {
				// m_bResult and mStrErr were written by the worker in getAllClouds just before it
				// sent this message.
				if (!m_bResult) {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
						// Nulling the dialog makes synCloud create a fresh one rather than reuse
						// this dismissed one.
						mProgressDialog = null;
					}
					ToastUtil.showMsg(mContext, "获取云查询数据失败："+String.valueOf(mStrErr));
				} else {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					if (mCloudServices != null && mCloudServices.size() > 0) {
						// The fetched list must be stored before synCloud downloads and imports
						// each item. A failed store stops the sync here.
						m_bResult = CloudDbManager.getInstance(mContext)
								.addCloudBasicInfosToDb(mCloudServices, mStrErr);
						if (m_bResult) {
							synCloud();
						} else {
							ToastUtil.showMsg(mContext, "将云查询数据入库失败："+String.valueOf(mStrErr));
						}
					} else {
						ToastUtil.showMsg(mContext, "无同步云查询数据");
					}
				}

			} else if (msg.what == DOWNLOADING_USER_FILE){
				// arg1 and arg2 are passed unchanged as the download dialog's progress pair.
				uploadDialog.updateProgress(msg.arg1,msg.arg2);
			} else if (msg.what == DOWNLOADING_USER_FILE_SUC){
				uploadDialog.dismiss();
				// msg.obj is the user name and also the folder name:
				// USER_MANUAL_PATH/<name>/用户手册.pdf.
				String un = (String) msg.obj;
				String fullPath = SurveyApp.USER_MANUAL_PATH + File.separator + un + File.separator + "用户手册.pdf";
				if(!new File(fullPath).exists()){
					ToastUtil.showMsg(mContext,"文件不存在");
					return;
				}
				FileDisplayActivity.show(mContext,fullPath);
			} else if (msg.what == DOWNLOADING_USER_FILE_FAIL){
				uploadDialog.dismiss();
				ToastUtil.showMsg(mContext,"文件下载失败："+strErr);
			}
		};
	};

	public UserMgr(Context context, ViewGroup uiContainer,
			ManagerHub managerHub) {
		super(context, uiContainer, managerHub);
	}

	/**
	 * Requires an online login and a network. Otherwise it only toasts and no thread is started.
	 */
	private void getAllClouds() {
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
		} else if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
		} else {

			mProgressDialog = new ProgressDialog(mContext);
			if (mProgressDialog != null) {
				Common.SetProgressDialog(mProgressDialog, 0);
				mProgressDialog.setTitle("数据加载中");
				mProgressDialog.show();
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Cleared on the worker thread, before the fill, so a second run does not
					// append to the previous list.
					mCloudServices.clear();

					m_bResult = mApp.getSurveyLogic().getAllCloudResult(
							mCloudServices, mStrErr);

					mHandler.sendEmptyMessage(SERVER_GET_ALL_CLOUD);
				}
			}).start();
		}
	}

	/**
	 * baseCount is the unread chat count already shown in tv_msg_num. It is already capped at 99,
	 * so the sum shown here can exceed 99.
	 */
	private void getReqFriNum(final int baseCount) {
		if (!mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)){
			return;
		}
		final List<Personal> applyList = new ArrayList<>();
		ThreadUtil.runOnSubThreadC(new Runnable() {
			@Override
			public void run() {
				if (mApp.getSurveyLogic().getWaitApplyFriendListFromServer(applyList, strErr)){
					ThreadUtil.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							List<Personal> temp = new ArrayList<>();
							for (Personal p: applyList
								 ) {
								// Only applications with status 0 are counted.
								if (p.getFriendApplyStatus() == 0){
									temp.add(p);
								}
							}
							// With no such applications the badge keeps what refreshMsgView set.
							if (temp.size() <= 0){
								return;
							}
							tv_msg_num.setVisibility(View.VISIBLE);
							// The int addition happens before the string append: 3 pending +
							// baseCount 5 shows "8", not "35".
							tv_msg_num.setText(temp.size() + baseCount + "");
						}
					});
				}
			}
		});
	}

	private void initClick() {

		addWorkmateView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, SearchPersonalActivity.class));
			}
		});

		copyUseridTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String pn = useridTv.getText().toString().trim();

				ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);

				if(pn != null){
					cmb.setPrimaryClip(ClipData.newPlainText((CharSequence) null,pn));
					ToastUtil.showMsg(mContext,"已复制到粘贴板");
				}

			}
		});

		userQrView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,PersonQRActivity.class);
				mContext.startActivity(intent);
			}
		});

		userMyworkgroup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,ContactsActivity.class);
				mContext.startActivity(intent);
			}
		});

		userMytask.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtil.showMsg(mContext, "暂未上线，敬请期待");
			}
		});
		userOfflinetianmap.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtil.showMsg(mContext, "暂未上线，敬请期待");
			}
		});

		userView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, PersonInfoActivity.class));
			}
		});
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				backBtnClick();
			}
		});

		msgNewView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mContext.startActivity(new Intent(mContext, MessageActivity.class));
			}
		});
		tempTaskView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ToastUtil.showMsg(mContext, R.string.function_to_be_online);
			}
		});
		msgView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mContext.startActivity(new Intent(mContext, MessageActivity.class));
			}
		});
		videoAppointView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		configView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, QueryConfigActivity.class));
			}
		});
		taskDataLoadView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadTaskData();
			}
		});

		qrView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The online and network checks apply only when no QR code buffer is cached. With
				// a cached buffer the fetch still runs.
				if (mApp.getRQCode() == null || mApp.getRQCode().buf == null) {
					if (!mApp.isOnlineLogin()) {
						ToastUtil.showMsg( mContext, "离线登录状态，不支持使用该功能!");
						return;
					} else if (!ConnectUtil.isNetworkConnected(mContext)) {
						ToastUtil.showMsg( mContext, "当前网络连接不可用，请打开网络后再重试！");
						return;
					}
				}
				mProgressDialog = new ProgressDialog(mContext);
				Common.SetProgressDialog(mProgressDialog, 0);
				mProgressDialog.setTitle("数据加载中");
				mProgressDialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						final StringBuffer errBuf = new StringBuffer();
						if (!mApp.getSurveyLogic().getAppQRCode(
								mApp.getRQCode(), errBuf)) {
							ThreadUtil.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mProgressDialog.dismiss();
									Toast.makeText(mContext,
											"获取二维码失败：" + String.valueOf(errBuf),
											Toast.LENGTH_LONG).show();
								}
							});
						} else {
							ThreadUtil.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mProgressDialog.dismiss();
									new QrCodeDialog(mContext, mApp).show();
								}
							});
						}
					}
				}).start();
			}
		});

		userManual.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,RepositoryActivity.class);
				mContext.startActivity(intent);
			}
		});

		helpView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, HelpActivity.class);
				((MainActivity) mContext).startActivity(intent);
			}
		});
		restoreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		wyView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtil.showMsg(mContext, "暂未上线，敬请期待");
			}
		});
		aboutView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, AboutActivity.class));
			}
		});
		logoffView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				logoff();
			}
		});
		synCloudView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getAllClouds();
			}
		});
	}

	private void initUI() {
		userLayout = (ViewGroup) mInflater.inflate(R.layout.user, null);
		userView = userLayout.findViewById(R.id.user_viewpager);
		backView = userLayout.findViewById(R.id.user_back);
		addWorkmateView = userLayout.findViewById(R.id.user_add_workmate);
		usernameTv = (TextView) userLayout.findViewById(R.id.user_username);
		useridTv = (TextView) userLayout.findViewById(R.id.user_id_tv);
		copyUseridTv = userLayout.findViewById(R.id.user_id_copy_tv);
		// Name and id are read from the "user" preferences only when the layout is inflated.
		// destroyLayout forces a re-read on the next show.
		SharedPreferences sp = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
		String userName = sp.getString("username", "");
		usernameTv.setText(userName);
		String userId = (String) SharedPrefrencesUtil.getData(mContext,"user","userId","");
		useridTv.setText(userId);

		userQrView = userLayout.findViewById(R.id.user_top_qr);
		userModifypwd = (LinearLayout) userLayout
				.findViewById(R.id.user_modifypwd);
		userModifypwd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, ModifyPwdActivity.class));
			}
		});

		userMyworkgroup = (LinearLayout) userLayout.findViewById(R.id.ll_myworkgroup);

		tv_msg_num = (TextView)userLayout.findViewById(R.id.tv_msg_num);
		userMytask = (LinearLayout) userLayout.findViewById(R.id.ll_mytask);
		userOfflinetianmap = (LinearLayout) userLayout
				.findViewById(R.id.user_offlinemap);
		msgNewView = userLayout.findViewById(R.id.user_msg_new);
		new_tv_message = (TextView) userLayout.findViewById(R.id.new_tv_message);
		tempTaskView = userLayout.findViewById(R.id.user_temptask);
		msgView = userLayout.findViewById(R.id.user_message);
		videoAppointView = userLayout.findViewById(R.id.user_videoappoint);
		bt_new = (Button) userLayout.findViewById(R.id.bt_new);
		user_messsage_tv = (TextView) userLayout
				.findViewById(R.id.user_messsage_tv);
		configView = userLayout.findViewById(R.id.user_config);
		synCloudView = userLayout.findViewById(R.id.user_syn_cloud);

		wyView = userLayout.findViewById(R.id.user_wy);
		wyDivider = userLayout.findViewById(R.id.user_wy_divider);

		taskDataLoadView = userLayout.findViewById(R.id.user_task_dataload);
		restoreView = userLayout.findViewById(R.id.user_restoreconfig);
		qrView = userLayout.findViewById(R.id.user_QR);
		helpView = userLayout.findViewById(R.id.user_help);
		aboutView = userLayout.findViewById(R.id.user_about);
		logoffView = userLayout.findViewById(R.id.user_logoff_btn);
		userManual = userLayout.findViewById(R.id.user_manual);
		// Must follow all findViewById calls, since every listener dereferences these fields.
		initClick();
	}

	private void loadTaskData() {
		mContext.startActivity(new Intent(mContext, DailyTaskLoadActivity.class));
	}

	// 注销账号
	private void logoff() {
		final MessageDialog2 logoutDialog = new MessageDialog2(mContext, null,
				"确定退出当前账号吗？", 2);
		logoutDialog.setListener(new MessageDialog2.OnMessageListener() {
			@Override
			public void onPositive(MessageDialog2 msgDialog) {
				// Order: clear the stored password and token synchronously, close all activities,
				// drop the DB managers, sign out of NIM, then open the login screen.
				logoutDialog.dismiss();
				SharedPreferences preferences = mContext.getSharedPreferences(
						"user", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				// Only the password and token are blanked. The user name and id stay for the next
				// login.
				editor.putString("password", "");
				editor.putString("login_token", "");
				editor.commit();
				ActivityCollector.finishAll();
				mApp.clearDbManager();
				NIMClient.getService(AuthService.class).logout();
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
			}

			@Override
			public void onNegative(MessageDialog2 msgDialog) {
				msgDialog.dismiss();
			}
		});
		logoutDialog.show();
		logoutDialog.setSize(0.85, 0.22);
	}

	/**
	 * Reached from the handler only with a non-empty mCloudServices. The dialog is sized to that
	 * count.
	 */
	private void synCloud() {
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
		} else if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
		} else {
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(mContext);
			}
			// Mode 1 here versus 0 in getAllClouds; setMax and setProgress below drive the bar.
			Common.SetProgressDialog(mProgressDialog, 1);
			mProgressDialog.setTitle("");
			mProgressDialog.setMax(mCloudServices.size());
			mProgressDialog.show();

			// Every item increments this counter exactly once, whether it fails or succeeds. The
			// final toast fires only when it equals the list size, so a new skip path must also
			// count and report.
			mSynedNum = 0;
			mSynErr = null;
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (mCloudServices != null && mCloudServices.size() > 0) {
						for (int i = 0; i < mCloudServices.size(); i++) {
							CloudService tool = mCloudServices.get(i);
							// 检查网络连接
							if (!ConnectUtil.isNetworkConnected(mContext)) {
								mSynedNum++;
								updateProgress(mSynedNum);
								continue;
							}

							// 下载云库临时文件
							if (!mApp.getSurveyLogic().downloadCloudResult(
									tool.id, tool.url, mStrErr)) {
								mSynErr = String.valueOf(mStrErr);
								mSynedNum++;
								updateProgress(mSynedNum);
								continue; // 下载不成功,不向下进行
							}
							String DBTempPath = SurveyApp.CLOUD_TEMP_PATH
									+ File.separator + tool.id + ".db";
							// 文件不存在，不向下进行
							if (!FileUtil.isFileExist(DBTempPath)) {
								mSynedNum++;
								updateProgress(mSynedNum);
								continue;
							}

							long fileSize = 0;
							try {
								fileSize = FileUtil.getFileSize(DBTempPath);
							} catch (IOException e) {
								e.printStackTrace();
							}
							// A zero size also results when getFileSize throws, so an unreadable
							// file is marked like an empty one.
							if (fileSize == 0) {
								// 空文件，修改分析状态
								tool.state = 3;
								if (!CloudDbManager.getInstance(mContext)
										.updateCloudAnalyzeState(tool, mStrErr)) {
									Log.e("haha", "run: " + mStrErr);
								}
								mSynedNum++;
								updateProgress(mSynedNum);
								continue;
							}

							// 将表数据加载到系统库
							boolean succ = CloudDbManager.getInstance(mContext)
									.importCloudFromDownload(
											mApp.getCloudNodeList(), DBTempPath,
											mStrErr);
							if (!succ) {
								mSynedNum++;
								updateProgress(mSynedNum);
								continue; // 表数据加载失败，不向下进行
							}

							mSynedNum++;
							updateProgress(mSynedNum);
						}

					}
				}
			}).start();
		}
	}

	/**
	 * Posts to the UI thread because it is called from the sync worker.
	 */
	private void updateProgress(final int progress) {
		ThreadUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog != null) {
					mProgressDialog.setProgress(progress);
					// Reads mSynedNum when the post runs, which may be ahead of progress. With 4
					// items the last message is "正在同步第4/4条记录……".
					String tips = String.format("正在同步第%s/%s条记录……",
							mSynedNum, mCloudServices.size());
					mProgressDialog.setMessage(tips);
				}
				// Only the post carrying the last count closes the dialog. The 500 ms delay leaves
				// the full bar visible briefly.
				if (progress == mCloudServices.size()) {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
							if (mSynErr != null) {
								ToastUtil.showMsg(mContext, "同步失败："+mSynErr);
							} else {
								ToastUtil.showMsg(mContext, "同步完成");
							}
						}
					}, 500);
				}
			}
		});
	}

	@Override
	protected void addLayout() {
		// Inflates only when no layout exists. If the layout exists but is detached, the same view
		// is re-added; if it is attached, it is just made visible again.
		if (!ViewUtil.checkViewAdded(mUiContainer, userLayout)) {
			if (userLayout == null) {
				initUI();
			}
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mUiContainer.addView(userLayout, lp);
		} else {
			userLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void backBtnClick() {
		// Removes and drops the layout, so the next show re-inflates and re-reads the stored user
		// name and id.
		destroyLayout();
		((MainActivity) mContext).showDefaultLayers();
		((MainActivity) mContext).getMapMgr().setStateShow(6);
		super.backBtnClick();
	}

	@Override
	public void destroyLayout() {
		if (userLayout != null) {
			mUiContainer.removeView(userLayout);
			userLayout = null;
		}
	}

	@Override
	public void hiddenLayout() {
		if (userLayout != null) {
			userLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * False after destroyLayout, since the layout reference is null.
	 */
	@Override
	public boolean isVisible() {
		return userLayout != null && userLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * Does nothing while the page is hidden; the badge is refreshed on the next show. Read errors
	 * go to a throwaway buffer and simply count as zero messages.
	 */
	public void refreshMessage() {
		if (isVisible()) {
			List<PubDef.GwMessage> messages = new ArrayList<PubDef.GwMessage>();
			UserDbManager.getInstance(mContext).getTextMessage(messages,
					new StringBuffer());
			int num = 0;
			for (int i = 0; i < messages.size(); i++) {
				if (messages.get(i).isNew) {
					num++;
				}
			}
			if (num == 0) {
				user_messsage_tv.setVisibility(View.INVISIBLE);
			} else {
				user_messsage_tv.setVisibility(View.VISIBLE);
				user_messsage_tv.setText(String.valueOf(num));
			}
		}
	}

	/**
	 * 读取信件未读数量
	 */
	public void refreshMsgView() {
		int messageNum = ChatDbManager.getInstance(mContext).getAllMessageNumFromDb();
		if (messageNum > 0) {
			// Both the in-page badge and the launcher badge are capped at 99.
			if (messageNum > 99) messageNum = 99;
			tv_msg_num.setVisibility(View.VISIBLE);
			tv_msg_num.setText(messageNum + "");
			// The launcher badge shows a positive count. A zero count clears the launcher badge.
			ShortcutBadger.applyCount(mContext, messageNum);
		} else {
			tv_msg_num.setVisibility(View.INVISIBLE);
			ShortcutBadger.applyCount(mContext, 0);
		}
		// Runs after the local badge is set, because a server result with pending applications
		// overwrites it with the sum.
		getReqFriNum(messageNum);
	}

	@Override
	public void showLayout() {
		Log.i(TAG, "showLayout: ");
		super.showLayout();
		// addLayout must come first: refreshMessage returns early unless the layout is visible,
		// and refreshMsgView needs tv_msg_num inflated.
		addLayout();
		((MainActivity) mContext).hideOverlay();
		// 消息更新
		refreshMessage();
		refreshMsgView();
	}

	@Override
	public void showLayoutFromStack() {
		Log.i(TAG, "showLayoutFromStack: ");
		// Same order as showLayout, minus the super call and hiding the overlay.
		addLayout();
		refreshMessage();
		refreshMsgView();
	}

}
