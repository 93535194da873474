/*
 * Plays a recorded capture file from local storage through the native player and shows it on a GL
 * surface view with a seek bar. onCreate initializes the native local player and binds to the
 * video service. Once the service connects, the capture is looked up from the "id" intent extra,
 * and only then are the views wired and playback started after a short delay. mPlayState holds the
 * last state from Constants or from the native calls, and the buttons, lifecycle callbacks and
 * onDestroy all read and update it. When the seek bar reaches its max, the activity finishes.
 */
package com.obnorel.player.ui;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.obnorel.player.R;
import com.obnorel.player.Util.Constants;
import com.obnorel.player.service.Capture;
import com.obnorel.player.service.NativeVideo;
import com.obnorel.player.service.aidl.IDeviceManager;
import com.obnorel.player.service.aidl.IServiceConnectAdapter;
import com.obnorel.player.widget.LocalGLSurfaceView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class LocalPlayerActivity extends SherlockActivity implements
		View.OnClickListener {
	public static DateFormat mSimpleDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	private AudioManager mAudioManager;
	private String TAG = "LocalPlayerActivity";
	/**
	 * True only if bindService succeeded; onDestroy unbinds only in that case and then clears it,
	 * so the connection is released at most once.
	 */
	private boolean mBinded;
	private LocalGLSurfaceView mVideoView;
	private Intent mServiceIntent = new Intent();
	private IServiceConnectAdapter mService;
	private IDeviceManager mDeviceManager;
	private LoginServerConnect mConnect = new LoginServerConnect();
	/**
	 * Starts as PLAY even though native playback begins only in the delayed runnable, so onPause
	 * before that runnable calls localPlayerPause.
	 */
	private int mPlayState = Constants.PLAY;
	/**
	 * Set only when onPause itself paused playback, so onResume resumes after backgrounding but
	 * leaves a pause the user made in place.
	 */
	private boolean mIsPause = false;
	/**
	 * Null until the service connects with a valid id; initActionBar, the start runnable, and the
	 * stop and camera buttons all dereference it, so initView must run only after it is assigned.
	 */
	private Capture mCapture;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mServiceIntent.setComponent(new ComponentName(getApplicationContext(),
				"com.obnorel.player.service.VideoService"));
		// Native init happens here, before binding; the file path is only passed later in
		// localPlayerStart.
		NativeVideo.localPlayerInit();
		setContentView(R.layout.local_player);

		mBinded = bindService(mServiceIntent, mConnect,
				Context.BIND_AUTO_CREATE);
		if (!mBinded) {
			Log.v(TAG, "bindService failed");
		}
		Log.v(TAG, "onCreate");
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}

	@SuppressLint("NewApi")
	private void initActionBar() {
		View headView = LayoutInflater.from(this).inflate(
				R.layout.action_bar_layout, null);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(headView);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		headView.findViewById(R.id.back_btn).setOnClickListener(this);
		headView.findViewById(R.id.right_btn).setOnClickListener(this);
		headView.findViewById(R.id.back_btn).setBackgroundResource(
				R.drawable.btn_back);
		headView.findViewById(R.id.right_btn).setBackgroundResource(
				R.drawable.btn_edit_save);
		headView.findViewById(R.id.full_btn).setVisibility(View.INVISIBLE);
		headView.findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
		headView.findViewById(R.id.talk_btn).setVisibility(View.INVISIBLE);
		// The title is the last path segment, so "/rec/a.mp4" shows "a.mp4"; split drops trailing
		// empty strings, so a trailing slash still yields the last named segment.
		String[] path = mCapture.getPath().split("/");
		((TextView) headView.findViewById(R.id.title)).setText(path[path.length - 1]);
	}

	public void initView() {
		initActionBar();
		mVideoView = (LocalGLSurfaceView) findViewById(R.id.local_display_view);
		// Native progress times go straight into the seek bar, and its max is set from
		// getLocalPlayerTime, so both must use the same unit.
		mVideoView
				.setProcessNotifyListener(new LocalGLSurfaceView.ProcessNotifyListener() {
					@Override
					public void onProcess(long time) {
						SeekBar scrollSeek = (SeekBar) LocalPlayerActivity.this
								.findViewById(R.id.local_seekbar);
						Log.v(TAG, "onProcess time:" + time);
						scrollSeek.setProgress((int) time);
					}
				});
		findViewById(R.id.stop_btn).setOnClickListener(this);
		findViewById(R.id.pause_resume_btn).setOnClickListener(this);
		findViewById(R.id.camera_btn).setOnClickListener(this);
		// Start is deferred 200 ms after the views are wired; onDestroy drops it if the activity
		// finishes first.
		mHandler.postDelayed(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				SeekBar scrollSeek = (SeekBar) findViewById(R.id.local_seekbar);
				mPlayState = Constants.PLAY;
				NativeVideo.localPlayerStart(mCapture.getPath());
				int time = NativeVideo.getLocalPlayerTime();
				Log.v(TAG, "time:" + time);
				scrollSeek.setMax(time);
				// Progress is reset before the listener is attached, so this reset cannot trigger
				// the end-of-file finish below.
				scrollSeek.setProgress(0);
				scrollSeek
						.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
							public void onProgressChanged(SeekBar seekBar,
									int progress, boolean fromUser) {
								// Playback or a drag that reaches the max ends the activity, which
								// is how reaching the end of the file closes the player.
								if (progress >= seekBar.getMax()) {
									finish();
									overridePendingTransition(
											R.anim.push_right_in,
											R.anim.push_right_out);
								}
							}

							public void onStartTrackingTouch(SeekBar seekBar) {
								Log.v(TAG, "onStartTrackingTouch progress:"
										+ seekBar.getProgress());
							}

							public void onStopTrackingTouch(SeekBar seekBar) {
								Log.v(TAG, "onStopTrackingTouch progress:"
										+ seekBar.getProgress());
								// Seeking happens only on release, so dragging does not issue a
								// native seek for every intermediate value.
								int progress = seekBar.getProgress();
								NativeVideo.localPlayerSeek(progress);
							}
						});
			}
		}, 200);
	}

	public class LoginServerConnect implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			Log.v(TAG, "serviceConnection");
			mService = IServiceConnectAdapter.Stub.asInterface(binder);
			try {
				mDeviceManager = mService.getDeviceManager();
				// A missing extra gives -1, and then the views are never wired and playback never
				// starts.
				int captureId = getIntent().getIntExtra("id", -1);
				if (captureId == -1) {
					Log.v(TAG, "mLocalFileId error");
				} else {
					// This is a remote call; a RemoteException skips initView, so the screen stays
					// unwired.
					mCapture = mDeviceManager.getCaptureFileFromID(captureId);
					initView();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		if (mBinded) {
			unbindService(mConnect);
			mBinded = false;
		}
		// Drops the pending start runnable so native playback cannot begin after the activity is
		// gone.
		mHandler.removeCallbacksAndMessages(null);
		if (mPlayState != Constants.STOP) {
			mPlayState = NativeVideo.localPlayerStop();
			// The return value of localPlayerStop is overwritten; the state is forced to STOP
			// whatever native reports.
			mPlayState = Constants.STOP;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn: {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
			break;
		case R.id.stop_btn: {
			// Acts as a toggle: stop if playing or paused, otherwise restart the same file from
			// its path; the seek bar max is not recomputed on restart.
			if (mPlayState != Constants.STOP) {
				mPlayState = NativeVideo.localPlayerStop();
				mPlayState = Constants.STOP;
			} else {
				NativeVideo.localPlayerStart(mCapture.getPath());
				mPlayState = Constants.PLAY;
			}
		}
			break;
		case R.id.pause_resume_btn: {
			// While stopped, pause/resume does nothing; otherwise native returns the new state,
			// and PAUSE marks the button selected.
			if (mPlayState != Constants.STOP) {
				mPlayState = NativeVideo.localPlayerPause();
				if (mPlayState == Constants.PAUSE) {
					v.setSelected(true);
				} else {
					v.setSelected(false);
				}
			}
		}
			break;
		case R.id.camera_btn: {
			try {
				// The screenshot needs the capture's device, fetched from the device manager by
				// the capture's device id.
				mVideoView.screenShots(mDeviceManager,
						mDeviceManager.getDeviceFromID(mCapture.getDeviceId()));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.v(TAG, "onPause");
		// Playback is paused while the activity is in the background; onResume goes on with it.
		if (mPlayState == Constants.PLAY) {
			mPlayState = NativeVideo.localPlayerPause();
			mIsPause = true;
		}
		// Audio mode returns to normal while in the background and is switched to in-communication
		// again in onResume.
		mAudioManager.setMode(AudioManager.MODE_NORMAL);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v(TAG, "onResume");
		if (mIsPause == true) {
			mIsPause = false;
			if (mPlayState == Constants.PAUSE) {
				// The same native pause call is used here to resume, so it acts as a toggle and
				// returns the new state.
				mPlayState = NativeVideo.localPlayerPause();
			}
		}
		mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		float volumeRatio = 0.6f;
		int maxVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The music stream is set to 60% of its maximum; a max of 15 gives (int)(15 × 0.6) = 9.
		int currentVolume = (int) (maxVolume * volumeRatio);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				currentVolume, 0);
	}

}
