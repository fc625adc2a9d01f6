// Stand-in for XCL-Charts (org.xclcharts.chart.BarChart), which no registry serves: vertical bars, one slot
// per category, the series side by side in each slot, heights on the data axis, an item label (formatted
// value) above each bar when asked for. Each bar is recorded as a BarPosition for clicks.
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.event.click.BarPosition;
import org.xclcharts.event.click.PositionRecord;
import org.xclcharts.renderer.AxesChart;

import java.util.ArrayList;
import java.util.List;

public class BarChart extends AxesChart {
    private List<BarData> dataSource = new ArrayList<BarData>();
    private final Bar bar = new Bar();
    private IFormatterDoubleCallBack itemLabelFormatter;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void setDataSource(List<BarData> dataSource) {
        this.dataSource = dataSource == null ? new ArrayList<BarData>() : dataSource;
    }

    public Bar getBar() {
        return bar;
    }

    public void setItemLabelFormatter(IFormatterDoubleCallBack formatter) {
        itemLabelFormatter = formatter;
    }

    /** The bar at (x, y), or null. */
    public BarPosition getPositionRecord(float x, float y) {
        PositionRecord r = findRecord(x, y);
        return r instanceof BarPosition ? (BarPosition) r : null;
    }

    /**
     * This stub draws only vertical bars, unlike XCL-Charts, whose BarChart can also lay its bars
     * out horizontally through its chart direction setting.
     */
    @Override
    protected void renderPlot(Canvas canvas) {
        renderAxes(canvas);
        int n = categories.size();
        for (BarData d : dataSource) {
            n = Math.max(n, d.getDataSet().size());
        }
        if (n == 0) {
            renderDyLine(canvas);
            return;
        }
        float slot = plotRect.width() / n;
        int series = Math.max(1, dataSource.size());
        float barWidth = slot * 0.6f / series;
        for (int i = 0; i < n; i++) {
            float slotLeft = plotRect.left + slot * i;
            drawCategoryLabel(canvas, i < categories.size() ? categories.get(i) : null, slotLeft + slot / 2);
            for (int k = 0; k < dataSource.size(); k++) {
                BarData d = dataSource.get(k);
                if (i >= d.getDataSet().size() || d.getDataSet().get(i) == null) {
                    continue;
                }
                double v = d.getDataSet().get(i);
                float left = slotLeft + slot * 0.2f + barWidth * k;
                float top = Math.max(plotRect.top, valueToY(v));
                RectF rect = new RectF(left, top, left + barWidth, plotRect.bottom);
                barPaint.setColor(d.colorAt(i));
                canvas.drawRect(rect, barPaint);
                addRecord(new BarPosition(k, i, rect));
                if (bar.itemLabelVisible) {
                    String label = itemLabelFormatter != null ? itemLabelFormatter.doubleFormatter(v) : Double.toString(v);
                    bar.itemLabelPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(label, rect.centerX(), top - 4, bar.itemLabelPaint);
                }
            }
        }
        renderDyLine(canvas);
    }

    /** How bars are drawn: the item labels above them. */
    public static class Bar {
        boolean itemLabelVisible;
        final Paint itemLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Bar() {
            itemLabelPaint.setTextSize(15);
        }

        public void setItemLabelVisible(boolean visible) {
            itemLabelVisible = visible;
        }

        public Paint getItemLabelPaint() {
            return itemLabelPaint;
        }
    }
}
