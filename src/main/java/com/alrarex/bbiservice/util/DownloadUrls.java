/*
 * Builds download URLs and trims known prefixes from server paths to produce display names.
 */
package com.alrarex.bbiservice.util;

import com.alrarex.bbiservice.service.CloudService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DownloadUrls {
	
	public static String buildDownloadUrl(String filePath) {
				
		try {
							
			// The path is form-encoded, so "/a b.txt" becomes "%2Fa+b.txt". The session id is read
			// from the CloudService singleton each time this runs.
			String url = CloudService.serverBaseUrl + "/cloud/filedownload?channel=android&path=" + URLEncoder.encode(filePath, "UTF-8") + "&sid=" + CloudService.getInstance().sessionId;
			
			return url;
			
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
			
		}
		
		return null;
		
	}
	
	/**
	 * Example: "/SPACE/CLOUD/MobileOffice/docs/a.txt" strips to "/docs/a.txt" and returns "a.txt".
	 * "./docs/a.txt" strips to "docs/a.txt", which has no leading slash, so it comes back whole.
	 */
	public static String getFileName(String path) {
		
		String strippedPath = stripPathPrefix(path);
		
		if(strippedPath.startsWith("/")){
			int position = strippedPath.lastIndexOf("/") + 1;
			strippedPath = strippedPath.substring(position);
		}
		
		return strippedPath;
	}
	
	public static String stripPathPrefix(String path) {
			
		if (path.startsWith("/SPACE/CLOUD/MobileOffice")) {
			path = path.substring("/SPACE/CLOUD/MobileOffice".length());
		} else if (path.startsWith("./")) {
			path = path.substring("./".length());
		}
		
		return path;
		
	}
	

}
