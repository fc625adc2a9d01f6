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

// 任务图斑自动列表
public class ConfigTaskAutoListMgr extends BaseLayout {
    class DataRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes only while this layout is in the stack, so broadcasts received while it is
            // off screen do no reload work.
            if (isLayoutInStack()) {
                refreshData();
            }
        }
    }

    class BizIdChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLayoutInStack()) {
                // Only a broadcast whose "bizid" extra matches the current task's f_bizid triggers
                // a reload. A missing extra or a task without a bizid is ignored.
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

    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLayoutInStack()) {
                refreshData();
            }
        }
    }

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
    /**
     * 30 * 1000 = 30000 milliseconds.
     */
    private final int delayTime = 30 * 1000; // 30秒
    private boolean canShareDirect = true; // 能否直接分享

    //归档，选择分享项
    private StringBuffer strErr = new StringBuffer();
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    private List<Media> mediaList = new ArrayList<>();
    private boolean isArchiveSharing = false;
    private List<ArchiveTemplateBean> beanList = new ArrayList<>();
    private boolean hasCloud = false;
    private boolean hasShape = false;
    private File archiveFile; // 归档文件
    private String archiveTemplateId; // 归档模板id
    private ConfigTaskTuban archiveTuban; // 任务图斑

    private Handler shareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 111 starts an archive share and 112 reports a share failure. Both are acted on only
            // while isArchiveSharing is set. Codes 1 and 2 are download results and are handled
            // whatever that flag is.
            if (msg.what == 111) {
                if (isArchiveSharing) {
                    // The archive download runs off the handler thread. Its result comes back as
                    // GALLERY_ARCHIVE_SUCCESS or GALLERY_ARCHIVE_FAIL so that dialogs and toasts
                    // are shown on that thread.
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("info", taskInfo.getShareJson());
                                JSONObject jsonTb = archiveTuban.getShareJson();
                                JSONArray list = new JSONArray();
                                for (Media media : mediaList) {
                                    // Only media of type 1 go into the archive list; every other
                                    // type is left out.
                                    if (media.getType() == 1) {
                                        // oss有就改成全路径
                                        if (!TextUtils.isEmpty(media.getServerpath()) && !media.getServerpath().startsWith("http")) {
                                            if (mApp.getApplyOss() != null && !TextUtils.isEmpty(mApp.getApplyOss().bucket) && !TextUtils.isEmpty(mApp.getApplyOss().endpoint)) {
                                                // This rewrites the Media object inside mediaList
                                                // itself, so a later pass sees the "http" prefix and
                                                // leaves the path alone.
                                                media.setServerpath(String.format(Locale.getDefault(), "http://%s.%s/%s", mApp.getApplyOss().bucket, mApp.getApplyOss().endpoint, media.getServerpath()));
                                            }
                                        }
                                        list.put(media.getShareJson());
                                    }
                                }
                                jsonTb.put("list", list);
                                obj.put("tb", jsonTb);
                                Log.i("haha", "run: " + jsonTb.toString());
                                // The download writes into archiveFile and appends any error text
                                // to strErr, which the failure toast then shows.
                                if (mApp.getSurveyLogic().downloadConfigTaskArchive(archiveFile, obj.toString(), archiveTemplateId, strErr)) {
                                    Message message = new Message();
                                    message.what = GALLERY_ARCHIVE_SUCCESS;
                                    shareHandler.sendMessage(message);
                                } else {
                                    shareHandler.sendEmptyMessage(GALLERY_ARCHIVE_FAIL);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A JSON error is reported as a failed download so the progress
                                // dialog is dismissed and isArchiveSharing is cleared.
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
                    // The flag is cleared on every end path (share failure, download failure,
                    // download success) so a new share can start.
                    isArchiveSharing = false;
                    ToastUtil.showMsgInCenterLong(mContext, "分享失败：" + strErr.toString());
                }
            } else if (msg.what == GALLERY_ARCHIVE_FAIL) {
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
                // A download that reports success but leaves a zero-length file shows a toast
                // instead of opening the share dialog.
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
    private com.wenld.multitypeadapter.a_2 adapter;
    private ConfigTuBanAutoListAdapter commomAdapter;
    private com.wenld.multitypeadapter.c.a_2 loadMoreAdapter;
    private LinearLayout configTaskListBottomAdd;
    private TextView configTaskListBottomAddTv;
    private ImageView configTaskSortTimeIv;
    private TextView configTaskSortTimeTv;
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
    private List<ConfigTaskTuban> tuben = new ArrayList<>();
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
    private View view_search, tv_start_search, tv_cancel_search; // 搜索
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
    private Set<String> areaHasChecked = new android.support.v4.util.ArraySet<>();

    private PopupWindow areaPopupWindow;

    private AreaFilterExpandAdapter expandAdapter;
    private com.wenld.multitypeadapter.a_2 areaSysAdapter;
    private com.wenld.multitypeadapter.a_2 areaFilterAdapter;

    private RecyclerView configFilterRv;
    private ConfigFilterAdapter0 configFilterAdapter0;
    private List<View> filterViews = new ArrayList<>();
    private List<String> filterStr = new ArrayList<>();
    private TextView tv_filter_num;
    private FilterBean mFilterBean;

    private RegionEntity chosenRegion;
    private String XZQDM;
    private boolean bAreaSysFilter;
    private List<RegionEntity> regionEntityList = new ArrayList<>();
    private List<RegionEntity> regionFilterList = new ArrayList<>();
    private List<RegionEntity> workAreaList = new ArrayList<>();
    private List<TaskGroupInfo> listGroupInfos;
    private SortType timeSortType = SortType.Desc;
    private io.reactivex.b.a_2 compositeDisposable;

    public ConfigTaskAutoListMgr(Context context, ViewGroup parent, ManagerHub hub) {
        super(context, parent, hub);
    }


    // 添加更多项, 直接把value中加入, 再把更多放到第三项
    private void addMoreToFilter(FilterFieldEntity fieldEntity) {
        if (fieldEntity != null) {
            List<SelectEnumDomain> domainList = fieldEntity.getValues();
            if (domainList != null) {
                // Level 0 with maxLevel of 2 or more, and any level other than 0 and 1, always get
                // a "more" entry. It is appended at the end when there are 4 or fewer values.
                // Level 0 with a lower maxLevel, and level 1, get one only when there are more
                // than 4 values.
                if (fieldEntity.getFieldDicLevel() == 0) {
                    if (fieldEntity.getMaxLevel() >= 2) {
                        SelectEnumDomain moreDomain = getMoreSelectEnumDomain();
                        // With more than 4 values, "more" goes in at index 3 so only the first
                        // three show directly. With 6 values the list grows to 7 and the old items
                        // 3 to 5 move to indices 4 to 6.
                        if (domainList.size() > 4) {
                            boolean hasSelect = false;
                            // "more" shows as selected when any value from index 3 on is selected
                            // or has selected sub-values. This scan runs before the insert, so
                            // index 3 is still a real value.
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


    private void addTuban(String tubanNo) {
        ConfigTaskTuban configTaskTuban = new ConfigTaskTuban();
        String f_id = null;

        // A new record is built from the presenter's empty field template; without any fields
        // nothing can be saved, so the method stops with a toast.
        List<TaskField> fields = presenter.getNoValueFields();
        if (fields == null || fields.size() == 0) {
            ToastUtil.showMsg(mContext, "获取字段数据出错,无法新增数据!");
            return;
        }

        for (TaskField taskField : fields) {
            if (taskField.f_fieldname.equals("f_id")) {
                // A fresh UUID both identifies the record and names its directory below.
                f_id = UUID.randomUUID().toString();
                taskField.setValue(f_id);
            } else if (taskField.f_fieldname.equals("f_ismycreate")) {
                taskField.setValue(1);
            } else if (taskField.f_fieldname.equals("f_status")) {
                taskField.setValue(2);
            } else if (taskField.f_fieldname.equals("f_createtime")) { //时间
                // f_createtime holds epoch milliseconds as a string, while f_cjsj holds the same
                // moment formatted as yyyy/MM/dd HH:mm:ss.
                taskField.setValue(System.currentTimeMillis() + "");
            } else if (taskField.f_fieldname.equals("f_cjsj")) { //时间
                taskField.setValue(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
            } else if (taskField.f_fieldname.equals("f_tbbh")) { //图斑编号
                taskField.setValue(tubanNo);
            } else if (taskField.f_fieldname.equals("f_tbmc")) { //图斑名称
                // getTubanSize() + 1 is added as numbers before "号" is appended, so with 5
                // existing records the name is "6号".
                taskField.setValue(presenter.getTubanSize() + 1 + "号");
            } else if (taskField.f_fieldname.equals("f_lon")) { //经度
                taskField.setValue(0d);
            } else if (taskField.f_fieldname.equals("f_lat")) { //纬度
                taskField.setValue(0d);
            } else {
                // Any field not named above gets a default by type. Text-like types get "",
                // numeric types get 0, and unknown types keep whatever value the template had.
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
        // The record's files live under CONFIG_TASK_PATH/<task bizid>/<f_id>, created if missing.
        File f2 = new File(taskTuban.getAbsolutePath() + File.separator + taskInfo.f_bizid + File.separator + f_id);

        if (!f2.exists()) {
            f2.mkdirs();
        }

        // The audio cache must point at the new record's directory before the detail screen opens,
        // so recordings made there are stored with this record.
        AudioPathUtil.setCachedDir(f2.getAbsolutePath());

        // This list is hidden first; the detail screen chosen by isUseNewDetail is then shown with
        // the unsaved record.
        hiddenLayout();
        if (taskInfo.isUseNewDetail()) {
            mUiMgr.getConfigTaskTubanNewDetail().showLayout(taskInfo, configTaskTuban, true, false);
        } else {
            mUiMgr.getConfigTaskTubanDetail().showLayout(taskInfo, configTaskTuban, true, false);
        }
    }
}
