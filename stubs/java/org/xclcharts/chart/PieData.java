// Stand-in for XCL-Charts (org.xclcharts.chart.PieData), which no registry serves: one pie slice (key, label,
// percentage of the whole, colour); a selected slice is drawn pulled out.
package org.xclcharts.chart;

public class PieData {
    private final String key;
    private final String label;
    private final double percentage;
    private final int color;
    private volatile boolean selected;

    public PieData(String key, String label, double percentage, int color) {
        this.key = key;
        this.label = label;
        this.percentage = percentage;
        this.color = color;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public double getPercentage() {
        return percentage;
    }

    public int getSliceColor() {
        return color;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
