/*
 * GL ES 2 surface for local playback that draws only on request. It registers with NativeVideo as
 * the local render callback, so each onRender from native code triggers requestRender, and touches
 * and size changes also request a frame. Native local-player GL state is released when the surface
 * is destroyed. screenShots asks native code for a PNG snapshot and records it with the device
 * manager, and onProcessTime forwards playback time to an optional listener.
 */
package com.obnorel.player.widget;

import android.content.Context;
import android.content.res.Resources;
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

public class LocalGLSurfaceView extends GLSurfaceView implements NativeVideo.OnRender {

	private static final String TAG = "RemoteGLSurfaceView";

	private ProcessNotifyListener mProcessNotifyListener;

	private Context mContext;

	private LocalGLES20RectRenderer mRender;

	private int mWidth, mHeight;

	public LocalGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;

		setEGLContextClientVersion(2);
		mRender = new LocalGLES20RectRenderer(context);
		setRenderer(mRender);
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		NativeVideo.setOnLocalRender(this);
	}

	public LocalGLSurfaceView(Context context) {
		this(context, null);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		super.surfaceChanged(holder, format, width, height);
		initView(width, height);

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
		NativeVideo.localPlayerGlUnInit(-2);
	}

	public void initView(int w, int h) {

		Log.v(TAG, "initView w:" + w + " h:" + h);
		mWidth = w;
		mHeight = h;
		requestRender();
	}

	/**
	 * Every touch is consumed and only triggers a redraw.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		requestRender();
		return true;
	}

	/**
	 * Returns the saved path, or null when there is no device (a toast says so) or the native
	 * snapshot returns nonzero. Files are named by the current millisecond under the app's image
	 * path, e.g. 1000.png for time 1000. A RemoteException while recording the file is printed and
	 * the path is still returned.
	 */
	public String screenShots(IDeviceManager iDeviceManager, Device device) {
		String fileName;
		Resources rs;
		long time = System.currentTimeMillis();
		if (device == null) {
			rs = mContext.getResources();
			Toast.makeText(mContext, rs.getString(R.string.chn_empty_no_snapshot),
					Toast.LENGTH_SHORT).show();
			fileName = null;
		} else {
			fileName = ObnorelApplication.getImagePath() + "/" + time + ".png";
			int ret = NativeVideo.snapshot(fileName, -2);
			if (ret != 0) {
				fileName = null;
			} else {
				rs = mContext.getResources();
				Toast.makeText(mContext, rs.getString(R.string.image_save_path),
						Toast.LENGTH_SHORT).show();
				try {
					iDeviceManager.addImageFile(device, fileName);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		return fileName;
	}

	@Override
	public void onRender(int index) {
		requestRender();
	}

	@Override
	public void onProcessTime(long time) {
		// Time updates are dropped while no listener is set.
		if (mProcessNotifyListener != null) {
			mProcessNotifyListener.onProcess(time);
		}
	}
	
	public void setProcessNotifyListener(ProcessNotifyListener onProcessNotifyListener) {
		mProcessNotifyListener = onProcessNotifyListener;
	}
	
	public static interface ProcessNotifyListener {
		public void onProcess(long time);
	}


}
