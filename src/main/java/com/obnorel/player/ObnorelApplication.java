/*
 * Sets the app up when its process starts. It records the heap limit, builds the storage folder
 * tree, installs the crash handler and schedules a single upload of earlier crash reports. It then
 * starts push messaging. The static path getters build on rootPath, which detectFile sets, so they
 * point under the app folder only after onCreate has run. Before that, rootPath is empty and
 * getImagePath returns "/image". getPhotoOriginal keeps each decoded bitmap in a soft-reference
 * cache keyed by its file path.
 */
package com.obnorel.player;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ObnorelApplication extends Application {

	public static final String IMAGE_PATH = "image";
	public static final String CAPTURE_PATH = "capture";
	public static final String CRASH_PATH = "crash";
	public static final String LOG_PATH = "log";
	
	public static final String APP_PATH = "ktplayer";//默认文件夹
	
	public static final int MIN_MEMORY = 64;//最小内存为64M
	private static final String TAG = "ObnorelApplication";
	public static final int MESSSAGE_NOTIFY = 1;

	public static int memClass;//虚拟机内存
	public static String[] PATH_FILE = {IMAGE_PATH,CAPTURE_PATH,CRASH_PATH,LOG_PATH};

	public static String rootPath = "";
	public static final String FILE_SPLIT = "/";//文件分割符，用于创建文件夹
	
	public Map<String, SoftReference<Bitmap>> mPhotoOriginalCache = new HashMap<String, SoftReference<Bitmap>>();

	//网络获取地址
	public static final String UPLOAD_URL = "http://crash-reports.example/depotapp/upload/";
	
	//sdk 是否只有GlView视频实现
	public static final boolean IS_ONLY_GLVIEW = true;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.v(TAG, "onCreate");

		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// This is the per-app heap limit in megabytes, the same unit as MIN_MEMORY.
		memClass = am.getMemoryClass();

		detectFile();

		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);
		Timer timer = new Timer();
		// The 20000 ms delay runs the upload once, on the Timer's own background thread, about 20
		// seconds after startup.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				crashHandler.sendPreviousReportsToServer();
			}

		}, 20000);
		
		//极光推送
		JPushInterface.init(this);
	}

	/**
	 * Creates the app folder and its four subfolders when they are missing. For example, with
	 * external storage at /sdcard, rootPath becomes /sdcard/ktplayer and the folders are
	 * /sdcard/ktplayer/image, capture, crash and log. Results of mkdirs are not checked.
	 */
	public void detectFile() {
		File rootFile = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + FILE_SPLIT + APP_PATH);
		rootPath = rootFile.getAbsolutePath();
		if (!rootFile.exists()) {
			rootFile.mkdirs();
		}
		for (int i = 0; i < PATH_FILE.length; i++) {
			File imageFile = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + FILE_SPLIT + APP_PATH + FILE_SPLIT
					+ PATH_FILE[i]);
			if (!imageFile.exists()) {
				imageFile.mkdirs();
			}
		}
	}

	public static String getImagePath() {
		return rootPath + FILE_SPLIT + IMAGE_PATH;
	}

	public static String getCapturePath() {
		return rootPath + FILE_SPLIT + CAPTURE_PATH;
	}

	public static String getCrashPath() {
		return rootPath + FILE_SPLIT + CRASH_PATH;
	}

	public static String getLogPath() {
		return rootPath + FILE_SPLIT + LOG_PATH;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

	}

	/**
	 * Walks every running service and returns true at the first one whose class name is
	 * VideoService, the class Constants.SERVICE_INTENT targets. It returns false when none
	 * matches.
	 */
	public static boolean isServiceRunning(Context mContext) {
		ActivityManager manager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.obnorel.player.service.VideoService"
					.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A cache hit is returned only while its soft reference still holds an unrecycled bitmap.
	 * Otherwise the stale entry is dropped and the file is decoded again.
	 */
	public Bitmap getPhotoOriginal(String abPath) {
		Bitmap bmp = null;

		if (mPhotoOriginalCache.containsKey(abPath)) {
			SoftReference<Bitmap> ref = mPhotoOriginalCache.get(abPath);
			if (ref.get() != null && !ref.get().isRecycled()) {
				bmp = ref.get();
				return bmp;
			} else {
				mPhotoOriginalCache.remove(abPath);
			}
		}
		InputStream ins = null;
		// A missing file, an image that will not decode or any other exception gives null and
		// caches nothing, so the next call reads the file again.
		try {
			ins = new FileInputStream(new File(abPath));
			bmp = BitmapFactory.decodeStream(ins);
			if (null == bmp) {
				throw new FileNotFoundException(abPath + "is not find");
			} else {
				mPhotoOriginalCache.put(abPath, new SoftReference<Bitmap>(bmp));
			}
		} catch (Exception e) {
			bmp = null;
		} finally {
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
				}
			}
		}

		return bmp;
	}
}
