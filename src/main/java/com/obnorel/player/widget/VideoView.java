/*
 * GLSurfaceView that shows one native video stream through VideoRendererGLES20. It asks for an ES
 * 2.0 context only when the device reports support for GLES 2.0 or later. It gives each new view
 * the next stream index from a shared static counter and redraws only on request.
 */
package com.obnorel.player.widget;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

class VideoView extends GLSurfaceView {
    private VideoRendererGLES20 mViewRender;
    /**
     * Shared by all instances. Each init hands the current value to its renderer and then
     * increments it.
     */
    public static int mIndex = 0;
    private static final String TAG = "VideoView";

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000) {
            setEGLContextClientVersion(2);
        }
        init();
    }

    /**
     * Sets the shared counter before init, so this view renders stream index and the next view
     * created gets index + 1. For example, index 3 renders stream 3 and leaves the counter at 4.
     */
    public VideoView(Context context, int index) {
        super(context);
        mIndex = index;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();

        boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;
        if (supportsEs2) {
            setEGLContextClientVersion(2);
        }
        init();

    }

    public void screenShots() {
        mViewRender.screenShots();
    }

    private void init() {
        // Asks for a 32-bit RGBA surface before the renderer and GL thread are set up.
        getHolder().setFormat(PixelFormat.RGBA_8888);
        mViewRender = new VideoRendererGLES20(mIndex);
        setRenderer(mViewRender);
        // GLSurfaceView only accepts setRenderMode after setRenderer, so this order must stay.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mIndex++;
    }

    @Override
    protected void onFinishInflate() {
        Log.v(TAG, "onFinishInflate");
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.v(TAG, "onSizeChanged, w: " + w + ", h: " + h + ", oldw: " + oldw + ", oldh: " + oldh + ", mIndex: "
                + mIndex);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.v(TAG, "onLayout, left: " + left + ", top: " + top + ", right: " + right + ", bottom: " + bottom
                + ", mIndex: " + mIndex);
    }
}
