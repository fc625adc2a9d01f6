/*
 * Binds a flat list of cities into rows of the shared offline-map item layout. Each row shows map
 * sizes and state icons, a download status and, while progressVisible is set, a download
 * percentage. States come from OfflineMapStateHelper with the shared OfflineMapUtil, and the
 * static pending-download list on OfflineMapActivity can override the status text. Download-icon
 * clicks go to the download listener and check-icon clicks to the select listener; both are
 * skipped while unset. Binding can write a not-checkable status into the city objects, which the
 * check icon then shows.
 */
package com.garralin.cloudquery_cqhxjs.offline.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.offline.OfflineMapActivity;
import com.garralin.cloudquery_cqhxjs.offline.OfflineMapStateHelper;
import com.garralin.cloudquery_cqhxjs.util.OfflineMapUtil;

import garralin.tdtlibrary.offline.SelfCity;
import garralin.tdtlibrary.offline.TOfflineMapInfo;
import garralin.tdtlibrary.offline.TOfflineMapManager;
import garralin.tdtlibrary.util.CollectionUtil;

import java.util.List;
import java.util.Map;

public class CityListAdapter extends BaseAdapter {

	/**
	 * Stored by reference; a null or empty list gives zero rows.
	 */
	private List<SelfCity> cities;
	private boolean progressVisible = false;
	private boolean selectable = false;
	private OfflineMapActivity.MapSelectListener downloadListener;
	private OfflineMapActivity.SelfCityListener selectListener;
	private OfflineMapUtil mapUtil;
	
	public CityListAdapter(List<SelfCity> cities, OfflineMapUtil mapUtil) {
		this.cities = cities;
		this.mapUtil = mapUtil;

	}

	public void setDownloadListener(OfflineMapActivity.MapSelectListener downloadListener) {
		this.downloadListener = downloadListener;
	}
	
	public void setSelectListener(OfflineMapActivity.SelfCityListener selectListener) {
		this.selectListener = selectListener;
	}

	/**
	 * Replaces the list and notifies the view so all visible rows are bound again.
	 */
	public void setCities(List<SelfCity> cities) {
		this.cities = cities;
		notifyDataSetChanged();
	}


