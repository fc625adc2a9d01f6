/*
 * Lets the user choose which tasks are shown and in what order. It merges task businesses from the
 * gallery database with the lower config tasks into one BizRoot list. That list is split by stored
 * order into a draggable grid of shown items and a grid of items that can be added back. Each
 * item's order is kept in SharedPreferences under SP_BIZ_SETTING, keyed by the TaskBiz id or the
 * LownerConfigInfo lowerId. A value of -1 means hidden, and a missing key reads as 999. showLayout
 * attaches the view, reloads from the database and preferences and then binds the adapters, whose
 * delete, add and drag callbacks update both lists and the stored orders.
 */
package com.garralin.cloudquery_cqhxjs.dailytask;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_cqhxjs.dailytask.adapter.TaskBizAddAdapter;
import com.garralin.cloudquery_cqhxjs.dailytask.adapter.TaskBizDragAdapter;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.BizRoot;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.cloudquery_cqhxjs.view.DragGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 设置展示的任务
 */
public class DailyTaskListSettingMgr extends BaseLayout {
    /**
     * Name of the SharedPreferences store. Each key is an item id and each value an int order,
     * where a negative value hides the item.
     */
    public static final String SP_BIZ_SETTING = "SP_BIZ_SETTING";

    private ViewGroup mDailyTaskListSettingLayout;
    private View backView;
    private TextView tvTitle;

    private ImageView ivNew;

    private DragGridView mGridViewVisible;
    private GridView mGridViewInVisible;
    private TaskBizDragAdapter mTaskBizDragAdapter;
    private TaskBizAddAdapter mTaskBizAddAdapter;

    /**
     * taskBizsTmp holds the merged source rows. mTaskBizList, the shown items, feeds the drag
     * adapter, and mTaskBizAddList, the hidden items, feeds the add adapter. These lists are only
     * cleared and refilled, never reassigned, because the adapters keep references to them.
     */
    private List<BizRoot> taskBizsTmp = new ArrayList<>();
    private List<BizRoot> mTaskBizList = new ArrayList<>();
    private List<BizRoot> mTaskBizAddList = new ArrayList<>();

    // 错误信息
    private StringBuffer strErr = new StringBuffer();


    public DailyTaskListSettingMgr(Context container, ViewGroup uiContainer, ManagerHub uiMgr) {
        super(container, uiContainer, uiMgr);
    }

    /**
     * On a DAO failure it logs, shows a toast and leaves both lists unchanged. Items that are
     * neither TaskBiz nor LownerConfigInfo are looked up under an empty key. A missing entry gives
     * 999, so a new item sorts after ones already placed; for example, stored orders 0 and 1 plus
     * a new item sort as 0, 1, 999. If the merged list is empty, the previous split is kept.
     */
    private void getBizsFromDb() {
        taskBizsTmp.clear();
        List<TaskBiz> taskBizs = new ArrayList<>();
        if (!GalleryDao.getInstance(mContext).getTaskBizList(taskBizs, strErr)) {
            Log.e("haha", "getBizsFromDb: "+ strErr);
            ToastUtil.showMsgInCenterLong(mContext, "获取本地数据失败，请退出重试！");
        } else {
            List<LownerConfigInfo> configs = AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask();
            taskBizsTmp.addAll(taskBizs);
            taskBizsTmp.addAll(configs);
            if (taskBizsTmp.size() > 0) {
                mTaskBizList.clear();
                mTaskBizAddList.clear();
                for (BizRoot bizRoot : taskBizsTmp) {
                    String id = "";
                    if (bizRoot instanceof TaskBiz) {
                        id = ((TaskBiz) bizRoot).getId();
                    } else if (bizRoot instanceof LownerConfigInfo) {
                        id = ((LownerConfigInfo) bizRoot).lowerId;
                    }
                    // The cast relies on the stored value, or the 999 default, being an Integer.
                    bizRoot.setOrder((Integer) SharedPrefrencesUtil.getData(mContext, SP_BIZ_SETTING, id, 999));
                    if (bizRoot.getOrder() < 0) {
                        mTaskBizAddList.add(bizRoot);
                    } else {
                        mTaskBizList.add(bizRoot);
                    }
                }

                // 按照顺序重新排列
                Collections.sort(mTaskBizList, new Comparator<BizRoot>() {
                    @Override
                    public int compare(BizRoot o1, BizRoot o2) {
                        // Only non-negative orders reach this list, so the subtraction cannot
                        // overflow.
                        return o1.getOrder() - o2.getOrder();
                    }
                });
            }
        }
    }

