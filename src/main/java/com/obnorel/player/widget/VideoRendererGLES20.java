/*
 * Renderer for one native video stream, identified by an index. Native GL state is set up when the
 * surface is created, and each frame clears to opaque black and lets NativeVideo draw that index.
 * A snapshot request only sets a flag, so the next frame drawn on the GL thread saves the full
 * viewport as a PNG.
 */
package com.obnorel.player.widget;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.obnorel.player.Util.ScreenShots;
import com.obnorel.player.service.NativeVideo;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoRendererGLES20 implements GLSurfaceView.Renderer {
    private FPSCounter mFps;
    private int mIndex;
    private int w = 0;
    private int h = 0;
    private boolean mIsShots = false;
    private static final String TAG = "VideoRendererGLES20";

    /**
     * Counts frames within a one-second window, resetting the count when the window ends.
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

    public VideoRendererGLES20(int index) {
        mIndex = index;
        mFps = new FPSCounter();
    }

    public void screenShots() {
        mIsShots = true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.v(TAG, "onSurfaceCreated");
        NativeVideo.glInit(mIndex);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.v(TAG, "onSurfaceChanged" + "width:" + width + " height:" + height);
        gl.glViewport(0, 0, width, height);
        w = width;
        h = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Uses the size stored by onSurfaceChanged, restoring the full viewport before each frame.
        gl.glViewport(0, 0, w, h);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        NativeVideo.glRender(mIndex);
        mFps.logFrame();
        // The capture runs after glRender so the PNG holds the frame just drawn. Clearing the flag
        // afterwards gives one file per request.
        if (mIsShots) {
            long curTime = System.currentTimeMillis();
            ScreenShots.SavePNG(0, 0, w, h, curTime + ".png", gl);
            mIsShots = false;
        }
    }
}
