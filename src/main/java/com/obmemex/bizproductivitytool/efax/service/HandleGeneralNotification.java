package com.obmemex.bizproductivitytool.efax.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;

import com.obmemex.bizproductivitytool.util.Logger;

import java.util.List;

/**
 * Target of general notifications. It shows no UI and finishes at once.
 */
public class HandleGeneralNotification extends Activity {

	/**
	 * Checks to see if the activity being viewed is the only activity in
	 * current stack.
	 * 
	 * @return boolean value indicating if this is last activity in stack
	 */
	private boolean isLastActivity() {
		ActivityManager activityMgr;
		List<ActivityManager.RunningTaskInfo> task;
		int numActivities;
		ActivityManager.RunningTaskInfo taskInfo;
		String activityInfo;
		String activityClassName;
		String currentClassName;
		boolean isLast;

		activityMgr = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first, topmost task is examined.
		task = activityMgr.getRunningTasks(10);
		taskInfo = task.get(0);
		numActivities = taskInfo.numActivities;
		activityInfo = taskInfo.topActivity.getClassName();
		activityClassName = activityInfo;
		currentClassName = getClass().getName();

		// True only when this activity is alone in its task, meaning the app was not running.
		if (numActivities == 1
				&& activityClassName.equals(currentClassName) == true) {
			Logger.logDebug("This is last activity in the stack");
			isLast = true;
		} else {
			Logger.logDebug("This is NOT last activity in the stack");
			isLast = false;
		}
		return isLast;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// relaunch the app if nothing else is left in the stack
		if (isLastActivity() == true) {
			// Restarts the app through its launcher intent so the tap does not just close.
			startActivity(getPackageManager().getLaunchIntentForPackage(
					getBaseContext().getPackageName()));
		}
		finish();
	}

}
