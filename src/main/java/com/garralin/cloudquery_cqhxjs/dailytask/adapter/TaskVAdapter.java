/*
 * Binds TaskBiz entries to a vertical list of rows that show each entry's name, and reports row
 * taps to an optional listener as list indexes. The list is a public field that holds the caller's
 * reference, so any code that replaces or edits it must notify the adapter.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;

import java.util.List;

/**
 * 调查任务垂直list
 */

public class TaskVAdapter extends RecyclerView.Adapter<TaskVAdapter.TaskVViewHolder>{

    public List<TaskBiz> bizList;

    public TaskVAdapter(List<TaskBiz> bizList){
        this.bizList = bizList;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return bizList == null ? 0 : bizList.size();
    }

    @Override
    public void onBindViewHolder(TaskVViewHolder holder, final int position) {

        // An empty string is passed as the fallback for the name.
        holder.nameView.setText(StringUtil.getString(bizList.get(position).getName(),""));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null){
                    // The position is the one captured at bind time, so it indexes bizList only
                    // while the adapter is kept notified of changes.
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public TaskVViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_vertical_layout,parent,false);

        TaskVViewHolder holder = new TaskVViewHolder(view);

        return holder;
    }

    private OnItemClickListener mOnItemClickListener ;

    public void setOnItemClickListener(OnItemClickListener l){

        this.mOnItemClickListener = l;
    }

    public interface OnItemClickListener{

        void onItemClick(int position);
    }

    class TaskVViewHolder extends RecyclerView.ViewHolder{
        ImageView iconView;
        TextView nameView;

        public TaskVViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.item_task_vertical_iv);
            nameView = (TextView) itemView.findViewById(R.id.item_task_vertival_tv);

        }
    }
}
