/*
 * Holds the values of one account_info row: cloud type, username, password, user id, default flag
 * and the row's account id. It carries these values between code and the table and checks none of
 * them.
 */
package com.obmemex.bizproductivitytool.model.sim;

public class AccountInfo {
	public AccountInfo(){
	
	};
	
	/**
	 * accountId is left at 0 here and is set separately with setAccountId.
	 */
	public AccountInfo(String cloudType, String username, String password, String userId, boolean isDefault) {
		this.cloudType = cloudType;
		this.username = username;
		this.password = password;
		this.isDefault = isDefault;
		this.userId = userId;
	};
	
	public String getUserId() {
		return userId;
	}

	private long accountId;
	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	private String userId;
	public void setUserId(String userId) {
		this.userId = userId;
	}

	private String cloudType;
	private String username;
	private String password;
	private boolean isDefault;
	
	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public long getAccountId() {
		return accountId;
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

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}

	public boolean isDefault() {
		return isDefault;
	}

	@Override
	public String toString() {
		// Prints every field except userId.
		return "AccountInfo [accountID=" + accountId + ", cloudType=" + cloudType + ", username=" + username + ", password=" + password + ", isDefault="+ isDefault + "]";
	}

}
