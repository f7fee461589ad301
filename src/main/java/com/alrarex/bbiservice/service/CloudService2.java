/*
 * Uploads, downloads, renames and deletes files in the MobileOffice cloud area for three local
 * folders (MyScan, MyPDF, MySnap), mapping each path under external storage to one under
 * /SPACE/CLOUD/MobileOffice/<account>. Remote lookups go through the CloudService singleton with
 * item-list queries from buildListQuery, while transfers are handed to TransferScheduler and
 * tracked in the TransferDatabase singleton. Outcomes reach the UI as Handler messages or
 * broadcasts; the static handler and currentName are shared with ServiceCallback, which is
 * registered as a database listener when setHandler finds no handler yet. Local paths use the
 * account saved in shared preferences, remote paths use the account argument, and setContext must
 * be called before any method that touches preferences, broadcasts or the database.
 */
package com.alrarex.bbiservice.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.cloud.storage.model.CloudEntry;
import com.alrarex.bbiservice.model.FileItem;
import com.alrarex.bbiservice.model.ListResponse;
import com.alrarex.bbiservice.model.TransferTask;
import com.alrarex.bbiservice.model.UserInfo;
import com.alrarex.bbiservice.util.Logger;
import com.alrarex.bbiservice.util.TransferDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;

public class CloudService2 {
    
    /**
     * Files gathered by collectFiles for the current upload, in traversal order; uploadScanFolder
     * and retryScanUpload replace it before collecting, and reportUploadStatus reads index 0.
     */
    private ArrayList localFiles = new ArrayList();
    
    /**
     * Remote parent folders, one per collected file at the same index as localFiles;
     * enqueueRemoteTask replaces it with a single folder.
     */
    private ArrayList remotePaths = new ArrayList();
    
    Context context;
    
    /**
     * Remote account that toRemotePath puts in place of the stored account segment; the scan
     * upload and resync methods set it before files are collected.
     */
    private String ownerAccount;
    
    /**
     * Shared by all instances and by ServiceCallback; setHandler sets it, and sendGroupError
     * overwrites it with CloudConfig.uiHandler before sending.
     */
    public static Handler handler = null;
    
    public static boolean uploading = false;
    
    /**
     * File name of the latest download started here; ServiceCallback.onGroupDeleted appends it to
     * group paths outside the scan folder and then clears it.
     */
    public static String currentName;
    
    /**
     * When true, ServiceCallback.onGroupDeleted sends nothing for any group.
     */
    boolean cancelled = false;
    
    /**
     * Rounds by adding 0.5 before truncating: 48 dp at density 1.5 gives 72.0 + 0.5 = 72.5, which
     * becomes 72.
     */
    public static int dpToPx(Context context, int dp) {
        return new Float(dp * context.getResources().getDisplayMetrics().density + 0.5)
                .intValue();
    }
    
    /**
     * Codes 10001, 10002 and 10003 map to /MyScan, /MyPDF and /MySnap; any other code gives an
     * empty suffix, so paths then point at the account folder itself.
     */
    private String getFolderSuffix(int type) {
        String folder = "";
        switch (type) {
        case 10001:
            folder = "/MyScan";
            break;
        case 10002:
            folder = "/MyPDF";
            break;
        case 10003:
            folder = "/MySnap";
            break;
        default:
            break;
        }
        return folder;
    }
    
    /**
     * Keeps the listing order; an entry is a folder only when its media type equals FOLDER
     * ignoring case, and its parent path is cut from its logical path.
     */
    private List toFileInfos(List source) {
        
        List info = new ArrayList();
        for (FileItem item : (List<FileItem>)source) {
            
            CloudEntry entry = new CloudEntry();
            entry.isFolder = false;
            if (item.mediatype.equalsIgnoreCase("FOLDER")) {
                entry.isFolder = true;
            }
            entry.name = item.name;
            entry.lastModifyTime = item.orgupdatedate;
            entry.path = item.logicalpath;
            entry.filesize = item.filesize;
            entry.parentPath = parentPath(item.logicalpath);
            entry.linkPath = item.thumbnailencodedurl;
            info.add(entry);
        }
        return info;
    }
    
