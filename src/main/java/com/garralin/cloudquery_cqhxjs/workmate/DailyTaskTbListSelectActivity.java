/*
 * Lets the user pick dczf projects or remote-config tubans from local databases and share the
 * selected ones into the one-to-one or group chat named by the launching intent. onCreate binds
 * the views and loads the biz list. It then calls switchBiz, which runs setData, initRecycler and
 * initDatas in that order for the chosen biz. Paging, search, sort, the dczf tabs and the filter
 * panel all lead back to initDatas or loadMoreDatas, which fill list fields the adapters already
 * hold. Sharing runs on worker threads: each selected item is either shared at once or handed to
 * an uploader together with mHandler. Every outcome returns through mHandler on the main thread,
 * where SEND_SUCCESS is counted against shareNum to close the screen. mFilterBean, strErr, count,
 * mShareType and the per-biz lists are state shared by many methods.
 */
package com.garralin.cloudquery_cqhxjs.workmate;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SortType;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.ConfigTuBanSelectAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_cqhxjs.configtask.upload.ConfigTaskUploadManager;
import com.garralin.cloudquery_cqhxjs.dailytask.adapter.TaskBizSelectAdapter;
import com.garralin.cloudquery_cqhxjs.dailytask.adapter.TaskPrjStateAdapter;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.BizRoot;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.Constant;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskState;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryUploader;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.QuickSnapMgr;
import com.garralin.cloudquery_cqhxjs.listener.DebouncedClickListener;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.PopupWindowUtil;
import com.garralin.cloudquery_cqhxjs.util.ProgressDilogUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;
import com.wenld.multitypeadapter.base.ViewHolder;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that every filter-panel view can register the activity
 * itself; the ids are then dispatched in onClick, while the title bar, tabs and list rows use
 * their own anonymous listeners set up in initClick and initRecycler.
 */
public class DailyTaskTbListSelectActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extras keys written by start() and read in onCreate. BUNDLE_PERSON carries a Serializable
     * Personal and BUNDLE_WORKGROUP a Serializable WorkGroup; start() puts both into the same
     * Bundle even when one of them is null.
     */
    public static final String BUNDLE_PERSON = "BUNDLE_PERSON";
    public static final String BUNDLE_WORKGROUP = "BUNDLE_WORKGROUP";
    /**
     * Int extra that decides the target: onCreate treats 1 as a single Personal and 2 as a single
     * WorkGroup; any other value leaves targetUserIds empty and both personalList and
     * workGroupList null.
     */
    public static final String BUNDLE_CHAT_TYPE = "BUNDLE_CHAT_TYPE";

    private View backView;
    private TextView tv_title;
    private ImageView title_iv_arror;
    private TextView titleRightTv;//发送
    private View searchView;
    private GwEditText et_searchkey;
    private TextView tv_search;//搜索
    private View view_sort_time;
    private TextView tv_sort_time;
    private ImageView iv_sort_time;
    private TextView tv_filter_num;
    private View view_filter;
    private ImageView iv_filter;
    private TextView tv_filter;
    private View view_dczf_all;
    private TextView tv_dczf_num_all;
    private View view_dczf_xf;
    private TextView tv_dczf_num_xf;
    private View view_dczf_my;
    private TextView tv_dczf_num_my;
    private View view_dczf_divider;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    private FrameLayout filterFrame;
    private TextView reset;
    private TextView ok;

    //筛选
    private View ly_filter_status;
    private View ly_title_status;
    private ImageView iv_level_status;
    private View ly_content_status;
    private TextView tv_wdc;//未调查
    private TextView tv_ydc;//已调查
    private TextView tv_ytj;//已提交
    private TextView tv_bcdtj;//保存待提交
    private View ly_filter_wjbs;
    private View ly_title_source;
    private ImageView iv_level_source;
    private View ly_content_source;
    private TextView tv_wjbs_wyxz;
    private TextView tv_wjbs_xfzr;
    private View ly_title_stqlx;
    private ImageView iv_level_stqlx;
    private View ly_content_stqlx;
    private TextView tv_gjgy;
    private TextView tv_zrbhq;
    private TextView tv_fjmsq;
    private TextView tv_slgy;
    private TextView tv_dzgy;
    private TextView tv_sdgy;
    private TextView tv_hygy;
    private TextView tv_zyhd;
    private TextView tv_yyssybhq;
    private TextView tv_qtstgnq;
    private View ly_filter_rcxc;
    private View ly_title_xclx;
    private ImageView iv_level_xclx;
    private View ly_content_xclx;
    private TextView tv_kswfxc;
    private TextView tv_tdwfxc;
    private TextView tv_clbzdxc;
    private View ly_filter_xmjg;
    private View ly_title_xmlx;
    private ImageView iv_level_xmlx;
    private View ly_content_xmlx;
    private TextView tv_tdzzxm;
    private TextView tv_phjgxm;
    private TextView tv_nmjfxm;
    private View ly_filter_xfjb;
    private View ly_title_sjly;
    private ImageView iv_level_sjly;
    private View ly_content_sjly;
    private TextView tv_wyxz;
    private TextView tv_xf;

    private View ly_filter_dczf;//调查走访筛选
    private View ly_title_wtqk;
    private ImageView iv_level_wtqk;
    private View ly_content_wtqk;
    private TextView tv_ywt;
    private TextView tv_wwt;
    private TextView tv_whs;
    private View ly_title_dczf_sjly;
    private ImageView iv_level_dczf_sjly;
    private View ly_content_dczf_sjly;
    private TextView tv_dczf_wyxz;
    private TextView tv_dczf_nyxf;
    private TextView tv_dczf_wyxs;
    private View ly_title_dczf_tasktype;
    private ImageView iv_dczf_tasktype;
    private View ly_content_dczf_tasktype;
    private TextView tv_dczf_all;
    private TextView tv_dczf_my;

    private View ly_title_dczf_status_dc;//调查状态
    private ImageView iv_dczf_status_dc;
    private View ly_content_dczf_status_dc;
    private TextView tv_dczf_status_wdc;//未调查
    private TextView tv_dczf_status_ydc;//已调查
    private TextView tv_dczf_status_bcdc;
    private View ly_title_dczf_status_tj;
    private ImageView iv_dczf_status_tj;
    private View ly_content_dczf_status_tj;
    private TextView tv_dczf_status_wtj;//未提交
    private TextView tv_dczf_status_ytj;//已提交

    /**
     * Built in setData(LownerConfigInfo) from SurveyApp.CONFIG_TASK_PATH, the task's f_tablename
     * and a ".db" suffix, and passed to ConfigTaskDataManagerFactory as the location of the config
     * task data.
     */
    private String tableName;

    /**
     * Biz currently shown. Its runtime type, TaskBiz or LownerConfigInfo, selects the branch taken
     * by initRecycler, initDatas, loadMoreDatas, shareTasks and checkSendBt. It stays null only
     * when getBizsFromDb finds nothing, and then switchBiz does nothing at all.
     */
    private BizRoot mBizRoot;
    /**
     * Bizs offered in the title popup, sorted by their stored order. showPopupWindow builds its
     * grid adapter from this list and indexes it directly with the tapped grid position, so the
     * two must stay the same list.
     */
    private List<BizRoot> bizList = new ArrayList<>();
    /**
     * Set only by setData(TaskBiz, ...). Nothing clears mTaskBiz when a LownerConfigInfo is chosen
     * later, so the broadcast receivers can still match against its id while a config list is on
     * screen.
     */
    private TaskBiz mTaskBiz;
    private TaskPrj mTaskPrj;
    private LownerConfigInfo mConfigInfo;

    /**
     * Rows for biz "1". The adapter receives this very list, and loadMoreDatas appends each new
     * page to it before setting it on the adapter again.
     */
    private List<Gallery> galleries = new ArrayList<>();
    /**
     * Adapter for TaskBiz lists, rebuilt by each initRecycler. Config bizs use configTubanAdapter
     * instead, so the send button and shareTasks check whichever adapter matches mBizRoot's type.
     */
    private com.wenld.multitypeadapter.CommonAdapter commonAdapter;
    /**
     * Wraps either adapter with a loading footer. The paging rule everywhere is that a page of
     * exactly 20 rows turns load-more on and any shorter page turns it off, so a final page of
     * exactly 20 rows still triggers one more, empty, request.
     */
    private com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2 loadMoreAdapter;
    /**
     * Collects the subscriptions made for gallery paging. onCreate creates it before the first
     * list is built, because loadMoreDatas adds to it without a null check.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Choices built by initStateData; currentState is the choice passed to
     * GalleryDao.loadGalleries, and null means no state filter.
     */
    private List<TaskState> stateList = new ArrayList<>();
    private TaskState currentState;
    /**
     * Rows of the remote-config table, handed to configTubanAdapter once; loadMoreDatas uses its
     * size as the SQL offset for the next page.
     */
    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    private ConfigTuBanSelectAdapter configTubanAdapter;
    /**
     * First config task parsed from the selected LownerConfigInfo database. Its f_remark picks the
     * adapter constructor, and its share JSON, f_bizid and f_bizname go into shared messages.
     */
    private ConfigTaskInfo taskInfo;
    private List<TaskField> taskFields;
    /**
     * Row lists for bizs "2" to "6". Each is given to its adapter once in initRecycler, so loads
     * change them in place with clear and addAll; assigning a new list to one of these fields
     * would leave the adapter showing the old one. taskXcPrjs and taskJgPrjs share the TaskXcJgPrj
     * type but back bizs "3" and "4".
     */
    private List<TaskWjbsPrj> taskWjbsPrjs = new ArrayList<>();
    private List<TaskXcJgPrj> taskXcPrjs = new ArrayList<>();
    private List<TaskXcJgPrj> taskJgPrjs = new ArrayList<>();
    private List<TaskXfjbPrj> taskXfjbPrjs = new ArrayList<>();
    private List<TaskDczfPrj> taskDczfPrjs = new ArrayList<>();

    /**
     * Filter and sort state for the current biz; switchBiz replaces it with a new FilterBean on
     * every switch. Its filter list holds the trimmed texts of selected panel views plus the tab
     * markers "我的" and "内业web端下发".
     */
    private FilterBean mFilterBean;
    /**
     * Data access for the config table. setData(LownerConfigInfo) resets it to null first, so when
     * parsing fails initDatas shows no rows and sets count to 0.
     */
    private ConfigTaskDataManager taskDataManager;
    /**
     * Field groups read from the config database when it defines groups: LIST picks the adapter
     * variant, and SEARCH supplies the search hint and the LIKE columns.
     */
    private List<TaskGroupInfo> listGroupInfos;
    private List<TaskGroupInfo> searchGroupInfos;
    private List<TaskGroupInfo> filterGroupInfos;

    /**
     * Formats row times to minute precision, year first, for the project rows bound in
     * adapterConvert.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private static final SortType DEF_TIME_SORTTYPE = SortType.Desc;
    /**
     * Direction used for gallery loads and for the sort icon. It starts at Desc and switchBiz does
     * not reset it.
     */
    private SortType timeSortType = DEF_TIME_SORTTYPE;
    /**
     * Created with the activity on the main thread and used only to post and cancel hideNumView.
     */
    private Handler handler = new Handler();
    private Personal person;
    private WorkGroup workGroup;
    /**
     * Holds 1 or 2 when onCreate found a target. The share calls use shareGallery for 1 and
     * shareGalleryByWorkGroupIds for 2.
     */
    private int m_ChatType;//聊天发送方式，单聊，还是群聊
    private List<Personal> personalList;
    private List<WorkGroup> workGroupList;
    /**
     * Ids sent with every share request: the person's id for chat type 1 or the group's work id
     * for type 2, so the list has one entry or none.
     */
    private List<String> targetUserIds;
    private TaskChangeReceiver mAddBroadcastReceiver;
    private TaskUploadReceiver mUploadBroadcastReceiver;
    /**
     * Dialog shown while drone times are fetched for gallery rows; created on first use and
     * reused. The share flow uses the inherited progressDialog instead.
     */
    private ProgressDialog mProgress;
    /**
     * Kept in a field because the grid and the overlay views built inside showPopupWindow must
     * dismiss it from their own listeners.
     */
    private PopupWindow popupWindow;

    /**
     * Option views grouped per biz type. onCreate fills every group, but only dczfFilterViews is
     * read back: the filter button clears every group before restoring selection, and reset and ok
     * act on dczfFilterViews alone. Views such as tv_wdc belong to several groups.
     */
    private List<View> wjbsFilterViews = new ArrayList<>();
    private List<View> rcxcFilterViews = new ArrayList<>();
    private List<View> xmjgFilterViews = new ArrayList<>();
    private List<View> ybrwFilterViews = new ArrayList<>();
    private List<View> xfjbFilterViews = new ArrayList<>();
    private List<View> dczfFilterViews = new ArrayList<>();
    private List<String> wjbsFilterStr = new ArrayList<>();
    private List<String> rcxcFilterStr = new ArrayList<>();
    private List<String> xmjgFilterStr = new ArrayList<>();
    private List<String> ybrwFilterStr = new ArrayList<>();
    private List<String> xfjbFilterStr = new ArrayList<>();
    /**
     * Reused buffer for the dczf filter texts. The ok case hands this list itself to mFilterBean,
     * so from then on the bean and this field share one list, and the next ok clears it before
     * refilling it.
     */
    private List<String> dczfFilterStr = new ArrayList<>();//调查走访筛选
    /**
     * Result codes handled by mHandler. Of the public SEND_ values, only SEND_SUCCESS is posted in
     * this class, by the dczf share loop; mHandler is also handed to sendShareMessage and to the
     * media uploaders.
     */
    public static final int SEND_SUCCESS = 5;
    public static final int SEND_FAIL = 6;
    public static final int SEND_SAVE_FAIL = 7;
    public static final int SEND_EXCEPTION = 8;
    /**
     * Codes for the share-request step. POST_SUCCESS carries shareId, imageUrl and the item in its
     * Bundle, while POST_FAIL and POST_UNABLE carry nothing, so their toasts read strErr or use
     * fixed text.
     */
    private static final int POST_SUCCESS = 3;
    private static final int POST_FAIL = 4;
    private static final int POST_UNABLE = 9;
    /**
     * One error buffer passed to DAO, upload and network calls, including calls made on worker
     * threads. Every toast that reports a failure shows whatever text it holds at that moment.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Hides the "共筛选出…条" hint. refreshFilterView cancels any pending run before posting a new one,
     * so the hint stays for 3000 ms after the latest change, not the first.
     */
    private Runnable hideNumView = new Runnable() {
        @Override
        public void run() {
            tv_filter_num.setVisibility(View.GONE);
        }
    };
    /**
     * Label texts read from resources in onCreate. FilterSqlBuilder compares filter strings with
     * them, ignoring case, to choose f_status terms, so they must be loaded before the first
     * config query.
     */
    private String wdcLabel, ydcLabel, bcdcLabel;
    private String wtjLabel, ytjLabel;
    /**
     * Row total from the last initDatas: the DAO return value for TaskBiz lists, selectDatasSize
     * for config lists, and 0 when there is no data manager. refreshFilterView shows it in the
     * hint.
     */
    private int count;

    /**
     * Written by each sendSingleShare call. True means the call posts POST_SUCCESS or POST_FAIL
     * itself; false means the item went to an uploader together with mHandler and the call posts
     * nothing.
     */
    private boolean canShareDirect = true;
    /**
     * 5 for TaskBiz shares and 7 for config shares, set in shareTasks before any worker starts.
     * mHandler and both sendSingleShare overloads branch on it, so it must not change while a
     * share is running.
     */
    private int mShareType = 5;
    /**
     * shareNum is the number of items selected for the current share. shareSuccessNum is reset
     * with it and increased on each SEND_SUCCESS until the two are equal.
     */
    private int shareNum;
    private int shareSuccessNum;

    /**
     * Launches the picker for a chat target. Callers pass chatType 1 with a Personal or 2 with a
     * WorkGroup; onCreate dereferences only the matching object, so the other one may be null.
     */
    public static void start(Context context, int chatType, Personal person, WorkGroup workGroup) {
        Intent intent = new Intent(context, DailyTaskTbListSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_CHAT_TYPE, chatType);//单人私聊或群聊
        bundle.putSerializable(BUNDLE_PERSON, person);//私聊
        bundle.putSerializable(BUNDLE_WORKGROUP, workGroup);//群聊
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup order matters here. Targets are resolved first, all views are bound and the label
        // strings loaded before switchBiz runs at the very end, because switchBiz reaches
        // initDatas, which writes to the views and, for config bizs, needs the labels inside
        // FilterSqlBuilder.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daily_task_tb_list_layout_activity);
        Bundle bd = getIntent().getExtras();
        // targetUserIds is created before the chat-type check so that it exists, empty, even when
        // the type is neither 1 nor 2.
        targetUserIds = new ArrayList<>();
        m_ChatType = bd.getInt(BUNDLE_CHAT_TYPE);
        if (m_ChatType == 1) {
            person = (Personal) bd.getSerializable(BUNDLE_PERSON);
            personalList = new ArrayList<>();
            personalList.add(person);
            targetUserIds.add(person.getId());
        } else if (m_ChatType == 2) {
            workGroup = (WorkGroup) bd.getSerializable(BUNDLE_WORKGROUP);
            workGroupList = new ArrayList<>();
            workGroupList.add(workGroup);
            targetUserIds.add(workGroup.getWorkId());
        }
        backView = findViewById(R.id.title_back);
        tv_title = (TextView) findViewById(R.id.title_tv);
        title_iv_arror = (ImageView) findViewById(R.id.title_iv_arror);
        // The title arrow and the send text are made visible here because this screen uses the
        // title as a biz picker and the right text as its send action.
        title_iv_arror.setVisibility(View.VISIBLE);
        titleRightTv = (TextView) findViewById(R.id.title_right_send_tv);
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setText("发送");
        searchView = findViewById(R.id.view_search);
        et_searchkey = (GwEditText) findViewById(R.id.task_tb_list_et_key);
        tv_search = (TextView) findViewById(R.id.task_tb_list_tv_search);
        view_sort_time = findViewById(R.id.task_tb_sort_time);
        tv_sort_time = (TextView) findViewById(R.id.task_tb_sort_time_tv);
        iv_sort_time = (ImageView) findViewById(R.id.task_tb_sort_time_iv);
        view_filter = findViewById(R.id.task_tb_filter);
        iv_filter = (ImageView) findViewById(R.id.task_tb_filter_iv);
        tv_filter = (TextView) findViewById(R.id.tv_filter);
        view_dczf_all = findViewById(R.id.task_tb_dczf_all);
        tv_dczf_num_all = (TextView) findViewById(R.id.tv_task_tb_dczf_all);
        view_dczf_xf = findViewById(R.id.task_tb_dczf_xf);
        tv_dczf_num_xf = (TextView) findViewById(R.id.tv_task_tb_dczf_xf);
        view_dczf_my = findViewById(R.id.task_tb_dczf_my);
        tv_dczf_num_my = (TextView) findViewById(R.id.tv_task_tb_dczf_my);
        view_dczf_divider = findViewById(R.id.task_tb_dczf_divider);
        tv_filter_num = (TextView) findViewById(R.id.tv_filter_num);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.task_tb_recycler);
        // Vertical list; the adapter is attached later in initRecycler, once the biz is known.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        filterFrame = (FrameLayout) findViewById(R.id.filter_frame);
        // The backdrop and the reset and ok buttons of the filter overlay are handled in onClick.
        filterFrame.setOnClickListener(this);
        reset = (TextView) findViewById(R.id.reset);
        reset.setOnClickListener(this);
        ok = (TextView) findViewById(R.id.ok);
        ok.setOnClickListener(this);

        //筛选
        ly_filter_status = findViewById(R.id.ly_filter_status);
        // Each filter section's container, title, arrow, content area and option view registers
        // this activity. Registering the containers makes them take taps; their ids have no case
        // in onClick, so such taps do nothing.
        ly_filter_status.setOnClickListener(this);
        ly_title_status = findViewById(R.id.ly_title_status);
        ly_title_status.setOnClickListener(this);
        iv_level_status = (ImageView) findViewById(R.id.iv_level_status);
        iv_level_status.setOnClickListener(this);
        ly_content_status = findViewById(R.id.ly_content_status);
        ly_content_status.setOnClickListener(this);
        tv_wdc = (TextView) findViewById(R.id.tv_wdc);//未调查
        tv_wdc.setOnClickListener(this);
        tv_ydc = (TextView) findViewById(R.id.tv_ydc);//已调查
        tv_ydc.setOnClickListener(this);
        tv_ytj = (TextView) findViewById(R.id.tv_ytj);//已提交
        tv_ytj.setOnClickListener(this);
        tv_bcdtj = (TextView) findViewById(R.id.tv_bcdtj);//保存待提交
        tv_bcdtj.setOnClickListener(this);

        ly_filter_wjbs = findViewById(R.id.ly_filter_wjbs);
        ly_filter_wjbs.setOnClickListener(this);
        ly_title_source = findViewById(R.id.ly_title_source);
        ly_title_source.setOnClickListener(this);
        iv_level_source = (ImageView) findViewById(R.id.iv_level_source);
        iv_level_source.setOnClickListener(this);
        ly_content_source = findViewById(R.id.ly_content_source);
        ly_content_source.setOnClickListener(this);
        tv_wjbs_wyxz = (TextView) findViewById(R.id.tv_wjbs_wyxz);
        tv_wjbs_wyxz.setOnClickListener(this);
        tv_wjbs_xfzr = (TextView) findViewById(R.id.tv_wjbs_xfzr);
        tv_wjbs_xfzr.setOnClickListener(this);

        ly_title_stqlx = findViewById(R.id.ly_title_stqlx);
        ly_title_stqlx.setOnClickListener(this);
        iv_level_stqlx = (ImageView) findViewById(R.id.iv_level_stqlx);
        iv_level_stqlx.setOnClickListener(this);
        ly_content_stqlx = findViewById(R.id.ly_content_stqlx);
        ly_content_stqlx.setOnClickListener(this);
        tv_gjgy = (TextView) findViewById(R.id.tv_gjgy);
        tv_gjgy.setOnClickListener(this);
        tv_zrbhq = (TextView) findViewById(R.id.tv_zrbhq);
        tv_zrbhq.setOnClickListener(this);
        tv_fjmsq = (TextView) findViewById(R.id.tv_fjmsq);
        tv_fjmsq.setOnClickListener(this);
        tv_slgy = (TextView) findViewById(R.id.tv_slgy);
        tv_slgy.setOnClickListener(this);
        tv_dzgy = (TextView) findViewById(R.id.tv_dzgy);
        tv_dzgy.setOnClickListener(this);
        tv_sdgy = (TextView) findViewById(R.id.tv_sdgy);
        tv_sdgy.setOnClickListener(this);
        tv_hygy = (TextView) findViewById(R.id.tv_hygy);
        tv_hygy.setOnClickListener(this);
        tv_zyhd = (TextView) findViewById(R.id.tv_zyhd);
        tv_zyhd.setOnClickListener(this);
        tv_yyssybhq = (TextView) findViewById(R.id.tv_yyssybhq);
        tv_yyssybhq.setOnClickListener(this);
        tv_qtstgnq = (TextView) findViewById(R.id.tv_qtstgnq);
        tv_qtstgnq.setOnClickListener(this);

        ly_filter_rcxc = findViewById(R.id.ly_filter_rcxc);
        ly_filter_rcxc.setOnClickListener(this);
        ly_title_xclx = findViewById(R.id.ly_title_xclx);
        ly_title_xclx.setOnClickListener(this);
        iv_level_xclx = (ImageView) findViewById(R.id.iv_level_xclx);
        iv_level_xclx.setOnClickListener(this);
        ly_content_xclx = findViewById(R.id.ly_content_xclx);
        ly_content_xclx.setOnClickListener(this);
        tv_kswfxc = (TextView) findViewById(R.id.tv_kswfxc);
        tv_kswfxc.setOnClickListener(this);
        tv_tdwfxc = (TextView) findViewById(R.id.tv_tdwfxc);
        tv_tdwfxc.setOnClickListener(this);
        tv_clbzdxc = (TextView) findViewById(R.id.tv_clbzdxc);
        tv_clbzdxc.setOnClickListener(this);

        ly_filter_xmjg = findViewById(R.id.ly_filter_xmjg);
        ly_filter_xmjg.setOnClickListener(this);
        ly_title_xmlx = findViewById(R.id.ly_title_xmlx);
        ly_title_xmlx.setOnClickListener(this);
        iv_level_xmlx = (ImageView) findViewById(R.id.iv_level_xmlx);
        iv_level_xmlx.setOnClickListener(this);
        ly_content_xmlx = findViewById(R.id.ly_content_xmlx);
        ly_content_xmlx.setOnClickListener(this);
        tv_tdzzxm = (TextView) findViewById(R.id.tv_tdzzxm);
        tv_tdzzxm.setOnClickListener(this);
        tv_phjgxm = (TextView) findViewById(R.id.tv_phjgxm);
        tv_phjgxm.setOnClickListener(this);
        tv_nmjfxm = (TextView) findViewById(R.id.tv_nmjfxm);
        tv_nmjfxm.setOnClickListener(this);

        ly_filter_xfjb = findViewById(R.id.ly_filter_xfjb);
        ly_filter_xfjb.setOnClickListener(this);
        ly_title_sjly = findViewById(R.id.ly_title_sjly);
        ly_title_sjly.setOnClickListener(this);
        iv_level_sjly = (ImageView) findViewById(R.id.iv_level_sjly);
        iv_level_sjly.setOnClickListener(this);
        ly_content_sjly = findViewById(R.id.ly_content_sjly);
        ly_content_sjly.setOnClickListener(this);
        tv_wyxz = (TextView) findViewById(R.id.tv_wyxz);
        tv_wyxz.setOnClickListener(this);
        tv_xf = (TextView) findViewById(R.id.tv_xf);
        tv_xf.setOnClickListener(this);

        ly_filter_dczf = findViewById(R.id.ly_filter_dczf);
        ly_filter_dczf.setOnClickListener(this);
        ly_title_wtqk = findViewById(R.id.ly_title_wtqk);
        ly_title_wtqk.setOnClickListener(this);
        iv_level_wtqk = (ImageView) findViewById(R.id.iv_level_wtqk);
        iv_level_wtqk.setOnClickListener(this);
        ly_content_wtqk = findViewById(R.id.ly_content_wtqk);
        ly_content_wtqk.setOnClickListener(this);
        tv_ywt = (TextView) findViewById(R.id.tv_ywt);
        tv_ywt.setOnClickListener(this);
        tv_wwt = (TextView) findViewById(R.id.tv_wwt);
        tv_wwt.setOnClickListener(this);
        tv_whs = (TextView) findViewById(R.id.tv_whs);
        tv_whs.setOnClickListener(this);
        ly_title_dczf_sjly = findViewById(R.id.ly_title_dczf_sjly);
        ly_title_dczf_sjly.setOnClickListener(this);
        iv_level_dczf_sjly = (ImageView) findViewById(R.id.iv_level_dczf_sjly);
        // iv_level_dczf_sjly and ly_content_dczf_sjly get no listener; only the section's title
        // row opens and closes it.
        ly_content_dczf_sjly = findViewById(R.id.ly_content_dczf_sjly);
        tv_dczf_wyxz = (TextView) findViewById(R.id.tv_dczf_wyxz);
        tv_dczf_wyxz.setOnClickListener(this);
        tv_dczf_nyxf = (TextView) findViewById(R.id.tv_dczf_nyxf);
        tv_dczf_nyxf.setOnClickListener(this);
        tv_dczf_wyxs = (TextView) findViewById(R.id.tv_dczf_wyxs);
        tv_dczf_wyxs.setOnClickListener(this);
        ly_title_dczf_tasktype = findViewById(R.id.ly_title_dczf_tasktype);
        iv_dczf_tasktype = (ImageView) findViewById(R.id.iv_dczf_tasktype);
        ly_content_dczf_tasktype = findViewById(R.id.ly_content_dczf_tasktype);
        tv_dczf_all = (TextView) findViewById(R.id.tv_dczf_all);
        tv_dczf_my = (TextView) findViewById(R.id.tv_dczf_my);
        ly_title_dczf_tasktype.setOnClickListener(this);
        tv_dczf_all.setOnClickListener(this);
        tv_dczf_my.setOnClickListener(this);

        ly_title_dczf_status_dc = findViewById(R.id.ly_title_dczf_status);
        iv_dczf_status_dc = (ImageView) findViewById(R.id.iv_dczf_level_status);
        ly_content_dczf_status_dc = findViewById(R.id.ly_content_dczf_status);
        tv_dczf_status_wdc = (TextView) findViewById(R.id.tv_dczf_wdc);
        tv_dczf_status_ydc = (TextView) findViewById(R.id.tv_dczf_ydc);
        tv_dczf_status_bcdc = (TextView) findViewById(R.id.tv_dczf_bcdc);
        ly_title_dczf_status_dc.setOnClickListener(this);
        tv_dczf_status_wdc.setOnClickListener(this);
        tv_dczf_status_ydc.setOnClickListener(this);
        tv_dczf_status_bcdc.setOnClickListener(this);

        ly_title_dczf_status_tj = findViewById(R.id.ly_title_dczf_status_tj);
        iv_dczf_status_tj = (ImageView) findViewById(R.id.iv_dczf_level_status_tj);
        ly_content_dczf_status_tj = findViewById(R.id.ly_content_dczf_status_tj);
        tv_dczf_status_wtj = (TextView) findViewById(R.id.tv_dczf_wtj);
        tv_dczf_status_ytj = (TextView) findViewById(R.id.tv_dczf_ytj);
        ly_title_dczf_status_tj.setOnClickListener(this);
        tv_dczf_status_wtj.setOnClickListener(this);
        tv_dczf_status_ytj.setOnClickListener(this);

        // The status options tv_wdc, tv_ydc, tv_ytj and tv_bcdtj are shared by the first four
        // groups, so clearing any one of those groups also clears them for the others.
        wjbsFilterViews.clear();
        wjbsFilterViews.add(tv_wdc);
        wjbsFilterViews.add(tv_ydc);
        wjbsFilterViews.add(tv_ytj);
        wjbsFilterViews.add(tv_bcdtj);
        wjbsFilterViews.add(tv_wjbs_wyxz);
        wjbsFilterViews.add(tv_wjbs_xfzr);
        wjbsFilterViews.add(tv_gjgy);
        wjbsFilterViews.add(tv_zrbhq);
        wjbsFilterViews.add(tv_fjmsq);
        wjbsFilterViews.add(tv_slgy);
        wjbsFilterViews.add(tv_dzgy);
        wjbsFilterViews.add(tv_hygy);
        wjbsFilterViews.add(tv_zyhd);
        wjbsFilterViews.add(tv_yyssybhq);
        wjbsFilterViews.add(tv_sdgy);
        wjbsFilterViews.add(tv_qtstgnq);

        rcxcFilterViews.clear();
        rcxcFilterViews.add(tv_wdc);
        rcxcFilterViews.add(tv_ydc);
        rcxcFilterViews.add(tv_ytj);
        rcxcFilterViews.add(tv_bcdtj);
        rcxcFilterViews.add(tv_kswfxc);
        rcxcFilterViews.add(tv_tdwfxc);
        rcxcFilterViews.add(tv_clbzdxc);

        xmjgFilterViews.clear();
        xmjgFilterViews.add(tv_wdc);
        xmjgFilterViews.add(tv_ydc);
        xmjgFilterViews.add(tv_ytj);
        xmjgFilterViews.add(tv_bcdtj);
        xmjgFilterViews.add(tv_tdzzxm);
        xmjgFilterViews.add(tv_phjgxm);
        xmjgFilterViews.add(tv_nmjfxm);

        xfjbFilterViews.clear();
        xfjbFilterViews.add(tv_wdc);
        xfjbFilterViews.add(tv_ydc);
        xfjbFilterViews.add(tv_ytj);
        xfjbFilterViews.add(tv_bcdtj);
        xfjbFilterViews.add(tv_wyxz);
        xfjbFilterViews.add(tv_xf);

        //调查走访筛选条件
        dczfFilterViews.clear();
        // The ok case appends selected texts in this group's order, after "我的" when that marker
        // was kept.
        dczfFilterViews.add(tv_ywt);
        dczfFilterViews.add(tv_wwt);
        dczfFilterViews.add(tv_whs);
        dczfFilterViews.add(tv_dczf_wyxz);
        dczfFilterViews.add(tv_dczf_nyxf);
        dczfFilterViews.add(tv_dczf_wyxs);
        dczfFilterViews.add(tv_dczf_all);
        dczfFilterViews.add(tv_dczf_my);
        dczfFilterViews.add(tv_dczf_status_wdc);
        dczfFilterViews.add(tv_dczf_status_ydc);
        dczfFilterViews.add(tv_dczf_status_bcdc);
        dczfFilterViews.add(tv_dczf_status_wtj);
        dczfFilterViews.add(tv_dczf_status_ytj);

        // Read once here so FilterSqlBuilder can map these visible labels to f_status values
        // without touching resources on every query.
        wdcLabel = mContext.getResources().getString(R.string.wdc);
        ydcLabel = mContext.getResources().getString(R.string.ydc);
        bcdcLabel = mContext.getResources().getString(R.string.bcdc);
        wtjLabel = mContext.getResources().getString(R.string.wtj);
        ytjLabel = mContext.getResources().getString(R.string.ytj);

        // Pull-to-refresh waits one second on an Rx timer and then reloads page one and stops the
        // spinner; the raw Consumer forwards the tick to onTimer.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 延迟 1 秒后刷新列表
                Observable.timer(1L, TimeUnit.SECONDS).compose(RxJavaUtil.transformerToMain())
                        .subscribe(new Consumer() {
                            public void onTimer(Long tick) {
                                initDatas();
                                swipeRefreshLayout.setRefreshing(false);
                            }

                            @Override
                            public void accept(Object o) {
                                onTimer((Long) o);
                            }
                        });
            }
        });
        // Syncs the sort icon with the starting Desc direction before any data is shown.
        refreshTimeSortView();

        // initStateData runs before the first gallery load reads currentState, and
        // compositeDisposable is created before loadMoreDatas can be reached from the list footer.
        initClick();
        initStateData();
        initBroadcast();
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
        // getBizsFromDb chooses mBizRoot, then switchBiz sets its filter, builds its adapter and
        // loads its first page.
        getBizsFromDb();
        switchBiz();
    }

    /**
     * Registers the two list-refresh receivers on mContext for the "task.uploaded" and
     * "task.change" actions. The null checks keep a second call from registering twice, and
     * unregistBroadcast in onDestroy releases both.
     */
    private void initBroadcast() {
        if (mUploadBroadcastReceiver == null) {
            mUploadBroadcastReceiver = new TaskUploadReceiver();
            mContext.registerReceiver(mUploadBroadcastReceiver, new IntentFilter("task.uploaded"));
        }
        if (mAddBroadcastReceiver == null) {
            mAddBroadcastReceiver = new TaskChangeReceiver();
            mContext.registerReceiver(mAddBroadcastReceiver, new IntentFilter("task.change"));
        }
    }

    /**
     * Wires the title, send, back, search, sort, dczf tab and filter buttons with anonymous
     * listeners; the filter panel's own controls go through onClick instead.
     */
    private void initClick() {
        tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns the arrow up and opens the biz picker from the root view; the popup's
                // dismiss listener turns it back down.
                title_iv_arror.setImageResource(R.drawable.arror_up);
                showPopupWindow(tv_title.getRootView());
            }
        });
        title_iv_arror.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards to the title so both share one handler and one popup.
                tv_title.callOnClick();
            }
        });
        titleRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only checks that an adapter exists for the current kind of biz. Whether anything
                // is selected is checked inside shareTasks, which also shows the related toasts.
                if ((mBizRoot instanceof TaskBiz && commonAdapter != null)
                        || (mBizRoot instanceof LownerConfigInfo && configTubanAdapter != null)) {
                    shareTasks();
                } else {
                    Toast.makeText(mContext, "无数据可分享", Toast.LENGTH_SHORT).show();
                }
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the search row focuses the field and asks for the keyboard; searching
                // itself waits for the search button.
                showSoftInputFromWindow(et_searchkey);
            }
        });
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A search is a plain reload of page one; initDatas reads the trimmed text of
                // et_searchkey itself.
                searchByName();
            }
        });
        et_searchkey.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                // Clearing the field through GwEditText's clear action reloads at once without a
                // keyword.
                searchByName();
            }
        });
        view_sort_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the date order and reloads; see changeTimeSortType.
                changeTimeSortType();

            }
        });
        view_dczf_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tabs act like radio buttons through setSelected, and tapping the tab already
                // selected does nothing, so no reload happens. The all tab drops the "我的" marker
                // and leaves "内业web端下发" in place.
                if (!view_dczf_all.isSelected()) {
                    view_dczf_all.setSelected(true);
                    view_dczf_xf.setSelected(false);
                    view_dczf_my.setSelected(false);
                    // 去掉筛选条件中的我的
                    if (mFilterBean != null && mFilterBean.getFilters() != null && mFilterBean.getFilters().contains("我的")) {
                        mFilterBean.getFilters().remove("我的");
                    }
                    initDatas();
                }
            }
        });
        view_dczf_xf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds the "内业web端下发" marker and drops "我的". When the marker is already present
                // nothing changes, so "我的" is removed only together with a new insertion. Example:
                // ["我的", wdcLabel] becomes [wdcLabel, "内业web端下发"]. Without a bean, a new one with
                // just the marker is made.
                if (!view_dczf_xf.isSelected()) {
                    view_dczf_xf.setSelected(true);
                    view_dczf_all.setSelected(false);
                    view_dczf_my.setSelected(false);

                    if (mFilterBean != null) {
                        // 筛选条件中加入内业web端下发，去掉我的
                        if (CollectionUtil.isEmpty(mFilterBean.getFilters())) {
                            List<String> ids = new ArrayList<String>();
                            ids.add("内业web端下发");
                            mFilterBean.setFilters(ids);
                        }else{
                            if (!mFilterBean.getFilters().contains("内业web端下发")) {
                                mFilterBean.getFilters().add("内业web端下发");
                                if (mFilterBean.getFilters().contains("我的")) {
                                    mFilterBean.getFilters().remove("我的");
                                }
                            }
                        }
                    }else{
                        mFilterBean = new FilterBean();
                        List<String> ids = new ArrayList<String>();
                        ids.add("内业web端下发");
                        mFilterBean.setFilters(ids);
                    }
                    initDatas();
                }
            }
        });
        view_dczf_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the xf tab: adds "我的" and drops "内业web端下发" when adding. Example:
                // ["内业web端下发"] becomes ["我的"]. Without a bean, a new one with just "我的" is made.
                if (!view_dczf_my.isSelected()) {
                    view_dczf_my.setSelected(true);
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(false);
                    if (mFilterBean != null) {
                        if (CollectionUtil.isEmpty(mFilterBean.getFilters())) {
                            List<String> ids = new ArrayList<String>();
                            ids.add("我的");
                            mFilterBean.setFilters(ids);
                        }else{
                            if (!mFilterBean.getFilters().contains("我的")) {
                                mFilterBean.getFilters().add("我的");
                                if (mFilterBean.getFilters().contains("内业web端下发")) {
                                    mFilterBean.getFilters().remove("内业web端下发");
                                }
                            }
                        }
                    }else{
                        mFilterBean = new FilterBean();
                        List<String> ids = new ArrayList<String>();
                        ids.add("我的");
                        mFilterBean.setFilters(ids);
                    }
                    initDatas();
                }
            }
        });
        view_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens only while the panel is hidden and a bean exists. Every group is cleared
                // first, then each stored filter text reselects the first dczf view whose trimmed
                // text equals it, so the panel shows the applied filters, not toggles that were
                // never confirmed.
                if (filterFrame.getVisibility() == View.GONE && mFilterBean != null) {
            for (View i : wjbsFilterViews) {
                i.setSelected(false);
            }
            for (View i : rcxcFilterViews) {
                i.setSelected(false);
            }
            for (View i : xmjgFilterViews) {
                i.setSelected(false);
            }
            for (View i : xfjbFilterViews) {
                i.setSelected(false);
            }
            for (View i : dczfFilterViews) {
                i.setSelected(false);
            }
            List<String> filters = mFilterBean.getFilters();
            if (filters != null && filters.size() > 0) {
                for (String filter : filters) {
                    for (View i : dczfFilterViews) {
                        if (filter.equals(((TextView) i).getText().toString().trim())) {
                            i.setSelected(true);
                            break;
                        }
                    }
                }
            }
                    // Only the dczf section is shown; the other sections stay hidden whatever biz
                    // is current.
                    filterFrame.setVisibility(View.VISIBLE);
                    ly_filter_status.setVisibility(View.GONE);
                    ly_filter_wjbs.setVisibility(View.GONE);
                    ly_filter_rcxc.setVisibility(View.GONE);
                    ly_filter_xmjg.setVisibility(View.GONE);
                    ly_filter_xfjb.setVisibility(View.GONE);
                    ly_filter_dczf.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Handles the filter panel. Option taps only flip selection; nothing is applied until ok, and
     * closing through the backdrop discards those flips because the next opening rebuilds
     * selection from mFilterBean.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // 毛玻璃背景， 点击返回上一层
            case R.id.filter_frame:
                // Tapping the backdrop hides the panel without applying anything.
                if (filterFrame.getVisibility() == View.VISIBLE) {
                    filterFrame.setVisibility(View.GONE);
                }
                break;
            // 重置
            case R.id.reset:
                // Clears the dczf options on screen only; mFilterBean keeps its filters until ok
                // is pressed.
                for (View i : dczfFilterViews) {
                    i.setSelected(false);
                }
                break;
            case R.id.ok:
                // "我的" comes from a tab, not from a panel view, so it is read before dczfFilterStr
                // is cleared and put back first. "内业web端下发" gets no such step and survives only if
                // a selected view shows exactly that text. The bean must already exist, which
                // switchBiz ensures for the current biz.
                boolean hasMyFilter = mFilterBean != null && mFilterBean.getFilters() != null ? mFilterBean.getFilters().contains("我的") : false;
                dczfFilterStr.clear();
                if (hasMyFilter) dczfFilterStr.add("我的");
                for (View i : dczfFilterViews) {
                    if (i.isSelected()) dczfFilterStr.add(((TextView) i).getText().toString().trim());
                }
                mFilterBean.setFilters(dczfFilterStr);
                filterFrame.setVisibility(View.GONE);
                // initDatas runs before refreshFilterView so the hint shows the new count rather
                // than the previous one.
                initDatas();
                refreshFilterView();
                break;
            case R.id.tv_wdc:
                // Each option case flips its own view's selected state; that state is read only
                // when ok collects the texts.
                tv_wdc.setSelected(tv_wdc.isSelected() ? false : true);
                break;
            case R.id.tv_ydc:
                tv_ydc.setSelected(tv_ydc.isSelected() ? false : true);
                break;
            case R.id.tv_ytj:
                tv_ytj.setSelected(tv_ytj.isSelected() ? false : true);
                break;
            case R.id.tv_bcdtj:
                tv_bcdtj.setSelected(tv_bcdtj.isSelected() ? false : true);
                break;
            case R.id.tv_wjbs_wyxz:
                tv_wjbs_wyxz.setSelected(tv_wjbs_wyxz.isSelected() ? false : true);
                break;
            case R.id.tv_wjbs_xfzr:
                tv_wjbs_xfzr.setSelected(tv_wjbs_xfzr.isSelected() ? false : true);
                break;
            case R.id.tv_gjgy:
                tv_gjgy.setSelected(tv_gjgy.isSelected() ? false : true);
                break;
            case R.id.tv_zrbhq:
                tv_zrbhq.setSelected(tv_zrbhq.isSelected() ? false : true);
                break;
            case R.id.tv_fjmsq:
                tv_fjmsq.setSelected(tv_fjmsq.isSelected() ? false : true);
                break;
            case R.id.tv_slgy:
                tv_slgy.setSelected(tv_slgy.isSelected() ? false : true);
                break;
            case R.id.tv_dzgy:
                tv_dzgy.setSelected(tv_dzgy.isSelected() ? false : true);
                break;
            case R.id.tv_sdgy:
                tv_sdgy.setSelected(tv_sdgy.isSelected() ? false : true);
                break;
            case R.id.tv_hygy:
                tv_hygy.setSelected(tv_hygy.isSelected() ? false : true);
                break;
            case R.id.tv_zyhd:
                tv_zyhd.setSelected(tv_zyhd.isSelected() ? false : true);
                break;
            case R.id.tv_yyssybhq:
                tv_yyssybhq.setSelected(tv_yyssybhq.isSelected() ? false : true);
                break;
            case R.id.tv_qtstgnq:
                tv_qtstgnq.setSelected(tv_qtstgnq.isSelected() ? false : true);
                break;
            case R.id.tv_kswfxc:
                tv_kswfxc.setSelected(tv_kswfxc.isSelected() ? false : true);
                break;
            case R.id.tv_tdwfxc:
                tv_tdwfxc.setSelected(tv_tdwfxc.isSelected() ? false : true);
                break;
            case R.id.tv_clbzdxc:
                tv_clbzdxc.setSelected(tv_clbzdxc.isSelected() ? false : true);
                break;
            case R.id.tv_tdzzxm:
                tv_tdzzxm.setSelected(tv_tdzzxm.isSelected() ? false : true);
                break;
            case R.id.tv_phjgxm:
                tv_phjgxm.setSelected(tv_phjgxm.isSelected() ? false : true);
                break;
            case R.id.tv_nmjfxm:
                tv_nmjfxm.setSelected(tv_nmjfxm.isSelected() ? false : true);
                break;
            case R.id.tv_wyxz:
                tv_wyxz.setSelected(tv_wyxz.isSelected() ? false : true);
                break;
            case R.id.tv_xf:
                tv_xf.setSelected(tv_xf.isSelected() ? false : true);
                break;
            case R.id.tv_ywt:
                tv_ywt.setSelected(tv_ywt.isSelected() ? false : true);
                break;
            case R.id.tv_wwt:
                tv_wwt.setSelected(tv_wwt.isSelected() ? false : true);
                break;
            case R.id.tv_whs:
                tv_whs.setSelected(tv_whs.isSelected() ? false : true);
                break;
            case R.id.tv_dczf_all:
                tv_dczf_all.setSelected(tv_dczf_all.isSelected() ? false : true);
                break;
            case R.id.tv_dczf_my:
                tv_dczf_my.setSelected(tv_dczf_my.isSelected() ? false : true);
                break;
            case R.id.tv_dczf_wyxz:
                tv_dczf_wyxz.setSelected(tv_dczf_wyxz.isSelected() ? false : true);
                break;
            case R.id.tv_dczf_nyxf:
                tv_dczf_nyxf.setSelected(tv_dczf_nyxf.isSelected() ? false : true);
                break;
            case R.id.tv_dczf_wyxs:
                tv_dczf_wyxs.setSelected(tv_dczf_wyxs.isSelected() ? false : true);
                break;
            case R.id.tv_dczf_wdc:
                tv_dczf_status_wdc.setSelected(tv_dczf_status_wdc.isSelected() ? false : true);
                break;
            case R.id.tv_dczf_ydc:
                tv_dczf_status_ydc.setSelected(tv_dczf_status_ydc.isSelected() ? false : true);
                break;
            case R.id.tv_dczf_bcdc:
                tv_dczf_status_bcdc.setSelected(tv_dczf_status_bcdc.isSelected() ? false : true);
                break;
            case R.id.tv_dczf_wtj:
                tv_dczf_status_wtj.setSelected(tv_dczf_status_wtj.isSelected() ? false : true);
                break;
            case R.id.tv_dczf_ytj:
                tv_dczf_status_ytj.setSelected(tv_dczf_status_ytj.isSelected() ? false : true);
                break;

            //调查走访_数据来源
            case R.id.ly_title_dczf_sjly:
                // Each section title toggles its content between VISIBLE and GONE and swaps the
                // arrow between down and up to match.
                if (ly_content_dczf_sjly.getVisibility() == View.VISIBLE) {
                    ly_content_dczf_sjly.setVisibility(View.GONE);
                    iv_level_dczf_sjly.setImageResource(R.drawable.arror_down);
                } else {
                    ly_content_dczf_sjly.setVisibility(View.VISIBLE);
                    iv_level_dczf_sjly.setImageResource(R.drawable.arror_up);
                }
                break;
            //调查走访_任务类型
            case R.id.ly_title_dczf_tasktype:
                if (ly_content_dczf_tasktype.getVisibility() == View.VISIBLE) {
                    ly_content_dczf_tasktype.setVisibility(View.GONE);
                    iv_dczf_tasktype.setImageResource(R.drawable.arror_down);
                } else {
                    ly_content_dczf_tasktype.setVisibility(View.VISIBLE);
                    iv_dczf_tasktype.setImageResource(R.drawable.arror_up);
                }
                break;
            //调查走访_调查状态
            case R.id.ly_title_dczf_status:
                if (ly_content_dczf_status_dc.getVisibility() == View.VISIBLE) {
                    ly_content_dczf_status_dc.setVisibility(View.GONE);
                    iv_dczf_status_dc.setImageResource(R.drawable.arror_down);
                } else {
                    ly_content_dczf_status_dc.setVisibility(View.VISIBLE);
                    iv_dczf_status_dc.setImageResource(R.drawable.arror_up);
                }
                break;
            case R.id.ly_title_dczf_status_tj:
                if (ly_content_dczf_status_tj.getVisibility() == View.VISIBLE) {
                    ly_content_dczf_status_tj.setVisibility(View.GONE);
                    iv_dczf_status_tj.setImageResource(R.drawable.arror_down);
                } else {
                    ly_content_dczf_status_tj.setVisibility(View.VISIBLE);
                    iv_dczf_status_tj.setImageResource(R.drawable.arror_up);
                }
                break;

            default:
                break;
        }
    }


    /**
     * 根据搜索框输入的关键字查询
     */
    private void searchByName() {
        // initDatas reads the keyword from et_searchkey itself, so nothing is passed along here.
        initDatas();
    }




    private void initRecycler() {
        // Builds a fresh adapter for mBizRoot and attaches it inside a LoadMoreWrapper2. Each
        // TaskBiz branch binds its adapter to the matching list field, so later loads only change
        // that list and notify. Load-more starts off for TaskBiz lists and on for config lists;
        // initDatas then sets it from the page size.
        if (mBizRoot != null) {
            if (mBizRoot instanceof TaskBiz) {
                // 图斑
                if ("1".equals(mTaskBiz.getId())) {
                    commonAdapter = new com.wenld.multitypeadapter.CommonAdapter(mContext, Gallery.class, R.layout.item_share_select_task_prj_layout) {
                        @Override
                        protected void convert(ViewHolder holder, Object item, int position) {
                            bindGallery(holder, (Gallery) item, position);
                        }

                        // Fills one gallery row: the last picture through Glide with placeholder
                        // and error images, the tbbh as name, the area with a "亩" suffix, the
                        // modify time and a state badge.
                        protected void bindGallery(ViewHolder holder, final Gallery gallery, int position) {
                            View view = holder.getView(R.id.list_item_layout);
                            final ImageView selectIv = (ImageView) holder.getView(R.id.select_iv_left);
                            ImageView iv = (ImageView) view.findViewById(R.id.item_task_prj_iv);
                            TextView tv = (TextView) view.findViewById(R.id.item_task_prj_tv);
                            tv.setVisibility(View.GONE);
                            TextView nameTv = (TextView) view.findViewById(R.id.item_task_prj_name_tv);
                            TextView timeTv = (TextView) view.findViewById(R.id.item_task_prj_time_tv);
                            TextView areaTv = (TextView) view.findViewById(R.id.item_task_prj_area_tv);
                            TextView stateTv = (TextView) view.findViewById(R.id.item_task_prj_state_tv);
                            TextView tbStateTv = (TextView) view.findViewById(R.id.item_task_tb_state);
                            stateTv.setVisibility(View.GONE);
                            tbStateTv.setVisibility(View.VISIBLE);
                            if (gallery != null) {
                                if (TextUtils.isEmpty(gallery.getLastPicPath())) {
                                    iv.setImageResource(R.drawable.default_pic);
                                } else {
                                    Glide.with(DailyTaskTbListSelectActivity.this.mContext).load(gallery.getLastPicPath())
                                            .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic).error(R.drawable.error_pic)).into(iv);
                                }
                                nameTv.setText(gallery.getTbbh());
                                if (TextUtils.isEmpty(gallery.getMj())) {
                                    areaTv.setText("0亩");
                                } else {
                                    // An empty mj shows "0亩"; any other value is shown as stored,
                                    // followed by "亩".
                                    areaTv.setText(gallery.getMj() + "亩");
                                }
                                try {
                                    // getLastModifyTime is parsed as epoch milliseconds; a missing
                                    // or unparsable value leaves the time blank instead of failing
                                    // the whole bind.
                                    timeTv.setText(QuickSnapMgr.formatter.format(new Date(Long.parseLong(gallery.getLastModifyTime()))));
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    timeTv.setText("");
                                }
                                String stateStr = Gallery.getStrState(gallery.getTaskState());
                                // The label "补充待提交" is shortened to "补充待交" for the badge; other
                                // labels pass through unchanged.
                                tbStateTv.setText("补充待提交".equals(stateStr) ? "补充待交" : stateStr);
                                // Badge background follows the task state: 1 blue, 2 green, any
                                // other value red.
                                switch (gallery.getTaskState()) {
                                    case 1:
                                        tbStateTv.setBackgroundResource(R.drawable.bg_state_blue);
                                        break;
                                    case 2:
                                        tbStateTv.setBackgroundResource(R.drawable.bg_state_green);
                                        break;
                                    default:
                                        tbStateTv.setBackgroundResource(R.drawable.bg_state_red);
                                        break;
                                }
                            }

                            // The icon is set from the model on every bind, so a recycled row
                            // never keeps another item's selection.
                            if (gallery.isSelected()) {
                                selectIv.setImageResource(R.drawable.snap_select__s);
                            } else {
                                selectIv.setImageResource(R.drawable.snap_select);
                            }
                            selectIv.setSelected(gallery.isSelected());

                            view.setOnClickListener(new DebouncedClickListener() {
                                @Override
                                public void onSafeClick(View v) {
                                    // Both the row and the icon flip the model flag, redraw the
                                    // whole list and recompute the send button. The row uses
                                    // DebouncedClickListener, the icon a plain listener.
                                    gallery.setSelected(!gallery.isSelected());
                                    notifyDataSetChanged();
                                    checkSendBt();
                                }
                            });
                            selectIv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    gallery.setSelected(!gallery.isSelected());
                                    notifyDataSetChanged();
                                    checkSendBt();
                                }
                            });
                        }
                    };
                    // Same wrapper setup in every TaskBiz branch: items are set before attaching,
                    // load-more starts off, and the footer listener pages through loadMoreDatas.
                    loadMoreAdapter = new com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2(commonAdapter);
                    commonAdapter.setItems(galleries);
                    loadMoreAdapter.setLoadMoreView(R.layout.item_loading);
                    recyclerView.setAdapter(loadMoreAdapter);
                    loadMoreAdapter.setLoadMore(false);
                    loadMoreAdapter.setOnLoadMoreListener(new com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2.OnLoadMoreListener() {
                        @Override
                        public void onLoadMoreRequested() {
                            loadMoreDatas();
                        }
                    });
                    // 挖接补属性
                } else if ("2".equals(mTaskBiz.getId())) {
                    // Bizs "2" to "6" share one item layout and bind through adapterConvert; each
                    // adapter casts to its own row type and reads from its own list field.
                    commonAdapter = new com.wenld.multitypeadapter.CommonAdapter(mContext, TaskWjbsPrj.class, R.layout.item_share_select_task_prj_layout) {
                        @Override
                        protected void convert(ViewHolder holder, Object item, int position) {
                            bindPrj(holder, (TaskWjbsPrj) item, position);
                        }

                        protected void bindPrj(ViewHolder holder, final TaskWjbsPrj prj, int position) {
                            adapterConvert(holder, prj, position);
                        }
                    };
                    loadMoreAdapter = new com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2(commonAdapter);
                    commonAdapter.setItems(taskWjbsPrjs);
                    loadMoreAdapter.setLoadMoreView(R.layout.item_loading);
                    recyclerView.setAdapter(loadMoreAdapter);
                    loadMoreAdapter.setLoadMore(false);
                    loadMoreAdapter.setOnLoadMoreListener(new com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2.OnLoadMoreListener() {
                        @Override
                        public void onLoadMoreRequested() {
                            loadMoreDatas();
                        }
                    });
                    // 日常巡查
                } else if ("3".equals(mTaskBiz.getId())) {
                    commonAdapter = new com.wenld.multitypeadapter.CommonAdapter(mContext, TaskXcJgPrj.class, R.layout.item_share_select_task_prj_layout) {
                        @Override
                        protected void convert(ViewHolder holder, Object item, int position) {
                            bindPrj(holder, (TaskXcJgPrj) item, position);
                        }

                        protected void bindPrj(ViewHolder holder, final TaskXcJgPrj prj, int position) {
                            adapterConvert(holder, prj, position);
                        }
                    };
                    loadMoreAdapter = new com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2(commonAdapter);
                    commonAdapter.setItems(taskXcPrjs);
                    loadMoreAdapter.setLoadMoreView(R.layout.item_loading);
                    recyclerView.setAdapter(loadMoreAdapter);
                    loadMoreAdapter.setLoadMore(false);
                    loadMoreAdapter.setOnLoadMoreListener(new com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2.OnLoadMoreListener() {
                        @Override
                        public void onLoadMoreRequested() {
                            loadMoreDatas();
                        }
                    });
                    // 项目监管
                } else if ("4".equals(mTaskBiz.getId())) {
                    commonAdapter = new com.wenld.multitypeadapter.CommonAdapter(mContext, TaskXcJgPrj.class, R.layout.item_share_select_task_prj_layout) {
                        @Override
                        protected void convert(ViewHolder holder, Object item, int position) {
                            bindPrj(holder, (TaskXcJgPrj) item, position);
                        }

                        protected void bindPrj(ViewHolder holder, final TaskXcJgPrj prj, int position) {
                            adapterConvert(holder, prj, position);
                        }
                    };
                    loadMoreAdapter = new com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2(commonAdapter);
                    commonAdapter.setItems(taskJgPrjs);
                    loadMoreAdapter.setLoadMoreView(R.layout.item_loading);
                    recyclerView.setAdapter(loadMoreAdapter);
                    loadMoreAdapter.setLoadMore(false);
                    loadMoreAdapter.setOnLoadMoreListener(new com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2.OnLoadMoreListener() {
                        @Override
                        public void onLoadMoreRequested() {
                            loadMoreDatas();
                        }
                    });
                    // 下发监管
                } else if ("5".equals(mTaskBiz.getId())) {
                    commonAdapter = new com.wenld.multitypeadapter.CommonAdapter(mContext, TaskXfjbPrj.class, R.layout.item_share_select_task_prj_layout) {
                        @Override
                        protected void convert(ViewHolder holder, Object item, int position) {
                            bindPrj(holder, (TaskXfjbPrj) item, position);
                        }

                        protected void bindPrj(ViewHolder holder, final TaskXfjbPrj prj, int position) {
                            adapterConvert(holder, prj, position);
                        }
                    };
                    loadMoreAdapter = new com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2(commonAdapter);
                    commonAdapter.setItems(taskXfjbPrjs);
                    loadMoreAdapter.setLoadMoreView(R.layout.item_loading);
                    recyclerView.setAdapter(loadMoreAdapter);
                    loadMoreAdapter.setLoadMore(false);
                    loadMoreAdapter.setOnLoadMoreListener(new com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2.OnLoadMoreListener() {
                        @Override
                        public void onLoadMoreRequested() {
                            loadMoreDatas();
                        }
                    });
                    // 调查走访
                } else if ("6".equals(mTaskBiz.getId())) {
                    commonAdapter = new com.wenld.multitypeadapter.CommonAdapter(mContext, TaskDczfPrj.class, R.layout.item_share_select_task_prj_layout) {
                        @Override
                        protected void convert(ViewHolder holder, Object item, int position) {
                            bindPrj(holder, (TaskDczfPrj) item, position);
                        }

                        protected void bindPrj(ViewHolder holder, final TaskDczfPrj prj, int position) {
                            adapterConvert(holder, prj, position);
                        }
                    };
                    loadMoreAdapter = new com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2(commonAdapter);
                    commonAdapter.setItems(taskDczfPrjs);
                    loadMoreAdapter.setLoadMoreView(R.layout.item_loading);
                    recyclerView.setAdapter(loadMoreAdapter);
                    loadMoreAdapter.setLoadMore(false);
                    loadMoreAdapter.setOnLoadMoreListener(new com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2.OnLoadMoreListener() {
                        @Override
                        public void onLoadMoreRequested() {
                            loadMoreDatas();
                        }
                    });
                }
            } else if (mBizRoot instanceof LownerConfigInfo) {
                // The adapter variant depends on the task: f_remark "zjd" uses the constructor
                // with 1; otherwise the LIST group infos when the database has any, and the
                // constructor with 0 when it has none.
                if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
                    configTubanAdapter = new ConfigTuBanSelectAdapter(taskInfo, 1);
                } else {
                    if (listGroupInfos != null && listGroupInfos.size() > 0) {
                        configTubanAdapter = new ConfigTuBanSelectAdapter(taskInfo, listGroupInfos);
                    } else {
                        configTubanAdapter = new ConfigTuBanSelectAdapter(taskInfo, 0);
                    }
                }
                loadMoreAdapter = new com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2(configTubanAdapter);
                // The adapter is given tuben itself. Selection lives in each ConfigTaskTuban's
                // chose flag, which checkSendBt and shareTasks read, so a row click only
                // recomputes the send button.
                configTubanAdapter.setDatas(tuben);
                configTubanAdapter.setOnItemClickListener(new ConfigTuBanSelectAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(ConfigTaskTuban tuBan, int position) {
                        checkSendBt();
                    }
                });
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
        }
    }

    private void initStateData() {
        // Rebuilds the choices in order: "全部" with state 9, then states 0 to 3 labelled by
        // Gallery.getStrState. No choice starts selected and currentState is cleared, so gallery
        // loads start without a state filter.
        if (stateList == null) {
            stateList = new ArrayList<>();
        } else {
            stateList.clear();
        }
        TaskState all = new TaskState(9, "全部", false);
        stateList.add(all);
        TaskState daijiancha = new TaskState();
        daijiancha.setState(0);
        daijiancha.setStrState(Gallery.getStrState(daijiancha.getState()));
        stateList.add(daijiancha);
        TaskState yijiancha = new TaskState();
        yijiancha.setState(1);
        yijiancha.setStrState(Gallery.getStrState(yijiancha.getState()));
        stateList.add(yijiancha);
        TaskState yitijiao = new TaskState();
        yitijiao.setState(2);
        yitijiao.setStrState(Gallery.getStrState(yitijiao.getState()));
        stateList.add(yitijiao);
        TaskState completed = new TaskState();
        completed.setState(3);
        completed.setStrState(Gallery.getStrState(completed.getState()));
        stateList.add(completed);
        currentState = null;
    }

    public void refreshDatas() {
        // Public entry for reloading page one; it does exactly what initDatas does.
        initDatas();
    }

    /**
     * 获取图层数据
     */
    private void initDatas() {
        // Reloads page one for the current biz with the search key, filter and sort, stores the
        // total in count and ends by recomputing the send button. A DAO return of -1 means
        // failure: strErr is shown and the list stays as it was.
        if (mBizRoot != null) {
            if (mBizRoot instanceof TaskBiz) {
                // A TaskBiz without mTaskBiz set cannot pick a branch, so nothing is loaded.
                if (mTaskBiz == null) return;
                // 图斑
                if ("1".equals(mTaskBiz.getId())) {
                    // galleries is the output list for page 0 of mTaskPrj's galleries, filtered by
                    // currentState and the keyword and ordered by timeSortType.
                    count = GalleryDao.getInstance(mContext).loadGalleries(mTaskPrj.getId(), timeSortType, currentState, et_searchkey.getText().toString().trim(), 0, galleries, strErr);
                    if (count != -1) {
                        if (galleries.size() == 0) {
                            if (loadMoreAdapter != null) {
                                //当数据条目与每页最大条目相等，说明还有更多数据待加载
                                if (galleries.size() == 20) {
                                    loadMoreAdapter.loadingComplete();
                                    loadMoreAdapter.setLoadMore(true);
                                } else {
                                    loadMoreAdapter.setLoadMore(false);
                                }
                                commonAdapter.setItems(galleries);
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                            return;
                        }
                        // Once rows exist, their ids are joined for a single drone-time request:
                        // ids a, b and c give "a,b,c", the trailing comma being deleted.
                        final HashMap<String, Long> droneTimes = new HashMap<>();
                        final StringBuilder sb = new StringBuilder();
                        for (Gallery gallery : galleries) {
                            sb.append(gallery.getId()).append(",");
                        }
                        if (sb.length() > 0) {
                            sb.deleteCharAt(sb.length() - 1);
                        }
                        if (mProgress == null) {
                            mProgress = new ProgressDialog(mContext);
                        }
                        mProgress.setCancelable(false);
                        mProgress.setCanceledOnTouchOutside(false);
                        mProgress.setMessage("请稍后...");
                        // The dialog blocks the screen while the request runs on a worker thread;
                        // the result is handled back on the UI thread, where the dialog is
                        // dismissed first.
                        mProgress.show();

                        ThreadUtil.runOnSubThreadC(new Runnable() {
                            @Override
                            public void run() {
                                final boolean isSuccess = app.getSurveyLogic().getDroneTime(sb.toString(), droneTimes, strErr);
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mProgress != null && mProgress.isShowing()) {
                                            mProgress.dismiss();
                                        }
                                        // On failure only the error is shown; the update loop and
                                        // the adapter refresh below are skipped.
                                        if (!isSuccess) {
                                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                                            return;
                                        }
                                        for (Gallery gallery : galleries) {
                                            // A gallery whose stored drone time is older than the
                                            // fetched one gets drone state 1 and the new time,
                                            // written back. Its task state is then rechecked with
                                            // its media count, its modify time updated, a task
                                            // state of 2 turned into 3 when the DAO accepts the
                                            // change, and it is stored with insertYbrwTbToDb.
                                            if (gallery.getDroneTime() < StringUtil.getLong(String.valueOf(droneTimes.get(gallery.getId())), 0)) {
                                                gallery.setDroneState(1);
                                                gallery.setDroneTime(StringUtil.getLong(String.valueOf(droneTimes.get(gallery.getId())), 0));
                                                GalleryDao.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime(mTaskBiz.getId(), gallery.getId(), gallery.getDroneState(), gallery.getDroneTime(), strErr);

                                                TaskPrj prj = new TaskPrj();
                                                prj.setBizId("1");
                                                Constant.checkTaskTbStateAfterInfoChange(gallery, prj, GalleryDao.getInstance(mContext).getMediaSizeByGalleryIdFromDb(gallery.getId(), strErr));

                                                if (!GalleryDao.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), String.valueOf(System.currentTimeMillis()), strErr)) {
                                                    Log.e("haha", "backBtnClick: " + strErr);
                                                }

                                                if (gallery.getTaskState() == 2) {
                                                    if (GalleryDao.getInstance(mContext).changeTaskTbStateFromApplied(gallery.getId(), gallery.getBizid(), strErr)) {
                                                        gallery.setTaskState(3);
                                                    } else {
                                                        Log.e("haha", "修改图斑调查状态失败: " + strErr);
                                                    }
                                                }
                                                GalleryDao.getInstance(mContext).insertYbrwTbToDb(gallery, strErr);
                                            }
                                        }
                                        // Page rule: exactly 20 rows may mean more exist, so
                                        // load-more is enabled; fewer disables it. Example: 20
                                        // rows turn it on, 13 turn it off.
                                        if (loadMoreAdapter != null) {
                                            //当数据条目与每页最大条目相等，说明还有更多数据待加载
                                            if (galleries.size() == 20) {
                                                loadMoreAdapter.loadingComplete();
                                                loadMoreAdapter.setLoadMore(true);
                                            } else {
                                                loadMoreAdapter.setLoadMore(false);
                                            }
                                            commonAdapter.setItems(galleries);
                                            loadMoreAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        });


                    } else {
                        Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
                    }
                    // 挖接补属性
                } else if ("2".equals(mTaskBiz.getId())) {
                    // Bizs "2" to "6" load page 0 into a temporary list first, so a failed query
                    // leaves the shown list untouched.
                    List<TaskWjbsPrj> prjs = new ArrayList<>();
                    count = GalleryDao.getInstance(mContext.getApplicationContext()).loadWjbsPrjs(prjs, mFilterBean, et_searchkey.getText().toString().trim(), 0, strErr);
                    if (count == -1) {
                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        return;
                    }
                    if (loadMoreAdapter != null) {
                        if (prjs.size() == 20) {
                            loadMoreAdapter.loadingComplete();
                            loadMoreAdapter.setLoadMore(true);
                        } else {
                            loadMoreAdapter.setLoadMore(false);
                        }
                        // The adapter's own list is refilled in place, and only then is the
                        // wrapper notified.
                        taskWjbsPrjs.clear();
                        taskWjbsPrjs.addAll(prjs);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                    // 日常巡查
                } else if ("3".equals(mTaskBiz.getId())) {
                    List<TaskXcJgPrj> prjs = new ArrayList<>();
                    count = GalleryDao.getInstance(mContext.getApplicationContext()).queryRcxcPrjs(prjs, mFilterBean, et_searchkey.getText().toString().trim(), 0, strErr);
                    if (count == -1) {
                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        return;
                    }
                    if (loadMoreAdapter != null) {
                        if (prjs.size() == 20) {
                            loadMoreAdapter.loadingComplete();
                            loadMoreAdapter.setLoadMore(true);
                        } else {
                            loadMoreAdapter.setLoadMore(false);
                        }
                        taskXcPrjs.clear();
                        taskXcPrjs.addAll(prjs);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                    // 项目监管
                } else if ("4".equals(mTaskBiz.getId())) {
                    List<TaskXcJgPrj> prjs = new ArrayList<>();
                    count = GalleryDao.getInstance(mContext.getApplicationContext()).loadXmjgPrjs(prjs, mFilterBean, et_searchkey.getText().toString().trim(), 0, strErr);
                    if (count == -1) {
                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        return;
                    }
                    if (loadMoreAdapter != null) {
                        if (prjs.size() == 20) {
                            loadMoreAdapter.loadingComplete();
                            loadMoreAdapter.setLoadMore(true);
                        } else {
                            loadMoreAdapter.setLoadMore(false);
                        }
                        taskJgPrjs.clear();
                        taskJgPrjs.addAll(prjs);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                    // 下发监管
                } else if ("5".equals(mTaskBiz.getId())) {
                    List<TaskXfjbPrj> prjs = new ArrayList<>();
                    count = GalleryDao.getInstance(mContext.getApplicationContext()).queryXfjbPrjs(prjs, mFilterBean, et_searchkey.getText().toString().trim(), 0, strErr);
                    if (count == -1) {
                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        return;
                    }
                    if (loadMoreAdapter != null) {
                        if (prjs.size() == 20) {
                            loadMoreAdapter.loadingComplete();
                            loadMoreAdapter.setLoadMore(true);
                        } else {
                            loadMoreAdapter.setLoadMore(false);
                        }
                        taskXfjbPrjs.clear();
                        taskXfjbPrjs.addAll(prjs);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                    // 调查走访
                }else if ("6".equals(mTaskBiz.getId())) {
                    List<TaskDczfPrj> prjs = new ArrayList<>();
                    count = GalleryDao.getInstance(mContext.getApplicationContext()).getDczfPrjs(prjs, mFilterBean, null, et_searchkey.getText().toString().trim(), 0, strErr);
                    if (count == -1) {
                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        return;
                    }
                    // Biz "6" also refreshes the three tab counters after each load, each from its
                    // own DAO count and independent of the current filter.
                    tv_dczf_num_all.setText("全部(" + GalleryDao.getInstance(mContext.getApplicationContext()).getDczfPrjSize(strErr) + ")");
                    tv_dczf_num_xf.setText("核实任务(" + GalleryDao.getInstance(mContext.getApplicationContext()).getXfDczfPrjSize(strErr) + ")");
                    tv_dczf_num_my.setText("我的(" + GalleryDao.getInstance(mContext.getApplicationContext()).getMyDczfPrjSize(strErr) + ")");
                    if (loadMoreAdapter != null) {
                        if (prjs.size() == 20) {
                            loadMoreAdapter.loadingComplete();
                            loadMoreAdapter.setLoadMore(true);
                        } else {
                            loadMoreAdapter.setLoadMore(false);
                        }
                        taskDczfPrjs.clear();
                        taskDczfPrjs.addAll(prjs);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }
            } else if (mBizRoot instanceof LownerConfigInfo) {
                // Without a data manager the list is emptied and count is 0. With a FilterBean,
                // FilterSqlBuilder turns its filters and sort, plus the keyword when one is typed,
                // into a where clause, its arguments and an order clause; the same where clause
                // gives the total in count.
                List<ConfigTaskTuban> datas;
                String sql = "select * from " + tableName + " Limit 20 offset 0";
                if (taskDataManager == null) {
                    datas = null;
                    count = 0;
                } else if (mFilterBean == null) {
                    datas = taskDataManager.selectDatas(sql, strErr);
                    count = taskDataManager.selectDatasSize();
                } else {
                    FilterSqlBuilder filterSqlBuilder;
                    if (TextUtils.isEmpty(et_searchkey.getText().toString().trim())) {
                        filterSqlBuilder = new FilterSqlBuilder(mFilterBean);
                    } else {
                        filterSqlBuilder = new FilterSqlBuilder(mFilterBean, searchGroupInfos, et_searchkey.getText().toString().trim());
                    }
                    datas = taskDataManager.selectDatas(filterSqlBuilder.whereClause, filterSqlBuilder.whereArgs, filterSqlBuilder.orderClause, "Limit 20 offset 0", strErr);
                    count = taskDataManager.selectDatasSize(filterSqlBuilder.whereClause, filterSqlBuilder.whereArgs);
                }
                // Stops the pull-to-refresh spinner here too, since this branch also runs outside
                // the refresh timer.
                swipeRefreshLayout.setRefreshing(false);
                if (loadMoreAdapter != null) {
                    //当数据条目与每页最大条目相等，说明还有更多数据待加载
                    if (datas != null && datas.size() == 20) {
                        loadMoreAdapter.loadingComplete();
                        loadMoreAdapter.setLoadMore(true);
                    } else {
                        loadMoreAdapter.setLoadMore(false);
                    }
                    tuben.clear();
                    if (CollectionUtil.isNotEmpty(datas)) {
                        tuben.addAll(datas);
                    }
                    loadMoreAdapter.notifyDataSetChanged();
                }
            }
            // Every reload refills the lists, so the send button is recomputed from the items now
            // shown.
            checkSendBt();
        }
    }

    private void loadMoreDatas() {
        // Appends the next page of 20 for the current biz. TaskBiz pages are numbered by size /
        // 20, so 40 rows load page 2; config pages use the row count as SQL offset, so 40 rows
        // give "Limit 20 offset 40". After loadingComplete, list changes are posted to the
        // RecyclerView while it computes layout, because RecyclerView throws when an adapter is
        // notified during layout.
        if (mBizRoot != null) {
            if (mBizRoot instanceof TaskBiz) {
                if ("1".equals(mTaskBiz.getId())) {
                    final int pageIndex = galleries.size() / 20;
                    // Gallery pages are queried inside an Observable and handled after
                    // RxJavaUtil.transformerToMain; a -1 from the DAO becomes onError with
                    // strErr's text, which is shown as a toast.
                    Disposable disposable = Observable.create(new ObservableOnSubscribe<List<Gallery>>() {
                        @Override
                        public void subscribe(ObservableEmitter<List<Gallery>> emitter) {
                            List<Gallery> pageList = new ArrayList<>();
                            if (GalleryDao.getInstance(mContext).loadGalleries(mTaskPrj.getId(), timeSortType, currentState, et_searchkey.getText().toString().trim(),
                                    pageIndex, pageList, strErr) == -1) {
                                emitter.onError(new Throwable(strErr.toString()));
                            } else {
                                emitter.onNext(pageList);
                                emitter.onComplete();
                            }
                        }
                    }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer() {
                        public void onPageLoaded(final List<Gallery> pageGalleries) {
                            // An empty page ends paging: loadingComplete, then load-more off,
                            // posted when layout is in progress.
                            if (pageGalleries == null || pageGalleries.size() == 0) {
                                loadMoreAdapter.loadingComplete();
                                if (recyclerView.isComputingLayout()) {
                                    recyclerView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadMoreAdapter.setLoadMore(false);
                                        }
                                    });
                                } else {
                                    loadMoreAdapter.setLoadMore(false);
                                }
                                return;
                            }

                            final HashMap<String, Long> droneTimes = new HashMap<>();
                            final StringBuilder sb = new StringBuilder();
                            for (Gallery gallery : pageGalleries) {
                                sb.append(gallery.getId()).append(",");
                            }
                            if (sb.length() > 0) {
                                sb.deleteCharAt(sb.length() - 1);
                            }
                            if (mProgress == null) {
                                mProgress = new ProgressDialog(mContext);
                            }
                            mProgress.setCancelable(false);
                            mProgress.setCanceledOnTouchOutside(false);
                            mProgress.setMessage("请稍后...");
                            mProgress.show();

                            ThreadUtil.runOnSubThreadC(new Runnable() {
                                @Override
                                public void run() {
                                    final boolean isSuccess = app.getSurveyLogic().getDroneTime(sb.toString(), droneTimes, strErr);
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mProgress != null && mProgress.isShowing()) {
                                                mProgress.dismiss();
                                            }
                                            if (!isSuccess) {
                                                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                                                return;
                                            }
                                            for (Gallery gallery : galleries) {
                                                if (gallery.getDroneTime() < StringUtil.getLong(String.valueOf(droneTimes.get(gallery.getId())), 0)) {
                                                    gallery.setDroneState(1);
                                                    gallery.setDroneTime(StringUtil.getLong(String.valueOf(droneTimes.get(gallery.getId())), 0));
                                                    GalleryDao.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime(mTaskBiz.getId(), gallery.getId(), gallery.getDroneState(), gallery.getDroneTime(), strErr);

                                                    TaskPrj prj = new TaskPrj();
                                                    prj.setBizId("1");
                                                    Constant.checkTaskTbStateAfterInfoChange(gallery, prj, GalleryDao.getInstance(mContext).getMediaSizeByGalleryIdFromDb(gallery.getId(), strErr));

                                                    if (!GalleryDao.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), String.valueOf(System.currentTimeMillis()), strErr)) {
                                                        Log.e("haha", "backBtnClick: " + strErr);
                                                    }

                                                    if (gallery.getTaskState() == 2) {
                                                        if (GalleryDao.getInstance(mContext).changeTaskTbStateFromApplied(gallery.getId(), gallery.getBizid(), strErr)) {
                                                            gallery.setTaskState(3);
                                                        } else {
                                                            Log.e("haha", "修改图斑调查状态失败: " + strErr);
                                                        }
                                                    }
                                                    GalleryDao.getInstance(mContext).insertYbrwTbToDb(gallery, strErr);
                                                }
                                            }
                                            loadMoreAdapter.loadingComplete();
                                            if (recyclerView.isComputingLayout()) {
                                                recyclerView.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // 每次加载数量少于20时，意味着加载完成，可以关闭加载更多
                                                        if (pageGalleries.size() != 20) {
                                                            loadMoreAdapter.setLoadMore(false);
                                                        } else {
                                                            loadMoreAdapter.setLoadMore(true);
                                                        }
                                                        galleries.addAll(pageGalleries);
                                                        commonAdapter.setItems(galleries);
                                                        loadMoreAdapter.notifyDataSetChanged();
                                                    }
                                                });
                                            } else {
                                                // 每次加载数量少于20时，意味着加载完成，可以关闭加载更多
                                                if (pageGalleries.size() != 20) {
                                                    loadMoreAdapter.setLoadMore(false);
                                                } else {
                                                    loadMoreAdapter.setLoadMore(true);
                                                }
                                                galleries.addAll(pageGalleries);
                                                commonAdapter.setItems(galleries);
                                                loadMoreAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    });
                                }
                            });

                        }

                        @Override
                        public void accept(Object o) {
                            onPageLoaded((List<Gallery>) o);
                        }

                    }, new Consumer() {
                        public void onLoadError(Throwable throwable) {
                            Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void accept(Object o) {
                            onLoadError((Throwable) o);
                        }
                    });
                    // The subscription is kept in compositeDisposable with the other paging
                    // subscriptions.
                    compositeDisposable.add(disposable);
                } else if ("2".equals(mTaskBiz.getId())) {
                    // For bizs "2" to "6" the query runs on the calling thread; the page goes into
                    // pagePrjs and is appended to the adapter's list only after the query
                    // succeeds.
                    final int pageIndex = taskWjbsPrjs.size() / 20;
                    final List<TaskWjbsPrj> pagePrjs = new ArrayList<>();
                    if (GalleryDao.getInstance(mContext.getApplicationContext()).loadWjbsPrjs(pagePrjs, mFilterBean, et_searchkey.getText().toString().trim(), pageIndex, strErr) == -1) {
                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        return;
                    }
                    if (loadMoreAdapter != null) {
                        loadMoreAdapter.loadingComplete();
                        if (recyclerView.isComputingLayout()) {
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 每次加载数量少于20时，意味着加载完成，可以关闭加载更多
                                    if (pagePrjs.size() == 20) {
                                        loadMoreAdapter.setLoadMore(true);
                                    } else {
                                        loadMoreAdapter.setLoadMore(false);
                                    }
                                    taskWjbsPrjs.addAll(pagePrjs);
                                    loadMoreAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            // 每次加载数量少于20时，意味着加载完成，可以关闭加载更多
                            if (pagePrjs.size() == 20) {
                                loadMoreAdapter.setLoadMore(true);
                            } else {
                                loadMoreAdapter.setLoadMore(false);
                            }
                            taskWjbsPrjs.addAll(pagePrjs);
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                    }
                } else if ("3".equals(mTaskBiz.getId())) {
                    final int pageIndex = taskXcPrjs.size() / 20;
                    final List<TaskXcJgPrj> pagePrjs = new ArrayList<>();
                    if (GalleryDao.getInstance(mContext.getApplicationContext()).queryRcxcPrjs(pagePrjs, mFilterBean, et_searchkey.getText().toString().trim(), pageIndex, strErr) == -1) {
                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        return;
                    }
                    if (loadMoreAdapter != null) {
                        loadMoreAdapter.loadingComplete();
                        if (recyclerView.isComputingLayout()) {
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 每次加载数量少于20时，意味着加载完成，可以关闭加载更多
                                    if (pagePrjs.size() == 20) {
                                        loadMoreAdapter.setLoadMore(true);
                                    } else {
                                        loadMoreAdapter.setLoadMore(false);
                                    }
                                    taskXcPrjs.addAll(pagePrjs);
                                    loadMoreAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            // 每次加载数量少于20时，意味着加载完成，可以关闭加载更多
                            if (pagePrjs.size() == 20) {
                                loadMoreAdapter.setLoadMore(true);
                            } else {
                                loadMoreAdapter.setLoadMore(false);
                            }
                            taskXcPrjs.addAll(pagePrjs);
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                    }
                } else if ("4".equals(mTaskBiz.getId())) {
                    final int pageIndex = taskJgPrjs.size() / 20;
                    final List<TaskXcJgPrj> pagePrjs = new ArrayList<>();
                    if (GalleryDao.getInstance(mContext.getApplicationContext()).loadXmjgPrjs(pagePrjs, mFilterBean, et_searchkey.getText().toString().trim(), pageIndex, strErr) == -1) {
                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        return;
                    }
                    if (loadMoreAdapter != null) {
                        loadMoreAdapter.loadingComplete();
                        if (recyclerView.isComputingLayout()) {
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 每次加载数量少于20时，意味着加载完成，可以关闭加载更多
                                    if (pagePrjs.size() == 20) {
                                        loadMoreAdapter.setLoadMore(true);
                                    } else {
                                        loadMoreAdapter.setLoadMore(false);
                                    }
                                    taskJgPrjs.addAll(pagePrjs);
                                    loadMoreAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            // 每次加载数量少于20时，意味着加载完成，可以关闭加载更多
                            if (pagePrjs.size() == 20) {
                                loadMoreAdapter.setLoadMore(true);
                            } else {
                                loadMoreAdapter.setLoadMore(false);
                            }
                            taskJgPrjs.addAll(pagePrjs);
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                    }
                } else if ("5".equals(mTaskBiz.getId())) {
                    final int pageIndex = taskXfjbPrjs.size() / 20;
                    final List<TaskXfjbPrj> pagePrjs = new ArrayList<>();
                    if (GalleryDao.getInstance(mContext.getApplicationContext()).queryXfjbPrjs(pagePrjs, mFilterBean, et_searchkey.getText().toString().trim(), pageIndex, strErr) == -1) {
                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        return;
                    }
                    if (loadMoreAdapter != null) {
                        loadMoreAdapter.loadingComplete();
                        if (recyclerView.isComputingLayout()) {
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 每次加载数量少于20时，意味着加载完成，可以关闭加载更多
                                    if (pagePrjs.size() == 20) {
                                        loadMoreAdapter.setLoadMore(true);
                                    } else {
                                        loadMoreAdapter.setLoadMore(false);
                                    }
                                    taskXfjbPrjs.addAll(pagePrjs);
                                    loadMoreAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            // 每次加载数量少于20时，意味着加载完成，可以关闭加载更多
                            if (pagePrjs.size() == 20) {
                                loadMoreAdapter.setLoadMore(true);
                            } else {
                                loadMoreAdapter.setLoadMore(false);
                            }
                            taskXfjbPrjs.addAll(pagePrjs);
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                    }
                }else if ("6".equals(mTaskBiz.getId())) {
                    final int pageIndex = taskDczfPrjs.size() / 20;
                    final List<TaskDczfPrj> pagePrjs = new ArrayList<>();
                    if (GalleryDao.getInstance(mContext.getApplicationContext()).getDczfPrjs(pagePrjs, mFilterBean, null ,et_searchkey.getText().toString().trim(), pageIndex, strErr) == -1) {
                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        return;
                    }
                    if (loadMoreAdapter != null) {
                        loadMoreAdapter.loadingComplete();
                        if (recyclerView.isComputingLayout()) {
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 每次加载数量少于20时，意味着加载完成，可以关闭加载更多
                                    if (pagePrjs.size() == 20) {
                                        loadMoreAdapter.setLoadMore(true);
                                    } else {
                                        loadMoreAdapter.setLoadMore(false);
                                    }
                                    taskDczfPrjs.addAll(pagePrjs);
                                    loadMoreAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            // 每次加载数量少于20时，意味着加载完成，可以关闭加载更多
                            if (pagePrjs.size() == 20) {
                                loadMoreAdapter.setLoadMore(true);
                            } else {
                                loadMoreAdapter.setLoadMore(false);
                            }
                            taskDczfPrjs.addAll(pagePrjs);
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                    }
                    // The dczf tab counters are refreshed after every page as well as after a full
                    // reload.
                    tv_dczf_num_all.setText("全部(" + GalleryDao.getInstance(mContext.getApplicationContext()).getDczfPrjSize(strErr) + ")");
                    tv_dczf_num_xf.setText("核实任务(" + GalleryDao.getInstance(mContext.getApplicationContext()).getXfDczfPrjSize(strErr) + ")");
                    tv_dczf_num_my.setText("我的(" + GalleryDao.getInstance(mContext.getApplicationContext()).getMyDczfPrjSize(strErr) + ")");
                }
            } else if (mBizRoot instanceof LownerConfigInfo) {
                // Without a FilterBean the query has no where or order clause; with one, the
                // builder is made the same way as in initDatas, so the next page keeps the same
                // filter, keyword and order.
                List<ConfigTaskTuban> datas;
                if (taskDataManager == null) {
                    datas = null;
                } else if (mFilterBean == null) {
                    datas = taskDataManager.selectDatas(null, null, null, "Limit 20 offset " + String.valueOf(tuben.size()), strErr);
                } else {
                    FilterSqlBuilder filterSqlBuilder;
                    if (TextUtils.isEmpty(et_searchkey.getText().toString().trim())) {
                        filterSqlBuilder = new FilterSqlBuilder(mFilterBean);
                    } else {
                        filterSqlBuilder = new FilterSqlBuilder(mFilterBean, searchGroupInfos, et_searchkey.getText().toString().trim());
                    }
                    datas = taskDataManager.selectDatas(filterSqlBuilder.whereClause, filterSqlBuilder.whereArgs, filterSqlBuilder.orderClause, "Limit 20 offset " + String.valueOf(tuben.size()), strErr);
                }
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.loadingComplete();
                    if (recyclerView.isComputingLayout()) {
                        // datas is copied to a final local so the posted Runnable can read it
                        // after this method returns.
                        final List<ConfigTaskTuban> finalDatas = datas;
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                // 每次加载数量少于20时，意味着加载完成，可以关闭加载更多
                                if (finalDatas == null || finalDatas.size() != 20) {
                                    loadMoreAdapter.setLoadMore(false);
                                } else {
                                    loadMoreAdapter.setLoadMore(true);
                                }
                                if (CollectionUtil.isNotEmpty(finalDatas)) {
                                    tuben.addAll(finalDatas);
                                }
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        // 每次加载数量少于20时，意味着加载完成，可以关闭加载更多
                        if (datas == null || datas.size() != 20) {
                            loadMoreAdapter.setLoadMore(false);
                        } else {
                            loadMoreAdapter.setLoadMore(true);
                        }
                        if (CollectionUtil.isNotEmpty(datas)) {
                            tuben.addAll(datas);
                        }
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * 切换按日期排序的方向
     */
    private void changeTimeSortType() {
        // Flips Desc and Asc in timeSortType and writes the same direction into mFilterBean:
        // gallery loads read timeSortType, config loads read the bean's sort through
        // FilterSqlBuilder. Any other timeSortType value leaves the bean at DESC. The icon is then
        // updated and page one reloaded.
        mFilterBean.setSort(FilterBean.SortInfo.DESC);
        if (timeSortType == SortType.Desc) {
            timeSortType = SortType.Asc;
            mFilterBean.setSort(FilterBean.SortInfo.ASC);
        } else if (timeSortType == SortType.Asc) {
            timeSortType = SortType.Desc;
            mFilterBean.setSort(FilterBean.SortInfo.DESC);
        }
        refreshTimeSortView();
        initDatas();
    }


    private void refreshTimeSortView() {
        // Desc shows the drop icon, Asc the rise icon, and any other value the neutral sort icon.
        switch (timeSortType) {
            case Desc:
                iv_sort_time.setImageResource(R.mipmap.drop);
                break;
            case Asc:
                iv_sort_time.setImageResource(R.mipmap.rise);
                break;
            default:
                iv_sort_time.setImageResource(R.mipmap.sort);
                break;
        }
    }

    public void showSoftInputFromWindow(EditText editText) {
        // The field is made focusable in touch mode and focused before the input method is asked
        // to show, because showSoftInput acts on the view that has focus.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }

    private void showFilterPopWindow(View v) {
        final View contentView = LayoutInflater.from(mContext).inflate(R.layout.task_filter_state_layout, null);
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.task_filter_state_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        final PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        final TaskPrjStateAdapter adapter = new TaskPrjStateAdapter(stateList);
        adapter.setOnItemClickListener(new TaskPrjStateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                if (!stateList.get(i).isSel()) {
                    for (TaskState temp : stateList) {
                        temp.setSel(false);
                    }
                    stateList.get(i).setSel(true);
                    adapter.notifyDataSetChanged();
                    currentState = stateList.get(i);
                    initDatas();
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popup.dismiss();
                    }
                }, 50);
            }
        });
        recyclerView.setAdapter(adapter);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setFocusable(true);
        PopupWindowUtil.showAsDropDown(popup, v);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_filter.setSelected(false);
                tv_filter.setText("筛选");
                tv_filter.setTextColor(Color.parseColor("#333333"));
                tv_filter_num.setVisibility(View.GONE);
                for (TaskState t : stateList) {
                    if (t.isSel()) {
                        tv_filter.setText("有筛选");
                        tv_filter.setTextColor(Color.parseColor("#DD590F"));
                        handler.removeCallbacks(hideNumView);
                        tv_filter_num.setText("共筛选出" + count + "条");
                        tv_filter_num.setVisibility(View.VISIBLE);
                        handler.postDelayed(hideNumView, 3000);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Builds bizList from two sources: the TaskBiz with id "6" when GalleryDao has it, and each
     * LownerConfigInfo whose local database file exists. Each order is read from SharedPreferences
     * "SP_BIZ_SETTING" by biz id or lowerId, with 999 as the default and as the replacement for
     * negative values.
     */
    private void getBizsFromDb() {
        bizList.clear();

        //找到调查走访的任务业务类型
        TaskBiz dczfBiz = GalleryDao.getInstance(getApplicationContext()).getTaskBizById("6", strErr);
        if (dczfBiz != null) {
            dczfBiz.setOrder((int) SharedPrefrencesUtil.getData(mContext, "SP_BIZ_SETTING", "6", 999));
            if (dczfBiz.getOrder() < 0) dczfBiz.setOrder(999);
            bizList.add(dczfBiz);
        }

        // 添加远程配置任务
        List<LownerConfigInfo> lownerInfos = AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask();
        if (CollectionUtil.isNotEmpty(lownerInfos)) {
            for (LownerConfigInfo lownerConfigInfo : lownerInfos) {
                if (!TextUtils.isEmpty(lownerConfigInfo.locaDbpath)) {
                    File desFile = new File(lownerConfigInfo.locaDbpath);
                    if (desFile.exists()) {
                        lownerConfigInfo.setOrder((int) SharedPrefrencesUtil.getData(mContext, "SP_BIZ_SETTING", lownerConfigInfo.lowerId, 999));
                        if (lownerConfigInfo.getOrder() < 0) lownerConfigInfo.setOrder(999);
                        bizList.add(lownerConfigInfo);
                    }
                }
            }
        }

        //对任务类型进行排序
        Collections.sort(bizList, new Comparator() {
            @Override
            public int compare(Object bizRoot, Object bizRoot2) {
                return ((BizRoot) bizRoot).getOrder() - ((BizRoot) bizRoot2).getOrder();
            }
        });

        // With an empty list mBizRoot keeps its current value, which is null on first load, so
        // nothing is shown.
        if (bizList.size() > 0) {
            mBizRoot = bizList.get(0);
        }
    }


    private void showPopupWindow(View v) {
        // Shows a full-screen picker: a transparent strip as tall as rl_title, the three-column
        // biz grid, then a dimmed area. Tapping the strip or the dimmed area closes it. Choosing a
        // biz not equal to the current one switches to it; choosing the current one only closes
        // the popup.
        GridView gv = new GridView(mContext);
        gv.setNumColumns(3);
        gv.setBackgroundColor(Color.parseColor("#ffffff"));
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                if (!bizList.get(index).equals(mBizRoot)) {
                    mBizRoot = bizList.get(index);
                    switchBiz();
                }
                popupWindow.dismiss();
            }
        });
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout llContent = new LinearLayout(mContext);
        llContent.setLayoutParams(lp);
        llContent.setOrientation(LinearLayout.VERTICAL);

        View view = new View(mContext);
        // rl_title's height is read when the popup opens, so it is the laid-out height of that
        // view at that moment.
        ViewGroup.LayoutParams lpView = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rl_title.getHeight());
        view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        llContent.addView(view, lpView);
        llContent.addView(gv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewGroup.LayoutParams dimViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View dimView = new View(mContext);
        dimView.setBackgroundColor(Color.parseColor("#88000000"));
        dimView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        llContent.addView(dimView, dimViewParams);

        popupWindow = new PopupWindow(llContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                title_iv_arror.setImageResource(R.drawable.arror_down);
            }
        });
        TaskBizSelectAdapter adapter = new TaskBizSelectAdapter(bizList);
        gv.setAdapter(adapter);
        // Shown at the window's top-start corner with no offset.
        popupWindow.showAtLocation(v, Gravity.TOP | Gravity.START, 0, 0);
    }

    private void switchBiz() {
        // Resets the screen for mBizRoot. The dczf TaskBiz or a LownerConfigInfo gets setData with
        // a fresh FilterBean; the filter label, adapter and first page are then rebuilt in that
        // order, since initDatas needs the adapter and list wiring that initRecycler sets up.
        // Other TaskBiz ids get no setData here, so mTaskBiz and mFilterBean keep their previous
        // values.
        if (mBizRoot != null) {
            // 调查走访任务业务
            if (mBizRoot instanceof TaskBiz && ((TaskBiz) mBizRoot).getId().equals("6")) {
                setData((TaskBiz) mBizRoot, null, new FilterBean());
            } else if (mBizRoot instanceof LownerConfigInfo) {
                LownerConfigInfo configInfo = (LownerConfigInfo) mBizRoot;
                setData(configInfo, new FilterBean());
            }
            refreshFilterView();
            initRecycler();
            initDatas();
        }
    }

    private void refreshFilterView() {
        // Shows "筛选" when there are no filters or only one of the two tab markers; otherwise "有筛选"
        // in orange and the count hint for three seconds. Example: ["内业web端下发"] stays plain,
        // ["内业web端下发", wdcLabel] shows the hint. mFilterBean must be set.
        if (mFilterBean.getFilters() == null || mFilterBean.getFilters().size() == 0 || (mFilterBean.getFilters().size() == 1 && (mFilterBean.getFilters().contains("我的") || mFilterBean.getFilters().contains("内业web端下发")))) {
            tv_filter.setText("筛选");
            tv_filter.setTextColor(Color.parseColor("#333333"));
            tv_filter_num.setVisibility(View.GONE);
        } else {
            tv_filter.setText("有筛选");
            tv_filter.setTextColor(Color.parseColor("#DD590F"));
            handler.removeCallbacks(hideNumView);
            tv_filter_num.setText("共筛选出" + count + "条");
            tv_filter_num.setVisibility(View.VISIBLE);
            handler.postDelayed(hideNumView, 3000);
        }
    }

    private void setData(TaskBiz taskBiz, TaskPrj taskPrj, FilterBean filterBean) {
        // Stores the biz, project and filter, then sets the title, the search hint and the
        // controls for that kind of biz.
        this.mTaskBiz = taskBiz;
        this.mTaskPrj = taskPrj;
        this.mFilterBean = filterBean;
        // For type 0, and for the dczf biz that switchBiz passes without a project, the title
        // comes from the biz name. Otherwise it is the project's name.
        if (mTaskBiz.getType() == 0 || mTaskPrj == null) {
            tv_title.setText(StringUtil.getString(mTaskBiz.getName(), ""));
        } else {
            tv_title.setText(StringUtil.getString(mTaskPrj.getPrjName(), ""));
        }
        // Search hint by biz id: "5" asks for a number, "6" for a project name or location, "1"
        // for a tuban number, any other id for a name.
        if ("5".equals(taskBiz.getId())) {
            et_searchkey.setHint("请输入编号");
        } else if ("6".equals(taskBiz.getId())) {
            et_searchkey.setHint("请输入项目名称或项目位置");
        } else if ("1".equals(taskBiz.getId())) {
            et_searchkey.setHint("请输入图斑编号");
        } else {
            et_searchkey.setHint("请输入名称");
        }
        // For "6" the sort control and the all tab are hidden and the xf and my tabs shown. A
        // stored R.string.str_dczf_filter_my text wins over "内业web端下发"; with a non-empty list
        // holding neither marker, the tabs keep their previous selection. A null or empty list
        // becomes ["内业web端下发"] with the xf tab selected.
        if ("6".equals(taskBiz.getId())) {
            view_sort_time.setVisibility(View.GONE);
            view_dczf_all.setVisibility(View.GONE);
            view_dczf_xf.setVisibility(View.VISIBLE);
            view_dczf_my.setVisibility(View.VISIBLE);
            // 调查走访的特殊条件默认设置
            if (this.mFilterBean != null && !CollectionUtil.isEmpty(this.mFilterBean.getFilters())) {
                if (this.mFilterBean.getFilters().contains(mContext.getResources().getString(R.string.str_dczf_filter_my))) {
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(false);
                    view_dczf_my.setSelected(true);
                } else if (this.mFilterBean.getFilters().contains("内业web端下发")) {
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(true);
                    view_dczf_my.setSelected(false);
                }
            }else{
                if (this.mFilterBean == null) this.mFilterBean = new FilterBean();
                if (this.mFilterBean.getFilters() == null) {
                    List<String> ids = new ArrayList<String>();
                    ids.add("内业web端下发");
                    this.mFilterBean.setFilters(ids);
                }
                if (this.mFilterBean.getFilters().size() == 0) this.mFilterBean.getFilters().add("内业web端下发");
                view_dczf_all.setSelected(false);
                view_dczf_xf.setSelected(true);
                view_dczf_my.setSelected(false);
            }
        } else {
            // Other bizs show the sort control and hide every dczf tab and the divider.
            view_sort_time.setVisibility(View.VISIBLE);
            view_dczf_all.setVisibility(View.GONE);
            view_dczf_xf.setVisibility(View.GONE);
            view_dczf_my.setVisibility(View.GONE);
            view_dczf_divider.setVisibility(View.GONE);
        }
    }

    private void setData(LownerConfigInfo lownerConfigInfo, FilterBean filterBean) {
        // Loads the first config task and its fields from the info's local database, reads its
        // field groups when present, builds tableName and the data manager, and sets title, search
        // hint and controls. Either parse failure shows a toast and returns with taskDataManager
        // still null.
        this.mConfigInfo = lownerConfigInfo;
        this.mFilterBean = filterBean;
        taskDataManager = null;
        Map<ConfigTaskInfo, List<TaskField>> configInfos = ParserConfigTaskManager.getInstance().getConfigInfos(this.mConfigInfo.locaDbpath);
        if (configInfos == null || configInfos.size() == 0) {
            ToastUtil.showMsg(mContext, "获取下发的任务错误!");
            return;
        }
        Iterator<ConfigTaskInfo> iterator = configInfos.keySet().iterator();
        if (iterator.hasNext()) {
            // 只取第一个任务
            taskInfo = iterator.next();
            taskFields = configInfos.get(taskInfo);
        }
        if (taskInfo == null) {
            ToastUtil.showMsg(mContext, "获取下发的任务错误!");
            return;
        }
        // 获取分组信息
        ConfigTaskGroupHelper groupHelper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(this.mConfigInfo.locaDbpath);
        // Group infos are assigned only when the database defines groups; the LIST group comes
        // back in ascending order for the adapter.
        if (groupHelper != null && groupHelper.checkGroupExist()) {
            listGroupInfos = groupHelper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
            searchGroupInfos = groupHelper.getTaskGroupInfosByGroupCode(GroupCode.SEARCH);
            filterGroupInfos = groupHelper.getTaskGroupInfosByGroupCode(GroupCode.FILTER);
        }
        tableName = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
        taskDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(this.mContext, tableName, taskInfo.f_tablename, taskFields);
        tv_title.setText(StringUtil.getString(mConfigInfo.configTaskName, ""));
        // The hint names the search columns when aliases exist; otherwise the generic "请输入名称" is
        // used.
        String searchHint = getSearchHint(searchGroupInfos);
        if (TextUtils.isEmpty(searchHint)) {
            et_searchkey.setHint("请输入名称");
        } else {
            et_searchkey.setHint(searchHint);
        }
        // Guarantees a non-null filter list, so later contains and add calls on it need no null
        // check.
        if (mFilterBean == null) mFilterBean = new FilterBean();
        if (mFilterBean.getFilters() == null) {
            List<String> defaultFilters = new ArrayList<>();
            mFilterBean.setFilters(defaultFilters);
        }
        view_sort_time.setVisibility(View.VISIBLE);
        view_dczf_all.setVisibility(View.GONE);
        view_dczf_xf.setVisibility(View.GONE);
        view_dczf_my.setVisibility(View.GONE);
        view_dczf_divider.setVisibility(View.GONE);
    }

    private String getSearchHint(List<TaskGroupInfo> searchGroupInfos) {
        // Joins the non-empty f_alias values of the search groups with "或" and prefixes "请输入";
        // returns null when the list is null, empty or has no alias. Example: aliases "A", "" and
        // "B" give "请输入A或B".
        if (searchGroupInfos == null || searchGroupInfos.size() == 0) return null;
        String result = "";
        for (TaskGroupInfo groupInfo : searchGroupInfos) {
            if (!TextUtils.isEmpty(groupInfo.f_alias)) {
                if (!TextUtils.isEmpty(result)) result += "或";
                result += groupInfo.f_alias;
            }
        }
        if (!TextUtils.isEmpty(result)) result = "请输入" + result;
        else return null;
        return result;
    }

    /**
     * Turns a FilterBean into SQLite pieces for ConfigTaskDataManager: orderClause on
     * f_createtime, whereClause with "?" placeholders for status filters, and whereArgs with one
     * value per placeholder. whereClause stays null when no filter maps to a term, and whereArgs
     * stays null when the filter list is empty.
     */
    private class FilterSqlBuilder {
        private String whereClause;
        private String[] whereArgs;
        private String orderClause;


        /**
         * Filter only, used when no search text is typed.
         */
        public FilterSqlBuilder(FilterBean filterBean) {
            super();
            buildFilter(filterBean);
        }

        /**
         * Filter plus keyword; the keyword matches the SEARCH group columns, or f_tbmc when there
         * are none.
         */
        public FilterSqlBuilder(FilterBean filterBean, List<TaskGroupInfo> searchGroupInfos, String keyWord) {
            buildSearchFilter(filterBean, searchGroupInfos, keyWord);
        }

        private void buildFilter(FilterBean filterBean) {
            // First OR group: f_status = ? for the wdc, ydc and bcdc labels with values "2", "3"
            // and "5". Second OR group: ytj as f_status = "4" and wtj as f_status <> "4". The
            // groups are joined with AND. Example: [wdcLabel, ytjLabel] gives " ( f_status = ?  )
            // and ( f_status = ? )" with args {"2","4"}.
            if (filterBean.getSort() == FilterBean.SortInfo.DESC) {
                orderClause = " order by f_createtime desc";
            } else {
                orderClause = " order by f_createtime asc";
            }
            List<String> filters = filterBean.getFilters();
            StringBuffer whereStr = new StringBuffer();
            if (!CollectionUtil.isEmpty(filters)) {
                // whereArgs starts sized to the full filter count and is trimmed to the number of
                // placeholders once both groups are built. Markers such as "我的" or "内业web端下发"
                // add no term. For example, ["我的", wdcLabel] ends with one argument.
                whereArgs = new String[filters.size()];
                whereStr.append(" (");
                int j = 0;
                //处理调查状态
                for (int i = 0; i < filters.size(); i++) {
                    String filter = filters.get(i);
                    // Each matching label appends " f_status = ? or" and fills the next argument
                    // slot, so j always counts the placeholders written so far.
                    if (wdcLabel.equalsIgnoreCase(filter)) {
                        whereStr.append(" f_status = ?" + " or");
                        whereArgs[j] = "2";
                        j++;
                    } else if (ydcLabel.equalsIgnoreCase(filter)) {
                        whereStr.append(" f_status = ?" + " or");
                        whereArgs[j] = "3";
                        j++;
                    } else if (bcdcLabel.equalsIgnoreCase(filter)) {
                        whereStr.append(" f_status = ?" + " or");
                        whereArgs[j] = "5";
                        j++;
                    }
                }
                // Cuts the trailing "or", closes the first group and opens the AND group in
                // advance; that opening is removed again below when no submit filter follows.
                if (j > 0) {
                    whereStr.delete(whereStr.length() - 2, whereStr.length());
                    whereStr.append(" )");
                    whereStr.append(" and");
                    whereStr.append(" (");
                }

                //处理提交状态
                boolean isExistYtjyWtj = false;
                for (int i = 0; i < filters.size(); i++) {
                    String filter = filters.get(i);
                    if (ytjLabel.equalsIgnoreCase(filter)) {
                        whereStr.append(" f_status = ?" + " or");
                        whereArgs[j] = "4";
                        j++;
                        isExistYtjyWtj = true;
                    } else if (wtjLabel.equalsIgnoreCase(filter)) {
                        whereStr.append(" f_status <> ?" + " or");
                        whereArgs[j] = "4";
                        j++;
                        isExistYtjyWtj = true;
                    }
                }
                // With submit terms the trailing "or" is cut and the group closed. Without them
                // the dangling "and (" (five characters) is removed, leaving only the first group.
                // When neither pass matched, the text is just " (" and whereClause stays null.
                if (isExistYtjyWtj) {
                    if (whereStr.toString().endsWith("or")) {
                        whereStr.delete(whereStr.length() - 2, whereStr.length());
                    }
                    whereStr.append(" )");
                } else {
                    if (whereStr.toString().endsWith("and (")) {
                        whereStr.delete(whereStr.length() - 5, whereStr.length());
                    }
                }
                // Trims the argument array to the placeholders actually written, as SQLite needs
                // one argument per "?".
                whereArgs = Arrays.copyOf(whereArgs, j);
                if (!" ( )".equals(whereStr.toString()) && !" (".equals(whereStr.toString())) {
                    whereClause = whereStr.toString();
                }
            }
        }

        private void buildSearchFilter(FilterBean filterBean, List<TaskGroupInfo> searchGroupInfos, String keyWord) {
            // Builds the same status filter as buildFilter, then adds a keyword condition with
            // AND, or uses the keyword condition alone when no status term was built.
            if (filterBean.getSort() == FilterBean.SortInfo.DESC) {
                orderClause = " order by f_createtime desc";
            } else {
                orderClause = " order by f_createtime asc";
            }
            List<String> filters = filterBean.getFilters();
            StringBuffer whereStr = new StringBuffer();
            if (!CollectionUtil.isEmpty(filters)) {
                whereArgs = new String[filters.size()];
                whereStr.append(" (");
                int j = 0;
                //处理调查状态
                for (int i = 0; i < filters.size(); i++) {
                    String filter = filters.get(i);
                    if (wdcLabel.equalsIgnoreCase(filter)) {
                        whereStr.append(" f_status = ?" + " or");
                        whereArgs[j] = "2";
                        j++;
                    } else if (ydcLabel.equalsIgnoreCase(filter)) {
                        whereStr.append(" f_status = ?" + " or");
                        whereArgs[j] = "3";
                        j++;
                    } else if (bcdcLabel.equalsIgnoreCase(filter)) {
                        whereStr.append(" f_status = ?" + " or");
                        whereArgs[j] = "5";
                        j++;
                    }
                }
                if (j > 0) {
                    whereStr.delete(whereStr.length() - 2, whereStr.length());
                    whereStr.append(" )");
                    whereStr.append(" and");
                    whereStr.append(" (");
                }

                //处理提交状态
                boolean isExistYtjyWtj = false;
                for (int i = 0; i < filters.size(); i++) {
                    String filter = filters.get(i);
                    if (ytjLabel.equalsIgnoreCase(filter)) {
                        whereStr.append(" f_status = ?" + " or");
                        whereArgs[j] = "4";
                        j++;
                        isExistYtjyWtj = true;
                    } else if (wtjLabel.equalsIgnoreCase(filter)) {
                        whereStr.append(" f_status <> ?" + " or");
                        whereArgs[j] = "4";
                        j++;
                        isExistYtjyWtj = true;
                    }
                }
                if (isExistYtjyWtj) {
                    if (whereStr.toString().endsWith("or")) {
                        whereStr.delete(whereStr.length() - 2, whereStr.length());
                    }
                    whereStr.append(" )");
                } else {
                    if (whereStr.toString().endsWith("and (")) {
                        whereStr.delete(whereStr.length() - 5, whereStr.length());
                    }
                }
                whereArgs = Arrays.copyOf(whereArgs, j);
                if (!" ( )".equals(whereStr.toString()) && !" (".equals(whereStr.toString())) {
                    whereClause = whereStr.toString();
                }
            }
            if (!TextUtils.isEmpty(keyWord)) {
                // 关键字中的单引号转义，避免拼接进 SQL 时破坏语句
                String safeKeyWord = keyWord.replace("'", "''");
                // With search groups the condition reads " (col1 like '%k%'  or col2 like '%k%'
                // )" over each f_filedname. The keyword is written into the text, not bound, so
                // whereArgs covers only the status terms.
                if (searchGroupInfos != null && searchGroupInfos.size() > 0) {
                    String searchGroup = "";
                    for (TaskGroupInfo groupInfo : searchGroupInfos) {
                        searchGroup += TextUtils.isEmpty(searchGroup) ? " (" : " or ";
                        searchGroup += (groupInfo.f_filedname + " like '%" + safeKeyWord + "%' ");
                    }
                    if (!TextUtils.isEmpty(searchGroup)) {
                        searchGroup += " )";
                    }
                    if (whereClause != null && whereClause.length() != 0) {
                        whereClause += " and " + searchGroup;
                    } else {
                        whereClause = searchGroup;
                    }
                } else {
                    if (whereClause != null && whereClause.length() != 0) {
                        whereClause += " and " + " f_tbmc like '%" + safeKeyWord + "%' ";
                    } else {
                        whereClause = " f_tbmc like '%" + safeKeyWord + "%' ";
                    }
                }
            }
        }

    }

    /**
     * Unregisters both receivers and nulls the fields, so a repeated call does nothing.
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
    }

    /**
     * Created with the activity on the main thread, so every message, including those posted from
     * share workers, is handled on the UI thread. POST_SUCCESS sends the chat card, SEND_SUCCESS
     * counts finished items, and the failure codes dismiss progressDialog and show a toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case POST_SUCCESS: {
                    Bundle bd = msg.getData();
                    String shareId = bd.getString("shareId");
                    String imageUrl = bd.getString("imageUrl");
                    // The Bundle's item keys follow mShareType: "prj" and "tb" for 5,
                    // "configTuban" for 7. shareTasks sets mShareType before any worker starts, so
                    // posted results are read with the type they were built for.
                    if (mShareType == 5) {
                        TaskDczfPrj prj = (TaskDczfPrj) bd.getSerializable("prj");
                        TaskDczfTb tb = (TaskDczfTb) bd.getSerializable("tb");
                        sendTaskDczfMsg(shareId, imageUrl, prj);
                    } else if (mShareType == 7) {
                        ConfigTaskTuban configTuban = (ConfigTaskTuban) bd.getSerializable("configTuban");
                        sendConfigTaskMsg(shareId, imageUrl, configTuban);
                    }
                }
                break;
                case POST_UNABLE: {
                    // The permission case only closes the dialog and shows "暂无权限".
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "暂无权限");
                }
                break;
                case POST_FAIL: {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // An error containing "提交到单位云的随手拍" is shown as it is; any other error gets a
                    // network-failure prefix.
                    if (strErr.toString().contains("提交到单位云的随手拍")) {
                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    } else {
                        ToastUtil.showMsgInCenterLong(mContext, "分享失败，网络请求失败：" + strErr.toString());
                    }
                }
                break;

                case SEND_SUCCESS: {
                    // The activity finishes only when SEND_SUCCESS has arrived shareNum times.
                    // Example: three items with one failure leave shareSuccessNum at 2, so the
                    // dialog closes through the failure case but the screen stays open.
                    shareSuccessNum++;
                    if(shareSuccessNum == shareNum){
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        ToastUtil.showMsgInCenterLong(mContext, "分享成功！");
                        //分享完毕，发广播刷新列表
                        Intent intent = new Intent();
                        // Tells ChatActivity through BROADCAST_REFRESH_MSG to refresh its messages
                        // before this screen closes.
                        intent.setAction(ChatActivity.BROADCAST_REFRESH_MSG);
                        mContext.sendBroadcast(intent);
                        finish();
                    }
                }
                break;
                // SEND_FAIL, SEND_SAVE_FAIL and SEND_EXCEPTION dismiss progressDialog and show a
                // toast. They do not add to shareSuccessNum.
                case SEND_FAIL: {
                    int errorCode = msg.getData().getInt("INT");
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
					ToastUtil.showMsgInCenterLong(mContext, "分享失败,错误码："+errorCode);
                }
                break;
                case SEND_SAVE_FAIL: {
                    String err = msg.getData().getString("STR");
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
					ToastUtil.showMsgInCenterLong(mContext, "分享失败,保存到本地数据库失败："+err);
                }
                break;
                case SEND_EXCEPTION: {
                    String err = msg.getData().getString("STR");
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
					ToastUtil.showMsgInCenterLong(mContext, "分享失败,发送异常："+err);
                }
                break;
                // Expects msg.obj to be a List<Media> and the data Bundle to hold "prj" and "tb",
                // the same keys sendSingleShare puts into the Bundle it gives GalleryUploader. The
                // JSON and the share request are built on a worker thread, and the outcome returns
                // as POST_SUCCESS or POST_FAIL.
                case 11:
                    final List<Media> mediaList =(List<Media>) msg.obj;
                    Bundle bd = msg.getData();
                    final TaskDczfPrj prj = (TaskDczfPrj) bd.getSerializable("prj");
                    final TaskDczfTb tb = (TaskDczfTb) bd.getSerializable("tb");
                    final StringBuffer shareId = new StringBuffer();
                    final StringBuffer imageUrl = new StringBuffer();
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            boolean isSuccess;
                            try {
                                if (mShareType == 5) {
                                    JSONObject jsonObj = new JSONObject();
                                    JSONObject jsonPrj = prj.getShareJson();
                                    JSONObject jsonTb = tb.getShareJson();
                                    JSONArray jsonList = new JSONArray();
                                    for (Media media : mediaList) {
                                        //补全服务器地址
                                        if(!TextUtils.isEmpty(media.getServerpath())
                                                && !media.getServerpath().startsWith("http")
                                                && app.getApplyOss() != null
                                                && !TextUtils.isEmpty(app.getApplyOss().bucket)
                                                && !TextUtils.isEmpty(app.getApplyOss().endpoint)){
                                            media.setServerpath(String.format(Locale.getDefault(),"http://%s.%s/%s",app.getApplyOss().bucket,app.getApplyOss().endpoint,media.getServerpath()));
                                        }
                                        jsonList.put(media.getShareJson());
                                    }
                                    // Nesting: the media list goes under tb["list"], tb under
                                    // prj["tb"], and prj under the root key "prj".
                                    jsonTb.put("list", jsonList);
                                    jsonPrj.put("tb", jsonTb);
                                    jsonObj.put("prj", jsonPrj);
                                    Log.i("haha", "run: " + jsonObj.toString());
                                    // A chat type other than 1 or 2 skips the request and still
                                    // reports success.
                                    if (m_ChatType == 1) {
                                        isSuccess = app.getSurveyLogic().shareGallery(shareId, tb.getId(), jsonObj.toString(), 1, targetUserIds, imageUrl, strErr);
                                    } else if (m_ChatType == 2) {
                                        isSuccess = app.getSurveyLogic().shareGalleryByWorkGroupIds(shareId, tb.getId(), jsonObj.toString(), 1, targetUserIds, imageUrl, strErr);
                                    } else {
                                        isSuccess = true;
                                    }
                                    // shareId and imageUrl are passed to the request as buffers;
                                    // their text after the call is what POST_SUCCESS forwards.
                                    if (isSuccess) {
                                        Message message = new Message();
                                        message.what = POST_SUCCESS;
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("prj", prj);
                                        bundle.putSerializable("tb", tb);
                                        bundle.putString("shareId", shareId.toString());
                                        bundle.putString("imageUrl", imageUrl.toString());
                                        message.setData(bundle);
                                        mHandler.sendMessage(message);
                                    } else {
                                        mHandler.sendEmptyMessage(POST_FAIL);
                                    }
                                }
                            } catch (JSONException e) {
                                // A JSON error is reported as an ordinary POST_FAIL.
                                e.printStackTrace();
                                mHandler.sendEmptyMessage(POST_FAIL);
                            }
                        }
                    });
                    break;
                case 12:
                    // Codes 12 and 112 only close the dialog and show strErr's current text.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "分享失败：" + strErr.toString());
                    break;
                // Config counterpart of 11: obj holds the media list and the Bundle "configTuban".
                // The JSON has taskInfo's share JSON under "info" and the tuban under "tb", with
                // the media list in tb["list"].
                case 111:
                    final List<Media> mediaList2 =(List<Media>) msg.obj;
                    Bundle bd2 = msg.getData();
                    final ConfigTaskTuban configTuban = (ConfigTaskTuban) bd2.getSerializable("configTuban");
                    final StringBuffer shareId2 = new StringBuffer();
                    final StringBuffer imageUrl2 = new StringBuffer();
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            boolean isSuccess;
                            try {
                                if (mShareType == 7) {
                                    JSONObject jsonObj = new JSONObject();
                                    JSONObject jsonInfo = taskInfo.getShareJson();
                                    jsonObj.put("info",jsonInfo);
                                    JSONObject jsonTb = configTuban.getShareJson();
                                    JSONArray jsonList = new JSONArray();
                                    for (Media media : mediaList2) {
                                        //补全服务器地址
                                        if(!TextUtils.isEmpty(media.getServerpath())
                                                && !media.getServerpath().startsWith("http")
                                                && app.getApplyOss() != null
                                                && !TextUtils.isEmpty(app.getApplyOss().bucket)
                                                && !TextUtils.isEmpty(app.getApplyOss().endpoint)){
                                            media.setServerpath(String.format(Locale.getDefault(),"http://%s.%s/%s",app.getApplyOss().bucket,app.getApplyOss().endpoint,media.getServerpath()));                                    }
                                        jsonList.put(media.getShareJson());
                                    }
                                    jsonTb.put("list", jsonList);
                                    jsonObj.put("tb", jsonTb);
                                    String galleryId = "";
                                    // galleryId is the value of the first field of the shared
                                    // tuban whose name ends with "f_id". The value must be a
                                    // String or the cast throws.
                                    for (TaskField field : configTuban.getTaskFields()) {
                                        if (field.f_fieldname.endsWith("f_id")) {
                                            galleryId = (String) field.getValue();
                                            break;
                                        }
                                    }
                                    // As in case 11, a chat type other than 1 or 2 skips the
                                    // request and counts as success.
                                    if (m_ChatType == 1) {
                                        isSuccess = app.getSurveyLogic().shareGallery(shareId2, galleryId, jsonObj.toString(), 1, targetUserIds, imageUrl2, strErr);
                                    } else if (m_ChatType == 2) {
                                        isSuccess = app.getSurveyLogic().shareGalleryByWorkGroupIds(shareId2, galleryId, jsonObj.toString(), 1, targetUserIds, imageUrl2, strErr);
                                    } else {
                                        isSuccess = true;
                                    }
                                    if (isSuccess) {
                                        Message message = new Message();
                                        message.what = POST_SUCCESS;
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("configTuban", configTuban);
                                        bundle.putString("shareId", shareId2.toString());
                                        bundle.putString("imageUrl", imageUrl2.toString());
                                        message.setData(bundle);
                                        mHandler.sendMessage(message);
                                    } else {
                                        mHandler.sendEmptyMessage(POST_FAIL);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mHandler.sendEmptyMessage(POST_FAIL);
                            }
                        }
                    });
                    break;
                case 112:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "分享失败：" + strErr.toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the chat card for a shared dczf project: its id, its name as heading, its address as
     * loc (empty when absent), an empty type, the sender name and the image URL. It is sent with
     * type 5 and an empty biz name to the person or group list, with mHandler handed over; a false
     * return shows strErr.
     */
    private void sendTaskDczfMsg(String shareId,String imageUrl,TaskDczfPrj prj){
        String message;
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("id",prj.getId());
            jsonObj.put("heading",prj.getPrjName());
            jsonObj.put("loc",StringUtil.getString(prj.getAddress(), ""));
            jsonObj.put("type","");
            jsonObj.put("username_from",app.getUserName());
            jsonObj.put("image_url",imageUrl.toString());
            message = jsonObj.toString();
        } catch (JSONException e) {
            ToastUtil.showMsgInCenterLong(mContext,"json创建失败: " +e.toString());
            return;
        }
        if(!app.getSurveyLogic().sendShareMessage(mHandler, personalList, workGroupList, message, 5, shareId, "", strErr)){
            ToastUtil.showMsgInCenterShort(mContext,strErr.toString());
        }
    }

    /**
     * Builds the chat card for a config tuban from its fields: names containing "tbmc" give the
     * heading, "xzqmc" the loc, names ending with "f_id" the id. Later matches overwrite earlier
     * ones, and a null value becomes the text "null" through String.valueOf. Sent with type 7 and
     * taskInfo.f_bizname.
     */
    private void sendConfigTaskMsg(String shareId,String imageUrl,ConfigTaskTuban configTuban){
        String message;
        JSONObject jsonObj = new JSONObject();
        try {
            String name = "";
            String loc = "";
            String id = "";
            List<TaskField> taskFields = configTuban.getTaskFields();
            for (TaskField field : taskFields) {
                if (field.f_fieldname.contains("tbmc")) {
                    //图斑名称
                    name = String.valueOf(field.getValue());
                }
                if (field.f_fieldname.contains("xzqmc")) {
                    //行政区名称
                    loc = String.valueOf(field.getValue());
                }
                //f_id 字段
                if (field.f_fieldname.endsWith("f_id")) {
                    id = String.valueOf(field.getValue());
                }
            }
            jsonObj.put("id",""+id);
            jsonObj.put("bizId",""+taskInfo.f_bizid);
            jsonObj.put("heading",""+name);
            jsonObj.put("loc",""+loc);
            jsonObj.put("username_from",""+app.getUserName());
            jsonObj.put("image_url",""+imageUrl);
            message = jsonObj.toString();
        } catch (JSONException e) {
            ToastUtil.showMsgInCenterLong(mContext,"json创建失败: " +e.toString());
            return;
        }
        if(!app.getSurveyLogic().sendShareMessage(mHandler, personalList, workGroupList, message, 7, shareId, taskInfo.f_bizname, strErr)){
            ToastUtil.showMsgInCenterShort(mContext,strErr.toString());
        }
    }

    /**
     * Reloads page one when the broadcast's "bizid" extra equals mTaskBiz's id. The match uses
     * mTaskBiz even while a config biz is shown, and then initDatas reloads that config list.
     */
    class TaskUploadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizId = intent.getStringExtra("bizid");
            if (bizId != null && mTaskBiz != null && mTaskBiz.getId() != null) {
                if (mTaskBiz.getId().equals(bizId)) {
                    // 任务上传完成后刷新列表
                    initDatas();
                }
            }
        }
    }

    /**
     * Same matching as TaskUploadReceiver, for the "task.change" action.
     */
    class TaskChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizId = intent.getStringExtra("bizid");
            if (bizId != null && mTaskBiz != null && mTaskBiz.getId() != null) {
                if (mTaskBiz.getId().equals(bizId)) {
                    // 任务变化后刷新列表
                    initDatas();
                }
            }
        }
    }

    /**
     * Binds one project row for bizs "2" to "6": running number, name, time, state labels, area
     * and selection icon, with clicks flipping the row's select flag.
     */
    private void adapterConvert(ViewHolder holder, TaskPrj item, int position) {
        View view = holder.getView(R.id.list_item_layout);
        ImageView iv = (ImageView) view.findViewById(R.id.item_task_prj_iv);
        TextView tv = (TextView) view.findViewById(R.id.item_task_prj_tv);
        iv.setVisibility(View.GONE);
        tv.setVisibility(View.GONE);
        ImageView numIv = (ImageView) view.findViewById(R.id.item_task_num_iv);
        TextView numTv = (TextView) view.findViewById(R.id.item_task_num_tv);
        // The number is position + 1 and its text size shrinks with its length: 4 digits use 16, 5
        // digits 13, anything else 22. Example: position 999 shows "1000" at size 16.
        String indexStr = String.valueOf(position + 1);
        if (indexStr.length() == 4) {
            numTv.setTextSize(16);
        } else if (indexStr.length() == 5) {
            numTv.setTextSize(13);
        } else {
            numTv.setTextSize(22);
        }
        numTv.setText(indexStr);
        final ImageView selectIv = (ImageView) holder.getView(R.id.select_iv_left);
        TextView nameTv = (TextView) view.findViewById(R.id.item_task_prj_name_tv);
        TextView timeTv = (TextView) view.findViewById(R.id.item_task_prj_time_tv);
        TextView areaTv = (TextView) view.findViewById(R.id.item_task_prj_area_tv);
        TextView stateTv = (TextView) view.findViewById(R.id.item_task_prj_state_tv);
        TextView dcStateTv = (TextView) view.findViewById(R.id.item_task_prj_dcstate_tv);
        // Default state label and colour: state 1 blue, 2 green, other values red. For biz "6"
        // both are replaced further down.
        stateTv.setText(Gallery.getStrState(item.getState()));
        switch (item.getState()) {
            case 1:
                stateTv.setTextColor(0xff4287ff);
                break;
            case 2:
                stateTv.setTextColor(0xff2aa300);
                break;
            default:
                stateTv.setTextColor(0xffff5858);
                break;
        }
        if (item != null) {
            // Name: biz "5" shows the code, or "编号（提交后生成）" when there is none; "6" shows the
            // project name and falls back to the address; other bizs show the project name.
            if ("5".equals(mTaskBiz.getId())) {
                nameTv.setText(StringUtil.getString(((TaskXfjbPrj) item).getCode(), "编号（提交后生成）"));
            } else if ("6".equals(mTaskBiz.getId())) {
                if(!TextUtils.isEmpty(item.getPrjName())){
                    nameTv.setText(item.getPrjName());
                }else{
                    nameTv.setText(StringUtil.getString(((TaskDczfPrj) item).getAddress(), ""));
                }
            } else {
                nameTv.setText(StringUtil.getString(item.getPrjName(), ""));
            }
            if (item.isSelect()) {
                selectIv.setImageResource(R.drawable.snap_select__s);
            } else {
                selectIv.setImageResource(R.drawable.snap_select);
            }
            selectIv.setSelected(item.isSelect());
            // Times are epoch millisecond strings; a value read as 0 counts as absent and leaves
            // the field blank.
            long createTime2 = StringUtil.getLong(item.getCreateTime(), 0);
            //调查走访：非每日任务优先显示分配时间
            if ("6".equals(mTaskBiz.getId())) {
                if (item instanceof  TaskDczfPrj) {
                    TaskDczfPrj prj = (TaskDczfPrj)item;
                    long createTime = StringUtil.getLong(item.getAssignTime(), 0);
                    // Source type 1 shows the create time. Other dczf rows prefer the assign time
                    // and fall back to the create time. Example: assign time 0 with a non-zero
                    // create time shows the create time.
                    if (1 == prj.getSourceType()) {
                        if (createTime2 == 0) {
                            timeTv.setText("");
                        } else {
                            timeTv.setText(sdf.format(new Date(createTime2)));
                        }
                    }else{
                        if (createTime > 0) {
                            timeTv.setText(sdf.format(new Date(createTime)));
                        } else if (createTime2 > 0){
                            timeTv.setText(sdf.format(new Date(createTime2)));
                        }else{
                            timeTv.setText("");
                        }
                    }
                }
                // For "6" stateTv shows the submit state, red when tjState is 0 and green
                // otherwise, and dcStateTv shows the survey state: 1 green, 4 blue, other values
                // red.
                dcStateTv.setVisibility(View.VISIBLE);
                stateTv.setText(Gallery.getStrTjState(item.getTjState()));//提交状态
                //调查状态
                dcStateTv.setText(Gallery.getStrDcState(item.getState()));
                switch (item.getState()) {
                    case 1:
                        dcStateTv.setTextColor(0xff2aa300);
                        break;
                    case 4:
                        dcStateTv.setTextColor(0xff4287ff);
                        break;
                    default:
                        dcStateTv.setTextColor(0xffff5858);
                        break;
                }
                if (item.getTjState() == 0) {
                    stateTv.setTextColor(0xffff5858);
                } else {
                    stateTv.setTextColor(0xff2aa300);
                }
            } else {
                if (createTime2 == 0) {
                    timeTv.setText("");
                } else {
                    timeTv.setText(sdf.format(new Date(createTime2)));
                }
                dcStateTv.setVisibility(View.GONE);
            }


            Gallery gallery = new Gallery();
            // Each bind runs a GalleryDao lookup of the row's last picture by project id and biz
            // id.
            GalleryDao.getInstance(mContext.getApplicationContext()).getTaskLastPic(item.getId(), item.getBizId(), gallery, strErr);
            if (TextUtils.isEmpty(gallery.getLastPicPath())) {
                iv.setImageResource(R.drawable.default_pic);
            } else {
                Glide.with(mContext).load(gallery.getLastPicPath())
                        .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic).error(R.drawable.error_pic)).into(iv);
            }
            // An empty area reads "未勾绘" in red; otherwise the area is shown in grey with "亩".
            if (TextUtils.isEmpty(item.getArea())) {
                areaTv.setTextColor(0xffff5858);
                areaTv.setText("未勾绘");
            } else {
                areaTv.setTextColor(0xff999999);
                areaTv.setText(StringUtil.getString(item.getArea(), "0")+"亩");
            }
        }

        // Unlike gallery rows, these handlers change the icon directly instead of notifying the
        // adapter, then recompute the send button.
        view.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                item.setSelect(!item.isSelect());
                if (item.isSelect()) {
                    selectIv.setImageResource(R.drawable.snap_select__s);
                } else {
                    selectIv.setImageResource(R.drawable.snap_select);
                }
                checkSendBt();
            }
        });
        selectIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setSelect(!item.isSelect());
                if (item.isSelect()) {
                    selectIv.setImageResource(R.drawable.snap_select__s);
                } else {
                    selectIv.setImageResource(R.drawable.snap_select);
                }
                //根据是否有选中项，更新发送按钮状态
                checkSendBt();
            }
        });
    }

    /**
     * 分享
     */
    private void shareTasks() {

        // Starts sharing the selected items of the current list. It needs an online login and a
        // network. The first item's type picks the path, ConfigTaskTuban or TaskDczfPrj; items of
        // any other type lead to no share. shareNum and shareSuccessNum are reset before the
        // worker starts so mHandler can count completions.
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        List<?> list = null;
        if (mBizRoot instanceof TaskBiz) {
            if (commonAdapter == null) return;
            list = commonAdapter.getItems();
            // TaskBiz items are shared with type 5 from the adapter's list; config items with type
            // 7 from tuben.
            mShareType = 5;
        } else if (mBizRoot instanceof LownerConfigInfo) {
            if (configTubanAdapter == null) return;
            list = tuben;
            mShareType = 7;
        }
        if (CollectionUtil.isEmpty(list)) {
            Toast.makeText(mContext, "无数据可分享", Toast.LENGTH_SHORT).show();
        } else if (CollectionUtil.isNotEmpty(list)) {
            Object obj = list.get(0);
            if(obj instanceof ConfigTaskTuban){
                final List<ConfigTaskTuban> selectedTubans = new ArrayList<>();
                for (ConfigTaskTuban tuBan : (List<ConfigTaskTuban>) list) {
                    if (tuBan.isChose()) {
                        selectedTubans.add(tuBan);
                    }
                }
                if (selectedTubans.size() == 0) {
                    Toast.makeText(mContext, "请选择要分享的条目", Toast.LENGTH_SHORT).show();
                    return;
                }else{
                    shareNum = selectedTubans.size();
                    shareSuccessNum = 0;
                }
                if (progressDialog == null) {
                    progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                    progressDialog.setTitle("请稍等");
                }
                progressDialog.show();
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        // Items are handled one after another on one worker; each sendSingleShare
                        // call either posts its result or hands the item to the uploader before
                        // the next item starts.
                        for (int i = 0; i < selectedTubans.size(); i++) {
                            ConfigTaskTuban configTuban = selectedTubans.get(i);
                            sendSingleShare(configTuban);
                        }
                    }
                });
            }else if(obj instanceof TaskDczfPrj){
                final List<TaskDczfPrj> selectedPrjs = new ArrayList<>();
                for (TaskDczfPrj temp : (List<TaskDczfPrj>) list) {
                    if (temp.isSelect()) {
                        selectedPrjs.add(temp);
                    }
                }
                if (selectedPrjs.size() == 0) {
                    Toast.makeText(mContext, "请选择要分享的条目", Toast.LENGTH_SHORT).show();
                    return;
                }else{
                    shareNum = selectedPrjs.size();
                    shareSuccessNum = 0;
                }
                if (progressDialog == null) {
                    progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                    progressDialog.setTitle("请稍等");
                }
                progressDialog.show();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < selectedPrjs.size(); i++) {
                            TaskDczfPrj prj = selectedPrjs.get(i);
                            TaskDczfTb tb = new TaskDczfTb();
                            // When the project's tb cannot be read, SEND_SUCCESS is posted for it,
                            // so the item still counts toward shareNum and the screen can finish.
                            if(!GalleryDao.getInstance(mContext.getApplicationContext()).getDczfTbsByPrjId(prj.getId(),tb,strErr)){
                                mHandler.sendEmptyMessage(SEND_SUCCESS);
                            }else{
                                sendSingleShare(prj,tb);
                            }
                        }
                    }
                });
                t.start();
            }
        }
    }

    /**
     * Shares one config tuban. Its id is the String value of the first field ending with "f_id".
     * No id, a failed media query, or a chat type other than 1 or 2 ends in POST_FAIL. With no
     * media the JSON with an empty list is shared at once; with media the upload goes to
     * ConfigTaskUploadManager with mHandler and a Bundle, and canShareDirect false stops this
     * method from posting a result.
     */
    private void sendSingleShare(ConfigTaskTuban configTuban){
        final StringBuffer shareId = new StringBuffer();
        final StringBuffer imageUrl = new StringBuffer();
        boolean isSuccess = false;
        canShareDirect = true;
        if (mShareType == 7) {
            String galleryId = "";
            for (TaskField field : configTuban.getTaskFields()) {
                if (field.f_fieldname.endsWith("f_id")) {
                    galleryId = (String) field.getValue();
                    break;
                }
            }
            if(TextUtils.isEmpty(galleryId)){
                isSuccess = false;
            }else{
                List<Media> medias = taskDataManager.selectMedias("f_galleryid = ?", new String[]{galleryId}, null, null, strErr);
                if (medias == null) {
                    isSuccess = false;
                }else{
                    if(CollectionUtil.isEmpty(medias)){
                        try {
                            JSONObject jsonObj = new JSONObject();
                            JSONObject jsonInfo = taskInfo.getShareJson();
                            jsonObj.put("info",jsonInfo);
                            JSONObject jsonTb = configTuban.getShareJson();
                            JSONArray jsonList = new JSONArray();
                            jsonTb.put("list", jsonList);
                            jsonObj.put("tb", jsonTb);
                            if (m_ChatType == 1) {
                                isSuccess = app.getSurveyLogic().shareGallery(shareId, galleryId, jsonObj.toString(), 1, targetUserIds, imageUrl, strErr);
                            } else if (m_ChatType == 2) {
                                isSuccess = app.getSurveyLogic().shareGalleryByWorkGroupIds(shareId, galleryId, jsonObj.toString(), 1, targetUserIds, imageUrl, strErr);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            isSuccess = false;
                        }
                    }else{
                        canShareDirect = false;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("configTuban", configTuban);
                        // shareId and imageUrl are still empty at this point, so the Bundle
                        // carries empty strings.
                        bundle.putString("shareId", shareId.toString());
                        bundle.putString("imageUrl", imageUrl.toString());
                        ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).uploadMediaFilesToOss(app,medias,configTuban,mHandler,bundle,strErr);
                    }
                }
            }
        }

        // canShareDirect is written and read within this one call on the single share worker, so
        // the value checked is the one set above.
        if (canShareDirect) {
            if (isSuccess) {
                Message message = new Message();
                message.what = POST_SUCCESS;
                Bundle bundle = new Bundle();
                bundle.putSerializable("configTuban", configTuban);
                bundle.putString("shareId", shareId.toString());
                bundle.putString("imageUrl", imageUrl.toString());
                message.setData(bundle);
                mHandler.sendMessage(message);
            } else {
                mHandler.sendEmptyMessage(POST_FAIL);
            }
        }
    }

    /**
     * Dczf counterpart: media are read by the tb id. A failed read gives POST_FAIL, no media
     * shares JSON with an empty list at once, and otherwise GalleryUploader receives the media,
     * mHandler and a Bundle holding "prj" and "tb".
     */
    private void sendSingleShare(TaskDczfPrj prj, TaskDczfTb tb){
        final StringBuffer shareId = new StringBuffer();
        final StringBuffer imageUrl = new StringBuffer();
        boolean isSuccess = false;
        canShareDirect = true;
        if (mShareType == 5) {
            List<Media> mediaList = new ArrayList<>();
            if(!GalleryDao.getInstance(mContext).getMediaListByGalleryIdFromDb(tb.getId(),mediaList,strErr)){
                isSuccess = false;
            }else{
                //没有媒体则直接分享，否则先上传媒体
                if(CollectionUtil.isEmpty(mediaList)){
                    try {
                        JSONObject jsonObj = new JSONObject();
                        JSONObject jsonPrj = prj.getShareJson();
                        JSONObject jsonTb = tb.getShareJson();
                        JSONArray jsonList = new JSONArray();
                        jsonTb.put("list", jsonList);
                        jsonPrj.put("tb", jsonTb);
                        jsonObj.put("prj", jsonPrj);
                        if (m_ChatType == 1) {
                            isSuccess = app.getSurveyLogic().shareGallery(shareId, tb.getId(), jsonObj.toString(), 1, targetUserIds, imageUrl, strErr);
                        } else if (m_ChatType == 2) {
                            isSuccess = app.getSurveyLogic().shareGalleryByWorkGroupIds(shareId, tb.getId(), jsonObj.toString(), 1, targetUserIds, imageUrl, strErr);
                        } else {
                            isSuccess = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        isSuccess = false;
                    }
                }else{
                    canShareDirect = false;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("prj", prj);
                    bundle.putSerializable("tb", tb);
                    bundle.putString("shareId", shareId.toString());
                    bundle.putString("imageUrl", imageUrl.toString());
                    GalleryUploader.getInstance(mContext).uploadGalleryMedia(app,mediaList,tb,mHandler,bundle,strErr);
                }
            }
        }

        if (canShareDirect) {
            if (isSuccess) {
                Message message = new Message();
                message.what = POST_SUCCESS;
                Bundle bundle = new Bundle();
                bundle.putSerializable("prj", prj);
                bundle.putSerializable("tb", tb);
                bundle.putString("shareId", shareId.toString());
                bundle.putString("imageUrl", imageUrl.toString());
                message.setData(bundle);
                mHandler.sendMessage(message);
            } else {
                mHandler.sendEmptyMessage(POST_FAIL);
            }
        }
    }

    /**
     * Releases the receivers registered in initBroadcast and hides the keyboard with the decor
     * view's window token while the window still exists.
     */
    @Override
    protected void onDestroy() {
        unregistBroadcast();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        super.onDestroy();
    }

    /**
     * Marks the send button selected when at least one item of the current list is selected. The
     * flag read depends on the item type: Gallery.isSelected, TaskPrj.isSelect or
     * ConfigTaskTuban.isChose. An empty list or a missing adapter leaves the button unselected.
     */
    private void checkSendBt() {
        boolean yes = false;
        if (mBizRoot != null) {
            if (mBizRoot instanceof TaskBiz) {
                if (commonAdapter != null) {
                    List<?> list = commonAdapter.getItems();
                    if (CollectionUtil.isNotEmpty(list)) {
                        // The first item's type stands for the whole list, because each adapter
                        // holds a single row type.
                        Object item = list.get(0);
                        if (item instanceof Gallery) {
                            //图斑
                            for (Gallery gallery : (List<Gallery>) list
                                    ) {
                                if (gallery.isSelected()) {
                                    yes = true;
                                    break;
                                }
                            }
                        }else if (item instanceof TaskPrj) {
                            //项目
                            for (TaskPrj prj : (List<TaskPrj>) list
                                    ) {
                                if (prj.isSelect()) {
                                    yes = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }else if (mBizRoot instanceof LownerConfigInfo) {
                //远程配置图斑
                if(CollectionUtil.isNotEmpty(tuben)){
                    for (ConfigTaskTuban tuban : tuben) {
                        if (tuban.isChose()) {
                            yes = true;
                            break;
                        }
                    }
                }
            }
        }
        if (yes) {
            titleRightTv.setSelected(true);
        } else {
            titleRightTv.setSelected(false);
        }
    }
}
