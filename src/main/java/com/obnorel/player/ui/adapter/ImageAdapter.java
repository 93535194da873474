/*
 * Binds ImageFragment.ImageListData entries to rows showing a device name, an image count followed
 * by a unit string, and a preview loaded from the entry's first file. As a scroll listener, the
 * adapter pauses its ImageLoader while the list flings and resumes it when scrolling stops. Touch
 * dragging does not pause loading.
 */
package com.obnorel.player.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnorel.player.R;
import com.obnorel.player.enhancedimageloader.ImageLoader;
import com.obnorel.player.ui.fragment.ImageFragment;

import java.util.List;

public class ImageAdapter extends BaseAdapter implements OnScrollListener{

	private String TAG = "ImageAdapter";
	private Context mContext;
	private List<ImageFragment.ImageListData> mImageList;
	private final boolean pauseOnScroll;
	private final boolean pauseOnFling;
	/**
	 * Fetched from ImageLoader.getInstance when the adapter is made, and pause and resume below
	 * act on that same instance.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	public ImageAdapter(Context context, List<ImageFragment.ImageListData> imageList){
		this.mContext = context;
		this.mImageList = imageList;
		pauseOnScroll = false;
		pauseOnFling = true;
	}
	@Override
	public int getCount() {
		return mImageList.size();
	}

	@Override
	public Object getItem(int position) {
		return mImageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are not used, so every row reports 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 
		ViewHolder holder;
		// A new row is inflated only when there is no view to reuse. Otherwise the holder is taken
		// from the recycled view's tag.
		if( convertView == null ){
			holder = new ViewHolder();
			convertView  = LayoutInflater.from(mContext).inflate(R.layout.image_item, null);
			holder.icon = (ImageView)convertView.findViewById(R.id.imagePreview);
			holder.name = (TextView) convertView.findViewById(R.id.imageText);
			holder.count = (TextView) convertView.findViewById(R.id.imageCountText);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();			
		}
		
		ImageFragment.ImageListData data = mImageList.get(position);
		holder.name.setText(data.deviceName);
		// The count and the unit text are joined with no space between them. A count of 12 shows
		// as "12" directly followed by the unit.
		holder.count.setText(data.count + mContext.getResources().getString(R.string.image_count_unit) );	
		// A load is requested on every bind, so a recycled row's ImageView is pointed at this
		// entry's first file.
		imageLoader.loadAndDisplayImage(mContext, holder.icon, null, data.firstFile);
		return convertView;	
	}
	
	public class ViewHolder{
	    public ImageView icon;
	    public TextView name;
	    public TextView count;
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only these three states are handled. With pauseOnScroll false, TOUCH_SCROLL leaves
		// loading running, FLING pauses it and IDLE resumes it.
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
