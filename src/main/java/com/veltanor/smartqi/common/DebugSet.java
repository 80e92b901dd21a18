/*
 * Forwards to Log.d only when BuildConfig.DEBUG is true, so release builds write nothing.
 */
package com.veltanor.smartqi.common;

import android.util.Log;

import com.veltanor.smartqi.BuildConfig;

/**
 * Debug logging that only writes in a debug build.
 */
public class DebugSet {
	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.d(tag, msg);
	}
}
