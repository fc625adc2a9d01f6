/*
 * Shows analysis types as a checklist: each row has a round tick icon, blue when the entry's isSel
 * flag is set and gray otherwise, next to its analyseName. getTypeList walks the same list and
 * gathers the entries currently flagged as selected. Changing isSel on the entries and redrawing
 * therefore changes both what is drawn and what getTypeList returns.
 */
package com.garralin.cloudquery_cqhxjs.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择分析类型适配器
 */

public class CloudTypeSelAdapter extends BaseAdapter {

    /**
     * The caller's entries, kept by reference; must be non-null because getCount calls size()
     * directly.
     */
    private List<CloudAnalyseEntity> typeList;
    /**
     * The reusable result list for getTypeList, created once in the constructor.
     */
    private List<CloudAnalyseEntity> list;

    public CloudTypeSelAdapter(List<CloudAnalyseEntity> typeList) {
        this.typeList = new ArrayList<>();
        this.list = new ArrayList<>();
        this.typeList = typeList;
    }

    @Override
    public int getCount() {
        return typeList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * 获取已选中项
     */
    public List<CloudAnalyseEntity> getTypeList() {
        // Clearing and refilling the same list object means a list returned earlier changes at the
        // next call; copy it to keep a snapshot.
        list.clear();
        // Selected entries keep their display order, so if rows 0, 2 and 3 are ticked the result
        // holds those three in that order.
        for (int i = 0; i < typeList.size(); i++) {
            if (typeList.get(i).isSel) {
                list.add(typeList.get(i));
            }
        }
        return list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TypeSelItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_typesel, parent, false);
            holder = new TypeSelItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TypeSelItemHolder) convertView.getTag();
        }
        // 填充数据
        if (typeList.get(position).isSel) {
            holder.checkIcon.setImageResource(R.drawable.icon_check_round_tick_blue);
        } else {
            holder.checkIcon.setImageResource(R.drawable.icon_check_round_tick_gray);
        }
        // The raw analyseName is shown here, not showAnalyseName as in the other type adapters.
        holder.nameText.setText(typeList.get(position).analyseName);

        return convertView;
    }

    /**
     * Caches the tick icon and the name text of one row.
     */
    class TypeSelItemHolder {

        ImageView checkIcon;
        TextView nameText;

        public TypeSelItemHolder(View itemView) {
            checkIcon = (ImageView) itemView.findViewById(R.id.item_cloud_typesel_check);
            nameText = (TextView) itemView.findViewById(R.id.item_cloud_typesel_text);
        }
    }
}
