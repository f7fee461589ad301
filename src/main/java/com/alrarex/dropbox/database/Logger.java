package com.alrarex.dropbox.database;

// Logging output is disabled; these methods intentionally do nothing.
public class Logger {

	public static void logInfo(String msg) {
		// Routes to logWithTag under the "DropBox_API" tag, so a body added there covers both
		// methods.
		logWithTag("DropBox_API", msg);
	}

	public static void logWithTag(String tag, String message) {
	}

	public static void logStep(String message) {
	}

	public static void logError(String tag, String message) {
	}
	
	public static void logDetail(String tag, String message) {
	}
}
