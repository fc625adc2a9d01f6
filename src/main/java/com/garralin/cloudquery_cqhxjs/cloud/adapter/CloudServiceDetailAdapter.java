/*
 * Binds a list of ValueEntity rows into a ListView. Each row shows a color swatch, a name and a
 * formatted value, plus an extra gnfq line when the row is a ZrbhqEntity. getView inflates
 * item_cloudservice_detail only when it has no recycled view, and keeps the child views in a
 * DetailViewHolder stored as the view's tag, so later binds skip the lookups. The adapter holds
 * the list reference it is given, and updateData swaps that reference to show new results.
 */
package com.garralin.cloudquery_cqhxjs.cloud.adapter;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.bean.ValueEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.ZrbhqEntity;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CloudServiceDetailAdapter extends BaseAdapter {
    /**
     * The constructor always overwrites this, possibly with null; getCount treats null as zero
     * rows.
     */
    private List<ValueEntity> entities = new ArrayList<>();

    public CloudServiceDetailAdapter(List<ValueEntity> entities) {
        this.entities = entities;
    }

    @Override
    public int getCount() {
        return entities == null ? 0 : entities.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DetailViewHolder holder;
        if (convertView == null) {
            // Inflating with attachToRoot false lets the ListView add the row itself while still
            // applying the parent's layout params.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloudservice_detail, parent, false);
            holder = new DetailViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DetailViewHolder) convertView.getTag();
        }

        ValueEntity entity = entities.get(position);

        // The entity's colorResId value is passed to ColorDrawable as the color itself, which
        // gives a solid swatch.
        holder.icon.setImageDrawable(new ColorDrawable(entities.get(position).colorResId));
        holder.nameText.setText(entities.get(position).name);
        // The value goes through the shared Constant.DF_CLOUD_RESULT_DISPLAY formatter before
        // display.
        holder.valueText.setText(String.valueOf(Constant.DF_CLOUD_RESULT_DISPLAY.format(entities.get(position).value)));

        // A recycled row may have shown a ZrbhqEntity before, so both branches set gnfqText's
        // visibility.
        if(entity instanceof ZrbhqEntity){
            holder.gnfqText.setVisibility(View.VISIBLE);
            ZrbhqEntity zrbhqEntity = (ZrbhqEntity)entity;
            holder.gnfqText.setText(StringUtil.getString(zrbhqEntity.gnfq,""));
        } else {
            holder.gnfqText.setVisibility(View.GONE);
        }

        holder.firstLine.setVisibility(View.GONE);
        holder.secondLine.setVisibility(View.GONE);
        // The divider appears under every row but the last. With 3 entries, positions 0 and 1 show
        // it and position 2 hides it.
        if (position < entities.size() - 1) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }

        // A selected row gets the literal color int as a flat background. Other rows get the
        // selector drawable back, which matters when a recycled row was last selected.
        if (entities.get(position).isSel) {
            convertView.setBackgroundColor(-3745025);
        } else {
            convertView.setBackgroundResource(R.drawable.bg_lightblue_trans_selector);
        }

        return convertView;
    }

    /**
     * Reassigns the list, then calls notifyDataSetChanged so getCount and getView read the new
     * list on the next layout pass.
     */
    public void updateData(List<ValueEntity> entities) {
        this.entities = entities;
        notifyDataSetChanged();
    }

    class DetailViewHolder {
        ImageView icon;
        TextView nameText;

        TextView gnfqText;

        TextView valueText;

        View firstLine,divider;

        View secondLine;

        TextView qsfxFirstText, qsfxSecondText, qsfxThirdText, qsfxFourthText;

        public DetailViewHolder(View convertView) {
            icon = (ImageView)convertView.findViewById(R.id.item_cloudservice_detail_iv);
            nameText = (TextView)convertView.findViewById(R.id.item_cloudservice_detail_name_tv);
            gnfqText = (TextView)convertView.findViewById(R.id.item_cloudservice_detail_gnfq_tv);
            valueText = (TextView)convertView.findViewById(R.id.item_cloudservice_detail_value_tv);

            firstLine = convertView.findViewById(R.id.item_cloudservice_detail_qsfx_line1);
            secondLine = convertView.findViewById(R.id.item_cloudservice_detail_qsfx_line2);
            qsfxFirstText = (TextView)convertView.findViewById(R.id.item_cloudservice_detail_qsfx_first_tv);
            qsfxSecondText = (TextView)convertView.findViewById(R.id.item_cloudservice_detail_qsfx_second_tv);
            qsfxThirdText = (TextView)convertView.findViewById(R.id.item_cloudservice_detail_qsfx_third_tv);
            qsfxFourthText = (TextView)convertView.findViewById(R.id.item_cloudservice_detail_qsfx_fourth_tv);

            divider = convertView.findViewById(R.id.item_cloudservice_detail_divider);
        }
    }
}
