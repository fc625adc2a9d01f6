// Stand-in for XCL-Charts (org.xclcharts.event.click.ArcPosition), which no registry serves: a drawn pie
// slice (centre, radius, start angle and sweep in degrees clockwise from 3 o'clock).
package org.xclcharts.event.click;

public class ArcPosition extends PositionRecord {
    private final float cx, cy, radius, startAngle, sweepAngle;

    public ArcPosition(int dataID, float cx, float cy, float radius, float startAngle, float sweepAngle) {
        super(dataID, 0);
        this.cx = cx;
        this.cy = cy;
        this.radius = radius;
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
    }

    public float getStartAngle() {
        return startAngle;
    }

    public float getSweepAngle() {
        return sweepAngle;
    }

    @Override
    public boolean compare(float x, float y) {
        float dx = x - cx, dy = y - cy;
        if (dx * dx + dy * dy > radius * radius) {
            return false;
        }
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        float rel = ((angle - startAngle) % 360 + 360) % 360;
        return rel <= sweepAngle;
    }
}
