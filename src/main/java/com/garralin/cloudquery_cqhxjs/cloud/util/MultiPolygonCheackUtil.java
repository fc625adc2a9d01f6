/*
 * Tests whether a point is inside a polygon by ray casting: it counts the polygon edges crossed by
 * a horizontal ray to the right of the point, and an odd count means inside.
 */
package com.garralin.cloudquery_cqhxjs.cloud.util;

import java.util.List;

/**
 * 点坐标是否在多边形内的判断类
 */
public class MultiPolygonCheackUtil {
  /**
   * 判断点是否在多边形内
   */
  public static boolean PositionPnpoly(int points_num, List<Double> Xs,
      List<Double> Ys, double thisX, double thisY) {
    int i, j, c = 0;
    // j trails i, so every edge is visited once, including the closing edge from the last vertex
    // back to the first.
    for (i = 0, j = points_num - 1; i < points_num; j = i++) {
      // 遍历每一条边
      if (((Ys.get(i) > thisY) != (Ys.get(j) > thisY))
          && (thisX < (Xs.get(j) - Xs.get(i)) * (thisY - Ys.get(i)) / (Ys.get(j)
          - Ys.get(i)) + Xs.get(i)))
        c++; // 统计从该点向右的射线与各边的交点数，奇数在多边形内部，偶数在外部

    }
    return c % 2 != 0 ? true : false;
  }
}
