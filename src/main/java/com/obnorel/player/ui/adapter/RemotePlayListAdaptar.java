/*
 * Backs an expandable list with devices as groups and their channels as children. For a group that
 * is a RemoteDevice, the child is a date/time picker that edits the device's date. The date
 * listener writes the formatted date into the device's domain, then updates the group row saved on
 * that device. Other groups list their channels with checkboxes, and a user tap leaves at most one
 * channel remote-checked across all groups. Row views are recycled through ViewHolder tags, except
 * picker rows, which are inflated fresh on each bind.
 */
package com.obnorel.player.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnorel.player.R;
import com.obnorel.player.service.Channel;
import com.obnorel.player.service.Device;
import com.obnorel.player.service.RemoteDevice;
import com.obnorel.player.ui.fragment.RemoteFragment;

import java.util.List;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.datepicker.DatePicker.OnDateChangedListener;

public class RemotePlayListAdaptar extends BaseExpandableListAdapter{
	private String TAG = "GroupExpandListAdapter";
	private Context mContext;
	private List<Device> mGroupList;
	public int mPos;
	public int mPosChild;
	public String currentGroup;
	private Handler mHandler;
	/**
	 * One listener is shared by every picker, and it finds its device through the picker's tag.
	 */
	private OnDateChangedListener mDateSetListener = new OnDateChangedListener() {
		
		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear,
				int dayOfMonth, int hourOfDay, int minute) {
			final RemoteDevice device = (RemoteDevice) view.getTag();
			// Subtracting 1900 matches java.util.Date's year offset and undoes the + 1900 used
			// when the picker is initialised. The month passes through unchanged and is zero-based
			// in both.
			device.setDate(year - 1900, monthOfYear, dayOfMonth, hourOfDay, minute);
			// The domain becomes the formatted date, which getGroupView shows in the group's
			// signed_text.
			device.setDomain(RemoteFragment.mSimpleDateFormat.format(device.getDate()));
			// The group row's domain text is set to the new date on the next main-thread pass.
			mHandler.post(new Runnable() {	
				@Override
				public void run() {
					((TextView) device.getView().findViewById(R.id.signed_text)).setText(device.getDomain());
				}
			});
		}
	};
	/**
	 * The Handler binds to the Looper of the thread that runs the constructor, and the date
	 * listener's posted updates run on that thread.
	 */
	public RemotePlayListAdaptar(Context context, List<Device> groupList){
		mContext = context;
		mGroupList = groupList;
		mHandler = new Handler();
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this.mGroupList.get(groupPosition).getChannel().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this.mGroupList.get(groupPosition).getCount();
	}

	@SuppressLint("NewApi")
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Type 1 covers every child of a RemoteDevice group; all other groups use type 0.
		int type = getChildType(groupPosition, childPosition);
		if(type == 1){
			final RemoteDevice device = (RemoteDevice) getGroup(groupPosition);
			ViewHolder holder;
			// The picker row is inflated anew on each call, ignoring convertView, and init loads
			// the device's current date together with the shared listener.
			vi = LayoutInflater.from(mContext).inflate(R.layout.datepicker_view, null);
			holder = new ViewHolder();
			holder.datePicker = (DatePicker) vi.findViewById(R.id.datePicker);
			holder.datePicker.setCalendarViewShown(false);
			
            holder.datePicker.init(device.getDate().getYear() + 1900, 
            		device.getDate().getMonth(), 
            		device.getDate().getDate(), 
            		device.getDate().getHours(), 
            		device.getDate().getMinutes(), mDateSetListener);
            Log.v(TAG, "device.getDate:" + device.getDate());
            vi.setTag(device);
		}else{
			ViewHolder holder;
			if(vi == null){
				holder = new ViewHolder();
				vi = LayoutInflater.from(mContext).inflate(R.layout.abs_child_item, null);
				holder.text = (TextView)vi.findViewById(R.id.groupName);
				holder.checkBox = (CheckBox)vi.findViewById(R.id.checkBox);
				holder.view = vi;
				// The listener is attached once per inflated row and reads the positions from the
				// holder tagged on the checkbox. That tag is refreshed on every bind, so a
				// recycled row acts on the child it currently shows.
				holder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						ViewHolder holder = (ViewHolder) buttonView.getTag();
						
						// only react to user taps, not to setChecked() during binding
						if(buttonView.isPressed()){
							// Clearing first and then setting one entry gives single selection.
							// Say channel 2 of group 0 is checked and the user taps channel 0 of
							// group 1: all channels are cleared, then only 1/0 is set. Unchecking
							// a channel leaves none checked.
							clearChannelState();
							mGroupList.get(holder.groupPos).getChannel().get(holder.childPos).setRemoteCheck(isChecked);
							notifyDataSetChanged();
						}
					}
				});
				vi.setTag(holder);
			}else{
				holder = (ViewHolder)vi.getTag();
			}
			holder.groupPos = groupPosition;
			holder.childPos = childPosition;
			// The tag is updated before setChecked, so any listener call during binding sees the
			// current holder.
			holder.checkBox.setTag(holder);
			holder.text.setText(mGroupList.get(groupPosition).getChannel().get(childPosition).getAlias());
			holder.checkBox.setChecked(mGroupList.get(groupPosition).getChannel().get(childPosition).isRemoteCheck());
		}
		
		return vi;
	}
	
	/**
	 * Resets remoteCheck on every channel of every group, bounded by each device's getCount.
	 */
	public void clearChannelState(){
		for(int i = 0; i < mGroupList.size(); i++){
			for(int j = 0; j < mGroupList.get(i).getCount(); j++){
				mGroupList.get(i).getChannel().get(j).setRemoteCheck(false);
			}
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupList.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		return mGroupList.size();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view = null;
		
		// A position past the end gets a bare inflated row with no holder and no data.
		if(mGroupList.size() <= groupPosition){
			view = LayoutInflater.from(mContext).inflate(R.layout.abs_group_item, null);
		}else{
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(R.layout.abs_group_item, null);
				holder.text = (TextView)view.findViewById(R.id.groupName);
				holder.mark = (TextView)view.findViewById(R.id.signed_text);
				holder.checkBox = (CheckBox)view.findViewById(R.id.checkBox);
				// The group checkbox is hidden; if it does fire, its listener sets the check flag
				// on every channel of the group indexed by its tag.
				holder.checkBox.setVisibility(View.GONE);
				holder.view = view;
				holder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						for(int i = 0; i < mGroupList.get((Integer)buttonView.getTag()).getChannel().size(); i++){
							 mGroupList.get((Integer)buttonView.getTag()).getChannel().get(i).setCheck(isChecked);
							 notifyDataSetChanged();
						 }
					}
				});
				view.setTag(holder);
			}else{
				view = convertView;
				holder = (ViewHolder)view.getTag();
			}
			
			// The group index that the group checkbox listener reads.
			holder.checkBox.setTag(Integer.valueOf(groupPosition));
			
			if(mGroupList.get(groupPosition) instanceof RemoteDevice){
				final RemoteDevice device= (RemoteDevice) mGroupList.get(groupPosition);
				// Stores the row so the date listener can update its text. With recycling, the
				// stored view is whichever row last bound this group.
				device.setView(holder.view);
			}
			holder.text.setText(mGroupList.get(groupPosition).getDeviceName());
			holder.mark.setText(mGroupList.get(groupPosition).getDomain());
		}
		
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        Object o = mGroupList.get(groupPosition);

        if (o instanceof RemoteDevice) {
        	return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getChildTypeCount() {
        // Two types, channel rows and picker rows, so the list never hands a view of one type to
        // the other.
        return 2;
    }
	
	/**
	 * One holder class serves group, channel and picker rows, and each uses only some of the
	 * fields.
	 */
	public class ViewHolder
	{
		public TextView text, mark;
		public ImageView img;
		public CheckBox checkBox;
		public RemoteDevice device;
		public View view;
		public int groupPos;
		public int childPos;
		public boolean isSelect = false;
		public DatePicker datePicker;
	}
}
