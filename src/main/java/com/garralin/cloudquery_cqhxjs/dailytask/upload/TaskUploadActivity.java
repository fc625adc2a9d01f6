package com.garralin.cloudquery_cqhxjs.dailytask.upload;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.XfjbBackEntitiy;
import com.garralin.cloudquery_cqhxjs.dailytask.upload.adapter.TaskJflzUploadAdapter;
import com.garralin.cloudquery_cqhxjs.dailytask.upload.adapter.TaskJflzUploadWeiExAdapter;
import com.garralin.cloudquery_cqhxjs.dailytask.upload.adapter.TaskOtherUploadAdapter;
import com.garralin.cloudquery_cqhxjs.dailytask.upload.adapter.TaskOtherUploadWeiExAdapter;
import com.garralin.cloudquery_cqhxjs.dailytask.upload.adapter.TaskYbrwPrjTbUploadExAdapter;
import com.garralin.cloudquery_cqhxjs.dailytask.upload.adapter.TaskYbrwPrjTbUploadWeiExAdapter;
import com.garralin.cloudquery_cqhxjs.dailytask.upload.bean.GroupPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.upload.bean.GroupPrjTb;
import com.garralin.cloudquery_cqhxjs.gallery.PlatformActivity;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryUploader;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.PopupWindowUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.DataExportDialog;
import com.garralin.cloudquery_cqhxjs.view.LoseDialog;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.view.TwoButtonDialog;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements View.OnClickListener only for the sort, filter, reset, ok and filter-backdrop views
 * that initClick registers with this activity; every other view gets its own anonymous listener,
 * so a new view added to the switch in onClick must also be registered there.
 */
public class TaskUploadActivity extends BaseActivity implements View.OnClickListener {
    private View titleTaskSyn;
    private ImageView iv_title_task_syn;
    private TextView tv_title_task_syn;
    /**
     * frame_dczf_msg and frame_tj are shown one at a time: the message tab shows the first and
     * hides the second, and each list tab does the reverse.
     */
    private View tab_dczf_msg, divider_dczf_msg, frame_dczf_msg, frame_tj;
    private TextView tv_dczf_msg_top;
    private ImageView iv_dczf_msg, iv_tab_dczf_msg;
    private View view_dczf_msg_bottom;
    private ImageView titleIvPlatform;

    /**
     * Current filter labels and sort choice. Both tab handlers replace it with a new instance, so
     * switching between the pending and submitted lists drops any filter and sort picked before.
     */
    private FilterBean filterBean = new FilterBean();
    private FrameLayout filterFrame;
    private LinearLayout filterParentLl;
    private View filterKplxTop;
    private ImageView filterKplxIv;
    private LinearLayout snapKplxP;
    private TextView ytjTv, wtjTv;
    private TextView sddyTv, jcjdTv, nfspTv, phjgTv, gdbhTv, zzxmgzTv, qtTv;
    /**
     * Filter chips in the order initView binds them. Each chip toggles its own selected state, and
     * the ok button turns the trimmed texts of the selected chips into filterBean's filter list.
     */
    private List<View> filterViews = new ArrayList<>();

    private TextView reset, ok;
    /**
     * For every business id except "1", setWeiData clears this list and refills it with a single
     * GroupPrj that wraps the pending list. The selection getters, refreshChooseNum and the
     * child-click listeners all read it, so the selection lives on the objects it points to.
     */
    private List<GroupPrj> groupPrjs = new ArrayList<>();

    /**
     * Business "1" only: one GroupPrjTb per project with at least one gallery, for pending and
     * submitted. The init methods call clear() and refill in place, so the adapters and the click
     * listener that hold this list object stay valid.
     */
    private List<GroupPrjTb> wtjGroupPrjTbs = new ArrayList<>();
    private List<GroupPrjTb> ytjGroupPrjTbs = new ArrayList<>();
    /**
     * Project rows for ids other than "1" and "7", reloaded by initWeiOtherTaskData and
     * initYiOtherTaskData. Business "7" fills the jflz lists below instead, so for one business
     * only one pair of these lists holds rows.
     */
    private List<TaskPrj> allWtjPrjList = new ArrayList<>();
    private List<TaskPrj> allYtjPrjList = new ArrayList<>();
    private List<Gallery> allWtjJflzList = new ArrayList<>();
    private List<Gallery> allYtjJflzList = new ArrayList<>();
    /**
     * Source lists for the filter and sort path in filterAndSortData, whose results go to
     * filtWtjGalleryList and filtYtjGalleryList; the tab handlers reset the isChoice flags of
     * these items.
     */
    private List<Gallery> allWtjGalleryList = new ArrayList<>();
    private List<Gallery> allYtjGalleryList = new ArrayList<>();

    private LinearLayout activity_data_upload_none;
    private TextView tv_data_upload_none_name;

    private List<Gallery> filtYtjGalleryList = new ArrayList<>();
    private List<Gallery> filtWtjGalleryList = new ArrayList<>();
    private ListView data_yi_upload_lv;
    private ListView data_wei_upload_lv;
    private ExpandableListView expandWeiUploadExlist;
    private TaskOtherUploadWeiExAdapter taskOtherUploadWeiExAdapter;
    private TaskJflzUploadAdapter jflzYiUploadAdapter;
    private TaskJflzUploadWeiExAdapter jflzUploadWeiExAdapter;
    private TaskOtherUploadAdapter yi_otherUploadAdapter;
    private TextView tipView;
    private TextView emptyTipView;
    private TextView tv_wei_upload, tv_yi_upload;
    private TextView uploadTv;
    private LinearLayout rl_upload_btn;
    private View ybrw_group;
    private View ybrw_biz_divider;
    private TextView tv_ybrw_bizname;
    private TextView tv_ybrw_cloud_open;
    private ImageView iv_ybrw_sel;

    /**
     * Select-all state of the business "1" pending list. The header icon flips it, and the
     * child-click listener recomputes it as true only when every gallery in every group is
     * selected.
     */
    private boolean isYbrwWtjSelAll = false;
    /**
     * Written by the SyncTask worker thread and read only in the UI runnable that worker posts
     * afterwards.
     */
    private boolean bResult;
    /**
     * Set once an upload has succeeded; backHandle then broadcasts task.change so that other
     * screens reload before this one closes.
     */
    private boolean isUpload = false;
    /**
     * True when the account has a non-empty institution. It is computed in onCreate before
     * initView, which uses it to enable or disable the organisation upload view.
     */
    private boolean isHaveOrgan;

    private View uploadMyView;
    private View uploadOrganView;

    private LinearLayout upload_selectall;
    private ImageView upload_select_gray_iv;
    private ImageView upload_select_blue_iv;
    /**
     * Select-all state of the filtered list, drawn by refreshSelAllView. It starts true and is
     * recomputed from isChoice flags in filterAndSortData.
     */
    private boolean mIsSelAll = true;
    /**
     * Tab currently shown, WEI_UPLOAD or YI_UPLOAD. setData, sortData and the filter handlers
     * branch on it, and the Handler redraws this tab after an upload.
     */
    private int mUploadType = WEI_UPLOAD;

    /**
     * Besides marking the tab, these values are passed directly to the DAO load methods to choose
     * between pending and submitted rows.
     */
    public static int WEI_UPLOAD = 1;
    public static int YI_UPLOAD = 2;

    private TextView uploadNumTv;// 选择数量
    private LinearLayout filterTitleLl;
    private View filterView;// 筛选框
    private View sortTimeView;// 排序by时间
    private TextView timeTv;// 排序方式(时间)
    private ImageView sortImgTime;// 排序图标
    private TaskBiz mTaskBiz;

    private TaskOtherUploadAdapter wei_uploadAdapter;

    private int requestCode;

    private RelativeLayout uploadWarringRl;// 上传提示框
    private TextView uploadInfoContent;// 上传提示内容
    private TextView comformTv;// 确定

    private TaskYbrwPrjTbUploadWeiExAdapter taskYbrwPrjTbUploadWeiExAdapter;
    private TaskYbrwPrjTbUploadExAdapter taskYbrwPrjTbUploadYiExAdapter;

    /**
     * dialog shows sync and import progress and is reused across syncs. uploadDialog is created
     * new for each upload in uploadData and dismissed by the Handler on success or failure.
     */
    private DataExportDialog dialog;
    private DataExportDialog uploadDialog;

    private com.wenld.multitypeadapter.CommonAdapter popAdapter;
    private PopupWindow popupWindow;

    /**
     * HTML text that checkWarn shows through Html.fromHtml the first time the notice appears.
     */
    private String upload_warring = " <font color=\"#333333\">【成果提交】默认提交到您的</font>" +
            "<font color=\"#4287FF\">单位云盘</font>" +
            "<font color=\"#333333\">，如果是通过工作组下发的任务则会提交到对应的</font>" +
            "<font color=\"#4287FF\">工作组云盘</font>" +
            "<font color=\"#333333\">，您可随时登录web端查看。</font>";

    /**
     * Filled by the SyncTask worker with the messages from getBizTaskMessages, then saved, sorted
     * and handed to handleTaskData on the UI thread.
     */
    private List<PubDef.GwMessage> messageList = new ArrayList<>();

    /**
     * handleTaskData sets this back to the large value before its syncDialogProgress(0) call, so
     * no total left from an earlier sync counts as finished before the real total is known.
     */
    private int needImportNum = 99999999;
    /**
     * Count of assign messages processed in the current sync. The import worker writes it and
     * passes it to syncDialogProgress, which compares it with needImportNum.
     */
    private int importedNum = 0;
    /**
     * Passed to importDczfTask for each downloaded file; every Gallery in it after that call has
     * its cloud query results synced by request id.
     */
    private List<Gallery> galleryList = new ArrayList<>();

    /**
     * Error sink shared by the UI and worker threads; the DAO, network and uploader calls append
     * their failure text here, and toasts and log lines show its contents.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Newest message time fetched from the server by refreshDczfMsgView. When it is above zero,
     * initLocalDczfMsgData uses it in place of the newest locally stored message.
     */
    private long lastServerDczfMsgTime;
    private DczfMsgReceiver mDczfMsgBroadcastReceiver;
    /**
     * Whether the message indicator currently shows unseen task messages; the message tab passes
     * it to refreshDczfMsgFrameView when opened.
     */
    private boolean hasDczfMsg = false;
    /**
     * Lets refreshDczfMsgView open the message tab only on its first call that finds new messages;
     * any call clears it.
     */
    private boolean isFirstIn = true;
    private LoseDialog loseTipDialog;
    /**
     * Results of checkTubanImgs and checkUpGroupImgs: projects whose DczfTb has every medium lost,
     * or only some, where lost means no usable local file but a server path.
     */
    private List<TaskPrj> noImgsTuban = new ArrayList<>();
    private List<TaskPrj> havePartImgsTuban = new ArrayList<>();
    /**
     * Results of checkGallerys for the current upload, with the same lost test but only over media
     * not yet applied; uploadToCould reads both lists right after the check.
     */
    private List<Gallery> noImgsGallery = new ArrayList<>();
    private List<Gallery> partImgsGallery = new ArrayList<>();
    private TextView tdwfxcTv;// 土地违法巡查
    private TextView kswfxcTv;// 矿山违法巡查
    private TextView dzzhyhxcTv;// 地质灾害隐患巡查
    private TextView clbzxcTv;
    /**
     * Shared by handleOfflineData and SyncTask. SyncTask sets it to null after dismissing it, so
     * the next user creates a new dialog.
     */
    private ProgressDialog mProgressDialog;


    /**
     * Field initializers run before the constructor body whatever their place in the file, so
     * sortBeans already exists here. Of the two options, the second starts as the selected one.
     */
    public TaskUploadActivity() {
        sortBeans.add(new SortOption("时间从远到近", false));
        sortBeans.add(new SortOption("时间从近到远", true));
    }

    private List<SortOption> sortBeans = new ArrayList<>();

