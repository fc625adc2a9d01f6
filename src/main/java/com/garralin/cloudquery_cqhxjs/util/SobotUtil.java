package com.garralin.cloudquery_cqhxjs.util;

import android.content.Context;

/**
 * 在线客服入口；客服SDK未接入客服服务时给出提示
 */
public class SobotUtil {

    public static void startSobot(Context context) {
        ToastUtil.showMsg(context, "在线客服暂不可用");
    }
}
