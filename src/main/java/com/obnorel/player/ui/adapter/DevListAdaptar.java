/*
 * Shows devices as groups and their channels as children, with checkboxes at both levels that
 * select channels up to Constants.MAX_VIEW in total. A group checkbox sets every channel of that
 * device, and a child checkbox sets one channel. Both check the running total with
 * checkSelectedCount and show a toast when the limit is reached. Tapping a child's name switches
 * its stream type between 0 and 1, shown as yellow or grey text. A group's checked state is worked
 * out on each bind from its channels, and each user change calls notifyDataSetChanged to redraw.
 */
package com.obnorel.player.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorel.player.R;
import com.obnorel.player.Util.Constants;
import com.obnorel.player.service.Channel;
import com.obnorel.player.service.Device;

import java.util.List;

public class DevListAdaptar extends BaseExpandableListAdapter{
	private Context mContext;
	private String TAG = "GroupExpandListAdapter";
	private List<Device> mGroupList;
	public int mPos;
	public int mPosChild;
	public String currentGroup;


	public DevListAdaptar(Context context, List<Device> groupList) {
		this.mContext = context;
		this.mGroupList = groupList;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mGroupList.get(groupPosition).getChannel().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The child count comes from the device's count field, and every child lookup indexes the
		// channel list with it, so the channel list must hold at least that many entries.
		return mGroupList.get(groupPosition).getCount();
	}


	/* 每个孩子的view */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.abs_child_item, null);
			holder.text = (TextView) convertView.findViewById(R.id.groupName);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkBox);
			// The listener is set once per inflated view and reads the current group and child
			// positions from the holder on its tag.
			holder.text.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					ViewHolder holder = (ViewHolder)v.getTag();
					// Type 0 becomes 1 with grey text (0xffd1d1d1), and any other type becomes 0
					// with yellow text (0xffffff33), matching the colours chosen in the bind
					// below.
					if( mGroupList.get(holder.groupPos).getChannel().get(holder.childPos).getStreamType() == 0 ){
						mGroupList.get(holder.groupPos).getChannel().get(holder.childPos).setStreamType(1);
						holder.text.setTextColor(0xffd1d1d1);
					}
					else{
						mGroupList.get(holder.groupPos).getChannel().get(holder.childPos).setStreamType(0);
						holder.text.setTextColor(0xffffff33);
					}					
				}				
			});
			holder.view = convertView;
			holder.checkBox
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							ViewHolder holder = ( ViewHolder )buttonView.getTag();
							// Only user presses count, so setChecked calls made while binding are
							// ignored.
							if( buttonView.isPressed() ){
								// Unchecking a channel also clears the device's own check flag.
								if( !isChecked ){
									mGroupList.get(holder.groupPos).getChannel().get(holder.childPos).setCheck(false);
									mGroupList.get(holder.groupPos).setCheck(false);
								}
								
								if( isChecked ){
									// The limit is checked before marking. With MAX_VIEW at 4 and
									// four channels already chosen, a fifth tap shows the toast
									// and unchecks the box again.
									if( checkSelectedCount() >= Constants.MAX_VIEW ){
										Toast.makeText(mContext, String.format(mContext.getResources().
												getString(R.string.channel_select_max_count), Constants.MAX_VIEW), Toast.LENGTH_SHORT).show();
										buttonView.setChecked(false);
									}
									else{
										mGroupList.get(holder.groupPos).getChannel().get(holder.childPos).setCheck(isChecked);
									}
								}
								// Redraws so the group checkbox shows whether all of its channels
								// are now checked.
								DevListAdaptar.this.notifyDataSetChanged();
							}
						}
					});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled view may have shown another channel, so the positions are refreshed on every
		// bind.
		holder.groupPos = groupPosition;
		holder.childPos = childPosition;

		// Both the checkbox and the text carry the holder, which is how their listeners reach the
		// current channel.
		holder.checkBox.setTag(holder);
		holder.text.setTag(holder);
		holder.text.setText(mGroupList.get(groupPosition).getChannel().get(childPosition).getAlias() );
		holder.checkBox.setChecked(mGroupList.get(groupPosition).getChannel().get(childPosition).getCheck());
		if( mGroupList.get(holder.groupPos).getChannel().get(holder.childPos).getStreamType() == 0 ){
			holder.text.setTextColor(0xffffff33);
		}
		else{
			holder.text.setTextColor(0xffd1d1d1);
		}	
		return convertView;
	}

	/* 每个组的view */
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
		ViewHolder holder;
		// A position past the end of the list gets a freshly inflated, unfilled group view instead
		// of an index out of range.
		if( mGroupList.size() <= groupPosition ){
			return LayoutInflater.from(mContext).inflate(R.layout.abs_group_item,
					null);
		}
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.abs_group_item,
					null);
			holder.text = (TextView) convertView.findViewById(R.id.groupName);
			holder.mark = (TextView) convertView.findViewById(R.id.signed_text);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkBox);
			holder.view = convertView;
			holder.checkBox
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if( buttonView.isPressed() ){
								// When checking, the limit is tested before each channel. With
								// MAX_VIEW at 4, two channels chosen elsewhere and none of this
								// device's four chosen, channels 0 and 1 get checked, then the
								// total reaches 4 and the loop stops with a toast. Unchecking
								// never meets the limit and clears every channel.
								for(int i = 0; i < mGroupList.get((Integer)(buttonView.getTag())).getChannel().size(); i++){
									if( isChecked ){
										if( checkSelectedCount() >= Constants.MAX_VIEW ){
											Toast.makeText(mContext, String.format(mContext.getResources().
													getString(R.string.channel_select_max_count), Constants.MAX_VIEW), Toast.LENGTH_SHORT).show();
											break;
										}
									}
									mGroupList.get((Integer)(buttonView.getTag())).getChannel().get(i).setCheck(isChecked);
								}
								DevListAdaptar.this.notifyDataSetChanged();
							}
						}
					});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The group shows as checked only if every one of its first getCount() channels is
		// checked. A device with count 0 therefore shows as checked.
		boolean isCheck = true;
		for( int index = 0; index < mGroupList.get(groupPosition).getCount(); index++ ){
			if( !mGroupList.get(groupPosition).getChannel().get(index).getCheck() ){
				isCheck = false;
				break;
			}
		}
		
		// The group position is kept as an Integer tag, which the group checkbox listener reads to
		// find its device.
		holder.checkBox.setTag(Integer.valueOf(groupPosition));
		holder.checkBox.setChecked(isCheck);
		holder.text.setText(mGroupList.get(groupPosition).getDeviceName());
		holder.mark.setText(mGroupList.get(groupPosition).getDomain());
		return convertView;
	}

	/**
	 * Group and child rows share this holder. Only group rows use mark, and only child rows use
	 * groupPos and childPos.
	 */
	public class ViewHolder {
		public View view;
		public TextView mark;
		public TextView text;
		public ImageView img;
		public CheckBox checkBox;
		public boolean isSelect = false;
		public int groupPos;
		public int childPos;
	}


	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning false here means the list's own child-click handling is not used. Child rows
		// act through their text and checkbox listeners instead.
		return false;
	}
	
	
	/**
	 * Counts checked channels across all devices, visiting getCount() channels per device. The
	 * group listener calls it once per channel while checking.
	 */
	public int checkSelectedCount(){
		int count = 0;
		for(int i = 0; i < mGroupList.size(); i++){			
			for(int j = 0; j < mGroupList.get(i).getCount(); j++){
				if( mGroupList.get(i).getChannel().get(j).getCheck() ){
					count++;
				}
			}
		}
		
		return count;
	}
}
