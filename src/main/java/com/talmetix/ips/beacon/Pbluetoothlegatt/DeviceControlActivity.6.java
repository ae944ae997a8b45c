package com.talmetix.ips.beacon.Pbluetoothlegatt;

import android.app.Activity;
import android.util.Log;
import com.talmetix.ips.beacon.SQLite.DBProfile;
import com.talmetix.ips.beacon.Tool.BluetoothLeService;
import java.nio.ByteBuffer;

/**
 * Each method builds a 16-byte frame that starts with 0xAA and has a command code in the third
 * byte, then writes it through mBluetoothLeService. Nothing is returned, so callers never learn
 * whether a write or read succeeded.
 */
public class DeviceControlActivity extends Activity {
    private final static String TAG = DeviceControlActivity.class.getSimpleName();
    private BluetoothLeService mBluetoothLeService;

    /**
     * Only the low byte of time is sent, at index 7. The ByteBuffer is big-endian, so result[3] is
     * the least significant byte. For example, time=300 (0x12C) sends 0x2C, which is 44, so values
     * outside 0..255 wrap.
     */
    private void setiBeaconConNoAdvRate(byte id1,byte id2,byte id3,byte id4,int time) {
        Log.i(TAG, "setiBeaconConNoAdvRate");
        byte [] buf = {(byte)0xAA,0x09,(byte)0xA0,
                id1,
                id2,
                id3,
                id4,
                0x00,
                0x01,
                0x50,
                0x50,
                0x00,
                0x00,
                0x00,
                0x00,
                0x00};
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.putInt(time);
        byte[] result = bb.array();
        buf[7] = result[3];
        // This writes one log line per byte, 16 lines per frame.
        for(byte s :buf) Log.i(TAG, byte2hex(s));
        Log.i(TAG, "setiBeaconRFTimer ");
        boolean res = mBluetoothLeService.writeCharacteristic(buf);
        Log.i(TAG, "writeCharacteristic returns "+res);
        // There is one retry after 100 ms. If the retry also fails, the result is only logged.
        if(!res) {
            try {
                // The sleep blocks the calling thread. An interrupt only ends the wait early, and
                // the retry still runs.
                Thread.sleep(100);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            res = mBluetoothLeService.writeCharacteristic(buf);
            Log.e(TAG, " RE writeCharacteristic returns "+res);
        }

    }
    /**
     * commandtype fills index 7. Every other byte is either an argument or a constant.
     */
    private void RFtagReset(byte ID1,byte ID2,byte ID3,byte ID4,byte commandtype) {
        Log.i(TAG, "RFtagReset");
        byte [] buf = {(byte)0xAA,0x09,(byte)0x90,
                ID1,
                ID2,
                ID3,
                ID4,
                commandtype,
                0x01,
                0x50,
                0x50,
                0x00,
                0x00,
                0x00,
                0x00,
                0x00};
        for(byte s :buf) Log.i(TAG, byte2hex(s));
        Log.i(TAG, "RFtagReset ");
        boolean res = mBluetoothLeService.writeCharacteristic(buf);
        Log.i(TAG, "writeCharacteristic returns "+res);
        if(!res) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            res = mBluetoothLeService.writeCharacteristic(buf);
            Log.e(TAG, " RE writeCharacteristic returns "+res);
        }

    }

