/*
 * Draws up to MAX_VIEW video cells in an OpenGL ES 2 surface, laid out by a grid mode, with touch
 * selection, drag-to-swap, double-tap full screen and fling-driven PTZ. Cells are created once and
 * resized in initView on each surface change. ModeType.parseModeType lays out the mode's cells,
 * and the rest are disabled. Native video calls onRender to ask for a frame, since the surface
 * redraws only on request. The static mCurSelected index is mirrored to NativeVideo, so recording,
 * snapshots and PTZ all act on the same cell.
 */
package com.obnorel.player.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.obnorel.player.ObnorelApplication;
import com.obnorel.player.R;
import com.obnorel.player.Util.Util;
import com.obnorel.player.service.Device;
import com.obnorel.player.service.NativeVideo;
import com.obnorel.player.service.PtzController;
import com.obnorel.player.service.aidl.IDeviceManager;

import java.util.Calendar;

public class BasicGLSurfaceView extends GLSurfaceView implements NativeVideo.OnRender {
    private static final String TAG = "BasicGLSurfaceView";

	private Context mContext;

	/**
	 * Loaded from the "mode" preference in the constructor and saved again by each setMode call.
	 */
	public int mMode = ModeType.MODE_TYPE_16;

	public static final int MAX_VIEW = 16;

	private boolean mIsFullScreen = false;

	/**
	 * Fixed set of cells handed to the renderer by reference through setCell.
	 */
	private Cell[] mCell = new Cell[MAX_VIEW];

    private GLES20RectRenderer mRender;
    private GestureDetector mGestureDetector;

	/**
	 * When false, touches fall through to the default GLSurfaceView handling, so there is no
	 * selection, dragging or gesture handling.
	 */
	private boolean isCanMove = true;

	private Handler mHandler = new Handler();

	private OnFullListener mOnFullListener;

	/**
	 * Last surface size, used by setMode for layout; it is 0x0 until the first surfaceChanged.
	 */
	private int mWidth, mHeight;

	public void setMoveState(boolean canMove) {
	    isCanMove = canMove;
	}
	
    public BasicGLSurfaceView(Context context) {
        this(context, null);
    }

    public BasicGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
		mMode = Util.getIntToPreference(mContext, "mode", ModeType.MODE_TYPE_16);

        // The client version has to be set before setRenderer.
        setEGLContextClientVersion(2);
        mRender = new GLES20RectRenderer(context);
        setRenderer(mRender);
        // Frames are drawn only after requestRender.
        setRenderMode(RENDERMODE_WHEN_DIRTY);

