/*
 * Binds to the video service on creation. Once the connection supplies a device manager, it builds
 * an expandable list whose first two groups are a start time (midnight today) and an end time
 * (now), followed by the service's devices, and gives every group generated channel rows. The
 * start button returns both times as epoch milliseconds in the result intent with result code 3,
 * while the back button only finishes. The service binding is released in onDestroy only when
 * bindService reported success, which mBinded records.
 */
package com.obnorel.player.ui;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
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
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obnorel.player.R;
import com.obnorel.player.service.Channel;
import com.obnorel.player.service.Device;
import com.obnorel.player.service.RemoteDevice;
import com.obnorel.player.service.aidl.IDeviceManager;
import com.obnorel.player.service.aidl.IServiceConnectAdapter;
import com.obnorel.player.ui.adapter.RemotePlayListAdaptar;
import com.obnorel.player.ui.fragment.RemoteFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RemotePlayListActivity extends FragmentActivity implements OnClickListener{

	private final static String TAG = "DevListActivity";
	/**
	 * After initView, index 0 is the start-time entry and index 1 the end-time entry, and onClick
	 * reads them by those indices as RemoteDevice.
	 */
	private List<Device> mGroupList = new ArrayList<Device>();
	private ExpandableListView mDevList;
	private RemotePlayListAdaptar mPlayListAdaptar;
	private TextView mDateDisplay;
	/**
	 * This field and mDeviceManager stay null until onServiceConnected runs, so initView can only
	 * work after the connection arrives.
	 */
	private IServiceConnectAdapter mService;
	private IDeviceManager mDeviceManager;
	private Intent mServiceIntent = new Intent();
	private LoginServerConnect mConnect;
	/**
	 * True only when bindService returned true, so onDestroy unbinds only a binding that was
	 * actually made.
	 */
	private boolean mBinded;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The service is addressed by an explicit class name within this application's package.
		mServiceIntent.setComponent(new ComponentName(getApplicationContext(), "com.obnorel.player.service.VideoService"));
		mConnect = new LoginServerConnect();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.remote_play_list_view);
		
		initActionBar();		
		
		// Binding is asynchronous, so the list is filled later from
		// LoginServerConnect.onServiceConnected. A failed bind is only logged and leaves the list
		// empty.
		mBinded = bindService(mServiceIntent, mConnect, Context.BIND_AUTO_CREATE);
		if( !mBinded ){
    		Log.v(TAG, "bindService failed");
    	}
	}
	
	@SuppressLint("NewApi")
	private void initActionBar(){
		View headView = findViewById(R.id.header);
		headView.findViewById(R.id.back_btn).setOnClickListener(this);
		headView.findViewById(R.id.back_btn).setBackgroundResource(R.drawable.btn_device_list_back);
		headView.findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
		headView.findViewById(R.id.full_btn).setVisibility(View.INVISIBLE);
		headView.findViewById(R.id.talk_btn).setVisibility(View.INVISIBLE);
		TextView text = (TextView)headView.findViewById(R.id.title);
	    text.setText(getResources().getString(R.string.channel_selected));
	}
	
	/**
	 * Called from onServiceConnected and needs mDeviceManager to be set. It rebuilds the groups,
	 * generates their channels, then attaches a new adapter.
	 */
	public void initView(){
		try{
		// Clearing first keeps a second connection from adding the start and end entries again.
		mGroupList.clear();
		RemoteDevice startDevice = new RemoteDevice();
		startDevice.setDeviceName(getResources().getString(R.string.start_time));
		// The time of day is set to 00:00:00 on today's date, so 14:35:10 becomes 00:00:00 the
		// same day. Milliseconds are left as they were.
		Date startDate = Calendar.getInstance().getTime();
		startDate.setHours(0);
		startDate.setMinutes(0);
		startDate.setSeconds(0);
		startDevice.setDate(startDate);
		// A count of 1 makes the channel loop below give this group exactly one child row.
		startDevice.setCount(1);	
		// The domain text shows the date under the group name, using the formatter shared from
		// RemoteFragment.
		startDevice.setDomain(RemoteFragment.mSimpleDateFormat.format(startDate));
		mGroupList.add(startDevice);
		
		RemoteDevice endDevice = new RemoteDevice();
		endDevice.setDeviceName(getResources().getString(R.string.end_time));
		Date endDate = Calendar.getInstance().getTime();
		endDevice.setDate(endDate);
		endDevice.setCount(1);
		endDevice.setDomain(RemoteFragment.mSimpleDateFormat.format(endDate));
		mGroupList.add(endDevice);
		// This remote call is the only one in the try that throws RemoteException. If it fails,
		// the list keeps just the two time entries.
		mGroupList.addAll(mDeviceManager.getDeviceList());
			
		// Each group, including the time entries, gets getCount() channels named "Camear 1",
		// "Camear 2" and so on, each with fps 5 and the group's id. A count of 3 gives three child
		// rows.
		for(Device dev : mGroupList){
			for(int loop = 0; loop < dev.getCount(); loop++){
				Channel ch = new Channel();
				ch.setAlias("Camear " + (loop+1) );
				ch.setFps(5);
				ch.setId(dev.getId());
				dev.addChannel(ch);
			}
		}
		
		}catch(RemoteException e){
			e.printStackTrace();
		}
		// Runs whether or not the remote call failed, so the list shows whatever groups were
		// collected.
		this.mDevList = (ExpandableListView)findViewById(R.id.dev_list_view);
		this.mPlayListAdaptar = new RemotePlayListAdaptar(RemotePlayListActivity.this , mGroupList);
		this.mDevList.setAdapter(mPlayListAdaptar);
		
		this.findViewById(R.id.dev_start_btn).setOnClickListener(this);		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if( mBinded ){
			unbindService(mConnect);
			mBinded = false;
		}	
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.dev_start_btn:
		{
			// The extras go into the activity's own launch intent, and that same object is passed
			// to setResult, so the caller receives them.
			Intent data = getIntent();
			data.putExtra("result", 3);

			// Both dates are sent as epoch milliseconds from getTime.
			RemoteDevice startDev = (RemoteDevice)mGroupList.get(0);
			RemoteDevice endDev = (RemoteDevice)mGroupList.get(1);
			data.putExtra("start_date", startDev.getDate().getTime());
			data.putExtra("end_date", endDev.getDate().getTime());
			this.setResult(3, getIntent()); 
			this.finish();
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * ServiceConnection callbacks arrive on the main thread, so initView can touch views directly
	 * from here.
	 */
	public class LoginServerConnect implements ServiceConnection {
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.v(TAG, "serviceConnection");   
            // Turns the raw binder into the AIDL proxy, then fetches the device manager before
            // building the list.
            mService = IServiceConnectAdapter.Stub.asInterface(service);
        	try {
        		mDeviceManager = mService.getDeviceManager();
        		initView();
    		} catch (RemoteException e) {
    			e.printStackTrace();
    		}
        }

        public void onServiceDisconnected(ComponentName className) {
        }		
   }
}
