/*
 * Shows a pie of each entity's share of the total, with broken-line labels giving rounded
 * percentages. Each setData builds a new PieChart and slice list, then starts a thread that opens
 * the pie from 10 up to 360 degrees over about 1.4 seconds. Only when the animation ends does the
 * pie begin accepting taps. A tap or setItemClick marks one slice as selected by key and clears
 * the others; a tap also reports that key to the listener.
 */
package com.garralin.cloudquery_cqhxjs.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.bean.ValueEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.ZrbhqEntity;
import com.garralin.cloudquery_cqhxjs.util.LogUtils;

import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.PieChart;
import org.xclcharts.chart.PieData;
import org.xclcharts.common.DensityUtil;
import org.xclcharts.event.click.ArcPosition;
import org.xclcharts.renderer.XEnum;

/**
 * 饼状图
 *
 */
public class PieChartView extends DemoView implements Runnable {
    private String logTag = "PieChartView";

    /**
     * Stays null until setData creates it; every method that draws or handles touch dereferences
     * it.
     */
    private PieChart pieChart = null;

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Sum of all entity values, recomputed from zero on each setData and used as the denominator
     * for the percentages.
     */
    private double total = 0;

    private Context context;

    private OnPieClickListener clickListener;

    public PieChartView(Context context) {
        super(context);
        this.context = context;
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 配置图表
     */
    private void configureChart() {
        try {
            pieChart.setLabelStyle(XEnum.SliceLabelStyle.BROKENLINE);
            pieChart.getLabelBrokenLine().setLinePointStyle(XEnum.LabelLinePoint.NONE);
            pieChart.getLabelBrokenLine().setBrokenLine(10); 		//转折线
            pieChart.getLabelBrokenLine().setBrokenStartPoint(3); 	//环边对指引线开始点距离
            pieChart.getLabelBrokenLine().getLabelLinePaint().setColor(getResources().getColor(R.color.color_black_ff666666)); //设置指引线填充颜色
            pieChart.getLabelPaint().setColor(getResources().getColor(R.color.normal_text_color));
            pieChart.getLabelPaint().setTextSize(25);

            //设置绘图区默认缩进px值,留置空间显示标题
            int[] ltrb = new int[4];
            ltrb[0] = DensityUtil.dip2px(getContext(), 10); //left
            ltrb[1] = DensityUtil.dip2px(getContext(), 40);//top
            ltrb[2] = DensityUtil.dip2px(getContext(), 10);//right
            ltrb[3] = DensityUtil.dip2px(getContext(), 40);//bottom

            // The top and bottom insets of 40 dp leave room for the label lines that point outward
            // from the slices.
            pieChart.setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);


            pieChart.hideGradient();
            pieChart.getPlotLegend().hide();
        } catch (Exception e) {
            LogUtils.e(logTag, e.toString());
        }
    }


    /**
     * 处理点击事件
     */
    private void handleClick(float x, float y) {

        // Stays false until the animation reaches its last step, so early taps do nothing.
        if (!pieChart.getListenItemClickStatus())
            return;

        ArcPosition record = pieChart.getPositionRecord(x, y);

        if (null == record)
            return;

        // The data ID indexes pieDataList directly, which matches the order in which buildPieData
        // added the slices.
        PieData pData = pieDataList.get(record.getDataID());

        //选中标识
        for (int i = 0; i < pieDataList.size(); i++) {
            PieData p = pieDataList.get(i);

            if (i == record.getDataID()) {
                // Tapping a slice that is already selected stops the loop early. Every slice
                // before it has already been cleared, and since only one slice is selected at a
                // time, the ones after it need no change.
                if (p.getSelected()) {
                    break;
                } else {
                    p.setSelected(true);
                }
            } else {
                p.setSelected(false);
            }
        }

        // Called with the slice key (the entity's id or name) even when the slice was already
        // selected.
        if (clickListener != null) {
            clickListener.onPieClick(pData.getKey());
        }

        refreshChart();
    }

