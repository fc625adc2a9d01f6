/*
 * Shows natural-resource asset figures for one administrative region passed in the launching
 * intent: a list of totals per resource kind, plus a pie chart and legend list for one chosen
 * resource kind and measure. onCreate reads the region code and name, builds the views through
 * initView, then loadData fetches all records on a worker thread and fills assetsList back on the
 * UI thread. The chosen kind (resourceType) and measure (valueType) are shared fields, and each
 * chart change ends in onValueTypeClick, which rebuilds chartValues from assetsList and then
 * redraws the chart, the legend list and the caption. The pie chart and the legend list hold the
 * same chartValues entities and share their isSel flags, so a selection in either is shown in
 * both.
 */
package com.garralin.cloudquery_cqhxjs.query.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudServiceChartDetailAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.bean.ValueEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.ZrbhqEntity;
import com.garralin.cloudquery_cqhxjs.query.bean.AssetsEntity;
import com.garralin.cloudquery_cqhxjs.query.bean.AssetsItemEntity;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.chart.PieChartView;
import com.wenld.multitypeadapter.CommonAdapter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * <strong>资产详情</strong>
 */
public class AssetsDetailsActivity extends BaseActivity {
    private ProgressDialog progressDialog;
    private SurveyApp app;
    private String xzqdm;//行政区代码
    private String regionName;//行政区名称
    private CommonAdapter<AssetsEntity> adapter;
    /**
     * One entry per resource kind, appended by loadData; the same list instance is given to the
     * adapter through setItems, so notifyDataSetChanged is enough to redraw it, and
     * buildChartValues reads the chart items from it.
     */
    private List<AssetsEntity> assetsList = new ArrayList<>();
    private LinearLayout llProgress;
    private Context context;
    /**
     * Both buffers are handed to getAllDataByCounty to fill and are read on the UI thread once the
     * call returns.
     */
    private StringBuffer errorMsg = new StringBuffer();
    private StringBuffer descMsg = new StringBuffer();
    private TextView tvDesc;
    private TextView tvLand;//土地资源
    private TextView tvForest;//林地资源
    private TextView tvGrassland;//草地资源
    private TextView tvWetlands;//湿地资源

    private TextView tvPhysical;//实物量
    private TextView tvValue;//价值量
    private TextView tvOther;//其他量

    private LinearLayout llChart;
    private CloudServiceChartDetailAdapter chartAdapter;
    private ListView lvChart;
    private TextView tvChartName;
    private LinearLayout llData;
    private LinearLayout llNone;

