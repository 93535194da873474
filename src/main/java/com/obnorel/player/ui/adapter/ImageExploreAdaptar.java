/*
 * Shows a shared list of Image entries in rows of up to three thumbnails and lets the user open or
 * delete them. getCount turns the image count into a row count. getView maps each row to its three
 * list indices, tags every slot with its Image and records that index on the entity. A tap passes
 * the whole list and that index to the image browser, and a long press confirms deletion through
 * the hosting activity's device manager, then shrinks the list and rebinds. The adapter also works
 * as a scroll listener that pauses image loading while a fling runs and resumes it at rest.
 */
package com.obnorel.player.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.obnorel.player.R;
import com.obnorel.player.enhancedimageloader.ImageLoader;
import com.obnorel.player.service.Image;
import com.obnorel.player.service.aidl.IDeviceManager;
import com.obnorel.player.ui.ImageBrowserActivity;
import com.obnorel.player.ui.ImageExploreActivity;

import java.util.ArrayList;
import java.util.List;

public class ImageExploreAdaptar extends BaseAdapter implements OnScrollListener{
	/**
	 * Number of image slots per row; getCount and getView both use it to map rows to list indices.
	 */
	private static final int ROW = 3;
	private String TAG = "ImageListAdaptar";
	private Context mContext;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private ArrayList<Image> mImageList;
	private boolean mIsEditState = false;
	private final boolean pauseOnScroll;
	private final boolean pauseOnFling;
	public ImageExploreAdaptar(Context context, List<Image> imageList){
		mContext = context;
		// The cast requires the caller to pass an ArrayList, which putParcelableArrayListExtra
		// also needs. The reference is kept, so removals made here change the caller's list too.
		mImageList = (ArrayList<Image>) imageList;
		// Only flings pause loading; touch scrolling keeps loading thumbnails.
		pauseOnScroll = false;
		pauseOnFling = true;
	}
	
