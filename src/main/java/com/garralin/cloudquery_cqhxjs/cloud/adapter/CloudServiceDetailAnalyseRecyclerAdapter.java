/*
 * RecyclerView version of the analysis-option list. Rows are inflated from the same
 * item_cloudservice_detail_analyse layout and bound with showAnalyseName and the isSel selected
 * state. Taps are reported through an optional OnItemClickListener.
 */
package com.garralin.cloudquery_cqhxjs.cloud.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyseEntity;

import java.util.List;

public class CloudServiceDetailAnalyseRecyclerAdapter extends RecyclerView.Adapter<CloudServiceDetailAnalyseRecyclerAdapter.AnalyseRecyclerViewHolder> {
    private List<CloudAnalyseEntity> analyseTypes;
    /**
     * Stays null until setOnItemClickListener is called, and taps before then do nothing.
     */
    private OnItemClickListener mOnItemClickListener;

    public CloudServiceDetailAnalyseRecyclerAdapter(List<CloudAnalyseEntity> analyseTypes) {
        this.analyseTypes = analyseTypes;
    }


    @Override
    public int getItemCount() {
        return analyseTypes == null ? 0 : analyseTypes.size();
    }

    @Override
    public void onBindViewHolder(AnalyseRecyclerViewHolder holder, final int position) {
        holder.analyseText.setText(analyseTypes.get(position).showAnalyseName);

        if (analyseTypes.get(position).isSel) {
            holder.analyseText.setSelected(true);

        } else {
            holder.analyseText.setSelected(false);
        }
        // Each bind attaches a new listener, replacing the one from the holder's previous row, and
        // that listener captures the position bound here.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check runs at click time, so a listener set after the rows were bound
                // still receives taps.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(analyseTypes.get(position),position);
                }
            }
        });
    }

    @Override
    public AnalyseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the list itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_cloudservice_detail_analyse, parent, false);
        return new AnalyseRecyclerViewHolder(view);
    }


    public void setOnItemClickListener(OnItemClickListener listener){
        this.mOnItemClickListener = listener;
    }

    /**
     * Receives the tapped entity together with the position it was bound at.
     */
    public interface OnItemClickListener {
        void onItemClick(CloudAnalyseEntity analyseEntity, int pos);
    }
    class AnalyseRecyclerViewHolder extends RecyclerView.ViewHolder {

        TextView analyseText;

        public AnalyseRecyclerViewHolder(View convertView) {
            super(convertView);
            analyseText = (TextView) convertView.findViewById(R.id.item_cloudservice_detail_analyse_tv);
        }
    }
}
