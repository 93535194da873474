/*
 * Holds one recording entry for a device: ids, device name, timestamp, recording path, preview
 * image name, recording length in seconds, and a list-selection flag. It implements Parcelable
 * with a CREATOR that builds instances from a Parcel through the Parcel constructor.
 */
package com.obnorel.player.service;

import android.os.Parcel;
import android.os.Parcelable;

public class Capture implements Parcelable{
	
	private int id;//文件ID
	private int deviceId;//设备id
	private String deviceName;//设备名称
	private long timstamp;//时间戳
	private String path;//录音路径
	private String previewImgName;//图片
	private long recordTime;//录音时间(s)

	/**
	 * Selection state for list UIs, false when created.
	 */
	private boolean isCheck = false;

	public Capture() {
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public long getTimstamp() {
		return timstamp;
	}

	public void setTimstamp(long timstamp) {
		this.timstamp = timstamp;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}


	public String getPreviewImgName() {
		return previewImgName;
	}

	public void setPreviewImgName(String previewImgName) {
		this.previewImgName = previewImgName;
	}

	public long getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(long recordTime) {
		this.recordTime = recordTime;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	@Override
	public int describeContents() {
		// 0 declares that the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}
	
	public Capture(Parcel in){
		
	}
	
	public static final Parcelable.Creator<Capture> CREATOR = new Parcelable.Creator<Capture>() {
        @Override
        public Capture createFromParcel(Parcel source) {
                return new Capture(source);
        }
        
        @Override
        public Capture[] newArray(int size) {
                // The array's slots start out null.
                return new Capture[size];
        }
	};
}
