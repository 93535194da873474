/*
 * Runs the live-view screen: a video surface with a tool menu whose mode, PTZ and speed panels are
 * swapped into one frame, backed by the live and device managers taken from the host activity's
 * service. Starting playback walks every device's checked channels in order and plays each into
 * the next free window, up to Constants.MAX_VIEW. The walk runs on a plain thread when every
 * needed device is logged in, or in AsyncPlayTask behind a cancellable progress dialog when a
 * login is needed. The volatile mIsStarting flag is shared by starting and by speed changes, so
 * only one runs at a time, and mIsStartedPlay lets onPausePlay cut a running start short.
 */
package com.obnorel.player.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.obnorel.player.R;
import com.obnorel.player.Util.Constants;
import com.obnorel.player.Util.Util;
import com.obnorel.player.service.Channel;
import com.obnorel.player.service.Device;
import com.obnorel.player.service.LiveManager;
import com.obnorel.player.service.NativeVideo;
import com.obnorel.player.service.PtzController;
import com.obnorel.player.service.aidl.IDeviceManager;
import com.obnorel.player.service.aidl.ILiveManager;
import com.obnorel.player.ui.DevListActivity;
import com.obnorel.player.ui.MainActivity;
import com.obnorel.player.widget.BasicGLSurfaceView;
import com.obnorel.player.widget.ModeType;

import java.util.List;

public class LiveFragment extends Fragment implements View.OnClickListener {
    /**
     * Message code that mHandler turns into a toast on its own thread; setLiveSpeed's worker
     * thread posts it so it never touches the UI directly.
     */
    private static final int SHOW_TOAST_MESSAGE = 100;

    private BasicGLSurfaceView mVideoView;
    private FrameLayout mToolFrame;
    private View mToolMenu;
    private IDeviceManager mDeviceManager;
    private ILiveManager mLiveManager;
    private BasicGLSurfaceView.OnFullListener mOnFullListener;

    private String TAG = "LiveFragment";
    /**
     * All eight ids get mModeClickListener; their order only matters for the loop in onCreateView,
     * not for the mode chosen.
     */
    private int[] mModeReId = new int[] { R.id.view_mode_type1, R.id.view_mode_type4,
            R.id.view_mode_type6, R.id.view_mode_type7, R.id.view_mode_type8, R.id.view_mode_type13,
            R.id.view_mode_type9, R.id.view_mode_type16 };
    private int[] mPtzId = new int[] { R.id.view_ptz_zoom_add, R.id.view_ptz_iris_add,
            R.id.view_ptz_focus_add, R.id.view_ptz_zoom_sub, R.id.view_ptz_iris_sub,
            R.id.view_ptz_focus_sub };
    private int[] mSpeedId = new int[] { R.id.view_speed_high, R.id.view_speed_middle,
            R.id.view_speed_low };
    private int[] mToolReId = new int[] { R.id.win_mode_btn, R.id.camera_btn, R.id.capture_btn,
            R.id.ptz_btn, R.id.live_stop_btn, R.id.live_speed_btn };

    /**
     * The position in this array is the tool index used everywhere else: 0 mode panel, 1 PTZ
     * panel, 2 speed panel, matching onClick's showToolView calls and the listener loops in
     * onCreateView.
     */
    private int[] mToolLayoutReId = new int[] { R.layout.view_mode, R.layout.view_ptz,
            R.layout.view_speed };
    /**
     * Sized from mToolLayoutReId so the two arrays keep the same length; filled once in
     * onCreateView and reused.
     */
    private View[] mToolView = new View[mToolLayoutReId.length];

    /**
     * Current selected menu index, default -1
     */
    private int mCurToolSelected = -1;

    /**
     * start something, not allow to repeat start.
     */
    private volatile boolean mIsStarting = false;
    /**
     * View index of the window whose device was switched to talking, or -1 when none; the talk
     * toggles use it to switch the same device off again.
     */
    private int mTalkId = -1;

    /**
     * Set true when the plain-thread start begins and cleared by onPausePlay; that start loop
     * checks it after each channel and stops early once it is false.
     */
    private volatile boolean mIsStartedPlay = false;
    /**
     * Non-null only when the last start went through the login path; startPlay reads its cancel
     * flag.
     */
    private AsyncPlayTask mPlayTask = null;

