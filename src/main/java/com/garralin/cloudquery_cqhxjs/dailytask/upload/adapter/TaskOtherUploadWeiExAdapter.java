/*
 * Backs an expandable list whose groups are GroupPrj objects. Each group's rows come from one of
 * two lists: its gallery list (getJflzFwList) when that list is non-empty, otherwise its TaskPrj
 * list. getChildrenCount and getChildView make the same choice, so the row count and the rows
 * drawn stay in step. Each group header has a select toggle. Clicking it clears the selection
 * flags of every group, selects or deselects the clicked group and all its rows, reports the count
 * to the hosting TaskUploadActivity and redraws. An optional CheckImgListener hears when a group
 * ends up selected.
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
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.upload.TaskUploadActivity;
import com.garralin.cloudquery_cqhxjs.dailytask.upload.bean.GroupPrj;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.TimeUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class TaskOtherUploadWeiExAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private List<GroupPrj> groupPrjs;
    /**
     * Reused for every row's time text; it formats to minute precision in the device's default
     * locale.
     */
    private SimpleDateFormat simpleDateFormat =new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    /**
     * Stays null until setCheckImgListener is called; the click handler checks for null before
     * calling it.
     */
    private CheckImgListener checkImgListener;

    /**
     * When group toggles are clicked, mContext must be a TaskUploadActivity, because the click
     * handler casts it to report the upload count. The list is kept by reference, not copied.
     */
    public TaskOtherUploadWeiExAdapter(Context mContext,List<GroupPrj> groupPrjs){
        this.mContext = mContext;
        this.groupPrjs = groupPrjs;
    }

    /**
     * Called only after a group click leaves that group selected. It is not called on deselect, or
     * when the group's list is empty.
     */
    public interface  CheckImgListener{
        void onCheckGroupImgs(GroupPrj groupPrj);
    }

    /**
     * Reads only the group's TaskPrj list; the gallery list is not consulted here.
     */
    @Override
    public TaskPrj getChild(int groupPosition, int childPosition) {
        return groupPrjs.get(groupPosition).getTaskPrjList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Reuses recycled rows through the ChildHolder kept in the view tag, so each row is inflated
     * and looked up once. It then fills the row from whichever list getChildrenCount counted.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TaskOtherUploadWeiExAdapter.ChildHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task_upload, parent, false);
            holder = new TaskOtherUploadWeiExAdapter.ChildHolder(convertView);
            convertView.setTag(holder);
        }
        else{
            holder = (TaskOtherUploadWeiExAdapter.ChildHolder) convertView.getTag();
        }
        GroupPrj pr = groupPrjs.get(groupPosition);
        List<Gallery> jflzFwList = pr.getJflzFwList();
        // Gallery entries take priority: if the group has any, the row is drawn from them and the
        // TaskPrj list is ignored, matching getChildrenCount.
        if(CollectionUtil.isNotEmpty(jflzFwList)){
            Gallery gallery = jflzFwList.get(childPosition);
            if(gallery.isSelected()){
                holder.selectIv.setImageResource(R.drawable.icon_check_round_tick_blue);
            }
            else{
                holder.selectIv.setImageResource(R.drawable.icon_check_round_tick_gray);
            }

            // Only TaskJflzFw entries set the name here, using tbbh and falling back to fwzl when
            // tbbh is empty; other Gallery types leave the name text as it is.
            if(gallery instanceof TaskJflzFw){
                if(!TextUtils.isEmpty(((TaskJflzFw) gallery).getTbbh())){
                    holder.nameTv.setText(StringUtil.getString(((TaskJflzFw) gallery).getTbbh(),""));
                }
                else{
                    holder.nameTv.setText(StringUtil.getString(((TaskJflzFw) gallery).getFwzl(),""));
                }
            }

            // The creation time is parsed as a long and formatted by TimeUtil.stampToDate. Empty
            // text, or any exception from parsing or formatting, leaves the time blank.
            if(TextUtils.isEmpty(gallery.getCreatTime())){
                holder.timeTv.setText("");
            }
            else{
                try {
                    holder.timeTv.setText(TimeUtil.stampToDate(Long.parseLong(gallery.getCreatTime()), simpleDateFormat));
                } catch (Exception e) {
                    holder.timeTv.setText("");
                }
            }
            // Gallery area is shown in 平方米 with two decimals through the pattern ##0.00, with 0
            // passed to StringUtil.getDouble as the fallback. For example, "3.14159" shows as
            // "3.14平方米" and "1234.5" as "1234.50平方米". An empty area shows "0平方米".
            if(TextUtils.isEmpty(gallery.getMj())){
                holder.mjTv.setText("0"+"平方米");
            }
            else{
                DecimalFormat df = new DecimalFormat("##0.00");
                holder.mjTv.setText(df.format(StringUtil.getDouble(gallery.getMj(),0))+"平方米");
            }
        }
        else {
            // In the TaskPrj branch, the row icon mirrors the project's isSelect flag, which the
            // group click handler sets in bulk.
            TaskPrj prj = pr.getTaskPrjList().get(childPosition);
            if (prj.isSelect()) {
                holder.selectIv.setImageResource(R.drawable.icon_check_round_tick_blue);
            } else {
                holder.selectIv.setImageResource(R.drawable.icon_check_round_tick_gray);
            }
            // The name source depends on the subtype, checked in this order. TaskXfjbPrj uses its
            // code. TaskDczfPrj uses the project name, falling back to the address. TaskLzgdPrj
            // and TaskJflzPrj use tbbh, falling back to fwzl. Any other type uses the project
            // name.
            if (prj instanceof TaskXfjbPrj) {
                TaskXfjbPrj dyPrj = (TaskXfjbPrj) prj;
                // The text must be cleared for the hint to show; otherwise a recycled row would
                // keep the previous row's name.
                if(TextUtils.isEmpty(dyPrj.getCode())) {
                    holder.nameTv.setText("");
                    holder.nameTv.setHint("编号（提交后生成）");
                }
                else {
                    holder.nameTv.setText(StringUtil.getString(dyPrj.getCode(), ""));
                }
            }
            else if (prj instanceof TaskDczfPrj) {
                if (!TextUtils.isEmpty(prj.getPrjName())) {
                    holder.nameTv.setText(StringUtil.getString(prj.getPrjName(), ""));
                } else {
                    holder.nameTv.setText(StringUtil.getString(((TaskDczfPrj) prj).getAddress(), ""));
                }
            } else if (prj instanceof TaskLzgdPrj) {
                if(!TextUtils.isEmpty(((TaskLzgdPrj) prj).getTbbh())){
                    holder.nameTv.setText(StringUtil.getString(((TaskLzgdPrj) prj).getTbbh(),""));
                }
                else{
                    holder.nameTv.setText(StringUtil.getString(((TaskLzgdPrj) prj).getFwzl(),""));
                }
            } else if(prj instanceof TaskJflzPrj){
                if(!TextUtils.isEmpty(((TaskJflzPrj) prj).getTbbh())){
                    holder.nameTv.setText(StringUtil.getString(((TaskJflzPrj) prj).getTbbh(),""));
                }
                else{
                    holder.nameTv.setText(StringUtil.getString(((TaskJflzPrj) prj).getFwzl(),""));
                }
            } else {
                holder.nameTv.setText(StringUtil.getString(prj.getPrjName(), ""));
            }
            if (TextUtils.isEmpty(prj.getCreateTime())) {
                holder.timeTv.setText("");
            } else {
                try {
                    holder.timeTv.setText(TimeUtil.stampToDate(Long.parseLong(prj.getCreateTime()), simpleDateFormat));
                } catch (Exception e) {
                    holder.timeTv.setText("");
                }
            }
            // Area defaults to 亩; only TaskLzgdPrj and TaskJflzPrj are shown in 平方米.
            String unit = "亩";
            if (prj instanceof TaskLzgdPrj) {
                unit = "平方米";
            } else if(prj instanceof TaskJflzPrj){
                unit = "平方米";
            }
            if (TextUtils.isEmpty(prj.getArea())) {
                holder.mjTv.setText("0" + unit);
            } else {
                // Only the 平方米 types are reformatted to two decimals. A 亩 area is shown as its raw
                // string, so "2.5" stays "2.5亩".
                if(prj instanceof TaskLzgdPrj || prj instanceof TaskJflzPrj) {
                    DecimalFormat df = new DecimalFormat("##0.00");
                    holder.mjTv.setText(df.format(StringUtil.getDouble(prj.getArea(),0)) + unit);
                }
                else{
                    holder.mjTv.setText(prj.getArea() + unit);
                }
            }
        }
        return convertView;
    }

    /**
     * Uses the same rule as getChildView: the gallery list size when it is non-empty, otherwise
     * the TaskPrj list size. A null task list, or a null backing list, gives 0.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        if (groupPrjs != null) {
            if(CollectionUtil.isNotEmpty(groupPrjs.get(groupPosition).getJflzFwList())){
                count = groupPrjs.get(groupPosition).getJflzFwList().size();
            }
            else {
                count = groupPrjs.get(groupPosition).getTaskPrjList() == null ? 0 : groupPrjs.get(groupPosition).getTaskPrjList().size();
            }
        }
        return count;
    }

    @Override
    public GroupPrj getGroup(int groupPosition) {
        return groupPrjs.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // A null backing list is treated as zero groups, so the list can be shown before data
        // arrives.
        return groupPrjs == null ? 0 : groupPrjs.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return (long)groupPosition;
    }

    /**
     * Reuses header views through GroupHolder and syncs the icon, name, expand label, arrow and
     * toggle from the model on every bind. A new click listener is attached each time.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TaskOtherUploadWeiExAdapter.GroupHolder groupHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.upload_wei_group_layout, (ViewGroup) null);
            groupHolder = new TaskOtherUploadWeiExAdapter.GroupHolder(convertView);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (TaskOtherUploadWeiExAdapter.GroupHolder)convertView.getTag();
        }
        final GroupPrj groupPrj = groupPrjs.get(groupPosition);
        // The header icon is chosen by the GALLERY_TYPE values 909, 908 and 907; any other value
        // leaves the icon unchanged.
        if(groupPrj.getGALLERY_TYPE() == 909){
            groupHolder.groupIv.setImageResource(R.drawable.my_snap_icon_s);
        }
        else if(groupPrj.getGALLERY_TYPE() == 908){
            groupHolder.groupIv.setImageResource(R.drawable.daily_task_icon_s);
        }
        else if(groupPrj.getGALLERY_TYPE() == 907){
            groupHolder.groupIv.setImageResource(R.drawable.share_snap_or_task_icon_s);
        }
        groupHolder.nameTv.setText(groupPrjs.get(groupPosition).getGroupName());
        if (isExpanded) {
            groupHolder.openCloseTv.setText("收起");
            groupHolder.arrowIv.setImageResource(R.drawable.arror_up);
        } else {
            groupHolder.openCloseTv.setText("展开");
            groupHolder.arrowIv.setImageResource(R.drawable.arror_down);
        }
        // The toggle's selected state is reset from the model on every bind. The click handler
        // relies on this when it flips view.isSelected().
        if(groupPrjs.get(groupPosition).isSelect()){
            groupHolder.selectGroupIv.setSelected(true);
        }
        else{
            groupHolder.selectGroupIv.setSelected(false);
        }
        // The listener captures groupPosition and groupPrj as they were at bind time. The
        // notifyDataSetChanged after each click rebinds headers, so stale captures are replaced.
        groupHolder.selectGroupIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same list choice as getChildrenCount, so the rows selected are the rows
                // shown.
                if(CollectionUtil.isNotEmpty(groupPrjs.get(groupPosition).getJflzFwList())){
                    List<Gallery> jflzFwList = groupPrjs.get(groupPosition).getJflzFwList();
                    if (CollectionUtil.isEmpty(jflzFwList)) {
                        String groupName = groupPrjs.get(groupPosition).getGroupName() + "无数据！";
                        Toast.makeText(mContext, groupName, Toast.LENGTH_SHORT).show();
                    } else {
                        // Selection is exclusive across groups. Every group and all its task and
                        // gallery rows are cleared first, so afterwards at most one group is
                        // flagged.
                        for (GroupPrj gp : groupPrjs) {
                            gp.setSelect(false);
                            List<TaskPrj> taskPrjList = gp.getTaskPrjList();
                            if (taskPrjList != null) {
                                for (TaskPrj prj : taskPrjList) {
                                    prj.setSelect(false);
                                }
                            }
                            List<Gallery> galleries = gp.getJflzFwList();
                            if (galleries != null) {
                                for (Gallery g : galleries) {
                                    g.setSelected(false);
                                }
                            }

                        }
                        // The toggle flips relative to the bound state. Clicking a selected group
                        // leaves everything cleared; clicking an unselected one selects it and all
                        // its gallery rows.
                        view.setSelected(!view.isSelected());
                        groupPrjs.get(groupPosition).setSelect(view.isSelected());

                        if (jflzFwList != null) {
                            for (Gallery prj : jflzFwList) {
                                prj.setSelected(view.isSelected());
                            }
                        }
                        ((TaskUploadActivity) mContext).setUploadNum(groupPrjs.get(groupPosition).isSelect() ? jflzFwList.size() : 0);
                        // The count reported just above is the full list size when selected (for
                        // example, 5 rows gives 5) and 0 after deselecting. The redraw then
                        // repaints every row icon and every other group's toggle from the reset
                        // flags.
                        notifyDataSetChanged();
                        if(view.isSelected()&&(checkImgListener!=null))
                            checkImgListener.onCheckGroupImgs(groupPrj);
                    }
                }
                else{
                    List<TaskPrj> taskPrjList = groupPrjs.get(groupPosition).getTaskPrjList();
                    // An empty or null task list only shows a "<group name>无数据！" toast, and no
                    // flags change.
                    if (CollectionUtil.isEmpty(taskPrjList)) {
                        String groupName = groupPrjs.get(groupPosition).getGroupName() + "无数据！";
                        Toast.makeText(mContext, groupName, Toast.LENGTH_SHORT).show();
                    } else {
                        // This branch clears group flags and TaskPrj flags only; gallery entries
                        // keep their selected state.
                        for (GroupPrj gp : groupPrjs) {
                            gp.setSelect(false);
                            List<TaskPrj> taskPrjList1 = gp.getTaskPrjList();
                            if (taskPrjList1 != null) {
                                for (TaskPrj prj : taskPrjList1) {
                                    prj.setSelect(false);
                                }
                            }

                        }
                        view.setSelected(!view.isSelected());
                        groupPrjs.get(groupPosition).setSelect(view.isSelected());

                        if (taskPrjList != null) {
                            for (TaskPrj prj : taskPrjList) {
                                prj.setSelect(view.isSelected());
                            }
                        }
                        ((TaskUploadActivity) mContext).setUploadNum(groupPrjs.get(groupPosition).isSelect() ? taskPrjList.size() : 0);
                        // Reports the selected TaskPrj count, or 0 after deselecting, then redraws
                        // so row icons follow the new flags.
                        notifyDataSetChanged();
                        if(view.isSelected()&&(checkImgListener!=null))
                            checkImgListener.onCheckGroupImgs(groupPrj);
                    }
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Returning true lets taps on rows reach the list's child-click listener.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the selection icon and the name, time and area views of item_task_upload, so
     * findViewById runs once per inflated row.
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
        }
    }

    private class GroupHolder {
        View rootView;
        private ImageView groupIv,selectGroupIv,arrowIv;
        private TextView nameTv,openCloseTv;

        public GroupHolder(View rootView) {
            this.rootView = rootView;
            // The header is inflated with a null parent, so it has no layout params. This gives it
            // full width and a 40dp height, converted to pixels by DensityUtil.dip2px.
            rootView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 40)));
            groupIv = (ImageView) rootView.findViewById(R.id.group_iv);
            selectGroupIv = (ImageView) rootView.findViewById(R.id.select_group_iv);
            nameTv = (TextView) rootView.findViewById(R.id.item_group_name);
            arrowIv = (ImageView) rootView.findViewById(R.id.arror_iv);
            openCloseTv = (TextView) rootView.findViewById(R.id.open_close_tv);
        }
    }

    /**
     * Replaces any earlier listener; passing null turns the group-selected callback off.
     */
    public void setCheckImgListener(CheckImgListener checkImgListener) {
        this.checkImgListener = checkImgListener;
    }

    /**
     * Keeps the caller's list by reference and redraws at once. Later edits to that list appear
     * after the next notifyDataSetChanged.
     */
    public void setGroupPrjs(List<GroupPrj> groupPrjs) {
        this.groupPrjs = groupPrjs;
        notifyDataSetChanged();
    }
}
