// Stand-in for XCL-Charts (org.xclcharts.renderer.AxesChart), which no registry serves: a chart with a
// vertical data axis (left, values min..max in steps) and a horizontal category axis (bottom), their titles,
// and an optional dynamic line through the touched point.
package org.xclcharts.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import org.xclcharts.common.IFormatterTextCallBack;

import java.util.ArrayList;
import java.util.List;

public abstract class AxesChart extends XChart {
    protected final DataAxis dataAxis = new DataAxis();
    protected final CategoryAxis categoryAxis = new CategoryAxis();
    protected final AxisTitle axisTitle = new AxisTitle();
    protected final DyLine dyLine = new DyLine();
    protected List<String> categories = new ArrayList<String>();
    private boolean dyLineVisible;

    public DataAxis getDataAxis() {
        return dataAxis;
    }

    public CategoryAxis getCategoryAxis() {
        return categoryAxis;
    }

    public AxisTitle getAxisTitle() {
        return axisTitle;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories == null ? new ArrayList<String>() : categories;
    }

    public void showDyLine() {
        dyLineVisible = true;
    }

    public boolean getDyLineVisible() {
        return dyLineVisible;
    }

    public DyLine getDyLine() {
        return dyLine;
    }

    /** y of a value on the data axis. */
    protected float valueToY(double value) {
        double range = dataAxis.max - dataAxis.min;
        if (range <= 0) {
            return plotRect.bottom;
        }
        return (float) (plotRect.bottom - (value - dataAxis.min) / range * plotRect.height());
    }

    /** Draws the data axis with its ticks and labels, the category axis line and the titles. */
    protected void renderAxes(Canvas canvas) {
        if (dataAxis.visible) {
            canvas.drawLine(plotRect.left, plotRect.top, plotRect.left, plotRect.bottom, dataAxis.axisPaint);
            double step = dataAxis.steps;
            double range = dataAxis.max - dataAxis.min;
            if (step <= 0 || range / step > 50) {
                step = range > 0 ? range / 5 : 1;
            }
            for (double v = dataAxis.min; v <= dataAxis.max + step / 1000; v += step) {
                float y = valueToY(v);
                canvas.drawLine(plotRect.left - 6, y, plotRect.left, y, dataAxis.tickMarksPaint);
                String label = Double.toString(v);
                if (dataAxis.labelFormatter != null) {
                    label = dataAxis.labelFormatter.textFormatter(label);
                }
                Paint p = dataAxis.tickLabelPaint;
                float tx = p.getTextAlign() == Paint.Align.LEFT ? plotRect.left - 8 - p.measureText(label)
                        : p.getTextAlign() == Paint.Align.CENTER ? plotRect.left - 8 - p.measureText(label) / 2
                        : plotRect.left - 8;
                canvas.drawText(label, tx, y + p.getTextSize() / 3, p);
            }
        }
        if (categoryAxis.visible) {
            canvas.drawLine(plotRect.left, plotRect.bottom, plotRect.right, plotRect.bottom, categoryAxis.axisPaint);
        }
        if (axisTitle.leftTitle != null) {
            canvas.save();
            float x = Math.max(axisTitle.leftTitlePaint.getTextSize(), 2);
            canvas.rotate(-90, x, plotRect.centerY());
            canvas.drawText(axisTitle.leftTitle, x, plotRect.centerY(), axisTitle.leftTitlePaint);
            canvas.restore();
        }
        if (axisTitle.lowerTitle != null) {
            canvas.drawText(axisTitle.lowerTitle, plotRect.centerX(), height - 4, axisTitle.lowerTitlePaint);
        }
    }

    /** Draws a category label centred at x under the plot, turned by the axis' angle. */
    protected void drawCategoryLabel(Canvas canvas, String label, float x) {
        canvas.drawLine(x, plotRect.bottom, x, plotRect.bottom + 6, categoryAxis.tickMarksPaint);
        if (label == null || label.length() == 0) {
            return;
        }
        float y = plotRect.bottom + categoryAxis.tickLabelMargin + categoryAxis.tickLabelPaint.getTextSize();
        canvas.save();
        canvas.rotate(categoryAxis.rotateAngle, x, y);
        canvas.drawText(label, x, y, categoryAxis.tickLabelPaint);
        canvas.restore();
    }

