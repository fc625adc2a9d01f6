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

public class ConfigTaskListMgr extends BaseLayout {

    private static final String F_REQUESTID = "f_requestid";
    /**
     * These result codes are kept apart from 111 and 112 so they can share one handler.
     */
    private static final int GALLERY_ARCHIVE_FAIL = 2;
    private static final int GALLERY_ARCHIVE_SUCCESS = 1;
    private ViewGroup rootView;
    private TextView tv_title_right;
    private View view_title_right;
    private ConfigTaskDataManager dataManager;
    private ConfigTaskInfo taskInfo;
    private LinearLayout titleBack;
    private TextView titleTv;
    private ImageView iv_title_right;
    private SwipeRefreshLayout swipeRefreshLayout;
    private GwEditText configTaskListEtKey;
    private TextView configTaskListTvSearch;
    private RecyclerView configTaskListRecycler;
    private ConfigTuBanListAdapter commomAdapter;
    private com.wenld.multitypeadapter.a_2 adapter;
    private com.wenld.multitypeadapter.c.a_2 loadMoreAdapter;
    private ConfigTaskListPresenter presenter;

    /**
     * Both collections hold the list's records. tubanMap is keyed by a String.
     */
    private List<ConfigTaskTuban> tuben = new ArrayList<>();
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
     * The time sort starts descending.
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
    private List<View> dczfFilterViews = new ArrayList<>();
    private List<String> dczfFilterStr = new ArrayList<>();
    private LinearLayout lyTitleDczfStatus;
    private ImageView ivDczfLevelStatus;
    private LinearLayout lyContentDczfStatus;
    private LinearLayout lyTitleDczfStatusTj;
    private ImageView ivDczfLevelStatusTj;
    private LinearLayout lyContentDczfStatusTj;
    private RecyclerView recycler_filter_area;
    private com.wenld.multitypeadapter.a_2 areaFilterAdapter;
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
    private RegionEntity chosenRegion;
    private List<RegionEntity> regionEntityList = new ArrayList<>();
    private PopupWindow areaPopupWindow;
    private RecyclerView recycler_filter_area1;
    private AreaFilterExpandAdapter expandAdapter;
    private com.wenld.multitypeadapter.a_2 areaSysAdapter;

    private List<TaskField> taskFields;
    private List<RegionEntity> regionFilterList = new ArrayList<>();
    private String XZQDM;

    private ImageView iv_level_area;
    private List<RegionEntity> workAreaList = new ArrayList<>();
    private boolean bAreaSysFilter;
    private TextView tv_filter_num;
    private TextView tv_sel_num;
    private ConfigTaskTuban archiveTuban;

    private LinearLayout configTaskListManageDel;
    private LinearLayout configTaskListManageReceive;
    private LinearLayout configTaskListManageUav;
    private io.reactivex.b.a_2 compositeDisposable;

    private View view_mangage_tips;

    private MessageDialog2 reqAreaDlg;


    private View view_work_area;

    /**
     * 全选按钮
     */
    private View viewAllSelect;
    private ImageView ivAllSelect;
    private TextView tvAllSelect;

    private Runnable mRunnable;
    private Handler mHandler = new Handler();
    private BizIdRefreshReceiver mAddBroadcastReceiver;
    private ReloadReceiver mUploadBroadcastReceiver;
    /***
     * 记录用户去在行政区过滤中选择的区县
     */
    private Set<String> areaHasChecked = new android.support.v4.f.b<>();
    private final int delayTime = 30000;
    private final int MAX_SEL_NUM = 100;
    private static final String F_ID = "f_id";
    private static final String F_TBMC = "f_tbmc";
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";
    private final String F_XZQDMSYS = "f_xzqdmsys";
    private FilterBean mFilterBean;
    private RefreshReceiver configTaskNewMsgReceiver;
    private boolean canShareDirect = true;


    public ConfigTaskListMgr(Context context, ViewGroup rootView, ManagerHub uiMgr) {
        super(context, rootView, uiMgr);
    }


