/*
 * Shows the offline map area list: a hot-city list and an expandable province list built from the
 * admin sets, a live search over the same data, and a download dialog for one city, one set or a
 * multi-select batch, which lives in the host activity's layout. loadAdminSets fills adminSets and
 * mapUtil and builds the two main adapters, so it has to run after onCreateView has bound the
 * views; until then those adapters are null. Check state is stored on the SelfCity and
 * SelfMapAdminSet objects themselves and mirrored into checkedCities. Each hot-city entry is the
 * same object as its entry in the municipality set, so a toggle refreshes both lists. Downloads go
 * through mapUtil.startDownload on background threads, and the handler returned by
 * getDownloadHandler receives download messages and refreshes every adapter that exists.
 */
package com.garralin.cloudquery_cqhxjs.offline;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.offline.adapter.AreaExpandableAdapter;
import com.garralin.cloudquery_cqhxjs.offline.adapter.CityListAdapter;
import com.garralin.cloudquery_cqhxjs.regist.PinyinUtil;
import com.garralin.cloudquery_cqhxjs.util.OfflineMapUtil;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;
import com.garralin.cloudquery_cqhxjs.view.MyExpandableListView;
import com.garralin.cloudquery_cqhxjs.view.MyListView;

import garralin.tdtlibrary.offline.SelfCity;
import garralin.tdtlibrary.offline.SelfMapAdminSet;
import garralin.tdtlibrary.offline.TOfflineMapInfo;
import garralin.tdtlibrary.offline.TOfflineMapManager;
import garralin.tdtlibrary.util.CollectionUtil;
import garralin.tdtlibrary.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 分城市下载的列表fragment
 */
@SuppressLint("ValidFragment")
public class OfflineCityListFragment extends Fragment {

    /**
     * 地图工具类
     */
    private OfflineMapUtil mapUtil;

    /**
     * 全部是否已选择
     */
    private TOfflineMapInfo.CheckStatus allCheckStatus = TOfflineMapInfo.CheckStatus.NOTCHECK;

    private TextView loadingText;//全国省份加载
    private RelativeLayout downloadPanel;//下载弹框，在activity中
    private TextView downloadNameText;//下载弹框区域名称
    private Button topDownloadButton;
    private Button bottomDownloadButton;
    private Button cancelButton;

    private GwEditText searchEdit;//搜索框
    private ScrollView searchScroll,defaultScroll;//搜索滚动视图，默认滚动视图
    private TextView noResultText;//搜索无结果
    private MyListView searchCityList;//搜索结果城市列表
    private MyExpandableListView searchProvList;//搜索结果省份列表
    private LinearLayout multiDownloadLayout, hotCityLayout;//多选下载按钮，热门城市页面
    private TextView cancelText;//搜索取消
    private MyListView hotCityList;//热门城市
    private MyExpandableListView allExpandList;//全国省份列表
    private RelativeLayout bottomBar;//多选底部条
    private TextView selectedCountText;//选择数量
    private Button commitButton;

    /**
     * 省份list
     */
    private List<SelfMapAdminSet> adminSets = new ArrayList<SelfMapAdminSet>();
    /**
     * 搜索得到的城市list
     */
    private List<SelfCity> searchCities = new ArrayList<SelfCity>();
    /**
     * 搜索得到的省份list
     */
    private List<SelfMapAdminSet> searchAdmins = new ArrayList<SelfMapAdminSet>();
    /**
     * 热门城市list
     */
    private List<SelfCity> hotCities;

    /**
     * The hot-city and all-province adapters are created in loadAdminSets; the two search adapters
     * are created lazily by applySearch and stay null until a search returns results of their
     * kind.
     */
    private CityListAdapter hotCityAdapter;
    private AreaExpandableAdapter allAdminAdapter;
    private CityListAdapter searchCityAdapter;
    private AreaExpandableAdapter searchProvAdapter;

    /**
     * 全局context
     */
    private Context context = null;

    /**
     * 每次勾选城市和区域，判断后放入列表
     */
    private List<SelfCity> checkedCities = new ArrayList<SelfCity>();

    /**
     * 工具类的城市下载监听
     */
    private OfflineMapActivity.MapSelectListener cityListener = new OfflineMapActivity.MapSelectListener() {
        // Opens the per-set dialog, which sums map sizes over every city of the set.
        @Override
        public void onSetSelected(SelfMapAdminSet set) {
            showAdminDownloadPanel(set);
        }

        // Opens the single-city dialog, which shows vector and image sizes for this city alone.
        @Override
        public void onCitySelected(TOfflineMapManager.City city) {
            showCityDownloadPanel(city);
        }

        @Override
        public void onCityToggled(TOfflineMapManager.City city) {

        }
    };

