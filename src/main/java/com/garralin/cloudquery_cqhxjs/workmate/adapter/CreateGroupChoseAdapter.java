/*
 * Feeds the member picker for building a work group, with work groups as parents and their people
 * as children. A child is a pinyin header row when pyTitle is set. Otherwise it is a person row
 * whose check icon and background follow the person's chosen flag. When the multi-select flag is
 * false, the check icon is hidden, but the selected state is still set. Selection is kept on the
 * Personal objects, so after toggling a person the caller calls notifyDataSetChanged to redraw the
 * row.
 */
package com.garralin.cloudquery_cqhxjs.workmate.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.view.CircleCropTransformation;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;

import java.util.List;

/**
 * 群成员选择列表适配器
 */
public class CreateGroupChoseAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private List<WorkGroup> workGroupList;
    /**
     * Defaults to false with the two-argument constructor, which hides the check icon on every
     * person row.
     */
    private boolean isMultiSelect;

    public CreateGroupChoseAdapter(Context mContext, List<WorkGroup> workGroups) {
        this.mContext = mContext;
        this.workGroupList = workGroups;
    }

    /**
     * Pass true to show the check icon beside each person.
     */
    public CreateGroupChoseAdapter(Context mContext, List<WorkGroup> workGroups, boolean multiSelect) {
        this.mContext = mContext;
        this.workGroupList = workGroups;
        this.isMultiSelect = multiSelect;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return workGroupList.get(groupPosition).getPersonals().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Hash-code ids, paired with hasStableIds returning false.
        return workGroupList.get(groupPosition).getPersonals().get(childPosition).hashCode();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View inflate;
        // A non-null pyTitle means a section header row with no avatar or check icon.
        if (workGroupList.get(groupPosition).getPersonals().get(childPosition).getPyTitle() != null) {
            inflate = View.inflate(parent.getContext(), R.layout.layout_contact_item_gap, null);
            TextView tvTitle = (TextView) inflate.findViewById(R.id.tv_py_title);
            tvTitle.setText(workGroupList.get(groupPosition).getPersonals().get(childPosition).getPyTitle());
        } else {
            inflate = View.inflate(parent.getContext(), R.layout.item_create_group_chose_child, null);
            View lyParent = inflate.findViewById(R.id.ly_parent);
            ImageView icon = (ImageView) inflate.findViewById(R.id.iv);
            TextView name = (TextView) inflate.findViewById(R.id.tv_name);
            ImageView choseIcon = (ImageView) inflate.findViewById(R.id.iv_chose);

            // The avatar loads for every person, whatever their account id, cropped to a circle
            // with the enabled avatar as placeholder and error image.
            Glide.with(mContext).load(workGroupList.get(groupPosition).getPersonals().get(childPosition).getIconUrl())
                    .apply(new RequestOptions().transform(new CircleCropTransformation()).placeholder(R.mipmap.icon_person_enabled).error(R.mipmap.icon_person_enabled)).into(icon);

            name.setText(workGroupList.get(groupPosition).getPersonals().get(childPosition).getName());


            name.setText(workGroupList.get(groupPosition).getPersonals().get(childPosition).getName());

            // Both the check icon and the row root get setSelected, so selector backgrounds can
            // follow the chosen state; the icon image also swaps between the blue and gray ticks.
            if (workGroupList.get(groupPosition).getPersonals().get(childPosition).isChosen()) {
                choseIcon.setSelected(true);
                Glide.with(mContext).load(R.drawable.icon_check_round_tick_blue).into(choseIcon);
                lyParent.setSelected(true);
            } else {
                choseIcon.setSelected(false);
                Glide.with(mContext).load(R.drawable.icon_check_round_tick_gray).into(choseIcon);
                lyParent.setSelected(false);
            }
            if (!isMultiSelect) {
                choseIcon.setVisibility(View.GONE);
            }
        }
        return inflate;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null personals list counts as zero children.
        return workGroupList.get(groupPosition).getPersonals() != null ?
                workGroupList.get(groupPosition).getPersonals().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return workGroupList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return workGroupList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return workGroupList.get(groupPosition).hashCode();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View groupView;
        GroupViewHolder viewHolder;
        // Every group here gets the inflated header layout with a GroupViewHolder tag, so a
        // recycled view always carries one.
        if (convertView != null) {
            groupView = convertView;
            viewHolder = (GroupViewHolder) groupView.getTag();
        } else {
            groupView = View.inflate(parent.getContext(), R.layout.item_contacts_group, null);
            viewHolder = new GroupViewHolder();
            viewHolder.icon = (ImageView) groupView.findViewById(R.id.iv);
            viewHolder.name = (TextView) groupView.findViewById(R.id.tv_name);
            groupView.setTag(viewHolder);
        }
        // 判断isExpanded就可以控制是按下还是关闭，同时更换图片
        if (isExpanded) {
            Glide.with(mContext).load(R.drawable.v_arrow_down).into(viewHolder.icon);
        } else {
            Glide.with(mContext).load(R.mipmap.icon_open).into(viewHolder.icon);
        }
        // The group name goes to StringUtil.getString along with "null" and the fallback label
        // 未命名分组.
        viewHolder.name.setText(StringUtil.getString(workGroupList.get(groupPosition).getName(), "null", "未命名分组"));
        return groupView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Header rows are selectable too, so click handlers must skip items with a pyTitle.
        return true;
    }

    /**
     * Holds the header row's arrow and name views for reuse.
     */
    static class GroupViewHolder {
        ImageView icon;
        TextView name;
    }
}
