/*
 * Binds TaskPrj records to project rows that show the name, the assignment time, a
 * surveyed-of-total count and a colour-coded state, and reports taps through a two-method
 * listener. A tap anywhere on the row calls onItemClick, and a tap on the project info area calls
 * onItemProInfoClick; both pass the bound position. The area text is filled in, but its view is
 * always hidden.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 调查任务 单个项目列表
 */
public class TaskPrjAdapter extends RecyclerView.Adapter<TaskPrjAdapter.TaskPrjViewHolder> {

    private List<TaskPrj> prjList;
    /**
     * One formatter is reused for every bind, and it formats in the device's default time zone.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public TaskPrjAdapter(List<TaskPrj> prjList) {
        this.prjList = prjList;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return prjList == null ? 0 : prjList.size();
    }

    @Override
    public void onBindViewHolder(final TaskPrjViewHolder holder, final int position) {

        TaskPrj prj = prjList.get(position);

        holder.nameView.setText(StringUtil.getString(prj.getPrjName(), ""));

        // The assign time is read as epoch milliseconds with 0 as the fallback, and 0 is shown as
        // blank text rather than as the 1970 epoch date.
        long time = StringUtil.getLong(prj.getAssignTime(), 0L);
        if (time == 0) {
            holder.timeView.setText("");
        } else {
            holder.timeView.setText(sdf.format(new Date(time)));
        }

        holder.areaView.setText(prj.getArea());
        holder.areaView.setVisibility(View.GONE);

        // The surveyed count is the total minus the unsurveyed count, so tbNum 10 and tbNumWdc 3
        // give (已调查7/全部10).
        holder.numView.setText("(已调查" + (prj.getTbNum() - prj.getTbNumWdc()) + "/全部" + prj.getTbNum() + ")");
        holder.numView.setVisibility(View.VISIBLE);

        //状态
        holder.stateView.setText(TaskPrj.getStateStr(prj.getState()));

        // State 1 is drawn blue, state 2 green, and every other value red, including values that
        // are not known; the label text comes from TaskPrj.getStateStr.
        switch (prj.getState()) {
            case 1:
                holder.stateView.setTextColor(0xFF4287FF);
                break;
            case 2:
                holder.stateView.setTextColor(0xFF2AA300);
                break;
            default:
                holder.stateView.setTextColor(0XFFFF5858);
                break;
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });

        // This child view has its own click listener, so taps on it go to onItemProInfoClick and
        // not to the row handler.
        holder.prjInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemProInfoClick(position);
                }
            }
        });

    }

    @Override
    public TaskPrjViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_prj_layout, parent, false);

        TaskPrjViewHolder holder = new TaskPrjViewHolder(view);

        return holder;
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener l) {

        mOnItemClickListener = l;
    }

    public interface OnItemClickListener {

        void onItemClick(int position);

        void onItemProInfoClick(int position);
    }

    class TaskPrjViewHolder extends RecyclerView.ViewHolder {
        View prjInfoLayout;
        ImageView iconView;
        TextView nameView;
        TextView timeView;
        TextView areaView;
        TextView numView;
        TextView stateView;


        public TaskPrjViewHolder(View itemView) {
            super(itemView);
            // The info area is looked up as a plain View because only its click is used.
            prjInfoLayout = itemView.findViewById(R.id.ly_prj_info);
            iconView = (ImageView) itemView.findViewById(R.id.item_task_prj_iv);
            nameView = (TextView) itemView.findViewById(R.id.item_task_prj_name_tv);
            timeView = (TextView) itemView.findViewById(R.id.item_task_prj_time_tv);
            areaView = (TextView) itemView.findViewById(R.id.item_task_prj_area_tv);
            numView = (TextView) itemView.findViewById(R.id.item_task_prj_num_tv);
            stateView = (TextView) itemView.findViewById(R.id.item_task_prj_state_tv);
        }
    }

}
