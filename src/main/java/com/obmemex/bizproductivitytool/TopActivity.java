/*
 * Home screen that sizes the feature buttons, opens each feature activity behind a progress
 * dialog, and starts a cloud login on each resume. onCreate wires views and dialogs, sends first
 * launches to the terms screen and new SIMs to account management, and starts cleanup and sync
 * tasks when accounts exist. onResume checks the SIM, runs checkLogin, and disables buttons until
 * the move-up animation ends. onStop clears loginInProgress and the progress dialog. handler goes
 * to each CloudLoginTask3, and package helpers call back through the static dispatch methods.
 */
package com.obmemex.bizproductivitytool;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obmemex.bizproductivitytool.cloudlogin.CloudDbCleanTask;
import com.obmemex.bizproductivitytool.cloudlogin.CloudLoginTask3;
import com.obmemex.bizproductivitytool.cloudlogin.SyncScheduler;
import com.obmemex.bizproductivitytool.cloudlogin.TransferStatusHandler;
import com.obmemex.bizproductivitytool.dao.SimInfoDbDao;
import com.obmemex.bizproductivitytool.database.AccountListService;
import com.obmemex.bizproductivitytool.efax.EFaxMainActivity;
import com.obmemex.bizproductivitytool.model.sim.AccountInfo;
import com.obmemex.bizproductivitytool.model.sim.SimInfo;
import com.obmemex.bizproductivitytool.pdf.PDFMainActivity;
import com.obmemex.bizproductivitytool.scanner.ScanToCloudMainActivity;
import com.obmemex.bizproductivitytool.settings.AccountListAdapter;
import com.obmemex.bizproductivitytool.settings.SettingsFragmentActivity;
import com.obmemex.bizproductivitytool.snap.SnapMainActivity;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.DateUtil;
import com.obmemex.bizproductivitytool.util.DeviceInfo;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.NetworkUtils;
import com.obmemex.bizproductivitytool.util.PreferenceStore;
import com.obmemex.bizproductivitytool.web2pdf.Web2PdfMainActivity;

import java.util.Date;
import java.util.List;