    /**
     * 广播接收器
     */
    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while this layout is not in the stack are dropped, not
            // queued.
            if (isLayoutInStack()) {
                refreshData();
            }
        }
    }

    class ReloadReceiver extends BroadcastReceiver {//图斑上传完后进行一次列表数据刷新

        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes after an upload, but only while this layout is in the stack.
            if (isLayoutInStack()) {
                refreshData();
            }
        }
    }

    class BizIdRefreshReceiver extends BroadcastReceiver {//仅当广播的bizid与当前任务一致时刷新列表

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLayoutInStack()) {
                String f_bizid = intent.getStringExtra("bizid");
                // Refresh happens only when both bizids are present and equal. A broadcast without
                // a "bizid" extra, or a task without one, is ignored.
                if (f_bizid != null && taskInfo != null && taskInfo.f_bizid != null && taskInfo.f_bizid.equals(f_bizid)) {
                    refreshData();
                }
            }
        }
    }

    private void addTuban(final String tbbh) {
        ConfigTaskTuban tuban = new ConfigTaskTuban();
        String tubanId = null;
        // Only fields that still have no value are filled here. An empty or null list aborts with
        // a toast and opens no detail page.
        List<TaskField> taskFields = presenter.getNoValueFields();
        if (null != taskFields && taskFields.size() != 0) {
            // The checks are ordered: named fields get their fixed starting values first. The
            // nullable fallback further down only reaches fields not matched by name.
            for (TaskField field : taskFields) {
                if (field.f_fieldname.equals(F_ID)) {
                    tubanId = UUID.randomUUID().toString();
                    field.setValue(tubanId);
                } else if (field.f_fieldname.equals("f_ismycreate")) {
                    field.setValue(1);
                } else if (field.f_fieldname.equals("f_status")) {
                    field.setValue(2);
                } else if (field.f_fieldname.equals("f_createtime")) {
                    // f_createtime and f_cjsj each read the clock separately and store it as a
                    // decimal string of milliseconds. The two values can differ by a millisecond.
                    field.setValue("" + System.currentTimeMillis());
                } else if (field.f_fieldname.equals("f_cjsj")) {
                    field.setValue("" + System.currentTimeMillis());
                } else if (field.f_fieldname.equals("f_tbbh")) {
                    field.setValue(tbbh);
                } else if (field.f_fieldname.equals(F_TBMC)) {
                    // The name is the next sequence number. Integer addition happens before
                    // concatenation, so 5 existing records give "6号", not "51号".
                    field.setValue(presenter.getTubanSize() + 1 + "号");
                } else if (field.f_fieldname.equals("f_lon")) {
                    field.setValue(0D);
                } else if (field.f_fieldname.equals("f_lat")) {
                    field.setValue(0D);
                } else if (field.f_fieldname.equals("f_dczt")) {
                    // f_dczt is preset only for "dcwy" tasks. Otherwise it stays unset.
                    if ("dcwy".equals(taskInfo.f_remark)) {
                        field.setValue("HC");
                    }
                } else if (field.f_fieldname.equals("f_ywbh")) {
                    // f_ywbh gets its own random id only for "zjd" tasks.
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

            File dir = new File(SurveyApp.CONFIG_TASK_PATH);
            // Recordings for the new record go to CONFIG_TASK_PATH/<bizid>/<tuban id>. The folder
            // is created before it is set as the audio cache dir so the first recording has
            // somewhere to land.
            File audioFile = new File(dir.getAbsolutePath() + File.separator + taskInfo.f_bizid + File.separator + tubanId);
            if (!audioFile.exists())
                audioFile.mkdirs();
            AudioPathUtil.setCachedDir(audioFile.getAbsolutePath());

            // This list is hidden before the detail page is shown. isUseNewDetail picks which
            // detail layout opens, and it opens editable.
            hiddenLayout();
            boolean readOnly = false;
            if (taskInfo.isUseNewDetail()) {
                mUiMgr.getConfigTaskTubanNewDetail().showLayout(taskInfo, tuban, true, readOnly);
            } else {
                mUiMgr.getConfigTaskTubanDetail().showLayout(taskInfo, tuban, true, readOnly);
            }
        } else {
            ToastUtil.showMsg(mContext, "获取字段数据出错,无法新增数据!");
        }
    }

    private ProgressDialog mProgress;
    private boolean isArchiveSharing = false;
    private String archiveTemplateId;
    private File archiveFile;
    private StringBuffer strErr = new StringBuffer();
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    private List<Media> mediaList = new ArrayList<>();
    private List<ArchiveTemplateBean> beanList = new ArrayList<>();
    /*** 判断是否有云对象或者矢量*/
    private boolean hasCloud = false;
    private boolean hasShape = false;

    /**
     * Handles the share-archive workflow on the main thread. Message 111 starts the build, and 112
     * reports a share failure. GALLERY_ARCHIVE_SUCCESS and GALLERY_ARCHIVE_FAIL finish the
     * download, and the worker below posts them back to this same handler so dialogs and toasts
     * are touched only on the main thread.
     */
    private Handler shareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 111) {
                // Message 111 is ignored unless a share is in progress. A late or duplicate 111
                // therefore starts no download.
                if (isArchiveSharing) {
                    // JSON building and the archive download run on a worker thread. Every exit,
                    // including a JSONException, posts exactly one result message so the progress
                    // dialog gets dismissed.
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("info", taskInfo.getShareJson());
                                JSONObject archive = archiveTuban.getShareJson();
                                JSONArray mediaArr = new JSONArray();
                                for (Media media : mediaList) {
                                    // Only media of type 1 go into the archive list. Media of
                                    // other types are left out of the shared JSON.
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
                // A failure report is shown only while a share is running. The fail and success
                // branches below instead clear the flag unconditionally.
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
                // A zero-length file counts as a failure even though the download reported
                // success, so an empty archive is never handed to the share dialog.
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
}
