/*
 * Lists cloud query and cloud analysis requests from the local database, twenty rows a page, in a
 * RecyclerView with a load-more footer, and lets the user filter, sort, search, favorite, delete,
 * re-send, sync and open them. getDbClouds is the central reload: it refills the shared
 * filterCloudServices list that the adapter and every position-based callback read. Worker threads
 * do the server work, writing the shared m_bResult, strErr and mSynAllCloudServices, then hand
 * back to mHandler or ThreadUtil.runOnUiThread for view updates. initUI must run first, since it
 * finds every view and registers the receivers that destroyLayout unregisters.
 */
package com.garralin.cloudquery_cqhxjs.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.UpdateTaskActivity;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SortType;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudServiceFilterAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.RecyclerCloudServiceAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudNode;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceReportBean;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.comparators.CloudRootComparator;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.GeometryUtil;
import com.garralin.cloudquery_cqhxjs.util.LogUtils;
import com.garralin.cloudquery_cqhxjs.util.PhoneUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.cloudquery_cqhxjs.view.DataExportDialog;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;
import com.garralin.cloudquery_cqhxjs.view.HorizontalListView;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * One instance backs the cloud list screen; mContext, mApp, mUiMgr, mUiContainer and mInflater
 * used throughout are not declared here and come from BaseLayout.
 */
public class CloudServicesMgr extends BaseLayout {
	/**
	 * Cleared when getAllClouds starts a full sync, and set back to true when that sync fails,
	 * finds nothing, completes or is cancelled; being public and static, it is one value shared by
	 * every instance and by any outside reader.
	 */
	public static boolean           NEED_LOOP_NEW_CLOUD_RESULT     = true;
	/**
	 * Second CloudRootComparator argument: IsSortTime orders by request time, !IsSortTime by
	 * number, as the inline comments at each sort call mark.
	 */
	private static final boolean    IsSortTime                     = true;
	/**
	 * First CloudRootComparator argument: Ascend for ascending, !Ascend for descending; e.g.
	 * (!Ascend, IsSortTime) is the descending time order addNewCloud uses.
	 */
	private static final boolean    Ascend                         = true;
	/**
	 * Rows per database page. A page that comes back with exactly 20 rows keeps the load-more
	 * footer on; 13 rows turns it off, and the list is then taken to be complete.
	 */
	private static final int        PAGE_SIZE                      = 20;
	/**
	 * The title's right-hand text doubles as a mode marker: titleRightView's click handler
	 * compares the shown text against these three strings to choose between sync, select all and
	 * select none.
	 */
	private static final String     STR_SYN                        = "同步云盘";
	private static final String     STR_SELECT_ALL                 = "全选";
	private static final String     STR_UNSELECT_ALL               = "全不选";

	/**
	 * Message codes for mHandler.what; background threads post them so the outcome is handled on
	 * the handler's thread, where views may be touched.
	 */
	private static final int        GET_RESULT_FAIL                = 1;
	private static final int        DOWNLOAD_FAIL                  = 2;
	private static final int        DOWNLOAD_INIT_FAIL             = 3;
	private static final int        DOWNLOAD_IMPORT_FAIL           = 4;
	private static final int        REPORT_CLOUD_FAIL              = 5;
	private static final int        REPORT_CLOUD_SUCCESS           = 6;
	private static final int        GET_NEW_CLOUD_RESULT           = 7;
	private static final int        DEL_CLOUD                      = 8;
	private static final int        SERVER_GET_ALL_CLOUD           = 9;

	private LinearLayout            declareLayout, delLayout;

	/**
	 * Owner filter values held in mType (applied) and type (draft); TYPE_NONE means no owner
	 * filter, and tapping an already chosen owner returns the draft to it.
	 */
	public static final int         TYPE_NONE                      = 0;
	public static final int         TYPE_MY                        = 1;
	public static final int         TYPE_SHARE                     = 2;

	private ViewGroup               cloudServiceLayout;
	private View                    backView;
	private View                    reportView;
	private View                    pointView;
	private View                    polygonView;
	private View                    cloudVipView;
	private View                    frontLineVip;
	private View                    typeQueryView, typeAnalyseView;
	private TextView                tvQuery, tvAnalyse;
	private View                    timeSortView;
	private ImageView               timeSortIv;
	private View                    bhSortView;
	private ImageView               bhSortIv;
	private View                    filterView;
	private View                    offline_tips;
	private TextView                tv_filter_num;

	private TextView                refreshTv;
	private SwipeRefreshLayout      srl;
	private RecyclerView            recyclerView;
	private HorizontalListView      filterLv;
	private RecyclerCloudServiceAdapter recyclerAdapter;
	private com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2 loadMoreAdapter;
	private CloudServiceFilterAdapter filterAdapter;
	private ProgressDialog          mProgressDialog;
	private DataExportDialog        uploadDialog;

	/**
	 * Backing list for recyclerAdapter, which is built on this same list. getDbClouds refills it
	 * with the first page, loadMoreDatas appends later pages, and the click, delete and rename
	 * paths index into it by adapter position.
	 */
	private List<CloudServiceRoot>  filterCloudServices            = new ArrayList<CloudServiceRoot>();
	/**
	 * Labels of the active filter chips shown in filterLv; the OK button rebuilds it and a chip
	 * click removes one entry, so its size decides whether the chip row and count label are shown.
	 */
	private List<String>            filterList                     = new ArrayList<String>();
	private PopupWindow             sortPopupWindow;
	private PopupWindow             filterPopupWindow;
	private View                    filter_frame, filter_content;
	private View                    filter_type;
	private ImageView               filter_type_iv;
	private View                    filter_type_content;
	private TextView                filter_type_my, filter_type_share;
	private View                    filter_favorite;
	private ImageView               filter_favorite_iv;
	private View                    filter_favorite_content;
	private ImageView               filter_favorite_check;
	private View                    filter_time;
	private ImageView               filter_time_iv;
	private View                    filter_time_content;
	private TextView                filter_time_sort_asc;
	private TextView                filter_time_sort_desc;
	private TextView                filter_ok, filter_reset;
	private View                    ll_search;
	private GwEditText              search_input_et;
	private View                    search_input_tips;
	private TextView                titleBackTv;
	private TextView                titleRightTv;
	private ImageView               titleRightIv;
	private View                    titleRightView;
	/**
	 * Paired fields: the m-prefixed one is the applied value used by database queries, the plain
	 * one is the draft edited in the filter panel, copied across only when the OK button is
	 * pressed.
	 */
	private boolean                 mIsTimeLimit                   = false;
	private boolean                 isTimeLimit                    = false;
	private boolean                 mShowFavoriteOnly              = false;
	private boolean                 showFavoriteOnly               = false;
	private int                     mType                          = TYPE_NONE;
	private int                     type;
	/**
	 * Result slot shared by every background task here; each worker writes it just before posting
	 * to mHandler or the UI thread, which reads it there.
	 */
	private boolean                 m_bResult                      = false;
	/**
	 * Error out-parameter passed to every database and server call in this class; toasts and logs
	 * show whatever it holds when they run.
	 */
	private StringBuffer            strErr                         = new StringBuffer();
	private StringBuffer            cloudErrorType                 = new StringBuffer();
	private List<CloudService>      finishedCloudServices          = new ArrayList<CloudService>();
	private List<CloudService>      finishedCloudAnalyses          = new ArrayList<CloudService>();
	/**
	 * Time order passed to the database page query; Desc by default and after a filter reset or
	 * destroyLayout. The two sort buttons keep it and bhSortType from both being non-None.
	 */
	private SortType                timeSortType                   = SortType.Desc;
	/**
	 * Number order, used only by the in-memory re-sorts, since getDbClouds passes timeSortType and
	 * not this field to the database.
	 */
	private SortType                bhSortType                     = SortType.None;
	private int                     year, monthOfYear, dayOfMonth;
	private int                     filterYear                     = 0;
	private int                     filterMonth                    = 0;
	private Calendar                calendar;
	/**
	 * Set by CloudAddReceiver even while the screen is hidden, so showLayoutFromStack knows to
	 * reload on return; showLayout clears it before its own full reload.
	 */
	private boolean                 mIsCloudAdd                    = false;
	/**
	 * Checked and cleared by showLayoutFromStack, which reloads from the database when it is set.
	 */
	private boolean                 mHasNewBasicResult             = false;

	private List<CloudService> mSynAllCloudServices = new ArrayList<CloudService>();			//所有待同步云查询服务
	/**
	 * Items processed in the current sync, skipped ones included; each loop pass adds exactly one,
	 * so the count reaches the list size once the last item is done.
	 */
	private int                mSynedNum            = 0;
	/**
	 * Set by the sync worker when it starts and cleared by the sync dialog's cancel button; the
	 * worker checks it before each item, so cancelling stops after the item in progress.
	 */
	private boolean            mIsSyning            = false;

	/**
	 * Also picks which node list reQuery uses and which branch onItemClick takes, and is passed to
	 * every page and count query; destroyLayout resets it to 1.
	 */
	private int cloudType = 1; // 0、查询 1、分析

	public CloudServicesMgr(Context context, ViewGroup container,
			ManagerHub uimgr) {
		super(context, container, uimgr);
	}

	/**
	 * Hides this list and opens the new-request screen. The polygon button passes true and the
	 * point button false, which become the first setData argument, 2 or 1; the second argument is
	 * 2 in both cases.
	 */
	protected void addNewService(boolean b) {
		hiddenLayout();
		mUiMgr.getNewCloud2().showLayout();
		if (b) {
			mUiMgr.getNewCloud2().setData(2, 2);
		} else {
			mUiMgr.getNewCloud2().setData(1, 2);
		}
	}

	private CloudAddReceiver mCloudAddBroadcast;