    /**
     * 工具类的城市选择监听
     */
    private OfflineMapActivity.SelfCityListener itemClickListener = new OfflineMapActivity.SelfCityListener() {
        // Toggles one city between CHECKED and NOTCHECK and keeps the parent set, allCheckStatus
        // and checkedCities in step. A NOTCHECKABLE city matches neither branch, so nothing
        // changes and no list is refreshed.
        @Override
        public void onSelfCityChanged(SelfCity city) {
            Log.i("haha", "city click");
            if (city.getCheckStatus() == TOfflineMapInfo.CheckStatus.CHECKED) {
                // Unchecking any single city means its set is no longer fully checked, so a
                // CHECKED parent drops to NOTCHECK and the global flag is cleared as well.
                city.setCheckStatus(TOfflineMapInfo.CheckStatus.NOTCHECK);
                //如果所属组本来是全部选择，则变为未选择
                if (city.getParent() != null
                        && city.getParent().getCheckStatus() == TOfflineMapInfo.CheckStatus.CHECKED) {
                    city.getParent().setCheckStatus(TOfflineMapInfo.CheckStatus.NOTCHECK);
                }
                allCheckStatus = TOfflineMapInfo.CheckStatus.NOTCHECK;
                // remove compares with equals and drops the first match; the city was added once,
                // when it became checked.
                checkedCities.remove(city);
            } else if (city.getCheckStatus() == TOfflineMapInfo.CheckStatus.NOTCHECK) {
                city.setCheckStatus(TOfflineMapInfo.CheckStatus.CHECKED);
                SelfMapAdminSet admin = city.getParent();
                if (admin != null) {
                    // The parent becomes CHECKED only when none of its cities is still NOTCHECK;
                    // NOTCHECKABLE siblings do not block it. Example: a set whose cities are
                    // CHECKED, NOTCHECKABLE and the one just checked is promoted, while a single
                    // remaining NOTCHECK sibling leaves it unchanged.
                    if (admin.getCheckStatus() != TOfflineMapInfo.CheckStatus.NOTCHECKABLE) {
                        boolean allChecked = true;
                        for (SelfCity c : admin.getSelfCities()) {
                            if (c.getCheckStatus() == TOfflineMapInfo.CheckStatus.NOTCHECK) {
                                allChecked = false;
                                break;
                            }
                        }
                        if (allChecked) {
                            admin.setCheckStatus(TOfflineMapInfo.CheckStatus.CHECKED);
                            //若admins全部都是已选，也修改全部按钮为全部
                            boolean allSetChecked = true;
                            // The same rule one level up: allCheckStatus turns CHECKED once no set
                            // is NOTCHECK.
                            for (SelfMapAdminSet set : adminSets) {
                                if (set.getCheckStatus() == TOfflineMapInfo.CheckStatus.NOTCHECK) {
                                    allSetChecked = false;
                                    break;
                                }
                            }
                            if (allSetChecked) {
                                allCheckStatus = TOfflineMapInfo.CheckStatus.CHECKED;
                            }
                        }
                    }
                }
                checkedCities.add(city);
            }
            // Both main adapters refresh because a hot city is the same object as its entry in the
            // municipality set, so its check mark must change in both lists. The count label and
            // commit button follow the size of checkedCities.
            if (city.getCheckStatus() != TOfflineMapInfo.CheckStatus.NOTCHECKABLE) {
                hotCityAdapter.notifyDataSetChanged();
                allAdminAdapter.notifyDataSetChanged();
                selectedCountText.setText("" + checkedCities.size());
                updateCommitButton(checkedCities.size());
            }
        }

        @Override
        public void onSetChanged(SelfMapAdminSet set) {
            // Toggles a whole set. applyStatusToAdmin then pushes the new status down to its
            // cities and adds or removes them in checkedCities, so the count shown below already
            // includes them.
            if (set.getCheckStatus() == TOfflineMapInfo.CheckStatus.CHECKED) {
                set.setCheckStatus(TOfflineMapInfo.CheckStatus.NOTCHECK);
                //如果所有为全部选中
                allCheckStatus = TOfflineMapInfo.CheckStatus.NOTCHECK;
            } else if (set.getCheckStatus() == TOfflineMapInfo.CheckStatus.NOTCHECK) {
                set.setCheckStatus(TOfflineMapInfo.CheckStatus.CHECKED);
            }
            if (set.getCheckStatus() != TOfflineMapInfo.CheckStatus.NOTCHECKABLE) {
                // 选择省级之后，对应的二级也要改成相同的状态
                applyStatusToAdmin(set.getCheckStatus(), set);
                allAdminAdapter.notifyDataSetChanged();
                // Sets whose name contains this text are the source of the hot-city list, so that
                // list is refreshed only for them.
                if (set.getName().contains("直辖市")) {
                    hotCityAdapter.notifyDataSetChanged();
                }
                selectedCountText.setText("" + checkedCities.size());
                updateCommitButton(checkedCities.size());
                //如果所有城市都已选，改成全部选择状态
                boolean allChecked = true;
                // After a set changes, allCheckStatus becomes CHECKED only when no set remains
                // NOTCHECK.
                for (int i = 0; i < adminSets.size(); i++) {
                    if (adminSets.get(i).getCheckStatus() == TOfflineMapInfo.CheckStatus.NOTCHECK) {
                        allChecked = false;
                        break;
                    }
                }
                if (allChecked)
                    allCheckStatus = TOfflineMapInfo.CheckStatus.CHECKED;
            }
        }

    };

