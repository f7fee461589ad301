/*
 * Logging helpers under the BBI_API tag. Only infoLog reaches android.util.Log, because info and
 * debug forward to tag methods with empty bodies.
 */
package com.alrarex.bbiservice.util;

import android.util.Log;

public class Logger {
	
	
	public static void info(String logs){	
		infoWithTag("BBI_API", logs);
	}
	
	public static void infoWithTag(String tag, String logs){
	}
	
	public static void debug(String logs){
		debugWithTag("BBI_API", logs);
	}
	
	public static void debugWithTag(String tag, String logs){
	}
	
	public static void infoLog(String logs){
		Log.i("BBI_API", logs);
	}
	
}
