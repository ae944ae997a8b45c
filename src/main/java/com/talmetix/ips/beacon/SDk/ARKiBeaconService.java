/*
 * Parses raw BLE advertisement bytes from a device address into AKRiBeacon objects, and holds
 * helpers that turn bytes, hex text, bit fields and level codes into numbers. getBeaconAdv walks
 * the advertisement's length-prefixed AD structures, collects the bytes of the matched
 * manufacturer block and reads any battery block on the way. It then fills in the uuid, major,
 * minor and signal power of a cached beacon. The cache is a static map keyed by address, so every
 * instance shares it, and each address keeps one beacon object that later advertisements update in
 * place.
 */
package com.talmetix.ips.beacon.SDk;

import java.util.ArrayList;
import java.util.HashMap;

public class ARKiBeaconService {

    /**
     * Shared by all instances; HashMap accepts a null key, so calls without an address all update
     * the same entry.
     */
    private static HashMap<String, AKRiBeacon> detectedBeacons = new HashMap<>();

    /**
     * Renders bytes as Java source literals, e.g. {0x01, -1} gives "(byte) 0x01, (byte) 0xff".
     */
    private String toJavaHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 13);

        for (int i = 0; i < bytes.length; ++i) {
            if (i != 0) {
                builder.append(", ");
            }

            builder.append(String.format("(byte) 0x%02x", bytes[i]));
        }

        return builder.toString();
    }

    private AKRiBeacon getBeaconAdv(byte[] data) {
        return this.getBeaconAdv(data, null);
    }


    /**
     * The & 15 masks drop the sign bits that >> copies in for negative bytes, so -1 gives "FF" and
     * 0x0A gives "0A".
     */
    private static String toHex(byte value) {
        return String.valueOf("0123456789ABCDEF".charAt(value >> 4 & 15)) + "0123456789ABCDEF".charAt(value & 15);
    }


    /**
     * Reads two big-endian bytes as millivolts and returns volts clamped to 2.0..3.15. {0x0B,
     * 0xB8} gives 3000 and so 3.0, while {0x0C, 0xE4} gives 3300, which is clamped to 3.15.
     */
    private double getPower(byte[] powerbyte) {
        String Power = toHex(powerbyte[0]) + toHex(powerbyte[1]);
        int batteryLevel = Integer.parseInt(Power, 16);

        Double Powervalue = Double.valueOf((double) batteryLevel / (double) 1000);
        if (Powervalue > 3.15)
            Powervalue = 3.15;
        else if (Powervalue < 2.0)
            Powervalue = 2.0;

        return Powervalue;
    }

    /**
     * Reads two big-endian bytes as a count of 0.625 units and rounds up to a whole number. {0x00,
     * 0xA0} gives 160 × 0.625 = 100, and {0x00, 0x01} gives 0.625, rounded up to 1.
     */
    private int getInterval(byte[] intervalbyte) {
        String interval = toHex(intervalbyte[0]) + toHex(intervalbyte[1]);
        int intervalvalue = Integer.parseInt(interval, 16);

        double value = ((double) intervalvalue) * 0.625;
        int valueint = (int) Math.ceil(value);

        return valueint;
    }

    /**
     * Returns the cached beacon for address, updated from this advertisement, or null when no
     * matching block of at least 26 bytes is found.
     */
    public AKRiBeacon getBeaconAdv(byte[] data, String address) {
        ArrayList advBytes = new ArrayList();
        // position inside the current AD structure; -1 while its length byte is expected
        int adIndex = -1;
        byte adLength = 0;
        boolean readingIBeacon = false;
        StringBuffer hexBuffer = new StringBuffer();

        byte[] readpowerbyte = null;

        for (int i = 0; i < data.length; ++i) {
            if (adIndex == -1) {
                // A zero length byte sets adLength to 0, which the check below matches right after
                // the increment, so zero padding just restarts the scan.
                adLength = data[i];
            } else if (adIndex == 0) {
                // manufacturer specific data: 0x4C is the iBeacon payload, 0xFA carries the battery level
                if (data[i] == -1 && i + 1 < data.length && data[i + 1] == 76) {
                    readingIBeacon = true;
                } else if (data[i] == -1 && i + 4 < data.length && data[i + 1] == -6) {
                    // The battery bytes are the third and fourth after the type byte. They are
                    // kept even when this block comes before the iBeacon block.
                    readpowerbyte = new byte[]{data[i + 3], data[i + 4]};
                    readingIBeacon = false;
                }
            }

            ++adIndex;
            // The type byte itself is collected, so a 26-byte structure fills advBytes with 26
            // entries: index 0 is the 0xFF type, 1..4 the header, 5..20 the uuid, 21..22 major,
            // 23..24 minor and 25 signal power. A length byte of 0x1A gives adLength 26, and
            // adIndex reaches 26 on the block's last byte, which is still added before the reset.
            if (readingIBeacon) {
                advBytes.add(Byte.valueOf(data[i]));
                hexBuffer.append("[" + toHex(data[i]) + "]");
            }
            if (adLength == adIndex) {
                readingIBeacon = false;
                adIndex = -1;
            }
        }
        if (advBytes.size() >= 5) {
            // Blocks starting with this five-byte header are skipped and give null.
            if (((Byte) advBytes.get(0)).byteValue() == -1 && ((Byte) advBytes.get(1)).byteValue() == 102 && ((Byte) advBytes.get(2)).byteValue() == 20 && ((Byte) advBytes.get(3)).byteValue() == 67 && ((Byte) advBytes.get(4)).byteValue() == 3) {
                ; //Not Beacon
            } else if (advBytes.size() >= 26 && ((Byte) advBytes.get(0)).byteValue() == -1 && ((Byte) advBytes.get(1)).byteValue() == 76 && ((Byte) advBytes.get(2)).byteValue() == 0 && ((Byte) advBytes.get(3)).byteValue() == 2 && ((Byte) advBytes.get(4)).byteValue() == 21) {
                byte[] bytes;

                // The battery level is set only when this advertisement carried a battery block;
                // otherwise a cached beacon keeps its previous level.
                if(!detectedBeacons.containsKey(address)){
                    AKRiBeacon temp = new AKRiBeacon();

                    if(readpowerbyte!=null)
                        temp.setBatteryLevel(getPower(readpowerbyte));

                    detectedBeacons.put(address,temp);
                }else{
                    if(readpowerbyte!=null)
                        detectedBeacons.get(address).setBatteryLevel(getPower(readpowerbyte));
                }

                bytes = new byte[16];

                int k;
                for (k = 0; k < bytes.length; ++k){
                    bytes[k] = ((Byte) advBytes.get(k + 5)).byteValue();
                }

                detectedBeacons.get(address).setUuid(bytes);

                bytes = new byte[2];

                for (k = 0; k < bytes.length; ++k) {
                    bytes[k] = ((Byte) advBytes.get(k + 21)).byteValue();
                }

                detectedBeacons.get(address).setMajor(bytes);

                bytes = new byte[2];

                for (k = 0; k < bytes.length; ++k) {
                    bytes[k] = ((Byte) advBytes.get(k + 23)).byteValue();
                }

                detectedBeacons.get(address).setMinor(bytes);

                bytes = new byte[1];
                bytes[0] = ((Byte) advBytes.get(25)).byteValue();

                detectedBeacons.get(address).setSignalpower(bytes);

                detectedBeacons.get(address).setMacAddress(address);

                // The same cached object is returned each time, so earlier references see the new
                // values.
                return detectedBeacons.get(address);

            } else {
                // Any other collected block is copied here, and the method returns null.
                byte[] bytes = new byte[advBytes.size()];

                for (int i = 0; i < advBytes.size(); ++i) {
                    bytes[i] = ((Byte) advBytes.get(i)).byteValue();
                }
            }
        }
        return null;
    }

    /**
     * Produces uppercase hex with two digits per byte. The & 255 turns -1 into 255, so >>> 4
     * indexes 0..15 and gives "FF".
     */
    public String bytesToHex(byte[] bytes) {
        char[] hexDigits = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];

        for (int i = 0; i < bytes.length; ++i) {
            int value = bytes[i] & 255;
            hexChars[i * 2] = hexDigits[value >>> 4];
            hexChars[i * 2 + 1] = hexDigits[value & 15];
        }

        return new String(hexChars);
    }


    /**
     * Parses two hex digits per byte, and an odd trailing digit is ignored. "7F80" gives {127,
     * -128}, since 0x80 = 128 is lowered by 256 to fit a signed byte.
     */
    public static byte[] hexToBytes(String hex) {
        char[] chars = hex.toCharArray();
        byte[] bytes = new byte[chars.length / 2];

        for (int i = 0; i < bytes.length; ++i) {
            int index = i * 2;
            int high = Character.digit(chars[index], 16) << 4;
            int low = Character.digit(chars[index + 1], 16);
            int value = high | low;
            if (value > 127) {
                value -= 256;
            }

            bytes[i] = (byte) value;
        }

        return bytes;
    }

    /**
     * Returns length bits starting at bit offset. extractSub(0xABCD, 4, 8) shifts to 0xAB and
     * masks with 0xF to give 0xB. length must be below 64 for the mask to hold any bits.
     */
    public static long extractSub(long value, int length, int offset) {
        return value >>> offset & (1L << length) - 1L;
    }


    /**
     * Maps levels 0..10 to 2.0..3.0 volts in 0.1 steps; any other level gives 3.1.
     */
    private double getPower(int level) {
        double power = 3.1D;
        switch (level) {
            case 0:
                power = 2.0D;
                break;
            case 1:
                power = 2.1D;
                break;
            case 2:
                power = 2.2D;
                break;
            case 3:
                power = 2.3D;
                break;
            case 4:
                power = 2.4D;
                break;
            case 5:
                power = 2.5D;
                break;
            case 6:
                power = 2.6D;
                break;
            case 7:
                power = 2.7D;
                break;
            case 8:
                power = 2.8D;
                break;
            case 9:
                power = 2.9D;
                break;
            case 10:
                power = 3.0D;
        }

        return power;
    }


    /**
     * Maps levels 0..12 to dBm values from -86 to -50; any other level gives 0.0.
     */
    private double getadvPowerdbm(int level) {
        double dbm = 0.0D;
        switch (level) {
            case 0:
                dbm = -86.0D;
                break;
            case 1:
                dbm = -80.0D;
                break;
            case 2:
                dbm = -75.0D;
                break;
            case 3:
                dbm = -70.0D;
                break;
            case 4:
                dbm = -66.0D;
                break;
            case 5:
                dbm = -64.0D;
                break;
            case 6:
                dbm = -62.0D;
                break;
            case 7:
                dbm = -60.0D;
                break;
            case 8:
                dbm = -58.0D;
                break;
            case 9:
                dbm = -56.0D;
                break;
            case 10:
                dbm = -54.0D;
                break;
            case 11:
                dbm = -52.0D;
                break;
            case 12:
                dbm = -50.0D;
        }

        return dbm;
    }

    // extracts bits start..end of value and sign-extends the result
    public int bitRange(int value, int start, int end) {
        int width = end - start;
        int field = value >> start;
        int mask = -1;
        int bitCount = width + 1;
        // The unsigned shift leaves bitCount low one-bits, since start and end are both inclusive;
        // for start 5 and end 7 the mask is 0b111.
        mask >>>= 32 - bitCount;
        field &= mask;
        int signBit = 1 << width;
        // With value 0xC0, start 5 and end 7, the field is 0b110 and its top bit is set, so
        // ~(0b110 ^ 0b111) = ~1 = -2. With 0x40 the field is 0b010, which is returned as 2.
        if ((field & signBit) == signBit) {
            return ~(field ^ mask);
        } else {
            return field;
        }
    }
}
