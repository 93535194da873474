/*
 * Shows the devices held by the service's device manager in a list and lets the user open, add or
 * delete one. initView finds the ListView and registers a content observer on the device table,
 * then initOnService fetches the managers and the device list once and binds the adapter. Later
 * table changes reach mHandler through that observer and only make the adapter redraw the list it
 * already holds; resume and un-hide also redraw. A long press asks for confirmation and then runs
 * AsyncDeviceTask, which deletes through the manager off the UI thread and finishes the local
 * deletion and the redraw on it.
 */
package com.obnorel.player.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.obnorel.player.R;
import com.obnorel.player.Util.Constants;
import com.obnorel.player.service.Device;
import com.obnorel.player.service.aidl.IDeviceManager;
import com.obnorel.player.service.aidl.ILiveManager;
import com.obnorel.player.service.providers.UserDataMeta;
import com.obnorel.player.ui.DeviceInfoActivity;
import com.obnorel.player.ui.MainActivity;
import com.obnorel.player.ui.adapter.DeviceFragmentListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The lint warning is suppressed for the anonymous Handler below, which holds an implicit
 * reference to this fragment.
 */
@SuppressLint("HandlerLeak")
public class DeviceFragment extends Fragment implements View.OnClickListener{
	private String 	TAG = "DeviceFragment";	
    
    private ILiveManager mLiveManager = null;
    private IDeviceManager mDeviceManager = null;
	private ListView mDeviceListView;
	private DeviceFragmentListAdapter mDeviceAdapter;
	/**
	 * Starts empty so onResume can log its size and the adapter has a list even without a manager;
	 * initOnService replaces it with the manager's result.
	 */
	private List<Device> mDeviceList = new ArrayList<Device>();
    private static final int MSG_DB_NOTIFY = 1;
    private DeviceContentObserver mDeivceContentObserver;
    
    /**
     * Created without a Looper, so it binds to the Looper of the thread that constructs the
     * fragment; the observer is built with this handler, so its callbacks are delivered on that
     * thread too.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            Log.v(TAG, "---mHanlder---- msg.what:" + msg.what);
            switch(msg.what)
            {
            // Only redraws: mDeviceList is not re-read from the manager here, so the rows show
            // whatever the adapter's list already holds.
            case MSG_DB_NOTIFY:
                mDeviceAdapter.notifyDataSetChanged();
                break;
            default:
                break;
            }               
        }        
    };
	
	@Override
	public View onCreateView(LayoutInflater layoutInflater,
            ViewGroup viewGroup, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        // Inflated without a parent, so layout params from the XML root are not resolved against
        // the container.
        View view = layoutInflater.inflate(R.layout.device_layout, null);
        // initView must run before initOnService, which onActivityCreated calls afterwards,
        // because initOnService sets the adapter on mDeviceListView.
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.v(TAG, "onActivityCreated");
        
        initOnService();
    }

	public void initView(View view){
	    mDeviceListView = (ListView)view.findViewById(R.id.device_listView);
	    mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Log.v(TAG, "position:" + position);
                Intent intent = new Intent(getActivity(), DeviceInfoActivity.class);      
                // The clicked row's position is passed as FLAG_DEVICE_POS, the same index the
                // delete path looks up in the manager's device list.
                intent.putExtra(Constants.FLAG_DEVICE_POS, position);
                getActivity().startActivity(intent);        
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
	    });	    
	    mDeviceListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
	    {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                    long id) {            
                // Returning true consumes the long press, so the normal click listener does not
                // also fire.
                deleteDialog(position);
                return true;
            }	        
	    });

        // Registered against the device table URI without descendants; only exact-URI
        // notifications reach the observer. Registered once, when the first view is built, and
        // unregistered in onDestroy.
        if (mDeivceContentObserver == null) {
            mDeivceContentObserver = new DeviceContentObserver(mHandler);
            getActivity().getContentResolver().registerContentObserver(
                    UserDataMeta.DeviceTable.CONTENT_URI, false, mDeivceContentObserver);
        }
	}
	public void initOnService() {
	    try {
            // Casts the host to MainActivity; a RemoteException here leaves one or both managers
            // null.
            mLiveManager = ((MainActivity)getActivity()).getService().getLiveManager();
            mDeviceManager = ((MainActivity)getActivity()).getService().getDeviceManager();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
	    
	    try {
	        // Without a manager, or if getDeviceList throws, the adapter is built over the
	        // empty list, so onResume, onHiddenChanged and the observer still find it.
	        if(mDeviceManager == null)
	        {
	            Log.e(TAG, "mDeviceManager is null");
	        }
	        else
	        {
	            mDeviceList = mDeviceManager.getDeviceList();
	        }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

	    mDeviceAdapter = new DeviceFragmentListAdapter(getActivity(), mDeviceList);
        mDeviceListView.setAdapter(mDeviceAdapter);	    
    }
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		
		}
		
	}
	
    public void deleteDialog(final int pos)
    {
        // The confirm button starts a new AsyncDeviceTask with the row position; cancel only
        // closes the dialog.
        Dialog alertDialog = new AlertDialog.Builder(getActivity()).   
        setTitle(getActivity().getResources().getString(R.string.confirm_delete)).               
        setMessage(getActivity().getResources().getString(R.string.device_delete_confirm_info)). 
        setIcon(R.drawable.device_img).
        setPositiveButton(getActivity().getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {   
            public void onClick(DialogInterface dialog, int which) {              
                AsyncDeviceTask task = new AsyncDeviceTask();              
                task.execute(pos);             
            }   
    
        }).   
        setNegativeButton(getActivity().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {   
            public void onClick(DialogInterface dialog, int which) {              
            }   
        }).   
        create();   
        alertDialog.show();
    }
    
	public void onRightBtn(){	    
		Intent intent = new Intent(getActivity(), DeviceInfoActivity.class); 
        // Uses the same extra key as the item click, but with Constants.DEVICE_DEFAULT_TYPE in
        // place of a list position.
        intent.putExtra(Constants.FLAG_DEVICE_POS, Constants.DEVICE_DEFAULT_TYPE);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	public void onPause(){
		super.onPause();
		Log.v(TAG, "onPause");
	}


	public void onResume(){
		Log.v(TAG, "onResume");
		super.onResume();
		Log.v(TAG, "mDeviceList size:"+mDeviceList.size());
		// Reads the adapter back from the ListView; initOnService has already set it, because
		// onActivityCreated runs before onResume.
		DeviceFragmentListAdapter adapter =(DeviceFragmentListAdapter)mDeviceListView.getAdapter();
		adapter.notifyDataSetChanged();
	}	
	
    public void onHiddenChanged(boolean hidden)
    {
        Log.v(TAG, "onHiddenChanged");
        super.onHiddenChanged(hidden);
        // Redraws only when the fragment becomes visible again.
        if(hidden == false)
        {
            DeviceFragmentListAdapter adapter =(DeviceFragmentListAdapter)mDeviceListView.getAdapter();
            adapter.notifyDataSetChanged();
        }    
    }	
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the one-time registration in initView.
        getActivity().getContentResolver().unregisterContentObserver(mDeivceContentObserver);
    }	
    
    /**
     * Takes the row position, reports no progress and returns a success flag; each confirmation
     * creates its own instance, since an AsyncTask can execute only once.
     */
    private class AsyncDeviceTask extends AsyncTask<Integer, Integer, Boolean>
    {
        ProgressDialog dialog;
        /**
         * Device id captured in the background step for onPostExecute; while it stays 0, no local
         * deletion is attempted.
         */
        int delDeviceID = 0;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage(getResources().getString(R.string.please_wait));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the user cannot act on the list while the delete runs.
            dialog.setCancelable(false);
            dialog.show();
        }        

