/*
 * Turns a message from a preview-side async task into either a save or a no-memory dialog. Only
 * the exact string "true" under the key "value" saves, through saveSnapPhoto(false,false). A
 * missing value or any other text shows showNoCloudMemoryDialog, and an IOException from the save
 * is printed and dropped.
 */
package com.obmemex.bizproductivitytool.snap;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;

/**
 * Callback for async tasks under {@link SnapPhotoPreviewActivity}.
 */
class PreviewMessageHandler extends Handler {

	final SnapPhotoPreviewActivity activity;
	
	PreviewMessageHandler(SnapPhotoPreviewActivity activity){
		this.activity = activity;
	}
	
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        String result = msg.getData().getString("value");

        if (result != null && result.equals("true")) {
            try {

                activity.saveSnapPhoto(false,false);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // no space
        	activity.showNoCloudMemoryDialog();
        }
    }
}
