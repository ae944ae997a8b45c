/*
 * Transforms byte arrays by XORing them with one 16-byte block that getCipherText derives from key
 * and initVector. Because the operation is a plain XOR with the same bytes, encrypt and decrypt do
 * the same work and each undoes the other. The block is built on the first call that needs it and
 * then reused through the shared cipherText field. Inputs longer than 16 bytes are cut into
 * 16-byte chunks plus a tail, each starting again at the block's first byte, so output length
 * equals input length.
 */
package com.talmetix.ips.beacon.Tool;

import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoIPS {

    // Placeholder key material; the device's real values are supplied separately
    private static byte[] key = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static byte[] initVector = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Null means the block has not been built yet; getCipherText fills it once and later calls
     * return the same array.
     */
    private static byte[] cipherText = null;

    // Keystream block: AES/ECB encryption of initVector under key, computed once
    private static byte[] getCipherText() {
        if(cipherText == null) {
            try {
                // NoPadding works here because initVector is exactly one 16-byte AES block, so
                // doFinal returns exactly the 16 bytes the XOR loops index.
                Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
                SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
                cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
                cipherText = cipher.doFinal(initVector);
            } catch (Exception ex) {
                // Wrapping in RuntimeException lets encrypt and decrypt call this without
                // declaring checked exceptions; cipherText stays null, so the next call tries
                // again.
                throw new RuntimeException(ex);
            }
        }
        return cipherText;
    }

    public static byte[] encrypt(byte[] plaintext) {
        // Java zero-fills the new array, so the += below leaves exactly the XOR value in each
        // byte.
        byte[] result = new byte[plaintext.length];
        {
            if(plaintext.length > 16) {
                // Example: 20 bytes give loop 1 and leftover 4, so bytes 0–15 use block bytes 0–15
                // and bytes 16–19 use block bytes 0–3; exactly 16 bytes take the else branch.
                int loop = plaintext.length / 16;
                int leftover = plaintext.length % 16;
                // XOR with blocks
                for(int i = 0; i < loop; ++i) {
                    for(int j = 0; j < 16; j++) {
                        result[i * 16 + j] += plaintext[i * 16 + j] ^ getCipherText()[j];
                    }
                }
                for(int j = 0; j < leftover; ++j) {
                    int offset = loop * 16 + j;
                    result[offset] += plaintext[offset] ^ getCipherText()[j];
                }
            } else {
                // Covers 0 to 16 bytes, so i stays within the block; an empty input returns an
                // empty array without building the block.
                for(int i = 0; i < plaintext.length; ++i) {
                    result[i] = (byte) (plaintext[i] ^ getCipherText()[i]);
                }
            }
        }
        return result;
    }

    public static byte[] decrypt(byte[] plaintext) {
        // Logs the input length at error level on every call.
        Log.e("decrypt size: ", String.valueOf(plaintext.length));
        byte[] result = new byte[plaintext.length];
        // loop and leftover are computed before the length check but only read in the branch for
        // inputs over 16 bytes.
        int loop = plaintext.length / 16;
        int leftover = plaintext.length % 16;
        {
            if(plaintext.length > 16) {
                // XOR with blocks
                for(int i = 0; i < loop; ++i) {
                    for(int j = 0; j < 16; j++) {
                        result[i * 16 + j] += plaintext[i * 16 + j] ^ getCipherText()[j];
                    }
                }
                for(int j = 0; j < leftover; ++j) {
                    int offset = loop * 16 + j;
                    result[offset] += plaintext[offset] ^ getCipherText()[j];
                }
            } else {
                for(int i = 0; i < plaintext.length; ++i) {
                    // On a zero-filled result this += gives the same byte as encrypt's direct
                    // assignment.
                    result[i] += plaintext[i] ^ getCipherText()[i];
                }
            }
        }
        return result;
    }
}
