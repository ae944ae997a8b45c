/*
 * Runs a Bluetooth LE scan in the background to track how far each known beacon is and to raise a
 * system notification when one comes within about 2 m. Each advertisement received is also posted
 * off the scan thread, as an AsyncTask, to a statistics endpoint together with its identifiers,
 * battery reading and the last known coordinates. Beacon data is shared with WelcomeMainActivity
 * through its static ADDRESSMAP, and the coordinates are stored in static fields. Two helper
 * threads run alongside the scan: one stops the service once a background.xml file appears, and
 * one empties the list of already-notified addresses every 15 seconds.
 */
package com.talmetix.ips.beacon.Background;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.talmetix.ips.beacon.Main.WelcomeMainActivity;
import com.talmetix.ips.beacon.R;
import com.talmetix.ips.beacon.bluetoothlegatt.Device;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Returns null from onBind, so it only runs as a started service; it stops itself when BLE is
 * missing or when Bluetooth is off or absent.
 */
public class BackgroundService extends Service {

	private static final int AKR_BASIC_ID = 84240763;
	private static final String Tag = "BackgroundService";
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Holds the same map object as WelcomeMainActivity.ADDRESSMAP, so distances written here can
	 * be read there.
	 */
	private HashMap<String, Device> ADDRESSMAP;
	private LocationManager lms;
	private Location location;
	/**
	 * Filled only by getLocation and read by sendBattery; while either coordinate is null, the
	 * posted data has no "gps" field.
	 */
	public static Double longitude1;
	public static Double latitude1;
	private boolean getService = false; // 是否已開啟定位服務
	/**
	 * Volatile because the two polling threads read it while onDestroy sets it on the main thread.
	 */
	private volatile boolean destroyed; // 服務已結束
	private String bestProvider = LocationManager.GPS_PROVIDER;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(Tag, "-Service OnCreate");
		if (!getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			this.stopSelf();
		}
		// 取得藍芽介面
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

