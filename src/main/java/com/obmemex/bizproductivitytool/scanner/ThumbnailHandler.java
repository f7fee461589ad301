/*
 * Receives thumbnail bytes from ThumbnailLoadThread on the adapter's thread, decodes them, scales
 * them with BitmapUtil.makeThumbnail, then shows and caches the result. Only what 0 carries data;
 * the thread sends 1 when the fetch failed, and that falls to default and is ignored.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.obmemex.bizproductivitytool.beans.FileListEntry;
import com.obmemex.bizproductivitytool.util.BitmapUtil;
import com.obmemex.bizproductivitytool.util.Logger;

class ThumbnailHandler extends Handler {
	final CloudFileListAdapter adapter;

	ThumbnailHandler(CloudFileListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void handleMessage(final Message msg) {
		Logger.logDebug("********** getMessage msg.what = " + msg.what);
		switch (msg.what) {
		case 0:
			byte[] vData = msg.getData().getByteArray("imageData");
			String itemKey = msg.getData().getString("itemFileKey");
			int itemIndex = msg.getData().getInt("itemIndex");
			if (vData == null) {
				Logger.logDebugWithTag("BizProductivityTools", " data is null");
			} else {
				Logger.logDebugWithTag("BizProductivityTools", " data is not null");
				Bitmap originalBitmap = BitmapFactory.decodeByteArray(vData, 0, vData.length);
				Bitmap thumbnail = BitmapUtil.makeThumbnail(originalBitmap, 6);
				Logger.logDebugWithTag("BizProductivityTools", " itemKey = "+itemKey+"; itemFileList size = "+adapter.holderByPath.size());
				if (adapter.holderByPath.size() > 0) {
					CloudItemViewHolder holder = (CloudItemViewHolder) adapter.holderByPath
							.get(itemKey);
					// The name check skips a holder that has been recycled for another row since
					// it was registered.
					if (holder != null && holder.nameView.getText().toString().equals(itemKey)) {
						holder.iconView.setImageBitmap(thumbnail);
					}
				}				
				// Both the index and the name are checked because the list may have changed since
				// the load began; a match caches the bitmap so getView shows it next time, and
				// keeps loadBitmap set so no further fetch is started.
				if(itemIndex<adapter.items.size()){
					FileListEntry itemFile = (FileListEntry) adapter.items.get(itemIndex);
					if(itemFile.getName().equals(itemKey)){
						itemFile.setBitmap(thumbnail);
						itemFile.setLoadBitmap(true);						
						adapter.items.set(itemIndex, itemFile);						
					}
				}	
			}
			break;

		default:
			break;
		}
	}
}
