/*
 * Full-screen place search panel over the map. Typing sends a nearby-tip search around the map's
 * current focus point and fills a tip list, while an empty box shows saved search history from a
 * local database. Confirming a keyword, picking a tip or picking a history entry hands off to the
 * layout returned by mUiMgr.getPoiResult() and hides this one, after a network check. The view
 * tree is built lazily by addLayout, which must run initViews before bindListeners. hiddenLayout
 * keeps the panel attached for a quick return, destroyLayout tears it down so the next show
 * rebuilds it, and history lives in the PoiHistoryDb singleton, which outlives the views.
 */
package com.garralin.cloudquery_cqhxjs.poisearch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Tip;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.poi.history.PoiHistoryDb;
import com.garralin.cloudquery_cqhxjs.poi.bean.PoiItem2;
import com.garralin.cloudquery_cqhxjs.search.adapter.TipAdapter;
import com.garralin.cloudquery_cqhxjs.search.callback.SearchResultCallback;
import com.garralin.cloudquery_cqhxjs.search.helper.AmapSearchHelper;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.SoftInputUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.ui.MapView;
import com.wenld.multitypeadapter.CommonAdapter;
import com.wenld.multitypeadapter.base.OnItemClickListener;
import com.wenld.multitypeadapter.base.ViewHolder;

import garralin.tdtlibrary.util.KeyBoardUtil;

public class PoiSearchLayer extends BaseLayout {

    private ViewGroup searchLayout;

    /**
     * 返回按钮
     */
    private View backButton;
    /**
     * 搜索框
     */
    private GwEditText searchEdit;
    /**
     * 确认按钮
     */
    private TextView confirmButton;
    /**
     * 搜索历史
     */
    private View historyContainer;
    /**
     * 搜索历史列表
     */
    private RecyclerView historyList;
    /**
     * 清除历史
     */
    private TextView clearHistoryButton;
    /**
     * 搜索结果列表
     */
    private RecyclerView resultList;
    /**
     * 搜索无结果
     */
    private ImageView noDataImage;

    /**
     * 提示文字搜索适配器
     */
    private TipAdapter tipAdapter;

    /**
     * 历史记录适配器
     */
    private CommonAdapter<PoiItem2> historyAdapter;

    /**
     * 历史记录
     */
    private PoiHistoryDb poiHistory;

    private ProgressDialog progressDialog;

    /**
     * poiResultHelper is passed to each tip search in afterTextChanged and is given tipAdapter in
     * initViews. It is created once and kept across view rebuilds, but it is re-pointed to each
     * new adapter.
     */
    private SearchResultCallback poiResultHelper;
    //地图控件
    private com.garralin.mobile.ui.MapView mapView;

    private Display display;

    public PoiSearchLayer(Context context, ViewGroup uiContainer, ManagerHub uiMgr) {
        super(context, uiContainer, uiMgr);

    }


