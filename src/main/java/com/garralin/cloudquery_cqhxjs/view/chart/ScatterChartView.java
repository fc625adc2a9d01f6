/*
 * Plots one point per entity, at x = 1, 2, 3 and so on, against a fixed data axis from 0 to 100.
 * Each entity becomes its own single-point series, colored by its colorResId. setData rebuilds the
 * category labels and series and then configures the chart, which turns on click listening at
 * once. A finger-up on a point shows a tooltip with the series key and the point's coordinates.
 */
package com.garralin.cloudquery_cqhxjs.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.garralin.cloudquery_cqhxjs.cloud.bean.ValueEntity;
import com.garralin.cloudquery_cqhxjs.util.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.PointD;
import org.xclcharts.chart.ScatterChart;
import org.xclcharts.chart.ScatterData;
import org.xclcharts.common.DensityUtil;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.event.click.PointPosition;
import org.xclcharts.renderer.XEnum;

/**
 * 二维点图
 */
public class ScatterChartView extends DemoView {

    private String logTag = "ScatterChartView";

    private ScatterChart scatterChart = new ScatterChart();

    // 轴的关键字
    private LinkedList<String> categories = new LinkedList<String>();

    //图例数据源
    private List<ScatterData> scatterDataList = new LinkedList<ScatterData>();

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);


    /**
     * The last list given to setData; the category labels and the series are both built from it in
     * the same order.
     */
    private List<ValueEntity> entities = new ArrayList<>();
    private Context context;

    public ScatterChartView(Context context) {
        super(context);
        this.context = context;
    }

    public ScatterChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ScatterChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    //构建关键字
    private void buildCategories() {
        // Blank labels at both ends line up with axis positions 0 and n+1, so the n points sit
        // under their names at 1..n. For example, with three entities the labels are "", a, b, c,
        // "".
        categories.clear();
        //起始位置加入一个空字符串
        categories.add("");
        for (ValueEntity entity : entities) {
            categories.add(entity.name);
        }
        //末尾位置加入一个空字符串
        categories.add("");
    }

    /**
     * 处理点击事件
     */
    private void handleClick(float x, float y) {
        if (scatterChart.getDyLineVisible()) {
            scatterChart.getDyLine().setCurrentXY(x, y);
        }
        if (!scatterChart.getListenItemClickStatus()) {
            if (scatterChart.getDyLineVisible()) {
                if (scatterChart.getDyLine().isInvalidate()) {

                    invalidate();
                }
            }
        } else {
            // Click listening is turned on in configureChart, so this branch runs from the first
            // tap after setData.
            PointPosition record = scatterChart
                    .getPositionRecord(x, y);
            if (null == record)
                return;
            // The data ID selects the entity's series; since each series holds one point, the
            // child ID is normally 0.
            ScatterData data = scatterDataList.get(record.getDataID());
            List<PointD> pds = data.getDataSet();
            int pCur = record.getDataChildID();
            // The dataset is walked with a counter until it reaches the child index, then the
            // tooltip is drawn for that point.
            int i = 0;
            Iterator<PointD> it = pds.iterator();
            while (it.hasNext()) {
                PointD entry = it.next();
                if (pCur == i) {
                    Double cateX = entry.x;
                    Double cateY = entry.y;

                    //在点击处显示tooltip
                    paint.setColor(Color.RED);
                    scatterChart.getToolTip().setCurrentXY(x, y);
                    // The tooltip is anchored at the touch position, not at the point itself.
                    scatterChart.getToolTip().addToolTip(
                            " Key:" + data.getKey(), paint);
                    scatterChart.getToolTip()
                            .addToolTip(
                                    " Current Value:"
                                            + Double.toString(cateX) + ","
                                            + Double.toString(cateY), paint);
                    invalidate();
                    return;
                }
                i++;

            }

        }

    }

    //构建图例
    private void buildScatterData() {
        scatterDataList.clear();
        for (int i = 0; i < entities.size(); i ++) {
            List<PointD> chartPoints = new ArrayList<PointD>();
            // The x value is i+1, matching the label at the same position in categories; the y
            // value is the entity's value.
            chartPoints.add(new PointD((i+1), entities.get(i).value));
            ScatterData scatterData = new ScatterData(entities.get(i).name, chartPoints, entities.get(i).colorResId, XEnum.DotStyle.RECT);
            scatterDataList.add(scatterData);
        }
    }


    /**
     * 配置图表
     */
    private void configureChart(){
        try {
            //设置绘图区默认缩进px值
            int[] padding = {DensityUtil.dip2px(getContext(), 30), DensityUtil.dip2px(getContext(), 15),
            DensityUtil.dip2px(getContext(), 30), DensityUtil.dip2px(getContext(), 40)};
            scatterChart.setPadding(padding[0], padding[1], padding[2], padding[3]);


            //标签集合
            scatterChart.setCategories(categories);
            //数据源
            scatterChart.setDataSource(scatterDataList);
            //坐标系 最大值
            scatterChart.getDataAxis().setAxisMax(100);
            //坐标系 刻度间隔
            scatterChart.getDataAxis().setAxisSteps(10);

            //当前设定的最大，最小横轴坐标
            scatterChart.setCategoryAxisMax(entities.size() + 1);
            // Together with the maximum of n+1 set above, this leaves one empty step on each side
            // of the points.
            scatterChart.setCategoryAxisMin(0);

            scatterChart.getDataAxis().setHorizontalTickAlign(Align.CENTER);
            scatterChart.getDataAxis().getTickLabelPaint().setTextAlign(Align.CENTER);

            scatterChart.getDataAxis().getAxisPaint().setColor(Color.rgb(127, 204, 204));
            scatterChart.getCategoryAxis().getAxisPaint().setColor(Color.rgb(127, 204, 204));
            scatterChart.getDataAxis().getTickMarksPaint().setColor(Color.rgb(127, 204, 204));
            scatterChart.getCategoryAxis().getTickMarksPaint().setColor(Color.rgb(127, 204, 204));

            //坐标轴刻度字体显示位置
            scatterChart.getDataAxis().getTickLabelPaint().setTextAlign(Align.LEFT);

            scatterChart.getCategoryAxis().setTickLabelRotateAngle(45f); //横坐标刻度倾斜

            scatterChart.setDotLabelFormatter(new IFormatterTextCallBack() {
                @Override
                public String textFormatter(String value) {
                    return "(" + value + ")";
                }
            });

            scatterChart.ActiveListenItemClick();//激活点击监听
            // Widens the touch area around each point by 10 so that small dots are easier to tap.
            scatterChart.extPointClickRange(10); //扩大点击监听的有效像素范围
            scatterChart.getPointPaint().setStrokeWidth(6);//点的大小

            scatterChart.showDyLine();
            scatterChart.getDyLine().setDyLineStyle(XEnum.DyLineStyle.BackwardDiagonal);

            //绘图区背景及渐变色
            scatterChart.getPlotArea().setBackgroundColor(true, Color.rgb(83, 182, 203));
            scatterChart.getPlotArea().setApplayGradient(true);
            scatterChart.getPlotArea().setGradientDirection(XEnum.Direction.HORIZONTAL);
            scatterChart.getPlotArea().setBeginColor(Color.WHITE);
            scatterChart.getPlotLegend().hide();
            scatterChart.disableScale();

            //不支持抗锯齿模式
            scatterChart.disableHighPrecision();

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(logTag,e.toString());
        }
    }

    /**
     * Unlike the bar and pie views, no thread is started and click listening is already on after
     * configureChart.
     */
    public void setData(List<ValueEntity> entityList) {

        entities = entityList;

        //构建关键字
        buildCategories();
        //构建图例数据源
        buildScatterData();
        //配置图表
        configureChart();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        //图所占范围大小
        scatterChart.setChartRange(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        // Only the finger-up event is handled as a click, and returning true keeps the gesture's
        // later events coming to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                handleClick(event.getX(), event.getY());
                break;
        }
        return true;
    }

    @Override
    public void render(Canvas canvas) {
        try {
            scatterChart.render(canvas);
        } catch (Exception e) {
            LogUtils.e(logTag,e.toString());
        }
    }

}
