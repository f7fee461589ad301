/*
 * Turns TransferDatabase events into messages on CloudService2's static handler: a new task sends
 * what 556 with its id, progress sends what 334 with the amount and the id in arg1, and a deleted
 * group sends what 700 with its path and type. Group info is read as a path at index 0 and a
 * numeric type string at index 1; group completion sends nothing.
 */
package com.alrarex.bbiservice.service;

import android.os.Bundle;
import android.os.Message;

import com.alrarex.bbiservice.util.TransferDatabase;
import com.alrarex.bbiservice.util.TransferListener;

class ServiceCallback implements TransferListener {
    final CloudService2 service;

    ServiceCallback(CloudService2 service) {
        this.service = service;
    }
    
    /**
     * True for groups of type 2 or -1 whose path lies under the local MyScan folder; a type string
     * that is not an integer throws NumberFormatException.
     */
    private boolean isScanTaskFailed(long groupID) {
        
        TransferDatabase db = TransferDatabase.getInstance(service.context);
        final String[] groupInfo = db.getGroupInfo(groupID);
        String currentPath = groupInfo[0];
        int groupType = Integer.parseInt(groupInfo[1]);
        
        return (groupType == 2 || groupType == -1) && currentPath.startsWith(service.getStoragePath() + CloudConfig.mobileOfficePath + 
                "/" + service.getAccount() + "/MyScan");
    }
    
    /**
     * Same path test as isScanTaskFailed without the type check.
     */
    private boolean isInScanFolder(long groupID) {
        
        TransferDatabase db = TransferDatabase.getInstance(service.context);
        final String[] groupInfo = db.getGroupInfo(groupID);
        String currentPath = groupInfo[0];
        
        return currentPath.startsWith(service.getStoragePath() + CloudConfig.mobileOfficePath + 
                "/" + service.getAccount() + "/MyScan");
    }
        
	@Override
	public void onTaskAdded(long id) {
		
		Message msg = Message.obtain();
		msg.what = 556;
		msg.obj = Long.valueOf(id);
		if(CloudService2.handler != null){
			CloudService2.handler.sendMessage(msg);
		}
	}

	@Override
	public void onGroupCompleted(long id) {
	}
	
	@Override
	public void onProgress(long id, long progress) {
	
		Message msg = Message.obtain();
		msg.what = 334;
		msg.obj = progress;
		// The id is narrowed to int to fit arg1.
		msg.arg1=(int) id;
		if(CloudService2.handler != null){
			CloudService2.handler.sendMessage(msg);
		}
		
	}
	
	@Override
	public void onGroupDeleted(long groupID) {
		// A cancelled service or a failed scan group gets no message; a type -1 group elsewhere is
		// dropped after the bundle is built, and then currentName stays set.
		if (service.cancelled || isScanTaskFailed(groupID))
		    return;
		
		//send group delete message
		Message message = Message.obtain();
        message.what = 700;
        message.arg1 = (int)groupID;
        TransferDatabase tdb = TransferDatabase.getInstance(service.context);
		String[] groupinfo = tdb.getGroupInfo(groupID);
		Bundle bundle = new Bundle();
		String path = groupinfo[0];
		
        //  Outside the scan folder, append the current file name to the group path.
        if(CloudService2.currentName != null && !isInScanFolder(groupID))
            path += "/" + CloudService2.currentName;
		bundle.putString("group_path", path);
		bundle.putInt("group_type", Integer.parseInt(groupinfo[1]));
        message.setData(bundle);
        
        if("-1".equals(groupinfo[1])){
            return;
        }
        
        if(CloudService2.handler != null){
            CloudService2.handler.sendMessage(message);
        }
        
        //  Reset the current file name.
        CloudService2.currentName = null;
    }
}
