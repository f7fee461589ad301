/*
 * Runs a chain of IMAP calls on a worker thread and stops at the first failure, returning a status
 * code instead of throwing. onPreExecute shows the activity's processing indicator. doInBackground
 * reads the folder keys and adapter position from params and turns the keys into mailbox names.
 * onPostExecute passes the code to onMoveResult on the UI thread. The task reads and writes the
 * static imapClient and currentMessage of EFaxMainActivity, so two tasks running at once would use
 * the same objects.
 */
package com.obmemex.bizproductivitytool.efax;

import android.os.AsyncTask;

import com.obmemex.bizproductivitytool.beans.EfaxEntry;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.StorageUtil;

import java.io.File;

/**
 * Background task that moves one fax entry to another mailbox folder, or only deletes it when no
 * target is given. It then removes the entry's local files and reloads the folder's list. The
 * result is a status code that onMoveResult turns into a message.
 */
public class EFaxMoveToFolderTask extends AsyncTask<Object, Object, Integer> {

	final EFaxMainActivity activity;
	/**
	 * Folder keys from params, kept as fields because onMoveResult reads them on the UI thread to
	 * choose between messages 1548 and 1540.
	 */
	String sourceFolder = null;
	String targetFolder = null;

	/**
	 * Adapter index of the entry, so the adapter must not be reordered while the task runs.
	 */
	int deletePosition = -1;
	/**
	 * Holds the value imapClient.b returns for the fetched message; the only place it is read is a
	 * debug log.
	 */
	String deleteStatus = null;
	
