/*
 * Lists nearby Bluetooth LE devices and decodes fields from their advertisements into each row.
 * onResume starts scanning, through the legacy adapter callback before Lollipop and through
 * BluetoothLeScanner from Lollipop on, and onPause stops it. Every result first refreshes RSSI and
 * distance for entries already in WelcomeMainActivity.ADDRESSMAP and BeaconDataMap. A new thread
 * then walks the advertisement's length-prefixed structures and posts addDevice to the UI thread;
 * on the Lollipop path that thread also stores the bytes in the static maps keyed by MAC.
 * LeDeviceListAdapter admits devices by name and stored header bytes, getView decodes the same
 * maps for each row, and tapping a row opens DeviceControlActivity.
 */
package com.talmetix.ips.beacon.ITbluetoothlegatt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetix.ips.beacon.BeaconData;
import com.talmetix.ips.beacon.Main.AnswerActivity;
import com.talmetix.ips.beacon.Main.HelpActivity;
import com.talmetix.ips.beacon.Main.SpecActivity;
import com.talmetix.ips.beacon.Main.WelcomeMainActivity;
import com.talmetix.ips.beacon.Pbluetoothlegatt.DeviceControlActivity;
import com.talmetix.ips.beacon.R;
import com.talmetix.ips.beacon.SDk.AKRiBeacon;
import com.talmetix.ips.beacon.SDk.ARKiBeaconService;
import com.talmetix.ips.beacon.SQLite.DBPLineSetting;
import com.talmetix.ips.beacon.Tool.BluetoothLeService;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceScanActivity extends ListActivity {

	/**
	 * Request code for the enable-Bluetooth prompt. onActivityResult finishes the activity when
	 * this request comes back canceled.
	 */
	private static final int REQUEST_ENABLE_BT = 1;
	private static final long SCAN_PERIOD = 10000;
	/**
	 * Created in onCreate and set as the list adapter. Scan threads in this class reach it only
	 * through runOnUiThread, so its device list is changed on the UI thread.
	 */
	public static LeDeviceListAdapter mLeDeviceListAdapter;

	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothLeService mBluetoothLeService;
	private String mBluetoothDeviceAddress;
	/**
	 * Set once by connectToDevice and not cleared in this class, so a later connectToDevice call
	 * does nothing.
	 */
	private BluetoothGatt mGatt;
	// Characteristic
	private UUID UUID_GATT_Service = UUID
			.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	private UUID UUID_GATT_Characteristic1 = UUID
			.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	private UUID UUID_GATT_Characteristic3 = UUID
			.fromString("0000fff3-0000-1000-8000-00805f9b34fb");

	/**
	 * True while a scan runs. scanLeDevice sets it and onCreateOptionsMenu reads it to show either
	 * the scan item or the stop item. Row taps clear it after stopping the legacy scan.
	 */
	private boolean mScanning;
	private boolean mConnected = false;
	private Handler mHandler;
	private static final String Tag = "DeviceScanActivity";
	private ExecutorService executor;
	/**
	 * onListItemClick has its own routing for USER_TYPE_PRODUCE and USER_TYPE_IICARDP. Every other
	 * value, including USER_TYPE_GENERAL, USER_TYPE_AKR and USER_TYPE_VIVOTEK, takes the general
	 * branch.
	 */
	public static final int USER_TYPE_GENERAL = 2;
	public static final int USER_TYPE_AKR = 1;
	public static final int USER_TYPE_PRODUCE = 3;
	public static final int USER_TYPE_VIVOTEK = 4;
	public static final int USER_TYPE_IICARDP = 5;
	/**
	 * Read from the starting Intent in onCreate and static, so every instance shares it. It
	 * selects the names a row tap handles, whether onResume loads the production settings, and how
	 * near rows are colored.
	 */
	public static int userType;
	public static final String EXTRAS_USER_TYPE = "userType";
	public static final String ISBACKGROUNDSTRING = "isbackground";
	public static final String ISBACKGROUND_FILE_NAME = "/background.xml";
	/**
	 * Set in onCreate: false when background.xml exists in the app's files directory, true when it
	 * does not.
	 */
	public static boolean isbackground;
	/**
	 * These static maps are keyed by MAC address and filled from scan worker threads. They hold
	 * raw records, filtered 0xFF/0x03 structures as bytes and as hex strings, and per-device RSSI,
	 * distance and other readings. The maps the worker threads write are synchronized.
	 */
	public static final Map<String, ArrayList<Byte>> TalphaRecordmap = Collections.synchronizedMap(new HashMap<String, ArrayList<Byte>>());
	public static final Map<String, ArrayList<Byte>> ScanRecordmap = Collections.synchronizedMap(new HashMap<String, ArrayList<Byte>>());
	public static final Map<String, ArrayList<String>> ScanRecordHexmap = Collections.synchronizedMap(new HashMap<String, ArrayList<String>>());
	public static final Map<String, BeaconData> BeaconDataMap = Collections.synchronizedMap(new HashMap<String, BeaconData>());
	public static final HashMap<String, ArrayList<Byte>> BeaconDataMap1 = new HashMap<String, ArrayList<Byte>>();
	public static final Map<String, ArrayList<Byte>> LINERecordmap = Collections.synchronizedMap(new HashMap<String, ArrayList<Byte>>());
	/**
	 * Shared parser. The scan thread takes the battery level it returns from getBeaconAdv and
	 * stores it in BeaconDataMap.
	 */
	public static ARKiBeaconService akribeaconService = new ARKiBeaconService();
	/**
	 * onResume replaces the whole list from WelcomeMainActivity's SQLite service on each resume.
	 */
	public static ArrayList<DBPLineSetting> PLineSettingList = new ArrayList<DBPLineSetting>(); // only production users load it

	/**
	 * Used as the row background whenever the rounded distance is above 1.0 m.
	 */
	private int listBackGround = Color.parseColor("#3D7878"); // 一般
	private int listNear = Color.parseColor("#D26900"); // 近端
	private int actionBar = Color.parseColor("#984B4B"); // actionBar背景
	/**
	 * Near-row color for production users when the row's header is in the iBeacon group, that is,
	 * when mode is PROTOCOL_IBEACON.
	 */
	private int akrpbeconColor = Color.parseColor("#FF2D2D");

	int scanCounter;

	/**
	 * Values of mode. getView sets PROTOCOL_IBEACON when the stored record starts with one of
	 * three checked headers and PROTOCOL_ITOUDAI otherwise, then uses it in the same call to
	 * choose the near color.
	 */
	private final int PROTOCOL_IBEACON = 0;
	private final int PROTOCOL_ITOUDAI = 255;

	/**
	 * Loaded in onCreate with one stream slot and the sound1 resource; the returned id is kept in
	 * sound1ID.
	 */
	private SoundPool soundpool;
	/**
	 * Holds the protocol of the row getView is building. It is written and read within one getView
	 * call on the UI thread, so it carries no meaning from one row to the next.
	 */
	private int mode;
	private double distance;
	private int sound1ID;

	private long lastMillis;
	/**
	 * Set in onResume from Lollipop on, together with settings and filters. scanLeDevice uses all
	 * three, so that path needs an earlier onResume with Bluetooth enabled.
	 */
	private BluetoothLeScanner mLEScanner;
	private ScanSettings settings;
	private List<ScanFilter> filters;

	/**
	 * Model names are compared with BluetoothDevice.getName() by exact match in addDevice,
	 * onListItemClick and the name display of getView, and by equalsIgnoreCase in the decoding
	 * branches of getView.
	 */
	private String Min_825 = "CAD-825";
	private String HT_825 = "HT-825";
	private String HTA_iiCard = "HTA-825";
	private String WTG_iiCard = "WTG-825";
	private String WHT_iiCard = "WHT-825H";
	private String WHT_825P = "WHT-825P";
	private String LINE_iiCard = "LINE-825";

	/**
	 * Sets up the UI, the sound and the Bluetooth adapter but does not scan; scanning starts in
	 * onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		executor = Executors.newSingleThreadExecutor();
		// The starting Intent must carry extras, since getExtras() is dereferenced directly. A
		// bundle without the userType key yields 0, which matches none of the USER_TYPE constants,
		// so the general-user branches apply.
		userType = getIntent().getExtras().getInt(EXTRAS_USER_TYPE);
		this.getActionBar().setBackgroundDrawable(
				new ColorDrawable(actionBar));
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		// Only the file's existence is checked, and only after the adapter check, so an early
		// return leaves isbackground at its previous static value.
		File f = new File(getFilesDir().toString() + ISBACKGROUND_FILE_NAME);
		mHandler = new Handler();
		// One concurrent stream on the system stream. The hardware volume keys are bound to the
		// music stream below.
		soundpool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
		sound1ID = soundpool.load(this, R.raw.sound1, 1);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Use this check to determine whether BLE is supported on the device.
		// Then you can
		// selectively disable BLE-related features.
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT)
					.show();
			finish();
		}

		// Initializes a Bluetooth adapter. For API level 18 and above, get a
		// reference to
		// BluetoothAdapter through BluetoothManager.
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		// Checks if Bluetooth is supported on the device.
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, R.string.error_bluetooth_not_supported,
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// Existence alone decides the flag; the file's contents are not read.
		if (f.exists()) {
			isbackground = false;
		} else {
			isbackground = true;
		}

		// The adapter must exist before onResume starts a scan, because scan callbacks call
		// addDevice on it.
		mLeDeviceListAdapter = new LeDeviceListAdapter();
		setListAdapter(mLeDeviceListAdapter);
		getListView().setTextFilterEnabled(true);
		getListView().setBackgroundColor(listBackGround);

		// Long presses on rows open the context menu built in onCreateContextMenu.
		registerForContextMenu(getListView());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The single item uses Menu.FIRST. onContextItemSelected does not check the id, so any
		// selection opens the registration screen.
		menu.add(0, Menu.FIRST, 0, R.string.register_tag);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The position comes from the long-pressed row and indexes the adapter's current list.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		Intent intent = new Intent(this, RegistryActivity.class);
		intent.putExtra("MAC", mLeDeviceListAdapter.getDevice(info.position).getAddress());
		startActivity(intent);
		return true;
	}

	/**
	 * Rebuilt after each invalidateOptionsMenu call in scanLeDevice, so the visible item flips
	 * between scan and stop with mScanning. Both states attach the progress layout to the refresh
	 * item.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.itscan_menu, menu);
		if (!mScanning) {
			menu.findItem(R.id.menu_stop).setVisible(false);
			menu.findItem(R.id.menu_scan).setVisible(true);
			menu.findItem(R.id.menu_refresh).setActionView(
					R.layout.actionbar_indeterminate_progress);
		} else {
			menu.findItem(R.id.menu_stop).setVisible(true);
			menu.findItem(R.id.menu_scan).setVisible(false);
			menu.findItem(R.id.menu_refresh).setActionView(
					R.layout.actionbar_indeterminate_progress);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every path returns true, including ids with no case here, so no selection is passed on
		// to the superclass.
		switch (item.getItemId()) {
		case R.id.menu_scan:
			// Empties the list and scans again, so devices reappear as their next results arrive.
			mLeDeviceListAdapter.clear();
			scanLeDevice(true);
			break;
		case R.id.menu_stop:
			scanLeDevice(false);
			break;
		case R.id.menu_setting:
			Intent settingintent = new Intent(this, SettingActivity.class);
			startActivity(settingintent);
			break;
		case R.id.menu_guide:
			// Builds the guide dialog from a layout inflated without a parent and fills its title
			// and text from string resources.
			LayoutInflater inflater = LayoutInflater.from(this);
			View viewlayout = inflater.inflate(R.layout.it_setting_guide, null);
			TextView itsetting_guide_title = ((TextView) viewlayout
					.findViewById(R.id.itsetting_guide_title));
			itsetting_guide_title.setText(getResources().getString(
					R.string.ins_guide_title));
			TextView itsetting_guide_text = ((TextView) viewlayout
					.findViewById(R.id.itsetting_guide_instext));
			itsetting_guide_text.setText(getResources().getString(
					R.string.ins_guide));
			new AlertDialog.Builder(DeviceScanActivity.this)
					.setView(viewlayout).show();
			break;
		// The up arrow enabled in onCreate closes this screen.
		case android.R.id.home:
			finish();
			break;
		case R.id.video:
			// Opens the video address with ACTION_VIEW and leaves the choice of app to the system.
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://www.youtube.com/embed/JgSXxWbuEQk"));
			startActivity(intent);
			break;
		case R.id.menu_QA:
			Intent QAIntent = new Intent(this, AnswerActivity.class);
			startActivity(QAIntent);
			break;
		case R.id.menu_help:
			Intent helpintent = new Intent(this, HelpActivity.class);
			startActivity(helpintent);
			break;
		case R.id.menu_spec:
			Intent specintent = new Intent(this, SpecActivity.class);
			startActivity(specintent);
			break;
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Production users get the line settings reloaded from WelcomeMainActivity's SQLite
		// service on each resume.
		if (userType == USER_TYPE_PRODUCE) {
			PLineSettingList = WelcomeMainActivity.sqLitePLineSettingService
					.getAll();
		}

		// Ensures Bluetooth is enabled on the device. If Bluetooth is not
		// currently enabled,
		// fire an intent to display a dialog asking the user to grant
		// permission to enable it.
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mLEScanner = mBluetoothAdapter.getBluetoothLeScanner();
				// With low-latency mode and an empty filter list, no advertising device is
				// filtered out.
				settings = new ScanSettings.Builder()
						.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
						.build();
				filters = new ArrayList<ScanFilter>();
			}
			// Started on every resume without clearing the list, so rows from before the pause
			// stay and are updated by new results.
			scanLeDevice(true);
			Log.e("Resume", "scanLeDevice");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// User chose not to enable Bluetooth.
		if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            finish();
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		// Stops scanning while the screen is hidden. Exceptions are dropped, for example when
		// mLEScanner was never created because Bluetooth was off at the last resume.
		super.onPause();
		try{
			scanLeDevice(false);
		}catch(Exception e){

		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The device comes from the adapter's list at the tapped position. The extras DEVICE_NAME
		// and DEVICE_ADDRESS carry it to the next screen.
		final BluetoothDevice device = mLeDeviceListAdapter.getDevice(position);
		if (device == null)
			return;
		
		// A device with a null name makes the first equals call throw. The catch at the end logs
		// it, and the tap does nothing.
		try{
		// HT-825 and HTA-825 are matched before the shared list. Every branch opens the one tag
		// control screen, DeviceControlActivity.
		if (userType == USER_TYPE_PRODUCE) {
			// 產測
			if (device.getName().equals(HT_825)) {
				final Intent intent = new Intent(this,
						DeviceControlActivity.class);
				intent.putExtra("DEVICE_NAME",
						device.getName());
				intent.putExtra("DEVICE_ADDRESS",
						device.getAddress());
				// Only the legacy callback is stopped here. onPause then runs scanLeDevice(false)
				// as the next activity covers this one.
				if (mScanning) {
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					mScanning = false;
				}
				startActivity(intent);
			} else if (device.getName().equals(HTA_iiCard)) {
				final Intent intent = new Intent(this,
						DeviceControlActivity.class);
				intent.putExtra("DEVICE_NAME",
						device.getName());
				intent.putExtra("DEVICE_ADDRESS",
						device.getAddress());
				if (mScanning) {
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					mScanning = false;
				}
				startActivity(intent);
			} else if (device.getName().equals("IPS_Card")
					|| device.getName().equals("iiCard")
					|| device.getName().equals(Min_825)
					|| device.getName().equals(HT_825)
					|| device.getName().equals(HTA_iiCard)
					|| device.getName().equals(WTG_iiCard)) {
				
				final Intent intent = new Intent(this,
						DeviceControlActivity.class);
				intent.putExtra("DEVICE_NAME",
						device.getName());
				intent.putExtra("DEVICE_ADDRESS",
						device.getAddress());
				if (mScanning) {
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					mScanning = false;
				}
				startActivity(intent);
			}

		} else
			if (userType == USER_TYPE_IICARDP) {
				// Same routing as for production users: only the six listed names open the control
				// screen.
				if (device.getName().equals(HT_825)) {
					final Intent intent = new Intent(this,
							DeviceControlActivity.class);
					intent.putExtra("DEVICE_NAME",
							device.getName());
					intent.putExtra("DEVICE_ADDRESS",
							device.getAddress());
					if (mScanning) {
						mBluetoothAdapter.stopLeScan(mLeScanCallback);
						mScanning = false;
					}
					startActivity(intent);
				} else if (device.getName().equals(HTA_iiCard)) {
					final Intent intent = new Intent(this,
							DeviceControlActivity.class);
					intent.putExtra("DEVICE_NAME",
							device.getName());
					intent.putExtra("DEVICE_ADDRESS",
							device.getAddress());
					if (mScanning) {
						mBluetoothAdapter.stopLeScan(mLeScanCallback);
						mScanning = false;
					}
					startActivity(intent);
				} else if (device.getName().equals("IPS_Card")
						|| device.getName().equals("iiCard")
						|| device.getName().equals(Min_825)
						|| device.getName().equals(HT_825)
						|| device.getName().equals(HTA_iiCard)
						|| device.getName().equals(WTG_iiCard)) {
					
					final Intent intent = new Intent(this,
							DeviceControlActivity.class);
					intent.putExtra("DEVICE_NAME",
							device.getName());
					intent.putExtra("DEVICE_ADDRESS",
							device.getAddress());
					if (mScanning) {
						mBluetoothAdapter.stopLeScan(mLeScanCallback);
						mScanning = false;
					}
					startActivity(intent);
				}

			} else {
				// Names outside the known models, and IPS_Card, iiCard, CAD-825 and WTG-825 at the
				// end, open DeviceControlActivity.
				if (!device.getName().equals("IPS_Card")
						&& !device.getName().equals("iiCard")
						&& !device.getName().equals(Min_825)
						&& !device.getName().equals(HT_825) 
						&& !device.getName().equals(HTA_iiCard)
						&& !device.getName().equals(WHT_iiCard)
						&& !device.getName().equals(WHT_825P)
						&& !device.getName().equals(WTG_iiCard)
						&& !device.getName().equals(LINE_iiCard)) {
					final Intent intent = new Intent(this,
							DeviceControlActivity.class);
					intent.putExtra("DEVICE_NAME",
							device.getName());
					intent.putExtra("DEVICE_ADDRESS",
							device.getAddress());
					if (mScanning) {
						mBluetoothAdapter.stopLeScan(mLeScanCallback);
						mScanning = false;
					}
					startActivity(intent);
				} else if (device.getName().equals(HT_825)) {
					final Intent intent = new Intent(this,
							DeviceControlActivity.class);
					intent.putExtra("DEVICE_NAME",
							device.getName());
					intent.putExtra("DEVICE_ADDRESS",
							device.getAddress());
					if (mScanning) {
						mBluetoothAdapter.stopLeScan(mLeScanCallback);
						mScanning = false;
					}
					startActivity(intent);
				} else if (device.getName().equals(HTA_iiCard)) {
					final Intent intent = new Intent(this,
							DeviceControlActivity.class);
					intent.putExtra("DEVICE_NAME",
							device.getName());
					intent.putExtra("DEVICE_ADDRESS",
							device.getAddress());
					if (mScanning) {
						mBluetoothAdapter.stopLeScan(mLeScanCallback);
						mScanning = false;
					}
					startActivity(intent);
				} else if (device.getName().equals(WHT_iiCard) || device.getName().equals(WHT_825P)) {
					final Intent intent = new Intent(this,
							DeviceControlActivity.class);
					intent.putExtra("DEVICE_NAME",
							device.getName());
					intent.putExtra("DEVICE_ADDRESS",
							device.getAddress());
					if (mScanning) {
						mBluetoothAdapter.stopLeScan(mLeScanCallback);
						mScanning = false;
					}
					startActivity(intent);
				} else if (device.getName().equals(LINE_iiCard)) {
					final Intent intent = new Intent(this,
                            DeviceControlActivity.class);
					intent.putExtra("DEVICE_NAME",
							device.getName());
					intent.putExtra("DEVICE_ADDRESS",
							device.getAddress());
					if (mScanning) {
						mBluetoothAdapter.stopLeScan(mLeScanCallback);
						mScanning = false;
					}
					startActivity(intent);
				} else {
					final Intent intent = new Intent(this,
							DeviceControlActivity.class);
					intent.putExtra("DEVICE_NAME",
							device.getName());
					intent.putExtra("DEVICE_ADDRESS",
							device.getAddress());
					if (mScanning) {
						mBluetoothAdapter.stopLeScan(mLeScanCallback);
						mScanning = false;
					}
					startActivity(intent);
				}
			}
		}catch( Exception e){
			// Logs the exception text; the list and the scan state stay as they were.
			Log.e("選擇失敗",String.valueOf(e));


		}
	}

	/**
	 * Starts or stops scanning with the API that matches the running version, then records the
	 * state and rebuilds the options menu. No timer ends the scan. It runs until
	 * scanLeDevice(false) is called from onPause, from the stop item or from connectToDevice.
	 */
	private void scanLeDevice(final boolean enable) {
		if (enable) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				mBluetoothAdapter.startLeScan(mLeScanCallback);
			} else {
				Log.e("executor","Start");
				mLEScanner.startScan(filters, settings, mScanCallback);
			}
		} else {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
			} else {
				mLEScanner.stopScan(mScanCallback);
			}
		}
		mScanning = enable;
		invalidateOptionsMenu();
	}

	/**
	 * Callback for Lollipop and later. onScanResult makes quick map updates on the callback thread
	 * and hands the byte parsing to a fresh thread for each result; onBatchScanResults and
	 * onScanFailed only log.
	 */
	private ScanCallback mScanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, final ScanResult result) {

			final ScanRecord scanRecord = result.getScanRecord();
			final BluetoothDevice btDevice = result.getDevice();

			// Diagnostic logging for LINE-825 devices only; the null check covers devices that
			// advertise no name.
			if (btDevice.getName()!= null && btDevice.getName().equals(LINE_iiCard)) {

				Log.i("v21 result", result.toString());
				Log.i(" btDevice.getUuids", String.valueOf(btDevice.getUuids()));
			}
			
			byte[] uuidBytes = new byte[16];
			String tempstring = bytesToHex(uuidBytes);
			String uuidstring = tempstring.substring(0, 8) + "-"
					+ tempstring.substring(8, 12) + "-"
					+ tempstring.substring(12, 16) + "-"
					+ tempstring.substring(16, 20) + "-"
					+ tempstring.substring(20, 32);
			// Registered devices in ADDRESSMAP and entries already in BeaconDataMap get the new
			// RSSI and its calculateAccuracy distance at once, before the worker thread runs. The
			// thread creates the BeaconDataMap entry for a first sighting.
			if (com.talmetix.ips.beacon.Main.WelcomeMainActivity.ADDRESSMAP
					.containsKey(btDevice.getAddress())) {
				com.talmetix.ips.beacon.Main.WelcomeMainActivity.ADDRESSMAP.get(
						btDevice.getAddress()).setDistance(
						calculateAccuracy(result.getRssi()));
				com.talmetix.ips.beacon.Main.WelcomeMainActivity.ADDRESSMAP.get(
						btDevice.getAddress()).setRssi(result.getRssi());
			}
			if (BeaconDataMap.containsKey(btDevice.getAddress())
					&& result != null) {
				BeaconDataMap.get(btDevice.getAddress()).setDistance(
						calculateAccuracy(result.getRssi()));
				BeaconDataMap.get(btDevice.getAddress()).setRssi(
						result.getRssi());
			}

			// One new thread for each scan result. Each run builds fresh lists and put replaces
			// the map values for the address, so when two results for one device overlap, the
			// thread that finishes last wins.
			Thread newthread = new Thread(new Runnable() {
				@Override

				public void run() {
					int startByte = 0;
					boolean patternFound = false;
					ArrayList<Byte> recordlist = new ArrayList<Byte>();
					ArrayList<String> recordHexlist = new ArrayList<String>();
					ArrayList<Byte> TalphaRecordlist = new ArrayList<Byte>();
					ArrayList<Byte> lINERecordlist = new ArrayList<Byte>();
					// counter is the position inside the current AD structure: -1 at its length
					// byte, 0 at its type byte, then 1 upward through the payload. adLength holds
					// the structure's declared length.
					int counter = -1;
					byte adLength = 0;
					// Example: for bytes 02 01 06 1A FF ..., byte 0 sets adLength to 2, byte 1 has
					// type 01 and is not kept, and byte 2 reaches counter 2 and resets. Byte 3
					// sets adLength to 26, and byte 4, of type FF, starts keeping, so recordlist
					// begins at the type byte and omits the length byte.
					while (startByte < scanRecord.getBytes().length) {
						// The two raw lists take every byte, length bytes included, so their
						// indexes are raw record offsets, unlike the indexes of recordlist.
						TalphaRecordlist.add(scanRecord.getBytes()[startByte]);
						lINERecordlist.add(scanRecord.getBytes()[startByte]);
						// Keep the AD structures whose type byte is 0xFF or 0x03
						if (counter == -1) {
							adLength = scanRecord.getBytes()[startByte];
						}else if (counter == 0 ) {

							// The flag is raised before the add below, so the type byte itself is
							// the first byte kept.
							if (scanRecord.getBytes()[startByte] == (byte) 0xff || scanRecord.getBytes()[startByte] == 0x03) {
								patternFound = true;
							}
						}
						counter++;
						if (patternFound) {
								recordlist.add(scanRecord.getBytes()[startByte]);
								recordHexlist.add(toHex(scanRecord.getBytes()[startByte]));
							}
						

							// The last payload byte is added before this reset. A zero length byte
							// makes counter 0 equal adLength at once, so zero padding is passed
							// over one byte at a time and not kept.
							if (adLength == (counter)) {
								counter = -1;
								patternFound = false;
							}
						startByte++;
					}
					// Hex strings are stored only when some FF or 03 structure was found.
					if (!recordHexlist.isEmpty())
						ScanRecordHexmap.put(btDevice.getAddress(), recordHexlist);
					if(!recordHexlist.isEmpty()
					&& btDevice.getAddress().startsWith("C2")) {
					}
					    // The raw lists are empty only for an empty record, so these puts run for
					    // any device that advertised bytes.
					    if (!TalphaRecordlist.isEmpty())
					      TalphaRecordmap.put(btDevice.getAddress(),
        					TalphaRecordlist);

					if (!lINERecordlist.isEmpty())
						LINERecordmap.put(btDevice.getAddress(),
								lINERecordlist);
					// BeaconDataMap gets an entry only for devices with at least one kept
					// structure. The put happens before runOnUiThread is called, so the posted
					// addDevice sees this record.
					if (!recordlist.isEmpty()){
							try {
								ScanRecordmap.put(btDevice.getAddress(),
										recordlist);

								if (BeaconDataMap.containsKey(btDevice.getAddress())) {
									BeaconDataMap.get(btDevice.getAddress())
											.setRssi(result.getRssi());
									BeaconDataMap
											.get(btDevice.getAddress())
											.setDistance(calculateAccuracy(result
													.getRssi()));

								} else {
									// First sighting: a BeaconData with the current RSSI and
									// distance.
									BeaconData beacondata = new BeaconData(result
											.getRssi(),
											calculateAccuracy(result.getRssi()));
									BeaconDataMap.put(btDevice.getAddress(),
											beacondata);
								}
								// The battery icon of an iBeacon row reads the level of its FF FA structure.
								AKRiBeacon beacon = akribeaconService.getBeaconAdv(scanRecord.getBytes(), btDevice.getAddress());
								// A null result from getBeaconAdv leaves the stored battery level
								// unchanged.
								if (beacon != null)
									BeaconDataMap.get(btDevice.getAddress()).setBatteryLevel(beacon.getBatteryLevel());

							} catch (Exception e) {
								e.printStackTrace();
							}
					}

					// addDevice and notifyDataSetChanged run on the UI thread, where every change
					// to mLeDevices in this class happens.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mLeDeviceListAdapter.addDevice(btDevice);
							mLeDeviceListAdapter.notifyDataSetChanged();
						}
					});
				}
			});

			newthread.start();
				}
		// Logs each result; these results are neither parsed nor added to the list.
		@Override

		public void onBatchScanResults(List<ScanResult> results) {

			for (ScanResult sr : results) {
				Log.i("v21 onBatchScanResults", sr.toString());
			}
		}

		@Override
		public void onScanFailed(int errorCode) {
			Log.e("v21 Scan Failed", "Error Code: " + errorCode);
		}
	};

	/**
	 * Used by connectToDevice. A connection leads to service discovery, then to one characteristic
	 * read, then to a disconnect after the read.
	 */
	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		// Logs the status. Only STATE_CONNECTED leads to further work, by starting service
		// discovery.
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			Log.i("21ConnectionStateChange", "Status: " + status);
			switch (newState) {
			case BluetoothProfile.STATE_CONNECTED:
				Log.i("v21gattCallback", "STATE_CONNECTED");
				gatt.discoverServices();
				break;
			case BluetoothProfile.STATE_DISCONNECTED:
				Log.e("v21gattCallback", "STATE_DISCONNECTED");
				break;
			default:
				Log.e("v21gattCallback", "STATE_OTHER");
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// Needs at least two discovered services. It reads the first characteristic of the
			// second service in getServices() order; on a failed discovery it only logs and reads
			// nothing.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				List<BluetoothGattService> services = gatt.getServices();
				Log.i("v21ServicesDiscovered", services.toString());
				gatt.readCharacteristic(services.get(1).getCharacteristics()
						.get(0));
			} else {
				Log.i("v21", "onServicesDiscovered received: " + status);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			Log.i("v21onCharacteristicRead", characteristic.toString());
			// The connection is dropped after one read. mGatt keeps the object, so connectToDevice
			// will not connect again.
			gatt.disconnect();
		}
	};

	// Device scan callback.
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		// Pre-Lollipop path. It updates ADDRESSMAP and BeaconDataMap like onScanResult, then walks
		// the record on a new thread and posts addDevice to the UI thread.
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				final byte[] scanRecord) {

			byte[] uuidBytes = new byte[16];
			String tempstring = bytesToHex(uuidBytes);
			String uuidstring = tempstring.substring(0, 8) + "-"
					+ tempstring.substring(8, 12) + "-"
					+ tempstring.substring(12, 16) + "-"
					+ tempstring.substring(16, 20) + "-"
					+ tempstring.substring(20, 32);
			String addString = device.getAddress();
			try {
				if (com.talmetix.ips.beacon.Main.WelcomeMainActivity.ADDRESSMAP
						.containsKey(addString)) {
					com.talmetix.ips.beacon.Main.WelcomeMainActivity.ADDRESSMAP.get(
							addString).setDistance(calculateAccuracy(rssi));
					com.talmetix.ips.beacon.Main.WelcomeMainActivity.ADDRESSMAP.get(
							addString).setRssi(rssi);
				}
				if (BeaconDataMap.containsKey(addString)) {
					BeaconDataMap.get(addString).setDistance(
							calculateAccuracy(rssi));
					BeaconDataMap.get(addString).setRssi(rssi);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			Thread newthread = new Thread(new Runnable() {
				public void run() {
					int startByte = 0;
					boolean patternFound = false;
					ArrayList<Byte> recordlist = new ArrayList<Byte>();
					int counter = -1;
					byte adLength = 0;
					// Same length/type walk as in onScanResult, but only type 0xFF starts a kept
					// structure. Each added byte logs the whole list so far.
					while (startByte < scanRecord.length) {
						if (counter == -1) {
							adLength = scanRecord[startByte];
						} else if (counter == 0
								&& scanRecord[startByte] == (byte) 0xff) {
							patternFound = true;

						}
						counter++;

						if (patternFound) {
							recordlist.add(scanRecord[startByte]);
							Log.e("recordlist", String.valueOf(recordlist));
						}

							if (adLength == (counter)) {
								counter = -1;
								patternFound = false;
							}
						startByte++;
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mLeDeviceListAdapter.addDevice(device);
							mLeDeviceListAdapter.notifyDataSetChanged();

						}
					});
				}
			});
			newthread.start();

		}// onLeScan end
	};

	/**
	 * Connects only while mGatt is null, without auto-connect, and stops scanning right after
	 * requesting the connection; gattCallback drives the rest.
	 */
	public void connectToDevice(BluetoothDevice device) {
		if (mGatt == null) {
			mGatt = device.connectGatt(this, false, gattCallback);
			scanLeDevice(false);// will stop after first device detection
		}
	}

	// Checks whether the record starts with an iToudai or iBeacon header.
	private boolean isTag(ArrayList<Byte> record) {
		boolean isTag = false;
		try {
			// record is a filtered list that starts at the type byte. A record too short for the
			// compared bytes throws inside the condition, and the catch turns that into false.
			if (!record.isEmpty()
					&& (record.get(0) == (byte) 0xff && record.get(1) == 0x66
							&& record.get(2) == 0x13 && record.get(3) == 0x43
							&& record.get(4) == 0x03
							|| record.get(0) == (byte) 0xff && record.get(1) == 0x66
							&& record.get(2) == 0x14 && record.get(3) == 0x43
							&& record.get(4) == 0x03
							|| record.get(0) == (byte) 0xff && record.get(1) == 0x4c
							&& record.get(2) == 0x00 && record.get(3) == 0x02
							&& record.get(4) == 0x15)) {
				isTag = true;
			}
		} catch (IndexOutOfBoundsException e) {
		}
		return isTag;
	}

	// Adapter for holding devices found through scanning.
	public class LeDeviceListAdapter extends BaseAdapter {
		/**
		 * Rows in insertion order. Positions from getView, getDevice and the click handlers index
		 * into this list, and clear empties it.
		 */
		private ArrayList<BluetoothDevice> mLeDevices;
		private LayoutInflater mInflator;

		public LeDeviceListAdapter() {
			super();
			mLeDevices = new ArrayList<BluetoothDevice>();
			mInflator = DeviceScanActivity.this.getLayoutInflater();
		}

		/**
		 * Either replaces an existing entry for the same address or appends a new one that passes
		 * the name and header checks; devices that match neither are dropped. It is called on the
		 * UI thread for each scan result, so it runs many times per device.
		 */
		public void addDevice(BluetoothDevice device) {
			String DeviceNamestring;
			boolean isExist = false;
			DeviceNamestring = device.getName();

			for (int i = 0; i < mLeDevices.size(); i++) {
				// A different BluetoothDevice object with a listed address and a known model name
				// replaces the old entry in place, so the row keeps its position.
				if (device.getAddress().equals(
						mLeDevices.get(i).getAddress())
						&& device != mLeDevices.get(i)
						&& DeviceNamestring != null
						&& (DeviceNamestring.equals("iiCard") ||
							DeviceNamestring.equals("IPS_Card") ||
					    	device.getName().equals(Min_825) ||
							device.getName().equals(HT_825) ||
							device.getName().equals(HTA_iiCard) ||
							device.getName().equals(WTG_iiCard) ||
							device.getName().equals(WHT_iiCard) ||
							device.getName().equals(WHT_825P)||
							device.getName().equals(LINE_iiCard))) {
					//has already an entry
					//Update entry with new data so you see the latest data in the list
					mLeDevices.set(i, device);
					isExist = true;
					break;
				}
			}
			if (!isExist) {

				// A new device needs a filtered record already stored under its address and one of
				// the nine known model names.
				if (ScanRecordmap.get(device.getAddress()) != null) {
					try {
						// A filtered record shorter than the compared bytes throws
						// IndexOutOfBoundsException, which the catch below swallows, so the device
						// is not added.
						if (!ScanRecordmap.get(device.getAddress()).isEmpty()
								&& DeviceNamestring != null
								&& (DeviceNamestring.equals("iiCard") ||
								DeviceNamestring.equals("IPS_Card") ||
								device.getName().equals(Min_825) ||
								device.getName().equals(HT_825) ||
								device.getName().equals(HTA_iiCard) ||
								device.getName().equals(WTG_iiCard) ||
								device.getName().equals(WHT_iiCard) ||
								device.getName().equals(WHT_825P)||
								device.getName().equals(LINE_iiCard))) {
							
							// LINE-825 is checked on the raw record: bytes 4 to 6 must be 03 6F
							// FE.
							if (device.getName()!= null
									&& device.getName().equals(LINE_iiCard)) {
								ArrayList<Byte> scanRecordByte = LINERecordmap
										.get(device.getAddress());
								
								Log.e(Tag," size "+scanRecordByte.size()+" --- line "+String.valueOf(scanRecordByte)+" devicename "+DeviceNamestring);
								if(scanRecordByte!=null&&!scanRecordByte.isEmpty()
										&& scanRecordByte.get(4) == 0x03
										&& scanRecordByte.get(5) == 0x6f
										&& scanRecordByte.get(6) == (byte) 0xfe
										) {
									mLeDevices.add(device);
								}
							} 
							// The header FF 59 00 02 15 is admitted whatever the classification
							// settings are.
							if (ScanRecordmap.get(device.getAddress()).get(0) ==(byte)0xff
									&& ScanRecordmap.get(device.getAddress())
											.get(1) == 0x59
									&& ScanRecordmap.get(device.getAddress())
											.get(2) == (byte) 0x00
									&& ScanRecordmap.get(device.getAddress())
											.get(3) == 0x02
									&& ScanRecordmap.get(device.getAddress())
											.get(4) == 0x15) {
								
								mLeDevices.add(device);
							} 
							// The two classification flags from WelcomeMainActivity choose the
							// admitted header families. With both set, FF 66 13/14 43 03 and FF 4C
							// 00 02 15 are admitted; with one, only its own family; with neither,
							// nothing more is added here.
							if ((com.talmetix.ips.beacon.Main.WelcomeMainActivity.iToudaiclassification && com.talmetix.ips.beacon.Main.WelcomeMainActivity.iBeaconclassification)) {
								if (ScanRecordmap.get(device.getAddress()).get(0) == (byte)0xff
										&& ScanRecordmap.get(device.getAddress())
												.get(1) == 0x66
										&& ScanRecordmap.get(device.getAddress())
												.get(2) == 0x13
										&& ScanRecordmap.get(device.getAddress())
												.get(3) == 0x43
										&& ScanRecordmap.get(device.getAddress())
												.get(4) == 0x03
										|| ScanRecordmap.get(device.getAddress()).get(0) == (byte)0xff
										&& ScanRecordmap.get(device.getAddress())
												.get(1) == 0x66
										&& ScanRecordmap.get(device.getAddress())
												.get(2) == 0x14
										&& ScanRecordmap.get(device.getAddress())
												.get(3) == 0x43
										&& ScanRecordmap.get(device.getAddress())
												.get(4) == 0x03) {
									
									mLeDevices.add(device);

								}else  if (ScanRecordmap.get(device.getAddress()).get(0) == (byte)0xff
										&& ScanRecordmap.get(device.getAddress())
												.get(1) == 0x4c
										&& ScanRecordmap.get(device.getAddress())
												.get(2) == 0x00
										&& ScanRecordmap.get(device.getAddress())
												.get(3) == 0x02
										&& ScanRecordmap.get(device.getAddress())
												.get(4) == 0x15) {
									mLeDevices.add(device);
								}
							} else if (com.talmetix.ips.beacon.Main.WelcomeMainActivity.iToudaiclassification) {
								if (ScanRecordmap.get(device.getAddress()).get(0) == (byte)0xff
										&& ScanRecordmap.get(device.getAddress())
												.get(1) == 0x66
										&& ScanRecordmap.get(device.getAddress())
												.get(2) == 0x13
										&& ScanRecordmap.get(device.getAddress())
												.get(3) == 0x43
										&& ScanRecordmap.get(device.getAddress())
												.get(4) == 0x03
										|| ScanRecordmap.get(device.getAddress()).get(0) == (byte)0xff
										&& ScanRecordmap.get(device.getAddress())
												.get(1) == 0x66
										&& ScanRecordmap.get(device.getAddress())
												.get(2) == 0x14
										&& ScanRecordmap.get(device.getAddress())
												.get(3) == 0x43
										&& ScanRecordmap.get(device.getAddress())
												.get(4) == 0x03) {
									mLeDevices.add(device);
							}
								
							} else if (com.talmetix.ips.beacon.Main.WelcomeMainActivity.iBeaconclassification) {

								if (ScanRecordmap.get(device.getAddress()).get(0) == (byte)0xff
										&& ScanRecordmap.get(device.getAddress())
												.get(1) == 0x4c
										&& ScanRecordmap.get(device.getAddress())
												.get(2) == 0x00
										&& ScanRecordmap.get(device.getAddress())
												.get(3) == 0x02
										&& ScanRecordmap.get(device.getAddress())
												.get(4) == 0x15) {
									mLeDevices.add(device);
								}
							}
							
						}
					} catch (IndexOutOfBoundsException e) {
					}

				}
			}

		}

		/**
		 * Throws IndexOutOfBoundsException for a position outside the list, as ArrayList.get does.
		 */
		public BluetoothDevice getDevice(int position) {
			return mLeDevices.get(position);
		}

		/**
		 * Empties the rows and redraws at once; the static byte maps keep their entries.
		 */
		public void clear() {
			mLeDevices.clear();
			notifyDataSetChanged();
		}

		/**
		 * Decodes the filtered record with an iBeacon-style layout: UUID at bytes 5-20, major at
		 * 21-22, minor at 23-24, interval at 34-35, tx power at 36, and a battery value at 29-30
		 * divided by 1000. It stores tx power, interval and battery in BeaconDataMap, then sets
		 * the address text and battery icon. A record that is too short returns quietly through
		 * the IndexOutOfBoundsException catch.
		 */
		private void updateview(ViewHolder viewHolder, BluetoothDevice device) {
			ArrayList<Byte> scanRecordByte = ScanRecordmap.get(device.getAddress());
			if (scanRecordByte != null) {
				try {
					if (scanRecordByte.isEmpty())
						return;
					// The 16 UUID bytes become hex digits grouped 8-4-4-4-12, the usual UUID
					// string shape.
					String beaconUUID = ""+
							toHex(scanRecordByte.get(5))+	toHex(scanRecordByte.get(6))+toHex(scanRecordByte.get(7))+toHex(scanRecordByte.get(8))+"-"+
							toHex(scanRecordByte.get(9))+toHex(scanRecordByte.get(10))+"-"+
							toHex(scanRecordByte.get(11))+toHex(scanRecordByte.get(12))+"-"+
							toHex(scanRecordByte.get(13))+toHex(scanRecordByte.get(14))+"-"+
							toHex(scanRecordByte.get(15))+toHex(scanRecordByte.get(16))+
							toHex(scanRecordByte.get(17))+toHex(scanRecordByte.get(18))+
							toHex(scanRecordByte.get(19))+toHex(scanRecordByte.get(20));
					// Major and minor are read big-endian from pairs of hex digits: bytes 00 0A
					// give 10.
					int beaconMajor = Integer.parseInt(
							toHex(scanRecordByte.get(21))+toHex(scanRecordByte.get(22)),
							16);
					int beaconMinor = Integer.parseInt(toHex(scanRecordByte.get(23))
							+ toHex(scanRecordByte.get(24)), 16);
					Integer.parseInt(toHex(scanRecordByte.get(36)), 16);
					// Example: bytes 00 A0 give 160, and ceil(160 x 0.625) = 100.
					int beaconInterval = Integer.parseInt(toHex(scanRecordByte.get(34))
							+ toHex(scanRecordByte.get(35)), 16);
					// advertising interval in units of 0.625 ms
					int interval = (int) Math.ceil(beaconInterval * 0.625);
					try {
						BeaconDataMap.get(device.getAddress()).setTxPower(scanRecordByte.get(36));
						BeaconDataMap.get(device.getAddress()).setInterval(interval);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Integer.parseInt(byte2hex(scanRecordByte.get(31)), 16);
					Integer.parseInt(byte2hex(scanRecordByte.get(32)), 16);
					Integer.parseInt(byte2hex(scanRecordByte.get(33)), 16);
					// Example: bytes 0A F0 give 2800, so the level is 2.8.
					double batteryLevel = Integer.parseInt(toHex(scanRecordByte.get(29))
							+ toHex(scanRecordByte.get(30)), 16) / 1000.0;
					if (!device.getName().equals("IPS_Card")
							&& !device.getName().equals("iiCard")
							&& !device.getName().equals(Min_825)
							&& !device.getName().equals(HT_825)
							&& !device.getName().equals(HTA_iiCard)
							&& !device.getName().equals(WHT_iiCard)
							&& !device.getName().equals(WHT_825P)
							&& !device.getName().equals(WTG_iiCard)) {
						viewHolder.deviceAddress.setText(" UUID : "
								+ beaconUUID + "\n"
								+ "Major : " + beaconMajor + "  Minor : " + beaconMinor + "\n"
								+ "Mac : " + device.getAddress());
					} else {
						viewHolder.deviceAddress.setText(" UUID : "
								+ beaconUUID + "\n"
								+ "Major : " + beaconMajor + "  Minor : " + beaconMinor + "\n"
								+ "Mac : " + device.getAddress());
					}
					try {
						BeaconDataMap.get(device.getAddress()).setBatteryLevel(batteryLevel);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Levels of 1.0 or below leave the icon unchanged. Higher levels are capped at
					// 2.80 and mapped to four icons with thresholds at 2.80, 2.65 and 2.55.
					if (batteryLevel > 1.0) {
						if (batteryLevel > 2.80)
							batteryLevel = 2.80;

						if (batteryLevel >= 2.80) {
							viewHolder.powerimage.setImageDrawable(getResources().getDrawable(R.drawable.batteryfull));
						} else if (batteryLevel > 2.65 && batteryLevel < 2.80) {
							viewHolder.powerimage.setImageDrawable(getResources().getDrawable(R.drawable.batteryhalf));
						} else if (batteryLevel > 2.55 && batteryLevel < 2.65) {
							viewHolder.powerimage.setImageDrawable(getResources().getDrawable(R.drawable.batterylow));
						} else if (batteryLevel > 1.00 && batteryLevel < 2.55) {
							viewHolder.powerimage.setImageDrawable(getResources().getDrawable(R.drawable.batterybottom));
						}
						viewHolder.device_connect.setVisibility(View.VISIBLE);
					}
				} catch (IndexOutOfBoundsException e) {
				}
			}
		}

		@Override
		public int getCount() {
			return mLeDevices.size();
		}

		@Override
		public BluetoothDevice getItem(int i) {
			return mLeDevices.get(i);
		}

		@Override
		public long getItemId(int i) {

			return i;
		}


		/**
		 * Builds one row: picks the view holder, sets the name, decodes the stored record for the
		 * address line and battery, then sets distance, RSSI and background color. The decoding
		 * and the distance part each sit in their own try, so a missing map entry or a short
		 * record stops only that part.
		 */
		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			// General ListView optimization code.
			final BluetoothDevice device = mLeDevices.get(i);
			// A recycled view is reused only when the address is registered in ADDRESSMAP.
			// Otherwise a fresh row is inflated, so an unregistered row never inherits another
			// row's texts, icons or background.
			if (view == null) {
				view = mInflator.inflate(R.layout.listitem_device, null);
				viewHolder = new ViewHolder();
				viewHolder.largetext = (TextView) view
						.findViewById(R.id.largetext);
				viewHolder.largetext.setTextColor(Color.WHITE);
				viewHolder.deviceAddress = (TextView) view
						.findViewById(R.id.device_address);
				viewHolder.deviceAddress.setTextColor(Color.WHITE);
				viewHolder.deviceName = (TextView) view
						.findViewById(R.id.device_name);
				viewHolder.deviceName.setTextColor(Color.WHITE);
				viewHolder.dbmtext = (TextView) view.findViewById(R.id.dbmtext);
				viewHolder.dbmtext.setTextColor(Color.WHITE);
				viewHolder.distancetext = (TextView) view
						.findViewById(R.id.distancetext);
				viewHolder.distancetext.setTextColor(Color.WHITE);
				viewHolder.powerimage = (ImageView) view
						.findViewById(R.id.listitem_powerimage);
				viewHolder.device_connect = (ImageView) view
						.findViewById(R.id.device_connect);
				view.setTag(viewHolder);
			} else {
				if (com.talmetix.ips.beacon.Main.WelcomeMainActivity.ADDRESSMAP
						.containsKey(device.getAddress())) {
					viewHolder = (ViewHolder) view.getTag();

				} else {
					view = mInflator.inflate(R.layout.listitem_device, null);
					viewHolder = new ViewHolder();
					viewHolder.largetext = (TextView) view
							.findViewById(R.id.largetext);
					viewHolder.largetext.setTextColor(Color.WHITE);
					viewHolder.deviceAddress = (TextView) view
							.findViewById(R.id.device_address);
					viewHolder.deviceAddress.setTextColor(Color.WHITE);
					viewHolder.deviceName = (TextView) view
							.findViewById(R.id.device_name);
					viewHolder.deviceName.setTextColor(Color.WHITE);
					viewHolder.dbmtext = (TextView) view
							.findViewById(R.id.dbmtext);
					viewHolder.dbmtext.setTextColor(Color.WHITE);
					viewHolder.distancetext = (TextView) view
							.findViewById(R.id.distancetext);
					viewHolder.distancetext.setTextColor(Color.WHITE);
					viewHolder.powerimage = (ImageView) view
							.findViewById(R.id.listitem_powerimage);
					viewHolder.device_connect = (ImageView) view
							.findViewById(R.id.device_connect);
					view.setTag(viewHolder);
				}
			}
			// The name shown is the ADDRESSMAP number for registered devices. Otherwise it is the
			// model name for the nine known models, the unregistered string for other named
			// devices, or the unknown string for devices without a name.
			final String deviceName = device.getName();
			if (deviceName != null && deviceName.length() > 0) {
				if (com.talmetix.ips.beacon.Main.WelcomeMainActivity.ADDRESSMAP
						.containsKey(device.getAddress())) {
					viewHolder.deviceName.setText(com.talmetix.ips.beacon.Main.WelcomeMainActivity.ADDRESSMAP
							.get(device.getAddress()).getNum());
				} else {
					if (deviceName.equals("IPS_Card")) {
						viewHolder.deviceName.setText("IPS_Card");
					} else if (deviceName.equals("iiCard")) {
						viewHolder.deviceName.setText("iiCard");
					} else if (deviceName.equals(WTG_iiCard)) {
						viewHolder.deviceName.setText(WTG_iiCard);
					} else if (deviceName.equals(Min_825)) {
						viewHolder.deviceName.setText(Min_825);
					} else if (deviceName.equals(HT_825)) {
						viewHolder.deviceName.setText(HT_825);
					} else if (deviceName.equals(HTA_iiCard)) {
						viewHolder.deviceName.setText(HTA_iiCard);
					} else if (deviceName.equals(WHT_iiCard)) {
						viewHolder.deviceName.setText(WHT_iiCard);
					} else if (deviceName.equals(WHT_825P)) {
						viewHolder.deviceName.setText(WHT_825P);
					}else if (deviceName.equals(LINE_iiCard)) {
						viewHolder.deviceName.setText(LINE_iiCard);
					}else {
						viewHolder.deviceName
								.setText(getResources().getString(
										R.string.unregistered_iToudai));
					}
				}
			} else {
				if (com.talmetix.ips.beacon.Main.WelcomeMainActivity.ADDRESSMAP
						.containsKey(device.getAddress())) {
					viewHolder.deviceName.setText(com.talmetix.ips.beacon.Main.WelcomeMainActivity.ADDRESSMAP
							.get(device.getAddress()).getNum());
				} else {// 一般設備
					viewHolder.deviceName.setText(R.string.unknown_device);
				}

			}
			// The MAC is the fallback address text; the decoding below overwrites it when the
			// stored record matches.
			viewHolder.deviceAddress.setText(device.getAddress());

			try {
				ArrayList<Byte> scanRecordByte = ScanRecordmap.get(device
						.getAddress());
				
				// Three headers count as the iBeacon group: FF 4C 00 02 15, FF 59 00, and 03 6F
				// FE. A null record from ScanRecordmap throws here and is caught below, leaving
				// the MAC text.
				if (	(scanRecordByte.get(0) == (byte) 0xff
						&& scanRecordByte.get(1) == 0x4c
						&& scanRecordByte.get(2) == 0x00
						&& scanRecordByte.get(3) == 0x02
						&& scanRecordByte.get(4) == 0x15)
						|| (scanRecordByte.get(0) == (byte) 0xff
								&& scanRecordByte.get(1) == 0x59 && scanRecordByte
								.get(2) == 0x00)
						|| (scanRecordByte.get(0) == (byte) 0x03 && scanRecordByte
								.get(1) == 0x6f && scanRecordByte.get(2) == (byte) 0xfe)) {
					
					mode = PROTOCOL_IBEACON;
					// HTA-825 fields come from the raw record: bytes 9-24 give the UUID and bytes
					// 25-27 a 24-bit device number, so 00 01 02 gives 258.
					if (deviceName.equalsIgnoreCase(HTA_iiCard)) {
						ArrayList<Byte> scanRecordByte1 = TalphaRecordmap.get(device.getAddress());
						Log.d(Tag, String.valueOf(scanRecordByte1));
						
						// When a three-byte structure comes before the FF structure, raw offset 9
						// matches filtered offset 5, because the raw list also holds those three
						// bytes and the FF structure's length byte.
						String beaconUUID = ""+
								toHex(scanRecordByte1.get(9))+	toHex(scanRecordByte1.get(10))+toHex(scanRecordByte1.get(11))+toHex(scanRecordByte1.get(12))+"-"+
								toHex(scanRecordByte1.get(13))+toHex(scanRecordByte1.get(14))+"-"+
								toHex(scanRecordByte1.get(15))+toHex(scanRecordByte1.get(16))+"-"+
								toHex(scanRecordByte1.get(17))+toHex(scanRecordByte1.get(18))+"-"+
								toHex(scanRecordByte1.get(19))+toHex(scanRecordByte1.get(20))+
								toHex(scanRecordByte1.get(21))+toHex(scanRecordByte1.get(22))+
								toHex(scanRecordByte1.get(23))+toHex(scanRecordByte1.get(24));
						int beaconDeviceID = Integer.parseInt(
								toHex(scanRecordByte1.get(25))+
								toHex(scanRecordByte1.get(26))+
								toHex(scanRecordByte1.get(27)), 
								16);
						
						viewHolder.deviceAddress.setText(" UUID : "
								+ beaconUUID + "\n"
								+ "device : " + beaconDeviceID + "\n"
								+ "Mac : " + device.getAddress());
					}
					else if (deviceName.equalsIgnoreCase(HT_825)) {
						ArrayList<Byte> scanRecordByte1 = TalphaRecordmap.get(device.getAddress());
						String beaconUUID = ""+
								toHex(scanRecordByte1.get(9))+	toHex(scanRecordByte1.get(10))+toHex(scanRecordByte1.get(11))+toHex(scanRecordByte1.get(12))+"-"+
								toHex(scanRecordByte1.get(13))+toHex(scanRecordByte1.get(14))+"-"+
								toHex(scanRecordByte1.get(15))+toHex(scanRecordByte1.get(16))+"-"+
								toHex(scanRecordByte1.get(17))+toHex(scanRecordByte1.get(18))+"-"+
								toHex(scanRecordByte1.get(19))+toHex(scanRecordByte1.get(20))+
								toHex(scanRecordByte1.get(21))+toHex(scanRecordByte1.get(22))+
								toHex(scanRecordByte1.get(23))+toHex(scanRecordByte1.get(24));
						Log.e("ht-825 power : ", "");


						Log.e("ht-825 power : ", toHex(scanRecordByte1.get(29)));

						
						// Bytes 28 (temperature) and 27 (humidity) are the high bytes of the 16-bit
						// readings the conversions take, read unsigned.
						double td = (scanRecordByte1.get(28) & 0xff) << 8;
						// Example: byte 28 = 0x66 gives 26112, and 26112 x 165 / 65536 - 40 is
						// about 25.74, shown as 25.7.
						double temp = hum_getTemp(td);
						DecimalFormat format = new DecimalFormat("######0.0");

						float hum = (float)(Integer.parseInt(toHex(scanRecordByte1.get(27)), 16) << 8);
						// Example: byte 27 = 0x80 gives 32768, which hum_getHumidity turns into
						// 50; the int cast drops any fraction.
						int humidity = (int)hum_getHumidity(hum);

						String idHighHex = toHex(scanRecordByte1.get(25));
						String idLowHex = toHex(scanRecordByte1.get(26));

						int idHigh = Integer.parseInt(idHighHex, 16);
						// Only the low four bits of byte 25 join byte 26. For bytes 3A 05, the
						// nibble 0A is kept, giving 0A05, which is 2565.
						int idNibble = idHigh & 0x0F;
						String idNibbleHex = byte2hex((byte)idNibble);

						String beaconDeviceID = String.valueOf(Integer.parseInt(idNibbleHex+idLowHex,16));

						viewHolder.deviceAddress.setText(
								" UUID : " + beaconUUID + "\n"
										+ "Major : " + beaconDeviceID + "\n"
										+ "溫度 : " + format.format(temp) + "°C  濕度 : " + humidity + "%" + "\n"
										+ "Mac : " + device.getAddress());
					} else
						if (deviceName.equalsIgnoreCase(WHT_iiCard)
							|| deviceName.equalsIgnoreCase(WHT_825P)) {
						ArrayList<Byte> scanRecordByte1 = TalphaRecordmap.get(device.getAddress());
						Log.d(Tag, String.valueOf(scanRecordByte1));
						
						String beaconUUID = ""+
								toHex(scanRecordByte1.get(9))+	toHex(scanRecordByte1.get(10))+toHex(scanRecordByte1.get(11))+toHex(scanRecordByte1.get(12))+"-"+
								toHex(scanRecordByte1.get(13))+toHex(scanRecordByte1.get(14))+"-"+
								toHex(scanRecordByte1.get(15))+toHex(scanRecordByte1.get(16))+"-"+
								toHex(scanRecordByte1.get(17))+toHex(scanRecordByte1.get(18))+"-"+
								toHex(scanRecordByte1.get(19))+toHex(scanRecordByte1.get(20))+
								toHex(scanRecordByte1.get(21))+toHex(scanRecordByte1.get(22))+
								toHex(scanRecordByte1.get(23))+toHex(scanRecordByte1.get(24));
						int beaconDeviceID = Integer.parseInt(
								toHex(scanRecordByte1.get(25))+
								toHex(scanRecordByte1.get(26))+
								toHex(scanRecordByte1.get(27)), 
								16);
						
						viewHolder.deviceAddress.setText(" UUID : "
								+ beaconUUID + "\n"
								+ "device : " + beaconDeviceID + "\n"
								+ "Mac : " + device.getAddress());
					}else if(deviceName.equalsIgnoreCase(LINE_iiCard)){
						// LINE-825 fields also come from the raw record: bytes 12-16 are shown as
						// a hex HWID and bytes 18-30 as a 13-byte hex message, and byte 17 is
						// skipped.
						ArrayList<Byte> scanRecordByte1 = LINERecordmap.get(device.getAddress());

						String hwid = 
								toHex(scanRecordByte1.get(12))
								+toHex(scanRecordByte1.get(13))
								+toHex(scanRecordByte1.get(14))
								+toHex(scanRecordByte1.get(15))
								+toHex(scanRecordByte1.get(16));
						String beaconLINEMESSAGE =
								toHex(scanRecordByte1.get(18))
								+toHex(scanRecordByte1.get(19))
								+toHex(scanRecordByte1.get(20))
								+toHex(scanRecordByte1.get(21))
								+toHex(scanRecordByte1.get(22))
								+toHex(scanRecordByte1.get(23))
								+toHex(scanRecordByte1.get(24))
								+toHex(scanRecordByte1.get(25))
								+toHex(scanRecordByte1.get(26))
								+toHex(scanRecordByte1.get(27))
								+toHex(scanRecordByte1.get(28))
								+toHex(scanRecordByte1.get(29))
								+toHex(scanRecordByte1.get(30));
						viewHolder.deviceAddress.setText(
								"HWID : "+hwid+"\n"+
								"Line message :" + "\n" + beaconLINEMESSAGE + "\n"
								+ "Mac : "
								+ device.getAddress());

					}else {
						
						// Other devices in this group use the filtered record with the layout
						// updateview reads: UUID at 5-20, major at 21-22, minor at 23-24.
						String beaconUUID = ""+
								toHex(scanRecordByte.get(5))+	toHex(scanRecordByte.get(6))+toHex(scanRecordByte.get(7))+toHex(scanRecordByte.get(8))+"-"+
								toHex(scanRecordByte.get(9))+toHex(scanRecordByte.get(10))+"-"+
								toHex(scanRecordByte.get(11))+toHex(scanRecordByte.get(12))+"-"+
								toHex(scanRecordByte.get(13))+toHex(scanRecordByte.get(14))+"-"+
								toHex(scanRecordByte.get(15))+toHex(scanRecordByte.get(16))+
								toHex(scanRecordByte.get(17))+toHex(scanRecordByte.get(18))+
								toHex(scanRecordByte.get(19))+toHex(scanRecordByte.get(20));
						int beaconMajor = Integer.parseInt(
								toHex(scanRecordByte.get(21))+toHex(scanRecordByte.get(22)),		
								16);
						int beaconMinor = Integer.parseInt(toHex(scanRecordByte.get(23))
								+ toHex(scanRecordByte.get(24)), 16);
						if(toHex(BeaconDataMap.get(device.getAddress()).getTxPower()).equalsIgnoreCase("00")){
							viewHolder.deviceAddress.setText(" UUID : "
									+ beaconUUID + "\n"
									+ "Major : " + beaconMajor + "  Minor : " + beaconMinor + "\n"
									+ "Mac : " + device.getAddress());
						}else{
							viewHolder.deviceAddress.setText(" UUID : "
									+ beaconUUID + "\n"
									+ "Major : " + beaconMajor + "  Minor : " + beaconMinor + "\n"
									+ "Mac : " + device.getAddress());
						}
					}
					// The battery level comes from BeaconDataMap, where the scan thread stores the
					// getBeaconAdv result. The icon is cleared first, then chosen with the same
					// thresholds as in updateview.
					if (BeaconDataMap.get(device.getAddress()).getBatteryLevel() > 1.0) {
						double batteryLevel = BeaconDataMap.get(device.getAddress()).getBatteryLevel();
						viewHolder.powerimage.setImageDrawable(null);
						if (batteryLevel > 2.80)
							batteryLevel = 2.80;

						if (batteryLevel >= 2.80) {
							viewHolder.powerimage.setImageDrawable(getResources().getDrawable(R.drawable.batteryfull));
						} else if (batteryLevel > 2.65 && batteryLevel < 2.80) {
							viewHolder.powerimage.setImageDrawable(getResources().getDrawable(R.drawable.batteryhalf));
						} else if (batteryLevel > 2.55 && batteryLevel < 2.65) {
							viewHolder.powerimage.setImageDrawable(getResources().getDrawable(R.drawable.batterylow));
						} else if (batteryLevel > 1.00 && batteryLevel < 2.55) {
							viewHolder.powerimage.setImageDrawable(getResources().getDrawable(R.drawable.batterybottom));
						}
					}
				} else {
					mode = PROTOCOL_ITOUDAI;
				}
				// Hidden for every row that reaches this point, whether or not its header matched.
				viewHolder.device_connect.setVisibility(View.INVISIBLE);
			} catch (Exception e) {
				Log.e("ee","error",e);
			}

			try {
				// Example: RSSI -69 gives 10^0.5, about 3.162 m, which is rounded half-up to 3.2
				// and shown as 3.2M.
				double reloadMeter = BeaconDataMap.get(device.getAddress())
						.getDistance();
				double distanceNum = new BigDecimal(reloadMeter).setScale(1,
						BigDecimal.ROUND_HALF_UP).doubleValue();
				viewHolder.distancetext.setText(distanceNum + "M");
				// Rows at 1.0 m or nearer get the near color, except that production users get
				// akrpbeconColor for the iBeacon group. RSSI -59 gives exactly 1.0 and counts as
				// near.
				if (userType == USER_TYPE_PRODUCE) {
					if (distanceNum <= 1.0) {
						if (mode == PROTOCOL_ITOUDAI)
							view.setBackgroundColor(listNear);
						else if (mode == PROTOCOL_IBEACON)
							view.setBackgroundColor(akrpbeconColor);
					} else {
						view.setBackgroundColor(listBackGround);
					}
				} else {
					if (distanceNum <= 1.0) {
						view.setBackgroundColor(listNear);
					} else if (distanceNum > 1.0) {
						view.setBackgroundColor(listBackGround);
					}
				}
				viewHolder.deviceAddress.setText(viewHolder.deviceAddress
						.getText());
				// The large text shows the most recent RSSI written to BeaconDataMap for the
				// address.
				viewHolder.largetext.setText(String.valueOf(BeaconDataMap.get(
						device.getAddress()).getRssi()));
				viewHolder.dbmtext.setText("dBm");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}

	/**
	 * Caches a row's views in the row's tag, so a reused row skips the findViewById calls.
	 */
	static class ViewHolder {
		TextView deviceName;
		TextView deviceAddress;
		TextView largetext;
		TextView dbmtext;
		TextView distancetext;
		ImageView powerimage;
		ImageView device_connect;
	}

	/**
	 * Vibrates for the given number of milliseconds through the system vibrator service.
	 */
	public void setVibrate(int time) {
		((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(time);
	}

	/**
	 * Writes two uppercase hex digits per byte, high nibble first. Masking with 0xFF reads each
	 * byte unsigned, so {0x1F, (byte) 0xA0} gives "1FA0"; an empty array gives an empty string.
	 */
	public String bytesToHex(byte[] bytes) {
		char[] hexArray = "0123456789ABCDEF".toCharArray();
		char[] hexChars = new char[bytes.length * 2];
		int v;
		for (int j = 0; j < bytes.length; j++) {
			v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

	/**
	 * Estimates distance from RSSI as 10 raised to (|rssi| - 59) / 20. RSSI -79 gives 10^1 = 10,
	 * -59 gives 1, and -50 gives 10^-0.45, about 0.35. Because of the absolute value, the sign of
	 * rssi makes no difference.
	 */
	public double calculateAccuracy(int rssi) {
		double ratio = (Math.abs(rssi) - 59) / (10 * 2.0);
		double accuracy = Math.pow(10, ratio);
		return accuracy;
	}

	/**
	 * Each pair of hex digits becomes one byte, and Character.digit accepts either case: "1FA0"
	 * gives {0x1F, (byte) 0xA0}. An odd-length string makes the last charAt(i + 1) throw.
	 */
	public static byte[] hexStringToByteArray(String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
					.digit(s.charAt(i + 1), 16));
		}
		return data;
	}

	/**
	 * The & 15 after the sign-extending shift keeps each nibble in 0..15, so (byte) 0xF0 gives
	 * "F0" instead of a negative index.
	 */
	public static String toHex(byte num) {
		final StringBuilder hexString = new StringBuilder(2);
		hexString.append("0123456789ABCDEF".charAt(num >> 4 & 15)).append("0123456789ABCDEF".charAt(num & 15));
		return hexString.toString();
	}

	/**
	 * Gives the same two uppercase digits as toHex, built with Integer.toHexString plus a leading
	 * zero for values below 16: 0x0A gives "a", padded to "0A".
	 */
	public String byte2hex(byte b) {
		String hex = Integer.toHexString(b & 0xFF);
		if (hex.length() == 1) {
			hex = '0' + hex;
		}
		return hex.toUpperCase();
	}

	/**
	 * Works like bytesToHex, but returns null for a null array.
	 */
	public static String byteArrayToHexStr(byte data[]) {
		if (data == null)
			return null;
		char[] hexArray = "0123456789ABCDEF".toCharArray();
		char[] hexChars = new char[data.length * 2];
		int v;
		for (int j = 0; j < data.length; j++) {
			v = data[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

	/*
	 * 溫濕度計算
	 */
	private float hum_getHumidity(Float rawHumidity) {
		// Scales a 16-bit raw value to percent: 32768 gives 50, and 65535 gives just under 100.
		return (rawHumidity / 65536) * 100;
	}

	private double hum_getTemp(double rawTemp) {
		// Maps a 16-bit raw value onto the range from -40 up to just under 125: 0 gives -40, and
		// 26112 gives about 25.74.
		return ((rawTemp * 165) / 65536) - 40;
	}

}
