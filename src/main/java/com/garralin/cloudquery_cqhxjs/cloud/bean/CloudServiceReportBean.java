/*
 * Serializable report record holding an id, a bh, a request time and a state that starts at
 * Analyse_None.
 */
package com.garralin.cloudquery_cqhxjs.cloud.bean;

import java.io.Serializable;

public class CloudServiceReportBean implements Serializable {
    public int state = CloudServiceState.Analyse_None;
    public String id;
    public String bh;
    public String requestTime;
}
