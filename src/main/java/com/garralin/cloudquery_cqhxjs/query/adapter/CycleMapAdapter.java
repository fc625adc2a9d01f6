/*
 * Feeds an expandable list with QueryGroup headers and their children, showing each group's name
 * and count, and for each child its name, region, record total, a state icon and a numbered label
 * whose prefix depends on the group's typeCode. Tapping a child with state 1 shows a wait message,
 * and state 2 opens CycleDetailsActivity with the child's name and id, the group's typeCode and
 * the adapter's cycleType. Other states do nothing on tap. The adapter holds the caller's list
 * itself, so a caller that changes it must call notifyDataSetChanged before the list redraws.
 */
package com.garralin.cloudquery_cqhxjs.query.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.query.bean.QueryGroup;
import com.garralin.cloudquery_cqhxjs.query.ui.CycleDetailsActivity;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class CycleMapAdapter extends BaseExpandableListAdapter {

    /**
     * The constructor replaces this empty list, so items is null when the caller passes null,
     * which is why the count methods check for null.
     */
    private List<QueryGroup> items = new ArrayList<>();

    private Context context;
    /**
     * Only read when a finished child is tapped, and passed on unchanged to CycleDetailsActivity.
     */
    private String cycleType;
    public CycleMapAdapter(List<QueryGroup> items , String cycleType,Context context) {
        this.items = items;
        this.cycleType = cycleType;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        // A null list reports zero groups, so the list view never asks for group rows.
        return items!=null?items.size():0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose children list is null reports zero children, so getChildView is never
        // called for it.
        return items!=null&&items.get(groupPosition).children!=null? items.get(groupPosition).children.size():0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items!=null?items.get(groupPosition):null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return items!=null&&items.get(groupPosition).children!=null? items.get(groupPosition).children.get(childPosition):null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are the raw positions, so they change whenever the list is reordered.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, and the recycled convertView is never reused.
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cycle_map_layout, parent, false);
        TextView tv_name = convertView.findViewById(R.id.tv_name);
        View item_divider =convertView.findViewById(R.id.item_divider);
        // For a group named "A" with count "3" the header reads "A(3)".
        tv_name.setText(items.get(groupPosition).name+"("+items.get(groupPosition).count+")");
        // The divider is made visible only for groups with no children. Otherwise it keeps the
        // layout's own visibility.
        if (items.get(groupPosition).children==null||items.get(groupPosition).children.size()==0)  item_divider.setVisibility(View.VISIBLE);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cycle_map_child_layout, parent, false);
        ImageView iv_cycle_map_state =convertView.findViewById(R.id.iv_cycle_map_state);
        TextView tv_name = convertView.findViewById(R.id.tv_name);
        TextView tv_bh = convertView.findViewById(R.id.tv_bh);
        TextView tv_region = convertView.findViewById(R.id.tv_region);
        TextView tv_jl = convertView.findViewById(R.id.tv_jl);
        View item_divider =convertView.findViewById(R.id.item_child_divider);
        // Children are read without a null check, which holds only because getChildrenCount
        // returns zero for null children.
        tv_name.setText(items.get(groupPosition).children.get(childPosition).name);
        tv_region.setText("行政区:"+items.get(groupPosition).children.get(childPosition).region);
        tv_jl.setText(items.get(groupPosition).children.get(childPosition).total+"条记录");
        // States 0, 1 and 2 each pick an icon. Any other value leaves the image the layout
        // defines.
        if (items.get(groupPosition).children.get(childPosition).state==0){
            iv_cycle_map_state.setImageResource(R.drawable.cycle_icon_init);
        }else if(items.get(groupPosition).children.get(childPosition).state==1){
            iv_cycle_map_state.setImageResource(R.drawable.cycle_icon_ing);
        }else if(items.get(groupPosition).children.get(childPosition).state==2){
            iv_cycle_map_state.setImageResource(R.drawable.cycle_icon_result);
        }
        item_divider.setVisibility(View.VISIBLE);
        // The group's typeCode picks the prefix for the child's bh. GHTJ, GHXK and BDCDJ share one
        // prefix. An unknown code leaves tv_bh unset, so bh is not shown.
        if ("YDBP".equals(items.get(groupPosition).typeCode)){
            tv_bh.setText("批准文号："+items.get(groupPosition).children.get(childPosition).bh);
        }else if ("TDCB".equals(items.get(groupPosition).typeCode)){
            tv_bh.setText("储备批准文号："+items.get(groupPosition).children.get(childPosition).bh);
        }else if ("GHTJ".equals(items.get(groupPosition).typeCode)){
            tv_bh.setText("报建编号："+items.get(groupPosition).children.get(childPosition).bh);
        }else if ("TDGY".equals(items.get(groupPosition).typeCode)){
            tv_bh.setText("电子监管号："+items.get(groupPosition).children.get(childPosition).bh);
        }else if ("TDDJ".equals(items.get(groupPosition).typeCode)){
            tv_bh.setText("宗地代码："+items.get(groupPosition).children.get(childPosition).bh);
        }else if ("GHXK".equals(items.get(groupPosition).typeCode)){
            tv_bh.setText("报建编号："+items.get(groupPosition).children.get(childPosition).bh);
        } else if ("BDCDJ".equals(items.get(groupPosition).typeCode)){
            tv_bh.setText("报建编号："+items.get(groupPosition).children.get(childPosition).bh);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Positions are read from the list when the tap happens. The tap goes to the item
                // at those positions at that moment.
                if (items.get(groupPosition).children.get(childPosition).state==1){
                    ToastUtil.showMsg(context,"正在分析中，请稍后再试！");
                }else if(items.get(groupPosition).children.get(childPosition).state==2){
                    CycleDetailsActivity.start(context,items.get(groupPosition).children.get(childPosition).name,items.get(groupPosition).typeCode,cycleType,items.get(groupPosition).children.get(childPosition).id);
                }
            }
        });
        return convertView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
