package com.talmetix.ips.beacon.Tool;

import android.util.Log;

import java.util.UUID;

/**
 * The same connection as BluetoothLeService, talking to the Nordic UART service: frames go to
 * RX, replies come as TX notifications (ACTION_DATA_AVAILABLE).
 */
public class UartService extends BluetoothLeService {
    private static final String TAG = "nRFUART";

    private static final UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    public UartService() {
        super(RX_SERVICE_UUID, TX_CHAR_UUID);
    }

    public boolean writeRXCharacteristic(byte[] value) {
        boolean status = write(RX_SERVICE_UUID, RX_CHAR_UUID, value);
        Log.d(TAG, "write RX characteristic, status=" + status);
        return status;
    }
}
