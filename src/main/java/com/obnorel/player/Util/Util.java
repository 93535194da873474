package com.obnorel.player.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.obnorel.player.service.NativeVideo;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Small shared helpers: host name lookup, preferences, vibration, fling direction and the
 * drawables handed to the native renderer.
 */
public class Util {

	private static final String KEY_MUTE = "mute";
	private static final String KEY_REMOTE_MUTE = "remote_mute";

	/**
	 * Bitmaps decoded for the native renderer, kept until recleMap so each drawable is decoded once
	 * for all cells.
	 */
	private static final Map<Integer, Bitmap> sBitmaps = new HashMap<Integer, Bitmap>();

	/**
	 * The address of a host name as text, or null when it is blank or cannot be resolved.
	 */
	public static String getDomainToIP(String domain) {
		// Null or blank input returns null without a lookup.
		if (domain == null || domain.trim().isEmpty()) {
			return null;
		}
		try {
			// getByName may block on a DNS query. Any failure gives null.
			return InetAddress.getByName(domain).getHostAddress();
		} catch (Exception e) {
			return null;
		}
	}

	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static int getIntToPreference(Context context, String key, int defValue) {
		return getPreferences(context).getInt(key, defValue);
	}

	public static void saveIntToPreference(Context context, String key, int value) {
		// commit writes synchronously before returning.
		getPreferences(context).edit().putInt(key, value).commit();
	}

	public static boolean getMuteToPreference(Context context) {
		return getPreferences(context).getBoolean(KEY_MUTE, false);
	}

	public static boolean getRemoteMuteToPreference(Context context) {
		return getPreferences(context).getBoolean(KEY_REMOTE_MUTE, false);
	}

	public static void vibrate(Context context, long milliseconds) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(milliseconds);
		}
	}

	/**
	 * The direction from start to end as a PTZ command of Constants: one of eight 45 degree
	 * sectors, screen y pointing down; PTZ_CMD_STOP when the points are the same.
	 */
	public static int getDirection(Point start, Point end) {
		int dx = end.x - start.x;
		// Screen y grows downward, so dy is flipped to make up positive for atan2.
		int dy = start.y - end.y;
		if (dx == 0 && dy == 0) {
			return Constants.PTZ_CMD_STOP;
		}
		double angle = Math.toDegrees(Math.atan2(dy, dx));
		// Adding 360 keeps the value positive for atan2's range of -180 to 180, and 22.5 centres
		// each sector on its direction. At 0 degrees, 382.5 / 45 floors to 8, and 8 % 8 gives 0
		// (RIGHT). At -30 degrees, 352.5 / 45 floors to 7 (RIGHT_DOWN).
		int sector = (int) Math.floor((angle + 360 + 22.5) / 45) % 8;
		// The order must follow counter-clockwise sectors, starting at 0 degrees.
		int[] commands = { Constants.PTZ_CMD_RIGHT, Constants.PTZ_CMD_RIGHT_UP, Constants.PTZ_CMD_UP,
				Constants.PTZ_CMD_LEFT_UP, Constants.PTZ_CMD_LEFT, Constants.PTZ_CMD_LEFT_DOWN,
				Constants.PTZ_CMD_DOWN, Constants.PTZ_CMD_RIGHT_DOWN };
		return commands[sector];
	}

	/**
	 * Hands the pixels of a drawable to the native renderer of cell index, as texture slot.
	 */
	public static void setNioBufferFromReId(int index, Context context, int resId, int slot) {
		// The cache is keyed by resource id. A drawable that fails to decode is never cached and
		// sends nothing.
		Bitmap bitmap = sBitmaps.get(resId);
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			if (bitmap == null) {
				return;
			}
			sBitmaps.put(resId, bitmap);
		}
		// The exact byte count of the pixels: a 64x64 ARGB_8888 bitmap has 256 row bytes, giving
		// 16384.
		int size = bitmap.getRowBytes() * bitmap.getHeight();
		ByteBuffer buffer = ByteBuffer.allocateDirect(size);
		bitmap.copyPixelsToBuffer(buffer);
		// copyPixelsToBuffer advances the position, so the buffer is rewound before it is handed
		// over.
		buffer.rewind();
		NativeVideo.setNioBuffer(buffer, size);
		NativeVideo.setBmpTextureID(index, slot, bitmap.getWidth());
	}

	/**
	 * Recycles the bitmaps decoded by setNioBufferFromReId.
	 */
	public static void recleMap() {
		for (Bitmap bitmap : sBitmaps.values()) {
			bitmap.recycle();
		}
		// Clearing the map makes the next setNioBufferFromReId decode again instead of handing
		// over a recycled bitmap.
		sBitmaps.clear();
	}
}
