/*
 * Turns a list of OwnershipEntity records into two-cell table rows for an Android list view, using
 * the shared detail table layout. getView reuses a recycled row when one is offered and reaches
 * its cells through an OwnerAnalyze2ViewHolder kept in the row's tag. Each row gets the entity's
 * name on the left and the formatted mj area on the right.
 */
package com.garralin.cloudquery_cqhxjs.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.bean.OwnershipEntity;

import java.util.ArrayList;
import java.util.List;

public class CloudServiceDetailOwnerAnalyzeAdapter2 extends BaseAdapter {
    /**
     * The constructor replaces this placeholder with the caller's list reference.
     */
    private List<OwnershipEntity> ownershipEntities = new ArrayList<>();

    public CloudServiceDetailOwnerAnalyzeAdapter2(List<OwnershipEntity> ownershipEntities) {
        this.ownershipEntities = ownershipEntities;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so no position is ever requested.
        return ownershipEntities == null ? 0 : ownershipEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return ownershipEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not follow an entry that moves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OwnerAnalyze2ViewHolder ownerAnalyze2ViewHolder;
        if (convertView == null) {
            // Inflation happens only when no recycled row is offered; a recycled row is rebound
            // through the holder tag set here.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_detail_table, parent, false);
            ownerAnalyze2ViewHolder = new OwnerAnalyze2ViewHolder(convertView);
            convertView.setTag(ownerAnalyze2ViewHolder);
        } else {
            ownerAnalyze2ViewHolder = (OwnerAnalyze2ViewHolder) convertView.getTag();
        }

        // Only the left and right cells get text. The middle cell is left as it is but hidden
        // below.
        ownerAnalyze2ViewHolder.leftText.setText(ownershipEntities.get(position).name);
        ownerAnalyze2ViewHolder.rightText.setText("" + Constant.DF_CLOUD_RESULT_DISPLAY.format(ownershipEntities.get(position).mj));

        // The middle cell and first divider are hidden on every bind, giving a name cell and an
        // area cell.
        ownerAnalyze2ViewHolder.midText.setVisibility(View.GONE);
        ownerAnalyze2ViewHolder.firstDividerView.setVisibility(View.GONE);
        return convertView;
    }

    class OwnerAnalyze2ViewHolder {
        private TextView leftText;
        private TextView midText;
        private TextView rightText;
        private View firstDividerView;
        private View secondDividerView;

        public OwnerAnalyze2ViewHolder(View convertView) {
            leftText = (TextView) convertView.findViewById(R.id.item_cloud_detail_table_left);
            midText = (TextView) convertView.findViewById(R.id.item_cloud_detail_table_mid);
            rightText = (TextView) convertView.findViewById(R.id.item_cloud_detail_table_right);
            firstDividerView = convertView.findViewById(R.id.item_cloud_detail_table_divider_first);
            secondDividerView = convertView.findViewById(R.id.item_cloud_detail_table_divider_second);
        }
    }
}
