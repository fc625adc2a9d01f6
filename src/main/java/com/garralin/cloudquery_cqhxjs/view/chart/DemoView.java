/*
 * Base chart view that adds two helpers returning default plot padding in pixels, in left, top,
 * right, bottom order, converted from dp values for bar-or-line charts and for pie charts.
 */
package com.garralin.cloudquery_cqhxjs.view.chart;

import android.content.Context;
import android.util.AttributeSet;

import org.xclcharts.common.DensityUtil;
import org.xclcharts.view.ChartView;

public class DemoView extends ChartView {

	public DemoView(Context context) {
		super(context);
	}

	public DemoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DemoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 定制特殊的属性
	 */
	protected int[] getBarLnDefaultSpadding() {
		int[] ltrb = new int[4];
		ltrb[0] = DensityUtil.dip2px(getContext(),40); // left
		ltrb[1] = DensityUtil.dip2px(getContext(),100); // top
		ltrb[2] = DensityUtil.dip2px(getContext(),20);// right
		ltrb[3] = DensityUtil.dip2px(getContext(),70); //bottom
		return ltrb;
	}
	
	protected int[] getPieDefaultSpadding()
	{
		int [] ltrb = new int[4];			
    	ltrb[0] = DensityUtil.dip2px(getContext(), 20);//left
    	ltrb[1] = DensityUtil.dip2px(getContext(), 65);//top
    	ltrb[2] = DensityUtil.dip2px(getContext(), 20);//right
    	ltrb[3] = DensityUtil.dip2px(getContext(), 20);//bottom	    	
    	
    	return ltrb;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

}