    /**
     * Any non-zero selection enables the commit button; the five-city cap is enforced later, in
     * showSelectionPanel.
     */
    private void updateCommitButton(int currSelectedNum) {
        if (currSelectedNum == 0) {
            commitButton.setEnabled(false);
        } else {
            commitButton.setEnabled(true);
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment. Message 3 carries the launch result in arg1: 0 and -27 are both treated as
     * started and only refresh the lists, while any other code is shown in a toast through
     * PubDef.getBaseErrorStr.
     */
    private Handler downloadHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:// 启动下载
                    if (msg.arg1 == 0 || msg.arg1 == -27) {
                        hotCityAdapter.notifyDataSetChanged();
                        allAdminAdapter.notifyDataSetChanged();
                        if (searchCityAdapter != null) {
                            searchCityAdapter.notifyDataSetChanged();
                        }
                        Log.i("haha", "启动下载中。。。");
                    } else {
                        Toast.makeText(context,
                                "启动下载失败-" + PubDef.getBaseErrorStr(msg.arg1),
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                // Every other message code refreshes all lists that exist; the search adapters are
                // null-checked because they only appear after a search with results.
                default:
                    hotCityAdapter.notifyDataSetChanged();
                    allAdminAdapter.notifyDataSetChanged();
                    if (searchCityAdapter != null) {
                        searchCityAdapter.notifyDataSetChanged();
                    }
                    if (searchProvAdapter != null) {
                        searchProvAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }

    };

    /**
     * Used when the framework recreates the fragment; adminSets then starts empty and the lists
     * stay blank until loadAdminSets is called.
     */
    public OfflineCityListFragment() {
    }


    /**
     * Receives a preset list. onCreateView calls loadAdminSets only when this list is non-empty,
     * and loadAdminSets then replaces it with the list from OfflineMapUtil.
     */
    public OfflineCityListFragment(List<SelfMapAdminSet> inputAdmins) {
        super();
        adminSets = inputAdmins;
    }

    /**
     * Binds the views and wires the fixed listeners. The download panel and its three buttons are
     * looked up in the activity's layout, so the activity must be an OfflineMapActivity that
     * already holds that panel.
     */
    private void initViews(View root) {
        this.loadingText = (TextView) root
                .findViewById(R.id.fragment_offlinemap_citylist_tv_loading);

        this.downloadPanel = ((OfflineMapActivity) getActivity())
                .getDownloadLayout();
        this.downloadNameText = (TextView) this.downloadPanel
                .findViewById(R.id.offlinemap_download_tv_name);
        this.topDownloadButton = (Button) this.downloadPanel
                .findViewById(R.id.offlinemap_download_btn_top);
        this.bottomDownloadButton = (Button) this.downloadPanel
                .findViewById(R.id.offlinemap_download_btn_bottom);
        this.cancelButton = (Button) this.downloadPanel
                .findViewById(R.id.offlinemap_download_btn_cancel);

        this.searchEdit = (GwEditText) root
                .findViewById(R.id.fragment_offlinemap_citylist_et_search);
        this.searchScroll = (ScrollView) root
                .findViewById(R.id.fragment_offlinemap_citylist_sv_search);
        this.noResultText = (TextView) root
                .findViewById(R.id.fragment_offlinemap_citylist_search_tv_none);
        this.searchCityList = (MyListView) root
                .findViewById(R.id.fragment_offlinemap_citylist_search_lv_city);
        this.searchProvList = (MyExpandableListView) root
                .findViewById(R.id.fragment_offlinemap_citylist_search_lv_prov);
        this.defaultScroll = (ScrollView) root
                .findViewById(R.id.fragment_offlinemap_citylist_sv_default);
        this.multiDownloadLayout = (LinearLayout) root
                .findViewById(R.id.fragment_offlinemap_citylist_multidownload);
        this.cancelText = (TextView) root
                .findViewById(R.id.fragment_offlinemap_citylist_tv_cancel);
        this.hotCityList = (MyListView) root
                .findViewById(R.id.fragment_offlinemap_citylist_lv_hotcity);
        this.allExpandList = (MyExpandableListView) root
                .findViewById(R.id.fragment_offlinemap_citylist_lv_all);
        this.bottomBar = (RelativeLayout) root
                .findViewById(R.id.fragment_offlinemap_citylist_rl_bottom);

        this.hotCityLayout = (LinearLayout) root.findViewById(R.id.ll_hot_city);
        // 如果为市级行政区划，则不能加载直辖市列表页面。
        if (!Common.AREACODE.equals("000001")) {
            this.hotCityLayout.setVisibility(View.GONE);
        }

        this.selectedCountText = ((TextView) root
                .findViewById(R.id.bottom_select_tv_num));
        this.commitButton = ((Button) root
                .findViewById(R.id.bottom_select_btn_commit));
        // Starts with a count of 0 and a disabled commit button, matching the empty checkedCities.
        this.commitButton.setText("下载");
        this.selectedCountText.setText("0");
        updateCommitButton(0);

        /**文字改变的监听**/
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                Log.i("haha", "afterTextChanged");
                // The search runs after every edit with the whole current text, so clearing the
                // box brings back the default lists.
                applySearch(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                Log.i("haha", "beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                Log.i("haha", "onTextChanged");
            }
        });
        // Enters multi-select mode. The selection list is emptied, the bottom bar and cancel text
        // replace the multi-download entry, and both main adapters are made selectable.
        // hideDownloadPanel reverses each of these steps.
        multiDownloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedCities.clear();
                // 开启多选下载
                bottomBar.setVisibility(View.VISIBLE);
                multiDownloadLayout.setVisibility(View.GONE);
                cancelText.setVisibility(View.VISIBLE);
                if (hotCityAdapter != null) {
                    hotCityAdapter.setSelectable(true);
                }
                if (allAdminAdapter != null) {
                    allAdminAdapter.setSelectable(true);
                }
            }
        });

