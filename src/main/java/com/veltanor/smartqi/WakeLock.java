/*
 * Keeps one static lock. Releasing it clears the field, so a repeated release does nothing.
 */
package com.veltanor.smartqi;

import android.os.PowerManager;

/**
 * The CPU wake lock held while a push message is shown.
 */
public class WakeLock {
	private static PowerManager.WakeLock sCpuWakeLock;

	public static void releaseCpuLock() {
		if (sCpuWakeLock != null) {
			sCpuWakeLock.release();
			sCpuWakeLock = null;
		}
	}
}
