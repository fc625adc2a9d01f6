// Stand-in for the MultiTypeAdapter library (LidongWen/MultiTypeAdapter, JitPack only, no registry serves it):
// CommonAdapter<T>. One item type, one row layout: each row inflates the layout id
// given to the constructor and the subclass fills it in convert(holder, item, position).
package com.wenld.multitypeadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wenld.multitypeadapter.base.ViewHolder;

public abstract class CommonAdapter<T> extends MultiTypeAdapter {
    protected Context mContext;
    protected Class<? extends T> classObject;
    protected int layoutId;

    public CommonAdapter(Context context, Class<? extends T> classObject, int layoutId) {
        this.mContext = context;
        this.classObject = classObject;
        this.layoutId = layoutId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void bindHolder(ViewHolder holder, Object item, int position) {
        convert(holder, (T) item, position);
    }

    /** Fills the row of item at position. */
    protected abstract void convert(ViewHolder holder, T t, int position);
}
