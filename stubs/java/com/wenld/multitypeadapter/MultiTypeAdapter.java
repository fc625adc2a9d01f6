// Stand-in for the MultiTypeAdapter library (LidongWen/MultiTypeAdapter, JitPack only, no registry serves it):
// MultiTypeAdapter. A RecyclerView adapter over a list of items; the item view is
// made and bound by the subclass (CommonAdapter). Only the members the app calls.
package com.wenld.multitypeadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.wenld.multitypeadapter.base.OnItemClickListener;
import com.wenld.multitypeadapter.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiTypeAdapter extends RecyclerView.Adapter<ViewHolder> {
    protected List<?> items = new ArrayList<Object>();
    protected OnItemClickListener onItemClickListener;

    /** Keeps the list object itself, so later changes to it show after notifyDataSetChanged. */
    public MultiTypeAdapter setItems(List<?> items) {
        this.items = items == null ? new ArrayList<Object>() : items;
        return this;
    }

    public List<?> getItems() {
        return items;
    }

    /** A tap on an item row calls onItemClick, a long press onItemLongClick. */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Object item = items.get(position);
        // the row's own listeners first: a listener the subclass sets on the row view while binding wins
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (onItemClickListener != null && pos >= 0 && pos < getItemCount()) {
                    onItemClickListener.onItemClick(v, holder, items.get(pos), pos);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = holder.getAdapterPosition();
                return onItemClickListener != null && pos >= 0 && pos < getItemCount()
                        && onItemClickListener.onItemLongClick(v, holder, items.get(pos), pos);
            }
        });
        bindHolder(holder, item, position);
    }

    /** Binds one item to its row. */
    protected abstract void bindHolder(ViewHolder holder, Object item, int position);
}
