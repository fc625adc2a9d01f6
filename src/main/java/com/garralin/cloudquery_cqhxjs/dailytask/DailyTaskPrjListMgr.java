/*
 * Shows the sub-project list of one task. Projects are read from GalleryDao by the task id into
 * prjList. filterPrjData then copies into filterPrjList those with a nonzero tb count, a matching
 * state and a name containing the search text, sorts them by assign time, and refreshes the
 * adapter that shares that list. showLayout must run before setData: addLayout inflates and wires
 * the views through initUI, and setData then binds the task, builds the adapter and loads data.
 * Upload and change broadcasts for the same task id reload the list, and destroyLayout removes the
 * view, unregisters both receivers and resets the state.
 */
package com.garralin.cloudquery_cqhxjs.dailytask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SortType;
import com.garralin.cloudquery_cqhxjs.dailytask.adapter.TaskPrjAdapter;
import com.garralin.cloudquery_cqhxjs.dailytask.adapter.TaskPrjStateAdapter;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskState;
import com.garralin.cloudquery_cqhxjs.dailytask.upload.TaskUploadActivity;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.PopupWindowUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * 任务子工程列表
 */
public class DailyTaskPrjListMgr extends BaseLayout {
    /**
     * Restored by destroyLayout, so each new opening starts with the newest assign time first.
     */
    private static final SortType DEF_TIME_SORTTYPE = SortType.Desc;      //记录时间的默认排序规则

    private TextView tv_title;
    private ImageView iv_filter;
    private TextView tv_filter;
    private TaskPrjAdapter prjAdapter;
    private View backView;
    private GwEditText et_searchkey;     //搜索名称
    private TextView tv_search;
    private ImageView iv_sort_time;
    private TextView tv_sort_time;//记录时间
    private ViewGroup mDailyTaskPrjListLayout;
    private RecyclerView recyclerView;
    //底部
    private View view_add;
    private View view_filter;   //筛选
    private View view_sort_time;    //记录时间排序
    private View view_upload;

    private TaskBiz mTaskBiz;
    /**
     * Full result from GalleryDao for the current task; null until setData creates it, and null
     * again after destroyLayout.
     */
    private List<TaskPrj> prjList;
    /**
     * Shared by reference with the TaskPrj adapter, so it is only cleared and refilled in place;
     * the adapter keeps showing the list object it was built with.
     */
    private List<TaskPrj> filterPrjList = new ArrayList<>();
    /**
     * Options of the state popup; rebuilt by initStateData and set to null by destroyLayout, so it
     * is only usable while the view is inflated.
     */
    private List<TaskState> stateList = new ArrayList<>();
    /**
     * Null means no state filter; state 9 has the same effect in filterPrjData.
     */
    private TaskState currentState;
    private SortType timeSortType = DEF_TIME_SORTTYPE;
    /**
     * Passed to GalleryDao to receive the error text that getPrjData logs on failure.
     */
    private StringBuffer strErr = new StringBuffer();

    private UploadBroadcastReceiver mUploadBroadcastReceiver;//上传后刷新
    private AddBroadcastReceiver mAddBroadcastReceiver;//添加工程后刷新

