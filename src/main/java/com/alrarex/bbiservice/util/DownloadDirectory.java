/*
 * Eagerly created singleton that returns the path of the cloudstorage_download folder under
 * external storage.
 */
package com.alrarex.bbiservice.util;

import android.os.Environment;

import java.io.File;

public class DownloadDirectory {

	private static DownloadDirectory instance = new DownloadDirectory();
	
	protected DownloadDirectory() {

	}

	public static DownloadDirectory getInstance() {
		return instance;
	}

	public String getDownloadDir() {
		File SDPath = Environment.getExternalStorageDirectory();
		
		File downloadPath = new File(SDPath, "cloudstorage_download");
		
		// The existence check runs on every call, so a folder deleted since the last call is
		// created again.
		if(!downloadPath.exists())
			downloadPath.mkdirs();
		
		if(!downloadPath.isDirectory())
			downloadPath.mkdir();
		
		return downloadPath.getPath();
	}
}
