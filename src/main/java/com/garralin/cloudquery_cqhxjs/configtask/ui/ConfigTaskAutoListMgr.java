/*
 * Runs the list screen for the tuban records of one ConfigTaskInfo. setData may first check the
 * server for a newer task database; initData then wires the presenter, filter beans, work-area
 * detection and counters. The presenter hands pages back through setRecyclerDatas and
 * onLoadMoreResult. These fill both tuben, which the adapter shows, and tubanMap, keyed by f_id,
 * so selection flags survive reloads. Work areas are read from shared preferences and the server
 * and resolved into chosenRegion, which drives the filter SQL, the counts and the system-area
 * list. While the layout is shown, a 30-second task rechecks the location against work areas;
 * manage mode adds batch delete, drone hand-off and online claiming.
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
import com.garralin.cloudquery_cqhxjs.configtask.adapter.autoui.ConfigFilterAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.autoui.ConfigFilterAdapter0;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.autoui.ConfigTuBanAutoListAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.autoui.PopConfigFilterValueAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.FilterFieldEntity;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.SelectEnumDomain;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.presenter.ConfigTaskAutoListPresenter;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
import java.io.Serializable;
import java.util.Iterator;
import android.support.v4.util.ArraySet;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_cqhxjs.configtask.upload.ConfigTaskUploadManager;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import garralin.tdtlibrary.util.GeoPoint;
import android.content.IntentFilter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import com.garralin.cloudquery_cqhxjs.configtask.db.EnumDataManager;
import android.widget.ExpandableListView;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.RegionExpandAdapter;
import android.graphics.Color;
import android.view.Gravity;
import android.view.WindowManager;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.regist.activity.RegionMultiSelectActivity;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.mobile.core.MapPos;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import java.util.concurrent.TimeUnit;
import android.widget.Button;
import com.garralin.cloudquery_cqhxjs.app.ItemDecorationPowerful;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.workmate.ShareActivity;
import android.app.Activity;
import android.view.inputmethod.InputMethodManager;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import io.reactivex.disposables.CompositeDisposable;
import com.garralin.cloudquery_cqhxjs.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_cqhxjs.view.TwoButtonDialog;

// 任务图斑自动列表
public class ConfigTaskAutoListMgr extends BaseLayout {
    /**
     * Registered for "task.uploaded" in initBroadcast. It reloads the list and counters only when
     * isLayoutInStack() reports true, so broadcasts that arrive while the screen is not in the
     * stack are dropped.
     */
    class DataRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLayoutInStack()) {
                refreshData();
            }
        }
    }

    /**
     * Registered for "task.change". It reloads only when the intent carries a "bizid" extra equal
     * to the current task's f_bizid. The "task.change" broadcast that setData sends after a
     * database update has no extras, so this receiver ignores it.
     */
    class BizIdChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLayoutInStack()) {
                String bizId = intent.getStringExtra("bizid");
                if (bizId != null) {
                    if (taskInfo != null
                            && taskInfo.f_bizid != null
                            && taskInfo.f_bizid.equals(bizId)) {
                        refreshData();
                    }
                }
            }
        }
    }

    /**
     * Registered for "new.msg.config". refreshData also re-reads the new-message badge from
     * LownerConfigInfo, so this receiver is how the badge follows incoming task messages.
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
     * Result codes posted to shareHandler when an archive download ends. downloadGalleryPdf posts
     * the literal values 1 and 2, which equal these two constants.
     */
    private static final int GALLERY_ARCHIVE_SUCCESS = 1;
    private static final int GALLERY_ARCHIVE_FAIL = 2;
    private RefreshReceiver configTaskNewMsgReceiver;

    private ConfigTaskAutoListPresenter presenter;
    private ConfigTaskInfo taskInfo;
    private Runnable mRunnable;
    private Handler mHandler = new Handler();
    private PopupWindow popupWindow;
    private MessageDialog2 reqAreaDlg;

    private BizIdChangeReceiver mAddBroadcastReceiver;
    private DataRefreshReceiver mUploadBroadcastReceiver;
    private final int delayTime = 30 * 1000;
 // 30秒
    private boolean canShareDirect = true;
 // 能否直接分享

    //归档，选择分享项
    private StringBuffer strErr = new StringBuffer();
    /**
     * Snapshot of f_id, f_shape, f_shape1, f_requestid and f_tbmc for the tuban whose share popup
     * is open. showSharePopupWindow rebuilds it, and downloadGalleryPdf reads f_id for the folder
     * and the media query, and f_tbmc for the PDF name.
     */
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    /**
     * Media rows of the tuban being archived. They are filled on a worker thread in
     * downloadGalleryPdf and read by the 111 branch of shareHandler, which may also rewrite their
     * server paths in place.
     */
    private List<Media> mediaList = new ArrayList<>();
    /**
     * Set true when downloadGalleryPdf starts and cleared by every result branch. Messages 111 and
     * 112 are acted on only while it is true, so a reply that arrives after the archive finished
     * or failed is ignored.
     */
    private boolean isArchiveSharing = false;
    /**
     * Archive templates loaded by getArchiveTemplate. The single-choice state lives in each bean's
     * selected flag, which the template list and the confirm button read.
     */
    private List<ArchiveTemplateBean> beanList = new ArrayList<>();
    /**
     * Set per share popup: true when any cloud query service stored for the tuban's f_requestid
     * has state 1. When false, archive sharing still goes ahead, but a warning toast is shown
     * first.
     */
    private boolean hasCloud = false;
    /**
     * Set per share popup when f_shape or f_shape1 is non-empty. Archive sharing is refused while
     * it is false.
     */
    private boolean hasShape = false;
    private File archiveFile;
 // 归档文件
    private String archiveTemplateId;
 // 归档模板id
    private ConfigTaskTuban archiveTuban;
 // 任务图斑

    private Handler shareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // new Handler() with no looper binds to the looper of the thread that constructs this
            // object, so these branches run there. Worker threads post to it to return. The
            // handler is also passed to uploadMediaFilesToOss in downloadGalleryPdf, which is the
            // only outside code given it here.
            if (msg.what == 111) {
                // Code 111 continues the archive once media handling is done. The JSON build and
                // download go to another worker thread, because downloadConfigTaskArchive is a
                // blocking server call.
                if (isArchiveSharing) {
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject obj = new JSONObject();
                                // The payload has two parts: "info" holds the task's share JSON,
                                // and "tb" holds the tuban's share JSON plus a "list" array of
                                // media.
                                obj.put("info", taskInfo.getShareJson());
                                JSONObject jsonTb = archiveTuban.getShareJson();
                                JSONArray list = new JSONArray();
                                for (Media media : mediaList) {
                                    // Only media of type 1 go into the list. rebackMediaFile gives
                                    // type 1 to images and type 2 to mp4 files, so videos are left
                                    // out of the archive payload.
                                    if (media.getType() == 1) {
                                        // oss有就改成全路径
                                        if (!TextUtils.isEmpty(media.getServerpath()) && !media.getServerpath().startsWith("http")) {
                                            if (mApp.getApplyOss() != null && !TextUtils.isEmpty(mApp.getApplyOss().bucket) && !TextUtils.isEmpty(mApp.getApplyOss().endpoint)) {
                                                media.setServerpath(String.format(Locale.getDefault(), "http://%s.%s/%s", mApp.getApplyOss().bucket, mApp.getApplyOss().endpoint, media.getServerpath()));
                                            }
                                        }
                                        list.put(media.getShareJson());
                                    }
                                }
                                jsonTb.put("list", list);
                                obj.put("tb", jsonTb);
                                Log.i("haha", "run: " + jsonTb.toString());
                                // The server renders the archive into archiveFile, and the outcome
                                // goes back through this handler as SUCCESS or FAIL. A
                                // JSONException while building the payload also ends as FAIL, so
                                // the progress dialog is closed either way.
                                if (mApp.getSurveyLogic().downloadConfigTaskArchive(archiveFile, obj.toString(), archiveTemplateId, strErr)) {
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
                // Code 112 reports a failure during the archive step. The dialog is closed and the
                // flag cleared only while a share is running, and the toast shows whatever strErr
                // has gathered.
                if (isArchiveSharing) {
                    if (mProgress != null && mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                    isArchiveSharing = false;
                    ToastUtil.showMsgInCenterLong(mContext, "分享失败：" + strErr.toString());
                }
            } else if (msg.what == GALLERY_ARCHIVE_FAIL) {
                // FAIL closes the dialog and clears the flag without checking isArchiveSharing,
                // since downloadGalleryPdf and the 111 branch both post it directly.
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                isArchiveSharing = false;
                ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + strErr.toString());
            } else if (msg.what == GALLERY_ARCHIVE_SUCCESS) {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                isArchiveSharing = false;
                // A zero-length file counts as a failed download. Only a non-empty file is handed
                // to ShareDialog by path.
                if (archiveFile.length() == 0L) {
                    ToastUtil.showMsgInCenterLong(mContext, "下载文件为空");
                } else {
                    ShareDialog shareDialog = new ShareDialog(mContext, archiveFile.getPath());
                    shareDialog.show();
                }
            }
        }
    };
    private PopupWindow popupShareWindow;
    private ProgressDialog mProgress;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView configTaskListRecycler;
    private com.wenld.multitypeadapter.CommonAdapter adapter;
    /**
     * List adapter over tuben. All notifications go through loadMoreAdapter, which wraps it and
     * adds the loading footer, so positions reported by commomAdapter's callbacks index into
     * tuben.
     */
    private ConfigTuBanAutoListAdapter commomAdapter;
    private com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2 loadMoreAdapter;
    private LinearLayout configTaskListBottomAdd;
    private TextView configTaskListBottomAddTv;
    private ImageView configTaskSortTimeIv;
    private TextView configTaskSortTimeTv;
    /**
     * Status filter chips. On confirm, the trimmed text of each selected chip is stored in
     * mFilterBean's filters, and the same text matching restores the chip states when the panel
     * reopens.
     */
    private TextView tvWdc, tvYdc, tvBcdc, tvWtj, tvYtj;
    private LinearLayout configTaskSortTime;
    private LinearLayout configTaskFilter;
    private ImageView configTaskFilterIv;
    private PopupWindow filterPopupWindow;
    private RecyclerView filterRv;
    private FrameLayout filterFrame;
    private ConfigFilterAdapter configFilterAdapter;
    private PopConfigFilterValueAdapter filterValueAdapter;
    private List<TaskField> taskFields;
    private List<TaskGroupInfo> filterGroupInfos;
    private List<TaskGroupInfo> searchGroupInfos;
    private LinearLayout configTaskListBottomLayout;
    private LinearLayout configTaskListBottomUpload;
    private TextView configTaskListBottomUploadTv;
    private ViewGroup rootView;
    private View popView;
    private View title_layout;
    private LinearLayout titleBack;
    private TextView titleTv;
    /**
     * The rows shown, in display order. The same list object is handed to commomAdapter, so adding
     * to it or removing from it changes the adapter's data directly.
     */
    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    /**
     * Every loaded tuban keyed by f_id, holding the same objects as tuben for the current load. It
     * is not cleared when tuben is reset, so selection counts and batch actions also cover tubans
     * selected in earlier loads. Rows without an f_id never enter it.
     */
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();
    private ConfigTaskDataManager dataManager;
    private GwEditText configTaskListEtKey;
    private ImageView ivAllSelect, iv_title_right;
    private View viewAllSelect, view_title_right, view_mangage_tips;
    private TextView tvAllSelect, tvFilter, tv_sel_num, tv_task_tb_all, tv_task_tb_my, tv_title_right;
    private LinearLayout configTaskListManageLayout, configTaskListManageDel, configTaskListManageReceive,
            configTaskListManageUav, lyContentStatus, lyTitleStatus, lyContentStatusTj, lyTitleStatusTj;
    private View ly_title_area;
    private LinearLayout lyFilter;
    private TextView ok, reset;
    private LinearLayout bottomLayout;
    private TextView configTaskListTvSearch;
    private View view_search, tv_start_search, tv_cancel_search;
 // 搜索
    private ImageView ivLevelStatus, ivLevelStatusTj;
    private View config_new_msg_tv;
    private ImageView iv_filter_area, iv_chosen_area;
    private TextView tv_filter_area, tv_chosen_area;
    private View view_work_area, task_tb_all_divider, task_tb_my_divider, view_filter_area_sys;
    private RelativeLayout view_task_tb_all, view_task_tb_my;
    private View iv_manage;
    private View view_filter_area, view_chosen_area;
    private RecyclerView recycler_filter_area, recycler_filter_area1;
    private ImageView iv_level_area;
    /**
     * Codes of work areas already looked up by location. The set is synchronized because worker
     * threads add to it. recheckWorkArea acts only on codes missing from it, so each area is
     * handled once until destroyLayout clears the set.
     */
    private Set<String> areaHasChecked = java.util.Collections.synchronizedSet(new android.support.v4.util.ArraySet<String>());

    private PopupWindow areaPopupWindow;

    private AreaFilterExpandAdapter expandAdapter;
    private com.wenld.multitypeadapter.CommonAdapter areaSysAdapter;
    private com.wenld.multitypeadapter.CommonAdapter areaFilterAdapter;

    private RecyclerView configFilterRv;
    private ConfigFilterAdapter0 configFilterAdapter0;
    private List<View> filterViews = new ArrayList<>();
    private List<String> filterStr = new ArrayList<>();
    private TextView tv_filter_num;
    private FilterBean mFilterBean;

    /**
     * The active work area. Its JSON is saved under the preference file "file_task_chosen_region"
     * plus the user id, keyed by f_bizid. Its code feeds getFilterSql, refreshTaskNum and
     * getSysFilterAreaData.
     */
    private RegionEntity chosenRegion;
    /**
     * Column used for region matching. initData sets it to f_xzqdmsys when the task has that
     * field, and to f_xzqdm otherwise.
     */
    private String XZQDM;
    /**
     * True when the task has an f_xzqdmsys field. It shows the system area filter and lets
     * getSysFilterAreaData load regionFilterList.
     */
    private boolean bAreaSysFilter;
    /**
     * Three-level tree of work areas that the presenter builds from workAreaList codes.
     * refreshChosenRegion and the area popups treat only third-level nodes as selectable areas.
     */
    private List<RegionEntity> regionEntityList = new ArrayList<>();
    /**
     * Sub-areas of chosenRegion for the system area filter. Their chosen flags decide the extra
     * code clauses in getFilterSql and the counts in refreshTaskNum.
     */
    private List<RegionEntity> regionFilterList = new ArrayList<>();
    /**
     * Flat list of work areas the user may work in. It comes from preferences in
     * getOfflineWorkArea and is replaced by the server's list in initOnlineRegionEntityList when
     * the codes differ.
     */
    private List<RegionEntity> workAreaList = new ArrayList<>();
    private List<TaskGroupInfo> listGroupInfos;
    private SortType timeSortType = SortType.Desc;
    private CompositeDisposable compositeDisposable;

    public ConfigTaskAutoListMgr(Context context, ViewGroup parent, ManagerHub hub) {
        super(context, parent, hub);
    }


    // 添加更多项, 直接把value中加入, 再把更多放到第三项
    private void addMoreToFilter(FilterFieldEntity fieldEntity) {
        // Puts back the "查看更多" entry that removeMoreFromFilter took out before the value popup
        // opened. With more than 4 values it goes in at index 3, marked selected if any value from
        // index 3 onward is selected or has selected children. Example: A,B,C,D,E,F with E
        // selected gives A,B,C,more(selected),D,E,F. With 4 or fewer values it is appended only
        // for level-0 fields whose dictionary has 2 or more levels, and for dictionary levels
        // other than 0 and 1.
        if (fieldEntity != null) {
            List<SelectEnumDomain> domainList = fieldEntity.getValues();
            if (domainList != null) {
                if (fieldEntity.getFieldDicLevel() == 0) {
                    if (fieldEntity.getMaxLevel() >= 2) {
                        SelectEnumDomain moreDomain = getMoreSelectEnumDomain();
                        if (domainList.size() > 4) {
                            boolean hasSelect = false;
                            // The scan runs before the insert, so index 3 is the first value that
                            // ends up after the entry.
                            for (int j = 3; j < domainList.size(); j++) {
                                SelectEnumDomain item = domainList.get(j);
                                if (item.isSel() || (item.getSeledEnumDomains() != null && item.getSeledEnumDomains().size() > 0)) {
                                    hasSelect = true;
                                    break;
                                }
                            }
                            moreDomain.setSel(hasSelect);
                            domainList.add(3, moreDomain);
                        } else {
                            domainList.add(moreDomain);
                        }
                    } else {
                        // Level-0 fields whose dictionary has fewer than 2 levels get the entry
                        // only when there are more than 4 values. This matches the placement
                        // initRecycler uses when it builds the filter list.
                        if (domainList.size() > 4) { // 将最后一级字典全部放到更多中
                            SelectEnumDomain moreDomain = getMoreSelectEnumDomain();
                            boolean hasSelect = false;
                            for (int j = 3; j < domainList.size(); j++) {
                                SelectEnumDomain item = domainList.get(j);
                                if (item.isSel() || (item.getSeledEnumDomains() != null && item.getSeledEnumDomains().size() > 0)) {
                                    hasSelect = true;
                                    break;
                                }
                            }
                            moreDomain.setSel(hasSelect);
                            domainList.add(3, moreDomain);
                        }
                    }
                } else if (fieldEntity.getFieldDicLevel() == 1) { // 如果只是一级字典，那所有字典都放到更多中, 如果超过4个
                    if (domainList.size() > 4) { // 将最后一级字典全部放到更多中
                        SelectEnumDomain moreDomain = getMoreSelectEnumDomain();
                        boolean hasSelect = false;
                        for (int j = 3; j < domainList.size(); j++) {
                            SelectEnumDomain item = domainList.get(j);
                            if (item.isSel() || (item.getSeledEnumDomains() != null && item.getSeledEnumDomains().size() > 0)) {
                                hasSelect = true;
                                break;
                            }
                        }
                        moreDomain.setSel(hasSelect);
                        domainList.add(3, moreDomain);
                    }
                } else {
                    SelectEnumDomain moreDomain = getMoreSelectEnumDomain();
                    if (domainList.size() > 4) { // 将最后一级字典全部放到更多中
                        boolean hasSelect = false;
                        for (int j = 3; j < domainList.size(); j++) {
                            SelectEnumDomain item = domainList.get(j);
                            if (item.isSel() || (item.getSeledEnumDomains() != null && item.getSeledEnumDomains().size() > 0)) {
                                hasSelect = true;
                                break;
                            }
                        }
                        moreDomain.setSel(hasSelect);
                        domainList.add(3, moreDomain);
                    } else {
                        domainList.add(moreDomain);
                    }
                }
            }
        }
    }


    /**
     * Builds a new, unsaved tuban from the presenter's field list with default values, prepares
     * its folder and opens the detail layout. The third showLayout argument is true here and false
     * in onItemClick, which opens existing rows. If the presenter returns no fields, it shows a
     * toast and nothing is created.
     */
    private void addTuban(String tubanNo) {
        ConfigTaskTuban configTaskTuban = new ConfigTaskTuban();
        String f_id = null;

        List<TaskField> fields = presenter.getNoValueFields();
        if (fields == null || fields.size() == 0) {
            ToastUtil.showMsg(mContext, "获取字段数据出错,无法新增数据!");
            return;
        }

        // Known fields get fixed defaults: a random UUID for f_id, 1 for f_ismycreate, 2 for
        // f_status, the current millis for f_createtime and the formatted time for f_cjsj. The
        // name is the count plus one, so with 12 tubans f_tbmc becomes "13号", since the int
        // addition runs before the string concatenation.
        for (TaskField taskField : fields) {
            if (taskField.f_fieldname.equals("f_id")) {
                f_id = UUID.randomUUID().toString();
                taskField.setValue(f_id);
            } else if (taskField.f_fieldname.equals("f_ismycreate")) {
                taskField.setValue(1);
            } else if (taskField.f_fieldname.equals("f_status")) {
                taskField.setValue(2);
            } else if (taskField.f_fieldname.equals("f_createtime")) { //时间
                taskField.setValue(System.currentTimeMillis() + "");
            } else if (taskField.f_fieldname.equals("f_cjsj")) { //时间
                taskField.setValue(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
            } else if (taskField.f_fieldname.equals("f_tbbh")) { //图斑编号
                taskField.setValue(tubanNo);
            } else if (taskField.f_fieldname.equals("f_tbmc")) { //图斑名称
                taskField.setValue(presenter.getTubanSize() + 1 + "号");
            } else if (taskField.f_fieldname.equals("f_lon")) { //经度
                taskField.setValue(0d);
            } else if (taskField.f_fieldname.equals("f_lat")) { //纬度
                taskField.setValue(0d);
            } else {
                // Any other field is reset by its type code: text-like types get "" and numeric
                // types get 0. Types not listed keep whatever value getNoValueFields returned.
                switch (taskField.f_fieldtype) {
                    case "varchar":
                    case "text":
                    case "1":
                    case "2":
                    case "4":
                    case "5":
                    case "6":
                    case "9":
                    case "10":
                        taskField.setValue("");
                        break;
                    case "int":
                    case "int4":
                    case "double":
                    case "decimal":
                    case "3":
                    case "7":
                    case "8":
                        taskField.setValue(0);
                        break;
                    default:
                        break;
                }
            }
        }
        configTaskTuban.setTaskFields(fields);

        File taskTuban = new File(SurveyApp.CONFIG_TASK_PATH);
        // The tuban's working folder is CONFIG_TASK_PATH/<f_bizid>/<f_id>. AudioPathUtil is
        // pointed at it before the detail layout opens, the same way onItemClick does for existing
        // rows.
        File tubanDir = new File(taskTuban.getAbsolutePath() + File.separator + taskInfo.f_bizid + File.separator + f_id);

        if (!tubanDir.exists()) {
            tubanDir.mkdirs();
        }

        AudioPathUtil.setCachedDir(tubanDir.getAbsolutePath());

        // hiddenLayout also removes the pending work-area recheck. addLayout starts it again when
        // this screen comes back.
        hiddenLayout();
        if (taskInfo.isUseNewDetail()) {
            mUiMgr.getConfigTaskTubanNewDetail().showLayout(taskInfo, configTaskTuban, true, false);
        } else {
            mUiMgr.getConfigTaskTubanDetail().showLayout(taskInfo, configTaskTuban, true, false);
        }
    }

    /**
     * Attaches every listener to views found in initUi. addLayout calls this only when rootView is
     * null, so the listeners are bound once for each inflated view tree.
     */
    private void bindClick() {
        //标题栏返回按钮点击
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        // Switches to the map layout and gives it the task, its fields and the live
        // regionFilterList, so both screens share the same system-area selection.
        view_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenLayout();
                mUiMgr.getConfigTaskTubanMap().showLayout();
                mUiMgr.getConfigTaskTubanMap().setData(taskInfo, taskFields,regionFilterList);
            }
        });
        //下拉刷新
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads with the current search text and filter. setRecyclerDatas stops the
                // spinner when the presenter hands data back.
                presenter.initDatas(configTaskListEtKey.getText().toString(),mFilterBean);
            }
        });
        //上报按钮点击
        configTaskListBottomUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upload screen gets the task, a tuban that only carries taskFields, the
                // region SQL from getFilterSql and the list group infos. The list is cast to
                // Serializable, so it must be a serializable List implementation.
                Intent intent = new Intent(mContext, ConfigTaskUploadActivity.class);
                intent.putExtra("taskInfo", taskInfo);
                ConfigTaskTuban tuban = new ConfigTaskTuban();
                tuban.setTaskFields(taskFields);
                intent.putExtra("taskTuban", tuban);
                intent.putExtra("filterSql", getFilterSql());
                intent.putExtra("listGroupInfos", (Serializable) listGroupInfos);
                mContext.startActivity(intent);
            }
        });
        //新增按钮点击
        configTaskListBottomAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "zjd" tasks start with an empty f_tbbh; other tasks get a random UUID as the
                // number.
                if ("zjd".equals(taskInfo.f_remark)){
                    addTuban("");
                } else {
                    addTuban(UUID.randomUUID().toString());
                }
            }
        });
        //搜索按钮点击
        configTaskListTvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty search only shows a hint; a non-empty one goes through searchDatas with
                // the current filter.
                String searchText = configTaskListEtKey.getText().toString();
                if (TextUtils.isEmpty(searchText))
                    ToastUtil.showMsg(mContext, "请输入搜索的内容");
                else {
                    presenter.searchDatas(taskInfo, searchText,mFilterBean);
                }
            }
        });
        // Clearing the box reloads without a keyword but keeps mFilterBean's filters.
        configTaskListEtKey.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                presenter.initDatas(null,mFilterBean);
            }
        });
        configTaskSortTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTimeSortType();
            }
        });
        //筛选重置点击
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset clears the chips and the tree selection of the panel's own copies only.
                // mFilterBean stays unchanged until ok is pressed, and closing the panel without
                // ok discards the reset.
                for (View view : filterViews) {
                    view.setSelected(false);
                }
                if (configFilterAdapter.getDatas()!=null&&configFilterAdapter.getDatas().size()>0){
                    for (FilterFieldEntity filterFieldEntity : configFilterAdapter.getDatas()) {
                        List<SelectEnumDomain> items = filterFieldEntity.getValues();
                        for (SelectEnumDomain item : items) {
                            item.setTreeSel(false);
                        }
                    }
                    configFilterAdapter.notifyDataSetChanged();
                }
            }
        });
        //筛选确认点击
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the chip filter list from the selected chip texts. It stores copies of
                // the panel's field entities in mFilterBean, so later edits in the panel do not
                // reach the saved filter until the next confirm. Then it reloads and updates the
                // filter label.
                filterStr.clear();
                for (View view : filterViews) {
                    if (view.isSelected()) {
                        filterStr.add(((TextView) view).getText().toString().trim());
                    }
                }
                mFilterBean.setFilters(filterStr);
                filterFrame.setVisibility(View.GONE);
                List<FilterFieldEntity> filters = copyFilterFieldEntityList(configFilterAdapter.getDatas());
                mFilterBean.setFieldEntityList(filters);
                presenter.initDatas(configTaskListEtKey.getText().toString(),mFilterBean);
                refreshFilterView();
            }
        });
        //筛选框点击
        filterFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the dimmed frame closes the panel without applying anything.
                if (filterFrame.getVisibility()==View.VISIBLE){
                    filterFrame.setVisibility(View.GONE);
                }
            }
        });
        //打开筛选框
        configTaskFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the panel restores chip selection by text match and hands the adapter
                // fresh copies of the saved field entities, so edits left unconfirmed last time
                // are dropped. Nothing opens while mFilterBean is null.
                if (filterFrame.getVisibility()==View.GONE){
                    if (mFilterBean != null) {
                        for (View view : filterViews) {
                            view.setSelected(false);
                        }
                        //还原选中的条件标签样式
                        List<String> filters = mFilterBean.getFilters();
                        if (filters!=null&&filters.size()>0){
                            for (String str : filters) {
                                for (View view : filterViews) {
                                    if (str.equals(((TextView)view).getText().toString().trim())){
                                        view.setSelected(true);
                                        break;
                                    }
                                }
                            }
                        }
                        //还原选中的条件字段值
                        List<FilterFieldEntity> filters1=mFilterBean.getFieldEntityList();
                        List<FilterFieldEntity> filters2 = copyFilterFieldEntityList(filters1);
                        configFilterAdapter.setDatas(filters2);
                        filterFrame.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Enters manage mode. It is blocked while the search bar is visible, and the selected
        // count covers all of tubanMap, not just the visible rows.
        iv_manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //正在搜索中，不能切换管理
                if (view_search.getVisibility() == View.VISIBLE){
                    ToastUtil.showMsgInCenterLong(mContext, "请先取消搜索功能");
                    return;
                }
                int selCount = 0;
                for (String key : tubanMap.keySet()) {
                    ConfigTaskTuban taskTuban = tubanMap.get(key);
                    if (taskTuban.isChose()) {
                        selCount++;
                    }
                }
                tv_sel_num.setText("已选择"+selCount+"项");
                view_work_area.setVisibility(View.GONE);
                view_mangage_tips.setVisibility(View.VISIBLE);
                commomAdapter.updateView(true);
                refreshManageView(true);
                // RecyclerView throws IllegalStateException if notified during a layout pass, so
                // the notify is posted to run afterwards. The same guard appears at every full
                // refresh below.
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
        // Switching to the "all" tab removes the "我的" marker from the filter list and reloads.
        // setRecyclerDatas sets the tab states again from the filters once data arrives.
        view_task_tb_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!view_task_tb_all.isSelected()){
                    view_task_tb_all.setSelected(true);
                    view_task_tb_my.setSelected(false);
                    if (mFilterBean != null && CollectionUtil.isNotEmpty(mFilterBean.getFilters()) && mFilterBean.getFilters().contains("我的")){
                        mFilterBean.getFilters().remove("我的");
                    }
                    presenter.initDatas(configTaskListEtKey.getText().toString(),mFilterBean);
                    refreshManageView(commomAdapter.isManager());
                }
            }
        });
        // Switching to the "my" tab makes sure "我的" is in the filter list, creating the bean or
        // the list if needed, and removes "下发". A fresh FilterBean made here has no field entity
        // list of its own.
        view_task_tb_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!view_task_tb_my.isSelected()){
                    view_task_tb_my.setSelected(true);
                    view_task_tb_all.setSelected(false);
                    if (mFilterBean == null){
                        mFilterBean = new FilterBean();
                        List<String> filters = new ArrayList<>();
                        filters.add("我的");
                        mFilterBean.setFilters(filters);
                    } else {
                        if (CollectionUtil.isEmpty(mFilterBean.getFilters())){
                            List<String> filters = new ArrayList<>();
                            filters.add("我的");
                            mFilterBean.setFilters(filters);
                        } else {
                            if (!mFilterBean.getFilters().contains("我的")){
                                mFilterBean.getFilters().add("我的");
                            }
                            if (mFilterBean.getFilters().contains("下发")){
                                mFilterBean.getFilters().remove("下发");
                            }
                        }
                    }
                    presenter.initDatas(configTaskListEtKey.getText().toString(),mFilterBean);
                    refreshManageView(commomAdapter.isManager());
                }
            }
        });
        // Batch delete works on tubanMap's chosen entries, and asks for confirmation first.
        // Without any selection it only shows a hint.
        configTaskListManageDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isHaveChose = false;
                for (String key : tubanMap.keySet()) {
                    ConfigTaskTuban taskTuban = tubanMap.get(key);
                    if (taskTuban.isChose()) {
                        isHaveChose = true;
                        break;
                    }
                }
                if (isHaveChose){
                    showComfrimDlg("确认删除", new MessageDialog2.OnMessageListener() {
                        @Override
                        public void onPositive(MessageDialog2 dialog) {
                            dialog.dismiss();
                            StringBuffer strErr = new StringBuffer();
                            Iterator<Map.Entry<String, ConfigTaskTuban>> it = tubanMap.entrySet().iterator();
                            while (it.hasNext()) {
                                Map.Entry<String, ConfigTaskTuban> oldEntry = it.next();
                                ConfigTaskTuban taskTuban = oldEntry.getValue();
                                if (!taskTuban.isChose())
                                {
                                    continue;
                                }
                                // On the first failed delete it shows the error and returns,
                                // skipping the list pruning and the exit from manage mode below.
                                // Entries deleted before the failure have already been removed
                                // from the map through the iterator.
                                if (!presenter.deleteConfigTaskTuban(taskTuban, strErr)) {
                                    ToastUtil.showMsg(mContext, strErr.toString());
                                    return;
                                }
                                it.remove();
                            }
                            // tuben is pruned by the same chose flag, which works because the
                            // visible rows are the same objects as the map values.
                            Iterator<ConfigTaskTuban> it2 = tuben.iterator();
                            while (it2.hasNext()) {
                                ConfigTaskTuban taskTuban = it2.next();
                                if (taskTuban.isChose()) {
                                    it2.remove();
                                }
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
                        public void onNegative(MessageDialog2 dialog) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "请勾选要删除的图斑");
                }
            }
        });
        // Hands the chosen tubans to the drone app through UAVutil. The record name field comes
        // from the list fieldname in f_configinfo. If that is missing or fails to parse, "zjd"
        // tasks use f_tbbh and others use f_tbmc. The srid is "201" for "zjd" tasks and empty
        // otherwise.
        configTaskListManageUav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<ConfigTaskTuban> tubanList = new ArrayList<>();
                for (String key : tubanMap.keySet()) {
                    ConfigTaskTuban taskTuban = tubanMap.get(key);
                    if (taskTuban.isChose()) {
                        tubanList.add(taskTuban);
                    }
                }
                if (CollectionUtil.isNotEmpty(tubanList)){
                    String recordName = null;
                    if (taskInfo != null && !TextUtils.isEmpty(taskInfo.f_configinfo)){
                        try {
                            ListShowConfigInfo showConfigInfo = JSON.parseObject(taskInfo.f_configinfo, ListShowConfigInfo.class);
                            recordName = showConfigInfo != null && showConfigInfo.getList() != null ? showConfigInfo.getList().getFieldname() : null;
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    if (TextUtils.isEmpty(recordName)){
                        if ("zjd".equals(taskInfo.f_remark)){
                            recordName = "f_tbbh";
                        } else {
                            recordName = "f_tbmc";
                        }
                    }
                    String srid = "zjd".equals(taskInfo.f_remark) ? String.valueOf(201) : "";
                    UAVutil.callUAV(mContext, tubanList, recordName, srid, new UAVutil.AfterGotoApp() {
                        @Override
                        public void afterGotoApp() {
                            // After the hand-off, selection is cleared in both collections and
                            // manage mode ends, the same way receiveFinished does after a claim.
                            for (String key : tubanMap.keySet()) {
                                ConfigTaskTuban taskTuban = tubanMap.get(key);
                                if (taskTuban.isChose()) {
                                    taskTuban.setChose(false);
                                }
                            }
                            for (ConfigTaskTuban tuban : tuben) {
                                if (tuban.isChose()) {
                                    tuban.setChose(false);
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
        // Online claim needs a network and an online login. Among the chosen tubans, only those
        // whose first f_ismy or f_ismycreate field (whichever comes first) holds 0 are sent. The
        // cast to Integer expects that field to hold an int.
        configTaskListManageReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                } else if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                } else {
                    final StringBuffer msg = new StringBuffer();
                    final List<ConfigTaskTuban> chooseChanges = new ArrayList<>();
                    boolean isHaveChose = false;
                    for (String key : tubanMap.keySet()) {
                        ConfigTaskTuban taskTuban = tubanMap.get(key);
                        if (taskTuban.isChose()) {
                            isHaveChose = true;
                            boolean ismy = false;
                            for (TaskField field : taskTuban.getTaskFields()){
                                if ("f_ismy".equals(field.f_fieldname)){
                                    ismy = (Integer) field.getValue() != 0;
                                    break;
                                } else if ("f_ismycreate".equals(field.f_fieldname)){
                                    ismy = (Integer) field.getValue() != 0;
                                    break;
                                }
                            }
                            if (!ismy){
                                chooseChanges.add(taskTuban);
                            }
                        }
                    }
                    if (chooseChanges.size() > 0){
                        if (mProgress == null) {
                            mProgress = ProgressDilogUtil.getProgressDialog(mContext);
                        }
                        mProgress.setTitle("检测领取状态中");
                        mProgress.show();
                        // The f_id of each tuban to claim goes into a JSON array. The array's text
                        // is sent both to the check call and to the claim call.
                        final JSONArray ids = new JSONArray();
                        for (int i = 0; i < chooseChanges.size(); i++){
                            ConfigTaskTuban tuban = chooseChanges.get(i);
                            String tbId = "";
                            for (TaskField field : tuban.getTaskFields()){
                                if ("f_id".equals(field.f_fieldname)){
                                    tbId = (String) field.getValue();
                                    break;
                                }
                            }
                            ids.put(tbId);
                        }
                        ThreadUtil.runOnSubThreadC(new Runnable() {
                            @Override
                            public void run() {
                                // When checkReceivedTask returns true, the user must confirm
                                // before claiming, and the claim then starts on a new worker
                                // thread. When it returns false, the claim runs at once on the
                                // current worker thread.
                                if (mApp.getSurveyLogic().checkReceivedTask(taskInfo.f_bizid, ids.toString(), msg)){
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mProgress != null && mProgress.isShowing()){
                                                mProgress.dismiss();
                                            }
                                            // The wording depends on how many ids were sent:
                                            // exactly 1 gives the single-tuban message, and 2 or
                                            // more give the plural one.
                                            final String finalHintMsg = ids.length() == 1 ? "该图斑已被其他人认领，是否继续认领？" : "已有图斑被其他人认领过，是否继续认领？";
                                            showComfrimDlg(finalHintMsg, new MessageDialog2.OnMessageListener() {
                                                @Override
                                                public void onPositive(MessageDialog2 dialog) {
                                                    dialog.dismiss();
                                                    if (mProgress == null) {
                                                        mProgress = ProgressDilogUtil.getProgressDialog(mContext);
                                                    }
                                                    mProgress.setTitle("正在领取中");
                                                    mProgress.show();
                                                    ThreadUtil.runOnSubThreadC(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // On success the presenter stores the claimed
                                                            // tubans. On failure the dialog is closed and the
                                                            // server message in msg is shown.
                                                            if (mApp.getSurveyLogic().receivedTask(taskInfo.f_bizid, ids.toString(), msg)){
                                                                presenter.receiveTubanList(chooseChanges);
                                                            } else {
                                                                ThreadUtil.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        if (mProgress != null && mProgress.isShowing()){
                                                                            mProgress.dismiss();
                                                                        }
                                                                        ToastUtil.showMsgInCenterLong(mContext, "在线领取失败：" + msg.toString());
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onNegative(MessageDialog2 dialog) {
                                                    dialog.dismiss();
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mProgress != null && mProgress.isShowing()){
                                                mProgress.setTitle("正在领取中");
                                            }
                                        }
                                    });
                                    // This branch already runs on the worker thread, so the
                                    // blocking claim call is made directly. Only the dialog title
                                    // change is posted to the UI thread.
                                    if (mApp.getSurveyLogic().receivedTask(taskInfo.f_bizid, ids.toString(), msg)){
                                        presenter.receiveTubanList(chooseChanges);
                                    } else {
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mProgress != null && mProgress.isShowing()){
                                                    mProgress.dismiss();
                                                }
                                                ToastUtil.showMsgInCenterLong(mContext, "在线领取失败：" + msg.toString());
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    } else {
                        // Nothing is sent. The hint tells apart "no selection" and "all selected
                        // tubans are already mine".
                        if (!isHaveChose){
                            ToastUtil.showMsgInCenterLong(mContext, "请勾选要认领的图斑");
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "勾选的图斑已经是您的图斑");
                        }
                    }
                }
            }
        });

        // Folds and unfolds the status chip group and flips the arrow icon to match; the two
        // blocks below do the same for the submit-status group and the area grid.
        lyTitleStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lyContentStatus.getVisibility()==View.VISIBLE){
                    lyContentStatus.setVisibility(View.GONE);
                    ivLevelStatus.setImageResource(R.drawable.arror_down);
                }else {
                    lyContentStatus.setVisibility(View.VISIBLE);
                    ivLevelStatus.setImageResource(R.drawable.arror_up);
                }
            }
        });

        lyTitleStatusTj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lyContentStatusTj.getVisibility()==View.VISIBLE){
                    lyContentStatusTj.setVisibility(View.GONE);
                    ivLevelStatusTj.setImageResource(R.drawable.arror_down);
                }else {
                    lyContentStatusTj.setVisibility(View.VISIBLE);
                    ivLevelStatusTj.setImageResource(R.drawable.arror_up);
                }
            }
        });

        ly_title_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recycler_filter_area.getVisibility()==View.VISIBLE){
                    recycler_filter_area.setVisibility(View.GONE);
                    iv_level_area.setImageResource(R.drawable.arror_down);
                }else {
                    recycler_filter_area.setVisibility(View.VISIBLE);
                    iv_level_area.setImageResource(R.drawable.arror_up);
                }

            }
        });

        // Opening search hides the title bar. The hint joins the aliases of the search group
        // infos, and falls back to "请输入" when none have an alias.
        tv_start_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                title_layout.setVisibility(View.GONE);
                view_search.setVisibility(View.VISIBLE);
                String searchHint = getSearchHint(searchGroupInfos);
                if (!TextUtils.isEmpty(searchHint)) {
                    configTaskListEtKey.setHint(searchHint);
                } else {
                    configTaskListEtKey.setHint("请输入");
                }
                tv_start_search.setVisibility(View.GONE);
            }
        });
        tv_cancel_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reload happens only when there was text to clear, so cancelling an empty
                // search does not query again.
                if (!TextUtils.isEmpty(configTaskListEtKey.getText().toString())) {
                    configTaskListEtKey.getText().clear();
                    if (presenter != null) {
                        presenter.initDatas(null,mFilterBean);
                    }
                 }
                title_layout.setVisibility(View.VISIBLE);
                view_search.setVisibility(View.GONE);
                tv_start_search.setVisibility(View.VISIBLE);
            }
        });
        //选择区域
        view_chosen_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //正在搜索中，不能切换区域
                if (view_search.getVisibility() == View.VISIBLE){
                    ToastUtil.showMsgInCenterLong(mContext, "请先取消搜索功能");
                    return;
                }
                // Opening the work-area popup is refused during search. The arrow is set back down
                // by the popup's dismiss listener.
                iv_chosen_area.setImageResource(R.drawable.arror_up);
                showAreaPopWindow(view_work_area);
            }
        });

        // Opens the system-area filter popup. It is refused during search, like the work-area
        // picker.
        view_filter_area_sys.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //正在搜索中，不能切换区域
                if (view_search.getVisibility() == View.VISIBLE){
                    ToastUtil.showMsgInCenterLong(mContext, "请先取消搜索功能");
                    return;
                }
                showSysAreaPopWindow(view_work_area);
            }
        });

    }

    // Rechecks the work area every 30 seconds
    private class WorkAreaRecheckTask implements Runnable{
        /**
         * Runs one recheck and posts itself again after 30 seconds on mHandler. addLayout posts
         * the first run. hiddenLayout and destroyLayout remove the pending post, which ends the
         * chain.
         */
        @Override
        public void run() {
            recheckWorkArea();
            mHandler.postDelayed(this, 30 * 1000);
        }
    }

    /**
     * 切换时间排序方式并重新查询
     */
    private void changeTimeSortType() {
        // Flips between Desc and Asc and keeps mFilterBean's sort in step. If timeSortType holds
        // neither value, the DESC set first stays. mFilterBean must be non-null here.
        mFilterBean.setSort(FilterBean.SortInfo.DESC);
        if (timeSortType == SortType.Desc) {
            timeSortType = SortType.Asc;
            mFilterBean.setSort(FilterBean.SortInfo.ASC);
        } else if (timeSortType == SortType.Asc) {
            timeSortType = SortType.Desc;
            mFilterBean.setSort(FilterBean.SortInfo.DESC);
        }
        refreshTimeSortView();
        presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
    }

    /**
     * Builds the pseudo entry that stands for hidden values. removeMoreFromFilter finds it only by
     * the name "查看更多"; its parent id of -1 and level 1 do not come from any dictionary row.
     */
    private SelectEnumDomain getMoreSelectEnumDomain() {
        EnumDomain ed = new EnumDomain();
        ed.f_name = "查看更多";
        ed.f_pid = -1;
        ed.f_level = 1;
        SelectEnumDomain sed = new SelectEnumDomain(ed);
        return sed;
    }

    /**
     * Builds the region part of a WHERE clause, or "" when no chosen region has a code. Example:
     * XZQDM f_xzqdmsys, chosen code 5101, leaves 510101 chosen and 510102 not. That gives " and
     * f_xzqdmsys like '%5101%'and ( f_xzqdmsys = 510101 )". The code list is added only when some
     * leaves, but not all, are chosen.
     */
    private String getFilterSql() {
        String sql = "";
        boolean needWhere = true;
        if (chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode())) {
            String xzqdm = chosenRegion.getCode();
            if (!TextUtils.isEmpty(xzqdm)) {
                sql += " and " + XZQDM + " like '%" + xzqdm + "%'";
                if (CollectionUtil.isNotEmpty(regionFilterList)) {
                    boolean hasChooseAllSon = true;
                    List<RegionEntity> hasChooseList = new ArrayList<>();
                    // A top-level entry without children counts as a leaf itself; otherwise only
                    // its children are counted, and the entry's own flag is ignored.
                    for (RegionEntity subreEntity : regionFilterList) {
                        if (CollectionUtil.isEmpty(subreEntity.getRegionEntityList())) {
                            if (subreEntity.isChosen()) {
                                hasChooseList.add(subreEntity);
                            } else {
                                hasChooseAllSon = false;
                            }
                        } else {
                            for (RegionEntity subSubreEntity : subreEntity.getRegionEntityList()) {
                                if (subSubreEntity.isChosen()) {
                                    hasChooseList.add(subSubreEntity);
                                } else {
                                    hasChooseAllSon = false;
                                }
                            }
                        }
                    }
                    if (hasChooseList.size() > 0 && !hasChooseAllSon) {
                        if (sql.length() == 0) {
                            needWhere = false;
                        } else {
                            sql += "and (";
                        }
                        StringBuilder sb = new StringBuilder();
                        for (RegionEntity re : hasChooseList) {
                            sb.append(" ").append(XZQDM).append(" = ").append(re.getCode()).append(" or");
                        }
                        // Removes the trailing "or" of the last clause; the space before it stays.
                        sb.delete(sb.length() - 2, sb.length());
                        if (needWhere) {
                            sql += sb.toString();
                            sql += ")";
                        } else {
                            sql = sb.toString();
                        }

                    }
                }
            }
        }
        return sql;
    }

    /**
     * Joins the non-empty aliases with "或", for example "名称" and "编号" give "请输入名称或编号". It returns
     * null for an empty list or when no alias is set, and callers then use a default hint.
     */
    private String getSearchHint(List<TaskGroupInfo> taskGroupList) {
        if (taskGroupList == null || taskGroupList.size() == 0) {
            return null;
        } else {
            String hint = "";
            for (TaskGroupInfo tgi : taskGroupList) {
                if (!TextUtils.isEmpty(tgi.f_alias)) {
                    if (!TextUtils.isEmpty(hint)) {
                        hint += "或";
                    }
                    hint += tgi.f_alias;
                }
            }
            return TextUtils.isEmpty(hint) ? null : ("请输入" + hint);
        }
    }

    /**
     * Restores chosenRegion from preferences and rebuilds the local tree. When online, it also
     * refreshes the server's work areas and looks up the area at the current location. The local
     * rebuild already reloads the list, so offline users see data even when the method returns
     * early.
     */
    private void checkWorkAreaByLocation() {
        chosenRegion = null;
        String localChosen = (String) SharedPrefrencesUtil.getData(mContext, "file_task_chosen_region" + mApp.getUserID(), taskInfo.f_bizid, "");
        if (!TextUtils.isEmpty(localChosen)) {
            chosenRegion = com.alibaba.fastjson.JSONObject.parseObject(localChosen, RegionEntity.class);
        }
        initLocalRegionEntityList();
        if (!mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)) {
            return;
        }
        initOnlineRegionEntityList();
        GeoPoint loc = null;
        LocationOverlay mMyLocationOverlay = mApp.getMyLocationOverlay();
        if (mMyLocationOverlay != null) {
            loc = mMyLocationOverlay.getGeoPoint();
        }
        // A location counts only when both E6 coordinates are non-zero. It is converted to GCJ02
        // when the app's is_gcj02 flag is set.
        if (loc != null
                && loc.getLatitudeE6() != 0
                && loc.getLongitudeE6() != 0) {
            GeoPoint gpt = loc;
            if (mApp.is_gcj02) {
                gpt = GCJ02Util.gps84ToGcj02Geo(loc);
            }
            final PubDef.GwPoint point = PubDef.GeoPointToGwPoint(gpt);
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    StringBuffer strErr = new StringBuffer();
                    final RegionEntity entity = mApp.getSurveyLogic().checkWorkAreaByLocation(taskInfo.f_bizid, point.dLon, point.dLat, strErr);
                    // The code is recorded so that the periodic recheck does not handle this area
                    // again. This first lookup still goes on to the UI step whether or not the
                    // code was already recorded.
                    if (entity != null && !TextUtils.isEmpty(entity.getCode()) && !areaHasChecked.contains(entity.getCode())) {
                        areaHasChecked.add(entity.getCode());
                    }

                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The result is dropped when the screen is hidden by then, or when the
                            // server found no area.
                            if (!isVisible()) {
                                return;
                            }
                            if (entity == null) {
                                return;
                            }
                            if (entity.hasPermission() == 1) {
                                //有权限
                                if (taskInfo.f_granularity == 3) {
                                    // With permission and granularity 3, a different area becomes
                                    // chosenRegion. refreshChosenRegion may then swap it for the
                                    // matching tree node, or for the first leaf if none matches,
                                    // so the toast names the area actually chosen.
                                    if (chosenRegion == null || !entity.getCode().equals(chosenRegion.getCode())) {
                                        chosenRegion = entity;
                                        refreshChosenRegion();
                                        //切换到当前工作区,重新查询数据
                                        if (chosenRegion != null) {
                                            if (presenter != null) {
                                                presenter.initDatas(null, mFilterBean);
                                            }
                                            SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region" + mApp.getUserID(), taskInfo.f_bizid, com.alibaba.fastjson.JSONObject.toJSONString(chosenRegion));
                                            LownerConfigInfo lowerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                                            if (lowerConfigInfo != null) {
                                                lowerConfigInfo.workArea = chosenRegion.getName();
                                                lowerConfigInfo.areaCode = chosenRegion.getCode();
                                                AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lowerConfigInfo);
                                            }
                                            String areaname = chosenRegion.getName();
                                            tv_chosen_area.setText(areaname);
                                            ToastUtil.showMsgInCenterLong(mContext, "已为您切换至当前位置作业区【" + chosenRegion.getName() + "】");
                                        }

                                    }

                                }
                            } else if (entity.hasPermission() == 0) {
                                // Without permission, only tasks whose f_busicode is "BYSXZ" are
                                // offered an application. When f_busicode is empty, f_tablename
                                // must contain "bysxz" instead. reqAreaDlg keeps one dialog at a
                                // time, and confirming calls registZyq with the area code.
                                boolean needReqZjp = TextUtils.isEmpty(taskInfo.f_busicode) ? taskInfo.f_tablename.contains("bysxz") : "BYSXZ".equals(taskInfo.f_busicode);
                                if (needReqZjp && isVisible()) {
                                    if (reqAreaDlg == null || !reqAreaDlg.isShowing()) {
                                        reqAreaDlg = new MessageDialog2(mContext, "是否立即申请该作业区？", "当前位置的作业区是：【" + entity.getName() + "】 ", 5);
                                        reqAreaDlg.setListener(new MessageDialog2.OnMessageListener() {
                                            @Override
                                            public void onPositive(MessageDialog2 dialog) {
                                                dialog.dismiss();
                                                registZyq(entity.getCode());

                                            }

                                            @Override
                                            public void onNegative(MessageDialog2 dialog) {
                                                dialog.dismiss();
                                            }
                                        });
                                        reqAreaDlg.setButtonTexts("否", "是");
                                        reqAreaDlg.show();
                                        reqAreaDlg.setSize(0.91, 0.28);
                                    }

                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Asks the presenter for the region tree of workAreaList's codes. It returns whether the tree
     * is non-empty, and leaves an empty list in place of a null or empty result. With no
     * presenter, the old tree is kept and judged as it stands.
     */
    private boolean getRegoinData() {
        boolean findRegoinFlag = true;
        List<String> xzqList = getStrngListFromRegionList(workAreaList);
        if (presenter != null)
            regionEntityList = presenter.getRegionList(xzqList);
        if (CollectionUtil.isNotEmpty(regionEntityList)) {
            findRegoinFlag = true;
        } else {
            findRegoinFlag = false;
            regionEntityList = new ArrayList<>();
        }
        return findRegoinFlag;
    }

    /**
     * Collects non-empty codes in list order; a null or empty input gives an empty list.
     */
    private List<String> getStrngListFromRegionList(List<RegionEntity> regionlist) {
        List<String> xzqlist = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(regionlist)) {
            for (RegionEntity regionEntity : regionlist) {
                if (!TextUtils.isEmpty(regionEntity.getCode())) {
                    xzqlist.add(regionEntity.getCode());
                }
            }
        }
        return xzqlist;
    }

    /**
     * Rebuilds workAreaList from the JSON array saved under "file_task_region" plus the user id,
     * keyed by f_bizid. x and y are parsed from strings with a 0.0 default, and the bounds are
     * read as numbers. An empty value or the text "null" gives an empty list, and any JSON error
     * clears the entries already parsed.
     */
    private void getOfflineWorkArea() {
        workAreaList.clear();
        String workArea = (String) SharedPrefrencesUtil.getData(mContext, "file_task_region" + mApp.getUserID(), taskInfo.f_bizid, "");
        if (TextUtils.isEmpty(workArea) || workArea.equals("null")) {
        } else {
            try {
                JSONArray workAeraJsonArray = new JSONArray(workArea);
                if (workAeraJsonArray != null && workAeraJsonArray.length() > 0) {
                    for (int i = 0; i < workAeraJsonArray.length(); i++) {
                        RegionEntity regionEntity = new RegionEntity();
                        JSONObject obj = (JSONObject) workAeraJsonArray.get(i);
                        if (obj.has("code")) {
                            regionEntity.setCode(obj.getString("code"));
                        }
                        if (obj.has("name")) {
                            regionEntity.setName(obj.getString("name"));
                        }
                        if (obj.has("x")) {
                            regionEntity.setLon(StringUtil.getDouble(obj.getString("x"), 0.0));
                        }
                        if (obj.has("y")) {
                            regionEntity.setLat(StringUtil.getDouble(obj.getString("y"), 0.0));
                        }
                        if (obj.has("xmin")) {
                            regionEntity.setXmin(obj.getDouble("xmin"));
                        }
                        if (obj.has("ymin")) {
                            regionEntity.setYmin(obj.getDouble("ymin"));
                        }
                        if (obj.has("xmax")) {
                            regionEntity.setXmax(obj.getDouble("xmax"));
                        }
                        if (obj.has("ymax")) {
                            regionEntity.setYmax(obj.getDouble("ymax"));
                        }
                        // An entry is kept when it has both a code and a name, or when it has
                        // children.
                        if (!TextUtils.isEmpty(regionEntity.getCode()) && !TextUtils.isEmpty(regionEntity.getName())
                                || CollectionUtil.isNotEmpty(regionEntity.getRegionEntityList())) {
                            workAreaList.add(regionEntity);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                workAreaList.clear();
            }
            if (CollectionUtil.isNotEmpty(workAreaList)) {

            }
        }
    }

    /**
     * Copies the list item by item with FilterFieldEntity.copy(). This keeps the panel,
     * mFilterBean and the value popup from sharing entity objects. A null source gives null, not
     * an empty list.
     */
    private List<FilterFieldEntity> copyFilterFieldEntityList(List<FilterFieldEntity> suorce) {
        List<FilterFieldEntity> target = null;
        if (suorce == null) {

        } else {
            target = new ArrayList<>();
            for (FilterFieldEntity sourceItem : suorce) {
                target.add(sourceItem.copy());
            }
        }
        return target;
    }

    /**
     * 下载当前图斑模板对应的档案
     */
    private void downloadGalleryPdf(ConfigTaskTuban tb, final ArchiveTemplateBean template) {
        // Prepares a fresh output folder and starts the archive build. The folder
        // CONFIG_TASK_PATH/archive/<f_id>/ is emptied, and a subfolder named by the current millis
        // holds "<task name><tuban name>档案.pdf". The shared fields are set before the worker
        // starts, because shareHandler reads them later.
        if (mProgress == null) {
            mProgress = new ProgressDialog(mContext);
        }
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("正在生成档案文件，请稍等...");
        mProgress.show();

        //删除其它文件
        final String folderPath = SurveyApp.CONFIG_TASK_PATH + File.separator + "archive" + File.separator + tuBanKeyValue.get("f_id") + File.separator;
        File folderArchive = new File(folderPath);
        if (!folderArchive.exists())
            folderArchive.mkdirs();
        FileUtil.deleteAllFilesOfDir(folderArchive, false);
        //子文件夹
        final String childPath = folderPath + String.valueOf(new Date().getTime()) + File.separator;
        File result = new File(childPath);
        if (!result.exists()) {
            result.mkdirs();
        }
        String fileName = String.format(Locale.getDefault(), "%s%s档案.pdf", StringUtil.getString(taskInfo.f_bizname, ""), StringUtil.getString(tuBanKeyValue.get("f_tbmc"), ""));
        archiveFile = new File(childPath + fileName);
        if (archiveFile.exists()) {
            archiveFile.delete();
        }
        strErr.setLength(0);
        isArchiveSharing = true;
        archiveTuban = tb;
        archiveTemplateId = template.getId();
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                mediaList.clear();
                // Media rows are those whose f_galleryid equals the tuban's f_id. The result is
                // added to the shared mediaList for the 111 branch of shareHandler.
                List<Media> annlist = dataManager.selectMedias("f_galleryid = ?", new String[]{tuBanKeyValue.get("f_id")}, null, null, strErr);
                mediaList.addAll(annlist);

                boolean isOK = false;
                // With no media, the payload is built here with an empty list and downloaded at
                // once, and this method posts code 1 or 2. With media, the upload manager takes
                // over, and this method posts nothing.
                if (CollectionUtil.isEmpty(mediaList)) {
                    canShareDirect = true;
                    try {
                        org.json.JSONObject obj = new org.json.JSONObject();
                        obj.put("info", taskInfo.getShareJson());
                        org.json.JSONObject tbObj = tb.getShareJson();
                        tbObj.put("list", new org.json.JSONArray());
                        obj.put("tb", tbObj);
                        isOK = mApp.getSurveyLogic().downloadConfigTaskArchive(archiveFile, obj.toString(), template.getId(), strErr);
                    } catch (Exception e) {
                        e.printStackTrace();
                        strErr.append(e.getMessage());
                    }
                } else {
                    canShareDirect = false;
                    ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).uploadMediaFilesToOss(mApp, mediaList, tb, shareHandler, strErr);
                }
                if (canShareDirect) {
                    if (isOK) {
                        Message msg = new Message();
                        msg.what = 1;
                        shareHandler.sendMessage(msg);
                    } else {
                        shareHandler.sendEmptyMessage(2);
                    }
                }
            }
        });
    }

	/**
	 * Called from refreshChosenRegion and showSysAreaPopWindow, so each change of work area resets
	 * the system filter label to "全部" and rebuilds the sub-area list with every flag as the
	 * presenter sets it.
	 */
	private void getSysFilterAreaData(){
		if (bAreaSysFilter) {
			tv_filter_area.setText("全部");
			regionFilterList.clear();
			// The list is emptied and refilled on the calling thread, so a popup built right after
			// sees it filled. Nothing is loaded unless the system area filter is on and the chosen
			// region has a non-empty code.
			if(presenter!= null &&chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode())) {
				//获取到相关的列表
				presenter.getRegionFilterList(regionFilterList,chosenRegion.getCode(), taskInfo.f_granularity,workAreaList);
			}
		}
	}

	/**
	 * Linear search of taskFields by f_fieldname. It returns the first match, or null for an empty
	 * name or no match; taskFields must be set before a non-empty name is passed.
	 */
	private TaskField getTaskFieldByName(String name){
		TaskField ff = null;
		if(!TextUtils.isEmpty(name)){
			for(TaskField f : taskFields){
				if(name.equals(f.f_fieldname)){
					ff = f;
					break;
				}
			}
		}

		return ff;
	}

	/**
	 * Registers the three refresh receivers. The upload receiver is created on every call, while
	 * the other two are created only when their field is null. addLayout calls this once per
	 * inflated view, and unregistBroadcast undoes it.
	 */
	private void initBroadcast() {
		mUploadBroadcastReceiver = new DataRefreshReceiver();
		mContext.registerReceiver(mUploadBroadcastReceiver,
				new IntentFilter("task.uploaded"));

		if (mAddBroadcastReceiver == null) {
			mAddBroadcastReceiver = new BizIdChangeReceiver();
			mContext.registerReceiver(mAddBroadcastReceiver,
					new IntentFilter("task.change"));
		}

		if (configTaskNewMsgReceiver == null) {
			configTaskNewMsgReceiver = new RefreshReceiver();
			mContext.registerReceiver(configTaskNewMsgReceiver,new IntentFilter("new.msg.config"));
		}
	}

	/**
	 * Looks up the filter panel views and rebuilds filterViews from the five status chips. Each
	 * chip click only toggles its selected state; the ok handler reads these states. The area grid
	 * uses 2 columns.
	 */
	private void initFilterUi() {
		filterStr.clear();
		filterViews.clear();
		filterFrame=rootView.findViewById(R.id.filter_frame);

		lyFilter = (LinearLayout) rootView.findViewById(R.id.ly_filter_dczf);
		lyTitleStatus = (LinearLayout) rootView
				.findViewById(R.id.ly_title_dczf_status);
		ivLevelStatus = (ImageView) rootView
				.findViewById(R.id.iv_dczf_level_status);
		lyContentStatus = (LinearLayout) rootView
				.findViewById(R.id.ly_content_dczf_status);
		tvWdc = (TextView) rootView.findViewById(R.id.tv_dczf_wdc);
		tvYdc = (TextView) rootView.findViewById(R.id.tv_dczf_ydc);
		tvBcdc = (TextView) rootView.findViewById(R.id.tv_dczf_bcdc);


		lyTitleStatusTj = (LinearLayout) rootView
				.findViewById(R.id.ly_title_dczf_status_tj);
		ivLevelStatusTj = (ImageView) rootView
				.findViewById(R.id.iv_dczf_level_status_tj);
		lyContentStatusTj = (LinearLayout) rootView
				.findViewById(R.id.ly_content_dczf_status_tj);
		tvWtj = (TextView) rootView.findViewById(R.id.tv_dczf_wtj);
		tvYtj = (TextView) rootView.findViewById(R.id.tv_dczf_ytj);

		bottomLayout = (LinearLayout) rootView.findViewById(R.id.bottom_layout);
		reset=rootView.findViewById(R.id.reset);
		ok=rootView.findViewById(R.id.ok);

		filterViews.add(tvWdc);
		filterViews.add(tvYdc);
		filterViews.add(tvBcdc);
		filterViews.add(tvWtj);
		filterViews.add(tvYtj);
		for (View view : filterViews) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setSelected(!v.isSelected());
				}
			});
		}

		/*区县*/
		view_filter_area = rootView.findViewById(R.id.view_filter_area);
		ly_title_area = rootView.findViewById(R.id.ly_title_area);
		iv_level_area = (ImageView) rootView
				.findViewById(R.id.iv_level_area);
		recycler_filter_area = rootView.findViewById(R.id.recycler_filter_area);
		GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
		recycler_filter_area.setLayoutManager(gridLayoutManager);

		configFilterRv=rootView.findViewById(R.id.filter_config_recyclerview);
		LinearLayoutManager layoutManager0 = new LinearLayoutManager(rootView.getContext(), RecyclerView.VERTICAL, false);
		configFilterRv.setLayoutManager(layoutManager0);
	}

	/**
	 * Rebuilds the tree from preferences and re-resolves chosenRegion only when the tree is
	 * non-empty. With an empty tree, the value restored from preferences is kept. It ends with a
	 * reload with no keyword.
	 */
	private void initLocalRegionEntityList(){
        if(CollectionUtil.isNotEmpty(regionEntityList)){
			regionEntityList.clear();
		}
		if(areaFilterAdapter!= null)areaFilterAdapter.notifyDataSetChanged();
		getOfflineWorkArea();
		if (getRegoinData()) {
			refreshChosenRegion();
		}

		if (presenter != null) {
			presenter.initDatas(null,mFilterBean);
		}
	}

	/**
	 * Fetches the server's work areas on a worker thread and replaces the local list only when the
	 * code sets differ. Example: local [A,B] and server [A,C] are the same size but C is missing,
	 * so the list changes. Server [A,A] against [A,B] counts as unchanged. The new list is not
	 * written to preferences here.
	 */
	private void initOnlineRegionEntityList(){
		if (mApp.isOnlineLogin()
				&& ConnectUtil
				.isNetworkConnected(mContext)) {
			ThreadUtil.runOnSubThreadC(new Runnable() {
				@Override
				public void run() {
					StringBuffer result = new StringBuffer();
					List<RegionEntity> allOnlineRegionEntityList = new ArrayList<>();
					boolean bSuc = mApp.getSurveyLogic().getRegionesByTaskId(taskInfo.f_bizid,
							allOnlineRegionEntityList, result);
					if(bSuc) {
						List<String> codesList1 = getStrngListFromRegionList(allOnlineRegionEntityList);
						List<String> codesList2 = getStrngListFromRegionList(workAreaList);
						boolean bChangedToPromot = false;
						if (codesList1.size() != codesList2.size()) {
							bChangedToPromot = true;
						}
						if (bChangedToPromot == false) {
							for (String cc1 : codesList1) {
								boolean bExists = false;
								for (String cc2 : codesList2) {
									if (cc1.equals(cc2)) {
										bExists = true;
										break;
									}
								}
								if (bExists == false) {
									bChangedToPromot = true;
									break;
								}
							}
						}

						if (bChangedToPromot) {
							//变化了,更新离线工区信息,更新界面
							ThreadUtil.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The swap runs on the UI thread because workAreaList, the
									// tree and the labels are also used by UI code.
									workAreaList.clear();
									workAreaList.addAll(allOnlineRegionEntityList);
									if (getRegoinData()) {
										refreshChosenRegion();
									}

									if (presenter != null) {
										presenter.initDatas(null,mFilterBean);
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
     * Creates the list and filter adapters only when they are null. destroyLayout nulls both, so
     * they are rebuilt after the screen is torn down.
     */
    private void initRecycler() {
        if (commomAdapter == null) {
            commomAdapter = new ConfigTuBanAutoListAdapter(listGroupInfos);
            loadMoreAdapter = new com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2(commomAdapter);
            commomAdapter.setDatas(tuben);
            commomAdapter.setOnItemClickListener(new ConfigTuBanAutoListAdapter.OnItemClickListener() {
                @Override
                public void onSelectClick(ConfigTaskTuban data, final int position) {
                    // Toggles the row in tuben, then counts over tubanMap, which holds the same
                    // object. The count therefore includes selections outside the current rows.
                    tuben.get(position).setChose(!tuben.get(position).isChose());
                    int selectCount = 0;
                    // 判断有多少个被选中的
                    for (String key : tubanMap.keySet()) {
                        if (tubanMap.get(key).isChose()) {
                            selectCount++;
                        }
                    }
                    tv_sel_num.setText("已选择" + selectCount + "项");

                    if (configTaskListRecycler.isComputingLayout()) {
                        configTaskListRecycler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadMoreAdapter.notifyItemChanged(position);
                            }
                        });
                    } else {
                        loadMoreAdapter.notifyItemChanged(position);
                    }
                }

                @Override
                public void onDeleteClick(final ConfigTaskTuban data, final int position) {
                    // A tuban is treated as system-issued when f_ismycreate holds 0, and those
                    // cannot be deleted here. The int cast expects an integer value in that field.
                    boolean isSystemTuban = false;
                    for (TaskField field : data.getTaskFields()) {
                        if (field.f_fieldname.equals("f_ismycreate") && (int) (field.getValue()) == 0) {
                            isSystemTuban = true;
                        }
                    }
                    if (isSystemTuban) {
                        ToastUtil.showMsg(mContext, "系统下发图斑不可自行删除!");
                        return;
                    }
                    showComfrimDlg("是否确定删除？", new MessageDialog2.OnMessageListener() {
                        @Override
                        public void onPositive(MessageDialog2 dialog) {
                            dialog.dismiss();
                            StringBuffer errMsg = new StringBuffer();
                            boolean flag = presenter.deleteConfigTaskTuban(data, errMsg);
                            if (!flag) {
                                ToastUtil.showMsg(mContext, errMsg.toString());
                            } else {
                                // On success the row is removed from tuben by position and from
                                // the map by value, then the counters are refreshed.
                                tuben.remove(position);
                                tubanMap.values().remove(data);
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
                public void onShareClick(ConfigTaskTuban data, int position) {
                    showSharePopupWindow(rootView, data);
                }

                @Override
                public void onItemClick(ConfigTaskTuban data, int position) {
                    // Row taps are ignored in manage mode. Otherwise the tuban's folder is created
                    // if missing, audio is pointed at it, and the detail layout opens for the
                    // existing row.
                    if (!commomAdapter.isManager()) {
                        String id = null;
                        for (TaskField taskField : data.getTaskFields()) {
                            if (taskField.f_fieldname.equals("f_id")) {
                                id = (String) taskField.getValue();
                                break;
                            }
                        }
                        if (id != null) {
                            File rootFile = new File(SurveyApp.CONFIG_TASK_PATH);
                            File thisTask = new File(rootFile.getAbsolutePath() + File.separator +
                                    taskInfo.f_bizid + File.separator + id);
                            if (!thisTask.exists()) {
                                thisTask.mkdirs();
                            }
                            AudioPathUtil.setCachedDir(thisTask.getAbsolutePath());
                            hiddenLayout();
                            if (taskInfo.isUseNewDetail()) {
                                mUiMgr.getConfigTaskTubanNewDetail().showLayout(taskInfo, data, false, false);
                            } else {
                                mUiMgr.getConfigTaskTubanDetail().showLayout(taskInfo, data, false, false);
                            }
                        } else {
                            ToastUtil.showMsg(mContext, "图斑的ID为NULL!");
                        }
                    }
                }

                @Override
                public void onSwipedExpand() {
                    // A swipe enters manage mode the same way as the manage button, including the
                    // block during search.
                    if (view_search.getVisibility() == View.VISIBLE) {
                        ToastUtil.showMsgInCenterLong(mContext, "请先取消搜索功能");
                        return;
                    }

                    int selectCount = 0;
                    for (String key : tubanMap.keySet()) {
                        ConfigTaskTuban t = tubanMap.get(key);
                        if (t.isChose()) {
                            selectCount++;
                        }
                    }
                    tv_sel_num.setText("已选择" + selectCount + "项");
                    view_work_area.setVisibility(View.GONE);
                    view_mangage_tips.setVisibility(View.VISIBLE);
                    commomAdapter.updateView(true);
                    refreshManageView(true);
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
                public void onSwipedClose() {

                }
            });
            // 配置加载更多适配器
            loadMoreAdapter.setLoadMoreView(R.layout.item_loading);
            // When the footer comes into view, the presenter loads the next page with the current
            // text and filter, and tuben is passed so it knows what is loaded. Results come back
            // through onLoadMoreResult.
            loadMoreAdapter.setLoadMore(true);
            loadMoreAdapter.setOnLoadMoreListener(new com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    presenter.loadMoreDatas(taskInfo, configTaskListEtKey.getText().toString(), tuben, mFilterBean);
                }
            });
            configTaskListRecycler.setAdapter(loadMoreAdapter);
        }

        // Builds one filter row for each filter group whose field has a dictionary number, in the
        // order of filterGroupInfos. The row holds the dictionary's tree converted to selectable
        // entries. Groups with no field, no dictionary or an empty tree are skipped.
        if (configFilterAdapter == null) {
            configFilterAdapter = new ConfigFilterAdapter(taskFields);
            configFilterAdapter.setOnItemClickListener(new ConfigFilterAdapter.OnItemClickListener() {
                @Override
                public void onMoreClicked(int position) {
                    // Show filter window
                    FilterFieldEntity fieldEntity = configFilterAdapter.getDatas().get(position);
                    showConfigFilterPopuoWindow(position, fieldEntity);
                }
            });

            // mFilterBean's entity list is refilled here. initData has just given it a new empty
            // list, so nothing from an earlier task is left in it.
            mFilterBean.getFieldEntityList().clear();

            if (filterGroupInfos != null && filterGroupInfos.size() > 0) {
                if (taskFields != null && taskFields.size() > 0) {
                    for (TaskGroupInfo groupInfo : filterGroupInfos) {
                        TaskField taskField = getTaskFieldByName(groupInfo.f_filedname);
                        if (taskField != null && !TextUtils.isEmpty(taskField.f_dicno)) {
                            List<EnumDomain> enumDomainTrees =
                                    EnumDataManager.getInstance().getEnumDomainTrees(
                                    Integer.valueOf(taskField.f_dicno));
                            if (enumDomainTrees == null || enumDomainTrees.size() == 0) {
                                continue;
                            }

                            int enumMaxLevel = EnumDataManager.getInstance().getEnumMaxLevel(
                                    Integer.valueOf(taskField.f_dicno));
                            List<SelectEnumDomain> selectEnumDomains = new ArrayList<>();
                            for (EnumDomain etree : enumDomainTrees) {
                                selectEnumDomains.add(etree.toSelectBean());
                            }

                            // Places "查看更多" by the same rules as addMoreToFilter, but it counts
                            // the dictionary trees and leaves the entry unselected.
                            if (taskField.f_diclevel == 0) {
                                if (enumMaxLevel >= 2) {
                                    if (enumDomainTrees.size() > 4) {
                                        selectEnumDomains.add(3, getMoreSelectEnumDomain());
                                    } else {
                                        selectEnumDomains.add(getMoreSelectEnumDomain());
                                    }
                                } else if (enumDomainTrees.size() > 4) {
                                    selectEnumDomains.add(3, getMoreSelectEnumDomain());
                                }
                            } else if (taskField.f_diclevel == 1) {
                                if (enumDomainTrees.size() > 4) {
                                    selectEnumDomains.add(3, getMoreSelectEnumDomain());
                                }
                            } else {
                                if (enumDomainTrees.size() > 4) {
                                    selectEnumDomains.add(3, getMoreSelectEnumDomain());
                                } else {
                                    selectEnumDomains.add(getMoreSelectEnumDomain());
                                }
                            }

                            FilterFieldEntity fieldEntity = new FilterFieldEntity(groupInfo, selectEnumDomains);
                            fieldEntity.setMaxLevel(enumMaxLevel);
                            fieldEntity.setFieldDicLevel(taskField.f_diclevel);

                            // The master entities go into mFilterBean and the adapter gets copies,
                            // so edits in the panel stay apart until ok copies them back.
                            mFilterBean.getFieldEntityList().add(fieldEntity);
                        }
                    }
                }
            }
            List<FilterFieldEntity> filterDatas = copyFilterFieldEntityList(mFilterBean.getFieldEntityList());
            configFilterAdapter.setDatas(filterDatas);
            configFilterRv.setAdapter(configFilterAdapter);
        }
    }

    /**
     * Inflates the layout once and looks up every view this class uses. Later calls reuse the same
     * rootView until destroyLayout drops it.
     */
    private void initUi() {
        if (rootView == null) {
            rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(
                    R.layout.config_task_list_layout, null);
        }

        title_layout = rootView.findViewById(R.id.title_layout);
        titleBack = (LinearLayout) rootView.findViewById(R.id.title_back);
        titleTv = (TextView) rootView.findViewById(R.id.title_tv);

        view_title_right = rootView.findViewById(R.id.title_right);
        tv_title_right = (TextView) rootView.findViewById(R.id.title_tv_map_list);
        iv_title_right = (ImageView) rootView.findViewById(R.id.title_iv_map_list);
        tv_title_right.setVisibility(View.VISIBLE);
        iv_title_right.setVisibility(View.VISIBLE);

        // Ui for select all or none
        viewAllSelect = rootView.findViewById(R.id.title_all_select);
        ivAllSelect = (ImageView) rootView.findViewById(R.id.title_iv_all_select);
        tvAllSelect = (TextView) rootView.findViewById(R.id.title_tv_all_select);
        viewAllSelect.setVisibility(View.GONE);
        ivAllSelect.setSelected(false);

        configTaskListTvSearch = (TextView) rootView.findViewById(R.id.config_task_list_tv_search);
        iv_manage = rootView.findViewById(R.id.iv_manage);
        view_search = rootView.findViewById(R.id.view_search);
        configTaskListEtKey = (GwEditText) rootView.findViewById(R.id.config_task_list_et_key);
        tv_start_search = rootView.findViewById(R.id.tv_start_search);
        tv_cancel_search = rootView.findViewById(R.id.tv_cancel_search);

        view_work_area = rootView.findViewById(R.id.view_work_area);
        view_chosen_area = rootView.findViewById(R.id.view_chosen_area);
        tv_chosen_area = (TextView) rootView.findViewById(R.id.tv_chosen_area);
        iv_chosen_area = (ImageView) rootView.findViewById(R.id.iv_chosen_area);
        view_filter_area_sys = rootView.findViewById(R.id.view_filter_area_sys);
        tv_filter_area = (TextView) rootView.findViewById(R.id.tv_filter_area);
        iv_filter_area = (ImageView) rootView.findViewById(R.id.iv_filter_area);

        view_mangage_tips = rootView.findViewById(R.id.view_mangage_tips);
        tv_sel_num = (TextView) rootView.findViewById(R.id.tv_sel_num);

        configTaskSortTime = (LinearLayout) rootView.findViewById(R.id.config_task_sort_time);
        configTaskSortTimeTv = (TextView) rootView.findViewById(R.id.config_task_sort_time_tv);
        configTaskSortTimeIv = (ImageView) rootView.findViewById(R.id.config_task_sort_time_iv);

        view_task_tb_all = (RelativeLayout) rootView.findViewById(R.id.view_task_tb_all);
        tv_task_tb_all = (TextView) rootView.findViewById(R.id.tv_task_tb_all);
        task_tb_all_divider = rootView.findViewById(R.id.task_tb_all_divider);

        view_task_tb_my = (RelativeLayout) rootView.findViewById(R.id.view_task_tb_my);
        tv_task_tb_my = (TextView) rootView.findViewById(R.id.tv_task_tb_my);
        task_tb_my_divider = rootView.findViewById(R.id.task_tb_my_divider);

        configTaskFilter = (LinearLayout) rootView.findViewById(R.id.config_task_filter);
        tvFilter = (TextView) rootView.findViewById(R.id.tv_filter);
        configTaskFilterIv = (ImageView) rootView.findViewById(R.id.config_task_filter_iv);
        tv_filter_num = (TextView) rootView.findViewById(R.id.tv_filter_num);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        configTaskListRecycler = (RecyclerView) rootView.findViewById(R.id.config_task_list_recycler);

        configTaskListBottomLayout = (LinearLayout) rootView.findViewById(R.id.config_task_list_bottom_layout);
        configTaskListBottomAdd = (LinearLayout) rootView.findViewById(R.id.config_task_list_bottom_add);
        configTaskListBottomAddTv = (TextView) rootView.findViewById(R.id.config_task_list_bottom_add_tv);
        configTaskListBottomUpload = (LinearLayout) rootView.findViewById(R.id.config_task_list_bottom_upload);
        configTaskListBottomUploadTv = (TextView) rootView.findViewById(R.id.config_task_list_bottom_upload_tv);
        config_new_msg_tv = rootView.findViewById(R.id.config_new_msg_tv);

        configTaskListManageLayout = (LinearLayout) rootView.findViewById(R.id.config_task_list_manage_layout);
        configTaskListManageDel = (LinearLayout) rootView.findViewById(R.id.config_task_list_manage_del);
        configTaskListManageUav = (LinearLayout) rootView.findViewById(R.id.config_task_list_manage_uav);
        configTaskListManageReceive = (LinearLayout) rootView.findViewById(R.id.config_task_list_manage_receive);

        // Setting layout manager for RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL, false);
        configTaskListRecycler.setLayoutManager(layoutManager);

        // Filter field list layout
        initFilterUi();
    }

    /*数据库里没有记录的媒体文件重新入库：图片类型为1，.mp4视频类型为2*/
    private void rebackMediaFile() {
        // Adds media rows for files under CONFIG_TASK_PATH/media/<folder>/ that have none. A
        // folder is skipped unless the presenter finds a record whose id is the folder name. A
        // file ending in "mp4" gets type 2 and extension mp4; any other file gets type 1 and jpg.
        String mediaPath = SurveyApp.CONFIG_TASK_PATH + File.separator + "media";
        File mediaRootDir = new File(mediaPath);
        if (!mediaRootDir.exists() || !mediaRootDir.isDirectory()) return;

        String[] BizIdFolds = mediaRootDir.list();
        if (BizIdFolds == null || BizIdFolds.length == 0) return;

        for (String bizIdFold : BizIdFolds) {
            File bizIdPhotoDir = new File(mediaPath + File.separator + bizIdFold);
            if (!bizIdPhotoDir.exists() || !bizIdPhotoDir.isDirectory()) continue;
            String[] photoNames = bizIdPhotoDir.list();
            if (photoNames == null || photoNames.length == 0) continue;
            if (presenter == null || presenter.selectDataById(bizIdFold) == null) {
                continue;
            }
            for (String photoName : photoNames) {
                // This local list shadows the field mediaList, so the archive media are not
                // touched.
                List<Media> mediaList = presenter.checkMediaExistByLocalPath(photoName);
                if (CollectionUtil.isEmpty(mediaList)) {
                    long time = System.currentTimeMillis();
                    String absLocalPath = mediaPath + File.separator + bizIdFold + File.separator + photoName;
                    int typeNum = 1;
                    String typeStr = "jpg";
                    if (photoName.endsWith("mp4")) {
                        typeNum = 2;
                        typeStr = "mp4";
                    }

                    String mediaId = UUID.randomUUID().toString();
                    // Example: user u1, folder abc, time 1000 and an mp4 give
                    // "media/u1/abc/1000/2/<uuid>.mp4".
                    String serverPath = String.format(Locale.getDefault(), "media/%s/%s/%s/%s/%s.%s", mApp.getUserID(), bizIdFold, time, typeNum, mediaId, typeStr);

                    Media media = new Media();
                    media.setId(mediaId);
                    //设置bizid
                    media.setGalleryOrDailyTaskId(bizIdFold);
                    //设置绝对路径
                    media.setLocalPath(absLocalPath);
                    media.setTime(String.valueOf(time));
                    media.setType(typeNum);
                    //设置服务端路径
                    media.setServerpath(serverPath);
                    presenter.insertMedia(media, strErr);
                } else {
                    // For files that already have a row, only the first row is checked. An mp4
                    // whose row is not type 2 has its type changed to 2.
                    Media cacheMedia = mediaList.get(0);
                    if (photoName.endsWith("mp4") && cacheMedia.getType() != 2)
                        presenter.updateMediaType(2, " f_id = ? ", new String[]{cacheMedia.getId()});
                }

            }
        }
    }

    /**
     * Periodic form of the location check. It runs only when online, with a network, with no
     * application dialog showing, and while the screen is visible. Unlike checkWorkAreaByLocation,
     * it does not reload preferences or the tree first.
     */
    private void recheckWorkArea() {
        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)//在线登录了
                && (reqAreaDlg == null || !reqAreaDlg.isShowing())// 未处于申请对话框显示状态
                && (isVisible())) //对应的页面，处于活动状态
        {
            LocationOverlay locationOverlay = mApp.getMyLocationOverlay();
            if (locationOverlay != null) {//定位图层已经初始化了
                GeoPoint geoPoint = locationOverlay.getGeoPoint();
                if (geoPoint != null && geoPoint.getLatitudeE6() != 0 && geoPoint.getLongitudeE6() != 0) {//当前定位有效
                    PubDef.GwPoint gwpoint = PubDef.GeoPointToGwPoint((mApp.is_gcj02 ? GCJ02Util.gps84ToGcj02Geo(geoPoint) : geoPoint));//获取当前位置
                    //2 子线程处理
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            StringBuffer strErr = new StringBuffer();
                            RegionEntity entity = mApp.getSurveyLogic().checkWorkAreaByLocation(taskInfo.f_bizid, gwpoint.dLon, gwpoint.dLat, strErr);
                            // The UI step runs only for an area code not yet in areaHasChecked,
                            // and the code is added before that step. An area is therefore offered
                            // or switched to at most once until destroyLayout.
                            if (entity != null && !TextUtils.isEmpty(entity.getCode()) && !areaHasChecked.contains(entity.getCode()))//该作业区尚未检查过
                            {
                                areaHasChecked.add(entity.getCode());
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(isVisible())//对应的p页面，处于活动状态
                                        {
                                            //1 如果在有权限区上,
                                            if (entity.hasPermission() == 1) {
                                                // Same switch as in checkWorkAreaByLocation:
                                                // granularity 3 and a different code.
                                                // refreshChosenRegion may then replace the entity
                                                // with the tree's own node.
                                                if (taskInfo.f_granularity == 3 && (chosenRegion == null || !entity.getCode().equals(chosenRegion.getCode()))) {
                                                    chosenRegion = entity;
                                                    refreshChosenRegion();
                                                    if (chosenRegion != null) {
                                                        if (presenter != null) {
                                                            presenter.initDatas(null, mFilterBean);
                                                        }
                                                        //保存下，以便显示上次操作过的。
                                                        SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region"+ mApp.getUserID(), taskInfo.f_bizid, com.alibaba.fastjson.JSONObject.toJSONString(chosenRegion));

                                                        LownerConfigInfo lownerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                                                        if (lownerConfigInfo != null) {
                                                            lownerConfigInfo.workArea = chosenRegion.getName();
                                                            lownerConfigInfo.areaCode = chosenRegion.getCode();
                                                            AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lownerConfigInfo);
                                                        }
                                                        String chosenArea = chosenRegion.getName();
                                                        tv_chosen_area.setText(chosenArea);
                                                        ToastUtil.showMsgInCenterLong(mContext, "已为您切换至当前位置作业区【" + chosenRegion.getName() + "】");
                                                    }
                                                }
                                            }
                                            //2 如果在无权限区上，需要弹出申请作业区对话框
                                            else if (entity.hasPermission() == 0) {
                                                boolean canApply = false;
                                                // The same task test as the first check decides
                                                // whether the application dialog is offered.
                                                if (TextUtils.isEmpty(taskInfo.f_busicode) ? taskInfo.f_tablename.contains("bysxz") : "BYSXZ".equals(taskInfo.f_busicode))
                                                {
                                                    canApply = true;
                                                }
                                                if (canApply) {
                                                    //如果正在显示，就不再显示了
                                                    if (reqAreaDlg == null || !reqAreaDlg.isShowing()) {
                                                        reqAreaDlg = new MessageDialog2(mContext, "是否立即申请该作业区？", "当前位置的作业区是：【" + entity.getName() + "】 ", 5);
                                                        reqAreaDlg.setListener(new MessageDialog2.OnMessageListener() {
                                                            @Override
                                                            public void onPositive(MessageDialog2 messageDialog) {
                                                                messageDialog.dismiss();
                                                                registZyq(entity.getCode());
                                                            }

                                                            @Override
                                                            public void onNegative(MessageDialog2 messageDialog) {
                                                                messageDialog.dismiss();
                                                            }
                                                        });
                                                        reqAreaDlg.setButtonTexts("否", "是");
                                                        reqAreaDlg.show();
                                                        reqAreaDlg.setSize(0.91, 0.28);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Resolves chosenRegion against the tree, saves it, and refreshes the dependent views. With an
     * empty tree, it clears the saved choice and LownerConfigInfo, shows "无", and returns before
     * the counts and the system filter are refreshed.
     */
    private void refreshChosenRegion() {
        boolean isfound = false;
        if(CollectionUtil.isEmpty(regionEntityList))//没有作业去
        {
            chosenRegion = null;
            SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region"+ mApp.getUserID(), taskInfo.f_bizid, "");
            LownerConfigInfo lownerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
            if (lownerConfigInfo != null) {
                lownerConfigInfo.workArea = "";
                lownerConfigInfo.areaCode = "";
                AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lownerConfigInfo);
            }

            tv_chosen_area.setText("无");
            if (areaFilterAdapter != null)
                areaFilterAdapter.notifyDataSetChanged();
            return;
        } else {
            // A previous choice is matched only against third-level nodes, by code. Flags along
            // the way are reset, and the whole path to a match is marked. If the code appears
            // under several branches, each is marked and the last one found becomes chosenRegion.
            if(chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode()) && !TextUtils.isEmpty(chosenRegion.getName()))//如果有过上次的选择
            {
                for (RegionEntity entity1 : regionEntityList)
                {
                    entity1.setChosen(false);
                    if (CollectionUtil.isEmpty(entity1.getRegionEntityList()))
                    {
                        continue;
                    }
                    for (RegionEntity entity2 : entity1.getRegionEntityList())
                    {
                        entity2.setChosen(false);
                        if (CollectionUtil.isEmpty(entity2.getRegionEntityList()))
                        {
                            continue;
                        }
                        for (RegionEntity entity3 : entity2.getRegionEntityList())
                        {
                            entity3.setChosen(false);
                            if (chosenRegion.getCode().equals(entity3.getCode())) {
                                isfound = true;
                                chosenRegion = entity3;
                                entity3.setChosen(true);
                                entity2.setChosen(true);
                                entity1.setChosen(true);
                            }
                        }
                    }
                }
            }
            //3 如果没有找到，就选择第一个
            if (!isfound) {
                // With no match, the first leaf of the first branch is chosen when it exists.
                // Otherwise chosenRegion keeps its old value, even if that code is not in the
                // tree.
                if (CollectionUtil.isNotEmpty(regionEntityList.get(0).getRegionEntityList()) &&
                        CollectionUtil.isNotEmpty(regionEntityList.get(0).getRegionEntityList().get(0).getRegionEntityList())) {
                    regionEntityList.get(0).setChosen(true);
                    regionEntityList.get(0).getRegionEntityList().get(0).setChosen(true);
                    regionEntityList.get(0).getRegionEntityList().get(0).getRegionEntityList().get(0).setChosen(true);
                    chosenRegion = regionEntityList.get(0).getRegionEntityList().get(0).getRegionEntityList().get(0);
                }
            }

            //4 显示刷新
            if (chosenRegion != null) {
                // The choice is saved even when no LownerConfigInfo exists. In that case the label
                // reads "无" although a region is set.
                SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region"+ mApp.getUserID(), taskInfo.f_bizid, com.alibaba.fastjson.JSONObject.toJSONString(chosenRegion));
                LownerConfigInfo lownerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                if (lownerConfigInfo == null) {
                    tv_chosen_area.setText("无");
                } else {
                    lownerConfigInfo.workArea = chosenRegion.getName();
                    lownerConfigInfo.areaCode = chosenRegion.getCode();
                    AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lownerConfigInfo);
                    String chosenArea = chosenRegion.getName();
                    tv_chosen_area.setText(chosenArea);
                }

            } else {
                tv_chosen_area.setText("无");
            }
        }
        // Counts and the system sub-area list follow the new choice. refreshFilterRecycler
        // rebuilds the area popup's list only while that list is visible.
        refreshTaskNum();
        getSysFilterAreaData();
        refreshFilterRecycler();
    }

    /**
     * Rebuilds the area popup's list adapter when the list exists and is visible. This lets an
     * open popup show a tree changed by an online refresh. Binding and child clicks work the same
     * as in showAreaPopWindow.
     */
    private void refreshFilterRecycler() {
        if (recycler_filter_area1 != null && recycler_filter_area1.getVisibility() == View.VISIBLE) {
            areaFilterAdapter = new com.wenld.multitypeadapter.CommonAdapter(mContext, RegionEntity.class, R.layout.item_multi_work_area) {
                protected void bindAreaItem(com.wenld.multitypeadapter.base.ViewHolder holder, RegionEntity regionEntity, int adapterPosition) {
                    View ly_parent_title = holder.getView(R.id.ly_parent_title);
                    TextView tv_parent_name = (TextView) holder.getView(R.id.tv_parent_name);
                    tv_parent_name.setText(String.valueOf(regionEntity.getName()));
                    ImageView iv_parent_level = (ImageView) holder.getView(R.id.iv_parent_level);
                    iv_parent_level.setImageResource(R.drawable.arror_up);
                    ExpandableListView elv_area = (ExpandableListView) holder.getView(R.id.elv_area);
                    ly_parent_title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (elv_area.getVisibility() == View.VISIBLE) {
                                elv_area.setVisibility(View.GONE);
                                iv_parent_level.setImageResource(R.drawable.arror_down);
                            } else {
                                if (CollectionUtil.isNotEmpty(regionEntity.getRegionEntityList()))
                                    elv_area.setVisibility(View.VISIBLE);
                                iv_parent_level.setImageResource(R.drawable.arror_up);
                            }
                        }
                    });

                    if (CollectionUtil.isNotEmpty(regionEntity.getRegionEntityList())) {
                        elv_area.setVisibility(View.VISIBLE);
                        RegionExpandAdapter expandAdapter = new RegionExpandAdapter(regionEntity.getRegionEntityList());
                        elv_area.setGroupIndicator(null);
                        elv_area.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                            @Override
                            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                                //选中
                                RegionEntity currentEntity = regionEntity.getRegionEntityList().get(groupPosition).getRegionEntityList().get(childPosition);
                                // Tapping an unchosen leaf clears every chosen flag and marks the
                                // path to the nodes with the tapped code, then saves the choice.
                                // The popup is closed 50 ms later, and its dismiss listener
                                // re-resolves the region and reloads. Tapping an already chosen
                                // leaf does nothing.
                                if (!currentEntity.isChosen()) {
                                    for (RegionEntity entity1 : regionEntityList) {
                                        entity1.setChosen(false);
                                        for (RegionEntity entity2 : entity1.getRegionEntityList()) {
                                            entity2.setChosen(false);
                                            for (RegionEntity entity3 : entity2.getRegionEntityList()) {
                                                entity3.setChosen(false);
                                                if (entity3.getCode().equals(currentEntity.getCode())) {
                                                    entity1.setChosen(true);
                                                    entity2.setChosen(true);
                                                    entity3.setChosen(true);
                                                }
                                            }
                                        }
                                    }
                                    currentEntity.setChosen(true);
                                    notifyDataSetChanged();
                                    expandAdapter.notifyDataSetChanged();
                                    chosenRegion = currentEntity;
                                    SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region"+ mApp.getUserID(), taskInfo.f_bizid, com.alibaba.fastjson.JSONObject.toJSONString(chosenRegion));
                                    LownerConfigInfo lownerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                                    if (lownerConfigInfo != null) {
                                        lownerConfigInfo.workArea = chosenRegion.getName();
                                        lownerConfigInfo.areaCode = chosenRegion.getCode();
                                        AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lownerConfigInfo);
                                    }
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

                        elv_area.setAdapter(expandAdapter);
                        for (int x = 0; x < regionEntity.getRegionEntityList().size(); x++)
                            elv_area.expandGroup(x);
                    } else
                        elv_area.setVisibility(View.GONE);
                }

                @Override
                protected void convert(com.wenld.multitypeadapter.base.ViewHolder holder, Object o, int i) {
                    bindAreaItem(holder, (RegionEntity) o, i);
                }
            };
            areaFilterAdapter.setItems(regionEntityList);
            recycler_filter_area1.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            recycler_filter_area1.setAdapter(areaFilterAdapter);
        }
    }

    //刷新筛选控件
    private void refreshFilterView() {
        // The filter counts as active when there are chip filters, or when any field entity has
        // selected values. Since the "my" tab stores "我的" in the same filters list, that tab alone
        // also marks the label as "有筛选". The "共筛选出N条" hint uses tuben's size at this moment and
        // hides after 2 seconds.
        boolean isFiltered = false;
        if (mFilterBean.getFilters() != null && mFilterBean.getFilters().size() > 0) {
            isFiltered = true;
        } else if (mFilterBean.getFieldEntityList() != null && mFilterBean.getFieldEntityList().size() > 0) {
            for(FilterFieldEntity filterFieldEntity : mFilterBean.getFieldEntityList()){
                if(filterFieldEntity.getSelValues() != null && filterFieldEntity.getSelValues().size() > 0){
                    isFiltered = true;
                    break;
                }
            }
        }
        if (isFiltered) {
            tvFilter.setText("有筛选");
            tvFilter.setTextColor(Color.parseColor("#DD590F"));
            String num = "共筛选出" + tuben.size() + "条";
            tv_filter_num.setText(num);
            tv_filter_num.setVisibility(View.VISIBLE);
            Observable.timer(2, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
                public void hideFilterCount(Long o) {
                    tv_filter_num.setVisibility(View.GONE);
                }

                @Override
                public void accept(Object o) {
                    hideFilterCount((Long) o);
                }
            });
        } else {
            tvFilter.setText("筛选");
            tvFilter.setTextColor(Color.parseColor("#333333"));
            tv_filter_num.setVisibility(View.GONE);
        }

    }

    //本地创建的图斑,通过行政区代码判断是否行政区数字,如不是,则更新行政区代码
    private void refreshLocalXzqsmsys() {
        // On a worker thread, fills in an area code for locally created tubans. For each tuban,
        // only f_shape, f_id and f_xzqdmsys are read, and the field scan stops once all three have
        // been seen. A code that is not a 12-character numeric string is replaced: "510104" is
        // looked up again, while "510104001001" is kept.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                List<ConfigTaskTuban> tbs = presenter.getLocalCreateTuban(strErr);
                if(CollectionUtil.isNotEmpty(tbs)){
                    for(ConfigTaskTuban item :tbs){
                        String shape = null;
                        String id = null;
                        String xzqsmsys = null;
                        int readCount = 0;
                        for(TaskField taskField : item.getTaskFields()){
                            if(taskField.f_fieldname.equals("f_shape")) {
                                shape = (taskField.getValue() == null) ? null : (String)taskField.getValue();
                                readCount++;
                            }else if(taskField.f_fieldname.equals("f_id")) {
                                id = (taskField.getValue() == null) ? null : (String)taskField.getValue();
                                readCount++;
                            }else if(taskField.f_fieldname.equals("f_xzqdmsys")) {
                                xzqsmsys = (taskField.getValue() == null) ? null : (String)taskField.getValue();
                                readCount++;
                            }

                            if(readCount == 3){
                                break;
                            }
                        }

                        if(!(xzqsmsys != null && xzqsmsys.length()==12 && StringUtil.isNumeric(xzqsmsys))
                                && !TextUtils.isEmpty(shape)
                                && !TextUtils.isEmpty(id)){
                            // The lookup point is the shape's center, converted to a WGS84 MapPos.
                            // The code is written only when the server returns a non-empty code.
                            GeoPoint center = MapUtil.getCenterPoint(shape);
                            if(center != null){
                                MapPos mapPos = PubDef.GeoPointToMapPos84(center);
                                StringBuffer code = new StringBuffer();
                                if(mApp.getSurveyLogic().getVillageCode(code, mapPos.getX(), mapPos.getY(), strErr) &&
                                        code.length() > 0){
                                    presenter.updateXzqdmsys(id , code.toString(),strErr);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    //刷新管理布局
    private void refreshManageView(boolean setManage) {
        // In manage mode the title becomes "批量操作", the map button and bottom bar are hidden, and
        // the batch bar is shown. The claim button shows only for f_mode 2 while the "all" tab is
        // selected. Leaving manage mode restores the task title and the bottom bar but does not
        // touch the claim button.
        if (setManage) {
            titleTv.setText("批量操作");
            view_title_right.setVisibility(View.GONE);
            configTaskListManageLayout.setVisibility(View.VISIBLE);
            configTaskListBottomLayout.setVisibility(View.GONE);
            if(taskInfo.f_mode == 2 && view_task_tb_all.isSelected()){
                configTaskListManageReceive.setVisibility(View.VISIBLE);
            }else{
                configTaskListManageReceive.setVisibility(View.GONE);
            }
        } else {
            titleTv.setText(taskInfo.f_bizname);
            view_title_right.setVisibility(View.VISIBLE);
            configTaskListManageLayout.setVisibility(View.GONE);
            configTaskListBottomLayout.setVisibility(View.VISIBLE);

        }
    }

    /**
     * With a chosen region code, both tab counts come from the presenter filtered by that code and
     * regionFilterList; otherwise they are the task totals. Nothing happens before the presenter
     * exists.
     */
    private void refreshTaskNum(){
        if(presenter != null){
            if(chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode())){
                tv_task_tb_all.setText("全部(" + presenter.getTubanSizeByXzqdm(chosenRegion.getCode(),regionFilterList) + ")");
                tv_task_tb_my.setText("我的(" + presenter.getMyTubanSizeByXzqdm(chosenRegion.getCode(),regionFilterList)+ ")");
            }else{
                tv_task_tb_all.setText("全部(" + presenter.getTubanSize() + ")");
                tv_task_tb_my.setText("我的(" + presenter.getMyTubanSize() + ")");
            }
        }

    }


    //刷新时间排序
    private void refreshTimeSortView() {
        // Desc and Asc map to the drop and rise icons; any other value shows the neutral sort
        // icon.
        switch (timeSortType) {
            case Desc:
                configTaskSortTimeIv.setImageResource(R.mipmap.drop);
                break;
            case Asc:
                configTaskSortTimeIv.setImageResource(R.mipmap.rise);
                break;
            default:
                configTaskSortTimeIv.setImageResource(R.mipmap.sort);
                break;
        }
    }

    //从筛选项中移除“查看更多”项
    private void removeMoreFromFilter(List<SelectEnumDomain> enumDomains){
        // Scans from the last index down to index 1 and removes entries named "查看更多", so the value
        // popup shows only real dictionary values. addMoreToFilter puts the entry back when the
        // popup closes.
        if(enumDomains ==null || enumDomains.size() ==0){
            return;
        }
        int idx = enumDomains.size() -1;
        while(idx > 0){
            if(enumDomains.get(idx).getEnumDomain().f_name.equals("查看更多")){
                enumDomains.remove(idx);
            }
            idx--;
        }
    }

    /**
     * Builds a new full-screen picker each time and stores it in popupWindow, which the child
     * clicks and backBtnClick use. Each top-level area becomes a card with an expandable list of
     * second-level groups and third-level leaves, and all groups are expanded when bound. An empty
     * tree shows the empty hint instead.
     */
    private void showAreaPopWindow(View parent){


        View view = LayoutInflater.from(mContext).inflate(
                R.layout.config_task_filter_area_layout, null);


        recycler_filter_area1 = (RecyclerView) view.findViewById(R.id.task_filter_area_recyclerview);
        View view_empty_tips = view.findViewById(R.id.view_empty_tips);
        View view_area_sel_back = view.findViewById(R.id.view_area_sel_back);
        TextView tv_area_sel_request =(TextView) view.findViewById(R.id.tv_area_sel_request);
        popupWindow = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);

        if(CollectionUtil.isEmpty(regionEntityList)){
            view_empty_tips.setVisibility(View.VISIBLE);
            recycler_filter_area1.setVisibility(View.GONE);
        }else{
            view_empty_tips.setVisibility(View.GONE);
            recycler_filter_area1.setVisibility(View.VISIBLE);

            areaFilterAdapter = new com.wenld.multitypeadapter.CommonAdapter(mContext,RegionEntity.class,R.layout.item_multi_work_area ) {

                protected void bindAreaItem(com.wenld.multitypeadapter.base.ViewHolder holder,  final RegionEntity item, int position) {
                    View ly_parent_title = holder.getView(R.id.ly_parent_title);
                    TextView tv_parent_name = (TextView) holder.getView(R.id.tv_parent_name);
                    tv_parent_name.setText(String.valueOf(item.getName()));
                    final ImageView iv_parent_level = (ImageView) holder.getView(R.id.iv_parent_level);
                    iv_parent_level.setImageResource(R.drawable.arror_up);

                    final ExpandableListView elv_area = (ExpandableListView) holder.getView(R.id.elv_area);

                    ly_parent_title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(elv_area.getVisibility()==View.VISIBLE){
                                elv_area.setVisibility(View.GONE);
                                iv_parent_level.setImageResource(R.drawable.arror_down);
                            }else{
                                if(CollectionUtil.isNotEmpty(item.getRegionEntityList())){
                                    elv_area.setVisibility(View.VISIBLE);
                                }
                                iv_parent_level.setImageResource(R.drawable.arror_up);
                            }
                        }
                    });



                    if(CollectionUtil.isNotEmpty(item.getRegionEntityList())){
                        elv_area.setVisibility(View.VISIBLE);
                        final   RegionExpandAdapter  regionMultiselectAdapter = new RegionExpandAdapter(item.getRegionEntityList());
                        elv_area.setGroupIndicator(null);
                        elv_area.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                            @Override
                            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                                // Same selection rule as refreshFilterRecycler: clear all flags,
                                // mark the path to the tapped code, save it, and close after 50 ms
                                // so the dismiss listener applies the choice.
                                RegionEntity selItem = item.getRegionEntityList().get(groupPosition).getRegionEntityList().get(childPosition);

                                if(!selItem.isChosen()){ //都勾选

                                    for(RegionEntity e: regionEntityList){
                                        e.setChosen(false);
                                        for(RegionEntity child:e.getRegionEntityList()){
                                            child.setChosen(false);
                                            for(RegionEntity child2:child.getRegionEntityList()){
                                                child2.setChosen(false);
                                                if(child2.getCode().equals(selItem.getCode())){
                                                    e.setChosen(true);
                                                    child.setChosen(true);
                                                    child2.setChosen(true);
                                                }
                                            }
                                        }
                                    }

                                    selItem.setChosen(true);
                                    notifyDataSetChanged();
                                    regionMultiselectAdapter.notifyDataSetChanged();

                                    chosenRegion= selItem;

                                    String file_task_chosen_region = "file_task_chosen_region" + mApp.getUserID();
                                    SharedPrefrencesUtil.saveData(mContext, file_task_chosen_region, taskInfo.f_bizid,
                                            com.alibaba.fastjson.JSONObject.toJSONString(chosenRegion));


                                    LownerConfigInfo lownerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                                    if (lownerConfigInfo != null) {
                                        lownerConfigInfo.workArea = chosenRegion.getName();
                                        lownerConfigInfo.areaCode = chosenRegion.getCode();
                                        AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lownerConfigInfo);
                                    }

                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            popupWindow.dismiss();
                                        }
                                    },50);

                                }
                                return true;
                            }
                        });

                        elv_area.setAdapter(regionMultiselectAdapter);
                        for(int i=0;i<item.getRegionEntityList().size();i++){
                            elv_area.expandGroup(i);
                        }
                    }else{
                        elv_area.setVisibility(View.GONE);
                    }


                }

                @Override
                protected void convert(com.wenld.multitypeadapter.base.ViewHolder holder, Object item, int postioin) {
                    bindAreaItem(holder,(RegionEntity)item,postioin);
                }

            };



            areaFilterAdapter.setItems(regionEntityList);
            recycler_filter_area1.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL, false));
            recycler_filter_area1.setAdapter(areaFilterAdapter);


        }



        view_area_sel_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        tv_area_sel_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                }else if(!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                }else{
                    Intent intent = new Intent(mContext, RegionMultiSelectActivity.class);
                    // The region request screen opens with maxLevel set to the task granularity,
                    // or 3 when granularity is 0. It is started for result with request code 223
                    // on MainActivity.
                    int curMaxLevel = (taskInfo.f_granularity == 0)?3:taskInfo.f_granularity;
                    intent.putExtra("maxLevel", curMaxLevel);
                    ((MainActivity)mContext).startActivityForResult(intent,223);
                }
            }
        });

        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        popupWindow.showAtLocation(parent, Gravity.START|Gravity.TOP,0,0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_chosen_area.setImageResource(R.drawable.arror_down);
                // On dismiss, a region with a code is re-resolved against the tree, shown, and
                // used to reload with the current search text. Without a code only the arrow icon
                // is reset.
                if(chosenRegion == null || TextUtils.isEmpty(chosenRegion.getCode())){
                    return;
                }
                refreshChosenRegion();

                if(chosenRegion!=null){
                    String show_region_text =  chosenRegion.getName();
                    tv_chosen_area.setText(show_region_text);
                    if(presenter != null){
                        presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                    }
                }


            }
        });

        // Each time the popup opens, the server's work areas are fetched again. A changed list
        // rebuilds the tree and, through refreshChosenRegion, the list inside this open popup.
        initOnlineRegionEntityList();
        ((MainActivity)mContext).syncTaskMessages(taskInfo.f_bizid);

    }

    /**
     * Shared yes/no dialog with the buttons labelled "否" and "是". The listener has to dismiss the
     * dialog itself; every caller here does so in both callbacks.
     */
    private void showComfrimDlg(String message, MessageDialog2.OnMessageListener listener){
        MessageDialog2 dlg2 = new MessageDialog2(mContext, null, message, 2);
        dlg2.setListener(listener);
        dlg2.setButtonTexts("否", "是");
        dlg2.show();
        dlg2.setSize(0.85, 0.22);
    }

    /**
     * 属性筛选弹窗
     *
     * @param position      点击的位置
     * @param filterFieldEntity 属性筛选项
     */
    private void showConfigFilterPopuoWindow(int position, FilterFieldEntity filterFieldEntity) {
        // Opens the value picker for one filter row. The picker edits the entity held by
        // configFilterAdapter, so its changes reach mFilterBean only when the panel's ok copies
        // them.
        View filterView = LayoutInflater.from(mContext).inflate(R.layout.config_task_filter_layout, null);

        filterRv = filterView.findViewById(R.id.filter_recyclerview);

        View backView = filterView.findViewById(R.id.view_back);
        TextView titleTv = filterView.findViewById(R.id.filter_title_tv);

        titleTv.setText(StringUtil.getString(filterFieldEntity.getGroupInfo().f_alias, "") + "筛选");
        //重置
        TextView resetTv = filterView.findViewById(R.id.filter_reset);
        //提交
        TextView okTv = filterView.findViewById(R.id.filter_ok);

        filterRv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        filterRv.addItemDecoration(new ItemDecorationPowerful(LinearLayoutManager.VERTICAL, mContext.getResources().getColor(R.color.divider_color),
                DensityUtil.dip2px(mContext, 0.5f)));
        filterPopupWindow = new PopupWindow(filterView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        filterValueAdapter = new PopConfigFilterValueAdapter(filterFieldEntity.getFieldDicLevel());

        // The pseudo entry is removed first so the picker lists only real values. The adapter
        // works on that same list, so selections are written straight into the entity.
        removeMoreFromFilter(filterFieldEntity.getValues());
        filterValueAdapter.setDatas(filterFieldEntity.getValues());
        filterRv.setAdapter(filterValueAdapter);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterPopupWindow.dismiss();
            }
        });
        // Reset clears tree selection on the entity's values and redisplays them. Like ok and
        // back, it leaves the changes in the panel's entity.
        resetTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<SelectEnumDomain> datas = filterFieldEntity.getValues();
                if (datas != null) {
                    for (SelectEnumDomain data : datas) {
                        data.setTreeSel(false);
                    }
                }

                filterValueAdapter.setDatas(filterFieldEntity.getValues());
            }
        });
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPopupWindow.dismiss();
            }
        });
        filterPopupWindow.setFocusable(true);
        filterPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        filterPopupWindow.showAtLocation(rootView, Gravity.START | Gravity.TOP, 0, 0);

        // On any dismiss the "查看更多" entry is put back with its selected state recomputed, and only
        // that row of the panel is refreshed.
        filterPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                addMoreToFilter(filterFieldEntity);
                configFilterAdapter.notifyItemChanged(position);
            }
        });
    }

    /**
     * Opens the share sheet for one tuban. It fetches the data manager for the task database,
     * which the archive step later queries for media. It reads the key fields into tuBanKeyValue
     * and works out hasShape and hasCloud before any option can be tapped.
     */
    private void showSharePopupWindow(View parent, ConfigTaskTuban tuban) {
        popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share, null);

        ImageView iv_share_archive = popView.findViewById(R.id.iv_share_archive);
        View ly_share_archive = popView.findViewById(R.id.ly_share_archive);

        ImageView iv_share_gallery = popView.findViewById(R.id.iv_share_gallery);
        View ly_share_gallery = popView.findViewById(R.id.ly_share_gallery);

        View ly_refresh = popView.findViewById(R.id.ly_refresh);//获取模板中
        View ly_template = popView.findViewById(R.id.ly_template);//分享模板

        RecyclerView recyclerViewShare = popView.findViewById(R.id.recycler_view_share);
        recyclerViewShare.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        Button btn_confirm = popView.findViewById(R.id.btn_confirm);

        hasCloud = false;
        hasShape = false;

        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext,
                SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db",
                taskInfo.f_tablename, tuban.getTaskFields());

        List<TaskField> taskFields = tuban.getTaskFields();
        tuBanKeyValue.clear();
        for (TaskField taskField : taskFields) {
            if (taskField.f_fieldname.equals("f_id")) {
                tuBanKeyValue.put("f_id", taskField.getValue() == null ? null : (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", taskField.getValue() == null ? null : (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", taskField.getValue() == null ? null : (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_requestid")) {
                tuBanKeyValue.put("f_requestid", taskField.getValue() == null ? null : (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_tbmc")) {
                tuBanKeyValue.put("f_tbmc", String.valueOf(taskField.getValue()));
            }
        }

        //判断是否有图斑,是否进行了云查询
        if ((tuBanKeyValue.get("f_shape") != null && !tuBanKeyValue.get("f_shape").equals(""))
                || (tuBanKeyValue.get("f_shape1") != null && !tuBanKeyValue.get("f_shape1").equals(""))) {
            // Cloud state is checked only for tubans that have a shape and an f_requestid. A
            // stored query whose services include one with state 1 counts as done.
            hasShape = true;
            if (!TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))) {
                CloudServiceRoot cloudServiceRoot = new CloudServiceRoot();
                cloudServiceRoot.setRequestId(tuBanKeyValue.get("f_requestid"));
                if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(cloudServiceRoot, strErr)) {
                    if (CollectionUtil.isNotEmpty(cloudServiceRoot.getCloudServices())) {
                        for (CloudService cloudService : cloudServiceRoot.getCloudServices()) {
                            if (cloudService.state == 1) {
                                hasCloud = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        //档案分享
        ly_share_archive.setSelected(false);
        // Archive sharing needs a shape, a network, an online login and one of the listed
        // messaging apps. Each failed check clears the option's selected state again.
        ly_share_archive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasShape) {
                    ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后后进行档案分享");
                } else {
                    ly_share_archive.setSelected(true);
                    if (!ConnectUtil.isNetworkConnected(mContext)) {
                        ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                        ly_share_archive.setSelected(false);
                    } else if (!mApp.isOnlineLogin()) {
                        ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                        ly_share_archive.setSelected(false);
                    } else if (!ShareDialog.isAppInstalled(mContext, "com.tencent.mobileqq")
                            && !ShareDialog.isAppInstalled(mContext, "com.tencent.mobileqq")
                            && !ShareDialog.isAppInstalled(mContext, "com.tencent.mm")
                            && !ShareDialog.isAppInstalled(mContext, "com.tencent.minihd.qq")) {
                        ToastUtil.showMsgInCenterLong(mContext, "未安装QQ或者微信，无法分享");
                        ly_share_archive.setSelected(false);
                    } else {
                        ly_refresh.setVisibility(View.VISIBLE);
                        ly_template.setVisibility(View.GONE);
                        //显示正在获取模板弹窗
                        ThreadUtil.runOnSubThreadC(new Runnable() {
                            @Override
                            public void run() {
                                // Templates of kind 3 for this task are fetched on a worker
                                // thread. The refresh view stays up until the result comes back on
                                // the UI thread.
                                boolean isOk = mApp.getSurveyLogic().getArchiveTemplate(3,
                                        taskInfo.f_bizid, beanList, strErr);
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ly_refresh.setVisibility(View.GONE);
                                        if (!isOk) {
                                            ToastUtil.showMsgInCenterLong(mContext, "获取模板失败：" + strErr.toString());
                                            ly_share_archive.setSelected(false);
                                        } else if (beanList.size() <= 0) {
                                            ToastUtil.showMsgInCenterLong(mContext, "暂无此任务的档案分享模板");
                                            ly_share_archive.setSelected(false);
                                        } else {
                                            if (!hasCloud) {
                                                ToastUtil.showMsgInCenterLong(mContext, "您还没有进行云查询");
                                            }
                                            // With exactly one template, the download starts right
                                            // away, but only if the sheet is still showing. With
                                            // several, a single-choice list is shown and the
                                            // confirm button downloads the first selected one.
                                            if (beanList.size() == 1) {
                                                if (popupShareWindow != null && popupShareWindow.isShowing()) {
                                                    popupShareWindow.dismiss();
                                                    downloadGalleryPdf(tuban, beanList.get(0));
                                                }
                                            } else {
                                                ly_template.setVisibility(View.VISIBLE);
                                                adapter = new com.wenld.multitypeadapter.CommonAdapter(mContext, ArchiveTemplateBean.class, R.layout.item_archive_template_layout) {
                                                    @Override
                                                    protected void convert(com.wenld.multitypeadapter.base.ViewHolder holder, Object item, int position) {
                                                        ArchiveTemplateBean bean = (ArchiveTemplateBean) item;
                                                        bindTemplate(holder, bean, position);
                                                    }

                                                    protected void bindTemplate(com.wenld.multitypeadapter.base.ViewHolder holder, final ArchiveTemplateBean bean, int position) {
                                                        TextView tvTemplateName = (TextView) holder.getView(R.id.tv_template_name);
                                                        ImageView ivTemplateSelect = (ImageView) holder.getView(R.id.iv_template_select);
                                                        tvTemplateName.setText(bean.getName());
                                                        ivTemplateSelect.setSelected(bean.isSelected());

                                                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                for (ArchiveTemplateBean archiveTemplateBean : beanList) {
                                                                    if (archiveTemplateBean.isSelected()) {
                                                                        archiveTemplateBean.setSelected(false);
                                                                    }
                                                                }
                                                                bean.setSelected(true);
                                                                adapter.notifyDataSetChanged();
                                                            }
                                                        });
                                                    }
                                                };
                                                adapter.setItems(beanList);
                                                recyclerViewShare.setAdapter(adapter);
                                                btn_confirm.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        for (ArchiveTemplateBean archiveTemplateBean : beanList) {
                                                            if (archiveTemplateBean.isSelected()) {
                                                                popupShareWindow.dismiss();
                                                                downloadGalleryPdf(tuban, archiveTemplateBean);
                                                                break;
                                                            }
                                                        }
                                                    }
                                                });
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

        //图集分享
        ly_share_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gallery sharing closes the sheet and opens ShareActivity with type 7 for this
                // task and tuban.
                popupShareWindow.dismiss();
                ShareActivity.start(mContext, 7, taskInfo, tuban);
            }
        });

        //关闭分享弹窗
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
            }
        });
        popupShareWindow = new PopupWindow(popView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popupShareWindow.setFocusable(true);
        popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupShareWindow.showAtLocation(parent, Gravity.START | Gravity.TOP, 0, 0);
    }




     /**
      * Filters the list by sub-areas of the chosen work area. If regionFilterList is empty and a
      * region code exists, it loads the list first. The popup shows an expandable list when the
      * first entry has children, and a flat toggle list otherwise.
      */
     private void   showSysAreaPopWindow(View  view){
           //显示区域选择界面
         if(CollectionUtil.isEmpty(regionFilterList)&&chosenRegion!=null&&!TextUtils.isEmpty(chosenRegion.getCode())){
               getSysFilterAreaData();
         }

         View   contentHead=LayoutInflater.from(mContext).inflate(R.layout.config_task_filter_area_sys_layout,null);

         RecyclerView areaRecyclerView=(RecyclerView) contentHead.findViewById(R.id.task_filter_area_recyclerview);

         ExpandableListView   areaExpandListView=(ExpandableListView) contentHead.findViewById(R.id.elv_area_sys);

         View  areaEmptyView=contentHead.findViewById(R.id.view_empty_tips);

         View  view_area_sel_back=contentHead.findViewById(R.id.view_area_sel_back);

         TextView tv_area_sel_request=(TextView) contentHead.findViewById(R.id.tv_area_sel_request);
         Button     btn_select_all=(Button) contentHead.findViewById(R.id.btn_select_all);

         Button     btn_confirm=(Button) contentHead.findViewById(R.id.btn_confirm);


         areaPopupWindow=new PopupWindow(contentHead,-1,-1,true);


         if(CollectionUtil.isEmpty(regionFilterList)){
               areaEmptyView.setVisibility(View.VISIBLE);
               areaRecyclerView.setVisibility(View.GONE);
               areaExpandListView.setVisibility(View.GONE);
         }else{
               areaEmptyView.setVisibility(View.GONE);

               //包含孩子 ,展开列表，反之则列表
               if(CollectionUtil.isNotEmpty(regionFilterList.get(0).getRegionEntityList())){
                     areaRecyclerView.setVisibility(View.GONE);
                     areaExpandListView.setVisibility(View.VISIBLE);

                        expandAdapter=new AreaFilterExpandAdapter(regionFilterList);
                       expandAdapter.setGroupClickLisListener(new AreaFilterExpandAdapter.GroupClickLisListener() {
                           @Override
                           public void onGroupChosen(int groupPosition) {
                                 //取反
                                 if(groupPosition<regionFilterList.size()){
                                      // Toggling a group sets all its children to the group's new
                                      // state.
                                      boolean   isChosen=!regionFilterList.get(groupPosition).isChosen();
                                      regionFilterList.get(groupPosition).setChosen(isChosen);

                                      if(CollectionUtil.isNotEmpty(regionFilterList.get(groupPosition).getRegionEntityList())){
                                           for(RegionEntity entity:regionFilterList.get(groupPosition).getRegionEntityList()){
                                                 entity.setChosen(regionFilterList.get(groupPosition).isChosen());
                                           }
                                      }

                                      expandAdapter.notifyDataSetChanged();
                                 }
                           }

                           @Override
                           public void onGroupExpand(int groupPosition) {
                                 //主动缩放
                                 if(groupPosition<regionFilterList.size()){
                                       if(areaExpandListView.isGroupExpanded(groupPosition)){
                                             areaExpandListView.collapseGroup(groupPosition);
                                       } else{
                                             areaExpandListView.expandGroup(groupPosition);
                                       }
                                 }

                           }
                       });

                       areaExpandListView.setGroupIndicator(null);
                       //孩子条目点击监听，所有孩子都选中时分组才算选中
                     areaExpandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                             @Override
                             public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                                   // Toggling a child makes its group chosen only when every child
                                   // of that group is chosen. Any unchosen child leaves the group
                                   // unchosen.
                                   regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).setChosen(!regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).isChosen());

                                   boolean   isChoose=false;
                                   if(regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).isChosen()) {
                                         isChoose=true;
                                         for (RegionEntity entity : regionFilterList.get(groupPosition).getRegionEntityList()) {
                                             if (!entity.isChosen()) {
                                                 isChoose = false;
                                                 break;
                                             }
                                          }
                                     }

                                     regionFilterList.get(groupPosition).setChosen(isChoose);

                                     expandAdapter.notifyDataSetChanged();
                                 return true;
                             }
                         });

                       areaExpandListView.setAdapter(expandAdapter);
               }else{
                     // Flat mode: each row toggles its own flag and redraws the list.
                     areaRecyclerView.setVisibility(View.VISIBLE);
                     areaExpandListView.setVisibility(View.GONE);
                     areaSysAdapter=new com.wenld.multitypeadapter.CommonAdapter(mContext, RegionEntity.class, R.layout.item_area_sys) {
                           @Override
                           protected void convert(com.wenld.multitypeadapter.base.ViewHolder holder, Object baseEntity, int position) {
                                   bindItem(holder, (RegionEntity) baseEntity, position);
                           }

                           protected void bindItem(com.wenld.multitypeadapter.base.ViewHolder holder, RegionEntity item, int position) {
                                     View rootView=holder.itemView;
                                     TextView tv_region_name=(TextView) holder.getView(R.id.tv_region_name);
                                     ImageView iv_chosen_mark=(ImageView) holder.getView(R.id.iv_chosen_mark);

                                   tv_region_name.setText(String.valueOf(item.getName()));
                                   iv_chosen_mark.setSelected(item.isChosen());


                                   rootView.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                               item.setChosen(!item.isChosen());
                                               notifyDataSetChanged();
                                         }
                                   });

                           }
                     };


                       areaSysAdapter.setItems(regionFilterList);
                       areaRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
                       areaRecyclerView.setAdapter(areaSysAdapter);
               }
         }

          //点击全部
         btn_select_all.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                       //已全部选中则全部取消，否则全部选中
                     if(CollectionUtil.isNotEmpty(regionFilterList)){

                           // When every top-level entry is chosen, the button clears all entries
                           // and their children. Otherwise it selects all of them.
                           boolean   isAllSelect=true;
                           for(RegionEntity   entity:regionFilterList){
                               if(!entity.isChosen()){
                                     isAllSelect=false;
                                      break;
                               }
                           }

                         for(RegionEntity   entity:regionFilterList){
                               entity.setChosen(!isAllSelect);
                               if(CollectionUtil.isNotEmpty(entity.getRegionEntityList())){
                                     for(RegionEntity  entity1:entity.getRegionEntityList()){
                                           entity1.setChosen(!isAllSelect);
                                     }
                               }
                         }


                           if(areaRecyclerView.getVisibility()==View.VISIBLE){
                                 if(areaSysAdapter!=null){
                                       areaSysAdapter.notifyDataSetChanged();
                                 }
                           }


                           if(areaExpandListView.getVisibility()==View.VISIBLE){
                                 if(expandAdapter!=null){
                                       expandAdapter.notifyDataSetChanged();
                                 }
                           }

                     }
               }
         });

         //点击确认
         btn_confirm.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                     // Confirm first reloads and recounts with the flags as they stand. Back only
                     // closes the popup, but flags toggled there stay in regionFilterList and take
                     // effect at the next reload.
                     if(presenter!=null){
                                presenter.initDatas(configTaskListEtKey.getText().toString(),mFilterBean);
                     }
                     refreshTaskNum();
                     //确定文本
                    if(CollectionUtil.isNotEmpty(regionFilterList)) {
                          //是否全部选中
                          boolean  isAllChoose=true;
                          //是否包含区级别以上
                          boolean  flag_area=false;
                        //是否包含街镇级别
                          boolean  flag_street=false;

                          int   area_num=0;

                          int   street_num=0;

                          String   defaultName="";

                          String    streetName="";
                          // Order matters here. Children are counted only for unchosen areas seen
                          // before the first chosen area. Example: 青羊区 (unchosen, with a chosen
                          // child) followed by 锦江区 (chosen) gives area_num 2 and the label "锦江区等".
                          // With the order reversed, it gives area_num 1 and "锦江区".
                          for(RegionEntity   entity:regionFilterList){

                                if(!entity.isChosen()){
                                      isAllChoose=false;
                                }

                                if(entity.isChosen()){

                                      if(TextUtils.isEmpty(defaultName)){
                                             defaultName = entity.getName();
                                      }
                                      flag_area=true;

                                      area_num++;
                                }else{
                                      if(CollectionUtil.isNotEmpty(entity.getRegionEntityList())){
                                            if(!flag_area){
                                                  boolean flag=false;
                                                   for(RegionEntity   entity1:entity.getRegionEntityList()) {
                                                           if(entity1.isChosen()){
                                                                 flag=true;
                                                                 flag_street=true;

                                                                 if(TextUtils.isEmpty(streetName)){
                                                                     streetName = entity1.getName();
                                                                 }

                                                                 street_num++;
                                                           }
                                                   }

                                                   //该区有街镇被选中
                                                   if(flag){
                                                         area_num++;
                                                   }
                                            }
                                      }
                                }
                          }


                          //全部显示
                          if(isAllChoose){
                                // When every top-level entry is chosen, the label is "全部".
                                // Otherwise names longer than 3 characters are cut to 3 plus "..."
                                // once more than one item is counted. Example: two chosen streets
                                // starting with "春熙路街道" give "春熙路...等". With nothing chosen, the
                                // label also falls back to "全部".
                                tv_filter_area.setText("全部");
                          }else{
                                //仅仅包含子节点
                                if(!flag_area){

                                      if(flag_street){
                                            if(street_num>1){
                                                  if(streetName.length()>3){
                                                        streetName =streetName.substring(0,3)+"...";
                                                  }

                                                  streetName=streetName+"等";
                                            }

                                            tv_filter_area.setText(streetName);
                                      }else{
                                            tv_filter_area.setText("全部");
                                      }
                                }
                                else{
                                      if(area_num>1||street_num>1){
                                            if(defaultName.length()>3){
                                                  defaultName =defaultName.substring(0,3)+"...";
                                            }
                                            defaultName=defaultName+"等";
                                      }
                                      tv_filter_area.setText(defaultName);

                                }
                          }
                     }

                     areaPopupWindow.dismiss();
               }
         });

         //点击返回 直接关掉窗口
          view_area_sel_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    areaPopupWindow.dismiss();
                }
          });


         //点击更改区域
         tv_area_sel_request.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                   if(!mApp.isOnlineLogin()){
                        ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
                   }else if(!ConnectUtil.isNetworkConnected(mContext)){
                         ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
                   }else{
                         Intent intent=new Intent(mContext, RegionMultiSelectActivity.class);
                         intent.putExtra("maxLevel",taskInfo.f_granularity==0?3:taskInfo.f_granularity);
                         ((MainActivity) mContext).startActivityForResult(intent,223);
                   }
             }
         });


          areaPopupWindow.setFocusable(true);
          areaPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
          areaPopupWindow.showAtLocation(view,Gravity.TOP|Gravity.START,0,0);




     }




   /**
    * Unregisters each receiver that exists and nulls it, so a second call does nothing.
    */
   private void   unregistBroadcast(){
             if(mUploadBroadcastReceiver!=null){
                   mContext.unregisterReceiver(mUploadBroadcastReceiver);
                   mUploadBroadcastReceiver=null;
             }


           if(mAddBroadcastReceiver!=null){
                 mContext.unregisterReceiver(mAddBroadcastReceiver);
                 mAddBroadcastReceiver=null;
           }


           if(configTaskNewMsgReceiver!=null){
                 mContext.unregisterReceiver(configTaskNewMsgReceiver);
                 configTaskNewMsgReceiver=null;
           }
   }


     /**
      * The first time, or after destroyLayout, it builds the view, binds listeners, registers
      * receivers and adds the root to the container. If the root is already attached it is just
      * made visible. The work-area recheck starts only when none is pending, with its first run
      * after 30 seconds.
      */
     @Override
     protected void addLayout() {
          if(!ViewUtil.checkViewAdded(mUiContainer,rootView)){
                if(rootView==null){
                      initUi();
                      bindClick();
                      initBroadcast();
                }

               ViewGroup.LayoutParams   params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                mUiContainer.addView(rootView,params);
          }else{
               //直接显示
                rootView.setVisibility(View.VISIBLE);
          }


          //工作区域检测
          if(mRunnable==null){
                mRunnable=new WorkAreaRecheckTask();
                mHandler.postDelayed(mRunnable,30000);
          }
     }


     /**
      * Back first leaves manage mode, then closes whichever popup is open, one per press. Only
      * then does it leave the screen by destroying it and restoring the default map layers.
      * commomAdapter must exist, so initData must have run.
      */
     @Override
     public void backBtnClick() {
            //处于管理状态时，先退出管理
         if(commomAdapter.isManager()){
             view_work_area.setVisibility(View.VISIBLE);
             view_mangage_tips.setVisibility(View.GONE);
             commomAdapter.updateView(false);
             refreshManageView(false);
             if(configTaskListRecycler.isComputingLayout()){
                   configTaskListRecycler.post(new Runnable() {
                       @Override
                       public void run() {
                             loadMoreAdapter.notifyDataSetChanged();
                       }
                   });
             }else{
                   loadMoreAdapter.notifyDataSetChanged();
             }
         }else if(popupWindow!=null&&popupWindow.isShowing()){
             popupWindow.dismiss();
         }else if(areaPopupWindow!=null&&areaPopupWindow.isShowing()){
             areaPopupWindow.dismiss();
         }else if(filterPopupWindow!=null&&filterPopupWindow.isShowing()){
             filterPopupWindow.dismiss();
         }else{
               super.backBtnClick();
               destroyLayout();
               ((MainActivity)mContext).showDefaultLayers();
         }

     }


     /**
      * Tears the screen down so the next addLayout starts fresh: the keyboard is hidden, the root
      * detached and dropped, and the filter bean, presenter and adapters nulled. The receivers are
      * unregistered, the map, the tree and the checked-area set are cleared, and the recheck task
      * is stopped.
      */
     @Override
     public void destroyLayout() {
           //销毁之前先收回软键盘
           InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
           imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0); //强制隐藏键盘


           if(rootView!=null){
                 mUiContainer.removeView(rootView);
                 rootView=null;
           }

             if(compositeDisposable!=null){
                   compositeDisposable.dispose();
                   compositeDisposable=null;
             }



            mFilterBean=null;
            filterStr.clear();
            filterViews.clear();

            unregistBroadcast();

            presenter=null;
            commomAdapter =null;
            configFilterAdapter0=null;
            configFilterAdapter=null;

            if(tubanMap!=null){
                  tubanMap.clear();
            }



            if(regionEntityList!=null){
                  regionEntityList.clear();
            }


            if(mRunnable!=null){
                   mHandler.removeCallbacks(mRunnable);
                   mRunnable=null;
            }


            if(areaHasChecked!=null){
                   areaHasChecked.clear();
            }
     }

     /**
      * Returns null until a task is set.
      */
     public  String   getBizId(){
           if(taskInfo==null){
                  return  null;
           }else{
                  return   taskInfo.f_bizid;
           }
     }


     /**
      * Returns a list holding at most the chosen region. As a side effect it sets that region's
      * chosen flag.
      */
     public List<RegionEntity> getRegionEntityList() {
         List<RegionEntity> regionList = new ArrayList<>();
         if (chosenRegion != null) {
             chosenRegion.setChosen(true);
             regionList.add(chosenRegion);
         }
         return regionList;
     }


    /**
     * Returns the live list, not a copy, so callers see later toggles and reloads.
     */
    public List<RegionEntity> getRegionFilterList() {
         return  regionFilterList;
    }


    /**
     * Hides the screen without destroying it and stops the recheck task, which addLayout starts
     * again. The keyboard is dismissed using the activity's decor view token.
     */
    @Override
     public void hiddenLayout() {
           //隐藏之前先收回软键盘
           InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
           imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0); //强制隐藏键盘


           if(rootView!=null){
                  rootView.setVisibility(View.GONE);
           }


          if(mRunnable!=null){
                mHandler.removeCallbacks(mRunnable);
                mRunnable=null;
          }
     }

    /**
     * Recounts, re-enables paging and reloads with the current search text, then updates the
     * new-message badge from LownerConfigInfo. loadMoreAdapter and taskInfo must already be set,
     * which initData guarantees.
     */
    public void refreshData() {
        refreshTaskNum();
        loadMoreAdapter.setLoadMore(true);
        if (configTaskListEtKey == null) {
            if (presenter != null) {
                presenter.initDatas(null, mFilterBean);
            }
        } else {
            if (presenter != null) {
                presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
            }
        }

        LownerConfigInfo lownerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
        if (lownerConfigInfo == null) {
            return;
        }
        if (lownerConfigInfo.isNewMsg == 1) {
            config_new_msg_tv.setVisibility(View.VISIBLE);
        } else {
            config_new_msg_tv.setVisibility(View.GONE);
        }
    }

    /**
     * Applies for a work area on a worker thread after checking login and network. Callers in this
     * class pass the area code as creatorname. The progress dialog is nulled after dismissal, so
     * the next user creates a new one.
     */
    public void registZyq(final String creatorname) {//任务注册事件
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
            mProgress.setTitle("正在申请");// 设置进度条的标题
            mProgress.show();

            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
            // strErr is the shared field and is not cleared here, so earlier messages may be
            // included in the result toast.
            final boolean regSuccess = mApp.getSurveyLogic().regTaskZyq(taskInfo.f_bizid, creatorname, strErr);
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProgress != null && mProgress.isShowing()) {
                        mProgress.dismiss();
                        mProgress = null;
                    }

                    if (regSuccess) {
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

//data==================================================
    public void onLoadMoreResult(boolean isLoadMoreSuccess, List<ConfigTaskTuban> datas) {
        // Appends the page to tuben and registers each row in tubanMap by f_id. A row whose
        // earlier copy was selected stays selected. The flag passed in decides whether the footer
        // keeps asking for more: false stops paging.
        if (CollectionUtil.isNotEmpty(datas)) {
            tuben.addAll(datas);

            for (int i = 0; i < datas.size(); i++) {
                List<TaskField> taskFields = datas.get(i).getTaskFields();
                String f_id = null;
                for (TaskField field: taskFields) {
                    if (field.f_fieldname.equals("f_id")) {
                        f_id = field.getValue() == null ? null : (String) field.getValue();
                        break;
                    }
                }

                if (!TextUtils.isEmpty(f_id)) {
                    // 保留已有图斑的选择状态
                    if (tubanMap.containsKey(f_id)) {
                        ConfigTaskTuban old = tubanMap.get(f_id);
                        if (old !=null && old.isChose()) {
                            datas.get(i).setChose(true);
                        }
                    }

                    tubanMap.put(f_id, datas.get(i));
                }
            }
        }//end if

        final boolean isLoadHasMore = isLoadMoreSuccess;
        // loadingComplete and setLoadMore are posted together with the notify, so the footer state
        // changes only after the adapter has seen the new rows.
        if (configTaskListRecycler.isComputingLayout()) {
            configTaskListRecycler.post(new Runnable() {
                @Override
                public void run() {
                    loadMoreAdapter.notifyDataSetChanged();
                    loadMoreAdapter.loadingComplete();
                    loadMoreAdapter.setLoadMore(isLoadHasMore);
                }
            });
        } else {
            loadMoreAdapter.notifyDataSetChanged();
            loadMoreAdapter.loadingComplete();
            loadMoreAdapter.setLoadMore(isLoadHasMore);
        }
    }

//end 加载下一页
//================================
    public void initData(ConfigTaskInfo currentTask, List<TaskGroupInfo> listGroupInfos, List<TaskGroupInfo> infos,
                         List<TaskGroupInfo> filterGroupInfos, List<TaskField> taskFields, FilterBean filterBean) {
        // Binds the task to the screen. initUi must have run, which showLayout does through
        // addLayout, because titleTv and the other views are used directly. The presenter is
        // created here once, after initRecycler, and must exist before the work-area pass, since
        // that pass reloads the list.
        this.taskInfo = currentTask;
        this.listGroupInfos = listGroupInfos;
        this.searchGroupInfos = infos;
        this.filterGroupInfos = filterGroupInfos;
        this.taskFields = taskFields;

        ((MainActivity) mContext).syncTaskMessages(currentTask.f_bizid);

        String fileName = "EUMN.DB";
        EnumDataManager.init(mContext, SurveyApp.CONFIG_TASK_PATH + File.separator + fileName);

        if(filterBean == null){
            filterBean = new FilterBean();
        }
        mFilterBean = filterBean;
        // The incoming bean keeps its chip filters and sort, but gets a new empty field entity
        // list, which initRecycler refills from the dictionaries.
        ArrayList<FilterFieldEntity> fieldEntityList = new ArrayList<>();
        mFilterBean.setFieldEntityList(fieldEntityList);

        Log.i("yk--->", "开始1" + System.currentTimeMillis());

        titleTv.setText(currentTask.f_bizname);
        initRecycler();

        if (presenter == null) {
            String tableName = currentTask.f_tablename;
            presenter = new ConfigTaskAutoListPresenter(this, currentTask.f_mode, SurveyApp.CONFIG_TASK_PATH + File.separator + tableName + ".db", tableName, infos, taskFields);
        }

        Log.i("yk--->", "开始2" + System.currentTimeMillis());

        // Runs before XZQDM and bAreaSysFilter are set below, so this pass uses the values left
        // from the previous task, or the defaults on the first run.
        checkWorkAreaByLocation();

        Log.i("yk--->", "开始22" + System.currentTimeMillis());
        view_task_tb_all.setVisibility(View.VISIBLE);
        view_task_tb_my.setVisibility(View.VISIBLE);
        configTaskSortTime.setVisibility(View.GONE);

        Log.i("yk--->", "开始3" + System.currentTimeMillis());
        refreshTaskNum();

        Log.i("yk--->", "开始4" + System.currentTimeMillis());
        LownerConfigInfo lownerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(currentTask.f_bizid);
        if (lownerConfigInfo != null) {
            if (lownerConfigInfo.isNewMsg == 1) {
                config_new_msg_tv.setVisibility(View.VISIBLE);
            } else {
                config_new_msg_tv.setVisibility(View.GONE);
            }
        }

        // The add button shows only when f_allownew is 1. The labels depend on the task kind:
        // "zjd", the isGdzldj tasks, or the default.
        if (currentTask.f_allownew == 1) {
            configTaskListBottomAdd.setVisibility(View.VISIBLE);
        } else {
            configTaskListBottomAdd.setVisibility(View.GONE);
        }

        if ("zjd".equals(currentTask.f_remark)) {
            configTaskListBottomAddTv.setText("新增宗地");
            configTaskListBottomUploadTv.setText("提交成果");
        } else if (currentTask.isGdzldj()) {
            configTaskListBottomAddTv.setText("新增调查样点");
            configTaskListBottomUploadTv.setText("成果提交");
        } else {
            configTaskListBottomAddTv.setText("新增地块");
            configTaskListBottomUploadTv.setText("成果提交");
        }

        Log.i("yk--->", "开始5" + System.currentTimeMillis());


        // Cleared after the work-area pass, so the system sub-area list is rebuilt only when the
        // popup opens or the chosen region next changes.
        regionFilterList.clear();

        bAreaSysFilter = false;
        XZQDM = "f_xzqdm";
        // The presence of f_xzqdmsys switches region matching to that column and shows the system
        // area filter with the label "全部".
        for (TaskField field : taskFields) {
            if ("f_xzqdmsys".equals(field.f_fieldname)) {
                bAreaSysFilter = true;
                XZQDM = "f_xzqdmsys";
                break;
            }
        }
        if (bAreaSysFilter) {
            view_filter_area_sys.setVisibility(View.VISIBLE);
            tv_filter_area.setText("全部");
        } else {
            view_filter_area_sys.setVisibility(View.INVISIBLE);
        }

        if (infos != null && infos.size() > 0) {
            tv_start_search.setVisibility(View.VISIBLE);
        } else {
            tv_start_search.setVisibility(View.GONE);
        }

       // Area codes of local tubans are filled in on a worker thread. The unsubmitted-count
       // warning follows on the UI thread.
       refreshLocalXzqsmsys();//获取区域码

        unSubDialog();
    }

    /**
     * Counts as visible only when the view exists and is set VISIBLE. The location handlers use
     * this to drop results after the screen is hidden or destroyed.
     */
    @Override
    protected boolean isVisible() {
        if (rootView == null) {
            return false;
        }

        return rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Can be called from any thread because its work is posted to the UI thread. It closes the
     * dialog, clears selection in both collections and leaves manage mode; the list itself is not
     * reloaded here.
     */
    public void receiveFinished() {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }

                ToastUtil.showMsgInCenterLong(mContext, "在线领取成功");
                refreshTaskNum();
                // 清除tubanMap和tuben中的选择状态
                for (String key : tubanMap.keySet()) {
                    ConfigTaskTuban item = tubanMap.get(key);
                    if (item.isChose()) {
                        // 刷新选择状态
                        item.setChose(false);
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
     * Entry point from outside. When online, it first asks the server for the task database
     * version and may download a newer one and re-parse it; in every path initData runs on the UI
     * thread. Offline, initData runs at once.
     */
    public void setData(ConfigTaskInfo taskInfo, List<TaskGroupInfo> listGroupInfos,
                        List<TaskGroupInfo> searchGroupInfos,
                        List<TaskGroupInfo> filterGroupInfos,
                        List<TaskField> taskFields,
                        FilterBean filterBean){
        this.taskInfo = taskInfo;
        this.listGroupInfos=listGroupInfos;
        this.searchGroupInfos=searchGroupInfos;
        this.filterGroupInfos=filterGroupInfos;
        this.taskFields = taskFields;
        mFilterBean = filterBean;

        //初始化枚举库
        EnumDataManager.init(mContext, SurveyApp.CONFIG_TASK_PATH + File.separator + "EUMN.DB");

        //在线时检测数据库版本，有新版本则下载更新

        if(mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)){
            if(mProgress == null){
                mProgress = ProgressDilogUtil.getProgressDialog(mContext);
            }
            mProgress.setTitle("检测数据库版本号");
            mProgress.show();

            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    boolean noDbUpdate = false;
                    StringBuffer strFileUrl = new StringBuffer();
                    StringBuffer version = new StringBuffer();
                    //检测是否数据库需要更新
                    if(mApp.getSurveyLogic().getConfigTaskDbUrlById(taskInfo.f_bizid,strFileUrl,version,strErr)){
                        // An update runs only when the server's version, parsed with a default of
                        // 0, is greater than the local f_tableversion.
                        if(taskInfo.f_tableversion < StringUtil.getInt(version.toString(),0)){
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(mProgress != null && mProgress.isShowing()){
                                        mProgress.setTitle("正在更新数据库");
                                    }
                                }
                            });
                            String url = strFileUrl.toString();
                            String fileDir = SurveyApp.TEMP_PATH;
                            String fileName = null;
                            if(!TextUtils.isEmpty(url)){
                                // The file name is the part after the last separator. For example
                                // ".../x/task.zip" is saved as TEMP_PATH/task.zip, and any old
                                // file with that name is deleted first.
                                int index = url.lastIndexOf(File.separator);
                                if(index!=-1){
                                    fileName = url.substring(index + File.separator.length());
                                }
                                if(!TextUtils.isEmpty(fileName)){
                                    FileUtil.mkDirs(fileDir);
                                    File fileObj = new File(fileDir,fileName);
                                    if(fileObj.exists()){
                                        fileObj.delete();
                                    }
                                    //下载文件
                                    String obsurl = mApp.getSurveyLogic().getObsUrl(url, strErr);
                                    // An OBS address is used when the server returns one;
                                    // otherwise the original URL is downloaded.
                                    if (TextUtils.isEmpty(obsurl)) obsurl = url;
                                    if(mApp.getSurveyLogic().downloadSamllFile(fileObj,strErr,obsurl)){
                                        try {
                                            //解析数据压缩包
                                            all: {
                                                ParserConfigTaskManager.getInstance().parserTask(taskInfo.f_bizid, false,taskInfo.f_mode,0, fileObj.getAbsolutePath());
                                                String outPath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
                                                Map<ConfigTaskInfo, List<TaskField>> taskMap = ParserConfigTaskManager.getInstance().getConfigInfos(outPath);
                                                if (taskMap != null && taskMap.size() != 0) {
                                                    ConfigTaskGroupHelper helper = new ConfigTaskGroupHelper(outPath);
                                                    List<TaskGroupInfo> groupInfos = helper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
                                                    List<TaskGroupInfo> filterInfos = helper.getTaskGroupInfosByGroupCode(GroupCode.FILTER);
                                                    List<TaskGroupInfo> sechInfos = helper.getTaskGroupInfosByGroupCode(GroupCode.SEARCH);
                                                    // The presenter is dropped so that initData creates
                                                    // a new one with the parsed fields. Only the first
                                                    // parsed task is used, because the loop breaks after
                                                    // one key.
                                                    presenter = null;
                                                    Set<ConfigTaskInfo> keySet = taskMap.keySet();
                                                    for (final ConfigTaskInfo cKey : keySet) {
                                                        //保存库表数据与字段
                                                        List<TaskField> fieldInfos = taskMap.get(cKey);
                                                        ConfigTaskDataManagerFactory.putConfigTaskDataManager(mContext, outPath, taskInfo.f_tablename, fieldInfos);
                                                        ThreadUtil.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if(mProgress != null && mProgress.isShowing()){
                                                                    mProgress.dismiss();
                                                                }
                                                                initData(cKey, groupInfos,sechInfos,filterInfos,taskMap.get(cKey),mFilterBean);
                                                            }
                                                        });
                                                        break;
                                                    }
                                                    // Other screens learn of the new database through
                                                    // "task.change". This intent has no "bizid" extra,
                                                    // so this screen's own receiver ignores it.
                                                    mContext.sendBroadcast(new Intent("task.change"));
                                                } else {
                                                    // With no parsed tasks, the labeled block is left
                                                    // before noDbUpdate is set, so the fallback below
                                                    // runs initData with the old data.
                                                    break all;
                                                }
                                                noDbUpdate = true;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            strErr.append(e.getMessage());
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Covers every case where the new database was not applied: no update needed,
                    // a failed request, a failed download or a failed parse.
                    if(!noDbUpdate){
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(mProgress != null && mProgress.isShowing()){
                                    mProgress.dismiss();
                                }
                                initData(taskInfo, listGroupInfos, searchGroupInfos, filterGroupInfos, taskFields,mFilterBean);
                            }
                        });
                    }
                }
            });
        }else{
            initData(taskInfo, listGroupInfos, searchGroupInfos, filterGroupInfos, taskFields,mFilterBean);
        }
    }

    /**
     * Takes a page from the presenter. An error is shown, but the data is still applied. The tabs
     * are re-synced from the filters, and tuben is cleared only when resetData is true. Selection
     * flags carry over by f_id from tubanMap, and the selected count covers the whole map.
     */
    public void setRecyclerDatas(List<ConfigTaskTuban> data, boolean resetData,StringBuffer strErr) {
        if (strErr.length()>0){
            ToastUtil.showMsg(mContext,"数据获取失败！"+strErr.toString());
        }

        if (mFilterBean!=null&&mFilterBean.getFilters()!=null&&mFilterBean.getFilters().contains(mContext.getResources().getString(R.string.str_task_filter_my))) {
            view_task_tb_all.setSelected(false);
            view_task_tb_my.setSelected(true);
        } else {
            view_task_tb_all.setSelected(true);
            view_task_tb_my.setSelected(false);
        }
        if (resetData) {
            tuben.clear();
        }
        swipeRefreshLayout.setRefreshing(false);
        if (CollectionUtil.isNotEmpty(data)) {
            tuben.addAll(data);
            //放入map中计算已选择图斑数量
            for (int i=0;i<data.size();i++){
                String id=null;
                for(TaskField field : data.get(i).getTaskFields()){
                    if (field.f_fieldname.equals("f_id")){
                        id=field.getValue()==null?null:(String)field.getValue();
                        break;
                    }
                }
                if (!TextUtils.isEmpty(id)){
                    if (tubanMap.containsKey(id)){
                        ConfigTaskTuban tubm = tubanMap.get(id);
                        if (tubm!=null&&tubm.isChose()){
                            data.get(i).setChose(true);
                        }
                    }
                    tubanMap.put(id,data.get(i));
                }
            }
        }

        commomAdapter.setDatas(tuben);
        loadMoreAdapter.setLoadMore(true);
        loadMoreAdapter.notifyDataSetChanged();
        int total = 0;
        for (String key : tubanMap.keySet()) {
            ConfigTaskTuban configTaskTuban = tubanMap.get(key);
            if (configTaskTuban.isChose()) {
                total++;
            }
        }
        tv_sel_num.setText("已选择" + total + "项");
    }

    /**
     * Shows through the base class, attaches or reveals the view and starts the recheck, then
     * hides the main activity's overlay.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        ((MainActivity)mContext).hideOverlay();
    }

    /**
     * Coming back from the stack re-attaches the view and reloads with the current search text
     * when a presenter exists.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
        if(presenter != null){
            presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
        }
    }

    /**
     * Warns once the presenter reports 10 or more unsubmitted tubans: 9 shows nothing, 10 shows
     * the dialog. The dialog is as wide as the screen and cannot be cancelled, and only the right
     * button, "知道了", closes it. presenter must be set.
     */
    public void unSubDialog(){
        int unSubSize = presenter.getTubanUnSubSize();
        if(unSubSize >= 10){
            final TwoButtonDialog dialog = new TwoButtonDialog(mContext,"提示",
                    "未提交图斑已达到10个，请及时提交数据,\n避免丢失！");
            dialog.show();
            WindowManager.LayoutParams lps = dialog.getWindow().getAttributes();
            //对话框宽度设为屏幕宽度
            lps.width = ((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth();
            dialog.getWindow().setAttributes(lps);
            dialog.setLeftButtonText("");
            dialog.setRightButtonText("知道了");
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setListener(new TwoButtonDialog.OnButtonClickListener() {
                @Override
                public void onLeftButtonClick() {

                }

                @Override
                public void onRightButtonClick() {
                    dialog.dismiss();
                }
            });
        }
    }
}
