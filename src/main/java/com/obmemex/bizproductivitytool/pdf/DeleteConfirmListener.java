/*
 * Runs when the user confirms a PDF delete. When a network is available it sends a usage message.
 * It then deletes the local PDF and its JPEG thumbnail and removes the record through the
 * activity's pdfManager. If cloudRemoved is set it also starts a removal from the cloud account,
 * and it always reloads the list at the end.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;
import com.obmemex.bizproductivitytool.cloudlogin.CloudRemoveTask;
import com.obmemex.bizproductivitytool.cloudlogin.SendMessageTask;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.NetworkUtils;
import com.obmemex.bizproductivitytool.util.StorageUtil;

import java.io.File;

class DeleteConfirmListener implements
		android.content.DialogInterface.OnClickListener {
	final PDFMainActivity activity;
	/**
	 * When true, a CloudRemoveTask also removes the file from the account in activity.accountKey
	 * after the local delete.
	 */
	private final boolean cloudRemoved;
	private final long fileId;
	private final String fileName;
	/**
	 * The value "0" puts both files under the default path, and any other value puts them under
	 * the type path.
	 */
	private final String kind;
	private final PhotoRowItem2 item;

	DeleteConfirmListener(PDFMainActivity pdfmainactivity, String s,
			String s1, PhotoRowItem2 photorowitem2, long l, boolean flag) {
		activity = pdfmainactivity;
		kind = s;
		fileName = s1;
		item = photorowitem2;
		fileId = l;
		cloudRemoved = flag;
	}

	public void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.dismiss();
		if (NetworkUtils.isNetworkAvailable(activity)) {
			SendMessageTask sendmessagetask = new SendMessageTask(activity);
			sendmessagetask.execute(new String[] { "MobileOffice", "PDF", "Modify",
					"NORMAL", "", "", "", "" });
		}
		// s is the PDF path built from fileName. s1 is the thumbnail in the same folder, built
		// from the item title with its extension replaced. For example, title "report.pdf" gives
		// "report.jpg".
		String s;
		String s1;
		if (!kind.equals("0")) {
			s = (new StringBuilder()).append(StorageUtil.buildTypePath(222)).append(fileName).toString();
			s1 = (new StringBuilder()).append(StorageUtil.buildTypePath(222)).append(StorageUtil.getFileNameWithoutExtension(item.getTitle())).append(".jpg").toString();
		} else {
			s = (new StringBuilder()).append(StorageUtil.buildDefaultPath(222)).append(fileName).toString();
			s1 = (new StringBuilder()).append(StorageUtil.buildDefaultPath(222)).append(StorageUtil.getFileNameWithoutExtension(item.getTitle())).append(".jpg").toString();
		}
		Logger.logDebug((new StringBuilder()).append(" delFile=").append(s).toString());
		Logger.logDebug((new StringBuilder()).append("delThumb=").append(s1).toString());
		File file = new File(s);
		File file1 = new File(s1);
		// The results of delete are ignored, so a missing or undeletable file does not stop the
		// database delete or the reload.
		if (file.exists())
			file.delete();
		if (file1.exists())
			file1.delete();
		Logger.logDebug((new StringBuilder()).append("fileId =").append(fileId).toString());
		activity.pdfManager.deletePdf(fileId);
		Logger.logDebug((new StringBuilder()).append("removed =").append(cloudRemoved).toString());
		if (cloudRemoved) {
			Logger.logDebug((new StringBuilder()).append("item.getTitle() =").append(item.getTitle()).append("; cloudType=").append(activity.accountKey).toString());
			CloudRemoveTask cloudremovetask = new CloudRemoveTask(activity);
			// 10002 is the same type code that SavePdfTask passes to UploadTask when saving a PDF.
			cloudremovetask.start(10002, item.getTitle(),
					activity.accountKey);
		}
		// A null filter reloads the full list, this time without the deleted row.
		activity.loadDocuments(null);
	}
}
