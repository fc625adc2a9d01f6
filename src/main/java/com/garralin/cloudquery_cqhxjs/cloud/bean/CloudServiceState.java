/*
 * Int codes for an analysis state; no constant uses the value 2.
 */
package com.garralin.cloudquery_cqhxjs.cloud.bean;

public class CloudServiceState {
    public static final int Analysing = 0;
    public static final int Analyse_Done = 1;
    public static final int Analyse_Fail = 3;
    public static final int Analyse_None = 4;
}
