/*
 * Finds the paper outline in a bitmap through ImageTransformer, perspective-corrects the image to
 * that outline and writes the result as a JPEG. Corner lists travel in a scaled frame:
 * getScaledCorners maps pixel corners into an imageSize-wide frame, and transformAndSave maps them
 * back to the bitmap's width before correcting. Both save methods first hand the transformer the
 * bitmap to warp and only then call perspectiveCorrect, because the transformer holds that bitmap
 * as state between the two calls.
 */
package com.obmemex.bizproductivitytool.util;

import android.graphics.Bitmap;

import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.scanner.imageprocessing.ImageTransformer;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Point;

public class ImageCropper {
	private ImageTransformer transformer = new ImageTransformer();

	public String outputDir = StorageUtil.buildTypePath(111)
			+ AppConstants.SCAN_FOLDER;

	/**
	 * A positive fromImageRepo replaces the account-specific picture folder with the /default one;
	 * zero or negative keeps the initial value.
	 */
	public ImageCropper(int fromImageRepo) {
		if (fromImageRepo > 0)
			outputDir = StorageUtil.buildDefaultPath(111)
					+ AppConstants.SCAN_FOLDER;
	}

	public ArrayList getScaledCorners(Bitmap bitmap, int imageSize) {
		int oriWidth = bitmap.getWidth();
		List<Point> tmp = transformer.detectPaperEdges(bitmap);
		ArrayList corners = new ArrayList();
		for (int x = 0; x < tmp.size(); x++) {
			// Both axes are divided by the original width, which keeps the aspect ratio. Width
			// 2000, imageSize 500 and corner (1000, 800) give (250, 200).
			double X = tmp.get(x).x * imageSize / oriWidth;
			double Y = tmp.get(x).y * imageSize / oriWidth;
			corners.add(new Point(X, Y));
		}
		return corners;
	}

	public List detectCorners(Bitmap bitmap) {
		return transformer.detectPaperEdges(bitmap);
	}

	public void cropAndSave(Bitmap sourceBitmap, Bitmap returnbitmap,
			String filePath, String fileName)

	{
		int imgWidth = sourceBitmap.getWidth();
		int imgHeight = sourceBitmap.getHeight();
		// 1.Detect corner
		List<Point> returnPoints = detectCorners(sourceBitmap);
		List<Point> detectedCorners = new ArrayList<Point>();
		for (int x = 0; x < returnPoints.size(); x++) {
			// Detected coordinates are multiplied by four before warping returnbitmap, while the
			// target size stays that of sourceBitmap.
			double X = returnPoints.get(x).x * 4;
			double Y = returnPoints.get(x).y * 4;
			detectedCorners.add(new Point(X, Y));
		}
		// 2.Crop Image
		transformer.setSourceBitmap(returnbitmap);
		Mat dst = transformer.perspectiveCorrect(imgWidth, imgHeight,
				detectedCorners);
		// 3.Out put cropped image
		int resultWidth = (int) dst.size().width;
		int resultHeight = (int) dst.size().height;

		// Utils.matToBitmap needs a bitmap the same size as the Mat, so the bitmap takes dst's
		// dimensions.
		Bitmap focusedBitmap = Bitmap.createBitmap(resultWidth, resultHeight,
				Bitmap.Config.ARGB_8888);

		Utils.matToBitmap(dst, focusedBitmap);

		BitmapUtil.saveJpeg(focusedBitmap,
				new StringBuilder(outputDir).append(filePath).append("/cropped")
						.toString(), fileName);

	}

	public void transformAndSave(Bitmap croppedBitmap, List corners,
			int imageSize, String filePath, String fileName)

	{
		int imgWidth = croppedBitmap.getWidth();
		int imgHeight = croppedBitmap.getHeight();
		// 1.Scale the given corners to the bitmap size
		List<Point> detectedCorners = new ArrayList<Point>();
		for (int x = 0; x < corners.size(); x++) {
			// Reverses getScaledCorners: imageSize 500, width 2000 and corner (250, 200) map back
			// to (1000, 800).
			double X = ((Point) corners.get(x)).x * imgWidth / imageSize;
			double Y = ((Point) corners.get(x)).y * imgWidth / imageSize;
			detectedCorners.add(new Point(X, Y));
		}
		Logger.logDebugWithTag("Image", "confirmedCorners: "
				+ detectedCorners.size());
		// 2.Crop Image
		Logger.logDebugWithTag("Image", "Image to be transform, weight: "
				+ imgWidth + ", height: " + imgHeight);
		transformer.setSourceBitmap(croppedBitmap);
		Mat dst = transformer.perspectiveCorrect(imgWidth, imgHeight,
				detectedCorners);
		// 3.Out put cropped image
		int resultWidth = (int) dst.size().width;
		int resultHeight = (int) dst.size().height;

		Bitmap transformedBitmap = Bitmap.createBitmap(resultWidth,
				resultHeight, Bitmap.Config.ARGB_8888);

		Utils.matToBitmap(dst, transformedBitmap);

		// Output lands in outputDir + filePath + "/cropped" under fileName, the same folder
		// cropAndSave writes to.
		BitmapUtil.saveJpeg(transformedBitmap,
				new StringBuilder(outputDir).append(filePath).append("/cropped")
						.toString(), fileName);

	}
}
