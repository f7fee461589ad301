/*
 * Signs the device in to the BBI cloud or to Dropbox on a background task, records the account
 * locally and reports the result to a Handler. doInBackground first fetches subscriber data for
 * the device IMSI into rootInfo. It then calls loginHKTCloudByIMSI, which fetches an XML cloud
 * profile over HTTPS, parses it, and creates, updates or deletes the local account record;
 * password logins run only after that call. Because loginHKTCloudByIMSI overwrites userName and
 * accountId, the non-default paths save copies and restore them afterwards. The shared success
 * flag decides whether restoreAccountInfo and fetchCloudItems run and whether onPostExecute calls
 * onSuccess or onFailure, and both of those end in notifyMainPage.
 */
package com.obmemex.bizproductivitytool.cloudlogin;

import com.obmemex.bizproductivitytool.util.AppConfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alrarex.bbiservice.model.UserInfo;
import com.alrarex.bbiservice.service.CloudConfig;
import com.alrarex.bbiservice.service.CloudService;
import com.alrarex.bbiservice.service.CloudService2;
import com.alrarex.bbiservice.service.HttpStatusException;
import com.alrarex.bbiservice.service.ServiceException;
import com.alrarex.bbiservice.service.ServiceException2;
import com.alrarex.bbiservice.service.ServiceException3;
import com.alrarex.bbiservice.service.ServiceResultException;
import com.alrarex.bbiservice.service.errors.ServiceRecord;
import com.alrarex.dropbox.database.TransferDatabase;
import com.alrarex.dropbox.model.PathInfo;
import com.alrarex.dropbox.service.DropboxService;
import com.alrarex.dropbox.service.DropboxSession;
import com.cloud.storage.model.CloudEntry;
import com.cloud.storage.util.CloudEntryFilter;
import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.ConnectionValidator;
import com.obmemex.bizproductivitytool.dao.AccountInfoDao;
import com.obmemex.bizproductivitytool.dao.FileInfoDao;
import com.obmemex.bizproductivitytool.dao.ScanGroupInfoDao;
import com.obmemex.bizproductivitytool.beans.CloudAccountInfo;
import com.obmemex.bizproductivitytool.database.AccountListService;
import com.obmemex.bizproductivitytool.database.SubscriptionFetcher;
import com.obmemex.bizproductivitytool.model.sim.AccountInfo;
import com.obmemex.bizproductivitytool.parser.CloudSessionHandler;
import com.obmemex.bizproductivitytool.settings.AccountListAdapter;
import com.obmemex.bizproductivitytool.util.AesCipherUtil;
import com.obmemex.bizproductivitytool.util.BaseProgressTask;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.DeviceInfo;
import com.obmemex.bizproductivitytool.util.HttpsClient;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.PreferenceStore;
import com.obmemex.bizproductivitytool.util.StorageUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Login task whose outcome lives in the success field rather than in the value returned by
 * doInBackground, which is always null.
 */
public class CloudLoginTask3 extends BaseProgressTask {

	private Context context;
	private Handler handler;
	private String userName;
	private String password;
	/**
	 * Set by the caller, replaced by loginHKTCloudByIMSI with the saved or found account id, and
	 * resolved again by restoreAccountInfo before it is persisted.
	 */
	long accountId;
	private String cloudType;
	private boolean replaceExisting;
	/**
	 * Starts true and is set on each login path; onPostExecute reads it to choose onSuccess or
	 * onFailure.
	 */
	private boolean success = true;
	/**
	 * Holds the code and type from fetchSubscriber; notifyMainPage sends nothing unless the array
	 * has exactly two entries.
	 */
	private String[] rootInfo = null;

	AccountListAdapter settings;
	/**
	 * Folder entries listed from the cloud app folder, or null when listing fails or the cloud
	 * type matches neither service.
	 */
	ArrayList cloudItems;

