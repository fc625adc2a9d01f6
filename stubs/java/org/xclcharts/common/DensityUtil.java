// Stand-in for XCL-Charts (org.xclcharts.common.DensityUtil), which no registry serves: dp to pixels.
package org.xclcharts.common;

import android.content.Context;

public class DensityUtil {
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
