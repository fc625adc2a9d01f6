/*
 * Lays out TaskNameBean names as fixed-size cells and lets the user toggle each cell's selection.
 * Binding sets the cell's size and margins from its position, shows the bean's isSelect flag on
 * the name view, and installs a click handler. That handler flips the flag in the shared list and
 * redraws every row. setTaskNames swaps the backing list and refreshes. Selections live only in
 * the beans, so the caller reads them back from the list it supplied.
 */
package com.garralin.cloudquery_cqhxjs.gallery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.gallery.bean.TaskNameBean;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;

import java.util.List;

public class TaskNameAdapter extends RecyclerView.Adapter {

    private List<TaskNameBean> taskNames;
    private Context context;

    public TaskNameAdapter(Context context, List<TaskNameBean> taskNames) {
        this.context = context;
        this.taskNames = taskNames;
    }

    class TaskNameViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;

        public TaskNameViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.item_task_loc_name);
        }
    }

    /**
     * Inflating with a null root drops the layout's own root params. bindTaskName replaces them
     * with LinearLayout params on every bind.
     */
    public TaskNameViewHolder createHolder(ViewGroup parent, int viewType) {
        TaskNameViewHolder holder = null;
        View view = LayoutInflater
                .from(context)
                .inflate(R.layout.item_task_loc_layout, null);

        holder = new TaskNameViewHolder(view);
        return holder;
    }

    public void bindTaskName(TaskNameViewHolder holder, final int position) {
        // Every cell gets the same width and height, 127 and 36 passed through DensityUtil.dip2px
        // with the context, which overrides the sizes in the item layout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                (DensityUtil.dip2px(context, 127), DensityUtil.dip2px(context, 36));
        // Odd positions get a left margin as well as the top one. For example, position 3 gets
        // left and top margins of dip2px(10), while position 4 gets only the top margin.
        if(position % 2 != 0)
            params.setMargins(DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 10), 0, 0);
        else
            params.setMargins(0, DensityUtil.dip2px(context, 10), 0, 0);
        holder.itemView.setLayoutParams(params);

        holder.nameView.setSelected(taskNames.get(position).isSelect());
        holder.nameView.setText(taskNames.get(position).getTaskName());
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped on the bean in place, and notifyDataSetChanged rebinds all
                // rows so each cell shows its bean's state. Each item toggles on its own, so any
                // number can be selected.
                taskNames.get(position).setSelect(!taskNames.get(position).isSelect());
                notifyDataSetChanged();
            }
        });
    }

    public void setTaskNames(List<TaskNameBean> taskNames) {
        this.taskNames = taskNames;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, whether it came from the constructor or from
        // setTaskNames.
        return taskNames == null ? 0 : taskNames.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTaskName((TaskNameViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
