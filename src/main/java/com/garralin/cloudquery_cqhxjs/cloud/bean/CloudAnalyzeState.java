/*
 * Int codes for an analysis state, from -1 for none up to 3 for analysing.
 */
package com.garralin.cloudquery_cqhxjs.cloud.bean;

public class CloudAnalyzeState {
    public static final int None = -1;
    public static final int Fail = 0;
    public static final int Success = 1;
    public static final int Partial_Success = 2;//部分成功
    public static final int Analysing = 3;//分析中
}
