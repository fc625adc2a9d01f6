package com.garralin.cloudquery_cqhxjs.gallery.quicksnap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.gallery.adapter.TaskNameAdapter;
import com.garralin.cloudquery_cqhxjs.gallery.bean.TaskNameBean;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;

import io.reactivex.d.f;
import io.reactivex.i;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Quick-snap results screen, with a tab row, name and time sort, a filter panel, a pull-to-refresh
 * list and cloud sync actions.
 */
public class QuickSnapMgr extends BaseLayout implements View.OnClickListener{

    private View mainLayout;
    //标题栏
    private LinearLayout titleBack;
    private TextView titleTvBack;
    private TextView titleTv;
    private ImageView titleRightIv;//同步按钮
    private TextView titleRightTv;

    private GwEditText et_searchkey;
    private TextView tv_search;


    //标题下方一排
    private RelativeLayout snapTaskAllRl,snapTaskShareRl,snapMyRl,taskRl;
    /**
     * The row of tabs below the title, in the order they are added in initUI.
     */
    private List<View> secondTitles = new ArrayList<>();


    private LinearLayout snapName;
    private ImageView sortImgName;
    private LinearLayout snapTime;
    private TextView snapTimeTv;
    private ImageView sortImgTime;
    private LinearLayout snapFilter;
    private ImageView filterImg;
    private TextView tv_filter;
    private TextView tv_filter_num;

    //recycler
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView snapRecycler;

    //bottom
    private ViewGroup quickSnapLayout;
    private LinearLayout newUpLayout;
    private LinearLayout newAddSnap,upCouldSnap,delLayout;

    private View offline_tips;
    //filter
    private FrameLayout filterFrame;
    private LinearLayout filterParentLl;
    private ImageView levelZkImg;
    private LinearLayout updateStatuLl,updateStatuLlAll,updateStatuLlShare,updateStatuLlTask;
    private TextView ytjTvAll,wtjTvAll,ytjTvShare,wtjTvShare,ytjTvTask,wtjTvTask;
    private LinearLayout snapTypeLl,snapTjztPAll,snapTjztPShare,snapTjztPTask;
    private TextView ytjTv,wtjTv,ssp_my,ssp_share,sddyTv,jcjdTv,nfspTv,phjgTv,gdbhTv,zzxmgzTv,tdwfxcTv,kswfxcTv,dzzhyhxcTv,clbzxcTv,qtTv;

    private LinearLayout tjzt,kplx,snapKplxP;
    private ImageView levelKtImgAll,levelKtImgShare,levelKtImgTask;

    private LinearLayout collectStatuLl;




    private LinearLayout filterTaskLl, filterShareLl,filterAllLl;

    private ImageView collectZtImg, snapCheck,collect_img,kplx_img,tjzt_img;
    private LinearLayout snapFavorite;
    private TextView reset, ok;

    private LinearLayout bottomLayout;

    private RelativeLayout synWarringRl;
    private TextView uploadInfoContent;

    private TaskNameAdapter taskLocAdapter;
    private List<TaskNameBean> taskNames = new ArrayList<>();
    /**
     * The option views in the shared filter panel: submit state, owner and snap type.
     */
    private List<View> views = new ArrayList<>();
    /**
     * Submit-state options for the "all" filter.
     */
    private List<View> allFilterViews = new ArrayList<>();
    /**
     * Submit-state options for the task filter.
     */
    private List<View> taskFilterViews = new ArrayList<>();
    /**
     * Submit-state options for the share filter.
     */
    private List<View> shareFilterViews = new ArrayList<>();

    private RecyclerView loc_recylcer_task;

    private TextView comformTv,synStartTv;
    /**
     * Receives error text from GalleryDao calls. It is never cleared here, so messages from
     * repeated loads pile up.
     */
    private StringBuffer error = new StringBuffer();

    // A name paired with a checked flag.
    private static class CheckableName {
        public String name;
        public boolean checked;

