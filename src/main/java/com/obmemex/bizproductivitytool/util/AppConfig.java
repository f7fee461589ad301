/*
 * Holds the app-wide settings as static members: feature switches, key material read by
 * CBCCryptoServices, and the base addresses the endpoint strings are built from. All values are
 * set once, in declaration order, when the class is first loaded, so each derived URL keeps its
 * base address as it stood at that moment. Several bases and keys come from JVM system properties
 * with a built-in default, so a launch can override them without code changes. The class is
 * abstract and has only static members, so callers use it without creating instances.
 */
package com.obmemex.bizproductivitytool.util;

import android.net.Uri;

public abstract class AppConfig {

	/**
	 * The switches are final Boolean constants with literal initialisers, so they are fixed for
	 * the build and never null when unboxed.
	 */
	public static final Boolean enableLogging = false;
	public static final Boolean enableMockData = false;
	public static final Boolean enableTestServer = false;
	public static final Boolean enableSslPinning = true;
	/**
	 * Unlike the switches around it, useDevServer is not final and can be changed at run time, but
	 * nothing in this class reads it, so changing it leaves every URL below as it is.
	 */
	public static Boolean useDevServer = false;
	public static final Boolean enableAnalytics = false;
	public static final Boolean enableCrashReport = false;
	public static final Boolean enableDemoMode = false;

	/**
	 * appName is mutable, so an assignment made elsewhere is seen by every later reader.
	 */
	public static String appName = "smartline";

	// The app's own 16-byte AES key and IV for stored credentials (CBCCryptoServices).
	public static String cbcEncryptKey = System.getProperty("bpt.cbcKey", "bpt-local-key-01");
	public static String cbcIvParameter = System.getProperty("bpt.cbcIv", "bpt-local-iv-001");
	// The app's own 16-byte AES key (AesCipherUtil: portal ecid, stored eFax passwords).
	public static String aesKey = System.getProperty("bpt.aesKey", "bpt-local-aes-01");

	// The operator portal (subscriber and cloud profiles, usage events, pages).
	public static String portalBaseUrl = System.getProperty("bpt.portal", "https://localhost:8443");
	/**
	 * Parsed once at class load; Uri instances are immutable, so all callers can share this one.
	 */
	public static final Uri homepageUri = Uri.parse("http://homepage.example");
	/**
	 * serverBaseUrl is not final, but each endpoint below copies its value during class
	 * initialisation, so assigning a new base later leaves all of them on the old host. It must
	 * stay declared above them because static fields initialise top to bottom.
	 */
	public static String serverBaseUrl = "https://server.example:7002";

