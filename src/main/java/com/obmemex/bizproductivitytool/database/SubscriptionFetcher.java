/*
 * Asks the portal server for the subscriber record tied to a phone number and mirrors the answer
 * into shared preferences. The phone number gets a fixed suffix and is encrypted with
 * AesCipherUtil. It is sent as the ecid query parameter over HTTPS, and AccountProfileHandler
 * parses the XML reply into a ContactDetails. Depending on the parsed alias and user id, the
 * stored eFax login data is replaced or cleared, the eFax folder may be wiped, and an auto login
 * may start. The returned code and account type pair is also fed to ConnectionValidator.
 */
package com.obmemex.bizproductivitytool.database;

import com.obmemex.bizproductivitytool.util.AppConfig;

import android.content.Context;
import android.content.SharedPreferences;

import com.obmemex.bizproductivitytool.ConnectionValidator;
import com.obmemex.bizproductivitytool.beans.ContactDetails;
import com.obmemex.bizproductivitytool.parser.AccountProfileHandler;
import com.obmemex.bizproductivitytool.prefs.PreferenceStore;
import com.obmemex.bizproductivitytool.util.AesCipherUtil;
import com.obmemex.bizproductivitytool.util.HttpRequestClient;
import com.obmemex.bizproductivitytool.util.HttpsClient;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.StorageUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SubscriptionFetcher {

	private Context context;

	/**
	 * Holds the request URL built by the last fetchSubscriber call.
	 */
	private String url;

	public SubscriptionFetcher(Context context) {
		this.context = context;
	}

	/**
	 * Returns {code, accountType}. When the fetch returns null or any step of fetching or parsing
	 * throws, it returns {"1", ""} early, and preferences and customer type are left unchanged.
	 */
	public String[] fetchSubscriber(String phoneNum) {
		Logger.logWarningWithTag("BizProductivityTools", "send message start");

		ContactDetails eFaxSubscriber = null;

		if (phoneNum != null) {
			Logger.logDebugWithTag("BizProductivityTools", "*****encry imsi");

			// The suffix is appended before encryption, so the server receives the encrypted phone
			// number plus suffix.
			String updatedId = phoneNum + "_MobileOffice";
			String encrypted = null;
			encrypted = AesCipherUtil.encrypt(updatedId);

			// ecid = encrypted customer id
			url = AppConfig.portalBaseUrl + "/moffice/efax/api?ecid=" + encrypted;

			Logger.logDebugWithTag("BizProductivityTools", "*****URL STRING**\t\t@" + url);

			// get data from server -- start

			eFaxSubscriber = new ContactDetails();

			// choose parser
			AccountProfileHandler parser = new AccountProfileHandler(eFaxSubscriber);

			try {
				String strHttpsResonse = null;

				// Fetched with the named certificate file. A null result is treated as an
				// unreachable server.
				strHttpsResonse = HttpsClient.fetchHttpsText(url, context, "moffice.cer");

				if (strHttpsResonse != null) {
					SAXParserFactory factory = SAXParserFactory.newInstance();
					factory.setNamespaceAware(true);
					SAXParser saxParser = factory.newSAXParser();
					XMLReader xmlReader = saxParser.getXMLReader();
					try {
						// External entities are switched off before parsing. If the parser rejects
						// these features, parsing still goes ahead with its defaults.
						xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
						xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (SAXException e) {
						// features not supported by this parser
					}
					xmlReader.setContentHandler(parser);

					InputSource is = new InputSource(new BufferedReader(new InputStreamReader(
							new ByteArrayInputStream(strHttpsResonse.getBytes("UTF-8")))));
					// Parsing fills eFaxSubscriber through the handler it was wrapped in above.
					xmlReader.parse(is);
				} else {
					// keep stored account data when the server could not be reached
					return new String[] { "1", "" };
				}
			} catch (Exception e) {
				e.printStackTrace();
				// keep stored account data when the server data could not be read
				return new String[] { "1", "" };
			}

			Logger.logDebug(" subscriber :" + eFaxSubscriber);

		} else {
			// With no phone number nothing is requested and eFaxSubscriber stays null, so the
			// stored login data is cleared below.
			Logger.logDebugWithTag("BizProductivityTools", "imsi is null");
		}

		// save data in resource -- start
		SharedPreferences preferences = context.getSharedPreferences("com.obmemex.mobile.agentphone", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		// These defaults are returned unless the subscriber has both an alias and an account type.
		String accountType = "";
		String code = "1";

		if (eFaxSubscriber != null) {
			// Only alias "0" can keep login data. Any other alias, including null, blanks it in
			// the else branch.
			if (eFaxSubscriber.getAlias() != null && eFaxSubscriber.getAlias().equals("0")) {
				// efax number changed: remove the stored files

				SharedPreferences preferencesFax = context.getSharedPreferences("com.obmemex.mobile.agentphone.current.efax",
						Context.MODE_PRIVATE);
				String sharedEfax = preferencesFax.getString("efaxNumber", "");

				// The folder is wiped only when the stored and new numbers are both non-empty and
				// differ. Stored A with new B deletes it, while an empty stored value just records
				// B.
				if ((sharedEfax != null && !sharedEfax.equals("")) && (eFaxSubscriber.getEfax() != null && !eFaxSubscriber.getEfax().equals(""))
						&& !sharedEfax.equals(eFaxSubscriber.getEfax())) {

					StorageUtil.setAppContext(context);

					String rootFolderPath = StorageUtil.getEfaxRootPath();
					StorageUtil.deletePath(rootFolderPath);
				}

				// Kept in its own preferences file, which the next call reads to compare against.
				if (eFaxSubscriber.getEfax() != null && !eFaxSubscriber.getEfax().equals("")) {
					preferencesFax.edit().putString("efaxNumber", eFaxSubscriber.getEfax()).commit();
				}

				// A non-empty user id means the server sent credentials. They are written with
				// status active and committed before HttpRequestClient.login runs.
				if (eFaxSubscriber.getUserId() != null && !eFaxSubscriber.getUserId().equals("")) {
					editor.putString("LOGIN_ID", eFaxSubscriber.getUserId()); // userId
					editor.putString("PWD", eFaxSubscriber.getPassword()); // password
					editor.putString("MSISDN", eFaxSubscriber.getMsisdn());
					editor.putString("efaxNumber", eFaxSubscriber.getEfax()); // eFax Number
					editor.putString("faxType", eFaxSubscriber.getUserType()); // userType
					editor.putString("dailyQuota", eFaxSubscriber.getDailyQuota()); // dailyQuota
					editor.putString("monthlyQuota", eFaxSubscriber.getMonthlyQuota()); // monthlyQuota
					editor.putString("efaxStatus", "active");
					editor.commit();

					// efax auto login
					PreferenceStore prefStore = new PreferenceStore(context);
					HttpRequestClient.login(prefStore, context);

				} else {
					editor.putString("LOGIN_ID", ""); // userId
					editor.putString("PWD", ""); // password
					editor.putString("MSISDN", eFaxSubscriber.getMsisdn());
					editor.putString("efaxNumber", ""); // eFax Number
					editor.putString("faxType", ""); // userType
					editor.putString("dailyQuota", ""); // dailyQuota
					editor.putString("monthlyQuota", ""); // monthlyQuota

					editor.commit();
				}

				Logger.logDebug("eFaxSubscriber.getCode() :　" + eFaxSubscriber.getAlias() + " eFaxSubscriber.getAccountType() : "
						+ eFaxSubscriber.getAccountType());

			} else {
				editor.putString("LOGIN_ID", ""); // userId
				editor.putString("PWD", ""); // password
				editor.putString("MSISDN", "");
				editor.putString("efaxNumber", ""); // eFax Number
				editor.putString("faxType", ""); // userType
				editor.putString("dailyQuota", ""); // dailyQuota
				editor.putString("monthlyQuota", ""); // monthlyQuota
				editor.commit();
			}

			if (eFaxSubscriber.getAlias() != null && eFaxSubscriber.getAccountType() != null) {
				code = eFaxSubscriber.getAlias();
				accountType = eFaxSubscriber.getAccountType();
			}
		} else {
			// MSISDN is not written in this branch, so any earlier value stays.
			editor.putString("LOGIN_ID", ""); // userId
			editor.putString("PWD", ""); // password

			editor.putString("efaxNumber", ""); // eFax Number
			editor.putString("faxType", ""); // userType
			editor.putString("dailyQuota", ""); // dailyQuota
			editor.putString("monthlyQuota", ""); // monthlyQuota
			editor.commit();
		}

		ConnectionValidator validator = new ConnectionValidator(context);
		// Runs on every path that reaches here, with an empty account type when none was parsed.
		validator.applyCustomerType(accountType);

		String[] responses = new String[] { code, accountType };
		return responses;
	}

}
