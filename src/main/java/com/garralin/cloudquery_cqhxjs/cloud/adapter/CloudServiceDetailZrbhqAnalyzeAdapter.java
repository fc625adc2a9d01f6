/*
 * Fills the same three-column row layout as the red-line table from a list of ZrbhqEntity records,
 * but in a different column order. Here lx goes on the left, name in the middle, and the numeric
 * value, formatted with Constant.DF_CLOUD_RESULT_DISPLAY, on the right. Each inflated row carries
 * a ZrbhqItemHolder in its tag, so the view lookups run only when the row is created and recycled
 * rows are simply rebound.
 */
package com.garralin.cloudquery_cqhxjs.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.bean.ZrbhqEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 自然保护区分析分析适配器
 */

public class CloudServiceDetailZrbhqAnalyzeAdapter extends BaseAdapter {

    /**
     * Keeps the caller's list reference, so edits made by the caller show up at the next redraw.
     */
    private List<ZrbhqEntity> zrbhqEntities; // 数据

    public CloudServiceDetailZrbhqAnalyzeAdapter(List<ZrbhqEntity> zrbhqEntities) {
        this.zrbhqEntities = new ArrayList<>(); // 自然保护区数据
        this.zrbhqEntities = zrbhqEntities;
    }

    @Override
    public int getCount() {
        // With no list, the table has zero rows instead of failing.
        return zrbhqEntities == null ? 0 : zrbhqEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return zrbhqEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ZrbhqItemHolder holder;
        // A row is inflated only when the list cannot offer a recycled one; the holder is then
        // attached as the tag for later reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_detail_table, parent, false);
            holder = new ZrbhqItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ZrbhqItemHolder) convertView.getTag();
        }
        // 填充数据
        holder.leftText.setText(zrbhqEntities.get(position).lx);
        holder.midText.setText(zrbhqEntities.get(position).name);
        // value is formatted with the same display format as the other result tables, for example
        // so that all numbers show the same precision.
        holder.rightText.setText("" + Constant.DF_CLOUD_RESULT_DISPLAY.format(zrbhqEntities.get(position).value));

        return convertView;
    }

    /**
     * Holds the row's three cells and two dividers, resolved once per inflated row.
     */
    class ZrbhqItemHolder {
        private TextView leftText, midText, rightText;
        private View firstDivider, secondDivider;

        public ZrbhqItemHolder(View itemView) {
            leftText = (TextView) itemView.findViewById(R.id.item_cloud_detail_table_left);
            midText = (TextView) itemView.findViewById(R.id.item_cloud_detail_table_mid);
            rightText = (TextView) itemView.findViewById(R.id.item_cloud_detail_table_right);
            firstDivider = itemView.findViewById(R.id.item_cloud_detail_table_divider_first);
            secondDivider = itemView.findViewById(R.id.item_cloud_detail_table_divider_second);
        }
    }
}
