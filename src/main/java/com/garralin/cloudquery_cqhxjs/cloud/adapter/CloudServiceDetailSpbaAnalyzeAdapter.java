/*
 * Turns a list of SpbaEntity records into two-cell table rows for an Android list view, using the
 * shared detail table layout. getView reuses a recycled row when one is offered, reaching its
 * cells through a SpbaAnalyzeViewHolder stored as the row's tag. Each row shows the approval time,
 * cut at its first space, on the left and the formatted approvalMj area on the right. The middle
 * cell is hidden.
 */
package com.garralin.cloudquery_cqhxjs.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.bean.SpbaEntity;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CloudServiceDetailSpbaAnalyzeAdapter extends BaseAdapter {
    /**
     * The constructor replaces this placeholder with the caller's list reference.
     */
    private List<SpbaEntity> spbaEntities = new ArrayList<>();

    public CloudServiceDetailSpbaAnalyzeAdapter(List<SpbaEntity> spbaEntities) {
        this.spbaEntities = spbaEntities;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getItem and getView are not reached.
        return spbaEntities == null ? 0 : spbaEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return spbaEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpbaAnalyzeViewHolder spbaAnalyzeViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_detail_table, parent, false);
            spbaAnalyzeViewHolder = new SpbaAnalyzeViewHolder(convertView);
            convertView.setTag(spbaAnalyzeViewHolder);
        } else {
            spbaAnalyzeViewHolder = (SpbaAnalyzeViewHolder) convertView.getTag();
        }
        // Keep only the date part of the approval time
        String date;
        int indexDate = spbaEntities.get(position).approvalTime.indexOf(" ");
        // The text is cut only when a space appears after the first character: "X Y" becomes "X".
        // Text with no space (indexOf gives -1) or with a leading space (index 0) is kept whole.
        if (indexDate > 0) {
            date = spbaEntities.get(position).approvalTime.substring(0, indexDate);
        } else {
            date = spbaEntities.get(position).approvalTime;
        }

        // The cut text passes through StringUtil.getString with an empty-string second argument
        // before it reaches the left cell.
        spbaAnalyzeViewHolder.leftText.setText(StringUtil.getString(date, ""));
        // The area comes from approvalMj and is formatted like the other tables.
        spbaAnalyzeViewHolder.rightText.setText("" + Constant.DF_CLOUD_RESULT_DISPLAY.format(spbaEntities.get(position).approvalMj));

        // The middle cell and first divider are hidden on every bind, leaving the time cell and
        // the area cell.
        spbaAnalyzeViewHolder.midText.setVisibility(View.GONE);
        spbaAnalyzeViewHolder.firstDividerView.setVisibility(View.GONE);
        return convertView;
    }

    class SpbaAnalyzeViewHolder {
        private TextView leftText;
        private TextView midText;
        private TextView rightText;
        private View firstDividerView;
        private View secondDividerView;

        public SpbaAnalyzeViewHolder(View convertView) {
            leftText = (TextView) convertView.findViewById(R.id.item_cloud_detail_table_left);
            midText = (TextView) convertView.findViewById(R.id.item_cloud_detail_table_mid);
            rightText = (TextView) convertView.findViewById(R.id.item_cloud_detail_table_right);
            firstDividerView = convertView.findViewById(R.id.item_cloud_detail_table_divider_first);
            secondDividerView = convertView.findViewById(R.id.item_cloud_detail_table_divider_second);
        }
    }
}
