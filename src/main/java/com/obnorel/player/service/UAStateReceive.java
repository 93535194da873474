/*
 * Handles Callback events: receiveInvite posts a message to a Handler that shows a toast and
 * launches MainActivity as a new task, while receiveMsg and receive only log. The constructor
 * obtains power, audio and keyguard services and creates a screen wake lock and a keyguard lock
 * from them. Because the Handler is created in a field initialiser, which runs before the
 * constructor body, the object must be built on a thread that has a Looper. Invite details are not
 * passed on; every invite produces the same toast and the same activity launch.
 */
package com.obnorel.player.service;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.obnorel.player.Callback;
import com.obnorel.player.ui.MainActivity;

/**
 * 监听并处理各状态
 */
public class UAStateReceive implements Callback {
    private static final String TAG = "UAStateReceive";
    private Context mContext;
    private PowerManager mPowerManager;
    private AudioManager mAudioManager;
    private PowerManager.WakeLock mWakeLock;
    private KeyguardManager mKeyguardManager;
    private KeyguardManager.KeyguardLock mKeyguardLock;

    public UAStateReceive(Context context) {
        mContext = context;

        mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and
        // ON_AFTER_RELEASE keeps it lit briefly after release; creating the lock does neither.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                "com.obnorel.remotedev.ui.GLDisplayFragmentActivity");
        mKeyguardManager = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);
        // The keyguard lock has no effect until disableKeyguard is called on it.
        mKeyguardLock = mKeyguardManager.newKeyguardLock("unLock");

    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(mContext, "receiveInvite",
                            Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(mContext, MainActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
                    // context that is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    break;
            }
        }
    };

    @Override
    public void receiveInvite(String friend, long inviteId) {
        Log.v(TAG, "receiveInvite");
        // Invites may arrive on any thread; message 1 moves the toast and launch onto the
        // Handler's thread, and friend and inviteId are not forwarded.
        mHandler.sendEmptyMessage(1);
    }

    @Override
    public void receiveMsg(int msgid, String msg) {

        Log.v(TAG, "receiveMsg:" + msg);
    }

    @Override
    public void receive() {

        Log.v(TAG, "receive");
    }
}