    /**
     * US symbols keep the decimal separator a '.', which buildChartValues relies on when it parses
     * formatted text back with Double.parseDouble; for example 123456 / 10000 = 12.3456 formats as
     * "12.35".
     */
    DecimalFormat decimalFormat = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));
    /**
     * The single list shared by the current pie chart, chartAdapter and both click handlers;
     * buildChartValues clears and refills it in place, so every holder sees the new data.
     */
    private List<ValueEntity> chartValues = new ArrayList<>();
    private int resourceType = 1;//分类 1土地资源 2 林地 3 草地 4湿地
    /**
     * Valid pairs as the click handlers set them: land uses 1 or 2, forest 1, 2 or 4, grassland 1,
     * 2 or 5, wetlands 1 or 3.
     */
    private int valueType = 1;//1实物量面积 2经济价值 3名义价值 4蓄积量 5干草产量

    /**
     * Builds a chart over the given list. A pie click flags only the matching entry as selected,
     * refreshes the legend list and scrolls it to that entry; when nothing matches, all entries
     * end up unselected and the list scrolls to row 0 because selItem starts at 0.
     */
    private PieChartView createPieChartView(final List<ValueEntity> values) {
        PieChartView pieChartView = new PieChartView(mContext);
        pieChartView.setData(values);
        pieChartView.setOnClikePieCallBack(new PieChartView.OnPieClickListener() {
            @Override
            public void onPieClick(String name) {
                int selItem = 0;
                for (int i=0; i<values.size(); i++) {
                    ValueEntity entity = values.get(i);
                    boolean isSel = false;
                    // Entries of type ZrbhqEntity are matched by id, all others by name.
                    if (entity instanceof ZrbhqEntity) {
                        if (((ZrbhqEntity)entity).id.equals(name)) {
                            isSel = true;
                            selItem = i;
                        }
                    } else {
                        if (entity.name.equals(name)) {
                            isSel = true;
                            selItem = i;
                        }
                    }
                    entity.isSel = isSel;
                }
                chartAdapter.notifyDataSetChanged();
                lvChart.setSelectionFromTop(selItem, 0);//滑动到相关列表项
            }
        });
        return pieChartView;
    }

    /**
     * Binds the views and wires the buttons. Each resource button stores its kind in resourceType
     * before calling onResourceTypeClick, because that call rebuilds the chart for whatever kind
     * is stored.
     */
    private void initView() {
        llProgress = (LinearLayout) findViewById(R.id.ll_assets_pb);
        llData = (LinearLayout) findViewById(R.id.ll_assets_data);
        llNone = (LinearLayout) findViewById(R.id.ll_none);

        tvDesc = (TextView) findViewById(R.id.tv_desc);
        tvLand = (TextView) findViewById(R.id.tv_land);
        tvForest = (TextView) findViewById(R.id.tv_forest);
        tvGrassland = (TextView) findViewById(R.id.tv_grassland);
        tvWetlands = (TextView) findViewById(R.id.tv_wetlands);

        llChart = (LinearLayout) findViewById(R.id.ll_chart);
        lvChart = (ListView) findViewById(R.id.lv_chart);
        tvChartName = (TextView) findViewById(R.id.tv_chart_name);

        tvLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resourceType = 1;
                onResourceTypeClick(v);
                // Land has no third measure, so that button is hidden.
                tvOther.setVisibility(View.GONE);
            }
        });
        tvForest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resourceType = 2;
                onResourceTypeClick(v);
                tvOther.setVisibility(View.VISIBLE);
                tvOther.setText("蓄积量构成");
            }
        });
        tvGrassland.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resourceType = 3;
                onResourceTypeClick(v);
                tvOther.setVisibility(View.VISIBLE);
                tvOther.setText("干草量构成");
            }
        });
        tvWetlands.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resourceType = 4;
                onResourceTypeClick(v);
                tvOther.setVisibility(View.GONE);
            }
        });

        // tvOther is looked up after the resource listeners are installed; this works because
        // those listeners only use it when clicked, after initView has finished.
        tvPhysical = (TextView) findViewById(R.id.tv_swl);
        tvValue = (TextView) findViewById(R.id.tv_jzl);
        tvOther = (TextView) findViewById(R.id.tv_qtl);
        // Hidden at start because the starting kind is land (resourceType = 1).
        tvOther.setVisibility(View.GONE);

        tvPhysical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valueType = 1;
                onValueTypeClick(v);
            }
        });
        tvValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wetlands show a nominal value (3) in place of an economic value (2).
                valueType = resourceType==4 ? 3 : 2;
                onValueTypeClick(v);
            }
        });
        tvOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For land or wetlands this button is hidden; if it were clicked anyway, valueType
                // would keep its old value.
                if (resourceType==2) {
                    valueType = 4;
                } else if (resourceType==3) {
                    valueType = 5;
                }
                onValueTypeClick(v);
            }
        });

        RecyclerView region_list_rv = (RecyclerView) findViewById(R.id.region_list_rv);
        region_list_rv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // One row per AssetsEntity; the row's type number picks the resource label.
        adapter = new CommonAdapter<AssetsEntity>(mContext, AssetsEntity.class, R.layout.item_assets_details_layout) {
            @Override
            protected void convert(com.wenld.multitypeadapter.base.ViewHolder holder, AssetsEntity item, int position) {
                TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                TextView tv_total = (TextView) holder.getView(R.id.tv_total);
                TextView tv_economic = (TextView) holder.getView(R.id.tv_economic);
                TextView tv_nominal = (TextView) holder.getView(R.id.tv_nominal);
                if (item.type==1) {
                    tv_name.setText("土地资源");
                } else if (item.type==2) {
                    tv_name.setText("森林资源");
                } else if (item.type==3) {
                    tv_name.setText("草原资源");
                } else if (item.type==4) {
                    tv_name.setText("湿地资源");
                }

                // Total and economic values are shown divided by 10000 with two decimals, for
                // example "250000" becomes "25.00"; a zero value keeps its raw text, so "0.0"
                // stays "0.0". An empty field leaves the view's text as it is, and the nominal
                // value is shown unchanged.
                if (!TextUtils.isEmpty(item.total)) {
                    double value = Double.parseDouble(item.total);
                    if (value==0) {
                        tv_total.setText(item.total);
                    } else {
                        tv_total.setText(decimalFormat.format(value/10000));
                    }
                }
                if (!TextUtils.isEmpty(item.economic)) {
                    double value = Double.parseDouble(item.economic);
                    if (value==0) {
                        tv_economic.setText(item.economic);
                    } else {
                        tv_economic.setText(decimalFormat.format(value/10000));
                    }
                }
                tv_nominal.setText(item.nominal);
            }
        };
        region_list_rv.setAdapter(adapter);
        adapter.setItems(assetsList);
    }

    /**
     * Launch helper; onCreate reads back the same two extra keys.
     */
    public static void start(Context context, String xzqdm, String name) {
        Intent intent = new Intent(context, AssetsDetailsActivity.class);
        intent.putExtra("Assets_Xzqdm", xzqdm);
        intent.putExtra("Assets_Name", name);
        context.startActivity(intent);
    }

    /**
     * Resets all four resource buttons to the unselected style and highlights the clicked one. The
     * measure then falls back to physical area (1), because every kind supports it, while the
     * previous measure may not be valid for the new kind.
     */
    private void onResourceTypeClick(View v) {
        tvLand.setTextColor(getResources().getColor(R.color.color_black_ff666666));
        tvLand.setBackground(getResources().getDrawable(R.drawable.assets_stroke));
        tvForest.setTextColor(getResources().getColor(R.color.color_black_ff666666));
        tvForest.setBackground(getResources().getDrawable(R.drawable.assets_stroke));
        tvGrassland.setTextColor(getResources().getColor(R.color.color_black_ff666666));
        tvGrassland.setBackground(getResources().getDrawable(R.drawable.assets_stroke));
        tvWetlands.setTextColor(getResources().getColor(R.color.color_black_ff666666));
        tvWetlands.setBackground(getResources().getDrawable(R.drawable.assets_stroke));

        TextView tv = (TextView) v;
        tv.setTextColor(getResources().getColor(R.color.white));
        tv.setBackground(getResources().getDrawable(R.drawable.assets_solid));
        valueType = 1;
        onValueTypeClick(tvPhysical);
    }

    /**
     * Runs the fetch on a worker thread into a local list, so assetsList is only touched on the UI
     * thread. On success it hides the progress panel, appends the records, draws the default chart
     * and shows either the data panel or the empty panel. On failure it shows a toast with
     * errorMsg, and the progress panel stays visible.
     */
    private void loadData() {
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                final List<AssetsEntity> list = new ArrayList<>();
                final boolean suc = app.getSurveyLogic().getAllDataByCounty(list, xzqdm, descMsg, errorMsg);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (suc) {
                            llProgress.setVisibility(View.GONE);
                            tvDesc.setText(descMsg.toString());

                            assetsList.addAll(list);
                            adapter.notifyDataSetChanged();

                            // initView builds no chart, so this is the first chart drawing, made
                            // now that assetsList holds data.
                            onValueTypeClick(tvPhysical);

                            // The empty panel is shown only for a successful load with no records.
                            if (assetsList.size()>0) {
                                llData.setVisibility(View.VISIBLE);
                            } else {
                                llNone.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ToastUtil.showMsg(context, "数据获取失败！" + errorMsg.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * Rebuilds chartValues first, because refreshPieChart and refreshChartList both read it. It
     * then marks the clicked measure button as the only selected one and redraws. The caption is
     * set only for the valid kind and measure pairs; any other pair keeps the previous text.
     */
    private void onValueTypeClick(View v) {
        buildChartValues();
        TextView tv = (TextView) v;
        tvPhysical.setSelected(false);
        tvValue.setSelected(false);
        tvOther.setSelected(false);
        tv.setSelected(true);

        refreshPieChart();
        refreshChartList();

        //土地资源
        if (resourceType == 1) {
            if (valueType == 1) {
                // The stated units match the scaling in buildChartValues, for example economic
                // value divided by 10000 is given in ten-thousand yuan.
                tvChartName.setText("重庆市" + regionName + "土地资源实物量面积构成图（单位：公顷）");
            } else if (valueType == 2) {
                tvChartName.setText("重庆市" + regionName + "土地资源价值量经济价值构成图（单位：万元）");
            }
        }
        //森林资源
        else if (resourceType == 2) {
            if (valueType == 1) {
                tvChartName.setText("重庆市" + regionName + "森林资源实物量面积构成图（单位：公顷）");
            }
            else if (valueType == 2) {
                tvChartName.setText("重庆市" + regionName + "森林资源价值量经济价值构成图（单位：万元）");
            }
            else if (valueType == 4) {
                tvChartName.setText("重庆市" + regionName + "森林资源实物量蓄积量构成图（单位：立方米）");
            }
        }
        //草原资源
        else if (resourceType == 3) {
            if (valueType == 1) {
                tvChartName.setText("重庆市" + regionName + "草原资源实物量面积构成图（单位：公顷）");
            } else if (valueType == 2) {
                tvChartName.setText("重庆市" + regionName + "草原资源价值量经济价值构成图（单位：万元）");
            } else if (valueType == 5) {
                tvChartName.setText("重庆市" + regionName + "草原资源实物量干草产量构成图（单位：吨）");
            }
        }
        //湿地资源
        else if (resourceType == 4) {
            if (valueType == 1) {
                tvChartName.setText("重庆市" + regionName + "湿地资源实物量面积构成图（单位：公顷）");
            } else if (valueType == 3) {
                tvChartName.setText("重庆市" + regionName + "湿地资源价值量名义价值构成图（单位：元）");
            }
        }
    }

    /**
     * Finds the entries whose type equals resourceType and turns each of their items into a
     * ValueEntity, using the field chosen by valueType; items with an empty field are skipped.
     * Area and economic value are divided by 10000, hay yield by 1000, and each is rounded to two
     * decimals by formatting and parsing again. Volume and nominal value are used unscaled. For
     * example area "35000" becomes 3.5, and hayYield "2500" becomes 2.5.
     */
    private void buildChartValues() {
        // Clearing first stops the previous measure's entries from piling up in the shared list.
        chartValues.clear();
        for (int i=0; i< assetsList.size(); i++) {
            if (assetsList.get(i).type == resourceType) {
                for (int j = 0; j<assetsList.get(i).items.size(); j++) {
                    AssetsItemEntity item = assetsList.get(i).items.get(j);
                    if (valueType==1) {
                        //实物量面积
                        if (!TextUtils.isEmpty(item.area)) {
                            ValueEntity ve = new ValueEntity();
                            double value = Double.parseDouble(item.area);
                            ve.name = item.name;
                            ve.value = Double.parseDouble(decimalFormat.format(value/10000));
                            chartValues.add(ve);
                        }
                    } else if (valueType==2) {
                        //值量经济价值
                        if (!TextUtils.isEmpty(item.economic)) {
                            double value = Double.parseDouble(item.economic);
                            ValueEntity ve = new ValueEntity();
                            ve.name = item.name;
                            ve.value = Double.parseDouble(decimalFormat.format(value/10000));
                            chartValues.add(ve);
                        }
                    } else if (valueType==3) {
                        //值量名义价值（湿地）
                        if (!TextUtils.isEmpty(item.nominal)) {
                            ValueEntity ve = new ValueEntity();
                            ve.name = item.name;
                            ve.value = Double.parseDouble(item.nominal);
                            chartValues.add(ve);
                        }
                    } else if (valueType==4) {
                        //实物量蓄积量
                        if (!TextUtils.isEmpty(item.volume)) {
                            ValueEntity ve = new ValueEntity();
                            ve.name = item.name;
                            ve.value = Double.parseDouble(item.volume);
                            chartValues.add(ve);
                        }
                    } else if (valueType==5) {
                        //实物量干草产量
                        if (!TextUtils.isEmpty(item.hayYield)) {
                            double value = Double.parseDouble(item.hayYield);
                            //转为吨，除以1000
                            ValueEntity ve = new ValueEntity();
                            ve.name = item.name;
                            ve.value = Double.parseDouble(decimalFormat.format(value/1000));
                            chartValues.add(ve);
                        }
                    }
                }
            }
        }
    }

    /**
     * Gives each entry a colour looked up by its name, then puts a new chart in place of the old
     * one. removeAllViews keeps the chart as llChart's only child, which the legend click handler
     * reads as child 0.
     */
    private void refreshPieChart() {
        llChart.removeAllViews();
        for (int i=0; i<chartValues.size(); i++) {
            chartValues.get(i).colorResId = Common.getAssetsColor(mContext, chartValues.get(i).name);
        }
        llChart.addView(createPieChartView(chartValues), new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Clears every selection, then creates the adapter on first use or else hands it the list
     * again. The ListView is then given a fixed height equal to the sum of its rows' measured
     * heights, so all rows show at once inside the page; for example five rows of 40 px give a
     * height of 200 px.
     */
    private void refreshChartList() {
        for (int i=0; i<chartValues.size(); i++) {
            chartValues.get(i).isSel = false;
        }

        if (chartAdapter==null) {
            chartAdapter = new CloudServiceChartDetailAdapter(chartValues);
            lvChart.setAdapter(chartAdapter);
        } else {
            chartAdapter.updateData(chartValues);
        }

        // Setting the listener on each refresh replaces the previous one, so only one handler is
        // active.
        lvChart.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i=0; i<chartValues.size(); i++) {
                    if (i==position) {
                        chartValues.get(i).isSel = true;
                    } else {
                        chartValues.get(i).isSel = false;
                    }
                }
                // The matching slice is then highlighted through the chart held as llChart's first
                // child.
                chartAdapter.notifyDataSetChanged();
                ((PieChartView)llChart.getChildAt(0)).setItemClick(chartValues.get(position).name);
            }
        });

        //按列表项高度之和设置列表高度
        int totalHeight = 0;
        for (int i=0; i<chartAdapter.getCount(); i++) {
            // Each row is inflated fresh and measured with unspecified size limits to get its
            // natural height.
            View v = chartAdapter.getView(i, null, lvChart);
            v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += v.getMeasuredHeight();
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, totalHeight);
        lvChart.setLayoutParams(params);
    }

    /**
     * initView must run before loadData, because the load callback uses the views and the adapter
     * it creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assets_details);
        ActivityCollector.addActivity(this);
        xzqdm = getIntent().getStringExtra("Assets_Xzqdm");
        regionName = getIntent().getStringExtra("Assets_Name");
        setTitle(regionName);
        context = this;
        app = (SurveyApp) getApplication();
        progressDialog = new ProgressDialog(mContext);
        Common.SetProgressDialog(progressDialog, 0);
        initView();
        loadData();
    }

    /**
     * Removes this activity from ActivityCollector's registry and dismisses the progress dialog
     * built in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
        if (progressDialog!=null) {
            progressDialog.dismiss();
        }
    }
}
