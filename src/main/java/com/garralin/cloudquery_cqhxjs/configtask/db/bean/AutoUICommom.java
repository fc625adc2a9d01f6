package com.garralin.cloudquery_cqhxjs.configtask.db.bean;

/**
 * Integer codes for form widget kinds. Each value is distinct, so one code means one widget. The
 * fields are not final and can be reassigned at runtime.
 */
public class AutoUICommom {

    //radio  单选  标识
    public static int RADIO_TYPE=3;

    //选择类型  单选
    public static int SING_ONE_LEVEL = 5; //一级 5
    public static int SING_TWO_LEVEL = 30; //二级 30

    // 多选
    public static int MULTI_CHECK_BOX_LEVEL=6;//内容弹出框形式
    public static int MULTI_BOTTOM_DIGLOG_TYPE=7;//底部弹出框形式
    public static int MULTI_ONE_LEVEL=8;//一级
    public static int MULTI_TWO_LEVEL=50;//二级

    public static int BOTTOM_DIGLOG_TYPE=4;//底部弹出框形式的标识

    //签字
    public static int SIGN_TYPE=9;

    //输入类型  输入框
    public static int EDITE_TYPE=1;

    //文本类型 输入框
    public static int TEXT_TYPE=0;

    //时间类型  开始时间 结束时间 弹出 时间选择器
    public static int TIME_TYPE=2;

    //时间类型 有日期
    public static int DATE_TYPE=10;
}
