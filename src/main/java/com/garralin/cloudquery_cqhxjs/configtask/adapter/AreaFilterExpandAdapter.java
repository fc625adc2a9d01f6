/*
 * Feeds an ExpandableListView with a two-level region list. Each RegionEntity in the source list
 * is a group, and its getRegionEntityList entries are that group's children. Rows show each
 * entity's name and set the chosen mark's selected state from isChosen, and group rows swap the
 * arrow image by expansion state. Clicks on a group row are only forwarded to
 * GroupClickLisListener as onGroupChosen or onGroupExpand with the group position. The adapter
 * changes neither the data nor the expansion itself, so any such change has to come from the
 * listener's owner.
 */
package com.garralin.cloudquery_cqhxjs.configtask.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;

import java.util.List;

/**
 * 区域筛选
 *
 */
public class AreaFilterExpandAdapter extends BaseExpandableListAdapter {
    /**
     * 区域筛选数据源
     */
    private List<RegionEntity> regionFilterList;
    /**
     * 组项点击监听
     */
    private GroupClickLisListener groupClickLisListener;


    public AreaFilterExpandAdapter(List<RegionEntity> regionFilterList) {
        this.regionFilterList = regionFilterList;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are the entities' hash codes, and hasStableIds returns false, so the list does not
        // rely on these ids to keep rows across data changes.
        return regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).hashCode();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Reuses a recycled row through the holder stored in its tag. A new row is inflated only
        // when convertView is null, and the holder caches both child views so later binds skip the
        // lookups.
        ChildViewHolder childViewHolder = null;
        if (convertView != null) {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.item_area_sys, null);
            childViewHolder = new ChildViewHolder();
            childViewHolder.chosenMark = (ImageView) convertView.findViewById(R.id.iv_chosen_mark);
            childViewHolder.regionName = (TextView) convertView.findViewById(R.id.tv_region_name);
            convertView.setTag(childViewHolder);
        }
        // Binding runs on every call, recycled or not, so a reused row never keeps the previous
        // item's mark or name.
        childViewHolder.chosenMark.setSelected(regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).isChosen());
        childViewHolder.regionName.setText(String.valueOf(regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).getName()));
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose child list is null reports zero children instead of failing. getGroupCount
        // does the same for a null source list.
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
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder = null;
        if (convertView != null) {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.item_multi_area_sys, null);

            groupViewHolder = new GroupViewHolder();
            groupViewHolder.chooseView = convertView.findViewById(R.id.view_chose);
            groupViewHolder.chosenMark = (ImageView) convertView.findViewById(R.id.iv_parent_chosen);
            groupViewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_parent_name);
            groupViewHolder.levelMark = (ImageView) convertView.findViewById(R.id.iv_parent_level);
            convertView.setTag(groupViewHolder);
        }

        groupViewHolder.chosenMark.setSelected(regionFilterList.get(groupPosition).isChosen());
        groupViewHolder.nameText.setText(String.valueOf(regionFilterList.get(groupPosition).getName()));
        // Expanded groups show arror_down and collapsed ones show arror_up. The image is reset on
        // each bind because a recycled row may come from a group in the other state.
        if (isExpanded) {
            groupViewHolder.levelMark.setImageResource(R.drawable.arror_down);
        } else {
            groupViewHolder.levelMark.setImageResource(R.drawable.arror_up);
        }

        // Listeners are attached again on every bind, so a recycled row reports the position it
        // now shows rather than the one it was inflated for. Each listener captures the final
        // groupPosition. The select area reports onGroupChosen, while the name and the arrow both
        // report onGroupExpand. With no listener set, taps are ignored.
        groupViewHolder.chooseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupClickLisListener != null) {
                    groupClickLisListener.onGroupChosen(groupPosition);
                }
            }
        });

        groupViewHolder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupClickLisListener != null) {
                    groupClickLisListener.onGroupExpand(groupPosition);
                }
            }
        });


        groupViewHolder.levelMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupClickLisListener != null) {
                    groupClickLisListener.onGroupExpand(groupPosition);
                }
            }
        });

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are selectable, so the list can deliver child click events for them.
        return true;
    }


    /**
     * 子项viewholder
     */
    static class ChildViewHolder {
        /**
         * 选择标识
         */
        ImageView chosenMark;
        /**
         * 区域名称
         */
        TextView regionName;
    }

    /**
     * 父项viewholder
     */
    static class GroupViewHolder {
        /**
         * 选择布局
         */
        View chooseView;
        /**
         * 选择标识
         */
        ImageView chosenMark;
        /**
         * 父项名称
         */
        TextView nameText;
        /**
         * 层级标识
         */
        ImageView levelMark;
    }

    /**
     * 组项点击事件
     */
    public interface GroupClickLisListener {
        /**
         * 选择组项回调
         *
         * @param groupPosition 组项position
         */
        public void onGroupChosen(int groupPosition);

        /**
         * 展开收起组项回调
         *
         * @param groupPosition 组项position
         */
        public void onGroupExpand(int groupPosition);
    }

    /**
     * 设置组项点击监听
     *
     * @param groupClickLisListener 组项点击事件监听
     */
    public void setGroupClickLisListener(GroupClickLisListener groupClickLisListener) {
        // Passing null removes the listener, and the click handlers then ignore taps.
        this.groupClickLisListener = groupClickLisListener;
    }
}
