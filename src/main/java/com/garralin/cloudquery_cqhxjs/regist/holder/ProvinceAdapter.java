/*
 * ListView adapter for the province list that shows each name with a chosen or unchosen icon and a
 * letter header above the first row of each initial. Rows are recycled through a holder kept in
 * the view tag. A row click flips isChose on the item object itself, so the activity that owns the
 * list sees the change, then redraws all rows. setDataList swaps in a filtered list, and the
 * header check scans that current list.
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

/** 省份列表的适配器 */
public class ProvinceAdapter extends BaseAdapter {
    private List<DataBean> dataList ;
    private LayoutInflater inflater;

    public ProvinceAdapter(Context context,List<DataBean> dataList){
        this.dataList=dataList;
        inflater= LayoutInflater.from(context);
    }

    /**
     * Keeps the given list by reference and redraws; ChoiceProvinceActivity passes its filtered
     * list here.
     */
    public void setDataList(List<DataBean> dataList){
        this.dataList=dataList;
        notifyDataSetChanged();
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
    class ProvinceViewHolder{
        TextView indexText ;
        TextView nameText ;
        LinearLayout typeLayout  ;
        ImageView grayIcon;
        ImageView blueIcon;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ProvinceViewHolder holder ;
        if(convertView == null) {
            holder = new ProvinceViewHolder();
            convertView = inflater.inflate(R.layout.item_province, null);
            holder.indexText = convertView.findViewById(R.id.item_index);
            holder.nameText = convertView.findViewById(R.id.item_name);
            holder.typeLayout = convertView.findViewById(R.id.item_type);
            holder.grayIcon = convertView.findViewById(R.id.item_gray_iv);
            holder.blueIcon = convertView.findViewById(R.id.item_blue_iv);
            convertView.setTag(holder);
        }else {
            holder = (ProvinceViewHolder) convertView.getTag();
        }

        holder.nameText.setText(dataList.get(position).getName());
        // Both icons are set on every bind because the row view may be recycled from another item.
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
                // position is captured per bind and the listener is replaced each time, so a click
                // toggles the item currently shown in that row.
                dataList.get(position).isChose=!dataList.get(position).isChose;
                notifyDataSetChanged();
            }
        });
        int section = position;
        // A header appears only on the first row with a given initial; e.g. rows with initials A,
        // A, B show headers at positions 0 and 2. This needs the list sorted by pinyin, as both
        // callers do.
        if (section == findPositionByLetter(dataList.get(position).getFirstPinYin())) {
            holder.indexText.setVisibility(View.VISIBLE);
            holder.indexText.setText(dataList.get(position).getFirstPinYin().toUpperCase());
        } else {
            holder.indexText.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * 返回该首字母在列表中首次出现的位置，没有则返回-1
     */
    private  int findPositionByLetter(String letter){
        // Linear scan over the current list, run once for each bound row.
        for (int i = 0; i <getCount() ; i++) {
            if(letter.equalsIgnoreCase(dataList.get(i).getFirstPinYin())){
                return i;
            }
        }
        return -1;
    }
}
