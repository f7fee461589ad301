package com.obmemex.bizproductivitytool;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.obmemex.bizproductivitytool.beans.FileListEntry;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.Logger;

import java.util.ArrayList;

/**
 * Shown after a sign-in when the cloud has no folder for this device yet: lists the folders under
 * the cloud's MobileOffice root (extra TOPACTIVITY_SEND_TO_BROWSECLOUDROOT). Picking one loads the
 * scans, PDFs and photos kept there into this device's lists; the screen then closes.
 */
public class BrowseCloudRoot extends SherlockListActivity
{
	static ProgressDialog sharedProgressDialog;

	String cloudType;
	ArrayList cloudEntries;
	ArrayList cloudItems = new ArrayList();
	View loadingView;
	ProgressDialog progressDialog;
	Context context;
	CloudItemAdapter cloudItemAdapter;
	private Handler handler = new BrowseCloudHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browse_cloud_root);
		context = this;
		loadingView = findViewById(R.id.loadingView);
		cloudType = CloudUtil.getCachedAccountName(this);
		cloudEntries = (ArrayList) getIntent().getSerializableExtra("TOPACTIVITY_SEND_TO_BROWSECLOUDROOT");
		new LoadCloudItemsTask(this).execute();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		FileListEntry entry = (FileListEntry) cloudItems.get(position);
		new AlertDialog.Builder(this).setTitle(entry.getName())
				.setPositiveButton(getString(R.string.dialog_note_OK), new BrowseCloudRootDialogListener(this, entry.getPath()))
				.setNegativeButton(getString(R.string.dialog_note_Cancel), new BrowseDialogDismissListener(this)).show();
	}

	void showLoading()
	{
		sharedProgressDialog = new ProgressDialog(this);
		sharedProgressDialog.setMessage(getString(R.string.progress_dialog_loading));
		sharedProgressDialog.setCancelable(false);
		sharedProgressDialog.show();
	}

	void showLoadError()
	{
		new AlertDialog.Builder(this).setMessage(getString(R.string.action_download_from_cloud_fail))
				.setPositiveButton(getString(R.string.dialog_note_OK), new BrowseCloudDialogListener(this)).show();
	}

	/** Reads the scan, PDF and photo folders under path into this device's lists, off the UI thread. */
	void loadPath(final String path)
	{
		new Thread() {
			public void run()
			{
				boolean isSuccess = true;
				try
				{
					CloudUtil.scanCloudFolders(path, cloudType, context, false);
					CloudUtil.scanPdfFiles(path, cloudType, context, false);
					CloudUtil.scanPhotoFiles(path, cloudType, context, false);
				} catch (Exception e)
				{
					Logger.logInfo("load cloud root folder exception: " + e.getMessage());
					isSuccess = false;
				}
				Message msg = handler.obtainMessage();
				msg.getData().putBoolean("isSuccess", isSuccess);
				handler.sendMessage(msg);
			}
		}.start();
	}
}
