/*
 * Lists an array of strings as popup choices and marks the one equal to the selected string with a
 * check icon and blue text. Both setters replace state and call notifyDataSetChanged, so the list
 * redraws at once. A null array counts as zero rows.
 */
package com.garralin.cloudquery_cqhxjs.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;

public class ChoiceAdapter extends BaseAdapter {

    private String[] items;
    private String selected;

    public void setSelected(String selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    public void setItems(String[] items, String selected) {
        this.items = items;
        this.selected = selected;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so a highlight from an
        // earlier item never carries over. Unselected rows keep the layout's own icon visibility
        // and text color.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_popup, parent, false);
        TextView nameView = itemView.findViewById(R.id.tv_name);
        nameView.setText(items[position]);
        ImageView choiceView = itemView.findViewById(R.id.iv_choice);
        // The match uses equals, so a null selected marks nothing. If the array holds two equal
        // strings, both are marked.
        if (items[position].equals(selected)) {
            choiceView.setVisibility(View.VISIBLE);
            nameView.setTextColor(Color.parseColor("#4285F4"));
        }
        return itemView;
    }
}