    /**
     * Created when the activity is constructed, so messages run on that thread's looper, which is
     * the main thread for activities the framework creates. GalleryUploader.uploadGalleries gets
     * this handler on the upload worker: what 11 runs the success path, 12 carries an error string
     * in obj, 13 carries progress in arg1 and arg2.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 11) {
                // For business ids "5", "6", "7" and "-7", the uploader's returned XfjbBackEntitiy
                // list is written back as new project codes through the DAO method for that
                // business. A failed write only shows a toast; the state updates below still run.
                if ("5".equals(mTaskBiz.getId())) {
                    List<XfjbBackEntitiy> xfjbBackEntities = GalleryUploader.getInstance(mContext).getXfjbBackEntities();
                    if (CollectionUtil.isNotEmpty(xfjbBackEntities)) {
                        // 更改prjCode
                        boolean bResult = GalleryDao.getInstance(mContext).updateXfjbPrjCodes(xfjbBackEntities, strErr);
                        if (!bResult) {
                            Toast.makeText(getApplicationContext(), "更新编号失败：" + strErr.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if ("6".equals(mTaskBiz.getId())) {
                    List<XfjbBackEntitiy> xfjbBackEntities = GalleryUploader.getInstance(mContext).getXfjbBackEntities();
                    if (CollectionUtil.isNotEmpty(xfjbBackEntities)) {
                        boolean updatePrjCodes = GalleryDao.getInstance(mContext).updateDczfPrjCodes(xfjbBackEntities, strErr);
                        if (!updatePrjCodes) {
                            Toast.makeText(getApplicationContext(), "更新编号失败：" + strErr.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if ("7".equals(mTaskBiz.getId())) {
                    List<XfjbBackEntitiy> xfjbBackEntities = GalleryUploader.getInstance(mContext).getXfjbBackEntities();
                    if (CollectionUtil.isNotEmpty(xfjbBackEntities)) {
                        // 更改prjCode
                        boolean bResult = GalleryDao.getInstance(mContext).updateXmjgPrjCodes(xfjbBackEntities, strErr);
                        if (!bResult) {
                            Toast.makeText(getApplicationContext(), "更新编号失败：" + strErr.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if ("-7".equals(mTaskBiz.getId())) {
                    List<XfjbBackEntitiy> xfjbBackEntities = GalleryUploader.getInstance(mContext).getXfjbBackEntities();
                    if (CollectionUtil.isNotEmpty(xfjbBackEntities)) {
                        // 更改prjCode
                        boolean updatePrjCodes = GalleryDao.getInstance(mContext).updateLzgdPrjCodes(xfjbBackEntities, strErr);
                        if (!updatePrjCodes) {
                            Toast.makeText(getApplicationContext(), "更新编号失败：" + strErr.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // 修改上传状态
                List<Gallery> uploadGalleryList = getUploadGalleryList();
                // Marks each selected gallery as submitted (state 2) with the DAO method for the
                // business, then sets its uploaded flag. This must run before initWeiTaskData
                // below, because the selection lives on the loaded objects that the reload
                // replaces. A failed state or flag update dismisses the dialog and returns at
                // once, leaving later galleries unchanged and the lists not reloaded. The
                // media-apply and drone-state results are not checked.
                for (int x = 0; x < uploadGalleryList.size(); x++) {
                    if ("6".equals(mTaskBiz.getId())) {
                        boolean updateDczfTjState = GalleryDao.getInstance(TaskUploadActivity.this).updateDczfTjState(2, uploadGalleryList.get(x).getId(), strErr);
                        if (!updateDczfTjState) {
                            uploadDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else if ("-7".equals(mTaskBiz.getId())) {
                        boolean bResult = GalleryDao.getInstance(TaskUploadActivity.this).updateLzgdTjStateByTbId(2, uploadGalleryList.get(x).getId(), strErr);
                        if (!bResult) {
                            uploadDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else if ("7".equals(mTaskBiz.getId())) {
                        // 修改图斑的编辑标志
                        GalleryDao.getInstance(mContext).updateJflzFwChangeShape(0, uploadGalleryList.get(x).getId(), strErr);
                        boolean updateJflzTjState2 = GalleryDao.getInstance(TaskUploadActivity.this).updateJflzTjState2(2, uploadGalleryList.get(x).getId(), strErr);
                        if (!updateJflzTjState2) {
                            uploadDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        boolean updateTaskTbState = GalleryDao.getInstance(TaskUploadActivity.this).updateTaskTbState(2, uploadGalleryList.get(x).getId(), mTaskBiz.getId(), strErr);
                        if (!updateTaskTbState) {
                            uploadDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    boolean updateUploadedFlag = GalleryDao.getInstance(mContext).updateUploadedFlag(true, uploadGalleryList.get(x).getId(), mTaskBiz.getId(), strErr);
                    if (!updateUploadedFlag) {
                        uploadDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    GalleryDao.getInstance(mContext).updateGalleryMediaApply(uploadGalleryList.get(x).getId(), true, strErr);
                    GalleryDao.getInstance(mContext.getApplicationContext()).updateDroneState(mTaskBiz.getId(), uploadGalleryList.get(x).getId(), 2, strErr);
                }
                // For business "7", getOtherUploadPrjList gives each distinct TaskJflzPrj parent
                // of the selected fws. Each gets its change-shape flag reset. Its own media are
                // marked applied only when its id matches none of the selected gallery ids, since
                // matching ids were already marked in the loop above.
                if ("7".equals(mTaskBiz.getId())) {
                    List<TaskPrj> otherUploadPrjList = getOtherUploadPrjList();
                    // 更新图斑的编辑状态
                    for (TaskPrj task : otherUploadPrjList) {
                        // 修改图斑的编辑标志
                        GalleryDao.getInstance(mContext).updateJflzPrjChangeShape(0, task.getId(), strErr);
                        // 更新未上传的图斑的照片状态
                        List<Gallery> uploadGalleryList2 = getUploadGalleryList();
                        // Each project rebuilds the selected gallery list, so this check costs one
                        // full pass over the selection per project.
                        boolean flag = false;
                        for (Gallery g : uploadGalleryList2) {
                            if (g.getId().equals(task.getId())) {
                                flag = true;
                                break;
                            }
                        }
                        if (!flag) {
                            GalleryDao.getInstance(mContext).updateGalleryMediaApply(task.getId(), true, strErr);
                        }
                    }
                }
                // Reload both tabs from the database and redraw the current one; refreshChooseNum
                // then counts the selection on the new objects.
                initWeiTaskData();
                initYiTaskData();
                setData(mUploadType);
                refreshChooseNum();
                uploadDialog.dismiss();
                Toast.makeText(getApplicationContext(), "上传成功！", Toast.LENGTH_SHORT).show();
                isUpload = true;
                // Lets other screens of the same business refresh after a successful upload; the
                // bizid extra names the business.
                Intent intent = new Intent("task.uploaded");
                intent.putExtra("bizid", mTaskBiz.getId());
                mContext.sendBroadcast(intent);
            } else if (msg.what == 12) {
                // What 12 is sent with the error text as obj, both by uploadData when the
                // temporary database cannot be built and by the uploader.
                String arg0 = (String) msg.obj;
                uploadDialog.dismiss();
                Toast.makeText(getApplicationContext(), "上传失败：" + arg0, Toast.LENGTH_SHORT).show();
            } else if (msg.what == 13) {
                // arg1 and arg2 go to the dialog unchanged as the current and total values.
                uploadDialog.updateProgress(msg.arg1, msg.arg2);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup order matters. isHaveOrgan is needed by initView, and initView binds every view
        // that initClick wires. initClick binds the warning views that checkWarn uses. mTaskBiz
        // must be loaded before the data loads, which read its id directly.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upload);
        super.setTitle("成果提交");
        // Any account with a non-empty institution string counts as having an organisation; a
        // missing account or institution counts as none.
        if (app.getMyAccount() != null && app.getMyAccount().institution != null && !app.getMyAccount().institution.equals("")) {
            isHaveOrgan = true;
        } else {
            isHaveOrgan = false;
        }
        requestCode = getIntent().getIntExtra("request_code", -1);
        String bizid = getIntent().getStringExtra("bizId");
        // mTaskBiz stays null when the intent carries no bizId, and the calls below dereference
        // it, so callers must pass an id that resolves to a stored business.
        if (!TextUtils.isEmpty(bizid)) {
            mTaskBiz = GalleryDao.getInstance(mContext).getTaskBizById(bizid, strErr);
        }
        initView();
        initClick();
        refreshSelAllView();
        refreshUploadTypeView();
        initWeiTaskData();
        initYiTaskData();
        setData(mUploadType);

        // Only business "6" shows the sync icon and label inside the title area.
        if ("6".equals(bizid)) {
            tv_title_task_syn.setVisibility(View.VISIBLE);
            iv_title_task_syn.setVisibility(View.VISIBLE);
        } else {
            tv_title_task_syn.setVisibility(View.GONE);
            iv_title_task_syn.setVisibility(View.GONE);
        }
        // Runs after initClick has bound the overlay views it shows.
        checkWarn();
        // Runs last, so the setData it posts after fixing offline rows redraws over the first
        // drawing done above.
        handleOfflineData();
    }

    /**
     * Stores endTime as this business's last sync time, so the next syncDczf asks the server only
     * for messages after it; startTime is not stored. It then recomputes the message indicator,
     * broadcasts new.msg.dczf, and shows whether anything new arrived.
     */
    private void afterFinishSync(String bizId, long startTime, long endTime, boolean hasNewData) {
        TaskLoadRecord record = new TaskLoadRecord();
        record.setBizId(bizId);
        record.setTime(endTime);
        GalleryDao.getInstance(mContext).saveTaskLoadRecord(record, strErr);
        GalleryDao.getInstance(mContext).updateBizLoadTime(bizId, record.getTime(), strErr);
        refreshDczfMsgView();
        Intent intent = new Intent("new.msg.dczf");
        sendBroadcast(intent);
        if (hasNewData) {
            ToastUtil.showMsg(mContext, "数据同步完成");
        } else {
            ToastUtil.showMsg(mContext, "暂无数据更新");
        }
    }

    /**
     * Back first closes an open filter panel; only a later press leaves the screen, broadcasting
     * task.change first if an upload succeeded while it was open.
     */
    private void backHandle() {
        if (filterFrame.getVisibility() == View.VISIBLE) {
            filterFrame.setVisibility(View.GONE);
        } else {
            if (isUpload) {
                Intent intent = new Intent("task.change");
                intent.putExtra("bizid", mTaskBiz.getId());
                mContext.sendBroadcast(intent);
            }
            super.onBackPressed();
        }
    }

    /**
     * Sorts the given galleries into noImgsGallery and partImgsGallery by their media, after both
     * lists are cleared. A medium is lost when its local path is empty or the file is missing and
     * it still has a server path; already applied media are dropped first. Example: 4 unapplied
     * media with 4 lost gives all-lost, 1 lost gives partial, and 0 lost, or no media at all,
     * leaves the gallery in neither list.
     */
    private void checkGallerys(List<Gallery> alData) {
        noImgsGallery.clear();
        partImgsGallery.clear();
        if (!CollectionUtil.isEmpty(alData)) {
            boolean isSend = false;
            for (Gallery gallery : alData) {
                List<Media> medias = new ArrayList<>();
                GalleryDao.getInstance(mContext).getMediaListByGalleryIdFromDb(gallery.getId(), medias, strErr);
                if (CollectionUtil.isNotEmpty(medias)) {
                    Iterator<Media> iterator = medias.iterator();
                    while (iterator.hasNext()) {
                        Media next = iterator.next();
                        if (next.isApplied()) {
                            iterator.remove();
                        }
                    }
                }
                List<Media> allData = new ArrayList<>();
                for (Media m : medias) {
                    if (!TextUtils.isEmpty(m.getLocalPath()) && new File(m.getLocalPath()).exists()) {
                        continue;
                    }
                    if (!TextUtils.isEmpty(m.getServerpath())) {
                        allData.add(m);
                    }
                }
                if (allData.size() == 0) {
                } else if (allData.size() == medias.size()) {// 全部丢失
                    // All-lost galleries are changed in the database right here, before any dialog
                    // asks the user: their media rows are deleted and the task state reset to 0,
                    // and for a TaskJflzFw the survey state of its tbs is reset too.
                    noImgsGallery.add(gallery);
                    GalleryDao.getInstance(mContext).deleteMediaByGalleryId(gallery.getId(), strErr);
                    gallery.setTaskState(0);// 更新状态
                    if (gallery instanceof TaskDczfTb) {
                        GalleryDao.getInstance(mContext).saveDczfTb((TaskDczfTb) gallery, true, strErr);
                    } else if (gallery instanceof TaskJflzFw) {
                        GalleryDao.getInstance(mContext).saveJflzFw((TaskJflzFw) gallery, true, strErr);
                        // 更新图斑的状态
                        GalleryDao.getInstance(mContext).updateJflzTbDcStateByFwId(0, gallery.getId(), strErr);
                    }
                    isSend = true;
                } else if (allData.size() != 0 && allData.size() != medias.size()) {
                    partImgsGallery.add(gallery);
                }
            }
            // A single task.change broadcast covers every gallery reset in this call.
            if (isSend) {
                Intent intent = new Intent("task.change");
                intent.putExtra("bizid", mTaskBiz.getId());
                mContext.sendBroadcast(intent);
            }
        }
    }

    /**
     * 检查图斑图片
     */
    private boolean checkTubanImgs(TaskPrj task) {
        // Same lost-media test as checkGallerys but for the one TaskDczfTb under a project,
        // without dropping applied media; it clears and refills the tuban lists. Returns false
        // only when nothing is lost, including a tb with no media, and true for all-lost and
        // partial. An all-lost tb has its media deleted and its state reset to 0 at once.
        havePartImgsTuban.clear();
        noImgsTuban.clear();
        boolean result = true;
        List<Media> alData = new ArrayList<>();
        TaskDczfTb tdt = new TaskDczfTb();
        GalleryDao.getInstance(mContext).getDczfTbsByPrjId(task.getId(), tdt, strErr);
        GalleryDao.getInstance(mContext).getMediaListByGalleryIdFromDb(tdt.getId(), alData, strErr);
        List<Media> allData = new ArrayList<>();
        for (Media m : alData) {
            if (!TextUtils.isEmpty(m.getLocalPath()) && new File(m.getLocalPath()).exists()) {
                continue;
            }
            if (!TextUtils.isEmpty(m.getServerpath())) {
                allData.add(m);
            }
        }
        if (allData.size() == 0) {
            result = false;
        } else if (allData.size() == alData.size()) {
            // 全部丢失
            noImgsTuban.add(task);
            GalleryDao.getInstance(mContext).deleteMediaByGalleryId(tdt.getId(), strErr);
            tdt.setTaskState(0);// 更新状态
            result = true;
            GalleryDao.getInstance(mContext).saveDczfTb(tdt, true, strErr);
        } else if (allData.size() != 0 && allData.size() != alData.size()) {
            havePartImgsTuban.add(task);
            result = true;
        }
        return result;
    }

    /**
     * 检查图班id是否都有图片
     */
    private void checkUpGroupImgs(GroupPrj groupPrj) {
        // Runs the same per-tb test for every project in the group, after clearing both tuban
        // lists, and adds to them. Projects with nothing lost are skipped, and all-lost tbs are
        // reset in the database immediately.
        noImgsTuban.clear();
        havePartImgsTuban.clear();
        List<TaskPrj> taskPrjList = groupPrj.getTaskPrjList();
        for (TaskPrj prj : taskPrjList) {
            List<Media> alData = new ArrayList<>();
            TaskDczfTb tdt = new TaskDczfTb();
            GalleryDao.getInstance(mContext).getDczfTbsByPrjId(prj.getId(), tdt, strErr);
            GalleryDao.getInstance(mContext).getMediaListByGalleryIdFromDb(tdt.getId(), alData, strErr);
            List<Media> allData = new ArrayList<>();
            for (Media m : alData) {
                if (!TextUtils.isEmpty(m.getLocalPath()) && new File(m.getLocalPath()).exists()) {
                    continue;
                }
                if (!TextUtils.isEmpty(m.getServerpath())) {
                    allData.add(m);
                }
            }
            if (allData.size() == 0) {
                continue;
            } else if (allData.size() == alData.size()) {
                // 全部丢失
                noImgsTuban.add(prj);
                GalleryDao.getInstance(mContext).deleteMediaByGalleryId(tdt.getId(), strErr);
                tdt.setTaskState(0);// 更新状态
                GalleryDao.getInstance(mContext).saveDczfTb(tdt, true, strErr);
            } else if (allData.size() != 0 && allData.size() != alData.size()) {
                havePartImgsTuban.add(prj);
            }
        }
    }

    /**
     * The first-upload notice appears only while the preference flag is still true, with true as
     * its default, and never for business ids "6", "-7" and "7". The confirm button wired in
     * initClick stores false.
     */
    private void checkWarn() {
        Boolean isFristUpload = (Boolean) SharedPrefrencesUtil.getData(TaskUploadActivity.this, "FRISTACTION", "fristUpload", true);
        if ("6".equals(mTaskBiz.getId()) || "-7".equals(mTaskBiz.getId()) || "7".equals(mTaskBiz.getId())) {
            isFristUpload = false;
        }
        if (isFristUpload) {
            // Consumes every touch so the views behind the notice cannot be used until it is
            // confirmed.
            uploadWarringRl.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            uploadWarringRl.setVisibility(View.VISIBLE);
            uploadInfoContent.setText(Html.fromHtml(upload_warring));
        }
    }

    /**
     * 比较图斑和文件匹配
     */
    private boolean compareTaskPrjAndGallery(TaskPrj prj, Gallery g) {
        // A project matches a gallery by its galleryId. When that is empty, the DczfTb stored
        // under the project is loaded and its id compared instead, which costs one database query
        // per call.
        if (prj == null || g == null) return false;
        if (TextUtils.isEmpty(prj.getGalleryId())) {
            TaskDczfTb tb = new TaskDczfTb();
            GalleryDao.getInstance(mContext).getDczfTbsByPrjId(prj.getId(), tb, strErr);
            return g.getId().equals(tb.getId());
        }
        return g.getId().equals(prj.getGalleryId());
    }

    /**
     * 处理遗失一部分的图片
     */
    private void dealPartImgsTuban(TaskPrj prj) {
        // Deletes only the lost media of a partly lost tb under the project; with none or all lost
        // it does nothing. The delete results are not checked.
        List<Media> alData = new ArrayList<>();
        TaskDczfTb tdt = new TaskDczfTb();
        GalleryDao.getInstance(mContext).getDczfTbsByPrjId(prj.getId(), tdt, strErr);
        GalleryDao.getInstance(mContext).getMediaListByGalleryIdFromDb(tdt.getId(), alData, strErr);
        List<Media> allData = new ArrayList<>();
        for (Media m : alData) {
            if (!TextUtils.isEmpty(m.getLocalPath()) && new File(m.getLocalPath()).exists()) {
                continue;
            }
            if (!TextUtils.isEmpty(m.getServerpath())) {
                allData.add(m);
            }
        }
        if (allData.size() != 0 && allData.size() != alData.size()) {
            // 删除该id下的图片
            for (Media m : allData) {
                GalleryDao.getInstance(mContext).deleteMediaById(m.getId(), null, m.getGalleryOrDailyTaskId(), false, false, strErr);
            }
        }
    }

