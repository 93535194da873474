/*
 * Shows the app's start screen and routes its header and tab buttons. onCreate wires every button
 * to onClick, draws the header, listens for headset plugs and binds the service. The tab fragments
 * are built only when the binding answers, and the current tab is shown then. Until that happens,
 * a tab click only records the tab in mCurrentTab and redraws the header. The TAB_ constants index
 * the three static arrays and mFragments alike. onDestroy undoes both the receiver and the
 * binding.
 */
package com.obnorel.player.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obnorel.player.HeadsetPlugReceiver;
import com.obnorel.player.R;
import com.obnorel.player.service.LiveManager;
import com.obnorel.player.service.aidl.IServiceConnectAdapter;
import com.obnorel.player.ui.fragment.DeviceFragment;
import com.obnorel.player.ui.fragment.ImageFragment;
import com.obnorel.player.ui.fragment.LiveFragment;
import com.obnorel.player.ui.fragment.LocalFragment;
import com.obnorel.player.ui.fragment.PushSettingFragment;
import com.obnorel.player.ui.fragment.RemoteFragment;
import com.obnorel.player.widget.BasicGLSurfaceView;

/**
 * Start screen: binds VideoService, then hosts the six tabs under one header. A tab's fragment is
 * added the first time it is shown and hidden while another tab shows.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	private static final String TAG = "MainActivity";

	/**
	 * Boolean extra of the Intent that a push notification starts this activity with.
	 */
	public static final String EXTRA_FROM_PUSH = "from_push";

	/**
	 * Each TAB_ value is also the index of its tab in TAB_BUTTONS, TAB_TITLES, RIGHT_BUTTON_TEXTS
	 * and mFragments, so all four must keep this order.
	 */
	public static final int TAB_LIVE = 0;
	public static final int TAB_LOCAL = 1;
	public static final int TAB_IMAGE = 2;
	public static final int TAB_REMOTE = 3;
	public static final int TAB_DEVICE = 4;
	public static final int TAB_PUSH = 5;

	/**
	 * Tab now shown; LiveFragment and RemoteFragment resume their streams only on their own tab.
	 */
	public static int mCurrentTab = TAB_LIVE;

	private static final int[] TAB_BUTTONS = { R.id.tab_live, R.id.tab_local, R.id.tab_image,
			R.id.tab_remote, R.id.tab_device, R.id.tab_push };
	private static final int[] TAB_TITLES = { R.string.title_live, R.string.title_local,
			R.string.title_image, R.string.title_remote, R.string.title_device, R.string.title_push };
	/**
	 * A 0 entry means the tab has no right button, and updateHeader makes the button invisible, as
	 * on the image and push tabs.
	 */
	private static final int[] RIGHT_BUTTON_TEXTS = { R.string.btn_channels, R.string.btn_edit, 0,
			R.string.btn_search, R.string.btn_add, 0 };

	/**
	 * Null until onServiceConnected runs, so getService returns null before the binding answers.
	 */
	private IServiceConnectAdapter mService;
	/**
	 * True only when bindService accepted the request; onDestroy unbinds only in that case.
	 */
	private boolean mBinded;
	/**
	 * Null until the service connects; showTab and onClick check it before they touch any
	 * fragment.
	 */
	private Fragment[] mFragments;
	private LiveFragment mLiveFragment;
	private RemoteFragment mRemoteFragment;
	private LocalFragment mLocalFragment;
	private DeviceFragment mDeviceFragment;
	private HeadsetPlugReceiver mHeadsetPlugReceiver = new HeadsetPlugReceiver();

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			Log.v(TAG, "serviceConnection");
			mService = IServiceConnectAdapter.Stub.asInterface(binder);
			// On a second connection the fragments already made are kept, so the ones added to the
			// fragment manager are not replaced by new, unadded ones.
			if (mFragments == null) {
				initFragments();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tabs' fragments are made anew once the service is bound, so none is restored from
		// the saved state: a restored one would ask for the service before it is bound.
		super.onCreate(null);
		// Must run before setContentView, because a window feature cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_layout);
		// The field is static and outlives an activity, so a recreated activity starts again on
		// the live tab.
		mCurrentTab = TAB_LIVE;
		for (int id : new int[] { R.id.back_btn, R.id.talk_btn, R.id.full_btn, R.id.right_btn }) {
			findViewById(id).setOnClickListener(this);
		}
		for (int id : TAB_BUTTONS) {
			findViewById(id).setOnClickListener(this);
		}
		// Runs before any fragment exists; mLocalFragment is still null, so the header is drawn
		// without edit mode.
		updateHeader();
		registerReceiver(mHeadsetPlugReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

		Intent service = new Intent();
		service.setComponent(new ComponentName(getApplicationContext(),
				"com.obnorel.player.service.VideoService"));
		// BIND_AUTO_CREATE creates VideoService if it is not running; the fragments are built in
		// the connection callback, not here.
		mBinded = bindService(service, mConnection, BIND_AUTO_CREATE);
		if (!mBinded) {
			Log.v(TAG, "bindService failed");
		}
	}

	private void initFragments() {
		mLiveFragment = new LiveFragment();
		mRemoteFragment = new RemoteFragment();
		mLocalFragment = new LocalFragment();
		mDeviceFragment = new DeviceFragment();
		// The order must match the TAB_ constants. The image and push fragments get no typed field
		// because no header button calls them.
		mFragments = new Fragment[] { mLiveFragment, mLocalFragment, new ImageFragment(),
				mRemoteFragment, mDeviceFragment, new PushSettingFragment() };
		mLiveFragment.setOnFullListener(new BasicGLSurfaceView.OnFullListener() {
			@Override
			public void onFullScreen(boolean full) {
				// Full screen hides the header and the tab bar, and leaving it shows them again.
				int visibility = full ? View.GONE : View.VISIBLE;
				findViewById(R.id.header).setVisibility(visibility);
				findViewById(R.id.main_tabs).setVisibility(visibility);
				mLiveFragment.setFullScreen(full);
			}
		});
		// Shows the tab last chosen, which is not the live tab if a tab button was clicked before
		// the binding answered.
		showTab(mCurrentTab);
	}

	/**
	 * Makes tab the current one. Once fragments exist, it hides every other added fragment and
	 * shows this tab's fragment, adding it to main_content on its first visit. Fragments are never
	 * removed, so each keeps its state. For example, going from live to device for the first time
	 * hides the live fragment and adds the device one.
	 */
	private void showTab(int tab) {
		mCurrentTab = tab;
		if (mFragments != null) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			for (int i = 0; i < mFragments.length; i++) {
				if (i != tab && mFragments[i].isAdded()) {
					transaction.hide(mFragments[i]);
				}
			}
			if (mFragments[tab].isAdded()) {
				transaction.show(mFragments[tab]);
			} else {
				transaction.add(R.id.main_content, mFragments[tab]);
			}
			// The commit runs later on the main looper, so the change is not visible until that
			// looper has run.
			transaction.commit();
		}
		updateHeader();
	}

	private void updateHeader() {
		// Edit mode counts only on the local tab, and only after the fragments exist.
		boolean edit = mCurrentTab == TAB_LOCAL && mLocalFragment != null && mLocalFragment.isEdit();
		((TextView) findViewById(R.id.title)).setText(TAB_TITLES[mCurrentTab]);
		findViewById(R.id.back_btn).setVisibility(edit ? View.VISIBLE : View.INVISIBLE);
		int live = mCurrentTab == TAB_LIVE ? View.VISIBLE : View.GONE;
		findViewById(R.id.talk_btn).setVisibility(live);
		findViewById(R.id.full_btn).setVisibility(live);
		Button right = (Button) findViewById(R.id.right_btn);
		// In edit mode the right button reads delete instead of the tab's own text. On the image
		// tab the entry is 0, so the button goes invisible and keeps its old text.
		int text = edit ? R.string.btn_delete : RIGHT_BUTTON_TEXTS[mCurrentTab];
		right.setVisibility(text == 0 ? View.INVISIBLE : View.VISIBLE);
		if (text != 0) {
			right.setText(text);
		}
		right.setSelected(edit);
		for (int i = 0; i < TAB_BUTTONS.length; i++) {
			findViewById(TAB_BUTTONS[i]).setSelected(i == mCurrentTab);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		for (int i = 0; i < TAB_BUTTONS.length; i++) {
			// A click on the tab already shown falls through; no later branch matches a tab id, so
			// it only redraws the header.
			if (id == TAB_BUTTONS[i] && i != mCurrentTab) {
				showTab(i);
				return;
			}
		}
		// Header buttons do nothing until the fragments exist.
		if (mFragments == null) {
			return;
		}
		if (id == R.id.back_btn && mCurrentTab == TAB_LOCAL) {
			mLocalFragment.cancelEdit();
		} else if (id == R.id.talk_btn && mCurrentTab == TAB_LIVE) {
			// The talk button's selected state follows the value the live fragment returns.
			v.setSelected(mLiveFragment.handleTalkBtnClicked());
		} else if (id == R.id.full_btn && mCurrentTab == TAB_LIVE) {
			mLiveFragment.onFullBtn();
		} else if (id == R.id.right_btn) {
			// Only four tabs act on the right button; the image and push tabs have no action.
			switch (mCurrentTab) {
			case TAB_LIVE:
				mLiveFragment.onRightBtn();
				break;
			case TAB_REMOTE:
				mRemoteFragment.onRightBtn();
				break;
			case TAB_LOCAL:
				mLocalFragment.onRightBtn();
				break;
			case TAB_DEVICE:
				mDeviceFragment.onRightBtn();
				break;
			default:
				break;
			}
		}
		// Redrawn after each action, so a change in the local fragment's edit state shows at once.
		updateHeader();
	}

	public IServiceConnectAdapter getService() {
		return mService;
	}

	public LiveManager getLiveManager() {
		try {
			// The cast needs the object the service returns to be a LiveManager; a RemoteException
			// gives null instead.
			return (LiveManager) mService.getLiveManager();
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean isFromPush() {
		return getIntent().getBooleanExtra(EXTRA_FROM_PUSH, false);
	}

	public void clearFromPush() {
		// Once the extra is removed, later isFromPush calls on this same intent return false.
		getIntent().removeExtra(EXTRA_FROM_PUSH);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RemotePlayListActivity answers its start button with result code 3.
		if (requestCode == 3 && resultCode == 3 && mRemoteFragment != null) {
			mRemoteFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mHeadsetPlugReceiver);
		// Only a successful binding is unbound, and the flag is cleared so it is not unbound
		// twice.
		if (mBinded) {
			unbindService(mConnection);
			mBinded = false;
		}
	}
}
