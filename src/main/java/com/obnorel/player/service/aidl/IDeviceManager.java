/*
 * Declares what the device service offers and a Stub base class for the object that implements it.
 * Stub has no transaction handling and no proxy: asInterface only asks the binder for a local
 * object under DESCRIPTOR, so a binder from another process gives null, and each call on the
 * result is a direct Java call.
 */
package com.obnorel.player.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.obnorel.player.service.Capture;
import com.obnorel.player.service.Channel;
import com.obnorel.player.service.Device;
import com.obnorel.player.service.Image;

import java.util.List;

/**
 * Binder contract of the device manager: devices, channels, snapshots and recordings. The service
 * runs in the app's own process, so clients always get the local object.
 */
public interface IDeviceManager extends IInterface {
    List<Device> getDeviceList() throws RemoteException;

    List<Channel> getDeviceChannelList(int deviceId) throws RemoteException;

    void addDevice(Device device) throws RemoteException;

    void modifyDevice(Device device) throws RemoteException;

    /**
     * deleteDevice takes a position in the list, while deleteDeviceLoacal and getDeviceFromID take
     * a device id.
     */
    void deleteDevice(int pos) throws RemoteException;

    void deleteDeviceLoacal(int id) throws RemoteException;

    Device getDeviceFromID(int id) throws RemoteException;

    Capture getCaptureFileFromID(int id) throws RemoteException;

    void addImageFile(Device device, String absPath) throws RemoteException;

    void deleteImageFile(int id) throws RemoteException;

    List<Image> getImageList() throws RemoteException;

    void addCaptureFile(Device device, String absPath, String previewPath) throws RemoteException;

    void deleteCaptureFile(int id) throws RemoteException;

    List<Capture> getCaptureList() throws RemoteException;

    List<Capture> reLoadCaptureList() throws RemoteException;

    List<Image> reLoadImageList() throws RemoteException;

    void onDestroy() throws RemoteException;

    abstract class Stub extends Binder implements IDeviceManager {
        /**
         * The same string is used to register and to look up the local object, so both sides must
         * agree on it exactly.
         */
        private static final String DESCRIPTOR = "com.obnorel.player.service.aidl.IDeviceManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local manager behind the binder, or null for a null or foreign binder.
         */
        public static IDeviceManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A binder with no local interface, or one of another type, yields null rather than a
            // failed cast.
            return (iin instanceof IDeviceManager) ? (IDeviceManager) iin : null;
        }

        public IBinder asBinder() {
            // The Stub is itself the binder, so asBinder returns the same object.
            return this;
        }
    }
}
