package com.garralin.cloudquery_cqhxjs.dailytask;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SortType;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.BatchFilterBean;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskState;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import io.reactivex.disposables.CompositeDisposable;
import java.util.ArrayList;
import java.util.List;

/**
 * Task list screen for one task biz, with a filter panel whose options and stored filter lists
 * depend on the biz id string.
 */
public class DailyTaskTbListMgr extends BaseLayout implements View.OnClickListener {

    // 默认任务列表默认按时间排序方式
    private static final SortType DEF_TIME_SORTTYPE = SortType.Desc;

    private com.wenld.multitypeadapter.a_2<BatchFilterBean> batchFilterAdapter;
    private com.wenld.multitypeadapter.a_2 commonAdapter;
    private CompositeDisposable compositeDisposable;
    private int count;
    private TaskState currentState;
    private com.wenld.multitypeadapter.c.a_2 loadMoreAdapter;
    private FilterBean mFilterBean;
    private TaskBiz mTaskBiz;
    private TaskPrj mTaskPrj;

    private ViewGroup mDailyTaskTbListLayout;

    private List<BatchFilterBean> batchFilterList = new ArrayList<>();//批次筛选条件列表
    private List<BatchFilterBean> selectBatchFilterList = new ArrayList<>();//选中的批次筛选条件列表
    private List<View> wjbsFilterViews = new ArrayList<>();
    private List<View> rcxcFilterViews = new ArrayList<>();
    private List<View> xmjgFilterViews = new ArrayList<>();
    private List<View> xfjbFilterViews = new ArrayList<>();
    private List<View> dczfFilterViews = new ArrayList<>();
    private List<String> wjbsFilterStr = new ArrayList<>();
    private List<String> rcxcFilterStr = new ArrayList<>();
    private List<String> xmjgFilterStr = new ArrayList<>();
    private List<String> xfjbFilterStr = new ArrayList<>();
    private List<String> dczfFilterStr = new ArrayList<>();
    private List<TaskState> stateList = new ArrayList<>();
    private SortType timeSortType = DEF_TIME_SORTTYPE;

    private ImageView iv_level_dczf_sjly;//数据来源筛选箭头图标

    private View ly_content_dczf_sjly;//数据来源筛选项容器
    private TextView tv_dczf_wyxz, tv_dczf_nyxf, tv_dczf_wyxs;//数据来源筛选项

    private ImageView iv_dczf_tasktype;//任务类型筛选箭头图标
    private View ly_content_dczf_tasktype;//任务类型筛选项容器
    private TextView tv_dczf_all, tv_dczf_my;//任务类型 全部 我的
    private View view_dczf_all, view_dczf_my;

    private ImageView iv_dczf_status_dc, iv_dczf_status_tj;//状态筛选箭头图标
    private TextView tv_dczf_status_wdc, tv_dczf_status_ydc, tv_dczf_status_bcdc;//调查状态筛选项
    private TextView tv_dczf_status_wtj, tv_dczf_status_ytj;//提交状态筛选项

    private View ly_content_dczf_status_dc, ly_content_dczf_status_tj;//状态筛选项容器
    private TextView tv_wdc, tv_ydc, tv_bcdtj, tv_ytj;

    private ImageView iv_dczf_batch;//批次筛选箭头图标
    private View ly_content_dczf_batch;//批次筛选项容器

    private FrameLayout filterFrame;//筛选项容器

    private TextView tv_wjbs_wyxz, tv_wjbs_xfzr;
    private TextView tv_gjgy, tv_zrbhq, tv_fjmsq, tv_slgy, tv_dzgy, tv_sdgy, tv_hygy, tv_zyhd,
            tv_yyssybhq, tv_qtstgnq, tv_kswfxc, tv_tdwfxc, tv_clbzdxc, tv_tdzzxm, tv_phjgxm, tv_nmjfxm;
    private TextView tv_wyxz, tv_xf;
    private TextView tv_ywt, tv_wwt, tv_whs;

