/*
 * Dialog click handler that closes the dialog and puts one row item back into the activity's list
 * adapter at a fixed position, unless the adapter already holds it.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;

class AddItemListener implements android.content.DialogInterface.OnClickListener {
	final PDFMainActivity activity;
	private final PhotoRowItem2 item;
	private final int position;

	AddItemListener(PDFMainActivity pdfmainactivity, PhotoRowItem2 photorowitem2, int i) {
		activity = pdfmainactivity;
		item = photorowitem2;
		position = i;
	}

	public void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.dismiss();
		// getPosition returns a negative index only when the item is absent, so a repeated click
		// cannot insert it twice.
		if (activity.adapter.getPosition(item) < 0)
			activity.adapter.insert(item, position);
	}
}
