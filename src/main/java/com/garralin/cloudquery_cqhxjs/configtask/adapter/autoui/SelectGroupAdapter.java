/*
 * Feeds an expandable list in which each SelectGroupBean is a header and its SelectBean entries
 * are the child rows. A header shows its name plus an expand or collapse label with a matching
 * arrow. Views are reused through holders kept in each view's tag. The type given at construction
 * decides what a child tap does. With 0 it hands the bean and its child position to the
 * OnSelectListener and leaves its state alone; any other value toggles the bean's isSelect and the
 * row's selected look in place.
 */
package com.garralin.cloudquery_cqhxjs.configtask.adapter.autoui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.SelectGroupBean;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;

import java.util.List;

public class SelectGroupAdapter extends BaseExpandableListAdapter {

    private List<SelectGroupBean> groupBeen;
    private Context mContext;
    /**
     * 0 sends child taps to the listener; other values toggle selection locally.
     */
    private int type;

    public SelectGroupAdapter(Context context, int type, List<SelectGroupBean> groupBeen) {
        this.mContext = context;
        this.type = type;
        this.groupBeen = groupBeen;
    }

    @Override
    public boolean hasStableIds() {
        // Ids below are positions, so they stay tied to an item only while the lists keep their
        // order.
        return true;
    }

    @Override
    public int getGroupCount() {
        return groupBeen == null ? 0 : groupBeen.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null group, or a child list that CollectionUtil.isEmpty reports as empty, counts as 0
        // children.
        return groupBeen.get(groupPosition) == null ? 0 : CollectionUtil.isEmpty(groupBeen.get(groupPosition).getSelectBeen()) ? 0 : groupBeen.get(groupPosition).getSelectBeen().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupBeen.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupBeen.get(groupPosition).getSelectBeen().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only the child position is returned, so children in different groups share ids.
        return childPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the holder sets the row's layout params itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.upload_wei_group_layout, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // Both header images are hidden on every bind; only the name, label and arrow are used.
        holder.groupImage.setVisibility(View.GONE);
        holder.selectGroupImage.setVisibility(View.GONE);

        holder.groupNameView.setText(groupBeen.get(groupPosition).name);
        if (isExpanded) {
            holder.statusView.setText("收起");
            holder.arrowImage.setImageResource(R.drawable.arror_up);
        } else {
            holder.statusView.setText("展开");
            holder.arrowImage.setImageResource(R.drawable.arror_down);
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_config_select_layout, null);
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        final SelectBean selectBean = groupBeen.get(groupPosition).getSelectBeen().get(childPosition);
        holder.selectContainer.setSelected(selectBean.isSelect);
        holder.nameView.setText(selectBean.name);

        // The listener is set again on every bind so the captured bean and positions match the row
        // now shown.
        holder.selectContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 0) {
                    if (onSelectListener != null) {
                        onSelectListener.onSelect(groupBeen.get(groupPosition).getSelectBeen().get(childPosition), childPosition);
                    }
                } else {
                    // Flips the flag and the view together, so the row updates without a list
                    // refresh.
                    selectBean.isSelect = !selectBean.isSelect;
                    v.setSelected(selectBean.isSelect);
                }
            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false keeps the list from treating child rows as selectable; taps are handled
        // by the select container's listener instead.
        return false;
    }

    private class ChildViewHolder {

        private View itemView;
        private ViewGroup selectContainer;
        private TextView nameView;

        public ChildViewHolder(View itemView) {
            this.itemView = itemView;
            // The width fills the parent and the height is 40 passed through DensityUtil.dip2px;
            // the group holder does the same.
            itemView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 40)));
            selectContainer = (ViewGroup) itemView.findViewById(R.id.select);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    private class GroupViewHolder {

        View itemView;
        private ImageView groupImage;
        private ImageView selectGroupImage;
        private TextView groupNameView;
        private ImageView arrowImage;
        private TextView statusView;

        public GroupViewHolder(View itemView) {
            this.itemView = itemView;
            itemView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 40)));

            groupImage = (ImageView) itemView.findViewById(R.id.group_iv);
            selectGroupImage = (ImageView) itemView.findViewById(R.id.select_group_iv);
            groupNameView = (TextView) itemView.findViewById(R.id.item_group_name);
            arrowImage = (ImageView) itemView.findViewById(R.id.arror_iv);
            statusView = (TextView) itemView.findViewById(R.id.open_close_tv);
        }
    }

    //点击item时的回调
    public interface OnSelectListener {

        /**
         * childPosition is the index within its own group, not across the whole list.
         */
        void onSelect(SelectBean selectBean, int childPosition);
    }

    private OnSelectListener onSelectListener;

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }
}
