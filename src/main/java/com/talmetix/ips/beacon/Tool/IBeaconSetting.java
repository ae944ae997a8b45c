/*
 * Builds 16-byte command packets for a beacon, logs each byte as two-digit hex under TAG, and
 * sends the packet with uartService.writeRXCharacteristic. Every packet starts with 0xAA, then
 * fixed command bytes, then parameters, with zeros in the unused tail. Integer parameters go
 * through ByteBuffer, which is big-endian by default, so array element 3 is the lowest byte and
 * element 2 the next. Send failures are caught and printed, so callers get no result from a send;
 * only setRFtagID12h can throw, from parsing its strings before the send.
 */
package com.talmetix.ips.beacon.Tool;

import android.util.Log;

import java.nio.ByteBuffer;

public class IBeaconSetting {
    /**
     * Shared by every method here for both the call-name logs and the per-byte logs.
     */
    public static final String TAG = "nRFUART";
    //設定 iBeacon 上半部UUID
    public static void setibeaconHighUUID(UartService uartService,byte a,byte b,byte c,byte d,byte e,byte f,byte g,byte h){
        // Bytes 2–3 (0x40, 0x01) pick this command; the eight arguments fill bytes 4–11 in the
        // order given.
        byte[] txValue = new byte[16];
        txValue[0]=(byte)0xAA;
        txValue[1]=0x0A;
        txValue[2]=0x40;
        txValue[3]=0x01;
        txValue[4]=a;
        txValue[5]=b;
        txValue[6]=c;
        txValue[7]=d;
        txValue[8]=e;
        txValue[9]=f;
        txValue[10]=g;
        txValue[11]=h;
        txValue[12]=0x00;
        txValue[13]=0x00;
        txValue[14]=0x00;
        txValue[15]=0x00;
        //Log each byte of the packet
        for (int a1 = 0; a1 < 16; a1++){
            // Each byte goes to its own log line, so one command produces 16 info entries.
            Log.i(TAG, byte2hex(txValue[a1]));
        }
        try {
            uartService.writeRXCharacteristic(txValue);
        } catch (Exception e1) {
            // The exception is printed and dropped, so the caller continues as if the write
            // succeeded.
            e1.printStackTrace();
        }
    }
    //設定 iBeacon 下半部UUID
    public static void setibeaconLowUUID(UartService uartService, byte a, byte b, byte c, byte d, byte e, byte f, byte g, byte h){
        // Same layout as setibeaconHighUUID except byte 3 is 0x02, carrying the second group of
        // eight bytes.
        byte[] txValue = new byte[16];
        txValue[0]=(byte)0xAA;
        txValue[1]=0x0A;
        txValue[2]=0x40;
        txValue[3]=0x02;
        txValue[4]=a;
        txValue[5]=b;
        txValue[6]=c;
        txValue[7]=d;
        txValue[8]=e;
        txValue[9]=f;
        txValue[10]=g;
        txValue[11]=h;
        txValue[12]=0x00;
        txValue[13]=0x00;
        txValue[14]=0x00;
        txValue[15]=0x00;
        //Log each byte of the packet
        for (int a1 = 0; a1 < 16; a1++){
            Log.i(TAG, byte2hex(txValue[a1]));
        }
        try {
            uartService.writeRXCharacteristic(txValue);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
    //設定 iBeacon 的 major
    public static void setiBeaconMajor(UartService uartService,byte a ,byte b){
        Log.i(TAG, "setiBeaconMajor");
        byte[] txValue = new byte[16];
        txValue[0]=(byte)0xAA;
        txValue[1]=0x04;
        txValue[2]=0x40;
        txValue[3]=0x03;
        // a and b are stored as given, so the caller splits the 16-bit major itself, with a sent
        // first.
        txValue[4]=a;//UWORD 0x00-0xFF
        txValue[5]=b;
        txValue[6]=(byte)0x00;
        txValue[7]=(byte)0x00;
        txValue[8]=(byte)0x00;
        txValue[9]=(byte)0x00;
        txValue[10]=(byte)0x00;
        txValue[11]=(byte)0x00;
        txValue[12]=(byte)0x00;
        txValue[13]=(byte)0x00;
        txValue[14]=(byte)0x00;
        txValue[15]=(byte)0x00;
        //Log each byte of the packet
        for (int w = 0; w < 16; w++){
            Log.i(TAG, byte2hex(txValue[w]));
        }
        try {
            uartService.writeRXCharacteristic(txValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //設定 iBeacon 的 minor
    public static void setiBeaconMinor(UartService uartService, byte a, byte b){
        Log.i(TAG, "setiBeaconMinor");
        byte[] txValue = new byte[16];
        txValue[0]=(byte)0xAA;
        txValue[1]=0x04;
        txValue[2]=0x40;
        // Differs from setiBeaconMajor only in byte 3, 0x04 instead of 0x03.
        txValue[3]=0x04;
        txValue[4]=a;//UWORD 0x00-0xFF
        txValue[5]=b;
        txValue[6]=(byte)0x00;
        txValue[7]=(byte)0x00;
        txValue[8]=(byte)0x00;
        txValue[9]=(byte)0x00;
        txValue[10]=(byte)0x00;
        txValue[11]=(byte)0x00;
        txValue[12]=(byte)0x00;
        txValue[13]=(byte)0x00;
        txValue[14]=(byte)0x00;
        txValue[15]=(byte)0x00;
        //Log each byte of the packet
        for (int w = 0; w < 16; w++){
            Log.i(TAG, byte2hex(txValue[w]));
        }
        try {
            uartService.writeRXCharacteristic(txValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //設定 iBeacon 的 廣播廣播頻率
    public static void setiBeaconADVinterval(UartService uartService,int interval){//單位 : ms interval
        Log.i(TAG, "setiBeaconADVinterval");
        double intervalUnits=interval;
        // Converts milliseconds into 0.625 ms units before packing, e.g. 100 ms becomes 160 units.
        intervalUnits=intervalUnits/0.625;
        ByteBuffer buffer = ByteBuffer.allocate(4);
        // The cast truncates toward zero: 101 ms gives 161.6, sent as 161.
        buffer.putInt((int)intervalUnits);
        byte[] result = buffer.array();

        byte[] txValue = new byte[16];
        txValue[0]=(byte)0xAA;
        txValue[1]=0x04;
        txValue[2]=0x40;
        txValue[3]=0x05;
        // Only the low 16 bits are sent, high byte first: 160 packs as 00 00 00 A0, so bytes 4–5
        // are 0x00, 0xA0. Intervals above 40959 ms exceed 65535 units and lose their upper bits.
        txValue[4]=result[2];
        txValue[5]=result[3];
        txValue[6]=(byte)0x00;
        txValue[7]=(byte)0x00;
        txValue[8]=(byte)0x00;
        txValue[9]=(byte)0x00;
        txValue[10]=(byte)0x00;
        txValue[11]=(byte)0x00;
        txValue[12]=(byte)0x00;
        txValue[13]=(byte)0x00;
        txValue[14]=(byte)0x00;
        txValue[15]=(byte)0x00;
        //Log each byte of the packet
        for (int w = 0; w < 16; w++){
            Log.i(TAG, byte2hex(txValue[w]));
        }
        try {
            uartService.writeRXCharacteristic(txValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //設定 iBeacon 的 RF 發射功率
    public static void setiBeaconRFPower(UartService uartService,int adv_rfpower){
        Log.i(TAG, "setiBeaconRFPower");
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.putInt(adv_rfpower);
        byte[] result = buffer.array();
        byte[] txValue = new byte[16];
        txValue[0]=(byte)0xAA;
        txValue[1]=0x03;
        txValue[2]=0x40;
        txValue[3]=0x06;
        // Only the lowest byte of adv_rfpower is kept; -4 is 0xFFFFFFFC as an int, so 0xFC is
        // sent, and values outside -128..255 lose their upper bits.
        txValue[4]=result[3];
        txValue[5]=(byte)0x00;
        txValue[6]=(byte)0x00;
        txValue[7]=(byte)0x00;
        txValue[8]=(byte)0x00;
        txValue[9]=(byte)0x00;
        txValue[10]=(byte)0x00;
        txValue[11]=(byte)0x00;
        txValue[12]=(byte)0x00;
        txValue[13]=(byte)0x00;
        txValue[14]=(byte)0x00;
        txValue[15]=(byte)0x00;
        //Log each byte of the packet
        for (int w = 0; w < 16; w++){
            Log.i(TAG, byte2hex(txValue[w]));
        }
        try {
            uartService.writeRXCharacteristic(txValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //設定 iBeacon 的模式選擇
    public static void setiBeaconMode(UartService uartService,byte mode_choose){
        Log.i(TAG, "setiBeaconMode");
        byte[] txValue = new byte[16];
        txValue[0]=(byte)0xAA;
        txValue[1]=0x0A;
        txValue[2]=0x40;
        txValue[3]=0x07;
        // mode_choose goes to byte 4 unchanged; the rest of the payload is zero.
        txValue[4]=mode_choose;
        txValue[5]=(byte)0x00;
        txValue[6]=(byte)0x00;
        txValue[7]=(byte)0x00;
        txValue[8]=(byte)0x00;
        txValue[9]=(byte)0x00;
        txValue[10]=(byte)0x00;
        txValue[11]=(byte)0x00;
        txValue[12]=(byte)0x00;
        txValue[13]=(byte)0x00;
        txValue[14]=(byte)0x00;
        txValue[15]=(byte)0x00;
        //Log each byte of the packet
        for (int w = 0; w < 16; w++){
            Log.i(TAG, byte2hex(txValue[w]));
        }
        try {
            uartService.writeRXCharacteristic(txValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Shock setting
    public static void setiBeaconShock(UartService uartService,int shock_adv_rfpower,byte no_move){
        // setiBeaconShock, setbeaconMode and setbeaconMode10 all build the 0x40 0x09 command with
        // parameters at bytes 4 and 5; this one takes the byte 4 value as an int and keeps its low
        // byte, while no_move goes in unchanged.
        Log.i(TAG, "setiBeaconShock");
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.putInt(shock_adv_rfpower);
        byte[] result = buffer.array();
        byte[] txValue1 = new byte[16];
        txValue1[0]=(byte)0xAA;
        txValue1[1]=0x04;
        txValue1[2]=0x40;
        txValue1[3]=0x09;
        txValue1[4]=result[3];//p5
        txValue1[5]=no_move;//p6
        txValue1[6]=(byte)0x00;
        txValue1[7]=(byte)0x00;
        txValue1[8]=(byte)0x00;
        txValue1[9]=(byte)0x00;
        txValue1[10]=(byte)0x00;
        txValue1[11]=(byte)0x00;
        txValue1[12]=(byte)0x00;
        txValue1[13]=(byte)0x00;
        txValue1[14]=(byte)0x00;
        txValue1[15]=(byte)0x00;
        //Log each byte of the packet
        for (int w = 0; w < 16; w++){
            Log.i(TAG, byte2hex(txValue1[w]));
        }
        try {
            uartService.writeRXCharacteristic(txValue1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //設定 iBeacon 0x0a Battery location
    public static void setiBeaconBatteryLocation(UartService uartService, int battery_location){
        Log.i(TAG, "setiBeaconBatteryLocation");
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.putInt(battery_location);
        byte[] result = buffer.array();
        byte[] txValue1 = new byte[16];
        txValue1[0]=(byte)0xAA;
        txValue1[1]=0x02;
        txValue1[2]=0x40;
        txValue1[3]=0x0A;
        // Only the low byte of battery_location is sent, e.g. 266 (0x10A) is sent as 0x0A.
        txValue1[4]=result[3];
        txValue1[5]=(byte)0x00;
        txValue1[6]=(byte)0x00;
        txValue1[7]=(byte)0x00;
        txValue1[8]=(byte)0x00;
        txValue1[9]=(byte)0x00;
        txValue1[10]=(byte)0x00;
        txValue1[11]=(byte)0x00;
        txValue1[12]=(byte)0x00;
        txValue1[13]=(byte)0x00;
        txValue1[14]=(byte)0x00;
        txValue1[15]=(byte)0x00;
        //Log each byte of the packet
        for (int w = 0; w < 16; w++){
            Log.i(TAG, byte2hex(txValue1[w]));
        }
        try {
            uartService.writeRXCharacteristic(txValue1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //設定 iBeacon 0x0e ADV interval
    public static void setiBeaconADVInterval(UartService uartService,byte time_ms1,byte time_ms2,byte time_ms3,byte time_ms4){
        // Unlike setiBeaconADVinterval (command 0x05), command 0x0E sends four caller-supplied
        // bytes at 4–7 with no unit conversion or reordering.
        Log.i(TAG, "setiBeaconADVInterval");
        byte[] txValue = new byte[16];
        txValue[0]=(byte)0xAA;
        txValue[1]=0x06;
        txValue[2]=0x40;
        txValue[3]=0x0E;
        txValue[4]=time_ms1;
        txValue[5]=time_ms2;
        txValue[6]=time_ms3;
        txValue[7]=time_ms4;
        txValue[8]=(byte)0x00;
        txValue[9]=(byte)0x00;
        txValue[10]=(byte)0x00;
        txValue[11]=(byte)0x00;
        txValue[12]=(byte)0x00;
        txValue[13]=(byte)0x00;
        txValue[14]=(byte)0x00;
        txValue[15]=(byte)0x00;
        //Log each byte of the packet
        for (int w = 0; w < 16; w++){
            Log.i(TAG, byte2hex(txValue[w]));
        }
        try {
            uartService.writeRXCharacteristic(txValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //設定 iBeacon 0x0f 開啟/關閉外接感應器
    public static void setiSensitivity(UartService uartService, byte enOfdis, int sensitivity_1) {
        Log.i(TAG, "setiSensitivity");
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.putInt(sensitivity_1);
        byte[] result = buffer.array();
        byte[] txValue1 = new byte[16];
        txValue1[0] = (byte) 0xAA;
        txValue1[1] = 0x05;
        txValue1[2] = 0x40;
        txValue1[3] = 0x0F;
        // Byte 4 is always 0x01; enOfdis goes to byte 5 unchanged and the low byte of
        // sensitivity_1 to byte 6.
        txValue1[4] = 0x01;
        txValue1[5] = enOfdis;
        txValue1[6] = result[3];
        txValue1[7] = (byte) 0x00;
        txValue1[8] = (byte) 0x00;
        txValue1[9] = (byte) 0x00;
        txValue1[10] = (byte) 0x00;
        txValue1[11] = (byte) 0x00;
        txValue1[12] = (byte) 0x00;
        txValue1[13] = (byte) 0x00;
        txValue1[14] = (byte) 0x00;
        txValue1[15] = (byte) 0x00;
        //Log each byte of the packet
        for (int w = 0; w < 16; w++) {
            Log.i(TAG, byte2hex(txValue1[w]));
        }
        try {
            uartService.writeRXCharacteristic(txValue1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param b
     * @return 将二进制转换为十六进制字符输出
     */
    public static String byte2hex(byte b){

        String hs = "";
        // Masking with 0xFF turns the signed byte into 0..255 before formatting, so -1 prints as
        // "FF" rather than a sign-extended "ffffffff".
        String stmp = (Integer.toHexString(b & 0XFF));
        // Single hex digits get a leading zero so every byte logs as two characters, e.g. 5
        // becomes "05".
        if (stmp.length() == 1) hs = hs + "0" + stmp;
        else hs = hs + stmp;
        return (hs.toUpperCase());
    }
    //設定 iBeacon 設定Timer
    public static void setiBeaconADVTimerSensingResistors(UartService uartService){
        // Takes no parameters; the packet is 0xAA, 0x01, 0x48 followed by thirteen zero bytes.
        byte[] txValue1 = new byte[16];
        txValue1[0]=(byte)0xAA;
        txValue1[1]=0x01;
        txValue1[2]=(byte)0x48;
        txValue1[3]=(byte)0x00;
        txValue1[4]=(byte)0x00;
        txValue1[5]=(byte)0x00;
        txValue1[6]=(byte)0x00;
        txValue1[7]=(byte)0x00;
        txValue1[8]=(byte)0x00;
        txValue1[9]=(byte)0x00;
        txValue1[10]=(byte)0x00;
        txValue1[11]=(byte)0x00;
        txValue1[12]=(byte)0x00;
        txValue1[13]=(byte)0x00;
        txValue1[14]=(byte)0x00;
        txValue1[15]=(byte)0x00;
        //Log each byte of the packet
        for (int w = 0; w < 16; w++)
        {
            Log.i(TAG, byte2hex(txValue1[w]));
        }
        try {
            uartService.writeRXCharacteristic(txValue1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setsampling(UartService uartService,byte channel){
        byte[] txValue1 = new byte[16];
        txValue1[0]=(byte)0xAA;
        txValue1[1]=0x03;
        txValue1[2]=(byte)0x40;
        txValue1[3]=(byte)0x0D;
        // channel goes to byte 4 unchanged after the 0x40 0x0D command bytes.
        txValue1[4]=channel;
        txValue1[5]=(byte)0x00;
        txValue1[6]=(byte)0x00;
        txValue1[7]=(byte)0x00;
        txValue1[8]=(byte)0x00;
        txValue1[9]=(byte)0x00;
        txValue1[10]=(byte)0x00;
        txValue1[11]=(byte)0x00;
        txValue1[12]=(byte)0x00;
        txValue1[13]=(byte)0x00;
        txValue1[14]=(byte)0x00;
        txValue1[15]=(byte)0x00;
        //Log each byte of the packet
        for (int w = 0; w < 16; w++)
        {
            Log.i(TAG, byte2hex(txValue1[w]));
        }
        try {
            uartService.writeRXCharacteristic(txValue1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //read Device time
    public static void readiBeaconDeviceTimeAndUUID(UartService uartService){
        // Sends 0x44 at byte 2 and 0x0D at byte 3; this method only sends the request and returns
        // nothing.
        byte[] txValue1 = new byte[16];
        txValue1[0]=(byte)0xAA;
        txValue1[1]=0x01;
        txValue1[2]=(byte)0x44;
        txValue1[3]=(byte)0x0D;
        txValue1[4]=(byte)0x00;
        txValue1[5]=(byte)0x00;
        txValue1[6]=(byte)0x00;
        txValue1[7]=(byte)0x00;
        txValue1[8]=(byte)0x00;
        txValue1[9]=(byte)0x00;
        txValue1[10]=(byte)0x00;
        txValue1[11]=(byte)0x00;
        txValue1[12]=(byte)0x00;
        txValue1[13]=(byte)0x00;
        txValue1[14]=(byte)0x00;
        txValue1[15]=(byte)0x00;
        //Log each byte of the packet
        for (int w = 0; w < 16; w++)
        {
            Log.i(TAG, byte2hex(txValue1[w]));
        }
        try {
            uartService.writeRXCharacteristic(txValue1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //設定 iBeacon 模式
    public static void setbeaconMode(UartService myUartService,byte shock_mode,byte value){
        // Same command as setiBeaconShock, but both parameters are bytes placed as given, so
        // nothing is truncated here.
        byte[] txValue1 = new byte[16];
        txValue1[0]=(byte)0xAA;
        txValue1[1]=0x04;
        txValue1[2]=(byte)0x40;
        txValue1[3]=(byte)0x09;
        txValue1[4]=shock_mode;
        txValue1[5]=value;
        txValue1[6]=(byte)0x00;
        txValue1[7]=(byte)0x00;
        txValue1[8]=(byte)0x00;
        txValue1[9]=(byte)0x00;
        txValue1[10]=(byte)0x00;
        txValue1[11]=(byte)0x00;
        txValue1[12]=(byte)0x00;
        txValue1[13]=(byte)0x00;
        txValue1[14]=(byte)0x00;
        txValue1[15]=(byte)0x00;
        //Log each byte of the packet
        for (int w = 0; w < 16; w++)
        {
            Log.i(TAG, byte2hex(txValue1[w]));
        }
        try {
            myUartService.writeRXCharacteristic(txValue1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //設定 iBeacon 模式 (int 參數)
    public static void setbeaconMode10(UartService myUartService,int shock_mode,int value){
        // Both ints keep only their lowest byte, e.g. shock_mode 1 and value 300 (0x12C) send 0x01
        // and 0x2C.
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.putInt(shock_mode);
        byte[] result = buffer.array();

        ByteBuffer buffer2 = ByteBuffer.allocate(4);
        buffer2.putInt(value);
        byte[] result2 = buffer2.array();
        byte[] txValue1 = new byte[16];
        txValue1[0] = (byte) 0xAA;
        txValue1[1] = 0x04;
        txValue1[2] = (byte) 0x40;
        txValue1[3] = (byte) 0x09;
        txValue1[4] = result[3];
        txValue1[5] = result2[3];
        txValue1[6] = (byte) 0x00;
        txValue1[7] = (byte) 0x00;
        txValue1[8] = (byte) 0x00;
        txValue1[9] = (byte) 0x00;
        txValue1[10] = (byte) 0x00;
        txValue1[11] = (byte) 0x00;
        txValue1[12] = (byte) 0x00;
        txValue1[13] = (byte) 0x00;
        txValue1[14] = (byte) 0x00;
        txValue1[15] = (byte) 0x00;
        //Log each byte of the packet
        for (int w = 0; w < 16; w++) {
            Log.i(TAG, byte2hex(txValue1[w]));
        }
        try {
            myUartService.writeRXCharacteristic(txValue1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //設定 RF tag ID (0x12)
    public static void setRFtagID12h(UartService uartService,String tag_UUID_high,String tag_UUID_low,String Major,int Minor,int battery_status,int flash_light,String wod_mode){
        // Integer.parseInt throws NumberFormatException for non-numeric or out-of-range strings,
        // and it runs before the try block, so such input reaches the caller and nothing is sent.
        ByteBuffer buffer_1 = ByteBuffer.allocate(4);
        buffer_1.putInt(Integer.parseInt(tag_UUID_high));
        byte[] result_1 = buffer_1.array();

        ByteBuffer buffer_2 = ByteBuffer.allocate(4);
        buffer_2.putInt(Integer.parseInt(tag_UUID_low));
        byte[] result_2 = buffer_2.array();

        ByteBuffer buffer_3 = ByteBuffer.allocate(4);
        buffer_3.putInt(Integer.parseInt(Major));
        byte[] result_3 = buffer_3.array();

        ByteBuffer buffer_4= ByteBuffer.allocate(4);
        buffer_4.putInt(Minor);
        byte[] result_4 = buffer_4.array();

        ByteBuffer buffer_5= ByteBuffer.allocate(4);
        buffer_5.putInt(battery_status);
        byte[] result_5 = buffer_5.array();

        ByteBuffer buffer_6= ByteBuffer.allocate(4);
        buffer_6.putInt(flash_light);
        byte[] result_6 = buffer_6.array();

        ByteBuffer buffer_7= ByteBuffer.allocate(4);
        buffer_7.putInt(Integer.parseInt(wod_mode));
        byte[] result_7 = buffer_7.array();
        byte[] txValue1 = new byte[16];
        txValue1[0] = (byte) 0xAA;
        // Byte 2 is 0x12 with no 0x40 prefix, so the payload starts at byte 3, one byte earlier
        // than in the 0x40 commands.
        txValue1[1] = 0x0C;
        txValue1[2] = (byte) 0x12;
        // The high UUID keeps its three low bytes in order: "1193046" (0x123456) fills bytes 3–5
        // with 0x12, 0x34, 0x56.
        txValue1[3] = result_1[1];
        txValue1[4] = result_1[2];
        txValue1[5] = result_1[3];
        // The low UUID, Major, Minor and wod_mode each give only their lowest byte.
        txValue1[6] = result_2[3];
        txValue1[7] = result_3[3];
        txValue1[8] = result_4[3];
        // battery_status and flash_light keep two bytes each, high byte first, in bytes 9–10 and
        // 11–12.
        txValue1[9] = result_5[2];
        txValue1[10] = result_5[3];
        txValue1[11] = result_6[2];
        txValue1[12] = result_6[3];
        txValue1[13] = result_7[3];
        txValue1[14] = (byte) 0x00;
        txValue1[15] = (byte) 0x00;

        //Log each byte of the packet
        for (int w = 0; w < 16; w++) {
            Log.i(TAG, byte2hex(txValue1[w]));
        }
        try {
            uartService.writeRXCharacteristic(txValue1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //讀取韌體版本
    public static void readFirmwareVersion(UartService myUartService) {
        byte[] txValue1 = new byte[16];
        // Only bytes 0 and 1 are non-zero (0xAA, 0x01); byte 2 is 0x00, unlike every other command
        // here.
        txValue1[0] = (byte) 0xAA;
        txValue1[1] = 0x01;
        txValue1[2] = (byte) 0x00;
        txValue1[3] = (byte) 0x00;
        txValue1[4] = (byte) 0x00;
        txValue1[5] = (byte) 0x00;
        txValue1[6] = (byte) 0x00;
        txValue1[7] = (byte) 0x00;
        txValue1[8] = (byte) 0x00;
        txValue1[9] = (byte) 0x00;
        txValue1[10] = (byte) 0x00;
        txValue1[11] = (byte) 0x00;
        txValue1[12] = (byte) 0x00;
        txValue1[13] = (byte) 0x00;
        txValue1[14] = (byte) 0x00;
        txValue1[15] = (byte) 0x00;
        //Log each byte of the packet
        for (int w = 0; w < 16; w++) {
            Log.i(TAG, byte2hex(txValue1[w]));
        }
        try {
            myUartService.writeRXCharacteristic(txValue1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
