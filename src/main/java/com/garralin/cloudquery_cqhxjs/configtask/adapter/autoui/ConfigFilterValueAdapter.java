/*
 * Shows at most four selectable values of one filter group and sends each tap either to a
 * selection change or to a more callback.
 */
package com.garralin.cloudquery_cqhxjs.configtask.adapter.autoui;

import android.view.View;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.SelectEnumDomain;
import com.garralin.cloudquery_cqhxjs.regist.holder.BaseViewHolder;

public class ConfigFilterValueAdapter extends CommomAdapter<SelectEnumDomain> {

    /**
     * Chooses the setter used on a tap: 1 uses setSel, while 0 and any other value use setTreeSel.
     */
    private int fieldDicLevel;

    private OnMoreClickListener onItemClickListener;

    public ConfigFilterValueAdapter(int fieldDicLevel){
        this.fieldDicLevel = fieldDicLevel;
    }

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
                // A value whose name equals this fixed label is treated as the more entry, not as
                // a choice; f_name must be non-null here because equals is called on it.
                if(entity.getEnumDomain().f_name.equals("查看更多")){
                    if(onItemClickListener != null){
                        onItemClickListener.onMoreClick();
                    }
                } else {
                    // Every branch toggles from the current isSel result and rebinds only this
                    // cell.
                    if(fieldDicLevel == 0){
                        entity.setTreeSel(!entity.isSel());
                        notifyItemChanged(position);
                    } else if(fieldDicLevel == 1){
                        entity.setSel(!entity.isSel());
                        notifyItemChanged(position);
                    } else {
                        entity.setTreeSel(!entity.isSel());
                        notifyItemChanged(position);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if(datas == null) return 0;
        // Caps the visible cells at four: seven values show the first four, and three values show
        // all three.
        return datas.size() > 4 ? 4 : datas.size();
    }

    public void setOnItemClickListener(OnMoreClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Package-private, so only types in this package can supply the more handler.
     */
    interface OnMoreClickListener{
        void onMoreClick();
    }

}