    /**
     * 搜索关键字
     *
     * @param keyword
     */
    private void searchKeyword(String keyword) {
        // Offline, it shows a toast and stays on this panel with the text intact. Online, it opens
        // the result layout with the raw keyword and only hides this panel, so returning restores
        // the typed text. Callers that save history do so after this call, so a keyword is saved
        // even when the device is offline.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
        } else {
            mUiMgr.getPoiResult().showLayout();
            mUiMgr.getPoiResult().showKeyword(keyword);
            hiddenLayout();
        }
    }

    /**
     * Called only from addLayout when searchLayout is null, that is, on first show and after each
     * destroyLayout. Each call inflates a fresh view tree and new adapters, while poiHistory and
     * poiResultHelper are created only on the first call.
     */
    private void initViews() {
        display = ((MainActivity) mContext).getWindowManager()
                .getDefaultDisplay();
        if (poiHistory == null) {
            poiHistory = PoiHistoryDb.getInstance();
            // The database file is exported from assets before openDatabase is called on it, and a
            // failed open does not stop the view setup below.
            PubDef.exportAssetFile(mContext, SurveyApp.USER_PATH, "poi.db");
            StringBuffer exceptionMsg = new StringBuffer();
            StringBuffer exception = new StringBuffer();
            if (!poiHistory.openDatabase(SurveyApp.POI_DB_PATH, exceptionMsg)) {
                exception.append("打开poi历史记录数据库异常：" + exceptionMsg + "\n");
            }
        }
        //加载布局
        searchLayout = (ViewGroup) mInflater.inflate(R.layout.poi_search_layout, null);
        //返回键
        backButton = searchLayout.findViewById(R.id.searchtitle_iv_back);
        //搜索框
        searchEdit = searchLayout
                .findViewById(R.id.searchtitle_et_search);
        //搜索按钮
        confirmButton = searchLayout.findViewById(R.id.searchtitle_tv_confirm);
        //搜索历史容器
        historyContainer = searchLayout.findViewById(R.id.poi_search_history);
        //搜索历史列表
        historyList = searchLayout.findViewById(R.id.recycler_searchHistory);
        //搜索历史清空按钮
        clearHistoryButton = searchLayout.findViewById(R.id.btn_clearHistory);
        clearHistoryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Clears the store and then reloads from it instead of emptying the adapter, so
                // the list shows whatever the database now returns.
                poiHistory.clearHistory();
                historyAdapter.setItems(poiHistory.getHistoryList());
                historyAdapter.notifyDataSetChanged();
            }
        });
        //搜索结果
        resultList = searchLayout.findViewById(R.id.search_result);
        //无搜索结果
        noDataImage = searchLayout.findViewById(R.id.poi_no_data);
        historyList.setLayoutManager(new LinearLayoutManager(mContext));
        historyAdapter = new CommonAdapter<PoiItem2>(mContext, PoiItem2.class, R.layout.history_item) {
            @Override
            protected void convert(ViewHolder h, PoiItem2 item, int position) {
                TextView itemTitle = (TextView) h.getView(R.id.historyItemTitle);
                itemTitle.setText(item.getTitle());
                View itemDetail = h.getView(R.id.historyItemAddr);
                //隐藏地址，显示搜索历史
                itemDetail.setVisibility(View.GONE);
                View itemDistance = h.getView(R.id.item_distance);
                itemDistance.setVisibility(View.GONE);
                // Hides the divider under the last row only; with 3 history entries, for example,
                // the row at position 2 has none.
                if (position == historyAdapter.getItemCount() - 1) {
                    h.getView(R.id.historyItemDivider).setVisibility(View.GONE);
                } else {
                    h.getView(R.id.historyItemDivider).setVisibility(
                            View.VISIBLE);
                }
            }
        };
        //设置搜索历史的点击事件
        historyList.setAdapter(historyAdapter);
        historyAdapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Object data, int position) {
                // The clicked title is saved again before searching, so reopening an entry records
                // it like a new search.
                PoiItem2 item = (PoiItem2) data;
                poiHistory.saveHistory(item.getTitle());
                KeyBoardUtil.hideSoftInptAlways((Activity) mContext);
                // Entries whose getIndex() is 1 and which carry a Tip reopen that tip directly
                // through showTip. All other entries, including index 1 without a tip, rerun as a
                // keyword search on their title.
                if (item.getIndex() == 1) {
                    Tip tip = item.getTip();
                    if (tip != null) {
                        if (!ConnectUtil.isNetworkConnected(mContext)) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            ToastUtil
                                    .showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                        } else {
                            mUiMgr.getPoiResult().showLayout();
                            mUiMgr.getPoiResult().showTip(tip);
                            hiddenLayout();
                        }
                    } else {
                        searchKeyword(item.getTitle());
                    }

                } else {
                    searchKeyword(item.getTitle());
                }

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object data, int position) {
                return false;
            }
        });

        //输入提示
        resultList.setLayoutManager(new LinearLayoutManager(mContext));
        tipAdapter = new TipAdapter(mContext);
        tipAdapter.setOnTipClickListener(new TipAdapter.OnTipClickListener() {
            @Override
            public void onTipClick(Tip tip) {
                KeyBoardUtil.hideSoftInptAlways((Activity) mContext);
                // A tip is saved to history only when the device is online and the result layout
                // has been opened; offline taps just show a toast.
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsg(mContext,
                            "当前网络连接不可用，请打开网络后再重试！");
                } else {
                    mUiMgr.getPoiResult().showLayout();
                    mUiMgr.getPoiResult().showTip(tip);
                    hiddenLayout();
                    PoiHistoryDb.getInstance().saveTip(tip);
                }
            }
        });
        resultList.setAdapter(tipAdapter);

        if (poiResultHelper == null) {
            poiResultHelper = new SearchResultCallback();
        }
        // This runs on every rebuild, so tip results always go to the adapter currently attached
        // to resultList, not to one from a destroyed view.
        poiResultHelper.setTipAdapter(tipAdapter);
        //搜索结果
        resultList.setOnTouchListener(new View.OnTouchListener() {

            // Returning false leaves touch handling to the list itself.
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }

        });
        // mapView is read last. The text watcher uses it, and that watcher can only fire once
        // bindListeners has attached it, which addLayout does after this method.
        mapView = ((MainActivity) mContext).getMapMgr().getMapView();

    }


    //绑定控件事件
    private void bindListeners() {
        // Every listener here uses fields set by initViews, so this must run after it; addLayout
        // calls the two in that order.
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                backBtnClick();
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // 以地图中心点为参考搜索输入提示
                if (s != null && !s.equals("") && !s.toString().trim().equals("")) {
                    // Tips are centred on the map's focus point converted to WGS84. LatLonPoint
                    // takes latitude first, so y goes before x: a focus of x=120.0, y=30.0 becomes
                    // LatLonPoint(30.0, 120.0). Blank or whitespace-only text sends no request.
                    MapPos mappos = mapView.getFocusPos();
                    MapPos pos = mapView.getOptions().getBaseProjection().toWgs84(mappos);
                    LatLonPoint centerPoint = new LatLonPoint(pos.getY(), pos.getX());
                    AmapSearchHelper
                            .getInstance(mContext)
                            .searchNearbyTip(s.toString(),
                                    centerPoint, poiResultHelper);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Switches back to history when text starting at index 0 is removed with nothing
                // inserted; clearing "ab", for example, gives start 0, count 2, after 0.
                if (count != 0 && after == 0 && start == 0) {
                    resultList.setVisibility(View.GONE);
                    historyContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                if (s != null) {
                    // Switches to the tip list when text is inserted at index 0 with nothing
                    // removed; typing "a" into an empty box, for example, gives start 0, before 0,
                    // count 1.
                    if (start == 0 && before == 0) {
                        resultList.setVisibility(View.VISIBLE);
                        historyContainer.setVisibility(View.GONE);
                    }
                }

            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true for every search action, empty or not, so the editor treats it as
                // handled. Other action ids return false and get default handling.
                boolean done = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Blank input is ignored; the untrimmed text is what gets searched and saved.
                    if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                        KeyBoardUtil
                                .hideSoftInptAlways((Activity) mContext);
                        searchKeyword(searchEdit.getText().toString());
                        poiHistory.saveHistory(searchEdit
                                .getText().toString());
                    }
                    done = true;
                }
                return done;
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Blank input shows a toast; otherwise this follows the same path as the keyboard
                // search action.
                if (searchEdit.getText().toString().trim() == null || searchEdit.getText().toString().trim().equals("")) {
                    Toast.makeText(mContext, "请输入搜索内容", Toast.LENGTH_SHORT).show();
                } else {
                    KeyBoardUtil.hideSoftInptAlways((Activity) mContext);
                    searchKeyword(searchEdit.getText().toString());
                    poiHistory.saveHistory(searchEdit.getText().toString());
                }
            }
        });
    }


    @Override
    protected boolean isVisible() {
        // Returns false after destroyLayout, because searchLayout is set to null there, and also
        // while the panel is hidden by hiddenLayout.
        return (searchLayout != null && searchLayout.getVisibility() == View.VISIBLE);
    }

    public boolean isLayoutShown() {
        return (searchLayout != null && searchLayout.getVisibility() == View.VISIBLE);
    }

    @Override
    protected void addLayout() {
        // When the layout is not in mUiContainer, it is built if needed, added at full size,
        // focused and given the soft keyboard. Otherwise it is only made visible again, keeping
        // the typed text, and the keyboard is not reopened. In both cases the history list is
        // reloaded from the database on every call.
        if (!ViewUtil.checkViewAdded(mUiContainer, searchLayout)) {
            if (searchLayout == null) {
                initViews();
                bindListeners();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(searchLayout, params);
            searchEdit.requestFocus();
            SoftInputUtil.showSoftInput(mContext, searchEdit);
        } else {
            searchLayout.setVisibility(View.VISIBLE);
        }
        historyAdapter.setItems(poiHistory
                .getHistoryList());
        historyAdapter.notifyDataSetChanged();
        ((MainActivity) mContext).hideOverlay();
    }

    @Override
    public void backBtnClick() {
        // Tears the panel down before restoring the default map layers and state, then lets the
        // base class finish the back handling.
        destroyLayout();
        ((MainActivity) mContext).showDefaultLayers();
        ((MainActivity) mContext).getMapMgr().setStateShow(6);
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        if (searchLayout != null) {
            KeyBoardUtil.hideSoftInptAlways((Activity) mContext);
            // Clearing the text fires the text watchers, but with empty text afterTextChanged
            // sends no tip search.
            searchEdit.setText(null);
            // Visibility is reset to history before removal, and searchLayout is then nulled so
            // the next addLayout inflates and binds a new tree.
            resultList.setVisibility(View.GONE);
            historyContainer.setVisibility(View.VISIBLE);
            mUiContainer.removeView(searchLayout);
            searchLayout = null;
        }
    }

    @Override
    public void hiddenLayout() {
        if (searchLayout != null) {
            // Only hides the view; it stays in mUiContainer, so addLayout takes its re-show branch
            // and the query survives.
            searchLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
    }

    @Override
    public void showLayoutFromStack() {
        // Unlike showLayout, this skips super.showLayout() and only re-adds or re-shows the panel.
        addLayout();
    }
}