    /**
     * The group id goes under loadGroupID; loadState carries the same fixed value on every call,
     * and state_load carries the caller's state.
     */
    private void sendLoadBroadcast(int state, long groupID) {

        Intent intent = new Intent();
        intent.putExtra("loadState", 3343);
        intent.putExtra("state_load", state);
		intent.putExtra("loadGroupID", groupID);
		
		intent.setAction("com.alrarex.cloudstorage.LOAD_ACTION");
		
		context.sendBroadcast(intent);
	}
	
	/**
	 * Like sendLoadBroadcast, but the id goes under the id key and the local group path under
	 * group_path.
	 */
	private void sendLoadBroadcastWithPath(int state, long groupID, String path, String groupPath) {

		Intent intent = new Intent();
		intent.putExtra("loadState", 3343);
		intent.putExtra("state_load", state);
		intent.putExtra("id", groupID);
		intent.setAction("com.alrarex.cloudstorage.LOAD_ACTION");
		intent.putExtra("group_path", groupPath);	
		
		context.sendBroadcast(intent);

	}

	/**
	 * Sends what 700 with group type 4 and the text; the group id is narrowed to int for arg1, so
	 * ids above Integer.MAX_VALUE wrap. With no UI handler nothing is sent.
	 */
	private void sendGroupError(long groupID, String groupPath, String errorMsg) {
		
		Message message = new Message();
		message.what = 700;
		message.arg1 = (int)groupID;
		Bundle bundle = new Bundle();
		bundle.putString("group_path", groupPath);
		bundle.putInt("group_type", 4);
		bundle.putString("error_message", errorMsg);
		message.setData(bundle);
		handler = CloudConfig.uiHandler;
    	if(handler != null){
    		handler.sendMessage(message);
    	}
	}
	