    private void initClick() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
    }

    private void initData() {
        // Adapters are created once per screen lifetime. destroyLayout nulls them so the next
        // showLayout builds new ones with fresh listeners.
        if (mTaskBizDragAdapter == null) {
            mTaskBizDragAdapter = new TaskBizDragAdapter(mTaskBizList);
            mTaskBizDragAdapter.setDragAdapterListener(new TaskBizDragAdapter.DragAdapterListener() {
                @Override
                public void onDel(int position) {
                    // The last shown item cannot be removed. Otherwise it is stored as -1 and
                    // moved to the add list, which happens before remove(position) so the
                    // reference is still valid. saveSP then renumbers the remaining items 0..n-1.
                    if (mTaskBizList.size() > 1) {
                        mTaskBizList.get(position).setOrder(-1);
                        // 更新本地存储
                        String markStr = "";
                        if (mTaskBizList.get(position) instanceof TaskBiz) {
                            markStr = ((TaskBiz) mTaskBizList.get(position)).getId();
                        } else if (mTaskBizList.get(position) instanceof LownerConfigInfo) {
                            markStr = ((LownerConfigInfo) mTaskBizList.get(position)).lowerId;
                        }
                        SharedPrefrencesUtil.saveData(mContext, SP_BIZ_SETTING, markStr, -1);
                        // 更新可选择项适配器
                        mTaskBizAddList.add(mTaskBizList.get(position));
                        mTaskBizAddAdapter.notifyDataSetChanged();
                        // 更新展示项适配器
                        mTaskBizList.remove(position);
                        mTaskBizDragAdapter.notifyDataSetChanged();
                        // 更新顺序
                        saveSP();
                    } else {
                        ToastUtil.showMsgInCenterLong(mContext, "最少保留一个展示项");
                    }
                }
            });
            mGridViewVisible.setAdapter(mTaskBizDragAdapter);
            mGridViewVisible.setOnChangeListener(new DragGridView.OnItemMoveListener() {
                @Override
                public void onItemMoved(int fromIndex, int toIndex) {
                    // Moves the item by swapping it step by step toward toIndex, shifting the
                    // items in between by one. For example, [A,B,C,D] moved from 0 to 2 becomes
                    // [B,C,A,D]. saveSP then writes the new indexes as orders.
                    BizRoot item = mTaskBizList.get(fromIndex);

                    if (fromIndex < toIndex) {
                        for (int i = fromIndex; i < toIndex; i++) {

                            Collections.swap(mTaskBizList, i, i + 1);
                        }
                    } else if (fromIndex > toIndex) {
                        for (int i = fromIndex; i > toIndex; i--) {
                            Collections.swap(mTaskBizList, i, i - 1);
                        }
                    }
                    // After the swaps the moved item already sits at toIndex; this set writes the
                    // same item back to that slot.
                    mTaskBizList.set(toIndex, item);
                    mTaskBizDragAdapter.notifyDataSetChanged();
                    saveSP();
                }
            });
        } else {
            mTaskBizDragAdapter.notifyDataSetChanged();
        }

        if (mTaskBizAddAdapter == null) {
            mTaskBizAddAdapter = new TaskBizAddAdapter(mTaskBizAddList);
            mTaskBizAddAdapter.setAddAdapterListener(new TaskBizAddAdapter.AddAdapterListener() {
                @Override
                public void onAdd(int position) {
                    // The added item gets an order equal to the shown count before it is appended;
                    // for example, 3 shown items give order 3. That order is stored under its key.
                    mTaskBizAddList.get(position).setOrder(mTaskBizList.size());
                    mTaskBizList.add(mTaskBizAddList.get(position));
                    mTaskBizDragAdapter.notifyDataSetChanged();
                    String markStr = "";
                    if (mTaskBizAddList.get(position) instanceof TaskBiz) {
                        markStr = ((TaskBiz) mTaskBizAddList.get(position)).getId();
                    } else if (mTaskBizAddList.get(position) instanceof LownerConfigInfo) {
                        markStr = ((LownerConfigInfo) mTaskBizAddList.get(position)).lowerId;
                    }
                    SharedPrefrencesUtil.saveData(mContext, SP_BIZ_SETTING, markStr, mTaskBizAddList.get(position).getOrder());
                    // The item is removed from the add list only after its order and key have been
                    // read at this position.
                    mTaskBizAddList.remove(position);
                    mTaskBizAddAdapter.notifyDataSetChanged();
                }
            });
            mGridViewInVisible.setAdapter(mTaskBizAddAdapter);
        } else {
            mTaskBizAddAdapter.notifyDataSetChanged();
        }
    }

    private void initUI() {
        mDailyTaskListSettingLayout = (ViewGroup) mInflater.inflate(
                R.layout.daily_task_list_setting_layout, null);
        backView = mDailyTaskListSettingLayout.findViewById(R.id.title_back);
        tvTitle = mDailyTaskListSettingLayout.findViewById(R.id.title_tv);
        tvTitle.setText("我的任务");

        ivNew = mDailyTaskListSettingLayout.findViewById(R.id.title_right_iv);
        // The title's right-hand icon is hidden on this screen.
        ivNew.setVisibility(View.GONE);
        ivNew.setImageResource(R.drawable.icon_dczf_msg_gray);


        mGridViewVisible = mDailyTaskListSettingLayout.findViewById(R.id.grid_view_visible);
        // Both grids use three columns.
        mGridViewVisible.setNumColumns(3);

        mGridViewInVisible = mDailyTaskListSettingLayout.findViewById(R.id.grid_view_invisible);
        mGridViewInVisible.setNumColumns(3);
        initClick();
    }

    /**
     * Writes each shown item's list index as its order, both on the object and in preferences, so
     * stored orders run from 0 with no gaps after a delete or drag. Hidden items keep their -1.
     */
    private void saveSP() {
        for (int i = 0; i < mTaskBizList.size(); i++) {
            mTaskBizList.get(i).setOrder(i);
            String markStr = "";
            if (mTaskBizList.get(i) instanceof TaskBiz) {
                markStr = ((TaskBiz) mTaskBizList.get(i)).getId();
            } else if (mTaskBizList.get(i) instanceof LownerConfigInfo) {
                markStr = ((LownerConfigInfo) mTaskBizList.get(i)).lowerId;
            }
            SharedPrefrencesUtil.saveData(mContext, SP_BIZ_SETTING, markStr, i);
        }
    }

    private boolean hasNewTask;
    @Override
    protected void addLayout() {
        // Same attach-or-reveal logic as the other layout managers: inflate when needed and add to
        // fill the container, otherwise only make the view visible.
        if (!ViewUtil.checkViewAdded(mUiContainer, mDailyTaskListSettingLayout)){
            if (mDailyTaskListSettingLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mDailyTaskListSettingLayout,layoutParams);
        } else {
            mDailyTaskListSettingLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        destroyLayout();
        super.backBtnClick();
        // After leaving, the daily task list is refreshed if it is still in the stack, so that it
        // picks up the new selection and order.
        if (mUiMgr.getDailyTaskList().isLayoutInStack()) {
            mUiMgr.getDailyTaskList().refreshData();
        }

    }

    @Override
    public void destroyLayout() {
        // Cleanup runs only when a view exists. The lists are cleared but kept, while the adapters
        // are dropped so that initData rebuilds them.
        if (mDailyTaskListSettingLayout != null) {
            mUiContainer.removeView(mDailyTaskListSettingLayout);
            mDailyTaskListSettingLayout = null;
            if (taskBizsTmp != null) {
                taskBizsTmp.clear();
            }
            if (mTaskBizList != null) {
                mTaskBizList.clear();
            }
            if (mTaskBizAddList != null) {
                mTaskBizAddList.clear();
            }
            mTaskBizDragAdapter = null;
            mTaskBizAddAdapter = null;
            hasNewTask = false;
        }
    }

    @Override
    public void hiddenLayout() {
        if (mDailyTaskListSettingLayout != null) {
            mDailyTaskListSettingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        return mDailyTaskListSettingLayout != null
                && mDailyTaskListSettingLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showLayout() {
        super.showLayout();
        // addLayout creates the grids before initData binds to them. getBizsFromDb fills the lists
        // before the adapters are created or notified.
        addLayout();
        getBizsFromDb();
        initData();
    }

    @Override
    public void showLayoutFromStack() {
        // Only reattaches or re-shows the view; the lists are not reloaded.
        addLayout();
    }
}
