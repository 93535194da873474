/*
 * Lays out sixteen video tiles in a square grid below a thin strip, with 1, 4, 9 or 16 of them
 * visible, and lets the user pick, drag, swap and full-screen tiles by touch. Touches go to
 * onTouchEvent, which finishes a drag on release and then feeds a GestureDetector. Its listener
 * selects a tile on down, moves it on scroll and toggles full screen on double tap. Grid geometry
 * (mCol, cell size) is computed by setMode on the first layout pass, once the size is known.
 * mIndex maps each slot to the tile in it, each tile's tag holds its slot, and native decoding
 * calls onRender to redraw one tile.
 */
package com.obnorel.player.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.obnorel.player.service.NativeVideo;
import com.obnorel.player.service.aidl.IDeviceManager;

public class DisplayFrameLayout extends ViewGroup implements NativeVideo.OnRender {

	class Point {
		public int x, y;

		public Point() {
			this.x = 0;
			this.y = 0;
		}

		public Point(int x, int y) {
			this.x = x;
			this.y = y;
		}

		public void setPoint(int x, int y) {
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * Gestures act only on the selected tile, mCurSelected, and down and scroll are ignored while
	 * a tile is full screen; double tap works in both states.
	 */
	class ViewGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Entering full screen hides the other tiles of the current mode and stretches the
			// selected one over the area under the strip; its grid rectangle in mFrame is
			// untouched, so leaving restores it.
			if (!mIsFullScreen) {
				for (int i = 0; i < mType; i++) {
					if (i != mCurSelected) {
						mView[i].setVisibility(View.INVISIBLE);
						mView[i].invalidate();
					}
				}
				mView[mCurSelected].setFullScreen(0, DELETE_VIEW_HEIGHT,
						getWidth(), getHeight());
			} else {
				for (int i = 0; i < mType; i++) {
					if (i != mCurSelected) {
						mView[i].setVisibility(View.VISIBLE);
						mView[i].invalidate();
					}
				}
				// Removing and re-adding the GL view with z-order off top undoes bringUpFont, so
				// the surface stops drawing above the other tiles.
				mView[mCurSelected].exitFullScreen();
				mView[mCurSelected].removeView(mView[mCurSelected].mGLView);
				mView[mCurSelected].addView(mView[mCurSelected].mGLView);
				mView[mCurSelected].mGLView.setZOrderOnTop(false);
			}
			mIsFullScreen = mIsFullScreen ? false : true;

			return true;
		}

		/**
		 * On touch-down in grid mode the old tile is unselected before the tile under the finger
		 * is selected and raised, so only one border is highlighted.
		 */
		public boolean onDown(MotionEvent e) {
			if (!mIsFullScreen) {
				mDownPoint.setPoint((int) e.getX(), (int) e.getY());
				mView[mCurSelected].setSelected(false);
				mCurSelected = getCurrentViewIndex(mDownPoint);
				mView[mCurSelected].setSelected(true);
				bringUpFont(mCurSelected);
			}

			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (!mIsFullScreen) {
				mIsScrolling = true;
				// Scroll distances are previous minus current position, so they are negated to
				// make the tile follow the finger; mIsScrolling tells onTouchEvent to drop the
				// tile on release.
				mView[mCurSelected].move((int) -distanceX, (int) -distanceY);
				// Alpha falls with finger height: y <= 0 gives 255, y at or below the layout height
				// gives 0; e.g. y = 100 on a 400 px layout gives 191.
				int fingerY = (int) e2.getY();
				int alpha;
				if (fingerY <= 0) {
					alpha = 255;
				} else if (fingerY < getHeight()) {
					alpha = (int) (255 * (1 - (float) fingerY / getHeight()));
				} else {
					alpha = 0;
				}
				mDeleteView.setBackgroundColor(Color.argb(alpha, 220, 200, 100));
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public void onShowPress(MotionEvent e) {
			super.onShowPress(e);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}

	}

	/**
	 * Height in pixels of the strip at the top; every cell's top is offset by it and the grid
	 * height excludes it.
	 */
	private static final int DELETE_VIEW_HEIGHT = 2;

	/**
	 * Size of the tile pool; all tiles exist for the layout's lifetime and a mode only changes
	 * which are visible.
	 */
	private static int MAX = 16;

	private static int DEFAULT_VIEW = 16;

	private int mType = DEFAULT_VIEW;

	private int mLayoutHeight, mLayoutWidth;

	private DisplayView[] mView = new DisplayView[MAX];

	private static String TAG = "DisplayFrameLayout";

	public Point mDownPoint = new Point();

	/**
	 * Slot-to-tile table: mIndex[slot] is the tile shown in that slot, the reverse of each tile's
	 * tag.
	 */
	private int[] mIndex = new int[MAX];

	/**
	 * row and column count, depend on mType
	 */
	private int mRow, mCol;

	/**
	 * mCellWidth cell width depend on layout width, mType and the mCol at then
	 */
	private int mCellWidth, mCellHeight;

	private int mCurSelected = 0;

	private GestureDetector mGestureDetector;

	/**
	 * mBorderPadding, the padding between each cell, this is include the layout
	 * left and top border
	 */
	private static int mBorderPadding = 2;

	private int mScreenWidth, mScreenHeight;

	private boolean mIsFullScreen = false;

	private ImageView mDeleteView;

	private boolean mIsScrolling = false;

	/**
	 * The context must be an Activity, since it is cast to read the display size. All tiles are
	 * created and added here, before any layout pass, and the layout registers itself as the
	 * native render callback.
	 */
	public DisplayFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		Window window = ((Activity) context).getWindow();
		WindowManager windowManager = window.getWindowManager();
		Display display = windowManager.getDefaultDisplay();

		mScreenWidth = display.getWidth();
		mScreenHeight = display.getHeight();

		setBackgroundColor(Color.BLACK);
		mGestureDetector = new GestureDetector(getContext(),
				new ViewGestureListener());
		// create all the display views
		for (int i = 0; i < mView.length; i++) {
			mView[i] = new DisplayView(context, i);
			addView(mView[i]);
		}

		NativeVideo.setOnRender(this);
	}

