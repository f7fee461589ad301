package com.obmemex.bizproductivitytool.pdf;

/**
 * Hides the indicator if it is shown.
 *
 */
class HideIndicatorRunnable implements Runnable {
	
	/** The outer CustomPDFReader instance */
	final CustomPDFReader reader;
	
	HideIndicatorRunnable(CustomPDFReader customPDFReader) {
		this.reader = customPDFReader;
	}

	@Override
	public void run() {
		if (reader.indicatorShown) {
			if (reader.indicator != null) {
				// Pending posts of hideIndicator are dropped so a hide does not run again later.
				reader.handler.removeCallbacks(reader.hideIndicator);
				reader.indicator.hide();
				reader.indicator = null;
			}
			// Cleared even when no indicator object exists, so the flag never stays set.
			reader.indicatorShown = false;
		}
	}
}
