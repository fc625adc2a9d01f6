/*
 * Drives the plot list screen for one configured survey task: it builds the views, wires their
 * clicks, and passes every list reload through the presenter, which calls back into
 * setRecyclerDatas and onLoadMoreResult. Loaded rows live in two structures. tuben is the
 * displayed list and is shared with the adapter. tubanMap maps f_id to row and carries selection
 * across reloads. The current work area, chosenRegion, is stored per user and task in shared
 * preferences and in the lower-config record, and it narrows counts and upload filters. addLayout
 * must build the views before initData or setData runs. While the screen is visible, broadcast
 * receivers and a 30-second handler task keep the list and the work area current.
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.app.SortType;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.AreaFilterExpandAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.ConfigTuBanListAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.presenter.ConfigTaskListPresenter;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioPathUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.view.ShareDialog;
import com.garralin.cloudquery_cqhxjs.workmate.bean.ArchiveTemplateBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.ProgressDilogUtil;
import com.garralin.cloudquery_cqhxjs.util.UAVutil;
import java.util.Iterator;
import android.content.IntentFilter;
import android.support.v4.util.ArraySet;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_cqhxjs.configtask.upload.ConfigTaskUploadManager;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import garralin.tdtlibrary.util.GeoPoint;
import java.util.Date;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.graphics.Color;
import android.widget.ExpandableListView;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.RegionExpandAdapter;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import java.util.concurrent.TimeUnit;
import android.view.Gravity;
import android.view.WindowManager;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.regist.activity.RegionMultiSelectActivity;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.mobile.core.MapPos;
import android.widget.Button;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.workmate.ShareActivity;
import com.wenld.multitypeadapter.base.ViewHolder;
import android.app.Activity;
import android.view.inputmethod.InputMethodManager;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.cloudquery_cqhxjs.configtask.db.EnumDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ParserConfigTaskManager;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The lifecycle overrides decide when views are inflated, receivers registered and the area timer
 * scheduled: addLayout, showLayout, showLayoutFromStack, hiddenLayout, destroyLayout and
 * backBtnClick.
 */
public class ConfigTaskListMgr extends BaseLayout {

    private static final String F_REQUESTID = "f_requestid";
    /**
     * shareHandler handles these two codes as the archive download result. downloadGalleryPdf
     * posts the literal values 1 and 2, which match them.
     */
    private static final int GALLERY_ARCHIVE_FAIL = 2;
    private static final int GALLERY_ARCHIVE_SUCCESS = 1;
    private ViewGroup rootView;
    private TextView tv_title_right;
    private View view_title_right;
    /**
     * Assigned each time the share popup opens, for the tapped plot's task database.
     * downloadGalleryPdf reads it to load that plot's media rows, so the popup must have run
     * first.
     */
    private ConfigTaskDataManager dataManager;
    private ConfigTaskInfo taskInfo;
    private LinearLayout titleBack;
    private TextView titleTv;
    private ImageView iv_title_right;
    private SwipeRefreshLayout swipeRefreshLayout;
    private GwEditText configTaskListEtKey;
    private TextView configTaskListTvSearch;
    private RecyclerView configTaskListRecycler;
    /**
     * The list adapter. Its isManager flag, switched through updateView, marks batch mode, where
     * rows show check boxes and item clicks are ignored.
     */
    private ConfigTuBanListAdapter commomAdapter;
    private com.wenld.multitypeadapter.CommonAdapter adapter;
    /**
     * Wraps commomAdapter with a loading footer. Every refresh in this class goes through this
     * wrapper, never through the inner adapter.
     */
    private com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2 loadMoreAdapter;
    /**
     * Created lazily in initData. setData sets it to null before initData after a database update,
     * so the rebuilt presenter gets the new field list. destroyLayout drops it.
     */
    private ConfigTaskListPresenter presenter;

    /**
     * Rows in display order. The adapter receives this same list instance through setDatas, so
     * adding to or removing from it changes what the recycler shows once notified.
     */
    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    /**
     * Keyed by each row's f_id value, so a fresh page can inherit the chosen flag of an earlier
     * object with the same id. Rows without an f_id are shown but never enter this map. Every
     * "selected n items" count is computed from it.
     */
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();

    private View title_layout;
    private LinearLayout bottomLayout;

    /**
     * 菜单布局
     */
    private View popView;
    private PopupWindow popupWindow;
    private RelativeLayout view_task_tb_all;
    private RelativeLayout view_task_tb_my;
    private TextView tv_task_tb_all;
    private TextView tv_task_tb_my;
    private View task_tb_all_divider;
    private View task_tb_my_divider;
    private LinearLayout configTaskListManageLayout;
    private LinearLayout configTaskListBottomAdd;
    private LinearLayout configTaskListBottomUpload;
    private TextView configTaskListBottomAddTv;
    private TextView configTaskListBottomUploadTv;
    private LinearLayout configTaskListBottomLayout;

    private View tv_start_search;
    private View tv_cancel_search;
    private View view_search;
    private View iv_manage;
    private View ly_title_zjd_tdyt, ly_content_zjd_tdyt;
    private ImageView iv_zjd_tdyt;
    private View ly_title_zjd_qlrlx, ly_content_zjd_qlrlx;
    private ImageView iv_zjd_qlrlx;
    /**
     * 新消息提示
     */
    private View config_new_msg_tv;

    private LinearLayout configTaskFilter;
    private ImageView configTaskFilterIv;
    private LinearLayout configTaskSortTime;
    private ImageView configTaskSortTimeIv;
    private TextView configTaskSortTimeTv;
    /**
     * Toggled only by changeTimeSortType, which mirrors it into mFilterBean's sort before
     * reloading.
     */
    private SortType timeSortType = SortType.Desc;
    /**
     * 筛选界面
     */
    private FrameLayout filterFrame;
    private TextView reset;
    private TextView ok;
    private TextView tvFilter;
    private LinearLayout lyFilterDczf;
    private TextView tvDczfWdc;
    private TextView tvDczfYdc;
    private TextView tvDczfWtj;
    private TextView tvDczfYtj;
    private TextView tvDczfBcdc;
    /**
     * Every toggle TextView of the filter panel, in the order initUi adds them. The trimmed label
     * of each selected toggle becomes a filter token.
     */
    private List<View> dczfFilterViews = new ArrayList<>();
    private List<String> dczfFilterStr = new ArrayList<>();
    private LinearLayout lyTitleDczfStatus;
    private ImageView ivDczfLevelStatus;
    private LinearLayout lyContentDczfStatus;
    private LinearLayout lyTitleDczfStatusTj;
    private ImageView ivDczfLevelStatusTj;
    private LinearLayout lyContentDczfStatusTj;
    private RecyclerView recycler_filter_area;
    private com.wenld.multitypeadapter.CommonAdapter areaFilterAdapter;
    private View view_filter_area, view_filter_area_sys;
    private TextView tv_filter_area;
    private ImageView iv_filter_area;
    /**
     * 行政区选取
     */
    private View ly_title_area;
    private TextView tv_chosen_area;
    private ImageView iv_chosen_area;
    private View view_chosen_area;
    /**
     * A third-level region node, the active work area. It is stored as JSON under the preferences
     * file "file_task_chosen_region" plus the user id, with the task bizid as key, and also
     * written into the task's lower-config record.
     */
    private RegionEntity chosenRegion;
    /**
     * Three-level region tree that the presenter builds from the codes in workAreaList. It backs
     * the work-area popup. getRegoinData may swap in a new list instance.
     */
    private List<RegionEntity> regionEntityList = new ArrayList<>();
    private PopupWindow areaPopupWindow;
    private RecyclerView recycler_filter_area1;
    private AreaFilterExpandAdapter expandAdapter;
    private com.wenld.multitypeadapter.CommonAdapter areaSysAdapter;

    /**
     * Field definitions of the task table. refreshGuangxiData can append f_xzqdmsys to this same
     * list after a schema change.
     */
    private List<TaskField> taskFields;
    /**
     * Filter regions below chosenRegion. The presenter fills this list in place. The same instance
     * is handed to the map layout and to the count queries, and getFilterSql reads its chosen
     * flags.
     */
    private List<RegionEntity> regionFilterList = new ArrayList<>();
    /**
     * Column that getFilterSql matches region codes against. initData sets it to f_xzqdm, or to
     * f_xzqdmsys when that field exists.
     */
    private String XZQDM;

    private ImageView iv_level_area;
    /**
     * Work areas of the task. They come from preferences in getOfflineWorkArea, or from the server
     * when initOnlineRegionEntityList finds a difference.
     */
    private List<RegionEntity> workAreaList = new ArrayList<>();
    /**
     * True only when the task fields contain f_xzqdmsys. It gates the system area filter button
     * and getSysFilterAreaData.
     */
    private boolean bAreaSysFilter;
    private TextView tv_filter_num;
    private TextView tv_sel_num;
    /**
     * Plot whose archive is being built. The handler's code 111 branch reads it on a worker
     * thread.
     */
    private ConfigTaskTuban archiveTuban;

    private LinearLayout configTaskListManageDel;
    private LinearLayout configTaskListManageReceive;
    private LinearLayout configTaskListManageUav;
    private CompositeDisposable compositeDisposable;

    private View view_mangage_tips;

    private MessageDialog2 reqAreaDlg;


    private View view_work_area;

    /**
     * 全选按钮
     */
    private View viewAllSelect;
    private ImageView ivAllSelect;
    private TextView tvAllSelect;

    /**
     * The scheduled WorkAreaCheckTask, or null when none is pending. addLayout schedules one only
     * while this is null, and hiddenLayout and destroyLayout cancel it and reset it.
     */
    private Runnable mRunnable;
    private Handler mHandler = new Handler();
    private BizIdRefreshReceiver mAddBroadcastReceiver;
    private ReloadReceiver mUploadBroadcastReceiver;
    /***
     * 记录用户去在行政区过滤中选择的区县
     */
    private Set<String> areaHasChecked = java.util.Collections.synchronizedSet(new ArraySet<String>());
    private final int delayTime = 30000;
    private final int MAX_SEL_NUM = 100;
    private static final String F_ID = "f_id";
    private static final String F_TBMC = "f_tbmc";
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";
    private final String F_XZQDMSYS = "f_xzqdmsys";
    /**
     * Filter tokens plus sort order, passed to every presenter.initDatas call. Tab clicks add or
     * remove the "我的" token in place. destroyLayout sets it to null.
     */
    private FilterBean mFilterBean;
    private RefreshReceiver configTaskNewMsgReceiver;
    /**
     * Set on the archive worker thread. When the plot has no media it is true and the result is
     * posted from that thread. When media exist it is false, and the upload manager is given
     * shareHandler to carry on with code 111 or 112.
     */
    private boolean canShareDirect = true;


    /**
     * Views are not built here. addLayout inflates them on first display, so no view field may be
     * used before that.
     */
    public ConfigTaskListMgr(Context context, ViewGroup rootView, ManagerHub uiMgr) {
        super(context, rootView, uiMgr);
    }


