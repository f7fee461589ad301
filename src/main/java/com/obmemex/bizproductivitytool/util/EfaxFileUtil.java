package com.obmemex.bizproductivitytool.util;

/**
 * After a fax is downloaded, its first page becomes the "<name>.jpg" thumbnail beside it, which
 * the fax list (EfaxListAdapter) shows.
 */
public class EfaxFileUtil {
	public static void processDownloadedFile(String dirPath, String fileName) {
		BitmapUtil.renderPdfThumbnail(dirPath, fileName);
	}
}
