/*
 * Shows a searchable list of assets of one type. The type and its display name arrive as intent
 * extras, and a background thread fetches the items. The UI thread then appends them to a master
 * list and re-runs the search filter, so the adapter shows the filtered copy. Tapping a row opens
 * NaturalDetailsActivity for that item. onCreate must read the extras before building the views,
 * and build the views before loading, because the search hint and the load callback depend on
 * them.
 */
package com.garralin.cloudquery_cqhxjs.query.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.query.bean.QueryDetail;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.wenld.multitypeadapter.base.ViewHolder;
import com.wenld.multitypeadapter.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

public class AssetsListActivity extends BaseActivity {

    /**
     * Master list that every search filters from; it grows only through the single append in
     * loadData.
     */
    private List<QueryDetail> allItems = new ArrayList<>();//存储所有数据
    /**
     * One list object is reused: each change to the search text clears it, refills it and hands it
     * to the adapter, so after the first filter the adapter shows this subset.
     */
    private List<QueryDetail> filteredItems = new ArrayList<>(); //用来装搜索后的新的数据
    private CommonAdapter<QueryDetail> adapter;
    private SurveyApp app;
    /**
     * Passed to getConservativelyList and appended to the failure toast; it is never cleared, and
     * loadData runs once per onCreate.
     */
    private StringBuffer errorMsg = new StringBuffer();
    private String assetsType;
    private String assetsName;

    private LinearLayout loadingLayout;
    private ProgressDialog progressDialog;
    private Context context;

    private EditText searchInput;

    private void initViews() {
        loadingLayout = findViewById(R.id.ll_assets_pb);
        RecyclerView recyclerView = findViewById(R.id.assets_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        adapter = new CommonAdapter(mContext, QueryDetail.class, R.layout.item_assets_layout) {
            protected void bindItem(ViewHolder vh, QueryDetail item, int position) {
                View layout = vh.getView(R.id.item_layout);
                TextView xuhao = (TextView) vh.getView(R.id.tv_xuhao);
                TextView name = (TextView) vh.getView(R.id.tv_name);
                TextView xzqmc = (TextView) vh.getView(R.id.tv_xzqmc);
                // Serial numbers are one-based and follow the displayed position, so after
                // filtering they restart at 1 rather than showing the item's index in allItems.
                xuhao.setText(String.valueOf(position + 1));
                // The name field shows the item's code, which is also the only field the search
                // matches.
                name.setText(item.code);
                xzqmc.setText(item.type);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NaturalDetailsActivity.start(AssetsListActivity.this.mContext, assetsType, item.name, item.code);
                    }
                });
            }

            @Override
            protected void convert(ViewHolder viewHolder, Object o, int position) {
                // The adapter is built from a raw CommonAdapter, so items arrive as Object and are
                // cast here; every list set into it holds QueryDetail items.
                bindItem(viewHolder, (QueryDetail) o, position);
            }
        };

        recyclerView.setAdapter(adapter);
        // loadData later appends to allItems and reapplies the current search text, so the adapter
        // shows this list only until then.
        adapter.setItems(allItems);
        searchInput = findViewById(R.id.search_input_et);
        searchInput.addTextChangedListener(searchWatcher);
        searchInput.setHint("输入想要查找的" + assetsName + "名称");
    }

    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            filteredItems.clear();
            String keyWord = editable.toString().trim();
            //如果搜索内容为空
            if (TextUtils.isEmpty(keyWord) || keyWord.length() == 0) {
                filteredItems.addAll(allItems);
            } else {
                for (int i = 0; i < allItems.size(); i++) {
                    // Case-sensitive substring match on code: the keyword "A1" matches codes "A12"
                    // and "XA1" but not "a12".
                    if (allItems.get(i).code.contains(keyWord)) {
                        filteredItems.add(allItems.get(i));
                    }
                }
            }
            // Setting this list is what first moves the adapter off allItems; notifyDataSetChanged
            // then redraws the rows for its new contents.
            adapter.setItems(filteredItems);
            adapter.notifyDataSetChanged();
        }
    };

    public static void start(Context context, String assetsType, String assetsName) {
        Intent intent = new Intent(context, AssetsListActivity.class);
        intent.putExtra("Assets_Type", assetsType);
        intent.putExtra("Assets_Name", assetsName);
        context.startActivity(intent);
    }

    private void loadData() {
        // The query writes into a local list off the UI thread, so allItems is changed only inside
        // the UI-thread callback.
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                List<QueryDetail> list = new ArrayList<>();
                boolean success = app.getSurveyLogic().getConservativelyList(list, assetsType, errorMsg);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Hidden on both success and failure, so the loading indicator does not
                        // stay visible once the request has ended.
                        loadingLayout.setVisibility(View.GONE);
                        if (success) {
                            allItems.addAll(list);
                            // Re-running the filter with the current text keeps any search typed
                            // during loading; with an empty box it copies every item into
                            // filteredItems.
                            searchWatcher.afterTextChanged(searchInput.getText());
                        } else {
                            ToastUtil.showMsg(context, "数据获取失败！" + errorMsg.toString());
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assets_list);
        ActivityCollector.addActivity(this);
        // The keys must match those written by start, and assetsName must be set before initViews
        // builds the hint.
        assetsType = getIntent().getStringExtra("Assets_Type");
        assetsName = getIntent().getStringExtra("Assets_Name");
        setTitle(assetsName);
        context = this;
        app = (SurveyApp) getApplication();
        progressDialog = new ProgressDialog(mContext);
        Common.SetProgressDialog(progressDialog, 0);
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
