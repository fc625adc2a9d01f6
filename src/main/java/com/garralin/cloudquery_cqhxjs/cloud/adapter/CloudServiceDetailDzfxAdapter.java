/*
 * Shows DzfxEntity rows in the shared item_cloud_detail_table layout as a two-column table. The
 * middle cell holds level and the right cell holds the formatted mj value. The left cell and its
 * divider are hidden on every bind, so only two columns appear. A DzfxViewHolder kept as the
 * view's tag avoids repeated lookups when rows are recycled.
 */
package com.garralin.cloudquery_cqhxjs.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.bean.DzfxEntity;

import java.util.ArrayList;
import java.util.List;

public class CloudServiceDetailDzfxAdapter extends BaseAdapter {

    private List<DzfxEntity> dzfxEntities = new ArrayList<>();

    public CloudServiceDetailDzfxAdapter(List<DzfxEntity> dzfxEntities) {
        this.dzfxEntities = dzfxEntities;
    }

    @Override
    public int getCount() {
        return dzfxEntities == null ? 0 : dzfxEntities.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the entity at that position, and getItemId returns the position itself.
        return dzfxEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DzfxViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_detail_table, parent, false);
            holder = new DzfxViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DzfxViewHolder) convertView.getTag();
        }

        // Prefixing "" turns level into a String, so setText takes it as text. An int passed alone
        // would select the resource-id overload instead.
        holder.midText.setText(""+dzfxEntities.get(position).level);
        // mj is passed through the shared Constant.DF_CLOUD_RESULT_DISPLAY formatter.
        holder.rightText.setText(""+Constant.DF_CLOUD_RESULT_DISPLAY.format(dzfxEntities.get(position).mj));

        // These are hidden on every call, so fresh and recycled rows alike show two columns.
        holder.leftText.setVisibility(View.GONE);
        holder.dividerFirst.setVisibility(View.GONE);
        return convertView;
    }

    class DzfxViewHolder {
        private TextView leftText;
        private TextView midText;
        private TextView rightText;
        private View dividerFirst, dividerSecond;

        public DzfxViewHolder(View convertView) {
            leftText = (TextView)convertView.findViewById(R.id.item_cloud_detail_table_left);
            midText = (TextView)convertView.findViewById(R.id.item_cloud_detail_table_mid);
            rightText = (TextView)convertView.findViewById(R.id.item_cloud_detail_table_right);

            dividerFirst = convertView.findViewById(R.id.item_cloud_detail_table_divider_first);
            dividerSecond = convertView.findViewById(R.id.item_cloud_detail_table_divider_second);
        }
    }

}
