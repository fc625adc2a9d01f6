// Stand-in for XCL-Charts (org.xclcharts.common.IFormatterTextCallBack), which no registry serves:
// turns a value's text into the label drawn for it.
package org.xclcharts.common;

public interface IFormatterTextCallBack {
    String textFormatter(String value);
}
