/*
 * Supplies a BaseAdapter list with one name row per BizRoot entry and reuses row views through a
 * holder stored in the view tag. For TaskBiz and LownerConfigInfo entries it sets the name and a
 * "new" marker, using the same local-store checks as TaskBizAdapter. Tapping a row forwards its
 * position to AddAdapterListener.onAdd.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.BizRoot;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;

import java.util.List;

public class TaskBizAddAdapter extends BaseAdapter {

    private List<BizRoot> mTaskBizList;

    /**
     * Error buffer shared by every marker query in this adapter; its contents are not read here.
     */
    private StringBuffer strErr = new StringBuffer();

    /**
     * The list is held by reference and must not be null, since getCount and getItem use it
     * without a check.
     */
    public TaskBizAddAdapter(List<BizRoot> taskBizList) {
        this.mTaskBizList = taskBizList;
    }

    @Override
    public int getCount() {
        return mTaskBizList.size();
    }

    @Override
    public Object getItem(int i) {
        return mTaskBizList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so callers must tell rows apart by position.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        AddViewHolder holder;
        Context context = viewGroup.getContext();
        // A row is inflated only when no convertView is offered; otherwise the holder saved in its
        // tag is reused and every field below is overwritten.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_task_add, viewGroup, false);
            holder = new AddViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (AddViewHolder) view.getTag();
        }
        if (mTaskBizList.get(position) instanceof TaskBiz) {
            TaskBiz taskBiz = (TaskBiz) mTaskBizList.get(position);
            boolean isNew = false;
            // Id 6 asks GalleryDao whether its work has not started; any other id needs a positive
            // unread count for that biz id, so 0 hides the marker.
            if ("6".equals(taskBiz.getId())) {
                isNew = GalleryDao.getInstance(context.getApplicationContext()).isDczfNotStarted(strErr);
            } else {
                isNew = UserDbManager.getInstance(context.getApplicationContext()).getNewMessageNumByBizId(taskBiz.getId(), strErr) > 0;
            }
            if (isNew) {
                holder.newText.setVisibility(View.VISIBLE);
            } else {
                holder.newText.setVisibility(View.GONE);
            }
            holder.nameText.setText(taskBiz.getName());
        } else if (mTaskBizList.get(position) instanceof LownerConfigInfo) {
            LownerConfigInfo lownerConfigInfo = (LownerConfigInfo) mTaskBizList.get(position);
            // shown only when the task table has no record whose f_status is other than 2
            boolean isNew = false;
            // An empty locaDbpath, ConfigTaskInfo list or field list leaves the marker hidden.
            // Otherwise only the first ConfigTaskInfo's table is queried, and an empty result
            // shows the marker.
            if (!TextUtils.isEmpty(lownerConfigInfo.locaDbpath)) {
                ConfigTaskDao helper = new ConfigTaskHelper(lownerConfigInfo.locaDbpath);
                List<ConfigTaskInfo> configTaskInfoList = helper.getConfigTaskInfos(ConfigTaskInfo.class);
                if (!CollectionUtil.isEmpty(configTaskInfoList)) {
                    ConfigTaskInfo configTaskInfo = configTaskInfoList.get(0);
                    List<TaskField> taskFieldList = helper.getTaskFieldsByTableName(TaskField.class, configTaskInfo.f_tablename);
                    if (!CollectionUtil.isEmpty(taskFieldList)) {
                        if (CollectionUtil.isEmpty(ConfigTaskDataManagerFactory.getConfigTaskDataManager(context, lownerConfigInfo.locaDbpath, configTaskInfo.f_tablename, taskFieldList)
                                .selectDatas("select * from " + configTaskInfo.f_tablename + " where f_status  <> 2 ", strErr))) {
                            isNew = true;
                        }
                    }
                }
            }
            if (isNew) {
                holder.newText.setVisibility(View.VISIBLE);
            } else {
                holder.newText.setVisibility(View.GONE);
            }
            holder.nameText.setText(lownerConfigInfo.configTaskName);
        }
        // The listener is replaced on every getView so a recycled row reports its current
        // position; with no listener set the tap does nothing.
        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAddAdapterListener != null) {
                    mAddAdapterListener.onAdd(position);
                }
            }
        });

        return view;
    }

    /**
     * Row views looked up once per inflation and kept in the row's tag.
     */
    class AddViewHolder {

        private View parentView;

        private TextView nameText;

        private ImageView addIcon;

        private ImageView newIcon;

        private TextView newText;

        public AddViewHolder(View parent) {
            this.parentView = parent.findViewById(R.id.view_parent);
            nameText = (TextView) parent.findViewById(R.id.tv_name);
            addIcon = (ImageView) parent.findViewById(R.id.iv_add);
            newIcon = (ImageView) parent.findViewById(R.id.iv_new);
            newText = (TextView) parent.findViewById(R.id.tv_new);
        }
    }

    private AddAdapterListener mAddAdapterListener;

    /**
     * Replaces any earlier listener; passing null makes row taps no-ops.
     */
    public void setAddAdapterListener(AddAdapterListener addAdapterListener) {
        mAddAdapterListener = addAdapterListener;
    }

    public interface AddAdapterListener {

        void onAdd(int position);
    }
}