	/**
	 * Profile endpoint; loginHKTCloudByIMSI appends the encrypted client id as the ecid query
	 * parameter.
	 */
	private String cloudLoginUrl = AppConfig.portalBaseUrl + "/moffice/getCloudProfile";

	/**
	 * True when one of the listed cloud folders is named after this device's identifier.
	 */
	private boolean rootFolderExists = false;

	/**
	 * Creates a new task that displays a ProgressDialog during the entire
	 * request
	 *
	 * @param c
	 *            the {@link android.content.Context} that is starting the
	 *            request.
	 */
	public CloudLoginTask3(Context c, Handler handler, long accountId,
			String userName, String password, String type,
			boolean replaceExisting, AccountListAdapter setting) {
		super(c);
		this.context = c;

		this.handler = handler;
		this.userName = userName;
		this.password = password;
		this.accountId = accountId;
		this.cloudType = type;
		this.replaceExisting = replaceExisting;
		this.settings = setting;
	}

	// hktcloud start
	private void loginHKTCloudByIMSI(String imsi, String pass, boolean isDefault) {
		// Logs in to the BBI cloud with the IMSI alone and stores the returned profile as a local
		// account. pass is saved as that account's password and is also the key for finding an
		// older account by password. isDefault makes the account the default one.
		Logger.logWarning(" loginHKTCloudByIMSI start ...");
		// Case-insensitive search of the supported types; when the list is null the flag stays
		// false and the else branch removes the account stored under pass.
		boolean supportEnable = false;
		if(AppConstants.SUPPORTED_CLOUD_TYPES != null) {
			for(String type:AppConstants.SUPPORTED_CLOUD_TYPES) {
				if(type.equalsIgnoreCase(AppConstants.CLOUD_TYPE_BBI)) {
					supportEnable = true;
					break;
				}
			}
		}
		AccountListService accountService = new AccountListService(context);
		AccountInfoDao accountInfoDao = new AccountInfoDao(context);
		boolean isNewAccount = true;
		if (supportEnable) {
			try {
				String url = cloudLoginUrl;
				// The client id is the IMSI joined to "MobileOffice" with an underscore,
				// encrypted, and appended as-is to the URL.
				String encryptClientId = AesCipherUtil.encrypt(imsi + "_"
						+ "MobileOffice");
				url = url + "?ecid=" + encryptClientId;
				Logger.logDebug("url = " + url);

				// Filled by CloudSessionHandler's SAX callbacks. If the fetch returns null or
				// parsing throws, the object keeps its unfilled values and the status checks below
				// still run on it.
				CloudAccountInfo hktCloudXmlResult = new CloudAccountInfo();
				CloudSessionHandler handler = new CloudSessionHandler(
						hktCloudXmlResult);

				try {
					String htmlData = HttpsClient.fetchHttpsText(url, context,
							"moffice.cer");
					// A null response skips parsing without clearing success; the outcome then
					// depends only on the status of the unfilled result.
					if (htmlData != null) {
						SAXParserFactory factory = SAXParserFactory.newInstance();
						factory.setNamespaceAware(true);
						SAXParser parser = factory.newSAXParser();
						XMLReader reader = parser.getXMLReader();
						// external entities are not resolved
						reader.setFeature(
								"http://xml.org/sax/features/external-general-entities",
								false);
						reader.setFeature(
								"http://xml.org/sax/features/external-parameter-entities",
								false);
						reader.setContentHandler(handler);
						InputSource in = new InputSource(new BufferedReader(
								new InputStreamReader(new ByteArrayInputStream(
										htmlData.getBytes("UTF-8")))));
						reader.parse(in);
					} else {
						Logger.logDebug(" loginHKTCloudByIMSI inputstream is null");

					}
				} catch (Exception e) {
					Logger.logDebug(" " + e.getMessage());
					success = false;
				}
				if (hktCloudXmlResult != null) {
					Logger.logDebug(" hktCloudXmlResult="
							+ hktCloudXmlResult.toString());
					String resultCode = hktCloudXmlResult.getStatus();
					Logger.logDebug(" resultCode=" + resultCode);
					// Only status "0" counts as a returned profile; any other status, including
					// null, goes to the failure branch below.
					if (resultCode != null && resultCode.equals("0")) {
						String cloudUserName = hktCloudXmlResult.getUserName();
						String id = hktCloudXmlResult.getCloudId();
						String sessionId = hktCloudXmlResult.getSessionId();

						Logger.logDebug(" cloudUserName = " + cloudUserName);
						Logger.logDebug(" userId = " + id);
						Logger.logDebug(" sessionId = " + sessionId);

						// A missing or empty session id fails the login without touching any local
						// account.
						if (sessionId != null && !sessionId.equals("")) {
							// Looks up the account by cloud user id; no match means this id is
							// signing in on this device for the first time.
							AccountInfo accountInfo = accountInfoDao
									.findByUserId(id);

							// Before the new account is saved, any account stored under the same
							// password is deleted together with its scan-group and file records,
							// so the new record replaces it.
							if (accountInfo == null) {
								AccountInfo emptyAccountInfo = accountService
										.getAccountByPassword(pass);
								if (emptyAccountInfo != null) {
									accountService
											.deleteAccount(emptyAccountInfo
													.getAccountId());
									deleteAccountFiles(emptyAccountInfo);
								}
								Logger.logDebug("  delete scan path");
								// The two saveAccount calls differ only in the default flag, which
								// equals isDefault.
								if (isDefault) {
									accountId = accountService.saveAccount(
											cloudUserName, pass,
											AppConstants.CLOUD_TYPE_BBI, id,
											true);
								} else {
									accountId = accountService.saveAccount(
											cloudUserName, pass,
											AppConstants.CLOUD_TYPE_BBI, id,
											false);
								}

								if (isDefault) {
									accountService.setDefaultAccount(accountId);
								}
							} else {
								/* update user name folder name */
								if (cloudUserName != null
										&& accountInfo.getUsername() != null
										&& !accountInfo.getUsername().equals(
												cloudUserName)) {
									String basePath = StorageUtil
											.getExternalStoragePath()
											+ AppConstants.APP_FOLDER;
									String folder = AppConstants.CLOUD_TYPE_BBI;
									if (folder != null && !folder.equals("")) {
										basePath += "/" + folder;
									}
									boolean isUpdatePathSuccess = StorageUtil.renameFile(
											basePath + "/" + accountInfo.getUsername(),
											basePath + "/" + cloudUserName);
									if (isUpdatePathSuccess) {
										accountInfo.setDefault(isDefault);
										accountInfo.setUsername(cloudUserName);
										accountInfoDao.updateAccountInfo(accountInfo);
									}
								}

								/* set account id */
								accountId = accountInfo.getAccountId();
								Logger.logDebug("  accountInfo userid: "
										+ accountInfo.getUserId());
								// An existing account always gets its stored password replaced
								// with pass.
								accountService.changeAccountPassword(accountId,
										pass);
								if (isDefault) {
									accountService.setDefaultAccount(accountId);
								}
								// Marks the account as existing, which skips the initial scan sync
								// further down.
								isNewAccount = false;
							}
							Logger.logDebug("  accountId=" + accountId);

							/* update Cloud info */
							CloudConfig.loadEnabled = true;
							// The CloudService singleton and its static credentials are set from
							// the profile, so later CloudService calls act as this user with this
							// session id.
							CloudService.refreshServerUrls();
							CloudService cloudService = CloudService
									.getInstance();
							UserInfo userInfo = new UserInfo();
							userInfo.id = id;
							cloudService.userInfo = userInfo;
							CloudService.username = cloudUserName;
							CloudService.password = pass;
							cloudService.setSessionId(sessionId);

							// Overwrites the caller's user name; doInBackground restores its own
							// copy on the non-default paths.
							userName = cloudUserName;
							PreferenceStore.saveCloudAccount(context,
									accountId, id);
							AppConstants.setCurrentAccount(userName,
									AppConstants.CLOUD_TYPE_BBI);
							// The "account" key in this preferences file holds the current account
							// name; doInBackground writes the same key.
							SharedPreferences pref = context
									.getSharedPreferences(
											"com.alrarex.cloudstorage",
											Context.MODE_PRIVATE);
							// Storing the preferences
							SharedPreferences.Editor edit = pref.edit();

							// set account name
							edit.putString("account", userName);

							// commit settings
							edit.commit();

							/* save local account */
							CloudUtil.setCurrentUserId(context, id);
							// Only a newly created account triggers the per-user cloud scan sync.
							if (isNewAccount) {
								CloudUtil.syncCloudScanForUser(
										AppConstants.CLOUD_TYPE_BBI, id,
										cloudUserName, context);
							}
							success = true;

							// A failure to fetch the user summary is only printed; success stays
							// true.
							try {
								CloudService.getInstance().fetchUserSummary();
							} catch (ServiceException3 e) {
								e.printStackTrace();
							}
						} else {
							success = false;
						}
					} else {
						/* delete account */
						AccountInfo accountInfo = accountService
								.getAccountByPassword(pass);
						// Status "404" removes the account stored under pass and its local
						// records.
						if (resultCode != null && resultCode.equals("404")) {
							accountService.deleteAccount(accountInfo
									.getAccountId());
							deleteAccountFiles(accountInfo);
						} else {

							// Any other failure status keeps the account. If that account's user
							// id equals the IMSI, it is selected again as the current account in
							// preferences and AppConstants.
							if (accountInfo != null
									&& accountInfo.getUserId() != null
									&& accountInfo.getUserId().equals(imsi)) {
								// set account name
								SharedPreferences pref = context
										.getSharedPreferences(
												"com.alrarex.cloudstorage",
												Context.MODE_PRIVATE);
								// Storing the preferences
								SharedPreferences.Editor edit = pref.edit();
								edit.putString("account",
										accountInfo.getUsername());
								// commit settings
								edit.commit();
								AppConstants.setCurrentAccount(
										accountInfo.getUsername(),
										AppConstants.CLOUD_TYPE_BBI);
							}

						}

						// Every status other than "0" ends as a failed login.
						success = false;
					}
				}
			} catch (Exception e) {
				// Any exception, including one from encryption or the database, ends as a failure
				// and is not rethrown.
				Logger.logInfo("  exception message = " + e.getMessage());
				success = false;
			}
		} else {
			// When BBI is not a supported type, the account stored under pass is deleted and the
			// login fails.
			AccountInfo accountInfo = accountService
					.getAccountByPassword(pass);
			if (accountInfo != null) {
				accountService.deleteAccount(accountInfo.getAccountId());
				deleteAccountFiles(accountInfo);
			}
			success = false;
		}
	}

