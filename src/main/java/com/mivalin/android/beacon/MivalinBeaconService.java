/*
 * Turns raw scan-record bytes into MivalinBeacon objects and caches them per MAC address.
 * getBeaconAdv walks the record's length-prefixed structures. It collects the bytes of a structure
 * of type -1 whose next byte is 76, and reads a two-byte power field from a type -1 structure
 * whose next byte is -6. The collected bytes give the UUID, major and minor, and the power field
 * gives a clamped battery level. Separate helpers format bytes as hex and extract bit fields from
 * integers.
 */
package com.mivalin.android.beacon;

import java.util.ArrayList;
import java.util.HashMap;

public class MivalinBeaconService {
	/**
	 * Static, so every instance shares one cache. A repeat scan of the same MAC updates the
	 * existing entry in place, and the null MAC passed by the one-argument overload is a valid
	 * key.
	 */
	private static  HashMap<String, MivalinBeacon> detectedBeacons = new HashMap<String, MivalinBeacon>();

	private String toJavaHex(byte[] bytes) {
		// Each byte becomes "(byte) 0x.." (11 chars) plus ", ", hence 13 per byte.
		StringBuilder sb = new StringBuilder(bytes.length * 13);
		for (int i = 0; i < bytes.length; i++) {
			if (i != 0) {
				sb.append(", ");
			}
			sb.append(String.format("(byte) 0x%02x", bytes[i]));
		}
		return sb.toString();
	}

	private MivalinBeacon getBeaconAdv(byte[] scanRecord) {
		return this.getBeaconAdv(scanRecord, null);
	}

	private static String toHex(byte b) {
		// Shift binds tighter than &, so this is (b >> 4) & 0xf, which drops sign extension: -1
		// gives "FF".
		return "" + "0123456789ABCDEF".charAt(0xf & b >> 4)
				+ "0123456789ABCDEF".charAt(b & 0xf);
	}

	private double getPower(byte bytes[]) {

		String hexOne = toHex(bytes[0]);
		String hexTwo = toHex(bytes[1]);
		// Reads the two bytes as an unsigned big-endian value: 0x0B, 0xB8 is 3000, giving 3.0,
		// while 3200 clamps to 3.15.
		int finalHex = Integer.parseInt(new StringBuilder(hexOne).append(hexTwo).toString(), 16);
		Double power = Double.valueOf(Double.valueOf(finalHex) / 1000);

		if (power > 3.15) {
			power = 3.15;
		} else if (power < 2.0) {
			power = 2.0;
		}

		return power;

	}

	private int getInterval(byte bytes[]) {
		String hexOne = toHex(bytes[0]);
		String hexTwo = toHex(bytes[1]);
		int finalHex = Integer.parseInt(
				new StringBuilder(hexOne).append(hexTwo).toString(), 16);
		// Counts units of 0.625, rounded up: 0x00A0 = 160 gives 100.
		double interval = finalHex * 0.625;

		interval = Math.ceil(interval);

		return (int) interval;

	}

