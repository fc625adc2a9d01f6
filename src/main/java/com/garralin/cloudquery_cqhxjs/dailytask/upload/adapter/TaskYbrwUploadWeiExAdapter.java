/*
 * Shows groups of Gallery records in an expandable list, where each GroupGallery has a type code
 * that picks its icon, a name and its child galleries. Selection state lives in
 * GroupGallery.isSelect and Gallery.isSelected, and each bind redraws from those flags. The group
 * select icon is exclusive: a tap first clears every group and every gallery, then toggles only
 * the tapped group and its children. Because of that, the upload count sent to the hosting
 * TaskUploadActivity is either that group's size or 0. The Context must be that activity, because
 * the click handler casts it.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.upload.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.dailytask.upload.TaskUploadActivity;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.GroupGallery;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 任务上报——已分派——上报任务——外业任务待上传列表 Adapter
 */
public class TaskYbrwUploadWeiExAdapter extends BaseExpandableListAdapter {
    /**
     * May be null for getGroupCount and getChildrenCount. getGroup, getChild, getGroupView and
     * getChildView index into it without a null check, so they rely on being called only for
     * positions those counts allow.
     */
    private List<GroupGallery> groupGalleries;
    /**
     * Used for inflating, toasts and dp conversion, and cast to TaskUploadActivity when a group is
     * tapped.
     */
    private Context mContext;
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public TaskYbrwUploadWeiExAdapter(Context context, List<GroupGallery> galleries) {
        this.mContext = context;
        groupGalleries = galleries;
    }

    //返回一级item的总数
    @Override
    public int getGroupCount() {
        //集合为null时返回0
        return groupGalleries == null ? 0 : groupGalleries.size();
    }


    //返回对应位置的二级item的总数
    @Override
    public int getChildrenCount(int groupPosition) {
        // A null list or a group with a null gallery list gives 0 children.
        if (groupGalleries != null) {
            return groupGalleries.get(groupPosition).getGalleries() == null ? 0 : groupGalleries.get(groupPosition)
                    .getGalleries().size();
        } else {
            return 0;
        }
    }

    //返回当前的对象，根据事件指定的第几个
    @Override
    public GroupGallery getGroup(int groupPosition) {
        // Indexes directly with no null handling; positions come from getGroupCount.
        return groupGalleries.get(groupPosition);
    }

    //返回对应position的二级item对象
    @Override
    public Gallery getChild(int groupPosition, int childPosition) {
        // Indexes directly; a null gallery list makes getChildrenCount return 0, so this is not
        // reached for it.
        return groupGalleries.get(groupPosition).getGalleries().get(childPosition);
    }

