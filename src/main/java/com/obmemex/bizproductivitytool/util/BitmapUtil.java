package com.obmemex.bizproductivitytool.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.obmemex.bizproductivitytool.AppConstants;
import com.radaee.pdf.Document;
import com.radaee.pdf.Page;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Loading, scaling and saving of the app's images. Loaders return null for a missing or unreadable
 * file.
 */
public class BitmapUtil {
	// A4 at 150 dpi, in pixels.
	private static final int A4_SHORT_SIDE = 1240;
	private static final int A4_LONG_SIDE = 1754;

	private static String lastSavedPath;

	public static String getLastSavedPath() {
		return lastSavedPath;
	}

	public static void setLastSavedPath(String path) {
		lastSavedPath = path;
	}

	// Writes dir/fileName as JPEG (dir is created) and remembers the path; null after a failure.
	public static void saveJpeg(Bitmap bitmap, String dir, String fileName) {
		File file = new File(dir, fileName);
		lastSavedPath = null;
		try {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			lastSavedPath = file.getPath();
		} catch (Exception e) {
			Logger.logError("BitmapUtil", "saveJpeg " + file + ": " + e);
		}
	}

	// Decodes at a power-of-two sample size that keeps the image at least maxWidth x maxHeight.
	private static Bitmap decodeAtLeast(String path, int maxWidth, int maxHeight) {
		if (path == null)
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return null;
		int sample = 1;
		while (options.outWidth / (sample * 2) >= maxWidth
				&& options.outHeight / (sample * 2) >= maxHeight)
			sample *= 2;
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	// Scales down (filtered) to fit maxWidth x maxHeight, keeping the aspect ratio.
	private static Bitmap fitInto(Bitmap bitmap, int maxWidth, int maxHeight) {
		if (bitmap == null)
			return null;
		float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		if (scale >= 1f)
			return bitmap;
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), true);
	}

	public static Bitmap loadFilteredThumbnail(String path, Context context) {
		int size = AppConstants.THUMBNAIL_SIZE;
		return fitInto(decodeAtLeast(path, size, size), size, size);
	}

	public static Bitmap loadScreenSizedBitmap(Context context, String path) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return decodeAtLeast(path, metrics.widthPixels, metrics.heightPixels);
	}

	public static Bitmap loadA4SizedBitmap(Context context, String path) {
		Bitmap bitmap = decodeAtLeast(path, A4_SHORT_SIDE, A4_SHORT_SIDE);
		if (bitmap != null && bitmap.getWidth() > bitmap.getHeight())
			return fitInto(bitmap, A4_LONG_SIDE, A4_SHORT_SIDE);
		return fitInto(bitmap, A4_SHORT_SIDE, A4_LONG_SIDE);
	}

	// A quarter of the width and height; ImageCropper scales the corners found on it back by 4.
	public static Bitmap loadSubsampledBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 4;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap loadThumbnail(String path, int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap makeThumbnail(Bitmap bitmap, int factor) {
		if (bitmap == null)
			return null;
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / factor),
				Math.max(1, bitmap.getHeight() / factor), true);
	}

	public static Bitmap addBlackBorder(Bitmap bitmap, int border) {
		Bitmap bordered = Bitmap.createBitmap(bitmap.getWidth() + 2 * border,
				bitmap.getHeight() + 2 * border, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bordered);
		canvas.drawColor(Color.BLACK);
		canvas.drawBitmap(bitmap, border, border, null);
		return bordered;
	}

	public static Bitmap getVideoThumbnail(String path) {
		return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
	}

	// Rotates the JPEG at path by degree and writes it back in place.
	public static void rotateAndSaveBitmap(Activity activity, String path, int degree) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null)
			return;
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		File file = new File(path);
		saveJpeg(rotated, file.getParent(), file.getName());
		if (rotated != bitmap)
			bitmap.recycle();
	}

	// Width in pixels of the text drawn with a default Paint.
	public static int measureTextWidth(String text) {
		return (int) Math.ceil(new Paint().measureText(text));
	}

	// Thumbnail of a PDF in the PDF folder, as the PDF list reads it.
	public static void renderPdfFirstPageGray(String pdfFileName) {
		renderPdfThumbnail(StorageUtil.buildTypePath(222), pdfFileName);
	}

	/**
	 * Renders page 1 of dir/pdfFileName, fitted on a light-gray THUMBNAIL_SIZE square like the PDF
	 * screens' thumbnails, and saves it as dir/<name without extension>.jpg.
	 */
	static void renderPdfThumbnail(String dir, String pdfFileName) {
		Document document = new Document();
		if (document.a(new File(dir, pdfFileName).getPath(), null) != 0)
			return;
		int size = AppConstants.THUMBNAIL_SIZE;
		Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xffcccccc);
		try {
			Page page = document.a(0);
			float width = document.b(0);
			float height = document.c(0);
			float scale = Math.min(size / width, size / height);
			if (!page.a(bmp)) {
				Paint paint = new Paint();
				paint.setARGB(255, 255, 255, 255);
				new Canvas(bmp).drawRect((size - width * scale) / 2, (size - height * scale) / 2,
						(size + width * scale) / 2, (size + height * scale) / 2, paint);
				// The negative y scale turns PDF's upward y axis into the bitmap's rows.
				com.radaee.pdf.Matrix m = new com.radaee.pdf.Matrix(scale, -scale,
						(size - width * scale) / 2, (size + height * scale) / 2);
				page.a(bmp, m);
				m.a();
				if (!page.c())
					bmp = null;
			}
		} catch (Exception e) {
			bmp = null;
		}
		document.b();
		if (bmp != null)
			saveJpeg(bmp, dir, StorageUtil.getFileNameWithoutExtension(pdfFileName) + ".jpg");
	}
}
