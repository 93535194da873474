package com.obnorel.player.service;

import java.util.ArrayList;

/**
 * One camera channel of a device: its stored row plus the live and remote selection state.
 */
public class Channel {

	private int id;
	private int deviceId;
	private String alias;
	private int fps;
	private int chn;
	/**
	 * 0 main stream, 1 sub stream.
	 */
	private int streamType;
	private boolean check;
	/**
	 * Remote selection is kept apart from check, the live selection.
	 */
	private boolean remoteCheck;
	private long previewID;
	/**
	 * Filled by NativeVideo.playbackSearch with "start,end" spans of the recordings found.
	 */
	private ArrayList<String> remoteTimeList = new ArrayList<String>();

	public void setId(int id) {
		this.id = id;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public int getFps() {
		return fps;
	}

	public void setFps(int fps) {
		this.fps = fps;
	}

	public int getChn() {
		return chn;
	}

	public void setChn(int chn) {
		this.chn = chn;
	}

	public int getStreamType() {
		return streamType;
	}

	public void setStreamType(int streamType) {
		this.streamType = streamType;
	}

	public boolean getCheck() {
		return check;
	}

	/**
	 * Same value as getCheck.
	 */
	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public boolean isRemoteCheck() {
		return remoteCheck;
	}

	public void setRemoteCheck(boolean remoteCheck) {
		this.remoteCheck = remoteCheck;
	}

	public void setPreviewID(long previewID) {
		this.previewID = previewID;
	}

	/**
	 * Returns the list itself, so callers change this channel's list in place.
	 */
	public ArrayList<String> getRemoteTimeList() {
		return remoteTimeList;
	}
}
