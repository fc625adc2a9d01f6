/*
 * A ListView adapter with one row for each first-level summary entry. Each row shows the entry's
 * name and a nested MyListView, which gets a new CloudAggregateSubAdapter for that entry's
 * second-level results every time the row is bound. updateData swaps the whole list and redraws. A
 * null list is shown as empty.
 */
package com.garralin.cloudquery_cqhxjs.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.cloud.bean.AggregateFirstEntity;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.view.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * <h2>调查汇总——各分析类型的具体分析结果的Adapter</h2>
 * <ul>
 * <li>使用方法：具体分析结果列表采用ListView展示，每个item又有一个ListView进行子页面的展示。</li>
 * <li>需要用到 {@link CloudAggregateSubAdapter} 进行设置</li>
 * </ul>
 */
public class CloudAggregateDetailAdapter extends BaseAdapter {
	/**
	 * The empty list is replaced by whatever the constructor receives, which may be null; getCount
	 * treats null as zero rows.
	 */
	private List<AggregateFirstEntity> firstEntityList = new ArrayList<>();
	public CloudAggregateDetailAdapter(List<AggregateFirstEntity> firstList) {
		this.firstEntityList = firstList;
	}

	@Override
	public int getCount() {
		return firstEntityList == null ? 0 : firstEntityList.size();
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
		AggregateDetailViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_cloud_aggregate_detail_table, parent, false);
			holder = new AggregateDetailViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (AggregateDetailViewHolder) convertView.getTag();
		}
		String name = StringUtil.getString(firstEntityList.get(position).name, "null", "");
		// Names of exactly four characters are split two and two over two lines, so "基本农田" is
		// shown as "基本" above "农田". Any other length is shown unchanged.
		if(name.length() == 4) {
			holder.firstLevelView.setText(name.substring(0,  2) + "\n" + name.substring(2));
		} else {
			holder.firstLevelView.setText(name);
		}
		// A new sub-adapter is built on each bind, so a recycled row never keeps the nested
		// results of its previous entry.
		CloudAggregateSubAdapter adapter = new CloudAggregateSubAdapter(firstEntityList.get(position).secondEntities);
		holder.contentList.setAdapter(adapter);
		return convertView;
	}

	class AggregateDetailViewHolder {
		private TextView firstLevelView;//第一个要显示的文字，比如‘11基本农田’，中间要换一个行
		private MyListView contentList;
		public AggregateDetailViewHolder(View view) {
			firstLevelView = view.findViewById(R.id.item_cloud_aggregate_detail_firstlevel);
			contentList = view.findViewById(R.id.item_cloud_aggregate_detail_content);
		}
	}

	/**
	 * 更新数据
	 * @param list 数据列表
	 */
	public void updateData(List<AggregateFirstEntity> list) {
		// The list reference is kept as given, not copied, so later changes to it show up on the
		// next redraw.
		this.firstEntityList = list;
		notifyDataSetChanged();
	}
}