        public CheckableName(String name, boolean checked) {
            this.name = name;
            this.checked = checked;
        }
    }

    /**
     * Reloads the list and the task-name filter when a task-change broadcast arrives, or leaves
     * mIsTaskChange set if the screen is not visible.
     */
    class TaskChangeReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Set first so a broadcast that arrives while the screen is hidden is remembered; the
            // flag is cleared only after a reload done while visible.
            mIsTaskChange = true;
            if (isVisible()){
                initDatas();
                refreshTaskNames();
                mIsTaskChange = false;
            }
        }
    }

    /**
     * Looks up every view in the quick-snap layout, fills the view lists and attaches listeners.
     * Most clicks go to this class's own onClick.
     */
    private void initUI() {
        // The inflated layout is reused on later calls. With a null parent, the root's layout_*
        // attributes are ignored at inflate time.
        if (null == quickSnapLayout)
            quickSnapLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.quick_snap_layout,null);
        mainLayout=quickSnapLayout.findViewById(R.id.quick_snap_main);
        titleBack=(LinearLayout) quickSnapLayout.findViewById(R.id.title_back);
        titleTvBack=(TextView) quickSnapLayout.findViewById(R.id.title_tv_back);
        titleTv=(TextView) quickSnapLayout.findViewById(R.id.title_tv);
        titleRightIv=(ImageView) quickSnapLayout.findViewById(R.id.title_personal_iv);
        //同步任务
        titleRightTv=(TextView) quickSnapLayout.findViewById(R.id.title_right_tv);

        et_searchkey = (GwEditText)quickSnapLayout.findViewById(R.id.gallery_list_et_key);
        tv_search = (TextView)quickSnapLayout.findViewById(R.id.gallery_list_tv_search);

        //标题下方一排
        secondTitles.clear();

        secondTitles.add(snapTaskAllRl=(RelativeLayout) quickSnapLayout.findViewById(R.id.snap_task_all_rl));
        secondTitles.add(snapMyRl=(RelativeLayout) quickSnapLayout.findViewById(R.id.snap_my_rl));
        secondTitles.add(taskRl=(RelativeLayout) quickSnapLayout.findViewById(R.id.task_rl));
        secondTitles.add(snapTaskShareRl=(RelativeLayout) quickSnapLayout.findViewById(R.id.snap_task_share_rl));

        // Every tab routes clicks to this class, and only the "all" tab starts out selected.
        for(View v : secondTitles){
            v.setOnClickListener(this);
            if(v.equals(snapTaskAllRl)){
                v.setSelected(true);
            }
        }


        snapName=(LinearLayout) quickSnapLayout.findViewById(R.id.snap_name);
        sortImgName=(ImageView) quickSnapLayout.findViewById(R.id.sort_img_name);
        snapTime=(LinearLayout) quickSnapLayout.findViewById(R.id.snap_time);
        snapTimeTv=(TextView) quickSnapLayout.findViewById(R.id.time_tv);
        sortImgTime=(ImageView) quickSnapLayout.findViewById(R.id.sort_img_time);
        snapFilter=(LinearLayout) quickSnapLayout.findViewById(R.id.snap_filter);
        filterImg=(ImageView) quickSnapLayout.findViewById(R.id.filter_img);
        tv_filter = (TextView) quickSnapLayout.findViewById(R.id.tv_filter);
        tv_filter_num= (TextView) quickSnapLayout.findViewById(R.id.tv_filter_num);

        swipeRefreshLayout = (SwipeRefreshLayout)quickSnapLayout.findViewById(R.id.swipeRefreshLayout);

        snapRecycler=(RecyclerView) quickSnapLayout.findViewById(R.id.snap_recycler);
        newUpLayout=(LinearLayout) quickSnapLayout.findViewById(R.id.new_up_layout);
        newAddSnap=(LinearLayout) quickSnapLayout.findViewById(R.id.new_add_snap);
        upCouldSnap=(LinearLayout) quickSnapLayout.findViewById(R.id.up_could_snap);
        delLayout=(LinearLayout) quickSnapLayout.findViewById(R.id.del_layout);


        offline_tips = quickSnapLayout.findViewById(R.id.offline_tips);
        // Must follow the lookup of offline_tips just above, because the refresh works on that
        // view.
        refreshOfflineTips();


        filterFrame=(FrameLayout) quickSnapLayout.findViewById(R.id.filter_frame);
        filterParentLl=(LinearLayout) quickSnapLayout.findViewById(R.id.filter_parent_ll);
        levelZkImg=(ImageView) quickSnapLayout.findViewById(R.id.level_zk_img);
        updateStatuLl=(LinearLayout) quickSnapLayout.findViewById(R.id.update_statu_ll);
        tjzt = quickSnapLayout.findViewById(R.id.snap_tjzt_p);
        tjzt_img = quickSnapLayout.findViewById(R.id.level_kt_img);
        // Uses the same id as levelZkImg, so kplx_img and levelZkImg are one view; an icon set
        // through either shows on both.
        kplx_img = quickSnapLayout.findViewById(R.id.level_zk_img);
        // Same id as collectZtImg below, so both fields refer to one view.
        collect_img = quickSnapLayout.findViewById(R.id.collect_zt_img);

        snapTypeLl = quickSnapLayout.findViewById(R.id.snap_type_ll);
        kplx = quickSnapLayout.findViewById(R.id.snap_kplx_p);
        collectStatuLl = quickSnapLayout.findViewById(R.id.collect_statu_ll);
        filterAllLl = quickSnapLayout.findViewById(R.id.filter_all_ll);
        updateStatuLlAll=quickSnapLayout.findViewById(R.id.update_statu_ll_all);
        levelKtImgAll=quickSnapLayout.findViewById(R.id.level_kt_img_all);
        snapTjztPAll=quickSnapLayout.findViewById(R.id.snap_tjzt_p_all);
        allFilterViews.clear();
        allFilterViews.add(ytjTvAll = quickSnapLayout.findViewById(R.id.ytj_tv_all));
        allFilterViews.add(wtjTvAll = quickSnapLayout.findViewById(R.id.wtj_tv_all));

        filterTaskLl = quickSnapLayout.findViewById(R.id.filter_task_ll);
        updateStatuLlTask=quickSnapLayout.findViewById(R.id.update_statu_ll_task);
        levelKtImgTask=quickSnapLayout.findViewById(R.id.level_kt_img_task);
        snapTjztPTask=quickSnapLayout.findViewById(R.id.snap_tjzt_p_task);
        loc_recylcer_task=quickSnapLayout.findViewById(R.id.loc_recylcer_task);

        // Task names show in a two-column grid.
        loc_recylcer_task.setLayoutManager(new GridLayoutManager(mContext, 2));
        // Fills taskNames in place and appends any error text to error. The adapter below gets
        // this same list object, so the load must happen before the adapter is set.
        GalleryDao.getInstance(mContext).getAllTaskNames(taskNames, error);
        taskLocAdapter=new TaskNameAdapter(mContext,taskNames);
        loc_recylcer_task.setAdapter(taskLocAdapter);
        taskFilterViews.clear();
        taskFilterViews.add(ytjTvTask = quickSnapLayout.findViewById(R.id.ytj_tv_task));
        taskFilterViews.add(wtjTvTask = quickSnapLayout.findViewById(R.id.wtj_tv_task));

        filterShareLl = quickSnapLayout.findViewById(R.id.filter_share_ll);
        updateStatuLlShare=quickSnapLayout.findViewById(R.id.update_statu_ll_share);
        levelKtImgShare=quickSnapLayout.findViewById(R.id.level_kt_img_share);
        snapTjztPShare=quickSnapLayout.findViewById(R.id.snap_tjzt_p_share);
        shareFilterViews.clear();
        shareFilterViews.add(ytjTvShare = quickSnapLayout.findViewById(R.id.ytj_tv_share));
        shareFilterViews.add(wtjTvShare = quickSnapLayout.findViewById(R.id.wtj_tv_share));
        bottomLayout = quickSnapLayout.findViewById(R.id.bottom_layout);
        // Each section header toggles its body between shown and gone, and sets the arrow to up
        // when shown and down when hidden.
        updateStatuLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tjzt.getVisibility() == View.VISIBLE) {
                    tjzt.setVisibility(View.GONE);
                    tjzt_img.setImageResource(R.drawable.arror_down);
                }else {
                    tjzt.setVisibility(View.VISIBLE);
                    tjzt_img.setImageResource(R.drawable.arror_up);
                }
            }
        });
        snapTypeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (kplx.getVisibility() == View.VISIBLE) {
                    kplx.setVisibility(View.GONE);
                    kplx_img.setImageResource(R.drawable.arror_down);
                }else {
                    kplx.setVisibility(View.VISIBLE);
                    kplx_img.setImageResource(R.drawable.arror_up);
                }
            }
        });

        // snapFavorite is assigned further down, after this listener is set; that works because it
        // is read only when the view is clicked, after initUI has returned.
        collectStatuLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (snapFavorite.getVisibility() == View.VISIBLE) {
                    snapFavorite.setVisibility(View.GONE);
                    collect_img.setImageResource(R.drawable.arror_down);
                }else {
                    snapFavorite.setVisibility(View.VISIBLE);
                    collect_img.setImageResource(R.drawable.arror_up);
                }
            }
        });

        views.clear();

        views.add(ytjTv=(TextView) quickSnapLayout.findViewById(R.id.ytj_tv));
        views.add(wtjTv=(TextView) quickSnapLayout.findViewById(R.id.wtj_tv));
        views.add(ssp_my=(TextView) quickSnapLayout.findViewById(R.id.ssp_my));
        views.add(ssp_share=(TextView) quickSnapLayout.findViewById(R.id.ssp_share));

        // Same id as kplx above; both fields name the same layout.
        snapKplxP = quickSnapLayout.findViewById(R.id.snap_kplx_p);
        views.add(sddyTv=(TextView) quickSnapLayout.findViewById(R.id.sddy_tv));
        views.add(jcjdTv=(TextView) quickSnapLayout.findViewById(R.id.jcjd_tv));
        views.add(nfspTv=(TextView) quickSnapLayout.findViewById(R.id.nfsp_tv));
        views.add(phjgTv=(TextView) quickSnapLayout.findViewById(R.id.phjg_tv));
        views.add(gdbhTv=(TextView) quickSnapLayout.findViewById(R.id.gdbh_tv));
        views.add(zzxmgzTv=(TextView) quickSnapLayout.findViewById(R.id.zzxmgz_tv));
        views.add(tdwfxcTv=(TextView) quickSnapLayout.findViewById(R.id.tdwfxc_tv));
        views.add(kswfxcTv=(TextView) quickSnapLayout.findViewById(R.id.kswfxc_tv));
        views.add(dzzhyhxcTv=(TextView) quickSnapLayout.findViewById(R.id.dzzhyhxc_tv));
        views.add(clbzxcTv=(TextView) quickSnapLayout.findViewById(R.id.clbzxc_tv));
        views.add(qtTv=(TextView) quickSnapLayout.findViewById(R.id.qt_tv));
        collectZtImg=(ImageView) quickSnapLayout.findViewById(R.id.collect_zt_img);
        snapFavorite=(LinearLayout)quickSnapLayout.findViewById(R.id.snap_favorite);
        snapCheck=(ImageView)quickSnapLayout.findViewById(R.id.snap_check);
        reset=(TextView)quickSnapLayout.findViewById(R.id.reset);
        ok=(TextView)quickSnapLayout.findViewById(R.id.ok);


        //title栏
        titleTv.setText("随手拍结果");
        titleRightIv.setVisibility(View.VISIBLE);
        titleRightIv.setImageResource(R.drawable.icon_sync_all_blue);
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setText("同步云盘");




        titleBack.setOnClickListener(this);
        titleRightTv.setOnClickListener(this);

        snapName.setOnClickListener(this);
        snapTime.setOnClickListener(this);
        snapFilter.setOnClickListener(this);

        newAddSnap.setOnClickListener(this);
        upCouldSnap.setOnClickListener(this);
        delLayout.setOnClickListener(this);

        filterFrame.setOnClickListener(this);
        // Returning true consumes every touch on the panel, so taps on its empty areas never reach
        // the containing layout, including filterFrame and its click handler.
        filterParentLl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ytjTv.setOnClickListener(this);
        wtjTv.setOnClickListener(this);
        ssp_my.setOnClickListener(this);
        ssp_share.setOnClickListener(this);
        sddyTv.setOnClickListener(this);
        jcjdTv.setOnClickListener(this);
        nfspTv.setOnClickListener(this);
        phjgTv.setOnClickListener(this);
        gdbhTv.setOnClickListener(this);
        zzxmgzTv.setOnClickListener(this);
        tdwfxcTv.setOnClickListener(this);
        kswfxcTv.setOnClickListener(this);
        dzzhyhxcTv.setOnClickListener(this);
        clbzxcTv.setOnClickListener(this);
        qtTv.setOnClickListener(this);
        snapFavorite.setOnClickListener(this);
        for (View view : allFilterViews){
            view.setOnClickListener(this);
        }
        for (View view: taskFilterViews){
            view.setOnClickListener(this);
        }
        for (View view : shareFilterViews){
            view.setOnClickListener(this);
        }
        reset.setOnClickListener(this);
        ok.setOnClickListener(this);


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Waits one second before reloading. initDatas and the spinner reset both touch
                // views, so they are delivered through RxJavaUtil.transformerToMain().
                i.b(1L, TimeUnit.SECONDS)
                        .a(RxJavaUtil.<Long>transformerToMain())
                        .b(new f<Long>() {
                            @Override
                            public void accept(Long aLong) {
                                initDatas();
                                // The spinner is stopped only after the reload, so a
                                // pull-to-refresh always shows it for at least one second.
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });
            }
        });

        // The refresh spinner cycles through these three colors in order.
        swipeRefreshLayout.setColorSchemeColors(mContext.getResources().getColor(R.color.blue), mContext.getResources().getColor(R.color.camera_progress_three), mContext.getResources().getColor(R.color.red));




        // Runs after the header and filter views above have been looked up.
        initRecycler();


        synWarringRl=(RelativeLayout)quickSnapLayout.findViewById(R.id.syn_warring_rl);
        uploadInfoContent=(TextView)quickSnapLayout.findViewById(R.id.upload_info_content);
        comformTv=(TextView)quickSnapLayout.findViewById(R.id.comform_tv);
        synStartTv=(TextView)quickSnapLayout.findViewById(R.id.syn_start_tv);

        comformTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synWarringRl.setVisibility(View.GONE);
                // Either button hides the warning and stores false for fristSyn in FRISTACTION.
                // The key and file name must match the strings the flag is read with.
                SharedPrefrencesUtil.saveData(mContext,"FRISTACTION","fristSyn",false);
            }
        });

        synStartTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synWarringRl.setVisibility(View.GONE);
                SharedPrefrencesUtil.saveData(mContext,"FRISTACTION","fristSyn",false);
                // Starts the sync by replaying a click on the title's sync text, so it takes the
                // same path as a user tap on that view.
                if(titleRightTv!=null)
                    titleRightTv.callOnClick();
            }
        });







        // Clearing the field runs the name search again with the now empty key, so the list is not
        // left filtered by the removed text.
        et_searchkey.setOnClearListener(new GwEditText.OnClearListener() {
                                            @Override
                                            public void OnClear() {
                                                searchByName();
                                            }
                                        });
        tv_search.setOnClickListener(this);
    }

}
