package com.garralin.cloudquery_cqhxjs.cloud;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.adapter.ChoiceAdapter;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.SortType;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudServiceChartDetailAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.bean.ValueEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.ZrbhqEntity;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.util.ImageUtil;
import com.garralin.cloudquery_cqhxjs.util.PopupWindowUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.cloudquery_cqhxjs.view.SegmentControl;
import com.garralin.cloudquery_cqhxjs.view.chart.BarChartView;
import com.garralin.cloudquery_cqhxjs.view.chart.PieChartView;
import com.garralin.cloudquery_cqhxjs.view.chart.ScatterChartView;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CloudServiceDetailChartMgr extends BaseLayout {
    private CloudService mCloudService;
    /**
     * Sort direction that refreshContent applies to valueEntities on every refresh; setData sets
     * it, and choosing a different analysis in the popup resets it to Desc.
     */
    private SortType mSortType;

    private View cloudServiceDetailChartLayout;
    private View backView;
    private View analyzeTypeView;
    private TextView analyzeTypeTv;
    private ImageView analyzeTypeIv;
    private TextView titleNumTv;
    /**
     * Both the popup and its adapter are created again on every showPopupWindow call; the item
     * click handler reads these fields, so they always refer to the popup that is currently open.
     */
    private PopupWindow popupWindow;
    private ChoiceAdapter popupWindowAdapter;
    /**
     * Filled by refreshAnalyze with one entity per listed analysis type that resolves to a query
     * item, leaving out the two types that the popup also leaves out.
     */
    private List<CloudAnalyseEntity> analyseTypes = new ArrayList<>();
    /**
     * Both indexes point into the full array from getAnalyzeType, which includes the types the
     * popup hides; popup positions are converted by getFullTypeIndex before they are stored here.
     */
    private int initAnalyzeTypeIndex;
    private int selAnalyzeTypeIndex;
    private ImageView noneIv;
    private View chartTypeLayout;
    private TextView pieTv;
    private TextView barTv;
    private TextView scatterTv;
    private TextView picTv;
    private TextView selChartTv;
    private View detailChartLayout;
    private LinearLayout chartViewLayout;
    private TextView totalDrawTv;
    private TextView totalCalTv;
    private ListView detailLv;
    private CloudServiceChartDetailAdapter detailAdapter;
    private View detailPicLayout;
    private PhotoView layerPicIv;
    private PhotoView imagePicIv;
    private SegmentControl picSegControl;
    private View picLegendTopV;
    private ImageView layerPicBtn;
    private ImageView imagePicBtn;
    private HorizontalScrollView picLegendSv;
    private GridView picLegendGv;
    private View picLegendLayout;
    /**
     * 0 means the layer picture, 1 the image picture, and -1 is set by refreshPic when neither
     * picture has bytes; it mirrors the SegmentControl selection.
     */
    private int selPicIndex = 0;
    /**
     * Null when no picture is present; the two picture button handlers only act when this holds
     * the other button.
     */
    private ImageView selPicBtn;

    /**
     * A single list object is reused for the whole life of the manager: getValues clears and
     * refills it, and the detail adapter, the chart views and the click handlers all work on this
     * same instance.
     */
    private List<ValueEntity> valueEntities = new ArrayList<>();
    private CloudAnalyseEntity curAnalyseEntity;
    /**
     * Filled by CloudDbManager in picture mode; entry 0 is read as the layer picture and entry 1,
     * when present, as the image picture.
     */
    private List<byte[]> picBytes = new ArrayList<>();
    /**
     * Error text buffer passed to every CloudDbManager call and appended to the failure toasts.
     */
    private StringBuffer strErr = new StringBuffer();

    private boolean initIsFavorite = false;//初始cloudService收藏状态
    /**
     * Set only by refreshPic; they decide whether the picture switches may show a picture or must
     * show the "none" toast instead.
     */
    private boolean hasLayerPic = false;
    private boolean hasImagePic = false;

    public CloudServiceDetailChartMgr(Context context, ViewGroup viewGroup, ManagerHub hub) {
        super(context, viewGroup, hub);
    }

    /**
     * analyseTypeIndx indexes the non-empty names that getAnalyzeType returns, so it must be in
     * range for analyzeType_exchange. The favorite state and the index are recorded as they are on
     * entry so that backBtnClick can tell whether either changed. An existing curAnalyseEntity is
     * kept, renamed and given the query item of the chosen analysis.
     */
    public void setData(CloudService cloudService, int analyseTypeIndx, SortType sortType) {
        // Example: an analyzeType_exchange of "A、、B" becomes {"A","B"} in getAnalyzeType, so an
        // index of 1 selects "B"; an index outside that array throws on the lookup below.
        mCloudService = cloudService;
        initIsFavorite = mCloudService.isFavorite;
        // Reset so that pictures from the previous service do not count as present before
        // refreshPic runs again for this one.
        hasLayerPic = false;
        hasImagePic = false;
        initAnalyzeTypeIndex = analyseTypeIndx;
        selAnalyzeTypeIndex = analyseTypeIndx;
        mSortType = sortType;

        CloudQueryItem tempCloudQueryItem = CloudUtil.getCloudQueryItemFromAnalyzeType(getAnalyzeType(mCloudService.analyzeType_exchange)[selAnalyzeTypeIndex], mApp.getCloudNodeList());
        // The entity is created once and marked selected; later calls reuse the same object and
        // only replace its name and query item.
        if (curAnalyseEntity == null) {
            curAnalyseEntity = new CloudAnalyseEntity(tempCloudQueryItem);
            curAnalyseEntity.isSel = true;
        } else {
            curAnalyseEntity.analyseName = getAnalyzeType(mCloudService.analyzeType_exchange)[selAnalyzeTypeIndex];
            curAnalyseEntity.cloudQueryItem = tempCloudQueryItem;
        }
    }

    /**
     * Splits on the ideographic comma "、" and drops empty pieces, keeping order and duplicates:
     * "A、、B、" gives {"A","B"} because String.split also drops the trailing empty piece. An empty
     * input gives an empty array, so callers that index the result need at least one named type.
     */
    private String[] getAnalyzeType(String typeStr) {
        List<String> typeList = new ArrayList<>();
        String[] types = typeStr.split("、");
        if (types != null && types.length > 0) {
            for (int i = 0; i < types.length; i++) {
                if (!TextUtils.isEmpty(types[i])) {
                    typeList.add(types[i]);
                }
            }
        }
        return typeList.toArray(new String[typeList.size()]);
    }

    @Override
    public void showLayout() {
        // Only this entry point calls super.showLayout; the stack path just re-attaches and
        // refreshes.
        super.showLayout();

        // addLayout must run first, because the refresh writes into views that initUI creates.
        addLayout();
        refreshLayout();
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
        refreshLayout();
    }

    @Override
    public void hiddenLayout() {
        // Only hides the layout; views, adapter and data stay in place so addLayout can make them
        // visible again.
        if (cloudServiceDetailChartLayout != null) cloudServiceDetailChartLayout.setVisibility(View.GONE);
    }

    @Override
    public void backBtnClick() {
        // Only a change of analysis index is broadcast, and the extra "index" holds the full-list
        // index, not the popup position.
        if (isAnalyzeTypeChange()) {
            Intent intent = new Intent("analyze.type.change");
            intent.putExtra("index", selAnalyzeTypeIndex);
            mContext.sendBroadcast(intent);
        }
        // The views are detached before the base class handles back, so the next showLayout
        // inflates a fresh layout.
        destroyLayout();
        super.backBtnClick();
    }

    private boolean isFavoriteChange() {
        // True only when a service is set and its isFavorite differs from the value recorded in
        // setData.
        return mCloudService != null && initIsFavorite != mCloudService.isFavorite;
    }

    private boolean isAnalyzeTypeChange() {
        return selAnalyzeTypeIndex != initAnalyzeTypeIndex;
    }

    @Override
    public void destroyLayout() {
        if (cloudServiceDetailChartLayout != null) {
            // Nulling the layout makes the next addLayout call initUI again; nulling the adapter
            // makes refreshChartDetail attach a new adapter to the new ListView, because the old
            // adapter belongs to the removed one.
            mUiContainer.removeView(cloudServiceDetailChartLayout);
            cloudServiceDetailChartLayout = null;
            detailAdapter = null;
        }
    }

    @Override
    protected void addLayout() {
        // There are three cases: not attached and never inflated (inflate, then attach), inflated
        // but detached (attach the existing views), and already attached (only make it visible).
        if (!ViewUtil.checkViewAdded(mUiContainer, cloudServiceDetailChartLayout)) {
            if (cloudServiceDetailChartLayout == null) initUI();
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(cloudServiceDetailChartLayout, layoutParams);
        } else {
            cloudServiceDetailChartLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean isVisible() {
        // False when the layout was never inflated, was destroyed, or is hidden by hiddenLayout.
        return cloudServiceDetailChartLayout != null && cloudServiceDetailChartLayout.getVisibility() == View.VISIBLE;
    }

    private void initUI() {
        // Inflated with no parent; addLayout supplies match_parent layout params when it attaches
        // the view.
        cloudServiceDetailChartLayout = mInflater.inflate(R.layout.cloud_service_detail_chart_layout, null);
        backView = cloudServiceDetailChartLayout.findViewById(R.id.title_cloud_detail_chart_back);
        analyzeTypeView = cloudServiceDetailChartLayout.findViewById(R.id.title_cloud_detail_chart_analyzetype);
        analyzeTypeTv = (TextView) cloudServiceDetailChartLayout.findViewById(R.id.title_cloud_detail_chart_name);
        analyzeTypeIv = (ImageView) cloudServiceDetailChartLayout.findViewById(R.id.title_cloud_detail_chart_ar);
        titleNumTv = (TextView) cloudServiceDetailChartLayout.findViewById(R.id.title_cloud_detail_pic_num);
        noneIv = (ImageView) cloudServiceDetailChartLayout.findViewById(R.id.activity_cloudservice_detail_none);
        chartTypeLayout = cloudServiceDetailChartLayout.findViewById(R.id.activity_cloudservice_detail_chart_type);
        pieTv = (TextView) cloudServiceDetailChartLayout.findViewById(R.id.activity_cloudservice_detail_pie);
        barTv = (TextView) cloudServiceDetailChartLayout.findViewById(R.id.activity_cloudservice_detail_bar);
        scatterTv = (TextView) cloudServiceDetailChartLayout.findViewById(R.id.activity_cloudservice_detail_scatter);
        picTv = (TextView) cloudServiceDetailChartLayout.findViewById(R.id.activity_cloudservice_detail_pic);
        detailChartLayout = cloudServiceDetailChartLayout.findViewById(R.id.activity_cloudservice_detail_chart_content);
        chartViewLayout = (LinearLayout) cloudServiceDetailChartLayout.findViewById(R.id.activity_cloudservice_detail_chart_rl);
        totalDrawTv = (TextView) cloudServiceDetailChartLayout.findViewById(R.id.activity_cloudservice_detail_draw_total_tv);
        totalCalTv = (TextView) cloudServiceDetailChartLayout.findViewById(R.id.activity_cloudservice_detail_total_tv);
        detailLv = (ListView) cloudServiceDetailChartLayout.findViewById(R.id.activity_cloudservice_detail_lv);
        detailPicLayout = cloudServiceDetailChartLayout.findViewById(R.id.cloudservice_detail_pic_content);
        layerPicIv = (PhotoView) cloudServiceDetailChartLayout.findViewById(R.id.activity_cloudservice_detail_layer_pic);
        imagePicIv = (PhotoView) cloudServiceDetailChartLayout.findViewById(R.id.activity_cloudservice_detail_image_pic);
        picSegControl = (SegmentControl) cloudServiceDetailChartLayout.findViewById(R.id.activity_cloudservice_detail_pic_segcontrol);
        layerPicBtn = (ImageView) cloudServiceDetailChartLayout.findViewById(R.id.activity_cloudservice_detail_layer_ib);
        imagePicBtn = (ImageView) cloudServiceDetailChartLayout.findViewById(R.id.activity_cloudservice_detail_image_ib);
        picLegendLayout = cloudServiceDetailChartLayout.findViewById(R.id.cloudservice_detail_pic_legend);
        picLegendTopV = cloudServiceDetailChartLayout.findViewById(R.id.cloudservice_detail_pic_legend_top);
        picLegendSv = (HorizontalScrollView) cloudServiceDetailChartLayout.findViewById(R.id.cloudservice_detail_pic_legend_hsv);
        picLegendGv = (GridView) cloudServiceDetailChartLayout.findViewById(R.id.cloudservice_detail_pic_legend_gv);

        picLegendSv.setHorizontalScrollBarEnabled(false);
        // Applies the stored picture index to the new SegmentControl, so a re-inflated layout
        // starts with the segment used last.
        picSegControl.setSelectedIndex(selPicIndex);

        // initChart selects the pie tab, so every newly inflated layout starts in pie mode.
        initClick();
        initChart();
    }

    private void initClick() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        analyzeTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is highlighted while the popup is open; the popup's dismiss listener
                // restores the colour and the down arrow.
                analyzeTypeTv.setTextColor(ContextCompat.getColor(mContext, R.color.blue2));
                analyzeTypeIv.setImageResource(R.drawable.v_arrow_up_blue);
                showPopupWindow(analyzeTypeView);
            }
        });
        layerPicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only switches away from the image button; when selPicBtn is null (no pictures)
                // or already the layer button, the tap is ignored.
                if (selPicBtn != null && selPicBtn == imagePicBtn) {
                    selPicBtn = layerPicBtn;
                    layerPicBtn.setSelected(true);
                    imagePicBtn.setSelected(false);
                    // The button selection changes even without a layer picture, but the visible
                    // picture then stays as it was.
                    if (hasLayerPic) {
                        // Copying PhotoView's supplementary matrix carries the user's zoom and pan
                        // over, so the newly shown picture keeps the same view of the area.
                        Matrix matrix = new Matrix();
                        imagePicIv.getSuppMatrix(matrix);
                        layerPicIv.setDisplayMatrix(matrix);
                        layerPicIv.setVisibility(View.VISIBLE);
                        imagePicIv.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        imagePicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the layer button: acts only when the layer button is the current one.
                if (selPicBtn != null && selPicBtn == layerPicBtn) {
                    selPicBtn = imagePicBtn;
                    layerPicBtn.setSelected(false);
                    imagePicBtn.setSelected(true);
                    if (hasImagePic) {
                        Matrix matrix = new Matrix();
                        layerPicIv.getSuppMatrix(matrix);
                        imagePicIv.setDisplayMatrix(matrix);
                        layerPicIv.setVisibility(View.INVISIBLE);
                        imagePicIv.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        picSegControl.setOnSegmentControlClickListener(new SegmentControl.SegmentClickListener() {
            @Override
            public void onSegmentClick(int index) {
                // Tapping the segment that is already selected does nothing.
                if (selPicIndex != index) {
                    selPicIndex = index;
                    if (index == 0) {
                        // Switching to index 0 copies the image view's zoom onto the layer view;
                        // with no layer picture, a toast is shown and selPicIndex still moves to
                        // 0.
                        if (hasLayerPic) {
                            Matrix matrix = new Matrix();
                            imagePicIv.getSuppMatrix(matrix);
                            layerPicIv.setDisplayMatrix(matrix);
                            layerPicIv.setVisibility(View.VISIBLE);
                            imagePicIv.setVisibility(View.INVISIBLE);
                        } else {
                            ToastUtil.showMsg(mContext, "无图层数据");
                        }
                    } else if (index == 1) {
                        // Index 1 is the image picture and takes the layer view's zoom in the same
                        // way.
                        if (hasImagePic) {
                            Matrix matrix = new Matrix();
                            layerPicIv.getSuppMatrix(matrix);
                            imagePicIv.setDisplayMatrix(matrix);
                            layerPicIv.setVisibility(View.INVISIBLE);
                            imagePicIv.setVisibility(View.VISIBLE);
                        } else {
                            ToastUtil.showMsg(mContext, "无影像数据");
                        }
                    }
                }
            }
        });
        picLegendTopV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header above the legend toggles the scrolling legend between shown and gone.
                if (picLegendSv.getVisibility() == View.GONE) {
                    picLegendSv.setVisibility(View.VISIBLE);
                } else {
                    picLegendSv.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initChart() {
        // Pie is the default chart type, and it sets selChartTv before any refresh compares
        // against it.
        setSelChart(pieTv);
        pieTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab only acts when it is not already selected; switching calls
                // refreshContent, which reloads and re-sorts the values from the database before
                // drawing.
                if (pieTv != selChartTv) {
                    setSelChart(pieTv);
                    refreshContent();
                }
            }
        });
        barTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (barTv != selChartTv) {
                    setSelChart(barTv);
                    refreshContent();
                }
            }
        });
        scatterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scatterTv != selChartTv) {
                    setSelChart(scatterTv);
                    refreshContent();
                }
            }
        });
        picTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (picTv != selChartTv) {
                    setSelChart(picTv);
                    refreshContent();
                }
            }
        });
    }

    private void setSelChart(TextView tv) {
        // All four tabs are cleared first, so exactly one tab is selected afterwards.
        this.selChartTv = tv;
        pieTv.setSelected(false);
        barTv.setSelected(false);
        scatterTv.setSelected(false);
        picTv.setSelected(false);

        tv.setSelected(true);
    }

    private void showPopupWindow(View parent) {
        // A new list and popup are built on every open, so the entries always follow the service's
        // current analysis types.
        ListView contentLv = new ListView(mContext);
        contentLv.setDividerHeight(0);
        contentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                boolean selChanged = false;
                // The clicked position belongs to the filtered popup list and is converted to an
                // index into the full type array.
                final int typeIndex = getFullTypeIndex(position);
                if (selAnalyzeTypeIndex != typeIndex) {
                    selChanged = true;
                    selAnalyzeTypeIndex = typeIndex;
                    // The new row is highlighted at once, before the delayed dismissal below.
                    popupWindowAdapter.setSelected(CloudUtil.getShowAnalyseTypeStr(getAnalyzeType(mCloudService.analyzeType_exchange)[typeIndex], mApp.getCloudNodeList()));
                }
                final boolean finalSelChanged = selChanged;
                // Dismissal and the content refresh run 50 ms later through a Handler on the
                // current thread's looper, after the adapter has been told about the new
                // selection.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow.dismiss();
                        if (finalSelChanged) {
                            CloudQueryItem tempCloudQueryItem = CloudUtil.getCloudQueryItemFromAnalyzeType(getAnalyzeType(mCloudService.analyzeType_exchange)[typeIndex], mApp.getCloudNodeList());
                            // If no query item matches the chosen type, the title and content stay
                            // unchanged, although selAnalyzeTypeIndex has already moved.
                            if (tempCloudQueryItem != null) {
                                analyzeTypeTv.setText(StringUtil.getString(tempCloudQueryItem.getDisplayname(), ""));
                                if (curAnalyseEntity == null) {
                                    curAnalyseEntity = new CloudAnalyseEntity(tempCloudQueryItem);
                                    curAnalyseEntity.isSel = true;
                                } else {
                                    curAnalyseEntity.analyseName = getAnalyzeType(mCloudService.analyzeType_exchange)[typeIndex];
                                    curAnalyseEntity.cloudQueryItem = tempCloudQueryItem;
                                }

                                mSortType = SortType.Desc;//重置排序方式
                                refreshContent();//刷新内容
                            }
                        }
                    }
                }, 50);
            }
        });
        // The popup is as wide as the screen and as tall as its list; focus lets it take the touch
        // input while it is open.
        popupWindow = new PopupWindow(contentLv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);

        popupWindowAdapter = new ChoiceAdapter();
        //排除审批备案分析和自然保护区分析
        String[] initPicStrs = getAnalyzeType(mCloudService.analyzeType_exchange);
        List<String> noPicTypes = new ArrayList<>();
        for (int i = 0; i < initPicStrs.length; i++) {
            if (!initPicStrs[i].equals("审批备案分析") && !initPicStrs[i].equals("自然保护区分析")) {
                noPicTypes.add(initPicStrs[i]);
            }
        }
        // Each remaining type is turned into its display string; the selection passed to setItems
        // is the display string of the full-list entry at selAnalyzeTypeIndex.
        String[] types = new String[noPicTypes.size()];
        for (int i = 0; i < noPicTypes.size(); i++) {
            types[i] = CloudUtil.getShowAnalyseTypeStr(noPicTypes.get(i), mApp.getCloudNodeList());
        }
        popupWindowAdapter.setItems(types, CloudUtil.getShowAnalyseTypeStr(getAnalyzeType(mCloudService.analyzeType_exchange)[selAnalyzeTypeIndex], mApp.getCloudNodeList()));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the title's normal colour and down arrow whether a row was picked or
                // the popup was closed some other way.
                analyzeTypeTv.setTextColor(Color.parseColor("#323232"));
                analyzeTypeIv.setImageResource(R.drawable.v_arrow_down);
            }
        });
        contentLv.setAdapter(popupWindowAdapter);
        PopupWindowUtil.showAsDropDown(popupWindow, parent);
    }

    /**
     * Example: types {"A","审批备案分析","B"} with popup position 1: "A" gives count 0, the excluded
     * name is skipped, and "B" matches count 1, so 2 is returned. A position past the filtered
     * count is returned unchanged.
     */
    private int getFullTypeIndex(int popupPosition) {
        String[] allTypes = getAnalyzeType(mCloudService.analyzeType_exchange);
        int count = 0;
        for (int i = 0; i < allTypes.length; i++) {
            if (!allTypes[i].equals("审批备案分析") && !allTypes[i].equals("自然保护区分析")) {
                if (count == popupPosition) return i;
                count++;
            }
        }
        return popupPosition;
    }

    private void refreshLayout() {
        // With no service set nothing is refreshed, so the views keep whatever they showed before.
        if (mCloudService == null) return;

        // The title and analysis list come first, then refreshContent loads and draws the values.
        refreshTitle();
        refreshAnalyze();
        refreshContent();
    }

    private void refreshContent() {
        // getValues always runs first; when it leaves the list empty, the "none" image replaces
        // the chart-type tabs and the chart and picture areas keep their previous visibility.
        getValues();
        if (valueEntities == null || valueEntities.size() == 0) {
            noneIv.setVisibility(View.VISIBLE);
            chartTypeLayout.setVisibility(View.GONE);
            return;
        }
        noneIv.setVisibility(View.GONE);
        chartTypeLayout.setVisibility(View.VISIBLE);

        //按当前排序方式排序
        Collections.sort(valueEntities, new Comparator<ValueEntity>() {
            @Override
            public int compare(ValueEntity lhs, ValueEntity rhs) {
                return compareValues(lhs, rhs);
            }

            // Desc puts larger values first: values 3, 10, 7 become 10, 7, 3, and any other sort
            // type gives 3, 7, 10. Collections.sort is stable, so equal values keep the order the
            // database returned.
            public int compareValues(ValueEntity lhs, ValueEntity rhs) {
                if (mSortType == SortType.Desc) {
                    if (lhs.value > rhs.value) {
                        return -1;
                    } else if (lhs.value < rhs.value) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    if (lhs.value > rhs.value) {
                        return 1;
                    } else if (lhs.value < rhs.value) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });

        // Pie, bar and scatter draw a chart with a detail list. Picture mode reads the layer and image
        // bytes for the current analysis name and service id.
        if (selChartTv == pieTv || selChartTv == barTv || selChartTv == scatterTv) {
            // Chart mode hides the picture area, draws the chart first, and then fills the totals
            // and the detail list.
            detailChartLayout.setVisibility(View.VISIBLE);
            detailPicLayout.setVisibility(View.GONE);
            refreshChartView();
            refreshChartDetail();
        } else if (selChartTv == picTv) {
            detailChartLayout.setVisibility(View.GONE);
            detailPicLayout.setVisibility(View.VISIBLE);
            //读取图层图片和影像图片
            boolean state = CloudDbManager.getInstance(mContext).getCloudPicsFromCloud(curAnalyseEntity.analyseName, mCloudService.id, picBytes, strErr);
            // If the read fails, the "none" image shows with the accumulated error text, but the
            // chart-type tabs stay visible so another chart type can still be picked.
            if (!state) {
                ToastUtil.showMsg(mContext, "从数据库中获取图片失败！---" + strErr);
                noneIv.setVisibility(View.VISIBLE);
                chartTypeLayout.setVisibility(View.VISIBLE);
            } else {
                // The read can succeed with only empty arrays; a picture counts as present only if
                // at least one entry has bytes.
                boolean hasPic = false;
                //判断实际是否有图片
                if (picBytes != null && picBytes.size() > 0) {
                    for (byte[] tempBytes : picBytes) {
                        if (tempBytes != null && tempBytes.length > 0) {
                            hasPic = true;
                            break;
                        }
                    }
                }
                if (!hasPic) {
                    //显示数据为空
                    noneIv.setVisibility(View.VISIBLE);
                    chartTypeLayout.setVisibility(View.VISIBLE);
                } else {
                    noneIv.setVisibility(View.GONE);
                    chartTypeLayout.setVisibility(View.VISIBLE);
                    // refreshPic decodes the bytes and picks which picture to show first.
                    refreshPic();
                }
            }
        }
    }

    private void getValues() {
        // Clearing first means that a failed read, or a name matching none of the branches below,
        // leaves an empty list, which refreshContent shows as "none".
        valueEntities.clear();
        if (curAnalyseEntity == null || curAnalyseEntity.analyseName == null) return;
        // Names are matched exactly against six fixed analysis names; 地类分析 and 权属分析 load by
        // service id only, while 规划分析 and 基本农田分析 also pass the analysis's query item.
        if (curAnalyseEntity.analyseName.equals("地类分析")) {
            //从数据库中获取
            boolean state = CloudDbManager.getInstance(mContext).getCloudLandTypeValueFromCloud(mCloudService.id, valueEntities, strErr);
            if (!state) {
                ToastUtil.showMsg(mContext, "从数据库中获取地类分析结果失败！\n" + strErr);
            }
        } else if (curAnalyseEntity.analyseName.equals("权属分析")) {
            //从数据库中获取
            boolean state = CloudDbManager.getInstance(mContext).getCloudOwnerValueFromCloud(mCloudService.id, valueEntities, strErr);
            if (!state) {
                ToastUtil.showMsg(mContext, "从数据库中获取权属分析结果失败！\n" + strErr);
            }
        } else if (curAnalyseEntity.analyseName.equals("规划分析")) {
            //从数据库中获取
            boolean state = CloudDbManager.getInstance(mContext).getCloudPlanValueFromCloud(curAnalyseEntity.cloudQueryItem, mCloudService.id, valueEntities, strErr);
            if (!state) {
                ToastUtil.showMsg(mContext, "从数据库中获取规划分析结果失败！\n" + strErr);
            }
        } else if (curAnalyseEntity.analyseName.equals("审批备案分析")) {
            //从数据库中获取
            boolean state = CloudDbManager.getInstance(mContext).getCloudSpbaValueFromCloud(mCloudService.id, valueEntities, strErr);
            if (!state) {
                ToastUtil.showMsg(mContext, "从数据库中获取审批备案分析结果失败！\n" + strErr);
            }
        } else if (curAnalyseEntity.analyseName.equals("基本农田分析")) {
            //从数据库中获取
            boolean state = CloudDbManager.getInstance(mContext).getCloudFarmValueFromCloud(curAnalyseEntity.cloudQueryItem, mCloudService.id, valueEntities, strErr);
            if (!state) {
                ToastUtil.showMsg(mContext, "从数据库中获取基本农田分析结果失败！\n" + strErr);
            } else {
                //只有一项时，另一项取总面积减去该项
                if (valueEntities.size() == 1) {
                    // Completes the two-part split from the service's total area mj: with mj 100
                    // and only "基本农田" at value 30 and persent 0.3, the code adds "非基本农田" at 70 and
                    // 0.7, and the reverse case works the same way. A single entry with any other
                    // name is left alone.
                    switch (valueEntities.get(0).name) {
                        case "基本农田":
                            ValueEntity tempValueEntity = new ValueEntity();
                            tempValueEntity.name = "非基本农田";
                            tempValueEntity.isSel = false;
                            tempValueEntity.value = mCloudService.mj - valueEntities.get(0).value;
                            tempValueEntity.persent = 1 - valueEntities.get(0).persent;
                            valueEntities.add(tempValueEntity);
                            break;
                        case "非基本农田":
                            tempValueEntity = new ValueEntity();
                            tempValueEntity.name = "基本农田";
                            tempValueEntity.isSel = false;
                            tempValueEntity.value = mCloudService.mj - valueEntities.get(0).value;
                            tempValueEntity.persent = 1 - valueEntities.get(0).persent;
                            valueEntities.add(tempValueEntity);
                            break;
                        default:
                            break;
                    }
                } else if (valueEntities.size() == 0) {
                    //没有结果时，全部面积计为非基本农田
                    ValueEntity tempValueEntity = new ValueEntity();
                    tempValueEntity.name = "非基本农田";
                    tempValueEntity.isSel = false;
                    // With no rows, the whole area counts as "非基本农田": mj 100 gives that entry 100
                    // and 1, and "基本农田" gets 0 and 0.
                    tempValueEntity.value = mCloudService.mj;
                    tempValueEntity.persent = 1;
                    valueEntities.add(tempValueEntity);
                    ValueEntity tempValueEntity1 = new ValueEntity();
                    tempValueEntity1.name = "基本农田";
                    tempValueEntity1.isSel = false;
                    tempValueEntity1.value = 0.0;
                    tempValueEntity1.persent = 0.0;
                    valueEntities.add(tempValueEntity1);
                }
            }
        } else if (curAnalyseEntity.analyseName.equals("自然保护区分析")) {
            //从数据库中获取
            boolean state = CloudDbManager.getInstance(mContext).getCloudZrbhqValueFromCloud(mCloudService.id, valueEntities, strErr);
            // Protected-area rows may be ZrbhqEntity instances, which the pie and list handlers
            // match by id instead of by name.
            if (!state) {
                ToastUtil.showMsg(mContext, "从数据库中获取自然保护区分析结果失败！\n" + strErr);
            }
        }
    }

    private void refreshChartView() {
        // Clearing first keeps exactly one chart as child 0, which the list click handler casts
        // back to the chart type.
        chartViewLayout.removeAllViews();

        //刷新颜色，更新颜色值，地类按名称取固定颜色
        if (getAnalyzeType(mCloudService.analyzeType_exchange)[selAnalyzeTypeIndex].equals("地类分析")) {
            for (int i = 0; i < valueEntities.size(); i++) {
                valueEntities.get(i).colorResId = Common.getColor(mContext, valueEntities.get(i).name);
            }
        } else {
            int[] dynamicColors = Common.getColors(mContext, valueEntities.size());
            for (int i = 0; i < valueEntities.size(); i++) {
                valueEntities.get(i).colorResId = dynamicColors[i];
            }
        }

        // The chart matches the selected tab; the picture tab never reaches this method, so
        // nothing is added for it.
        if (selChartTv == pieTv) {
            PieChartView pieChartView = excutePie(valueEntities);
            RelativeLayout.LayoutParams piereLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            chartViewLayout.addView(pieChartView, piereLayoutParams);
        } else if (selChartTv == barTv) {
            BarChartView barChartView = excuteBar(valueEntities);
            RelativeLayout.LayoutParams barLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            chartViewLayout.addView(barChartView, barLayoutParams);
        } else if (selChartTv == scatterTv) {
            ScatterChartView scatterChartView = excuteScatter(valueEntities);
            RelativeLayout.LayoutParams barLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            chartViewLayout.addView(scatterChartView, barLayoutParams);
        }
    }

    private PieChartView excutePie(List<ValueEntity> valueEntities) {
        PieChartView pieChartView = new PieChartView(mContext);
        pieChartView.setData(valueEntities);
        pieChartView.setOnClikePieCallBack(new PieChartView.OnPieClickListener() {
            @Override
            public void onPieClick(String pieName) {
                // Selects every entry whose id (for ZrbhqEntity) or name equals the tapped slice
                // and clears the rest; the list scrolls to the last match, or to the top when
                // nothing matches.
                int position = 0;
                // Reads the field list rather than the parameter; refreshChartView passes that
                // same list object, so both refer to the same entries.
                for (int i = 0; i < CloudServiceDetailChartMgr.this.valueEntities.size(); i++) {
                    ValueEntity tempEntity = CloudServiceDetailChartMgr.this.valueEntities.get(i);
                    if (tempEntity instanceof ZrbhqEntity) {
                        if (((ZrbhqEntity) tempEntity).id.equals(pieName)) {
                            tempEntity.isSel = true;
                            position = i;
                        } else {
                            tempEntity.isSel = false;
                        }
                    } else {
                        if (tempEntity.name.equals(pieName)) {
                            tempEntity.isSel = true;
                            position = i;
                        } else {
                            tempEntity.isSel = false;
                        }
                    }
                }
                // Relies on refreshChartDetail having created detailAdapter, which happens in the
                // same refreshContent pass just after this chart is built.
                detailAdapter.notifyDataSetChanged();
                detailLv.setSelectionFromTop(position, 0);
            }
        });
        return pieChartView;
    }

    private BarChartView excuteBar(List<ValueEntity> valueEntities) {
        BarChartView barChartView = new BarChartView(mContext);
        barChartView.setData(valueEntities);
        barChartView.setonBarClickCallBack(new BarChartView.OnBarClickListener() {
            @Override
            public void onBarClick(String name, double value) {
                // A bar name may end in "……"; after that is removed, an entry must start with the
                // remaining text and have exactly the tapped value. For example, "Park……" at 12.5
                // matches "Parkland" only if its value is also 12.5.
                int position = 0;
                for (int i = 0; i < CloudServiceDetailChartMgr.this.valueEntities.size(); i++) {
                    ValueEntity tempEntity = CloudServiceDetailChartMgr.this.valueEntities.get(i);
                    name = name.replace("……", "");
                    if (tempEntity.name.startsWith(name) && tempEntity.value == value) {
                        tempEntity.isSel = true;
                        position = i;
                    } else {
                        tempEntity.isSel = false;
                    }
                }
                detailAdapter.notifyDataSetChanged();
                detailLv.setSelectionFromTop(position, 0);
            }
        });
        return barChartView;
    }

    private ScatterChartView excuteScatter(List<ValueEntity> valueEntities) {
        ScatterChartView scatterChartView = new ScatterChartView(mContext);
        // The scatter chart gets no tap callback, so it has no link to the detail list.
        scatterChartView.setData(valueEntities);
        return scatterChartView;
    }

    private void refreshChartDetail() {
        // totalCalTv shows the sum of the listed values and totalDrawTv shows the service's area
        // mj. Values 30 and 70 give 100 here, whatever mj is.
        double total = 0.0;
        for (int i = 0; i < valueEntities.size(); i++) {
            total += valueEntities.get(i).value;
        }
        totalDrawTv.setText(String.valueOf(Constant.DF_CLOUD_RESULT_DISPLAY.format(mCloudService.mj)));
        totalCalTv.setText(String.valueOf(Constant.DF_CLOUD_RESULT_DISPLAY.format(total)));

        // The adapter is created once per inflated layout (destroyLayout nulls it) and is
        // afterwards only handed the refreshed list.
        if (detailAdapter == null) {
            detailAdapter = new CloudServiceChartDetailAdapter(valueEntities);
            detailLv.setAdapter(detailAdapter);
        } else {
            detailAdapter.updateData(valueEntities);
        }
        // Replaced on every refresh; selects only the tapped row and then highlights the same
        // entry on the current chart.
        detailLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < valueEntities.size(); i++) {
                    if (i == position) {
                        valueEntities.get(i).isSel = true;
                    } else {
                        valueEntities.get(i).isSel = false;
                    }
                }
                detailAdapter.notifyDataSetChanged();
                //更新图表
                if (selChartTv == pieTv) {
                    // Child 0 is the chart that refreshChartView added; the pie is matched by
                    // ZrbhqEntity id or by name, the bar by name and value, and the scatter chart
                    // gets no highlight.
                    PieChartView pieChartView = (PieChartView) chartViewLayout.getChildAt(0);
                    if (valueEntities.get(position) instanceof ZrbhqEntity) {
                        pieChartView.setItemClick(((ZrbhqEntity) valueEntities.get(position)).id);
                    } else {
                        pieChartView.setItemClick(valueEntities.get(position).name);
                    }
                } else if (selChartTv == barTv) {
                    BarChartView barChartView = (BarChartView) chartViewLayout.getChildAt(0);
                    barChartView.highlightBar(valueEntities.get(position).name, valueEntities.get(position).value);
                }
            }
        });
    }

    private void refreshTitle() {
        // Shows the display string for the full-list type at selAnalyzeTypeIndex, so this needs a
        // set service and a valid index.
        analyzeTypeTv.setText(CloudUtil.getShowAnalyseTypeStr(getAnalyzeType(mCloudService.analyzeType_exchange)[selAnalyzeTypeIndex], mApp.getCloudNodeList()));

        // With no number, the title is cleared so a number from a previous service does not
        // remain.
        if (mCloudService != null && !TextUtils.isEmpty(mCloudService.bh)) {
            titleNumTv.setText("NO." + mCloudService.bh);
        } else {
            titleNumTv.setText("");
        }
    }

    private void refreshAnalyze() {
        analyseTypes.clear();
        // Cleared first, so a service with no analysis types leaves the list empty.
        if (mCloudService == null || TextUtils.isEmpty(mCloudService.analyzeType_exchange)) return;

        String[] types = mCloudService.analyzeType_exchange.split("、");
        if (types != null && types.length > 0) {
            for (int i = 0; i < types.length; i++) {
                if (TextUtils.isEmpty(types[i])) continue;
                // Empty pieces, the two excluded types and types with no matching query item are
                // skipped, so list positions need not match the full-list indexes.
                if (types[i].equals("审批备案分析") || types[i].equals("自然保护区分析")) continue;//排除审批备案分析和自然保护区分析
                CloudQueryItem tempCloudQueryItem = CloudUtil.getCloudQueryItemFromAnalyzeType(types[i], mApp.getCloudNodeList());
                if (tempCloudQueryItem == null) continue;
                CloudAnalyseEntity entity = new CloudAnalyseEntity(tempCloudQueryItem);
                // Only an entry whose type equals the full-list entry at selAnalyzeTypeIndex is
                // marked selected; duplicate names would all be marked.
                if (getAnalyzeType(mCloudService.analyzeType_exchange)[selAnalyzeTypeIndex].equals(types[i])) {
                    entity.isSel = true;
                } else {
                    entity.isSel = false;
                }
                analyseTypes.add(entity);
            }
        }
    }

    private void refreshPic() {
        // refreshContent only calls this after finding at least one non-empty entry; the early
        // return leaves both flags as they were.
        if (picBytes == null || picBytes.size() < 1) return;
        hasLayerPic = false;
        hasImagePic = false;
        // Entry 0 is the layer picture; an empty or null entry leaves hasLayerPic false and the
        // old bitmap in the view.
        if (picBytes.get(0) != null && picBytes.get(0).length > 0) {
            hasLayerPic = true;
            Bitmap layerPic = ImageUtil.decodeByteArray(picBytes.get(0));
            layerPicIv.setImageBitmap(layerPic);
        }
        // The image picture is read only when the list holds exactly two entries.
        if (picBytes.size() == 2) {
            if (picBytes.get(1) != null && picBytes.get(1).length > 0) {
                hasImagePic = true;
                Bitmap imagePic = ImageUtil.decodeByteArray(picBytes.get(1));
                imagePicIv.setImageBitmap(imagePic);
            }
        }
        //切图
        if (hasLayerPic) {
            //优先显示图层
            layerPicIv.setVisibility(View.VISIBLE);
            // The layer picture wins whenever it exists, and selection state and the segment index
            // are set to match it.
            imagePicIv.setVisibility(View.INVISIBLE);
            layerPicBtn.setSelected(true);
            imagePicBtn.setSelected(false);
            selPicBtn = layerPicBtn;
            selPicIndex = 0;
        } else if (hasImagePic) {
            layerPicIv.setVisibility(View.INVISIBLE);
            imagePicIv.setVisibility(View.VISIBLE);
            imagePicBtn.setSelected(true);
            selPicBtn = imagePicBtn;
            selPicIndex = 1;
        } else {
            // No picture: both views hidden, no button selected, and selPicIndex -1, which the
            // switch handlers treat as nothing selected.
            layerPicIv.setVisibility(View.INVISIBLE);
            imagePicIv.setVisibility(View.INVISIBLE);
            layerPicBtn.setSelected(false);
            imagePicBtn.setSelected(false);
            selPicBtn = null;
            selPicIndex = -1;
        }
        // Keeps the SegmentControl in step with the picture chosen above.
        picSegControl.setSelectedIndex(selPicIndex);
    }

    public CloudService getCloudService() {
        return mCloudService;
    }

    public int getSelAnalyzeTypeIndex() {
        // An index into the full analysis-type array, including the types the popup hides.
        return selAnalyzeTypeIndex;
    }
}
