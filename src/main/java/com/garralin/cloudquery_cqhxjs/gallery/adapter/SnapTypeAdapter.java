/*
 * Shows a list of SdxzBean items as name rows in a RecyclerView and marks each row selected from
 * the bean's isSel flag. onCreateViewHolder and onBindViewHolder hand off to createHolder and
 * bindItem. A click on a row only passes its position to the registered OnItemClickListener: the
 * adapter changes no selection itself, so the caller must update the beans and refresh the list.
 */
package com.garralin.cloudquery_cqhxjs.gallery.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.gallery.bean.SdxzBean;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;

import java.util.List;

public class SnapTypeAdapter extends RecyclerView.Adapter {

    private List<SdxzBean> items;

    private OnItemClickListener listener;

    public SnapTypeAdapter(List<SdxzBean> items) {
        this.items = items;
    }

    class SnapTypeViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        public SnapTypeViewHolder(View itemView) {
            super(itemView);
            // the shared item layout shows a count that is not used here
            itemView.findViewById(R.id.num_item).setVisibility(View.GONE);
            nameView = (TextView) itemView.findViewById(R.id.name_tv);
        }
    }

    public SnapTypeViewHolder createHolder(ViewGroup parent, int viewType) {
        SnapTypeViewHolder holder = null;
        // Inflating against the parent with attachToRoot false gives the row layout params suited
        // to the RecyclerView, while leaving RecyclerView to attach the view itself.
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_snap_type_layout, parent,
                        false);

        holder = new SnapTypeViewHolder(view);

        return holder;
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    /**
     * The click handler keeps the position it was bound with, so rows must be rebound after the
     * list changes for clicks to report current indices.
     */
    public void bindItem(SnapTypeViewHolder holder, final int position) {
        holder.itemView.setSelected(items.get(position).isSel());
        holder.nameView.setText(StringUtil.getString(items.get(position).getName(), ""));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty. The field is only set in the constructor, so new data must
        // go into that same list object.
        return items == null? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SnapTypeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
