// Stand-in for XCL-Charts (org.xclcharts.common.IFormatterDoubleCallBack), which no registry serves:
// turns a value into the label drawn for it.
package org.xclcharts.common;

public interface IFormatterDoubleCallBack {
    String doubleFormatter(Double value);
}
