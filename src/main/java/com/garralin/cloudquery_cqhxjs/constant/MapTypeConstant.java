/*
 * Holds one int constant copied from RtcConstants.type, equal to LConstants.MAPTYPE_GOOGLE_STREET.
 */
package com.garralin.cloudquery_cqhxjs.constant;

import com.garralin.cloudquery_cqhxjs.rtc.RtcConstants;

/**
 * 地图类型：谷歌街道图，同 RtcConstants.type
 */
public class MapTypeConstant {
    public static final int GOOGLE_STREET = RtcConstants.type;
}
