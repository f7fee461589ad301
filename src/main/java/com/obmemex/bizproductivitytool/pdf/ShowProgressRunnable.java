/*
 * Runnable that PdfSaveProgress posts, which shows the owner's progress dialog when the handler
 * runs it.
 */
package com.obmemex.bizproductivitytool.pdf;

class ShowProgressRunnable implements Runnable {
	final PdfSaveProgress owner;

	ShowProgressRunnable(PdfSaveProgress pdfsaveprogress) {
		owner = pdfsaveprogress;
	}

	public void run() {
		owner.progressDialog.show();
	}
}
