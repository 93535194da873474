/*
 * Binds Capture items to rows that show a preview image, the file name taken from the last path
 * segment, and the timestamp formatted as date and time. Each row's checkbox is shown only in edit
 * mode, set through setCheckEdit, and a user tap on it writes the checked state back into the
 * Capture. As a scroll listener, the adapter pauses the ImageLoader while the list flings and
 * resumes it when scrolling stops.
 */
package com.obnorel.player.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnorel.player.R;
import com.obnorel.player.enhancedimageloader.ImageLoader;
import com.obnorel.player.service.Capture;

import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class CaptureAdapter extends BaseAdapter implements OnScrollListener{

	private String TAG = "ImageAdapter";
	private Context mContext;
	private List<Capture> mCaptureList;
	/**
	 * Edit mode only reaches rows when they are bound again, for example after
	 * notifyDataSetChanged.
	 */
	private boolean mCheckEdit;
	/**
	 * Fixed in the constructor so that touch dragging keeps loading images and only a fling pauses
	 * them.
	 */
	private final boolean pauseOnScroll;
	private final boolean pauseOnFling;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * SimpleDateFormat is not thread-safe, and here it is used from getView on the UI thread.
	 */
	public static DateFormat      mSimpleDateFormat  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	
	public CaptureAdapter(Context context, List<Capture> captureList){
		this.mContext = context;
		this.mCaptureList = captureList;
		pauseOnScroll = false;
		pauseOnFling = true;
	}
	@Override
	public int getCount() {
		return mCaptureList.size();
	}
	
	public void setCheckEdit(boolean check){
		this.mCheckEdit = check;
	}

	@Override
	public Object getItem(int position) {
		return mCaptureList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are not used, so every row reports 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) { 
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView  = LayoutInflater.from(mContext).inflate(R.layout.local_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.imagePreview);
			holder.name = (TextView) convertView.findViewById(R.id.imageText);
			holder.count = (TextView) convertView.findViewById(R.id.imageCountText);
			holder.check = (CheckBox)convertView.findViewById(R.id.check);
			// The listener is attached once per inflated view and finds its item through the
			// position tag that each bind refreshes.
			holder.check.setOnCheckedChangeListener(new OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// the tag holds the row's current position, which changes when the view is recycled
					Capture capture = mCaptureList.get((Integer) buttonView.getTag());
					// Only user presses are stored, so the setChecked call made while binding a
					// row does not write back into the list.
					if( buttonView.isPressed() ){
						capture.setCheck(isChecked);
					}						
				}	
			});
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		Capture capture = mCaptureList.get(position);
		// The tag has to be updated before setChecked, so that a listener fired by it reads this
		// row's position.
		holder.check.setTag(position);
		holder.check.setVisibility(mCheckEdit ? View.VISIBLE : View.GONE);
		holder.check.setChecked(capture.isCheck());
		// The last segment after splitting on "/" is the file name, so "dir/sub/a.jpg" shows
		// "a.jpg". A path with no slash shows whole.
		String fileName[] = capture.getPath().split("/");
		holder.name.setText(fileName[fileName.length-1]);	
		// The timestamp is taken as epoch milliseconds and displayed through the shared formatter.
		Date date = new Date(capture.getTimstamp());
		holder.count.setText(mSimpleDateFormat.format(date).toString());
		
		// The loader is given the preview image name, not the capture's own path.
		imageLoader.loadAndDisplayImage(mContext, holder.icon, null, capture.getPreviewImgName());
		return convertView;		
	}
	
	public class ViewHolder{
		public ImageView icon;
	    public TextView name;
	    public TextView count;
	    public CheckBox check;
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// IDLE always resumes loading. Because pauseOnScroll is false, only a fling pauses it.
		switch (scrollState) {
        case OnScrollListener.SCROLL_STATE_IDLE:
        	imageLoader.resume();
            break;
        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            if (pauseOnScroll) {
            	imageLoader.pause();
            }
            break;
        case OnScrollListener.SCROLL_STATE_FLING:
            if (pauseOnFling) {
            	imageLoader.pause();
            }
            break;
		}
	}
}
