/*
 * Lists TaskState entries as selectable rows. Each selected entry shows a visible check image and
 * blue text, and every other entry shows a hidden image and dark grey text. A tap only reports the
 * position to the listener, and the adapter never changes isSel itself, so the caller must update
 * the entries and notify the adapter for the marking to move.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskState;

import java.util.List;

public class TaskPrjStateAdapter extends RecyclerView.Adapter<TaskPrjStateAdapter.TaskPrjStateViewHolder>{

    private List<TaskState> stateList;

    public TaskPrjStateAdapter(List<TaskState> stateList){
        this.stateList = stateList;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        if (stateList == null){
            return 0;
        }

        return stateList.size();
    }

    @Override
    public void onBindViewHolder(TaskPrjStateViewHolder holder, final int position) {

        holder.nameView.setText(stateList.get(position).getStrState());

        // Both branches set the visibility and the colour, so a recycled row never keeps the look
        // of the entry it showed before.
        if (stateList.get(position).isSel()){
            holder.choiceView.setVisibility(View.VISIBLE);
            holder.nameView.setTextColor(Color.parseColor("#4285F4"));
        }else {
            holder.choiceView.setVisibility(View.GONE);
            holder.nameView.setTextColor(Color.parseColor("#323232"));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it may be set after the rows are bound.
                if (mOnItemClickListener != null){
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });

    }

    @Override
    public TaskPrjStateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_popup_task_state,parent,false);

        TaskPrjStateViewHolder holder = new TaskPrjStateViewHolder(view);

        return holder;
    }

    private OnItemClickListener mOnItemClickListener ;

    public void setOnItemClickListener(OnItemClickListener l){

        this.mOnItemClickListener = l;
    }

    public interface OnItemClickListener{

        void onItemClick(int position);
    }

    class TaskPrjStateViewHolder extends RecyclerView.ViewHolder{

        TextView nameView;
        ImageView choiceView;

        public TaskPrjStateViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            choiceView = (ImageView) itemView.findViewById(R.id.iv_choice);

        }
    }
}
