package com.garralin.cloudquery_cqhxjs.dailytask;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.i;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Builds the daily task list screen: a title bar, a search and sort row, a dczf count bar, a
 * pull-to-refresh list, bottom buttons and a filter panel with several option groups. This class
 * is the click listener for every control it registers.
 */
public class DailyTaskTbListMgr extends BaseLayout implements View.OnClickListener {
    /*-----------基础控件----------*/
    //标题栏
    private View backView, view_title_right;
    private TextView tv_title, tv_title_right;
    private ImageView iv_title_right;
    //搜索、筛选、排序
    private GwEditText et_searchkey;
    private TextView tv_search, tv_sort_time,tv_filter;
    private ImageView iv_sort_time, iv_filter;
    private View view_sort_time, view_filter;
    private View view_dczf_all,view_dczf_xf,view_dczf_my,view_dczf_divider;
    private TextView tv_dczf_num_all,tv_dczf_num_xf,tv_dczf_num_my,tv_filter_num;
    //刷新、列表
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    /*---------筛选条件-------------*/
    private TextView reset, ok;
    //底部按钮
    private View view_new, view_upload, view_new_msg;
    private TextView tv_new, tv_submit;
    //筛选总布局
    private View ly_filter_status, ly_filter_wjbs, ly_filter_rcxc, ly_filter_xmjg, ly_filter_xfjb, ly_filter_dczf;
    private View ly_title_status, ly_title_source, ly_title_stqlx, ly_title_xclx, ly_title_xmlx, ly_title_sjly, ly_title_wtqk;
    private ImageView iv_level_status, iv_level_source, iv_level_stqlx, iv_level_xclx, iv_level_xmlx, iv_level_sjly, iv_level_wtqk;
    private View ly_content_status, ly_content_source, ly_content_stqlx, ly_content_xclx, ly_content_xmlx, ly_content_sjly, ly_content_wtqk;
    //筛选选项
    private TextView tv_wdc, tv_ydc, tv_ytj, tv_bcdtj, tv_wjbs_wyxz, tv_wjbs_xfzr;
    private TextView tv_gjgy, tv_zrbhq, tv_fjmsq, tv_slgy, tv_dzgy, tv_sdgy, tv_hygy, tv_zyhd, tv_qtstgnq, tv_yyssybhq;
    private TextView tv_kswfxc, tv_tdwfxc, tv_clbzdxc;
    private TextView tv_tdzzxm, tv_phjgxm, tv_nmjfxm;
    private TextView tv_wyxz, tv_xf;
    private TextView tv_ywt, tv_wwt, tv_whs;
    /*-------dczf筛选条件----------*/
    private View ly_title_dczf_sjly, ly_title_dczf_tasktype, ly_title_dczf_status_dc, ly_title_dczf_status_tj, ly_title_lzgd_type, ly_title_dczf_batch;
    private ImageView iv_level_dczf_sjly, iv_dczf_tasktype, iv_dczf_status_dc, iv_dczf_status_tj, iv_level_lzgd_type,iv_dczf_batch;
    private View ly_content_dczf_sjly, ly_content_dczf_tasktype, ly_content_dczf_status_dc, ly_content_dczf_status_tj, ly_content_lzgd_type, ly_content_dczf_batch;
    private TextView tv_dczf_wyxz, tv_dczf_nyxf, tv_dczf_wyxs;
    private TextView tv_dczf_all, tv_dczf_my;
    private TextView tv_dczf_status_wdc, tv_dczf_status_ydc, tv_dczf_status_bcdc, tv_dczf_status_wtj, tv_dczf_status_ytj;
    private TextView tv_lzgd_type_tb, tv_lzgd_type_fw;
    private RecyclerView recycler_view_batch;
    private FrameLayout filterFrame;
    //各类筛选的选项控件集合
    private List<View> wjbsFilterViews = new ArrayList<>();
    private List<View> rcxcFilterViews = new ArrayList<>();
    private List<View> xmjgFilterViews = new ArrayList<>();
    private List<View> xfjbFilterViews = new ArrayList<>();
    private List<View> dczfFilterViews = new ArrayList<>();

