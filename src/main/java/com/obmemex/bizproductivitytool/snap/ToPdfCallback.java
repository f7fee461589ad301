package com.obmemex.bizproductivitytool.snap;

import android.os.Handler;
import android.os.Message;

/**
 * Result of the storage check before a PDF export: "true" saves (with upload) and exports,
 * otherwise the no-memory dialog offers a local export.
 */
class ToPdfCallback extends Handler {

	final SnapPhotoPreviewActivity activity;

	ToPdfCallback(SnapPhotoPreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		String result = msg.getData().getString("value");

		if (result != null && result.equals("true")) {
			activity.exportPdf(false);
		} else {
			activity.showNoCloudMemorySaveDialog();
		}
	}
}
