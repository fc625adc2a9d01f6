/*
 * Binds each ZSType to a row of item_zs_layout, showing its name and a status label chosen by its
 * writed field, and passes row taps, with the item and its position, to an OnZSItemClickListener.
 */
package com.garralin.cloudquery_cqhxjs.configtask.adapter;

import android.view.View;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ZSType;
import com.garralin.cloudquery_cqhxjs.regist.holder.BaseViewHolder;

public class ZSAdapter extends CommomAdapter<ZSType>{
    private OnZSItemClickListener onZSItemClickListener;

    @Override
    public void bindData(final ZSType item, BaseViewHolder holder, final int position) {
        TextView typeTv = (TextView) holder.getView(R.id.zsName);
        TextView tipTv = (TextView) holder.getView(R.id.tipTv);
        typeTv.setText(item.name);
        // Each of the writed values 0, 1 and 2 picks one label; for any other value tipTv is not
        // set here, so it keeps whatever text the view already held.
        if(item.writed==0){
            tipTv.setText("填写详细信息");
        }
        else if(item.writed==1){
            tipTv.setText("已填写");
        }
        else if(item.writed==2){
            tipTv.setText("部分填写");
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps do nothing.
                if(onZSItemClickListener!=null){
                    onZSItemClickListener.onClick(item,position);
                }
            }
        });
    }

    @Override
    public int getLayout(int viewType) {
        return R.layout.item_zs_layout;
    }

    public interface OnZSItemClickListener{
        void onClick(ZSType item,int position);
    }

    public void setOnZSItemClickListener(OnZSItemClickListener onZSItemClickListener) {
        this.onZSItemClickListener = onZSItemClickListener;
    }
}
