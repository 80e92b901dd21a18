/*
 * Performs a blocking HTTP GET against a URL held in the instance and records the outcome in
 * static fields that callers read afterward. A caller sets the URL with setRequest, setHttpString
 * or makeMainList, calls requestHttpDocument, then reads getHttpReturnCode and getResult.
 * RequestAsync follows this order on a background thread. The return code and message are static,
 * so all instances share them and the last request to finish decides what getHttpReturnCode
 * reports.
 */
package com.veltanor.smartqi.common;

import android.os.SystemClock;

import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class HttpRequest {

	public static int CONNECTIONTIMEOUT = 30000;
	public static int SOTIMEOUT 		= 30000;
	private static String returnCode = HttpErrorType.SUCCEED;
	private static String returnMsg = "";
	private static HttpRequest instance = null;
	
	private HttpClient mHttpClient;
	private HttpGet mHttpGet;
	private HttpResponse mHttpResponse;
	private HttpEntity mEntity;
	private Header[] mHeader;

	private static boolean isRunning = false;

	public static void setRunning(boolean run) {
		isRunning = run;
	}

	public static boolean isRunning() {
		return isRunning;
	}

	// process singleton
	public static HttpRequest getInstance() {
		if(instance == null) instance = new HttpRequest();
		return instance;
	}
	public static void destroy() {
	}
	
	private void requestHttp()
			throws UnknownHostException, SocketTimeoutException, Exception {

		returnMsg = "";

		// With no network the method sleeps 1.5 seconds and returns without touching returnCode or
		// mEntity, so both keep whatever an earlier call left. On a first call mEntity is still
		// null, and requestHttpDocument then throws into its generic handler.
		if (!Utility.isNetworkAvailable()) {
			SystemClock.sleep(1500);
		} else {
			HttpParams hp = new BasicHttpParams();

			// A non-zero changeTimeout replaces both the connect timeout and the read timeout;
			// zero means the 30-second static defaults apply.
			if(changeTimeout != 0)
				HttpConnectionParams.setConnectionTimeout(hp, changeTimeout);
			else
				HttpConnectionParams.setConnectionTimeout(hp, CONNECTIONTIMEOUT);

			if(changeTimeout != 0)
				HttpConnectionParams.setSoTimeout(hp, changeTimeout);
			else
				HttpConnectionParams.setSoTimeout(hp, SOTIMEOUT);

			mHttpClient = new DefaultHttpClient(hp);
			mHttpGet = new HttpGet(mHttpString);

			mHttpResponse = mHttpClient.execute(mHttpGet);
			StatusLine statusline = mHttpResponse.getStatusLine();
			// Prefixes the numeric status with "00": 200 becomes "00200" (HTTP_SUCCEED) and 500
			// becomes "00500" (SERVER_ERROR), so RequestAsync treats any status other than 200 as
			// a failure.
			returnCode = String.format("00%d",statusline.getStatusCode());
			mHeader = mHttpResponse.getAllHeaders();
			mEntity = mHttpResponse.getEntity();

			DebugSet.d("TAG","Request URL >> "+ mHttpString);
			DebugSet.d("TAG","returnCode >>>>> "+ returnCode);
		}
	}

	private int changeTimeout = 0;

	public int getChangeTimeout() {
		return changeTimeout;
	}

	public void setChangeTimeout(int changeTimeout) {
		this.changeTimeout = changeTimeout;
	}

	public static String getHttpReturnCode() {
		return returnCode;
	}

	public static String getReturnMsg() {
		return returnMsg;
	}

	public static void setHttpReturnCode(String returncode) {
		returnCode = returncode;
	}

	public static void setReturnMsg(String msg) {
		returnMsg = msg;
	}

	String resultData = "";

	/**
	 * On success resultData holds the body text. On any failure resultData is left unchanged, so
	 * getResult may still return an earlier body.
	 */
	public void requestHttpDocument() {

		// Unknown-host and timeout failures set their own codes, and any other failure sets
		// returnCode to "".
		try {

			requestHttp();
			// A null entity is turned into an exception so that it lands in the generic handler
			// rather than failing on getContent.
			if(mEntity == null) {
				throw new Exception();
			}			
			InputStream is = mEntity.getContent();
			resultData = Utility.inputStream2String(is);

		} catch (UnknownHostException e) { // server error
			returnCode = HttpErrorType.UNKNOWN_HOST_ERROR;
		} catch (SocketTimeoutException e) { // socket time out
			returnCode = HttpErrorType.SOCKET_TIME_OUT_ERROR;
		} catch (Exception e) {

			returnCode = "";
			e.printStackTrace();
		}
	}

	public String getResult() {
		return resultData;
	}

	/**
	 * Pairs key[i] with value[i]. Any exception, including one from a value array shorter than
	 * key, makes it return null instead of a partial string.
	 */
	private String makeJSONData(String[] key, String[] value) {
		String json = null;
		try {
			JSONObject jsonObject = new JSONObject();
			for (int i = 0; i < key.length; i++) {
				jsonObject.put(key[i], value[i]);
			}
			json = jsonObject.toString();
		}catch (Exception e) {	}
		return json;
	}

	public HttpRequest() {	mHttpString = ""; }
	private String mHttpString = "";
	public String getHttpString() {
		return mHttpString;
	}
	public void setHttpString(String httpString) {
		mHttpString = httpString;
	}



	public void setRequest(String request) {
		mHttpString = request;
		DebugSet.d("TAG","[HttpRequest::setRequest ] "+mHttpString);
	}

	public void makeMainList(String order) {

		// Builds the URL from SymbolFactory.SERVER_URL; for example, order "new" gives SERVER_URL
		// + "lists/new".
		mHttpString = SymbolFactory.SERVER_URL + "lists/" + order;

	}



}
