/*
 * Draws a horizontal playback timeline: green bars for the recording segments, "HH:00" hour
 * labels, a fixed blue centre line and the date and time under that line. The timeline is placed
 * at 180 px per hour and shifted by mCurOffX. Dragging changes mCurOffX within the labelled range,
 * and on lift the hour and minute under the centre go to the OnScrollBarChange listener. Playback
 * time from NativeVideo also sets mCurOffX, but only if no touch has happened in the last 2
 * seconds. setDateList and then updateDate must be called before anything is drawn.
 */
package com.obnorel.player.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.obnorel.player.service.NativeVideo;
import com.obnorel.player.ui.fragment.RemoteFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 自定义的时间进度条
 *
 */
@SuppressLint("DrawAllocation")
public class CursorView extends View implements NativeVideo.OnUpdatePbTime {

	//像素的偏移量
	public static final int  OFF_X=4;
	//时间间隔点的距离
	public static final int TIME_DISTANCE=180;
	//每秒钟间隔距离
	public static final int SEC_SCALE=7;
	//鼠标小箭头，距离线的偏移值 
	public static final int POINTER_OFF_Y=10;
    private String TAG="CursorView";
	//当前开始时间
	private long mStartTime;
	//每秒钟刻度
	private static int mSecScale=7;
	/**
	 * Built by updateDate; label i is drawn i*TIME_DISTANCE px from the timeline start, and its
	 * size also bounds how far a drag may go.
	 */
	private List<String> mTimeList;
	private static DateFormat mSimpleDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	public interface OnScrollBarChange {
		void onScrollChange(int year, int month, int day, int hour, int min);
	}
	
	//当前偏移量
	private float mOffX=0;
	/**
	 * The current shift of the timeline, never above 0 after a drag; -180 puts the 01:00 label
	 * under the centre line.
	 */
	private float mCurOffX=0;
	private Point mCurOffSet = new Point();

	
	/**
	 * Written in onDraw; ACTION_UP reads only its year, month and day.
	 */
	private long mCurCenterTime;

	public  void setScale(int scale){
		mSecScale = scale; 
	}
	private boolean mIsStart = true;

	private Paint grayPaint = new Paint();
	private Paint bluePaint = new Paint();
	private Point mCurPointer=new Point();
	private OnScrollBarChange mOnScrollBarChange;
	private int mDrawCount=0;

	/**
	 * 设置拉伸插值
	 */
	private static final Interpolator sInterpolator = new Interpolator() {
		@Override
		public float getInterpolation(float t) {
			// 1 + (t-1)^5 runs from 0 at t=0 to 1 at t=1 and moves fast at first: t=0.5 gives
			// 0.96875.
			return 1.0f + (t - 1.0f) * (t - 1.0f) * (t - 1.0f)
					* (t - 1.0f) * (t - 1.0f);
		}
	};
	
