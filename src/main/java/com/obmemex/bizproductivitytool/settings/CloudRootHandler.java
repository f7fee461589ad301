/*
 * Receives login-task results on the looper of the thread that constructed it. It refreshes the
 * fragment's account list, then passes the message's cloud root items and folder flag to
 * openCloudRootBrowser.
 */
package com.obmemex.bizproductivitytool.settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

class CloudRootHandler extends Handler {
	final AccountManagerFragment accountFragment;

	CloudRootHandler(AccountManagerFragment fragment) {
		super();
		accountFragment = fragment;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		accountFragment.refreshAccountList();
		Bundle bundle=msg.getData();

		// A missing key gives null, which openCloudRootBrowser treats as nothing to show; a
		// missing flag reads as false.
		ArrayList cloudRootItems=(ArrayList) bundle.getSerializable("cloudRootItems") ;
		
		boolean cloudRootFolderIsExisted=bundle.getBoolean("cloudRootFolderIsExisted");
		
		accountFragment.openCloudRootBrowser(cloudRootItems, cloudRootFolderIsExisted);
		
				
	}
}
