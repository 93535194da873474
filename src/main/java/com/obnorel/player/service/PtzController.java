/*
 * Runs PTZ camera moves on one background thread: sendSignal stores a command type, view index and
 * render listener under a lock and wakes the thread. For each signal, run sends the matching
 * native PTZ command, starts a short redraw animation for low command numbers, waits 10 ms, sends
 * a stop command, and then blocks until the next signal. A single signal therefore makes a brief
 * move-then-stop pulse, so a continuous move needs repeated signals. The thread is created and
 * started on the first getInstance call and then loops for the life of the process.
 */
package com.obnorel.player.service;

import android.util.Log;

import com.obnorel.player.Util.Constants;

public class PtzController extends Thread {
    private static final String TAG = "PtzController";

    private static PtzController mPtzController = null;
    private int mType = 0;
    private int mIndex = 0;
    private boolean mSignaled = false;
    private Object mMutex = new Object();

    /**
     * The first call both creates and starts the thread, so sendSignal must go through getInstance
     * to reach a running worker.
     */
    public static PtzController getInstance() {
        if (mPtzController == null) {
            mPtzController = new PtzController();
            mPtzController.start();
        }
        return mPtzController;
    }

    @Override
    public void run() {
        while (true) {

            // Each listed command is sent with value 0 and parameter 6; a type not listed sends
            // nothing but still gets the stop command below.
            switch (mType) {
                case Constants.PTZ_CMD_LEFT:
                    NativeVideo.ptzControl(mIndex, mType, 0, 6);
                    break;
                case Constants.PTZ_CMD_RIGHT:
                    NativeVideo.ptzControl(mIndex, mType, 0, 6);
                    break;
                case Constants.PTZ_CMD_UP:
                    NativeVideo.ptzControl(mIndex, mType, 0, 6);
                    break;
                case Constants.PTZ_CMD_DOWN:
                    NativeVideo.ptzControl(mIndex, mType, 0, 6);
                    break;
                case Constants.PTZ_CMD_LEFT_UP:
                    NativeVideo.ptzControl(mIndex, mType, 0, 6);
                    break;
                case Constants.PTZ_CMD_LEFT_DOWN:
                    NativeVideo.ptzControl(mIndex, mType, 0, 6);
                    break;
                case Constants.PTZ_CMD_RIGHT_UP:
                    NativeVideo.ptzControl(mIndex, mType, 0, 6);
                    break;
                case Constants.PTZ_CMD_RIGHT_DOWN:
                    NativeVideo.ptzControl(mIndex, mType, 0, 6);
                    break;
                case Constants.PTZ_CMD_NEAR:
                    NativeVideo.ptzControl(mIndex, mType, 0, 6);
                    break;
                case Constants.PTZ_CMD_FAR:
                    NativeVideo.ptzControl(mIndex, mType, 0, 6);
                    break;
                case Constants.PTZ_CMD_ZOOM_OUT:
                    NativeVideo.ptzControl(mIndex, mType, 0, 6);
                    break;
                case Constants.PTZ_CMD_ZOOM_IN:
                    NativeVideo.ptzControl(mIndex, mType, 0, 6);
                    break;
                case Constants.PTZ_CMD_IRIS_OPEN:
                    NativeVideo.ptzControl(mIndex, mType, 0, 6);
                    break;
                case Constants.PTZ_CMD_IRIS_CLOSE:
                    NativeVideo.ptzControl(mIndex, mType, 0, 6);
                    break;
            }

            // Only command types numbered 8 or lower trigger the redraw animation.
            if (mType <= 8) {
                renderAnim();
            }

            // These 10 ms are how long the move runs before the stop command is sent.
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // 发送停止命令, 然后等待下一个信号
            NativeVideo.ptzControl(mIndex, Constants.PTZ_CMD_STOP, 0, 6);
            Log.v(TAG, "mType:" + mType + " mIndex:" + mIndex);
            synchronized (mMutex) {
                try {
                    // A signal sent during the move is taken at once; otherwise -1 marks the
                    // thread idle until the next signal, and a spurious wakeup waits again.
                    while (!mSignaled) {
                        mType = -1;

                        mMutex.wait();
                    }
                    // Clearing the flag consumes the signal, so the next pass waits until
                    // sendSignal is called again.
                    mSignaled = false;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaced on every sendSignal and read by the animation thread while it runs.
     */
    private NativeVideo.OnRender mOnRender;

    /**
     * Starts a separate thread that redraws 12 times at 40 ms intervals, about 480 ms in all; it
     * reads mIndex and mOnRender on each pass, so a new signal in that time moves the redraws to
     * the new view, and with no listener the loop ends at once without sleeping.
     */
    public void renderAnim() {
        Thread t = new Thread() {

            @Override
            public void run() {

                for (int i = 0; i < 12; i++) {
                    if (mOnRender != null) {
                        mOnRender.onRender(mIndex);
                        try {
                            Thread.sleep(40);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        t.start();
    }

    /**
     * Fields are written under the lock, and a signal sent while the thread is not yet waiting is
     * kept until it is.
     */
    public void sendSignal(int type, int index, NativeVideo.OnRender onRender) {
        synchronized (mMutex) {
            mType = type;
            mIndex = index;
            mOnRender = onRender;
            // Two signals sent before the thread takes the first leave only the second, since each
            // overwrites the fields.
            mSignaled = true;
            mMutex.notify();
        }
    }
}