    private static final int LOGIN_FAILED = 0;
    private static final int START_CHANNEL_FAILED = LOGIN_FAILED + 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.live_layout, null);

        initView(view);

        // Each panel is inflated once here and kept, so its state survives being swapped in and
        // out of mToolFrame.
        for (int i = 0; i < mToolView.length; i++) {
            mToolView[i] = inflater.inflate(mToolLayoutReId[i], null);
        }

        for (int id : mModeReId) {
            mToolView[0].findViewById(id).setOnClickListener(mModeClickListener);
        }

        for (int id : mPtzId) {
            mToolView[1].findViewById(id).setOnClickListener(mPtzClickListener);
        }

        for (int id : mSpeedId) {
            mToolView[2].findViewById(id).setOnClickListener(mSpeedClickListener);
        }

        return view;
    }

    /**
     * Binds the surface, panel frame and menu, and routes all tool buttons to onClick.
     * setOnFullListener only stores the listener, so it reaches the surface only when it was set
     * before this runs.
     */
    public void initView(View view) {
        mVideoView = (BasicGLSurfaceView) view.findViewById(R.id.live_middle_view);
        if (mOnFullListener != null) {
            mVideoView.setOnFullListener(mOnFullListener);
        }
        mToolFrame = (FrameLayout) view.findViewById(R.id.live_select_layout);
        mToolMenu = view.findViewById(R.id.tool_menu);

        for (int id : mToolReId) {
            view.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both managers stay null when there is no activity or the remote call fails; later paths
        // such as onPausePlay test for null before use.
        try {
            MainActivity activity = (MainActivity) getActivity();
            if(activity == null) {
            	return;
            }
            mLiveManager = activity.getService().getLiveManager();
            mDeviceManager = activity.getService().getDeviceManager();

        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (mLiveManager == null) {
            Log.e(TAG, "liveManager is null");
        }
        // The saved mute preference is pushed to the native layer each time the activity is
        // created.
        setMute(Util.getMuteToPreference(getActivity()));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.v(TAG, "onSaveInstanceState" );
    }

    /**
     * Set by onPause so onResume restarts playback only after a real pause, not on the first
     * resume.
     */
    private boolean mIsPause = false;
    @Override
    public void onPause() {
        super.onPause();
        Log.v(TAG, "onPause. " + this);
        // Streams are stopped before the flag is set, so a resume always finds them stopped.
        onPausePlay();
        mIsPause = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(TAG, "onResume. " + this);
        MainActivity activity = (MainActivity) getActivity();
        // An entry from a push opens the device list instead of resuming playback, and the push
        // mark is cleared so the next resume takes the normal path.
        if (activity.isFromPush()) {
            Log.v(TAG, "onResume. From Main Push");
            activity.clearFromPush();
            onRightBtn();
        } else {
            // Playback restarts only when the live tab is the current one; a resume behind another
            // tab leaves mIsPause set.
            if(MainActivity.mCurrentTab == MainActivity.TAB_LIVE && mIsPause) {
                startPlayCheckChannel();
                mIsPause = false;
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.v(TAG, "onHiddenChanged. hidden = " + hidden);
        super.onHiddenChanged(hidden);
        
        // Hiding stops all streams; showing starts checked channels again; the surface is hidden
        // or shown only after that.
        if (hidden) {
            onPausePlay();
        } else {
            startPlayCheckChannel();
        }
        setHide(hidden);
    }

    @SuppressLint("Wakelock")
    @Override
    public void onClick(View view) {
        // Tool buttons 0, 1 and 2 toggle their panels; camera and capture pass the device manager
        // to the surface; stop clears only the selected window.
        switch (view.getId()) {
        case R.id.win_mode_btn:
            showToolView(0);
            break;

        case R.id.live_speed_btn:
            showToolView(2);
            break;

        case R.id.camera_btn:
            mVideoView.screenShots(mDeviceManager);
            break;

        case R.id.capture_btn:
            mVideoView.capture(mDeviceManager);
            break;

        case R.id.ptz_btn:
            showToolView(1);
            break;

        case R.id.live_stop_btn:
            int curIndex = mVideoView.getCurSelected();
            try {
                mLiveManager.stop(curIndex);
                // The window is unbound (no device, channel -1) only after the live manager has
                // stopped it; a RemoteException skips the unbinding.
                mVideoView.setPlayViewChn(curIndex, null, -1);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            break;

        case R.id.live_talk_btn:
            // A recorded talk window is toggled back and cleared; otherwise the selected window's
            // device is toggled and its index recorded.
            if (mTalkId != -1) {
                Device device = mVideoView.getDevice(mTalkId);
                if (device != null) {
                    talkVoice(device, view);
                    mTalkId = -1;
                }
            } else {
                Device device = mVideoView.getSelectedDevice();
                if (device == null) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.talk_failed), Toast.LENGTH_SHORT).show();
                } else {
                    mTalkId = mVideoView.getCurSelected();
                    talkVoice(device, view);
                }
            }

            break;

        default:
            break;
        }
    }

    /**
     * Same toggle as the talk case in onClick, but returns the device's talk state afterwards, or
     * false with no device. Example: mTalkId -1, selected window 2 holds a logged-in idle device:
     * voice starts, mTalkId becomes 2, returns true; the next call stops it, resets mTalkId to -1
     * and returns false.
     */
    public boolean handleTalkBtnClicked() {
        Device device = null;
        if (mTalkId != -1) {
            device = mVideoView.getDevice(mTalkId);
            if (device != null) {
                talkVoice(device, null);
                mTalkId = -1;
            }
        } else {
            device = mVideoView.getSelectedDevice();
            if (device == null) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.talk_failed), Toast.LENGTH_SHORT).show();
            } else {
                mTalkId = mVideoView.getCurSelected();
                talkVoice(device, null);
            }
        }
        return device != null ? device.isTalk() : false;
    }

    /**
     * Acts only on logged-in devices: it flips native voice on the device handle and records the
     * new state on the Device, which handleTalkBtnClicked reads back.
     */
    public void talkVoice(Device device, View view) {
        if (device.isLogin()) {
            if (device.isTalk()) {
                NativeVideo.stopVoice(device.getHandle());
                device.setTalk(false);
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.close_talk), Toast.LENGTH_SHORT).show();
            } else {
                NativeVideo.startVoice(device.getHandle());
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.start_talk), Toast.LENGTH_SHORT).show();
                device.setTalk(true);
            }
        }
    }

    /**
     * The device list is started from the host activity with request code 0, so its result goes to
     * the activity, not this fragment.
     */
    public void onRightBtn() {
        Intent intent = new Intent(getActivity(), DevListActivity.class);
        getActivity().startActivityForResult(intent, 0);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Returns whatever the surface reports from its full-screen switch.
     */
    public boolean onFullBtn() {
        Log.v(TAG, "onStopBtn");
        return mVideoView.setFullScreen();
    }


    /**
     * mIsStartedPlay is cleared at once on the caller's thread so a running start loop stops after
     * its current channel; with no live manager nothing is changed.
     */
    public void onPausePlay() {
        if(mLiveManager != null) {
            mIsStartedPlay = false;
            //change through the thread or will block
            Thread thread = new Thread() {
                public void run() {
                    try {
                        if(mVideoView != null) {
                            mVideoView.cleanUp();
                        }
                        mLiveManager.stopAll();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                };
            };
            thread.start();
        }
    }

    /**
     * Ignored while another start or speed change holds mIsStarting. If any checked channel
     * belongs to a device not logged in, the dialog-backed task runs; otherwise a thread does the
     * same walk, and either path clears mIsStarting when done.
     */
    public void startPlayCheckChannel() {
        Log.v(TAG, "startPlayCheckChannel");
        if (mIsStarting) {
            Log.v(TAG, "When starting ");
        } else {
            mIsStarting = true;
            
            if (isNeedLogin()) {
                mPlayTask = new AsyncPlayTask();
                mPlayTask.execute(0);
            } else {
                mPlayTask = null;
                if (mDeviceManager != null) {
                    mIsStartedPlay = true;
                    Thread thread = new Thread() {
                        public void run() {
                            List<Device> deviceList = null;
                            try {
                                deviceList = mDeviceManager.getDeviceList();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                                mIsStarting = false;
                                return;
                            }
                            // viewIndex advances only on SUCCESS, so a failed channel leaves no
                            // gap. Example: checked channels 0, 1, 2 with channel 1 failing fill
                            // windows 0 and 1 with channels 0 and 2.
                            int viewIndex = 0;
                            int rs = 0;
                            for (int i = 0; i < deviceList.size(); i++) {
                                Device device = deviceList.get(i);
                                List<Channel> channelList = device.getChannel();

                                for (int j = 0; j < device.getCount(); j++) {
                                    if (!channelList.get(j).getCheck()) {
                                        continue;
                                    }
                                    // Only this device's loop ends here; each later device also
                                    // breaks at its first checked channel.
                                    if (viewIndex >= Constants.MAX_VIEW) {
                                        break;
                                    }
                                    rs = startPlay(i, j, viewIndex, device, channelList);
                                    // startPlay has already unchecked all of this device's
                                    // channels, so the walk moves on to the next device.
                                    if (rs == LiveManager.LOGIN_FAILED) {
                                        break;
                                    } else if (rs == LiveManager.SUCCESS) {
                                        viewIndex++;
                                    }
                                    if (!mIsStartedPlay) {
                                        break;
                                    }
                                }
                                if (!mIsStartedPlay) {
                                    break;
                                }
                            }

                            // Cleared on every ending except a failed device-list fetch, which
                            // clears it itself.
                            mIsStarting = false;
                        }
                    };
                    thread.start();
                }
            }
        }
    }

    /**
     * Plays one channel into one window and returns SUCCESS, LOGIN_FAILED or OPEN_CHANNEL_FAILED.
     * On SUCCESS the surface is bound to the device and channel; on a login failure every channel
     * of the device is unchecked, so isNeedLogin and later walks skip it.
     */
    public int startPlay(int deviceIndex, int channel, int viewIndex, Device device, List<Channel> channelList) {
        int status = LiveManager.SUCCESS;
        int rs = 0;

        Log.v(TAG, "deviceId:" + deviceIndex + " device:" + device.getDeviceName());

        try {
            rs = mLiveManager.play(deviceIndex, channel, viewIndex);
            // When the login task was cancelled while play ran, the window just opened is stopped
            // and SUCCESS is returned without binding the surface.
            if (mPlayTask != null) {
                if(mPlayTask.isTaskStop) {
                    mLiveManager.stop(viewIndex);
                    return status;
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if (rs == LiveManager.SUCCESS) {
            mVideoView.setPlayViewChn(viewIndex, device, channel);
        } else if (rs == LiveManager.LOGIN_FAILED) {
            // device.getCount() is used as the channel count, the same bound the walking loops
            // use.
            for (int k = 0; k < device.getCount(); k++) {
                channelList.get(k).setCheck(false);
            }
            status = LiveManager.LOGIN_FAILED;
        } else {
            status = LiveManager.OPEN_CHANNEL_FAILED;
        }
        return status;
    }

    /**
     * Pressing the shown tool again toggles the frame and panel together; another tool clears the
     * frame and puts its panel in. Example: mode shows panel 0; mode again hides it; PTZ then
     * replaces the frame content with panel 1 and records index 1.
     */
    public void showToolView(int toolIndex) {
        if (mCurToolSelected == toolIndex) {
            if (mToolView[toolIndex].getVisibility() != View.GONE) {
                mToolFrame.setVisibility(View.GONE);
                mToolView[toolIndex].setVisibility(View.GONE);
            } else {
                mToolFrame.setVisibility(View.VISIBLE);
                mToolView[toolIndex].setVisibility(View.VISIBLE);
            }
        } else {
            mToolFrame.removeAllViews();
            mToolFrame.addView(mToolView[toolIndex]);
            mToolView[toolIndex].setVisibility(View.VISIBLE);
            mToolFrame.setVisibility(View.VISIBLE);
            mCurToolSelected = toolIndex;
        }
    }

	/**
	 * Login-path start: a modal spinner with one cancel button covers the walk, which runs off the
	 * UI thread in doInBackground; onPostExecute closes the dialog and clears mIsStarting on the
	 * UI thread.
	 */
	private class AsyncPlayTask extends AsyncTask<Integer, Integer, Boolean> {

	    ProgressDialog dialog;
	    private boolean isTaskStop = false;
	    
	    public void stopRun() {
	        isTaskStop = true;
	    }
	    public boolean isTaskStop() {
	        return isTaskStop;
	    }
	    
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();

	        // Back cannot close the dialog; only the positive button, labelled cancel, acts,
	        // through mPlayWaitDialogOnClickListener, and pressing it also closes the dialog.
	        dialog = new ProgressDialog(getActivity());
	        dialog.setMessage(getResources().getString(R.string.please_wait));
	        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        dialog.setCancelable(false);
	        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.cancel), mPlayWaitDialogOnClickListener);
	        dialog.show();
	    }

	    @Override
	    protected Boolean doInBackground(Integer... params) {

	        List<Device> deviceList = null;
	        try {
	            // A failed fetch returns false; the result is not read, and onPostExecute still
	            // clears mIsStarting.
	            deviceList = mDeviceManager.getDeviceList();
	        } catch (RemoteException e) {
	            e.printStackTrace();
	            return false;
	        }

	        int viewIndex = 0;
	        int rs = 0;
	        for (int i = 0; i < deviceList.size(); i++) {
	            Device device = deviceList.get(i);
	            List<Channel> channelList = device.getChannel();

	            for (int j = 0; j < device.getCount(); j++) {
	                // After a cancel each remaining channel is unchecked instead of skipped, so
	                // later starts do not pick them up; the MAX_VIEW test below is never reached
	                // then, so channels past the window limit are unchecked too.
	                if(isTaskStop) {
	                    channelList.get(j).setCheck(false);
	                    continue;
	                }
	                if (!channelList.get(j).getCheck()) {
	                    continue;
	                }
	                // Ends only this device's loop, as in the thread path.
	                if (viewIndex >= Constants.MAX_VIEW) {
	                    break;
	                }
	                rs = startPlay(i, j, viewIndex, device, channelList);
	                if (rs == LiveManager.LOGIN_FAILED) {
	                    break;
	                } else if (rs == LiveManager.SUCCESS) {
	                    viewIndex++;
	                }
	            }
	        }
	        return true;
	    }

	    @Override
	    protected void onPostExecute(Boolean result) {
	        // The cancel button may already have closed the dialog, hence the showing test.
	        if (dialog.isShowing())
	            dialog.dismiss();
	        super.onPostExecute(result);
	        mIsStarting = false;
	    }
	}

    /**
     * Only the positive button is handled; stopRun just sets the flag, which the walk sees at its
     * next channel and startPlay sees right after its current play call.
     */
    private DialogInterface.OnClickListener mPlayWaitDialogOnClickListener = new DialogInterface.OnClickListener() { 
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Log.e(TAG, "which = " + which);
            if (which == DialogInterface.BUTTON_POSITIVE) {
                if(mPlayTask != null) {
                    mPlayTask.stopRun();
                }
            }
        }
    };
    
    /**
     * Each button sends one PTZ command to the camera in the selected window: the add buttons send
     * ZOOM_OUT, FAR and IRIS_OPEN, the sub buttons ZOOM_IN, NEAR and IRIS_CLOSE.
     */
    View.OnClickListener mPtzClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BasicGLSurfaceView viewLayout = (BasicGLSurfaceView) getView().findViewById(R.id.live_middle_view);
            int index = viewLayout.getCurSelected();
            switch (v.getId()) {
            case R.id.view_ptz_zoom_add:
                PtzController.getInstance().sendSignal(Constants.PTZ_CMD_ZOOM_OUT, index, mVideoView);
                break;
            case R.id.view_ptz_focus_add:
                PtzController.getInstance().sendSignal(Constants.PTZ_CMD_FAR, index, mVideoView);
                break;
            case R.id.view_ptz_iris_add:
                PtzController.getInstance().sendSignal(Constants.PTZ_CMD_IRIS_OPEN, index, mVideoView);
                break;
            case R.id.view_ptz_zoom_sub:
                PtzController.getInstance().sendSignal(Constants.PTZ_CMD_ZOOM_IN, index, mVideoView);
                break;
            case R.id.view_ptz_focus_sub:
                PtzController.getInstance().sendSignal(Constants.PTZ_CMD_NEAR, index, mVideoView);
                break;
            case R.id.view_ptz_iris_sub:
                PtzController.getInstance().sendSignal(Constants.PTZ_CMD_IRIS_CLOSE, index, mVideoView);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Maps the buttons to speed levels 0 high, 1 middle and 2 low, the values setLiveSpeed
     * expects.
     */
    View.OnClickListener mSpeedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.view_speed_high:
                setLiveSpeed(0);
                break;
            case R.id.view_speed_middle:
                setLiveSpeed(1);
                break;
            case R.id.view_speed_low:
                setLiveSpeed(2);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Full screen is left before the layout changes. The button ids and ModeType constants do not
     * share numbers (type6 gives 0x1, type13 gives 0x4), so this switch is the only mapping
     * between them.
     */
    View.OnClickListener mModeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BasicGLSurfaceView viewLayout = (BasicGLSurfaceView) getView().findViewById(R.id.live_middle_view);
            viewLayout.setNotFullScreen();

            switch (v.getId()) {
            case R.id.view_mode_type1:
                viewLayout.setMode(ModeType.MODE_TYPE_1);
                break;
            case R.id.view_mode_type4:
                viewLayout.setMode(ModeType.MODE_TYPE_4);
                break;
            case R.id.view_mode_type6:
                viewLayout.setMode(ModeType.MODE_TYPE_0x1);
                break;
            case R.id.view_mode_type7:
                viewLayout.setMode(ModeType.MODE_TYPE_0x3);
                break;
            case R.id.view_mode_type8:
                viewLayout.setMode(ModeType.MODE_TYPE_0x2);
                break;
            case R.id.view_mode_type9:
                viewLayout.setMode(ModeType.MODE_TYPE_9);
                break;
            case R.id.view_mode_type13:
                viewLayout.setMode(ModeType.MODE_TYPE_0x4);
                break;
            case R.id.view_mode_type16:
                viewLayout.setMode(ModeType.MODE_TYPE_16);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Created with the fragment on the UI thread, so messages sent from worker threads are handled
     * there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case SHOW_TOAST_MESSAGE:
                // A message that comes after the user has left the screen is not shown.
                if (getActivity() == null) {
                    break;
                }
                // The text arrives under the "msg" key of the message's data bundle.
                String msgStr = msg.getData().getString("msg");
                Toast.makeText(getActivity(), msgStr, Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
            }
        }
    };

    /**
     * Shares the mIsStarting guard with startPlayCheckChannel, so a speed change is dropped while
     * a start runs and the other way round. The worker shows a changing toast, restarts streams if
     * any logged-in device is on the other stream type, sets the resolution for middle or low,
     * then posts a result toast.
     */
    private void setLiveSpeed(final int speed) {
        if (mIsStarting) {
            return;
        }
        mIsStarting = true;

        if (mDeviceManager != null) {
            // Kept for the thread, which may still run after the user has left the screen.
            final Activity activity = getActivity();
            Thread thread = new Thread() {
                public void run() {
                    List<Device> deviceList = null;
                    try {
                        deviceList = mDeviceManager.getDeviceList();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        mIsStarting = false;
                        return;
                    }

                    // Obtained in all cases, but sent only when at least one device exists.
                    Message msg = mHandler.obtainMessage();
                    msg.what = SHOW_TOAST_MESSAGE;
                    if (deviceList.size() > 0) {
                        Bundle data = new Bundle();
                        data.putString("msg", activity.getString(R.string.device_stream_changing_quality));
                        msg.setData(data);
                        mHandler.sendMessage(msg);
                    }

                    int ret = 0;
                    int viewIndex = 0;
                    // The windows are emptied once when any logged-in device is on the other
                    // stream; then every logged-in device's checked channels are started again.
                    boolean isNeedRestartStream = false;
                    for (Device device : deviceList) {
                        List<Channel> channelList = device.getChannel();
                        if (device.isLogin() && channelList.size() > 0) {
                            // && binds tighter than ||, so this reads (type 0 and speed not 0) or
                            // (type not 0 and speed 0); channel 0's type stands for the whole
                            // device. Example: type 1 with speed 1 needs no restart, only
                            // setResolution.
                            if (channelList.get(0).getStreamType() == 0 && speed != 0 || channelList.get(0).getStreamType() != 0 && speed == 0) {
                                isNeedRestartStream = true;
                            }
                        }
                    }
                    try {
                        if (isNeedRestartStream) {
                            if(mVideoView != null) {
                                mVideoView.cleanUp();
                            }
                            mLiveManager.stopAll();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    for (int i = 0; i < deviceList.size(); i++) {
                        Device device = deviceList.get(i);
                        if (device.isLogin()) {
                            List<Channel> channelList = device.getChannel();
                            try {
                                if (isNeedRestartStream) {
                                    for (int j = 0; j < device.getCount(); j++) {
                                        // Every channel's stream type is written before the
                                        // checked test, so unchecked channels switch too: 0 for
                                        // high, 1 for middle or low.
                                        channelList.get(j).setStreamType(speed > 0 ? 1 : 0);
                                        if (!channelList.get(j).getCheck()) {
                                            continue;
                                        }
                                        // Ends this device's loop only; later devices still get
                                        // their stream type and resolution set.
                                        if (viewIndex >= Constants.MAX_VIEW) {
                                            break;
                                        }
                                        int rs = startPlay(i, j, viewIndex, device, channelList);
                                        if (rs == LiveManager.LOGIN_FAILED) {
                                            break;
                                        } else if (rs == LiveManager.SUCCESS) {
                                            viewIndex++;
                                        }
                                    }
                                }

                                // Speed 0 calls no setResolution; high relies only on stream type
                                // 0. The device index and the speed level go to the live manager.
                                if (speed > 0) {
                                    ret = mLiveManager.setResolution(i, speed);
                                    // A non-zero result skips the remaining devices and, since ret
                                    // stays non-zero, suppresses the completion toast.
                                    if (ret != 0) {
                                        Log.i(TAG, "setResolution. ret = " + ret);
                                        break;
                                    }
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    msg = mHandler.obtainMessage();
                    msg.what = SHOW_TOAST_MESSAGE;
                    Bundle data = new Bundle();
                    String msgStr = activity.getString(R.string.device_stream_changed_quality);
                    String quality;
                    // Speed 0 and any unknown value both use the high label.
                    switch (speed) {
                    case 1:
                        quality = activity.getString(R.string.middle);
                        break;
                    case 2:
                        quality = activity.getString(R.string.low);
                        break;
                    case 0:
                    default:
                        quality = activity.getString(R.string.high);
                        break;
                    }
                    // The completion toast is sent only when no setResolution call failed,
                    // including when none ran.
                    if (ret == 0) {
                        data.putString("msg", String.format(msgStr, quality));
                        msg.setData(data);
                        mHandler.sendMessage(msg);
                        mIsStarting = false;
                    }

                    mIsStarting = false;
                };
            };
            thread.start();
        }
    }


    /**
     * Full screen hides the menu and the panel frame; leaving it restores only the menu, so a
     * panel returns only when a tool button is pressed again.
     */
    public void setFullScreen(boolean isFull) {
        if (isFull) {
            mToolMenu.setVisibility(View.GONE);
            mToolFrame.setVisibility(View.GONE);
        } else {
            mToolMenu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mute is a single native setting, not tied to any window or device.
     */
    public void setMute(boolean isMute) {
        NativeVideo.setMute(isMute);
    }

    public void setHide(boolean hide) {
        if (hide) {
            mVideoView.setVisibility(View.GONE);
        } else {
            mVideoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only stored; initView passes it to the surface, so it must be set before the view is
     * created.
     */
    public void setOnFullListener(BasicGLSurfaceView.OnFullListener listener) {
        this.mOnFullListener = listener;
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.v(TAG, "onStop");
    }
    
    /**
     * True when any checked channel belongs to a device that is not logged in. A failed fetch
     * leaves the list null and returns false, so the start takes the thread path. Example: device
     * A logged in, device B logged out with channel 0 checked gives true.
     */
    private boolean isNeedLogin() {

        List<Device> deviceList = null;
        try {
            deviceList = mDeviceManager.getDeviceList();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if(deviceList != null) {
            for (int i = 0; i < deviceList.size(); i++) {
                Device device = deviceList.get(i);
                List<Channel> channelList = device.getChannel();

                for (int j = 0; j < device.getCount(); j++) {
                    if (channelList.get(j).getCheck() && !device.isLogin()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
