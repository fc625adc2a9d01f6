/*
 * RecyclerView holder that caches child views by id, so each id is looked up once per row view.
 */
package com.garralin.cloudquery_cqhxjs.regist.holder;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> views;

    public BaseViewHolder(View itemView) {
        super(itemView);
        this.views = new SparseArray<>();
    }

    /**
     * Checks the cache first; an id not found under itemView is not cached and null is returned.
     * The cast is unchecked, so the caller must ask for the right view type.
     */
    public <V extends View> V getView(int viewId) {
        if (views.get(viewId) == null) {
            View view = itemView.findViewById(viewId);
            if (view != null) {
                views.put(viewId, view);
            }
        }
        return (V) views.get(viewId);
    }

}
