/*
 * Renames a file inside a cloud folder on Dropbox or the BBI cloud in the background and reports
 * the result to a Handler as a Bundle. params are the folder path, the old name, the new name and
 * the cloud type. After a successful rename the cloud scan data is synced before the message is
 * sent.
 */
package com.obmemex.bizproductivitytool.cloudlogin;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alrarex.bbiservice.service.CloudService2;
import com.alrarex.bbiservice.util.BackgroundTask;
import com.alrarex.dropbox.service.DropboxService;
import com.alrarex.dropbox.service.DropboxSession;
import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.Logger;

public class CloudRenameTask extends BackgroundTask {
	private String cloudType;
	private String oldFileName = null;
	private String newFileName = null;
	private String folderPath = null;
	/**
	 * Must not be null: doInBackground sends its message to it unconditionally.
	 */
	private Handler handler;

	public CloudRenameTask(Context c, Handler handler) {
		super(c);
		this.handler = handler;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Each parameter is converted with toString, so a null or missing parameter throws before
		// any rename.
		this.folderPath = params[0].toString();
		this.oldFileName = params[1].toString();
		this.newFileName = params[2].toString();
		this.cloudType = params[3].toString();
		Logger.logWarning("redownload cloud flow task start ...");
		Logger.logWarning("folderPath [" + folderPath + "] oldFileName ["
				+ oldFileName + "] newFileName [" + newFileName + "]  cloudType [" + cloudType + "]");
		
		boolean result = false;
		
		if (AppConstants.CLOUD_TYPE_DROPBOX.equals(cloudType)) {
			dropboxService = DropboxService.getInstance();
			dropboxService.setContext(this.context);
			dropboxService.setApi(DropboxSession.getSession());
		} else if (AppConstants.CLOUD_TYPE_BBI.equals(cloudType)) {
			bbiService = new CloudService2();
			bbiService.setContext(this.context);
		}
		
		String errorMsg = null;
		try {
			// A cloud type that is neither Dropbox nor BBI sets result true, so it counts as
			// success and still triggers the sync.
			if (cloudType.equals(AppConstants.CLOUD_TYPE_DROPBOX))
				try {
					result = dropboxService.renameCloudFile(folderPath, oldFileName, newFileName);
				} catch (com.dropbox.client2.exception.DropboxException e) {
					Logger.logInfoWithTag("BizProductivityTools", " rename cloud file exception: "
							+ e.getMessage());
					errorMsg = e.getMessage();
				}
			else if (cloudType.equals(AppConstants.CLOUD_TYPE_BBI)) {
				try {
					result = bbiService.renameRemoteFile(folderPath, oldFileName, newFileName);
				} catch (Exception e ) {
					Logger.logInfoWithTag("BizProductivityTools", " rename cloud file exception: "
							+ e.getMessage());
					errorMsg = e.getMessage();
				}
			} else {
				result = true;
			}
		} catch (Exception e) {
			Logger.logInfo("rename cloud file exception: " + e.getMessage());
			errorMsg = e.getMessage();
		}
		
		if ( result ) {
			// The sync runs on the worker thread before the UI is told about the result.
			CloudUtil.syncCloudScan(cloudType, context, true, true);
		}
		
		/**	Define the Message to trigger the event**/
		Message msg = new Message();

		Bundle bundle = new Bundle();
		// The bundle always carries "result" and "isSuccess". On a failure with no error message,
		// "result" is overwritten with "rename failed" and no "description" is set.
		if (result) {
			bundle.putString("result", "success");
			bundle.putBoolean("isSuccess", true);
			bundle.putString("description", "success");
		} else {
			bundle.putString("result", "failed");
			bundle.putBoolean("isSuccess", false);
			if (errorMsg != null) {
				bundle.putString("description", errorMsg);
			} else {
				bundle.putString("result", "rename failed");
			}
		}
		msg.setData(bundle);
		// Posted from the worker thread; the Handler delivers it on its own thread.
		handler.sendMessage(msg);
		
		return null;
	}

	private DropboxService dropboxService;
	private CloudService2 bbiService;

	@Override
	protected void onPostExecute(final Object result) {

	}

}
