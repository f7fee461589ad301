/*
 * Turns BrowseCloudRoot's raw cloudEntries into FileListEntry items and shows them in the root's
 * list. onPreExecute hides the loading view and opens a progress dialog on the UI thread.
 * buildCloudItems then does the conversion in the background, and showCloudItems installs a new
 * CloudItemAdapter and closes the dialog.
 */
package com.obmemex.bizproductivitytool;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.obmemex.bizproductivitytool.beans.FileListEntry;

import java.util.Iterator;

class LoadCloudItemsTask extends AsyncTask
{

	LoadCloudItemsTask(BrowseCloudRoot browseCloudRoot)
	{
		super();
		this.browseCloudRoot = browseCloudRoot;
	}

	protected Void buildCloudItems(Object params[])
	{
		if (browseCloudRoot.cloudEntries != null && browseCloudRoot.cloudEntries.size() > 0)
		{
			com.cloud.storage.model.CloudEntry cloudEntry;
			// Each entry is appended to cloudItems, in the iteration order of cloudEntries,
			// without clearing the list first.
			for (Iterator iterator = browseCloudRoot.cloudEntries.iterator(); iterator.hasNext(); browseCloudRoot.cloudItems.add(new FileListEntry(
					cloudEntry)))
				cloudEntry = (com.cloud.storage.model.CloudEntry) iterator.next();

		} else
		{
			return null;
		}
		return null;
	}

	@Override
	protected Object doInBackground(Object params[])
	{
		return buildCloudItems(params);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		showCloudItems((Void) result);
	}

	protected void onPreExecute()
	{
		// 4 is View.INVISIBLE, so the loading view keeps its space in the layout.
		browseCloudRoot.loadingView.setVisibility(4);
		// If a dialog from an earlier load is still held, no second one is opened.
		if (browseCloudRoot.progressDialog == null)
		{
			browseCloudRoot.progressDialog = new ProgressDialog(browseCloudRoot.context);
			browseCloudRoot.progressDialog.setMessage(browseCloudRoot.context.getString(R.string.progress_dialog_loading));
			browseCloudRoot.progressDialog.setIndeterminate(false);
			browseCloudRoot.progressDialog.setCanceledOnTouchOutside(false);
			browseCloudRoot.progressDialog.show();
		}
		super.onPreExecute();
	}

	protected void showCloudItems(Void result)
	{
		if (browseCloudRoot.cloudItems != null)
		{
			browseCloudRoot.cloudItemAdapter = new CloudItemAdapter(browseCloudRoot, browseCloudRoot.context, browseCloudRoot.cloudItems);
			if (browseCloudRoot.cloudItemAdapter != null)
				browseCloudRoot.setListAdapter(browseCloudRoot.cloudItemAdapter);
		}
		if (browseCloudRoot.progressDialog != null)
		{
			browseCloudRoot.progressDialog.dismiss();
			// Clearing the field lets the next onPreExecute create and show a fresh dialog.
			browseCloudRoot.progressDialog = null;
		}
		super.onPostExecute(result);
	}

	final BrowseCloudRoot browseCloudRoot;
}
