/*
 * Loads one cloud folder listing in the background and fills BrowseCloudScan's list.
 * doInBackground lists the path through the Dropbox or BBI service chosen by scan.accountType,
 * keeps folders followed by .jpg files, adds an up entry outside the root, and appends everything
 * to scan.items. onPostExecute builds a new CloudFileListAdapter over scan.items, updates the path
 * label and dismisses the progress dialog opened in onPreExecute. scan.loading doubles as the flag
 * for an empty listing.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.cloud.storage.model.CloudEntry;
import com.cloud.storage.util.CloudEntryFilter;
import com.alrarex.dropbox.service.DropboxSession;
import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.beans.FileListEntry;
import com.obmemex.bizproductivitytool.util.Logger;

import java.util.Iterator;
import java.util.List;

class CloudListLoadTask extends AsyncTask<String, Void, Void> {
	final BrowseCloudScan scan;

	/**
	 * Set on the background thread when listing throws; read on the UI thread to show a toast
	 * instead of the list.
	 */
	private boolean failed = false;

	CloudListLoadTask(final BrowseCloudScan scan) {
		this.scan = scan;
	}

	protected Void loadCloudList(final String... arg0) {
		// Only the first argument is used, as the folder path to list.
		final String path = arg0[0];
		List result = null;

		try {
			// Any other account type leaves result null, which takes the empty-listing branch.
			if (AppConstants.DROPBOX_ACCOUNT.equals(scan.accountType)) {
				scan.dropboxService
						.setApi(DropboxSession.getSession());
				result = scan.dropboxService.listFiles(path);
			} else if (AppConstants.BBI_ACCOUNT.equals(scan.accountType)) {
				result = scan.bbiService.listFiles(path, 0, 0);
			}
		} catch (Exception e) {
			Logger.logDebug("excepton error message :  "+e.getMessage());
			failed = true;
		}

		// Folders are kept, followed by the ".jpg" files.
		if (null != result && result.size() > 0) {
			// The extension filter must run on the full list before result is replaced by the
			// folder-only list, which then gets the .jpg entries appended.
			List jpgEntries = CloudEntryFilter.filterByExtension(result, ".jpg");
			result = CloudEntryFilter.filterFolders(result);
			result.addAll(jpgEntries);
		}

		if (null != result && result.size() > 0) {
			// The first entry's parentPath stands for the folder of the whole listing.
			CloudEntry cloudEntry = (CloudEntry) result.get(0);
			// add / apply root-up when in-non-root directory.
			if (!scan.rootPath.equals(cloudEntry.parentPath)) {

				if (cloudEntry.parentPath != null) {
					CloudEntry item = new CloudEntry();
					item.parentPath = cloudEntry.parentPath;
					item.isFolder = true;
					// Drops the last path segment, e.g. parentPath /a/b/c gives /a/b as the folder
					// to go up to.
					item.path = cloudEntry.parentPath.substring(0,
							cloudEntry.parentPath.lastIndexOf("/"));
					item.linkPath = cloudEntry.linkPath;
					Logger.logDebugWithTag("BizProductivityTools", "item parentPath==="+item.parentPath);
					Logger.logDebugWithTag("BizProductivityTools", "currentPath==="+item.path);
					FileListEntry rootparetDir = new FileListEntry(item, true);
					// Inserted at index 0 so the up entry precedes the listed entries; scan.items
					// is appended to here, not cleared.
					scan.items.add(0, rootparetDir);
				}
			}
			// add the loaded entries
			for (final Iterator iter = result.iterator(); iter.hasNext();) {
				CloudEntry element = (CloudEntry) iter.next();
				scan.items.add(new FileListEntry(element));
			}
		} else {
			// Also reached after a failure, since result stays null then; showResult resets the
			// flag in that case.
			scan.loading = true;
		}
		return null;

	}

	protected void showResult(final Void arg) {
		if (failed) {
			if (scan.dialog != null) {
				scan.dialog.dismiss();
				scan.dialog = null;
			}
			// The failure branch skips the adapter, the path label and super.onPostExecute.
			Toast.makeText(scan, "System busy,please try later", Toast.LENGTH_SHORT).show();
			scan.loading = false;
		} else {
			if (scan.loading) {
				// An empty non-root folder still gets an up entry so the user can leave; setItems
				// refreshes the old adapter, which is replaced just below.
				if ( scan.rootPath != null && scan.currentPath != null &&  !scan.rootPath.equals(scan.currentPath)) {
					final String parentPath = scan.parentPath(scan.currentPath);
					CloudEntry item = new CloudEntry();
					item.parentPath = parentPath;
					item.isFolder = true;
					// E.g. currentPath /x/y yields /x.
					item.path = scan.currentPath.substring(0,scan.currentPath.lastIndexOf("/"));
					FileListEntry rootparetDir = new FileListEntry(item, true);
					scan.items.add(rootparetDir);
					scan.adapter.setItems(scan.items);
				}
				scan.emptyDirView.setVisibility(View.VISIBLE);
				scan.loading = false;
			}
			if (null != scan.items) {
				// A fresh adapter is built on every load, which also resets scan.viewMode to 0.
				scan.adapter = new CloudFileListAdapter(scan,scan.context, scan.items);
				if (null != scan.adapter) {
					scan.setListAdapter(scan.adapter);
				}
			}
			
			// back to /
			if (scan.rootPath.equals(scan.currentPath)) {
				scan.currentDirView.setText("/CLOUD/");
			} else {
				String showPath = null;
				if(AppConstants.DROPBOX_ACCOUNT.equals(scan.accountType)){
					// Dropbox paths get /CLOUD prefixed, while BBI and other accounts swap the
					// root prefix for /CLOUD, e.g. root /r and path /r/a show /CLOUD/a; any other
					// account type leaves showPath null.
					showPath = "/CLOUD" + scan.currentPath;
				}else if(AppConstants.BBI_ACCOUNT.equals(scan.accountType)){
					showPath = scan.currentPath.replace(scan.rootPath,"/CLOUD");
				}else if(AppConstants.OTHER_ACCOUNT.equals(scan.accountType)){
					showPath = scan.currentPath.replace(scan.rootPath,"/CLOUD");
				}
				scan.currentDirView.setText(showPath);
			}

			if (scan.dialog != null) {
				scan.dialog.dismiss();
				scan.dialog = null;
			}
			super.onPostExecute(arg);
		}
	}

	@Override
	protected Void doInBackground(final String... params) {
		return loadCloudList(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		showResult(result);
	}

	@Override
	protected void onPreExecute() {

		scan.emptyDirView.setVisibility(View.INVISIBLE);

		// A dialog already stored on scan is reused rather than stacked; showResult clears the
		// field after dismissing it.
		if (scan.dialog == null) {
			scan.dialog = new ProgressDialog(scan.context);
			scan.dialog.setMessage((scan.context.getString(R.string.progress_dialog_loading)));
			scan.dialog.setIndeterminate(false);
			scan.dialog.setCanceledOnTouchOutside(false);
			scan.dialog.show();
		}
		super.onPreExecute();
	}
}
