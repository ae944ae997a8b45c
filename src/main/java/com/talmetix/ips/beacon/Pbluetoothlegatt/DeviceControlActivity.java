/*
 * Drives one scanned beacon over BLE. It reads identifiers, power, advertising interval and
 * battery from the scan record that DeviceScanActivity stored under the device address, fills the
 * control screen, then binds to BluetoothLeService and connects. Broadcasts from the service move
 * the screen through connect, service discovery and data arrival. On discovery the record's
 * five-byte prefix sets mode, a shock-settings read is sent and a five-second timer poll starts,
 * and each reply is parsed into the timer switch, shock radios and text views. User actions end in
 * builder methods that lay out a 16-byte command and pass it to writeCharacteristic, usually
 * retrying once after a short pause. Multi-command sequences are spaced with Thread.sleep on the
 * calling thread, and many actions end by calling finish().
 */
package com.talmetix.ips.beacon.Pbluetoothlegatt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import com.talmetix.ips.beacon.ITbluetoothlegatt.DeviceScanActivity;
import com.talmetix.ips.beacon.Main.WelcomeMainActivity;
import com.talmetix.ips.beacon.R;
import com.talmetix.ips.beacon.SQLite.DBPLineSetting;
import com.talmetix.ips.beacon.SQLite.DBProfile;
import com.talmetix.ips.beacon.Tool.BluetoothLeService;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Activity that controls a connected BLE beacon device through {@code BluetoothLeService}.
 * <p>
 * Control screen for one scanned beacon: shows the settings read from its advertisement
 * and binds to {@code BluetoothLeService}.
 * <p>
 * Commands address the beacon by the identifiers of its current mode. When mode is 0xFF they use
 * tagId and groupId; when mode is 0x00 they use majorIdByte and minorIdByte.
 */
public class DeviceControlActivity extends Activity {

    private final static String TAG = DeviceControlActivity.class.getSimpleName();
    /**
     * onCreate reads the address with the literal "DEVICE_ADDRESS", which has the same value as
     * this constant. A caller must put the extra under this key, or mDeviceAddress stays null and
     * the scan-record lookup in onCreate finds nothing.
     */
    public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    private BluetoothDevice btDevice;
    public static final String EXTRA_CLASS = "";
    public static final String EXTRA_DEVICE = "";

    /**
     * Sub-command byte placed just after the device identifiers in the timer commands: cmd[7] in
     * setiBeaconRFTimer and buf[9] in setiToudaiRFTimer. SWITCH_ON is sent with the current
     * seconds of day from gettime. SET_BEGIN and SET_END carry a start or end time as three bytes,
     * and SWITCH_OFF carries three zero bytes.
     */
    public static final int TIMER_SWITCH_ON = 0x00;
    public static final int TIMER_SET_BEGIN = 0x01;
    public static final int TIMER_SET_END = 0x02;
    public static final int TIMER_SWITCH_OFF = 0x03;

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected and onDestroy. The command
     * builders dereference it directly, so they may only be called while the service is bound.
     */
    private BluetoothLeService mBluetoothLeService;
    /**
     * The outer list starts empty rather than null, so it can be iterated before any
     * characteristic is added.
     * <p>
     * The outer list is indexed by service and the inner list by characteristic. This matches
     * groupPosition and childPosition in the list click handler.
     */
    private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics =
            new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
    /**
     * Tracks the GATT connected/disconnected broadcasts. onCreateOptionsMenu reads it to choose
     * between the connect and disconnect items. The positive buttons of the beacon and iToudai
     * setting dialogs send commands only while it is true.
     */
    private boolean mConnected = false;
    /**
     * The characteristic whose notifications the child-click listener last enabled, kept so they
     * can be switched off before another read.
     */
    private BluetoothGattCharacteristic mNotifyCharacteristic;

    /**
     * Key into DeviceScanActivity.ScanRecordmap and the target of every connect call. It is taken
     * from the launching intent in onCreate.
     */
    private String mDeviceAddress;
    /**
     * The two values stored in mode. The receiver picks one from the scan-record prefix when
     * services are discovered.
     */
    public static final int PROTOCOL_IBEACON = 0x00;
    public static final int PROTOCOL_ITOUDAI = 0xFF;

    //提取页面控件引用
    private ListView mGattServicesList;                //GATT服务列表

    // RF Power
    private int beaconpower;
    /**
     * Shock settings for the iToudai layout. shockswData fills toudaimode and toudainostate from a
     * reply, as 0 for "00" and -1 for "FF"; -1 is the same byte as the 0xFF that
     * onShockRadioButtonClicked stores. shocksw sends them back in setiToudaiRFshock. beaconmode
     * and beaconnostate play the same role for the iBeacon layout.
     */
    public byte toudaimode;
    public byte beaconmode;
    /**
     * Two-byte big-endian value from the scan record: bytes 33-34 of the iToudai layout here, and
     * bytes 37-38 of the iBeacon layout for beaconTarget. shocksw sends it when no spinner time is
     * chosen, and shockswData shows it divided by 60 as minutes.
     */
    private int toudaiTarget;
    private int beaconTarget;
    private byte toudaivibrate;
    public byte toudainostate;
    private byte beaconvibrate;
    public byte beaconnostate;
    public byte toudiaVTarget;
    public byte beaconVTarget;
    private List<BluetoothDevice> dList = new ArrayList<BluetoothDevice>();
    private final String LIST_NAME = "NAME";
    private final String LIST_UUID = "UUID";
    /**
     * Mirror of the device's timer flag as last parsed by processDisplayData. The switch listener
     * sends on or off only when the new switch state differs from this flag. So when
     * processDisplayData calls setChecked to follow a reply, no command is echoed back.
     */
    private boolean isTimerOn = false;
    private boolean isTimerOnNew;
    boolean ok;
    /**
     * Initial hour and minute for the picker. showTimePickerDialog sets them just before building
     * the dialog.
     */
    private int mHour;
    private int mMinute;
    private Switch timerOnOff;
    private String TagID;
    private String GroupID;
    /**
     * Taken from one token of a shock reply: index 12 in iBeacon mode, index 14 in iToudai mode.
     * Integer.parseInt reads the token as decimal, so only digit-only tokens parse.
     */
    private int VERSION;
    /**
     * Set when the user lets go of the power bar (seekbar11) or the interval bar (seekbar12), or
     * by button2. seekbutton's dialog uses the pair to decide whether to send power, interval or
     * both. With neither set it sends nothing, but iToudai and iBeacon mode still finish.
     */
    private boolean seekbar11;
    private boolean seekbar12;

    ArrayList<Byte> recordlist1 = new ArrayList<Byte>();

    private UUID UUID_GATT_Service = UUID
            .fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private UUID UUID_GATT_Characteristic1 = UUID
            .fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private UUID UUID_GATT_Characteristic2 = UUID
            .fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private UUID UUID_GATT_Characteristic3 = UUID
            .fromString("0000fff3-0000-1000-8000-00805f9b34fb");
    /**
     * Characteristic5 is passed to readCharacteristic for the battery read. This happens after
     * iBeacon discovery and when the "Battery" profile is tapped.
     */
    private UUID UUID_GATT_Characteristic5 = UUID
            .fromString("0000fff5-0000-1000-8000-00805f9b34fb");

    /**
     * The shock radio fields first point at views in the activity layout. shocksw re-points them
     * at the views inside its dialog, so shockswData updates whichever set was bound last.
     */
    private RadioGroup rbGroupMode, shockrbGroupMode, shockrbGroupMode1;
    private RadioButton rbIbeacon, rbItoudai, shockrbstatic, shockrbmove, shockrbstatic1, shockrbmove1;
    // RF Power
    private int power;
    /**
     * iBeacon major and minor as ints, parsed big-endian from scan-record bytes 21-22 and 23-24.
     * setBeaconConfigur compares them with majorIdNew and minorIdNew, and goToBeaconSetting
     * addresses the UUID writes by them.
     */
    private int minorId;
    private int majorId;
    /**
     * Holds PROTOCOL_IBEACON or PROTOCOL_ITOUDAI, assigned only when services are discovered.
     * Until then it is 0, which equals PROTOCOL_IBEACON, so handlers that branch on it take the
     * iBeacon path before discovery.
     */
    private int mode;
    private String uuid;
    private int modeNew;
    /**
     * Values collected by the beacon setting dialog. goToBeaconSetting seeds them, and its text
     * watchers and +/- buttons update them before the OK button sends them.
     */
    private int minorIdNew;
    private int majorIdNew;
    private String uuidNew = "";
    /**
     * Raw identifier bytes copied from the scan record in onCreate. They address the commands of
     * the matching mode: major/minor for iBeacon, tag/group for iToudai. The arrays of the other
     * mode are left at zero.
     */
    private byte[] majorIdByte = new byte[2];
    private byte[] minorIdByte = new byte[2];
    private byte[] groupId = new byte[3];
    private byte[] tagId = new byte[3];

    private Button shockbutton;
    private Button timerbutton;
    private Button button2;
    private Button passwordbutton;

    private Button button3;
    // 震動開關限制時間
    private EditText timeshock;
    private ScrollView scrollView;
    /**
     * Button is R.id.Button, whose click opens the signal confirmation dialog set up in
     * seekbutton. button is R.id.button, which puts the bars back to the values read from the
     * record. The receiver disables both on disconnect and enables them when data arrives.
     */
    private  Button Button;
    private Button button;
    /**
     * updateConnectionState clears these three labels when connected and sets them to waiting text
     * otherwise.
     */
    private TextView waitconnected;
    private TextView waitconnected1;
    private TextView waitconnected2;
    private TextView signalnumber2;

    private ImageView imageView2;
    /**
     * The AnimationDrawable chosen by the interval bar listener; it is restarted on each interval
     * change.
     */
    private AnimationDrawable rocketAnimation;

    /**
     * Latest EXTRA_DATA string. The receiver and the parsers split it on single spaces and treat
     * each token as a two-digit hex byte.
     */
    private String receivedData = "";

    /**
     * Interval in milliseconds as decimal text. The interval bar listener writes it, and
     * seekbutton passes it to Integer.valueOf. It stays empty until the bar moves to a step above
     * 0.
     */
    private String msString = "";
    private BluetoothAdapter mBluetoothAdapter;

    private Animation animation;
    private SoundPool soundpool;
    private ImageButton image, image2;
    private int interval;
    private EditText intervaledtext;
    private EditText major;
    private EditText minor;
    private EditText poweredtext;
    private SeekBar seekBar, seekBar2, seekBar3;
    private TextView endtime1;
    private TextView starttime1;
    private EditText con;
    /**
     * The connecting dialog created in onServiceConnected. The data broadcast cancels it, and the
     * connect menu item shows it again.
     */
    private AlertDialog dialog;
    private String vlue;
    /**
     * Voltages shown on screen. battery comes from the iToudai record and from "FA 03" replies;
     * battery1 comes from the iBeacon record. Each is the raw value divided by 1000, plus 0.15,
     * capped at 3.15.
     */
    private Double battery;
    private Double battery1;
    /**
     * Last password text of six characters or fewer accepted by the password watcher. It starts
     * empty, which the dialog's OK handler rejects.
     */
    private String passwordNew = "";
    /**
     * Group and device text from the iToudai setting dialog. The +/- buttons set them, and so do
     * the watchers once exactly six characters are typed. setToudaiConfigur converts them to
     * bytes.
     */
    private String grpNew = "";
    private String devNew = "";
    private EditText password2;
    private Context context;
    private TextView mConnectionState;
    private TextView mDataField;

