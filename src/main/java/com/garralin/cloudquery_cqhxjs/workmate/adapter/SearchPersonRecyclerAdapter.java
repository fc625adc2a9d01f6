/*
 * Shows Personal entries as rows with a name and a round avatar, and reports taps by position.
 * Each bind loads the person's icon URL with Glide, cropped to a circle. It also installs a click
 * handler that forwards to the OnItemClickListener when one has been set. updateData replaces the
 * list and redraws it.
 */
package com.garralin.cloudquery_cqhxjs.workmate.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.view.CircleCropTransformation;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;

import java.util.List;

public class SearchPersonRecyclerAdapter extends RecyclerView.Adapter<SearchPersonRecyclerAdapter.SearchPersonViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<Personal> list;

    private OnItemClickListener mItemClickListener;

    public SearchPersonRecyclerAdapter(Context mContext, List<Personal> list) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public void onBindViewHolder(SearchPersonViewHolder holder, final int position) {
        Personal personal = list.get(position);
        holder.nameText.setText(personal.getName());
        // The default person icon is shown while the image loads and if the load fails.
        // Glide.with(mContext) ties the request to that context's lifecycle.
        Glide.with(mContext).load(list.get(position).getIconUrl())
                .apply(new RequestOptions().transform(new CircleCropTransformation()).placeholder(R.mipmap.icon_person).error(R.mipmap.icon_person))
                .into(holder.iconImage);
        // The click handler is replaced on each bind, so it carries the position of the row
        // currently bound to this holder.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored until setOnItemClickListener has supplied a listener.
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(view, position);
                }
            }
        });
    }

    @Override
    public SearchPersonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_contacts_child, parent, false);

        return new SearchPersonViewHolder(view);
    }

    /**
     * Holds the name and image views, found once in the inflated item_contacts_child layout.
     */
    class SearchPersonViewHolder extends RecyclerView.ViewHolder {
        ImageView iconImage;
        TextView nameText;

        public SearchPersonViewHolder(View itemView) {
            super(itemView);
            nameText=itemView.findViewById(R.id.tv_name);
            iconImage=itemView.findViewById(R.id.iv);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int postion);
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged, so every row is bound again.
     */
    public void updateData(List<Personal> list) {
        this.list = list;
        notifyDataSetChanged();
    }
}
