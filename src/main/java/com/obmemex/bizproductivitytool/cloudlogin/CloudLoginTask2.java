package com.obmemex.bizproductivitytool.cloudlogin;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alrarex.bbiservice.service.CloudConfig;
import com.alrarex.bbiservice.service.CloudService;
import com.alrarex.bbiservice.service.CloudService2;
import com.cloud.storage.model.CloudEntry;
import com.cloud.storage.util.CloudEntryFilter;
import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.database.AccountListService;
import com.obmemex.bizproductivitytool.model.sim.AccountInfo;
import com.obmemex.bizproductivitytool.settings.AccountListAdapter;
import com.obmemex.bizproductivitytool.util.BaseProgressTask;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.DeviceInfo;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.PreferenceStore;

import java.util.ArrayList;

/**
 * Adds (or, when editing, updates the password of) an operator-cloud account from the settings'
 * account dialog: signs in with user name and password, stores the account, makes it the default
 * if asked and then lists the cloud root. The handler always gets one message with
 * cloudRootItems and cloudRootFolderIsExisted, as from CloudLoginTask3.
 */
public class CloudLoginTask2 extends BaseProgressTask {

	private Context context;
	private Handler handler;
	private String userName;
	private String password;
	private String cloudType;
	private boolean setAsDefault;
	private boolean isEdit;
	private boolean success = false;
	private ArrayList cloudItems;
	private boolean rootFolderExists = false;

	public CloudLoginTask2(Context c, Handler handler, String userName, String password, String type,
			boolean setAsDefault, AccountListAdapter setting, boolean isEdit) {
		super(c);
		this.context = c;
		this.handler = handler;
		this.userName = userName;
		this.password = password;
		this.cloudType = type;
		this.setAsDefault = setAsDefault;
		this.isEdit = isEdit;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			CloudConfig.loadEnabled = true;
			CloudService.refreshServerUrls();
			CloudService cloudService = CloudService.getInstance();
			cloudService.login(userName, password);
			String userId = cloudService.userInfo.id;

			AccountListService accountService = new AccountListService(context);
			// An account already stored for this cloud user (edited, or made the default) is kept.
			AccountInfo account = accountService.getAccountByUserId(userId);
			long accountId;
			if (account != null) {
				accountId = account.getAccountId();
				if (isEdit)
					accountService.changeAccountPassword(accountId, password);
			} else {
				accountId = accountService.saveAccount(userName, password, cloudType, userId, setAsDefault);
			}
			// CloudService2 builds local paths from this preference.
			context.getSharedPreferences("com.alrarex.cloudstorage", Context.MODE_PRIVATE).edit()
					.putString("account", userName).commit();
			if (setAsDefault) {
				accountService.setDefaultAccount(accountId);
				PreferenceStore.saveCloudAccount(context, accountId, userId);
				AppConstants.setCurrentAccount(userName, cloudType);
				CloudUtil.setCurrentUserId(context, userId);
				CloudUtil.setCurrentAccountId(context, accountId);
			}
			// Only a new account pulls its scans from the cloud.
			if (account == null) {
				CloudUtil.syncCloudScanForUser(cloudType, userId, userName, context);
			}
			success = true;
			if (setAsDefault) {
				cloudItems = fetchCloudItems();
			}
		} catch (Exception e) {
			Logger.logInfoWithTag("Login Task", "exception message [" + e.getMessage() + "]");
			success = false;
		}
		return null;
	}

	/**
	 * Lists the MobileOffice folder of the cloud, keeps its folders and sets rootFolderExists when
	 * one is named after this device.
	 */
	private ArrayList fetchCloudItems() {
		ArrayList items = null;
		try {
			items = (ArrayList) new CloudService2().listFiles("/SPACE/CLOUD/MobileOffice", 0, 0);
			if (items != null && items.size() > 0) {
				items = (ArrayList) CloudEntryFilter.filterFolders(items);
				String deviceId = DeviceInfo.getDeviceIdentifier(context);
				for (Object obj : items) {
					if (((CloudEntry) obj).name.equals(deviceId)) {
						rootFolderExists = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			Logger.logDebug("fetchCloudItems exception error message : " + e.getMessage());
			rootFolderExists = false;
		}
		return items;
	}

	@Override
	protected void onSuccess(Object result) {
		Toast.makeText(context, String.format(context.getString(R.string.Cloud_login_success), userName),
				Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onFailure(Object result) {
		Toast.makeText(context, String.format(context.getString(R.string.account_login_error_msg), userName),
				Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (success)
			onSuccess(result);
		else
			onFailure(result);

		if (handler != null) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putSerializable("cloudRootItems", cloudItems);
			bundle.putBoolean("cloudRootFolderIsExisted", rootFolderExists);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
}
