/*
 * Binds each BizRoot entry of a RecyclerView list to one card. The card's title, type badge, icon,
 * counters, work-area text and "new" marker depend on whether the entry is a TaskBiz or a
 * LownerConfigInfo and, for a TaskBiz, on its id string. Binding queries local stores directly:
 * UserDbManager or GalleryDao for TaskBiz rows, and a ConfigTaskHelper database opened per entry
 * for LownerConfigInfo rows. Every clickable area of the card hands the entry and its position to
 * the single OnItemClickListener set through setOnItemClickListener, and taps do nothing until one
 * is set.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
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
import com.garralin.cloudquery_cqhxjs.image.Base64Codec;

import java.util.List;

public class TaskBizAdapter extends RecyclerView.Adapter<TaskBizAdapter.BizViewHolder> {

    /**
     * Error buffer handed to every database query made while binding; one instance is shared by
     * all positions and its contents are not read anywhere in this class.
     */
    private StringBuffer strErr = new StringBuffer();

    /**
     * Backing list, held by reference as given by the caller; null is accepted and shows as an
     * empty list.
     */
    private List<BizRoot> bizList;

    private Context mContext;

    public TaskBizAdapter(List<BizRoot> bizList, Context context) {
        this.bizList = bizList;
        this.mContext = context;

    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so RecyclerView never asks to bind a position from it.
        return bizList == null ? 0 : bizList.size();
    }

    /**
     * Holders are recycled between entries of both types, so each branch writes every view it
     * depends on; for example an id with no badge sets the badge background to 0 and its text to
     * empty. An entry of neither type keeps what the previous binding left and only gets fresh
     * click listeners.
     */
    @Override
    public void onBindViewHolder(final BizViewHolder holder, final int position) {
        if (bizList.get(position) instanceof TaskBiz) {
            TaskBiz taskBiz = (TaskBiz) bizList.get(position);
            holder.titleText.setText(taskBiz.getName());

            // The id picks the badge: ids 2, 3, 4, 1 and 5 each have their own background and
            // label, and any other id, including 6, -7 and 7, clears both.
            if ("2".equals(taskBiz.getId())) {
                holder.typeText.setBackgroundResource(R.drawable.bg_wj);
                holder.typeText.setText("违建");
            } else if ("3".equals(taskBiz.getId())) {
                holder.typeText.setBackgroundResource(R.drawable.bg_xc);
                holder.typeText.setText("巡查");
            } else if ("4".equals(taskBiz.getId())) {
                holder.typeText.setBackgroundResource(R.drawable.bg_jg);
                holder.typeText.setText("监管");
            } else if ("1".equals(taskBiz.getId())) {
                holder.typeText.setBackgroundResource(R.drawable.bg_ls);
                holder.typeText.setText("其他");
            } else if ("5".equals(taskBiz.getId())) {
                holder.typeText.setBackgroundResource(R.drawable.bg_xf);
                holder.typeText.setText("信访");
            } else {
                holder.typeText.setBackgroundResource(0);
                holder.typeText.setText("");
            }
            // The two labels are reset to their defaults on every bind so that the relabelling
            // done for id 7 below does not stay on a recycled holder.
            holder.btnAllText.setText("全部任务");
            holder.btnMytaskText.setText("我的任务");
            // The id also picks which action areas show: 6 shows the xf and my-task areas, -7
            // shows all and my-task, 7 shows the same two but relabels them, and any other id
            // shows all and submit only.
            if ("6".equals(taskBiz.getId())) {
                holder.allView.setVisibility(View.GONE);
                holder.submitView.setVisibility(View.GONE);
                holder.wttzView.setVisibility(View.GONE);
                holder.newView.setVisibility(View.GONE);
                holder.xfView.setVisibility(View.VISIBLE);
                holder.mytaskView.setVisibility(View.VISIBLE);
            } else if ("-7".equals(taskBiz.getId())) {
                holder.allView.setVisibility(View.VISIBLE);
                holder.submitView.setVisibility(View.GONE);
                holder.xfView.setVisibility(View.GONE);
                holder.wttzView.setVisibility(View.GONE);
                holder.newView.setVisibility(View.GONE);
                holder.mytaskView.setVisibility(View.VISIBLE);
            } else if ("7".equals(taskBiz.getId())) {
                holder.allView.setVisibility(View.VISIBLE);
                holder.submitView.setVisibility(View.GONE);
                holder.xfView.setVisibility(View.GONE);
                holder.wttzView.setVisibility(View.GONE);
                holder.newView.setVisibility(View.GONE);
                holder.mytaskView.setVisibility(View.VISIBLE);
                holder.btnAllText.setText("图斑");
                holder.btnMytaskText.setText("房屋");
            } else {
                holder.allView.setVisibility(View.VISIBLE);
                holder.submitView.setVisibility(View.VISIBLE);
                holder.xfView.setVisibility(View.GONE);
                holder.wttzView.setVisibility(View.GONE);
                holder.newView.setVisibility(View.GONE);
                holder.mytaskView.setVisibility(View.GONE);
                // Type 1 gets one submit label and every other type gets the other.
                if (taskBiz.getType() == 1) {
                    holder.btnSubmitText.setText("已完成");
                } else {
                    holder.btnSubmitText.setText("已提交");
                }
            }
            // The work-area text is only used by LownerConfigInfo rows, so it is hidden here in
            // case the holder last showed one.
            holder.workAreaText.setVisibility(View.GONE);

            boolean isNew = false;
            // For id 6 the marker follows GalleryDao.isDczfNotStarted. For other ids it needs a
            // positive unread count for that biz id: a count of 0 hides it and 1 shows it.
            if ("6".equals(taskBiz.getId())) {
                isNew = GalleryDao.getInstance(mContext.getApplicationContext()).isDczfNotStarted(strErr);
            } else {
                isNew = UserDbManager.getInstance(mContext.getApplicationContext()).getNewMessageNumByBizId(taskBiz.getId(), strErr) > 0;
            }
            if (isNew) {
                holder.newText.setVisibility(View.VISIBLE);
            } else {
                holder.newText.setVisibility(View.GONE);
            }

            // For id 7 the two visible counters take the JflzTb and JflzFw counts to match their
            // relabelled areas; other ids use the all and my-task counts.
            if ("7".equals(taskBiz.getId())) {
                holder.numAllText.setText(String.valueOf(taskBiz.getNumJflzTb()));
                holder.numMytaskText.setText(String.valueOf(taskBiz.getNumJflzFw()));
            } else {
                holder.numAllText.setText(String.valueOf(taskBiz.getNumAll()));
                holder.numMytaskText.setText(String.valueOf(taskBiz.getNumMyTask()));
            }

            // These four counters are written for every TaskBiz whether or not their areas are
            // visible.
            holder.numSubmitText.setText(String.valueOf(taskBiz.getNumsubmit()));
            holder.numWttzText.setText(String.valueOf(taskBiz.getNumWttz()));
            holder.numNewText.setText(String.valueOf(taskBiz.getNumMyCreate()));
            holder.numXfText.setText(String.valueOf(taskBiz.getNumXf()));

            // With no image string, any pending Glide request is cleared first so a late load
            // cannot overwrite the built-in icon picked by id; ids 1, -7 and 7 share the same
            // icon.
            if (TextUtils.isEmpty(taskBiz.getImg())) {
                Glide.with(mContext).clear(holder.icon);
                if ("3".equals(taskBiz.getId())) {
                    holder.icon.setImageResource(R.drawable.icon_rcxc);
                } else if ("4".equals(taskBiz.getId())) {
                    holder.icon.setImageResource(R.drawable.icon_xmjg);
                } else if ("1".equals(taskBiz.getId())) {
                    holder.icon.setImageResource(R.drawable.icon_ybrw);
                } else if ("6".equals(taskBiz.getId())) {
                    holder.icon.setImageResource(R.drawable.icon_dczf2);
                } else if ("-7".equals(taskBiz.getId()) || "7".equals(taskBiz.getId())) {
                    holder.icon.setImageResource(R.drawable.icon_ybrw);
                } else {
                    holder.icon.setImageResource(R.drawable.icon_biz_default);
                }
            } else {
                // A non-empty image string goes through Base64Codec.decode and is loaded by Glide,
                // which shows the default biz icon if the request fails.
                Glide.with(mContext).load(Base64Codec.decode(taskBiz.getImg())).apply(new RequestOptions().error(R.drawable.icon_biz_default)).into(holder.icon);
            }
        } else if (bizList.get(position) instanceof LownerConfigInfo) {
            LownerConfigInfo lownerConfigInfo = (LownerConfigInfo) bizList.get(position);
            // Config rows always show the all area and the work area and never use the badge or
            // the xf, wttz and new areas; each is set explicitly because the holder may come from
            // a TaskBiz row.
            holder.btnAllText.setText("全部任务");
            holder.btnMytaskText.setText("我的任务");
            holder.typeText.setBackgroundResource(0);
            holder.typeText.setText("");
            holder.allView.setVisibility(View.VISIBLE);//全部任务
            holder.wttzView.setVisibility(View.GONE);
            holder.newView.setVisibility(View.GONE);
            holder.xfView.setVisibility(View.GONE);
            holder.workAreaText.setVisibility(View.VISIBLE);
            // Mode 2 shows the my-task area with myTuban; any other mode shows the submit area
            // with updatedTuben.
            if (lownerConfigInfo.mode == 2) {
                holder.submitView.setVisibility(View.GONE);
                holder.mytaskView.setVisibility(View.VISIBLE);//我的任务
                holder.numMytaskText.setText(String.valueOf(lownerConfigInfo.myTuban));
            } else {
                holder.submitView.setVisibility(View.VISIBLE);
                holder.mytaskView.setVisibility(View.GONE);
                holder.numSubmitText.setText(String.valueOf(lownerConfigInfo.updatedTuben));
            }
            holder.titleText.setText(lownerConfigInfo.configTaskName);
            holder.numAllText.setText(String.valueOf(lownerConfigInfo.totolTuben));
            holder.newView.setVisibility(View.GONE);

            // Loading the fixed drawable through Glide replaces any earlier Base64 request on this
            // recycled ImageView instead of racing with it.
            Glide.with(holder.itemView).load(R.drawable.icon_config_task).into(holder.icon);
            holder.workAreaText.setText(lownerConfigInfo.workArea);

            // shown only when the task table has no record whose f_status is other than 2
            boolean isNew = false;
            // Three guards must pass before the query runs: a non-empty locaDbpath, at least one
            // ConfigTaskInfo (only the first is used), and at least one field for its table. If
            // any guard fails the marker stays hidden. If they pass, a table holding only status-2
            // rows, or no rows, shows the marker, and a single row with status 1 hides it.
            if (!TextUtils.isEmpty(lownerConfigInfo.locaDbpath)) {
                ConfigTaskDao helper = new ConfigTaskHelper(lownerConfigInfo.locaDbpath);
                List<ConfigTaskInfo> configTaskInfoList = helper.getConfigTaskInfos(ConfigTaskInfo.class);
                if (!CollectionUtil.isEmpty(configTaskInfoList)) {
                    ConfigTaskInfo configTaskInfo = configTaskInfoList.get(0);
                    List<TaskField> taskFieldList = helper.getTaskFieldsByTableName(TaskField.class, configTaskInfo.f_tablename);
                    if (!CollectionUtil.isEmpty(taskFieldList)) {
                        if (CollectionUtil.isEmpty(ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, lownerConfigInfo.locaDbpath, configTaskInfo.f_tablename, taskFieldList)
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
        }

        // Listeners are rebuilt on each bind. They capture the bound position and read bizList
        // again at click time. A tap on the card with a TaskBiz of id 7 goes to onJflzTbClick, and
        // any other entry goes to onItemClick.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    boolean isJflzTb = false;
                    if (bizList.get(position) instanceof TaskBiz) {
                        TaskBiz mTask = (TaskBiz) bizList.get(position);
                        isJflzTb = "7".equals(mTask.getId());
                    }
                    if (isJflzTb) {
                        mOnItemClickListener.onJflzTbClick(bizList.get(position), position);
                    } else {
                        mOnItemClickListener.onItemClick(bizList.get(position), position);
                    }
                }
            }
        });

        // The all area routes exactly as a tap on the whole card does.
        holder.allView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener
                        != null) {
                    boolean isJflzTb = false;
                    if (bizList.get(position) instanceof TaskBiz) {
                        TaskBiz mTask = (TaskBiz) bizList.get(position);
                        isJflzTb = "7".equals(mTask.getId());
                    }
                    if (isJflzTb) {
                        mOnItemClickListener.onJflzTbClick(bizList.get(position), position);
                    } else {
                        mOnItemClickListener.onItemClick(bizList.get(position), position);
                    }
                }
            }
        });

        // The submit area forwards every entry type to onSubmitClick with no id check.
        holder.submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener
                        != null) {
                    mOnItemClickListener.onSubmitClick(bizList.get(position), position);
                }
            }
        });

        // The wttz area forwards to onWttzClick with no id check.
        holder.wttzView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener
                        != null) {
                    mOnItemClickListener.onWttzClick(bizList.get(position), position);
                }
            }
        });

        // The new area forwards to OnCreateClick with no id check.
        holder.newView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener
                        != null) {
                    mOnItemClickListener.OnCreateClick(bizList.get(position), position);
                }
            }
        });

        // The my-task area sends a TaskBiz of id 7 to onJflzFwClick, matching its relabelled
        // counter, and every other entry to onMyTaskClick.
        holder.mytaskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener
                        != null) {
                    boolean isRevision = false;
                    if (bizList.get(position) instanceof TaskBiz) {
                        TaskBiz mTask = (TaskBiz) bizList.get(position);
                        isRevision = "7".equals(mTask.getId());
                    }
                    if (isRevision) {
                        mOnItemClickListener.onJflzFwClick(bizList.get(position), position);
                    } else {
                        mOnItemClickListener.onMyTaskClick(bizList.get(position), position);
                    }
                }
            }
        });

        // The xf area forwards to onXfClick; it is only visible for id 6.
        holder.xfView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener
                        != null) {
                    mOnItemClickListener.onXfClick(bizList.get(position), position);
                }
            }
        });
    }

    @Override
    public BizViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves every entry type because no view type is used; attachToRoot is false
        // so RecyclerView attaches the view itself.
        View bizView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_biz_layout, parent, false);
        BizViewHolder holder = new BizViewHolder(bizView);
        return holder;
    }

    /**
     * Looks up every card view once per inflated layout so binding needs no findViewById calls;
     * each action area is a container view with a counter text and a label text.
     */
    class BizViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView typeText;
        ImageView icon;

        TextView workAreaText;

        View allView;
        TextView numAllText;
        TextView btnAllText;

        View xfView;
        TextView numXfText;
        TextView btnXfText;

        View submitView;
        TextView numSubmitText;
        TextView btnSubmitText;

        View wttzView;
        TextView numWttzText;
        TextView btnWttzText;

        View newView;
        TextView numNewText;
        TextView btnNewText;

        View mytaskView;
        TextView numMytaskText;
        TextView btnMytaskText;

        ImageView newIcon;
        TextView newText;

        public BizViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            typeText = (TextView) itemView.findViewById(R.id.tv_type);
            icon = (ImageView) itemView.findViewById(R.id.iv_icon);

            workAreaText = (TextView) itemView.findViewById(R.id.tv_work_area);
            allView = itemView.findViewById(R.id.all_view);
            numAllText = (TextView) itemView.findViewById(R.id.tv_num_all);
            btnAllText = (TextView) itemView.findViewById(R.id.btn_all);

            xfView = itemView.findViewById(R.id.xf_view);
            numXfText = (TextView) itemView.findViewById(R.id.tv_num_xf);
            btnXfText = (TextView) itemView.findViewById(R.id.btn_xf);

            submitView = itemView.findViewById(R.id.submit_view);
            numSubmitText = (TextView) itemView.findViewById(R.id.tv_num_submit);
            btnSubmitText = (TextView) itemView.findViewById(R.id.btn_submit);

            wttzView = itemView.findViewById(R.id.wttz_view);
            numWttzText = (TextView) itemView.findViewById(R.id.tv_num_wttz);
            btnWttzText = (TextView) itemView.findViewById(R.id.btn_wttz);

            newView = itemView.findViewById(R.id.new_view);
            numNewText = (TextView) itemView.findViewById(R.id.tv_num_new);
            btnNewText = (TextView) itemView.findViewById(R.id.btn_new);

            mytaskView = itemView.findViewById(R.id.mytask_view);
            numMytaskText = (TextView) itemView.findViewById(R.id.tv_num_mytask);
            btnMytaskText = (TextView) itemView.findViewById(R.id.btn_mytask);

            newIcon = (ImageView) itemView.findViewById(R.id.iv_new);
            newText = (TextView) itemView.findViewById(R.id.tv_new);
        }
    }


    /**
     * Replaces any earlier listener; passing null turns every tap into a no-op.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    private OnItemClickListener mOnItemClickListener;

    /**
     * Each callback receives the list entry itself and its adapter position; which one fires
     * depends on the tapped area and, for TaskBiz id 7, on the id.
     */
    public interface OnItemClickListener {


        /**
         * 全部任务点击监听
         */
        void onItemClick(BizRoot parent, int position);

        /**
         * 提交点击监听
         */
        void onSubmitClick(BizRoot parent, int position);

        /**
         * Called from the wttz area.
         */
        void onWttzClick(BizRoot parent, int position);

        /**
         * 我新建的点击监听
         */
        void OnCreateClick(BizRoot parent, int position);

        /**
         * 我的任务页点击监听
         */
        void OnTaskClick(BizRoot parent, int position);


        /**
         * 信访任务点击监听
         */
        void onXfClick(BizRoot parent, int position);

        /**
         * Called from the my-task area for every entry except a TaskBiz of id 7.
         */
        void onMyTaskClick(BizRoot parent, int position);

        /**
         * Called instead of onItemClick for a TaskBiz of id 7, from either the card or the all
         * area.
         */
        void onJflzTbClick(BizRoot parent, int position);

        //房屋
        void onJflzFwClick(BizRoot parent, int position);

    }
}
