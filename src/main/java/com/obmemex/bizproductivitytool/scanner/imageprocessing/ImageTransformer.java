/*
 * Finds a document's four corners in a bitmap with OpenCV and warps that quadrilateral into an
 * upright rectangle. detectPaperEdges converts the bitmap into sourceMat, finds the corners on a
 * copy and returns them ordered by ConvexHullUtil. perspectiveCorrect needs sourceMat to exist
 * from that call and a bitmap from setSourceBitmap. It converts that bitmap into sourceMat again
 * and then warps it with the corners passed in.
 */
package com.obmemex.bizproductivitytool.scanner.imageprocessing;

import android.graphics.Bitmap;

import com.obmemex.bizproductivitytool.util.ConvexHullUtil;
import com.obmemex.bizproductivitytool.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class ImageTransformer {
	private Mat sourceMat;
	private Bitmap sourceBitmap;

	/**** Edge detection related functions *****/
	static {
		// detectPaperEdgePoints needs OpenCV initialised.
		if (!OpenCVLoader.initDebug()) {
			// A load failure is only logged, and the class still initialises.
			Logger.logInfoWithTag("BizProductivityTools", "Some Error!");
		}
	}

	/** The largest convex four-sided contour of the edges, else the image corners. */
	private static Point[] detectPaperEdgePoints(Mat src) {
		// Grey, 5 x 5 blur, Canny with thresholds 75 and 200, then one dilation with the default 3
		// x 3 kernel, all on a separate Mat so src is left unchanged.
		Mat edges = new Mat();
		Imgproc.cvtColor(src, edges, Imgproc.COLOR_RGBA2GRAY);
		Imgproc.GaussianBlur(edges, edges, new Size(5, 5), 0);
		Imgproc.Canny(edges, edges, 75, 200);
		Imgproc.dilate(edges, edges, new Mat());
		List<MatOfPoint> contours = new ArrayList<MatOfPoint>();
		Imgproc.findContours(edges, contours, new Mat(), Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);
		edges.release();
		Point[] best = null;
		// A candidate must cover more than a tenth of the pixels; a 1000 x 800 image needs an area
		// above 80,000, and each accepted quad raises the bar to its own area.
		double bestArea = src.total() / 10.0;
		for (MatOfPoint contour : contours) {
			MatOfPoint2f curve = new MatOfPoint2f(contour.toArray()), approx = new MatOfPoint2f();
			contour.release();
			// Simplification tolerance is 2% of the closed perimeter, so a noisy page outline can
			// collapse to four vertices.
			Imgproc.approxPolyDP(curve, approx, 0.02 * Imgproc.arcLength(curve, true), true);
			double area = Imgproc.contourArea(approx);
			MatOfPoint approxPoints = new MatOfPoint(approx.toArray());
			if (approx.total() == 4 && area > bestArea && Imgproc.isContourConvex(approxPoints)) {
				bestArea = area;
				best = approx.toArray();
			}
			curve.release();
			approx.release();
			approxPoints.release();
		}
		int w = src.cols() - 1, h = src.rows() - 1;
		// Without a match the whole image is used, with corners clockwise from the top-left at the
		// last pixel indices.
		return best != null ? best : new Point[] { new Point(0, 0), new Point(w, 0), new Point(w, h), new Point(0, h) };
	}
	
	private List matOfPointToList(MatOfPoint mop) {
		List<Point> ret = new ArrayList<Point>();
		for (int i = 0; i < mop.total(); i++) {
			// Each row of the matrix holds one point as x, y.
			double[] point = mop.get(i, 0);
			ret.add(new Point(point[0], point[1]));
		}

		return ret;
	}
	
	public List detectPaperEdges(Bitmap srcBmp) {
		sourceMat = new Mat();
		Utils.bitmapToMat(srcBmp, sourceMat);
		Mat sourceMatCopy = sourceMat.clone();
		
		Point[] edgePoints = ImageTransformer.detectPaperEdgePoints(sourceMatCopy);
		
		MatOfPoint resultEdgeMat = new MatOfPoint(edgePoints);
		Logger.logDebugWithTag("BizProductivityTools", "Native edgePoints.length:"+ edgePoints.length + ", resultEdgeMat: "
				+ resultEdgeMat.dump());
		for (Point point : edgePoints) {
			Logger.logDebugWithTag("BizProductivityTools", "point.x:" + point.x + ", point.y" + point.y);
		}

		List convexHullPoints = matOfPointToList(resultEdgeMat);

		if (convexHullPoints != null) {
			convexHullPoints = ConvexHullUtil.convexHullPoints(convexHullPoints);
		}
		// Only the copy is released; sourceMat is kept for perspectiveCorrect.
		sourceMatCopy.release();
		return convexHullPoints;
	}
	
	
	/**
	 * Perspective view correction from the given position.
	 * 
	 * @param paperEdgeEstimation
	 *            The 4 points marking the rectangle on the image.
	 * @return A rectangle Mat to be produced.
	 */
	public Mat perspectiveCorrect(int targetWidth, int targetHeight, List paperEdgeEstimation) {
		/**************** Using the given edges to crop image. *****************/

		double targetMinX = ((Point) paperEdgeEstimation.get(0)).x;
		// Output width is the distance from point 0 to point 1 and height from point 1 to point 2,
		// taken in list order; (0,0), (300,0), (300,400) gives a 300 x 400 result. The mapping
		// itself uses ConvexHullUtil's sorted corners.
		double targetMinY = ((Point) paperEdgeEstimation.get(0)).y;
		double targetMaxX = ((Point) paperEdgeEstimation.get(1)).x;
		double targetMaxY = ((Point) paperEdgeEstimation.get(1)).y;
		double tempX = ((Point) paperEdgeEstimation.get(2)).x;
		double tempY = ((Point) paperEdgeEstimation.get(2)).y;
		int outputW = (int) Math.sqrt((targetMaxX - targetMinX) * (targetMaxX - targetMinX) + (targetMaxY - targetMinY)
				* (targetMaxY - targetMinY));
		int outputH = (int) Math.sqrt((tempX - targetMaxX) * (tempX - targetMaxX) + (tempY - targetMaxY)
				* (tempY - targetMaxY));

		Logger.logDebugWithTag("Image", "maxX - minX:" + outputW + ", maxY - minY:" + outputH);
		// Refills sourceMat from the bitmap given to setSourceBitmap, so detectPaperEdges must
		// have created sourceMat earlier.
		Utils.bitmapToMat(sourceBitmap, sourceMat);

		Mat srcPoints = ConvexHullUtil.sortedCornersMat(paperEdgeEstimation);
		Mat dstPoints = ConvexHullUtil.createRectangleCorners(outputW, outputH);

		// Maps the sorted source corners onto a rectangle of the computed size.
		Mat perspectiveMapping = Imgproc.getPerspectiveTransform(srcPoints, dstPoints);
		Mat result = new Mat(outputH, outputW, CvType.CV_8UC1);
		Imgproc.warpPerspective(sourceMat, result, perspectiveMapping, result.size());
		return result;
	}
	
	public void setSourceBitmap(Bitmap sourceBitmap) {
		this.sourceBitmap = sourceBitmap;
	}

}
