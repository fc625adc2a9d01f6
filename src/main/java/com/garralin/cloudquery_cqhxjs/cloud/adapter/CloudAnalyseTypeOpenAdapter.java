/*
 * Fills a grid with the tag text of each CloudService. Selected services are shown with the view's
 * selected state and red text, and the others get the view's selected state cleared and its
 * original text colours. The selection itself is read from isSelected on each service; this
 * adapter never changes it.
 */
package com.garralin.cloudquery_cqhxjs.cloud.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;

import java.util.ArrayList;
import java.util.List;

public class CloudAnalyseTypeOpenAdapter extends BaseAdapter {
	private List<CloudService> mCloudServices = new ArrayList<>();

	public CloudAnalyseTypeOpenAdapter(List<CloudService> cloudserviceList) {
		this.mCloudServices = cloudserviceList;
	}

	@Override
	public int getCount() {
		return mCloudServices == null ? 0 : mCloudServices.size();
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
		AnalyseTypeViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_cloud_detail_type_grid, parent, false);
			holder = new AnalyseTypeViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (AnalyseTypeViewHolder) convertView.getTag();
		}
		holder.tagView.setText(mCloudServices.get(position).tag);
		if(mCloudServices.get(position).isSelected) {
			// Both branches set the selected state and the colour, because a recycled cell may
			// carry the other state.
			holder.tagView.setSelected(true);
			holder.tagView.setTextColor(Color.parseColor("#FF0000"));
		} else {
			holder.tagView.setSelected(false);
			holder.tagView.setTextColor(holder.defaultTextColors);
		}
		return convertView;
	}

	class AnalyseTypeViewHolder {
		TextView tagView;
		ColorStateList defaultTextColors;

		public AnalyseTypeViewHolder(View view) {
			tagView = view.findViewById(R.id.tv_cloud_type);
			// Captured when the holder is first built, before any red is applied, so unselected
			// cells can restore the layout's own colours after reuse.
			defaultTextColors = tagView.getTextColors();
		}
	}
}
