// Stand-in for XCL-Charts (org.xclcharts.chart.ScatterData), which no registry serves: one scatter series
// (key, points, colour, dot shape).
package org.xclcharts.chart;

import org.xclcharts.renderer.XEnum;

import java.util.List;

public class ScatterData {
    private final String key;
    private final List<PointD> dataSet;
    private final int color;
    private final XEnum.DotStyle dotStyle;

    public ScatterData(String key, List<PointD> dataSet, int color, XEnum.DotStyle dotStyle) {
        this.key = key;
        this.dataSet = dataSet;
        this.color = color;
        this.dotStyle = dotStyle;
    }

    public String getKey() {
        return key;
    }

    public List<PointD> getDataSet() {
        return dataSet;
    }

    int getColor() {
        return color;
    }

    XEnum.DotStyle getDotStyle() {
        return dotStyle;
    }
}
