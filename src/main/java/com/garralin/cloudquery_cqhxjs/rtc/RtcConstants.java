package com.garralin.cloudquery_cqhxjs.rtc;

import com.netease.nrtc.b.b;

public class RtcConstants {
   public final static  int type= b.t;
}
