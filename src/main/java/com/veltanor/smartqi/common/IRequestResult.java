/*
 * Callback pair through which RequestAsync delivers either a response body or an error code with
 * its message.
 */
package com.veltanor.smartqi.common;

public interface IRequestResult {
	void requestOnSuccess(String result);
	void requestOnError(String resCode, String resMsg);
}
