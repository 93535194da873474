/*
 * Binds devices to rows showing the name, the domain and an audio toggle whose colour shows
 * whether voice is on (red) or off (blue). A tap on the toggle first logs the device in through
 * the hosting MainActivity's LiveManager if needed, then starts or stops voice on the device
 * handle and flips its talk flag. The row position sits on the toggle's tag and is set at each
 * bind, so a recycled view acts on the device it currently shows.
 */
package com.obnorel.player.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnorel.player.R;
import com.obnorel.player.service.Device;
import com.obnorel.player.service.LiveManager;
import com.obnorel.player.service.NativeVideo;
import com.obnorel.player.ui.MainActivity;

import java.util.List;

public class DeviceFragmentListAdapter extends BaseAdapter  {

	private String TAG = "SectionListAdapter";
	private Context mContext;
	private List<Device> mDeviceList;

	public DeviceFragmentListAdapter(Context context, List<Device> deviceList){
		this.mContext = context;
		this.mDeviceList = deviceList;
	}
	@Override
	public int getCount() {
		return mDeviceList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDeviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are not used, so every row reports 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) { 
		ViewHolder holder;
		if( convertView == null ){
			holder = new ViewHolder();
			convertView  = LayoutInflater.from(mContext).inflate(R.layout.device_list_item, null);
			holder.avater = (ImageView)convertView.findViewById(R.id.avatar_img);
			holder.name = (TextView) convertView.findViewById(R.id.deviceNameText);
			holder.mark = (TextView) convertView.findViewById(R.id.deviceInfoText);
			holder.audio = (TextView) convertView.findViewById(R.id.deviceAudio);
			holder.audio.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// The adapter's context must be a MainActivity, because any other context
					// makes this cast throw ClassCastException.
					MainActivity mainActivity = (MainActivity)mContext;
					LiveManager manager = mainActivity.getLiveManager();
					// The row's current position is on the tag, set at each bind.
					Device dev = mDeviceList.get((Integer) v.getTag());
					// A device that is not logged in is logged in first so that it has a handle
					// for the voice calls; one whose login fails gets no voice call.
					if( !dev.isLogin() && manager.loginDevice(dev) != LiveManager.SUCCESS ){
						return;
					}
					
					// The talk flag chooses the colour both here and in getView, so a row that is
					// bound again keeps the colour set on the last tap.
					if( dev.isTalk() ){
						NativeVideo.stopVoice(dev.getHandle());
						dev.setTalk(false);
						((TextView)v).setTextColor(mContext.getResources().getColor(R.color.blue));
					}
					else{
						NativeVideo.startVoice(dev.getHandle());
						dev.setTalk(true);
						((TextView)v).setTextColor(mContext.getResources().getColor(R.color.red));
					}
					
				}				
			});
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();			
		}
		
		Device dev = mDeviceList.get(position);
		holder.name.setText(dev.getDeviceName());
		holder.mark.setText(dev.getDomain());	
		// Refreshed on every bind, because a recycled view may have held another device's
		// position.
		holder.audio.setTag(position);
		// The colour must be reset on each bind, since the reused view may have shown a device in
		// the other talk state.
		holder.audio.setTextColor(mContext.getResources().getColor(dev.isTalk() ? R.color.red : R.color.blue));
		return convertView;	
	}
	
	public class ViewHolder{
	    public ImageView avater;
	    public TextView name;
	    public TextView mark;
	    public TextView audio;
	    public int imageId;
	    public String jid;
	}
}
