package com.talmetix.ips.beacon.Pbluetoothlegatt;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.media.SoundPool;
import android.os.Handler;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import com.talmetix.ips.beacon.Tool.BluetoothLeService;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Activity that controls a connected BLE beacon device through {@code BluetoothLeService}.
 */
public class DeviceControlActivity extends Activity {

    /**
     * The simple class name, suitable as a log tag.
     */
    private final static String TAG = DeviceControlActivity.class.getSimpleName();
    public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    private BluetoothDevice btDevice;
    public static final String EXTRA_CLASS = "";
    public static final String EXTRA_DEVICE = "";

    /**
     * Four distinct codes, 0x00 to 0x03, one per timer step; they must stay distinct so each step
     * can be told apart.
     */
    public static final int TIMER_SWITCH_ON = 0x00;
    public static final int TIMER_SET_BEGIN = 0x01;
    public static final int TIMER_SET_END = 0x02;
    public static final int TIMER_SWITCH_OFF = 0x03;

    private BluetoothLeService mBluetoothLeService;
    /**
     * The outer list starts empty rather than null, so it can be iterated before any
     * characteristic is added.
     */
    private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics =
            new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
    /**
     * Starts false, so the activity begins in the disconnected state.
     */
    private boolean mConnected = false;
    private BluetoothGattCharacteristic mNotifyCharacteristic;

    private String mDeviceAddress;
    /**
     * Kept as int, so 0xFF is 255 here; a byte such as toudaimode or beaconmode holding the same
     * bits reads as -1, so it must be masked with 0xFF before comparing or it never equals
     * PROTOCOL_ITOUDAI.
     */
    public static final int PROTOCOL_IBEACON = 0x00;
    public static final int PROTOCOL_ITOUDAI = 0xFF;

    //提取页面控件引用
    private ListView mGattServicesList;                //GATT服务列表

    private int beaconpower;
    public byte toudaimode;
    public byte beaconmode;
    private int toudaiTarget;
    private int beaconTarget;
    private byte toudaivibrate;
    public byte toudainostate;
    private byte beaconvibrate;
    public byte beaconnostate;
    public byte toudiaVTarget;
    public byte beaconVTarget;
    /**
     * Starts as an empty list rather than null.
     */
    private List<BluetoothDevice> dList = new ArrayList<BluetoothDevice>();
    /**
     * Final with no initializer, so every constructor must assign it exactly once or the class
     * does not compile; the same holds for LIST_UUID, mServiceConnection, mGattUpdateReceiver and
     * servicesListClickListner.
     */
    private final String LIST_NAME;
    private final String LIST_UUID;
    private boolean isTimerOn;
    private boolean isTimerOnNew;
    private int mHour;
    private int mMinute;
    private Switch timerOnOff;
    private String TagID;
    private String GroupID;
    private int VERSION;
    private boolean seekbar11;
    private boolean seekbar12;

    ArrayList<Byte> recordlist1;

    private UUID UUID_GATT_Service;
    private UUID UUID_GATT_Characteristic1;
    private UUID UUID_GATT_Characteristic2;
    private UUID UUID_GATT_Characteristic3;
    private UUID UUID_GATT_Characteristic5;

    private RadioGroup rbGroupMode, shockrbGroupMode, shockrbGroupMode1;
    private RadioButton rbIbeacon, rbItoudai, shockrbstatic, shockrbmove, shockrbstatic1, shockrbmove1;
    private int power;
    private int minorId;
    private int majorId;
    private int mode;
    private String uuid;
    private int modeNew;
    private int minorIdNew;
    private int majorIdNew;
    private String uuidNew;
    private byte[] majorIdByte;
    private byte[] minorIdByte;
    private byte[] groupId;
    private byte[] tagId;

    private Button shockbutton;
    private Button timerbutton;
    private Button button2;
    private Button passwordbutton;

    private Button button3;
    private EditText timeshock;
    private ScrollView scrollView;
    private  Button Button;
    private Button button;
    private TextView waitconnected;
    private TextView waitconnected1;
    private TextView waitconnected2;
    private TextView signalnumber2;

    private ImageView imageView2;
    private AnimationDrawable rocketAnimation;

    private String receivedData;

    private String msString;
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
    private AlertDialog dialog;
    private String vlue;
    /**
     * Boxed Double, so it stays null until assigned; unboxing it before then, for arithmetic or a
     * comparison, throws NullPointerException. The same holds for battery1.
     */
    private Double battery;
    private Double battery1;
    private String passwordNew;
    private String grpNew;
    private String devNew;
    private EditText password2;
    private Context context;
    private TextView mConnectionState;
    private TextView mDataField;

    private int TimeSec;
    private int interval1;
    private Handler handdd;
    private Runnable runnable;
    Handler handler;
    private byte[] commandarray;
    boolean shockrb;
    boolean shockrb1;

    private Runnable runnable1;
    Handler handler1;
    AdapterView.OnItemClickListener itemClickListener;
    /**
     * Code to manage Service lifecycle.
     */
    private final ServiceConnection mServiceConnection;
    // 接收蓝牙服务广播的数据
    private final BroadcastReceiver mGattUpdateReceiver;

    // 设备提醒响应。
    private final ExpandableListView.OnChildClickListener servicesListClickListner;

}
