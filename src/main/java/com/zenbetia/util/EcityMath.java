/*
 * Plane geometry helpers for points and polylines: rounding, distance, direction angle and
 * intersections. getIntersection pairs getIntersectionOnAline, which intersects the infinite lines
 * through two segments, with pointIsOnLine, which keeps only points lying within both segments.
 * Parallel checks use the 1e-6 TOLERANCE, while on-segment checks allow 1e-3.
 */
package com.zenbetia.util;

import com.zenbetia.geometry.Point;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * 几何计算工具
 */
public class EcityMath {

	private static final double TOLERANCE = 1e-6;

	/**
	 * 保留n位小数
	 */
	public static double setScaleDouble(double value, int n) {
		// BigDecimal.valueOf works from the double's decimal string, so 2.675 rounded to 2 places
		// gives 2.68 under HALF_UP.
		return BigDecimal.valueOf(value).setScale(n, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * 点坐标保留n位小数
	 */
	public static Point setScalePoint(Point p, int n) {
		Point pt = new Point(setScaleDouble(p.getX(), n), setScaleDouble(p.getY(), n));
		pt.setSpatialReference(p.getSpatialReference());
		return pt;
	}

	/**
	 * 两点间距离
	 */
	public static double getDistancePoint2Point(Point p0, Point p1) {
		return Math.hypot(p1.getX() - p0.getX(), p1.getY() - p0.getY());
	}

	/**
	 * p0->p1的方向角(度), 取值[0,180)
	 */
	public static float getAngleByPoints(Point p0, Point p1) {
		// The direction is folded onto a line orientation: (0,0) to (1,-1) gives -45 and then 135,
		// and a direction along negative x gives 180, folded to 0.
		double angle = Math.toDegrees(Math.atan2(p1.getY() - p0.getY(), p1.getX() - p0.getX()));
		if (angle < 0) {
			angle += 180;
		}
		if (angle >= 180) {
			angle -= 180;
		}
		return (float) angle;
	}

	/**
	 * 两条折线各线段的交点
	 */
	public static List<Point> getIntersection(List<Point> line1, List<Point> line2) {
		List<Point> points = new ArrayList<Point>();
		// Every segment pair is tested; a line of fewer than two points yields nothing, and a
		// crossing at a shared vertex can be added once per segment pair that touches it.
		for (int i = 0; i < line1.size() - 1; i++) {
			for (int j = 0; j < line2.size() - 1; j++) {
				Point p = getIntersectionOnAline(line1.get(i), line1.get(i + 1), line2.get(j), line2.get(j + 1));
				if (p != null && pointIsOnLine(p, line1.get(i), line1.get(i + 1))
						&& pointIsOnLine(p, line2.get(j), line2.get(j + 1))) {
					points.add(p);
				}
			}
		}
		return points;
	}

	/**
	 * 直线a1a2(延长)与直线b1b2的交点, 平行时为null
	 */
	public static Point getIntersectionOnAline(Point a1, Point a2, Point b1, Point b2) {
		double dax = a2.getX() - a1.getX(), day = a2.getY() - a1.getY();
		double dbx = b2.getX() - b1.getX(), dby = b2.getY() - b1.getY();
		// d is the cross product of the two directions; near zero the lines are parallel or a
		// segment has no length.
		double d = dax * dby - day * dbx;
		if (Math.abs(d) < TOLERANCE) {
			return null;
		}
		// t is the position along a1a2, 0 at a1 and 1 at a2, so values outside 0 to 1 lie on its
		// extension.
		double t = ((b1.getX() - a1.getX()) * dby - (b1.getY() - a1.getY()) * dbx) / d;
		return new Point(a1.getX() + t * dax, a1.getY() + t * day);
	}

	/**
	 * 点p是否在线段ab上(容差内)
	 */
	public static boolean pointIsOnLine(Point p, Point a, Point b) {
		double len = getDistancePoint2Point(a, b);
		double cross = (b.getX() - a.getX()) * (p.getY() - a.getY()) - (b.getY() - a.getY()) * (p.getX() - a.getX());
		// A segment of no length is treated as the point a, matched within 1e-3.
		if (len < TOLERANCE) {
			return getDistancePoint2Point(p, a) < 1e-3;
		}
		// cross divided by len is the perpendicular distance from p to line ab; the box check
		// below then keeps p between a and b.
		if (Math.abs(cross) / len > 1e-3) {
			return false;
		}
		return p.getX() >= Math.min(a.getX(), b.getX()) - 1e-3 && p.getX() <= Math.max(a.getX(), b.getX()) + 1e-3
				&& p.getY() >= Math.min(a.getY(), b.getY()) - 1e-3 && p.getY() <= Math.max(a.getY(), b.getY()) + 1e-3;
	}
}
