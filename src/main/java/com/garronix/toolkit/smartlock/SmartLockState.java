/*
 * Holds what is known about one lock, keyed by its MAC address. Signal strength comes from
 * scanning, and battery percentage, lock state, lock time and firmware version are filled in from
 * lock info replies. SmartLockOm keeps one instance and replaces it when the device address
 * changes.
 */
package com.garronix.toolkit.smartlock;

public class SmartLockState {
	String mac = "";
	int rssi;
	/**
	 * Battery percentage, not raw voltage, as SmartLockOm stores it.
	 */
	int voltage;

	/**
	 * Stays -1 until a lock info reply sets it from two status bits, giving 0 to 3.
	 */
	int state = -1;
	String lockToken = "OmniW4GX";
	/**
	 * Lock time as formatted text. It stays null until lock info has been read.
	 */
	String timestamp;

	/**
	 * The three version parts are copied from bytes 7-9 of the lock info reply.
	 */
	int majorVersion;
	int minorVersion;
	int versionChangeNum;

	public SmartLockState(String mac) {
		this.mac = mac;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public int getVoltage() {
		return voltage;
	}

	public void setVoltage(int voltage) {
		this.voltage = voltage;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getLockToken() {
		return lockToken;
	}

	public void setLockToken(String lockToken) {
		this.lockToken = lockToken;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public int getMajorVersion() {
		return majorVersion;
	}

	public void setMajorVersion(int majorVersion) {
		this.majorVersion = majorVersion;
	}

	public int getMinorVersion() {
		return minorVersion;
	}

	public void setMinorVersion(int minorVersion) {
		this.minorVersion = minorVersion;
	}

	public int getVersionChangeNum() {
		return versionChangeNum;
	}

	public void setVersionChangeNum(int versionChangeNum) {
		this.versionChangeNum = versionChangeNum;
	}

	@Override
	public String toString() {
		return "SmartLock{" +
				"mac='" + mac + '\'' +
				", rssi=" + rssi +
				", voltage=" + voltage +
				", state=" + state +
				", timestamp=" + timestamp +
				", majorVersion=" + majorVersion +
				", minorVersion=" + minorVersion +
				", versionChangeNum=" + versionChangeNum +
				'}';
	}
}