    /**
     * Created at the end of initUI if absent or disposed.
     */
    private CompositeDisposable compositeDisposable;

    private ViewGroup mDailyTaskTbListLayout;


    /*------------------方法-------------*/
    private void initUI() {
        // Inflated with a null parent, so layout_* attributes on the XML root element are ignored.
        // The view is kept in this field until it is placed in a container.
        mDailyTaskTbListLayout = (ViewGroup) mInflater.inflate(R.layout.daily_task_tb_list_layout, null);
        //title
        backView = mDailyTaskTbListLayout.findViewById(R.id.title_back);
        tv_title = (TextView) mDailyTaskTbListLayout.findViewById(R.id.title_tv);
        view_title_right = mDailyTaskTbListLayout.findViewById(R.id.title_right);
        tv_title_right = (TextView) mDailyTaskTbListLayout.findViewById(R.id.title_tv_map_list);
        iv_title_right = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.title_iv_map_list);
        // The text and the icon of the right title button are both made visible here, whatever
        // visibility the layout gives them.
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
        // A vertical list that is not reversed, so the first item is at the top.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        //底部按钮
        view_new = mDailyTaskTbListLayout.findViewById(R.id.task_tb_list_bottom_add);
        tv_new = (TextView) mDailyTaskTbListLayout.findViewById(R.id.task_tb_list_bottom_add_tv);
        view_upload = mDailyTaskTbListLayout.findViewById(R.id.task_tb_list_bottom_upload);
        view_new_msg = mDailyTaskTbListLayout.findViewById(R.id.task_tb_list_new_msg_tv);
        tv_submit = (TextView) mDailyTaskTbListLayout.findViewById(R.id.task_tb_list_submit_tv);

        filterFrame = (FrameLayout) mDailyTaskTbListLayout.findViewById(R.id.filter_frame);
        // The filter frame, reset and ok all route to this class's onClick, like every other view
        // registered here.
        filterFrame.setOnClickListener(this);
        reset = (TextView) mDailyTaskTbListLayout.findViewById(R.id.reset);
        reset.setOnClickListener(this);
        ok = (TextView) mDailyTaskTbListLayout.findViewById(R.id.ok);
        ok.setOnClickListener(this);

        //==============状态筛选
        ly_filter_status = mDailyTaskTbListLayout.findViewById(R.id.ly_filter_status);
        // Setting a listener makes each container clickable. A tap on its background is consumed
        // there instead of passing to a view behind it.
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
        // Batch choices live as rows in this inner list rather than as fixed TextViews, so they
        // are not in dczfFilterViews. Anything that walks that list leaves them untouched.
        recycler_view_batch = (RecyclerView) mDailyTaskTbListLayout.findViewById(R.id.recycler_view_batch);
        recycler_view_batch.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        ly_title_dczf_batch.setOnClickListener(this);

        // Each list is cleared before it is filled, so a second call to initUI does not add the
        // same views twice. The four status options tv_wdc, tv_ydc, tv_ytj and tv_bcdtj open the
        // wjbs, rcxc, xmjg and xfjb lists. The same view objects therefore sit in all four lists,
        // and a state change made through one list shows in the others.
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

        // dczf has its own status options (tv_dczf_status_*) and does not share the four status
        // views used by the other lists.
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
                // Reloading and ending the spinner both happen inside accept, so they run together
                // once the wait is over. The Long passed in is not used.
                i.b(1, TimeUnit.SECONDS).a(RxJavaUtil.transformerToMain()).
                        b(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) {
                                initDatas();
                                // The spinner is cleared only after initDatas() returns, so it
                                // stays visible for the whole reload call.
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });
            }
        });

        // These run only after every view field above is assigned and the filter lists are filled.
        // Moving them earlier would expose them to fields that are still null.
        refreshTimeSortView();
        initClick();
        initStateData();
        initBroadcast();
        // A disposed CompositeDisposable disposes anything added to it at once, so a new one is
        // created when the old one is missing or disposed. A live one is kept, so a repeated call
        // to initUI keeps the subscriptions already added to it.
        if (null == compositeDisposable || compositeDisposable.isDisposed())
            compositeDisposable = new CompositeDisposable();
    }

}
