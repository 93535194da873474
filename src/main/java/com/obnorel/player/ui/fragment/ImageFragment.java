/*
 * Lists stored images grouped by the device they belong to, one row per device, and lets the user
 * open a device's images or delete all of them. initOnService gets the device manager from
 * MainActivity's service, builds mImageListData through setImageListData and binds the adapter to
 * that list object. Every refresh (resume, un-hide, a content-observer callback through mHandler,
 * and the end of a delete) queries the manager again. It refills mImageListData in place rather
 * than replacing it, then notifies the adapter.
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
import android.widget.ListView;

import com.obnorel.player.R;
import com.obnorel.player.service.Image;
import com.obnorel.player.service.aidl.IDeviceManager;
import com.obnorel.player.service.providers.UserDataMeta;
import com.obnorel.player.ui.ImageExploreActivity;
import com.obnorel.player.ui.MainActivity;
import com.obnorel.player.ui.adapter.ImageAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImageFragment extends Fragment implements View.OnClickListener{
	
    private static final String TAG = "ImageFragment";
	private ImageAdapter mImageApdater;
	private ListView mImageListView;
	
	private IDeviceManager mDeviceManager = null;
    private static final int MSG_DB_NOTIFY = 1;
	private ImageContentObserver mImageContentObserver;
	
    private List<Image> mImageList = new ArrayList<Image>();
    
    /**
     * Bound to the Looper of the thread that constructs the fragment; the observer's callbacks
     * arrive here.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            Log.v(TAG, "---mHanlder---- msg.what:" + msg.what);
            switch(msg.what)
            {
            // Rebuilds the grouped rows from a fresh manager query before redrawing.
            case MSG_DB_NOTIFY:
                setImageListData();
                mImageApdater.notifyDataSetChanged();
                break;
            default:
                break;
            }               
        }        
    };
	
    /**
     * One list row: the device id and name, the path of that device's first image in manager
     * order, and how many images it has.
     */
    public class ImageListData {
        public String firstFile;
        public String deviceName;
        public int deviceId;
        public int count;
    }
    
    /**
     * Handed to the adapter in initOnService; setImageListData clears and refills this same
     * object.
     */
    List<ImageListData> mImageListData = new ArrayList<ImageListData>();
    
	@Override
	public View onCreateView(LayoutInflater layoutInflater,
            ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.image_layout, null);	
        // initView runs here, before onActivityCreated calls initOnService, because initOnService
        // needs mImageListView.
        initView(view);
        return view;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    initOnService();
	    
	}
	
	public void initView(View view){
	    mImageListView = (ListView)view.findViewById(R.id.image_list_view);
	    // Observer callbacks go through mHandler, which rebuilds mImageListData before notifying
	    // the adapter. Registered once, when the first view is built, and unregistered in onDestroy.
	    if (mImageContentObserver == null) {
	        mImageContentObserver = new ImageContentObserver(mHandler); 
	        getActivity().getContentResolver().registerContentObserver(
	                UserDataMeta.DeviceImageTable.CONTENT_URI, false, mImageContentObserver);
	    }
	}
	
	public void initOnService() {
        try {
            // A RemoteException leaves mDeviceManager null, and setImageListData then leaves the
            // rows empty.
            mDeviceManager = ((MainActivity)getActivity()).getService().getDeviceManager();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        // The rows are built before the adapter exists, so the first layout already shows them.
        setImageListData();
        mImageApdater = new ImageAdapter(getActivity(),mImageListData);        
        mImageListView.setAdapter(mImageApdater);
        mImageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {                
                Intent intent = new Intent(getActivity(), ImageExploreActivity.class);
                // Row positions index mImageListData, so each click resolves to a device id, sent
                // under the id extra key.
                intent.putExtra("id", mImageListData.get(position).deviceId);                                         
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        mImageListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Deletes by device id rather than by row; returning true keeps the click listener
                // from also firing.
                deleteDialog(mImageListData.get(position).deviceId);
                return true;
            }            
        });
    }

    // Groups the images by device: one entry per device with its first file and image count.
    public void setImageListData()
    {
        try {
            // Without a manager the method returns before clearing, so the existing rows stay as
            // they were.
            if(mDeviceManager == null)
            {
                Log.e(TAG, "mDeviceManager is null");
                return;
            }
            
            mImageList = mDeviceManager.getImageList();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        // If getImageList threw, mImageList keeps its previous value, the empty list on the first
        // call.
        mImageListData.clear();
        // Example: images (device 3, a.jpg), (device 5, b.jpg), (device 3, c.jpg) give two rows in
        // first-seen order: device 3 with firstFile a.jpg and count 2, then device 5 with b.jpg
        // and count 1. Each image scans the rows built so far, so the work grows with images times
        // devices.
        for (Image img :mImageList)
        {
            boolean found = false;
            for (int pos = 0; pos < mImageListData.size(); pos++) {
                if(mImageListData.get(pos).deviceId == img.getDeviceId())
                {
                    mImageListData.get(pos).count++;
                    found = true;
                    break;
                }
            }
            
            if (false == found) {
                ImageListData tmpData = new ImageListData();
                tmpData.deviceId = img.getDeviceId();
                tmpData.firstFile = img.getPath();
                tmpData.deviceName = img.getDeviceName();
                // A new entry's count starts at 0, so this makes it 1 for its first image.
                tmpData.count++;
                mImageListData.add(tmpData);
            }    
        }
    }
	
    /**
     * Confirming deletes every image of this device through the manager, on the UI thread.
     */
    public void deleteDialog(final int id)
    {
        Dialog alertDialog = new AlertDialog.Builder(getActivity()).   
        setTitle(getActivity().getResources().getString(R.string.confirm_delete)).               
        setMessage(getActivity().getResources().getString(R.string.image_delete_confirm_info)). 
        setIcon(R.drawable.device_img).
        setPositiveButton(getActivity().getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {   
            public void onClick(DialogInterface dialog, int which) {              
                try {
                    // Iterates a copy of the last fetched image list, so the deletions act on the
                    // images the rows were built from, not on a fresh query.
                    ArrayList<Image> tmpImageList = new ArrayList<Image>(mImageList); 
                    for (int loop = 0; loop < tmpImageList.size(); loop++) {
                        if(tmpImageList.get(loop).getDeviceId() == id) {
                            // Deletes by image id; a RemoteException stops the loop and skips the
                            // refresh below, and deletions made before it stay done.
                            mDeviceManager.deleteImageFile( tmpImageList.get(loop).getId());
                        }
                    }
                    
                    // Queries and regroups again before the redraw, so the rows follow the
                    // manager's state after the deletions.
                    setImageListData();
                    mImageApdater.notifyDataSetChanged();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }   
    
        }).   
        setNegativeButton(getActivity().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {   
            public void onClick(DialogInterface dialog, int which) {              
            }   
        }).   
        create();   
        alertDialog.show(); 
    }	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
			
		}
		
	}	
	
	public void onPause(){
		super.onPause();
		Log.v(TAG, "onPause");
	}

	public void onResume(){
		super.onResume();
		Log.v(TAG, "onResume");
    	// onActivityCreated has already created mImageApdater when onResume runs; each resume
    	// queries the manager again.
    	setImageListData();	
    	mImageApdater.notifyDataSetChanged();
	}
	
	   public void onHiddenChanged(boolean hidden)
	    {
	        Log.v(TAG, "onHiddenChanged");
	        super.onHiddenChanged(hidden);
	        // Regroups and redraws only when the fragment is shown again.
	        if(hidden == false)
            {
                setImageListData();
                mImageApdater.notifyDataSetChanged();
            }
	    }	
	   
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "onDestroy");
        // Pairs with the one-time registration in initView.
        getActivity().getContentResolver().unregisterContentObserver(mImageContentObserver);
    }	   
    
    public class ImageContentObserver extends ContentObserver
    {
        public ImageContentObserver(Handler handler) {
            super(handler);
        }
        public void onChange(boolean selfChange)
        {
            super.onChange(selfChange);
            // mHandler ignores the true obj; the what field alone triggers the regroup and redraw.
            mHandler.obtainMessage(MSG_DB_NOTIFY, true).sendToTarget();
        }
    }   
}
