/*
 * Binds groups of map-parcel records (UploadGroupConfigTuban) and their children (ConfigTaskTuban)
 * into a two-level selectable list for upload. Each child row fills its name, time and area labels
 * in one of two ways. If listGroupInfos is non-empty, the labels come from the fields that list
 * names. Otherwise they come from fixed field names, plus an optional custom name field read from
 * the group's JSON config. Selection lives in each child's chose flag, which is shared with
 * whoever supplied the list. Clicks on a child or a group header flip those flags, report a count
 * to the hosting ConfigTaskUploadActivity and redraw the list, so the headers follow the new
 * state.
 */
package com.garralin.cloudquery_cqhxjs.configtask.upload.adapter;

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

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.UploadGroupConfigTuban;
import com.garralin.cloudquery_cqhxjs.configtask.ui.ConfigTaskUploadActivity;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ConfigTaskUploadWeiExAdapter extends BaseExpandableListAdapter {
    private Context mContext;

    private List<UploadGroupConfigTuban> groupConfigTuben;
    private List<TaskGroupInfo> listGroupInfos;
    private int mViewType;
    /**
     * One formatter serves every row, turning creation stamps into text such as "2020-01-31
     * 09:05".
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    private CheckImgListener checkImgListener;//选中图斑时的检测图片回调



    /**
     * Both callbacks fire only when a selection is turned on; clearing a child or a group never
     * calls them.
     */
    public interface CheckImgListener {
        /**
         * @param child 被选中的图斑数据
         * @desc 选中单个图斑时回调
         */
        void onCheckChildImgs(ConfigTaskTuban child);

        /**
         * @param groupTb 被全选的图斑group数据
         * @desc 全选图斑组时回调
         */
        void onCheckGroupImgs(UploadGroupConfigTuban groupTb);
    }

    /**
     * Leaves mViewType at 0 and listGroupInfos null, so child rows use the fixed-field mode and
     * show the creation time.
     */
    public ConfigTaskUploadWeiExAdapter(Context mContext, List<UploadGroupConfigTuban> groupConfigTuben) {
        this.mContext = mContext;
        this.groupConfigTuben = groupConfigTuben;
    }

    /**
     * A viewType of 1 puts the fixed-field mode into its pointed-location form: the time label
     * shows f_zdwz and the name prefers the parcel number.
     */
    public ConfigTaskUploadWeiExAdapter(Context mContext, List<UploadGroupConfigTuban> groupConfigTuben, int viewType) {
        this.mContext = mContext;
        this.groupConfigTuben = groupConfigTuben;
        this.mViewType = viewType;
    }

    /**
     * A non-empty listGroupInfos switches child rows to the configured-field layout, and mViewType
     * stays 0.
     */
    public ConfigTaskUploadWeiExAdapter(Context mContext, List<UploadGroupConfigTuban> groupConfigTuben, List<TaskGroupInfo> listGroupInfos) {
        this.mContext = mContext;
        this.groupConfigTuben = groupConfigTuben;
        this.listGroupInfos = listGroupInfos;
    }

    public void setCheckImgListener(CheckImgListener checkImgListener) {
        this.checkImgListener = checkImgListener;
    }

    @Override
    public ConfigTaskTuban getChild(int groupPosition, int childPosition) {
        return groupConfigTuben.get(groupPosition).getTuben().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within their group, and group ids are group positions.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        if (convertView == null) {
            // listGroupInfos is only set by a constructor, so every recycled view of this adapter
            // was inflated from the same layout.
            if (listGroupInfos != null && listGroupInfos.size() > 0) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_config_task_auto_upload, parent, false);
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task_upload, parent, false);
            }
            childViewHolder = new ChildViewHolder(convertView);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        if(listGroupInfos!=null && listGroupInfos.size()>0){
            // With one configured field only index 0 is used, and it fills nameText, so the area
            // label has nothing to show and is hidden.
            if(listGroupInfos.size()==1){
                childViewHolder.areaText.setVisibility(View.GONE);
            }else{
                childViewHolder.areaText.setVisibility(View.VISIBLE);
            }
        }

        final ConfigTaskTuban child = groupConfigTuben.get(groupPosition).getTuben().get(childPosition);
        if (child.isChose()) {
            childViewHolder.selectIcon.setImageResource(R.drawable.icon_check_round_tick_blue);
        } else {
            childViewHolder.selectIcon.setImageResource(R.drawable.icon_check_round_tick_gray);
        }

        List<TaskField> fieldLIst = child.getTaskFields();
        // Configured mode checks each field against every TaskGroupInfo. The match at index 0
        // fills the name, and any later match fills the area, the last one winning. The unit is
        // appended when present, e.g. value 12.5 with unit "亩" gives "12.5亩", and a null unit adds
        // nothing.
        if(listGroupInfos!=null && listGroupInfos.size()>0){
            for (TaskField field : fieldLIst) {
                if (field.f_fieldname.equals("f_createtime")) {
                    if (TextUtils.isEmpty((String) field.getValue())) {
                        childViewHolder.timeText.setText("");
                    } else {
                        // The text is read as a long stamp and formatted; a value that does not
                        // parse leaves the time blank instead of failing the row.
                        try {
                            childViewHolder.timeText.setText(TimeUtil.stampToDate(Long.parseLong((String) field.getValue()), simpleDateFormat));
                        } catch (Exception e) {
                            childViewHolder.timeText.setText("");
                        }
                    }
                }
                for (int j = 0; j < listGroupInfos.size(); j++) {
                    TaskGroupInfo info = listGroupInfos.get(j);
                    if(info.f_filedname.equals(field.f_fieldname)){
                        String value = field.getValue()+(field.f_unit==null?"":field.f_unit);
                        if(j==0){
                            childViewHolder.nameText.setText(value);
                        }else{
                            childViewHolder.areaText.setText(value);
                        }

                    }
                }

            }
        }else{
            // Fixed-field mode gathers the name candidates first and picks the displayed name only
            // after the loop, because the fields can arrive in any order.
            String tbbh = "";
            String tbmc = "";
            String ywbh = "";
            String listFieldName="";
            String customName="";

            UploadGroupConfigTuban uploadGroupConfigTuban = groupConfigTuben.get(groupPosition);
            // The group's configInfo JSON may name a custom display field under its list entry. A
            // missing config, a missing list or a parse error leaves listFieldName null, and the
            // name then falls back to the standard fields.
            if (uploadGroupConfigTuban != null && !TextUtils.isEmpty(uploadGroupConfigTuban.getConfigInfo())) {
                try {
                    ListShowConfigInfo configInfo = JSON.parseObject(uploadGroupConfigTuban.getConfigInfo(), ListShowConfigInfo.class);
                    listFieldName = configInfo != null && configInfo.getList() != null ? configInfo.getList().getFieldname() : null;

                } catch (Exception e) {
                    e.printStackTrace();
                    listFieldName = null;
                }
            } else {
                listFieldName = null;
            }

            for (TaskField field : fieldLIst) {
                if (field.f_fieldname.equals("f_tbmc")) {//图斑名称
                    tbmc = String.valueOf(field.getValue());
                } else if (field.f_fieldname.equals("f_tbbh")) {
                    tbbh = String.valueOf(field.getValue());
                } else if (field.f_fieldname.equals("f_ywbh")) {
                    ywbh = String.valueOf(field.getValue());
                } else if (field.f_fieldname.equals("f_tbmj")) {
                    // For double or decimal types the value is read as a Double. Zero shows as
                    // blank, and any other value gets the 亩 unit, e.g. 3.5 becomes "3.5亩". Other
                    // types are shown as they are.
                    if(field.f_fieldtype.equals("double") || field.f_fieldtype.equals("decimal")){
                        if(((Double)field.getValue()).doubleValue()==0){
                            childViewHolder.areaText.setText("");
                        }else{
                            childViewHolder.areaText.setText(String.valueOf(field.getValue())+"亩");
                        }
                    }else{
                        childViewHolder.areaText.setText(String.valueOf(field.getValue()));
                    }

                } else if (field.f_fieldname.equals("f_createtime")) {//创建时间
                    // In pointed-location mode the time label is left to f_zdwz, so the creation
                    // time is skipped.
                    if (mViewType != 1) {
                        if (TextUtils.isEmpty((String) field.getValue())) {
                            childViewHolder.timeText.setText("");
                        } else {
                            try {
                                childViewHolder.timeText.setText(TimeUtil.stampToDate(Long.parseLong((String) field.getValue()), simpleDateFormat));
                            } catch (Exception e) {
                                childViewHolder.timeText.setText("");
                            }
                        }
                    }
                } else if (field.f_fieldname.equals("f_zdwz")
                        && mViewType == 1) {//指点位置
                    childViewHolder.timeText.setText(String.valueOf(field.getValue()));
                }
                // This match runs outside the else-if chain, so one field can fill a standard
                // label and also be the custom name.
                if(!TextUtils.isEmpty(listFieldName)){
                    if(field.f_fieldname.equals(listFieldName)){//自定义显示字段
                        customName= String.valueOf(field.getValue());
                    }
                }
            }
            // A non-empty custom field value always wins over the standard name fields.
            if (!TextUtils.isEmpty(customName))
            {
                childViewHolder.nameText.setText(TextUtils.isEmpty(customName)
                        ? StringUtil.getString(tbmc, "") : customName);
            } else
                {
                //指点位置模式显示图斑编号(无则业务编号)，否则显示图斑名称(无则图斑编号)
                if (mViewType == 1) {
                    // In pointed-location mode a parcel number longer than 12 characters shows
                    // only from index 12 on, e.g. a 15-character number shows its last 3. An empty
                    // number falls back to the business number ywbh.
                    if(tbbh!=null && tbbh.length()>12){
                        tbbh = tbbh.substring(12);
                    }
                    childViewHolder.nameText.setText(TextUtils.isEmpty(tbbh) ? StringUtil.getString(ywbh, "") : tbbh);
                } else {
                    // Otherwise the parcel name is shown, and the parcel number is used when the
                    // name is empty.
                    childViewHolder.nameText.setText(TextUtils.isEmpty(tbmc) ? StringUtil.getString(tbbh, "") : tbmc);
                }
            }
        }



        // The listener is set again on each bind because rows are recycled; it holds the child and
        // group position of this bind.
        childViewHolder.selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                child.setChose(!child.isChose());
                List<ConfigTaskTuban> tubenList = groupConfigTuben.get(groupPosition).getTuben();
                // Only the chosen children of this row's group are counted, so setUploadNum gets a
                // count for one group, not for the whole list.
                int size = 0;
                for (ConfigTaskTuban configTaskTuban : tubenList) {
                    if (configTaskTuban.isChose()) {
                        size = size + 1;
                    }
                }

                //选中时回调检测图片
                if (checkImgListener != null && child.isChose()) {
                    checkImgListener.onCheckChildImgs(child);
                }


                ((ConfigTaskUploadActivity) mContext).setUploadNum(size);
                // Redrawing is what updates the group header, whose check-all state is worked out
                // from the child flags in getGroupView.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Both child layouts must hold these four ids, since one holder serves either layout.
     */
    private class ChildViewHolder {
        View rootView;
        private ImageView selectIcon;
        private TextView nameText, timeText, areaText;

        public ChildViewHolder(View convertView) {
            rootView = convertView;
            selectIcon = (ImageView) convertView.findViewById(R.id.item_upload_task_sel_iv);
            nameText = (TextView) convertView.findViewById(R.id.item_upload_task_name);
            timeText = (TextView) convertView.findViewById(R.id.item_upload_task_time);
            areaText = (TextView) convertView.findViewById(R.id.item_upload_task_mj);
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null group counts as having no children; for a non-null group the child list is read
        // directly.
        return groupConfigTuben.get(groupPosition) == null ? 0 : groupConfigTuben.get(groupPosition).getTuben().size();
    }

    @Override
    public UploadGroupConfigTuban getGroup(int groupPosition) {
        return groupConfigTuben.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // A null group list shows as an empty list.
        return groupConfigTuben == null ? 0 : groupConfigTuben.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        if (convertView == null) {
            // The view is inflated without a parent, so GroupViewHolder gives it layout params of
            // its own.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.upload_wei_group_layout, null);
            groupViewHolder = new GroupViewHolder(convertView);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        groupViewHolder.groupIcon.setImageResource(R.drawable.daily_task_icon_s);
        groupViewHolder.nameText.setText(groupConfigTuben.get(groupPosition).getName());
        if (isExpanded) {
            groupViewHolder.toggleText.setText("收起");
            groupViewHolder.arrowIcon.setImageResource(R.drawable.arror_up);
        } else {
            groupViewHolder.toggleText.setText("展开");
            groupViewHolder.arrowIcon.setImageResource(R.drawable.arror_down);
        }

        // The header counts as fully selected only when no child is unchosen. An empty group has
        // no unchosen child, so its header starts selected.
        boolean isCheckAll = true;
        for (ConfigTaskTuban tb : groupConfigTuben.get(groupPosition).getTuben()) {
            if (!tb.isChose()) {
                isCheckAll = false;
                break;
            }
        }

        if (isCheckAll) {
            groupViewHolder.selectIcon.setSelected(true);
        } else {
            groupViewHolder.selectIcon.setSelected(false);
        }
        groupViewHolder.selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //没有图斑时不可点击
                if (CollectionUtil.isEmpty(groupConfigTuben.get(groupPosition)
                        .getTuben())) {
                    Toast.makeText(mContext, "下发任务无数据！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The header's selected state is flipped first, and every child then copies it, so
                // the group is all chosen or all cleared.
                v.setSelected(!v.isSelected());
                if (groupConfigTuben.get(groupPosition).getTuben() != null) {
                    for (ConfigTaskTuban tb : groupConfigTuben.get(groupPosition).getTuben()) {
                        tb.setChose(v.isSelected());
                    }
                }
                //全选时回调检测图片
                if (checkImgListener != null && v.isSelected()) {
                    checkImgListener.onCheckGroupImgs(groupConfigTuben.get(groupPosition));
                }

                ((ConfigTaskUploadActivity) mContext).setUploadNum(v.isSelected() ? groupConfigTuben.get(groupPosition).getTuben().size() : 0);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private class GroupViewHolder {
        View rootView;
        private ImageView groupIcon;
        private ImageView selectIcon, arrowIcon;
        private TextView nameText, toggleText;

        public GroupViewHolder(View convertView) {
            rootView = convertView;
            // Header rows get a fixed 40dp height at full width, converted to pixels for the
            // current screen density.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 40));
            rootView.setLayoutParams(params);
            groupIcon = (ImageView) convertView.findViewById(R.id.group_iv);
            selectIcon = (ImageView) convertView.findViewById(R.id.select_group_iv);
            nameText = (TextView) convertView.findViewById(R.id.item_group_name);
            arrowIcon = (ImageView) convertView.findViewById(R.id.arror_iv);
            toggleText = (TextView) convertView.findViewById(R.id.open_close_tv);
        }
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
     * Swaps in a new group list and redraws. Selection is read from the flags in the new objects,
     * so earlier choices do not carry over unless those objects are reused.
     */
    public void setGroupPrjs(List<UploadGroupConfigTuban> groupPrjs) {
        this.groupConfigTuben = groupPrjs;
        notifyDataSetChanged();
    }
}
