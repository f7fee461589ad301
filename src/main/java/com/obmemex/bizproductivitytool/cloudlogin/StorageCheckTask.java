/*
 * Decides whether the signed-in cloud account has at least 100 MB free and reports the answer in
 * one of two ways, chosen by the constructor. With a listener, doInBackground returns one of three
 * AppConstants codes and onPostExecute passes it on. With a handler, it sends a Message whose
 * "value" is "true" or "false".
 */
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
	private StorageCheckListener listener;
	
	public StorageCheckTask(Context context, Handler handler){
		this.context = context;
		this.handler = handler;
	}

	public StorageCheckTask(Context context, StorageCheckListener listener){
		this.context = context;
		this.listener = listener;
	}
	
	/**
	 * A quota of 0 counts as enough storage. That is also the result when no known account is set
	 * or the Dropbox query throws. For example, 52428800 bytes (50 MB) gives false and 209715200
	 * gives true.
	 */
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
		if (listener != null) {
			String accountType = CloudUtil.getAccountName(context);
			// An account that is neither Dropbox nor HKT, including no account, yields
			// HAS_NO_CLOUD_STORAGE without querying the quota.
			if (!AppConstants.CLOUD_DROPBOX.equals(accountType) && !AppConstants.CLOUD_HKT.equals(accountType)) {
				return AppConstants.HAS_NO_CLOUD_STORAGE;
			}
			return hasEnoughStorage() ? AppConstants.IS_ENOUGH_STORAGE_SPACE : AppConstants.IS_NOT_ENOUGH_CLOUD_MEMORY;
		}
		// Handler mode requires the handler constructor; onPostExecute does nothing in this mode
		// because listener is null.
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

	@Override
	protected void onPostExecute(Object result) {
		if (listener != null) {
			listener.onPostExecute((String) result);
		}
	}
}
