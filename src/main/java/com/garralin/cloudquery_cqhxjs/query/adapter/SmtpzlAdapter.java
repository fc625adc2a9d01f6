/*
 * Fills an expandable list whose QueryGroup headers show a progress bar and percentage taken from
 * the group's number string, plus its name and time. Each child shows its bh and time. Rows are
 * inflated fresh on every call. Tapping any child opens SmtpzlDetailsActivity with the group's
 * typeCode, the child's requestId and id, and a title built from the child's name and bh.
 */
package com.garralin.cloudquery_cqhxjs.query.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.query.bean.QueryGroup;
import com.garralin.cloudquery_cqhxjs.query.ui.SmtpzlDetailsActivity;

import java.util.ArrayList;
import java.util.List;

public class SmtpzlAdapter extends BaseExpandableListAdapter {

    /**
     * The constructor overwrites this default, so a null argument leaves items null. The count
     * methods check for that.
     */
    private List<QueryGroup> items = new ArrayList<>();
    private Context context;

    public SmtpzlAdapter(List<QueryGroup> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null children list counts as zero, so child views are never requested for that group.
        return items != null && items.get(groupPosition).children != null ? items.get(groupPosition).children.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items != null ? items.get(groupPosition) : null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return items != null && items.get(groupPosition).children != null ? items.get(groupPosition).children.get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new header view is inflated each time, and convertView is ignored.
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_smtpzl_layout, parent, false);
        ProgressBar pb = convertView.findViewById(R.id.pb);
        TextView tv_progress = convertView.findViewById(R.id.tv_progress);
        TextView tv_name = convertView.findViewById(R.id.tv_name);
        TextView tv_time = convertView.findViewById(R.id.tv_time);
        View item_divider = convertView.findViewById(R.id.item_divider);
        // number must hold a plain integer. "45" sets the bar to 45 and shows "45%". A value like
        // "45.5" makes Integer.parseInt throw. A null or empty value shows 0%.
        if (!TextUtils.isEmpty(items.get(groupPosition).number)) {
            pb.setProgress(Integer.parseInt(items.get(groupPosition).number));
            tv_progress.setText(items.get(groupPosition).number + "%");
        } else {
            pb.setProgress(0);
            tv_progress.setText("0%");
        }

        tv_name.setText(items.get(groupPosition).name);
        tv_time.setText(items.get(groupPosition).time);
        // The header divider shows only when the group has no children, so an expanded group's
        // last child draws the line instead.
        if (items.get(groupPosition).children == null || items.get(groupPosition).children.size() == 0)
            item_divider.setVisibility(View.VISIBLE);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_smtpzl_child_layout, parent, false);
        TextView tv_name_bh = convertView.findViewById(R.id.tv_name_bh);
        TextView tv_time = convertView.findViewById(R.id.tv_time);
        View item_divider = convertView.findViewById(R.id.item_child_divider);
        tv_name_bh.setText(items.get(groupPosition).children.get(childPosition).bh);
        tv_time.setText(items.get(groupPosition).children.get(childPosition).time);
        // Only the last child shows its divider. With 3 children, that is childPosition 2.
        if (items.get(groupPosition).children.size() - 1 == childPosition)
            item_divider.setVisibility(View.VISIBLE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a child named "X" with bh "B1" the details title is "X(B1)".
                SmtpzlDetailsActivity.start(context, items.get(groupPosition).typeCode, items.get(groupPosition).children.get(childPosition).requestId, items.get(groupPosition).children.get(childPosition).id, items.get(groupPosition).children.get(childPosition).name + "(" + items.get(groupPosition).children.get(childPosition).bh + ")");
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
