/*
 * Feeds a three-column row layout from a list of SthxEntity records. For each position, getView
 * puts the record's name on the left, its lx value in the middle and its mj value on the right,
 * formatted by the shared Constant.DF_CLOUD_RESULT_DISPLAY format. Rows are inflated once and then
 * recycled, with a SthxItemHolder kept in each view's tag so the cells are looked up only when a
 * row is first built.
 */
package com.garralin.cloudquery_cqhxjs.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.bean.SthxEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 生态红线分析适配器
 */

public class CloudServiceDetailSthxAdapter extends BaseAdapter {

    /**
     * Holds the list passed to the constructor itself, not a copy, so later changes to that list
     * show up at the next redraw.
     */
    private List<SthxEntity> sthxEntities; // 数据

    public CloudServiceDetailSthxAdapter(List<SthxEntity> sthxEntities) {
        this.sthxEntities = new ArrayList<>(); // 生态红线数据
        this.sthxEntities = sthxEntities;
    }

    @Override
    public int getCount() {
        // A null list is treated as an empty table, with no rows.
        return sthxEntities == null ? 0 : sthxEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return sthxEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the list order rather than the records.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SthxItemHolder holder;
        // A null convertView means a new row is needed; otherwise it is a recycled row whose tag
        // already holds its holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_detail_table, parent, false);
            holder = new SthxItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SthxItemHolder) convertView.getTag();
        }
        // 填充数据
        holder.leftText.setText(sthxEntities.get(position).name);
        holder.midText.setText(sthxEntities.get(position).lx);
        // Running mj through the shared format keeps this column rounded the same way as the other
        // result tables.
        holder.rightText.setText("" + Constant.DF_CLOUD_RESULT_DISPLAY.format(sthxEntities.get(position).mj));

        return convertView;
    }

    /**
     * Caches one row's views so rebinding a recycled row needs no findViewById; it also finds the
     * two dividers.
     */
    class SthxItemHolder {
        private TextView leftText, midText, rightText;
        private View firstDivider, secondDivider;

        public SthxItemHolder(View itemView) {
            leftText = (TextView) itemView.findViewById(R.id.item_cloud_detail_table_left);
            midText = (TextView) itemView.findViewById(R.id.item_cloud_detail_table_mid);
            rightText = (TextView) itemView.findViewById(R.id.item_cloud_detail_table_right);
            firstDivider = itemView.findViewById(R.id.item_cloud_detail_table_divider_first);
            secondDivider = itemView.findViewById(R.id.item_cloud_detail_table_divider_second);
        }
    }
}
