/*
 * Turns a list of ValueEntity records into two-cell table rows for an Android list view, using the
 * shared detail table layout. getView reuses a recycled row when one is offered and reaches its
 * cells through a PlanFarmAnalyzeViewHolder kept in the row's tag. The label goes in the left cell
 * and the formatted value in the middle cell, while the right cell is hidden.
 */
package com.garralin.cloudquery_cqhxjs.cloud.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.bean.ValueEntity;

import java.util.ArrayList;
import java.util.List;

public class CloudServiceDetailPlanFarmAnalyzeAdapter extends BaseAdapter {
    /**
     * The constructor replaces this placeholder with the caller's list reference rather than a
     * copy.
     */
    private List<ValueEntity> valueEntities = new ArrayList<>();

    public CloudServiceDetailPlanFarmAnalyzeAdapter(List<ValueEntity> valueEntities) {
        this.valueEntities = valueEntities;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so no row is ever bound.
        return valueEntities == null ? 0 : valueEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return valueEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlanFarmAnalyzeViewHolder planFarmAnalyzeViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_detail_table, parent, false);
            planFarmAnalyzeViewHolder = new PlanFarmAnalyzeViewHolder(convertView);
            convertView.setTag(planFarmAnalyzeViewHolder);
        } else {
            planFarmAnalyzeViewHolder = (PlanFarmAnalyzeViewHolder) convertView.getTag();
        }

        // A null or empty codeName leaves the plain name. Otherwise the code name is added in
        // parentheses: name "A" with codeName "B" gives "A(B)".
        if (TextUtils.isEmpty(valueEntities.get(position).codeName)) {
            planFarmAnalyzeViewHolder.leftText.setText(valueEntities.get(position).name);
        } else {
            planFarmAnalyzeViewHolder.leftText.setText(valueEntities.get(position).name + "(" + valueEntities.get(position).codeName + ")");
        }
        // The formatted value sits in the middle cell here, not the right one as in the other
        // adapters on this layout.
        planFarmAnalyzeViewHolder.midText.setText("" + Constant.DF_CLOUD_RESULT_DISPLAY.format(valueEntities.get(position).value));
        // Hiding the right cell and the second divider leaves the label, the first divider and the
        // value.
        planFarmAnalyzeViewHolder.rightText.setVisibility(View.GONE);
        planFarmAnalyzeViewHolder.secondDividerView.setVisibility(View.GONE);
        return convertView;
    }

    class PlanFarmAnalyzeViewHolder {
        private TextView leftText;
        private TextView midText;
        private TextView rightText;
        private View firstDividerView;
        private View secondDividerView;

        public PlanFarmAnalyzeViewHolder(View convertView) {
            leftText = (TextView) convertView.findViewById(R.id.item_cloud_detail_table_left);
            midText = (TextView) convertView.findViewById(R.id.item_cloud_detail_table_mid);
            rightText = (TextView) convertView.findViewById(R.id.item_cloud_detail_table_right);
            firstDividerView = convertView.findViewById(R.id.item_cloud_detail_table_divider_first);
            secondDividerView = convertView.findViewById(R.id.item_cloud_detail_table_divider_second);
        }
    }
}
