/*
 * Binds SelectBean rows whose selected look follows each bean's isSelect flag, in one of two modes
 * fixed at construction. In type 0 a tap selects only the tapped row and reports it to
 * OnSelectListener; any other type toggles the tapped row alone and notifies no one.
 */
package com.garralin.cloudquery_cqhxjs.configtask.adapter.autoui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_cqhxjs.regist.holder.BaseViewHolder;

public class ConfigSelectAdapter extends CommomAdapter<SelectBean> {

    private OnSelectListener selectListener;

    /**
     * 0 means single choice; every other value means independent toggles.
     */
    private int type;

    public ConfigSelectAdapter(int type){
        this.type = type;
    }

    @Override
    public int getLayout(int position) {
        return R.layout.item_config_select_layout;
    }

    @Override
    public void bindData(SelectBean entity, BaseViewHolder holder, int position) {
        LinearLayout layout = (LinearLayout) holder.getView(R.id.select);
        ImageView image = (ImageView) holder.getView(R.id.iv_select);
        TextView tv = (TextView) holder.getView(R.id.tv_name);

        layout.setSelected(entity.isSelect);
        tv.setText(entity.name);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(type == 0){
                    // Walks every bean so that only the tapped one ends with isSelect true; the
                    // full rebind after the loop redraws all rows from those flags.
                    for(SelectBean bean : datas){
                        layout.setSelected(bean == entity);
                        bean.isSelect = bean == entity;      // 选中自己
                    }
                    notifyDataSetChanged();

                    // The listener fires after the flags are updated, so it sees the new
                    // selection.
                    if(selectListener != null){
                        selectListener.onSelect(entity, position);
                    }
                } else {
                    // Multi-choice mode flips only this bean and never calls the listener.
                    entity.isSelect = !entity.isSelect;
                    notifyDataSetChanged();
                }
            }
        });
    }

    public void setSelectListener(OnSelectListener selectListener){
        this.selectListener = selectListener;
    }

    public interface OnSelectListener{
        void onSelect(SelectBean item, int position);
    }
}
