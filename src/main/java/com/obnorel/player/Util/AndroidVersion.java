/*
 * Static checks comparing the running platform's API level with fixed version codes.
 */
package com.obnorel.player.Util;

import android.os.Build;

/**
 * Platform version checks.
 */
public class AndroidVersion {

	public static boolean isHoneycombMr2OrHigher() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
	}
}
