/*
 * Lets the user type or share a web address, loads it into a WebView, and on the export menu item
 * renders the whole page into one bitmap that becomes a PDF. Typed input arrives through
 * UrlEditorActionListener and shared text through an ACTION_SEND intent, and both call
 * loadUrlFromInput, which normalizes and validates the address, checks the network and shows a
 * loading dialog that the WebViewClient dismisses. Export runs exportPdf, which writes the bitmap
 * as a JPEG to a scratch directory, then generatePdf, which names the file and starts
 * PdfCreateTask. Its callback records the PDF, deletes the scratch directory and opens
 * PDFMainActivity.
 */
package com.obmemex.bizproductivitytool.web2pdf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.format.Time;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.TnCActivity;
import com.obmemex.bizproductivitytool.database.PdfRowItemListService;
import com.obmemex.bizproductivitytool.pdf.PDFMainActivity;
import com.obmemex.bizproductivitytool.pdf.PdfCreateListener;
import com.obmemex.bizproductivitytool.pdf.PdfCreateTask;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.NetworkUtils;
import com.obmemex.bizproductivitytool.util.StorageUtil;
import com.radaee.pdf.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class Web2PdfMainActivity extends Activity {
	WebView webView;
	private TextView urlTextView;
	private TextView.OnEditorActionListener editorActionListener;
	private Bitmap pageBitmap;
	/**
	 * Created anew for each page load and dismissed only by onPageFinished in the WebViewClient.
	 */
	ProgressDialog loadingDialog;
	/**
	 * Set in generatePdf and read later by the asynchronous onPdfCreated callback, so it must hold
	 * the final de-duplicated name before the task starts.
	 */
	String fileSavingName;
	ProgressDialog convertDialog;
	/**
	 * Captured in onCreateOptionsMenu; exportPdf and onPdfCreated call findItem on it to toggle
	 * the export item.
	 */
	Menu menu;
	private String fileNamePrefix = "";
	/**
	 * Created in onCreate; generatePdf and its callback both use it.
	 */
	PdfRowItemListService fileRepository = null;

	/**
	 * The listener keeps a reference to this activity and is attached to the URL field in
	 * onCreate.
	 */
	public Web2PdfMainActivity() {
		editorActionListener = new UrlEditorActionListener(this);
	}

	/**
	 * Writes each bitmap as a JPEG at quality 70, named web2pdf_split_ plus its index, recycles
	 * it, and returns the absolute paths in input order. A null array yields an empty list. If a
	 * write throws, the paths written so far are returned, so exportPdf treats an empty list as
	 * failure.
	 */
	private ArrayList<String> saveBitmapsAsJpegs(Bitmap[] pageBitmaps) {
		ArrayList<String> splitFileNamesArray = new ArrayList<String>();
		String splitDirectoryPath = StorageUtil.buildTypePath(444);
		File splitDirectory = new File(splitDirectoryPath);
		// The directory is wiped first so files from an earlier export cannot be picked up, then
		// recreated empty.
		if (splitDirectory.exists())
			StorageUtil.deletePath(splitDirectoryPath);
		StorageUtil.createDirectories(splitDirectoryPath);

		if (pageBitmaps != null) {
			try {
				for (int i = 0; i < pageBitmaps.length; i++) {
					File bitmapSplitFile = new File(splitDirectoryPath, "/web2pdf_split_" + i + ".jpg");
					OutputStream fileOutputStream = new FileOutputStream(bitmapSplitFile);
					// The stream is closed even when compress or flush throws; the exception then
					// reaches the outer catch.
					try {
						pageBitmaps[i].compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream);
						fileOutputStream.flush();
					} finally {
						fileOutputStream.close();
					}
					pageBitmaps[i].recycle();
					splitFileNamesArray.add(bitmapSplitFile.getAbsolutePath());
				}
			} catch (Exception e) {
				e.printStackTrace();
				return splitFileNamesArray;
			}
		}
		return splitFileNamesArray;
	}

	private void showRoamingDialog(final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.roaming_dialog_title));
		builder.setMessage(getResources().getString(R.string.alert_roam));
		builder.setCancelable(true);
		builder.setPositiveButton(getResources().getString(R.string.dialog_note_OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Logger.logWarningWithTag("web2pdf", "->load url");
				loadingDialog = ProgressDialog.show(Web2PdfMainActivity.this, getResources().getString(R.string.menu_function_web2pdf),
						getResources().getString(R.string.progress_dialog_loading), true);
				webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				webView.getSettings().setDefaultTextEncodingName("UTF-8");
				webView.loadUrl(url);
				hideKeyboard();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.dialog_note_Cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});

		builder.show();

	}

	/**
	 * Removes the whole split directory; the list argument is not consulted, so every file in it
	 * goes, not only the listed ones.
	 */
	private void clearSplitDirectory(ArrayList<String> splitFileNamesArray) {
		final String splitDirectoryPath = StorageUtil.buildTypePath(444);
		StorageUtil.deletePath(splitDirectoryPath);
	}

	/**
	 * Builds the PDF name and hands the JPEG paths to PdfCreateTask with the captured bitmap size
	 * as page width and height. Does nothing when the list is null or empty.
	 */
	private void generatePdf(final ArrayList<String> splitFileNamesArray, float width, float height) {
		StorageUtil.appContext = this;
		String directoryPath = StorageUtil.buildTypePath(222);
		// The output directory is created only when storage is mounted.
		if (StorageUtil.isStorageMounted()) {
			StorageUtil.createDirectories(directoryPath);
		}

		if (splitFileNamesArray != null && splitFileNamesArray.size() > 0) {
			Time today = new Time();
			today.setToNow();
			// Gives twelve digits: two-digit year, month, day, 24-hour hour, minute and second, so
			// the name is web2pdf, an underscore, those digits and .pdf.
			String createdDateAndTime = today.format("%y%m%d%H%M%S");
			fileSavingName = fileNamePrefix + "_" + createdDateAndTime + ".pdf";
			// The result of renameFileIfExistence is what both the task and the callback use.
			fileSavingName = fileRepository.renameFileIfExistence(fileSavingName);
			Logger.logDebugWithTag("Web2PDF", "fileSavingName: " + fileSavingName);

			PdfCreateTask pdfCreateTask = new PdfCreateTask(this, fileSavingName, splitFileNamesArray, false, width, height, false);
			pdfCreateTask.setListener(new PdfCreateListener() {

				@Override
				public void onPdfCreated(Boolean success, String pdfFilePath) {
					if (convertDialog != null && convertDialog.isShowing()) {
						convertDialog.dismiss();
					}
					if (success) {
						long fileId = fileRepository.savePdfFile(fileSavingName, 0);
						clearSplitDirectory(splitFileNamesArray);

						Intent fileListIntent = new Intent(Web2PdfMainActivity.this, PDFMainActivity.class);
						fileListIntent.putExtra("CALL", "Edit");
						fileListIntent.putExtra("fileName", fileSavingName);
						fileListIntent.putExtra("fileId", fileId);
						fileListIntent.putExtra("pdfFileUpdate", true);
						startActivity(fileListIntent);

						menu.findItem(R.id.action_export_pdf).setEnabled(true);
						finish();
					} else {
						Toast.makeText(Web2PdfMainActivity.this, getResources().getString(R.string.scan_pdf_saving_failed), Toast.LENGTH_SHORT).show();
						NavUtils.navigateUpFromSameTask(Web2PdfMainActivity.this);
					}
				}

			});
			// execute returns at once; all follow-up work happens in onPdfCreated.
			pdfCreateTask.execute();
		}
	}

	/**
	 * Reads firstLaunch from the TnCCheck preferences, defaulting to true when the key has never
	 * been written; this class only reads it.
	 */
	private boolean isFirstLaunch() {
		SharedPreferences accountPref = getSharedPreferences("TnCCheck", 0);
		boolean isFirstTime = accountPref.getBoolean("firstLaunch", true);
		return isFirstTime;
	}

	/**
	 * Shown by exportPdf when the WebView has no content to convert; it must be dismissed with OK.
	 */
	private void showNoContentDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.web2pdf_dialog_title));
		builder.setMessage(getResources().getString(R.string.alert_noContentLoaded));
		builder.setCancelable(false);
		builder.setPositiveButton(getResources().getString(R.string.dialog_note_OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		builder.show();

	}

	/**
	 * Both checks must pass: the text must match the platform web URL pattern and also be an http
	 * or https URL.
	 */
	private boolean isValidUrl(String webUrl) {
		return Patterns.WEB_URL.matcher(webUrl).matches() && URLUtil.isNetworkUrl(webUrl);
	}

	/**
	 * Entry point for the Go action and for shared text; empty input is ignored. A valid address
	 * is loaded at once, or after the roaming confirmation when the checks find no Wi-Fi and
	 * roaming not allowed. No network shows the no-connection dialog, and an invalid address shows
	 * the incorrect-URL dialog.
	 */
	final void loadUrlFromInput() {
		if (urlTextView.getText().toString() != null && !urlTextView.getText().toString().isEmpty()) {
			Logger.logDebugWithTag("WebToPdf", "textURL.getText().toString(): " + urlTextView.getText().toString());

			String urlString = normalizeUrlFromInput();
			if (isValidUrl(urlString)) {
				if (NetworkUtils.isNetworkAvailable(Web2PdfMainActivity.this)) {
					if (NetworkUtils.checkNetworkOrShowDialog(this) && !NetworkUtils.isWifiConnected(this) && !NetworkUtils.isRoamingAllowed(this)) {
						showRoamingDialog(urlString);
					} else {
						// Same steps as the roaming dialog's OK button: show the loading dialog,
						// bypass the cache, default to UTF-8, load, then hide the keyboard.
						loadingDialog = ProgressDialog.show(Web2PdfMainActivity.this, getResources().getString(R.string.menu_function_web2pdf),
								getResources().getString(R.string.progress_dialog_loading), true);
						webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
						webView.getSettings().setDefaultTextEncodingName("UTF-8");
						webView.loadUrl(urlString);
						hideKeyboard();
					}
				} else {
					NetworkUtils.showNoConnectionDialog(this, null);
				}
			} else {
				hideKeyboard();
				showIncorrectUrlDialog();
			}
		}
	}

	private String normalizeUrlFromInput() {
		String urlString = urlTextView.getText().toString();
		if (urlString != null) {
			urlString = urlString.replaceAll(" ", "");
		}
		if (!urlString.startsWith("http://") && !urlString.startsWith("https://")) {
			urlString = "http://" + urlString;
		}
		Logger.logDebugWithTag("BizProductivityTools", "URL = " + urlString);
		return urlString;
	}

	/**
	 * Uses both the window soft-input mode and an explicit hide through the input method manager,
	 * keyed to the URL field's window token.
	 */
	final void hideKeyboard() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// hide keyboard
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(urlTextView.getWindowToken(), 0);
	}

	/**
	 * Renders the full page into one bitmap and converts it. A content height of 0 means nothing
	 * has loaded, so it stops with a dialog.
	 */
	private void exportPdf() {
		if (webView.getContentHeight() == 0) {
			showNoContentDialog();
		} else {
			showConvertingDialog();
			// Stays disabled until onPdfCreated succeeds or writing a page JPEG fails.
			menu.findItem(R.id.action_export_pdf).setEnabled(false);
			// Measuring with UNSPECIFIED specs lets the WebView report its full content size
			// rather than the screen size; layout then sizes it to that so draw paints the whole
			// page.
			webView.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED));
			webView.layout(0, 0, webView.getMeasuredWidth(), webView.getMeasuredHeight());
			webView.setDrawingCacheEnabled(true);
			webView.buildDrawingCache();
			// ARGB_8888 uses four bytes per pixel, so a 1080 by 20000 page needs 86,400,000 bytes,
			// about 86 MB.
			pageBitmap = Bitmap.createBitmap(webView.getMeasuredWidth(), webView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(pageBitmap);
			Paint paint = new Paint();
			int viewPosition = pageBitmap.getHeight();
			canvas.drawBitmap(pageBitmap, 0, viewPosition, paint);
			webView.draw(canvas);
			// Size is read before the bitmap is recycled; it becomes the PDF page size.
			float bitmapWidth = pageBitmap.getWidth();
			float bitmapHeight = pageBitmap.getHeight();
			// saveBitmapsAsJpegs recycles the bitmap once it is written.
			ArrayList<String> array = saveBitmapsAsJpegs(new Bitmap[] { pageBitmap });
			pageBitmap.recycle();
			// No task will run to restore the dialog and menu item, so it is done here before
			// returning.
			if (array.isEmpty()) {
				if (convertDialog != null && convertDialog.isShowing()) {
					convertDialog.dismiss();
				}
				menu.findItem(R.id.action_export_pdf).setEnabled(true);
				Toast.makeText(this, getResources().getString(R.string.scan_pdf_saving_failed), Toast.LENGTH_SHORT).show();
				return;
			}
			Logger.logWarningWithTag("Web2Pdf", "Gen pdf file here");
			generatePdf(array, bitmapWidth, bitmapHeight);
		}
	}

	private void showIncorrectUrlDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.web2pdf_incorrect_url_dialog_title));
		builder.setMessage(getResources().getString(R.string.web2pdf_incorrect_url_message));
		builder.setCancelable(true)
				.setNegativeButton(getResources().getString(R.string.dialog_note_OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		builder.show();
	}

	/**
	 * Cannot be cancelled, so it stays up until onPdfCreated, or a failed page JPEG write, dismisses it.
	 */
	private void showConvertingDialog() {
		convertDialog = null;
		convertDialog = new ProgressDialog(Web2PdfMainActivity.this);
		convertDialog.setMessage(getResources().getString(R.string.progress_dialog_convert_topdf));
		convertDialog.setIndeterminate(false);
		convertDialog.setCancelable(false);
		convertDialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web2_pdf_main);
		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		fileNamePrefix = "web2pdf";
		fileRepository = new PdfRowItemListService(this);
		Global.a(this);
		StorageUtil.setAppContext(this);
		// The terms screen is started for a result only while the firstLaunch flag reads true.
		if (isFirstLaunch()) {
			Intent tncIntent = new Intent(getApplicationContext(), TnCActivity.class);
			startActivityForResult(tncIntent, 0);
		}

		webView = (WebView) findViewById(R.id.webView1);

		// Each load shows loadingDialog first, and this callback is what dismisses it.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				loadingDialog.dismiss();
			}

		});

		// Wide viewport with overview mode loads pages zoomed out to fit their width; file access
		// and geolocation are turned off for page content.
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setAllowFileAccessFromFileURLs(false);
		webView.getSettings().setGeolocationEnabled(false);
		urlTextView = (TextView) findViewById(R.id.TextURL);
		urlTextView.setOnEditorActionListener(editorActionListener);
		Logger.logDebug("ACCOUNT_DIR = " + AppConstants.ACCOUNT_DIR);
		Intent intent = getIntent();
		if (intent != null) {
			Logger.logDebugWithTag("Web2Pdf", "intent != null");
			// Text shared to this activity replaces the field's contents and is loaded at once,
			// through the same validation as typed input.
			if (Intent.ACTION_SEND.equals(intent.getAction())) {
				Logger.logDebugWithTag("Web2Pdf", "intent.getAction().equals(Intent.ACTION_SEND)");
				String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
				if (sharedText != null) {
					urlTextView.setText("");
					urlTextView.append(sharedText);
					loadUrlFromInput();
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.web2pdf_main_menu, menu);
		this.menu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean returnVal = true;
		switch (item.getItemId()) {
			case R.id.action_export_pdf:
				exportPdf();
				break;
			case android.R.id.home:
				finish();
				break;
			default:
				returnVal = super.onMenuItemSelected(featureId, item);
				break;
		}
		return returnVal;
	}

}
