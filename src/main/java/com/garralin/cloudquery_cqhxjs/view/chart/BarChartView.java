/*
 * Draws one series of bar values from a list of ValueEntity items on a BarChart. setData rebuilds
 * the truncated category labels, the single BarData series and its running maximum, then
 * configures the axes, padding and label formatters, and finally starts a background thread that
 * turns on click handling about 100 ms later. Until that thread runs, an ACTION_UP only moves the
 * dynamic line; afterwards it puts a green focus outline on the tapped bar and reports the bar's
 * label and value to the listener. highlightBar draws the same outline from a key and value
 * supplied by the caller instead of a touch.
 */
package com.garralin.cloudquery_cqhxjs.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.bean.ValueEntity;
import com.garralin.cloudquery_cqhxjs.util.LogUtils;
import com.garralin.cloudquery_cqhxjs.util.TextPaintUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.BarChart;
import org.xclcharts.chart.BarData;
import org.xclcharts.common.DensityUtil;
import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.event.click.BarPosition;
import org.xclcharts.event.click.PositionRecord;
import org.xclcharts.renderer.line.PlotDot;

/**
 * 柱状图
 */
public class BarChartView extends DemoView implements Runnable {

    private String logTag = "BarChartView";

    /**
     * The last list passed to setData; buildCategories and buildBarData both read it, in the same
     * order, so labels and values share indexes.
     */
    private List<ValueEntity> entities = new ArrayList<>();
    private double maxValue = 0;              //最大值
    private BarChart barChart = new BarChart();
    /**
     * Display labels in the same order as the entities; handleClick and highlightBar index this
     * list with a bar's child ID.
     */
    private List<String> categories = new ArrayList<>();
    /**
     * Holds exactly one BarData after buildBarData, so a position record's data ID is expected to
     * be 0.
     */
    private List<BarData> barDataList = new ArrayList<>();
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    PlotDot plotDot = new PlotDot();
    private int axisColor = Color.rgb(244, 109, 67);
    private int highlightColor = Color.rgb(254, 224, 144);
    private Context context;


    public BarChartView(Context context) {
        super(context);
        this.context = context;
    }

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public BarChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Keeps at most five characters of each name and appends "……" when it cuts; for example
     * "ABCDEFG" becomes "ABCDE……" while "ABCDE" stays as is.
     */
    private void buildCategories() {
        categories.clear();
        for (ValueEntity entity : entities) {
            if (entity.name.length() > 5) {
                categories.add(entity.name.substring(0, 5) + "……");
            } else {
                categories.add(entity.name);
            }
        }

    }

    /**
     * The dynamic line is updated first on every tap. Bar hits are looked up only once
     * animateChart has turned on item-click listening.
     */
    private void handleClick(float x, float y) {
        if (barChart.getDyLineVisible()) {
            barChart.getDyLine().setCurrentXY(x, y);
        }
        if (!barChart.getListenItemClickStatus()) {
            if (barChart.getDyLineVisible()) {
                if (barChart.getDyLine().isInvalidate()) {
                    invalidate();
                }
            }
        } else {
            // A null record means the tap missed every bar. The view is redrawn only if a dynamic
            // line needs repainting.
            BarPosition record = barChart.getPositionRecord(x, y);
            if (null == record) {
                if (barChart.getDyLineVisible()) {

                    invalidate();
                }
                return;
            }
            //由于就一组数据，x轴表示类型别，只需判断ID即可
            if (record.getDataID() < barDataList.size()) {
                // Both indexes are bounds-checked against the current data, so a stale position
                // record from an earlier data set is ignored instead of throwing.
                BarData barData = barDataList.get(record.getDataID());
                if (record.getDataChildID() < barData.getDataSet().size()) {
                    Double v = barData.getDataSet().get(record.getDataChildID());
                    //标识选中的
                    barChart.showFocusRectF(record.getRectF());
                    barChart.getFocusPaint().setStyle(Paint.Style.STROKE);
                    barChart.getFocusPaint().setStrokeWidth(3);
                    barChart.getFocusPaint().setColor(Color.GREEN);

                    // The label comes from categories, so the listener gets the truncated text
                    // ending in "……" for long names, not the full entity name.
                    if (clickListener != null) {
                        clickListener.onBarClick(categories.get(record.getDataChildID()), v);
                    }

                    invalidate();
                }
            }
        }
    }

