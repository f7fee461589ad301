package com.obmemex.bizproductivitytool.efax;

import android.app.Dialog;

import com.obmemex.bizproductivitytool.R;

/**
 * Posted to the UI thread once the message is fetched. It disables Cancel and shows the completion
 * text.
 */
class DownloadCompleteRunnable implements Runnable{
	 
	final DownloadEfaxTask task;
	
	DownloadCompleteRunnable(DownloadEfaxTask task){
        this.task=task;
    }
	 @Override
	 public void run() {
		
		 
			// getButton needs the dialog already shown, which onPreExecute does before this runs.
			task.activity.refreshDialog.getButton(Dialog.BUTTON_NEUTRAL).setClickable(false);
		 	task.activity.refreshDialog.getButton(Dialog.BUTTON_NEUTRAL).setEnabled(false);
			
		   task.activity.refreshDialog.setMessage(task.activity.getString(R.string.efax_download_complete));
		   
		  
		 }
}
