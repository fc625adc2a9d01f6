/*
 * Binds filter groups as collapsible rows whose values appear in a vertical list driven by
 * ConfigFilterValueAdapter0, where tapping a value simply toggles its selection. Unlike
 * ConfigFilterAdapter, rows get no spacing decoration, no dictionary level and no more callback;
 * the header toggle is the only action handled here.
 */
package com.garralin.cloudquery_cqhxjs.configtask.adapter.autoui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.FilterFieldEntity;
import com.garralin.cloudquery_cqhxjs.regist.holder.BaseViewHolder;

public class ConfigFilterAdapter0 extends CommomAdapter<FilterFieldEntity> {
    @Override
    public int getLayout(int position) {
        return R.layout.item_config_filter_layout;
    }

    @Override
    public void bindData(FilterFieldEntity entity, BaseViewHolder holder, int position) {
        View layout = holder.getView(R.id.ly_title_filter);
        TextView title = (TextView) holder.getView(R.id.tv_title_filter);
        ImageView icon = (ImageView) holder.getView(R.id.iv_title_filter);

        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.item_config_filter_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), LinearLayoutManager.VERTICAL, false));

        title.setText(entity.getGroupInfo().f_alias);
        if(entity.isExpand()){
            icon.setImageResource(R.drawable.arror_up);
            recyclerView.setVisibility(View.VISIBLE);
        }else{
            icon.setImageResource(R.drawable.arror_down);
            recyclerView.setVisibility(View.GONE);
        }

        // A new inner adapter is attached on every bind and given the group's value list directly,
        // so selection flags changed there are stored on those value objects.
        ConfigFilterValueAdapter0 filterValueAdapter = new ConfigFilterValueAdapter0();
        filterValueAdapter.setDatas(entity.getValues());
        recyclerView.setAdapter(filterValueAdapter);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the entity's expand flag and rebinds just this row, which redraws the
                // arrow and the list visibility from that flag.
                entity.setExpand(!entity.isExpand());
                notifyItemChanged(position);
            }
        });
    }
}
