// Stand-in for XCL-Charts (org.xclcharts.event.click.PointPosition), which no registry serves: a drawn
// point, hit within its radius plus the chart's extra click range.
package org.xclcharts.event.click;

import android.graphics.RectF;

public class PointPosition extends PositionRecord {
    private final RectF rectF;

    public PointPosition(int dataID, int dataChildID, float x, float y, float radius) {
        super(dataID, dataChildID);
        this.rectF = new RectF(x - radius, y - radius, x + radius, y + radius);
    }

    public RectF getRectF() {
        return rectF;
    }

    @Override
    public boolean compare(float x, float y) {
        return rectF.contains(x, y);
    }
}
