/*
 * Exposes task areas as groups and their missions as children of an expandable list. It fills in
 * the texts and then hides the layout with id item_layer_type in each group row and
 * item_two_layer_type in each child row. Group labels come from MissionUtils.getAreaLabel together
 * with a mission count. Child labels come from MissionUtils.getShortTbbh. Rows are inflated anew
 * on each call, and the grey and blue selection icons are looked up but never changed.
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

/**
 * 任务区域列表适配器（选择控件隐藏）
 */
public class TaskAreaListAdapter extends BaseExpandableListAdapter {
    private List<TaskAreaEntity> areas = new ArrayList<>();//区域图班列表

    public TaskAreaListAdapter(List<TaskAreaEntity> areas){
        // clear() runs on the field's own fresh empty list before the reference is replaced, so
        // the caller's list is not cleared.
        this.areas.clear();
        this.areas = areas;
    }
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // A null area list or a null mission list yields no child.
        return areas == null || areas.get(groupPosition).listMission == null ? null : areas.get(groupPosition).listMission.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_two_layer_type, parent, false);
        TextView tv_jcbh = (TextView) view.findViewById(R.id.item_two_layer_type_tv_jcbh);
        final ImageView iv_gary = (ImageView)view.findViewById(R.id.item_two_layer_type_gray_iv);//未选中状态
        final ImageView iv_blue = (ImageView)view.findViewById(R.id.item_two_layer_type_blue_iv);//选中状态
        // The text is set even though its enclosing layout is hidden on the next lines.
        tv_jcbh.setText(MissionUtils.getShortTbbh(areas.get(groupPosition).listMission.get(childPosition)));
        LinearLayout sdlx = (LinearLayout)view.findViewById(R.id.item_two_layer_type);
        sdlx.setVisibility(View.GONE);//二层条目隐藏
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
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        //待处理的数据的信息
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layer_type, parent, false);
        TextView layname = (TextView) view.findViewById(R.id.item_layer_type_tv_name);
        TextView laynumber = (TextView) view.findViewById(R.id.item_layer_type_tv_number);
        // listMission must be non-null here because size() is called without the check used in
        // getChildrenCount; three missions show "3个".
        laynumber.setText(areas.get(groupPosition).listMission.size() + "个");
        ImageView iv_arrow = (ImageView) view.findViewById(R.id.item_layer_type_iv);
        final ImageView iv_gary = (ImageView) view.findViewById(R.id.item_layer_type_gray_iv);//未选中状态
        final ImageView iv_blue = (ImageView) view.findViewById(R.id.item_layer_type_blue_iv);//选中状态
        LinearLayout sdlx = (LinearLayout) view.findViewById(R.id.item_layer_type);
        layname.setText(MissionUtils.getAreaLabel(areas.get(groupPosition)));
        sdlx.setVisibility(View.GONE);//一层条目隐藏
        if (isExpanded) {//根据展开与否来判断箭头位置
            iv_arrow.setImageResource(R.drawable.v_arrow_up);
        } else {
            iv_arrow.setImageResource(R.drawable.v_arrow_down);
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report themselves selectable so child click events reach the list.
        return true;
    }
}
