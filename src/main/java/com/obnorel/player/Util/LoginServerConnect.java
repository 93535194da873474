package com.obnorel.player.Util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.obnorel.player.service.aidl.ILiveManager;
import com.obnorel.player.service.aidl.IServiceConnectAdapter;

/**
 * Logs the service connection; the binder passed in is not stored.
 */
public class LoginServerConnect implements ServiceConnection {

	private static String TAG = "LoginServerConnect";
	private IServiceConnectAdapter mServerConnect;

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Log.v(TAG, "serviceConnection");
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	/**
	 * Returns null when the remote call throws RemoteException; mServerConnect is never assigned
	 * here, so this throws NullPointerException unless it is set.
	 */
	public ILiveManager getLiveManager() {
		ILiveManager mLiveManager = null;
		try {
			mLiveManager = mServerConnect.getLiveManager();
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}
		return mLiveManager;
	}

}
