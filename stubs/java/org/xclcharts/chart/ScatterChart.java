// Stand-in for XCL-Charts (org.xclcharts.chart.ScatterChart), which no registry serves: points placed by x on
// the category axis (categoryMin..categoryMax, category i labelled at x = i) and y on the data axis, drawn as
// dots or squares with a label (formatted y). Each point is recorded as a PointPosition for clicks, hit within
// the point size plus the extra click range.
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.event.click.PointPosition;
import org.xclcharts.event.click.PositionRecord;
import org.xclcharts.renderer.AxesChart;
import org.xclcharts.renderer.XEnum;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ScatterChart extends AxesChart {
    private List<ScatterData> dataSource = new ArrayList<ScatterData>();
    private double categoryMin = 0, categoryMax = 1;
    private IFormatterTextCallBack dotLabelFormatter;
    private int clickRange;
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScatterChart() {
        pointPaint.setStrokeWidth(5);
        labelPaint.setTextSize(16);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDataSource(List<ScatterData> dataSource) {
        this.dataSource = dataSource == null ? new ArrayList<ScatterData>() : dataSource;
    }

    public void setCategoryAxisMax(double max) {
        categoryMax = max;
    }

    public void setCategoryAxisMin(double min) {
        categoryMin = min;
    }

    public void setDotLabelFormatter(IFormatterTextCallBack formatter) {
        dotLabelFormatter = formatter;
    }

    /** Widens the area around each point that counts as a click on it, in pixels. */
    public void extPointClickRange(int range) {
        clickRange = range;
    }

    /** The point paint; its stroke width is the point size. */
    public Paint getPointPaint() {
        return pointPaint;
    }

    /** The point at (x, y), or null. */
    public PointPosition getPositionRecord(float x, float y) {
        PositionRecord r = findRecord(x, y);
        return r instanceof PointPosition ? (PointPosition) r : null;
    }

    private float xOf(double x) {
        double range = categoryMax - categoryMin;
        return range <= 0 ? plotRect.left : (float) (plotRect.left + (x - categoryMin) / range * plotRect.width());
    }

    @Override
    protected void renderPlot(Canvas canvas) {
        renderAxes(canvas);
        for (int i = 0; i < categories.size(); i++) {
            drawCategoryLabel(canvas, categories.get(i), xOf(i));
        }
        DecimalFormat df = new DecimalFormat("#0.##");
        float size = Math.max(2, pointPaint.getStrokeWidth());
        for (int k = 0; k < dataSource.size(); k++) {
            ScatterData d = dataSource.get(k);
            Paint p = new Paint(pointPaint);
            p.setColor(d.getColor());
            p.setStyle(Paint.Style.FILL);
            List<PointD> points = d.getDataSet();
            for (int j = 0; j < points.size(); j++) {
                PointD pt = points.get(j);
                float px = xOf(pt.x);
                float py = valueToY(pt.y);
                if (d.getDotStyle() == XEnum.DotStyle.RECT) {
                    canvas.drawRect(px - size, py - size, px + size, py + size, p);
                } else {
                    canvas.drawCircle(px, py, size, p);
                }
                addRecord(new PointPosition(k, j, px, py, size + clickRange));
                String label = df.format(pt.y);
                if (dotLabelFormatter != null) {
                    label = dotLabelFormatter.textFormatter(label);
                }
                canvas.drawText(label, px, py - size - 4, labelPaint);
            }
        }
        renderDyLine(canvas);
    }
}
