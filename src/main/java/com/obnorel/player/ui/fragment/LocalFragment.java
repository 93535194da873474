/*
 * Lists the capture records kept by the device manager service. A tap opens a capture in
 * LocalPlayerActivity, and records are deleted either by confirming a long-press dialog or by
 * checking rows in edit mode. The service comes from the hosting MainActivity in
 * onActivityCreated, which runs after onCreateView has built the list view, so initView must run
 * before initOnService. A content observer on the device image table posts MSG_DB_NOTIFY to the
 * handler, and the handler only calls notifyDataSetChanged. The list itself is fetched once, when
 * the adapter is created.
 */
package com.obnorel.player.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.obnorel.player.R;
import com.obnorel.player.service.Capture;
import com.obnorel.player.service.aidl.IDeviceManager;
import com.obnorel.player.service.providers.UserDataMeta;
import com.obnorel.player.ui.LocalPlayerActivity;
import com.obnorel.player.ui.MainActivity;
import com.obnorel.player.ui.adapter.CaptureAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "LocalFragment";
	
	/**
	 * What code the observer posts to mHandler when the watched table changes.
	 */
	private static final int MSG_DB_NOTIFY = 0x01;

	private ListView mLocalListView;
	private CaptureAdapter mCaptureApdater;
	private List<Capture> mCaptureList;

	/**
	 * True while rows show check boxes. It changes what taps and long presses do, is flipped by
	 * onRightBtn and is cleared by cancelEdit.
	 */
	private boolean mIsEdit = false;
	private IDeviceManager mDeviceManager;
	private CaptureContentObserver mCaptureContentObserver;
	
	/**
	 * Bound to the looper of the thread that builds the fragment, so observer notices reach the
	 * adapter on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.v(TAG, "---mHanlder---- msg.what:" + msg.what);
			switch (msg.what) {
			case MSG_DB_NOTIFY:
				mCaptureApdater.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the returned view is attached by the fragment manager.
		View view = inflater.inflate(R.layout.local_layout, null);
		initView(view);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initOnService();
	}

	public void initView(View view) {
		mLocalListView = (ListView) view.findViewById(R.id.local_list_view);
		// The observer is registered once, when the first view is built, and unregistered in
		// onDestroy, so it outlives the view across view recreation.
		if (mCaptureContentObserver == null) {
			mCaptureContentObserver = new CaptureContentObserver(mHandler);
			getActivity()
					.getContentResolver()
					.registerContentObserver(UserDataMeta.DeviceImageTable.CONTENT_URI, false,
							mCaptureContentObserver);
		}
	}

	/**
	 * Gets the device manager, loads the list, then binds the adapter and both click listeners. If
	 * getDeviceManager throws, mDeviceManager stays null and setCaptureListData only logs.
	 */
	public void initOnService() {
		try {
			mDeviceManager = ((MainActivity) getActivity()).getService()
					.getDeviceManager();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		setCaptureListData();

		mCaptureApdater = new CaptureAdapter(getActivity(), mCaptureList);
		mLocalListView.setAdapter(mCaptureApdater);

		mLocalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In edit mode a tap only toggles the row's check mark.
				if (mIsEdit) {
					CheckBox check = (CheckBox) view.findViewById(R.id.check);
					check.setChecked(!check.isChecked());
					// Stores the new state on the Capture itself, which is where onRightBtn looks
					// for selected rows.
					mCaptureList.get(position).setCheck(check.isChecked());
					return;
				}
				String fileName = mCaptureList.get(position).getPath();
				File file = new File(fileName);

				// A record whose file is gone from storage is deleted through the service instead
				// of being played, and the user gets a toast.
				if (!file.exists()) {
					try {
						mDeviceManager.deleteCaptureFile(mCaptureList.get(
								position).getId());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					mCaptureApdater.notifyDataSetChanged();
					Toast.makeText(getActivity(),
							getResources().getString(R.string.file_does_not_exist),
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(getActivity(),
							LocalPlayerActivity.class);
					// The player receives only the capture id, under the key "id", not the file
					// path.
					intent.putExtra("id", mCaptureList.get(position).getId());
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});

		mLocalListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						// Returning false leaves the long press unconsumed, so no delete dialog
						// opens while editing.
						if (mIsEdit) {
							return false;
						} else {
							deleteDialog(position);
							return true;
						}
					}
				});
	}

	/**
	 * Replaces mCaptureList with a fresh list from the service. With no manager, or on a
	 * RemoteException, the previous list (null on first call) is kept.
	 */
	public void setCaptureListData() {
		try {
			if (mDeviceManager == null) {
				Log.e(TAG, "mDeviceManager is null");
			} else {
				mCaptureList = mDeviceManager.getCaptureList();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The argument is a list position, not a capture id; the id is looked up only when Confirm is
	 * pressed. Example: a long press on row 3 leads to
	 * deleteCaptureFile(mCaptureList.get(3).getId()).
	 */
	public void deleteDialog(final int id) {
		Dialog alertDialog = new AlertDialog.Builder(getActivity())
				.setTitle(getActivity().getResources().getString(R.string.confirm_delete))
				.setMessage(
						getActivity().getResources().getString(
								R.string.capture_delete_confirm_info))
				.setIcon(R.drawable.device_img)
				.setPositiveButton(getActivity().getResources().getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int i) {
								try {
									mDeviceManager.deleteCaptureFile(mCaptureList
											.get(id).getId());
									// Only redraws; the list is not reloaded here.
									mCaptureApdater.notifyDataSetChanged();
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
						})
				.setNegativeButton(getActivity().getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int i) {
							}
						}).create();
		alertDialog.show();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {

		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.v(TAG, "onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v(TAG, "onResume");
		mCaptureApdater.notifyDataSetChanged();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		Log.v(TAG, "onHiddenChanged");
		super.onHiddenChanged(hidden);
		if (!hidden) {
			mCaptureApdater.notifyDataSetChanged();
		}
	}

	public boolean isEdit() {
		return mIsEdit;
	}

	/**
	 * Handles the right-hand button. When editing is off it turns it on; when on, it deletes every
	 * checked capture through the service and then turns editing off. Returns the new mode, true
	 * meaning check boxes are now shown.
	 */
	public boolean onRightBtn() {
		if (mIsEdit) {
			try {
				// Loops over a copy, so changes to mCaptureList during the deletions cannot break
				// the iteration.
				ArrayList<Capture> tmpList = new ArrayList<Capture>(mCaptureList);
				for (Capture captureData : tmpList) {
					if (captureData.isCheck()) {
						mDeviceManager.deleteCaptureFile(captureData.getId());
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		mIsEdit = !mIsEdit;
		mCaptureApdater.setCheckEdit(mIsEdit);
		mCaptureApdater.notifyDataSetChanged();
		return mIsEdit;
	}

	/**
	 * Leaves edit mode without deleting anything and clears every check, so the next edit session
	 * starts with nothing selected.
	 */
	public void cancelEdit() {
		mIsEdit = false;
		for (Capture captureData : mCaptureList) {
			captureData.setCheck(false);
		}
		mCaptureApdater.setCheckEdit(mIsEdit);
		mCaptureApdater.notifyDataSetChanged();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "onDestroy");
		// Matches the single registration made in initView.
		getActivity().getContentResolver().unregisterContentObserver(
				mCaptureContentObserver);
	}

	/**
	 * Forwards table changes to mHandler instead of touching the adapter directly. Because the
	 * handler is passed to super, onChange runs on the handler's thread.
	 */
	public class CaptureContentObserver extends ContentObserver {
		public CaptureContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// The true passed as obj is never read; handleMessage switches only on what.
			mHandler.obtainMessage(MSG_DB_NOTIFY, true).sendToTarget();
		}
	}
}
