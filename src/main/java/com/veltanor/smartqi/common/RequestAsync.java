/*
 * Runs an HttpRequest on an AsyncTask background thread and passes the outcome to an
 * IRequestResult on the UI thread, setting HttpRequest's static running flag around the work.
 * setHttpRequest must be called before execute, because doInBackground uses that request directly.
 */
package com.veltanor.smartqi.common;

import android.app.Activity;
import android.os.AsyncTask;

public class RequestAsync extends AsyncTask<String, Object, Object> {

	Activity parent;
	String resCode, resMsg;
	IRequestResult iResult;
	HttpRequest httpRequest;

	public RequestAsync(Activity parent, IRequestResult iResult) {
		this.parent = parent;
		this.iResult = iResult;
	}

	public RequestAsync(Activity parent, IRequestResult iResult, boolean hideProgress) {
		this.parent = parent;
		this.iResult = iResult;
	}

	public void setHttpRequest(HttpRequest httprequest) {
		httpRequest = httprequest;
	}

	@Override
	protected void onPreExecute() {
		HttpRequest.setRunning(true);
	}

	@Override
	protected Object doInBackground(String... params) {

		httpRequest.requestHttpDocument();
		resCode = HttpRequest.getHttpReturnCode();
		// Any code other than "00200" cancels the task, so onCancelled, not onPostExecute,
		// delivers requestOnError. On success the body is published so that requestOnSuccess runs
		// on the UI thread.
		if (!resCode.equals(HttpErrorType.HTTP_SUCCEED)) {
			resMsg = HttpErrorType.getMessage(resCode);
			cancel(false);

		} else {
			String result = httpRequest.getResult();
			publishProgress(result);
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Object... values) {

		String result = (String) values[0];
		if (resCode.equals(HttpErrorType.HTTP_SUCCEED)) {
			HttpRequest.setRunning(false);
			iResult.requestOnSuccess(result);

		} else {
			resMsg = HttpErrorType.getMessage(resCode) + "\n- " + resCode;
			cancel(false);
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		HttpRequest.setRunning(false);
	}

	@Override
	protected void onCancelled() {
		HttpRequest.setRunning(false);
		iResult.requestOnError(resCode, resMsg);
	}
}
