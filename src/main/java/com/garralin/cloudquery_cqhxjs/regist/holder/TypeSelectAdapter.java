/*
 * ListView adapter for a single-choice list of plain strings, drawing the selected row in blue
 * text with a tick and separating rows with dividers. The selection is stored as a position, set
 * either directly or by matching a string, and -1 means nothing is selected.
 */
package com.garralin.cloudquery_cqhxjs.regist.holder;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;

import java.util.ArrayList;
import java.util.List;

public class TypeSelectAdapter extends BaseAdapter {

    private List<String> items=new ArrayList<>();
    /**
     * -1 marks no selection, since it equals no row position.
     */
    private int selectedPosition=-1;
    public TypeSelectAdapter(List<String> items){
        this.items=items;
    }

    /**
     * The position is not range-checked; a value outside the list highlights no row.
     */
    public void setSelectedPosition(int position){
        this.selectedPosition=position;
        notifyDataSetChanged();
    }
    /**
     * Selects the first item equal to the string; if none matches, or the string is null, the
     * previous selection is kept.
     */
    public void setSelectedItem(String selectedItem){
        for(int i=0;i<items.size();i++){
            if(selectedItem!=null&&selectedItem.equals(items.get(i))){
                selectedPosition=i;
                break;
            }
        }
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    class TypeSelectViewHolder{
        private TextView nameText;
        private ImageView tickIcon;
        private View divider;
        public TypeSelectViewHolder(View v){
            nameText=v.findViewById(R.id.item_typesel_tv);
            tickIcon=v.findViewById(R.id.item_typesel_tick);
            divider=v.findViewById(R.id.item_typesel_divider);
        }
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TypeSelectViewHolder holder ;
        if(convertView==null){
            convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_typeselect,parent,false) ;
            holder=new TypeSelectViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder=(TypeSelectViewHolder) convertView.getTag();
        }

        // The background is reset to white on every bind because row views are recycled.
        convertView.setBackgroundColor(Color.parseColor("#ffffff"));
        holder.nameText.setText(items.get(position));
        if(selectedPosition==position){
            holder.nameText.setTextColor(parent.getContext().getResources().getColor(R.color.blue2));
            holder.tickIcon.setVisibility(View.VISIBLE);
        }else {
            holder.nameText.setTextColor(parent.getContext().getResources().getColor(R.color.normal_text_color));
            holder.tickIcon.setVisibility(View.GONE);
        }

        // Hides the divider under the last row only; e.g. with 3 items, positions 0 and 1 show it.
        if(position!=items.size()-1){
            holder.divider.setVisibility(View.VISIBLE);
        }else {
            holder.divider.setVisibility(View.GONE);
        }
        return convertView;
    }
}
