package com.talmetix.ips.beacon.Pbluetoothlegatt;

import android.app.Activity;
import android.text.format.Time;
import android.util.Log;
import com.talmetix.ips.beacon.SQLite.DBProfile;
import com.talmetix.ips.beacon.Tool.BluetoothLeService;
import java.nio.ByteBuffer;

public class DeviceControlActivity extends Activity {
    private static final String TAG;

    private BluetoothLeService mBluetoothLeService;


    /**
     * Pushes one stored profile to the beacon as a fixed sequence of writes: timer reset, start
     * time, end time, current time, RF power, advertising period, then a timer read-back. It
     * blocks the calling thread for at least 600 ms because of the pauses between steps.
     */
    private void setiBeaConProfileCommand(DBProfile profile, byte frame0, byte frame1, byte frame2, byte frame3) {
        // A null profile sends nothing, not even the timer reset.
        if (profile != null) {
            //resetRFTimer
            setiBeaconRFTimer(frame0, frame1, frame2, frame3, (byte)0x03, (byte)0x00, (byte)0x00, (byte)0x00);

            //set start time
            String hms =profile.getStarttime();
            // Expects "H:M" text. A missing colon throws ArrayIndexOutOfBoundsException and
            // non-digits throw NumberFormatException. Anything after the second colon is ignored,
            // so the start time has minute resolution.
            int StIntHour = Integer.valueOf(hms.split(":")[0]).intValue();
            int StIntMin = Integer.valueOf(hms.split(":")[1]).intValue();
            // Seconds since midnight, e.g. 08:30 gives 8*3600 + 30*60 = 30600 = 0x7788.
            int totalSec = StIntHour * 60 * 60 + StIntMin * 60;
            String totalStartSecHex = Integer.toHexString(totalSec);
            // Left-pads the hex to six digits so it splits into three bytes, e.g. "7788" becomes
            // "007788". Integer.toHexString never returns an empty string, so case 0 is never
            // taken. Strings of six or more digits, including the eight-digit form of a negative
            // value, pass through unpadded. 23:59 is 86340 = 0x15144, which fits.
            switch (totalStartSecHex.length())
            {
                case 0:
                    totalStartSecHex = totalStartSecHex + "000000";
                    break;
                case 1:
                    totalStartSecHex = "00000" + totalStartSecHex;
                    break;
                case 2:
                    totalStartSecHex = "0000" + totalStartSecHex;
                    break;
                case 3:
                    totalStartSecHex = "000" + totalStartSecHex;
                    break;
                case 4:
                    totalStartSecHex = "00" + totalStartSecHex;
                    break;
                case 5:
                    totalStartSecHex = "0" + totalStartSecHex;
                    break;
            }
            // Only the first three bytes are read below, so this must yield at least three.
            byte[] startSecByte = hexToBytes(totalStartSecHex);
            // Each write is preceded by a 100 ms pause. An interrupt only prints a stack trace,
            // which clears the interrupt flag, and the sequence carries on.
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Sub-code 0x01 carries the start time.
            setiBeaconRFTimer(frame0, frame1, frame2, frame3, (byte)0x01,
                    startSecByte[0], startSecByte[1], startSecByte[2]);
            //set end time
            hms = profile.getEndtime();
            int EndIntHour = Integer.valueOf(hms.split(":")[0]).intValue();
            int EndIntMin = Integer.valueOf(hms.split(":")[1]).intValue();
            totalSec = EndIntHour * 60 * 60 + EndIntMin * 60;
            String totalEndSecHex = Integer.toHexString(totalSec);
            switch (totalEndSecHex.length())
            {
                case 0:
                    totalEndSecHex = totalEndSecHex + "000000";
                    break;
                case 1:
                    totalEndSecHex = "00000" + totalEndSecHex;
                    break;
                case 2:
                    totalEndSecHex = "0000" + totalEndSecHex;
                    break;
                case 3:
                    totalEndSecHex = "000" + totalEndSecHex;
                    break;
                case 4:
                    totalEndSecHex = "00" + totalEndSecHex;
                    break;
                case 5:
                    totalEndSecHex = "0" + totalEndSecHex;
                    break;
            }
            byte[] endSecByte = hexToBytes(totalEndSecHex);
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Sub-code 0x02 carries the end time.
            setiBeaconRFTimer(frame0, frame1, frame2, frame3, (byte)0x02,
                    endSecByte[0], endSecByte[1], endSecByte[2]);
            //set gettime to Timer
            byte[] nowSecByte = gettime();
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Sub-code 0x00 sets the beacon clock. It is written last of the timer values.
            setiBeaconRFTimer(frame0, frame1, frame2, frame3, (byte)0x00,
                    nowSecByte[0], nowSecByte[1], nowSecByte[2]);
            //set adv set
            String setRFString = String.valueOf(Integer.valueOf(profile.getAdvset()));
            Log.i(TAG, "advset before =============== " + setRFString);
            // An int's decimal string is never empty, so case 0 is never taken. Padding does not
            // change the parsed value, which still has to fall in -128..127.
            switch (setRFString.length())
            {
                case 0:
                    setRFString = "00";
                    break;
                case 1:
                    setRFString = "0" + setRFString;
                    break;
                case 2:
                    break;
            }
            Log.i(TAG, "advset after =============== " + setRFString);
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Byte.valueOf throws NumberFormatException outside -128..127.
            setiBeaconRFPower(frame0, frame1, frame2, frame3, Byte.valueOf(setRFString, 10));
            //set advon
            String advON = profile.getAdvon();
            Log.i(TAG, "advon = "+ advON);
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The advon text must be a decimal integer, which is taken as milliseconds by
            // setiBeaconADVPeriod.
            setiBeaconADVPeriod(frame0, frame1, frame2, frame3, Integer.valueOf(advON));

            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            //read now time to check
            readiBeaconTimer(frame0, frame1, frame2, frame3);

        }
    }

