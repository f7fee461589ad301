package com.obmemex.bizproductivitytool.pdf;

import com.radaee.a.c;
import com.radaee.pdf.g;

/**
 *  Callbacks from the PDF reader
 */
public interface PdfReaderCallback {
	/**
	 * Called when another page is shown.
	 * 
	 * @param pageIndex
	 *            The page index.
	 */
	void onPageChanged(int pageIndex);

	/**
	 * Called when an annotation changed.
	 * 
	 * @param annotation
	 *            The annotation.
	 * @param page
	 *            The page.
	 */
	void onAnnotationChanged(c annotation, g page);

	/**
	 * Called when the PDF path changed.
	 * 
	 * @param path
	 *            The path.
	 */
	void onPathChanged(String path);

	/**
	 * Called when the PDF selection changed.
	 * 
	 * @param rect
	 *            The rectangle.
	 * @param caption
	 *            The caption.
	 */
	void onSelectionChanged(int[] rect, String caption);

	/**
	 * Called when an item is removed
	 */
	void onItemRemoved(String recordName);

	/**
	 * Called when page is removed
	 */
	void onPageRemoved(int currPageIndex);

	/**
	 * Called when the marking is finished
	 */
	void onMarkingFinished();

	/**
	 * Called when a value changed
	 */
	void onValueChanged(String value);

	/**
	 * Called when the current page index is updated
	 */
	void onPageIndexUpdated(int currPageIndex);

	/**
	 * Called to refresh
	 */
	void onRefresh();

	/**
	 * Called when the name field changed
	 */
	void onNameChanged(String value);

	/**
	 * Called when the edit ended
	 */
	void onEditEnded();

	/**
	 * Called when the note field changed
	 */
	void onNoteChanged(String value);

	/**
	 * Called on close
	 */
	void onClose();
}
