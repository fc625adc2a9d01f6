/*
 * Shows a searchable list of daily-task businesses loaded from the local gallery database and
 * opens the matching detail screen when one is tapped. showLayout attaches the view, inflating it
 * if needed, and then calls initData, which resets the lists, builds the adapter on first use and
 * reloads from the database. bizList holds the filtered database rows and showBizList the subset
 * on screen. The adapter is bound to showBizList, so loading and searching change that list in
 * place and then notify. backBtnClick tears everything down, while showLayoutFromStack only
 * re-shows the view and keeps the current data.
 */
package com.garralin.cloudquery_cqhxjs.dailytask;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.dailytask.adapter.TaskHAdapter;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部日常任务
 */
public class DailyTaskListAllMgr extends BaseLayout {
    private ViewGroup mDailyTaskListAllLayout;

    private View backView;
    private TextView tv_title;

    private GwEditText et_searchkey;
    // 搜索按钮
    private TextView tv_search;

    private RecyclerView recyclerView;
    private TaskHAdapter taskAdapter;
    private List<TaskBiz> bizList;
    // 用来显示的list
    private List<TaskBiz> showBizList = new ArrayList<>();
    /**
     * The DAO calls write failure text into this shared buffer, and its content is then shown in a
     * toast.
     */
    private StringBuffer strErr = new StringBuffer();

    public DailyTaskListAllMgr(Context context, ViewGroup container, ManagerHub uiMgr) {
        super(context, container, uiMgr);
    }

    /**
     * Rebuilds both lists from the database. On a DAO failure it still goes on with whatever rows
     * were returned, so the list can end up empty. The shown list is reset to every kept row,
     * whatever text is in the search box.
     */
    private void getAllBizData() {
        List<TaskBiz> bizListDb = new ArrayList<>();
        if (!GalleryDao.getInstance(mContext).getTaskBizList(bizListDb, strErr)) {
            ToastUtil.showMsg(mContext, strErr.toString());
        }
        bizList.clear();
        for (TaskBiz b : bizListDb) {
            // For example, rows with ids "1" (numAll 0), "1" (numAll 3) and "2" keep only the last
            // two, so an id "1" with any count other than zero stays visible.
            if ("1".equals(b.getId()) && b.getNumAll() == 0) {
                // 编号为1且数量为0的业务不显示
            } else {
                bizList.add(b);
            }
        }
        showBizList.clear();
        showBizList.addAll(bizList);
        taskAdapter.notifyDataSetChanged();
    }

    private void initClick() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchByName();
            }
        });
        // Clearing the box reruns the search with an empty key, which restores the full list.
        et_searchkey.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                searchByName();
            }
        });
    }

    /**
     * Needs initUI to have run first, because a new adapter is attached to recyclerView. After
     * destroyLayout has nulled the lists and the adapter, this recreates them and binds the new
     * adapter to the new showBizList.
     */
    private void initData() {
        if (bizList == null) {
            bizList = new ArrayList<>();
        } else {
            bizList.clear();
        }
        if (showBizList == null) {
            showBizList = new ArrayList<>();
        } else {
            showBizList.clear();
        }
        if (taskAdapter == null) {
            taskAdapter = new TaskHAdapter(showBizList);
            taskAdapter.setOnItemClickListener(new TaskHAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // A type 0 business opens the table list with its first project and an empty
                    // filter. Any other type opens the project list with no project. If the
                    // project lookup fails or returns nothing, the method returns before hiding
                    // this screen or sending the broadcast.
                    if (showBizList.get(position).getType() == 0) {
                        List<TaskPrj> strList = new ArrayList<>();
                        if (!GalleryDao.getInstance(mContext).getPrjsByBizId(showBizList.get(position).getId(),strList,strErr)) {
                            ToastUtil.showMsg(mContext, strErr.toString());
                            return;
                        }
                        if (CollectionUtil.isEmpty(strList)) {
                            ToastUtil.showMsg(mContext, "数据有问题");
                            return;
                        } else {
                            hiddenLayout();
                            mUiMgr.getDailyTaskTbList().showLayout();
                            mUiMgr.getDailyTaskTbList().setData(showBizList.get(position), strList.get(0), new FilterBean());
                        }
                    } else {
                        hiddenLayout();
                        mUiMgr.getDailyTaskPrjList().showLayout();
                        mUiMgr.getDailyTaskPrjList().setData(showBizList.get(position), null);
                    }
                    // 发送广播
                    Intent intent = new Intent("current.biz.change");
                    // The broadcast goes out only after one of the two screens has been opened,
                    // and it carries the tapped business id.
                    intent.putExtra("bizId", showBizList.get(position).getId());
                    mContext.sendBroadcast(intent);
                }
            });
            recyclerView.setAdapter(taskAdapter);
        } else {
            taskAdapter.notifyDataSetChanged();
        }
        getAllBizData();
    }

    private void initUI() {
        // Inflated without a parent; addLayout attaches it later with MATCH_PARENT parameters.
        mDailyTaskListAllLayout = (ViewGroup) mInflater.inflate(
                R.layout.daily_task_list_all_layout, null);
        backView = mDailyTaskListAllLayout.findViewById(R.id.title_back);
        tv_title = mDailyTaskListAllLayout.findViewById(R.id.title_tv);

        et_searchkey = mDailyTaskListAllLayout.findViewById(R.id.task_list_all_et_key);
        tv_search = mDailyTaskListAllLayout.findViewById(R.id.task_list_all_tv_search);
        recyclerView = mDailyTaskListAllLayout.findViewById(R.id.task_list_all_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        initClick();
        tv_title.setText("我的日常任务");
    }

    /**
     * 按名称搜索
     */
    private void searchByName() {
        // The key is trimmed and matched as a case-sensitive substring of the name, and rows with
        // an empty name never match. For example, " ab " becomes "ab", which matches "cab" but not
        // "AB". The list is filled in place because the adapter holds this same instance.
        showBizList.clear();
        String key = et_searchkey.getText().toString().trim();
        if (TextUtils.isEmpty(key)) {
            showBizList.addAll(bizList);
        } else {
            for (TaskBiz b : bizList) {
                if (!TextUtils.isEmpty(b.getName())
                        && b.getName().contains(key)) {
                    showBizList.add(b);
                }
            }
        }
        taskAdapter.notifyDataSetChanged();
    }

    @Override
    protected void addLayout() {
        // If the view is not attached, it is inflated when needed and added to fill the container.
        // Otherwise it is only made visible again, which undoes hiddenLayout.
        if (!ViewUtil.checkViewAdded(mUiContainer, mDailyTaskListAllLayout)) {
            if (mDailyTaskListAllLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mDailyTaskListAllLayout, layoutParams);
        } else {
            mDailyTaskListAllLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // The screen is torn down before the base class handles navigation back, so the next
        // showLayout inflates and loads everything again.
        destroyLayout();
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        if (mDailyTaskListAllLayout != null) {
            mUiContainer.removeView(mDailyTaskListAllLayout);
            mDailyTaskListAllLayout = null;
        }
        bizList = null;
        showBizList = null;
        taskAdapter = null;
    }

    @Override
    public void hiddenLayout() {
        if (mDailyTaskListAllLayout != null) {
            mDailyTaskListAllLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        return mDailyTaskListAllLayout != null
                && mDailyTaskListAllLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showLayout() {
        // addLayout must come before initData, since initUI creates the recyclerView that initData
        // binds the adapter to.
        super.showLayout();
        addLayout();
        initData();
    }

    @Override
    public void showLayoutFromStack() {
        // Only reattaches or re-shows the view, so the previous search results and data remain.
        addLayout();
    }
}
