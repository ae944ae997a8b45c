package com.talmetix.ips.beacon.Tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talmetix.ips.beacon.stubs.AppRun;
import com.talmetix.ips.beacon.stubs.TagStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UartServiceTest {

    @After
    public void forgetTags() {
        TagStandIn.reset();
    }

    @Test
    public void iBeaconMajorFrameGoesToTheUartRxCharacteristic() throws Exception {
        AppRun.grantInstallPermissions();
        TagStandIn tag = TagStandIn.tag("HT-825", "C0:00:00:00:06:20", new byte[]{2, 1, 6}, -60);
        UartService uart = Robolectric.setupService(UartService.class);
        assertTrue(uart.initialize());
        assertTrue(uart.connect(tag.address));
        // Runs the connection callbacks posted to the main looper before any command is sent.
        shadowOf(Looper.getMainLooper()).idle();
        IBeaconSetting.setiBeaconMajor(uart, (byte) 0x01, (byte) 0x02);
        IBeaconSetting.setiBeaconShock(uart, 7, (byte) 0x01);
        // The arguments land after the four header bytes, as 01 02 and as 07 01, and the rest of
        // each frame is zero padding.
        assertEquals(Arrays.asList("AA 04 40 03 01 02 00 00 00 00 00 00 00 00 00 00",
                "AA 04 40 09 07 01 00 00 00 00 00 00 00 00 00 00"), tag.uartFrames);
        assertTrue(tag.frames.isEmpty());
    }
}
