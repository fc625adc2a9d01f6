/*
 * Shows one scrollable list of task items for the business whose id is in mTaskBiz ("1" to "7" and
 * "-7"). It reads pages of 20 rows through GalleryDao into a per-business list, and the matching
 * adapter wraps that list. showLayout builds the views once through addLayout and initUI. setData
 * must follow: it sets up tabs and hints, binds the adapter in initRecycler, then loads the first
 * page in initDatas, and loadMoreDatas appends later pages. Filters, sort, search text and
 * selected batches all feed the same DAO queries. Archive sharing runs on worker threads and
 * reports back through shareHandler, and destroyLayout tears everything down.
 */
package com.garralin.cloudquery_cqhxjs.dailytask;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.app.SortType;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.BatchFilterBean;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzBean;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdBean;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskState;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.view.DataExportDialog;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;
import com.garralin.cloudquery_cqhxjs.workmate.bean.ArchiveTemplateBean;
import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_cqhxjs.gallery.bean.UploadRecordBean;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioPathUtil;
import com.garralin.cloudquery_cqhxjs.listener.DebouncedClickListener;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.view.ShareDialog;
import com.garralin.cloudquery_cqhxjs.view.cehua.SwipeMenuLayout;
import com.wenld.multitypeadapter.base.ViewHolder;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbTb;
import com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2;
import java.util.Date;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryUploader;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import java.util.Collections;
import java.util.Comparator;
import android.content.IntentFilter;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.DczfLevelDef;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.LzgdLevelDef;
import com.garralin.cloudquery_cqhxjs.dailytask.upload.TaskUploadActivity;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import garralin.tdtlibrary.util.GeoPoint;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import java.util.UUID;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.Constant;
import java.util.HashMap;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.QuickSnapMgr;
import android.support.v7.widget.LinearLayoutManager;
import java.util.concurrent.TimeUnit;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.dailytask.adapter.TaskPrjStateAdapter;
import com.garralin.cloudquery_cqhxjs.util.PopupWindowUtil;
import com.garralin.cloudquery_cqhxjs.workmate.ShareActivity;
import android.app.Activity;
import android.view.inputmethod.InputMethodManager;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;

/**
 * Screen manager for the task list. It is also the click listener for the filter panel: its chips,
 * section headers and OK/reset buttons all go to onClick, which tells them apart by view id.
 */
public class DailyTaskTbListMgr extends BaseLayout implements View.OnClickListener {

    /**
     * Sort order used when the screen is first built. destroyLayout resets timeSortType to it, so
     * each fresh open starts descending.
     */
    private static final SortType DEF_TIME_SORTTYPE = SortType.Desc;

    /**
     * Share popup created by showSharePopupWindow. The template callbacks dismiss it before
     * generating the archive, and with a single template only while it is still showing.
     */
    private PopupWindow popupShareWindow;

    /**
     * Formats creation and assignment times in project rows down to the minute, with the device's
     * default locale and time zone. The binders show an empty string for a zero time rather than
     * formatting it.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Holds Rx subscriptions that can outlive a click: the default-name lookup for new business
     * "5" items and the background page load for business "1". destroyLayout disposes and nulls
     * it, and initUI creates a new one when it is missing or disposed.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * Root view inflated by initUI. It is null before the first addLayout and again after
     * destroyLayout, which is how addLayout knows it must rebuild every view reference.
     */
    private ViewGroup mDailyTaskTbListLayout;
    /**
     * The three receivers are created and registered together in initBroadcast and nulled in
     * unregistBroadcast. The null checks there stop the same receiver from being registered twice.
     */
    private BizRefreshReceiver mAddBroadcastReceiver;
    private com.wenld.multitypeadapter.CommonAdapter adapter;
    private com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2 loadMoreAdapter;
    private DczfMsgReceiver mDczfMsgBroadcastReceiver;

    private BizDataRefreshReceiver mUploadBroadcastReceiver;
    /**
     * Time of the newest business "6" message fetched from the server, in milliseconds. 0 means no
     * server message was found, and initLocalDczfMsgData then falls back to the newest message in
     * the local database.
     */
    private long lastServerDczfMsgTime;
    /**
     * currentNum and totalSize scale upload progress in shareHandler message 13: currentNum is the
     * index of the file being sent and totalSize the number of files. Together they turn per-file
     * progress into progress over the whole batch.
     */
    private int currentNum;
    private int totalSize;
    /**
     * Row total returned by the latest first-page load. refreshFilterView and the state popup show
     * it in the "共筛选出…条" banner, and destroyLayout resets it to 0.
     */
    private int count;

    /**
     * One progress dialog, created lazily and reused by deletion, first-page and paged loads,
     * offline data repair, new business "5" items and archive generation. Each of these dismisses
     * it when its own work ends.
     */
    private ProgressDialog mProgress;

    private DataExportDialog uploadDialog;


    private View popView;

    /**
     * Active filter strings and sort choice, handed in by setData and edited by the tab clicks,
     * the OK button and the sort toggle. setData creates it for businesses "6", "-7" and "7" when
     * none is passed.
     */
    private FilterBean mFilterBean = null;
    /**
     * Batches offered in the filter panel, filled by initBatchData for businesses "6", "-7" and
     * "7". The list itself, with each bean's select flag, is passed to the DAO queries, so
     * toggling a chip affects only the next load.
     */
    private List<BatchFilterBean> batchFilterList = new ArrayList<BatchFilterBean>();
    /**
     * Copies of the batches that were selected when the last successful load ran.
     * initBatchRecycler uses them to restore selections after reloading the batch list, matching
     * beans by batch text.
     */
    private List<BatchFilterBean> selectBatchFilterList = new ArrayList<BatchFilterBean>();
    /**
     * Adapter for the batch chips, rebuilt on every initBatchRecycler call. Reset notifies it
     * after clearing all select flags.
     */
    private com.wenld.multitypeadapter.CommonAdapter<BatchFilterBean> batchFilterAdapter;

    /**
     * Adapter for the main list, built by initRecycler for the current business. loadMoreAdapter
     * wraps it to add the loading footer, and only the wrapper is attached to the RecyclerView.
     */
    private com.wenld.multitypeadapter.CommonAdapter commonAdapter;

    /**
     * Business whose items are shown. Its id selects the branch taken by loading, binding,
     * creating, deleting and filtering. destroyLayout nulls it, after which initDatas only ends
     * any pending loading state.
     */
    private TaskBiz mTaskBiz;
    /**
     * Set back to true when shareHandler receives an upload success or failure (message 11 or 12)
     * outside archive sharing. A database error while handling success returns early and leaves it
     * unchanged.
     */
    private boolean continueSyn = true;
    /**
     * True while downloadGalleryPdf may report its own result. It becomes false when photos must
     * be uploaded first, because shareHandler message 11 then sends the archive request instead.
     */
    private boolean canShareDirect = true;

    /**
     * Project passed to setData. Its id scopes business "1" gallery queries, its name becomes the
     * title for businesses whose type is not 0, and it is handed to the map screen.
     */
    private TaskPrj mTaskPrj;
    /**
     * Photos of the tb being archived, loaded by downloadGalleryPdf. Message 11 reads their server
     * paths later to build the archive request.
     */
    private List<Media> mediaList = new ArrayList<Media>();
    /**
     * Routes shareHandler messages. While true, messages 11 and 12 mean the photos for an archive
     * finished or failed uploading, not a plain gallery upload. Messages 1, 2 and the archive
     * branch of 12 clear it.
     */
    private boolean isArchiveSharing = false;
    /**
     * Archive templates fetched from the server for the share popup. The template list toggles
     * their selected flags in place, and confirm reads those flags.
     */
    private List<ArchiveTemplateBean> beanList = new ArrayList<ArchiveTemplateBean>();
    /**
     * archiveTemplateId, archiveFile, archivePrj and archiveTb are stored by downloadGalleryPdf
     * before its worker starts. Message 11 arrives later on another path and needs the same
     * inputs.
     */
    private String archiveTemplateId;
    private File archiveFile;
    private TaskPrj archivePrj;
    private Gallery archiveTb;
    /**
     * Recomputed each time the share popup opens. hasShape is set when either shape field is
     * non-empty; hasCloud is set when a stored cloud query has at least one service in state 1.
     */
    private boolean hasCloud = false;
    private boolean hasShape = false;
    /**
     * Galleries whose upload result arrives as message 11 or 12. On success each entry is marked
     * applied, has its draw-shape flag cleared and gets an upload record.
     */
    List<Gallery> uploadgalleries = new ArrayList<Gallery>();


    private static final int GALLERY_ARCHIVE_SUCCESS = 1;
    private static final int GALLERY_ARCHIVE_FAIL = 2;

    private FrameLayout filterFrame;
    private TextView tv_search;
    private TextView tv_filter_num;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Choices for the business "1" state popup, built by initStateData with "全部" first.
     * currentState is the chosen entry; null means no state filter is passed to loadGalleries.
     */
    private List<TaskState> stateList = new ArrayList<TaskState>();
    private TaskState currentState;

    private View backView;

    /**
     * Filter chips grouped per business, filled in initUI. Status chips such as tv_wdc belong to
     * several groups, so clearing or restoring one group also changes chips another group reads.
     */
    private List<View> wjbsFilterViews = new ArrayList<View>();
    private List<View> rcxcFilterViews = new ArrayList<View>();
    private List<View> xmjgFilterViews = new ArrayList<View>();
    private List<View> ybrwFilterViews = new ArrayList<View>();
    private List<View> xfjbFilterViews = new ArrayList<View>();
    private List<View> dczfFilterViews = new ArrayList<View>();



    /**
     * Reused lists that OK fills from the selected chips and passes to mFilterBean.setFilters.
     * Each is cleared before refilling, so the FilterBean keeps referring to a list this class
     * edits later.
     */
    private List<String> wjbsFilterStr = new ArrayList<String>();
    private List<String> rcxcFilterStr = new ArrayList<String>();

    private List<String> xmjgFilterStr = new ArrayList<String>();

    private List<String> ybrwFilterStr = new ArrayList<String>();

    private List<String> xfjbFilterStr = new ArrayList<String>();

    private List<String> dczfFilterStr = new ArrayList<String>();


    private View view_new_msg;

    private TextView tv_clbzdxc;
    private TextView tv_ywt;
    private TextView tv_wwt;
    private TextView tv_yyssybhq;
    private TextView tv_qtstgnq;

    private View view_new;
    private TextView tv_new;

    private TextView tv_ydc;
    private TextView tv_wdc;
    private TextView tv_ytj;

    private View ly_filter_wjbs;

    private TextView tv_tdzzxm;
    private TextView tv_zrbhq;
    private TextView tv_bcdtj;

    private View ly_filter_rcxc;
    private TextView tv_dzgy;
    private TextView tv_hygy;
    private TextView tv_zyhd;
    private TextView tv_nmjfxm;
    private TextView tv_phjgxm;
    private TextView tv_fjmsq;
    private TextView tv_tdwfxc;
    private TextView tv_kswfxc;

    private View ly_filter_xmjg;

    private View ly_filter_xfjb;
    private TextView tv_xf;
    private TextView tv_gjgy;

    private View ly_filter_dczf;

    private TextView tv_dczf_wyxz;
    private TextView tv_dczf_wyxs;
    private View view_dczf_divider;
    private TextView tv_dczf_nyxf;
    private TextView tv_dczf_num_xf;

    private TextView tv_wyxz;
    private TextView tv_wjbs_wyxz;
    private TextView tv_wjbs_xfzr;

    private RecyclerView recycler_view_batch;

    private View view_dczf_xf;
    private View view_dczf_my;
    private View view_dczf_all;
    private TextView tv_dczf_my;
    private TextView tv_dczf_all;

    private TextView tv_dczf_num_my;
    private TextView tv_dczf_num_all;

    private ImageView iv_dczf_tasktype;
    private View ly_title_dczf_tasktype;
    private View ly_content_dczf_tasktype;

    private ImageView iv_dczf_batch;
    private View ly_title_dczf_batch;
    private View ly_content_dczf_batch;


    private ImageView iv_dczf_status_dc;
    private View ly_title_dczf_status_dc;
    private View ly_content_dczf_status_dc;

    private ImageView iv_dczf_status_tj;
    private View ly_title_dczf_status_tj;
    private View ly_content_dczf_status_tj;

    private TextView tv_dczf_status_wdc;
    private TextView tv_dczf_status_ydc;
    private TextView tv_dczf_status_bcdc;
    private TextView tv_dczf_status_wtj;
    private TextView tv_dczf_status_ytj;

    private TextView tv_lzgd_type_tb;
    private TextView tv_lzgd_type_fw;
    private View ly_title_lzgd_type;
    private View ly_content_lzgd_type;
    private ImageView iv_level_lzgd_type;

    private TextView tv_submit;

    private View ly_title_source;
    private View ly_content_source;
    private ImageView iv_level_source;
    private View ly_title_status;
    private View ly_content_status;
    private ImageView iv_level_status;
    private View ly_title_wtqk;
    private View ly_content_wtqk;
    private ImageView iv_level_wtqk;
    private View ly_title_stqlx;
    private View ly_content_stqlx;
    private ImageView iv_level_stqlx;
    private ImageView iv_level_dczf_sjly;
    private ImageView iv_level_sjly;
    private ImageView iv_level_xmlx;
    private ImageView iv_level_xclx;

    private View ly_title_dczf_sjly;
    private View ly_title_sjly;
    private View ly_title_xmlx;
    private View ly_title_xclx;

    private View  ly_content_dczf_sjly;
    private View  ly_content_sjly;
    private View  ly_content_xmlx;
    private View  ly_content_xclx;

    private RecyclerView recyclerView;

    /**
     * Backing lists for the adapters. initRecycler gives each adapter the same list object, so
     * loads clear and refill these in place and deletions remove from them; the adapter sees the
     * change after a notify.
     */
    private List<TaskWjbsPrj> taskWjbsPrjs = new ArrayList<TaskWjbsPrj>();
    private List<TaskXcJgPrj> taskXcPrjs = new ArrayList<TaskXcJgPrj>();
    private List<TaskXcJgPrj> taskJgPrjs = new ArrayList<TaskXcJgPrj>();
    private List<TaskXfjbPrj> taskXfjbPrjs = new ArrayList<TaskXfjbPrj>();
    private List<TaskDczfPrj> taskDczfPrjs = new ArrayList<TaskDczfPrj>();
    private List<TaskLzgdPrj> taskLzgdPrjs = new ArrayList<TaskLzgdPrj>();
    private List<TaskLzgdBean> taskLzgdBeans = new ArrayList<TaskLzgdBean>();

    private List<TaskJflzPrj> taskJflzPrjs = new ArrayList<TaskJflzPrj>();
    private List<TaskJflzBean> taskJflzBeans = new ArrayList<TaskJflzBean>();

    /**
     * Backing list for business "1" gallery rows. Unlike the others, it is also passed to
     * commonAdapter.setItems again after each change.
     */
    private List<Gallery> galleries = new ArrayList<Gallery>();

    private TextView tv_title;

    private GwEditText et_searchkey;

    private TextView tv_filter;

    private ImageView iv_filter;
    private View view_upload;


    private TextView tv_sort_time;
    private ImageView iv_sort_time;
    private View view_sort_time;

    private View view_title_right;
    private ImageView iv_title_right;
    private TextView tv_title_right;

    private View view_filter;
    private View ly_filter_status;

    private TextView ok;
    private TextView reset;

    /**
     * Current time sort, used for business "1" queries and the sort icon, and flipped by
     * changeTimeSortType.
     */
    private SortType timeSortType = DEF_TIME_SORTTYPE;
    /**
     * Main-thread handler used only to hide the count banner 3 seconds after it appears.
     */
    private Handler handler = new Handler();
    private TextView tv_whs;

    /**
     * Shared error buffer passed to every DAO and server call. Failures show its text in toasts,
     * and several messages put it in front of or after their own wording.
     */
    private StringBuffer strErr = new StringBuffer();
    private TextView tv_sdgy;
    private TextView tv_slgy;

    /**
     * Hides the count banner. refreshFilterView and the state popup remove any pending copy before
     * posting it again, so the banner stays 3 seconds after its latest update.
     */
    private Runnable hideNumView = new Runnable() {
        @Override
        public void run() {
            tv_filter_num.setVisibility(View.GONE);
        }
    };

