/*
 * Talks to the cloud XML service over Apache HttpClient and keeps the login session in static
 * fields that every caller shares. Each request builds a fresh client and sends key/value
 * parameters either as a GET query string or as a UTF-8 form body. A 200 reply body is parsed with
 * SAX into the caller's MappingHandler, whose data is a ResponseHolder. sendWithRetry adds the sid
 * and channel parameters and, on an HTTP 401 or result code 50021, calls login and resends once;
 * sendAndCheck then turns a non-zero result code into an exception. login must succeed before
 * other calls carry a session id, and context must be set before the file methods run.
 */
package com.alrarex.bbiservice.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alrarex.bbiservice.model.BaseResponse;
import com.alrarex.bbiservice.model.ListResponse;
import com.alrarex.bbiservice.model.UserClass;
import com.alrarex.bbiservice.model.UserClassResponse;
import com.alrarex.bbiservice.model.UserInfo;
import com.alrarex.bbiservice.model.UserMetadata;
import com.alrarex.bbiservice.model.UserResponse;
import com.alrarex.bbiservice.service.errors.ServiceRecord;
import com.alrarex.bbiservice.util.Logger;
import com.obmemex.lib.xml.mapping.MappingHandler;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CloudService {
	/**
	 * Lazily created by getInstance; the constructor is private, so getInstance is the only way
	 * callers get an instance.
	 */
	public static CloudService instance = null;
	/**
	 * These three are static, so every instance and caller shares them; login fills all three, and
	 * loadUserInfo restores them from preferences and the user_info file.
	 */
	public static String sessionId = null;
	public static String username = null;
	public static String password = null;

	static public CloudService getInstance() {
		if (instance == null) {
			instance = new CloudService();
		}
		return instance;
	}

	/**
	 * Computed once, when the class loads, from CloudConfig.loadEnabled as it is at that moment:
	 * true picks the bpt.cloudHost property over https, false picks bpt.cloudTestHost over plain
	 * http, with localhost:8090 as the default for both. refreshServerUrls recomputes all three
	 * fields.
	 */
	public static String serverHost = CloudConfig.loadEnabled ? System.getProperty("bpt.cloudHost", "localhost:8090") : System.getProperty("bpt.cloudTestHost", "localhost:8090");
	public static String serverBaseUrl = (CloudConfig.loadEnabled ? "https://" : "http://") + serverHost;
	public static String serviceUrl = serverBaseUrl + "/cloud/xml";

	private CloudService() {

	}
	private void onLoginSuccess() {
	}
	/**
	 * Turns a flat key, value, key, value list into a query string that starts with & when the URL
	 * already holds a ? and with ? otherwise; values are URL-encoded, keys are not. Example:
	 * hasQueryString false and [act, list, n, 5] give ?act=list&n=5. An empty list gives an empty
	 * string, and the list must hold an even number of entries.
	 */
	private String buildQueryString(boolean hasQueryString, List data) {
		StringBuffer result = new StringBuffer();
		if (data.size() > 0) {
			if (hasQueryString) {
				result.append("&");
			} else {
				result.append("?");
			}
			for (int i = 0; i < data.size(); i += 2) {
				if (!(data.get(i) instanceof String)) {
					throw new RuntimeException( "Odd numbered parameters must be of type String at:" + i );
				}
				result.append(data.get(i));
				result.append("=");
				result.append(urlEncode(String.valueOf(data.get(i + 1))));
				result.append("&");
			}
			// Every pair appends a trailing &, so the last one is dropped here.
			if (result.charAt(result.length() - 1) == '&') {
				result.deleteCharAt(result.length() - 1);
			}
		}
		return result.toString();
	}

	/**
	 * Only this exact lower-case string selects GET in sendRequest; any other method string, such
	 * as post, sends a POST.
	 */
	private static final Object httpGetMethod = "get";

	/**
	 * The string passed in is the response body itself, parsed as XML text and fed to the handler;
	 * any parse failure is wrapped in ServiceRuntimeException carrying that text.
	 */
	private void parseXml(String url, ContentHandler aHandler) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(aHandler);
			reader.parse(new InputSource(new StringReader(url)));
		} catch (Exception e) {
			throw new ServiceRuntimeException(url, e);
		}
	}

	/**
	 * Used for the private metadata and user-info files and the preferences; it must be set before
	 * saveUserMetaData, loadUserMetaData or loadUserInfo run.
	 */
	public Context context;

	/**
	 * Must be called after CloudConfig.loadEnabled changes, since the static fields otherwise keep
	 * the host and scheme chosen at class load; login calls it after a username suffix flips the
	 * flag.
	 */
	public static void refreshServerUrls() {
		serverHost = CloudConfig.loadEnabled ? System.getProperty("bpt.cloudHost", "localhost:8090") : System.getProperty("bpt.cloudTestHost", "localhost:8090");
		serverBaseUrl = (CloudConfig.loadEnabled ? "https://" : "http://") + serverHost;
		serviceUrl = serverBaseUrl + "/cloud/xml";
	}

	/**
	 * Sends one request and fills aRequest from the XML reply; it neither adds the session id nor
	 * checks result codes, which sendWithRetry and sendAndCheck do.
	 */
	public void sendRequest(MappingHandler aRequest, String aHttpMethod, String aServiceUrl, List aParameters) {
		HttpClient httpClient = createHttpClient();
		HttpUriRequest httpUriRequest = null;
		if (httpGetMethod.equals(aHttpMethod)) {
			// For GET the parameters become a query string appended to the URL, joined with & if
			// the URL already has a ?.
			String queryString = buildQueryString(aServiceUrl.contains("?"), aParameters);
			String url = aServiceUrl + queryString;
			httpUriRequest = new HttpGet(url);
		} else {
			HttpPost httpPost = new HttpPost(aServiceUrl);
			httpUriRequest = httpPost;
			HttpEntity httpEntity = null;
			try {
				// For POST the same pairs become a UTF-8 form-encoded body.
				List nameValuePairs = toNameValuePairs(aParameters);
				httpEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
			} catch (UnsupportedEncodingException ueex) {
				throw new RuntimeException("encoding failed?", ueex);
			}
			
			try {
				httpEntity.getContent().toString();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			httpPost.setEntity(httpEntity);
		}
		httpUriRequest.addHeader("Accept-Charset", "UTF-8");
		try {
			HttpResponse response = httpClient.execute(httpUriRequest);
			StatusLine status = response.getStatusLine();
			int httpStatusCode = status.getStatusCode();
			// The body is read before the status check so that a non-200 reply carries its text in
			// HttpStatusException.
			String httpResult = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (httpStatusCode != 200) {
				throw new HttpStatusException(httpStatusCode, httpResult);
			}

			parseXml(httpResult, aRequest);
		} catch (HttpStatusException hsex) {
			throw hsex;
		} catch (ClientProtocolException cpex) {
			throw new ServiceException2(cpex);
		} catch (IOException ioex) {
			throw new ServiceException2(ioex);
		} catch (ServiceRuntimeException sre) {
			throw sre;
		} catch (Exception ex) {
			// any other failure is reported to the caller
			throw new ServiceRuntimeException(aServiceUrl, ex);
		} finally {
			// Each call gets its own client from createHttpClient, so shutting down its connection
			// manager here frees that client's connection whatever the outcome.
			httpClient.getConnectionManager().shutdown();
		}
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * Appends sid and channel=android to the caller's list, so that list grows by four entries on
	 * every call and should not be reused. A 401 is treated as a session error; any other HTTP
	 * status is rethrown.
	 */
	public void sendWithRetry(MappingHandler aRequest, String aHttpMethod, String aServiceUrl, ArrayList aParameters) throws ServiceRecord, ServiceException, ServiceResultException {
		boolean sessionError = false;
		aParameters.add("sid");
		aParameters.add(sessionId);
		aParameters.add("channel");
		aParameters.add("android");
		try {
			sendRequest(aRequest, aHttpMethod, aServiceUrl, aParameters);
		} catch (HttpStatusException hsex) {
			if (hsex.httpStatusCode == 401) {
				sessionError = true;
			} else {
				throw hsex;
			}
		}
		// aRequest.data must be a ResponseHolder whose payload the handler fills while parsing.
		BaseResponse response = ((ResponseHolder) aRequest.data).payload;

		// on HTTP 401 or status 50021, log in again with the stored credentials and resend with the new sid
		if ((sessionError || response.status.resultCode == 50021)
				&& !password.equals("000000")) {
			// login replaces the static sessionId; the holder is reset so the second reply parses
			// into a fresh payload, and at most one resend is made.
			login(username, password);
			((ResponseHolder) aRequest.data).reset();
			// The list now ends with sid, value, channel, android, so size minus 3 is the sid
			// value: a list [act, x] grows to six entries and index 3 holds it.
			aParameters.set(aParameters.size() - 3, sessionId);
			sendRequest(aRequest, aHttpMethod, aServiceUrl, aParameters);
		}
	}

	/**
	 * Maps a non-zero result code to an exception: 50002 to ServiceException, 50004 to
	 * ServiceRecord and any other code to ServiceException3; a code of zero returns normally.
	 */
	public void sendAndCheck(MappingHandler aRequest, String aHttpMethod, String aServiceUrl, ArrayList aParameters) throws ServiceException3 {
		sendWithRetry(aRequest, aHttpMethod, aServiceUrl, aParameters);
		BaseResponse response = ((ResponseHolder) aRequest.data).payload;

		if (response.status.resultCode != 0) {
			if(response.status.resultCode == 50002)
		    	throw new ServiceException(response.status.resultCode, response.status.message);
		    else if(response.status.resultCode == 50004)
		    	throw new ServiceRecord(response.status.resultCode, response.status.message);
		    else 
		    	throw new ServiceException3(response.status.resultCode, response.status.message);
		}
	}

	/**
	 * items.get(1) is the value of the first key/value pair; it picks the SpaceApi whose request
	 * handler parses the reply into a ListResponse held by rh.
	 */
	public ListResponse executeCommand(ArrayList items) throws ServiceException3 {
		ResponseHolder rh = new ResponseHolder(new ListResponse());
		SpaceApi act = ItemType.forType((String) items.get(1));
		sendAndCheck(act.newRequest(rh), "post", serviceUrl, items);
		return (ListResponse) rh.payload;
	}

	/**
	 * For commands whose reply only carries a status; the BaseResponse is checked by sendAndCheck
	 * and then dropped.
	 */
	public void postCommand(ArrayList items)
			throws ServiceException3 {
		ResponseHolder rh = new ResponseHolder(new BaseResponse());
		sendAndCheck(SpaceApi.instance.newRequest(rh), "post", serviceUrl, items);
	}

	/**
	 * Same even-length key/value layout as buildQueryString; values are turned into strings with
	 * String.valueOf but left unencoded, since UrlEncodedFormEntity encodes them.
	 */
	protected List toNameValuePairs(List aListToBeConverted) {
		List<NameValuePair> result = new ArrayList<NameValuePair>();
		for (int i = 0; i < aListToBeConverted.size(); i += 2) {
			if (!(aListToBeConverted.get(i) instanceof String)) {
				throw new RuntimeException( "Odd numbered parameters must be of type String" );
			}
			result.add(new BasicNameValuePair(String
					.valueOf(aListToBeConverted.get(i)), String
					.valueOf(aListToBeConverted.get(i + 1))));
		}
		return result;
	}

	/**
	 * Checked encoding errors are rethrown unchecked; Java always supports UTF-8, so this branch
	 * is not expected to run.
	 */
	protected String urlEncode(String aString) {
		try {
			return URLEncoder.encode(aString, "UTF-8");
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * This method and the two below it build an act pair plus their arguments and send them
	 * through postCommand, so the session id is added and one re-login resend can happen.
	 */
	public void updateItem(String path, String name) throws ServiceException3 {

		ArrayList params = new ArrayList();
		params.add("act");
		params.add("updateitem");
		params.add("path");
		params.add(path);
		params.add("name");
		params.add(name);
		postCommand(params);
	}

	public void createFolder(String path) throws ServiceException3 {
		ArrayList params = new ArrayList();
		params.add("act");
		params.add("createfolder");
		params.add("path");
		params.add(path);
		postCommand(params);
	}

	public void deleteItem(String path) throws ServiceException3 {
		ArrayList params = new ArrayList();
		params.add("act");
		params.add("deleteitem");
		params.add("path");
		params.add(path);
		postCommand(params);
	}

	/**
	 * Sends through sendRequest directly rather than sendWithRetry, so a failed login never
	 * triggers another login; the session id and user are stored only when the reply succeeds.
	 */
	public void login(String username, String password) throws ServiceRecord, ServiceException, ServiceResultException {
		Logger.infoWithTag("SpaceService", "username=" + username);

		ResponseHolder rh = new ResponseHolder(new UserResponse());
		MappingHandler request = UserMapping.instance2.api.createHandler();

		request.data = rh;

		// A @uat suffix switches to the test host over plain http and a @service.example suffix
		// switches to the main host over https; either suffix is stripped before sending.
		boolean holkme = false;
		if (username.endsWith("@uat")) {
			holkme = true;
			CloudConfig.loadEnabled = false;
			username = username.replace("@uat", "");
		} else if (username.endsWith("@service.example")) {
			holkme = true;
			CloudConfig.loadEnabled = true;
			username = username.replace("@service.example", "");
		}

		if (holkme) {
			refreshServerUrls();
			if (!username.matches("^(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w{2,3}){1,3})$")) {
				username += "@service.example";
			}
		}
		List parameters = Arrays.asList("channel", "android", "act", "authen",
				"email", username, "password", password);
		sendRequest(request, "post", serviceUrl, parameters);

		// Success needs both a successful status and a non-blank links.self, which becomes the
		// session id; otherwise the result code picks the exception, and only 50002 stores the
		// username before throwing.
		if (!rh.payload.status.isSuccess() || !org.apache.commons.lang3.StringUtils.isNotBlank(((UserResponse) rh.payload).links.self)) {
			Logger.infoWithTag("SpaceService", " *** hkt login fail ");
			if(((UserResponse) rh.payload).status.resultCode == 50002) {
				this.username = username;
		    	throw new ServiceException(((UserResponse) rh.payload).status.resultCode, ((UserResponse) rh.payload).status.message);
		    } else if(((UserResponse) rh.payload).status.resultCode == 50004)
		    	throw new ServiceRecord(((UserResponse) rh.payload).status.resultCode, ((UserResponse) rh.payload).status.message);
		    else 
		    	throw new ServiceResultException(((UserResponse) rh.payload).status.resultCode, ((UserResponse) rh.payload).status.message);
		}

			// sessionId, username and password are static, so the new session is visible to every
			// caller and to later resends in sendWithRetry.
			this.sessionId = ((UserResponse) rh.payload).links.self;
			this.userInfo = ((UserResponse) rh.payload).user;
			this.username = username;
			this.password = password;
		Logger.infoWithTag("SpaceService", " *** hkt login success ");
		onLoginSuccess();
	}

	/**
	 * Filled by login, fetchUserSummary, loadUserInfo or loadUserMetaData; they stay null until
	 * one of those succeeds.
	 */
	public UserInfo userInfo;
	public UserMetadata userMetaData;
	public UserClass userSummary;

	/**
	 * Posts act=usersummary, takes the metadata and user from the reply, writes the metadata to
	 * the private file and then keeps the user class; failures while saving are only logged.
	 */
	public UserClassResponse fetchUserSummary() throws ServiceException3 {
		ResponseHolder rh = new ResponseHolder(new UserClassResponse());
		MappingHandler glMetaData = UserMetadataParser.INSTANCE.newRequest(rh);
		ArrayList params = new ArrayList();
		params.add("act");
		params.add("usersummary");
		sendAndCheck(glMetaData, "post", serviceUrl, params);

		userMetaData = ((UserClassResponse) rh.payload).metadata;
		userInfo = ((UserClassResponse) rh.payload).user;
		saveUserMetaData();
		userSummary = ((UserClassResponse) rh.payload).userClass;

		return ((UserClassResponse) rh.payload);
	}

	/**
	 * Builds a new client for each request with one connection, HTTP/1.1, UTF-8 content,
	 * expect-continue, and connect and read timeouts of 15000 ms; the caller must shut down its
	 * connection manager.
	 */
	public HttpClient
	createHttpClient () {
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpProtocolParams.setUseExpectContinue(params, true);

		ClientConnectionManager cm = new SingleClientConnManager(params,
				schemeRegistry);
		DefaultHttpClient defaultHttpClient = new DefaultHttpClient(cm, params);
		defaultHttpClient.getParams().setParameter("http.useragent",
				"NETVIGATOR_SPACE_ANDROID_CLIENT");
		defaultHttpClient.getParams().setIntParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
		defaultHttpClient.getParams().setIntParameter(
				CoreConnectionPNames.SO_TIMEOUT, 15000);
		return defaultHttpClient;
	}

	/**
	 * Writes userMetaData to a private app file with Java serialization; any failure, including a
	 * null context, is only logged.
	 */
	public void saveUserMetaData() {
		FileOutputStream fos;
		try {
			fos = context.openFileOutput("user_meta_data", Context.MODE_PRIVATE);
			ObjectOutputStream os;
			os = new ObjectOutputStream(fos);
			os.writeObject( userMetaData );
			os.close();
		} catch (Exception e1) {
			Log.w( "CLOUD_APP", "saveUserMetaData error", e1 );
		}
	}

	/**
	 * Reads back what saveUserMetaData wrote; on any failure userMetaData keeps its current value.
	 */
	public void loadUserMetaData() {
		FileInputStream fis;
		try {
			ObjectInputStream is;
			fis = context.openFileInput( "user_meta_data" );
			is = new ObjectInputStream( fis );
			userMetaData = (UserMetadata) is.readObject();
			is.close();
		} catch (Exception e) {
			Log.w( "CLOUD_APP", "loadUserMetaData error", e );
		}
	}

	/**
	 * Credentials come from preferences, with empty strings as defaults; then the user_info file
	 * must hold a String session id followed by a UserInfo, in that order. A failure after the
	 * preferences read leaves username and password already replaced.
	 */
	public void loadUserInfo() {
		try {
			SharedPreferences sp = context.getSharedPreferences("com.alrarex.cloudstorage", Context.MODE_PRIVATE);
			username = sp.getString("username", "");
			password = sp.getString("password", "");

			FileInputStream fis;
			ObjectInputStream is;
			fis = context.openFileInput( "user_info" );
			is = new ObjectInputStream( fis );
			sessionId = (String) is.readObject();
			userInfo = (UserInfo) is.readObject();
			is.close();
		} catch (Exception e) {
			Log.w( "CLOUD_APP", "loadUserInfo error", e );
		}
	}

	/**
	 * itemPath must already carry a query string, since the size, square, sid and channel pairs
	 * are appended with & only; the sid is the current static session id.
	 */
	public byte[] fetchThumbnail(String itemPath, String sizeString) {
		String urlString = itemPath + "&s=" + sizeString + "&square=true" 
				+ "&sid=" + sessionId + "&channel=" + "android";
		return postForBytes(urlString);
	}

	/**
	 * POSTs with no body and returns the raw reply bytes; a non-200 status throws
	 * HttpStatusException naming the URL, and network errors become ServiceException2. This path
	 * makes no resend or re-login.
	 */
	public byte[] postForBytes(String url) {
		HttpClient httpClient = createHttpClient();
		HttpPost httpPost = new HttpPost(url);
		try {
		HttpResponse response = httpClient.execute(httpPost);
		HttpEntity resultEntity = response.getEntity();
		StatusLine status = response.getStatusLine();
		int httpStatusCode = status.getStatusCode();
		byte[] result = EntityUtils.toByteArray(resultEntity);
		if (httpStatusCode != 200) {
			throw new HttpStatusException(httpStatusCode, "url:" + url);
		}
		return result;
		} catch (ClientProtocolException cpex) {
			throw new ServiceException2(cpex);
		} catch (IOException ioe) {
			throw new ServiceException2(ioe);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
}
