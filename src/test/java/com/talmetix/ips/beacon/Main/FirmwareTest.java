/*
 * Checks that WelcomeMainActivity.qwe copies the bundled firmware image into a caller-supplied
 * char buffer and returns how many characters it wrote, by comparing it with the raw file read
 * from the source tree.
 */
package com.talmetix.ips.beacon.Main;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {

    @Test
    public void qweReadsTheDefaultFirmwareIntoTheBuffer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // ISO-8859-1 maps each byte to exactly one char, so the string's length equals the file's
        // byte count, and the buffer below keeps one slot spare.
        String file = new String(Files.readAllBytes(Paths.get("src/main/res/raw/ble_app_uart_pca10040_s132.bin")), StandardCharsets.ISO_8859_1);
        char[] buffer = new char[file.length() + 1];
        int length = WelcomeMainActivity.qwe(context, buffer);
        assertEquals(file.length(), length);
        assertEquals(file, new String(buffer, 0, length));
    }
}
