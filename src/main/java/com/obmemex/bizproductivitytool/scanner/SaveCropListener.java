/*
 * Button handler that starts the cloud rename to a name chosen earlier: it looks up the group's
 * SCANCROP file records, passes the first one's status, the current groupName and the stored name
 * to RenameTask, and shows the processing dialog.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.cloudlogin.RenameTask;
import com.obmemex.bizproductivitytool.dao.FileInfoDao;
import com.obmemex.bizproductivitytool.model.sim.FileInfo;

import java.util.ArrayList;

class SaveCropListener implements DialogInterface.OnClickListener {

	final ScanPreviewActivity activity;
	private final String name;
	SaveCropListener(ScanPreviewActivity activity, String name) {
		this.activity = activity;
		this.name = name;
	}
	@Override
	public void onClick(final DialogInterface dialog, int id) {
		FileInfoDao iDao = new FileInfoDao(activity);
		ArrayList<FileInfo> infoList = iDao.findByScanGroupIdAndFunction(activity.groupId,"SCANCROP");
		// No SCANCROP record means no task and no dialog.
		if(infoList.size()>0){
			FileInfo inf=infoList.get(0);
			new RenameTask(activity).start(activity.groupName, name,activity.groupId,inf.getStatus(),10001,activity.rootPath);
			activity.initProcessingDialog();
			activity.processingDialog.show();
		}

	}
}
