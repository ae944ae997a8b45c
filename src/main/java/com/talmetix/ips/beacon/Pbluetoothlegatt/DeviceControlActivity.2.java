package com.talmetix.ips.beacon.Pbluetoothlegatt;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetix.ips.beacon.ITbluetoothlegatt.DeviceScanActivity;
import com.talmetix.ips.beacon.Main.WelcomeMainActivity;
import com.talmetix.ips.beacon.R;
import com.talmetix.ips.beacon.SQLite.DBProfile;
import com.talmetix.ips.beacon.Tool.BluetoothLeService;
import java.util.ArrayList;
import java.util.UUID;

public class DeviceControlActivity extends Activity {

	private final static String TAG;
	private int mode;
	private AlertDialog dialog;
	private BluetoothLeService mBluetoothLeService;
	private BluetoothGattCharacteristic mNotifyCharacteristic;
	/**
	 * The outer list is indexed by service and the inner list by characteristic. This matches
	 * groupPosition and childPosition in the list click handler.
	 */
	private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
	private String mDeviceAddress;
	private boolean mConnected = false;

	private final String LIST_NAME = "NAME";
	private final String LIST_UUID = "UUID";

	private Switch timerOnOff;
	private RadioButton rbIbeacon;
	private RadioButton rbItoudai;
	private SeekBar seekBar;
	private SeekBar seekBar2;
	private Button Button;
	private Button button;

	ArrayList<Byte> recordlist1 = new ArrayList<Byte>();
	private int VERSION;
	private Double battery;
	/**
	 * These are 16-bit UUIDs expanded onto the Bluetooth base UUID.
	 */
	private UUID UUID_GATT_Service = UUID
			.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	private UUID UUID_GATT_Characteristic1 = UUID
			.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	private UUID UUID_GATT_Characteristic2 = UUID
			.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
	private UUID UUID_GATT_Characteristic3 = UUID
			.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
	private UUID UUID_GATT_Characteristic5 = UUID
			.fromString("0000fff5-0000-1000-8000-00805f9b34fb");
	private String receivedData = "";

	private byte[] majorIdByte = new byte[2];
	private byte[] minorIdByte = new byte[2];
	private String uuidNew = "";
	private String passwordNew = "";
	private String grpNew = "";
	private String devNew = "";
	private byte[] groupId = new byte[3];
	private byte[] tagId = new byte[3];
	private String msString = "";
	
