// Stand-in for XCL-Charts (org.xclcharts.renderer.line.PlotDot), which no registry serves: the style of a
// plotted dot. The app only makes one and sets nothing on it.
package org.xclcharts.renderer.line;

public class PlotDot {
}
