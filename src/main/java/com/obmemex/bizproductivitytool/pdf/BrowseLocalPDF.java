/*
 * Runs a file browser over a local directory tree, starting at the root path passed in the
 * launching intent, and lists only folders and PDF files. loadDirectory is the single place that
 * rebuilds the list: it reads readable entries, keeps folders then PDFs, sorts them, puts a parent
 * entry on top and installs a fresh LocalFileAdapter. onResume, onBackPressed and onListItemClick
 * drive it, and all of them share currentPath, previousPath and rootPath. Picking a PDF checks
 * internal memory and looks for an existing record with the same name, then either asks for
 * confirmation or copies the file with LocalFileCopyTask. onCreate must run first, because it
 * creates fileItems and the views.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.cloud.storage.model.CloudEntry;
import com.cloud.storage.util.CloudEntryFilter;
import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.beans.FileListEntry;
import com.obmemex.bizproductivitytool.database.PdfRowItemListService;
import com.obmemex.bizproductivitytool.model.sim.FileInfo;
import com.obmemex.bizproductivitytool.util.DialogHelper;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BrowseLocalPDF extends SherlockListActivity {
    
    //list of files and folder
    ArrayList fileItems;
    //adapter
    LocalFileAdapter fileAdapter;
    Context context;
    
    /**
     * Destination folder for imported copies, built from base path 222 plus the temp folder;
     * downloadFile empties it before each copy.
     */
    public String pdfDirPath= StorageUtil.buildTypePath(222) + AppConstants.TEMP_FOLDER;
    public String cacheDirPath= StorageUtil.buildTypePath(222) ;
    
    //current path and parent path
    String currentPath, previousPath;
    String rootPath;
    String storageType;
    
    TextView currentDirView;
    TextView emptyDirView;
    long recordId;

    ProgressDialog progressDialog;
	
	/*
	 * copy file to cache
	 */
	 final void downloadFile(File srcFile, String fileName, String importType) {
			//clear pdf folder
			StorageUtil.clearDirectory(new File(pdfDirPath));
		 
		   // The folder is recreated only when storage is mounted, so the copy task may get a
		   // destination whose folder is missing.
		   if (StorageUtil.isStorageMounted()) {
		      StorageUtil.createDirectories(pdfDirPath);
		   }
		   
		   // Paths are built by plain string concatenation, so the file name is appended straight
		   // onto each folder string.
		   File destFile = new File(pdfDirPath + fileName);
		   File cacheFile = new File(cacheDirPath + fileName);
		   //copy file in background
		   LocalFileCopyTask copyTask = new LocalFileCopyTask(this, this, srcFile,destFile,cacheFile,fileName, importType);
		   // All inputs go through the constructor, so the task runs with an empty argument array.
		   copyTask.execute(new String[0]);
	   }
    
    
    /**
     * get files of current path
     * */
    public List listReadableFiles(String path) {
        File directory = new File(path);
        ArrayList files = new ArrayList();
        //get all files and folder
        File[] fileList = directory.listFiles();
        // listFiles returns null when the path is not a readable directory, and that null is
        // passed on to the caller.
        if (fileList == null) {
            return null;
        }
        for ( File file: fileList) {
            if (file.canRead()) {
                files.add(file);
            }
        }
        // An existing directory with no readable entries also gives null rather than an empty
        // list, so callers must treat null and empty the same way.
        return files.size()<=0? null: files;
    }
    
	public void showImportExitDialog(File selectedFile,String fileName) {
		   AlertDialog.Builder builder = new AlertDialog.Builder(this);
		   builder.setTitle(getResources().getString(R.string.browsing_import_file_exit_dialog_title));
		   builder.setMessage(getResources().getString(R.string.browsing_import_file_exit_dialog_msg));
		   // Yes hands the file and its name to EditLocalFileListener; Cancel is the neutral
		   // button and uses DismissClickListener2.
		   builder.setPositiveButton(getResources().getString(R.string.dialog_note_Yes), new EditLocalFileListener(this,selectedFile,fileName));
		   builder.setNeutralButton(getResources().getString(R.string.dialog_note_Cancel),new DismissClickListener2(this));
		   builder.show();
		}
    
    /**
     * load/reload all files or folders of current path
     * @throws IOException 
     * */
    public void loadDirectory(String path, boolean forceReload) throws IOException {
    	// The empty-folder label is hidden first and shown again only by the empty branch below.
    	emptyDirView.setVisibility(View.INVISIBLE);
    	
    	// A dialog is created only if none is open; it is dismissed and cleared at the end of this
    	// method.
    	if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.progress_dialog_loading));
            progressDialog.setIndeterminate(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    	// currentPath changes before listing, so the toolbar label and later back presses use the
    	// new path.
    	currentPath = path;
    	
        fileItems.clear();
        //get file List
        List fileList = listReadableFiles(path);
        
        List<CloudEntry> files = new ArrayList<CloudEntry>();
        if ( (fileList!=null) &&(fileList.size()>0) ) {
            //for view
            Iterator filesIter = fileList.iterator();
            //traver all file(or folder)
            while(filesIter.hasNext()) {
                File file = (File) filesIter.next();
                
                CloudEntry cloudEntry = new CloudEntry();
                cloudEntry.isFolder = file.isDirectory();
                cloudEntry.name = file.getName();
                // getCanonicalPath can throw IOException, which ends the load and goes to the
                // caller.
                cloudEntry.path = file.getCanonicalPath();
                cloudEntry.parentPath= file.getParent();
                
                files.add(cloudEntry);
            }
        }
         
        //filter file by file type, keeping the folders
        if(files!=null && files.size()>0){
        	// PDFs are taken from the full list before it is narrowed to folders, so the result
        	// holds folders first and then PDFs.
        	List<CloudEntry> pdfFiles = CloudEntryFilter.filterByExtension(files, ".pdf");
        	files = CloudEntryFilter.filterFolders(files);
        	files.addAll(pdfFiles);
        }
		
        //load adapter
        if ( (files!=null) && (files.size()>0) ){
        	// fileList cannot be null here, because a non-empty files list can only come from a
        	// non-empty fileList.
        	Logger.logDebugWithTag("BizProductivityTools", "fileList size is===" + fileList.size());
        	  
        	 //traver all file(or folder)
            for(CloudEntry cloudEntry: files) {
            	//add file info
            	fileItems.add(new FileListEntry(cloudEntry));
            }
            //sort entries
            Collections.sort(fileItems, new FileNameComparator(this));
                       
            //add ".."
             File currFile = new File(currentPath);
             // The parent entry is added even when currentPath equals rootPath, so it can point
             // above the root; onListItemClick finishes the activity when that entry is chosen.
             if(currFile != null &&  currFile.getParent() != null){
	             File parentFile = currFile.getParentFile();
	             if(parentFile != null){
	             	CloudEntry cloudEntry = new CloudEntry();
	                 cloudEntry.isFolder = parentFile.isDirectory();
	                 cloudEntry.name = parentFile.getName();
	                 cloudEntry.path = parentFile.getCanonicalPath();
	                 cloudEntry.parentPath= parentFile.getParent();
	                 
	                 fileItems.add(0, new FileListEntry(cloudEntry,true));
	             }
             }
             
        }else if (previousPath != null){
        	File file = new File(previousPath);
        	if (file != null){
        		CloudEntry cloudEntry = new CloudEntry();
                cloudEntry.isFolder = file.isDirectory();
                cloudEntry.name = file.getName();
                cloudEntry.path = file.getCanonicalPath();
                cloudEntry.parentPath= file.getParent();
                
                fileItems.add(new FileListEntry(cloudEntry,true));
        	}
        	fileAdapter.updateItems( fileItems ); //refresh directory
            // If previousPath is null and the folder is empty, fileItems stays empty and this
            // label stays hidden.
            emptyDirView.setVisibility(View.VISIBLE);
        }
            
        if (fileItems != null){
        		// A new adapter is built over the same fileItems list on every load, replacing any
        		// earlier one.
        		fileAdapter = new LocalFileAdapter(this, context,fileItems);	                
                if (fileAdapter!=null){
                	setListAdapter(fileAdapter);
                }
           }
        //set current directory tool bar
        if(currentPath.equals(rootPath)){
        	if ("dev".equals(storageType)){
        		currentDirView.setText("/LOCAL/Device Storage");
        	} else{
        		currentDirView.setText("/LOCAL/SD Memory Card");
        	}    
        }else{
        	String currentDirName = "";
        	if("dev".equals(storageType)){
        		currentDirName = currentPath.replace(rootPath, "/LOCAL/Device Storage");
	        }else{
	        	currentDirName = currentPath.replace(rootPath, "/LOCAL/SD Memory Card");
	        }   	
        	currentDirView.setText(currentDirName);
        }
      
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    
    /**
     * click Event for back button(back to parent directory)
     * */
    @Override
    public void onBackPressed() {
        File file = new File(currentPath);
        // Back closes the activity at rootPath or at the top of the filesystem; otherwise it loads
        // the parent folder.
        if ((file.getParent()==null)||currentPath.equals(rootPath)) {
            finish();
        } else {
        	try {
				loadDirectory(file.getParent(), true);
			} catch (IOException e) {
				e.printStackTrace();
			}
        	// previousPath is updated only after the load, so during that load the empty-folder
        	// branch still sees the older value.
        	previousPath = currentPath;
        }
    }
    
    /**
     * read the root path and storage type from the launching intent
     * */
    @Override
    protected void onCreate(Bundle arg0) {
    	Logger.logWarningWithTag("BizProductivityTools", "BrowseHktCloudPDF onCreate start================");
        super.onCreate(arg0);
        setContentView(R.layout.activity_browse_directory);
        context = this;
        currentDirView = (TextView) findViewById(R.id.txt_current_dir);
        emptyDirView = (TextView) findViewById(R.id.txt_empty_dir);
        fileItems = new ArrayList();
        previousPath = null;
        
        //get input parameter(current path)
        Intent intent = getIntent();
        // If the "inputPath" extra is missing, rootPath and currentPath are null and onResume
        // skips loading.
        rootPath= intent.getStringExtra("inputPath");//root path
        storageType = intent.getStringExtra("type");//dev or sd card
        currentPath= rootPath;
    };
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.activity_pdf_browse, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    
    @Override
    public void onDestroy() {
    	
    	// The dialog is dismissed here so that it does not outlive the activity's window.
    	if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }    	
    	fileItems = null;
    	fileAdapter=null;
    	
    	super.onDestroy();
    }
    
    /**
     * click Event for list item
     * */
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Logger.logWarningWithTag("BizProductivityTools", "onListItemClick() start=====");
		// position indexes fileItems directly, which matches because the adapter is built over
		// this same list.
		FileListEntry fileListEntry = (FileListEntry) fileItems.get(position);
		
		File fileObj = new File(fileListEntry.getPath());
		if (fileObj.exists()) {//if dir exists
			if (fileListEntry.getFile().isFolder) {//if folder then update view
				// The folder being left is saved first so that an empty target folder can offer it
				// as the way back.
				previousPath = currentPath;
				Logger.logDebugWithTag("BizProductivityTools", "dir up_path: " + previousPath);

				currentPath = fileListEntry.getPath();
				File rootFileObj = new File(rootPath);
				Logger.logDebugWithTag("BizProductivityTools", "current_path===" + currentPath);
				Logger.logDebugWithTag("BizProductivityTools", "file Parent path =====: " + rootFileObj.getParent());
				// Choosing the parent entry from the root, for example "/storage/emulated" when
				// rootPath is "/storage/emulated/0", finishes the activity instead of leaving the
				// root.
				if ( currentPath.equals(rootFileObj.getParent()) ){
					finish();
				}else{
					try {
						loadDirectory(fileListEntry.getPath(), true);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {//file
				// Memory is checked before the database lookup or any copy starts.
				if (StorageUtil.hasEnoughInternalMemory()) {// have sufficient memory
					CloudEntry cloudEntry =  fileListEntry.getFile();
					File file = new File(cloudEntry.path);
					
					  PdfRowItemListService pdfRowItemListService = new PdfRowItemListService(this);
					  // The existing-record lookup uses the file name alone, so same-named files
					  // in different folders match the same record.
					  FileInfo localFileInfo = pdfRowItemListService.findPdfFileInfoByNameAndDefaultAccountId(file.getName());
					  
					  if (localFileInfo != null) {
					  // a record with this name exists: confirm before importing
					  recordId = localFileInfo.getFileId();
					  showImportExitDialog(file, file.getName());
					  
					  }else{
					 // With no existing record, the copy starts at once, tagged with import type
					 // "Browse".
					 downloadFile( file, file.getName(), "Browse");
					 
					 }
					 
				} else {// no sufficient memory
					DialogHelper.showNoInternalMemoryAlert(this);
				}
			}
		} else {//file not exited
			// show error message
			DialogHelper.showFileNotFoundDialog(this, this);
		}
		
		super.onListItemClick(l, v, position, id);
	}
       
    
      
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch(item.getItemId()){
        case R.id.action_cancel:
        	  finish();
        break;
        }
        // Returns true for every item, including ids other than cancel.
        return true;
    }
    
    
    @Override
    protected void onResume() {
    	try {
    	if (currentPath != null){
    		File currentPathFile = new File(currentPath);
    		// The current folder is reloaded on each resume, so files that changed while the
    		// activity was hidden show up; a folder that was deleted or became unreadable is left
    		// as it is.
    		if ( currentPathFile.exists() && currentPathFile.canRead() ){
    			loadDirectory(this.currentPath,false);
    		}
	    }
    	
    	}catch (IOException e) {
			e.printStackTrace();
		}
	    super.onResume();
    }
}