    /**
     * Receives ACTION_DCZF_NEW_MSG broadcasts. refreshNewMsgView then hides the new-message dot
     * and recomputes it from the sync record and messages.
     */
    class DczfMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent){
            // Only business "6" shows the new-message dot. A null biz is skipped without error.
            if(mTaskBiz!=null && "6".equals(mTaskBiz.getId())) {
                refreshNewMsgView();
            }
        }
    }

    // Reloads the list when the broadcast concerns the current biz
    class BizRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent){
            // The broadcast must carry a "bizid" extra equal to the shown business id. A missing
            // extra, a cleared business or a business without an id skips the reload. This
            // receiver listens for ACTION_BIZ_CHANGE.
            String taskBiz = intent.getStringExtra("bizid");
            if(taskBiz!=null && mTaskBiz!=null && mTaskBiz.getId()!=null) {
                if(mTaskBiz.getId().equals(taskBiz)) {
                    initDatas();
                }
            }
        }
    }

    // Reloads the list when the broadcast concerns the current biz
    class BizDataRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent){
            // Same check as BizRefreshReceiver, but registered for ACTION_BIZ_DATA_UPLOADED, so a
            // finished upload for the shown business reloads its first page.
            String taskBiz = intent.getStringExtra("bizid");
            if(taskBiz!=null && mTaskBiz!=null && mTaskBiz.getId()!=null) {
                if(mTaskBiz.getId().equals(taskBiz)) {
                    initDatas();
                }
            }
        }
    }

    /**
     * Only hands the collaborators to BaseLayout. The views are inflated later by addLayout, so no
     * view field can be used until the layout has been shown.
     */
    public DailyTaskTbListMgr(Context context, ViewGroup viewGroup, ManagerHub uiMgr) {
        super(context, viewGroup, uiMgr);
    }
    /**
     * Binds one row of business "-7" (TaskLzgdBean). A type 2 row stands for one tb and shows that
     * tb's tbbh; other rows stand for the whole project. Both kinds show fwzl on the second line
     * and the project's survey and submit states, and both can be swiped to delete.
     */
    private void adapterConvert(ViewHolder holder, TaskLzgdBean mTaskLzgdBean, int position) {
        // The row view is a SwipeMenuLayout whose menu holds the delete button; the final
        // reference lets the listeners close the menu before confirming.
        final SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) holder.itemView;
        View itemlayout = holder.getView(R.id.list_item_layout);
        itemlayout.findViewById(R.id.ly_prj_info);

        ImageView item_task_prj_iv = (ImageView) itemlayout.findViewById(R.id.item_task_prj_iv);
        TextView item_task_prj_tv = (TextView) itemlayout.findViewById(R.id.item_task_prj_tv);
        item_task_prj_iv.setVisibility(View.GONE);
        item_task_prj_tv.setVisibility(View.GONE);

        final ImageView item_task_num_iv = (ImageView) itemlayout.findViewById(R.id.item_task_num_iv);
        final TextView item_task_num_tv = (TextView) itemlayout.findViewById(R.id.item_task_num_tv);

        final TaskLzgdPrj prj = mTaskLzgdBean.getPrj();
        final TaskLzgdTb tbinfo = mTaskLzgdBean.getTb();
        // Row numbers shrink to fit their badge: a 4-digit number uses 16sp, a 5-digit number 13sp
        // and any other length 22sp. Example: position 999 gives "1000", which has four digits, so
        // 16sp; position 8 gives "9" at 22sp.
        String numstr = String.valueOf(position + 1);
        if (numstr.length() == 4) {
            item_task_num_tv.setTextSize(16);
        } else if (numstr.length() == 5) {
            item_task_num_tv.setTextSize(13);
        } else {
            item_task_num_tv.setTextSize(22);
        }
        item_task_num_tv.setText(numstr);
        final TextView item_task_prj_name_tv = (TextView) itemlayout.findViewById(R.id.item_task_prj_name_tv);
        TextView item_task_prj_time_tv = (TextView) itemlayout.findViewById(R.id.item_task_prj_time_tv);
        TextView item_task_prj_area_tv = (TextView) itemlayout.findViewById(R.id.item_task_prj_area_tv);
        TextView item_task_prj_state_tv = (TextView) itemlayout.findViewById(R.id.item_task_prj_state_tv);
        TextView item_task_prj_dcstate_tv = (TextView) itemlayout.findViewById(R.id.item_task_prj_dcstate_tv);
        Button btnDelete = (Button) holder.getView(R.id.btnDelete);
        View ly_share = holder.getView(R.id.ly_share);
        ly_share.setVisibility(View.GONE);
        item_task_prj_area_tv.setVisibility(View.GONE);
        if (mTaskLzgdBean.getType() == 2) {//图斑
            String tbbh = StringUtil.getString(tbinfo.getTbbh(), "");
            if (TextUtils.isEmpty(tbbh) && ("FW".equals(prj.getType()))) {//FW 类型且图斑编号为空时，取项目编号
                tbbh = StringUtil.getString(prj.getTbbh(), "");
            }
            item_task_prj_name_tv.setText(tbbh);
        } else {
            item_task_prj_name_tv.setText(StringUtil.getString(prj.getTbbh(), ""));
        }
        item_task_prj_time_tv.setText(StringUtil.getString(prj.getFwzl(), ""));
        item_task_prj_dcstate_tv.setVisibility(View.VISIBLE);
        // The first status line shows the submit state and the second the survey state, both as
        // text from Gallery's helpers.
        item_task_prj_state_tv.setText(Gallery.getStrTjState(prj.getTjState()));
        item_task_prj_dcstate_tv.setText(Gallery.getStrDcState(prj.getState()));
        // Survey state colours are green for 1, blue for 4 and red for anything else. The submit
        // state below is red only when it is 0 and green otherwise.
        switch (prj.getState()) {
            case 1:
                item_task_prj_dcstate_tv.setTextColor(0xff2aa300);
                break;
            case 4:
                item_task_prj_dcstate_tv.setTextColor(0xff4287ff);
                break;
            default:
                item_task_prj_dcstate_tv.setTextColor(0xffff5858);
                break;
        }
        if (prj.getTjState() == 0) {
            item_task_prj_state_tv.setTextColor(0xffff5858);
        } else {
            item_task_prj_state_tv.setTextColor(0xff2aa300);
        }
        // Rows of this business can be swiped whatever their canDelete flag says.
        swipeMenuLayout.setSwipeEnable(true);
        // Opening a row first makes sure the project's media directory exists under
        // GALLERY_DIR_PATH and points AudioPathUtil at it, so recordings on the detail screen land
        // in a per-project folder. Then this list is hidden and the detail screen shown.
        itemlayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                File file = new File(SurveyApp.GALLERY_DIR_PATH);
                File cacheDir = new File(file.getAbsolutePath() + File.separator + prj.getId());
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                AudioPathUtil.setCachedDir(cacheDir.getAbsolutePath());
                hiddenLayout();
                TaskLzgdTb mTaskLzgdTb = new TaskLzgdTb();
                TaskLzgdTb mTaskLzgdTb2 = new TaskLzgdTb();
                // The project's main tb is loaded in every case. A type 2 row also loads the
                // clicked tb: if that tb is the main one, the detail opens with the main tb only;
                // otherwise it gets both.
                GalleryDao.getInstance(mContext.getApplicationContext())
                        .loadLzgdTbMain(prj.getId(), mTaskLzgdTb, strErr);
                if (mTaskLzgdBean.getType() == 2) {
                    GalleryDao.getInstance(mContext.getApplicationContext())
                            .getLzgdTbById(tbinfo.getId(), mTaskLzgdTb2, strErr);
                    if (mTaskLzgdTb2.ismain()) {
                        mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, mTaskLzgdTb);
                    } else {
                        mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, mTaskLzgdTb, mTaskLzgdTb2);
                    }
                } else {
                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, mTaskLzgdTb);
                }
            }
        });
        // Swipe delete closes the menu first, then asks for confirmation. A type 2 row deletes
        // only that tb; any other row deletes the project together with its tbs.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeMenuLayout.closeMenu();

                showConfirmDlg("确认删除", new MessageDialog2.OnMessageListener() {
                    @Override
                    public void onPositive(MessageDialog2 dialog) {
                        dialog.dismiss();
                        boolean res = true;
                        if (mTaskLzgdBean.getType() == 2) {
                            res = GalleryDao.getInstance(mContext).deleteTaskTbById(tbinfo.getId(),
                                    prj.getBizId(), strErr);
                        } else {
                            res = GalleryDao.getInstance(mContext).delPrjAndTbById(prj.getId(),
                                    prj.getBizId(), strErr);
                        }
                        if (res) {
                            // Removes the item at the position captured when this row was bound.
                            // The three tab counters are then recounted from the database rather
                            // than adjusted locally.
                            taskLzgdBeans.remove(position);
                            tv_dczf_num_all.setText("全部("+ GalleryDao.getInstance(mContext.getApplicationContext())
                                    .getLzgdPrjSize(strErr)+")");
                            tv_dczf_num_xf.setText("核实任务("+GalleryDao.getInstance(mContext.getApplicationContext())
                                    .getXfLzgdPrjSize(strErr)+")");
                            tv_dczf_num_my.setText("我的("+GalleryDao.getInstance(mContext.getApplicationContext())
                                    .getMyLzgdPrjSize(strErr)+")");
                        }
                        if (res) {
                            // After a successful delete the adapter is notified. The daily task
                            // list screen is refreshed only if it is still on the layout stack.
                            loadMoreAdapter.notifyDataSetChanged();
                            if (mUiMgr.getDailyTaskList().isLayoutInStack()) {
                                mUiMgr.getDailyTaskList().refreshData();
                            }
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        }
                    }

                    @Override
                    public void onNegative(MessageDialog2 dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });
        ly_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
    /**
     * Handles results from uploads and archive generation on the looper of the thread that built
     * this object. what 11 = upload finished, 12 = upload failed, 13 = upload progress, 1 =
     * archive file ready, 2 = archive failed. Messages 11 and 12 behave differently while
     * isArchiveSharing is set.
     */
    public Handler shareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 11) {
                // Plain upload success: each uploaded gallery is marked applied, has its
                // draw-shape flag cleared and gets an upload record. If either flag update fails,
                // a toast is shown and the handler returns at once, skipping the remaining
                // galleries.
                if (!isArchiveSharing) {
                    for (int i = 0; i < uploadgalleries.size(); i++) {
                        Toast.makeText(mContext, uploadgalleries.get(i).getName() + "上传成功" + strErr.toString(), Toast.LENGTH_SHORT).show();
                        if (!GalleryDao.getInstance(mContext).updateIsApply(
                                uploadgalleries.get(i).getId(), true, strErr)) {
                            Toast.makeText(mContext, "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (!GalleryDao.getInstance(mContext).updateIsDrawShapeById(
                                uploadgalleries.get(i).getId(), false, strErr)) {
                            Toast.makeText(mContext, "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        UploadRecordBean mUploadRecordBean = new UploadRecordBean(
                                uploadgalleries.get(i).getId()
                                , 1, System.currentTimeMillis() + ""
                                , uploadgalleries.get(i).getId());
                        if (!GalleryDao.getInstance(mContext).insertUploadRecord(mUploadRecordBean, strErr)) {
                            Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    continueSyn = true;
                } else {
                    // Archive path: the photos are now on the server, so the archive request is
                    // built on a worker thread and its outcome posted back as message 1 or 2.
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Only business "6" builds an archive request here. The request
                                // nests the tb's share JSON, with its photo list, under the
                                // project and adds the user name beside it.
                                if ("6".equals(mTaskBiz.getId())) {
                                    JSONObject json = new JSONObject();
                                    JSONObject prjJson = ((TaskDczfPrj) archivePrj).getShareJson();
                                    JSONObject tbJson = ((TaskDczfTb) archiveTb).getShareJson();
                                    json.put("username", mApp.getUserName());
                                    JSONArray jsonList = new JSONArray();
                                    for (Media media : mediaList) {
                                        if (media.getType() == 1) {
                                            if (!TextUtils.isEmpty(media.getServerpath())
                                                    && !media.getServerpath().startsWith("http")
                                                    && mApp.getApplyOss() != null
                                                    && !TextUtils.isEmpty(mApp.getApplyOss().bucket)
                                                    && !TextUtils.isEmpty(mApp.getApplyOss().endpoint)) {
                                                media.setServerpath(String.format(Locale.getDefault(), "http://%s.%s/%s",
                                                        mApp.getApplyOss().bucket, mApp.getApplyOss().endpoint, media.getServerpath()));
                                            }
                                            jsonList.put(media.getShareJson());
                                        }
                                    }
                                    tbJson.put("list", jsonList);
                                    prjJson.put("tb", tbJson);
                                    json.put("prj", prjJson);
                                    Log.i("haha", "run: " + tbJson.toString());
                                    // downloadTaskArchive writes the PDF into archiveFile using
                                    // the chosen template id. Message 1 then checks the file
                                    // length before offering it for sharing.
                                    boolean shareRes = mApp.getSurveyLogic().downloadTaskArchive(archiveFile, json.toString(), archiveTemplateId, strErr);
                                    if (shareRes) {
                                        Message msg = new Message();
                                        msg.what = 1;
                                        shareHandler.sendMessage(msg);
                                    } else {
                                        shareHandler.sendEmptyMessage(2);
                                    }
                                }
                            } catch (JSONException e) {
                                // A JSON error is reported the same way as a failed download, as
                                // message 2, which clears the archive state and shows strErr.
                                e.printStackTrace();
                                shareHandler.sendEmptyMessage(2);
                            }
                        }
                    });
                }

            } else if (msg.what == 12) {
                // Upload failure: during archive sharing it ends the archive flow with an error
                // toast; otherwise each gallery in the batch gets its own failure toast and
                // continueSyn is restored.
                if (isArchiveSharing) {
                    if (null != mProgress && mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                    isArchiveSharing = false;
                    ToastUtil.showMsgInCenterLong(mContext, "分享失败：" + strErr.toString());
                } else {
                    for (int i = 0; i < uploadgalleries.size(); i++) {
                        Toast.makeText(mContext, uploadgalleries.get(i).getName() + "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                    }
                    continueSyn = true;
                }
            } else if (msg.what == 13) {
                // Progress over the whole batch, where arg1 is progress in the current file and
                // arg2 that file's maximum. Example: currentNum 1, totalSize 3, arg1 50 and arg2
                // 100 give 50 + 1*100 = 150 out of 100*3 = 300, half way. Ignored during archive
                // sharing.
                if (!isArchiveSharing) {
                    int position = msg.arg1;
                    int max = msg.arg2;
                    Log.i("test", "upload handleMessage: " + currentNum + ", " + totalSize + ", " + position + ", " + max);
                    uploadDialog.updateProgress(position + currentNum * max, max * totalSize);
                }
            } else if (msg.what == 2) {
                // Archive failure, from either the direct path in downloadGalleryPdf or the upload
                // path of message 11.
                if (null != mProgress && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                isArchiveSharing = false;
                ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + strErr.toString());
            } else if (msg.what == 1) {
                // Archive ready: an empty file is reported rather than shared; otherwise a
                // ShareDialog opens on the file path.
                if (null != mProgress && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                isArchiveSharing = false;
                if (archiveFile.length() == 0) {
                    ToastUtil.showMsgInCenterLong(mContext, "下载文件为空");
                } else {
                    ShareDialog shareDialog = new ShareDialog(mContext, archiveFile.getPath());
                    shareDialog.show();
                }
            }
        }
    };

    /**
     * Binds one project row for businesses "2" to "6". It also has branches for "-7" and "7",
     * although those businesses bind their lists through their own bean binders. Row numbers are
     * sized by the same digit rule as the "-7" binder.
     */
    private void adapterConvert(ViewHolder holder, TaskPrj prj,int position) {

        SwipeMenuLayout swipeLayout = (SwipeMenuLayout) holder.itemView;
        View listItemLayout = holder.getView(R.id.list_item_layout);

        listItemLayout.findViewById(R.id.ly_prj_info);
        ImageView ivPrj = listItemLayout.findViewById(R.id.item_task_prj_iv);
        TextView tvPrj = listItemLayout.findViewById(R.id.item_task_prj_tv);
        ivPrj.setVisibility(View.GONE);
        tvPrj.setVisibility(View.GONE);

        ImageView ivNum = listItemLayout.findViewById(R.id.item_task_num_iv);
        TextView tvNum = listItemLayout.findViewById(R.id.item_task_num_tv);
        String str = position+1+"";
        if (str.length() == 4) {
            tvNum.setTextSize(16f);
        } else if (str.length() == 5) {
            tvNum.setTextSize(13f);
        } else {
            tvNum.setTextSize(22f);
        }
        tvNum.setText(str);

        TextView tvName = listItemLayout.findViewById(R.id.item_task_prj_name_tv);
        TextView tvTime = listItemLayout.findViewById(R.id.item_task_prj_time_tv);
        TextView tvArea = listItemLayout.findViewById(R.id.item_task_prj_area_tv);
        TextView tvOptState = listItemLayout.findViewById(R.id.item_task_prj_state_tv);
        TextView tvDcState = listItemLayout.findViewById(R.id.item_task_prj_dcstate_tv);
        Button btnDelete = (Button) holder.getView(R.id.btnDelete);

        View lyShare = holder.getView(R.id.ly_share);


        // Default state text and colour: blue for 1, green for 2, red otherwise. For "6", "-7" and
        // "7" the block below replaces the text with the submit state.
        tvOptState.setText(Gallery.getStrState(prj.getState()));
        switch (prj.getState()) {
            case 1:
                tvOptState.setTextColor(0xff4287ff);
                break;
            case 2:
                tvOptState.setTextColor(0xff2aa300);
                break;
            default:
                tvOptState.setTextColor(0xffff5858);
                break;
        }

        if (prj != null) {
            // Row title by business: "5" shows the code, or a placeholder until one is generated;
            // "6" shows the project name, or else its address; "-7" and "7" show the tbbh; others
            // show the project name.
            if ("5".equals(mTaskBiz.getId())) {
                TaskXfjbPrj xfjbPrj = (TaskXfjbPrj) prj;
                tvName.setText(StringUtil.getString(xfjbPrj.getCode(), "编号（提交后生成）"));

            } else if ("6".equals(mTaskBiz.getId())) {
                if (!TextUtils.isEmpty(prj.getPrjName())) {
                    tvName.setText(prj.getPrjName());
                }else {
                    TaskDczfPrj dczfPrj = (TaskDczfPrj) prj;
                    tvName.setText(StringUtil.getString(dczfPrj.getAddress(), ""));
                }
            } else if ("-7".equals(mTaskBiz.getId())) {
                if (prj instanceof  TaskLzgdPrj) {
                    TaskLzgdPrj lzgdPrj = (TaskLzgdPrj)prj;
                    tvName.setText(StringUtil.getString(lzgdPrj.getTbbh(), ""));
                }
            } else if ("7".equals(mTaskBiz.getId())) {
                if (prj instanceof TaskJflzPrj) {
                    TaskJflzPrj jflzPrj = (TaskJflzPrj)prj;
                    tvName.setText(StringUtil.getString(jflzPrj.getTbbh(), ""));
                }
            }else {
                tvName.setText(StringUtil.getString(prj.getPrjName(), ""));
            }

            // createTime is parsed as milliseconds, with 0 as the fallback, and read by the time
            // choices below.
            long time = StringUtil.getLong(prj.getCreateTime(), 0);
            if ("6".equals(mTaskBiz.getId())||"-7".equals(mTaskBiz.getId()) || "7".equals(mTaskBiz.getId())) {
                TaskDczfPrj dczfPrj = null;
                TaskLzgdPrj lzgdPrj = null;
                // For TaskDczfPrj rows, source type 1 shows the creation time. Other source types
                // prefer the assignment time, then the creation time, and otherwise show nothing.
                // Example: assignTime 0 and a positive createTime show the creation time.
                if (prj instanceof TaskDczfPrj) {
                    dczfPrj = (TaskDczfPrj) prj;
                    long assignTime = StringUtil.getLong(prj.getAssignTime(), 0);
                    if (1 == dczfPrj.getSourceType()) {
                        if (time == 0) {
                            tvTime.setText("");
                        } else {
                            tvTime.setText(sdf.format(new Date(time)));
                        }
                    } else {
                        if (assignTime > 0) {
                            tvTime.setText(sdf.format(new Date(assignTime)));
                        } else if (time > 0) {
                            tvTime.setText(sdf.format(new Date(time)));
                        } else {
                            tvTime.setText("");
                        }
                    }
                } else if (prj instanceof TaskLzgdPrj) {
                    // TaskLzgdPrj rows show the fwzl text where other rows show a time.
                    lzgdPrj = (TaskLzgdPrj) prj;
                    tvTime.setText(StringUtil.getString(lzgdPrj.getFwzl(), ""));
                }
                // These businesses track survey and submit states separately. The second status
                // line shows the survey state (1 green, 4 blue, else red) and the first the submit
                // state (0 red, else green).
                tvDcState.setVisibility(View.VISIBLE);

                tvOptState.setText(Gallery.getStrTjState(prj.getTjState()));
                tvDcState.setText(Gallery.getStrDcState(prj.getState()));
                switch (prj.getState()) {
                    case 1:
                        tvDcState.setTextColor(0xff2aa300);
                        break;
                    case 4:
                        tvDcState.setTextColor(0xff4287ff);
                        break;
                    default:
                        tvDcState.setTextColor(0xffff5858);
                        break;
                }

                if (prj.getTjState() == 0) {
                    tvOptState.setTextColor(0xffff5858);
                } else {
                    tvOptState.setTextColor(0xff2aa300);
                }

                // Only business "6" shows the share action in its rows.
                if ("6".equals(mTaskBiz.getId())) {
                    lyShare.setVisibility(View.VISIBLE);
                } else {
                    lyShare.setVisibility(View.GONE);
                }
            } else {
                if (time == 0) {
                    tvTime.setText("");
                } else {
                    tvTime.setText(sdf.format(new Date(time)));
                }
                tvDcState.setVisibility(View.GONE);
                lyShare.setVisibility(View.GONE);
            }


            // The thumbnail is the project's last picture, read from the database into a temporary
            // Gallery. With no path the default image is set directly; otherwise Glide loads it
            // centre-cropped, with placeholder and error images.
            Gallery gallery = new Gallery();
            GalleryDao.getInstance(mContext.getApplicationContext()).getTaskLastPic(prj.getId(), prj.getBizId(), gallery, strErr);
            if (TextUtils.isEmpty(gallery.getLastPicPath())) {
                ivPrj.setImageResource(R.drawable.default_pic);
            } else {
                Glide.with(mContext).load(gallery.getLastPicPath()).apply(new RequestOptions().centerCrop()
                        .placeholder(R.drawable.default_pic)
                        .error(R.drawable.error_pic)).into(ivPrj);
            }

            // An empty area means the shape has not been drawn yet, shown as red "未勾绘". Otherwise
            // the unit is "平方米" for "-7" and "7" and "亩" for the rest, and those two businesses
            // then hide the area line completely.
            if (TextUtils.isEmpty(prj.getArea())) {
                tvArea.setTextColor(0xffff5858);
                tvArea.setText("未勾绘");
            } else {
                tvArea.setTextColor(0xff999999);
                String unit = "";
                if ("-7".equals(mTaskBiz.getId()) || "7".equals(mTaskBiz.getId())) {
                    unit = "平方米";
                }else {
                    unit = "亩";
                }
                tvArea.setText(StringUtil.getString(prj.getArea(), "0") + unit);
            }

            if ("-7".equals(mTaskBiz.getId()) || "7".equals(mTaskBiz.getId())) {
                tvArea.setVisibility(View.GONE);
            }


            // Swipe-to-delete follows canDelete, except for "-7" and "7", whose rows can always be
            // swiped.
            if (!prj.canDelete()) {
                swipeLayout.setSwipeEnable(false);
            } else {
                swipeLayout.setSwipeEnable(true);
            }

            if ("-7".equals(mTaskBiz.getId()) || "7".equals(mTaskBiz.getId())) {
                swipeLayout.setSwipeEnable(true);
            }

        }

        // Opening a row prepares the media directory, hides this list, and loads the tb type that
        // matches the project's biz id, by project id, before showing the detail screen. A biz id
        // not listed here only hides the list.
        listItemLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                File dir = new File(SurveyApp.GALLERY_DIR_PATH);
                File galleryDatadir = new File(dir.getAbsolutePath() + File.separator + prj.getId());
                if (!galleryDatadir.exists()) {
                    galleryDatadir.mkdirs();
                }
                AudioPathUtil.setCachedDir(galleryDatadir.getAbsolutePath());

                hiddenLayout();

                if ("2".equals(prj.getBizId())) {
                    TaskWjbsTb prjTb = new TaskWjbsTb();

                    GalleryDao.getInstance(mContext.getApplicationContext()).getWjbsTbByIdFromDb(prj.getId(), prjTb, strErr);

                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, prjTb);

                } else if ("3".equals(prj.getBizId())) {

                    TaskXcJgTb prjTb = new TaskXcJgTb();

                    GalleryDao.getInstance(mContext.getApplicationContext()).getRcxcTbByIdFromDb(prj.getId(), prjTb, strErr);

                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, prjTb);

                } else if ("4".equals(prj.getBizId())) {

                    TaskXcJgTb prjTb = new TaskXcJgTb();

                    GalleryDao.getInstance(mContext.getApplicationContext()).loadXmjgTbById(prj.getId(), prjTb, strErr);

                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, prjTb);

                } else if ("5".equals(prj.getBizId())) {

                    TaskXfjbTb prjTb = new TaskXfjbTb();

                    GalleryDao.getInstance(mContext.getApplicationContext()).loadXfjbTbById(prj.getId(), prjTb, strErr);

                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, prjTb);
                } else if ("6".equals(prj.getBizId())) {

                    TaskDczfTb prjTb = new TaskDczfTb();

                    GalleryDao.getInstance(mContext.getApplicationContext()).getDczfTbById(prj.getId(), prjTb, strErr);

                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, prjTb);

                } else if ("-7".equals(prj.getBizId())) {

                    TaskLzgdTb prjTb = new TaskLzgdTb();

                    GalleryDao.getInstance(mContext.getApplicationContext()).getLzgdTbById(prj.getId(), prjTb, strErr);

                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, prjTb);
                } else if ("7".equals(prj.getBizId())) {

                    TaskJflzFw prjTb = new TaskJflzFw();

                    GalleryDao.getInstance(mContext.getApplicationContext()).getJflzFwById(prj.getId(), prjTb, strErr);

                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, prjTb);
                }
            }
        });

        // Delete runs only when the project allows it or the business is "-7". Server cleanup
        // comes first on a worker thread. Flight results are deleted if the database reports any,
        // and only if that succeeds is the shared copy removed from the server. The local delete
        // runs on the UI thread only after both steps succeed.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                swipeLayout.closeMenu();
                if (prj.canDelete() || "-7".equals(mTaskBiz.getId())) {
                    showConfirmDlg("确认删除", new MessageDialog2.OnMessageListener() {
                        @Override
                        public void onPositive(MessageDialog2 dlg) {
                            dlg.dismiss();

                            if (mProgress == null) {
                                mProgress = new ProgressDialog(mContext);
                            }
                            Common.SetProgressDialog(mProgress, 0);
                            mProgress.show();

                            ThreadUtil.runOnSubThreadC(new Runnable() {
                                @Override
                                public void run() {

                                    boolean ok=true;
                                    boolean flySucc=true;
                                    if(GalleryDao.getInstance(mContext).hasFlyResults(prj.getGalleryId(),strErr)) {
                                        flySucc = mApp.getSurveyLogic().deleteFlyResults(prj.getGalleryId(), strErr);
                                    }
                                    if(flySucc) {
                                        ok = mApp.getSurveyLogic().delDczfSharedFromServer(prj.getGalleryId(), strErr);
                                    }else{
                                        ok=false;
                                    }
                                    // Copied into a final local so the UI-thread runnable can read
                                    // it.
                                    final boolean result = ok;
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mProgress.dismiss();

                                            if (result) {
                                                // Each biz id deletes the project with its tbs and
                                                // removes it from its own backing list at the bound
                                                // position. "6", "-7" and "7" also recount their tab
                                                // counters from the database.
                                                boolean bRet = false;
                                                if ("2".equals(prj.getBizId())) {
                                                    bRet = GalleryDao.getInstance(mContext).delPrjAndTbById(prj.getId(), prj.getBizId(), strErr);
                                                    if (bRet) {
                                                        taskWjbsPrjs.remove(position);
                                                    }
                                                } else if ("3".equals(prj.getBizId())) {
                                                    bRet = GalleryDao.getInstance(mContext).delPrjAndTbById(prj.getId(), prj.getBizId(), strErr);
                                                    if (bRet) {
                                                        taskXcPrjs.remove(position);
                                                    }
                                                } else if ("4".equals(prj.getBizId())) {
                                                    bRet = GalleryDao.getInstance(mContext).delPrjAndTbById(prj.getId(), prj.getBizId(), strErr);
                                                    if (bRet) {
                                                        taskJgPrjs.remove(position);
                                                    }
                                                } else if ("5".equals(prj.getBizId())) {
                                                    bRet = GalleryDao.getInstance(mContext).delPrjAndTbById(prj.getId(), prj.getBizId(), strErr);
                                                    if (bRet) {
                                                        taskXfjbPrjs.remove(position);
                                                    }
                                                } else if ("6".equals(prj.getBizId())) {
                                                    bRet = GalleryDao.getInstance(mContext).delPrjAndTbById(prj.getId(), prj.getBizId(), strErr);
                                                    if (bRet) {
                                                        taskDczfPrjs.remove(position);

                                                        tv_dczf_num_all.setText("全部(" + GalleryDao.getInstance(mContext.getApplicationContext()).getDczfPrjSize(strErr) + ")");
                                                        tv_dczf_num_xf.setText("核实任务(" + GalleryDao.getInstance(mContext.getApplicationContext()).getXfDczfPrjSize(strErr) + ")");
                                                        tv_dczf_num_my.setText("我的(" + GalleryDao.getInstance(mContext.getApplicationContext()).getMyDczfPrjSize(strErr) + ")");

                                                    }
                                                } else if ("-7".equals(prj.getBizId())) {
                                                    bRet = GalleryDao.getInstance(mContext).delPrjAndTbById(prj.getId(), prj.getBizId(), strErr);
                                                    if (bRet) {
                                                        taskLzgdPrjs.remove(position);

                                                        tv_dczf_num_all.setText("全部(" + GalleryDao.getInstance(mContext.getApplicationContext()).getLzgdPrjSize(strErr) + ")");
                                                        tv_dczf_num_xf.setText("核实任务(" + GalleryDao.getInstance(mContext.getApplicationContext()).getXfLzgdPrjSize(strErr) + ")");
                                                        tv_dczf_num_my.setText("我的(" + GalleryDao.getInstance(mContext.getApplicationContext()).getMyLzgdPrjSize(strErr) + ")");
                                                    }
                                                } else if ("7".equals(prj.getBizId())) {
                                                    bRet = GalleryDao.getInstance(mContext).delPrjAndTbById(prj.getId(), prj.getBizId(), strErr);
                                                    if (bRet) {
                                                        taskJflzPrjs.remove(position);

                                                        tv_dczf_num_all.setText("图斑(" + GalleryDao.getInstance(mContext.getApplicationContext()).countJflzTbs(mTaskBiz, "图斑", strErr) + ")");
                                                        tv_dczf_num_my.setText("房屋(" + GalleryDao.getInstance(mContext.getApplicationContext()).countJflzTbs(mTaskBiz, "房屋", strErr) + ")");
                                                    }
                                                }

                                                // A failed local delete shows the DAO error; a
                                                // failed server step shows "删除失败：" followed by the
                                                // error.
                                                if (bRet) {
                                                    loadMoreAdapter.notifyDataSetChanged();

                                                    if (mUiMgr.getDailyTaskList().isLayoutInStack()) {
                                                        mUiMgr.getDailyTaskList().refreshData();
                                                    }
                                                } else {
                                                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                                                }
                                            } else {
                                                ToastUtil.showMsg(mContext, "删除失败：" + strErr.toString());
                                            }
                                        }
                                    });
                                }
                            });
                        }

                        @Override
                        public void onNegative(MessageDialog2 dlg) {
                            dlg.dismiss();
                        }
                    });

                }
            }
        });


        // Share for business "6": the tb is loaded first, and the popup opens only when that load
        // succeeds.
        lyShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ("6".equals(mTaskBiz.getId())) {
                    TaskDczfTb prjTb = new TaskDczfTb();
                    boolean ok = GalleryDao.getInstance(mContext.getApplicationContext()).getDczfTbById(prj.getId(), prjTb, strErr);
                    if (ok) {
                        showSharePopupWindow(mDailyTaskTbListLayout, prj, prjTb);
                    } else {
                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    }
                }
            }
        });


    }

    /**
     * 集成受理 列表item布局
     */
    private void adapterConvertJflz(final ViewHolder viewHolder,
                                    final TaskJflzBean bean, final int position) {
        // Binds one row of business "7" (TaskJflzBean). A type 2 row stands for one fw and shows
        // that fw's tbbh and states, with the blue or grey icon chosen by isNeedhc. Other rows
        // show the project's tbbh and states with the blue icon.
        final SwipeMenuLayout sml = (SwipeMenuLayout) viewHolder.itemView;
        View view = viewHolder.getView(R.id.list_item_layout);
        view.findViewById(R.id.ly_prj_info);
        //项目id图标
        ImageView prjIdIv = view.findViewById(R.id.item_task_prj_iv);
        //项目id
        TextView prjIdTv = view.findViewById(R.id.item_task_prj_tv);
        prjIdIv.setVisibility(View.GONE);
        prjIdTv.setVisibility(View.GONE);
        ImageView iv = view.findViewById(R.id.item_task_num_iv);
        TextView tv = (TextView) view.findViewById(R.id.item_task_num_tv);
        // tb is read only when the row is of type 2, in the title, click and delete branches.
        final TaskJflzPrj prj = bean.getPrj();
        final TaskJflzFw tb = bean.getTb();
        String index = String.valueOf(position + 1);
        if (index.length() == 4) {
            tv.setTextSize(16);
        } else if (index.length() == 5) {
            tv.setTextSize(13);
        } else {
            tv.setTextSize(22);
        }
        tv.setText(index);
        //项目名称
        TextView prjNameTv = (TextView) view.findViewById(R.id.item_task_prj_name_tv);
        TextView updTimeTv = (TextView) view.findViewById(R.id.item_task_prj_time_tv);
        //面积
        TextView areaTv = (TextView) view.findViewById(R.id.item_task_prj_area_tv);
        //处理状态
        TextView stateTv = (TextView) view.findViewById(R.id.item_task_prj_state_tv);
        TextView stateDcTv = (TextView) view.findViewById(R.id.item_task_prj_dcstate_tv);
        Button btnDel = (Button) viewHolder.getView(R.id.btnDelete);
        View lyShare = viewHolder.getView(R.id.ly_share);
        lyShare.setVisibility(View.GONE);
        areaTv.setVisibility(View.GONE);
        stateDcTv.setVisibility(View.VISIBLE);

        // Start at 0 and are then taken from the fw or the project, so the texts and colours
        // further down use whichever applies to this row.
        int taskState = 0;
        int tjState = 0;
        if (bean.getType() == 2) {
            String fwId = StringUtil.getString(tb.getTbbh(), "");
            // An FW-type project whose fw has no tbbh falls back to the project's tbbh.
            if (TextUtils.isEmpty(fwId) && "FW".equals(prj.getType())) {
                fwId = StringUtil.getString(prj.getTbbh(), "");
            }
            prjNameTv.setText(fwId);
            taskState = tb.getTaskState();
            tjState = tb.getTjState();
            if(tb.isNeedhc()){
                iv.setImageResource(R.drawable.icon_blue_round);
            }
            else{
                iv.setImageResource(R.drawable.icon_gray_round);
            }
        } else {
            prjNameTv.setText(StringUtil.getString(prj.getTbbh(), ""));
            taskState = prj.getState();
            tjState = prj.getTjState();
            iv.setImageResource(R.drawable.icon_blue_round);
        }
        updTimeTv.setText(StringUtil.getString(prj.getFwzl(), ""));
        stateTv.setText(Gallery.getStrTjState(tjState));
        stateDcTv.setText(Gallery.getStrDcState(taskState));
        // ANDing with 0xFFFFFFFF leaves each colour unchanged; for example 0xFFFFFFFF & 0xFF2AA300
        // is 0xFF2AA300. The palette is therefore the same as in the other binders: survey state 1
        // green, 4 blue, else red; submit state 0 red, else green.
        switch (taskState) {
            case 1:
                stateDcTv.setTextColor(0xFFFFFFFF & 0xFF2AA300);
                break;
            case 4:
                stateDcTv.setTextColor(0xFFFFFFFF & 0xFF4287FF);
                break;
            default:
                stateDcTv.setTextColor(0xFFFFFFFF & 0xFFFF5858);
                break;
        }
        if (tjState == 0) {
            stateTv.setTextColor(0xFFFFFFFF & 0xFFFF5858);
        } else {
            stateTv.setTextColor(0xFFFFFFFF & 0xFF2AA300);
        }

        sml.setSwipeEnable(true);

        view.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                // 创建项目目录并配置多媒体目录
                creatPrjDir(prj.getId());
                hiddenLayout();
                // The main fw is loaded by project id in both cases. A type 2 row also loads the
                // clicked fw, and the detail gets both unless the clicked fw is itself the main
                // one.
                if (bean.getType() == 2) {
                    TaskJflzFw jflzFw = new TaskJflzFw ();
                    TaskJflzFw jflzLyFw = new TaskJflzFw ();
                    GalleryDao dao = GalleryDao.getInstance(mContext.getApplicationContext());
                    dao.getJflzFwMainByPrjId(prj.getId(), jflzFw, strErr);
                    dao.getJflzFwById(tb.getId(), jflzLyFw, strErr);

                    if (jflzLyFw.ismain()) {
                        //该房屋为主房屋时按主房屋显示
                        mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, jflzFw);
                    } else {
                        //否则按兼辅房屋显示
                        mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, jflzFw, jflzLyFw);
                    }

                } else {
                    TaskJflzFw jflzFw = new TaskJflzFw ();
                    GalleryDao dao = GalleryDao.getInstance(mContext.getApplicationContext());
                    dao.getJflzFwMainByPrjId(prj.getId(), jflzFw, strErr);
                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, jflzFw);
                }
            }
        });
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sml.closeMenu();
                showConfirmDlg("确认删除", new MessageDialog2.OnMessageListener() {
                    @Override
                    public void onPositive(MessageDialog2 dlg) {
                        dlg.dismiss();
                        boolean del;
                        // A type 2 row deletes only its fw; other rows delete the whole project.
                        // The "图斑" and "房屋" counters are recounted from the database afterwards.
                        if (bean.getType() == 2) {
                            del = GalleryDao.getInstance(mContext)
                                    .deleteTaskTbById(tb.getId(), prj.getBizId(), strErr);
                        } else {
                            del = GalleryDao.getInstance(mContext)
                                    .delPrjAndTbById(prj.getId(), prj.getBizId(), strErr);
                        }
                        if (del) {
                            taskJflzBeans.remove(position);
                            tv_dczf_num_all.setText("图斑" + "("
                                    + GalleryDao.getInstance(mContext.getApplicationContext()).countJflzTbs(mTaskBiz, "图斑", strErr) + ")");
                            tv_dczf_num_my.setText("房屋" + "("
                                    + GalleryDao.getInstance(mContext.getApplicationContext()).countJflzTbs(mTaskBiz, "房屋", strErr) + ")");
                        }
                        if (del) {
                            loadMoreAdapter.notifyDataSetChanged();
                            //如果此时图斑界面在栈中则需要刷新图斑列表
                            if (mUiMgr.getDailyTaskList().isLayoutInStack()) {
                                mUiMgr.getDailyTaskList().refreshData();
                            }
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        }
                    }
                    @Override
                    public void onNegative(MessageDialog2 dlg) {
                        dlg.dismiss();
                    }
                });
            }
        });
        lyShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }


    /**
     * Flips between Desc and Asc, mirrors the choice into mFilterBean's sort, then updates the
     * icon and reloads the first page. mFilterBean must exist here. If timeSortType held any other
     * value, the filter would keep DESC and timeSortType would stay as it was.
     */
    private void changeTimeSortType() {
        // 默认降序
        mFilterBean.setSort(FilterBean.SortInfo.DESC);
        if (timeSortType == SortType.Desc) {
            timeSortType = SortType.Asc;
            mFilterBean.setSort(FilterBean.SortInfo.ASC);
        } else if (timeSortType == SortType.Asc){
            timeSortType = SortType.Desc;
            mFilterBean.setSort(FilterBean.SortInfo.DESC);
        }
        refreshTimeSortView();
        initDatas();
    }

    /**
     * Creates GALLERY_DIR_PATH/<mediaDir> when missing and makes it AudioPathUtil's cache
     * directory. Callers pass a project id, so each project gets its own media folder.
     */
    private void creatPrjDir(String mediaDir) {
        File rootDir = new File(SurveyApp.GALLERY_DIR_PATH);
        File prjDir = new File(rootDir.getAbsolutePath() + File.separator + mediaDir);
        if (!prjDir.exists()) {
            prjDir.mkdirs();
        }
        AudioPathUtil.setCachedDir(prjDir.getAbsolutePath());
    }

    /**
     * Produces the archive PDF for one tb and hands the outcome to shareHandler. On the UI thread
     * it shows a blocking dialog and prepares a fresh folder. The worker then either requests the
     * archive straight away, when the tb has no photos, or uploads the photos first and leaves the
     * request to message 11.
     */
    private void downloadGalleryPdf(final TaskPrj prjGal, final Gallery tbGal, final ArchiveTemplateBean template) {
        if(mProgress == null) {
            this.mProgress = new ProgressDialog(this.mContext);
        }
        this.mProgress.setCancelable(false);
        this.mProgress.setCanceledOnTouchOutside(false);
        this.mProgress.setMessage("正在生成档案文件，请稍等...");
        this.mProgress.show();
        //删除已生成的pdf
        String dirPath = SurveyApp.GALLERY_DIR_PATH + File.separator + "archive" + File.separator + tbGal.getId() + File.separator;
        File dirFile = new File(dirPath);
        if(!dirFile.exists()){
            dirFile.mkdirs();
        }
        // The tb's archive folder is emptied before each generation, so earlier archives for this
        // tb do not pile up.
        FileUtil.deleteAllFilesOfDir(dirFile, false);

        // Each run writes under a new subfolder named after the current milliseconds. Example: tb
        // id T gives GALLERY_DIR_PATH/archive/T/<millis>/. Business "6" names the file after the
        // project name followed by "问题核实方案.pdf"; others use "未命名.pdf".
        String path = dirPath + String.valueOf(new Date().getTime()) + File.separator;
        File file = new File(path);
        if(!file.exists()){
            file.mkdirs();
        }

        String fileName = "未命名.pdf";
        if ("6".equals(mTaskBiz.getId())) {
            fileName = String.format(Locale.getDefault(),"%s问题核实方案.pdf", StringUtil.getString(prjGal.getPrjName(), ""));
        }
        archiveFile = new File(path + fileName);
        if(archiveFile.exists()){
            archiveFile.delete();
        }
        // Stored before the worker starts, because shareHandler message 11 reads them after the
        // photo upload; messages 1 and 2 clear isArchiveSharing again.
        isArchiveSharing = true;
        archiveTb = tbGal;
        archivePrj = prjGal;
        archiveTemplateId = template.getId();
        // The photo query, the sort and either the direct request or the upload all run off the UI
        // thread. Their results reach the UI only through shareHandler.
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                canShareDirect = true;

                // Cleared and refilled here; message 11 later reads the same list to build the
                // photo entries.
                mediaList.clear();
                if(GalleryDao.getInstance(mContext).getPhotoListByGalleryIdFromDb(tbGal.getId(), mediaList, strErr)) {
                    // With no photos the request goes out straight away with an empty photo list.
                    // Only business "6" builds it, so for other businesses result stays false and
                    // message 2 follows.
                    if(CollectionUtil.isEmpty(mediaList)) {
                        try {
                            if("6".equals(mTaskBiz.getId())) {
                                JSONObject jsonArchive = new JSONObject();
                                JSONObject dataJson = ((TaskDczfPrj)prjGal).getShareJson();
                                JSONObject tbJson = ((TaskDczfTb)tbGal).getShareJson();
                                String userName = mApp.getUserName();

                                tbJson.put("list", new JSONArray());
                                dataJson.put("tb", tbJson);

                                jsonArchive.put("username", StringUtil.getString(userName, ""));
                                jsonArchive.put("prj", dataJson);
                                result = mApp.getSurveyLogic().downloadTaskArchive(archiveFile, jsonArchive.toString(), template.getId(), strErr);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The exception text is appended to strErr so the failure toast from
                            // message 2 can show it.
                            strErr.append(e.getMessage());
                        }
                    }
                    else {
                        // 标注过的照片排在前面
                        Collections.sort(mediaList, new Comparator<Media>() {
                            // Returns 0 for two marked or two unmarked photos. Because
                            // Collections.sort is stable, photos keep their database order within
                            // each group.
                            public int compareByMark(Media o1, Media o2) {
                                if ((o1.isMark() && o2.isMark())
                                        || (!o1.isMark() && !o2.isMark())
                                ) {
                                    return 0;
                                } else if (o1.isMark()) {
                                    return -1;
                                } else {
                                    return 1;
                                }
                            }

                            @Override
                            public int compare(Media o1, Media o2) {
                                return compareByMark(o1, o2);
                            }
                        });
                        // shareHandler is passed to the uploader. With isArchiveSharing set, its
                        // messages 11 and 12 carry the flow on, so the direct result below is
                        // suppressed.
                        canShareDirect = false;
                        GalleryUploader.getInstance(mContext).uploadGalleryMedia(mApp, mediaList, tbGal, shareHandler,  strErr);
                    }
                }
                // canShareDirect is reset before the photo query, so a failed query is reported
                // here as a failure.
                if(canShareDirect) {
                    if(result) {
                        Message msg = new Message();
                        msg.what = 1;
                        shareHandler.sendMessage(msg);
                    }
                    else {
                        shareHandler.sendEmptyMessage(2);
                    }
                }
            }
        });
    }
    /**
     * Broadcast actions this screen listens for: an upload finished and a business's items
     * changed, both read together with a "bizid" extra, plus new business "6" messages.
     */
    private static final String ACTION_BIZ_DATA_UPLOADED = "task.uploaded";
    private static final String ACTION_BIZ_CHANGE = "task.change";
    // 接收到调查制图新的数据
    private static final String ACTION_DCZF_NEW_MSG = "new.msg.dczf";
    //离线新增数据: 补全行政区信息
    private void handleOfflineData(){
        // Runs only when the network and online login are both available, because the region
        // lookups go to the server. Business "7" projects with an empty xzqdm are loaded; if there
        // are any, a blocking dialog is shown and a worker fills them in one by one.
        if (ConnectUtil.isNetworkConnected(mContext) && mApp.isOnlineLogin()){
            // Collected once on the UI thread, then processed on the worker.
            final List<TaskJflzPrj> offlineList = new ArrayList<>();
            if (GalleryDao.getInstance(mContext.getApplicationContext()).loadEmptyXzqdmJflzPrjs(offlineList, strErr)){
                //需要对这一部分去更新行政区字段的值
                if (CollectionUtil.isNotEmpty(offlineList)){
                    if(mProgress == null) {
                        mProgress = new ProgressDialog(mContext);
                    }
                    mProgress.setCancelable(false);
                    mProgress.setCanceledOnTouchOutside(false);
                    mProgress.setMessage("正在处理离线新增数据");
                    mProgress.show();
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            for (TaskJflzPrj jflzPrj : offlineList){
                                //通过形状求取经纬度点
                                PubDef.GwPoint centerPoint = PubDef.GeoPointToGwPoint(MapUtil.getCenterPoint(jflzPrj.getShape()));
                                if (centerPoint == null) {
                                    continue; // 新增后尚未勾绘的房屋：无形状可求，待勾绘后再补
                                }

                                //然后利用经纬度点,去更新行政区代码/行政区名称
                                RegionEntity regionEntity = mApp.getSurveyLogic().getRegionFromServer(centerPoint.dLon,centerPoint.dLat,strErr);
                                // Region code and name are set only when the server returns both
                                // non-empty; otherwise the old values are kept and written back
                                // unchanged.
                                if ((regionEntity != null) && !TextUtils.isEmpty(regionEntity.getName()) && !TextUtils.isEmpty(regionEntity.getCode())) {
                                    jflzPrj.setXzqdm(regionEntity.getCode());
                                    jflzPrj.setXzqmc(regionEntity.getName());
                                }

                                //然后利用经纬度点,去更新系统行政区代码/房屋坐落
                                StringBuffer strXzqdm = new StringBuffer();
                                StringBuffer strFwzl = new StringBuffer();
                                // The village lookup fills xzqdmsys and fwzl separately, each only
                                // when non-empty.
                                if (mApp.getSurveyLogic().getVillageInfo(strXzqdm, strFwzl, centerPoint.dLon, centerPoint.dLat, strErr)){
                                    if (!TextUtils.isEmpty(strXzqdm.toString())){
                                        jflzPrj.setXzqdmsys(strXzqdm.toString());
                                    }
                                    if (!TextUtils.isEmpty(strFwzl.toString())){
                                        jflzPrj.setFwzl(strFwzl.toString());
                                    }
                                }

                                // Every project with a shape is written back after both lookups,
                                // with whatever fields they managed to fill.
                                GalleryDao.getInstance(mContext.getApplicationContext()).updateJflzXzqdmAndFwzl(jflzPrj.getId(),jflzPrj.getXzqdm(),jflzPrj.getXzqmc(),jflzPrj.getXzqdmsys(),jflzPrj.getFwzl(),strErr);
                            }

                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The list reloads only if the dialog is still showing when
                                    // the worker finishes; then the repaired rows appear.
                                    if(mProgress != null && mProgress.isShowing()){
                                        mProgress.dismiss();
                                        initDatas();/**加载列表数据*/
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
     * Loads batch choices for the filter panel. "6", "-7" and "7" each use their own DAO query and
     * show a toast on failure; other businesses leave batchFilterList as it is.
     */
    private void initBatchData(){
        if(mTaskBiz != null && "6".equals(mTaskBiz.getId())){//大调查制图
            if(!GalleryDao.getInstance(mContext.getApplicationContext()).getDczfBatches(batchFilterList, strErr)){
                ToastUtil.showMsg(mContext, strErr.toString());
            }
        } else if(mTaskBiz != null && "-7".equals(mTaskBiz.getId())){
            if(!GalleryDao.getInstance(mContext.getApplicationContext()).getBatchesForMinus7(batchFilterList, strErr)){
                ToastUtil.showMsg(mContext, strErr.toString());
            }
        }else if(mTaskBiz != null && "7".equals(mTaskBiz.getId())){
            if(!GalleryDao.getInstance(mContext.getApplicationContext()).getBatchesForSeven(batchFilterList, strErr)){
                ToastUtil.showMsg(mContext, strErr.toString());
            }
        }
    }

    /**
     * Reloads the batch list, restores earlier selections by matching batch text against
     * selectBatchFilterList, and binds a fresh chip adapter. Tapping a chip only flips its select
     * flag; queries use it on the next load, for example after OK.
     */
    private void initBatchRecycler() {
        initBatchData();
        //刷新之后, 先全部置为不选中
        for(BatchFilterBean item : batchFilterList){
            item.setSelect(false);
            for(BatchFilterBean sItem : selectBatchFilterList){
                if(item.getBatch().equals(sItem.getBatch())){
                    //批次仍在已选列表中, 才选中
                    item.setSelect(true);
                    break;
                }
            }
        }
        //设置ui
        batchFilterAdapter = new com.wenld.multitypeadapter.CommonAdapter<BatchFilterBean>(mContext, BatchFilterBean.class, R.layout.item_batch_filter) {

            protected void bindBatchItem(final ViewHolder holder, final BatchFilterBean bean, int i) {
                final TextView tv_batch = (TextView) holder.getView(R.id.tv_batch);
                tv_batch.setText(bean.getBatch());
                tv_batch.setSelected(bean.isSelect());

                tv_batch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bean.setSelect(!bean.isSelect());
                        batchFilterAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            protected void convert(ViewHolder holder, BatchFilterBean item, int i) {
                bindBatchItem(holder, item, i);
            }
        };
        // The adapter is bound to batchFilterList itself, so toggles change the same beans the
        // next query reads.
        batchFilterAdapter.setItems(batchFilterList);
        recycler_view_batch.setAdapter(batchFilterAdapter);

    }

    /**
     * Registers the three receivers once; the null checks make repeated calls harmless.
     * unregistBroadcast nulls them, so a rebuilt screen registers again.
     */
    private void initBroadcast() {
        if(mUploadBroadcastReceiver == null){
            mUploadBroadcastReceiver = new BizDataRefreshReceiver();
            mContext.registerReceiver(mUploadBroadcastReceiver, new IntentFilter(ACTION_BIZ_DATA_UPLOADED));
        }
        if(mAddBroadcastReceiver == null){
            mAddBroadcastReceiver = new BizRefreshReceiver();
            mContext.registerReceiver(mAddBroadcastReceiver, new IntentFilter(ACTION_BIZ_CHANGE));
        }
        if (mDczfMsgBroadcastReceiver == null) {
            mDczfMsgBroadcastReceiver = new DczfMsgReceiver();
            mContext.registerReceiver(mDczfMsgBroadcastReceiver, new IntentFilter(ACTION_DCZF_NEW_MSG));
        }
    }

    /**
     * Wires the title, search, sort, tab, filter, create and upload controls. initUI calls it once
     * per inflation.
     */
    private void initClick(){
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backBtnClick();
            }
        });
        // The map button hides the list and opens the map for the same business and project.
        view_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hiddenLayout();
                mUiMgr.getDailyTaskTbMap().showLayout();
                mUiMgr.getDailyTaskTbMap().setData(mTaskBiz, mTaskPrj);
            }
        });

        // The query runs when the search label is tapped, not on each keystroke.
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchByName();
            }
        });
        // Clearing the search box reloads at once, as pressing search would.
        et_searchkey.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                searchByName();
            }
        });

        view_sort_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTimeSortType();
            }
        });

        view_dczf_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tab clicks act only when the tab is not already selected. The all tab drops
                // "我的"; for business "7" it also replaces "房屋" with "图斑". Example: filters ["房屋"]
                // become ["图斑"].
                if(!view_dczf_all.isSelected()){
                    view_dczf_all.setSelected(true);
                    view_dczf_xf.setSelected(false);
                    view_dczf_my.setSelected(false);
                    //清除"我的"筛选，刷新一次
                    if(mFilterBean!=null&&mFilterBean.getFilters()!=null){
                        if(mFilterBean.getFilters().contains("我的")){
                            mFilterBean.getFilters().remove("我的");
                        }
                    }
                    if("7".equals(mTaskBiz.getId())){
                        if(mFilterBean!=null&&mFilterBean.getFilters()!=null){
                            if(mFilterBean.getFilters().contains("房屋")){
                                mFilterBean.getFilters().remove("房屋");
                                mFilterBean.getFilters().add("图斑");
                            }
                        }
                    }
                    initDatas();
                }
            }
        });

        view_dczf_xf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The issued tab adds "内业web端下发". When the filter is missing or empty, a new list
                // holding only that string replaces it. "我的" is removed only in the case where the
                // string was newly added to an existing list.
                if(!view_dczf_xf.isSelected()){
                    view_dczf_xf.setSelected(true);
                    view_dczf_all.setSelected(false);
                    view_dczf_my.setSelected(false);
                    //筛选下发，
                    if(mFilterBean==null){
                        // A missing filter object is created here, so later branches and the OK
                        // button can rely on one existing.
                        mFilterBean = new FilterBean();
                        List<String> filters = new ArrayList<>();
                        filters.add("内业web端下发");
                        mFilterBean.setFilters(filters);
                    }else if(CollectionUtil.isEmpty(mFilterBean.getFilters())){
                        List<String> filters = new ArrayList<>();
                        filters.add("内业web端下发");
                        mFilterBean.setFilters(filters);
                    }else{
                        //已存在筛选条件
                        if(!mFilterBean.getFilters().contains("内业web端下发")){
                            mFilterBean.getFilters().add("内业web端下发");
                            if(mFilterBean.getFilters().contains("我的")){
                                mFilterBean.getFilters().remove("我的");
                            }
                        }
                    }
                    initDatas();
                }

            }
        });

        view_dczf_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!view_dczf_my.isSelected()){
                    view_dczf_my.setSelected(true);
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(false);
                    // For business "7" this tab replaces "图斑" with "房屋". Other businesses add
                    // "我的", creating the filter when needed, and drop "内业web端下发" only when "我的"
                    // was newly added. Example: ["内业web端下发"] becomes ["我的"].
                    if("7".equals(mTaskBiz.getId())){
                        //房屋页面选择我的时，选择房屋筛选
                        if(mFilterBean!=null&&mFilterBean.getFilters()!=null){
                            if(mFilterBean.getFilters().contains("图斑")){
                                mFilterBean.getFilters().remove("图斑");
                                mFilterBean.getFilters().add("房屋");
                            }
                        }
                    }else{
                        //筛选我的，
                        if(mFilterBean==null){
                            mFilterBean = new FilterBean();
                            List<String> filters = new ArrayList<>();
                            filters.add("我的");
                            mFilterBean.setFilters(filters);
                        }else if(CollectionUtil.isEmpty(mFilterBean.getFilters())){
                            List<String> filters = new ArrayList<>();
                            filters.add("我的");
                            mFilterBean.setFilters(filters);
                        }else{
                            //已存在筛选条件
                            if(!mFilterBean.getFilters().contains("我的")){
                                mFilterBean.getFilters().add("我的");
                                if(mFilterBean.getFilters().contains("内业web端下发")){
                                    mFilterBean.getFilters().remove("内业web端下发");
                                }
                            }
                        }
                    }
                    initDatas();
                }

            }
        });

        view_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Business "1" uses the single-choice state popup. Other businesses open the
                // filter panel only when it is hidden: every chip is cleared, chips whose trimmed
                // text equals a current filter string are selected again, and only this business's
                // section is shown.
                if("1".equals(mTaskBiz.getId())){
                    //弹出筛选窗口
                    showFilterPopWindow(view_filter);
                }else{
                    if(filterFrame.getVisibility()==View.GONE){
                        // The panel is made visible only when mFilterBean exists; the batch chips
                        // are rebuilt either way.
                        if(mFilterBean!=null){
                            for(View filterViewt:wjbsFilterViews){
                                filterViewt.setSelected(false);
                            }
                            for(View filterViewt:rcxcFilterViews){
                                filterViewt.setSelected(false);
                            }
                            for(View filterViewt:xmjgFilterViews){
                                filterViewt.setSelected(false);
                            }
                            for(View filterViewt:xfjbFilterViews){
                                filterViewt.setSelected(false);
                            }
                            for(View filterViewt:dczfFilterViews){
                                filterViewt.setSelected(false);
                            }
                            List<String> filters = mFilterBean.getFilters();
                            if(filters!=null&&filters.size()>0){
                                for(String filter:filters){
                                    // Matching uses the visible chip text, so a filter string is
                                    // shown as selected on reopening only if it equals a chip
                                    // label exactly after trimming.
                                    if("2".equals(mTaskBiz.getId())){
                                        for(View filterView:wjbsFilterViews){
                                            if(filter.equals(((TextView)filterView).getText().toString().trim())){
                                                filterView.setSelected(true);
                                                break;
                                            }
                                        }
                                    }else if("3".equals(mTaskBiz.getId())){
                                        for(View filterView:rcxcFilterViews){
                                            if(filter.equals(((TextView)filterView).getText().toString().trim())){
                                                filterView.setSelected(true);
                                                break;
                                            }
                                        }
                                    }else if("4".equals(mTaskBiz.getId())){
                                        for(View filterView:xmjgFilterViews){
                                            if(filter.equals(((TextView)filterView).getText().toString().trim())){
                                                filterView.setSelected(true);
                                                break;
                                            }
                                        }
                                    }else if("5".equals(mTaskBiz.getId())){
                                        for(View filterView:xfjbFilterViews){
                                            if(filter.equals(((TextView)filterView).getText().toString().trim())){
                                                filterView.setSelected(true);
                                                break;
                                            }
                                        }
                                    }else if("6".equals(mTaskBiz.getId())||"-7".equals(mTaskBiz.getId())||"7".equals(mTaskBiz.getId())){
                                        for(View filterView:dczfFilterViews){
                                            if(filter.equals(((TextView)filterView).getText().toString().trim())){
                                                filterView.setSelected(true);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                            filterFrame.setVisibility(View.VISIBLE);
                            if("2".equals(mTaskBiz.getId())){
                                ly_filter_status.setVisibility(View.VISIBLE);
                                ly_filter_wjbs.setVisibility(View.VISIBLE);
                                ly_filter_rcxc.setVisibility(View.GONE);
                                ly_filter_xmjg.setVisibility(View.GONE);
                                ly_filter_xfjb.setVisibility(View.GONE);
                                ly_filter_dczf.setVisibility(View.GONE);
                            }else if("3".equals(mTaskBiz.getId())){
                                ly_filter_status.setVisibility(View.VISIBLE);
                                ly_filter_wjbs.setVisibility(View.GONE);
                                ly_filter_rcxc.setVisibility(View.VISIBLE);
                                ly_filter_xmjg.setVisibility(View.GONE);
                                ly_filter_xfjb.setVisibility(View.GONE);
                                ly_filter_dczf.setVisibility(View.GONE);
                            }else if("4".equals(mTaskBiz.getId())){
                                ly_filter_status.setVisibility(View.VISIBLE);
                                ly_filter_wjbs.setVisibility(View.GONE);
                                ly_filter_rcxc.setVisibility(View.GONE);
                                ly_filter_xmjg.setVisibility(View.VISIBLE);
                                ly_filter_xfjb.setVisibility(View.GONE);
                                ly_filter_dczf.setVisibility(View.GONE);
                            }else if("5".equals(mTaskBiz.getId())){
                                ly_filter_status.setVisibility(View.VISIBLE);
                                ly_filter_wjbs.setVisibility(View.GONE);
                                ly_filter_rcxc.setVisibility(View.GONE);
                                ly_filter_xmjg.setVisibility(View.GONE);
                                ly_filter_xfjb.setVisibility(View.VISIBLE);
                                ly_filter_dczf.setVisibility(View.GONE);
                            }else if("6".equals(mTaskBiz.getId())||"-7".equals(mTaskBiz.getId())||"7".equals(mTaskBiz.getId())){
                                ly_filter_status.setVisibility(View.GONE);
                                ly_filter_wjbs.setVisibility(View.GONE);
                                ly_filter_rcxc.setVisibility(View.GONE);
                                ly_filter_xmjg.setVisibility(View.GONE);
                                ly_filter_xfjb.setVisibility(View.GONE);
                                ly_filter_dczf.setVisibility(View.VISIBLE);
                            }
                        }
                        // Batches are reloaded from the database every time this path runs, so the
                        // panel lists the current batches.
                        initBatchRecycler();
                    }
                }

            }
        });

        // The create button builds a new project and its first tb in memory, prepares the
        // project's media directory and opens the detail screen. This handler itself only reads
        // counts from the database.
        view_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if("2".equals(mTaskBiz.getId())){
                    //新建
                    TaskWjbsPrj prj = new TaskWjbsPrj();
                    // The project and its first tb get fresh random UUIDs and the same creation
                    // time in milliseconds.
                    prj.setId(UUID.randomUUID().toString());
                    prj.setBizId("2");
                    creatPrjDir(prj.getId());
                    long time = System.currentTimeMillis();
                    prj.setCreateTime(String.valueOf(time));
                    prj.setUserid(mApp.getUserID());
                    //项目名称按已有项目数目顺序编号
                    int cnt = GalleryDao.getInstance(mContext.getApplicationContext()).getWjbsPrjSize(strErr);
                    if(cnt==-1){
                        ToastUtil.showMsgInCenterLong(mContext,"getWjbsPrjSize获取违建别墅项目数目出错："+strErr);
                    }else{
                        String num;
                        // Numbers are one more than the current project count, zero-padded below
                        // 10. Example: 3 existing projects give "04", and 9 give "10". If the
                        // count fails (-1), a toast is shown and the project opens without a name
                        // or number.
                        if (cnt < 9) {
                            cnt = cnt + 1;
                            num = "0" + cnt;
                        } else {
                            cnt = cnt + 1;
                            num = cnt + "";
                        }
                        prj.setPrjName(num+"号");
                        prj.setPrjNum(num);
                    }
                    TaskWjbsTb tb = new TaskWjbsTb();
                    tb.setId(UUID.randomUUID().toString());
                    tb.setPrjid(prj.getId());
                    tb.setBizid("2");
                    tb.setCreatTime(String.valueOf(time));
                    tb.setMyCreate(true);
                    hiddenLayout();
                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, tb, true, false, false, null
                            , null, null, null,
                            null, false);
                }else if("3".equals(mTaskBiz.getId())){
                    //日常巡查的新建
                    TaskXcJgPrj prj = new TaskXcJgPrj();
                    prj.setId(UUID.randomUUID().toString());
                    prj.setBizId("3");
                    prj.setUserid(mApp.getUserID());
                    creatPrjDir(prj.getId());
                    long time = System.currentTimeMillis();
                    prj.setCreateTime(String.valueOf(time));
                    // Same numbering as business "2", counted over the rcxc projects.
                    int cnt = GalleryDao.getInstance(mContext.getApplicationContext()).getRcxcPrjSize(strErr);
                    if(cnt==-1){
                        ToastUtil.showMsgInCenterLong(mContext,"获取日常巡查项目数目出错："+strErr);
                    }else{
                        String num;
                        if (cnt < 9) {
                            cnt = cnt + 1;
                            num = "0" + cnt;
                        } else {
                            cnt = cnt + 1;
                            num = cnt + "";
                        }
                        prj.setPrjName(num+"号");
                        prj.setPrjNum(num);
                    }
                    TaskXcJgTb tb = new TaskXcJgTb();
                    tb.setId(UUID.randomUUID().toString());
                    tb.setPrjid(prj.getId());
                    tb.setBizid("3");
                    tb.setCreatTime(String.valueOf(time));
                    tb.setMyCreate(true);
                    hiddenLayout();
                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, tb, true, false, false, null
                            , null, null, null,
                            null, false);
                }else if("4".equals(mTaskBiz.getId())){
                    //项目监管的新建
                    TaskXcJgPrj prj = new TaskXcJgPrj();
                    prj.setId(UUID.randomUUID().toString());
                    prj.setBizId("4");
                    prj.setUserid(mApp.getUserID());
                    creatPrjDir(prj.getId());
                    long time = System.currentTimeMillis();
                    prj.setCreateTime(String.valueOf(time));
                    // Same numbering again, counted over the xmjg projects.
                    int cnt = GalleryDao.getInstance(mContext.getApplicationContext()).getXmjgPrjSize(strErr);
                    if(cnt==-1){
                        ToastUtil.showMsgInCenterLong(mContext,"获取项目监管项目数目出错："+strErr);
                    }else{
                        String num;
                        if (cnt < 9) {
                            cnt = cnt + 1;
                            num = "0" + cnt;
                        } else {
                            cnt = cnt + 1;
                            num = cnt + "";
                        }
                        prj.setPrjName(num+"号");
                        prj.setPrjNum(num);
                    }
                    TaskXcJgTb tb = new TaskXcJgTb();
                    tb.setId(UUID.randomUUID().toString());
                    tb.setPrjid(prj.getId());
                    tb.setBizid("4");
                    tb.setCreatTime(String.valueOf(time));
                    tb.setMyCreate(true);
                    hiddenLayout();
                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, tb, true, false, false, null
                            , null, null, null,
                            null, false);
                }else if("5".equals(mTaskBiz.getId())){//信访举报新建
                    TaskXfjbPrj prj = new TaskXfjbPrj();
                    prj.setId(UUID.randomUUID().toString());
                    prj.setBizId("5");
                    creatPrjDir(prj.getId());
                    long time = System.currentTimeMillis();
                    prj.setCreateTime(String.valueOf(time));
                    prj.setUserid(mApp.getUserID());
                    prj.setMyCreate(true);
                    TaskXfjbTb tb = new TaskXfjbTb();
                    tb.setId(UUID.randomUUID().toString());
                    tb.setPrjid(prj.getId());
                    tb.setBizid("5");
                    tb.setCreatTime(String.valueOf(time));
                    tb.setMyCreate(true);
                    tb.setUserid(mApp.getUserID());
                    // Business "5" needs the current position to get a default name. Without one
                    // it only shows a toast, and no detail screen opens.
                    GeoPoint location = mApp.getMyLocationOverlay().getGeoPoint();
                    if(location==null){
                        ToastUtil.showMsgInCenterLong(mContext,"未获取到当前位置");
                    }else{
                        // The location holds millionths of a degree, so dividing by 1e6 gives
                        // degrees; for example 116395000 becomes 116.395.
                        double jd = location.getLongitudeE6()/1e6;
                        double wd = location.getLatitudeE6()/1e6;
                        // The blocking dialog stays up until the name lookup ends, whether it
                        // succeeds or fails.
                        if (mProgress == null) {
                            mProgress = new ProgressDialog(mContext);
                        }
                        mProgress.setCancelable(false);
                        mProgress.setCanceledOnTouchOutside(false);
                        mProgress.setMessage("请稍后...");
                        mProgress.show();
                        //根据当前位置获取默认项目名称，再按已有项目数目编号
                        Disposable subscribe = Observable.create(new ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(ObservableEmitter<String> e) throws Exception {
                                StringBuffer name = new StringBuffer();
                                // The name lookup runs inside Observable.create, and
                                // RxJavaUtil.transformerToMain delivers the result on the main
                                // thread. A failed lookup becomes onError with the DAO message
                                // unless the emitter is already disposed.
                                if(GalleryDao.getInstance(mContext).getDefaultPrjName(mApp, jd, wd,name,strErr)){
                                    e.onNext(name.toString());
                                    e.onComplete();
                                }else{
                                    if(!e.isDisposed()){
                                        e.onError(new Throwable("获取默认名称失败！"+strErr.toString()));
                                    }
                                }
                            }
                        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String name) {
                                if(mProgress!=null&&mProgress.isShowing()){
                                    mProgress.dismiss();
                                }
                                // The number comes from the count taken when the lookup returns.
                                // Example: name N and 9 existing projects give "N10号".
                                int cnt = GalleryDao.getInstance(mContext.getApplicationContext()).getXfjbPrjSize(strErr);
                                if(cnt==-1){
                                    ToastUtil.showMsgInCenterLong(mContext,"获取信访举报项目数目出错："+strErr);
                                }else{
                                    String num;
                                    if (cnt < 9) {
                                        cnt = cnt + 1;
                                        num = "0" + cnt;
                                    } else {
                                        cnt = cnt + 1;
                                        num = cnt + "";
                                    }
                                    prj.setPrjName(name+num+"号");
                                    hiddenLayout();
                                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, tb, true, false, false, null
                                            , null, null, null,
                                            null, false);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                if(mProgress!=null&&mProgress.isShowing()){
                                    mProgress.dismiss();
                                }
                                Toast.makeText(mContext,throwable.getMessage().toString(),Toast.LENGTH_SHORT).show();
                            }
                        });

                        // Added to compositeDisposable so destroyLayout can cancel a lookup still
                        // in flight.
                        compositeDisposable.add(subscribe);
                    }
                }else if("6".equals(mTaskBiz.getId())){
                    //新建
                    TaskDczfPrj prj = new TaskDczfPrj();
                    prj.setId(UUID.randomUUID().toString());
                    prj.setBizId("6");
                    prj.setUserid(mApp.getUserID());
                    // Projects created on the device use source type 1, are the user's own
                    // (ORI_XJXZ) and can be deleted.
                    prj.setSourceType(1);
                    prj.setOri(TaskPrj.ORI_XJXZ);
                    prj.setCanDelete(true);
                    // The project level is derived from the role ids saved under "user"/"roleids"
                    // in shared preferences.
                    prj.setLevel(DczfLevelDef.getFromRoleIds((String)SharedPrefrencesUtil.getData(mContext, "user", "roleids", "")));
                    creatPrjDir(prj.getId());
                    long time = System.currentTimeMillis();
                    prj.setCreateTime(String.valueOf(time));
                    prj.setMyTask(true);
                    // The tb is linked to the new project, marked as created by this user and
                    // given the user id.
                    TaskDczfTb tb = new TaskDczfTb();
                    tb.setId(UUID.randomUUID().toString());
                    tb.setPrjid(prj.getId());
                    tb.setBizid("6");
                    tb.setCreatTime(String.valueOf(time));
                    tb.setMyCreate(true);
                    tb.setUserid(mApp.getUserID());
                    hiddenLayout();
                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, tb, true, false, false, null
                            , null, null, null,
                            null, false);
                }else if("-7".equals(mTaskBiz.getId())){
                    //房屋采集新建
                    TaskLzgdPrj prj = new TaskLzgdPrj();
                    prj.setId(UUID.randomUUID().toString());
                    prj.setBizId("-7");
                    prj.setType("FW");
                    prj.setMpjg(1);
                    prj.setSffz(2);
                    // Business "-7" creates an FW-type project with the user's level and region
                    // from shared preferences, survey state 0, and a tbbh of "FW" plus the next
                    // count padded to four digits. Example: 5 existing projects give FW0006. If
                    // the count fails, no tbbh is set.
                    prj.setYhlevel(LzgdLevelDef.getFromRoleIds((String)SharedPrefrencesUtil.getData(mContext, "user", "roleids", "")));
                    prj.setYhxzqdm(String.valueOf(SharedPrefrencesUtil.getData(mContext, "user", "provinces", "")));
                    creatPrjDir(prj.getId());
                    long time = System.currentTimeMillis();
                    prj.setCreateTime(String.valueOf(time));
                    prj.setIsmycreate(true);
                    prj.setState(0);
                    int cnt = GalleryDao.getInstance(mContext.getApplicationContext()).getLzgdPrjSize(strErr);
                    if(cnt!=-1){
                        prj.setTbbh("FW" + String.format(Locale.getDefault(), "%04d", cnt+1));
                    }
                    TaskLzgdTb tb = new TaskLzgdTb();
                    tb.setId(prj.getId());//主图斑id与项目id相同
                    tb.setPrjid(prj.getId());
                    tb.setBizid("-7");
                    tb.setCreatTime(String.valueOf(time));
                    tb.setIsmain(true);
                    tb.setMyCreate(true);
                    tb.setJszt_syzt_sfyz(true);
                    tb.setSyzt_bccm(true);
                    tb.setJszt_sfbccm(true);
                    hiddenLayout();
                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, tb, true, false, false, null
                            , null, null, null,
                            null, false);
                }else if("7".equals(mTaskBiz.getId())){
                    //房屋新建
                    TaskJflzPrj prj = new TaskJflzPrj();
                    prj.setId(UUID.randomUUID().toString());
                    // Business "7" gives the project a random sjbh, while its main fw reuses the
                    // project id for both id and sjbh. Projects are numbered like "-7" but from
                    // the jflz count.
                    prj.setSjbh(UUID.randomUUID().toString());
                    prj.setBizId("7");
                    prj.setType("FW");
                    prj.setMpjg(1);
                    prj.setSffz(2);
                    creatPrjDir(prj.getId());
                    long time = System.currentTimeMillis();
                    prj.setCreateTime(String.valueOf(time));
                    prj.setIsmycreate(true);
                    prj.setState(0);
                    int cnt = GalleryDao.getInstance(mContext.getApplicationContext()).getJflzPrjSize(strErr);
                    if(cnt!=-1){
                        prj.setTbbh("FW" + String.format(Locale.getDefault(), "%04d", cnt+1));
                    }
                    TaskJflzFw tb = new TaskJflzFw();
                    tb.setId(prj.getId());//主房屋的id、sjbh与项目id相同
                    tb.setSjbh(prj.getId());
                    tb.setPrjid(prj.getId());
                    tb.setBizid("7");
                    tb.setCreatTime(String.valueOf(time));
                    tb.setIsmain(true);
                    tb.setMyCreate(true);
                    tb.setJszt_sfbccm(1);
                    hiddenLayout();
                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, tb, true, false, false, null
                            , null, null, null,
                            null, false);
                }
            }
        });

        view_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //上传
                Intent intent = new Intent(mContext, TaskUploadActivity.class);
                // Upload opens TaskUploadActivity for a result with request code 14 and the biz
                // id. mContext must be the MainActivity for the cast to work.
                intent.putExtra("request_code",14);
                intent.putExtra("bizId",mTaskBiz.getId());
                ((MainActivity)mContext).startActivityForResult(intent,14);
            }
        });
    }

    /**
     * 作用：  获取对应状态的列表数据
     */
    private void initDatas() {
        // Reloads page 0 for the current business and replaces the backing list. A page of exactly
        // 20 rows turns the load-more footer on; a shorter page turns it off. Businesses "1" and
        // "6" first check drone times with the server when online, connected and non-empty, and
        // show the rows only after that reply.
        if (mTaskBiz == null) {
            if (loadMoreAdapter != null) loadMoreAdapter.loadingComplete();
        } else if ("1".equals(mTaskBiz.getId())) {
            // The result is kept in count for the filter banner; -1 marks a database error.
            count = GalleryDao.getInstance(mContext).loadGalleries(mTaskPrj
                            .getId(),
                    timeSortType, currentState, et_searchkey.getText()
                            .toString()
                            .trim(), 0, galleries, strErr);

            if (count != -1) {
                // Drone times are checked only when there are rows and the server is reachable;
                // otherwise the rows come straight from the database.
                if (galleries.size() != 0 && mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
                    HashMap<String, Long> droneTimes = new HashMap<>();
                    StringBuilder ids = new StringBuilder();
                    // Gallery ids are joined with commas for one server call. Example: ids a, b
                    // and c become "a,b,c" after the trailing comma is removed.
                    for (Gallery g : galleries) {
                        ids.append(g.getId()).append(",");
                    }
                    if (ids.length() > 0) {
                        ids.deleteCharAt(ids.length() - 1);
                    }
                    // The dialog blocks input while the server reply is awaited, and is dismissed
                    // on the UI thread before the result is applied.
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
                            // Runs on a worker; droneTimes is filled with a time for each id the
                            // server knows.
                            boolean ok = mApp.getSurveyLogic().getDroneTime(ids.toString(), droneTimes, strErr);
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mProgress != null && mProgress.isShowing())
                                        mProgress.dismiss();
                                    if (!ok) {
                                        if (loadMoreAdapter != null) loadMoreAdapter.loadingComplete();
                                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                                    } else {
                                        for (Gallery g : galleries) {
                                            // A row is refreshed only when the server time is
                                            // newer than the stored one. A missing id becomes the
                                            // text "null" before parsing, with 0 given to getLong
                                            // as the default. The row gets drone state 1 and the
                                            // new time, its tb state is rechecked against its
                                            // media count and its modify time stamped. A row in
                                            // state 2 is moved out of the applied state to 3, then
                                            // stored as a ybrw tb.
                                            if (g.getDroneTime() < StringUtil.getLong(String.valueOf(droneTimes.get(g.getId())), 0)) {
                                                g.setDroneState(1);
                                                g.setDroneTime(StringUtil.getLong(String.valueOf(droneTimes.get(g.getId())), 0));
                                                GalleryDao.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime(mTaskBiz.getId(), g.getId(), g.getDroneState(), g.getDroneTime(), strErr);
                                                TaskPrj taskPrj = new TaskPrj();
                                                taskPrj.setBizId("1");
                                                Constant.checkTaskTbStateAfterInfoChange(g, taskPrj, GalleryDao.getInstance(mContext).getMediaSizeByGalleryIdFromDb(g.getId(), strErr));
                                                if (!GalleryDao.getInstance(mContext).updateLastModifyTimeByID(g.getBizid(), g.getId(), String.valueOf(System.currentTimeMillis()), strErr)) {
                                                    Log.e("haha", "backBtnClick: " + strErr);
                                                }

                                                if (g.getTaskState() == 2) {
                                                    if (!GalleryDao.getInstance(mContext).changeTaskTbStateFromApplied(g.getId(), g.getBizid(), strErr)) {
                                                        Log.e("haha", "修改图斑调查状态失败: " + strErr);
                                                    } else {
                                                        g.setTaskState(3);
                                                    }
                                                }
                                                GalleryDao.getInstance(mContext).insertYbrwTbToDb(g, strErr);
                                            }
                                        }
                                        if (loadMoreAdapter != null) {
                                            loadMoreAdapter.loadingComplete();
                                            // A full page of 20 suggests more rows, so load-more
                                            // is offered. This matches the page size that
                                            // loadMoreDatas divides by.
                                            if (galleries.size() == 20) {
                                                loadMoreAdapter.setLoadMore(true);
                                            } else {
                                                loadMoreAdapter.setLoadMore(false);
                                            }
                                            // commonAdapter.setItems receives the galleries list
                                            // again after it changes.
                                            commonAdapter.setItems(galleries);
                                            loadMoreAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            });

                        }
                    });
                } else {
                    if (loadMoreAdapter != null) {
                        loadMoreAdapter.loadingComplete();
                        if (galleries.size() == 20) {
                            loadMoreAdapter.setLoadMore(true);
                        } else {
                            loadMoreAdapter.setLoadMore(false);
                        }
                        commonAdapter.setItems(galleries);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                    // When rows come from the database alone, a toast explains that the login is
                    // offline or the network is down. An empty result while online and connected
                    // shows no toast.
                    if (!mApp.isOnlineLogin()) {
                        ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    } else if (!ConnectUtil.isNetworkConnected(mContext)) {
                        ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    }
                }
            } else {
                // A failed gallery query keeps the previous rows and shows the DAO error.
                if (loadMoreAdapter != null) loadMoreAdapter.loadingComplete();
                Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT)
                        .show();
            }
        } else if ("2".equals(mTaskBiz.getId())) {
            List<TaskWjbsPrj> prjs = new ArrayList<>();
            // Businesses "2" to "5" filter by mFilterBean and the search text only. A -1 result
            // keeps the old list and shows the error.
            count = GalleryDao.getInstance(mContext.getApplicationContext()).loadWjbsPrjs(prjs, mFilterBean, et_searchkey.getText().toString().trim(), 0, strErr);
            if (count == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
            } else {
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.loadingComplete();
                    if (prjs.size() == 20) {
                        loadMoreAdapter.setLoadMore(true);
                    } else {
                        loadMoreAdapter.setLoadMore(false);
                    }
                    taskWjbsPrjs.clear();
                    taskWjbsPrjs.addAll(prjs);
                    loadMoreAdapter.notifyDataSetChanged();
                }
            }
        } else if ("3".equals(mTaskBiz.getId())) {
            List<TaskXcJgPrj> prjs = new ArrayList<>();
            count = GalleryDao.getInstance(mContext.getApplicationContext()).queryRcxcPrjs(prjs, mFilterBean, et_searchkey.getText().toString().trim(), 0, strErr);
            if (count == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
            } else {
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.loadingComplete();
                    if (prjs.size() == 20) {
                        loadMoreAdapter.setLoadMore(true);
                    } else {
                        loadMoreAdapter.setLoadMore(false);
                    }
                    taskXcPrjs.clear();
                    taskXcPrjs.addAll(prjs);
                    loadMoreAdapter.notifyDataSetChanged();
                }
            }
        } else if ("4".equals(mTaskBiz.getId())) {
            List<TaskXcJgPrj> prjs = new ArrayList<>();
            count = GalleryDao.getInstance(mContext.getApplicationContext()).loadXmjgPrjs(prjs, mFilterBean, et_searchkey.getText().toString().trim(), 0, strErr);
            if (count == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
            } else {
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.loadingComplete();
                    if (prjs.size() == 20) {
                        loadMoreAdapter.setLoadMore(true);
                    } else {
                        loadMoreAdapter.setLoadMore(false);
                    }
                    taskJgPrjs.clear();
                    taskJgPrjs.addAll(prjs);
                    loadMoreAdapter.notifyDataSetChanged();
                }
            }
        } else if ("5".equals(mTaskBiz.getId())) {
            List<TaskXfjbPrj> prjs = new ArrayList<>();
            count = GalleryDao.getInstance(mContext.getApplicationContext()).queryXfjbPrjs(prjs, mFilterBean, et_searchkey.getText().toString().trim(), 0, strErr);
            if (count == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
            } else {
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.loadingComplete();
                    if (prjs.size() == 20) {
                        loadMoreAdapter.setLoadMore(true);
                    } else {
                        loadMoreAdapter.setLoadMore(false);
                    }
                    taskXfjbPrjs.clear();
                    taskXfjbPrjs.addAll(prjs);
                    loadMoreAdapter.notifyDataSetChanged();
                }
            }
        } else if ("6".equals(mTaskBiz.getId())) {
            List<TaskDczfPrj> prjs = new ArrayList<>();
            // Business "6" also filters by the selected batches held in batchFilterList.
            count = GalleryDao.getInstance(mContext.getApplicationContext()).getDczfPrjs(prjs, mFilterBean, batchFilterList, et_searchkey.getText().toString().trim(), 0, strErr);

            if (count == -1) {
                if (loadMoreAdapter != null) loadMoreAdapter.loadingComplete();
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
            } else {
                // After a successful query the selected batches are copied, so the next batch
                // reload can restore them even though batchFilterList is reloaded.
                selectBatchFilterList.clear();
                for (BatchFilterBean batchFilterBean : batchFilterList) {
                    if (batchFilterBean.isSelect()) {
                        selectBatchFilterList.add(new BatchFilterBean(batchFilterBean.getBatch(), true));
                    }
                }
                // Tab counters are refreshed before the drone check and again after it, since that
                // step writes projects back to the database.
                tv_dczf_num_all.setText("全部(" + GalleryDao.getInstance(mContext.getApplicationContext()).getDczfPrjSize(strErr) + ")");
                tv_dczf_num_xf.setText("核实任务(" + GalleryDao.getInstance(mContext.getApplicationContext()).getXfDczfPrjSize(strErr) + ")");
                tv_dczf_num_my.setText("我的(" + GalleryDao.getInstance(mContext.getApplicationContext()).getMyDczfPrjSize(strErr) + ")");
                if (prjs.size() != 0 && mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
                    HashMap<String, Long> droneTimes = new HashMap<>();
                    StringBuilder ids = new StringBuilder();
                    // Business "6" keys drone times by each project's gallery id, not by the
                    // project id.
                    for (TaskDczfPrj p : prjs) {
                        ids.append(p.getGalleryId()).append(",");
                    }
                    if (ids.length() > 0) {
                        ids.deleteCharAt(ids.length() - 1);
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
                            boolean ok = mApp.getSurveyLogic().getDroneTime(ids.toString(), droneTimes, strErr);
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mProgress != null && mProgress.isShowing())
                                        mProgress.dismiss();
                                    if (!ok) {
                                        if (loadMoreAdapter != null) loadMoreAdapter.loadingComplete();
                                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                                    } else {
                                        // An updated project gets drone state 1 and the new time.
                                        // Its tb is loaded by project id and its state rechecked
                                        // against the tb's media count, and the modify time is
                                        // stamped. The project is then marked as the user's own
                                        // task and written back together with its tb.
                                        for (TaskDczfPrj p : prjs) {
                                            if (p.getDroneTime() < StringUtil.getLong(String.valueOf(droneTimes.get(p.getGalleryId())), 0)) {
                                                p.setDroneState(1);
                                                p.setDroneTime(StringUtil.getLong(String.valueOf(droneTimes.get(p.getGalleryId())), 0));
                                                GalleryDao.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime(mTaskBiz.getId(), p.getGalleryId(), p.getDroneState(), p.getDroneTime(), strErr);
                                                // The project's tb is loaded so its state can be
                                                // rechecked against its media count.
                                                TaskDczfTb tb = new TaskDczfTb();
                                                GalleryDao.getInstance(mContext.getApplicationContext()).getDczfTbsByPrjId(p.getId(), tb, strErr);

                                                Constant.checkTaskTbStateAfterInfoChange(tb, p, GalleryDao.getInstance(mContext).getMediaSizeByGalleryIdFromDb(tb.getId(), strErr));
                                                if (!GalleryDao.getInstance(mContext).updateLastModifyTimeByID(tb.getBizid(), tb.getId(), String.valueOf(System.currentTimeMillis()), strErr)) {
                                                    Log.e("haha", "backBtnClick: " + strErr);
                                                }
                                                p.setMyTask(true);
                                                if (!GalleryDao.getInstance(mContext).insertDczfPrj(p, true, strErr)) {

                                                }
                                                GalleryDao.getInstance(mContext).saveDczfTb(tb, true, strErr);
                                                GalleryDao.getInstance(mContext).updateDczfPrj(p, strErr);
                                            }
                                        }
                                        if (loadMoreAdapter != null) {
                                            loadMoreAdapter.loadingComplete();
                                            if (prjs.size() == 20) {
                                                loadMoreAdapter.setLoadMore(true);
                                            } else {
                                                loadMoreAdapter.setLoadMore(false);
                                            }
                                            taskDczfPrjs.clear();
                                            taskDczfPrjs.addAll(prjs);
                                            loadMoreAdapter.notifyDataSetChanged();
                                        }
                                        tv_dczf_num_all.setText("全部(" + GalleryDao.getInstance(mContext.getApplicationContext()).getDczfPrjSize(strErr) + ")");
                                        tv_dczf_num_xf.setText("核实任务(" + GalleryDao.getInstance(mContext.getApplicationContext()).getXfDczfPrjSize(strErr) + ")");
                                        tv_dczf_num_my.setText("我的(" + GalleryDao.getInstance(mContext.getApplicationContext()).getMyDczfPrjSize(strErr) + ")");
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // Offline, disconnected or empty: rows are shown from the database, and a
                    // toast explains an offline or disconnected state.
                    if (loadMoreAdapter != null) {
                        loadMoreAdapter.loadingComplete();
                        if (prjs.size() == 20) {
                            loadMoreAdapter.setLoadMore(true);
                        } else {
                            loadMoreAdapter.setLoadMore(false);
                        }
                        taskDczfPrjs.clear();
                        taskDczfPrjs.addAll(prjs);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                    if (!mApp.isOnlineLogin()) {
                        ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    } else if (!ConnectUtil.isNetworkConnected(mContext)) {
                        ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    }
                }

            }

        } else if ("-7".equals(mTaskBiz.getId())) {
            // This local list shadows the field of the same name, so the field is reached through
            // this. below.
            List<TaskLzgdBean> taskLzgdBeans = new ArrayList<>();
            // Business "-7" also passes the batch list; its rows mix whole projects and single
            // tbs.
            count = GalleryDao.getInstance(mContext.getApplicationContext()).loadLzgdBeans(taskLzgdBeans, mFilterBean, batchFilterList, et_searchkey.getText().toString().trim(), 0, strErr);
            if (count == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
            } else {
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.loadingComplete();
                    if (taskLzgdBeans.size() == 20) {
                        loadMoreAdapter.setLoadMore(true);
                    } else {
                        loadMoreAdapter.setLoadMore(false);
                    }
                    this.taskLzgdBeans.clear();
                    this.taskLzgdBeans.addAll(taskLzgdBeans);
                    loadMoreAdapter.notifyDataSetChanged();
                }
                selectBatchFilterList.clear();
                for (BatchFilterBean batchFilterBean : batchFilterList) {
                    if (batchFilterBean.isSelect()) {
                        selectBatchFilterList.add(new BatchFilterBean(batchFilterBean.getBatch(), true));
                    }
                }

                tv_dczf_num_all.setText("全部(" + GalleryDao.getInstance(mContext.getApplicationContext()).getLzgdPrjSize(strErr) + ")");
                tv_dczf_num_xf.setText("核实任务(" + GalleryDao.getInstance(mContext.getApplicationContext()).getXfLzgdPrjSize(strErr) + ")");
                tv_dczf_num_my.setText("我的(" + GalleryDao.getInstance(mContext.getApplicationContext()).getMyLzgdPrjSize(strErr) + ")");

            }

        } else if ("7".equals(mTaskBiz.getId())) {
            List<TaskJflzBean> taskJflzBeans = new ArrayList<>();
            // Business "7" passes an empty string as its extra query argument, here and in
            // loadMoreDatas alike.
            count = GalleryDao.getInstance(mContext.getApplicationContext()).loadJflzBeans(taskJflzBeans, mFilterBean, batchFilterList, et_searchkey.getText().toString().trim(), 0, "", strErr);
            if (count == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
            } else {
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.loadingComplete();
                    if (taskJflzBeans.size() == 20) {
                        loadMoreAdapter.setLoadMore(true);
                    } else {
                        loadMoreAdapter.setLoadMore(false);
                    }
                    this.taskJflzBeans.clear();
                    this.taskJflzBeans.addAll(taskJflzBeans);
                    loadMoreAdapter.notifyDataSetChanged();
                }
                selectBatchFilterList.clear();
                for (BatchFilterBean batchFilterBean : batchFilterList) {
                    if (batchFilterBean.isSelect()) {
                        selectBatchFilterList.add(new BatchFilterBean(batchFilterBean.getBatch(), true));
                    }
                }

                // Business "7" uses the two counters for tb and fw totals rather than all, issued
                // and mine.
                tv_dczf_num_all.setText("图斑(" + GalleryDao.getInstance(mContext.getApplicationContext()).countJflzTbs(mTaskBiz, "图斑", strErr) + ")");
                tv_dczf_num_my.setText("房屋(" + GalleryDao.getInstance(mContext.getApplicationContext()).countJflzTbs(mTaskBiz, "房屋", strErr) + ")");
            }
        }


    }
    /**
     * Decides whether the business "6" new-message dot shows. The last read time comes from the
     * business's sync record, 0 when there is none. A local message newer than that shows the dot
     * at once. Otherwise, when online and connected, messages from time 0 to now are fetched and
     * saved locally, their newest time is kept, and the check is repeated on the UI thread.
     */
    private void initDczfMsgData(){
        //获取上次查看反馈消息的时间
        TaskLoadRecord record = GalleryDao.getInstance(mContext).getBizLastSyncRecord("6", strErr);
        // No sync record counts as never read, time 0, so any message with a positive time shows
        // the dot.
        long lastReadTime = record!=null ? record.getTime() : 0;

        //首先从本地数据库读取
        PubDef.GwMessage dczfLastLocalMsg = UserDbManager.getInstance(mContext).getLastDczfMessage(strErr);
        long lastLocallTime = dczfLastLocalMsg!=null ? StringUtil.getLong(dczfLastLocalMsg.time, 0) : 0;

        //本地消息比上次查看时间新则提示
        if(lastLocallTime>lastReadTime){
            view_new_msg.setVisibility(View.VISIBLE);
        } else {
            //从服务器上获取
            if(mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
                // The worker fetches, saves and sorts server messages, then hands the final
                // decision to initLocalDczfMsgData on the UI thread whether or not the fetch
                // succeeded.
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        List<PubDef.GwMessage> serverMsgs = new ArrayList<>();
                        boolean bSuc = mApp.getSurveyLogic().getBizTaskMessages("6", 0, System.currentTimeMillis(),
                                serverMsgs, strErr);
                        if(bSuc && CollectionUtil.isNotEmpty(serverMsgs)) {
                            //保存到本地
                            UserDbManager.getInstance(mContext).saveTextMessage(serverMsgs, strErr);
                            //倒序
                            Collections.sort(serverMsgs, new Comparator<PubDef.GwMessage>() {
                                // Orders messages newest first, so index 0 holds the latest.
                                // Example: times 5, 9 and 7 sort to 9, 7, 5, and 9 is kept.
                                @Override
                                public int compare(PubDef.GwMessage o1, PubDef.GwMessage o2) {
                                    long t1 = StringUtil.getLong(o1.time, 0);
                                    long t2 = StringUtil.getLong(o2.time, 0);
                                    if (t1 > t2) {
                                        return -1;
                                    } else if (t1 < t2) {
                                        return 1;
                                    } else {
                                        return 0;
                                    }
                                }
                            });
                            // Reached only with a non-empty list, so index 0 exists.
                            PubDef.GwMessage lastMsg = serverMsgs.get(0);
                            lastServerDczfMsgTime = StringUtil.getLong(lastMsg.time, 0);
                        }
                        //最终显示出来
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initLocalDczfMsgData();
                            }
                        });
                    }
                });

            } else {
                // Without server access the decision rests on local data only.
                initLocalDczfMsgData();
            }
        }
    }

    /**
     * Compares the newest known message time with the last read time; a time fetched from the
     * server takes priority over the local one. This method can only show the dot, so callers hide
     * it first, as refreshNewMsgView does.
     */
    private void initLocalDczfMsgData(){
        //获取上次查看反馈消息的时间
        TaskLoadRecord record = GalleryDao.getInstance(mContext).getBizLastSyncRecord("6", strErr);
        long lastReadTime = record!=null ? record.getTime() : 0;

        long curTime = 0;
        // lastServerDczfMsgTime keeps the value from the latest fetch that found messages.
        if(lastServerDczfMsgTime > 0){
            curTime = lastServerDczfMsgTime;
        } else{
            //首先从本地数据库读取
            PubDef.GwMessage dczfLastLocalMsg = UserDbManager.getInstance(mContext).getLastDczfMessage(strErr);
            curTime = dczfLastLocalMsg!=null ? StringUtil.getLong(dczfLastLocalMsg.time, 0) : 0;
        }
        //最新消息时间比上次查看时间新则提示
        if(curTime>lastReadTime){
            view_new_msg.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Builds the adapter for the current business over its backing list and wraps it in
     * LoadMoreWrapper2 with the loading footer. Load-more starts off; initDatas turns it on when a
     * full page arrives. Each adapter's load-more listener calls loadMoreDatas.
     */
    private void initRecycler() {
        //根据业务逻辑 显示数据
        if("1".equals(mTaskBiz.getId())){
            // Business "1" lists Gallery rows and binds them inline rather than through
            // adapterConvert.
            commonAdapter = new com.wenld.multitypeadapter.CommonAdapter(mContext, Gallery.class, R.layout.item_del_task_prj_layout) {
                protected void bindGalleryItem(ViewHolder holder, final Gallery gallery, int position) {
                    SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) holder.itemView;

                    View data = holder.getView(R.id.list_item_layout);
                    data.findViewById(R.id.ly_prj_info);

                    ImageView item_task_prj_iv = data.findViewById(R.id.item_task_prj_iv);
                    TextView item_task_prj_tv = data.findViewById(R.id.item_task_prj_tv);
                    item_task_prj_tv.setVisibility(View.GONE);

                    TextView item_task_prj_name_tv = data.findViewById(R.id.item_task_prj_name_tv);
                    TextView item_task_prj_time_tv = data.findViewById(R.id.item_task_prj_time_tv);
                    TextView item_task_prj_area_tv = data.findViewById(R.id.item_task_prj_area_tv);
                    TextView item_task_prj_state_tv = data.findViewById(R.id.item_task_prj_state_tv);
                    TextView item_task_tb_state = data.findViewById(R.id.item_task_tb_state);

                    holder.getView(R.id.ly_share).setVisibility(View.GONE);//隐藏分享按钮
                    item_task_prj_state_tv.setVisibility(View.GONE);
                    item_task_tb_state.setVisibility(View.VISIBLE);

                    // Gallery rows show the last picture, the tbbh, the area in "亩" (0 when empty)
                    // and the last modified time. They cannot be swiped.
                    if(gallery!=null){
                        if(TextUtils.isEmpty(gallery.getLastPicPath())){
                            item_task_prj_iv.setImageResource(R.drawable.default_pic);
                        } else{
                            //加载图片
                            Glide.with(DailyTaskTbListMgr.this.mContext).load(gallery.getLastPicPath())
                                    .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic).error(R.drawable.error_pic))
                                    .into(item_task_prj_iv);
                        }

                        //图班编号
                        item_task_prj_name_tv.setText(gallery.getTbbh());

                        //占地面积
                        String mj = gallery.getMj();
                        if(TextUtils.isEmpty(mj)) mj = "0";
                        item_task_prj_area_tv.setText(mj+"亩");

                        try {
                            // lastModifyTime holds milliseconds as text; a value that does not
                            // parse leaves the time blank.
                            Date modifyTime = new Date(Long.parseLong(gallery.getLastModifyTime()));
                            item_task_prj_time_tv.setText(QuickSnapMgr.formatter.format(modifyTime));
                        } catch (Exception e) {
                            e.printStackTrace();
                            item_task_prj_time_tv.setText("");
                        }
                        swipeMenuLayout.setSwipeEnable(false);

                        String strState = Gallery.getStrState(gallery.getTaskState());
                        // The long state text "补充待提交" is shortened to fit the badge. Badge colours
                        // are blue for 1, green for 2 and red otherwise.
                        item_task_tb_state.setText("补充待提交".equals(strState) ? "补充待交" : strState);
                        switch (gallery.getTaskState()){
                            case 1:
                                item_task_tb_state.setBackgroundResource(R.drawable.bg_state_blue);
                                break;
                            case 2:
                                item_task_tb_state.setBackgroundResource(R.drawable.bg_state_green);
                                break;
                            default:
                                item_task_tb_state.setBackgroundResource(R.drawable.bg_state_red);
                                break;
                        }
                    }

                    //设置点击监听器
                    data.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            //设置目录路径
                            File qianyiDir = new File(SurveyApp.GALLERY_DIR_PATH);
                            File galleryFile = new File(qianyiDir.getAbsolutePath() + File.separator + gallery.getId());
                            if(!galleryFile.exists()){
                                galleryFile.mkdirs();
                            }
                            AudioPathUtil.setCachedDir(galleryFile.getAbsolutePath());

                            // A bare TaskPrj with biz id "1" is passed with the gallery, since
                            // these rows have no project object of their own.
                            hiddenLayout();
                            TaskPrj task = new TaskPrj();
                            task.setBizId("1");
                            mUiMgr.getDailyTaskPrjTbDetail().showLayout(task, gallery);
                        }
                    });


                }

                @Override
                protected void convert(ViewHolder holder, Object o, int position) {
                    bindGalleryItem(holder, (Gallery) o, position);
                }
            };
            // The wrapper is what the RecyclerView receives, so list notifications go through
            // loadMoreAdapter.
            loadMoreAdapter = new com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2(commonAdapter);
            commonAdapter.setItems(galleries);
            //加载中的布局
            loadMoreAdapter.setLoadMoreView(R.layout.item_loading);
            recyclerView.setAdapter(loadMoreAdapter);
            loadMoreAdapter.setLoadMore(false);

            loadMoreAdapter.setOnLoadMoreListener(new com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    // 开始加载更多
                    loadMoreDatas();
                }
            });
        } else if("2".equals(mTaskBiz.getId())) {
            commonAdapter = new com.wenld.multitypeadapter.CommonAdapter(mContext, TaskWjbsPrj.class, R.layout.item_del_task_prj_layout) {
                protected void bindWjbsPrjItem(ViewHolder holder, TaskWjbsPrj prj, int position) {
                    adapterConvert(holder, prj, position);
                }

                @Override
                protected void convert(ViewHolder holder, Object o, int position) {
                    bindWjbsPrjItem(holder, (TaskWjbsPrj) o, position);
                }
            };
            loadMoreAdapter = new com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2(commonAdapter);
            commonAdapter.setItems(taskWjbsPrjs);
            //加载中的布局
            loadMoreAdapter.setLoadMoreView(R.layout.item_loading);
            recyclerView.setAdapter(loadMoreAdapter);
            loadMoreAdapter.setLoadMore(false);

            loadMoreAdapter.setOnLoadMoreListener(new com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    // 开始加载更多
                    loadMoreDatas();
                }
            });
        } else if("3".equals(mTaskBiz.getId()) || "4".equals(mTaskBiz.getId())) {
            // Businesses "3" and "4" share the TaskXcJgPrj binder; setItems below picks taskXcPrjs
            // or taskJgPrjs.
            commonAdapter = new com.wenld.multitypeadapter.CommonAdapter(mContext, TaskXcJgPrj.class, R.layout.item_del_task_prj_layout) {
                protected void bindXcJgPrjItem(ViewHolder holder, TaskXcJgPrj prj, int position) {
                    adapterConvert(holder, prj, position);
                }

                @Override
                protected void convert(ViewHolder holder, Object o, int position) {
                    bindXcJgPrjItem(holder, (TaskXcJgPrj) o, position);
                }
            };
            loadMoreAdapter = new com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2(commonAdapter);
            if("3".equals(mTaskBiz.getId())) {
                commonAdapter.setItems(taskXcPrjs);
            } else if("4".equals(mTaskBiz.getId())) {
                commonAdapter.setItems(taskJgPrjs);
            }
            //加载中的布局
            loadMoreAdapter.setLoadMoreView(R.layout.item_loading);
            recyclerView.setAdapter(loadMoreAdapter);
            loadMoreAdapter.setLoadMore(false);

            loadMoreAdapter.setOnLoadMoreListener(new com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    // 开始加载更多
                    loadMoreDatas();
                }
            });
        }  else if("5".equals(mTaskBiz.getId())) {
            commonAdapter = new com.wenld.multitypeadapter.CommonAdapter(mContext, TaskXfjbPrj.class, R.layout.item_del_task_prj_layout) {
                protected void bindXfjbPrjItem(ViewHolder holder, TaskXfjbPrj prj, int position) {
                    adapterConvert(holder, prj, position);
                }

                @Override
                protected void convert(ViewHolder holder, Object o, int position) {
                    bindXfjbPrjItem(holder, (TaskXfjbPrj) o, position);
                }
            };
            loadMoreAdapter = new com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2(commonAdapter);
            commonAdapter.setItems(taskXfjbPrjs);
            //加载中的布局
            loadMoreAdapter.setLoadMoreView(R.layout.item_loading);
            recyclerView.setAdapter(loadMoreAdapter);
            loadMoreAdapter.setLoadMore(false);

            loadMoreAdapter.setOnLoadMoreListener(new com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    // 开始加载更多
                    loadMoreDatas();
                }
            });
        } else if("6".equals(mTaskBiz.getId())) {
            commonAdapter = new com.wenld.multitypeadapter.CommonAdapter(mContext, TaskDczfPrj.class, R.layout.item_del_task_prj_layout) {
                protected void bindDczfPrjItem(ViewHolder holder, TaskDczfPrj prj, int position) {
                    adapterConvert(holder, prj, position);
                }

                @Override
                protected void convert(ViewHolder holder, Object o, int position) {
                    bindDczfPrjItem(holder, (TaskDczfPrj) o, position);
                }
            };
            loadMoreAdapter = new com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2(commonAdapter);
            commonAdapter.setItems(taskDczfPrjs);
            //加载中的布局
            loadMoreAdapter.setLoadMoreView(R.layout.item_loading);
            recyclerView.setAdapter(loadMoreAdapter);
            loadMoreAdapter.setLoadMore(false);

            loadMoreAdapter.setOnLoadMoreListener(new com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    // 开始加载更多
                    loadMoreDatas();
                }
            });
        } else if("-7".equals(mTaskBiz.getId())) {
            // Businesses "-7" and "7" use the lzgd item layout, each with its own bean binder.
            commonAdapter = new com.wenld.multitypeadapter.CommonAdapter(mContext, TaskLzgdBean.class, R.layout.item_del_lzgd_task_prj_layout) {
                protected void bindLzgdBeanItem(ViewHolder holder, TaskLzgdBean prj, int position) {
                    adapterConvert(holder, prj, position);
                }

                @Override
                protected void convert(ViewHolder holder, Object o, int position) {
                    bindLzgdBeanItem(holder, (TaskLzgdBean) o, position);
                }
            };
            loadMoreAdapter = new com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2(commonAdapter);
            commonAdapter.setItems(taskLzgdBeans);
            //加载中的布局
            loadMoreAdapter.setLoadMoreView(R.layout.item_loading);
            recyclerView.setAdapter(loadMoreAdapter);
            loadMoreAdapter.setLoadMore(false);

            loadMoreAdapter.setOnLoadMoreListener(new com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    // 开始加载更多
                    loadMoreDatas();
                }
            });
        } else if("7".equals(mTaskBiz.getId())) {
            commonAdapter = new com.wenld.multitypeadapter.CommonAdapter(mContext, TaskJflzBean.class, R.layout.item_del_lzgd_task_prj_layout) {
                protected void bindJflzBeanItem(ViewHolder holder, TaskJflzBean prj, int position) {
                    adapterConvertJflz(holder, prj, position);
                }

                @Override
                protected void convert(ViewHolder holder, Object o, int position) {
                    bindJflzBeanItem(holder, (TaskJflzBean) o, position);
                }
            };
            loadMoreAdapter = new com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2(commonAdapter);
            commonAdapter.setItems(taskJflzBeans);
            //加载中的布局
            loadMoreAdapter.setLoadMoreView(R.layout.item_loading);
            recyclerView.setAdapter(loadMoreAdapter);
            loadMoreAdapter.setLoadMore(false);

            loadMoreAdapter.setOnLoadMoreListener(new com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    // 开始加载更多
                    loadMoreDatas();
                }
            });
        }
    }

    /**
     * Rebuilds the five state choices: "全部" with state 9, then states 0, 1, 2 and 3 labelled by
     * Gallery.getStrState, none selected. It also clears currentState, and recreates the list
     * after destroyLayout has set it to null.
     */
    private void initStateData(){
        if(stateList==null){
            stateList = new ArrayList<>();
        } else{
            stateList.clear();
        }
        TaskState state3 = new TaskState(9, "全部", false);
        stateList.add(state3);

        TaskState state0 = new TaskState();
        state0.setState(0);
        state0.setStrState(Gallery.getStrState(state0.getState()));
        stateList.add(state0);

        TaskState state1 = new TaskState();
        state1.setState(1);
        state1.setStrState(Gallery.getStrState(state1.getState()));
        stateList.add(state1);

        TaskState state2 = new TaskState();
        state2.setState(2);
        state2.setStrState(Gallery.getStrState(state2.getState()));
        stateList.add(state2);

        TaskState state4 = new TaskState();
        state4.setState(3);
        state4.setStrState(Gallery.getStrState(state4.getState()));
        stateList.add(state4);

        currentState = null;
    }


    /*------------------方法-------------*/
    private void initUI() {
        // Inflates the layout, looks up every control and wires it up. addLayout calls this only
        // while mDailyTaskTbListLayout is null. Filter chips and section headers are routed to
        // onClick through this.
        mDailyTaskTbListLayout = (ViewGroup) mInflater.inflate(R.layout.daily_task_tb_list_layout, null);
        //title
        backView = mDailyTaskTbListLayout.findViewById(R.id.title_back);
        tv_title = (TextView) mDailyTaskTbListLayout.findViewById(R.id.title_tv);
        view_title_right = mDailyTaskTbListLayout.findViewById(R.id.title_right);
        tv_title_right = (TextView) mDailyTaskTbListLayout.findViewById(R.id.title_tv_map_list);
        iv_title_right = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.title_iv_map_list);
        tv_title_right.setVisibility(View.VISIBLE);//地图按钮
        iv_title_right.setVisibility(View.VISIBLE);
        //搜索栏
        et_searchkey = (GwEditText) mDailyTaskTbListLayout.findViewById(R.id.task_tb_list_et_key);
        tv_search = (TextView) mDailyTaskTbListLayout.findViewById(R.id.task_tb_list_tv_search);
        view_sort_time = mDailyTaskTbListLayout.findViewById(R.id.task_tb_sort_time);
        tv_sort_time = (TextView) mDailyTaskTbListLayout.findViewById(R.id.task_tb_sort_time_tv);
        iv_sort_time = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.task_tb_sort_time_iv);
        view_filter = mDailyTaskTbListLayout.findViewById(R.id.task_tb_filter);
        iv_filter = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.task_tb_filter_iv);
        tv_filter = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_filter);
        //dczf 数量
        view_dczf_all = mDailyTaskTbListLayout.findViewById(R.id.task_tb_dczf_all);
        tv_dczf_num_all = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_task_tb_dczf_all);
        view_dczf_xf = mDailyTaskTbListLayout.findViewById(R.id.task_tb_dczf_xf);
        tv_dczf_num_xf = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_task_tb_dczf_xf);
        view_dczf_my = mDailyTaskTbListLayout.findViewById(R.id.task_tb_dczf_my);
        tv_dczf_num_my = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_task_tb_dczf_my);
        view_dczf_divider = mDailyTaskTbListLayout.findViewById(R.id.task_tb_dczf_divider);
        tv_filter_num = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_filter_num);

        //SwipeRefreshLayout
        swipeRefreshLayout = (SwipeRefreshLayout) mDailyTaskTbListLayout.findViewById(R.id.swipeRefreshLayout);
        //recyclerview
        recyclerView = (RecyclerView) mDailyTaskTbListLayout.findViewById(R.id.task_tb_recycler);
        // The main rows use a vertical linear list.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        //底部按钮
        view_new = mDailyTaskTbListLayout.findViewById(R.id.task_tb_list_bottom_add);
        tv_new = (TextView) mDailyTaskTbListLayout.findViewById(R.id.task_tb_list_bottom_add_tv);
        view_upload = mDailyTaskTbListLayout.findViewById(R.id.task_tb_list_bottom_upload);
        view_new_msg = mDailyTaskTbListLayout.findViewById(R.id.task_tb_list_new_msg_tv);
        tv_submit = (TextView) mDailyTaskTbListLayout.findViewById(R.id.task_tb_list_submit_tv);

        // Taps on the frame itself reach onClick, which hides the panel.
        filterFrame = (FrameLayout) mDailyTaskTbListLayout.findViewById(R.id.filter_frame);
        filterFrame.setOnClickListener(this);
        reset = (TextView) mDailyTaskTbListLayout.findViewById(R.id.reset);
        reset.setOnClickListener(this);
        ok = (TextView) mDailyTaskTbListLayout.findViewById(R.id.ok);
        ok.setOnClickListener(this);

        //==============状态筛选
        ly_filter_status = mDailyTaskTbListLayout.findViewById(R.id.ly_filter_status);
        ly_filter_status.setOnClickListener(this);

        ly_title_status = mDailyTaskTbListLayout.findViewById(R.id.ly_title_status);
        ly_title_status.setOnClickListener(this);
        iv_level_status = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_level_status);
        iv_level_status.setOnClickListener(this);
        ly_content_status = mDailyTaskTbListLayout.findViewById(R.id.ly_content_status);
        ly_content_status.setOnClickListener(this);

        tv_wdc = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_wdc);
        tv_wdc.setOnClickListener(this);
        tv_ydc = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_ydc);
        tv_ydc.setOnClickListener(this);
        tv_ytj = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_ytj);
        tv_ytj.setOnClickListener(this);
        tv_bcdtj = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_bcdtj);
        tv_bcdtj.setOnClickListener(this);

        //=================wjbs 筛选
        ly_filter_wjbs = mDailyTaskTbListLayout.findViewById(R.id.ly_filter_wjbs);
        ly_filter_wjbs.setOnClickListener(this);

        ly_title_source = mDailyTaskTbListLayout.findViewById(R.id.ly_title_source);
        ly_title_source.setOnClickListener(this);
        iv_level_source = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_level_source);
        iv_level_source.setOnClickListener(this);
        ly_content_source = mDailyTaskTbListLayout.findViewById(R.id.ly_content_source);
        ly_content_source.setOnClickListener(this);

        tv_wjbs_wyxz = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_wjbs_wyxz);
        tv_wjbs_wyxz.setOnClickListener(this);
        tv_wjbs_xfzr = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_wjbs_xfzr);
        tv_wjbs_xfzr.setOnClickListener(this);

        ly_title_stqlx = mDailyTaskTbListLayout.findViewById(R.id.ly_title_stqlx);
        ly_title_stqlx.setOnClickListener(this);
        iv_level_stqlx = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_level_stqlx);
        iv_level_stqlx.setOnClickListener(this);
        ly_content_stqlx = mDailyTaskTbListLayout.findViewById(R.id.ly_content_stqlx);
        ly_content_stqlx.setOnClickListener(this);

        tv_gjgy = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_gjgy);
        tv_gjgy.setOnClickListener(this);
        tv_zrbhq = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_zrbhq);
        tv_zrbhq.setOnClickListener(this);
        tv_fjmsq = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_fjmsq);
        tv_fjmsq.setOnClickListener(this);
        tv_slgy = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_slgy);
        tv_slgy.setOnClickListener(this);
        tv_dzgy = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_dzgy);
        tv_dzgy.setOnClickListener(this);
        tv_sdgy = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_sdgy);
        tv_sdgy.setOnClickListener(this);
        tv_hygy = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_hygy);
        tv_hygy.setOnClickListener(this);
        tv_zyhd = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_zyhd);
        tv_zyhd.setOnClickListener(this);
        tv_yyssybhq = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_yyssybhq);
        tv_yyssybhq.setOnClickListener(this);
        tv_qtstgnq = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_qtstgnq);
        tv_qtstgnq.setOnClickListener(this);
        //==================rcxc 筛选
        ly_filter_rcxc = mDailyTaskTbListLayout.findViewById(R.id.ly_filter_rcxc);
        ly_filter_rcxc.setOnClickListener(this);

        ly_title_xclx = mDailyTaskTbListLayout.findViewById(R.id.ly_title_xclx);
        ly_title_xclx.setOnClickListener(this);
        iv_level_xclx = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_level_xclx);
        iv_level_xclx.setOnClickListener(this);
        ly_content_xclx = mDailyTaskTbListLayout.findViewById(R.id.ly_content_xclx);
        ly_content_xclx.setOnClickListener(this);

        tv_kswfxc = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_kswfxc);
        tv_kswfxc.setOnClickListener(this);
        tv_tdwfxc = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_tdwfxc);
        tv_tdwfxc.setOnClickListener(this);
        tv_clbzdxc = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_clbzdxc);
        tv_clbzdxc.setOnClickListener(this);
        //==================xmjg 筛选
        ly_filter_xmjg = mDailyTaskTbListLayout.findViewById(R.id.ly_filter_xmjg);
        ly_filter_xmjg.setOnClickListener(this);

        ly_title_xmlx = mDailyTaskTbListLayout.findViewById(R.id.ly_title_xmlx);
        ly_title_xmlx.setOnClickListener(this);
        iv_level_xmlx = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_level_xmlx);
        iv_level_xmlx.setOnClickListener(this);
        ly_content_xmlx = mDailyTaskTbListLayout.findViewById(R.id.ly_content_xmlx);
        ly_content_xmlx.setOnClickListener(this);

        tv_tdzzxm = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_tdzzxm);
        tv_tdzzxm.setOnClickListener(this);
        tv_phjgxm = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_phjgxm);
        tv_phjgxm.setOnClickListener(this);
        tv_nmjfxm = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_nmjfxm);
        tv_nmjfxm.setOnClickListener(this);

        //==================xfjb 筛选
        ly_filter_xfjb = mDailyTaskTbListLayout.findViewById(R.id.ly_filter_xfjb);
        ly_filter_xfjb.setOnClickListener(this);

        ly_title_sjly = mDailyTaskTbListLayout.findViewById(R.id.ly_title_sjly);
        ly_title_sjly.setOnClickListener(this);
        iv_level_sjly = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_level_sjly);
        iv_level_sjly.setOnClickListener(this);
        ly_content_sjly = mDailyTaskTbListLayout.findViewById(R.id.ly_content_sjly);
        ly_content_sjly.setOnClickListener(this);

        tv_wyxz = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_wyxz);
        tv_wyxz.setOnClickListener(this);
        tv_xf = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_xf);
        tv_xf.setOnClickListener(this);

        //==================dczf 筛选
        ly_filter_dczf = mDailyTaskTbListLayout.findViewById(R.id.ly_filter_dczf);
        ly_filter_dczf.setOnClickListener(this);

        ly_title_wtqk = mDailyTaskTbListLayout.findViewById(R.id.ly_title_wtqk);
        ly_title_wtqk.setOnClickListener(this);
        iv_level_wtqk = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_level_wtqk);
        iv_level_wtqk.setOnClickListener(this);
        ly_content_wtqk = mDailyTaskTbListLayout.findViewById(R.id.ly_content_wtqk);
        ly_content_wtqk.setOnClickListener(this);

        tv_ywt = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_ywt);
        tv_ywt.setOnClickListener(this);
        tv_wwt = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_wwt);
        tv_wwt.setOnClickListener(this);
        tv_whs = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_whs);
        tv_whs.setOnClickListener(this);


        //来源
        ly_title_dczf_sjly = mDailyTaskTbListLayout.findViewById(R.id.ly_title_dczf_sjly);
        ly_title_dczf_sjly.setOnClickListener(this);
        iv_level_dczf_sjly = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_level_dczf_sjly);
        ly_content_dczf_sjly = mDailyTaskTbListLayout.findViewById(R.id.ly_content_dczf_sjly);

        tv_dczf_wyxz = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_dczf_wyxz);
        tv_dczf_wyxz.setOnClickListener(this);
        tv_dczf_nyxf = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_dczf_nyxf);
        tv_dczf_nyxf.setOnClickListener(this);
        tv_dczf_wyxs = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_dczf_wyxs);
        tv_dczf_wyxs.setOnClickListener(this);
        //任务类型
        ly_title_dczf_tasktype = mDailyTaskTbListLayout.findViewById(R.id.ly_title_dczf_tasktype);
        iv_dczf_tasktype = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_dczf_tasktype);
        ly_content_dczf_tasktype = mDailyTaskTbListLayout.findViewById(R.id.ly_content_dczf_tasktype);

        tv_dczf_all = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_dczf_all);
        tv_dczf_my = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_dczf_my);

        ly_title_dczf_tasktype.setOnClickListener(this);
        tv_dczf_all.setOnClickListener(this);
        tv_dczf_my.setOnClickListener(this);
        //调查状态
        ly_title_dczf_status_dc = mDailyTaskTbListLayout.findViewById(R.id.ly_title_dczf_status);
        iv_dczf_status_dc = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_dczf_level_status);
        ly_content_dczf_status_dc = mDailyTaskTbListLayout.findViewById(R.id.ly_content_dczf_status);

        tv_dczf_status_wdc = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_dczf_wdc);
        tv_dczf_status_ydc = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_dczf_ydc);
        tv_dczf_status_bcdc = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_dczf_bcdc);

        ly_title_dczf_status_dc.setOnClickListener(this);
        tv_dczf_status_wdc.setOnClickListener(this);
        tv_dczf_status_ydc.setOnClickListener(this);
        tv_dczf_status_bcdc.setOnClickListener(this);
        //提交状态
        ly_title_dczf_status_tj = mDailyTaskTbListLayout.findViewById(R.id.ly_title_dczf_status_tj);
        iv_dczf_status_tj = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_dczf_level_status_tj);
        ly_content_dczf_status_tj = mDailyTaskTbListLayout.findViewById(R.id.ly_content_dczf_status_tj);

        tv_dczf_status_wtj = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_dczf_wtj);
        tv_dczf_status_ytj = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_dczf_ytj);
        ly_title_dczf_status_tj.setOnClickListener(this);
        tv_dczf_status_wtj.setOnClickListener(this);
        tv_dczf_status_ytj.setOnClickListener(this);
        //lzgd 类型
        ly_title_lzgd_type = mDailyTaskTbListLayout.findViewById(R.id.ly_title_lzgd_type);
        iv_level_lzgd_type = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_level_lzgd_type);
        ly_content_lzgd_type = mDailyTaskTbListLayout.findViewById(R.id.ly_content_lzgd_type);

        tv_lzgd_type_tb = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_lzgd_type_tb);
        tv_lzgd_type_fw = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_lzgd_type_fw);
        tv_lzgd_type_tb.setOnClickListener(this);
        tv_lzgd_type_fw.setOnClickListener(this);
        //批次
        ly_title_dczf_batch = mDailyTaskTbListLayout.findViewById(R.id.ly_title_dczf_batch);
        iv_dczf_batch = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_dczf_batch);
        ly_content_dczf_batch = mDailyTaskTbListLayout.findViewById(R.id.ly_content_dczf_batch);
        recycler_view_batch = (RecyclerView) mDailyTaskTbListLayout.findViewById(R.id.recycler_view_batch);
        recycler_view_batch.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        ly_title_dczf_batch.setOnClickListener(this);

        // Chip groups per business, in panel order. The first four status chips are shared by
        // businesses "2" to "5". setData removes the two lzgd type chips from the dczf group for
        // business "7".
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

        dczfFilterViews.clear();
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
        dczfFilterViews.add(tv_lzgd_type_tb);
        dczfFilterViews.add(tv_lzgd_type_fw);

        // 下拉刷新：延时 1 秒后在主线程重新加载数据
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Observable.timer(1, TimeUnit.SECONDS).compose(RxJavaUtil.transformerToMain()).
                        subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) {
                                initDatas();
                                // The spinner stops right after the reload call returns; for "1"
                                // and "6" that can be before the drone check finishes.
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });
            }
        });

        // The sort icon, clicks, state choices and receivers are ready before setData runs.
        refreshTimeSortView();
        initClick();
        initStateData();
        initBroadcast();
        // Recreated here because destroyLayout disposes and nulls it.
        if (null == compositeDisposable || compositeDisposable.isDisposed())
            compositeDisposable = new CompositeDisposable();
    }

    /**
     * Appends the next page of 20 for the current business. The page index is the list size
     * divided by 20; for example 40 loaded rows request page 2. Business "1" queries on an Rx
     * worker, while the others query on the calling thread. Each successful branch ends the
     * loading state and sets load-more by whether a full page came back.
     */
    private void loadMoreDatas() {
        // 一本任务
        if ("1".equals(mTaskBiz.getId())) {
            int currentPage;
            // Captured before any append, so the request asks for the page that follows the rows
            // already shown.
            currentPage = galleries.size() / 20;
            Disposable disposable = Observable.create(new ObservableOnSubscribe<List<Gallery>>() {
                @Override
                public void subscribe(ObservableEmitter<List<Gallery>> e) {
                    List<Gallery> dataList = new ArrayList<>();
                    int result = GalleryDao.getInstance(mContext).loadGalleries(mTaskPrj.getId(), timeSortType, currentState, et_searchkey.getText().toString().trim(), currentPage, dataList, strErr);
                    if (result != -1) {
                        e.onNext(dataList);
                        e.onComplete();
                    } else
                        e.onError(new Throwable(strErr.toString()));
                }
            }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<List<Gallery>>() {
                @Override
                public void accept(List<Gallery> c) {
                    // With no rows, offline or without network, the page is appended as it is and
                    // a toast explains a skipped drone check. An empty page while online and
                    // connected shows no toast.
                    if (c == null || c.size() == 0 || !mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)) {
                        loadMoreAdapter.loadingComplete();
                        // Adapter changes are deferred with post while the RecyclerView is
                        // computing layout, because notifying during layout is not allowed. The
                        // same pattern repeats in every branch below.
                        if (recyclerView.isComputingLayout()) {
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Load-more stays on only for a full page of 20. The rows are
                                    // appended and setItems is called again with the grown list.
                                    if (c.size() != 20)
                                        loadMoreAdapter.setLoadMore(false);//显示"没有更多数据了"
                                    else
                                        loadMoreAdapter.setLoadMore(true);//显示"加载更多"
                                    galleries.addAll(c);
                                    commonAdapter.setItems(galleries);
                                    loadMoreAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            if (c.size() != 20)
                                loadMoreAdapter.setLoadMore(false);//显示"没有更多数据了"
                            else
                                loadMoreAdapter.setLoadMore(true);//显示"加载更多"

                            galleries.addAll(c);
                            commonAdapter.setItems(galleries);
                            loadMoreAdapter.notifyDataSetChanged();
                        }

                        if (mApp.isOnlineLogin()) {
                            if (!ConnectUtil.isNetworkConnected(mContext)) {
                                ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                            }
                        } else {
                            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                        }
                    } else {
                        final HashMap<String, Long> droneMap = new HashMap<>();
                        //同步已出任务批次时间
                        final StringBuilder ids = new StringBuilder();
                        for (Gallery gallery : c) {
                            ids.append(gallery.getId()).append(",");
                        }
                        // Removes the trailing comma; for example "a,b," becomes "a,b".
                        if (ids.length() > 0)
                            ids.deleteCharAt(ids.length() - 1);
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
                                // The server call runs on a worker; UI updates go back through
                                // runOnUiThread.
                                final boolean droneTime = mApp.getSurveyLogic().getDroneTime(ids.toString(), droneMap, strErr);
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mProgress != null && mProgress.isShowing()) {
                                            mProgress.dismiss();
                                        }
                                        if (!droneTime) {
                                            if (loadMoreAdapter != null) {
                                                loadMoreAdapter.loadingComplete();
                                            }
                                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                                        } else {
                                            for (Gallery gallery : c) {
                                                // Same drone refresh as initDatas for business "1".
                                                // A newer server time sets drone state 1, stores the
                                                // time, rechecks the tb state, stamps the modify
                                                // time, moves state 2 to 3 and stores the row as a
                                                // ybrw tb.
                                                if (gallery.getDroneTime() < StringUtil.getLong(String.valueOf(droneMap.get(gallery.getId())), 0)) {
                                                    //测区状态1：变更,2:恢复
                                                    gallery.setDroneState(1);
                                                    gallery.setDroneTime(StringUtil.getLong(String.valueOf(droneMap.get(gallery.getId())), 0));
                                                    GalleryDao.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime(mTaskBiz.getId(), gallery.getId(), gallery.getDroneState(), gallery.getDroneTime(), strErr);
                                                    //检查图斑调查状态
                                                    TaskPrj dummyTaskPrj = new TaskPrj();
                                                    dummyTaskPrj.setBizId("1");
                                                    int mediaCount = GalleryDao.getInstance(mContext).getMediaSizeByGalleryIdFromDb(gallery.getId(), strErr);
                                                    Constant.checkTaskTbStateAfterInfoChange(gallery, dummyTaskPrj, mediaCount);
                                                    String nowName = String.valueOf(System.currentTimeMillis());
                                                    boolean result = GalleryDao.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), nowName, strErr);
                                                    if (!result) {
                                                        Log.e("haha", "backBtnClick: " + String.valueOf(strErr));
                                                    }
                                                    if (gallery.getTaskState() == 2) {
                                                        if (!(GalleryDao.getInstance(mContext).changeTaskTbStateFromApplied(gallery.getId(), gallery.getBizid(), strErr))) {
                                                            Log.e("haha", "修改图斑调查状态失败: " + String.valueOf(strErr));
                                                        } else {
                                                            gallery.setTaskState(3);
                                                        }
                                                    }

                                                    GalleryDao.getInstance(mContext).insertYbrwTbToDb(gallery, strErr);
                                                }
                                            }
                                            if (loadMoreAdapter != null) {
                                                loadMoreAdapter.loadingComplete();
                                                //是否处于计算唰新的过程中
                                                if (recyclerView.isComputingLayout()) {
                                                    recyclerView.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (c.size() != 20)
                                                                loadMoreAdapter.setLoadMore(false);//显示"没有更多数据了"
                                                            else
                                                                loadMoreAdapter.setLoadMore(true);//显示"加载更多"
                                                            galleries.addAll(c);
                                                            commonAdapter.setItems(galleries);
                                                            loadMoreAdapter.notifyDataSetChanged();
                                                        }
                                                    });
                                                } else {
                                                    if (c.size() != 20)
                                                        loadMoreAdapter.setLoadMore(false);//显示"没有更多数据了"
                                                    else
                                                        loadMoreAdapter.setLoadMore(true);//显示"加载更多"
                                                    galleries.addAll(c);
                                                    commonAdapter.setItems(galleries);
                                                    loadMoreAdapter.notifyDataSetChanged();
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        });

                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable e) {
                    // A database error arrives through onError: the footer stops and the error is
                    // shown.
                    if (loadMoreAdapter != null) {
                        loadMoreAdapter.loadingComplete();
                    }
                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
            // Kept so destroyLayout can dispose a page load still in flight.
            compositeDisposable.add(disposable);
        } else if ("2".equals(mTaskBiz.getId())) {
            // Businesses "2" to "5", "-7" and "7" fetch the page synchronously with the same
            // filter inputs as initDatas and append it. A -1 result leaves the list unchanged and
            // shows the error.
            int currentPage = taskWjbsPrjs.size() / 20;
            int size = 0;
            List<TaskWjbsPrj> dataList = new ArrayList<>();
            size = GalleryDao.getInstance(mContext.getApplicationContext()).loadWjbsPrjs(dataList, mFilterBean, et_searchkey.getText().toString().trim(), currentPage, strErr);
            if (size == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.loadingComplete();
                }
            } else {
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.loadingComplete();
                    //是否处于计算唰新的过程中
                    if (recyclerView.isComputingLayout()) {
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (dataList.size() == 20)
                                    loadMoreAdapter.setLoadMore(true);//显示"加载更多"
                                else
                                    loadMoreAdapter.setLoadMore(false);//显示"没有更多数据了"
                                taskWjbsPrjs.addAll(dataList);
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        if (dataList.size() == 20)
                            loadMoreAdapter.setLoadMore(true);//显示"加载更多"
                        else
                            loadMoreAdapter.setLoadMore(false);//显示"没有更多数据了"
                        taskWjbsPrjs.addAll(dataList);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if ("3".equals(mTaskBiz.getId())) {
            int currentPage = taskXcPrjs.size() / 20;
            int size = 0;
            List<TaskXcJgPrj> dataList = new ArrayList<>();
            size = GalleryDao.getInstance(mContext.getApplicationContext()).queryRcxcPrjs(dataList, mFilterBean, et_searchkey.getText().toString().trim(), currentPage, strErr);
            if (size == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.loadingComplete();
                }
            } else {
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.loadingComplete();
                    //是否处于计算唰新的过程中
                    if (recyclerView.isComputingLayout()) {
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (dataList.size() == 20)
                                    loadMoreAdapter.setLoadMore(true);//显示"加载更多"
                                else
                                    loadMoreAdapter.setLoadMore(false);//显示"没有更多数据了"

                                taskXcPrjs.addAll(dataList);
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        if (dataList.size() == 20)
                            loadMoreAdapter.setLoadMore(true);//显示"加载更多"
                        else
                            loadMoreAdapter.setLoadMore(false);//显示"没有更多数据了"

                        taskXcPrjs.addAll(dataList);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if ("4".equals(mTaskBiz.getId())) {
            int currentPage = taskJgPrjs.size() / 20;
            int size = 0;
            List<TaskXcJgPrj> dataList = new ArrayList<>();
            size = GalleryDao.getInstance(mContext.getApplicationContext()).loadXmjgPrjs(dataList, mFilterBean, et_searchkey.getText().toString().trim(), currentPage, strErr);
            if (size == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.loadingComplete();
                }
            } else {
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.loadingComplete();
                    //是否处于计算唰新的过程中
                    if (recyclerView.isComputingLayout()) {
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (dataList.size() == 20)
                                    loadMoreAdapter.setLoadMore(true);//显示"加载更多"
                                else
                                    loadMoreAdapter.setLoadMore(false);//显示"没有更多数据了"

                                taskJgPrjs.addAll(dataList);
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        if (dataList.size() == 20)
                            loadMoreAdapter.setLoadMore(true);//显示"加载更多"
                        else
                            loadMoreAdapter.setLoadMore(false);//显示"没有更多数据了"

                        taskJgPrjs.addAll(dataList);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if ("5".equals(mTaskBiz.getId())) {
            int currentPage = taskXfjbPrjs.size() / 20;
            int size = 0;
            List<TaskXfjbPrj> dataList = new ArrayList<>();
            size = GalleryDao.getInstance(mContext.getApplicationContext()).queryXfjbPrjs(dataList, mFilterBean, et_searchkey.getText().toString().trim(), currentPage, strErr);
            if (size == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.loadingComplete();
                }
            } else {
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.loadingComplete();
                    //是否处于计算唰新的过程中
                    if (recyclerView.isComputingLayout()) {
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (dataList.size() == 20)
                                    loadMoreAdapter.setLoadMore(true);//显示"加载更多"
                                else
                                    loadMoreAdapter.setLoadMore(false);//显示"没有更多数据了"

                                taskXfjbPrjs.addAll(dataList);
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        if (dataList.size() == 20)
                            loadMoreAdapter.setLoadMore(true);//显示"加载更多"
                        else
                            loadMoreAdapter.setLoadMore(false);//显示"没有更多数据了"

                        taskXfjbPrjs.addAll(dataList);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if ("6".equals(mTaskBiz.getId())) {
            int currentPage = taskDczfPrjs.size() / 20;
            int size = 0;
            List<TaskDczfPrj> dataList = new ArrayList<>();
            size = GalleryDao.getInstance(mContext.getApplicationContext()).getDczfPrjs(dataList, mFilterBean, batchFilterList, et_searchkey.getText().toString().trim(), currentPage, strErr);
            if (size == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.loadingComplete();
                }
            } else {
                // Business "6" skips the drone check for an empty page, offline or without
                // network, and appends directly.
                if (dataList.size() == 0 || !mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)) {
                    if (loadMoreAdapter != null) {
                        loadMoreAdapter.loadingComplete();
                        //是否处于计算唰新的过程中
                        if (recyclerView.isComputingLayout()) {
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (dataList.size() == 20)
                                        loadMoreAdapter.setLoadMore(true);//显示"加载更多"
                                    else
                                        loadMoreAdapter.setLoadMore(false);//显示"没有更多数据了"

                                    taskDczfPrjs.addAll(dataList);
                                    loadMoreAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            if (dataList.size() == 20)
                                loadMoreAdapter.setLoadMore(true);//显示"加载更多"
                            else
                                loadMoreAdapter.setLoadMore(false);//显示"没有更多数据了"

                            taskDczfPrjs.addAll(dataList);
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                    }
                    if (mApp.isOnlineLogin()) {
                        if (!ConnectUtil.isNetworkConnected(mContext)) {
                            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                        }
                    } else {
                        ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    }
                } else {
                    //同步无人机出测数据
                    final HashMap<String, Long> droneMap = new HashMap<>();
                    //同步已出任务批次时间
                    final StringBuilder ids = new StringBuilder();
                    for (TaskDczfPrj taskDczfPrj : dataList) {
                        ids.append(taskDczfPrj.getGalleryId()).append(",");
                    }
                    if (ids.length() > 0)
                        ids.deleteCharAt(ids.length() - 1);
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
                            final boolean droneTime = mApp.getSurveyLogic().getDroneTime(ids.toString(), droneMap, strErr);
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mProgress != null && mProgress.isShowing()) {
                                        mProgress.dismiss();
                                    }
                                    if (!droneTime) {
                                        if (loadMoreAdapter != null) {
                                            loadMoreAdapter.loadingComplete();
                                        }
                                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                                    } else {
                                        // Same drone refresh as initDatas for business "6", except
                                        // that at the end the project state is reloaded with
                                        // loadPrjState rather than written with updateDczfPrj.
                                        for (TaskDczfPrj taskDczfPrj : dataList) {
                                            if (taskDczfPrj.getDroneTime() < StringUtil.getLong(String.valueOf(droneMap.get(taskDczfPrj.getGalleryId())), 0)) {
                                                //测区状态1：变更,2:恢复
                                                taskDczfPrj.setDroneState(1);
                                                taskDczfPrj.setDroneTime(StringUtil.getLong(String.valueOf(droneMap.get(taskDczfPrj.getGalleryId())), 0));
                                                GalleryDao.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime(mTaskBiz.getId(), taskDczfPrj.getGalleryId(), taskDczfPrj.getDroneState(), taskDczfPrj.getDroneTime(), strErr);
                                                //检查图斑调查状态
                                                TaskDczfTb taskDczfTb = new TaskDczfTb();
                                                GalleryDao.getInstance(mContext.getApplicationContext()).getDczfTbsByPrjId(taskDczfPrj.getId(), taskDczfTb, strErr);
                                                int mediaCount = GalleryDao.getInstance(mContext).getMediaSizeByGalleryIdFromDb(taskDczfTb.getId(), strErr);
                                                Constant.checkTaskTbStateAfterInfoChange(taskDczfTb, taskDczfPrj, mediaCount);
                                                String nowName = String.valueOf(System.currentTimeMillis());
                                                boolean result = GalleryDao.getInstance(mContext).updateLastModifyTimeByID(taskDczfTb.getBizid(), taskDczfTb.getId(), nowName, strErr);
                                                if (!result) {
                                                    Log.e("haha", "backBtnClick: " + String.valueOf(strErr));
                                                }
                                                taskDczfPrj.setMyTask(true);
                                                if (!(GalleryDao.getInstance(mContext).insertDczfPrj(taskDczfPrj, true, strErr))) {
                                                }
                                                GalleryDao.getInstance(mContext).saveDczfTb(taskDczfTb, true, strErr);
                                                GalleryDao.getInstance(mContext).loadPrjState(taskDczfPrj, strErr);
                                            }
                                        }
                                        if (loadMoreAdapter != null) {
                                            loadMoreAdapter.loadingComplete();
                                            //是否处于计算唰新的过程中
                                            if (recyclerView.isComputingLayout()) {
                                                recyclerView.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (dataList.size() == 20)
                                                            loadMoreAdapter.setLoadMore(true);//显示"加载更多"
                                                        else
                                                            loadMoreAdapter.setLoadMore(false);//显示"没有更多数据了"

                                                        taskDczfPrjs.addAll(dataList);
                                                        loadMoreAdapter.notifyDataSetChanged();
                                                    }
                                                });
                                            } else {
                                                if (dataList.size() == 20)
                                                    loadMoreAdapter.setLoadMore(true);//显示"加载更多"
                                                else
                                                    loadMoreAdapter.setLoadMore(false);//显示"没有更多数据了"

                                                taskDczfPrjs.addAll(dataList);
                                                loadMoreAdapter.notifyDataSetChanged();
                                            }
                                        }
                                        // Counters are refreshed only on this path; the
                                        // direct-append path above leaves them unchanged.
                                        tv_dczf_num_all.setText("全部(" + GalleryDao.getInstance(mContext.getApplicationContext()).getDczfPrjSize(strErr) + ")");
                                        tv_dczf_num_xf.setText("核实任务(" + GalleryDao.getInstance(mContext.getApplicationContext()).getXfDczfPrjSize(strErr) + ")");
                                        tv_dczf_num_my.setText("我的(" + GalleryDao.getInstance(mContext.getApplicationContext()).getMyDczfPrjSize(strErr) + ")");
                                    }
                                }
                            });
                        }
                    });

                }
            }

        } else if ("-7".equals(mTaskBiz.getId())) {
            int currentPage = taskLzgdBeans.size() / 20;
            int size = 0;
            List<TaskLzgdBean> dataList = new ArrayList<>();
            size = GalleryDao.getInstance(mContext.getApplicationContext()).loadLzgdBeans(dataList, mFilterBean, batchFilterList, et_searchkey.getText().toString().trim(), currentPage, strErr);
            if (size == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.loadingComplete();
                }
            } else {
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.loadingComplete();
                    //是否处于计算唰新的过程中
                    if (recyclerView.isComputingLayout()) {
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (dataList.size() == 20)
                                    loadMoreAdapter.setLoadMore(true);//显示"加载更多"
                                else
                                    loadMoreAdapter.setLoadMore(false);//显示"没有更多数据了"

                                taskLzgdBeans.addAll(dataList);
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        if (dataList.size() == 20)
                            loadMoreAdapter.setLoadMore(true);//显示"加载更多"
                        else
                            loadMoreAdapter.setLoadMore(false);//显示"没有更多数据了"

                        taskLzgdBeans.addAll(dataList);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if ("7".equals(mTaskBiz.getId())) {
            int currentPage = taskJflzBeans.size() / 20;
            int size = 0;
            List<TaskJflzBean> dataList = new ArrayList<>();
            size = GalleryDao.getInstance(mContext.getApplicationContext()).loadJflzBeans(dataList, mFilterBean, batchFilterList, et_searchkey.getText().toString().trim(), currentPage, "", strErr);
            if (size == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.loadingComplete();
                }
            } else {
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.loadingComplete();
                    //是否处于计算唰新的过程中
                    if (recyclerView.isComputingLayout()) {
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (dataList.size() == 20)
                                    loadMoreAdapter.setLoadMore(true);//显示"加载更多"
                                else
                                    loadMoreAdapter.setLoadMore(false);//显示"没有更多数据了"

                                taskJflzBeans.addAll(dataList);
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        if (dataList.size() == 20)
                            loadMoreAdapter.setLoadMore(true);//显示"加载更多"
                        else
                            loadMoreAdapter.setLoadMore(false);//显示"没有更多数据了"

                        taskJflzBeans.addAll(dataList);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
    /**
     * Sets the filter label. It shows "有筛选" when a batch is selected or the filters hold something
     * beyond a lone tab filter; a single "我的" or "内业web端下发", or for "7" a single "图斑" or "房屋",
     * does not count. Example: ["我的"] shows "筛选", while ["我的" plus any chip label] shows "有筛选" and
     * the count banner for 3 seconds. mFilterBean must be non-null.
     */
    private void refreshFilterView(){
        List<BatchFilterBean> selectList = new ArrayList<>();
        for (BatchFilterBean bean : batchFilterList){
            if(bean.isSelect()){
                selectList.add(bean);
            }
        }
        if ((mFilterBean.getFilters() != null && mFilterBean.getFilters().size()>0 && !(mFilterBean.getFilters().size() == 1 && (mFilterBean.getFilters().contains("我的") || mFilterBean.getFilters().contains("内业web端下发")))
                && !(mFilterBean.getFilters().size() == 1 && "7".equals(mTaskBiz.getId()) && (mFilterBean.getFilters().contains("图斑") || mFilterBean.getFilters().contains("房屋")))) || selectList.size() > 0){
                tv_filter.setText("有筛选");
                tv_filter.setTextColor(Color.parseColor("#DD590F"));

            handler.removeCallbacks(hideNumView);
            tv_filter_num.setText("共筛选出"+count+"条");
            tv_filter_num.setVisibility(View.VISIBLE);
            handler.postDelayed(hideNumView,3000);
        }else{
            tv_filter.setText("筛选");
            tv_filter.setTextColor(Color.parseColor("#333333"));
            tv_filter_num.setVisibility(View.GONE);
        }

    }
    /**
     * Hides the dot and, for business "6" only, recomputes it. DczfMsgReceiver and setData call
     * this.
     */
    private void refreshNewMsgView(){
        view_new_msg.setVisibility(View.GONE);
        if("6".equals(mTaskBiz.getId())) {
            initDczfMsgData();
        }
    }

    /**
     * Desc shows the drop icon, Asc the rise icon, and anything else the neutral sort icon.
     */
    private void refreshTimeSortView() {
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

    /**
     * Search reloads the first page; initDatas reads the trimmed search text itself.
     */
    private void searchByName() {
        initDatas();
    }
    /**
     * Two-button confirm dialog. Its size is set after show, as the fractions 0.85 and 0.22 passed
     * to MessageDialog2.
     */
    private void showConfirmDlg(String msg, MessageDialog2.OnMessageListener listener) {
        MessageDialog2 dlg = new MessageDialog2(mContext, null, msg, 2);
        dlg.setListener(listener);
        dlg.setButtonTexts("否", "是");
        dlg.show();
        dlg.setSize(0.85, 0.22);
    }
    /**
     * Single-choice state popup for business "1". Picking an unselected state clears the others,
     * stores it as currentState and reloads; picking the selected one changes nothing. Either way
     * the popup closes 50 ms later.
     */
    private void showFilterPopWindow(View view){
        View popview = LayoutInflater.from(mContext).inflate(R.layout.task_filter_state_layout, null);
        RecyclerView recyclerView = (RecyclerView) popview.findViewById(R.id.task_filter_state_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // Full-screen, focusable popup; tapping its background dismisses it.
        final PopupWindow popupWindow = new PopupWindow(popview, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);

        final TaskPrjStateAdapter taskstateadapter = new TaskPrjStateAdapter(stateList);
        taskstateadapter.setOnItemClickListener(new TaskPrjStateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                if(!stateList.get(pos).isSel()){
                    for(TaskState state : stateList){
                        state.setSel(false);
                    }
                    stateList.get(pos).setSel(true);
                    taskstateadapter.notifyDataSetChanged();
                    currentState = stateList.get(pos);
                    initDatas();
                }
                // The dismiss is delayed 50 ms on a new Handler bound to the UI thread.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        popupWindow.dismiss();
                    }
                }, 50);

            }

        });
        recyclerView.setAdapter(taskstateadapter);
        popview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        PopupWindowUtil.showAsDropDown(popupWindow, view);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // On dismiss the label is recomputed from scratch: "有筛选" with the count banner if
                // any state is selected, plain "筛选" otherwise. Choosing "全部" also counts as a
                // selection.
                iv_filter.setSelected(false);
                tv_filter.setText("筛选");
                tv_filter.setTextColor(Color.parseColor("#333333"));
                tv_filter_num.setVisibility(View.GONE);
                for(TaskState state : stateList) {
                    if (state.isSel()) {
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
     * Share popup for one business "6" project and tb, shown full screen. Archive sharing needs a
     * drawn shape; a missing cloud query only brings a warning. It then needs network, online
     * login and an installed sharing app before templates are fetched on a worker.
     */
    private void showSharePopupWindow(View anchorView, final TaskPrj taskPrj, final Gallery gallery) {
        popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share, null);

        final ImageView ivShareArchive = (ImageView) popView.findViewById(R.id.iv_share_archive);
        final View lyShareArchive = popView.findViewById(R.id.ly_share_archive);
        final ImageView ivShareWebSite = (ImageView) popView.findViewById(R.id.iv_share_gallery);
        final View lyShareWebSite = popView.findViewById(R.id.ly_share_gallery);
        final View lyRefresh = popView.findViewById(R.id.ly_refresh);
        final View lyTemplate = popView.findViewById(R.id.ly_template);
        final RecyclerView recyclerView = (RecyclerView) popView.findViewById(R.id.recycler_view_share);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        final Button btnConfirm = (Button) popView.findViewById(R.id.btn_confirm);
        // Reset on every open. hasShape then follows either shape field, and the cloud check runs
        // only when there is a shape and a request id.
        hasCloud = false;
        hasShape = false;
        // 判断是否已勾绘图形
        if ((gallery.getShape() != null && !gallery.getShape().equals("")) || (gallery.getShape1() != null && !gallery.getShape1().equals(""))) {
            hasShape = true;
            // 判断是否已经做过云查询
            if (!TextUtils.isEmpty(gallery.getRequestId())) {
                CloudServiceRoot root = new CloudServiceRoot();
                root.setRequestId(gallery.getRequestId());
                if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(root, strErr)) {
                    // 判断数据是否可用
                    if (CollectionUtil.isNotEmpty(root.getCloudServices())) {
                        for (CloudService cloudServiceTemp : root.getCloudServices()) {
                            if (cloudServiceTemp.state == 1) {  // 有可用数据
                               hasCloud = true;
                               break;
                            }
                        }
                    }
                }
            }
        }

        // The archive button starts unselected and is marked selected while a request runs; every
        // early exit clears it again.
        lyShareArchive.setSelected(false);
        lyShareArchive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(hasShape) {
                    // The warning does not stop the flow; the checks below still run.
                    if(!hasCloud) {
                        ToastUtil.showMsgInCenterLong(mContext, "您还没有进行云查询");
                    }
                    lyShareArchive.setSelected(true);
                    if (!ConnectUtil.isNetworkConnected(mContext)) {
                        ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                        lyShareArchive.setSelected(false);
                        return;
                    }
                    if (!mApp.isOnlineLogin()) {
                        ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                        lyShareArchive.setSelected(false);
                        return;
                    }
                    // 检查本机是否安装了QQ或微信，未安装则无法分享
                    if (!ShareDialog.isAppInstalled(mContext, "com.tencent.mobileqq")
                            && !ShareDialog.isAppInstalled(mContext, "com.tencent.mobileqq")
                            && !ShareDialog.isAppInstalled(mContext, "com.tencent.mm")
                            && !ShareDialog.isAppInstalled(mContext, "com.tencent.minihd.qq")) {
                        ToastUtil.showMsgInCenterLong(mContext, "未安装QQ或者微信，无法分享");
                        lyShareArchive.setSelected(false);
                        return;
                    }
                    lyRefresh.setVisibility(View.VISIBLE);
                    lyTemplate.setVisibility(View.GONE);
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        public void run() {
                            // Templates are fetched into beanList on a worker. None gives a toast.
                            // Exactly one dismisses the popup and generates the archive with it,
                            // if the popup is still showing. More than one shows a list where
                            // tapping an entry clears the others, and confirm generates with the
                            // selected template.
                            final boolean ret = mApp.getSurveyLogic().getArchiveTemplate(3,"6",beanList,strErr);
                            ThreadUtil.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    lyRefresh.setVisibility(View.GONE);
                                    if(!ret){
                                        ToastUtil.showMsgInCenterLong(mContext,"获取模板失败："+strErr.toString());
                                        lyShareArchive.setSelected(false);
                                    }else {
                                        if (beanList.size() <= 0) {
                                            ToastUtil.showMsgInCenterLong(mContext, "没有获取到模板");
                                            lyShareArchive.setSelected(false);
                                        } else if (beanList.size() == 1) {
                                            // With one template, generation starts only if the
                                            // popup is still open, and dismissing it comes first.
                                            if (popupShareWindow != null && popupShareWindow.isShowing()) {
                                                popupShareWindow.dismiss();
                                                // 获取档案
                                                downloadGalleryPdf(taskPrj, gallery, beanList.get(0));
                                            }
                                        } else {
                                            lyTemplate.setVisibility(View.VISIBLE);
                                            adapter = new com.wenld.multitypeadapter.CommonAdapter(mContext, ArchiveTemplateBean.class, R.layout.item_archive_template_layout) {
                                                @Override
                                                protected void convert(ViewHolder holder, Object item, int position) {
                                                    bindArchiveTemplateItem(holder, (ArchiveTemplateBean) item, position);
                                                }


                                                protected void bindArchiveTemplateItem(final ViewHolder holder, final ArchiveTemplateBean archiveTemplate, final int position) {
                                                    final TextView tvTemplateName = (TextView) holder.getView(R.id.tv_template_name);
                                                    final ImageView ivTemplateSelect = (ImageView) holder.getView(R.id.iv_template_select);

                                                    tvTemplateName.setText(archiveTemplate.getName());
                                                    ivTemplateSelect.setSelected(archiveTemplate.isSelected());
                                                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            for (ArchiveTemplateBean bean : beanList) {
                                                                if (bean.isSelected()) {
                                                                    bean.setSelected(false);
                                                                }
                                                            }
                                                            archiveTemplate.setSelected(true);
                                                            adapter.notifyDataSetChanged();
                                                        }
                                                    });
                                                }
                                            };
                                            adapter.setItems(beanList);
                                            recyclerView.setAdapter(adapter);
                                            btnConfirm.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // Confirm uses the first selected template; with
                                                    // none selected nothing happens.
                                                    for (final ArchiveTemplateBean template : beanList) {
                                                        if (template.isSelected()) {
                                                            popupShareWindow.dismiss();
                                                            // 进入获取档案
                                                            downloadGalleryPdf(taskPrj, gallery, template);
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
                } else  {
                    ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后后进行档案分享");
                }


            }
        });
        lyShareWebSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Website sharing closes the popup and, for business "6", opens ShareActivity with
                // mode 5, the project and the tb.
                popupShareWindow.dismiss();
                if("6".equals(mTaskBiz.getId())) {
                    ShareActivity.start(mContext,5,(TaskDczfPrj) taskPrj,(TaskDczfTb) gallery);
                }
            }
        });
        // Tapping the popup background closes it.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupShareWindow.dismiss();
            }
        });
        popupShareWindow = new PopupWindow(popView, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);
        popupShareWindow.setFocusable(true);
        popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Anchored at the top-left with zero offsets, so the full-screen popup covers the list.
        popupShareWindow.showAtLocation(anchorView, Gravity.START | Gravity.TOP, 0, 0);
    }


    /**
     * Unregisters each receiver that is registered and nulls it, so initBroadcast registers fresh
     * ones next time.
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
        if (mDczfMsgBroadcastReceiver != null) {
            mContext.unregisterReceiver(mDczfMsgBroadcastReceiver);
            mDczfMsgBroadcastReceiver = null;
        }
    }

    /**
     * Adds the root view to the container when it is not there, inflating it first if it was
     * destroyed. A view that is already attached is only made visible again, as after
     * hiddenLayout.
     */
    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, mDailyTaskTbListLayout)) {
            if (mDailyTaskTbListLayout == null) {
                // 初始化UI控件
                initUI();
            }
            ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mDailyTaskTbListLayout, p);
        } else {
            mDailyTaskTbListLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Back tears the screen down completely before BaseLayout handles the navigation.
     */
    @Override
    public void backBtnClick() {
        // 销毁界面相关数据
        destroyLayout();
        super.backBtnClick();
    }

    /**
     * 销毁界面相关数据
     */
    @Override
    public void destroyLayout() {
        // Hides the keyboard, removes and drops the root view so the next show inflates it again,
        // disposes pending Rx work, unregisters the receivers and resets business, filters, sort,
        // states and batches. stateList becomes null and initStateData rebuilds it on the next
        // initUI.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);// 隐藏软键盘
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView()
                        .getWindowToken(),
                0);
        if (mDailyTaskTbListLayout != null) {
            mUiContainer.removeView(mDailyTaskTbListLayout);
            mDailyTaskTbListLayout = null;
        }
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }
        unregistBroadcast();
        mTaskBiz = null;
        mTaskPrj = null;
        loadMoreAdapter = null;
        commonAdapter = null;
        timeSortType = DEF_TIME_SORTTYPE;
        currentState = null;
        stateList = null;
        mFilterBean = null;
        wjbsFilterViews.clear();
        rcxcFilterViews.clear();
        xmjgFilterViews.clear();
        xfjbFilterViews.clear();
        dczfFilterViews.clear();
        count = 0;
        batchFilterList.clear();
        selectBatchFilterList.clear();
    }

    @Override
    public void hiddenLayout() {
        // Hides the keyboard and the root view but keeps all state, so returning from the detail
        // or map screen can show the same list again through showLayoutFromStack.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);// 隐藏软键盘
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView()
                        .getWindowToken(),
                0);
        if (mDailyTaskTbListLayout != null) {
            mDailyTaskTbListLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        // Not visible when never built or already destroyed.
        if (mDailyTaskTbListLayout == null) {
            return false;
        } else {
            return mDailyTaskTbListLayout.getVisibility() == View.VISIBLE;
        }
    }

    /**
     * Handles the filter panel. A tap on the background closes it, OK applies the choices and
     * reset clears them. Section headers expand or collapse their content with an arrow, and each
     * chip toggles its own selected state; toggling alone changes no query.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Hides the panel without applying the chips; their selected states stay until the
            // panel is reopened and restored from the filter.
            case R.id.filter_frame:
                if (filterFrame.getVisibility() == View.VISIBLE) {
                    filterFrame.setVisibility(View.GONE);
                }
                break;
            // OK turns the selected chips into the filter list for the business. "6" and "-7"
            // carry over "我的" when the tab set it. "7" appends "图斑" or "房屋" after the chips,
            // depending on the selected tab. Then the panel closes, page 0 reloads and the label
            // updates.
            case R.id.ok:
                if ("2".equals(mTaskBiz.getId())) {
                    wjbsFilterStr.clear();
                    for (View filterView : wjbsFilterViews) {
                        if (filterView.isSelected()) {
                            wjbsFilterStr.add(((TextView) filterView).getText().toString().trim());
                        }
                    }
                    mFilterBean.setFilters(wjbsFilterStr);
                } else if ("3".equals(mTaskBiz.getId())) {
                    rcxcFilterStr.clear();
                    for (View filterView : rcxcFilterViews) {
                        if (filterView.isSelected()) {
                            rcxcFilterStr.add(((TextView) filterView).getText().toString().trim());
                        }
                    }
                    mFilterBean.setFilters(rcxcFilterStr);
                } else if ("4".equals(mTaskBiz.getId())) {
                    xmjgFilterStr.clear();
                    for (View filterView : xmjgFilterViews) {
                        if (filterView.isSelected()) {
                            xmjgFilterStr.add(((TextView) filterView).getText().toString().trim());
                        }
                    }
                    mFilterBean.setFilters(xmjgFilterStr);
                } else if ("5".equals(mTaskBiz.getId())) {
                    xfjbFilterStr.clear();
                    for (View filterView : xfjbFilterViews) {
                        if (filterView.isSelected()) {
                            xfjbFilterStr.add(((TextView) filterView).getText().toString().trim());
                        }
                    }
                    mFilterBean.setFilters(xfjbFilterStr);
                } else if ("6".equals(mTaskBiz.getId()) || "-7".equals(mTaskBiz.getId())) {
                    boolean is = mFilterBean != null && mFilterBean.getFilters() != null && mFilterBean.getFilters().contains("我的");
                    dczfFilterStr.clear();
                    if (is) {
                        dczfFilterStr.add("我的");
                    }
                    for (View filterView : dczfFilterViews) {
                        if (filterView.isSelected()) {
                            dczfFilterStr.add(((TextView) filterView).getText().toString().trim());
                        }
                    }
                    mFilterBean.setFilters(dczfFilterStr);
                } else if ("7".equals(mTaskBiz.getId())) {
                    dczfFilterStr.clear();
                    for (View filterView : dczfFilterViews) {
                        if (filterView.isSelected()) {
                            dczfFilterStr.add(((TextView) filterView).getText().toString().trim());
                        }
                    }
                    if (view_dczf_all.isSelected()) {
                        dczfFilterStr.add("图斑");
                    } else if (view_dczf_my.isSelected()) {
                        dczfFilterStr.add("房屋");
                    }
                    mFilterBean.setFilters(dczfFilterStr);
                }
                filterFrame.setVisibility(View.GONE);
                //拉取数据，刷新页面
                initDatas();
                refreshFilterView();
                break;
            // Reset clears the current business's chips and every batch selection but does not
            // reload; the cleared state applies once OK is pressed.
            case R.id.reset:
                if ("2".equals(mTaskBiz.getId())) {
                    for (View filterView : wjbsFilterViews) {
                        filterView.setSelected(false);
                    }
                } else if ("3".equals(mTaskBiz.getId())) {
                    for (View filterView : rcxcFilterViews) {
                        filterView.setSelected(false);
                    }
                } else if ("4".equals(mTaskBiz.getId())) {
                    for (View filterView : xmjgFilterViews) {
                        filterView.setSelected(false);
                    }
                } else if ("5".equals(mTaskBiz.getId())) {
                    for (View filterView : xfjbFilterViews) {
                        filterView.setSelected(false);
                    }
                } else if ("6".equals(mTaskBiz.getId()) || "-7".equals(mTaskBiz.getId())) {
                    for (View filterView : dczfFilterViews) {
                        filterView.setSelected(false);

                    }
                } else if ("7".equals(mTaskBiz.getId())) {
                    for (View filterView : dczfFilterViews) {
                        filterView.setSelected(false);
                    }
                }
                for (BatchFilterBean batchFilterBean : batchFilterList) {
                    batchFilterBean.setSelect(false);
                }
                if (batchFilterAdapter != null) {
                    batchFilterAdapter.notifyDataSetChanged();
                }
                break;
            // Section headers toggle their content: visible content collapses and shows the down
            // arrow, hidden content expands and shows the up arrow.
            case R.id.ly_title_dczf_status:
                if (ly_content_dczf_status_dc.getVisibility() == View.VISIBLE) {
                    ly_content_dczf_status_dc.setVisibility(View.GONE);
                    iv_dczf_status_dc.setImageResource(R.drawable.arror_down);
                } else {
                    ly_content_dczf_status_dc.setVisibility(View.VISIBLE);
                    iv_dczf_status_dc.setImageResource(R.drawable.arror_up);
                }
                break;
            case R.id.tv_dczf_wdc:
                tv_dczf_status_wdc.setSelected(!tv_dczf_status_wdc.isSelected());
                break;
            case R.id.tv_dczf_ydc:
                tv_dczf_status_ydc.setSelected(!tv_dczf_status_ydc.isSelected());
                break;
            case R.id.tv_dczf_bcdc:
                tv_dczf_status_bcdc.setSelected(!tv_dczf_status_bcdc.isSelected());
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
            case R.id.tv_dczf_wtj:
                tv_dczf_status_wtj.setSelected(!tv_dczf_status_wtj.isSelected());
                break;
            case R.id.tv_dczf_ytj:
                tv_dczf_status_ytj.setSelected(!tv_dczf_status_ytj.isSelected());
                break;
            case R.id.tv_wdc:
                tv_wdc.setSelected(!tv_wdc.isSelected());
                break;
            case R.id.tv_ydc:
                tv_ydc.setSelected(!tv_ydc.isSelected());
                break;
            case R.id.tv_ytj:
                tv_ytj.setSelected(!tv_ytj.isSelected());
                break;
            case R.id.tv_bcdtj:
                tv_bcdtj.setSelected(!tv_bcdtj.isSelected());
                break;
            case R.id.tv_wjbs_wyxz:
                tv_wjbs_wyxz.setSelected(!tv_wjbs_wyxz.isSelected());
                break;
            case R.id.tv_wjbs_xfzr:
                tv_wjbs_xfzr.setSelected(!tv_wjbs_xfzr.isSelected());
                break;
            case R.id.tv_gjgy:
                tv_gjgy.setSelected(!tv_gjgy.isSelected());
                break;
            case R.id.tv_zrbhq:
                tv_zrbhq.setSelected(!tv_zrbhq.isSelected());
                break;
            case R.id.tv_fjmsq:
                tv_fjmsq.setSelected(!tv_fjmsq.isSelected());
                break;
            case R.id.tv_slgy:
                tv_slgy.setSelected(!tv_slgy.isSelected());
                break;
            case R.id.tv_dzgy:
                tv_dzgy.setSelected(!tv_dzgy.isSelected());
                break;
            case R.id.tv_sdgy:
                tv_sdgy.setSelected(!tv_sdgy.isSelected());
                break;
            case R.id.tv_hygy:
                tv_hygy.setSelected(!tv_hygy.isSelected());
                break;
            case R.id.tv_zyhd:
                tv_zyhd.setSelected(!tv_zyhd.isSelected());
                break;
            case R.id.tv_yyssybhq:
                tv_yyssybhq.setSelected(!tv_yyssybhq.isSelected());
                break;
            case R.id.tv_qtstgnq:
                tv_qtstgnq.setSelected(!tv_qtstgnq.isSelected());
                break;
            case R.id.tv_kswfxc:
                tv_kswfxc.setSelected(!tv_kswfxc.isSelected());
                break;
            case R.id.tv_tdwfxc:
                tv_tdwfxc.setSelected(!tv_tdwfxc.isSelected());
                break;
            case R.id.tv_clbzdxc:
                tv_clbzdxc.setSelected(!tv_clbzdxc.isSelected());
                break;
            case R.id.tv_tdzzxm:
                tv_tdzzxm.setSelected(!tv_tdzzxm.isSelected());
                break;
            case R.id.tv_phjgxm:
                tv_phjgxm.setSelected(!tv_phjgxm.isSelected());
                break;
            case R.id.tv_nmjfxm:
                tv_nmjfxm.setSelected(!tv_nmjfxm.isSelected());
                break;
            case R.id.tv_wyxz:
                tv_wyxz.setSelected(!tv_wyxz.isSelected());
                break;
            case R.id.tv_xf:
                tv_xf.setSelected(!tv_xf.isSelected());
                break;
            case R.id.tv_ywt:
                tv_ywt.setSelected(!tv_ywt.isSelected());
                break;
            case R.id.tv_wwt:
                tv_wwt.setSelected(!tv_wwt.isSelected());
                break;
            case R.id.tv_whs:
                tv_whs.setSelected(!tv_whs.isSelected());
                break;
            case R.id.ly_title_dczf_tasktype:
                if (ly_content_dczf_tasktype.getVisibility() == View.VISIBLE) {
                    ly_content_dczf_tasktype.setVisibility(View.GONE);
                    iv_dczf_tasktype.setImageResource(R.drawable.arror_down);
                } else {
                    ly_content_dczf_tasktype.setVisibility(View.VISIBLE);
                    iv_dczf_tasktype.setImageResource(R.drawable.arror_up);
                }
                break;
            case R.id.tv_dczf_all:
                tv_dczf_all.setSelected(!tv_dczf_all.isSelected());
                break;
            case R.id.tv_dczf_my:
                tv_dczf_my.setSelected(!tv_dczf_my.isSelected());
                break;
            case R.id.ly_title_dczf_sjly:
                if (ly_content_dczf_sjly.getVisibility() == View.VISIBLE) {
                    ly_content_dczf_sjly.setVisibility(View.GONE);
                    iv_level_dczf_sjly.setImageResource(R.drawable.arror_down);
                } else {
                    ly_content_dczf_sjly.setVisibility(View.VISIBLE);
                    iv_level_dczf_sjly.setImageResource(R.drawable.arror_up);
                }
                break;
            case R.id.tv_dczf_wyxz:
                tv_dczf_wyxz.setSelected(!tv_dczf_wyxz.isSelected());
                break;
            case R.id.tv_dczf_nyxf:
                tv_dczf_nyxf.setSelected(!tv_dczf_nyxf.isSelected());
                break;
            case R.id.tv_dczf_wyxs:
                tv_dczf_wyxs.setSelected(!tv_dczf_wyxs.isSelected());
                break;
            // The two lzgd type chips exclude each other: selecting one deselects the other, and
            // both may be off.
            case R.id.tv_lzgd_type_tb:
                tv_lzgd_type_tb.setSelected(!tv_lzgd_type_tb.isSelected());
                if (tv_lzgd_type_tb.isSelected()) {
                    tv_lzgd_type_fw.setSelected(false);
                }
                break;
            case R.id.tv_lzgd_type_fw:
                tv_lzgd_type_fw.setSelected(!tv_lzgd_type_fw.isSelected());
                if (tv_lzgd_type_fw.isSelected()) {
                    tv_lzgd_type_tb.setSelected(false);
                }
                break;
            case R.id.ly_title_dczf_batch:
                if (ly_content_dczf_batch.getVisibility() == View.VISIBLE) {
                    ly_content_dczf_batch.setVisibility(View.GONE);
                    iv_dczf_batch.setImageResource(R.drawable.arror_down);
                } else {
                    ly_content_dczf_batch.setVisibility(View.VISIBLE);
                    iv_dczf_batch.setImageResource(R.drawable.arror_up);
                }
                break;
        }
    }

    /**
     * 刷新数据
     */
    public void refreshDatas() {
        //重新获取数据
        initDatas();
    }


	/**
	 * Sets the screen up for a business and optional project and loads its first page. showLayout
	 * must run first, because every view comes from initUI. It also asks MainActivity to sync task
	 * messages for the business, so mContext must be the MainActivity. The title is the business
	 * name for type 0 and otherwise the project name.
	 */
	public void setData(TaskBiz taskBiz, TaskPrj taskPrj,FilterBean fb) {
		mTaskBiz = taskBiz;
		((MainActivity)mContext).syncTaskMessages(mTaskBiz.getId());
		
		mTaskPrj = taskPrj;
		mFilterBean = fb;
		if (mTaskBiz.getType() == 0) {
			tv_title.setText(StringUtil.getString(mTaskBiz.getName(), ""));
		} else {
			tv_title.setText(StringUtil.getString(mTaskPrj.getPrjName(), ""));
		}

		if ("5".equals(mTaskBiz.getId())) {
			et_searchkey.setHint("请输入编号");
		} else if ("6".equals(mTaskBiz.getId())) {
			et_searchkey.setHint("请输入项目名称或项目位置");
		}else if ("1".equals(mTaskBiz.getId())) {
			et_searchkey.setHint("请输入图斑编号");
		}else if ("-7".equals(mTaskBiz.getId()) || "7".equals(mTaskBiz.getId())) {
			et_searchkey.setHint("请输入编号");
		} else {
			et_searchkey.setHint("请输入名称");
		}

		// Business "6" shows the issued and mine tabs. With no saved filter it defaults to
		// "内业web端下发", so the first load lists issued tasks.
		if ("6".equals(mTaskBiz.getId())) {
            view_sort_time.setVisibility(View.GONE);

			
			view_dczf_all.setVisibility(View.GONE);
			view_dczf_xf.setVisibility(View.VISIBLE);
			view_dczf_my.setVisibility(View.VISIBLE);

			tv_submit.setText("成果提交");
			
            if(mFilterBean!=null && !CollectionUtil.isEmpty(mFilterBean.getFilters())) {//有选择项，就显示上一次选择项
            	// A saved "我的" is recognised through the text of the str_dczf_filter_my resource,
            	// while the issued tab is matched by its literal text.
            	if(mFilterBean.getFilters().contains(mContext.getResources().getString(R.string.str_dczf_filter_my))) {
            		//我的
            		view_dczf_all.setSelected(false);
    				view_dczf_xf.setSelected(false);
    				view_dczf_my.setSelected(true);
            	}else if(mFilterBean.getFilters().contains("内业web端下发")) {
            		view_dczf_all.setSelected(false);
    				view_dczf_xf.setSelected(true);
    				view_dczf_my.setSelected(false);
            	}
            }else {//默认显示内业下发
            	if(mFilterBean==null) {
            		mFilterBean = new FilterBean();
            	}
            	if(mFilterBean.getFilters() == null) {
            		List<String> list = new ArrayList<>();
            		list.add("内业web端下发");
            		mFilterBean.setFilters(list);
            	}
            	if(mFilterBean.getFilters().size() == 0) {
            		mFilterBean.getFilters().add("内业web端下发");
            	}
            	view_dczf_all.setSelected(false);
            	view_dczf_xf.setSelected(true);
            	view_dczf_my.setSelected(false);
            }
		} else if("-7".equals(mTaskBiz.getId())){
            // Business "-7" shows the all and mine tabs and, without a saved filter, starts with
            // an empty filter list and the all tab selected.
            view_sort_time.setVisibility(View.GONE);

			
			view_dczf_all.setVisibility(View.VISIBLE);
			view_dczf_xf.setVisibility(View.GONE);
			view_dczf_my.setVisibility(View.VISIBLE);
            tv_submit.setText("成果提交");
            
            if(mFilterBean!=null && !CollectionUtil.isEmpty(mFilterBean.getFilters())) {//有选择项，就显示上一次选择项
            	if(mFilterBean.getFilters().contains(mContext.getResources().getString(R.string.str_dczf_filter_my))) {
            		//我的
            		view_dczf_all.setSelected(false);
    				view_dczf_xf.setSelected(false);
    				view_dczf_my.setSelected(true);
            	}else if(mFilterBean.getFilters().contains("内业web端下发")) {
            		view_dczf_all.setSelected(false);
    				view_dczf_xf.setSelected(true);
    				view_dczf_my.setSelected(false);
            	}
            }else {//默认显示全部
            	if(mFilterBean==null) {
            		mFilterBean = new FilterBean();
            	}
            	if(mFilterBean.getFilters() == null) {
            		List<String> list = new ArrayList<>();
            		mFilterBean.setFilters(list);
            	}
            	
            	view_dczf_all.setSelected(true);
            	view_dczf_xf.setSelected(false);
            	view_dczf_my.setSelected(false);
            }
		} else if("7".equals(mTaskBiz.getId())){
            // Business "7" has no lzgd type chips, so they are removed from the dczf group before
            // OK, reset or reopening reads it. Its tabs switch between "图斑" and "房屋" rows, and the
            // all tab is selected by default.
            dczfFilterViews.remove(tv_lzgd_type_tb);
            dczfFilterViews.remove(tv_lzgd_type_fw);
            view_sort_time.setVisibility(View.GONE);

			view_dczf_all.setVisibility(View.VISIBLE);
			view_dczf_xf.setVisibility(View.GONE);
			view_dczf_my.setVisibility(View.VISIBLE);
            tv_submit.setText("成果提交");
            
            if(mFilterBean!=null && !CollectionUtil.isEmpty(mFilterBean.getFilters())) {//有选择项，就显示上一次选择项
            	if(mFilterBean.getFilters().contains("图斑")) {
            		//全部
            		view_dczf_all.setSelected(true);
    				view_dczf_xf.setSelected(false);
    				view_dczf_my.setSelected(false);
            	}else if(mFilterBean.getFilters().contains("房屋")) {
            		view_dczf_all.setSelected(false);
    				view_dczf_xf.setSelected(false);
    				view_dczf_my.setSelected(true);
            	}else if(mFilterBean.getFilters().contains("内业web端下发")) {
            		view_dczf_all.setSelected(false);
    				view_dczf_xf.setSelected(true);
    				view_dczf_my.setSelected(false);
            	}
            }else {//默认显示全部
            	if(mFilterBean==null) {
            		mFilterBean = new FilterBean();
            	}
            	if(mFilterBean.getFilters() == null) {
            		List<String> list = new ArrayList<>();
            		mFilterBean.setFilters(list);
            	}
            	
            	
            	view_dczf_all.setSelected(true);
            	view_dczf_xf.setSelected(false);
            	view_dczf_my.setSelected(false);
            }
		} else {
			// Other businesses show the time sort and hide the three tabs and their divider.
			view_sort_time.setVisibility(View.VISIBLE);

			view_dczf_all.setVisibility(View.GONE);
			view_dczf_xf.setVisibility(View.GONE);
			view_dczf_my.setVisibility(View.GONE);
			view_dczf_divider.setVisibility(View.GONE);
            tv_submit.setText("提交成果");
		}

		// The create button appears only when the business allows adding items.
		if (mTaskBiz.canAddTb()) {
			view_new.setVisibility(View.VISIBLE);
			if(mTaskBiz.getId() != null && "5".equals(mTaskBiz.getId())) {
				tv_new.setText("新增信访记录");
			}else {
				tv_new.setText("新增地块");
			}
		} else {
			view_new.setVisibility(View.GONE);
		}

		// initRecycler runs before initDatas, so the first load fills the list the new adapter is
		// already bound to; the message dot is recomputed last.
		refreshFilterView();

		initRecycler();
		initDatas();
		refreshNewMsgView();

		// Only "-7" shows the lzgd type section in the filter panel, and only "7" the task type
		// section.
		if ("-7".equals(mTaskBiz.getId())) {
			ly_title_lzgd_type.setVisibility(View.VISIBLE);
			ly_content_lzgd_type.setVisibility(View.VISIBLE);
			tv_new.setText("新增房屋");
		} else if ("7".equals(mTaskBiz.getId())) {
			ly_title_lzgd_type.setVisibility(View.GONE);
			ly_content_lzgd_type.setVisibility(View.GONE);
			tv_new.setText("新增房屋");
		} else {
			ly_title_lzgd_type.setVisibility(View.GONE);
			ly_content_lzgd_type.setVisibility(View.GONE);
			tv_new.setText("新增地块");
		}
		
		if ("7".equals(mTaskBiz.getId())) {
			ly_title_dczf_tasktype.setVisibility(View.VISIBLE);
			ly_content_dczf_tasktype.setVisibility(View.VISIBLE);
		} else {
			ly_title_dczf_tasktype.setVisibility(View.GONE);
			ly_content_dczf_tasktype.setVisibility(View.GONE);
		}

		// Last, business "7" projects with an empty xzqdm get their region fields filled from the
		// server when online. This runs whatever the business is, but queries only jflz projects.
		handleOfflineData();
	}

	@Override
	public void showLayout() {
		// BaseLayout's showLayout runs first, then the view is added or shown again.
		super.showLayout();
		 addLayout();
	}

	@Override
	public void showLayoutFromStack() {
		// Returning from the stack only reattaches or re-shows the view; no data is reloaded here.
		addLayout();
	}

}
