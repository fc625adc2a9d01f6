/*
 * RecyclerView adapter that shows POI search results in the shared history_item layout. setPois
 * replaces the whole list and redraws it. Binding fills in the title and address, plus the
 * distance when it is not negative, hides the divider on the last row, and forwards each row click
 * with its item and position.
 */
package com.garralin.cloudquery_cqhxjs.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.garralin.cloudquery_cqhxjs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * POI搜索结果列表
 */
public class PoiResultAdapter extends RecyclerView.Adapter<PoiResultAdapter.PoiHolder> {

    private Context mContext;
    /**
     * The adapter's own copy of the results; setPois clears and refills it rather than keeping the
     * caller's list.
     */
    private List<PoiItem> pois = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public PoiResultAdapter(Context context) {
        mContext = context;
    }

    /**
     * A null list leaves the adapter empty instead of failing.
     */
    public void setPois(List<PoiItem> list) {
        pois.clear();
        if (list != null) {
            pois.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public PoiHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.history_item, parent, false);
        return new PoiHolder(view);
    }

    @Override
    public void onBindViewHolder(PoiHolder holder, final int position) {
        final PoiItem poiItem = pois.get(position);
        holder.title.setText(poiItem.getTitle());
        holder.addr.setText(poiItem.getSnippet());
        // A negative distance hides the distance text; otherwise a distance of 350 shows as
        // "350米".
        if (poiItem.getDistance() >= 0) {
            holder.distance.setVisibility(View.VISIBLE);
            holder.distance.setText(poiItem.getDistance() + "米");
        } else {
            holder.distance.setVisibility(View.GONE);
        }
        // Only the last row's divider is hidden; because notifyDataSetChanged rebinds every row,
        // the previous last row gets its divider back after a refill.
        holder.divider.setVisibility(position == pois.size() - 1 ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is captured at bind time; it stays correct because the list
                    // changes only through setPois, which rebinds every row.
                    onItemClickListener.onItemClick(poiItem, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return pois.size();
    }

    static class PoiHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView addr;
        TextView distance;
        View divider;

        PoiHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.historyItemTitle);
            addr = (TextView) itemView.findViewById(R.id.historyItemAddr);
            distance = (TextView) itemView.findViewById(R.id.item_distance);
            divider = itemView.findViewById(R.id.historyItemDivider);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(PoiItem poiItem, int position);
    }
}
