/*
 * Shows the offline map management screen, with maps still downloading and maps already
 * downloaded. onCreateView binds the views, takes the shared OfflineMapUtil from the hosting
 * OfflineMapActivity and calls refreshList. refreshList reloads the unfinished and finished map
 * lists and rebuilds the downloading list, the province-grouped downloaded list and the two bulk
 * buttons. Tapping a row opens one of the activity's overlay panels (download, delete, confirm),
 * and each show re-wires that panel's buttons with listeners that capture the tapped city and the
 * states of its two map types. Downloads run on background threads, the activity's
 * pendingDownloads queue holds maps over the five-at-once limit, and messages sent to the Handler
 * from getHandler make the screen refresh.
 */
package com.garralin.cloudquery_cqhxjs.offline;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.offline.adapter.AreaExpandableAdapter;
import com.garralin.cloudquery_cqhxjs.offline.adapter.CityListAdapter;
import com.garralin.cloudquery_cqhxjs.util.OfflineMapUtil;
import com.garralin.cloudquery_cqhxjs.view.MyExpandableListView;
import com.garralin.cloudquery_cqhxjs.view.MyListView;

import garralin.tdtlibrary.offline.SelfCity;
import garralin.tdtlibrary.offline.SelfMapAdminSet;
import garralin.tdtlibrary.offline.TOfflineMapInfo;
import garralin.tdtlibrary.offline.TOfflineMapManager.City;
import garralin.tdtlibrary.util.CollectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lint's ValidFragment check is suppressed because the class also has a constructor that takes
 * arguments.
 */
@SuppressLint("ValidFragment")
public class OfflineMapManageFragment extends Fragment {
    /**
     * refreshList toggles these two views: emptyLayout shows when both map lists are empty, and
     * contentScroll shows otherwise.
     */
    private LinearLayout emptyLayout;
    private ScrollView contentScroll;
    
    /**
     * The three overlay panels below come from the activity, not from this fragment's layout, so
     * their visibility and button listeners are shared state that every show method rewrites.
     */
    private RelativeLayout downloadPanel;
    private TextView downloadNameText;
    private Button downloadTopButton;
    private Button downloadBottomButton;
    private Button downloadCancelButton;

    private RelativeLayout deletePanel = null;
    private TextView deleteNameText = null;
    private Button deleteTopButton = null;
    private Button deleteBottomButton = null;
    private Button deleteCancelButton = null;

    /**
     * The confirm panel opens from the bottom button of showDownloadPanel, and its OK listener is
     * replaced on each show so it deletes the city last shown.
     */
    private RelativeLayout confirmPanel;
    private Button confirmOkButton;
    private Button confirmCancelButton;
    private ImageView confirmCloseImage;

    private LinearLayout downloadingLayout;
    private LinearLayout downloadingHeader;
    private TextView downloadingCountText;
    private ImageView downloadingArrow;
    private MyListView downloadingList;

    private LinearLayout downloadedLayout;
    private LinearLayout downloadedHeader;
    private TextView downloadedCountText;
    private ImageView downloadedArrow;
    private MyExpandableListView downloadedList;

    /**
     * updateButtons enables these from the current downloading and paused counts after each
     * refresh.
     */
    private TextView downloadAllText;
    private TextView pauseAllText;

    /**
     * Each adapter is created on the first non-empty refresh and afterwards only receives new
     * data, so its list view keeps one adapter instance.
     */
    private CityListAdapter cityAdapter;
    private AreaExpandableAdapter provinceAdapter;
    /**
     * Rebuilt from the unfinished maps on each refresh, and trimmed in place by removeCity after a
     * delete so the list updates without waiting for a refresh.
     */
    private List<SelfCity> cities = new ArrayList<SelfCity>();
    private List<SelfMapAdminSet> provinces = new ArrayList<SelfMapAdminSet>();
    /**
     * The snapshot from the last refreshList call.
     */
    private List<TOfflineMapInfo> unfinishedMaps;
    private List<TOfflineMapInfo> finishedMaps;
    /**
     * Both sections start collapsed, so their lists stay hidden until the header is tapped.
     */
    private boolean downloadingExpanded = false;
    private boolean downloadedExpanded = false;

