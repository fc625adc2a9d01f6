/*
 * Lists cloud analysis requests. Each row shows the request number, the request time, a favourite
 * icon and a status text. Taps on the favourite icon are passed to an optional
 * OnCloudClickListener. The listener's request method is never called from this adapter.
 * updateData swaps the list reference and redraws.
 */
package com.garralin.cloudquery_cqhxjs.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;

import java.util.ArrayList;
import java.util.List;

public class CloudServiceAdapter extends BaseAdapter {
	private List<CloudService> listCloudService = new ArrayList<>();
	private OnCloudClickListener mOnCloudClickListener;

	/**
	 * Callbacks for the host; only changeFavoriteState is triggered from getView.
	 */
	public interface OnCloudClickListener {
		void request(CloudService entity);

		void changeFavoriteState(CloudService entity);
	};

	public void setOnCloudClickListener(OnCloudClickListener li) {
		this.mOnCloudClickListener = li;
	}

	public CloudServiceAdapter(Context context,
			List<CloudService> cloudServices) {
		this.listCloudService = cloudServices;
	}

	@Override
	public int getCount() {
		return listCloudService == null ? 0 : listCloudService.size();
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
		ServiceViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_cloudservice, parent, false);
			holder = new ServiceViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ServiceViewHolder) convertView.getTag();
		}
		holder.numView.setText(listCloudService.get(position).bh);
		// A null time is shown as blank text, which also clears text left from a recycled row.
		if (listCloudService.get(position).requestTime == null) {
			holder.timeView.setText("");
		} else {
			holder.timeView
					.setText(listCloudService.get(position).requestTime);
		}
		if (listCloudService.get(position).isFavorite) {
			holder.favoriteView.setImageResource(R.drawable.icon_favorite);
		} else {
			holder.favoriteView.setImageResource(R.drawable.icon_favorite_none);
		}

		// state 1: finished, state 3: failed, otherwise still analysing
		if (listCloudService.get(position).state == 1) {
			// The finished and failed states share the same red text colour.
			holder.stateView.setText("完成");
			holder.stateView.setTextColor(0xFFF23030);
		} else if (listCloudService.get(position).state == 3) {
			holder.stateView.setText("分析失败");
			holder.stateView.setTextColor(0xFFF23030);
		} else {
			holder.stateView.setText("分析中");
			// The blue colour is looked up from the parent's resources on every bind.
			holder.stateView
					.setTextColor(parent.getContext().getResources().getColor(R.color.blue2));
		}
		
		// A new listener is set on each bind, so a recycled icon always reports the item at its
		// current position.
		holder.favoriteView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// With no listener set, favourite taps do nothing.
				if(mOnCloudClickListener != null)
					mOnCloudClickListener.changeFavoriteState(listCloudService.get(position));
			}
			
		});
		return convertView;
	}

	class ServiceViewHolder {
		TextView numView, timeView, stateView;
		ImageView favoriteView;

		public ServiceViewHolder(View view) {
			numView = (TextView) view.findViewById(R.id.item_cloudservice_num);
			timeView = (TextView) view
					.findViewById(R.id.item_cloudservice_time);
			stateView = (TextView) view
					.findViewById(R.id.item_cloudservice_state);
			favoriteView = (ImageView) view
					.findViewById(R.id.item_cloudservice_favorite);
		}
	}

	public void updateData(List<CloudService> data) {
		// The given list is kept as is; a null list shows as empty.
		this.listCloudService = data;
		notifyDataSetChanged();
	}
}
