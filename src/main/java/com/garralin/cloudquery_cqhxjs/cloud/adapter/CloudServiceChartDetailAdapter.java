/*
 * Binds a list of ValueEntity rows for an analysis result chart. Each row shows a colour swatch,
 * the entry's name and its formatted value. The extra functional-zone text is shown only for
 * ZrbhqEntity rows. Every row except the last gets a divider, and selected rows get a fixed
 * highlight background. The two ownership result lines are hidden in every row. Each visibility is
 * set in both directions because rows are recycled.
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

public class CloudServiceChartDetailAdapter extends BaseAdapter {
	private List<ValueEntity> entities = new ArrayList<>();

	public CloudServiceChartDetailAdapter(List<ValueEntity> entities) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChartDetailViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_cloudservice_detail, parent, false);
			holder = new ChartDetailViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ChartDetailViewHolder) convertView.getTag();
		}

		ValueEntity valueEntity = entities.get(position);

		// ColorDrawable reads the int as a packed ARGB colour, so colorResId must hold a colour
		// value rather than a resource id.
		holder.iconView.setImageDrawable(new ColorDrawable(entities.get(position).colorResId));
		holder.nameView.setText(entities.get(position).name);
		holder.valueView.setText(String.valueOf(Constant.DF_CLOUD_RESULT_DISPLAY.format(entities.get(position).value)));
		// ZrbhqEntity rows are the only ones that show the zone text; all other rows hide that
		// view.
		if(valueEntity instanceof ZrbhqEntity) {
			holder.gnfqView.setVisibility(View.VISIBLE);
			ZrbhqEntity zrbhqEntity = (ZrbhqEntity) valueEntity;
			// A missing zone value goes through StringUtil.getString with "" before it is
			// displayed.
			holder.gnfqView.setText(StringUtil.getString(zrbhqEntity.gnfq, ""));
		} else {
			holder.gnfqView.setVisibility(View.GONE);
		}

		//权属分析结果行不显示
		holder.qsfxLine1.setVisibility(View.GONE);
		holder.qsfxLine2.setVisibility(View.GONE);

		// With three entries, rows 0 and 1 show the divider and row 2 hides it, so no line follows
		// the last row.
		if(position < entities.size()-1) {
			holder.dividerView.setVisibility(View.VISIBLE);
		} else {
			holder.dividerView.setVisibility(View.GONE);
		}

		//设置选中color
		if (entities.get(position).isSel) {
			// Selected rows get a solid light blue; the else branch puts the drawable background
			// back for rows that were highlighted before reuse.
			convertView.setBackgroundColor(0xFFC6DAFF);
		} else {
			convertView.setBackgroundResource(R.drawable.bg_lightblue_trans_selector);
		}
		return convertView;
	}

	class ChartDetailViewHolder {
		ImageView iconView;//要显示分析类型的颜色
		TextView nameView;//要显示分析类型的名称
		TextView gnfqView;//要显示重要分区的综合类型，只有在重要分区分析结果展示的时候才会显示，其余界面均不显示
		TextView valueView;//要显示分析类型的面积的数值

		View qsfxLine1;//显示权属分析结果的第一行
		View qsfxLine2;//显示权属分析结果的第二行
		TextView qsfxFirstView;//要显示权属分析结果的数值
		TextView qsfxSecondView;//要显示权属分析结果的数值
		TextView qsfxThirdView;//要显示权属分析结果的数值
		TextView qsfxFourthView;//要显示权属分析结果的数值

		View dividerView;//显示是一个线条控件，不显示分析结果

		public ChartDetailViewHolder(View view) {
			iconView = (ImageView) view
					.findViewById(R.id.item_cloudservice_detail_iv);
			nameView = (TextView) view
					.findViewById(R.id.item_cloudservice_detail_name_tv);
			gnfqView = view.findViewById(R.id.item_cloudservice_detail_gnfq_tv);
			valueView = (TextView) view
					.findViewById(R.id.item_cloudservice_detail_value_tv);
			qsfxLine1 = view.findViewById(R.id.item_cloudservice_detail_qsfx_line1);
			qsfxLine2 = view.findViewById(R.id.item_cloudservice_detail_qsfx_line2);
			qsfxFirstView = view.findViewById(R.id.item_cloudservice_detail_qsfx_first_tv);
			qsfxSecondView = view.findViewById(R.id.item_cloudservice_detail_qsfx_second_tv);
			qsfxThirdView = view.findViewById(R.id.item_cloudservice_detail_qsfx_third_tv);
			qsfxFourthView = view.findViewById(R.id.item_cloudservice_detail_qsfx_fourth_tv);
			dividerView = view.findViewById(R.id.item_cloudservice_detail_divider);
		}
	}

	public void updateData(List<ValueEntity> list) {
		// Replaces the list reference and redraws; getCount treats a null list as empty.
		this.entities = list;
		notifyDataSetChanged();
	}
}