    /**
     * 广播接收器
     */
    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLayoutInStack()) {
                refreshData();
            }
        }
    }

    /**
     * Registered for "task.uploaded". Unlike the other two receivers, initBroadcast registers it
     * on every call.
     */
    class ReloadReceiver extends BroadcastReceiver {//图斑上传完后进行一次列表数据刷新

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLayoutInStack()) {
                refreshData();
            }
        }
    }

    /**
     * Registered for "task.change". setData sends that same action after replacing the task
     * database.
     */
    class BizIdRefreshReceiver extends BroadcastReceiver {//仅当广播的bizid与当前任务一致时刷新列表

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLayoutInStack()) {
                String f_bizid = intent.getStringExtra("bizid");
                // Null-safe comparison. A broadcast whose bizid extra is "A" refreshes this list
                // only when the open task's f_bizid is also "A". An intent without the extra is
                // ignored.
                if (f_bizid != null && taskInfo != null && taskInfo.f_bizid != null && taskInfo.f_bizid.equals(f_bizid)) {
                    refreshData();
                }
            }
        }
    }

    /**
     * Builds a new plot from the presenter's empty field list and opens it in a detail layout in
     * create mode. The caller supplies tbbh: empty for "zjd" and "dcwy" tasks, a random UUID
     * otherwise.
     */
    private void addTuban(final String tbbh) {
        ConfigTaskTuban tuban = new ConfigTaskTuban();
        String tubanId = null;
        // An empty or null field list means nothing can be saved, so the method only shows a
        // toast.
        List<TaskField> taskFields = presenter.getNoValueFields();
        if (null != taskFields && taskFields.size() != 0) {
            for (TaskField field : taskFields) {
                if (field.f_fieldname.equals(F_ID)) {
                    // A fresh UUID becomes both the row id and the name of the media folder
                    // created below.
                    tubanId = UUID.randomUUID().toString();
                    field.setValue(tubanId);
                } else if (field.f_fieldname.equals("f_ismycreate")) {
                    field.setValue(1);
                } else if (field.f_fieldname.equals("f_status")) {
                    field.setValue(2);
                } else if (field.f_fieldname.equals("f_createtime")) {
                    // Creation times are stored as epoch-millisecond strings, not numbers.
                    field.setValue("" + System.currentTimeMillis());
                } else if (field.f_fieldname.equals("f_cjsj")) {
                    field.setValue("" + System.currentTimeMillis());
                } else if (field.f_fieldname.equals("f_tbbh")) {
                    field.setValue(tbbh);
                } else if (field.f_fieldname.equals(F_TBMC)) {
                    // Default name is the current plot count plus one followed by "号". With 7
                    // plots the new one is "8号".
                    field.setValue(presenter.getTubanSize() + 1 + "号");
                } else if (field.f_fieldname.equals("f_lon")) {
                    // Coordinates start at 0 and stay that way until a shape is drawn in the
                    // detail layout.
                    field.setValue(0D);
                } else if (field.f_fieldname.equals("f_lat")) {
                    field.setValue(0D);
                } else if (field.f_fieldname.equals("f_dczt")) {
                    // f_dczt is preset to "HC" only for "dcwy" tasks, and f_ywbh gets a UUID only
                    // for "zjd" tasks. In other tasks these fields keep whatever the presenter
                    // returned.
                    if ("dcwy".equals(taskInfo.f_remark)) {
                        field.setValue("HC");
                    }
                } else if (field.f_fieldname.equals("f_ywbh")) {
                    if ("zjd".equals(taskInfo.f_remark)) {
                        field.setValue(UUID.randomUUID().toString());
                    }
                } else if (field.f_nullable == 0) {
                    switch (field.f_fieldtype) {
                        case "int":
                        case "int4":
                        case "double":
                        case "decimal":
                            field.setValue(0);
                            break;
                        case "varchar":
                        case "text":
                            field.setValue("");
                            break;
                    }
                }
            }
            tuban.setTaskFields(taskFields);

            // The per-plot folder under CONFIG_TASK_PATH/bizid/id is created and set as the
            // recording cache before the detail layout opens, so media captured there lands beside
            // the plot.
            File dir = new File(SurveyApp.CONFIG_TASK_PATH);
            File audioFile = new File(dir.getAbsolutePath() + File.separator + taskInfo.f_bizid + File.separator + tubanId);
            if (!audioFile.exists())
                audioFile.mkdirs();
            AudioPathUtil.setCachedDir(audioFile.getAbsolutePath());

            // The list is hidden first because only one layout is shown at a time.
            hiddenLayout();
            boolean readOnly = false;
            // isUseNewDetail picks one of two detail layouts. The third argument true marks a new
            // plot, and readOnly stays false so it can be edited.
            if (taskInfo.isUseNewDetail()) {
                mUiMgr.getConfigTaskTubanNewDetail().showLayout(taskInfo, tuban, true, readOnly);
            } else {
                mUiMgr.getConfigTaskTubanDetail().showLayout(taskInfo, tuban, true, readOnly);
            }
        } else {
            ToastUtil.showMsg(mContext, "获取字段数据出错,无法新增数据!");
        }
    }

    /**
     * One dialog shared by receiving, area requests, upgrades and archives. Some paths set it to
     * null after dismissing, so every user re-creates it when it is null.
     */
    private ProgressDialog mProgress;
    /**
     * Gates the 111 and 112 handler messages, so a late upload callback is ignored once the
     * archive flow has ended.
     */
    private boolean isArchiveSharing = false;
    private String archiveTemplateId;
    private File archiveFile;
    /**
     * Shared error buffer that many background calls append to. downloadGalleryPdf resets it
     * before each archive run, while other users do not.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Key values of the plot opened in the share popup (f_id, f_shape, f_shape1, f_requestid,
     * f_tbmc), refilled on each popup.
     */
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    private List<Media> mediaList = new ArrayList<>();
    private List<ArchiveTemplateBean> beanList = new ArrayList<>();
    /*** 判断是否有云对象或者矢量*/
    private boolean hasCloud = false;
    private boolean hasShape = false;

    /**
     * Runs on the looper of the thread that constructs this object. Codes 111 and 112 come through
     * the upload manager after media uploads. Codes 1 and 2 carry the archive download result.
     */
    private Handler shareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 111) {
                // After media uploads finish, the archive request is rebuilt on a worker thread
                // with the now uploaded media list.
                if (isArchiveSharing) {
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("info", taskInfo.getShareJson());
                                JSONObject archive = archiveTuban.getShareJson();
                                JSONArray mediaArr = new JSONArray();
                                for (Media media : mediaList) {
                                    if (media.getType() == 1) {
                                        if (!TextUtils.isEmpty(media.getServerpath())) {
                                            if (!media.getServerpath().startsWith("http")) {
                                                if (mApp.getApplyOss() != null && !TextUtils.isEmpty(mApp.getApplyOss().bucket) && !TextUtils.isEmpty(mApp.getApplyOss().endpoint)) {
                                                    media.setServerpath(String.format(Locale.getDefault(), "http://%s.%s/%s", mApp.getApplyOss().bucket, mApp.getApplyOss().endpoint, media.getServerpath()));
                                                }
                                            }
                                        }
                                        mediaArr.put(media.getShareJson());
                                    }
                                }

                                archive.put("list", mediaArr);
                                jsonObject.put("tb", archive);
                                Log.i("haha", "run: " + archive.toString());
                                // Blocking download into archiveFile. The outcome goes back
                                // through the handler so the dialog and toasts run on its thread.
                                boolean result = mApp.getSurveyLogic().downloadConfigTaskArchive(archiveFile, jsonObject.toString(), archiveTemplateId, strErr);
                                if (result) {
                                    Message message = new Message();
                                    message.what = GALLERY_ARCHIVE_SUCCESS;
                                    shareHandler.sendMessage(message);
                                } else {
                                    shareHandler.sendEmptyMessage(GALLERY_ARCHIVE_FAIL);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                shareHandler.sendEmptyMessage(GALLERY_ARCHIVE_FAIL);
                            }
                        }
                    });
                }
            } else if (msg.what == 112) {
                if (isArchiveSharing) {
                    if (mProgress != null && mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                    isArchiveSharing = false;
                    ToastUtil.showMsgInCenterLong(mContext, "分享失败：" + strErr.toString());
                }
            } else if (msg.what == GALLERY_ARCHIVE_FAIL) {
                //资料包下载失败
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                isArchiveSharing = false;
                ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + strErr.toString());
            } else if (msg.what == GALLERY_ARCHIVE_SUCCESS) {
                //资料包下载完成
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                isArchiveSharing = false;
                // A zero-byte file counts as a failure even though the download reported success.
                if (archiveFile.length() == 0) {
                    ToastUtil.showMsgInCenterLong(mContext, "下载文件为空");
                } else {
                    ShareDialog shareDialog = new ShareDialog(mContext, archiveFile.getPath());
                    shareDialog.show();
                }
            }
        }
    };
    private PopupWindow popupShareWindow;

    //每30秒重新检查一次工作区范围
    private class WorkAreaCheckTask implements Runnable {
        @Override
        public void run() {
            recheckWorkArea();
            mHandler.postDelayed(this, 30 * 1000);
        }
    }

    //endregion

    //绑定点击事件
    private void bindClick() {

        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

        view_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map layout receives the live regionFilterList, so its display follows later
                // filter changes.
                hiddenLayout();
                mUiMgr.getConfigTaskTubanMap().showLayout();
                mUiMgr.getConfigTaskTubanMap().setData(taskInfo, taskFields, regionFilterList);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reload keeps the current keyword and filters. setRecyclerDatas stops the
                // refresh spinner.
                presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
            }
        });

        configTaskListBottomUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upload screen receives the task, a template plot that carries only the field
                // definitions, and the region SQL fragment from getFilterSql, so it uploads the
                // same region subset this list shows.
                Intent intent = new Intent(mContext, ConfigTaskUploadActivity.class);
                intent.putExtra("taskInfo", taskInfo);
                ConfigTaskTuban temp = new ConfigTaskTuban();
                temp.setTaskFields(taskFields);
                intent.putExtra("taskTuban", temp);
                intent.putExtra("filterSql", getFilterSql());
                mContext.startActivity(intent);
            }
        });

        configTaskListBottomAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("zjd".equals(taskInfo.f_remark) || "dcwy".equals(taskInfo.f_remark)) {
                    addTuban("");
                } else {
                    addTuban(UUID.randomUUID().toString());
                }

            }
        });

        configTaskListTvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = configTaskListEtKey.getText().toString();
                if (TextUtils.isEmpty(key)) {
                    ToastUtil.showMsg(mContext, "请输入搜索的内容");
                    return;
                }
                presenter.searchDatas(taskInfo, key, mFilterBean);
            }
        });

        configTaskListEtKey.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                presenter.initDatas(null, mFilterBean);
            }
        });

        configTaskSortTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTimeSortType();
            }
        });


        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset only clears the toggles. Nothing is applied until ok is pressed.
                for (View dczfFilterView : dczfFilterViews) {
                    dczfFilterView.setSelected(false);
                }
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected toggles' labels replace the whole token list. Selecting the toggles
                // "A" and "B" gives the filters ["A", "B"]. The count shown by refreshFilterView
                // is read from tuben right after initDatas returns.
                dczfFilterStr.clear();
                for (View dczfFilterView : dczfFilterViews) {
                    if (dczfFilterView.isSelected()) {
                        dczfFilterStr.add(((TextView) dczfFilterView).getText().toString().trim());
                    }
                }
                mFilterBean.setFilters(dczfFilterStr);
                filterFrame.setVisibility(View.GONE);
                presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                refreshFilterView();
            }
        });

        filterFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the dimmed frame closes the panel and discards unapplied toggles.
                if (filterFrame.getVisibility() == View.VISIBLE) {
                    filterFrame.setVisibility(View.GONE);
                }
            }
        });

        configTaskFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On opening, toggles are rebuilt from mFilterBean by matching label text, so the
                // panel always shows the applied filters rather than the last unconfirmed clicks.
                if (filterFrame.getVisibility() == View.GONE && mFilterBean != null) {
                    for (View dczfFilterView : dczfFilterViews) {
                        dczfFilterView.setSelected(false);
                    }
                    List<String> filters = mFilterBean.getFilters();
                    if (filters != null && filters.size() > 0) {
                        for (String filter : filters) {
                            for (View dczfFilterView : dczfFilterViews) {
                                if (filter.equals(((TextView) dczfFilterView).getText().toString().trim())) {
                                    dczfFilterView.setSelected(true);
                                    break;
                                }
                            }
                        }
                    }

                    filterFrame.setVisibility(View.VISIBLE);
                }
            }
        });

        iv_manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Batch mode is refused while the search bar is open. Otherwise the selected count
                // is recomputed from tubanMap and the adapter switches to check boxes.
                if (view_search.getVisibility() == View.VISIBLE) {
                    ToastUtil.showMsgInCenterLong(mContext, "请先取消搜索功能");
                } else {
                    int sel = 0;
                    for (String tbbh : tubanMap.keySet()) {
                        ConfigTaskTuban ctt = tubanMap.get(tbbh);
                        if (ctt.isChose()) sel++;
                    }
                    tv_sel_num.setText("已选择" + String.valueOf(sel) + "项");
                    view_work_area.setVisibility(View.GONE);
                    view_mangage_tips.setVisibility(View.VISIBLE);
                    commomAdapter.updateView(true);
                    refreshManageView(true);
                    // RecyclerView throws if notified during a layout pass, so the refresh is
                    // posted to run after the pass. The same pattern recurs throughout this class.
                    if (configTaskListRecycler.isComputingLayout()) {
                        configTaskListRecycler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        view_task_tb_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to "all" drops the "我的" token. In batch mode with select-all active,
                // all selections are cleared first, so select-all never spans two tabs.
                if (!view_task_tb_all.isSelected()) {
                    view_task_tb_all.setSelected(true);
                    view_task_tb_my.setSelected(false);
                    if (mFilterBean != null) {
                        if (CollectionUtil.isNotEmpty(mFilterBean.getFilters())) {
                            if (mFilterBean.getFilters().contains("我的")) {
                                mFilterBean.getFilters().remove("我的");
                            }
                        }
                    }
                    //切换页签时取消全选
                    if (commomAdapter.isManager()) {
                        if (ivAllSelect.isSelected()) {
                            ivAllSelect.setSelected(false);
                            if (CollectionUtil.isNotEmpty(tuben)) {
                                for (ConfigTaskTuban tuban : tuben) {
                                    tuban.setChose(false);
                                }
                            }
                            int sel = 0;
                            if (tubanMap != null) {
                                for (String tbbh : tubanMap.keySet()) {
                                    ConfigTaskTuban ctt = tubanMap.get(tbbh);
                                    if (ctt.isChose()) sel++;
                                }
                            }
                            tv_sel_num.setText("已选择" + String.valueOf(sel) + "项");
                        }
                    }
                    presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                    refreshManageView(commomAdapter.isManager());
                }
            }
        });
        view_task_tb_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!view_task_tb_my.isSelected()) {
                    // Switching to "mine" adds the "我的" token, creating the bean or list if
                    // missing, and removes "下发" because both cannot be active together.
                    view_task_tb_my.setSelected(true);
                    view_task_tb_all.setSelected(false);
                    if (mFilterBean == null) {
                        mFilterBean = new FilterBean();
                        List<String> selects = new ArrayList<>();
                        selects.add("我的");
                        mFilterBean.setFilters(selects);
                    } else {
                        if (CollectionUtil.isEmpty(mFilterBean.getFilters())) {
                            List<String> selects = new ArrayList<>();
                            selects.add("我的");
                            mFilterBean.setFilters(selects);
                        } else {
                            if (!mFilterBean.getFilters().contains("我的")) {
                                mFilterBean.getFilters().add("我的");
                            }
                            //下发和我的只能存在一个
                            if (mFilterBean.getFilters().contains("下发")) {
                                mFilterBean.getFilters().remove("下发");
                            }
                        }
                    }
                    //切换页签时取消全选
                    if (commomAdapter.isManager()) {
                        if (ivAllSelect.isSelected()) {
                            ivAllSelect.setSelected(false);
                            if (CollectionUtil.isNotEmpty(tuben)) {
                                for (ConfigTaskTuban tuban : tuben) {
                                    tuban.setChose(false);
                                }
                            }
                            int sel = 0;
                            if (tubanMap != null) {
                                for (String tbbh : tubanMap.keySet()) {
                                    ConfigTaskTuban ctt = tubanMap.get(tbbh);
                                    if (ctt.isChose()) sel++;
                                }
                            }
                            tv_sel_num.setText("已选择" + String.valueOf(sel) + "项");
                        }
                    }
                    presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                    refreshManageView(commomAdapter.isManager());
                }
            }
        });


        configTaskListManageDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChosen = false;
                // At least one row in tubanMap must be chosen. Otherwise only a toast appears.
                for (String tbbh : tubanMap.keySet()) {
                    ConfigTaskTuban ctt = tubanMap.get(tbbh);
                    if (ctt.isChose()) {
                        isChosen = true;
                        break;
                    }
                }
                if (isChosen == true) {
                    showComfrimDlg("确认删除", new MessageDialog2.OnMessageListener() {
                        @Override
                        public void onPositive(MessageDialog2 dlg) {
                            dlg.dismiss();

                            StringBuffer sbEx = new StringBuffer();
                            //全选和非全选的两种操作
                            if (!ivAllSelect.isSelected()) {
                                // Deletes chosen rows one by one, removing each from tubanMap
                                // through the iterator and the row with the same f_id from tuben.
                                // The first failure shows the error and returns without leaving
                                // batch mode. Rows deleted before it stay deleted.
                                for (Iterator<Map.Entry<String, ConfigTaskTuban>> it = tubanMap.entrySet().iterator(); it.hasNext(); ) {
                                    Map.Entry<String, ConfigTaskTuban> item = it.next();
                                    ConfigTaskTuban value = item.getValue();
                                    if (value.isChose()) {
                                        boolean flag = presenter.deleteConfigTaskTuban(value, sbEx);
                                        if (!flag) {
                                            ToastUtil.showMsg(mContext, sbEx.toString());
                                            return;
                                        } else {
                                            it.remove();
                                            //同时从列表数据中移除同一f_id的图斑
                                            List<TaskField> taskFields = value.getTaskFields();
                                            String tbid = null;
                                            for (TaskField field : taskFields) {
                                                if (field.f_fieldname.equals("f_id")) {
                                                    tbid = String.valueOf(field.getValue());
                                                    break;
                                                }
                                            }
                                            if (!TextUtils.isEmpty(tbid)) {
                                                for (Iterator<ConfigTaskTuban> tubenIt = tuben.iterator(); tubenIt.hasNext(); ) {
                                                    ConfigTaskTuban ctt = tubenIt.next();
                                                    List<TaskField> tfs = ctt.getTaskFields();
                                                    String tbbh = null;
                                                    for (TaskField field : tfs) {
                                                        if (field.f_fieldname.equals("f_id")) {
                                                            tbbh = String.valueOf(field.getValue());
                                                            break;
                                                        }
                                                    }
                                                    if (TextUtils.isEmpty(tbbh)) continue;
                                                    if (tbid.equals(tbbh)) {
                                                        tubenIt.remove();
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                            } else {
                                // Under select-all the presenter deletes the whole query result,
                                // not only the loaded rows, and both local collections are
                                // emptied.
                                presenter.deleteAllSelectData();
                                tuben.clear();
                                tubanMap.clear();
                            }
                            refreshTaskNum();
                            view_work_area.setVisibility(View.VISIBLE);
                            view_mangage_tips.setVisibility(View.GONE);
                            commomAdapter.updateView(false);
                            refreshManageView(false);
                            if (configTaskListRecycler.isComputingLayout()) {
                                configTaskListRecycler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadMoreAdapter.notifyDataSetChanged();
                                    }
                                });
                            } else {
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onNegative(MessageDialog2 dlg) {
                            dlg.dismiss();
                        }
                    });
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "请勾选要删除的图斑");
                }
            }
        });

        configTaskListManageUav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                List<ConfigTaskTuban> data_send = null;
                // Under select-all the presenter's full result set is sent, capped at 100 rows.
                // Otherwise the chosen rows of tubanMap are sent, with the same cap.
                if (ivAllSelect.isSelected()) {
                    int len = presenter.getAllDataSize();
                    if (len > 100) {
                        ToastUtil.showMsgInCenterLong(mContext, "全选数目过多，请减少选择项后再使用无人机");
                        return;
                    }
                    data_send = presenter.getAllData();
                } else {
                    data_send = new ArrayList<>();
                    for (String temp : tubanMap.keySet()) {
                        ConfigTaskTuban ctt = tubanMap.get(temp);
                        if (ctt.isChose()) {
                            data_send.add(ctt);
                        }
                    }
                    if (data_send.size() > 100) {
                        ToastUtil.showMsgInCenterLong(mContext, "全选数目过多，请减少选择项后再使用无人机");
                        return;
                    }
                }
                if (CollectionUtil.isNotEmpty(data_send)) {
                    String listLabelName = null;
                    // The label field is taken from list.fieldname in the task's JSON config. A
                    // missing or unparsable config falls back to f_tbbh for "zjd" tasks and f_tbmc
                    // for others.
                    if (taskInfo != null && !TextUtils.isEmpty(taskInfo.f_configinfo)) {
                        try {
                            ListShowConfigInfo config = JSON.parseObject(taskInfo.f_configinfo, ListShowConfigInfo.class);
                            if (config != null && config.getList() != null) {
                                listLabelName = config.getList().getFieldname();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (TextUtils.isEmpty(listLabelName)) {
                        if ("zjd".equals(taskInfo.f_remark)) {
                            listLabelName = "f_tbbh";
                        } else {
                            listLabelName = "f_tbmc";
                        }
                    }

                    String sceneCode = "";
                    // Only "zjd" tasks pass the scene code 201. Other tasks pass an empty string.
                    if ("zjd".equals(taskInfo.f_remark)) {
                        sceneCode = String.valueOf(201);
                    }
                    UAVutil.callUAV(mContext, data_send, listLabelName, sceneCode, new UAVutil.AfterGotoApp() {
                        @Override
                        public void afterGotoApp() {
                            // After control returns from the external app, every selection in the
                            // map and list is cleared and batch mode ends.
                            for (String tbbh : tubanMap.keySet()) {
                                ConfigTaskTuban ctt = tubanMap.get(tbbh);
                                if (ctt.isChose()) {
                                    ctt.setChose(false);
                                }
                            }
                            for (ConfigTaskTuban ctt : tuben) {
                                if (ctt.isChose()) {
                                    ctt.setChose(false);
                                }
                            }
                            view_work_area.setVisibility(View.VISIBLE);
                            view_mangage_tips.setVisibility(View.GONE);
                            commomAdapter.updateView(false);
                            refreshManageView(false);
                            if (configTaskListRecycler.isComputingLayout()) {
                                configTaskListRecycler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadMoreAdapter.notifyDataSetChanged();
                                    }
                                });
                            } else {
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "请勾选图斑");
                }
            }
        });

        configTaskListManageReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Receiving needs both a live network and an online login, since the claim is made
                // on the server.
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                final StringBuffer sb = new StringBuffer();
                if (ivAllSelect.isSelected()) {
                    //查询条件的领取
                    if (presenter.checkReceiveData()) {
                        StringBuilder regionCodes = new StringBuilder();
                        if (CollectionUtil.isNotEmpty(regionFilterList)) {
                            // A single group with a single child sends that child's code.
                            // Otherwise the chosen children of chosen groups are joined with
                            // commas. Group A, chosen, with children a1 chosen and a2 not, plus
                            // group B not chosen, gives "a1".
                            if (regionFilterList.size() == 1 && regionFilterList.get(0).getRegionEntityList() != null && regionFilterList.get(0).getRegionEntityList().size() == 1) {
                                regionCodes.append(regionFilterList.get(0).getRegionEntityList().get(0).getCode());
                            } else {
                                for (RegionEntity regionEntitie : regionFilterList) {
                                    if (regionEntitie.isChosen() && CollectionUtil.isNotEmpty(regionEntitie.getRegionEntityList())) {
                                        for (Object regionEntitieChild : regionEntitie.getRegionEntityList()) {
                                            //依赖下一级勾选状态
                                            if (((RegionEntity) regionEntitieChild).isChosen()) {
                                                regionCodes.append(((RegionEntity) regionEntitieChild).getCode()).append(",");
                                            }
                                        }
                                    }
                                }
                                if (regionCodes.length() > 1) {
                                    regionCodes.deleteCharAt(regionCodes.length() - 1);
                                }
                            }
                        }
                        if (regionCodes.length() > 0) {
                            if (mProgress == null) {
                                mProgress = ProgressDilogUtil.getProgressDialog(mContext);
                            }
                            mProgress.setTitle("正在领取中");
                            mProgress.show();
                            ThreadUtil.runOnSubThreadC(new Runnable() {
                                @Override
                                public void run() {
                                    //根据政区进行领取
                                    if (mApp.getSurveyLogic().receivedTask(taskInfo.f_bizid, regionCodes.toString(), sb)) {
                                        presenter.receiveAllChosenTuban();
                                    } else {
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mProgress != null && mProgress.isShowing()) {
                                                    mProgress.dismiss();
                                                }
                                                ToastUtil.showMsgInCenterLong(mContext, "在线领取失败：" + sb.toString());
                                            }
                                        });
                                    }
                                }
                            });

                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "没有获取到选中政区，请退出重试");
                        }
                    } else {
                        ToastUtil.showMsgInCenterLong(mContext, "全选的图斑已经是您的图斑");
                    }
                } else {
                    List<ConfigTaskTuban> data_send = new ArrayList<>();
                    boolean isChosen = false;
                    for (String tbbh : tubanMap.keySet()) {
                        ConfigTaskTuban ctt = tubanMap.get(tbbh);
                        if (ctt.isChose()) {
                            isChosen = true;
                            //判断是不是自己的图斑
                            boolean isMine = false;
                            List<TaskField> tfs = ctt.getTaskFields();
                            for (TaskField field : tfs) {
                                if ("f_ismy".equals(field.f_fieldname)) {
                                    Object obj = field.getValue();
                                    isMine = ((Integer) obj) != 0;
                                    break;
                                }
                                if ("f_ismycreate".equals(field.f_fieldname)) {
                                    Object obj = field.getValue();
                                    isMine = ((Integer) obj) != 0;
                                    break;
                                }
                            }

                            if (!isMine) {
                                data_send.add(ctt);
                            }
                        }
                    }
                    if (data_send.size() > 0) {//至少有一组图斑是不属于自己的
                        if (mProgress == null) {
                            mProgress = ProgressDilogUtil.getProgressDialog(mContext);
                        }
                        mProgress.setTitle("检测领取状态中");
                        mProgress.show();

                        // The row ids are sent as a JSON string array, for example ["id1","id2"].
                        JSONArray idArray = new JSONArray();
                        for (int i = 0; i < data_send.size(); i++) {
                            ConfigTaskTuban ctt = data_send.get(i);
                            List<TaskField> taskFields = ctt.getTaskFields();
                            String id = "";
                            for (TaskField field : taskFields) {
                                if ("f_id".equals(field.f_fieldname)) {
                                    id = (String) field.getValue();
                                    break;
                                }
                            }
                            idArray.put(id);
                        }

                        ThreadUtil.runOnSubThreadC(new Runnable() {
                            @Override
                            public void run() {
                                //检测id领取状态
                                if (mApp.getSurveyLogic().checkReceivedTask(taskInfo.f_bizid, idArray.toString(), sb)) {
                                    //有图斑已被他人认领，确认后再领取
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mProgress != null && mProgress.isShowing()) {
                                                mProgress.dismiss();
                                            }
                                            // The wording depends on how many ids were sent, one
                                            // or several.
                                            String message = idArray.length() == 1 ? "该图斑已被其他人认领，是否继续认领？" : "已有图斑被其他人认领过，是否继续认领？";
                                            showComfrimDlg(message, new MessageDialog2.OnMessageListener() {
                                                @Override
                                                public void onPositive(MessageDialog2 dlg) {
                                                    dlg.dismiss();

                                                    if (mProgress == null) {
                                                        mProgress = ProgressDilogUtil.getProgressDialog(mContext);
                                                    }
                                                    mProgress.setTitle("正在领取中");
                                                    mProgress.show();
                                                    ThreadUtil.runOnSubThreadC(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (mApp.getSurveyLogic().receivedTask(taskInfo.f_bizid, idArray.toString(), sb)) {
                                                                presenter.receiveTubanList(data_send);
                                                            } else {
                                                                ThreadUtil.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        if (mProgress != null && mProgress.isShowing()) {
                                                                            mProgress.dismiss();
                                                                        }
                                                                        ToastUtil.showMsgInCenterLong(mContext, "在线领取失败：" + sb.toString());
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onNegative(MessageDialog2 dlg) {
                                                    dlg.dismiss();
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    //没有被他人认领的图斑，直接领取
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mProgress != null && mProgress.isShowing()) {
                                                mProgress.setTitle("正在领取中");
                                            }
                                        }
                                    });
                                    // The direct claim runs on the same worker thread. Only the
                                    // title change is posted to the UI thread.
                                    if (mApp.getSurveyLogic().receivedTask(taskInfo.f_bizid, idArray.toString(), sb)) {
                                        presenter.receiveTubanList(data_send);
                                    } else {
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mProgress != null && mProgress.isShowing()) {
                                                    mProgress.dismiss();
                                                }
                                                ToastUtil.showMsgInCenterLong(mContext, "在线领取失败：" + sb.toString());
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    } else {
                        // isChosen separates "nothing chosen" from "everything chosen is already
                        // mine".
                        if (!isChosen) {
                            ToastUtil.showMsgInCenterLong(mContext, "请勾选要认领的图斑");
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "勾选的图斑已经是您的图斑");
                        }
                    }

                }
            }
        });

        //筛选项

        lyTitleDczfStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each filter section header flips its content's visibility and the arrow icon
                // together.
                if (lyContentDczfStatus.getVisibility() == View.VISIBLE) {
                    lyContentDczfStatus.setVisibility(View.GONE);
                    ivDczfLevelStatus.setImageResource(R.drawable.arror_down);
                } else {
                    lyContentDczfStatus.setVisibility(View.VISIBLE);
                    ivDczfLevelStatus.setImageResource(R.drawable.arror_up);
                }
            }
        });

        lyTitleDczfStatusTj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lyContentDczfStatusTj.getVisibility() == View.VISIBLE) {
                    lyContentDczfStatusTj.setVisibility(View.GONE);
                    ivDczfLevelStatusTj.setImageResource(R.drawable.arror_down);
                } else {
                    lyContentDczfStatusTj.setVisibility(View.VISIBLE);
                    ivDczfLevelStatusTj.setImageResource(R.drawable.arror_up);
                }
            }
        });

        ly_title_zjd_tdyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ly_content_zjd_tdyt.getVisibility() == View.VISIBLE) {
                    ly_content_zjd_tdyt.setVisibility(View.GONE);
                    iv_zjd_tdyt.setImageResource(R.drawable.arror_down);
                } else {
                    ly_content_zjd_tdyt.setVisibility(View.VISIBLE);
                    iv_zjd_tdyt.setImageResource(R.drawable.arror_up);
                }
            }
        });

        ly_title_zjd_qlrlx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ly_content_zjd_qlrlx.getVisibility() == View.VISIBLE) {
                    ly_content_zjd_qlrlx.setVisibility(View.GONE);
                    iv_zjd_qlrlx.setImageResource(R.drawable.arror_down);
                } else {
                    ly_content_zjd_qlrlx.setVisibility(View.VISIBLE);
                    iv_zjd_qlrlx.setImageResource(R.drawable.arror_up);
                }
            }
        });

        ly_title_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recycler_filter_area.getVisibility() == View.VISIBLE) {
                    recycler_filter_area.setVisibility(View.GONE);
                    iv_level_area.setImageResource(R.drawable.arror_down);
                } else {
                    recycler_filter_area.setVisibility(View.VISIBLE);
                    iv_level_area.setImageResource(R.drawable.arror_up);
                }
            }
        });

        tv_start_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏title显示搜索栏
                title_layout.setVisibility(View.GONE);
                view_search.setVisibility(View.VISIBLE);
                if (taskInfo != null) {
                    if ("zjd".equals(taskInfo.f_remark)) {
                        configTaskListEtKey.setHint("请输入关键字");
                    } else {
                        String configinfo = taskInfo.f_configinfo;
                        if (!TextUtils.isEmpty(configinfo)) {
                            try {
                                ListShowConfigInfo config = JSON.parseObject(configinfo, ListShowConfigInfo.class);
                                if (config != null && config.getList() != null) {
                                    String listLabelName = config.getList().getFieldname();
                                    for (TaskField field : taskFields) {
                                        if (field.f_fieldname.equals(listLabelName)) {
                                            configTaskListEtKey.setHint("请输入" + field.f_alias);
                                            break;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                tv_start_search.setVisibility(View.GONE);
            }
        });

        tv_cancel_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling reloads only when a keyword was typed, so an empty bar closes without
                // a query.
                if (!TextUtils.isEmpty(configTaskListEtKey.getText().toString())) {
                    configTaskListEtKey.getText().clear();
                    if (presenter != null) {
                        presenter.initDatas(null, mFilterBean);
                    }
                }
                title_layout.setVisibility(View.VISIBLE);
                view_search.setVisibility(View.GONE);
                tv_start_search.setVisibility(View.VISIBLE);
            }
        });

        //浏览范围点击展示
        view_chosen_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The area popups are blocked while searching, presumably to keep one query mode
                // at a time. Both popups anchor at view_work_area.
                if (view_search.getVisibility() == View.VISIBLE) {
                    ToastUtil.showMsgInCenterLong(mContext, "请先取消搜索功能");
                    return;
                }
                iv_chosen_area.setImageResource(R.drawable.arror_up);
                showAreaPopWindow(view_work_area);
            }
        });

        view_filter_area_sys.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (view_search.getVisibility() == View.VISIBLE) {
                    ToastUtil.showMsgInCenterLong(mContext, "请先取消搜索功能");
                    return;
                }
                showSysAreaPopWindow(view_work_area);
            }
        });

        viewAllSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all marks only the loaded rows. The shown count is the presenter's total
                // for the whole query, and onLoadMoreResult marks later pages as they arrive.
                boolean selected = !ivAllSelect.isSelected();
                ivAllSelect.setSelected(selected);
                if (ivAllSelect.isSelected()) {
                    for (ConfigTaskTuban tuban : tuben) {
                        tuban.setChose(true);
                    }
                    int selectCount = tuben.size();
                    if (presenter != null) {
                        //全选数目以全部数据为准
                        selectCount = presenter.getAllDataSize();
                    }
                    tv_sel_num.setText("已选择" + String.valueOf(selectCount) + "项");
                    if (configTaskListRecycler.isComputingLayout()) {
                        configTaskListRecycler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                } else {
                    for (ConfigTaskTuban tuban : tuben) {
                        tuban.setChose(false);
                    }
                    tv_sel_num.setText("已选择" + 0 + "项");
                    if (configTaskListRecycler.isComputingLayout()) {
                        configTaskListRecycler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

    }

	/**
	 * Rebuilds workAreaList from the JSON array stored under "file_task_region" plus the user id,
	 * with the bizid as key. An empty value or the literal text "null" leaves the list empty.
	 */
	private void getOfflineWorkArea()
	{
		workAreaList.clear();
		String strRegion = (String) SharedPrefrencesUtil.getData(mContext, "file_task_region" + mApp.getUserID(), taskInfo.f_bizid, "");

		if (!TextUtils.isEmpty(strRegion) && !strRegion.equals("null"))
		{
			try
			{
				JSONArray jsonArray = new JSONArray(strRegion);
				if (jsonArray.length() > 0)
				{
					for (int i = 0; i < jsonArray.length(); i++)
					{
						RegionEntity region = new RegionEntity();
						JSONObject obj = (JSONObject) jsonArray.get(i);
						if (obj.has("code"))
						{
							region.setCode(obj.getString("code"));
						}
						if (obj.has("name"))
						{
							region.setName(obj.getString("name"));
						}
						// x and y go through StringUtil.getDouble with a default of 0.0, while the
						// bounds use getDouble directly, so a malformed bound throws and empties
						// the whole list.
						if (obj.has("x"))
						{
							region.setLon(StringUtil.getDouble(obj.getString("x"), 0.0));
						}
						if (obj.has("y"))
						{
							region.setLat(StringUtil.getDouble(obj.getString("y"), 0.0));
						}
						if (obj.has("xmin"))
						{
							region.setXmin(obj.getDouble("xmin"));
						}
						if (obj.has("ymin"))
						{
							region.setYmin(obj.getDouble("ymin"));
						}
						if (obj.has("xmax"))
						{
							region.setXmax(obj.getDouble("xmax"));
						}
						if (obj.has("ymax"))
						{
							region.setYmax(obj.getDouble("ymax"));
						}
						// Because && binds tighter than ||, an entry is kept when it has both code
						// and name, or when it has a non-empty child list.
						if (!TextUtils.isEmpty(region.getCode()) && !TextUtils.isEmpty(region.getName())
								|| CollectionUtil.isNotEmpty(region.getRegionEntityList()))
						{
							workAreaList.add(region);
						}
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				workAreaList.clear();
			}

			if (CollectionUtil.isNotEmpty(workAreaList))
			{
			}
		}
	}

	/**
	 * Asks the presenter for the region tree under the work-area codes. It returns true when the
	 * tree is non-empty. An empty result is replaced by a new empty list, so callers never see
	 * null.
	 */
	private boolean getRegoinData()
	{
		List<String> strAreaCode = getStrngListFromRegionList(workAreaList);
		// 查询离线作业区下的区域
		if (presenter != null)
		{
			this.regionEntityList = presenter.getRegionList(strAreaCode);
		}

		if (CollectionUtil.isNotEmpty(regionEntityList))
		{
			return true;
		}
		else
		{
			regionEntityList = new ArrayList<>();
			return false;
		}
	}

	/**
	 * Collects the non-empty codes in list order, skipping null entries. A null or empty input
	 * gives an empty list.
	 */
	private List<String> getStrngListFromRegionList(List<RegionEntity> list)
	{
		List<String> listString = new ArrayList<String>();
		if (CollectionUtil.isNotEmpty(list))
		{
			for (RegionEntity bean : list)
			{
				if (bean != null && !TextUtils.isEmpty(bean.getCode()))
				{
					listString.add(bean.getCode());
				}
			}
		}

		return listString;
	}

	/**
	 * 系统筛选作业区判断，根据作业范围的级别动态加载
	 */
	private void getSysFilterAreaData()
	{
		if (bAreaSysFilter)
		{
			// The label and the list are reset before the query. The presenter receives
			// this same list instance.
			tv_filter_area.setText("全部");
			regionFilterList.clear();
			// The query needs a chosen code. Without one the list stays empty and the label reads
			// "全部".
			if (presenter != null && chosenRegion!=null && !TextUtils.isEmpty(chosenRegion.getCode()))
			{
				presenter.getRegionFilterList(regionFilterList,
						chosenRegion.getCode(),
						taskInfo.f_granularity,
						workAreaList);
			}
		}
	}

	private void initBroadcast()
	{
		// This receiver is created and registered on every call, while the other two only when
		// their field is null. unregistBroadcast sets all three to null, so a rebuild after
		// destroyLayout registers each again.
		mUploadBroadcastReceiver = new ReloadReceiver();
		mContext.registerReceiver(mUploadBroadcastReceiver, new IntentFilter("task.uploaded"));
		if (mAddBroadcastReceiver == null)
		{
			mAddBroadcastReceiver = new BizIdRefreshReceiver();
			mContext.registerReceiver(mAddBroadcastReceiver, new IntentFilter("task.change"));
		}

		if (configTaskNewMsgReceiver == null)
		{
			configTaskNewMsgReceiver = new RefreshReceiver();
			mContext.registerReceiver(configTaskNewMsgReceiver, new IntentFilter("new.msg.config"));
		}
	}

	/**
	 * Reloads the stored chosen region and the local tree, which can pick a default and reload the
	 * list. When online it also syncs areas from the server. With bWithReq it asks the server
	 * which area contains the current location.
	 */
	private void checkWorkAreaByLocation(boolean bWithReq)
	{
		chosenRegion = null;
		String area = (String) SharedPrefrencesUtil.getData(mContext, "file_task_chosen_region" + mApp.getUserID(), this.taskInfo.f_bizid, "");
		if (!TextUtils.isEmpty(area))
		{
			this.chosenRegion = com.alibaba.fastjson.JSONObject.parseObject(area, RegionEntity.class);
		}

		// Runs before the online check so the list shows offline data even without a network.
		initLocalRegionEntityList();

		// 如果网络未连接，不进行网络连线查询
		if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext))
		{
			// 获取在线作业区列表
			initOnlineRegionEntityList();
			// 地点检索作业区
			if ("dcwy".equals(taskInfo.f_remark))
			{
				return;
			}

			if (bWithReq)
			{
				GeoPoint location = null;

				LocationOverlay overlay = mApp.getMyLocationOverlay();
				// 获取定位图层的位置对象
				if (overlay != null)
				{
					location = overlay.getGeoPoint();
				}

				// A zero latitude or longitude in E6 units means no position fix yet, so the
				// lookup is skipped.
				if (location != null && location.getLatitudeE6() != 0 && location.getLongitudeE6() != 0)
				{
					// The fix is converted to GCJ-02 when the app works in that datum, so the
					// server receives coordinates in the same system as the map.
					if (mApp.is_gcj02)
					{
						location = GCJ02Util.gps84ToGcj02Geo(location);
					}

					GeoPoint finalLocation = location;
					PubDef.GwPoint gwPoint = PubDef.GeoPointToGwPoint(finalLocation);

					ThreadUtil.runOnSubThreadC(new Runnable()
					{
						@Override
						public void run()
						{
							StringBuffer sErr = new StringBuffer();
							RegionEntity entity = mApp.getSurveyLogic().checkWorkAreaByLocation(taskInfo.f_bizid, gwPoint.dLon, gwPoint.dLat, sErr);

							if (entity != null && !TextUtils.isEmpty(entity.getCode()))
							{
								// 记录已经查询过的
								if (!areaHasChecked.contains(entity.getCode()))
								{
									areaHasChecked.add(entity.getCode());
								}
							}

							ThreadUtil.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									// The layout may have been hidden while the request ran, and a
									// null entity means the lookup failed.
									if (!isVisible() || entity == null)
									{
										return;
									}

									if (entity.hasPermission() == 1)
									{
										// With permission, the area switches only for granularity
										// 3 tasks and only when the code differs from the current
										// one.
										if (taskInfo.f_granularity != 3 ||
												(chosenRegion != null && entity.getCode().equals(chosenRegion.getCode())))
										{
											return;
										}

										// refreshChosenRegion may swap chosenRegion for the tree's
										// own node, a default leaf, or leave it as it is, hence
										// the null check that follows.
										chosenRegion = entity;
										refreshChosenRegion();

										if (chosenRegion != null)
										{
											if (presenter != null)
											{
												presenter.initDatas(null, mFilterBean);
											}
											SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region" + mApp.getUserID(),
													taskInfo.f_bizid, com.alibaba.fastjson.JSONObject.toJSONString(chosenRegion));
											//将切换后的区域缓存到作业区显示
											LownerConfigInfo remang = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
											if (remang != null)
											{
												remang.workArea = chosenRegion.getName();
												remang.areaCode = chosenRegion.getCode();
												AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(remang);
											}
											String strName = chosenRegion.getName();
											tv_chosen_area.setText(strName);

											ToastUtil.showMsgInCenterLong(mContext, "已为您切换至当前位置作业区【" + chosenRegion.getName() + "】");
										}

									}
									else if (entity.hasPermission() == 0)
									{
										if (!isVisible())
										{
											return;
										}

										// Without permission, the apply prompt is offered only for
										// tasks whose busicode is "BYSXZ", or, when busicode is
										// empty, whose table name contains "bysxz".
										boolean isByssBir = TextUtils.isEmpty(taskInfo.f_busicode) ? taskInfo.f_tablename.contains("bysxz") : "BYSXZ".equals(taskInfo.f_busicode) ? true : false;
										if (isByssBir)
										{
											// Only one apply dialog may be open at a time.
											if (reqAreaDlg == null || !reqAreaDlg.isShowing())
											{
												reqAreaDlg = new MessageDialog2(mContext, "是否立即申请该作业区？"
														, "当前位置的作业区是：【" + entity.getName() + "】 "
														, 5);

												reqAreaDlg.setListener(new MessageDialog2.OnMessageListener()
												{
													@Override
													public void onPositive(MessageDialog2 dlg)			// 确定
													{
														dlg.dismiss();
														registZyq(entity.getCode());
													}

													@Override
													public void onNegative(MessageDialog2 dlg)			// 取消
													{
														dlg.dismiss();
													}
												});

												reqAreaDlg.setButtonTexts("否", "是");
												reqAreaDlg.show();
												reqAreaDlg.setSize(Double.valueOf(0.91), Double.valueOf(0.28));
											}
										}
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
	 * Builds an archive file for one plot with the chosen template. The file goes under
	 * CONFIG_TASK_PATH/archive/<f_id>/<millis>/ and is named task name plus plot name plus
	 * "档案.pdf". Task "T" and plot "3号" give "T3号档案.pdf".
	 */
	private void downloadGalleryPdf(ConfigTaskTuban tuban, ArchiveTemplateBean atb)
	{
		if (mProgress == null)
		{
			mProgress = new ProgressDialog(mContext);
		}
		mProgress.setCancelable(false);
		mProgress.setCanceledOnTouchOutside(false);
		mProgress.setMessage("正在生成档案文件，请稍等...");
		mProgress.show();
		String fileRootPath = SurveyApp.CONFIG_TASK_PATH
				+ File.separator
				+ "archive"
				+ File.separator
				+ tuBanKeyValue.get("f_id")
				+ File.separator;
		File fileRoot = new File(fileRootPath);
		if (!fileRoot.exists())
		{
			fileRoot.mkdirs();
		}
		// Earlier archive output in the plot's folder is cleared, so only the newest run remains.
		FileUtil.deleteAllFilesOfDir(fileRoot, false);

		String filePath = fileRootPath + String.valueOf((new Date()).getTime()) + File.separator;
		File file = new File(filePath);
		if (!file.exists())
		{
			file.mkdirs();
		}
		String fileName = String.format(Locale.getDefault(), "%s%s档案.pdf", StringUtil.getString(taskInfo.f_bizname, ""), StringUtil.getString(tuBanKeyValue.get("f_tbmc"), ""));
		archiveFile = new File(filePath + fileName);
		if (archiveFile.exists())
		{
			archiveFile.delete();
		}
		// Clearing the buffer keeps this run's error text free of older messages.
		strErr.setLength(0);
		// Set before the worker starts so the handler accepts the upload callbacks.
		isArchiveSharing = true;
		archiveTuban = tuban;
		archiveTemplateId = atb.getId();
		ThreadUtil.runOnSubThreadS(new Runnable()
		{
			@Override
			public void run()
			{
				// 先查询是否存在影像
				mediaList.clear();
				// Media rows are matched on f_galleryid equal to the plot id.
				List<Media> medias = dataManager.selectMedias("f_galleryid = ?", new String[]{tuBanKeyValue.get("f_id")}, null, null, strErr);
				mediaList.addAll(medias);
				boolean bDown = false;
				if (CollectionUtil.isEmpty(mediaList))
				{
					// Without media the archive is requested at once with an empty list, and the
					// result is posted here.
					canShareDirect = true;
					try
					{
						// 直接传递所有数据，下载档案
						JSONObject root = new JSONObject();
						root.put("info", taskInfo.getShareJson());
						JSONObject jsonTuban = tuban.getShareJson();
						jsonTuban.put("list", new JSONArray());
						root.put("tb", jsonTuban);
						bDown = mApp.getSurveyLogic().downloadConfigTaskArchive(archiveFile, root.toString(), atb.getId(), strErr);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						strErr.append(e.getMessage());
						bDown = false;
					}
				}
				else
				{
					// With media the upload manager takes over. It reports through shareHandler,
					// so nothing is posted from this thread.
					canShareDirect = false;
					ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).uploadMediaFilesToOss(mApp, mediaList, tuban, shareHandler, strErr);
				}

				if (canShareDirect)
				{
					if (bDown)
					{
						Message msg = new Message();
						msg.what = 1;
						shareHandler.sendMessage(msg);
					}
					else
					{
						shareHandler.sendEmptyMessage(2);
					}
				}
			}
		});
	}

	/**
	 * Builds an SQL fragment for the chosen area and the selected filter regions, or "" with no
	 * chosen code. With XZQDM f_xzqdm, chosen code "11" and selected leaves "1101" and "1102", the
	 * result is " and f_xzqdm like '%11%'and ( f_xzqdm = '1101' or f_xzqdm = '1102' )".
	 */
	private String getFilterSql()
	{
		int bContidionOr = 1;
		String filterSql = "";
		if (chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode()))
		{
			String xzqdm = chosenRegion.getCode();
			if (!TextUtils.isEmpty(xzqdm))
			{
				filterSql = " and " + XZQDM + " like '%" + quoteSqlText(xzqdm) + "%'";

				if (CollectionUtil.isNotEmpty(regionFilterList))
				{
					List<RegionEntity> listSelect = new ArrayList<RegionEntity>();
					boolean bSysFilterAll = true;
					for (RegionEntity regionEntity : regionFilterList)
					{
						// Groups with children count only their chosen children, and any unchosen
						// child marks the selection as partial. Childless groups count themselves.
						if (!CollectionUtil.isEmpty(regionEntity.getRegionEntityList()))
						{
							for (RegionEntity entity : regionEntity.getRegionEntityList())
							{
								if (entity.isChosen())
								{
									listSelect.add(entity);
								}
								//只要有一个不是全选的，bSysFilterAll都是为false
								else
								{
									bSysFilterAll = false;
								}
							}
						}
						else if (regionEntity.isChosen())
						{
							listSelect.add(regionEntity);
						}
						else
						{
							bSysFilterAll = false;
						}
					}
					// A selection covering everything adds no OR group, because it would not
					// narrow the LIKE match.
					if (listSelect.size() > 0 && !bSysFilterAll)	// 如果作业区筛选在全选的基础上，没必要继续增加sql查询条件
					{
						if (filterSql.length() != 0)
						{
							filterSql = filterSql + "and (";
						}
						else
						{
							bContidionOr = 0;
						}

						StringBuilder sb = new StringBuilder();
						for (RegionEntity region : listSelect)
						{
							sb.append(" ").append(XZQDM).append(" = '").append(quoteSqlText(region.getCode())).append("' or");
						}
						// Removes the trailing "or" left by the loop and keeps the space before
						// it.
						sb.delete(sb.length() - 2, sb.length());

						if (bContidionOr != 0)
						{
							filterSql = filterSql + sb.toString();
							filterSql = filterSql + ")";
						}
						else
						{
							filterSql = sb.toString();
						}
					}
				}
			}
		}

		return filterSql;
	}

	/**
	 * Doubles single quotes so a value can sit inside a SQL string literal. "O'Neil" becomes
	 * "O''Neil", and null becomes "".
	 */
	private static String quoteSqlText(String value)
	{
		return value == null ? "" : value.replace("'", "''");
	}

	private void changeTimeSortType()
	{
		// DESC is written first as the default, so only the Asc and Desc states switch the order.
		mFilterBean.setSort(FilterBean.SortInfo.DESC);
		if (timeSortType == SortType.Desc)
		{
			timeSortType = SortType.Asc;
			mFilterBean.setSort(FilterBean.SortInfo.ASC);
		}
		else if (timeSortType == SortType.Asc)
		{
			timeSortType = SortType.Desc;
			mFilterBean.setSort(FilterBean.SortInfo.DESC);
		}
		refreshTimeSortView();

		presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
	}


    /**
     * Clears the tree, refreshes the popup, reloads work areas from preferences and queries the
     * tree again. refreshChosenRegion runs only for a non-empty tree, so an empty result does not
     * clear the stored area here.
     */
    private void initLocalRegionEntityList() {
        if (CollectionUtil.isNotEmpty(regionEntityList))
            regionEntityList.clear();
        if (this.areaFilterAdapter != null)
            areaFilterAdapter.notifyDataSetChanged();
        getOfflineWorkArea();
        if (getRegoinData()) {
            refreshChosenRegion();
        }
        if (presenter != null)
            presenter.initDatas(null, mFilterBean);
    }

    /**
     * Fetches the task's areas from the server on a worker thread. They replace workAreaList when
     * the counts differ or when a server code is missing locally. Local [a,b] against server [a,c]
     * triggers a reload, since c is not found.
     */
    private void initOnlineRegionEntityList() {

        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    StringBuffer sb = new StringBuffer();
                    List<RegionEntity> list = new ArrayList<>();
                    boolean success = mApp.getSurveyLogic().getRegionesByTaskId(taskInfo.f_bizid, list, sb);
                    if (success) {
                        List<String> taskArea = getStrngListFromRegionList(list);
                        List<String> localArea = getStrngListFromRegionList(workAreaList);

                        boolean needRefresh = false;

                        //判断任务作业区和本地缓存是否一致
                        if (taskArea.size() != localArea.size())
                            needRefresh = true;
                        else {
                            outer:
                            for (String area : taskArea) {
                                boolean flag = false;
                                for (String area2 : localArea) {
                                    if (area.equals(area2)) {
                                        flag = true;
                                        break;
                                    }
                                }
                                //内循环没找到相同的区划
                                if (!flag) {
                                    //跳出外循环
                                    needRefresh = true;
                                    break outer;
                                }
                            }
                        }

                        //刷新本地任务作业区
                        if (needRefresh) {
                            // workAreaList is replaced on the UI thread, together with the
                            // region and list reload.
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The list is replaced on the UI thread because the tree query
                                    // and the adapters read it there.
                                    workAreaList.clear();
                                    workAreaList.addAll(list);
                                    if (getRegoinData()) {
                                        refreshChosenRegion();
                                    }
                                    if (presenter != null)
                                        presenter.initDatas(null, mFilterBean);
                                }
                            });
                        }
                    }
                }
            });
        }


    }

    /**
     * Runs once per adapter. destroyLayout sets commomAdapter to null so the next initData builds
     * a fresh one. The adapter mode is 1 for "zjd", 2 for "dcwy" and 0 otherwise.
     */
    private void initRecycler() {

        if (commomAdapter == null) {
            if (taskInfo != null && "zjd".equals(taskInfo.f_remark))
                commomAdapter = new ConfigTuBanListAdapter(1, taskInfo);
            else if (taskInfo != null && "dcwy".equals(taskInfo.f_remark))
                commomAdapter = new ConfigTuBanListAdapter(2, taskInfo);
            else
                commomAdapter = new ConfigTuBanListAdapter(0, taskInfo);

            loadMoreAdapter = new com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2(commomAdapter);
            // The adapter holds tuben itself, so later changes to the list show after a notify.
            commomAdapter.setDatas(tuben);

            commomAdapter.setOnItemClickListener(new ConfigTuBanListAdapter.OnItemClickListener() {
                @Override
                public void onDeleteClick(final ConfigTaskTuban a, final int b) {

                    // Only plots created on the device, f_ismycreate not 0, may be deleted. Plots
                    // sent down from the server are refused.
                    boolean canDel = true;
                    for (TaskField f : a.getTaskFields()) {
                        if (f.f_fieldname.equals("f_ismycreate") && (int) f.getValue() == 0) {
                            canDel = false;
                        }
                    }

                    if (!canDel) {
                        ToastUtil.showMsg(mContext, "系统下发图斑不可自行删除!");
                        return;
                    }

                    showComfrimDlg("是否确定删除？", new MessageDialog2.OnMessageListener() {
                        @Override
                        public void onPositive(MessageDialog2 dialog) {
                            dialog.dismiss();
                            StringBuffer error = new StringBuffer();
                            if (!presenter.deleteConfigTaskTuban(a, error)) {
                                ToastUtil.showMsg(mContext, error.toString());
                            } else {
                                // Removes by position b and drops the map entry holding the same
                                // object, so the two collections stay in step.
                                tuben.remove(b);
                                tubanMap.values().remove(a);
                                loadMoreAdapter.notifyDataSetChanged();
                                refreshTaskNum();
                            }
                        }

                        @Override
                        public void onNegative(MessageDialog2 dialog) {
                            dialog.dismiss();
                        }
                    });
                }

                @Override
                public void onItemClick(ConfigTaskTuban tuban, int position) {
                    // In batch mode a tap on a row does nothing, because selection goes through
                    // onSelectClick.
                    if (commomAdapter.isManager())
                        return;

                    String featureId = null;
                    for (TaskField f : tuban.getTaskFields()) {
                        if (f.f_fieldname.equals("f_id")) {
                            featureId = (String) f.getValue();
                            break;
                        }
                    }

                    // The f_id names the media folder, so a row without one cannot be opened.
                    if (featureId == null) {
                        ToastUtil.showMsg(mContext, "图斑的ID为NULL!");
                        return;
                    }

                    File newCacheDir = new File(SurveyApp.CONFIG_TASK_PATH);
                    File imgFile = new File(newCacheDir.getAbsolutePath() + File.separator + taskInfo.f_bizid + File.separator + featureId);
                    if (!imgFile.exists())
                        imgFile.mkdirs();
                    AudioPathUtil.setCachedDir(imgFile.getAbsolutePath());

                    hiddenLayout();
                    if (taskInfo.isUseNewDetail())
                        mUiMgr.getConfigTaskTubanNewDetail().showLayout(taskInfo, tuban, false, false);
                    else
                        mUiMgr.getConfigTaskTubanDetail().showLayout(taskInfo, tuban, false, false);

                }

                @Override
                public void onSelectClick(ConfigTaskTuban tuban, final int a) {
                    int num = 0;
                    //刷新数据
                    (tuben.get(a)).setChose(!(tuben.get(a)).isChose());
                    if (!(tuben.get(a)).isChose()) {
                        ivAllSelect.setSelected(false);
                    }
                    for (String key : tubanMap.keySet()) {
                        if ((tubanMap.get(key)).isChose())
                            ++num;
                    }
                    tv_sel_num.setText("已选择" + String.valueOf(num) + "项");
                    if (configTaskListRecycler.isComputingLayout())
                        configTaskListRecycler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Only the tapped row is redrawn, not the whole list.
                                loadMoreAdapter.notifyItemChanged(a);
                            }
                        });
                    else
                        loadMoreAdapter.notifyItemChanged(a);
                }

                @Override
                public void onShareClick(ConfigTaskTuban tuban, int position) {
                    showSharePopupWindow(rootView, tuban);
                }

                @Override
                public void onSwipedExpand() {
                    // A swipe enters batch mode exactly as the manage button does, including the
                    // block while searching.
                    if (view_search.getVisibility() == View.VISIBLE) {
                        ToastUtil.showMsgInCenterLong(mContext, "请先取消搜索功能");
                        return;
                    }
                    int num = 0;
                    for (String key : tubanMap.keySet()) {
                        if ((tubanMap.get(key)).isChose())
                            ++num;
                    }
                    tv_sel_num.setText("已选择" + String.valueOf(num) + "项");
                    view_work_area.setVisibility(View.GONE);
                    view_mangage_tips.setVisibility(View.VISIBLE);
                    commomAdapter.updateView(true);
                    refreshManageView(true);
                    if (configTaskListRecycler.isComputingLayout())
                        configTaskListRecycler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        });
                    else
                        loadMoreAdapter.notifyDataSetChanged();
                }

                @Override
                public void onSwipedClose() {
                    //do nothing
                }
            });

            loadMoreAdapter.setLoadMoreView(R.layout.item_loading);
            loadMoreAdapter.setLoadMore(true);
            loadMoreAdapter
                    .setOnLoadMoreListener(new com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2.OnLoadMoreListener() {
                        @Override
                        public void onLoadMoreRequested() {
                            // The current keyword, loaded rows and filters go to the presenter.
                            // The result comes back through onLoadMoreResult.
                            presenter.loadMoreDatas(taskInfo, configTaskListEtKey.getText().toString(), tuben, mFilterBean);
                        }
                    });
            configTaskListRecycler.setAdapter(loadMoreAdapter);
        }
    }

    private void initUi() {
        // The layout is inflated only when no root exists. After destroyLayout sets rootView to
        // null, the next build inflates a fresh copy.
        if (rootView == null) {
            rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.config_task_list_layout, null);
        }
        title_layout = rootView.findViewById(R.id.title_layout);
        titleBack = rootView.findViewById(R.id.title_back);
        titleTv = rootView.findViewById(R.id.title_tv);
        view_title_right = rootView.findViewById(R.id.title_right);
        tv_title_right = rootView.findViewById(R.id.title_tv_map_list);
        iv_title_right = rootView.findViewById(R.id.title_iv_map_list);
        tv_title_right.setVisibility(View.VISIBLE);
        iv_title_right.setVisibility(View.VISIBLE);

        viewAllSelect = rootView.findViewById(R.id.title_all_select);
        ivAllSelect = rootView.findViewById(R.id.title_iv_all_select);
        tvAllSelect = rootView.findViewById(R.id.title_tv_all_select);
        viewAllSelect.setVisibility(View.GONE);
        // Select-all starts cleared and hidden, and refreshManageView keeps it hidden in both
        // modes.
        ivAllSelect.setSelected(false);

        configTaskListEtKey = rootView.findViewById(R.id.config_task_list_et_key);
        configTaskListTvSearch = rootView.findViewById(R.id.config_task_list_tv_search);
        iv_manage = rootView.findViewById(R.id.iv_manage);
        view_search = rootView.findViewById(R.id.view_search);
        tv_cancel_search = rootView.findViewById(R.id.tv_cancel_search);
        view_work_area = rootView.findViewById(R.id.view_work_area);
        view_chosen_area = rootView.findViewById(R.id.view_chosen_area);
        tv_chosen_area = rootView.findViewById(R.id.tv_chosen_area);
        iv_chosen_area = rootView.findViewById(R.id.iv_chosen_area);
        view_filter_area_sys = rootView.findViewById(R.id.view_filter_area_sys);
        tv_filter_area = rootView.findViewById(R.id.tv_filter_area);
        iv_filter_area = rootView.findViewById(R.id.iv_filter_area);
        tv_start_search = rootView.findViewById(R.id.tv_start_search);
        view_mangage_tips = rootView.findViewById(R.id.view_mangage_tips);
        tv_sel_num = rootView.findViewById(R.id.tv_sel_num);

        configTaskSortTime = rootView.findViewById(R.id.config_task_sort_time);
        configTaskSortTimeTv = rootView.findViewById(R.id.config_task_sort_time_tv);
        configTaskSortTimeIv = rootView.findViewById(R.id.config_task_sort_time_iv);
        view_task_tb_all = rootView.findViewById(R.id.view_task_tb_all);
        tv_task_tb_all = rootView.findViewById(R.id.tv_task_tb_all);
        task_tb_all_divider = rootView.findViewById(R.id.task_tb_all_divider);
        view_task_tb_my = rootView.findViewById(R.id.view_task_tb_my);
        tv_task_tb_my = rootView.findViewById(R.id.tv_task_tb_my);
        task_tb_my_divider = rootView.findViewById(R.id.task_tb_my_divider);
        configTaskFilter = rootView.findViewById(R.id.config_task_filter);
        tvFilter = rootView.findViewById(R.id.tv_filter);
        configTaskFilterIv = rootView.findViewById(R.id.config_task_filter_iv);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        configTaskListRecycler = rootView.findViewById(R.id.config_task_list_recycler);
        configTaskListBottomLayout = rootView.findViewById(R.id.config_task_list_bottom_layout);
        configTaskListBottomAdd = rootView.findViewById(R.id.config_task_list_bottom_add);
        configTaskListBottomAddTv = rootView.findViewById(R.id.config_task_list_bottom_add_tv);
        configTaskListBottomUpload = rootView.findViewById(R.id.config_task_list_bottom_upload);
        configTaskListBottomUploadTv = rootView.findViewById(R.id.config_task_list_bottom_upload_tv);
        config_new_msg_tv = rootView.findViewById(R.id.config_new_msg_tv);
        configTaskListManageLayout = rootView.findViewById(R.id.config_task_list_manage_layout);
        configTaskListManageDel = rootView.findViewById(R.id.config_task_list_manage_del);
        configTaskListManageUav = rootView.findViewById(R.id.config_task_list_manage_uav);
        configTaskListManageReceive = rootView.findViewById(R.id.config_task_list_manage_receive);
        configTaskListRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        tv_filter_num = rootView.findViewById(R.id.tv_filter_num);
        /************************* 筛选弹层，start  *****************************/
        dczfFilterStr.clear();
        dczfFilterViews.clear();
        filterFrame = rootView.findViewById(R.id.filter_frame);
        lyFilterDczf = rootView.findViewById(R.id.ly_filter_dczf);
        lyTitleDczfStatus = rootView.findViewById(R.id.ly_title_dczf_status);
        ivDczfLevelStatus = rootView.findViewById(R.id.iv_dczf_level_status);
        lyContentDczfStatus = rootView.findViewById(R.id.ly_content_dczf_status);
        dczfFilterViews.add(tvDczfWdc = rootView.findViewById(R.id.tv_dczf_wdc));
        dczfFilterViews.add(tvDczfYdc = rootView.findViewById(R.id.tv_dczf_ydc));
        dczfFilterViews.add(tvDczfBcdc = rootView.findViewById(R.id.tv_dczf_bcdc));

        lyTitleDczfStatusTj = rootView.findViewById(R.id.ly_title_dczf_status_tj);
        ivDczfLevelStatusTj = rootView.findViewById(R.id.iv_dczf_level_status_tj);
        lyContentDczfStatusTj = rootView.findViewById(R.id.ly_content_dczf_status_tj);
        dczfFilterViews.add(tvDczfWtj = rootView.findViewById(R.id.tv_dczf_wtj));
        dczfFilterViews.add(tvDczfYtj = rootView.findViewById(R.id.tv_dczf_ytj));

        ly_title_zjd_tdyt = rootView.findViewById(R.id.ly_title_zjd_tdyt);
        iv_zjd_tdyt = rootView.findViewById(R.id.iv_zjd_tdyt);
        ly_content_zjd_tdyt = rootView.findViewById(R.id.ly_content_zjd_tdyt);

        ly_title_zjd_qlrlx = rootView.findViewById(R.id.ly_title_zjd_qlrlx);
        iv_zjd_qlrlx = rootView.findViewById(R.id.iv_zjd_qlrlx);
        ly_content_zjd_qlrlx = rootView.findViewById(R.id.ly_content_zjd_qlrlx);
        dczfFilterViews.add(rootView.findViewById(R.id.tv_nczjd));
        dczfFilterViews.add(rootView.findViewById(R.id.tv_ggssnyd));
        dczfFilterViews.add(rootView.findViewById(R.id.tv_ywcsyd));
        dczfFilterViews.add(rootView.findViewById(R.id.tv_kjyd));
        dczfFilterViews.add(rootView.findViewById(R.id.tv_qt));
        dczfFilterViews.add(rootView.findViewById(R.id.tv_gr));
        dczfFilterViews.add(rootView.findViewById(R.id.tv_dw));

        bottomLayout = rootView.findViewById(R.id.bottom_layout);
        reset = rootView.findViewById(R.id.reset);
        ok = rootView.findViewById(R.id.ok);
        for (View view : dczfFilterViews
        ) {
            // Each toggle only flips its own selected state. The ok handler reads the states
            // later.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.setSelected(!view.isSelected());
                }
            });

        }

        view_filter_area = rootView.findViewById(R.id.view_filter_area);
        ly_title_area = rootView.findViewById(R.id.ly_title_area);
        iv_level_area = rootView.findViewById(R.id.iv_level_area);
        recycler_filter_area = rootView.findViewById(R.id.recycler_filter_area);
        // The area grid inside the filter panel uses two columns.
        recycler_filter_area.setLayoutManager(new GridLayoutManager(mContext, 2));
    }

    // 回传文件的事件
    private void rebackMediaFile() {
        // 回传专用地址
        String prePath = SurveyApp.CONFIG_TASK_PATH + File.separator + "media";
        File fileDir = new File(prePath);
        if (!fileDir.exists() || !fileDir.isDirectory()) {
            return;
        }

        String[] dirs = fileDir.list();
        if (dirs == null || dirs.length == 0) {
            return;
        }

        boolean isRefresh = false;
        for (String dirName : dirs) {
            File tmpDir = new File(prePath + File.separator + dirName);
            if (tmpDir.exists() && tmpDir.isDirectory()) {
                String[] fileNames = tmpDir.list();
                if (fileNames == null || fileNames.length == 0) {
                    continue;
                }

                if (presenter == null) {
                    continue;
                }

                // 目录名为图斑id
                ConfigTaskTuban dbcBean = presenter.selectDataById(dirName);
                if (dbcBean == null) {
                    continue;
                }

                // 循环文件，插入新的文件记录
                boolean isNew = false;
                for (String mediaName : fileNames) {
                    // Each file is looked up by name. An unknown file becomes a new record, and a
                    // known "mp4" file whose type is not 2 is corrected to video.
                    List<Media> tmpList = presenter.checkMediaExistByLocalPath(mediaName);
                    if (CollectionUtil.isEmpty(tmpList)) {
                        long time = System.currentTimeMillis();
                        Media media = new Media();
                        media.setId(UUID.randomUUID().toString());
                        media.setGalleryOrDailyTaskId(dirName);
                        media.setLocalPath(prePath + File.separator + dirName + File.separator + mediaName);
                        media.setTime(String.valueOf(time));
                        String type = "jpg";
                        if (mediaName.endsWith("mp4")) {
                            media.setType(2);
                            type = "mp4";
                        } else {
                            media.setType(1);
                        }
                        // 拼一个发布地址
                        media.setServerpath(String.format(Locale.getDefault(), "media/%s/%s/%s/%s/%s.%s", mApp.getUserID(), dirName, media.getTime(), media.getType(), media.getId(), type));
                        presenter.insertMedia(media, strErr);
                        isNew = true;
                    } else { // 文件已记录，视频类型不对时更正
                        Media tmpMedia = tmpList.get(0);
                        if (mediaName.endsWith("mp4") && tmpMedia.getType() != 2) {
                            presenter.updateMediaType(2, " f_id = ? ", new String[]{tmpMedia.getId()});
                        }
                    }
                }
                if (isNew) { // 如果存在新插入媒体文件，检查图斑状态
                    String shape = null;
                    String status = null;
                    String id = null;
                    for (TaskField tmpField : dbcBean.getTaskFields()) {
                        if ("f_status".equals(tmpField.f_fieldname)) {
                            status = String.valueOf(tmpField.getValue());
                        }

                        if ("f_id".equals(tmpField.f_fieldname)) {
                            id = String.valueOf(tmpField.getValue());
                        }

                        if ("f_shape".equals(tmpField.f_fieldname)) {
                            shape = String.valueOf(tmpField.getValue());
                        }
                    }

                    // New media move a plot with status 2 and a drawn shape to status 3 and mark
                    // it as mine. The list reloads only if at least one such update succeeded.
                    if ("2".equals(status) && !TextUtils.isEmpty(shape) && !TextUtils.isEmpty(id)) { // 状态为2且形状、id不为空
                        for (TaskField tmpField : dbcBean.getTaskFields()) {
                            if ("f_status".equals(tmpField.f_fieldname)) {
                                tmpField.setValue(3);
                            }

                            if ("f_ismy".equals(tmpField.f_fieldname)) {
                                tmpField.setValue(1);
                            }
                        }

                        if (presenter.updateTuban(dbcBean, "f_id =? ", new String[]{id})) {
                            isRefresh = true;
                        }
                    }
                }
            }
        }

        if (isRefresh) {
            refreshData();
        }
    }

	/**
	 * The timer's location check. It runs only for non-"dcwy" tasks that are online, visible, have
	 * a position fix and show no apply dialog. Unlike checkWorkAreaByLocation, it ignores any area
	 * code already in areaHasChecked.
	 */
	private void recheckWorkArea()
	{
		if(taskInfo == null)
			return;
		if("dcwy".equals(taskInfo.f_remark))
			return;
		
		if (!mApp.isOnlineLogin())
			return;

		if (!ConnectUtil.isNetworkConnected(mContext)) {
			return;
		}
		
		if(reqAreaDlg != null && reqAreaDlg.isShowing())
			return;
		
		if(!isVisible())
			return;
		
		LocationOverlay locOverlay = mApp.getMyLocationOverlay();
		if(locOverlay == null)
			return;
		
		GeoPoint gp = locOverlay.getGeoPoint();
		if(gp == null || gp.getLatitudeE6() == 0 || gp.getLongitudeE6() == 0)
			return;
		
		if (mApp.is_gcj02) {
			gp = GCJ02Util.gps84ToGcj02Geo(gp);
		}
		
		final PubDef.GwPoint gwPoint = PubDef.GeoPointToGwPoint(gp);
		
		ThreadUtil.runOnSubThreadC(new Runnable()
		{
            @Override
            public void run()
            {
                StringBuffer strbErr = new StringBuffer();
                final RegionEntity chkRe = mApp.getSurveyLogic().checkWorkAreaByLocation(taskInfo.f_bizid,gwPoint.dLon,gwPoint.dLat,strbErr);
                if(chkRe == null)
                    return;
                
                // An empty code or an area seen before ends the check, so the same area never
                // prompts twice in a session.
                if(TextUtils.isEmpty(chkRe.getCode()) || areaHasChecked.contains(chkRe.getCode()))
                    return;
                
                areaHasChecked.add(chkRe.getCode());
                
                ThreadUtil.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {	
                    	if(!isVisible())
                    		return;
                    	
                        if(chkRe.hasPermission() == 1)
                        {
                            // The area switches only for granularity 3 tasks, and only when no
                            // area is chosen or the code differs.
                            if (taskInfo.f_granularity==3 && (chosenRegion == null || !chkRe.getCode().equals(chosenRegion.getCode())))
							{
								chosenRegion = chkRe;
                                refreshChosenRegion();
                                if(chosenRegion != null)
                                {
                                    if (presenter != null)
                                    {
										presenter.initDatas(null, mFilterBean);
                                    }
                                    SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region" + mApp.getUserID(),
                                    taskInfo.f_bizid, com.alibaba.fastjson.JSONObject.toJSONString(chosenRegion));
                                    //保存选中的区域
									LownerConfigInfo lci = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
									if (lci != null)
									{
										lci.workArea = chosenRegion.getName();
										lci.areaCode = chosenRegion.getCode();
										AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lci);
									}
									String name = chosenRegion.getName();
									tv_chosen_area.setText(name);
									
                                    ToastUtil.showMsgInCenterLong(mContext, "已为您切换至当前位置作业区【"+chosenRegion.getName()+"】");
                                }
                            }
                        }
                        else if(chkRe.hasPermission() == 0)
                        {
							// Same task rule as in checkWorkAreaByLocation: "BYSXZ" busicode, or a
							// table name containing "bysxz" when busicode is empty.
							boolean needWjswXzTip = false;
							if (TextUtils.isEmpty(taskInfo.f_busicode)) {
								needWjswXzTip = taskInfo.f_tablename.contains("bysxz");
							} else {
								needWjswXzTip = "BYSXZ".equals(taskInfo.f_busicode);
							}
							
                        	if(needWjswXzTip 
                        			&& (reqAreaDlg == null || !reqAreaDlg.isShowing()))
                        	{
                        		reqAreaDlg = new MessageDialog2(mContext, "是否立即申请该作业区？", "当前位置的作业区是：【" + chkRe.getName() + "】 ", 5);
                        		reqAreaDlg.setListener(new MessageDialog2.OnMessageListener()
	                 			{
	                 				
	                 				@Override
	                 				public void onPositive(MessageDialog2 dlg)
	                 				{
	                 					dlg.dismiss();
	                 					
										// The apply request runs off the UI thread, and its result is shown.
										registZyq(chkRe.getCode());
	                 				}
	                 				
	                 				@Override
	                 				public void onNegative(MessageDialog2 dlg)
	                 				{
	                 					dlg.dismiss();
	                 				}
	                 			});
                        		reqAreaDlg.setButtonTexts("否", "是");
                        		reqAreaDlg.show();
                        		reqAreaDlg.setSize(0.91, 0.28);
                        	}
                        }
                        
                    }
                });
            }
        });
	}

	/**
	 * 刷新工作区信息
	 */
	private void refreshChosenRegion()
	{
		if (CollectionUtil.isEmpty(regionEntityList))
		{
			chosenRegion = null;
			SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region" +mApp.getUserID(),
					taskInfo.f_bizid, "");

			LownerConfigInfo lci = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
			if (lci != null)
			{
				lci.workArea = "";
				lci.areaCode = "";
				AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lci);
			}

			tv_chosen_area.setText("无");

			if (areaFilterAdapter != null)
			{
				areaFilterAdapter.notifyDataSetChanged();
			}
		}
		else
		{
			boolean hasChecked = false;
			if (chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode()) && !TextUtils.isEmpty(chosenRegion.getName()))
			{
				// Every flag in the tree is cleared while searching, so only the path to the match
				// stays marked. A match is looked for only among third-level nodes.
				for (RegionEntity re : regionEntityList)
				{
					re.setChosen(false);
					if (!CollectionUtil.isEmpty(re.getRegionEntityList()))
					{
						for (RegionEntity re1 : re.getRegionEntityList())
						{
							re1.setChosen(false);
							if (!CollectionUtil.isEmpty(re1.getRegionEntityList()))
							{
								for (RegionEntity re2 : re1.getRegionEntityList())
								{
									re2.setChosen(false);
									if (chosenRegion.getCode().equals(re2.getCode()))
									{
										chosenRegion = re2;
										re2.setChosen(true);
										re1.setChosen(true);
										re.setChosen(true);

										hasChecked = true;
									}
								}
							}
						}
					}
				}
			}
			// 选择默认区域
			if (!hasChecked)
			{
				// 找到第一个末级区域，作为默认区域
				if (CollectionUtil.isNotEmpty(regionEntityList.get(0).getRegionEntityList()) && CollectionUtil
						.isNotEmpty(regionEntityList.get(0).getRegionEntityList().get(0).getRegionEntityList()))
				{
					regionEntityList.get(0).setChosen(true);
					regionEntityList.get(0).getRegionEntityList().get(0).setChosen(true);
					regionEntityList.get(0).getRegionEntityList().get(0).getRegionEntityList().get(0).setChosen(true);
					chosenRegion = regionEntityList.get(0).getRegionEntityList().get(0).getRegionEntityList().get(0);
				}
			}
			if (chosenRegion != null)
			{
				SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region" + mApp.getUserID(), taskInfo.f_bizid,
						com.alibaba.fastjson.JSONObject.toJSONString(chosenRegion));
				//保存选中的区域
				LownerConfigInfo lci = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
				if (lci != null)
				{
					lci.workArea = chosenRegion.getName();
					lci.areaCode = chosenRegion.getCode();
					AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lci);
				}
				String name = chosenRegion.getName();
				tv_chosen_area.setText(name);

			}
			else
			{
				tv_chosen_area.setText("无");
			}
			// Counts and the system filter depend on the chosen code, so they are recomputed after
			// every change.
			refreshTaskNum();
			getSysFilterAreaData();
			refreshFilterRecycler();
		}
	}

	/**
	 * Rebuilds the open area popup's adapter from the current tree. It does nothing while the
	 * popup list is absent or hidden.
	 */
	private void refreshFilterRecycler()
	{
		if (recycler_filter_area1 != null && recycler_filter_area1.getVisibility()==View.VISIBLE)
		{
			areaFilterAdapter = new com.wenld.multitypeadapter.CommonAdapter(mContext, RegionEntity.class, R.layout.item_multi_work_area)
			{
				@Override
				protected void convert(com.wenld.multitypeadapter.base.ViewHolder holder, Object item, int position)
				{
					bindRegionItem(holder, (RegionEntity) item, position);
				}

				protected void bindRegionItem(com.wenld.multitypeadapter.base.ViewHolder holder, RegionEntity re, int position)
				{
					View ly_parent_title = holder.getView(R.id.ly_parent_title);
					TextView tv_parent_name = (TextView) holder.getView(R.id.tv_parent_name);
					tv_parent_name.setText(String.valueOf(re.getName()));
					ImageView iv_parent_level = (ImageView) holder.getView(R.id.iv_parent_level);
					iv_parent_level.setImageResource(R.drawable.arror_up);
					ExpandableListView elv_area = (ExpandableListView) holder.getView(R.id.elv_area);
					ly_parent_title.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (elv_area.getVisibility() == View.VISIBLE)
							{
								elv_area.setVisibility(View.GONE);
								iv_parent_level.setImageResource(R.drawable.arror_down);
							}
							else
							{
								if (CollectionUtil.isNotEmpty(re.getRegionEntityList()))
								{
									elv_area.setVisibility(View.VISIBLE);
								}
								iv_parent_level.setImageResource(R.drawable.arror_up);
							}
						}
					});
					if (CollectionUtil.isNotEmpty(re.getRegionEntityList()))
					{
						elv_area.setVisibility(View.VISIBLE);
						RegionExpandAdapter regionExpandAdapter = new RegionExpandAdapter(re.getRegionEntityList());
						elv_area.setGroupIndicator(null);
						elv_area.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
						{
							@Override
							public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
							{
								// Single choice across the whole tree: all three levels are
								// cleared, and the path whose leaf code matches the tapped leaf is
								// marked.
								RegionEntity re3 = re.getRegionEntityList().get(groupPosition).getRegionEntityList().get(childPosition);
								if (!re3.isChosen())
								{
									// 单选
									for (RegionEntity region : regionEntityList)
									{
										region.setChosen(false);
										for (RegionEntity regionEntity : region.getRegionEntityList())
										{
											regionEntity.setChosen(false);
											for (RegionEntity entity : regionEntity.getRegionEntityList())
											{
												entity.setChosen(false);
												if (entity.getCode().equals(re3.getCode()))
												{
													region.setChosen(true);
													regionEntity.setChosen(true);
													entity.setChosen(true);
												}
											}
										}
									}
									re3.setChosen(true);
									notifyDataSetChanged();
									regionExpandAdapter.notifyDataSetChanged();
									chosenRegion = re3;

									SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region" + mApp.getUserID(), taskInfo.f_bizid,
											com.alibaba.fastjson.JSONObject.toJSONString(chosenRegion));
									//保存选中的区域
									LownerConfigInfo lci = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
									if (lci != null)
									{
										lci.workArea = chosenRegion.getName();
										lci.areaCode = chosenRegion.getCode();
										AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lci);
									}

									// Dismissal is posted 50 ms after the adapters are notified.
									// The popup's dismiss listener then reloads the list.
									mHandler.postDelayed(new Runnable()
									{
										@Override
										public void run()
										{
											popupWindow.dismiss();
										}
									},50);
								}
								return true;
							}
						});
						elv_area.setAdapter(regionExpandAdapter);

						for (int i = 0; i < re.getRegionEntityList().size(); i++)
						{
							elv_area.expandGroup(i);
						}
					}
					else
					{
						elv_area.setVisibility(View.GONE);
					}
				}
			};
			areaFilterAdapter.setItems(regionEntityList);
			recycler_filter_area1.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
			recycler_filter_area1.setAdapter(areaFilterAdapter);
		}
	}

	/**
	 * Any filter token turns the label into "有筛选" in orange and shows the current row count for
	 * two seconds through an Rx timer on the main thread. No tokens restore the plain label.
	 */
	private void refreshFilterView(){
		if(mFilterBean.getFilters()!=null&&mFilterBean.getFilters().size()>0){
			tvFilter.setText("有筛选");
			tvFilter.setTextColor(Color.parseColor("#DD590F"));
			tv_filter_num.setText("共筛选出"+tuben.size()+"条");
			tv_filter_num.setVisibility(View.VISIBLE);
			Observable.timer(2L, TimeUnit.SECONDS)
					.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
				@Override
				public void accept(Object o) {
					tv_filter_num.setVisibility(View.GONE);
				}
			});
		}else{
			tvFilter.setText("筛选");
			tvFilter.setTextColor(Color.parseColor("#333333"));
			tv_filter_num.setVisibility(View.GONE);
		}
	}

    /**
     * For two specific task ids, makes sure the f_xzqdmsys column exists. It is added and
     * registered in taskFields when missing, and refreshed by tbbh when present. For other tasks
     * the local region codes are filled only when the field is already defined.
     */
    private void refreshGuangxiData() {
        boolean bFoundXzqdmSys = false;
        for (TaskField temp : taskFields) {
            if ("f_xzqdmsys".equals(temp.f_fieldname)) {
                bFoundXzqdmSys = true;
                break;
            }
        }
        if("da876561-3b50-4b54-a03c-0df50b3806a2".equals(taskInfo.f_bizid)||"2e05b4dd-457a-44d0-ac86-d390bd2f8319".equals(taskInfo.f_bizid)) {
            if (presenter != null) {
                if (!bFoundXzqdmSys) {
                    // 字段升级插入
                    if (mProgress == null) {
                        mProgress = ProgressDilogUtil.getProgressDialog(mContext);
                    }
                    mProgress.setTitle("正在升级处理数据，请稍候");
                    mProgress.show();
                    // The schema change runs on a worker thread. On success the new field is added
                    // in memory, and the list reloads and the system filter turns on from the UI
                    // thread.
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            if (presenter.alterFieldXzqdmsys(strErr)) {

                                TaskField taskField = new TaskField();
                                taskField.f_tablename = taskInfo.f_tablename;
                                taskField.f_fieldname = "f_xzqdmsys";
                                taskField.f_alias = "行政区代码-系统用";
                                taskField.f_fieldtype = "NVARCHAR";
                                taskField.f_length = 20;
                                taskField.f_precision = "";
                                taskField.f_nullable = 0;
                                taskField.f_order = "18";
                                taskField.f_isbase = 0;
                                taskField.f_isoutwork = 0;
                                taskField.f_isedit = 0;
                                taskField.f_metadata = "";
                                taskFields.add(taskField);

                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (mProgress != null && mProgress.isShowing()) {
                                            mProgress.dismiss();
                                            mProgress = null;
                                        }
                                        // 重新生成图斑列表
                                        presenter.initDatas(null, mFilterBean);
                                        regionFilterList.clear();
                                        bAreaSysFilter = false;
                                        for (TaskField temp : taskFields) {
                                            if ("f_xzqdmsys".equals(temp.f_fieldname)) {
                                                bAreaSysFilter = true;
                                                break;
                                            }
                                        }
                                        if (bAreaSysFilter) {
                                            view_filter_area_sys.setVisibility(View.VISIBLE);
                                            tv_filter_area.setText("全部");
                                            getSysFilterAreaData();
                                        } else {
                                            view_filter_area_sys.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                });

                                // 已经升级了，除去已经同步的图斑数据，其它计算一次区域代码并保存进去
                                refreshLocalXzqsmsys();
                            } else {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mProgress != null && mProgress.isShowing()) {
                                            mProgress.dismiss();
                                            mProgress = null;
                                        }
                                    }
                                });
                            }
                        }
                    });
                } else {
                    // 已经升级过的直接更新数据
                    if (presenter.updateXzqdmsysByTbbh(strErr)) {
                        presenter.initDatas(null, mFilterBean);
                    }
                    refreshLocalXzqsmsys();
                }
            }
        } else {
            // 别的任务，判断一次，需不需要将行政区代码补齐并保存
            if (bFoundXzqdmSys) {
                refreshLocalXzqsmsys();
            }
        }
    }

    /**
     * For each locally created plot whose f_xzqdmsys is not a 12-digit number, takes the centre of
     * f_shape, converts it to WGS84 and asks the server for the village code to store. "450102"
     * has 6 digits and is recomputed. A 12-digit numeric value is kept.
     */
    private void refreshLocalXzqsmsys() {
        // 除去已经同步的图斑数据，其它计算一次区域代码并保存进去
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                List<ConfigTaskTuban> taskList = presenter.getLocalCreateTuban(strErr);

                if (CollectionUtil.isNotEmpty(taskList)) {
                    String shapeFiledName = "f_shape";
                    String idFiledName = "f_id";
                    String xzqdmsysFiledName = "f_xzqdmsys";
                    for (ConfigTaskTuban task : taskList) {
                        String shape = null;
                        String id = null;
                        String xzqdmsys = null;
                        int icount = 0;
                        for (TaskField temp : task.getTaskFields()) {
                            if (temp.f_fieldname.equals(shapeFiledName)) {
                                shape = temp.getValue() == null ? null : (String)temp.getValue();
                                ++icount;
                            } else if (temp.f_fieldname.equals(idFiledName)) {
                                id = temp.getValue() == null ? null : (String) temp.getValue();
                                ++icount;
                            } else if (temp.f_fieldname.equals(xzqdmsysFiledName)){
                                xzqdmsys = temp.getValue() == null ? null : (String) temp.getValue();
                                ++icount;
                            }
                            // The scan stops once all three fields are found.
                            if (icount == 3) {
                                break;
                            }
                        }
                        if (xzqdmsys == null || xzqdmsys.length() != 12 || !StringUtil.isNumeric(xzqdmsys)) {
                            if (!TextUtils.isEmpty(shape) && !TextUtils.isEmpty(id)) {
                                GeoPoint centerPoint = MapUtil.getCenterPoint(shape);
                                if (centerPoint != null) {
                                    MapPos pos = PubDef.GeoPointToMapPos84(centerPoint);
                                    StringBuffer buff = new StringBuffer();
                                    if (mApp.getSurveyLogic().getVillageCode(buff,
                                            pos.getX(),
                                            pos.getY(),
                                            strErr)) {
                                        if (buff.length() > 0) {
                                            presenter.updateXzqdmsys(id, buff.toString(), strErr);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * In batch mode the title reads "批量操作" and the batch bar replaces the bottom bar. The receive
     * button appears only for f_mode 2 tasks on the "all" tab. In both modes select-all ends
     * cleared and hidden.
     */
    private void refreshManageView(boolean isManage) {
        if(isManage){
            titleTv.setText("批量操作");
            view_title_right.setVisibility(View.GONE);
            configTaskListManageLayout.setVisibility(View.VISIBLE);
            configTaskListBottomLayout.setVisibility(View.GONE);
            if(taskInfo.f_mode==2&&view_task_tb_all.isSelected()) {
                configTaskListManageReceive.setVisibility(View.VISIBLE);
            } else {
                configTaskListManageReceive.setVisibility(View.GONE);
            }
            ivAllSelect.setSelected(false);
            viewAllSelect.setVisibility(View.GONE);
        } else {
            titleTv.setText(taskInfo.f_bizname);
            view_title_right.setVisibility(View.VISIBLE);
            configTaskListManageLayout.setVisibility(View.GONE);
            configTaskListBottomLayout.setVisibility(View.VISIBLE);
            viewAllSelect.setVisibility(View.GONE);
        }
    }

    /**
     * These three helpers run a presenter update only for their task kind, with errors appended to
     * strErr.
     */
    private void refreshTaskGdzldjCjsj(){
        if(taskInfo.isGdzldj()){
            if(presenter != null){
                presenter.updateGdzldjCjsj(strErr);
            }
        }
    }

    private void refreshTaskGdzldjState() {
        if(taskInfo.isGdzldj()){
            if(presenter != null){
                presenter.updateGdzldjState(strErr);
            }
        }
    }

    private void refreshTaskZjdYwbh() {
        if("zjd".equals(taskInfo.f_remark)){
            if(presenter != null){
                presenter.updateZjdYwbhByFid(strErr);
            }
        }
    }

    /**
     * With a chosen code, both tab counts are limited to that area and the filter regions.
     * Otherwise task-wide totals are shown, for example "全部(12)" and "我的(3)".
     */
    private void refreshTaskNum(){
        if (presenter != null) {
            if(chosenRegion!=null&&!TextUtils.isEmpty(chosenRegion.getCode())){
                tv_task_tb_all.setText("全部("+presenter.getTubanSizeByXzqdm(chosenRegion.getCode(),regionFilterList)+")");
                tv_task_tb_my.setText("我的("+presenter.getMyTubanSizeByXzqdm(chosenRegion.getCode(),regionFilterList)+")");
            } else {
                tv_task_tb_all.setText("全部("+presenter.getTubanSize()+")");
                tv_task_tb_my.setText("我的("+presenter.getMyTubanSize()+")");
            }
        }
    }

    private void refreshTimeSortView(){
        if (timeSortType == SortType.Desc){
            configTaskSortTimeIv.setImageResource(R.mipmap.drop);
        }else if (timeSortType == SortType.Asc){
            configTaskSortTimeIv.setImageResource(R.mipmap.rise);
        }else{
            configTaskSortTimeIv.setImageResource(R.mipmap.sort);
        }
    }

    private void showAreaPopWindow(View v) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.config_task_filter_area_layout, null);
         // Kept in a field so refreshFilterRecycler can rebuild the list while this popup is open.
         recycler_filter_area1 = view.findViewById(R.id.task_filter_area_recyclerview);
        View view_empty_tips = view.findViewById(R.id.view_empty_tips);
        TextView tv_empty_tips = view.findViewById(R.id.tv_empty_tips);
        View view_area_sel_back = view.findViewById(R.id.view_area_sel_back);
        TextView tv_area_sel_request = view.findViewById(R.id.tv_area_sel_request);
        if("dcwy".equals(taskInfo.f_remark)){
            tv_area_sel_request.setVisibility(View.GONE);
            tv_empty_tips.setText("");
        }

        // A full-screen, focusable popup. It shows the tree when regions exist, or an empty hint
        // otherwise.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        if (!CollectionUtil.isEmpty(regionEntityList)) {
            view_empty_tips.setVisibility(View.GONE);
            recycler_filter_area1.setVisibility(View.VISIBLE);
            areaFilterAdapter = new com.wenld.multitypeadapter.CommonAdapter(mContext,RegionEntity.class, R.layout.item_multi_work_area) {
                // Each top-level row has an ExpandableListView of its second and third levels,
                // fully expanded. Its header toggles that list, and the header only expands rows
                // that have children.
                protected void bindRegionItem(com.wenld.multitypeadapter.base.ViewHolder holder, final RegionEntity regionEntity, int position) {
                    View ly_parent_title = holder.getView(R.id.ly_parent_title);
                    TextView tv_parent_name = (TextView) holder.getView(R.id.tv_parent_name);
                    tv_parent_name.setText(String.valueOf(regionEntity.getName()));
                    final ImageView iv_parent_level = (ImageView) holder.getView(R.id.iv_parent_level);
                    iv_parent_level.setImageResource(R.drawable.arror_up);
                    final ExpandableListView elv_area = (ExpandableListView) holder.getView(R.id.elv_area);
                    ly_parent_title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (elv_area.getVisibility() == View.VISIBLE) {
                                elv_area.setVisibility(View.GONE);
                                iv_parent_level.setImageResource(R.drawable.arror_down);
                            } else {
                                if (!CollectionUtil.isEmpty(regionEntity.getRegionEntityList())) {
                                    elv_area.setVisibility(View.VISIBLE);
                                }
                                iv_parent_level.setImageResource(R.drawable.arror_up);
                            }
                        }
                    });
                    if (!CollectionUtil.isEmpty(regionEntity.getRegionEntityList())) {
                        elv_area.setVisibility(View.VISIBLE);
                        final RegionExpandAdapter regionAdapter = new RegionExpandAdapter(regionEntity.getRegionEntityList());
                        elv_area.setGroupIndicator(null);
                        elv_area.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                            @Override
                            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                                RegionEntity secondRegionEntity = regionEntity.getRegionEntityList().get(groupPosition);
                                RegionEntity thirdRegionEntity = secondRegionEntity.getRegionEntityList().get(childPosition);
                                // Tapping the already chosen leaf does nothing. Another leaf
                                // becomes the single choice and is stored in preferences and the
                                // lower-config record.
                                if (!thirdRegionEntity.isChosen()) {
                                    for (RegionEntity firstRegionEntity : regionEntityList) {
                                        firstRegionEntity.setChosen(false);
                                        for (RegionEntity secondRegionEntity1 : firstRegionEntity.getRegionEntityList()) {
                                            secondRegionEntity1.setChosen(false);
                                            for (RegionEntity thirdRegionEntity1 : secondRegionEntity1.getRegionEntityList()) {
                                                thirdRegionEntity1.setChosen(false);
                                                if (thirdRegionEntity1.getCode().equals(thirdRegionEntity.getCode())) {
                                                    firstRegionEntity.setChosen(true);
                                                    secondRegionEntity1.setChosen(true);
                                                    thirdRegionEntity1.setChosen(true);
                                                }
                                            }
                                        }
                                    }
                                    thirdRegionEntity.setChosen(true);
                                    notifyDataSetChanged();
                                    regionAdapter.notifyDataSetChanged();
                                    chosenRegion = thirdRegionEntity;
                                    SharedPrefrencesUtil.saveData(mContext,"file_task_chosen_region"+mApp.getUserID(),taskInfo.f_bizid, com.alibaba.fastjson.JSONObject.toJSONString(chosenRegion));
                                    //更新数据库
                                    LownerConfigInfo lowerConfigTask = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                                    if (lowerConfigTask != null) {
                                        lowerConfigTask.workArea = chosenRegion.getName();
                                        lowerConfigTask.areaCode = chosenRegion.getCode();
                                        AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lowerConfigTask);
                                    }
                                    // 延迟关闭窗口
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            popupWindow.dismiss();
                                        }
                                    }, 50);
                                }
                                return true;
                            }
                        });
                        elv_area.setAdapter(regionAdapter);
                        for (int i = 0; i < regionEntity.getRegionEntityList().size(); i++) {
                            elv_area.expandGroup(i);
                        }
                    }else {
                        elv_area.setVisibility(View.GONE);
                    }
                }

                @Override
                protected void convert(com.wenld.multitypeadapter.base.ViewHolder holder, Object item, int position) {
                    bindRegionItem(holder,(RegionEntity) item,position);
                }
            };
            areaFilterAdapter.setItems(regionEntityList);
            recycler_filter_area1.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            recycler_filter_area1.setAdapter(areaFilterAdapter);

        } else {
            view_empty_tips.setVisibility(View.VISIBLE);
            recycler_filter_area1.setVisibility(View.GONE);
        }
        view_area_sel_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        tv_area_sel_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!mApp.isOnlineLogin())
                {
                    ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
                    return;
                }

                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
                } else {
                    Intent intent = new Intent(mContext, RegionMultiSelectActivity.class);
                    // The region picker's depth follows f_granularity, with 0 meaning 3. The
                    // result comes back to the activity under request code 223.
                    intent.putExtra("maxLevel", taskInfo.f_granularity==0? 3 : taskInfo.f_granularity);
                    ((MainActivity)mContext).startActivityForResult(intent, 223);
                }
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(v, Gravity.START | Gravity.TOP, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_chosen_area.setImageResource(R.drawable.arror_down);
                // On close, a chosen code triggers a resync of the tree and label and a list
                // reload with the current keyword.
                if (null != chosenRegion && !TextUtils.isEmpty(chosenRegion.getCode())) {
                    // 重新从本地保存的区域处拿一次
                    refreshChosenRegion();
                    if (null != chosenRegion) {
                        String workArea = chosenRegion.getName();
                        tv_chosen_area.setText(workArea);
                        if (presenter != null) {
                            presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                        }
                    }
                }
            }
        });
        // Opening the popup also refreshes server areas and task messages, except for "dcwy"
        // tasks.
        if(!"dcwy".equals(taskInfo.f_remark)){
            initOnlineRegionEntityList();
            ((MainActivity)mContext).syncTaskMessages(taskInfo.f_bizid);
        }

    }

	
	/**
	 * Yes/no confirmation with the buttons "否" and "是". The listener must dismiss the dialog
	 * itself.
	 */
	private void showComfrimDlg(String content, MessageDialog2.OnMessageListener listener){
		MessageDialog2 dlg = new MessageDialog2(mContext, null, content, 2);
		dlg.setListener(listener);
		dlg.setButtonTexts("否", "是");
		dlg.show();
		dlg.setSize(0.85,0.22);
	}

	
	/**
	 * Shows the share popup for one plot. It opens the task's data manager, reads the plot's key
	 * fields, and works out two flags: hasShape when f_shape or f_shape1 is non-empty, and
	 * hasCloud when a stored cloud query under f_requestid has a service in state 1.
	 */
	private void showSharePopupWindow(View anchor, ConfigTaskTuban taskTuban)
	{
		popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share, null);
		ImageView iv_share_archive = popView.findViewById(R.id.iv_share_archive);
		View iv_share_archivelayout = popView.findViewById(R.id.ly_share_archive);
		ImageView iv_share_gallery = popView.findViewById(R.id.iv_share_gallery);
		View iv_share_gallerylayout = popView.findViewById(R.id.ly_share_gallery);
		View ly_refresh = popView.findViewById(R.id.ly_refresh);
		View ly_template = popView.findViewById(R.id.ly_template);
		RecyclerView recyclerView = popView.findViewById(R.id.recycler_view_share);
		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		Button btn_confirm = popView.findViewById(R.id.btn_confirm);
		hasCloud = false;
		hasShape = false;
		dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext
				, SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db"
				, taskInfo.f_tablename, taskTuban.getTaskFields());
		
		List<TaskField> taskFields = taskTuban.getTaskFields();
		tuBanKeyValue.clear();
		for(TaskField f : taskFields){
			if(f.f_fieldname.equals("f_id")){
				tuBanKeyValue.put("f_id", f.getValue() == null ? null : (String)f.getValue());
			}else if(f.f_fieldname.equals("f_shape")){
				tuBanKeyValue.put("f_shape",f.getValue() == null ? null : (String)f.getValue());
			}else if(f.f_fieldname.equals("f_shape1")){
				tuBanKeyValue.put("f_shape1",f.getValue() == null ? null : (String)f.getValue());
			}else if(f.f_fieldname.equals("f_requestid")){
				tuBanKeyValue.put("f_requestid", f.getValue() == null ? null : (String)f.getValue());
			}else if(f.f_fieldname.equals("f_tbmc")) {
				// f_tbmc goes through String.valueOf, so a null name becomes the text "null" in
				// the archive file name.
				tuBanKeyValue.put("f_tbmc", String.valueOf(f.getValue()));
			}
		}
