/*
 * Holds one record: a number string, a link parsed into a Uri, an open flag, two distance and RSSI
 * pairs, a times string and a close flag. All of these are read and written through plain
 * accessors.
 */
package com.talmetix.ips.beacon.bluetoothlegatt;

import android.net.Uri;

public class Device {
    public int rssi;
    private Uri uri;
    private String num;
    private boolean isOpen=false;
    private double distance;
    private double distance1;
    private int rssi1;
    private String times;
    private boolean closeuri;
    /**
     * Leaves num and uri null.
     */
    public Device() {
    }

    public Device(String num,String link) {
        // String.valueOf stores the text "null" when num is null.
        this.num=String.valueOf(num);
        if (!link.startsWith("http://") && !link.startsWith("https://")) {
            link = "http://" + link;
        }
        uri = Uri.parse(link);
    }

    public Uri getUri() {
        return uri;
    }

    public String getNum() {
        return num;
    }

    /**
     * This setter shares its name with the boolean getter below.
     */
    public void isOpen(boolean openornot)
    {
        isOpen=openornot;
    }
    public boolean isOpen() {
        return isOpen;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public double getDistance1() {
        return distance1;
    }

    public void setDistance1(double distance1) {
        this.distance1 = distance1;
    }

    public int getRssi1() {
        return rssi1;
    }

    public void setRssi1(int rssi1) {
        this.rssi1 = rssi1;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public boolean isCloseuri() {
        return closeuri;
    }

    public void setCloseuri(boolean closeuri) {
        this.closeuri = closeuri;
    }
}