	public EFaxMoveToFolderTask(EFaxMainActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Integer doInBackground(Object... params) {
		
		return moveEfaxInBackground(params);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		onMoveResult(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Runs on the UI thread before doInBackground, so the indicator covers the whole IMAP
		// exchange; onMoveResult dismisses it for every status.
		activity.showProcessing();
	}

	
	/**
	 * Expects params as {String source key, String target key or null, Integer adapter position}.
	 * A null source key throws at equals. An unknown source key leaves folderName1 empty. An
	 * unknown target key leaves folderName2 null, which makes the call a delete only.
	 */
	protected Integer moveEfaxInBackground(Object... params)
	{
		Integer intReturn = 0;
		
		sourceFolder = (String)params[0];
		targetFolder = (String)params[1];
		
		deletePosition = (Integer)params[2];
		
		String folderName1 = ""; 
		String folderName2 = null;
		
		// For example "EFAX_SELECT_FAIL" becomes the mailbox name "fax_failed"; the target below
		// uses the same mapping.
		if(sourceFolder.equals("EFAX_SELECT_IN"))
		{
			folderName1 = "fax_in";
		}
		else if(sourceFolder.equals("EFAX_SELECT_OUT"))
		{
			folderName1 = "fax_out";
		}
		else if(sourceFolder.equals("EFAX_SELECT_FAIL"))
		{
			folderName1 = "fax_failed";
		}
		else if(sourceFolder.equals("EFAX_SELECT_TRASH"))
		{
			folderName1 = "Trash";
		}

		// With no target, folderName2 stays null and the copy at step 5 is skipped.
		if(targetFolder != null)
		{
			if(targetFolder.equals("EFAX_SELECT_IN"))
			{
				folderName2 = "fax_in";
			}
			else if(targetFolder.equals("EFAX_SELECT_OUT"))
			{
				folderName2 = "fax_out";
			}
			else if(targetFolder.equals("EFAX_SELECT_FAIL"))
			{
				folderName2 = "fax_failed";
			}
			else if(targetFolder.equals("EFAX_SELECT_TRASH"))
			{
				folderName2 = "Trash";
			}
		}

		Logger.logDebug("Moving Efax from " + folderName1 + " to " + folderName2 + " and deletePosition is " + deletePosition);

		Logger.logDebug("EfaxEntryMoveToFolderAsyncTask - Step 1 - Test for Trial");
		// A false result sets 1531 and skips connecting, logging in and all later steps.
		if(!EFaxMainActivity.imapClient.c("YOUR_IMAP_UNLOCK_CODE"))
		{
			Logger.logDebug("IMAP_FAIL_TRIAL = " + EFaxMainActivity.imapClient.g());
			intReturn = 1531;
		}
		else {Logger.logDebug("EfaxEntryMoveToFolderAsyncTask - Step 2 - Connect to IMAP Account");
		EFaxMainActivity.imapClient.a(15);
		// If the first host fails, the second is tried unless it is the same string. Both failure
		// paths here return 1531 at once instead of falling through.
		if(!EFaxMainActivity.imapClient.a(activity.host1))
		{
			Logger.logDebug("IMAP_FAIL_CONNECT_SERVER at host_1 = " + EFaxMainActivity.imapClient.g());
			if( activity.host1.equals(activity.host2) )
			{
				return 1531;
			}
			if(!EFaxMainActivity.imapClient.a(activity.host2))
			{
				Logger.logDebug("IMAP_FAIL_CONNECT_SERVER at host_2 = " + EFaxMainActivity.imapClient.g());
				return 1531;
			}
		}
		Logger.logDebug("EfaxEntryMoveToFolderAsyncTask - Step 3 - Login to IMAP ACCOUNT");
				
				// Only a failed login yields 1532, which onMoveResult shows as its own error.
				if(!EFaxMainActivity.imapClient.a(activity.username, activity.password))
				{
					Logger.logDebug("IMAP_FAIL_LOGIN = " + EFaxMainActivity.imapClient.g());
					intReturn = 1532;
				}
				else {Logger.logDebug("EfaxEntryMoveToFolderAsyncTask - Step 4 - Select an IMAP mailbox, Selected foler: " + folderName1);
						// Every step after this works on the selected folderName1, so a failed
						// selection ends with 1531.
						if(!EFaxMainActivity.imapClient.b(folderName1) )
						{
							Logger.logDebug("IMAP_FAIL_SELECT_INBOX = " + 
									EFaxMainActivity.imapClient.g());
							intReturn = 1531; 	
						}  
						else {
					    	// The entry's UID string is parsed as an int, so a non-numeric UID
					    	// throws NumberFormatException. deletePosition must still point at the
					    	// same entry in the adapter.
					    	int temp = Integer.parseInt(((EfaxEntry)activity.faxAdapter.getItem(deletePosition)).getEfaxUid());
						   
						    Logger.logDebug("EfaxEntryMoveToFolderAsyncTask - Step 5 - Copy efax to DestFolder: " + folderName2);
							// When folderName2 is null the && short-circuits and control goes
							// straight to the delete steps. A failed copy returns 1540 before the
							// message is touched.
							if( folderName2 != null && !EFaxMainActivity.imapClient.a(temp, true, folderName2))
							{
								Logger.logDebug("MOVE_EFAX_ENTRY_FAIL = " + 
										EFaxMainActivity.imapClient.g());	
								intReturn = 1540;
							}
							else {
							// The message is stored in the shared static currentMessage, and the
							// flag call below passes that same object.
							EFaxMainActivity.currentMessage = EFaxMainActivity.imapClient.a(temp, true); 	
							deleteStatus = EFaxMainActivity.imapClient.b(EFaxMainActivity.currentMessage, 0);
			            	
							Logger.logDebug("EfaxEntryMoveToFolderAsyncTask - Step 6 - Set delete flag to efax");
							// A false result here or from e() gives 1540 even though a copy may
							// already have been made; onMoveResult shows that as 1548 when the
							// source is trash.
							if(!EFaxMainActivity.imapClient.a(EFaxMainActivity.currentMessage, "Deleted", 1))
							{
								Logger.logDebug("IMAP_FAIL_SET_FLAG = " + 
										EFaxMainActivity.imapClient.g());
								intReturn = 1540; 
							}
							else {Logger.logDebug("EfaxEntryMoveToFolderAsyncTask - Step 7 - Set Expunge to voicemail");
									if(!EFaxMainActivity.imapClient.e())
									{
										Logger.logDebug("IMAP_FAIL_EXPUNGE = " + 
												EFaxMainActivity.imapClient.g());
								    	intReturn = 1540;
									}
									else {Logger.logDebug("EfaxEntryMoveToFolderAsyncTask - Step 8 - Delete Efax file if Downloaded");
							
											Logger.logDebug("DELETE = " + deleteStatus);
							            		// The entry is read again before loadEfaxList
							            		// reloads the list, while deletePosition still
							            		// refers to the old list.
							            		String pdfName = ((EfaxEntry)activity.faxAdapter.getItem(deletePosition)).getEfaxFilename();
							            		// replace changes every ".pdf" in the name, so
							            		// "a.pdf" gives "a.jpg" and "x.pdf.pdf" gives
							            		// "x.jpg.jpg".
							            		String jpgName = pdfName.replace(".pdf", ".jpg");

							            		// The folder path comes from the source key, not the
							            		// mailbox name, after the app context is set.
							            		StorageUtil.setAppContext(activity);
							            		String filePath = StorageUtil.getEfaxFolderPath(sourceFolder);
							            		File folder = new File(filePath);

								            	File pdfFilePath = new File (folder, pdfName);
								            	// A missing file is skipped, and the result of
								            	// delete is not checked.
								            	if (pdfFilePath.exists()) {
								    	 			pdfFilePath.delete();
								            	} 
								            	
								                File jpgFilePath = new File (folder, jpgName);
								                if (jpgFilePath.exists()) {
								                    jpgFilePath.delete();
								                }

							    				Logger.logDebug("EfaxEntryMoveToFolderAsyncTask - Step 9 - Call API to get the new xml content");
							    				// Runs on this worker thread with the activity's
							    				// current faxBox, before the status 1541 is set.
							    				activity.loadEfaxList(activity.faxBox);
							    				intReturn = 1541;
									}
							}
							}
						}
				}
		}
		return intReturn;
		
	}
	
	protected void onMoveResult(Integer status)
	{
		// Calls AsyncTask's own onPostExecute, not this class's override, so onMoveResult is not
		// entered again.
		super.onPostExecute(status);
		
		activity.dismissProcessing();
		// Clicks are unlocked for every status, and cachedKey is cleared at the end for every
		// status.
		activity.clickLocked = false;
		if(status.equals(1531))
		{
			activity.showError(1531);
		}
		else if(status.equals(1532))
		{
			activity.showError(1532);
		}
		else if(status.equals(1540))
		{
			// A failed move out of trash to another folder shows 1548. A failed delete, or a
			// failed move from any other folder, shows 1540.
			if(sourceFolder.equals("EFAX_SELECT_TRASH") && targetFolder != null)
			{
				activity.showError(1548);
			}
			else
			{
				activity.showError(1540);
			}
		}
		else if(status.equals(1541))
		{
				// loadEfaxList has already refilled the list without the moved entry.
				activity.faxAdapter.notifyDataSetChanged();
				// Success is reported through showError with code 1547.
				activity.showError(1547);

		}
		activity.cachedKey = null;
	}
	

}
