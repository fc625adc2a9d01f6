/*
 * Lists finished cloud query records from the local database a page at a time, lets the user sort,
 * filter and favorite them, and shares the selected records to the one person or work group passed
 * in through start(). onCreate reads that target, builds the views and loads the first page;
 * getDbClouds reloads the first page into filterCloudServices, and loadMoreDatas appends later
 * pages to the same list. The filter panel edits staged values (type, showFavoriteOnly), and only
 * its OK button copies them into the applied values (mType, mShowFavoriteOnly) that the database
 * queries use. Sharing starts one background thread per selected record, and each thread posts one
 * result to mHandler on the main thread. There, successful posts are turned into chat messages,
 * and completions are counted until every selected record is done, at which point the screen
 * closes.
 */
package com.garralin.cloudquery_cqhxjs.workmate;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SortType;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.comparators.CloudRootComparator;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudServiceFilterAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.RecyclerCloudServiceAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.ProgressDilogUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.HorizontalListView;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;
import com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作圈<br/>
 * 分享界面-查询选择界面
 */
public class CloudServiceSelectActivity extends BaseActivity {


    /**
     * 分享时单个请求发送成功的handler状态码
     */
    private static final int POST_SUCCESS = 3;

    /**
     * 分享时单个请求发送失败的handler状态码
     */
    private static final int POST_FAIL = 4;
    /**
     * 执行分享时，对分享的统一处理线程完成的handler状态码
     */
    public static final int SEND_SUCCESS = 5;

    /**
     * 分享发送失败的handler状态码
     */
    public static final int SEND_FAIL = 6;

    /**
     * 分享保存本地失败
     */
    public static final int SEND_SAVE_FAIL = 7;
    /**
     * 发送异常的handler状态码
     */
    public static final int SEND_EXCEPTION = 8;
    /**
     * 不支持分享给群组的handler状态码
     */
    private static final int POST_UNABLE = 9;

    private SurveyApp mApp;

    private SwipeRefreshLayout srl;
    private RecyclerView recyclerView;
    /**
     * The record adapter wraps filterCloudServices, and the load-more wrapper around it is what
     * the RecyclerView actually shows. Both stay null until the first successful load, so code
     * that uses them checks for null first.
     */
    private RecyclerCloudServiceAdapter recyclerAdapter;
    private LoadMoreWrapper2 loadMoreAdapter;
    private CloudServiceFilterAdapter filterAdapter;
    private HorizontalListView filterLv;

    private PopupWindow sortPopupWindow, filterPopupWindow;

    private View backView;
    private TextView titleTv, titleBackTv, titleRightTv;
    private View timeSortView, bhSortView, filterView;

    private ImageView timeSortIv, bhSortIv;
    private TextView refreshTv;

    private Context mContext;

    //一次加载多少条
    private static final int PAGE_SIZE = 20;

    //数据源
    private List<CloudServiceRoot> filterCloudServices = new ArrayList<>();

    //发送人和群组列表
    private List<Personal> personalList;
    /**
     * Only one of person/personalList or workGroup/workGroupList is filled in onCreate, chosen by
     * m_ChatType; the other pair stays null.
     */
    private Personal person;
    private List<WorkGroup> workGroupList;
    private WorkGroup workGroup;
    /**
     * 1 means sharing to a single person and 2 means sharing to a work group; these are the only
     * values onCreate and sendSingleShare act on.
     */
    private int m_ChatType;//分享类型

    /**
     * Holds exactly one id, either the person's id or the group's work id, and is handed to the
     * share calls on each worker thread.
     */
    private List<String> targetUserIds;
    /**
     * shareNum is the number of records selected for the current send, and shareSuccessNum counts
     * SEND_SUCCESS messages; the two are compared in mHandler to decide when every share has
     * finished.
     */
    private int shareNum;
    private int shareSuccessNum;

    /**
     * 存放筛选文字的list
     */
    private List<String> filterList = new ArrayList<>();

