/*
 * Deletes one scan folder, PDF or snap file from this device's area on Dropbox or the BBI cloud in
 * the background. params carry a numeric request id that picks the kind of item, the file name and
 * the cloud type. The matching service is given the shared TransferStatusHandler, then the delete
 * call for that kind runs. The outcome is only logged; nothing is returned or posted when the task
 * ends.
 */
package com.obmemex.bizproductivitytool.cloudlogin;

import android.content.Context;

import com.alrarex.bbiservice.service.CloudService2;
import com.alrarex.bbiservice.util.BackgroundTask;
import com.alrarex.dropbox.service.DropboxService;
import com.alrarex.dropbox.service.DropboxSession;
import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.database.PdfRowItemListService;
import com.obmemex.bizproductivitytool.database.ScanRowItemListService;
import com.obmemex.bizproductivitytool.util.DeviceInfo;
import com.obmemex.bizproductivitytool.util.Logger;

public class CloudRemoveTask extends BackgroundTask {
	/**
	 * Static, so it holds the id of the most recent request across all instances; cloudType below
	 * is static too.
	 */
	public static int requestId;
	private static String cloudType;
	private Context context;
	private TransferStatusHandler cloudHelper;

	String fileName = "";

	PdfRowItemListService fileRecords;
	ScanRowItemListService folderRecords;

	public CloudRemoveTask(Context context) {
		super(context);
		this.context = context;
		fileRecords = new PdfRowItemListService(this.context);
		folderRecords = new ScanRowItemListService(this.context);

		// The shared singleton gets this context and is handed to each service as its handler.
		cloudHelper = TransferStatusHandler.getInstance();
		cloudHelper.setContext(context);
	}

	private DropboxService dropboxService;
	private CloudService2 bbiService;

	@Override
	protected Object doInBackground(Object... params) {
		boolean result = false;
		// A non-numeric first parameter throws here, before the try block.
		Integer id = Integer.parseInt(params[0].toString());
		String deviceid = DeviceInfo
				.getDeviceIdentifier(context);
		fileName = params[1].toString();
		cloudType = params[2].toString();
		this.requestId = id;

		Logger.logWarning("remove cloud task start ...");
		Logger.logDebug("id [" + id + "] device [" + deviceid + "] filename["
				+ fileName + "]");

		// An unknown cloud type configures neither service, so no case below changes result and
		// the task logs failure.
		if (AppConstants.CLOUD_TYPE_DROPBOX.equals(cloudType)) {
			dropboxService = DropboxService.getInstance();
			dropboxService.setContext(context);
			dropboxService.setHandler(cloudHelper);
			dropboxService.setApi(DropboxSession.getSession());

		} else if (AppConstants.CLOUD_TYPE_BBI.equals(cloudType)) {
			bbiService = new CloudService2();
			bbiService.setContext(context);
			bbiService.setHandler(cloudHelper);
		}

		try {
			// The two services take their arguments in opposite order: Dropbox takes the file name
			// then the device id, BBI takes the device id then the file name. Ids other than the
			// three cases leave result false.
			switch (id) {
			case 10001: // scan folder
				if (AppConstants.CLOUD_TYPE_DROPBOX.equals(cloudType))
					result = dropboxService.removeScanGroup(fileName, deviceid);
				else if (AppConstants.CLOUD_TYPE_BBI.equals(cloudType))
					result = bbiService.deleteScanFile(deviceid, fileName);

				break;
			case 10002: // pdf file
				if (AppConstants.CLOUD_TYPE_DROPBOX.equals(cloudType))
					result = dropboxService.removePdfFile(fileName, deviceid);
				else if (AppConstants.CLOUD_TYPE_BBI.equals(cloudType))
					result = bbiService.deletePdfFile(deviceid, fileName);
				break;
			case 10003: // snap file
				if (AppConstants.CLOUD_TYPE_DROPBOX.equals(cloudType))
					result = dropboxService.removeSnapFile(fileName, deviceid);
				else if (AppConstants.CLOUD_TYPE_BBI.equals(cloudType))
					result = bbiService.deleteSnapFile(deviceid, fileName);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// Any exception is only logged, and result stays false.
			Logger.logInfo("RemoveCloudFileTask exception: " + e.getMessage());
		}

		if (result) {
			Logger.logDebugWithTag("BizProductivityTools",
					"Remove cloud files success");
		} else {
			Logger.logDebugWithTag("BizProductivityTools",
					"Remove cloud files failed");
		}

		return null;
	}

	@Override
	protected void onPostExecute(final Object result) {
	}
}
