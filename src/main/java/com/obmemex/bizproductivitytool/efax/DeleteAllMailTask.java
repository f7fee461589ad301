package com.obmemex.bizproductivitytool.efax;

import static com.obmemex.bizproductivitytool.efax.EFaxMainActivity.currentMessage;
import static com.obmemex.bizproductivitytool.efax.EFaxMainActivity.imapClient;

import android.os.AsyncTask;

import com.chilkatsoft.d;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.StorageUtil;

import java.util.ArrayList;
import java.util.List;

public class DeleteAllMailTask extends AsyncTask{
	
	/**
	 * Filled in by deleteAllMail from params; destFolder stays null when no target is given, which
	 * skips both the copy loop and the second list reload.
	 */
	String selectedFolder = null;
	String destFolder = null;
	String fileName = null;
	final EFaxMainActivity activity;
	
	 public DeleteAllMailTask(EFaxMainActivity activity){
		 super();
		 this.activity = activity;
	 }
	 
	protected Integer deleteAllMail(Object ... params) {
		
		Logger.logDebug("Deleting ALL Mail Start");
		
		// params[0] should be one of the four EFAX_SELECT_* keys; any other value leaves
		// imapFolder empty, and that empty name is what reaches the folder-select call.
		selectedFolder = (String)params[0];
		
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
		
		
		String targetImapFolder = null;
		// params[1] is optional: null or an unmatched key leaves targetImapFolder null. Example:
		// ("EFAX_SELECT_IN", "EFAX_SELECT_TRASH") selects fax_in and passes each UID with "Trash"
		// before the "Deleted" call.
		destFolder = (String)params[1];
		if(destFolder != null){
			if(destFolder.equals("EFAX_SELECT_IN")){
				targetImapFolder = "fax_in";
			} else if (destFolder.equals("EFAX_SELECT_OUT")){
				targetImapFolder = "fax_out" ;
			} else if (destFolder.equals("EFAX_SELECT_FAIL")){
				targetImapFolder = "fax_failed";
			}else if (destFolder.equals("EFAX_SELECT_TRASH")){
				targetImapFolder = "Trash";
			} 
		}
		
		
		Logger.logDebug("Deleting ALL Mail in " + imapFolder);
		
		Integer result;
		
		
		Logger.logDebug("EfaxDeleteAllMailAsyncTask - Step 1 - Test for Trial");
		
		// Codes returned below: 1531 when this check, both connections or the folder selection
		// fail, 1532 for login, 1540 for the UID, copy, "Deleted" and final calls, and 1541 only
		// when every step succeeds.
		if ( !imapClient.c("YOUR_CHILKAT_UNLOCK_CODE")) {
			result = 1531;
			Logger.logDebug("IMAP_FAIL_TRIAL = " +imapClient.g());
		} else{
			
			
			//Go connect
			Logger.logDebug("EfaxDeleteAllMailAsyncTask - Step 2 - Connect to IMAP Account");
	
			imapClient.a(15);
	
			
			/**
			 * Connect to host_1 first, if getting failure then connect to host_2
			 * if getting failure from host_2, just quit the process
			 * so, in the maximum, 2 connections will be attempted.
			 * */
			if ( !imapClient.a(activity.host1) ){
	
				Logger.logDebug("IMAP_FAIL_CONNECT_SERVER at host_1 = " +  imapClient.g());
	
				// With identical hosts a second attempt would repeat the failed one, so the run
				// ends with 1531 after one try; otherwise at most two connections are attempted.
				if(activity.host1.equals(activity.host2)){
					return 1531;
				}
	
				if (!imapClient.a(activity.host2))
				{
					Logger.logDebug("IMAP_FAIL_CONNECT_SERVER at host_2 = "  +  imapClient.g());
					return 1531;
				}
	
			}
			
			Logger.logDebug("EfaxDeleteAllMailAsyncTask - Step 3 - Login to IMAP ACCOUNT");
			
			if (!imapClient.a(activity.username,activity.password)) {
				Logger.logDebug("IMAP_FAIL_LOGIN = " + imapClient.g());
				result = 1532;
			} else{
	
				Logger.logDebug("EfaxEntryMoveToFolderAsyncTask - Step 4 - Select an IMAP mailbox, Selected foler: "+imapFolder);
				//Step #4.  Select an IMAP mailbox
				//This must be called prior to accessing email in a particular mailbox.
				if (!imapClient.b(imapFolder)) {
					Logger.logDebug("IMAP_FAIL_CONNECT_SERVER = " + imapClient.g());
					result = 1531;
				} else {
	
					Logger.logDebug("EfaxDeleteAllMailAsyncTask - Step 5 - Get the complete set of Uids for email in the selected mailbox");
					// Step #5:
					// Get the complete set of Uids for email in the selected mailbox.
					d mailUids = imapClient.d();
					// Returns immediately; like every early return here it still goes through
					// onPostExecute, which shows the 1540 error.
					if(mailUids == null){
						result = 1540;
						Logger.logDebug("MOVE_EFAX_ENTRY_FAIL = " + imapClient.g());
						return result;
					}
					
					Logger.logDebug("EfaxEntryMoveToFolderAsyncTask - Step 5.5 - Copy efax to DestFolder: "+targetImapFolder);
					if(targetImapFolder != null){
							// The first false result aborts with 1540, leaving earlier UIDs
							// already processed by this call and no UID passed to the "Deleted"
							// call.
							for(int i=0; i<mailUids.b(); i++){
								Logger.logDebug("EfaxEntryMoveToFolderAsyncTask - Step 5.5 - Copying UID: "+mailUids.a(i));
								if (!imapClient.a(mailUids.a(i), true, targetImapFolder)) {
									Logger.logDebug("MOVE_EFAX_ENTRY_FAIL = " + imapClient.g());
									return 1540;
								}
		
							}
					}
					
					
					Logger.logDebug("EfaxDeleteAllMailAsyncTask - Step 6 - Set the Deleted flag for each message.");
					
					// The whole UID set goes in a single call; only a true result continues to
					// collect names, a false one gives 1540.
					if(imapClient.a(mailUids, "Deleted", 1)){
						
					   Logger.logDebug("EfaxDeleteAllMailAsyncTask - Step 7 - get list of downloaded efax file");
						List<String> downloadedList = new ArrayList<String>();
						
						int uidCount = mailUids.b();
						for(int i = 0; i <= (uidCount - 1);i++){
							
							// Each UID is fetched again into the shared static currentMessage,
							// overwriting whatever was held there; a null message is skipped.
							currentMessage = imapClient.a(mailUids.a(i), true);
							
							if(currentMessage != null){
								
								
								int attachmentCount = imapClient.b(currentMessage);
								
								//Read EFAX attachment file names
								for (int j = 0; j < attachmentCount; j++) {
									
									fileName = imapClient.b(currentMessage,
											j);
									// Null and empty names are skipped; downloadedList is only
									// used to test whether any name was found.
									if(fileName!= null && !fileName.equals("")){
										downloadedList.add(fileName);
									}
								}
							}	
						}
						
	
						
						Logger.logDebug("EfaxDeleteAllMailAsyncTask - Step 8 - Expunge and close the mailbox");
						
						//remove it from the mailbox on the server.
						if (!imapClient.f()) {
							Logger.logDebug("MOVE_EFAX_ENTRY_FAIL = " + imapClient.g());
							result = 1540;
							return result;
						}
						
						Logger.logDebug("EfaxDeleteAllMailAsyncTask - Step 9 - Delete all related downloaded efax");
						
						//delete the local downloaded files.  
						if (downloadedList.size() != 0) {
							StorageUtil.setAppContext(activity);
							StorageUtil.deletePath(StorageUtil.getEfaxFolderPath(selectedFolder));
						}
						
						// Reconnects with the activity's hosts and settings before reloading the
						// source list and, when a destination was given, the destination list.
						EFaxMainActivity.reconnectImap(activity,activity.host1, activity.host2, activity.userSettings);
	
						Logger.logDebug("EfaxEntryMoveToFolderAsyncTask - Step 10 - Call API to get the new xml content");
						EFaxMainActivity.loadEfaxList(activity,selectedFolder);
						//get destination folder's content
						if(destFolder != null){
							EFaxMainActivity.loadEfaxList(activity,destFolder);
						}
						
						result = 1541;
						
						
					} else {
						Logger.logDebug("MOVE_EFAX_ENTRY_FAIL = " + imapClient.g());
						result = 1540;
					}
				}
			}
			
		}
	
		return result;
	}

	
	/**
	 * Runs on the UI thread: hides the processing indicator, shows the error matching 1531, 1532
	 * or 1540, and on 1541 refreshes the header and list before showing message 1547.
	 */
	protected void showResult(Integer result) 
    {
        super.onPostExecute(result);
        
        
        activity.dismissProcessing();
        
        if(result.equals(1531)){
        			EFaxMainActivity.showError(activity, 1531);
        } else if(result.equals(1532)){
        		
        			EFaxMainActivity.showError(activity, 1532);
        } else if(result.equals(1540))
        {
        	EFaxMainActivity.showError(activity, 1540);
        } 
        else if(result.equals(1541)){
        	
        	
        	activity.updateHeaderTitle();
        	activity.faxAdapter.notifyDataSetChanged();
        	
        		EFaxMainActivity.showError(activity, 1547);
        }
    }
	 
	@Override
	protected Object doInBackground(Object... params) {
		// The Integer from deleteAllMail travels as Object and is cast back in onPostExecute.
		return deleteAllMail(params);

	}
	
	 /**
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Object result) {
        showResult((Integer)result);
    }
    
    /**
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        
        activity.showProcessing();
    }
	 
 }