	/**
	 * No notify is issued here, so the progress display changes only at the next rebind.
	 */
	public void setProgressVisible(boolean visible) {
		progressVisible = visible;
	}
	
	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
		notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		return CollectionUtil.isEmpty(cities) ? 0 : cities.size();
	}

	@Override
	public Object getItem(int position) {		
		return CollectionUtil.isEmpty(cities)?null:cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled view carries its holder in the tag. Every control below is reset because a
		// reused row still shows the previous city's values.
		CityViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.item_offlinemap,
					parent, false);
			holder = new CityViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CityViewHolder) convertView.getTag();
		}
	
		// The last row hides its divider; all other rows show one.
		if(position==cities.size()-1){
			holder.divider.setVisibility(View.GONE);
		}else{
			holder.divider.setVisibility(View.VISIBLE);
		}
		
		final TOfflineMapManager.City mapCity = cities.get(position).getCity();
		holder.areaNameText.setText(mapCity.getName());

		boolean vectorAvailable = OfflineMapStateHelper.hasVectorMap(mapCity);
		
		if (vectorAvailable){
			TOfflineMapInfo info=OfflineMapStateHelper.getVectorInfo(mapCity,this.mapUtil);
			holder.vmapText.setText("矢量地图"+info.getSize()/(1024*1024)+"M");
			holder.vmapIcon.setImageResource(OfflineMapStateHelper.getStateIcon(info.getState()));
		}else {
			holder.vmapText.setText("无矢量地图");
			holder.vmapIcon.setImageResource(R.drawable.circle_gray);
		}

		boolean imageAvailable = OfflineMapStateHelper.hasImageMap(mapCity);

		if (imageAvailable) {
			TOfflineMapInfo info=OfflineMapStateHelper.getImageInfo(mapCity, this.mapUtil);
			holder.imapText.setText("影像地图" + info.getSize()/(1024*1024)+ "M");
			holder.imapIcon.setImageResource(OfflineMapStateHelper
					.getStateIcon(info.getState()));
		} else {
			holder.imapText.setText("无影像地图");
			holder.imapIcon.setImageResource(R.drawable.circle_gray);
		}

		//获取地图状态
		int state = OfflineMapStateHelper.getCityState(mapCity,this.mapUtil);
		
		// Only state 0 leaves the check status untouched, and it shows the download icon. State -1
		// hides the status and the icon. Every other state shows the helper's text and colour.
		// Both -1 and the other states mark the city not checkable, before the selectable block
		// reads it.
		switch (state) {
		case -1:
			cities.get(position).setCheckStatus(TOfflineMapInfo.CheckStatus.NOTCHECKABLE);
			holder.downloadStatusText.setVisibility(View.GONE);
			holder.downloadIcon.setVisibility(View.GONE);
			break;
		case 0:
			holder.downloadStatusText.setVisibility(View.GONE);
			holder.downloadIcon.setVisibility(View.VISIBLE);
			break;
		default:
			cities.get(position).setCheckStatus(TOfflineMapInfo.CheckStatus.NOTCHECKABLE);
			holder.downloadStatusText.setVisibility(View.VISIBLE);
			holder.downloadIcon.setVisibility(View.GONE);
			holder.downloadStatusText.setText(OfflineMapStateHelper.getStateText(state));
			holder.downloadStatusText.setTextColor(OfflineMapStateHelper
					.getStateColor(state));
			break;
		}

		// This runs after the switch, so a name match in the pending list replaces the label text
		// and colour. Visibility is left as the switch set it.
		if(OfflineMapActivity.pendingDownloads!=null && OfflineMapActivity.pendingDownloads.size()>0){
			List<Map<Integer, Object>> maList = OfflineMapActivity.pendingDownloads;
			for(Map<Integer, Object> ma:maList){
				if(((String) ma.get(0)).equals(mapCity.getName())){
					holder.downloadStatusText.setText("等待中");
					holder.downloadStatusText.setTextColor(0xff3186fd);
				}
			}
		}
		
		// Progress appears only when progressVisible is set and the city state is 1 or 2. It is
		// reset to 0 first so a recycled row does not keep another city's percentage.
		if (progressVisible) {
			if ( state == 1 || state == 2) {
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressText.setVisibility(View.VISIBLE);
				updateProgress(0, holder.progressText, holder.progressBar);
				
				TOfflineMapInfo vectorInfo=null;
				TOfflineMapInfo imageInfo=null;
				vectorInfo= OfflineMapStateHelper.getVectorInfo(mapCity,this.mapUtil);
				imageInfo = OfflineMapStateHelper.getImageInfo(mapCity,this.mapUtil);
				
				// Vector info is preferred when the city has a vector map with a name and a
				// nonzero downloaded size. Otherwise image info is used under the same test. The
				// chosen info must itself be in state 1 or 2, or the bar stays at 0.
				if(vectorAvailable&&(vectorInfo.getMapName() !=null)&&vectorInfo.getDownloadedSize()!=0){
					System.out.println("--->-->-type-->"+vectorInfo);
					if(vectorInfo.getState() == 1 || vectorInfo.getState() == 2){
						// The percentage is computed as a float and then truncated. For example,
						// 3000000 of 12000000 bytes gives 25.0, shown as 25%; 7.9 would show as
						// 7%.
						float mCurrent = (float) 100.00 * vectorInfo.getDownloadedSize() / vectorInfo.getSize();
						Log.i("haha", mapCity.getName()+"已下载"+mCurrent);
						updateProgress((int) mCurrent, holder.progressText,
								holder.progressBar);
					}
				}else if((imageAvailable&&(imageInfo.getMapName() !=null)&&imageInfo.getDownloadedSize()!=0)){
					System.out.println("--->-->-type-2->"+imageInfo);
					if(imageInfo.getState() == 1 || imageInfo.getState() == 2){
						float mCurrent = (float) 100.00 * imageInfo.getDownloadedSize() / imageInfo.getSize();
						Log.i("haha", mapCity.getName()+"已下载"+mCurrent);
						updateProgress((int) mCurrent, holder.progressText,
								holder.progressBar);
					}
				}
			} else {
				holder.progressBar.setVisibility(View.GONE);
				holder.progressText.setVisibility(View.GONE);
			}
		} else {
			holder.progressBar.setVisibility(View.GONE);
			holder.progressText.setVisibility(View.GONE);
		}
		
		// Set again on every bind so the click uses this row's city.
		holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(downloadListener!=null){
					downloadListener.onCitySelected(mapCity);
				}
			}
		});
		
		if (selectable) {
			holder.checkIcon.setVisibility(View.VISIBLE);
			holder.leftView.setVisibility(View.GONE);
			holder.checkIcon.setImageResource(OfflineMapStateHelper.getCheckIcon(cities.get(position).getCheckStatus()));
		}else {
			holder.leftView.setVisibility(View.VISIBLE);
			holder.checkIcon.setVisibility(View.GONE);
		}
		
		// The city is read from cities at click time, so the click follows whatever list is
		// current when the user taps.
		holder.checkIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(selectListener!=null){
					selectListener.onSelfCityChanged(cities.get(position));
				}
			}
		});
		
		// Flat rows never show the expand arrow.
		holder.arIcon.setVisibility(View.GONE);
		
		return convertView;
	}

	/**
	 * Puts the same integer on the bar and in the text, which shows it followed by a percent sign.
	 */
	private void updateProgress(int mCurrent, TextView text, ProgressBar pb) {
		pb.setProgress(mCurrent);
		text.setText(mCurrent+"%");
	}

	/**
	 * Holds the item layout's views, including the progress bar and text, looked up once per
	 * inflated row.
	 */
	class CityViewHolder {
		View leftView;
		ImageView checkIcon;
		TextView areaNameText;
		ImageView arIcon;
		ImageView vmapIcon;
		TextView vmapText;
		ImageView imapIcon;
		TextView imapText;
		TextView downloadStatusText;
		ImageView downloadIcon;
		View divider;
		 ProgressBar progressBar;
		 TextView  progressText;
		public CityViewHolder(View view) {	
			leftView = view.findViewById(R.id.offlinemap_left_view);
			this.checkIcon = (ImageView) view.findViewById(R.id.offlinemap_iv_check);
			this.areaNameText = (TextView) view.findViewById(R.id.offlinemap_tv_area_name);
			this.arIcon = (ImageView) view.findViewById(R.id.offlinemap_iv_ar);
			this.vmapIcon = (ImageView) view.findViewById(R.id.offlinemap_iv_vmap);
			this.vmapText = (TextView) view.findViewById(R.id.offlinemap_tv_vmap);
			this.imapIcon = (ImageView) view.findViewById(R.id.offlinemap_iv_imap);
			this.imapText = (TextView) view.findViewById(R.id.offlinemap_tv_imap);
			this.downloadStatusText = (TextView) view.findViewById(R.id.offlinemap_tv_download_status);
			this.downloadIcon = (ImageView) view.findViewById(R.id.offlinemap_iv_download);
			this.divider = view.findViewById(R.id.offlinemap_divider);
			 progressBar = (ProgressBar) view.findViewById(R.id.offlinemap_pb);
			 progressText = (TextView) view.findViewById(R.id.offlinemap_tv_progress);
		}
	}
}
