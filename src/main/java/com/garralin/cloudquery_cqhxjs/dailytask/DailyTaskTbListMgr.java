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

public class DailyTaskTbListMgr extends BaseLayout implements View.OnClickListener {

    /**
     * Time sorting starts descending, because timeSortType is initialised from this constant.
     */
    private static final SortType DEF_TIME_SORTTYPE = SortType.Desc;

    private PopupWindow popupShareWindow;

    /**
     * SimpleDateFormat is not thread-safe, and this instance is shared by the whole layout, so
     * format only from one thread. It formats to the minute with no seconds, using the default
     * locale and time zone.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Left null at declaration. Adding a subscription before it is created throws a
     * NullPointerException. After dispose(), any disposable added later is disposed at once.
     */
    private CompositeDisposable compositeDisposable;

    private ViewGroup mDailyTaskTbListLayout;
    private BizRefreshReceiver mAddBroadcastReceiver;
    private com.wenld.multitypeadapter.a_2 adapter;
    private com.wenld.multitypeadapter.c.a_2 loadMoreAdapter;
    private DczfMsgReceiver mDczfMsgBroadcastReceiver;

    private BizDataRefreshReceiver mUploadBroadcastReceiver;
    private long lastServerDczfMsgTime;
    private int currentNum;
    private int totalSize;
    private int count;

    private ProgressDialog mProgress;

    private DataExportDialog uploadDialog;


    private View popView;

    private FilterBean mFilterBean = null;
    private List<BatchFilterBean> batchFilterList = new ArrayList<BatchFilterBean>();
    private List<BatchFilterBean> selectBatchFilterList = new ArrayList<BatchFilterBean>();
    private com.wenld.multitypeadapter.a_2<BatchFilterBean> batchFilterAdapter;

    private com.wenld.multitypeadapter.a_2 commonAdapter;

    private TaskBiz mTaskBiz;
    private boolean continueSyn = true;
    private boolean canShareDirect = true;

    private TaskPrj mTaskPrj;
    private List<Media> mediaList = new ArrayList<Media>();
    private boolean isArchiveSharing = false;
    private List<ArchiveTemplateBean> beanList = new ArrayList<ArchiveTemplateBean>();
    private String archiveTemplateId;
    private File archiveFile;
    private TaskPrj archivePrj;
    private Gallery archiveTb;
    private boolean hasCloud = false;
    private boolean hasShape = false;
    List<Gallery> uploadgalleries = new ArrayList<Gallery>();


    /**
     * Result codes for the archive step. The two values must stay distinct so a receiver of the
     * code can tell success from failure.
     */
    private static final int GALLERY_ARCHIVE_SUCCESS = 1;
    private static final int GALLERY_ARCHIVE_FAIL = 2;

    private FrameLayout filterFrame;
    private TextView tv_search;
    private TextView tv_filter_num;
    private SwipeRefreshLayout swipeRefreshLayout;

    private List<TaskState> stateList = new ArrayList<TaskState>();
    private TaskState currentState;

    private View backView;

    private List<View> wjbsFilterViews = new ArrayList<View>();
    private List<View> rcxcFilterViews = new ArrayList<View>();
    private List<View> xmjgFilterViews = new ArrayList<View>();
    private List<View> ybrwFilterViews = new ArrayList<View>();
    private List<View> xfjbFilterViews = new ArrayList<View>();
    private List<View> dczfFilterViews = new ArrayList<View>();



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

    private List<TaskWjbsPrj> taskWjbsPrjs = new ArrayList<TaskWjbsPrj>();
    private List<TaskXcJgPrj> taskXcPrjs = new ArrayList<TaskXcJgPrj>();
    private List<TaskXcJgPrj> taskJgPrjs = new ArrayList<TaskXcJgPrj>();
    private List<TaskXfjbPrj> taskXfjbPrjs = new ArrayList<TaskXfjbPrj>();
    private List<TaskDczfPrj> taskDczfPrjs = new ArrayList<TaskDczfPrj>();
    private List<TaskLzgdPrj> taskLzgdPrjs = new ArrayList<TaskLzgdPrj>();
    private List<TaskLzgdBean> taskLzgdBeans = new ArrayList<TaskLzgdBean>();

    private List<TaskJflzPrj> taskJflzPrjs = new ArrayList<TaskJflzPrj>();
    private List<TaskJflzBean> taskJflzBeans = new ArrayList<TaskJflzBean>();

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

    private SortType timeSortType = DEF_TIME_SORTTYPE;
    /**
     * Handler() binds to the Looper of the thread that builds this object, so the layout must be
     * constructed on a thread with a Looper (normally the main thread), or the constructor throws.
     */
    private Handler handler = new Handler();
    private TextView tv_whs;

    /**
     * Collects error text across several steps. Clear it before reuse, or earlier messages stay in
     * the output.
     */
    private StringBuffer strErr = new StringBuffer();
    private TextView tv_sdgy;
    private TextView tv_slgy;

    /**
     * Kept as one shared instance so that handler.removeCallbacks(hideNumView) can cancel a
     * pending hide before another one is posted.
     */
    private Runnable hideNumView = new Runnable() {
        @Override
        public void run() {
            // Uses GONE rather than INVISIBLE, so the count view gives up its space in the layout
            // while hidden.
            tv_filter_num.setVisibility(View.GONE);
        }
    };

    class DczfMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent){
            // Does nothing unless the current biz id is exactly "6". A null biz is skipped without
            // error.
            if(mTaskBiz!=null && "6".equals(mTaskBiz.getId())) {
            }
        }
    }

    // Reloads the list when the broadcast concerns the current biz
    class BizRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent){
            // A broadcast without a "bizid" extra yields null here and is ignored.
            String taskBiz = intent.getStringExtra("bizid");
            // Also ignored when no biz is selected or the selected biz has no id. These checks
            // must come before equals, which would otherwise throw a NullPointerException.
            if(taskBiz!=null && mTaskBiz!=null && mTaskBiz.getId()!=null) {
                // The match is exact and case-sensitive. Broadcasts for any other biz leave the
                // list untouched.
                if(mTaskBiz.getId().equals(taskBiz)) {
                    // Reloads the whole list from scratch, so repeated broadcasts each trigger a
                    // full reload.
                    initDatas();
                }
            }
        }
    }

    // Reloads the list when the broadcast concerns the current biz
    class BizDataRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent){
            // Mirrors BizRefreshReceiver: a missing "bizid" extra gives null, and the broadcast is
            // skipped.
            String taskBiz = intent.getStringExtra("bizid");
            // A null biz or null id skips the reload, and guards the equals call below.
            if(taskBiz!=null && mTaskBiz!=null && mTaskBiz.getId()!=null) {
                if(mTaskBiz.getId().equals(taskBiz)) {
                    // Same full reload as BizRefreshReceiver. Only the id comparison decides
                    // whether it runs.
                    initDatas();
                }
            }
        }
    }

}
