/*
 * Appends a half-circle bulge from point1 to point2 onto an existing Path as two cubic Bézier
 * segments, each approximating a quarter circle centred on the midpoint with radius equal to half
 * the distance between the points. cubicTo starts from the path's current point, so the caller
 * must have moved the path to point1 first. Pairs with equal x bulge sideways, and every other
 * pair is drawn as if level, bulging up or down. arc1 picks one side and cs flips it by direction,
 * with 0.5519 being the usual control-length factor for a quarter circle.
 */
package com.weltatra.android.sdk.util.verifyImage;

import android.graphics.Path;
import android.graphics.PointF;

/**
 * 绘制贝塞尔曲线弧度的工具类
 */

public class BezierArcHelper {

    /*
     * arc2
     * (x,y)*----------* (m,n)
     *      |          |
     * (k,l)*----------*  (x1,y1)
     * arc1
     */
    public static void addArc(PointF point1, PointF point2, Path arcPath, boolean arc1) {

        // 中心点坐标
        PointF middlePoint = new PointF(point1.x + (point2.x - point1.x) / 2, point1.y + (point2.y - point1.y) / 2);

        // 半径
        float middleRadius = (float) Math.sqrt(Math.pow((middlePoint.x - point1.x), 2) + Math.pow((middlePoint.y - point1.y), 2));

        // 贝塞尔曲线弧度控制点到圆周的最大距离
        float maxControlLenght = middleRadius * 0.551915024494f;

        // 起点、终点在同一经线上
        if (point1.x == point2.x) {
            // 判断弧线方向
            int cs = point2.y - point1.y > 0 ? 1 : -1;
            // Example: point1 (0,0) and point2 (0,20) give midpoint (0,10), radius 10, control
            // length about 5.52 and cs 1. This branch then reaches (10,10), the widest point, on
            // the +x side.
            if (arc1) {
                // 绘制左弧线，底端逆时针
                arcPath.cubicTo(point1.x + cs * maxControlLenght, point1.y, middlePoint.x + cs * middleRadius, middlePoint
                        .y - cs * maxControlLenght, middlePoint.x + cs * middleRadius, middlePoint.y);
                // The second quarter runs from the widest point back to point2, with its control
                // points mirrored about the midpoint's y.
                arcPath.cubicTo(middlePoint.x + cs * middleRadius, middlePoint.y + cs * maxControlLenght, point2.x + cs
                        * maxControlLenght, point2.y, point2.x, point2.y);
            } else {
                // 绘制右弧线，底端顺时针
                arcPath.cubicTo(point1.x - cs * maxControlLenght, point1.y, middlePoint.x - cs * middleRadius, middlePoint
                        .y - cs * maxControlLenght, middlePoint.x - cs * middleRadius, middlePoint.y);
                arcPath.cubicTo(middlePoint.x - cs * middleRadius, middlePoint.y + cs * maxControlLenght, point2.x - cs
                        * maxControlLenght, point2.y, point2.x, point2.y);
            }
            // Returning here keeps the level-pair arcs from also being appended. If the two points
            // are equal, radius is 0 and every segment collapses onto the point.
            return;
        }

        // 起点、终点不位于同一经线上
        // 判断弧线方向
        int cs = point2.x - point1.x > 0 ? 1 : -1;
        // In screen coordinates y grows downward. With arc1 and point2 to the right (cs 1), the
        // peak sits at midpoint.y - radius, which is above the line.
        if (arc1) {
            // 绘制上弧线，右端顺时针
            arcPath.cubicTo(point1.x, point1.y - cs * maxControlLenght, middlePoint.x - cs * maxControlLenght, middlePoint
                    .y - cs * middleRadius, middlePoint.x, middlePoint.y - cs * middleRadius);
            // Only y offsets are used for the ends, so the shape is a true half circle only when
            // both points share the same y.
            arcPath.cubicTo(middlePoint.x + cs * maxControlLenght, middlePoint.y - cs * middleRadius, point2.x, point2.y
                    - cs * maxControlLenght, point2.x, point2.y);
        } else {
            // 绘制下弧线，右端逆时针
            arcPath.cubicTo(point1.x, point1.y + cs * maxControlLenght, middlePoint.x - cs * maxControlLenght, middlePoint
                    .y + cs * middleRadius, middlePoint.x, middlePoint.y + cs * middleRadius);
            // Mirrors the arc1 branch with +cs in y, so the peak falls below the line when cs is
            // 1.
            arcPath.cubicTo(middlePoint.x + cs * maxControlLenght, middlePoint.y + cs * middleRadius, point2.x, point2.y
                    + cs * maxControlLenght, point2.x, point2.y);
        }
    }
}
