/*
 * Binds a filter group's values as text cells whose selected look mirrors each value's isSel flag;
 * tapping a cell flips that flag and rebinds only that cell, with no cap on the count and no
 * special entry.
 */
package com.garralin.cloudquery_cqhxjs.configtask.adapter.autoui;

import android.view.View;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.SelectEnumDomain;
import com.garralin.cloudquery_cqhxjs.regist.holder.BaseViewHolder;

public class ConfigFilterValueAdapter0 extends CommomAdapter<SelectEnumDomain> {
    @Override
    public int getLayout(int position) {
        return R.layout.item_config_filter_value_layout;
    }

    @Override
    public void bindData(SelectEnumDomain entity, BaseViewHolder holder, int position) {
        TextView tv = (TextView) holder.getView(R.id.tv_config_filter_value);
        tv.setText(entity.getEnumDomain().f_name);
        tv.setSelected(entity.isSel());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored on the value object, so it persists when the cell is recycled
                // and rebound.
                entity.setSel(!entity.isSel());
                notifyItemChanged(position);
            }
        });
    }
}
