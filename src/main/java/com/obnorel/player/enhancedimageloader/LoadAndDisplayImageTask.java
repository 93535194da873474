/*
 * Runs on ImageLoader's pool to load one file for one ImageView. It waits once while loading is
 * paused. It then decodes the file while holding the lock shared by all tasks for that path and
 * stores the bitmap in the loader's memory cache. Finally it posts to the Handler, which shows the
 * bitmap and clears the view's pending key. Whether the view still expects this task's key is
 * checked before taking the lock, again after getting it, and once more on the Handler's thread.
 */
package com.obnorel.player.enhancedimageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class LoadAndDisplayImageTask implements Runnable {


    private static final int    ATTEMPT_COUNT_TO_DECODE_BITMAP = 3;

   private static final String TAG = "LoadAndDisplayImageTask";

   private final String		  path;
   private final String		  memoryCacheKey;
   private final ImageView	  imageView;
   private final Handler	  handler;
   private final ImageSize	  targetSize;
   private int mRole = -1;
   
   /**
    * Shared by every task for the same path, so the same file is never decoded by two tasks at
    * once.
    */
   ReentrantLock reentrantLock;
    
    public LoadAndDisplayImageTask(
    			ImageLoadingInfo imageLoadingInfo,
    			Handler handler){
    	this.handler		 		 = handler;
    	this.path 			 	 = imageLoadingInfo.path;
    	this.memoryCacheKey	 		 = imageLoadingInfo.memoryCacheKey;
    	this.imageView			 	 = imageLoadingInfo.imageView;
    	this.targetSize				 = imageLoadingInfo.targetSize;
    	this.reentrantLock 			 = imageLoadingInfo.reentrantLock;
    }
    
    public LoadAndDisplayImageTask(
                   ImageLoadingInfo imageLoadingInfo,
                   Handler handler,String jid,int status,int role){
          this.handler         = handler;
          this.mRole = role;
          this.path         = imageLoadingInfo.path;
          this.memoryCacheKey         = imageLoadingInfo.memoryCacheKey;
          this.imageView              = imageLoadingInfo.imageView;
          this.targetSize                = imageLoadingInfo.targetSize;
          this.reentrantLock          = imageLoadingInfo.reentrantLock;
    }
    
	@Override
	public void run() {
		//check if pause ,then pause
		 AtomicBoolean pause = ImageLoader.getInstance().getPause();
		 // Waits only once; a wake-up without resume also continues. The flag is checked under the
		 // lock that resume takes, so a resume cannot slip in before the wait.
		 synchronized(pause){
			 if(pause.get()){
				try {
					pause.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					return ;
				}
			 }
		 }
		 // Skips waiting on the path lock when the view has already been given another image.
		 if (checkTaskIsNotActual()) {
			 Log.d(TAG, "### 1");
			 return;
		 }
		 reentrantLock.lock();
		 Bitmap bitmap = null;
		 try{
			 // Checked again because the lock may have been held by another task for a while,
			 // during which the view could have been rebound.
			 if (checkTaskIsNotActual()) {
				 return;
			 }
			 if(path !=null && !path.equals("")){
				 // Decodes at full size; the bitmap goes into the cache under this task's key
				 // whether or not the view still wants it.
				 bitmap = BitmapFactory.decodeFile(path);
				 ImageLoader.getInstance().getMemoryCache().put(memoryCacheKey,bitmap);
				 Log.d(TAG,"Cache image in memory "+memoryCacheKey);
			 }
		 }finally{
			 // In finally so a failed decode still releases the lock and other tasks for this path
			 // can proceed.
			 reentrantLock.unlock();
		 }

		 // A final copy is needed for the anonymous Runnable to capture it.
		 final Bitmap decodedBitmap = bitmap;
         handler.post(new Runnable(){
             @Override
             public void run() {
                 // Runs on the Handler's thread, where the view may have been rebound since the
                 // decode finished.
                 if (!checkTaskIsNotActual()) {
                     if (imageView != null) {
                         imageView.setImageBitmap(decodedBitmap);
                     }
                     // Clearing the key after display makes later stale tasks for this view drop
                     // their results.
                     ImageLoader.getInstance().cancelDisplayTask(imageView);
                 }
             }
         });
		 
		
	}
	

	/**
	 * Also true when the view has no key at all, since equals(null) is false.
	 */
	private boolean checkTaskIsNotActual() {
		String currentCacheKey = ImageLoader.getInstance()
				.getMemoryCacheKeyForView(imageView);
		return !memoryCacheKey.equals(currentCacheKey);

	}

   

}
