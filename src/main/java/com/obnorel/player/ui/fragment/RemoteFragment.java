/*
 * Plays back a remote device channel's recordings and marks the recorded time spans on a
 * scrollable cursor bar. onRightBtn opens the playlist activity. When onActivityResult is called,
 * it picks the first channel marked for remote playback and reads the requested start and end
 * dates from the result intent. It then runs AsyncGetDevCountTask, which searches for recordings
 * in the background, clips each span to the window into mDateRectList and starts native playback.
 * Scrolling seeks, the buttons stop, pause/resume or snapshot, and the lifecycle callbacks pause
 * and resume playback through mPlayState and mIsPause.
 */
package com.obnorel.player.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obnorel.player.R;
import com.obnorel.player.Util.Util;
import com.obnorel.player.service.Channel;
import com.obnorel.player.service.Device;
import com.obnorel.player.service.NativeVideo;
import com.obnorel.player.service.aidl.IDeviceManager;
import com.obnorel.player.service.aidl.ILiveManager;
import com.obnorel.player.ui.MainActivity;
import com.obnorel.player.ui.RemotePlayListActivity;
import com.obnorel.player.widget.CursorView;
import com.obnorel.player.widget.DoingDialog;
import com.obnorel.player.widget.RemoteGLSurfaceView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RemoteFragment extends Fragment implements View.OnClickListener {
	private String TAG = "RemoteFragment";

	private RemoteGLSurfaceView mVideoView;
	private CursorView mCursorView;

	/**
	 * Both managers are fetched from MainActivity's service in onActivityCreated; onActivityResult
	 * and the background search use them without checking for null.
	 */
	private ILiveManager mLiveManager;
	private IDeviceManager mDeviceManager;

	/**
	 * The same list object is handed to mCursorView in initView and afterwards only cleared and
	 * refilled, never reassigned.
	 */
	private List<DateRect> mDateRectList = new ArrayList<DateRect>();

	/**
	 * One recorded span, already clipped to the requested window, for the cursor view to draw.
	 */
	public class DateRect {
		public Date startDate;
		public Date endDate;
	}

	private Device mCurDevice;
	private Channel mCurChannel;
	/**
	 * Requested search window from the playlist result; both stay null until the first result
	 * arrives.
	 */
	private Date mStartDate = null;
	private Date mEndDate = null;
	/**
	 * Parses each half of a "start,end" remote time entry; a half that does not match this 24-hour
	 * pattern makes that entry be skipped.
	 */
	public static DateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

	/**
	 * Values passed as the second argument of NativeVideo.playbackControl; the pause/resume button
	 * toggles between only these two.
	 */
	public static final int PAUSE = 0;
	public static final int PLAY = 3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.remote_layout, null);
		initView(view);
		Log.v(TAG, "onCreateView");
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.v(TAG, "onActivityCreated");
		try {
			mLiveManager = ((MainActivity)getActivity()).getService().getLiveManager();
			// If the first call throws, the second is not reached and mDeviceManager stays null.
			mDeviceManager = ((MainActivity)getActivity()).getService().getDeviceManager();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Applies the stored mute preference to the native player each time the host activity is
		// created.
		setMute(Util.getRemoteMuteToPreference(getActivity()));
	}

	public void initView(View view) {
		mVideoView = (RemoteGLSurfaceView)view.findViewById(R.id.remote_display_view);
		mCursorView = (CursorView)view.findViewById(R.id.remote_cursor_view);

		mCursorView.setDateList(mDateRectList);
		mCursorView.setOnScrollBarChange(new CursorView.OnScrollBarChange() {

			// Seeks only after a device and channel have been chosen; the calendar fields reported
			// by the cursor go straight to the native seek.
			@Override
			public void onScrollChange(int year, int month, int day, int hour, int min) {
				if (mCurDevice != null && mCurChannel != null) {
					Log.v(TAG, "onScrollChange: year:" + year + " month:" + month + " day:" + day + " hour:" + hour
							+ " minute:" + min);
					NativeVideo.playbackSeek(year, month, day, hour, min);
				}
			}
		});

		view.findViewById(R.id.stop_btn).setOnClickListener(this);
		view.findViewById(R.id.pause_resume_btn).setOnClickListener(this);
		view.findViewById(R.id.camera_btn).setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Lets the outer loop stop after the inner break, so only the first checked channel, in
		// device-list then channel order, is used.
		boolean isFind = false;
		try {
			for (int i = 0; i < mDeviceManager.getDeviceList().size(); i++) {
				for (int j = 0; j < mDeviceManager.getDeviceList().get(i).getCount(); j++) {
					if (mDeviceManager.getDeviceList().get(i).getChannel().get(j).isRemoteCheck()) {
						isFind = true;
						mCurDevice = mDeviceManager.getDeviceList().get(i);
						mCurChannel = mCurDevice.getChannel().get(j);
						// The channel's own index is overwritten with its position in the device's
						// channel list, which the native playback calls use.
						mCurChannel.setChn(j);

						// A missing extra falls back to 0 ms, which is the epoch.
						mStartDate = new Date(data.getLongExtra("start_date", 0));
						mEndDate = new Date(data.getLongExtra("end_date", 0));

						final int chn = j;
						// The search is started 100 ms later through mHandler, not directly from
						// this callback.
						mHandler.postDelayed(new Runnable() {
							public void run() {
								// Only the first element, the channel's list position, is read by
								// doInBackground.
								new AsyncGetDevCountTask().execute(new Integer[] { chn, null, null });
							}
						}, 100);
						break;
					}
				}
				if (isFind) {
					break;
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a non-cancelable progress dialog, calls searchPlaybackList off the main thread, and
	 * then, back on the main thread, turns the channel's remote time list into clipped DateRects
	 * and starts playback from mStartDate.
	 */
	private final class AsyncGetDevCountTask extends AsyncTask<Integer, Integer, Integer> {
		DoingDialog dialog;

		protected void onPreExecute() {
			super.onPreExecute();
			Log.v(TAG, "AsyncGetDevCountTask onPreExecute");
			dialog = new DoingDialog();
			dialog.setTitle(getActivity().getResources().getString(R.string.login_device));
			dialog.setTip(getActivity().getResources().getString(R.string.connecting_device));
			dialog.show(getChildFragmentManager(), "DoingDialog");
			dialog.setCancelable(false);
		}

		@Override
		protected Integer doInBackground(Integer... params) {

			Calendar startCal = Calendar.getInstance();
			startCal.setTime(mStartDate);
			int startYear = startCal.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based; adding 1 gives 1–12, so March is sent as 3.
			int startMonth = startCal.get(Calendar.MONTH) + 1;
			int startDay = startCal.get(Calendar.DAY_OF_MONTH);
			int startHour = startCal.get(Calendar.HOUR_OF_DAY);
			int startMin = startCal.get(Calendar.MINUTE);

			Calendar endCal = Calendar.getInstance();
			endCal.setTime(mEndDate);
			int endYear = endCal.get(Calendar.YEAR);
			int endMonth = endCal.get(Calendar.MONTH) + 1;
			int endDay = endCal.get(Calendar.DAY_OF_MONTH);
			int endHour = endCal.get(Calendar.HOUR_OF_DAY);
			int endMin = endCal.get(Calendar.MINUTE);

			int chn = params[0];
			Log.v(TAG, "params:" + params[0]);
			// Stays -1 if the remote call throws, so a failed call is shown as a failure.
			int ret = -1;
			try {
				// The search is keyed by the device id, while later playback uses the device
				// handle.
				ret = mLiveManager.searchPlaybackList(mCurDevice.getId(), chn, startYear, startMonth, startDay,
						startHour, startMin, endYear, endMonth, endDay, endHour, endMin);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dialog.dismissAllowingStateLoss();
			// -1, a failed login in searchPlaybackList or a failed call, is the only value treated
			// as a failure.
			if (result == -1) {
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.login_false),
						Toast.LENGTH_SHORT).show();
			} else {
				if (mCurChannel == null) {
					Log.v(TAG, "channel is null");
				} else {
					// Each entry is expected as "start,end"; an entry whose start or end fails to
					// parse is logged and skipped.
					int size = mCurChannel.getRemoteTimeList().size();
					mDateRectList.clear();
					for (int i = 0; i < size; i++) {
						Log.v(TAG, i + ": " + mCurChannel.getRemoteTimeList().get(i));
						DateRect dateRect = new DateRect();
						String[] dateStr = mCurChannel.getRemoteTimeList().get(i).split(",");
						try {
							dateRect.startDate = mSimpleDateFormat.parse(dateStr[0]);
							dateRect.endDate = mSimpleDateFormat.parse(dateStr[1]);
							
							// Clipping example: for a 08:00–12:00 window, a 07:30–09:00 recording
							// becomes 08:00–09:00 and an 11:00–13:00 one becomes 11:00–12:00.
							if(dateRect.startDate.getTime() < mStartDate.getTime())
							{
								dateRect.startDate = mStartDate;
								Log.v(TAG, "dateRect startDate set start default date");
							}
							
							if(dateRect.endDate.getTime() > mEndDate.getTime())
							{
								dateRect.endDate = mEndDate;
							}
							
							mDateRectList.add(dateRect);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}

					// The cursor recomputes from the refilled shared list and redraws.
					mCursorView.updateDate();
					mCursorView.invalidate();
					Calendar cal = Calendar.getInstance();
					cal.setTime(mStartDate);
					int startYear = cal.get(Calendar.YEAR);
					int startMonth = cal.get(Calendar.MONTH) + 1;
					int startDay = cal.get(Calendar.DAY_OF_MONTH);
					int startHour = cal.get(Calendar.HOUR_OF_DAY);
					int startMin = cal.get(Calendar.MINUTE);
					// Closes any stream still open before the new playback is started.
					NativeVideo.closePlaybackStream();

					// The end arguments are the start day at hour 24, minute 0, so the request
					// runs to the end of the start day and does not use mEndDate.
					NativeVideo.playbackByTimePlay(mCurDevice.getHandle(), mCurChannel.getChn(), startYear, startMonth,
							startDay, startHour, startMin, startYear, startMonth, startDay, 24, 0);
					// Sets PLAY explicitly so the stored state matches what is sent to the native
					// player after a new search.
					mPlayState = PLAY;
					NativeVideo.playbackControl(0, mPlayState, 0);
				}
			}
		}
	}

	public void setHide(boolean hide) {
		if (hide) {
			mVideoView.setVisibility(View.GONE);
		} else {
			mVideoView.setVisibility(View.VISIBLE);
		}
	}

	private int mPlayState = PAUSE;
	private boolean mIsPause = false;
	private Handler mHandler = new Handler();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.stop_btn:
			// Acts only after a playback has been set up: closes the stream, logs the device out,
			// marks it logged out, empties the spans and cursor, and redraws the view.
			if (mCurDevice != null) {
				NativeVideo.closePlaybackStream(); // stop play back
				try {
					mLiveManager.logout(mCurDevice.getHandle());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				mCurDevice.setLogin(false);
				mDateRectList.clear();
				mCursorView.clearState();
				mVideoView.requestRender();
				getView().findViewById(R.id.stop_btn).setSelected(false);
			}
			break;
		case R.id.pause_resume_btn:
			// The button's selected state shows that playback is paused.
			mPlayState = mPlayState == PAUSE ? PLAY : PAUSE;
			
			NativeVideo.playbackControl(0, mPlayState, 0);
			if (mPlayState == PAUSE) {
				v.setSelected(true);
			} else {
				v.setSelected(false);
			}
			break;
		case R.id.camera_btn:
			// The snapshot needs the device manager, the device and the channel position together.
			if (mCurDevice != null && mDeviceManager != null && mCurChannel != null) {
				mVideoView.screenShots(mDeviceManager, mCurDevice, mCurChannel.getChn());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Request code 3 is passed to the activity's startActivityForResult, not the fragment's.
	 */
	public void onRightBtn() {
		Intent intent = new Intent(getActivity(), RemotePlayListActivity.class);
		getActivity().startActivityForResult(intent, 3);
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.v(TAG, "onPause");
		{
			// mIsPause records that this pause came from leaving the screen, so onResume or
			// onHiddenChanged resumes only this pause and not one the user made.
			if (mPlayState == PLAY) {
				mPlayState = PAUSE;
				mIsPause = true;
				NativeVideo.playbackControl(0, mPlayState, 0);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v(TAG, "onResume");	
		// Resumes only when the main activity shows the remote tab; otherwise onHiddenChanged
		// resumes it when the fragment is shown.
		if(MainActivity.mCurrentTab == MainActivity.TAB_REMOTE)
		{
			if (mIsPause) {
				mPlayState = PLAY;
				mIsPause = false;
				NativeVideo.playbackControl(0, mPlayState, 0);
			}
		}
	}

	public void setMute(boolean mute) {
		NativeVideo.setMute(mute);
	}

	/**
	 * Hiding pauses in the same way as onPause, and showing resumes only a pause recorded in
	 * mIsPause; the video view's visibility then follows the hidden state.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		Log.v(TAG, "onHiddenChanged. hidden = " + hidden);
		super.onHiddenChanged(hidden);
		if (hidden) {
			if (mPlayState == PLAY) {
				mPlayState = PAUSE;
				mIsPause = true;
				NativeVideo.playbackControl(0, mPlayState, 0);
			}
		} else {
			if (mIsPause) {
				mPlayState = PLAY;
				mIsPause = false;
				NativeVideo.playbackControl(0, mPlayState, 0);
			}
		}

		setHide(hidden);
	}
}
