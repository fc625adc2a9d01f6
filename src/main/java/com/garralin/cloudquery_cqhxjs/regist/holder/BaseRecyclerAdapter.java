/*
 * Generic RecyclerView adapter that leaves only the row layout and the per-row binding to
 * subclasses. onCreateViewHolder inflates getLayoutId() into a BaseViewHolder, and
 * onBindViewHolder passes the item at that position, with its holder, to convertItem.
 */
package com.garralin.cloudquery_cqhxjs.regist.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {


    abstract public int getLayoutId();

    public BaseViewHolder createBaseViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false));
    }

    public void bindBaseViewHolder(BaseViewHolder holder, int position) {
        convertItem(dataList.get(position), holder, position);
    }

    abstract public void convertItem(T data, BaseViewHolder holder, int position);


    private List<T> dataList;

    /**
     * Stores the list by reference and redraws all rows; a null list shows zero rows.
     */
    public void setDataList(List<T> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public List<T> getDataList() {
        return dataList;
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBaseViewHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, viewType);
    }
}
