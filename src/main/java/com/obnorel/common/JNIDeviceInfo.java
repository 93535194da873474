/*
 * Holds one device's MAC address in a single public, mutable string field.
 */
package com.obnorel.common;

public class JNIDeviceInfo {
	public String macAddress;
}
