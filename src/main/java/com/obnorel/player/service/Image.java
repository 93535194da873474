/*
 * Snapshot record passed between screens as a Parcelable. writeToParcel and the Parcel constructor
 * must handle the same six fields in the same order, since a Parcel carries no field names and one
 * mismatch shifts every later read.
 */
package com.obnorel.player.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A snapshot file of a device; parcelled whole so the image browser gets the list in its Intent.
 */
public class Image implements Parcelable {

	private int id;
	private int deviceId;
	private String deviceName;
	private long timstamp;
	private String path;
	/**
	 * Index in the list the image was last bound from.
	 */
	private int position;

	public Image() {
	}

	/**
	 * Order here is int, int, String, long, String, int, mirroring writeToParcel exactly.
	 */
	public Image(Parcel in) {
		id = in.readInt();
		deviceId = in.readInt();
		deviceName = in.readString();
		timstamp = in.readLong();
		path = in.readString();
		position = in.readInt();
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

	public void setTimstamp(long timstamp) {
		this.timstamp = timstamp;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(deviceId);
		dest.writeString(deviceName);
		dest.writeLong(timstamp);
		dest.writeString(path);
		dest.writeInt(position);
	}

	/**
	 * Android finds this static CREATOR by name when rebuilding Images, for example through
	 * getParcelableArrayListExtra in ImageBrowserActivity.
	 */
	public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
		@Override
		public Image createFromParcel(Parcel source) {
			return new Image(source);
		}

		@Override
		public Image[] newArray(int size) {
			return new Image[size];
		}
	};
}