//判断图斑是否已上图并已云查询
		if((tuBanKeyValue.get("f_shape") !=null && !tuBanKeyValue.get("f_shape").equals("")) ||
				(tuBanKeyValue.get("f_shape1") !=null && !tuBanKeyValue.get("f_shape1").equals(""))){

			hasShape = true;
			if(!TextUtils.isEmpty(tuBanKeyValue.get("f_requestid")))
			{
				CloudServiceRoot root = new CloudServiceRoot();
				root.setRequestId(tuBanKeyValue.get("f_requestid"));
				if(CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(root, strErr)){
					if(CollectionUtil.isNotEmpty(root.getCloudServices())){
						for(CloudService service : root.getCloudServices()){
							if(service.state ==1){
								hasCloud = true;
								break;
							}
						}
					}
				}
			}
		}

		iv_share_archivelayout.setSelected(false);
		iv_share_archivelayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Archive sharing needs a drawn shape, a network, an online login and at least one
				// of the listed sharing apps. Each failed check resets the button state.
				if(!hasShape)
				{
					ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后后进行档案分享");
				}else{
					iv_share_archivelayout.setSelected(true);
					if(!ConnectUtil.isNetworkConnected(mContext))
					{
						ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
						iv_share_archivelayout.setSelected(false);
					}else if(!mApp.isOnlineLogin()){
						ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
						iv_share_archivelayout.setSelected(false);
					}else if(!ShareDialog.isAppInstalled(mContext, "com.tencent.mobileqq")
							&& !ShareDialog.isAppInstalled(mContext, "com.tencent.mobileqq")
							&& !ShareDialog.isAppInstalled(mContext, "com.tencent.mm")
							&& !ShareDialog.isAppInstalled(mContext, "com.tencent.minihd.qq")){
						ToastUtil.showMsgInCenterLong(mContext, "未安装QQ或者微信，无法分享");
						iv_share_archivelayout.setSelected(false);
					} else {
						ly_refresh.setVisibility(View.VISIBLE);
						ly_template.setVisibility(View.GONE);
						ThreadUtil.runOnSubThreadC(new Runnable()
						{
							@Override
							public void run()
							{
								// Templates of type 3 for this task are fetched on a worker thread
								// into beanList, with the result handled on the UI thread.
								boolean isSuccess = mApp.getSurveyLogic()
										.getArchiveTemplate(3, taskInfo.f_bizid,beanList,strErr);
								ThreadUtil.runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										ly_refresh.setVisibility(View.GONE);
										if (!isSuccess)
										{
											ToastUtil.showMsgInCenterLong(mContext, "获取模板失败：" + strErr.toString());
											iv_share_archivelayout.setSelected(false);
										} else
										{
											if (beanList.size() <= 0)
											{
												ToastUtil.showMsgInCenterLong(mContext, "暂无此任务的档案分享模板");
												iv_share_archivelayout.setSelected(false);
											} else
											{
												// A missing cloud query only shows a warning, and
												// the share continues.
												if (!hasCloud)
												{
													ToastUtil.showMsgInCenterLong(mContext, "您还没有进行云查询");
												}
												if (beanList.size() == 1 )
												{
													// With one template the download starts at once, but
													// only if the popup is still showing.
													if(popupShareWindow != null && popupShareWindow.isShowing()) {
														popupShareWindow.dismiss();
														downloadGalleryPdf(taskTuban,beanList.get(0));
													}
												} else
												{
													ly_template.setVisibility(View.VISIBLE);
													adapter = new com.wenld.multitypeadapter.CommonAdapter(mContext,
																									   ArchiveTemplateBean.class,
																									   R.layout.item_archive_template_layout)
													{
														protected void bindTemplateItem(ViewHolder holder,
																						ArchiveTemplateBean bean,
																						int position)
														{
															TextView tv_name = (TextView) holder.getView(R.id.tv_template_name);
															ImageView iv_select = (ImageView) holder.getView(R.id
																															   .iv_template_select);
															tv_name.setText(bean.getName());
															iv_select.setSelected(bean.isSelected());
															holder.itemView.setOnClickListener(new View.OnClickListener()
															{
																@Override
																public void onClick(View v)
																{
																	// Template rows act as single choice, and confirm
																	// takes the first selected one. With nothing
																	// selected, confirm does nothing.
																	for (ArchiveTemplateBean bean : beanList)
																	{
																		if (bean.isSelected())
																		{
																			bean.setSelected(false);
																		}
																	}
																	bean.setSelected(true);
																	adapter.notifyDataSetChanged();
																}
															});
														}
														
														@Override
														protected void convert(ViewHolder holder,
																					  Object item,
																					  int position)
														{
															bindTemplateItem(holder, (ArchiveTemplateBean) item, position);
														}
													};
													adapter.setItems(beanList);
													recyclerView.setAdapter(adapter);
													btn_confirm.setOnClickListener(new View.OnClickListener()
													{
														@Override
														public void onClick(View v)
														{
															for (ArchiveTemplateBean bean : beanList)
															{
																if (bean.isSelected())
																{
																	popupShareWindow.dismiss();
																	downloadGalleryPdf(taskTuban,bean);
																	break;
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
						});
					}
				}
			}
		});
		iv_share_gallerylayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Gallery sharing hands the task and plot to ShareActivity with type 7.
				popupShareWindow.dismiss();
				ShareActivity.start(mContext, 7, taskInfo, taskTuban);
			}
		});
		popView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popupShareWindow.dismiss();
			}
		});
		// Full-screen and focusable. A tap on the background view dismisses it.
		popupShareWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);// 宽高
		// 点其他地方可以消失
		popupShareWindow.setFocusable(true);
		popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupShareWindow.showAtLocation(anchor, Gravity.TOP | Gravity.START, 0, 0);
	}


    /**
     * 显示筛选窗口 ,系统分类
     *
     */
    private void showSysAreaPopWindow(View anchor) {
        if (CollectionUtil.isEmpty(regionFilterList) && chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode()))
            getSysFilterAreaData();

        View inflate = LayoutInflater.from(mContext).inflate(R.layout.config_task_filter_area_sys_layout, null);
        RecyclerView task_filter_area_recyclerview = inflate.findViewById(R.id.task_filter_area_recyclerview);
        ExpandableListView elv_area_sys = inflate.findViewById(R.id.elv_area_sys);
        View view_empty_tips = inflate.findViewById(R.id.view_empty_tips);
        View view_area_sel_back = inflate.findViewById(R.id.view_area_sel_back);
        TextView tv_area_sel_request = inflate.findViewById(R.id.tv_area_sel_request);
        Button btn_select_all = inflate.findViewById(R.id.btn_select_all);
        Button btn_confirm = inflate.findViewById(R.id.btn_confirm);

        if ("dcwy".equals(taskInfo.f_remark)) {
            tv_area_sel_request.setVisibility(View.GONE);
        }

        areaPopupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        if (CollectionUtil.isEmpty(regionFilterList)) {
            view_empty_tips.setVisibility(View.VISIBLE);
            task_filter_area_recyclerview.setVisibility(View.GONE);
            elv_area_sys.setVisibility(View.GONE);
        } else {
            view_empty_tips.setVisibility(View.GONE);
            // The layout is chosen from the first entry alone, so a flat list is used only when
            // that entry has no children.
            if (CollectionUtil.isEmpty(regionFilterList.get(0).getRegionEntityList())) {// 第一级地域没有下级，使用列表
                task_filter_area_recyclerview.setVisibility(View.VISIBLE);
                elv_area_sys.setVisibility(View.GONE);

                areaSysAdapter = new com.wenld.multitypeadapter.CommonAdapter(mContext, RegionEntity.class, R.layout.item_area_sys) {
                    protected void bindRegionItem(com.wenld.multitypeadapter.base.ViewHolder holder, RegionEntity data, int position) {
                        View itemView = holder.itemView;
                        TextView tv_region_name = holder.getView(R.id.tv_region_name);
                        ImageView iv_chosen_mark = holder.getView(R.id.iv_chosen_mark);

                        tv_region_name.setText(String.valueOf(data.getName()));
                        iv_chosen_mark.setSelected(data.isChosen());

                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                data.setChosen(!data.isChosen());
                                notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    protected void convert(com.wenld.multitypeadapter.base.ViewHolder holder, Object item, int position) {
                        bindRegionItem(holder, (RegionEntity) item, position);
                    }
                };

                areaSysAdapter.setItems(regionFilterList);
                task_filter_area_recyclerview.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
                task_filter_area_recyclerview.setAdapter(areaSysAdapter);
            } else {// 只能进行树型筛选
                task_filter_area_recyclerview.setVisibility(View.GONE);
                elv_area_sys.setVisibility(View.VISIBLE);

                expandAdapter = new AreaFilterExpandAdapter(regionFilterList);
                expandAdapter.setGroupClickLisListener(new AreaFilterExpandAdapter.GroupClickLisListener() {
                    @Override
                    public void onGroupExpand(int groupPosition) {
                        if (groupPosition < regionFilterList.size()) {
                            if (elv_area_sys.isGroupExpanded(groupPosition)) {// 关闭
                                elv_area_sys.collapseGroup(groupPosition);
                            } else {
                                elv_area_sys.expandGroup(groupPosition);
                            }
                        }
                    }

                    @Override
                    public void onGroupChosen(int groupPosition) {
                        if (groupPosition < regionFilterList.size()) {
                            regionFilterList.get(groupPosition).setChosen(!regionFilterList.get(groupPosition).isChosen());
                            if (CollectionUtil.isNotEmpty(regionFilterList.get(groupPosition).getRegionEntityList())) {
                                for (RegionEntity re : regionFilterList.get(groupPosition).getRegionEntityList()) {
                                    re.setChosen(regionFilterList.get(groupPosition).isChosen());
                                }
                            }
                            expandAdapter.notifyDataSetChanged();
                        }
                    }
                });
                elv_area_sys.setGroupIndicator(null);
                elv_area_sys.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                        // A child toggle marks its group chosen only when every sibling is chosen.
                        // Unchoosing a child always clears the group.
                        regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).setChosen(!regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).isChosen());
                        boolean groupIsChosen = false;
                        if (regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).isChosen()) {
                            for (RegionEntity re : regionFilterList.get(groupPosition).getRegionEntityList()) {
                                if (!re.isChosen()) {
                                    groupIsChosen = false;
                                    break;
                                }
                                groupIsChosen = true;
                            }
                        }
                        regionFilterList.get(groupPosition).setChosen(groupIsChosen);

                        expandAdapter.notifyDataSetChanged();
                        return true;
                    }
                });
                elv_area_sys.setAdapter(expandAdapter);
            }
        }

        btn_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CollectionUtil.isNotEmpty(regionFilterList)) {
                    // If every group is chosen, select-all clears all flags. Otherwise it chooses
                    // all, children included.
                    boolean allChosen = true;
                    for (RegionEntity re : regionFilterList) {
                        if (!re.isChosen()) {
                            allChosen = false;
                            break;
                        }
                    }

                    for (RegionEntity re : regionFilterList) {
                        re.setChosen(!allChosen);
                        if (CollectionUtil.isNotEmpty(re.getRegionEntityList())) {
                            for (RegionEntity re_s : re.getRegionEntityList()) {
                                re_s.setChosen(!allChosen);
                            }
                        }
                    }
                    if (task_filter_area_recyclerview.getVisibility() == View.VISIBLE && areaSysAdapter != null)
                        areaSysAdapter.notifyDataSetChanged();
                    if (elv_area_sys.getVisibility() == View.VISIBLE && expandAdapter != null)
                        expandAdapter.notifyDataSetChanged();
                }
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    // Confirm reloads the list and counts with the new flags, then sets the label
                    // from them.
                    presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                }
                refreshTaskNum();// 刷新顶部 工作区的
                if (CollectionUtil.isNotEmpty(regionFilterList)) {
                    boolean allChosen = true;
                    for (RegionEntity re : regionFilterList) {
                        if (!re.isChosen()) {
                            allChosen = false;
                            break;
                        }
                    }
                    if (allChosen) {
                        tv_filter_area.setText("全部");
                    } else {
                        boolean groupHasChosen = false;
                        boolean childHasChosen = false;
                        String firstGroupChosenName = "";
                        int chosenGroupCount = 0;
                        String firstChildChosenName = "";
                        int chosenChildCount = 0;
                        // The label uses the first chosen group, or, when no group is chosen, the
                        // first chosen child among groups scanned before any chosen group. Several
                        // picks shorten the name to three characters plus "..." and add "等":
                        // groups "ABCDE" and "FG" chosen give "ABC...等".
                        for (RegionEntity re : regionFilterList) {
                            if (re.isChosen()) {// 组被选择
                                groupHasChosen = true;
                                firstGroupChosenName = TextUtils.isEmpty(firstGroupChosenName) ? re.getName() : firstGroupChosenName;
                                chosenGroupCount++;
                            } else {
                                if (CollectionUtil.isNotEmpty(re.getRegionEntityList()) && !groupHasChosen) {
                                    boolean isExitsChild = false;
                                    for (RegionEntity re_s : re.getRegionEntityList()) {
                                        if (re_s.isChosen()) {
                                            isExitsChild = true;
                                            childHasChosen = true;
                                            firstChildChosenName = TextUtils.isEmpty(firstChildChosenName) ? re_s.getName() : firstChildChosenName;
                                            chosenChildCount++;
                                        }
                                    }
                                    if (isExitsChild)
                                        chosenGroupCount++;
                                }
                            }
                        }
                        if (groupHasChosen) {
                            if (chosenGroupCount > 1) {
                                firstGroupChosenName = firstGroupChosenName.length() > 3 ? firstGroupChosenName.substring(0, 3) + "..." : firstGroupChosenName;
                                firstGroupChosenName += "等";
                            }
                            tv_filter_area.setText(firstGroupChosenName);
                        } else if (childHasChosen) {
                            if (chosenChildCount > 1) {
                                firstChildChosenName = firstChildChosenName.length() > 3 ? firstChildChosenName.substring(0, 3) + "..." : firstChildChosenName;
                                firstChildChosenName += "等";
                            }
                            tv_filter_area.setText(firstChildChosenName);
                        } else {
                            tv_filter_area.setText("全部");
                        }
                    }
                }

                areaPopupWindow.dismiss();
            }
        });
        view_area_sel_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                areaPopupWindow.dismiss();
            }
        });
        tv_area_sel_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                } else if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                Intent intent = new Intent(mContext, RegionMultiSelectActivity.class);
                intent.putExtra("maxLevel", taskInfo.f_granularity == 0 ? 3 : taskInfo.f_granularity);// 默认3 级
                ((MainActivity) mContext).startActivityForResult(intent, 223);
            }
        });
        areaPopupWindow.setFocusable(true);
        areaPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        areaPopupWindow.showAtLocation(anchor, Gravity.START | Gravity.TOP, 0, 0);
    }

    /**
     * Each receiver reference is set to null after unregistering, so a second call does nothing.
     */
    private void unregistBroadcast() {
        if (mUploadBroadcastReceiver != null) {
            mContext.unregisterReceiver(mUploadBroadcastReceiver);
            mUploadBroadcastReceiver = null;
        }
        if (mAddBroadcastReceiver != null) {
            mContext.unregisterReceiver(mAddBroadcastReceiver);
            mAddBroadcastReceiver = null;
        }
        if (configTaskNewMsgReceiver != null) {
            mContext.unregisterReceiver(configTaskNewMsgReceiver);
            configTaskNewMsgReceiver = null;
        }
    }

    /**
     * Builds the UI, listeners and receivers only when no root exists, then attaches the root. An
     * already attached root is just made visible. The area timer starts 30 seconds later if none
     * is pending.
     */
    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            if (rootView == null) {
                initUi();
                bindClick();
                initBroadcast();
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, layoutParams);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
        if (mRunnable == null) {
            mRunnable = new WorkAreaCheckTask();
            mHandler.postDelayed(mRunnable, 30 * 1000);// 30s 后开始工区自动检索
        }

    }

    @Override
    public void backBtnClick() {
        // Back first leaves batch mode, then closes an open area popup, and only after that
        // destroys this layout and restores the map layers.
        if (commomAdapter.isManager()) {
            view_work_area.setVisibility(View.VISIBLE);
            view_mangage_tips.setVisibility(View.GONE);
            commomAdapter.updateView(false);
            refreshManageView(false);
            if (configTaskListRecycler.isComputingLayout()) {
                configTaskListRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                });
            } else
                loadMoreAdapter.notifyDataSetChanged();
        } else {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else if (areaPopupWindow != null && areaPopupWindow.isShowing()) {
                areaPopupWindow.dismiss();
            } else {
                super.backBtnClick();
                destroyLayout();
                ((MainActivity) mContext).showDefaultLayers();
            }
        }
    }

    /**
     * Tears down everything addLayout and initData built. The root is removed and set to null so
     * the next display rebuilds it. Receivers, the presenter, the adapter, the filter and the
     * timer are released, and the checked-area set is cleared.
     */
    @Override
    public void destroyLayout() {
        // 卸载键盘
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);

        if (rootView != null) {
            mUiContainer.removeView(rootView);
            rootView = null;
        }
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }
        if (mFilterBean != null) {
            mFilterBean = null;
        }
        dczfFilterStr.clear();
        dczfFilterViews.clear();

        unregistBroadcast();
        presenter = null;
        commomAdapter = null;
        if (tubanMap != null) {
            tubanMap.clear();
        }
        if (regionEntityList != null) {
            regionEntityList.clear();
        }
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }
        if (areaHasChecked != null) {
            areaHasChecked.clear();
        }
    }

    public String getBizId() {
        return taskInfo == null ? null : taskInfo.f_bizid;
    }

    /**
     * Returns a new list holding chosenRegion marked as chosen, or an empty list when no area is
     * chosen.
     */
    public List<RegionEntity> getRegionEntityList() {
        List<RegionEntity> regionEntityList = new ArrayList<>();
        if (chosenRegion != null) {
            chosenRegion.setChosen(true);
            regionEntityList.add(chosenRegion);
        }
        return regionEntityList;
    }

    /**
     * Returns the live list, so callers see and share later selection changes.
     */
    public List<RegionEntity> getRegionFilterList() {
        return regionFilterList;
    }

    /**
     * Hides the root but keeps the views. The timer is cancelled, and addLayout schedules it
     * again.
     */
    @Override
    public void hiddenLayout() {
        // 卸载键盘
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);

        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }
    }


    /**
     * Binds a task to the built views: it needs addLayout to have run, because views such as
     * titleTv are used at once. It sets up the adapter and presenter, picks the region column,
     * loads areas and triggers the first list query. The tabs, buttons and filter sections are
     * then set for the task kind.
     */
    public void initData(ConfigTaskInfo ConfigTaskInfo, List<TaskField> taskFields, FilterBean filterBean) {
        this.taskInfo = ConfigTaskInfo;
        this.taskFields = taskFields;
        ((MainActivity) mContext).syncTaskMessages(taskInfo.f_bizid);
        //全局文件管理
        EnumDataManager.init(mContext, SurveyApp.CONFIG_TASK_PATH + File.separator + "EUMN.DB");
        // A null bean is replaced, so mFilterBean is never null after this call.
        if (filterBean == null)
            mFilterBean = new FilterBean();
        else
            mFilterBean = filterBean;

        Log.i("yk--->", "开始1" + System.currentTimeMillis());
        titleTv.setText(ConfigTaskInfo.f_bizname);
        initRecycler();
        // The presenter is created once. setData sets it to null beforehand when the table
        // definition has changed.
        if (null == presenter) {
            presenter = new ConfigTaskListPresenter(this, ConfigTaskInfo.f_mode, SurveyApp.CONFIG_TASK_PATH + File.separator + ConfigTaskInfo.f_tablename + ".db", taskInfo.f_tablename, taskFields);
        }

        //检测区域过滤字段
        regionFilterList.clear();
        bAreaSysFilter = false;
        XZQDM = "f_xzqdm";
        // f_xzqdmsys takes precedence over f_xzqdm as the filter column and turns on the system
        // area filter.
        for (TaskField f : taskFields) {
            if ("f_xzqdmsys".equals(f.f_fieldname)) {
                bAreaSysFilter = true;//分市过滤
                XZQDM = "f_xzqdmsys";
                break;
            }
        }

        refreshTaskGdzldjCjsj();
        refreshTaskGdzldjState();

        Log.i("yk--->", "开始2" + System.currentTimeMillis());
        //根据上报位置检测上报的工作区
        checkWorkAreaByLocation(true);

        Log.i("yk--->", "开始22" + System.currentTimeMillis());
        //所有任务
        view_task_tb_all.setVisibility(View.VISIBLE);
        //区划管理员
        view_task_tb_my.setVisibility(View.VISIBLE);
        configTaskSortTime.setVisibility(View.GONE);

        Log.i("yk--->", "开始3" + System.currentTimeMillis());
        //计算地块数量
        refreshTaskNum();

        Log.i("yk--->", "开始4" + System.currentTimeMillis());
        //检查新消息状态
        LownerConfigInfo info = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(ConfigTaskInfo.f_bizid);
        // The new-message marker follows the lower-config record's isNewMsg flag, with 1 meaning
        // show. With no record the view keeps its current state.
        if (null != info) {
            if (info.isNewMsg == 1) {
                config_new_msg_tv.setVisibility(View.VISIBLE);
            } else {
                config_new_msg_tv.setVisibility(View.GONE);
            }
        }

        //允许新增，加按钮
        if (taskInfo.f_allownew == 1) {
            configTaskListBottomAdd.setVisibility(View.VISIBLE);
        } else {
            configTaskListBottomAdd.setVisibility(View.GONE);
        }

        if ("zjd".equals(taskInfo.f_remark)) {
            configTaskListBottomAddTv.setText("新增宗地");
            configTaskListBottomUploadTv.setText("提交成果");

            //突出土地用途
            ly_title_zjd_tdyt.setVisibility(View.VISIBLE);
            ly_content_zjd_tdyt.setVisibility(View.VISIBLE);
            //权利人类型
            ly_title_zjd_qlrlx.setVisibility(View.VISIBLE);
            ly_content_zjd_qlrlx.setVisibility(View.VISIBLE);

        } else {
            if (taskInfo.isGdzldj()) {
                configTaskListBottomAddTv.setText("新增调查样点");
                configTaskListManageUav.setVisibility(View.GONE);
            } else {
                configTaskListBottomAddTv.setText("新增地块");
                configTaskListManageUav.setVisibility(View.VISIBLE);
            }
            configTaskListBottomUploadTv.setText("成果提交");

            //突出土地用途
            ly_title_zjd_tdyt.setVisibility(View.GONE);
            ly_content_zjd_tdyt.setVisibility(View.GONE);
            //权利人类型
            ly_title_zjd_qlrlx.setVisibility(View.GONE);
            ly_content_zjd_qlrlx.setVisibility(View.GONE);
        }

        Log.i("yk--->", "开始5" + System.currentTimeMillis());
        //分市按钮
        if (bAreaSysFilter) {
            view_filter_area_sys.setVisibility(View.VISIBLE);
            tv_filter_area.setText("全部");
        } else {
            view_filter_area_sys.setVisibility(View.INVISIBLE);
        }
        refreshGuangxiData();
        refreshTaskZjdYwbh();
    }

    @Override
    protected boolean isVisible() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Appends a page, copies the chosen flag from any earlier row with the same f_id, and marks
     * new rows chosen while select-all is active in batch mode. Each row with an f_id then
     * replaces its map entry. The footer is told whether more pages exist.
     */
    public void onLoadMoreResult(final boolean isHasMoreData, List<ConfigTaskTuban> tubans) {
        if (CollectionUtil.isNotEmpty(tubans)) {
            tuben.addAll(tubans);
            for (int i = 0; i < tubans.size(); i++) {
                //从每个图斑中拿到f_id的字段值
                List<TaskField> taskFields = tubans.get(i).getTaskFields();
                String f_id = null;
                for (TaskField field : taskFields) {

                    if (field.f_fieldname.equals("f_id")) {
                        f_id = field.getValue() == null ? null : (String) field.getValue();
                        break;
                    }
                }
                if (TextUtils.isEmpty(f_id)) continue;
                if (tubanMap.containsKey(f_id)) {
                    ConfigTaskTuban t = tubanMap.get(f_id);
                    if (t != null && t.isChose()) {
                        tubans.get(i).setChose(true);
                    }
                }
                //全选
                if (commomAdapter.isManager() && ivAllSelect.isSelected()) {
                    tubans.get(i).setChose(true);
                }
                tubanMap.put(f_id, tubans.get(i));
            }
        }
        if (configTaskListRecycler.isComputingLayout()) {
            configTaskListRecycler.post(new Runnable() {
                @Override
                public void run() {
                    loadMoreAdapter.notifyDataSetChanged();
                    loadMoreAdapter.loadingComplete();
                    loadMoreAdapter.setLoadMore(isHasMoreData);
                }
            });
        } else {
            loadMoreAdapter.notifyDataSetChanged();
            loadMoreAdapter.loadingComplete();
            loadMoreAdapter.setLoadMore(isHasMoreData);
        }
    }

    /**
     * May be called from any thread, because the work is posted to the UI thread. It clears every
     * selection and leaves batch mode after a successful claim.
     */
    public void receiveFinished() {
        ThreadUtil.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                ToastUtil.showMsgInCenterLong(mContext, "在线领取成功");
                //刷新地块数量
                refreshTaskNum();
                for (String key : tubanMap.keySet()) {
                    ConfigTaskTuban t = tubanMap.get(key);
                    if (t.isChose()) {
                        t.setChose(false);
                    }
                }
                for (int i = 0; i < tuben.size(); i++) {
                    if (tuben.get(i).isChose()) {
                        tuben.get(i).setChose(false);
                    }
                }
                view_work_area.setVisibility(View.VISIBLE);
                view_mangage_tips.setVisibility(View.GONE);

                commomAdapter.updateView(false);
                refreshManageView(false);
                if (configTaskListRecycler.isComputingLayout()) {
                    configTaskListRecycler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    loadMoreAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Called by the receivers. The region reload runs without a location lookup, then counts and
     * the list are refreshed with the current keyword when the search field exists.
     */
    public void refreshData() {
        //根据上报位置检测上报的工作区
        checkWorkAreaByLocation(false);
        //检测图斑数量
        refreshTaskNum();
        loadMoreAdapter.setLoadMore(true);

        //刷新列表数据
        if (configTaskListEtKey == null) {
            if (null != presenter)
                presenter.initDatas(null, mFilterBean);
        } else {
            if (null != presenter)
                presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
        }

        //检查新消息状态
        LownerConfigInfo info = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
        if (null != info) {
            if (info.isNewMsg == 1) {
                config_new_msg_tv.setVisibility(View.VISIBLE);
            } else {
                config_new_msg_tv.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 申请作业区，必须是在线登录
     */
    public void registZyq(String zyq) {
        // Applying for a work area needs an online login and a network.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if (taskInfo != null) {
            if (mProgress == null) {
                mProgress = ProgressDilogUtil.getProgressDialog(mContext);
            }
            mProgress.setTitle("正在申请");
            mProgress.show();
            // The request runs on a worker thread while the dialog is shown. Any error text in
            // strErr is appended to both result messages.
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    // The server result is reported on the UI thread. The dialog is set to null
                    // after dismissing, so the next user re-creates it.
                    final boolean success = mApp.getSurveyLogic().regTaskZyq(taskInfo.f_bizid, zyq, strErr);
                    ThreadUtil.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                                mProgress = null;
                            }
                            if (success) {
                                ToastUtil.showMsgInCenterLong(mContext, "申请作业区成功，请等待审核！" + strErr.toString());
                            } else {
                                ToastUtil.showMsgInCenterLong(mContext, "注册任务区失败!" + strErr.toString());
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Checks the task's database version on the server before showing the list. If the server's
     * build version is higher, the new database is downloaded and parsed and the task reopened
     * from it. Otherwise, offline, or on any failure, initData runs with the current values.
     */
    public void setData(final ConfigTaskInfo ConfigTaskInfo, List<TaskField> taskFields, FilterBean filterBean) {
        this.taskInfo = ConfigTaskInfo;
        this.taskFields = taskFields;
        this.mFilterBean = filterBean;
        //全局文件管理
        EnumDataManager.init(mContext, SurveyApp.CONFIG_TASK_PATH + File.separator + "EUMN.DB");
        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
            if (mProgress == null) {
                mProgress = ProgressDilogUtil.getProgressDialog(mContext);
            }
            mProgress.setTitle("检测数据库版本号");
            mProgress.show();
            ThreadUtil.runOnSubThreadC(new Runnable() {

                @Override
                public void run() {
                    // 从服务器上获取版本号
                    StringBuffer dbUrl = new StringBuffer();
                    StringBuffer buildVersion = new StringBuffer();
                    boolean success = mApp.getSurveyLogic().getConfigTaskDbUrlById(taskInfo.f_bizid, dbUrl, buildVersion, strErr);
                    // Version 3 locally and "5" on the server triggers an update. A non-numeric
                    // server value parses as 0 and never does.
                    if (success && taskInfo.f_tableversion < StringUtil.getInt(buildVersion.toString(), 0)) {
                        ThreadUtil.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.setTitle("正在更新数据库");
                                }
                            }
                        });
                        String url = dbUrl.toString();

                        File temp = null;
                        String tempDir = SurveyApp.TEMP_PATH;
                        if (!TextUtils.isEmpty(url)) {
                            String fileName = null;
                            // The file name is the part after the last separator: ".../x/task.zip"
                            // gives "task.zip". A URL without a separator or with an empty tail is
                            // skipped.
                            int index = url.lastIndexOf(File.separator);
                            if (index != -1) {
                                fileName = url.substring(index + File.separator.length());
                            }
                            if (!TextUtils.isEmpty(fileName)) {
                                FileUtil.mkDirs(tempDir);
                                temp = new File(tempDir, fileName);
                                if (temp.exists()) {
                                    temp.delete();
                                }
                                // 从url获取OBS流url
                                String obsUrl = mApp.getSurveyLogic().getObsUrl(url, strErr);
                                // The stream URL from the server is used when available, with the
                                // original URL as fallback.
                                if (TextUtils.isEmpty(obsUrl)) {
                                    obsUrl = url;
                                }
                                if (mApp.getSurveyLogic().downloadSamllFile(temp, strErr, obsUrl)) {
                                    // 解析下载的文件
                                    try {
                                        ParserConfigTaskManager.getInstance().parserTask(taskInfo.f_bizid, false, taskInfo.f_mode, 0, temp.getAbsolutePath());
                                        String dbFilePath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
                                        final Map<ConfigTaskInfo, List<TaskField>> result = ParserConfigTaskManager.getInstance().getConfigInfos(dbFilePath);
                                        if (result == null || result.size() == 0) {
                                            ThreadUtil.runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    // 如果更新失败，则显示旧的配置任务界面
                                                    if (mProgress != null && mProgress.isShowing()) {
                                                        mProgress.dismiss();
                                                    }
                                                    initData(taskInfo, ConfigTaskListMgr.this.taskFields, mFilterBean);
                                                }
                                            });
                                            return;
                                        }
                                        // Setting the presenter to null forces initData to build a
                                        // new one with the parsed fields.
                                        presenter = null;
                                        // Only the first parsed task is used: its data manager is
                                        // registered and the loop ends.
                                        for (Iterator iterator = result.keySet().iterator(); iterator.hasNext(); ) {
                                            final ConfigTaskInfo mInfo = (ConfigTaskInfo) iterator.next();
                                            ConfigTaskDataManagerFactory.putConfigTaskDataManager(mContext, dbFilePath, taskInfo.f_tablename, result.get(mInfo));
                                            ThreadUtil.runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    if (mProgress != null && mProgress.isShowing()) {
                                                        mProgress.dismiss();
                                                    }
                                                    initData(mInfo, result.get(mInfo), mFilterBean);
                                                }
                                            });
                                            break;
                                        }
                                        // Tells task.change receivers, including this layout's own
                                        // receiver when the bizid matches, that the task changed.
                                        mContext.sendBroadcast(new Intent("task.change"));
                                        return;
                                    } catch (final Exception e) {
                                        ThreadUtil.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                // 如果更新失败，则显示旧的配置任务界面
                                                if (mProgress != null && mProgress.isShowing()) {
                                                    mProgress.dismiss();
                                                }
                                                initData(taskInfo, ConfigTaskListMgr.this.taskFields, mFilterBean);
                                            }
                                        });
                                        e.printStackTrace();
                                        strErr.append(e.getMessage());
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    ThreadUtil.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            initData(taskInfo, ConfigTaskListMgr.this.taskFields, mFilterBean);
                        }

                    });
                }
            });
        } else {
            initData(taskInfo, taskFields, mFilterBean);
        }
    }

    /**
     * The presenter's result callback. The active tab follows whether the filters contain the
     * "mine" string resource. When nomore is true the list is replaced, otherwise rows are
     * appended. Rows with an f_id inherit the chosen flag of the earlier object with the same id
     * and replace it in the map.
     */
    public void setRecyclerDatas(List<ConfigTaskTuban> tuban3, boolean nomore) {
        if (mFilterBean != null && mFilterBean.getFilters() != null && mFilterBean.getFilters().contains(mContext.getResources().getString(R.string.str_task_filter_my))) {
            view_task_tb_all.setSelected(false);
            view_task_tb_my.setSelected(true);
        } else {
            view_task_tb_all.setSelected(true);
            view_task_tb_my.setSelected(false);
        }

        if (nomore) {
            tuben.clear();
        }
        // The pull-to-refresh spinner stops here whether or not rows arrived.
        swipeRefreshLayout.setRefreshing(false);

        if (CollectionUtil.isNotEmpty(tuban3)) {
            tuben.addAll(tuban3);
            for (int i = 0; i < tuban3.size(); i++) {
                String f_id = null;
                for (TaskField field : tuban3.get(i).getTaskFields()) {
                    if (field.f_fieldname.equals("f_id")) {
                        f_id = field.getValue() == null ? null : (String) field.getValue();
                        break;
                    }
                }
                // keep the selection state of a tuban that was already loaded
                if (!TextUtils.isEmpty(f_id)) {
                    if (tubanMap.containsKey(f_id)) {
                        ConfigTaskTuban tmp = tubanMap.get(f_id);
                        if (tmp != null && tmp.isChose()) {
                            tuban3.get(i).setChose(true);
                        }
                    }
                    tubanMap.put(f_id, tuban3.get(i));
                }
            }

        }

        // The adapter is re-pointed at tuben and load-more is enabled again before the refresh.
        commomAdapter.setDatas(tuben);
        loadMoreAdapter.setLoadMore(true);
        loadMoreAdapter.notifyDataSetChanged();

        // The count covers every tracked row, including rows kept in tubanMap from earlier loads
        // that are no longer in tuben.
        int itemSize = 0;
        for (String key : tubanMap.keySet()) {
            if (tubanMap.get(key).isChose()) {
                itemSize++;
            }
        }
        tv_sel_num.setText("已选择" + String.valueOf(itemSize) + "项");
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        ((MainActivity) mContext).hideOverlay();
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
        if (presenter != null) {
            presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
        }
    }
}