    /**
     * There is no retry here. The read is requested only if the write succeeded, after a 100 ms
     * pause, and its result is only logged.
     */
    private void setRFBehaviour(byte data){
        byte [] buf = {(byte)0xAA,0x02,(byte)0xA0,(byte)data,0x00,0x00,0x00,0x00,0x00,0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00};
        boolean res = mBluetoothLeService.writeCharacteristic(buf);
        Log.i(TAG, "rres : "+res);
        if(res) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            res = mBluetoothLeService.readCharacteristic();
            Log.e(TAG, "rres : readCharacteristic == "+res);
        }
    }
    /**
     * The payload after the command code is all zero. It uses the same write, wait, then read
     * order as setRFBehaviour.
     */
    private void queryRFModule() {
        byte [] buf = {(byte)0xAA,0x01,(byte)0xC0,0x00,0x00,0x00,0x00,0x00,0x00,0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00};
        for(byte s :buf) Log.i(TAG, byte2hex(s));
        boolean res = mBluetoothLeService.writeCharacteristic(buf);
        Log.i(TAG, "rres : "+res);
        if(res) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            res = mBluetoothLeService.readCharacteristic();
            Log.e(TAG, "rres : readCharacteristic == "+res);
        }


    }

    /**
     * This is a single write with no retry and no read-back. Indices 6..15 stay zero.
     */
    private void setRFModuleID(byte data1,byte data2,byte data3){
        byte [] buf = {(byte)0xAA,0x04,(byte)0xE0,
                (byte)data1,
                (byte)data2,
                (byte)data3,
                0x00,
                0x00,
                0x00,
                0x00,
                (byte)0x00,
                (byte)0x00,
                (byte)0x00,
                (byte)0x00,
                (byte)0x00,
                (byte)0x00};
        for(byte s :buf) Log.i(TAG, byte2hex(s));
        boolean res = mBluetoothLeService.writeCharacteristic(buf);
        Log.e(TAG, "rres : "+res);
    }

    /**
     * The twelve data bytes fill indices 3..14, and index 15 stays 0x00. The retry waits 150 ms
     * here instead of 100 ms.
     */
    private void setRFTagID(byte data1,byte data2,byte data3,byte data4,byte data5,byte data6,byte data7,byte data8,byte data9,byte data10,byte data11,byte data12){
            byte [] buf = {(byte)0xAA,0x0D,(byte)0x10,(byte)data1,(byte)data2,(byte)data3,(byte)data4,(byte)data5,(byte)data6,(byte)data7,(byte)data8,(byte)data9,(byte)data10,(byte)data11,(byte)data12,0x00};
            for(byte s :buf) Log.i(TAG, byte2hex(s));
            boolean res = mBluetoothLeService.writeCharacteristic(buf);
            Log.e(TAG, "writeCharacteristic returns : "+res);
            if(!res) {
                try {
                    Thread.sleep(150);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                res = mBluetoothLeService.writeCharacteristic(buf);
                Log.e(TAG, " RE writeCharacteristic returns "+res);
            }
    }



    /**
     * The seven data bytes fill indices 3..9, followed by the fixed bytes 0x01 0x50 0x20.
     */
    private void setiToudaiRFPower(byte data1, byte data2, byte data3, byte data4, byte data5, byte data6, byte data7) {
        byte[] buf = {(byte) 0xAA, 0x0B, 0x12,
                data1,
                data2,
                data3,
                data4,
                data5,
                data6,
                data7,
                0x01,
                0x50,
                0x20,
                0x00,
                0x00,
                0x00};
        for (byte s : buf) Log.i(TAG, byte2hex(s));
        boolean res = mBluetoothLeService.writeCharacteristic(buf);
        Log.i(TAG, "writeCharacteristic returns " + res);
        if (!res) {
            try {
                Thread.sleep(150);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            res = mBluetoothLeService.writeCharacteristic(buf);
            Log.e(TAG, " RE writeCharacteristic returns " + res);
        }
    }

    /**
     * All 16 positions are filled, with no zero padding. Because count is already a byte,
     * (byte)(count&0xFF) sends it unchanged.
     */
    private void setiToudaiRFTimer(byte data1, byte data2, byte data3, byte data4, byte data5, byte data6,byte data7,byte data8,byte i,byte count){
        byte [] buf = {(byte)0xAA,0x0b,0x20,(byte)data1,(byte)data2,(byte)data3,(byte)data4,(byte)data5,(byte)data6,(byte)data7,(byte)data8,i,(byte)(count&0xFF),0x01,0x50,0x20};
        for(byte s :buf) Log.i(TAG, byte2hex(s));
        boolean res = mBluetoothLeService.writeCharacteristic(buf);
        Log.i(TAG, "setiToudaiRFTimer writeCharacteristic returns "+res);
        if(!res) {
            try {
                Thread.sleep(150);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            res = mBluetoothLeService.writeCharacteristic(buf);
            Log.e(TAG, " RE writeCharacteristic returns "+res);
        }

    }

    /**
     * The read is issued only after a write has succeeded, whether on the first try or the retry.
     * Each step waits 150 ms first. If both writes fail, no read happens.
     */
    private void readiToudaiRFTimer(byte data1, byte data2, byte data3, byte data4, byte data5, byte data6){
        byte [] buf = {(byte)0xAA,0x0A,0x22,(byte)data1,(byte)data2,(byte)data3,(byte)data4,(byte)data5,(byte)data6,0x01,0x50,0x20,0x00,0x00,0x00,0x00};
        Log.e(TAG, " readiToudaiRFTimer ");
        boolean res = mBluetoothLeService.writeCharacteristic(buf);
        Log.i(TAG, "writeCharacteristic returns "+res);
        if(!res) {
            try {
                Thread.sleep(150);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            res = mBluetoothLeService.writeCharacteristic(buf);
            Log.e(TAG, " RE writeCharacteristic returns "+res);
            if(res) {
                try {
                    Thread.sleep(150);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                res = mBluetoothLeService.readCharacteristic();
                Log.i(TAG, "mBluetoothLeService.readCharacteristic returns "+res);
            }
        }else{

            try {
                Thread.sleep(150);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            res = mBluetoothLeService.readCharacteristic();
            Log.i(TAG, "mBluetoothLeService.readCharacteristic returns "+res);

        }

    }

    /**
     * a is divided by 0.625 and truncated, and the low 16 bits go big-endian into indices 9 and
     * 10.
     */
    private void setiToudaiADVPeriod(byte ID1, byte ID2, byte ID3, byte ID4, byte ID5, byte ID6, int a) {
        byte [] buf = {(byte)0xAA,0x0C,0x60,
                ID1,
                ID2,
                ID3,
                ID4,
                ID5,
                ID6,
                0x00,
                0x00,
                0x01,
                0x50,
                0x20,
                0x00,
                0x00};
        // For example, a=100 gives 160, sent as 0x00 0xA0, and a=1000 gives 1600, sent as 0x06
        // 0x40. From a=40960 the result reaches 65536, so the high bits are lost.
        double b=a;
        b=b/0.625;
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.putInt((int)b);
        byte[] result = bb.array();
        // result[2] and result[3] are the lower two bytes of the big-endian int.
        buf[9] = result[2];
        buf[10] = result[3];
        for(byte s :buf) Log.i(TAG, byte2hex(s));
        boolean res = mBluetoothLeService.writeCharacteristic(buf);
        Log.i(TAG, "writeCharacteristic returns "+res);
        if(!res) {
            try {
                Thread.sleep(150);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            res = mBluetoothLeService.writeCharacteristic(buf);
            Log.e(TAG, " RE writeCharacteristic returns "+res);
        }
    }

    /**
     * This is the same command code 0xA0 as setiBeaconConNoAdvRate, but uuid and number take
     * indices 7 and 8. That moves the time byte to index 9.
     */
    private void setiToudaiConNoAdvRate(byte id1,byte id2,byte id3,byte id4,byte uuid,byte number,int time){
        Log.i(TAG, "setiToudaiConNoAdvRate");
        byte[] buf = {(byte) 0xAA, 0x0b, (byte) 0xA0,
                id1,
                id2,
                id3,
                id4,
                uuid,
                number,
                0x00,
                0x01,
                0x50,
                0x50,
                0x00,
                0x00,
                0x00,};
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.putInt(time);
        byte[] result = bb.array();
        // Only the low byte of time is kept, so time=300 sends 0x2C.
        buf[9] = result[3];
        for (byte s : buf) Log.i(TAG, byte2hex(s));
        Log.i(TAG, "setiBeaconRFTimer ");
        boolean res = mBluetoothLeService.writeCharacteristic(buf);
        Log.i(TAG, "writeCharacteristic returns " + res);
        if (!res) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            res = mBluetoothLeService.writeCharacteristic(buf);
            Log.e(TAG, " RE writeCharacteristic returns " + res);
        }
    }

    /**
     * Index 9 is fixed at 0xFF. Only the six arguments vary between calls.
     */
    private void setiToudaiToiBeacon(byte id1,byte id2,byte id3,byte id4,byte uuid,byte number){
        byte [] buf = {(byte)0xAA,0x0b,0x70,
                id1,
                id2,
                id3,
                id4,
                uuid,
                number,
                (byte)0xFF,
                0x01,
                0x50,
                0x20,
                0x00,
                0x00,
                0x00};
        for(byte s :buf) Log.i(TAG, byte2hex(s));
        boolean res = mBluetoothLeService.writeCharacteristic(buf);
        Log.i(TAG, "writeCharacteristic returns "+res);
        if(!res) {
            try {
                Thread.sleep(150);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            res = mBluetoothLeService.writeCharacteristic(buf);
            Log.e(TAG, " RE writeCharacteristic returns "+res);
        }
    }

    /**
     * This follows the same order as readiToudaiRFTimer. A read is requested only after a
     * successful write, with 150 ms before each later step.
     */
    private void iToudaireadRFshock(byte id1,byte id2,byte id3,byte id4,byte uuid,byte number){
        Log.i(TAG, "iToudaireadRFshock");
        byte [] buf = {(byte)0xAA,0x0A,0x24,
                id1,
                id2,
                id3,
                id4,
                uuid,
                number,
                0x01,
                0x50,
                0x50,
                0x00,
                0x00,
                0x00,
                0x00};

        for(byte s :buf) Log.i(TAG, byte2hex(s));
        boolean res = mBluetoothLeService.writeCharacteristic(buf);
        if(!res) {
            try {
                Thread.sleep(150);
            }catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            res = mBluetoothLeService.writeCharacteristic(buf);
            Log.e(TAG, " RE writeCharacteristic returns "+res);
            if(res) {
                try {
                    Thread.sleep(150);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                res = mBluetoothLeService.readCharacteristic();
                Log.i(TAG, "mBluetoothLeService.readCharacteristic returns "+res);

            }
        }else{
            try {
                Thread.sleep(150);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            res = mBluetoothLeService.readCharacteristic();
            Log.i(TAG, "mBluetoothLeService.readCharacteristic returns "+res);
        }


    }

    /**
     * This frame fills all 16 bytes. time takes indices 11 and 12 as its low 16 bits, big-endian,
     * followed by 0x01 0x50 0x50.
     */
    private void setiToudaiRFshock(byte id1,byte id2,byte id3,byte id4,byte uuid,byte number,byte a,byte b,int time){
        Log.i(TAG, "setiToudaiRFshock");
        byte[] buf = {(byte) 0xAA, 0x0E, (byte) 0x80,
                id1,
                id2,
                id3,
                id4,
                uuid,
                number,
                a,
                b,
                0x00,
                0x00,
                0x01,
                0x50,
                0x50};
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.putInt(time);
        byte[] result = bb.array();
        // For example, time=500 is 0x01F4, sent as 0x01 0xF4. Values of 65536 or more keep only
        // their low 16 bits.
        buf[11] = result[2];
        buf[12] = result[3];
        for (byte s : buf) Log.i("setRFshock", byte2hex(s));
        Log.i(TAG, "setRFshock ");
        boolean res = mBluetoothLeService.writeCharacteristic(buf);
        Log.i(TAG, "writeCharacteristic returns " + res);
        if (!res) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            res = mBluetoothLeService.writeCharacteristic(buf);
            Log.e(TAG, " RE writeCharacteristic returns " + res);
        }
    }

    /**
     * lightcolor, lighton and lightoff go to indices 9..11. Indices 12..15 stay zero.
     */
    private void setiToudaiLED(DBProfile db_profile,byte id1,byte id2,byte id3,byte id4,byte uuid,byte number,byte lightcolor,byte lighton,byte lightoff){
        byte [] buf = {(byte)0xAA,0x0A,0x7A,
                id1,
                id2,
                id3,
                id4,
                uuid,
                number,
                lightcolor,
                lighton,
                lightoff,
                0x00,
                0x00,
                0x00,
                0x00};

        for(byte s :buf) Log.i(TAG, byte2hex(s));
        boolean res = mBluetoothLeService.writeCharacteristic(buf);
        Log.i(TAG, "writeCharacteristic returns "+res);
        if(!res) {
            try {
                Thread.sleep(150);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            res = mBluetoothLeService.writeCharacteristic(buf);
            Log.e(TAG, " RE writeCharacteristic returns "+res);
        }
    }

    /**
     * ack sits at index 3, which shifts the IDs to indices 4..7, one place later than in the other
     * frames.
     */
    private void setiToudaiSosAccept(DBProfile db_profile,byte ack,byte id1,byte id2,byte id3,byte id4,byte uuid,byte number,byte a,byte b){
        byte [] buf = {(byte)0xAA,0x0A,0x37,
                ack,
                id1,
                id2,
                id3,
                id4,
                uuid,
                number,
                a,
                b,
                0x00,
                0x00,
                0x00,
                0x00};

        for(byte s :buf) Log.i(TAG, byte2hex(s));
        boolean res = mBluetoothLeService.writeCharacteristic(buf);
        Log.i(TAG, "writeCharacteristic returns "+res);
        // There is no retry here. After a successful write it waits 100 ms and reads. The read
        // result goes to res2, so res still holds the write result.
        if(res) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            boolean res2 = mBluetoothLeService.readCharacteristic();
            Log.e(TAG, "mBluetoothLeService.readCharacteristic returns "+res2);
        }
    }

}