	public CursorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTimeList = new ArrayList<String>();
        grayPaint.setColor(Color.GRAY);
        grayPaint.setStrokeWidth(2);
        grayPaint.setTextSize(24);
        bluePaint.setColor(Color.BLUE);
        bluePaint.setStrokeWidth(2);
        bluePaint.setAntiAlias(true);
        bluePaint.setTextSize(20);
        mScroller = new Scroller(context, sInterpolator);
		// Registered through a static NativeVideo setter so that playback time reaches
		// onUpdateTime.
		NativeVideo.setOnUpdatePbTime(this);
	}

	@Override
	public void computeScroll() {
		// Works only while the scroller is running; it applies the scroller's position and asks
		// for another frame until the scroller finishes.
		if (mScroller.isFinished() || !mScroller.computeScrollOffset()) {
			return;
		}

		int oldX = getScrollX();
		int oldY = getScrollY();
		int x = mScroller.getCurrX();
		int y = mScroller.getCurrY();
		if (oldX != x || oldY != y) {
			scrollTo(x, y);
		}
		postInvalidate();
	}
    private List<RemoteFragment.DateRect> mDateRectList;
    public void setDateList(List<RemoteFragment.DateRect> dateRectList){
    	this.mDateRectList= dateRectList;
    }
    
    /**
     * Appends labels for the hours after s up to and including h, wrapping past 23 when s > h, and
     * returns h (or s when the two are equal). s=22, h=1 adds 23:00, 00:00 and 01:00; s=-1, h=2
     * adds 00:00, 01:00 and 02:00.
     */
    public int addTime(int s,int h,List<String> timeList){
		if(s != h){
			if(s > h){
				for(int i=1;i<=(23-s);i++){
					int hour=s+i;
					mTimeList.add((hour<10?("0"+hour):hour)+":00");
					Log.v(TAG, "1 curHour:"+s+" preHour:"+h);

				}
				 for(int i=0;i<=h;i++){
					 mTimeList.add((i<10?("0"+i):i)+":00");
					 Log.v(TAG, "2 curHour:"+s+" preHour:"+h);

				 }

			}else{//增加中间 [) 区间
				for(int i=1;i<=(h-s);i++){
					int hour=s+i;
					mTimeList.add((hour<10?("0"+hour):hour)+":00");
					Log.v(TAG, "3 curHour:"+s+" preHour:"+h);

				}
			}
			s = h;
		}
		return s;
    }
	public void updateDate(){
		//设置刻度时间显示，从录像最小时间点开始
		//(1)录像时间从0:35到0:46，那么刻度时间从00:00开始+1小时的个数
		//(2)比如00:35到06:35,显示的时间包括[00:00,01:00](01:00,02:00](02:00,03:00](03:00,04:00](04:00,05:00](05:00,06:00](06:00,07:00]
		mTimeList.clear();
		if(mDateRectList==null||mDateRectList.size()==0){
			return;
		}

		// Starting at -1 makes the first call add labels from 00:00 up to the first segment's
		// start hour; a first start of 0:35 adds just "00:00".
		int h=-1;
		for(int i=0;i<mDateRectList.size();i++) {
			int s=mDateRectList.get(i).startDate.getHours();
			h=addTime(h,s,mTimeList);

		}
		//最后一个时间，添加
		int s=mDateRectList.get(mDateRectList.size()-1).endDate.getHours();
		Log.v(TAG,"hour"+h+" h:"+s);
		// If the last end hour differs from the last label, labels are added up to it; if it is
		// the same, one more label is added. So a single segment from 00:35 to 00:46 yields
		// "00:00" and "01:00".
		if(h!=s){
			addTime(h,s,mTimeList);
		}else{
			//结束时间与最后一个刻度同一小时，则再补一个刻度
			h++;
			mTimeList.add((h<10?("0"+h):h)+":00");
		}

		//设置最初时间点
		if(mDateRectList.size()>0){
			mStartTime= mDateRectList.get(0).startDate.getTime();
		}
	}

	public void setOnScrollBarChange(OnScrollBarChange onScrollChange) {
		this.mOnScrollBarChange = onScrollChange;
	}

	private Point mCurPoint=new Point();
	/**
	 * Resets only the touch-down point and mCurPoint; the timeline offset stays where it is.
	 */
	public void setPacketList() {
		mCurPoint.x=0;
		mCurPoint.y=0;
		mCurOffSet.x=0;
		mCurOffSet.y=0;
	}
	/**
	 * Returns to the timeline start, and the next drag also begins from 0.
	 */
	public void clearState(){
		mOffX=0;
		mCurOffX=0;
		invalidate();
	}




	private void drawSegmentation(Canvas canvas, int x, int y,float scale ,Paint paint) {
		paint.setColor(Color.LTGRAY);
		// A 10 px tick standing on the baseline at two-thirds of the height: with height 90 the
		// baseline is at 60 and the tick spans 50 to 60.
		canvas .drawLine(x/scale, y-(y/3f), x/scale,y-(y/3f)-10, paint);
	}

	/**
	 * 绘制录像时间段
	 * @param canvas
	 * @param distance 从起始点开始到此段录像时间开始的距离(分钟)
	 * @param length  此段录像的长度(分钟)
	 * @param paint
	 */
	private void drawDateRect(Canvas canvas, int distance,int length,Paint paint) {
		int h=getHeight();
		int w=getWidth()/2;
		paint.setColor(Color.GREEN);
		//录像时间轴从中间开始，每分钟3像素
		canvas.drawRect(w+distance*3, h-(h/3f), w+distance*3+length*3, h,paint);
	}
	private void drawPointer(Canvas canvas, int offX, int offY, int endX, int endY,Paint paint) {
		paint.setColor(Color.BLUE);
		canvas.drawLine(offX, 0, offX, endY,paint);
		canvas.drawLine(0, offY, endX,offY,paint);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
      
		int h = getHeight();
		int w = getWidth();
		bluePaint.setColor(Color.LTGRAY);
		bluePaint.setTextSize(25);
		canvas.save();
		//按当前偏移量平移
		canvas.translate(mCurOffX,0);
		// Labels start at the view's centre, so with mCurOffX 0 the first label lies under the
		// centre line.
		int offX=w/2;
		bluePaint.setTextSize(20);
		if(mDateRectList==null||mDateRectList.size()==0){
			// The canvas is restored before this early return to match the save above it.
			canvas.restore();
			return;
		}
		int index=0;
		for(int i=0;i<mDateRectList.size();i++){
			int sh=mDateRectList.get(i).startDate.getHours();
			int sm=mDateRectList.get(i).startDate.getMinutes();
			int distance=sh*60+sm;
			int eh=mDateRectList.get(i).endDate.getHours();
			int em=mDateRectList.get(i).endDate.getMinutes();
			// The length is in minutes; a segment whose end time of day comes before its start
			// gives a negative length and is skipped below.
			int length=em+eh*60-distance;
			//录像小于1分钟不显示
			if(length<1){
				continue;
			}
			//剔除不在显示范围内的录像
			if(-mCurOffX - (w/2)>(eh*60+em)*TIME_DISTANCE/60){
				continue;
			}
			if(-mCurOffX+w <(sh*60+sm)*TIME_DISTANCE/60){
				continue;
			}
			// index picks the segment whose start date supplies the year, month and day shown; it
			// stays 0 if no segment passes this test.
			if(sh*60+sm >=-mCurOffX+(w/2)&&(-mCurOffX+(w/2)<(eh*60+em))){
				index=i;
			}
			drawDateRect(canvas,distance,length,bluePaint);
		}

		//绘制时间轴 HH:mm,起始值是相对的中间，避免超出范围
		for (int i = 0; i < mTimeList.size(); ++i) {
			drawSegmentation(canvas, offX +i*TIME_DISTANCE, h,1.0f,bluePaint);
			canvas.drawText(mTimeList.get(i), offX+ i*TIME_DISTANCE - 25, h - (h / 3f) - 20, bluePaint);
		}
		// The baseline runs from the centre to the last hour label.
		canvas.drawLine(w/2, h-(h/3f), w/2+(mTimeList.size()-1)*TIME_DISTANCE,h-(h/3f),bluePaint);
		canvas.restore();

		// Only the date comes from the segment; the hour, minute and second are worked out from
		// the offset below.
		Date curDateTime=mDateRectList.get(index).startDate;
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(curDateTime);
		int year=calendar.get(Calendar.YEAR);
		int month=calendar.get(Calendar.MONTH)+1;
		int day=calendar.get(Calendar.DAY_OF_MONTH);
		// At 180 px per hour one pixel is 20 s. mCurOffX -270 gives hour 1, remainder 90, 30 min,
		// 0 s; -181.5 gives hour 1, remainder 1.5, 0 min, 30 s.
		int hour=Math.abs((int)(-mCurOffX/TIME_DISTANCE));
		float m=-mCurOffX%TIME_DISTANCE;
		int min = Math.abs((int) m*60/TIME_DISTANCE);
		int sec = (int) Math.abs(((m*60*60/TIME_DISTANCE) % 60));
		String sFormat = year+"-"+convertTime(month)+"-"+convertTime(day)+" "+convertTime(hour)+":"+convertTime(min)+":"+convertTime(sec);

		canvas.drawText(sFormat,w/2-135,35,bluePaint);
		Log.v(TAG,"sFormat:"+sFormat);

		// This is the chosen segment's start time, not the time under the centre line.
		mCurCenterTime=calendar.getTimeInMillis();
		bluePaint.setColor(Color.BLUE);
		canvas.drawLine(w/2, 0, w/2, h-1, bluePaint);

	}


	public String convertTime(int time){
		return time>9?(""+time):("0"+time);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// How many hour spacings fit across the view: 1080 px gives 6.
		mDrawCount=(right-left)/TIME_DISTANCE;
		
	}

	private boolean mIsMoving = false;
	private Timer mTimer;
	private Scroller mScroller = null;
	private float mChangeDistance = 0;
	private Handler mHandler = new Handler();

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(!mIsStart){
			return super.onTouchEvent(event);
		}
		// Set on every handled touch; onUpdateTime does nothing while it is true.
		mIsMoving = true;
		Log.v(TAG, "onTouchEvent:"+event.getAction());

		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			//限定拖动的范围
			int off=(int)(mOffX+ (event.getX()-mCurOffSet.x));
			int n=-off/TIME_DISTANCE;
			if(n<=mTimeList.size()&&n>=0){
				mCurOffX=mOffX+ (event.getX()-mCurOffSet.x);
			}
			if(off>0){
				mCurOffX=0;
				return true;
			}

			if((mTimeList.size()-1)*TIME_DISTANCE<-off){
				mCurOffX=-(mTimeList.size()-1)*TIME_DISTANCE;
			}

			invalidate();
		}
		else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mCurOffSet.x = (int)event.getX();
			mCurOffSet.y = (int)event.getY();
			//记录开始滑动时的偏移量
			mOffX=mCurOffX;
			mCurPointer.x = (int)event.getX();
			mCurPointer.y = (int)event.getY()-POINTER_OFF_Y;

			// A touch stops any running fling animation.
			if (mScroller != null && !mScroller.isFinished()) {
				mScroller.abortAnimation();
			}

			invalidate();
		} 
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			invalidate();
			Calendar calendar=Calendar.getInstance();
			calendar.setTimeInMillis(mCurCenterTime);
			int year=calendar.get(Calendar.YEAR);
			int month=calendar.get(Calendar.MONTH)+1;
			int day=calendar.get(Calendar.DAY_OF_MONTH);
			// -450 gives hour 2 and remainder 90, so 30 min; the hour wraps modulo 24.
			int hour=(int)(-mCurOffX/TIME_DISTANCE)%24;
			int offsetInHour=(int)-mCurOffX%TIME_DISTANCE;
			int min =offsetInHour*60/TIME_DISTANCE;
			// The listener hears only about moves of more than 3 px since the last report, or a
			// return to 0; mOnScrollBarChange must be set before the first lift.
			if (Math.abs(mChangeDistance - mCurOffX) > 3 || mCurOffX == 0) {
				mOnScrollBarChange.onScrollChange(year, month, day, hour, min);
				mChangeDistance = mCurOffX;
			}

			// mIsMoving stays true for 2 s after the last lift, so onUpdateTime does not move
			// the bar right after a drag; a new lift cancels the previous lift's timer.
			if (mTimer != null) {
				mTimer.cancel();
			}
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					mIsMoving = false;
				}
			}, 2000);
		}

		return true;
    }



	/**
	 * Converts a time of day to an offset at 180 px per hour, 3 px per minute and 0.05 px per
	 * second: 02:10:20 gives -(360 + 30 + 1) = -391.
	 */
	public void timeToCurOffX( long time) {
		Calendar calendar=Calendar.getInstance();
		calendar.setTimeInMillis(time);
		Date d=calendar.getTime();
		float pxPerSecond=0.05f;
		mCurOffX=-(d.getHours()*TIME_DISTANCE+d.getMinutes()*TIME_DISTANCE/60+d.getSeconds()*pxPerSecond);
		Log.v(TAG,"time:"+time+" mCurOffX"+mCurOffX+" hour:"+d.getHours()+" minute:"+d.getMinutes()+" sec:"+d.getSeconds()+"  onePx"+pxPerSecond +"  "+d.getSeconds()*pxPerSecond);
	}

	/**
	 * Does the same hour and minute arithmetic and reporting rule as ACTION_UP, but for the offset
	 * passed in.
	 */
	public void curOffXToTime(int curTime, int curOffX) {
		Calendar calendar=Calendar.getInstance();
		calendar.setTimeInMillis(curTime);
		int year=calendar.get(Calendar.YEAR);
		int month=calendar.get(Calendar.MONTH)+1;
		int day=calendar.get(Calendar.DAY_OF_MONTH);
		int hour=-curOffX/TIME_DISTANCE%24;
		int offsetInHour=-curOffX%TIME_DISTANCE;
		int min =offsetInHour*60/TIME_DISTANCE;
		if (Math.abs(mChangeDistance - curOffX) > 3 || curOffX == 0) {
			mOnScrollBarChange.onScrollChange(year, month, day, hour, min);
			mChangeDistance = curOffX;
		}
	}

	@Override
	public void onUpdateTime(long time) {
		// Ignored during a drag and for 2 s after the last lift.
		if (mIsMoving == false) {
			time = time /1000;
			timeToCurOffX(time);
			// An uptime of 10 ms is already past, so the redraw runs on the Handler's next turn.
			mHandler.postAtTime(new Runnable() {
				@Override
				public void run() {
					invalidate();
				}
			}, 10);
		}
	}
}
