/*
 * Shows a list of filter option strings, one line of text per row, using the
 * item_cloudservice_filter layout. getView inflates a row only when no recycled view is offered
 * and stores a FilterItemHolder in the tag. Rebinding a recycled row then only swaps the label
 * text.
 */
package com.garralin.cloudquery_cqhxjs.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 云服务-过滤选项适配器
 */

public class CloudServiceFilterAdapter extends BaseAdapter {

    /**
     * The caller's list, kept by reference; a null list yields no rows.
     */
    private List<String> filterList; // 数据

    public CloudServiceFilterAdapter(List<String> filterList) {
        this.filterList = new ArrayList<>();
        this.filterList = filterList;
    }

    @Override
    public int getCount() {
        return filterList == null ? 0 : filterList.size();
    }

    @Override
    public Object getItem(int position) {
        return filterList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FilterItemHolder holder;
        if (convertView == null) {
            // The row is inflated against the parent without attaching it, so the parent's layout
            // params apply but the list still controls adding it.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloudservice_filter, parent, false);
            holder = new FilterItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FilterItemHolder) convertView.getTag();
        }
        // 填充数据
        holder.label.setText(filterList.get(position));

        return convertView;
    }

    /**
     * Caches the label so recycled rows skip findViewById.
     */
    class FilterItemHolder {

        TextView label;

        public FilterItemHolder(View itemView) {
            this.label = (TextView) itemView.findViewById(R.id.item_cloudservice_filter_tv);
        }
    }
}
