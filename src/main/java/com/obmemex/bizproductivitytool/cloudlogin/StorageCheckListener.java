package com.obmemex.bizproductivitytool.cloudlogin;

/**
 * Gets the result of a StorageCheckTask on the UI thread: AppConstants.IS_ENOUGH_STORAGE_SPACE,
 * IS_NOT_ENOUGH_CLOUD_MEMORY or HAS_NO_CLOUD_STORAGE.
 */
public interface StorageCheckListener {
	void onPostExecute(String result);
}