    /**
     * Current local time of day as three big-endian bytes of seconds since midnight, e.g. 13:05:07
     * gives 47107 = 0xb803, sent as "00b803". The maximum of 86399 = 0x1517f needs only five hex
     * digits, so the result is always padded to six.
     */
    public byte[] gettime()
    {
        Time t = new Time();
        t.setToNow(); // 取得系统时间。
        int totalSec2 = t.hour * 60 * 60 + t.minute * 60 + t.second;
        String totalsec2Hex = Integer.toHexString(totalSec2);
        switch (totalsec2Hex.length())
        {
            case 0:
                totalsec2Hex = totalsec2Hex + "000000";
                break;
            case 1:
                totalsec2Hex = "00000" + totalsec2Hex;
                break;
            case 2:
                totalsec2Hex = "0000" + totalsec2Hex;
                break;
            case 3:
                totalsec2Hex = "000" + totalsec2Hex;
                break;
            case 4:
                totalsec2Hex = "00" + totalsec2Hex;
                break;
            case 5:
                totalsec2Hex = "0" + totalsec2Hex;
                break;
        }
        byte[] sec2Byte = hexToBytes(totalsec2Hex);

        return sec2Byte;
    }

    private void setiBeaconHiUUID(byte frame0, byte frame1, byte frame2, byte frame3, byte frame4, byte frame5,
                                  byte frame6, byte frame7, byte frame8, byte frame9, byte frame10, byte frame11) {
        // Every command is a 16-byte frame. Byte 0 is the 0xaa start code, byte 2 is the command
        // code, bytes 3-6 echo the caller's four frame bytes, and unused tail bytes are zero.
        byte[] cmd = new byte[16];
        cmd[0]  = (byte)0xaa; //start code
        cmd[1]  = 0x0d;
        // Command 0x10 takes twelve data bytes. setiBeaconLowUUID uses 0x11 with the same layout.
        cmd[2]  = 0x10;
        cmd[3]  = frame0;
        cmd[4]  = frame1;
        cmd[5]  = frame2;
        cmd[6]  = frame3;
        cmd[7]  = frame4;
        cmd[8]  = frame5;
        cmd[9]  = frame6;
        cmd[10] = frame7;
        cmd[11] = frame8;
        cmd[12] = frame9;
        cmd[13] = frame10;
        cmd[14] = frame11;
        cmd[15] = 0;

        boolean writeTag = false;
        for (byte b : cmd) {
            Log.i(TAG, byte2hex(b));
        }
        Log.i(TAG, "High Nibble UUID ");
        writeTag = mBluetoothLeService.writeCharacteristic(cmd);
        Log.i(TAG, "writeCharacteristic returns " + String.valueOf(writeTag));
        // A failed write gets exactly one retry after 100 ms. The retry result is only logged, and
        // the method returns nothing, so callers cannot tell that it failed.
        if (writeTag == false)
        {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            writeTag = mBluetoothLeService.writeCharacteristic(cmd);
            Log.e(TAG, " RE writeCharacteristic returns " + String.valueOf(writeTag));
        }

    }

