/*
 * Logs into a cloud account in the background while a progress dialog is shown, then broadcasts
 * the outcome locally. For the HKT cloud it either fetches an XML profile over HTTPS using an
 * encrypted id built from the device IMSI, or calls CloudService.login with the stored account and
 * imsi values. For any other type it rebuilds a Dropbox session from a token stored in
 * TransferDatabase. The chosen path sets the success field, which onPostExecute reads to pick
 * onSuccess or onFailure before calling onComplete. When this is the default account, its name is
 * also saved to shared preferences.
 */
package com.obmemex.bizproductivitytool.cloudlogin;

import com.obmemex.bizproductivitytool.util.AppConfig;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alrarex.bbiservice.model.UserInfo;
import com.alrarex.bbiservice.service.CloudConfig;
import com.alrarex.bbiservice.service.CloudService;
import com.alrarex.bbiservice.service.HttpStatusException;
import com.alrarex.bbiservice.service.ServiceException;
import com.alrarex.bbiservice.service.ServiceException2;
import com.alrarex.bbiservice.service.ServiceResultException;
import com.alrarex.bbiservice.service.errors.ServiceRecord;
import com.alrarex.dropbox.model.PathInfo;
import com.alrarex.dropbox.database.TransferDatabase;
import com.alrarex.dropbox.service.DropboxSession;
import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.ConnectionValidator;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.beans.CloudAccountInfo;
import com.obmemex.bizproductivitytool.dao.AccountInfoDao;
import com.obmemex.bizproductivitytool.model.sim.AccountInfo;
import com.obmemex.bizproductivitytool.parser.CloudSessionHandler;
import com.obmemex.bizproductivitytool.util.AesCipherUtil;
import com.obmemex.bizproductivitytool.util.HttpsClient;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.NoOpTask;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CloudLoginTask extends NoOpTask {

	/**
	 * Action of the local broadcast sent on both outcomes; listeners read EXTRA_LOGIN_STATUS,
	 * which is 0 for success and 1 for failure.
	 */
	public static String ACTION_ACCOUNT_LOGIN_STATUS_UPDATED = "ACCOUNT_LOGIN_STATUS_UPDATED";

	/**
	 * Written during doInBackground and read in onPostExecute to choose the outcome; it starts
	 * false.
	 */
	private boolean success = false;
	private ProgressDialog progressDialog;

	private String cloudProfileUrl = AppConfig.portalBaseUrl + "/moffice/getAcmeCloudProfile";
	String account;
	String imsi;
	String cloudType;
	Context context;
	long accountId;

	public CloudLoginTask(Context context, long accountId, String account,
			String imsi, String cloudType) {
		super(context);
		this.context = context;
		this.account = account;
		this.imsi = imsi;
		this.accountId = accountId;
		this.cloudType = cloudType;
	}

	/**
	 * Parses the profile into a CloudAccountInfo through CloudSessionHandler. When the inherited
	 * key is "0" and a non-empty session id came back, it sets up CloudService with the user name,
	 * cloud id, the password argument and the session id, then sets success. For example, imsi "X"
	 * yields the query ecid=encrypt("X_MobileOffice").
	 */
	private void loginHktCloudByImsi(String imsi, String password) {
		Logger.logDebug("loginAcmeCloudByIMSI start");
		String url = this.cloudProfileUrl;
		String ecid = imsi + "_"
				+ "MobileOffice";
		url += "?ecid=" + AesCipherUtil.encrypt(ecid);
		Logger.logDebug(" loginAcmeCloudByIMSI url = " + url);

		CloudAccountInfo accountInfo = new CloudAccountInfo();
		CloudSessionHandler handler = new CloudSessionHandler(accountInfo);

		try {
			// A null response skips parsing; success then depends on the result code read from the
			// unfilled account object.
			String result = HttpsClient.fetchHttpsText(url, context, "moffice.cer");
			if (result != null) {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setNamespaceAware(true);
				SAXParser parser = factory.newSAXParser();
				XMLReader xmlReader = parser.getXMLReader();
				// external entities in the response are never resolved
				xmlReader.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
				xmlReader.setContentHandler(handler);
				ByteArrayInputStream sbs = new ByteArrayInputStream(result
						.getBytes("UTF-8"));
				BufferedReader br = new BufferedReader(new InputStreamReader(
						sbs));
				InputSource is = new InputSource(br);
				xmlReader.parse(is);
			} else {
				Logger.logDebug("loginAcmeCloudByIMSI inputstream is null");
			}
		} catch (Exception e) {
				// On any fetch or parse error success is forced false; onPostExecute reports it.
				Logger.logInfo("loginAcmeCloudByIMSI error message :  "+e.getMessage());
				success = false;
		}
		if (accountInfo != null) {
			String resultCode = accountInfo.getKey();
			Logger.logDebug("Acme cloud resultCode = " + resultCode);
			// Only a result code of exactly "0" can lead to success; any other or missing code
			// sets success false.
			if (resultCode != null && resultCode.equals("0")) {
					String userName = accountInfo.getUserName();
					String cloudId = accountInfo.getCloudId();
					String sessionId = accountInfo.getSessionId();
					if(sessionId!=null&&!sessionId.equals("")){
					Logger.logDebug("Acme cloud  sessionId received");
					// loadEnabled is set and the server URLs are refreshed before the instance is
					// fetched, in the same order as the plain login path in doInBackground.
					CloudConfig.loadEnabled = true;
					CloudService.refreshServerUrls();
					CloudService cloudService = CloudService.getInstance();
					UserInfo userInfo = new UserInfo();
					userInfo.id = cloudId;
					CloudService.username = userName;
					cloudService.userInfo = userInfo;
					CloudService.password = password;
					cloudService.setSessionId(sessionId);
					AccountInfoDao accountDao = new AccountInfoDao(context);
					AccountInfo defaultAccount = accountDao.findDefault();

					// The user name is written here only for the default account. doInBackground
					// repeats the same write later, using the account field that is set to
					// userName just below.
					if (defaultAccount != null
							&& defaultAccount.getAccountId() == accountId) {

						context.getSharedPreferences(
								"com.alrarex.cloudstorage", 0)
								.edit()
								.putString("account",
										userName).commit();
					}
					// Updating account makes the preferences write at the end of doInBackground
					// store the profile's user name rather than the value passed in.
					account = userName;
					success = true;
						}else{
							success = false;
						}
			} else {
				success = false;
			}
		}
	}

	/**
	 * Chooses the login path by cloudType, then stores account in preferences if accountId is the
	 * default account's id. The args array is not read.
	 */
	@Override
	protected Object doInBackground(Object... args) {

		AccountInfoDao accountDao = new AccountInfoDao(context);

		if (AppConstants.CLOUD_TYPE_HKT.equals(cloudType)) {
			ConnectionValidator connectionValidator = new ConnectionValidator(
					context);
			String deviceIMSI = connectionValidator.getImsi();
			// The literal "000000" in imsi selects the profile login, where the device's own IMSI
			// is sent and "000000" is passed on as the password. Any other value, including null,
			// goes to CloudService.login with account and imsi.
			if (imsi!=null && imsi.equals("000000")) {

				loginHktCloudByImsi(deviceIMSI, imsi);

			} else {
                CloudConfig.loadEnabled = true;
                CloudService.refreshServerUrls();
                CloudService cloudService = CloudService.getInstance();

				// Each listed service exception is printed and marks failure; other runtime
				// exceptions are not caught here.
				try {
					cloudService.login(account, imsi);

					success = true;

				} catch (ServiceException2 e) {
					e.printStackTrace();
					success = false;
				} catch (HttpStatusException e) {
					e.printStackTrace();
					success = false;
				} catch (ServiceResultException e) {
					e.printStackTrace();
					success = false;
				} catch (ServiceException e) {
					e.printStackTrace();
					success = false;
				} catch (ServiceRecord e) {
					e.printStackTrace();
					success = false;
				}
			}
		} else {
			// Every non-HKT type is handled as Dropbox: the token stored under imsi is loaded, a
			// session is set up from it, and success is set true on this path without further
			// checks.
			TransferDatabase transferDatabase = TransferDatabase
					.getInstance(context);
			PathInfo pathInfo = transferDatabase.getUserToken(imsi);

			DropboxSession session = new DropboxSession(context);
			session.setupSession(pathInfo, false);
			success = true;

		}

		AccountInfo defaultAccount = accountDao.findDefault();

		// Compares ids, so the write happens only when this task's account is the current default.
		if (defaultAccount != null && defaultAccount.getAccountId() == accountId) {

			context.getSharedPreferences("com.alrarex.cloudstorage", 0)
					.edit()
					.putString("account", account)
					.commit();
		}

		return null;

	}

	@Override
	protected void onPreExecute() {
		// The dialog is shown on the UI thread before the background work starts and is cancelled
		// in onPostExecute.
		progressDialog = ProgressDialog.show(context, "", context
				.getResources().getText(
						R.string.progress_dialog_cloud_account_login));
		super.onPreExecute();
	}

	@Override
	protected void onSuccess(Object result) {
		Logger.logDebug("%%%%%%%%%%%%%%%%%% dosuccesss");
		Intent intent = new Intent(ACTION_ACCOUNT_LOGIN_STATUS_UPDATED);
		intent.putExtra(AppConstants.EXTRA_LOGIN_STATUS, 0);

		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	@Override
	protected void onPostExecute(Object result) {
		Logger.logDebug("@@@@@@@@@@@ onPostExecute isSuccess=" + success);
		try {
			// Cancel errors are swallowed so the outcome callbacks below still run.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
		} catch (Exception ex) {

		}
		if (success) {

			onSuccess(result);
		} else {

			onFailure(result);
		}

		onComplete(result);
	}

	@Override
	protected void onFailure(Object result) {
		Logger.logDebug("%%%%%%%%%%%%%% doFailedt");
		Intent intent = new Intent(ACTION_ACCOUNT_LOGIN_STATUS_UPDATED);
		intent.putExtra(AppConstants.EXTRA_LOGIN_STATUS, 1);

		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

}
