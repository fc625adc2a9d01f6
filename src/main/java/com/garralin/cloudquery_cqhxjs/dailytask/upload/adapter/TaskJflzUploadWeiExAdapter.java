/*
 * Drives a two-level expandable list in which each GroupPrj is a header row and the Gallery
 * records in its getJflzFwList are the child rows, read as TaskJflzFw. Tapping a header's select
 * icon makes selection exclusive to that group. Every group and record is first cleared, then the
 * tapped group and all its records take the toggled state. The count of selected records is pushed
 * to the hosting TaskUploadActivity, so the context must be that activity. The list then redraws,
 * and a CheckImgListener hears when a group becomes selected. The group list is kept by reference
 * and swapped through setGroupPrjs.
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
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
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

public class TaskJflzUploadWeiExAdapter extends BaseExpandableListAdapter {

    private List<GroupPrj> groupPrjs;
    private Context mContext;
    /**
     * Shared by every child row to render creation times as yyyy-MM-dd HH:mm in the device locale.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    /**
     * Optional; notified only when a header tap leaves its group selected.
     */
    private CheckImgListener checkImgListener;

    public TaskJflzUploadWeiExAdapter(Context context, List<GroupPrj> groupPrjs){
       this.mContext = context;
       this.groupPrjs = groupPrjs;
    }

    @Override
    public int getGroupCount() {
        // A null group list counts as zero groups rather than failing.
        return (groupPrjs == null) ? 0 : groupPrjs.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int childCount = 0;

        if(groupPrjs != null){
            // A group with a null record list reports no children. For example, three groups with
            // lists of sizes 2, null and 0 give 2, 0 and 0.
            childCount = (groupPrjs.get(groupPosition).getJflzFwList() == null) ? 0 : groupPrjs.get(groupPosition).getJflzFwList().size();
        }

        return childCount;
    }

    @Override
    public GroupPrj getGroup(int groupPosition) {
        return groupPrjs.get(groupPosition);
    }

    @Override
    public TaskPrj getChild(int groupPosition, int childPosition) {
        return groupPrjs.get(groupPosition).getTaskPrjList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Positions serve as both group and child ids, so ids are declared unstable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        JflzWeiExGroupHolder holder = null;
        if(null == convertView){
            // Inflated without a parent, so the XML root's layout params are dropped; the group
            // holder sets a 40dp height itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.upload_wei_group_layout, null);
            holder = new JflzWeiExGroupHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (JflzWeiExGroupHolder)convertView.getTag();
        }

        final GroupPrj groupPrj = groupPrjs.get(groupPosition);
        // GALLERY_TYPE picks the header icon among 909, 908 and 907; any other value leaves the
        // icon the view already had.
        if(groupPrj.getGALLERY_TYPE() == 909){
            holder.groupIcon.setImageResource(R.drawable.my_snap_icon_s);
        }else if(groupPrj.getGALLERY_TYPE() == 908){
            holder.groupIcon.setImageResource(R.drawable.daily_task_icon_s);
        }else if(groupPrj.getGALLERY_TYPE() == 907){
            holder.groupIcon.setImageResource(R.drawable.share_snap_or_task_icon_s);
        }

        holder.nameText.setText(groupPrjs.get(groupPosition).getGroupName());
        // Both states are set so a recycled header shows the right label and arrow.
        if(isExpanded){
            holder.openCloseText.setText("收起");
            holder.arrowIcon.setImageResource(R.drawable.arror_up);
        }else{
            holder.openCloseText.setText("展开");
            holder.arrowIcon.setImageResource(R.drawable.arror_down);
        }
        // The icon's selected state mirrors the group's flag; the click handler reads it back with
        // v.isSelected() to decide the toggle.
        if(groupPrjs.get(groupPosition).isSelect()){
            holder.selectIcon.setSelected(true);
        }else{
            holder.selectIcon.setSelected(false);
        }
        // A fresh listener per bind captures this groupPosition and groupPrj.
        holder.selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Gallery> prjList = groupPrjs.get(groupPosition).getJflzFwList();
                // A null or empty record list cannot be selected: a toast naming the group appears
                // and nothing changes, e.g. a group named A shows "A无数据！".
                if (CollectionUtil.isEmpty(prjList)) {
                    String name = groupPrjs.get(groupPosition).getGroupName();
                    String content = name + "无数据！";
                    Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // Clears every group and every record first, so this tap leaves at most one
                    // group selected.
                    for(GroupPrj groupPrj : groupPrjs){
                        groupPrj.setSelect(false);
                        List<Gallery> taskPrjs = groupPrj.getJflzFwList();
                        if(taskPrjs != null){
                            for(Gallery prjDB : taskPrjs){
                                prjDB.setSelected(false);
                            }
                        }
                    }
                }
                // Flips the state set during binding. With groups A (3 records, selected) and B (2
                // records), tapping B selects B and its 2 records and reports 2. Tapping A instead
                // deselects everything and reports 0.
                v.setSelected(!v.isSelected());

                // The group's flag takes the new icon state and its records follow. The host
                // activity then receives the record count, or zero when deselected.
                groupPrjs.get(groupPosition).setSelect(v.isSelected());
                if (prjList != null) {
                    for (Gallery prjDB : prjList) {
                        prjDB.setSelected(v.isSelected());
                    }
                }
                ((TaskUploadActivity)mContext).setUploadNum(groupPrjs.get(groupPosition).isSelect()?prjList.size():0);

                // Redraws so the cleared ticks in other groups and the new header states appear.
                notifyDataSetChanged();

                // The listener gets the group captured at bind time, and only when it ends up
                // selected.
                if(v.isSelected() && checkImgListener != null){
                    checkImgListener.onCheckGroupImgs(groupPrj);
                }

            }
        });

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        JflzWeiExChildHolder holder = null;
        // A recycled child row already carries its holder, so only a new row is inflated.
        if(null == convertView){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task_upload, parent, false);
            holder = new JflzWeiExChildHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (JflzWeiExChildHolder)convertView.getTag();
        }

        List<Gallery> taskPrjs = groupPrjs.get(groupPosition).getJflzFwList();
        // Binding happens only when the group has records; getChildrenCount keeps childPosition
        // inside that list.
        if(CollectionUtil.isNotEmpty(taskPrjs)){
            Gallery taskPrj = taskPrjs.get(childPosition);
            // Both tick drawables are set so a recycled row never keeps another record's colour.
            if(taskPrj.isSelected()){
                holder.selectIcon.setImageResource(R.drawable.icon_check_round_tick_blue);
            }else{
                holder.selectIcon.setImageResource(R.drawable.icon_check_round_tick_gray);
            }

            // getTbbh is shown when non-empty, otherwise getFwzl.
            if(taskPrj instanceof TaskJflzFw){
                if(!TextUtils.isEmpty(((TaskJflzFw)taskPrj).getTbbh())){
                    holder.nameText.setText(StringUtil.getString(((TaskJflzFw)taskPrj).getTbbh(), ""));
                }else{
                    holder.nameText.setText(StringUtil.getString(((TaskJflzFw)taskPrj).getFwzl(), ""));
                }
            }
            // An empty creation time blanks the field. Otherwise it is parsed as a long for
            // TimeUtil.stampToDate, and any exception blanks it too.
            if(TextUtils.isEmpty(((TaskJflzFw)taskPrj).getCreatTime())){
                holder.timeText.setText("");
            }else{
                try{
                    holder.timeText.setText(TimeUtil.stampToDate(Long.parseLong(((TaskJflzFw)taskPrj).getCreatTime()), simpleDateFormat));
                }catch (Exception e){
                    holder.timeText.setText("");
                }
            }

            // Zero prints as "0平方米"; other areas get two decimals, e.g. 12.5 gives "12.50平方米".
            if(((TaskJflzFw)taskPrj).getFwmj() == 0){
                holder.areaText.setText(0 + "平方米");
            }else{
                DecimalFormat decimalFormat = new DecimalFormat("##0.00");
                holder.areaText.setText(decimalFormat.format(((TaskJflzFw)taskPrj).getFwmj()) + "平方米");
            }
        }

        return convertView;
    }

    private class JflzWeiExGroupHolder{

        View itemView;

        private TextView nameText;
        private TextView openCloseText;
        private ImageView groupIcon;
        private ImageView selectIcon;
        private ImageView arrowIcon;

        public JflzWeiExGroupHolder(View itemView) {
            this.itemView = itemView;
            // Sets a full-width, 40dp-high header, converted by DensityUtil.dip2px, because the
            // row was inflated without a parent.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 40));
            itemView.setLayoutParams(layoutParams);

            groupIcon = (ImageView)itemView.findViewById(R.id.group_iv);
            selectIcon = (ImageView)itemView.findViewById(R.id.select_group_iv);
            nameText = (TextView)itemView.findViewById(R.id.item_group_name);
            arrowIcon = (ImageView)itemView.findViewById(R.id.arror_iv);
            openCloseText = (TextView)itemView.findViewById(R.id.open_close_tv);
        }
    }

    private class JflzWeiExChildHolder {

        View itemView;

        private ImageView selectIcon; // 选中图标
        private TextView nameText;
        private TextView timeText;
        private TextView areaText;

        public JflzWeiExChildHolder(View itemView){
            this.itemView = itemView;
            selectIcon = (ImageView)itemView.findViewById(R.id.item_upload_task_sel_iv);
            nameText = (TextView)itemView.findViewById(R.id.item_upload_task_name);
            timeText = (TextView)itemView.findViewById(R.id.item_upload_task_time);
            areaText = (TextView)itemView.findViewById(R.id.item_upload_task_mj);
        }
    }

    /**
     * Swaps the whole group list by reference and redraws; null is tolerated because the count
     * methods treat it as empty.
     */
    public void setGroupPrjs(List<GroupPrj> groupPrjs){
        this.groupPrjs = groupPrjs;

        this.notifyDataSetChanged();
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Every record row can be tapped, letting the list view deliver child clicks.
        return true;
    }

    public void setCheckImgListener(CheckImgListener checkImgListener){
        this.checkImgListener = checkImgListener;
    }

    /**
     * 分组被选中时回调
     */
    public interface CheckImgListener {
        /**
         * Receives the group that a header tap has just selected.
         */
        void onCheckGroupImgs(GroupPrj groupPrj);
    }
}