    private void setiBeaconLowUUID(byte frame0, byte frame1, byte frame2, byte frame3, byte frame4, byte frame5,
                                   byte frame6, byte frame7, byte frame8, byte frame9, byte frame10, byte frame11) {
        byte[] cmd = new byte[16];
        cmd[0]  = (byte)0xaa; //start code
        cmd[1]  = 0x0d;
        cmd[2]  = 0x11;
        cmd[3]  = frame0;
        cmd[4]  = frame1;
        cmd[5]  = frame2;
        cmd[6]  = frame3;
        cmd[7]  = frame4;
        cmd[8]  = frame5;
        cmd[9]  = frame6;
        cmd[10] = frame7;
        cmd[11] = frame8;
        cmd[12] = frame9;
        cmd[13] = frame10;
        cmd[14] = frame11;
        cmd[15] = 0;

        boolean writeTag = false;
        for (byte b : cmd) {
            Log.i(TAG, byte2hex(b));
        }
        Log.i(TAG, "Low Nibble UUID ");
        writeTag = mBluetoothLeService.writeCharacteristic(cmd);
        Log.i(TAG, "writeCharacteristic returns " + String.valueOf(writeTag));
        if (writeTag == false)
        {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            writeTag = mBluetoothLeService.writeCharacteristic(cmd);
            Log.e(TAG, " RE writeCharacteristic returns " + String.valueOf(writeTag));
        }

    }

    /**
     * Command 0x12 sends one power byte at position 7, followed by the same 0x01 0x50 0x20 trailer
     * used by most setters.
     */
    private void setiBeaconRFPower(byte frame0, byte frame1, byte frame2, byte frame3, byte frameByte) {
        byte[] cmd = new byte[16];
        cmd[0]  = (byte)0xaa; //start code
        cmd[1]  = 0x09;
        cmd[2]  = 0x12;
        cmd[3]  = frame0;
        cmd[4]  = frame1;
        cmd[5]  = frame2;
        cmd[6]  = frame3;
        cmd[7]  = frameByte;
        cmd[8]  = 0x01;
        cmd[9]  = 0x50;
        cmd[10] = 0x20;
        cmd[11] = 0;
        cmd[12] = 0;
        cmd[13] = 0;
        cmd[14] = 0;
        cmd[15] = 0;

        boolean writeTag = false;
        for (byte b : cmd) {
            Log.i(TAG, byte2hex(b));
        }
        writeTag = mBluetoothLeService.writeCharacteristic(cmd);
        Log.i(TAG, "writeCharacteristic returns " + String.valueOf(writeTag));

        if (writeTag == false)
        {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            writeTag = mBluetoothLeService.writeCharacteristic(cmd);
            Log.e(TAG, " RE writeCharacteristic returns " + String.valueOf(writeTag));
        }
    }

    private void setiBeaconMajor(byte frame0, byte frame1, byte frame2, byte frame3, byte frameByte0, byte frameByte1) {
        Log.i(TAG, "setiBeaconMajor");
        byte[] cmd = new byte[16];
        cmd[0]  = (byte)0xaa; //start code
        cmd[1]  = 0x0a;
        cmd[2]  = 0x13;
        cmd[3]  = frame0;
        cmd[4]  = frame1;
        cmd[5]  = frame2;
        cmd[6]  = frame3;
        cmd[7]  = frameByte0;
        cmd[8]  = frameByte1;
        cmd[9]  = 0x01;
        cmd[10] = 0x50;
        cmd[11] = 0x20;
        cmd[12] = 0;
        cmd[13] = 0;
        cmd[14] = 0;
        cmd[15] = 0;

        boolean writeTag = false;
        for (byte b : cmd) {
            Log.i(TAG, byte2hex(b));
        }
        Log.i(TAG, "setiBeaconMajor ");
        writeTag = mBluetoothLeService.writeCharacteristic(cmd);
        Log.i(TAG, "writeCharacteristic returns " + String.valueOf(writeTag));

        if (writeTag == false)
        {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            writeTag = mBluetoothLeService.writeCharacteristic(cmd);
            Log.e(TAG, " RE writeCharacteristic returns " + String.valueOf(writeTag));
        }
    }

