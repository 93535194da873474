package com.obnorel.player;

import android.app.Activity;
import android.util.Log;
import android.widget.TextView;

import java.io.DataOutputStream;

/**
 * Runs shell text through su; the process handle is static, so one shared instance is tracked.
 */
public class CommandManager extends Activity {
	private static final String TAG = "CommandManager";
	static Process process = null;

	/**
	 * 
	 * @param command
	 * 			shell 脚本命令
	 * 
	 * @param text
	 * 			未使用
	 * 
	 * @return 命令执行成功返回true
	 */
	public static boolean RootCommand(String command, TextView text) {
		// The command and an explicit exit go to the su shell's stdin, then waitFor blocks until
		// the shell ends; only an exit status of 0 counts as success.
		DataOutputStream dos = null;
		try {
			Log.v(TAG, "process");
			process = Runtime.getRuntime().exec("su");
			dos = new DataOutputStream(process.getOutputStream());
			dos.writeBytes(command + "\n");
			dos.writeBytes("exit\n");
			dos.flush();
			if (process.waitFor() != 0) {
				return false;
			}
		} catch (Exception e) {
			// Any failure, including a missing su binary, reports false; the text argument is
			// never touched.
			Log.d("*** DEBUG ***", "ROOT REE" + e.getMessage());
			return false;
		} finally {
			try {
				if (dos != null) {
					dos.close();
				}
				// If exec itself threw, process may still be null or the previous one, and any
				// exception here is swallowed.
				process.destroy();
			} catch (Exception e) {
			}
		}
		Log.d("*** DEBUG ***", "Root SUC ");
		return true;
	}

	/**
	 * Throws NullPointerException if RootCommand has never run.
	 */
	public static void close() {
		process.destroy();
	}

}
