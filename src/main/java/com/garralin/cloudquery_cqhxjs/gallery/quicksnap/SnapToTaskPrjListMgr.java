/*
 * Shows the projects of one task biz so the user can pick one and turn a gallery, or a cloud
 * service root, into a task record of that project. A setData overload stores the source objects,
 * binds the list adapter to filterPrjList and calls getPrjData, which loads prjList from
 * GalleryDao and runs filterPrjData. Searching, the time-sort toggle and the state popup all rerun
 * that filter with the current keyword, sort and state. The layout must be inflated through
 * showLayout or showLayoutFromStack before setData, since setData writes to the title view and the
 * recycler. Confirming converts the selected project by one of three paths chosen from serviceRoot
 * and orgTaskPrj, and on success closes this screen and a SnapToTaskMgr beneath it.
 */
package com.garralin.cloudquery_cqhxjs.gallery.quicksnap;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SortType;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_cqhxjs.dailytask.adapter.TaskPrjStateAdapter;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskState;
import com.garralin.cloudquery_cqhxjs.gallery.adapter.TaskPrjItem;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.task2taskorcloud.Task2TaskUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.PopupWindowUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 描述:快速记录转任务的项目列表界面
 */


public class SnapToTaskPrjListMgr extends BaseLayout {
    /**
     * Sort order used at start and restored by destroyLayout.
     */
    private static final SortType DEF_TIME_SORTTYPE = SortType.Desc;
    /**
     * Only the overload that takes a CloudServiceRoot assigns this, and destroyLayout leaves it as
     * is; any non-null value sends a confirm down the cloud path before orgTaskPrj is looked at.
     */
    private CloudServiceRoot serviceRoot;
    private List<TaskPrj> prjList;
    /**
     * Projects left after filterPrjData; setData hands this list to the adapter, so it is cleared
     * and refilled in place rather than replaced.
     */
    private List<TaskPrj> filterPrjList = new ArrayList<>();

    private TaskBiz mTaskBiz;

    private ViewGroup mDailyTaskPrjListLayout;

    private View backView;
    private TextView tv_title;

    private TextView titleRightTv;
    private GwEditText et_searchkey;//按名称过滤数据的关键字
    private TextView tv_search;

    private View view_sort_time;
    private TextView tv_sort_time;
    private ImageView iv_sort_time;
    private SortType timeSortType = DEF_TIME_SORTTYPE;

    private View view_filter;
    private ImageView iv_filter;

    private List<TaskState> stateList = new ArrayList<>();
    /**
     * State chosen in the popup; null, like the entry with state 9, means no state filter.
     */
    private TaskState currentState;

    private RecyclerView recyclerView;
    private TaskPrjItem prjAdapter;//适配器

    /**
     * Error buffer passed to each DAO and conversion call; its content is what the error toasts
     * show.
     */
    private StringBuffer strErr = new StringBuffer();
    private Gallery gallery;
    /**
     * Source project set by the third setData overload; the other overloads set it to null, which
     * selects the plain gallery path on confirm.
     */
    private TaskPrj orgTaskPrj;

    public SnapToTaskPrjListMgr(Context context, ViewGroup uiContainer,
                                ManagerHub hub) {
        super(context, uiContainer, hub);
    }

    /**
     * Flips between Desc and Asc, leaving any other value as it is, then updates the icon and
     * re-filters with the current state and trimmed keyword.
     */
    private void changeTimeSortType() {
        if (timeSortType == SortType.Desc) {
            timeSortType = SortType.Asc;
        } else if (timeSortType == SortType.Asc) {
            timeSortType = SortType.Desc;
        }
        refreshTimeSortView();

        filterPrjData(timeSortType, currentState, et_searchkey.getText().toString().trim());
    }