    /**
     * Reset only when a chip containing "年" is tapped in the chip list.
     */
    private boolean mIsTimeLimit = false;
    private boolean isTimeLimit = false;
    /**
     * The m-prefixed flag and mType are the applied filters passed to every database query;
     * showFavoriteOnly and type are the choices being edited in the open panel, and they are
     * discarded unless OK is pressed.
     */
    private boolean mShowFavoriteOnly = false;
    private boolean showFavoriteOnly = false;
    /**
     * 0 means no type filter, 1 adds the "我的" chip and 2 adds the "分享" chip when OK is pressed.
     */
    private int mType = 0;
    private int type;
    private int filterYear = 0;
    private int filterMonth = 0;

    //筛选窗口
    private View filter_frame;
    private View filter_content;
    private View filter_type;
    private ImageView filter_type_iv;
    private View filter_type_content;
    private TextView filter_type_my;
    private TextView filter_type_share;
    private View filter_favorite;
    private ImageView filter_favorite_iv;
    private View filter_favorite_content;
    private ImageView filter_favorite_check;
    private TextView filter_ok;
    private TextView filter_reset;

    private boolean m_bResult = false;
    /**
     * A shared error buffer that is passed into the database and share-logic calls; its text is
     * appended to failure toasts.
     */
    private StringBuffer strErr = new StringBuffer();
    private ProgressDialog progressDialog,mProgressDialog;

    /**
     * Starts with time descending and numbering unsorted; after any sort click, the other key is
     * set to None, so at most one key is active.
     */
    private SortType timeSortType = SortType.Desc, bhSortType = SortType.None;


