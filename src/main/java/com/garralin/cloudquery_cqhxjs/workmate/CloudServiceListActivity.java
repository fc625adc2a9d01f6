/*
 * Lists the cloud-query share messages of one work group, read a page at a time from the local
 * chat database, and lets the user sort, filter and open them. initData loads the first page on
 * the calling thread into chatMessageList, and loadMoreData appends later pages through an
 * Observable. Both queries read the shared filterBean, pageNum and strErr, and they share the same
 * adapter pair (commonAdapter wrapped by loadMoreWrapper2). The filter overlay edits filterBean as
 * it is clicked and rebuilds the chip row when OK is tapped. Tapping a row opens MainActivity on a
 * cloud already stored locally, or first downloads and imports a preview of a shared cloud on a
 * worker thread.
 */
package com.garralin.cloudquery_cqhxjs.workmate;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.SortType;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudServiceFilterAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.TimeUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.HorizontalListView;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatMessage;
import com.garralin.cloudquery_cqhxjs.workmate.bean.CloudFilterBean;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;
import com.wenld.multitypeadapter.base.OnItemClickListener;
import com.wenld.multitypeadapter.base.ViewHolder;
import com.wenld.multitypeadapter.CommonAdapter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudServiceListActivity extends BaseActivity {
    /**
     * Intent extra key under which the WorkGroup is passed in; onCreate and onNewIntent both read
     * it back.
     */
    public static final String BUNDLE_LIST_CROPP = "BUNDLE_LIST_CROPP";
    /**
     * Extra set to true on every intent this screen sends to MainActivity (from previewCloud,
     * seeCloud and seeMyShareCloud).
     */
    public static final String BUNDLE_CLOUD_LIST = "BUNDLE_CLOUD_LIST";
    private TextView refreshTv;
    private View timeSortView, bhSortView, filterView;
    private ImageView timeSortIv, bhSortIv;
    private HorizontalListView filterLv;
    private CloudServiceFilterAdapter filterAdapter;
    /**
     * Labels of the applied filters, shown as chips in filterLv. The OK button rebuilds it and
     * tapping a chip removes one entry. The adapter is built from this list and afterwards is only
     * notified, so the list is changed in place and never replaced.
     */
    private List<String> filterList = new ArrayList<>();
    private SwipeRefreshLayout srl;
    private RecyclerView recyclerView;
    private CommonAdapter<ChatMessage> commonAdapter;
    /**
     * Group whose accid keys every database query. It is also handed back to ChatActivity and
     * MainActivity. initData dereferences it, so the activity must be started with this extra.
     */
    private WorkGroup mWorkGroup;
    // 过滤条件
    private CloudFilterBean filterBean = new CloudFilterBean();
    /**
     * Error text filled by the database and network helpers on failure. The page queries and
     * previewCloud's worker thread share it, and the toasts read it back.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Rows now shown. initData passes it to the query as the output list, and loadMoreData appends
     * each later page to it.
     */
    private List<ChatMessage> chatMessageList = new ArrayList<>();
    /**
     * Wraps commonAdapter to add a loading footer at the end. It is the adapter actually set on
     * the RecyclerView, so change notifications go to it.
     */
    private com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2 loadMoreWrapper2;
    /**
     * Zero-based index of the last page requested. initData resets it to 0 and loadMoreData
     * pre-increments it.
     */
    private int pageNum;
    /**
     * Rows per page. A page with exactly this many rows turns load-more on, and fewer turns it
     * off. Example: 23 matching rows give pages 0 and 1 with 10 rows each, then page 2 with 3
     * rows, which ends paging. With exactly 20 rows, page 2 comes back empty and that ends it.
     */
    private static final int PAGE_SIZE = 10;
    // 筛选弹出窗
    private View filter_frame, filter_content, filter_type, filter_type_content;
    private TextView filter_type_my, filter_type_share;
    private View filter_favorite, filter_favorite_content;
    private ImageView filter_favorite_check;
    // 收藏筛选
    private View filter_save_content;
    private View filter_cancel_content;
    private ImageView filter_save_check, filter_cancel_check;
    private TextView filter_ok, filter_reset;

    // 图片
    private ImageView filter_type_iv, filter_favorite_iv;


    /**
     * Opens the list with "from" set to false, so onCreate sends no "chat.back" broadcast.
     */
    public static void start(Context context, WorkGroup workGroup) {
        Intent intent = new Intent(context, CloudServiceListActivity.class);
        intent.putExtra(BUNDLE_LIST_CROPP, workGroup);
        intent.putExtra("from", false);
        context.startActivity(intent);
    }

    /**
     * Same as start, except the caller decides whether onCreate sends the "chat.back" broadcast.
     */
    public static void startFrom(Context context, WorkGroup workGroup,boolean from) {
        Intent intent = new Intent(context, CloudServiceListActivity.class);
        intent.putExtra(BUNDLE_LIST_CROPP, workGroup);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    /**
     * Holds the refresh timers and load-more subscriptions so onDestroy can dispose them together.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Latest load-more subscription. initData disposes it so that a page from the previous query
     * cannot be appended after the list restarts at page 0.
     */
    private Disposable loadMoreDisposable;

    /**
     * Back goes to ChatActivity with chat type 2 for this group and closes this screen, the same
     * as the title-bar back button.
     */
    @Override
    public void onBackPressed() {
        ChatActivity.start(mContext,2,null,mWorkGroup);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_service_list);
        Intent intent = getIntent();
        mWorkGroup = (WorkGroup) intent.getSerializableExtra(BUNDLE_LIST_CROPP);

        // A disposed CompositeDisposable disposes anything added to it at once, so a new one is
        // made if none exists or the old one is disposed.
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
        // The order matters. initRecycler uses recyclerView bound in initUI, initClick uses views
        // from both, and initData needs commonAdapter and loadMoreWrapper2 to exist.
        initUI();
        initRecycler();
        initClick();
        initData();
        // When the caller passed from=true, a "chat.back" broadcast is sent after the first page
        // loads.
        boolean flag = intent.getBooleanExtra("from", false);
        if (flag){
           sendBroadcast(new Intent("chat.back"));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The activity is reused here, so only the group changes and the first page is reloaded.
        // Views, listeners, chips and filterBean keep their current state.
        mWorkGroup = (WorkGroup) intent.getSerializableExtra(BUNDLE_LIST_CROPP);
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
        initData();
    }

    @Override
    protected void onDestroy() {
        // Disposing stops pending refresh timers and load-more callbacks that would otherwise
        // touch views after the activity is gone.
        compositeDisposable.dispose();
        super.onDestroy();
    }

    private void initClick() {
        timeSortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The highlight lasts only until initData, which clears it when it finishes.
                timeSortView.setSelected(true);
                // The time sort cycles Asc to Desc, Desc to Asc, and any other value to Asc. Every
                // branch clears the name sort and resets its icon, so only one sort is active at a
                // time.
                if (filterBean.getTimeSort() == SortType.Asc) {
                    filterBean.setTimeSort(SortType.Desc);
                    timeSortIv.setImageResource(R.mipmap.drop);
                    filterBean.setNameSort(SortType.None);
                    bhSortIv.setImageResource(R.mipmap.sort);
                } else if (filterBean.getTimeSort() == SortType.Desc) {
                    filterBean.setTimeSort(SortType.Asc);
                    timeSortIv.setImageResource(R.mipmap.rise);
                    filterBean.setNameSort(SortType.None);
                    bhSortIv.setImageResource(R.mipmap.sort);
                } else {
                    filterBean.setTimeSort(SortType.Asc);
                    timeSortIv.setImageResource(R.mipmap.rise);
                    filterBean.setNameSort(SortType.None);
                    bhSortIv.setImageResource(R.mipmap.sort);
                }
                initData();
            }
        });

        bhSortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterView.setSelected(true);
                showFilterView();
            }
        });

        // Tapping a chip removes that one filter: it clears the matching field in filterBean,
        // drops the label and reloads page 0.
        filterLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String state = filterList.get(i);
                // Labels are matched by substring. Any user-type label resets the user type to -1,
                // which means no user filter. Each status label turns off only its own flag.
                if (state.contains("我的") || state.contains("其他人") || state.contains("分享")) {
                    filterBean.setUserType(-1);
                } else if (state.contains("未保存")) {
                    filterBean.setNonw(false);
                } else if (state.contains("已保存")) {
                    filterBean.setSaved(false);
                } else if (state.contains("已取消")) {
                    filterBean.setCaceled(false);
                }

                // When the last chip is removed, the row is hidden instead of being notified.
                filterList.remove(i);
                if (filterList.size() > 0) {
                    filterAdapter.notifyDataSetChanged();
                } else {
                    filterLv.setVisibility(View.GONE);
                }

                initData();
            }
        });

        // A pull waits one second on a timer, then reloads page 0 and stops the spinner. The timer
        // is held in compositeDisposable, so it is dropped if the activity is destroyed first.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                compositeDisposable.add(Observable.timer(1, TimeUnit.SECONDS)
                        .compose(RxJavaUtil.<Long>transformerToMain())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) {
                                initData();
                                srl.setRefreshing(false);
                            }
                        }));
            }
        });
        m_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.start(mContext,2,null,mWorkGroup);
                finish();
            }
        });
    }

    /**
     * Restarts the list at page 0. It disposes any pending load-more first, then runs the query
     * synchronously with chatMessageList as the output list. On failure the old rows stay on
     * screen and a toast shows strErr.
     */
    private void initData() {
        pageNum = 0;
        if (loadMoreDisposable != null) {
            loadMoreDisposable.dispose();
        }
        // Unlike loadMoreData, this query runs on the thread that called initData, which is the
        // main thread for every caller here.
        boolean result = ChatDbManager.getInstance(mContext).getAllCloudServiceMessageByBasicId(mWorkGroup.getAccid(), chatMessageList, filterBean, pageNum, PAGE_SIZE, strErr);
        if (!result) {
            ToastUtil.showMsgInCenterLong(mContext, "获取本地云查询分享出错：" + strErr.toString());
        } else {
            // Example: 10 rows returned enable load-more, and 7 rows disable it. loadingComplete
            // clears the footer's loading state before paging is turned back on.
            if (chatMessageList.size()==PAGE_SIZE){
                loadMoreWrapper2.loadingComplete();
                loadMoreWrapper2.setLoadMore(true);
            }else{
                loadMoreWrapper2.setLoadMore(false);
            }
            commonAdapter.setItems(chatMessageList);
            if(loadMoreWrapper2!=null)
                loadMoreWrapper2.notifyDataSetChanged();

        }
        // Clears the highlight that the sort click set. filterView is cleared separately, when the
        // panel closes.
        timeSortView.setSelected(false);
        bhSortView.setSelected(false);
    }


    /**
     * Binds the filter overlay. Its option clicks change filterBean at once and only redraw the
     * marks. The chip row and the list are rebuilt only when OK is tapped.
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
        filter_save_content = findViewById(R.id.cloudservice_filter_save_content);
        filter_save_check = (ImageView) findViewById(R.id.cloudservice_filter_save_check);
        filter_cancel_content = findViewById(R.id.cloudservice_filter_cancel_content);
        filter_cancel_check = (ImageView) findViewById(R.id.cloudservice_filter_cancel_check);
        filter_ok = (TextView) findViewById(R.id.cloudservice_filter_ok);
        filter_reset = (TextView) findViewById(R.id.cloudservice_filter_reset);

        // Tapping the dimmed area around the panel closes it without reloading, but changes
        // already made to filterBean are kept.
        filter_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filter_frame.getVisibility() == View.VISIBLE) {
                    filter_frame.setVisibility(View.GONE);
                    filterView.setSelected(false);
                }
            }
        });
        // Consumes every touch on the panel body, so taps inside it never reach filter_frame and
        // close the panel.
        filter_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // Expands or collapses the user-type options and flips the arrow to match.
        filter_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filter_type_content.getVisibility() == View.VISIBLE) {
                    filter_type_content.setVisibility(View.GONE);
                    filter_type_iv.setImageResource(R.drawable.arror_down);
                } else {
                    filter_type_content.setVisibility(View.VISIBLE);
                    filter_type_iv.setImageResource(R.drawable.arror_up);
                }
            }
        });

        // Shows or hides the three status rows together with the section, and flips the arrow.
        filter_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filter_favorite_content.getVisibility() == View.VISIBLE) {
                    filter_favorite_content.setVisibility(View.GONE);
                    filter_save_content.setVisibility(View.GONE);
                    filter_cancel_content.setVisibility(View.GONE);
                    filter_favorite_iv.setImageResource(R.drawable.arror_down);
                } else {
                    filter_favorite_content.setVisibility(View.VISIBLE);
                    filter_save_content.setVisibility(View.VISIBLE);
                    filter_cancel_content.setVisibility(View.VISIBLE);
                    filter_favorite_iv.setImageResource(R.drawable.arror_up);
                }
            }
        });

        //我的
        filter_type_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // User type is 1 for the "我的" option, 0 for "分享" and -1 for none. Tapping the
                // option that is already selected clears it. Example: at 1, tapping "我的" gives -1,
                // and tapping "分享" gives 0.
                if (filterBean.getUserType() == 1) {
                    filterBean.setUserType(-1);
                } else {
                    filterBean.setUserType(1);
                }

                refreshFilterTypeView(filterBean.getUserType());
            }
        });

        //分享
        filter_type_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterBean.getUserType() == 0) {
                    filterBean.setUserType(-1);
                } else {
                    filterBean.setUserType(0);
                }
                refreshFilterTypeView(filterBean.getUserType());
            }
        });

        //未保存
        filter_favorite_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three status flags toggle independently, so any combination of them can be
                // on at once.
                filterBean.setNonw(!filterBean.isNonw());
                refreshFilterFavoriteView(filterBean);
            }
        });

        //已保存
        filter_save_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterBean.setSaved(!filterBean.isSaved());
                refreshFilterFavoriteView(filterBean);
            }
        });


        //已取消
        filter_cancel_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterBean.setCaceled(!filterBean.isCaceled());
                refreshFilterFavoriteView(filterBean);
            }
        });

        filter_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset swaps in a fresh bean and redraws the marks. The chips and the list stay
                // as they are until OK is tapped.
                filterBean = new CloudFilterBean();
                refreshFilterFavoriteView(filterBean);
                refreshFilterTypeView(filterBean.getUserType());
            }
        });


        filter_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Chips are rebuilt from filterBean in a fixed order: user type, then 未保存, 已保存,
                // 已取消. Example: user type 0 with only saved set gives ["分享", "已保存"].
                filterList.clear();
                if (filterBean.getUserType() == 1) {
                    filterList.add("我的");
                } else if (filterBean.getUserType() == 0) {
                    filterList.add("分享");
                }

                if (filterBean.isNonw()) {
                    filterList.add("未保存");
                }

                if (filterBean.isSaved()) {
                    filterList.add("已保存");
                }

                if (filterBean.isCaceled()) {
                    filterList.add("已取消");
                }

                if (filterList.size() > 0) {
                    filterLv.setVisibility(View.VISIBLE);
                    // The adapter is created on the first non-empty apply. After that it is only
                    // notified, because filterList is changed in place.
                    if (filterAdapter == null) {
                        filterAdapter = new CloudServiceFilterAdapter(filterList);
                        filterLv.setAdapter(filterAdapter);
                    } else {
                        filterAdapter.notifyDataSetChanged();
                    }
                } else {
                    filterLv.setVisibility(View.GONE);
                }

                // The list reloads from page 0 with the new filter before the panel closes.
                initData();

                filter_frame.setVisibility(View.GONE);
                filterView.setSelected(false);
            }
        });
    }


    /**
     * Binds the header, refresh and list views and sets the starting icons: time sort shows the
     * rising icon and name sort the neutral one.
     */
    private void initUI() {
        setTitle("云查询分享");
        timeSortView = findViewById(R.id.activity_cloud_service_select_time);
        timeSortIv = (ImageView) findViewById(R.id.activity_cloud_service_select_time_iv);
        timeSortIv.setImageResource(R.mipmap.rise);
        bhSortView = findViewById(R.id.activity_cloud_service_select_sort_bh);
        bhSortIv = (ImageView) findViewById(R.id.activity_cloud_service_select_bh_iv);
        bhSortIv.setImageResource(R.mipmap.sort);
        filterView = findViewById(R.id.activity_cloud_service_select_filter);
        refreshTv = (TextView) findViewById(R.id.activity_cloud_service_select_refresh_tv);
        srl = (SwipeRefreshLayout) findViewById(R.id.activity_cloud_service_select_sfl);
        recyclerView = (RecyclerView) findViewById(R.id.activity_cloud_service_select_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        filterLv = (HorizontalListView) findViewById(R.id.activity_cloud_service_select_filter_lv);
        srl.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.RED);
        // The filter panel is bound here so its views exist before any listener or showFilterView
        // uses them.
        initFilterUI();
    }

    private void initRecycler() {
        // Rows are bound through bindItem, which convert calls after casting the item to
        // ChatMessage.
        commonAdapter = new CommonAdapter(mContext, ChatMessage.class, R.layout.item_cloudservice_list) {
            protected void bindItem(ViewHolder holder, ChatMessage item, int position) {
                View ly = holder.getView(R.id.ly_item);
                TextView timeTv = (TextView) holder.getView(R.id.tv_time);
                TextView nameTv = (TextView) holder.getView(R.id.tv_name);
                TextView stateTv = (TextView) holder.getView(R.id.tv_state);

                // Even and odd positions get alternating backgrounds.
                if (position % 2 == 0) {
                    ly.setBackgroundColor(Color.parseColor("#FFFFFF"));
                } else {
                    ly.setBackgroundColor(Color.parseColor("#F5F5F5"));
                }
                // The message time is formatted as year-month-day hour:minute with the China
                // locale.
                timeTv.setText(TimeUtil.stampToDate(item.getTime(), new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)));
                nameTv.setText(item.getUsername());
                // isSaveShare 0, 1 and 2 map to the unsaved, saved and cancelled/deleted labels,
                // each with its own colour.
                switch (item.getIsSaveShare()) {
                    case 0:
                        stateTv.setText("未保存");
                        stateTv.setTextColor(ContextCompat.getColor(CloudServiceListActivity.this.mContext, R.color.blue2));
                        break;
                    case 1:
                        stateTv.setText("已保存");
                        stateTv.setTextColor(Color.GREEN);
                        break;
                    case 2:
                        stateTv.setText("已取消/删除");
                        stateTv.setTextColor(Color.RED);
                        break;
                }
            }

            @Override
            protected void convert(ViewHolder holder, Object item, int position) {
                bindItem(holder, (ChatMessage) item, position);
            }
        };

        // A tap routes on isSaveShare and on whether the sender is the logged-in user.
        commonAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Object item, int position) {
                ChatMessage chatMessage = (ChatMessage) item;
                String shareJson = chatMessage.getShareJson();
                String requestId = null;
                // Only the share JSON's id is kept, as requestId. If parsing throws, the trace is
                // printed and requestId stays null, which seeMyShareCloud then rejects as empty.
                try {
                    JSONObject jObj = new JSONObject(shareJson);
                    requestId = StringUtil.getString(jObj.getString("id"), "null", "");
                    StringUtil.getString(jObj.getString("requestTime"), "null", "");
                    StringUtil.getString(jObj.getString("username_from"), "null", "");
                    StringUtil.getString(jObj.getString("username_from"), "null", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // For 0, the sender opens their own cloud and anyone else gets a preview by
                // shareId. For 1, the accepted copy is opened. For 2, only the sender can open it
                // (without cancel); others get a toast.
                switch (chatMessage.getIsSaveShare()) {
                    case 0://未保存
                        if (chatMessage.getUserid().equals(app.getUserID())) {
                            seeMyShareCloud(requestId, chatMessage.getIsSaveShare(), chatMessage.getId(), chatMessage.getShareId());
                        } else {
                            //预览
                            previewCloud(chatMessage.getShareId(),chatMessage.getId());
                        }
                        break;
                    case 1://已保存
                        seeCloud(chatMessage.getShareAcceptedId(), chatMessage.getId());
                        break;
                    case 2://已取消/删除
                        if (chatMessage.getUserid().equals(app.getUserID())) {
                            seeMyShareCloud(requestId, chatMessage.getIsSaveShare(), chatMessage.getId(), chatMessage.getShareId());
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "分享已被取消/删除");
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object item, int position) {
                return false;
            }
        });

        // The adapter gets the list before it is wrapped. Load-more stays off until initData finds
        // a full page.
        commonAdapter.setItems(chatMessageList);
        loadMoreWrapper2 = new com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2(commonAdapter);
        loadMoreWrapper2.setLoadMoreView(R.layout.item_loading);
        loadMoreWrapper2.setLoadMore(false);
        // When the footer is reached, loadMoreData fetches the next page.
        loadMoreWrapper2.setOnLoadMoreListener(new com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                CloudServiceListActivity.this.loadMoreData();
            }
        });
        recyclerView.setAdapter(loadMoreWrapper2);
    }

    /**
     * Appends the next page. The query runs inside an Observable composed with
     * RxJavaUtil.transformerToMain, and the result is added to chatMessageList in the Consumer.
     */
    private void loadMoreData() {
        // The page number is captured in a final local because the query runs later. Example:
        // after initData leaves pageNum at 0, the first load-more asks for page 1.
        final int page = ++pageNum;
        Disposable disposable = Observable.create(new ObservableOnSubscribe<List<ChatMessage>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ChatMessage>> emitter) throws Exception {
                List<ChatMessage> list = new ArrayList<>();
                // Each page gets a fresh list, so the Consumer can append exactly the new rows.
                boolean result = ChatDbManager.getInstance(mContext).getAllCloudServiceMessageByBasicId(mWorkGroup.getAccid(), list, filterBean, page, PAGE_SIZE, strErr);

                if (result) {
                    emitter.onNext(list);
                    emitter.onComplete();
                } else if (!emitter.isDisposed()) {
                    emitter.onError(new Throwable(strErr.toString()));
                }
            }
        }).compose(RxJavaUtil.<List<ChatMessage>>transformerToMain())
                .subscribe(new Consumer<List<ChatMessage>>() {
                    @Override
                    public void accept(List<ChatMessage> list) {
                        loadMoreWrapper2.loadingComplete();
                        // The same full-page rule as initData decides whether the footer keeps
                        // asking for more.
                        if (list.size()==PAGE_SIZE){
                            loadMoreWrapper2.setLoadMore(true);
                        }else{
                            loadMoreWrapper2.setLoadMore(false);
                        }
                        loadMoreWrapper2.loadingComplete();
                        // New rows are added after the existing ones, and the adapter is given the
                        // grown list.
                        chatMessageList.addAll(list);
                        commonAdapter.setItems(chatMessageList);
                        loadMoreWrapper2.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        ToastUtil.showMsgInCenterLong(mContext, "获取本地云查询分享出错：" + strErr.toString());
                        // Undoes the increment made before the query, so a failed page is not skipped.
                        --pageNum;
                    }
                });
        // The subscription is kept both for disposal in onDestroy and as the one initData cancels
        // on reset.
        compositeDisposable.add(disposable);
        loadMoreDisposable = disposable;
    }

    /**
     * Previews a share sent by someone else. It checks the share id, online login and network,
     * shows a dialog, and then on a worker thread fetches the share, picks one cloud and saves it
     * locally as a preview. It then downloads the result database, checks it exists and is
     * non-empty, imports it and opens MainActivity with canAccept. Each failure dismisses the
     * dialog on the UI thread and shows a toast.
     */
    private void previewCloud(final String shareId, final String msgId) {
        if (TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "云查询分享id为空");
            return;
        }
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // The dialog is created once and reused by later previews.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(progressDialog, 0);
        }
        progressDialog.setMessage("数据获取中...");
        progressDialog.show();
        // Filled by previewShareCloud on the worker thread.
        final List<CloudService> cloudServices = new ArrayList<>();
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                if (app.getSurveyLogic().previewShareCloud(shareId, cloudServices, strErr)) {
                    // A successful call that returns nothing is handled like a failure. If the
                    // error text says the share was cancelled, the message is set to status 2
                    // locally and the list reloads so its row shows as cancelled.
                    if (cloudServices.size() == 0) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                ToastUtil.showMsg(mContext, "未获取到云查询数据：" + strErr.toString());
                                if (strErr.toString().contains("分享已被取消")) {
                                    if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, strErr)) {
                                        ToastUtil.showMsgInCenterLong(mContext, "分享已被取消/删除，将刷新页面的数据");
                                        initData();
                                    }
                                }
                            }
                        });
                        return;
                    }
                    // 按标签优先级选取要预览的云查询
                    int maxIndex = 0;
                    // All tags are joined to find which tier is present. The first tier found in
                    // the fixed order wins, and within that tier the last matching index is used.
                    // Example: tags ["专题", "基础查询", "基础查询A"] choose index 2. If no tier matches,
                    // index 0 is used.
                    String tagStr = "";
                    for (CloudService cloudService : cloudServices) {
                        tagStr += cloudService.tag;
                    }
                    if (tagStr.contains("重庆基础")) {
                        for (int i = 0; i < cloudServices.size(); i++) {
                            if (cloudServices.get(i).tag.contains("重庆基础")) {
                                maxIndex = i;
                            }
                        }
                    } else if (tagStr.contains("重庆高级")) {
                        for (int i = 0; i < cloudServices.size(); i++) {
                            if (cloudServices.get(i).tag.contains("重庆高级")) {
                                maxIndex = i;
                            }
                        }
                    } else if (tagStr.contains("基础查询")) {
                        for (int i = 0; i < cloudServices.size(); i++) {
                            if (cloudServices.get(i).tag.contains("基础查询")) {
                                maxIndex = i;
                            }
                        }
                    } else if (tagStr.contains("专题")) {
                        for (int i = 0; i < cloudServices.size(); i++) {
                            if (cloudServices.get(i).tag.contains("专题")) {
                                maxIndex = i;
                            }
                        }
                    } else if (tagStr.contains("高级查询")) {
                        for (int i = 0; i < cloudServices.size(); i++) {
                            if (cloudServices.get(i).tag.contains("高级查询")) {
                                maxIndex = i;
                            }
                        }
                    }
                    // maxIndex is always a valid index here, because the empty case returned
                    // earlier and the loops only assign indexes in range.
                    final CloudService cloudService = cloudServices.get(maxIndex);
                    if (TextUtils.isEmpty(cloudService.id)) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                ToastUtil.showMsg(mContext, "获取到的云查询数据id为空");
                            }
                        });
                    } else {
                        // These fields are set before the record is saved, so the stored cloud is
                        // marked with type 2, state 0 and as a preview.
                        cloudService.type = 2;
                        cloudService.state = 0;
                        cloudService.isPreview = true;
                        //保存云查询
                        if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr)) {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    ToastUtil.showMsg(mContext, "数据保存失败：" + strErr);
                                }
                            });
                        } else {
                            // 获取数据
                            if (!app.getSurveyLogic().downloadCloudResult(cloudService.id, cloudService.url, strErr)) {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        ToastUtil.showMsg(mContext, "数据加载失败：" + strErr);
                                    }
                                });
                            } else {
                                // 判断下载Db是否存在
                                if (!FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db")) {
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                                            ToastUtil.showMsg(mContext, "数据下载失败");
                                        }
                                    });
                                    return;
                                }

                                //判断下载Db是否为空
                                try {
                                    if (FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db") == 0) {
                                        //数据失败了
                                        cloudService.state = 3;
                                        // If saving the failed state itself fails, it is only
                                        // logged, and the user still sees the analysis-failed
                                        // toast.
                                        if (!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloudService, strErr)) {
                                            Log.e("haha", "run: " + strErr);
                                        }
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressDialog.dismiss();
                                                ToastUtil.showMsg(mContext, "云查询分析失败");
                                            }
                                        });
                                        return;
                                    }
                                } catch (IOException e) {
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                                            ToastUtil.showMsg(mContext, "数据读取失败");
                                        }
                                    });
                                    return;
                                }
                                // 导入数据
                                if (!CloudDbManager.getInstance(mContext).importCloudFromDownload(app.getCloudNodeList(), SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db", strErr)) {
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                                            ToastUtil.showMsg(mContext, "数据获取失败：" + strErr);
                                        }
                                    });
                                } else {
                                    // On success, MainActivity opens on the cloud's requestId with
                                    // canAccept, the share and message ids, chat type 2 and the
                                    // group, so the preview can be accepted from there.
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                                            Intent intent = new Intent(mContext, MainActivity.class);
                                            intent.putExtra(CloudServiceListActivity.BUNDLE_CLOUD_LIST, true);
                                            intent.putExtra("cloudid", cloudService.requestId);
                                            intent.putExtra("canAccept",true);
                                            intent.putExtra("shareId",shareId);
                                            intent.putExtra("msgId",msgId);
                                            intent.putExtra("chatType",2);
                                            intent.putExtra("workGroup",mWorkGroup);
                                            mContext.startActivity(intent);
                                        }
                                    });

                                }
                            }
                        }

                    }

                } else {
                    // When previewShareCloud fails, the same cancelled-share check runs: the
                    // message is marked status 2 and the list reloads.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            ToastUtil.showMsg(mContext, "未获取到云查询数据：" + strErr.toString());
                            if (strErr.toString().contains("分享已被取消")) {
                                if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, strErr)) {
                                    ToastUtil.showMsgInCenterLong(mContext, "分享已被取消/删除，将刷新页面的数据");
                                    initData();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Redraws the three status checkboxes from the bean passed in. Reset passes the fresh bean it
     * just created.
     */
    private void refreshFilterFavoriteView(CloudFilterBean filterBean) {
        if (filterBean.isNonw()) {
            filter_favorite_check.setImageResource(R.drawable.icon_check_rec_sel);
        } else {
            filter_favorite_check.setImageResource(R.drawable.icon_check_rec_normal);
        }

        if (filterBean.isSaved()) {
            filter_save_check.setImageResource(R.drawable.icon_check_rec_sel);
        } else {
            filter_save_check.setImageResource(R.drawable.icon_check_rec_normal);
        }

        if (filterBean.isCaceled()) {
            filter_cancel_check.setImageResource(R.drawable.icon_check_rec_sel);
        } else {
            filter_cancel_check.setImageResource(R.drawable.icon_check_rec_normal);
        }
    }

    /**
     * Maps -1, 1 and 0 to the two option states. Any other value leaves both options as they were.
     */
    private void refreshFilterTypeView(int userType) {
        switch (userType) {
            case -1: {
                filter_type_my.setSelected(false);
                filter_type_share.setSelected(false);
                break;
            }
            case 1: {
                filter_type_my.setSelected(true);
                filter_type_share.setSelected(false);
                break;
            }
            case 0: {
                filter_type_my.setSelected(false);
                filter_type_share.setSelected(true);
                break;
            }
        }
    }

    /**
     * Opens an accepted share, given the id of the local copy, only if that request id still
     * exists locally. MainActivity gets neither canAccept nor canCancel.
     */
    private void seeCloud(String requestId, String msgId) {
        if (TextUtils.isEmpty(requestId)) {
            ToastUtil.showMsg(mContext, "云查询requestId为空");
        } else {
            // The manager is checked for null before it is asked whether the request id exists.
            if (CloudDbManager.getInstance(mContext) != null && CloudDbManager.getInstance(mContext).isExistRequestId(requestId, strErr)) {
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.putExtra(CloudServiceListActivity.BUNDLE_CLOUD_LIST, true);
                intent.putExtra("cloudid", requestId);
                intent.putExtra("msgId", msgId);
                intent.putExtra("chatType", 2);
                intent.putExtra("workGroup",mWorkGroup);
                mContext.startActivity(intent);
            } else {
                ToastUtil.showMsgInCenterShort(mContext, "该云查询不存在，可能被删除！");
            }
        }
    }

    /**
     * Opens a share the current user sent, looked up by the request id from the share JSON.
     * canCancel is false when the share is already cancelled (state 2) and true otherwise.
     */
    private void seeMyShareCloud(String re, int saveShareState, String msgId, String shareId) {
        if (TextUtils.isEmpty(re)) {
            ToastUtil.showMsg(mContext, "云查询re为空");
        } else {
            if (CloudDbManager.getInstance(mContext) != null && CloudDbManager.getInstance(mContext).isExistRequestId(re, strErr)) {
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.putExtra(CloudServiceListActivity.BUNDLE_CLOUD_LIST, true);
                intent.putExtra("cloudid", re);
                if (saveShareState == 2) {
                    intent.putExtra("canCancel", false);
                } else {
                    intent.putExtra("canCancel", true);
                }
                intent.putExtra("msgId", msgId);
                intent.putExtra("shareId", shareId);
                intent.putExtra("chatType", 2);
                intent.putExtra("workGroup",mWorkGroup);
                mContext.startActivity(intent);
            } else {
                ToastUtil.showMsgInCenterShort(mContext, "该云查询不存在，可能被删除！");
            }
        }
    }

    /**
     * Opening the panel redraws every mark from the current filterBean. This includes changes left
     * over from a panel that was closed without tapping OK.
     */
    private void showFilterView() {
        filter_frame.setVisibility(View.VISIBLE);
        refreshFilterFavoriteView(filterBean);
        refreshFilterTypeView(filterBean.getUserType());
    }

}