    /**
     * Set by updateDownloadCounts, and read only by updateButtons.
     */
    private int downloadingCount = 0;
    private int pausedCount = 0;

    /**
     * Assigned in onCreateView after bindViews, which is safe because the listeners set up in
     * bindViews read it only when the user clicks.
     */
    private OfflineMapUtil offlineMapUtil;
    private Context context = null;

    /**
     * Given to the downloaded-list adapter: selecting a city opens the download options, toggling
     * one opens the delete panel, and selecting a whole set does nothing.
     */
    private OfflineMapActivity.MapSelectListener mapActionListener = new OfflineMapActivity.MapSelectListener(){

		@Override
		public void onSetSelected(SelfMapAdminSet province) {
		}

		@Override
		public void onCitySelected(City selectedCity) {
			showDownloadOptions( selectedCity);
		}

		@Override
		public void onCityToggled(City selectedCity) {

			showDeletePanel( selectedCity);

		}
    	
    };
    
    /**
     * Messages 2, 3, 4, 5 and 6 all end in refreshList; any other what value is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                	// Only message 3 can warn, and only when arg1 is neither 0 nor -27; for
                	// example arg1 = -5 shows "启动下载失败-" followed by PubDef's text for -5 before
                	// the list refreshes.
                	if (msg.arg1 !=0 && msg.arg1 != -27) {
                        StringBuilder desc = new StringBuilder();
                        desc.append("启动下载失败-");
                        desc.append(PubDef.getBaseErrorStr(msg.arg1));
                        Toast.makeText(context, desc.toString(), Toast.LENGTH_LONG).show();
					}
                    refreshList();
                    break;
                case 2:
                    refreshList();
                    break;
                case 4:
                case 5:
                case 6:
                    refreshList();
                    break;
            }
        }
    };
    
    /**
     * Lets other code send status messages that refresh this screen.
     */
    public Handler getHandler(){
    	return handler;
    }
    
    /**
     * A no-argument constructor lets the framework re-create the fragment; initialProvinces stays
     * null on this path.
     */
    public OfflineMapManageFragment(){
    	
    }
    
    public OfflineMapManageFragment(List<SelfMapAdminSet> provinces) {
        this.initialProvinces = provinces;
    }
    
    private List<SelfMapAdminSet> initialProvinces;

