package com.obnorel.player.Util;

import android.graphics.Bitmap;
import android.util.Log;

import com.obnorel.player.ObnorelApplication;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Saves the current GL frame as a PNG under the image folder; runs on the GL thread.
 */
public class ScreenShots {
	private static final String TAG = "ScreenShots";

	public static void SavePNG(int x, int y, int w, int h, String name, GL10 gl) {
		int[] pixels = new int[w * h];
		IntBuffer buffer = IntBuffer.wrap(pixels);
		// The int buffer holds one pixel per entry, w * h in all, read as RGBA bytes.
		gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
		// GL rows run bottom up and hold RGBA bytes; Bitmap wants top-down ARGB ints.
		int[] argb = new int[w * h];
		for (int row = 0; row < h; row++) {
			for (int col = 0; col < w; col++) {
				int pixel = pixels[row * w + col];
				// On little-endian devices each int reads as ABGR. Swapping bytes 0 and 2 turns
				// 0xFF0000FF into 0xFFFF0000, and alpha and green stay in place.
				int blue = (pixel >> 16) & 0xff;
				int red = pixel & 0xff;
				// GL row 0 is the bottom, so it lands in bitmap row h - 1.
				argb[(h - row - 1) * w + col] = (pixel & 0xff00ff00) | (red << 16) | blue;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
		String path = ObnorelApplication.getImagePath() + "/" + name;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Log.e(TAG, "SavePNG " + path, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			// The bitmap is recycled in finally, so its memory is freed after a failed write too.
			bitmap.recycle();
		}
	}
}