    /**
     * Parallel arrays sized to the entity count; index i of each describes the same slice.
     */
    private String[] keys;
    private double[] percentages;
    private String[] percentLabels;
    private int[] colors;
    private LinkedList<PieData> pieDataList;

    //构建数据源
    private void buildPieData(String[] keys, String[] labels, double[] values, int[] colors) {

        // Assumes all four arrays have the same length as keys.
        for (int i = 0; i < keys.length; i++) {
            PieData pData = new PieData(keys[i], labels[i], values[i],
                    colors[i]);
            pieDataList.add(pData);
        }
    }

	//“动画”效果展现
    private void animateChart() {
        try {
            
			//设置要显示的数据源
            pieChart.setDataSource(pieDataList);
        	
			//逐步增大要显示的角度
            for (int i = 1; i < 36; i++) 
            {
            	 Thread.sleep(40);
                 // The angle grows 10 degrees every 40 ms, from 10 at i=1 up to 350 at i=35.
                 pieChart.setTotalAngle(i*10);
            	
            	//动画结束后激活点击监听
            	if (35 == i) {
            		 // At the last step the pie is drawn closed at 360 degrees and slice clicks
            		 // are enabled.
            		 pieChart.setTotalAngle(360);
                     pieChart.ActiveListenItemClick();
				}
            	
            	postInvalidate();
            }	
        } catch (Exception e) {
            Thread.currentThread().interrupt();
        }
    }

    public void setData(List<ValueEntity> entities) {
        total = 0;
        for (int i =0; i < entities.size(); i++) {
            total += entities.get(i).value;
        }

        // A new chart and slice list replace any earlier ones, so selections and the
        // click-listening state start fresh on each call.
        pieChart = new PieChart();
        pieDataList = new LinkedList<PieData>();
        keys = new String[entities.size()];
        percentages = new double[entities.size()];
        percentLabels = new String[entities.size()];
        colors = new int[entities.size()];

        for (int i = 0; i < entities.size(); i++) {
            ValueEntity entity = entities.get(i);
            // ZrbhqEntity slices are keyed by id and other entities by name. setItemClick and the
            // click listener use these same keys.
            if(entity instanceof ZrbhqEntity) {
                ZrbhqEntity entityZrbhq = (ZrbhqEntity)entity;
                keys[i] = entityZrbhq.id;
            } else {
                keys[i] = entities.get(i).name;
            }

            colors[i] = entities.get(i).colorResId;
            // The share is rounded by formatting it with the shared display format and parsing it
            // back. For example, a value of 1 out of a total of 4 gives 25.0 and the label
            // "25.0%".
            percentages[i] = Double.parseDouble(Constant.DF_CLOUD_RESULT_DISPLAY.format(entities.get(i).value/total*100));
            percentLabels[i] = percentages[i] + "%";
        }

        buildPieData(keys,percentLabels,percentages,colors);
        configureChart();

        // The slice list is handed to the chart inside animateChart on this worker thread, not
        // here.
        new Thread(this).start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        pieChart.setChartRange(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        super.onTouchEvent(event);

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
            pieChart.render(canvas);
        } catch (Exception e) {
         LogUtils.e(logTag,e.toString());
        }
    }

    @Override
    public void run() {
        try {
           animateChart();
        } catch (Exception e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Selects every slice whose key equals zrbhdm and clears the others; with no match, all slices
     * end up cleared.
     */
    public void setItemClick(String zrbhdm) {
        for (PieData data : pieDataList) {
            if (data.getKey().equals(zrbhdm)) {
                data.setSelected(true);
            } else {
                data.setSelected(false);
            }
        }

        refreshChart();
    }

    public interface OnPieClickListener {
        void onPieClick(String zrbhdm);
    }

    public void setOnClikePieCallBack(OnPieClickListener pieClickListener) {
        clickListener = pieClickListener;
    }

}