	// Code to manage Service lifecycle.
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			// The cast holds only while the service returns its LocalBinder, meaning it is bound
			// in the same process.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
					.getService();
			Log.e(TAG, "ServiceConnected !");
			if (!mBluetoothLeService.initialize()) {
				Log.e(TAG, "Unable to initialize Bluetooth");
				finish();
			}
			// Automatically connects to the device upon successful start-up
			// initialization.
			Log.e(TAG, "Service.GATT Connect !");
			mBluetoothLeService.connect(mDeviceAddress);
			try{
        		// The connecting dialog stays up until the first ACTION_DATA_AVAILABLE cancels it.
        		dialog  = new AlertDialog.Builder(DeviceControlActivity.this)
                                        .setCancelable(true)
                                        .setMessage("                        連線中")
                                        .create();
        		dialog.show();
        	}catch(Exception e){}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			Log.e(TAG, "ServiceDisconnected !");
			mBluetoothLeService = null;
		}
	};

	// Handles various events fired by the Service.
	// ACTION_GATT_CONNECTED: connected to a GATT server.
	// ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
	// ACTION_GATT_SERVICES_DISCOVERED: discovered GATT services.
	// ACTION_DATA_AVAILABLE: received data from the device.

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// These action and extra strings must match exactly what BluetoothLeService
			// broadcasts. A mismatch falls through every branch silently.
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
				mConnected = true;
				invalidateOptionsMenu();				
				Log.e(TAG, "GATT Service Connected !");
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
					.equals(action)) {
				mConnected = false;
				// Commands need a live connection, so every control is disabled until data arrives
				// again.
				timerOnOff.setEnabled(false);
				rbIbeacon.setEnabled(false);rbItoudai.setEnabled(false);
				seekBar.setEnabled(false);seekBar2.setEnabled(false);
				Button.setEnabled(false);
				button.setEnabled(false);
				updateConnectionState(R.string.disconnected);
				invalidateOptionsMenu();
				clearUI();
				Log.e(TAG, "GATT Service Disconnected !");
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
				// Show all the supported services and characteristics on the
				// user interface.
				Log.e(TAG, "SERVICES_DISCOVERED");
				displayGattServices(mBluetoothLeService.getSupportedGattServices());
				ArrayList<Byte> recordlist = DeviceScanActivity.ScanRecordmap
						.get(mDeviceAddress);
				// The first five bytes of the scan record captured during scanning pick the
				// layout. This prefix is the iToudai layout, and the one at 169 is the iBeacon
				// layout. If the record is null or has fewer than five bytes, this throws inside
				// the receiver.
				if (recordlist.get(0) == (byte) 0xFF &&
						recordlist.get(1) == (byte) 0x66 &&
					 	recordlist.get(2) == (byte) 0x13 &&
					 	recordlist.get(3) == (byte) 0x43 &&
					 	recordlist.get(4) == (byte) 0x03 ) {
					// mode records which layout was detected. The data handler uses it to pick the
					// VERSION token: 255 reads token 14, and 0 reads token 12.
					mode = 255;
					try {
						// These pauses block the receiver thread, 1500 ms before the first read
						// command and 150 ms before polling starts. They space those writes apart
						// from service discovery and from each other.
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					iToudaireadRFshock(tagId[0], tagId[1], tagId[2],
							groupId[0], groupId[1], groupId[2]);
					try {
						Thread.sleep(150);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Polling starts only after discovery. Each discovery event posts another copy
					// of the runnable.
					handler.post(runnable);

				}	else if(recordlist.get(0) == (byte) 0xFF &&
						    recordlist.get(1) == (byte) 0x4C &&
							recordlist.get(2) == (byte) 0x00 &&
							recordlist.get(3) == (byte) 0x02 &&
							recordlist.get(4) == (byte) 0x15 ){
					mode = 0;
					// Characteristic fff5 is also what the "Battery" menu item reads.
					mBluetoothLeService
					.readCharacteristic(UUID_GATT_Characteristic5);
						try {
							Thread.sleep(1500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						ibeaconreadRFshock(majorIdByte[0], majorIdByte[1],
								minorIdByte[0], minorIdByte[1]);
						try {
							Thread.sleep(150);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						handler1.post(runnable1); 

				}

			} else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
				Log.e(TAG, "Data_Available");
				receivedData = intent
						.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
				updateConnectionState(R.string.connected);
				try{
						dialog.cancel();
					}	catch(Exception e){}
					Log.e("receivedData", receivedData);

					// Replies arrive as space-separated hex tokens, for example "66 0D 25 ...".
					// Token 1 with token 2 = "25" selects the reply type, and any other "66" reply
					// goes to displayData.
					if(receivedData.length()>0 && receivedData.startsWith("66")){
						String[] s_value = receivedData.split(" ");
							if ((s_value[1].equalsIgnoreCase("0D") && s_value[2].equalsIgnoreCase("25")) ||
								 (s_value[1].equalsIgnoreCase("0B") && s_value[2].equalsIgnoreCase("25")) ||
								 (s_value[1].equalsIgnoreCase("0C") && s_value[2].equalsIgnoreCase("25")) ||
								 (s_value[1].equalsIgnoreCase("0E") && s_value[2].equalsIgnoreCase("25")) ||
								 (s_value[1].equalsIgnoreCase("1E") && s_value[2].equalsIgnoreCase("25")) ) {
								 if(mode==0){
									 // Integer.parseInt reads the token as decimal. A token
									 // containing A–F throws NumberFormatException, and nothing
									 // here catches it.
									 VERSION = Integer.parseInt(s_value[12]);
									 Log.e("VERSION", String.valueOf(VERSION));
								 }else if(mode==255){
									 VERSION = Integer.parseInt(s_value[14]);
									 Log.e("VERSION", String.valueOf(VERSION));								 
									 }
								 
								shockswData(receivedData);    /* 搖一搖 */
								TextView showReceivedText = ((TextView) findViewById(R.id.data_value1));
								showReceivedText.setText(receivedData);
								// The shake rows are shown only when the reply type's flag token
								// is "01". That token is index 11 or 13 depending on the type. The
								// 0C, 0E and 1E types also need the following token to be "13" or
								// "14".
								if ((s_value[1].equalsIgnoreCase("0B") && s_value[2].equalsIgnoreCase("25")  && s_value[11].equalsIgnoreCase("01")) ||
									 (s_value[1].equalsIgnoreCase("0D") && s_value[2].equalsIgnoreCase("25")  && s_value[13].equalsIgnoreCase("01")) ||
									 (s_value[1].equalsIgnoreCase("0C") && s_value[2].equalsIgnoreCase("25")  && s_value[11].equalsIgnoreCase("01") && s_value[12].equalsIgnoreCase("13")) ||
									 (s_value[1].equalsIgnoreCase("0E") && s_value[2].equalsIgnoreCase("25")  && s_value[13].equalsIgnoreCase("01") && s_value[14].equalsIgnoreCase("13")) ||
									 (s_value[1].equalsIgnoreCase("1E") && s_value[2].equalsIgnoreCase("25")  && s_value[13].equalsIgnoreCase("01") && s_value[14].equalsIgnoreCase("14")) ||
									 (s_value[1].equalsIgnoreCase("0E") && s_value[2].equalsIgnoreCase("25")  && s_value[11].equalsIgnoreCase("01") && s_value[12].equalsIgnoreCase("14")) ) {									
									LinearLayout s_layout = ((LinearLayout)findViewById(R.id.shockline));
									s_layout.setVisibility(View.VISIBLE);
									ImageView s_image = ((ImageView)findViewById(R.id.imageView22));
									s_image.setVisibility(View.VISIBLE);
									LinearLayout s_layout2 = ((LinearLayout)findViewById(R.id.shockline_ms));
									s_layout2.setVisibility(View.VISIBLE);
									LinearLayout s_layout3 = ((LinearLayout)findViewById(R.id.shockline_time));
									s_layout3.setVisibility(View.VISIBLE);}
							} else {
								displayData(receivedData);  } 
					} else if(receivedData.length()>0 && receivedData.startsWith("FA")) {
							String[] datas = receivedData.split(" ");
							if (datas[1].equalsIgnoreCase("03")) {
								// The two tokens are joined and read as one 16-bit hex value in
								// millivolts. For example, "0B" and "54" give 0x0B54 = 2900, which
								// becomes 2.900 V, then 3.050 V after the 0.15 offset. Both tokens
								// must be two digits, or the joined value shifts.
								battery = (double)Integer.parseInt(datas[2]+datas[3],16)/(double)(1000);
							    battery+=0.15; 
							    // Readings of 3000 mV (0x0BB8) and above all show as 3.15 after
							    // the offset.
							    if(battery>3.15){
							    	battery = (double)(3.15);	
							    }		                      
		                                              }
					}	
					// Controls disabled on disconnect come back on any data packet, even an
					// unparsed one. The connecting dialog is cancelled here too.
					timerOnOff.setEnabled(true);
					rbIbeacon.setEnabled(true);rbItoudai.setEnabled(true);
						seekBar.setEnabled(true);seekBar2.setEnabled(true);
					Button.setEnabled(true);
				button.setEnabled(true);
					dialog.cancel();	
			}	}
	};

	// If a given GATT characteristic is selected, check for supported features.
	// This sample demonstrates 'Read' and 'Notify' features.
	private final ExpandableListView.OnChildClickListener servicesListClickListner = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			Log.e(TAG, "ServicesListClick !");
			if (mGattCharacteristics != null) {
				final BluetoothGattCharacteristic characteristic = mGattCharacteristics
						.get(groupPosition).get(childPosition);
				final int charaProp = characteristic.getProperties();
				if ((charaProp | BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
					// If there is an active notification on a characteristic,
					// clear
					// it first so it doesn't update the data field on the user
					// interface.
					if (mNotifyCharacteristic != null) {
						mBluetoothLeService.setCharacteristicNotification(
								mNotifyCharacteristic, false);
						mNotifyCharacteristic = null;
					}
					mBluetoothLeService.readCharacteristic(characteristic);
				}
				if ((charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
					// Only one characteristic's notifications are tracked. Clicking another one
					// replaces this reference.
					mNotifyCharacteristic = characteristic;
					mBluetoothLeService.setCharacteristicNotification(
							characteristic, true);
				}
				return true;
			}
			return false;
		}
	};
	// Polls the iBeacon timer every 5 seconds.
	Handler handler1 = new Handler();
	private Runnable runnable1 = new Runnable() {
		@Override
		public void run() {
			readiBeaconTimer(majorIdByte[0], majorIdByte[1],
					minorIdByte[0], minorIdByte[1]);
			// Reposting itself keeps the poll running every 5000 ms until the callbacks are
			// removed from handler1.
			handler1.postDelayed(this, 5000);
		}
	};
	// Polls the iToudai RF timer every 5 seconds.
	Handler handler = new Handler();
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Log.e(TAG, "SERVICES_DISCOVERED");
			readiToudaiRFTimer(tagId[0], tagId[1], tagId[2],
					groupId[0], groupId[1], groupId[2]);
			// This works the same as runnable1 but uses the iToudai IDs and its own handler.
			// Stopping one loop leaves the other running.
			handler.postDelayed(this, 5000);
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Nothing is sent before services have been discovered.
			if (mBluetoothLeService.getSupportedGattServices() == null)
				return;
			// position indexes the shared profile list, so that list's order must match the
			// displayed items.
			DBProfile profile = WelcomeMainActivity.PROFILELIST.get(position);
			ArrayList<Byte> recordlist = DeviceScanActivity.ScanRecordmap
					.get(mDeviceAddress);
			Log.e(TAG, "1");
			try {
				if (recordlist != null) {
					if (!recordlist.isEmpty()) {
						if (recordlist.get(0) == (byte) 0xFF &&
								recordlist.get(1) == (byte) 0x66 &&
							 	recordlist.get(2) == (byte) 0x13 &&
							 	recordlist.get(3) == (byte) 0x43 &&
							 	recordlist.get(4) == (byte) 0x03 ) {
							Log.e(TAG, "2");
							// iToudai
							if (profile.getName().equalsIgnoreCase("Major")) {
							} else if (profile.getName().equalsIgnoreCase(
									"Minor")) {
							} else if (profile.getName().equalsIgnoreCase(
									"HI UUID")) {		} else if (profile.getName()
									.equalsIgnoreCase("LOW UUID")) {
							} else if (profile.getName().equalsIgnoreCase(
									"RF Power")) {
								// For iToudai, bytes 5–10 (the six bytes after the prefix) address
								// the device in every command.
								setiToudaiRFPower(recordlist.get(5),
										recordlist.get(6), recordlist.get(7),
										recordlist.get(8), recordlist.get(9),
										recordlist.get(10), (byte) 0x08);
							} else if (profile.getName().equalsIgnoreCase(
									"Timer 00")) {
								// gettime() supplies the three value bytes for Timer 00. Timer 03
								// sends zeros instead.
								byte[] a = gettime();
								setiToudaiRFTimer(recordlist.get(5),
										recordlist.get(6), recordlist.get(7),
										recordlist.get(8), recordlist.get(9),
										recordlist.get(10), (byte) 0x00,a[0],a[1],a[2]);
							} else if (profile.getName().equalsIgnoreCase(
									"Timer 01")) {
							} else if (profile.getName().equalsIgnoreCase(
									"Timer 02")) {
							} else if (profile.getName().equalsIgnoreCase(
									"Timer 03")) {
								setiToudaiRFTimer(recordlist.get(5),
										recordlist.get(6), recordlist.get(7),
										recordlist.get(8), recordlist.get(9),
										recordlist.get(10), (byte) 0x03,(byte) 0x00,(byte) 0x00,(byte) 0x00);
							} else if (profile.getName().equalsIgnoreCase("ADV")) {
								// The advertising period is 2000 here and 1000 for iBeacon, passed
								// as a short.
								setiToudaiADVPeriod(recordlist.get(5),
										recordlist.get(6), recordlist.get(7),
										recordlist.get(8), recordlist.get(9),
										recordlist.get(10), (short) 2000);
							} else if (profile.getName().equalsIgnoreCase(
									"Protocol")) {
								setiToudaiToiBeacon(recordlist.get(5),
										recordlist.get(6), recordlist.get(7),
										recordlist.get(8), recordlist.get(9),
										recordlist.get(10));
							} else if (profile.getName().equalsIgnoreCase(
									"Read Timer")) {
								readiToudaiRFTimer(recordlist.get(5),
										recordlist.get(6), recordlist.get(7),
										recordlist.get(8), recordlist.get(9),
										recordlist.get(10));

							} else {

								setProfileCommand(profile, recordlist.get(5),
										recordlist.get(6), recordlist.get(7),
										recordlist.get(8), recordlist.get(9),
										recordlist.get(10));
							}
							Log.e(TAG, "3");
						} else if (recordlist.get(0) == (byte) 0xFF &&
								   recordlist.get(1) == (byte) 0x4C &&
								   recordlist.get(2) == (byte) 0x00 &&
								   recordlist.get(3) == (byte) 0x02 &&
								   recordlist.get(4) == (byte) 0x15 ) {
							Log.e(TAG, "4");
							// iBeacon
							if (profile.getName().equalsIgnoreCase("Major")) {
								// For iBeacon, indices 21–24 follow the 5-byte prefix and the
								// 16-byte UUID, and serve as the device address bytes.
								setiBeaconMajor(recordlist.get(21),
										recordlist.get(22), recordlist.get(23),
										recordlist.get(24), (byte) 0x00,(byte) 0x01);
							} else if (profile.getName().equalsIgnoreCase(
									"Minor")) {
								setiBeaconMinor(recordlist.get(21),
										recordlist.get(22), recordlist.get(23),
										recordlist.get(24), (byte) 0x00,(byte) 0x07);
							} else if (profile.getName().equalsIgnoreCase(
									"HI UUID")) {
								setiBeaconHiUUID(recordlist.get(21),
										recordlist.get(22), recordlist.get(23),
										recordlist.get(24), (byte) 0x00,
										(byte) 0xAA, (byte) 0x01, (byte) 0x02,
										(byte) 0x03, (byte) 0x05, (byte) 0x01,
										(byte) 0xBD);
							} else if (profile.getName().equalsIgnoreCase(
									"LOW UUID")) {
								setiBeaconLowUUID(recordlist.get(21),
										recordlist.get(22), recordlist.get(23),
										recordlist.get(24), (byte) 0xAA,
										(byte) 0xAB, (byte) 0x0A, (byte) 0x0C,
										(byte) 0x0D, (byte) 0x05, (byte) 0x06,
										(byte) 0xAC);
							} else if (profile.getName().equalsIgnoreCase(
									"RF Power")) {
								setiBeaconRFPower(recordlist.get(21),
										recordlist.get(22), recordlist.get(23),
										recordlist.get(24), (byte) 0x07);
							} else if (profile.getName().equalsIgnoreCase(
									"Timer 00")) {
								byte[] a = gettime();
								setiBeaconRFTimer(recordlist.get(21),
										recordlist.get(22), recordlist.get(23),
										recordlist.get(24), (byte) 0x00,a[0],a[1],a[2]);
							} else if (profile.getName().equalsIgnoreCase(
									"Timer 01")) {
								setiBeaconRFTimer(recordlist.get(21),
										recordlist.get(22), recordlist.get(23),
										recordlist.get(24), (byte) 0x01,(byte) 0x00,(byte) 0xC4,(byte) 0x10);
							} else if (profile.getName().equalsIgnoreCase(
									"Timer 02")) {
								setiBeaconRFTimer(recordlist.get(21),
										recordlist.get(22), recordlist.get(23),
										recordlist.get(24), (byte) 0x02,(byte) 0x00,(byte) 0xFD,(byte) 0x20);
							} else if (profile.getName().equalsIgnoreCase(
									"Timer 03")) {
								setiBeaconRFTimer(recordlist.get(21),
										recordlist.get(22), recordlist.get(23),
										recordlist.get(24), (byte) 0x03,(byte) 0x00,(byte) 0x00,(byte) 0x00);
							} else if (profile.getName().equalsIgnoreCase("ADV")) {
								setiBeaconADVPeriod(recordlist.get(21),
										recordlist.get(22), recordlist.get(23),
										recordlist.get(24), (short) 1000);
							} else if (profile.getName().equalsIgnoreCase(
									"Protocol")) {
								setiBeaconToiToudai(recordlist.get(21),
										recordlist.get(22), recordlist.get(23),
										recordlist.get(24));
							}else if (profile.getName().equalsIgnoreCase(
									"Read Timer")) {
								readiBeaconTimer(recordlist.get(21),
										recordlist.get(22), recordlist.get(23),
										recordlist.get(24));
							}else if (profile.getName().equalsIgnoreCase("Battery")) {
					            // The battery value comes back asynchronously as an "FA 03" reply
					            // in the receiver.
					            boolean result = mBluetoothLeService.readCharacteristic(UUID_GATT_Characteristic5);  
					            Log.i(TAG,"mBluetoothLeService.readCharacteristic returns " + result); 				            			            
							}else {
								setiBeaConProfileCommand(profile,
										recordlist.get(21), recordlist.get(22),
										recordlist.get(23), recordlist.get(24));
							}
							Log.e(TAG, "5");
						}
					}
				} else {
					Log.e(TAG, "setProfileCommand");
				}
				// The activity closes after any handled item, including items that send nothing
				// and a null record.
				finish();

			} catch (Exception e) {
				// Any exception, including a scan record too short for indices up to 24, ends
				// here. In that case the activity stays open.
				Toast.makeText(DeviceControlActivity.this, "請將裝置變更為iToudai格式",
						Toast.LENGTH_LONG).show();
			}
		}
	};
}
