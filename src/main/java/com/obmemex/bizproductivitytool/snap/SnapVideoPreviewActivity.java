/*
 * Previews one video passed by URI: onCreate shows a scaled thumbnail and sets up a hidden
 * VideoView and a play button, leaving touch, completion and play handling to listener classes.
 * The save and share menu items branch on account and network state: no positive account id saves
 * at once, an account with network runs StorageCheckTask with a handler, and roaming or no network
 * opens dialogs whose listeners call back here. saveVideoAndExit copies the file, writes the DB
 * row, may start an upload and navigates up. fileId, 0 for a new snap, steers naming, DB writes
 * and back handling.
 */
package com.obmemex.bizproductivitytool.snap;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.NavUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.model.sim.FileInfo;
import com.obmemex.bizproductivitytool.database.SnapRowItemListService;
import com.obmemex.bizproductivitytool.cloudlogin.SendMessageTask;
import com.obmemex.bizproductivitytool.cloudlogin.StorageCheckTask;
import com.obmemex.bizproductivitytool.cloudlogin.UploadTask;
import com.obmemex.bizproductivitytool.util.BitmapUtil;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.NetworkUtils;
import com.obmemex.bizproductivitytool.util.StorageUtil;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.ShareUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class SnapVideoPreviewActivity extends SherlockActivity {

	/**
	 * Shown over the content because of the overlay feature requested in onCreate; showControls
	 * hides and shows it.
	 */
	ActionBar actionBar;
	private LinearLayout buttonLayout;
	ImageView previewImageView;
	VideoView videoView;
	ImageButton playButton;

	/**
	 * Null until the first save tap captures it; it is then disabled while a save runs.
	 */
	MenuItem saveMenuItem;

	/**
	 * Name the video was stored under, set in saveVideoAndExit; openSavedVideo builds the share
	 * path from it, so it is only meaningful after a save.
	 */
	private String savedFileName;
    /**
     * Account name read once in onCreate and handed to UploadTask with each upload.
     */
    private String cloudUserId;

	/**
	 * Null whenever no progress dialog is showing; showProgress depends on this to avoid stacking
	 * or double-dismissing.
	 */
	private ProgressDialog progressDialog;

	private SnapRowItemListService documentStore;

	private Context context = this;
	Uri srcUri;

	/**
	 * When true the options menu isn't inflated and showControls keeps the button bar hidden.
	 */
	private boolean readOnly = false;
	/**
	 * Row id of the snap being edited, from the intent; 0 means a new video, which changes the
	 * file name, the DB write, the server message and what back does.
	 */
	private long fileId = 0;

	/**
	 * Resolves a URI to a file path. If the URI's path already names an existing file, it is
	 * returned unchanged. Otherwise the MediaStore DATA column is read from the first row of a
	 * query, which CursorLoader.loadInBackground runs synchronously on the calling thread.
	 */
	String getPathFromUri(Uri uri) {
	              File mF=new File(uri.getPath());
	              String path="";
	              if(!mF.exists()){
	                       String[] filePath1 = { MediaStore.Video.Media.DATA };
	                       CursorLoader loader = new CursorLoader(context, uri, filePath1, null, null, null);
	                       Cursor cursor1 = loader.loadInBackground();
	                       int column_index1 = cursor1.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
	                       cursor1.moveToFirst();
	                       path = cursor1.getString(column_index1);
	                       cursor1.close();

	              }else{
	                       path=uri.getPath();  
	              }
	              return path;
	}

    /**
     * Fits the bitmap into the screen minus 100 px of width and 400 px of height, keeping the
     * aspect ratio with integer division. On a 1080x1920 screen the box is 980x1520. A 1920x1080
     * bitmap becomes 980x551 (980*1080/1920). A 1080x1920 bitmap gives scaleH 1742, above 1520, so
     * it becomes 855x1520. A bitmap narrower than 980 gives scaleH above its own height and keeps
     * its original size.
     */
    private void showScaledPreview(Bitmap loadedBitmap)
    {
    	int w = loadedBitmap.getWidth();
    	int h = loadedBitmap.getHeight();
		Logger.logDebugWithTag("-->TransformedImagePreviewActivity","TransformedImage: w="+w+" ;h="+h);

		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int screenWidth = metrics.widthPixels - 100;
		int screenHeight = metrics.heightPixels - 400;

		//height of the image when scaled to the screen width
		int scaleH = (screenWidth*h)/w;

		if (w >= screenWidth) w = screenWidth;

		if (scaleH <= h) //need scale down
		{
			if (scaleH > screenHeight)
			{
				Logger.logDebugWithTag("TransformedImage", "->scale h="+scaleH+" ;screenHeight="+screenHeight);
				w = w * screenHeight / scaleH;
				h = screenHeight;
			}
			else h = scaleH;
		}

		Bitmap b = Bitmap.createScaledBitmap(loadedBitmap, w, h, true);

		if(previewImageView == null) Logger.logDebugWithTag("BizProductivityTools", "image view is null");
		if(b  == null) Logger.logDebugWithTag("BizProductivityTools", " resizedbitmap is null");

		previewImageView.setImageBitmap(b);
	    previewImageView.requestLayout();
	    previewImageView.invalidate();
	    System.gc();
    }

	/**
	 * Hiding removes both the button bar and the action bar; showing restores the action bar, and
	 * the button bar only when not read-only.
	 */
	void showControls(Boolean show)
	{
		if (!show)
		{
			buttonLayout.setVisibility(View.GONE);
			actionBar.hide();
		}
		else
		{
			if (!readOnly) buttonLayout.setVisibility(View.VISIBLE);
			actionBar.show();
		}
	}

	/**
	 * Reads the source URI and fileId from the intent, shows the thumbnail preview and wires the
	 * video view, which starts hidden.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		this.documentStore = new SnapRowItemListService(this);
		
	    // Fullscreen and the action-bar overlay are set before super.onCreate and setContentView,
	    // because window features can't be requested once content has been added.
	    WindowManager.LayoutParams attrs = getWindow().getAttributes();
	    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
	    getWindow().setAttributes(attrs);
	    getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		super.onCreate(savedInstanceState);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.activity_snap_video_preview);
		buttonLayout = (LinearLayout) findViewById(R.id.btnLayout);

		Bundle extras = getIntent().getExtras();
		// The intent must carry SnapVideoSrcUri; without extras or that key this throws. A missing
		// fileId defaults to 0, a new snap.
		srcUri = Uri.parse(extras.getString("SnapVideoSrcUri"));
		fileId = extras.getLong("fileId", 0);

		cloudUserId = CloudUtil.getAccountName(this);



		buttonLayout.setVisibility(View.GONE);
		previewImageView = (ImageView) findViewById(R.id.snapVedioPreviewImageView);

		// The thumbnail comes from the raw extra string, not from getPathFromUri. If none comes
		// back, the preview image keeps its layout default and the play listener receives null.
		String srcPath = extras.getString("SnapVideoSrcUri");
        Bitmap thumbBitmap = BitmapUtil.getVideoThumbnail(srcPath);

		if (thumbBitmap != null)
		{//Create thumbnail from video
			showScaledPreview(thumbBitmap);
		}

		videoView = (VideoView) findViewById(R.id.previewVideoView);
		videoView.setVideoURI(srcUri);

		videoView.setOnTouchListener(new VideoTouchListener(this));

		//Hook up completion listener
		videoView.setOnCompletionListener(new VideoCompletionListener(this));
		videoView.setVisibility(View.GONE);
		playButton = (ImageButton) findViewById(R.id.btn_playVideo);

		playButton.setOnClickListener(new VideoPlayListener(this, thumbBitmap));

	}


	/**
	 * The save/share menu exists only when not read-only; the result still comes from the base
	 * class.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    // Inflate the menu; this adds items to the action bar if it is present.
		if (!readOnly)
		{
	    getSupportMenuInflater().inflate(R.menu.activity_snap_video_preview_menu, menu);
		}
	    return super.onCreateOptionsMenu(menu);
	}
	/**
	 * Dismisses any progress dialog before teardown so it doesn't outlive the window, then drops
	 * the view and store references.
	 */
	@Override
	protected void onDestroy()
	{
		showProgress(false);

		previewImageView = null;
		videoView = null;

		playButton = null;

		buttonLayout = null;

		documentStore = null;


		super.onDestroy();
	}

	/**
	 * Also closes a spinner left up by a save or storage check that hasn't finished.
	 */
	@Override
    protected void onPause()
	{
		showProgress(false);
        super.onPause();
    }
	
	/**
	 * Works idempotently: showing while a dialog exists, or hiding when none exists, does nothing.
	 * The message is always the saving string.
	 */
	void showProgress(boolean bool)
	{
		if (bool)
		{
			if (progressDialog == null)
			{
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getResources().getString(R.string.progress_dialog_saving));
				progressDialog.setIndeterminate(false);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			}
		}
		else
		{
			if (progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
	    // Handle item selection
	    switch (item.getItemId())
	    {
			case android.R.id.home:
				// Up follows the same rule as back: a new snap asks whether to save, and an opened
				// one just finishes.
				if (fileId == 0)
				{//need to check: if user create new, pop save confirm dialog.
					showSaveDocumentDialog();
				}
				else
				{//open old, exit directly
					finish();
				}
				return true;
	        case R.id.action_save:
	        	Logger.logWarningWithTag("BizProductivityTools", "Save Video!");
				// The item is remembered on the first tap and disabled, so repeated taps can't
				// start a second save while this one runs.
				if (saveMenuItem == null) saveMenuItem = item;
				saveMenuItem.setEnabled(false);

				showProgress(true);

	        	try
	        	{
					// With a positive account id and network, a roaming check (mobile, roaming,
					// roaming not allowed) either opens the roaming choice or runs
					// StorageCheckTask, whose answer arrives later on VideoRetryHandler. No
					// network opens the continue/cancel dialog, and no account saves locally at
					// once.
					if (CloudUtil.getCurrentAccountId(this) > 0)
					{
						if (NetworkUtils.isNetworkAvailable(this))
						{
							if (NetworkUtils.isMobileNetwork(this) && NetworkUtils.isRoaming(this) && !NetworkUtils.isRoamingAllowed(this))
							{//Pop up alert dialog - send to cloud / save to local
								showRoamingSaveDialog();
							}
							else
							{
	            	  	 		VideoRetryHandler saveVideoRetryHandler = new VideoRetryHandler(this);
	            	  	 		new StorageCheckTask(this, saveVideoRetryHandler).execute();
							}
						}
						else
						{
							showNoNetworkDialog(this, null);
						}
	        		}
		        	else
		        	{
		        		// toShare true here means no status-3 update and no upload. The spinner is
		        		// left for onPause to close once navigation leaves the activity.
		        		saveVideoAndExit(new File(getPathFromUri(srcUri)), true);
		        	}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}

	            return true;

	        case R.id.action_share:
	        	try
	        	{
	        		// Share follows the save branches, but it uses showRoamingDialog and
	        		// VideoFinishHandler, and the spinner is shown before any check.
	        		showProgress(true);
					if (CloudUtil.getCurrentAccountId(this) > 0)
					{
						if (NetworkUtils.isNetworkAvailable(this))
						{
							if (NetworkUtils.isMobileNetwork(this) && NetworkUtils.isRoaming(this) && !NetworkUtils.isRoamingAllowed(this))	
							{//Pop up roaming alert dialog
								showRoamingDialog();
							}
							else
							{
								VideoFinishHandler saveVideoFinishHandler = new VideoFinishHandler(this);
								new StorageCheckTask(this, saveVideoFinishHandler).execute();
							}		
						}
						else
						{
							showProgress(false);

							// For sharing, no network shows the plain no-connection dialog rather
							// than the continue/cancel one used by save.
							NetworkUtils.showNoConnectionDialog(this, null);
						}
					}
			    	else
		        	{
						// Saving first sets savedFileName, which openSavedVideo then reads to
						// build the share path, so the two calls can't be swapped.
						File file = new File(getPathFromUri(srcUri));
						saveVideoAndExit(file, true);
						openSavedVideo();
		        	}
	        	 }
				catch (IOException e)
				{
					e.printStackTrace();
				}
	            return true;

	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

	/**
	 * Sends a NEW or Modify message when a network is available, copies the file into the folder
	 * StorageUtil builds for type 333 when required, writes or updates the DB row, uploads when
	 * allowed and navigates up. toShare true suppresses both the upload and the status-3 update.
	 */
	void saveVideoAndExit(File srcFile, boolean toShare) throws IOException
	{
		if(NetworkUtils.isNetworkAvailable(this)){
			if(fileId == 0){
				new SendMessageTask(this).execute("MobileOffice"		,	//Module
						"SNAP",		//DataType
						"NEW",	//Action
						"NORMAL",
						"", "", "", "");
			}else{
				new SendMessageTask(this).execute("MobileOffice"		,	//Module
						"SNAP",		//DataType
						"Modify",	//Action
						"NORMAL",
						"", "", "", "");
			}
		}

		String attachmentDir = StorageUtil.buildTypePath(333);

		// The folder is only created when external storage is mounted, and mkdir makes only the
		// last level; otherwise the copy relies on it already existing.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File dir = new File(attachmentDir);
			if (!dir.exists()) dir.mkdir();
		}
	
		//Filename to save / save video to: renaming logic
		String fileNameToSave = null;
		// An edited snap keeps the source file's name. A new one is named snap_ plus a two-digit
		// year, month, day, hour, minute and second, then .mp4, and renameFileIfExistence may
		// change that name to avoid a clash with stored files.
		if (fileId != 0)
		{//edit snap video
			Logger.logDebugWithTag("BizProductivityTools", " srcFile.getName() ["+srcFile.getName()+"]" );
			fileNameToSave = srcFile.getName();

		}
		else
		{//create snap video
			Time currentTimestamp = new Time();
			currentTimestamp.setToNow();
			String displayFileName = ("snap_"+currentTimestamp.format("%y%m%d%H%M%S")+".mp4");

			//Always check and rename the title in case the name conflict with other files.
			String savedFileName = documentStore.renameFileIfExistence(displayFileName);
			fileNameToSave = savedFileName;
		}
		// The field is set only here, after the local of the same name, so openSavedVideo shares
		// under the final, possibly renamed name.
		savedFileName = fileNameToSave; 

		// True when the cloud-storage preferences hold no account string.
		boolean isAccountNull = getSharedPreferences("com.alrarex.cloudstorage", 0).getString("account", null) == null;
		
		// Null for a new snap or an id with no row; every later use tests it first.
		FileInfo rowItem = documentStore.findSnapFileInfoByFileId(fileId);
		
		//if file id is 0 means save as new video, otherwise copy the video to local only in the conditions below
		if (fileId == 0 || fileId != 0 && rowItem!=null && rowItem.getUserId().equals("0") && !CloudUtil.getAccountId(this).equals("0") && isAccountNull)
		{
			// Because && binds tighter than ||, a new snap always copies. An existing one copies
			// only when its row's user id is "0", the account id from CloudUtil is not "0" and no
			// account is stored in preferences.
			Logger.logDebugWithTag("BizProductivityTools", "fileNameToSave"+ fileNameToSave);
			File targetFile = new File(attachmentDir  + fileNameToSave);
			Logger.logDebugWithTag("BizProductivityTools","Copy video to: " + targetFile.toString());
			StorageUtil.copyRecursively(srcFile, targetFile);
		}
		
		//if file id is not 0 and there is cloud storage, delete the local copy
		if(fileId != 0 && rowItem!=null && rowItem.getUserId().equals("0") && CloudUtil.getCurrentAccountId(this) > 0)
		{
			// Deletes from buildDefaultPath, a different folder from the copy target above.
			File delFile = new File(StorageUtil.buildDefaultPath(333)+srcFile.getName());
			// Reached only for an existing row whose user id is "0" while the current account id
			// is positive; a file that isn't there is skipped.
			if (delFile.exists())
			{
				delFile.delete();
			}
		}
		
			// A new snap gets a fresh row carrying the toShare flag. An existing one gets status 3
			// only under the three conditions that also start the upload below (positive account,
			// network, not sharing); otherwise it gets 0. Either way its modify time is set to
			// now.
			if (fileId == 0)
			{
				documentStore.saveNewSnapInDB(fileNameToSave, toShare);
		}
			else
			{//NOT New SNAP
					if (CloudUtil.getCurrentAccountId(this) > 0 && NetworkUtils.isNetworkAvailable(this) && !toShare)
					{ //has cloud account, update file
						documentStore.updateSnapStatusAndAccountIdAndModifyTimeInDB(fileId, 3, new Date());
					}
					else
					{	//has no cloud account / offline
						documentStore.updateSnapStatusAndAccountIdAndModifyTimeInDB(fileId, 0, new Date());
					}					
			}	

			Logger.logDebugWithTag("BizProductivityTools", "Existing pdf is updated, uploading snap to cloud:  "+fileNameToSave);
				
			//Upload to cloud
			if (CloudUtil.getCurrentAccountId(this) > 0 && NetworkUtils.isNetworkAvailable(this) && !toShare)
			{
				// The upload uses the final, possibly renamed file name and the account name read
				// in onCreate.
				UploadTask ut = new UploadTask(this);
				ut.start(10003, fileNameToSave, cloudUserId);
			}
			// Runs on every path, including sharing and when no upload started.
			NavUtils.navigateUpFromSameTask(this);
	}

	/**
	 * Shares the copy in the type-333 folder; it is valid only after saveVideoAndExit has set
	 * savedFileName.
	 */
	final void openSavedVideo()
	{
		String videoToShare = StorageUtil.buildTypePath(333) + savedFileName;
		ShareUtils.shareVideo(videoToShare, this);
	}
	
	/**
	 * Used by save when roaming isn't allowed. The spinner is closed first, then a cancelable
	 * dialog offers cloud, local and cancel, each handled by a listener holding this activity.
	 */
	final void showRoamingSaveDialog()
	{
		showProgress(false);

		AlertDialog.Builder builder = new AlertDialog.Builder(SnapVideoPreviewActivity.this);

	    builder.setTitle(getResources().getString(R.string.roaming_dialog_title))
			   .setMessage(getResources().getString(R.string.alert_roam))
		       .setCancelable(true)
		       .setPositiveButton(getResources().getString(R.string.dialog_note_save_to_cloud), new VideoProcessListener(this))
			   .setNeutralButton(getResources().getString(R.string.dialog_note_save_to_local), new VideoDisableSaveListener(this))
		       .setNegativeButton(getResources().getString(R.string.dialog_note_Cancel), new VideoEnableDismissListener(this));
	    AlertDialog alert = builder.create();
	    alert.show();
	}
	/**
	 * Share's roaming prompt, with only OK and Cancel; the spinner is closed first.
	 */
	private void showRoamingDialog()
	{
		showProgress(false);

		AlertDialog.Builder builder = new AlertDialog.Builder(SnapVideoPreviewActivity.this);

	    builder.setTitle(getResources().getString(R.string.roaming_dialog_title))
			   .setMessage(getResources().getString(R.string.alert_roam))
		       .setCancelable(true)
		       .setPositiveButton(getResources().getString(R.string.dialog_note_OK), new VideoSaveStartListener(this))
		       .setNegativeButton(getResources().getString(R.string.dialog_note_Cancel), new VideoDismissListener(this));
	    AlertDialog alert = builder.create();
	    alert.show();
	}

	/**
	 * Shares its title and message with showNoCloudMemorySaveDialog; the two differ only in the
	 * listeners given to OK and Cancel.
	 */
	final void showNoCloudMemoryDialog()
	{
		showProgress(false);

		AlertDialog.Builder builder = new AlertDialog.Builder(SnapVideoPreviewActivity.this);

		builder
	        .setTitle(getResources().getString(R.string.no_cloud_memory_dialog_title))
	        .setMessage(getResources().getString(R.string.no_cloud_memory_and_save_dialog_msg))
	        .setCancelable(true)
	        .setPositiveButton(getResources().getString(R.string.dialog_note_OK), new VideoSaveAfterListener(this))
	        .setNegativeButton(getResources().getString(R.string.dialog_note_Cancel), new VideoEnableListener(this));
		AlertDialog alert = builder.create();
	    alert.show();
	}


	final void showNoCloudMemorySaveDialog()
	{
		showProgress(false);

		AlertDialog.Builder builder = new AlertDialog.Builder(SnapVideoPreviewActivity.this);

		builder
			.setTitle(getResources().getString(R.string.no_cloud_memory_dialog_title))
			.setMessage(getResources().getString(R.string.no_cloud_memory_and_save_dialog_msg))
			.setCancelable(true)
			.setPositiveButton(getResources().getString(R.string.dialog_note_OK), new VideoSaveNowListener(this))
			.setNegativeButton(getResources().getString(R.string.dialog_note_Cancel), new VideoCloseListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Show pop-up dialog for confirm save document.
	 * Will show dialog only, do not do action directly.
	 */
	public void showSaveDocumentDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(SnapVideoPreviewActivity.this);

		// Cancel sits on the neutral button and No on the negative one, each with its own
		// listener.
		builder.setTitle(getResources().getString(R.string.dialog_title_save_document)) //Save Document
				.setMessage(getResources().getString(R.string.dialog_msg_save_document)) //Do you want to save?
				.setPositiveButton(getResources().getString(R.string.dialog_note_OK), new VideoSaveCheckListener(this))
				.setNeutralButton(getResources().getString(R.string.dialog_note_Cancel), new VideoCancelListener(this)) //cancel
				.setNegativeButton(getResources().getString(R.string.dialog_note_No), new VideoNavUpListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * super isn't called, so back never leaves a new snap without the save dialog.
	 */
	@Override
	public void onBackPressed()
	{
		if (fileId == 0)
		{//need to check: if user create new, pop save confirm dialog.
			showSaveDocumentDialog();
		}
		else
		{//open old, exit directly
			finish();
		}
	}

	/**
	 * The builder and strings use the given context, while the listeners get this activity.
	 * previousDialog, null from the save path, is passed to both listeners.
	 */
	public void showNoNetworkDialog(Context context, final Dialog previousDialog)
	{
		showProgress(false);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder
			.setTitle(context.getResources().getString(R.string.no_connection_network_dialog_title))
			.setMessage(context.getResources().getString(R.string.no_connection_network_dialog_continue_msg))
			.setCancelable(true)
			.setPositiveButton(context.getResources().getString(R.string.dialog_note_OK), new VideoSaveErrorListener(this, previousDialog))
			.setNegativeButton(context.getResources().getString(R.string.dialog_note_Cancel), new VideoEnableCloseListener(this, previousDialog));
		AlertDialog alert = builder.create();
		alert.show();
	}

}