    /**
     * Returns true when nothing had to be deleted (no lost media or all lost) or when every lost
     * medium was deleted. The first failed delete returns false and leaves the rest. Example: 5
     * media with 2 lost deletes those 2 and returns true. Unlike checkGallerys, applied media are
     * not dropped before counting here.
     */
    private boolean dealPartImgsTuban(Gallery gallery) {
        boolean result = false;
        List<Media> alData = new ArrayList<>();
        GalleryDao.getInstance(mContext).getMediaListByGalleryIdFromDb(gallery.getId(), alData, strErr);
        List<Media> allData = new ArrayList<>();
        for (Media m : alData) {
            if (!TextUtils.isEmpty(m.getLocalPath()) && new File(m.getLocalPath()).exists()) {
                continue;
            }
            if (!TextUtils.isEmpty(m.getServerpath())) {
                allData.add(m);
            }
        }
        if (allData.size() == 0) {
            result = true;
        } else if (allData.size() != 0 && allData.size() == alData.size()) {
            result = true;
        } else if (allData.size() != 0 && allData.size() != alData.size()) {
            for (Media m : allData) {
                boolean deleteMediaById = GalleryDao.getInstance(mContext).deleteMediaById(m.getId(), null, m.getGalleryOrDailyTaskId(), false, false, strErr);
                if (!deleteMediaById) {
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * 根据选择的筛选项过滤并排序数据
     */
    private void filterAndSortData(int type) {
        // Rebuilds the filtered list for the given tab from the matching source list and sorts it.
        // mIsSelAll is then recomputed from the isChoice flags in filtWtjGalleryList; an empty
        // list leaves it true.
        if (type == WEI_UPLOAD) {
            // 过滤
            filtWtjGalleryList.clear();
            filtWtjGalleryList = filterData(allWtjGalleryList, filterBean);
            sortData(filtWtjGalleryList, filterBean);

            mIsSelAll = true;
            for (Gallery gallery : filtWtjGalleryList) {
                if (!gallery.isChoice) {
                    mIsSelAll = false;
                    break;
                }
            }
            refreshSelAllView();

        } else {
            // 过滤
            filtYtjGalleryList.clear();
            filtYtjGalleryList = filterData(allYtjGalleryList, filterBean);
            sortData(filtYtjGalleryList, filterBean);

            mIsSelAll = true;
            for (Gallery gallery : filtWtjGalleryList) {
                if (!gallery.isChoice) {
                    mIsSelAll = false;
                    break;
                }
            }
            refreshSelAllView();
        }
    }

    /**
     * 过滤
     */
    private List<Gallery> filterData(List<Gallery> src, FilterBean filterinfo) {
        // Returns a new list: all of src when no filter is set, otherwise each gallery whose type
        // equals a chosen label, or whose type is none of the ten listed when "其他" is chosen. The
        // break adds a gallery at most once even if several filters match, and null labels or
        // types never match. Example: filters "农房审批" and "其他" keep a "农房审批" gallery and one of any
        // unlisted type, but drop "批后监管".
        List<Gallery> ret = new ArrayList<Gallery>();
        if (CollectionUtil.isEmpty(filterinfo.getFilters())) {
            ret.addAll(src);
        } else {
            for (Gallery g : src) {
                for (String k : filterinfo.getFilters()) {
                    String type = g.getType();
                    if (k == null || type == null) {
                        continue;
                    }
                    if (k.equals("其他")) {
                        if (!type.equals("实地调研") &&
                                !type.equals("检查督导") &&
                                !type.equals("农房审批") &&
                                !type.equals("批后监管") &&
                                !type.equals("耕地保护") &&
                                !type.equals("整治项目跟踪") &&
                                !type.equals("土地违法巡查") &&
                                !type.equals("矿山违法巡查") &&
                                !type.equals("地质灾害隐患点巡查") &&
                                !type.equals("测量标志点巡查")) {
                            ret.add(g);
                            break;
                        }
                    } else {
                        if (type.equals(k)) {
                            ret.add(g);
                            break;
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Collects the selected fws from each group's jflz list, in list order; groups without such a
     * list add nothing.
     */
    private List<Gallery> getJflzUploadGalleryList() {
        List<Gallery> selGalleryList = new ArrayList<>();
        for (GroupPrj groupPrj : groupPrjs) {
            List<Gallery> jflzFwList = groupPrj.getJflzFwList();
            if (jflzFwList != null) {
                for (Gallery jflzFw : jflzFwList) {
                    if (jflzFw.isSelected()) {
                        selGalleryList.add(jflzFw);
                    }
                }
            }
        }
        return selGalleryList;
    }

    /**
     * For each selected project, loads its child records with the DAO query for the business id.
     * Ids "2" to "5" load only records in task states 1 and 3, while "6", "-7" and "7" load all of
     * the project's records. A failed query is logged and that project skipped; other ids add
     * nothing.
     */
    private List<Gallery> getOtherUploadGalleryList() {
        List<Gallery> selGalleryList = new ArrayList<>();
        for (GroupPrj prj : groupPrjs) {
            List<TaskPrj> prjList = prj.getTaskPrjList();
            if (prjList != null) {
                for (TaskPrj task : prjList) {
                    if (!task.isSelect()) {
                        continue;
                    }
                    if ("2".equals(mTaskBiz.getId())) {
                        ArrayList<TaskWjbsTb> alDatas = new ArrayList<>();
                        List<Integer> taskState = new ArrayList<>();
                        taskState.add(1);
                        taskState.add(3);//取待上传和部分上传的数据
                        boolean bResult = GalleryDao.getInstance(mContext).loadWjbsTbs(task.getId(), taskState, alDatas, strErr);
                        if (!bResult) {
                            Log.e("haha", "getOtherUploadGalleryList: " + strErr);
                            continue;
                        }
                        selGalleryList.addAll(alDatas);
                    } else if ("3".equals(mTaskBiz.getId())) {
                        ArrayList<TaskXcJgTb> alDatas = new ArrayList<>();
                        List<Integer> taskState = new ArrayList<>();
                        taskState.add(1);
                        taskState.add(3);//取待上传和部分上传的数据
                        boolean bResult = GalleryDao.getInstance(mContext).getRcxcTbs(task.getId(), taskState, alDatas, strErr);
                        if (!bResult) {
                            Log.e("haha", "getOtherUploadGalleryList: " + strErr);
                            continue;
                        }
                        selGalleryList.addAll(alDatas);
                    } else if ("4".equals(mTaskBiz.getId())) {
                        ArrayList<TaskXcJgTb> alDatas = new ArrayList<>();
                        List<Integer> taskState = new ArrayList<>();
                        taskState.add(1);
                        taskState.add(3);// 取待上传和部分上传的数据
                        boolean bResult = GalleryDao.getInstance(mContext).getXmjgTbsFromDb(task.getId(), taskState, alDatas, strErr);
                        if (!bResult) {
                            Log.e("haha", "getOtherUploadGalleryList: " + strErr);
                            continue;
                        }
                        selGalleryList.addAll(alDatas);
                    } else if ("5".equals(mTaskBiz.getId())) {
                        ArrayList<TaskXfjbTb> alDatas = new ArrayList<>();
                        List<Integer> taskState = new ArrayList<>();
                        taskState.add(1);
                        taskState.add(3);//取待上传和部分上传的数据
                        boolean bResult = GalleryDao.getInstance(mContext).getXfjbTbs(task.getId(), taskState, alDatas, strErr);
                        if (!bResult) {
                            Log.e("haha", "getOtherUploadGalleryList: " + strErr);
                            continue;
                        }
                        selGalleryList.addAll(alDatas);
                    } else if ("6".equals(mTaskBiz.getId())) {
                        ArrayList<TaskDczfTb> alDatas = new ArrayList<>();
                        boolean bResult = GalleryDao.getInstance(mContext).getDczfTbsFromDb(task.getId(), alDatas, strErr);
                        if (!bResult) {
                            Log.e("haha", "getOtherUploadGalleryList: " + strErr);
                            continue;
                        }
                        selGalleryList.addAll(alDatas);
                    } else if ("-7".equals(mTaskBiz.getId())) {
                        ArrayList<TaskLzgdTb> alDatas = new ArrayList<>();
                        boolean bResult = GalleryDao.getInstance(mContext).getLzgdTbsByPrjIdFromDb(task.getId(), alDatas, strErr);
                        if (!bResult) {
                            Log.e("haha", "getOtherUploadGalleryList: " + strErr);
                            continue;
                        }
                        selGalleryList.addAll(alDatas);
                    } else if ("7".equals(mTaskBiz.getId())) {
                        ArrayList<TaskJflzFw> alDatas = new ArrayList<>();
                        boolean bResult = GalleryDao.getInstance(mContext).loadJflzFwsByPrjId(task.getId(), alDatas, strErr);
                        if (!bResult) {
                            Log.e("haha", "getOtherUploadGalleryList: " + strErr);
                            continue;
                        }
                        selGalleryList.addAll(alDatas);
                    }
                }
            }
        }
        return selGalleryList;
    }

    /**
     * 外业核实 ，获取图班集合
     */
    private List<TaskPrj> getOtherUploadPrjList() {
        // For business "7" the projects come from the selected fws: each fw's prjid is looked up
        // as a TaskJflzPrj and added once by id, so 3 fws under 2 projects give 2 entries, and a
        // failed lookup adds none. Other ids return the selected project objects themselves.
        List<TaskPrj> selPrjList = new ArrayList<>();
        if ("7".equals(mTaskBiz.getId())) {
            List<Gallery> jflzUploadGalleryList = getUploadGalleryList();
            if (CollectionUtil.isNotEmpty(jflzUploadGalleryList)) {
                for (Gallery gallery : jflzUploadGalleryList) {
                    // 获取对应的图斑
                    TaskJflzPrj jp = new TaskJflzPrj();
                    boolean bResult = GalleryDao.getInstance(mContext).getJflzPrjByPrjId(gallery.getPrjid(), jp, strErr);
                    if (bResult) {
                        // 检查 是否已存在
                        boolean isExist = false;
                        for (TaskPrj prj : selPrjList) {
                            if (prj.getId().equals(jp.getId())) {
                                isExist = true;
                                break;
                            }
                        }
                        if (!isExist) {
                            selPrjList.add(jp);
                        }
                    }
                }
            }
        } else {
            for (GroupPrj prj : groupPrjs) {
                List<TaskPrj> prjList = prj.getTaskPrjList();
                if (prjList != null) {
                    for (TaskPrj task : prjList) {
                        if (task.isSelect()) {
                            selPrjList.add(task);
                        }
                    }
                }
            }
        }
        return selPrjList;
    }

    /**
     * 获取所有选中的文件
     */
    private List<Gallery> getUploadGalleryList() {
        // Builds a new list from the current selection flags on every call, so code that calls it
        // more than once, such as uploadData on its worker thread, sees any change made in
        // between.
        List<Gallery> selGalleryList = new ArrayList<Gallery>();
        if ("1".equals(mTaskBiz.getId())) {
            selGalleryList = getYbrwUploadGalleryList();
        } else if ("7".equals(mTaskBiz.getId())) {
            selGalleryList = getJflzUploadGalleryList();
        } else {
            selGalleryList = getOtherUploadGalleryList();
        }
        return selGalleryList;
    }

    /**
     * Collects the selected galleries of the business "1" pending groups, group by group.
     */
    private List<Gallery> getYbrwUploadGalleryList() {
        List<Gallery> selGalleryList = new ArrayList<Gallery>();
        for (GroupPrjTb item : wtjGroupPrjTbs) {
            List<Gallery> galleryList = item.getGalleryList();
            if (galleryList != null) {
                for (Gallery g : galleryList) {
                    if (g.isSelected()) {
                        selGalleryList.add(g);
                    }
                }
            }

        }
        return selGalleryList;
    }

    /**
     * 处理离线之前插入的数据
     */
    private void handleOfflineData() {
        // Runs only when logged in online and connected. It loads jflz projects with an empty
        // region code and stops quietly if the query fails or finds none. On a worker thread each
        // project's shape centre is sent to the server for region and village info, and the result
        // is written back. Fields the server leaves empty keep their old values.
        if (ConnectUtil.isNetworkConnected(mContext)&&app.isOnlineLogin()) {
            // 判断是否存在残留的数据
            List<TaskJflzPrj> alDatas = new ArrayList<TaskJflzPrj>();
            boolean bResult = GalleryDao.getInstance(mContext.getApplicationContext()).loadEmptyXzqdmJflzPrjs(alDatas, strErr);
            if (bResult) {
                if (CollectionUtil.isEmpty(alDatas)) {
                    return;
                }
            } else {
                return;
            }
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(mContext);
            }
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setMessage("正在处理离线新增数据");
            mProgressDialog.show();
            // The dialog cannot be cancelled, so it stays until the worker posts back; setData
            // then runs only if the dialog is still showing.
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    for (TaskJflzPrj jflzPrj : alDatas) {
                        PubDef.GwPoint pp = PubDef.GeoPointToGwPoint(MapUtil.getCenterPoint(jflzPrj.getShape()));
                        if (pp == null) {
                            continue; // 尚未勾绘的房屋：无形状可求，待勾绘后再补
                        }
                        RegionEntity region = app.getSurveyLogic().getRegionFromServer(pp.dLon, pp.dLat, strErr);
                        // Region code and name are set together, and only when both came back
                        // non-empty.
                        if (region != null && !TextUtils.isEmpty(region.getName()) && !TextUtils.isEmpty(region.getCode())) {
                            jflzPrj.setXzqdm(region.getCode());
                            jflzPrj.setXzqmc(region.getName());
                        }
                        StringBuffer xzqdm_village = new StringBuffer();
                        StringBuffer fwzl = new StringBuffer();
                        boolean villageInfoBResult = app.getSurveyLogic().getVillageInfo(xzqdm_village, fwzl, pp.dLon, pp.dLat, strErr);
                        if (villageInfoBResult) {
                            if (!TextUtils.isEmpty(xzqdm_village.toString())) {
                                jflzPrj.setXzqdmsys(xzqdm_village.toString());
                            }
                            if (!TextUtils.isEmpty(fwzl.toString())) {
                                jflzPrj.setFwzl(fwzl.toString());
                            }
                        }
                        // The update is written for every project that reaches this point, even
                        // when neither lookup changed anything.
                        GalleryDao.getInstance(mContext.getApplicationContext()).updateJflzXzqdmAndFwzl(jflzPrj.getId(), jflzPrj.getXzqdm(), jflzPrj.getXzqmc(), jflzPrj.getXzqdmsys(), jflzPrj.getFwzl(), strErr);
                    }
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                                setData(mUploadType);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 对得到的消息进行处理
     */
    private void handleTaskData(String bizId, long startTime, long endTime, List<PubDef.GwMessage> newMessageList) {
        // Handles one batch of messages on a worker thread: deletions first, then download and
        // import of assigned tasks, with the dialog counting one step per assign message.
        // syncDialogProgress detects the end when the count reaches needImportNum. A batch with no
        // assign messages finishes here directly instead.
        if (dialog == null) {
            dialog = new DataExportDialog(mContext);
        }
        dialog.setDetailVisible(false);
        dialog.setUploading(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDescription("数据同步中");
        dialog.show();
        dialog.setCancelVisible(false);
        needImportNum = 99999999;
        syncDialogProgress(0, bizId, startTime, endTime);
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // 删除的任务
                List<String> dels = new ArrayList<>();
                // Delete messages carry comma-separated ids, and each distinct id is collected
                // once, so "a,b" and "b,c" give a, b and c.
                for (PubDef.GwMessage gm : newMessageList) {
                    if (gm.action == PubDef.MessageAction.ACTION_MISSION_DEL.intValue()) {
                        if (!TextUtils.isEmpty(gm.data)) {
                            String[] split = gm.data.split(",");
                            if (split != null && split.length > 0) {
                                for (int i = 0; i < split.length; i++) {
                                    if (!dels.contains(split[i])) {
                                        dels.add(split[i]);
                                    }
                                }
                            }
                        }
                    }
                }
                // The same dels list is passed to importDczfTask below along with each downloaded
                // file.
                if (CollectionUtil.isNotEmpty(dels)) {
                    boolean deleteDczfWebInfo = GalleryDao.getInstance(mContext).deleteDczfWebInfo(dels, strErr);
                    if (deleteDczfWebInfo) {
                        Intent intent = new Intent("task.change");
                        intent.putExtra("bizid", bizId);
                        mContext.sendBroadcast(intent);
                    }
                }
                // 任务下发
                List<PubDef.GwMessage> addMessageList = new ArrayList<>();
                for (PubDef.GwMessage gm : newMessageList) {
                    if (gm.action == PubDef.MessageAction.ACTION_TASK_DCZF_ASSIGN.intValue()) {
                        if (!TextUtils.isEmpty(gm.data)) {
                            addMessageList.add(gm);
                        }
                    }
                }
                // 待导入的数量
                needImportNum = addMessageList.size();
                // needImportNum, set just above, is written on this worker thread and read in the
                // UI runnables that syncDialogProgress posts; importedNum restarts at 0 for this
                // batch.
                importedNum = 0;
                // No assign messages means nothing to count, so the dialog closes and the sync is
                // recorded here, with hasNewData still true.
                if (needImportNum == 0) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            afterFinishSync(bizId, startTime, endTime, true);
                        }
                    });
                    return;
                }
                // 进行任务的导入
                for (PubDef.GwMessage gm : addMessageList) {
                    // Each downloaded task file goes to the app's temporary directory, which
                    // mkDirs creates if needed.
                    String downloadPath = SurveyApp.TEMP_PATH;
                    String filename = null;
                    // The file name is the text after the last separator, so "x/y/task.zip" gives
                    // "task.zip".
                    if (!TextUtils.isEmpty(gm.data)) {
                        int index = gm.data.lastIndexOf(File.separator);
                        if (index != -1) {
                            filename = gm.data.substring(index + File.separator.length());
                        }
                    }
                    // Data with no separator leaves the file name null; that message is counted as
                    // done and skipped.
                    if (TextUtils.isEmpty(filename)) {
                        importedNum++;
                        syncDialogProgress(importedNum, bizId, startTime, endTime);
                        continue;
                    }
                    FileUtil.mkDirs(downloadPath);
                    File dest = new File(downloadPath, filename);
                    // An older file with the same name in the temporary directory is removed
                    // before downloading.
                    if (dest.exists()) {
                        dest.delete();
                    }
                    String url = gm.data;
                    // 判断第二阶段有无obs
                    String obsUrl = app.getSurveyLogic().getObsUrl(gm.data, strErr);
                    if (!TextUtils.isEmpty(obsUrl)) {
                        url = obsUrl;
                    }
                    boolean downloadSamllFile = app.getSurveyLogic().downloadSamllFile(dest, strErr, url);
                    if (downloadSamllFile) {
                        ArrayList<String> bizidsSave = new ArrayList<String>();
                        ArrayList<String> galleryidsSave = new ArrayList<String>();
                        // A failed download skips the import, but the message is still counted
                        // below.
                        boolean importDczfTask = GalleryDao.getInstance(mContext).importDczfTask(downloadPath + File.separator + filename, dels, bizidsSave, galleryidsSave, galleryList, strErr);
                        // Runs on this worker thread for each gallery in galleryList after the
                        // import call, whether or not the import succeeded.
                        for (Gallery g : galleryList) {
                            synGalleryCloudByRequestId(g.getRequestId(), g.getId());
                        }
                        if (importDczfTask) {
                            // task.change is sent only when the import succeeded and reported at
                            // least one saved gallery id or business id.
                            if (CollectionUtil.isNotEmpty(galleryidsSave) || CollectionUtil.isNotEmpty(bizidsSave)) {
                                Intent intent = new Intent("task.change");
                                intent.putExtra("isAdd", true);
                                intent.putStringArrayListExtra("taskIds", galleryidsSave);
                                intent.putStringArrayListExtra("taskTypes", bizidsSave);
                                intent.putExtra("bizid", bizId);
                                mContext.sendBroadcast(intent);
                            }
                        }
                    }
                    // importedNum advances for every message, whether the download and import
                    // succeed or not, so the count still reaches needImportNum.
                    importedNum++;
                    syncDialogProgress(importedNum, bizId, startTime, endTime);
                }

            }
        });
    }

    /**
     * Registers the receiver at most once; the null check prevents a second registration, and
     * unregistBroadcast clears the field so it can be registered again.
     */
    private void initBroadcast() {
        if (mDczfMsgBroadcastReceiver == null) {
            mDczfMsgBroadcastReceiver = new DczfMsgReceiver();
            IntentFilter filter = new IntentFilter("new.msg.dczf");
            mContext.registerReceiver(mDczfMsgBroadcastReceiver, filter);
        }
    }

    /**
     * Wires listeners to the views bound in initView, so it must run after it. It also binds the
     * warning overlay views itself.
     */
    private void initClick() {
        m_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backHandle();
            }
        });
        titleIvPlatform.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PlatformActivity.class);
                startActivity(intent);
            }
        });
        titleTaskSyn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncDczf();
            }
        });
        // Toggles every project and gallery of the business "1" pending list. The count grows only
        // when selecting, so deselecting shows 0.
        iv_ybrw_sel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isYbrwWtjSelAll = !isYbrwWtjSelAll;
                refreshYbrwWtjSelView(isYbrwWtjSelAll);
                if (mUploadType == WEI_UPLOAD) {
                    int count = 0;
                    for (GroupPrjTb item : wtjGroupPrjTbs) {
                        item.setPrjSel(isYbrwWtjSelAll);
                        List<Gallery> galleryList = item.getGalleryList();
                        if (galleryList != null) {
                            for (Gallery g : galleryList) {
                                g.setSelected(isYbrwWtjSelAll);
                                if (isYbrwWtjSelAll) {
                                    count++;
                                }
                            }
                        }
                    }
                    if (taskYbrwPrjTbUploadWeiExAdapter != null) {
                        taskYbrwPrjTbUploadWeiExAdapter.notifyDataSetChanged();
                    }
                    setUploadNum(count);
                }
            }
        });
        // Sets isChoice on each item of the filtered pending list to the new select-all state; on
        // the submitted tab only the icon changes.
        upload_selectall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsSelAll = !mIsSelAll;
                refreshSelAllView();
                if (mUploadType == WEI_UPLOAD) {
                    for (int i = 0; i < filtWtjGalleryList.size(); i++) {
                        filtWtjGalleryList.get(i).isChoice = mIsSelAll;
                    }
                    if (wei_uploadAdapter != null) {
                        wei_uploadAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // Shows the message frame and re-enables both tab labels, since refreshUploadTypeView
        // disables the label of the active list.
        tab_dczf_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tab_dczf_msg.setSelected(true);
                frame_dczf_msg.setVisibility(View.VISIBLE);
                frame_tj.setVisibility(View.GONE);

                tv_wei_upload.setEnabled(true);
                tv_yi_upload.setEnabled(true);
                refreshDczfMsgFrameView(hasDczfMsg);
            }
        });
        // Switching tabs drops the filter and sort by replacing filterBean, clears isChoice on
        // that tab's items, and redraws.
        tv_wei_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tab_dczf_msg.setSelected(false);
                frame_dczf_msg.setVisibility(View.GONE);
                frame_tj.setVisibility(View.VISIBLE);

                mUploadType = WEI_UPLOAD;
                refreshUploadTypeView();
                // 重置
                filterBean = new FilterBean();
                refreshSortTimeIv();
                for (Gallery g : allWtjGalleryList) {
                    g.isChoice = false;
                }
                setData(mUploadType);
            }
        });
        tv_yi_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tab_dczf_msg.setSelected(false);
                frame_dczf_msg.setVisibility(View.GONE);
                frame_tj.setVisibility(View.VISIBLE);

                mUploadType = YI_UPLOAD;
                refreshUploadTypeView();
                // 重置
                filterBean = new FilterBean();
                refreshSortTimeIv();
                for (Gallery g : allYtjGalleryList) {
                    g.isChoice = false;
                }
                setData(mUploadType);
            }
        });
        uploadMyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadToMyWithoutSyn();
            }
        });
        uploadOrganView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadToOrganWithoutSyn();
            }
        });

        sortTimeView.setOnClickListener(this);
        filterView.setOnClickListener(this);

        filterFrame.setOnClickListener(this);
        // Consumes touches inside the panel so they do not reach filterFrame, whose click closes
        // the panel.
        filterParentLl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Shows or hides the chip group and flips the arrow to match.
        filterKplxTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (snapKplxP.getVisibility() == View.VISIBLE) {
                    snapKplxP.setVisibility(View.GONE);
                    filterKplxIv.setImageResource(R.drawable.arror_down);
                } else {
                    snapKplxP.setVisibility(View.VISIBLE);
                    filterKplxIv.setImageResource(R.drawable.arror_up);
                }
            }
        });
        for (final View view : filterViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view.setSelected(!view.isSelected());
                }
            });
        }
        reset.setOnClickListener(this);
        ok.setOnClickListener(this);
        uploadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadToCould();
            }
        });
        uploadWarringRl = (RelativeLayout) findViewById(R.id.upload_warring_rl);
        uploadInfoContent = (TextView) findViewById(R.id.upload_info_content);
        comformTv = (TextView) findViewById(R.id.comform_tv);
        // Confirming hides the notice and stores false, so checkWarn never shows it again.
        comformTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadWarringRl.setVisibility(View.GONE);
                SharedPrefrencesUtil.saveData(mContext, "FRISTACTION", "fristUpload", false);
            }
        });
    }

    /**
     * 初始化本地消息数据
     */
    private void initLocalDczfMsgData() {
        // Compares the newest known message time with the last sync time of business "6" and sets
        // the indicator, preference flag and message frame to match. With no sync record the sync
        // time is 0, so any message with a positive time counts as new. Example: last sync 1000
        // and newest message 1500 gives new messages.
        long lastSyncTimeLong = 0;
        TaskLoadRecord taskLoadRecord = GalleryDao.getInstance(mContext).getBizLastSyncRecord("6", strErr);
        if (taskLoadRecord != null) {
            lastSyncTimeLong = taskLoadRecord.getTime();
        }
        long lastMessageTimeLong = 0;
        // A server time found by refreshDczfMsgView takes precedence; otherwise the newest message
        // stored locally is used, with an unparsable time counting as 0.
        if (lastServerDczfMsgTime > 0) {
            lastMessageTimeLong = lastServerDczfMsgTime;
        } else {
            PubDef.GwMessage lastDczfMessage = UserDbManager.getInstance(mContext).getLastDczfMessage(strErr);
            if (lastDczfMessage != null) {
                lastMessageTimeLong = StringUtil.getLong(lastDczfMessage.time, 0L);
            }
        }
        if (lastMessageTimeLong > lastSyncTimeLong) {
            // 更新消息状态
            hasDczfMsg = true;
            iv_tab_dczf_msg.setImageResource(R.drawable.icon_dczf_msg_red);
            SharedPrefrencesUtil.saveData(mContext, "SP_HAS_NEW_BIZ" + app.getUserID(), mTaskBiz.getId(), true);
            refreshDczfMsgFrameView(hasDczfMsg);
        } else {
            hasDczfMsg = false;
            iv_tab_dczf_msg.setImageResource(R.drawable.icon_dczf_msg_gray);
            SharedPrefrencesUtil.saveData(mContext, "SP_HAS_NEW_BIZ" + app.getUserID(), mTaskBiz.getId(), false);
            refreshDczfMsgFrameView(hasDczfMsg);
        }
    }

    /**
     * Binds the views and sets their starting visibility: the message tab, title sync area and
     * platform icon start hidden, and each filter chip is added to filterViews as it is bound.
     */
    private void initView() {
        if (loseTipDialog == null) {
            // Not cancelable in any way, so the user must answer the lost-media question with one
            // of its buttons.
            loseTipDialog = new LoseDialog(m_Activity);
            loseTipDialog.setCanceledOnTouchOutside(false);
            loseTipDialog.setCancelable(false);
        }
        titleIvPlatform = (ImageView) findViewById(R.id.title_iv_platform);
        titleIvPlatform.setVisibility(View.GONE);
        titleTaskSyn = findViewById(R.id.title_right);
        titleTaskSyn.setVisibility(View.GONE);
        iv_title_task_syn = (ImageView) findViewById(R.id.title_iv_task_syn);
        tv_title_task_syn = (TextView) findViewById(R.id.title_tv_task_syn);

        tab_dczf_msg = findViewById(R.id.dczf_msg);
        iv_tab_dczf_msg = (ImageView) findViewById(R.id.iv_dczf_msg);
        divider_dczf_msg = findViewById(R.id.dczf_msg_divider);
        tab_dczf_msg.setVisibility(View.GONE);
        divider_dczf_msg.setVisibility(View.GONE);
        frame_dczf_msg = findViewById(R.id.dczf_msf_frame);
        frame_tj = findViewById(R.id.activity_upload_tj);
        frame_dczf_msg.setVisibility(View.GONE);
        frame_tj.setVisibility(View.VISIBLE);

        tv_dczf_msg_top = (TextView) findViewById(R.id.dczf_upload_msg_tv_top);
        iv_dczf_msg = (ImageView) findViewById(R.id.dczf_upload_msg_iv);
        view_dczf_msg_bottom = findViewById(R.id.dczf_upload_msg_tv_bottom);

        tv_wei_upload = (TextView) findViewById(R.id.tv_wei_upload);
        tv_yi_upload = (TextView) findViewById(R.id.tv_yi_upload);
        activity_data_upload_none = (LinearLayout) findViewById(R.id.activity_data_upload_none);
        tv_data_upload_none_name = (TextView) findViewById(R.id.tv_data_upload_name);
        data_yi_upload_lv = (ListView) findViewById(R.id.data_yi_upload_lv);
        data_wei_upload_lv = (ListView) findViewById(R.id.data_wei_upload_lv);
        expandWeiUploadExlist = (ExpandableListView) findViewById(R.id.expand_wei_upload_exlist);

        ybrw_group = findViewById(R.id.actiivty_upload_ybrw_group);
        ybrw_biz_divider = findViewById(R.id.activity_upload_ybrw_divider);
        tv_ybrw_bizname = (TextView) findViewById(R.id.activity_upload_ybrw_bizname);
        tv_ybrw_cloud_open = (TextView) findViewById(R.id.activity_upload_ybrw_open_close_tv);
        iv_ybrw_sel = (ImageView) findViewById(R.id.activity_upload_ybrw_select_iv);
        tv_ybrw_cloud_open.setVisibility(View.GONE);
        rl_upload_btn = (LinearLayout) findViewById(R.id.rl_upload_btn);

        uploadMyView = findViewById(R.id.activity_data_upload_my);
        uploadOrganView = findViewById(R.id.activity_data_upload_organ);

        tipView = (TextView) findViewById(R.id.activity_upload_tip);
        tipView.setVisibility(View.GONE);
        emptyTipView = (TextView) findViewById(R.id.tv_upload_tip);

        // The organisation upload view is disabled for accounts without an institution.
        if (!isHaveOrgan) {
            uploadOrganView.setEnabled(false);
        } else {
            uploadOrganView.setEnabled(true);
        }
        upload_selectall = (LinearLayout) findViewById(R.id.upload_select);
        upload_select_gray_iv = (ImageView) findViewById(R.id.upload_gray_iv);
        upload_select_blue_iv = (ImageView) findViewById(R.id.upload_blue_iv);
        uploadNumTv = (TextView) findViewById(R.id.upload_num_tv);
        uploadTv = (TextView) findViewById(R.id.upload_tv);

        filterTitleLl = (LinearLayout) findViewById(R.id.filter_title_ll);
        sortTimeView = findViewById(R.id.activity_upload_time);
        timeTv = (TextView) findViewById(R.id.time_tv);
        sortImgTime = (ImageView) findViewById(R.id.sort_img_time);
        filterView = findViewById(R.id.activity_upload_filter);

        filterFrame = (FrameLayout) findViewById(R.id.filter_frame);
        filterParentLl = (LinearLayout) findViewById(R.id.filter_parent_ll);
        filterKplxTop = findViewById(R.id.activity_upload_filter_kplx_top);
        filterKplxIv = (ImageView) findViewById(R.id.activity_upload_filter_kplx_iv);

        filterViews.add(ytjTv = (TextView) findViewById(R.id.ytj_tv));
        filterViews.add(wtjTv = (TextView) findViewById(R.id.wtj_tv));

        snapKplxP = (LinearLayout) findViewById(R.id.snap_kplx_p);
        filterViews.add(sddyTv = (TextView) findViewById(R.id.sddy_tv));
        filterViews.add(jcjdTv = (TextView) findViewById(R.id.jcjd_tv));
        filterViews.add(nfspTv = (TextView) findViewById(R.id.nfsp_tv));
        filterViews.add(phjgTv = (TextView) findViewById(R.id.phjg_tv));
        filterViews.add(gdbhTv = (TextView) findViewById(R.id.gdbh_tv));
        filterViews.add(zzxmgzTv = (TextView) findViewById(R.id.zzxmgz_tv));

        filterViews.add(tdwfxcTv = (TextView) findViewById(R.id.tdwfxc_tv));
        filterViews.add(kswfxcTv = (TextView) findViewById(R.id.kswfxc_tv));
        filterViews.add(dzzhyhxcTv = (TextView) findViewById(R.id.dzzhyhxc_tv));
        filterViews.add(clbzxcTv = (TextView) findViewById(R.id.clbzxc_tv));

        filterViews.add(qtTv = (TextView) findViewById(R.id.qt_tv));

        reset = (TextView) findViewById(R.id.reset);
        ok = (TextView) findViewById(R.id.ok);
    }

    // 初始化待上传其他工作组
    private void initWeiOtherTaskData() {
        // Reloads the pending list for ids other than "1" with the DAO query for the business id;
        // "7" fills allWtjJflzList and the others fill allWtjPrjList. A failed query shows the
        // error and returns before sorting, leaving the list empty.
        allWtjPrjList.clear();
        allWtjJflzList.clear();
        if ("2".equals(mTaskBiz.getId())) {
            ArrayList<TaskWjbsPrj> alDatas = new ArrayList<>();
            boolean bResult = GalleryDao.getInstance(mContext).loadWjbsPrjs(WEI_UPLOAD, alDatas, strErr);
            if (!bResult) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            allWtjPrjList.addAll(alDatas);
        } else if ("3".equals(mTaskBiz.getId())) {
            ArrayList<TaskXcJgPrj> alDatas = new ArrayList<>();
            boolean bResult = GalleryDao.getInstance(mContext).loadRcxcPrj(WEI_UPLOAD, alDatas, strErr);
            if (!bResult) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            allWtjPrjList.addAll(alDatas);
        } else if ("4".equals(mTaskBiz.getId())) {
            ArrayList<TaskXcJgPrj> alDatas = new ArrayList<>();
            boolean bResult = GalleryDao.getInstance(mContext).loadXmjgPrjs(WEI_UPLOAD, alDatas, strErr);
            if (!bResult) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            allWtjPrjList.addAll(alDatas);
        } else if ("5".equals(mTaskBiz.getId())) {
            ArrayList<TaskXfjbPrj> alDatas = new ArrayList<>();
            boolean bResult = GalleryDao.getInstance(mContext).loadXfjbPrjs(WEI_UPLOAD, alDatas, strErr);
            if (!bResult) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            allWtjPrjList.addAll(alDatas);
        } else if ("6".equals(mTaskBiz.getId())) {
            ArrayList<TaskDczfPrj> alDatas = new ArrayList<>();
            boolean bResult = GalleryDao.getInstance(mContext).queryXfjbPrjs(WEI_UPLOAD, alDatas, strErr);
            if (!bResult) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            allWtjPrjList.addAll(alDatas);
        } else if ("-7".equals(mTaskBiz.getId())) {
            ArrayList<TaskLzgdPrj> alDatas = new ArrayList<>();
            boolean bResult = GalleryDao.getInstance(mContext).loadLzgdBeans(WEI_UPLOAD, alDatas, strErr);
            if (!bResult) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            allWtjPrjList.addAll(alDatas);
        } else if ("7".equals(mTaskBiz.getId())) {
            ArrayList<TaskJflzFw> alDatas = new ArrayList<>();
            boolean bResult = GalleryDao.getInstance(mContext).getDczfPrjs(WEI_UPLOAD, alDatas, strErr);
            if (!bResult) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            allWtjJflzList.addAll(alDatas);
        }
        // Both lists are sorted newest first by comparing the create-time strings in reverse
        // order; a null item counts as the empty string.
        Collections.sort(allWtjPrjList, new Comparator<TaskPrj>() {
            public int compare(TaskPrj t1, TaskPrj t2) {
                String t1Create = "";
                String t2Create = "";
                if (t1 != null) {
                    t1Create = StringUtil.getString(t1.getCreateTime(), "null", "");
                }
                if (t2 != null) {
                    t2Create = StringUtil.getString(t2.getCreateTime(), "null", "");
                }
                //	降序
                return t2Create.compareTo(t1Create);
            }
        });
        Collections.sort(allWtjJflzList, new Comparator<Gallery>() {
            public int compare(Gallery t1, Gallery t2) {
                String t1Create = "";
                String t2Create = "";
                if (t1 != null) {
                    t1Create = StringUtil.getString(t1.getCreatTime(), "null", "");
                }
                if (t2 != null) {
                    t2Create = StringUtil.getString(t2.getCreatTime(), "null", "");
                }
                //	降序
                return t2Create.compareTo(t1Create);
            }
        });
    }

    /**
     * Business "1" loads project groups of galleries; every other id loads a flat list of projects
     * or fws.
     */
    private void initWeiTaskData() {
        if ("1".equals(mTaskBiz.getId())) {
            // 一般任务 - 图班
            initWeiYbrwTaskData();
        } else {
            // 外业 - 图斑
            initWeiOtherTaskData();
        }
    }

    /**
     * Builds one GroupPrjTb per pending project that has at least one pending gallery; projects
     * with none are left out. A failed gallery query shows the error and stops, keeping the groups
     * built so far.
     */
    private void initWeiYbrwTaskData() {
        wtjGroupPrjTbs.clear();
        ArrayList<TaskPrj> alDatas = new ArrayList<TaskPrj>();
        boolean bResult = GalleryDao.getInstance(mContext).getUploadYbrwPrjs(WEI_UPLOAD, alDatas, strErr);
        if (!bResult) {
            ToastUtil.showMsg(mContext, strErr.toString());
            return;
        }
        for (TaskPrj prj : alDatas) {
            // 获取图班下的文件
            ArrayList<Gallery> alDatas2 = new ArrayList<>();
            boolean bResult2 = GalleryDao.getInstance(mContext).getUploadYbrwGalleryList(prj.getId(), WEI_UPLOAD, alDatas2, strErr);
            if (!bResult2) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            if (CollectionUtil.isNotEmpty(alDatas2)) {
                GroupPrjTb groupPrjTb = new GroupPrjTb();
                groupPrjTb.setPrj(prj);
                groupPrjTb.setGalleryList(alDatas2);
                wtjGroupPrjTbs.add(groupPrjTb);
            }
        }
    }

    // 初始化已上传其他工作组
    private void initYiOtherTaskData() {
        // Reloads the submitted list with the same per-business queries as the pending one. Only
        // allYtjPrjList is sorted here, newest first.
        allYtjPrjList.clear();
        allYtjJflzList.clear();
        if ("2".equals(mTaskBiz.getId())) {
            ArrayList<TaskWjbsPrj> alDatas = new ArrayList<TaskWjbsPrj>();
            boolean bResult = GalleryDao.getInstance(mContext).loadWjbsPrjs(YI_UPLOAD, alDatas, strErr);
            if (!bResult) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            allYtjPrjList.addAll(alDatas);
        } else if ("3".equals(mTaskBiz.getId())) {
            ArrayList<TaskXcJgPrj> alDatas = new ArrayList<TaskXcJgPrj>();
            boolean bResult = GalleryDao.getInstance(mContext).loadRcxcPrj(YI_UPLOAD, alDatas, strErr);
            if (!bResult) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            allYtjPrjList.addAll(alDatas);
        } else if ("4".equals(mTaskBiz.getId())) {
            ArrayList<TaskXcJgPrj> alDatas = new ArrayList<TaskXcJgPrj>();
            boolean bResult = GalleryDao.getInstance(mContext).loadXmjgPrjs(YI_UPLOAD, alDatas, strErr);
            if (!bResult) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            allYtjPrjList.addAll(alDatas);
        } else if ("5".equals(mTaskBiz.getId())) {
            ArrayList<TaskXfjbPrj> alDatas = new ArrayList<TaskXfjbPrj>();
            boolean bResult = GalleryDao.getInstance(mContext).loadXfjbPrjs(YI_UPLOAD, alDatas, strErr);
            if (!bResult) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            allYtjPrjList.addAll(alDatas);
        } else if ("6".equals(mTaskBiz.getId())) {
            ArrayList<TaskDczfPrj> alDatas = new ArrayList<TaskDczfPrj>();
            boolean bResult = GalleryDao.getInstance(mContext).queryXfjbPrjs(YI_UPLOAD, alDatas, strErr);
            if (!bResult) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            allYtjPrjList.addAll(alDatas);
        } else if ("-7".equals(mTaskBiz.getId())) {
            ArrayList<TaskLzgdPrj> alDatas = new ArrayList<TaskLzgdPrj>();
            boolean bResult = GalleryDao.getInstance(mContext).loadLzgdBeans(YI_UPLOAD, alDatas, strErr);
            if (!bResult) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            allYtjPrjList.addAll(alDatas);
        } else if ("7".equals(mTaskBiz.getId())) {
            ArrayList<TaskJflzFw> alDatas = new ArrayList<TaskJflzFw>();
            boolean bResult = GalleryDao.getInstance(mContext).getDczfPrjs(YI_UPLOAD, alDatas, strErr);
            if (!bResult) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            allYtjJflzList.addAll(alDatas);
        }
        Collections.sort(allYtjPrjList, new Comparator<TaskPrj>() {
            public int compare(TaskPrj t1, TaskPrj t2) {
                String t1Create = "";
                String t2Create = "";
                if (t1 != null) {
                    t1Create = StringUtil.getString(t1.getCreateTime(), "null", "");
                }
                if (t2 != null) {
                    t2Create = StringUtil.getString(t2.getCreateTime(), "null", "");
                }
                //	降序
                return t2Create.compareTo(t1Create);
            }
        });
    }

    /**
     * Business "1" loads project groups of submitted galleries; the other ids load the flat
     * submitted list.
     */
    private void initYiTaskData() {
        if ("1".equals(mTaskBiz.getId())) {
            initYiYbrwTaskData();
        } else {
            initYiOtherTaskData();
        }
    }

    /**
     * Builds one GroupPrjTb per submitted project that has submitted galleries; a failed query
     * shows the error and keeps what was built so far.
     */
    private void initYiYbrwTaskData() {
        ytjGroupPrjTbs.clear();
        ArrayList<TaskPrj> alDatas = new ArrayList<TaskPrj>();
        boolean bResult = GalleryDao.getInstance(mContext).getUploadYbrwPrjs(YI_UPLOAD, alDatas, strErr);
        if (!bResult) {
            ToastUtil.showMsg(mContext, strErr.toString());
            return;
        }
        for (TaskPrj prj : alDatas) {
            // 获取图班下的文件
            ArrayList<Gallery> alDatas2 = new ArrayList<>();
            boolean bResult2 = GalleryDao.getInstance(mContext).getUploadYbrwGalleryList(prj.getId(), YI_UPLOAD, alDatas2, strErr);
            if (!bResult2) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            if (CollectionUtil.isNotEmpty(alDatas2)) {
                GroupPrjTb groupPrjTb = new GroupPrjTb();
                groupPrjTb.setPrj(prj);
                groupPrjTb.setGalleryList(alDatas2);
                ytjGroupPrjTbs.add(groupPrjTb);
            }
        }
    }

    /**
     * Counts the selected galleries for business "1" and the selected projects for the others, and
     * shows the count; with no business loaded it shows 0.
     */
    private void refreshChooseNum() {
        int count = 0;
        if (mTaskBiz != null) {
            if ("1".equals(mTaskBiz.getId())) {
                if (CollectionUtil.isNotEmpty(wtjGroupPrjTbs)) {
                    for (GroupPrjTb item : wtjGroupPrjTbs) {
                        List<Gallery> galleryList = item.getGalleryList();
                        if (galleryList != null) {
                            for (Gallery g : galleryList) {
                                if (g.isSelected()) {
                                    count++;
                                }
                            }
                        }
                    }
                }
            } else {
                if (CollectionUtil.isNotEmpty(groupPrjs)) {
                    for (GroupPrj prj : groupPrjs) {
                        List<TaskPrj> prjList = prj.getTaskPrjList();
                        if (prjList != null) {
                            for (TaskPrj task : prjList) {
                                if (task.isSelect()) {
                                    count++;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (uploadNumTv != null) {
            uploadNumTv.setText("选择：" + count);
        }
    }

    /**
     * With no new message, the word "暂无" is coloured and bolded by finding its index: in
     * "当前外网web端暂无数据更新！" it starts at 8, so both spans cover characters 8 and 9.
     */
    private void refreshDczfMsgFrameView(boolean hasNewMsg) {
        if (hasNewMsg) {
            tv_dczf_msg_top.setText("您有新的任务待同步！");
            iv_dczf_msg.setImageResource(R.drawable.icon_dczf_msg_big);
            view_dczf_msg_bottom.setVisibility(View.VISIBLE);
        } else {
            SpannableString spannableString = new SpannableString("当前外网web端暂无数据更新！");
            spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.blue2)), "当前外网web端暂无数据更新！".indexOf("暂无"), "当前外网web端暂无数据更新！".indexOf("暂无") + "暂无".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), "当前外网web端暂无数据更新！".indexOf("暂无"), "当前外网web端暂无数据更新！".indexOf("暂无") + "暂无".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tv_dczf_msg_top.setText(spannableString);
            iv_dczf_msg.setImageResource(R.drawable.icon_dczf_msg_none);
            view_dczf_msg_bottom.setVisibility(View.GONE);
        }
    }

    /**
     * Only for business "6". If the newest stored message is later than the last sync, the
     * indicator turns red and the preference flag is set. Otherwise, when online, a worker fetches
     * all of the business's messages from time 0 to now, stores them, and keeps the newest time in
     * lastServerDczfMsgTime. initLocalDczfMsgData then decides on the UI thread; offline it
     * decides from local data at once.
     */
    private void refreshDczfMsgView() {
        hasDczfMsg = false;
        iv_tab_dczf_msg.setImageResource(R.drawable.icon_dczf_msg_gray);
        if (mTaskBiz != null && "6".equals(mTaskBiz.getId())) {
            long lastSyncTimeLong = 0;
            TaskLoadRecord taskLoadRecord = GalleryDao.getInstance(mContext).getBizLastSyncRecord("6", strErr);
            if (taskLoadRecord != null) {
                lastSyncTimeLong = taskLoadRecord.getTime();
            }
            long lastMessageTimeLong = 0;
            PubDef.GwMessage lastDczfMessage = UserDbManager.getInstance(mContext).getLastDczfMessage(strErr);
            if (lastDczfMessage != null) {
                lastMessageTimeLong = StringUtil.getLong(lastDczfMessage.time, 0L);
            }
            // 置状态
            SharedPrefrencesUtil.saveData(mContext, "SP_HAS_NEW_BIZ" + app.getUserID(), mTaskBiz.getId(), false);
            // The preference flag cleared just above is set again only when a newer message is
            // found.
            if (lastMessageTimeLong > lastSyncTimeLong) {
                // 更新消息状态
                hasDczfMsg = true;
                iv_tab_dczf_msg.setImageResource(R.drawable.icon_dczf_msg_red);
                SharedPrefrencesUtil.saveData(mContext, "SP_HAS_NEW_BIZ" + app.getUserID(), mTaskBiz.getId(), true);
                refreshDczfMsgFrameView(hasDczfMsg);
                // Only the first call that finds new messages opens the message tab; later ones
                // only update the indicator.
                if (isFirstIn) {
                    tab_dczf_msg.setSelected(true);
                    frame_dczf_msg.setVisibility(View.VISIBLE);
                    frame_tj.setVisibility(View.GONE);

                    tv_wei_upload.setEnabled(true);
                    tv_yi_upload.setEnabled(true);
                }
                isFirstIn = false;
            } else {
                isFirstIn = false;
                // 查询服务器
                if (app.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            List<PubDef.GwMessage> tmpMessageList = new ArrayList<>();
                            boolean bResult = app.getSurveyLogic().getBizTaskMessages("6", 0L, System.currentTimeMillis(), tmpMessageList, strErr);
                            if (bResult) {
                                if (CollectionUtil.isNotEmpty(tmpMessageList)) {
                                    // 将消息保存到数据库
                                    UserDbManager.getInstance(mContext).saveTextMessage(tmpMessageList, strErr);
                                    // Sorted newest first so that element 0 holds the latest time;
                                    // times that do not parse count as 0.
                                    Collections.sort(tmpMessageList, new Comparator<PubDef.GwMessage>() {
                                        public int compare(PubDef.GwMessage t1, PubDef.GwMessage t2) {
                                            long t1Time = StringUtil.getLong(t1.time, 0L);
                                            long t2Time = StringUtil.getLong(t2.time, 0L);
                                            if (t1Time > t2Time) {
                                                return -1;
                                            } else if (t1Time < t2Time) {
                                                return 1;
                                            } else {
                                                return 0;
                                            }
                                        }
                                    });
                                    lastServerDczfMsgTime = StringUtil.getLong(tmpMessageList.get(0).time, 0L);
                                }
                            }
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initLocalDczfMsgData();
                                }
                            });
                        }
                    });
                } else {
                    initLocalDczfMsgData();
                }
            }
        }
    }

    /**
     * Shows the blue icon when everything is chosen and the grey one otherwise.
     */
    private void refreshSelAllView() {
        if (mIsSelAll) {
            upload_select_blue_iv.setVisibility(View.VISIBLE);
            upload_select_gray_iv.setVisibility(View.GONE);
        } else {
            upload_select_blue_iv.setVisibility(View.GONE);
            upload_select_gray_iv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets the sort icon to the drop image; the tab handlers call it together with replacing
     * filterBean.
     */
    private void refreshSortTimeIv() {
        sortImgTime.setImageResource(R.mipmap.drop);
    }

    /**
     * Switches the tab header and list containers between pending and submitted; the active tab's
     * label is disabled so tapping it again does nothing. Submitted business "1" reuses the
     * expandable list, and other submitted businesses use the plain list.
     */
    private void refreshUploadTypeView() {
        if (mUploadType == WEI_UPLOAD) {
            tv_yi_upload.setTextColor(Color.parseColor("#2F86FA"));
            tv_wei_upload.setTextColor(Color.parseColor("#FFFFFF"));
            tv_wei_upload.setBackgroundResource(R.drawable.left_1);
            tv_yi_upload.setBackgroundResource(R.drawable.right_2);
            tv_wei_upload.setEnabled(false);
            tv_yi_upload.setEnabled(true);
            rl_upload_btn.setVisibility(View.VISIBLE);
            emptyTipView.setVisibility(View.VISIBLE);
            data_yi_upload_lv.setVisibility(View.GONE);
            data_wei_upload_lv.setVisibility(View.GONE);
            upload_selectall.setVisibility(View.INVISIBLE);
            expandWeiUploadExlist.setVisibility(View.VISIBLE);
            filterTitleLl.setVisibility(View.GONE);
            // 一般任务云盘
            if (mTaskBiz != null && mTaskBiz.getId() != null && "1".equals(mTaskBiz.getId())) {
                ybrw_group.setVisibility(View.VISIBLE);
                ybrw_biz_divider.setVisibility(View.VISIBLE);
                iv_ybrw_sel.setVisibility(View.VISIBLE);
            } else {
                ybrw_group.setVisibility(View.GONE);
                ybrw_biz_divider.setVisibility(View.GONE);
            }
        } else {
            tv_yi_upload.setTextColor(Color.parseColor("#FFFFFF"));
            tv_wei_upload.setTextColor(Color.parseColor("#2F86FA"));
            tv_wei_upload.setBackgroundResource(R.drawable.left_2);
            tv_yi_upload.setBackgroundResource(R.drawable.right_1);
            tv_wei_upload.setEnabled(true);
            tv_yi_upload.setEnabled(false);
            rl_upload_btn.setVisibility(View.GONE);
            emptyTipView.setVisibility(View.GONE);
            upload_selectall.setVisibility(View.INVISIBLE);
            filterTitleLl.setVisibility(View.GONE);
            ybrw_group.setVisibility(View.VISIBLE);
            ybrw_biz_divider.setVisibility(View.VISIBLE);
            tv_ybrw_cloud_open.setVisibility(View.GONE);
            iv_ybrw_sel.setVisibility(View.GONE);

            if (mTaskBiz != null && mTaskBiz.getId() != null && "1".equals(mTaskBiz.getId())) {
                data_yi_upload_lv.setVisibility(View.GONE);
                data_wei_upload_lv.setVisibility(View.GONE);
                expandWeiUploadExlist.setVisibility(View.VISIBLE);
            } else {
                data_yi_upload_lv.setVisibility(View.VISIBLE);
                data_wei_upload_lv.setVisibility(View.GONE);
                expandWeiUploadExlist.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the empty placeholder first; the tab-specific method shows it again when that tab has
     * no rows.
     */
    private void setData(int uploadType) {
        activity_data_upload_none.setVisibility(View.GONE);
        if (uploadType == WEI_UPLOAD) {
            setWeiData();
        } else if (uploadType == YI_UPLOAD) {
            setYiData();
        }
    }

    /**
     * Chooses the source list by business id, shows the placeholder when it is empty, and
     * otherwise binds or refreshes the matching adapter and expands every group.
     */
    private void setWeiData() {
        boolean hasCheckedData = false;
        if ("1".equals(mTaskBiz.getId())) {
            hasCheckedData = CollectionUtil.isNotEmpty(wtjGroupPrjTbs);
            tv_ybrw_bizname.setText(StringUtil.getString(mTaskBiz.getName(), ""));
        } else {
            if ("7".equals(mTaskBiz.getId())) {
                hasCheckedData = CollectionUtil.isNotEmpty(allWtjJflzList);
            } else {
                hasCheckedData = CollectionUtil.isNotEmpty(allWtjPrjList);
            }
        }
        if (!hasCheckedData) {// 暂无数据
            rl_upload_btn.setVisibility(View.GONE);
            expandWeiUploadExlist.setVisibility(View.GONE);
            ybrw_group.setVisibility(View.GONE);
            activity_data_upload_none.setVisibility(View.VISIBLE);
            tv_data_upload_none_name.setText("您暂时没有待提交数据");

            // 刷新图班数据，只更新数据
            if ("1".equals(mTaskBiz.getId())) {
                // The existing adapter still gets the now empty group list so it drops its old
                // rows.
                if (taskYbrwPrjTbUploadWeiExAdapter != null && wtjGroupPrjTbs != null) {
                    taskYbrwPrjTbUploadWeiExAdapter.setGroupPrjTbs(wtjGroupPrjTbs);
                }
            }
        } else {// 有数据
            rl_upload_btn.setVisibility(View.VISIBLE);
            expandWeiUploadExlist.setVisibility(View.VISIBLE);
            if ("1".equals(mTaskBiz.getId())) {
                ybrw_group.setVisibility(View.VISIBLE);
                // The child-click listener is set only when the adapter is first created. Later
                // calls reuse it, which works because it reads wtjGroupPrjTbs, a list that is
                // cleared and refilled in place.
                if (taskYbrwPrjTbUploadWeiExAdapter == null) {
                    taskYbrwPrjTbUploadWeiExAdapter = new TaskYbrwPrjTbUploadWeiExAdapter(mContext, wtjGroupPrjTbs);
                    expandWeiUploadExlist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                        // Toggles the tapped gallery and marks its project selected when all its
                        // galleries are. It then recounts every selected gallery and sets the
                        // overall select-all flag, false as soon as one is unselected. Returning
                        // true tells the list the click was handled.
                        @Override
                        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                            List<Gallery> galleryList = wtjGroupPrjTbs.get(groupPosition).getGalleryList();
                            if (galleryList != null) {
                                Gallery g = galleryList.get(childPosition);
                                g.setSelected(!g.isSelected());
                            }
                            boolean isPrjAllChecked = true;
                            for (Gallery g2 : galleryList) {
                                if (!g2.isSelected()) {
                                    isPrjAllChecked = false;
                                }
                            }
                            wtjGroupPrjTbs.get(groupPosition).setPrjSel(isPrjAllChecked);

                            isYbrwWtjSelAll = true;
                            int count = 0;
                            for (GroupPrjTb item : wtjGroupPrjTbs) {
                                List<Gallery> galleryList2 = item.getGalleryList();
                                if (galleryList2 != null) {
                                    for (Gallery g : galleryList2) {
                                        if (g.isSelected()) {
                                            count++;
                                        } else {
                                            isYbrwWtjSelAll = false;
                                        }
                                    }
                                }
                            }
                            refreshYbrwWtjSelView(isYbrwWtjSelAll);
                            setUploadNum(count);

                            taskYbrwPrjTbUploadWeiExAdapter.notifyDataSetChanged();
                            return true;
                        }

                    });
                } else {
                    taskYbrwPrjTbUploadWeiExAdapter.setGroupPrjTbs(wtjGroupPrjTbs);
                }
                expandWeiUploadExlist.setAdapter(taskYbrwPrjTbUploadWeiExAdapter);
                for (int i = 0; i < wtjGroupPrjTbs.size(); i++) {
                    expandWeiUploadExlist.expandGroup(i);
                }
            } else {
                // The jflz group wraps allWtjJflzList itself, so selection flags set through the
                // group are the ones later read from that list.
                if ("7".equals(mTaskBiz.getId())) {
                    groupPrjs.clear();
                    GroupPrj groupPrj1 = new GroupPrj();
                    groupPrj1.setGroupName(mTaskBiz.getName());
                    groupPrj1.setJflzFwList(allWtjJflzList);
                    groupPrj1.setGALLERY_TYPE(908);
                    groupPrjs.add(groupPrj1);
                    if (jflzUploadWeiExAdapter == null) {
                        jflzUploadWeiExAdapter = new TaskJflzUploadWeiExAdapter(mContext, groupPrjs);
                        expandWeiUploadExlist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                            // Keeps the selection within one group by clearing every other group's
                            // fws first. It then toggles the tapped fw, marks the group selected
                            // when all its fws are, and shows the total count. With the single
                            // group built above, the clearing loop finds no other group.
                            @Override
                            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                                GroupPrj groupPrj = groupPrjs.get(groupPosition);
                                if (groupPrj != null) {
                                    // 不同组置为false
                                    for (GroupPrj innerGP : groupPrjs) {
                                        if (!innerGP.equals(groupPrj)) {
                                            innerGP.setSelect(false);
                                            List<Gallery> jflzFwList = innerGP.getJflzFwList();
                                            if (jflzFwList != null) {
                                                for (Gallery g : jflzFwList) {
                                                    g.setSelected(false);
                                                }
                                            }
                                        }
                                    }

                                    List<Gallery> jflzFwList = groupPrj.getJflzFwList();
                                    if (jflzFwList != null) {
                                        Gallery task = jflzFwList.get(childPosition);
                                        task.setSelected(!task.isSelected());
                                    }
                                    // 赋值组状态
                                    boolean isAll = true;
                                    for (Gallery task : jflzFwList) {
                                        if (!task.isSelected()) {
                                            isAll = false;
                                        }
                                    }
                                    groupPrj.setSelect(isAll);
                                }
                                // 更新待上传数
                                int count = 0;
                                for (GroupPrj prj : groupPrjs) {
                                    List<Gallery> jflzFwList = prj.getJflzFwList();
                                    if (jflzFwList != null) {
                                        for (Gallery g : jflzFwList) {
                                            if (g.isSelected()) {
                                                count++;
                                            }
                                        }
                                    }
                                }
                                setUploadNum(count);
                                jflzUploadWeiExAdapter.notifyDataSetChanged();
                                return true;
                            }
                        });
                    } else {
                        jflzUploadWeiExAdapter.setGroupPrjs(groupPrjs);
                    }
                    expandWeiUploadExlist.setAdapter(jflzUploadWeiExAdapter);
                    for (int i = 0; i < groupPrjs.size(); i++) {
                        expandWeiUploadExlist.expandGroup(i);
                    }
                } else {
                    groupPrjs.clear();
                    GroupPrj groupPrj1 = new GroupPrj();
                    groupPrj1.setGroupName(mTaskBiz.getName());
                    groupPrj1.setTaskPrjList(allWtjPrjList);
                    groupPrj1.setGALLERY_TYPE(908);
                    groupPrjs.add(groupPrj1);
                    if (taskOtherUploadWeiExAdapter == null) {
                        taskOtherUploadWeiExAdapter = new TaskOtherUploadWeiExAdapter(mContext, groupPrjs);
                        expandWeiUploadExlist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                            // Same single-group rule for project rows: other groups are cleared,
                            // the tapped project toggled, the group flag set when all are
                            // selected, and the selected projects counted.
                            @Override
                            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                                GroupPrj groupPrj = groupPrjs.get(groupPosition);
                                if (groupPrj != null) {
                                    // 不同组置为false
                                    for (GroupPrj innerGP : groupPrjs) {
                                        if (!innerGP.equals(groupPrj)) {
                                            innerGP.setSelect(false);
                                            List<TaskPrj> prjList = innerGP.getTaskPrjList();
                                            if (prjList != null) {
                                                for (TaskPrj task : prjList) {
                                                    task.setSelect(false);
                                                }
                                            }
                                        }
                                    }

                                    List<TaskPrj> prjList = groupPrj.getTaskPrjList();
                                    if (prjList != null) {
                                        TaskPrj task = prjList.get(childPosition);
                                        task.setSelect(!task.isSelect());
                                    }
                                    // 赋值组状态
                                    boolean isAll = true;
                                    for (TaskPrj task : prjList) {
                                        if (!task.isSelect()) {
                                            isAll = false;
                                        }
                                    }
                                    groupPrj.setSelect(isAll);
                                }
                                // 更新待上传数
                                int count = 0;
                                for (GroupPrj prj : groupPrjs) {
                                    List<TaskPrj> prjList = prj.getTaskPrjList();
                                    if (prjList != null) {
                                        for (TaskPrj task : prjList) {
                                            if (task.isSelect()) {
                                                count++;
                                            }
                                        }
                                    }
                                }
                                setUploadNum(count);
                                taskOtherUploadWeiExAdapter.notifyDataSetChanged();
                                return true;
                            }
                        });
                    } else {
                        taskOtherUploadWeiExAdapter.setGroupPrjs(groupPrjs);
                    }
                    expandWeiUploadExlist.setAdapter(taskOtherUploadWeiExAdapter);
                    for (int i = 0; i < groupPrjs.size(); i++) {
                        expandWeiUploadExlist.expandGroup(i);
                    }
                }

            }
        }
    }

    /**
     * Hides the upload controls and shows the submitted rows, or the placeholder when the list for
     * this business id is empty. Business "1" uses the expandable list with all groups expanded;
     * "7" and the others use the plain list with their own adapter.
     */
    private void setYiData() {
        rl_upload_btn.setVisibility(View.GONE);
        tv_ybrw_bizname.setText(StringUtil.getString(mTaskBiz.getName(), ""));
        boolean hasCheckedData = false;
        if ("1".equals(mTaskBiz.getId())) {
            hasCheckedData = CollectionUtil.isNotEmpty(ytjGroupPrjTbs);
        } else {
            if ("7".equals(mTaskBiz.getId())) {
                hasCheckedData = CollectionUtil.isNotEmpty(allYtjJflzList);
            } else {
                hasCheckedData = CollectionUtil.isNotEmpty(allYtjPrjList);
            }
        }
        if (!hasCheckedData) {// 暂无数据
            activity_data_upload_none.setVisibility(View.VISIBLE);
            data_yi_upload_lv.setVisibility(View.GONE);
            expandWeiUploadExlist.setVisibility(View.GONE);
            ybrw_group.setVisibility(View.GONE);
            ybrw_biz_divider.setVisibility(View.GONE);
            tv_data_upload_none_name.setText("您暂时没有已提交数据");
        } else {// 有数据
            ybrw_group.setVisibility(View.VISIBLE);
            ybrw_biz_divider.setVisibility(View.VISIBLE);
            if ("1".equals(mTaskBiz.getId())) {
                expandWeiUploadExlist.setVisibility(View.VISIBLE);
                if (taskYbrwPrjTbUploadYiExAdapter == null) {
                    taskYbrwPrjTbUploadYiExAdapter = new TaskYbrwPrjTbUploadExAdapter(mContext, ytjGroupPrjTbs);
                } else {
                    taskYbrwPrjTbUploadYiExAdapter.setGroupPrjTbs(ytjGroupPrjTbs);
                }
                expandWeiUploadExlist.setAdapter(taskYbrwPrjTbUploadYiExAdapter);
                for (int i = 0; i < ytjGroupPrjTbs.size(); i++) {
                    expandWeiUploadExlist.expandGroup(i);
                }
            } else {
                if ("7".equals(mTaskBiz.getId())) {
                    data_yi_upload_lv.setVisibility(View.VISIBLE);
                    if (jflzYiUploadAdapter == null) {
                        jflzYiUploadAdapter = new TaskJflzUploadAdapter(allYtjJflzList, YI_UPLOAD);
                    } else {
                        jflzYiUploadAdapter.setPrjList(allYtjJflzList, YI_UPLOAD);
                    }
                    data_yi_upload_lv.setAdapter(jflzYiUploadAdapter);
                } else {
                    data_yi_upload_lv.setVisibility(View.VISIBLE);
                    if (yi_otherUploadAdapter == null) {
                        yi_otherUploadAdapter = new TaskOtherUploadAdapter(allYtjPrjList, YI_UPLOAD);
                    } else {
                        yi_otherUploadAdapter.setPrjList(allYtjPrjList, YI_UPLOAD);
                    }
                    data_yi_upload_lv.setAdapter(yi_otherUploadAdapter);
                }
            }
        }
    }

    /**
     * 显示确认对话框
     */
    private void showComfrimDlg(String content, String title,
                                MessageDialog2.OnMessageListener messageListener) {
        // Shows a MessageDialog2 with 否 and 是 buttons; setSize is called after show.
        MessageDialog2 dialog2 = new MessageDialog2(mContext, title, content, 1);
        dialog2.setListener(messageListener);
        dialog2.setButtonTexts("否", "是");
        dialog2.show();
        dialog2.setSize(0.85, 0.22);
    }

    /**
     * Lists sortBeans in a full-screen popup. Tapping an option marks only that one selected,
     * redraws, and dismisses 200 ms later on the main thread. On dismiss the selected label sets
     * the direction, "时间从远到近" giving ASC and the other DESC, and the current tab is re-sorted and
     * redrawn.
     */
    private void showPopupWindow(View view) {
        View popews = LayoutInflater.from(mContext).inflate(
                R.layout.pop_layout, null);
        RecyclerView rv = (RecyclerView) popews.findViewById(R.id.pop_recycler);
        LinearLayout ll = (LinearLayout) popews.findViewById(R.id.ll_dis_pop);
        // Tapping the area outside the list closes the popup without changing the sort.
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        popAdapter = new com.wenld.multitypeadapter.CommonAdapter(mContext, SortOption.class,
                R.layout.item_pop_layout) {
            @Override
            protected void convert(com.wenld.multitypeadapter.base.ViewHolder holder, Object o,
                                   int position) {
                final SortOption item = (SortOption) o;
                View layout = holder.getView(R.id.item_layout);
                TextView nameTv = (TextView) holder.getView(R.id.name_tv);
                layout.setSelected(item.selected);
                nameTv.setText(item.label);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (SortOption sort : sortBeans) {
                            if (sort.label.equals(item.label)) {
                                sort.selected = true;
                            } else {
                                sort.selected = false;
                            }
                        }
                        popAdapter.notifyDataSetChanged();
                        // The 200 ms delay lets the new highlight show before the popup closes.
                        Observable.timer(200L, TimeUnit.MILLISECONDS)
                                .compose(RxJavaUtil.transformerToMain())
                                .subscribe(new Consumer() {
                                    @Override
                                    public void accept(Object aLong) {
                                        popupWindow.dismiss();
                                    }
                                });
                    }
                });
            }
        };
        popupWindow = new PopupWindow(popews, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        rv.setAdapter(popAdapter);
        popAdapter.setItems(sortBeans);
        popupWindow.setFocusable(true);
        PopupWindowUtil.showAsDropDown(popupWindow, view, 0, 2, Gravity.BOTTOM);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (sortBeans != null) {
                    for (SortOption item : sortBeans) {
                        if (item.selected) {
                            timeTv.setText(item.label);
                            sortImgTime
                                    .setImageResource(R.drawable.v_arrow_task_blue_down);
                            // Labels are compared as text, so renaming an option in the
                            // constructor changes which direction it maps to.
                            if (item.label.equals("时间从远到近")) {
                                filterBean.setSort(FilterBean.SortInfo.ASC);
                            } else {
                                filterBean.setSort(FilterBean.SortInfo.DESC);
                            }
                            sortData(mUploadType);
                            setData(mUploadType);
                            break;
                        }
                    }
                }
            }
        });

    }

    /**
     * Sorts the filtered list of the given tab using the current filterBean.
     */
    private void sortData(int type) {
        if (type == WEI_UPLOAD) {
            sortData(filtWtjGalleryList, filterBean);
        } else {
            sortData(filtYtjGalleryList, filterBean);
        }
    }

    /**
     * 按最后修改时间排序
     */
    private void sortData(List<Gallery> src, FilterBean filterinfo) {
        // Sorts in place only when the sort field is f_lastmodifytime; any other field, or none,
        // leaves the order as it is. Times are compared as strings, so they order correctly only
        // while they share one fixed-width format.
        if (filterinfo.getSortField() == FilterBean.SortField.f_lastmodifytime) {
            if (filterinfo.getSort() == FilterBean.SortInfo.ASC) {
                // 按时间升序排序
                Collections.sort(src, new Comparator<Gallery>() {
                    public int compare(Gallery t1, Gallery t2) {
                        String t1Create = StringUtil.getString(
                                t1.getLastModifyTime(), "null", "");
                        String t2Create = StringUtil.getString(
                                t2.getLastModifyTime(), "null", "");
                        // 升序
                        return t1Create.compareTo(t2Create);
                    }
                });
            } else if (filterinfo.getSort() == FilterBean.SortInfo.DESC) {
                // 按时间降序排序
                Collections.sort(src, new Comparator<Gallery>() {
                    public int compare(Gallery t1, Gallery t2) {
                        String t1Create = StringUtil.getString(
                                t1.getLastModifyTime(), "null", "");
                        String t2Create = StringUtil.getString(
                                t2.getLastModifyTime(), "null", "");
                        // 降序
                        return t2Create.compareTo(t1Create);
                    }
                });
            }
        }
    }

    /**
     * Downloads one cloud query result and imports it, skipping ids that are empty or already
     * stored. The service record is saved as type 2, state 0, linked to the gallery id. After
     * download the file is expected at CLOUD_TEMP_PATH/<id>.db; a missing file stops the import,
     * and an empty file stores state 3 instead of importing.
     */
    private void synGalleryCloud(String cloudQueryFileId, String galleryId) {
        if (!TextUtils.isEmpty(cloudQueryFileId)
                && !CloudDbManager.getInstance(mContext).isExistCloudId(cloudQueryFileId, strErr)) {
            // 根据云查询ID获取云查询信息
            CloudService service = app.getSurveyLogic().getCloudResultById(cloudQueryFileId, strErr);
            if (service != null) {
                service.type = 2;
                service.state = 0;
                service.missionId = galleryId;
                boolean bResult = CloudDbManager.getInstance(mContext).addNewCloudToDb(service, strErr);
                if (!bResult) {
                    Log.e("haha", "synGalleryCloud : " + strErr);
                    strErr.append("云查询写入失败");
                }
                String cloudFileUrl = service.url;
                if (!TextUtils.isEmpty(cloudFileUrl)) {
                    // 下载云查询文件
                    bResult = app.getSurveyLogic().downloadCloudResult(service.id, service.url, strErr);
                    if (!bResult) {
                        Log.e("haha", "synGalleryCloud downloadCloudResult: " + strErr);
                    } else {
                        // 查看文件是否存在，不存在 不走后面
                        String path = SurveyApp.CLOUD_TEMP_PATH + File.separator + service.id + ".db";
                        // The download call reporting success is not enough; the file must also be
                        // present before it is read.
                        boolean exist = FileUtil.isFileExist(path);
                        if (!exist) {
                            Log.e("haha", "synGalleryCloud: 数据下载失败" + strErr);
                            return;
                        }
                        // 查看下载的文件是否为0kb 并更新云查询信息
                        try {
                            long fileSize = FileUtil.getFileSize(path);
                            // A zero-byte file records state 3 on the service and ends here
                            // without importing.
                            if (fileSize == 0) {
                                service.state = 3;
                                boolean updateCloudAnalyzeState = CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(service, strErr);
                                if (!updateCloudAnalyzeState) {
                                    Log.e("haha", "run: " + strErr);
                                }
                                return;
                            }
                        } catch (IOException e) {
                            Log.e("haha", "synGalleryCloud: 获取文件大小失败：" + e.getMessage());
                            return;
                        }
                        // 导入云查询
                        boolean importCloud = CloudDbManager.getInstance(mContext).importCloudFromDownload(app.getCloudNodeList(), path, strErr);
                        if (!importCloud) {
                            Log.e("haha", "synGalleryCloud: 云查询数据导入失败：" + strErr);
                        }
                    }
                }
            } else {
                // The failure text is added only when the lookup already left an error in strErr.
                if (strErr.length() > 0) {
                    strErr.append("获取云查询信息失败");
                }
            }
        }
    }

    /**
     * Looks up every cloud service for the request id, stores the first service's request id on
     * the gallery, and syncs each service. An empty id, a failed lookup or an empty result does
     * nothing.
     */
    private void synGalleryCloudByRequestId(String requestId, String dailyTaskId) {
        if (TextUtils.isEmpty(requestId)) return;
        List<CloudService> data = new ArrayList<>();
        boolean bResult = app.getSurveyLogic().getCloudServicesByRequestId(requestId, data, strErr);
        if (bResult) {
            if (CollectionUtil.isEmpty(data)) {
                return;
            }
            if (data.size() > 0 && data.get(0) != null && !TextUtils.isEmpty(data.get(0).requestId)) {
                bResult = GalleryDao.getInstance(mContext.getApplicationContext()).updateGalleryRequestId(dailyTaskId, data.get(0).requestId, strErr);
            }
            for (CloudService service : data) {
                synGalleryCloud(service.id, dailyTaskId);
            }
        }
    }

    /**
     * Starts a sync covering the time from this business's last recorded sync up to now; with no
     * record, or one with no business id, it starts at 0 and fetches everything.
     */
    private void syncDczf() {
        String bizId = mTaskBiz.getId();
        long lastSyncTimeLong = 0;
        TaskLoadRecord taskLoadRecord = GalleryDao.getInstance(mContext).getBizLastSyncRecord(bizId, strErr);
        if (taskLoadRecord != null && !TextUtils.isEmpty(taskLoadRecord.getBizId())) {
            lastSyncTimeLong = taskLoadRecord.getTime();
        }
        long currTimeLong = System.currentTimeMillis();
        SyncTask(bizId, lastSyncTimeLong, currTimeLong);
    }

    /**
     * Posts to the UI thread, where it updates the dialog. When progress equals needImportNum as
     * read at that moment, it closes the dialog after 500 ms and records the sync. Example: 3
     * assign messages give calls with 1, 2 and 3, and only the call with 3 finishes.
     */
    private void syncDialogProgress(int progress, String bizId, long startTime, long endTime) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.updateProgress(progress, needImportNum);
                }
                if (progress == needImportNum) {
                    // Created inside the UI runnable, so this handler runs the delayed close on
                    // the main looper.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            afterFinishSync(bizId, startTime, endTime, true);
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * After a reload replaces the business "1" gallery objects, selection is restored by matching
     * ids against the kept list; ids not found stay unselected.
     */
    private void reselectYbrwGalleries(List<Gallery> uploadGalleryList) {
        for (GroupPrjTb item : wtjGroupPrjTbs) {
            List<Gallery> galleryList = item.getGalleryList();
            if (galleryList != null) {
                for (Gallery g : galleryList) {
                    for (Gallery u : uploadGalleryList) {
                        if (g.getId().equals(u.getId())) {
                            g.setSelected(true);
                        }
                    }
                }
            }
        }
        if (taskYbrwPrjTbUploadWeiExAdapter != null) {
            taskYbrwPrjTbUploadWeiExAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Unregisters and clears the field so that a later initBroadcast registers again.
     */
    private void unregistBroadcast() {
        if (mDczfMsgBroadcastReceiver != null) {
            mContext.unregisterReceiver(mDczfMsgBroadcastReceiver);
            mDczfMsgBroadcastReceiver = null;
        }
    }

    /**
     * Checks online login, network and a non-empty selection before starting; upLoadState and
     * syncOrgan go to GalleryUploader unchanged.
     */
    private void upload(final int upLoadState, final boolean syncOrgan) {
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        List<Gallery> uploadGalleryList = getUploadGalleryList();
        if (uploadGalleryList.size() == 0) {
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }
        uploadData(upLoadState, syncOrgan);
    }

    /**
     * Shows a new non-cancelable progress dialog. A plain thread then builds the temporary upload
     * database and uploads, and a failed build sends what 12 with the error text. Both steps call
     * the selection getters again on that thread, so the DAO queries in getOtherUploadGalleryList
     * also run there.
     */
    private void uploadData(final int upLoadState, final boolean syncOrgan) {
        uploadDialog = new DataExportDialog(mContext);
        String content = " <font color=\"#333333\">打包上传至</font>"
                + "<font color=\"#fa5148\">云端</font>";
        uploadDialog.setTitle(Html.fromHtml(content));
        uploadDialog.setDetailVisible(true);
        uploadDialog.setCancelable(false);
        uploadDialog.show();
        uploadDialog.setCancelVisible(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean bResult = GalleryUploader.getInstance(TaskUploadActivity.this).buildUptmpDb(strErr, mTaskBiz.getId(), getUploadGalleryList(), getOtherUploadPrjList());
                if (!bResult) {
                    Message message = new Message();
                    message.what = 12;
                    message.obj = strErr.toString();
                    handler.sendMessage(message);
                    return;
                }
                GalleryUploader.getInstance(TaskUploadActivity.this).uploadGalleries(
                        app, mTaskBiz.getId(), upLoadState,
                        syncOrgan, getUploadGalleryList(), getOtherUploadPrjList(), handler, strErr);
            }
        }).start();
    }

    /**
     * Checks the selected galleries' media first, and with nothing lost goes straight to the
     * confirm dialog. Otherwise the LoseDialog offers to continue. All-lost galleries are dropped
     * from the local list, their database reset having already happened in checkGallerys. Lost
     * media of partly lost ones are deleted, then the pending list is reloaded and the selection
     * restored. Example: selecting A (all lost), B (partly lost) and C removes A, trims B, and
     * reselects B and C.
     */
    private void uploadToCould() {
        if (getUploadGalleryList().size() == 0) {
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }
        final List<Gallery> uploadGalleryList = getUploadGalleryList();

        checkGallerys(uploadGalleryList);
        // Nothing lost: no dialog, straight to the confirm step.
        if (partImgsGallery.size() == 0 && noImgsGallery.size() == 0) {//都有照片
            uploadToWorkSpaceSyn();
        } else if (noImgsGallery.size() != 0 && partImgsGallery.size() != 0) {//都有遗漏
            if (loseTipDialog != null) {
                loseTipDialog.show();
                StringBuffer sb = new StringBuffer();
                sb.append("是: 系统将遗失照片的记录删除,保障正常提交!").append("\n")
                        .append("否: 终止提交!");
                loseTipDialog.setContent(sb.toString());
                loseTipDialog.setListener(new LoseDialog.OnLoseListener() {
                    @Override
                    public void onOk() {
                        loseTipDialog.dismiss();
                        for (Gallery gallery : noImgsGallery) {
                            // noImgsGallery holds the very objects of this list, since
                            // checkGallerys was given it, so equals finds and removes exactly
                            // those items.
                            for (Iterator<Gallery> it1 = uploadGalleryList.iterator(); it1.hasNext(); ) {
                                Gallery temp = it1.next();
                                if (temp.equals(gallery)) {
                                    it1.remove();
                                    break;
                                }
                            }
                        }
                        boolean isDealOk = true;
                        for (Gallery gallery : partImgsGallery) {
                            boolean deal = dealPartImgsTuban(gallery);
                            if (!deal) {
                                isDealOk = false;
                            }
                        }
                        // 刷新ui 重置选中状态
                        initWeiTaskData();
                        // The reload must come before reselecting: it creates new objects, and the
                        // selection is copied onto them from uploadGalleryList by id or through
                        // compareTaskPrjAndGallery.
                        reselectYbrwGalleries(uploadGalleryList);
                        if (CollectionUtil.isNotEmpty(uploadGalleryList)) {
                            if (CollectionUtil.isNotEmpty(allWtjPrjList)) {
                                for (TaskPrj prj : allWtjPrjList) {
                                    for (Gallery g : uploadGalleryList) {
                                        if (compareTaskPrjAndGallery(prj, g)) {
                                            prj.setSelect(true);
                                        }
                                    }
                                }
                            }
                            if (CollectionUtil.isNotEmpty(allWtjJflzList)) {
                                for (Gallery prj : allWtjJflzList) {
                                    for (Gallery g : uploadGalleryList) {
                                        if (prj.getId().equals(g.getId())) {
                                            prj.setSelected(true);
                                        }
                                    }
                                }
                            }
                        }
                        if (taskOtherUploadWeiExAdapter != null) {
                            taskOtherUploadWeiExAdapter.notifyDataSetChanged();
                        }
                        if (jflzUploadWeiExAdapter != null) {
                            jflzUploadWeiExAdapter.notifyDataSetChanged();
                        }
                        // When a partial clean-up failed, the list has still been reloaded and
                        // reselected; only the confirm step is skipped.
                        if (isDealOk) {
                            uploadToWorkSpaceSyn();
                        } else {
                            ToastUtil.showMsg(mContext, "处理记录异常!");
                        }
                    }

                    // Declining only reloads the pending list, which drops the selection on the
                    // new objects; database changes already made by checkGallerys stay.
                    @Override
                    public void onNo() {
                        loseTipDialog.dismiss();
                        // 刷新ui
                        initWeiTaskData();
                        if (taskOtherUploadWeiExAdapter != null) {
                            taskOtherUploadWeiExAdapter.notifyDataSetChanged();
                        }
                        if (jflzUploadWeiExAdapter != null) {
                            jflzUploadWeiExAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        } else if (partImgsGallery.size() != 0 && noImgsGallery.size() == 0) {//部分遗漏
            if (loseTipDialog != null) {
                loseTipDialog.show();
                StringBuffer sb = new StringBuffer();
                sb.append("是: 系统将遗失照片的记录删除,保障正常提交!").append("\n")
                        .append("否: 终止提交!");
                loseTipDialog.setContent(sb.toString());
                loseTipDialog.setListener(new LoseDialog.OnLoseListener() {
                    @Override
                    public void onOk() {
                        // Only partly lost galleries exist on this path, so no item is removed
                        // before their lost media are deleted.
                        boolean isDealOk = true;
                        for (Gallery gallery : partImgsGallery) {
                            boolean deal = dealPartImgsTuban(gallery);
                            if (!deal) {
                                isDealOk = false;
                            }
                        }
                        loseTipDialog.dismiss();
                        // 刷新ui 重置选中状态
                        initWeiTaskData();
                        reselectYbrwGalleries(uploadGalleryList);
                        if (CollectionUtil.isNotEmpty(uploadGalleryList)) {
                            if (CollectionUtil.isNotEmpty(allWtjPrjList)) {
                                for (TaskPrj prj : allWtjPrjList) {
                                    for (Gallery g : uploadGalleryList) {
                                        if (compareTaskPrjAndGallery(prj, g)) {
                                            prj.setSelect(true);
                                        }
                                    }
                                }
                            }
                            if (CollectionUtil.isNotEmpty(allWtjJflzList)) {
                                for (Gallery prj : allWtjJflzList) {
                                    for (Gallery g : uploadGalleryList) {
                                        if (prj.getId().equals(g.getId())) {
                                            prj.setSelected(true);
                                        }
                                    }
                                }
                            }
                        }
                        if (taskOtherUploadWeiExAdapter != null) {
                            taskOtherUploadWeiExAdapter.notifyDataSetChanged();
                        }
                        if (jflzUploadWeiExAdapter != null) {
                            jflzUploadWeiExAdapter.notifyDataSetChanged();
                        }
                        if (isDealOk) {
                            uploadToWorkSpaceSyn();
                        } else {
                            ToastUtil.showMsg(mContext, "处理记录异常!");
                        }
                    }

                    @Override
                    public void onNo() {
                        loseTipDialog.dismiss();
                        // 刷新ui
                        initWeiTaskData();
                        if (taskOtherUploadWeiExAdapter != null) {
                            taskOtherUploadWeiExAdapter.notifyDataSetChanged();
                        }
                        if (jflzUploadWeiExAdapter != null) {
                            jflzUploadWeiExAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        } else if (partImgsGallery.size() == 0 && noImgsGallery.size() != 0) {//全部遗漏
            if (loseTipDialog != null) {
                loseTipDialog.show();
                StringBuffer sb = new StringBuffer();
                sb.append("是: 系统将遗失照片的记录删除,保障正常提交!").append("\n")
                        .append("否: 终止提交!");
                loseTipDialog.setContent(sb.toString());
                loseTipDialog.setListener(new LoseDialog.OnLoseListener() {
                    @Override
                    public void onOk() {
                        loseTipDialog.dismiss();
                        for (Gallery gallery : noImgsGallery) {
                            for (Iterator<Gallery> it1 = uploadGalleryList.iterator(); it1.hasNext(); ) {
                                Gallery temp = it1.next();
                                if (temp.equals(gallery)) {
                                    it1.remove();
                                    break;
                                }
                            }
                        }
                        boolean isDealOk = true;
                        for (Gallery gallery : partImgsGallery) {
                            boolean deal = dealPartImgsTuban(gallery);
                            if (!deal) {
                                isDealOk = false;
                            }
                        }
                        // 刷新ui 重置选中状态
                        initWeiTaskData();
                        reselectYbrwGalleries(uploadGalleryList);
                        if (CollectionUtil.isNotEmpty(uploadGalleryList)) {
                            if (CollectionUtil.isNotEmpty(allWtjPrjList)) {
                                for (TaskPrj prj : allWtjPrjList) {
                                    for (Gallery g : uploadGalleryList) {
                                        if (compareTaskPrjAndGallery(prj, g)) {
                                            prj.setSelect(true);
                                        }
                                    }
                                }
                            }
                            if (CollectionUtil.isNotEmpty(allWtjJflzList)) {
                                for (Gallery prj : allWtjJflzList) {
                                    for (Gallery g : uploadGalleryList) {
                                        if (prj.getId().equals(g.getId())) {
                                            prj.setSelected(true);
                                        }
                                    }
                                }
                            }
                        }
                        if (taskOtherUploadWeiExAdapter != null) {
                            taskOtherUploadWeiExAdapter.notifyDataSetChanged();
                        }
                        if (jflzUploadWeiExAdapter != null) {
                            jflzUploadWeiExAdapter.notifyDataSetChanged();
                        }
                        if (isDealOk) {
                            uploadToWorkSpaceSyn();
                        } else {
                            ToastUtil.showMsg(mContext, "处理记录异常!");
                        }
                    }

                    @Override
                    public void onNo() {
                        loseTipDialog.dismiss();
                        // 刷新ui
                        initWeiTaskData();
                        if (taskOtherUploadWeiExAdapter != null) {
                            taskOtherUploadWeiExAdapter.notifyDataSetChanged();
                        }
                        if (jflzUploadWeiExAdapter != null) {
                            jflzUploadWeiExAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    /**
     * With an organisation, asks whether to also sync to the organisation cloud and uploads with
     * state 1 and the checkbox as syncOrgan; without one it uploads with state 1 and false.
     */
    private void uploadToMy() {
        if (isHaveOrgan) {
            final AlertDialog builder = new AlertDialog.Builder(mContext).setView(R.layout.chose_other_syn_dialog_layout).create();
            builder.show();
            TextView titleTv = (TextView) builder.findViewById(R.id.title_tv);// 标题
            final ImageView choseIv = (ImageView) builder.findViewById(R.id.chose_iv);// 选择框
            TextView contenttTv = (TextView) builder.findViewById(R.id.content_tv);// 内容
            TextView okTv = (TextView) builder.findViewById(R.id.ok_tv);// 确定
            TextView cancelTv = (TextView) builder.findViewById(R.id.cancel_tv);// 取消

            String content = " <font color=\"#333333\">同步上传到单位云</font>"
                    + "<font color=\"#fa5148\">(单位：" + app.getMyAccount().institution + ")</font>";
            contenttTv.setText(Html.fromHtml(content));

            choseIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choseIv.setSelected(!choseIv.isSelected());
                }
            });
            okTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder.dismiss();
                    if (choseIv.isSelected()) {
                        // 同步上传
                        upload(1, true);
                    } else {
                        upload(1, false);
                    }
                }
            });
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder.dismiss();
                }
            });
        } else {
            upload(1, false);
        }
    }

    /**
     * 提交成果至工作组
     */
    private void uploadToMyWithoutSyn() {
        // After confirmation uploads with state 1 and no organisation sync.
        if (getUploadGalleryList().size() == 0) {
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }
        final TwoButtonDialog dialog = new TwoButtonDialog(mContext, "工作组", "工作组可查看提交的任务！");
        dialog.show();
        Display display = getWindowManager().getDefaultDisplay();
        // The dialog's width is set to the display width after show(), once the window exists.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = display.getWidth();
        dialog.getWindow().setAttributes(params);
        dialog.setLeftButtonText("取消");
        dialog.setRightButtonText("确定");

        dialog.setListener(new TwoButtonDialog.OnButtonClickListener() {
            @Override
            public void onLeftButtonClick() {
                dialog.dismiss();
            }

            @Override
            public void onRightButtonClick() {
                dialog.dismiss();
                upload(1, false);
            }
        });

    }

    /**
     * Same as uploadToMy but uploads with state 2; the checkbox decides syncOrgan.
     */
    private void uploadToOrgan() {
        if (isHaveOrgan) {
            final AlertDialog builder = new AlertDialog.Builder(mContext)
                    .setView(R.layout.chose_other_syn_dialog_layout).create();
            builder.show();
            TextView titleTv = (TextView) builder.findViewById(R.id.title_tv);// 标题
            final ImageView choseIv = (ImageView) builder
                    .findViewById(R.id.chose_iv);// 选择框
            TextView contenttTv = (TextView) builder.findViewById(R.id.content_tv);// 内容
            TextView okTv = (TextView) builder.findViewById(R.id.ok_tv);// 确定
            TextView cancelTv = (TextView) builder.findViewById(R.id.cancel_tv);// 取消

            String content = " <font color=\"#333333\">同步上传到单位云</font>"
                    + "<font color=\"#fa5148\">(单位："
                    + app.getMyAccount().institution + ")</font>";
            contenttTv.setText("同步上传到单位云?");
            choseIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choseIv.setSelected(!choseIv.isSelected());
                }
            });
            okTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder.dismiss();
                    if (choseIv.isSelected()) {
                        // 同步上传
                        upload(2, true);
                    } else {
                        upload(2, false);
                    }
                }
            });
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder.dismiss();
                }
            });
        } else {
            upload(2, false);
        }
    }

    /**
     * Asks for confirmation, adding the institution name when there is one, then uploads with
     * state 2 and organisation sync on.
     */
    private void uploadToOrganWithSyn() {
        if (getUploadGalleryList().size() == 0) {
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }
        String content = " <font color=\"#333333\">是否将地块/图斑上传到单位云盘？</font>";
        if (isHaveOrgan) {
            content = " <font color=\"#333333\">是否将地块/图斑上传到单位云盘？</font>"
                    + "<br>" + "<font color=\"#fa5148\">(单位："
                    + app.getMyAccount().institution + ")</font>";
        }
        final TwoButtonDialog dialog = new TwoButtonDialog(mContext, "单位云", Html.fromHtml(content));
        dialog.show();
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = display.getWidth();
        dialog.getWindow().setAttributes(params);
        dialog.setLeftButtonText("取消");
        dialog.setRightButtonText("确定");

        dialog.setListener(new TwoButtonDialog.OnButtonClickListener() {
            @Override
            public void onLeftButtonClick() {
                dialog.dismiss();
            }

            @Override
            public void onRightButtonClick() {
                dialog.dismiss();
                upload(2, true);
            }
        });
    }

    /**
     * 提交成果至单位云（无同步工作空间）
     */
    private void uploadToOrganWithoutSyn() {
        // Same question as uploadToOrganWithSyn, but uploads with state 2 and organisation sync
        // off.
        if (getUploadGalleryList().size() == 0) {
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }
        String content = " <font color=\"#333333\">是否将地块/图斑上传到单位云盘？</font>";
        if (isHaveOrgan) {
            content = " <font color=\"#333333\">是否将地块/图斑上传到单位云盘？</font>"
                    + "<br>" + "<font color=\"#fa5148\">(单位："
                    + app.getMyAccount().institution + ")</font>";
        }
        final TwoButtonDialog dialog = new TwoButtonDialog(mContext, "单位云", Html.fromHtml(content));
        dialog.show();
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = display.getWidth();
        dialog.getWindow().setAttributes(params);
        dialog.setLeftButtonText("取消");
        dialog.setRightButtonText("确定");

        dialog.setListener(new TwoButtonDialog.OnButtonClickListener() {
            @Override
            public void onLeftButtonClick() {
                dialog.dismiss();
            }

            @Override
            public void onRightButtonClick() {
                dialog.dismiss();
                upload(2, false);
            }
        });

    }

    /**
     * 提交外业成果至云端
     */
    private void uploadToWorkSpaceSyn() {
        // Final confirm step, reached from uploadToCould after the media checks; it re-reads the
        // selection from the current objects and uploads with state 2 and no organisation sync.
        if (getUploadGalleryList().size() == 0) {
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }
        final TwoButtonDialog dialog = new TwoButtonDialog(mContext, "提交外业成果", "是否将任务上传到云端？");
        dialog.show();
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = display.getWidth();
        dialog.getWindow().setAttributes(params);
        dialog.setLeftButtonText("取消");
        dialog.setRightButtonText("确定");

        dialog.setListener(new TwoButtonDialog.OnButtonClickListener() {
            @Override
            public void onLeftButtonClick() {
                dialog.dismiss();
            }

            @Override
            public void onRightButtonClick() {
                dialog.dismiss();
                upload(2, false);
            }
        });

    }

    /**
     * Fetches the business's messages between startTime and endTime on a worker thread into
     * messageList, then closes and drops the progress dialog on the UI thread. An empty result
     * finishes the sync with no new data; otherwise the messages are stored, sorted oldest first
     * and passed to handleTaskData.
     */
    public void SyncTask(final String bizId, final long startTime, final long endTime) {
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        Common.SetProgressDialog(mProgressDialog, 0);
        mProgressDialog.setTitle("数据获取中");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                bResult = app.getSurveyLogic().getBizTaskMessages(bizId, startTime, endTime, messageList, strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            // Setting it to null makes the next caller create a new dialog.
                            mProgressDialog = null;
                        }
                        if (!bResult) {
                            ToastUtil.showMsg(mContext, "获取数据失败：" + strErr);
                        } else {
                            if (CollectionUtil.isEmpty(messageList)) {
                                afterFinishSync(bizId, startTime, endTime, false);
                            } else {
                                // 将消息保存到数据库
                                UserDbManager.getInstance(mContext).saveTextMessage(messageList, strErr);
                                // Oldest first, so assign messages are imported in the order they
                                // were issued.
                                Collections.sort(messageList, new MessageTimeComparator());
                                handleTaskData(bizId, startTime, endTime, messageList);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Routes the hardware back key through backHandle so an open filter panel closes first.
     */
    @Override
    public void onBackPressed() {
        backHandle();
    }

    /**
     * Handles the views that initClick registers with this activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_upload_time:
                // Each press sets the sort field to last-modify time. The first press sorts
                // ascending, later presses flip the direction, and a press after a name sort
                // starts again at ascending; the rise icon marks ascending and drop descending.
                if (filterBean.getSortField() == null) {
                    // 无排序字段，则默认为按时间排序
                    sortImgTime.setImageResource(R.mipmap.rise);
                    filterBean.setSort(FilterBean.SortInfo.ASC);
                } else {
                    if (filterBean.getSortField() == FilterBean.SortField.f_lastmodifytime) {
                        if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                            filterBean.setSort(FilterBean.SortInfo.DESC);
                            sortImgTime
                                    .setImageResource(R.mipmap.drop);
                        } else {
                            filterBean.setSort(FilterBean.SortInfo.ASC);
                            sortImgTime
                                    .setImageResource(R.mipmap.rise);
                        }
                    } else if (filterBean.getSortField() == FilterBean.SortField.f_name) {
                        sortImgTime
                                .setImageResource(R.mipmap.rise);
                        filterBean.setSort(FilterBean.SortInfo.ASC);
                    }
                }
                filterBean.setSortField(FilterBean.SortField.f_lastmodifytime);
                sortData(mUploadType);
                setData(mUploadType);
                break;
            case R.id.activity_upload_filter:
                // Opening the filter panel first clears every chip, then reselects those whose
                // trimmed text equals a stored filter label, so the panel shows the filter last
                // applied.
                if (filterFrame.getVisibility() == View.GONE) {
                    // 打开 之前回显数据
                    if (filterBean != null) {
                        for (final View view : filterViews) {
                            view.setSelected(false);
                        }
                        List<String> fbFilters = filterBean.getFilters();
                        // 回显选择数据
                        if (fbFilters != null) {
                            for (String s : fbFilters) {
                                for (final View view : filterViews) {
                                    if (s.equals(((TextView) view).getText()
                                            .toString().trim())) {
                                        view.setSelected(true);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    filterFrame.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.reset:
                for (final View view : filterViews) {
                    view.setSelected(false);
                }
                break;
            case R.id.ok:
                // The applied filters are the trimmed texts of the selected chips; selecting none
                // stores an empty list, which filterData treats as no filter.
                List<String> filters = new ArrayList<String>();
                for (final View view : filterViews) {
                    if (view.isSelected()) {
                        filters.add(((TextView) view).getText().toString()
                                .trim());
                    }
                }
                filterBean.setFilters(filters);
                filterFrame.setVisibility(View.GONE);
                // 根据选择的筛选项进行过滤
                filterAndSortData(mUploadType);
                setData(mUploadType);
                break;
            case R.id.filter_frame:
                // A tap on the backdrop outside the panel closes it without applying the chips.
                if (filterFrame.getVisibility() == View.VISIBLE) {
                    filterFrame.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Unregisters the message receiver, if any, before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        unregistBroadcast();
        super.onDestroy();
    }

    /**
     * Passes every key to the base class; the back key still reaches onBackPressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets the selected state of the business "1" select-all icon to match the flag.
     */
    public void refreshYbrwWtjSelView(boolean isYbrwWtjSelAll) {
        if (isYbrwWtjSelAll) {
            iv_ybrw_sel.setSelected(true);
        } else {
            iv_ybrw_sel.setSelected(false);
        }
    }

    /**
     * Shows the given count; the text view is checked for null since the listeners can run before
     * or without it.
     */
    public void setUploadNum(int num) {
        if (uploadNumTv != null) {
            uploadNumTv.setText("选择：" + num);
        }
    }

    /**
     * One entry of the sort popup: its label is shown and compared against, and selected marks the
     * chosen entry, kept to one by the popup's click handler.
     */
    private static class SortOption {
        public String label;
        public boolean selected;

        public SortOption(String label, boolean selected) {
            this.label = label;
            this.selected = selected;
        }
    }

    /**
     * Recomputes the message indicator whenever a new.msg.dczf broadcast arrives while it is
     * registered.
     */
    class DczfMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshDczfMsgView();
        }
    }

    /**
     * Orders messages by time, oldest first, after removing '-', spaces and ':' so the remaining
     * digit strings compare as text. Two times compare in numeric order only when their stripped
     * strings have the same length.
     */
    class MessageTimeComparator implements Comparator<PubDef.GwMessage> {
        public int compare(PubDef.GwMessage t1, PubDef.GwMessage t2) {
            String t1Time = t1.time;
            String t2Time = t2.time;
            t1Time = t1Time.replace("-", "").replace(" ", "").replace(":", "");
            t2Time = t2Time.replace("-", "").replace(" ", "").replace(":", "");
            return t1Time.compareTo(t2Time);
        }
    }

}