        mGestureDetector = new GestureDetector(getContext(), new ViewGestureListener());
		NativeVideo.setOnRender(this);
		NativeVideo.setCurSelected(mCurSelected);
		// Builds disabled 0x0 cells so that mCell has no null entries before the renderer or a
		// touch uses it.
		initView(0, 0);
		mRender.setCell(mCell);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		super.surfaceChanged(holder, format, w, h);
		initView(w, h);
		mRender.setCell(mCell);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);

		// Releases the native GL state for every cell index, whether or not the cell is in use.
		for (int i = 0; i < MAX_VIEW; i++) {
		    NativeVideo.glUnInit(i);
		}
	}

	/**
	 * Index of the currently selected cell.
	 */
	public static int mCurSelected = 0;

	public void initView(int width, int height) {
		Log.v(TAG, "initView w:" + width + " h:" + height);
		mWidth = width;
		mHeight = height;
		for (int i = 0; i < mCell.length; i++)
		{
		    // The first call creates the cells; later calls only resize them, so channel bindings
		    // survive surface changes.
		    if (mCell[i] == null)
		    {
		        mCell[i] = new Cell(i, 0, 0, 0, 0, width, height);
		        mCell[i].setEnable(false);
            }
		    else
		    {
		        mCell[i].setScreenSize(width, height);
            }
		}

		// Lays the grid out again for the new size, which also saves the mode preference.
		setMode(mMode);

		// Full screen is applied again after the grid layout so the selected cell stays full
		// screen.
		if (mIsFullScreen)
		{
		    mRender.setViewFullScreen(mCurSelected, mIsFullScreen);
		}
		
		requestRender();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Redraws on every touch so that drags appear at once.
		requestRender();
		if (!isCanMove) {
			return super.onTouchEvent(event);
		}

		// When the finger lifts or the gesture ends, the selected cell is snapped or swapped
		// through switchView, unless it reports isFull.
		if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event
				.getAction() == MotionEvent.ACTION_OUTSIDE) && !mCell[mCurSelected].isFull())
		{
			switchView(mCell[mCurSelected]);
		}

		return mGestureDetector.onTouchEvent(event);
	}

	class ViewGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// In full screen, touches leave the selection unchanged.
			if (!mIsFullScreen) {
				mCell[mCurSelected].setSelected(false);
				// The first cell in index order that contains the point wins; if none does,
				// mCurSelected keeps its old value and that cell is selected again.
				for (int i = 0; i < mCell.length; i++)
				{
					if (mCell[i].isContain((int) e.getX(), (int) e.getY()))
					{
						mCurSelected = i;
						break;
					}
				}

				Util.vibrate(mContext, 30);

				mCell[mCurSelected].setSelected(true);
				NativeVideo.setCurSelected(mCurSelected);
				return true;
			}
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			super.onShowPress(e);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			setFullScreen();
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distX, float distY) {
			if (!mIsFullScreen)
			{
				// onScroll reports the previous position minus the current one, so the values are
				// negated to move the cell in the finger's direction.
				mCell[mCurSelected].move((int) -distX, (int) -distY);
			}
			else
			{
				return true; //not response;
			}
			return true;
		}

		@Override
		@SuppressLint("UseValueOf")
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The direction from the fling's start point to its end point drives PTZ only in full
			// screen; otherwise the fling is ignored.
			int dir = Util.getDirection(new Point((int) e1.getX(), (int) e1.getY()), new Point((int) e2.getX(), (int) e2
					.getY()));
			
			if(mIsFullScreen)
			{
				PtzController.getInstance().sendSignal(dir, mCurSelected, BasicGLSurfaceView.this);
			}
			return true;
		}

	}

	/**
	 * Looks for the first other enabled cell containing the dragged cell's centre and moves it to
	 * the dragged cell's position. ModeType.setCellPos then gets the dragged cell's index and
	 * either that cell or, when none was hit, the dragged cell itself.
	 */
	public void switchView(Cell cell) {
		int x = cell.getCenterX();
		int y = cell.getCenterY();
		int curIndex = cell.getCurIndex();
		Cell atCell = cell;
		for (int i = 0; i < mCell.length; i++)
		{
			if (mCell[i] != cell && (mCell[i].isEnable()))
			{
				if (mCell[i].isContain(x, y))
				{
					atCell = mCell[i];
					mCell[i].moveToPos(cell);
					break;
				}
			}
		}

		ModeType.setCellPos(mMode, curIndex, atCell);

		requestRender();
	}

	public void setMode(int mode) {
		mMode = mode;
		Util.saveIntToPreference(mContext, "mode", mMode);
		// count is how many cells the mode lays out; for a 4-cell mode, cells 4–15 are disabled.
		int count = ModeType.parseModeType(mode, mCell, mWidth, mHeight);
		for (int i = count; i < mCell.length; i++)
		{
			mCell[i].setEnable(false);
		}
		requestRender();
	}
	
    /**
     * Toggles recording on the selected cell. If a recording is running it stops it; otherwise it
     * starts a .h264 recording and takes a .png snapshot that share one timestamp base name, and
     * registers both files with the device manager. An empty cell only shows a toast.
     */
    public void capture(IDeviceManager deviceManager)
    {
    	Cell cell = mCell[mCurSelected];
    	if (cell.getDevice() == null)
        {
    		Toast.makeText(mContext, mContext.getResources().getString(R.string.chn_empty_no_capture), Toast.LENGTH_SHORT).show();
    	}
        else
        {
            if (cell.isRecord())
            {
                NativeVideo.stopRecord(mCurSelected);
                cell.setRecord(false);
            }
            else 
            {
                cell.setRecord(true);
                long time = Calendar.getInstance().getTimeInMillis();
                String file = ObnorelApplication.getCapturePath() + "/" + time;
                NativeVideo.startRecord(file + ".h264", mCurSelected);
                Toast.makeText(mContext, mContext.getResources().getString(R.string.start_capture), Toast.LENGTH_SHORT).show();
                try {
                	NativeVideo.snapshot(file + ".png", mCurSelected);
                	deviceManager.addCaptureFile(mCell[mCurSelected].getDevice(), file + ".h264", file + ".png");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

	/**
	 * Returns the saved image path, or null when the cell is empty or the snapshot returns
	 * nonzero.
	 */
	public String screenShots(IDeviceManager deviceManager) {
		String path = null;
		long time = System.currentTimeMillis();

		Cell cell = mCell[mCurSelected];
		if (cell.getDevice() == null)
		{
			Toast.makeText(mContext, mContext.getResources().getString(R.string.chn_empty_no_snapshot), Toast.LENGTH_SHORT).show();
		}
		else
		{
			path = ObnorelApplication.getImagePath() + "/" + time + ".png";
			int ret = NativeVideo.snapshot(path, mCurSelected);
			if (ret != 0) {
				path = null;
			} else {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.image_save_path), Toast.LENGTH_SHORT).show();
	            try 
	            {
	                deviceManager.addImageFile(mCell[mCurSelected].getDevice(), path);
				} 
	            catch (RemoteException e) {
					e.printStackTrace();
			    }
			}
		}

		return path;
	}

	/**
	 * Returns the selected cell's getPos value, not the mCurSelected index.
	 */
	public int getCurSelected() {
		return mCell[mCurSelected].getPos();
	}

	public void setPlayViewChn(int view, Device device, int chn) {
		mCell[view].setChn(device, chn);
	}

	public void cleanUp() {
		for (int i = 0; i < mCell.length; i++) {
			// A null device with channel -1 unbinds each cell.
			mCell[i].setChn(null, -1);
		}
	}

	public void setNotFullScreen() {
		mIsFullScreen = false;
		mRender.setViewFullScreen(mCurSelected, mIsFullScreen);
		requestRender();
		if (mOnFullListener != null)
		{
			mOnFullListener.onFullScreen(false);
		}
	}

	public boolean setFullScreen() {
		// The renderer is given the new state before the field flips, and the listener is told the
		// new state.
		mRender.setViewFullScreen(mCurSelected, !mIsFullScreen);
		mIsFullScreen = !mIsFullScreen;
		requestRender();
		if (mOnFullListener != null)
		{
			mOnFullListener.onFullScreen(mIsFullScreen);
		}
		return mIsFullScreen;
	}

	public Device getSelectedDevice() {
		return mCell[mCurSelected].getDevice();
	}

	public Device getDevice(int pos) {
		return mCell[pos].getDevice();
	}

    @Override
    public void onRender(int channel)
    {
        requestRender();
    }

	@Override
	public void onProcessTime(long time) {
	}

	public void setOnFullListener(OnFullListener l) {
		mOnFullListener = l;
	}

	public interface OnFullListener {
	    abstract void onFullScreen(boolean full);
	}
}
