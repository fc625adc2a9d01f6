/*
 * Turns a list of GqzrbhqEntity records into three-cell table rows for an Android list view. The
 * list view asks getCount for the row total and calls getView for each visible position. getView
 * inflates item_cloud_detail_table only when no recycled row is offered, keeps the child views in
 * a GqzrbhqViewHolder stored as the row's tag, and writes datatype, name and the formatted mj into
 * the left, middle and right cells.
 */
package com.garralin.cloudquery_cqhxjs.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.bean.GqzrbhqEntity;

import java.util.ArrayList;
import java.util.List;

public class CloudServiceDetailGqzrbhqAdapter extends BaseAdapter {
    /**
     * The constructor replaces this empty list with the caller's list reference, so later edits to
     * that list show once the list view is told the data changed.
     */
    private List<GqzrbhqEntity> gqzrbhqEntities = new ArrayList<>();

    public CloudServiceDetailGqzrbhqAdapter(List<GqzrbhqEntity> gqzrbhqEntities) {
        this.gqzrbhqEntities = gqzrbhqEntities;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view asks for no rows at all.
        return gqzrbhqEntities == null ? 0 : gqzrbhqEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return gqzrbhqEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so a row's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GqzrbhqViewHolder gqzrbhqViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_detail_table, parent, false);
            gqzrbhqViewHolder = new GqzrbhqViewHolder(convertView);
            // Storing the holder as the tag lets a recycled row skip the findViewById lookups on
            // later binds.
            convertView.setTag(gqzrbhqViewHolder);
        } else {
            gqzrbhqViewHolder = (GqzrbhqViewHolder) convertView.getTag();
        }

        gqzrbhqViewHolder.leftText.setText(gqzrbhqEntities.get(position).datatype);
        gqzrbhqViewHolder.midText.setText(gqzrbhqEntities.get(position).name);
        gqzrbhqViewHolder.rightText.setText("" + Constant.DF_CLOUD_RESULT_DISPLAY.format(gqzrbhqEntities.get(position).mj));

        // Visibility is set on every bind, so this adapter keeps the middle cell and first divider
        // that other adapters on this layout hide.
        gqzrbhqViewHolder.midText.setVisibility(View.VISIBLE);
        gqzrbhqViewHolder.firstDividerView.setVisibility(View.VISIBLE);

        return convertView;
    }

    class GqzrbhqViewHolder {
        private TextView leftText;
        private TextView midText;
        private TextView rightText;
        private View firstDividerView;
        private View secondDividerView;

        public GqzrbhqViewHolder(View convertView) {
            leftText = (TextView) convertView.findViewById(R.id.item_cloud_detail_table_left);
            midText = (TextView) convertView.findViewById(R.id.item_cloud_detail_table_mid);
            rightText = (TextView) convertView.findViewById(R.id.item_cloud_detail_table_right);
            firstDividerView = convertView.findViewById(R.id.item_cloud_detail_table_divider_first);
            secondDividerView = convertView.findViewById(R.id.item_cloud_detail_table_divider_second);
        }
    }
}
