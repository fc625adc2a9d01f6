// Stand-in for XCL-Charts (org.xclcharts.renderer.XChart), which no registry serves: what every chart has.
// The chart fills the range (view size) given by setChartRange; the plot area is that range less the
// padding. render(canvas) draws the plot area, then the chart itself (renderPlot), then the clicked item's
// focus box and the tool tip. Items drawn are recorded for getPositionRecord (clicks).
package org.xclcharts.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import org.xclcharts.event.click.PositionRecord;

import java.util.ArrayList;
import java.util.List;

public abstract class XChart {
    protected float width, height;
    protected float paddingLeft, paddingTop, paddingRight, paddingBottom;
    protected final RectF plotRect = new RectF();
    private final PlotLegend plotLegend = new PlotLegend();
    private final PlotArea plotArea = new PlotArea();
    private final ToolTip toolTip = new ToolTip();
    private boolean listenItemClick;
    private boolean showClickedFocus;
    private RectF focusRect;
    private final Paint focusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final List<PositionRecord> positionRecords = new ArrayList<PositionRecord>();

    public void setChartRange(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void setPadding(float left, float top, float right, float bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public PlotLegend getPlotLegend() {
        return plotLegend;
    }

    public PlotArea getPlotArea() {
        return plotArea;
    }

    public ToolTip getToolTip() {
        return toolTip;
    }

    /** Starts recording drawn items, so clicks can be matched to them. */
    public void ActiveListenItemClick() {
        listenItemClick = true;
    }

    public boolean getListenItemClickStatus() {
        return listenItemClick;
    }

    public void showClikedFocus() {
        showClickedFocus = true;
    }

    public void showFocusRectF(RectF rect) {
        focusRect = rect == null ? null : new RectF(rect);
    }

    public Paint getFocusPaint() {
        return focusPaint;
    }

    /** The chart is not dragged. */
    public void disablePanMode() {
    }

    /** The chart is not zoomed. */
    public void disableScale() {
    }

    /** Values are drawn at float precision. */
    public void disableHighPrecision() {
    }

    public List<PositionRecord> getPositionRecordset() {
        synchronized (positionRecords) {
            return new ArrayList<PositionRecord>(positionRecords);
        }
    }

    /** The recorded item at (x, y), or null. */
    protected PositionRecord findRecord(float x, float y) {
        if (!listenItemClick) {
            return null;
        }
        synchronized (positionRecords) {
            for (PositionRecord r : positionRecords) {
                if (r.compare(x, y)) {
                    return r;
                }
            }
        }
        return null;
    }

    public boolean render(Canvas canvas) {
        if (width <= 0 || height <= 0) {
            return false;
        }
        plotRect.set(paddingLeft, paddingTop, width - paddingRight, height - paddingBottom);
        plotArea.draw(canvas, plotRect);
        synchronized (positionRecords) {
            positionRecords.clear();
        }
        renderPlot(canvas);
        if (showClickedFocus && focusRect != null) {
            canvas.drawRect(focusRect, focusPaint);
        }
        toolTip.draw(canvas);
        return true;
    }

    protected void addRecord(PositionRecord record) {
        synchronized (positionRecords) {
            positionRecords.add(record);
        }
    }

    /** Draws the chart itself inside plotRect. */
    protected abstract void renderPlot(Canvas canvas);

    /** The legend; the app only hides it. */
    public static class PlotLegend {
        /**
         * This stub only keeps this flag and never draws a legend, whereas the library draws the
         * chart's legend while it is shown.
         */
        boolean visible = true;

        public void hide() {
            visible = false;
        }

        public void show() {
            visible = true;
        }
    }

    /** Background of the plot area: a colour, or a gradient from the begin colour to it. */
    public static class PlotArea {
        private boolean hasBackground;
        private int backgroundColor = Color.WHITE;
        private boolean gradient;
        private XEnum.Direction direction = XEnum.Direction.VERTICAL;
        private int beginColor = Color.WHITE;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public void setBackgroundColor(boolean visible, int color) {
            hasBackground = visible;
            backgroundColor = color;
        }

        public void setApplayGradient(boolean gradient) {
            this.gradient = gradient;
        }

        public void setGradientDirection(XEnum.Direction direction) {
            this.direction = direction;
        }

        public void setBeginColor(int color) {
            beginColor = color;
        }

        void draw(Canvas canvas, RectF rect) {
            if (!hasBackground) {
                return;
            }
            if (gradient) {
                boolean horizontal = direction == XEnum.Direction.HORIZONTAL;
                paint.setShader(new LinearGradient(rect.left, rect.top, horizontal ? rect.right : rect.left,
                        horizontal ? rect.top : rect.bottom, beginColor, backgroundColor, Shader.TileMode.CLAMP));
            } else {
                paint.setShader(null);
                paint.setColor(backgroundColor);
            }
            canvas.drawRect(rect, paint);
        }
    }

    /** Lines of text in a box at the touched point. setCurrentXY starts a new tip. */
    public static class ToolTip {
        private float x, y;
        private final List<String> texts = new ArrayList<String>();
        private final List<Paint> paints = new ArrayList<Paint>();
        private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public void setCurrentXY(float x, float y) {
            this.x = x;
            this.y = y;
            synchronized (texts) {
                texts.clear();
                paints.clear();
            }
        }

        public void addToolTip(String text, Paint paint) {
            synchronized (texts) {
                texts.add(text);
                paints.add(new Paint(paint));
            }
        }

        void draw(Canvas canvas) {
            synchronized (texts) {
                if (texts.isEmpty()) {
                    return;
                }
                float w = 0, h = 0;
                for (int i = 0; i < texts.size(); i++) {
                    w = Math.max(w, paints.get(i).measureText(texts.get(i)));
                    h += paints.get(i).getFontSpacing();
                }
                boxPaint.setColor(0xCCFFFFFF);
                boxPaint.setStyle(Paint.Style.FILL);
                canvas.drawRect(x, y - h - 10, x + w + 10, y, boxPaint);
                boxPaint.setColor(Color.GRAY);
                boxPaint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(x, y - h - 10, x + w + 10, y, boxPaint);
                float ty = y - h - 5;
                for (int i = 0; i < texts.size(); i++) {
                    ty += paints.get(i).getFontSpacing();
                    canvas.drawText(texts.get(i), x + 5, ty - paints.get(i).descent(), paints.get(i));
                }
            }
        }
    }
}
