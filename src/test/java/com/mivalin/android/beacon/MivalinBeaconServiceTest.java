package com.mivalin.android.beacon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talmetix.ips.beacon.SDk.Advertisements;

import org.junit.Test;

public class MivalinBeaconServiceTest {

    @Test
    public void parsesAnIBeaconAdvertisement() {
        MivalinBeacon beacon = new MivalinBeaconService().getBeaconAdv(Advertisements.iBeacon(0x0A0B, 0x0C0D), "AA:BB:CC:DD:EE:03");
        assertArrayEquals(new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15}, beacon.getUuid());
        assertArrayEquals(new byte[]{0x0A, 0x0B}, beacon.getMajor());
        assertArrayEquals(new byte[]{0x0C, 0x0D}, beacon.getMinor());
        assertEquals(3.0, beacon.getBatteryLevel(), 1e-9);
        assertEquals("AA:BB:CC:DD:EE:03", beacon.getMacAddress());
    }

    @Test
    public void givesNullForARecordThatIsNotAnIBeacon() {
        assertNull(new MivalinBeaconService().getBeaconAdv(Advertisements.notIBeacon(), "AA:BB:CC:DD:EE:04"));
    }
}
