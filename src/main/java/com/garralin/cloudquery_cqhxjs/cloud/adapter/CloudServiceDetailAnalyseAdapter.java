/*
 * Feeds a ListView with analysis options. Each row is a single TextView that shows
 * showAnalyseName, and its selected state follows the entity's isSel flag. Rows are recycled
 * through an AnalyseViewHolder stored as the view's tag.
 */
package com.garralin.cloudquery_cqhxjs.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 云服务详情界面 分析项
 */
public class CloudServiceDetailAnalyseAdapter extends BaseAdapter {

    private List<CloudAnalyseEntity> analyseTypes = new ArrayList<>();

    public CloudServiceDetailAnalyseAdapter(List<CloudAnalyseEntity> analyseTypes) {
        this.analyseTypes = analyseTypes;
    }

    @Override
    public int getCount() {
        return analyseTypes == null ? 0 : analyseTypes.size();
    }

    /**
     * Returns the adapter's own list reference, not a copy, so callers change the same entities
     * that getView reads. After flipping isSel they need notifyDataSetChanged for the rows to
     * redraw.
     */
    public List<CloudAnalyseEntity> getData(){
        return analyseTypes;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AnalyseViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_cloudservice_detail_analyse, parent, false);
            holder = new AnalyseViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AnalyseViewHolder) convertView.getTag();
        }

        holder.analyseText.setText(analyseTypes.get(position).showAnalyseName);

        // Both branches set the selected state because a recycled view may still carry the
        // previous row's state.
        if (analyseTypes.get(position).isSel) {
            holder.analyseText.setSelected(true);

        } else {
            holder.analyseText.setSelected(false);
        }
        return convertView;
    }

    class AnalyseViewHolder {

        TextView analyseText;

        public AnalyseViewHolder(View convertView) {
            analyseText = (TextView) convertView.findViewById(R.id.item_cloudservice_detail_analyse_tv);
        }
    }
}