    private void setiBeaconMinor(byte frame0, byte frame1, byte frame2, byte frame3, byte frameByte0, byte frameByte1) {
        Log.i(TAG, "setiBeaconMinor");
        byte[] cmd = new byte[16];
        cmd[0]  = (byte)0xaa; //start code
        cmd[1]  = 0x07;
        cmd[2]  = 0x14;
        cmd[3]  = frame0;
        cmd[4]  = frame1;
        cmd[5]  = frame2;
        cmd[6]  = frame3;
        cmd[7]  = frameByte0;
        cmd[8]  = frameByte1;
        cmd[9]  = 0x01;
        cmd[10] = 0x50;
        cmd[11] = 0x20;
        cmd[12] = 0;
        cmd[13] = 0;
        cmd[14] = 0;
        cmd[15] = 0;

        boolean writeTag = false;
        for (byte b : cmd) {
            Log.i(TAG, byte2hex(b));
        }
        Log.i(TAG, "setiBeaconMajor ");
        writeTag = mBluetoothLeService.writeCharacteristic(cmd);
        Log.i(TAG, "writeCharacteristic returns " + String.valueOf(writeTag));

        if (writeTag == false)
        {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            writeTag = mBluetoothLeService.writeCharacteristic(cmd);
            Log.e(TAG, " RE writeCharacteristic returns " + String.valueOf(writeTag));
        }
    }

    /**
     * Command 0x20. frameByte selects the timer field (0x00 clock, 0x01 start, 0x02 end, 0x03
     * reset), and the next three bytes are the big-endian seconds value.
     */
    private void setiBeaconRFTimer(byte frame0, byte frame1, byte frame2, byte frame3, byte frameByte, byte frameByte0, byte frameByte1, byte frameByte2) {
        Log.i(TAG, "setiBeaconRFTimer");
        byte[] cmd = new byte[16];
        cmd[0]  = (byte)0xaa; //start code
        cmd[1]  = 0x09;
        cmd[2]  = 0x20;
        cmd[3]  = frame0;
        cmd[4]  = frame1;
        cmd[5]  = frame2;
        cmd[6]  = frame3;
        cmd[7]  = frameByte;
        cmd[8]  = frameByte0;
        cmd[9]  = frameByte1;
        cmd[10] = frameByte2;
        cmd[11] = 0x00;
        cmd[12] = 0;
        cmd[13] = 0;
        cmd[14] = 0;
        cmd[15] = 0;

        boolean writeTag = false;
        for (byte b : cmd) {
            Log.i(TAG, byte2hex(b));
        }
        Log.i(TAG, "setiBeaconRFTimer ");
        writeTag = mBluetoothLeService.writeCharacteristic(cmd);
        Log.i(TAG, "writeCharacteristic returns " + String.valueOf(writeTag));

        if (writeTag == false)
        {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            writeTag = mBluetoothLeService.writeCharacteristic(cmd);
            Log.e(TAG, " RE writeCharacteristic returns " + String.valueOf(writeTag));
        }

    }

    /**
     * Command 0x22 requests the timer value. The reply is fetched with readCharacteristic.
     */
    private void readiBeaconTimer(byte frame0, byte frame1, byte frame2, byte frame3) {
        byte[] cmd = new byte[16];
        cmd[0] = (byte) 0xaa; //start code
        cmd[1] = 0x08;
        cmd[2] = 0x22;
        cmd[3] = frame0;
        cmd[4] = frame1;
        cmd[5] = frame2;
        cmd[6] = frame3;
        cmd[7] = 0x01;

        cmd[8] = 0x20;
        cmd[9] = 0x20;

        cmd[10] = 0x00;
        cmd[11] = 0;
        cmd[12] = 0;
        cmd[13] = 0;
        cmd[14] = 0;
        cmd[15] = 0;

        boolean writeTag = false;
        boolean readTag = false;
        Log.i(TAG, "writeCharacteristic");
        for (byte b : cmd) {
            Log.i(TAG, byte2hex(b));
        }
        writeTag = mBluetoothLeService.writeCharacteristic(cmd);
        Log.i(TAG, "writeCharacteristic returns " + writeTag);
        // The read is issued only when the write succeeded, and there is no retry, so a failed
        // write produces no read.
        if (writeTag)
        {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            readTag = mBluetoothLeService.readCharacteristic();
            Log.i(TAG, "mBluetoothLeService.readCharacteristic returns " + readTag);
        }
    }

