/*
 * Builds and drives a task-list screen that shows two kinds of rows in one RecyclerView. The first
 * kind is task businesses (TaskBiz) read from the local GalleryDao store; the second is
 * config-driven tasks (LownerConfigInfo), each backed by its own local database file.
 * getMyBizDataFromDb rebuilds the shared bizList in place from both sources. It applies the search
 * text, per-row orders saved in SharedPreferences and the stored task permission, then sorts by
 * order. Row clicks either open other layouts fetched from the ManagerHub or start activities.
 * showLayout must run first: it attaches the view, building it on first use, loads data and makes
 * sure a CompositeDisposable exists. Broadcast receivers registered while building the view keep
 * it in sync until destroyLayout removes everything.
 */
package com.garralin.cloudquery_cqhxjs.dailytask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.ModifyPersonInfoActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_cqhxjs.dailytask.adapter.TaskBizAdapter;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.BizRoot;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskState;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_cqhxjs.dailytask.netbean.TaskBizListNetBean;
import com.garralin.cloudquery_cqhxjs.dailytask.netbean.TaskPrjListNetBean;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioPathUtil;
import com.garralin.cloudquery_cqhxjs.message.TaskAssignActivity;
import com.garralin.cloudquery_cqhxjs.net.HttpApiClient;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.EditAfterTextChangedListenter;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;
import com.garralin.cloudquery_cqhxjs.workmate.ContactsActivity;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import me.leolin.shortcutbadger.ShortcutBadger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * A BaseLayout whose view is inflated lazily and is either hidden (kept attached, receivers still
 * live) or destroyed (removed, receivers unregistered, list state dropped); the next showLayout
 * rebuilds whatever destroyLayout released.
 */
public class DailyTaskListMgr extends BaseLayout {
    private ViewGroup mDailyTaskListLayout;
    private View task_list_top_back;
    private View top_user;
    private ImageView top_user_iv;
    private TextView top_msgnum_tv;
    private View top_search;
    private ImageView top_map_iv;
    private GwEditText et_search;
    private ImageView iv_setting;
    private View latest_view;
    private TextView latest_time_tv;
    private View latest_summary_view;
    private TextView latest_name_tv;
    private TextView latest_mynum_tv;
    private TextView latest_weinum_tv;
    private View latest_none_view;
    private View see_all_view;
    private RecyclerView task_recyclerview;
    private View load_view;
    private View load_new_view;
    /**
     * Backing list shared by reference with taskAdapter. It is cleared and refilled in place,
     * never reassigned while the adapter lives, so notifyDataSetChanged sees the new rows;
     * destroyLayout nulls both together so they are recreated as a pair.
     */
    private List<BizRoot> bizList;
    /**
     * Created once per built view in initMyBizData; its click listener carries all row navigation
     * logic below.
     */
    private TaskBizAdapter taskAdapter;
    /**
     * Error buffer used only by the background updateXzqdmsys call, so that sub-thread writes do
     * not share strErr with the UI-thread DAO calls.
     */
    private StringBuffer mStrErr = new StringBuffer();
    private CurrentBizChangeReceiver mCurrentBizChangeReceiver;
    private ProgressDialog mProgress;
    private UserImgUpdateReceiver mUserImgUpdateReceiver;
    private TaskUploadedReceiver mUploadBroadcastReceiver;
    private TaskChangeReceiver mAddBroadcastReceiver;
    /**
     * Unread-message badge count, capped at 99. refreshMsgView resets it from the local stores,
     * then getReqFriNum adds pending friend requests to it asynchronously.
     */
    private int msgNum = 0;
    private boolean isNew = true;
    /**
     * Error buffer passed to most GalleryDao and UserDbManager calls; its content is only logged
     * or shown in toasts after a call reports failure.
     */
    private StringBuffer strErr = new StringBuffer();
    private long backTime = 0;
    /**
     * Trimmed text from the search box; null or empty means no name filtering in
     * getMyBizDataFromDb. Reset to null on destroy.
     */
    private String searchKey;
    /**
     * Holds the subscription started when a row with business id 5 is created. showLayout creates
     * it after initData, so it exists before any row can be clicked; destroyLayout disposes it,
     * which cancels a pending default-name lookup.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Business shown in the summary header. Loaded from GalleryDao.getCurrentBiz and replaced when
     * a row is opened or a current.biz.change broadcast names a different id.
     */
    private TaskBiz currentBiz;

    public DailyTaskListMgr(Context context, ViewGroup container, ManagerHub uiMgr) {
        super(context, container, uiMgr);
    }

