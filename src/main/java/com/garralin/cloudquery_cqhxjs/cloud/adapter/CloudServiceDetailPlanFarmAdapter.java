/*
 * Turns a list of PlanFarmEntity records into two-cell table rows for an Android list view, using
 * the shared detail table layout. getView reuses a recycled row when one is offered, reaching its
 * cells through a PlanFarmViewHolder stored as the row's tag. It builds a label from type, with
 * codeName added when present, puts the formatted mj area on the right, and hides the left cell.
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
import com.garralin.cloudquery_cqhxjs.cloud.bean.PlanFarmEntity;

import java.util.ArrayList;
import java.util.List;

public class CloudServiceDetailPlanFarmAdapter extends BaseAdapter {
    /**
     * The constructor replaces this placeholder with the caller's list reference.
     */
    private List<PlanFarmEntity> planFarmEntities = new ArrayList<>();

    public CloudServiceDetailPlanFarmAdapter(List<PlanFarmEntity> planFarmEntities) {
        this.planFarmEntities = planFarmEntities;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never called for it.
        return planFarmEntities == null ? 0 : planFarmEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return planFarmEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlanFarmViewHolder planFarmViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_detail_table, parent, false);
            planFarmViewHolder = new PlanFarmViewHolder(convertView);
            convertView.setTag(planFarmViewHolder);
        } else {
            planFarmViewHolder = (PlanFarmViewHolder) convertView.getTag();
        }
        // TextUtils.isEmpty treats a null codeName and a zero-length codeName alike, and in either
        // case only the type is shown.
        if (TextUtils.isEmpty(planFarmEntities.get(position).codeName)) {
            planFarmViewHolder.midText.setText(planFarmEntities.get(position).type);
        } else {
            // Otherwise the code name is added in parentheses: type "A" with codeName "B" gives
            // "A(B)".
            planFarmViewHolder.midText.setText(planFarmEntities.get(position).type + "(" + planFarmEntities.get(position).codeName + ")");
        }
        planFarmViewHolder.rightText.setText("" + Constant.DF_CLOUD_RESULT_DISPLAY.format(planFarmEntities.get(position).mj));
        // The left cell and first divider are hidden on every bind, leaving the label cell and the
        // area cell.
        planFarmViewHolder.leftText.setVisibility(View.GONE);
        planFarmViewHolder.firstDividerView.setVisibility(View.GONE);
        return convertView;
    }

    class PlanFarmViewHolder {
        private TextView leftText;
        private TextView midText;
        private TextView rightText;
        private View firstDividerView;
        private View secondDividerView;

        public PlanFarmViewHolder(View convertView) {
            leftText = (TextView) convertView.findViewById(R.id.item_cloud_detail_table_left);
            midText = (TextView) convertView.findViewById(R.id.item_cloud_detail_table_mid);
            rightText = (TextView) convertView.findViewById(R.id.item_cloud_detail_table_right);
            firstDividerView = convertView.findViewById(R.id.item_cloud_detail_table_divider_first);
            secondDividerView = convertView.findViewById(R.id.item_cloud_detail_table_divider_second);
        }
    }
}
