/*
 * Shows WorkGroup entries as rows with a name, and reports clicks and long clicks by position.
 * onCreateViewHolder inflates the row, and the holder finds its views once. onBindViewHolder sets
 * the group name and installs both handlers, which do nothing until setOnItemClickListener is
 * called.
 */
package com.garralin.cloudquery_cqhxjs.workmate.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;

import java.util.List;

public class WorkGroupListAdapter extends RecyclerView.Adapter<WorkGroupListAdapter.WorkGroupListViewHolder>{
    private Context mContext;
    private LayoutInflater mInflater;
    private List<WorkGroup> list;

    private OnItemClickListener mItemClickListener;

    public WorkGroupListAdapter(Context mContext, List<WorkGroup> list) {
        this.mContext = mContext;
        this.mInflater=LayoutInflater.from(mContext);
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list!=null?list.size():0;
    }

    @Override
    public void onBindViewHolder(WorkGroupListViewHolder holder, final int position) {
        WorkGroup workGroup=list.get(position);
        // Only the name is bound, and the icon view is left as the layout inflates it.
        holder.nameText.setText(workGroup.getName());
        // Handlers are created again on each bind, so each one holds this row's position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(view, position);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemLongClick(v, position);
                }
                // Returning true marks the long press as handled, so the normal click is not
                // delivered after it.
                return true;
            }
        });
    }

    @Override
    public WorkGroupListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=mInflater.inflate(R.layout.recycler_item_work_group,parent,false);
        return new WorkGroupListViewHolder(view);
    }

    class WorkGroupListViewHolder extends RecyclerView.ViewHolder{
        ImageView icon;
        TextView nameText;

        public WorkGroupListViewHolder(View itemView) {
            super(itemView);
            icon=itemView.findViewById(R.id.iv_icon);
            nameText=itemView.findViewById(R.id.tv_name);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener=listener;
    }

    /**
     * Both callbacks get the row view and the position captured when the row was bound.
     */
    public interface OnItemClickListener {
        void onItemClick(View view,int postion);
        void onItemLongClick(View v,int postion);
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged. A null list shows no rows.
     */
    public void updateData(List<WorkGroup> list) {
        this.list = list;
        notifyDataSetChanged();
    }
}