    protected void renderDyLine(Canvas canvas) {
        if (dyLineVisible) {
            dyLine.draw(canvas, plotRect.left, plotRect.top, plotRect.right, plotRect.bottom);
        }
    }

    /** An axis: its line, tick marks and tick labels. */
    public static class Axis {
        boolean visible = true;
        final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Paint tickMarksPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Paint tickLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float rotateAngle;
        float tickLabelMargin = 10;

        Axis() {
            axisPaint.setColor(Color.BLACK);
            axisPaint.setStrokeWidth(2);
            tickMarksPaint.setColor(Color.BLACK);
            tickLabelPaint.setColor(Color.DKGRAY);
            tickLabelPaint.setTextSize(18);
        }

        public void show() {
            visible = true;
        }

        public void hide() {
            visible = false;
        }

        public Paint getAxisPaint() {
            return axisPaint;
        }

        public Paint getTickMarksPaint() {
            return tickMarksPaint;
        }

        public Paint getTickLabelPaint() {
            return tickLabelPaint;
        }

        public void setTickLabelRotateAngle(float angle) {
            rotateAngle = angle;
        }

        public void setTickLabelMargin(int margin) {
            tickLabelMargin = margin;
        }

        public void setHorizontalTickAlign(Paint.Align align) {
            tickLabelPaint.setTextAlign(align);
        }
    }

    /** The value axis: min, max, the step between labelled ticks and the label format. */
    public static class DataAxis extends Axis {
        double min, max = 100, steps, detailModeSteps;
        IFormatterTextCallBack labelFormatter;

        DataAxis() {
            tickLabelPaint.setTextAlign(Paint.Align.RIGHT);
        }

        public void setAxisMax(double max) {
            this.max = max;
        }

        public void setAxisMin(double min) {
            this.min = min;
        }

        public void setAxisSteps(double steps) {
            this.steps = steps;
        }

        public void setDetailModeSteps(double steps) {
            detailModeSteps = steps;
        }

        public void setLabelFormatter(IFormatterTextCallBack formatter) {
            labelFormatter = formatter;
        }
    }

    /** The category axis. */
    public static class CategoryAxis extends Axis {
        CategoryAxis() {
            tickLabelPaint.setTextAlign(Paint.Align.CENTER);
        }
    }

    /** Titles beside the axes. */
    public static class AxisTitle {
        String leftTitle, lowerTitle;
        final Paint leftTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Paint lowerTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        AxisTitle() {
            leftTitlePaint.setTextSize(20);
            leftTitlePaint.setTextAlign(Paint.Align.CENTER);
            lowerTitlePaint.setTextSize(20);
            lowerTitlePaint.setTextAlign(Paint.Align.CENTER);
        }

        public void setLeftTitle(String title) {
            leftTitle = title;
        }

        public Paint getLeftTitlePaint() {
            return leftTitlePaint;
        }

        public Paint getLowerTitlePaint() {
            return lowerTitlePaint;
        }
    }

    /** Lines through the last touched point inside the plot. */
    public static class DyLine {
        private float x = -1, y = -1;
        private boolean changed;
        private XEnum.DyLineStyle style = XEnum.DyLineStyle.Cross;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        DyLine() {
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
        }

        public void setCurrentXY(float x, float y) {
            changed = x != this.x || y != this.y;
            this.x = x;
            this.y = y;
        }

        /** true when the point moved, so the chart must be drawn again. */
        public boolean isInvalidate() {
            return changed;
        }

        public void setDyLineStyle(XEnum.DyLineStyle style) {
            this.style = style;
        }

        void draw(Canvas canvas, float left, float top, float right, float bottom) {
            if (x < left || x > right || y < top || y > bottom) {
                return;
            }
            canvas.drawLine(left, y, right, y, paint);
            canvas.drawLine(x, top, x, bottom, paint);
            if (style == XEnum.DyLineStyle.BackwardDiagonal) {
                Path path = new Path();
                path.moveTo(left, bottom);
                path.lineTo(x, y);
                canvas.drawPath(path, paint);
            }
            changed = false;
        }
    }
}
