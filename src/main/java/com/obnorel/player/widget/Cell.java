/*
 * Describes one rectangular tile of a video grid in pixels, together with its hidden, selected,
 * full-screen, enabled and recording flags and the device and channel it shows. The public
 * l/t/width/height fields and the private mRect describe the same area; setLayout, fullScreen and
 * move update both, while hide and show change only the fields. hide and fullScreen(true) each
 * save the current geometry, which show and fullScreen(false) restore. mCurIndex is the slot the
 * cell now occupies and can differ from the pos fixed at construction.
 */
package com.obnorel.player.widget;

import android.graphics.Rect;

import com.obnorel.player.service.Device;

public class Cell {
	public int l = 0;
	public int t = 0;
	public int width = 0;
	public int height = 0;
	private int mHideL;
	private int mHideT;
	private int mHideWidth;
	private int mHideHeight;
	private boolean mIsHide = false;
	private boolean mIsSelected = false;
	private boolean mIsFull = false;
	private int mPreFullWidth;
	private int mPreFullHeight;
	private int mPreL;
	private int mPreT;
	/**
	 * hide does not clear this rect, so isContain relies on mIsHide to reject points while the
	 * cell is hidden.
	 */
	private Rect mRect;
	/**
	 * The size fullScreen expands to; it stays 0 until the full constructor or setScreenSize sets
	 * it.
	 */
	public int mScreenWidth;
	public int mScreenHeight;
	private int mCurIndex;
	private int pos;
	public int recordTextureId;
	private boolean isRecord;
	private boolean mEnable = false;
	
	private int chn;
	private Device device;

	public int getPos() {
		return pos;
	}

	public int getCenterX() {
		// Integer division rounds down: l 10 with width 5 gives 12.
		return l + width / 2;
	}

	public int getCenterY() {
		return t + height / 2;
	}

	public Cell(int pos, int x, int y, int w, int h, int screenWidth, int screenHeight) {
		mCurIndex = pos;
		this.pos = pos;
		this.l = x;
		this.t = y;
		this.width = w;
		this.height = h;
		this.mScreenWidth = screenWidth;
		this.mScreenHeight = screenHeight;
		// mRect mirrors l/t/width/height for hit testing; setLayout, move and isContain all need it.
		mRect = new Rect(x, y, x + w, y + h);
	}
	
	/**
	 * Everything stays zero and the rect is empty, so isContain returns false until a layout is
	 * set.
	 */
	public Cell(){
		mRect = new Rect();
	}
	
	public void setEnable(boolean isEnable){
		mEnable = isEnable;
	}
	
	public boolean isEnable(){
		return mEnable;
	}
	
	public void setLayout(int index, int l, int t, int width, int height) {
		this.l = l;
		this.t = t;
		this.width = width;
		this.height = height;
		mRect.set(l, t, l + width, t + height);
		mCurIndex = index;
	}
	
	public void setLayout(int l, int t, int width, int height) {
		this.l = l;
		this.t = t;
		this.width = width;
		this.height = height;
		mRect.set(l, t, l + width, t + height);
	}
	
	public void moveToPos(Cell dest){
		// Copies this cell's slot index and geometry onto dest and leaves this cell unchanged.
		dest.setLayout(mCurIndex, l, t, width, height);
	}
	
	public void setScreenSize(int w, int h) {
		mScreenWidth = w;
		mScreenHeight = h;
	}
	
	/**
	 * A second hide in a row saves the zeroed size, so show would then restore a 0×0 cell at 0,0.
	 */
	public void hide() {
		mHideL = l;
		mHideT = t;
		mHideWidth = width;
		mHideHeight = height;
		mIsHide = true;
		l = 0;
		t = 0;
		width = 0;
		height = 0;
	}
	
	public void show() {
		l = mHideL;
		t = mHideT;
		width = mHideWidth;
		height = mHideHeight;
		mIsHide = false;
	}
	
	public boolean isHide(){
		// A disabled cell reports itself hidden whatever mIsHide says.
		if(!mEnable){
			return true;
		}
		return mIsHide;
	}
	
	/**
	 * Entering full screen saves the current layout. Leaving restores those saved values, which
	 * stay 0 if full screen was never entered. mRect follows, so hit tests see the full-screen area.
	 */
	public void fullScreen(boolean isFull) {
		mIsFull = isFull;
		if (mIsFull) {
			mPreFullWidth = width;
			mPreFullHeight = height;
			mPreL = l;
			mPreT = t;
			l = 0;
			t = 0;
			width = mScreenWidth;
			height = mScreenHeight;
		}
		else {
			width = mPreFullWidth;
			height = mPreFullHeight;
			l = mPreL;
			t = mPreT;
		}
		mRect.set(l, t, l + width, t + height);
	}
	
	public boolean isFull() {
		return mIsFull;
	}

	public boolean isContain(int x, int y) {
		if(mIsHide){
			return false;
		}
		// Rect.contains includes the left and top edges and excludes the right and bottom edges.
		return mRect.contains(x, y);
	}

	public boolean isSelected() {
		return mIsSelected;
	}

	public void setSelected(boolean isSel) {
		mIsSelected = isSel;
	}
	
	public void move(int dx, int dy) {
		// Only the position moves; l and t are read back from the rect, and width and height stay
		// as they are.
		mRect.offset(dx, dy);
		l = mRect.left;
		t = mRect.top;
	}
	
	public void setCurIndex(int index) {
		mCurIndex = index;
	}
	
	public int getCurIndex() {
		return mCurIndex;
	}
	
	/**
	 * channel
	 */
	public int getChn() {
		return chn;
	}

	public Device getDevice() {
		return this.device;
	}
	
	public void setChn(Device device, int chn) {
		this.chn = chn;
		this.device = device;
	}
	
	public boolean isRecord() {
		return isRecord;
	}
	
	public void setRecord(boolean record) {
		isRecord = record;
	}

}
