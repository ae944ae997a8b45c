package com.talmetix.ips.beacon.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * A device, not project code: one BLE tag played on Robolectric's Bluetooth shadows.
 * <p>
 * It advertises its scan record under its name and address to the scans the app has running (the
 * adapter's LeScanCallbacks and the LE scanner's ScanCallbacks). It accepts a GATT connection and
 * offers service fff0 (fff1 takes command frames, fff3 holds the reply of the last read command,
 * fff5 the battery as {@code FA 03 hi lo} in mV) and the Nordic UART service (frames written to
 * RX are kept). Command frames are {@code AA len code address.. data..}; the address is the tag's
 * major and minor (iBeacon) or its tag and group IDs (iToudai), and a frame for another address is
 * ignored. Its state starts from its own advertisement (protocol, IDs, battery) and is changed by
 * the set commands; the read commands answer from it. Its advertisement stays the one it was given.
 */
public final class TagStandIn {

    private static final UUID SERVICE = uuid16(0xfff0);
    private static final UUID COMMAND = uuid16(0xfff1);
    private static final UUID REPLY = uuid16(0xfff3);
    private static final UUID BATTERY = uuid16(0xfff5);
    private static final UUID CCC = uuid16(0x2902);
    private static final UUID UART = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID UART_RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID UART_TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /** Firmware 13: the app reads the version byte's hex digits as a decimal number. */
    private static final int VERSION = 0x13;

    private static final Map<String, TagStandIn> TAGS = new HashMap<>();

    public final String name;
    public final String address;
    public final byte[] scanRecord;
    /** Signal strength its advertisements arrive at; changes as the phone moves. */
    public int rssi;

    /** Protocol: true while it is an iBeacon, false while an iToudai tag. */
    public boolean iBeacon;
    /** iBeacon address and identity. */
    public int major, minor;
    public final byte[] uuid = new byte[16];
    /** iToudai address: three bytes each. */
    public int tagId, groupId;
    public int batteryMv;
    /** Set by the commands; -1 until set. */
    public int power = -1, advUnits = -1, conRate = -1, password = -1;
    public boolean timerOn;
    public int clock, timerStart, timerEnd;
    public int shockSwitch, shockState, shockTime;
    /** Frames written to fff1 and to the UART RX characteristic, as upper-case hex. */
    public final List<String> frames = new ArrayList<>();
    public final List<String> uartFrames = new ArrayList<>();

    private BluetoothGattCharacteristic reply;

    private TagStandIn(String name, String address, byte[] scanRecord, int rssi) {
        this.name = name;
        this.address = address;
        this.scanRecord = scanRecord;
        this.rssi = rssi;
        readOwnAdvertisement();
    }

    /** A tag with this advertisement; the adapter's getRemoteDevice(address) gives it by name. */
    public static TagStandIn tag(String name, String address, byte[] scanRecord, int rssi) {
        TagStandIn tag = new TagStandIn(name, address, scanRecord.clone(), rssi);
        ShadowBluetoothDevice device = shadowOf(tag.device());
        device.setName(name);
        device.setGattConnectionInterceptor(tag::accept);
        TAGS.put(address, tag);
        return tag;
    }

    /** The tag that has this address, or null. */
    public static TagStandIn at(String address) {
        return TAGS.get(address);
    }

    /** Forgets all tags (between tests). */
    public static void reset() {
        TAGS.clear();
    }

    private static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /** The device as the adapter gives it. */
    public BluetoothDevice device() {
        return adapter().getRemoteDevice(address);
    }

