/*
 * A process-wide singleton loads image files into ImageViews off the calling thread.
 * loadAndDisplayImage records which memory-cache key each view now expects, shows a cached bitmap
 * at once if there is one, and still submits a LoadAndDisplayImageTask to a fixed pool of five
 * threads. The task decodes the file under a lock shared by all tasks for the same path and posts
 * the result back through a Handler. The view-to-key map lets a task find out that its view has
 * been rebound and drop its result. pause and resume gate tasks through the monitor of one shared
 * AtomicBoolean.
 */
package com.obnorel.player.enhancedimageloader;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnorel.player.ObnorelApplication;
import com.obnorel.player.Util.AndroidVersion;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class ImageLoader {

    public final static String TAG                  = "ImageLoader";
    public static final int    DEFAULT_THREAD_PRIORITY = 4;
    public static final int    THREAD_POOL_SIZE        = 5;

    /**
     * volatile so the double-checked read in getInstance sees a fully constructed loader rather
     * than a partly published one.
     */
    private static volatile ImageLoader instance;

    private ExecutorService imageLoadingExecutor;
    private final AtomicBoolean paused = new AtomicBoolean(false);

    /**
     * Budget in bytes, one eighth of the memory class in megabytes: for memClass 64,
     * 1024*1024*64/8 = 8,388,608 bytes (8 MB).
     */
    final int cacheSize = 1024 * 1024
            * ObnorelApplication.memClass / 8;
    LruCache<String, Bitmap> mLruCache = new LruCache<String, Bitmap>(
            cacheSize) {
        @TargetApi(12)
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // Both branches measure bytes, matching cacheSize; a 100x50 ARGB_8888 bitmap has 400
            // row bytes times 50 rows, giving 20,000.
            return AndroidVersion.isHoneycombMr2OrHigher() ?
                    bitmap.getByteCount() : bitmap.getRowBytes() * bitmap.getHeight();
        }

        @Override
        protected void entryRemoved(boolean evicted, String key,
                                    Bitmap oldValue, Bitmap newValue) {

        }
    };

    /**
     * Views are keyed by hashCode only; the map is written here on the caller's thread and read by
     * pool threads, hence the synchronized wrapper.
     */
    @SuppressLint("UseSparseArrays")
    private final Map<Integer, String> cacheKeysForImageViews = Collections
            .synchronizedMap(new HashMap<Integer, String>());
    /**
     * Weak keys let an entry vanish once its path string is no longer strongly held; getLock then
     * makes a fresh lock.
     */
    private final Map<String, ReentrantLock> reentrantLocks = new WeakHashMap<String, ReentrantLock>();


    private ImageLoader(){
        initExecutors();
    }

    public static ImageLoader getInstance(){
        if(instance == null){
            synchronized(ImageLoader.class){
                if(instance == null){
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    private void initExecutors() {
        // A pool is built on first use and rebuilt after stopExecutors. Core and maximum are both
        // five and the queue is unbounded, so submit queues extra work instead of rejecting it.
        if ((imageLoadingExecutor == null)
                || imageLoadingExecutor.isShutdown()) {
            BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();
            ThreadFactory facotry = new ThreadFactory() {

                @Override
                public Thread newThread(Runnable runnable) {
                    Thread t = new Thread(runnable);
                    // Priority 4 is one below Thread.NORM_PRIORITY.
                    t.setPriority(DEFAULT_THREAD_PRIORITY);
                    return t;
                }
            };
            imageLoadingExecutor = new ThreadPoolExecutor(THREAD_POOL_SIZE,
                    THREAD_POOL_SIZE, 0, TimeUnit.MILLISECONDS, taskQueue,
                    facotry);
        }

    }
    public void stopExecutors() {
        if (imageLoadingExecutor != null) {
            // shutdownNow drops queued tasks and interrupts running ones; a task waiting in pause
            // then returns without loading.
            imageLoadingExecutor.shutdownNow();
        }
    }
    /**
     * Pause image loading
     *
     * @see ImageLoader#resume()
     */
    public void pause() {
        // Only sets the flag; tasks already past their pause check keep running.
        paused.set(true);
    }

    /**
     * Resume paused image loading
     *
     * @see ImageLoader#pause()
     */
    public void resume() {
        // notifyAll must be called while holding the flag's monitor, and setting the flag under
        // that monitor keeps a task from checking it between the set and the wake-up.
        synchronized (paused) {
            paused.set(false);
            paused.notifyAll();
        }
    }
    AtomicBoolean getPause() {
        return paused;
    }

    public LruCache<String,Bitmap> getMemoryCache(){
        return mLruCache;
    }
    /**
     * A null path only clears the label; a null imageView will fail at hashCode before any load
     * starts.
     */
    public void loadAndDisplayImage(Context context,ImageView imageView,TextView text,String path){
        if(path == null){
            if(text != null){
                text.setText("");
            }
            return;
        }
        ImageLoadingInfo imageLoadingInfo = new ImageLoadingInfo(path,imageView, getLock(path));
        //give a key for imageview hashcode
        cacheKeysForImageViews.put(imageView.hashCode(),imageLoadingInfo.memoryCacheKey);
        Bitmap bmp = mLruCache.get(imageLoadingInfo.memoryCacheKey);
        if(bmp != null && !bmp.isRecycled() && imageView!=null){
            imageView.setImageBitmap(bmp);
        }
        // new Handler() binds to the calling thread's Looper, so this method must run on a Looper
        // thread, and results are delivered there.
        LoadAndDisplayImageTask loadAnddisplayTask = new LoadAndDisplayImageTask(
                imageLoadingInfo,  new Handler());
        // A pool shut down by stopExecutors is rebuilt here.
        initExecutors();
        imageLoadingExecutor.submit(loadAnddisplayTask);
        if(text != null){
            // The label shows the last path segment: "/sdcard/pics/a.jpg" gives "a.jpg", and
            // because split drops trailing empty strings, "pics/" gives "pics".
            String[] splits = path.split("/");
            text.setText(splits[splits.length-1]);
        }
    }

    public String getMemoryCacheKeyForView(ImageView imageView ) {
        // Returns null once cancelDisplayTask has run for the view or no load was ever started.
        return cacheKeysForImageViews.get(imageView.hashCode());
    }
    public void cancelDisplayTask(ImageView imageView) {
        // With the key gone, any task still running for this view sees itself as stale and skips
        // display.
        cacheKeysForImageViews.remove(Integer.valueOf(imageView.hashCode()));
    }
    //one shared lock per image path
    private ReentrantLock getLock(String path) {
        ReentrantLock lock = reentrantLocks.get(path);

        if (lock == null) {
            lock = new ReentrantLock();
            reentrantLocks.put(path, lock);
        }

        return lock;
    }
}
