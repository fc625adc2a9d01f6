// Stand-in for XCL-Charts (org.xclcharts.chart.PieChart), which no registry serves: slices of a circle in the
// middle of the plot area, each percentage x 3.6 degrees clockwise from 12 o'clock, drawn only up to the total
// angle (for the opening animation). A selected slice is pulled out. Labels sit outside on a bent leader line
// (BROKENLINE) or inside the slice. Each slice is recorded as an ArcPosition for clicks.
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.xclcharts.event.click.ArcPosition;
import org.xclcharts.event.click.PositionRecord;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;

import java.util.ArrayList;
import java.util.List;

public class PieChart extends XChart {
    private List<PieData> dataSource = new ArrayList<PieData>();
    private XEnum.SliceLabelStyle labelStyle = XEnum.SliceLabelStyle.INSIDE;
    private final LabelBrokenLine labelBrokenLine = new LabelBrokenLine();
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private volatile float totalAngle = 360;
    private boolean gradient = true;

    public PieChart() {
        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextSize(18);
    }

    public void setDataSource(List<PieData> dataSource) {
        this.dataSource = dataSource == null ? new ArrayList<PieData>() : dataSource;
    }

    public void setLabelStyle(XEnum.SliceLabelStyle style) {
        labelStyle = style;
    }

    public LabelBrokenLine getLabelBrokenLine() {
        return labelBrokenLine;
    }

    public Paint getLabelPaint() {
        return labelPaint;
    }

    /** Slices are drawn flat, without a radial gradient. */
    public void hideGradient() {
        gradient = false;
    }

    public void setTotalAngle(float angle) {
        totalAngle = angle;
    }

    /** The slice at (x, y), or null. */
    public ArcPosition getPositionRecord(float x, float y) {
        PositionRecord r = findRecord(x, y);
        return r instanceof ArcPosition ? (ArcPosition) r : null;
    }

    @Override
    protected void renderPlot(Canvas canvas) {
        float cx = plotRect.centerX();
        float cy = plotRect.centerY();
        boolean outside = labelStyle == XEnum.SliceLabelStyle.BROKENLINE;
        float labelRoom = outside ? labelBrokenLine.brokenLine + labelPaint.getTextSize() * 3 : 0;
        float radius = Math.min(plotRect.width(), plotRect.height()) / 2 - labelRoom / 2;
        if (radius <= 0) {
            radius = Math.min(plotRect.width(), plotRect.height()) / 2;
        }
        float start = -90;
        float drawn = 0;
        List<PieData> slices = new ArrayList<PieData>(dataSource);
        for (int i = 0; i < slices.size(); i++) {
            PieData d = slices.get(i);
            float sweep = (float) (d.getPercentage() * 3.6);
            if (drawn + sweep > totalAngle) {
                sweep = Math.max(0, totalAngle - drawn);
            }
            if (sweep <= 0) {
                break;
            }
            double mid = Math.toRadians(start + sweep / 2);
            float ox = 0, oy = 0;
            if (d.getSelected()) {
                ox = (float) (Math.cos(mid) * radius / 10);
                oy = (float) (Math.sin(mid) * radius / 10);
            }
            RectF oval = new RectF(cx + ox - radius, cy + oy - radius, cx + ox + radius, cy + oy + radius);
            slicePaint.setColor(d.getSliceColor());
            slicePaint.setStyle(Paint.Style.FILL);
            canvas.drawArc(oval, start, sweep, true, slicePaint);
            // This stub fakes the slice gradient by laying a translucent white inner arc over the
            // slice, whereas the library shades slices with a radial gradient shader.
            if (gradient) {
                slicePaint.setColor(0x22FFFFFF);
                canvas.drawArc(new RectF(oval.left + radius / 3, oval.top + radius / 3, oval.right - radius / 3,
                        oval.bottom - radius / 3), start, sweep, true, slicePaint);
            }
            addRecord(new ArcPosition(i, cx + ox, cy + oy, radius, start, sweep));
            if (d.getLabel() != null) {
                drawLabel(canvas, d.getLabel(), cx + ox, cy + oy, radius, mid, outside);
            }
            start += sweep;
            drawn += sweep;
        }
    }

    private void drawLabel(Canvas canvas, String label, float cx, float cy, float radius, double angle, boolean outside) {
        float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
        if (!outside) {
            labelPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(label, cx + cos * radius / 2, cy + sin * radius / 2, labelPaint);
            return;
        }
        float sx = cx + cos * (radius + labelBrokenLine.brokenStartPoint);
        float sy = cy + sin * (radius + labelBrokenLine.brokenStartPoint);
        float bx = cx + cos * (radius + labelBrokenLine.brokenStartPoint + labelBrokenLine.brokenLine);
        float by = cy + sin * (radius + labelBrokenLine.brokenStartPoint + labelBrokenLine.brokenLine);
        float ex = bx + (cos >= 0 ? labelBrokenLine.brokenLine : -labelBrokenLine.brokenLine);
        canvas.drawLine(sx, sy, bx, by, labelBrokenLine.linePaint);
        canvas.drawLine(bx, by, ex, by, labelBrokenLine.linePaint);
        if (labelBrokenLine.pointStyle == XEnum.LabelLinePoint.END) {
            canvas.drawCircle(ex, by, 3, labelBrokenLine.linePaint);
        }
        labelPaint.setTextAlign(cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
        canvas.drawText(label, ex + (cos >= 0 ? 4 : -4), by + labelPaint.getTextSize() / 3, labelPaint);
    }

    /** The bent leader line from a slice to its label. */
    public static class LabelBrokenLine {
        XEnum.LabelLinePoint pointStyle = XEnum.LabelLinePoint.END;
        float brokenLine = 20;
        float brokenStartPoint = 0;
        final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        LabelBrokenLine() {
            linePaint.setColor(Color.GRAY);
            linePaint.setStrokeWidth(2);
        }

        public void setLinePointStyle(XEnum.LabelLinePoint style) {
            pointStyle = style;
        }

        /** Length of each of the line's two legs. */
        public void setBrokenLine(float length) {
            brokenLine = length;
        }

        /** Gap between the pie's edge and the start of the line. */
        public void setBrokenStartPoint(float gap) {
            brokenStartPoint = gap;
        }

        public Paint getLabelLinePaint() {
            return linePaint;
        }
    }
}
