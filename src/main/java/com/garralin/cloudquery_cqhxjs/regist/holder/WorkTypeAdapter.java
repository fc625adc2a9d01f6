/*
 * ListView adapter for the business-type list, showing each name with a gray icon when unchosen
 * and a blue one when chosen. It keeps the caller's list by reference, and a row click flips
 * isChose on that item and redraws, so the activity reads the choices straight from the same
 * objects. It draws no index headers and offers no way to swap the list after construction.
 */
package com.garralin.cloudquery_cqhxjs.regist.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.regist.DataBean;

import java.util.List;

/** 业务类型列表的适配器 */
public class WorkTypeAdapter extends BaseAdapter {
    private List<DataBean> dataList ;
    private LayoutInflater inflater;

    public WorkTypeAdapter(Context context, List<DataBean> dataList){
        this.dataList=dataList;
        inflater= LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    class WorkTypeViewHolder{
        TextView nameText ;
        LinearLayout typeLayout  ;
        ImageView grayIcon;
        ImageView blueIcon;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        WorkTypeViewHolder holder ;
        if(convertView == null) {
            holder = new WorkTypeViewHolder();
            // Only the first bind of a row view inflates it and looks up its children; later binds
            // reuse the holder from the tag.
            convertView = inflater.inflate(R.layout.item_work_type, null);
            holder.nameText = convertView.findViewById(R.id.item_name);
            holder.typeLayout = convertView.findViewById(R.id.item_type);
            holder.grayIcon = convertView.findViewById(R.id.item_gray_iv);
            holder.blueIcon = convertView.findViewById(R.id.item_blue_iv);
            convertView.setTag(holder);
        }else {
            holder = (WorkTypeViewHolder) convertView.getTag();
        }

        holder.nameText.setText(dataList.get(position).getName());
        // Both icons are set each time because a recycled row may still show the other state.
        if(dataList.get(position).isChose){
            holder.grayIcon.setVisibility(View.GONE);
            holder.blueIcon.setVisibility(View.VISIBLE);
        }else{
            holder.blueIcon.setVisibility(View.GONE);
            holder.grayIcon.setVisibility(View.VISIBLE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is replaced on each bind with the current position, so a click
                // toggles the item now shown in that row, not the one it first showed.
                dataList.get(position).isChose=!dataList.get(position).isChose;
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