    /**
     * Ids are positions, so the same child id appears in each group.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    //是否Id是唯一的
    @Override
    public boolean hasStableIds() {
        return true;
    }

    //一级item使用的view
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final UploadWeiGroupHolder groupHolder;
        if (convertView == null) {
            //把item_layout.xml父布局文件转换为View类对象
            convertView = LayoutInflater.from(mContext).inflate(R.layout.upload_wei_group_layout, null);
            groupHolder = new UploadWeiGroupHolder(convertView);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (UploadWeiGroupHolder) convertView.getTag();
        }
        //根据分组类型设置图标
        GroupGallery group = groupGalleries.get(groupPosition);
        // Each of the three type codes selects its own drawable; any other value sets no icon in
        // this method.
        if (group.getGALLERY_TYPE() == 909) {
            groupHolder.groupIcon.setImageResource(R.drawable.my_snap_icon_s);
        } else if (group.getGALLERY_TYPE() == 908) {
            groupHolder.groupIcon.setImageResource(R.drawable.daily_task_icon_s);
        } else if (group.getGALLERY_TYPE() == 907) {
            groupHolder.groupIcon.setImageResource(R.drawable.share_snap_or_task_icon_s);
        }
        groupHolder.groupName.setText(groupGalleries.get(groupPosition).getGroupName());
        // The text and the arrow both switch between the expanded ("收起", collapse) and collapsed
        // ("展开", expand) states.
        if (isExpanded) {//展开状态
            groupHolder.openCloseText.setText("收起");
            groupHolder.arrowIcon.setImageResource(R.drawable.arror_up);
        } else {
            groupHolder.openCloseText.setText("展开");
            groupHolder.arrowIcon.setImageResource(R.drawable.arror_down);
        }
        // The icon state is rebuilt from the bean, so a recycled view shows this group's selection
        // rather than a previous one.
        if (groupGalleries.get(groupPosition).isSelect()) {
            groupHolder.selectGroupIcon.setSelected(true);
        } else {
            groupHolder.selectGroupIcon.setSelected(false);
        }

        groupHolder.selectGroupIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int uploadNum = 0;
                List<Gallery> galleryList = groupGalleries.get(groupPosition).getGalleries();
                // A group with no galleries shows "<group name>无数据！" ("no data") and leaves every
                // flag untouched.
                if (CollectionUtil.isEmpty(galleryList)) {
                    String message = groupGalleries.get(groupPosition).getGroupName() + "无数据！";
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                } else {
                    //遍历所有分组，全不选
                    for (GroupGallery group : groupGalleries) {
                        group.setSelect(false);
                        List<Gallery> galleries = group.getGalleries();
                        if (galleries != null) {
                            for (Gallery gallery : galleries) {
                                gallery.setSelected(false);
                            }
                        }
                    }
                    // Only the beans were cleared above, not the views, so v.isSelected still
                    // holds this group's earlier state. Tapping a selected group therefore
                    // deselects it and leaves everything cleared; tapping an unselected group
                    // selects it.
                    v.setSelected(!v.isSelected());
                    groupGalleries.get(groupPosition).setSelect(v.isSelected());
                    //遍历子项，全选or全不选
                    if (galleryList != null) {
                        for (Gallery gallery : galleryList) {
                            gallery.setSelected(v.isSelected());
                        }
                    }
                    // galleryList is non-empty here because the empty case was handled above. For
                    // example, if group B has 4 galleries and A was selected, tapping B clears A,
                    // selects B and sends 4; tapping B again sends 0.
                    uploadNum = groupGalleries.get(groupPosition).isSelect() ? galleryList.size() : uploadNum;
                    ((TaskUploadActivity) mContext).setUploadNum(uploadNum);
                    // The redraw clears the icons of other groups, whose views still show their
                    // old selected state.
                    notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }

    //二级item的listView使用的view
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        UploadWeiItemHolder itemHolder;
        if (convertView == null) {
            //把item.xml父布局文件转换为View类对象
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task_upload, parent, false);
            itemHolder = new UploadWeiItemHolder(convertView);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (UploadWeiItemHolder) convertView.getTag();
        }
        // The tick image follows the bean flag, which the group handler sets for every child at
        // once.
        Gallery gallery = groupGalleries.get(groupPosition).getGalleries().get(childPosition);
        if (gallery.isSelected()) {
            itemHolder.selectIcon.setImageResource(R.drawable.icon_check_round_tick_blue);
        } else {
            itemHolder.selectIcon.setImageResource(R.drawable.icon_check_round_tick_gray);
        }
        itemHolder.nameText.setText(StringUtil.getString(gallery.getTbbh(), ""));
        // The time is stored as a numeric string; an empty value, or one that fails parsing or
        // formatting, shows blank.
        if (TextUtils.isEmpty(gallery.getLastModifyTime())) {
            itemHolder.timeText.setText("");
        } else {
            try {
                itemHolder.timeText.setText(TimeUtil.stampToDate(Long.parseLong(gallery.getLastModifyTime()),
                        simpleDateFormat));
            } catch (Exception e) {
                itemHolder.timeText.setText("");
            }
        }
        // A missing area shows "0亩"; otherwise the raw string is shown with 亩 appended.
        if (TextUtils.isEmpty(gallery.getMj())) {
            itemHolder.areaText.setText("0亩");
        } else {
            itemHolder.areaText.setText(gallery.getMj() + "亩");
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * 更新数据
     */
    public void setGroupGalleries(List<GroupGallery> groupGalleries) {
        // Accepts null, which shows as zero groups, and redraws immediately.
        this.groupGalleries = groupGalleries;
        notifyDataSetChanged();
    }

    /**
     * 外业上传——第一级item组holder
     */
    private class UploadWeiGroupHolder {
        View itemView;
        private ImageView groupIcon;
        private ImageView selectGroupIcon;
        private TextView groupName;
        private ImageView arrowIcon;
        private TextView openCloseText;

        public UploadWeiGroupHolder(View itemView) {
            this.itemView = itemView;

            // Gives each group row a fixed height of 40dp converted to pixels, at full width.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                    .MATCH_PARENT, DensityUtil.dip2px(mContext, 40.0f));
            itemView.setLayoutParams(layoutParams);
            groupIcon = (ImageView) itemView.findViewById(R.id.group_iv);
            selectGroupIcon = (ImageView) itemView.findViewById(R.id.select_group_iv);
            groupName = (TextView) itemView.findViewById(R.id.item_group_name);
            arrowIcon = (ImageView) itemView.findViewById(R.id.arror_iv);
            openCloseText = (TextView) itemView.findViewById(R.id.open_close_tv);
        }
    }

    /**
     * 外业上传——数据 item holder
     */
    private class UploadWeiItemHolder {
        View itemView;
        private ImageView selectIcon;
        private TextView nameText;
        private TextView timeText;
        private TextView areaText;

        public UploadWeiItemHolder(View itemView) {
            this.itemView = itemView;
            selectIcon = (ImageView) itemView.findViewById(R.id.item_upload_task_sel_iv);
            nameText = (TextView) itemView.findViewById(R.id.item_upload_task_name);
            timeText = (TextView) itemView.findViewById(R.id.item_upload_task_time);
            areaText = (TextView) itemView.findViewById(R.id.item_upload_task_mj);
        }
    }
}
