// Stand-in for the MultiTypeAdapter library (LidongWen/MultiTypeAdapter, JitPack only): base.OnItemClickListener,
// called by the app under its short name a.c: a(...) is onItemClick, b(...) onItemLongClick.
package com.wenld.multitypeadapter.a;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface c {
    /** onItemClick */
    void a(View view, RecyclerView.ViewHolder holder, Object item, int position);

    /** onItemLongClick: true when the long press is used up. */
    boolean b(View view, RecyclerView.ViewHolder holder, Object item, int position);
}