    private void setiBeaconPassword(byte frame0, byte frame1, byte frame2, byte frame3, byte frameByte0, byte frameByte1, byte frameByte2) {
        Log.i(TAG, "setiBeaconRFTimer");
        byte[] cmd = new byte[16];
        cmd[0]  = (byte)0xaa; //start code
        cmd[1]  = 0x0b;
        cmd[2]  = 0x50;
        cmd[3]  = frame0;
        cmd[4]  = frame1;
        cmd[5]  = frame2;
        cmd[6]  = frame3;
        cmd[7]  = frameByte0;
        cmd[8]  = frameByte1;
        cmd[9]  = frameByte2;
        cmd[10] = 0x01;
        cmd[11] = 0x50;
        cmd[12] = 0x20;
        cmd[13] = 0x00;
        cmd[14] = 0;
        cmd[15] = 0;

        boolean writeTag = false;
        for (byte b : cmd) {
            Log.i(TAG, byte2hex(b));
        }
        Log.i(TAG, "setiBeaconRFTimer ");
        writeTag = mBluetoothLeService.writeCharacteristic(cmd);
        Log.i(TAG, "writeCharacteristic returns " + String.valueOf(writeTag));

        if (writeTag == false)
        {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            writeTag = mBluetoothLeService.writeCharacteristic(cmd);
            Log.e(TAG, " RE writeCharacteristic returns " + String.valueOf(writeTag));
        }

    }

    /**
     * Converts a period in milliseconds into 0.625 ms units and sends the low 16 bits.
     */
    private void setiBeaconADVPeriod(byte frame0, byte frame1, byte frame2, byte frame3, int intADVPeriod) {
        double ADVPeriod2Double = intADVPeriod;
        // For example, 100 ms gives 160.0, truncated to 160 = 0x00a0, so byte 7 is 0x00 and byte 8
        // is 0xa0. Fractions are dropped: 101 ms gives 161.6, which becomes 161.
        double advPeriod = ADVPeriod2Double / 0.625;
        int advPeriodInt = (int) advPeriod;
        Log.i(TAG, "adv int =  " + String.valueOf(advPeriodInt));
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.putInt(advPeriodInt);
        byte[] secAdvPeriod = buffer.array();
        Log.i(TAG, "secAdvPeriod secAdvPeriod[0] =  " + secAdvPeriod[0]);
        Log.i(TAG, "secAdvPeriod secAdvPeriod[1] =  " + secAdvPeriod[1]);
        Log.i(TAG, "secAdvPeriod secAdvPeriod[2] =  " + secAdvPeriod[2]);
        Log.i(TAG, "secAdvPeriod secAdvPeriod[3] =  " + secAdvPeriod[3]);
        byte[] cmd = new byte[16];
        cmd[0]  = (byte)0xaa; //start code
        cmd[1]  = 0x0a;
        cmd[2]  = 0x60;
        cmd[3]  = frame0;
        cmd[4]  = frame1;
        cmd[5]  = frame2;
        cmd[6]  = frame3;
        // ByteBuffer is big-endian by default, so elements [2] and [3] are the low two bytes.
        // Periods of 40960 ms or more (65536 units) lose their upper bits.
        cmd[7]  = secAdvPeriod[2];
        cmd[8]  = secAdvPeriod[3];
        cmd[9]  = 0x01;
        cmd[10] = 0x50;
        cmd[11] = 0x20;
        cmd[12] = 0;
        cmd[13] = 0;
        cmd[14] = 0;
        cmd[15] = 0;

        boolean writeTag = false;
        for (byte b : cmd) {
            Log.i(TAG, byte2hex(b));
        }

        // A false return is only logged here, with no second attempt.
        writeTag = mBluetoothLeService.writeCharacteristic(cmd);
        Log.i(TAG, "writeCharacteristic returns " + String.valueOf(writeTag));
    }

