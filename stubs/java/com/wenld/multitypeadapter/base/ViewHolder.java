// Stand-in for the MultiTypeAdapter library (LidongWen/MultiTypeAdapter, JitPack only, no registry serves it):
// base.ViewHolder. getView(id) finds a view of the row once and keeps it.
package com.wenld.multitypeadapter.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class ViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<View>();

    public ViewHolder(View itemView) {
        super(itemView);
    }

    /** The row's own view. */
    public View getConvertView() {
        return itemView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }
}
