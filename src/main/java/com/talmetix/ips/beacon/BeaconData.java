package com.talmetix.ips.beacon;

/**
 * What the scan list keeps per device: signal, estimated distance and the values parsed from
 * its advertisement.
 */
public class BeaconData {

    private int rssi;
    private double distance;
    private byte txPower;
    private int interval;
    private double batteryLevel;

    public BeaconData(int rssi, double distance) {
        this.rssi = rssi;
        this.distance = distance;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public byte getTxPower() {
        return txPower;
    }

    public void setTxPower(byte txPower) {
        this.txPower = txPower;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public double getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(double batteryLevel) {
        this.batteryLevel = batteryLevel;
    }
}
