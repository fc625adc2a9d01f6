/*
 * Lists one entry's second-level results with their areas. Display row 0 is always a total row,
 * and the data rows follow, shifted down by one. The total area is summed once in the constructor,
 * and each value is formatted with Constant.DF_CLOUD_RESULT_DISPLAY.
 */
package com.garralin.cloudquery_cqhxjs.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.cloud.bean.AggregateSecondEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;

import java.util.List;

/**
 * <h2>调查汇总——各类型汇总结果详情-子页面结果显示 的Adapter</h2>
 * <ul>
 * <li>功能：显示具体的二级结果+面积</li>
 * </ul>
 */
public class CloudAggregateSubAdapter extends BaseAdapter {
	private List<AggregateSecondEntity> secondEntityList;
	/**
	 * Holds the area sum as it stood when the adapter was built; nothing recomputes it later.
	 */
	private double totalMj = 0;

	public CloudAggregateSubAdapter(List<AggregateSecondEntity> entityList) {
		this.secondEntityList = entityList;

		//计算面积总值
		totalMj = 0;
		// A null list leaves the total at 0.
		if (secondEntityList != null) {
			for (AggregateSecondEntity entity : secondEntityList) {
				totalMj += entity.mj;
			}
		}
	}

	@Override
	public int getCount() {
		// A null list still yields one row, the total, showing 0.
		return secondEntityList == null ? 1 : secondEntityList.size()+1;//在总个数列表的基础上多加了一列“合计”的显示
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
		AggregateSubViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_cloud_aggregate_subdetail, parent, false);
			holder = new AggregateSubViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (AggregateSubViewHolder) convertView.getTag();
		}

		// For entries with areas 1.5 and 2.5 there are three rows: row 0 shows "合计" with 4.0
		// formatted, and rows 1 and 2 show the entries.
		if(position == 0) {
			holder.secondLevelView.setText("合计");
			holder.mjView.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(totalMj));
		} else {
			// position - 1 maps a display row back to its list index. A null entry leaves the
			// row's views as they were.
			if (secondEntityList != null && secondEntityList.get(position - 1) != null) {
				AggregateSecondEntity secondEntity = secondEntityList.get(position - 1);
				String name = StringUtil.getString(secondEntity.name, "null", "");
				holder.secondLevelView.setText(name);
				holder.mjView.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(secondEntity.mj));
			}
		}
		return convertView;
	}

	class AggregateSubViewHolder {
		TextView secondLevelView;//第二个要显示的文字，比如‘耕地0101’
		TextView mjView;//要显示的面积
		public AggregateSubViewHolder(View view) {
			secondLevelView = view.findViewById(R.id.item_cloud_aggregate_detail_secondlevel);
			mjView = view.findViewById(R.id.item_cloud_aggregate_detail_mj);
		}
	}
}
