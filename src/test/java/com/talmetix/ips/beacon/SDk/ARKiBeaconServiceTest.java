/*
 * Checks that the advertisement parser takes the iBeacon fields and the battery structure out of a
 * raw scan record, and that it returns null for a record with no iBeacon structure.
 */
package com.talmetix.ips.beacon.SDk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ARKiBeaconServiceTest {

    @Test
    public void parsesAnIBeaconAdvertisement() {
        AKRiBeacon beacon = new ARKiBeaconService().getBeaconAdv(Advertisements.iBeacon(0x0102, 0x0304), "AA:BB:CC:DD:EE:01");
        assertArrayEquals(new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15}, beacon.getUuid());
        assertArrayEquals(new byte[]{1, 2}, beacon.getMajor());
        assertArrayEquals(new byte[]{3, 4}, beacon.getMinor());
        assertArrayEquals(new byte[]{(byte) 0xC5}, beacon.getSignalpower());
        // The helper writes 3000 mV as the two bytes 0x0B 0xB8 in the battery structure, and the
        // parser must read them back as 3.0.
        assertEquals(3.0, beacon.getBatteryLevel(), 1e-9);
        assertEquals("AA:BB:CC:DD:EE:01", beacon.getMacAddress());
    }

    @Test
    public void givesNullForARecordThatIsNotAnIBeacon() {
        assertNull(new ARKiBeaconService().getBeaconAdv(Advertisements.notIBeacon(), "AA:BB:CC:DD:EE:02"));
    }
}
