/*
 * A screen module that puts a task-loading page into the host container and lists business entries
 * read from the gallery database in a vertical RecyclerView. showLayout first runs addLayout,
 * which inflates the view and builds the adapter when the view is null, then runs initData to fill
 * bizList. The adapter holds bizList itself, so clearing or refilling the list changes what is
 * shown. destroyLayout drops both the view and the adapter, so the next showLayout rebuilds them.
 */
package com.garralin.cloudquery_cqhxjs.dailytask;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.dailytask.adapter.TaskLoadAdapter;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.BizRoot;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class DailyTaskLoadMgr extends BaseLayout {
    // 视图主体
    private ViewGroup mDailyTaskLoadLayout;

    private View backView;

    private TextView tv_title;

    private RecyclerView recyclerView;

    private TaskLoadAdapter adapter;

    private List<BizRoot> bizList = new ArrayList<>();

    /**
     * Filled by getTaskBizList with the error text that is shown as a toast when loading fails.
     */
    private StringBuffer strErr = new StringBuffer();

    public DailyTaskLoadMgr(Context context, ViewGroup uiContainer, ManagerHub bundle) {
        super(context, uiContainer, bundle);
    }

    private void initData() {
        List<TaskBiz> bl = new ArrayList<>();
        // Fills bl with the stored entries and returns false on failure.
        boolean rst = GalleryDao.getInstance(mContext).getTaskBizList(bl, strErr);

        if (!rst)
            com.garralin.cloudquery_cqhxjs.util.ToastUtil.showMsg(mContext, strErr.toString());
        else {
            bizList.clear();
            // Only id "1" is filtered: id "1" with numAll 0 is skipped, but id "2" with numAll 0
            // is kept.
            for (TaskBiz biz : bl) {
                // id 为 "1" 的业务，剔除无任务的
                if ("1".equals(biz.getId()) && biz.getNumAll() == 0)
                    continue;
                bizList.add(biz);
            }
            // The adapter exists here only because addLayout ran initUI before initData in
            // showLayout.
            adapter.notifyDataSetChanged();
        }
    }

    private void initRecycler() {
        // Emptied before it is handed to the new adapter, so a rebuilt list starts blank until
        // initData refills it.
        bizList.clear();
        adapter = new TaskLoadAdapter(bizList);
        adapter.setOnItemClickListener(new TaskLoadAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }

            @Override
            public void onChildItemClick(TaskBiz biz, TaskPrj prj) {

            }

            @Override
            public void onLongItemClick(int position) {

            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void initUI() {
        // 获得视图
        mDailyTaskLoadLayout = (ViewGroup) mInflater.inflate(R.layout.task_load_layout, null);
        backView =  mDailyTaskLoadLayout.findViewById(R.id.title_back);
        tv_title =  mDailyTaskLoadLayout.findViewById(R.id.title_tv);
        recyclerView = (RecyclerView) mDailyTaskLoadLayout.findViewById(R.id.task_load_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        tv_title.setText("任务数据加载");

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backBtnClick();
            }
        });

        initRecycler();
    }

    @Override
    protected void addLayout() {
        // 判断是否添加到activity所加载容器UI上
        if (!ViewUtil.checkViewAdded(mUiContainer, mDailyTaskLoadLayout)) {
            // The view is null on first show and after destroyLayout, and only then is it inflated
            // and given a fresh adapter.
            if (mDailyTaskLoadLayout == null)
                initUI();

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // MATCH_PARENT makes the page cover the whole container.
            mUiContainer.addView(mDailyTaskLoadLayout, params);
        } else
            // 若已在，则置为显示状态
            mDailyTaskLoadLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void backBtnClick() {
        // Removes the view and releases the adapter before the base class handles the back action.
        destroyLayout();
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        if (mDailyTaskLoadLayout != null) {
            mUiContainer.removeView(mDailyTaskLoadLayout);
            mDailyTaskLoadLayout = null;
        }

        bizList.clear();
        // With the view also set to null, the next addLayout calls initUI and creates a new
        // adapter.
        adapter = null;
    }

    @Override
    public void hiddenLayout() {
        if (mDailyTaskLoadLayout != null)
            mDailyTaskLoadLayout.setVisibility(View.GONE);
    }

    @Override
    protected boolean isVisible() {
        // A view that is hidden (GONE) or destroyed (null) counts as not visible.
        if (mDailyTaskLoadLayout != null && mDailyTaskLoadLayout.getVisibility() == View.VISIBLE) {
            return true;
        } else
            return false;
    }

    @Override
    public void showLayout() {
        super.showLayout();

        // 添加本模块view
        addLayout();

        // 加载数据
        initData();
    }

    @Override
    public void showLayoutFromStack() {
        // Only re-adds or reshows the view and does not call initData, so the list keeps its
        // earlier entries.
        addLayout();
    }
}
