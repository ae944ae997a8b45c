package com.talmetix.ips.beacon.SDk;

/** Test helper: scan records as a tag advertises them. */
public class Advertisements {

    /** Flags, then the iBeacon structure (uuid 00..0F), then the FF FA battery structure (3000 mV). */
    public static byte[] iBeacon(int major, int minor) {
        return iBeacon(major, minor, 3000);
    }

    /** The same with the battery at the given millivolts. */
    public static byte[] iBeacon(int major, int minor, int millivolts) {
        byte[] record = new byte[3 + 27 + 6];
        byte[] head = {2, 1, 6, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        for (int i = 0; i < 16; i++) record[9 + i] = (byte) i;
        record[25] = (byte) (major >> 8);
        record[26] = (byte) major;
        record[27] = (byte) (minor >> 8);
        record[28] = (byte) minor;
        record[29] = (byte) 0xC5;
        byte[] battery = {5, (byte) 0xFF, (byte) 0xFA, 0x00, (byte) (millivolts >> 8), (byte) millivolts};
        System.arraycopy(battery, 0, record, 30, battery.length);
        return record;
    }

    /** An advertisement with no Apple structure: flags and an iToudai manufacturer structure. */
    public static byte[] notIBeacon() {
        return new byte[]{2, 1, 6, 6, (byte) 0xFF, 0x66, 0x13, 0x43, 0x03, 0x01};
    }
}
