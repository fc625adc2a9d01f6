/*
 * Lists the results of getUserList as a paged list with keyword search, refreshable from the title
 * bar's right text and from the adapter. Worker threads fetch rows and send them to the handler,
 * which clears the list when arg1 is 1 and otherwise appends. Pulls and reloads update pageNo and
 * hasMore on the worker thread while holding the activity's monitor, which also guards generation.
 * A reload bumps generation, and any pull or reload whose snapshot no longer matches returns
 * without sending anything.
 */
package com.garralin.cloudquery_cqhxjs.query.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.query.adapter.CycleResultAdapter;
import com.garralin.cloudquery_cqhxjs.query.bean.CycleResultItem;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.PullListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 周期项目查询结果界面
 */

public class CycleResultActivity extends BaseActivity {
    //上下文
    private Context context;
    //查询关键字输入框
    private EditText searchInput;
    //列表数据源
    private CycleResultAdapter adapter;
    private PullListView listView;
    /**
     * Shared with the adapter; only the handler, on the main thread, changes its contents.
     */
    private List<CycleResultItem> items = new ArrayList<>();

    /**
     * Passed to each fetch; its text is shown in the failure toast, and nothing here ever resets
     * it.
     */
    private StringBuffer errorMessage = new StringBuffer();
    /**
     * Read by the pull listener; cleared by search and by an empty page, and restored by a reload
     * whose first page has rows.
     */
    private boolean hasMore = true;

    private int msgLoaded = 1;
    private int msgError = 2;
    /**
     * Next page a pull asks for; a successful reload leaves it at 2, or at 1 with hasMore false if
     * page 1 was empty.
     */
    private int pageNo = 1;
    /**
     * Moved on by each reload; a fetch started under an older value drops its result.
     */
    private int generation = 0;

    private SurveyApp surveyApp;
    private LinearLayout loadingLayout;
    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String content = s.toString().trim();
            if (TextUtils.isEmpty(content) || content.length() == 0) {
                reload();
            }
        }
    };
    /**
     * Built with the activity on the main thread, so the list and adapter are changed there; the
     * paging fields are not touched here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadingLayout.setVisibility(View.GONE);
            // Every reply hides both indicators, so the spinner that reload shows stays up until a
            // reply is sent.
            listView.hideHeaderView();
            if (msg.what == msgLoaded) {
                // The fetched rows come with the message, so the list changes only on this thread.
                if (msg.arg1 == 1) {
                    items.clear();
                }
                items.addAll((List<CycleResultItem>) msg.obj);
                adapter.notifyDataSetChanged();
            } else if (msg.what == msgError) {
                ToastUtil.showMsg(context,"数据获取失败！" + errorMessage.toString());
            }
        }
    };

    /**
     * 初始化布局
     */
    private void initViews() {
        loadingLayout = (LinearLayout) findViewById(R.id.ll_cycle_pb);
        listView = (PullListView) findViewById(R.id.cycle_list_rv);
        adapter = new CycleResultAdapter(items, context,surveyApp);
        // The adapter can ask for a fresh page 1 through this callback.
        adapter.setRefreshListener(new CycleResultAdapter.RefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
        listView.setAdapter(adapter);
        listView.setOnPullListener(new PullListView.OnPullListener() {
            @Override
            public void loadHeaderData() {
                if (!hasMore) {
                    listView.hideHeaderView();
                    return;
                }
                // Generation and page are read together under the lock, so they form one
                // consistent snapshot for this pull.
                final int gen;
                final int page;
                synchronized (CycleResultActivity.this) {
                    gen = generation;
                    page = pageNo;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<CycleResultItem> cycleItems = new ArrayList<>();
                        boolean result = surveyApp.getSurveyLogic().getUserList(cycleItems, null,page , errorMessage);
                        synchronized (CycleResultActivity.this) {
                            // A reload started during this fetch has moved generation on, so these
                            // rows would land after its page 1; returning drops them, along with
                            // any failure.
                            if (gen != generation) {
                                return;
                            }
                            if (result) {
                                // For example, with pageNo 2 and five rows back, pageNo becomes 3;
                                // no rows means the end, and later pulls only close the header.
                                if (cycleItems.size() > 0) {
                                    pageNo++;
                                } else {
                                    hasMore = false;
                                }
                                // obtainMessage(what, obj) leaves arg1 at 0, so the handler
                                // appends these rows.
                                handler.obtainMessage(msgLoaded, cycleItems).sendToTarget();
                            } else {
                                handler.sendEmptyMessage(msgError);
                            }
                        }
                    }
                }).start();
            }
        });
        //设置输入框的输入监听
        searchInput = (EditText) findViewById(R.id.search_input_et);
        searchInput.addTextChangedListener(searchWatcher);
        // 查询按钮点击事件
        TextView searchTv = (TextView) findViewById(R.id.tv_query);
        searchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                    ToastUtil.showMsg(context,"请输入关键信息！");
                } else {
                    //点击查询后隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    search(searchInput.getText().toString().trim());
                }
            }
        });
    }

    private void search(final String keyword) {
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                List<CycleResultItem> items = new ArrayList<>();
                // Set on the worker thread without the lock, this stops pulls from appending pages
                // to the search result until a reload succeeds.
                hasMore = false;
                // Page 0 with a keyword asks for an unpaged search.
                boolean result = surveyApp.getSurveyLogic().getUserList(items, keyword,0 ,errorMessage);
                if (result) {
                    // arg1 1 makes the handler replace the list; search leaves generation alone,
                    // so a pull or reload finishing later can still add to or replace these rows.
                    handler.obtainMessage(msgLoaded, 1, 0, items).sendToTarget();
                } else {
                    handler.sendEmptyMessage(msgError);
                }

            }
        });
    }

    private void reload() {
        // Hidden again by the handler when the next reply arrives.
        loadingLayout.setVisibility(View.VISIBLE);
        final int gen;
        synchronized (this) {
            // Each reload supersedes every earlier reload and pull still running.
            generation++;
            gen = generation;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<CycleResultItem> cycleItems = new ArrayList<>();
                boolean result = surveyApp.getSurveyLogic().getUserList(cycleItems, null,1 ,errorMessage);
                synchronized (CycleResultActivity.this) {
                    // Older reloads return silently here: pressing refresh twice quickly after the
                    // first load moves generation from 1 to 3, and only the fetch holding 3 gets
                    // through.
                    if (gen != generation) {
                        return;
                    }
                    if (result) {
                        // The list is cleared when this arrives, so page 1's rows are all it will hold.
                        pageNo = 1;
                        hasMore = true;
                        // An empty first page ends paging at once; otherwise the next pull asks
                        // for page 2.
                        if (cycleItems.size() == 0) {
                            hasMore = false;
                        } else {
                            pageNo++;
                        }
                        handler.obtainMessage(msgLoaded, 1, 0, cycleItems).sendToTarget();
                    } else {
                        handler.sendEmptyMessage(msgError);
                    }
                }
            }
        }).start();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cycle_result);
        ActivityCollector.addActivity(this);
        setTitle("查询列表");
        context = this;
        surveyApp = (SurveyApp)getApplication();
        // The right text in the title bar acts as a refresh button that runs reload.
        setRightTvVisibility(View.VISIBLE);
        setRightText("刷新");
        setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        // initViews must run before reload, which uses loadingLayout.
        initViews();
        reload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
