// Stand-in for XCL-Charts (org.xclcharts.chart.BarData), which no registry serves: one bar series, a value
// per category, with a colour per bar (or one colour for all).
package org.xclcharts.chart;

import java.util.List;

public class BarData {
    private final String key;
    private final List<Double> dataSet;
    private final List<Integer> dataColor;
    private final int color;

    public BarData(String key, List<Double> dataSet, List<Integer> dataColor, int color) {
        this.key = key;
        this.dataSet = dataSet;
        this.dataColor = dataColor;
        this.color = color;
    }

    public String getKey() {
        return key;
    }

    public List<Double> getDataSet() {
        return dataSet;
    }

    /** Colour of bar i. */
    int colorAt(int i) {
        return dataColor != null && i < dataColor.size() && dataColor.get(i) != null ? dataColor.get(i) : color;
    }
}
