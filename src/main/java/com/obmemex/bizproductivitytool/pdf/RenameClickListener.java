/*
 * Applies the name typed in the rename dialog to the open PDF. A blank entry reopens the dialog;
 * otherwise ".pdf" is ensured and the current file's record is looked up in fileDatabase. A file
 * with a record is renamed through RenameTask, after a name-clash check and, with an account,
 * network and roaming checks. A file without a record is renamed directly on storage along with
 * its .jpg bookmark image, then reopened.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.content.DialogInterface;
import android.widget.EditText;

import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.cloudlogin.RenameTask;
import com.obmemex.bizproductivitytool.model.sim.FileInfo;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.NetworkUtils;
import com.obmemex.bizproductivitytool.util.StorageUtil;

import java.io.File;

class RenameClickListener implements DialogInterface.OnClickListener
{
    final PDFEditingActivity activity;
    
    private final EditText nameField;
    
    /**
     * Instantiates a new rename click listener.
     * 
     * @param editActivity the edit activity
     * @param editText the edit text
     */
    RenameClickListener(PDFEditingActivity editActivity, EditText editText)
    {
        activity = editActivity;
        nameField = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        String fileNameOnly = nameField.getText().toString();
        
        // A name of only spaces counts as empty. The dialog is dismissed and shown again with the
        // s_input_name prompt.
        if(fileNameOnly == null || fileNameOnly.trim().equals(""))
        {
            dialog.dismiss();
            activity.showRenameDialog(fileNameOnly,activity.getResources().getString(R.string.s_input_name));
        }
        else
        {
            // The suffix test ignores case, so "Report.PDF" is kept as is while "Report" becomes
            // "Report.pdf".
            if(fileNameOnly != null && !fileNameOnly.toLowerCase().endsWith(".pdf"))
            {
                fileNameOnly = fileNameOnly + ".pdf";
            }
            Logger.logDebug(" new FileName = " + fileNameOnly);
            FileInfo fileInfo = null;
         // Local path
            if(activity.defaultPathFlag == 1)
            {
                // The lookup uses the file's current name, not the new one; in the local case the
                // user id is "0".
                fileInfo = activity.fileDatabase.findPdfFileInfoByNameAndAccUserId(activity.fileName,"0");
            }
            else
            {
                Logger.logDebug(" account id:"+CloudUtil.getCurrentUserId(activity));
                fileInfo = activity.fileDatabase.findPdfFileInfoByNameAndAccUserId(activity.fileName,CloudUtil.getCurrentUserId(activity));
            }
            Logger.logDebug(" new FileName = " + fileNameOnly);
            if(fileInfo != null)
            {
                //Check file exists
                FileInfo existingFileInfo = activity.fileDatabase.findPdfFileInfoByName(fileNameOnly);
                // This lookup is by name alone, with no user id. Any record already holding the
                // new name blocks the rename and reopens the dialog with the s_rename message.
                if(existingFileInfo != null)
                {
                    dialog.dismiss();
                    activity.showRenameDialog(fileNameOnly,activity.getResources().getString(R.string.s_rename));
                } 
                else
                {
                    dialog.dismiss();
                    // With a current account id above 0 the network must be up. Off Wi-Fi with
                    // roaming not allowed, showRoamingConfirmDialog asks first. With no account
                    // the task starts at once.
                    if(CloudUtil.getCurrentAccountId(activity) > 0)
                    {
                        if(NetworkUtils.isNetworkAvailable(activity))
                        {
                            if(NetworkUtils.checkNetworkOrShowDialog(activity) && !NetworkUtils.isWifiConnected(activity) && !NetworkUtils.isRoamingAllowed(activity))
                            {
                                activity.showRoamingConfirmDialog(fileNameOnly,fileInfo);
                            }
                            else
                            {
                                Logger.logDebug(" new FileName = " + fileNameOnly + "RenameTask start");
                                // RenameTask receives the old and new names, the record's id and
                                // status, and accountDir. The shared processingDialog is then
                                // built and shown; FileRenamedReceiver dismisses it.
                                RenameTask renameTask = new RenameTask(activity);
                                renameTask.start(activity.fileName,fileNameOnly,
                                        fileInfo.getFileId(),fileInfo.getStatus(),
                                        10002,activity.accountDir);
                                
                                activity.initProcessingDialog();
                                PDFEditingActivity.processingDialog.show();
                            }
                        }
                        else
                        {
                            NetworkUtils.showNoConnectionDialog(activity, null);
                        }
                    }
                    else
                    {
                        RenameTask renameTask = new RenameTask(activity);
                        renameTask.start(activity.fileName,fileNameOnly,
                                fileInfo.getFileId(),fileInfo.getStatus(),
                                10002,activity.accountDir);
                        
                        activity.initProcessingDialog();
                        PDFEditingActivity.processingDialog.show();
                    }
                }
                
            } 
            else
            {
                // Without a record, the file is renamed in place under buildTypePath(222) +
                // SUB_FOLDER, and only a source file that exists is moved.
                String fileWholePath = StorageUtil.buildTypePath(222)+ AppConstants.SUB_FOLDER + activity.fileName ;                
                String newFileWholePath = StorageUtil.buildTypePath(222)+ AppConstants.SUB_FOLDER + fileNameOnly ;
                
                File originalFile = new File(fileWholePath);      
                File destinationFile = new File(newFileWholePath);
                
                if(originalFile.exists())
                {
                    originalFile.renameTo(destinationFile);
                }
                // The bookmark image shares the PDF's base name with ".jpg", so "Report.pdf" maps
                // to "Report.jpg". fileNameOnly always has a dot here because ".pdf" was ensured
                // above.
                String originalBookmarkName = activity.fileName.substring(0, activity.fileName.lastIndexOf("."));
                originalBookmarkName += ".jpg";
                String newBookmarkName = fileNameOnly.substring(0, fileNameOnly.lastIndexOf("."));
                newBookmarkName += ".jpg";
                final String oldBookmarkPath = StorageUtil.buildTypePath(222) +AppConstants.SUB_FOLDER + originalBookmarkName;
                final String newBookmarkPath = StorageUtil.buildTypePath(222) +AppConstants.SUB_FOLDER + newBookmarkName;
                final File oldBookmarkFile=new File(oldBookmarkPath);
                final File newBookmarkFile=new File(newBookmarkPath);
                if(oldBookmarkFile.exists()){
                	oldBookmarkFile.renameTo(newBookmarkFile);
                }
                // Setting fileName and filePath before openDocument makes it reload from tempDir
                // under the new name.
                activity.fileName = fileNameOnly;
                activity.filePath = activity.tempDir + fileNameOnly;
                activity.openDocument();
            }
        }
    }
}