    class DczfMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mTaskBiz != null && "6".equals(mTaskBiz.getId())) {
            }
        }
    }

    private TextView tv_lzgd_type_fw;
    private TextView tv_lzgd_type_tb;

    @Override
    protected void addLayout() {
        // The layout is built only when mDailyTaskTbListLayout is null, which is the case at first
        // use or after destroyLayout. A hidden layout is only made visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, mDailyTaskTbListLayout)) {
            if (mDailyTaskTbListLayout == null) {
                // 初始化UI控件
                initUI();
            }
            // The list fills the whole container.
            ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mDailyTaskTbListLayout, p);
        } else {
            mDailyTaskTbListLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Local state is torn down before the base class handles the back action.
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
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);// 隐藏软键盘
        // mContext must be an Activity, or this cast fails.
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
        // Sorting goes back to the default descending time order for the next session.
        timeSortType = DEF_TIME_SORTTYPE;
        currentState = null;
        // stateList is set to null rather than cleared, so it has to be reassigned before it is
        // used again.
        stateList = null;
        mFilterBean = null;
        // The filter string lists are not cleared here. Each OK branch clears its own list before
        // refilling it.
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
        InputMethodManager imm1 = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);// 隐藏软键盘
        imm1.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView()
                        .getWindowToken(),
                0);
        if (mDailyTaskTbListLayout != null) {
            mDailyTaskTbListLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        if (mDailyTaskTbListLayout == null) {
            return false;
        } else {
            return mDailyTaskTbListLayout.getVisibility() == View.VISIBLE;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping outside the panel closes it without applying the current selections.
            case R.id.filter_frame:
                if (filterFrame.getVisibility() == View.VISIBLE) {
                    filterFrame.setVisibility(View.GONE);
                }
                break;
            case R.id.ok:
                // mTaskBiz is read without a null check. OK and reset must not be reachable after
                // destroyLayout has set it to null, and mFilterBean must be set for every branch
                // below.
                if ("2".equals(mTaskBiz.getId())) {
                    wjbsFilterStr.clear();
                    for (View filterView : wjbsFilterViews) {
                        if (filterView.isSelected()) {
                            // The trimmed label text itself becomes the filter value, so changing
                            // a label's text changes what is filtered on.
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
                    // Checked before dczfFilterStr is cleared because an earlier OK passed this
                    // same list to mFilterBean.setFilters. If the bean keeps that reference,
                    // clearing first would drop "我的". No filter view carries "我的", so this is the
                    // only thing that keeps it from one OK to the next.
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
                    // For task 7 the type goes in after the view filters. If both views are
                    // selected, only "图斑" is added; if neither is, no type entry is added.
                    if (view_dczf_all.isSelected()) {
                        dczfFilterStr.add("图斑");
                    } else if (view_dczf_my.isSelected()) {
                        dczfFilterStr.add("房屋");
                    }
                    mFilterBean.setFilters(dczfFilterStr);
                }
                // Filters are stored first, then the panel closes, then data is reloaded, and only
                // then is the filter summary redrawn.
                filterFrame.setVisibility(View.GONE);
                //拉取数据，刷新页面
                initDatas();
                refreshFilterView();
                break;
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
                // Batch selections are cleared for every task id, not just one branch. Reset only
                // changes selection state, so mFilterBean keeps the last applied filters until OK
                // is pressed.
                for (BatchFilterBean batchFilterBean : batchFilterList) {
                    batchFilterBean.setSelect(false);
                }
                if (batchFilterAdapter != null) {
                    batchFilterAdapter.notifyDataSetChanged();
                }
                break;
            // The arrow follows the section state: down when collapsed, up when expanded.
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
            // The 图斑 and 房屋 options exclude each other. Selecting one clears the other, and
            // tapping the selected one again leaves neither selected.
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
}
