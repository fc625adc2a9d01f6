/*
 * Backs a ListView of areas, showing each entry's countyName in an item_switch_area row. The
 * constructor's list is held by reference and read on every getCount and getView call, so changes
 * to it show only after the adapter is notified. Each row's child views are found once and kept in
 * a holder stored in the row's tag. A divider shows under every row except the last.
 */
package com.garralin.cloudquery_cqhxjs.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;

import java.util.ArrayList;
import java.util.List;

public class AreaAdapter extends BaseAdapter {

    private List<PubDef.AreaEntity> areas = new ArrayList<>();

    /**
     * Precondition: the list must not be null, because getCount calls size() on it directly.
     */
    public AreaAdapter(List<PubDef.AreaEntity> areas) {
        this.areas = areas;
    }

    @Override
    public int getCount() {
        return areas.size();
    }

    @Override
    public Object getItem(int position) {
        return areas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AreaViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_switch_area, parent, false);
            holder = new AreaViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AreaViewHolder) convertView.getTag();
        }
        holder.nameView.setText(areas.get(position).countyName);
        // Example: with 3 areas, rows 0 and 1 show the divider and row 2 hides it with GONE, so it
        // takes no space. Both branches are needed because a recycled row may carry either state.
        if (position != getCount() - 1) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
        return convertView;
    }


    class AreaViewHolder {

        private TextView nameView;
        private View divider;

        public AreaViewHolder(View itemView) {
            nameView = itemView.findViewById(R.id.item_switchArea_name);
            divider = itemView.findViewById(R.id.item_switchArea_divider);
        }
    }
}
