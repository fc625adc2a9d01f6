/*
 * Shows projects as expandable groups, each holding a list of Gallery records drawn as child rows
 * with a number, a formatted modify time and an area in 亩. Selection lives in the beans,
 * GroupPrjTb.isPrjSel and Gallery.isSelected, and every bind reads it back, because group and
 * child views are recycled. Tapping a group's select icon toggles that group and all its children
 * together. It then recounts selected galleries across every group and hands the total to the
 * hosting TaskUploadActivity. The Context passed in must therefore be that activity.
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
import com.garralin.cloudquery_cqhxjs.dailytask.upload.bean.GroupPrjTb;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 任务上报——已分派——上报任务——图斑待上传列表 Adapter
 */
public class TaskYbrwPrjTbUploadWeiExAdapter extends BaseExpandableListAdapter {
    /**
     * Group list supplied by the caller and swapped by setGroupPrjTbs; it may be null, which
     * getGroupCount treats as zero groups.
     */
    private List<GroupPrjTb> groupPrjTbs;
    private Context mContext;
    /**
     * One formatter is reused for every child row; it gives minute precision in the device's
     * default locale.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    /**
     * The context inflates views, shows toasts and converts dp, and the group click handler casts
     * it to TaskUploadActivity.
     */
    public TaskYbrwPrjTbUploadWeiExAdapter(Context context, List<GroupPrjTb> groupPrjTbs) {
        this.mContext = context;
        this.groupPrjTbs = groupPrjTbs;
    }

    //返回一级item的总数
    @Override
    public int getGroupCount() {
        //集合为null时返回0
        return groupPrjTbs == null ? 0 : groupPrjTbs.size();
    }


