// Stand-in for XCL-Charts (org.xclcharts.event.click.BarPosition), which no registry serves: a drawn bar.
package org.xclcharts.event.click;

import android.graphics.RectF;

public class BarPosition extends PositionRecord {
    private final RectF rectF;

    public BarPosition(int dataID, int dataChildID, RectF rectF) {
        super(dataID, dataChildID);
        this.rectF = rectF;
    }

    public RectF getRectF() {
        return rectF;
    }

    @Override
    public boolean compare(float x, float y) {
        return rectF.contains(x, y);
    }
}
