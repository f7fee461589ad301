/*
 * Runs the app's launch gate, in this order. On resume, the roaming prompt is checked first, then
 * the SIM. A supported SIM starts a background subscriber check through SubscriberTask and
 * SplashHandler. handleCslCustomerType then decides, from the stored SIM row and the returned code
 * and type, whether to record the type, enter the app or show a blocking dialog. Both entry paths,
 * enterApp and proceedAfterLogin, apply the customer type and reset the local environment before
 * posting the launch runnable.
 */
package com.obmemex.bizproductivitytool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gcm.GCMRegistrar;
import com.obmemex.bizproductivitytool.cloudlogin.SubscriberTask;
import com.obmemex.bizproductivitytool.dao.FileInfoDao;
import com.obmemex.bizproductivitytool.dao.ScanGroupInfoDao;
import com.obmemex.bizproductivitytool.dao.SimInfoDbDao;
import com.obmemex.bizproductivitytool.database.AccountListService;
import com.obmemex.bizproductivitytool.efax.service.MobileOfficeService;
import com.obmemex.bizproductivitytool.model.sim.AccountInfo;
import com.obmemex.bizproductivitytool.model.sim.SimInfo;
import com.obmemex.bizproductivitytool.util.DateUtil;
import com.obmemex.bizproductivitytool.util.DeviceInfo;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.NetworkUtils;
import com.obmemex.bizproductivitytool.util.PreferenceStore;
import com.obmemex.bizproductivitytool.util.StorageUtil;

import java.io.File;
import java.util.Date;
import java.util.List;

public class SplashScreenActivity extends Activity {
	private LinearLayout splashSpinner;
	ConnectionValidator customerHelper;
	
