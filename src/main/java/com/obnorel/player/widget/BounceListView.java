/*
 * Lets a ListView scroll past its ends by a distance scaled to screen density, then animates it
 * back to rest. overScrollBy records whether a bounce is pending and hands the base class a larger
 * vertical overscroll limit. A private scroll listener is installed at construction and wraps any
 * listener a caller sets; when scrolling goes idle with a bounce pending, it starts a SmoothMove
 * task. SmoothMove splits the return distance into small steps and applies them on the UI thread
 * through scrollBy, and each new task cancels the one before it.
 */
package com.obnorel.player.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.AbsListView;
import android.widget.ListView;

import java.lang.ref.WeakReference;

public class BounceListView extends ListView {
	//根据handset的情况不同或许需要来修正该值
	private static final int MAX_Y_OVERSCROLL_DISTANCE = 80; //ListView可overscroll的距离
	/**
	 * Pixels: MAX_Y_OVERSCROLL_DISTANCE times the display density, so density 2.0 gives 160 px.
	 */
	private int mMaxYOverscrollDistance;//ListView在y方向上可以overscroll的距离
	/**
	 * Written on every overScrollBy call and read by the listener when the scroll state becomes
	 * idle.
	 */
	private boolean mNeedReBound = false;
	/**
	 * Kept so that a later idle event can cancel a bounce still running before starting a new one.
	 */
	private AsyncTask<Integer, Integer, Void> mMoveTask = null;
	
	public BounceListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initBounceListView(context);
	}

	public BounceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBounceListView(context);
	}

	public BounceListView(Context context) {
		super(context);
		initBounceListView(context);
	}
	
	private void initBounceListView(Context context){
		// OVER_SCROLL_ALWAYS lets the list overscroll even when its items do not fill it.
		setOverScrollMode(OVER_SCROLL_ALWAYS);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float density = metrics.density;
		mMaxYOverscrollDistance = (int) (density * MAX_Y_OVERSCROLL_DISTANCE);
		// Goes through the override below, which installs this listener unwrapped because it is
		// already a MyOnScrollListener.
		setOnScrollListener(new MyOnScrollListener());
	}

	/**
	 * 重写该方法,达到使ListView适应OverScroll的效果
	 */
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		//deltaY为0表明未滚动，且scrollY不等于0  
		//表明需要弹回，停止滚动时由SmoothMove处理
		mNeedReBound = (deltaY == 0 && scrollY != 0);
		// Only the vertical limit is replaced; the caller's maxOverScrollY is ignored and the
		// horizontal values pass through unchanged.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, 
				maxOverScrollX, mMaxYOverscrollDistance, isTouchEvent);
	}
	
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Wrapping a caller's listener keeps the bounce check in place; the caller still gets
		// every callback after that check, and a null listener simply forwards nothing.
		if(l instanceof MyOnScrollListener){
			super.setOnScrollListener(l);
		}
		else{
			super.setOnScrollListener(new MyOnScrollListener(l));
		}
	}
		
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}

	private class MyOnScrollListener implements OnScrollListener{
		private OnScrollListener mOutScrollListener = null;
		
		public MyOnScrollListener(){
			super();
		}
		
		public MyOnScrollListener(OnScrollListener l){
			super();
			mOutScrollListener = l;
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if(mNeedReBound && scrollState == OnScrollListener.SCROLL_STATE_IDLE){
				if(mMoveTask != null){
					mMoveTask.cancel(true);
				}
				mMoveTask = new SmoothMove(view);
				// Negating scrollY moves the view back to 0; a scrollY of -120 sends +120.
				mMoveTask.execute(-getScrollY());
			}
			
			if(mOutScrollListener != null){
				mOutScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if(mOutScrollListener != null){
				mOutScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}
	}
	
	//平滑回弹的任务
	private static class SmoothMove extends AsyncTask<Integer, Integer, Void>{
		private static final int MOVE_SPEED = 5;
		private static final long SLEEP_TIME = 5;
		
		/**
		 * Weak, so a running task does not keep a detached list alive.
		 */
		private WeakReference<AbsListView> mViewWeakReference = null;
		
		public SmoothMove(AbsListView view){
			mViewWeakReference = new WeakReference<AbsListView>(view);
		}
		
		@Override
		protected Void doInBackground(Integer... params) {
			int distance = params[0];
			// Distance 120 gives 24 steps: 23 steps of 5 (115 in all), then a final 5. Distance 13
			// gives 2 steps: one of 6, then 7. Distance 3 gives 0, raised to 1, so 3 is sent at
			// once. The final step always sends the remainder, so the steps add up to the full
			// distance.
			int times = Math.abs(distance) / MOVE_SPEED;
			times = Math.max(1, times);
			
			int dis = distance / times;
			int total = 0;
			for(int i = 0; i < times - 1; i++){
				publishProgress(dis);
				total += dis;
				try {
					Thread.sleep(SLEEP_TIME);
				} catch (InterruptedException e) {
				}
			}
			dis = distance - total;
			publishProgress(dis);
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			AbsListView listview = mViewWeakReference.get();
			// Skips the step if the view has been collected or the task was cancelled.
			if(listview != null && !isCancelled()){
				listview.scrollBy(0, values[0]);
			}
		}
	}
}
