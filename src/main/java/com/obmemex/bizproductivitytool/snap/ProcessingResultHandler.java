/*
 * Reaches the preview activity through the owning ConfirmProcessingClickListener's activity field
 * instead of holding the activity itself. It reads the bundle string "value", and a null value
 * counts as failure. An IOException from the save is printed and swallowed, and no dialog follows
 * it.
 */
package com.obmemex.bizproductivitytool.snap;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;

/**
 * Result of the storage check started by ConfirmProcessingClickListener: "true" saves, otherwise
 * the no-memory dialog appears.
 */
class ProcessingResultHandler extends Handler {
	
	final ConfirmProcessingClickListener owner;
	
	ProcessingResultHandler(ConfirmProcessingClickListener owner){
		this.owner = owner;
	}
	
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        
        String result = msg.getData().getString("value");

        if (result != null && result.equals("true")) {
            try {
                owner.activity.saveSnapPhoto(false,false);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // no space
            owner.activity.showNoCloudMemoryDialog();
        }

    }
}