	/**
	 * Each entry appends the servlet path and an action query parameter to the base. For example,
	 * loginUrl ends in /ifmcServices_v2/ifmcServlet?action=reqLogin4. The non-final entries can be
	 * reassigned one at a time without affecting the others.
	 */
	public static String loginUrl = serverBaseUrl + "/ifmcServices_v2/ifmcServlet?action=reqLogin4";
	public static String activatePhoneUrl = serverBaseUrl + "/ifmcServices_v2/ifmcServlet?action=actPhone4";
	public static String retrieveProfileUrl = serverBaseUrl + "/ifmcServices_v2/ifmcServlet?action=retrvProfile4";
	public static String retrieveProfileV5Url = serverBaseUrl + "/ifmcServices_v2/ifmcServlet?action=retrvProfile5";
	public static String updatePasswordUrl = serverBaseUrl + "/ifmcServices_v2/ifmcServlet?action=updatePassword4";
	public static String sharedCallAppearanceUrl = serverBaseUrl + "/ifmcServices_v2/ifmcServlet?action=sharedCallAppearance4";
	public static String callForwardUrl = serverBaseUrl + "/ifmcServices_v2/ifmcServlet?action=callFwd4";
	public static String simRingCriteriaUrl = serverBaseUrl + "/ifmcServices_v2/ifmcServlet?action=simRingPersonalModifyCriteria4";
	public static String simRingWhiteListUrl = serverBaseUrl + "/ifmcServices_v2/ifmcServlet?action=simRingPersonalModifyWhiteList4";
	public static String simRingDeleteCriteriaUrl = serverBaseUrl + "/ifmcServices_v2/ifmcServlet?action=simRingPersonalDeleteCriteria";
	public static String setCsBizCategoryUrl = serverBaseUrl + "/ifmcServices_v2/ifmcServlet?action=setCSBizCategory4";
	public static String aliasListUrl = serverBaseUrl + "/ifmcServices_v2/ifmcServlet?action=userAddAliasList4";
	public static String voiceManagementUrl = serverBaseUrl + "/ifmcServices_v2/ifmcServlet?action=userModifyVoiceManagement4";
	public static String setMobileNumberUrl = serverBaseUrl +"/ifmcServices_v2/ifmcServlet?action=setMobileNumber4";
	public static String callPolicyUrl = serverBaseUrl + "/ifmcServices_v2/ifmcServlet?action=userCallProcessingModifyPolicy";
	public static String bwPasswordUrl = serverBaseUrl + "/ifmcServices_v2/ifmcServlet?action=setBwPassword";
	public static String sipCredentialsUrl = serverBaseUrl + "/ifmcServices_v2/ifmcServlet?action=modifySipCredentials";
	/**
	 * Most endpoints from here on are final, so they cannot be swapped at run time even though the
	 * base they were built from can.
	 */
	public static final String smsUrl = serverBaseUrl + "/ifmcServices_v2/ifmcSMS";
	public static final String callForwardV2Url = serverBaseUrl + "/ifmcServices_v2/ifmcServlet?action=callFwd2";
	/**
	 * These four names hold the same string, so each of them reaches the same address.
	 */
	public static final String serviceProvisioningUrl = serverBaseUrl + "/ifmcSP/IfmcServiceProvisioning";
	public static final String serviceProvisioningBackupUrl =serverBaseUrl +"/ifmcSP/IfmcServiceProvisioning";
	public static final String serviceProvisioningStatusUrl = serverBaseUrl + "/ifmcSP/IfmcServiceProvisioning";
	public static final String serviceProvisioningSyncUrl = serverBaseUrl + "/ifmcSP/IfmcServiceProvisioning";
	public static final String dialUrl = serverBaseUrl + "/ifmcServices_v2/ifmcServlet?action=dial";
	public static final String callHoldUrl = serverBaseUrl + "/ifmcServices_v2/ifmcServlet?action=callHold";
	public static final String callTalkUrl = serverBaseUrl + "/ifmcServices_v2/ifmcServlet?action=callTalk";
	public static final String callDeleteUrl = serverBaseUrl + "/ifmcServices_v2/ifmcServlet?action=callDel";
	public static final String confStartUrl = serverBaseUrl + "/ifmcServices_v2/ifmcServlet?action=confStart";
	public static final String confAddPartUrl = serverBaseUrl + "/ifmcServices_v2/ifmcServlet?action=confAddPart";
	public static final String confHoldUrl = serverBaseUrl + "/ifmcServices_v2/ifmcServlet?action=confHold";
	public static final String confTalkUrl = serverBaseUrl + "/ifmcServices_v2/ifmcServlet?action=confTalk";
	public static final String confDeleteUrl = serverBaseUrl + "/ifmcServices_v2/ifmcServlet?action=confDel";
	public static final String confDeletePartUrl = serverBaseUrl + "/ifmcServices_v2/ifmcServlet?action=confDelPart";
	public static final String activateLineFeatureUrl =serverBaseUrl +"/ifmcServices_v2/ifmcServlet?action=activateLineFeature4";
	public static final String deactivateLineFeatureUrl =serverBaseUrl +"/ifmcServices_v2/ifmcServlet?action=deactivateLineFeature4";
	public static final String queryLineFeatureUrl =serverBaseUrl +"/ifmcServices_v2/ifmcServlet?action=queryLineFeature4";
	public static final String setFeatureGroupUrl =serverBaseUrl +"/ifmcServices_v2/ifmcServlet?action=setFeatureGroup4";
	public static final String getUserRequestUrl = serverBaseUrl +"/ifmcServices_v2/ifmcServlet?action=getUserRequest";
	public static final String modifyUserLanguageUrl = serverBaseUrl +"/ifmcServices_v2/ifmcServlet?action=modifyUserLanguageRequest";
	public static final String forgetPasswordUrl = serverBaseUrl + "/ifmcServices_v2/ForgetPassword";
	public static final String getVoiceManagementUrl = serverBaseUrl +"/ifmcServices_v2/ifmcServlet?action=getUserVoiceManagementRequest";
	public static final String setIdapStatusUrl = serverBaseUrl +"/ifmcServices_v2/ifmcServlet?action=setIDAPStatus";
	public static final String mobileCheckUrl = serverBaseUrl +"/mobileCheck/proxy/proxy_mobilecheck";
	/**
	 * updateUserProfileUrl is again non-final, unlike its neighbours.
	 */
	public static String updateUserProfileUrl = serverBaseUrl + "/ifmcServices_v2/ifmcServlet?action=updateUserProfile";

	//Start eFax value =================
	public static String efaxServerBaseUrl = System.getProperty("bpt.efaxServer", "http://localhost:7001");
	// The push-registration server (the code's push.example:8080); the eFax stand-in answers it.
	public static String pushServerBaseUrl = System.getProperty("bpt.pushServer", efaxServerBaseUrl);
	/**
	 * The eFax endpoints and pushServerBaseUrl's default are fixed to efaxServerBaseUrl as it
	 * stood at class load. The bpt.efaxServer property therefore has to be set before anything
	 * first touches AppConfig for it to reach these URLs.
	 */
	public static final String getEfaxPersonalServiceUrl = efaxServerBaseUrl + "/eFaxMobileServiceWAR/restful/ldap/getEfaxPersonalServiceByUserLoginId";
	public static final String saveEfaxPersonalServiceUrl = efaxServerBaseUrl + "/eFaxMobileServiceWAR/restful/ldap/saveEfaxPersonalServiceUserUpdate";
	public static final String fileUploadUrl = efaxServerBaseUrl + "/FileUpload2FtpServerWAR/rest/file/upload";
	public static final String sendFaxUrl = efaxServerBaseUrl + "/eFaxMobileServiceWAR/restful/ldap/sendFax";
	public static final String emailForwardUrl = efaxServerBaseUrl + "/EmailWAR/rest/email/forward";
	//End eFax value =================

	// dial codes built from a URI-encoded "#"
	public static final String encodedHash = Uri.encode("#");
	/**
	 * Uri.encode turns the hash into %23, so this code becomes %23%2321%23 and the others follow
	 * the same pattern. Inside a URI, the encoded hashes are not taken as the start of a fragment.
	 */
	public static final String unconditionalForwardCode = encodedHash + encodedHash + "21" + encodedHash;
	public static final String hideCallerIdCode = encodedHash + encodedHash + "67" + encodedHash;
	public static final String noAnswerForwardCode = encodedHash + encodedHash + "61" + encodedHash;
	public static final String unreachableForwardCode = encodedHash + encodedHash + "62" + encodedHash;
}
