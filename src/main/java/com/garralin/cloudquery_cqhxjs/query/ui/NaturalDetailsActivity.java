/*
 * Shows a details screen for one natural-resource asset: a list of four resource categories with
 * totals, plus a pie chart and legend list for the chosen category and measure. onCreate reads the
 * asset type, code and name from the launching intent, builds the views and starts loadData.
 * loadData fetches the categories on a worker thread, then on the UI thread fills the list, draws
 * the first chart and requests an image. The tabs set categoryType and the three measure buttons
 * set chartMode, and every change goes through showChart, which rebuilds chartValues from items,
 * redraws the chart and refreshes the legend. Both the chart and legend click handlers set isSel
 * on the chartValues entries and then notify the other view.
 */
package com.garralin.cloudquery_cqhxjs.query.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudServiceChartDetailAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.bean.ValueEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.ZrbhqEntity;
import com.garralin.cloudquery_cqhxjs.query.bean.QueryCategory;
import com.garralin.cloudquery_cqhxjs.query.bean.RecordItem;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.chart.PieChartView;
import com.wenld.multitypeadapter.CommonAdapter;
import com.wenld.multitypeadapter.base.ViewHolder;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * items is only ever appended to, once per loadData call, and onCreate makes that call once, so
 * the list is filled a single time per instance.
 */
public class NaturalDetailsActivity extends BaseActivity {
    /**
     * Categories loaded by loadData. Each one's order (1 to 4) picks its row label and is matched
     * against categoryType when chart values are built. Its children supply the per-entry chart
     * numbers.
     */
    private List<QueryCategory> items = new ArrayList<>();
    private SurveyApp surveyApp;
    private String assetsCode;
    private String assetsType;
    /**
     * errorMsg and imageUrl are buffers passed to getNaturalData. errorMsg is appended to the
     * failure toast, and imageUrl is read afterwards as the address for the image request.
     */
    private StringBuffer errorMsg = new StringBuffer();
    private StringBuffer imageUrl = new StringBuffer();