    /**
     * Sends one advertisement to every scan running now, on the calling thread. Each carries a new
     * device object for the address, with its name, as a phone's Bluetooth stack hands it; the app
     * connects through the adapter's device for the address.
     */
    public void advertise() {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter()).getLeScanCallbacks())) {
            callback.onLeScan(device, rssi, scanRecord.clone());
        }
        if (adapter().getBluetoothLeScanner() == null) return;
        ShadowBluetoothLeScanner scanner = shadowOf(adapter().getBluetoothLeScanner());
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(scanRecord.clone()), rssi,
                SystemClock.elapsedRealtimeNanos());
        // a phone refuses a second start of a running scan, so each callback hears it once
        Set<ScanCallback> heard = new HashSet<>();
        for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(scanner.getActiveScans())) {
            ScanCallback callback = scan.scanCallback();
            if (callback == null || !heard.add(callback) || !passes(scan.scanFilters(), result)) continue;
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    private static boolean passes(List<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty()) return true;
        for (ScanFilter filter : filters) {
            if (filter.matches(result)) return true;
        }
        return false;
    }

    // ---- its own advertisement ----

    /** The manufacturer structures (type byte and data) joined, as the tag lays them out. */
    private void readOwnAdvertisement() {
        ByteArrayOutputStream m = new ByteArrayOutputStream();
        for (int i = 0; i < scanRecord.length && scanRecord[i] > 0; i += scanRecord[i] + 1) {
            if (i + 1 < scanRecord.length && scanRecord[i + 1] == (byte) 0xFF) {
                m.write(scanRecord, i + 1, Math.min(scanRecord[i], scanRecord.length - i - 1));
            }
        }
        byte[] d = m.toByteArray();
        if (starts(d, 0xFF, 0x4C, 0x00, 0x02, 0x15) && d.length >= 25) {
            iBeacon = true;
            System.arraycopy(d, 5, uuid, 0, 16);
            major = number(d, 21, 2);
            minor = number(d, 23, 2);
            if (d.length >= 31 && (d[26] & 0xFF) == 0xFF && (d[27] & 0xFF) == 0xFA) batteryMv = number(d, 29, 2);
        } else if (starts(d, 0xFF, 0x66, 0x13, 0x43, 0x03) && d.length >= 11) {
            tagId = number(d, 5, 3);
            groupId = number(d, 8, 3);
            if (d.length >= 22) batteryMv = (d[21] & 0xFF) << 8 | (d[20] & 0xFF);
        }
    }

    private static boolean starts(byte[] d, int... prefix) {
        if (d.length < prefix.length) return false;
        for (int i = 0; i < prefix.length; i++) {
            if ((d[i] & 0xFF) != prefix[i]) return false;
        }
        return true;
    }

    // ---- GATT ----

    /** Called when the app opens GATT to this device: the link comes up a moment later. */
    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.setGattCallback(new Link(shadow.getGattCallback()));
        BluetoothGattService fff0 = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        fff0.addCharacteristic(characteristic(COMMAND, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE));
        reply = characteristic(REPLY, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        reply.addDescriptor(new BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        fff0.addCharacteristic(reply);
        BluetoothGattCharacteristic battery = characteristic(BATTERY, BluetoothGattCharacteristic.PROPERTY_READ);
        battery.setValue(new byte[]{(byte) 0xFA, 0x03, (byte) (batteryMv >> 8), (byte) batteryMv});
        fff0.addCharacteristic(battery);
        BluetoothGattService uart = new BluetoothGattService(UART, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        uart.addCharacteristic(characteristic(UART_RX, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE));
        BluetoothGattCharacteristic tx = characteristic(UART_TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        tx.addDescriptor(new BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        uart.addCharacteristic(tx);
        shadow.addDiscoverableService(fff0);
        shadow.addDiscoverableService(uart);
        shadow.allowCharacteristicNotification(reply);
        shadow.allowCharacteristicNotification(tx);
        // The phone pairs with the tag when it connects; unpairing removes that bond.
        shadowOf(device()).setCreatedBond(true);
        shadowOf(device()).setBondState(BluetoothDevice.BOND_BONDED);
        new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(address));
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        return new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
    }

    /** The air between the app's GATT callback and the tag: writes reach the tag first. */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue();
            if (COMMAND.equals(c.getUuid())) {
                frames.add(hex(value));
                command(value);
            } else if (UART_RX.equals(c.getUuid())) {
                uartFrames.add(hex(value));
            }
            app.onCharacteristicWrite(gatt, c, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value, int status) {
            app.onCharacteristicRead(gatt, c, value, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(gatt, c, status);
        }
    }

    // ---- the command frames ----

    private void command(byte[] f) {
        if (f == null || f.length < 7 || (f[0] & 0xFF) != 0xAA) return;
        int code = f[2] & 0xFF;
        // Data starts after the address: 4 bytes (major, minor) or 6 (tag ID, group ID).
        int at;
        byte[] address;
        if (iBeacon) {
            if (number(f, 3, 2) != major || number(f, 5, 2) != minor) return;
            at = 7;
            address = new byte[]{(byte) (major >> 8), (byte) major, (byte) (minor >> 8), (byte) minor};
        } else {
            if (f.length < 9 || number(f, 3, 3) != tagId || number(f, 6, 3) != groupId) return;
            at = 9;
            address = new byte[]{(byte) (tagId >> 16), (byte) (tagId >> 8), (byte) tagId,
                    (byte) (groupId >> 16), (byte) (groupId >> 8), (byte) groupId};
        }
        switch (code) {
            case 0x10:
                if (iBeacon) {
                    for (int i = 0; i < 8; i++) uuid[15 - i] = f[at + i];
                } else {
                    tagId = number(f, at, 3);
                    groupId = number(f, at + 3, 3);
                }
                break;
            case 0x11:
                if (iBeacon) for (int i = 0; i < 8; i++) uuid[7 - i] = f[at + i];
                break;
            case 0x12:
                power = f[at] & 0xFF;
                break;
            case 0x13:
                if (iBeacon) major = number(f, at, 2);
                break;
            case 0x14:
                if (iBeacon) minor = number(f, at, 2);
                break;
            case 0x20:
                int value = number(f, at + 1, 3);
                switch (f[at]) {
                    case 0x00: clock = value; timerOn = true; break;
                    case 0x01: timerStart = value; break;
                    case 0x02: timerEnd = value; break;
                    case 0x03: timerOn = false; break;
                }
                break;
            case 0x22:
                answer(iBeacon ? 0x0C : 0x0E, 0x23, address, timerOn ? 1 : 0,
                        timerStart >> 16, timerStart >> 8, timerStart, timerEnd >> 16, timerEnd >> 8, timerEnd);
                break;
            case 0x24:
                answer(iBeacon ? 0x0B : 0x0D, 0x25, address, shockSwitch, shockState,
                        shockTime >> 8, shockTime, 0x01, VERSION);
                break;
            case 0x50:
                password = number(f, at, 3);
                break;
            case 0x60:
                advUnits = number(f, at, 2);
                break;
            case 0x70:
                // to the other protocol (the data byte names the one it leaves: 00 iBeacon, FF iToudai)
                iBeacon = !iBeacon;
                break;
            case 0x80:
                shockSwitch = f[at] & 0xFF;
                shockState = f[at + 1] & 0xFF;
                shockTime = number(f, at + 2, 2);
                break;
            case 0xA0:
                conRate = f[at] & 0xFF;
                break;
        }
    }

    /** Puts a reply frame {@code 66 len code address.. data..} in fff3 for the app to read. */
    private void answer(int length, int code, byte[] address, int... data) {
        byte[] r = new byte[3 + address.length + data.length];
        r[0] = 0x66;
        r[1] = (byte) length;
        r[2] = (byte) code;
        System.arraycopy(address, 0, r, 3, address.length);
        for (int i = 0; i < data.length; i++) r[3 + address.length + i] = (byte) data[i];
        reply.setValue(r);
    }

    private static int number(byte[] b, int from, int count) {
        int n = 0;
        for (int i = 0; i < count; i++) n = n << 8 | (b[from + i] & 0xFF);
        return n;
    }

    public static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) s.append(s.length() > 0 ? " " : "").append(String.format(Locale.US, "%02X", b & 0xFF));
        return s.toString();
    }

    private static UUID uuid16(int n) {
        return UUID.fromString(String.format(Locale.US, "%08x-0000-1000-8000-00805f9b34fb", n));
    }
}
