/*
 * GL renderer that draws every tile into one surface: onDrawFrame clears, then gives each visible
 * Cell its own viewport and asks native code to render its video and border. The selected tile is
 * drawn last, so it ends up on top. setCell must be called before the surface is created, because
 * onSurfaceCreated and all drawing index mCell.
 */
package com.obnorel.player.widget;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.obnorel.player.R;
import com.obnorel.player.Util.Util;
import com.obnorel.player.service.NativeVideo;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GLES20RectRenderer implements GLSurfaceView.Renderer {
	private static final String TAG = "GLES20RectRenderer";

	Context mContext;

	public Cell mCell[];

	public GLES20RectRenderer(Context ctx) {
		mContext = ctx;

		fps = new FPSCounter();
	}

	public void setCell(Cell cell[]) {
		Log.v(TAG, "setCell" + cell);
		mCell = cell;
		Log.v(TAG, "end setCell" + cell);
	}

	/**
	 * Full screen hides every other cell and flags this one; leaving shows the others again.
	 */
	public void setViewFullScreen(int index, boolean isFullScreen) {
		if (isFullScreen) {
			for (int i = 0; i < mCell.length; i++) {
				if (index != i) {
					mCell[i].hide();
				}
			}
		} else {
			for (int i = 0; i < mCell.length; i++) {
				if (index != i) {
					mCell[i].show();
				}
			}
		}
		mCell[index].fullScreen(isFullScreen);
	}


	/**
	 * GL's viewport origin is bottom-left, so in grid mode y is screen height minus top minus
	 * height, e.g. 800 - 100 - 200 = 500; full-screen cells pass t unchanged. Both cases shift 2
	 * px right and shrink the size.
	 */
	public void renderFrameView(GL10 gl, int viewIndex) {
		if (!mCell[viewIndex].isHide()) {
			if (mCell[viewIndex].isFull()) {
				GLES20.glViewport(mCell[viewIndex].l + 2, mCell[viewIndex].t,
						mCell[viewIndex].width - 3, mCell[viewIndex].height - 3);

			} else {
				GLES20.glViewport(mCell[viewIndex].l + 2,
						mCell[viewIndex].mScreenHeight - mCell[viewIndex].t
								- mCell[viewIndex].height,
						mCell[viewIndex].width - 5,
						mCell[viewIndex].height - 5);
			}
			NativeVideo.glRender(viewIndex);
			NativeVideo.glDrawBorder(viewIndex, mCell[viewIndex].isSelected());
		}
	}

	public void onDrawFrame(GL10 gl) {
		GLES20.glClearColor(0, 0, 0, 1);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		for (int i = 0; i < BasicGLSurfaceView.MAX_VIEW; i++) {
			if (BasicGLSurfaceView.mCurSelected != i) {
				renderFrameView(gl, i);
			}
		}
		renderFrameView(gl, BasicGLSurfaceView.mCurSelected);
		fps.logFrame();
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Log.v(TAG, "onSurfaceChanged");
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.v(TAG, "onSurfaceCreated! mCell" + mCell + " mCell size:" + mCell.length);
		// Each cell gets native GL init, then ten drawables loaded into slots 0 to 9;
		// Util.recleMap runs once after all cells are loaded.
		for(int i = 0; i< mCell.length; i++) {
			NativeVideo.glInit(i);
			
			Util.setNioBufferFromReId(i, mContext, R.drawable.live_normal, 0);
			Util.setNioBufferFromReId(i, mContext, R.drawable.ptz_left_1, 1);
			Util.setNioBufferFromReId(i, mContext, R.drawable.ptz_right_1, 2);
			Util.setNioBufferFromReId(i, mContext, R.drawable.ptz_up_1, 3);
			Util.setNioBufferFromReId(i, mContext, R.drawable.ptz_down_1, 4);
			Util.setNioBufferFromReId(i, mContext, R.drawable.ptz_left_up_1, 5);
			Util.setNioBufferFromReId(i, mContext, R.drawable.ptz_left_down_1, 6);
			Util.setNioBufferFromReId(i, mContext, R.drawable.ptz_right_up_1, 7);
			Util.setNioBufferFromReId(i, mContext, R.drawable.ptz_right_down_1, 8);
			Util.setNioBufferFromReId(i, mContext, R.drawable.rec_logo, 9);
		}
		Util.recleMap();
	}

	/**
	 * Counts frames and restarts the count each second; frames is only incremented and reset,
	 * never read.
	 */
	class FPSCounter {
		long startTime = System.nanoTime();
		int frames = 0;

		public void logFrame() {
			frames++;
			if (System.nanoTime() - startTime >= 1000000000) {
				frames = 0;
				startTime = System.nanoTime();
			}
		}
	}

	FPSCounter fps;

}
