/*
 * Maps the four analysis mode codes, 1 to 4, to localized names from string resources and back
 * again, so callers can store the int and show or compare the resource string. Both lookups need a
 * Context to read the resources.
 */
package com.garralin.cloudquery_cqhxjs.cloud.bean;

import android.content.Context;

import com.garralin.cloudquery_cqhxjs.R;

/**
 * 分析模式：基础、专家
 */
public class CloudAnalyzeMode {
    public static final int Basic = 1;
    public static final int Professional = 2;
    public static final int MultiTemporal = 3;
    public static final int Aggregate = 4;

    /**
     * 返回分析模式中文名称
     *
     * @return
     */
    public static String getCloudAnalyzeModeName(Context context, int mode) {
        // An unknown code such as 0 or 5 matches no case and yields an empty string.
        String modeName = "";
        switch (mode) {
            case Basic:
                modeName = context.getResources().getString(R.string.str_analyze_mode_basic);
                break;
            case Professional:
                modeName = context.getResources().getString(R.string.str_analyze_mode_profression);
                break;
            case MultiTemporal:
                modeName = context.getResources().getString(R.string.str_analyze_mode_multitemporal);
                break;
            case Aggregate:
                modeName = context.getResources().getString(R.string.str_analyze_mode_aggregate);
                break;
        }
        return modeName;
    }

    /**
     * 通过名称返回对应的静态变量值，未匹配时返回-1
     *
     * @param name
     * @return
     */
    public static int getCloudAnalyzeModeByName(Context context, String name) {
        // Returns -1 for a null context or name, or for a name equal to none of the four strings.
        // The comparison is exact and case-sensitive, so the Basic string gives 1.
        int mode = -1;
        if (context == null || name == null) {
            return mode;
        }

        if (name.equals(context.getResources().getString(R.string.str_analyze_mode_basic))) {
            mode = Basic;
        } else if (name.equals(context.getResources().getString(R.string.str_analyze_mode_profression))) {
            mode = Professional;
        } else if (name.equals(context.getResources().getString(R.string.str_analyze_mode_multitemporal))) {
            mode = MultiTemporal;
        } else if (name.equals(context.getResources().getString(R.string.str_analyze_mode_aggregate))) {
            mode = Aggregate;
        }
        return mode;
    }
}
