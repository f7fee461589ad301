/*
 * Fetches one cloud thumbnail off the UI thread and then chains to the next. run() increments
 * scan.viewMode under the scan lock and marks the entry as loading. It gets bytes from Dropbox by
 * path or from BBI by linkPath, posts them to adapter.imageHandler as what 0 with key and index
 * (or what 1 with null on failure), and decrements viewMode. If fewer than five loads remain, it
 * starts one load for the first registered holder whose row is a non-folder not yet loading.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.os.Bundle;
import android.os.Message;

import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.beans.FileListEntry;
import com.obmemex.bizproductivitytool.util.Logger;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class ThumbnailLoadThread extends Thread {
	final CloudFileListAdapter adapter;

	private final String path, linkPath, itemKey;

	private final int position;

	ThumbnailLoadThread(final CloudFileListAdapter adapter, final int i,
			final String path, final String linkPath, final String itemKey) {
		this.adapter = adapter;
		position = i;
		this.path = path;
		this.linkPath = linkPath;
		this.itemKey = itemKey;
	}

	@Override
	public void run() {
		super.run();
		Logger.logWarningWithTag("BizProductivityTools", "get image start");
		synchronized (adapter.scan) {
			// viewMode serves as the running-load count checked against 5 in getView and below.
			adapter.scan.viewMode += 1;
		}
		FileListEntry entry = (FileListEntry) adapter.items.get(position);
		// Marked before the fetch so follow-up scans in other threads do not start a second load
		// for this row.
		entry.setLoadBitmap(true);
		adapter.items.set(position, entry);
		
		byte[] buffer = null;
		try {
			Logger.logDebugWithTag("BizProductivityTools", "** path = "+path);
			Logger.logDebugWithTag("BizProductivityTools", "** linkPath = "+linkPath);
			if (adapter.scan.accountType.equals(AppConstants.DROPBOX_ACCOUNT)) {
				buffer = adapter.scan.dropboxService.getThumbnail(path);
			}else if(adapter.scan.accountType.equals(AppConstants.BBI_ACCOUNT)){
				adapter.scan.bbiService.setContext(adapter.scan.context);
				buffer = adapter.scan.bbiService.getThumbnail(linkPath,6);
			}
			
		} catch (final Exception e) {
			Logger.logInfoWithTag("BizProductivityTools", e.getMessage());
		}
		Message msg = new Message();
		Bundle data = new Bundle();
		// On failure the flag is cleared again, so a later follow-up scan can pick this row once
		// more.
		if (buffer == null) {
			if (position < adapter.items.size()) {
				entry = (FileListEntry) adapter.items.get(position);
				entry.setLoadBitmap(false);
				adapter.items.set(position, entry);
			}
			data.putByteArray("imageData", null);
			msg.setData(data);
			msg.what = 1;
		} else {
			data.putByteArray("imageData", buffer);
			data.putString("itemFileKey", itemKey);
			data.putInt("itemIndex", position);
			msg.setData(data);
			msg.what = 0;
		}
		adapter.imageHandler.sendMessage(msg);
		synchronized (adapter.scan) {
			adapter.scan.viewMode -= 1;
		}
		// E.g. if getView skipped rows while five loads ran, each finishing thread starts one of
		// those rows, so they load one after another.
		if (adapter.scan.viewMode < 5 && adapter.holderByPath != null && adapter.holderByPath.size() > 0) {					
			Set itemFileList = adapter.holderByPath.entrySet();
			for (Iterator iterator = itemFileList.iterator(); iterator.hasNext();) {
				Map.Entry itemFile = (Map.Entry) iterator.next();
				CloudItemViewHolder holder = (CloudItemViewHolder) itemFile.getValue();
				int imageIndex = holder.position;
				if(imageIndex<adapter.items.size()){
					FileListEntry itemFileEntry = (FileListEntry) adapter.items.get(imageIndex);
					if (!itemFileEntry.getFile().isFolder && !itemFileEntry.isLoadBitmap()) {
						adapter.loadThumbnail(itemFileEntry.getLinkPath(), itemFileEntry.getPath(), itemFileEntry.getName(),imageIndex);					
						break;
					}
				}			
			}
		}
	}

}
