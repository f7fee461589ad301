package com.obmemex.bizproductivitytool.pdf;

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

import java.util.ArrayList;
import java.util.List;

/**
 * Async task for loading the content of a cloud directory.
 */

class CloudListLoader extends AsyncTask<String, Void, Void> {
	/** The outer BrowseCloudPDF instance */
	final BrowseCloudPDF pdf;
	/**
	 * Set only when listing throws; showResult then shows a toast and leaves the list and path
	 * label as they were.
	 */
	private boolean failed = false;
	/** Entries built in the background, added to the shared list on the UI thread. */
	private final List<FileListEntry> loaded = new ArrayList<FileListEntry>();

	CloudListLoader(BrowseCloudPDF browseCloudPDF) {
		this.pdf = browseCloudPDF;
	}

	/**
	 * Entry for the async task.
	 */
	protected Void loadFiles(String... path) {
		// Only the first argument is read, so execute must be given at least one path.
		String dirPath = path[0];
		// Stays null for a cloud type other than Dropbox or Org, which is handled like an empty
		// listing.
		List<CloudEntry> entries = null;

		try {
			Logger.logDebugWithTag("BizProductivityTools", "****cloud Type ["
					+ pdf.cloudType + "]");
			/*
			 * Dropbox account linked
			 */
			if (AppConstants.CLOUD_TYPE_DROPBOX.equals(pdf.cloudType)) {
				pdf.dropboxService.setApi(DropboxSession
						.getSession());
				entries = pdf.dropboxService.listFiles(dirPath);
			}
			/*
			 * Org Cloud account linked
			 */
			else if (AppConstants.CLOUD_TYPE_BBI.equals(pdf.cloudType)) {
				entries = pdf.bbiService.listFiles(dirPath, 0, 0);
			}
		} catch (Exception e) {
			Logger.logDebug("excepton error message :  " + e.getMessage());
			failed = true;
			entries = null;
		}

		// Filtering runs only on a non-empty result. Folders are kept, followed by the PDF files.
		if (entries != null && entries.size() > 0) {
			List<CloudEntry> pdfEntries = CloudEntryFilter.filterByExtension(entries, ".pdf");
			entries = CloudEntryFilter.filterFolders(entries);
			entries.addAll(pdfEntries);
		}

		// Checked again because the filter can leave the list empty.
		if (entries != null && entries.size() > 0) {
			/* Add paths of up/parent directory */

			CloudEntry sampleEntry = (CloudEntry) entries.get(0);
			// The first entry's parent stands for the whole directory; no up entry is added at the
			// root or when parentPath is null.
			if (!pdf.rootPath.equals(sampleEntry.parentPath)
					&& sampleEntry.parentPath != null) {
				CloudEntry item = new CloudEntry();

				item.parentPath = sampleEntry.parentPath;
				item.isFolder = true;
				// Cuts at the last slash: parentPath "/a/b" gives path "/a".
				item.path = sampleEntry.parentPath.substring(0,
						sampleEntry.parentPath.lastIndexOf("/"));

				Logger.logDebugWithTag("BizProductivityTools",
						"item parentPath===" + item.parentPath);
				Logger.logDebugWithTag("BizProductivityTools", "currentPath==="
						+ item.path);

				// Inserted at index 0 so the up entry heads the list.
				loaded.add(0, new FileListEntry(item, true));
			}

			/* Add other items */
			for (CloudEntry entry : entries) {
				loaded.add(new FileListEntry(entry));
			}
		} else {
			// Empty or filtered-out listings are left to showResult, which adds the up entry and
			// shows the empty view; a failed one gets only the toast.
			pdf.refreshPending = true;
		}
		return null;
	}

	/**
	 * Show result in UI thread.
	 * 
	 * @param result
	 */
	protected void showResult(Void result) {
		if (failed) {
			pdf.refreshPending = false;
			if (pdf.loadingDialog != null) {
				pdf.loadingDialog.dismiss();
				pdf.loadingDialog = null;
			}
			Toast.makeText(pdf, "System busy,please try later",
					Toast.LENGTH_SHORT).show();
		} else {
			if (!loaded.isEmpty()) {
				pdf.fileList.addAll(loaded);
			}

			if (pdf.refreshPending) {
				// Below the root an up entry is still added so an empty directory can be left;
				// currentPath "/a/b" gives path "/a".
				if (!pdf.rootPath.equals(pdf.currentPath)) {
					/* Add paths of up/parent directory */
					String parentDir = pdf.getParentPath(pdf.currentPath);
					CloudEntry item = new CloudEntry();
					item.parentPath = parentDir;
					item.isFolder = true;
					item.path = pdf.currentPath.substring(0,
							pdf.currentPath.lastIndexOf("/"));
					pdf.fileList.add(new FileListEntry(item, true));
					pdf.fileListAdapter.updateItems(pdf.fileList);

				}
				pdf.emptyDirView.setVisibility(View.VISIBLE);
				pdf.refreshPending = false;
			}

			if (pdf.fileList != null) {
				// A new adapter is made on every load rather than reusing the existing one.
				pdf.fileListAdapter = new CloudPdfAdapter(pdf, pdf.context,
						pdf.fileList);
				if (pdf.fileListAdapter != null) {
					pdf.setListAdapter(pdf.fileListAdapter);
				}
			}

			/* Update current path info */
			if (pdf.rootPath.equals(pdf.currentPath)) {
				pdf.currentDirView.setText("/CLOUD/");
			} else {
				// Dropbox prefixes "/CLOUD", so "/docs" becomes "/CLOUD/docs"; Org and personal
				// replace rootPath, so "/r/x" with root "/r" becomes "/CLOUD/x".
				String cloudPath = null;
				if (AppConstants.CLOUD_TYPE_DROPBOX.equals(pdf.cloudType)) {
					cloudPath = "/CLOUD" + pdf.currentPath;
				} else if (AppConstants.CLOUD_TYPE_BBI.equals(pdf.cloudType)) {
					cloudPath = pdf.currentPath.replace(pdf.rootPath, "/CLOUD");
				} else if (AppConstants.CLOUD_TYPE_PERSONAL.equals(pdf.cloudType)) {
					cloudPath = pdf.currentPath.replace(pdf.rootPath, "/CLOUD");
				}
				pdf.currentDirView.setText(cloudPath);
			}

			/* Dismiss progress */
			if (pdf.loadingDialog != null) {
				pdf.loadingDialog.dismiss();
				pdf.loadingDialog = null;
			}

			super.onPostExecute(result);
		}
	}

	@Override
	protected Void doInBackground(String... path) {
		return this.loadFiles(path);
	}

	@Override
	protected void onPostExecute(Void result) {
		this.showResult(result);
	}

	@Override
	protected void onPreExecute() {
		// Hidden until the result decides whether the directory is empty.
		pdf.emptyDirView.setVisibility(View.INVISIBLE);

		// A dialog still showing from an earlier load is reused rather than stacked.
		if (pdf.loadingDialog == null) {
			pdf.loadingDialog = new ProgressDialog(pdf.context);
			pdf.loadingDialog.setMessage(pdf.context
					.getString(R.string.progress_dialog_loading));
			pdf.loadingDialog.setIndeterminate(false);
			pdf.loadingDialog.setCanceledOnTouchOutside(false);
			pdf.loadingDialog.show();
		}

		super.onPreExecute();
	}
}