    /**
     * Asks for page 0 with PAGE_SIZE rows into filterCloudServices, using the applied type, the
     * applied favorite flag and timeSortType. bhSortType is not passed, so numbering order is
     * applied in memory afterwards by the numbering sort handler.
     */
    private void getDbClouds() {
        if (!CloudDbManager.getInstance(mContext).getHasFinishedRootCloudQuerysFromDb(
                filterCloudServices,
                mType,
                mShowFavoriteOnly,
                timeSortType,
                0,
                PAGE_SIZE,
                strErr)) {
            ToastUtil.showMsg(mContext, "从数据库中获取云查询数据失败！---" + strErr);
        } else {
            // After the first load, the existing adapters already point at filterCloudServices, so
            // a full refresh of the wrapper is enough.
            if (recyclerAdapter != null && loadMoreAdapter != null) {
                loadMoreAdapter.notifyDataSetChanged();
            } else {
                // First successful load: builds the record adapter, wires its callbacks, wraps it
                // for load-more and attaches the wrapper to the list.
                recyclerAdapter = new RecyclerCloudServiceAdapter(mContext, filterCloudServices, false);
                recyclerAdapter.updateView(true);
                recyclerAdapter.setOnRecyclerCloudClickListener(new RecyclerCloudServiceAdapter.OnCloudClickListener() {
                    @Override
                    public void request(CloudServiceRoot query, int postion) {

                    }

                    @Override
                    public void changeFavoriteState(CloudServiceRoot query, int position) {
                        // The in-memory flag is flipped first, so the database update and the row
                        // refresh below both see the new state.
                        query.setFavorite(!query.isFavorite());
                        if (!CloudDbManager.getInstance(mContext).updateCloudFavorite(query.getRequestId(), query.isFavorite(), strErr)) {
                            ToastUtil.showMsg(mContext, "保存收藏状态失败！---" + strErr);
                        }

                        // In favorites-only mode, an item that has just been unfavorited no longer
                        // matches the filter, so its row is removed instead of redrawn.
                        if (mShowFavoriteOnly && !query.isFavorite()) {
                            recyclerAdapter.removeItem(position);
                        } else {
                            recyclerAdapter.notifyItemChanged(position);
                        }

                        if (loadMoreAdapter != null) {
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onItemClick(CloudServiceRoot query, int position) {

                    }

                    @Override
                    public void delete(CloudServiceRoot query, int position) {

                    }

                    @Override
                    public void changeSel(CloudServiceRoot cloudServiceRoot, int position) {

                        // Works out whether any record is still selected. If the tapped item is
                        // now selected the answer is true at once; otherwise the whole list is
                        // scanned until a selected item is found. For example, deselecting one of
                        // two selected items finds the other and keeps the send button selected,
                        // while deselecting the last one leaves it unselected.
                        boolean allCheck = false;

                        if (cloudServiceRoot.isSelected()) {
                            allCheck = true;
                        } else {
                            for (CloudServiceRoot cloudServerRoot : filterCloudServices) {
                                allCheck = cloudServerRoot.isSelected();
                                if (allCheck) {
                                    break;
                                }
                            }
                        }
                        if (allCheck) {
                            titleRightTv.setSelected(true);
                        } else {
                            titleRightTv.setSelected(false);
                        }

                        if (loadMoreAdapter != null) {
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                    }
                });

                // The wrapper adds the item_loading row at the end and calls loadMoreDatas when
                // that row is reached.
                loadMoreAdapter = new LoadMoreWrapper2(recyclerAdapter);
                loadMoreAdapter.setLoadMoreView(R.layout.item_loading);
                loadMoreAdapter.setLoadMore(true);
                loadMoreAdapter.setOnLoadMoreListener(new LoadMoreWrapper2.OnLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        loadMoreDatas();
                    }
                });

                recyclerView.setAdapter(loadMoreAdapter);
            }

            // A full page suggests more rows may exist. For example, 20 rows keep load-more on,
            // while 7 rows turn it off, so no loading row appears.
            if (filterCloudServices.size() == PAGE_SIZE) {
                loadMoreAdapter.setLoadMore(true);
            } else {
                loadMoreAdapter.setLoadMore(false);
            }
        }

    }

    //初始化数据绑定
    private void initClick() {
        //title右侧发送
        titleRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title button sends every selected record through shareClouds.
                shareClouds();
            }
        });


        timeSortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles the time sort: Asc becomes Desc, Desc becomes Asc, and None becomes Desc.
                // Each branch also resets the numbering sort to None and its icon, so only one
                // sort key is ever active before the reload.
                timeSortView.setSelected(true);
                if (timeSortType == SortType.Asc) {
                    timeSortType = SortType.Desc;
                    timeSortIv.setImageResource(R.mipmap.drop);

                    bhSortType = SortType.None;
                    bhSortIv.setImageResource(R.mipmap.sort);
                } else if (timeSortType == SortType.Desc) {
                    timeSortType = SortType.Asc;
                    timeSortIv.setImageResource(R.mipmap.rise);

                    bhSortType = SortType.None;
                    bhSortIv.setImageResource(R.mipmap.sort);
                } else {
                    timeSortType = SortType.Desc;
                    timeSortIv.setImageResource(R.mipmap.drop);

                    bhSortType = SortType.None;
                    bhSortIv.setImageResource(R.mipmap.sort);
                }

                getDbClouds();
            }
        });

        bhSortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same cycle as the time sort, applied to the numbering key: Asc becomes Desc,
                // Desc becomes Asc, and None becomes Desc, with the time sort reset to None.
                if (bhSortType == SortType.Asc) {
                    bhSortType = SortType.Desc;
                    bhSortIv.setImageResource(R.mipmap.drop);

                    timeSortType = SortType.None;
                    timeSortIv.setImageResource(R.mipmap.sort);
                } else if (bhSortType == SortType.Desc) {
                    bhSortType = SortType.Asc;
                    bhSortIv.setImageResource(R.mipmap.rise);

                    timeSortType = SortType.None;
                    timeSortIv.setImageResource(R.mipmap.sort);
                } else {
                    bhSortType = SortType.Desc;
                    bhSortIv.setImageResource(R.mipmap.drop);

                    timeSortType = SortType.None;
                    timeSortIv.setImageResource(R.mipmap.sort);
                }

                // The reload runs with timeSortType already set to None, and the loaded rows are
                // then reordered in memory by numbering before the list is redrawn.
                getDbClouds();
                sortCloudServices();
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.notifyDataSetChanged();
                }
            }
        });

        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterView.setSelected(true);
                showFilterView();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // Tapping a filter chip cancels that one filter in the applied state, reloads the first
        // page and removes the chip; when no chips are left, the chip strip is hidden.
        filterLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String text = filterList.get(position);
                // The chip text decides which filter to clear: "收藏" turns favorites-only off, "年"
                // clears the year/month limit, and "我的" or "分享" puts mType back to 0.
                if (text.contains("收藏")) {
                    mShowFavoriteOnly = false;
                } else if (text.contains("年")) {
                    mIsTimeLimit = false;
                    isTimeLimit = false;
                    filterYear = 0;
                    filterMonth = 0;
                } else if (text.contains("我的") || text.contains("分享")) {
                    mType = 0;
                }

                getDbClouds();
                if (recyclerAdapter == null) {
                    recyclerAdapter = new RecyclerCloudServiceAdapter(mContext, filterCloudServices, false);
                    recyclerAdapter.updateView(true);
                    recyclerView.setAdapter(recyclerAdapter);
                } else {
                    recyclerAdapter.updateData(filterCloudServices);
                }
                // The chip is removed only after its text has been read and the filter reloaded,
                // because position indexes filterList.
                filterList.remove(position);
                if (filterList.size() > 0) {
                    filterAdapter.notifyDataSetChanged();
                } else {
                    filterLv.setVisibility(View.GONE);
                }
            }
        });

        // Pull-to-refresh reloads the first page with the current filters and stops the spinner as
        // soon as getDbClouds returns.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDbClouds();
                srl.setRefreshing(false);
            }
        });
    }

    //初始化控件
    private void initUI() {
        // Looks up the title bar, sort bar, chip strip and list inside the layout set in onCreate,
        // so it must run after setContentView.
        titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText("云查询");
        titleRightTv = (TextView) findViewById(R.id.title_right_send_tv);
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setText("发送");// title右侧发送

        timeSortView = findViewById(R.id.activity_cloud_service_select_time);
        timeSortIv = (ImageView) findViewById(R.id.activity_cloud_service_select_time_iv);
        // The initial icons match the initial state: time descending and numbering unsorted.
        timeSortIv.setImageResource(R.mipmap.drop);

        bhSortView = findViewById(R.id.activity_cloud_service_select_sort_bh);
        bhSortIv = (ImageView) findViewById(R.id.activity_cloud_service_select_bh_iv);
        bhSortIv.setImageResource(R.mipmap.sort);

        filterView = findViewById(R.id.activity_cloud_service_select_filter);
        refreshTv = (TextView) findViewById(R.id.activity_cloud_service_select_refresh_tv);

        srl = (SwipeRefreshLayout) findViewById(R.id.activity_cloud_service_select_sfl);
        recyclerView = (RecyclerView) findViewById(R.id.activity_cloud_service_select_rv);
        filterLv = (HorizontalListView) findViewById(R.id.activity_cloud_service_select_filter_lv);

        srl.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.RED);

        // The filter panel views are looked up before the listeners are attached.
        initFilterUI();
        initClick();
    }

    private void loadMoreDatas() {
        // The page index is the number of full pages already loaded. For example, 40 rows give n =
        // 2, so the query asks for the third page of PAGE_SIZE rows.
        int n = filterCloudServices.size() / PAGE_SIZE;
        // Results go into a separate list and are appended to filterCloudServices only when the
        // adapter is about to be notified.
        final List<CloudServiceRoot> results = new ArrayList<>();
        if (!CloudDbManager.getInstance(mContext).getHasFinishedRootCloudQuerysFromDb(
                results,
                mType,
                mShowFavoriteOnly,
                timeSortType,
                n,
                PAGE_SIZE,
                strErr)) {
            ToastUtil.showMsg(mContext, "从数据库中获取云查询数据失败！---" + strErr);
        } else {
            if (loadMoreAdapter != null) {
                loadMoreAdapter.loadingComplete();
                // RecyclerView throws if its adapter data changes while it is computing a layout,
                // so in that case the append and notify are posted to run after the current pass.
                if (recyclerView.isComputingLayout()) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            // The same full-page rule as getDbClouds: exactly 20 new rows keep
                            // load-more on, and fewer turn it off.
                            if (results.size() == PAGE_SIZE) {
                                loadMoreAdapter.setLoadMore(true);
                            } else {
                                loadMoreAdapter.setLoadMore(false);
                            }

                            filterCloudServices.addAll(results);
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    if (results.size() == PAGE_SIZE) {
                        loadMoreAdapter.setLoadMore(true);
                    } else {
                        loadMoreAdapter.setLoadMore(false);
                    }
                    filterCloudServices.addAll(results);
                    loadMoreAdapter.notifyDataSetChanged();
                }
            }
        }
    }


    /**
     * 初始化筛选布局控件<br/>
     */
    private void initFilterUI() {
        filter_frame = findViewById(R.id.cloudservice_filter_frame);

        filter_content = findViewById(R.id.cloudservice_filter_content);
        filter_type = findViewById(R.id.cloudservice_filter_type);
        filter_type_iv = (ImageView) findViewById(R.id.cloudservice_filter_type_iv);
        filter_type_content = findViewById(R.id.cloudservice_filter_type_content);
        filter_type_my = (TextView) findViewById(R.id.cloudservice_filter_type_my);
        filter_type_share = (TextView) findViewById(R.id.cloudservice_filter_type_share);

        filter_favorite = findViewById(R.id.cloudservice_filter_favorite);
        filter_favorite_iv = (ImageView) findViewById(R.id.cloudservice_filter_favorite_iv);
        filter_favorite_content = findViewById(R.id.cloudservice_filter_favorite_content);
        filter_favorite_check = (ImageView) findViewById(R.id.cloudservice_filter_favorite_check);

        filter_ok = (TextView) findViewById(R.id.cloudservice_filter_ok);
        filter_reset = (TextView) findViewById(R.id.cloudservice_filter_reset);


        // Tapping the dimmed frame outside the panel closes it without applying the staged choices
        // and clears the filter button's selected state.
        filter_frame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (filter_frame.getVisibility() == View.VISIBLE) {
                    filter_frame.setVisibility(View.GONE);
                    filterView.setSelected(false);
                }
            }
        });

        // Consuming every touch on the panel body keeps taps inside the panel from reaching the
        // frame's click listener, which would close it.
        filter_content.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });

        // Expands or collapses the type options and flips the arrow icon to match.
        filter_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filter_type_content.getVisibility() == View.VISIBLE) {
                    filter_type_content.setVisibility(View.GONE);
                    filter_type_iv.setImageResource(R.drawable.arror_down);
                } else {
                    filter_type_content.setVisibility(View.VISIBLE);
                    filter_type_iv.setImageResource(R.drawable.arror_up);
                }
            }
        });

        filter_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filter_favorite_content.getVisibility() == View.VISIBLE) {
                    filter_favorite_content.setVisibility(View.GONE);
                    filter_favorite_iv.setImageResource(R.drawable.arror_down);
                } else {
                    filter_favorite_content.setVisibility(View.VISIBLE);
                    filter_favorite_iv.setImageResource(R.drawable.arror_up);
                }

            }
        });

        // Tapping "my" again clears the type filter. For example, a type of 1 becomes 0, while a
        // type of 0 or 2 becomes 1. Only the staged value changes.
        filter_type_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    type = 0;
                } else {
                    type = 1;
                }
                refreshFilterTypeView(type);
            }
        });

        filter_type_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the "my" toggle with value 2: a type of 2 becomes 0, and any other value
                // becomes 2.
                if (type == 2) {
                    type = 0;
                } else {
                    type = 2;
                }
                refreshFilterTypeView(type);
            }
        });

        filter_favorite_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFavoriteOnly = !showFavoriteOnly;
                refreshFilterFavoriteView(showFavoriteOnly);
            }
        });

        // Reset only clears the staged choices and their views; nothing is applied until OK is
        // pressed.
        filter_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFavoriteOnly = false;
                type = 0;
                refreshFilterFavoriteView(showFavoriteOnly);
                refreshFilterTypeView(type);
            }
        });

        // OK copies the staged type and favorite flag into the applied fields and rebuilds the
        // chip list from them. The chip adapter is created once over filterList and is afterwards
        // only notified.
        filter_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterList.clear();
                mType = type;
                if (mType == 1) {
                    filterList.add("我的");
                } else if (mType == 2) {
                    filterList.add("分享");
                }

                mShowFavoriteOnly = showFavoriteOnly;
                if (mShowFavoriteOnly) {
                    filterList.add("仅显示收藏");
                }

                if (filterList.size() > 0) {
                    filterLv.setVisibility(View.VISIBLE);
                    if (filterAdapter == null) {
                        filterAdapter = new CloudServiceFilterAdapter(filterList);
                        filterLv.setAdapter(filterAdapter);
                    } else {
                        filterAdapter.notifyDataSetChanged();
                    }
                } else {
                    filterLv.setVisibility(View.GONE);
                }

                //刷新一下，回到第一页数据
                getDbClouds();
                // Passes the reloaded list to the record adapter before the panel is hidden.
                if (recyclerAdapter != null) {
                    recyclerAdapter.updateData(filterCloudServices);
                }

                filter_frame.setVisibility(View.GONE);
                filterView.setSelected(false);
            }
        });
    }

    private void refreshFilterFavoriteView(boolean showFavoriteOnly) {
        if (showFavoriteOnly) {
            filter_favorite_check.setImageResource(R.drawable.icon_check_rec_sel);
        } else {
            filter_favorite_check.setImageResource(R.drawable.icon_check_rec_normal);
        }
    }

    /**
     * Shows which type option is staged. Values other than 0, 1 and 2 leave both options
     * unchanged.
     */
    private void refreshFilterTypeView(int type) {
        switch (type) {
            case 0: {
                filter_type_my.setSelected(false);
                filter_type_share.setSelected(false);
                break;
            }
            case 1: {
                filter_type_my.setSelected(true);
                filter_type_share.setSelected(false);
                break;
            }
            case 2: {
                filter_type_my.setSelected(false);
                filter_type_share.setSelected(true);
                break;
            }
        }
    }


    /******************************************************************** 数据逻辑 **************************************************************************/
    /********************************************************************************************************************************************************/
    private Handler mHandler = new Handler() {
        // Created by the no-argument Handler constructor while the activity is built, so messages
        // from the worker threads are handled on the main thread, where toasts, dialogs and
        // finish() are allowed.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The bundle keys read here are the ones sendSingleShare writes before posting
                // POST_SUCCESS.
                case POST_SUCCESS:
                    //  收到POST_SUCCESS，说明分享请求已经发送成功，则发送该消息到handler中交给统一处理
                    Bundle bundle = msg.getData();
                    sendCloudMsg(bundle.getString("requestId"), bundle.getString("requestTime"), bundle.getString("imageUrl"), bundle.getString("shareId"), bundle.getString("num"));
                    break;
                case POST_FAIL:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // The text shown comes from the message data, which the worker thread filled
                    // before posting POST_FAIL.
                    String failText = msg.getData().getString("STR", "");
                    // When the error text contains that specific phrase it is shown unchanged; any
                    // other text is prefixed with a network-failure note.
                    if (failText.contains("提交到单位云的随手拍")) {
                        ToastUtil.showMsgInCenterLong(mContext, failText);
                    } else {
                        ToastUtil.showMsgInCenterLong(mContext, "分享失败，网络请求失败：" + failText);
                    }
                    break;
                case SEND_SUCCESS:
                    // Each share counts once. For example, with 3 selected records, the dialog is
                    // dismissed, the refresh broadcast sent and the screen finished only on the
                    // third SEND_SUCCESS. Earlier ones just add to the count.
                    shareSuccessNum++;
                    if (shareSuccessNum == shareNum) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        ToastUtil.showMsgInCenterLong(mContext, "分享成功！");
                        Intent intent = new Intent();
                        // Broadcasts the ChatActivity refresh action so that receivers registered
                        // for it can reload their messages.
                        intent.setAction(ChatActivity.BROADCAST_REFRESH_MSG);
                        mContext.sendBroadcast(intent);
                        finish();
                    }
                    break;
                // The public SEND_* codes are handled here; mHandler is passed to sendShareMessage
                // in sendCloudMsg, which is how they can reach it.
                case SEND_FAIL: {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    int id = msg.getData().getInt("INT");
                    ToastUtil.showMsgInCenterLong(mContext, "分享失败,错误码：" + id);
                    break;
                }
                case SEND_SAVE_FAIL: {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    String str = msg.getData().getString("STR");
                    ToastUtil.showMsgInCenterLong(mContext, "分享失败,保存到本地数据库失败：" + str);
                    break;
                }
                case SEND_EXCEPTION: {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    String str = msg.getData().getString("STR");
                    ToastUtil.showMsgInCenterLong(mContext, "分享失败,发送异常：" + str);
                    break;
                }
                case POST_UNABLE:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "云查询分享暂时不支持分享给群组");
                    break;
            }
        }
    };

    /**
     * Builds the JSON payload for one shared record, then sends it through the share logic to the
     * current target lists, passing the shareId returned by the earlier post.
     */
    private void sendCloudMsg(String requestId, String requestTime, String imageUrl, String shareId, String num) {
        String text;
        JSONObject json = new JSONObject();
        // A JSONException while building the payload stops this record with a toast, and no
        // message is sent for it.
        try {
            json.put("id", requestId);
            json.put("analyseType", 0);
            json.put("num", num);
            json.put("requestTime", StringUtil.getString(requestTime, "null", ""));
            json.put("username_from", StringUtil.getString(app.getUserName(), ""));
            json.put("image_url", StringUtil.getString(imageUrl, "null", ""));
            text = json.toString();
        } catch (JSONException e) {
            ToastUtil.showMsgInCenterLong(mContext, "json创建失败: " + e.toString());
            return;
        }
        // Only the list that matches m_ChatType was created in onCreate, so one of personalList
        // and workGroupList is null here. A false return shows the error buffer's text.
        if (!mApp.getSurveyLogic().sendShareMessage(mHandler, personalList, workGroupList, text, 2, shareId, "", strErr)) {
            ToastUtil.showMsgInCenterShort(mContext, strErr.toString());
        }
    }

    /**
     * Runs the network share for one record off the main thread and reports back with exactly one
     * message: POST_SUCCESS carrying the ids, time, image url and num, or POST_FAIL carrying the
     * error text under "STR".
     */
    private void sendSingleShare(final String requestId, final String requestTime, final String num) {
        new Thread(new Runnable() {
            public void run() {
                boolean bResult = false;
                StringBuffer strResults = new StringBuffer();
                StringBuffer imageUrlBuffer = new StringBuffer();
                StringBuffer shareErr = new StringBuffer();
                Message msg = new Message();
                Bundle data = new Bundle();
                // A chat type of 1 shares to user ids and 2 to work group ids. Any other value
                // leaves bResult false, so POST_FAIL is posted with empty error text.
                if (m_ChatType == 1) {
                    bResult = mApp.getSurveyLogic().shareCloud(strResults, requestId, targetUserIds, imageUrlBuffer, shareErr);
                } else if (m_ChatType == 2) {
                    bResult = mApp.getSurveyLogic().shareCloudByWorkGroupIds(strResults, requestId, targetUserIds, imageUrlBuffer, shareErr);
                }
                if (bResult) {
                    data.putString("shareId", strResults.toString());
                    data.putSerializable("num", num);
                    data.putSerializable("requestId", requestId);
                    data.putSerializable("requestTime", requestTime);
                    data.putString("imageUrl", imageUrlBuffer.toString());
                    msg.setData(data);
                    msg.what = POST_SUCCESS;
                    mHandler.sendMessage(msg);
                } else {
                    data.putString("STR", shareErr.toString());
                    msg.setData(data);
                    msg.what = POST_FAIL;
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }


    /******************************************************************** 业务逻辑 **************************************************************************/

    /**
     * 分享选择的云查询数据
     */
    private void shareClouds() {
        // Sharing needs an online login and a network connection; either failure shows a toast and
        // sends nothing.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // Collects the records whose selected flag is set, across all pages loaded so far.
        List<CloudServiceRoot> datas = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(filterCloudServices)) {
            for (CloudServiceRoot data : filterCloudServices) {
                if (data.isSelected()) {
                    datas.add(data);
                }
            }
        }
        if (datas.size() == 0) {
            Toast.makeText(mContext, "请选择要分享的条目", Toast.LENGTH_SHORT).show();
            return;
        }

        // Counters are reset before any thread starts, so mHandler counts only the results of this
        // send.
        shareNum = datas.size();
        shareSuccessNum = 0;

        // The dialog is created on the first send and reused later; mHandler dismisses it on any
        // failure or after the last success.
        if (progressDialog == null) {
            progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
            progressDialog.setTitle("请稍等");
        }
        progressDialog.show();

        // Starts one thread per selected record, passing its request id, time and name; the name
        // travels on as the "num" value in the chat payload.
        for (int i = 0; i < datas.size(); i++) {
            sendSingleShare(datas.get(i).getRequestId(), datas.get(i).getTime(), datas.get(i).getName());
        }
    }

    /**
     * 显示筛选布局，并以当前生效的筛选条件刷新其状态
     */
    private void showFilterView() {
        // Opens the panel with the staged choices copied from the applied ones, so edits discarded
        // earlier by closing the panel do not reappear.
        filter_frame.setVisibility(View.VISIBLE);

        showFavoriteOnly = mShowFavoriteOnly;
        type = mType;
        refreshFilterFavoriteView(showFavoriteOnly);
        refreshFilterTypeView(type);
    }

    /**
     * Sorts filterCloudServices in place. The numbering branch passes false as the comparator's
     * second argument and the time branch passes true; the first argument is true for Asc and
     * false for Desc. When a key is None, its sort is skipped.
     */
    private void sortCloudServices() {
        if (bhSortType == SortType.Asc) {
            Collections.sort(filterCloudServices, new CloudRootComparator(true, false));
        } else if (bhSortType == SortType.Desc) {
            Collections.sort(filterCloudServices, new CloudRootComparator(false, false));
        }

        if (timeSortType == SortType.Asc) {
            Collections.sort(filterCloudServices, new CloudRootComparator(true, true));
        } else if (timeSortType == SortType.Desc) {
            Collections.sort(filterCloudServices, new CloudRootComparator(false, true));
        }
    }

    /********************************************************************************************************************************************************/

    /**
     * start傳遞參數的方法
     */
    public static void start(Context context, int mChatType, Personal personal, WorkGroup group) {
        // Both the person and the group are put into the extras, but onCreate reads only the one
        // that matches mChatType (1 for a person, 2 for a group).
        Intent intent = new Intent(context, CloudServiceSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_CHAT_TYPE", mChatType);
        bundle.putSerializable("BUNDLE_PERSON", personal);
        bundle.putSerializable("BUNDLE_WORKGROUP", group);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_service_select);

        mContext = this;
        mApp = (SurveyApp) getApplication();


        // The extras set by start() carry the chat type and the target objects.
        Bundle bundle = getIntent().getExtras();

        targetUserIds = new ArrayList<>();
        m_ChatType = bundle.getInt("BUNDLE_CHAT_TYPE");
        // The chosen target is stored both as a one-element list for sendShareMessage and as a
        // single id in targetUserIds for the share calls.
        if (m_ChatType == 1) {
            person = (Personal) bundle.getSerializable("BUNDLE_PERSON");
            personalList = new ArrayList<>();
            personalList.add(person);
            targetUserIds.add(person.getId());
        } else if (m_ChatType == 2) {
            workGroup = (WorkGroup) bundle.getSerializable("BUNDLE_WORKGROUP");
            workGroupList = new ArrayList<>();
            workGroupList.add(workGroup);
            targetUserIds.add(workGroup.getWorkId());
        }


        // Views are bound only after mContext and mApp are set, because the listeners they install
        // use both.
        initUI();

        initClick();

        // Loads the first page with the default filters: no type, all records and time descending.
        getDbClouds();
    }
}