        // Leaves multi-select mode through hideDownloadPanel, which also resets every check
        // status.
        cancelText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 取消所有区域选择
                hideDownloadPanel();
            }
        });

        // Closes the dialog. When multi-select is active it also leaves that mode and clears the
        // selection, because hideDownloadPanel handles both cases.
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideDownloadPanel();
            }

        });

        // 防止底下的view被点击
        this.downloadPanel.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the panel, including touches outside its
                // buttons.
                return true;
            }
        });

        // 多选下载确定事件
        this.commitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the map-type choice for the current selection; more than five cities are
                // refused there.
                showSelectionPanel();
            }
        });

    }

    /**
     * 更改所有地图的选择状态，之前状态若是可选，才生效
     *
     * @param status 下载状态
     */
    private void applyStatusToAll(TOfflineMapInfo.CheckStatus status) {
        // 当前可选
        if (status != TOfflineMapInfo.CheckStatus.NOTCHECKABLE) {
            // Only sets that are not NOTCHECKABLE change. For each one, applyStatusToAdmin sets
            // the status again and moves its cities, so checkedCities is updated city by city
            // rather than cleared in one step.
            if (CollectionUtil.isNotEmpty(adminSets)) {
                for (SelfMapAdminSet set : adminSets) {
                    if (set.getCheckStatus() != TOfflineMapInfo.CheckStatus.NOTCHECKABLE) {
                        set.setCheckStatus(status);
                        // 选择省级之后，对应的二级也要改成相同的状态
                        applyStatusToAdmin(status, set);
                    }
                }
            }
        }
    }

    /**
     * 更改某个行政区下地图状态，区内城市之前状态若是可选，才生效
     *
     * @param status 下载状态
     * @param set    行政区
     */
    private void applyStatusToAdmin(TOfflineMapInfo.CheckStatus status, SelfMapAdminSet set) {
        // Passing NOTCHECKABLE or a null set does nothing at all.
        if (status != TOfflineMapInfo.CheckStatus.NOTCHECKABLE && set != null) {
            set.setCheckStatus(status);
            ArrayList<SelfCity> cities = set.getSelfCities();
            if (CollectionUtil.isNotEmpty(cities)) {
                for (SelfCity city : cities) {
                    // Cities already at the target status are skipped, so checking a set twice
                    // never adds a city to checkedCities twice, and NOTCHECKABLE cities are never
                    // selected. Example: checking a set that has one CHECKED and two NOTCHECK
                    // cities adds only the two NOTCHECK ones.
                    if (city.getCheckStatus() != TOfflineMapInfo.CheckStatus.NOTCHECKABLE && city.getCheckStatus() != status) {
                        city.setCheckStatus(status);
                        if (status == TOfflineMapInfo.CheckStatus.CHECKED) {
                            checkedCities.add(city);
                        } else if (status == TOfflineMapInfo.CheckStatus.NOTCHECK) {
                            checkedCities.remove(city);
                        }
                    }
                }
            }
        }
    }

    /**
     * 展示单个城市下载页面
     *
     * @param city 区域
     */
    private void showCityDownloadPanel(final TOfflineMapManager.City city) {
        // The three dialog buttons are shared by the single-city, per-set and multi-select
        // dialogs, so each show method installs its own click listeners, which replace the
        // previous ones.
        downloadPanel.setVisibility(View.VISIBLE);
        downloadNameText.setText(city.getName() + "地图");

        TOfflineMapInfo vmap = OfflineMapStateHelper.getVectorInfo(city,
                mapUtil);
        TOfflineMapInfo imgmap = OfflineMapStateHelper.getImageInfo(city,
                mapUtil);

        if (vmap != null) {
            // Bytes are converted to whole megabytes with truncation: 15,728,640 bytes shows as
            // 15M and 1,500,000 bytes as 1M.
            topDownloadButton.setText("下载矢量地图（"
                    + (int) (vmap.getSize() / 1024.0 / 1024.0) + "M）");
            // 3：已下载
            if (vmap.getState() == 3) {
                // Only state 3 disables the button; every other state leaves it enabled.
                topDownloadButton.setEnabled(false);
            } else {
                topDownloadButton.setEnabled(true);
            }
        } else {
            topDownloadButton.setText("无矢量地图");
            topDownloadButton.setEnabled(false);
        }

        if (imgmap != null) {
            bottomDownloadButton.setText("下载影像地图（"
                    + (int) (imgmap.getSize() / 1024.0 / 1024.0) + "M）");
            if (imgmap.getState() == 3) {
                bottomDownloadButton.setEnabled(false);
            } else {
                bottomDownloadButton.setEnabled(true);
            }
        } else {
            bottomDownloadButton.setText("无影像地图");
            bottomDownloadButton.setEnabled(false);
        }

        topDownloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //下载当前页面对应矢量地图
                System.out.println("-city.getName()-PubDef.TMapType.MAP_TYPE_VEC->" + city.getName() + 2);
                // Type 2 is the vector map and type 1 the image map, going by the comments. The
                // panel closes at once without waiting for the download to start.
                downloadMap(city.getName(),
                        2);
                downloadPanel.setVisibility(View.GONE);
            }
        });
        bottomDownloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //下载当前页面对应影像地图
                downloadMap(city.getName(),
                        1);
                downloadPanel.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 开始搜索
     *
     * @param s 城市或区县名字
     */
    private void applySearch(String s) {
        // Null or empty text switches back to the default lists; any other text shows the search
        // scroll view and fills the two result lists.
        if (s != null && !"".equals(s)) {
            defaultScroll.setVisibility(View.GONE);
            searchScroll.setVisibility(View.VISIBLE);
            collectSearchResults(s);
            // When neither cities nor sets match, only the no-result text is shown.
            if (CollectionUtil.isEmpty(searchCities)
                    && CollectionUtil.isEmpty(searchAdmins)) {
                noResultText.setVisibility(View.VISIBLE);
                searchCityList.setVisibility(View.GONE);
                searchProvList.setVisibility(View.GONE);
            } else {
                noResultText.setVisibility(View.GONE);
                if (CollectionUtil.isNotEmpty(searchCities)) {
                    searchCityList.setVisibility(View.VISIBLE);
                    // Each search adapter is created on the first search with results of its kind
                    // and reused afterwards. Unlike the main adapters, it receives the download
                    // listener but no select listener.
                    if (searchCityAdapter == null) {
                        searchCityAdapter = new CityListAdapter(
                                searchCities, mapUtil);
                        searchCityAdapter
                                .setDownloadListener(cityListener);
                        searchCityList.setAdapter(searchCityAdapter);
                    } else {
                        // The same searchCities list object is passed again after
                        // collectSearchResults has refilled it in place.
                        searchCityAdapter.setCities(searchCities);
                    }
                } else {
                    searchCityList.setVisibility(View.GONE);
                }
                if (CollectionUtil.isNotEmpty(searchAdmins)) {
                    searchProvList.setVisibility(View.VISIBLE);
                    if (searchProvAdapter == null) {
                        searchProvAdapter = new AreaExpandableAdapter(
                                searchAdmins, mapUtil);
                        searchProvAdapter
                                .setDownloadListener(cityListener);
                        searchProvAdapter.setCallback(((OfflineMapActivity) getActivity()).getSeeMapCallback());
                        searchProvList.setAdapter(searchProvAdapter);
                    } else {
                        searchProvAdapter.setGroups(searchAdmins);
                    }
                } else {
                    searchProvList.setVisibility(View.GONE);
                }
            }
        } else {
            defaultScroll.setVisibility(View.VISIBLE);
            searchScroll.setVisibility(View.GONE);
        }
    }

    /**
     * 下载地图
     *
     * @param city 区域
     * @param type 类型
     */
    private void downloadMap(final String city, final int type) {
        // Each call runs startDownload on a new thread, keeping it off the UI thread; mapUtil must
        // already be set by loadAdminSets.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                Bundle data = new Bundle();

                if (mapUtil.startDownload(city, type)) {
                    data.putBoolean("result", true);
                } else {
                    data.putBoolean("result", false);
                }
            }

        });
        thread.start();
    }

    /**
     * 多选下载地图，需要延迟减轻压力 5个城市以内的，全部开启下载
     * 5-那么多，则只有前5个立即下载，后面的延迟下载
     *
     * @param cities 区域列表
     * @param type   类型
     */
    private void downloadCities(List<SelfCity> cities, final int type) {
        // 立即下载的
        int size = cities.size();
        // size is how many cities start now: running downloads plus new ones may total at most
        // five. Example: 2 running and 4 chosen gives 6 > 5, so size = 3; indexes 0 to 2 start now
        // and index 3 waits three seconds. With five or more already running, size is zero or
        // negative and every city is delayed.
        if (((mapUtil.getDownloadingMaps().size() + cities.size()) > 5)) {
            size = 5 - mapUtil.getDownloadingMaps().size();
        }
        // 开始下载
        for (int i = 0; i < cities.size(); i++) {
            final SelfCity city = cities.get(i);
            final TOfflineMapManager.City tcity = city.getCity();
            TOfflineMapInfo info = null;
            // 2：矢量地图
            if (type == 2) {
                info = OfflineMapStateHelper.getVectorInfo(tcity, mapUtil);
            } else {
                info = OfflineMapStateHelper.getImageInfo(tcity, mapUtil);
            }
            // 未下载地图才下载
            if (info != null
                    && info.getState() == 0) {
                // Only maps in state 0 get a thread. The index i counts list positions, including
                // skipped cities, so a skipped city still uses one of the immediate slots.
                final Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        if (mapUtil.startDownload(city.getCity().getName(),
                                type)) {
                            Log.i("haha", "下载" + tcity.getName() + "success");

                        } else {
                            Log.i("haha", "下载" + tcity.getName() + "fail");
                        }
                    }

                });
                // Each delayed city gets its own scheduler. Calling shutdown right after schedule
                // still lets the pending delayed task run under the executor's default policy,
                // after which the pool ends.
                if (i >= size) {
                    //延时下载,防止下载完回掉时候，这边还没开始下载，导致最后一个地图不停转圈圈
                    ScheduledExecutorService scheduledExecutorService = Executors
                            .newScheduledThreadPool(cities.size() - size);
                    scheduledExecutorService.schedule(new Runnable() {
                        @Override
                        public void run() {
                            thread.start();
                        }
                    }, 3, TimeUnit.SECONDS);
                    scheduledExecutorService.shutdown();
                } else {
                    // Cities within the first size positions start at once.
                    thread.start();
                }

            }
        }
    }

    /**
     * 搜索结果收集
     *
     * @param s 城市或区域名字
     */
    private void collectSearchResults(String s) {

        // Both result lists are cleared first so every search starts fresh; an empty query or an
        // empty adminSets leaves them empty.
        searchCities.clear();
        searchAdmins.clear();
        if (s == null || "".equals(s) || CollectionUtil.isEmpty(adminSets)) {
            return;
        }
        for (SelfMapAdminSet set : adminSets) {
            // Matching is a case-sensitive substring test. A set whose name matches is listed as a
            // set, and its cities are still tested on their own, so a city can appear in both
            // result lists.
            if (set.getName().contains(s)) {
                searchAdmins.add(set);
            }
            ArrayList<SelfCity> selfCities = set.getSelfCities();
            if (CollectionUtil.isNotEmpty(selfCities)) {
                for (SelfCity selfCity : selfCities) {
                    String name = selfCity.getCity().getName();
                    if (name != null && name.contains(s)) {
                        searchCities.add(selfCity);
                    }
                }
            }
        }
    }

    /**
     * 展示多选下载时候，下载哪种地图的对话框
     */
    private void showSelectionPanel() {
        // More than five checked cities is refused with a toast and the dialog stays closed; five
        // or fewer go on.
        if (checkedCities.size() > 5) {
            Toast.makeText(getActivity(), "一次最多只能选择5个城市", Toast.LENGTH_LONG).show();
        } else {
            downloadPanel.setVisibility(View.VISIBLE);
            downloadNameText.setText("地图下载");
            long vecAvailableByte = 0l;
            long imgAvailableByte = 0l;
            TOfflineMapInfo vmap;
            TOfflineMapInfo imgmap;

            // Only maps in state 0 add to the totals. Example: two cities with unstarted vector
            // maps of 10,485,760 and 5,767,168 bytes total 16,252,928 bytes, shown as 15M after
            // truncation.
            for (SelfCity city : checkedCities) {
                TOfflineMapManager.City c = city.getCity();
                vmap = OfflineMapStateHelper.getVectorInfo(c, mapUtil);
                imgmap = OfflineMapStateHelper.getImageInfo(c, mapUtil);
                // 仅地图未下载时，计算大小
                if (vmap != null
                        && vmap.getState() == 0) {
                    vecAvailableByte += vmap.getSize();
                }
                if (imgmap != null
                        && imgmap.getState() == 0) {
                    imgAvailableByte += imgmap.getSize();
                }
            }
            // A button with nothing to download is disabled and loses its size suffix.
            if (vecAvailableByte > 0) {
                topDownloadButton.setText("下载矢量地图（"
                        + (int) ((vecAvailableByte * 1.0) / (1024 * 1024))
                        + "M）");
                topDownloadButton.setEnabled(true);
            } else {
                topDownloadButton.setText("下载矢量地图");
                topDownloadButton.setEnabled(false);
            }
            if (imgAvailableByte > 0) {
                bottomDownloadButton.setText("下载影像地图（"
                        + (int) ((imgAvailableByte * 1.0) / (1024 * 1024))
                        + "M）");
                bottomDownloadButton.setEnabled(true);
            } else {
                bottomDownloadButton.setText("下载影像地图");
                bottomDownloadButton.setEnabled(false);
            }

            topDownloadButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //下载当前页面对应矢量地图
                    downloadCities(checkedCities, 2);
                    // downloadCities has already looped over checkedCities and created its threads
                    // before hideDownloadPanel unchecks every city and so empties that list.
                    hideDownloadPanel();
                }
            });
            bottomDownloadButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //下载当前页面对应影像地图
                    for (final SelfCity city : checkedCities) {
                        // Image downloads start one thread per unstarted city at once, without the
                        // staggering that downloadCities applies.
                        final TOfflineMapManager.City c = city.getCity();
                        TOfflineMapInfo info = OfflineMapStateHelper.getImageInfo(
                                c, mapUtil);
                        if (info != null
                                && info.getState() == 0) {
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    if (mapUtil.startDownload(c.getName(),
                                            1)) {
                                        Log.i("haha", "下载" + c.getName() + "success");

                                    } else {
                                        Log.i("haha", "下载" + c.getName() + "fail");
                                    }
                                }
                            }).start();
                        }
                    }
                    // Runs after the loop, for the same reason as the vector button: resetting the
                    // statuses removes the cities from checkedCities.
                    hideDownloadPanel();
                }
            });
        }
    }

    /**
     * 消失地图下载详情页面
     */
    private void hideDownloadPanel() {
        // Each of the three steps checks visibility separately, so one method serves both a plain
        // dialog close and leaving multi-select mode.
        if (downloadPanel.getVisibility() == View.VISIBLE) {
            downloadPanel.setVisibility(View.GONE);
        }
        if (bottomBar.getVisibility() == View.VISIBLE) {
            bottomBar.setVisibility(View.GONE);
            // Resets the count label and disables the commit button directly instead of going
            // through updateCommitButton.
            allCheckStatus = TOfflineMapInfo.CheckStatus.NOTCHECK;
            selectedCountText.setText("0");
            commitButton.setEnabled(false);
        }
        if (cancelText.getVisibility() == View.VISIBLE) {
            //设置多选按钮
            cancelText.setVisibility(View.GONE);
            multiDownloadLayout.setVisibility(View.VISIBLE);

            //取消原来的选择列表
            applyStatusToAll(TOfflineMapInfo.CheckStatus.NOTCHECK);

            // Selection is switched off on the adapters only after every status has been reset to
            // NOTCHECK.
            if (hotCityAdapter != null) {
                hotCityAdapter.setSelectable(false);
            }
            if (allAdminAdapter != null) {
                allAdminAdapter.setSelectable(false);
            }
        }
    }

    /**
     * 获取所有行政区集合并初始化列表
     */
    public void loadAdminSets() {
        // Replaces adminSets with the list from OfflineMapUtil. On an empty result only the
        // loading text changes, and mapUtil and the adapters stay unset.
        adminSets = OfflineMapUtil.getOnLineSelfMapAdminSets();
        if (CollectionUtil.isEmpty(adminSets)) {
            loadingText.setText("抱歉，暂未加载成功");
        } else {
            // mapUtil is taken from the activity only here, so search and the download dialogs
            // depend on this branch having run.
            mapUtil = ((OfflineMapActivity) getActivity()).getMapUtil();
            loadingText.setVisibility(View.GONE);
            defaultScroll.setVisibility(View.VISIBLE);
            //将里面的直辖市放到热门城市列表里面
            for (int i = adminSets.size() - 1; i >= 0; i--) {
                SelfMapAdminSet admin = adminSets.get(i);
                if (StringUtil.isEqual(admin.getName(), "直辖市")) {
                    ArrayList<SelfCity> cities = admin
                            .getSelfCities();
                    if (CollectionUtil.isNotEmpty(cities)) {
                        for (int j = cities.size() - 1; j >= 0; j--) {
                            SelfCity city = cities.get(j);
                            String name = city.getCity().getName();
                            /**
                             * 市级行政区只加载本地城区地图
                             */
                            if (Common.AREACODE.equals("000001")) {
                                // With the code "000001", cities containing any of the four names
                                // are added to hotCities and also stay in the set, and every other
                                // city of that set is removed. With any other code, only the city
                                // named by PinyinUtil.getCityName for that code is kept, and this
                                // loop adds nothing to hotCities.
                                if (name.contains("北京") || name.contains("上海")
                                        || name.contains("天津")
                                        || name.contains("重庆")) {
                                    hotCities.add(cities.get(j));
                                } else {
                                    cities.remove(j);
                                }
                            } else {
                                if (!name.equals(PinyinUtil.getCityName(Common.AREACODE))) {
                                    cities.remove(j);
                                }
                            }
                        }
                    }
                }
            }
            //逆序循环加入，反转以恢复原有顺序
            Collections.reverse(hotCities);
            // The main adapter gets both listeners: the download listener opens the dialogs and
            // the select listener toggles check status. The see-map callback comes from the
            // activity.
            allAdminAdapter = new AreaExpandableAdapter(
                    adminSets, mapUtil);
            allAdminAdapter.setDownloadListener(cityListener);
            allAdminAdapter.setSelectListener(itemClickListener);
            allAdminAdapter.setCallback(((OfflineMapActivity) getActivity()).getSeeMapCallback());
            allExpandList.setAdapter(allAdminAdapter);
            // 只有一个一级子类的时候展开
            if (adminSets.size() == 1) {
                allExpandList.expandGroup(0);
            }

            // Built over the same city objects the province adapter shows, which is why toggles
            // and download messages refresh both adapters.
            hotCityAdapter = new CityListAdapter(hotCities, mapUtil);
            hotCityAdapter.setDownloadListener(cityListener);
            hotCityAdapter.setSelectListener(itemClickListener);
            hotCityList.setAdapter(hotCityAdapter);
        }
    }

    /**
     * 行政区下载对话框
     *
     * @param set 行政区
     */
    protected void showAdminDownloadPanel(final SelfMapAdminSet set) {
        // Unlike the multi-select dialog, the sizes here add up every map that exists, downloaded
        // or not. A button is enabled when at least one map is not in state 3.
        downloadPanel.setVisibility(View.VISIBLE);
        downloadNameText.setText(set.getName() + "地图");
        long vecAvailableByte = 0l;
        long imgAvailableByte = 0l;
        TOfflineMapInfo vmap;
        TOfflineMapInfo imgmap;

        boolean vecAvailable = false;
        boolean imgAvailable = false;
        ArrayList<SelfCity> cities = set.getSelfCities();
        for (SelfCity city : cities) {
            vmap = OfflineMapStateHelper.getVectorInfo(city.getCity(), mapUtil);
            imgmap = OfflineMapStateHelper.getImageInfo(city.getCity(), mapUtil);
            if (vmap != null) {
                vecAvailableByte += vmap.getSize();
                //未下载
                if (vmap.getState() != 3) {
                    vecAvailable = true;
                }
            }

            if (imgmap != null) {
                imgAvailableByte += imgmap.getSize();
                //未下载
                if (imgmap.getState() != 3) {
                    imgAvailable = true;
                }
            }

            // Integer division gives whole megabytes, so 1,572,864 bytes shows as 1M. Text and
            // enabled state are rewritten on each pass, so the values after the last city are the
            // ones shown.
            if (vecAvailableByte > 0) {
                topDownloadButton.setText("下载矢量地图（"
                        + vecAvailableByte / (1024 * 1024) + "M）");
            } else {
                topDownloadButton.setText("无矢量地图");
            }
            topDownloadButton.setEnabled(vecAvailable);

            if (imgAvailableByte > 0) {
                bottomDownloadButton.setText("下载影像地图（"
                        + imgAvailableByte / (1024 * 1024) + "M）");
            } else {
                bottomDownloadButton.setText("无影像地图");
            }
            bottomDownloadButton.setEnabled(imgAvailable);
        }
        topDownloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 下载所有未下载的
                for (SelfCity city : set.getSelfCities()) {
                    // Only maps in state 0 start, each through downloadMap on its own thread, with
                    // no cap on how many run at once.
                    TOfflineMapInfo info = OfflineMapStateHelper
                            .getVectorInfo(city.getCity(), mapUtil);
                    if (info != null
                            && info.getState() == 0) {
                        downloadMap(city.getCity().getName(),
                                2);
                    }
                }
                downloadPanel.setVisibility(View.GONE);
            }
        });
        bottomDownloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 下载所有未下载的
                for (SelfCity city : set.getSelfCities()) {
                    TOfflineMapInfo info = OfflineMapStateHelper
                            .getImageInfo(city.getCity(), mapUtil);
                    if (info != null
                            && info.getState() == 0) {
                        downloadMap(city.getCity().getName(),
                                1);
                    }
                }
                downloadPanel.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 获取Handler，以便接收活动中更新下载消息
     */
    public Handler getDownloadHandler() {
        // The activity sends download messages here; the handler's switch defines how each code
        // refreshes the lists.
        return downloadHandler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates with the container's context and without attaching, because the framework adds
        // the returned view itself.
        LayoutInflater layoutInflater = LayoutInflater.from(container
                .getContext());
        View root = layoutInflater.inflate(
                R.layout.fragment_offlinemap_citylist, container, false);
        this.context = getActivity();
        // hotCities is created before initViews and loadAdminSets, since loadAdminSets fills it.
        this.hotCities = new ArrayList<SelfCity>();
        initViews(root);
        // Loads at once only when the constructor supplied a non-empty list; otherwise the lists
        // stay empty until loadAdminSets is called.
        if (CollectionUtil.isNotEmpty(adminSets)) {
            loadAdminSets();
        }
        return root;
    }

    @Override
    public void onDestroy() {

        //销毁时候，若出现底部选择条，则设置状态为未选择
        if (cancelText.getVisibility() == View.VISIBLE) {
            // Multi-select was still open, so every check status is reset to NOTCHECK and the set
            // and city objects do not keep the selection after the fragment goes.
            applyStatusToAll(TOfflineMapInfo.CheckStatus.NOTCHECK);
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {// 显示时刷新列表
            // The adapters exist only after loadAdminSets has succeeded.
            if (hotCityAdapter != null) {
                // notifyDataSetInvalidated makes the lists rebuild from the current download
                // states, which may have changed while the fragment was hidden.
                hotCityAdapter.notifyDataSetInvalidated();
            }
            if (allAdminAdapter != null) {
                allAdminAdapter.notifyDataSetInvalidated();
            }
        }
        super.onHiddenChanged(hidden);
    }

}
