/*
 * Wraps the user DAO to store, find, date-stamp, clear and remove cloud account records.
 */
package com.obmemex.bizproductivitytool.database;

import android.content.Context;

import com.obmemex.bizproductivitytool.dao.UserInfoDao;
import com.obmemex.bizproductivitytool.model.sim.UserInfo;
import com.obmemex.bizproductivitytool.util.Logger;

import java.util.Date;

/**
 * Business logic for accessing data in Data manager layer
 */

public class UserItemListService {

	protected Context context;
	protected UserInfoDao accountDao;

	public UserItemListService(Context context){
		this.context = context;

		accountDao = new UserInfoDao(context);
	}



	/**
	 * Returns 0 without inserting when name or cloudType is null or empty. Otherwise it stores the
	 * record stamped with the current time and returns the DAO's new id.
	 */
	public long saveAccountIntoDB(String name, String cloudType, String cloudUserId){
		Logger.logWarningWithTag("BizProductivityTools", "UserItemListService, saveAccountIntoDB, started, " +
				"username=" +name+ ",cloudType=" + cloudType);
		long id = 0;

		if( name != null && name.length() != 0 && cloudType != null && cloudType.length() != 0){

			UserInfo account = new UserInfo(cloudType, name, cloudUserId
					,new Date());

			id = accountDao.insertAndGetId(account);
			Logger.logDebugWithTag("BizProductivityTools", "UserItemListService, saveAccountIntoDB, accountId = " +id);
		}

		return id;
	}

	public UserInfo getUserByUserId(String userId){
		Logger.logWarningWithTag("BizProductivityTools", "UserItemListService, getUserByUserId, started");
		UserInfo account = accountDao.findByUserId(userId);
		return account;
	}

	/**
	 * Clearing is left entirely to the DAO's createUserTable call.
	 */
	public void clearAccounts() {
		accountDao.createUserTable();
	}

	/**
	 * Keyed by the numeric id that saveAccountIntoDB returns, while lookup and delete use the
	 * cloud user id string.
	 */
	public void changeUserLatestDate(long accountId, Date lastDate) {
		Logger.logWarningWithTag("BizProductivityTools",
				"UserItemListService, changeUserLatestDate, started, accountId = "
						+ accountId);
		accountDao.changeUserLatestDate((long)accountId, lastDate);
	}

	public void deleteUserByUserId(String userId) {
		Logger.logWarningWithTag("BizProductivityTools",
				"UserItemListService, deleteUserByUserId, started");
		accountDao.removeByUserId(userId);
	}

}
