/*
 * List adapter for file rows of three kinds, chosen by uploadType: 10001 scans, 10002 PDFs, any
 * other value snaps. getView draws each row and binds a CloudIconClickListener, whose checks end
 * in finishUpload. That sets status 3 in the matching store, moves path "0" files into the type
 * folder, starts UploadTask and broadcasts the change. The static progressDialog is shared by all
 * instances: showProgressDialog replaces it, and the dialog methods and broadcast dismiss it
 * first. uploadType starts at 0, which every branch treats as snap, so scans and PDFs need
 * setUploadType before rows are drawn or uploaded.
 */
package com.obmemex.bizproductivitytool.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.beans.ColorIcon;
import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;
import com.obmemex.bizproductivitytool.cloudlogin.UploadTask;
import com.obmemex.bizproductivitytool.dao.ScanGroupInfoDao;
import com.obmemex.bizproductivitytool.database.PdfRowItemListService;
import com.obmemex.bizproductivitytool.database.ScanRowItemListService;
import com.obmemex.bizproductivitytool.database.SnapRowItemListService;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.StorageUtil;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CloudFileAdapter extends ArrayAdapter {
	/**
	 * Account name read once at construction and passed to every UploadTask this adapter starts.
	 */
	private String accountId;

	/**
	 * Row kind: 10001 scan, 10002 PDF, any other value snap. It picks the status store, the file
	 * move, the task code, the broadcast action and the title text.
	 */
	public int uploadType;
	private ScanRowItemListService scanStatusStore;
	private PdfRowItemListService pdfStatusStore;
	private SnapRowItemListService snapStatusStore;
	/**
	 * Static and rebuilt by each constructor from AppConstants.colorMatrix, so every adapter uses
	 * the latest instance. It is applied to cloud icons of rows in state 1 or 2.
	 */
	static ColorFilter grayFilter;

	/**
	 * Maps list position to a selected flag. A position is highlighted only when its entry equals
	 * Boolean.TRUE; missing entries count as not selected.
	 */
	private HashMap selectedItems = new HashMap();

	/**
	 * Shared by all adapters; the no-account, no-memory and roaming dialogs and
	 * broadcastUploadStatus all dismiss it when set.
	 */
	static ProgressDialog progressDialog;
	Context context;

	/**
	 * Thumbnail mode: 100 and 200 use their own placeholder, and 300 picks photo or video by the
	 * title's .jpg ending. Any other value adds no placeholder.
	 */
	int viewType;
	/**
	 * Receives cancel requests from rows that show the loading overlay.
	 */
	ItemActionListener itemActionListener;

	/**
	 * One status store per kind is built up front, so finishUpload only has to choose by
	 * uploadType.
	 */
	public CloudFileAdapter(Context context, int layoutResourceId,
			List objects, int viewType, ItemActionListener itemListener) {
		super(context, layoutResourceId, objects);
		this.context = context;
		this.viewType = viewType;
		grayFilter = new ColorMatrixColorFilter(AppConstants.colorMatrix);
		this.itemActionListener = itemListener;
		accountId = CloudUtil.getAccountName(context);
		pdfStatusStore = new PdfRowItemListService(context);
		scanStatusStore = new ScanRowItemListService(context);
		snapStatusStore = new SnapRowItemListService(context);
	}

	/**
	 * Ends the progress dialog and tells local listeners which row changed. Scan results travel
	 * under KEY_UPLOAD_RESULT; PDF and snap use KEY_FILE_ID. Snap sends 0: its upload has only
	 * started, and TransferStatusHandler reports the result later.
	 */
	private void broadcastUploadStatus(long id) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		Intent broadcastIntent;
		if (uploadType == 10001) {
			broadcastIntent = new Intent(
					"SCAN_UPLOAD_STATUS_UPDATED");
			broadcastIntent.putExtra(AppConstants.KEY_UPLOAD_RESULT, id);
			LocalBroadcastManager.getInstance(context)
					.sendBroadcast(broadcastIntent);
		} else if (uploadType == 10002) {
			broadcastIntent = new Intent(
					"PDF_UPLOAD_STATUS_UPDATED");
			broadcastIntent.putExtra(AppConstants.KEY_FILE_ID, id);
			LocalBroadcastManager.getInstance(context)
					.sendBroadcast(broadcastIntent);
		} else {
			broadcastIntent = new Intent(
					"SNAP_UPLOAD_STATUS_UPDATED");
			broadcastIntent.putExtra(AppConstants.KEY_FILE_ID, 0L);
			LocalBroadcastManager.getInstance(context)
					.sendBroadcast(broadcastIntent);
		}
	}

	/**
	 * Asks before uploading while roaming. OK reruns the storage check through
	 * ConfirmUploadListener; Cancel only closes the dialog, leaving the row untouched.
	 */
	void showRoamingDialog(PhotoRowItem2 item) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(
				context);

		alert.setTitle(context.getResources().getString(
				R.string.roaming_dialog_title));

		alert.setMessage(context.getResources().getString(R.string.alert_roam));

		alert.setCancelable(true);

		alert.setPositiveButton(context.getResources().getString(
				R.string.dialog_note_OK),
				new ConfirmUploadListener(this, item));

		alert.setNegativeButton(context.getResources().getString(
				R.string.dialog_note_Cancel), new RoamingCancelListener(this));

		alert.show();
	}

	/**
	 * Copies the file from the type's default folder to its type folder, deleting the source only
	 * when the copy reports success, so a failed copy keeps the original. The type code (111, 222,
	 * 333) picks the folders; uploadType picks the branch. It returns true in every case.
	 */
	private boolean moveUploadFile(String filename, int type) {
		String path = StorageUtil.buildDefaultPath(type);
		String destinationPath = StorageUtil.buildTypePath(type);
		if (uploadType == 10001) {
			if (StorageUtil.copyRecursively(new File(path + filename), new File(
					destinationPath + filename)))
				StorageUtil.deletePath(path + filename);
		} else if (uploadType == 10002) {
			if (StorageUtil.copyRecursively(new File(path + filename), new File(
					destinationPath + filename)))
				StorageUtil.deletePath(path + filename);
			// A PDF also moves the .jpg sharing its base name, e.g. report.pdf brings report.jpg.
			// The title must contain a dot: otherwise lastIndexOf gives -1 and substring throws.
			String picName = filename.substring(0, filename.lastIndexOf("."))
					+ ".jpg";
			if (StorageUtil.copyRecursively(new File(path + picName), new File(
					destinationPath + picName)))
				StorageUtil.deletePath(path + picName);
		} else {
			if (StorageUtil.copyRecursively(new File(path + filename), new File(
					destinationPath + filename)))
				StorageUtil.deletePath(path + filename);
		}
		return true;
	}

	/**
	 * Fetches the entry for the given code from AppConstants.drawableNames. loadPlaceholderBitmap
	 * passes view type codes such as 100, 300 or 400.
	 */
	public static String getDrawableName(int index) {
		return (String) AppConstants.drawableNames.get(index);
	}

	/**
	 * Runs once the storage check answered "true". With a current account id above 0, it sets
	 * status 3 and the modify time, moves a path "0" file, then starts UploadTask with the kind
	 * code. getView shows the overlay for rows in state 3. Without an account nothing is stored or
	 * started, yet the progress dialog is still dismissed and the broadcast still sent.
	 */
	void finishUpload(PhotoRowItem2 item) {
		if (uploadType == 10001) {
			if (CloudUtil.getCurrentAccountId(context) > 0) {
				// One Date is shared so the scan status row and the scan group record get the same
				// modify time.
				Date pendingDate = new Date();
				scanStatusStore.updateStatusAndModifyTimeByScanGroupId(
						item.getId(), 3, pendingDate);
				new ScanGroupInfoDao(context).updateModifyDate(item.getId(),
						pendingDate);
				
				if (item.getPath().equals("0")) {
					moveUploadFile(item.getTitle(),
							111);
				}
				UploadTask uploader = new UploadTask(context);
				uploader.start(10001, item.getTitle(), accountId);
			}
		} else if (uploadType == 10002) {
			if (CloudUtil.getCurrentAccountId(context) > 0) {

				pdfStatusStore.updateStatusAndModifyTime(item.getId(),
						3, new Date());
				if (item.getPath().equals("0")) {
					moveUploadFile(item.getTitle(), 222);
				}
				UploadTask uploader = new UploadTask(context);
				uploader.start(10002, item.getTitle(), accountId);
			}
		} else {
			if (CloudUtil.getCurrentAccountId(context) > 0) {

				snapStatusStore.updateSnapStatusAndAccountIdAndModifyTimeInDB(
						item.getId(), 3, new Date());
				if (item.getPath().equals("0")) {
					moveUploadFile(item.getTitle(), 333);
				}
				UploadTask uploader = new UploadTask(context);
				uploader.start(10003, item.getTitle(), accountId);
			}
		}
		broadcastUploadStatus(item.getId());
	}

	/**
	 * Swaps in a new empty map and redraws, so every highlight disappears at once.
	 */
	public void clearSelection() {
		selectedItems = new HashMap();
		notifyDataSetChanged();
	}

	/**
	 * Resolves the drawable name to a resource id at run time through getIdentifier, then decodes
	 * that resource into a bitmap.
	 */
	private Bitmap loadPlaceholderBitmap(int type) {
		String drawableName = getDrawableName(type);
		int drawableId = context.getResources().getIdentifier(drawableName,
				"drawable", context.getPackageName());
		return BitmapFactory.decodeResource(context.getResources(), drawableId);
	}

	/**
	 * Shown when the storage check did not answer "true". The progress dialog is closed first, and
	 * OK only dismisses.
	 */
	final void showNoCloudMemoryDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(
				context);

		alert.setTitle(context
				.getString(R.string.no_cloud_memory_dialog_title));

		alert.setMessage(context.getString(R.string.no_cloud_memory_dialog_msg));

		alert.setCancelable(true);

		alert.setPositiveButton(context.getString(R.string.dialog_note_OK),
				new NoCloudOkListener(this));

		alert.show();
	}

	/**
	 * Creates a new non-cancelable dialog on each call, so the back key cannot close it. It is
	 * stored in the shared static field for the dismissal paths.
	 */
	final void showProgressDialog() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context
				.getString(R.string.progress_dialog_processing));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public void setUploadType(int uploadType) {
		this.uploadType = uploadType;
	}

	/**
	 * Stores the flag under the position and redraws; getView highlights only positions mapped to
	 * true.
	 */
	public void setItemSelected(int position, boolean selected) {
		selectedItems.put(Integer.valueOf(position), Boolean.valueOf(selected));
		notifyDataSetChanged();
	}

	/**
	 * Reuses the ViewHolder tagged on convertView when given one. Otherwise it inflates list_item
	 * and caches its child views in a new holder. Text, preview, icon, listener, background and
	 * overlay are then set for the current item, because a recycled view still shows its previous
	 * row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoRowItem2 rowItem = (PhotoRowItem2) getItem(position);
		ViewHolder holder = null;

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item, null);
			holder = new ViewHolder(this);
			holder.modifiedTimeText = (TextView) convertView
					.findViewById(R.id.modi_time);
			holder.fileNameText = (TextView) convertView
					.findViewById(R.id.filename);
			holder.previewImage = (ImageView) convertView
					.findViewById(R.id.previewImage);
			holder.typeImage = (ImageView) convertView
					.findViewById(R.id.typeImage);
			holder.cloudIcon = (ColorIcon) convertView
					.findViewById(R.id.btn_cloud);
			holder.loadingOverlay = (LinearLayout) convertView
					.findViewById(R.id.loading_overlay);
			holder.cancelButton = (Button) convertView
					.findViewById(R.id.cancel_button);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.modifiedTimeText.setText(rowItem.getSubtitle());

		// Scan rows add the page count from getIndex on a second line. For example, title Invoice
		// with index 3 shows Invoice, then Pages:3.
		if (uploadType == 10001) {
			holder.fileNameText.setText(rowItem.getTitle() + "\nPages:"
					+ rowItem.getIndex());
		} else {
			holder.fileNameText.setText(rowItem.getTitle());
		}
		Bitmap b = rowItem.getThumbnail();

		switch (viewType) {
		case 100:
		case 200:
			// A missing thumbnail falls back to the placeholder for the view type, on a
			// transparent background.
			if (b == null) {
				b = loadPlaceholderBitmap(viewType);
				holder.previewImage.setBackgroundColor(context.getResources()
						.getColor(R.color.transparent));
			}
			break;

		case 300:
			// Titles ending in .jpg are photos; every other title is treated as video and uses
			// placeholder code 400.
			if (rowItem.getTitle().endsWith(".jpg")) {
				if (b == null) {
					b = loadPlaceholderBitmap(viewType);
					holder.previewImage
							.setBackgroundColor(context.getResources()
									.getColor(R.color.transparent));
				}
				holder.typeImage.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.ic_photo));
			} else {
				if (b == null) {
					b = loadPlaceholderBitmap(400);
					holder.previewImage
							.setBackgroundColor(context.getResources()
									.getColor(R.color.transparent));
				}
				holder.typeImage.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.ic_video));
			}
			break;

		}

		holder.previewImage.setImageBitmap(b);
		// State 0 is local only and gets the plain local icon. States 1 and 2 both get the cloud
		// icon through the gray filter. Other states set no icon here.
		if (rowItem.getState() == 0) {
			holder.cloudIcon
					.loadResource(R.drawable.ic_local, null);
		}
		if (rowItem.getState() == 1) {
			holder.cloudIcon.loadResource(R.drawable.ic_cloud,
					grayFilter);
		}
		if (rowItem.getState() == 2) {
			holder.cloudIcon.loadResource(R.drawable.ic_cloud,
					grayFilter);
		}
		// A new listener is bound on every draw, so a click acts on the item now shown in this
		// row, not the one the view first held.
		holder.cloudIcon.setOnClickListener(new CloudIconClickListener(this,
				rowItem));

		// The default selector is set first and replaced only for selected positions, so a
		// recycled view never keeps an old highlight.
		convertView.setBackgroundResource(R.drawable.selector_listview_item);
		if (Boolean.TRUE.equals(selectedItems.get(Integer.valueOf(position)))) {
			convertView
					.setBackgroundResource(R.drawable.background_round_corner_selected);
		}

		// State 3 shows the loading overlay with a working cancel button; all other states hide
		// it.
		if (rowItem.getState() == 3) {
			holder.loadingOverlay.setVisibility(View.VISIBLE);
			holder.cancelButton.setOnClickListener(new CancelClickListener(
					this, rowItem));
		} else {
			holder.loadingOverlay.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Offers to open account settings. Cancel only dismisses; OK goes through
	 * OpenAccountSettingsListener.
	 */
	final void showNoAccountDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(
				context);

		alert.setTitle(context.getString(R.string.no_account_title));

		alert.setMessage(context.getString(R.string.no_account_login_msg));

		alert.setCancelable(true);

		// Set a negative button
		alert.setNegativeButton(context.getString(R.string.dialog_note_Cancel),
				new NoAccountCancelListener(this));
		// Set positive button
		alert.setPositiveButton(context.getString(R.string.dialog_note_OK),
				new OpenAccountSettingsListener(this));

		alert.show();
	}
}
