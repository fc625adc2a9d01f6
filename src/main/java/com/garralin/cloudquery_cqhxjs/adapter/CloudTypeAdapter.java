/*
 * Drives a RecyclerView of CloudAnalyseEntity choices, each showing showAnalyseName and a blue or
 * gray round tick that follows isSel. The adapter never changes isSel itself: a tap only passes
 * the row position to the OnItemSelectListener. The listener's owner must update the flags in the
 * shared list and notify the adapter before the ticks change. The list is kept by reference from
 * the constructor.
 */
package com.garralin.cloudquery_cqhxjs.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyseEntity;

import java.util.ArrayList;
import java.util.List;

public class CloudTypeAdapter extends RecyclerView.Adapter<CloudTypeAdapter.TypeViewHolder> {

    public interface OnItemSelectListener {
        void onItemSelected(int position);
    }

    private OnItemSelectListener listener;
    private List<CloudAnalyseEntity> analyseList = new ArrayList<>();

    public CloudTypeAdapter(List<CloudAnalyseEntity> analyseList) {
        this.analyseList = analyseList;
    }

    @Override
    public TypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_typesel, parent, false);
        TypeViewHolder holder = new TypeViewHolder(itemView);
        return holder;
    }

    public void setListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(TypeViewHolder holder, final int position) {
        // Both branches set an image, so a recycled holder never keeps the previous row's tick.
        if (analyseList.get(position).isSel) {
            holder.checkIcon.setImageResource(R.drawable.icon_check_round_tick_blue);
        } else {
            holder.checkIcon.setImageResource(R.drawable.icon_check_round_tick_gray);
        }
        holder.textView.setText(analyseList.get(position).showAnalyseName);
        // A new click listener is set on every bind, replacing the one from the holder's earlier
        // binding. With no listener set, a tap does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemSelected(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never asked to read from it.
        return analyseList == null ? 0 : analyseList.size();
    }

    class TypeViewHolder extends RecyclerView.ViewHolder {

        private ImageView checkIcon;
        private TextView textView;

        public TypeViewHolder(View itemView) {
            super(itemView);
            checkIcon = itemView.findViewById(R.id.item_cloud_typesel_check);
            textView = itemView.findViewById(R.id.item_cloud_typesel_text);
        }
    }
}
