// Stand-in for the MultiTypeAdapter library (LidongWen/MultiTypeAdapter, JitPack only): base.ViewHolder,
// called by the app under its short name a.e. a() is getConvertView(), a(id) is getView(id): finds a view of the row once and keeps it.
package com.wenld.multitypeadapter.a;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class e extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<View>();

    public e(View itemView) {
        super(itemView);
    }

    /** getConvertView: the row's own view. */
    public View a() {
        return itemView;
    }

    /** getView */
    @SuppressWarnings("unchecked")
    public <V extends View> V a(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }
}
