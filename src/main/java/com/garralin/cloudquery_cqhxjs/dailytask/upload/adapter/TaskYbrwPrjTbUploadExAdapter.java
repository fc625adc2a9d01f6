/*
 * Backs a display-only expandable list. Each group is a GroupPrjTb titled with its project's name,
 * and its rows are the group's Gallery entries, each showing tbbh, last-modified time and area in
 * 亩. Both holders hide the selection icons when built, and no click listeners are attached, so
 * nothing is selected through this adapter. setGroupPrjTbs swaps the backing list and redraws.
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

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.dailytask.upload.bean.GroupPrjTb;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class TaskYbrwPrjTbUploadExAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private List<GroupPrjTb> groupPrjTbs;
    /**
     * Shared by all rows; it formats last-modified stamps to minute precision in the default
     * locale.
     */
    private SimpleDateFormat simpleDateFormat =new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());


    public TaskYbrwPrjTbUploadExAdapter(Context mContext, List<GroupPrjTb> groupPrjTbs){
        this.mContext = mContext;
        this.groupPrjTbs = groupPrjTbs;
    }

    /**
     * Indexes the gallery list the same way getChildView does, so the item returned matches the
     * row drawn.
     */
    @Override
    public Gallery getChild(int groupPosition, int childPosition) {
        return groupPrjTbs.get(groupPosition).getGalleryList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Reuses recycled rows through the ChildHolder kept in the view tag, then fills the name, time
     * and area from the Gallery at this position.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TaskYbrwPrjTbUploadExAdapter.ChildHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task_upload, parent, false);
            holder = new TaskYbrwPrjTbUploadExAdapter.ChildHolder(convertView);
            convertView.setTag(holder);
        }
        else{
            holder = (TaskYbrwPrjTbUploadExAdapter.ChildHolder) convertView.getTag();
        }
        Gallery gallery = groupPrjTbs.get(groupPosition).getGalleryList().get(childPosition);
        holder.nameTv.setText(StringUtil.getString(gallery.getTbbh(),""));
        // The last-modified value is parsed as a long. Empty text, or any exception from parsing
        // or formatting, leaves the time blank instead of failing the row.
        if(TextUtils.isEmpty(gallery.getLastModifyTime())){
            holder.timeTv.setText("");
        }
        else{
            try {
                holder.timeTv.setText(TimeUtil.stampToDate(Long.parseLong(gallery.getLastModifyTime()), simpleDateFormat));
            } catch (Exception e) {
                holder.timeTv.setText("");
            }
        }
        // Area is shown as its raw string plus 亩, with no rounding, so "12.345" shows as
        // "12.345亩". An empty area shows "0亩".
        if(TextUtils.isEmpty(gallery.getMj())){
            holder.mjTv.setText("0"+"亩");
        }
        else{
            holder.mjTv.setText(gallery.getMj()+"亩");
        }
        return convertView;
    }

    /**
     * A null gallery list counts as zero rows, as does a null backing list.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        if (groupPrjTbs != null) {
            count = groupPrjTbs.get(groupPosition).getGalleryList() == null ? 0 : groupPrjTbs.get(groupPosition).getGalleryList().size();
        }
        return count;
    }

    @Override
    public GroupPrjTb getGroup(int groupPosition) {
        return groupPrjTbs.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // A null backing list is treated as zero groups.
        return groupPrjTbs == null ? 0 : groupPrjTbs.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return (long)groupPosition;
    }

    /**
     * Shows only the project name and an expand label; getPrj() must be non-null for every group,
     * since its name is read directly. The label text follows isExpanded on every bind.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TaskYbrwPrjTbUploadExAdapter.GroupHolder groupHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.upload_wei_ybrw_group_layout, (ViewGroup) null);
            groupHolder = new TaskYbrwPrjTbUploadExAdapter.GroupHolder(convertView);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (TaskYbrwPrjTbUploadExAdapter.GroupHolder)convertView.getTag();
        }
        GroupPrjTb groupPrjTb = groupPrjTbs.get(groupPosition);
        groupHolder.nameTv.setText(groupPrjTbs.get(groupPosition).getPrj().getPrjName());
        if (isExpanded) {
            groupHolder.openCloseTv.setText("收起");
        } else {
            groupHolder.openCloseTv.setText("展开");
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the row views of item_task_upload so lookups happen once per inflated row.
     */
    private class ChildHolder {
        View rootView;
        private ImageView selectIv;
        private TextView nameTv,timeTv,mjTv;

        public ChildHolder(View rootView) {
            this.rootView = rootView;
            selectIv = (ImageView) rootView.findViewById(R.id.item_upload_task_sel_iv);
            nameTv = (TextView) rootView.findViewById(R.id.item_upload_task_name);
            timeTv = (TextView) rootView.findViewById(R.id.item_upload_task_time);
            mjTv = (TextView) rootView.findViewById(R.id.item_upload_task_mj);
            // Rows here are not selectable, so the selection icon is hidden once at creation and
            // stays hidden in recycled rows.
            selectIv.setVisibility(View.GONE);
        }
    }

    private class GroupHolder {
        View rootView;
        private ImageView selectIv;
        private TextView nameTv,openCloseTv;

        public GroupHolder(View rootView) {
            this.rootView = rootView;
            // The header is inflated with a null parent and has no layout params. This sets full
            // width and a 40dp height through DensityUtil.dip2px.
            rootView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 40)));
            selectIv = (ImageView) rootView.findViewById(R.id.sel_iv);
            nameTv = (TextView) rootView.findViewById(R.id.item_prj_name);
            openCloseTv = (TextView) rootView.findViewById(R.id.open_close_tv);
            // The group selection icon is hidden for the same reason as in rows.
            selectIv.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the caller's list by reference and redraws immediately.
     */
    public void setGroupPrjTbs(List<GroupPrjTb> groupPrjTbs) {
        this.groupPrjTbs = groupPrjTbs;
        notifyDataSetChanged();
    }
}
