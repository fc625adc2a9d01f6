/*
 * Binds each filter group as a row with a header and a nested two-column grid of its values that
 * can be expanded or collapsed. For each group it looks up the task field with the same name to
 * get its dictionary level, and passes that level to a ConfigFilterValueAdapter built for the row.
 * The inner adapter's more action is forwarded to OnItemClickListener with the outer row's
 * position, so the caller knows which group it came from.
 */
package com.garralin.cloudquery_cqhxjs.configtask.adapter.autoui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.ItemDecorationPowerful;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.FilterFieldEntity;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.regist.holder.BaseViewHolder;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;

import java.util.List;

public class ConfigFilterAdapter extends CommomAdapter<FilterFieldEntity> {
    /**
     * Task field definitions searched by name to find a group's dictionary level; this list must
     * be non-null whenever a group has a non-empty field name, because the lookup iterates it.
     */
    private List<TaskField> taskFields;

    private OnItemClickListener onItemClickListener;

    public ConfigFilterAdapter(List<TaskField> taskFields){
        this.taskFields = taskFields;
    }

    @Override
    public int getLayout(int position) {
        return R.layout.item_config_filter_layout;
    }

    @Override
    public void bindData(FilterFieldEntity entity, BaseViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        View layout = holder.getView(R.id.ly_title_filter);
        TextView title = (TextView) holder.getView(R.id.tv_title_filter);
        ImageView icon = (ImageView) holder.getView(R.id.iv_title_filter);

        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.item_config_filter_recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        // Holders are reused, so decorations left from an earlier bind are removed first; without
        // this, each rebind would stack another spacing decoration on the grid.
        while (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecoration(recyclerView.getItemDecorationAt(0));
        }
        recyclerView.addItemDecoration(new ItemDecorationPowerful(2,context.getResources().getColor(R.color.transparent),
                DensityUtil.dip2px(context,8)));

        title.setText(entity.getGroupInfo().f_alias);
        if(entity.isExpand()){
            icon.setImageResource(R.drawable.arror_up);
            recyclerView.setVisibility(View.VISIBLE);
        }else{
            icon.setImageResource(R.drawable.arror_down);
            recyclerView.setVisibility(View.GONE);
        }

        // A fresh inner adapter is built on every bind, carrying the level that decides how a tap
        // on a value changes its selection.
        int fieldDicLevel = getFieldDicLevel(entity.getGroupInfo().f_filedname);
        ConfigFilterValueAdapter filterValueAdapter = new ConfigFilterValueAdapter(fieldDicLevel);
        filterValueAdapter.setOnItemClickListener(new ConfigFilterValueAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick() {
                if(onItemClickListener != null){
                    onItemClickListener.onMoreClicked(position);
                }
            }
        });
        filterValueAdapter.setDatas(entity.getValues());
        recyclerView.setAdapter(filterValueAdapter);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The expand flag lives on the entity itself, so flipping it and rebinding only
                // this row keeps the state when the row is recycled.
                entity.setExpand(!entity.isExpand());
                notifyItemChanged(position);
            }
        });
    }

    /**
     * Falls back to 0 when no task field matches, so an unmatched group gets the inner adapter's
     * level-0 tap behavior.
     */
    private int getFieldDicLevel(String fieldName){
        TaskField taskField = getTaskFieldByName(fieldName);
        return taskField == null ? 0 : taskField.f_diclevel;
    }

    /**
     * Returns the first field whose name equals fieldName exactly; an empty or null name skips the
     * search and returns null.
     */
    private TaskField getTaskFieldByName(String fieldName){
        if(!TextUtils.isEmpty(fieldName)){
            for(TaskField taskField : taskFields){
                if(fieldName.equals(taskField.f_fieldname)){
                    return taskField;
                }
            }
        }
        return null;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener{
        void onMoreClicked(int position);
    }
}
