/*
 * Feeds an ExpandableListView with a two-level region tree: each RegionEntity in the list is a
 * group, and the entries of its getRegionEntityList are that group's children. Group rows show the
 * name and an arrow that follows the expanded state, and child rows show the name and a mark whose
 * selected flag comes from isChosen. The adapter keeps the list it was given, so later changes the
 * caller makes to that list or its entities show at the next redraw.
 */
package com.garralin.cloudquery_cqhxjs.configtask.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;

import java.util.List;

public class RegionExpandAdapter extends BaseExpandableListAdapter {

    /**
     * May be null, in which case getGroupCount reports zero groups.
     */
    private List<RegionEntity> regionFilterList;

    /**
     * Kept in the row's tag so that a recycled child row skips the findViewById lookups.
     */
    static class ChildViewHolder {
        ImageView chosenMark;
        TextView regionName;
        TextView chosenMarkText;
    }

    static class GroupViewHolder {
        TextView parentName;
        ImageView levelIcon;
    }

    public RegionExpandAdapter(List<RegionEntity> regionFilterList) {
        this.regionFilterList = regionFilterList;
    }

    /**
     * Indexes straight into both lists; this holds only while the positions stay within the counts
     * reported by getGroupCount and getChildrenCount.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids come from hashCode, so equal entities share an id; hasStableIds returns false, so
        // the list does not count on ids staying the same.
        return regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).hashCode();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        if (convertView != null) {
            holder = (ChildViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(parent.getContext(), R.layout.item_work_area, null);
            holder = new ChildViewHolder();
            holder.chosenMark = (ImageView) convertView.findViewById(R.id.iv_chosen_mark);
            holder.regionName = (TextView) convertView.findViewById(R.id.tv_region_name);
            holder.chosenMarkText = (TextView) convertView.findViewById(R.id.tv_chosen_mark);
            // The text mark is hidden once, when the row is first built, and nothing here shows it
            // again, so recycled rows keep it hidden.
            holder.chosenMarkText.setVisibility(View.GONE);
            convertView.setTag(holder);
        }
        // The chosen state is shown through the mark's selected flag, and it is set on every bind
        // so that a recycled row does not keep the previous child's state.
        holder.chosenMark.setSelected(regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).isChosen());
        // Appending "" passes a String even when the name is null, which then shows as the text
        // "null".
        holder.regionName.setText(regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).getName() +
                "");
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose child list is null counts as having zero children, so expanding it adds no
        // rows.
        return regionFilterList.get(groupPosition).getRegionEntityList() != null ? regionFilterList.get(groupPosition).getRegionEntityList().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return regionFilterList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return regionFilterList != null ? regionFilterList.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return regionFilterList.get(groupPosition).hashCode();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        if (convertView != null) {
            holder = (GroupViewHolder) convertView.getTag();
        } else {
            // Inflated with no parent, because the list attaches the returned view itself.
            convertView = View.inflate(parent.getContext(), R.layout.item_work_area_parent, null);
            holder = new GroupViewHolder();
            holder.parentName = (TextView) convertView.findViewById(R.id.tv_parent_name);
            holder.levelIcon = (ImageView) convertView.findViewById(R.id.iv_parent_level);
            convertView.setTag(holder);
        }

        holder.parentName.setText(regionFilterList.get(groupPosition).getName() + "");

        // The arrow drawable is picked again on every bind, because the same row view is reused
        // when a group opens or closes.
        if (isExpanded) {
            holder.levelIcon.setImageResource(R.drawable.arror_down);
        } else {
            holder.levelIcon.setImageResource(R.drawable.arror_up);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
