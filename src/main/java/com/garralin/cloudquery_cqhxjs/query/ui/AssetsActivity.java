/*
 * Builds the asset screen. Two tabs switch between a region panel and a natural-area panel. Fixed
 * entries open details for two named areas or lists for eight natural-area categories, and a
 * three-column grid shows the regions loaded from the app's survey logic. onCreate must call
 * setupViews before loadAreas, because loadAreas notifies areaAdapter, which setupViews creates.
 * The activity registers with ActivityCollector in onCreate and removes itself in onDestroy, where
 * it also dismisses the progress dialog.
 */
package com.garralin.cloudquery_cqhxjs.query.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.query.bean.AreaItem;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.wenld.multitypeadapter.base.ViewHolder;
import com.wenld.multitypeadapter.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

public class AssetsActivity extends BaseActivity {

    private ProgressDialog progressDialog;
    /**
     * Set to this in onCreate. The category entries use it to start AssetsListActivity.
     */
    private Context activity;
    /**
     * Filled by getAllRegionList when loading fails, then appended to the failure toast. It is
     * never cleared, so text would build up if loading ran more than once.
     */
    private StringBuffer errorBuffer = new StringBuffer();
    /**
     * setupViews hands this list to the grid adapter, and loadAreas appends to it before
     * notifying.
     */
    private List<AreaItem> areas = new ArrayList<>();
    private CommonAdapter<AreaItem> areaAdapter;
    private SurveyApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assets);
        ActivityCollector.addActivity(this);
        activity = this;
        app = (SurveyApp) getApplication();
        setTitle("资产权益");
        // Configured here but only dismissed in this class, in onDestroy.
        progressDialog = new ProgressDialog(mContext);
        Common.SetProgressDialog(progressDialog, 0);
        // This must come first. Without it, loadAreas would call notifyDataSetChanged on a null
        // areaAdapter.
        setupViews();
        loadAreas();
    }

    private void loadAreas() {
        // Results go into a temporary list, so areas changes only when the whole load succeeds.
        ArrayList<AreaItem> list = new ArrayList<>();
        // getAllRegionList reports success with its boolean and fills the list. On false, the
        // reason is read from errorBuffer.
        if (app.getSurveyLogic().getAllRegionList(list, errorBuffer)) {
            areas.addAll(list);
            areaAdapter.notifyDataSetChanged();
        } else {
            ToastUtil.showMsg(mContext, "获取区域数据失败！" + errorBuffer.toString());
        }
    }

    private void setupViews() {
        LinearLayout regionLayout = findViewById(R.id.ll_region);
        LinearLayout naturalLayout = findViewById(R.id.ll_natural);
        TextView regionTab = findViewById(R.id.tv_region);
        TextView naturalTab = findViewById(R.id.tv_natural);
        // The two tab handlers mirror each other. The chosen tab gets white text on the solid
        // drawable, the other gets gray text on the stroke drawable, and only the matching panel
        // stays visible.
        regionTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regionLayout.setVisibility(View.VISIBLE);
                naturalLayout.setVisibility(View.GONE);
                regionTab.setTextColor(getResources().getColor(R.color.white));
                regionTab.setBackground(getResources().getDrawable(R.drawable.assets_solid));
                naturalTab.setTextColor(getResources().getColor(R.color.color_black_ff666666));
                naturalTab.setBackground(getResources().getDrawable(R.drawable.assets_stroke));
            }
        });
        naturalTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regionLayout.setVisibility(View.GONE);
                naturalLayout.setVisibility(View.VISIBLE);
                naturalTab.setTextColor(getResources().getColor(R.color.white));
                naturalTab.setBackground(getResources().getDrawable(R.drawable.assets_solid));
                regionTab.setTextColor(getResources().getColor(R.color.color_black_ff666666));
                regionTab.setBackground(getResources().getDrawable(R.drawable.assets_stroke));
            }
        });
        findViewById(R.id.tv_yongc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These two entries pass a fixed code and name instead of using the loaded region
                // list.
                AssetsDetailsActivity.start(mContext, "500118", "永川区");
            }
        });
        findViewById(R.id.tv_yunyang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AssetsDetailsActivity.start(mContext, "500235", "云阳县");
            }
        });
        findViewById(R.id.ll_zrbhq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each category entry passes a short type key and a display title to
                // AssetsListActivity.
                AssetsListActivity.start(activity, "zrbhq", "自然保护区");
            }
        });
        findViewById(R.id.ll_fjmsq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AssetsListActivity.start(activity, "fjmsq", "风景名胜区");
            }
        });
        findViewById(R.id.ll_slgy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AssetsListActivity.start(activity, "slgy", "森林公园");
            }
        });
        findViewById(R.id.ll_sdgy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AssetsListActivity.start(activity, "sdgy", "湿地公园");
            }
        });
        findViewById(R.id.ll_dzgy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AssetsListActivity.start(activity, "dzgy", "地质公园");
            }
        });
        findViewById(R.id.ll_ksgy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AssetsListActivity.start(activity, "ksgy", "矿山公园");
            }
        });
        findViewById(R.id.ll_stgy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AssetsListActivity.start(activity, "stgy", "生态公园");
            }
        });
        findViewById(R.id.ll_sjzryz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AssetsListActivity.start(activity, "sjzryc", "世界自然遗址");
            }
        });
        RecyclerView area_list_rv = findViewById(R.id.area_list_rv);
        // Three cells per row, filled downward. For example, 7 regions give 3 rows, the last
        // holding one cell.
        area_list_rv.setLayoutManager(new GridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false));
        // Each cell shows an area's name. Tapping it opens AssetsDetailsActivity with that area's
        // code and name, in the same way as the fixed entries.
        areaAdapter = new CommonAdapter<AreaItem>(mContext, AreaItem.class, R.layout.item_area_layout) {
            @Override
            protected void convert(ViewHolder holder, final AreaItem areaItem, int position) {
                View item_layout = holder.getView(R.id.item_layout);
                final TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                tv_name.setText(areaItem.name);
                item_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AssetsDetailsActivity.start(mContext, areaItem.code, areaItem.name);
                    }
                });
            }
        };
        area_list_rv.setAdapter(areaAdapter);
        // The adapter is given areas before loading, so it starts empty and fills in when
        // loadAreas notifies it.
        areaAdapter.setItems(areas);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here keeps ActivityCollector from holding the destroyed activity. The null
        // check guards the dialog dismissal.
        ActivityCollector.removeActivity(this);
        if (progressDialog != null)
            progressDialog.dismiss();
    }
}
