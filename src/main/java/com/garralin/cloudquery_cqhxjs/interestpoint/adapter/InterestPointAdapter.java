/*
 * Adapts a list of InterestBean groups to an ExpandableListView. Each group is a header row with
 * its name and an arrow that reflects expansion, and each of its interest points is a child row
 * showing the point name. Rows are recycled through holder objects stored as view tags, and both
 * row types get a fixed 46 dp height. Ids are plain positions and hasStableIds returns false, so
 * setGroups swaps the list reference and calls notifyDataSetChanged to redraw.
 */
package com.garralin.cloudquery_cqhxjs.interestpoint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;

import java.util.List;

public class InterestPointAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Held by reference, so callers that change the list in place must trigger
     * notifyDataSetChanged, for example through setGroups, before the view updates.
     */
    private List<InterestBean> groups;

    public InterestPointAdapter(Context context, List<InterestBean> groups) {
        this.context = context;
        this.groups = groups;
    }

    /**
     * For groupPosition 1 and childPosition 2, this returns the third point of the second group.
     */
    public InterestBean.InterestPointBean getPoint(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getIntPoints().get(childPosition);
    }

    public InterestBean getGroupBean(int groupPosition) {
        return groups.get(groupPosition);
    }

    public void setGroups(List<InterestBean> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getPoint(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Position-based, so ids shift when points are added or removed, which matches
        // hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        // A recycled view already carries its holder in the tag, so findViewById runs only for
        // newly inflated rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_interest_point_map_child_layout, null);
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        holder.nameText.setText(groups.get(groupPosition).getIntPoints().get(childPosition).getName());
        return convertView;
    }
    private class ChildViewHolder {
        View itemView;
        View childLayout;
        TextView nameText;

        public ChildViewHolder(View itemView) {
            // The 46 dp height is converted to pixels by DensityUtil, so rows keep the same
            // physical size across screens.
            itemView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(context, 46)));
            this.itemView = itemView;
            childLayout = itemView.findViewById(R.id.child_layout);
            nameText = (TextView) itemView.findViewById(R.id.child_name_tv);
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 when no list is set; otherwise it counts the points of the given group.
        return groups != null ? groups.get(groupPosition).getIntPoints().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupBean(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_interest_point_map_group_layout, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.nameText.setText(groups.get(groupPosition).getGroupName());
        // The arrow is set on every bind because a recycled view may still show the opposite
        // state.
        if (isExpanded) {
            holder.arrowView.setImageResource(R.drawable.arror_down);
        } else {
            holder.arrowView.setImageResource(R.drawable.v_arrow_right);
        }
        return convertView;
    }

    private class GroupViewHolder {
        View itemView;
        View groupLayout;
        ImageView iconView, arrowView;
        TextView nameText;

        public GroupViewHolder(View itemView) {
            this.itemView = itemView;
            itemView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(context, 46)));
            groupLayout = itemView.findViewById(R.id.group_layout);
            iconView = (ImageView) itemView.findViewById(R.id.icon_iv);
            nameText = (TextView) itemView.findViewById(R.id.name_tv);
            arrowView = (ImageView) itemView.findViewById(R.id.right_arror_iv);
        }
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list deliver child clicks to its OnChildClickListener.
        return true;
    }
}
