/*
 * Binds administrative map sets and their cities into a two-level expandable list. Each set is a
 * group row and each city is a child row; both are inflated from the same item layout and told
 * apart by background colour and the expand arrow. Every row reads its download and check state
 * through OfflineMapStateHelper, using the shared OfflineMapUtil. The static pending-download list
 * on OfflineMapActivity can override a child's status text. Clicks go to the download listener,
 * the select listener or the see-map callback, and each is ignored while unset.
 */
package com.garralin.cloudquery_cqhxjs.offline.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.offline.OfflineMapActivity;
import com.garralin.cloudquery_cqhxjs.offline.OfflineMapStateHelper;
import com.garralin.cloudquery_cqhxjs.util.OfflineMapUtil;

import garralin.tdtlibrary.offline.SelfCity;
import garralin.tdtlibrary.offline.SelfMapAdminSet;
import garralin.tdtlibrary.offline.TOfflineMapInfo;
import garralin.tdtlibrary.offline.TOfflineMapManager;
import garralin.tdtlibrary.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AreaExpandableAdapter extends BaseExpandableListAdapter {
	/**
	 * Backing list of groups. It is stored as given, and a null or empty list gives zero groups
	 * and zero children.
	 */
	private List<SelfMapAdminSet> groups;
	/**
	 * Only getGroupView reads this flag; child rows ignore it. When false, group rows hide the
	 * status text, the see-map link and the download icon.
	 */
	private boolean progressVisible = false;
	/**
	 * When true, both kinds of row show the check icon in place of the left spacer view.
	 */
	private boolean selectable = false;
	/**
	 * Receives download-icon clicks for sets and cities and taps on a child row body. It may stay
	 * null.
	 */
	private OfflineMapActivity.MapSelectListener downloadListener;
	private OfflineMapActivity.SelfCityListener selectListener;
	/**
	 * Shared source passed to every OfflineMapStateHelper lookup for sizes and states.
	 */
	private OfflineMapUtil mapUtil;
	private CityCallback callback;
	
	/**
	 * The list is kept by reference, so later changes to it appear when rows are next bound.
	 */
	public AreaExpandableAdapter(List<SelfMapAdminSet> adminSet, OfflineMapUtil mapUtil) {

		this.groups = adminSet;
		this.mapUtil = mapUtil;
	}

	public void setDownloadListener(OfflineMapActivity.MapSelectListener downloadListener) {
		this.downloadListener = downloadListener;
	}
	
	public void setSelectListener(OfflineMapActivity.SelfCityListener selectListener) {
		this.selectListener = selectListener;
	}

	public void setCallback(CityCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Replaces the list and notifies the view so that every visible row is bound again.
	 */
	public void setGroups(List<SelfMapAdminSet> groups) {
		this.groups = groups;
		notifyDataSetChanged();
	}

	/**
	 * No notify is issued here, so the new value appears only at the next rebind, for example
	 * after setGroups or setSelectable.
	 */
	public void setProgressVisible(boolean visible) {
		progressVisible = visible;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
		notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns null instead of throwing when there are no groups or the group has no cities. A
		// childPosition past the end still throws from get.
		if(CollectionUtil.isEmpty(groups)){
			return null;
		}
		ArrayList<SelfCity> cities=groups.get(groupPosition).getSelfCities();
		if(CollectionUtil.isEmpty(cities)){
			return null;
		}
		return cities.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions only; hasStableIds returns false, so the list does not rely on them
		// across data changes.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// A recycled row keeps its holder in the view tag. Every visibility, text and listener
		// below is set again because a reused view still shows the previous row's values.
		AreaViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.item_offlinemap,
					parent, false);
			holder = new AreaViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (AreaViewHolder) convertView.getTag();
		}
		// Children get the main background colour; groups get white on the same layout.
		holder.itemLayout.setBackgroundResource(R.color.main_background);
		holder.leftView.setBackgroundResource(R.color.main_background);
		final SelfCity spaceCity = groups.get(groupPosition).getSelfCities().get(childPosition);
		final TOfflineMapManager.City mapCity=spaceCity.getCity();
		holder.areaNameText.setText(mapCity.getName());
		
		
		//获取地图状态
		int state = OfflineMapStateHelper.getCityState(mapCity,this.mapUtil);
		// The city state picks the controls. -1 hides the status text, see-map link and download
		// icon, and marks the city not checkable. 0 shows only the download icon. 3 marks the city
		// not checkable, and 3 and all other values show the status text and see-map link with the
		// helper's text and colour. These writes change the data object and come before the
		// selectable block, so its check icon reflects them.
		switch (state) {
		case -1:
			spaceCity.setCheckStatus(TOfflineMapInfo.CheckStatus.NOTCHECKABLE);
			holder.downloadStatusText.setVisibility(View.GONE);
			holder.seeMapText.setVisibility(View.GONE);
			holder.downloadIcon.setVisibility(View.GONE);
			break;
		case 0:
			holder.downloadStatusText.setVisibility(View.GONE);
			holder.seeMapText.setVisibility(View.GONE);
			holder.downloadIcon.setVisibility(View.VISIBLE);
			break;
		case 3:
			spaceCity.setCheckStatus(TOfflineMapInfo.CheckStatus.NOTCHECKABLE);
			holder.downloadStatusText.setVisibility(View.VISIBLE);
			holder.seeMapText.setVisibility(View.VISIBLE);
			holder.downloadIcon.setVisibility(View.GONE);
			holder.downloadStatusText.setText(OfflineMapStateHelper.getStateText(state));
			holder.downloadStatusText.setTextColor(OfflineMapStateHelper
					.getStateColor(state));
		default:
			holder.downloadStatusText.setVisibility(View.VISIBLE);
			holder.seeMapText.setVisibility(View.VISIBLE);
			holder.downloadIcon.setVisibility(View.GONE);
			holder.downloadStatusText.setText(OfflineMapStateHelper.getStateText(state));
			holder.downloadStatusText.setTextColor(OfflineMapStateHelper
					.getStateColor(state));
			break;
		}

		// This runs after the switch so a queued download takes over the label. It compares each
		// pending entry's value under key 0 with this city's name. A match replaces the status
		// text with the waiting label and a fixed colour. Visibility is not changed, so in states
		// -1 and 0 the label stays hidden.
		if(OfflineMapActivity.pendingDownloads!=null && OfflineMapActivity.pendingDownloads.size()>0){
			List<Map<Integer, Object>> maList = OfflineMapActivity.pendingDownloads;
			for(Map<Integer, Object> ma:maList){
				if(((String) ma.get(0)).equals(mapCity.getName())){
					holder.downloadStatusText.setText("等待中");
					holder.downloadStatusText.setTextColor(0xff3186fd);
				}
			}
		}
		
		boolean vectorAvailable = false;
		boolean imageAvailable = false;
		
		// Each map kind shows its size and the helper's state icon, or a placeholder text and a
		// grey circle when the city has no map of that kind.
		vectorAvailable = OfflineMapStateHelper.hasVectorMap(mapCity);
		
		if (vectorAvailable){
			TOfflineMapInfo info=OfflineMapStateHelper.getVectorInfo(mapCity, this.mapUtil);
			holder.vmapText.setText("矢量地图"+info.getSize()/(1024*1024)+"M");
			holder.vmapIcon.setImageResource(OfflineMapStateHelper
					.getStateIcon(info.getState()));
			Log.i("offlinemap--msg", mapCity+"info.getState()="+info.getState());
		}else {
			holder.vmapText.setText("无矢量地图");
			holder.vmapIcon.setImageResource(R.drawable.circle_gray);
		}

		imageAvailable= OfflineMapStateHelper.hasImageMap(mapCity);

		if (imageAvailable){
			TOfflineMapInfo info=OfflineMapStateHelper.getImageInfo(mapCity, this.mapUtil);
			holder.imapText.setText("影像地图"+info.getSize()/(1024*1024)+"M");
			holder.imapIcon.setImageResource(OfflineMapStateHelper
					.getStateIcon(info.getState()));
			
			// When an image map exists, this overrides the switch: the see-map link shows only if
			// the image info state is 3, whatever the city state. Without an image map, the
			// switch's choice stands.
			if(info.getState() == 3){
				holder.seeMapText.setVisibility(View.VISIBLE);
			}else{
				holder.seeMapText.setVisibility(View.GONE);
			}
		}else {
			holder.imapText.setText("无影像地图");
			holder.imapIcon.setImageResource(R.drawable.circle_gray);
		}
		
		
		// Listeners are set again on every bind so they capture this row's city rather than the
		// city a recycled view showed before.
		holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(downloadListener!=null){
					downloadListener.onCitySelected(mapCity);
				}
			}
		});
		
		holder.seeMapText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(callback!=null){
					callback.onCityAction(mapCity); 
				}
			}
		});
		
		if (selectable) {
			holder.checkIcon.setVisibility(View.VISIBLE);
			holder.leftView.setVisibility(View.GONE);

			holder.checkIcon.setImageResource(OfflineMapStateHelper.getCheckIcon(spaceCity.getCheckStatus()));
		}else {
			holder.checkIcon.setVisibility(View.GONE);
			holder.leftView.setVisibility(View.VISIBLE);
		}
		
		// The city is read from groups at click time, so it comes from whichever list is current
		// then, not from the spaceCity captured at bind time.
		holder.checkIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(selectListener!=null){
					selectListener.onSelfCityChanged(groups.get(groupPosition).getSelfCities().get(childPosition));
				}
				
			}
		});
		
		// A tap on the row body toggles the city. This is separate from the download icon, which
		// calls onCitySelected.
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(downloadListener!=null){
					downloadListener.onCityToggled(mapCity);
				}
			}
		});
		
		// Child rows never show the expand arrow.
		holder.arIcon.setVisibility(View.GONE);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if(CollectionUtil.isEmpty(groups)){
			return 0;
		}
		ArrayList<SelfCity> cities=groups.get(groupPosition).getSelfCities();
		if(CollectionUtil.isEmpty(cities)){
			return 0;
		}
		return cities.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return CollectionUtil.isEmpty(groups)?null:groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return CollectionUtil.isEmpty(groups)?0:groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		
		
		// With no groups, no view is built and null is returned.
		if(CollectionUtil.isEmpty(groups)){
			return null;
		}
		AreaViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.item_offlinemap,
					parent, false);
			holder = new AreaViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (AreaViewHolder) convertView.getTag();
		}
		
		SelfMapAdminSet adminset=null;
		
		// The name, city list, sizes and states shown come from the online set whose name equals
		// this group's name. The check icon and its click still use the element of groups. If no
		// online set has that name, null is returned.
		for(SelfMapAdminSet onlineSet : OfflineMapUtil.getOnLineSelfMapAdminSets()){
			if(onlineSet.getName().equals(groups.get(groupPosition).getName())){
				adminset=onlineSet;
				break;
			}
		}
		if (adminset==null) {
		    return null;
	    }
		holder.areaNameText.setText(adminset.getName());
		
		holder.itemLayout.setBackgroundResource(R.color.white);
		holder.leftView.setBackgroundResource(R.color.white);

		if (isExpanded) {
			holder.arIcon.setImageResource(R.drawable.icon_ar_up);
		} else {
			holder.arIcon.setImageResource(R.drawable.icon_ar_down);
		}

		// The last group shows its divider only while expanded, which separates it from its
		// children. Every other group always shows a divider.
		if (groupPosition == groups.size()-1) {
			// 如果是展开状态，最后一个记录之后的空间加个分割线
			if (isExpanded) {
				holder.divider.setVisibility(View.VISIBLE);
			} else {
				holder.divider.setVisibility(View.GONE);
			}
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}
		
		ArrayList<SelfCity>  selfcities=adminset.getSelfCities();
		
		// An online set with no cities shows both placeholders and hides every status control.
		if (CollectionUtil.isEmpty(selfcities)) {
			holder.vmapText.setText("无矢量地图");
			holder.vmapIcon.setImageResource(R.drawable.circle_gray);
			holder.imapText.setText("无影像地图");
			holder.imapIcon.setImageResource(R.drawable.circle_gray);
			holder.downloadStatusText.setVisibility(View.GONE);
			holder.seeMapText.setVisibility(View.GONE);
			holder.downloadIcon.setVisibility(View.GONE);
		}else {
			long vmapSize=0;
			
			long imapSize=0;
			
			// Adds up vector and image sizes over all cities, skipping any null info. Example:
			// vector sizes of 3145728 and 2097152 bytes give 5242880, shown as 5M. Long division
			// truncates, so a total under 1048576 bytes shows 0M but still counts as present.
			for (SelfCity selfCity : selfcities) {
				TOfflineMapInfo vmapInfo=OfflineMapStateHelper.getVectorInfo(selfCity.getCity(), this.mapUtil);
				
				TOfflineMapInfo imapInfo=OfflineMapStateHelper.getImageInfo(selfCity.getCity(), this.mapUtil);
				
				if (vmapInfo!=null) {
					vmapSize+=vmapInfo.getSize();
				}
				
				if (imapInfo!=null) {
					imapSize+=imapInfo.getSize();
				}
			}
			
			// Only a zero total is treated as having no map of that kind.
			if (vmapSize==0) {
				holder.vmapText.setText("无矢量地图");
				holder.vmapIcon.setImageResource(R.drawable.circle_gray);
			}else {
				holder.vmapText.setText("矢量地图"+vmapSize/(1024*1024)+"M");
			}
			
			if (imapSize==0) {
				holder.imapText.setText("无影像地图");
				holder.imapIcon.setImageResource(R.drawable.circle_gray);
			}else {
				holder.imapText.setText("影像地图"+imapSize/(1024*1024)+"M");
			}
			
			//获取空间地图集状态
			int vectorStat=OfflineMapStateHelper.getSetState(adminset, 2, this.mapUtil);
			int imageStat=OfflineMapStateHelper.getSetState(adminset, 1, this.mapUtil);
			
			holder.vmapIcon.setImageResource(OfflineMapStateHelper.getStateIcon(vectorStat));
			holder.imapIcon.setImageResource(OfflineMapStateHelper.getStateIcon(imageStat));


			// The merged state chooses the controls: -1 hides all three, 0 shows only the download
			// icon, and any other value shows the helper's status text and colour.
			if (progressVisible) {
				int state = OfflineMapStateHelper.mergeStates(vectorStat, imageStat);

				switch (state) {
				case -1:
					holder.downloadStatusText.setVisibility(View.GONE);
					holder.seeMapText.setVisibility(View.GONE);
					holder.downloadIcon.setVisibility(View.GONE);
					break;
				case 0:
					holder.downloadStatusText.setVisibility(View.GONE);
					holder.seeMapText.setVisibility(View.GONE);
					holder.downloadIcon.setVisibility(View.VISIBLE);
					break;
				default:
					holder.downloadIcon.setVisibility(View.GONE);
					holder.downloadStatusText.setVisibility(View.VISIBLE);
					holder.downloadStatusText.setText(OfflineMapStateHelper.getStateText(state));
					holder.downloadStatusText.setTextColor(OfflineMapStateHelper.getStateColor(state));
					break;
				}
			}else {
				holder.downloadStatusText.setVisibility(View.GONE);
				holder.seeMapText.setVisibility(View.GONE);
				holder.downloadIcon.setVisibility(View.GONE);
			}
		}
		
		// A final copy so the click listener can capture the matched online set.
		final SelfMapAdminSet selectedSet = adminset;
		holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(downloadListener!=null){
					downloadListener.onSetSelected(selectedSet);
				}
			}
		});
		
		// The check icon reflects the check status of the element in groups, not of the matched
		// online set.
		if (selectable) {
			holder.checkIcon.setVisibility(View.VISIBLE);
			holder.leftView.setVisibility(View.GONE);

			holder.checkIcon.setImageResource(OfflineMapStateHelper.getCheckIcon(groups.get(groupPosition).getCheckStatus()));
		}else {
			holder.checkIcon.setVisibility(View.GONE);
			holder.leftView.setVisibility(View.VISIBLE);
		}
		

		holder.checkIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(selectListener!=null){
					selectListener.onSetChanged(groups.get(groupPosition));
				}
			}
		});
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	/**
	 * Holds the item layout's views, looked up once per inflated row. The same holder type serves
	 * both group and child rows.
	 */
	class AreaViewHolder {
		LinearLayout itemLayout;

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
		private TextView seeMapText;

		public AreaViewHolder(View view) {	
			itemLayout = (LinearLayout) view.findViewById(R.id.offlinemap_item);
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
			this.seeMapText = (TextView)view.findViewById(R.id.offlinemap_tv_see_map);
		}
	}
	
	/**
	 * 定义点击“查看地图”回调接口
	 */
	public interface CityCallback{
		
		/**
		 * 点击事件下的处理回调接口
		 * @param mapcity
		 */
		public void onCityAction(TOfflineMapManager.City mapcity);
	}
}
