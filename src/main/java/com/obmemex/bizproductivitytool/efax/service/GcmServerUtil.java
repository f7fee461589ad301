/*
 * Sends the device's GCM token to the push server's register and unregister endpoints. Each call
 * builds a form with the token, the login id and password from PreferenceStore, and a fixed
 * application id. It posts the form through postRequest, which reads resultcode from the XML
 * reply. register retries I/O failures with a growing delay and records the outcome with
 * GCMRegistrar. unregister makes one attempt and marks the device as not registered whenever
 * postRequest returns without throwing.
 */
package com.obmemex.bizproductivitytool.efax.service;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.obmemex.bizproductivitytool.prefs.PreferenceStore;
import com.obmemex.bizproductivitytool.util.AppConfig;
import com.obmemex.bizproductivitytool.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Helper class used to register the device with the notification server.
 */
public final class GcmServerUtil {

	/**
	 * Shared across calls and used to randomize the first retry delay.
	 */
	private static final Random random = new Random();

	/**
	 * Registers the GCM token with the server.
	 */
	public static boolean register(Context context, String token) {
		Logger.logDebug("GCMServerUtil register start ...");
		Logger.logDebug("registering device (regId = " + token + ")");
		Map<String, String> params = new HashMap();

		PreferenceStore prefStore = new PreferenceStore(context);
		String gcmLoginId = prefStore.getLoginId();
		String gcmLoginPwd = prefStore.getPassword();

		String serverUrl = AppConfig.pushServerBaseUrl + "/nts/NotiProvider/ARegister";
		Logger.logDebug("serverUrl" + serverUrl);
		Logger.logDebug("gcmLoginEmail" + gcmLoginId);
		Logger.logDebug("gcmLoginPwd" + "******");
		Logger.logDebug("applicationidmobileoffice");
		params.put("token", token);
		params.put("email", gcmLoginId);
		params.put("password", gcmLoginPwd);
		params.put("applicationid", "mobileoffice");
		// The first delay is 1000 to 1999 ms and doubles after each failure. With 1500, the waits
		// are 1500 ms then 3000 ms, and the third failure returns false without waiting.
		long backoff = GcmServerUtil.random.nextInt(1000) + 1000;
		// Register the token on the server, retrying a couple of times.
		for (int i = 1; i <= 3; i++) {
			Logger.logDebug("Attempt #" + i + " to register");
			try {
				boolean resp = postRequest(serverUrl, params);
				// The outcome is stored with GCMRegistrar before returning, so a rejected token is
				// also recorded as not registered.
				GCMRegistrar.setRegisteredOnServer(context, resp);
				return resp;
			} catch (UnknownHostException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				// Retry on any other I/O error.
				Logger.logDebug("Failed to register on attempt " + e.getMessage());
				if (i == 3) {
					// Last attempt failed - give up.
					return false;
				}
				try {
					Logger.logDebug("Sleeping for " + backoff + " ms before retry");
					Thread.sleep(backoff);
				} catch (InterruptedException e1) {
					Logger.logDebug("Thread interrupted: abort remaining retries!");
					// Restores the interrupt flag so callers can still see it, then stops
					// retrying.
					Thread.currentThread().interrupt();
					return false;
				}
				// increase backoff exponentially
				backoff *= 2;

			}
		}
		// Needed for compilation only; every pass of the loop returns.
		return false;

	}

	/**
	 * Posts the map as a UTF-8 form. Returns true only for HTTP 200 with resultcode "0". Other
	 * statuses and protocol, encoding or parse errors give false. Other I/O errors are rethrown so
	 * register can retry them.
	 */
	public static boolean postRequest(String urlStr, Map map) throws IOException {
		InputStream is = null;
		try {
			HttpPost httpPost = new HttpPost(urlStr);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
				Map.Entry pairs = (Map.Entry) it.next();
				// Keys and values are cast to String, so the map must hold only strings.
				nameValuePairs.add(new BasicNameValuePair((String) pairs.getKey(), (String) pairs.getValue()));
			}

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = null;
			httpResponse = httpClient.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity httpEntity = httpResponse.getEntity();

				String xml = EntityUtils.toString(httpEntity);

				is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				try {
					// Doctype declarations are refused where the parser supports the feature,
					// which blocks entity declarations in the reply.
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException e) {
					// feature not supported by this parser
				}
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(is);
				doc.getDocumentElement().normalize();

				// Reads the text of the first resultcode and message elements in the reply.
				String resultCode = doc.getElementsByTagName("resultcode").item(0).getTextContent();
				String message = doc.getElementsByTagName("message").item(0).getTextContent();

				Logger.logDebug("XML Result Code: " + resultCode);
				Logger.logDebug("XML Message: " + message);

				if (resultCode.equals("0")) {
					return true;
				} else {
					return false;
				}

			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return false;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return false;
		} catch (SAXException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Closes the stream on every exit, including when an IOException is rethrown.
			if (is != null)
				is.close();
		}
		return false;

	}
		

	/**
	 * Unregisters the GCM token from the server.
	 */
	public static void unregister(Context context, String token) {
		Logger.logDebug("unregistering device (regId = " + token + ")");
		Map<String, String> params = new HashMap();

		PreferenceStore prefStore = new PreferenceStore(context);
		String gcmLoginId = prefStore.getLoginId();
		String gcmLoginPwd = prefStore.getPassword();
		String serverUrl = AppConfig.pushServerBaseUrl + "/nts/NotiProvider/AUnregister";

		Logger.logDebug("gcmLoginEmail" + gcmLoginId);
		Logger.logDebug("gcmLoginPwd" + "******");

		params.put("token", token);
		params.put("email", gcmLoginId);
		params.put("password", gcmLoginPwd);
		params.put("applicationid", "mobileoffice");

		long backoff = GcmServerUtil.random.nextInt(1000) + 1000;
		try {
			postRequest(serverUrl, params);
			// Runs only when postRequest returns, whatever it returned. An I/O error skips this
			// line and is ignored.
			GCMRegistrar.setRegisteredOnServer(context, false);

		} catch (IOException e) {
			// ignored
		}

	}

}
