// Stand-in for XCL-Charts (org.xclcharts.event.click.PositionRecord), which no registry serves: where one
// drawn item (series dataID, item dataChildID) lies, kept by the chart as it renders, for clicks.
package org.xclcharts.event.click;

public abstract class PositionRecord {
    protected final int dataID;
    protected final int dataChildID;

    protected PositionRecord(int dataID, int dataChildID) {
        this.dataID = dataID;
        this.dataChildID = dataChildID;
    }

    public int getDataID() {
        return dataID;
    }

    public int getDataChildID() {
        return dataChildID;
    }

    /** true when (x, y) falls on the item. */
    public abstract boolean compare(float x, float y);
}
