/*
 * Cancel-button handler for the download progress dialog: cancels the task, calls the shared
 * imapClient's b(), clears the activity's downloading flag, runs onCancelled, then dismisses the
 * dialog.
 */
package com.obmemex.bizproductivitytool.efax;

import android.content.DialogInterface;

class CancelDownloadListener implements DialogInterface.OnClickListener{
	final DownloadEfaxTask task;
	
	CancelDownloadListener(DownloadEfaxTask task){
        this.task=task;
    }
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		 
		 task.cancel(true);
		
		 EFaxMainActivity.imapClient.b();
		 task.activity.downloading=false;
		 
			 task.onCancelled();
		 dialog.dismiss();

	 }
}
