/*
 * Shows GjfjqEntity rows in the shared item_cloud_detail_table layout as two columns. The name
 * goes in the middle cell and the formatted mj value goes in the right cell. The left cell and
 * first divider are hidden each time a row is bound. A GjfjqViewHolder stored as the view's tag
 * caches the cells across recycling.
 */
package com.garralin.cloudquery_cqhxjs.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.bean.GjfjqEntity;

import java.util.ArrayList;
import java.util.List;

public class CloudServiceDetailGjfjqAdapter extends BaseAdapter {

    private List<GjfjqEntity> gjfjqEntities = new ArrayList<>();

    public CloudServiceDetailGjfjqAdapter(List<GjfjqEntity> gjfjqEntities) {
        this.gjfjqEntities = gjfjqEntities;
    }

    @Override
    public int getCount() {
        return gjfjqEntities == null ? 0 : gjfjqEntities.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the entity at that position, and getItemId reuses the position as the id.
        return gjfjqEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GjfjqViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_detail_table, parent, false);
            holder = new GjfjqViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GjfjqViewHolder) convertView.getTag();
        }

        // The middle and right cells are rewritten on each bind, so recycled rows lose the
        // previous entity's text.
        holder.midText.setText(gjfjqEntities.get(position).name);
        // mj is formatted by the shared Constant.DF_CLOUD_RESULT_DISPLAY formatter before display.
        holder.rightText.setText(""+Constant.DF_CLOUD_RESULT_DISPLAY.format(gjfjqEntities.get(position).mj));

        // Hiding these on every bind keeps the table at two columns whether the view is fresh or
        // recycled.
        holder.leftText.setVisibility(View.GONE);
        holder.dividerFirst.setVisibility(View.GONE);
        return convertView;
    }

    class GjfjqViewHolder {
        private TextView leftText;
        private TextView midText;
        private TextView rightText;
        private View dividerFirst, dividerSecond;

        public GjfjqViewHolder(View convertView) {
            leftText = (TextView)convertView.findViewById(R.id.item_cloud_detail_table_left);
            midText = (TextView)convertView.findViewById(R.id.item_cloud_detail_table_mid);
            rightText = (TextView)convertView.findViewById(R.id.item_cloud_detail_table_right);

            dividerFirst = convertView.findViewById(R.id.item_cloud_detail_table_divider_first);
            dividerSecond = convertView.findViewById(R.id.item_cloud_detail_table_divider_second);
        }
    }

}
