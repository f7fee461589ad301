/*
 * Loads one cloud folder off the UI thread into the owning CopyDirectoryFragment. onPreExecute
 * hides the empty view and shows a loading dialog unless one already exists. doInBackground lists
 * the path through the fragment's fileService, filters the result and appends the entries to
 * fragment.items. applyResult handles the empty case, installs a new adapter over the items and
 * dismisses the dialog. Callers must give the fragment a fresh items list before execute(),
 * because entries are only appended.
 */
package com.obmemex.bizproductivitytool.settings;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;

import com.cloud.storage.model.CloudEntry;
import com.cloud.storage.util.CloudEntryFilter;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.beans.FileListEntry;
import com.obmemex.bizproductivitytool.util.Logger;

import java.util.List;

class LoadDirectoryTask extends AsyncTask<String, Void, Void> {

	final CopyDirectoryFragment fragment;

	LoadDirectoryTask(CopyDirectoryFragment subFragment) {
		this.fragment = subFragment;
	}

	@Override
	protected void onPreExecute() {
		fragment.emptyView.setVisibility(View.INVISIBLE);

		if (fragment.progressDialog == null) {
			fragment.progressDialog = new ProgressDialog(fragment.context);
			fragment.progressDialog.setMessage(fragment.context.getString(R.string.progress_dialog_loading));
			fragment.progressDialog.setIndeterminate(false);
			fragment.progressDialog.setCanceledOnTouchOutside(false);
			fragment.progressDialog.show();
		}
		super.onPreExecute();


	}

	@Override
	protected Void doInBackground(String... params) {
		String path = params[0];

		List<CloudEntry> files01 = null;
		try {
			// Any exception leaves files01 null, which is treated like an empty folder: noResults
			// is set.
			files01 = fragment.fileService.listFiles(path, 0, 0);

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (files01 != null && files01.size() > 0) {
			// Folders are kept, followed by the ".jpg" files. If nothing is left, noResults is set
			// below.
			List<CloudEntry> jpgEntries = CloudEntryFilter.filterByExtension(files01, ".jpg");
			files01 = CloudEntryFilter.filterFolders(files01);
			files01.addAll(jpgEntries);
		}

		if (files01 != null && files01.size() > 0) {
			CloudEntry first = files01.get(0);

			// The up entry is built from the first entry's parentPath, not from the requested
			// path. For example, parentPath /SPACE/CLOUD/MobileOffice/A gives an up entry with
			// path /SPACE/CLOUD/MobileOffice.
			if (!"/SPACE/CLOUD/MobileOffice".equals(first.parentPath) && first.parentPath != null) {
				
				CloudEntry cloudEntry = new CloudEntry();
				cloudEntry.parentPath = first.parentPath;
				cloudEntry.isFolder = true;
				cloudEntry.path = first.parentPath.substring(0, first.parentPath.lastIndexOf("/"));

				Logger.logDebugWithTag("sample", "item parentPath===" + cloudEntry.parentPath);
				Logger.logDebugWithTag("sample", "currentPath===" + cloudEntry.path);

				// Inserting at index 0 keeps the up row above the folder's entries.
				fragment.items.add(0, new FileListEntry(cloudEntry, true));
			}

			for (CloudEntry item : files01) {
				fragment.items.add(new FileListEntry(item));
			}
		} else {
			fragment.noResults = true;
		}
		return null;
	}

	protected void onPostExecute(Void result) {
		applyResult(result);
	}

	protected void applyResult(Void result) {
		if (fragment.noResults) {
			// No up entry at the cloud root or the MobileOffice root, as in the non-empty case.
			if (!"/SPACE/CLOUD".equals(fragment.currentPath)
					&& !"/SPACE/CLOUD/MobileOffice".equals(fragment.currentPath)) {
				String parentPath = fragment.parentOf(fragment.currentPath);
				
				CloudEntry cloudEntry = new CloudEntry();
				cloudEntry.parentPath = parentPath;
				cloudEntry.isFolder = true;
				// For an empty /SPACE/CLOUD/MobileOffice/A/B this yields path
				// /SPACE/CLOUD/MobileOffice/A.
				cloudEntry.path = fragment.currentPath.substring(0, fragment.currentPath.lastIndexOf("/"));
				
				fragment.items.add(new FileListEntry(cloudEntry, true));
				
				if (fragment.adapter != null)
					fragment.adapter.setItems(fragment.items);
			}

			fragment.emptyView.setVisibility(View.VISIBLE);
			// The flag lives on the fragment and is shared across loads, so it is reset here for
			// the next one.
			fragment.noResults = false;
		}

		if (fragment.items != null) {
			// A new adapter is built on every load, replacing any adapter set on the list earlier.
			fragment.adapter = new FileListAdapter(fragment, fragment.context, fragment.items);

			if (fragment.adapter != null)
				fragment.setListAdapter(fragment.adapter);
		}

		if (fragment.progressDialog != null) {
			fragment.progressDialog.dismiss();
			// Clearing the field lets the next onPreExecute create and show a fresh dialog.
			fragment.progressDialog = null;
		}

		super.onPostExecute(result);
	}
}
