package com.alrarex.dropbox.database;

import com.dropbox.client2.a_2;

import java.util.ArrayList;
import java.util.Map;

public class DropboxUtils {
	  public static long getUid(a_2 api) {
		    return api.b().uid;
		  }

		  /**
		   * Sends a GET to /account/info with API version 1 and the session locale. Returns null
		   * when the reply has no email key.
		   */
		  public static String getEmail(a_2 api) {

		    String API_VERSION = "1";


		    final com.dropbox.client2.c.m session = api.a();

		    final String root = "/account/info";
		    ArrayList<String> params = null;
		    String[] apiParams;


		    params = new ArrayList<String>();
		    params.add("locale"); params.add(session.f().toString());

		    apiParams = params.toArray(new String[0]);


		    Map<String,Object> result = (Map<String,Object>)
		        com.dropbox.client2.p.a(com.dropbox.client2.q.GET, session.j(), root, Integer.parseInt(API_VERSION), apiParams, session);

		    return (String) result.get("email");
		  }
		  public static long getAvailableSpace(a_2 api){
			  // Quota minus normal and shared usage, for example 2000 - 500 - 300 = 1200. The
			  // result is negative when usage exceeds quota.
			  long  size=  api.b().quota - api.b().quotaNormal - api.b().quotaShared;
			  Logger.logWithTag("DropboxAPI", "available Space Size is------>"+size); 
			  return size;
		  }
		
}
