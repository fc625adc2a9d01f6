/*
 * Builds a two-level expandable list of land types, where each group is a top-level type and its
 * children are the entries in secondSdlx. Group and child rows are inflated fresh on every call,
 * ignoring convertView. The label format depends on type, and only the values 6 and 7 set any
 * text. In multi-select mode the adapter only draws each child's ischose flag, with a small tick
 * and coloured text. In single mode it draws a larger tick and toggles the flag itself on click,
 * so the caller reads choices back from the shared list.
 */
package com.garralin.cloudquery_cqhxjs.wyjz.media;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class LandTypeAdapter extends BaseExpandableListAdapter {
    private List<PubDef.SdlxDef> sdlxList = new ArrayList<>(); //实地地类列表总数据
    private int type;//页面类型标志 6或7，决定名称显示格式
    private boolean checkMode;//是否多选模式

    /**
     * The list is kept by reference, so selection changes made by the click handlers land in the
     * caller's objects.
     */
    public LandTypeAdapter(List<PubDef.SdlxDef> sdlxList,int type,boolean check){
        this.sdlxList = sdlxList;
        this.type = type;
        this.checkMode = check;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // A null list or a null child list yields no child; an out-of-range group index still
        // throws from get.
        return sdlxList == null || sdlxList.get(groupPosition).secondSdlx == null ? null : sdlxList.get(groupPosition).secondSdlx.get(childPosition);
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
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        //待处理的数据的信息
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_two_land_type, parent, false);
        View sdlx = view.findViewById(R.id.item_two_land_type);
        TextView sdlx_name = (TextView)view.findViewById(R.id.item_two_land_type_tv_name);
        final ImageView iv_check = (ImageView)view.findViewById(R.id.item_two_land_iv_check);//选中状态
        // Child rows get a fixed light grey background that sets them apart from group rows.
        sdlx.setBackgroundColor(Color.parseColor("#f0f0f0"));//设置条目背景
        // With coding "0101" and name "X", type 6 shows "0101_X" and type 7 shows "X 0101"; any
        // other type leaves the layout's default text.
        if(type == 6){//编码_地类名称
            sdlx_name.setText(sdlxList.get(groupPosition).secondSdlx.get(childPosition).coding + "_" + sdlxList.get(groupPosition).secondSdlx.get(childPosition).name);
        }else if(type == 7){//地类名称 + 编码
            sdlx_name.setText(sdlxList.get(groupPosition).secondSdlx.get(childPosition).name + " " +sdlxList.get(groupPosition).secondSdlx.get(childPosition).coding);
        }
        if(checkMode){//若为多选模式，勾勾小一些
            // Sizes the tick to 12 dp square; the new RelativeLayout.LayoutParams replace whatever
            // params the layout gave it.
            iv_check.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.dip2px(parent.getContext(),12),DensityUtil.dip2px(parent.getContext(),12)));
            if(sdlxList.get(groupPosition).secondSdlx.get(childPosition).ischose){//处于选中状态
                iv_check.setImageResource(R.drawable.cause_blue);
                sdlx_name.setTextColor(parent.getContext().getResources().getColor(R.color.blue2));
            }else{//未选中状态
                iv_check.setImageResource(R.drawable.cause_gray);
                sdlx_name.setTextColor(parent.getContext().getResources().getColor(R.color.normal_text_color));
            }
        }else{//若为单选模式，勾勾大一些
            iv_check.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.dip2px(parent.getContext(),20),DensityUtil.dip2px(parent.getContext(),20)));
            if(sdlxList.get(groupPosition).secondSdlx.get(childPosition).ischose){//处于选中状态
                iv_check.setImageResource(R.drawable.icon_check_round_tick_blue);
            }else{//未选中状态
                iv_check.setImageResource(R.drawable.icon_check_round_tick_gray);
            }
        }

        //若为单选框模式，点击事件，执行单选勾勾
        if(!checkMode){
            // Flips only this child's flag and redraws its icon in place; notifyDataSetChanged is
            // not called, and other children's flags are left unchanged.
            sdlx.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    sdlxList.get(groupPosition).secondSdlx.get(childPosition).ischose = !sdlxList.get(groupPosition).secondSdlx.get(childPosition).ischose;
                    if (sdlxList.get(groupPosition).secondSdlx.get(childPosition).ischose) {//若单选选中
                        iv_check.setImageResource(R.drawable.icon_check_round_tick_blue);
                    } else {//若单选未选中
                        iv_check.setImageResource(R.drawable.icon_check_round_tick_gray);
                    }
                }
            });
        }
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null child list counts as zero children, so such a group expands to nothing.
        return sdlxList == null || sdlxList.get(groupPosition).secondSdlx == null ? 0 : sdlxList.get(groupPosition).secondSdlx.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return sdlxList == null ? null : sdlxList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return sdlxList == null ? 0 : sdlxList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        //待处理的数据的信息
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_land_type, parent, false);
        TextView layname = (TextView) view.findViewById(R.id.item_land_type_tv_name);
        ImageView iv_arrow = (ImageView) view.findViewById(R.id.item_land_type_iv);
        if(type == 6){//序号+地类名称
            // Indexes below 10 get a leading zero: index 5 with name "Y" shows "05 Y", while index
            // 12 shows "12 Y".
            if (sdlxList.get(groupPosition).index < 10) {
                layname.setText("0" + sdlxList.get(groupPosition).index + " " + sdlxList.get(groupPosition).stairName);
            } else {
                layname.setText(sdlxList.get(groupPosition).index + " " + sdlxList.get(groupPosition).stairName);
            }
        }else if(type == 7){//地类名称
            layname.setText(sdlxList.get(groupPosition).stairName);
        }
        // The arrow follows the expanded state passed in by the list, so no flag of its own is
        // stored.
        if(isExpanded){
            iv_arrow.setImageResource(R.drawable.v_arrow_up_blue);
        }else{
            iv_arrow.setImageResource(R.drawable.v_arrow_down);
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report themselves selectable so the list delivers child click events.
        return true;
    }

}
