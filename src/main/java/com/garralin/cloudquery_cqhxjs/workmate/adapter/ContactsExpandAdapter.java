/*
 * Feeds an ExpandableListView with work groups as parents and their people as children. Each child
 * is either a pinyin section header, when its pyTitle is set, or a contact row with avatar, name
 * and a role tag. Groups with a null or empty name render as a zero-height view instead of a
 * header row. Every getter reads straight from the list passed to the constructor, so changes to
 * that list show only after notifyDataSetChanged.
 */
package com.garralin.cloudquery_cqhxjs.workmate.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.view.CircleCropTransformation;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;

import java.util.List;

/**
 * 联系人
 */
public class ContactsExpandAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    /**
     * Backing list shared with the caller by reference; group and child positions index straight
     * into it.
     */
    private List<WorkGroup> workGroupList;

    public ContactsExpandAdapter(Context mContext, List<WorkGroup> workGroups) {
        this.mContext = mContext;
        this.workGroupList = workGroups;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return workGroupList.get(groupPosition).getPersonals().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids come from hashCode and hasStableIds returns false, so the list does not rely on them
        // staying the same across data changes.
        return workGroupList.get(groupPosition).getPersonals().get(childPosition).hashCode();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View inflate;
        // A non-null pyTitle marks a section header row; it gets the gap layout and no avatar or
        // role tag.
        if (workGroupList.get(groupPosition).getPersonals().get(childPosition).getPyTitle() != null) {
            inflate = View.inflate(parent.getContext(), R.layout.layout_contact_item_gap, null);
            TextView tvTitle = (TextView) inflate.findViewById(R.id.tv_py_title);
            tvTitle.setText(workGroupList.get(groupPosition).getPersonals().get(childPosition).getPyTitle());
        } else {
            inflate = View.inflate(parent.getContext(), R.layout.item_contacts_child, null);
            ImageView icon = (ImageView) inflate.findViewById(R.id.iv);

            // An account id that is empty or the literal text "null" gets the not-enabled avatar
            // instead of loading the icon URL.
            if (TextUtils.isEmpty(workGroupList.get(groupPosition).getPersonals().get(childPosition).getAccid())
                    || "null".equals(workGroupList.get(groupPosition).getPersonals().get(childPosition).getAccid())) {
                Glide.with(mContext).load(R.mipmap.icon_person_not_enabled).into(icon);
            } else {
                // Enabled people load their icon cropped to a circle, with the enabled avatar
                // shown while loading and on error.
                Glide.with(mContext).load(workGroupList.get(groupPosition).getPersonals().get(childPosition).getIconUrl())
                        .apply(new RequestOptions().transform(new CircleCropTransformation()).placeholder(R.mipmap.icon_person_enabled).error(R.mipmap.icon_person_enabled)).into(icon);
            }

            TextView name = (TextView) inflate.findViewById(R.id.tv_name);
            name.setText(workGroupList.get(groupPosition).getPersonals().get(childPosition).getName());

            TextView tvLianluo = (TextView) inflate.findViewById(R.id.tv_is_liaison);
            // The tag shows for liaisons or admins; the admin check runs second, so someone with
            // both roles is labelled 管理员.
            if (workGroupList.get(groupPosition).getPersonals().get(childPosition).isLiaison()
                    || workGroupList.get(groupPosition).getPersonals().get(childPosition).isAdmin()) {
                tvLianluo.setVisibility(View.VISIBLE);
                if (workGroupList.get(groupPosition).getPersonals().get(childPosition).isLiaison()) {
                    tvLianluo.setText("联络员");
                }
                if (workGroupList.get(groupPosition).getPersonals().get(childPosition).isAdmin()) {
                    tvLianluo.setText("管理员");
                }
            } else {
                // GONE keeps the row from reserving space for an empty tag.
                tvLianluo.setVisibility(View.GONE);
            }
        }
        return inflate;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose personals list is null counts as having no children.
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
        // A null or empty name yields an untagged zero-height placeholder, so no header row is
        // drawn for that group.
        if (workGroupList.get(groupPosition).getName() == null || "".equals(workGroupList.get(groupPosition).getName())) {
            groupView = new View(mContext);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            groupView.setLayoutParams(layoutParams);
        } else {
            // 空白占位视图没有 ViewHolder，不能复用
            if (convertView != null && convertView.getTag() instanceof GroupViewHolder) {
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
            viewHolder.name.setText(workGroupList.get(groupPosition).getName());
        }

        return groupView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids above are hash codes, so they are not declared stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child can be clicked, header rows included, so click handlers must tell headers
        // from people by pyTitle.
        return true;
    }

    /**
     * Caches the group row's arrow icon and name so reused header views skip findViewById.
     */
    static class GroupViewHolder {
        ImageView icon;
        TextView name;
    }
}
