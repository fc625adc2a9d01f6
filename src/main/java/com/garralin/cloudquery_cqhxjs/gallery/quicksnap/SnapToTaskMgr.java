/*
 * Shows a full-screen page where the user turns one source record into another task type, and then
 * carries out that conversion. One of the four showLayout overloads loads the source, which is a
 * gallery, a cloud record, an online task project with its parcel, or a configured task row, and
 * clears the other sources. It then rebuilds the list of targets from the local stores. The user
 * selects one target and taps confirm: built-in targets go straight to taskBizToOther, while
 * configured targets first pass the region lookup in checkWorkArea and then reach
 * configTask2other. Each path converts through Task2TaskUtil, links drone flight results when
 * online, saves the new rows, copies media and reports failures through the shared error buffer.
 */
package com.garralin.cloudquery_cqhxjs.gallery.quicksnap;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_cqhxjs.comparators.BizRootComparator;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.BizRoot;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.db.RegionDatabase;
import com.garralin.cloudquery_cqhxjs.regist.holder.BaseRecyclerAdapter;
import com.garralin.cloudquery_cqhxjs.regist.holder.BaseViewHolder;
import com.garralin.cloudquery_cqhxjs.task2taskorcloud.Task2TaskUtil;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Extends BaseLayout, which supplies mContext, mUiContainer, mUiMgr and mApp. The class is its own
 * click listener for the back, confirm and search views that initUI wires to it.
 */
public class SnapToTaskMgr extends BaseLayout implements View.OnClickListener {
    /**
     * Root view of the page. It stays null until initUI inflates it, and destroyLayout sets it
     * back to null, so the next show inflates a fresh view with a fresh adapter.
     */
    private ViewGroup snaptoTaskLayout;
    private LinearLayout titleBack;
    /**
     * titleRightTv acts as the confirm button. An item click on a target with id "1" hides it, and
     * picking any other target shows it again.
     */
    private TextView titleTv, titleRightTv;

    //搜索
    private GwEditText searchEtKey;
    /**
     * Search button; onClick filters taskBeen by the key typed in searchEtKey.
     */
    private TextView tvSearch;

    //任务列表
    private RecyclerView taskRecycler;
    /**
     * Holds either the full taskBeen list or a filtered copy built in onClick. Both lists share
     * the same item objects, so selection flags set in one view stay on those objects.
     */
    private BaseRecyclerAdapter<BizRoot> tasksAdapter;
    /**
     * Full target list built by getMyBizDataFromDb. It mixes TaskBiz rows with LownerConfigInfo
     * rows, and both are handled as BizRoot.
     */
    private List<BizRoot> taskBeen = new ArrayList<>();

    /**
     * Source gallery. When taskPrj is also set, this holds the task parcel, and the converters
     * cast it to the parcel class that matches the project's bizId.
     */
    private Gallery gallery;

    /**
     * Cloud record source; showLayout(CloudServiceRoot) sets it and clears every other source
     * field.
     */
    private CloudServiceRoot serviceRoot;
    /**
     * Online task project; it is only set together with its parcel in gallery.
     */
    private TaskPrj taskPrj;

    /**
     * Definition and row of a configured task used as the source; both are set together, and most
     * branches require both to be non-null.
     */
    private ConfigTaskInfo configTaskInfo;
    private ConfigTaskTuban configTaskTuban;


    /*
        错误信息
     */
    private StringBuffer error = new StringBuffer();

    /**
     * Region code, region name and system village code, filled by the worker thread in
     * checkWorkArea. configTask2other writes them into the converted row after the worker posts
     * back to the UI thread.
     */
    private StringBuffer xzqdmBuf = new StringBuffer();
    private StringBuffer xzqmcBuf = new StringBuffer();
    private StringBuffer xzqdmSysBuf = new StringBuffer();

    /**
     * Only passes its arguments to BaseLayout; the view is built lazily on the first addLayout.
     */
    public SnapToTaskMgr(Context context, ViewGroup group, ManagerHub uiMgr) {
        super(context, group, uiMgr);
    }

