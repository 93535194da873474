package com.obnorel.player;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Default handler for uncaught exceptions: writes a report file under the crash folder, then hands
 * the exception on to the handler that was installed before. Saved reports are posted to the
 * upload address later and removed once the post succeeded.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";

	/**
	 * System property that points the upload at another address than UPLOAD_URL.
	 */
	public static final String UPLOAD_URL_PROPERTY = "obnorel.crash.upload_url";
	public static final String REPORT_SUFFIX = ".log";

	private static final CrashHandler INSTANCE = new CrashHandler();

	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping the call when this handler is already installed keeps the earlier handler on a
		// repeated init, so uncaughtException never hands the exception to itself.
		if (current != this) {
			mDefaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The report is written before handing on, because the handler handed on may end the
		// process.
		saveReport(thread, ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * Writes time, device and stack trace to a new file under the crash folder; null on failure.
	 */
	public File saveReport(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		long now = System.currentTimeMillis();
		String report = "time=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(now))
				+ "\nversion=" + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")"
				+ "\ndevice=" + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
				+ "\nthread=" + thread.getName() + "\n\n" + trace;
		// The name holds the crash time in milliseconds: a crash at 12345 ms is saved as
		// crash-12345.log.
		File file = new File(ObnorelApplication.getCrashPath(), "crash-" + now + REPORT_SUFFIX);
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(report.getBytes("UTF-8"));
			return file;
		} catch (IOException e) {
			Log.e(TAG, "saveReport", e);
			return null;
		}
	}

	/**
	 * Posts each saved report and deletes the ones the server accepted.
	 */
	public void sendPreviousReportsToServer() {
		File[] reports = new File(ObnorelApplication.getCrashPath()).listFiles();
		// listFiles gives null when the folder is missing or cannot be read, and then there is
		// nothing to send.
		if (reports == null) {
			return;
		}
		// The property is read on every call, so it can be changed while the app runs.
		String url = System.getProperty(UPLOAD_URL_PROPERTY, ObnorelApplication.UPLOAD_URL);
		for (File report : reports) {
			// Only names ending in REPORT_SUFFIX are posted. A file is deleted only after a 2xx
			// reply, so a failed post is tried again on the next call.
			if (report.getName().endsWith(REPORT_SUFFIX) && postReport(url, report)) {
				report.delete();
			}
		}
	}

	private boolean postReport(String url, File report) {
		HttpURLConnection connection = null;
		try {
			byte[] body = Files.readAllBytes(report.toPath());
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
			connection.setRequestProperty("X-Report-Name", report.getName());
			// The fixed length is the file size, so Content-Length is sent and the body is
			// streamed without being buffered.
			connection.setFixedLengthStreamingMode(body.length);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body);
			}
			int code = connection.getResponseCode();
			// Any 2xx counts as accepted. A 3xx, 4xx or 5xx reply keeps the file.
			return code >= 200 && code < 300;
		} catch (IOException e) {
			// This also covers a failed file read, a malformed URL and a timeout; each one keeps
			// the file.
			Log.w(TAG, "postReport " + report.getName() + ": " + e);
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
