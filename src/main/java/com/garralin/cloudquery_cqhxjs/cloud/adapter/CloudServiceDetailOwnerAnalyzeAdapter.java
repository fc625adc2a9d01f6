/*
 * Turns a list of SubOwnershipEntity records into table rows for an Android list view, using the
 * shared detail table layout. getView reuses a recycled row when one is offered, reaching its
 * cells through an OwnerAnalyzeViewHolder stored as the row's tag. The row shows the owning
 * department name on the left and the formatted mj area on the right.
 */
package com.garralin.cloudquery_cqhxjs.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.bean.SubOwnershipEntity;

import java.util.ArrayList;
import java.util.List;

public class CloudServiceDetailOwnerAnalyzeAdapter extends BaseAdapter {
    /**
     * The constructor overwrites this placeholder with the caller's list reference.
     */
    private List<SubOwnershipEntity> ownershipEntities = new ArrayList<>();

    public CloudServiceDetailOwnerAnalyzeAdapter(List<SubOwnershipEntity> ownershipEntities) {
        this.ownershipEntities = ownershipEntities;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getItem and getView are not reached.
        return ownershipEntities == null ? 0 : ownershipEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return ownershipEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when entries move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OwnerAnalyzeViewHolder ownerAnalyzeViewHolder;
        if (convertView == null) {
            // A row is inflated only when the list view has no recycled row to offer.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_detail_table, parent, false);
            ownerAnalyzeViewHolder = new OwnerAnalyzeViewHolder(convertView);
            convertView.setTag(ownerAnalyzeViewHolder);
        } else {
            ownerAnalyzeViewHolder = (OwnerAnalyzeViewHolder) convertView.getTag();
        }

        // ownerCharacter is written into the middle cell, but that cell is hidden below, so only
        // the department name and the area are seen.
        ownerAnalyzeViewHolder.leftText.setText(ownershipEntities.get(position).ownerDeptName);
        ownerAnalyzeViewHolder.midText.setText(ownershipEntities.get(position).ownerCharacter);
        ownerAnalyzeViewHolder.rightText.setText("" + Constant.DF_CLOUD_RESULT_DISPLAY.format(ownershipEntities.get(position).mj));

        // Hiding the middle cell and first divider on every bind keeps a recycled row in the
        // two-cell form.
        ownerAnalyzeViewHolder.midText.setVisibility(View.GONE);
        ownerAnalyzeViewHolder.firstDividerView.setVisibility(View.GONE);
        return convertView;
    }

    class OwnerAnalyzeViewHolder {
        private TextView leftText;
        private TextView midText;
        private TextView rightText;
        private View firstDividerView;
        private View secondDividerView;

        public OwnerAnalyzeViewHolder(View convertView) {
            leftText = (TextView) convertView.findViewById(R.id.item_cloud_detail_table_left);
            midText = (TextView) convertView.findViewById(R.id.item_cloud_detail_table_mid);
            rightText = (TextView) convertView.findViewById(R.id.item_cloud_detail_table_right);
            firstDividerView = convertView.findViewById(R.id.item_cloud_detail_table_divider_first);
            secondDividerView = convertView.findViewById(R.id.item_cloud_detail_table_divider_second);
        }
    }
}
