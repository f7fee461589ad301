package com.obmemex.bizproductivitytool.efax;

/**
 * Posted to the UI thread by loadEfaxList: shows the freshly cached list of the folder on screen.
 */
class EfaxListUpdater implements Runnable {
	final EFaxMainActivity activity;

	EfaxListUpdater(EFaxMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.showEfaxList();
	}
}
