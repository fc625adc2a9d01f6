/*
 * Shows the entries of one cycle type as a paged list with keyword search. The type is chosen by
 * the extras that start4 puts on the intent. Fetches run on worker threads through the survey
 * logic's getMXList and report back only by messages to the handler, which alone merges rows into
 * the list the adapter shares. reload resets paging and asks for page 1, pulling the list header
 * asks for the next page, and search replaces everything with one unpaged result. Each search and
 * reload tags its fetches with a new loadGeneration so that late replies from earlier fetches are
 * ignored.
 */
package com.garralin.cloudquery_cqhxjs.query.ui;

import android.content.Context;
import android.content.Intent;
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
import com.garralin.cloudquery_cqhxjs.query.adapter.CycleListAdapter;
import com.garralin.cloudquery_cqhxjs.query.bean.CycleItem;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.PullListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 周期项目列表界面
 */

public class CycleProjectListActivity extends BaseActivity {
    //上下文
    private Context context;
    //周期项目名称
    private String cycleName;
    //周期项目代码
    private String cycleType;
    //查询关键字输入框
    private EditText searchInput;
    //列表数据源
    private CycleListAdapter adapter;
    private PullListView listView;
    /**
     * Same list object the adapter is built with, so it is cleared and appended to only on the
     * main thread, each time followed by notifyDataSetChanged.
     */
    private List<CycleItem> items = new ArrayList<>();
    /**
     * Passed to every fetch and read by the failure toast; nothing here ever resets it.
     */
    private StringBuffer errorMessage = new StringBuffer();

    /**
     * Gates header pulls; cleared when a page comes back empty and by search, set again by reload.
     */
    private boolean hasMore = true;
    /**
     * The next page a pull will request; reload sets it to 1, and each non-empty page the handler
     * accepts moves it on by one.
     */
    private int pageNo = 1;
    /**
     * Raised by every search and reload, so results of fetches started before it are dropped.
     */
    private int loadGeneration = 0;
    private SurveyApp surveyApp;
    /**
     * Message codes for the handler: a finished fetch carrying its rows, or a failure.
     */
    private int msgLoaded = 1;
    private int msgError = 2;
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
            // Fires when the box becomes empty or whitespace only, for example after a search term
            // is erased, and brings back the full paged list; reload runs on every such edit.
            if (TextUtils.isEmpty(content) || content.length() == 0) {
                reload();
            }
        }
    };
    /**
     * Created with the activity on the main thread, so handleMessage runs there and the list,
     * pageNo and hasMore change on that one thread only.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any reply, even one that is then dropped, ends the loading and header indicators.
            loadingLayout.setVisibility(View.GONE);
            listView.hideHeaderView();
            if (msg.what == msgLoaded) {
                // arg1 is the page asked for (0 for a search), arg2 the generation of the fetch.
                if (msg.arg2 == loadGeneration && (msg.arg1 == 0 || msg.arg1 == pageNo)) {
                    @SuppressWarnings("unchecked")
                    List<CycleItem> loaded = (List<CycleItem>) msg.obj;
                    // A search result replaces the list, while a page is appended. Only the page
                    // equal to pageNo counts: if two pulls both asked for page 2, the first moves
                    // pageNo to 3 and the second is ignored.
                    if (msg.arg1 == 0) {
                        items.clear();
                    } else if (loaded.size() > 0) {
                        // For example, after reload the first page with ten rows moves pageNo from
                        // 1 to 2; an empty page adds nothing and ends paging.
                        pageNo++;
                    } else {
                        hasMore = false;
                    }
                    items.addAll(loaded);
                }
                // Runs even for a dropped reply, so the adapter also reflects clears made earlier
                // by reload.
                adapter.notifyDataSetChanged();
            } else if (msg.what == msgError) {
                // Failure messages carry no generation, so a failure from an outdated fetch still
                // shows its toast.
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
        adapter = new CycleListAdapter(items, context,surveyApp);
        listView.setAdapter(adapter);
        listView.setOnPullListener(new PullListView.OnPullListener() {
            @Override
            public void loadHeaderData() {
                // After a search or an empty page there is nothing more to page, so the pull just
                // closes the header.
                if (!hasMore) {
                    listView.hideHeaderView();
                    return;
                }
                // Page and generation are captured on the main thread so that the reply can be
                // matched against the state as it was when the pull began.
                final int page = pageNo;
                final int generation = loadGeneration;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<CycleItem> cycleItems = new ArrayList<>();
                        boolean result = surveyApp.getSurveyLogic().getMXList(cycleItems, null,
                                cycleType, page , errorMessage);
                        if (result) {
                            handler.obtainMessage(msgLoaded, page, generation, cycleItems).sendToTarget();
                        } else {
                            handler.sendEmptyMessage(msgError);
                        }
                    }
                }).start();
            }
        });
        //设置输入框的输入监听
        searchInput = (EditText) findViewById(R.id.search_input_et);
        searchInput.addTextChangedListener(searchWatcher);
        searchInput.setHint("请输入" + cycleName + "关键信息");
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


    /**
     * Launches this screen with the type code and display name that onCreate reads back under the
     * same extra keys.
     */
    public static void start4(Context context, String cycleType, String cycleName) {
        Intent intent = new Intent(context, CycleProjectListActivity.class);
        intent.putExtra("Cycle_Type", cycleType);
        intent.putExtra("Cycle_Name", cycleName);
        context.startActivity(intent);
    }

    private void search(final String keyword) {
        // Stops header pulls from appending pages onto the search result until reload runs again.
        hasMore = false;
        // Bumping the generation makes the handler drop any page fetch still in flight.
        final int generation = ++loadGeneration;
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                // This local list shadows the field, so the fetch fills its own list and the rows
                // reach the field only in the handler.
                List<CycleItem> items = new ArrayList<>();
                boolean result = surveyApp.getSurveyLogic().getMXList(items, keyword,
                        cycleType, 0 ,errorMessage);
                if (result) {
                    handler.obtainMessage(msgLoaded, 0, generation, items).sendToTarget();
                } else {
                    handler.sendEmptyMessage(msgError);
                }

            }
        });
    }

    private void reload() {
        // Reset on the main thread before the fetch, so the screen empties at once and the page-1
        // reply matches pageNo.
        pageNo = 1;
        items.clear();
        adapter.notifyDataSetChanged();
        hasMore = true;
        final int generation = ++loadGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<CycleItem> cycleItems = new ArrayList<>();
                boolean result = surveyApp.getSurveyLogic().getMXList(cycleItems, null,
                        cycleType, 1 ,errorMessage);
                if (result) {
                    // The list was just cleared, so the handler adds this first page and ends
                    // paging if it came back empty.
                    handler.obtainMessage(msgLoaded, 1, generation, cycleItems).sendToTarget();
                } else {
                    handler.sendEmptyMessage(msgError);
                }
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cycle_project_list);
        // Registered with ActivityCollector here and removed again in onDestroy.
        ActivityCollector.addActivity(this);
        cycleType = getIntent().getStringExtra("Cycle_Type");
        cycleName = getIntent().getStringExtra("Cycle_Name");
        setTitle(cycleName);
        context = this;
        // Must be set before initViews, which hands it to the adapter, and before reload uses its
        // survey logic.
        surveyApp = (SurveyApp)getApplication();

        initViews();
        reload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
