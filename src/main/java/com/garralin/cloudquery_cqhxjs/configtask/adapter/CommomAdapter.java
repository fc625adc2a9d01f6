/*
 * Gives RecyclerView adapters a shared base. Subclasses supply the row layout for each view type
 * through getLayout and fill rows through bindData. The base inflates each row into a plain
 * BaseViewHolder and serves items from the datas list.
 */
package com.garralin.cloudquery_cqhxjs.configtask.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garralin.cloudquery_cqhxjs.regist.holder.BaseViewHolder;

import java.util.List;

public abstract class CommomAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    protected List<T> datas;


    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Hands the list item at this position to the subclass. If the list shrinks without a
        // refresh, this lookup goes out of range.
        bindData(datas.get(position), holder, position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int layoutId = getLayout(viewType);
        // Inflating against the parent with attachToRoot false applies the layout's own parameters
        // and leaves attaching the row to the RecyclerView.
        View view = inflater.inflate(layoutId, parent, false);
        BaseViewHolder baseViewHolder = new BaseViewHolder(view);
        return baseViewHolder;
    }

    /**
     * 绑定数据
     *
     * @param data     数据
     * @param holder   holder
     * @param position position
     */
    public abstract void bindData(T data, BaseViewHolder holder, int position);

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    /**
     * 获取数据
     *
     * @return 数据
     */
    public List<T> getDatas() {
        return datas;
    }

    /**
     * 设置数据源
     *
     * @param datas datas
     */
    public void setDatas(List<T> datas) {
        // Replaces the list reference and redraws every row. Code that assigns the protected field
        // directly must notify the adapter itself.
        this.datas = datas;
        notifyDataSetChanged();
    }

    /**
     * 获取布局
     *
     * @param viewType viewType
     * @return 布局
     */
    public abstract int getLayout(int viewType);
}
