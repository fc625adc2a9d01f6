/*
 * Shows GjzrbhqEntity rows in the shared item_cloud_detail_table layout as three columns. Name is
 * on the left, lx in the middle, and the formatted mj value on the right. Rows are recycled
 * through a GjzrbhqViewHolder kept as the view's tag. Unlike the two-column tables, this adapter
 * changes no visibility and fills every cell.
 */
package com.garralin.cloudquery_cqhxjs.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.bean.GjzrbhqEntity;

import java.util.ArrayList;
import java.util.List;

public class CloudServiceDetailGjzrbhqAdapter extends BaseAdapter {

    private List<GjzrbhqEntity> gjzrbhqEntities = new ArrayList<>();

    public CloudServiceDetailGjzrbhqAdapter(List<GjzrbhqEntity> gjzrbhqEntities) {
        this.gjzrbhqEntities = gjzrbhqEntities;
    }

    @Override
    public int getCount() {
        return gjzrbhqEntities == null ? 0 : gjzrbhqEntities.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the entity at that position, and getItemId gives the position back as the id.
        return gjzrbhqEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GjzrbhqViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_detail_table, parent, false);
            holder = new GjzrbhqViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GjzrbhqViewHolder) convertView.getTag();
        }

        // All three cells are rewritten on each bind, so no text carries over from a recycled row.
        holder.leftText.setText(gjzrbhqEntities.get(position).name);
        holder.midText.setText(gjzrbhqEntities.get(position).lx);
        // mj is formatted by the shared Constant.DF_CLOUD_RESULT_DISPLAY formatter before it is
        // shown.
        holder.rightText.setText(""+Constant.DF_CLOUD_RESULT_DISPLAY.format(gjzrbhqEntities.get(position).mj));

        return convertView;
    }

    class GjzrbhqViewHolder {
        private TextView leftText;
        private TextView midText;
        private TextView rightText;
        private View dividerFirst, dividerSecond;

        public GjzrbhqViewHolder(View convertView) {
            leftText = (TextView)convertView.findViewById(R.id.item_cloud_detail_table_left);
            midText = (TextView)convertView.findViewById(R.id.item_cloud_detail_table_mid);
            rightText = (TextView)convertView.findViewById(R.id.item_cloud_detail_table_right);

            dividerFirst = convertView.findViewById(R.id.item_cloud_detail_table_divider_first);
            dividerSecond = convertView.findViewById(R.id.item_cloud_detail_table_divider_second);

        }
    }

}
