package com.talmetix.ips.beacon.Tool;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Keeps one GATT connection to a tag and reports its events as local broadcasts.
 */
@SuppressWarnings("deprecation")
public class BluetoothLeService extends Service {
    private static final String TAG = "BluetoothLeService";

    public static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    public static final String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";

    private static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID COMMAND_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID REPLY_UUID = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
    private static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final UUID mNotifyServiceUuid;
    private final UUID mNotifyCharacteristicUuid;
    private final IBinder mBinder = new LocalBinder();
    private BluetoothAdapter mBluetoothAdapter;
    private String mBluetoothDeviceAddress;
    private BluetoothGatt mBluetoothGatt;
    private boolean mServicesPending;

    public BluetoothLeService() {
        this(SERVICE_UUID, REPLY_UUID);
    }

    /** The given characteristic gets its notifications turned on after each discovery. */
    protected BluetoothLeService(UUID notifyService, UUID notifyCharacteristic) {
        mNotifyServiceUuid = notifyService;
        mNotifyCharacteristicUuid = notifyCharacteristic;
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastUpdate(ACTION_GATT_CONNECTED);
                Log.i(TAG, "Connected, starting service discovery: " + gatt.discoverServices());
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                synchronized (BluetoothLeService.this) {
                    mServicesPending = false;
                }
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.w(TAG, "onServicesDiscovered status " + status);
                return;
            }
            synchronized (BluetoothLeService.this) {
                mServicesPending = true;
            }
            // The broadcast waits for the CCC write, so that callers' first request does not
            // find the connection busy.
            if (!enableNotification(gatt, getCharacteristic(gatt, mNotifyServiceUuid, mNotifyCharacteristicUuid), true)) {
                servicesReady();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            servicesReady();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastData(characteristic.getValue());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            broadcastData(characteristic.getValue());
        }
    };

    private synchronized void servicesReady() {
        if (mServicesPending) {
            mServicesPending = false;
            broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
        }
    }

    private void broadcastUpdate(String action) {
        sendBroadcast(new Intent(action).setPackage(getPackageName()));
    }

    /** EXTRA_DATA is the bytes as upper-case hex pairs joined by single spaces, e.g. "66 0D 25". */
    private void broadcastData(byte[] data) {
        StringBuilder hex = new StringBuilder();
        if (data != null) {
            for (byte b : data) {
                if (hex.length() > 0) {
                    hex.append(' ');
                }
                hex.append(String.format(Locale.US, "%02X", b & 0xFF));
            }
        }
        Intent intent = new Intent(ACTION_DATA_AVAILABLE).setPackage(getPackageName());
        intent.putExtra(EXTRA_DATA, hex.toString());
        sendBroadcast(intent);
    }

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        close();
        return super.onUnbind(intent);
    }

    /** Returns false when the device has no Bluetooth adapter. */
    public boolean initialize() {
        if (mBluetoothAdapter == null) {
            BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager == null) {
                Log.e(TAG, "Unable to get BluetoothManager");
                return false;
            }
            mBluetoothAdapter = manager.getAdapter();
        }
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to get BluetoothAdapter");
            return false;
        }
        return true;
    }

    /** Reuses the open connection when the address is the same; the result comes as a broadcast. */
    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            Log.w(TAG, "Adapter not initialized or no address");
            return false;
        }
        if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
            return mBluetoothGatt.connect();
        }
        BluetoothDevice device;
        try {
            device = mBluetoothAdapter.getRemoteDevice(address);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Bad address " + address);
            return false;
        }
        close();
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        if (mBluetoothGatt == null) {
            return false;
        }
        mBluetoothDeviceAddress = address;
        return true;
    }

    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /** Null until a connection has been opened. */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (mBluetoothGatt == null) {
            return null;
        }
        return mBluetoothGatt.getServices();
    }

    /** Writes a command to fff1. */
    public boolean writeCharacteristic(byte[] value) {
        return write(SERVICE_UUID, COMMAND_UUID, value);
    }

    /** Reads the reply characteristic fff3. */
    public boolean readCharacteristic() {
        return readCharacteristic(REPLY_UUID);
    }

    /** Reads a characteristic of service fff0, e.g. fff5 for the battery. */
    public boolean readCharacteristic(UUID characteristic) {
        return readCharacteristic(getCharacteristic(mBluetoothGatt, SERVICE_UUID, characteristic));
    }

    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothGatt == null || characteristic == null) {
            return false;
        }
        return mBluetoothGatt.readCharacteristic(characteristic);
    }

    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        return enableNotification(mBluetoothGatt, characteristic, enabled);
    }

    protected boolean write(UUID service, UUID characteristic, byte[] value) {
        BluetoothGattCharacteristic c = getCharacteristic(mBluetoothGatt, service, characteristic);
        if (c == null) {
            Log.w(TAG, "Characteristic " + characteristic + " not found");
            return false;
        }
        c.setValue(value);
        return mBluetoothGatt.writeCharacteristic(c);
    }

    private static BluetoothGattCharacteristic getCharacteristic(BluetoothGatt gatt, UUID service, UUID characteristic) {
        if (gatt == null) {
            return null;
        }
        BluetoothGattService s = gatt.getService(service);
        return s == null ? null : s.getCharacteristic(characteristic);
    }

    /** Returns true only when a CCC descriptor write was started. */
    private static boolean enableNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (gatt == null || characteristic == null) {
            return false;
        }
        gatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCC_UUID);
        if (descriptor == null) {
            return false;
        }
        descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        return gatt.writeDescriptor(descriptor);
    }
}
