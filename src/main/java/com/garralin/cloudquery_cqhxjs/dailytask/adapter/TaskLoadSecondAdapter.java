/*
 * Binds a list of TaskPrj entries to rows that show each project's name, and forwards row taps to
 * a caller-supplied listener as a list index. The adapter keeps a reference to the list it was
 * given, not a copy, so the caller must notify the adapter after changing that list. The TaskBiz
 * passed to the constructor is stored alongside the list.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;

import java.util.List;

/**
 * 调查任务：任务下载列表 二级项目
 */
public class TaskLoadSecondAdapter extends RecyclerView.Adapter<TaskLoadSecondAdapter.TaskLoadSecondViewHolder>{

    private List<TaskPrj> mPrjList;

    private TaskBiz mTaskBiz;

    public TaskLoadSecondAdapter(TaskBiz task, List<TaskPrj> prjList){
        mPrjList = prjList;
        mTaskBiz = task;
    }

    @Override
    public int getItemCount() {
        // The list must not be null, because size() is called on it directly.
        return mPrjList.size();
    }

    @Override
    public void onBindViewHolder(final TaskLoadSecondViewHolder holder, final int position) {

        // An empty string is passed as the fallback for the project name.
        holder.bizNameView.setText(StringUtil.getString(mPrjList.get(position).getPrjName(),""));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mOnItemClickListener != null){
                    // The index is the position captured when this row was bound, so it matches
                    // the list only while the adapter is notified of each change.
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });

    }

    @Override
    public TaskLoadSecondViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_load_second,parent,false);

        TaskLoadSecondViewHolder holder = new TaskLoadSecondViewHolder(view);

        return holder;
    }

    private OnItemClickListener mOnItemClickListener ;

    /**
     * This can be set before or after rows are bound, because the click handler reads the field at
     * click time.
     */
    public void setOnItemClickListener(OnItemClickListener l){

        this.mOnItemClickListener = l;
    }

    public interface OnItemClickListener{

        void onItemClick(int position);
    }

    class TaskLoadSecondViewHolder extends RecyclerView.ViewHolder {

        private TextView bizNameView; //项目名称
        private TextView actionView;//动作按钮

        public TaskLoadSecondViewHolder(View itemView) {
            super(itemView);

            bizNameView = (TextView) itemView.findViewById(R.id.item_taskload_bizName);
            actionView = (TextView) itemView.findViewById(R.id.item_taskload_btn);
        }
    }
}
