/*
 * Handles OK in the rename dialog. A blank name, or one already used by a scan group, reopens the
 * dialog with a message. A group with a positive groupId is renamed by RenameTask, behind login,
 * network and roaming checks; any other group is renamed locally by moving its folder and
 * rewriting photo names.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.DialogInterface;
import android.widget.EditText;

import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.cloudlogin.RenameTask;
import com.obmemex.bizproductivitytool.dao.FileInfoDao;
import com.obmemex.bizproductivitytool.database.ScanRowItemListService;
import com.obmemex.bizproductivitytool.model.sim.FileInfo;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.NetworkUtils;
import com.obmemex.bizproductivitytool.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;

class RenameClickListener implements DialogInterface.OnClickListener {

	private final EditText newNameField;
	final ScanPreviewActivity activity;
	RenameClickListener(ScanPreviewActivity activity, EditText field) {
		this.activity = activity;
		this.newNameField = field;
	}
	@Override
	public void onClick(final DialogInterface dialog, int id) {
		String newName = newNameField.getText().toString();

		// A name of only spaces counts as blank and goes to the else branch.
		if (newName != null && !newName.trim().equals("")) {
			ScanRowItemListService mDBHelper=new ScanRowItemListService(activity);
			// Any group found under the new name blocks the rename, whatever its id.
			Object sg=mDBHelper.findScanGroupInfoByName(newName);
			boolean isgroupExist=false;
			if(sg!=null){
				isgroupExist=true;
			}
			
			if (isgroupExist) {
				dialog.dismiss();
				activity.showRenameDialog(newName, activity.getResources().getString(R.string.s_rename));
			} else {
				dialog.dismiss();
				if(activity.groupId>0){
					if(CloudUtil.getCurrentAccountId(activity)>0){
						if(NetworkUtils.isNetworkAvailable(activity)){
							
							// When checkNetworkOrShowDialog passes but Wi-Fi is off and roaming
							// isn't allowed, the roaming dialog is shown with the new name and no
							// task starts.
							if (NetworkUtils.checkNetworkOrShowDialog(activity)&& !NetworkUtils.isWifiConnected(activity) && !NetworkUtils.isRoamingAllowed(activity)) {
								activity.showRoamingDialog(newName);
							}else{
								FileInfoDao iDao = new FileInfoDao(activity);
								ArrayList<FileInfo> infoList = iDao.findByScanGroupIdAndFunction(activity.groupId,"SCANCROP");
								// Without a SCANCROP record nothing happens and no processing
								// dialog opens.
								if(infoList.size()>0){
									FileInfo inf=infoList.get(0);
									new RenameTask(activity).start(activity.groupName, newName,activity.groupId,inf.getStatus(),10001,activity.rootPath);
									activity.initProcessingDialog();
									activity.processingDialog.show();
								}
							}
							
						}else{
                            NetworkUtils.showNoConnectionDialog(activity,null);
						}
						
					}else{
						FileInfoDao iDao = new FileInfoDao(activity);
						ArrayList<FileInfo> infoList = iDao.findByScanGroupIdAndFunction(activity.groupId,"SCANCROP");
						if(infoList.size()>0){
							FileInfo inf=infoList.get(0);
							new RenameTask(activity).start(activity.groupName, newName,activity.groupId,inf.getStatus(),10001,activity.rootPath);
							activity.initProcessingDialog();
							activity.processingDialog.show();
						}
					}
				}else{
					// Local group: the base is StorageUtil.buildTypePath(111) plus SCAN_FOLDER,
					// and old and new folder paths append the group name with a trailing slash.
					String path=StorageUtil.buildTypePath(111)+AppConstants.SCAN_FOLDER;
					String oldPath=new StringBuilder(path).append(activity.groupName).append("/").toString();
					String newPath=new StringBuilder(path).append(newName).append("/").toString();
					File file=new File(oldPath);
					File newFile=new File(newPath);
					// A missing old folder still lets the names change; only a failed renameTo on
					// an existing folder aborts.
					if(file.exists() && !file.renameTo(newFile))
						return;
					// Photo names are rewritten before groupName changes, because the old name is
					// still needed as the text to replace.
					activity.replaceInPhotoNames(activity.groupName, newName);
					activity.groupName=newName;
					activity.setupListView();
				}
			}
		} else {
			dialog.dismiss();
			activity.showRenameDialog(newName, activity.getResources().getString(R.string.s_input_name));
		}
	}
}
