package com.talmetix.ips.beacon.bluetoothlegatt;

import android.app.Activity;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetix.ips.beacon.ITbluetoothlegatt.BeaconSettingActivity;
import com.talmetix.ips.beacon.Main.WelcomeMainActivity;

import java.math.BigDecimal;
import java.util.ArrayList;

/** The scan list of a user who is not in IT mode: the registered devices in range, by name. */
public class DeviceScanActivity extends ListActivity {

	private static final int REQUEST_ENABLE_BT = 1;
	private LeDeviceListAdapter mLeDeviceListAdapter;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothLeScanner mLEScanner;

	private int listBackGround = Color.parseColor("#3D7878");
	private int actionBar = Color.parseColor("#33B5E5"); // 藍色

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setBackgroundDrawable(new ColorDrawable(actionBar));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT)
					.show();
			finish();
		}
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, R.string.error_bluetooth_not_supported,
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		mLeDeviceListAdapter = new LeDeviceListAdapter();
		setListAdapter(mLeDeviceListAdapter);
		getListView().setBackgroundColor(listBackGround);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.scan_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_setting:
			startActivity(new Intent(this, BeaconSettingActivity.class));
			break;
		case R.id.menu_login:
			startActivity(new Intent(this, LoginMainController.class));
			break;
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		} else {
			mLEScanner = mBluetoothAdapter.getBluetoothLeScanner();
			ScanSettings settings = new ScanSettings.Builder()
					.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
			mLEScanner.startScan(new ArrayList<ScanFilter>(), settings, mScanCallback);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// No scan can run without Bluetooth, so this screen closes.
		if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
			finish();
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mLEScanner != null)
			mLEScanner.stopScan(mScanCallback);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Device device = WelcomeMainActivity.ADDRESSMAP.get(mLeDeviceListAdapter.getItem(position));
		if (device != null)
			startActivity(new Intent(Intent.ACTION_VIEW, device.getUri()));
	}

	// Only devices registered in the cloud list are shown; each keeps its latest rssi and distance.
	private ScanCallback mScanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			BluetoothDevice btDevice = result.getDevice();
			Device device = WelcomeMainActivity.ADDRESSMAP.get(btDevice.getAddress());
			if (device == null)
				return;
			device.setDistance(calculateAccuracy(result.getRssi()));
			device.setRssi(result.getRssi());
			mLeDeviceListAdapter.addDevice(btDevice.getAddress());
			mLeDeviceListAdapter.notifyDataSetChanged();
		}
	};

	/** Same estimate as the IT scan: -59 dBm is 1 m, each 20 dB more ten times as far. */
	public double calculateAccuracy(int rssi) {
		double ratio = (Math.abs(rssi) - 59) / (10 * 2.0);
		return Math.pow(10, ratio);
	}

	// Adapter for the addresses of the registered devices found through scanning.
	private class LeDeviceListAdapter extends BaseAdapter {
		private ArrayList<String> mAddresses = new ArrayList<String>();
		private LayoutInflater mInflator = getLayoutInflater();

		public void addDevice(String address) {
			if (!mAddresses.contains(address))
				mAddresses.add(address);
		}

		@Override
		public int getCount() {
			return mAddresses.size();
		}

		@Override
		public String getItem(int i) {
			return mAddresses.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			if (view == null) {
				view = mInflator.inflate(R.layout.listitem_device, null);
				int[] texts = {R.id.device_name, R.id.device_address, R.id.largetext, R.id.dbmtext, R.id.distancetext};
				for (int id : texts)
					((TextView) view.findViewById(id)).setTextColor(Color.WHITE);
			}
			String address = mAddresses.get(i);
			Device device = WelcomeMainActivity.ADDRESSMAP.get(address);
			((TextView) view.findViewById(R.id.device_name)).setText(device.getNum());
			((TextView) view.findViewById(R.id.device_address)).setText(address);
			((TextView) view.findViewById(R.id.largetext)).setText(String.valueOf(device.getRssi()));
			((TextView) view.findViewById(R.id.dbmtext)).setText("dBm");
			double distanceNum = new BigDecimal(device.getDistance()).setScale(1,
					BigDecimal.ROUND_HALF_UP).doubleValue();
			((TextView) view.findViewById(R.id.distancetext)).setText(distanceNum + "M");
			return view;
		}
	}
}
