package com.obmemex.bizproductivitytool.cloudlogin;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alrarex.bbiservice.service.CloudService2;
import com.alrarex.dropbox.service.DropboxService;
import com.alrarex.dropbox.service.DropboxSession;
import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.Logger;

public class StorageCheckTask extends AsyncTask {

	private Context context;
	Handler handler;
	
	public StorageCheckTask(Context context, Handler handler){
		this.context = context;
		this.handler = handler;
	}
	
	public boolean hasEnoughStorage(){
		long availableSize = 0;
		String accountType = CloudUtil.getAccountName(context);
		if(accountType!=null&&accountType.equals(AppConstants.CLOUD_DROPBOX)){
			DropboxService dropboxService = DropboxService.getInstance();
			dropboxService.setContext(context);
			dropboxService.setApi(DropboxSession.getSession());
			try {
				availableSize = dropboxService.getQuota();
			} catch (Exception e) {
				Logger.logInfoWithTag("BizProductivityTools", e.getMessage());
			}
		}else if(accountType!=null&&accountType.equals(AppConstants.CLOUD_HKT)){
			CloudService2 bbiService = new CloudService2();
			bbiService.setContext(context);
			availableSize = bbiService.getStorageQuota();
		}

		Logger.logDebugWithTag("BizProductivityTools", "availableSize [" + availableSize + "]");
		// 104857600 bytes = 100 MB
		if (availableSize == 0 || availableSize >= 104857600L) {
			return true;
		}else{
			return false;
		}
	}
	
	@Override
	protected Object doInBackground(Object... arg0) {
		Message message = new Message();
		Bundle b = new Bundle();
		if (hasEnoughStorage()) {
			b.putString("value", "true");
		} else {
			b.putString("value", "false");
		}
		message.setData(b);
		this.handler.sendMessage(message);
		return null;
	}
}
