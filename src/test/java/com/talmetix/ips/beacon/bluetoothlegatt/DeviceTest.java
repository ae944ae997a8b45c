/*
 * Checks, under Robolectric, how Device turns its second argument into a URI: a bare host and path
 * gains an http prefix.
 */
package com.talmetix.ips.beacon.bluetoothlegatt;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    @Test
    public void aLinkWithoutSchemeOpensOverHttp() {
        assertEquals("http://shop.example/a", new Device("1", "shop.example/a").getUri().toString());
        // A link that already names https keeps that scheme unchanged.
        assertEquals("https://shop.example/b", new Device("2", "https://shop.example/b").getUri().toString());
    }
}
