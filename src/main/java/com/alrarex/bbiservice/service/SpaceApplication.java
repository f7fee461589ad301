/*
 * Application subclass that sets up the CloudService singleton at startup, records the device
 * model and OS release, and empties SharedCache when memory runs low.
 */
package com.alrarex.bbiservice.service;

import android.os.Build;

import com.github.droidfu.DroidFuApplication;

public class SpaceApplication extends DroidFuApplication {

	public int statusCode = 0;
	
	public String sessionToken = "";
	
	public String deviceModel = "";
	
	public String osVersion = "";
	
	@Override
	public void onCreate() {
		// The singleton gets this application as its context before it loads user info and
		// metadata, and both run before super.onCreate.
		CloudService cloudService = CloudService.getInstance();
		cloudService.context = this;
		
		cloudService.loadUserInfo();
		cloudService.loadUserMetaData();
		
		super.onCreate();

		deviceModel = Build.MODEL;
		osVersion =  Build.VERSION.RELEASE; 
		
	}

	@Override
	public void onLowMemory() {
		SharedCache.getCache().clear();
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		
		super.onTerminate();
	}
	
}