		// Device does not support Bluetooth
		if (mBluetoothAdapter == null) {
			this.stopSelf();
			return;
		}
		// The scan is started only after all three checks pass, so scanLeDevice can dereference
		// mBluetoothAdapter without a null check.
		if (!mBluetoothAdapter.isEnabled()) {
			this.stopSelf();
			return;
		}
		// Must be assigned before the scan thread starts, because the scan callback dereferences
		// ADDRESSMAP on the first result.
		ADDRESSMAP = WelcomeMainActivity.ADDRESSMAP;
		// 開始掃描藍芽裝置
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				scanLeDevice(true);
			}
		});
		t.start();
		Log.d(Tag, "-Service OnCreate");
		final File backgroundfile = new File(getFilesDir().toString()
				+ "/background.xml");
		Thread t1 = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean b = true;
				// Polls every 500 ms and ends either when the flag file is found, which also stops
				// the scan, or when the service is destroyed.
				while (b && !destroyed) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						Log.e(Tag, e.getMessage());
					}
					Log.e(Tag, "backgroundfile : " + backgroundfile.exists());
					if (backgroundfile.exists()) {
						BackgroundService.this.stopSelf();
						scanLeDevice(false);
						Log.e(Tag, "stopSelf");
						b = false;
					}
				}
			}
		});
		t1.start();
		// 定時清除已通知的裝置清單
		Thread t2 = new Thread(new Runnable() {
			@Override
			public void run() {
				// After each 15000 ms sleep the notified list is cleared, so a beacon that stays
				// within range can notify again at most once per window.
				while (!destroyed) {
					try {
						Thread.sleep(OpenAddressResetTime);
					} catch (InterruptedException e) {
						Log.e(Tag, e.getMessage());
					}
					OpenAddresslist.clear();
					Log.e(Tag, "ListReset");
				}
			}
		});
		t2.start();

		// ips_location
		try {
			LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			// When neither GPS nor network location is enabled, only the settings screen is opened
			// and no coordinates are read during this onCreate.
			if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
					&& !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) { // 沒有可用的GPS模組與網路
				getService = true; // 確認開啟定位服務
				startActivity(new Intent(
						Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)); // 開啟設定頁面
			} else {
				locationServiceInitial();
			}
		} catch (Exception e) {
			Log.e(Tag, "location : " + e);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(Tag, "-Service OnStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true; // ends the flag-file and list-reset threads
		if (mBluetoothAdapter != null)
			scanLeDevice(false);
		Log.d(Tag, "-Service OnDestroy");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Called on a Bluetooth thread for every advertisement, so a single beacon can queue many
	 * SendDbDataTask posts.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				byte[] scanRecord) {
			Log.d(Tag, "rssi : " + rssi);
			Log.d(Tag, "distance : " + calculateAccuracy(rssi));
			byte[] mC_tmp = new byte[16];
			String M_C = bytesToHex(mC_tmp);
			M_C = M_C.substring(0, 8) + "-" + M_C.substring(8, 12) + "-"
					+ M_C.substring(12, 16) + "-" + M_C.substring(16, 20) + "-"
					+ M_C.substring(20, 32);
			String address = device.getAddress();
			Log.d(Tag, bytesToHex(scanRecord));
			IToudaiDbData idd = new IToudaiDbData(device, scanRecord);
			Log.d(Tag, "====SendDbDataTask=== a" + address);
			new SendDbDataTask().execute(idd);

			// Only addresses already present in ADDRESSMAP get a distance stored; any other device
			// is still posted but never notifies.
			if (ADDRESSMAP.containsKey(address)) {
				ADDRESSMAP.get(address).setDistance(calculateAccuracy(rssi));
			}
			// A notification needs four things: a known address, no openapp.xml file, no earlier
			// notification for this address in the current 15 s window, and a rounded distance of
			// 2 or less.
			if (ADDRESSMAP.containsKey(address)
					&& !new File(getFilesDir().toString() + "/openapp.xml")
							.exists()
					&& !OpenAddresslist.contains(device.getAddress())) {
				double d = WelcomeMainActivity.ADDRESSMAP.get(
						device.getAddress()).getDistance();
				// Rounds to one decimal, half up, before comparing. RSSI -65 gives 1.995, which
				// becomes 2.0 and passes the check, while -66 gives 2.239 and does not.
				BigDecimal dc = new BigDecimal(d);
				double bd = dc.setScale(1, BigDecimal.ROUND_HALF_UP)
						.doubleValue();
				if (bd <= 2) {
					OpenAddresslist.add(device.getAddress());
					// ↓↓↓↓↓↓↓↓↓↓↓ 顯示系統訊息
					NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					// Android 8.0 and later drop notifications that have no channel, and creating
					// a channel that already uses this ID does not add a second one.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) // 8.0 起通知須有頻道
						manager.createNotificationChannel(new NotificationChannel(Tag,
								getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
					NotificationCompat.Builder builder = new NotificationCompat.Builder(
							BackgroundService.this, Tag);
					builder.setSmallIcon(R.drawable.ic_launcher)
							.setWhen(System.currentTimeMillis())
							.setContentTitle(
									getResources().getString(
											R.string.NotificationCompatClick))
							.setContentText(ADDRESSMAP.get(address).getNum())
							.setAutoCancel(true);
					Intent it = new Intent(Intent.ACTION_VIEW,
							ADDRESSMAP.get(address).getUri());
					// FLAG_CANCEL_CURRENT with a fixed request code replaces any earlier pending
					// intent, so tapping opens the URI of the latest beacon.
					builder.setContentIntent(PendingIntent.getActivity(
							BackgroundService.this.getApplicationContext(),
							requestCode, it, flags));
					builder.setDefaults(Notification.DEFAULT_LIGHTS
							| Notification.DEFAULT_VIBRATE
							| Notification.DEFAULT_SOUND);

					// Every beacon notifies under the same ID, so a new notification replaces the
					// one on screen instead of stacking.
					manager.notify(AKR_BASIC_ID, builder.build());
					// ↑↑↑↑↑↑↑↑ 顯示系統通知
				}
			}

		}
	};

	/**
	 * Start and stop must pass the same callback instance, or stopLeScan would not end this scan.
	 */
	private void scanLeDevice(final boolean enable) {
		if (enable) {
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	/**
	 * 已知的單位發射功率 在1m處的RSSI 電池耐耗參數，室外為2 室內為4 盡量不改變此參數
	 */
	public double calculateAccuracy(int rssi) {
		// Distance grows tenfold for every 20 dB beyond 59. RSSI -59 gives 1.0, and RSSI -79 gives
		// (79 - 59) / 20 = 1, so 10^1 = 10.
		double exponent = (Math.abs(rssi) - 59) / 20.0;
		return Math.pow(10.0, exponent);
	}

	public String bytesToHex(byte[] bytes) {
		char[] hexArray = "0123456789ABCDEF".toCharArray();
		char[] hexChars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			// Masking with 0xFF turns a negative byte into 0 to 255 before it is split into
			// nibbles; for example 0xA5 becomes "A5".
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

	/**
	 * Pairs the device with its raw scan record so that both can travel as the single parameter
	 * type of SendDbDataTask.
	 */
	class IToudaiDbData {
		private BluetoothDevice device;
		private byte[] recordlist;

		public IToudaiDbData(BluetoothDevice device, byte[] recordlist) {
			setDevice(device);
			setRecordlist(recordlist);
		}

		public BluetoothDevice getDevice() {
			return device;
		}

		public void setDevice(BluetoothDevice device) {
			this.device = device;
		}

		public byte[] getRecordlist() {
			return recordlist;
		}

		public void setRecordlist(byte[] recordlist) {
			this.recordlist = recordlist;
		}
	}

	private void sendBattery(BluetoothDevice device, byte[] scanRecord) {
		// At least 53 bytes are required because the battery value is read from indices 51 and 52
		// in both formats.
		if (scanRecord == null || scanRecord.length < 53) {
			return;
		}
		// The proprietary format is tested first, so a record matching both signatures is posted
		// as type "t".
		if (isItoudai(scanRecord)) {
			String url = "https://stats.example/beacon_stats_insert.php";
			OutputStreamWriter wr = null;
			StringBuilder sb = new StringBuilder();

			BufferedReader rd = null;
			StringBuffer response = null;

			try {
				URL obj;
				obj = new URL(url);

				URLConnection conn = obj.openConnection();
				conn.setDoOutput(true);
				wr = new OutputStreamWriter(conn.getOutputStream());

				String address = device.getAddress();

				sb.setLength(0);
				// Three bytes each, giving six hex characters: bytes 13 to 15 are posted as devid
				// and bytes 16 to 18 as grpid.
				String M_M = toHex(scanRecord[13]) + toHex(scanRecord[14])
						+ toHex(scanRecord[15]);
				String m_m = toHex(scanRecord[16]) + toHex(scanRecord[17])
						+ toHex(scanRecord[18]);
				// The two bytes are joined as hex, parsed in base 16 and divided by 1000. For
				// example 0x0B 0xB8 gives "0BB8", which is 3000 and so 3.0; 0x0C 0x80 gives 3200,
				// which is 3.2 and is then capped to 3.15.
				Double battery = Double.valueOf(Integer.parseInt(sb
						.append(toHex(scanRecord[51]))
						.append(toHex(scanRecord[52])).toString(), 16)) / 1000;
				if (battery > 3.15)
					battery = 3.15;

				HashMap<String, String> post = new HashMap<String, String>();

				post.put("address", address);
				post.put("grpid", m_m);
				post.put("devid", M_M);
				post.put("battery", String.valueOf(battery));
				if (WelcomeMainActivity.ADDRESSMAP.containsKey(address)) {
					post.put("name", WelcomeMainActivity.ADDRESSMAP.get(device.getAddress()).getNum());
				}
				if (latitude1 != null) {
					if (longitude1 != null) {
						post.put("gps", latitude1 + "," + longitude1);
					}
				}
				post.put("type", "t");
				String postData = getPostDataString(post);

				wr.write(postData);
				wr.close();

				// Obtaining the input stream makes the connection send the written body and wait
				// for the reply; the lines are read until the stream ends.
				rd = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				response = new StringBuffer();
				String line = null;
				while ((line = rd.readLine()) != null) {
					response.append(line);
				}
				rd.close();

				wr.close();

			} catch (MalformedURLException e) {
				Log.d(Tag, e.getMessage());
			} catch (UnsupportedEncodingException e) {
				Log.d(Tag, e.getMessage());
			} catch (IOException e) {
				Log.d(Tag, e.getMessage());
			} finally {

				if (wr != null) {
					try {
						wr.close();
					} catch (IOException e) {
					}
				}
				if (rd != null) {
					try {
						rd.close();
					} catch (IOException e) {
					}
				}
			}
		} else if (isIbeacon(scanRecord)) {
			String url = "https://stats.example/beacon_stats_insert.php";
			OutputStreamWriter wr = null;
			StringBuilder sb = new StringBuilder();

			BufferedReader rd = null;
			StringBuffer response = null;

			try {
				URL obj;
				obj = new URL(url);

				URLConnection conn = obj.openConnection();
				conn.setDoOutput(true);
				wr = new OutputStreamWriter(conn.getOutputStream());

				String address = device.getAddress();

				sb.setLength(0);
				// In this format bytes 25 and 26 are posted as grpid and bytes 27 and 28 as devid,
				// two bytes each.
				String M_M = toHex(scanRecord[25]) + toHex(scanRecord[26]);
				String m_m = toHex(scanRecord[27]) + toHex(scanRecord[28]);
				Double battery = Double.valueOf(Integer.parseInt(sb
						.append(toHex(scanRecord[51]))
						.append(toHex(scanRecord[52])).toString(), 16)) / 1000;
				if (battery > 3.15)
					battery = 3.15;

				HashMap<String, String> post = new HashMap<String, String>();

				post.put("address", address);
				post.put("grpid", M_M);
				post.put("devid", m_m);
				post.put("battery", String.valueOf(battery));
				if (WelcomeMainActivity.ADDRESSMAP.containsKey(address)) {
					post.put("name", WelcomeMainActivity.ADDRESSMAP.get(device.getAddress()).getNum());
				}
				if (latitude1 != null) {
					if (longitude1 != null) {
						post.put("gps", latitude1 + "," + longitude1);
					}
				}
				// The type field tells the endpoint which layout the identifiers came from: "t"
				// for the proprietary format, "b" here.
				post.put("type", "b");
				String postData = getPostDataString(post);
				Log.e("====SendDbDataTask=== a resource1111111",postData);

				wr.write(postData);
				wr.close();

				rd = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				response = new StringBuffer();
				String line = null;
				while ((line = rd.readLine()) != null) {
					response.append(line);
				}
				rd.close();

				wr.close();

			} catch (MalformedURLException e) {
				Log.d(Tag, e.getMessage());
			} catch (UnsupportedEncodingException e) {
				Log.d(Tag, e.getMessage());
			} catch (IOException e) {
				Log.d(Tag, e.getMessage());
			} finally {

				if (wr != null) {
					try {
						wr.close();
					} catch (IOException e) {
					}
				}
				if (rd != null) {
					try {
						rd.close();
					} catch (IOException e) {
					}
				}
			}

		}
	}

	private final static String MAC_HEX_CHARS = "0123456789ABCDEF";

	/**
	 * Masking after the shift handles negative bytes. (byte)0xA5 is -91, and -91 >> 4 is -6; -6 &
	 * 0xF is 10, giving 'A'.
	 */
	public static String toHex(byte b) {
		return "" + MAC_HEX_CHARS.charAt((b >> 4) & 0xF)
				+ MAC_HEX_CHARS.charAt(b & 0xF);
	}

	/**
	 * The default execute queues each task on AsyncTask's serial executor, so posts from many scan
	 * results go out one after another.
	 */
	class SendDbDataTask extends AsyncTask<IToudaiDbData, Void, Void> {

		@Override
		protected Void doInBackground(IToudaiDbData... ibd) {
			// ibd is the IToudaiDbData list.
			// See the IToudaiDbData definition for more details.
			sendBattery(ibd[0].getDevice(), ibd[0].getRecordlist());
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... progress) {

		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}

	/**
	 * Produces key=value pairs joined by '&', with keys and values UTF-8 URL-encoded. Pair order
	 * follows HashMap iteration order, and a map holding only type=b gives "type=b".
	 */
	private String getPostDataString(HashMap<String, String> params)
			throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (first)
				first = false;
			else
				result.append("&");
			result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}

		return result.toString();
	}

	private boolean isItoudai(byte[] data) {
		boolean iToudaiFlag = false;
		try {
			// Two signatures are accepted; they differ only at index 10 (0x14 or 0x13). A record
			// too short to index reaches the catch and counts as no match.
			if (data.length > 0) {
				// Check if it's our format
				if ((data[8] == (byte) 0xFF) && (data[9] == (byte) 0x66)
						&& (data[10] == (byte) 0x14) && (data[11] == (byte) 0x43)
						&& (data[12] == (byte) 0x03)) {
					iToudaiFlag = true;
				} else if ((data[8] == (byte) 0xFF) && (data[9] == (byte) 0x66)
						&& (data[10] == (byte) 0x13) && (data[11] == (byte) 0x43)
						&& (data[12] == (byte) 0x03)) {
					iToudaiFlag = true;
				}
			}
		} catch (IndexOutOfBoundsException e) {
			// Record too short: treated as not matching.
		}
		return iToudaiFlag;
	}

	private boolean isIbeacon(byte[] data) {
		boolean iBeaconFlag = false;
		try {
			// Compares indices 4 to 8 against five fixed bytes; a shorter record throws and is
			// treated as no match.
			if (data.length > 0) {
				if ((data[4] == (byte) 0xFF) && (data[5] == (byte) 0x4C)
						&& (data[6] == (byte) 0x00) && (data[7] == (byte) 0x02)
						&& (data[8] == (byte) 0x15)) {
					iBeaconFlag = true;
				}
			}
		} catch (IndexOutOfBoundsException e) {
			// Record too short: treated as not matching.
		}
		return iBeaconFlag;
	}

	/**
	 * Together with requestCode, used only when building the notification's PendingIntent.
	 */
	private final int flags = PendingIntent.FLAG_CANCEL_CURRENT;
	private final int requestCode = 84280763;
	/**
	 * Synchronized because the scan callback adds to it while the reset thread clears it.
	 */
	private final List<String> OpenAddresslist = Collections.synchronizedList(new ArrayList<String>()); // 紀錄已通知的裝置位址
	private final int OpenAddressResetTime = 15000;// 清集設定時間

	// ips_location
	public void locationServiceInitial() {
		lms = (LocationManager) getSystemService(LOCATION_SERVICE); // 取得系統定位服務
		Criteria criteria = new Criteria(); // 資訊提供者選擇標準
		bestProvider = lms.getBestProvider(criteria, true); // 選擇精準度最高的提供者
		// Without fine or coarse location permission the method returns, so the static coordinates
		// keep their previous values.
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(
						this,
						Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// 這邊我沒有處理取得權限的問題，請自行寫入(自行參考API)
			return;
		}
		Location location = lms.getLastKnownLocation(bestProvider);
		getLocation(location);
	}

	/**
	 * Stores the last known fix in the static fields used by sendBattery; with no fix, it shows a
	 * toast and leaves the fields unchanged.
	 */
	private void getLocation(Location location) { // 儲存定位座標
		if (location != null) {
			longitude1 = location.getLongitude();
			latitude1 = location.getLatitude();
		} else {
			Toast.makeText(this, "無法定位座標", Toast.LENGTH_LONG).show();
		}
	}
}
