// Stand-in for XCL-Charts (org.xclcharts.view.ChartView), which no registry serves: the View a chart is drawn
// in. onDraw hands the canvas to render(canvas), which a subclass overrides to render its chart.
package org.xclcharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import org.xclcharts.renderer.XChart;

public class ChartView extends View {
    private View touchView;
    private XChart touchChart;

    public ChartView(Context context) {
        super(context);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Ties the chart to the view its touches come from (the chart is neither dragged nor zoomed here). */
    public void bindTouch(View view, XChart chart) {
        touchView = view;
        touchChart = chart;
    }

    /** Draws the chart again (from any thread). */
    public void refreshChart() {
        postInvalidate();
    }

    /** Draws the chart; subclasses render theirs. */
    public void render(Canvas canvas) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        render(canvas);
    }
}