	public void screenShots() {
		mView[mCurSelected].screenShots();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}

	public int getCurSelected() {
		return mCurSelected;
	}

	/**
	 * Re-adding the GL view and setting z-order on top makes its surface draw over the other
	 * tiles' surfaces while it is dragged; bringToFront also moves the tile to the end of the
	 * child list.
	 */
	public void bringUpFont(int index) {
		mView[index].removeView(mView[index].mGLView);

		mView[index].addView(mView[index].mGLView);
		mView[index].mGLView.setZOrderOnTop(true);
		mView[index].bringToFront();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// mLayoutHeight excludes the strip; the grid is set up only on the first pass, while the
		// strip view does not yet exist, so later passes keep tile positions.
		mLayoutWidth = getWidth();
		mLayoutHeight = getHeight() - DELETE_VIEW_HEIGHT;

		if (mDeleteView == null) {
			setMode(mType);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	}
	
	public void setMoveState(boolean state) {
		
	}

	/*
	 * type must be 1, 4, 9 or 16, other values are ignored
	 */
	public void setMode(int type) {
		// The strip view is created once, starts hidden, and spans the layout's width.
		if (mDeleteView == null) {
			mDeleteView = new ImageView(getContext());
			mDeleteView.setBackgroundColor(Color.BLUE);
			mDeleteView.setVisibility(View.GONE);
			mDeleteView.layout(0, 0, getWidth(), DELETE_VIEW_HEIGHT);
			addView(mDeleteView);
		}

		LayoutParams param = new LayoutParams(mLayoutWidth, DELETE_VIEW_HEIGHT);
		mDeleteView.setLayoutParams(param);

		switch (type) {
		case 1:
		case 4:
		case 9:
		case 16:
			mType = type;
			// Rows equal columns: modes 1, 4, 9 and 16 give mCol 1, 2, 3 and 4, e.g. an 800 by 400
			// grid area in mode 4 gives 400 by 200 cells.
			mCol = (int) Math.sqrt(mType);
			mCellWidth = mLayoutWidth / mCol;
			mCellHeight = mLayoutHeight / mCol;

			// init layout
			for (int i = 0; i < mView.length; i++) {
				setViewLayout(i, i);
				mIndex[i] = i;
			}

			// mark the current view as selected
			mView[mCurSelected].setSelected(true);
			break;
		}
	}

	/**
	 * posX and posY are the dragged cell's right and bottom edges. Dropping inside the first cell
	 * or outside the grid's columns or rows snaps it back to its old slot; otherwise it swaps with
	 * the cell at the rounded slot.
	 */
	public void switchView(int posX, int posY, int selected) {
		// The tag holds the slot the tile occupied before the drag.
		int prePos = (Integer) mView[selected].getTag();
		if (posX < mCellWidth && posY < mCellHeight) {
			setViewLayout(prePos, selected);
		} else {
			// The edges are rounded to a 1-based column and row: with 200 by 100 cells, edges 410
			// and 190 give column 2 and row 2, so slot 4*(2-1)+2-1 = 5 when mCol is 4.
			posX = (int) (1.0F * posX / mCellWidth + 0.5);
			posY = (int) (1.0F * posY / mCellHeight + 0.5);

			if (posX < 1 || posY < 1 || posX > mCol) {
				setViewLayout(prePos, selected);
			} else {
				int curPos = mCol * (posY - 1) + posX - 1;
				if (curPos < 0 || curPos > MAX - 1) {
					setViewLayout(prePos, selected);
				} else {
					int desIndex = mIndex[curPos];
					// The swap happens only if both tiles are visible, so a tile never trades
					// places with a hidden one.
					if (mView[selected].getVisibility() == View.VISIBLE
							&& mView[desIndex].getVisibility() == View.VISIBLE) {
						setViewLayout(curPos, selected);
						setViewLayout(prePos, desIndex);

						// mIndex is kept in step with the tags just written.
						int t = mIndex[prePos];
						mIndex[prePos] = mIndex[curPos];
						mIndex[curPos] = t;
					} else {
						setViewLayout(prePos, selected);
					}
				}
			}
		}
	}

	/**
	 * A slot maps to row index / mCol and column index % mCol; e.g. slot 5 with mCol 4 and 200 by
	 * 100 cells spans left 200, top 102 to right 398, bottom 200, after the 2 px strip offset and
	 * the padding trimmed from right and bottom.
	 */
	public void setViewLayout(int index, int selected) {
		int destRow = index / mCol;
		int left = mCellWidth * (index % mCol);
		int top = mCellHeight * destRow + DELETE_VIEW_HEIGHT;
		int right = mCellWidth * (index % mCol) + mCellWidth;
		int bottom = mCellHeight * destRow + mCellHeight + DELETE_VIEW_HEIGHT;
		if (index >= mType) {
			mView[index].setVisibility(View.INVISIBLE);
		} else {
			mView[index].setVisibility(View.VISIBLE);
		}

		// The tag records the slot, read back by switchView.
		mView[selected].setTag(index);
		mView[selected].setLayout(left, top, right - mBorderPadding, bottom
				- mBorderPadding);
	}

	public boolean onTouchEvent(MotionEvent event) {
		// A release after a drag is handled before the detector sees it: the tile is dropped by
		// its right and bottom edges, the strip tint is cleared and the GL view goes back to
		// normal z-order.
		if (mIsScrolling
				&& (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL || event
						.getAction() == MotionEvent.ACTION_OUTSIDE)) {
			Log.v(TAG, "onTouchEvent, up/cancel");
			mIsScrolling = false;
			int posX = mView[mCurSelected].getRight();
			int posY = mView[mCurSelected].getBottom();
			switchView(posX, posY, mCurSelected);
			mDeleteView.setBackgroundColor(Color.argb(0, 220, 200, 100));
			mView[mCurSelected].removeView(mView[mCurSelected].mGLView);
			mView[mCurSelected].addView(mView[mCurSelected].mGLView);
			mView[mCurSelected].mGLView.setZOrderOnTop(false);
		}
		// Every event, including a release just handled above, still goes to the gesture detector.
		return mGestureDetector.onTouchEvent(event);
	}

	// get the index of current focus view through the point
	private int getCurrentViewIndex(Point downPoint) {
		// The selected tile wins when it contains the point; otherwise the first tile whose frame
		// does, with no visibility check, and tile 0 when none does.
		if (!mView[mCurSelected].mFrame.contains(downPoint.x, downPoint.y)) {
			for (int i = 0; i < mView.length; i++) {
				if (mView[i].mFrame.contains(downPoint.x, downPoint.y)) {
					return i;
				}
			}
		} else {
			return mCurSelected;
		}
		return 0;
	}

	@Override
	public void onRender(int index) {
		// index must be below 16, the pool size, or the array access throws.
		if(mView[index] != null) {
			mView[index].mGLView.requestRender();
		}
	}

	public String screenShots(IDeviceManager deviceManager) {
		return null;
	}

	public void setPlayViewChn(int curIndex, Object object, int chn) {
		
	}

    public void cleanUp() {
		
	}

	@Override
	public void onProcessTime(long time) {
		
	}
}
