package com.obnorel.player.Util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.obnorel.player.service.aidl.ILiveManager;
import com.obnorel.player.service.aidl.IServiceConnectAdapter;

/**
 * Keeps the service's binder when the connection comes up, so getLiveManager can reach the live
 * manager.
 */
public class LoginServerConnect implements ServiceConnection {

	private static String TAG = "LoginServerConnect";
	private IServiceConnectAdapter mServerConnect;

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Log.v(TAG, "serviceConnection");
		mServerConnect = IServiceConnectAdapter.Stub.asInterface(service);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	/**
	 * Returns null when the remote call throws RemoteException; call it only once the service is
	 * connected.
	 */
	public ILiveManager getLiveManager() {
		ILiveManager liveManager = null;
		try {
			liveManager = mServerConnect.getLiveManager();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return liveManager;
	}

}
