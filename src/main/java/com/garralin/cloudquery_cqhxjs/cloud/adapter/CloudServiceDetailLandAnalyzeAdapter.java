/*
 * Turns a list of LandTypeEntity records into two-cell table rows for an Android list view. It
 * uses the same shared table layout as the other detail adapters. getView reuses a recycled row
 * when one is offered, reaching its cells through a LandAnalyzeViewHolder kept in the row's tag.
 * It writes a name-and-code label and the formatted mj area, and hides the left cell.
 */
package com.garralin.cloudquery_cqhxjs.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.bean.LandTypeEntity;

import java.util.ArrayList;
import java.util.List;

public class CloudServiceDetailLandAnalyzeAdapter extends BaseAdapter {
    /**
     * The constructor replaces this empty list with the caller's list reference rather than a
     * copy.
     */
    private List<LandTypeEntity> landTypeEntities = new ArrayList<>();

    public CloudServiceDetailLandAnalyzeAdapter(List<LandTypeEntity> landTypeEntities) {
        this.landTypeEntities = landTypeEntities;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getItem and getView are never asked for a position.
        return landTypeEntities == null ? 0 : landTypeEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return landTypeEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it is not stable across reordering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LandAnalyzeViewHolder landAnalyzeViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_detail_table, parent, false);
            landAnalyzeViewHolder = new LandAnalyzeViewHolder(convertView);
            convertView.setTag(landAnalyzeViewHolder);
        } else {
            landAnalyzeViewHolder = (LandAnalyzeViewHolder) convertView.getTag();
        }

        // The middle cell joins name, a hyphen and code: name "A" with code "01" gives "A-01". A
        // null part shows as the text null, through Java string concatenation.
        landAnalyzeViewHolder.midText.setText(landTypeEntities.get(position).name + "-" + landTypeEntities.get(position).code);
        landAnalyzeViewHolder.rightText.setText("" + Constant.DF_CLOUD_RESULT_DISPLAY.format(landTypeEntities.get(position).mj));

        // Hiding the left cell and first divider on every bind leaves a label cell and an area
        // cell.
        landAnalyzeViewHolder.leftText.setVisibility(View.GONE);
        landAnalyzeViewHolder.firstDividerView.setVisibility(View.GONE);

        return convertView;
    }

    class LandAnalyzeViewHolder {
        private TextView leftText;
        private TextView midText;
        private TextView rightText;
        private View firstDividerView;
        private View secondDividerView;

        public LandAnalyzeViewHolder(View convertView) {
            leftText = (TextView) convertView.findViewById(R.id.item_cloud_detail_table_left);
            midText = (TextView) convertView.findViewById(R.id.item_cloud_detail_table_mid);
            rightText = (TextView) convertView.findViewById(R.id.item_cloud_detail_table_right);
            firstDividerView = convertView.findViewById(R.id.item_cloud_detail_table_divider_first);
            secondDividerView = convertView.findViewById(R.id.item_cloud_detail_table_divider_second);
        }
    }
}