	/**
	 * Posts one message with the subscriber code and type, the folder list and the device-folder
	 * flag. When rootInfo is null or not two entries long, the handler receives nothing, whether
	 * the login succeeded or failed.
	 */
	private void notifyMainPage() {
		if (handler != null) {
			if (rootInfo != null && rootInfo.length == 2) {
				String code = rootInfo[0];
				String type = rootInfo[1];
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("code", code);
				bundle.putString("type", type);
				bundle.putSerializable("cloudRootItems", cloudItems);
				bundle.putBoolean("cloudRootFolderIsExisted", rootFolderExists);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Runs on the worker thread. The branch is chosen by cloudType: BBI, or any other value
		// handled through the Dropbox check below.
		Logger.logWarning("Login Task; login task");
		ConnectionValidator connectionValidator = new ConnectionValidator(
				context);
		String imsi = connectionValidator.getImsi();

		SubscriptionFetcher subscriptionFetcher = new SubscriptionFetcher(
				context);
		// Subscriber data is fetched first for every cloud type, because notifyMainPage needs it
		// in both outcomes.
		rootInfo = subscriptionFetcher.fetchSubscriber(imsi);

		if (AppConstants.CLOUD_TYPE_BBI.equals(cloudType)) {
			boolean supportEnable = false;
			if (cloudType != null) {
				if (AppConstants.SUPPORTED_CLOUD_TYPES != null && AppConstants.SUPPORTED_CLOUD_TYPES.length > 0) {
					for(String type:AppConstants.SUPPORTED_CLOUD_TYPES) {
						if(type.equalsIgnoreCase(AppConstants.CLOUD_TYPE_BBI)) {
							supportEnable = true;
							break;
						}
					}
				}
			}
			if (supportEnable) {
				Logger.logDebug(" username = " + userName);
				// When the password equals the literal "000000" and a user name is given, the IMSI
				// login is the whole login and marks the account as default. Otherwise an IMSI
				// login with that literal and no default flag runs first, followed by the password
				// login.
				if (userName != null && password != null
						&& password.equals("000000")) {
					this.loginHKTCloudByIMSI(imsi, password, true);
				} else {
					// Copies of the caller's values, needed because loginHKTCloudByIMSI overwrites
					// userName and accountId; they are restored before the password login.
					String username = this.userName;
					String lpassword = this.password;
					long laccountId = this.accountId;
					try {
						Logger.logDebug("  login mobile hkt cloud");
						CloudConfig.loadEnabled = true;
						CloudService.refreshServerUrls();
						loginHKTCloudByIMSI(imsi, "000000", false);
						Logger.logWarning("Login Task; login hkt cloud task");
						CloudService cloudService = CloudService.getInstance();
						this.userName = username;
						this.password = lpassword;
						this.accountId = laccountId;
						AppConstants.setCurrentAccount(userName, cloudType);
						// The outcome of the IMSI login is replaced here: success is set true
						// after this call, or false in a catch below. Exception types not caught
						// here propagate out of doInBackground.
						cloudService.login(userName, password);
						success = true;
					} catch (ServiceException2 ex) {
						ex.printStackTrace();
						Logger.logInfoWithTag("Login Task", "exception message ["
								+ ex.getMessage() + "]");
						success = false;
					} catch (HttpStatusException e) {
						Logger.logInfoWithTag("Login Task", "exception message ["
								+ e.getMessage() + "]");
						e.printStackTrace();
						success = false;
					} catch (ServiceResultException e) {
						Logger.logInfoWithTag("Login Task", "exception message ["
								+ e.getMessage() + "]");
						e.printStackTrace();
						success = false;
					} catch (ServiceException e) {
						Logger.logInfoWithTag("Login Task", "exception message ["
								+ e.getMessage() + "]");
						e.printStackTrace();
						success = false;
					} catch (ServiceRecord e) {
						Logger.logInfoWithTag("Login Task", "exception message ["
								+ e.getMessage() + "]");
						e.printStackTrace();
						success = false;
					}

					// The caller's user name is written to "account" even when the password login
					// failed.
					SharedPreferences pref = context.getSharedPreferences(
							"com.alrarex.cloudstorage",
							Context.MODE_PRIVATE);
					// Storing the preferences
					SharedPreferences.Editor edit = pref.edit();

					// set account name
					edit.putString("account", userName);
					// commit settings
					edit.commit();
				}
			} else {
				// When BBI is not supported, the current account is cleared everywhere: empty
				// names, account id 0, null user id, and the "account" key is removed, since
				// putString with null removes the key.
				success = false;
				AppConstants.setCurrentAccount("", "");
				PreferenceStore.saveCloudAccount(context, 0, null);
				CloudUtil.setCurrentUserId(context, null);
				CloudUtil.setCurrentAccountId(context, 0);
				SharedPreferences pref = context.getSharedPreferences(
						"com.alrarex.cloudstorage",
						Context.MODE_PRIVATE);
				// Storing the preferences
				SharedPreferences.Editor edit = pref.edit();

				// set account name
				edit.putString("account", null);
				// commit settings
				edit.commit();
			}
		} else {

			// Every non-BBI cloud type, including null, first runs the IMSI login without the
			// default flag, then gets the caller's values back.
			String username = this.userName;
			String lpassword = this.password;
			long laccountId = this.accountId;
			Logger.logDebug("  login mobile hkt cloud");
			CloudConfig.loadEnabled = true;
			CloudService.refreshServerUrls();
			loginHKTCloudByIMSI(imsi, "000000", false);
			this.userName = username;
			this.password = lpassword;
			this.accountId = laccountId;

			// Only Dropbox support is checked here, so any non-null, non-BBI cloudType takes the
			// Dropbox login when Dropbox is supported.
			boolean supportEnable = false;
			if (cloudType != null) {
				if (AppConstants.SUPPORTED_CLOUD_TYPES != null
						&& AppConstants.SUPPORTED_CLOUD_TYPES.length > 0) {
					for (String type : AppConstants.SUPPORTED_CLOUD_TYPES) {
						if (type.equalsIgnoreCase(AppConstants.CLOUD_TYPE_DROPBOX)) {
							supportEnable = true;
							break;
						}
					}
				}
			}
			if (supportEnable) {
				Logger.logWarning("Login Task; login dropbox cloud task");
				AppConstants.setCurrentAccount(userName, cloudType);

				TransferDatabase database = TransferDatabase
						.getInstance(context);
				// For Dropbox the password field is the key used to look up the stored token.
				PathInfo pathInfo = database.getUserToken(password);

				DropboxSession dropboxSession = new DropboxSession(context);
				dropboxSession.setupSession(pathInfo, false);
				// success is set before fetchAccountInfo, so an exception from that call leaves
				// the task without reaching the preference write.
				success = true;

				DropboxService.getInstance().fetchAccountInfo();

				SharedPreferences pref = context.getSharedPreferences(
						"com.alrarex.cloudstorage",
						Context.MODE_PRIVATE);
				// Storing the preferences
				SharedPreferences.Editor edit = pref.edit();

				// set account name
				edit.putString("account", userName);
				// commit settings
				edit.commit();
			} else {
				// Same reset as the unsupported-BBI branch above.
				success = false;
				AppConstants.setCurrentAccount("", "");
				PreferenceStore.saveCloudAccount(context, 0, null);
				CloudUtil.setCurrentUserId(context, null);
				CloudUtil.setCurrentAccountId(context, 0);
				SharedPreferences pref = context.getSharedPreferences(
						"com.alrarex.cloudstorage",
						Context.MODE_PRIVATE);
				// Storing the preferences
				SharedPreferences.Editor edit = pref.edit();

				// set account name
				edit.putString("account", null);
				// commit settings
				edit.commit();
			}
		}
		// On success the resolved account ids are persisted and the cloud folders are listed, both
		// on the worker thread before onPostExecute.
		if (success) {
			restoreAccountInfo();
			cloudItems = fetchCloudItems();
		}
		return null;
	}

	// delete scan group
	public boolean deleteAccountFiles(AccountInfo account) {
		// Deletes only database records: scan groups and file entries, both keyed by the account's
		// user id. Nothing is removed unless both user id and user name are non-null. Always
		// returns true, even when nothing was deleted.
		if (account != null && account.getUserId() != null
				&& account.getUsername() != null) {
			Logger.logDebug(" delete account files" + " start userId ["
					+ account.getUserId() + "]");
			StorageUtil.setAppContext(context);
			FileInfoDao fileInfoDao = new FileInfoDao(context);
			ScanGroupInfoDao scanGroupInfoDao = new ScanGroupInfoDao(context);

			/* delete sql lite record */
			scanGroupInfoDao.removeByUserId(account.getUserId());
			fileInfoDao.removeByAccountId(account.getUserId());
		} else {
			Logger.logDebug(" not delete account file");
		}
		return true;
	}

	@Override
	protected void onSuccess(Object result) {
		Logger.logWarning(" main page login doSuccess");
		notifyMainPage();
	}

	/**
	 * Clears the saved cloud account to id 0 and a null user id before notifying the UI.
	 */
	@Override
	protected void onFailure(Object result) {
		/* save default account value */
		PreferenceStore.saveCloudAccount(context, 0, null);

		notifyMainPage();
	}

	/**
	 * The dialog is cancelled first, with any error ignored, so the callbacks always run. The
	 * callback is then chosen from the success field.
	 */
	@Override
	protected void onPostExecute(final Object result) {
		// dismiss the progress dialog after the request has completed
		try {
			if (this.progressDialog != null && this.progressDialog.isShowing()) {
				this.progressDialog.cancel();
			}
		} catch (final Exception e) {

		}

		// Pass the result data back to the main activity
		if (this.success)
			this.onSuccess(result);
		else
			this.onFailure(result);

		// Completion is signalled only after onSuccess or onFailure has run.
		super.onComplete(result);
	}

	/**
	 * If a record with a user id exists for accountId, its id and user id are saved. Otherwise the
	 * current accountId is saved with a null user id; for example, id 0 with no record saves 0 and
	 * null.
	 */
	protected void restoreAccountInfo() {
		String userId = null;
		AccountInfo accountSetting = null;
		AccountInfoDao accountInfoDao = new AccountInfoDao(context);

		accountSetting = accountInfoDao.findById(Long.valueOf(accountId));
		if (accountSetting != null && accountSetting.getUserId() != null) {
			userId = accountSetting.getUserId();
			accountId = accountSetting.getAccountId();
		}
		Logger.logDebug(" # this.accountId=" + accountId + "; userId = "
				+ userId);
		PreferenceStore.saveCloudAccount(context, accountId, userId);
		CloudUtil.setCurrentUserId(context, userId);
		CloudUtil.setCurrentAccountId(context, accountId);
	}

	/**
	 * Lists /MobileOffice on Dropbox or /SPACE/CLOUD/MobileOffice on BBI, keeps only folders, and
	 * sets rootFolderExists when one of them is named after the device identifier. This local list
	 * shadows the field; doInBackground stores the returned value.
	 */
	public ArrayList fetchCloudItems() {

		Logger.logDebugWithTag("BizProductivityTools",
				"fetchCloudItems ");
		Logger.logDebugWithTag("BizProductivityTools",
				"fetchCloudItems : cloud Type [" + cloudType + "]");

		ArrayList cloudItems = null;
		try {
			if (AppConstants.CLOUD_TYPE_DROPBOX.equals(cloudType)) {
				DropboxService dropboxService = DropboxService.getInstance();
				dropboxService.setApi(DropboxSession.getSession());
				cloudItems = (ArrayList) dropboxService
						.listFiles("/MobileOffice");
			} else if (AppConstants.CLOUD_TYPE_BBI.equals(cloudType)) {
				CloudService2 bbiService = new CloudService2();
				cloudItems = (ArrayList) bbiService.listFiles(
						"/SPACE/CLOUD/MobileOffice", 0, 0);
			}

			// Filtering runs only on a non-empty list; null and empty lists pass through
			// unchanged.
			if (cloudItems != null && cloudItems.size() > 0)
				cloudItems = (ArrayList) CloudEntryFilter
						.filterFolders(cloudItems);

			String deviceId = DeviceInfo.getDeviceIdentifier(this.context);
			rootFolderExists = false;

			if (cloudItems != null && cloudItems.size() > 0) {
				for (Object obj : cloudItems) {
					CloudEntry entry = (CloudEntry) obj;

					// The folder name must match the device identifier exactly, including case.
					if (entry.name.equals(deviceId)) {
						rootFolderExists = true;
						break;
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.logDebug("fetchCloudItems excepton error message :  "
					+ e.getMessage());
			// On an exception the list assigned before the throw is returned; for example, if
			// filtering throws, the unfiltered list comes back.
			rootFolderExists = false;
		}
		return cloudItems;
	}
}