	/**
	 * Dialog builders are kept in fields and rebuilt on each show.
	 */
	private AlertDialog.Builder notPccwSimDialog = null;
	private AlertDialog.Builder unsupportedTypeDialog = null;
	private AlertDialog.Builder roamingDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		splashSpinner = (LinearLayout) findViewById(R.id.splash_spinner);
		customerHelper=new ConnectionValidator(getApplicationContext());	
	}
	
	/**
	 * Starts the subscriber check for the current SIM's IMSI. The local SIM tables are created
	 * only when no stored SIM row exists; the data load starts in both cases.
	 */
	final void checkAccount() {
		String imsi = customerHelper.getImsi();
		DeviceInfo.appendSalt(imsi);
		SimInfoDbDao dao = new SimInfoDbDao(this);
		List<SimInfo> list=dao.listSimInfo();
		SimInfo curSim=null;
		if (list!=null && list.size()>0) {
			curSim= list.get(0);
		}
		if(curSim==null) {
			dao.createTables();		
			startDataLoad(imsi);
		} else {
			startDataLoad(imsi);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		String lastCheckTime=PreferenceStore.getRoamingTime(this);
		
		// The roaming prompt appears only when all of these hold: a network is up, it is not
		// Wi-Fi, the network check passes, roaming is not allowed, and the last roaming check time
		// has expired. Otherwise the normal SIM check runs.
		if(NetworkUtils.isNetworkAvailable(SplashScreenActivity.this)&& !NetworkUtils.isWifiConnected(this) && NetworkUtils.checkNetworkOrShowDialog(SplashScreenActivity.this) && !NetworkUtils.isRoamingAllowed(this) && DateUtil.isExpired(lastCheckTime)){
			showRoamingDialog();
		}else{		//Normal Flow
			if (customerHelper.isSupportedSim()) {
				Logger.logWarningWithTag("BizProductivityTools", " support customer");
				checkAccount();			
			}else {
				showNotPccwSimDialog();
			}
			// Runs after either SIM outcome, so push registration is marked not registered on the
			// server at every normal resume.
			GCMRegistrar.setRegisteredOnServer(this, false);
		}
	}

	/**
	 * A lookup counts as successful only when code is "0" and type is non-empty. The stored SIM
	 * row is compared with the salted IMSI, giving three cases: same SIM, changed SIM, or no
	 * stored SIM.
	 */
	final void handleCslCustomerType(final String code, final String type) {
		Logger.logWarningWithTag("BizProductivityTools", " handleCSLCustomerType");
		SimInfoDbDao dao = new SimInfoDbDao(this);
		List<SimInfo> list=dao.listSimInfo();
		SimInfo curSim=null;
		String newImsi=DeviceInfo.appendSalt(customerHelper.getImsi());
		if (list!=null && list.size()>0) {
			curSim= list.get(0);
		}


		if(curSim!=null){
			// On the same SIM, a failed lookup still enters the app with the previously stored
			// cloud type.
			if(newImsi.equals(curSim.getSimImsi())){  //Same IMSI call dao changeSimType and enterApp
				if (code!=null&&code.equals("0")&&type!=null&&!type.equals("")) {					
					Date now = new Date();
					dao.changeSimType(curSim.getSimId(), newImsi,type, now);
					enterApp(type);
				}else{
					String sType = curSim.getCloudType();
					enterApp(sType);
				}
			} else {									//Different IMSI
				// A changed SIM with a successful lookup overwrites the existing row with the new
				// IMSI and type. It then goes through proceedAfterLogin instead of enterApp.
				if (code!=null&&code.equals("0")&&type!=null&&!type.equals("")) { // online check ,we got new account, IMSI old
					Date now = new Date();
					dao.changeSimType(curSim.getSimId(), newImsi,type, now);
					proceedAfterLogin(type);
				}else{ //online check, we got nothing. IMSI old.
					showUnsupportedTypeDialog();
				}
			}
		} else { 										//brand new installation
			// First run: a new SIM row is stored only on a successful lookup. Otherwise the app is
			// blocked by the unsupported-type dialog.
			if (code!=null&&code.equals("0")&&type!=null&&!type.equals("")) {	
				SimInfo newSim = new SimInfo(newImsi, type, new Date());
				dao.addSimInfo(newSim);
				enterApp(type);
			} else {
				showUnsupportedTypeDialog();
			}
		}
	}
	

	/**
	 * Deletes the account found by the fixed password value, if any, together with its scan group
	 * and file records.
	 */
	private void clearDefaultAccount(){
		AccountListService aService=new AccountListService(this);
		AccountInfo account=aService.getAccountByPassword("000000");
		if(account != null){
			aService.deleteAccount(account.getAccountId());
			
			deleteAccountFiles(account);
		}
	}
	
	/**
	 * Starts the subscriber background task.
	 * @param imsi  IMSI of the current SIM
	 */
	private void startDataLoad(String imsi) {
		
		// The spinner stays visible while SubscriberTask runs. SplashHandler receives the task's
		// result.
		splashSpinner.setVisibility(View.VISIBLE);
		
		SplashHandler splashHandler = new SplashHandler(this);
		
		// Checks the subscriber in the background
		SubscriberTask subscriberTask = new SubscriberTask(this,
				splashHandler);
		
		subscriberTask.execute(imsi,"","");
	}
	
	private void showRoamingDialog(){
		roamingDialog = new AlertDialog.Builder(this);
		roamingDialog.setCancelable(false);
    	roamingDialog.setTitle(R.string.roaming_dialog_title);
    	roamingDialog.setMessage(R.string.roaming_dialog_message);
    	roamingDialog.setPositiveButton(R.string.dialog_note_OK, new SplashAgreeListener(this));
    	roamingDialog.setNegativeButton(R.string.dialog_note_No, new SplashDismissExitListener(this));
    	roamingDialog.show();
	}
	
	/**
	 * Entry path used when the SIM is unchanged or newly stored. Unlike proceedAfterLogin, it
	 * leaves the spinner visible until the launch runs.
	 */
	private void enterApp(String sType){
			customerHelper.applyCustomerType(sType);
			initAppEnvironment();
			splashSpinner.setVisibility(View.VISIBLE);
			postDelayedLaunch(0);
	}

	final void showNotPccwSimDialog(){
		
		notPccwSimDialog = new AlertDialog.Builder(this);
		notPccwSimDialog.setTitle(getResources().getString(R.string.app_name));
		notPccwSimDialog.setMessage(getResources().getString(R.string.alert_not_pccwsim));
		notPccwSimDialog.setNeutralButton(getResources().getString(R.string.setting_about_close), new SplashFinishListener(this));
		notPccwSimDialog.setCancelable(false);
		notPccwSimDialog.show();
	}
	
	final void showUnsupportedTypeDialog(){
		
		unsupportedTypeDialog = new AlertDialog.Builder(this);
		unsupportedTypeDialog.setTitle(getResources().getString(R.string.app_name));
		unsupportedTypeDialog.setMessage(getResources().getString(R.string.alert_not_support_type));
		// The close button uses the cancel listener, while the not-supported-SIM dialog uses the
		// finish listener.
		unsupportedTypeDialog.setNeutralButton(getResources().getString(R.string.setting_about_close), new SplashCancelListener(this));
		unsupportedTypeDialog.setCancelable(false);
		unsupportedTypeDialog.show();
	}

	
	/**
	 * Resets file records left in uploading or downloading state by an earlier run.
	 */
	private void resetLocalData(){
		FileInfoDao fileDao=new FileInfoDao(this);
		fileDao.resetUploadingFiles();
		fileDao.resetDownloadingFiles();
	}

	private  void initAppEnvironment() {

		// Each entry into the app resets interrupted uploads and downloads, with first-launch
		// flags set, and with the cloud account reset to 0/null.
		resetLocalData();

		PreferenceStore.setDropboxFirstLaunch(this, true);
		PreferenceStore.setHktFirstLaunch(this, true);
		StorageUtil.setAppContext(this);

		// A .nomedia file in the app folder keeps the Android media scanner from indexing its
		// contents.
		StorageUtil.createFileIfMissing(StorageUtil.getExternalStoragePath()
				+ AppConstants.APP_FOLDER + File.separator + ".nomedia");

		// Reset cloud account info
		PreferenceStore.saveCloudAccount(this, 0L, null);

		Intent startIntent = new Intent(this, MobileOfficeService.class);
		startService(startIntent);
	}
	

	
	/**
	 * If no network is available, the default account is cleared first.
	 * also see enterApp()
	 * @param sCustomerType customer type to apply
	 */
	public void proceedAfterLogin(String sCustomerType){
		if(!NetworkUtils.isNetworkAvailable(this)){
			clearDefaultAccount();
			AccountListService aService=new AccountListService(getApplicationContext());
			aService.clearDefaultAccount();					
		} 						
		customerHelper.applyCustomerType(sCustomerType);			
		initAppEnvironment();			
		splashSpinner.setVisibility(View.GONE);			
		postDelayedLaunch(0);
	}


	/**
	 * Returns true on every path, including the skip when the account, user id or username is
	 * null. File records are removed using the user id as the account key.
	 */
	public boolean deleteAccountFiles(AccountInfo account){
		if(account == null || account.getUserId() == null || account.getUsername() == null){
			Logger.logDebug(" not delete account file");
			return true;
		}
		Logger.logDebug(" delete account files start userId ["+account.getUserId()+"]");

		StorageUtil.setAppContext(this);

		FileInfoDao fileDao=new FileInfoDao(this);
		ScanGroupInfoDao scandao = new ScanGroupInfoDao(this);
		scandao.removeByUserId(account.getUserId());
		fileDao.removeByAccountId(account.getUserId());

		return true;
	}
	
	/**
	 * The Handler binds to the calling thread's looper, so even a delay of 0 runs the launch after
	 * the current callback returns.
	 */
	private void postDelayedLaunch(int time) {
		final Runnable r = new StartTopActivityRunnable(this);
		new Handler().postDelayed(r, time);
	}
	
		
}