    /**
     * 上传成功之后的广播回调
     */
    class UploadBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads only when the uploaded task id equals the one shown; broadcasts without a
            // "bizid" extra, or for other tasks, are ignored.
            String strId = intent.getStringExtra("bizid");
            if (strId != null) {
                if (mTaskBiz != null && mTaskBiz.getId() != null && mTaskBiz.getId().equals(strId)) {
                    refreshData();
                }
            }
        }
    }

    /**
     * 添加工程之后的广播回调
     */
    class AddBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same id check as the upload receiver, for broadcasts sent after a project is added
            // or changed.
            String strId = intent.getStringExtra("bizid");
            if (strId != null) {
                if (mTaskBiz != null && mTaskBiz.getId() != null && mTaskBiz.getId().equals(strId)) {
                    refreshData();
                }
            }
        }
    }

    public DailyTaskPrjListMgr(Context context, ViewGroup uiContainer, ManagerHub hub) {
        super(context, uiContainer, hub);
    }

    /**
     * 切换记录时间排序方式
     */
    private void changeTimeSortType() {
        // Toggles between the two orders; any other sort type is left unchanged, though the list
        // is still refiltered.
        if (timeSortType == SortType.Desc) {
            timeSortType = SortType.Asc;
        } else if (timeSortType == SortType.Asc) {
            timeSortType = SortType.Desc;
        }
        refreshTimeSortView();
        // Reapplies the current state and the trimmed search text, so a sort change keeps the
        // other filters; setData must have run, since filterPrjData reads prjList and prjAdapter.
        filterPrjData(timeSortType, currentState, et_searchkey.getText().toString().trim());
    }

    /**
     * 数据过滤
     *
     * @param sortType
     * @param state    不传入默认为所有状态
     */
    private void filterPrjData(final SortType sortType, TaskState state, String prjName) {
        // Rebuilt from scratch each time; prjList itself is never changed here.
        filterPrjList.clear();
        for(TaskPrj prj : prjList){
            if (prj.getTbNum() != 0){       //图斑数量为0则不显示该子工程
                // State 9 is the "all" entry from initStateData, so it passes every project just
                // as a null state does; otherwise the project state must equal the chosen state
                // code.
                if(state == null || state.getState() == 9 || prj.getState() == state.getState()){
                    // An empty keyword keeps every project that passed the state check; otherwise
                    // the name must contain the keyword as a plain substring.
                    if(TextUtils.isEmpty(prjName)){
                        filterPrjList.add(prj);
                    }else {
                        if(prj.getPrjName().contains(prjName)){
                            filterPrjList.add(prj);
                        }
                    }
                }
            }
        }
        Collections.sort(filterPrjList, new Comparator<TaskPrj>() {
            public int compareByAssignTime(TaskPrj obj1, TaskPrj obj2) {
                // Assign times compare as strings with an empty-string fallback, so the order is
                // lexicographic: for times "A" and "B", Desc computes "B".compareTo("A") > 0 for
                // the pair (A, B), placing B first; Asc reverses that.
                String time1 = StringUtil.getString(obj1.getAssignTime(), "");
                String time2 = StringUtil.getString(obj2.getAssignTime(), "");
                int result = 0;
                if (sortType == SortType.Desc) {
                    result = time2.compareTo(time1);
                } else {
                    result = time1.compareTo(time2);
                }
                return result;
            }

            @Override
            public int compare(TaskPrj obj1, TaskPrj obj2) {
                return compareByAssignTime(obj1, obj2);
            }
        });
        // Notifies the adapter because filterPrjList is the list it displays.
        prjAdapter.notifyDataSetChanged();
    }

    /***************************** 广播注册 start **************************************/

    private void initBroadcast() {
        // The null checks keep each receiver registered at most once on mContext;
        // unregistBroadcast clears the fields, so a later initUI registers again.
        if(mUploadBroadcastReceiver == null){
            mUploadBroadcastReceiver = new UploadBroadcastReceiver();
            IntentFilter it = new IntentFilter("task.uploaded");
            mContext.registerReceiver(mUploadBroadcastReceiver,it);
        }

        if(mAddBroadcastReceiver == null){
            mAddBroadcastReceiver = new AddBroadcastReceiver();
            IntentFilter it = new IntentFilter("task.change");
            mContext.registerReceiver(mAddBroadcastReceiver,it);
        }
    }

    /***************************** 广播注册 end **************************************/

    /***************************** 事件 start *****************************************/

    private void initClick() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backBtnClick();
            }
        });
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchByName();
            }
        });
        et_searchkey.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                searchByName();
            }
        });
        view_sort_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTimeSortType();
            }
        });
        view_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlights the filter icon while the popup is open; the popup's dismiss listener
                // clears it again.
                iv_filter.setSelected(true);
                showFilterPopWindow(view_filter);
            }
        });
        view_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开添加工程界面
                TaskPrj prj = new TaskPrj();
                // A new project gets a random UUID id, the current task id and user id before the
                // add screen opens; mTaskBiz must already be set by setData.
                prj.setId(UUID.randomUUID().toString());
                prj.setBizId(mTaskBiz.getId());
                prj.setUserid(mApp.getUserID());
                prj.setOri(1);
                mUiMgr.getDailyTaskPrjAdd().showLayout(prj);
            }
        });
        view_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开上传界面
                Intent it = new Intent(mContext,TaskUploadActivity.class);
                // Request code 14 is used both as the extra and as the activity request code; the
                // context must be a MainActivity for the cast to hold.
                it.putExtra("request_code",14);
                it.putExtra("bizId",mTaskBiz.getId());
                ((MainActivity)mContext).startActivityForResult(it, 14);
            }
        });
    }

    /***************************** 事件 end *****************************************/

    private void initStateData() {
        if (stateList == null) {
            stateList = new ArrayList<>();
        } else {
            stateList.clear();
        }

        // Fixed filter options: code 9 labelled "全部" for all projects, then codes 0, 1 and 2 with
        // labels from TaskPrj.getStateStr.
        TaskState stateAll = new TaskState(9, "全部", false);
        stateList.add(stateAll);
        TaskState stateMap = new TaskState();
        stateMap.setState(0);
        stateMap.setStrState(TaskPrj.getStateStr(stateMap.getState()));
        stateList.add(stateMap);
        TaskState stateCQ = new TaskState();
        stateCQ.setState(1);
        stateCQ.setStrState(TaskPrj.getStateStr(stateCQ.getState()));
        stateList.add(stateCQ);
        TaskState stateQC = new TaskState();
        stateQC.setState(2);
        stateQC.setStrState(TaskPrj.getStateStr(stateQC.getState()));
        stateList.add(stateQC);
        // Starts with no state filter; setData may replace it.
        currentState = null;
    }

    /***************************** 初始化ui start *************************************/

    private void initUI() {
        // Runs once per inflation: addLayout calls initUI only when the layout is null, that is,
        // on first show or after destroyLayout.
        mDailyTaskPrjListLayout = (ViewGroup) mInflater.inflate(R.layout.daily_task_prj_list_layout, null);
        backView = mDailyTaskPrjListLayout.findViewById(R.id.title_back);
        tv_title = mDailyTaskPrjListLayout.findViewById(R.id.title_tv);
        et_searchkey = mDailyTaskPrjListLayout.findViewById(R.id.task_prj_list_et_key);
        tv_search = mDailyTaskPrjListLayout.findViewById(R.id.task_prj_list_tv_search);
        view_sort_time = mDailyTaskPrjListLayout.findViewById(R.id.task_prj_sort_time);
        tv_sort_time = mDailyTaskPrjListLayout.findViewById(R.id.task_prj_sort_time_tv);
        iv_sort_time = mDailyTaskPrjListLayout.findViewById(R.id.task_prj_sort_time_iv);
        view_filter = mDailyTaskPrjListLayout.findViewById(R.id.task_prj_filter);
        iv_filter = mDailyTaskPrjListLayout.findViewById(R.id.task_prj_filter_iv);
        tv_filter = mDailyTaskPrjListLayout.findViewById(R.id.tv_filter);
        recyclerView = mDailyTaskPrjListLayout.findViewById(R.id.task_prj_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        view_add = mDailyTaskPrjListLayout.findViewById(R.id.task_prj_list_bottom_add);
        view_upload = mDailyTaskPrjListLayout.findViewById(R.id.task_prj_list_bottom_upload);
        // Sets the sort icon from timeSortType before any data exists, then wires clicks, builds
        // the state options and registers the receivers.
        refreshTimeSortView();
        initClick();
        initStateData();
        initBroadcast();    //上传完成的广播注册
    }

    private void refreshTimeSortView() {
        // Desc shows the drop icon, Asc the rise icon, and any other type the neutral sort icon.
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

    /***************************** 初始化ui end ***************************************/

    private void searchByName() {
        // Uses the current state and sort with the trimmed text of the search box; it also runs
        // when the box is cleared, which brings back all names.
        filterPrjData(timeSortType, currentState, et_searchkey.getText().toString().trim());
    }

    /**
     * 展示筛选popwindow
     *
     * @param clickView
     */
    private void showFilterPopWindow(View clickView) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.task_filter_state_layout, null);
        RecyclerView recyclerView = contentView.findViewById(R.id.task_filter_state_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // A full-screen focusable popup; tapping its background outside the list dismisses it.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        final TaskPrjStateAdapter stateAdapter = new TaskPrjStateAdapter(stateList);
        stateAdapter.setOnItemClickListener(new TaskPrjStateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Tapping the entry that is already selected changes nothing and only closes the
                // popup.
                if (stateList.get(position).isSel()) {
                    //已选择
                } else {
                    // Single selection: all entries are cleared before the tapped one is marked
                    // and becomes currentState.
                    for (TaskState sto : stateList) {
                        sto.setSel(false);
                    }
                    stateList.get(position).setSel(true);
                    stateAdapter.notifyDataSetChanged();
                    currentState = stateList.get(position);
                    filterPrjData(timeSortType, currentState, et_searchkey.getText().toString().trim());
                }
                // The popup closes 50 ms later through a Handler on the calling thread, after the
                // adapter has been notified.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow.dismiss();
                    }
                }, 50);
            }
        });
        recyclerView.setAdapter(stateAdapter);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        PopupWindowUtil.showAsDropDown(popupWindow, clickView);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Resets the label to the default, then shows "有筛选" in orange if any state is
                // selected, including the "全部" entry.
                iv_filter.setSelected(false);
                tv_filter.setText("筛选");
                tv_filter.setTextColor(Color.parseColor("#333333"));
                for (TaskState state : stateList) {
                    if (state.isSel()) {
                        tv_filter.setText("有筛选");
                        tv_filter.setTextColor(Color.parseColor("#DD590F"));
                        break;
                    }
                }
            }
        });
    }

    /**
     * 取消广播注册
     */
    private void unregistBroadcast() {
        // Each receiver is unregistered only if it is registered, and its field is then nulled, so
        // a repeated call does nothing further.
        if(mUploadBroadcastReceiver != null){
            mContext.unregisterReceiver(mUploadBroadcastReceiver);
            mUploadBroadcastReceiver = null;
        }

        if(mAddBroadcastReceiver != null){
            mContext.unregisterReceiver(mAddBroadcastReceiver);
            mAddBroadcastReceiver = null;
        }
    }

    @Override
    protected void addLayout() {
        // Inflates on first show or after destroyLayout; when the layout is already in the
        // container, it is only made visible again after hiddenLayout.
        if (!ViewUtil.checkViewAdded(mUiContainer, mDailyTaskPrjListLayout)) {
            if (mDailyTaskPrjListLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams lytp_nursSearch = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mDailyTaskPrjListLayout, lytp_nursSearch);
        } else {
            mDailyTaskPrjListLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // Destroys before calling super, so the receivers are released and the next opening
        // rebuilds the view.
        destroyLayout();
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        if (mDailyTaskPrjListLayout != null) {
            mUiContainer.removeView(mDailyTaskPrjListLayout);
            mDailyTaskPrjListLayout = null;
        }
        unregistBroadcast();//取消广播注册
        // Clears the task, data, sort and selection so setData starts fresh; filterPrjList is kept
        // and reused by the next adapter.
        mTaskBiz = null;
        prjList = null;
        prjAdapter = null;
        timeSortType = DEF_TIME_SORTTYPE;
        currentState = null;
        stateList = null;
    }

    /**
     * 获取子工程数据
     */
    public void getPrjData() {
        // The DAO fills the passed prjList for the task id; on failure the error text is logged
        // and the shown list is left as it was.
        boolean b = GalleryDao.getInstance(mContext).getPrjsByBizId(mTaskBiz.getId(), prjList, strErr);
        if (!b) {
            Log.e("haha", "getPrjData: " + strErr);
        } else {
            // Filters with an empty keyword, so after a reload only state and tb count apply,
            // whatever the search box holds.
            filterPrjData(timeSortType, currentState, "");
        }
    }

    @Override
    public void hiddenLayout() {
        if (mDailyTaskPrjListLayout != null) {
            // Keeps the view and all state; addLayout shows it again.
            mDailyTaskPrjListLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        return mDailyTaskPrjListLayout != null && mDailyTaskPrjListLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * 重新更新数据
     */
    public void refreshData() {
        // Called by both broadcast receivers; setData must have run, because this reads mTaskBiz
        // and prjList.
        getPrjData();
    }

    /**
     * 设置数据
     *
     * @param taskBiz
     */
    public void setData(TaskBiz taskBiz, TaskState currentState) {
        this.mTaskBiz = taskBiz;
        this.currentState = currentState;
        // Requires initUI to have run, so showLayout must precede setData.
        tv_title.setText(StringUtil.getString(mTaskBiz.getName(), ""));
        // Marks the matching popup entry as selected and colours the filter label orange, so an
        // incoming state shows in the popup; the label text is not changed here.
        if(this.currentState != null && CollectionUtil.isNotEmpty(stateList)){
            for(TaskState state : stateList){
                if(state.getState() == this.currentState.getState()){
                    state.setSel(true);
                }else {
                    state.setSel(false);
                }
            }
            tv_filter.setTextColor(Color.parseColor("#DD590F"));
        }
        // The add button appears only when the task allows adding projects.
        if (mTaskBiz.canAddPrj()) {
            view_add.setVisibility(View.VISIBLE);
        } else {
            view_add.setVisibility(View.GONE);
        }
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
        // The adapter is built once per inflation and bound to filterPrjList; destroyLayout nulls
        // it, so the next setData binds a new one to the new RecyclerView.
        if (prjAdapter == null) {
            prjAdapter = new TaskPrjAdapter(filterPrjList);
            prjAdapter.setOnItemClickListener(new TaskPrjAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Opens the tb list of the tapped project, passing the task, that project and
                    // an empty FilterBean; position indexes filterPrjList, the list the adapter
                    // shows.
                    hiddenLayout();
                    mUiMgr.getDailyTaskTbList().showLayout();
                    TaskPrj taskPrj = filterPrjList.get(position);
                    mUiMgr.getDailyTaskTbList().setData(mTaskBiz, taskPrj, new FilterBean());
                }

                @Override
                public void onItemProInfoClick(int position) {
                }
            });
            recyclerView.setAdapter(prjAdapter);
        } else {
            prjAdapter.notifyDataSetChanged();
        }
        // Loads from GalleryDao and filters, which fills the adapter.
        getPrjData();
    }

    @Override
    public void showLayout() {
        // super.showLayout runs first, then the view is added; showLayoutFromStack skips super and
        // only re-adds or reshows the view.
        super.showLayout();
        addLayout();
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
    }
}
