/*
 * Turns a list of LandGradeEntity records into rows of a dedicated land-grade table layout for an
 * Android list view. getView reuses a recycled row when one is offered and reaches its cells
 * through a LandGradeAnalyzeViewHolder stored as the row's tag. Each row shows the grade text in
 * the left cell and the formatted value on the right. A red marker beside the grade is shown or
 * hidden according to the grade text.
 */
package com.garralin.cloudquery_cqhxjs.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.bean.LandGradeEntity;

import java.util.ArrayList;
import java.util.List;

public class CloudServiceDetailLandGradeAnalyzeAdapter extends BaseAdapter {
    /**
     * The constructor swaps in the caller's list reference, so this empty list is only a
     * placeholder.
     */
    private List<LandGradeEntity> landGrades = new ArrayList<>();

    public CloudServiceDetailLandGradeAnalyzeAdapter(List<LandGradeEntity> landGrades) {
        this.landGrades = landGrades;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so no row is ever requested.
        return landGrades == null ? 0 : landGrades.size();
    }

    @Override
    public Object getItem(int position) {
        return landGrades.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LandGradeAnalyzeViewHolder landGradeAnalyzeViewHolder;
        if (convertView == null) {
            // This layout differs from the shared table layout by an extra left red view, which
            // the holder also looks up.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_detail_landgrade_table, parent, false);
            landGradeAnalyzeViewHolder = new LandGradeAnalyzeViewHolder(convertView);
            convertView.setTag(landGradeAnalyzeViewHolder);
        } else {
            landGradeAnalyzeViewHolder = (LandGradeAnalyzeViewHolder) convertView.getTag();
        }

        // The grade text also drives the marker below: only an exact match of the compared string
        // hides it, and every other grade shows it.
        landGradeAnalyzeViewHolder.leftText.setText(landGrades.get(position).landGrade);
        // Non-arable land gets no red marker
        if (landGrades.get(position).landGrade.equals("非耕地")) {
            landGradeAnalyzeViewHolder.leftRedView.setVisibility(View.GONE);
        } else {
            // The marker is restored on purpose, because a recycled row may come from a grade that
            // hid it.
            landGradeAnalyzeViewHolder.leftRedView.setVisibility(View.VISIBLE);
        }
        // The area read here is value rather than mj, formatted in the same way as the other
        // tables.
        landGradeAnalyzeViewHolder.rightText.setText("" + Constant.DF_CLOUD_RESULT_DISPLAY.format(landGrades.get(position).value));

        // The middle cell and first divider are hidden, leaving the grade cell and the value cell.
        landGradeAnalyzeViewHolder.midText.setVisibility(View.GONE);
        landGradeAnalyzeViewHolder.firstDividerView.setVisibility(View.GONE);
        return convertView;
    }

    class LandGradeAnalyzeViewHolder {
        private TextView leftText;
        private TextView midText;
        private TextView rightText;
        private View firstDividerView;
        private View secondDividerView;
        private View leftRedView;

        public LandGradeAnalyzeViewHolder(View convertView) {
            leftText = (TextView) convertView.findViewById(R.id.item_cloud_detail_table_left);
            midText = (TextView) convertView.findViewById(R.id.item_cloud_detail_table_mid);
            rightText = (TextView) convertView.findViewById(R.id.item_cloud_detail_table_right);
            firstDividerView = convertView.findViewById(R.id.item_cloud_detail_table_divider_first);
            secondDividerView = convertView.findViewById(R.id.item_cloud_detail_table_divider_second);
            leftRedView = convertView.findViewById(R.id.item_cloud_detail_table_left_red);
        }
    }
}
