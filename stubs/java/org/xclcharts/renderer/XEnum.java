// Stand-in for XCL-Charts (org.xclcharts.renderer.XEnum), which no registry serves: the chart options the
// app picks.
package org.xclcharts.renderer;

public class XEnum {
    /** How a pie slice's label is placed: BROKENLINE = outside the pie, on a bent leader line. */
    public enum SliceLabelStyle {
        INSIDE, BROKENLINE
    }

    /** Marks at the ends of a label's leader line. */
    public enum LabelLinePoint {
        NONE, END
    }

    /** Shape of a scatter point. */
    public enum DotStyle {
        DOT, RECT
    }

    /** Lines drawn through the touched point: Cross = horizontal and vertical, BackwardDiagonal = also
     *  a line from the plot's lower left corner to the point. */
    public enum DyLineStyle {
        Cross, BackwardDiagonal
    }

    /** Direction of the plot area's gradient. */
    public enum Direction {
        HORIZONTAL, VERTICAL
    }
}
