/*
 * cleanupHistory reads the current user's record. When the record's latest date falls before the
 * start of today, it deletes the surplus scan batch folders, PDF files with their JPG previews,
 * and snap files, setting each removed entry's status to 1, and then saves the current time as the
 * user's latest date. When the user has no record yet, one is created from the stored account, and
 * cleanup waits for a later run.
 */
package com.obmemex.bizproductivitytool;

import android.os.AsyncTask;

import com.obmemex.bizproductivitytool.dao.FileInfoDao;
import com.obmemex.bizproductivitytool.model.sim.AccountInfo;
import com.obmemex.bizproductivitytool.model.sim.FileInfo;
import com.obmemex.bizproductivitytool.model.sim.ScanGroupInfo;
import com.obmemex.bizproductivitytool.model.sim.UserInfo;
import com.obmemex.bizproductivitytool.database.AccountListService;
import com.obmemex.bizproductivitytool.database.ScanRowItemListService;
import com.obmemex.bizproductivitytool.database.UserItemListService;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.StorageUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Trims the stored scan batches, PDFs and snaps down to the newest keepNum entries, at most once
 * per calendar day. All the work runs in the background step, off the UI thread.
 */
class HistoryCleanupTask extends AsyncTask
{
	HistoryCleanupTask(TopActivity topActivity)
	{
		super();
		this.topActivity = topActivity;
	}

	protected void cleanupHistory(String s)
	{
		long userAccId = CloudUtil.getCurrentAccountId(topActivity);
		String userId = CloudUtil.getCurrentUserId(topActivity);
		// Without an account id above zero and a user id other than "0", the task does nothing.
		if (userAccId > 0 && !userId.equals("0"))
		{
			UserItemListService userService = new UserItemListService(topActivity);
			userService.clearAccounts();
			UserInfo userInfo = userService.getUserByUserId(userId);
			if (userInfo != null)
			{
				Date latestModifydate = userInfo.getLatestDate();
				// The account id from the user record replaces the one read from CloudUtil, and it
				// is the key used when the latest date is saved below.
				userAccId = userInfo.getAccountId();
				Logger.logDebugWithTag("BizProductivityTools", (new StringBuilder("%%%%%%%%%%%%%% userInfo is not null latestModifyDate = ")).append(latestModifydate
						.toString()).append("; userAccId =").append(userAccId).toString());
				Logger.logDebugWithTag("BizProductivityTools", (new StringBuilder("latestModifyDate = ")).append(latestModifydate.toString()).toString());
				if (isBeforeToday(latestModifydate))
				{
					Logger.logWarningWithTag("BizProductivityTools", "delete history diocument start");
					StorageUtil.setAppContext(topActivity);
					ScanRowItemListService scanRowService = new ScanRowItemListService(topActivity);
					ArrayList scanRows = scanRowService.getScanBatchListOrderByModifyDate(2);
					// Only the newest entries are kept; everything past this index is deleted.
					int keepNum = 10;
					if (scanRows != null && scanRows.size() > keepNum)
					{
						// The index advances only at the end of the body, after the folder named
						// by the type path plus the batch name has been deleted and the row's
						// status set to 1.
						for (int i = keepNum; i < scanRows.size();)
						{
							ScanGroupInfo scanRow = (ScanGroupInfo) scanRows.get(i);
							String name = scanRow.getScanGroupName();
							Long rowId = scanRow.getScanGroupId();
							StringBuilder stringbuilder = new StringBuilder(String.valueOf(StorageUtil.buildTypePath(111)));
							stringbuilder = stringbuilder.append(name);
							StorageUtil.deletePath(stringbuilder.toString());
							scanRowService.updateStatusByScanGroupId(rowId.longValue(), 1);
							i++;
						}
					}
					FileInfoDao fileInfoDao = new FileInfoDao(topActivity);
					String filePath = StorageUtil.buildNamedPath(userInfo.getUsername(), userInfo.getCloudType(), 222);
					ArrayList fileInfos = fileInfoDao.findByAccountIdAndFunctionAndStatus(userInfo.getUserId(), "PDF", 2);
					if (fileInfos != null && fileInfos.size() > keepNum)
					{
						for (int i = keepNum; i < fileInfos.size(); i++)
						{
							FileInfo fileInfo = (FileInfo) fileInfos.get(i);
							String name = fileInfo.getFileName();
							StorageUtil.deletePath((new StringBuilder(String.valueOf(filePath))).append(name).toString());
							// The preview has the PDF's name with .pdf swapped for .jpg, so
							// report.pdf also removes report.jpg.
							StorageUtil.deletePath((new StringBuilder(String.valueOf(filePath))).append(name.replace(".pdf", ".jpg")).toString());
							fileInfoDao.updateStatus(fileInfo.getFileId(), 1);
						}

					}
					filePath = StorageUtil.buildNamedPath(userInfo.getUsername(), userInfo.getCloudType(), 333);
					fileInfos = fileInfoDao.findByAccountIdAndFunctionAndStatus(userInfo.getUserId(), "SNAP", 2);
					if (fileInfos != null && fileInfos.size() > keepNum)
					{
						for (int i = keepNum; i < fileInfos.size(); i++)
						{
							FileInfo fileInfo = (FileInfo) fileInfos.get(i);
							String name = fileInfo.getFileName();
							StorageUtil.deletePath((new StringBuilder(String.valueOf(filePath))).append(name).toString());
							fileInfoDao.updateStatus(fileInfo.getFileId(), 1);
						}

					}
				}
				// The date is stamped whether or not cleanup ran, so later runs on the same day
				// skip the deletions.
				userService.changeUserLatestDate(userAccId, new Date());
			} else
			{
				Logger.logDebugWithTag("BizProductivityTools", " userInfo is  null  ");
				AccountListService listService = new AccountListService(topActivity);
				AccountInfo accountInfo = listService.getAccountById(userAccId);
				if (accountInfo != null)
					userService.saveAccountIntoDB(accountInfo.getUsername(), accountInfo.getCloudType(), accountInfo.getUserId());
			}
		}
	}

	/**
	 * Builds today's midnight from the current Calendar using the YEAR, MONTH, DAY_OF_MONTH,
	 * HOUR_OF_DAY, MINUTE and SECOND field numbers, then checks whether the given date lies
	 * earlier. Yesterday at 23:59 counts as before; today at 00:00:01 does not.
	 */
	private boolean isBeforeToday(Date day)
	{
		Calendar todayCal = Calendar.getInstance();
		Calendar todayStart = Calendar.getInstance();
		todayStart.set(1, todayCal.get(1));
		todayStart.set(2, todayCal.get(2));
		todayStart.set(5, todayCal.get(5));
		todayStart.set(11, 0);
		todayStart.set(12, 0);
		todayStart.set(13, 0);
		Calendar other = Calendar.getInstance();
		other.setTime(day);
		return other.before(todayStart);
	}

	protected String doBackgroundWork(String params[])
	{
		cleanupHistory(null);
		return null;
	}

	@Override
	protected Object doInBackground(Object params[])
	{
		// The arguments passed to execute must form a String array for this cast to hold;
		// cleanupHistory ignores them.
		return doBackgroundWork((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result)
	{
	}

	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	final TopActivity topActivity;
}
