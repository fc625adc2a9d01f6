package com.garralin.cloudquery_cqhxjs.dailytask;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.DczfLevelDef;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.LzgdLevelDef;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_cqhxjs.dailytask.upload.TaskUploadActivity;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.i;
import io.reactivex.j;
import io.reactivex.k;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * List screen for the patches of one business (mTaskBiz). Most behaviour branches on the business
 * id string: "1" to "7" and "-7". Ids "6", "-7" and "7" share the dczf filter panel and tabs.
 */
public class DailyTaskTbListMgr extends BaseLayout implements View.OnClickListener{
    private View backView;
    private View view_title_right;
    private GwEditText et_searchkey;
    private TextView tv_search;
    private View view_sort_time;
    private FrameLayout filterFrame;
    private View ly_filter_status;//状态筛选布局
    private View ly_filter_wjbs;//违建别墅筛选布局
    private View ly_filter_rcxc;//日常巡查筛选布局
    private View ly_filter_xmjg;//项目监管筛选布局
    private View ly_filter_xfjb;//信访举报筛选布局
    private View ly_filter_dczf;//dczf筛选布局
    private View view_dczf_all;//dczf-全部
    private View view_dczf_xf;//dczf-下发
    private View view_dczf_my;//dczf-我的
    private View view_filter;
    private View view_new;
    private View view_upload;
    private CompositeDisposable compositeDisposable;
    /**
     * Error text buffer passed into every DAO call made here. It is read after a call reports
     * failure.
     */
    private StringBuffer strErr = new StringBuffer();
    private ProgressDialog mProgress;

    private TaskBiz mTaskBiz;
    private TaskPrj mTaskPrj;
    private FilterBean mFilterBean;

    private List<View> wjbsFilterViews = new ArrayList<>();//违建别墅过滤视图集合
    private List<View> rcxcFilterViews = new ArrayList<>();//日常巡查过滤视图集合
    private List<View> xmjgFilterViews = new ArrayList<>();//项目监管过滤视图集合
    private List<View> xfjbFilterViews = new ArrayList<>();//信访举报过滤视图集合
    private List<View> dczfFilterViews = new ArrayList<>();//dczf过滤视图集合

