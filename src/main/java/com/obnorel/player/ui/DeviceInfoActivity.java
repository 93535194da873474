/*
 * Nothing touches devices until the video service connects: only then is the device manager
 * fetched and, when editing, the device loaded into the form. Saving parses port then channel
 * count, copies the form into the loaded Device or a new one, and calls addDevice or modifyDevice;
 * the screen closes only if that call throws no RemoteException.
 */
package com.obnorel.player.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorel.player.R;
import com.obnorel.player.Util.Constants;
import com.obnorel.player.service.Device;
import com.obnorel.player.service.aidl.IDeviceManager;
import com.obnorel.player.service.aidl.IServiceConnectAdapter;

/**
 * Form to add a device (device_pos -1) or edit the device at device_pos of the device list. The
 * header's right button saves through the device manager; back leaves without saving.
 */
public class DeviceInfoActivity extends FragmentActivity implements OnClickListener {

	private final static String TAG = "DeviceInfoActivity";
	private Intent mServiceIntent = new Intent();
	private IServiceConnectAdapter mService;
	private IDeviceManager mDeviceManager;
	private boolean mBinded;
	private LoginServerConnect mConnect = new LoginServerConnect();

	private int mDevicePos;
	private Device mDevice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mServiceIntent.setComponent(new ComponentName(getApplicationContext(),
				"com.obnorel.player.service.VideoService"));
		// DEVICE_DEFAULT_TYPE marks a new device; any other value is later used as an index into
		// getDeviceList.
		mDevicePos = getIntent().getIntExtra(Constants.FLAG_DEVICE_POS, Constants.DEVICE_DEFAULT_TYPE);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_info_layout);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.right_btn).setOnClickListener(this);
		((Button) findViewById(R.id.right_btn)).setText(R.string.btn_save);
		findViewById(R.id.full_btn).setVisibility(View.INVISIBLE);
		findViewById(R.id.talk_btn).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.title)).setText(R.string.title_device_info);

		// Until onServiceConnected sets mDeviceManager, the form stays empty and save returns
		// early.
		mBinded = bindService(mServiceIntent, mConnect, BIND_AUTO_CREATE);
		if (!mBinded) {
			Log.v(TAG, "bindService failed");
		}
	}

	/**
	 * Fills the form with the device being edited; its channel count stays as it is.
	 */
	private void initView() {
		if (mDevicePos == Constants.DEVICE_DEFAULT_TYPE) {
			return;
		}
		try {
			// The position must be valid in the list as it is now; only RemoteException is caught
			// here.
			mDevice = mDeviceManager.getDeviceList().get(mDevicePos);
		} catch (RemoteException e) {
			e.printStackTrace();
			return;
		}
		text(R.id.device_name).setText(mDevice.getDeviceName());
		((Spinner) findViewById(R.id.device_reg_type)).setSelection(Integer.parseInt(mDevice.getRegType()));
		text(R.id.device_domain).setText(mDevice.getDomain());
		text(R.id.device_port).setText(String.valueOf(mDevice.getPort()));
		text(R.id.device_username).setText(mDevice.getUsername());
		text(R.id.device_password).setText(mDevice.getPwd());
		text(R.id.device_count).setText(String.valueOf(mDevice.getCount()));
		// Count is shown but locked because save never writes it back when editing.
		text(R.id.device_count).setEnabled(false);
	}

	private EditText text(int id) {
		return (EditText) findViewById(id);
	}

	/**
	 * The number in a field, or null after a toast naming the field.
	 */
	private Integer number(int id, int labelId) {
		try {
			// Input is trimmed before parsing, so " 8000 " gives 8000; empty text or a value
			// outside int range throws and shows the toast.
			return Integer.valueOf(text(id).getText().toString().trim());
		} catch (NumberFormatException e) {
			Toast.makeText(this, String.format(getString(R.string.invalid_number), getString(labelId)),
					Toast.LENGTH_SHORT).show();
			return null;
		}
	}

	private void save() {
		Integer port = number(R.id.device_port, R.string.device_port);
		// Count is parsed only when the port parsed, so a bad port shows one toast, not two, and
		// leaves count null to stop the save.
		Integer count = port == null ? null : number(R.id.device_count, R.string.device_count);
		if (count == null || mDeviceManager == null) {
			return;
		}
		// Reusing mDevice keeps its id, channel list and session fields, none of which the form
		// shows, in what modifyDevice receives.
		Device device = mDevice != null ? mDevice : new Device();
		device.setDeviceName(text(R.id.device_name).getText().toString().trim());
		// Stored as the spinner position in text, the value initView parses back to select it, so
		// the spinner's entry order defines the stored codes.
		device.setRegType(String.valueOf(((Spinner) findViewById(R.id.device_reg_type)).getSelectedItemPosition()));
		device.setDomain(text(R.id.device_domain).getText().toString().trim());
		device.setPort(port);
		device.setUsername(text(R.id.device_username).getText().toString());
		device.setPwd(text(R.id.device_password).getText().toString());
		try {
			if (mDevice == null) {
				device.setCount(count);
				mDeviceManager.addDevice(device);
			} else {
				mDeviceManager.modifyDevice(device);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			return;
		}
		close();
	}

	private void close() {
		finish();
		// Called right after finish so the slide animation replaces the default exit transition;
		// back and a successful save share it.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			close();
			break;
		case R.id.right_btn:
			save();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinding only after a successful bind avoids the IllegalArgumentException that
		// unbindService throws for an unknown connection.
		if (mBinded) {
			unbindService(mConnect);
			mBinded = false;
		}
	}

	public class LoginServerConnect implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.v(TAG, "serviceConnection");
			mService = IServiceConnectAdapter.Stub.asInterface(service);
			try {
				mDeviceManager = mService.getDeviceManager();
				// initView runs here on the main thread, after mDeviceManager is set, because it
				// reads the device list through it.
				initView();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}
}
