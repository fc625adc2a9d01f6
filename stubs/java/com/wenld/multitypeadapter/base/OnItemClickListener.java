// Stand-in for the MultiTypeAdapter library (LidongWen/MultiTypeAdapter, JitPack only, no registry serves it):
// base.OnItemClickListener.
package com.wenld.multitypeadapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, RecyclerView.ViewHolder holder, Object item, int position);

    /** True when the long press is used up. */
    boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object item, int position);
}