    /**
     * On first show, or after destroyLayout, the view is not in the container: it is built if
     * needed and added full size. Otherwise it was only hidden with GONE by hiddenLayout, so
     * making it visible again is enough.
     */
    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, mDailyTaskListLayout)) {
            if (mDailyTaskListLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            mUiContainer.addView(mDailyTaskListLayout, layoutParams);
        } else {
            mDailyTaskListLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tears down this layout (view, receivers, list state, keyboard) before the base back handling
     * runs, then asks MainActivity to restore its main view.
     */
    @Override
    public void backBtnClick() {
        destroyLayout();
        super.backBtnClick();
        ((MainActivity) mContext).restoreMainView();
    }

    /**
     * Full teardown, as opposed to hiddenLayout. Nulling mDailyTaskListLayout makes the next
     * addLayout call initUI again, which re-registers the receivers that this method unregisters.
     */
    @Override
    public void destroyLayout() {
        if (mDailyTaskListLayout != null) {
            mUiContainer.removeView(mDailyTaskListLayout);
            mDailyTaskListLayout = null;
            // Disposing cancels an in-flight default-name request, so its consumers will not touch
            // the dismissed views or the dialog afterwards.
            if (compositeDisposable != null) {
                compositeDisposable.dispose();
            }
        }
        // Dropping both list and adapter forces initMyBizData to create a fresh pair and rebind it
        // to the new RecyclerView after the next build.
        bizList = null;
        taskAdapter = null;
        isNew = true;
        // Must run on every destroy: receivers were registered on mContext, and leaving them would
        // keep calling refreshData on views that no longer exist.
        unregistBroadcast();
        searchKey = null;
        ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);//强制隐藏键盘
    }

    /**
     * Only hides the view; receivers stay registered, so broadcasts received while another layout
     * is on top still refresh this list in the background.
     */
    @Override
    public void hiddenLayout() {
        if (mDailyTaskListLayout != null) {
            mDailyTaskListLayout.setVisibility(View.GONE);
        }
        ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);//强制隐藏键盘
    }

    @Override
    protected boolean isVisible() {
        return mDailyTaskListLayout != null && mDailyTaskListLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Binds every view, then wires clicks, registers receivers and loads the avatar. The final
     * refreshMsgView also fills the list through initMyBizData, so bizList and taskAdapter exist
     * before the search box can fire.
     */
    private void initUI() {
        mDailyTaskListLayout = (ViewGroup) mInflater.inflate(R.layout.daily_task_list_layout, null);
        task_list_top_back = mDailyTaskListLayout.findViewById(R.id.task_list_top_back);
        top_user = mDailyTaskListLayout.findViewById(R.id.task_list_top_friends_circle);
        top_user_iv = (ImageView) mDailyTaskListLayout.findViewById(R.id.task_list_top_iv_friend_circle);
        top_msgnum_tv = (TextView) mDailyTaskListLayout.findViewById(R.id.task_list_top_tv_msg_num);
        top_search = mDailyTaskListLayout.findViewById(R.id.task_list_top_search);
        top_map_iv = (ImageView) mDailyTaskListLayout.findViewById(R.id.task_list_top_map);
        et_search = (GwEditText) mDailyTaskListLayout.findViewById(R.id.task_list_top_searchkey);
        iv_setting = (ImageView) mDailyTaskListLayout.findViewById(R.id.task_list_top_setting);
        latest_view = mDailyTaskListLayout.findViewById(R.id.task_list_latest);
        latest_time_tv = (TextView) mDailyTaskListLayout.findViewById(R.id.task_list_latest_time_tv);
        latest_summary_view = mDailyTaskListLayout.findViewById(R.id.task_list_latest_summary);
        latest_name_tv = (TextView) mDailyTaskListLayout.findViewById(R.id.task_list_latest_name_tv);
        latest_mynum_tv = (TextView) mDailyTaskListLayout.findViewById(R.id.task_list_latest_mynum_tv);
        latest_weinum_tv = (TextView) mDailyTaskListLayout.findViewById(R.id.task_list_latest_weinum_tv);
        latest_none_view = mDailyTaskListLayout.findViewById(R.id.task_list_latest_none);
        see_all_view = mDailyTaskListLayout.findViewById(R.id.task_list_seeall);
        task_recyclerview = (RecyclerView) mDailyTaskListLayout.findViewById(R.id.task_list_recyclerview);
        task_recyclerview.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        load_view = mDailyTaskListLayout.findViewById(R.id.task_list_load);
        load_new_view = mDailyTaskListLayout.findViewById(R.id.task_list_load_new);

        // Clicks and receivers are set up only here, once per inflated view, so a rebuilt view
        // never gets duplicate listeners or double registrations.
        initClick();
        initBroadcast();
        refreshUserImg();

        // Besides the badge, this loads the list; showLayout then calls initData, so the first
        // show queries the local store twice.
        refreshMsgView();
    }

    /**
     * Four receivers are registered on mContext for the actions user.img.update,
     * current.biz.change, task.uploaded and task.change; each is paired with an unregister in
     * unregistBroadcast.
     */
    private void initBroadcast() {
        mUserImgUpdateReceiver = new UserImgUpdateReceiver();
        mContext.registerReceiver(mUserImgUpdateReceiver, new IntentFilter("user.img.update"));

        mCurrentBizChangeReceiver = new CurrentBizChangeReceiver();
        mContext.registerReceiver(mCurrentBizChangeReceiver, new IntentFilter("current.biz.change"));

        mUploadBroadcastReceiver = new TaskUploadedReceiver();
        mContext.registerReceiver(mUploadBroadcastReceiver, new IntentFilter("task.uploaded"));

        mAddBroadcastReceiver = new TaskChangeReceiver();
        mContext.registerReceiver(mAddBroadcastReceiver, new IntentFilter("task.change"));
    }

    /**
     * Each field is checked and nulled after unregistering, so calling this twice, or before
     * initBroadcast, does not unregister a receiver that is no longer registered.
     */
    private void unregistBroadcast() {
        if (mUserImgUpdateReceiver != null) {
            mContext.unregisterReceiver(mUserImgUpdateReceiver);
            mUserImgUpdateReceiver = null;
        }
        if (mCurrentBizChangeReceiver != null) {
            mContext.unregisterReceiver(mCurrentBizChangeReceiver);
            mCurrentBizChangeReceiver = null;
        }
        if (mUploadBroadcastReceiver != null) {
            mContext.unregisterReceiver(mUploadBroadcastReceiver);
            mUploadBroadcastReceiver = null;
        }
        if (mAddBroadcastReceiver != null) {
            mContext.unregisterReceiver(mAddBroadcastReceiver);
            mAddBroadcastReceiver = null;
        }
    }

    /**
     * Any task.change broadcast reruns initData: current business header, local list and, when
     * online, the project refresh.
     */
    class TaskChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshData();
        }
    }

    /**
     * Refreshes only when the broadcast carries a non-empty bizid extra; uploads without one are
     * ignored.
     */
    class TaskUploadedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String strbizid = intent.getStringExtra("bizid");
            if (!TextUtils.isEmpty(strbizid)) {
                refreshData();
            }
        }
    }

    private void initClick() {
        task_list_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        top_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ContactsActivity.class);
                mContext.startActivity(intent);
            }
        });
        top_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSoftInputFromWindow(et_search);
            }
        });
        // Leaves this screen for good: destroys it, removes it from the hub's entry stack,
        // re-shows the entry now on top (if any) and stores 6 under SP_LAST_MGR in the user
        // preferences.
        top_map_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destroyLayout();
                List<BaseLayout> list = mUiMgr.getEntries();
                list.remove(DailyTaskListMgr.this);
                // After the removal the last entry is the previous layout; showLayoutFromStack is
                // used so that layout is re-shown without being pushed again through showLayout.
                if (list.size() > 0) {
                    list.get(list.size() - 1).showLayoutFromStack();
                }
                ((MainActivity) mContext).restoreMainView();
                SharedPrefrencesUtil.saveData(mContext, "user", "SP_LAST_MGR", 6);
            }
        });
        latest_summary_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // This view is visible only when the list holds more than four rows (see
        // getMyBizDataFromDb); it hides this layout rather than destroying it.
        see_all_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenLayout();
                mUiMgr.getDailyTaskListAll().showLayout();
            }
        });
        load_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenLayout();
                mUiMgr.getDailyTaskLoad().showLayout();
            }
        });
        // Each text change only re-filters the local data; no network call is made. Example:
        // typing a name fragment keeps TaskBiz rows whose getName() contains it and config rows
        // whose configTaskName contains it.
        et_search.addTextChangedListener(new EditAfterTextChangedListenter() {
            @Override
            public void afterTextChanged(Editable editable) {
                searchKey = editable.toString().trim();
                getMyBizDataFromDb();
            }
        });

        iv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenLayout();
                mUiMgr.getDailyTaskListSetting().showLayout();
            }
        });
    }

    /**
     * Order matters: the header is refreshed from the store first, then the list is rebuilt, and
     * only then is the online project fetch started, which writes to the store in the background
     * without re-reading the list.
     */
    private void initData() {
        initCurrentBizData();
        initMyBizData();
        // 一般任务的项目：其项目列表与转任务只读本地表，在线时从服务器取回
        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
            getMyYbrwPrjData();
        }
    }

    /**
     * Reads the persisted current business into currentBiz; if none is stored the header text is
     * left as it was.
     */
    private void initCurrentBizData() {
        currentBiz = GalleryDao.getInstance(mContext).getCurrentBiz(strErr);
        refreshCurrentBizView();
    }

    /**
     * Reacts to another screen changing the current business. The bizId extra (note the capital I,
     * unlike the bizid extra used for uploads) is persisted and the header reloaded only when it
     * differs from currentBiz.
     */
    class CurrentBizChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizid = intent.getStringExtra("bizId");
            // StringUtil.getString maps a null id to "", so a currentBiz with no id is treated as
            // different from any non-empty bizId and triggers an update.
            if (currentBiz == null || !StringUtil.getString(currentBiz.getId(), "").equals(bizid)) {
                if (GalleryDao.getInstance(mContext).updateCurrentBiz(bizid, strErr)) {
                    initCurrentBizData();
                } else {
                    Log.e("haha", "onReceive: " + strErr);
                }
            }
        }
    }

    /**
     * Reuses the existing list object when there is one, clearing it so stale rows vanish before
     * getMyBizDataFromDb refills it.
     */
    private void initMyBizData() {
        if (bizList == null) {
            bizList = new ArrayList<BizRoot>();
        } else {
            bizList.clear();
        }
        // The adapter and its listener are built only when none exists; later calls just notify,
        // because the adapter already holds the same bizList instance.
        if (taskAdapter == null) {
            taskAdapter = new TaskBizAdapter(bizList, mContext);
            taskAdapter.setOnItemClickListener(new TaskBizAdapter.OnItemClickListener() {


                // Creates a new, not yet saved, project and first table record for the clicked
                // business and opens them in the project detail layout. Each branch assigns fresh
                // UUIDs, links the record to the project through setPrjid, stamps both with one
                // shared currentTimeMillis and creates the project's folder first.
                @Override
                public void OnCreateClick(BizRoot bizRoot, int pos) {
                    if (bizRoot instanceof TaskBiz) {
                        final TaskBiz taskBiz = (TaskBiz) bizRoot;
                        if (taskBiz.getId().equals("2")) {    //违建别墅项目
                            String user_phone = (String) SharedPrefrencesUtil.getData(mContext, "user", "phone_num", "");
                            // Business 2 cannot be created without a stored phone_num; the user is
                            // sent to ModifyPersonInfoActivity with extra_info_type 1 instead, and
                            // nothing is created.
                            if (TextUtils.isEmpty(user_phone)) {
                                Intent intent = new Intent(mContext, ModifyPersonInfoActivity.class);
                                intent.putExtra("extra_info", "");
                                intent.putExtra("extra_info_type", 1);
                                mContext.startActivity(intent);
                            } else {
                                TaskWjbsPrj wjbsPrj = new TaskWjbsPrj();
                                wjbsPrj.setId(UUID.randomUUID().toString());
                                wjbsPrj.setBizId("2");
                                // The folder is named after the project UUID and becomes
                                // AudioPathUtil's cached directory before the detail layout opens.
                                creatPrjDir(wjbsPrj.getId());
                                long currentTimeMillis = System.currentTimeMillis();
                                wjbsPrj.setCreateTime(String.valueOf(currentTimeMillis));
                                wjbsPrj.setUserid(mApp.getUserID());
                                // The new number is the existing project count plus one,
                                // zero-padded to two digits below 10. Example: count 0 gives "01"
                                // and name "01号"; count 8 gives "09"; count 9 gives "10". A return
                                // of -1 signals a DAO error, which is only shown as a toast.
                                int wjbsPrjSize = GalleryDao.getInstance(mContext.getApplicationContext()).getWjbsPrjSize(strErr);
                                if (wjbsPrjSize == -1) {
                                    ToastUtil.showMsgInCenterLong(mContext, "getWjbsPrjSize获取违建别墅项目数目出错：" + strErr);
                                } else if (wjbsPrjSize < 9) {
                                    String strNum = "0" + (wjbsPrjSize + 1);
                                    wjbsPrj.setPrjName(strNum + "号");
                                    wjbsPrj.setPrjNum(strNum);
                                } else {
                                    String strNum = "" + (wjbsPrjSize + 1);
                                    wjbsPrj.setPrjName(strNum + "号");
                                    wjbsPrj.setPrjNum(strNum);
                                }
                                TaskWjbsTb tableData = new TaskWjbsTb();
                                tableData.setId(UUID.randomUUID().toString());
                                tableData.setPrjid(wjbsPrj.getId());
                                tableData.setBizid("2");
                                tableData.setCreatTime(String.valueOf(currentTimeMillis));
                                hiddenLayout();
                                tableData.setMyCreate(true);
                                mUiMgr.getDailyTaskPrjTbDetail().showLayout(wjbsPrj, tableData, true, false, false, null, null, null, null, null, false);
                            }
                        } else if (taskBiz.getId().equals("3")) {   //日常巡查
                            // Same construction as above for business 3, using getRcxcPrjSize for
                            // numbering; no phone check is applied here.
                            TaskXcJgPrj xcPrj = new TaskXcJgPrj();
                            xcPrj.setId(UUID.randomUUID().toString());
                            xcPrj.setBizId("3");
                            xcPrj.setUserid(mApp.getUserID());
                            creatPrjDir(xcPrj.getId());
                            long currentTimeMillis = System.currentTimeMillis();
                            xcPrj.setCreateTime(String.valueOf(currentTimeMillis));

                            int rcxcPrjSize = GalleryDao.getInstance(mContext.getApplicationContext()).getRcxcPrjSize(strErr);
                            if (rcxcPrjSize == -1) {
                                ToastUtil.showMsgInCenterLong(mContext, "获取日常巡查项目数目出错：" + strErr);
                            } else if (rcxcPrjSize < 9) {
                                String strNum = "0" + (rcxcPrjSize + 1);
                                xcPrj.setPrjName(strNum + "号");
                                xcPrj.setPrjNum(strNum);
                            } else {
                                String strNum = "" + (rcxcPrjSize + 1);
                                xcPrj.setPrjName(strNum + "号");
                                xcPrj.setPrjNum(strNum);
                            }
                            TaskXcJgTb xcJgTb = new TaskXcJgTb();
                            xcJgTb.setId(UUID.randomUUID().toString());
                            xcJgTb.setPrjid(xcPrj.getId());
                            xcJgTb.setBizid("3");
                            xcJgTb.setCreatTime(String.valueOf(currentTimeMillis));
                            xcJgTb.setMyCreate(true);
                            hiddenLayout();
                            mUiMgr.getDailyTaskPrjTbDetail().showLayout(xcPrj, xcJgTb, true, false, false, null, null, null, null, null, false);
                        } else if (taskBiz.getId().equals("4")) {   //项目监管
                            // Business 4 shares TaskXcJgPrj/TaskXcJgTb with business 3 but is
                            // numbered from its own count, getXmjgPrjSize.
                            TaskXcJgPrj jgPrj = new TaskXcJgPrj();
                            jgPrj.setId(UUID.randomUUID().toString());
                            jgPrj.setBizId("4");
                            jgPrj.setUserid(mApp.getUserID());
                            creatPrjDir(jgPrj.getId());
                            long currentTimeMillis = System.currentTimeMillis();
                            jgPrj.setCreateTime(String.valueOf(currentTimeMillis));

                            int jgPrjSize = GalleryDao.getInstance(mContext.getApplicationContext()).getXmjgPrjSize(strErr);
                            if (jgPrjSize == -1) {
                                ToastUtil.showMsgInCenterLong(mContext, "获取项目监管项目数目出错：" + strErr);
                            } else if (jgPrjSize < 9) {
                                String strNum = "0" + (jgPrjSize + 1);
                                jgPrj.setPrjName(strNum + "号");
                                jgPrj.setPrjNum(strNum);
                            } else {
                                String strNum = "" + (jgPrjSize + 1);
                                jgPrj.setPrjName(strNum + "号");
                                jgPrj.setPrjNum(strNum);
                            }
                            TaskXcJgTb jgTb = new TaskXcJgTb();
                            jgTb.setId(UUID.randomUUID().toString());
                            jgTb.setPrjid(jgPrj.getId());
                            jgTb.setBizid("4");
                            jgTb.setCreatTime(String.valueOf(currentTimeMillis));
                            hiddenLayout();
                            jgTb.setMyCreate(true);
                            mUiMgr.getDailyTaskPrjTbDetail().showLayout(jgPrj, jgTb, true, false, false, null, null, null, null, null, false);
                        } else if (taskBiz.getId().equals("5")) { // 信访举报
                            // Business 5 also needs the current location: the project name is
                            // built from a default name looked up for that point, so creation
                            // stops with a toast when no GeoPoint is available.
                            final TaskXfjbPrj prj = new TaskXfjbPrj();
                            prj.setId(UUID.randomUUID().toString());
                            prj.setBizId("5");
                            creatPrjDir(prj.getId());
                            long currentTimeMillis = System.currentTimeMillis();
                            prj.setCreateTime(String.valueOf(currentTimeMillis));
                            prj.setUserid(mApp.getUserID());
                            prj.setMyCreate(true);
                            final TaskXfjbTb tableData = new TaskXfjbTb();
                            tableData.setId(UUID.randomUUID().toString());
                            tableData.setPrjid(prj.getId());
                            tableData.setBizid("5");
                            tableData.setCreatTime(String.valueOf(currentTimeMillis));
                            tableData.setMyCreate(true);
                            tableData.setUserid(mApp.getUserID());
                            GeoPoint geoPoint = mApp.getMyLocationOverlay().getGeoPoint();
                            if (geoPoint == null) {
                                ToastUtil.showMsgInCenterLong(mContext, "未获取到当前位置");
                                return;
                            }
                            // GeoPoint stores microdegrees as integers; dividing by 1e6 gives
                            // decimal degrees. Example: 116397000 becomes 116.397.
                            final double mlon = geoPoint.getLongitudeE6() / 1000000.0;
                            final double mlat = geoPoint.getLatitudeE6() / 1000000.0;

                            // A non-cancelable dialog, reused across clicks, blocks further input
                            // until one of the two consumers below dismisses it.
                            if (mProgress == null) {
                                mProgress = new ProgressDialog(mContext);
                            }
                            mProgress.setCancelable(false);
                            mProgress.setCanceledOnTouchOutside(false);
                            mProgress.setMessage("请稍后...");
                            mProgress.show();
                            // 先按当前位置取默认名称，再拼上项目序号
                            Disposable disposable = Observable.create(new ObservableOnSubscribe<String>() {
                                // Runs getDefaultXfjbName and emits its name, or an error carrying
                                // strErr when the lookup fails; the isDisposed check avoids
                                // signalling an error after the screen's disposable was cleared.
                                @Override
                                public void subscribe(ObservableEmitter<String> e) throws Exception {
                                    StringBuffer strXmc = new StringBuffer();
                                    boolean b = GalleryDao.getInstance(mContext).getDefaultXfjbName(mApp, mlon, mlat, strXmc, strErr);
                                    if (b) {
                                        e.onNext(strXmc.toString());
                                        e.onComplete();
                                    } else {
                                        if (!e.isDisposed()) {
                                            e.onError(new Throwable("获取默认名称失败！" + strErr.toString()));
                                        }
                                    }
                                }
                            }).compose(RxJavaUtil.<String>transformerToMain()).subscribe(new Consumer<String>() {
                                // On success the dialog is closed and the project count is read
                                // only now, so the number reflects the store at the moment the
                                // name arrives.
                                @Override
                                public void accept(String s) throws Exception {
                                    if (mProgress != null && mProgress.isShowing()) {
                                        mProgress.dismiss();
                                    }
                                    int xfjbPrjSize = GalleryDao.getInstance(mContext.getApplicationContext()).getXfjbPrjSize(strErr);
                                    if (xfjbPrjSize == -1) {
                                        ToastUtil.showMsgInCenterLong(mContext, "获取信访举报项目数目出错：" + strErr);
                                    } else {
                                        String strNum;
                                        // Same two-digit padding as the other businesses. Example:
                                        // 12 existing projects give "13"; 2 give "03".
                                        if (xfjbPrjSize < 9) {
                                            strNum = "0" + (xfjbPrjSize + 1);
                                        } else {
                                            strNum = "" + (xfjbPrjSize + 1);
                                        }
                                        // The name is the location-based default followed by the
                                        // number, e.g. default "X" with 3 existing projects gives
                                        // "X04号"; prjNum is not set on this path.
                                        prj.setPrjName(s + strNum + "号");
                                        hiddenLayout();
                                        mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, tableData, true, false, false, null, null, null, null, null, false);
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                // Any failure only closes the dialog and shows the error message;
                                // no project is opened.
                                @Override
                                public void accept(Throwable throwable) {
                                    if (mProgress != null && mProgress.isShowing()) {
                                        mProgress.dismiss();
                                    }
                                    Toast.makeText(mContext, throwable.getMessage().toString(), Toast.LENGTH_SHORT).show();
                                }
                            });
                            // Registered so destroyLayout can cancel the lookup; depends on
                            // showLayout having created compositeDisposable earlier.
                            compositeDisposable.add(disposable);
                        } else if (taskBiz.getId().equals("6")) {   //调查走访
                            // Business 6 projects are not numbered; they are marked as a new local
                            // project (source type 1, TaskPrj.ORI_XJXZ), deletable and the user's
                            // own task.
                            TaskDczfPrj taskDczfPrj = new TaskDczfPrj();
                            taskDczfPrj.setId(UUID.randomUUID().toString());
                            taskDczfPrj.setBizId("6");
                            taskDczfPrj.setUserid(mApp.getUserID());
                            taskDczfPrj.setSourceType(1);
                            taskDczfPrj.setOri(TaskPrj.ORI_XJXZ);
                            taskDczfPrj.setCanDelete(true);
                            creatPrjDir(taskDczfPrj.getId());
                            long currentTimeMillis = System.currentTimeMillis();
                            taskDczfPrj.setCreateTime(String.valueOf(currentTimeMillis));
                            taskDczfPrj.setMyTask(true);
                            TaskDczfTb tableData = new TaskDczfTb();
                            tableData.setId(UUID.randomUUID().toString());
                            tableData.setPrjid(taskDczfPrj.getId());
                            tableData.setBizid("6");
                            tableData.setCreatTime(String.valueOf(currentTimeMillis));
                            tableData.setMyCreate(true);
                            tableData.setUserid(mApp.getUserID());
                            hiddenLayout();
                            mUiMgr.getDailyTaskPrjTbDetail().showLayout(taskDczfPrj, tableData, true, false, false, null, null, null, null, null, false);
                        }
                    }
                }

                // Opens the table list of a type-0 business filtered to "我的". For config tasks it
                // opens the first config entry of the row's database with the same filter.
                @Override
                public void onMyTaskClick(BizRoot bizRoot, int pos) {
                    if (bizRoot instanceof TaskBiz) {
                        TaskBiz taskBiz = (TaskBiz) bizRoot;
                        if (taskBiz != null) {
                            // Phone gate shared by most handlers: for ids 2, 6, -7 and 7 an empty
                            // stored phone_num sends the user to ModifyPersonInfoActivity; any
                            // other id, or a stored phone, passes.
                            if (!(("2".equals(taskBiz.getId()) || "6".equals(taskBiz.getId()) || "-7".equals(taskBiz.getId()) || "7".equals(taskBiz.getId()))
                                    && TextUtils.isEmpty((String) SharedPrefrencesUtil.getData(mContext, "user", "phone_num", "")))) {
                                hiddenLayout();
                                // Only type-0 businesses open the table list here; this layout is
                                // hidden before the type check.
                                if (taskBiz.getType() == 0) {
                                    mUiMgr.getDailyTaskTbList().showLayout();
                                    FilterBean filterBean = new FilterBean();
                                    List<String> filters = new ArrayList<String>();
                                    filters.add("我的");
                                    filterBean.setFilters(filters);
                                    mUiMgr.getDailyTaskTbList().setData(taskBiz, null, filterBean);
                                }
                            } else if (("2".equals(taskBiz.getId()) || "6".equals(taskBiz.getId()) || "-7".equals(taskBiz.getId()) || "7".equals(taskBiz.getId()))) {
                                Intent intent = new Intent(mContext, ModifyPersonInfoActivity.class);
                                intent.putExtra("extra_info", "");
                                intent.putExtra("extra_info_type", 1);
                                mContext.startActivity(intent);
                            }

                        }
                    } else if (bizRoot instanceof LownerConfigInfo) {
                        // Config rows carry a path to their own database. When isNewMsg is 1 and
                        // that file is missing or unset, TaskAssignActivity opens with msg_type 3
                        // instead of a list.
                        LownerConfigInfo configTaskInfo = (LownerConfigInfo) bizRoot;
                        if (configTaskInfo.isNewMsg == 1 && (
                                TextUtils.isEmpty(configTaskInfo.locaDbpath) || !new File(configTaskInfo.locaDbpath).exists())) {
                            Intent intent = new Intent(ActivityCollector.getTopActivity(), TaskAssignActivity.class);
                            intent.putExtra("msg_type", 3);
                            mContext.startActivity(intent);
                        } else {
                            final String localDbpath = configTaskInfo.locaDbpath;
                            // Parses the config database into a map from config entry to its
                            // fields; a null or empty map only yields an error toast.
                            Map<ConfigTaskInfo, List<TaskField>> configTaskInfoListMap = ParserConfigTaskManager.getInstance().getConfigInfos(localDbpath);
                            if (configTaskInfoListMap != null && configTaskInfoListMap.size() != 0) {
                                FilterBean filterBean = new FilterBean();
                                List<String> filters = new ArrayList<String>();
                                filters.add("我的");
                                filterBean.setFilters(filters);
                                Set<ConfigTaskInfo> configTaskInfos = configTaskInfoListMap.keySet();
                                // The loop exits after its first pass, so only the first key in
                                // the set's iteration order is opened; the rest of the map is
                                // ignored.
                                for (final ConfigTaskInfo configTaskInfo1 : configTaskInfos) {
                                    hiddenLayout();
                                    ConfigTaskGroupHelper configTaskGroupHelper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(localDbpath);
                                    // When the database defines display groups, the auto list is
                                    // used with its LIST groups in ascending order plus SEARCH and
                                    // FILTER groups; otherwise the plain config list shows the
                                    // fields directly.
                                    if (configTaskGroupHelper != null && configTaskGroupHelper.checkGroupExist()) {
                                        List<TaskGroupInfo> listDisplay = configTaskGroupHelper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
                                        List<TaskGroupInfo> listSearch = configTaskGroupHelper.getTaskGroupInfosByGroupCode(GroupCode.SEARCH);
                                        List<TaskGroupInfo> listFilter = configTaskGroupHelper.getTaskGroupInfosByGroupCode(GroupCode.FILTER);
                                        mUiMgr.getConfigTaskAutoList().showLayout();
                                        mUiMgr.getConfigTaskAutoList().setData(configTaskInfo1, listDisplay, listSearch, listFilter, configTaskInfoListMap.get(configTaskInfo1), filterBean);
                                    } else {
                                        mUiMgr.getConfigTaskList().showLayout();
                                        mUiMgr.getConfigTaskList().setData(configTaskInfo1, configTaskInfoListMap.get(configTaskInfo1), filterBean);
                                    }
                                    break;
                                }
                            } else {
                                ToastUtil.showMsg(mContext, "获取下发的任务错误!");
                            }
                        }
                    }
                }

                // Like onMyTaskClick, but the type-0 table list is filtered to "房屋"; config rows
                // are not handled here.
                @Override
                public void onJflzFwClick(BizRoot bizRoot, int pos) {
                    if (bizRoot instanceof TaskBiz) {
                        TaskBiz taskBiz = (TaskBiz) bizRoot;
                        if (taskBiz != null) {
                            if (!(("2".equals(taskBiz.getId()) || "6".equals(taskBiz.getId()) || "-7".equals(taskBiz.getId()) || "7".equals(taskBiz.getId()))
                                    && TextUtils.isEmpty((String) SharedPrefrencesUtil.getData(mContext, "user", "phone_num", "")))) {
                                hiddenLayout();
                                if (taskBiz.getType() == 0) {
                                    mUiMgr.getDailyTaskTbList().showLayout();
                                    FilterBean filterBean = new FilterBean();
                                    List<String> filters = new ArrayList<String>();
                                    filters.add("房屋");
                                    filterBean.setFilters(filters);
                                    mUiMgr.getDailyTaskTbList().setData(taskBiz, null, filterBean);
                                }
                            } else if (("2".equals(taskBiz.getId()) || "6".equals(taskBiz.getId()) || "-7".equals(taskBiz.getId()) || "7".equals(taskBiz.getId()))) {
                                Intent intent = new Intent(mContext, ModifyPersonInfoActivity.class);
                                intent.putExtra("extra_info", "");
                                intent.putExtra("extra_info_type", 1);
                                mContext.startActivity(intent);
                            }

                        }
                    }
                }

                // Like onMyTaskClick, but the filter is "图斑"; only TaskBiz rows react.
                @Override
                public void onJflzTbClick(BizRoot bizRoot, int pos) {
                    if (bizRoot instanceof TaskBiz) {

                        TaskBiz taskBiz = (TaskBiz) bizRoot;
                        if (taskBiz != null) {
                            if (!(("2".equals(taskBiz.getId()) || "6".equals(taskBiz.getId()) || "-7".equals(taskBiz.getId()) || "7".equals(taskBiz.getId()))
                                    && TextUtils.isEmpty((String) SharedPrefrencesUtil.getData(mContext, "user", "phone_num", "")))) {
                                hiddenLayout();
                                if (taskBiz.getType() == 0) {
                                    mUiMgr.getDailyTaskTbList().showLayout();
                                    FilterBean filterBean = new FilterBean();
                                    List<String> filters = new ArrayList<String>();
                                    filters.add("图斑");
                                    filterBean.setFilters(filters);
                                    mUiMgr.getDailyTaskTbList().setData(taskBiz, null, filterBean);
                                }
                            } else if (("2".equals(taskBiz.getId()) || "6".equals(taskBiz.getId()) || "-7".equals(taskBiz.getId()) || "7".equals(taskBiz.getId()))) {
                                Intent intent = new Intent(mContext, ModifyPersonInfoActivity.class);
                                intent.putExtra("extra_info", "");
                                intent.putExtra("extra_info_type", 1);
                                mContext.startActivity(intent);
                            }

                        }
                    }
                }

                // Opens items in state 2: type-0 businesses get a table list filtered by
                // Gallery.getStrState(2), other types a project list with a preselected TaskState
                // of 2 and its TaskPrj label.
                @Override
                public void onSubmitClick(BizRoot bizRoot, int pos) {
                    if (bizRoot instanceof TaskBiz) {
                        TaskBiz taskBiz = (TaskBiz) bizRoot;
                        if (taskBiz != null) {
                            // Narrower phone gate than the other handlers: only ids 2 and 6
                            // require a stored phone_num here.
                            if (!(("2".equals(taskBiz.getId()) || "6".equals(taskBiz.getId()))
                                    && TextUtils.isEmpty((String) SharedPrefrencesUtil.getData(mContext, "user", "phone_num", "")))) {
                                hiddenLayout();
                                if (taskBiz.getType() == 0) {
                                    mUiMgr.getDailyTaskTbList().showLayout();
                                    FilterBean filterBean = new FilterBean();
                                    List<String> filters = new ArrayList<String>();
                                    filters.add(Gallery.getStrState(2));
                                    filterBean.setFilters(filters);
                                    mUiMgr.getDailyTaskTbList().setData(taskBiz, null, filterBean);
                                } else {
                                    mUiMgr.getDailyTaskPrjList().showLayout();
                                    TaskState taskState = new TaskState();
                                    taskState.setState(2);
                                    taskState.setStrState(TaskPrj.getStateStr(taskState.getState()));
                                    taskState.setSel(true);
                                    mUiMgr.getDailyTaskPrjList().setData(taskBiz, taskState);
                                }
                            } else if (("2".equals(taskBiz.getId()) || "6".equals(taskBiz.getId()))) {
                                Intent intent = new Intent(mContext, ModifyPersonInfoActivity.class);
                                intent.putExtra("extra_info", "");
                                intent.putExtra("extra_info_type", 1);
                                mContext.startActivity(intent);
                            }

                        }
                    } else if (bizRoot instanceof LownerConfigInfo) {
                        // Config rows open the same way as in onMyTaskClick, but with a null
                        // filter, so the list starts unfiltered.
                        LownerConfigInfo configTaskInfo = (LownerConfigInfo) bizRoot;
                        if (configTaskInfo.isNewMsg == 1 && (
                                TextUtils.isEmpty(configTaskInfo.locaDbpath) || !new File(configTaskInfo.locaDbpath).exists())) {
                            Intent intent = new Intent(ActivityCollector.getTopActivity(), TaskAssignActivity.class);
                            intent.putExtra("msg_type", 3);
                            mContext.startActivity(intent);
                        } else {
                            final String localDbpath = configTaskInfo.locaDbpath;
                            Map<ConfigTaskInfo, List<TaskField>> configTaskInfoListMap = ParserConfigTaskManager.getInstance().getConfigInfos(localDbpath);
                            if (configTaskInfoListMap != null && configTaskInfoListMap.size() != 0) {
                                Set<ConfigTaskInfo> configTaskInfos = configTaskInfoListMap.keySet();
                                for (final ConfigTaskInfo configTaskInfo1 : configTaskInfos) {
                                    hiddenLayout();
                                    ConfigTaskGroupHelper configTaskGroupHelper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(localDbpath);
                                    if (configTaskGroupHelper != null && configTaskGroupHelper.checkGroupExist()) {
                                        List<TaskGroupInfo> listDisplay = configTaskGroupHelper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
                                        List<TaskGroupInfo> listSearch = configTaskGroupHelper.getTaskGroupInfosByGroupCode(GroupCode.SEARCH);
                                        List<TaskGroupInfo> listFilter = configTaskGroupHelper.getTaskGroupInfosByGroupCode(GroupCode.FILTER);
                                        mUiMgr.getConfigTaskAutoList().showLayout();
                                        mUiMgr.getConfigTaskAutoList().setData(configTaskInfo1, listDisplay, listSearch, listFilter, configTaskInfoListMap.get(configTaskInfo1), null);
                                    } else {
                                        mUiMgr.getConfigTaskList().showLayout();
                                        mUiMgr.getConfigTaskList().setData(configTaskInfo1, configTaskInfoListMap.get(configTaskInfo1), null);
                                    }
                                    break;
                                }
                            } else {
                                ToastUtil.showMsg(mContext, "获取下发的任务错误!");
                            }
                        }
                    }
                }

                // Acts only for ids 6, -7 and 7, which always require a phone_num; a type-0
                // business then gets its table list filtered to "内业web端下发". Other ids do nothing.
                @Override
                public void onXfClick(BizRoot bizRoot, int pos) {
                    if (bizRoot instanceof TaskBiz) {
                        TaskBiz taskBiz = (TaskBiz) bizRoot;
                        if ("6".equals(taskBiz.getId()) || "-7".equals(taskBiz.getId()) || "7".equals(taskBiz.getId())) {
                            if (TextUtils.isEmpty((String) SharedPrefrencesUtil.getData(mContext, "user", "phone_num", ""))) {
                                Intent intent = new Intent(mContext, ModifyPersonInfoActivity.class);
                                intent.putExtra("extra_info", "");
                                intent.putExtra("extra_info_type", 1);
                                mContext.startActivity(intent);
                            } else {
                                hiddenLayout();
                                if (taskBiz.getType() == 0) {
                                    mUiMgr.getDailyTaskTbList().showLayout();
                                    FilterBean filterBean = new FilterBean();
                                    List<String> filters = new ArrayList<String>();
                                    filters.add("内业web端下发");
                                    filterBean.setFilters(filters);
                                    mUiMgr.getDailyTaskTbList().setData(taskBiz, null, filterBean);
                                }
                            }
                        }
                    }
                }

                // Type-0 table list filtered to "有问题", behind the narrower ids 2 and 6 phone gate.
                @Override
                public void onWttzClick(BizRoot bizRoot, int pos) {
                    if (bizRoot instanceof TaskBiz) {
                        TaskBiz taskBiz = (TaskBiz) bizRoot;
                        if (taskBiz != null) {
                            if (!(("2".equals(taskBiz.getId()) || "6".equals(taskBiz.getId()))
                                    && TextUtils.isEmpty((String) SharedPrefrencesUtil.getData(mContext, "user", "phone_num", "")))) {
                                hiddenLayout();
                                if (taskBiz.getType() == 0) {
                                    mUiMgr.getDailyTaskTbList().showLayout();
                                    FilterBean filterBean = new FilterBean();
                                    List<String> filters = new ArrayList<String>();
                                    filters.add("有问题");
                                    filterBean.setFilters(filters);
                                    mUiMgr.getDailyTaskTbList().setData(taskBiz, null, filterBean);
                                }
                            } else if (("2".equals(taskBiz.getId()) || "6".equals(taskBiz.getId()))) {
                                Intent intent = new Intent(mContext, ModifyPersonInfoActivity.class);
                                intent.putExtra("extra_info", "");
                                intent.putExtra("extra_info_type", 1);
                                mContext.startActivity(intent);
                            }

                        }
                    }
                }

                //进入到二级列表的点击回调
                @Override
                public void OnTaskClick(BizRoot bizRoot, int pos) {
                    // Opens the clicked business's own list, a table list for type 0 and a project
                    // list otherwise, without changing currentBiz; config rows reuse onItemClick.
                    if (bizRoot instanceof TaskBiz) {
                        TaskBiz taskBiz = (TaskBiz) bizRoot;
                        if (!(("2".equals(taskBiz.getId()) || "6".equals(taskBiz.getId()) || "-7".equals(taskBiz.getId()) || "7".equals(taskBiz.getId()))
                                && TextUtils.isEmpty((String) SharedPrefrencesUtil.getData(mContext, "user", "phone_num", "")))) {
                            if (taskBiz != null) {
                                hiddenLayout();
                                if (taskBiz.getType() == 0) {
                                    mUiMgr.getDailyTaskTbList().showLayout();
                                    mUiMgr.getDailyTaskTbList().setData(taskBiz, null, new FilterBean());
                                } else {
                                    mUiMgr.getDailyTaskPrjList().showLayout();
                                    mUiMgr.getDailyTaskPrjList().setData(taskBiz, null);
                                }
                            }
                        } else {
                            Intent intent = new Intent(mContext, ModifyPersonInfoActivity.class);
                            intent.putExtra("extra_info", "");
                            intent.putExtra("extra_info_type", 1);
                            mContext.startActivity(intent);
                        }
                    } else if (bizRoot instanceof LownerConfigInfo) {
                        // Delegates to this listener's onItemClick, so config rows behave
                        // identically whether the row or its task area was tapped.
                        onItemClick(bizRoot, pos);
                    }
                }

                // Opening a business row also makes it the current business. For config rows it
                // matches onSubmitClick, except that entries with isGdzldj() always use the plain
                // config list.
                @Override
                public void onItemClick(BizRoot bizRoot, int pos) {
                    if (bizRoot instanceof TaskBiz) {
                        TaskBiz taskBiz = (TaskBiz) bizRoot;
                        if (!(("2".equals(taskBiz.getId()) || "6".equals(taskBiz.getId()) || "-7".equals(taskBiz.getId()) || "7".equals(taskBiz.getId()))
                                && TextUtils.isEmpty((String) SharedPrefrencesUtil.getData(mContext, "user", "phone_num", "")))) {
                            // Persists the switch first; currentBiz and the header change only if
                            // updateCurrentBiz succeeds. On failure the previous currentBiz stays
                            // and is the one opened below.
                            if (currentBiz == null || !StringUtil.getString(currentBiz.getId(), "").equals(StringUtil.getString(taskBiz.getId(), ""))) {
                                if (GalleryDao.getInstance(mContext).updateCurrentBiz(taskBiz.getId(), strErr)) {
                                    currentBiz = taskBiz;
                                    refreshCurrentBizView();
                                } else {
                                    Log.e("haha", "onItemClick: " + strErr);
                                }
                            }
                            // Opens currentBiz rather than taskBiz; after a successful switch they
                            // are the same object.
                            if (currentBiz != null) {
                                hiddenLayout();
                                if (currentBiz.getType() == 0) {
                                    mUiMgr.getDailyTaskTbList().showLayout();
                                    mUiMgr.getDailyTaskTbList().setData(currentBiz, null, new FilterBean());
                                } else {
                                    mUiMgr.getDailyTaskPrjList().showLayout();
                                    mUiMgr.getDailyTaskPrjList().setData(currentBiz, null);
                                }
                            }
                        } else if (("2".equals(taskBiz.getId()) || "6".equals(taskBiz.getId()) || "-7".equals(taskBiz.getId()) || "7".equals(taskBiz.getId()))) {
                            Intent intent = new Intent(mContext, ModifyPersonInfoActivity.class);
                            intent.putExtra("extra_info", "");
                            intent.putExtra("extra_info_type", 1);
                            mContext.startActivity(intent);
                        }
                    } else if (bizRoot instanceof LownerConfigInfo) {
                        LownerConfigInfo configTaskInfo = (LownerConfigInfo) bizRoot;
                        if (configTaskInfo.isNewMsg == 1 && (
                                TextUtils.isEmpty(configTaskInfo.locaDbpath) || !new File(configTaskInfo.locaDbpath).exists())) {
                            Intent intent = new Intent(ActivityCollector.getTopActivity(), TaskAssignActivity.class);
                            intent.putExtra("msg_type", 3);
                            mContext.startActivity(intent);
                        } else {
                            final String localDbpath = configTaskInfo.locaDbpath;
                            Map<ConfigTaskInfo, List<TaskField>> configTaskInfoListMap = ParserConfigTaskManager.getInstance().getConfigInfos(localDbpath);
                            if (configTaskInfoListMap != null && configTaskInfoListMap.size() != 0) {
                                Set<ConfigTaskInfo> configTaskInfos = configTaskInfoListMap.keySet();
                                for (final ConfigTaskInfo configTaskInfo1 : configTaskInfos) {
                                    hiddenLayout();
                                    ConfigTaskGroupHelper configTaskGroupHelper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(localDbpath);
                                    // Entries flagged isGdzldj are kept out of the grouped auto
                                    // list even when groups exist.
                                    if (configTaskGroupHelper != null && configTaskGroupHelper.checkGroupExist() && !configTaskInfo1.isGdzldj()) {
                                        List<TaskGroupInfo> listDisplay = configTaskGroupHelper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
                                        List<TaskGroupInfo> listSearch = configTaskGroupHelper.getTaskGroupInfosByGroupCode(GroupCode.SEARCH);
                                        List<TaskGroupInfo> listFilter = configTaskGroupHelper.getTaskGroupInfosByGroupCode(GroupCode.FILTER);
                                        mUiMgr.getConfigTaskAutoList().showLayout();
                                        mUiMgr.getConfigTaskAutoList().setData(configTaskInfo1, listDisplay, listSearch, listFilter, configTaskInfoListMap.get(configTaskInfo1), null);
                                    } else {
                                        mUiMgr.getConfigTaskList().showLayout();
                                        mUiMgr.getConfigTaskList().setData(configTaskInfo1, configTaskInfoListMap.get(configTaskInfo1), null);
                                    }
                                    break;
                                }
                            } else {
                                ToastUtil.showMsg(mContext, "获取下发的任务错误!");
                            }
                        }
                    }
                }
            });
            // Bound only when the adapter is new, i.e. after initUI built a fresh RecyclerView.
            task_recyclerview.setAdapter(taskAdapter);
        } else {
            taskAdapter.notifyDataSetChanged();
        }
        // Always re-read the store afterwards, so a reused adapter is notified again with the
        // filled list.
        getMyBizDataFromDb();
    }

    /**
     * Ensures DAILYTASK_DIR_PATH/<name> exists, creating parents as needed, and registers it with
     * AudioPathUtil.setCachedDir. An existing folder is reused unchanged.
     */
    private void creatPrjDir(String name) {
        File rootDir = new File(SurveyApp.DAILYTASK_DIR_PATH);
        File prjDir = new File(rootDir.getAbsolutePath() + File.separator + name);
        if (!prjDir.exists()) {
            prjDir.mkdirs();
        }
        AudioPathUtil.setCachedDir(prjDir.getAbsolutePath());
    }

    /**
     * Fills the header with the current business name and two counts from getTaskNumByState: state
     * 9 into latest_mynum_tv and state 0 into latest_weinum_tv. Each count is a separate query
     * against the store.
     */
    private void refreshCurrentBizView() {
        if (currentBiz != null) {
            latest_name_tv.setText(StringUtil.getString(currentBiz.getName(), ""));
            int mineNum = GalleryDao.getInstance(mContext).getTaskNumByState(currentBiz, 9, strErr);
            latest_mynum_tv.setText("" + mineNum);
            int waitNum = GalleryDao.getInstance(mContext).getTaskNumByState(currentBiz, 0, strErr);
            latest_weinum_tv.setText("" + waitNum);
        }
    }

    //获取服务器任务数据
    private void getMyBizData() {
        if (!mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)) {
            getMyBizDataFromDb();
            return;
        }
        final int[] size = {0};
        final int[] currentSize = {0};
        HttpApiClient.getInstance().getBizList(mApp.getSurveyLogic().getUrlPrefix())
                .map(new Function<String, TaskBizListNetBean>() {
                    @Override
                    public TaskBizListNetBean apply(String s) {
                        Log.i("haha", "apply: " + s);
                        TaskBizListNetBean taskBizListNetBean = JSONObject.parseObject(s, TaskBizListNetBean.class);
                        if (taskBizListNetBean == null) {
                            taskBizListNetBean = new TaskBizListNetBean();
                        }
                        return taskBizListNetBean;
                    }
                })
                .concatMap(new Function<TaskBizListNetBean, ObservableSource<TaskBiz>>() {
                    @Override
                    public ObservableSource<TaskBiz> apply(TaskBizListNetBean taskBizListNetBean) {
                        List<TaskBiz> data = taskBizListNetBean.getData();
                        if (data != null) {
                            size[0] = data.size();
                        }
                        boolean bool = GalleryDao.getInstance(mContext).clearTaskBizTable(strErr);
                        if (!bool) {
                            Log.e("haha", "清空业务表数据失败: " + strErr);
                        }
                        return CollectionUtil.isEmpty(data) ? Observable.just(new TaskBiz()) : Observable.fromIterable(data);
                    }
                })
                .doOnNext(new Consumer<TaskBiz>() {
                    @Override
                    public void accept(TaskBiz taskBiz) throws Exception {
                        //保存业务到数据库
                        if (taskBiz != null && !TextUtils.isEmpty(taskBiz.getId())) {
                            boolean bool = GalleryDao.getInstance(mContext).saveBiz(taskBiz, strErr);
                            if (bool) {
                                if ("1".equals(taskBiz.getId())) {
                                    boolean b = GalleryDao.getInstance(mContext).deleteYbrwPrjs(strErr);
                                    if (b) {
                                        getMyYbrwPrjData();
                                    }
                                }
                            } else {
                                throw new Exception(strErr.toString());
                            }
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TaskBiz>() {
                    @Override
                    public void accept(TaskBiz taskBiz) {
                        if (size[0] > 0) {
                            currentSize[0]++;
                        }
                        if (currentSize[0] == size[0]) {
                            getMyBizDataFromDb();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        ToastUtil.showMsg(mContext, throwable.getMessage());
                        getMyBizDataFromDb();
                    }
                });
    }

    /**
     * Downloads the user's project list on an io thread and stores it. Nothing is shown on
     * success; the list on screen is not reloaded by this call.
     */
    private void getMyYbrwPrjData() {
        HttpApiClient.getInstance().getMyProjectList(mApp.getSurveyLogic().getUrlPrefix())
                .map(new Function<String, TaskPrjListNetBean>() {
                    @Override
                    public TaskPrjListNetBean apply(String s) {
                        Log.i("haha", "getPrjData apply: " + s);
                        return JSONObject.parseObject(s, TaskPrjListNetBean.class);
                    }
                })
                .doOnNext(new Consumer<TaskPrjListNetBean>() {
                    @Override
                    public void accept(TaskPrjListNetBean taskPrjListNetBean) throws Exception {
                        // An empty or missing data list skips saving; a failed save is turned into
                        // an exception so the error consumer logs it and updateYbrwPrjs is
                        // skipped.
                        List<TaskPrj> data = taskPrjListNetBean.getData();
                        if (CollectionUtil.isNotEmpty(data) && !GalleryDao.getInstance(mContext).saveTaskPrjList(data, strErr)) {
                            throw new Exception(strErr.toString());
                        }
                        // Runs after any successful or skipped save; its failure is only logged
                        // and does not stop the stream.
                        if (!GalleryDao.getInstance(mContext).updateYbrwPrjs(strErr)) {
                            Log.e("haha", "accept: " + strErr);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TaskPrjListNetBean>() {
                    // All work happens in doOnNext on the io thread, so success needs no
                    // main-thread handling.
                    @Override
                    public void accept(TaskPrjListNetBean taskPrjListNetBean) {
                    }
                }, new Consumer<Throwable>() {
                    // Network, parse and save errors end up here and are only logged; the user
                    // sees no message.
                    @Override
                    public void accept(Throwable throwable) {
                        Log.e("haha", "getMyYbrwPrjData error: " + throwable.getMessage());
                    }
                });
    }

    private void getPrjData(final TaskBiz taskBiz) {
        HttpApiClient.getInstance().getProjectsByBizId(mApp.getSurveyLogic().getUrlPrefix(), taskBiz.getId())
                .map(new Function<String, TaskPrjListNetBean>() {
                    @Override
                    public TaskPrjListNetBean apply(String s) {
                        Log.i("haha", "getPrjData apply: " + s);
                        return JSONObject.parseObject(s, TaskPrjListNetBean.class);
                    }
                })
                .doOnNext(new Consumer<TaskPrjListNetBean>() {
                    @Override
                    public void accept(TaskPrjListNetBean taskPrjListNetBean) throws Exception {
                        if (taskBiz.getId().equals("1")) {
                            List<TaskPrj> data = taskPrjListNetBean.getData();
                            if (CollectionUtil.isNotEmpty(data) && !GalleryDao.getInstance(mContext).saveTaskPrjList(data, strErr)) {
                                throw new Exception(strErr.toString());
                            }
                            if (!GalleryDao.getInstance(mContext).updateYbrwPrjs(strErr)) {
                                Log.e("haha", "accept: " + strErr);
                            }
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TaskPrjListNetBean>() {
                    @Override
                    public void accept(TaskPrjListNetBean taskPrjListNetBean) {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Log.e("haha", "getTaskPrjListByBizId error: " + taskBiz.getId() + ",   " + throwable.getMessage());
                    }
                });
    }

    /**
     * Synchronously rebuilds bizList from local data on the calling thread, then notifies the
     * adapter. It is called on show, on every search edit and after data refreshes.
     */
    private void getMyBizDataFromDb() {
        List<TaskBiz> tmp = new ArrayList<>();
        boolean bool = GalleryDao.getInstance(mContext).getTaskBizList(tmp, strErr);
        // On a read failure the method returns before clearing, so the list keeps its previous
        // rows.
        if (!bool) {
            Log.e("haha", "getMyBizDataFromDb: " + strErr);
            return;
        }
        // Cleared only after a successful read, then refilled with both row kinds.
        bizList.clear();
        for (TaskBiz taskBiz : tmp) {

            // The user's order is stored in SP_BIZ_SETTING under the business id, default 999; a
            // negative value hides the row. Example: order -1 drops it, order 2 sorts it ahead of
            // unset rows at 999.
            int order = (int) SharedPrefrencesUtil.getData(mContext, "SP_BIZ_SETTING", taskBiz.getId(), 999);
            taskBiz.setOrder(order);
            if (taskBiz.getOrder() < 0) continue;
            // Business 1 is listed only when getNumAll() is non-zero.
            if ("1".equals(taskBiz.getId()) && taskBiz.getNumAll() == 0) {
                continue;
            }
            // An empty search keeps every remaining row; otherwise a plain case-sensitive
            // substring match on the name decides.
            if (TextUtils.isEmpty(searchKey)) {
                bizList.add(taskBiz);
            } else if (taskBiz.getName().contains(searchKey)) {
                bizList.add(taskBiz);
            }
        }
        // Config tasks are added only when their local database file exists; rows without a file
        // are skipped entirely, even when isNewMsg is set.
        List<LownerConfigInfo> lownerConfigTaskInfoList = AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask();
        for (final LownerConfigInfo lowerConfig : lownerConfigTaskInfoList) {
            // Each database must hold at least one config row, as only element 0 is consulted for
            // the table name and business code below.
            if (!TextUtils.isEmpty(lowerConfig.locaDbpath) && new File(lowerConfig.locaDbpath).exists()) {
                ConfigTaskHelper configTaskHelper = new ConfigTaskHelper(lowerConfig.locaDbpath);
                final List<ConfigTaskInfo> configTaskInfos = configTaskHelper.getConfigTaskInfos(ConfigTaskInfo.class);
                SharedPreferences sp = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
                String task_permission = sp.getString("task_permission", "");


                // Schedules updateXzqdmsys for the first config table on a sub thread without
                // waiting for it; it runs for every existing database, including ones the
                // permission check below then drops.
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        boolean b = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, lowerConfig.locaDbpath, configTaskInfos.get(0).f_tablename).updateXzqdmsys(configTaskInfos.get(0).f_tablename, mStrErr);
                        if (!b) {
                            Log.i("UpdateXzqdmsys", mStrErr.toString());
                        }
                    }
                });
                // 按任务权限筛选下发任务
                if (!TextUtils.isEmpty(configTaskInfos.get(0).f_busicode) && !"null".equals(configTaskInfos.get(0).f_busicode)) {
                    // A real business code decides alone: the row stays only if the code contains
                    // the user's task_permission. Example: code "GDBH,CGJC" keeps the row for CGJC
                    // and drops it for PHJG; an empty permission is contained in any string and
                    // keeps it.
                    if (!configTaskInfos.get(0).f_busicode.contains(task_permission)) continue;
                } else if (task_permission.equals("GDBH")) {
                    if (configTaskInfos.get(0).f_tablename.contains("kfqdjhs")
                            || configTaskInfos.get(0).f_tablename.contains("bysxz") ||
                            configTaskInfos.get(0).f_tablename.contains("cgjc") ||
                            configTaskInfos.get(0).f_tablename.contains("phjg")) {
                        continue;
                    }
                } else if (task_permission.equals("BYSXZ")) {
                    // The four specific permissions each keep only tables whose name contains
                    // their own lowercase key, e.g. BYSXZ keeps "x_bysxz" and drops "x_cgjc".
                    if (!(configTaskInfos.get(0).f_tablename.contains("bysxz")))
                        continue;
                } else if (task_permission.equals("CGJC")) {
                    if (!(configTaskInfos.get(0).f_tablename.contains("cgjc")))
                        continue;
                } else if (task_permission.equals("KFQDJHS")) {
                    if (!(configTaskInfos.get(0).f_tablename.contains("kfqdjhs")))
                        continue;
                } else if (task_permission.equals("PHJG")) {
                    if (!(configTaskInfos.get(0).f_tablename.contains("phjg")))
                        continue;
                } else {
                    // Any other permission value, empty included, hides config rows that have no
                    // business code.
                    continue;
                }
                // Config rows use the same preference file and default 999 as businesses, keyed by
                // lowerId.
                lowerConfig.setOrder((int) SharedPrefrencesUtil.getData(mContext, "SP_BIZ_SETTING", lowerConfig.lowerId, 999));
                if (lowerConfig.getOrder() < 0) continue;
                if (TextUtils.isEmpty(searchKey)) {
                    bizList.add(lowerConfig);
                } else if (lowerConfig.configTaskName.contains(searchKey)) {
                    bizList.add(lowerConfig);
                }
            }
        }
        // Ascending by order. Negatives were skipped, so every order is non-negative and the
        // subtraction cannot overflow. Collections.sort is stable, so rows with equal order keep
        // insertion order: businesses first, then config tasks.
        Collections.sort(bizList, new Comparator<BizRoot>() {
            @Override
            public int compare(BizRoot o1, BizRoot o2) {
                return o1.getOrder() - o2.getOrder();
            }
        });
        taskAdapter.notifyDataSetChanged();
        // Example: four rows hide "see all"; five show it.
        if (bizList.size() <= 4) {
            see_all_view.setVisibility(View.GONE);
        } else {
            see_all_view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds pending friend requests to the badge; it needs an online login and a connection,
     * otherwise the badge stays as refreshMsgView set it.
     */
    private void getReqFriNum() {
        if (!mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)) {
            return;
        }
        final List<Personal> friends = new ArrayList<Personal>();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                boolean bRet = mApp.getSurveyLogic().getWaitApplyFriendListFromServer(friends, strErr);
                if (bRet) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            List<Personal> tmp = new ArrayList<Personal>();
                            for (Personal personal : friends) {
                                // Only applications with status 0 are counted; other statuses in
                                // the server list are ignored.
                                if (personal.getFriendApplyStatus() == 0) {
                                    tmp.add(personal);
                                }
                            }
                            // Adds to the value refreshMsgView computed, then caps. Example: 97
                            // local messages plus 5 requests gives 102, shown as 99.
                            msgNum += tmp.size();
                            if (msgNum > 99) msgNum = 99;
                            if (msgNum > 0) {
                                top_msgnum_tv.setVisibility(View.VISIBLE);
                                top_msgnum_tv.setText(msgNum + "");
                                ShortcutBadger.applyCount(mContext, msgNum);
                            } else {
                                top_msgnum_tv.setVisibility(View.INVISIBLE);
                                ShortcutBadger.applyCount(mContext, 0);
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Public entry used by the receivers; it reruns initData on whatever view is currently built.
     */
    public void refreshData() {
        initData();
    }

    /**
     * Recomputes the badge from scratch, so repeated calls do not inflate it, then rebuilds the
     * list. It touches top_msgnum_tv, so the view must have been built by initUI first.
     */
    public void refreshMsgView() {
        //未处理消息数
        msgNum = ChatDbManager.getInstance(mContext).getAllMessageNumFromDb();
        // Sums chat messages with new-message counts of kinds 1 and 6 and the non-Dczf counts of
        // kinds 2 and 3.
        msgNum += UserDbManager.getInstance(mContext).getNewMessageNum(1, strErr);
        msgNum += UserDbManager.getInstance(mContext).getNewMessageNumExceptDczf(2, strErr);
        msgNum += UserDbManager.getInstance(mContext).getNewMessageNumExceptDczf(3, strErr);
        msgNum += UserDbManager.getInstance(mContext).getNewMessageNum(6, strErr);
        // Values above 99 are shown as 99; the same capped value goes to the launcher badge via
        // ShortcutBadger.
        if (msgNum > 0) {
            if (msgNum > 99) msgNum = 99;
            top_msgnum_tv.setVisibility(View.VISIBLE);
            top_msgnum_tv.setText(msgNum + "");
            ShortcutBadger.applyCount(mContext, msgNum);
        } else {
            top_msgnum_tv.setVisibility(View.INVISIBLE);
            ShortcutBadger.applyCount(mContext, 0);
        }
        // At the cap further friend requests cannot change the shown value, so the server request
        // is skipped.
        if (msgNum < 99) {
            getReqFriNum();
        }
        // Also reloads the list; because initUI ends here, the first build fills the list before
        // showLayout calls initData.
        initMyBizData();
    }

    /**
     * The field must be focusable and focused before showSoftInput, which otherwise has no target
     * view to attach the keyboard to.
     */
    public void showSoftInputFromWindow(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }

    /**
     * Base bookkeeping first, then attach or rebuild the view, then load data. The disposable
     * container is recreated when missing or disposed by an earlier destroyLayout.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        initData();
        // Created after initData; nothing in initData uses it, and it only needs to exist before a
        // business 5 row is clicked.
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
    }

    /**
     * Used when a layout above is removed from the hub stack: re-attaches and reloads without
     * super.showLayout() and without touching compositeDisposable.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
        initData();
    }

    /**
     * Reloads the avatar whenever a user.img.update broadcast arrives, including while this layout
     * is hidden.
     */
    class UserImgUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshUserImg();
        }

    }

    /**
     * Loads the avatar URL through Glide with the app's map-user image options; with no URL the
     * current image is left unchanged.
     */
    private void refreshUserImg() {
        if (!TextUtils.isEmpty(mApp.getUserImgUrl())) {
            Glide.with(mContext)
                    .load(mApp.getUserImgUrl())
                    .apply(mApp.getMapUserImgOption())
                    .into(top_user_iv);
        }
    }
}