    /**
     * Local views come from the inflated layout, and the panels come from the host, so
     * getActivity() must be an OfflineMapActivity or the casts throw ClassCastException.
     */
    private void bindViews(View view) {
    	emptyLayout = (LinearLayout) view.findViewById(R.id.fragment_offlinemap_manage_none);
       
        contentScroll = (ScrollView) view.findViewById(R.id.fragment_offlinemap_manage_sv);
        downloadPanel = ((OfflineMapActivity)getActivity()).getDownloadLayout();
        downloadNameText = (TextView) downloadPanel.findViewById(R.id.offlinemap_download_tv_name);
        downloadTopButton = (Button) downloadPanel.findViewById(R.id.offlinemap_download_btn_top);
        downloadBottomButton = (Button) downloadPanel.findViewById(R.id.offlinemap_download_btn_bottom);
        downloadCancelButton = (Button) downloadPanel.findViewById(R.id.offlinemap_download_btn_cancel);
		deletePanel = ((OfflineMapActivity)getActivity()).getDelLayout();
		deleteNameText = (TextView) deletePanel.findViewById(R.id.offlinemap_del_tv_name);
		deleteTopButton = (Button) deletePanel.findViewById(R.id.offlinemap_del_btn_top);
		deleteBottomButton = (Button) deletePanel.findViewById(R.id.offlinemap_del_btn_bottom);
		deleteCancelButton = (Button) deletePanel.findViewById(R.id.offlinemap_del_btn_cancel);

		confirmPanel=((OfflineMapActivity)getActivity()).getDownloadDelLayout();
		confirmOkButton=(Button) confirmPanel.findViewById(R.id.del_btn_ok);
		confirmCancelButton = (Button) confirmPanel.findViewById(R.id.del_btn_cancel);
		confirmCloseImage = (ImageView) confirmPanel.findViewById(R.id.del_iv_close);

        downloadingLayout = (LinearLayout) view.findViewById(R.id.fragment_offlinemap_manage_downloading);
        downloadingHeader = (LinearLayout) view.findViewById(R.id.fragment_offlinemap_manage_downloading_ll_header);
        downloadingCountText = (TextView) view.findViewById(R.id.fragment_offlinemap_manage_downloading_tv_num);
        downloadingArrow = (ImageView) view.findViewById(R.id.fragment_offlinemap_manage_downloading_iv_ar);
        downloadingList = (MyListView) view.findViewById(R.id.fragment_offlinemap_manage_downloading_lv);

        downloadedLayout = (LinearLayout) view.findViewById(R.id.fragment_offlinemap_manage_downloaded);
        downloadedHeader = (LinearLayout) view.findViewById(R.id.fragment_offlinemap_manage_downloaded_ll_header);
        downloadedCountText = (TextView) view.findViewById(R.id.fragment_offlinemap_manage_downloaded_tv_num);
        downloadedArrow = (ImageView) view.findViewById(R.id.fragment_offlinemap_manage_downloaded_iv_ar);
        downloadedList = (MyExpandableListView) view.findViewById(R.id.fragment_offlinemap_manage_downloaded_lv);

        downloadAllText = (TextView) view.findViewById(R.id.fragment_offlinemap_manage_bottom_tv_download);
        pauseAllText = (TextView) view.findViewById(R.id.fragment_offlinemap_manage_bottom_tv_pause);
        // Tapping a downloading row opens the management panel for that city; the instanceof check
        // skips any adapter item that is not a SelfCity.
        downloadingList.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if(cityAdapter.getItem(position) instanceof SelfCity){
					SelfCity city = (SelfCity)cityAdapter.getItem(position);
					showDownloadPanel( city.getCity());
				}
			}
        	
        });
        // Returning true consumes every touch on the overlay, so taps don't fall through to the
        // lists beneath it.
        downloadPanel.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
        	
        });
        // The top button is hidden as well because showDownloadPanel only shows it for some
        // states; resetting it here keeps it from staying visible on the next show.
        downloadCancelButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				downloadPanel.setVisibility(View.GONE);
				downloadTopButton.setVisibility(View.GONE);
			}
        	
        });
        deleteCancelButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				deletePanel.setVisibility(View.GONE);
				
			}
        	
        });
       
        confirmPanel.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
        	
        });
       
        confirmCancelButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				confirmPanel.setVisibility(View.GONE);
				
			}
        	
        });

        // The close icon does the same as the cancel button.
        confirmCloseImage.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				confirmPanel.setVisibility(View.GONE);
				
			}

        	
        });
        // Resumes the paused maps, up to the free download slots, and queues the rest in the
        // activity's pendingDownloads.
        downloadAllText.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				List<TOfflineMapInfo> allMaps = offlineMapUtil.getPausedMaps();
				if (CollectionUtil.isNotEmpty(allMaps)) {
					
					// Example: with 2 maps downloading and 6 paused, 2 + 6 = 8 > 5, so the limit
					// becomes 3; indices 0 to 2 start now and indices 3 to 5 are queued.
					int maxConcurrentDownloads = allMaps.size();
					
					// at most 5 maps download at once
					if (((OfflineMapManageFragment.this).offlineMapUtil.getDownloadingMaps().size() + allMaps.size()) > 5) {
						maxConcurrentDownloads = 5 - (OfflineMapManageFragment.this).offlineMapUtil.getDownloadingMaps().size();
					}
					
					Log.i("haha","全部下载的数量是"+allMaps.size());
					
					for (int i = 0; i < allMaps.size(); i++) {
						TOfflineMapInfo tOfflineMapInfo = allMaps.get(i);
						
						if (i >= maxConcurrentDownloads) {
							// over the limit: queue the map for later
							Map<Integer, Object> downloadInfo = new HashMap<Integer, Object>();
							downloadInfo.put(0, tOfflineMapInfo.getCity());
							downloadInfo.put(1, tOfflineMapInfo.getType());
							if (!((OfflineMapActivity)context).pendingDownloads.contains(downloadInfo)) {
								((OfflineMapActivity)context).pendingDownloads.addLast(downloadInfo);
							}
						} else {
							// Each start runs on its own thread so the click handler returns at
							// once.
							new Thread(new Runnable() {
								@Override
								public void run() {
									boolean result = offlineMapUtil.startDownload(tOfflineMapInfo.getCity(), tOfflineMapInfo.getType());
									 Log.i("haha", "下载"+tOfflineMapInfo.getCity()+tOfflineMapInfo.getType()+"地图"+result);
								}
							}).start();
						}
				       
					}
				}
				// Disabled after every tap, even when nothing was paused; updateButtons turns it
				// back on at the next refresh if paused maps remain.
				downloadAllText.setEnabled(false);
			
			}
        	
        });
        pauseAllText.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The queue is emptied first, so queued maps are dropped rather than left waiting
				// to start after the pause.
				if (((OfflineMapActivity)context).pendingDownloads != null && 
					((OfflineMapActivity)context).pendingDownloads.size() > 0) {
					((OfflineMapActivity)context).pendingDownloads.clear();
				}
				
				// Pauses every map that is downloading, one call for each city and type pair.
				List<TOfflineMapInfo> allMaps = offlineMapUtil.getDownLoadingMaps();
				if (CollectionUtil.isNotEmpty(allMaps)) {
					Log.i("haha","全部暂停的数量是"+allMaps.size());
					 for (TOfflineMapInfo tOfflineMapInfo :allMaps) {
						 offlineMapUtil.pauseDownload(tOfflineMapInfo.getCity(), tOfflineMapInfo.getType());
					}
				}
			}
        	
        });
	
    }

    /**
     * Handles a city from the downloading list. The bottom button always leads to delete
     * confirmation, and the top button's label and action depend on whether the city is queued and
     * on its download state.
     */
    private void showDownloadPanel(final City city) {
        downloadPanel.setVisibility(View.VISIBLE);
        downloadNameText.setText(city.getName() + "地图");
        downloadBottomButton.setText("删除下载任务");
        downloadBottomButton.setEnabled(true);
        downloadTopButton.setEnabled(true);
		int state = OfflineMapStateHelper.getCityState(city,offlineMapUtil);
		TOfflineMapInfo vectorInfo = OfflineMapStateHelper.getVectorInfo(city,offlineMapUtil);
		TOfflineMapInfo imageInfo = OfflineMapStateHelper.getImageInfo(city,offlineMapUtil);
		// A missing info becomes -1, which matches none of the state checks below, so that map
		// type is never paused, resumed or deleted.
		final int vectorState = vectorInfo == null ? -1 : vectorInfo.getState();
		final int imageState = imageInfo == null ? -1 : imageInfo.getState();


		// Hides the download panel and opens the confirm panel, whose OK action is wired further
		// down.
		downloadBottomButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	downloadPanel.setVisibility(View.GONE);
        		downloadTopButton.setVisibility(View.GONE);
            	confirmPanel.setVisibility(View.VISIBLE);
            }
        });
		// look for the city among the queued downloads
		int index = -1;
		// Matching is by city name only, ignoring the queued type, and the first match wins.
		if (OfflineMapActivity.pendingDownloads != null && OfflineMapActivity.pendingDownloads.size() > 0) {
			for (int i = 0; i < OfflineMapActivity.pendingDownloads.size(); i++) {
				Map<Integer, Object> item = OfflineMapActivity.pendingDownloads.get(i);
				String pendingCityName = (String)item.get(0);

				if (pendingCityName.equals(city.getName())) {
					index = i;
					break;
				}
			}
		}
    	
		// A queued city gets a top button that takes it out of the queue, and a confirm action
		// that also deletes its started maps.
		if(index!=-1){
			downloadTopButton.setText("暂停下载");
			downloadTopButton.setVisibility(View.VISIBLE);
			final int index1 =index;
		     downloadTopButton.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
						// Removes by the index found when the panel was shown.
						OfflineMapActivity.pendingDownloads.remove(index1);

				    	downloadPanel.setVisibility(View.GONE);
		        		downloadTopButton.setVisibility(View.GONE);
		            }
		        });
			// Deletes each map type whose state is 1, 2 or 4, drops the queue entry, removes the
			// city from the list and pushes the list to the adapter; the section hides once no
			// cities remain.
			confirmOkButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (vectorState == 1
							|| vectorState == 2
							|| vectorState == 4) {
						offlineMapUtil.deleteMap(city.getName(), 2);
					}
					if (imageState == 1
							|| imageState == 2
							|| imageState == 4) {
						offlineMapUtil.deleteMap(city.getName(), 1);
					}
					OfflineMapActivity.pendingDownloads.remove(index1);
					removeCity(city);
					cityAdapter.setCities(cities);
					confirmPanel.setVisibility(View.GONE);
					downloadTopButton.setVisibility(View.GONE);
					if (CollectionUtil.isEmpty(cities)) {
						downloadingLayout.setVisibility(View.GONE);
					}

				}
			});
		}else{
			// Helper state 1 offers pause, states 2 and 4 offer resume, and any other state leaves
			// the top button as it was.
			if(state==1){
				downloadTopButton.setText("暂停下载");
				downloadTopButton.setVisibility(View.VISIBLE);
				downloadTopButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Type 2 is checked before type 1, so one tap pauses at most one map type.
						if (vectorState == 1) {
							offlineMapUtil.pauseDownload(city.getName(), 2);
						} else if (imageState == 1) {
							offlineMapUtil.pauseDownload(city.getName(), 1);
						}
						downloadPanel.setVisibility(View.GONE);
						downloadTopButton.setVisibility(View.GONE);

					}
				});
			}else if(state==2||state==4){
				downloadTopButton.setText("继续下载");
				downloadTopButton.setVisibility(View.VISIBLE);
				downloadTopButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Resumes on a background thread; as with pausing, type 2 is preferred and
						// only one type starts per tap.
						new Thread(new Runnable() {
							@Override
							public void run() {
								if (vectorState == 2||vectorState == 4) {
									offlineMapUtil.startDownload(city.getName(), 2);
								} else if (imageState == 2||imageState == 4) {
									offlineMapUtil.startDownload(city.getName(), 1);
								}

							}
						}).start();

						downloadPanel.setVisibility(View.GONE);
						downloadTopButton.setVisibility(View.GONE);

					}
				});
			}

			// The same delete sequence as the queued branch, but with no queue entry to remove.
			confirmOkButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (vectorState == 1
							|| vectorState == 2
							|| vectorState == 4) {
						offlineMapUtil.deleteMap(city.getName(), 2);
					}
					if (imageState == 1
							|| imageState == 2
							|| imageState == 4) {
						offlineMapUtil.deleteMap(city.getName(), 1);
					}
					removeCity(city);
					cityAdapter.setCities(cities);
					confirmPanel.setVisibility(View.GONE);
					downloadTopButton.setVisibility(View.GONE);
					if (CollectionUtil.isEmpty(cities)) {
						downloadingLayout.setVisibility(View.GONE);
					}

				}
			});
		}

    }

    /**
     * Walks the list backwards so remove(i) never shifts an unvisited item; every entry with a
     * matching name is removed, and entries with a null City are skipped.
     */
    private void removeCity(City city) {
        for (int i = cities.size() - 1; i >= 0; i--) {
            City item = cities.get(i).getCity();
            if (item != null && item.getName().equals(city.getName())) {
                cities.remove(i);
            }
        }
    }

    /**
     * Starts one map type for a city on a new thread so the UI thread isn't held by the call.
     */
    private void startDownload(final String cityName, final int type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                if (offlineMapUtil.startDownload(cityName, type)) {
                    bundle.putBoolean("result", true);
                } else {
                    bundle.putBoolean("result", false);
                }
            }
        }).start();
    }

    /**
     * An empty list hides the section; otherwise the count, arrow, header toggle and city list are
     * refreshed.
     */
    private void updateDownloadingList(List<TOfflineMapInfo> list) {
        if (CollectionUtil.isEmpty(list)) {
            downloadingLayout.setVisibility(View.GONE);
        } else {
            downloadingLayout.setVisibility(View.VISIBLE);
            downloadingCountText.setText("" + list.size());
            updateDownloadingArrow();
            // The header listener is replaced on every refresh; each one toggles the same field,
            // so only the latest one matters.
            downloadingHeader.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadingExpanded = !downloadingExpanded;
                    updateDownloadingArrow();
                }
            });
            // The cities field is replaced by a fresh list; the adapter is built on first use or
            // otherwise given the new list.
            cities = OfflineMapUtil.getCitiesFromInfos(list);
            if (cityAdapter == null) {
                cityAdapter = new CityListAdapter(cities, offlineMapUtil);
                cityAdapter.setProgressVisible(true);
                downloadingList.setAdapter(cityAdapter);
            } else {
                cityAdapter.setCities(cities);
            }
        }
    }

    /**
     * Finished maps are grouped by province using both lists; the section hides when there are no
     * finished maps or no groups come out of them.
     */
    private void updateDownloadedList(List<TOfflineMapInfo> finished, List<TOfflineMapInfo> unfinished) {
        if (CollectionUtil.isEmpty(finished)) {
            downloadedLayout.setVisibility(View.GONE);
        } else {
            provinces = OfflineMapUtil.getProvsFromCityInfos(finished, unfinished);
            if (CollectionUtil.isEmpty(provinces)) {
                downloadedLayout.setVisibility(View.GONE);
            } else {
                downloadedLayout.setVisibility(View.VISIBLE);
                // The header count is the total of cities over all groups; for example, groups of
                // 2 and 3 cities show "5".
                int cityCount = 0;
                for (SelfMapAdminSet province : provinces) {
                    cityCount = province.getSelfCities().size() + cityCount;
                }
                downloadedCountText.setText("" + cityCount);
                if (provinceAdapter == null) {
                    provinceAdapter = new AreaExpandableAdapter(provinces, offlineMapUtil);
                    provinceAdapter.setProgressVisible(false);
                    provinceAdapter.setDownloadListener(mapActionListener);
                    provinceAdapter.setCallback(((OfflineMapActivity) getActivity()).getSeeMapCallback());
                    downloadedList.setAdapter(provinceAdapter);
                } else {
                    provinceAdapter.setGroups(provinces);
                }
            }
            // The arrow and header listener are only updated when finished maps exist.
            updateDownloadedArrow();
            downloadedHeader.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadedExpanded = !downloadedExpanded;
                    updateDownloadedArrow();
                }
            });
        }
    }
    
    /**
     * Handles a city from the downloaded list: the top button downloads type 2 (labelled vector)
     * and the bottom button downloads type 1 (labelled image). A type with no info shows a "none"
     * label and is disabled, and state 3 disables that type's button.
     */
    private void showDownloadOptions(final City city) {
        downloadPanel.setVisibility(View.VISIBLE);
        downloadTopButton.setVisibility(View.VISIBLE);
        downloadNameText.setText(city.getName() + "地图");
        
        TOfflineMapInfo vectorInfo = OfflineMapStateHelper.getVectorInfo(city,offlineMapUtil);
        TOfflineMapInfo imageInfo = OfflineMapStateHelper.getImageInfo(city,offlineMapUtil);
        
        if (vectorInfo != null) {
        	// The size is divided by 1024*1024 for the label; for example 52,428,800 bytes gives
        	// "50M".
        	downloadTopButton.setText("下载矢量地图（" + vectorInfo.getSize()/ (1024*1024) + "M）");
            if (vectorInfo.getState() == 3) {
            	downloadTopButton.setEnabled(false);
            }else {
            	downloadTopButton.setEnabled(true);
			}
		}else {
			downloadTopButton.setText("无矢量地图");
			downloadTopButton.setEnabled(false);
		}
        
        if (imageInfo != null) {
        	downloadBottomButton.setText("下载影像地图（" + imageInfo.getSize()/ (1024*1024) + "M）");
            if (imageInfo.getState() == 3) {
            	downloadBottomButton.setEnabled(false);
            }else {
            	downloadBottomButton.setEnabled(true);
			}
		}else {
			downloadBottomButton.setText("无影像地图");
			downloadBottomButton.setEnabled(false);
		}

        // Both listeners replace those set by showDownloadPanel; they hide the panel but leave the
        // top button visible.
        downloadTopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	startDownload(city.getName(), 2);
        		downloadPanel.setVisibility(View.GONE);
            }
        });
        downloadBottomButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            	startDownload(city.getName(), 1);
        		downloadPanel.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Each bulk button is enabled only when its count is above zero: pause-all needs a downloading
     * map, and download-all needs a paused one.
     */
    private void updateButtons() {
        updateDownloadCounts();
        
        if (downloadingCount > 0) {
        	pauseAllText.setEnabled(true);
		}else {
			pauseAllText.setEnabled(false);

		}
		if (pausedCount > 0) {
			downloadAllText.setEnabled(true);
		}else {
			downloadAllText.setEnabled(false);

		}
    }


    /**
     * Both delete buttons start disabled; each one is enabled only when that map type exists
     * locally and its info is in state 3.
     */
    private void showDeletePanel(final City city) {
    	deletePanel.setVisibility(View.VISIBLE);
    	deleteNameText.setText(city.getName() + "地图");
    	deleteTopButton.setEnabled(false);
    	deleteBottomButton.setEnabled(false);
    	boolean hasVectorLocal = OfflineMapStateHelper.hasVectorMap(city);
		boolean hasImageLocal = OfflineMapStateHelper.hasImageMap(city);
		if(hasVectorLocal){
			if(OfflineMapStateHelper.getVectorInfo(city,offlineMapUtil).getState()==3){
				deleteTopButton.setEnabled(true);
			}

		}
		if(hasImageLocal){
			if(OfflineMapStateHelper.getImageInfo(city,offlineMapUtil).getState()==3){
				deleteBottomButton.setEnabled(true);
			}

		}
		

		deleteTopButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				offlineMapUtil.deleteMap(city.getName(), 2);
				deletePanel.setVisibility(View.GONE);
				refreshList();
				// After deleting, the list is reloaded and an intent with action
				// "offlienmap.change" is broadcast so other receivers can update.
				context.sendBroadcast(new Intent("offlienmap.change"));
			}
		});
		
		deleteBottomButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				
				offlineMapUtil.deleteMap(city.getName(), 1);
				deletePanel.setVisibility(View.GONE);
				refreshList();
				context.sendBroadcast(new Intent("offlienmap.change"));
			}
		});

    }
    
    /**
     * The arrow icon and the list's visibility always change together: up with the list shown,
     * down with it hidden.
     */
    private void updateDownloadingArrow() {
        if (downloadingExpanded) {
            downloadingArrow.setImageResource(R.drawable.icon_ar_up);
            downloadingList.setVisibility(View.VISIBLE);
        } else {
            downloadingArrow.setImageResource(R.drawable.icon_ar_down);
            downloadingList.setVisibility(View.GONE);
        }
    }
    
    private void updateDownloadedArrow() {
        if (downloadedExpanded) {
            downloadedArrow.setImageResource(R.drawable.icon_ar_up);
            downloadedList.setVisibility(View.VISIBLE);
        } else {
            downloadedArrow.setImageResource(R.drawable.icon_ar_down);
            downloadedList.setVisibility(View.GONE);
        }
    }
    
    /**
     * A null or empty result from either getter counts as 0.
     */
    private void updateDownloadCounts() {
    	if (CollectionUtil.isNotEmpty(offlineMapUtil.getDownLoadingMaps())) {
			downloadingCount = offlineMapUtil.getDownLoadingMaps().size();
		}else {
			downloadingCount = 0;

		}
    	if (CollectionUtil.isNotEmpty(offlineMapUtil.getPausedMaps())) {
    		pausedCount = offlineMapUtil.getPausedMaps().size();
		}else {
			pausedCount = 0;

		}
    
    }

    /**
     * The order matters: context and views are set first, then the util, and refreshList needs
     * both.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View holder = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_offlinemap_manage, container, false);
        context = getActivity();
        bindViews(holder);
        
        offlineMapUtil = ((OfflineMapActivity)getActivity()).getMapUtil();

        refreshList();
        
        return holder;
    }
    
    private void refreshList(){
        unfinishedMaps = offlineMapUtil.getUnFinishedMaps();
        finishedMaps = offlineMapUtil.getFinishedMaps();
        // The empty view shows only when both lists are empty; a single non-empty list is enough
        // to show the content.
        if (CollectionUtil.isEmpty(finishedMaps) && CollectionUtil.isEmpty(unfinishedMaps)) {
            emptyLayout.setVisibility(View.VISIBLE);
            contentScroll.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            contentScroll.setVisibility(View.VISIBLE);
            updateDownloadingList(unfinishedMaps);
            updateDownloadedList(finishedMaps, unfinishedMaps);
            updateButtons();
        }
    }

}
