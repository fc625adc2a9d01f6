/*
 * Shows the detail of one query result, picked by the request id, type and id passed through
 * start, under three tabs. onCreate builds an empty QueryResult and wires the views. loadDetail
 * then fills the result on a background thread and, back on the UI thread, reveals the data and
 * loads the tab picture. Tab 1 lists the labels. Tabs 2 and 3 filter the results by their type
 * into a pie chart and a fully expanded list, and clicking a slice or a row selects the same entry
 * in the other. Pictures are fetched per tab into one byte buffer each and reused on later visits.
 */
package com.garralin.cloudquery_cqhxjs.query.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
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
import com.garralin.cloudquery_cqhxjs.query.bean.QueryResult;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.BitmapUtils;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.chart.PieChartView;
import com.wenld.multitypeadapter.base.ViewHolder;
import com.wenld.multitypeadapter.CommonAdapter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ArrayList;
import java.util.List;

/**
 * tabType is the state everything shares: the chart data, the chart title and the choice of
 * picture buffer all read it, and each tab listener sets it before calling them.
 */
public class SmtpzlDetailsActivity extends BaseActivity {
    private String requestId;
    private String smtpzlType;
    private String smtpzlId;
    private RecyclerView infoRecyclerView;
    private CommonAdapter<String> itemAdapter;
    private Context context;
    /**
     * getDetailResultByRequestId fills this buffer, and its text is appended to the failure toast
     * in loadDetail.
     */
    private StringBuffer errorMsg = new StringBuffer();
    private SurveyApp surveyApp;
    private LinearLayout loadingLayout;
    private LinearLayout dataLayout;
    private ImageView pictureView;
    private TextView nameView;
    /**
     * Locale.US fixes the decimal separator to a dot, so the formatted text parses back with
     * Double.parseDouble in buildChartData; a locale using a comma would make that parse fail.
     */
    DecimalFormat decimalFormat = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));
    /**
     * buildChartData clears and refills this one list in place. The pie chart, its click callback
     * and the list adapter are all given this same object.
     */
    private List<ValueEntity> valueEntity = new ArrayList<ValueEntity>();
    private CloudServiceChartDetailAdapter adapter;
    private ListView listView;

    private TextView basicInfoTab;
    private TextView landUseTab;
    private TextView planningTab;
    private int tabType=1; // 1:基本信息, 2:现状信息, 3:规划信息

    private LinearLayout landUseLayout;
    private View imagesFrame;

    private QueryResult detailResult;
    private LinearLayout chartLayout;
    private TextView chartNameView;

    /**
     * One image buffer per tab: loadPicture decodes from buf as soon as it is set and only fetches
     * over the network while it is still null.
     */
    private PubDef.GwBytes basicBytes = new PubDef.GwBytes();
    private PubDef.GwBytes landBytes = new PubDef.GwBytes();
    private PubDef.GwBytes planBytes = new PubDef.GwBytes();

    /**
     * Last height seen for imagesFrame. Starting at 0 means the layout listener draws nothing
     * until the frame gets a non-zero height.
     */
    private int frameHeight = 0;

    /**
     * Packs the four strings into the extras that onCreate reads back under the same keys; a null
     * id or name reaches onCreate as null.
     */
    public static void start(Context context, String type,String requestId,String id,String name) {
        Intent intent = new Intent(context, SmtpzlDetailsActivity.class);
        intent.putExtra("Smtpzl_type", type);
        intent.putExtra("Smtpzl_requestid", requestId);
        intent.putExtra("Smtpzl_id",id);
        intent.putExtra("Smtpzl_Name",name);
        context.startActivity(intent);
    }

    /**
     * Resets all three tabs to the grey text and stroke background, then gives the passed view
     * white text and the solid background. The view must be one of the tab TextViews, because it
     * is cast without a check.
     */
    private void highlightTab(View view){
        basicInfoTab.setTextColor(getResources().getColor(R.color.color_black_ff666666));
        basicInfoTab.setBackground(getResources().getDrawable(R.drawable.assets_stroke));

        landUseTab.setTextColor(getResources().getColor(R.color.color_black_ff666666));
        landUseTab.setBackground(getResources().getDrawable(R.drawable.assets_stroke));

        planningTab.setTextColor(getResources().getColor(R.color.color_black_ff666666));
        planningTab.setBackground(getResources().getDrawable(R.drawable.assets_stroke));

        TextView tv = (TextView) view;
        tv.setTextColor(getResources().getColor(R.color.white));
        tv.setBackground(getResources().getDrawable(R.drawable.assets_solid));
    }

    private void initViews(){
        loadingLayout = (LinearLayout) findViewById(R.id.ll_assets_pb);
        dataLayout = (LinearLayout) findViewById(R.id.ll_smtpzl_data);
        nameView = (TextView) findViewById(R.id.tv_name_bh);
        pictureView = (ImageView) findViewById(R.id.iv_smtpzl_tbjt);
        imagesFrame = findViewById(R.id.images_frame);
        // The listener fires on every layout pass of the tree, so the height comparison below
        // keeps the frame bitmap from being rebuilt unless the frame really changed size.
        imagesFrame.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int height = imagesFrame.getHeight();
                        if (height != frameHeight){
                            // 背景尺寸发生改变，重新绘制
                            frameHeight = height;
                            drawFrameBackground();
                        }
                    }
                });

        basicInfoTab = (TextView)findViewById(R.id.tv_jbxx);
        landUseTab = (TextView)findViewById(R.id.tv_xzxx);
        planningTab = (TextView)findViewById(R.id.tv_ghxx);
        infoRecyclerView = (RecyclerView)findViewById(R.id.jbxx_list_rv);
        landUseLayout = (LinearLayout)findViewById(R.id.ll_xz_gh);
        chartLayout = (LinearLayout)findViewById(R.id.ll_chart);
        listView = (ListView) findViewById(R.id.lv_chart);
        chartNameView = (TextView) findViewById(R.id.tv_chart_name);

        final ImageView imageView = (ImageView) findViewById(R.id.iv_xz_imgs);

        // Tab 1 starts highlighted, matching the initial tabType of 1.
        highlightTab(basicInfoTab);
        basicInfoTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tab listener sets tabType first, because updateChart and loadPicture read
                // it to pick their data and the image buffer.
                tabType=1;

                highlightTab(view);
                infoRecyclerView.setVisibility(View.VISIBLE);
                landUseLayout.setVisibility(View.GONE);

                loadPicture();

            }
        });

        landUseTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabType=2;

                highlightTab(view);
                infoRecyclerView.setVisibility(View.GONE);
                landUseLayout.setVisibility(View.VISIBLE);
                // Only tabs 2 and 3 rebuild the chart; the basic tab hides landUseLayout and shows
                // the label list instead.
                updateChart();

                loadPicture();
                // The land-use tab shows the image list button and the planning tab hides it.
                imageView.setVisibility(View.VISIBLE);
            }
        });

        planningTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabType=3;

                highlightTab(view);
                infoRecyclerView.setVisibility(View.GONE);
                landUseLayout.setVisibility(View.VISIBLE);
                updateChart();

                loadPicture();
                imageView.setVisibility(View.INVISIBLE);
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the image list with detailResult.keywords, whose items XzImgListActivity
                // splits as year#path strings.
                XzImgListActivity.start(context,detailResult.keywords);
            }
        });


        infoRecyclerView.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false));
        // Each row shows one label string; convert only casts the raw item and bindItem sets the
        // text.
        itemAdapter = new CommonAdapter(context,String.class, R.layout.item_xmfw_layout) {
            protected void bindItem(ViewHolder holder,String s, int position) {
                ((TextView)holder.getView(R.id.tv_xmfw_name)).setText(s);
            }

            @Override
            protected void convert(ViewHolder holder, Object item, int position) {
                bindItem(holder, (String)item, position);
            }
        };
        infoRecyclerView.setAdapter(itemAdapter);
        // The adapter is bound to detailResult.labels before any data arrives; loadDetail later
        // calls notifyDataSetChanged to show the labels once the load has run.
        itemAdapter.setItems(detailResult.labels);
    }

    private void loadDetail(){
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread. The call receives detailResult and errorMsg and reports
                // success, which reaches the UI runnable as a final local.
                final boolean success = surveyApp.getSurveyLogic().getDetailResultByRequestId(requestId,smtpzlId,smtpzlType,detailResult,errorMsg);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            loadingLayout.setVisibility(View.GONE);
                            dataLayout.setVisibility(View.VISIBLE);

                            itemAdapter.notifyDataSetChanged();

                            // Gives the RecyclerView a fixed height of 40dp per label plus 30
                            // pixels so every row shows; for example, 4 labels give four times the
                            // 40dp height plus 30 pixels.
                            int itemsHeight = 0;
                            for (int i = 0; i < itemAdapter.getItemCount(); i++) {
                                itemsHeight += DensityUtil.dip2px(mContext, 40);
                            }
                            itemsHeight += 30;
                            LinearLayout.LayoutParams tvLabelWidget = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, itemsHeight);
                            infoRecyclerView.setLayoutParams(tvLabelWidget);

                            // The first picture load waits for the detail, since loadPicture takes
                            // its image keys from detailResult.summary, title and remark.
                            loadPicture();
                        } else {
                            // On failure the loading layout stays visible and no picture is
                            // loaded.
                            ToastUtil.showMsg(context, "数据获取失败！" + errorMsg.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * Rebuilds the chart data for the current tabType, then redraws the pie and the list from it.
     * The order matters: both read valueEntity, and drawPieChart sets colorResId on each entry
     * before the list is set up.
     */
    private void updateChart(){
        buildChartData();
        //饼图
        drawPieChart();
        //数据展示
        setupChartList();

        // Any other tabType leaves the chart title as it was.
        if (tabType == 2){
            chartNameView.setText(" 地类分析面积占比图（平方米 ）");
        }else if (tabType == 3){
            chartNameView.setText(" 用地类型分析面积占比图（平方米）");
        }
    }

    /**
     * Keeps only results whose type equals tabType and whose area text is non-empty, rounding each
     * area to two decimals. For example, an area of "1234.567" is formatted to "1234.57" and
     * parsed back to 1234.57. A non-numeric area makes parseDouble throw.
     */
    private void buildChartData(){
        valueEntity.clear();
        for (int i = 0 ;i < detailResult.results.size();i ++){
            if (detailResult.results.get(i).type == tabType) {
                if (!TextUtils.isEmpty(detailResult.results.get(i).area)){
                    ValueEntity ve = new ValueEntity();
                    double tempValue = Double.parseDouble(detailResult.results.get(i).area);
                    ve.name = detailResult.results.get(i).name;
                    ve.value = Double.parseDouble(decimalFormat.format(tempValue));
                    valueEntity.add(ve);
                }
            }
        }
    }

    /**
     * Discards any previous chart view, then colours each entry by index from Common.getColors,
     * which is asked for as many colours as there are entries.
     */
    private void drawPieChart(){
        if (chartLayout.getChildCount() > 0){
            chartLayout.removeAllViews();
        }
        int[] colors = Common.getColors(mContext, valueEntity.size());
        for (int i = 0; i < valueEntity.size(); i++) {
            valueEntity.get(i).colorResId = colors[i];
        }
        PieChartView pieChartView = createPieChart(valueEntity);
        chartLayout.addView(pieChartView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Clears every selection, then creates the list adapter on first use and otherwise passes it
     * the refreshed list.
     */
    private void setupChartList(){
        for (int i = 0; i < valueEntity.size(); i++) {
            valueEntity.get(i).isSel = false;
        }
        if (adapter == null) {
            adapter = new CloudServiceChartDetailAdapter(valueEntity);
            listView.setAdapter(adapter);
        } else {
            adapter.updateData(valueEntity);
        }
        // A row click marks only row i as selected and refreshes the list. It then highlights the
        // same name in the pie, which is the single child drawPieChart leaves in chartLayout.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                for (int j = 0; j < valueEntity.size(); j++) {
                    if (j == i) {
                        valueEntity.get(j).isSel = true;
                    } else {
                        valueEntity.get(j).isSel = false;
                    }
                }
                adapter.notifyDataSetChanged();
                ((PieChartView) chartLayout.getChildAt(0)).setItemClick(valueEntity.get(i).name);
            }
        });

        // 测量全部条目，使列表完整展开
        int totalHeight = 0;
        // Each row is built with no recycled view and measured with no constraint. The summed
        // height becomes the fixed list height; for example, 3 rows of 50 pixels give 150.
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, totalHeight);
        listView.setLayoutParams(params);
    }

    /**
     * Builds a chart over data and links slice clicks back to the list. The clicked name is
     * compared with a ZrbhqEntity's id or with any other entry's name. The match is marked
     * selected, every other entry is cleared, and the list scrolls that row to the top. With no
     * match nothing is selected and the list scrolls to row 0.
     */
    private PieChartView createPieChart(final List<ValueEntity> data) {
        PieChartView pieChartView = new PieChartView(mContext);
        pieChartView.setData(data);
        pieChartView.setOnClikePieCallBack(new PieChartView.OnPieClickListener() {
            @Override
            public void onPieClick(String name) {
                int selIndex = 0;
                for (int i = 0; i < data.size(); i++) {
                    ValueEntity entity = data.get(i);
                    if (entity instanceof ZrbhqEntity){
                        if (((ZrbhqEntity) entity).id.equals(name)){
                            entity.isSel = true;
                            selIndex = i;
                        }else {
                            entity.isSel = false;
                        }
                    }else {
                        if (entity.name.equals(name)){
                            entity.isSel = true;
                            selIndex = i;
                        }else {
                            entity.isSel = false;
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                listView.setSelectionFromTop(selIndex, 0);
            }
        });
        return pieChartView;
    }

    /**
     * Builds the album-style frame bitmap at full screen width and the last measured frame height,
     * and sets it as the frame background. The layout listener calls it after updating
     * frameHeight.
     */
    private void drawFrameBackground() {
        int actualWidth = DensityUtil.getScreenWidth(mContext);
        int actualHeight = frameHeight;
        Bitmap bitmap = BitmapUtils.combinateFrame(mContext, actualWidth,
                actualHeight, R.drawable.bg_album_left_top,
                R.drawable.bg_album_left);
        imagesFrame.setBackground(new BitmapDrawable(bitmap));
    }

    /**
     * Shows the picture for the current tab. A buffer that is already filled is decoded at once
     * and the method returns; otherwise a placeholder is set and the image is fetched on a
     * background thread.
     */
    public void loadPicture(){
        if (tabType == 1){
            if (basicBytes.buf != null){
                Bitmap bmp = BitmapFactory.decodeByteArray(basicBytes.buf, 0,
                        basicBytes.buf.length);
                pictureView.setImageBitmap(bmp);
                return;
            }
        }else if (tabType == 2){
            if (landBytes.buf != null){
                Bitmap bmp = BitmapFactory.decodeByteArray(landBytes.buf, 0,
                        landBytes.buf.length);
                pictureView.setImageBitmap(bmp);
                return;
            }
        }else if (tabType == 3){
            if (planBytes.buf != null){
                Bitmap bmp = BitmapFactory.decodeByteArray(planBytes.buf, 0,
                        planBytes.buf.length);
                pictureView.setImageBitmap(bmp);
                return;
            }
        }

        // The placeholder shows while the fetch runs; smtp_default_pic replaces it if the fetch
        // fails or the tab has no image key.
        pictureView.setImageResource(R.drawable.default_pic);
        // tab holds the tab at the time of the call, so the UI step can drop a result when the
        // user has moved to another tab in the meantime. Whatever the fetch wrote into that tab's
        // buffer stays there for the next visit.
        final int tab = tabType;
        // A one-element array gives the anonymous runnables a flag that the background step can
        // write and the UI step can read.
        final boolean[] loaded = new boolean[1];
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                // Tab 1 takes its image key from summary, tab 2 from title and tab 3 from remark.
                // Each key becomes a URL through getObsUrl and is downloaded into that tab's
                // buffer. An empty key skips the download, leaving loaded false.
                if (tab == 1){
                    if (!TextUtils.isEmpty(detailResult.summary)){
                        String urlStr = surveyApp.getSurveyLogic().getObsUrl(detailResult.summary,new StringBuffer());
                        loaded[0] = surveyApp.getSurveyLogic().getHttpsUrlImg(basicBytes,urlStr,new StringBuffer());
                    }

                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The result belongs to a tab no longer shown, so the screen is left
                            // alone.
                            if (tab != tabType) return;
                            // A success with a null buffer leaves the placeholder in place.
                            if (loaded[0]){
                                if (basicBytes.buf != null){
                                    Bitmap bmp = BitmapFactory.decodeByteArray(basicBytes.buf, 0,
                                            basicBytes.buf.length);
                                    pictureView.setImageBitmap(bmp);
                                }
                            }else {
                                pictureView.setImageResource(R.drawable.smtp_default_pic);
                            }
                        }
                    });
                }else if (tab == 2){
                    if (!TextUtils.isEmpty(detailResult.title)){
                        String urlStr = surveyApp.getSurveyLogic().getObsUrl(detailResult.title,new StringBuffer());
                        loaded[0] = surveyApp.getSurveyLogic().getHttpsUrlImg(landBytes,urlStr,new StringBuffer());
                    }
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (tab != tabType) return;
                            if (loaded[0]){
                                if (landBytes.buf != null){
                                    Bitmap bmp = BitmapFactory.decodeByteArray(landBytes.buf, 0,
                                            landBytes.buf.length);
                                    pictureView.setImageBitmap(bmp);
                                }
                            }else {
                                pictureView.setImageResource(R.drawable.smtp_default_pic);
                            }
                        }
                    });
                }else if (tab == 3){
                    if (!TextUtils.isEmpty(detailResult.remark)){
                        String urlStr = surveyApp.getSurveyLogic().getObsUrl(detailResult.remark,new StringBuffer());
                        loaded[0] = surveyApp.getSurveyLogic().getHttpsUrlImg(planBytes,urlStr,new StringBuffer());
                    }
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (tab != tabType) return;
                            if (loaded[0]){
                                if (planBytes.buf != null){
                                    Bitmap bmp = BitmapFactory.decodeByteArray(planBytes.buf, 0,
                                            planBytes.buf.length);
                                    pictureView.setImageBitmap(bmp);
                                }
                            }else {
                                pictureView.setImageResource(R.drawable.smtp_default_pic);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The order matters. detailResult and context must exist before initViews, which binds
     * detailResult.labels and builds the adapter with context. loadDetail must follow initViews,
     * because its callback uses the views and itemAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smtpzl_details);
        ActivityCollector.addActivity(this);
        requestId = getIntent().getStringExtra("Smtpzl_requestid");
        smtpzlType = getIntent().getStringExtra("Smtpzl_type");
        smtpzlId = getIntent().getStringExtra("Smtpzl_id");
        setTitle("详情信息");
        context = this;
        surveyApp = (SurveyApp) getApplication();
        detailResult = new QueryResult();
        initViews();

        loadDetail();

        // The name comes straight from the launching intent and shows before the detail arrives.
        nameView.setText(getIntent().getStringExtra("Smtpzl_Name"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs the addActivity call in onCreate.
        ActivityCollector.removeActivity(this);
    }
}