    private void setiBeaconToiToudai(byte frame0, byte frame1, byte frame2, byte frame3) {
        byte[] cmd = new byte[16];
        cmd[0]  = (byte)0xaa; //start code
        cmd[1]  = 0x0a;
        cmd[2]  = 0x70;
        cmd[3]  = frame0;
        cmd[4]  = frame1;
        cmd[5]  = frame2;
        cmd[6]  = frame3;
        cmd[7]  = 0x00;
        cmd[8]  = 0x01;
        cmd[9]  = 0x50;
        cmd[10] = 0x20;
        cmd[11] = 0;
        cmd[12] = 0;
        cmd[13] = 0;
        cmd[14] = 0;
        cmd[15] = 0;

        boolean writeTag = false;
        for (byte b : cmd) {
            Log.i(TAG, byte2hex(b));
        }
        writeTag = mBluetoothLeService.writeCharacteristic(cmd);
        Log.i(TAG, "writeCharacteristic returns " + String.valueOf(writeTag));

        if (writeTag == false)
        {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            writeTag = mBluetoothLeService.writeCharacteristic(cmd);
            Log.e(TAG, " RE writeCharacteristic returns " + String.valueOf(writeTag));
        }
    }

    /**
     * Command 0x24 requests the shock setting and then reads the reply, with 150 ms pauses instead
     * of 100 ms.
     */
    private void ibeaconreadRFshock(byte frame0, byte frame1, byte frame2, byte frame3)
    {
        Log.i(TAG, "readRFshock");
        byte[] cmd = new byte[16];
        cmd[0]  = (byte)0xaa; //start code
        cmd[1]  = 0x08;
        cmd[2]  = 0x24;
        cmd[3]  = frame0;
        cmd[4]  = frame1;
        cmd[5]  = frame2;
        cmd[6]  = frame3;
        cmd[7]  = 0x01;
        cmd[8]  = 0x20;
        cmd[9]  = 0x20;
        cmd[10] = 0;
        cmd[11] = 0;
        cmd[12] = 0;
        cmd[13] = 0;
        cmd[14] = 0;
        cmd[15] = 0;

        boolean writeTag = false;
        for (byte b : cmd) {
            Log.i("readRFshock", byte2hex(b));
        }
        Log.i(TAG, "readRFshock ");
        writeTag = mBluetoothLeService.writeCharacteristic(cmd);
        Log.i(TAG, "writeCharacteristic returns " + String.valueOf(writeTag));

        // The read follows whichever write succeeded, the first or the retry. If both fail, no
        // read is issued.
        if (writeTag == false)
        {
            try {
                Thread.sleep(150L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            writeTag = mBluetoothLeService.writeCharacteristic(cmd);
            Log.e(TAG, " RE writeCharacteristic returns " + String.valueOf(writeTag));
            // read here
            if (writeTag)
            {
                    try {
                        Thread.sleep(150L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    writeTag = mBluetoothLeService.readCharacteristic();
                    Log.i(TAG, "mBluetoothLeService.readCharacteristic returns " + writeTag);
            }
        }
        else
        {
            try {
                Thread.sleep(150L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            writeTag = mBluetoothLeService.readCharacteristic();
            Log.i(TAG, "mBluetoothLeService.readCharacteristic returns " + writeTag);
        }

    }

    /**
     * Command 0x80. Only the low two bytes of intShocK are sent, big-endian, at positions 9-10.
     * Values above 65535 or below zero are cut to those 16 bits.
     */
    private void setibeaconRFshock(byte frame0, byte frame1, byte frame2, byte frame3, byte frameByte0, byte frameByte1, int intShocK) {
        Log.i(TAG, "setRFshock");
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.putInt(intShocK);
        byte[] byteshockVaule = buffer.array();
        byte[] cmd = new byte[16];
        cmd[0]  = (byte)0xaa; //start code
        cmd[1]  = 0x0c;
        cmd[2]  = (byte)0x80;
        cmd[3]  = frame0;
        cmd[4]  = frame1;
        cmd[5]  = frame2;
        cmd[6]  = frame3;
        cmd[7]  = frameByte0;
        cmd[8]  = frameByte1;
        cmd[9]  = byteshockVaule[2];
        cmd[10] = byteshockVaule[3];
        cmd[11] = 0x01;
        cmd[12] = 0x50;
        cmd[13] = 0x20;
        cmd[14] = 0;
        cmd[15] = 0;

        boolean writeTag = false;
        for (byte b : cmd) {
            Log.i("setRFshock", byte2hex(b));
        }
        Log.i(TAG, "setRFshock ");
        writeTag = mBluetoothLeService.writeCharacteristic(cmd);
        Log.i(TAG, "writeCharacteristic returns " + String.valueOf(writeTag));

        if (writeTag == false)
        {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            writeTag = mBluetoothLeService.writeCharacteristic(cmd);
            Log.e(TAG, " RE writeCharacteristic returns " + String.valueOf(writeTag));
        }

    }


}
