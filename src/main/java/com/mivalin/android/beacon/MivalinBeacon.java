package com.mivalin.android.beacon;

public class MivalinBeacon {

	private byte[] uuid;
	private byte[] major;
	private byte[] minor;
	private double batteryLevel;
	private String macAddress;

	public byte[] getUuid() {
		return uuid;
	}

	public void setUuid(byte[] uuid) {
		this.uuid = uuid;
	}

	public byte[] getMajor() {
		return major;
	}

	public void setMajor(byte[] major) {
		this.major = major;
	}

	public byte[] getMinor() {
		return minor;
	}

	public void setMinor(byte[] minor) {
		this.minor = minor;
	}

	public double getBatteryLevel() {
		return batteryLevel;
	}

	public void setBatteryLevel(double batteryLevel) {
		this.batteryLevel = batteryLevel;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
}
