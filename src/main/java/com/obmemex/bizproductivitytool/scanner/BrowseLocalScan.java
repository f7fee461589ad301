/*
 * Lets the user browse local storage from a root directory given in the launching intent, then
 * copies a picked .jpg into a scan group directory and opens ScanPreviewActivity with it.
 * loadDirectory rebuilds rowItems and a fresh adapter from the readable folders and .jpg files of
 * one directory, with a parent row on top. onResume, onBackPressed and folder clicks all move
 * through loadDirectory. Group settings read from intent extras in onCreate are passed on to the
 * preview. When no group name was supplied, a new group name and directory are created on the
 * first file click.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.cloud.storage.model.CloudEntry;
import com.cloud.storage.util.CloudEntryFilter;
import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.beans.FileListEntry;
import com.obmemex.bizproductivitytool.beans.Photo;
import com.obmemex.bizproductivitytool.beans.PhotoRowItem;
import com.obmemex.bizproductivitytool.database.ScanRowItemListService;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.DialogHelper;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class BrowseLocalScan extends SherlockListActivity {

	/**
	 * Replaced by a new instance at the end of every loadDirectory call.
	 */
	LocalFileListAdapter adapter;

	/**
	 * FileListEntry rows in display order; onListItemClick indexes it by list position, so a
	 * parent row at index 0 is a clickable entry too.
	 */
	ArrayList rowItems;

	TextView emptyDirView;

	TextView currentDirView;

	/**
	 * rootPath comes from the "inputPath" extra; back navigation never goes above it and the path
	 * label is built relative to it.
	 */
	String currentPath, previousPath, rootPath;

	// target directory of the scan group
	public String scanDir;

	/**
	 * Non-null only while loadDirectory runs; it is created, shown and dismissed within one call,
	 * and onDestroy also dismisses it.
	 */
	ProgressDialog progressDialog;

	Context context;

	// root directory for scans
	private String scanRootDir = null;

	/**
	 * Any value other than "dev" is labelled as the SD card.
	 */
	String storageType;// "dev" for device storage

	// when null, a new scan group name is generated
	String groupName;

	/**
	 * Read from the KEY_UPLOAD_RESULT extra with 0 as default; 0 marks a new group and skips the
	 * duplicate-photo check.
	 */
	long groupId;

	/**
	 * Row items of the existing group, reloaded from the intent on every file click and forwarded
	 * to the preview.
	 */
	ArrayList photoRowItems = null;
	public ArrayList photoList;// list of newly added photos

	ArrayList extraRowItems = null;

	/**
	 * Like the flags below, forwarded unchanged to ScanPreviewActivity.
	 */
	int editScan = 0;

	private boolean saveRequested;

	private boolean editPageChanged;

	private boolean haveCopy;

	// 0: non, 1: use default path
	private int defaultPathFlag = 0;

	/**
	 * Supplies a group name through renameFileIfExistence when a new group is started.
	 */
	ScanRowItemListService nameGenerator = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_browse_directory);

		context = this;
		currentDirView = (TextView) findViewById(R.id.txt_current_dir);

		emptyDirView = (TextView) findViewById(R.id.txt_empty_dir);

		rowItems = new ArrayList();

		nameGenerator = new ScanRowItemListService(this);

		previousPath = null;

		// Every extra read here falls back to null, 0 or false when absent.
		Intent intent = getIntent();
		rootPath = intent.getStringExtra("inputPath");
		storageType = intent.getStringExtra("type");

		currentPath = rootPath;

		groupName = getIntent().getStringExtra(AppConstants.KEY_GROUP_NAME);
		groupId = getIntent().getLongExtra(AppConstants.KEY_UPLOAD_RESULT, 0L);
		editScan = getIntent().getIntExtra("edit_scan", 0);
		defaultPathFlag = getIntent().getIntExtra("IS_DEFAULT_APTH",
				0);
		saveRequested = getIntent()
				.getBooleanExtra("isSave", false);
		editPageChanged = getIntent().getBooleanExtra("isEditPageChange",
				false);
		haveCopy = getIntent().getBooleanExtra("havedCopy", false);

		// use the default path when requested and an account is present
		if (defaultPathFlag == 1
				&& CloudUtil.getCurrentAccountId(this) > 0) {
			StorageUtil.setAppContext(this);
			// Both branches append SCAN_DIR_SUFFIX, so later code builds group paths by appending
			// groupName directly to scanRootDir.
			scanRootDir = StorageUtil.buildDefaultPath(111)
					+ AppConstants.SCAN_DIR_SUFFIX;
		} else {
			StorageUtil.setAppContext(this);
			scanRootDir = StorageUtil.buildTypePath(111)
					+ AppConstants.SCAN_DIR_SUFFIX;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.activity_pdf_browse, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_cancel:
			finish();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onResume() {
		Logger.logWarningWithTag("BizProductivityTools", "onResume start================");
		// Loads only when nothing is listed yet, so coming back from the preview keeps the
		// directory the user was in.
		if (rowItems == null || rowItems.size() <= 0) {
			try {
				if (currentPath != null) {
					File file = new File(currentPath);
					if (file != null && file.exists() && file.canRead()) {
						loadDirectory(currentPath, false);
					} else {
						Logger.logDebug(" file not exist");
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		super.onResume();
	}

	@Override
	public void onDestroy() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		File file = new File(currentPath);

		// At rootPath, or at a path with no parent, back closes the activity instead of climbing.
		if (file.getParent() != null && !currentPath.equals(rootPath)) {
			try {
				loadDirectory(file.getParent(), true);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Set after loading, so an empty parent directory offers the path visited before this
			// one as its way back.
			previousPath = currentPath;
		} else {
			finish();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// Position maps straight into rowItems, including the parent row.
		FileListEntry clickItem = (FileListEntry) rowItems.get(position);
		String path = clickItem.getPath();

		String fileName = "";

		String photoPath = "";

		File tmpFile = new File(path);
		// Rechecked because the entry may have been removed since the listing was built.
		if (tmpFile.exists()) {

			if (clickItem.getFile().isFolder) {

				previousPath = currentPath;
				Logger.logDebugWithTag("BizProductivityTools", "dir up_path: " + previousPath);
				currentPath = clickItem.getPath();
				File root_file = new File(rootPath);
				Logger.logDebugWithTag("BizProductivityTools", "current_path===" + currentPath);
				Logger.logDebugWithTag("BizProductivityTools", "file Parent path =====: "
						+ root_file.getParent());
				// Reaching the parent of rootPath, e.g. choosing "/mnt" while browsing root
				// "/mnt/sdcard", closes the activity rather than leaving the root.
				if (currentPath.equals(root_file.getParent())) {
					finish();
				} else {
					try {
						loadDirectory(clickItem.getPath(), true);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			} else {

				if (StorageUtil.hasEnoughInternalMemory()) {
					
					// Reloaded on each click, so rows removed by an earlier copyAndAddPhoto call
					// are restored from the intent.
					photoRowItems = getIntent().getParcelableArrayListExtra("photoRowItems");
					if (groupName != null) {

						scanDir = scanRootDir + groupName + AppConstants.GROUP_DIR_SUFFIX;

					} else {

						// New group: the name is "scan_" plus the yyyyMMdd date, passed through
						// renameFileIfExistence; groupId is reset to 0 and the row list starts
						// empty.
						String genName = "scan_"
								+ new SimpleDateFormat("yyyyMMdd")
										.format(new Date());
						groupName = genName;
						groupName = nameGenerator
								.renameFileIfExistence(groupName);
						groupId = 0L;

						photoRowItems = new ArrayList();
						scanDir = scanRootDir + groupName + AppConstants.GROUP_DIR_SUFFIX;

						// Everything under scanRootDir is deleted; the directory is created again
						// only when storage is mounted.
						StorageUtil.deletePath(scanRootDir);

						if (StorageUtil.isStorageMounted()) {
							StorageUtil.createDirectories(scanRootDir);
						}
					}

					// A fresh list per click, so the preview receives just the photo picked now.
					photoList = new ArrayList();

					CloudEntry cloudEntry = clickItem.getFile();
					File srcFile = new File(cloudEntry.path);

					Logger.logDebugWithTag("BizProductivityTools", "src file path [" + srcFile.getPath()
							+ "]");
					Logger.logDebugWithTag("BizProductivityTools", "dileDir [" + scanDir
							+ "] fileName [" + clickItem.getName() + "]");

					fileName = clickItem.getName();

					// An existing group is checked for a row whose photo path equals the path this
					// file would get; on a match the user is asked through showFileExitDialog
					// instead of copying straight away.
					if (groupId != 0L) {
						// not a new scan
						photoPath = scanRootDir + groupName
								+ AppConstants.GROUP_DIR_SUFFIX + srcFile.getName();
						boolean isFileExit = false;
						if (photoRowItems != null && photoRowItems.size() > 0) {
							for (Object photoRowItem : photoRowItems) {
								if (photoPath.equals(((PhotoRowItem) photoRowItem).getPhotoPath())) {
									isFileExit = true;
									break;
								}
							}
						}

						if (isFileExit) {
							Logger.logDebugWithTag("BizProductivityTools", " ** file is existed");
							showFileExitDialog(srcFile, fileName);
						} else {
							Logger.logDebugWithTag("BizProductivityTools",
									" ** file is not existed");
							copyAndAddPhoto(srcFile, fileName);
						}

					} else {
						copyAndAddPhoto(srcFile, fileName);
					}
				} else {

					DialogHelper.showNoInternalMemoryDialog(this);

				}

			}
		} else {// The file has been deleted
			DialogHelper.showFileNotFoundDialog(this, this);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Needs scanDir and photoList set by onListItemClick. The copy goes to scanDir + fileName, and
	 * the photo name is scanRootDir + groupName + PHOTO_NAME_SEPARATOR + fileName.
	 */
	final void copyAndAddPhoto(File srcFile, String fileName) {
		String dstFileName = scanDir + fileName;
		String photoName = scanRootDir + groupName + AppConstants.PHOTO_NAME_SEPARATOR
				+ fileName;

		Photo photo = new Photo(photoName, dstFileName);
		photoList.add(photo);

		if (dstFileName != null) {
			StorageUtil.copyRecursively(srcFile,
					new File(dstFileName));
		}

		// drop the row item that the new copy replaces
		if (photoRowItems != null && photoRowItems.size() > 0) {
			// The break matters: removing from the list during a for-each and then continuing
			// would throw ConcurrentModificationException. Only the first matching row is removed.
			for (Object photoRowItem : photoRowItems) {
				if (dstFileName.equals(((PhotoRowItem) photoRowItem).getPhotoPath())) {
					photoRowItems.remove(photoRowItem);
					break;
				}
			}
		}

		// open the preview when there are photos
		if (photoList.size() > 0) {

			// Started for a result with request code 0, carrying the group name and id, possibly
			// newly generated, plus the forwarded flags.
			Intent previewIntent = new Intent(BrowseLocalScan.this,
					ScanPreviewActivity.class);
			previewIntent.putParcelableArrayListExtra(
					"photoList", photoList);
			previewIntent.putExtra("groupName", groupName);
			previewIntent.putExtra("groupId", groupId);
			previewIntent.putParcelableArrayListExtra(
					"photoRowItems", photoRowItems);
			previewIntent.putExtra("edit_scan", editScan);
			previewIntent.putExtra("IS_DEFAULT_APTH",
					defaultPathFlag);
			previewIntent.putExtra("isSave", saveRequested);
			previewIntent.putExtra("isEditPageChange", editPageChanged);
			previewIntent.putExtra("havedCopy", haveCopy);
			startActivityForResult(previewIntent, 0);
		}
	}

	/**
	 * Returns null both when listFiles fails or the path is not a directory, and when no entry is
	 * readable, so callers treat null and empty alike.
	 */
	public List listReadableFiles(String rootDir) {
		File file = new File(rootDir);
		File[] files = file.listFiles();
		if (files == null) {
			return null;
		}
		ArrayList readableFiles = new ArrayList();
		for (File f : files) {
			if (f.canRead()) {
				readableFiles.add(f);
			}
		}
		if (readableFiles.size() > 0) {
			return readableFiles;
		}

		return null;
	}

	/**
	 * Yes hands the file and name to LocalFileConfirmListener; Cancel is the neutral button and
	 * uses LocalDismissListener.
	 */
	public void showFileExitDialog(File srcFile, String fileName) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(BrowseLocalScan.this);

		alertDialog.setTitle(getResources().getString(
				R.string.browsing_import_file_exit_dialog_title));
		alertDialog.setMessage(getResources().getString(
				R.string.browsing_import_file_exit_dialog_msg));

		alertDialog.setPositiveButton(getResources().getString(
				R.string.dialog_note_Yes), new LocalFileConfirmListener(this,
				srcFile, fileName));

		alertDialog.setNeutralButton(getResources().getString(
				R.string.dialog_note_Cancel), new LocalDismissListener(this));
		alertDialog.show();
	}

	/**
	 * Shows the progress dialog, lists readable entries, keeps folders and .jpg files, and sorts
	 * them. It then adds a parent or back row and installs a new adapter. IOException from
	 * getCanonicalPath propagates to the caller, and the dialog is then left open.
	 */
	public void loadDirectory(String path, boolean history) throws IOException {

		emptyDirView.setVisibility(View.INVISIBLE);

		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog
					.setMessage(context
							.getString(R.string.progress_dialog_loading));
			progressDialog.setIndeterminate(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		// Set before listing so the label and parent row below refer to the new directory.
		currentPath = path;
		rowItems.clear();

		List fileList = listReadableFiles(path);

		List temp_fileList = new ArrayList();
		if (fileList != null && fileList.size() > 0) {
			for (Iterator i = fileList.iterator(); i.hasNext();) {
				File dirContent = (File) i.next();

				CloudEntry cloudEntry = new CloudEntry();
				cloudEntry.isFolder = dirContent.isDirectory();
				cloudEntry.name = dirContent.getName();
				cloudEntry.path = dirContent.getCanonicalPath();
				cloudEntry.parentPath = dirContent.getParent();
				temp_fileList.add(cloudEntry);
			}
		}

		// Folders are kept, followed by the ".jpg" files.
		if (temp_fileList != null && temp_fileList.size() > 0) {
			// The .jpg entries are taken from the full list before it is narrowed to folders, then
			// appended after them.
			List jpgEntries = CloudEntryFilter.filterByExtension(temp_fileList, ".jpg");
			temp_fileList = CloudEntryFilter.filterFolders(temp_fileList);
			temp_fileList.addAll(jpgEntries);
		}

		if (temp_fileList != null && temp_fileList.size() > 0) {

			Logger.logDebugWithTag("BizProductivityTools", "fileList size is===" + fileList.size());

			for (Iterator i = temp_fileList.iterator(); i.hasNext();) {
				CloudEntry cloudEntry = (CloudEntry) i.next();
				FileListEntry listEntry = new FileListEntry(cloudEntry);
				rowItems.add(listEntry);
			}

			// The comparator's order replaces the folders-then-files order built above.
			Collections.sort(rowItems, new ItemNameComparator(this));

			// show parent
			File file = new File(currentPath);
			// Inserted after sorting so the parent row stays at index 0.
			if (file != null && file.getParent() != null) {
				File parent_file = file.getParentFile();
				if (parent_file != null) {
					CloudEntry cloudEntry = new CloudEntry();
					cloudEntry.isFolder = parent_file.isDirectory();
					cloudEntry.name = parent_file.getName();
					cloudEntry.path = parent_file.getCanonicalPath();
					cloudEntry.parentPath = parent_file.getParent();
					rowItems.add(0, new FileListEntry(cloudEntry, true));
				}
			}

		} else if (previousPath != null) {// nothing to list: offer the way back

			// The directory has no listable entries: the only row offered is one leading to
			// previousPath, and the empty-directory message is shown.
			File file = new File(previousPath);
			if (file != null) {
				CloudEntry cloudEntry = new CloudEntry();
				cloudEntry.isFolder = file.isDirectory();
				cloudEntry.name = file.getName();
				cloudEntry.path = file.getCanonicalPath();
				cloudEntry.parentPath = file.getParent();
				rowItems.add(new FileListEntry(cloudEntry, true));
			}

			adapter.setItems(rowItems);
			emptyDirView.setVisibility(View.VISIBLE);

		}

		if (rowItems != null) {

			adapter = new LocalFileListAdapter(this, context, rowItems);

			if (adapter != null) {
				setListAdapter(adapter);
			}
		}

		// Example: with storageType "dev", root "/storage/x" and current "/storage/x/DCIM", the
		// label reads "/LOCAL/Device Storage/DCIM".
		if (currentPath.equals(rootPath)) {
			if ("dev".equals(storageType)) {
				currentDirView.setText("/LOCAL/Device Storage");
			} else {
				currentDirView.setText("/LOCAL/SD Memory Card");
			}
		} else {

			String currentDir = currentPath;

			if ("dev".equals(storageType)) {
				currentDir = currentDir.replace(rootPath,
						"/LOCAL/Device Storage");
			} else {
				currentDir = currentDir.replace(rootPath, "/LOCAL/SD Memory Card");
			}

			currentDirView.setText(currentDir);

		}

		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