    /**
     * 添加布局
     */
    @Override
    protected void addLayout() {
        // Attaches the page only when it is not already in the container, and inflates it first if
        // destroyLayout cleared it.
        if (!ViewUtil.checkViewAdded(mUiContainer, snaptoTaskLayout)) {
            if(snaptoTaskLayout == null){
                initUI();
            }

            // MATCH_PARENT on both axes lets the page cover the whole container, which works with
            // the touch blocker set in initUI.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(snaptoTaskLayout, params);
        }
        else {
            // The page is already attached, possibly hidden by hiddenLayout, so making it visible
            // again is enough.
            snaptoTaskLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 添加到层叠管理器栈中
     */
    @Override
    public void showLayoutFromStack() {
        //不可见时立即变成可见
        addLayout();
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        // Inflation is guarded, although callers reach initUI only while the layout is null.
        if (snaptoTaskLayout == null) {
            // Inflated with a null parent; addLayout supplies the layout params when it attaches
            // the view.
            snaptoTaskLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.snap_to_task_layout, null);

            /**
             * 屏蔽掉底层点击事件
             */
            snaptoTaskLayout.setOnTouchListener(new View.OnTouchListener() {
                // Returning true consumes every touch that reaches the root, so views underneath
                // the page never receive taps.
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

        /*
            标题和返回按钮
         */
        titleBack = (LinearLayout) snaptoTaskLayout.findViewById(R.id.title_back);
        // View lookups run on every initUI call, so the fields always point into the layout that
        // was just inflated.
        titleTv = (TextView) snaptoTaskLayout.findViewById(R.id.title_tv);
        titleRightTv = (TextView) snaptoTaskLayout.findViewById(R.id.title_right_tv);

        /*
         搜索
         */
        searchEtKey = (GwEditText) snaptoTaskLayout.findViewById(R.id.search_et_key);
        tvSearch = (TextView) snaptoTaskLayout.findViewById(R.id.tv_search);

        // The target list, laid out vertically by the manager set below.
        taskRecycler = (RecyclerView) snaptoTaskLayout.findViewById(R.id.task_recycler);

        /*
            设置标题栏
         */
        titleTv.setText("任务互转");
        // Back runs backBtnClick, which destroys the page instead of hiding it.
        titleBack.setOnClickListener(this);
        // Confirm starts out visible; the item click hides it for a target with id "1", which
        // continues on another page.
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setText("确定");
        titleRightTv.setOnClickListener(this);

        //tasks
        taskRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // The adapter binds both kinds of BizRoot to one row layout and keeps selection to a
        // single row.
        tasksAdapter = new BaseRecyclerAdapter<BizRoot>() {
            @Override
            public int getLayoutId() {
                return R.layout.item_chose_task_layout;
            }

            @Override
            public void convertItem(final BizRoot item, BaseViewHolder holder, final int position) {
                // The three views of a row: icon, name and selection mark.
                ImageView imgTask = (ImageView) holder.getView(R.id.task_img);
                TextView tvTaskName = (TextView) holder.getView(R.id.task_name);
                ImageView imgChoose = (ImageView) holder.getView(R.id.task_chose_img);

                // A TaskBiz shows its name and isCurrent flag, and a LownerConfigInfo shows
                // configTaskName and isSelected; any other BizRoot leaves the recycled row
                // unchanged.
                if (item instanceof  TaskBiz){
                    tvTaskName.setText(((TaskBiz)item).getName());
                    imgChoose.setSelected(((TaskBiz)item).isCurrent());
                }

                else if (item instanceof LownerConfigInfo){
                    tvTaskName.setText(((LownerConfigInfo)item).configTaskName);
                    imgChoose.setSelected(((LownerConfigInfo) item).isSelected);
                }

                // The click handler enforces single selection across both kinds of row.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getDataList is the list that is currently shown, which may be a filtered
                        // copy, so position indexes that list and not taskBeen.
                        List<BizRoot> datas = getDataList();
                        // Example: with rows A, B and C where A is selected, tapping B clears A
                        // and C and flips B on; tapping B again flips it off, leaving nothing
                        // selected.
                        for (int i = 0; i < datas.size(); i++) {
                            BizRoot root = datas.get(i);
                            if (root instanceof TaskBiz){
                                if (i == position) {
                                    ((TaskBiz)root).setCurrent(!((TaskBiz)root).isCurrent());
                                } else {
                                    ((TaskBiz)root).setCurrent(false);
                                }
                            }else if (root instanceof LownerConfigInfo){
                                if (i == position){
                                    ((LownerConfigInfo) root).isSelected = !((LownerConfigInfo) root).isSelected;
                                }else {
                                    ((LownerConfigInfo) root).isSelected = false;
                                }
                            }
                        }
                        // Redraws every row, because the loop may have changed flags on rows other
                        // than the one tapped.
                        notifyDataSetChanged();

                        // After the flags change, the tapped target decides whether confirm stays
                        // available.
                        if (item instanceof TaskBiz){
                            TaskBiz taskBiz = (TaskBiz) item;
                            titleRightTv.setVisibility(View.VISIBLE);
                            // Target id "1" is not converted on this page; it opens the project
                            // list page and hands the source over to it.
                            if("1".equals(taskBiz.getId())){
                                // A configured parcel brings neither a gallery nor a cloud record,
                                // the only sources a 一般任务 parcel is made from.
                                if (gallery == null && serviceRoot == null){
                                    // Rejects a configured-task source. The selection is undone so
                                    // a later confirm tap cannot pick this row.
                                    ToastUtil.showMsg(mContext,"该两种类型目前不支持互转!");
                                    taskBiz.setCurrent(false);
                                    notifyDataSetChanged();
                                    return;
                                }
                                // Confirm is hidden because, from here on, the project list page
                                // completes this target.
                                titleRightTv.setVisibility(View.GONE);
                                if (gallery != null && TextUtils.isEmpty(gallery.getShape()) && TextUtils.isEmpty(gallery.getShape1())){ // a cloud record has no gallery; a task parcel drawn on its plot page keeps its outline in shape1
                                    ToastUtil.showMsg(mContext,"请先绘制图斑");
                                    return;
                                }
                                // The next page is shown before setData so that its view exists
                                // when the data arrives.
                                mUiMgr.getSnapToTaskPrjList().showLayout();
                                // The showLayout overloads make taskPrj and serviceRoot mutually
                                // exclusive, so which one is non-null picks the setData overload;
                                // a plain gallery falls through to the two-argument form.
                                if(taskPrj!=null) {
                                    mUiMgr.getSnapToTaskPrjList().setData(taskPrj, taskBiz, gallery);
                                }else if(serviceRoot != null) {
                                    mUiMgr.getSnapToTaskPrjList().setData(serviceRoot, taskBiz, gallery);
                                }else {
                                    mUiMgr.getSnapToTaskPrjList().setData(taskBiz, gallery);
                                }
                            }
                        }else {
                            // Any target other than id "1", including a configured task, brings
                            // confirm back after an earlier id "1" pick hid it.
                            titleRightTv.setVisibility(View.VISIBLE);
                        }

                    }
                });
            }
        };
        // Loads the targets before the adapter is attached, so the first layout pass already has
        // data.
        getMyBizDataFromDb();
        taskRecycler.setAdapter(tasksAdapter);
        // The adapter receives the taskBeen list object itself, which later reloads refill in
        // place.
        tasksAdapter.setDataList(taskBeen);

        tvSearch.setOnClickListener(this);
        // Clearing the search box restores the full list, with selection flags kept on the items.
        searchEtKey.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                if(tasksAdapter!=null) {
                    tasksAdapter.setDataList(taskBeen);
                }
            }
        });
    }

    /**
     * Checks a configured target before converting to it. The checks run in order: its local task
     * definition must load, the login must be online, the network must be up and the source must
     * have nonzero coordinates. Region lookups then run on a worker thread, and only if they
     * succeed does configTask2other run back on the UI thread.
     */
    private void checkWorkArea(LownerConfigInfo lownerConfigInfo) {
        final LownerConfigInfo lownerConfigInfo2 = lownerConfigInfo;
        // Reads the target's task definitions from its local database path; if the map is null or
        // empty, the conversion stops with a toast.
        Map<ConfigTaskInfo, List<TaskField>> map = ParserConfigTaskManager.getInstance().getConfigInfos(lownerConfigInfo.locaDbpath);
        if (map == null || map.size() == 0){
            ToastUtil.showMsg(mContext,"转换失败,获取任务数据失败:" + error.toString());
            return;
        }
        //取最后一个配置任务
        ConfigTaskInfo latest = null;
        // Keeps whichever key the map's iteration returns last. configTask2other repeats this same
        // loop, so both methods pick the same definition.
        for (ConfigTaskInfo key : map.keySet()) {
            latest = key;
        }
        final ConfigTaskInfo info = latest;
        if (info == null){
            ToastUtil.showMsg(mContext,"转换失败,获取任务数据失败");
            return;
        }
        // Login state is checked before network state; either check failing ends the method before
        // any coordinate work.
        if(!mApp.isOnlineLogin()){
            ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        //检测区域
        final double fWjbsLon;
        final double fWjbsLat;
        // For a gallery, stored lon and lat win. A value of 0 falls back to the first vertex of
        // the shape text, and a missing or empty shape leaves 0.
        if(gallery!=null) {
            if (gallery.getLon() == 0){
                String geoText = gallery.getShape();
                if(!TextUtils.isEmpty(geoText)) {
                    List<GeoPoint> geoPoints = MapUtil.getListPoints(geoText);
                    if(CollectionUtil.isNotEmpty(geoPoints)){
                        // GeoPoint keeps degrees times one million as integers. For example,
                        // 106123456 becomes 106123456 / 1e6 = 106.123456.
                        fWjbsLon = geoPoints.get(0).getLongitudeE6()*1.0/1e6;
                    }
                    else{
                        fWjbsLon = 0;
                    }
                }
                else{
                    fWjbsLon = 0;
                }
            }
            else{
                fWjbsLon = gallery.getLon();
            }
            if (gallery.getLat() == 0){
                String geoText = gallery.getShape();
                if(!TextUtils.isEmpty(geoText)) {
                    List<GeoPoint> geoPoints = MapUtil.getListPoints(geoText);
                    if(CollectionUtil.isNotEmpty(geoPoints)){
                        fWjbsLat = geoPoints.get(0).getLatitudeE6()*1.0/1e6;
                    }
                    else{
                        fWjbsLat = 0;
                    }
                }
                else {
                    fWjbsLat = 0;
                }
            }
            else{
                fWjbsLat = gallery.getLat();
            }
        }
        else{
            // A configured row carries its coordinates as the fields f_lon and f_lat. flag counts
            // how many of the two were found, so the scan stops once both are read.
            double lon = 0 , lat = 0;
            int flag = 0;
            if(configTaskTuban != null){
                List<TaskField> fields = configTaskTuban.getTaskFields();
                for (TaskField taskField : fields) {
                    if ("f_lon".equals(taskField.f_fieldname)) {
                        // Each value is parsed from its string form with 0 as the fallback, so a
                        // field that cannot be parsed ends up rejected by the zero check below.
                        lon = StringUtil.getDouble(String.valueOf(taskField.getValue()), 0);
                        flag++;
                    }
                    if ("f_lat".equals(taskField.f_fieldname)) {
                        lat = StringUtil.getDouble(String.valueOf(taskField.getValue()), 0);
                        flag++;
                    }
                    if(flag==2)
                        break;
                }
            }
            fWjbsLon = lon;
            fWjbsLat = lat;
        }
        // A zero longitude or latitude means no position could be found, so the conversion stops
        // here before any network call.
        if(fWjbsLon==0||fWjbsLat==0){
            ToastUtil.showMsg(mContext,"未勾绘图斑，不可以转换");
            return;
        }

        // Runs the region lookups, which call the server or local databases, off the UI thread;
        // the captured values are final so the Runnable can use them.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                boolean checkXzq = false;
                // When the definition's f_remark is "dcwy", the server is asked first and the
                // offline region database is the fallback. Any other definition uses
                // checkXzqdmByLocation for its f_bizid, which fills the buffers itself.
                if ("dcwy".equals(info.f_remark)) {
                    //有网
                    //转换行政区划
                    RegionEntity region = mApp.getSurveyLogic().getRegionFromServer(fWjbsLon, fWjbsLat, error);
                    if (region != null && !TextUtils.isEmpty(region.getName()) && !TextUtils.isEmpty(region.getCode())) {
                        // The buffers are emptied before appending, so a second attempt does not
                        // join the new code onto the old one.
                        xzqdmBuf.setLength(0);
                        xzqmcBuf.setLength(0);
                        xzqdmBuf.append(region.getCode());
                        xzqmcBuf.append(region.getName());
                        checkXzq = true;
                    } else {
                        //离线地址获取
                        region = RegionDatabase.getInstance(mContext)
                                .getRegionByLocation(fWjbsLon, fWjbsLat, 3, error);
                        // A region counts only when both its code and its name are non-empty;
                        // otherwise checkXzq stays false and the UI step reports the error buffer.
                        if (region != null && !TextUtils.isEmpty(region.getCode()) && !TextUtils.isEmpty(region.getName())) {
                            xzqdmBuf.setLength(0);
                            xzqmcBuf.setLength(0);
                            xzqdmBuf.append(region.getCode());
                            xzqmcBuf.append(region.getName());
                            checkXzq = true;
                        }
                    }
                } else {
                    checkXzq = mApp.getSurveyLogic()
                            .checkXzqdmByLocation(xzqdmBuf, xzqmcBuf, info.f_bizid, fWjbsLon, fWjbsLat, error);
                }

                // The system village code is requested only after a region is found; failing
                // either step blocks the conversion.
                boolean checkXzqdmSys = false;
                if (checkXzq) {
                    //获取系统行政区划
                    checkXzqdmSys = mApp.getSurveyLogic().getVillageCode(xzqdmSysBuf, fWjbsLon, fWjbsLat, error);
                }
                final boolean flag1 = checkXzq;
                final boolean flag2 = checkXzqdmSys;
                // Results go back to the UI thread, because the toasts and configTask2other, which
                // closes the page, touch views.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!flag1) {
                            ToastUtil.showMsg(mContext, "转换失败：" + error.toString());
                        } else {
                            if (!flag2) {
                                ToastUtil.showMsg(mContext, "转换失败:" + error.toString());
                            } else {
                                //可以转换
                                configTask2other(lownerConfigInfo2);
                            }
                        }
                    }
                });
            }
        });
    }


    /**
     * Converts the loaded source into a row of the selected configured task. Exactly one branch
     * runs, picked in this order: a gallery without a project, a project with its parcel, or a
     * configured row. Each branch converts the source, stamps in the region buffers, links drone
     * results when online, inserts the row into the target's database, copies media and closes the
     * page. A null conversion result returns without a toast.
     */
    private void configTask2other(LownerConfigInfo lownerConfigInfo) {
        // A gallery without a project is a plain gallery source.
        if(gallery!=null&&taskPrj==null){
            boolean haswork = false;
            ConfigTaskTuban configTaskTuban = Task2TaskUtil.gallery2ConfigTask(gallery, lownerConfigInfo, error);
            if (configTaskTuban == null){
                return;
            }

            List<TaskField> fields = configTaskTuban.getTaskFields();
            int count = 0;
            String sfid = null;
            // Writes the region results into the converted fields and captures the new row id from
            // f_id. f_zlwz receives the region name as well. The loop stops after five matches,
            // since those are all the fields it sets.
            for (TaskField taskField : fields) {
                if (taskField.f_fieldname.equals("f_id")){
                    sfid = (String) taskField.getValue();
                    count++;
                }else if (taskField.f_fieldname.equals("f_xzqdm")){
                    taskField.setValue(xzqdmBuf.toString());
                    count++;
                }else if (taskField.f_fieldname.equals("f_xzqmc")){
                    taskField.setValue(xzqmcBuf.toString());
                    count++;
                }else if (taskField.f_fieldname.equals("f_zlwz")){
                    taskField.setValue(xzqmcBuf.toString());
                    count++;
                }else if (taskField.f_fieldname.equals("f_xzqdmsys")){
                    taskField.setValue(xzqdmSysBuf.toString());
                    count++;
                }
                if (count == 5){
                    break;
                }
            }

            // When the login is offline or there is no network, drone linking is skipped and
            // haswork stays false. When online, a failed link aborts the whole conversion before
            // anything is written.
            if ((!mApp.isOnlineLogin()) || !ConnectUtil.isNetworkConnected(mContext)){
                //离线登录时,视作无网
                haswork = false;
            }else {
                //有网,判断关联无人机的执行结果是否关联成功
                 haswork = copyDrone(gallery.getId(),sfid,error);
                 if (!haswork){
                     ToastUtil.showMsg(mContext,"转换失败,无人机记录挂接失败:" + error.toString());
                     return;
                 }
            }

            // The same definition lookup as in checkWorkArea, re-read here to get the target table
            // name.
            Map<ConfigTaskInfo, List<TaskField>> map = ParserConfigTaskManager.getInstance().getConfigInfos(lownerConfigInfo.locaDbpath);
            if (map == null || map.size() == 0){
                ToastUtil.showMsg(mContext,"转换失败,获取任务数据失败:" + error.toString());
                return;
            }
            ConfigTaskInfo info = null;
            for (ConfigTaskInfo key : map.keySet()) {
                info = key;
            }
            // The data manager is bound to the target's database file, its table and the converted
            // row's field layout.
            ConfigTaskDataManager configTaskDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, lownerConfigInfo.locaDbpath, info.f_tablename, configTaskTuban.getTaskFields());
            //保存当前任务数据到库
            if (configTaskDataManager.insertData(configTaskTuban,error)){
                if (Task2TaskUtil.copyAndSaveMediasfromGallery2Config(gallery.getId(),info,configTaskTuban,haswork,error)){
                    boolean isOk = true;
                    List<TaskField> filterTask = configTaskTuban.getTaskFields();
                    // A field with f_nullable equal to 0 must have a value. Text-like types must
                    // be non-empty and blob fields non-null; the first missing value ends the
                    // scan.
                    for (TaskField taskField : filterTask) {
                        if (taskField.f_nullable==0) {
                            if (taskField.f_fieldtype.equals("varchar") || taskField.f_fieldtype.equals("geometry") || taskField.f_fieldtype.equals("text")) {
                                if (TextUtils.isEmpty((String) taskField.getValue())) {
                                    isOk = false;
                                    break;
                                }
                            } else if (taskField.f_fieldtype.equals("blob")) {
                                if (taskField.getValue() == null) {
                                    isOk = false;
                                    break;
                                }
                            }
                        }
                    }
                    // If a required field is empty, the success toast still shows and the page
                    // closes, but the status update below is skipped.
                    if (!isOk) {
                        ToastUtil.showMsg(mContext, "成功!");
                        backBtnClick();
                        return;
                    } else {
                        // When every required field is filled and the new row has media under its
                        // id, f_status is set to 3 and the row is updated by f_id.
                        List<Media> media = configTaskDataManager.selectMedias("f_galleryid = ?", new String[]{sfid}, null, null, error);
                        if (CollectionUtil.isNotEmpty(media)) {
                            for (TaskField taskField : filterTask) {
                                if (taskField.f_fieldname.equals("f_status")) {
                                    taskField.setValue(3);
                                    break;
                                }
                            }
                            configTaskDataManager.updateData(configTaskTuban, "f_id=?", new String[]{sfid});
                        }
                        ToastUtil.showMsg(mContext, "成功!");
                    }
                }
            }
            else {
                ToastUtil.showMsg(mContext,error.toString());
            }
            // The page closes after both the success path and a failed insert. Only a failed
            // conversion or drone link keeps it open.
            backBtnClick();

        }else if(taskPrj!=null&&gallery!=null){
            boolean haswork = false;
            String id = null;
            //在线任务转配置任务
            ConfigTaskTuban configTaskTuban = Task2TaskUtil.taskDczf2ConfigTask((TaskDczfPrj) taskPrj, (TaskDczfTb) gallery, lownerConfigInfo, error);
            if (configTaskTuban == null){
                return;
            }
            // The same five-field stamping as the gallery branch; id becomes the new row's f_id
            // and is later used for drone linking and the media lookup.
            List<TaskField> list = configTaskTuban.getTaskFields();
            int index = 0;
            for (TaskField taskField : list) {
                if (taskField.f_fieldname.equals("f_id")){
                    id = (String) taskField.getValue();
                    index++;
                }else if (taskField.f_fieldname.equals("f_xzqdm")){
                    taskField.setValue(xzqdmBuf.toString());
                    index++;
                }else if (taskField.f_fieldname.equals("f_xzqmc")){
                    taskField.setValue(xzqmcBuf.toString());
                    index++;
                }else if (taskField.f_fieldname.equals("f_zlwz")){
                    taskField.setValue(xzqmcBuf.toString());
                    index++;
                }else if (taskField.f_fieldname.equals("f_xzqdmsys")){
                    taskField.setValue(xzqdmSysBuf.toString());
                    index++;
                }
                if (index == 5){
                    break;
                }
            }
            // Drone linking follows the same offline-skip and online-abort rule as the gallery
            // branch.
            if ((!mApp.isOnlineLogin()) || !ConnectUtil.isNetworkConnected(mContext)){
                haswork = false;
            } else {
                //将本地的无人机飞行数据的关联也关联到配置任务上
                haswork = copyDrone(gallery.getId(), id,error);
                if (!haswork){
                    ToastUtil.showMsg(mContext,"转换失败,无人机记录挂接失败:" + error.toString());
                    return;
                }
            }
            Map<ConfigTaskInfo, List<TaskField>> map = ParserConfigTaskManager.getInstance().getConfigInfos(lownerConfigInfo.locaDbpath);
            if (map == null || map.size() == 0){
                ToastUtil.showMsg(mContext,"转换失败,获取任务数据失败:" + error.toString());
                return;
            }
            ConfigTaskInfo info = null;
            for (ConfigTaskInfo key : map.keySet()) {
                info = key;
            }
            // From here on, the steps match the gallery branch: insert, copy media, check required
            // fields, then update the status.
            ConfigTaskDataManager configTaskDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, lownerConfigInfo.locaDbpath, info.f_tablename, configTaskTuban.getTaskFields());
            //保存当前任务数据到库
            if (configTaskDataManager.insertData(configTaskTuban,error)){
                if (Task2TaskUtil.copyAndSaveMediasfromGallery2Config(gallery.getId(),info,configTaskTuban,haswork,error)){
                    boolean isOk = true;
                    List<TaskField> filterTask = configTaskTuban.getTaskFields();
                    for (TaskField taskField : filterTask) {
                        if (taskField.f_nullable==0) {
                            if (taskField.f_fieldtype.equals("varchar") || taskField.f_fieldtype.equals("geometry") || taskField.f_fieldtype.equals("text")) {
                                if (TextUtils.isEmpty((String) taskField.getValue())) {
                                    isOk = false;
                                    break;
                                }
                            } else if (taskField.f_fieldtype.equals("blob")) {
                                if (taskField.getValue() == null) {
                                    isOk = false;
                                    break;
                                }
                            }
                        }
                    }
                    if (!isOk) {
                        ToastUtil.showMsg(mContext, "成功!");
                        backBtnClick();
                        return;
                    } else {
                        // Media is looked up under the new row's id, so a status update needs
                        // media that was actually copied.
                        List<Media> media = configTaskDataManager.selectMedias("f_galleryid = ?", new String[]{id}, null, null, error);
                        if (CollectionUtil.isNotEmpty(media)) {
                            for (TaskField taskField : filterTask) {
                                if (taskField.f_fieldname.equals("f_status")) {
                                    taskField.setValue(3);
                                    break;
                                }
                            }
                            configTaskDataManager.updateData(configTaskTuban, "f_id=?", new String[]{id});
                        }
                        ToastUtil.showMsg(mContext, "成功!");
                    }
                }
            }
            else {
                ToastUtil.showMsg(mContext,error.toString());
            }
            backBtnClick();

        } else if(configTaskInfo!=null&&configTaskTuban!=null){
            boolean haswork = false;
            // The local configTaskTuban holds the converted target row and hides the field, so
            // this.configTaskTuban is the source row throughout this branch.
            ConfigTaskTuban configTaskTuban = Task2TaskUtil.configTask2ConfigTask(this.configTaskTuban, lownerConfigInfo, error);
            if (configTaskTuban == null){
                return;
            }

            // Only the four region fields are stamped here. The new f_id is not needed, because
            // copyConfigTaskDrone reads both ids from the rows.
            List<TaskField> fields = configTaskTuban.getTaskFields();
            int count = 0;
            for (TaskField taskField : fields) {
                if (taskField.f_fieldname.equals("f_xzqdm")){
                    taskField.setValue(xzqdmBuf.toString());
                    count++;
                }else if (taskField.f_fieldname.equals("f_xzqmc")){
                    taskField.setValue(xzqmcBuf.toString());
                    count++;
                }else if (taskField.f_fieldname.equals("f_zlwz")){
                    taskField.setValue(xzqmcBuf.toString());
                    count++;
                }else if (taskField.f_fieldname.equals("f_xzqdmsys")){
                    taskField.setValue(xzqdmSysBuf.toString());
                    count++;
                }
                if (count == 4){
                    break;
                }
            }

            if ((!mApp.isOnlineLogin()) || !ConnectUtil.isNetworkConnected(mContext)){
                //离线登录时,视作无网
                haswork = false;
            }else {
                //有网,判断关联无人机的执行结果是否关联成功
                haswork = copyConfigTaskDrone(configTaskInfo, this.configTaskTuban,configTaskTuban);
                if (!haswork){
                    ToastUtil.showMsg(mContext,"转换失败,无人机记录挂接失败:" + error.toString());
                    return;
                }
            }

            Map<ConfigTaskInfo, List<TaskField>> map = ParserConfigTaskManager.getInstance().getConfigInfos(lownerConfigInfo.locaDbpath);
            if (map == null || map.size() == 0){
                ToastUtil.showMsg(mContext,"转换失败,获取任务数据失败:" + error.toString());
                return;
            }
            ConfigTaskInfo info = null;
            for (ConfigTaskInfo key : map.keySet()) {
                info = key;
            }
            ConfigTaskDataManager configTaskDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, lownerConfigInfo.locaDbpath, info.f_tablename, configTaskTuban.getTaskFields());
            //保存当前任务数据到库
            if (configTaskDataManager.insertData(configTaskTuban,error)){
                // Media is copied between the two configured databases using both definitions and
                // both rows. This branch has no required-field check and no status update.
                if(Task2TaskUtil.copyAndSaveMediasforConfig(configTaskInfo,this.configTaskTuban,
                        info,configTaskTuban,haswork,error)){
                    ToastUtil.showMsg(mContext,"成功!");
                }
            }
            else {
                ToastUtil.showMsg(mContext,error.toString());
            }
            backBtnClick();
        }
    }

    /**
     * 挂接表处理
     */
    private boolean copyConfigTaskDrone(ConfigTaskInfo srcInfo,ConfigTaskTuban srcTuban,ConfigTaskTuban destTuban) {
        if (srcInfo == null || srcTuban == null || destTuban == null){
            return false;
        }

        String src_id = null;
        List<TaskField> list = srcTuban.getTaskFields();
        for (TaskField taskField : list) {
            if (taskField.f_fieldname.equals("f_id")){
                src_id = (String) taskField.getValue();
                break;
            }
        }

        String dest_id = null;
        list = destTuban.getTaskFields();
        for (TaskField taskField : list) {
            if (taskField.f_fieldname.equals("f_id")){
               dest_id = (String) taskField.getValue();
                break;
            }
        }

        // The source definition's f_bizid finds the local configured task record, whose database
        // path holds the source media.
        LownerConfigInfo mMoreTaskInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(srcInfo.f_bizid);
        ConfigTaskDataManager manager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, mMoreTaskInfo.locaDbpath, srcInfo.f_tablename, srcTuban.getTaskFields());
        // Media rows hang off a configured row through f_galleryid, which matches the row's f_id.
        List<Media> medias = manager.selectMedias(" f_galleryid = ?", new String[]{src_id}, null, null, error);
        if (CollectionUtil.isEmpty(medias)){
            return true;
        }

        boolean hasDrone = false;
        //判断当前任务是否有无人机飞行结果,有才去关联,否则直接跳过
        for (Media media:medias){
            // Types 4 and 5 are the same drone-result test that copyDrone uses; one match is
            // enough to require a link.
            if(media.getType()==5||media.getType()==4){
                hasDrone = true;
                break;
            }
        }
        if(!hasDrone) {
            return true;
        }
        else{
            // Asks the server to copy the flight results from the old id to the new one, and
            // returns its outcome.
            return mApp.getSurveyLogic().copyFlyResults(src_id,dest_id, error);
        }
    }

    /**
     * 挂接表处理
     */
    private boolean copyConfigTaskDrone(ConfigTaskInfo srcInfo,ConfigTaskTuban srcTuban,String dest_id) {
        if (srcInfo == null || srcTuban == null || dest_id == null){
            return false;
        }

        String src_id = null;
        List<TaskField> list = srcTuban.getTaskFields();
        for (TaskField taskField : list) {
            if (taskField.f_fieldname.equals("f_id")){
                src_id = (String) taskField.getValue();
                break;
            }
        }

        LownerConfigInfo mMoreTaskInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(srcInfo.f_bizid);
        ConfigTaskDataManager manager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, mMoreTaskInfo.locaDbpath, srcInfo.f_tablename, srcTuban.getTaskFields());
        List<Media> medias = manager.selectMedias(" f_galleryid = ?", new String[]{src_id}, null, null, error);
        if (CollectionUtil.isEmpty(medias)){
            return true;
        }

        boolean hasDrone = false;
        //判断当前任务是否有无人机飞行结果,有才去关联,否则直接跳过
        for (Media media:medias){
            if(media.getType()==5||media.getType()==4){
                hasDrone = true;
                break;
            }
        }
        if(!hasDrone) {
            return true;
        }
        else{
            return mApp.getSurveyLogic().copyFlyResults(src_id,dest_id, error);
        }
    }

    /**
     * Converts the source into the built-in task type given by the selected target's id. Ids "2"
     * to "5" build a project and parcel from the gallery. "6" and "-1" first branch on which
     * source is loaded. Each path converts, links drone results when online, saves and copies
     * media, reporting failures through error.
     */
    private void taskBizToOther(TaskBiz toTaskBiz) {
        if ("2".equals(toTaskBiz.getId())) {
            // Converters return a two-element array with the project at index 0 and the parcel at
            // index 1; null means the conversion failed and error holds the reason.
            Object[] os = Task2TaskUtil.gallery2TaskWjbs(gallery, error);
            if(os==null){
                ToastUtil.showMsg(mContext, error.toString());
                return;
            }

            boolean haswork = false;
            TaskWjbsPrj prj = (TaskWjbsPrj) os[0];
            TaskWjbsTb tb = (TaskWjbsTb) os[1];
            if ((!mApp.isOnlineLogin()) || !ConnectUtil.isNetworkConnected(mContext)){
                //离线登录时,视作无网
                haswork = false;
            }else {
                //有网,判断关联无人机的执行结果是否关联成功
                haswork = copyDrone(gallery.getId(),tb.getId(),error);
                if (!haswork){
                    ToastUtil.showMsg(mContext,"转换失败,无人机记录挂接失败:" + error.toString());
                    return;
                }
            }

            // The saves are chained: the project first, then the parcel, then the media. Each
            // later step runs only if the one before it succeeded.
            if (GalleryDao.getInstance(mContext).saveWjbsPrj(prj, error)) {
                if (GalleryDao.getInstance(mContext).saveWjbsTb(tb, error)) {
                    if (Task2TaskUtil.copyAndSaveMedias(gallery.getId(),tb,haswork,  error)) {
                        ToastUtil.showMsg(mContext, "成功!");
                    }
                }
            }
            else {
                ToastUtil.showMsg(mContext,error.toString());
            }

        } else if ("3".equals(toTaskBiz.getId())) {
            Object[] os = Task2TaskUtil.gallery2TaskXcjg(gallery, toTaskBiz.getId(), error);
            if(os==null){
                ToastUtil.showMsg(mContext, error.toString());
                return;
            }
            TaskXcJgPrj prj = (TaskXcJgPrj)os[0];
            TaskXcJgTb tb = (TaskXcJgTb)os[1];
            // Only the id "3" path sets the parcel's bizid to the target id after conversion; the
            // id "4" path uses the same converter without this step.
            tb.setBizid(toTaskBiz.getId());
            boolean haswork = false;
            // Links drone results only when the login is online and the network is up. When
            // offline, haswork stays false and the save goes ahead.
            if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)){
                //有网,判断关联无人机的执行结果是否关联成功
                haswork = copyDrone(gallery.getId(),tb.getId(),error);
                if (!haswork){
                    ToastUtil.showMsg(mContext,"转换失败,无人机记录挂接失败:" + error.toString());
                    return;
                }
            }

            if (GalleryDao.getInstance(mContext).saveRcxcPrj(prj, error)) {
                if (GalleryDao.getInstance(mContext).insertRcxcTb(tb, error)) {
                    if (Task2TaskUtil.copyAndSaveMedias(gallery.getId(),tb,haswork,  error)) {
                        ToastUtil.showMsg(mContext, "成功!");
                    }
                }
            }
            else {
                ToastUtil.showMsg(mContext,error.toString());
            }
        }else if("4".equals(toTaskBiz.getId())){
            Object[] os = Task2TaskUtil.gallery2TaskXcjg(gallery, toTaskBiz.getId(), error);
            if(os==null){
                ToastUtil.showMsg(mContext, error.toString());
                return;
            }
            TaskXcJgPrj prj = (TaskXcJgPrj)os[0];
            TaskXcJgTb tb = (TaskXcJgTb)os[1];
            boolean haswork = false;
            if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)){
                //有网,判断关联无人机的执行结果是否关联成功
                haswork = copyDrone(gallery.getId(),tb.getId(),error);
                if (!haswork){
                    ToastUtil.showMsg(mContext,"转换失败,无人机记录挂接失败:" + error.toString());
                    return;
                }
            }

            if (GalleryDao.getInstance(mContext).insertXmjgPrj(prj, error)) {
                if (GalleryDao.getInstance(mContext).insertXmjgTb(tb, error)) {
                    if (Task2TaskUtil.copyAndSaveMedias(gallery.getId(),tb,haswork,  error)) {
                        ToastUtil.showMsg(mContext, "成功!");
                    }
                }
            }
            else {
                ToastUtil.showMsg(mContext,error.toString());
            }
        }
        else if ("5".equals(toTaskBiz.getId())) {
            Object[] os = Task2TaskUtil.gallery2TaskXfjb(gallery, error);
            if(os==null){
                ToastUtil.showMsg(mContext, error.toString());
                return;
            }
            TaskXfjbPrj prj = (TaskXfjbPrj)os[0];
            TaskXfjbTb tb = (TaskXfjbTb)os[1];
            boolean haswork = false;
            if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)){
                //有网,判断关联无人机的执行结果是否关联成功
                haswork = copyDrone(gallery.getId(),tb.getId(),error);
                if (!haswork){
                    ToastUtil.showMsg(mContext,"转换失败,无人机记录挂接失败:" + error.toString());
                    return;
                }
            }

            if (GalleryDao.getInstance(mContext).insertXfjbPrj(prj, error)) {
                if (GalleryDao.getInstance(mContext).insertXfjbTb(tb, error)) {
                    if (Task2TaskUtil.copyAndSaveMedias(gallery.getId(),tb,haswork,  error)) {
                        ToastUtil.showMsg(mContext, "成功!");
                    }
                }
            }
            else {
                ToastUtil.showMsg(mContext,error.toString());
            }
        }
        else if("6".equals(toTaskBiz.getId())){
            // Id "6" handles four sources in order: a cloud record, a configured row, a plain
            // gallery, and then an online project.
            boolean haswork = false;
            if(serviceRoot!=null){
                //服务图斑类型转换
                Object[] os = Task2TaskUtil.cloudServiceRoot2TaskXmjg(serviceRoot, error);
                if(os==null){
                    ToastUtil.showMsg(mContext, error.toString());
                    return;
                }
                TaskDczfPrj prj = (TaskDczfPrj) os[0];
                TaskDczfTb tb = (TaskDczfTb) os[1];

                // A cloud record has neither drone results nor media to carry over, so only the
                // project and parcel are saved before the page closes.
                if (GalleryDao.getInstance(mContext).insertDczfPrj(prj, true, error)) {
                    if (GalleryDao.getInstance(mContext).saveDczfTb(tb, true, error)) {
                        ToastUtil.showMsg(mContext, "成功!");
                    }
                }else {
                    ToastUtil.showMsg(mContext,error.toString());
                }
                backBtnClick();
                return;
            }else if(configTaskInfo!=null&&configTaskTuban!=null){
                // For a configured row, the drone link targets the new parcel's id before anything
                // is saved.
                Object[] os = Task2TaskUtil.configTask2TaskDczf(configTaskInfo,configTaskTuban, error);
                if(os==null){
                    ToastUtil.showMsg(mContext, error.toString());
                    return;
                }
                TaskDczfPrj prj = (TaskDczfPrj)os[0];
                TaskDczfTb tb = (TaskDczfTb)os[1];

                if ((!mApp.isOnlineLogin()) || !ConnectUtil.isNetworkConnected(mContext)){
                    //离线登录时,视作无网
                    haswork = false;
                }else {
                    //有网,判断关联无人机的执行结果是否关联成功
                    haswork = copyConfigTaskDrone(configTaskInfo, configTaskTuban,tb.getId());
                    if (!haswork){
                        ToastUtil.showMsg(mContext,"转换失败,无人机记录挂接失败:" + error.toString());
                        return;
                    }
                }

                if (GalleryDao.getInstance(mContext).insertDczfPrj(prj, true, error)) {
                    if (GalleryDao.getInstance(mContext).saveDczfTb(tb, true, error)) {
                        if(Task2TaskUtil.copyAndSaveMediasfromConfig2Gallery(tb,configTaskInfo,configTaskTuban,haswork,error)){
                            ToastUtil.showMsg(mContext, "成功!");
                        }
                        else {
                            // If the media copy fails, the project and parcel saved above are
                            // deleted again, so no half-converted record is left.
                            GalleryDao.getInstance(mContext).delPrjAndTbById(prj.getId(), prj.getBizId(), error);
                            ToastUtil.showMsg(mContext,error.toString());
                        }
                    }
                    else {
                        GalleryDao.getInstance(mContext).delPrjAndTbById(prj.getId(), prj.getBizId(), error);
                        ToastUtil.showMsg(mContext,error.toString());
                    }
                }
                // Closes the page after success or rollback; only a failed conversion or drone
                // link keeps it open.
                backBtnClick();

            }
            else if(taskPrj==null){
                // A plain gallery becomes a new project and parcel; the page closes only when the
                // project insert succeeds.
                Object[] os = Task2TaskUtil.gallery2TaskDczf(gallery, error);
                if(os==null){
                    ToastUtil.showMsg(mContext, error.toString());
                    return;
                }
                TaskDczfPrj prj = (TaskDczfPrj)os[0];
                TaskDczfTb tb = (TaskDczfTb)os[1];
                if ((!mApp.isOnlineLogin()) || !ConnectUtil.isNetworkConnected(mContext)){
                    haswork = false;
                }else {
                    haswork = copyDrone(gallery.getId(),tb.getId(),error);
                    if (!haswork){
                        ToastUtil.showMsg(mContext,"转换失败,无人机记录挂接失败:" + error.toString());
                        return;
                    }
                }

                if (GalleryDao.getInstance(mContext).insertDczfPrj(prj, true, error)) {
                    if (GalleryDao.getInstance(mContext).saveDczfTb(tb, true, error)) {
                        if (Task2TaskUtil.copyAndSaveMedias(gallery.getId(),tb,haswork,  error)) {
                            ToastUtil.showMsg(mContext, "成功!");
                        }
                    }
                    backBtnClick();
                }else {
                    ToastUtil.showMsg(mContext,error.toString());
                }
            }else{
                //在线任务转在线任务
                if(!"1".equals(taskPrj.getBizId())){
                    ToastUtil.showMsg(mContext,"该两种类型目前不支持互转!");
                    return;
                }
                // This converter takes both the project and its parcel in gallery.
                Object[] os = Task2TaskUtil.taskYbrw2TaskXmjg(taskPrj,gallery, error);
                if(os==null){
                    ToastUtil.showMsg(mContext, error.toString());
                    return;
                }
                TaskDczfPrj prj = (TaskDczfPrj)os[0];
                TaskDczfTb tb = (TaskDczfTb)os[1];
                if ((!mApp.isOnlineLogin()) || !ConnectUtil.isNetworkConnected(mContext)){
                    haswork = false;
                }else {
                    haswork = copyDrone(gallery.getId(),tb.getId(),error);
                    if (!haswork){
                        ToastUtil.showMsg(mContext,"转换失败,无人机记录挂接失败:" + error.toString());
                        return;
                    }
                }

                if (GalleryDao.getInstance(mContext).insertDczfPrj(prj, true, error)) {
                    if (GalleryDao.getInstance(mContext).saveDczfTb(tb, true, error)) {
                        if (Task2TaskUtil.copyAndSaveMedias(gallery.getId(),tb,haswork,  error)) {
                            ToastUtil.showMsg(mContext, "成功!");
                        }
                    }
                }else {
                    ToastUtil.showMsg(mContext,error.toString());
                }
            }


        }else if("-1".equals(toTaskBiz.getId())){
            //随手拍
            boolean haswork = false;
            // Id "-1" turns the source into a gallery. The target list offers it only for cloud,
            // configured or project sources.
            if(serviceRoot!=null){
                //服务图斑类型转换成图册
                Gallery gallery = Task2TaskUtil.cloudServiceRoot2Gallery(serviceRoot, error);
                if (gallery == null) {
                    ToastUtil.showMsg(mContext, error.toString());
                    return;
                }

                if (GalleryDao.getInstance(mContext).saveOrUpdateGallery(gallery, true, error)) {
                    ToastUtil.showMsg(mContext, "成功!");
                }
                else {
                    ToastUtil.showMsg(mContext,error.toString());
                }
                backBtnClick();
            }
            else if(configTaskInfo!=null&&configTaskTuban!=null){
                //配置任务
                Gallery mGallery = Task2TaskUtil.configTask2Gallery(configTaskTuban, error);
                if(mGallery==null){
                    ToastUtil.showMsg(mContext, error.toString());
                    return;
                }

                if ((!mApp.isOnlineLogin()) || !ConnectUtil.isNetworkConnected(mContext)){
                    //离线登录时,视作无网
                    haswork = false;
                }else {
                    //有网,判断关联无人机的执行结果是否关联成功
                    haswork = copyConfigTaskDrone(configTaskInfo, configTaskTuban,mGallery.getId());
                    if (!haswork){
                        ToastUtil.showMsg(mContext,"转换失败,无人机记录挂接失败:" + error.toString());
                        return;
                    }
                }

                if (GalleryDao.getInstance(mContext).saveOrUpdateGallery(mGallery, true, error)) {
                    if(Task2TaskUtil.copyAndSaveMediasfromConfig2Gallery(mGallery,configTaskInfo,configTaskTuban,haswork,error)){
                        ToastUtil.showMsg(mContext, "成功!");
                    }
                    else {
                        // If the media copy fails, the saved gallery is deleted again and the
                        // error is shown.
                        GalleryDao.getInstance(mContext).deleteGalleryByID(mGallery.getId(),error);
                        ToastUtil.showMsg(mContext,error.toString());
                    }
                }
                backBtnClick();
            }
            else if(taskPrj==null){
                // A plain gallery is already this target type, so converting it is refused.
                ToastUtil.showMsg(mContext,"转化任务错误!");
                return;
            }
            else {
                // The project's bizId picks the converter and the parcel class that this.gallery
                // is cast to. this.gallery is always the source, and the local gallery is always
                // the new record.
                if ("6".equals(taskPrj.getBizId())) {
                    Gallery gallery = Task2TaskUtil.taskDczf2Gallery((TaskDczfPrj) taskPrj, (TaskDczfTb) this.gallery, error);
                    if (gallery == null) {
                        ToastUtil.showMsg(mContext, error.toString());
                        return;
                    }

                    if ((!mApp.isOnlineLogin()) || !ConnectUtil.isNetworkConnected(mContext)){
                        //离线登录时,视作无网
                        haswork = false;
                    }else {
                        //有网,判断关联无人机的执行结果是否关联成功
                        haswork = copyDrone(this.gallery.getId(),gallery.getId(),error);
                        if (!haswork){
                            ToastUtil.showMsg(mContext,"转换失败,无人机记录挂接失败:" + error.toString());
                            return;
                        }
                    }


                    if (GalleryDao.getInstance(mContext).saveOrUpdateGallery(gallery, true, error)) {
                        if(Task2TaskUtil.copyAndSaveMedias(this.gallery.getId(),gallery,haswork,error)){
                            ToastUtil.showMsg(mContext, "成功!");
                        }
                    }
                    else {
                        ToastUtil.showMsg(mContext,error.toString());
                    }
                    backBtnClick();
                }else if("5".equals(taskPrj.getBizId())){
                    // Unlike the bizId "6" path, this path and the ones below save and copy media
                    // without calling backBtnClick, so the page stays open.
                    Gallery gallery = Task2TaskUtil.taskXfjb2Gallery((TaskXfjbPrj) taskPrj, (TaskXfjbTb) this.gallery, error);
                    if (gallery == null) {
                        ToastUtil.showMsg(mContext, error.toString());
                        return;
                    }

                    if ((!mApp.isOnlineLogin()) || !ConnectUtil.isNetworkConnected(mContext)){
                        //离线登录时,视作无网
                        haswork = false;
                    }else {
                        //有网,判断关联无人机的执行结果是否关联成功
                        haswork = copyDrone(this.gallery.getId(),gallery.getId(),error);
                        if (!haswork){
                            ToastUtil.showMsg(mContext,"转换失败,无人机记录挂接失败:" + error.toString());
                            return;
                        }
                    }

                    if (GalleryDao.getInstance(mContext).saveOrUpdateGallery(gallery, true, error)) {
                        if(Task2TaskUtil.copyAndSaveMedias(this.gallery.getId(),gallery,haswork,error)){
                            ToastUtil.showMsg(mContext, "成功!");
                        }
                    }
                    else {
                        ToastUtil.showMsg(mContext,error.toString());
                    }
                }else if("3".equals(taskPrj.getBizId())||"4".equals(taskPrj.getBizId())){
                    // bizIds "3" and "4" share one converter and one parcel class.
                    Gallery gallery =  Task2TaskUtil.taskXcjg2Gallery((TaskXcJgPrj)taskPrj, (TaskXcJgTb)this.gallery, error);
                    if(gallery==null){
                        ToastUtil.showMsg(mContext, error.toString());
                        return;
                    }
                    if ((!mApp.isOnlineLogin()) || !ConnectUtil.isNetworkConnected(mContext)){
                        //离线登录时,视作无网
                        haswork = false;
                    }else {
                        //有网,判断关联无人机的执行结果是否关联成功
                        haswork = copyDrone(this.gallery.getId(),gallery.getId(),error);
                        if (!haswork){
                            ToastUtil.showMsg(mContext,"转换失败,无人机记录挂接失败:" + error.toString());
                            return;
                        }
                    }

                    if (GalleryDao.getInstance(mContext).saveOrUpdateGallery(gallery, true, error)) {
                        if(Task2TaskUtil.copyAndSaveMedias(this.gallery.getId(),gallery,haswork,error)){
                            ToastUtil.showMsg(mContext, "成功!");
                        }
                    }
                    else {
                        ToastUtil.showMsg(mContext,error.toString());
                    }
                }else if("2".equals(taskPrj.getBizId())){
                    Gallery gallery = Task2TaskUtil.taskWjbs2Gallery((TaskWjbsPrj) taskPrj, (TaskWjbsTb) this.gallery, error);
                    if (gallery == null) {
                        ToastUtil.showMsg(mContext, error.toString());
                        return;
                    }

                    if ((!mApp.isOnlineLogin()) || !ConnectUtil.isNetworkConnected(mContext)){
                        //离线登录时,视作无网
                        haswork = false;
                    }else {
                        //有网,判断关联无人机的执行结果是否关联成功
                        haswork = copyDrone(this.gallery.getId(),gallery.getId(),error);
                        if (!haswork){
                            ToastUtil.showMsg(mContext,"转换失败,无人机记录挂接失败:" + error.toString());
                            return;
                        }
                    }

                    if (GalleryDao.getInstance(mContext).saveOrUpdateGallery(gallery, true, error)) {
                        if(Task2TaskUtil.copyAndSaveMedias(this.gallery.getId(),gallery,haswork,error)){
                            ToastUtil.showMsg(mContext, "成功!");
                        }
                    }
                    else {
                        ToastUtil.showMsg(mContext,error.toString());
                    }
                }else if("1".equals(taskPrj.getBizId())) {
                    // This converter receives only the parcel, not the project.
                    Gallery gallery = Task2TaskUtil.taskYbrw2Gallery(this.gallery, error);
                    if (gallery == null) {
                        ToastUtil.showMsg(mContext, error.toString());
                        return;
                    }

                    if ((!mApp.isOnlineLogin()) || !ConnectUtil.isNetworkConnected(mContext)) {
                        //离线登录时,视作无网
                        haswork = false;
                    } else {
                        //有网,判断关联无人机的执行结果是否关联成功
                        haswork = copyDrone(this.gallery.getId(), gallery.getId(), error);
                        if (!haswork) {
                            ToastUtil.showMsg(mContext, "转换失败,无人机记录挂接失败:" + error.toString());
                            return;
                        }
                    }


                    if (GalleryDao.getInstance(mContext).saveOrUpdateGallery(gallery, true, error)) {
                        if (Task2TaskUtil.copyAndSaveMedias(this.gallery.getId(), gallery, haswork, error)) {
                            ToastUtil.showMsg(mContext, "成功!");
                        }
                    } else {
                        ToastUtil.showMsg(mContext, error.toString());
                    }
                }
            }

        }
    }

    //添加无人机关联
    private boolean copyDrone(String oldRecordId, String newRecordId,StringBuffer errorBuf) {
        if (TextUtils.isEmpty(oldRecordId)){
            return false;
        }

        //添加无人机执行信息,首先需要判断是否执行了无人机作业
        boolean hasDrone = false;
        List<Media> listMedias = new ArrayList<>();

        // The media scan reads the list stored under the gallery field's id. If the read fails,
        // hasDrone stays false and the method returns true.
        if (GalleryDao.getInstance(mContext).getMediaListByGalleryIdFromDb(gallery.getId(), listMedias, errorBuf)){
            for (Media media : listMedias) {
                //判断是否有无人机飞行的结果
                if(media.getType()==5||media.getType()==4){
                    hasDrone = true;
                    break;
                }
            }
        }

        if(!hasDrone) {
            return true;
        }
        else{
            // Only when drone media is present does the link depend on the server copy.
            return mApp.getSurveyLogic().copyFlyResults(oldRecordId,newRecordId, errorBuf);
        }
    }

    /**
     * Rebuilds taskBeen from the local task types and the configured tasks, leaving out the
     * source's own type, and then sorts the result. A failed read of the task types is logged and
     * leaves the previous list untouched.
     */
    private void getMyBizDataFromDb() {
        List<TaskBiz> myTaskBizs = new ArrayList<>();
        if (!GalleryDao.getInstance(mContext).getTaskBizList(myTaskBizs, error)) {
            Log.e("haha", "getMyBizDataFromDb: " + error);
            return;
        }

        // Cleared only after the read succeeds, so a failed read keeps the earlier targets on
        // screen.
        taskBeen.clear();
        for (TaskBiz taskBiz : myTaskBizs) {
            // Id "1" is offered only when its count is nonzero, and ids "-7" and "7" are never
            // offered.
            if ("1".equals(taskBiz.getId()) && taskBiz.getNumAll() == 0) {
                continue;
            }
            if ("-7".equals(taskBiz.getId()) || "7".equals(taskBiz.getId())){
                continue;
            }
            // A project source hides the target with its own bizId, so a task cannot be converted
            // to its own type.
            if(taskPrj!=null){
                String bizId = taskPrj.getBizId();
                if(bizId != null && bizId.equals(taskBiz.getId())){
                    //和当前任务相同的过滤掉
                    continue;
                }
            }
            taskBeen.add(taskBiz);
        }
        // The "-1" target is added for every source except a plain gallery, which configTask2other
        // and taskBizToOther refuse for that id anyway.
        if(taskPrj!=null||(configTaskTuban!=null&&configTaskInfo!=null)||(serviceRoot!=null)) {
            TaskBiz taskBiz = new TaskBiz();
            taskBiz.setId("-1");
            taskBiz.setName("随手拍");
            taskBeen.add(0, taskBiz);
        }

        // Lists configured tasks whose local database file exists. The file's existence is checked
        // twice before a task is added.
        List<LownerConfigInfo> allLowerConfigTask = AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask();
        if(allLowerConfigTask!=null) {
            for (LownerConfigInfo bean : allLowerConfigTask) {
                if (!TextUtils.isEmpty(bean.locaDbpath)) {
                    File file = new File(bean.locaDbpath);
                    if (file.exists()) {
                        String path = bean.locaDbpath;
                        if (new File(path).exists()) {
                            //不显示当前选中的配置任务
                            if (configTaskInfo != null && configTaskInfo.f_bizid.equals(bean.lowerId)) {
                                continue;
                            }
                            taskBeen.add(bean);
                        }
                    }
                }
            }
        }
        // BizRootComparator decides the final order, so the "-1" entry inserted at index 0 may not
        // stay first.
        Collections.sort(taskBeen, new BizRootComparator());
    }


    @Override
    public void onClick(View v) {
        // Dispatches the back, confirm and search taps wired in initUI.
        switch (v.getId()){
            case R.id.title_back:
                backBtnClick();
                break;
            case R.id.title_right_tv:
                //确定，需要先判断哪些类型被选中，然后保存为对应的类型
                if(tasksAdapter!=null){
                    List<BizRoot> list = tasksAdapter.getDataList();
                    if(list!=null) {
                        // Takes the first selected row in the displayed list; the single-select
                        // click handler makes it the only one.
                        BizRoot item=null;
                        for(BizRoot bizRoot:list){
                            if(bizRoot instanceof TaskBiz){
                                if(((TaskBiz)bizRoot).isCurrent()){
                                    item = bizRoot;
                                    break;
                                }
                            }else if(bizRoot instanceof LownerConfigInfo){
                                if(((LownerConfigInfo) bizRoot).isSelected){
                                    item = bizRoot;
                                    break;
                                }
                            }
                        }
                        if (item == null) {
                            Toast.makeText(mContext, "请选择需要转成的任务类型！", Toast.LENGTH_SHORT).show();
                        } else {
                            // Each try reports only its own errors.
                            error.setLength(0);
                            // error is cleared above so the toasts show only this attempt's
                            // messages. A built-in target converts at once, while a configured one
                            // goes through checkWorkArea first.
                            if(item instanceof TaskBiz) {
                                taskBizToOther((TaskBiz) item);
                            }else {
                                checkWorkArea((LownerConfigInfo) item);
                            }
                        }
                    }
                }

                break;
            case R.id.tv_search:
                // The first branch restores the full list. The second keeps the rows whose name
                // contains the key, matched case-sensitively by String.contains.
                if (searchEtKey.getText()==null || searchEtKey.getText().equals("")){
                    if(tasksAdapter!=null){
                        tasksAdapter.setDataList(taskBeen);
                    }
                }else {
                    if(taskBeen!=null) {
                        String key = searchEtKey.getText().toString();
                        List<BizRoot> data = new ArrayList<>();
                        for (BizRoot taskBiz : taskBeen) {
                            if(taskBiz instanceof TaskBiz) {
                                // The matches go into a new list, so taskBeen itself is never
                                // filtered and can always be restored.
                                if (((TaskBiz)taskBiz).getName().contains(key)) {
                                    data.add(taskBiz);
                                }
                            }else if (taskBiz instanceof LownerConfigInfo){
                                if (((LownerConfigInfo)taskBiz).configTaskName.contains(key)){
                                    data.add(taskBiz);
                                }
                            }
                        }
                        if(tasksAdapter!=null){
                            tasksAdapter.setDataList(data);
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected boolean isVisible() {
        // Visible only when the page is inflated and shown; a page that was hidden or destroyed
        // counts as not visible.
        return snaptoTaskLayout != null && snaptoTaskLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void hiddenLayout() {
        // Hiding keeps the view and adapter attached, so addLayout can reshow them without
        // rebuilding.
        if(snaptoTaskLayout!=null) {
            snaptoTaskLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void destroyLayout() {
        if (snaptoTaskLayout != null) {
            // Removes the view and drops the reference, so the next addLayout inflates and wires a
            // new page.
            mUiContainer.removeView(snaptoTaskLayout);
            snaptoTaskLayout = null;
        }
    }

    @Override
    public void backBtnClick() {
        // Back runs the base handling and then destroys the page instead of hiding it.
        super.backBtnClick();
        destroyLayout();
    }

    @Override
    public void showLayout() {
        // The base call comes first, and addLayout then attaches or reshows the view.
        super.showLayout();
        addLayout();
    }

    /**
     * Each source overload sets its own source fields and clears the rest before showing. This
     * matters because the conversion branches test which fields are non-null.
     */
    public void showLayout(Gallery gallery) {
        this.gallery = gallery;
        this.serviceRoot = null;
        this.taskPrj = null;
        this.configTaskInfo = null;
        this.configTaskTuban = null;
        // On first show, initUI already builds the list from the new fields; refreshDatas then
        // rebuilds it for a page that was already attached.
        showLayout();
        refreshDatas();
    }

    /**
     * 服务图斑转图斑
     */
    public void showLayout(CloudServiceRoot serviceRoot) {
        // All other sources are cleared first, so only the cloud-record branches can match.
        this.taskPrj = null;
        this.gallery = null;
        this.configTaskTuban = null;
        this.configTaskInfo= null;
        this.serviceRoot = serviceRoot;
        showLayout();
        refreshDatas();
    }

    /**
     * gallery here holds the project's parcel, which the converters cast to the class matching
     * taskPrj's bizId.
     */
    public void showLayout(TaskPrj taskPrj, Gallery gallery) {
        this.taskPrj = taskPrj;
        this.gallery = gallery;
        this.serviceRoot = null;
        this.configTaskInfo = null;
        this.configTaskTuban = null;
        showLayout();
        refreshDatas();
    }

    /**
     * Both configured-task fields are set together, which is what every configured-row branch
     * requires.
     */
    public void showLayout(ConfigTaskInfo configTaskInfo, ConfigTaskTuban configTaskTuban) {
        this.taskPrj = null;
        this.gallery = null;
        this.serviceRoot = null;
        this.configTaskInfo = configTaskInfo;
        this.configTaskTuban = configTaskTuban;
        showLayout();
        refreshDatas();
    }



    /**
     * Reloads the targets for the current source and points the adapter back at the full list,
     * dropping any search filter.
     */
    private void refreshDatas() {
        getMyBizDataFromDb();
        if (tasksAdapter != null) {
            tasksAdapter.setDataList(taskBeen);
        }
    }
}
