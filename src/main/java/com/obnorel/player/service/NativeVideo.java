/*
 * Binds the app to its native video libraries, loaded when the class is first initialised: login
 * and logout, live stream start and stop, playback search and control, local file playback, GL
 * rendering, PTZ, recording, voice and push registration. Most entry points are static natives
 * that take a session handle or view index. Render and playback-time notifications pass through
 * requestRender and updatePbTime, which route them by view index to listeners held in static
 * fields. Each listener field holds a single listener for the whole process, so each call to
 * setOnRender, setOnRemoteRender, setOnLocalRender or setOnUpdatePbTime replaces the previous one.
 */
package com.obnorel.player.service;

import android.util.Log;

import com.obnorel.common.JNIDeviceInfo;
import com.obnorel.player.Util.Util;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class NativeVideo {

    private static final int PTZ_CMD_RESET = 0xF0;
    private static String TAG = "NativeVideo";

    // 定义给渲染提供window的回调接口
    private static OnRender mOnRender = null;
    /**
     * Index -1 goes to this remote listener and -2 to the local one; a null field means
     * notifications for that route are dropped.
     */
    private static OnRender mOnRemoteRender = null;
    private static OnRender mOnLocalRender = null;
    private static OnUpdatePbTime mOnUpdatePbTime = null;

    public native int init();

    /**
     * Native methods declared static receive the class rather than an instance on the JNI side, so
     * changing static on any declaration also needs a matching native change.
     */
    public native int start(int handle, int channel, int index, int streamType);

    public native int stop(int index);

    public native int setDefChannel(int channel);

    public native int changeCH(int channel);

    public native static int playbackByTimePlay(int handle, int chBits, int sYear, int sMonth, int sDay,
            int sHour, int sMin, int eYear, int eMonth, int eDay, int eHour, int eMin);

    public static native int stopCapture();
    public static native int playCapture(String fileName);
    public static native int seekCapture(int timestamp);
    public static native int pauseCapture(boolean pause);

    public native int setResolution(int handle, int resolutionType);

    /**
     * Results are written into the list passed in, which the caller owns and reads afterwards.
     */
    public static native int playbackSearch(int handle, int chBits, int sYear, int sMonth,
            int sDay, int sHour, int sMin, int eYear, int eMonth, int eDay, int eHour, int eMin,
            ArrayList<String> remoteTimeList);

    public static native void closePlaybackStream();

    public static native int playbackControl(int handle, int command, int param);

    public static native void glInit(int index);

    public static native void localPlayerGlInit(int index);

    public static native void glUnInit(int index);

    public static native void localPlayerGlUnInit(int index);

    public static native void glDrawBorder(int index, boolean includeBorder);

    public static native int setCurSelected(int index);

    public static native int localPlayerInit();
    public static native long localPlayerStart(String path);
    public static native void localPlayerSeek(int timestamp);
    public static native int ptzControl(int index, int type, int value, int parameter);
    
    public static native int logout(int handle);

    /**
     * LiveManager treats a returned 0 as failure and any other value as the session handle.
     */
    public static native int login(String usrname, String pwd, int regType, String domian, int port);

    public static native int snapshot(String path, int quality);

    public static native int startRecord(String path, int scale);
    
    public static native int stopRecord(int index);

    public static native int fini();

    public static native void glRender(int index);
    public static native void localPlayerGlRender(int index);

    public static native boolean playbackSeek(int index, int year, int month, int day, int hour);

    public static native int recSearch(int index, int chn, int year, int month);

    public static native void setBmpTextureID(int index, int texture, int texture2);

    public static native int localPlayerStop();
    public static native int localPlayerPause();
    public static native int getLocalPlayerTime();
    public static native int getLocalPlayerState();

    public static native int getDeviceChannelNum(String usrname, String pwd, int regType,
            String domian, int port);

    public static native boolean remotePushRegist(int handle, String deviceToken, String instance, String buninessId, String libeidPath, int isNotify, int isVibration);

    public static native boolean remotePushUnRegist(int handle, String deviceToken, String instance, String buninessId, int isNotify, int isVibration);

    public static native boolean remotePushIsRegisted(int handle, String deviceToken, String instance, String buninessId, int isNotify, int isVibration);

    public static native boolean setVoiceClientVolume(int chn, int volume);

    public static native int startVoice(int chn);

    public native static JNIDeviceInfo getDeviceInfo(int chn);

    public static native void setNioBuffer(ByteBuffer buffer, int size);
    public static native void setMute(boolean mute);

    public static native boolean stopVoice(int chn);

    /**
     * regType is stored as text and parsed here, so a non-numeric value throws
     * NumberFormatException; for type 0 the domain is resolved to an IP before the native login,
     * and for example type 1 passes the domain as it stands.
     */
    public static int login(Device device) {
        int regType = Integer.parseInt(device.getRegType());
        String hostName = device.getDomain();
        // 域名方式注册时先解析成IP
        if (regType == 0) {
            hostName = Util.getDomainToIP(device.getDomain());
        }
        return login(
                device.getUsername(),
                device.getPwd(),
                regType,
                hostName,
                device.getPort()
            );
    }

    // 渲染回调: -1 为远程回放窗口, -2 为本地播放窗口, 其余为预览窗口
    public static void requestRender(int index, long llMillInSeconds) {
        // For -1, the playback time goes to mOnUpdatePbTime only when it is above 0 and a remote
        // listener is set; for -2 it goes to the local listener's onProcessTime; other indexes
        // only redraw, so LiveManager's call with 0 just refreshes the view.
        if (index == -1) {
            if (mOnRemoteRender != null) {
                mOnRemoteRender.onRender(index);
                if (llMillInSeconds>0 && mOnUpdatePbTime != null)
                    mOnUpdatePbTime.onUpdateTime(llMillInSeconds);
            }
        } else if (index == -2) {
            if (mOnLocalRender != null) {
                mOnLocalRender.onRender(index);
                if (llMillInSeconds > 0)
                    mOnLocalRender.onProcessTime(llMillInSeconds);
            }
        } else {
            if (mOnRender != null) {
                mOnRender.onRender(index);
            }
        }
    }
    
    /**
     * 更新播放时间
     * @param nTime 当前播放时间
     */
    public static void updatePbTime(long nTime) {
        // Sends the time to the playback-time listener without the render-listener check that
        // requestRender applies to index -1.
        if (mOnUpdatePbTime != null) {
            mOnUpdatePbTime.onUpdateTime(nTime);
        }
    }

    /**
     * 设置渲染
     * 
     * @param onRender
     *            interface
     */
    public static void setOnRender(OnRender onRender) {
        mOnRender = onRender;
    }

    public static void setOnRemoteRender(OnRender onRemoteRender) {
        mOnRemoteRender = onRemoteRender;
    }

    public static void setOnLocalRender(OnRender onLocalRender) {
        mOnLocalRender = onLocalRender;
    }

    /**
     * 设置更新回放时间
     * 
     */
    public static void setOnUpdatePbTime(OnUpdatePbTime onUpdate) {
        mOnUpdatePbTime = onUpdate;
    }
    
    /**
     * Every listener must implement onProcessTime, though only the local route at index -2 calls
     * it.
     */
    public interface OnRender {
        public void onRender(int index);
        public void onProcessTime(long currentTime);
    }
    
    public interface OnUpdatePbTime {
        public void onUpdateTime(long time);
    }
    
    /**
     * Only the flag is logged; the audio bytes are not played or stored.
     */
    public static void audioWrite(byte[] audioData, int playFlag) {
        Log.v(TAG, "audioWrite:" + playFlag);
    }

    static {
        // The three libraries are loaded in this order; if one cannot be found,
        // UnsatisfiedLinkError is thrown and the class fails to initialise.
        System.loadLibrary("IOTCAPIs");
        System.loadLibrary("RDTAPIs");
        System.loadLibrary("ktsdk");
    }
}
