/*
 * Shows the map results of one query request as an expandable list whose groups are all kept open.
 * start passes the header name and the request id. onCreate reads the id before initViews builds
 * CycleMapAdapter with it, and loadData then fetches the groups on a worker thread. The groups are
 * copied into the adapter's list on the UI thread, and every group is expanded.
 */
package com.garralin.cloudquery_cqhxjs.query.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.query.adapter.CycleMapAdapter;
import com.garralin.cloudquery_cqhxjs.query.bean.QueryGroup;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class CycleMapResultActivity extends BaseActivity {

    private Context context;
    private SurveyApp surveyApp;
    /**
     * Read from the "requestid" extra in onCreate before initViews, because the adapter is
     * constructed with it.
     */
    private String requestId;//请求序列号

    private LinearLayout loadingLayout;

    private ExpandableListView expandableList;
    /**
     * The same list is given to CycleMapAdapter, so it is only ever refilled in place and never
     * reassigned.
     */
    private List<QueryGroup> groups = new ArrayList<>();
    private CycleMapAdapter adapter;

    private StringBuffer errorMessage = new StringBuffer();

    /**
     * 初始化View
     */
    private void initViews() {
        loadingLayout = findViewById(R.id.ll_assets_pb);

        // 在这里进行标题修改
        TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        // The header shows the "name" extra that start puts on the intent.
        tv_title_name.setText(getIntent().getStringExtra("name"));

        expandableList = findViewById(R.id.smtpzl_elv);

        adapter = new CycleMapAdapter(groups, requestId, context);

        expandableList.setAdapter(adapter);

        //保持箭头不点击
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes every group click, so tapping a header cannot collapse
                // the groups that loadData expands.
                return true;
            }
        });
        //删除自带箭头
        expandableList.setGroupIndicator(null);
    }

    /**
     * The extra keys must match those read back: "name" in initViews and "requestid" in onCreate.
     */
    public static void start(Context context, String name, String requestId) {
        Intent intent = new Intent(context, CycleMapResultActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("requestid", requestId);
        context.startActivity(intent);
    }

    private void loadData() {
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                // The groups are loaded on the worker thread and handed to the adapter's list on
                // the UI thread.
                final List<QueryGroup> loaded = new ArrayList<>();
                final boolean loadSucceeded = surveyApp.getSurveyLogic().getMapListByRequestId(loaded, requestId, errorMessage);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the spinner stays visible and only a toast with the error
                        // text is shown.
                        if (loadSucceeded) {
                            groups.clear();
                            groups.addAll(loaded);
                            loadingLayout.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                            // Expansion follows notifyDataSetChanged so the indexes match the new
                            // groups; with three groups, groups 0, 1 and 2 are opened.
                            for (int groupId = 0; groupId < groups.size(); groupId++) {//刷新后，展开所有
                                expandableList.expandGroup(groupId);
                            }
                        } else {
                            ToastUtil.showMsg(context, "数据获取失败！" + errorMessage.toString());
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cycle_result_map);
        ActivityCollector.addActivity(this);
        context = this;
        surveyApp = (SurveyApp) getApplication();
        requestId = getIntent().getStringExtra("requestid");
        setTitle("查询结果");
        // initViews must run before loadData, because loadData's UI step uses the adapter,
        // loadingLayout and expandableList that initViews sets up.
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

}
