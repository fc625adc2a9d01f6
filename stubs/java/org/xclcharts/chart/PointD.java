// Stand-in for XCL-Charts (org.xclcharts.chart.PointD), which no registry serves: a point (x, y) of a
// scatter series.
package org.xclcharts.chart;

public class PointD {
    public double x;
    public double y;

    public PointD(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
