package com.alrarex.dropbox.database;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.RESTUtility;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;

import java.util.ArrayList;
import java.util.Map;

public class DropboxUtils {
	  public static long getUid(DropboxAPI api) throws DropboxException {
		    return api.accountInfo().uid;
		  }

		  /**
		   * Sends a GET to /account/info with API version 1 and the session locale. Returns null
		   * when the reply has no email key.
		   */
		  public static String getEmail(DropboxAPI api) throws DropboxException {

		    String API_VERSION = "1";


		    final AndroidAuthSession session = api.getSession();

		    final String root = "/account/info";
		    ArrayList<String> params = null;
		    String[] apiParams;


		    params = new ArrayList<String>();
		    params.add("locale"); params.add(session.getLocale().toString());

		    apiParams = params.toArray(new String[0]);


		    Map<String,Object> result = (Map<String,Object>)
		        RESTUtility.request(RESTUtility.RequestMethod.GET, session.getAPIServer(), root, Integer.parseInt(API_VERSION), apiParams, session);

		    return (String) result.get("email");
		  }
		  public static long getAvailableSpace(DropboxAPI api) throws DropboxException {
			  // Quota minus normal and shared usage, for example 2000 - 500 - 300 = 1200. The
			  // result is negative when usage exceeds quota.
			  long  size=  api.accountInfo().quota - api.accountInfo().quotaNormal - api.accountInfo().quotaShared;
			  Logger.logWithTag("DropboxAPI", "available Space Size is------>"+size); 
			  return size;
		  }
		
}
