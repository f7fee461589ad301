package com.obmemex.bizproductivitytool.efax;

import android.os.AsyncTask;

/**
 * Reloads the mailbox quota and the folder's fax list in the background, then updates the title and
 * hides the refresh panel. params[0] is the folder key.
 */
class EfaxRefreshTask extends AsyncTask<String, Object, Object> {
	final EFaxMainActivity activity;

	EfaxRefreshTask(EFaxMainActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(String... params) {
		EFaxMainActivity.reconnectImap(activity, activity.host1, activity.host2, activity.userSettings);
		EFaxMainActivity.loadEfaxList(activity, params[0]);
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		activity.refreshing = false;
		activity.updateHeaderTitle();
		activity.runOnUiThread(new PullPanelRunnable(activity, "HIDING", 0));
	}
}
