/*
 * Draws the local player's window through native code. onSurfaceCreated sets up the native side
 * for the window, and onSurfaceChanged fits the viewport to the whole surface. Each frame clears
 * to opaque black before the native render draws into it.
 */
package com.obnorel.player.widget;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.obnorel.player.service.NativeVideo;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders the local player's window (-2) over the whole surface.
 */
class LocalGLES20RectRenderer implements GLSurfaceView.Renderer {
	private static final String TAG = "LocalGLES20RectRenderer";
	/**
	 * Both native calls take this same index, so setup and drawing address one window.
	 */
	private static final int INDEX = -2;

	Context mContext;

	public LocalGLES20RectRenderer(Context ctx) {
		mContext = ctx;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.v(TAG, "onSurfaceCreated");
		NativeVideo.localPlayerGlInit(INDEX);
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
	}

	public void onDrawFrame(GL10 gl) {
		GLES20.glClearColor(0, 0, 0, 1);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		NativeVideo.localPlayerGlRender(INDEX);
	}
}
