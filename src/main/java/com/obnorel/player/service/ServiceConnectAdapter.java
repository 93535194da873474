/*
 * Binder root handed to clients: it builds one LiveManager and one DeviceManager and returns them
 * on request, and LiveManager reaches device records through this adapter's getDeviceManager.
 */
package com.obnorel.player.service;

import android.content.Context;
import android.os.RemoteException;

import com.obnorel.player.service.aidl.IDeviceManager;
import com.obnorel.player.service.aidl.ILiveManager;
import com.obnorel.player.service.aidl.IServiceConnectAdapter;

public class ServiceConnectAdapter extends IServiceConnectAdapter.Stub {

    private Context mContext;
    private ILiveManager mLiveManager;
    private IDeviceManager mDeviceManager;

    public ServiceConnectAdapter(Context context) {
        mContext = context;
        // LiveManager's constructor only stores the adapter, so it can be built before
        // mDeviceManager is assigned.
        mLiveManager = new LiveManager(context, this);
        mDeviceManager = new DeviceManager(context);
    }

    @Override
    public ILiveManager getLiveManager() throws RemoteException {
        return mLiveManager;
    }

    @Override
    public IDeviceManager getDeviceManager() throws RemoteException {
        return mDeviceManager;
    }

}
