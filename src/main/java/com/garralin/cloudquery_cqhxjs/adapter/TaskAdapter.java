/*
 * Backs a ListView of Task items, reusing the item_switch_area row layout to show each task's
 * display name from Common.getTaskShowName. Rows are recycled through a holder kept in the view
 * tag. A divider separates rows except after the last. The task list is held by reference from the
 * constructor.
 */
package com.garralin.cloudquery_cqhxjs.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.Task;

import java.util.ArrayList;
import java.util.List;

public class TaskAdapter extends BaseAdapter{


    /**
     * The empty list is replaced by the constructor's argument, which must not be null because
     * getCount calls size() on it.
     */
    private List<Task> tasks = new ArrayList<>();

    public TaskAdapter(List<Task> tasks) {
        this.tasks = tasks;
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TaskViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_switch_area, parent, false);
            holder = new TaskViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TaskViewHolder) convertView.getTag();
        }
        holder.nameView.setText(Common.getTaskShowName(tasks.get(position)));
        // Example: with 2 tasks, row 0 shows the divider and row 1 hides it. Both branches are
        // needed because a recycled row may carry either state.
        if (position != getCount() - 1) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
        return convertView;
    }


    class TaskViewHolder {

        private TextView nameView;
        private View divider;

        /**
         * These are the same view ids the area rows use, since both adapters inflate the same
         * layout.
         */
        public TaskViewHolder(View itemView) {
            nameView = itemView.findViewById(R.id.item_switchArea_name);
            divider = itemView.findViewById(R.id.item_switchArea_divider);
        }
    }
}