    /**
     * Returns false at once for an empty oldGalleryId, so a confirm aborts with the drone message.
     * Otherwise it scans the media stored under gallery's id; if none has type 5 or 4, or the
     * lookup fails, it returns true without copying, so true does not mean anything was copied.
     * Only when such a media exists is copyFlyResults called and its result returned.
     */
    private boolean copyDrone(String oldGalleryId,String currentGalleryId,StringBuffer error){
        if (TextUtils.isEmpty(oldGalleryId)){
            return false;
        }
        boolean haveDrone = false;
        List<Media>tempList = new ArrayList<>();
        if (GalleryDao.getInstance(mContext).getMediaListByGalleryIdFromDb(gallery.getId(), tempList, error)) {
            for (Media m : tempList) {
                if (m.getType() == 5
                        || m.getType() == 4) {
                    haveDrone = true;
                    break;
                }
            }
        }
        if (!haveDrone){
            return true;
        }
        boolean success = mApp.getSurveyLogic().copyFlyResults(oldGalleryId, currentGalleryId, error);
        return success;
    }

    /**
     * Rebuilds filterPrjList from prjList: projects with a tbNum of 0 are dropped, then those
     * whose state differs from the chosen one unless state is null or 9, then those whose name
     * lacks the keyword. Example: with state 1 and keyword "A", a project with state 1, 3 tbs and
     * name "A1" stays.
     */
    private void filterPrjData(final SortType sortType, final TaskState state, String filter) {
        filterPrjList.clear();
        for (TaskPrj prj : prjList) {
            if (prj.getTbNum() == 0) {//过滤掉图斑数量为0的项目
                continue;
            }
            if (!(state == null || state.getState() == 9)) {
                if (prj.getState() != state.getState()) {
                    continue;
                }
            }
            if (TextUtils.isEmpty(filter)) {
                filterPrjList.add(prj);
            } else {
                // The match is case-sensitive and may sit anywhere in the name.
                if (prj.getPrjName().contains(filter)) {
                    filterPrjList.add(prj);
                }
            }
        }
        //按时间排序
        Collections.sort(filterPrjList, new Comparator<TaskPrj>() {
            @Override
            public int compare(TaskPrj o1, TaskPrj o2) {
                // Times are compared as strings, so the order is lexicographic: "10" sorts before
                // "9" in Asc. Collections.sort is stable, so equal times keep their prjList order.
                String s1 = StringUtil.getString(o1.getAssignTime(), "");
                String s2 = StringUtil.getString(o2.getAssignTime(), "");
                return sortType == SortType.Desc ? s2.compareTo(s1) : s1.compareTo(s2);
            }
        });
        // Only the adapter is notified; it shows filterPrjList, the list given to it in setData.
        prjAdapter.notifyDataSetChanged();
    }