	@Override
	public int getCount() {
		// Ceiling division: 7 images give 7 / 3 = 2 plus 1 for the remainder, so 3 rows; 6 images
		// give exactly 2 rows; an empty list gives 0.
		return mImageList.size() / ROW + ((mImageList.size() % ROW > 0) ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		// The position is used directly as an image index here, not as a row index.
		return mImageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		// Listeners are attached only when a row is inflated, and recycled rows keep them. This
		// works because each handler reads its Image from the clicked view's tag at click time.
		if(vi == null){
			holder = new ViewHolder();
			vi = LayoutInflater.from(mContext).inflate(R.layout.image_list_item, null);
			holder.image1 = (ImageView)vi.findViewById(R.id.image_1);
			holder.image2 = (ImageView)vi.findViewById(R.id.image_2);
			holder.image3 = (ImageView)vi.findViewById(R.id.image_3);
			holder.image1.setOnClickListener(mClickListener);
			holder.image2.setOnClickListener(mClickListener);
			holder.image3.setOnClickListener(mClickListener);
			holder.image1.setOnLongClickListener(mLongClickListener);
			holder.image2.setOnLongClickListener(mLongClickListener);
			holder.image3.setOnLongClickListener(mLongClickListener);
			
			vi.setTag(holder);
		}else{
			holder = (ViewHolder) vi.getTag();
		}
		
		// Index of the row's first image, so row 2 covers indices 6, 7 and 8. The first slot is
		// always bound because a row exists only if it holds at least one image.
		int pos = position * ROW;
		
		this.setImageView(holder.image1, pos);
			
		// Slots past the end of the list are made INVISIBLE rather than GONE, so they keep their
		// space in the row. With 7 images, row 2 shows index 6 alone.
		if(pos + 1 < mImageList.size()){
			this.setImageView(holder.image2, pos + 1);
		}else{
			holder.image2.setVisibility(View.INVISIBLE);
			this.setImageEditState(holder.image2, false);
		}
			
		if(pos + 2 < mImageList.size()){
			this.setImageView(holder.image3, pos + 2);
		}else{
			holder.image3.setVisibility(View.INVISIBLE);
			this.setImageEditState(holder.image3, false);
		}
		
		return vi;
	}
	
	public void setImageView(ImageView imageView, int pos){
		imageView.setVisibility(View.VISIBLE);
		// The tag is what both click handlers read. setPosition stores the current index that the
		// browser and the delete both rely on.
		imageView.setTag(mImageList.get(pos));
		mImageList.get(pos).setPosition(pos);
		mImageLoader.loadAndDisplayImage(mContext, imageView, null, mImageList.get(pos).getPath());
		
		this.setImageEditState(imageView, true);
	}
	
	@SuppressLint("ResourceAsColor")
	public void setImageEditState(ImageView imageView, boolean isHide){
	}
	
	private OnClickListener mClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			Image entity = (Image)view.getTag();
			if( entity.getPath() == null || entity.getPath().equals("")){
				Toast.makeText(mContext, "图片路径不存在", Toast.LENGTH_SHORT).show();
				
				return;
			}
			Intent intent = new Intent(mContext, ImageBrowserActivity.class);
			intent.putExtra("image_type", "image_album");
			intent.putExtra("position", entity.getPosition());
			intent.putParcelableArrayListExtra("entity", mImageList);
			
			// The transition call that follows casts the context to Activity, so the adapter must
			// be built with an Activity.
			mContext.startActivity(intent);
			((Activity)mContext).overridePendingTransition(R.anim.zoom_enter, 0);   
		}
	};
	private OnLongClickListener mLongClickListener = new OnLongClickListener() {
	
		@Override
		public boolean onLongClick(View view) {
			// With an empty path the long press is reported as not handled and no dialog is shown.
			boolean isConsumed = true; 
			final Image entity = (Image)view.getTag();
			if( entity.getPath() == null || entity.getPath().equals("")){
				Toast.makeText(mContext, "图片路径不存在", Toast.LENGTH_SHORT).show();
				isConsumed = false;
			}else{
				final Dialog dialog = 
			    		new AlertDialog.Builder(mContext)
			    		.setTitle(mContext.getResources().getString(R.string.confirm_delete))
			    		.setMessage(mContext.getResources().getString(R.string.imagefile_delete_confirm_info))
			    		.setIcon(R.drawable.device_img)
			    		.setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener(){
			    			@Override
			    			public void onClick(DialogInterface dialog, int which){
			    				// This cast requires the context to be an ImageExploreActivity.
			    				IDeviceManager deviceManager = ((ImageExploreActivity)mContext).getDeviceManager();
								try {
									// On a RemoteException the trace is printed and the local list
									// is left untouched.
									deviceManager.deleteImageFile(entity.getId());
								} catch (RemoteException e) {
									e.printStackTrace();
									return;
								}
								// The image is removed from the local list by the stored index,
								// so that index must still match the list at this point.
								mImageList.remove(entity.getPosition());
								// Rebinding calls setImageView again, which renumbers the stored
								// positions to match the shortened list.
								notifyDataSetChanged();
							}
			    	}).setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener(){
			    		@Override
			    		public void onClick(DialogInterface dialog, int which){
			    			
			    		}
			    	}).create();
				dialog.show();
				mIsEditState = true;
			}
			return isConsumed;
		}
	};
	
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Pause and resume go to the loader returned by getInstance at each call.
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			ImageLoader.getInstance().resume();
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			if (pauseOnScroll) {
				ImageLoader.getInstance().pause();
			}
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			if (pauseOnFling) {
				ImageLoader.getInstance().pause();
			}
			break;
		}
		
	}
	
	/**
	 * Caches the three slot views so that recycled rows skip findViewById.
	 */
	public class ViewHolder
	{
		public ImageView image1, image2, image3;
		
	}
}