    private LinearLayout loadingLayout;
    private LinearLayout dataLayout;
    private LinearLayout emptyLayout;
    private ImageView tbjtImage;
    private ProgressDialog progressDialog;
    private CommonAdapter<QueryCategory> adapter;
    
    
    private TextView landText;
    private TextView forestText;
    private TextView grasslandText;
    private TextView wetlandText;
    /**
     * The pattern has two fixed decimals and no grouping, and US symbols keep '.' as the separator
     * whatever the device locale. That lets fillChartValues turn the formatted text back into a
     * double with Double.parseDouble. Example: 123456 / 10000.0 = 12.3456, which formats as 12.35.
     */
    DecimalFormat decimalFormat = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));

    private LinearLayout chartContainer;
    private CloudServiceChartDetailAdapter chartAdapter;
    private ListView chartListView;

    private TextView chartTitle;
    private TextView swlText;
    private TextView jzlText;
    private TextView qtlText;


    /**
     * Entries for the current chart, rebuilt by fillChartValues on every showChart. The same list
     * object is passed to createPieChart and to chartAdapter.
     */
    private List<ValueEntity> chartValues = new ArrayList<>();

    /**
     * The selected tab: 1 to 4, set by landText, forestText, grasslandText and wetlandText in that
     * order, and compared with QueryCategory.order.
     */
    private int categoryType = 1;
    /**
     * The measure shown: 1 reads RecordItem.name, 2 type, 3 number, 4 region and 5 time. Mode 3 is
     * only chosen on tab 4, mode 4 only on tab 2 and mode 5 only on tab 3.
     */
    private int chartMode = 1;

    /**
     * Set to this activity in onCreate before loadData, so the failure toast has a context to use.
     */
    private Context context;

    /**
     * Builds a new chart for values. Its click callback marks the clicked entry selected and all
     * others unselected, then refreshes the legend and scrolls it to that row. Here values is
     * chartValues, the same list updateChartList gives to chartAdapter.
     */
    private PieChartView createPieChart(final List<ValueEntity> values) {
        PieChartView pieChartView = new PieChartView(mContext);
        pieChartView.setData(values);
        pieChartView.setOnClikePieCallBack(new PieChartView.OnPieClickListener() {
            @Override
            public void onPieClick(String id) {
                // Stays 0 when no entry matches the clicked key, so the legend then scrolls to its
                // first row.
                int selPos = 0;
                for (int i = 0; i < values.size(); i++) {
                    ValueEntity zrbhqEntity = values.get(i);
                    // A ZrbhqEntity is compared by its id and any other entry by its name, and the
                    // same key test decides both selection and scroll position.
                    if (zrbhqEntity instanceof ZrbhqEntity) {
                        if (((ZrbhqEntity)zrbhqEntity).id.equals(id)) {
                            zrbhqEntity.isSel = true;
                            selPos = i;
                        } else {
                            zrbhqEntity.isSel = false;
                        }
                    } else {
                        if (zrbhqEntity.name.equals(id)) {
                            zrbhqEntity.isSel = true;
                            selPos = i;
                        } else {
                            zrbhqEntity.isSel = false;
                        }
                    }
                }
                chartAdapter.notifyDataSetChanged();
                chartListView.setSelectionFromTop(selPos, 0);
            }
        });
        return pieChartView;
    }

    /**
     * Must run before loadData, because the load result is pushed into adapter and the views found
     * here.
     */
    private void initViews() {
        loadingLayout = findViewById(R.id.ll_assets_pb);
        dataLayout = findViewById(R.id.ll_assets_data);
        emptyLayout = findViewById(R.id.ll_none);
        TextView descText = findViewById(R.id.tv_desc);
        tbjtImage = findViewById(R.id.iv_tbjt);
        landText = findViewById(R.id.tv_land);
        forestText = findViewById(R.id.tv_forest);
        grasslandText = findViewById(R.id.tv_grassland);
        wetlandText = findViewById(R.id.tv_wetlands);

        chartContainer = findViewById(R.id.ll_chart);
        chartListView = findViewById(R.id.lv_chart);
        chartTitle = findViewById(R.id.tv_chart_name);
        // qtlText is used in these listeners before it is looked up below. This works because the
        // listeners only run on a click, after initViews has finished. Each tab sets categoryType
        // before calling updateTabStyles, because updateTabStyles redraws the chart for the new
        // category.
        landText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryType = 1;
                updateTabStyles(v);
                // Tabs 1 and 4 hide the third measure button, since chartMode 4 and 5 are only
                // reachable from tabs 2 and 3.
                qtlText.setVisibility(View.GONE);
            }
        });
        forestText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryType = 2;
                updateTabStyles(v);
                qtlText.setVisibility(View.VISIBLE);
                qtlText.setText("\u84c4\u79ef\u91cf\u6784\u6210");
            }
        });
        grasslandText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryType = 3;
                updateTabStyles(v);
                qtlText.setVisibility(View.VISIBLE);
                qtlText.setText("\u5e72\u8349\u91cf\u6784\u6210");
            }
        });
        wetlandText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryType = 4;
                updateTabStyles(v);
                qtlText.setVisibility(View.GONE);
            }
        });

        swlText = findViewById(R.id.tv_swl);
        jzlText = findViewById(R.id.tv_jzl);
        qtlText = findViewById(R.id.tv_qtl);
        // Hidden at the start because categoryType begins at 1, a tab without the third measure.
        qtlText.setVisibility(View.GONE);

        swlText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chartMode = 1;
                showChart(v);
            }
        });
        jzlText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On tab 4 this button selects mode 3 (nominal value); on every other tab it
                // selects mode 2 (economic value).
                if (categoryType == 4) {
                    chartMode = 3;
                } else {
                    chartMode = 2;
                }
                showChart(v);
            }
        });
        qtlText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only tabs 2 and 3 show this button. For any other categoryType, chartMode is
                // left as it was.
                if (categoryType == 2) {
                    chartMode = 4;
                } else if (categoryType == 3) {
                    chartMode = 5;
                }
                showChart(v);
            }
        });

        RecyclerView regionListRv = findViewById(R.id.region_list_rv);
        regionListRv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // Each row shows one category: a label chosen by order, and name and code divided by 10000
        // with two decimals. A value that parses to zero is shown as its raw text instead.
        // Examples: name "250000" shows 25.00, and "0.0" shows 0.0. Non-empty text that is not a
        // number throws NumberFormatException.
        adapter = new CommonAdapter<QueryCategory>(mContext, QueryCategory.class, R.layout.item_assets_details_layout) {
            @Override
            protected void convert(ViewHolder holder, QueryCategory item, int position) {
                TextView nameText = (TextView) holder.getView(R.id.tv_name);
                TextView totalText = (TextView) holder.getView(R.id.tv_total);
                TextView EconomicText = (TextView) holder.getView(R.id.tv_economic);
                TextView shildPriceText = (TextView) holder.getView(R.id.tv_nominal);
                // An order outside 1 to 4 sets no label in this call.
                if (item.order == 1) {
                    nameText.setText("\u571f\u5730\u8d44\u6e90");
                } else if (item.order == 2) {
                    nameText.setText("\u68ee\u6797\u8d44\u6e90");
                } else if (item.order == 3) {
                    nameText.setText("\u8349\u539f\u8d44\u6e90");
                } else if (item.order == 4) {
                    nameText.setText("\u6e7f\u5730\u8d44\u6e90");
                }
                if (!TextUtils.isEmpty(item.name)) {
                    double num = Double.parseDouble(item.name);
                    if (num == 0) {
                        totalText.setText(item.name);
                    } else {
                        totalText.setText(decimalFormat.format(num / 10000.0));
                    }

                }
                if (!TextUtils.isEmpty(item.code)) {
                    double num1 = Double.parseDouble(item.code);
                    if (num1 == 0) {
                        EconomicText.setText(item.code);
                    } else {
                        EconomicText.setText(decimalFormat.format(num1 / 10000.0));
                    }

                }
                // type is displayed as given, without scaling.
                shildPriceText.setText(item.type);
            }
        };
        regionListRv.setAdapter(adapter);
        // items is still empty here. loadData fills it later and calls notifyDataSetChanged.
        adapter.setItems(items);
    }

    /**
     * The extra keys must match the ones onCreate reads. assetsName becomes the screen title.
     */
    public static void start(Context context, String type, String code, String assetsName) {
        Intent intent = new Intent(context, NaturalDetailsActivity.class);
        intent.putExtra("Assets_type", type);
        intent.putExtra("Assets_code", code);
        intent.putExtra("Assets_Name", assetsName);
        context.startActivity(intent);
    }

    /**
     * Resets all four tabs to the unselected colour and background, then highlights v, which must
     * be a TextView. It always returns to measure 1, so a tab switch never keeps a mode the new
     * tab lacks.
     */
    private void updateTabStyles(View v) {
        landText.setTextColor(getResources().getColor(R.color.color_black_ff666666));
        landText.setBackground(getResources().getDrawable(R.drawable.assets_stroke));

        forestText.setTextColor(getResources().getColor(R.color.color_black_ff666666));
        forestText.setBackground(getResources().getDrawable(R.drawable.assets_stroke));

        grasslandText.setTextColor(getResources().getColor(R.color.color_black_ff666666));
        grasslandText.setBackground(getResources().getDrawable(R.drawable.assets_stroke));

        wetlandText.setTextColor(getResources().getColor(R.color.color_black_ff666666));
        wetlandText.setBackground(getResources().getDrawable(R.drawable.assets_stroke));

        TextView tView = (TextView) v;
        tView.setTextColor(getResources().getColor(R.color.white));
        tView.setBackground(getResources().getDrawable(R.drawable.assets_solid));
        chartMode = 1;
        showChart(swlText);
    }

    /**
     * Loads the natural resource data and the overview image in the background.
     */
    private void loadData() {
        // getNaturalData runs on a worker thread, and every view change goes through
        // runOnUiThread.
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                final List<QueryCategory> assetsCategories = new ArrayList<>();
                // assetsCategories is a local list, so items is only changed on the UI thread.
                // imageUrl and errorMsg are the field buffers.
                final boolean success = surveyApp.getSurveyLogic().getNaturalData(assetsCategories,assetsCode, assetsType, imageUrl, errorMsg);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            loadingLayout.setVisibility(View.GONE);
                            // Rows are appended, not replaced.
                            items.addAll(assetsCategories);
                            adapter.notifyDataSetChanged();

                            // The chart is drawn only after items is filled, because
                            // fillChartValues reads items. It starts on measure 1.
                            showChart(swlText);

                            // With zero categories the empty view is shown, but the image request
                            // below still runs.
                            if (items.size() > 0) {
                                dataLayout.setVisibility(View.VISIBLE);
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                            }

                            final PubDef.GwBytes gwBytes= new PubDef.GwBytes();
                            final StringBuffer errMsg = new StringBuffer();
                            // The image is requested only after the data call succeeded, using the
                            // address it returned, off the UI thread. An empty buffer leaves the
                            // image unchanged, and undecodable bytes give a null bitmap.
                            ThreadUtil.runOnSubThreadS(new Runnable() {
                                @Override
                                public void run() {
                                    // The image address is whatever getNaturalData left in
                                    // imageUrl. A false result or a null buffer leaves the image
                                    // as it was.
                                    if (surveyApp.getSurveyLogic().getHttpsUrlImg(gwBytes, imageUrl.toString(), errMsg)) {
                                        if (gwBytes.buf != null) {
                                            final Bitmap mbm = BitmapFactory.decodeByteArray(gwBytes.buf, 0, gwBytes.buf.length);
                                            ThreadUtil.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    tbjtImage.setImageBitmap(mbm);
                                                }
                                            });
                                        }

                                    }
                                }
                            });
                        } else {
                            // On failure only a toast appears. loadingLayout stays visible and no
                            // chart is drawn.
                            ToastUtil.showMsg(context, "\u6570\u636e\u83b7\u53d6\u5931\u8d25\uff01" + errorMsg.toString());
                        }
                    }
                });

            }
        });
    }

    /**
     * Shows the chart for the current category and chart mode.
     */
    private void showChart(View v) {
        // chartValues is rebuilt first, because drawPieChart and updateChartList both read it.
        fillChartValues();

        TextView tView = (TextView) v;
        // All three measure buttons are cleared before v is selected, so exactly one stays marked.
        // v must be a TextView.
        swlText.setSelected(false);
        jzlText.setSelected(false);
        qtlText.setSelected(false);

        tView.setSelected(true);
        drawPieChart();
        updateChartList();

        // The title depends on both categoryType and chartMode. Any combination not listed leaves
        // the previous title in place.
        if (categoryType == 1) {
            if (chartMode == 1) {
                chartTitle.setText("\u571f\u5730\u8d44\u6e90\u5b9e\u7269\u91cf\u9762\u79ef\u6784\u6210\u56fe\uff08\u5355\u4f4d\uff1a\u516c\u9877\uff09");

            } else if (chartMode == 2) {
                chartTitle.setText("\u571f\u5730\u8d44\u6e90\u4ef7\u503c\u91cf\u7ecf\u6d4e\u4ef7\u503c\u6784\u6210\u56fe\uff08\u5355\u4f4d\uff1a\u4e07\u5143\uff09");
            }

        } else if (categoryType == 2) {
            if (chartMode == 1) {
                chartTitle.setText("\u68ee\u6797\u8d44\u6e90\u5b9e\u7269\u91cf\u9762\u79ef\u6784\u6210\u56fe\uff08\u5355\u4f4d\uff1a\u516c\u9877\uff09");
            } else if (chartMode == 2) {
                chartTitle.setText("\u68ee\u6797\u8d44\u6e90\u4ef7\u503c\u91cf\u7ecf\u6d4e\u4ef7\u503c\u6784\u6210\u56fe\uff08\u5355\u4f4d\uff1a\u4e07\u5143\uff09");
            } else if (chartMode == 4) {
                chartTitle.setText("\u68ee\u6797\u8d44\u6e90\u5b9e\u7269\u91cf\u84c4\u79ef\u91cf\u6784\u6210\u56fe\uff08\u5355\u4f4d\uff1a\u7acb\u65b9\u7c73\uff09");
            }
        } else if (categoryType == 3) {
            if (chartMode == 1) {
                chartTitle.setText("\u8349\u539f\u8d44\u6e90\u5b9e\u7269\u91cf\u9762\u79ef\u6784\u6210\u56fe\uff08\u5355\u4f4d\uff1a\u516c\u9877\uff09");
            } else if (chartMode == 2) {
                chartTitle.setText("\u8349\u539f\u8d44\u6e90\u4ef7\u503c\u91cf\u7ecf\u6d4e\u4ef7\u503c\u6784\u6210\u56fe\uff08\u5355\u4f4d\uff1a\u4e07\u5143\uff09");
            } else if (chartMode == 5) {
                chartTitle.setText("\u8349\u539f\u8d44\u6e90\u5b9e\u7269\u91cf\u5e72\u8349\u4ea7\u91cf\u6784\u6210\u56fe\uff08\u5355\u4f4d\uff1a\u5428\uff09");
            }
        } else if (categoryType == 4) {
            if (chartMode == 1) {
                chartTitle.setText("\u6e7f\u5730\u8d44\u6e90\u5b9e\u7269\u91cf\u9762\u79ef\u6784\u6210\u56fe\uff08\u5355\u4f4d\uff1a\u516c\u9877\uff09");
            } else if (chartMode == 3) {
                chartTitle.setText("\u6e7f\u5730\u8d44\u6e90\u4ef7\u503c\u91cf\u540d\u4e49\u4ef7\u503c\u6784\u6210\u56fe\uff08\u5355\u4f4d\uff1a\u5143\uff09");
            }
        }
    }

    /**
     * Adds one entry for each child of the category whose order equals categoryType, taking the
     * field chosen by chartMode. Children with an empty field are skipped, so the chart can have
     * fewer entries than children. Each entry is named by RecordItem.id.
     */
    private void fillChartValues() {
        chartValues.clear();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).order == categoryType) {
                for (int j = 0; j < items.get(i).children.size(); j++) {
                    RecordItem recordItem = items.get(i).children.get(j);
                    if (chartMode == 1) {//area
                        if (!TextUtils.isEmpty(recordItem.name)) {
                            ValueEntity valueEntity = new ValueEntity();
                            double num = Double.parseDouble(recordItem.name);
                            valueEntity.name = recordItem.id;
                            // Divided by 10000 and rounded to two decimals through decimalFormat:
                            // "123456" becomes 12.35.
                            valueEntity.value = Double.parseDouble(decimalFormat.format(num / 10000.0));
                            chartValues.add(valueEntity);
                        }
                    } else if (chartMode == 2) {//economic value
                        if (!TextUtils.isEmpty(recordItem.type)) {
                            double price = Double.parseDouble(recordItem.type);
                            ValueEntity valueEntity = new ValueEntity();
                            valueEntity.name = recordItem.id;
                            valueEntity.value = Double.parseDouble(decimalFormat.format(price / 10000.0));
                            chartValues.add(valueEntity);
                        }
                    } else if (chartMode == 3) {//nominal value
                        if (!TextUtils.isEmpty(recordItem.number)) {
                            ValueEntity valueEntity = new ValueEntity();
                            valueEntity.name = recordItem.id;
                            // Nominal value and stock volume are used unscaled and unrounded.
                            valueEntity.value = Double.parseDouble(recordItem.number);
                            chartValues.add(valueEntity);
                        }
                    } else if (chartMode == 4) {//stock volume
                        if (!TextUtils.isEmpty(recordItem.region)) {
                            ValueEntity valueEntity = new ValueEntity();
                            valueEntity.name = recordItem.id;
                            valueEntity.value = Double.parseDouble(recordItem.region);
                            chartValues.add(valueEntity);
                        }
                    } else if (chartMode == 5) {//hay yield
                        if (!TextUtils.isEmpty(recordItem.time)) {
                            double time = Double.parseDouble(recordItem.time);
                            ValueEntity valueEntity = new ValueEntity();
                            valueEntity.name = recordItem.id;
                            // Hay yield is divided by 1000: "2500" gives "2.50", which is read
                            // back as 2.5.
                            valueEntity.value = Double.parseDouble(decimalFormat.format(time / 1000));
                            chartValues.add(valueEntity);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the pie chart from the current chart values.
     */
    private void drawPieChart() {
        // A new PieChartView replaces the old one on every call, so child 0 of chartContainer is
        // always the current chart. The legend click handler relies on this.
        chartContainer.removeAllViews();
        for (int i = 0; i < chartValues.size(); i++) {
            // Colours are looked up by entry name and set on each entry before the chart is built
            // from the list.
            chartValues.get(i).colorResId = Common.getAssetsColor(mContext,chartValues.get(i).name);
        }
        chartContainer.addView(createPieChart(chartValues), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Updates the legend list below the chart and sizes it to its content.
     */
    private void updateChartList() {
        // Clears any selection left from the previous chart, so a rebuilt legend starts with no
        // row highlighted.
        for (int i = 0; i < chartValues.size(); i++) {
            chartValues.get(i).isSel = false;
        }
        // The adapter is created once. Later calls hand it the rebuilt list through updateData.
        if (chartAdapter == null) {
            chartAdapter = new CloudServiceChartDetailAdapter(chartValues);
            chartListView.setAdapter(chartAdapter);
        } else {
            chartAdapter.updateData(chartValues);
        }

        //selecting a list item highlights it in the chart
        chartListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int j = 0; j < chartValues.size(); j++) {
                    if (j == position) {
                        chartValues.get(j).isSel = true;
                    } else {
                        chartValues.get(j).isSel = false;
                    }
                }
                chartAdapter.notifyDataSetChanged();
                ((PieChartView) chartContainer.getChildAt(0)).setItemClick(chartValues.get(position).name);
            }
        });

        // Measures every row with no size limit and sets the list height to their sum, so all rows
        // show at once without the list scrolling itself. The new layout params are LinearLayout
        // ones.
        int totalHeight = 0;
        for (int i = 0, len = chartAdapter.getCount(); i < len; i++) {
            View listItem = chartAdapter.getView(i, null, chartListView);
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, totalHeight);
        chartListView.setLayoutParams(lp);
    }

    /**
     * Order matters here: the intent extras and surveyApp are read before loadData uses them, and
     * initViews runs before loadData so that adapter and the views exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_natural_details);
        ActivityCollector.addActivity(this);
        assetsCode = getIntent().getStringExtra("Assets_code");
        assetsType = getIntent().getStringExtra("Assets_type");
        String assetsName = getIntent().getStringExtra("Assets_Name");
        setTitle(assetsName);

        context = this;
        surveyApp = (SurveyApp) getApplication();
        progressDialog = new ProgressDialog(mContext);
        Common.SetProgressDialog(progressDialog,0);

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