    private void initClick() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backBtnClick();
            }
        });

        titleRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (prjAdapter != null) {
                    List<TaskPrj> dataList = prjAdapter.getDataList();
                    if (dataList != null) {
                        // The first selected project in the adapter's list wins; with none
                        // selected a toast asks for a choice.
                        TaskPrj prj = null;
                        for (TaskPrj taskPrj : dataList) {
                            if (taskPrj.isSelect()) {
                                prj = taskPrj;
                                break;
                            }
                        }
                        if (prj == null) {
                            Toast.makeText(mContext, "请选择需要转成的任务类型！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        //进行转换
                        if (serviceRoot != null) {
                            // Cloud path: taken whenever serviceRoot is set, whatever orgTaskPrj
                            // holds, and it copies no media.
                            Gallery tempGallery = Task2TaskUtil.cloudServiceRoot2TaskYbrw(prj, serviceRoot, strErr);
                            if (tempGallery == null) {
                                ToastUtil.showMsg(mContext, strErr.toString());
                                return;
                            }
                            boolean bOK = GalleryDao.getInstance(mContext).insertYbrwTbToDb(tempGallery, strErr);
                            if (bOK) {
                                ToastUtil.showMsg(mContext, "成功!");
                                // backBtnClick destroys this layout first; if the entry then on
                                // top is a SnapToTaskMgr it is closed as well, so success leaves
                                // both screens.
                                backBtnClick();
                                BaseLayout layout = mUiMgr.getTopEntry();
                                if (layout != null) {
                                    if (layout instanceof SnapToTaskMgr) {
                                        layout.backBtnClick();
                                    }
                                }
                            } else {
                                ToastUtil.showMsg(mContext, strErr.toString());
                            }
                        } else {
                            // Gallery path: only a project with biz id "1" is converted; for any
                            // other biz id the click does nothing.
                            if (orgTaskPrj==null){
                                if ("1".equals(prj.getBizId())){//若为一般任务
                                    Gallery tempGallery = Task2TaskUtil.gallery2TaskYbrw(prj,gallery,strErr);
                                    if (tempGallery==null){
                                        ToastUtil.showMsg(mContext, strErr.toString());
                                        return;
                                    }
                                    boolean bCopyDroneSuccess=false;//无人机是否转换
                                    // The drone step runs only when logged in online with a
                                    // network; offline it is skipped and bCopyDroneSuccess stays
                                    // false, which copyAndSaveMedias receives. A false result from
                                    // copyDrone aborts before anything is inserted.
                                    if (mApp.isOnlineLogin()&& ConnectUtil.isNetworkConnected(mContext)) {
                                        bCopyDroneSuccess=copyDrone(gallery.getId(), tempGallery.getId(), strErr);
                                        if (bCopyDroneSuccess){

                                        }else{
                                            ToastUtil.showMsg(mContext, "转换失败,无人机记录挂接失败:" + strErr.toString());
                                            return;
                                        }
                                    }

                                    // The task record is inserted before its media are copied. If
                                    // the insert fails, no media are copied and the error is
                                    // shown.
                                    boolean bOK = GalleryDao.getInstance(mContext).insertYbrwTbToDb(tempGallery, strErr);
                                    if (bOK) {//添加任务图斑 成功后
                                        // bOK is reused, so a failed media copy falls through to
                                        // the same error toast as a failed insert.
                                        bOK = Task2TaskUtil.copyAndSaveMedias(gallery.getId(), tempGallery, bCopyDroneSuccess, strErr);
                                        if (bOK) {
                                            ToastUtil.showMsg(mContext, "成功!");
                                            backBtnClick();
                                            BaseLayout layout = mUiMgr.getTopEntry();
                                            if (layout != null) {
                                                if (layout instanceof SnapToTaskMgr) {
                                                    layout.backBtnClick();
                                                }
                                            }
                                        }
                                    }
                                    if (!bOK) {
                                        ToastUtil.showMsg(mContext, strErr.toString());
                                    }
                                }
                            }else if (orgTaskPrj!=null){
                                // From an original project, only biz "6" into a project whose biz
                                // id is "1" is handled. When the biz is "6" but the biz id is not
                                // "1", nothing happens.
                                if ("6".equals(orgTaskPrj.getBizId())){
                                    if ("1".equals(prj.getBizId())){//若为一般任务
                                        // The casts require orgTaskPrj to be a TaskDczfPrj and
                                        // gallery a TaskDczfTb; other types throw
                                        // ClassCastException here.
                                        Gallery tempGallery = Task2TaskUtil.taskXmjg2TaskYbrw(prj,(TaskDczfPrj)orgTaskPrj,(TaskDczfTb)gallery,strErr);
                                        if (tempGallery==null){
                                            ToastUtil.showMsg(mContext, strErr.toString());
                                            return;
                                        }
                                        boolean bCopyDroneSuccess=false;//无人机是否转换
                                        // Same drone, insert and media steps as the gallery path,
                                        // applied to the task built from the original project.
                                        if (mApp.isOnlineLogin()&& ConnectUtil.isNetworkConnected(mContext)) {
                                            bCopyDroneSuccess=copyDrone(gallery.getId(), tempGallery.getId(), strErr);
                                            if (bCopyDroneSuccess){

                                            }else{
                                                ToastUtil.showMsg(mContext, "转换失败,无人机记录挂接失败:" + strErr.toString());
                                                return;
                                            }
                                        }

                                        boolean bOK = GalleryDao.getInstance(mContext).insertYbrwTbToDb(tempGallery, strErr);
                                        if (bOK) {//添加任务图斑 成功后
                                            bOK = Task2TaskUtil.copyAndSaveMedias(gallery.getId(), tempGallery, bCopyDroneSuccess, strErr);
                                            if (bOK) {
                                                ToastUtil.showMsg(mContext, "成功!");
                                                backBtnClick();
                                                BaseLayout layout = mUiMgr.getTopEntry();
                                                if (layout != null) {
                                                    if (layout instanceof SnapToTaskMgr) {
                                                        layout.backBtnClick();
                                                    }
                                                }
                                            }
                                        }
                                        if (!bOK) {
                                            ToastUtil.showMsg(mContext, strErr.toString());
                                        }
                                    }
                                }else{
                                    ToastUtil.showMsg(mContext, "该两种类型目前不支持互转!");
                                }
                            }
                        }
                    }
                }
            }
        });

        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchByName();
            }
        });

        // Clearing the box reruns the search, so the list returns to all names.
        et_searchkey.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                //按名称过滤摸查项目信息
                searchByName();
            }
        });
        view_sort_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTimeSortType();
            }
        });

        view_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon stays highlighted until the popup's dismiss listener clears it.
                iv_filter.setSelected(true);
                showFilterPopWindow(view_filter);
            }
        });

    }

    //默认状态是全部
    private void initStateData() {
        // Needed on each initUI because destroyLayout sets stateList to null.
        if (stateList == null) {
            stateList = new ArrayList<>();
        } else {
            stateList.clear();
        }
        // This state 9 entry is the one filterPrjData treats as no filter; it is built with its
        // selected flag false.
        TaskState all = new TaskState(9, "全部", false);
        stateList.add(all);

        TaskState obj = new TaskState();
        obj.setState(0);
        obj.setStrState(TaskPrj.getStateStr(obj.getState()));
        stateList.add(obj);

        obj = new TaskState();
        obj.setState(1);
        obj.setStrState(TaskPrj.getStateStr(obj.getState()));
        stateList.add(obj);

        obj = new TaskState();
        obj.setState(2);
        obj.setStrState(TaskPrj.getStateStr(obj.getState()));
        stateList.add(obj);
        // Starts with no state filter, even though the 9 entry is not marked selected.
        currentState = null;
    }

    /**
     * Called by addLayout only while the layout is null, on first show and after destroyLayout;
     * each call rewires the listeners and rebuilds the state list.
     */
    private void initUI() {
        mDailyTaskPrjListLayout = (ViewGroup) mInflater.inflate(
                R.layout.snap_to_task_prj_list_layout, null);
        backView = mDailyTaskPrjListLayout.findViewById(R.id.title_back);
        tv_title = (TextView) mDailyTaskPrjListLayout.findViewById(R.id.title_tv);

        titleRightTv = (TextView) mDailyTaskPrjListLayout.findViewById(R.id.title_right_tv);
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setText("确定");

        et_searchkey = (GwEditText) mDailyTaskPrjListLayout.findViewById(R.id.task_prj_list_et_key);
        tv_search = (TextView) mDailyTaskPrjListLayout.findViewById(R.id.task_prj_list_tv_search);

        view_sort_time = mDailyTaskPrjListLayout.findViewById(R.id.task_prj_sort_time);
        tv_sort_time = (TextView) mDailyTaskPrjListLayout.findViewById(R.id.task_prj_sort_time_tv);
        iv_sort_time = (ImageView) mDailyTaskPrjListLayout.findViewById(R.id.task_prj_sort_time_iv);

        view_filter = mDailyTaskPrjListLayout.findViewById(R.id.task_prj_filter);
        iv_filter = (ImageView) mDailyTaskPrjListLayout.findViewById(R.id.task_prj_filter_iv);

        recyclerView = (RecyclerView) mDailyTaskPrjListLayout.findViewById(R.id.task_prj_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // Sets the icon for timeSortType, which destroyLayout resets to Desc.
        refreshTimeSortView();

        initClick();

        initStateData();
    }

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


    //按名称过滤摸查项目信息
    private void searchByName() {
        filterPrjData(timeSortType, currentState, et_searchkey.getText().toString().trim());
    }

    /**
     * Builds a fresh popup on each call over the shared stateList, so the selection marks persist
     * between openings until destroyLayout.
     */
    private void showFilterPopWindow(View anchor) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.task_filter_state_layout, null);
        RecyclerView filter_recycler = (RecyclerView) contentView.findViewById(R.id.task_filter_state_recyclerview);
        filter_recycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        final TaskPrjStateAdapter adapter = new TaskPrjStateAdapter(stateList);
        adapter.setOnItemClickListener(new TaskPrjStateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                TaskState taskState = stateList.get(position);
                // Tapping the entry already selected skips re-filtering; either way the popup
                // closes 50 ms later.
                if (!taskState.isSel()) {
                    for (TaskState s : stateList) {
                        s.setSel(false);
                    }
                    stateList.get(position).setSel(true);
                    adapter.notifyDataSetChanged();
                    currentState = stateList.get(position);
                    filterPrjData(timeSortType, currentState, et_searchkey.getText().toString().trim());
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow.dismiss();
                    }
                }, 50);
            }
        });
        filter_recycler.setAdapter(adapter);
        // A tap on the content around the list closes the popup without changing the state.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        //  设置透明背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //  设置好参数之后再show
        popupWindow.setFocusable(true);
        PopupWindowUtil.showAsDropDown(popupWindow, anchor);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_filter.setSelected(false);
            }
        });
    }

    @Override
    protected void addLayout() {
        // If the layout is already in the container it is only made visible again; otherwise it is
        // inflated when null and added filling the container.
        if (!ViewUtil.checkViewAdded(mUiContainer, mDailyTaskPrjListLayout)) {
            if (mDailyTaskPrjListLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mDailyTaskPrjListLayout, params);
        } else {

            mDailyTaskPrjListLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // The layout is torn down before the base class back handling runs.
        destroyLayout();
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        // Dropping the layout, lists and adapter means the next show re-inflates the UI and a
        // setData call is needed to build a new adapter.
        if (mDailyTaskPrjListLayout != null) {
            mUiContainer.removeView(mDailyTaskPrjListLayout);
            mDailyTaskPrjListLayout = null;
        }
        mTaskBiz = null;
        prjList = null;
        prjAdapter = null;
        timeSortType = DEF_TIME_SORTTYPE;
        currentState = null;
        stateList = null;
    }

    /**
     * Loads the projects of mTaskBiz into prjList, which setData has just emptied. On failure it
     * only logs, leaving the list empty; on success it filters with an empty keyword, whatever the
     * search box holds.
     */
    public void getPrjData() {
        GalleryDao dao = GalleryDao.getInstance(mContext);
        boolean bOK = dao.getPrjsByBizId(mTaskBiz.getId(), prjList, strErr);
        if (!bOK) {
            Log.e("haha", "getPrjData: " + strErr);
            return;
        }
        filterPrjData(timeSortType, currentState, "");
    }

    @Override
    public void hiddenLayout() {
        if (mDailyTaskPrjListLayout != null) {
            mDailyTaskPrjListLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        if (mDailyTaskPrjListLayout != null) {
            return mDailyTaskPrjListLayout.getVisibility() == View.VISIBLE;
        }
        return false;
    }

    /**
     * Cloud entry: clears orgTaskPrj and stores root, so a confirm takes the cloud path when root
     * is non-null. tv_title and recyclerView must already exist, so call this after the layout is
     * shown.
     */
    public void setData(CloudServiceRoot root, TaskBiz biz, Gallery _gallery) {
        this.orgTaskPrj=null;
        this.serviceRoot = root;
        this.gallery = _gallery;
        this.mTaskBiz = biz;
        tv_title.setText(StringUtil.getString(mTaskBiz.getName(), ""));
        if (prjList == null) {
            prjList = new ArrayList<>();
        } else {
            prjList.clear();
        }
        if (filterPrjList == null) {
            filterPrjList = new ArrayList<>();
        } else {
            filterPrjList.clear();
        }
        // A new adapter bound to filterPrjList is made only on first use or after destroyLayout;
        // otherwise the existing one is notified of the cleared list.
        if (prjAdapter == null) {
            prjAdapter = new TaskPrjItem();
            prjAdapter.setDataList(filterPrjList);
            prjAdapter.setOnSelectListener(new TaskPrjItem.OnSelectListener() {
                @Override
                public void onSelect(int position) {

                }
            });
            recyclerView.setAdapter(prjAdapter);
        } else {
            prjAdapter.notifyDataSetChanged();
        }
        getPrjData();
    }


    /**
     * Gallery entry: clears orgTaskPrj but leaves serviceRoot untouched, so a root stored by an
     * earlier call still decides the path on confirm.
     */
    public void setData(TaskBiz biz, Gallery _gallery) {
        this.gallery = _gallery;
        this.orgTaskPrj=null;
        this.mTaskBiz = biz;
        tv_title.setText(StringUtil.getString(mTaskBiz.getName(), ""));
        if (prjList == null) {
            prjList = new ArrayList<>();
        } else {
            prjList.clear();
        }
        if (filterPrjList == null) {
            filterPrjList = new ArrayList<>();
        } else {
            filterPrjList.clear();
        }
        if (prjAdapter == null) {
            prjAdapter = new TaskPrjItem();
            prjAdapter.setDataList(filterPrjList);
            prjAdapter.setOnSelectListener(new TaskPrjItem.OnSelectListener() {
                @Override
                public void onSelect(int position) {

                }
            });
            recyclerView.setAdapter(prjAdapter);
        } else {
            prjAdapter.notifyDataSetChanged();
        }
        getPrjData();
    }
    /**
     * With a non-null _orgTaskPrj, a confirm that does not take the serviceRoot path converts only
     * when its biz id is "6". Any other biz just shows an unsupported message.
     */
    public void setData(TaskPrj _orgTaskPrj, TaskBiz biz, Gallery _gallery) {
        // Like the two-argument overload, this leaves serviceRoot as it was.
        this.orgTaskPrj=_orgTaskPrj;
        this.gallery = _gallery;
        this.mTaskBiz = biz;
        tv_title.setText(StringUtil.getString(mTaskBiz.getName(), ""));
        if (prjList == null) {
            prjList = new ArrayList<>();
        } else {
            prjList.clear();
        }
        if (filterPrjList == null) {
            filterPrjList = new ArrayList<>();
        } else {
            filterPrjList.clear();
        }
        if (prjAdapter == null) {
            prjAdapter = new TaskPrjItem();
            prjAdapter.setDataList(filterPrjList);
            prjAdapter.setOnSelectListener(new TaskPrjItem.OnSelectListener() {
                @Override
                public void onSelect(int position) {

                }
            });
            recyclerView.setAdapter(prjAdapter);
        } else {
            prjAdapter.notifyDataSetChanged();
        }
        getPrjData();
    }


    @Override
    public void showLayout() {
        // showLayout adds the layout after the base class call; showLayoutFromStack skips that
        // call and only re-adds or re-shows the layout.
        super.showLayout();
        addLayout();
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
    }
}
