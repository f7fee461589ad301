/*
 * Lists the user's cloud accounts under one header row per supported cloud type, and handles
 * adding, editing, deleting and choosing the default account through a custom dialog. onCreate
 * prepares the database service and the Dropbox session and builds the spinner titles. It then
 * starts a background login and fills the adapter; onActivityCreated later binds that adapter to
 * the list that onCreateView inflated. Saving the dialog reaches onDialogConfirm, which either
 * starts a login task or starts Dropbox authorization; onResume finishes that authorization while
 * pendingCloudType is set. Login tasks report back through the shared handler, whose
 * CloudRootHandler refreshes the list and may open the cloud root browser.
 */
package com.obmemex.bizproductivitytool.settings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.alrarex.bbiservice.service.CloudService;
import com.alrarex.dropbox.database.TransferDatabase;
import com.alrarex.dropbox.model.PathInfo;
import com.alrarex.dropbox.service.DropboxSession;
import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.BrowseCloudRoot;
import com.obmemex.bizproductivitytool.ConnectionValidator;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.beans.AccountItem;
import com.obmemex.bizproductivitytool.cloudlogin.CloudLoginTask2;
import com.obmemex.bizproductivitytool.cloudlogin.CloudLoginTask3;
import com.obmemex.bizproductivitytool.database.AccountListService;
import com.obmemex.bizproductivitytool.model.sim.AccountInfo;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.NetworkUtils;
import com.obmemex.bizproductivitytool.util.PreferenceStore;

import java.util.ArrayList;
import java.util.Iterator;

