/*
 * RecyclerView adapter that lists input tips in the same history_item layout as PoiResultAdapter.
 * setTips replaces the list and redraws all rows. Each row shows the tip's name and its district
 * followed by its address, and each click reports the tip to the listener.
 */
package com.garralin.cloudquery_cqhxjs.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.garralin.cloudquery_cqhxjs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入提示列表
 */
public class TipAdapter extends RecyclerView.Adapter<TipAdapter.TipHolder> {

    private Context mContext;
    /**
     * The adapter's own list; setTips copies into it, and a null argument leaves it empty.
     */
    private List<Tip> tips = new ArrayList<>();
    private OnTipClickListener onTipClickListener;

    public TipAdapter(Context context) {
        mContext = context;
    }

    public void setTips(List<Tip> list) {
        tips.clear();
        if (list != null) {
            tips.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setOnTipClickListener(OnTipClickListener listener) {
        onTipClickListener = listener;
    }

    @Override
    public TipHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.history_item, parent, false);
        return new TipHolder(view);
    }

    @Override
    public void onBindViewHolder(TipHolder holder, int position) {
        final Tip tip = tips.get(position);
        holder.title.setText(tip.getName());
        // District and address are joined with no separator between them.
        holder.addr.setText(tip.getDistrict() + tip.getAddress());
        // The distance view is hidden on every bind, so no row ever shows one.
        holder.distance.setVisibility(View.GONE);
        // The divider is hidden only on the last row; all rows are rebound after setTips, so the
        // old last row gets its divider back.
        holder.divider.setVisibility(position == tips.size() - 1 ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTipClickListener != null) {
                    onTipClickListener.onTipClick(tip);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return tips.size();
    }

    static class TipHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView addr;
        /**
         * Typed as a plain View because it is only hidden and never given text.
         */
        View distance;
        View divider;

        TipHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.historyItemTitle);
            addr = (TextView) itemView.findViewById(R.id.historyItemAddr);
            distance = itemView.findViewById(R.id.item_distance);
            divider = itemView.findViewById(R.id.historyItemDivider);
        }
    }

    public interface OnTipClickListener {
        void onTipClick(Tip tip);
    }
}
