/*
 * Checks that decrypt reverses encrypt for a short frame and a long frame, and that encrypting
 * zero bytes shows the keystream.
 */
package com.talmetix.ips.beacon.Tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoIPSTest {

    @Test
    public void decryptUndoesEncryptForShortAndLongFrames() {
        byte[] shortFrame = {0x66, 0x0E, 0x23, 0x01};
        byte[] longFrame = new byte[37];
        // The cast of i * 7 wraps, so 19 * 7 = 133 becomes -123 and the frame also holds negative
        // bytes; 37 is not a multiple of the 16-byte AES block.
        for (int i = 0; i < longFrame.length; i++) longFrame[i] = (byte) (i * 7);
        assertArrayEquals(shortFrame, CryptoIPS.decrypt(CryptoIPS.encrypt(shortFrame)));
        assertArrayEquals(longFrame, CryptoIPS.decrypt(CryptoIPS.encrypt(longFrame)));
    }

    @Test
    public void keystreamIsAesOfTheInitVector() {
        // AES-128 of the zero block under the zero key begins 66 E9 4B D4
        byte[] encrypted = CryptoIPS.encrypt(new byte[]{0, 0, 0, 0});
        // Only the first and the fourth bytes are checked.
        assertEquals((byte) 0x66, encrypted[0]);
        assertEquals((byte) 0xD4, encrypted[3]);
    }
}
