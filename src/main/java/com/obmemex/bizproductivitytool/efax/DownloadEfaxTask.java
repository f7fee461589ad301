package com.obmemex.bizproductivitytool.efax;

import static com.obmemex.bizproductivitytool.efax.EFaxMainActivity.currentMessage;
import static com.obmemex.bizproductivitytool.efax.EFaxMainActivity.imapClient;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.chilkatsoft.c;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.beans.EfaxEntry;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.EfaxFileUtil;
import com.obmemex.bizproductivitytool.util.StorageUtil;

import java.io.File;

public class DownloadEfaxTask extends AsyncTask{

	/**
	 * Set in downloadEfax on the worker thread and read in showDownloadResult; accountName is
	 * compared with activity.requestId so results of a request that is no longer current are
	 * dropped.
	 */
	String fileName = null;
	boolean fileExists = false;
	String selectedFolder = "";
	String failContent = null;
	String savePath = null;
	String fileDate = null;
	String accountName = null;
	int faxIndex = 0;
	int pageCount = 0;
	final EFaxMainActivity activity;

	public DownloadEfaxTask(EFaxMainActivity activity) {
		 super();
		 this.activity = activity;
		 // The dialog is built once and kept on the activity, so its Cancel listener stays bound
		 // to the task that created it; later tasks reuse both.
		 if (activity.refreshDialog == null) {
					activity.refreshDialog = new ProgressDialog(activity);
					activity.refreshDialog.setCancelable(false);
					activity.refreshDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					activity.refreshDialog.setMessage(activity.getString(R.string.efax_download_inprogress));
					
					activity.refreshDialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(R.string.dialog_note_Cancel), new CancelDownloadListener(this));
				
			}
	}

	private Runnable updateUiRunnable = new DownloadCompleteRunnable(this);

	protected Integer downloadEfax(Object... params) {
		selectedFolder = (String)params[0];
		int selectedItem = (Integer)params[1];
		String selectedItemFileName = (String)params[2];
		// params[3] and params[5] arrive as Strings and are parsed, so a non-numeric value throws
		// before any work; params[1] must be an Integer position valid in faxAdapter.
		faxIndex = Integer.parseInt((String) params[3]);
		accountName = (String)params[4];
		pageCount = Integer.parseInt((String) params[5]);
		
		Logger.logDebug("Downloading Efax Index = "+ selectedItem);
		
		fileDate = ((EfaxEntry)activity.faxAdapter.getItem(selectedItem)).getEfaxDate();
		
		Integer result;
		
		Logger.logDebug("fileDate : " + fileDate);
		// store the file to special EFAX folder
		StorageUtil.setAppContext(activity);
		savePath = StorageUtil.getEfaxFolderPath(selectedFolder);
		
		File efaxpath = new File(savePath);
		Logger.logDebug("efaxpath : " + savePath);
		Logger.logDebug("selectedItemFileName : " + selectedItemFileName);
		
		File f = new File(efaxpath, selectedItemFileName);

		fileExists = f.exists();

		// Nothing is fetched when the file is on disk; for the current request the download is
		// recorded, then e.g. pageCount 2 with nextRequestIndex returning 2 gives 1538, returning
		// 1 gives 1550.
		if (fileExists) 
		{
			
			fileName = selectedItemFileName;
			
			if(accountName.equals(activity.requestId)){
				EFaxMainActivity.recordDownload(activity, faxIndex,
						fileName, activity.requestId);
				if(EFaxMainActivity.nextRequestIndex(activity, activity.requestId)==pageCount){
					result=1538;
				}else{
				
					result=1550;
				}
			}else{
				result=1550;
			}
		} else {
			
			
			// Same key-to-folder mapping as DeleteAllMailTask; an unknown key leaves the name
			// empty.
			String imapFolder = "";
			
			if(selectedFolder.equals("EFAX_SELECT_IN")){
				imapFolder= "fax_in";
			} else if (selectedFolder.equals("EFAX_SELECT_OUT")){
				imapFolder= "fax_out";
			} else if (selectedFolder.equals("EFAX_SELECT_FAIL")){
				imapFolder= "fax_failed";
			} else if (selectedFolder.equals("EFAX_SELECT_TRASH")){
				imapFolder= "Trash";
			} 
		
			// this file doesnot exist on the phone, so we download one.

			try {

				// The shared client is created on demand here; early returns give 1531 (check,
				// connection, folder selection) or 1532 (login), and any exception in this block
				// becomes 1537.
				if (imapClient == null)
					imapClient = new c();

				
				Logger.logDebug("EfaxEntryDownloadAsyncTask - Step 1 - Test for Trial");
				boolean success = imapClient
						.c("YOUR_CHILKAT_UNLOCK_CODE");
				Logger.logDebug("IMAP_TRIAL = " + success);
				if (!success) {
					Logger.logDebug("IMAP_FAIL_TRIAL = " + imapClient.g());
					return 1531;
				}
			
				
				Logger.logDebug("EfaxEntryDownloadAsyncTask - Step 2 - Connect to IMAP Account");
				imapClient.a(15);
	
				
				// connect to host_1 first, fall back to host_2
				if ( !imapClient.a(activity.host1) ){
	
					Logger.logDebug("IMAP_FAIL_CONNECT_SERVER at host_1 = " +  imapClient.g());
	
					// Identical hosts make a retry pointless, so one failed connection returns
					// 1531.
					if(activity.host1.equals(activity.host2)){
						return 1531;
					}
	
					if (!imapClient.a(activity.host2))
					{
						Logger.logDebug("IMAP_FAIL_CONNECT_SERVER at host_2 = "  +  imapClient.g());
						return 1531;
					}
	
				}
	
				Logger.logDebug("EfaxEntryDownloadAsyncTask - Step 3 - Login to IMAP ACCOUNT");
				
				success = imapClient.a(activity.username, activity.password);
							
				Logger.logDebug("IMAP_LOGIN = " + success);
				
				if (!success) {
					Logger.logDebug("IMAP_FAIL_LOGIN = " + imapClient.g());
					return 1532;
				}
				
				Logger.logDebug("EfaxEntryDownloadAsyncTask - Step 4 - Select an IMAP mailbox, Selected foler: "+imapFolder);
				//Step #4.  Select an IMAP mailbox
				//This must be called prior to accessing email in a particular mailbox.
				success = imapClient.b(imapFolder);
				
				if (!success) {
					Logger.logDebug("IMAP_FAIL_SELECT_INBOX = " + imapClient.g());
					return 1531;
				}
			} catch (Exception e) {
				Logger.logError("BizProductivityTools", "EfaxEntryDownloadAsyncTask - error msg - " + e.getMessage());
				return 1537;
			}

			// Step #5:
			int email_id = Integer.parseInt(((EfaxEntry)activity.faxAdapter.getItem(selectedItem)).getEfaxUid());
			Logger.logDebug("Ready to fetch email");
			// Fetch the selected email by its UID.
			currentMessage = imapClient.a(email_id, true);

			Logger.logDebug("Fetching email");
			if (currentMessage != null) {
				// If Cancel cleared downloading during the connection steps, nothing is saved and
				// the code is 1539, which showDownloadResult drops because downloading is false.
				if(activity.downloading==true){
					activity.runOnUiThread(updateUiRunnable);
					// From here on:
					// Examine the email object to access the plain text body, HTML
					// body, attachments, inline images, etc.
					Logger.logDebug("Downloading FileName = "
								+ imapClient.b(currentMessage,
										0));
					
					try{
						Logger.logDebug("EfaxEntryDownloadAsyncTask - Step 5 - Starting saving the file");
						// fileExists is always false on this branch, so both currentMessage calls
						// run with faxIndex, the requested name and the folder path.
						if (fileExists == false) {
							Logger.logDebug("key =  " + faxIndex);
							fileName = selectedItemFileName;
							
							currentMessage.b(faxIndex, fileName);
							currentMessage.a(faxIndex, efaxpath.getAbsolutePath());
						} 
						
						
						// For the failed folder, currentMessage.g() chooses which call fills
						// failContent; showDownloadResult later uses it to pick the
						// failed-download dialog.
						if(selectedFolder.equals("EFAX_SELECT_FAIL"))
						{
							Logger.logDebug("EfaxEntryDownloadAsyncTask - Step 5.5 - Getting Fax Fail Content");
							
							if(currentMessage.g()){
								failContent = currentMessage.c();
							} else{
								failContent = currentMessage.d();
							}
							
						}
						
						File newPDFFileName = new File(efaxpath, fileName);
	
	
						// Success needs both the current request and the file now on disk,
						// otherwise 1537; only attachment index 0 goes through
						// processDownloadedFile.
						if (accountName.equals(activity.requestId) && newPDFFileName.exists()) {
							
							
							
								if(faxIndex == 0){
									if(accountName.equals(activity.requestId))
										EfaxFileUtil.processDownloadedFile(efaxpath.getAbsolutePath(),
												fileName);
									
								}
	
								Logger.logDebug("EfaxEntryDownloadAsyncTask - Step 6 - Call API to get the new xml content");
								EFaxMainActivity.recordDownload(activity, faxIndex,
										fileName, activity.requestId);
								// Reaching pageCount reloads the folder list before returning
								// 1538; otherwise 1550, which showDownloadResult ignores.
								if(EFaxMainActivity.nextRequestIndex(activity, activity.requestId)==pageCount){
	
									EFaxMainActivity.loadEfaxList(activity, selectedFolder);
									result=1538;
								}else{
									result=1550;
								}
						
							} else {
									result=1537;
							}
						
					} catch (Exception e) {
						e.printStackTrace();
						result=1537;
					}
			
				}else{
					Logger.logDebug("EfaxEntryDownloadAsyncTask - Step x - Download Cancelled");
					result=1539;
				}
				
			} else {
			
				 result=1537;
			}
		}
		return result;

	}

	/**
	 * The early returns leave the progress dialog open: activity leaving, downloading cleared,
	 * code 1550, or requestId changed since this task ran. Otherwise the dialog closes,
	 * imapClient's c()/b() run, and the code selects an error dialog, nothing (1539) or opening
	 * the PDF (1538).
	 */
	protected void showDownloadResult(Integer result) {
		super.onPostExecute(result);
		
		Logger.logDebug("^^^^^^^^^^^^^^^^^^ result" + result);
		
		if (activity.leavingActivity) return;
		if(activity.downloading==false) return;
		if (result.equals(1550)) return;
		if (activity.leavingActivity) return;
		if (!activity.requestId.equals(this.accountName)) return;
		
		if (result==1550) return;
		
		activity.dismissRefreshDialog();

		if (imapClient != null && imapClient.c()) {
			imapClient.b();
		}
		if (activity.faxAdapter != null) {
			activity.faxAdapter.notifyDataSetChanged();
		}

				
		if (result.equals(1531)){
			
			
			// A fax from the failed folder whose failure content was collected gets the failed-download
			// dialog with failContent instead of the plain error.
			if(failContent != null && selectedFolder!=null && selectedFolder.equals("EFAX_SELECT_FAIL"))
			{
				EFaxMainActivity.showDownloadFailed(activity, 2537, fileName, failContent);
			}else{
			
				EFaxMainActivity.showError(activity, 1531);
			}
		} else if (result.equals(1532)) {
			
			if(failContent != null && selectedFolder.equals("EFAX_SELECT_FAIL"))
			{
				EFaxMainActivity.showDownloadFailed(activity, 2537, fileName, failContent);
			}else{
			
				EFaxMainActivity.showError(activity, 1532);
			}
		} else if(result.equals(1537)){
			
			if(failContent != null && selectedFolder.equals("EFAX_SELECT_FAIL"))
			{
				EFaxMainActivity.showDownloadFailed(activity, 2537, fileName, failContent);
			}else{
			
				EFaxMainActivity.showError(activity, 1537);
			}
		}else if(result.equals(1539)){
	
			
		} else if (result.equals(1538)) {

			
			Logger.logDebug("^^^^^^^^^^^^^^^^^^ open PDF");
			
			// Opens the folder's PDF only if the user neither cancelled nor left meanwhile,
			// passing the activity's downloadedFiles and this entry's date.
			if(activity.downloading==true){
				if(activity.leavingActivity) return;
				EFaxMainActivity.openPdfFile(activity, savePath,
						activity.downloadedFiles, fileDate);
			}
			
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		return downloadEfax(params);

	}
	
	/**
	 * Called by AsyncTask after cancellation and directly by CancelDownloadListener; clearing
	 * downloading makes a run not yet past the downloading check return 1539.
	 */
	@Override
    protected void onCancelled () 
    {
        super.onCancelled();
        Logger.logDebug("======Download cancel======");
        activity.downloading=false;
    }

	
	 /**
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Object result) {
        showDownloadResult((Integer)result);
    }
    
    /**
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
    	
        super.onPreExecute();
        // Shows the shared dialog only when it exists and is hidden, so one already visible from
        // an earlier task is left as it is.
        if(activity.refreshDialog != null && !activity.refreshDialog.isShowing()){
    			activity.refreshDialog.show();
        } 
    }
}