public class TopActivity extends SherlockActivity implements View.OnClickListener,
		View.OnTouchListener, Animation.AnimationListener {
	private AlertDialog.Builder roamDialogBuilder = null;
	private AlertDialog.Builder noConnectDialogBuilder = null;

	private RelativeLayout imageProcessingButton = null;
	private RelativeLayout pdfButton = null;
	private RelativeLayout snapButton = null;
	private RelativeLayout web2pdfButton = null;
	private RelativeLayout efaxButton = null;

	private RelativeLayout noneButton = null;

	/**
	 * Stops a second CloudLoginTask3 from starting. It is set before a task starts and cleared
	 * only in onStop, so each resume after a stop can log in once more.
	 */
	boolean loginInProgress = false;
	private LinearLayout leftContainer;
	private LinearLayout mainPageGuide;
	/**
	 * Height of the window content area in pixels, measured in onWindowFocusChanged and used for
	 * button heights.
	 */
	private int contentHeight = 0;
	/**
	 * True while the move-up animation runs; onTouch checks it so a touch does not restart an
	 * animation in progress.
	 */
	private boolean animating = false;
	private Animation moveUpAnimation;

	private ProgressDialog progressDialog = null;
	/**
	 * Value of "start" from the launching intent's "result" bundle; 2 shows the first-time guide
	 * overlay.
	 */
	private int startFlag = 0;

	private boolean newSim = false;

	private ConnectionValidator accountHelper;

	private Builder notSupportDialogBuilder = null;
	private Builder notPccwSimDialogBuilder = null;

	Handler handler = new TopMessageHandler(this);

	private void startCloudSync() {
		// Sync starts only if at least one cloud account is stored.
		if (CloudUtil.getAccountCount(this) > 0) {
			SyncScheduler sched = SyncScheduler.getInstance(this);
			sched.start();
		}
	}

	/**
	 * Chooses credentials and starts at most one background login. With no default account or an
	 * empty password, it logs in with account id 0, the SIM's IMSI as user name and the fixed
	 * password string. With a stored password, it uses the account's own id, user name, password
	 * and cloud type. Offline, no login starts, and an account with a password does nothing.
	 * Example: default password "" online and not roaming stores the fixed string, then starts
	 * CloudLoginTask3 with 0 and the IMSI.
	 */
	private void checkLogin() {

		AccountListService service = new AccountListService(this);
		AccountInfo defaultAccountinfo = service.getDefaultAccount();

		boolean noPassword = (defaultAccountinfo == null)
				|| (defaultAccountinfo.getPassword() == null || defaultAccountinfo
						.getPassword().equals(""));
		if (noPassword || (!NetworkUtils.isNetworkAvailable(this))) {
			String imsi = this.accountHelper.getImsi();
			// This runs even when offline, so an empty stored default password is set before any
			// login is tried. A real password of the default account stays.
			if (noPassword) {
				service.updateDefaultPassword("000000");
			}
			if (NetworkUtils.isNetworkAvailable(this)) {
				String skipCloudTime = PreferenceStore.getRoamingTime(this);
				// Roaming on mobile data without Wi-Fi, once the saved skip time has expired, asks
				// the user before any login; in every other online case the login starts at once.
				if (NetworkUtils.isRoaming(this) && NetworkUtils.isMobileNetwork(this)
						&& !NetworkUtils.isWifiConnected(this) && DateUtil.isExpired(skipCloudTime)) {
					showRoamingDialog(0, imsi, "000000",
							AppConstants.CLOUD_TYPE_BBI, true, null);

				} else {
					if (!loginInProgress) {
						loginInProgress = true;
						CloudLoginTask3 loginDoInBg = new CloudLoginTask3(this,
								handler, 0, imsi, "000000",
								AppConstants.CLOUD_TYPE_BBI, true, null);
						loginDoInBg.start();
					}
				}
			}

		} else {
			// existence of cache of credential
			Logger.logDebugWithTag("BizProductivityTools", "init login cloudType====="
					+ defaultAccountinfo.getCloudType());

			if (NetworkUtils.isNetworkAvailable(this)) {
				String skipCloudTime = PreferenceStore.getRoamingTime(this);
				// Same roaming rule as the branch above, but the dialog carries the default
				// account's stored credentials.
				if (NetworkUtils.isRoaming(this) && NetworkUtils.isMobileNetwork(this)
						&& !NetworkUtils.isWifiConnected(this) && DateUtil.isExpired(skipCloudTime)) {
					showRoamingDialog(defaultAccountinfo.getAccountId(),
							defaultAccountinfo.getUsername(),
							defaultAccountinfo.getPassword(),
							defaultAccountinfo.getCloudType(), true, null);
				} else {
					if (!loginInProgress) {
						loginInProgress = true;
						CloudLoginTask3 loginDoInBg = new CloudLoginTask3(
								this,
								handler,
								defaultAccountinfo.getAccountId(),
								defaultAccountinfo.getUsername(),
								defaultAccountinfo.getPassword(),
								defaultAccountinfo.getCloudType(), true, null);
						loginDoInBg.start();
					}
				}
			}

		}
	}

	/**
	 * OK hands the credentials to SaveTimestampListener. Cancel dismisses the dialog and calls
	 * onBackPressed, which finishes this activity and moves the task back.
	 */
	private void showRoamingDialog(final long accountId,
			final String username, final String password,
			final String cloudType, boolean directToCloud,
			final AccountListAdapter adapter) {
		AlertDialog.Builder roamDialogBuilder = new AlertDialog.Builder(this);
		roamDialogBuilder.setTitle(R.string.roaming_dialog_title);
		roamDialogBuilder.setMessage(R.string.roaming_dialog_message);
		roamDialogBuilder.setCancelable(true);
		roamDialogBuilder.setPositiveButton(getResources().getString(
				R.string.dialog_note_OK), new SaveTimestampListener(this,
				accountId, username, password, cloudType));
		roamDialogBuilder.setNegativeButton(
				getResources().getString(R.string.dialog_note_Cancel),
				new DismissBackListener(this));
		roamDialogBuilder.show();
	}

	/**
	 * Sets a button to half the screen width and a third of contentHeight. For example, 1080 px
	 * wide and 1500 px of content give 540 by 500. contentHeight must be measured first, as
	 * onWindowFocusChanged does.
	 */
	private void setButtonSize(DisplayMetrics dm, RelativeLayout button) {
		ViewGroup.LayoutParams para;
		para = button.getLayoutParams();
		para.width = dm.widthPixels / 2;
		para.height = contentHeight / 3;
		button.setLayoutParams(para);
	}

	// lets helper classes in this package reach the private handlers
	static void dispatchCustomerType(TopActivity activity, String cloudType, String customerType) {
		activity.handleCslCustomerType(cloudType, customerType);
	}

	static void dispatchProgressDialog(TopActivity activity, boolean show, int appType) {
		activity.showProgressDialog(show, appType);
	}

	/**
	 * Touches only these three buttons, each null-checked; the web2pdf, eFax and none buttons keep
	 * their state.
	 */
	private void setButtonsEnabled(Boolean enabled) {
		if (imageProcessingButton != null)
			imageProcessingButton.setEnabled(enabled);
		if (pdfButton != null)
			pdfButton.setEnabled(enabled);
		if (snapButton != null)
			snapButton.setEnabled(enabled);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the terms screen started in onCreate; any result from it, whatever
		// resultCode is, finishes this activity.
		switch (requestCode) {
		case 0:
			finish();
			break;
		}

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		Logger.logDebugWithTag("BizProductivityTools", "onAnimationEnds");
		// Only the move-up animation re-enables the buttons that onResume disabled.
		if (animation == moveUpAnimation) {
			animating = false;
			setButtonsEnabled(true);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * Records or checks the customer type against the first stored SIM record, keyed by the salted
	 * IMSI. A reply counts only when cloudType is "0" and customerType is non-empty. Same SIM:
	 * save it, or fall back to the stored type, then apply. Different SIM: save and open account
	 * management, or else show the not-supported dialog. No record: add one and apply, or else the
	 * same dialog.
	 */
	private void handleCslCustomerType(String cloudType, String customerType) {
		Logger.logDebugWithTag("BizProductivityTools", " handleCSLCustomerType");
		SimInfoDbDao simDao = new SimInfoDbDao(this);
		List<SimInfo> list = simDao.listSimInfo();
		SimInfo simInfo = null;
		String imsi = accountHelper.getImsi();
		String maskedImsi = DeviceInfo.appendSalt(imsi);
		if (list != null && list.size() > 0) {
			simInfo = list.get(0);
		}
		if (simInfo != null) {
			// The stored IMSI is the salted form written by changeSimType and addSimInfo, so the
			// comparison uses the salted value too.
			if (maskedImsi.equals(simInfo.getSimImsi())) {
				if (cloudType != null && cloudType.equals("0")
						&& customerType != null && !customerType.equals("")) {
					simDao.changeSimType(simInfo.getSimId(), maskedImsi, customerType,
							new Date());
				} else {
					// A reply without a usable type keeps the type already saved for this SIM.
					customerType = simInfo.getCloudType();
				}
				accountHelper.applyCustomerType(customerType);
			} else {
				if (cloudType != null && cloudType.equals("0")
						&& customerType != null && !customerType.equals("")) {
					simDao.changeSimType(simInfo.getSimId(), maskedImsi, customerType,
							new Date());
					openAccountManage(customerType);
				} else {
					showNotSupportDialog();
				}
			}
		} else {
			if (cloudType != null && cloudType.equals("0")
					&& customerType != null && !customerType.equals("")) {
				simDao.addSimInfo(new SimInfo(maskedImsi, customerType, new Date()));
				accountHelper.applyCustomerType(customerType);
			} else {
				showNotSupportDialog();
			}
		}
		// Runs on every path, including after the not-supported dialog.
		updateEfaxVisibility();
	}

	/**
	 * Not null-checked, so it needs the four views found in onCreate. It blocks the feature
	 * buttons while the guide overlay covers them.
	 */
	private void setButtonsClickable(boolean enabled) {
		imageProcessingButton.setClickable(enabled);
		pdfButton.setClickable(enabled);
		snapButton.setClickable(enabled);
		web2pdfButton.setClickable(enabled);

	}

	/**
	 * With show true, it builds a new dialog. appType 1 to 5 match the scanner, PDF, snap,
	 * web-to-PDF and eFax buttons; other values show the dialog with no message. With show false,
	 * it dismisses the held dialog if it is showing, so onStop passes 0 only to hide.
	 */
	private void showProgressDialog(boolean show, int appType) {

		if (show) {
			// Each show replaces the field, so only the latest dialog can be dismissed later.
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			switch (appType) {
			case 1:
				progressDialog.setMessage(getResources().getString(
						R.string.progress_dialog_scanner));
				break;
			case 2:
				progressDialog.setMessage(getResources().getString(
						R.string.progress_dialog_pdf));
				break;
			case 3:
				progressDialog.setMessage(getResources().getString(
						R.string.progress_dialog_snap));
				break;
			case 4:
				progressDialog.setMessage(getResources().getString(
						R.string.progress_dialog_web2pdf));
				break;
			case 5:
				progressDialog.setMessage(getResources().getString(
						R.string.progress_dialog_efax));
				break;
			default:
				break;
			}
			progressDialog.show();
		} else {
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}
	}

	/**
	 * Runs CloudDbCleanTask when an account exists and either preference file has "firstLaunch"
	 * true. Both flags default to false, so with no saved flag nothing runs. The serial executor
	 * queues the task behind other serial tasks.
	 */
	private void cleanLegacyCloudDb() {
		SharedPreferences cleanDropboxCloudDBCheck = this
				.getSharedPreferences("cleanDropboxCloudDBCheck", 0);
		SharedPreferences cleanHKTCloudDBCheck = this.getSharedPreferences(
				"cleanHKTCloudDBCheck", 0);
		boolean isCancelDropbox = cleanDropboxCloudDBCheck.getBoolean(
				"firstLaunch", false);
		boolean isCancelHKT = cleanHKTCloudDBCheck.getBoolean("firstLaunch",
				false);
		if (CloudUtil.getAccountCount(this) > 0
				&& (isCancelDropbox || isCancelHKT)) {
			CloudDbCleanTask task = new CloudDbCleanTask(this);
			task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, null);
		}
	}

	/**
	 * Builds a fresh animation on each call and sets animating; onAnimationEnd clears it.
	 * leftContainer must already be found, so this runs only after onCreate.
	 */
	final void startMoveUpAnimation() {
		this.moveUpAnimation = AnimationUtils.loadAnimation(
				this.getApplicationContext(), R.anim.move_up);
		moveUpAnimation.setAnimationListener(this);
		animating = true;
		leftContainer.startAnimation(moveUpAnimation);
	}

	/**
	 * Defaults to true until UserGuideViewActivity writes false to "firstLaunch" in "TnCCheck".
	 */
	final boolean isFirstLaunch() {
		SharedPreferences tnCPreferences = this.getSharedPreferences(
				"TnCCheck", 0);
		boolean tnc = tnCPreferences.getBoolean("firstLaunch", true);

		return tnc;
	}

	/**
	 * Not cancelable, so the close button, handled by BackPressListener, is the only way out.
	 */
	final void showNotSupportDialog() {
		notSupportDialogBuilder = new Builder(this);
		notSupportDialogBuilder.setTitle(getResources().getString(
				R.string.app_name));
		notSupportDialogBuilder.setMessage(getResources().getString(
				R.string.alert_not_support_type));
		notSupportDialogBuilder.setNeutralButton(getResources().getString(
				R.string.setting_about_close), new BackPressListener(
				TopActivity.this));
		notSupportDialogBuilder.setCancelable(false);
		notSupportDialogBuilder.show();
	}

	/**
	 * Shown from onResume when the SIM is not supported. It cannot be cancelled; its close button
	 * goes to TopFinishListener.
	 */
	private void showNotPccwSimDialog() {
		notPccwSimDialogBuilder = new Builder(this);
		notPccwSimDialogBuilder.setTitle(getResources().getString(
				R.string.app_name));
		notPccwSimDialogBuilder.setMessage(getResources().getString(
				R.string.alert_not_pccwsim));
		notPccwSimDialogBuilder.setNeutralButton(
				getResources().getString(R.string.setting_about_close),
				new TopFinishListener(this));
		notPccwSimDialogBuilder.setCancelable(false);
		notPccwSimDialogBuilder.show();
	}

	private void updateEfaxVisibility() {
		if (isEfaxSupported()) {
			efaxButton.setVisibility(View.VISIBLE);
		} else {
			efaxButton.setVisibility(View.GONE);
		}

	}

	/**
	 * Always true, so updateEfaxVisibility always shows the eFax button.
	 */
	private boolean isEfaxSupported() {
		return true;
	}

	/**
	 * Shown by the eFax click while roaming; OK goes to TopFaxClickListener, Cancel to
	 * TopDismissListener.
	 */
	private void showRoamAlert() {
		Builder builder = new Builder(this);
		builder.setTitle(getResources().getString(R.string.roaming_dialog_title));
		builder.setMessage(getResources().getString(R.string.alert_roam));
		builder.setCancelable(true);
		builder.setPositiveButton(
				getResources().getString(R.string.dialog_note_OK),
				new TopFaxClickListener(this));
		builder.setNegativeButton(
				getResources().getString(R.string.dialog_note_Cancel),
				new TopDismissListener(this));
		builder.show();
	}

	/**
	 * Applies the type, clears the saved roaming time and opens settings on the account-management
	 * fragment, the same steps onCreate takes for a new SIM.
	 */
	public void openAccountManage(final String customerType) {
		this.accountHelper.applyCustomerType(customerType);
		PreferenceStore.saveRoamingTime(this, null);

		Intent intent = new Intent(getApplicationContext(),
				SettingsFragmentActivity.class);
		intent.putExtra("fragment_id", R.layout.fragment_setting_account_manage);
		startActivity(intent);
	}

	/**
	 * Finishes this activity and also moves the whole task to the background.
	 */
	public void onBackPressed() {
		finish();
		moveTaskToBack(true);
	}

	/**
	 * Each feature button shows its progress dialog before starting its activity with CLEAR_TOP,
	 * and onStop later dismisses that dialog. eFax adds number, network and roaming checks.
	 * Tapping the guide overlay hides it and unblocks the buttons.
	 */
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_image_processing:
			showProgressDialog(true, 1);
			intent = new Intent(this, ScanToCloudMainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.btn_pdf:
			showProgressDialog(true, 2);
			intent = new Intent(this, PDFMainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.btn_snap:
			showProgressDialog(true, 3);
			intent = new Intent(this, SnapMainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.btn_web2pdf:
			showProgressDialog(true, 4);
			intent = new Intent(this, Web2PdfMainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.btn_efax:
			SharedPreferences preferences = getSharedPreferences(
					"com.obmemex.mobile.agentphone", MODE_PRIVATE);
			boolean supportEfax = isEfaxSupported();
			com.obmemex.bizproductivitytool.prefs.PreferenceStore prefStore = new com.obmemex.bizproductivitytool.prefs.PreferenceStore(
					this);
			String efaxNumber = prefStore.getEfaxNumber();
			String faxType = prefStore.getFaxType();
			// Its values win. Empty ones fall back to the shared preferences file,
			// where fax type defaults to "C".
			if (efaxNumber == null || efaxNumber.equals("")) {
				efaxNumber = preferences.getString("efaxNumber", "");
			}
			if (faxType == null || faxType.equals("")) {
				faxType = preferences.getString("faxType", "C");
			}
			if (supportEfax) {
				// With no fax number, a toast explains why: the refusal text when online, the
				// no-connection text when offline.
				if (efaxNumber == null || efaxNumber.equals("")) {
					if (NetworkUtils.isNetworkAvailable(this)) {
						Toast.makeText(
								this,
								getResources().getString(
										R.string.refuse_turn_efax),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								this,
								getResources().getString(
										R.string.no_connection_network_dialog_msg),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// The roaming alert needs all five: network, mobile data, roaming, no Wi-Fi,
					// and fax type "A" in any case. Type "C", the fallback default, goes straight
					// to the eFax screen even while roaming.
					if (NetworkUtils.isNetworkAvailable(this)
							&& NetworkUtils.isMobileNetwork(this)
							&& NetworkUtils.isRoaming(this)
							&& !NetworkUtils.isWifiConnected(this)
							&& faxType.equalsIgnoreCase("A")
						) {
						showRoamAlert();
					} else {
						showProgressDialog(true, 5);
						intent = new Intent(this, EFaxMainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}
			} else {
				Toast.makeText(this, getResources().getString(R.string.refuse_turn_efax),
						Toast.LENGTH_SHORT).show();
			}
			break;
		// Closes the first-time guide and unblocks the buttons blocked in onCreate.
		case R.id.main_page_guide:
			mainPageGuide.setVisibility(View.GONE);
			setButtonsClickable(true);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_top);
		Logger.logDebugWithTag("BizProductivityTools", "TopActivity, onCreate, starts");

		// Get instance of ConnectionValidator
		accountHelper = new ConnectionValidator(getApplicationContext());

		// The launching intent must carry a "result" bundle; UserGuideViewActivity puts "start" =
		// 2 in it.
		Bundle result = getIntent().getBundleExtra("result");
		startFlag = result.getInt("start");

		leftContainer = (LinearLayout) findViewById(R.id.leftContainer);
		mainPageGuide = (LinearLayout) findViewById(R.id.main_page_guide);
		imageProcessingButton = (RelativeLayout) findViewById(R.id.btn_image_processing);
		pdfButton = (RelativeLayout) findViewById(R.id.btn_pdf);
		snapButton = (RelativeLayout) findViewById(R.id.btn_snap);
		web2pdfButton = (RelativeLayout) findViewById(R.id.btn_web2pdf);
		efaxButton = (RelativeLayout) findViewById(R.id.btn_efax);
		noneButton = (RelativeLayout) findViewById(R.id.btn_none);
		// Start value 2 shows the guide overlay, with the English image when the locale language
		// ends in "en". It blocks the feature buttons until the overlay or the settings item is
		// tapped.
		if (startFlag == 2) {
			// set guide map
			if (getResources().getConfiguration().locale.getLanguage().endsWith(
					"en")) {
				mainPageGuide.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.first_time_tip_main_en));
			}
			mainPageGuide.setVisibility(View.VISIBLE);
			setButtonsClickable(false);
		}
		imageProcessingButton.setOnClickListener(this);
		pdfButton.setOnClickListener(this);
		snapButton.setOnClickListener(this);
		web2pdfButton.setOnClickListener(this);
		mainPageGuide.setOnClickListener(this);
		efaxButton.setOnClickListener(this);
		noneButton.setOnClickListener(this);

		// Create dialog for no connection
		this.noConnectDialogBuilder = new Builder(this);
		noConnectDialogBuilder.setTitle(getResources().getString(
				R.string.app_name));
		noConnectDialogBuilder.setMessage(getResources().getString(
				R.string.alert_no_connect));
		noConnectDialogBuilder.setNeutralButton(getResources().getString(
				R.string.setting_about_close), new TopExitListener(
				TopActivity.this));
		noConnectDialogBuilder.setCancelable(false);

		// Create dialog for no connection with roaming
		this.roamDialogBuilder = new Builder(this);
		roamDialogBuilder.setMessage(getResources().getString(
				R.string.alert_roam));
		roamDialogBuilder.setNegativeButton(
				getResources().getString(R.string.dialog_note_No),
				new CameraPreview(TopActivity.this));
		roamDialogBuilder.setPositiveButton(
				getResources().getString(R.string.dialog_note_Yes),
				new RetryActionListener(TopActivity.this));
		roamDialogBuilder.setCancelable(false);

		// The terms screen uses request code 0, so onActivityResult finishes this activity when it
		// returns.
		if (this.isFirstLaunch()) {
			Intent i = new Intent(this.getApplicationContext(),
					TnCActivity.class);
			this.startActivityForResult(i, 0);
		}

		// Get information of the sim card
		newSim = getIntent().getBooleanExtra("isNewSIM", false);

		// open account management for a new SIM card
		if (newSim) {
			// Clears the roaming skip time before opening account management, as openAccountManage
			// does.
			PreferenceStore.saveRoamingTime(this, null);

			Intent intent = new Intent(getApplicationContext(),
					SettingsFragmentActivity.class);
			intent.putExtra("fragment_id",
					R.layout.fragment_setting_account_manage);
			startActivity(intent);
		}

		cleanLegacyCloudDb();
		// History cleanup runs only with at least one account and uses the thread pool, so it can
		// run alongside the serial clean task.
		if (CloudUtil.getAccountCount(this) > 0) {
			new HistoryCleanupTask(this)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
		}

		// Start the cloud sync service
		startCloudSync();

	}

	// android-sherlock
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_top_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.roamDialogBuilder = null;
		this.noConnectDialogBuilder = null;

		this.imageProcessingButton = null;
		this.pdfButton = null;
		this.snapButton = null;
		this.web2pdfButton = null;

		this.moveUpAnimation = null;
	}

	/**
	 * The settings item also closes the guide overlay, so the buttons are not left blocked on
	 * return. It returns true for every item, handled or not.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		final int id = item.getItemId();
		switch (id) {
		case R.id.btn_mainSettings:
			mainPageGuide.setVisibility(View.GONE);
			setButtonsClickable(true);
			startActivity(new Intent(this, SettingsFragmentActivity.class));
			break;
		}
		return true;
	}

	@Override
	public void onResume() {
		if (this.accountHelper.isSupportedSim()) {
			Logger.logInfoWithTag("BizProductivityTools", " is support customer");
			// Transfer status is reset before each login attempt.
			TransferStatusHandler.reset();
			checkLogin();
		} else {
			this.showNotPccwSimDialog();
		}

		// Buttons are disabled before the animation starts, so the animation's end is what
		// re-enables them.
		setButtonsEnabled(false);
		startMoveUpAnimation();
		updateEfaxVisibility();
		super.onResume();

	}

	@Override
	protected void onStop() {
		// Clearing the flag lets the next onResume start a login; the progress dialog from a
		// feature launch is dismissed and dropped here.
		loginInProgress = false;
		super.onStop();
		showProgressDialog(false, 0);
		progressDialog = null;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only a finger lift restarts the move-up animation, reusing the one built in
		// startMoveUpAnimation. Every event is consumed by returning true.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_UP:
			if (!animating) {
				leftContainer.startAnimation(moveUpAnimation);
				animating = true;
			}
			break;
		}
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Measures the content area on each focus change, then sizes all six buttons from it. For
		// example, content 1500 px tall gives buttons 500 px high.
		Rect rect = new Rect();
		Window window = getWindow();
		window.findViewById(Window.ID_ANDROID_CONTENT).getDrawingRect(rect);
		contentHeight = rect.height();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		setButtonSize(dm, imageProcessingButton);
		setButtonSize(dm, pdfButton);
		setButtonSize(dm, snapButton);
		setButtonSize(dm, web2pdfButton);
		setButtonSize(dm, efaxButton);
		setButtonSize(dm, noneButton);
		Logger.logDebug("gridViewHeigh" + contentHeight);
		super.onWindowFocusChanged(hasFocus);
	}

}
