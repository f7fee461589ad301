/*
 * Reads and writes the app's settings in one SharedPreferences file opened in private mode (0).
 * Getters return a fixed default when a key is absent. Three secret values are passed through
 * AesCipherUtil.decrypt when the stored text is long enough and are otherwise returned as stored.
 * Setters write one key and commit.
 */
package com.obmemex.bizproductivitytool.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.obmemex.bizproductivitytool.util.AesCipherUtil;

public class PreferenceStore {
	Context context;
	SharedPreferences preferences;

	public PreferenceStore(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences(
				"com.obmemex.mobile.agentphone", 0);
	}

	public String getFaxType() {
		return preferences.getString("faxType", "");
	}

	public void setHaveVMNoti(String haveVMNoti) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("haveVMNoti", haveVMNoti);
		// commit blocks until the write finishes and returns whether it succeeded; that result is
		// not used here.
		editor.commit();
	}

	public String getDailyQuota() {
		return preferences.getString("dailyQuota", "");
	}

	public void setHaveFaxNoti(String haveFaxNoti) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("haveFaxNoti", haveFaxNoti);
		editor.commit();
	}

	public String getMonthlyQuota() {
		return preferences.getString("monthlyQuota", "");
	}

	public String getLoginId() {
		return preferences.getString("LOGIN_ID", "");
	}

	// values longer than 20 characters are stored encrypted
	public String getPassword() {
		// A stored "abc" (3 characters) is returned unchanged; only strings of 21 or more
		// characters go through decrypt.
		if (preferences.getString("PWD", "").length() > 20)
			return AesCipherUtil.decrypt(preferences.getString("PWD", ""));
		else
			return preferences.getString("PWD", "");
	}
	
	
	public String getIsLogin() {
		return preferences.getString("IS_LOGIN", "");
	}

	public String getEfaxEmail() {
		// Unlike most getters here, a missing key reads as "NA" rather than an empty string.
		return preferences.getString("efaxEmail", "NA");
	}

	public String getEfaxEmailPassword() {
		if (preferences.getString("efaxEmailPw", "").length() > 20)
			return AesCipherUtil.decrypt(preferences.getString("efaxEmailPw", ""));
		else
			return preferences.getString("efaxEmailPw", "");
	}

	public String getHaveFaxNoti() {
		// The flag is text; a missing key reads as "FALSE".
		return preferences.getString("haveFaxNoti", "FALSE");
	}

	public String getEfaxStatus() {
		// A missing key reads as "disactive", not as an empty string.
		return preferences.getString("efaxStatus", "disactive");
	}

	public String getEfaxNumber() {
		return preferences.getString("efaxNumber", "");
	}

	public String getEmailboxMail() {
		return preferences.getString("emailboxMail", "");
	}

	public String getEmailboxPassword() {
		if (preferences.getString("emailboxPassword", "").length() > 20) {
			return AesCipherUtil.decrypt(preferences.getString("emailboxPassword", ""));
		} else {
			return preferences.getString("emailboxPassword", "");
		}
	}

	public String getEmailboxServer() {
		return preferences.getString("emailboxServer", "");
	}
}