@SuppressLint("ResourceAsColor")
public class AccountManagerFragment extends SherlockFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Found in fragmentView; it stays null until onActivityCreated or refreshAccountList looks it
	 * up.
	 */
	private ListView accountsListView;
	private View fragmentView;
	AccountListAdapter accountAdapter;
	AccountListService accountDatabase;
	private RelativeLayout progressLayout;
	/**
	 * Static, so one dialog is shared by every instance of this fragment. initProgressDialog
	 * creates it only while it is null, and onResume replaces it with the dialog that
	 * ProgressDialog.show returns.
	 */
	static ProgressDialog progressDialog = null;
	Context context;

	/**
	 * Holds the same order as spinnerValues, so a spinner position maps straight back to a cloud
	 * type key in onDialogConfirm.
	 */
	private String[] cloudTypes;
	private String[] spinnerValues;

	/**
	 * Kept across the Dropbox flow: onDialogConfirm starts authorization on it, and onResume
	 * finishes authorization on the same object.
	 */
	DropboxSession dropboxService;

	public static String getCloudTypeTitle(String cloudType) {
		return (String) AppConstants.CLOUD_TYPE_TITLES.get(cloudType);
	}

	/**
	 * Holds the checkbox of the last confirmed dialog; saveDefaultAccount reads it later, after a
	 * login task has run.
	 */
	boolean setAsDefault = false;
	boolean loginInProgress = false;

	/**
	 * Set to Dropbox only when the dialog starts Dropbox authorization; onResume clears it once
	 * authentication succeeds, so the login runs only once.
	 */
	private String pendingCloudType = null;

	/**
	 * Sets up a default account and logs in to its cloud when a password is
	 * stored, otherwise shows the account dialog.
	 * 
	 * @param accountId
	 * @param lAccountId
	 * @param username
	 * @param checkedPassword
	 * @param cloudType
	 */
	final void setupDefaultAccount(int accountId, long lAccountId, String username, String checkedPassword, String cloudType) {
		Logger.logWarningWithTag("BizProductivityTools",
				"AccountManagerFragment, setupDefaultAccount, starts ");
		{
			Logger.logDebugWithTag("BizProductivityTools", "*** accountId [ " + lAccountId + "] username [ "
					+ username + " ] password + ***] cloudType [" + cloudType + " ]");
			accountDatabase.setDefaultAccount(lAccountId);

			// The cloud account name that is saved is the record's user id, read back from the
			// database after it is marked default, not the username argument.
			updateAccountName(accountDatabase.getAccountById(lAccountId)
					.getUserId(), lAccountId);
			// With a stored password the account logs in at once; without one the user is sent to
			// the dialog to enter it.
			if (checkedPassword != null && !checkedPassword.equals("")) {
				AppConstants.setCurrentAccount(username, cloudType);
				if (AppConstants.CLOUD_DROPBOX.equals(cloudType)) {
					// for Dropbox the stored password is the key of the saved token
					PathInfo pi = TransferDatabase.getInstance(getActivity()).getUserToken(checkedPassword);
					// Reuses the saved token, unlike onDialogConfirm, which passes an empty
					// PathInfo with true to start a new authorization.
					dropboxService.setupSession(pi, false);
					// The list is rebuilt before the login starts, so the new default already
					// shows while the task runs.
					reloadAccounts();
					new CloudLoginTask3(getActivity(), handler, lAccountId, username, checkedPassword,
							cloudType,true,accountAdapter).start();
					
					Logger.logDebugWithTag("BizProductivityTools", "login dropbox cloud==============") ;
					
				} else if (AppConstants.CLOUD_HKT.equals(cloudType)) {
					// The shared CloudService user info is reset before every HKT login here, just
					// as onDialogConfirm does.
					CloudService.getInstance().userInfo=null;
					Logger.logDebug(" username= " + username
							+ "; password=***");
					new CloudLoginTask2(getActivity(), handler, username,
							checkedPassword, cloudType, true, accountAdapter,false).start();
					Logger.logDebugWithTag("BizProductivityTools", "login hkt cloud==============") ;
				}
			} else {
				 AppConstants.setCurrentAccount("", "");
				 reloadAccounts();
				 // From the edit branch of onDialogConfirm, accountId is a list position other
				 // than -1, so the dialog opens in edit mode and ignores the username passed as
				 // chooseType.
				 showAccountDialog(accountId, username);
			}
		}
	}

	/**
	 * Clears the default flag in the database, the saved cloud account (null name, id 0), the
	 * signed-in account name and the current account, then rebuilds the list.
	 */
	final void removeDefaultAccount() {
		Logger.logWarningWithTag("BizProductivityTools",
				"AccountManagerFragment, removeDefaultAccount, starts");
		accountDatabase.disableDefaultAccount();
		updateAccountName(null, 0);
		// commit writes synchronously, so the cleared entry is stored before the list is rebuilt.
		getActivity().getSharedPreferences("com.alrarex.cloudstorage", Context.MODE_PRIVATE).edit().putString("account", null).commit();
		AppConstants.setCurrentAccount("", "");
		reloadAccounts();
	}
	
	/**
	 * Called by CloudRootHandler on every login result. It reattaches the adapter and finds the
	 * list view itself if onActivityCreated has not yet done so; with no fragmentView only the
	 * data is rebuilt.
	 */
	final void refreshAccountList() {
		reloadAccounts();
		if (accountsListView == null && fragmentView != null) {
			accountsListView = (ListView) fragmentView
					.findViewById(R.id.accounts_listview);
		}
		if (accountsListView != null) {
			accountsListView.setAdapter(accountAdapter);
		}	
	}
	
	/**
	 * Returns 0 if valid, 1 if the username already exists for that cloud type, 2 for an empty
	 * username, 3 for an empty password. The username is checked as typed, the way it is stored.
	 * Neither argument may be null.
	 */
	public int validateAccount(String username, String password,
			String email, String cloudType) {
		
		// Lowercasing only feeds the length test, so only an empty name is rejected and a name of
		// spaces passes. The username is checked before the password, so when both are empty the
		// result is 2.
		String tempUsername = username.toLowerCase();
		if (tempUsername.length() == 0) {
			return 2;
		}
		if (password.length() == 0) {
			return 3;
		}
		
		// cloud account already exists in user's account list
		if (accountDatabase.isUsernameExisting(username, cloudType)) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Starts at most one background login. It uses the default account when that account has a
	 * stored password and the network is up. Otherwise it uses an HKT login with the SIM's IMSI
	 * and the placeholder password "000000". Its local AccountListService hides the field of the
	 * same name.
	 */
	public void loginDefaultCloud() {
		AccountListService accountDatabase = new AccountListService(
				getActivity());
		AccountInfo accountInfo = accountDatabase.getDefaultAccount();
		if (accountInfo == null
				|| !NetworkUtils.isNetworkAvailable(getActivity())
				|| accountInfo.getPassword() == null
				|| accountInfo.getPassword().equals("")) {
			// no usable default account: log in to HKT cloud with the SIM's IMSI
			ConnectionValidator cv = new ConnectionValidator(getActivity());
			String imsi = cv.getImsi();
			// The first branch is also taken when offline, so this second check is what keeps a
			// login from starting; with no network nothing starts.
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				new CloudLoginTask3(getActivity(), handler, 0, imsi, "000000",
						AppConstants.CLOUD_HKT, true, accountAdapter).start();
			}
		} else {
			Logger.logDebugWithTag("BizProductivityTools", "init login cloudType====="
					+ accountInfo.getCloudType());
			// The stored cloud type is passed through, so a Dropbox default also logs in through
			// CloudLoginTask3.
			new CloudLoginTask3(getActivity(), handler, accountInfo
					.getAccountId(), accountInfo.getUsername(), accountInfo
					.getPassword(), accountInfo.getCloudType(),true,accountAdapter).start();
		}
	}

	/**
	 * accountId is -1 for a new account, otherwise the list position of the edited row.
	 * validateResult changes only in the add path for non-Dropbox types, so the dialog stays open
	 * only when validation fails with 1 to 3. Every other path dismisses it, and the Dropbox paths
	 * dismiss it before that.
	 */
	public void onDialogConfirm(EditText nameET, EditText pwdET,
			Spinner cloudTypeSpinner, CheckBox defaultCB, int accountId,
			Dialog dialog) {
		String username = nameET.getText().toString();
		String password = pwdET.getText().toString();
		// Works only because spinnerValues was built in cloudTypes order in onCreate.
		String cloudType = cloudTypes[cloudTypeSpinner
				.getSelectedItemPosition()];

		setAsDefault = defaultCB.isChecked();

		int validateResult = 0;
		if (accountId == -1) { // add
			if (AppConstants.CLOUD_DROPBOX.equals(cloudType)) {
				// Set before authorization starts so that onResume, when the user comes back,
				// knows a Dropbox login is pending.
				pendingCloudType = AppConstants.CLOUD_DROPBOX;
				dropboxService.clearAccessKeys();
				PathInfo pi = new PathInfo() ;
				dropboxService.setupSession(pi, true);
				dialog.dismiss();
			} else {
				// The email argument is not used by validateAccount, so null is passed.
				validateResult = validateAccount(username, password, null, cloudType);
				if (validateResult == 0) {
					/** for cloud HKT */
					if (AppConstants.CLOUD_HKT.equals(cloudType)) {
						CloudService.getInstance().userInfo=null;
					}
					new CloudLoginTask2(getActivity(), handler, username,
							password, cloudType, setAsDefault, accountAdapter,false)
							.start();
				} 
			}
			
		} else { // edit
			AccountItem temp = accountAdapter.getAccount(accountId);
			long lAccountId = temp.getAccountId();
			String userName = temp.getAccount();
			// The subtitle carries the stored password, which is why it is passed to
			// setupDefaultAccount as checkedPassword.
			String pwd = temp.getSubtitle();
			
			// A typed password logs in again with a last argument of true, where the add path
			// passes false.
			if (pwd != null && password.length() > 0) {
				Logger.logDebugWithTag("BizProductivityTools", "input password length=========="
						+ password.length());
				if (cloudType.equals(AppConstants.CLOUD_HKT)) {
					CloudService.getInstance().userInfo=null;
				}
				new CloudLoginTask2(getActivity(), handler, username, password,
						cloudType, setAsDefault, accountAdapter,true).start();
			} else if ((pwd == null || pwd.equals("")) && password.length() == 0 && cloudType.equals(AppConstants.CLOUD_DROPBOX)) {
				pendingCloudType = AppConstants.CLOUD_DROPBOX;
				dropboxService.clearAccessKeys();
				PathInfo pi = new PathInfo() ;
				dropboxService.setupSession(pi, true);
				dialog.dismiss();
			} else if (temp.isOn() != setAsDefault) {
				if (setAsDefault) {
					setupDefaultAccount(accountId, lAccountId, userName, pwd, cloudType);
					Logger.logDebugWithTag("BizProductivityTools",
							"change to this default account==========");
				} else {
					removeDefaultAccount();
					Logger.logDebugWithTag("BizProductivityTools",
							"remove Default Account==========");
				}
				
				
			}
		}
		
		
		// After an edit, or after a Dropbox add, validateResult is still 0, so this only dismisses
		// the dialog.
		switch (validateResult) {
		case 0:
			dialog.dismiss();
			break;
		case 1:
			Toast.makeText(
					getSherlockActivity(),
					getActivity().getString(
							R.string.cloud_account_exists), Toast.LENGTH_LONG)
					.show();
			break;
		case 2:
			Toast.makeText(getSherlockActivity(), "Non exist account",
					Toast.LENGTH_LONG).show();
			break;
		case 3:
			Toast.makeText(getSherlockActivity(), "Wrong password",
					Toast.LENGTH_LONG).show();
			break;	
		case 4: 
			Toast.makeText(getSherlockActivity(), "Error",
					Toast.LENGTH_LONG).show();
			dialog.dismiss();
			break;
		default:
			dialog.dismiss();
			break;
		}
	}

	/**
	 * Updates the account name for Cloud Services.
	 * 
	 * @param name
	 * @param accountId
	 */
	public void updateAccountName(String name, long accountId) {
		// removeDefaultAccount clears the saved account by passing a null name with id 0.
		PreferenceStore.saveCloudAccount(getActivity(), accountId, name);
	}

	/**
	 * Loads the accounts of each cloud type from the DB.
	 */
	public void reloadAccounts() {

		// Each supported type adds a header row, given as the type key, followed by its accounts
		// or a placeholder from the database. Rows follow the order of SUPPORTED_CLOUD_TYPES and
		// the names are matched ignoring case; a type outside the three known ones adds nothing.
		// accountAdapter must already exist.
		accountAdapter.clearAccounts();

		for (String label : AppConstants.SUPPORTED_CLOUD_TYPES) {
			if (label.equalsIgnoreCase(AppConstants.CLOUD_HKT)) {
				accountAdapter.addAccount(AppConstants.CLOUD_HKT);
				accountAdapter.addAccounts(accountDatabase
						.getAccountsByTypeOrPlaceholder(AppConstants.CLOUD_HKT,
								getActivity()));
			} else if (label.equalsIgnoreCase(AppConstants.CLOUD_DROPBOX)) {
				accountAdapter.addAccount(AppConstants.CLOUD_DROPBOX);
				accountAdapter.addAccounts(accountDatabase
						.getAccountsByTypeOrPlaceholder(AppConstants.CLOUD_DROPBOX,
								getActivity()));
			} else if (label.equalsIgnoreCase(AppConstants.CLOUD_UHUB)) {
				accountAdapter.addAccount(AppConstants.CLOUD_UHUB);
				accountAdapter.addAccounts(accountDatabase
						.getAccountsByTypeOrPlaceholder(AppConstants.CLOUD_UHUB,
								getActivity()));
			}
		}

		accountAdapter.notifyDataSetChanged();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// fragmentView is null when onCreateView got no container; then nothing is bound.
		if (fragmentView != null) {
			accountsListView = (ListView) fragmentView
					.findViewById(R.id.accounts_listview);
			progressLayout = (RelativeLayout) fragmentView
					.findViewById(R.id.view_progress);
			if (accountAdapter != null && accountsListView != null) {
				accountsListView.setDivider(null);
				accountsListView.setAdapter(accountAdapter);
				accountsListView.setOnItemClickListener(this);
			} else {
				Toast.makeText(getSherlockActivity(), "sth is null",
						Toast.LENGTH_LONG).show();
			}
		}
		super.onActivityCreated(savedInstanceState);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.logWarningWithTag("BizProductivityTools",
				"AccountManagerFragment, onCreate, starts");

		super.onCreate(savedInstanceState);

		// The database service and the Dropbox session are created first because loginDefaultCloud
		// and reloadAccounts below use them.
		accountDatabase = new AccountListService(getActivity());

		dropboxService = new DropboxSession(getActivity());

		context = getActivity();
		// Build the spinner titles of the cloud types...
		cloudTypes = AppConstants.SUPPORTED_CLOUD_TYPES;
		spinnerValues = new String[cloudTypes.length];
		for (int i = 0; i < cloudTypes.length; i++) {
			// Resource names are built as a prefix plus the type key. getIdentifier returns 0 when
			// no such string exists, and getString(0) then throws Resources.NotFoundException.
			int id = getActivity().getResources().getIdentifier(
					"account_cloud_type_title_" + cloudTypes[i], "string",
					getActivity().getPackageName());
			spinnerValues[i] = getActivity().getResources().getString(id);
			Logger.logDebugWithTag("BizProductivityTools",
					"AccountManagerFragment, onCreate, spinnerValues="
							+ spinnerValues[i]);
		}

		loginDefaultCloud();
		// Has to exist before reloadAccounts on the next line, which fills it.
		accountAdapter = new AccountListAdapter(this, getSherlockActivity());

		reloadAccounts(); // Create the list

		// Because the field is static, only the first instance creates the dialog.
		if (progressDialog == null) {
			initProgressDialog();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.
	 * LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// With no container no view is made, fragmentView stays null, and onActivityCreated skips
		// binding.
		if (container == null) {
			return null;
		}
		fragmentView = inflater.inflate(
				R.layout.fragment_setting_account_manage, container, false);
		return fragmentView;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows with account id -1 ignore clicks. View type 0 is an account row and opens the edit
		// dialog at its position. Other rows are headers whose titles are matched against the
		// localized cloud titles.
		if (((AccountItem) accountAdapter.accounts.get(position)).getAccountId() != -1L) {
			if (accountAdapter.getItemViewType(position) == 0) {
				showAccountDialog(position, null);
			} else {
				String chooseType = ((AccountItem) accountAdapter.accounts.get(position)).getTitle();
				String cloudType;
				if (chooseType != null && chooseType.equals(getActivity().getString(R.string.account_cloud_type_title_DROPBOX))) {
					cloudType = AppConstants.CLOUD_DROPBOX;
				} else if (chooseType != null && chooseType.equals(getActivity().getString(R.string.account_cloud_type_title_CLOUD_HKT))) {
					cloudType = AppConstants.CLOUD_HKT;
				} else {
					// Headers other than Dropbox and HKT, for example UHUB, end here and open
					// nothing.
					cloudType = null;
				}
				if (cloudType != null) {
					ArrayList accounts = accountDatabase.getAccountsByType(cloudType);
					if (accounts == null || accounts.size() == 0) {
						// No stored accounts of this type, so the add dialog opens with the header
						// title as chooseType. A Dropbox header that already has accounts opens
						// nothing.
						showAccountDialog(-1, chooseType);
					} else if (cloudType.equals(AppConstants.CLOUD_HKT) && accounts.size() >= 1) {
						// only offer a new HKT account while just the SIM account ("000000") exists
						boolean hasPasswordAccount = false;
						Iterator iterator = accounts.iterator();
						while (iterator.hasNext()) {
							AccountItem item = (AccountItem) iterator.next();
							// Example: the HKT list holds only the SIM account with "000000", so
							// the flag stays false and the add dialog opens; one account with a
							// real password suppresses it. Null items are skipped.
							if (item != null && !"000000".equals(item.getSubtitle())) {
								hasPasswordAccount = true;
								break;
							}
						}
						if (!hasPasswordAccount) {
							showAccountDialog(-1, chooseType);
						}
					}
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	private boolean firstResume = true;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		try {
			// The first resume after creation only clears the flag. Later resumes, such as
			// returning from Dropbox authorization, try to finish authentication.
			if (!firstResume) {
				boolean finishedAuthenticating = dropboxService.finishAuth();
				if (pendingCloudType != null
						&& pendingCloudType.equals(AppConstants.CLOUD_DROPBOX)
						&& dropboxService.authenticated) {
					// Both flags are reset before the login starts, so a later resume does not log
					// in again.
					pendingCloudType = null;
					dropboxService.authenticated = false;

					if (progressDialog == null) {
						initProgressDialog();
					}
					progressDialog = ProgressDialog.show(getActivity(), null,
							getResources().getString(
									R.string.progress_dialog_cloud_account_login));
					// CloudLoginTask runs only if finishAuth reported completion in this same
					// call.
					if (finishedAuthenticating)
						new CloudLoginTask(this).execute();
				}
			} else {
				firstResume = false;
			}
		} catch (Exception e) {
			// catch all exception, log it and hide the login progress dialog
			Logger.logWarningWithTag("BizProductivityTools",
					"AccountManagerFragment, onResume, dropbox login failed: " + e);
			// Any exception from finishing authentication or starting the login lands here.
			// super.onResume still runs afterwards.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
		super.onResume();
	}

	/**
	 * Shows the account management dialog for adding/editing an account.
	 * 
	 * @param position
	 * @param chooseType
	 */
	private void showAccountDialog(final int position, String chooseType) {
		// position -1 builds the add form for the header title in chooseType; any other position
		// builds the edit form for that row. The spinner is disabled in both modes, so the
		// selection set here fixes the cloud type. That selection assumes HKT at 0, Dropbox at 1
		// (or 0 if it is the only type) and UHUB at 2, matching cloudTypes, which onDialogConfirm
		// indexes.
		int cloudPosition = 0;

		// to prepare the account dialog
		final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
		dialog.setContentView(R.layout.custom_dialog_account_add);

		WindowManager.LayoutParams params = dialog.getWindow()
				.getAttributes();
		params.x = 0;
		params.y = 0;
		params.alpha = 1f;
		TextView titleTV= (TextView) dialog.findViewById(R.id.dialog_title);

		Spinner spinner= (Spinner) dialog.findViewById(R.id.spinner_type);
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_item,
				spinnerValues);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerAdapter);
		View lineView;
		View lineView2;
		TextView usernameTextView ;
		TextView passwordTextView ;
		 EditText inputName; 
		 EditText inputPassWord ; 
		 CheckBox checkboxDefault; 
		 Button saveBtn;
		 Button cancelBtn;
		 Button deleteBtn;
		
		 lineView = (View) dialog.findViewById(R.id.line_view);
		 lineView2 = (View) dialog.findViewById(R.id.line_view2);
		 usernameTextView = (TextView) dialog.findViewById(R.id.account_username);
		 passwordTextView = (TextView) dialog.findViewById(R.id.account_password);
		 inputName = (EditText) dialog.findViewById(R.id.input_name);
		 inputPassWord = (EditText) dialog.findViewById(R.id.input_password);
		 checkboxDefault = (CheckBox) dialog.findViewById(R.id.checkbox_default);
		 saveBtn = (Button) dialog.findViewById(R.id.btn_ok);
		 cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);
		 deleteBtn = (Button) dialog.findViewById(R.id.btn_delete);
		AccountItem aItem = null;

		if (position != -1) {
			titleTV.setText(getResources().getString(
					R.string.settings_account_edit_title));
			aItem = accountAdapter.getAccount(position);
			// Dropbox accounts have no password field, since their login uses a stored token.
			if (AppConstants.CLOUD_DROPBOX.equals(aItem.getCloudType())) {
				passwordTextView.setVisibility(View.GONE);
				lineView2.setVisibility(View.GONE);
				inputPassWord.setVisibility(View.GONE);
				if (AppConstants.SUPPORTED_CLOUD_TYPES.length == 1) {
					spinner.setSelection(0);
				} else
					spinner.setSelection(1);
			} else if (AppConstants.CLOUD_HKT.equals(aItem.getCloudType())) {
				String password = aItem.getSubtitle();
				
				// "000000" marks the SIM based account, which has no password to edit
				if (password != null && password.equals("000000")) {
					passwordTextView.setVisibility(View.GONE);
					lineView2.setVisibility(View.GONE);
					inputPassWord.setVisibility(View.GONE);
				} else {
					passwordTextView.setVisibility(View.VISIBLE) ;
					lineView2.setVisibility(View.VISIBLE) ;
					inputPassWord.setVisibility(View.VISIBLE) ;
				}
				spinner.setSelection(0);				
			}
			else if (AppConstants.CLOUD_UHUB.equals(aItem.getCloudType())){
				passwordTextView.setVisibility(View.VISIBLE) ;
				lineView2.setVisibility(View.VISIBLE) ;
				inputPassWord.setVisibility(View.VISIBLE) ;
				spinner.setSelection(2);
			}
			Logger.logDebug(" username: " + aItem.getTitle() + "; password: ***");
			spinner.setEnabled(false);
			deleteBtn.setVisibility(View.VISIBLE);
			// The name of an existing account cannot be changed; only the password and the default
			// flag can.
			inputName.setEnabled(false);
			inputName.setText(aItem.getTitle());
			checkboxDefault.setChecked(aItem.isOn());
		} else {
			titleTV.setText(getResources().getString(
					R.string.settings_account_add_title));
			deleteBtn.setVisibility(View.GONE);
			inputName.setEnabled(true);
			spinner.setEnabled(false);
			if (chooseType != null && chooseType.equals(getActivity().getString(R.string.account_cloud_type_title_DROPBOX))) {
				if (AppConstants.SUPPORTED_CLOUD_TYPES.length == 1) {
					spinner.setSelection(0);
				} else
					spinner.setSelection(1);
				// A new Dropbox account needs no name or password, because onDialogConfirm starts
				// authorization instead.
				usernameTextView.setVisibility(View.GONE) ;
				passwordTextView.setVisibility(View.GONE) ;
				inputName.setVisibility(View.GONE) ;
				inputPassWord.setVisibility(View.GONE) ;
				lineView.setVisibility(View.GONE);
				lineView2.setVisibility(View.GONE);
			} else if (chooseType != null&& chooseType.equals(getActivity().getString(R.string.account_cloud_type_title_CLOUD_HKT))
					) {
				cloudPosition = 0;
				spinner.setSelection(cloudPosition);	
				usernameTextView.setVisibility(View.VISIBLE) ;
				passwordTextView.setVisibility(View.VISIBLE) ;
				inputName.setVisibility(View.VISIBLE) ;
				inputPassWord.setVisibility(View.VISIBLE) ;
				lineView.setVisibility(View.VISIBLE);
				lineView2.setVisibility(View.VISIBLE);
			} else if (chooseType != null && chooseType.equals(getActivity().getString(R.string.account_cloud_type_title_CLOUD_UHUB))
					) {
				cloudPosition = 2;
				spinner.setSelection(cloudPosition);	
				usernameTextView.setVisibility(View.VISIBLE) ;
				passwordTextView.setVisibility(View.VISIBLE) ;
				inputName.setVisibility(View.VISIBLE) ;
				inputPassWord.setVisibility(View.VISIBLE) ;
				lineView.setVisibility(View.VISIBLE);
				lineView2.setVisibility(View.VISIBLE);				
			}

			// When no account exists yet the box starts checked, so the first account becomes the
			// default unless the user unchecks it.
			if (accountAdapter.countAccountItems() == 0)
				checkboxDefault.setChecked(true);
			else
				checkboxDefault.setChecked(false);
		}

		// Save first passes the network and roaming checks in SaveAccountClickListener before
		// reaching onDialogConfirm.
		saveBtn.setOnClickListener(new SaveAccountClickListener(this,inputName, inputPassWord, spinner,checkboxDefault, position, dialog));

		cancelBtn.setOnClickListener(new DismissDialogClickListener(this, dialog)) ;
		
		// The SIM-based HKT account cannot be deleted. Every other edited account gets a delete
		// handler.
		if (position != -1 && aItem != null && AppConstants.CLOUD_HKT.equals(aItem.getCloudType())
				&& aItem.getSubtitle() != null && aItem.getSubtitle().equals("000000")) {
			deleteBtn.setVisibility(View.GONE);
		} else if (position != -1) {
			deleteBtn.setVisibility(View.VISIBLE);
			deleteBtn.setOnClickListener(new DeleteAccountClickListener(this, position,
					dialog));

		} else {
			deleteBtn.setVisibility(View.GONE);
		}

		dialog.setOnDismissListener(new EmptyDismissListener(this));
		dialog.show();
	}

	/**
	 * The default flag and the current account are written only when the last confirmed dialog had
	 * the checkbox set. The accountId parameter carries the username, which the log shows.
	 */
	void saveDefaultAccount(long lAccountId, String accountId, String password, String cloudType) {
		Logger.logWarningWithTag("BizProductivityTools",
				"AccountManagerFragment, setupDefaultAccount, starts, username="+accountId);

		if (setAsDefault) {
			accountDatabase.setDefaultAccount(lAccountId);
			AppConstants.setCurrentAccount(accountId, cloudType);
		} 

	}

	/**
	 * Built when the fragment is constructed, and passed to every login task started here.
	 */
	Handler handler = new CloudRootHandler(this);

	/**
	 * Opens BrowseCloudRoot only when there are root items and the root folder does not yet exist.
	 * A null or empty list, or an existing folder, does nothing.
	 */
	void openCloudRootBrowser(ArrayList cloudRootItems,
			boolean cloudRootFolderIsExisted) {
		if (cloudRootItems == null || cloudRootItems.size() <= 0) {
			Logger.logDebugWithTag("BizProductivityTools",
					"cloudRootItems is null or cloudRootItems size is 0, not show preview UI");
		} else {
			if (!cloudRootFolderIsExisted) {
				Logger.logDebugWithTag("BizProductivityTools",
						"to browse cloud root UI.......");
				Intent i = new Intent(context, BrowseCloudRoot.class);

				i.putExtra("TOPACTIVITY_SEND_TO_BROWSECLOUDROOT",
						cloudRootItems);
				// Uses the activity context saved in onCreate. The ArrayList is sent as a
				// Serializable extra.
				context.startActivity(i);
			}
		}
	}

	/**
	 * Prepares the progress dialog that is used for all background operations.
	 */
	private void initProgressDialog() {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getResources().getString(
				R.string.progress_dialog_processing));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
	}

	@Override
	public void onClick(View view) {}
	
	final void showRoamingWarning(final EditText inputName,
			final EditText inputPassWord, final Spinner spinner,
			final CheckBox checkboxDefault, final int position, final Dialog dialog) {
		// OK hands the same dialog and widgets to CloudSettingsSaveListener; Cancel goes to
		// CancelDialogClickListener.
		AlertDialog.Builder alert_box = new AlertDialog.Builder(getActivity());
		alert_box.setTitle(getResources().getString(
				R.string.roaming_dialog_title));
		alert_box.setMessage(getResources().getString(
				R.string.alert_roam));
		alert_box.setCancelable(true);
		alert_box.setPositiveButton(
				getResources().getString(R.string.dialog_note_OK),
				new CloudSettingsSaveListener(this, dialog, inputName,
						inputPassWord, spinner, checkboxDefault, position));
		alert_box.setNegativeButton(
				getResources().getString(R.string.dialog_note_Cancel),
				new CancelDialogClickListener(this, dialog));
		alert_box.show();
	}

}
