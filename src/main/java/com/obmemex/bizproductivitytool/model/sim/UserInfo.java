/*
 * Holds the values of one user_info row. UserInfoDao fills it from a cursor in parseUserInfo and
 * reads it back in toContentValues.
 */
package com.obmemex.bizproductivitytool.model.sim;

import java.util.Date;

public class UserInfo {
	public UserInfo() {

	}

	private String userId;

	public void setLatestDate(Date latestDate) {
		this.latestDate = latestDate;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Holds the table's account_id key. setAccountId and getAccountId read and write this field,
	 * so the two names refer to the same value.
	 */
	private long userInfoId;

	public void setAccountId(long accountId) {
		this.userInfoId = accountId;
	}

	private String cloudType;
	private String username;
	private Date latestDate;

	/**
	 * The id stays 0 here; UserInfoDao.insertAndGetId drops it anyway and returns the key SQLite
	 * assigns.
	 */
	public UserInfo(String cloudType, String username, String userId, Date lastModifyDate) {
		this.cloudType = cloudType;
		this.username = username;
		this.userId = userId;
		this.latestDate = lastModifyDate;
	}

	public String getUserId() {
		return userId;
	}

	public long getAccountId() {
		return userInfoId;
	}

	public void setCloudType(String cloudType) {
		this.cloudType = cloudType;
	}

	public String getCloudType() {
		return cloudType;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public Date getLatestDate() {
		return latestDate;
	}

	@Override
	public String toString() {
		return "AccountInfo [accountID=" + userInfoId + ", cloudType=" + cloudType + ", username=" + username
				+ " latestModifyDate = " + latestDate + "]";
	}

}