        @Override
        protected Boolean doInBackground(Integer... params) {
            int pos = params[0];
            try {
                // Re-reads the manager's list rather than mDeviceList and indexes it with the row
                // position chosen in the dialog.
                Device device = mDeviceManager.getDeviceList().get(pos);                             
                boolean isLogin = device.isLogin();
                // A device that is not logged in is logged in first through the live manager; a
                // failure there is only printed and the deletion still goes ahead.
                if(!isLogin)
                {  
                    try {
                        mLiveManager.loginDevice(device);  
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }               
                }
                
                // Deletes by position, then takes the id from the Device fetched above; a
                // RemoteException from getDeviceList or deleteDevice ends the task with false.
                mDeviceManager.deleteDevice(pos);
                delDeviceID = device.getId();

                Log.v(TAG, "mDeviceList size:"+mDeviceList.size());
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Dismissed before the result is handled, so the spinner closes on both outcomes.
            if(dialog.isShowing())
            {
                dialog.dismiss();
            }
            super.onPostExecute(result);
            if(result)
            {
                Log.i(TAG, "delDeviceID = " + delDeviceID);
                // Example: a deleted device with id 7 gets deleteDeviceLoacal(7) on the UI thread;
                // with id 0 this call is skipped, but the success toast still shows.
                if (delDeviceID != 0)                
                {
                    try {
                        mDeviceManager.deleteDeviceLoacal(delDeviceID);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }  
                DeviceFragmentListAdapter adapter =(DeviceFragmentListAdapter)mDeviceListView.getAdapter();
                adapter.notifyDataSetChanged();               
                Toast.makeText(getActivity(), getActivity().getString(R.string.succeed_to_delete_device), Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(getActivity(), getActivity().getString(R.string.failed_to_delete_device), Toast.LENGTH_SHORT).show();
            }
        }        
    }    
    
    public class DeviceContentObserver extends ContentObserver
    {
        public DeviceContentObserver(Handler handler) {
            super(handler);
        }
        
        public void onChange(boolean selfChange)
        {
            super.onChange(selfChange);
            // mHandler never reads the Boolean obj attached here; only the what field selects the
            // action.
            mHandler.obtainMessage(MSG_DB_NOTIFY, true).sendToTarget();
        }
    }
}
