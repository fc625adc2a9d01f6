/*
 * Fills a ListView table in which each CommonValue row carries two, three or four field values.
 * The values are shown left to right in up to four text cells separated by dividers. getView reads
 * getFieldNums to decide which cells and dividers are visible, then fills the visible cells in
 * order from getFieldValueN().getDisplayValue(). The holder caches the cells, so recycled rows are
 * rebound rather than re-inflated.
 */
package com.garralin.cloudquery_cqhxjs.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CommonValue;

import java.util.List;

public class CloudServiceDetailCommonAnalyzeAdapter extends BaseAdapter {

    private List<CommonValue> commonValues;

    public CloudServiceDetailCommonAnalyzeAdapter(List<CommonValue> commonValues) {
        this.commonValues = commonValues;
    }

    @Override
    public int getCount() {
        return commonValues == null ? 0 : commonValues.size();
    }

    /**
     * Returns the row's CommonValue, and getItemId uses the position as the id. Both expect a
     * position within the list.
     */
    @Override
    public Object getItem(int position) {
        return commonValues.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonAnalyzeViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comon_cloud_detail_table, parent, false);
            holder = new CommonAnalyzeViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CommonAnalyzeViewHolder) convertView.getTag();
        }

        CommonValue commonValue = commonValues.get(position);
        // Each branch sets the visibility of the left and third cells and their dividers, since a
        // recycled view may come from a row with a different count. With two fields, only mid and
        // right show, holding values 1 and 2.
        if(commonValue.getFieldNums() == 2){
            holder.leftText.setVisibility(View.GONE);
            holder.dividerFirst.setVisibility(View.GONE);

            holder.thirdText.setVisibility(View.GONE);
            holder.dividerThird.setVisibility(View.GONE);

            holder.midText.setText(commonValue.getFieldValue1().getDisplayValue());
            holder.rightText.setText(commonValue.getFieldValue2().getDisplayValue());

        }else if(commonValue.getFieldNums() == 3){
            holder.leftText.setVisibility(View.VISIBLE);
            holder.dividerFirst.setVisibility(View.VISIBLE);

            holder.thirdText.setVisibility(View.GONE);
            holder.dividerThird.setVisibility(View.GONE);

            holder.leftText.setText(commonValue.getFieldValue1().getDisplayValue());
            holder.midText.setText(commonValue.getFieldValue2().getDisplayValue());
            holder.rightText.setText(commonValue.getFieldValue3().getDisplayValue());

        }else if(commonValue.getFieldNums() == 4){
            holder.leftText.setVisibility(View.VISIBLE);
            holder.dividerFirst.setVisibility(View.VISIBLE);

            holder.thirdText.setVisibility(View.VISIBLE);
            holder.dividerThird.setVisibility(View.VISIBLE);

            holder.leftText.setText(commonValue.getFieldValue1().getDisplayValue());
            holder.midText.setText(commonValue.getFieldValue2().getDisplayValue());
            holder.thirdText.setText(commonValue.getFieldValue3().getDisplayValue());
            holder.rightText.setText(commonValue.getFieldValue4().getDisplayValue());
        }
        // A count other than 2, 3 or 4 matches no branch, so the row is returned with the text and
        // visibility it already had.
        return convertView;
    }

    class CommonAnalyzeViewHolder {
        private TextView leftText;
        private TextView midText;
        private TextView thirdText;
        private TextView rightText;

        private View dividerFirst, dividerSecond,dividerThird;

        public CommonAnalyzeViewHolder(View convertView) {
            leftText = (TextView)convertView.findViewById(R.id.item_cloud_detail_table_left);
            midText = (TextView)convertView.findViewById(R.id.item_cloud_detail_table_mid);
            thirdText = (TextView)convertView.findViewById(R.id.item_cloud_detail_table_third);
            rightText = (TextView)convertView.findViewById(R.id.item_cloud_detail_table_right);

            dividerFirst = convertView.findViewById(R.id.item_cloud_detail_table_divider_first);
            dividerSecond = convertView.findViewById(R.id.item_cloud_detail_table_divider_second);
            dividerThird = convertView.findViewById(R.id.item_cloud_detail_table_divider_third);
        }
    }

}