    /**
     * Seconds sent by shocksw's OK button. A spinner choice is minutes times 60, so "15" gives
     * 900.
     */
    private int TimeSec;
    /**
     * iBeacon advertising interval in milliseconds, computed in onCreate; interval holds the
     * iToudai value.
     */
    private int interval1;
    private Handler handdd;
    // Polls the iToudai RF timer every 5 seconds.
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Log.e(TAG, "SERVICES_DISCOVERED");
			// Reads tagId and groupId at each run. handler.post starts it on iToudai discovery,
			// and onDestroy removes it.
			readiToudaiRFTimer(tagId[0], tagId[1], tagId[2],
					groupId[0], groupId[1], groupId[2]);
			// Re-posting from inside run keeps the poll going until removeCallbacks. Each run
			// blocks the main thread for the pauses inside readiToudaiRFTimer: 150 ms, or 300 ms
			// when the write is retried.
			handler.postDelayed(this, 5000);
		}
	};
    /**
     * Constructed during field initialisation, which happens on the main thread, so both poll
     * runnables and their BLE calls run on the main looper.
     */
    Handler handler = new Handler();
    private byte[] commandarray;
    boolean shockrb;
    boolean shockrb1;

    // Polls the iBeacon timer every 5 seconds.
	private Runnable runnable1 = new Runnable() {
		@Override
		public void run() {
			// Same poll as runnable, addressed by the iBeacon major and minor bytes. handler1.post
			// starts it on iBeacon discovery.
			readiBeaconTimer(majorIdByte[0], majorIdByte[1],
					minorIdByte[0], minorIdByte[1]);
			handler1.postDelayed(this, 5000);
		}
	};
    Handler handler1 = new Handler();
	/**
	 * Handles a tap on a stored profile row. It looks up this device's scan record, picks the
	 * layout from the five-byte prefix, and maps the profile name (compared ignoring case) to one
	 * command. Names not matched run the full profile sequence. The activity finishes after
	 * sending; an exception skips finish() and shows a toast instead.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Nothing is sent until service discovery has produced a service list; a null list
			// means the connection is not ready.
			if (mBluetoothLeService.getSupportedGattServices() == null)
				return;
			// position indexes PROFILELIST directly. This lines up with the rows because
			// displayGattServices adds that list to the adapter in the same order.
			DBProfile profile = WelcomeMainActivity.PROFILELIST.get(position);
			ArrayList<Byte> recordlist = DeviceScanActivity.ScanRecordmap
					.get(mDeviceAddress);
			Log.e(TAG, "1");
			try {
				if (recordlist != null) {
					if (!recordlist.isEmpty()) {
						// iToudai record: bytes 5-7 are the tag id and 8-10 the group id, the same
						// bytes onCreate copies into tagId and groupId. They are passed in that
						// order as the six address bytes.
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
								// Sends a fixed power byte rather than a value from the profile.
								setiToudaiRFPower(recordlist.get(5),
										recordlist.get(6), recordlist.get(7),
										recordlist.get(8), recordlist.get(9),
										recordlist.get(10), (byte) 0x08);
							} else if (profile.getName().equalsIgnoreCase(
									"Timer 00")) {
								// gettime supplies the current seconds of day as three bytes,
								// which the SWITCH_ON sub-command carries.
								byte[] a = gettime();
								setiToudaiRFTimer(recordlist.get(5),
										recordlist.get(6), recordlist.get(7),
										recordlist.get(8), recordlist.get(9),
										recordlist.get(10), (byte) TIMER_SWITCH_ON,a[0],a[1],a[2]);
							} else if (profile.getName().equalsIgnoreCase(
									"Timer 01")) {
							} else if (profile.getName().equalsIgnoreCase(
									"Timer 02")) {
							} else if (profile.getName().equalsIgnoreCase(
									"Timer 03")) {
								setiToudaiRFTimer(recordlist.get(5),
										recordlist.get(6), recordlist.get(7),
										recordlist.get(8), recordlist.get(9),
										recordlist.get(10), (byte) TIMER_SWITCH_OFF,(byte) 0x00,(byte) 0x00,(byte) 0x00);
							} else if (profile.getName().equalsIgnoreCase("ADV")) {
								// setiToudaiADVPeriod divides by 0.625, so 2000 ms goes out as
								// 3200, which is 0x0C80.
								setiToudaiADVPeriod(recordlist.get(5),
										recordlist.get(6), recordlist.get(7),
										recordlist.get(8), recordlist.get(9),
										recordlist.get(10), (short) 2000);
							} else if (profile.getName().equalsIgnoreCase(
									"Protocol")) {
								// "Protocol" sends the switch-to-iBeacon command for this iToudai
								// device.
								setiToudaiToiBeacon(recordlist.get(5),
										recordlist.get(6), recordlist.get(7),
										recordlist.get(8), recordlist.get(9),
										recordlist.get(10));
							} else if (profile.getName().equalsIgnoreCase(
									"Read Timer")) {
								// The timer reply arrives later as a data broadcast and is parsed
								// by processDisplayData.
								readiToudaiRFTimer(recordlist.get(5),
										recordlist.get(6), recordlist.get(7),
										recordlist.get(8), recordlist.get(9),
										recordlist.get(10));

							} else {

								// Any other name runs the whole timer, power and interval sequence
								// built from the profile's fields. DeviceScanActivity.userType
								// decides which steps are included.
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
							// iBeacon record: bytes 21-22 are the major and 23-24 the minor. These
							// four bytes address every iBeacon command in this branch.
							Log.e(TAG, "4");
							// iBeacon
							if (profile.getName().equalsIgnoreCase("Major")) {
								// Writes a fixed new major of 0x00 0x01, not a value from the
								// profile.
								setiBeaconMajor(recordlist.get(21),
										recordlist.get(22), recordlist.get(23),
										recordlist.get(24), (byte) 0x00,(byte) 0x01);
							} else if (profile.getName().equalsIgnoreCase(
									"Minor")) {
								// Writes a fixed new minor of 0x00 0x07.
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
								// Sends a fixed power byte, as in the iToudai branch.
								setiBeaconRFPower(recordlist.get(21),
										recordlist.get(22), recordlist.get(23),
										recordlist.get(24), (byte) 0x07);
							} else if (profile.getName().equalsIgnoreCase(
									"Timer 00")) {
								byte[] a = gettime();
								setiBeaconRFTimer(recordlist.get(21),
										recordlist.get(22), recordlist.get(23),
										recordlist.get(24), (byte) TIMER_SWITCH_ON,a[0],a[1],a[2]);
							} else if (profile.getName().equalsIgnoreCase(
									"Timer 01")) {
								setiBeaconRFTimer(recordlist.get(21),
										recordlist.get(22), recordlist.get(23),
										recordlist.get(24), (byte) TIMER_SET_BEGIN,(byte) 0x00,(byte) 0xC4,(byte) 0x10);
							} else if (profile.getName().equalsIgnoreCase(
									"Timer 02")) {
								setiBeaconRFTimer(recordlist.get(21),
										recordlist.get(22), recordlist.get(23),
										recordlist.get(24), (byte) TIMER_SET_END,(byte) 0x00,(byte) 0xFD,(byte) 0x20);
							} else if (profile.getName().equalsIgnoreCase(
									"Timer 03")) {
								setiBeaconRFTimer(recordlist.get(21),
										recordlist.get(22), recordlist.get(23),
										recordlist.get(24), (byte) TIMER_SWITCH_OFF,(byte) 0x00,(byte) 0x00,(byte) 0x00);
							} else if (profile.getName().equalsIgnoreCase("ADV")) {
								// 1000 ms goes out as 1000 / 0.625 = 1600, which is 0x0640.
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
					            // The read is by UUID. Its answer, if any, arrives later as an
					            // ACTION_DATA_AVAILABLE broadcast.
					            boolean result = mBluetoothLeService.readCharacteristic(UUID_GATT_Characteristic5);  
					            Log.i(TAG,"mBluetoothLeService.readCharacteristic returns " + result); 				            			            
							}else {
								// Any other name runs setiBeaconProfileCommand, the iBeacon
								// version of the full profile sequence.
								setiBeaconProfileCommand(profile,
										recordlist.get(21), recordlist.get(22),
										recordlist.get(23), recordlist.get(24));
							}
							Log.e(TAG, "5");
						}
					}
				} else {
					// A device with no stored scan record sends nothing, but still reaches
					// finish() below.
					Log.e(TAG, "setProfileCommand");
				}
				// Reached only when no exception was thrown above; it closes the screen after the
				// commands were handed to the service.
				finish();

			} catch (Exception e) {
				// Catches any exception from the record lookup or the send path, such as an index
				// past the end of a short record. The activity then stays open.
				Toast.makeText(DeviceControlActivity.this, "請將裝置變更為iToudai格式",
						Toast.LENGTH_LONG).show();
			}
		}
	};
    /**
     * Code to manage Service lifecycle.
     */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			// The LocalBinder cast gives direct access to the service object, which works because
			// the service runs in this process.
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
			// The connection result comes back later through the ACTION_GATT_* broadcasts that
			// onResume registers.
			mBluetoothLeService.connect(mDeviceAddress);
			try{
        		// The dialog stays up until the first data broadcast cancels it, so it covers both
        		// the GATT connection and the first reply.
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
			// Android calls onServiceDisconnected only when the service's process goes away, not
			// on unbindService.
			mBluetoothLeService = null;
		}
	};
    // 接收蓝牙服务广播的数据
    // Handles various events fired by the Service.
    // ACTION_GATT_CONNECTED: connected to a GATT server.
    // ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
    // ACTION_GATT_SERVICES_DISCOVERED: discovered GATT services.
    // ACTION_DATA_AVAILABLE: received data from the device.
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// These action strings must match the ones the service broadcasts;
			// makeGattUpdateIntentFilter registers the same four.
			final String action = intent.getAction();
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
				mConnected = true;
				invalidateOptionsMenu();				
				Log.e(TAG, "GATT Service Connected !");
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
					.equals(action)) {
				// On disconnect, the controls that send commands are disabled. They are re-enabled
				// only when data arrives, not when the GATT connection returns.
				mConnected = false;
				timerOnOff.setEnabled(false);
				rbIbeacon.setEnabled(false);rbItoudai.setEnabled(false);
				seekBar.setEnabled(false);seekBar2.setEnabled(false);
				Button.setEnabled(false);
				button.setEnabled(false);
				updateConnectionState(R.string.disconnected);
				invalidateOptionsMenu();
				// clearUI removes the profile adapter, so profiles cannot be tapped until services
				// are discovered again.
				clearUI();
				Log.e(TAG, "GATT Service Disconnected !");
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
				// Show all the supported services and characteristics on the
				// user interface.
				Log.e(TAG, "SERVICES_DISCOVERED");
				// Fills the profile list. displayGattServices returns early when the service list
				// is null.
				displayGattServices(mBluetoothLeService.getSupportedGattServices());
				ArrayList<Byte> recordlist = DeviceScanActivity.ScanRecordmap
						.get(mDeviceAddress);
				// The first five bytes of the scan record captured during scanning pick the
				// layout. This prefix is the iToudai layout, and the one below is the iBeacon
				// layout. If the record is null or has fewer than five bytes, this throws inside
				// the receiver.
				if (recordlist.get(0) == (byte) 0xFF &&
						recordlist.get(1) == (byte) 0x66 &&
					 	recordlist.get(2) == (byte) 0x13 &&
					 	recordlist.get(3) == (byte) 0x43 &&
					 	recordlist.get(4) == (byte) 0x03 ) {
					// mode is set here, before any reply is parsed, because the reply parsers pick
					// token positions from it.
					mode = PROTOCOL_ITOUDAI;
					try {
						// Blocks the receiver, which runs on the main thread, for 1.5 s before the
						// first command.
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The first command after discovery asks for the shock settings. shockswData
					// parses the reply into the shock fields and radios.
					iToudaireadRFshock(tagId[0], tagId[1], tagId[2],
							groupId[0], groupId[1], groupId[2]);
					try {
						Thread.sleep(150);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Starts the five-second timer poll; onDestroy removes it.
					handler.post(runnable);

				}	else if(recordlist.get(0) == (byte) 0xFF &&
						    recordlist.get(1) == (byte) 0x4C &&
							recordlist.get(2) == (byte) 0x00 &&
							recordlist.get(3) == (byte) 0x02 &&
							recordlist.get(4) == (byte) 0x15 ){
					mode = PROTOCOL_IBEACON;
					// iBeacon discovery reads the battery characteristic first, then the shock
					// settings, then starts its own poll.
					mBluetoothLeService
					.readCharacteristic(UUID_GATT_Characteristic5);
						try {
							Thread.sleep(1500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						iBeaconreadRFshock(majorIdByte[0], majorIdByte[1],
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
				// The reply is expected as space-separated hex tokens. "66" replies are routed
				// below to the shock parser or the timer parser, and "FA" replies carry battery
				// data.
				receivedData = intent
						.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
				updateConnectionState(R.string.connected);
				try{
						dialog.cancel();
					}	catch(Exception e){}
					Log.e("receivedData", receivedData);

					// A "66" reply is a shock reply when token 2 is "25" and token 1 is one of 0B,
					// 0C, 0D, 0E or 1E. Any other "66" reply goes to displayData, which reads it
					// as timer data.
					if(receivedData.length()>0 && receivedData.startsWith("66")){
						String[] s_value = receivedData.split(" ");
							if ((s_value[1].equalsIgnoreCase("0D") && s_value[2].equalsIgnoreCase("25")) ||
								 (s_value[1].equalsIgnoreCase("0B") && s_value[2].equalsIgnoreCase("25")) ||
								 (s_value[1].equalsIgnoreCase("0C") && s_value[2].equalsIgnoreCase("25")) ||
								 (s_value[1].equalsIgnoreCase("0E") && s_value[2].equalsIgnoreCase("25")) ||
								 (s_value[1].equalsIgnoreCase("1E") && s_value[2].equalsIgnoreCase("25")) ) {
								 // The version token sits two places later in iToudai replies than
								 // in iBeacon replies, matching the two-token shift shockswData
								 // uses.
								 if(mode==PROTOCOL_IBEACON){
									 VERSION = Integer.parseInt(s_value[12]);
									 Log.e("VERSION", String.valueOf(VERSION));
								 }else if(mode==PROTOCOL_ITOUDAI){
									 VERSION = Integer.parseInt(s_value[14]);
									 Log.e("VERSION", String.valueOf(VERSION));								 
									 }
								 
								shockswData(receivedData);    /* 搖一搖 */
								TextView showReceivedText = ((TextView) findViewById(R.id.data_value1));
								showReceivedText.setText(receivedData);
								// The shock panel, hidden in onCreate, is shown only for these
								// token combinations. For example, "66 0B 25 …" with token 11
								// equal to "01" shows it.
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
								// For "FA 03 0B B8", tokens 2 and 3 join to 0x0BB8 = 3000. That
								// gives 3.0, plus 0.15 = 3.15, which is not above the cap.
								battery = (double)Integer.parseInt(datas[2]+datas[3],16)/(double)(1000);
							    battery+=0.15; 
							    if(battery>3.15){
							    	battery = 3.15;	
							    }		                      
		                                              }
					}	
					// A data broadcast re-enables the controls disabled on disconnect. The first
					// reply after connecting is what unlocks the screen.
					timerOnOff.setEnabled(true);
					rbIbeacon.setEnabled(true);rbItoudai.setEnabled(true);
						seekBar.setEnabled(true);seekBar2.setEnabled(true);
					Button.setEnabled(true);
				button.setEnabled(true);
					dialog.cancel();	
			}	}
	};

    // 设备提醒响应。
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
					// Remembered so a later click can switch its notifications off before reading
					// another characteristic.
					mNotifyCharacteristic = characteristic;
					mBluetoothLeService.setCharacteristicNotification(
							characteristic, true);
				}
				return true;
			}
			return false;
		}
	};

    private void clearUI() {
        // Only the profile adapter and the text colour are reset; the text in mDataField stays.
        mGattServicesList.setAdapter(null);
        mDataField.setTextColor(Color.GRAY);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.producesetting);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#984B4B")));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // The +/- buttons in the beacon dialog later play sample ids 1 and 2, which relies on
        // these two loads being the first in this pool.
        soundpool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
        soundpool.load(this, R.raw.sound1, 1);
        soundpool.load(this, R.raw.jpcut, 2);
        final Intent intent = getIntent();
        // A scan record for this address must already be in ScanRecordmap. The code below reads it
        // without a null check.
        mDeviceAddress = intent.getStringExtra("DEVICE_ADDRESS");
        // The shock panel starts hidden; the receiver shows it when a matching shock reply
        // arrives.
        final LinearLayout shockline = (LinearLayout) findViewById(R.id.shockline);
        shockline.setVisibility(View.GONE);
        final ImageView imageView22 = (ImageView) findViewById(R.id.imageView22);
        imageView22.setVisibility(View.GONE);
        final LinearLayout shocklinetime = (LinearLayout) findViewById(R.id.shockline_ms);
        shocklinetime.setVisibility(View.GONE);
        final LinearLayout shocklinetime1 = (LinearLayout) findViewById(R.id.shockline_time);
        shocklinetime1.setVisibility(View.GONE);

        // These shock radio fields point at the activity layout until shocksw re-points them at
        // its dialog's views.
        shockrbGroupMode1 = (RadioGroup) findViewById(R.id.radioGroup2);
        shockrbmove1 = (RadioButton) findViewById(R.id.radioButton);
        shockrbstatic1 = (RadioButton) findViewById(R.id.radioButton2);

        shockrbGroupMode = (RadioGroup) findViewById(R.id.radioGroup);
        shockrbmove = (RadioButton) findViewById(R.id.move_radio);
        shockrbstatic = (RadioButton) findViewById(R.id.static_radio);

        rbGroupMode = (RadioGroup) findViewById(R.id.radiogroup_mode);
        rbIbeacon = (RadioButton) findViewById(R.id.radio_mode_ibeacon);
        rbItoudai = (RadioButton) findViewById(R.id.radio_mode_itoudai);
        // The mode radios, the timer switch, both bars and the action buttons start disabled. The
        // first data broadcast enables them, so nothing is sent from them before the device
        // answers.
        rbIbeacon.setEnabled(false);
        rbItoudai.setEnabled(false);

        timerOnOff = (Switch) findViewById(R.id.beacon_timer_switch);
        timerOnOff.setEnabled(false);
        // Toggling the switch sends SWITCH_ON with the current time, or SWITCH_OFF. After 150 ms
        // it reads the timer back, so processDisplayData can resync isTimerOn and the switch.
        timerOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i(TAG, "onCheckedChanged");
                if (isChecked) {
                    Log.i(TAG, "Timer 開");
                    // No command is sent when the device already reports the timer on. This is
                    // what stops processDisplayData's setChecked call from echoing a command back.
                    if (!isTimerOn) {
                        byte[] timeVal = gettime();
                        Log.i(TAG, "Timer 開 send");
                        // mode chooses the addressing: tag and group bytes for iToudai, major and
                        // minor bytes otherwise.
                        if (mode == PROTOCOL_ITOUDAI) {
                            setiToudaiRFTimer(tagId[0], tagId[1], tagId[2], groupId[0], groupId[1], groupId[2], (byte) TIMER_SWITCH_ON, timeVal[0], timeVal[1], timeVal[2]);
                            try {
                                Thread.sleep(150);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            readiToudaiRFTimer(tagId[0], tagId[1], tagId[2], groupId[0], groupId[1], groupId[2]);
                        } else {
                            setiBeaconRFTimer(majorIdByte[0], majorIdByte[1], minorIdByte[0], minorIdByte[1], (byte) TIMER_SWITCH_ON, timeVal[0], timeVal[1], timeVal[2]);
                            try {
                                Thread.sleep(150);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            readiBeaconTimer(majorIdByte[0], majorIdByte[1], minorIdByte[0], minorIdByte[1]);
                        }
                    }
                } else {
                    Log.i(TAG, "Timer 關");
                    if (isTimerOn) {
                        Log.i(TAG, "Timer 關 send");
                        if (mode == PROTOCOL_ITOUDAI) {
                            setiToudaiRFTimer(tagId[0], tagId[1], tagId[2], groupId[0], groupId[1], groupId[2], (byte) TIMER_SWITCH_OFF, (byte) 0, (byte) 0, (byte) 0);
                            try {
                                Thread.sleep(150);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            readiToudaiRFTimer(tagId[0], tagId[1], tagId[2], groupId[0], groupId[1], groupId[2]);
                        } else {
                            setiBeaconRFTimer(majorIdByte[0], majorIdByte[1], minorIdByte[0], minorIdByte[1], (byte) TIMER_SWITCH_OFF, (byte) 0, (byte) 0, (byte) 0);
                            try {
                                Thread.sleep(150);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            readiBeaconTimer(majorIdByte[0], majorIdByte[1], minorIdByte[0], minorIdByte[1]);
                        }
                    }
                }
            }
        });


        final TextView signalnumber = (TextView) findViewById(R.id.signalnumber);
        signalnumber.setText("1");
        signalnumber.setTextColor(Color.BLUE);
        Button = (Button) findViewById(R.id.Button);
        seekbutton();
        Button.setEnabled(false);
        seekBar2 = (SeekBar) findViewById(R.id.seekBar2);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        imageView2 = (ImageView) findViewById(R.id.imageView2);
        imageView2.setImageResource(R.drawable.light1);

        seekBar.setEnabled(false);
        seekBar2.setEnabled(false);
        // The power bar runs 0-12, shown as levels 1-13 and images light1 to light13. The interval
        // bar runs 0-25, and its listener turns each step into milliseconds.
        seekBar.setMax(12);
        seekBar2.setMax(25);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                signalnumber.setText(String.valueOf(progress + 1));
                // Red rises and blue falls with the step, and green is 0. At progress 0: red = 255
                // - 19 × 13 = 8, blue = 255 - 19 = 236. At progress 12: red = 255 - 19 = 236, blue
                // = 255 - 13 × 19 = 8. The next line adds full alpha.
                int color = (255 - (19 * (13 - (progress))) << 16 & 0xff0000) + (000 << 8 & 0xff00) + (255 - ((progress + 1) * 19) & 0xff);
                signalnumber.setTextColor(0xff000000 + color);
                if (seekBar.getProgress() == 0) {
                    imageView2.setImageResource(R.drawable.light1);
                    seekBar.getProgress();
                } else if (seekBar.getProgress() == 1) {
                    imageView2.setImageResource(R.drawable.light2);
                    seekBar.getProgress();
                } else if (seekBar.getProgress() == 2) {
                    imageView2.setImageResource(R.drawable.light3);
                    seekBar.getProgress();
                } else if (seekBar.getProgress() == 3) {
                    imageView2.setImageResource(R.drawable.light4);
                    seekBar.getProgress();
                } else if (seekBar.getProgress() == 4) {
                    imageView2.setImageResource(R.drawable.light5);
                    seekBar.getProgress();
                } else if (seekBar.getProgress() == 5) {
                    imageView2.setImageResource(R.drawable.light6);
                    seekBar.getProgress();
                } else if (seekBar.getProgress() == 6) {
                    imageView2.setImageResource(R.drawable.light7);
                    seekBar.getProgress();
                } else if (seekBar.getProgress() == 7) {
                    imageView2.setImageResource(R.drawable.light8);
                    seekBar.getProgress();
                } else if (seekBar.getProgress() == 8) {
                    imageView2.setImageResource(R.drawable.light9);
                    seekBar.getProgress();
                } else if (seekBar.getProgress() == 9) {
                    imageView2.setImageResource(R.drawable.light10);
                    seekBar.getProgress();
                } else if (seekBar.getProgress() == 10) {
                    imageView2.setImageResource(R.drawable.light11);
                    seekBar.getProgress();
                } else if (seekBar.getProgress() == 11) {
                    imageView2.setImageResource(R.drawable.light12);
                    seekBar.getProgress();
                } else if (seekBar.getProgress() == 12) {
                    imageView2.setImageResource(R.drawable.light13);
                    seekBar.getProgress();
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Marks power as user-changed so seekbutton sends it. setProgress calls made from
                // code do not go through onStopTrackingTouch.
                seekbar11 = true;

            }

        });

        signalnumber2 = (TextView) findViewById(R.id.signalnumber2);
        signalnumber2.setText(String.valueOf(20) + "ms");
        signalnumber2.setTextColor(Color.BLUE);

        seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Step to milliseconds. Steps 1-11 give 20, then 100 to 550 in steps of 50. Steps
                // 12-19 give progress × 50 + 50, so 12 → 650 and 19 → 1000. Steps 20-23 give
                // progress - 18 seconds (20 → 2000 ms). Steps 24-25 give 5 × (progress - 23)
                // seconds (25 → 10000 ms). Step 0 leaves msString unchanged.
                if (seekBar2.getProgress() == 1) {
                    signalnumber2.setText(String.valueOf(20) + "ms");
                    msString = "20";
                } else if (seekBar2.getProgress() == 2) {
                    signalnumber2.setText(String.valueOf(100) + "ms");
                    msString = "100";
                } else if (seekBar2.getProgress() == 3) {
                    signalnumber2.setText(String.valueOf(150) + "ms");
                    msString = "150";
                } else if (seekBar2.getProgress() == 4) {
                    signalnumber2.setText(String.valueOf(200) + "ms");
                    msString = "200";
                } else if (seekBar2.getProgress() == 5) {
                    signalnumber2.setText(String.valueOf(250) + "ms");
                    msString = "250";
                } else if (seekBar2.getProgress() == 6) {
                    signalnumber2.setText(String.valueOf(300) + "ms");
                    msString = "300";
                } else if (seekBar2.getProgress() == 7) {
                    signalnumber2.setText(String.valueOf(350) + "ms");
                    msString = "350";
                } else if (seekBar2.getProgress() == 8) {
                    signalnumber2.setText(String.valueOf(400) + "ms");
                    msString = "400";
                } else if (seekBar2.getProgress() == 9) {
                    signalnumber2.setText(String.valueOf(450) + "ms");
                    msString = "450";
                } else if (seekBar2.getProgress() == 10) {
                    signalnumber2.setText(String.valueOf(500) + "ms");
                    msString = "500";
                } else if (seekBar2.getProgress() == 11) {
                    signalnumber2.setText(String.valueOf(550) + "ms");
                    msString = "550";
                } else if (seekBar2.getProgress() > 11 & seekBar2.getProgress() <= 19) {
                    signalnumber2.setText(String.valueOf(progress * 50 + 50) + "ms");
                    msString = String.valueOf(progress * 50 + 50);
                } else if (seekBar2.getProgress() > 19 && seekBar2.getProgress() <= 23) {
                    signalnumber2.setText(String.valueOf(progress - 18) + "秒");
                    msString = String.valueOf((progress - 18) * 1000);
                } else if (seekBar2.getProgress() > 23 && seekBar2.getProgress() <= 25) {
                    signalnumber2.setText(String.valueOf(5 * (progress - 23)) + "秒");
                    msString = String.valueOf(5 * (progress - 23) * 1000);
                }

                // Re-fetches both bars by id. The local seekBar here hides the field of the same
                // name, but both refer to the same view.
                seekBar2 = (SeekBar) findViewById(R.id.seekBar2);
                final SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar);
                // The interval step picks the animation family (0-8, 9-16, 17-25), and the power
                // step picks one of 13 drawables within it.
                if (seekBar.getProgress() == 0 && seekBar2.getProgress() >= 0 && seekBar2.getProgress() <= 8) {
                    imageView2.setImageResource(R.drawable.animation1);
                    rocketAnimation = (AnimationDrawable) imageView2.getDrawable();
                } else if (seekBar.getProgress() == 1 && seekBar2.getProgress() >= 0 && seekBar2.getProgress() <= 8) {
                    imageView2.setImageResource(R.drawable.animation2);
                    rocketAnimation = (AnimationDrawable) imageView2.getDrawable();
                } else if (seekBar.getProgress() == 2 && seekBar2.getProgress() >= 0 && seekBar2.getProgress() <= 8) {
                    imageView2.setImageResource(R.drawable.animation3);
                    rocketAnimation = (AnimationDrawable) imageView2.getDrawable();
                } else if (seekBar.getProgress() == 3 && seekBar2.getProgress() >= 0 && seekBar2.getProgress() <= 8) {
                    imageView2.setImageResource(R.drawable.animation4);
                    rocketAnimation = (AnimationDrawable) imageView2.getDrawable();
                } else if (seekBar.getProgress() == 4 && seekBar2.getProgress() >= 0 && seekBar2.getProgress() <= 8) {
                    imageView2.setImageResource(R.drawable.animation5);
                    rocketAnimation = (AnimationDrawable) imageView2.getDrawable();
                } else if (seekBar.getProgress() == 5 && seekBar2.getProgress() >= 0 && seekBar2.getProgress() <= 8) {
                    imageView2.setImageResource(R.drawable.animation6);
                    rocketAnimation = (AnimationDrawable) imageView2.getDrawable();
                } else if (seekBar.getProgress() == 6 && seekBar2.getProgress() >= 0 && seekBar2.getProgress() <= 8) {
                    imageView2.setImageResource(R.drawable.animation7);
                    rocketAnimation = (AnimationDrawable) imageView2.getDrawable();
                } else if (seekBar.getProgress() == 7 && seekBar2.getProgress() >= 0 && seekBar2.getProgress() <= 8) {
                    imageView2.setImageResource(R.drawable.animation8);
                    rocketAnimation = (AnimationDrawable) imageView2.getDrawable();
                } else if (seekBar.getProgress() == 8 && seekBar2.getProgress() >= 0 && seekBar2.getProgress() <= 8) {
                    imageView2.setImageResource(R.drawable.animation9);
                    rocketAnimation = (AnimationDrawable) imageView2.getDrawable();
                } else if (seekBar.getProgress() == 9 && seekBar2.getProgress() >= 0 && seekBar2.getProgress() <= 8) {
                    imageView2.setImageResource(R.drawable.animation10);
                    rocketAnimation = (AnimationDrawable) imageView2.getDrawable();
                } else if (seekBar.getProgress() == 10 && seekBar2.getProgress() >= 0 && seekBar2.getProgress() <= 8) {
                    imageView2.setImageResource(R.drawable.animation11);
                    rocketAnimation = (AnimationDrawable) imageView2.getDrawable();
                } else if (seekBar.getProgress() == 11 && seekBar2.getProgress() >= 0 && seekBar2.getProgress() <= 8) {
                    imageView2.setImageResource(R.drawable.animation12);
                    rocketAnimation = (AnimationDrawable) imageView2.getDrawable();
                } else if (seekBar.getProgress() == 12 && seekBar2.getProgress() >= 0 && seekBar2.getProgress() <= 8) {
                    imageView2.setImageResource(R.drawable.animation13);
                    rocketAnimation = (AnimationDrawable) imageView2.getDrawable();
                }


                if (seekBar.getProgress() == 0 && seekBar2.getProgress() > 8 && seekBar2.getProgress() <= 16) {
                    imageView2.setImageResource(R.drawable.anim1);
                    rocketAnimation = (AnimationDrawable) imageView2.getDrawable();
                } else if (seekBar.getProgress() == 1 && seekBar2.getProgress() > 8 && seekBar2.getProgress() <= 16) {
                    imageView2.setImageResource(R.drawable.anim2);
                    rocketAnimation = (AnimationDrawable) imageView2.getDrawable();
                } else if (seekBar.getProgress() == 2 && seekBar2.getProgress() > 8 && seekBar2.getProgress() <= 16) {
                    imageView2.setImageResource(R.drawable.anim3);
                    rocketAnimation = (AnimationDrawable) imageView2.getDrawable();
                } else if (seekBar.getProgress() == 3 && seekBar2.getProgress() > 8 && seekBar2.getProgress() <= 16) {
                    imageView2.setImageResource(R.drawable.anim4);
                    rocketAnimation = (AnimationDrawable) imageView2.getDrawable();
                } else if (seekBar.getProgress() == 4 && seekBar2.getProgress() > 8 && seekBar2.getProgress() <= 16) {
                    imageView2.setImageResource(R.drawable.anim5);
                    rocketAnimation = (AnimationDrawable) imageView2.getDrawable();
                } else if (seekBar.getProgress() == 5 && seekBar2.getProgress() > 8 && seekBar2.getProgress() <= 16) {
                    imageView2.setImageResource(R.drawable.anim6);
                    rocketAnimation = (AnimationDrawable) imageView2.getDrawable();
                } else if (seekBar.getProgress() == 6 && seekBar2.getProgress() > 8 && seekBar2.getProgress() <= 16) {
                    imageView2.setImageResource(R.drawable.anim7);
                    rocketAnimation = (AnimationDrawable) imageView2.getDrawable();
                } else if (seekBar.getProgress() == 7 && seekBar2.getProgress() > 8 && seekBar2.getProgress() <= 16) {
                    imageView2.setImageResource(R.drawable.anim8);
                    rocketAnimation = (AnimationDrawable) imageView2.getDrawable();
                } else if (seekBar.getProgress() == 8 && seekBar2.getProgress() > 8 && seekBar2.getProgress() <= 16) {
                    imageView2.setImageResource(R.drawable.anim9);
                    rocketAnimation = (AnimationDrawable) imageView2.getDrawable();
                } else if (seekBar.getProgress() == 9 && seekBar2.getProgress() > 8 && seekBar2.getProgress() <= 16) {
                    imageView2.setImageResource(R.drawable.anim10);
                    rocketAnimation = (AnimationDrawable) imageView2.getDrawable();
                } else if (seekBar.getProgress() == 10 && seekBar2.getProgress() > 8 && seekBar2.getProgress() <= 16) {
                    imageView2.setImageResource(R.drawable.anim11);
                    rocketAnimation = (AnimationDrawable) imageView2.getDrawable();
                } else if (seekBar.getProgress() == 11 && seekBar2.getProgress() > 8 && seekBar2.getProgress() <= 16) {
                    imageView2.setImageResource(R.drawable.anim12);
                    rocketAnimation = (AnimationDrawable) imageView2.getDrawable();
                } else if (seekBar.getProgress() == 12 && seekBar2.getProgress() > 8 && seekBar2.getProgress() <= 16) {
                    imageView2.setImageResource(R.drawable.anim13);
                    rocketAnimation = (AnimationDrawable) imageView2.getDrawable();
                }


                if (seekBar.getProgress() == 0 && seekBar2.getProgress() > 16 && seekBar2.getProgress() <= 25) {
                    imageView2.setImageResource(R.drawable.an1);
                    rocketAnimation = (AnimationDrawable) imageView2.getDrawable();
                } else if (seekBar.getProgress() == 1 && seekBar2.getProgress() > 16 && seekBar2.getProgress() <= 25) {
                    imageView2.setImageResource(R.drawable.an2);
                    rocketAnimation = (AnimationDrawable) imageView2.getDrawable();
                } else if (seekBar.getProgress() == 2 && seekBar2.getProgress() > 16 && seekBar2.getProgress() <= 25) {
                    imageView2.setImageResource(R.drawable.an3);
                    rocketAnimation = (AnimationDrawable) imageView2.getDrawable();
                } else if (seekBar.getProgress() == 3 && seekBar2.getProgress() > 16 && seekBar2.getProgress() <= 25) {
                    imageView2.setImageResource(R.drawable.an4);
                    rocketAnimation = (AnimationDrawable) imageView2.getDrawable();
                } else if (seekBar.getProgress() == 4 && seekBar2.getProgress() > 16 && seekBar2.getProgress() <= 25) {
                    imageView2.setImageResource(R.drawable.an5);
                    rocketAnimation = (AnimationDrawable) imageView2.getDrawable();
                } else if (seekBar.getProgress() == 5 && seekBar2.getProgress() > 16 && seekBar2.getProgress() <= 25) {
                    imageView2.setImageResource(R.drawable.an6);
                    rocketAnimation = (AnimationDrawable) imageView2.getDrawable();
                } else if (seekBar.getProgress() == 6 && seekBar2.getProgress() > 16 && seekBar2.getProgress() <= 25) {
                    imageView2.setImageResource(R.drawable.an7);
                    rocketAnimation = (AnimationDrawable) imageView2.getDrawable();
                } else if (seekBar.getProgress() == 7 && seekBar2.getProgress() > 16 && seekBar2.getProgress() <= 25) {
                    imageView2.setImageResource(R.drawable.an8);
                    rocketAnimation = (AnimationDrawable) imageView2.getDrawable();
                } else if (seekBar.getProgress() == 8 && seekBar2.getProgress() > 16 && seekBar2.getProgress() <= 25) {
                    imageView2.setImageResource(R.drawable.an9);
                    rocketAnimation = (AnimationDrawable) imageView2.getDrawable();
                } else if (seekBar.getProgress() == 9 && seekBar2.getProgress() > 16 && seekBar2.getProgress() <= 25) {
                    imageView2.setImageResource(R.drawable.an10);
                    rocketAnimation = (AnimationDrawable) imageView2.getDrawable();
                } else if (seekBar.getProgress() == 10 && seekBar2.getProgress() > 16 && seekBar2.getProgress() <= 25) {
                    imageView2.setImageResource(R.drawable.an11);
                    rocketAnimation = (AnimationDrawable) imageView2.getDrawable();
                } else if (seekBar.getProgress() == 11 && seekBar2.getProgress() > 16 && seekBar2.getProgress() <= 25) {
                    imageView2.setImageResource(R.drawable.an12);
                    rocketAnimation = (AnimationDrawable) imageView2.getDrawable();
                } else if (seekBar.getProgress() == 12 && seekBar2.getProgress() > 16 && seekBar2.getProgress() <= 25) {
                    imageView2.setImageResource(R.drawable.an13);
                    rocketAnimation = (AnimationDrawable) imageView2.getDrawable();
                }


                // With power in 0-12 and interval in 0-25, exactly one branch above matches, so
                // rocketAnimation is assigned before start.
                rocketAnimation.start();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Marks the interval as user-changed so seekbutton sends msString.
                seekbar12 = true;
            }
        });


        ArrayList<Byte> scanRecord = DeviceScanActivity.ScanRecordmap.get(mDeviceAddress);
        // -1, 76, 0, 2 and 21 are the signed byte values of 0xFF 0x4C 0x00 0x02 0x15, the same
        // iBeacon prefix the receiver tests in hex.
        if (scanRecord.get(0) == -1 && scanRecord.get(1) == 76 && scanRecord.get(2) == 0 && scanRecord.get(3) == 2 && scanRecord.get(4) == 21) {
            try {
                // Bytes 5-20 are printed as hex in 8-4-4-4-12 groups to form the UUID text.
                uuid = byte2hex(scanRecord.get(5)) + byte2hex(scanRecord.get(6)) + byte2hex(scanRecord.get(7)) + byte2hex(scanRecord.get(8)) + "-" + byte2hex(scanRecord.get(9)) + byte2hex(scanRecord.get(10)) + "-" + byte2hex(scanRecord.get(11)) + byte2hex(scanRecord.get(12)) + "-" + byte2hex(scanRecord.get(13)) + byte2hex(scanRecord.get(14)) + "-" + byte2hex(scanRecord.get(15)) + byte2hex(scanRecord.get(16)) + byte2hex(scanRecord.get(17)) + byte2hex(scanRecord.get(18)) + byte2hex(scanRecord.get(19)) + byte2hex(scanRecord.get(20));
                majorIdByte[0] = scanRecord.get(21);
                majorIdByte[1] = scanRecord.get(22);
                minorIdByte[0] = scanRecord.get(23);
                minorIdByte[1] = scanRecord.get(24);
                beaconpower = Integer.parseInt(byte2hex(scanRecord.get(36)), 16);
                // Bytes 34-35 form a big-endian count. Multiplied by 0.625 and rounded up, it
                // gives milliseconds: 0x0640 = 1600 gives 1000 ms.
                int interval1MsAdv = Integer.parseInt((byte2hex(scanRecord.get(34)) + byte2hex(scanRecord.get(35))), 16);
                double span1 = (double) interval1MsAdv * 0.625;
                this.interval1 = (int) Math.ceil(span1);
                majorId = Integer.parseInt(byte2hex(scanRecord.get(21)) + byte2hex(scanRecord.get(22)), 16);
                minorId = Integer.parseInt(byte2hex(scanRecord.get(23)) + byte2hex(scanRecord.get(24)), 16);
                Log.i("recordlist", scanRecord.size() + "");
                beaconvibrate = scanRecord.get(28);
                Log.e("beaconvibrate", byte2hex(beaconvibrate));
                beaconTarget = Integer.parseInt(byte2hex(scanRecord.get(37)) + byte2hex(scanRecord.get(38)), 16);
                Log.e("beaconTargetbeaconTarget", String.valueOf(beaconTarget));
                // Bytes 29-30 as a big-endian value over 1000, plus 0.15, capped at 3.15. For
                // example, 0x0B54 = 2900 gives 3.05.
                battery1 = (double) Integer.parseInt(byte2hex(scanRecord.get(29)) + byte2hex(scanRecord.get(30)), 16) / 1000;
                Double factor = 0.15;
                battery1 = battery1 + factor;
                Double maxVoltage = 3.15;
                if (battery1 > maxVoltage) {
                    battery1 = maxVoltage;
                }
                final TextView deviceInfo = (TextView) findViewById(R.id.beacon_data);
                deviceInfo.setText("UUID : " + uuid + "\nMajor : " + majorId + "\nMinor : " + minorId + "\n電量 : " + String.format("%.2f", battery1) + "v");

                // Maps milliseconds back to a bar step, the reverse of the interval listener.
                // Later ifs override earlier ones. 100 ms gives step 2. 1000 ms gives 19 from both
                // the second and third if. 2000 ms first gives 39, then the third if sets 20.
                seekBar.setProgress(beaconpower);
                if (this.interval1 <= 550) {
                    seekBar2.setProgress(interval1 / 50);
                }

                if (interval1 > 550) {
                    seekBar2.setProgress((interval1 / 50) - 1);
                }
                if (interval1 >= 1000 && interval1 <= 5000) {
                    seekBar2.setProgress((interval1 / 1000) + 18);
                }
                if (interval1 > 5000 && interval1 <= 10000) {
                    seekBar2.setProgress((interval1 / 5000) + 23);

                }
                rbIbeacon.setChecked(true);
            } catch (Exception e) {
                // Any failure while reading the record, such as a shorter record, closes the
                // activity.
                finish();
            }
        } else if (scanRecord.get(0) == -1 && scanRecord.get(1) == 102 && scanRecord.get(2) == 19 && scanRecord.get(3) == 67 && scanRecord.get(4) == 3) {
            try {
                // iToudai record: bytes 5-7 are the tag id and 8-10 the group id. They are copied
                // into the arrays that address iToudai commands.
                tagId[0] = scanRecord.get(5);
                tagId[1] = scanRecord.get(6);
                tagId[2] = scanRecord.get(7);
                groupId[0] = scanRecord.get(8);
                groupId[1] = scanRecord.get(9);
                groupId[2] = scanRecord.get(10);
                String tagIdText = byte2hex(scanRecord.get(5)) + byte2hex(scanRecord.get(6)) + byte2hex(scanRecord.get(7));
                String groupIdText = byte2hex(scanRecord.get(8)) + byte2hex(scanRecord.get(9)) + byte2hex(scanRecord.get(10));
                // Bytes 15-16 hold the interval count, converted to milliseconds as in the iBeacon
                // branch.
                int interval_1MsAdv = Integer.parseInt((byte2hex(scanRecord.get(15)) + byte2hex(scanRecord.get(16))), 16);
                double span = (double) interval_1MsAdv * 0.625;
                this.interval = (int) Math.ceil(span);
                // The stored byte is one less than the displayed power, so power runs from 1 and
                // the bar is set to power - 1.
                power = Integer.parseInt(byte2hex(scanRecord.get(32)), 16) + 1;
                // The battery bytes are taken 21 then 20, the reverse of the iBeacon layout.
                // Record bytes 0xB8, 0x0B give 0x0BB8 = 3000, which becomes 3.15.
                battery = (double) Integer.parseInt(byte2hex(scanRecord.get(21)) + byte2hex(scanRecord.get(20)), 16) / 1000;
                Double factor = 0.15;
                battery = battery + factor;
                Double maxVoltage = 3.15;
                if (battery > maxVoltage) {
                    battery = maxVoltage;
                }
                toudaivibrate = scanRecord.get(24);
                Log.e("toudaivibrate", byte2hex(toudaivibrate));
                // Bytes 33-34 are the shock time that shocksw falls back to.
                toudaiTarget = Integer.parseInt(byte2hex(scanRecord.get(33)) + byte2hex(scanRecord.get(34)), 16);


                final TextView deviceInfo = (TextView) findViewById(R.id.beacon_data);
                deviceInfo.setText("Grp ID     : " + groupIdText + "\nDev ID     : " + tagIdText + "\nBattery    : " + String.format("%.2f", battery) + " v\nRF Power    : " + power + "\nADV Interval : " + interval + " ms");


                rbItoudai.setChecked(true);
                // The bar starts at 0 while power starts at 1, hence the minus one.
                seekBar.setProgress(power - 1);
                if (this.interval <= 550) {
                    seekBar2.setProgress(interval / 50);
                }

                if (interval > 550) {
                    seekBar2.setProgress((interval / 50) - 1);
                }
                if (interval >= 1000 && interval <= 5000) {
                    seekBar2.setProgress((interval / 1000) + 18);
                }
                if (interval > 5000 && interval <= 10000) {
                    seekBar2.setProgress((interval / 5000) + 23);

                }
            } catch (Exception e) {
                finish();
            }
        }


        button = (Button) findViewById(R.id.button);
        button.setEnabled(false);
        button.setOnClickListener(new View.OnClickListener() {
            // These lookups run once, when the listener object is created.
            final SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar);
            final SeekBar seekBar2 = (SeekBar) findViewById(R.id.seekBar2);

            @Override
            public void onClick(View v) {

                // Restores the bars from power and interval, the fields read from the iToudai
                // layout; this happens in both modes.
                seekBar.setProgress(power - 1);
                if (interval <= 550) {
                    seekBar2.setProgress(interval / 50);
                }

                if (interval > 550) {
                    seekBar2.setProgress((interval / 50) - 1);
                }
                if (interval >= 1000 && interval <= 5000) {
                    seekBar2.setProgress((interval / 1000) + 18);
                }
                if (interval > 5000 && interval <= 10000) {
                    seekBar2.setProgress((interval / 5000) + 23);

                }
            }
        });


        final TextView deviceAddressView = (TextView) findViewById(R.id.device_address);
        deviceAddressView.setText(mDeviceAddress);

        image = (ImageButton) findViewById(R.id.image);
        image.setBackgroundResource(R.drawable.icsetting);
        // The settings icon opens the dialog for whichever layout the record has. With neither
        // prefix, no click listener is set.
        if (scanRecord.get(0) == -1 && scanRecord.get(1) == 76 && scanRecord.get(2) == 0 && scanRecord.get(3) == 2 && scanRecord.get(4) == 21) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToBeaconSetting();
                }
            });
        }

        if (scanRecord.get(0) == -1 && scanRecord.get(1) == 102 && scanRecord.get(2) == 19 && scanRecord.get(3) == 67 && scanRecord.get(4) == 3) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goTotoudaisetting();
                }
            });
        }

        passwordbutton = (Button) findViewById(R.id.passwordbutton);
        passwordbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTopasswordsetting();
            }
        });

        ((Button) findViewById(R.id.timerbutton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeshockbutton();
            }
        });

        shockbutton = (Button) findViewById(R.id.shockbutton);
        shockbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shocksw();
            }
        });

        passwordbutton = (Button) findViewById(R.id.passwordbutton);


        waitconnected = (TextView) findViewById(R.id.waitconnected);
        waitconnected.setTextColor(Color.RED);

        waitconnected1 = (TextView) findViewById(R.id.waitconnected1);
        waitconnected1.setTextColor(Color.RED);

        waitconnected2 = (TextView) findViewById(R.id.waitconnected2);
        waitconnected2.setTextColor(Color.RED);

        mGattServicesList = (ListView) findViewById(R.id.gatt_services_list);
        // Taps go to itemClickListener, which only sends once services are discovered.
        mGattServicesList.setOnItemClickListener(this.itemClickListener);
        mConnectionState = (TextView) findViewById(R.id.connection_state);
        mDataField = (TextView) findViewById(R.id.data_value);
        mConnectionState.setTextColor(Color.RED);

        getActionBar().setTitle(this.getResources().getString(R.string.profilecontrol_title));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Binding starts the connect sequence: onServiceConnected initialises the service and
        // connects to mDeviceAddress.
        bindService(new Intent(this, BluetoothLeService.class), mServiceConnection, BIND_AUTO_CREATE);


        button2 = (Button) findViewById(R.id.button2);
        button2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sets power step 7 and interval step 19 (1000 ms). It marks both as user-set so
                // the confirm dialog sends both.
                seekBar.setProgress(7);
                seekBar2.setProgress(19);
                seekbar11 = true;
                seekbar12 = true;
            }
        });

        button3 = (Button) findViewById(R.id.button3);
        button3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removes the phone's bond for this device and leaves the screen.
                removeiToudaiBond(mDeviceAddress);
                Toast.makeText(DeviceControlActivity.this, "藍牙密碼解除完成", Toast.LENGTH_LONG).show();
                finish();
            }

        });


    }

	// 廣播更新所使用的IntentFilter
	private static IntentFilter makeGattUpdateIntentFilter() {
		// The four actions must match the strings the receiver compares against.
		final IntentFilter intentFilter = new IntentFilter();
		// 以下為四個廣播事件
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter
				.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		return intentFilter;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Registered only while resumed, so broadcasts sent while the activity is paused are not
		// seen. If the service is already bound, this also reconnects.
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		if (mBluetoothLeService != null) {
			final boolean result = mBluetoothLeService.connect(mDeviceAddress);
			Log.e(TAG, "Connect request result=" + result);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mGattUpdateReceiver);
	}
	@Override
	protected void onDestroy() {
		// Unbinding and removing both poll runnables stops the five-second reads once the activity
		// is gone.
		super.onDestroy();
		// 解除服務連結
		unbindService(mServiceConnection);
		mBluetoothLeService = null;
		// 移除排程中的工作
		handler.removeCallbacks(runnable);
		handler1.removeCallbacks(runnable1);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.gatt_services, menu);
		// The menu offers connect or disconnect depending on mConnected. The receiver calls
		// invalidateOptionsMenu to rebuild it when the state changes.
		if (mConnected) {
			menu.findItem(R.id.menu_connect).setVisible(false);
			menu.findItem(R.id.menu_disconnect).setVisible(true);
		} else {
			menu.findItem(R.id.menu_connect).setVisible(true);
			menu.findItem(R.id.menu_disconnect).setVisible(false);
		}
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// 連結
		case R.id.menu_connect:
			// dialog exists only after onServiceConnected has run.
			dialog.show();
			mBluetoothLeService.connect(mDeviceAddress);
			return true;
		// 斷線
		case R.id.menu_disconnect:
			mBluetoothLeService.disconnect();
			return true;
		// 選單上面的返回鍵
		case android.R.id.home:
			onBackPressed();
			return true;
		// 說明
		case R.id.menu_info:
 			final View infoView = LayoutInflater.from(this).inflate(
 					R.layout.it_setting_ins, null);
 			TextView title = (TextView) infoView.findViewById(R.id.itsetting_ins_title);
 			String titleStr = getResources().getString(R.string.profilecontrol_title);
 			title.setText(titleStr);
 			TextView text = (TextView) infoView.findViewById(R.id.itsetting_instext);
 			String instext = getResources().getString(R.string.ins_setprofile);
 			text.setText(instext);
 			
 			new AlertDialog.Builder(this).setView(infoView).show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	// 改變連結狀態
	private void updateConnectionState(final int resourceId) {
		// 寫在 mainthread 裡面
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Broadcast receivers already run on the main thread, and runOnUiThread then runs
				// the block at once.
				mConnectionState.setText(resourceId);
				if (R.string.connected == resourceId) {
					mConnectionState.setTextColor(Color.GREEN);
					waitconnected.setText("");
					waitconnected1.setText("");
					waitconnected2.setText("");
				}
				else {
					mConnectionState.setTextColor(Color.RED);
					waitconnected.setText(R.string.wait_connected);
					waitconnected1.setText(R.string.wait_connected);
					waitconnected2.setText(R.string.setting_no_time);
				}
			}
		});
	}
	// 顯示傳輸資料
	private void displayData(String data) {
		// A null string is ignored. Otherwise processDisplayData also updates the timer views and
		// switch as a side effect.
		if (data != null) {
			mDataField.setText(processDisplayData(data));
			mDataField.setTextColor(Color.BLACK);
		}
	}
	
	private void shockswData(String data) {
		if (data != null) {
			String[] dataar = data.split(" ");
			Log.e("datas", data);
			// There are two reply shapes. In the first (0B, or 0C with token 12 "13", or 0E with
			// token 12 "14"), mode is token 7, the no-state flag token 8 and the time tokens 9-10.
			// In the second (0D, or 0E with token 14 "13", or 1E with token 14 "14"), the same
			// fields sit two tokens later.
			if((dataar[1].equalsIgnoreCase("0B")&&dataar[2].equalsIgnoreCase("25"))||(dataar[1].equalsIgnoreCase("0C")&&dataar[2].equalsIgnoreCase("25")&&dataar[12].equalsIgnoreCase("13"))||(dataar[1].equalsIgnoreCase("0E")&&dataar[2].equalsIgnoreCase("25")&&dataar[12].equalsIgnoreCase("14"))){
					
					if(dataar[8].equalsIgnoreCase("00")){
						// 0 and -1 are the same bytes, 0x00 and 0xFF, that
						// onShockRadioButtonClicked stores for the static and move choices. Either
						// source can therefore feed shocksw.
						beaconnostate = 0;
						shockrbmove.setChecked(false);
						shockrbstatic.setChecked(true);
						((TextView) findViewById(R.id.shock_ms)).setText("震動時發射");
					}else if(dataar[8].equalsIgnoreCase("FF")){
						beaconnostate = -1;
						shockrbstatic.setChecked(false);
						shockrbmove.setChecked(true);
						((TextView) findViewById(R.id.shock_ms)).setText("靜止時發射");
					}
					
					if(dataar[7].equalsIgnoreCase("00")){
						beaconmode = 0;
						shockrbmove1.setChecked(false);
						shockrbstatic1.setChecked(true);
						((TextView) findViewById(R.id.shock_sw)).setText("關閉");
					}else if(dataar[7].equalsIgnoreCase("FF")){
						beaconmode = -1;
						shockrbstatic1.setChecked(false);
						shockrbmove1.setChecked(true);
						((TextView) findViewById(R.id.shock_sw)).setText("開啟");
					}
					
					// Time pairs 00 0A, 00 14 and 00 1E show as 10, 20 and 30 seconds. Any other
					// pair shows the target read from the scan record in minutes, such as 15 for
					// 900.
					if(dataar[9].equalsIgnoreCase("00")&&dataar[10].equalsIgnoreCase("0A")){
						((TextView) findViewById(R.id.shock_timersec)).setText("10"+" 秒");
					}else if(dataar[9].equalsIgnoreCase("00")&&dataar[10].equalsIgnoreCase("14")){
						((TextView) findViewById(R.id.shock_timersec)).setText("20"+" 秒");
					}else if(dataar[9].equalsIgnoreCase("00")&&dataar[10].equalsIgnoreCase("1E")){
						((TextView) findViewById(R.id.shock_timersec)).setText("30"+" 秒");
					}else{
						((TextView) findViewById(R.id.shock_timersec)).setText((beaconTarget / 60) + " 分鐘");
					}
			}else if((dataar[1].equalsIgnoreCase("0D")&&dataar[2].equalsIgnoreCase("25"))||(dataar[1].equalsIgnoreCase("0E")&&dataar[2].equalsIgnoreCase("25")&&dataar[14].equalsIgnoreCase("13"))||(dataar[1].equalsIgnoreCase("1E")&&dataar[2].equalsIgnoreCase("25")&&dataar[14].equalsIgnoreCase("14"))){
					
					// Same handling as the first shape, applied to the iToudai fields at the
					// shifted positions.
					if(dataar[10].equalsIgnoreCase("00")){
						toudainostate = 0;
						shockrbmove.setChecked(false);
						shockrbstatic.setChecked(true);
						((TextView) findViewById(R.id.shock_ms)).setText("震動時發射");
					}else if(dataar[10].equalsIgnoreCase("FF")){
						toudainostate = -1;
						shockrbmove.setChecked(true);
						shockrbstatic.setChecked(false);
						((TextView) findViewById(R.id.shock_ms)).setText("靜止時發射");
					}
					
					if(dataar[9].equalsIgnoreCase("00")){
						toudaimode = 0;
						shockrbmove1.setChecked(false);
						shockrbstatic1.setChecked(true);
						((TextView) findViewById(R.id.shock_sw)).setText("關閉");
					}else if(dataar[9].equalsIgnoreCase("FF")){
						toudaimode = -1;
						shockrbstatic1.setChecked(false);
						shockrbmove1.setChecked(true);
						((TextView) findViewById(R.id.shock_sw)).setText("開啟");
					}
					
					if(dataar[11].equalsIgnoreCase("00")&&dataar[12].equalsIgnoreCase("0A")){
						((TextView) findViewById(R.id.shock_timersec)).setText("10"+" 秒");
					}else if(dataar[11].equalsIgnoreCase("00")&&dataar[12].equalsIgnoreCase("14")){
						((TextView) findViewById(R.id.shock_timersec)).setText("20"+" 秒");
					}else if(dataar[11].equalsIgnoreCase("00")&&dataar[12].equalsIgnoreCase("1E")){
						((TextView) findViewById(R.id.shock_timersec)).setText("30"+" 秒");
					}else{
						((TextView) findViewById(R.id.shock_timersec)).setText((toudaiTarget / 60) + " 分鐘");
					}
					
			}
		}
	}
	
	// 將資料顯示在螢幕上面
	private String processDisplayData(String data) {
		// An iBeacon-style timer reply is "0C 23", or "0E 23" in iBeacon mode. Its tokens 3-6 are
		// major and minor, 7 the on flag, 8-10 the start seconds and 11-13 the end seconds. Any
		// other reply is read as the iToudai shape: flag at 9, start at 10-12, end at 13-15.
		String[] dataar = data.split(" ");
	    StringBuilder sb = new StringBuilder();
		if ((dataar[1].equalsIgnoreCase("0C") && dataar[2]
				.equalsIgnoreCase("23"))
				|| (dataar[1].equalsIgnoreCase("0E")
						&& dataar[2].equalsIgnoreCase("23") && mode == PROTOCOL_IBEACON)) {
			sb.append("Raw Data : " + data + "\n");
			sb.append("Major ID : " + dataar[3] + dataar[4] + "\n");
			sb.append("Minor ID : " + dataar[5] + dataar[6] + "\n");
			if (dataar[7].equalsIgnoreCase("01")) {
				isTimerOn = true;
			} else if (dataar[7].equalsIgnoreCase("00")) {
				isTimerOn = false;
			}
			sb.append("定時功能 : "
					+ (dataar[7].equalsIgnoreCase("01") ? "開啟" : "關閉") + "\n");
			// The three tokens join into seconds of day. For example, "00 70 80" = 28800 gives 08
			// h 00 min 00 s.
			int ti = Integer.parseInt(dataar[8] + dataar[9] + dataar[10], 16);
			String hour = String.format("%02d", ti / 3600);
			int res = ti % 3600;
			String min = String.format("%02d", res / 60);
			int res1 = res % 60;
			String sec = String.format("%02d", res1);
			sb.append("定時起始時間 : " + hour + getResources().getString(R.string.itoudai_hour) + min + getResources().getString(R.string.itoudai_minute) + sec + getResources().getString(R.string.itoudai_second) + "\n");
			// startHour and startMin are kept because ti and res are reused for the end time
			// below.
			int startHour = ti / 3600;
			int startMin = res / 60;
			ti = Integer.parseInt(dataar[11] + dataar[12] + dataar[13], 16);
			hour = String.format("%02d", ti / 3600);
			res = ti % 3600;
			min = String.format("%02d", res / 60);
			res1 = res % 60;
			sec = String.format("%02d", res1);
			sb.append("定時終止時間 : " + hour + getResources().getString(R.string.itoudai_hour) + min + getResources().getString(R.string.itoudai_minute) + sec + getResources().getString(R.string.itoudai_second) + "\n");
			sb.append("電量 : " + String.format("%.2f", battery) + " v");
			
			((TextView) findViewById(R.id.beacon_data)).setText("UUID : "+uuid+"\nMajor : "+majorId+"\nMinor : " +
					minorId+"\n電量 : "+String.format("%.2f", battery1)+"v");
			String start = getResources().getString(R.string.itoudai_timer_start);
			String end = getResources().getString(R.string.itoudai_timer_end);
			String hourstr = getResources().getString(R.string.itoudai_hour);
			String minutestr = getResources().getString(R.string.itoudai_minute);
			
			String startText = start+" : "+String.format("%02d", startHour)+hourstr+String.format("%02d", startMin)+minutestr+"\n";
			// endText uses ti and res from the end-time parse just above.
			String endText = end+" : "+String.format("%02d", ti / 3600)+hourstr+String.format("%02d", (res / 60))+minutestr;
			((TextView) findViewById(R.id.beacon_timer_data)).setText(startText+endText);
		
			// The switch changes only when it differs from the reply. Its listener then finds
			// isChecked equal to isTimerOn and sends nothing.
			if (timerOnOff.isChecked() != isTimerOn) {
				timerOnOff.setChecked(isTimerOn);
			}
		} else {
			// The iToudai shape returns the raw reply as the data text and writes only the timer
			// label and switch.
			sb.append("" + data);
			if (dataar[9].equalsIgnoreCase("01")) {
				isTimerOn = true;
			} else if (dataar[9].equalsIgnoreCase("00")) {
				isTimerOn = false;
			}

			// Same three-byte seconds format as the iBeacon shape; seconds are dropped from the
			// label.
			int ti = Integer.parseInt(dataar[10] + dataar[11] + dataar[12], 16);
			String time = getResources().getString(R.string.itoudai_timer_start)+" : "
					+ String.format("%02d", ti / 3600)			
					+getResources().getString(R.string.itoudai_hour)
					+ String.format("%02d", (ti % 3600 / 60))
					+getResources().getString(R.string.itoudai_minute)
					+"\n";
			
			ti = Integer.parseInt(dataar[13] + dataar[14] + dataar[15], 16);
			String time1 = getResources().getString(R.string.itoudai_timer_end)+" : "
					+ String.format("%02d", ti / 3600)
					+getResources().getString(R.string.itoudai_hour)
					+ String.format("%02d", (ti % 3600 / 60))
					+getResources().getString(R.string.itoudai_minute);
			
			
			((TextView) findViewById(R.id.beacon_timer_data)).setText(time+time1);
			if (timerOnOff.isChecked() != isTimerOn) {
				timerOnOff.setChecked(isTimerOn);
			}
		}
		return sb.toString();
	}
	
	// 把資料顯示在畫面上面
	private void displayGattServices(List<BluetoothGattService> gattServices) {
		// The GATT service list is only a readiness check; the rows come from PROFILELIST.
		if (gattServices == null)
			return;
		ProfileListAdapter listadapter = new ProfileListAdapter();
		
		for(DBProfile dbp:WelcomeMainActivity.PROFILELIST){
			listadapter.addProfile(dbp);
		}
		
		mGattServicesList.setAdapter(listadapter);
	}
	// 將 byte 轉成兩位大寫十六進位字串
	public String byte2hex(byte b) {
		// & 0xFF turns a negative byte into 0-255 before formatting. (byte) 0xAA, which is -86,
		// gives "aa", upper-cased to "AA". 0x05 gives "5", which is padded to "05".
		String hex = Integer.toHexString(b & 0xFF);
		if (hex.length() == 1) {
			hex = '0' + hex;
		}
		return hex.toUpperCase();
	}
	// 把十六進位字串轉成 byte 陣列
	public static byte[] hexToBytes(String hex) {
		// Reads pairs of hex digits; an odd trailing digit is dropped. The > 0x7F step gives the
		// same byte as the plain cast would: "F0" → 240 → -16 → 0xF0.
		int m = 0, n = 0;
		char[] hexChars = hex.toCharArray();
		int byteLen = hexChars.length / 2;
		byte[] ret = new byte[byteLen];
		for (int i = 0; i < byteLen; i++) {
			m = i * 2;
			n = m + 1;
			int intVal = Character.digit(hexChars[m], 16) << 4
					| Character.digit(hexChars[n], 16);
			if(intVal>0x7F){
				intVal = intVal-256;
			}
			ret[i] = (byte) (intVal);
		}
		return ret;
	}
	
	private void setProfileCommand(DBProfile profile,byte b1,byte b2,byte b3,byte b4,byte b5,byte b6){
		if(profile!=null){
			// userType 2 sends timer off, begin, end, switch on with the current time, power, then
			// interval, 150 ms apart. userType 1 instead rewrites the tag and group ids and the
			// password from the profile, then reads the timer with the new ids. Other user types,
			// including 2, finish with a timer read using b1-b6.
			if(DeviceScanActivity.userType==2){
				
				setiToudaiRFTimer( b1, b2, b3, b4, b5, b6, (byte) TIMER_SWITCH_OFF, (byte) 0x00, (byte) 0x00, (byte) 0x00);
				String time = profile.getStarttime();
				String[] timear = time.split(":");
				Integer hour = Integer.valueOf(timear[0]);
				Integer min = Integer.valueOf(timear[1]);
				// Seconds of day from "HH:mm". "17:00" gives 61200 = 0xEF10, padded to "00EF10",
				// which yields bytes 00 EF 10.
				Integer sec = hour*60*60+min*60;
				String str = Integer.toHexString(sec);
				// Left-pads to six hex digits so hexToBytes returns three bytes. The latest time,
				// 23:59 = 86340 = 0x15144, needs five digits.
				switch (str.length()) {
				case 0:
					str = "000000";
					break;
				case 1:
					str = "00000"+str;
					break;
				case 2:
					str = "0000"+str;
					break;
				case 3:
					str = "000"+str;
					break;
				case 4:
					str = "00"+str;
					break;
				case 5:
					str = "0"+str;
					break;				
				}
				byte[] datear = hexToBytes(str);
				try {
					Thread.sleep(150);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				setiToudaiRFTimer( b1, b2, b3, b4, b5, b6, (byte) TIMER_SET_BEGIN,datear[0],datear[1],datear[2]);
				
				time = profile.getEndtime();
				timear = time.split(":");
				hour = Integer.valueOf(timear[0]);
				min = Integer.valueOf(timear[1]);
				sec = hour*60*60+min*60;
				str = Integer.toHexString(sec);
				switch (str.length()) {
				case 0:
					str = "000000";
					break;
				case 1:
					str = "00000"+str;
					break;
				case 2:
					str = "0000"+str;
					break;
				case 3:
					str = "000"+str;
					break;
				case 4:
					str = "00"+str;
					break;
				case 5:
					str = "0"+str;
					break;				
				}
				datear = hexToBytes(str);
				try {
					Thread.sleep(150);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				setiToudaiRFTimer( b1, b2, b3, b4, b5, b6, (byte) TIMER_SET_END,datear[0],datear[1],datear[2]);
				
				try {
					Thread.sleep(150);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				byte[] timeB = gettime();
				setiToudaiRFTimer( b1, b2, b3, b4, b5, b6, (byte) TIMER_SWITCH_ON,
						timeB[0], timeB[1], timeB[2]);
				
				// getAdvset is parsed and re-rendered in decimal with at least two digits, then
				// read back by Byte.valueOf in base 10, so "8" is sent as 8. A value above 127
				// throws NumberFormatException, which reaches itemClickListener's catch.
				String power = String.valueOf(Integer.valueOf(profile.getAdvset()));
				int i = power.length();
				switch (i) {
				case 0:
					power = "00";
					break;
				case 1:
					power = "0"+power;
					break;

				}
				try {
					Thread.sleep(150);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				setiToudaiRFPower(b1, b2, b3, b4, b5, b6, Byte.valueOf(power,10));
				
				String period = profile.getAdvon(); 
			
				try {
					Thread.sleep(150);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// getAdvon is taken as milliseconds and divided by 0.625 in setiToudaiADVPeriod.
				setiToudaiADVPeriod(b1, b2, b3, b4, b5, b6,Integer.valueOf(period));
				
			}
			String tagid = profile.getTagid();
			String rfgroup_id = profile.getGroupid();
			
			if(DeviceScanActivity.userType==1){
				try {
					Thread.sleep(150);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// tagid and rfgroup_id need at least six hex characters. Each pair of characters
				// becomes one byte.
				setRFTagID(b1, b2, b3, b4, b5, b6, 
				(byte)Integer.parseInt(tagid.substring(0, 2), 16), 
				(byte)Integer.parseInt(tagid.substring(2, 4), 16), 
				(byte)Integer.parseInt(tagid.substring(4, 6), 16), 
				(byte)Integer.parseInt(rfgroup_id.substring(0, 2), 16), 
				(byte)Integer.parseInt(rfgroup_id.substring(2, 4), 16), 
				(byte)Integer.parseInt(rfgroup_id.substring(4, 6), 16));
				
				try {
					Thread.sleep(150);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// putInt writes big-endian and only bytes 1-3 are sent, so the password must fit
				// in 24 bits: 666666 = 0x000A2C2A sends 0A 2C 2A.
				int pw = Integer.parseInt(profile.getPassword());
				ByteBuffer buffer = ByteBuffer.allocate(4);
				buffer.putInt(pw);
				byte[] p1 = buffer.array();
				// Addressed by the new ids just written, not by b1-b6.
				setiToudaiPassword(
				(byte)Integer.parseInt(tagid.substring(0, 2), 16), 
				(byte)Integer.parseInt(tagid.substring(2, 4), 16), 
				(byte)Integer.parseInt(tagid.substring(4, 6), 16), 
				(byte)Integer.parseInt(rfgroup_id.substring(0, 2), 16), 
				(byte)Integer.parseInt(rfgroup_id.substring(2, 4), 16), 
				(byte)Integer.parseInt(rfgroup_id.substring(4, 6), 16),p1[1],p1[2],p1[3]);
				
				try {
					Thread.sleep(150);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				readiToudaiRFTimer(
				(byte)Integer.parseInt(tagid.substring(0, 2), 16), 
				(byte)Integer.parseInt(tagid.substring(2, 4), 16), 
				(byte)Integer.parseInt(tagid.substring(4, 6), 16), 
				(byte)Integer.parseInt(rfgroup_id.substring(0, 2), 16), 
				(byte)Integer.parseInt(rfgroup_id.substring(2, 4), 16), 
				(byte)Integer.parseInt(rfgroup_id.substring(4, 6), 16));
			}else{
				
				try {
					Thread.sleep(150);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				readiToudaiRFTimer( b1, b2, b3, b4, b5, b6);
			}
		}
	}

    /**
     * Same steps as the userType 2 path of setProfileCommand, addressed by the four iBeacon bytes
     * with 100 ms gaps. It ends with a timer read-back. It runs regardless of userType.
     */
    private void setiBeaconProfileCommand(DBProfile profile, byte frame0, byte frame1, byte frame2, byte frame3) {
        if (profile != null) {
            //resetRFTimer
            setiBeaconRFTimer(frame0, frame1, frame2, frame3, (byte)TIMER_SWITCH_OFF, (byte)0x00, (byte)0x00, (byte)0x00);

            //set start time
            String hms =profile.getStarttime();
            int StIntHour = Integer.valueOf(hms.split(":")[0]).intValue();
            int StIntMin = Integer.valueOf(hms.split(":")[1]).intValue();
            int totalSec = StIntHour * 60 * 60 + StIntMin * 60;
            String totalStartSecHex = Integer.toHexString(totalSec);
            switch (totalStartSecHex.length())
            {
                case 0:
                    totalStartSecHex = totalStartSecHex + "000000";
                    break;
                case 1:
                    totalStartSecHex = "00000" + totalStartSecHex;
                    break;
                case 2:
                    totalStartSecHex = "0000" + totalStartSecHex;
                    break;
                case 3:
                    totalStartSecHex = "000" + totalStartSecHex;
                    break;
                case 4:
                    totalStartSecHex = "00" + totalStartSecHex;
                    break;
                case 5:
                    totalStartSecHex = "0" + totalStartSecHex;
                    break;
            }
            // Three bytes for the TIMER_SET_BEGIN payload: "08:00" gives 00 70 80.
            byte[] startSecByte = hexToBytes(totalStartSecHex);
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            setiBeaconRFTimer(frame0, frame1, frame2, frame3, (byte)TIMER_SET_BEGIN,
                    startSecByte[0], startSecByte[1], startSecByte[2]);
            //set end time
            hms = profile.getEndtime();
            int EndIntHour = Integer.valueOf(hms.split(":")[0]).intValue();
            int EndIntMin = Integer.valueOf(hms.split(":")[1]).intValue();
            totalSec = EndIntHour * 60 * 60 + EndIntMin * 60;
            String totalEndSecHex = Integer.toHexString(totalSec);
            switch (totalEndSecHex.length())
            {
                case 0:
                    totalEndSecHex = totalEndSecHex + "000000";
                    break;
                case 1:
                    totalEndSecHex = "00000" + totalEndSecHex;
                    break;
                case 2:
                    totalEndSecHex = "0000" + totalEndSecHex;
                    break;
                case 3:
                    totalEndSecHex = "000" + totalEndSecHex;
                    break;
                case 4:
                    totalEndSecHex = "00" + totalEndSecHex;
                    break;
                case 5:
                    totalEndSecHex = "0" + totalEndSecHex;
                    break;
            }
            byte[] endSecByte = hexToBytes(totalEndSecHex);
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            setiBeaconRFTimer(frame0, frame1, frame2, frame3, (byte)TIMER_SET_END,
                    endSecByte[0], endSecByte[1], endSecByte[2]);
            //set gettime to Timer
            byte[] nowSecByte = gettime();
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // SWITCH_ON carries the current seconds of day from gettime.
            setiBeaconRFTimer(frame0, frame1, frame2, frame3, (byte)TIMER_SWITCH_ON,
                    nowSecByte[0], nowSecByte[1], nowSecByte[2]);
            //set adv set
            String setRFString = String.valueOf(Integer.valueOf(profile.getAdvset()));
            Log.i(TAG, "advset before =============== " + setRFString);
            switch (setRFString.length())
            {
                case 0:
                    setRFString = "00";
                    break;
                case 1:
                    setRFString = "0" + setRFString;
                    break;
                case 2:
                    break;
            }
            Log.i(TAG, "advset after =============== " + setRFString);
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Same decimal round trip as in setProfileCommand; values above 127 throw.
            setiBeaconRFPower(frame0, frame1, frame2, frame3, Byte.valueOf(setRFString, 10));
            //set advon
            String advON = profile.getAdvon();
            Log.i(TAG, "advon = "+ advON);
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // getAdvon must hold an integer string; Integer.valueOf throws otherwise.
            setiBeaconADVPeriod(frame0, frame1, frame2, frame3, Integer.valueOf(advON));

            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            //read now time to check
            readiBeaconTimer(frame0, frame1, frame2, frame3);

        }
    }

    /**
     * Seconds since local midnight as three big-endian bytes. 13:05:09 gives 47109 = 0xB805,
     * padded to "00B805", which yields 00 B8 05.
     */
    public byte[] gettime()
    {
        // android.text.format.Time with no zone argument uses the device's default time zone.
        Time t = new Time();
        t.setToNow(); // 取得系统时间。
        int totalSec2 = t.hour * 60 * 60 + t.minute * 60 + t.second;
        String totalsec2Hex = Integer.toHexString(totalSec2);
        switch (totalsec2Hex.length())
        {
            case 0:
                totalsec2Hex = totalsec2Hex + "000000";
                break;
            case 1:
                totalsec2Hex = "00000" + totalsec2Hex;
                break;
            case 2:
                totalsec2Hex = "0000" + totalsec2Hex;
                break;
            case 3:
                totalsec2Hex = "000" + totalsec2Hex;
                break;
            case 4:
                totalsec2Hex = "00" + totalsec2Hex;
                break;
            case 5:
                totalsec2Hex = "0" + totalsec2Hex;
                break;
        }
        byte[] sec2Byte = hexToBytes(totalsec2Hex);

        return sec2Byte;
    }

    private void setiBeaconHiUUID(byte frame0, byte frame1, byte frame2, byte frame3, byte frame4, byte frame5,
                                  byte frame6, byte frame7, byte frame8, byte frame9, byte frame10, byte frame11) {
        // cmd[0] is 0xAA in every builder here, and cmd[1] and cmd[2] change per command. Bytes
        // 3-6 are the current major and minor. Bytes 7-14 carry eight UUID bytes;
        // goToBeaconSetting passes uuids[15] down to uuids[8], so the upper half arrives reversed.
        byte[] cmd = new byte[16];
        cmd[0]  = (byte)0xaa; //start code
        cmd[1]  = 0x0d;
        cmd[2]  = 0x10;
        cmd[3]  = frame0;
        cmd[4]  = frame1;
        cmd[5]  = frame2;
        cmd[6]  = frame3;
        cmd[7]  = frame4;
        cmd[8]  = frame5;
        cmd[9]  = frame6;
        cmd[10] = frame7;
        cmd[11] = frame8;
        cmd[12] = frame9;
        cmd[13] = frame10;
        cmd[14] = frame11;
        cmd[15] = 0;

        boolean writeTag = false;
        for (byte b : cmd) {
            Log.i(TAG, byte2hex(b));
        }
        Log.i(TAG, "High Nibble UUID ");
        // One retry after 100 ms if writeCharacteristic reports failure; a second failure is only
        // logged.
        writeTag = mBluetoothLeService.writeCharacteristic(cmd);
        Log.i(TAG, "writeCharacteristic returns " + String.valueOf(writeTag));
        if (writeTag == false)
        {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            writeTag = mBluetoothLeService.writeCharacteristic(cmd);
            Log.e(TAG, " RE writeCharacteristic returns " + String.valueOf(writeTag));
        }

    }

    private void setiBeaconLowUUID(byte frame0, byte frame1, byte frame2, byte frame3, byte frame4, byte frame5,
                                   byte frame6, byte frame7, byte frame8, byte frame9, byte frame10, byte frame11) {
        // Same layout as setiBeaconHiUUID with 0x11 as the third byte. goToBeaconSetting sends
        // uuids[7] down to uuids[0] here, and sends this half before the high half.
        byte[] cmd = new byte[16];
        cmd[0]  = (byte)0xaa; //start code
        cmd[1]  = 0x0d;
        cmd[2]  = 0x11;
        cmd[3]  = frame0;
        cmd[4]  = frame1;
        cmd[5]  = frame2;
        cmd[6]  = frame3;
        cmd[7]  = frame4;
        cmd[8]  = frame5;
        cmd[9]  = frame6;
        cmd[10] = frame7;
        cmd[11] = frame8;
        cmd[12] = frame9;
        cmd[13] = frame10;
        cmd[14] = frame11;
        cmd[15] = 0;

        boolean writeTag = false;
        for (byte b : cmd) {
            Log.i(TAG, byte2hex(b));
        }
        Log.i(TAG, "Low Nibble UUID ");
        writeTag = mBluetoothLeService.writeCharacteristic(cmd);
        Log.i(TAG, "writeCharacteristic returns " + String.valueOf(writeTag));
        if (writeTag == false)
        {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            writeTag = mBluetoothLeService.writeCharacteristic(cmd);
            Log.e(TAG, " RE writeCharacteristic returns " + String.valueOf(writeTag));
        }

    }

    private void setiBeaconRFPower(byte frame0, byte frame1, byte frame2, byte frame3, byte frameByte) {
        // The power byte sits at 7, followed by the fixed bytes 01 50 20 that several iBeacon
        // setters append after their payload.
        byte[] cmd = new byte[16];
        cmd[0]  = (byte)0xaa; //start code
        cmd[1]  = 0x09;
        cmd[2]  = 0x12;
        cmd[3]  = frame0;
        cmd[4]  = frame1;
        cmd[5]  = frame2;
        cmd[6]  = frame3;
        cmd[7]  = frameByte;
        cmd[8]  = 0x01;
        cmd[9]  = 0x50;
        cmd[10] = 0x20;
        cmd[11] = 0;
        cmd[12] = 0;
        cmd[13] = 0;
        cmd[14] = 0;
        cmd[15] = 0;

        boolean writeTag = false;
        for (byte b : cmd) {
            Log.i(TAG, byte2hex(b));
        }
        writeTag = mBluetoothLeService.writeCharacteristic(cmd);
        Log.i(TAG, "writeCharacteristic returns " + String.valueOf(writeTag));

        if (writeTag == false)
        {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            writeTag = mBluetoothLeService.writeCharacteristic(cmd);
            Log.e(TAG, " RE writeCharacteristic returns " + String.valueOf(writeTag));
        }
    }

    private void setiBeaconMajor(byte frame0, byte frame1, byte frame2, byte frame3, byte frameByte0, byte frameByte1) {
        Log.i(TAG, "setiBeaconMajor");
        // frame0-frame3 address the device by its current major and minor. frameByte0-1 are the
        // new major, high byte first.
        byte[] cmd = new byte[16];
        cmd[0]  = (byte)0xaa; //start code
        cmd[1]  = 0x0a;
        cmd[2]  = 0x13;
        cmd[3]  = frame0;
        cmd[4]  = frame1;
        cmd[5]  = frame2;
        cmd[6]  = frame3;
        cmd[7]  = frameByte0;
        cmd[8]  = frameByte1;
        cmd[9]  = 0x01;
        cmd[10] = 0x50;
        cmd[11] = 0x20;
        cmd[12] = 0;
        cmd[13] = 0;
        cmd[14] = 0;
        cmd[15] = 0;

        boolean writeTag = false;
        for (byte b : cmd) {
            Log.i(TAG, byte2hex(b));
        }
        Log.i(TAG, "setiBeaconMajor ");
        writeTag = mBluetoothLeService.writeCharacteristic(cmd);
        Log.i(TAG, "writeCharacteristic returns " + String.valueOf(writeTag));

        if (writeTag == false)
        {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            writeTag = mBluetoothLeService.writeCharacteristic(cmd);
            Log.e(TAG, " RE writeCharacteristic returns " + String.valueOf(writeTag));
        }
    }

    private void setiBeaconMinor(byte frame0, byte frame1, byte frame2, byte frame3, byte frameByte0, byte frameByte1) {
        Log.i(TAG, "setiBeaconMinor");
        // Same packet as setiBeaconMajor with 0x14 as the third byte; frameByte0-1 are the new
        // minor.
        byte[] cmd = new byte[16];
        cmd[0]  = (byte)0xaa; //start code
        cmd[1]  = 0x0a;
        cmd[2]  = 0x14;
        cmd[3]  = frame0;
        cmd[4]  = frame1;
        cmd[5]  = frame2;
        cmd[6]  = frame3;
        cmd[7]  = frameByte0;
        cmd[8]  = frameByte1;
        cmd[9]  = 0x01;
        cmd[10] = 0x50;
        cmd[11] = 0x20;
        cmd[12] = 0;
        cmd[13] = 0;
        cmd[14] = 0;
        cmd[15] = 0;

        boolean writeTag = false;
        for (byte b : cmd) {
            Log.i(TAG, byte2hex(b));
        }
        Log.i(TAG, "setiBeaconMajor ");
        writeTag = mBluetoothLeService.writeCharacteristic(cmd);
        Log.i(TAG, "writeCharacteristic returns " + String.valueOf(writeTag));

        if (writeTag == false)
        {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            writeTag = mBluetoothLeService.writeCharacteristic(cmd);
            Log.e(TAG, " RE writeCharacteristic returns " + String.valueOf(writeTag));
        }
    }

    private void setiBeaconRFTimer(byte frame0, byte frame1, byte frame2, byte frame3, byte frameByte, byte frameByte0, byte frameByte1, byte frameByte2) {
        Log.i(TAG, "setiBeaconRFTimer");
        // cmd[7] takes one of the TIMER_* sub-commands, and cmd[8]-cmd[10] a three-byte seconds
        // value from gettime or a parsed "HH:mm".
        byte[] cmd = new byte[16];
        cmd[0]  = (byte)0xaa; //start code
        cmd[1]  = 0x09;
        cmd[2]  = 0x20;
        cmd[3]  = frame0;
        cmd[4]  = frame1;
        cmd[5]  = frame2;
        cmd[6]  = frame3;
        cmd[7]  = frameByte;
        cmd[8]  = frameByte0;
        cmd[9]  = frameByte1;
        cmd[10] = frameByte2;
        cmd[11] = 0x00;
        cmd[12] = 0;
        cmd[13] = 0;
        cmd[14] = 0;
        cmd[15] = 0;

        boolean writeTag = false;
        for (byte b : cmd) {
            Log.i(TAG, byte2hex(b));
        }
        Log.i(TAG, "setiBeaconRFTimer ");
        writeTag = mBluetoothLeService.writeCharacteristic(cmd);
        Log.i(TAG, "writeCharacteristic returns " + String.valueOf(writeTag));

        if (writeTag == false)
        {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            writeTag = mBluetoothLeService.writeCharacteristic(cmd);
            Log.e(TAG, " RE writeCharacteristic returns " + String.valueOf(writeTag));
        }

    }

    private void readiBeaconTimer(byte frame0, byte frame1, byte frame2, byte frame3) {
        // Write, then read. After a successful write and a 100 ms pause, the no-argument
        // readCharacteristic asks the service for the reply, which arrives as a data broadcast for
        // processDisplayData. A failed write is neither retried nor followed by a read.
        byte[] cmd = new byte[16];
        cmd[0] = (byte) 0xaa; //start code
        cmd[1] = 0x08;
        cmd[2] = 0x22;
        cmd[3] = frame0;
        cmd[4] = frame1;
        cmd[5] = frame2;
        cmd[6] = frame3;
        cmd[7] = 0x01;

        cmd[8] = 0x20;
        cmd[9] = 0x20;

        cmd[10] = 0x00;
        cmd[11] = 0;
        cmd[12] = 0;
        cmd[13] = 0;
        cmd[14] = 0;
        cmd[15] = 0;

        boolean writeTag = false;
        boolean readTag = false;
        Log.i(TAG, "writeCharacteristic");
        for (byte b : cmd) {
            Log.i(TAG, byte2hex(b));
        }
        writeTag = mBluetoothLeService.writeCharacteristic(cmd);
        Log.i(TAG, "writeCharacteristic returns " + writeTag);
        if (writeTag)
        {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            readTag = mBluetoothLeService.readCharacteristic();
            Log.i(TAG, "mBluetoothLeService.readCharacteristic returns " + readTag);
        }
    }

    private void setiBeaconPassword(byte frame0, byte frame1, byte frame2, byte frame3, byte frameByte0, byte frameByte1, byte frameByte2) {
        Log.i(TAG, "setiBeaconRFTimer");
        // The three password bytes sit at 7-9. goTopasswordsetting passes bytes 1-3 of the
        // big-endian int.
        byte[] cmd = new byte[16];
        cmd[0]  = (byte)0xaa; //start code
        cmd[1]  = 0x0b;
        cmd[2]  = 0x50;
        cmd[3]  = frame0;
        cmd[4]  = frame1;
        cmd[5]  = frame2;
        cmd[6]  = frame3;
        cmd[7]  = frameByte0;
        cmd[8]  = frameByte1;
        cmd[9]  = frameByte2;
        cmd[10] = 0x01;
        cmd[11] = 0x50;
        cmd[12] = 0x20;
        cmd[13] = 0x00;
        cmd[14] = 0;
        cmd[15] = 0;

        boolean writeTag = false;
        for (byte b : cmd) {
            Log.i(TAG, byte2hex(b));
        }
        Log.i(TAG, "setiBeaconRFTimer ");
        writeTag = mBluetoothLeService.writeCharacteristic(cmd);
        Log.i(TAG, "writeCharacteristic returns " + String.valueOf(writeTag));

        if (writeTag == false)
        {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            writeTag = mBluetoothLeService.writeCharacteristic(cmd);
            Log.e(TAG, " RE writeCharacteristic returns " + String.valueOf(writeTag));
        }

    }

    private void setiBeaconADVPeriod(byte frame0, byte frame1, byte frame2, byte frame3, int intADVPeriod) {
        // Milliseconds are divided by 0.625 and truncated, and only the low two bytes go out, high
        // first. 1000 gives 1600 = 0x0640, sent as 06 40; 20 gives 32, sent as 00 20. Unlike most
        // setters here, there is no retry.
        double ADVPeriod2Double = intADVPeriod;
        double advPeriod = ADVPeriod2Double / 0.625;
        int advPeriodInt = (int) advPeriod;
        Log.i(TAG, "adv int =  " + String.valueOf(advPeriodInt));
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.putInt(advPeriodInt);
        byte[] secAdvPeriod = buffer.array();
        Log.i(TAG, "secAdvPeriod secAdvPeriod[0] =  " + secAdvPeriod[0]);
        Log.i(TAG, "secAdvPeriod secAdvPeriod[1] =  " + secAdvPeriod[1]);
        Log.i(TAG, "secAdvPeriod secAdvPeriod[2] =  " + secAdvPeriod[2]);
        Log.i(TAG, "secAdvPeriod secAdvPeriod[3] =  " + secAdvPeriod[3]);
        byte[] cmd = new byte[16];
        cmd[0]  = (byte)0xaa; //start code
        cmd[1]  = 0x0a;
        cmd[2]  = 0x60;
        cmd[3]  = frame0;
        cmd[4]  = frame1;
        cmd[5]  = frame2;
        cmd[6]  = frame3;
        cmd[7]  = secAdvPeriod[2];
        cmd[8]  = secAdvPeriod[3];
        cmd[9]  = 0x01;
        cmd[10] = 0x50;
        cmd[11] = 0x20;
        cmd[12] = 0;
        cmd[13] = 0;
        cmd[14] = 0;
        cmd[15] = 0;

        boolean writeTag = false;
        for (byte b : cmd) {
            Log.i(TAG, byte2hex(b));
        }

        writeTag = mBluetoothLeService.writeCharacteristic(cmd);
        Log.i(TAG, "writeCharacteristic returns " + String.valueOf(writeTag));
    }

    private void setiBeaconToiToudai(byte frame0, byte frame1, byte frame2, byte frame3) {
        // Switches an iBeacon-layout device to iToudai. onRadioButtonClicked and the "Protocol"
        // profile send it with the current major and minor.
        byte[] cmd = new byte[16];
        cmd[0]  = (byte)0xaa; //start code
        cmd[1]  = 0x0a;
        cmd[2]  = 0x70;
        cmd[3]  = frame0;
        cmd[4]  = frame1;
        cmd[5]  = frame2;
        cmd[6]  = frame3;
        cmd[7]  = 0x00;
        cmd[8]  = 0x01;
        cmd[9]  = 0x50;
        cmd[10] = 0x20;
        cmd[11] = 0;
        cmd[12] = 0;
        cmd[13] = 0;
        cmd[14] = 0;
        cmd[15] = 0;

        boolean writeTag = false;
        for (byte b : cmd) {
            Log.i(TAG, byte2hex(b));
        }
        writeTag = mBluetoothLeService.writeCharacteristic(cmd);
        Log.i(TAG, "writeCharacteristic returns " + String.valueOf(writeTag));

        if (writeTag == false)
        {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            writeTag = mBluetoothLeService.writeCharacteristic(cmd);
            Log.e(TAG, " RE writeCharacteristic returns " + String.valueOf(writeTag));
        }
    }

    private void iBeaconreadRFshock(byte frame0, byte frame1, byte frame2, byte frame3)
    {
        Log.i(TAG, "readRFshock");
        byte[] cmd = new byte[16];
        cmd[0]  = (byte)0xaa; //start code
        cmd[1]  = 0x08;
        cmd[2]  = 0x24;
        cmd[3]  = frame0;
        cmd[4]  = frame1;
        cmd[5]  = frame2;
        cmd[6]  = frame3;
        cmd[7]  = 0x01;
        cmd[8]  = 0x20;
        cmd[9]  = 0x20;
        cmd[10] = 0;
        cmd[11] = 0;
        cmd[12] = 0;
        cmd[13] = 0;
        cmd[14] = 0;
        cmd[15] = 0;

        boolean writeTag = false;
        for (byte b : cmd) {
            Log.i("readRFshock", byte2hex(b));
        }
        Log.i(TAG, "readRFshock ");
        writeTag = mBluetoothLeService.writeCharacteristic(cmd);
        Log.i(TAG, "writeCharacteristic returns " + String.valueOf(writeTag));

        if (writeTag == false)
        {
            try {
                Thread.sleep(150L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            writeTag = mBluetoothLeService.writeCharacteristic(cmd);
            Log.e(TAG, " RE writeCharacteristic returns " + String.valueOf(writeTag));
            // read here
            if (writeTag)
            {
                    try {
                        Thread.sleep(150L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    writeTag = mBluetoothLeService.readCharacteristic();
                    Log.i(TAG, "mBluetoothLeService.readCharacteristic returns " + writeTag);
            }
        }
        else
        {
            try {
                Thread.sleep(150L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            writeTag = mBluetoothLeService.readCharacteristic();
            Log.i(TAG, "mBluetoothLeService.readCharacteristic returns " + writeTag);
        }

    }

    /**
     * Command 0x80. Only the low two bytes of intShock are sent, big-endian, at positions 9-10.
     * Values above 65535 or below zero are cut to those 16 bits.
     */
    private void setiBeaconRFshock(byte frame0, byte frame1, byte frame2, byte frame3, byte frameByte0, byte frameByte1, int intShock) {
        Log.i(TAG, "setRFshock");
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.putInt(intShock);
        byte[] byteshockVaule = buffer.array();
        byte[] cmd = new byte[16];
        cmd[0]  = (byte)0xaa; //start code
        cmd[1]  = 0x0c;
        cmd[2]  = (byte)0x80;
        cmd[3]  = frame0;
        cmd[4]  = frame1;
        cmd[5]  = frame2;
        cmd[6]  = frame3;
        cmd[7]  = frameByte0;
        cmd[8]  = frameByte1;
        cmd[9]  = byteshockVaule[2];
        cmd[10] = byteshockVaule[3];
        cmd[11] = 0x01;
        cmd[12] = 0x50;
        cmd[13] = 0x20;
        cmd[14] = 0;
        cmd[15] = 0;

        boolean writeTag = false;
        for (byte b : cmd) {
            Log.i("setRFshock", byte2hex(b));
        }
        Log.i(TAG, "setRFshock ");
        writeTag = mBluetoothLeService.writeCharacteristic(cmd);
        Log.i(TAG, "writeCharacteristic returns " + String.valueOf(writeTag));

        if (writeTag == false)
        {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            writeTag = mBluetoothLeService.writeCharacteristic(cmd);
            Log.e(TAG, " RE writeCharacteristic returns " + String.valueOf(writeTag));
        }

    }

    private void setiBeaconConNoAdvRate(byte id1,byte id2,byte id3,byte id4,int time) {
        Log.i(TAG, "setiBeaconConNoAdvRate");
        // Only the lowest byte of time is kept, in buf[7]: 300 = 0x012C sends 0x2C.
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
        for(byte s :buf) Log.i(TAG, byte2hex(s));
        Log.i(TAG, "setiBeaconRFTimer ");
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
    private void RFtagReset(byte ID1,byte ID2,byte ID3,byte ID4,byte commandtype) {
        Log.i(TAG, "RFtagReset");
        // commandtype sits at 7. goToBeaconSetting sends 0xFF before its sequence and 0x00 after
        // it.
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

    private void setRFBehaviour(byte data){
        // The single data byte sits at 3. After a successful write the reply is requested with a
        // read.
        byte [] buf = {(byte)0xAA,0x02,(byte)0xA0,data,0x00,0x00,0x00,0x00,0x00,0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00};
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
    private void queryRFModule() {
        // Fixed query packet; it is followed by a read only when the write succeeds.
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

    private void setRFModuleID(byte data1,byte data2,byte data3){
        // Three data bytes at 3-5; no retry and no read.
        byte [] buf = {(byte)0xAA,0x04,(byte)0xE0,
                data1,
                data2,
                data3,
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

    private void setRFTagID(byte data1,byte data2,byte data3,byte data4,byte data5,byte data6,byte data7,byte data8,byte data9,byte data10,byte data11,byte data12){
            // Twelve payload bytes: the current three tag and three group bytes, then six new
            // ones. setToudaiConfigur passes the new device bytes first, then the new group bytes.
            byte [] buf = {(byte)0xAA,0x0D,(byte)0x10,data1,data2,data3,data4,data5,data6,data7,data8,data9,data10,data11,data12,0x00};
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



    private void setiToudaiRFPower(byte data1, byte data2, byte data3, byte data4, byte data5, byte data6, byte data7) {
        // The six identifier bytes (tag, then group) fill 3-8, and the power byte is at 9.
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

    private void setiToudaiRFTimer(byte data1, byte data2, byte data3, byte data4, byte data5, byte data6,byte data7,byte data8,byte i,byte count){
        // data7 is the TIMER_* sub-command at 9, and data8, i and count are the three time bytes
        // at 10-12; count & 0xFF is the same byte as count. The packet ends 01 50 20 with no zero
        // tail.
        byte [] buf = {(byte)0xAA,0x0b,0x20,data1,data2,data3,data4,data5,data6,data7,data8,i,(byte)(count&0xFF),0x01,0x50,0x20};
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

    private void readiToudaiRFTimer(byte data1, byte data2, byte data3, byte data4, byte data5, byte data6){
        // Same write/read pattern as iBeaconreadRFshock, with 150 ms pauses and six address bytes.
        byte [] buf = {(byte)0xAA,0x0A,0x22,data1,data2,data3,data4,data5,data6,0x01,0x50,0x20,0x00,0x00,0x00,0x00};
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
        // Same conversion as setiBeaconADVPeriod, placed at 9-10. 2000 gives 3200 = 0x0C80, so
        // buf[9] = 0x0C and buf[10] = 0x80.
        double b=a;
        b=b/0.625;
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.putInt((int)b);
        byte[] result = bb.array();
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
        // Only the lowest byte of time is kept, in buf[9].
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.putInt(time);
        byte[] result = bb.array();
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

    private void setiToudaiToiBeacon(byte id1,byte id2,byte id3,byte id4,byte uuid,byte number){
        // Switches an iToudai device to the iBeacon layout, with 0xFF at 9.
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

    private void iToudaireadRFshock(byte id1,byte id2,byte id3,byte id4,byte uuid,byte number){
        Log.i(TAG, "iToudaireadRFshock");
        // Reads the iToudai shock settings; the receiver passes the reply to shockswData.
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
        // a and b are the mode and no-state bytes at 9-10, and the time goes big-endian into
        // 11-12: 900 = 0x0384 sends 03 84.
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.putInt(time);
        byte[] result = bb.array();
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

    private void setiToudaiLED(DBProfile db_profile,byte id1,byte id2,byte id3,byte id4,byte uuid,byte number,byte lightcolor,byte lighton,byte lightoff){
        // Colour, on and off bytes at 9-11 after the six identifiers; the db_profile argument is
        // not read.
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

    private void setiToudaiSosAccept(DBProfile db_profile,byte ack,byte id1,byte id2,byte id3,byte id4,byte uuid,byte number,byte a,byte b){
        // ack comes first at 3, before the six identifiers. A successful write is followed by a
        // read.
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

 private void setiToudaiPassword(byte MD0, byte MD1, byte MD2, byte MD3, byte MD4, byte MD5, byte MD6, byte MD7, byte MD8){
  // Nine bytes: six identifiers (tag, then group) and three password bytes. setProfileCommand and
  // goTopasswordsetting pass bytes 1-3 of a big-endian int.
  byte[] command = new byte[] { (byte)0xAA, (byte)0x0D, (byte)0x50, MD0, MD1, MD2,
          MD3, MD4, MD5,MD6,MD7,MD8,
          (byte)0x01, (byte)0x50, (byte)0x20, (byte)0x00};
  for(int i = 0;i<command.length;i++){
   Log.i(TAG,byte2hex(command[i]));
  }
  boolean status = mBluetoothLeService.writeCharacteristic(command);
  Log.i(TAG,"writeCharacteristic returns " + String.valueOf(status));
  if(!status){
   // retry once after a short pause
   try {
    Thread.sleep(150);
   } catch (InterruptedException e) {
    e.printStackTrace();
   }
   status = mBluetoothLeService.writeCharacteristic(command);
   Log.e(TAG," RE writeCharacteristic returns " + String.valueOf(status));
  }

 }

 private void goToBeaconSetting() {
  // Seeds the dialog from the first saved production-line setting if any, otherwise from defaults.
  // The OK button sends its sequence addressed by the current major and minor bytes, then saves
  // the entered values as setting id 1.
  Log.d("fdfdfd", "PLineSettingList size = " + DeviceScanActivity.PLineSettingList.size());
  int majorInit;
  int minorInit = 1;
  int powerInit;
  int time;
  String uuidInit;
  if(DeviceScanActivity.PLineSettingList.size()>0) {
   Log.d("fdfdfd", "PLineSettingList M = " + DeviceScanActivity.PLineSettingList.get(0).getMajor()+
           ", m = " + DeviceScanActivity.PLineSettingList.get(0).getMinor()+
           ", m = " + DeviceScanActivity.PLineSettingList.get(0).getUuid()+
           ", m = " + DeviceScanActivity.PLineSettingList.get(0).getInterval()+
           ", m = " + DeviceScanActivity.PLineSettingList.get(0).getPower()
   );
   majorInit = DeviceScanActivity.PLineSettingList.get(0).getMajor();
   minorInit = DeviceScanActivity.PLineSettingList.get(0).getMinor();
   // The stored power is the bar step, so one is added for display. The OK handler subtracts it
   // again before sending and saving.
   powerInit = DeviceScanActivity.PLineSettingList.get(0).getPower()+1;
   time = DeviceScanActivity.PLineSettingList.get(0).getInterval();
   uuidInit = DeviceScanActivity.PLineSettingList.get(0).getUuid();
  } else {
   uuidInit="E2C56DB5DFFB48D2B060D0F5A71096E0";
   majorInit = 6;
   powerInit= 8;
   time=1000;
  }
  uuidNew = uuidInit;
  majorIdNew= majorInit;
  minorIdNew = minorInit;
  modeNew = mode;
  isTimerOnNew = isTimerOn;
  View view2 = LayoutInflater.from(this).inflate(R.layout.beaconproduce, null);
  EditText uuid=(EditText) view2.findViewById(R.id.beacon_uuid);
  major=(EditText) view2.findViewById(R.id.beacon_major);
  minor=(EditText) view2.findViewById(R.id.beacon_minor);
  Button minorPlus=(Button) view2.findViewById(R.id.button4);
  Button minorMinus=(Button) view2.findViewById(R.id.button5);
  Button majorPlus=(Button) view2.findViewById(R.id.button6);
  Button majorMinus=(Button) view2.findViewById(R.id.button7);
  con = (EditText) view2.findViewById(R.id.con);
  starttime1=(TextView)view2.findViewById(R.id.starttime1);
  endtime1 =(TextView)view2.findViewById(R.id.endtime1);
  Button startTimeButton=(Button) view2.findViewById(R.id.shocktimestart1);
  Button endTimeButton=(Button) view2.findViewById(R.id.shocktimestop1);
  poweredtext =(EditText)view2.findViewById(R.id.poweredtext);
  intervaledtext =(EditText)view2.findViewById(R.id.intervaledtext);
  password2 =(EditText)view2.findViewById(R.id.passwordEditText1);
  password2.setText("666666");
  starttime1.setText("08:00");
  endtime1.setText("17:00");
  major.setText(majorInit+"");
  minor.setText(minorInit+"");
  uuid.setText(uuidInit);
  poweredtext.setText(powerInit+"");
  intervaledtext.setText(time+"");

  startTimeButton.setOnClickListener(new View.OnClickListener(){
   @Override
   public void onClick(View v) {
    //打开TimePickDialog
    showTimePickerDialog(starttime1);
   }
  });
  endTimeButton.setOnClickListener(new View.OnClickListener(){
   @Override
   public void onClick(View v) {
    //打开TimePickDialog
    showTimePickerDialog(endtime1);
   }
  });

  try {
   minorPlus.setOnClickListener(new View.OnClickListener() {

    @Override
    public void onClick(View arg0) {
     try {
      // minorIdNew follows the text here; the minor watcher also updates it on any edit.
      int idminor = Integer.parseInt(minor.getText().toString());
      int idminorplus = idminor + 1;
      minor.setText(String.valueOf(idminorplus));
      minorIdNew = idminorplus;
      soundpool.play(1, 1, 1, 0, 0, 1);
     } catch (Exception E) {

     }

    }
   });
   minorMinus.setOnClickListener(new View.OnClickListener() {

    @Override
    public void onClick(View arg0) {
     try {
      String msminor = minor.getText().toString();
      int idminorminus = Integer.valueOf(msminor) - 1;
      // Minus acts only while the value is above 0, so it stops at 0.
      if (Integer.valueOf(msminor) > 0) {
       minor.setText(String.valueOf(idminorminus));
       minorIdNew = idminorminus;
       soundpool.play(2, 1, 1, 0, 0, 1);
      }
     } catch (Exception E) {

     }
    }
   });
   majorPlus.setOnClickListener(new View.OnClickListener() {

    @Override
    public void onClick(View arg0) {
     try {

      String msmajor = major.getText().toString();
      // Plus increments only while the value is 14 or less, so the buttons stop at 15. Typed
      // values up to 65535 are still accepted by the watcher.
      if (Integer.valueOf(msmajor) <= 14) {
       int idmajorplus = Integer.parseInt(msmajor) + 1;
       major.setText(String.valueOf(idmajorplus));
       majorIdNew = idmajorplus;
      }
      soundpool.play(1, 1, 1, 0, 0, 1);
     } catch (Exception E) {

     }
    }
   });
   majorMinus.setOnClickListener(new View.OnClickListener() {

    @Override
    public void onClick(View arg0) {
     try {
      String msmajor = major.getText().toString();
      int idmajorminus = Integer.valueOf(msmajor) - 1;
      if (Integer.valueOf(msmajor) > 0) {
       major.setText(String.valueOf(idmajorminus));
       majorIdNew = idmajorminus;
       soundpool.play(2, 1, 1, 0, 0, 1);
      }
     } catch (Exception E) {
     }

    }
   });
  }catch(Exception e){

  }
  uuid.addTextChangedListener(new TextWatcher() {
   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count) {
    if(filterLongEnough()){
     // a valid UUID has 32 hex characters
     if(uuid.getText().toString().length()!=32){
      uuid.setTextColor(Color.RED);
     }else{
      uuid.setTextColor(Color.GREEN);
      uuidNew = uuid.getText().toString();
     }

    }
   }

   @Override
   public void beforeTextChanged(CharSequence s, int start, int count,
                                 int after) {


   }

   @Override
   public void afterTextChanged(Editable s) {
   }

   private boolean filterLongEnough() {
    return uuid.getText().toString().trim().length() > 0;
   }
  });
  TextWatcher majorET = new TextWatcher() {
   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count) {
    if(filterLongEnough()) {

     int idmajor = Integer.parseInt(major.getText().toString());
     // Values above 65535 turn red and leave majorIdNew unchanged, since the major is sent as two
     // bytes.
     if (idmajor <= 65535) {
      majorIdNew = idmajor;
      major.setTextColor(Color.GREEN);
     } else {
      major.setTextColor(Color.RED);
     }
    }
   }

   @Override
   public void beforeTextChanged(CharSequence s, int start, int count,
                                 int after) {

   }

   @Override
   public void afterTextChanged(Editable s) {
   }

   private boolean filterLongEnough() {
    return major.getText().toString().trim().length() > 0;
   }
  };
  major.addTextChangedListener(majorET);
  TextWatcher minorET = new TextWatcher() {
   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count) {
    if(filterLongEnough()) {

     int idminor = Integer.parseInt(minor.getText().toString());
     // Same 16-bit limit for the minor.
     if (idminor <= 65535) {
      minorIdNew = idminor;
      minor.setTextColor(Color.GREEN);
     } else {
      minor.setTextColor(Color.RED);
     }
    }
   }

   @Override
   public void beforeTextChanged(CharSequence s, int start, int count,
                                 int after) {

   }

   @Override
   public void afterTextChanged(Editable s) {
   }

   private boolean filterLongEnough() {
    return minor.getText().toString().trim().length() > 0;
   }
  };
  minor.addTextChangedListener(minorET);

  new AlertDialog.Builder(this).setTitle(R.string.beacon_setting_title).setView(view2)
          .setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener(){

           @Override
           public void onClick(DialogInterface dialog,int which){
            dialog.dismiss();
           }

          }).setPositiveButton(R.string.ok,new DialogInterface.OnClickListener(){

   @Override
   public void onClick(DialogInterface dialog, int which) {


    // The power field shows a 1-based level, and minus one gives the byte sent. The power,
    // interval and connection fields must all hold integers, or parseInt throws before anything is
    // sent.
    int powerMode = Integer.parseInt(poweredtext.getText().toString()) - 1;
    int interval = Integer.parseInt(intervaledtext.getText().toString());
    int conRate = Integer.parseInt(con.getText().toString());
    if (mConnected) {

     // Order: reset 0xFF, then timer off, begin, end, on, and off again. Then power, interval,
     // connection rate, reset 0x00, the two UUID halves and major/minor, and finally the setting
     // is saved and the activity finishes. Every step is addressed by the bytes read from the
     // record.
     RFtagReset(majorIdByte[0],majorIdByte[1],
             minorIdByte[0],minorIdByte[1],
             (byte) 0xff);

     try {
      Thread.sleep(150);
     } catch (InterruptedException e) {
      e.printStackTrace();
     }

     try {
      setiBeaconRFTimer(majorIdByte[0],majorIdByte[1],
              minorIdByte[0],minorIdByte[1],
              (byte) TIMER_SWITCH_OFF,
              (byte)0x00,
              (byte)0x00,
              (byte)0x00);

      // begin time in seconds, as 6 hex digits
      String[] str = starttime1.getText().toString().split(":");
      // "08:00" gives 28800 = 0x7080, padded to "007080", which yields 00 70 80.
      int intSeconds = (Integer.valueOf(str[0]) * 60 * 60) + (Integer.valueOf(str[1]) * 60);
      String hexSeconds = Integer.toHexString(intSeconds);
      switch(hexSeconds.length()) {
       case 0:
        hexSeconds = "000000";
        break;
       case 1:
        hexSeconds = "00000" + hexSeconds;
        break;
       case 2:
        hexSeconds = "0000" + hexSeconds;
        break;
       case 3:
        hexSeconds = "000" + hexSeconds;
        break;
       case 4:
        hexSeconds = "00" + hexSeconds;
        break;
       case 5:
        hexSeconds = "0" + hexSeconds;
        break;
      }
      byte[] bTime = hexToBytes(hexSeconds);
      try {
       Thread.sleep(100);
      } catch (InterruptedException e) {
       e.printStackTrace();
      }
      setiBeaconRFTimer(majorIdByte[0],majorIdByte[1],
              minorIdByte[0],minorIdByte[1],
              (byte) TIMER_SET_BEGIN,
              bTime[0],
              bTime[1],
              bTime[2]);
      // end time in seconds, as 6 hex digits
      str = endtime1.getText().toString().split(":");
      intSeconds = (Integer.valueOf(str[0]) * 60 * 60) + (Integer.valueOf(str[1]) * 60);
      hexSeconds = Integer.toHexString(intSeconds);
      switch (hexSeconds.length()) {
       case 0:
        hexSeconds = "000000";
        break;
       case 1:
        hexSeconds = "00000" + hexSeconds;
        break;
       case 2:
        hexSeconds = "0000" + hexSeconds;
        break;
       case 3:
        hexSeconds = "000" + hexSeconds;
        break;
       case 4:
        hexSeconds = "00" + hexSeconds;
        break;
       case 5:
        hexSeconds = "0" + hexSeconds;
        break;
      }
      bTime = hexToBytes(hexSeconds);
      try {
       Thread.sleep(100);
      } catch (InterruptedException e) {
       e.printStackTrace();
      }
      setiBeaconRFTimer(majorIdByte[0],majorIdByte[1],
              minorIdByte[0],minorIdByte[1],
              (byte) TIMER_SET_END,
              bTime[0],
              bTime[1],
              bTime[2]);
      byte[] nowSecByte = gettime();

      try {
       Thread.sleep(150);
      } catch (InterruptedException e) {
       e.printStackTrace();
      }

      setiBeaconRFTimer(majorIdByte[0],majorIdByte[1],
              minorIdByte[0],minorIdByte[1],
              (byte) TIMER_SWITCH_ON,
              nowSecByte[0],
              nowSecByte[1],
              nowSecByte[2]);

      try {
       Thread.sleep(150);
      } catch (InterruptedException e) {
       e.printStackTrace();
      }

      setiBeaconRFTimer(majorIdByte[0],majorIdByte[1],
              minorIdByte[0],minorIdByte[1],
              (byte) TIMER_SWITCH_OFF,
              (byte)0x00,
              (byte)0x00,
              (byte)0x00);
     } catch (Exception e) {
      e.printStackTrace();
     }

     try {
      Thread.sleep(150);
     } catch (Exception e) {

     }
     setiBeaconRFPower(majorIdByte[0], majorIdByte[1],
             minorIdByte[0], minorIdByte[1],
             (byte) powerMode);

     try {
      Thread.sleep(150);
     } catch (InterruptedException e) {
      e.printStackTrace();
     }

     setiBeaconADVPeriod(majorIdByte[0], majorIdByte[1],
             minorIdByte[0], minorIdByte[1],
             interval);

     try {
      Thread.sleep(150);
     } catch (InterruptedException e) {
      e.printStackTrace();
     }

     setiBeaconConNoAdvRate(majorIdByte[0], majorIdByte[1],
             minorIdByte[0], minorIdByte[1],
             conRate);
     try {
      Thread.sleep(150);
     } catch (InterruptedException e) {
      e.printStackTrace();
     }
     RFtagReset(majorIdByte[0], majorIdByte[1],
             minorIdByte[0], minorIdByte[1],
             (byte) 0x00);
     try {
      Thread.sleep(150);
     } catch (InterruptedException e) {
      e.printStackTrace();
     }


     // The UUID writes are addressed by majorId and minorId, the values from the record, because
     // the new major and minor are sent only afterwards by setBeaconConfigur.
     ByteBuffer buffer0 = ByteBuffer.allocate(4);
     buffer0.putInt(majorId);
     byte[] a0 = buffer0.array();
     ByteBuffer buffer1 = ByteBuffer.allocate(4);
     buffer1.putInt(minorId);
     byte[] a1 = buffer1.array();
     // uuidNew must hold 32 hex digits, which give 16 bytes. The low command takes uuids[7] down
     // to uuids[0], and the high command uuids[15] down to uuids[8].
     byte[] uuids = hexStringToByteArray(uuidNew);
     Log.i(TAG,"uuidnew  = "+uuidNew);
     setiBeaconLowUUID(a0[2],a0[3],a1[2],a1[3],
             uuids[7],uuids[6],uuids[5],uuids[4],
             uuids[3],uuids[2],uuids[1],uuids[0]);

     try {
      Thread.sleep(150);
     } catch (InterruptedException e) {
      e.printStackTrace();
     }
     setiBeaconHiUUID(a0[2],a0[3],a1[2],a1[3],
             uuids[15],uuids[14],uuids[13],uuids[12] ,
             uuids[11],uuids[10],uuids[9],uuids[8]);

     try {
      Thread.sleep(150);
     } catch (InterruptedException e) {
      e.printStackTrace();
     }


     setBeaconConfigur();
     try {
      Thread.sleep(150);
     } catch (InterruptedException e) {
      e.printStackTrace();
     }
     // The entered major, minor, UUID, interval and power step are stored so goToBeaconSetting
     // seeds the next dialog with them.
     DBPLineSetting pLineSetting = new DBPLineSetting();
     pLineSetting.setId(1);
     pLineSetting.setMajor(majorIdNew);
     pLineSetting.setMinor(minorIdNew);
     pLineSetting.setUuid(uuidNew);
     pLineSetting.setInterval(interval);
     pLineSetting.setPower(powerMode);
     boolean suc = WelcomeMainActivity.sqLitePLineSettingService.update(pLineSetting);
     // If update reports failure, the setting is inserted instead.
     if(!suc){
      WelcomeMainActivity.sqLitePLineSettingService.insert(pLineSetting);
     }
     finish();
    } else {
     // not connected: show a toast instead of configuring the device
     Toast toast = Toast.makeText(DeviceControlActivity.this,
             R.string.beacon_setting_not_connected, Toast.LENGTH_SHORT);
     LinearLayout toastView = (LinearLayout) toast.getView();
     ImageView imageCodeProject = new ImageView(DeviceControlActivity.this);
     TextView lable=new TextView(DeviceControlActivity.this);
     lable.setText(R.string.beacon_setting_not_connected);
     imageCodeProject.setImageResource(R.drawable.no);
     toastView.addView(imageCodeProject);

     toast.setView(toastView);
     toast.show();
    }

   }




  }).show();
 }


 //sends iBeacon major/minor setting commands to Beacon when they changed
 private void setBeaconConfigur() {

  // A major change is addressed by the old major and minor. The minor change below is addressed by
  // majorIdNew with the old minor, since the new major has just been sent.
  if (majorIdNew != majorId) {

   try {
    Thread.sleep(150);
   } catch (InterruptedException e) {
    e.printStackTrace();
   }
   ByteBuffer buffer0 = ByteBuffer.allocate(4);
   // putInt writes big-endian, so bytes 2-3 are the low 16 bits: 1 becomes 00 00 00 01 and is sent
   // as 00 01.
   buffer0.putInt(majorId);
// 需要转换为 byte[] 的 int 整形变量
   byte[] a0 = buffer0.array();
   ByteBuffer buffer1 = ByteBuffer.allocate(4);
   buffer1.putInt(minorId);
// 需要转换为 byte[] 的 int 整形变量
   byte[] a1 = buffer1.array();
   ByteBuffer buffer2 = ByteBuffer.allocate(4);
   buffer2.putInt(majorIdNew);
// 需要转换为 byte[] 的 int 整形变量
   byte[] a2 = buffer2.array();
   setiBeaconMajor(a0[2],a0[3],a1[2],a1[3],
           a2[2],a2[3]);

  }
  if (minorIdNew != minorId) {

   try {
    Thread.sleep(150);
   } catch (InterruptedException e) {
    e.printStackTrace();
   }
   ByteBuffer buffer0 = ByteBuffer.allocate(4);
   buffer0.putInt(majorIdNew);
// 需要转换为 byte[] 的 int 整形变量
   byte[] a0 = buffer0.array();
   ByteBuffer buffer1 = ByteBuffer.allocate(4);
   buffer1.putInt(minorId);
// 需要转换为 byte[] 的 int 整形变量
   byte[] a1 = buffer1.array();
   ByteBuffer buffer2 = ByteBuffer.allocate(4);
   buffer2.putInt(minorIdNew);
// 需要转换为 byte[] 的 int 整形变量
   byte[] a2 = buffer2.array();
   setiBeaconMinor(a0[2],a0[3],a1[2],a1[3],
           a2[2],a2[3]);

  }
 }

    public void onRadioButtonClicked(View view) {
        // Called from the layout. Choosing the other mode sends the switch command addressed by
        // the current mode's identifiers. The activity finishes after any click, even when nothing
        // was sent.
        boolean checked = ((RadioButton) view).isChecked();
        switch (view.getId()) {
            case R.id.radio_mode_ibeacon:
                if (checked) {
                    if (mode != PROTOCOL_IBEACON) {
                        Log.i(TAG, "change to ibeacon");
                        // Leaving iToudai needs the tag and group bytes; the next branch uses
                        // major and minor to leave iBeacon.
                        setiToudaiToiBeacon(tagId[0], tagId[1], tagId[2], groupId[0], groupId[1], groupId[2]);
                    }
                }
                break;
            case R.id.radio_mode_itoudai:
                if (checked) {
                    if (mode != PROTOCOL_ITOUDAI) {
                        Log.i(TAG, "change to itoudai");
                        setiBeaconToiToudai(majorIdByte[0], majorIdByte[1], minorIdByte[0], minorIdByte[1]);
                    }
                }
                break;
        }
        finish();
    }

    public static byte[] hexStringToByteArray(String s) {
        // Needs an even number of hex digits; an odd length throws
        // StringIndexOutOfBoundsException. "0A1B2C" gives {0x0A, 0x1B, 0x2C}.
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    private void goTotoudaisetting() {
        //  Alert需要的物件
        LayoutInflater inflater = LayoutInflater.from(DeviceControlActivity.this);
        final View textviewLayout = inflater.inflate(R.layout.toudai_setting_layout, null);
        final EditText grp = (EditText) textviewLayout.findViewById(R.id.toudai_grp);
        final EditText dev = (EditText) textviewLayout.findViewById(R.id.toudai_dev);
        android.widget.Button devPlus = (android.widget.Button) textviewLayout.findViewById(R.id.button4);
        final android.widget.Button devMinus = (android.widget.Button) textviewLayout.findViewById(R.id.button5);
        final android.widget.Button grpPlus = (android.widget.Button) textviewLayout.findViewById(R.id.button6);
        final android.widget.Button grpMinus = (android.widget.Button) textviewLayout.findViewById(R.id.button7);

        // The starting text "1" is set before the watchers are added, so grpNew and devNew are not
        // set by it.
        grp.setText("1");
        dev.setText("1");
        try {
            devPlus.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Runs on ACTION_DOWN. Returning false lets the button go on to handle the
                        // click normally. The try around these registrations does not cover
                        // exceptions thrown later inside the callbacks, so each has its own.
                        try {
                            int p = Integer.valueOf(dev.getText().toString());
                            p = p + 1;
                            devNew = String.valueOf(p);
                            dev.setText(devNew);
                        } catch (Exception e) {

                        }
                    }
                    return false;
                }
            });
            devMinus.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        int p = Integer.valueOf(dev.getText().toString());
                        p = p - 1;
                        // Minus stops at 1 because the value must stay above 0.
                        if (p > 0) {
                            devNew = String.valueOf(p);
                            dev.setText(devNew);
                        }

                    } catch (Exception e) {

                    }

                }
            });

            grpPlus.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        int p = Integer.valueOf(grp.getText().toString());
                        p = p + 1;
                        grpNew = String.valueOf(p);
                        grp.setText(grpNew);
                    } catch (Exception e) {

                    }

                }
            });

            grpMinus.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        int p = Integer.valueOf(grp.getText().toString());
                        p = p - 1;
                        if (p > 0) {
                            grpNew = String.valueOf(p);
                            grp.setText(grpNew);
                        }
                    } catch (Exception e) {

                    }

                }
            });
        } catch (Exception e) {
        }

        // "1" has length 1, so both fields start red.
        if (grp.getText().toString().length() != 6) {
            grp.setTextColor(Color.RED);
        } else {
            grp.setTextColor(Color.GREEN);
        }

        if (dev.getText().toString().length() != 6) {
            dev.setTextColor(Color.RED);
        } else {
            dev.setTextColor(Color.GREEN);
        }

        grp.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                if (filterLongEnough()) {
                    if (grp.getText().length() != 6) {
                        grp.setTextColor(Color.RED);
                    } else {
                        grp.setTextColor(Color.GREEN);
                        // grpNew changes only when exactly six characters are entered.
                        grpNew = grp.getText().toString();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            private boolean filterLongEnough() {
                // allow only non-blank text
                return grp.getText().toString().trim().length() > 0;
            }
        });

        dev.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                if (filterLongEnough()) {
                    if (dev.getText().length() != 6) {
                        dev.setTextColor(Color.RED);
                    } else {
                        dev.setTextColor(Color.GREEN);
                        devNew = dev.getText().toString();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            private boolean filterLongEnough() {
                // allow only non-blank text
                return dev.getText().toString().trim().length() > 0;
            }
        });

        //  Alert物件
        AlertDialog.Builder builder = new AlertDialog.Builder(DeviceControlActivity.this);

        builder.setTitle(R.string.toudai_setting_title).setView(textviewLayout)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    //  設定取消鈕
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();  //  關閉Alert視窗
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Checks the text in the fields, while setToudaiConfigur sends grpNew and
                        // devNew.
                        if (grp.getText().length() != 6) {
                            Toast toast =
                                    Toast.makeText(DeviceControlActivity.this, R.string.itoudai_groupid_failed,
                                            Toast.LENGTH_SHORT);
                            LinearLayout toastview = (LinearLayout) toast.getView();
                            ImageView img = new ImageView(DeviceControlActivity.this);
                            TextView txt = new TextView(DeviceControlActivity.this);
                            txt.setText(R.string.itoudai_groupid_failed);
                            img.setImageResource(R.drawable.no);
                            toastview.addView(img);
                            toast.setView(toastview);
                            toast.show();
                        } else if (dev.getText().length() != 6) {
                            Toast toast =
                                    Toast.makeText(DeviceControlActivity.this, R.string.itoudai_devid_failed,
                                            Toast.LENGTH_SHORT);
                            LinearLayout toastview = (LinearLayout) toast.getView();
                            ImageView img = new ImageView(DeviceControlActivity.this);
                            TextView txt = new TextView(DeviceControlActivity.this);
                            txt.setText(R.string.itoudai_devid_failed);
                            img.setImageResource(R.drawable.no);
                            toastview.addView(img);
                            toast.setView(toastview);
                            toast.show();

                        } else {

                            if (mConnected) {
                                setToudaiConfigur();
                            } else {
                                Toast toast = Toast.makeText(DeviceControlActivity.this, R.string.confirm_disconnect,
                                        Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundColor(Color.RED);
                                toast.show();
                            }
                        }
                    }
                }).show();
    }

    private void setToudaiConfigur() {
        // grpNew and devNew must each hold six hex digits so both arrays get three bytes: "000102"
        // gives 00 01 02.
        byte[] major =
                hexStringToByteArray(grpNew);
        byte[] minor =
                hexStringToByteArray(devNew);
        try {
            Thread.sleep(150);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        // The current ids come first, then the new device bytes, then the new group bytes.
        setRFTagID(tagId[0], tagId[1], tagId[2], groupId[0],
                groupId[1], groupId[2], minor[0], minor[1],
                minor[2], major[0], major[1], major[2]);
        // The toast and finish follow the write whether or not it succeeded.
        Toast toast = Toast.makeText(DeviceControlActivity.this, R.string.itoudai_devid_set,
                Toast.LENGTH_SHORT);
        LinearLayout toastview = (LinearLayout) toast.getView();
        ImageView img = new ImageView(DeviceControlActivity.this);
        img.setImageResource(R.drawable.go);
        toastview.addView(img);
        toast.setView(toastview);
        toast.show();
        finish();
    }

    private void goTopasswordsetting() {
        //  Alert需要的物件
        LayoutInflater inflater = LayoutInflater.from(DeviceControlActivity.this);
        final View textviewLayout = inflater.inflate(R.layout.password_setting, null);
        final EditText password = (EditText) textviewLayout.findViewById(R.id.passwordEditText);

        password.setText(passwordNew);
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                if (filterLongEnough()) {
                    // Text longer than six characters turns red and is not stored.
                    if (password.getText().toString().length() > 6) {
                        password.setTextColor(Color.RED);
                    } else {
                        password.setTextColor(Color.GREEN);
                        // 重新設定密碼
                        passwordNew = password.getText().toString();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            private boolean filterLongEnough() {
                // allow only non-blank text
                return password.getText().toString().trim().length() > 0;
            }
        });

        //  Alert物件
        AlertDialog.Builder builder = new AlertDialog.Builder(DeviceControlActivity.this);
        builder.setTitle("密碼設置").setView(textviewLayout)

                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    //  設定取消鈕
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();  //  關閉Alert視窗
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the low three bytes of the big-endian int are sent, so the password
                        // must fit in 24 bits. The watcher stores at most six characters, and
                        // 999999 = 0x0F423F fits. For example, 123456 = 0x0001E240 gives result
                        // {0x00, 0x01, 0xE2, 0x40}, and 0x01, 0xE2, 0x40 are sent. Non-digit text,
                        // or a passwordNew that was never set, is rejected and nothing is sent.
                        int passwordValue;
                        try {
                            passwordValue = Integer.parseInt(passwordNew);
                        } catch (NumberFormatException e) {
                            Toast.makeText(DeviceControlActivity.this, R.string.emptypassword, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        ByteBuffer b = ByteBuffer.allocate(4);
                        b.putInt(passwordValue);
                        byte[] result = b.array();

                        // The command is addressed by the current mode's identifiers. With a mode
                        // other than the two values, nothing is sent, but the bond is still
                        // removed.
                        if (mode == PROTOCOL_ITOUDAI) {
                            setiToudaiPassword(tagId[0], tagId[1], tagId[2], groupId[0], groupId[1], groupId[2], result[1], result[2], result[3]);
                        } else if (mode == PROTOCOL_IBEACON) {
                            setiBeaconPassword(majorIdByte[0], majorIdByte[1], minorIdByte[0], minorIdByte[1], result[1], result[2], result[3]);
                        }
                        try {
                            Thread.sleep(150);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        // After the password write, the phone's bond with this device is removed.
                        removeiToudaiBond(mDeviceAddress);
                        finish();
                        Toast toast = Toast.makeText(DeviceControlActivity.this, R.string.blue_password_complete,
                                Toast.LENGTH_SHORT);
                        LinearLayout toastview = (LinearLayout) toast.getView();
                        ImageView img = new ImageView(DeviceControlActivity.this);
                        TextView txt = new TextView(DeviceControlActivity.this);
                        txt.setText(R.string.Setting_complete_set);
                        img.setImageResource(R.drawable.go);
                        toastview.addView(img);
                        toast.setView(toastview);
                        toast.show();

                    }
                }).show();
    }

    private void removeiToudaiBond(String Address) {
        // BluetoothDevice.removeBond is not public API, so it is looked up and called by
        // reflection. Failures are only printed.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mDeviceAddress);
        Method m;
        try {
            m = device.getClass()
                    .getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void seekbutton() {
        // Sends only what the user touched: power alone, interval alone, or both. Power goes out
        // as the bar step 0-12, and the interval as msString. In iBeacon mode the both-case sends
        // the two commands without the 150 ms gap.
        Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //  Alert物件
                AlertDialog.Builder builder = new AlertDialog.Builder(DeviceControlActivity.this);

                builder.setTitle(R.string.confirm_signal_power).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    //  設定取消鈕
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();  //  關閉Alert視窗
                    }
                }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // In iToudai mode power and interval go out with the six tag and group
                        // bytes; the iBeacon branch below uses the four major and minor bytes.
                        if (mode == PROTOCOL_ITOUDAI) {
                            if ((seekbar11 == true) && (seekbar12 == false)) {
                                setiToudaiRFPower(tagId[0], tagId[1], tagId[2], groupId[0], groupId[1], groupId[2], (byte) seekBar.getProgress());
                                Toast toast = Toast.makeText(DeviceControlActivity.this, "訊號強度設定完成", Toast.LENGTH_SHORT);
                                LinearLayout toastview = (LinearLayout) toast.getView();
                                ImageView img = new ImageView(DeviceControlActivity.this);
                                img.setImageResource(R.drawable.go);
                                toastview.addView(img);
                                toast.setView(toastview);
                                toast.show();
                            } else if ((seekbar11 == false) && (seekbar12 == true)) {
                                setiToudaiADVPeriod(tagId[0], tagId[1], tagId[2], groupId[0], groupId[1], groupId[2], Integer.valueOf(msString));
                                Toast toast = Toast.makeText(DeviceControlActivity.this, "間接訊號設定完成", Toast.LENGTH_SHORT);
                                LinearLayout toastview = (LinearLayout) toast.getView();
                                ImageView img = new ImageView(DeviceControlActivity.this);
                                img.setImageResource(R.drawable.go);
                                toastview.addView(img);
                                toast.setView(toastview);
                                toast.show();
                            } else if ((seekbar11 == true) && (seekbar12 == true)) {
                                setiToudaiRFPower(tagId[0], tagId[1], tagId[2], groupId[0], groupId[1], groupId[2], (byte) seekBar.getProgress());
                                try {
                                    Thread.sleep(150);
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }
                                setiToudaiADVPeriod(tagId[0], tagId[1], tagId[2], groupId[0], groupId[1], groupId[2], Integer.valueOf(msString));
                                Toast toast = Toast.makeText(DeviceControlActivity.this, "訊號強度,間接訊號設定完成", Toast.LENGTH_SHORT);
                                LinearLayout toastview = (LinearLayout) toast.getView();
                                ImageView img = new ImageView(DeviceControlActivity.this);
                                img.setImageResource(R.drawable.go);
                                toastview.addView(img);
                                toast.setView(toastview);
                                toast.show();
                            }

                            finish();
                        } else if (mode == PROTOCOL_IBEACON) {
                            if ((seekbar11 == true) && (seekbar12 == false)) {
                                setiBeaconRFPower(majorIdByte[0], majorIdByte[1], minorIdByte[0], minorIdByte[1], (byte) seekBar.getProgress());
                                Toast toast = Toast.makeText(DeviceControlActivity.this, "訊號強度設定完成", Toast.LENGTH_SHORT);
                                LinearLayout toastview = (LinearLayout) toast.getView();
                                ImageView img = new ImageView(DeviceControlActivity.this);
                                TextView txt = new TextView(DeviceControlActivity.this);
                                txt.setText("訊號強度設定完成");
                                img.setImageResource(R.drawable.go);
                                toastview.addView(img);
                                toast.setView(toastview);
                                toast.show();
                            } else if ((seekbar11 == false) && (seekbar12 == true)) {
                                setiBeaconADVPeriod(majorIdByte[0], majorIdByte[1], minorIdByte[0], minorIdByte[1], Integer.valueOf(msString));
                                Toast toast = Toast.makeText(DeviceControlActivity.this, "間接訊號設定完成", Toast.LENGTH_SHORT);
                                LinearLayout toastview = (LinearLayout) toast.getView();
                                ImageView img = new ImageView(DeviceControlActivity.this);
                                TextView txt = new TextView(DeviceControlActivity.this);
                                txt.setText("間接訊號設定完成");
                                img.setImageResource(R.drawable.go);
                                toastview.addView(img);
                                toast.setView(toastview);
                                toast.show();
                            } else if ((seekbar11 == true) && (seekbar12 == true)) {
                                setiBeaconRFPower(majorIdByte[0], majorIdByte[1], minorIdByte[0], minorIdByte[1], (byte) seekBar.getProgress());
                                setiBeaconADVPeriod(majorIdByte[0], majorIdByte[1], minorIdByte[0], minorIdByte[1], Integer.valueOf(msString));
                                Toast toast = Toast.makeText(DeviceControlActivity.this, "訊號強度.間接訊號設定完成", Toast.LENGTH_SHORT);
                                LinearLayout toastview = (LinearLayout) toast.getView();
                                ImageView img = new ImageView(DeviceControlActivity.this);
                                TextView txt = new TextView(DeviceControlActivity.this);
                                txt.setText("訊號強度.間接訊號設定完成");
                                img.setImageResource(R.drawable.go);
                                toastview.addView(img);
                                toast.setView(toastview);
                                toast.show();
                            }

                            finish();
                        }
                    }
                }).show();
            }
        });
    }

	private void timeshockbutton(){
		// Builds the timer dialog. Both time fields must be picked. The iToudai path sends only
		// when DeviceScanActivity.userType is 2 and shows no toast; the iBeacon path shows a toast
		// and finishes.
		final View changex = LayoutInflater.from(this).inflate(R.layout.shock_timer, null);
		final TextView starttime = (TextView)changex.findViewById(R.id.starttime);
		final TextView endtime = (TextView)changex.findViewById(R.id.endtime);
		Button.OnClickListener listener1 = new Button.OnClickListener(){
			@Override
			public void onClick(View view) {
				showTimePickerDialog(starttime);
			}
		};

		Button.OnClickListener listener2 = new Button.OnClickListener(){
			@Override
			public void onClick(View view) {
				showTimePickerDialog(endtime);
			}
		};

		final Button buttonstart = (Button)changex.findViewById(R.id.shocktimestart);
		final Button buttonstop = (Button)changex.findViewById(R.id.shocktimestop);
		buttonstart.setOnClickListener(listener1);
		buttonstop.setOnClickListener(listener2);

		new AlertDialog.Builder(this)
				.setTitle("定時時間設置")
				.setView(changex)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {  		//设置取消按钮
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
						// An unpicked field is empty, and the handler stops here before any
						// command.
						if (starttime.getText().length() == 0 || endtime.getText().length() == 0) {
							Toast.makeText(DeviceControlActivity.this, R.string.profile_settimer_empty, Toast.LENGTH_SHORT).show();
							return;
						}
						if(mode==PROTOCOL_ITOUDAI){
							try{
								if (DeviceScanActivity.userType == 2){
									setiToudaiRFTimer(tagId[0], tagId[1], tagId[2], groupId[0], groupId[1], groupId[2], (byte)TIMER_SWITCH_OFF, (byte)0, (byte)0, (byte)0);

									// Both time fields hold a picked "HH:mm" here (checked above).
									String []starttimenum=starttime.getText().toString().split(":");
									// Same "HH:mm" to six-hex-digit conversion as in
									// setProfileCommand: "17:00" gives 00 EF 10.
									String timeb = Integer.toHexString(Integer.valueOf(starttimenum[0]) * 60 * 60 + Integer.valueOf(starttimenum[1]) * 60);
									switch (timeb.length()){
										case 0: timeb = "000000";break;
										case 1: timeb = "00000" + timeb;break;
										case 2: timeb = "0000"  + timeb;break;
										case 3: timeb = "000"   + timeb;break;
										case 4: timeb = "00"    + timeb;break;
										case 5: timeb = "0"     + timeb;break;
									}
									final byte[] hexb = hexToBytes(timeb);

									try {
										Thread.sleep(150);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}

									//設定要開始震動的時間

									setiToudaiRFTimer(tagId[0], tagId[1], tagId[2], groupId[0], groupId[1], groupId[2], (byte)TIMER_SET_BEGIN, hexb[0], hexb[1], hexb[2]);

									String []endtimenum=endtime.getText().toString().split(":");
									String timee = Integer.toHexString(Integer.valueOf(endtimenum[0]) * 60 * 60 + Integer.valueOf(endtimenum[1]) * 60);
									switch (timee.length()){
										case 0: timee = "000000";break;
										case 1: timee = "00000" + timee;break;
										case 2: timee = "0000"  + timee;break;
										case 3: timee = "000"   + timee;break;
										case 4: timee = "00"    + timee;break;
										case 5: timee = "0"     + timee;break;
									}
									final byte[] hexe = hexToBytes(timee);
									try {
										Thread.sleep(150);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									//設定要結束震動的時間

									setiToudaiRFTimer(tagId[0], tagId[1], tagId[2], groupId[0], groupId[1], groupId[2], (byte)TIMER_SET_END, hexe[0], hexe[1], hexe[2]);

									try {
										Thread.sleep(150);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									byte [] hextime=gettime();
									setiToudaiRFTimer(tagId[0], tagId[1], tagId[2], groupId[0], groupId[1], groupId[2], (byte)TIMER_SWITCH_ON, hextime[0], hextime[1], hextime[2]);
								}
							}catch(Exception e){}
						}else{
							try {
								// iBeacon path: off, begin, end, then on with the current time,
								// using 100-150 ms gaps.
								setiBeaconRFTimer(majorIdByte[0], majorIdByte[1], minorIdByte[0], minorIdByte[1], (byte)TIMER_SWITCH_OFF, (byte)0, (byte)0, (byte)0);
								String []starttimenum=starttime.getText().toString().split(":");
								String timeb = Integer.toHexString(Integer.valueOf(starttimenum[0]) * 60 * 60 + Integer.valueOf(starttimenum[1]) * 60);
								switch (timeb.length()){
									case 0: timeb = "000000";break;
									case 1: timeb = "00000" + timeb;break;
									case 2: timeb = "0000" + timeb;break;
									case 3: timeb = "000" + timeb;break;
									case 4: timeb = "00" + timeb;break;
									case 5: timeb = "0" + timeb;break;
								}
								final byte[] hexb = hexToBytes(timeb);

								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								//設定要開始震動的時間

								setiBeaconRFTimer(majorIdByte[0], majorIdByte[1], minorIdByte[0], minorIdByte[1], (byte)TIMER_SET_BEGIN, hexb[0], hexb[1], hexb[2]);

								String []endtimenum=endtime.getText().toString().split(":");
								String timee = Integer.toHexString(Integer.valueOf(endtimenum[0]) * 60 * 60 + Integer.valueOf(endtimenum[1]) * 60);
								switch (timee.length()){
									case 0: timee = "000000";break;
									case 1: timee = "00000" + timee;break;
									case 2: timee = "0000" + timee;break;
									case 3: timee = "000" + timee;break;
									case 4: timee = "00" + timee;break;
									case 5: timee = "0" + timee;break;
								}
								final byte[] hexe = hexToBytes(timee);

								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								//設定要結束震動的時間

								setiBeaconRFTimer(majorIdByte[0], majorIdByte[1], minorIdByte[0], minorIdByte[1], (byte)TIMER_SET_END, hexe[0], hexe[1], hexe[2]);
								byte [] hextime=gettime();
								try {
									Thread.sleep(150);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								setiBeaconRFTimer(majorIdByte[0], majorIdByte[1], minorIdByte[0], minorIdByte[1], (byte)TIMER_SWITCH_ON, hextime[0], hextime[1], hextime[2]);
								Toast toast = Toast.makeText(DeviceControlActivity.this, "時間定時設置完成", Toast.LENGTH_SHORT);
								LinearLayout toastView = (LinearLayout) toast.getView();
								ImageView imageView = new ImageView(DeviceControlActivity.this);
								imageView.setImageResource(R.drawable.go);
								toastView.addView(imageView);
								toast.setView(toastView);
								toast.show();
								finish();

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				}).show();
	}

	 public void showTimePickerDialog(final TextView textview ) {
		// Opens at the field's "HH:mm" (characters 0-1 and 3-4), or at the current time when the
		// field is empty.
		if(textview.getText().length()==0){
			Calendar c = Calendar.getInstance();
			mHour = c.get(Calendar.HOUR_OF_DAY);
			mMinute = c.get(Calendar.MINUTE);
		}else{
			mHour = Integer.valueOf(textview.getText().toString().substring(0, 2));
			mMinute = Integer.valueOf(textview.getText().toString().substring(3,5));
		}
		TimePickerDialog timePickerDialog = new TimePickerDialog(this,
				new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
						// Writes the result zero-padded, so 8:05 becomes "08:05". The final false
						// argument gives a 12-hour picker, while hourOfDay is still 0-23.
						if (hourOfDay < 10 && minute < 10){
							textview.setText("0" + hourOfDay + ":" + "0"+ minute);
						} else if(hourOfDay < 10 && minute >= 10){
							textview.setText("0" + hourOfDay + ":" + minute);
						} else if(hourOfDay >= 10 && minute < 10){
							textview.setText(hourOfDay + ":" + "0" + minute);
						} else {
							textview.setText(hourOfDay + ":" + minute);
						}
					}
				}, mHour, mMinute, false);
		timePickerDialog.show();
	}
	//震動長時間設定
	private void shocksw(){
		// The radios are bound to this dialog's views before the read is sent. The reply then
		// updates the buttons the user sees.
		final View changex = LayoutInflater.from(this).inflate(R.layout.shock_sw, null);
		timeshock = (EditText) changex.findViewById(R.id.shock_time);

		shockrbGroupMode1=(RadioGroup) changex.findViewById(R.id.radioGroup2);
		shockrbmove1 = (RadioButton) changex.findViewById(R.id.radioButton);
		shockrbstatic1 = (RadioButton) changex.findViewById(R.id.radioButton2);

		shockrbGroupMode=(RadioGroup)changex.findViewById(R.id.radioGroup);
		shockrbmove=(RadioButton) changex.findViewById(R.id.move_radio);
		shockrbstatic=(RadioButton) changex.findViewById(R.id.static_radio);

		final Spinner spinner = (Spinner) changex.findViewById(R.id.spinner);
		// Position 0 is a prompt; positions 1-7 are minutes.
		String[] elements = {"請選擇時間", "1", "3", "5", "10", "15", "30", "60"};//選單選項
		ArrayAdapter<String> adapterElement = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, elements);
		spinner.setAdapter(adapterElement);
		spinner.setSelection(0);

		if(mode==PROTOCOL_ITOUDAI){
			iToudaireadRFshock(tagId[0], tagId[1], tagId[2],groupId[0], groupId[1], groupId[2]);
		}else{
			iBeaconreadRFshock(majorIdByte[0], majorIdByte[1], minorIdByte[0], minorIdByte[1]);
		}
		new AlertDialog.Builder(this)
				.setView(changex)
				.setTitle("震動開關時間設定")
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {  		//设置取消按钮
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
						//動態宣告時間選項
						switch(spinner.getSelectedItemPosition()){
							// With no choice made, the target read from the scan record is sent
							// unchanged.
							case 0:
								if(mode==PROTOCOL_ITOUDAI){
									TimeSec = toudaiTarget;
								}else{
									TimeSec = beaconTarget;
								}
								break;
							case 1: TimeSec = Integer.parseInt(spinner.getSelectedItem().toString())*60; break;
							case 2: TimeSec = Integer.parseInt(spinner.getSelectedItem().toString())*60; break;
							case 3: TimeSec = Integer.parseInt(spinner.getSelectedItem().toString())*60; break;
							case 4: TimeSec = Integer.parseInt(spinner.getSelectedItem().toString())*60; break;
							case 5: TimeSec = Integer.parseInt(spinner.getSelectedItem().toString())*60; break;
							case 6: TimeSec = Integer.parseInt(spinner.getSelectedItem().toString())*60; break;
							case 7: TimeSec = Integer.parseInt(spinner.getSelectedItem().toString())*60; break;
						}

						if(mode==PROTOCOL_ITOUDAI){
							// toudaimode and toudainostate hold the read answer, changed by onShockRadioButtonClicked.
							setiToudaiRFshock(tagId[0], tagId[1], tagId[2], groupId[0], groupId[1], groupId[2], toudaimode, toudainostate, TimeSec);
						}else{
							setiBeaconRFshock(majorIdByte[0], majorIdByte[1], minorIdByte[0], minorIdByte[1], beaconmode, beaconnostate, TimeSec);
						}
						Toast toast = Toast.makeText(DeviceControlActivity.this, "震動開關設定完成", Toast.LENGTH_SHORT);
						LinearLayout toastView = (LinearLayout) toast.getView();
						ImageView imageView = new ImageView(DeviceControlActivity.this);
						imageView.setImageResource(R.drawable.go);
						toastView.addView(imageView);
						toast.setView(toastView);
						toast.show();

						finish();
					}
				}).show();
	} 																						//震動開關時間設定
	/*震動設定勾選方式***/
	public void onShockRadioButtonClicked(View view) {
		// Is the button now checked?
		boolean checked = ((RadioButton) view).isChecked();

		// Check which radio button was clicked
		switch(view.getId()) {
			// move_radio and radioButton store 0xFF, and the static buttons store 0, for the
			// current mode; shocksw sends them.
			case R.id.move_radio:
				if (checked){
					if(mode==PROTOCOL_ITOUDAI){
						toudainostate = (byte) 0xFF;
					}else{
						beaconnostate = (byte) 0xFF;
					}
				}
				break;
			case R.id.static_radio:
				if (checked){
					if(mode==PROTOCOL_ITOUDAI){
						toudainostate = (byte) 0;
					}else{
						beaconnostate = (byte) 0;
					}
				}
				break;
			case R.id.radioButton:
				if (checked){
					if(mode==PROTOCOL_ITOUDAI){
						toudaimode = (byte) 0xFF;
					}else{
						beaconmode = (byte) 0xFF;
					}
				}
				break;
			case R.id.radioButton2:
				if (checked){
					if(mode==PROTOCOL_ITOUDAI){
						toudaimode = (byte) 0;
					}else{
						beaconmode = (byte) 0;
					}
				}
				break;

		}
	}


	/**
	 * Rows are the profiles in the order added. getItemId returns the profile's own id, not the
	 * row position.
	 */
	private class ProfileListAdapter extends BaseAdapter {
		private ArrayList<DBProfile> profilelist;
		private LayoutInflater mInflator;

		public ProfileListAdapter() {
			super();
			profilelist = new ArrayList<DBProfile>();
			mInflator = DeviceControlActivity.this.getLayoutInflater();
		}

		public DBProfile addProfile(DBProfile profile) {
			profilelist.add(profile);
			return profile;
		}

		@Override
		public int getCount() {
			return profilelist.size();
		}

		@Override
		public DBProfile getItem(int i) {
			return profilelist.get(i);
		}

		@Override
		public long getItemId(int i) {
			return profilelist.get(i).getId();
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {

			TextView listitem_textview;

			// General ListView optimization code.
			if (view == null) {
				// A new row view keeps its TextView in the tag, so recycled rows skip the lookup.
				view = mInflator.inflate(R.layout.listitem_textview, null);
				listitem_textview = (TextView) view
						.findViewById(R.id.listitem_textview);

				view.setTag(listitem_textview);
			} else {
				listitem_textview = (TextView) view.getTag();
			}
			listitem_textview.setText(profilelist.get(i).getName());

			return view;
		}
	}
}
