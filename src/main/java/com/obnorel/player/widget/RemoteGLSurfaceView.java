/*
 * Full-screen OpenGL ES 2.0 view whose frames come from native video code through
 * RemoteGLES20RectRenderer. It registers itself with NativeVideo as the render callback, so each
 * onRender call, touch or size change asks for one redraw. When the surface is destroyed it
 * releases the native GL state. Snapshots are written by NativeVideo to a timestamped PNG and then
 * reported to the device manager.
 */
package com.obnorel.player.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.obnorel.player.ObnorelApplication;
import com.obnorel.player.R;
import com.obnorel.player.service.Device;
import com.obnorel.player.service.NativeVideo;
import com.obnorel.player.service.aidl.IDeviceManager;

public class RemoteGLSurfaceView extends GLSurfaceView implements NativeVideo.OnRender {
    private RemoteGLES20RectRenderer mRender;
    private int mWidth;
    private int mHeight;
    private Context mContext;
    private static final String TAG = "RemoteGLSurfaceView";

    public RemoteGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // GLSurfaceView requires the client version to be set before setRenderer, and
        // setRenderMode to be called after it.
        setEGLContextClientVersion(2);
        mRender = new RemoteGLES20RectRenderer(context);
        setRenderer(mRender);
        // Draws only when requestRender is called, which the native callback does for each new
        // frame.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        NativeVideo.setOnRemoteRender(this);
    }

    public RemoteGLSurfaceView(Context context) {
        this(context, null);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        super.surfaceChanged(holder, format, w, h);
        initView(w, h);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        // Native GL teardown runs after the superclass has stopped the GL thread for this surface.
        NativeVideo.glUnInit(-1);
    }

    public void initView(int w, int h) {
        Log.v(TAG, "initView" + " w:" + w + " h:" + h);
        mWidth = w;
        mHeight = h;
        requestRender();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch and forces a redraw.
        requestRender();
        return true;
    }

    /**
     * Returns the saved path, or null if no device is given or the native snapshot returns
     * nonzero. A failed manager call is only printed; the path is still returned.
     */
    public String screenShots(IDeviceManager manager, Device d, int chn) {
        String file = null;
        long curTime = System.currentTimeMillis();
        if (d == null) {
            String msg = mContext.getResources().getString(R.string.chn_empty_no_snapshot);
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            return null;
        }
        file = ObnorelApplication.getImagePath() + "/" + curTime + ".png";
        int ret = NativeVideo.snapshot(file, -1);
        if (ret != 0) {
            return null;
        }
        String msg = mContext.getResources().getString(R.string.image_save_path);
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        try {
            manager.addImageFile(d, file);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return file;
    }

    @Override
    public void onRender(int index) {
        requestRender();
    }

    @Override
    public void onProcessTime(long currentTime) {
    }

}
