package com.garralin.cloudquery_cqhxjs.rtc;

public class RtcConstants {
   // 谷歌街道图的地图类型（1 影像、2 矢量、4 离线影像、6 谷歌之外的取值）
   public final static  int type= 7;
   public final static int MAP_TYPE_GOOGLE_STREET = type;
   public final static int MAP_GOOGLE_STREET = type;
}