	/**
	 * Registered for the basic.cloud.add action. The flag is set first so a hidden screen reloads
	 * when shown again; a visible screen reloads at once with pull-style feedback, and the flag
	 * stays set afterwards.
	 */
	private class CloudAddReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			mIsCloudAdd = true;
			if (isVisible()) {
				initData(RefreshType.Refresh_pull);
				mIsCloudAdd = true;
			}
		}
	}

	private NewCloudResultReceiver mNewCloudResultBroadcast;

	/**
	 * Registered for new.cloud.result, which mHandler's REPORT_CLOUD_SUCCESS branch also sends;
	 * reloads with no dialog, spinner or failure toast.
	 */
	private class NewCloudResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			initData(RefreshType.Refresh_silent);
		}
	}

	private NoCloudResultReceiver mNoCloudResultBroadcast;

	/**
	 * Registered for cloud.result.none; the same silent reload as the new-result receiver.
	 */
	private class NoCloudResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			initData(RefreshType.Refresh_silent);
		}
	}

	private RenameCloudReceiver mRenameCloudBroadcast;

	/**
	 * Registered for cloud.rename. Finds the first loaded root whose requestId matches the
	 * intent's requestId, renames it to the bh extra and redraws only that row; roots on pages not
	 * yet loaded are not touched here.
	 */
	private class RenameCloudReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getStringExtra("id");
			String requestId = intent.getStringExtra("requestId");
			String name      = intent.getStringExtra("bh");
			for (int i = 0; i < filterCloudServices.size(); i ++) {
				if (requestId.equals(filterCloudServices.get(i).getRequestId())) {
					filterCloudServices.get(i).setName(name);
					if (recyclerAdapter != null && loadMoreAdapter != null) {
						loadMoreAdapter.notifyItemChanged(i);
					}
					break;
				}
			}
		}
	}

	/**
	 * Deletes one root on the server and then locally. The login and network checks stop the call
	 * with a toast before any dialog appears.
	 */
	private void delCloudService(final CloudServiceRoot root, final int position) {
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}

		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}

		// Created lazily and reused by later deletes and re-sends; getAllClouds and the sync
		// handler replace it or set it to null.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.setTitle("删除中");
		mProgressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {

				// Server first: the local row is removed only when the server delete succeeded, so
				// a failed request leaves the record in place and m_bResult false for the
				// handler's toast.
				m_bResult = mApp.getSurveyLogic().delRootCloudServiceFromServer(root.getRequestId(), root.getTypeMark(), strErr);
				if (m_bResult) {
					m_bResult = CloudDbManager.getInstance(mContext).delRootCloudServiceFromDb(root.getRequestId(), strErr);
				}

				// The root and its position travel in the message so the handler, on its own
				// thread, knows which row to drop.
				Message message = new Message();
				message.obj = root;
				message.what = DEL_CLOUD;
				message.arg1 = position;
				mHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Starts a full sync: fetches every server-side entry, then the SERVER_GET_ALL_CLOUD branch
	 * decides whether anything needs downloading. The loop flag is cleared here and restored when
	 * the sync ends.
	 */
	private void getAllClouds() {
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}

		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}
		NEED_LOOP_NEW_CLOUD_RESULT = false;
		// A fresh dialog each time; the sync handler dismisses it and sets the field to null.
		mProgressDialog = new ProgressDialog(mContext);
		if (mProgressDialog != null) {
			Common.SetProgressDialog(mProgressDialog, 0);
			mProgressDialog.setTitle("数据获取中");
			mProgressDialog.show();
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Cleared on the worker before refilling, so entries from an earlier sync never
				// carry over.
				mSynAllCloudServices.clear();

				List<CloudService> synServices1 = new ArrayList<>();
				List<CloudService> synServices2 = new ArrayList<>();
				// The two calls differ only in their second argument, 0 and 1. With &&, a failure
				// in the first skips the second and sets m_bResult false; whatever the first call
				// put in synServices1 is still merged, but the handler ignores the list when
				// m_bResult is false.
				m_bResult =      mApp.getSurveyLogic().getPureCloudResult(synServices1, 0, strErr) &&
						         mApp.getSurveyLogic().getPureCloudResult(synServices2, 1, strErr);
				mSynAllCloudServices.addAll(synServices1);
				mSynAllCloudServices.addAll(synServices2);
				mHandler.sendEmptyMessage(SERVER_GET_ALL_CLOUD);
			}
		}).start();
	}

	/**
	 * Plain handler used only to time hiding the filter count label.
	 */
	private Handler               handler           = new Handler();
	/**
	 * Feedback style of the last initData call; mHandler's failure and report branches read it to
	 * decide whether to close the progress dialog, stop the pull spinner, or stay quiet.
	 */
	private RefreshType           refreshType       = RefreshType.Refresh_progress;
	/**
	 * Hides the count label; posted with a 3000 ms delay after each filter change, and removed
	 * first each time so only the newest schedule counts.
	 */
	private Runnable              hideNumView       = new Runnable() {
		@Override
		public void run() {
			tv_filter_num.setVisibility(View.GONE);
		}
	};

	/**
	 * Polling task. It asks the server for new results only when a loaded root is still pending
	 * (state 0), the login is online and a network is up. It then reposts itself through mHandler
	 * every 20000 ms whether or not it asked, so once started it keeps polling.
	 */
	Runnable                      r                 = new Runnable() {
													    @Override
													    public void run() {
														    if (needRequest() && mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
															    List<CloudService> datas  = new ArrayList<CloudService>();
															    boolean            bRet = mApp.getSurveyLogic().getCloudResult(datas, strErr);
															    // Only the fact that results arrived is passed on;
															    // the fetched list itself is dropped here.
															    if (bRet && datas != null && datas.size() > 0) {
																    mHandler.sendEmptyMessage(GET_NEW_CLOUD_RESULT);
															    }
														    }
														    mHandler.postDelayed(r, 20000);
													    }
												    };

	/**
	 * Bound to the looper of the thread that constructs this manager; each branch turns a worker's
	 * outcome into dialog, spinner, toast and list changes there.
	 */
	private Handler               mHandler          = new Handler() {
													    @Override
													    public void handleMessage(Message msg) {
														    // Codes 1 to 4 share one shape: unless the refresh
														    // was silent, end the indicator that refreshType
														    // names and toast strErr. Fetch and download
														    // failures (1 and 2) then fall back to the rows
														    // already in the local database.
														    if (msg.what == GET_RESULT_FAIL) {
															    if (refreshType != RefreshType.Refresh_silent) {
																    if (refreshType == RefreshType.Refresh_progress) {
																	    mProgressDialog.dismiss();
																    } else if (refreshType == RefreshType.Refresh_pull) {
																	    srl.setRefreshing(false);
																	    refreshTv.setText("下拉刷新");
																    }
																    ToastUtil.showMsg(mContext, "获取云查询和云分析结果失败！---" + strErr);
															    }
															    LogUtils.e("haha", "获取云查询结果失败！---" + strErr);
															    getDbClouds();
														    }
														    else if (msg.what == DOWNLOAD_FAIL) {
															    if (refreshType != RefreshType.Refresh_silent) {
																    if (refreshType == RefreshType.Refresh_progress) {
																	    mProgressDialog.dismiss();
																    } else if (refreshType == RefreshType.Refresh_pull) {
																	    srl.setRefreshing(false);
																	    refreshTv.setText("下拉刷新");
																    }
																    ToastUtil.showMsg(mContext, "下载云查询结果失败！---" + strErr);
															    }
															    LogUtils.e("haha", "下载云查询结果失败！---" + strErr);
															    getDbClouds();
														    }
														    else if (msg.what == DOWNLOAD_INIT_FAIL) {
															    if (refreshType != RefreshType.Refresh_silent) {
																    if (refreshType == RefreshType.Refresh_progress) {
																	    mProgressDialog.dismiss();
																    } else if (refreshType == RefreshType.Refresh_pull) {
																	    srl.setRefreshing(false);
																	    refreshTv.setText("下拉刷新");
																    }
																    ToastUtil.showMsg(mContext, "初始化云查询数据库失败！---" + strErr);
															    }
															    LogUtils.e("haha", "初始化云查询数据库失败！---" + strErr);
														    }
														    else if (msg.what == DOWNLOAD_IMPORT_FAIL) {
															    if (refreshType != RefreshType.Refresh_silent) {
																    if (refreshType == RefreshType.Refresh_progress) {
																	    mProgressDialog.dismiss();
																    } else if (refreshType == RefreshType.Refresh_pull) {
																	    srl.setRefreshing(false);
																	    refreshTv.setText("下拉刷新");
																    }
																    ToastUtil.showMsg(mContext, "导出云查询数据失败！---" + strErr);
															    }
														    }
														    else if (msg.what == REPORT_CLOUD_FAIL) {
															    // Unlike codes 1 to 4, no toast is shown for this
															    // code; the failure is only logged after the
															    // indicator is ended.
															    if (refreshType == RefreshType.Refresh_progress) {
																    mProgressDialog.dismiss();
															    } else if (refreshType == RefreshType.Refresh_pull) {
																    srl.setRefreshing(false);
																    refreshTv.setText("下拉刷新");
															    }
															    LogUtils.e("haha", "向服务器确认已查收云查询结果失败！---" + strErr);
														    }
														    else if (msg.what == REPORT_CLOUD_SUCCESS) {
															    if (refreshType == RefreshType.Refresh_progress) {
																    mProgressDialog.dismiss();
															    } else if (refreshType == RefreshType.Refresh_pull) {
																    srl.setRefreshing(false);
																    refreshTv.setText("下拉刷新");
															    }
															    if (strErr.length() > 0) {
																    ToastUtil.showMsg(mContext, strErr.toString());
															    }
															    ArrayList<String> successIds = (ArrayList<String>) msg.obj;
															    Intent intent = new Intent("new.cloud.result");
															    intent.putStringArrayListExtra("ids", successIds);
															    mContext.sendBroadcast(intent);
															    getDbClouds();
														    } else if (msg.what == DEL_CLOUD) {
															    mProgressDialog.dismiss();
															    if (m_bResult) {
																    CloudServiceRoot root = (CloudServiceRoot) msg.obj;
																    if (recyclerAdapter != null && loadMoreAdapter != null) {
																    	int i = msg.arg1;
																		recyclerAdapter.removeItem(i);
                                                                        filterCloudServices.remove(root);
																	    loadMoreAdapter.notifyDataSetChanged();
																    }
															    } else {
																    ToastUtil.showMsg(mContext, "删除云查询记录失败！---" + strErr);
															    }
														    } else if (msg.what == GET_NEW_CLOUD_RESULT) {
																Intent intent = new Intent(mContext, UpdateTaskActivity.class);
																intent.putExtra("state", String.valueOf(PubDef.MessageAction.ACTION_CLOUD_NEW));
																mContext.startActivity(intent);
														    }

														    else if (msg.what == SERVER_GET_ALL_CLOUD) {
															    if (m_bResult) {
															    	if (CollectionUtil.isNotEmpty(mSynAllCloudServices)) {
                                                                        List<CloudService> delCloudServices = new ArrayList<>();
																	    //其中包含了已被删除的 同步时 从服务器删除的
                                                                        for (int j = mSynAllCloudServices.size() - 1; j >= 0; j --) {
                                                                            CloudService changeService = mSynAllCloudServices.get(j);
                                                                            if (changeService != null) {
                                                                                if (changeService.isDeleted == 1) {
                                                                                    delCloudServices.add(changeService);
                                                                                    mSynAllCloudServices.remove(changeService);
                                                                                }
                                                                            }
                                                                        }
                                                                        // A local delete failure is only logged; the sync
                                                                        // goes on with the remaining entries.
                                                                        if (CollectionUtil.isNotEmpty(delCloudServices)) {
                                                                            boolean ret = CloudDbManager.getInstance(mContext).
                                                                                    delCloudServicesFromDb(delCloudServices, strErr);

                                                                            if (!ret) {
                                                                                Log.e("haha", "handleMessage: " + strErr);
                                                                            }
                                                                        }
                                                                        if (CollectionUtil.isNotEmpty(mSynAllCloudServices)) {
																	    	if (mProgressDialog != null) {
                                                                                mProgressDialog.dismiss();
                                                                                mProgressDialog = null;
                                                                            }
																	    	synCloud();
																	    } else {
                                                                            if (mProgressDialog != null) {
                                                                                mProgressDialog.dismiss();
                                                                                mProgressDialog = null;
                                                                            }
																		    // Nothing left to download after dropping the
																		    // deleted entries, so the sync finishes here without
																		    // opening the sync dialog.
																		    NEED_LOOP_NEW_CLOUD_RESULT = true;
																		    ToastUtil.showMsg(mContext, "同步完成");
																	    }
																    } else {
																    	if (mProgressDialog != null) {
                                                                            mProgressDialog.dismiss();
                                                                            mProgressDialog = null;
                                                                        }
																	    NEED_LOOP_NEW_CLOUD_RESULT = true;
																	    ToastUtil.showMsg(mContext, "无同步云查询数据");
																    }
															    } else {
                                                                    NEED_LOOP_NEW_CLOUD_RESULT = true;
                                                                    if (mProgressDialog != null) {
                                                                        mProgressDialog.dismiss();
                                                                        mProgressDialog = null;
                                                                    }
																    ToastUtil.showMsg(mContext, "获取云查询数据失败：" + strErr);
															    }
														    }
													    }
												    };

	/**
	 * True when at least one loaded root has state 0; only pages already in filterCloudServices
	 * are looked at, and an empty list gives false, which keeps the poller from calling the
	 * server.
	 */
	private boolean               needRequest() {
	    boolean needRequest = false;
		if (filterCloudServices != null && filterCloudServices.size() > 0) {
			for (CloudServiceRoot root : filterCloudServices) {
				if (root.getState() == 0) {
					needRequest = true;
					break;
				}
			}
		}
        return needRequest;
	}

	/**
	 * Starts the poller on a new thread when online with a network; later rounds come from the
	 * poller's own reposts.
	 */
	private void getNewCloudResult() {
		if (!mApp.isOnlineLogin()) {
			return;
		}
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			return;
		}
		new Thread(r).start();
	}

	/**
	 * Central reload. Reads page 0, the first PAGE_SIZE rows, for the applied owner filter,
	 * favorites flag, trimmed search text, time order and cloudType into filterCloudServices. On a
	 * read failure it toasts and returns before touching any adapter. search_input_et must exist,
	 * so initUI has to have run.
	 */
	private void getDbClouds() {
		boolean bResult = CloudDbManager.getInstance(mContext).getRootCloudQuerysFromDb(filterCloudServices, mType, mShowFavoriteOnly, search_input_et.getText().toString().trim(), timeSortType, cloudType, 0, PAGE_SIZE, strErr);
		if (!bResult) {
			ToastUtil.showMsg(mContext, "从数据库中获取云查询数据失败！---" + strErr);
			return;
		}

		if (recyclerAdapter != null && loadMoreAdapter != null) {
			loadMoreAdapter.notifyDataSetChanged();
		} else {
			// The adapters and their callbacks are built once, on the first successful reload;
			// later reloads only notify the wrapper, since the adapter is built on
			// filterCloudServices itself.
			recyclerAdapter = new RecyclerCloudServiceAdapter(mContext, filterCloudServices, true);
			recyclerAdapter.setOnRecyclerCloudClickListener(new RecyclerCloudServiceAdapter.OnCloudClickListener() {

				@Override
				public void changeSel(CloudServiceRoot root, int position) {

				}

				@Override
				public void request(CloudServiceRoot root, int position) {
					reQuery(root);
				}

				@Override
				public void delete(CloudServiceRoot root, final int position) {
					final MessageDialog2 dialog = new MessageDialog2(mContext, null, "确定删除该条云查询记录？", 2);
					dialog.setListener(new MessageDialog2.OnMessageListener() {
						@Override
						public void onPositive(MessageDialog2 dialog) {
							dialog.cancel();
							CloudServiceRoot root = filterCloudServices.get(position);
							delCloudService(root, position);
						}

						@Override
						public void onNegative(MessageDialog2 dialog) {
							dialog.cancel();
						}
					});
					dialog.setButtonTexts("取消", "确定");
					dialog.show();
					dialog.setSize(0.85, 0.22);
				}

				@Override
				public void onItemClick(CloudServiceRoot root, final int position) {
					List<String> successList = new ArrayList<>();
					List<String> failList = new ArrayList<>();
					for (CloudService child : filterCloudServices.get(position).getCloudServices()) {
						if (child.state == 1) {
							successList.add(child.tag);
						} else if (child.state == 3) {
							failList.add(child.tag);
						}
					}
					if (cloudType == 1) {
						if (successList.size() > 0) {
							//有成功的
							hiddenLayout();
							mUiMgr.getCloudAnalyseDetail().showLayout();
							mUiMgr.getCloudAnalyseDetail().setData(filterCloudServices.get(position), false, false, null, null);
						} else {
							//无成功的
							if (failList.size() == filterCloudServices.get(position).getCloudServices().size()) {
								reQuery(filterCloudServices.get(position));
							} else {
								ToastUtil.showMsg(mContext, "正在分析中，请等待……");
							}
						}
					} else {
						// A root with no children counts as all-succeeded here, but its joined tag
						// string is empty, matches none of the fragments below and opens nothing.
						if (successList.size() == filterCloudServices.get(position).getCloudServices().size()) {
							// Tags are joined with commas so one contains() test per fragment
							// covers every child; e.g. tags X and Y become X,Y.
							StringBuilder sb = new StringBuilder();
							for (String s : successList) {
								if (sb.length() > 0) {
									sb.append(",");
								}
								sb.append(s);
							}
							//全成功
							// Order matters here. The first tag fragment found in the joined list
							// wins, even if later fragments are also present.
							if (sb.toString().contains("重庆基础")){
								//省级
								for (CloudService child : filterCloudServices.get(position).getCloudServices()) {
									// The loop does not stop at a match: every child whose tag
									// holds the fragment is loaded by id and shown, so with two
									// matches the second child's setData call comes last. A lookup
									// failure toasts and ends the click.
									if (child.tag.contains("重庆基础")) {
										// A fresh object carrying only the id goes to
										// getCloudQuerysFromDbById, and its stored fields are read
										// from it afterwards.
										CloudService cloudService = new CloudService();
										cloudService.id = child.id;
										boolean reuslt = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr);
										if (reuslt) {
											hiddenLayout();
											mUiMgr.getCloudServiceDetail().showLayout();
											mUiMgr.getCloudServiceDetail().setData(filterCloudServices.get(position), cloudService, CloudMod.Normal, null, false, false, null, null);
										} else {
											ToastUtil.showMsg(mContext, "获取省级基础云查询失败！"+strErr.toString());
											return;
										}
									}
								}
							} else  if (sb.toString().contains("重庆高级")){
								//高级
								for (CloudService child : filterCloudServices.get(position).getCloudServices()) {
									if (child.tag.contains("重庆高级")) {
										CloudService cloudService = new CloudService();
										cloudService.id = child.id;
										boolean reuslt = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr);
										if (reuslt) {
											// Maps the stored analyzeType_exchange for this tag
											// onto the cloud node list. If any resulting item's
											// display name holds the multi-year word,
											// getCloudVipDetail opens with the root's name and the
											// click ends; otherwise the ordinary detail opens.
											List<CloudQueryItem> items = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cloudService.analyzeType_exchange, child.tag, mApp.getCloudNodeList());
											hiddenLayout();
											if (CollectionUtil.isNotEmpty(items)) {
												//有多年的单独弹窗
												boolean multiYear = false;
												for (CloudQueryItem item : items) {
													if (item.getDisplayname().contains("多年")) {
														multiYear = true;
														break;
													}
												}
												if (multiYear) {
													mUiMgr.getCloudVipDetail().showLayout();
													mUiMgr.getCloudVipDetail().setData(filterCloudServices.get(position), cloudService, CloudMod.Normal, filterCloudServices.get(position).getName(), false, false, null, null);
													return;
												}
											}
											mUiMgr.getCloudServiceDetail().showLayout();
											mUiMgr.getCloudServiceDetail().setData(filterCloudServices.get(position), cloudService, CloudMod.Normal, null, false, false, null, null);
										} else {
											ToastUtil.showMsg(mContext, "获取省级高级云查询失败！"+strErr.toString());
											return;
										}
									}
								}
							} else  if (sb.toString().contains("重庆时序")){
								//时序
								for (CloudService child : filterCloudServices.get(position).getCloudServices()) {
									// Same flow as the branch above, for the next fragment in the
									// fixed order.
									if (child.tag.contains("重庆时序")) {
										CloudService cloudService = new CloudService();
										cloudService.id = child.id;
										boolean reuslt = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr);
										if (reuslt) {
											List<CloudQueryItem> items = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cloudService.analyzeType_exchange, child.tag, mApp.getCloudNodeList());
											hiddenLayout();
											if (CollectionUtil.isNotEmpty(items)) {
												//有多年的单独弹窗
												boolean multiYear = false;
												for (CloudQueryItem item : items) {
													if (item.getDisplayname().contains("多年")) {
														multiYear = true;
														break;
													}
												}
												if (multiYear) {
													mUiMgr.getCloudVipDetail().showLayout();
													mUiMgr.getCloudVipDetail().setData(filterCloudServices.get(position), cloudService, CloudMod.Normal, filterCloudServices.get(position).getName(), false, false, null, null);
													return;
												}
											}
											mUiMgr.getCloudServiceDetail().showLayout();
											mUiMgr.getCloudServiceDetail().setData(filterCloudServices.get(position), cloudService, CloudMod.Normal, null, false, false, null, null);
										} else {
											ToastUtil.showMsg(mContext, "获取省级时序云查询失败！"+strErr.toString());
											return;
										}
									}
								}
							} else  if (sb.toString().contains("基础查询")){
								for (CloudService child : filterCloudServices.get(position).getCloudServices()) {
									// Branches like this one open the ordinary detail without
									// checking for multi-year items.
									if (child.tag.contains("基础查询")) {
										CloudService cloudService = new CloudService();
										cloudService.id = child.id;
										boolean reuslt = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr);
										if (reuslt) {
											hiddenLayout();
											mUiMgr.getCloudServiceDetail().showLayout();
											mUiMgr.getCloudServiceDetail().setData(filterCloudServices.get(position), cloudService, CloudMod.Normal, null, false, false, null, null);
										} else {
											ToastUtil.showMsg(mContext, "获取云查询失败！"+strErr.toString());
											return;
										}
									}
								}
							} else  if (sb.toString().contains("专题")){
								for (CloudService child : filterCloudServices.get(position).getCloudServices()) {
									if (child.tag.contains("专题")) {
										CloudService cloudService = new CloudService();
										cloudService.id = child.id;
										boolean reuslt = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr);
										if (reuslt) {
											hiddenLayout();
											mUiMgr.getCloudServiceDetail().showLayout();
											mUiMgr.getCloudServiceDetail().setData(filterCloudServices.get(position), cloudService, CloudMod.Normal, null, false, false, null, null);
										} else {
											ToastUtil.showMsg(mContext, "获取云查询失败！"+strErr.toString());
											return;
										}
									}
								}
							} else  if (sb.toString().contains("高级查询")){
								for (CloudService child : filterCloudServices.get(position).getCloudServices()) {
									if (child.tag.contains("高级查询")) {
										CloudService cloudService = new CloudService();
										cloudService.id = child.id;
										boolean reuslt = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr);
										if (reuslt) {
											List<CloudQueryItem> items = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cloudService.analyzeType_exchange, child.tag, mApp.getCloudNodeList());
											hiddenLayout();
											if (CollectionUtil.isNotEmpty(items)) {
												//有多年的单独弹窗
												boolean multiYear = false;
												for (CloudQueryItem item : items) {
													if (item.getDisplayname().contains("多年")) {
														multiYear = true;
														break;
													}
												}
												if (multiYear) {
													mUiMgr.getCloudVipDetail().showLayout();
													mUiMgr.getCloudVipDetail().setData(filterCloudServices.get(position), cloudService, CloudMod.Normal, filterCloudServices.get(position).getName(), false, false, null, null);
													return;
												}
											}
											mUiMgr.getCloudServiceDetail().showLayout();
											mUiMgr.getCloudServiceDetail().setData(filterCloudServices.get(position), cloudService, CloudMod.Normal, null, false, false, null, null);
										} else {
											ToastUtil.showMsg(mContext, "获取云查询失败！"+strErr.toString());
											return;
										}
									}
								}
							} else  if (sb.toString().contains("时序查询")){
								//时序
								for (CloudService child : filterCloudServices.get(position).getCloudServices()) {
									if (child.tag.contains("时序查询")) {
										CloudService cloudService = new CloudService();
										cloudService.id = child.id;
										boolean reuslt = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr);
										if (reuslt) {
											List<CloudQueryItem> items = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cloudService.analyzeType_exchange, child.tag, mApp.getCloudNodeList());
											hiddenLayout();
											if (CollectionUtil.isNotEmpty(items)) {
												//有多年的单独弹窗
												boolean multiYear = false;
												for (CloudQueryItem item : items) {
													if (item.getDisplayname().contains("多年")) {
														multiYear = true;
														break;
													}
												}
												if (multiYear) {
													mUiMgr.getCloudVipDetail().showLayout();
													mUiMgr.getCloudVipDetail().setData(filterCloudServices.get(position), cloudService, CloudMod.Normal, filterCloudServices.get(position).getName(), false, false, null, null);
													return;
												}
											}
											mUiMgr.getCloudServiceDetail().showLayout();
											mUiMgr.getCloudServiceDetail().setData(filterCloudServices.get(position), cloudService, CloudMod.Normal, null, false, false, null, null);
										} else {
											ToastUtil.showMsg(mContext, "获取云查询失败！"+strErr.toString());
											return;
										}
									}
								}
							}
						} else if (failList.size() == filterCloudServices.get(position).getCloudServices().size()) {
							reQuery(filterCloudServices.get(position));
						} else {
							ToastUtil.showMsg(mContext, "正在分析中，请等待……");
						}
					}
				}

				@Override
				public void changeFavoriteState(CloudServiceRoot root, int position) {
					root.setFavorite(!root.isFavorite());
					boolean result = CloudDbManager.getInstance(mContext).updateCloudFavorite(root.getRequestId(), root.isFavorite(), strErr);
					if (!result) {
						ToastUtil.showMsg(mContext, "保存收藏状态失败！---" + strErr);
					}
					if (mShowFavoriteOnly && !root.isFavorite()) {
						recyclerAdapter.removeItem(position);
					} else {
						recyclerAdapter.notifyItemChanged(position);
					}
					if (loadMoreAdapter != null) {
						loadMoreAdapter.notifyDataSetChanged();
					}
				}
			});

			// The RecyclerView is given this wrapper, not the inner adapter, so list-wide
			// notifications go through loadMoreAdapter.
			loadMoreAdapter = new com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2(recyclerAdapter);
			loadMoreAdapter.setLoadMoreView(R.layout.item_loading);
			loadMoreAdapter.setLoadMore(true);
			loadMoreAdapter.setOnLoadMoreListener(new com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2.OnLoadMoreListener() {
				@Override
				public void onLoadMoreRequested() {
					loadMoreDatas();
				}
			});
			recyclerView.setAdapter(loadMoreAdapter);
		}
		// Only a full first page leaves the footer on; e.g. 20 rows means more may follow, 7 rows
		// means the list is complete.
		if (filterCloudServices.size() == PAGE_SIZE) {
			loadMoreAdapter.setLoadMore(true);
		} else {
			loadMoreAdapter.setLoadMore(false);
		}
	}

	/**
	 * Re-sends one stored service as it is. When it has no WKT text, the WKB shape is decoded with
	 * JTS to get some; a decode error is swallowed and leaves wkt empty. The request goes out in
	 * Normal mode through the 11-argument addNewCloudQuery.
	 */
	private void reQuery(final CloudService cloudService, final int position) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.show();
		ThreadUtil.runOnSubThreadS(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(cloudService.wkt)) {
					try {
						WKBReader reader = new WKBReader();
						Geometry geo = reader.read(cloudService.shape);
						if (null != geo) {
							cloudService.wkt = geo.toText();
						}
					} catch (Exception e) {
						//WKB查询区域解码错误
					}
				}
				cloudService.mod = CloudMod.Normal.getValue();
				String json = CloudUtil.changeNotArrayDateToJson(cloudService);
				m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.bh, json, cloudService.centerLon, cloudService.centerLat, cloudService.id,
						CloudMod.valueOf(cloudService.mod), false, new StringBuffer(), new StringBuffer(), strErr);

				ThreadUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mProgressDialog.dismiss();
						if (!m_bResult) {
							ToastUtil.showMsg(mContext, "重新发送请求失败！---" + strErr);
						} else {
							ToastUtil.showMsg(mContext, "重新发送请求成功！\n正在分析中，请等待……");
							// On success the service returns to pending with a new request time
							// and an empty result time, is saved, and the list is re-sorted.
							cloudService.state = 0;
							cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
							cloudService.resultTime = "";
							boolean reuslt = CloudDbManager.getInstance(mContext).updateCloud(cloudService, strErr);
							if (!reuslt) {
								ToastUtil.showMsg(mContext, "修改库中云查询数据失败！---" + strErr);
							}
							// Two stable passes: Collections.sort never reorders equal elements,
							// so when both orders are set the time pass decides and the number
							// order only breaks ties. The sort buttons keep one of the two at
							// None, so normally only one pass changes anything.
							if (bhSortType == SortType.Asc) {// 按编号
								Collections.sort(filterCloudServices, new CloudRootComparator(Ascend, !IsSortTime));
							} else if (bhSortType == SortType.Desc) {
								Collections.sort(filterCloudServices, new CloudRootComparator(!Ascend, !IsSortTime));
							}
							if (timeSortType == SortType.Asc) { // 按时间
								Collections.sort(filterCloudServices, new CloudRootComparator(Ascend, IsSortTime));
							} else if (timeSortType == SortType.Desc) {
								Collections.sort(filterCloudServices, new CloudRootComparator(!Ascend, IsSortTime));
							}
							recyclerAdapter.updateData(filterCloudServices);
						}
					}
				});
			}
		});
	}

	/**
	 * Rebuilds a root from the current node list (query or analysis, by cloudType) and re-sends
	 * every child. It toasts and stops when the root, its children or the node list is empty.
	 */
	private void reQuery(final CloudServiceRoot root) {
		List<CloudNode> nodes;
		final String emptyTips;
		if (cloudType == 0) {
			nodes = mApp.getCloudNodeList();
			emptyTips = mContext.getResources().getString(R.string.no_cloud_query_item_tips);
		} else {
			nodes = mApp.getAnalyseNodeList();
			emptyTips = mContext.getResources().getString(R.string.no_cloud_analyse_item_tips);
		}
		if (root == null
				|| CollectionUtil.isEmpty(root.getCloudServices())
				|| CollectionUtil.isEmpty(nodes)) {
			ToastUtil.showMsg(mContext, emptyTips);
			return;
		}

		final CloudService service = new CloudService();
		// The first child's stored row is the template whose geometry, centre, request id and
		// similar fields are copied into every rebuilt child below.
		service.id = root.getCloudServices().get(0).id;
		boolean result = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(service, strErr);
		if (!result) {
			ToastUtil.showMsg(mContext, "无法重启请求：" + strErr);
			return;
		}

		// One new service per node; an empty result means there is nothing to re-send.
		List<CloudService> services = CloudUtil.getCloudServicesFromNodes(nodes);
		if (CollectionUtil.isEmpty(services)) {
			ToastUtil.showMsg(mContext, emptyTips);
			return;
		}

		//保持原有ID
		for (CloudService item : services) {
			// A node whose tag matches an old child reuses that child's id; any other node gets a
			// random UUID. Example: old tags {A, B} and nodes {A, C} give A its old id and C a
			// fresh one, while B is dropped from the root.
			boolean hasOldId = false;
			for (CloudService childItem : root.getCloudServices()) {
				if (item.tag.equals(childItem.tag)) {
					item.id = childItem.id;
					hasOldId = true;
					break;
				}
			}
			if (!hasOldId) {
				item.id = UUID.randomUUID().toString();
			}
			item.requestId = service.requestId;
			item.bh = service.bh;
			// On a tablet the result picture size is set to 530 by 426; otherwise the sizes from
			// getCloudServicesFromNodes are kept.
			if (PhoneUtil.isPad(mContext)) {
				item.picWidth = 530;
				item.picHeight = 426;
			}
			item.type = service.type;
			item.isCoorTrans = service.isCoorTrans;
			item.shape = service.shape;
			item.wkt = GeometryUtil.getWktFromWkb(item.shape);
			item.mj = service.mj;
			item.radius = service.radius;
			item.centerLat = service.centerLat;
			item.centerLon = service.centerLon;
			item.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
			item.mod = service.mod;
			item.fromId = service.fromId;
			item.shareId = service.shareId;
			item.isFavorite = service.isFavorite;
			item.analyzeType_choose = "";
			item.typeMark = service.typeMark;
		}

		// The root's children are replaced before any network call, so even if the re-send fails
		// the in-memory root keeps the rebuilt list.
		root.setCloudServices(services);

		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.show();

		// Effectively final copy of the node list for use inside the worker.
		final List<CloudNode> nodesFinal = nodes;

		ThreadUtil.runOnSubThreadS(new Runnable() {
			@Override
			public void run() {
				boolean success = true;
				final List<String> oldIds = new ArrayList<String>();
				StringBuffer regionCode = new StringBuffer();
				StringBuffer locationName = new StringBuffer();

				//确认有wkt
				for (CloudService item : root.getCloudServices()) {
					// A child without WKT is looked up in the database and its WKB shape
					// converted; if there is still none, the worker toasts on the UI thread and
					// gives up before anything is sent.
					if (TextUtils.isEmpty(item.wkt)) {
						if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(item, strErr)) {
							item.wkt = GeometryUtil.getWktFromWkb(item.shape);
						}
						if (TextUtils.isEmpty(item.wkt)) {
							ThreadUtil.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mProgressDialog.dismiss();
									ToastUtil.showMsg(mContext, "未获取到查询范围，无法重新请求！");
								}
							});
							return;
						}
					}
					//判断nodeId是否为空
					if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(item, strErr)) {
						if (TextUtils.isEmpty(item.nodeId)) {
							item.nodeId = CloudUtil.getNodeIdByTag(item.tag, nodesFinal);
						}
					}
				}

				for (CloudService item : root.getCloudServices()) {
					// The region and location buffers are reused for each child, so they are
					// emptied first; idBuffer is new each time and receives the id the server
					// assigns.
					regionCode.setLength(0);
					locationName.setLength(0);
					StringBuffer idBuffer = new StringBuffer();
					String json = CloudUtil.changeNotArrayDateToJson(item);

					// The 14-argument form sends one child and fills regionCode, locationName and
					// idBuffer. The first failure breaks the loop and leaves success false;
					// children sent before it are not withdrawn here.
					m_bResult = mApp.getSurveyLogic().addNewCloudQuery(item.id, item.nodeId, item.requestId, item.tag, item.typeMark, item.bh, json, item.centerLon, item.centerLat, CloudMod.valueOf(item.mod), regionCode, locationName, idBuffer, strErr);
					if (!m_bResult) {
						success = false;
						ThreadUtil.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mProgressDialog.dismiss();
								ToastUtil.showMsg(mContext, "重新请求失败：" + strErr, 4000);
							}
						});
						break;
					}

					PubDef.CountyInfo info = new PubDef.CountyInfo();
					// The region name is set only when the code is found in the county table;
					// regionCode and locationName are overwritten either way.
					boolean hasCounty = UserDbManager.getInstance(mContext).getCountyNameByCode(regionCode.toString(), info, strErr);
					if (hasCounty) {
						item.regionName = info.name;
					}
					item.regionCode = regionCode.toString();
					item.locationName = locationName.toString();

					// The old local row is noted for removal once every child is sent, and the child
					// takes the id the server returned in idBuffer. addNewCloudToDb below stores it
					// under that id.
					boolean isExist = CloudDbManager.getInstance(mContext).isExistCloudId(item.id, strErr);
					if (isExist) {
						oldIds.add(item.id);
					}
					item.id = idBuffer.toString();
				}
				// Database changes happen only after every child was accepted, and they run on the
				// UI thread.
				if (success) {
					ThreadUtil.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mProgressDialog.dismiss();

							// Old rows are deleted before the inserts, so a child whose server id
							// equals its old id is stored once; each child is then stored as
							// pending with fresh times.
							for (String oldId : oldIds) {
								CloudDbManager.getInstance(mContext).delCloudServiceFromDb(oldId, strErr);
							}
							for (CloudService item : root.getCloudServices()) {
								item.state = 0;
								item.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
								item.resultTime = "";
								item.analyzeType_choose = "";
								boolean ret = CloudDbManager.getInstance(mContext).addNewCloudToDb(item, strErr);
								if(!ret) {
									ToastUtil.showMsg(mContext, "保存云查询数据到库中失败！---" + strErr);
								}
							}

							// Compares the second argument against the first, giving descending
							// request time; the two strings are compared as text.
							Collections.sort(root.getCloudServices(), new Comparator<CloudService>() {
								@Override
								public int compare(CloudService cloudservice, CloudService cloudservice1) {
									String resultTime1 = StringUtil.getString(cloudservice1.requestTime, "null", "");
									String resultTime2 = StringUtil.getString(cloudservice.requestTime, "null", "");
									return resultTime1.compareTo(resultTime2);
								}
							});

							// The root's time becomes the first child's request time after that
							// sort.
							root.setTime(root.getCloudServices().get(0).requestTime);
							if (bhSortType == SortType.Asc) {// 按编号
								Collections.sort(filterCloudServices, new CloudRootComparator(Ascend, !IsSortTime));
							} else if (bhSortType == SortType.Desc) {
								Collections.sort(filterCloudServices, new CloudRootComparator(!Ascend, !IsSortTime));
							}
							if (timeSortType == SortType.Asc) { // 按时间
								Collections.sort(filterCloudServices, new CloudRootComparator(Ascend, IsSortTime));
							} else if (timeSortType == SortType.Desc) {
								Collections.sort(filterCloudServices, new CloudRootComparator(!Ascend, IsSortTime));
							}
							recyclerAdapter.updateData(filterCloudServices);
							loadMoreAdapter.notifyDataSetChanged();
						}
					});
				}
			}
		});
	}

	/**
	 * Re-sends the root's existing children as stored, without rebuilding them from a node list.
	 * Unlike reQuery(root), it fills a missing nodeId from the cloud query node list whatever
	 * cloudType is, keeps analyzeType_choose, and does not re-sort the children or reset the
	 * root's time.
	 */
	private void reQuery(final CloudServiceRoot root, int position) {
		if (root == null || CollectionUtil.isEmpty(root.getCloudServices())) {
			ToastUtil.showMsg(mContext, "无查询项");
			return;
		}

		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.show();

		ThreadUtil.runOnSubThreadS(new Runnable() {
			@Override
			public void run() {
				boolean success = true;
				final List<String> oldIds = new ArrayList<String>();

				//确认有wkt
				for (CloudService item : root.getCloudServices()) {
					if (TextUtils.isEmpty(item.wkt)) {
						if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(item, strErr)) {
							item.wkt = GeometryUtil.getWktFromWkb(item.shape);
						}
						if (TextUtils.isEmpty(item.wkt)) {
							ThreadUtil.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mProgressDialog.dismiss();
									ToastUtil.showMsg(mContext, "未获取到查询范围，无法重新请求！");
								}
							});
							return;
						}
					}
					//判断nodeId是否为空
					if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(item, strErr)) {
						if (TextUtils.isEmpty(item.nodeId)) {
							item.nodeId = CloudUtil.getNodeIdByTag(item.tag, mApp.getCloudNodeList());
						}
					}
				}

				for (CloudService item : root.getCloudServices()) {
					// New buffers for each child here, so nothing needs clearing.
					StringBuffer regionCode = new StringBuffer();
					StringBuffer locationName = new StringBuffer();
					StringBuffer idBuffer = new StringBuffer();
					String json = CloudUtil.changeNotArrayDateToJson(item);

					m_bResult = mApp.getSurveyLogic().addNewCloudQuery(item.id, item.nodeId, item.requestId, item.tag, item.typeMark, item.bh, json, item.centerLon, item.centerLat, CloudMod.valueOf(item.mod), regionCode, locationName, idBuffer, strErr);
					if (!m_bResult) {
						success = false;
						ThreadUtil.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mProgressDialog.dismiss();
								ToastUtil.showMsg(mContext, "重新请求失败：" + strErr, 4000);
							}
						});
						break;
					}

					PubDef.CountyInfo info = new PubDef.CountyInfo();
					boolean hasCounty = UserDbManager.getInstance(mContext).getCountyNameByCode(regionCode.toString(), info, strErr);
					if (hasCounty) {
						item.regionName = info.name;
					}
					item.regionCode = regionCode.toString();
					item.locationName = locationName.toString();

					boolean isExist = CloudDbManager.getInstance(mContext).isExistCloudId(item.id, strErr);
					if (isExist) {
						oldIds.add(item.id);
					}
					item.id = idBuffer.toString();
				}
				if (success) {
					ThreadUtil.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mProgressDialog.dismiss();

							for (String oldId : oldIds) {
								CloudDbManager.getInstance(mContext).delCloudServiceFromDb(oldId, strErr);
							}
							for (CloudService item : root.getCloudServices()) {
								item.state = 0;
								item.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
								item.resultTime = "";
								boolean ret = CloudDbManager.getInstance(mContext).addNewCloudToDb(item, strErr);
								if(!ret) {
									ToastUtil.showMsg(mContext, "保存云查询数据到库中失败！---" + strErr);
								}
							}

							if (bhSortType == SortType.Asc) {// 按编号
								Collections.sort(filterCloudServices, new CloudRootComparator(Ascend, !IsSortTime));
							} else if (bhSortType == SortType.Desc) {
								Collections.sort(filterCloudServices, new CloudRootComparator(!Ascend, !IsSortTime));
							}
							if (timeSortType == SortType.Asc) { // 按时间
								Collections.sort(filterCloudServices, new CloudRootComparator(Ascend, IsSortTime));
							} else if (timeSortType == SortType.Desc) {
								Collections.sort(filterCloudServices, new CloudRootComparator(!Ascend, IsSortTime));
							}
							recyclerAdapter.updateData(filterCloudServices);
							loadMoreAdapter.notifyDataSetChanged();
						}
					});
				}
			}
		});
	}

	/**
	 * The next page index is the number of loaded rows divided by PAGE_SIZE; e.g. 40 loaded rows
	 * ask for page 2, the third page of twenty. The same applied filters as getDbClouds are
	 * passed, so later pages continue the first one.
	 */
	private void loadMoreDatas() {
		int pageIndex = filterCloudServices.size() / PAGE_SIZE;
		final List<CloudServiceRoot> pageResults = new ArrayList<CloudServiceRoot>();
		boolean ret = CloudDbManager.getInstance(mContext).getRootCloudQuerysFromDb(pageResults, mType, mShowFavoriteOnly, search_input_et.getText().toString().trim(), timeSortType, cloudType, pageIndex, PAGE_SIZE, strErr);
		if (!ret) {
			ToastUtil.showMsg(mContext, "从数据库中获取云查询数据失败！---" + strErr);
		} else {
			if (loadMoreAdapter != null) {
				loadMoreAdapter.loadingComplete();
				// RecyclerView does not allow adapter changes while it is computing a layout, so
				// in that case the footer update, append and notify are posted to run after the
				// current pass.
				if (recyclerView.isComputingLayout()) {
					recyclerView.post(new Runnable() {
						@Override
						public void run() {
							if (pageResults.size() == PAGE_SIZE) {
								loadMoreAdapter.setLoadMore(true);
							} else {
								loadMoreAdapter.setLoadMore(false);
							}
							filterCloudServices.addAll(pageResults);
							loadMoreAdapter.notifyDataSetChanged();
						}
					});
				} else {
					if (pageResults.size() == PAGE_SIZE) {
						loadMoreAdapter.setLoadMore(true);
					} else {
						loadMoreAdapter.setLoadMore(false);
					}
					filterCloudServices.addAll(pageResults);
					loadMoreAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Puts a new root at the front, turns off the favorites filter, clears the chips and re-sorts
	 * by descending time. The owner filter in mType is left as it is. When no adapter exists yet,
	 * the RecyclerView gets a plain adapter without the load-more wrapper.
	 */
	public void addNewCloud(CloudServiceRoot root) {
		List<CloudServiceRoot> allCloudServices = new ArrayList<CloudServiceRoot>(filterCloudServices);
		allCloudServices.add(0, root);
		filterCloudServices.clear();
		timeSortType = SortType.Desc;
		mShowFavoriteOnly = false;
		filterList.clear();
		filterLv.setVisibility(View.GONE);
		filterCloudServices.addAll(allCloudServices);
		Collections.sort(filterCloudServices, new CloudRootComparator(!Ascend, IsSortTime));
		if (recyclerAdapter == null) {
			recyclerAdapter = new RecyclerCloudServiceAdapter(mContext, filterCloudServices, true);
			recyclerView.setAdapter(recyclerAdapter);
		} else {
			recyclerAdapter.updateData(filterCloudServices);
		}
	}

	/**
	 * The database read is synchronous, so a pull refresh can stop its spinner as soon as
	 * getDbClouds returns.
	 */
	public void initData(RefreshType refreshType) {
		this.refreshType = refreshType;
		getDbClouds();
		if (refreshType == RefreshType.Refresh_pull) {
			srl.setRefreshing(false);
			refreshTv.setText("下拉刷新");
		}
	}

	@Override
	protected boolean isVisible() {
		// True only while the inflated layout exists and is shown; hiddenLayout and destroyLayout
		// both make it false.
		return cloudServiceLayout != null && cloudServiceLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * Sync step three. Shows the sync dialog sized to the remaining entries and walks them on a
	 * worker thread. Each pass stores the entry's basic info, skips it if a result is already
	 * stored or the network is gone, and otherwise downloads a result database (typeMark 0) or a
	 * PDF (typeMark 1). Every pass, skipped or failed, bumps mSynedNum once, and reaching the list
	 * size triggers the completion in updateDialogProgress.
	 */
	private void synCloud() {
		if (!mApp.isOnlineLogin()) {
			NEED_LOOP_NEW_CLOUD_RESULT = true;
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}

		if (!ConnectUtil.isNetworkConnected(mContext)) {
			NEED_LOOP_NEW_CLOUD_RESULT = true;
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}

	    if (uploadDialog == null) {
            uploadDialog = new DataExportDialog(mContext);
        }

        uploadDialog.setDetailVisible(true);
        uploadDialog.setCancelable(false);
        uploadDialog.setCanceledOnTouchOutside(false);

		if (mSynAllCloudServices != null) {
            uploadDialog.setMax(mSynAllCloudServices.size());
        }
        uploadDialog.setPercentFormat(new DecimalFormat("#0.0"));
        uploadDialog.setTitle("数据同步");
		uploadDialog.show();
		uploadDialog.setStatusText("数据同步中...");
		mSynedNum = 0;
		// Progress starts at zero; with an empty list this first call already equals the size, so
		// the completion path fires from here.
		updateDialogProgress(mSynedNum);

		new Thread(new Runnable() {
			@Override
			public void run() {
				mIsSyning = true;
				if (mSynAllCloudServices == null || mSynAllCloudServices.size() <= 0) {
					return;
				}

				for (int i = 0; i < mSynAllCloudServices.size(); ++i) {
					// Checked before each entry, so a cancel takes effect after the current entry.
					if (!mIsSyning) {
						break;
					}
					Log.i("haha", "云查询同步中: " + i);
					CloudService cloudService = mSynAllCloudServices.get(i);
					// A null entry still counts, so the total can be reached.
					if (cloudService == null) {
					    mSynedNum ++;
                        updateDialogProgress(mSynedNum);
						continue;
					}
					// A result-database entry without a download url has nothing to fetch.
					if (cloudService.typeMark == 0 && TextUtils.isEmpty(cloudService.url)) {
                        updateDialogProgress(++mSynedNum);
						continue;
					}

					// The basic record is stored before any of the skips below, so even entries
					// left without a result appear in the local list.
					CloudDbManager.getInstance(mContext).addCloudBasicInfoToDb(cloudService, strErr);
					//已有分析结果 直接更新
					int state = CloudDbManager.getInstance(mContext).getCloudServiceState(cloudService.id, strErr);
					// State 1 means a result is already stored locally, so nothing is downloaded.
					if (state == 1) {
                        updateDialogProgress(++mSynedNum);
						continue;
					}
					//无分析结果 没网直接更新
                    if (!ConnectUtil.isNetworkConnected(mContext)) {
                        updateDialogProgress(++mSynedNum);
                        continue;
                    }

                    boolean success = true;
					//无分析结果 有网 需要从服务器拿结果
					if (cloudService.typeMark == 0) {
						//下载分析结果到temp目录
                        success = mApp.getSurveyLogic().downloadCloudResult(cloudService.id, cloudService.url, strErr);
                        if (!success) {
                            updateDialogProgress(++mSynedNum);
                            continue;
                        }
                        // The file checked after the download: CLOUD_TEMP_PATH/<id>.db.
                        String tempDbFile = SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db";
                        if (!FileUtil.isFileExist(tempDbFile)) {
                            updateDialogProgress(++mSynedNum);
						    continue;
                        }

						long size = 0;
						try {
							size = FileUtil.getFileSize(tempDbFile);
						} catch (IOException e) {
							e.printStackTrace();
						}
						// A zero size marks the entry failed (state 3); the size also stays 0 when
						// reading it threw IOException.
						if (size == 0) {
                            cloudService.state = 3;
                            boolean ret = CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloudService, strErr);
                            if (!ret) {
                                Log.e("haha", "run: " + strErr);
                            }
                            updateDialogProgress(++mSynedNum);
                            continue;
                        }

						// Imports the downloaded database using the cloud node list; an import
						// failure skips the entry without changing its state.
						success = CloudDbManager.getInstance(mContext).importCloudFromDownload(mApp.getCloudNodeList(), tempDbFile, strErr);
						if (!success) {
                            updateDialogProgress(++mSynedNum);
							continue;
						}
					} else if (cloudService.typeMark == 1){
						// PDFs go under USER_PATH/cloud/pdf/<requestId>/<id>/.
						String pdfDir = SurveyApp.USER_PATH + File.separator + "cloud" + File.separator + "pdf" + File.separator + cloudService.requestId + File.separator + cloudService.id + File.separator;
						String pdfPrefix = cloudService.bh;
						// A numeric bh below the last stored analysis number plus 2 gets a NO.
						// prefix. Example: last number 10 and bh 11 give 11 < 12, so NO.11; bh 12
						// is not below 12 and stays 12. The file name is then prefix + tag +
						// p.pdf.
						if (StringUtil.isNumeric(cloudService.bh)) {
							int currentBh = Integer.valueOf(cloudService.bh);
							int dbBh = CloudDbManager.getInstance(mContext.getApplicationContext()).getLastAnalyseBh(strErr);
							if (currentBh < dbBh + 2) {
								pdfPrefix = "NO." + cloudService.bh;
							}
						}
						String fileName = pdfPrefix + cloudService.tag + "p.pdf";
						success = mApp.getSurveyLogic().downloadCloudAnalysePdf(pdfDir, fileName, 1, cloudService.requestId, cloudService.tag, strErr);
						if (!success) {
                            updateDialogProgress(++mSynedNum);
							continue;
						}

						cloudService.pdfPath = pdfDir + fileName;

						if (!FileUtil.isFileExist(cloudService.pdfPath)) {
                            updateDialogProgress(++mSynedNum);
							continue;
						}

						long size = 0;
						try {
							size = FileUtil.getFileSize(cloudService.pdfPath);
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (size == 0) {
                            cloudService.state = 3;
                            boolean ret = CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloudService, strErr);
                            if (!ret) {
                                Log.e("haha", "run: " + strErr);
                            }
                            updateDialogProgress(++mSynedNum);
                            continue;
                        }

                        // A path that is non-empty after StringUtil.getString marks the entry done
                        // (state 1) and saves the analysis; otherwise it is marked failed (state
                        // 3).
                        if (!TextUtils.isEmpty(StringUtil.getString(cloudService.pdfPath, "null", ""))) {
                            cloudService.state = 1;
                            success = CloudDbManager.getInstance(mContext).updateCloudAnalyze(cloudService, strErr);
                            if (!success) {
                                updateDialogProgress(++mSynedNum);
                                continue;
                            }
                        } else {
                            cloudService.state = 3;
                            success = CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloudService, strErr);
                            if (!success) {
                                updateDialogProgress(++mSynedNum);
                                continue;
                            }
                        }
					}
                    // The single count for an entry that ran to the end, including one whose
                    // typeMark is neither 0 nor 1.
                    updateDialogProgress(++mSynedNum);
				}
			}
		}).start();

		// Cancelling stops the worker before the next entry, restores the loop flag, closes the
		// dialog and reloads silently.
		uploadDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NEED_LOOP_NEW_CLOUD_RESULT = true;
                mIsSyning = false;
                if (uploadDialog != null) {
                    uploadDialog.dismiss();
                }
                initData(RefreshType.Refresh_silent);
            }
        });
	}

    /**
     * Posts to the UI thread. When syn equals the total (e.g. the fifth of 5 entries), it restores
     * the loop flag and, 500 ms later, closes the dialog, reloads silently and toasts.
     */
    private void updateDialogProgress(final int syn) {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (uploadDialog != null) {
                    uploadDialog.updateProgress(syn, mSynAllCloudServices.size());
                }

                if (syn == mSynAllCloudServices.size()) {
                    NEED_LOOP_NEW_CLOUD_RESULT = true;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (uploadDialog != null) {
                                uploadDialog.dismiss();
                            }
                            initData(RefreshType.Refresh_silent);
                            ToastUtil.showMsg(mContext, "同步完成");
                        }
                    },500);
                }
            }
        });
    }

    /**
     * Same completion rule as updateDialogProgress, applied to mProgressDialog; the message shows
     * mSynedNum as read when the post runs, not syn.
     */
    private void updateProgress(final int syn) {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null) {
                    mProgressDialog.setProgress(syn);
                    String msg = String.format("正在同步第%s/%s条记录……", mSynedNum, mSynAllCloudServices.size());
                    mProgressDialog.setMessage(msg);
                }

                if (syn == mSynAllCloudServices.size()) {
                    NEED_LOOP_NEW_CLOUD_RESULT = true;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                            initData(RefreshType.Refresh_silent);
                            ToastUtil.showMsg(mContext, "同步完成");
                        }
                    },500);
                }
            }
        });
    }

	/**
	 * 隐藏日期选择器中的“日”
	 */
	private void hideDay(DatePicker datePicker) {
		try {
			// From API 21 the day spinner is found by the system id named day; a 0 id or a missing
			// view leaves the picker unchanged.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				int daySpinnerId = Resources.getSystem().getIdentifier("day", "id", "android");
				if (daySpinnerId != 0) {
					View daySpinner = datePicker.findViewById(daySpinnerId);
					if (daySpinner != null) {
						daySpinner.setVisibility(View.GONE);
					}
				}
			} else {
				// 低版本通过反射取得“日”控件
				Field[] datePickerFields = datePicker.getClass().getDeclaredFields();
				// Fields named mDaySpinner or mDayPicker are read by reflection and hidden. If
				// reading fails, dayPicker stays a plain Object, the cast throws, and the outer
				// catch absorbs it.
				for (Field datePickerField : datePickerFields) {
					if ("mDaySpinner".equals(datePickerField.getName()) || "mDayPicker".equals(datePickerField.getName())) {
						datePickerField.setAccessible(true);
						Object dayPicker = new Object();
						try {
							dayPicker = datePickerField.get(datePicker);
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
						((View) dayPicker).setVisibility(View.GONE);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For outside callers after a favorite changes elsewhere: only in favorites-only mode is an
	 * un-favorited service removed from the adapter; otherwise nothing is redrawn here.
	 */
	public void changeFavoriteState(CloudService cloudService) {
		if (recyclerAdapter != null && mShowFavoriteOnly && !cloudService.isFavorite) {
			recyclerAdapter.removeItem(cloudService);
		}
	}

	@Override
	protected void addLayout() {
		// Inflates only while the layout field is null: after destroyLayout nulls it, initUI runs
		// again, rebuilding the views and registering fresh receivers. A layout that is already
		// attached is only made visible.
		if (!ViewUtil.checkViewAdded(mUiContainer, cloudServiceLayout)) {
			if (cloudServiceLayout == null) {
				initUI();
			}
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mUiContainer.addView(cloudServiceLayout, params);
		} else {
			cloudServiceLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化筛选下拉框控件等基本信息
	 */
	private void initFilterUI() {
		filter_frame = cloudServiceLayout.findViewById(R.id.cloudservice_filter_frame);
		filter_content = cloudServiceLayout.findViewById(R.id.cloudservice_filter_content);

		filter_type = cloudServiceLayout.findViewById(R.id.cloudservice_filter_type);
		filter_type_iv = (ImageView) cloudServiceLayout.findViewById(R.id.cloudservice_filter_type_iv);
		filter_type_content = cloudServiceLayout.findViewById(R.id.cloudservice_filter_type_content);
		filter_type_my = (TextView) cloudServiceLayout.findViewById(R.id.cloudservice_filter_type_my);
		filter_type_share = (TextView) cloudServiceLayout.findViewById(R.id.cloudservice_filter_type_share);

		filter_favorite = cloudServiceLayout.findViewById(R.id.cloudservice_filter_favorite);
		filter_favorite_iv = (ImageView) cloudServiceLayout.findViewById(R.id.cloudservice_filter_favorite_iv);
		filter_favorite_content = cloudServiceLayout.findViewById(R.id.cloudservice_filter_favorite_content);
		filter_favorite_check = (ImageView) cloudServiceLayout.findViewById(R.id.cloudservice_filter_favorite_check);

		filter_time = cloudServiceLayout.findViewById(R.id.cloudservice_filter_time);
		filter_time_iv = (ImageView) cloudServiceLayout.findViewById(R.id.cloudservice_filter_time_iv);
		filter_time_content = cloudServiceLayout.findViewById(R.id.cloudservice_filter_time_content);
		filter_time_sort_asc = (TextView) cloudServiceLayout.findViewById(R.id.cloudservice_filter_time_asc);
		filter_time_sort_desc = (TextView) cloudServiceLayout.findViewById(R.id.cloudservice_filter_time_desc);

		filter_ok = (TextView) cloudServiceLayout.findViewById(R.id.cloudservice_filter_ok);
		filter_reset = (TextView) cloudServiceLayout.findViewById(R.id.cloudservice_filter_reset);

		ll_search = cloudServiceLayout.findViewById(R.id.ll_search);
		search_input_et = (GwEditText) cloudServiceLayout.findViewById(R.id.search_input_et);
		search_input_tips = cloudServiceLayout.findViewById(R.id.search_input_tips);

		// Tapping the dim area around the panel closes it without applying the draft.
		filter_frame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (filter_frame.getVisibility() == View.VISIBLE) {
					filter_frame.setVisibility(View.GONE);
					filterView.setSelected(false);
				}
			}
		});

		// Consumes every touch inside the panel so it never reaches the frame's close listener.
		filter_content.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		filter_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (filter_type_content.getVisibility() == View.VISIBLE) {
					filter_type_content.setVisibility(View.GONE);
					filter_type_iv.setImageResource(R.drawable.arror_down);
				} else {
					filter_type_content.setVisibility(View.VISIBLE);
					filter_type_iv.setImageResource(R.drawable.arror_up);
				}
			}
		});

		filter_favorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (filter_favorite_content.getVisibility() == View.VISIBLE) {
					filter_favorite_content.setVisibility(View.GONE);
					filter_favorite_iv.setImageResource(R.drawable.arror_down);
				} else {
					filter_favorite_content.setVisibility(View.VISIBLE);
					filter_favorite_iv.setImageResource(R.drawable.arror_up);
				}
			}
		});
		// Choosing the same owner twice returns the draft to TYPE_NONE; the two owner options
		// exclude each other.
		filter_type_my.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == TYPE_MY)
					type = TYPE_NONE;
				else
					type = TYPE_MY;
				refreshFilterTypeView(type);
			}
		});
		filter_type_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == TYPE_SHARE)
					type = TYPE_NONE;
				else
					type = TYPE_SHARE;
				refreshFilterTypeView(type);
			}
		});
		// Toggles the draft favorites flag only; the list does not change until OK.
		filter_favorite_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFavoriteOnly = !showFavoriteOnly;
				refreshFilterFavoriteView(showFavoriteOnly);
			}
		});

		filter_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (filter_time_content.getVisibility() == View.VISIBLE) {
					filter_time_content.setVisibility(View.GONE);
					filter_time_iv.setImageResource(R.drawable.arror_down);
				} else {
					filter_time_content.setVisibility(View.VISIBLE);
					filter_time_iv.setImageResource(R.drawable.arror_up);
				}
			}
		});
		// Unlike the owner and favorites drafts, the time buttons write timeSortType directly, so
		// the new order is used by the next reload even if the panel is closed without OK. Tapping
		// the selected order again sets None.
		filter_time_sort_asc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (timeSortType == SortType.Asc) {
					timeSortType = SortType.None;
				} else {
					timeSortType = SortType.Asc;
				}
				refreshTimeSortView();
			}
		});
		filter_time_sort_desc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (timeSortType == SortType.Desc) {
					timeSortType = SortType.None;
				} else {
					timeSortType = SortType.Desc;
				}
				refreshTimeSortView();
			}
		});
		// Reset restores the panel defaults: no owner filter, favorites off, descending time.
		filter_reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFavoriteOnly = false;
				type = TYPE_NONE;
				timeSortType = SortType.Desc;
				refreshFilterFavoriteView(showFavoriteOnly);
				refreshFilterTypeView(type);
				refreshTimeSortView();
			}
		});
		// Copies the drafts into the applied fields, rebuilds the chips (owner first, then
		// favorites) and reloads. If any chip exists, the matching row count, from
		// getRootCloudQueryCount with the same arguments as the page query, shows for 3 seconds;
		// e.g. owner mine plus favorites gives two chips.
		filter_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				filterList.clear();
				mType = type;
				if (mType == TYPE_MY) {
					filterList.add("我的");
				} else if (mType == TYPE_SHARE) {
					filterList.add("分享");
				}
				mShowFavoriteOnly = showFavoriteOnly;
				if (mShowFavoriteOnly) {
					filterList.add("仅显示收藏");
				}

				if (filterList.size() > 0) {
					filterLv.setVisibility(View.VISIBLE);
					if (filterAdapter == null) {
						filterAdapter = new CloudServiceFilterAdapter(filterList);
						filterLv.setAdapter(filterAdapter);
					} else {
						filterAdapter.notifyDataSetChanged();
					}
				} else {
					filterLv.setVisibility(View.GONE);
				}

				getDbClouds();
				if (filterList.size() > 0) {
					handler.removeCallbacks(hideNumView);
					tv_filter_num.setText("共筛选出" + CloudDbManager.getInstance(mContext.getApplicationContext()).getRootCloudQueryCount(mType, mShowFavoriteOnly, search_input_et.getText().toString().trim(), timeSortType, cloudType, strErr) + "条");
					tv_filter_num.setVisibility(View.VISIBLE);
					handler.postDelayed(hideNumView, 3000);
				} else {
					tv_filter_num.setVisibility(View.GONE);
				}
				filter_frame.setVisibility(View.GONE);
				filterView.setSelected(false);
			}
		});
	}

	@Override
	public void backBtnClick() {
		// The back label shows the cancel text only in selection mode, set by reportView's click,
		// so this branch leaves that mode and clears every loaded root's selection.
		if ("取消".equals(titleBackTv.getText().toString())) {
			titleBackTv.setText("返回");
			titleBackTv.setTextColor(ContextCompat.getColor(mContext, R.color.black));
			titleRightTv.setText(STR_SYN);
			titleRightIv.setVisibility(View.VISIBLE);
			reportView.setVisibility(View.VISIBLE);
			declareLayout.setVisibility(View.VISIBLE);
			delLayout.setVisibility(View.GONE);
			for (CloudServiceRoot root : filterCloudServices) {
				root.setSelected(false);
			}
			recyclerAdapter.updateView(false);
			loadMoreAdapter.notifyDataSetChanged();
		} else {
			destroyLayout();
			((MainActivity)mContext).showDefaultLayers();
			((MainActivity)mContext).getMapMgr().setStateShow(6);
			super.backBtnClick();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initUI() {
		// Inflated without a parent; addLayout attaches it at match-parent size.
		cloudServiceLayout = (ViewGroup) mInflater.inflate(R.layout.cloud_services, null);
		backView = cloudServiceLayout.findViewById(R.id.cloud_service_back);
		titleRightView = cloudServiceLayout.findViewById(R.id.cloudservices_right);
		titleRightIv = (ImageView) cloudServiceLayout.findViewById(R.id.cloudservices_right_iv);
		titleRightTv = (TextView) cloudServiceLayout.findViewById(R.id.cloudservices_right_tv);
		titleBackTv = (TextView) cloudServiceLayout.findViewById(R.id.title_back_tv);
		delLayout = (LinearLayout) cloudServiceLayout.findViewById(R.id.ly_delete);
		declareLayout = (LinearLayout) cloudServiceLayout.findViewById(R.id.ly_declare);
		reportView = cloudServiceLayout.findViewById(R.id.cloudservices_report);
		reportView.setVisibility(View.GONE);
		pointView = cloudServiceLayout.findViewById(R.id.cloud_query_point);
		polygonView = cloudServiceLayout.findViewById(R.id.cloud_query_polygon);
		cloudVipView = cloudServiceLayout.findViewById(R.id.cloud_query_vip);
		frontLineVip = cloudServiceLayout.findViewById(R.id.front_line_cloud_query_vip);

		typeQueryView = cloudServiceLayout.findViewById(R.id.type_query);
		tvQuery = (TextView) cloudServiceLayout.findViewById(R.id.tv_query);
		typeAnalyseView = cloudServiceLayout.findViewById(R.id.type_analyse);
		tvAnalyse = (TextView) cloudServiceLayout.findViewById(R.id.tv_analyse);
		if (cloudType == 0) {
			tvQuery.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
			tvAnalyse.setTextColor(ContextCompat.getColor(mContext, R.color.normal_text_color));
		} else {
			tvQuery.setTextColor(ContextCompat.getColor(mContext, R.color.normal_text_color));
			tvAnalyse.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
		}

		timeSortView = cloudServiceLayout.findViewById(R.id.cloudservice_time);
		timeSortIv = (ImageView) cloudServiceLayout.findViewById(R.id.cloudservice_time_iv);
		timeSortIv.setImageResource(R.mipmap.drop);
		bhSortView = cloudServiceLayout.findViewById(R.id.cloudservice_sort_bh);
		bhSortIv = (ImageView) cloudServiceLayout.findViewById(R.id.cloudservice_bh_iv);
		bhSortIv.setImageResource(R.mipmap.sort);

		filterView = cloudServiceLayout.findViewById(R.id.cloudservice_filter);
		tv_filter_num = (TextView) cloudServiceLayout.findViewById(R.id.tv_filter_num);
		refreshTv = (TextView) cloudServiceLayout.findViewById(R.id.cloudservice_refresh_tv);
		srl = (SwipeRefreshLayout) cloudServiceLayout.findViewById(R.id.cloudservice_sfl);
		recyclerView = (RecyclerView) cloudServiceLayout.findViewById(R.id.cloudservice_rv);
		filterLv = (HorizontalListView) cloudServiceLayout.findViewById(R.id.cloudservice_filter_lv);
		srl.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.RED);

		offline_tips = cloudServiceLayout.findViewById(R.id.offline_tips);
		refreshOfflineTips();

		// The getCloudVipDetail entry and its divider appear when Common.isJilinUser or
		// Common.isExpert is true and stay hidden otherwise.
		if (Common.isJilinUser(mContext)) {
			frontLineVip.setVisibility(View.VISIBLE);
			cloudVipView.setVisibility(View.VISIBLE);
		} else if (Common.isExpert(mContext)) {
			frontLineVip.setVisibility(View.VISIBLE);
			cloudVipView.setVisibility(View.VISIBLE);
		} else {
			frontLineVip.setVisibility(View.GONE);
			cloudVipView.setVisibility(View.GONE);
		}

		// initFilterUI must come before initClick, which adds the text watcher to the
		// search_input_et that initFilterUI finds; initBroadcast comes last.
		initFilterUI();

		initClick();
		initBroadcast();
	}

	/**
	 * 初始化点击监听
	 */
	private void initClick() {
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backBtnClick();
			}
		});
		reportView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Enters selection mode; the cancel label set here is what backBtnClick tests to
				// leave it.
				titleRightTv.setText(STR_SELECT_ALL);
				titleBackTv.setText("取消");
				titleBackTv.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
				declareLayout.setVisibility(View.GONE);
				delLayout.setVisibility(View.VISIBLE);
				reportView.setVisibility(View.GONE);
				titleRightIv.setVisibility(View.GONE);
				recyclerAdapter.updateView(true);
				loadMoreAdapter.notifyDataSetChanged();
			}
		});

		pointView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// New requests need an online login and a network; each check toasts and stops.
				if (!mApp.isOnlineLogin()) {
					ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
					return;
				}

				if (!ConnectUtil.isNetworkConnected(mContext)) {
					ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
					return;
				}

				addNewService(false);
			}
		});

		polygonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mApp.isOnlineLogin()) {
					ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
					return;
				}

				if (!ConnectUtil.isNetworkConnected(mContext)) {
					ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
					return;
				}

				addNewService(true);
			}
		});

		cloudVipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The entry only shows a message that the function is not yet available.
				ToastUtil.showMsg(mContext, R.string.function_to_be_online);
			}
		});

		timeSortView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cycles Asc to Desc, Desc to Asc and None to Desc, clearing the number order each
				// time, then reloads with the new time order.
				timeSortView.setSelected(true);
				if (timeSortType == SortType.Asc) { // 按时间
					timeSortType = SortType.Desc;
					timeSortIv.setImageResource(R.mipmap.drop);

					bhSortType = SortType.None;
					bhSortIv.setImageResource(R.mipmap.sort);
				} else if (timeSortType == SortType.Desc) {
					timeSortType = SortType.Asc;
					timeSortIv.setImageResource(R.mipmap.rise);

					bhSortType = SortType.None;
					bhSortIv.setImageResource(R.mipmap.sort);
				} else {
					timeSortType = SortType.Desc;
					timeSortIv.setImageResource(R.mipmap.drop);

					bhSortType = SortType.None;
					bhSortIv.setImageResource(R.mipmap.sort);
				}
				getDbClouds();
			}
		});
		bhSortView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same cycle for the number order, which sets the time order to None; getDbClouds
				// then queries with timeSortType None, since bhSortType is not passed to the
				// database.
				if (bhSortType == SortType.Asc) { // 按编号
					bhSortType = SortType.Desc;
					bhSortIv.setImageResource(R.mipmap.drop);

					timeSortType = SortType.None;
					timeSortIv.setImageResource(R.mipmap.sort);
				} else if (bhSortType == SortType.Desc) {
					bhSortType = SortType.Asc;
					bhSortIv.setImageResource(R.mipmap.rise);

					timeSortType = SortType.None;
					timeSortIv.setImageResource(R.mipmap.sort);
				} else {
					bhSortType = SortType.Desc;
					bhSortIv.setImageResource(R.mipmap.drop);

					timeSortType = SortType.None;
					timeSortIv.setImageResource(R.mipmap.sort);
				}
				getDbClouds();
			}
		});

		filterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				filterView.setSelected(true);
				showFilterView();
			}
		});

		srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull to refresh reloads from the database with pull-style feedback.
				refreshTv.setText("加载中");
				initData(RefreshType.Refresh_pull);
			}
		});

		recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
		filterLv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chip's text says which applied filter to drop: the favorites chip, a chip
				// holding the year word (time-limit fields), or an owner chip. The list is
				// reloaded, then the chip removed; the count label follows the same rule as the OK
				// button.
				String type = filterList.get(position);
				if (type.contains("收藏")) {
					mShowFavoriteOnly = false;
				} else if (type.contains("年")) {
					mIsTimeLimit = false;
					isTimeLimit = false;
					filterYear = 0;
					filterMonth = 0;
				} else if (type.contains("我的") || type.contains("分享")) {
					mType = TYPE_NONE;
				}
				getDbClouds();
				filterList.remove(position);
				if (filterList.size() > 0) {
					filterAdapter.notifyDataSetChanged();
					handler.removeCallbacks(hideNumView);
					tv_filter_num.setText("共筛选出" + CloudDbManager.getInstance(mContext.getApplicationContext()).getRootCloudQueryCount(mType, mShowFavoriteOnly, search_input_et.getText().toString().trim(), timeSortType, cloudType, strErr) + "条");
					tv_filter_num.setVisibility(View.VISIBLE);
					handler.postDelayed(hideNumView, 3000);
				} else {
					filterLv.setVisibility(View.GONE);
					tv_filter_num.setVisibility(View.GONE);
				}
			}
		});

		titleRightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The visible text picks the action: sync starts getAllClouds, select-all marks
				// every loaded root and flips the label to select-none, and select-none does the
				// reverse.
				if (STR_SYN.equals(titleRightTv.getText().toString())) {
					getAllClouds();
				} else if (STR_SELECT_ALL.equals(titleRightTv.getText().toString())) {
					for (CloudServiceRoot root : filterCloudServices) {
						root.setSelected(true);
					}
					recyclerAdapter.updateView(true);
					loadMoreAdapter.notifyDataSetChanged();
					titleRightTv.setText(STR_UNSELECT_ALL);
				} else if (STR_UNSELECT_ALL.equals(titleRightTv.getText().toString())) {
					for (CloudServiceRoot root : filterCloudServices) {
						root.setSelected(false);
					}
					recyclerAdapter.updateView(true);
					loadMoreAdapter.notifyDataSetChanged();
					titleRightTv.setText(STR_SELECT_ALL);
				}
			}
		});
        delLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One report bean per selected loaded root is built before backBtnClick, which is
                // still in selection mode and so clears every selection; calling it first would
                // leave the list empty.
                List<CloudServiceReportBean> beanList = new ArrayList<>();
                for(CloudServiceRoot cloudServiceRoot : filterCloudServices) {
                    if (cloudServiceRoot.isSelected()) {
                        CloudServiceReportBean bean = new CloudServiceReportBean();
                        bean.bh = cloudServiceRoot.getName();
                        bean.id = cloudServiceRoot.getRequestId();
                        bean.requestTime = cloudServiceRoot.getTime();
                        bean.state = cloudServiceRoot.getState();
                        beanList.add(bean);
                    }
                }
                if (beanList.size() > 0) {
                    backBtnClick();
                    Intent intent = new Intent(mContext, CloudServiceReportActivity.class);
                    // The list is passed as a Serializable extra to CloudServiceReportActivity.
                    intent.putExtra("list", (Serializable) beanList);
                    mContext.startActivity(intent);
                } else {
                    ToastUtil.showMsg(mContext, "请选择错误信息！");
                }
            }
        });
		ll_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps the hint for the edit box, focuses it and opens the keyboard.
				search_input_tips.setVisibility(View.GONE);
				search_input_et.setVisibility(View.VISIBLE);
				search_input_et.setFocusable(true);
				search_input_et.setFocusableInTouchMode(true);
				search_input_et.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(search_input_et, 0);
			}
		});
		search_input_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit reloads the first page with the new trimmed text; typing three
				// characters runs three database reads.
				getDbClouds();
			}
		});

		typeQueryView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching between query (0) and analysis (1) reloads only when the mode actually
				// changes.
				if (cloudType != 0) {
					cloudType = 0;
					tvQuery.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
					tvAnalyse.setTextColor(ContextCompat.getColor(mContext, R.color.normal_text_color));
					getDbClouds();
				}
			}
		});

		typeAnalyseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cloudType != 1) {
					cloudType = 1;
					tvQuery.setTextColor(ContextCompat.getColor(mContext, R.color.normal_text_color));
					tvAnalyse.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
					getDbClouds();
				}
			}
		});
	}

	private void refreshFilterTypeView(int type) {
		// A value other than the three types leaves both options as they were.
		switch (type) {
		case TYPE_NONE:
			filter_type_my.setSelected(false);
			filter_type_share.setSelected(false);
			break;
		case TYPE_MY:
			filter_type_my.setSelected(true);
			filter_type_share.setSelected(false);
			break;
		case TYPE_SHARE:
			filter_type_my.setSelected(false);
			filter_type_share.setSelected(true);
			break;
		}
	}

	private void refreshFilterFavoriteView(boolean showFavoriteOnly) {
		if (showFavoriteOnly) {
			filter_favorite_check.setImageResource(R.drawable.icon_check_rec_sel);
		} else {
			filter_favorite_check.setImageResource(R.drawable.icon_check_rec_normal);
		}
	}

	private void showFilterView() {
		// Opens the panel with the drafts reset to the applied values, so edits abandoned last
		// time are discarded.
		filter_frame.setVisibility(View.VISIBLE);
		showFavoriteOnly = mShowFavoriteOnly;
		type = mType;
		refreshFilterFavoriteView(showFavoriteOnly);
		refreshFilterTypeView(type);
		refreshTimeSortView();
	}

	private void refreshTimeSortView() {
		if (timeSortType == SortType.Asc) {
			filter_time_sort_asc.setSelected(true);
			filter_time_sort_desc.setSelected(false);
		} else if (timeSortType == SortType.Desc) {
			filter_time_sort_asc.setSelected(false);
			filter_time_sort_desc.setSelected(true);
		} else {
			filter_time_sort_asc.setSelected(false);
			filter_time_sort_desc.setSelected(false);
		}
	}

	private void sortCloudServices() {
		// Same two stable passes as in the re-send paths: number order first, then time order,
		// which wins when both are set.
		if (bhSortType == SortType.Asc) {// 按编号
			Collections.sort(filterCloudServices, new CloudRootComparator(Ascend, !IsSortTime));
		} else if (bhSortType == SortType.Desc) {
			Collections.sort(filterCloudServices, new CloudRootComparator(!Ascend, !IsSortTime));
		}
		if (timeSortType == SortType.Asc) { // 按时间
			Collections.sort(filterCloudServices, new CloudRootComparator(Ascend, IsSortTime));
		} else if (timeSortType == SortType.Desc) {
			Collections.sort(filterCloudServices, new CloudRootComparator(!Ascend, IsSortTime));
		}
	}

	private void initBroadcast() {
		// Four actions are registered on mContext; each initUI run registers new receiver objects,
		// and destroyLayout unregisters them.
		mCloudAddBroadcast = new CloudAddReceiver();
		mContext.registerReceiver(mCloudAddBroadcast, new IntentFilter("basic.cloud.add"));

		mNewCloudResultBroadcast = new NewCloudResultReceiver();
		mContext.registerReceiver(mNewCloudResultBroadcast, new IntentFilter("new.cloud.result"));

		mNoCloudResultBroadcast = new NoCloudResultReceiver();
		mContext.registerReceiver(mNoCloudResultBroadcast, new IntentFilter("cloud.result.none"));

		mRenameCloudBroadcast = new RenameCloudReceiver();
		mContext.registerReceiver(mRenameCloudBroadcast, new IntentFilter("cloud.rename"));
	}

	private void unregistBroadcast() {
		// The null checks and nulling make a second call do nothing.
		if (mCloudAddBroadcast != null) {
			mContext.unregisterReceiver(mCloudAddBroadcast);
			mCloudAddBroadcast = null;
		}
		if (mNewCloudResultBroadcast != null) {
			mContext.unregisterReceiver(mNewCloudResultBroadcast);
			mNewCloudResultBroadcast = null;
		}
		if (mNoCloudResultBroadcast != null) {
			mContext.unregisterReceiver(mNoCloudResultBroadcast);
			mNoCloudResultBroadcast = null;
		}
		if (mRenameCloudBroadcast != null) {
			mContext.unregisterReceiver(mRenameCloudBroadcast);
			mRenameCloudBroadcast = null;
		}
	}

	@Override
	public void destroyLayout() {
		// Dropping the layout and adapters makes the next addLayout rebuild from scratch; the
		// applied owner, favorites, sort orders and mode go back to their defaults. Receivers are
		// unregistered even when no layout exists.
		if (cloudServiceLayout != null) {
			mUiContainer.removeView(cloudServiceLayout);
			cloudServiceLayout = null;
			recyclerAdapter = null;
			loadMoreAdapter = null;
			filterAdapter = null;

			mShowFavoriteOnly = false;
			mType = TYPE_NONE;
			timeSortType = SortType.Desc;
			bhSortType = SortType.None;
			cloudType = 1;
		}
		unregistBroadcast();
	}

	@Override
	public void hiddenLayout() {
		// Hides the keyboard through the window's decor view token and hides the layout, keeping
		// views and receivers so CloudAddReceiver can still mark a pending reload.
		if (cloudServiceLayout != null) {
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
			cloudServiceLayout.setVisibility(View.GONE);
		}
	}

	public void refreshData() {
		// Silent reload for outside callers.
		initData(RefreshType.Refresh_silent);
	}

	public void refreshOfflineTips() {
		// The offline banner shows whenever the network or the online login is missing.
		if (ConnectUtil.isNetworkConnected(mContext) && mApp.isOnlineLogin()) {
			offline_tips.setVisibility(View.GONE);
		} else {
			offline_tips.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void showLayout() {
		// The base class runs first, then the layout is attached; mIsCloudAdd is cleared because
		// this full reload already covers any pending add.
		super.showLayout();
		addLayout();
		mIsCloudAdd = false;
		// Refresh_progress only matters to mHandler's failure and report branches; getDbClouds
		// itself shows no dialog.
		initData(RefreshType.Refresh_progress);
		((MainActivity)mContext).hideOverlay();
	}

    @Override
    public void showLayoutFromStack() {
        // Returning from a deeper screen keeps the current list and reloads only when a new basic
        // result or an add broadcast arrived in the meantime.
        addLayout();
        if (mHasNewBasicResult) {
            getDbClouds();
            mHasNewBasicResult = false;
        }
        if (mIsCloudAdd) {
            initData(RefreshType.Refresh_pull);
            mIsCloudAdd = false;
        }
    }

    /**
     * How a reload reports itself: through the progress dialog, through the pull spinner, or not
     * at all.
     */
    public enum RefreshType {
		Refresh_progress, Refresh_pull, Refresh_silent
	}

}
