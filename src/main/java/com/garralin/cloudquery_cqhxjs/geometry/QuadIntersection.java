/*
 * Decides whether segments AB and CD meet, counting touching endpoints. intersects takes four
 * cross-product orientations: A and B against line CD, and C and D against line AB. Strictly
 * opposite signs in both pairs mean a proper crossing. A zero means that endpoint is collinear
 * with the other segment, and inBoundingBox then decides whether it lies on it.
 */
package com.garralin.cloudquery_cqhxjs.geometry;

/**
 * 快速排斥+跨立实验——判断线段AB和CD是否相交
 */
public class QuadIntersection {
    //点A,B，第一条线段的两个点
    private GeoPoint2 pointA;
    private GeoPoint2 pointB;
    //点C,D,第二条线段的两个点
    private GeoPoint2 pointC;
    private GeoPoint2 pointD;

    /**
     * Points are stored as given and are read each time intersects runs.
     */
    public QuadIntersection(GeoPoint2 pointA, GeoPoint2 pointB, GeoPoint2 pointC, GeoPoint2 pointD) {
        this.pointA = pointA;
        this.pointB = pointB;
        this.pointC = pointC;
        this.pointD = pointD;
    }

    //向量叉乘
    public double cross(GeoPoint2 a, GeoPoint2 b) {
        // Z component of the 2D cross product; its sign gives the turn direction from a to b, and
        // it is zero when they are parallel.
        return (a.getX()*b.getY() - b.getX()*a.getY());
    }

    //求向量(teamOne - teamThree)与向量(teamOne - teamTwo)的叉乘，用于判断teamThree位于直线的哪一侧
    public double orientation(GeoPoint2 teamOne, GeoPoint2 teamTwo, GeoPoint2 teamThree) {
        // Example: for line (0,0)-(1,0), point (0,1) gives -1 and point (0,-1) gives 1, so points
        // on opposite sides give opposite signs.
        GeoPoint2 vectorOne = vectorBetween(teamThree, teamOne);
        GeoPoint2 vectorTwo = vectorBetween(teamTwo, teamOne);
        return cross(vectorOne, vectorTwo);
    }

    //判断AB,CD是否跨立，如果跨立，两个结果是一正一负；结果为0时再判断该点是否落在线段范围内
    public boolean intersects() {
        //判断A点与线段CD的关系
        double a1a2ca = orientation(pointC, pointD, pointA);
        //判断B点与线段CD的关系
        double a1a2cb = orientation(pointC, pointD, pointB);

        //判断C点与线段AB的关系
        double b1b2ca = orientation(pointA, pointB, pointC);
        //判断D点与线段AB的关系
        double b1b2cb = orientation(pointA, pointB, pointD);

        //当A,B在CD两侧，并且C,D在AB两侧两条线段相交
        return ((a1a2ca > 0 && a1a2cb < 0) || (a1a2ca < 0 && a1a2cb > 0)) && ((b1b2ca > 0 && b1b2cb < 0) || (b1b2ca < 0 && b1b2cb > 0))
                //当A,B任意一个点在CD上时两条线段相交
                || (a1a2ca == 0 && inBoundingBox(pointC, pointD, pointA))
                || (a1a2cb == 0 && inBoundingBox(pointC, pointD, pointB))
                //当C,D任意一个点在AB上时两条线段相交
                || (b1b2ca == 0 && inBoundingBox(pointA, pointB, pointC))
                || (b1b2cb == 0 && inBoundingBox(pointA, pointB, pointD));
    }

    /**
     * Returns teamTwo minus teamOne as a new point; e.g. from (1,2) to (4,6) gives (3,4).
     */
    public GeoPoint2 vectorBetween(GeoPoint2 teamOne, GeoPoint2 teamTwo) {
        GeoPoint2 vector = new GeoPoint2();
        vector.setX(teamTwo.getX() - teamOne.getX());
        vector.setY(teamTwo.getY() - teamOne.getY());
        return vector;
    }

    //判断点teamThree是否在teamOne、teamTwo构成的外接矩形内
    public boolean inBoundingBox(GeoPoint2 teamOne, GeoPoint2 teamTwo, GeoPoint2 teamThree) {
        double maxX = teamOne.getX() - teamTwo.getX() > 0 ? teamOne.getX() : teamTwo.getX();//XA,XC的最大值
        double minX = teamOne.getX() - teamTwo.getX() < 0 ? teamOne.getX() : teamTwo.getX();//XA,XC的最小值
        double maxY = teamOne.getY() - teamTwo.getY() > 0 ? teamOne.getY() : teamTwo.getY();//YA,YC的最大值
        double minY = teamOne.getY() - teamTwo.getY() < 0 ? teamOne.getY() : teamTwo.getY();//YA,YC的最小值
        // Bounds are inclusive, so endpoints count; after a zero orientation this box test is
        // enough to place a collinear point on the segment.
        return (minX <= teamThree.getX() && teamThree.getX() <= maxX) && (minY <= teamThree.getY() && teamThree.getY() <= maxY);
    }
}
