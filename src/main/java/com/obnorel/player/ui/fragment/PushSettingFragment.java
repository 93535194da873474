/*
 * Lists the saved devices, each with a switch for remote push registration, under a leading row
 * that stores a background-push preference. When the fragment is created and whenever it is shown
 * again, an AsyncPushTask of type 0 runs. For each offline device it logs in, asks the native
 * layer whether this phone's JPush registration ID is registered, stores the answer on the Device
 * and logs the device out again. Toggling a device switch starts a type 1 (register) or type 2
 * (unregister) task for that one device. The adapter is redrawn after each task.
 */
package com.obnorel.player.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.obnorel.player.R;
import com.obnorel.player.Util.ExampleUtil;
import com.obnorel.player.Util.Util;
import com.obnorel.player.service.Device;
import com.obnorel.player.service.NativeVideo;
import com.obnorel.player.service.aidl.IDeviceManager;
import com.obnorel.player.service.aidl.ILiveManager;
import com.obnorel.player.ui.MainActivity;

import java.util.List;

public class PushSettingFragment extends Fragment {
	private static final String TAG = PushSettingFragment.class.getSimpleName();
	
	private ListView mDeviceListView;
	private DeviceListAdapter mDeviceListAdapter;

	private IDeviceManager mDeviceManager;
	private ILiveManager mLiveManager;
	/**
	 * Device objects that rows read and that the background task writes login and push flags onto.
	 */
	private List<Device> mDeviceList;
	/**
	 * App key from ExampleUtil, passed to every native push call.
	 */
	private String mAppKey;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.push_setting_list_view, null);
		initView(view);

		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initOnService();
	}
	
	public void initView(View view) {
		mDeviceListView = (ListView) view.findViewById(R.id.device_listView);
	}

	/**
	 * Returns early when no device manager is available, leaving the list without an adapter and
	 * no sync task started.
	 */
	private void initOnService() {
		try {
			mDeviceManager = ((MainActivity) getActivity()).getService().getDeviceManager();
			mLiveManager = ((MainActivity) getActivity()).getService().getLiveManager();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		try {
			if (mDeviceManager == null) {
				Log.e(TAG, "mDeviceManager is null");
				return;
			} else {
				mDeviceList = mDeviceManager.getDeviceList();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		// The adapter keeps its own reference to the list passed here.
		mDeviceListAdapter = new DeviceListAdapter(getActivity(), mDeviceList);
		mDeviceListView.setAdapter(mDeviceListAdapter);

		mAppKey = ExampleUtil.getAppKey(getActivity());
		AsyncPushTask task = new AsyncPushTask();
		// Type 0 with no second argument syncs the push state of every device.
		task.execute(0);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		Log.v(TAG, "onHiddenChanged");
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Re-syncs push state each time the fragment becomes visible again.
			AsyncPushTask task = new AsyncPushTask();
			task.execute(0);
		}
	}
	
	/**
	 * pos[0] picks the action: 0 syncs all devices, 1 registers, 2 unregisters. For types 1 and 2,
	 * pos[1] is the device's index in mDeviceList. The Boolean result is true on success, and for
	 * type 0 it is true once every device has been visited, even if some could not log in.
	 */
	private class AsyncPushTask extends AsyncTask<Integer, Integer, Boolean> {
		ProgressDialog dialog;
		/**
		 * Set in doInBackground so onPostExecute can pick the failure toast; it is -1 until then.
		 */
		int mType = -1;
		protected void onPreExecute() {
			super.onPreExecute();
			
			try {
				if (mDeviceManager == null) {
					Log.e(TAG, "mDeviceManager is null");
					// Nothing to sync: the task ends here, before the dialog and adapter it
					// would use.
					cancel(false);
					return;
				} else {
					// Reloads the device list on the UI thread before the background work reads
					// it.
					mDeviceList = mDeviceManager.getDeviceList();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
			//显示进度对话框
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage(getResources().getString(R.string.please_wait));
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// The dialog cannot be cancelled, so the spinner stays until onPostExecute dismisses
			// it.
			dialog.setCancelable(false);
			dialog.show();
		};
		protected Boolean doInBackground(Integer... pos) {
			// Types 1 and 2 also read pos[1], so they must be started with two arguments.
			int type = pos[0];
			mType = type;
			boolean result = false;
			String registID = JPushInterface.getRegistrationID(getActivity());//获取极光推送唯一标示ID
			// Without a registration ID there is nothing to register, so the task reports failure
			// without touching any device.
			if (registID.equals("")) {
				Log.e(TAG, "registID is null");
				return result;
			} else {
				Log.i(TAG, "registID = " + registID);
			}
			
			if (mLiveManager == null || mDeviceManager == null) {
				Log.e(TAG, "mLiveManager or mDeviceManager is null");
				return result;
			}
			switch (type) {
			case 1: {
				Log.i(TAG, "type == 1");
				Device device = mDeviceList.get(pos[1]);
				// Remembers the starting state, so the task logs out only devices that it logged
				// in itself.
				boolean isLoginBefore = device.isLogin();
				if (!isLoginBefore) {//若设备处于未登录状态，则先保持登录
					try {
						mLiveManager.loginDevice(device);
						Log.i(TAG, "device handle = " + device.getHandle());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				if (device.isLogin()) {
					// Registers, then asks the device again. The result is what the device now
					// reports, not the outcome of the register call. Example: if the device still
					// reports not registered, the result is false and the register-failed toast
					// appears.
					NativeVideo.remotePushRegist(device.getHandle(), device.getDeviceName(), mAppKey, device.getPwd(), registID, 0, 0);
					boolean isRegistered = NativeVideo.remotePushIsRegisted(device.getHandle(), mAppKey, device.getPwd(), registID, 0, 0);
					device.setIsPushRegistered(isRegistered);
					result = isRegistered;
					Log.v(TAG, "remotePushRegist:" + isRegistered);
				}
				if (!isLoginBefore && device.isLogin()) {//若之前是未登录状态，本次同步设备在线状态完成之后，强制离线
					try {
						mLiveManager.logout(device.getHandle());
						// Clears the handle and login flag locally, so later code treats the
						// device as offline.
						device.setHandle(0);
						device.setLogin(false);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				break;
			}
			case 2: {
				Log.i(TAG, "type == 2， pos = " + pos[1]);
				Device device = mDeviceList.get(pos[1]);
				boolean isLoginBefore = device.isLogin();
				if (!isLoginBefore) {//若设备处于未登录状态，则先保持登录
					try {
						mLiveManager.loginDevice(device);
						Log.i(TAG, "device handle = " + device.getHandle());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				
				if (device.isLogin()) {
					NativeVideo.remotePushUnRegist(device.getHandle(), mAppKey, device.getPwd(), registID, 0, 0);
					boolean isRegistered = NativeVideo.remotePushIsRegisted(device.getHandle(), mAppKey, device.getPwd(), registID, 0, 0);
					device.setIsPushRegistered(isRegistered);
					// Inverted: unregistering succeeded when the device no longer reports the ID
					// as registered.
					result = !isRegistered;
					Log.v(TAG, "remotePushUnRegist:" + isRegistered);
				}
				if (!isLoginBefore && device.isLogin()) {//若之前是未登录状态，本次同步设备在线状态完成之后，强制离线
					try {
						mLiveManager.logout(device.getHandle());
						device.setHandle(0);
						device.setLogin(false);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				
				break;
			}
			case 0: {
				// Devices are handled one after another on this background thread. A device that
				// fails to log in keeps its previous push flag.
				for (Device device: mDeviceList) {
					Log.i(TAG, "device handle = " + device.getHandle() + ", domain = " + device.getDomain()
							+ ", isLogin = " + device.isLogin());
					boolean isLoginBefore = device.isLogin();
					if (!isLoginBefore) {//若设备处于未登录状态，则先保持登录
						try {
							mLiveManager.loginDevice(device);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					
					if (device.isLogin()) {
						boolean isRegister = NativeVideo.remotePushIsRegisted(device.getHandle(), mAppKey, device.getPwd(), registID, 0, 0);
						device.setIsPushRegistered(isRegister);
					}
					if (!isLoginBefore && device.isLogin()) {//若之前是未登录状态，本次同步设备在线状态完成之后，强制离线
						try {
							mLiveManager.logout(device.getHandle());
							device.setHandle(0);
							device.setLogin(false);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
				result = true;
				break;
			}
			default:
				// Any other type fails without touching devices.
				return false;
			}
			return result;
		};
		
		/**
		 * Runs on the UI thread after doInBackground. Toasts appear only for types 1 and 2; a type
		 * 0 sync that fails shows nothing.
		 */
		protected void onPostExecute(Boolean result) {
			//取消进度对话框显示
			if (dialog.isShowing()) { 
		        dialog.dismiss();
		    }
			
			super.onPostExecute(result);
			// Rows are redrawn from the Device flags, so a switch whose request failed returns to
			// the state the task stored.
			mDeviceListAdapter.notifyDataSetChanged();
			if (!result) {
				if (mType == 1) {
					Toast.makeText(getActivity(), getActivity().getString(R.string.failed_to_regist_push), Toast.LENGTH_SHORT).show();
				} else if (mType == 2) {
					Toast.makeText(getActivity(), getActivity().getString(R.string.failed_to_unregist_push), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	/**
	 * Row 0 is the background-push preference switch, and row n (n ≥ 1) shows mDeviceList.get(n -
	 * 1). getItem always returns null and getItemId always returns 0.
	 */
	private class DeviceListAdapter extends BaseAdapter {
		private Context mContext;
		private List<Device> mDeviceList;

		public DeviceListAdapter(Context context, List<Device> deviceList) {
			mContext = context;
			mDeviceList = deviceList;
		}

		@Override
		public int getCount() {
			// Example: 3 devices give 4 rows.
			return mDeviceList.size() + 1; //为了让后台开启推送的列表项显示在所有设备列表上面，故Count加1
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.push_setting_list_view_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.deviceNameText);
				holder.pushSwitch = (Switch) convertView.findViewById(R.id.devicePushSwitch);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The row position rides on the switch's tag, so the shared listener can tell which
			// device was toggled.
			holder.pushSwitch.setTag(new Integer(position));
			// A recycled row still carries the listener of the row it showed before.
			holder.pushSwitch.setOnCheckedChangeListener(null);
			
			if (position == 0) {//显示开启应用推送的列表项
				holder.name.setText(getActivity().getString(R.string.push_setting_open_in_background));
				
				// This listener is attached before setChecked below, so restoring the saved state
				// at most rewrites the same stored value.
				holder.pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						Switch pushSwitch = (Switch) buttonView;
						if (pushSwitch.isChecked()) {
							Util.saveIntToPreference(getActivity(), "PUSH_OPEN_IN_BACKGROUND", 1);
						} else {
							Util.saveIntToPreference(getActivity(), "PUSH_OPEN_IN_BACKGROUND", 0);
						}
				
					}
				});
				
				// Defaults to 1, so the background option shows as on until the user turns it off.
				int isPushOpen = Util.getIntToPreference(getActivity(), "PUSH_OPEN_IN_BACKGROUND", 1);
				if (isPushOpen == 1) {
					holder.pushSwitch.setChecked(true);
				} else {
					holder.pushSwitch.setChecked(false);
				}
			} else {//显示设备列表项，每一项都有一个开关，判断是否需要开启推送
				Device device = mDeviceList.get(position - 1);
				holder.name.setText(device.getDeviceName());
				// setChecked runs while the row has no listener, so showing the saved state does
				// not start a register or unregister task.
				holder.pushSwitch.setChecked(device.isPushRegistered());
				holder.pushSwitch.setOnCheckedChangeListener(mDevicePushSwitch);
			}
			
			return convertView;
		}
	}
	
	private View.OnClickListener mSwitchOnClickLisntener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Log.v(TAG, "onClick");
			Switch pushSwitch = (Switch) view;
			int pos = (Integer) pushSwitch.getTag();
			if (pushSwitch.isChecked()) {
				AsyncPushTask task = new AsyncPushTask();
				task.execute(1, pos - 1);//listview 第一项为应用后台推送的开关，故设备列表实际位置为i-1;
			} else {
				AsyncPushTask task = new AsyncPushTask();
				task.execute(2, pos - 1);
			}
		}
	};
	
	/**
	 * Shared by all device rows. It turns the row position on the tag back into a device index and
	 * starts a register task when switched on, or an unregister task when switched off. Example:
	 * turning on the switch in row 2 calls execute(1, 1), which acts on mDeviceList.get(1).
	 */
	private CompoundButton.OnCheckedChangeListener mDevicePushSwitch = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Log.v(TAG, "onCheckedChanged");
			Switch pushSwitch = (Switch) buttonView;
			int pos = (Integer)pushSwitch.getTag();
			if (pushSwitch.isChecked()) {
				AsyncPushTask task = new AsyncPushTask();
				task.execute(1, pos - 1);//listview 第一项为应用后台推送的开关，故设备列表实际位置为i-1;
			} else {
				AsyncPushTask task = new AsyncPushTask();
				task.execute(2, pos - 1);
			}
		}
	};

	/**
	 * Stored as the row view's tag, so a recycled row reuses its views without calling
	 * findViewById again.
	 */
	private class ViewHolder {
		public TextView name;
		public Switch pushSwitch;
	}
}
