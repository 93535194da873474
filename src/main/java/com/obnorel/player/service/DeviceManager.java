/*
 * Serves device, channel, image and recording data over the IDeviceManager binder interface,
 * backed by DeviceHelpser storage. The constructor loads all three lists once; getters return
 * those cached lists and reload from storage only when a list is null. Add and delete calls write
 * storage first and then update the cached list. Deleting images and recordings also removes their
 * files from disk. deleteDevice works by list position and touches only the in-memory list and the
 * device connection; deleteDeviceLoacal removes the stored row by id.
 */
package com.obnorel.player.service;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.obnorel.player.Util.ExampleUtil;
import com.obnorel.player.service.aidl.IDeviceManager;
import com.obnorel.player.service.providers.DeviceHelpser;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class DeviceManager extends IDeviceManager.Stub{

    private DeviceHelpser mDeviceHelper;

    private Context mContext;
    private List<Device> mDeviceList;
    private List<Image> mImageList;
    private List<Capture> mCaptureList;
    
    private static final String TAG = DeviceManager.class.getSimpleName();
    
    public DeviceManager(Context context) {
            mContext = context;
            mDeviceHelper = new DeviceHelpser(context);
            mDeviceList = mDeviceHelper.getDeviceList();
            mImageList = mDeviceHelper.getImageFileList();
            mCaptureList = mDeviceHelper.getCaptureFileList();
    }

    @Override
    public List<Device> getDeviceList() throws RemoteException {
        // Returns the same list object to every caller, so later adds and removes show through it.
        if(mDeviceList != null)
            return mDeviceList;
        mDeviceList = mDeviceHelper.getDeviceList();
        return mDeviceList;
    }

    @Override
    public List<Channel> getDeviceChannelList(int deviceId) throws RemoteException {
            return mDeviceHelper.getDeviceChannelList(deviceId);
    }

    @Override
    public void addDevice(Device device) throws RemoteException {
            if (device != null) {
                    // The id returned by storage is set on the device before its channels are
                    // built. A device with count 2 gets "Camera 1" on chn 0 and "Camera 2" on chn
                    // 1, each with stream type 1 and stored under that id.
                    int id = mDeviceHelper.addDevice(device);
                    device.setId(id);
                    for (int i=0; i < device.getCount(); i++) {
                            Channel channel = new Channel();
                            channel.setDeviceId(id);
                            channel.setAlias("Camera "+ (i + 1));
                            channel.setStreamType(1);
                            channel.setChn(i);
                            int chnId = mDeviceHelper.addChannel(channel, id);
                            channel.setId(chnId);
                            device.addChannel(channel);
                    }
                    mDeviceList.add(device);
            }
    }


    @Override
    public void modifyDevice(Device device) throws RemoteException {
            mDeviceHelper.modifyDevice(device);
    }


    @Override
    public void deleteDevice(int pos) throws RemoteException {
        // pos indexes mDeviceList, not a device id; an out-of-range position throws from List.get.
        Device device = mDeviceList.get(pos);
        String registID = JPushInterface.getRegistrationID(mContext);
        String appKey = ExampleUtil.getAppKey(mContext);
        boolean b = false;
        if(device.isLogin()){
            // For a logged-in device, unregistration is tried only when the registration check
            // returns true; logout follows either way.
            b = NativeVideo.remotePushIsRegisted(device.getHandle(),appKey,device.getPwd(),registID,0,0);
            if(b){
                b = NativeVideo.remotePushUnRegist(device.getHandle(),appKey,device.getPwd(),registID,0,0);
            }
            NativeVideo.logout(device.getHandle());
            Log.v(TAG,"deleteDevice: remotePushUnRegist Ret = " + b);
        }
        mDeviceList.remove(pos);
    }

    @Override
    public void deleteDeviceLoacal(int id) {
        // Only storage is changed; the cached device list still holds the device until
        // deleteDevice or a reload.
        mDeviceHelper.deleteDevice(id);
    }


    public void reLoadDeviceList(){
        mDeviceList.clear();
        // The old list object is emptied first, so callers still holding it see it empty rather
        // than stale.
        mDeviceList = null;
        mDeviceList = mDeviceHelper.getDeviceList();
    }

    @Override
    public Device getDeviceFromID(int id) throws RemoteException {
        // Returns null when no device has the id.
        for (Device device : mDeviceList) {
            if (id == device.getId()) {
                return device;
            }
        }
        return null;
    }

    @Override
    public Capture getCaptureFileFromID(int id) throws RemoteException {
        for (Capture file : mCaptureList) {
            if (id == file.getId()) {
                return file;
            }
        }
        return null;
    }
    
    @Override
    public void addImageFile(Device device, String absPath) {
            Image file = new Image();
            file.setDeviceId(device.getId());
            file.setDeviceName(device.getDeviceName());
            file.setPath(absPath);
            // add to src
            mDeviceHelper.addImageFile(file);
            mImageList.add(file);
    }

    @Override
    public void deleteImageFile(int id) {
            // The stored row goes first; the disk file and list entry are removed only if the
            // cached list has that id.
            mDeviceHelper.deleteImageFile(id);
            for (Image file : mImageList) {
                    if (file.getId() == id) {
                            File imgPath = new File(file.getPath());
                            if(imgPath.exists()){
                            	imgPath.delete();	
                            }
                            // delete from src
                            mImageList.remove(file);
                            // Leaving the for-each right after remove avoids a
                            // ConcurrentModificationException from the iterator.
                            break;
                    }
            }
    }

    @Override
    public List<Image> getImageList() {
            if(mImageList != null)
                return mImageList;
            mImageList = mDeviceHelper.getImageFileList();
            return mImageList;
    }

    
    @Override
    public void addCaptureFile(Device device, String absPath,String previewPath) {
            Capture file = new Capture();
            file.setDeviceId(device.getId());
            file.setDeviceName(device.getDeviceName());
            file.setPath(absPath);
            file.setPreviewImgName(previewPath);
			// The timestamp gets the current time in milliseconds; the recording has just started,
			// so its record time (in seconds) is 0.
			Calendar cal = Calendar.getInstance();
			file.setRecordTime(0);
			file.setTimstamp(cal.getTimeInMillis());
            // add to src
            mDeviceHelper.addCaptureFile(file);
            mCaptureList.add(file);
    }

    @Override
    public void deleteCaptureFile(int id) {
            mDeviceHelper.deleteCaptureFile(id);
            for (Capture file : mCaptureList) {
                    if (file.getId() == id) {
							// Both the preview image and the recording are deleted, each only if
							// it exists on disk.
							File previewImg = new File(file.getPreviewImgName());
							if (previewImg.exists()) {
								previewImg.delete();
							}
							File recordFile = new File(file.getPath());
							if (recordFile.exists()) {
								recordFile.delete();
							}
                            // delete from src
                            mCaptureList.remove(file);
                            break;
                    }
            }
    }

    @Override
    public List<Capture> getCaptureList() {
            if(mCaptureList != null)
                return mCaptureList;
            mCaptureList = mDeviceHelper.getCaptureFileList();
            return mCaptureList;
    }
    @Override
    public List<Capture> reLoadCaptureList(){
        if(mCaptureList != null){
            // Refilled in place, so callers holding the list returned earlier see the new
            // contents, unlike reLoadDeviceList.
            mCaptureList.clear();
            mCaptureList.addAll(mDeviceHelper.getCaptureFileList());
        }else{
            mCaptureList = mDeviceHelper.getCaptureFileList();
        }
        return mCaptureList;
    }
    @Override
    public List<Image> reLoadImageList(){
        if(mImageList != null){
            mImageList.clear();
            mImageList.addAll(mDeviceHelper.getImageFileList());
        }else{
            mImageList = mDeviceHelper.getImageFileList();
        }
         return mImageList;
    }

    @Override
    public void onDestroy() {
        // Emptied before being dropped, so callers still holding these lists see them empty.
        if(mImageList != null){
            mImageList.clear();
            mImageList = null;
        }
        mDeviceHelper = null;
        if(mDeviceList != null){
            mDeviceList.clear();
            mDeviceList = null;
        }
    }
    
}
