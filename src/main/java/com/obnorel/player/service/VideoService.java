/*
 * Android bound service that hosts the video binder. onCreate builds the ServiceConnectAdapter,
 * which creates the LiveManager and so runs native init, and onBind returns that adapter to every
 * client. onDestroy stops every preview through LiveManager, tears down the device manager, shuts
 * the native layer down and empties the image memory cache.
 */
package com.obnorel.player.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.obnorel.player.enhancedimageloader.ImageLoader;
import com.obnorel.player.service.aidl.IServiceConnectAdapter;

public class VideoService extends Service {
    private final static String TAG = "VideoService";

    private IServiceConnectAdapter.Stub mBinder;
    private ServiceConnectAdapter mServiceConnectAdapter;

    
    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        mServiceConnectAdapter = new ServiceConnectAdapter(VideoService.this);
        mBinder = mServiceConnectAdapter;
    }
    
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        try {
            // Previews are stopped before the native shutdown because stop still calls native stop
            // and logout.
            mServiceConnectAdapter.getLiveManager().onDestroy();
            mServiceConnectAdapter.getDeviceManager().onDestroy();
            
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        NativeVideo.fini();
        ImageLoader.getInstance().getMemoryCache().evictAll();
    }
    
    @Override
    public void onStart(Intent intent , int startid){
        Log.d(TAG, "onStart");
    }
    
    @Override 
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind()");
        return mBinder;
    }

    @Override 
    public boolean onUnbind( Intent intent ) {
        Log.d(TAG, "ONUNBIND()");
        // Returning true makes the system call onRebind when clients bind again after all have
        // unbound.
        return true;
    }
}
