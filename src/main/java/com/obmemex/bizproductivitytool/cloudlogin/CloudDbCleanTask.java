/*
 * Clears cloud-side sync state once after login, on a background thread. doInBackground passes its
 * arguments to cleanCloudDb. That method reads the stored account name and prepares either the
 * Dropbox singleton or a new CloudService2. If that account's check preference holds firstLaunch
 * as true, it resets the first-launch flag through PreferenceStore, then clears the Dropbox local
 * cache or stops and releases CloudService2 sync. Any exception is only logged, and the task
 * returns null in every case.
 */
package com.obmemex.bizproductivitytool.cloudlogin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.alrarex.bbiservice.service.CloudService2;
import com.alrarex.dropbox.service.DropboxService;
import com.alrarex.dropbox.service.DropboxSession;
import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.util.PreferenceStore;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.Logger;

public class CloudDbCleanTask extends AsyncTask {

	private Context context;

	private DropboxService dropboxService;

	private CloudService2 bbiService;

	public CloudDbCleanTask(Context context) {
		this.context = context;
	}

	protected String cleanCloudDb(String... params) {
		Logger.logWarningWithTag("BizProductivityTools", " clean cloud api db task start .. ");
		try {
			// An account name other than Dropbox or HKT matches neither branch, so no client is
			// set up and nothing is cleared.
			String accountType = CloudUtil.getAccountName(context);
			if (AppConstants.CLOUD_DROPBOX.equals(accountType)) {
				dropboxService = DropboxService.getInstance();
				dropboxService.setContext(context);
				dropboxService.setApi(DropboxSession.getSession());
			} else if (AppConstants.CLOUD_HKT.equals(accountType)) {
				bbiService = new CloudService2();
				bbiService.setContext(context);
			}
			if (accountType.equals(AppConstants.CLOUD_DROPBOX)) {
				SharedPreferences sp = context.getSharedPreferences(
						"cleanDropboxCloudDBCheck",
						Context.MODE_PRIVATE);
				// A missing key reads as false, so clearing happens only when firstLaunch was
				// stored as true in this preference file.
				if (sp != null ? sp.getBoolean("firstLaunch", false) : false) {
					PreferenceStore.setDropboxFirstLaunch(context, false);
					dropboxService.clearLocalCache();
				}
			} else if (accountType.equals(AppConstants.CLOUD_HKT)) {
				SharedPreferences sp = context.getSharedPreferences(
						"cleanHKTCloudDBCheck",
						Context.MODE_PRIVATE);
				if (sp != null ? sp.getBoolean("firstLaunch", false) : false) {
					PreferenceStore.setHktFirstLaunch(context, false);
					bbiService.stopSync();
					bbiService.releaseSync();
				}
			}
		} catch (Exception e) {
			Logger.logInfoWithTag("BizProductivityTools", " clean cloud api exception :"
					+ e.getMessage());
		}
		return null;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return cleanCloudDb((String[]) params);
	}

}
