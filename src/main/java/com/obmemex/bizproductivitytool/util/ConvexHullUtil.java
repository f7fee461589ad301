package com.obmemex.bizproductivitytool.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;

/**
 * Corner helpers for the page warp and the corner editor. Corners are always ordered top-left,
 * top-right, bottom-right, bottom-left (clockwise on screen).
 */
public class ConvexHullUtil {

	/**
	 * Returns the four corners of the given points ordered clockwise from the top-left: the points
	 * are sorted by their angle around the centre, which starts at the upper left.
	 */
	public static List<Point> convexHullPoints(List<Point> points) {
		double cx = 0, cy = 0;
		for (Point p : points) {
			cx += p.x / points.size();
			cy += p.y / points.size();
		}
		final double centerX = cx, centerY = cy;
		List<Point> sorted = new ArrayList<Point>(points);
		Collections.sort(sorted, new Comparator<Point>() {
			public int compare(Point a, Point b) {
				return Double.compare(Math.atan2(a.y - centerY, a.x - centerX),
						Math.atan2(b.y - centerY, b.x - centerX));
			}
		});
		return sorted;
	}

	public static boolean isConvexContour(List<Point> points) {
		return Imgproc.isContourConvex(new MatOfPoint(points.toArray(new Point[0])));
	}

	public static Mat sortedCornersMat(List<Point> points) {
		return new MatOfPoint2f(convexHullPoints(points).toArray(new Point[0]));
	}

	public static Mat createRectangleCorners(int width, int height) {
		return new MatOfPoint2f(new Point(0, 0), new Point(width, 0), new Point(width, height),
				new Point(0, height));
	}
}
