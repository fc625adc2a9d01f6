/*
 * Drives an expandable checklist in which each group is a task area and each child is a mission.
 * It keeps two flags in step: each mission's ischose and its area's isAllChose. Clicking a mission
 * toggles it and then recomputes the area flag; clicking a group sets every mission in it to the
 * group's new state. Both handlers call notifyDataSetChanged so the other level is redrawn from
 * the flags. Rows are inflated fresh each time, and getAreas returns the same list so the caller
 * can read which missions were picked.
 */
package com.garralin.cloudquery_cqhxjs.wyjz.media;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.TaskAreaEntity;
import com.garralin.cloudquery_cqhxjs.image.MissionUtils;

import java.util.ArrayList;
import java.util.List;

public class TaskAreaSelectAdapter extends BaseExpandableListAdapter {
    private List<TaskAreaEntity> areas = new ArrayList<>();//区域图班列表

    /**
     * clear() touches only the field's initial empty list before it is replaced; the caller's list
     * is then kept by reference and is not cleared.
     */
    public TaskAreaSelectAdapter(List<TaskAreaEntity> areas){
        this.areas.clear();
        this.areas = areas;
    }
    /**
     * Returns the live list rather than a copy, so it reflects every selection made on screen.
     */
    public List<TaskAreaEntity> getAreas(){//获取所有区域信息
        return areas;
    }
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return areas == null || areas.get(groupPosition).listMission == null ? null : areas.get(groupPosition).listMission.get(childPosition);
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_two_layer_type, parent, false);
        TextView tv_jcbh = (TextView) view.findViewById(R.id.item_two_layer_type_tv_jcbh);
        final ImageView iv_gary = (ImageView)view.findViewById(R.id.item_two_layer_type_gray_iv);//未选中状态
        final ImageView iv_blue = (ImageView)view.findViewById(R.id.item_two_layer_type_blue_iv);//选中状态
        tv_jcbh.setText(MissionUtils.getShortTbbh(areas.get(groupPosition).listMission.get(childPosition)));
        LinearLayout sdlx = (LinearLayout)view.findViewById(R.id.item_two_layer_type);
        LinearLayout content = (LinearLayout)view.findViewById(R.id.item_two_layer_type_content);
        // The icon pair is drawn from the stored flag, and the click handler below reads the icons
        // back to learn the current state.
        if(areas.get(groupPosition).listMission.get(childPosition).ischose){//选中状态
            iv_blue.setVisibility(View.VISIBLE);
            iv_gary.setVisibility(View.GONE);
        }else{//未选中状态
            iv_blue.setVisibility(View.GONE);
            iv_gary.setVisibility(View.VISIBLE);
        }
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(iv_gary.getVisibility() == View.GONE){//若处于选中状态
                    iv_blue.setVisibility(View.GONE);
                    iv_gary.setVisibility(View.VISIBLE);
                    // The flag is written along with the icons so the redraw triggered below shows
                    // the same state.
                    areas.get(groupPosition).listMission.get(childPosition).ischose = false;
                }else{//未选中状态
                    areas.get(groupPosition).listMission.get(childPosition).ischose = true;
                    iv_blue.setVisibility(View.VISIBLE);
                    iv_gary.setVisibility(View.GONE);
                }
                //一层条目查询全选，二层条目查询是否有未选中
                for(int i = 0 ; i < areas.get(groupPosition).listMission.size() ; i ++){
                    // The scan leaves isAllChose true only if every mission is selected. For flags
                    // [true, false, true] it sets true at index 0, then false at index 1, and
                    // stops. With no missions the loop does not run and the flag keeps its old
                    // value.
                    if(areas.get(groupPosition).listMission.get(i).ischose){//若处于选中状态，继续查询
                        areas.get(groupPosition).isAllChose = true;
                    }else{//若有一个非选中状态，则不全选
                        areas.get(groupPosition).isAllChose = false;
                        break;
                    }
                }
                // Redraws the group row so its tick matches the recomputed isAllChose.
                notifyDataSetChanged();
            }
        });
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Uses the same null handling as getChild, giving zero children.
        return areas == null || areas.get(groupPosition).listMission == null ? 0 : areas.get(groupPosition).listMission.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return areas == null ? null : areas.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return areas == null ? 0 : areas.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        //加载一层组件的方法
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layer_type, parent, false);
        TextView layname = (TextView) view.findViewById(R.id.item_layer_type_tv_name);
        TextView laynumber = (TextView) view.findViewById(R.id.item_layer_type_tv_number);
        // listMission must be non-null here because size() is called without a check; two missions
        // show "2个".
        laynumber.setText(areas.get(groupPosition).listMission.size() + "个");
        ImageView iv_arrow = (ImageView) view.findViewById(R.id.item_layer_type_iv);
        final ImageView iv_gary = (ImageView) view.findViewById(R.id.item_layer_type_gray_iv);//未选中状态
        final ImageView iv_blue = (ImageView) view.findViewById(R.id.item_layer_type_blue_iv);//选中状态
        LinearLayout sdlx = (LinearLayout) view.findViewById(R.id.item_layer_type);
        layname.setText(MissionUtils.getAreaLabel(areas.get(groupPosition)));
        if(areas.get(groupPosition).isAllChose){//全部选中状态
            iv_blue.setVisibility(View.VISIBLE);
            iv_gary.setVisibility(View.GONE);
        }else{//未全部选中状态
            iv_blue.setVisibility(View.GONE);
            iv_gary.setVisibility(View.VISIBLE);
        }
        // The click is taken by the layout found by id item_layer_type, and it overwrites every
        // child's ischose. For example, children [true, false] have isAllChose false, so a click
        // selects both.
        sdlx.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (iv_gary.getVisibility()==View.GONE) {//若处于选中状态，变为未选中状态，二层条目也全部变为未选中状态
                    iv_blue.setVisibility(View.GONE);
                    iv_gary.setVisibility(View.VISIBLE);
                    areas.get(groupPosition).isAllChose = false;
                    for(int i = 0 ; i < areas.get(groupPosition).listMission.size() ; i ++){
                        areas.get(groupPosition).listMission.get(i).ischose = false;
                    }
                }else{//若处于未选中状态，变为选中状态，二层条目也全部变为选中状态
                    areas.get(groupPosition).isAllChose = true;
                    iv_blue.setVisibility(View.VISIBLE);
                    iv_gary.setVisibility(View.GONE);
                    for (int k=0;k < areas.get(groupPosition).listMission.size(); k++) {
                        areas.get(groupPosition).listMission.get(k).ischose = true;
                    }
                }
                // Redraws the children so their icons follow the new flags.
                notifyDataSetChanged();
            }
        });
        if (isExpanded) {//根据展开与否来判断箭头位置
            iv_arrow.setImageResource(R.drawable.v_arrow_up);
        } else {
            iv_arrow.setImageResource(R.drawable.v_arrow_down);
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report themselves selectable so clicks on them reach the list.
        return true;
    }
}
