/*
 * Previews one snap photo passed in through intent extras, lets the user rotate it, and then saves
 * it as a JPEG, shares it, or turns it into a single-page PDF. Two bitmaps are kept: a
 * screen-sized one that is only displayed, and a larger one that is rotated and written on save.
 * Each menu action checks the current account, the network and roaming state, then either works
 * locally or hands off to a StorageCheckTask or an AlertDialog, passing a listener or handler
 * object built with this activity. Counterclockwise taps only accumulate rotationAngle on the view
 * matrix, and saveSnapPhoto applies that angle to the saved bitmap.
 */
package com.obmemex.bizproductivitytool.snap;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.NavUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.cloudlogin.SendMessageTask;
import com.obmemex.bizproductivitytool.cloudlogin.StorageCheckTask;
import com.obmemex.bizproductivitytool.cloudlogin.UploadTask;
import com.obmemex.bizproductivitytool.database.AccountListService;
import com.obmemex.bizproductivitytool.database.PdfRowItemListService;
import com.obmemex.bizproductivitytool.database.SnapRowItemListService;
import com.obmemex.bizproductivitytool.model.sim.AccountInfo;
import com.obmemex.bizproductivitytool.model.sim.FileInfo;
import com.obmemex.bizproductivitytool.pdf.PdfCreateTask;
import com.obmemex.bizproductivitytool.util.BitmapUtil;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.NetworkUtils;
import com.obmemex.bizproductivitytool.util.ShareUtils;
import com.obmemex.bizproductivitytool.util.StorageUtil;
import com.radaee.pdf.Global;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class SnapPhotoPreviewActivity extends SherlockActivity {

	private ActionBar actionBar;
	private ImageView imageView;
	/**
	 * Screen-sized bitmap used for display; onCreate and rotateClockwise replace it.
	 */
	private Bitmap originalBitmap;
	/**
	 * Larger bitmap that saveSnapPhoto rotates by rotationAngle and compresses to disk; loaded
	 * A4-sized for new snaps or decoded at full size for existing ones.
	 */
	private Bitmap editedBitmap;
	private ProgressDialog progressDialog;
	private Uri photoUri;
	private String fileName;
	/**
	 * Zero means the snap has no database row yet: save inserts instead of updating, and back/home
	 * always prompts.
	 */
	private long fileId;
	/**
	 * Set in onCreate when the "newSnap" extra is absent, which means photoUri is a plain file
	 * path rather than a content URI.
	 */
	private boolean fromFile = false;
	private Context context = this;

	private SnapRowItemListService snapRowList;
	MenuItem saveMenuItem;

	private String pdfBaseName;
	String pdfFileName;
	private String newSnapFlag;

	/**
	 * Holds the default account's cloud type only when both a default account and the "account"
	 * preference exist; it is passed to UploadTask.
	 */
	private String uploadFolderId = null;

	PdfRowItemListService fileNameService = null;
	/**
	 * Set only by the rotate menu action, so back/home on an existing file prompts to save once
	 * the user has rotated it.
	 */
	private boolean rotated = false;
	/**
	 * Cumulative degrees from counterclockwise taps, in steps of -90; three taps give -270.
	 */
	private float rotationAngle = 0;

	private Bitmap rotateBitmap(Bitmap source, float angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(),
				source.getHeight(), matrix, true);
	}

	/**
	 * Resolves a content URI to a file path by reading the MediaStore DATA column of the first
	 * row. loadInBackground runs synchronously on the calling thread here.
	 */
	private String getImagePath(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		CursorLoader loader = new CursorLoader(context, contentUri, proj, null,
				null, null);
		Cursor cursor = loader.loadInBackground();
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();
		return path;
	}

	/**
	 * Rotates only the displayed drawable about its centre; the bitmap itself is unchanged. The
	 * angle is absolute because a fresh matrix is built each time, so callers pass the running
	 * total.
	 */
	private void rotateImageView(float nAngle) {
		Matrix matrix = new Matrix();
		// ImageView applies setImageMatrix only under ScaleType.MATRIX.
		imageView.setScaleType(ScaleType.MATRIX); // required
		matrix.postRotate(nAngle, imageView.getDrawable().getBounds().width()
				/ 2, imageView.getDrawable().getBounds().height() / 2);
		imageView.setImageMatrix(matrix);
	}

	/**
	 * show image view with the transformed image and resize
	 */
	private void showPreview(Bitmap mBm) {
		// Fits the bitmap into the screen minus margins of 100 px wide and 400 px high. For a
		// 1000x2000 bitmap on a 1080x1920 screen, the limits are 980x1520 and sh is 1960, so the
		// image is scaled to 760x1520. A 500x400 bitmap gives sh of 784, which is more than h, so
		// it stays 500x400.
		int w = mBm.getWidth();
		int h = mBm.getHeight();

		Logger.logDebugWithTag("-->TransformedImagePreviewActivity",
				"TransformedImage: " + "w=" + w + " ;h=" + h);

		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// get screen dimission
		int screenWidth = metrics.widthPixels - 100;
		int screenHeight = metrics.heightPixels - 400;

		// Height the image would have at the full allowed width, keeping the aspect ratio.
		int sh = screenWidth * h / w;
		int sw = w;
		if (sw >= screenWidth)
			sw = screenWidth;
		// Adjusts the height only when fitting the width would not enlarge the image.
		if (sh <= h) {
			if (sh > screenHeight) {
				Logger.logDebugWithTag("TransformedImage", "->scale h=" + sh
						+ " ;screenHeight=" + screenHeight);
				// Shrinks the width by the same factor that brings sh down to screenHeight,
				// keeping the aspect ratio.
				sw = sw * screenHeight / sh;
				h = screenHeight;
			} else
				h = sh;
		}

		mBm = Bitmap.createScaledBitmap(mBm, sw, h, true);

		imageView.setImageBitmap(mBm);
		imageView.requestLayout();
		imageView.invalidate();

		System.gc();
	}

	/**
	 * show progress dialog while doing snap photo processing
	 */
	void showProgress(boolean isShow, String mGoal) {
		// A dialog is created only when none exists, so a second show keeps the first message. A
		// goal other than the three known strings shows a dialog with no message.
		if (isShow) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
				if (mGoal.equals("Processing")) {
					progressDialog.setMessage(getResources().getString(
							R.string.progress_dialog_processing));
				} else if (mGoal.equals("Share")) {
					progressDialog.setMessage(getResources().getString(
							R.string.progress_dialog_preparing));
				} else if (mGoal.equals("ToPDF")) {
					progressDialog.setMessage(getResources().getString(
							R.string.progress_dialog_convert_topdf));
				}
				progressDialog.setIndeterminate(false);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			}
		} else {
			if (progressDialog != null) {
				progressDialog.dismiss();
				// Clearing the reference lets the next show build a new dialog.
				progressDialog = null;
			}
		}
	}

	/**
	 * save snap to database, storage, and cloud
	 */
	void saveSnapPhoto(boolean fromShare, boolean fromPdf) throws IOException {

		/* report the save event */
		if (NetworkUtils.isNetworkAvailable(this)) {
			// The event is reported as a new snap when there is no row yet, and as a modification
			// otherwise; nothing is sent offline.
			if (fileId == 0) {
				new SendMessageTask(this).execute("MobileOffice", "SNAP",
						"NEW", "NORMAL", "", "", "", "");
			} else {
				new SendMessageTask(this).execute("MobileOffice", "SNAP",
						"Modify", "NORMAL", "", "", "", "");
			}
		}

		// Used only when the snap came from a file and no cloud account is active; the save then
		// overwrites the source path.
		File imageFile = new File(photoUri.toString());

		String mAbsoCurrentPhotoPath = null;
		String snapDir = StorageUtil.buildTypePath(333);

		File fileDir;
		// Both branches make sure the snap directory exists before the file is written.
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			fileDir = new File(snapDir);
			if (!fileDir.exists())
				StorageUtil.createDirectories(snapDir);
		} else {
			fileDir = new File(snapDir);
			if (!fileDir.exists())
				StorageUtil.createDirectories(snapDir);
		}

		/* if it is from camera capture file name */
		if (fromFile == false) {

			// Camera snaps get a name of the form snap_yyMMddHHmmss.jpg, passed through
			// renameFileIfExistence before it is used.
			Time now = new Time();
			now.setToNow();

			fileName = snapRowList.renameFileIfExistence("snap_"
					+ now.format("%y%m%d%H%M%S") + ".jpg");

			mAbsoCurrentPhotoPath = snapDir + fileName;
		} else {
			// With a cloud account, a file-based snap is written into the snap directory under its
			// existing name instead of over its source.
			if (CloudUtil.getCurrentAccountId(this) > 0) {

				mAbsoCurrentPhotoPath = (snapDir + fileName);
			} else {

				mAbsoCurrentPhotoPath = imageFile.getAbsolutePath();
			}
		}

		try {

			// This is where counterclockwise rotation taken from the view reaches the saved image;
			// the angle is not reset afterwards.
			editedBitmap = this.rotateBitmap(editedBitmap, rotationAngle);

			FileOutputStream out = new FileOutputStream(mAbsoCurrentPhotoPath);

			// Compress into memory first to check the size
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// This in-memory JPEG at quality 100 is only measured; the file itself is written by a
			// second compress call into out.
			editedBitmap.compress(CompressFormat.JPEG, 100, bos);

			// Check if image size is too large
			if (bos.toByteArray().length > (2 * 1024 * 1024)) {
				// image too large, save with lower quality
				bos.reset();
				// Above 2 MiB (2,097,152 bytes) the file is written at quality 90; otherwise it is
				// written at quality 100.
				editedBitmap.compress(CompressFormat.JPEG, 90, out);
			} else {
				bos.reset();
				editedBitmap.compress(CompressFormat.JPEG, 100, out);
			}

			out.close();
			out = null;

			SharedPreferences sharedPreferences = getSharedPreferences(
					"com.alrarex.cloudstorage", 0);
			String accountIdToBeShared = sharedPreferences.getString("account",
					null);
			// True when the "account" preference is missing.
			boolean setAccountIdTo0 = true;
			if (accountIdToBeShared != null) {
				setAccountIdTo0 = false;
			}

			// When an existing snap owned by user "0" is saved while a non-"0" account id is set
			// and no "account" preference exists, the copy under the default path is deleted.
			if (fileId != 0) {
				FileInfo originalFileInfo = snapRowList.findSnapFileInfoByFileId(fileId);
				if ((originalFileInfo != null)
						&& (originalFileInfo.getUserId().equals("0"))) {
					if (!CloudUtil.getAccountId(this).equals("0")) {
						if (setAccountIdTo0) {
							// remove the local copy from the default folder
							File localFile = new File(
									(StorageUtil.buildDefaultPath(333))
											+ fileName);
							if (localFile.exists()) {
								localFile.delete();
							}
						}
					}
				}
			}

			if (fileId == 0) {
				snapRowList.saveNewSnapInDB(fileName, fromShare);
			} else {
				// Status 3 is used exactly when the upload below will also start; otherwise the
				// status is 0. The modify time is stamped in both cases.
				if (CloudUtil.getCurrentAccountId(this) > 0
						&& NetworkUtils.isNetworkAvailable(this) && !fromShare) {
					snapRowList.updateSnapStatusAndAccountIdAndModifyTimeInDB(
							fileId, 3, new Date());
				} else {
					snapRowList
							.updateSnapStatusAndAccountIdAndModifyTimeInDB(
									fileId, 0, new Date());
				}
			}

			Logger.logDebugWithTag("BizProductivityTools",
					"Existing pdf is updated, uploading snap to cloud:  "
							+ fileName);

			// upload to cloud
			if (CloudUtil.getCurrentAccountId(this) > 0
					&& NetworkUtils.isNetworkAvailable(this) && !fromShare) {

				new UploadTask(this).start(10003, fileName, uploadFolderId);
			}
			// PDF export needs the activity to stay open so it can build the PDF afterwards.
			if (!fromPdf) {
				NavUtils.navigateUpFromSameTask(this);
			}

		} catch (Exception e) {
			// Restores the UI so the user can retry: the progress dialog is hidden, the save item
			// is re-enabled and a failure toast is shown.
			e.printStackTrace();
			showProgress(false, "");
			if (saveMenuItem != null)
				saveMenuItem.setEnabled(true);
			Toast.makeText(this,
					getResources().getString(R.string.action_save_fail),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * counter clock wise rotation of image
	 */
	private void rotateCounterClockwise() {
		// Only the view is rotated here; the bitmaps change at save time via rotationAngle.
		if (originalBitmap != null) {
			Logger.logDebugWithTag("BizProductivityTools", "photo is not null!");
			rotationAngle = rotationAngle + (-90);
			rotateImageView(rotationAngle);
		}
	}

	/**
	 * clock wise rotation of image
	 */
	private void rotateClockwise() {
		// Unlike the counterclockwise path, this rebuilds both bitmaps rotated 90 degrees and
		// leaves rotationAngle and rotated untouched. onCreate calls it once for new snaps.
		if (originalBitmap != null) {
			Logger.logDebugWithTag("BizProductivityTools", "photo is not null!");

			Matrix matrix = new Matrix();
			matrix.postRotate(90);

			originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0,
					originalBitmap.getWidth(), originalBitmap.getHeight(),
					matrix, true);

			imageView.setImageBitmap(originalBitmap);
			imageView.invalidate();

			if (editedBitmap != null) {
				editedBitmap = Bitmap.createBitmap(editedBitmap, 0, 0,
						editedBitmap.getWidth(), editedBitmap.getHeight(),
						matrix, true);
			}
		}
	}

	final void shareSnap() {
		// Builds the same directory and name that saveSnapPhoto writes to for camera snaps and for
		// saves with a cloud account.
		String path = StorageUtil.buildTypePath(333)
				+ fileName;
		ShareUtils.shareImage(path, this);
	}

	/**
	 * Each dialog method below, except showRoamingSaveOptionsDialog and showSaveDocumentDialog,
	 * first hides any progress dialog so it does not cover the alert.
	 */
	final void showRoamingSaveDialog() {
		showProgress(false, "");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.roaming_dialog_title));
		builder.setMessage(getResources().getString(R.string.alert_roam));
		builder.setCancelable(true);
		builder.setPositiveButton(getResources().getString(
				R.string.dialog_note_save_to_cloud),
				new UploadConfirmListener(this));
		builder.setNeutralButton(getResources().getString(
				R.string.dialog_note_save_to_local),
				new SavePhotoErrorListener(this));
		builder.setNegativeButton(getResources().getString(
				R.string.dialog_note_Cancel),
				new PhotoEnableDismissListener(this));

		builder.show();
	}

	private void showRoamingDialog() {
		showProgress(false, "");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.roaming_dialog_title));
		builder.setMessage(getResources().getString(R.string.alert_roam));
		builder.setCancelable(true);
		builder.setPositiveButton(getResources()
				.getString(R.string.dialog_note_OK),
				new PhotoSaveStartListener(this));
		builder.setNegativeButton(getResources().getString(
				R.string.dialog_note_Cancel), new PhotoDismissListener(this));

		builder.show();
	}

	final void showNoCloudMemoryDialog() {
		showProgress(false, "");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(
				R.string.no_cloud_memory_dialog_title));
		builder.setMessage(getResources().getString(
				R.string.no_cloud_memory_and_save_dialog_msg));
		builder.setCancelable(true);
		builder.setPositiveButton(getResources()
				.getString(R.string.dialog_note_OK),
				new ProcessingClickListener(this));
		builder.setNegativeButton(getResources().getString(
				R.string.dialog_note_Cancel),
				new ReEnableSaveListener(this));

		builder.show();
	}

	final void showNoCloudMemoryLocalDialog() {
		showProgress(false, "");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getResources().getString(
				R.string.no_cloud_memory_dialog_title));
		builder.setMessage(getResources().getString(
				R.string.no_cloud_memory_and_save_dialog_msg));
		builder.setCancelable(true);
		builder.setPositiveButton(getResources()
				.getString(R.string.dialog_note_OK),
				new SavePhotoConfirmListener(this));
		builder.setNegativeButton(getResources().getString(
				R.string.dialog_note_Cancel), new DismissDialogListener(this));

		builder.show();
	}

	/**
	 * add files into an arraylist
	 * 
	 * @return files
	 */
	private ArrayList buildFileList() {
		ArrayList<String> results = new ArrayList();
		String absolutePath = StorageUtil.buildTypePath(333);
		// A file-based snap takes its name from the last path segment of photoUri; a new snap uses
		// the fileName field.
		if (newSnapFlag == null) {
			String fullPath = photoUri.toString();
			int index = fullPath.lastIndexOf("/");
			String fileName = fullPath.substring(index + 1, fullPath.length());

			pdfBaseName = fileName.replaceAll(".jpg", "");

			String fullSnapFileName = absolutePath + fileName;
			results.add(fullSnapFileName);
		} else {
			String fullSnapFileName = absolutePath + fileName;
			pdfBaseName = fileName.replaceAll(".jpg", "");
			results.add(fullSnapFileName);
		}
		return results;
	}

	/**
	 * Reached from PDF export before any progress dialog is shown, so it does not hide one.
	 */
	private void showRoamingSaveOptionsDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.roaming_dialog_title));
		builder.setMessage(getResources().getString(R.string.alert_roam));
		builder.setCancelable(true);
		builder.setPositiveButton(getResources().getString(
				R.string.dialog_note_save_to_cloud),
				new ProcessAndUploadListener(this));
		builder.setNeutralButton(getResources().getString(
				R.string.dialog_note_save_to_local),
				new ProcessOnConfirmListener(this));
		builder.setNegativeButton(getResources().getString(
				R.string.dialog_note_Cancel), new CancelDismissListener(this));
		builder.show();

	}

	final void showNoCloudMemorySaveDialog() {
		showProgress(false, "");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(
				R.string.no_cloud_memory_dialog_title));
		builder.setMessage(getResources().getString(
				R.string.no_cloud_memory_and_save_dialog_msg));
		builder.setCancelable(true);
		builder.setPositiveButton(getResources()
				.getString(R.string.dialog_note_OK),
				new ProcessingConfirmListener(this));
		builder.setNegativeButton(getResources().getString(
				R.string.dialog_note_Cancel), new DismissOnlyListener(this));

		builder.show();

	}

	/**
	 * Reached from back and home when the snap is new or has been rotated.
	 */
	public void showSaveDocumentDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(
				R.string.dialog_title_save_document));
		builder.setMessage(getResources().getString(
				R.string.dialog_msg_save_document));

		builder.setPositiveButton(getResources().getString(
				R.string.dialog_note_OK),
				new ConfirmProcessingClickListener(this));
		builder.setNeutralButton(getResources().getString(
				R.string.dialog_note_Cancel), new DismissOnlyClickListener(
				this));
		builder.setNegativeButton(getResources().getString(
				R.string.dialog_note_No), new NavigateUpClickListener(this));
		builder.show();

	}

	/**
	 * Takes a separate context and an optional dialog, which are passed to its listeners; the save
	 * menu passes this activity and null.
	 */
	public void showNoNetworkDialog(Context context, final Dialog d) {
		showProgress(false, "");
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(context.getResources().getString(R.string.no_connection_network_dialog_title));
		builder.setMessage(context.getResources().getString(R.string.no_connection_network_dialog_continue_msg));
		builder.setCancelable(true);
		builder.setPositiveButton(context.getResources().getString(R.string.dialog_note_OK), new PhotoSaveDialogListener(this, d));
		builder.setNegativeButton(
				context.getResources().getString(R.string.dialog_note_Cancel), new DismissDialogClickListener(
						this, d));
		builder.show();
	}

	/**
	 * Saves the snap first with fromPdf true so the activity does not navigate up. An IOException
	 * is only logged, and the PDF is still built. doc is passed as fromShare, so export with doc
	 * true neither uploads nor sets status 3.
	 */
	public void exportPdf(boolean doc) {
		try {
			this.saveSnapPhoto(doc, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		ArrayList files = buildFileList();

		// preview to pdf save to local storage pdf folder
		String pdfFileStorage = StorageUtil.buildTypePath(222);
		// The PDF directory is created only when storage is mounted.
		if (StorageUtil.isStorageMounted()) {
			StorageUtil.createDirectories(pdfFileStorage);
		}

		// Single image, create a single-page PDF.
		if ((files != null) && (files.size() > 0)) {

			pdfFileName = pdfBaseName + ".pdf";

			// renameFileIfExistence is applied to the PDF name before PdfCreateTask receives it.
			pdfFileName = fileNameService.renameFileIfExistence(pdfFileName);
			PdfCreateTask pct = new PdfCreateTask(this, pdfFileName, files,
					false);
			// PdfSaveCallback receives this activity and is set before execute, so the task has it
			// when it finishes.
			pct.setListener(new PdfSaveCallback(this));
			pct.execute();
		}
	}

	@Override
	public void onBackPressed() {
		// Unchanged existing snaps close without asking; a new snap (fileId 0) always prompts.
		if (fileId != 0 && rotated == false) {
			finish();
		} else {
			showSaveDocumentDialog();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		snapRowList = new SnapRowItemListService(this);
		fileNameService = new PdfRowItemListService(this);
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_snap_photo_preview);
		Global.a(this);

		// show the selected snap photo
		imageView = (ImageView) this
				.findViewById(R.id.snapPhotoPreviewImageView);

		Intent callingIntent = getIntent();
		// Extras must be present and must include "SnapPhotoPath", because its value is parsed
		// into photoUri below.
		Bundle extras = callingIntent.getExtras();

		// Both Parcelable bitmaps are overwritten in either branch below.
		originalBitmap = (Bitmap) extras.getParcelable("SnapPhoto");
		editedBitmap = (Bitmap) extras.getParcelable("SnapPhoto");
		newSnapFlag = extras.getString("newSnap");
		String photoPath = extras.getString("SnapPhotoPath");
		fileName = extras.getString("fileName");
		fileId = extras.getLong("fileId", 0);
		photoUri = Uri.parse(photoPath);

		// Without the newSnap flag, photoUri is a file path and is read directly; with it,
		// photoUri is a content URI resolved through MediaStore.
		if (newSnapFlag == null) {
			fromFile = true;
			originalBitmap = BitmapUtil.loadScreenSizedBitmap(this,
					photoUri.toString());

			if (fileId == 0)
				editedBitmap = BitmapUtil.loadA4SizedBitmap(this,
						photoUri.toString());
			else
				editedBitmap = BitmapFactory.decodeFile(photoUri.toString());
		} else {
			String imagePath = getImagePath(photoUri);
			originalBitmap = BitmapUtil.loadScreenSizedBitmap(this, imagePath);

			if (fileId == 0)
				editedBitmap = BitmapUtil.loadA4SizedBitmap(this,
						getImagePath(photoUri));
			else
				editedBitmap = BitmapFactory.decodeFile(photoUri.toString());
		}

		AccountListService accountService = new AccountListService(this);
		AccountInfo accountInfo = accountService.getDefaultAccount();
		SharedPreferences sharedPreferences = getSharedPreferences(
				"com.alrarex.cloudstorage", 0);
		String accountIdToBeShared = sharedPreferences.getString("account",
				null);

		// uploadFolderId stays null unless both a default account and the "account" preference are
		// present.
		if (accountInfo != null && accountIdToBeShared != null) {
			uploadFolderId = accountInfo.getCloudType();
		}

		// a snap without file id is rotated clockwise before preview
		if (fileId == 0) {
			rotateClockwise();
		}
		showPreview(originalBitmap);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(
				R.menu.activity_snap_photo_preview_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		showProgress(false, "");

		// Recycling frees the pixel memory right away; the isRecycled checks stop a bitmap from
		// being recycled twice.
		if ((originalBitmap != null) && !originalBitmap.isRecycled()) {
			originalBitmap.recycle();
			originalBitmap = null;
		}

		if ((editedBitmap != null) && !editedBitmap.isRecycled()) {
			editedBitmap.recycle();
			editedBitmap = null;
		}

		imageView = null;

		snapRowList = null;

		super.onDestroy();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean ret = true;

		switch (item.getItemId()) {
		case android.R.id.home: {
			// Same rule as onBackPressed.
			if (fileId != 0 && rotated == false) {
				finish();
			} else {
				showSaveDocumentDialog();
			}
			break;
		}

		/* share snap */
		case R.id.action_share: {
			// The progress dialog is shown first; every branch below either hides it, passes it to
			// a dialog method that hides it, or goes on to save.
			showProgress(true, "Share");
			if (CloudUtil.getCurrentAccountId(this) > 0) {
				if (NetworkUtils.isNetworkAvailable(this)) {
					// On roaming mobile data where roaming is not allowed, the user is asked
					// first; otherwise StorageCheckTask runs with PhotoResultHandler.
					if (NetworkUtils.isMobileNetwork(this)
							&& NetworkUtils.isRoaming(this)
							&& !NetworkUtils.isRoamingAllowed(this)) {
						showRoamingDialog();
					} else {
						PhotoResultHandler handler = new PhotoResultHandler(
								this);
						StorageCheckTask task = new StorageCheckTask(this,
								handler);
						task.execute();
					}
				} else {
					showProgress(false, "");
					NetworkUtils.showNoConnectionDialog(this, null);
				}
			} else {
				// Without an account the snap is saved as a share (no upload, status 0) and then
				// shared. fromPdf is false, so saveSnapPhoto navigates up before shareSnap runs.
				try {
					saveSnapPhoto(true, false);
					shareSnap();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		}
		/* save snap */
		case R.id.action_save: {
			// The item is kept and disabled to block repeat taps; saveSnapPhoto's error path
			// re-enables it.
			if (saveMenuItem == null)
				saveMenuItem = item;
			saveMenuItem.setEnabled(false);
			showProgress(true, "Processing");
			if (CloudUtil.getCurrentAccountId(this) > 0) {

				if (NetworkUtils.isNetworkAvailable(this)) {
					if (NetworkUtils.isMobileNetwork(this)
							&& NetworkUtils.isRoaming(this)
							&& !NetworkUtils.isRoamingAllowed(this)) {
						showRoamingSaveDialog();
					} else {
						// With network access and no roaming block, StorageCheckTask runs with
						// PreviewMessageHandler before the cloud save goes ahead.
						PreviewMessageHandler handler = new PreviewMessageHandler(
								this);
						StorageCheckTask task = new StorageCheckTask(this,
								handler);
						task.execute();
					}
				} else {
					// Passes null for the dialog argument; the progress dialog is hidden inside.
					this.showNoNetworkDialog(this, null);
				}
			} else {
				try {
					// fromShare is true here as well, so a no-account save is never uploaded.
					saveSnapPhoto(true, false);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		}
		/* rotate snap */
		case R.id.action_rotate: {

			rotateCounterClockwise();
			// Marks the snap as changed so leaving it prompts to save.
			rotated = true;
			break;
		}
		/* export into pdf file */
		case R.id.action_export_pdf: {

			Logger.logDebugWithTag("Preview", "doc export pdf file here");
			if (CloudUtil.getCurrentAccountId(this) > 0) {
				if (NetworkUtils.isNetworkAvailable(this)) {
					if (NetworkUtils.isMobileNetwork(this)
							&& NetworkUtils.isRoaming(this)
							&& !NetworkUtils.isRoamingAllowed(this)) {
						// The roaming path shows its options without a progress dialog; the normal
						// path shows one and runs StorageCheckTask with ToPdfCallback.
						showRoamingSaveOptionsDialog();
					} else {
						showProgress(true, "ToPDF");
						ToPdfCallback pdfHandler = new ToPdfCallback(this);
						StorageCheckTask task = new StorageCheckTask(this,
								pdfHandler);
						task.execute();
					}
				} else {
					NetworkUtils.showNoConnectionDialog(this, null);
				}
			} else {
				// Without an account the PDF is built at once.
				showProgress(true, "ToPDF");
				exportPdf(true);
			}
			break;
		}

		default:
			// Unhandled items fall through to the superclass, and its result is returned.
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