	public MivalinBeacon getBeaconAdv(byte[] scanRecord, String macAddress) {

		ArrayList<Byte> al = new ArrayList<Byte>();
		StringBuffer sb = new StringBuffer();
		byte data_lenght = 0;
		// -1 means the next byte is a length, 0 means the type byte, and higher values count bytes
		// into the current structure.
		int adv_struct_pos = -1;

		byte adv_type = 0;
		boolean hasUUID = false;
		byte[] powerLevel = null;

		for (int i = 0; i < scanRecord.length; i++) {

			if (adv_struct_pos == -1) {
				data_lenght = scanRecord[i];
			} else if (adv_struct_pos == 0) {
				adv_type = scanRecord[i];
				// The bounds checks keep the look-ahead reads inside the array.
				if (adv_type == -1 && i + 1 < scanRecord.length) {
					if (scanRecord[i + 1] == 76) {
						hasUUID = true;
					} else if (scanRecord[i + 1] == -6 && i + 4 < scanRecord.length) {
						powerLevel = new byte[2];
						powerLevel[0] = scanRecord[i + 3];
						powerLevel[1] = scanRecord[i + 4];
						hasUUID = false;

					}
				}
			}
			adv_struct_pos++;

			// The type byte is collected too, so al[0] is -1 and al[1] is 76; indices 5-20 are the
			// UUID, 21-22 major, 23-24 minor.
			if (hasUUID) {

				al.add(scanRecord[i]);
				sb.append("[" + toHex(scanRecord[i]) + "]");
			}

			// The structure ends once the position reaches the length byte's value; a zero length
			// resets at once, so that structure is skipped.
			if (data_lenght == adv_struct_pos) {
				adv_struct_pos = -1;
				hasUUID = false;
			}

		}

		if (al.size() >= 5
				&& ! ((al.get(0) == -1 && 
				al.get(1) == 102
						&& al.get(2) == 20 && al.get(3) == 67 && al.get(4) == 3))) {

			// Requiring 25 collected bytes keeps the fixed indices below in range.
			if (al.size() >= 25 && al.get(0) == -1 && al.get(1) == 76 && al.get(2) == 0
					&& al.get(3) == 2 && al.get(4) == 21) {
								
				if ( ! detectedBeacons.containsKey(macAddress)) {
						MivalinBeacon bc = new MivalinBeacon();
						
						if (powerLevel != null) {
						bc.setBatteryLevel(getPower(powerLevel));
						}
						detectedBeacons.put(macAddress, bc);
				} else {
					if (powerLevel != null) {
						detectedBeacons.get(macAddress).setBatteryLevel(getPower(powerLevel));
					}
				}

				byte[] uuid = new byte[16];

				// Set UUID
				for (int i = 0; i < uuid.length; i++) {
					uuid[i] = al.get(i + 5);
				}
				detectedBeacons.get(macAddress).setUuid(uuid);

				byte[] major = new byte[2];

				// Set MAJOR

				for (int i = 0; i < major.length; i++) {
					major[i] = al.get(21 + i);
				}
				detectedBeacons.get(macAddress).setMajor(major);

				byte[] minor = new byte[2];

				// Set MINOR

				for (int i = 0; i < minor.length; i++) {
					minor[i] = al.get(23 + i);
				}
				detectedBeacons.get(macAddress).setMinor(minor);
				detectedBeacons.get(macAddress).setMacAddress(macAddress);
				return detectedBeacons.get(macAddress);
			} 

			else {

				byte[] arr = new byte[al.size()];
				for (int i = 0; i < al.size(); i++) {
					arr[i] = al.get(i);
				}

				return null;

			}

		}

		return null;

	}

	/**
	 * Takes size bits starting at bit startpos: n=0xF0, size 4, startpos 4 gives 0xF.
	 */
	public static long extractSub(long n, int size, int startpos) {
		return (n >>> startpos) & ((1L << size) - 1L);
	}

	private double getPower(int power) {

		double validPower =3.1;
		
		// Codes 0 to 10 map to 2.0 + 0.1 × code; any other code gives 3.1.
		switch (power) {
		
		case 0: validPower = 2.0;
			break;
		case 1: validPower = 2.1;
			break;
		case 2: validPower = 2.2;
			break;
		case 3: validPower = 2.3;
			break;
		case 4: validPower = 2.4;
		break;
		
		case 5: validPower = 2.5;
		break;
		
		case 6: validPower = 2.6;
		break;
		
		case 7: validPower = 2.7;
		break;
		
		case 8: validPower = 2.8;
		break;
		
		case 9: validPower = 2.9;
		break;
		
		case 10: validPower = 3;
		break;
		
		default: validPower = 3.1;
		break;
	}
		
		return validPower;
	}

	/**
	 * Returns bits first..last inclusive, sign-extended from bit last: num=4, first 0, last 2
	 * gives res 4 with its top bit set, so mask becomes 4^7=3 and the result is ~3 = -4.
	 */
	public int bitRange(int num, int first, int last) {
		int nbits = last - first;
		int res = num >> first;
		int mask = (-1) >>> (32 - (nbits + 1));
		res = res & mask;
		int bitN = res & (1 << nbits);
		if (bitN == (1 << nbits)) {
			mask = res ^ mask;
			res = ~mask;
		}
		return res;
	}
}
