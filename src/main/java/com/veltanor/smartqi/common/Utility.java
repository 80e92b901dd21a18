/*
 * Static helpers that check for a connected network through the application's ConnectivityManager
 * and read a whole stream into a UTF-8 string.
 */
package com.veltanor.smartqi.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.veltanor.smartqi.ApplicationData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utility {

	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) ApplicationData.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as unavailable.
		return ni != null && ni.isConnected();
	}

	public static String inputStream2String(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int read;
		while ((read = is.read(buffer)) != -1)
			bos.write(buffer, 0, read);
		// The method closes the stream itself after the last read.
		is.close();
		// Decoding happens once at the end, so multibyte characters split across 1024-byte reads
		// come out whole.
		return bos.toString("UTF-8");
	}
}
