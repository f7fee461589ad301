/*
 * Carries one user's login and account data as plain strings, with key and value inherited from
 * BaseEntry. Each setter replaces its field outright, and every field stays null until its setter
 * is called.
 */
package com.obmemex.bizproductivitytool.beans;

public class ContactDetails extends BaseEntry {

	private String msisdn;
	private String userId;
	private String password;
	private String efax;
	private String userType;
	private String accountType;
	/**
	 * The quotas are held as text exactly as set; nothing here parses or checks them.
	 */
	private String dailyQuota;
	private String monthlyQuota;
	private String deviceId;
	private String alias;

	public String getAlias() {
		return alias;
	}

	public String getDailyQuota() {
		return dailyQuota;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getMonthlyQuota() {
		return monthlyQuota;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setDailyQuota(String dailyQuota) {
		this.dailyQuota = dailyQuota;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public void setMonthlyQuota(String monthlyQuota) {
		this.monthlyQuota = monthlyQuota;
	}

	public String getUserId() {
		return userId;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getPassword() {
		return password;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public String getEfax() {
		return efax;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserType() {
		return userType;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setEfax(String efax) {
		this.efax = efax;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	/**
	 * Builds a semicolon-separated summary of eight fields, leaving out deviceId and alias; an
	 * unset field prints as "null".
	 */
	@Override
	public String toString() {
		return "msisdn: " + this.msisdn + "; userid:" + this.userId
				+ "; password: " + this.password + "; efax: " + this.efax
				+ "; usertype: " + this.userType + "; accountType: "
				+ this.accountType + "; daily quota: " + this.dailyQuota
				+ "; monthly quota: " + this.monthlyQuota;
	}
}