    /**
     * bizId为6时的广播接收，当前不做处理
     */
    class DczfMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(mTaskBiz!=null&&"6".equals(mTaskBiz.getId())){
            }
        }
    }

    /**
     * 收到当前业务的bizid时刷新数据
     */
    class BizRefreshReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizid = intent.getStringExtra("bizid");
            // Ignore broadcasts without a bizid, and broadcasts for other businesses. Only the
            // business shown here reloads.
            if(bizid!=null&&mTaskBiz!=null&&mTaskBiz.getId()!=null&&mTaskBiz.getId().equals(bizid)){
                initDatas();
            }
        }
    }

    /**
     * Every view used here must already be bound before this runs. The handlers read
     * mTaskBiz.getId() without a null check, so a business must be set before the user can click.
     */
    private void initClick(){
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backBtnClick();
            }
        });
        view_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hide this list first, then hand the same business and project to the project
                // manager.
                hiddenLayout();
                mUiMgr.getDailyTaskPrjMgr().showLayout();
                mUiMgr.getDailyTaskPrjMgr().setData(mTaskBiz, mTaskPrj);
            }
        });

        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchByName();
            }
        });
        // Clearing the box reruns the search, so the list follows the emptied key.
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
                // Tapping a tab that is already selected does nothing, so the data is not
                // reloaded.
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
                    // For business "7", "全部" swaps the "房屋" filter back to "图斑". The swap happens
                    // only when "房屋" is present.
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
                if(!view_dczf_xf.isSelected()){
                    view_dczf_xf.setSelected(true);
                    view_dczf_all.setSelected(false);
                    view_dczf_my.setSelected(false);
                    //筛选下发，
                    if(mFilterBean==null){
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
                    // For business "7", "我的" does not add a "我的" filter. It swaps "图斑" for "房屋".
                    // If there is no filter bean, nothing changes and the data still reloads.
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
                // Business "1" uses a popup window instead of the inline filter panel.
                if("1".equals(mTaskBiz.getId())){
                    //弹出筛选窗口
                    showFilterPopWindow(view_filter);
                }else{
                    // The panel is only filled and shown when it is hidden. While it is visible,
                    // this click only rebuilds the batch recycler. With no mFilterBean the panel
                    // stays hidden.
                    if(filterFrame.getVisibility()==View.GONE){
                        // Clear every selection first, then select only the views whose label
                        // matches a current filter. This way the panel reflects mFilterBean and
                        // not earlier taps.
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
                                    if("2".equals(mTaskBiz.getId())){
                                        for(View filterView:wjbsFilterViews){
                                            // Filter strings are matched against the trimmed label
                                            // text, so a label must be spelled exactly like its
                                            // filter value. Every view in these lists must be a
                                            // TextView.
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

                            // Exactly one business panel is shown. The dczf businesses also hide
                            // the status panel. Any other id leaves the panels as they were.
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
                        // Called whether or not the panel was shown.
                        initBatchRecycler();
                    }
                }

            }
        });

        view_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if("2".equals(mTaskBiz.getId())){
                    //新建
                    TaskWjbsPrj prj = new TaskWjbsPrj();
                    prj.setId(UUID.randomUUID().toString());
                    prj.setBizId("2");
                    // The directory is created from the project id before the project is saved.
                    creatPrjDir(prj.getId());
                    // The project and the patch share this timestamp as their creation time.
                    long time = System.currentTimeMillis();
                    prj.setCreateTime(String.valueOf(time));
                    prj.setUserid(mApp.getUserID());
                    //项目名称按已有项目数目顺序编号
                    int cnt = GalleryDao.getInstance(mContext.getApplicationContext()).getWjbsPrjSize(strErr);
                    // -1 is the error value from the count query. The toast is shown but the new
                    // item still opens, just without a project name or number.
                    if(cnt==-1){
                        ToastUtil.showMsgInCenterLong(mContext,"getWjbsPrjSize获取违建别墅项目数目出错："+strErr);
                    }else{
                        String num;
                        // Numbers are padded to at least two digits. For example cnt 0 becomes
                        // "01", 8 becomes "09", 9 becomes "10" and 99 becomes "100". The name then
                        // reads like "03号".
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
                    // Patches created here are flagged as the user's own.
                    tb.setMyCreate(true);
                    hiddenLayout();
                    mUiMgr.getDailyTaskTbDetailMgr().showLayout(prj, tb, true, false, false, null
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
                    mUiMgr.getDailyTaskTbDetailMgr().showLayout(prj, tb, true, false, false, null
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
                    mUiMgr.getDailyTaskTbDetailMgr().showLayout(prj, tb, true, false, false, null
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
                    GeoPoint location = mApp.getMyLocationOverlay().getMyLocation();
                    // Without a known position there is no default name, so nothing is created or
                    // opened.
                    if(location==null){
                        ToastUtil.showMsgInCenterLong(mContext,"未获取到当前位置");
                    }else{
                        // The E6 values are in millionths of a degree. For example, 116397000
                        // becomes 116.397.
                        double jd = location.getLongitudeE6()/1e6;
                        double wd = location.getLatitudeE6()/1e6;
                        if (mProgress == null) {
                            mProgress = new ProgressDialog(mContext);
                        }
                        // The dialog can't be cancelled, so the user can't act while the name
                        // lookup is running. It is dismissed in both the success and error
                        // consumers.
                        mProgress.setCancelable(false);
                        mProgress.setCanceledOnTouchOutside(false);
                        mProgress.setMessage("请稍后...");
                        mProgress.show();
                        //根据当前位置获取默认项目名称，再按已有项目数目编号
                        Disposable subscribe = io.reactivex.i.a(new io.reactivex.k<String>() {
                            @Override
                            public void a(j<String> e) throws Exception {
                                StringBuffer name = new StringBuffer();
                                if(GalleryDao.getInstance(mContext).getDefaultPrjName(mApp, jd, wd,name,strErr)){
                                    e.a(name.toString());
                                    e.a();
                                }else{
                                    if(!e.isDisposed()){
                                        e.a(new Throwable("获取默认名称失败！"+strErr.toString()));
                                    }
                                }
                            }
                        }).a(RxJavaUtil.transformerToMain()).a(new Consumer<String>() {
                            @Override
                            public void accept(String name) {
                                if(mProgress!=null&&mProgress.isShowing()){
                                    mProgress.dismiss();
                                }
                                // The count is read only after the default name arrives. Unlike
                                // the other businesses, a count error here stops the detail page
                                // from opening.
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
                                    // The name is the default name followed by the number. For
                                    // example, name "X" with cnt 4 gives "X05号". prjNum is not set
                                    // for this business.
                                    prj.setPrjName(name+num+"号");
                                    hiddenLayout();
                                    mUiMgr.getDailyTaskTbDetailMgr().showLayout(prj, tb, true, false, false, null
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

                        // The subscription is kept in compositeDisposable so it can be disposed
                        // together with the others.
                        compositeDisposable.a(subscribe);
                    }
                }else if("6".equals(mTaskBiz.getId())){
                    //新建
                    TaskDczfPrj prj = new TaskDczfPrj();
                    prj.setId(UUID.randomUUID().toString());
                    prj.setBizId("6");
                    prj.setUserid(mApp.getUserID());
                    // Projects created on the device use source type 1.
                    prj.setSourceType(1);
                    // The level comes from the role ids stored under "user"/"roleids". The default
                    // is an empty string.
                    prj.setLevel(DczfLevelDef.getFromRoleIds((String)SharedPrefrencesUtil.getData(mContext, "user", "roleids", "")));
                    creatPrjDir(prj.getId());
                    long time = System.currentTimeMillis();
                    prj.setCreateTime(String.valueOf(time));
                    prj.setMyTask(true);
                    TaskDczfTb tb = new TaskDczfTb();
                    tb.setId(UUID.randomUUID().toString());
                    tb.setPrjid(prj.getId());
                    tb.setBizid("6");
                    tb.setCreatTime(String.valueOf(time));
                    tb.setMyCreate(true);
                    tb.setUserid(mApp.getUserID());
                    hiddenLayout();
                    mUiMgr.getDailyTaskTbDetailMgr().showLayout(prj, tb, true, false, false, null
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
                    prj.setYhlevel(LzgdLevelDef.getFromRoleIds((String)SharedPrefrencesUtil.getData(mContext, "user", "roleids", "")));
                    // The region code is the stored "provinces" value, converted to a string.
                    prj.setYhxzqdm(String.valueOf((Object)SharedPrefrencesUtil.getData(mContext, "user", "provinces", "")));
                    creatPrjDir(prj.getId());
                    long time = System.currentTimeMillis();
                    prj.setCreateTime(String.valueOf(time));
                    prj.setIsmycreate(true);
                    prj.setState(0);
                    int cnt = GalleryDao.getInstance(mContext.getApplicationContext()).getLzgdPrjSize(strErr);
                    if(cnt!=-1){
                        // tbbh is "FW" plus the count + 1, padded to four digits. For example cnt
                        // 12 gives "FW0013". If the count fails, tbbh stays unset.
                        prj.setTbbh("FW" + String.format(Locale.getDefault(), "%04d", cnt+1));
                    }
                    TaskLzgdTb tb = new TaskLzgdTb();
                    tb.setId(prj.getId());//主图斑id与项目id相同
                    tb.setPrjid(prj.getId());
                    tb.setBizid("-7");
                    tb.setCreatTime(String.valueOf(time));
                    // This patch is the project's main patch. Its id equals the project id, as
                    // noted below.
                    tb.setIsmain(true);
                    tb.setMyCreate(true);
                    tb.setJszt_syzt_sfyz(true);
                    tb.setSyzt_bccm(true);
                    tb.setJszt_sfbccm(true);
                    hiddenLayout();
                    mUiMgr.getDailyTaskTbDetailMgr().showLayout(prj, tb, true, false, false, null
                            , null, null, null,
                            null, false);
                }else if("7".equals(mTaskBiz.getId())){
                    //房屋新建
                    TaskJflzPrj prj = new TaskJflzPrj();
                    prj.setId(UUID.randomUUID().toString());
                    // The project's own sjbh is a separate random UUID. The main house below takes
                    // the project id as its sjbh, not this value.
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
                        // Same numbering as the "-7" branch, but based on the jflz project count.
                        // For example cnt 0 gives "FW0001".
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
                    // Note that jszt_sfbccm is an int here, while the "-7" patch uses booleans for
                    // its flags.
                    tb.setJszt_sfbccm(1);
                    hiddenLayout();
                    mUiMgr.getDailyTaskTbDetailMgr().showLayout(prj, tb, true, false, false, null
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
                // The same request code 14 goes in the extra and in startActivityForResult.
                // Whatever handles the result must check for 14. mContext must be a MainActivity.
                intent.putExtra("request_code",14);
                intent.putExtra("bizId",mTaskBiz.getId());
                ((MainActivity)mContext).startActivityForResult(intent,14);
            }
        });
    }

}
