package com.talmetix.ips.beacon.bluetoothlegatt;

import android.app.ListActivity;

public class DeviceScanActivity extends ListActivity {
}
