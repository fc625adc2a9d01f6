/*
 * Shows GjgyEntity rows in the item_cloud_detail_table layout as a two-column table. The entity's
 * name goes in the middle cell and its formatted mj in the right cell. The left cell and its
 * divider are hidden on each bind. Child views are cached in a GjgyViewHolder held as the view's
 * tag, so recycled rows skip the lookups.
 */
package com.garralin.cloudquery_cqhxjs.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.bean.GjgyEntity;

import java.util.ArrayList;
import java.util.List;

public class CloudServiceDetailGjgyAdapter extends BaseAdapter {

    private List<GjgyEntity> gjgyEntities = new ArrayList<>();

    public CloudServiceDetailGjgyAdapter(List<GjgyEntity> gjgyEntities) {
        this.gjgyEntities = gjgyEntities;
    }

    @Override
    public int getCount() {
        return gjgyEntities == null ? 0 : gjgyEntities.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the entity at that position, and the id is the position itself.
        return gjgyEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GjgyViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_detail_table, parent, false);
            holder = new GjgyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GjgyViewHolder) convertView.getTag();
        }

        // Both visible cells are set on every bind, so a recycled row shows only the current
        // entity.
        holder.midText.setText(gjgyEntities.get(position).name);
        // mj is run through the shared Constant.DF_CLOUD_RESULT_DISPLAY formatter.
        holder.rightText.setText(""+Constant.DF_CLOUD_RESULT_DISPLAY.format(gjgyEntities.get(position).mj));

        // This is applied on each call, so fresh and recycled views both end up with two columns.
        holder.leftText.setVisibility(View.GONE);
        holder.dividerFirst.setVisibility(View.GONE);
        return convertView;
    }

    class GjgyViewHolder {
        private TextView leftText;
        private TextView midText;
        private TextView rightText;
        private View dividerFirst, dividerSecond;

        public GjgyViewHolder(View convertView) {
            leftText = (TextView)convertView.findViewById(R.id.item_cloud_detail_table_left);
            midText = (TextView)convertView.findViewById(R.id.item_cloud_detail_table_mid);
            rightText = (TextView)convertView.findViewById(R.id.item_cloud_detail_table_right);

            dividerFirst = convertView.findViewById(R.id.item_cloud_detail_table_divider_first);
            dividerSecond = convertView.findViewById(R.id.item_cloud_detail_table_divider_second);

        }
    }

}
