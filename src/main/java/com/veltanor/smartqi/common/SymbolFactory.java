/*
 * Holds the base server URL that request builders put in front of endpoint paths.
 */
package com.veltanor.smartqi.common;

public class SymbolFactory {
	
	public static String TEST_SERVER 		= "https://api.example/json/";
	public static String REAL_SERVER 		= "https://api.example/json/";

	public static String SERVER_URL = REAL_SERVER;
}
