/*
 * Plain holder of one device's stored settings and session flags, with no validation: every field
 * keeps exactly what its setter was given, and unset ints stay 0 and booleans false.
 * DeviceInfoActivity copies its form into the stored fields and hands the object to the device
 * manager.
 */
package com.obnorel.player.service;

import java.util.ArrayList;
import java.util.List;

/**
 * A recorder or camera as stored in the device table, with its channels and the session state
 * (handle, login, talk) that the live manager keeps while the service runs.
 */
public class Device {

	private int id;
	private String deviceName;
	/**
	 * Register type code as text; NativeVideo.login parses it, and 0 resolves the domain first.
	 */
	private String regType;
	private String domain;
	private int port;
	private String username;
	/**
	 * Username and password are stored as the form gave them; DeviceInfoActivity trims the name
	 * and domain but not these two.
	 */
	private String pwd;
	/**
	 * Count is set by DeviceInfoActivity only when a device is added, and nothing here ties it to
	 * the size of the channel list.
	 */
	private int count;
	private List<Channel> channel = new ArrayList<Channel>();

	private int handle;
	private boolean login;
	private boolean talk;
	private boolean check;
	private boolean isPushRegistered;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getRegType() {
		return regType;
	}

	public void setRegType(String regType) {
		this.regType = regType;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Returns the list itself rather than a copy, so changes made by a caller change this device;
	 * addChannel appends without checking for duplicates.
	 */
	public List<Channel> getChannel() {
		return channel;
	}

	public void addChannel(Channel ch) {
		channel.add(ch);
	}

	public int getHandle() {
		return handle;
	}

	public void setHandle(int handle) {
		this.handle = handle;
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public boolean isTalk() {
		return talk;
	}

	public void setTalk(boolean talk) {
		this.talk = talk;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public boolean isPushRegistered() {
		return isPushRegistered;
	}

	public void setIsPushRegistered(boolean isPushRegistered) {
		this.isPushRegistered = isPushRegistered;
	}
}
