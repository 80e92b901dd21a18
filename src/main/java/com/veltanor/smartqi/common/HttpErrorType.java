/*
 * Defines five-character result codes shared by the networking code and turns a code into a
 * message string. Codes built from an HTTP status follow the "00" plus status pattern that
 * HttpRequest produces, so a 404 response becomes "00404" and matches NOT_FOUND. The other
 * constants mark local outcomes such as an unresolved host or a socket timeout.
 */
package com.veltanor.smartqi.common;

public class HttpErrorType {

	public final static String SUCCEED			= "00000";
	public final static String HTTP_SUCCEED		= "00200";
	public final static String HTTP_STATUS_ERROR = "00001";
	public final static String BAD_REQUEST		= "00400";		//장애 접속 관련
	public final static String UNAUTHORIZED		= "00401";
	public final static String NOT_FOUND		= "00404";
	public final static String UNKNOWN_HOST_ERROR= "00443";
	public final static String SOCKET_TIME_OUT_ERROR = "00444";
	public final static String SERVER_ERROR		= "00500";		//장애 접속 관련
	
	/**
	 * Compares with equals on the constant, so a null resCode falls to the last branch. SUCCEED,
	 * HTTP_SUCCEED, HTTP_STATUS_ERROR, UNAUTHORIZED and any unlisted code all get the final
	 * default text, which is the same literal as the socket-timeout text.
	 */
	public static String getMessage(String resCode) {
		String msg;

		if (BAD_REQUEST.equals(resCode)) {
			msg = "Server \u5360\uc3d9\uc619\uccad \u5360\uc3d9\uc619\u5360\uc3d9\uc619 \u5360\uc309\ub2c8\ub310\uc619.";
		} else if (NOT_FOUND.equals(resCode)) {
			msg = "\u5360\uc3d9\uc619\u5360\uc3d9\uc619\u5360\uc3d9\uc619\u5360\uc3d9\uc619 \u5360\uc2ed\ub310\uc619 \u5360\uc3d9\uc619 \u5360\uc2e4\ub310\uc619 \u5360\uc3d9\uc619\u5360\uc3d9\uc619\u5360\uc3d9\uc619 \u5360\uc3d9\uc619\uccad \u5360\uc3d9\uc619\u5360\uc3d9\uc619 \u5360\uc309\ub2c8\ub310\uc619.";
		}else if (UNKNOWN_HOST_ERROR.equals(resCode)) {
			msg = "Server \u5360\uc3d9\uc619\uccad \u5360\uc3d9\uc619\u5360\uc3d9\uc619 \u5360\uc309\ub2c8\ub310\uc619.";
		} else if (SOCKET_TIME_OUT_ERROR.equals(resCode)) {
			msg = "\u5360\uc3d9\uc619\ud2b8\u5360\uc3d9\uc619\ud06c \u5360\uc3d9\uc619\u5360\uc3d9\uc619\u5360\uc3d9\uc619 \ud655\u5360\uc3d9\uc619 \u5360\uc3d9\uc619\u5360\uc30d\uc1fd\uc619\u5360\uc3d9\uc619.";
		} else if (SERVER_ERROR.equals(resCode)) {
			msg = "\u5360\uc3d9\uc619\u5360\uc3d9\uc619 \u5360\uc3d9\uc619\u5360\uc3d9\uc619 \u5360\uc309\ub2c8\ub310\uc619.";
		} else {
			msg = "\u5360\uc3d9\uc619\ud2b8\u5360\uc3d9\uc619\ud06c \u5360\uc3d9\uc619\u5360\uc3d9\uc619\u5360\uc3d9\uc619 \ud655\u5360\uc3d9\uc619 \u5360\uc3d9\uc619\u5360\uc30d\uc1fd\uc619\u5360\uc3d9\uc619.";
		}
		
		return msg;
	}
}
