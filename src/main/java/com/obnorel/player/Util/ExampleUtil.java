package com.obnorel.player.Util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the push service's app key from the manifest's meta-data.
 */
public class ExampleUtil {

	public static final String KEY_APP_KEY = "JPUSH_APPKEY";

	/**
	 * The app key, or null when the manifest has none.
	 */
	public static String getAppKey(Context context) {
		try {
			// Without GET_META_DATA, metaData stays null.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				// getString gives null when the key is absent or its value is not a string.
				return info.metaData.getString(KEY_APP_KEY);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