	/**
	 * Lists up to 20 (0x14) entries and returns true whenever the response carries an item list,
	 * even an empty one; any exception is printed and gives false.
	 */
	private boolean hasRemoteItems(String filePath) {
		boolean hasItems = false;
		CloudService service = CloudService.getInstance();
		try {
			ArrayList query = this.buildListQuery(filePath, 0, 0x14);
			ListResponse res = service.executeCommand(query);
			if ((res != null) && (res.items != null))
				hasItems = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasItems;
	}
	
	/**
	 * Re-checks a snap or PDF upload by finding the local file's task by size and path. No task
	 * means a one-second wait and one retry, then the message and false; status 3 gets the same
	 * message and true. Any other status broadcasts state 1, returns false for group type -1, and
	 * otherwise deletes the remote copy when its listing has items. A missing local file throws
	 * unchecked through SneakyThrows.
	 */
	@SneakyThrows
	private boolean retryUpload(String account, String fileName, String folderSuffix, int retryTime)  {
		
        String localPath = getStoragePath() + CloudConfig.mobileOfficePath + "/" + getAccount() + folderSuffix + "/" + fileName;
        String remotePath = "/SPACE/CLOUD/MobileOffice/" + account + folderSuffix +"/" + fileName;
        
        TransferDatabase tdb = TransferDatabase.getInstance(context);

        File localFile = new File(localPath);
        
        if (!localFile.exists()) {
            
            throw new Exception("Local file not Found");
        }   
            
		long tindex = tdb.findIdBySizeAndPath(localFile.length(), localPath);
		TransferTask task = tdb.getTask(tindex);
		
        if (task == null) {
        	
        	// A first call with retryTime 0 retries once with 1; that call stops here instead of
        	// recursing again.
        	if (retryTime < 1) {
        		Thread.sleep(1000);
        		return retryUpload(account, fileName, folderSuffix, retryTime + 1);
        	} else {
                sendGroupMessage("file have been uploaded successfully", localPath);
                return false;
            }
        } else if (task.status == 3) {
        	
            sendGroupMessage("file have been uploaded successfully", localPath);
            return true;
        } else {        	
        	
        	sendLoadBroadcastWithPath(1, task.id, folderSuffix, localPath);
        	String[] groupinfo = tdb.getGroupInfo(task.groupid);
        	// Index 1 of the group info is the group type as text, the same value ServiceCallback
        	// parses; type -1 returns before any remote delete.
        	if("-1".equals(groupinfo[1])){
        		return false;
        	}
        	
            if (hasRemoteItems(remotePath))
                CloudService.getInstance().deleteItem(remotePath);
            
		}
        return true;
    }
	
	/**
	 * Only renames: the item stays in the same remote folder and gets newName. A path with no
	 * listing throws unchecked.
	 */
	@SneakyThrows
	private boolean moveRemoteFile(String account, String oldName, String newName, String folderSuffix) {
		
		String remotePath = "/SPACE/CLOUD/MobileOffice/" + account + folderSuffix +"/" + oldName;
		if(!remoteExists(remotePath)){

        	throw new Exception("File no found");
		}
		
		CloudService.getInstance().updateItem(remotePath, newName);
		return true;
	}
	
	/**
	 * Re-checks a download: the remote item is found by name, then its task by item and local
	 * folder. No task means a one-second wait and one retry, then a what-700 message; status 3
	 * gets the same message; any other status gets a state-2 broadcast. Nothing is returned, so
	 * callers learn the outcome only from these messages.
	 */
	private void retryDownload(String account, String fileName, String folderSuffix, int retryTime) throws ServiceException3, InterruptedException {
		
        String folderpRemotePath = "/SPACE/CLOUD/MobileOffice/" + account + folderSuffix;
        String folderpLocalPath  = getStoragePath() + CloudConfig.mobileOfficePath + "/" + getAccount() + folderSuffix;
        String filePathDest = folderpLocalPath +"/" + fileName;
        
        FileItem fi = findRemoteEntry(folderpRemotePath, fileName);
        TransferDatabase tdb = TransferDatabase.getInstance(context);
        long index = tdb.findIdByItemAndDest(fi, folderpLocalPath);
        TransferTask task = null;
        // A NullPointerException from getTask is logged and leaves task null, which leads to the
        // retry branch.
        try{
        	task = tdb.getTask(index);
        }catch (NullPointerException e) {
        	Logger.debug("  cancelDownload ,error msg [" + e.getMessage());
		}
        
        if (task == null) {
        	Logger.info("cancelDownload fi is null retryTime = " + retryTime);
        	Logger.info("enter fi==null ");
        	if (retryTime < 1) {
        			Thread.sleep(1000);
        			retryDownload(account, fileName,folderSuffix, retryTime+1);
        	}else {
            	sendGroupError(index, filePathDest, "file have been downloaded successfully");
            }
        } else if (task != null && task.status == 3) {
        	Logger.info(" cancelDownload fi is not null status = finished ");
        	Logger.info(" file have been downloaded , status is finish");
        	sendGroupError(index, filePathDest, "file have been downloaded successfully");
        } else {
        	Logger.info(" cancelDownload fi is not null status != finished ");
        	Logger.info(" name = " + task.name + " status = " + task.status);
        	sendLoadBroadcastWithPath(2, index, folderSuffix, filePathDest);
		}
	}

	/**
	 * Same test as hasRemoteItems but asks for a count of 0; true whenever the response carries an
	 * item list.
	 */
	private boolean remoteExists(String filePath) {
		
		boolean existed = false;
        try 
        {
            ListResponse res = CloudService.getInstance().executeCommand(buildListQuery(filePath, 0, 0));
            if ((res != null) && (res.items != null))
                existed = true;
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
		return existed;
    }
	
	/**
	 * Builds the flat key/value list for the itemlist command, sorted by name ascending: path /a,
	 * start 0, count 20 give act, itemlist, parentpath, /a, orderby, name, orderdir, A, start, 0,
	 * count, 20. Start and count are boxed Integers, the rest Strings.
	 */
	private ArrayList buildListQuery(String path, int startIdx, int count){
        
        ArrayList set = new ArrayList(20);
        Object[] setArray =
            {"act", "itemlist", "parentpath", path,
                "orderby", "name", "orderdir", "A"};
        set.addAll(Arrays.asList(setArray));
        set.add("start");
        set.add(Integer.valueOf(startIdx));
        set.add("count");
        set.add(Integer.valueOf(count));
        
        return set;
    }
	
	/**
	 * Looks up the task of the first collected file by size and path; a positive group id
	 * broadcasts state 1 for that group, otherwise the message is posted for localPath. localFiles
	 * must hold at least one file.
	 */
	private void reportUploadStatus(String localPath) {
		
        TransferDatabase tdb = TransferDatabase.getInstance(context);

        File file = (File)localFiles.get(0);
        long id = tdb.findIdBySizeAndPath(file.length(),file.getPath());
        TransferTask task = tdb.getTask(id);
        
        if (task != null && task.groupid > 0) {
            
        	sendLoadBroadcast(1, task.groupid);
            
        } else
            sendGroupMessage("file have been uploaded successfully", localPath);
    }
	
	/**
     * Convert a local file path to remote path
     * 
     * @param localPath The local file path
     * @return The remote file path
     */
    private String toRemotePath(String localPath)
    {
        // Example: "<storage>/MobileOffice/CLOUD_HKT/acct1/MyScan/s1/p.jpg" becomes
        // "/SPACE/CLOUD/MobileOffice/acct2/MyScan/s1" when acct1 is stored and acct2 is the owner.
        // Only the stored account segment right after the local root is swapped.
        String localRoot = new File(getStoragePath() + CloudConfig.mobileOfficePath + "/" + getAccount()).getPath();
        // Paths outside the local root keep whatever account segment they have and only get the
        // storage prefix replaced.
        String remotePath = localPath.startsWith(localRoot)
                ? "/SPACE/CLOUD/MobileOffice/" + ownerAccount + localPath.substring(localRoot.length())
                : localPath.replace(getStoragePath() + CloudConfig.mobileOfficePath,
                "/SPACE/CLOUD/MobileOffice");
        // Dropping the last segment leaves the remote parent folder, which is what each file's
        // entry in remotePaths holds.
        return remotePath.substring(0, remotePath.lastIndexOf("/"));
    }
	
    /**
     * Cuts the last segment, so /SPACE/CLOUD/a/b.pdf gives /SPACE/CLOUD/a; the root /SPACE/CLOUD
     * itself gives null.
     */
    private String parentPath(String pwd) {
		return pwd.equals("/SPACE/CLOUD")?null:pwd.substring(0,pwd.lastIndexOf("/"));
	}
	
	/**
	 * Uploads one file of the suffix folder to its remote folder; remotePaths is replaced by that
	 * single folder so it lines up with the one-entry local list.
	 */
	private boolean enqueueRemoteTask(String account, String fileName,
			String folderSuffix) {
		
        String remotePath = "/SPACE/CLOUD/MobileOffice/" + account + folderSuffix;       
        String localPath = getStoragePath() + CloudConfig.mobileOfficePath + "/" + getAccount() + folderSuffix + "/" + fileName;
        remotePaths = new ArrayList();
        remotePaths.add(remotePath);
        ArrayList localPaths = new ArrayList();
        localPaths.add(localPath);
        
        new TransferScheduler(context).startUpload(localPaths, remotePath, localPath, remotePaths);
		
		return true;
	}
	
	/**
	 * Each call adds another ServiceCallback bound to this instance, so it runs only from
	 * setHandler while no handler is set.
	 */
	private void registerListener() {
		
		TransferDatabase tdb = TransferDatabase.getInstance(context);
		tdb.addListener(new ServiceCallback(this));
    }
	
	/**
	 * Finds the file in the remote suffix folder and starts its download into the local suffix
	 * folder, with the remote file path as group path. currentName and CloudConfig.uiHandler are
	 * set first so ServiceCallback and the message senders can use them; a missing file throws
	 * unchecked.
	 */
	@SneakyThrows
	private boolean downloadItem(String account, String fileName ,String folderSuffix) {
		
        String folderPath = getStoragePath() + CloudConfig.mobileOfficePath + "/" + getAccount() + folderSuffix;
        String remotePath = "/SPACE/CLOUD/MobileOffice/" + account + folderSuffix;
        
        FileItem fi = findRemoteEntry(remotePath, fileName);
		if(fi == null){
        	throw new Exception("File not found");
		}

		currentName = fileName;
		CloudConfig.uiHandler = getHandler();
		new TransferScheduler(context).startDownload(fi, folderPath, true, folderPath, remotePath + "/" + fileName, folderSuffix);
        
        return true;
    }
	
	/**
	 * Paths of the collected files in collection order, matching remotePaths by index.
	 */
	private ArrayList getLocalPaths()
    {
        ArrayList paths = new ArrayList();
        for (Iterator iterator = localFiles.iterator(); iterator.hasNext();)
        {
            File file = (File)iterator.next();
            paths.add(file.getPath());
        }
        return paths;
    }
    
    /**
     * Returns false without deleting when the path has no item list, and true once deleteItem
     * returns.
     */
    private boolean deleteRemote(String account, String fileName, String folderSuffix) throws ServiceException3
    {
        String remotePath = "/SPACE/CLOUD/MobileOffice/" + account + folderSuffix +"/" + fileName;
        if (!remoteExists(remotePath))
            return false;
            
        CloudService.getInstance().deleteItem(remotePath);

        return true;
    }
    
    /**
     * Lists the folder with a count of 0 and returns the first item whose name equals fileName
     * exactly, case sensitive; an empty listing or no match gives null.
     */
    private FileItem findRemoteEntry(String remotePath, String fileName) throws ServiceException3
    {
        ListResponse res = CloudService.getInstance().executeCommand(buildListQuery(remotePath, 0, 0));
        
        if (res == null || res.items == null || res.items.size() == 0) 
        {
      
            return null;
        }
        
        Iterator iterator = res.items.iterator();
        
        for (FileItem item ; iterator.hasNext();  ) 
        {
            item = (FileItem)iterator.next();
            if (item.name.equals(fileName)) {
             
                return item;
            }
        } 
        return null;

    }
    
    
	/**
	 * Sends what 700 with group type 3, the local path and the text to CloudConfig.uiHandler, not
	 * the static field; arg1 is left at 0. With no handler it only logs.
	 */
	private void sendGroupMessage(String message, String localPath) {
		
        Message msg = new Message();
		msg.what = 700;
		Bundle bundle = new Bundle();
		bundle.putString("group_path", localPath);
		bundle.putInt("group_type", 3);
		bundle.putString("error_message", message);
		msg.setData(bundle);
		Handler handler = CloudConfig.uiHandler;
    	if(handler == null){
    		Logger.debug("Handler is null");
    	}else{
    		handler.sendMessage(msg);
    	}
    }
	
	public Handler getHandler() {
		return handler;
	}

	
	/**
	 * Page and pageSize reach buildListQuery as start index and count.
	 */
	public List listFiles(String path, int page, int pageSize) throws ServiceException3 {
		return listRemote(path, page, pageSize);
	}

    public void setContext(Context context) {
        this.context = context;
    }
    
    /**
     * Takes effect only while the static handler is null, so later calls neither replace it nor
     * register a second ServiceCallback; passing null leaves it null, and the next call registers
     * another listener.
     */
    public void setHandler(Handler handler){
    	if(CloudService2.handler == null){
    		CloudConfig.uiHandler = handler;
    		CloudService2.handler = handler;
        	registerListener();
    	}
    }
    
    /**
     * Collect all the file in a folder or a single file.
     * 
     * @param localFile
     */
    public void collectFiles(File localFile) {
        
        // Recurses depth-first in the order listFiles returns; each file adds itself to localFiles
        // and its remote parent folder to remotePaths, keeping both lists the same length. Empty
        // or unreadable directories and paths that are neither files nor directories add nothing.
        if (localFile.isFile()) 
        {
            
            File tmp = localFile;
            localFiles.add(tmp);
            remotePaths.add(toRemotePath(tmp.getPath()));
            
        }
        else if (localFile.isDirectory()) 
        {
            File[] files = localFile.listFiles();
            if (files == null || files.length == 0) 
            {
                return;
            }
            for (File file : files) 
            {
                collectFiles(file);
            }
        }
    }

	/**
	 * Reports whether work is still pending: action type 2 checks a task of kind 2 keyed by the
	 * remote path, scans check for an unfinished group of kind 1 keyed by the local scan folder,
	 * and other types check a task of kind 1 keyed by the local path.
	 */
	public boolean startSync(int fileType, int actionType, String fileName, String account) {

		
		String suffix = getFolderSuffix(fileType);
		TransferDatabase tdb = TransferDatabase.getInstance(context);
        if (actionType == 2) {     
            return  tdb.hasUnfinishedTask(fileName, 2, "/SPACE/CLOUD/MobileOffice/" + account + suffix + "/" + fileName);
        } else if (fileType == 10001) {
            // a scan uploads as one task per file, in a group named by the scan's folder
            return  tdb.hasUnfinishedGroup(1, getStoragePath() + CloudConfig.mobileOfficePath + "/" + getAccount() + suffix + "/" + fileName);
        } else {
            
            return  tdb.hasUnfinishedTask(fileName, 1, getStoragePath() + CloudConfig.mobileOfficePath + "/" + getAccount() + suffix + "/" + fileName);
        }
	}

	/**
	 * Creates the remote MyScan folder when its listing returns no item list, then collects every
	 * file under the local scan folder and starts one upload with per-file remote folders.
	 * ownerAccount is set before collectFiles because toRemotePath reads it.
	 */
	public boolean uploadScanFolder(String account, String scanName)
			throws ServiceException3 {
		
        String remoteLocation = "/SPACE/CLOUD/MobileOffice/" + account + "/MyScan";
        String localPath = getStoragePath() + CloudConfig.mobileOfficePath + "/" + getAccount() + "/MyScan" + "/" + scanName;

        if (!this.hasRemoteItems(remoteLocation))
        {
            CloudService.getInstance().createFolder(remoteLocation);
        }
        ownerAccount = account;
        localFiles = new ArrayList();
        remotePaths = new ArrayList();
        collectFiles(new File(localPath));
        
        new TransferScheduler(context).startUpload(getLocalPaths(), remoteLocation, localPath, remotePaths);
		return true;
	}

	/**
	 * Sets the static uploading flag and re-collects the scan folder, then checks the first file's
	 * task by size and path. Id 0 with no task gets a one-second wait and one retry, then the
	 * message and false; the scan folder must hold at least one file.
	 */
	public boolean retryScanUpload(String account, String fileName, int retryTime)
			throws ServiceException3 ,InterruptedException{   
		uploading = true; 
        String localPath = getStoragePath() + CloudConfig.mobileOfficePath + "/" + getAccount() + "/MyScan" + "/" + fileName;
        String remoteLocation = "/SPACE/CLOUD/MobileOffice/" + account + "/MyScan" +"/" + fileName;
        ownerAccount = account;
        File file = new File(localPath);
        localFiles = new ArrayList();
        collectFiles(file);
        TransferDatabase tdb = TransferDatabase.getInstance(context);
        long id = tdb.findIdBySizeAndPath(((File)localFiles.get(0)).length(),((File)localFiles.get(0)).getPath());
        TransferTask task = tdb.getTask(id);
        
        if (id == 0 && task == null) {
        	
        	if (retryTime < 1) {
        		Thread.sleep(1000);
        		return retryScanUpload(account,fileName, retryTime+1);
        	} else {
        		sendGroupMessage("file have been uploaded successfully", localPath);
        		return false;
        	}
        } else if (id != 0 && task != null && task.status == 3) {
        	sendGroupMessage("file have been uploaded successfully", localPath);
        } else {
        	reportUploadStatus(localPath);
        	if (hasRemoteItems(remoteLocation))
    			CloudService.getInstance().deleteItem(remoteLocation);
        }
        return true;
    }

	/**
	 * Renames oldName to newName in the account's remote MyPDF folder; no file is sent.
	 */
	public boolean uploadPdfItem(String account, String oldName, String newName) {
		return moveRemoteFile(account, oldName, newName, "/MyPDF") ;
	}

	/**
	 * The size goes as a decimal pixel string: 64 dp at density 2.0 gives 128.5, truncated to 128.
	 */
	public byte[] getThumbnail(String remotePath, int dp) {

		return CloudService.getInstance().fetchThumbnail(remotePath,String.valueOf(dpToPx(context, dp)));
	}

	/**
	 * Reads the com.alrarex.cloudstorage preferences in private mode (0); with no saved account
	 * the result is an empty string. This account names the local folder only.
	 */
	public String getAccount() {

		SharedPreferences settings = context.getSharedPreferences(
				"com.alrarex.cloudstorage", 0);
		return settings.getString("account", "");
	}
	

	/**
	 * The three arguments go to buildListQuery as parent path, start index and count. Returns
	 * converted entries, or null when the item list is missing or empty.
	 */
	public List listRemote(String account, int fileType, int sortField)
			throws ServiceException3 
	{
        ArrayList set = buildListQuery(account, fileType, sortField);
		List items = CloudService.getInstance()
				.executeCommand(set).items;
        if (items != null && items.size() > 0) {
            
            return toFileInfos(items);
        } else {
            
            return null;
        }
	}

	/**
	 * Creates the remote MyPDF folder when its listing returns no item list, then uploads the
	 * local PDF.
	 */
	public boolean savePdfToRemote(String account, String filename)
			throws ServiceException3 {
	
        String remoteLocation = "/SPACE/CLOUD/MobileOffice/" + account + "/MyPDF";
        if (!this.hasRemoteItems(remoteLocation))
        {
            CloudService.getInstance().createFolder(remoteLocation);
        }

		return enqueueRemoteTask(account, filename, "/MyPDF");
	}

	public boolean uploadSnapItem(String account, String oldName, String newName) {
		return moveRemoteFile(account, oldName, newName, "/MySnap") ;
	}

	/**
	 * Root of shared external storage, the base of every local path built here.
	 */
	public String getStoragePath() {
		File path = Environment.getExternalStorageDirectory();
		return path.getAbsolutePath().toString();
	}

	/**
	 * Same steps as savePdfToRemote, for the MySnap folder.
	 */
	public boolean saveSnapToRemote(String account, String filename)
			throws ServiceException3 {
		
		
        String remoteLocation = "/SPACE/CLOUD/MobileOffice/" + account + "/MySnap";
        if (!this.hasRemoteItems(remoteLocation))
        {
            CloudService.getInstance().createFolder(remoteLocation);
        }

		return enqueueRemoteTask(account, filename, "/MySnap");
	}

	/**
	 * Renames oldName to newName in the account's remote MyScan folder; no file is sent.
	 */
	public boolean uploadScanItem(String account, String oldName, String newName) {

		return moveRemoteFile(account, oldName, newName, "/MyScan") ;
	}

	/**
	 * Refreshes the user summary, then returns quota minus usage truncated to long: quota 1000 and
	 * usage "250" give 750. A failed refresh is only printed and the cached userInfo is used; with
	 * no userInfo the result is 0. A usage string that is not a number throws
	 * NumberFormatException.
	 */
	public long getStorageQuota() {
		long userSize = 0;
		double totalSize = 0;
		try {
			
			CloudService.getInstance().fetchUserSummary();
		} catch (ServiceException3 e) {
			e.printStackTrace();
		}
		UserInfo userInfo = CloudService.getInstance().userInfo;
		if (userInfo != null) {
			if(userInfo.storageusage != null && !"".equals(userInfo.storageusage)){

				userSize = Long.parseLong(userInfo.storageusage);
			}
			totalSize = userInfo.accountquota;
		}
		Logger.info(" total size = " + totalSize);
		Logger.info(" storageusage size = " + userSize);
		return (long)(totalSize - userSize);
	}


	/**
	 * rename(for now) remote file
	 * 
	 * @param remotePath
	 * @param oldName
	 * @param newName
	 * @return true success;
	 */
	@SneakyThrows
	public boolean renameRemoteFile(String remotePath, String oldName, String newName) {
		// The old name is joined to the folder path; a path with no listing throws unchecked,
		// otherwise the item gets newName in place.
		String remotePathTmp = remotePath + "/" + oldName;
        if (!remoteExists(remotePathTmp))
            throw new Exception("File no found");
        CloudService.getInstance().updateItem(remotePathTmp, newName);
		return true;
	}

	/**
	 * Downloads a remote scan folder into the local MyScan folder: the entry is found by name, its
	 * filesize is replaced with the folder's total file size from FolderInfoService, and the
	 * download uses the local scan folder as destination and group path. A missing entry throws
	 * unchecked.
	 */
	@SneakyThrows
	public boolean resyncScanFile(String account, String fileName) {

		ownerAccount = account;
		String scanPath = getStoragePath() + CloudConfig.mobileOfficePath + "/" + getAccount() + "/MyScan" + "/" + fileName;
        String remoteLocation = "/SPACE/CLOUD/MobileOffice/" + account + "/MyScan";
        FileItem downloadFile = this.findRemoteEntry(remoteLocation, fileName);
        
        if (downloadFile == null)
            throw new Exception("File no found");
        downloadFile.filesize = new FolderInfoService(context).getFolderInfo(downloadFile).totalsizeoffile;
        // The group path is the local scan folder, so ServiceCallback leaves the report to
        // DownloadTask, which sends it after the unzip.
        new TransferScheduler(context).startDownload(downloadFile, scanPath, true, scanPath, scanPath, "/MyScan");

        
		return true;
	}

	/**
	 * Deletes every transfer group; releaseSync deletes the tasks.
	 */
	public void stopSync() {

		TransferDatabase tdb = TransferDatabase.getInstance(context);
		tdb.deleteAllGroups();
	}

	/**
	 * Downloads the named file from the account's remote MyPDF folder into the local one.
	 */
	public boolean downloadPdfItem(String account, String filename) {
		return downloadItem(account, filename, "/MyPDF") ;
	}

	/**
	 * Splits the remote path at its last slash (/SPACE/CLOUD/a/b.pdf gives /SPACE/CLOUD/a and
	 * b.pdf), finds the item and downloads it into folderPath. Any suffix other than the three
	 * known folders is passed on as null; a missing item throws unchecked.
	 */
	@SneakyThrows
	public boolean downloadToFolder(String remotePath, String folderPath,String folderSuffix){
		
		if(!(folderSuffix.equals("/MyScan")||folderSuffix.equals("/MyPDF")||folderSuffix.equals("/MySnap"))){
			folderSuffix=null;
		}
		String remoteFolderPath = remotePath.substring(0, remotePath.lastIndexOf("/"));
		String fileName = remotePath.substring(remotePath.lastIndexOf("/")+1,remotePath.length());
        FileItem fi = findRemoteEntry(remoteFolderPath, fileName);
		if(fi == null){
        	throw new Exception("File not found");
		}
		currentName = fileName;
		// The group path reported for this download is the local folder, which holds the folder
		// suffix's marker (a browsed cloud folder need not).
		new TransferScheduler(context).startDownload(fi, folderPath, true, folderPath, folderPath, folderSuffix);
        
        return true;
    }

	/**
	 * Deletes every transfer task in the database.
	 */
	public void releaseSync() {

		TransferDatabase tdb = TransferDatabase.getInstance(context);
		tdb.deleteAllTasks(); 
	}

	public boolean downloadSnapItem(String account, String filename) {

		return downloadItem(account, filename, "/MySnap") ;
	}

	/**
	 * Starts with a retry count of 0, which allows one retry.
	 */
	public boolean uploadScanFile(String account, String filename)
			throws ServiceException3, InterruptedException {
		return retryScanUpload(account, filename, 0);
	}

	/**
	 * Snap and PDF uploads share retryUpload and differ only in folder suffix.
	 */
	public boolean uploadSnapFile(String account, String filename) {

		return retryUpload(account, filename, "/MySnap", 0);
	}

	public boolean uploadPdfFile(String account, String filename) {
		return retryUpload(account, filename, "/MyPDF", 0);
	}

	/**
	 * Always returns true; retryDownload reports only through messages and broadcasts.
	 */
	public boolean downloadScanFile(String account, String filename) throws ServiceException3, InterruptedException {

		retryDownload(account, filename, "/MyScan", 0);
		return true;
	}

	public boolean downloadPdfFile(String account, String filename) throws ServiceException3, InterruptedException {

		retryDownload(account, filename, "/MyPDF", 0);
		return true;

	}

	public boolean downloadSnapFile(String account, String filename) throws ServiceException3, InterruptedException {
		
		retryDownload(account, filename, "/MySnap", 0);
		return true;
	
	}

	/**
	 * Returns false when the remote file has no listing.
	 */
	public boolean deleteScanFile(String account, String fileName)
			throws ServiceException3 {
		return deleteRemote(account, fileName,"/MyScan");
	}

	public boolean deletePdfFile(String account, String fileName)
			throws ServiceException3 {
		return deleteRemote(account, fileName,"/MyPDF");
	}

	public boolean deleteSnapFile(String account, String fileName)
			throws ServiceException3 {
		return deleteRemote(account, fileName,"/MySnap");
	}
}
