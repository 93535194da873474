/*
 * Binds to the video service and, once connected, keeps the manager's images whose deviceId
 * matches the id extra, titles the screen with the device name and attaches ImageExploreAdaptar as
 * both adapter and scroll listener of the list. getDeviceManager returns null until the connection
 * arrives, and onDestroy unbinds only if the bind succeeded.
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
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.obnorel.player.R;
import com.obnorel.player.service.Device;
import com.obnorel.player.service.Image;
import com.obnorel.player.service.aidl.IDeviceManager;
import com.obnorel.player.service.aidl.IServiceConnectAdapter;
import com.obnorel.player.ui.adapter.ImageExploreAdaptar;

import java.util.ArrayList;

/**
 * The snapshots of one device (extra "id"), three a row.
 */
public class ImageExploreActivity extends FragmentActivity implements View.OnClickListener {

	private final static String TAG = "ImageExploreActivity";
	private Intent mServiceIntent = new Intent();
	private IDeviceManager mDeviceManager;
	private boolean mBinded;
	private LoginServerConnect mConnect = new LoginServerConnect();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mServiceIntent.setComponent(new ComponentName(getApplicationContext(),
				"com.obnorel.player.service.VideoService"));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_explore_layout);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
		findViewById(R.id.full_btn).setVisibility(View.INVISIBLE);
		findViewById(R.id.talk_btn).setVisibility(View.INVISIBLE);

		mBinded = bindService(mServiceIntent, mConnect, BIND_AUTO_CREATE);
		if (!mBinded) {
			Log.v(TAG, "bindService failed");
		}
	}

	public IDeviceManager getDeviceManager() {
		return mDeviceManager;
	}

	private void initView() throws RemoteException {
		// Without the extra, -1 is used, which matches only images stored with deviceId -1.
		int deviceId = getIntent().getIntExtra("id", -1);
		ArrayList<Image> images = new ArrayList<Image>();
		// A single pass over every image, so the kept images stay in getImageList order.
		for (Image image : mDeviceManager.getImageList()) {
			if (image.getDeviceId() == deviceId) {
				images.add(image);
			}
		}
		Device device = mDeviceManager.getDeviceFromID(deviceId);
		// When getDeviceFromID returns null the title falls back to the name saved with the first
		// snapshot, and to empty text when there are none.
		String name = device != null ? device.getDeviceName()
				: images.isEmpty() ? "" : images.get(0).getDeviceName();
		((TextView) findViewById(R.id.title)).setText(name);

		ListView listView = (ListView) findViewById(R.id.image_explore_list);
		ImageExploreAdaptar adaptar = new ImageExploreAdaptar(this, images);
		listView.setAdapter(adaptar);
		// The adapter also serves as this list's scroll listener, so it implements both
		// interfaces.
		listView.setOnScrollListener(adaptar);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			finish();
			// Applied right after finish so leaving uses the slide-right animation.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBinded) {
			// Unbinding is tied to mBinded because unbindService throws for a connection that was
			// never bound.
			unbindService(mConnect);
			mBinded = false;
		}
	}

	public class LoginServerConnect implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.v(TAG, "serviceConnection");
			try {
				// A RemoteException from fetching the manager or from initView leaves the list
				// without an adapter.
				mDeviceManager = IServiceConnectAdapter.Stub.asInterface(service).getDeviceManager();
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
