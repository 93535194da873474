package com.obnorel.player.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.obnorel.player.service.Device;

/**
 * Binder contract of the live manager: login, live windows and remote playback search. The
 * service runs in the app's own process, so clients always get the local object.
 */
public interface ILiveManager extends IInterface {
    /**
     * regType is an int here, while Device keeps it as text.
     */
    int login(String usrname, String pwd, int regType, String domian, int port)
            throws RemoteException;

    int stop(int index) throws RemoteException;

    int setDefChannel(int channel) throws RemoteException;

    int changeCH(int channel) throws RemoteException;

    /**
     * Takes a device handle, not an index.
     */
    int logout(int handle) throws RemoteException;

    int setVideoSize() throws RemoteException;

    int finish() throws RemoteException;

    int getChannelNum() throws RemoteException;

    int stopAll() throws RemoteException;

    int play(int deviceIndex, int channel, int index) throws RemoteException;

    int loginDevice(Device device) throws RemoteException;

    void onDestroy() throws RemoteException;

    int searchPlaybackList(int deviceId, int chBits, int sYear, int sMonth, int sDay, int sHour,
            int sMin, int eYear, int eMonth, int eDay, int eHour, int eMin) throws RemoteException;

    int setResolution(int deviceIndex, int resolution) throws RemoteException;

    abstract class Stub extends Binder implements ILiveManager {
        private static final String DESCRIPTOR = "com.obnorel.player.service.aidl.ILiveManager";

        public Stub() {
            // Registers this object so that queryLocalInterface in the same process returns it.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local manager behind the binder, or null for a null or foreign binder.
         */
        public static ILiveManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // No proxy exists, so a binder from another process gives null. Callers must handle
            // that.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return (iin instanceof ILiveManager) ? (ILiveManager) iin : null;
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