    //返回对应位置的二级item的总数
    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 when the list is null or empty, and a group whose gallery list is null also
        // counts as having no children.
        if (groupPrjTbs != null && groupPrjTbs.size() > 0) {
            return groupPrjTbs.get(groupPosition).getGalleryList() == null ? 0 : groupPrjTbs.get(groupPosition)
                    .getGalleryList().size();
        } else {
            return 0;
        }
    }

    //返回当前的对象，根据事件指定的第几个
    @Override
    public GroupPrjTb getGroup(int groupPosition) {
        // Returns null when CollectionUtil reports the list empty; otherwise it indexes directly
        // by position.
        return CollectionUtil.isEmpty(groupPrjTbs) ? null : groupPrjTbs.get(groupPosition);
    }

    //返回对应position的二级item对象
    @Override
    public Gallery getChild(int groupPosition, int childPosition) {
        // Returns null unless both the group list and that group's gallery list are non-empty and
        // the group itself is non-null.
        return CollectionUtil.isNotEmpty(groupPrjTbs) && groupPrjTbs.get(groupPosition) != null &&
                CollectionUtil.isNotEmpty(groupPrjTbs.get(groupPosition).getGalleryList()) ? groupPrjTbs.get
                (groupPosition).getGalleryList().get(childPosition) : null;
    }

    /**
     * Ids are plain positions, so a child id repeats in every group.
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The holder is kept in the view's tag, so a recycled convertView skips the findViewById
        // lookups.
        final PrjTbGroupHolder groupHolder;
        if (convertView == null) {
            //把item_layout.xml父布局文件转换为View类对象
            convertView = LayoutInflater.from(mContext).inflate(R.layout.upload_wei_ybrw_group_layout, null);
            groupHolder = new PrjTbGroupHolder(convertView);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (PrjTbGroupHolder) convertView.getTag();
        }
        GroupPrjTb groupPrjTb = groupPrjTbs.get(groupPosition);
        //设置TextView显示项目名称
        groupHolder.nameText.setText(groupPrjTbs.get(groupPosition).getPrj().getPrjName());
        // The label switches between "收起" (collapse) and "展开" (expand) to match the group's
        // current state.
        if (isExpanded) {//展开状态
            groupHolder.openCloseText.setText("收起");
        } else {
            groupHolder.openCloseText.setText("展开");
        }
        // The icon state is rebuilt from the bean on every bind, so a recycled view never keeps
        // another group's selection.
        if (groupPrjTbs.get(groupPosition).isPrjSel()) {
            groupHolder.selectIcon.setSelected(true);
        } else {
            groupHolder.selectIcon.setSelected(false);
        }
        // A new listener is attached on each bind, so it captures the position of the group this
        // view currently shows.
        groupHolder.selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int uploadNum = 0;
                List<Gallery> galleryList = groupPrjTbs.get(groupPosition).getGalleryList();
                // An empty group shows "<project name>无数据！" ("no data") and leaves every selection
                // unchanged.
                if (CollectionUtil.isEmpty(galleryList)) {
                    String message = groupPrjTbs.get(groupPosition).getPrj().getPrjName() + "无数据！";
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                } else {
                    // The view's state is flipped first and then copied into the bean, so the next
                    // bind reproduces it.
                    v.setSelected(!v.isSelected());
                    groupPrjTbs.get(groupPosition).setPrjSel(v.isSelected());
                    //遍历子项，全选or全不选
                    if (galleryList != null) {
                        for (Gallery gallery : galleryList) {
                            gallery.setSelected(v.isSelected());
                        }
                    }
                    // The count covers all groups, not just the tapped one. For example, if group
                    // A already has 3 selected and group B with 2 children is ticked, the total is
                    // 5.
                    for (GroupPrjTb prjTb : groupPrjTbs) {
                        List<Gallery> ybrwWtjTbList = prjTb.getGalleryList();
                        if (ybrwWtjTbList == null) continue;
                        for (Gallery gallery : ybrwWtjTbList) {
                            if (gallery.isSelected()) {
                                uploadNum = uploadNum + 1;
                            }
                        }
                    }
                    ((TaskUploadActivity) mContext).refreshYbrwWtjSelView(true);
                    ((TaskUploadActivity) mContext).setUploadNum(uploadNum);
                    // The redraw brings the child tick icons in line with the bean flags that were
                    // just changed.
                    notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }

    //二级item的listView使用的view
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        PrjTbItemHolder itemHolder;
        if (convertView == null) {
            //把item.xml父布局文件转换为View类对象
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task_upload, parent, false);
            itemHolder = new PrjTbItemHolder(convertView);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (PrjTbItemHolder) convertView.getTag();
        }
        // The gallery list is non-null here, because getChildrenCount returns 0 for a null list
        // and so no child views are requested.
        Gallery gallery = groupPrjTbs.get(groupPosition).getGalleryList().get(childPosition);
        if (gallery.isSelected()) {
            itemHolder.selectIcon.setImageResource(R.drawable.icon_check_round_tick_blue);
        } else {
            itemHolder.selectIcon.setImageResource(R.drawable.icon_check_round_tick_gray);
        }
        itemHolder.nameText.setText(StringUtil.getString(gallery.getTbbh(), ""));
        // The time is stored as a numeric string. An empty string, or one that fails
        // Long.parseLong or formatting, leaves the time text blank.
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
        // A missing area shows "0亩"; otherwise the raw string is shown with the 亩 unit appended
        // and no reformatting.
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
    public void setGroupPrjTbs(List<GroupPrjTb> groupPrjTbs) {
        // A null list is accepted here and shows as zero groups.
        this.groupPrjTbs = groupPrjTbs;
        notifyDataSetChanged();
    }

    /**
     * 图斑——第一级item组holder
     */
    private class PrjTbGroupHolder {
        View itemView;
        private ImageView selectIcon;
        private TextView nameText;
        private TextView openCloseText;

        public PrjTbGroupHolder(View itemView) {
            this.itemView = itemView;

            // Fixes each group row at MATCH_PARENT width and a height of 40dp converted to pixels
            // for this screen.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                    .MATCH_PARENT, DensityUtil.dip2px(mContext, 40.0f));
            itemView.setLayoutParams(layoutParams);
            selectIcon = (ImageView) itemView.findViewById(R.id.sel_iv);
            nameText = (TextView) itemView.findViewById(R.id.item_prj_name);
            openCloseText = (TextView) itemView.findViewById(R.id.open_close_tv);
        }

    }

    /**
     * 图斑——数据 item holder
     */
    private class PrjTbItemHolder {
        View itemView;
        private ImageView selectIcon;
        private TextView nameText;
        private TextView timeText;
        private TextView areaText;

        public PrjTbItemHolder(View itemView) {
            this.itemView = itemView;
            selectIcon = (ImageView) itemView.findViewById(R.id.item_upload_task_sel_iv);
            nameText = (TextView) itemView.findViewById(R.id.item_upload_task_name);
            timeText = (TextView) itemView.findViewById(R.id.item_upload_task_time);
            areaText = (TextView) itemView.findViewById(R.id.item_upload_task_mj);
        }
    }
}
