/*
 * Evaluates one condition against a current value and returns whether it holds. The condition's
 * type picks a numeric or text branch, and its judge picks the operator. Both are matched
 * case-insensitively against the string constants below. Any type or judge that matches no branch
 * yields false. The deprecated overload applies the same rules to the older trigger bean but
 * accepts only TEXT, not varchar.
 */
package com.garralin.cloudquery_cqhxjs.configtask.util;

import android.text.TextUtils;

import com.garralin.cloudquery_cqhxjs.configtask.db.auto.bean.TaskGroupConnection;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.MetaInfoBean;

/**
 * 比较自动化组件
 */
public class ConfigCompareUtil {
    /**
     * Type names are compared with equalsIgnoreCase, so "number" or "Number" also select the
     * numeric branch.
     */
    public static String NUMBER_TYPE = "NUMBER";
    public static String TEXT_TYPE = "TEXT";
    //这个"varchar"是自动化触发条件的字段类型，标准配置条件的字段类型为"TEXT"
    public static String VARCHAR_TYPE = "varchar";
    /**
     * NUMBER conditions accept =, <, > and !=, and text conditions accept NULL, NOTNULL, = and !=;
     * any other pairing makes compare return false.
     */
    public static String JUDGE_EQUAL = "=";
    public static String JUDGE_LESS = "<";
    public static String JUDGE_MORE = ">";
    //不等于
    public static String JUDGE_UNEQUAL = "!=";
    public static String JUDGE_NULL = "NULL";//为空
    public static String JUDGE_NOTNULL = "NOTNULL";//非空


    /**
     * 根据value,判断当前是否成立
     *
     * @param value  当前值
     * @param target 目标
     * @return true成立
     */
    public static boolean compare(Object value, TaskGroupConnection.ConditionBean target) {
        // In this branch value must be a boxed Double, because casting an Object to double unboxes
        // only a Double. For example, judge ">" with value 5.0 and target 3.0 returns true.
        if (target.getType().equalsIgnoreCase(NUMBER_TYPE)) {
            if (target.getJudge().equalsIgnoreCase(JUDGE_EQUAL)) {
                return ((double) value == (double) target.getValue());
            } else if (target.getJudge().equalsIgnoreCase(JUDGE_LESS)) {
                return ((double) value < (double) target.getValue());
            } else if (target.getJudge().equalsIgnoreCase(JUDGE_MORE)) {
                return ((double) value > (double) target.getValue());
            } else if (target.getJudge().equalsIgnoreCase(JUDGE_UNEQUAL)) {
                // != is the negation of exact double equality, so values differing only by
                // rounding count as unequal.
                return !((double) value == (double) target.getValue());
            }
        } else if (target.getType().equalsIgnoreCase(TEXT_TYPE) || target.getType().equalsIgnoreCase(VARCHAR_TYPE)) {
            if (target.getJudge().equalsIgnoreCase(JUDGE_NULL)) {
                // NULL holds for both a null value and an empty string, since TextUtils.isEmpty
                // treats them alike.
                return TextUtils.isEmpty((String) value);
            } else if (target.getJudge().equalsIgnoreCase(JUDGE_NOTNULL)) {
                return !TextUtils.isEmpty((String) value);
            } else if (target.getJudge().equalsIgnoreCase(JUDGE_EQUAL)) {
                // A null value fails both = and !=, so a missing text is never reported as unequal
                // either.
                if (null == value) {
                    return false;
                }
                // Equality ignores case, so "Abc" against target "abc" returns true.
                return ((String) value).equalsIgnoreCase((String) target.getValue());
            } else if (target.getJudge().equalsIgnoreCase(JUDGE_UNEQUAL)) {
                if (null == value) {
                    return false;
                }
                return !((String) value).equalsIgnoreCase((String) target.getValue());
            }
        }
        // Reached for an unknown type, or for a known type whose judge matched none of its
        // operators.
        return false;
    }


    /**
     * 根据value,判断当前是否成立
     *
     * @param value  当前值
     * @param target 目标
     * @return true成立
     */
    @Deprecated
    public static boolean compare(Object value, MetaInfoBean.TriggersBean.ConditionBean target) {
        // Same rules as the overload above, except that the judge is read through getJugde on the
        // deprecated trigger bean.
        if (target.getType().equalsIgnoreCase(NUMBER_TYPE)) {
            if (target.getJugde().equalsIgnoreCase(JUDGE_EQUAL)) {
                return ((double) value == (double) target.getValue());
            } else if (target.getJugde().equalsIgnoreCase(JUDGE_LESS)) {
                return ((double) value < (double) target.getValue());
            } else if (target.getJugde().equalsIgnoreCase(JUDGE_MORE)) {
                return ((double) value > (double) target.getValue());
            } else if (target.getJugde().equalsIgnoreCase(JUDGE_UNEQUAL)) {
                return !((double) value == (double) target.getValue());
            }
        } else if (target.getType().equalsIgnoreCase(TEXT_TYPE)) {
            if (target.getJugde().equalsIgnoreCase(JUDGE_NULL)) {
                return TextUtils.isEmpty((String) value);
            } else if (target.getJugde().equalsIgnoreCase(JUDGE_NOTNULL)) {
                return !TextUtils.isEmpty((String) value);
            } else if (target.getJugde().equalsIgnoreCase(JUDGE_EQUAL)) {
                if (null == value) {
                    return false;
                }
                return ((String) value).equalsIgnoreCase((String) target.getValue());
            } else if (target.getJugde().equalsIgnoreCase(JUDGE_UNEQUAL)) {
                if (null == value) {
                    return false;
                }
                return !((String) value).equalsIgnoreCase((String) target.getValue());
            }
        }
        return false;
    }


}
