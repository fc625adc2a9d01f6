/*
 * Shows DzyhEntity rows in the item_cloud_detail_table layout as three columns: name on the left,
 * lx in the middle and count on the right. Rows are recycled through a DzyhViewHolder stored as
 * the view's tag, so the cell lookups happen once per inflated view. No cell or divider visibility
 * is changed.
 */
package com.garralin.cloudquery_cqhxjs.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.cloud.bean.DzyhEntity;

import java.util.ArrayList;
import java.util.List;

public class CloudServiceDetailDzyhAdapter extends BaseAdapter {

    private List<DzyhEntity> dzyhEntities = new ArrayList<>();

    public CloudServiceDetailDzyhAdapter(List<DzyhEntity> dzyhEntities) {
        this.dzyhEntities = dzyhEntities;
    }

    @Override
    public int getCount() {
        return dzyhEntities == null ? 0 : dzyhEntities.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the entity at that position, and ids are simply the positions.
        return dzyhEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DzyhViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_detail_table, parent, false);
            holder = new DzyhViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DzyhViewHolder) convertView.getTag();
        }

        // All three cells are rewritten on each bind, so a recycled row never keeps the previous
        // entity's text.
        holder.leftText.setText(dzyhEntities.get(position).name);
        holder.midText.setText(dzyhEntities.get(position).lx);
        // String.valueOf turns count into text, which keeps it out of the setText(int) overload
        // that expects a resource id.
        holder.rightText.setText(String.valueOf(dzyhEntities.get(position).count));

        return convertView;
    }

    class DzyhViewHolder {
        private TextView leftText;
        private TextView midText;
        private TextView rightText;
        private View dividerFirst, dividerSecond;

        public DzyhViewHolder(View convertView) {
            leftText = (TextView)convertView.findViewById(R.id.item_cloud_detail_table_left);
            midText = (TextView)convertView.findViewById(R.id.item_cloud_detail_table_mid);
            rightText = (TextView)convertView.findViewById(R.id.item_cloud_detail_table_right);

            dividerFirst = convertView.findViewById(R.id.item_cloud_detail_table_divider_first);
            dividerSecond = convertView.findViewById(R.id.item_cloud_detail_table_divider_second);
        }
    }

}