    //构建数据源
    private void buildBarData() {

        //构建数据源以及颜色
        maxValue = 0;
        // maxValue is reset here because configureChart later raises it in place. Calling
        // buildBarData before configureChart on every setData keeps that raise from piling up
        // across calls.
        barDataList.clear();
        List<Double> dataSet = new ArrayList<>();
        List<Integer> colorList = new LinkedList<>();
        for (ValueEntity entity : entities) {
            dataSet.add(entity.value);
            colorList.add(entity.colorResId);
            if (entity.value > maxValue) {
                maxValue = entity.value;
            }
        }

        // One series holds every value, with a per-bar color list taken from each entity's
        // colorResId and a fixed default color.
        BarData barData = new BarData("", dataSet, colorList,  Color.rgb(53,169,239));
        barDataList.add(barData);
    }

    /**
     * 配置图表
     */
    private void configureChart(){

        try {
            barChart.setDataSource(barDataList);
            barChart.setCategories(categories);

            //左轴标题
            barChart.getAxisTitle().setLeftTitle("面积（亩）");

            //出头的高度
            maxValue += maxValue/10;
            // The axis top is the largest value plus one tenth, with ten steps. For example, a
            // maximum of 200 gives an axis of 0 to 220 with steps of 22. An empty or all-zero list
            // leaves the maximum and the step size at 0.
            barChart.getDataAxis().setAxisMax(maxValue);
            barChart.getDataAxis().setAxisMin(0);
            barChart.getDataAxis().setAxisSteps(maxValue/10);


            Paint axisTitlePaint = barChart.getAxisTitle().getLeftTitlePaint();

            // Axis tick labels arrive as text and are parsed and rounded to whole numbers with the
            // pattern "#0", so a tick of 22.5 shows as a whole number.
            barChart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack() {
                @Override
                public String textFormatter(String value) {
                    Double number = Double.parseDouble(value);
                    DecimalFormat decimalFormat = new DecimalFormat("#0");
                    String outString = decimalFormat.format(number);
                    return (outString + "");
                }
            });

            //定制itemlabels
            //显示提示信息
            barChart.getBar().setItemLabelVisible(true);
            // Values printed on the bars use the shared display format rather than the
            // whole-number axis format.
            barChart.setItemLabelFormatter(new IFormatterDoubleCallBack() {

                @Override
                public String doubleFormatter(Double value) {
                    return Constant.DF_CLOUD_RESULT_DISPLAY.format(value).toString();
                }
            });

            //坐标 轴菜单线 颜色
            barChart.getDataAxis().getAxisPaint().setColor(axisColor);
            barChart.getCategoryAxis().getAxisPaint().setColor(axisColor);
            barChart.getDataAxis().getTickMarksPaint().setColor(axisColor);
            barChart.getCategoryAxis().getTickMarksPaint().setColor(axisColor);
            barChart.getDataAxis().getTickLabelPaint().setColor(axisColor);
            barChart.getCategoryAxis().getTickLabelPaint().setColor(axisColor);
            barChart.getAxisTitle().getLeftTitlePaint().setColor(axisColor);
            barChart.getAxisTitle().getLowerTitlePaint().setColor(axisColor);

            //定制itemlabels
            //显示提示信息
            barChart.getBar().getItemLabelPaint().setColor(Color.rgb(246,133,39));
            barChart.getBar().getItemLabelPaint().setTextSize(15);

            barChart.getCategoryAxis().setTickLabelRotateAngle(45f); //坐标刻度倾斜
            barChart.getCategoryAxis().setTickLabelMargin(20);

            barChart.getDataAxis().setDetailModeSteps(5d);

            // The left padding fits the rotated axis title (its text height) plus the width of the
            // raised maximum printed as an integer, plus 10 dp, so wide numbers get more room. The
            // other sides are fixed at 15, 30 and 40 dp for top, right and bottom.
            int[] padding = new int[]{ (int)TextPaintUtil.getTextHeight(axisTitlePaint) + (int)TextPaintUtil.getTextWidth(barChart.getAxisTitle().getLeftTitlePaint(),
                    String.valueOf((int)maxValue))+ DensityUtil.dip2px(getContext(),20 - 10),
                    DensityUtil.dip2px(getContext(),30 - 15),
                    DensityUtil.dip2px(getContext(),60 - 30),
                    DensityUtil.dip2px(getContext(),60 - 20)};

            barChart.setPadding(padding[0],padding[1],padding[2], padding[3]);
        } catch (Exception e) {
            LogUtils.e(logTag,"chartRender():" + e.toString());
        }
    }


    //“动画”效果
    private void animateChart() {
        // Runs on the worker thread started by setData, so it uses postInvalidate rather than
        // invalidate to ask for a redraw.
        try {
            barChart.getDataAxis().show();
            barChart.getPlotLegend().hide();
            Thread.sleep(100);
            enableInteraction();
            postInvalidate();
        } catch (Exception e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Turns on bar hit testing and focus display and turns off panning and zooming, so taps are
     * read as selections only.
     */
    private void enableInteraction() {
        barChart.ActiveListenItemClick();
        barChart.showClikedFocus();
        barChart.disablePanMode();
        barChart.disableScale();
    }

    /**
     * Finds the bar whose shown label, with "……" removed, is a prefix of key and whose value
     * equals weight exactly. It outlines the first such bar and always redraws, even when nothing
     * matches.
     */
    public void highlightBar(String key, double weight) {
        for (PositionRecord r : barChart.getPositionRecordset()) {
            if (!(r instanceof BarPosition)) {
                continue;
            }

            BarPosition record =  (BarPosition) r;
            // Removing the ellipsis lets a full key such as "ABCDEFG" match the shortened label
            // "ABCDE……".
            if (key.startsWith(categories.get(record.getDataChildID()).replace("……", ""))) {
                Double v = barDataList.get(0).getDataSet().get(record.getDataChildID());
                // The Double is unboxed, so this compares numbers rather than object identity; the
                // values must be exactly equal.
                if (v == weight) {
                    float px = (record.getRectF().left + record.getRectF().right)/2;
                    float py = (record.getRectF().top + record.getRectF().bottom)/2;

                    // The record is looked up again at the centre of the bar's rectangle, and the
                    // outline is taken from that lookup.
                    record = barChart.getPositionRecord(px,py);
                    barChart.showFocusRectF(record.getRectF());
                    barChart.getFocusPaint().setStyle(Paint.Style.STROKE);
                    barChart.getFocusPaint().setStrokeWidth(3);
                    barChart.getFocusPaint().setColor(Color.GREEN);
                    break;
                }
            }
        }


        invalidate();
    }

    /**
     * Order matters: labels and data first, then configureChart, which reads maxValue and the
     * lists, then touch binding. A new animation thread starts on every call.
     */
    public void setData(List<ValueEntity> entityList) {
        entities = entityList;
        buildCategories();
        buildBarData();
        configureChart();
        bindTouch(this, barChart);
        new Thread(this).start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        barChart.setChartRange(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        // Only the finger-up event is treated as a click. Returning true keeps the rest of each
        // gesture coming to this view.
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
            barChart.render(canvas);
        } catch (Exception e) {
          LogUtils.e(logTag, e.toString());
        }
    }

    /**
     * Entry point for the thread started in setData.
     */
    @Override
    public void run() {
        try {
            animateChart();
        } catch (Exception e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Optional; when null, clicks still show the outline but report nothing.
     */
    private OnBarClickListener clickListener;

    /**
     * Receives the shown label (possibly truncated) and the bar's value.
     */
    public interface OnBarClickListener{
        void onBarClick(String label, double weight);
    }

    public  void setonBarClickCallBack(OnBarClickListener barClickListener){
        this.clickListener = barClickListener;
    }

}
