/*
 * Holds static, mutable settings shared by the cloud service classes; CloudService2 builds every
 * local path from mobileOfficePath and sends UI messages through uiHandler. mobileOfficePath is
 * computed from appFolderName once, when the class loads.
 */
package com.alrarex.bbiservice.service;

import android.os.Handler;

public class CloudConfig {

	public static boolean loadEnabled = true;
	
	public static String appFolderName = "CLOUD_HKT";
	
	public static final String mobileOfficePath = "/MobileOffice/" + appFolderName;
	
	public static boolean syncRunning = false;
	
	public static Handler uiHandler = null;

	public static String handlerParamKey = "handler_param";
}
