/*
 * Shows the label of each LandGradeEntity as a one-line row in an Android list view. The view
 * holder caches the single label TextView in the row's tag. An entry whose label is missing keeps
 * its row, but that row is hidden.
 */
package com.garralin.cloudquery_cqhxjs.cloud.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.cloud.bean.LandGradeEntity;

import java.util.ArrayList;
import java.util.List;

public class CloudServiceDetailLandGradeLabelAdapter extends BaseAdapter {
    /**
     * The constructor replaces this placeholder list with the caller's own reference.
     */
    private List<LandGradeEntity> landGrades = new ArrayList<>();

    public CloudServiceDetailLandGradeLabelAdapter(List<LandGradeEntity> landGrades) {
        this.landGrades = landGrades;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows. A hidden row still counts here, because getCount uses the
        // size of the whole list.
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
        LandGradeLabelViewHolder labelViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_detail_landgrade, parent, false);
            labelViewHolder = new LandGradeLabelViewHolder(convertView);
            convertView.setTag(labelViewHolder);
        } else {
            labelViewHolder = (LandGradeLabelViewHolder) convertView.getTag();
        }
        // TextUtils.isEmpty treats a null label and a zero-length label alike, and either one
        // hides the whole row instead of removing it.
        if (TextUtils.isEmpty(landGrades.get(position).lable)) {
            convertView.setVisibility(View.GONE);
        } else {
            // Visibility is restored here because a recycled row may have been hidden by an
            // earlier entry without a label. The old text is replaced only in this branch.
            convertView.setVisibility(View.VISIBLE);
            labelViewHolder.labelText.setText(landGrades.get(position).lable);
        }
        return convertView;
    }

    class LandGradeLabelViewHolder {
        private TextView labelText;

        public LandGradeLabelViewHolder(View convertView) {
            labelText = (TextView) convertView.findViewById(R.id.item_cloud_landgrade_label);
        }
    }
}
