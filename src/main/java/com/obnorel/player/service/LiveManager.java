/*
 * Implements the live-video binder interface: a table of preview slots, one per view index up to
 * Constants.MAX_VIEW, records which device channel is streaming into each view. play looks the
 * device up through the ServiceConnectAdapter's device manager, logs it in through NativeVideo on
 * first use, and starts the channel stream into the slot. stop releases a slot and logs the device
 * out once none of its channels is still checked. The login handle and login flag are written back
 * onto the shared Device object, so later calls reuse that session. Messages for the user go
 * through notifyToast to a Handler that shows them as toasts.
 */
package com.obnorel.player.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.obnorel.player.R;
import com.obnorel.player.Util.Constants;
import com.obnorel.player.service.aidl.ILiveManager;

public class LiveManager extends ILiveManager.Stub {
    private String TAG = "LiveManager";
    private NativeVideo mVideo = new NativeVideo();
    /**
     * A slot is non-null only after a native start succeeded for that view index; play fills it
     * and stop and stopAll clear it, so play on an occupied slot changes nothing.
     */
    private Preview mPreView[] = new Preview[Constants.MAX_VIEW];
    private Context mContext;
    private ServiceConnectAdapter mConnect;
    /**
     * These codes serve two roles: play and loginDevice return them as results, and notifyToast
     * uses them as message types for the handler.
     */
    public static final int LOGIN_FAILED = -1;
    public static final int LOGIN_SUCCESS = 2;
    public static final int OPEN_CHANNEL_FAILED = -2;
    public static final int STOP_CHANNEL_FAILED = -3;
    public static final int FALSE = 0;
    public static final int SUCCESS = 1;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so toasts
     * posted from binder threads are shown on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // Only LOGIN_FAILED and LOGIN_SUCCESS show a toast; an OPEN_CHANNEL_FAILED message is
        // received and dropped, so its text is never displayed.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data;
            String strMsg;
            switch (msg.what) {
                case LOGIN_FAILED:
                    data = msg.getData();
                    strMsg = data.getString("msg");
                    android.widget.Toast.makeText(mContext, strMsg,
                            android.widget.Toast.LENGTH_SHORT).show();
                    break;
                case LOGIN_SUCCESS:
                    data = msg.getData();
                    strMsg = data.getString("msg");
                    android.widget.Toast.makeText(mContext, strMsg,
                            android.widget.Toast.LENGTH_SHORT).show();
                    break;
                case OPEN_CHANNEL_FAILED:
                    break;
            }
        }
    };

    public LiveManager(Context c, ServiceConnectAdapter connect) {
        mContext = c;
        mConnect = connect;
        // Native init runs once for each LiveManager, before any login or start can reach the
        // native layer.
        mVideo.init();
    }

    /**
     * Passes the credentials straight to the native login and returns its raw result, which play
     * and loginDevice treat as a handle where nonzero means success.
     */
    @Override
    public int login(String usrname, String pwd, int regType, String domian,
            int port) throws RemoteException {
        int rs = mVideo.login(usrname, pwd, regType, domian, port);
        Log.v(TAG, "login mId:" + rs);
        return rs;
    }

    /**
     * Returns 0 whether or not the slot held a stream; an empty slot is simply cleared again.
     */
    @Override
    public int stop(int index) throws RemoteException {
        if (mPreView[index] != null) {
            Log.v(TAG, "stop:" + index);
            int chn = mPreView[index].chn;
            // The device is found by the list position stored in the slot, so it must still sit at
            // that position in the device list.
            Device device = mConnect.getDeviceManager().getDeviceList()
                    .get(mPreView[index].deviceIndex);
            int rs = mVideo.stop(index);
            // Asks the listener for this view to redraw; the time of 0 is ignored for preview
            // indexes.
            NativeVideo.requestRender(index, 0);
            // Only a native stop result above 1 unchecks the channel and considers logout; a
            // result of 0 or 1 leaves channel flags and the login untouched.
            if (rs > 1) {
                device.getChannel().get(chn).setCheck(false);
                boolean isLogout = true;
                for (Channel channel : device.getChannel()) {
                    if (channel.isCheck()) {
                        isLogout = false;
                        break;
                    }
                }
                // Example: a device with two channels, one still checked, stays logged in; once
                // both are unchecked, its handle is logged out and its login flag cleared.
                if (isLogout) {
                    device.setLogin(false);
                    mVideo.logout(device.getHandle());
                }
            }
        }
        mPreView[index] = null;
        return 0;
    }

    @Override
    public int setDefChannel(int channel) throws RemoteException {
        mVideo.setDefChannel(channel);
        return 0;
    }

    @Override
    public int changeCH(int channel) throws RemoteException {
        mVideo.changeCH(channel);
        return 0;
    }

    @Override
    public int logout(int handle) throws RemoteException {
         return mVideo.logout(handle);
     }

    @Override
    public int setVideoSize() throws RemoteException {
        return 0;
    }

    @Override
    public int finish() throws RemoteException {
        mVideo.fini();
        return 0;
    }

    @Override
    public int getChannelNum() throws RemoteException {
        return 0;
    }

    /**
     * Stops each occupied slot natively and clears it; it requests no redraw and leaves channel
     * flags and device login as they are, while onDestroy goes through stop for each slot.
     */
    @Override
    public int stopAll() throws RemoteException {
        for (int i = 0; i < Constants.MAX_VIEW; i++) {
            if (mPreView[i] != null) {
                int chn = mPreView[i].chn;
                Device device = mConnect.getDeviceManager().getDeviceList()
                        .get(mPreView[i].deviceIndex);
                int rs = mVideo.stop(i);
                Log.v(TAG, "play stop index" + i + " rs:" + rs);
                mPreView[i] = null;
            }
        }
        return 0;
    }

    /**
     * Returns SUCCESS when the stream starts or the slot is already taken, LOGIN_FAILED when login
     * fails, and OPEN_CHANNEL_FAILED when the native start returns 0; on failure the slot stays
     * empty so it can be retried.
     */
    @Override
    public int play(int deviceIndex, int channel, int index) throws RemoteException {
        int iRet = SUCCESS;
        if (mPreView[index] == null) {
            Preview preview = new Preview();
            preview.deviceIndex = deviceIndex;
            preview.chn = channel;
            Device device = mConnect.getDeviceManager().getDeviceList().get(deviceIndex);
            Log.v(TAG, "deviceid:" + deviceIndex + " channel:" + channel + " device:"
                    + device.getDeviceName());
            // A logged-out device is logged in first, so the first play of any channel opens the
            // session that later plays reuse.
            if (!device.isLogin()) {
                Log.v(TAG, "device :" + device.getDeviceName() + " channel:" + channel + " index:"
                        + index + " streamType: "
                        + device.getChannel().get(channel).getStreamType());
                // The "connecting" text uses the LOGIN_SUCCESS code because only that code and
                // LOGIN_FAILED produce a toast.
                notifyToast(LOGIN_SUCCESS, String.format(
                        mContext.getString(R.string.device_connecting), device.getDeviceName()));
                int rs = loginDevice(device);
                if (rs == SUCCESS) {
                    rs = mVideo.start(device.getHandle(), channel, index, device.getChannel()
                            .get(channel).getStreamType());
                    if (rs == 0) {
                        iRet = OPEN_CHANNEL_FAILED;
                        notifyToast(OPEN_CHANNEL_FAILED, String.format(
                                mContext.getString(R.string.device_open_chn_failed),
                                device.getDeviceName(), channel));
                    } else {
                        mPreView[index] = preview;
                    }
                } else {
                    // loginDevice has already shown the failure toast, so only the code is
                    // returned here.
                    iRet = LOGIN_FAILED;
                }
            } else {
                int rs = mVideo.start(device.getHandle(), channel, index, device.getChannel()
                        .get(channel).getStreamType());
                if (rs == 0) {
                    iRet = OPEN_CHANNEL_FAILED;
                    notifyToast(OPEN_CHANNEL_FAILED,
                            String.format(mContext.getString(R.string.device_open_chn_failed),
                                    device.getDeviceName(), channel));
                } else {
                    mPreView[index] = preview;
                }
            }
        } else {
            Log.e(TAG, "play Do nothing!");
        }
        return iRet;
    }

    /**
     * A nonzero native login result is taken as the handle and stored with the login flag; 0 gives
     * LOGIN_FAILED (-1) and leaves the device logged out.
     */
    @Override
    public int loginDevice(Device device) {
        int iRet = SUCCESS;
        int rs = mVideo.login(device);
        if (rs != 0) {
            notifyToast(LOGIN_SUCCESS,
                    String.format(mContext.getString(R.string.device_connection_success),
                            device.getDeviceName()));
            device.setHandle(rs);
            device.setLogin(true);
        } else {
            iRet = LOGIN_FAILED;
            notifyToast(LOGIN_FAILED,
                    String.format(mContext.getString(R.string.device_login_failed),
                            device.getDeviceName()));
            Log.e(TAG, "play login is failed!");
        }
        return iRet;
    }

    /**
     * The text is carried in the message Bundle under "msg", which is the key the handler reads
     * back.
     */
    public void notifyToast(int signal, String strMsg) {
        Message msg = mHandler.obtainMessage();
        msg.what = signal;
        Bundle data = new Bundle();
        data.putString("msg", strMsg);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    /**
     * Each slot goes through stop, so devices whose channels all end up unchecked are logged out
     * before the service ends.
     */
    @Override
    public void onDestroy() throws RemoteException {
        for (int i = 0; i < Constants.MAX_VIEW; i++) {
            stop(i);
        }
    }

    /**
     * Keeps the list position and channel number that stop needs to find the device and channel
     * again.
     */
    class Preview {
        public int deviceIndex;
        public int chn;
        public Device device;

        public Preview() {
        }
    }

    /**
     * The device is looked up by its ID rather than by list position; chBits is passed to the
     * native search and also chooses the channel whose remote time list receives the results.
     */
    @Override
    public int searchPlaybackList(int deviceId, int chBits, int sYear, int sMonth, int sDay,
            int sHour, int sMin, int eYear, int eMonth, int eDay, int eHour, int eMin)
            throws RemoteException {
        Device device = mConnect.getDeviceManager().getDeviceFromID(deviceId);
        // Logs in on demand exactly as loginDevice does, but without toasts; a zero login result aborts
        // with -1.
        if (!device.isLogin()) {
            int rs = mVideo.login(device);
            if (rs == 0) {
                Log.e(TAG, "searchPlaybackList login is failed!");
                return -1;
            }
            device.setHandle(rs);
            device.setLogin(true);
        }
        if (device.isLogin()) {
            NativeVideo.playbackSearch(device.getHandle(), chBits, sYear, sMonth, sDay, sHour, sMin,
                    eYear, eMonth, eDay, eHour, eMin, device.getChannel().get(chBits)
                            .getRemoteTimeList());
        }
        return 0;
    }

    class PlayBackPreview extends Preview {
    }

    @Override
    public int setResolution(int deviceIndex, int resolution) throws RemoteException {
        // -100 signals an unknown or logged-out device.
        Device device = mConnect.getDeviceManager().getDeviceList().get(deviceIndex);
        if (device == null || !device.isLogin()) {
            return -100;
        }
        // Only resolution types 1 and 2 reach the native call; any other value returns 0 without
        // touching the device.
        if (resolution == 1 || resolution == 2) {
            return mVideo.setResolution(device.getHandle(), resolution);
        }
        return 0;
    }
}
