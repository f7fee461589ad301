/*
 * Holds one read-only row for an account list, built in one of two ways: a plain entry from a
 * title and a logo resource number, or a full account entry with an id, account name, cloud type,
 * on/off flag, subtitle and extra text. Values are set only through the two constructors and read
 * back through getters.
 */
package com.obmemex.bizproductivitytool.beans;

public class AccountItem {
	
	private String title;
	private boolean isAcc;
	private int cloudLogo;
	private long accountId;
	private String account;
	private String cloudType;
	private boolean isOn;
	private String subtitle;
	private String extra;
	
	/**
	 * Plain-entry form: the account fields get neutral defaults (id 0, empty strings, extra "0",
	 * off), and subtitle stays null.
	 */
	public AccountItem(String title, boolean isAcc, int cloudLogo) {
		super();
		this.title = title;
		this.isAcc = isAcc;
		this.cloudLogo = cloudLogo;
		this.accountId = 0;
		this.account = "";
		this.cloudType = "";
		this.extra = "0";
		this.isOn = false;
	}

	public AccountItem(String title, boolean isAcc, long accountId, String account, String cloudType, boolean isOn, String subtitle, String extra) {
		super();
		this.title = title;
		this.isAcc = isAcc;
		this.accountId = accountId;
		this.account = account;
		this.isOn = isOn;
		this.subtitle = subtitle;
		this.extra = extra;
		
		this.cloudType = cloudType;
		
		// Full entries take no logo argument, so cloudLogo is fixed at -1 for them.
		this.cloudLogo = -1;
	}

	public String getExtra() {
		return extra;
	}

	public String getTitle() {
		return title;
	}

	public boolean isAcc() {
		return isAcc;
	}

	public int getCloudLogo() {
		return cloudLogo;
	}

	public long getAccountId() {
		return accountId;
	}

	public String getAccount() {
		return account;
	}

	public String getCloudType() {
		return cloudType;
	}

	public boolean isOn() {
		return isOn;
	}
	
	public String getSubtitle() {
		return subtitle;
	}

	@Override
	public String toString() {
		return "AccountItem [title=" + title + ", isAcc=" + isAcc
				+ ", cloudLogo=" + cloudLogo + ", accountId=" + accountId
				+ ", account=" + account + ", isOn=" + isOn + ", cloudType="
				+ cloudType + "]";
	}
	
}
