/*
 * Welcome screen that asks for location and Bluetooth permissions and loads public static state
 * that other screens read: category lists and selection flags, stored profiles, and the background
 * and mute flags. A background thread fills ADDRESSMAP and ITMODEPASSWORDARRAY from two server
 * endpoints. A five-second countdown, restarted on every resume, opens DeviceScanActivity when it
 * runs out, and a quick tap anywhere opens it at once. Holding a touch for a second, or pressing
 * the next-step button, opens a password dialog that starts the IT-mode scan screen with a
 * userType chosen by the password. The countdown is paused while a dialog is up and restarted when
 * that dialog is cancelled, and onStart and onDestroy create and delete a marker file in the app
 * files directory.
 */
package com.talmetix.ips.beacon.Main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetix.ips.beacon.Background.BackgroundService;
import com.talmetix.ips.beacon.NFC.NFCActivity;
import com.talmetix.ips.beacon.R;
import com.talmetix.ips.beacon.SQLite.DBProfile;
import com.talmetix.ips.beacon.SQLite.DBType;
import com.talmetix.ips.beacon.SQLite.SQLitePLineSettingService;
import com.talmetix.ips.beacon.SQLite.SQLiteProfileSettingService;
import com.talmetix.ips.beacon.SQLite.SQLiteTypeSettingService;
import com.talmetix.ips.beacon.bluetoothlegatt.Device;
import com.talmetix.ips.beacon.bluetoothlegatt.DeviceScanActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also the LocationListener passed to requestLocationUpdates in onResume and removeUpdates in
 * onPause.
 */
public class WelcomeMainActivity extends Activity implements LocationListener {
    /**
     * Log tag built from the runtime class name, so a subclass would log under its own name.
     */
    private final String Tag = this.getClass().getSimpleName();
    //----------------------------------------------------------------------------------------------//雲端語法
    private static final String SERVER_URL = "https://beacon-server.example";
    /**
     * Of these endpoints, only SELECT_PATH and ITMODE_SELECT_PATH are read in this class, by
     * getCloudData and getCloudITmodePassword.
     */
    public static final String INSERT_PATH = "https://beacon-server.example/device_insert.php";
    public static final String SELECT_PATH = "https://beacon-server.example/device_select.php";
    public static final String ITMODE_SELECT_PATH = "https://beacon-server.example/itmode_select.php";
    public static final String BEACON_STATS_INSERT_PATH = "https://beacon-server.example/beacon_stats_insert.php";
    public static final String DELETE_PATH = "https://beacon-server.example/device_delete.php";

    //----------------------------------------------------------------------------------------------//選定類別陣列
    public static ArrayList<String> TYPESTRINGARRAY = new ArrayList<String>();
    //----------------------------------------------------------------------------------------------//手機權限需求
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    /**
     * Request codes passed with each permission request and matched in onRequestPermissionsResult
     * to tell the answers apart.
     */
    private static final int PERMISSION_BLUETOOTH_SCAN = 2;
    private static final int PERMISSION_BLUETOOTH = 3;
    private static final int REQUEST_EXTERNAL_STORAGE = 0;
    //----------------------------------------------------------------------------------------------
    private boolean getService = false;  //抓取地理標記開關
    //----------------------------------------------------------------------------------------------//iToudai
    public static SharedPreferences spref;             //資料儲存偏好設定 for itmode 登入
    /**
     * Name of the private SharedPreferences file that InitializeSystem opens into spref.
     */
    public final static String preferenceKEY = "iToudaiLogin";
    /**
     * Last text typed into the login dialog, kept on this activity instance and used to prefill
     * the field the next time the dialog opens.
     */
    private String Rmpassword;                      //itmode登入密碼
    /**
     * performLongClick compares the typed text against these five constants, and each match starts
     * the IT-mode scan screen with its own userType value from 1 to 5.
     */
    public static final String ITPASSWORD_GENERAL = "YOUR_GENERAL_PASSWORD";
    public static final String ITPASSWORD_IICARDP = "YOUR_IICARDP_PASSWORD";
    public static final String ITPASSWORD_VIVOTEK = "YOUR_PARTNER_PASSWORD";
    public static final String ITPASSWORD_PRODUCE = "YOUR_PRODUCE_PASSWORD";
    public static final String ITPASSWORD = "YOUR_ADMIN_PASSWORD";
    /**
     * Filled by getCloudITmodePassword, which appends and never clears, so each InitializeSystem
     * run adds the server list again.
     */
    public static ArrayList<String> ITMODEPASSWORDARRAY = new ArrayList<String>();    //存放itmode所有密碼
    //----------------------------------------------------------------------------------------------
    public static boolean isbackground;   //背景設定
    /**
     * InitializeSystem overwrites this from the presence of mute.xml before onCreate checks it for
     * the welcome sound.
     */
    public static boolean ismute = false;   //ismuet true表示開啟
    //----------------------------------------------------------------------------------------------
    public static ArrayList<DBProfile> PROFILELIST = new ArrayList<>();   //儲存線路系統字串
    public static ArrayList<DBProfile> PROFILELIST1 = new ArrayList<>();

    //----------------------------------------------------------------------------------------------//MainData
    public static Map<String, ArrayList<String>> TYPEPARENTMAP = new HashMap<String, ArrayList<String>>();   //Key類別名稱Value物件名稱
    //----------------------------------------------------------------------------------------------
    public static boolean iToudaiclassification= true;

    /**
     * Whole seconds still shown on the countdown. onResume resets it to 5, and StartCountTimer
     * resumes from this value, so a countdown paused at 3 restarts as a 3-second timer.
     */
    private int secondsLeft;        //倒數計秒
    /**
     * Null whenever the countdown is paused. The delayed runnable posted from onFinish checks it,
     * so a pause within that last second stops the jump to the scan screen.
     */
    private CountDownTimer countDownTimer;  //開發者指定時間，如果不動作就跳到掃描頁面時間
    /**
     * These three services are created in InitializeSystem with the application context.
     */
    public static SQLiteTypeSettingService sqliteservice;
    public static SQLiteProfileSettingService sqLiteProfileSettingService; //儲存線路系統字串
    public static SQLitePLineSettingService sqLitePLineSettingService;  //絕對相對分開
    //----------------------------------------------------------------------------------------------
    public static boolean iBeaconclassification = true;   //iBeacon 選單開關有關

    //----------------------------------------------------------------------------------------------

    private Location location;
    /**
     * Assigned only in locationServiceInitial. onResume and onPause use it only when getService is
     * true.
     */
    private LocationManager locationManager;    //抓取經緯度
    /**
     * Written only by getLocation and only from a non-null Location, so both stay null until a
     * location has been read.
     */
    public static Double latitude;
    public static Double longitude;
    /**
     * Starts as the GPS provider and is replaced by getBestProvider in locationServiceInitial.
     */
    private String bestProvider = LocationManager.GPS_PROVIDER;
    //----------------------------------------------------------------------------------------------

    private boolean isReleased;   //是否手離開螢幕
    /**
     * Raised on each ACTION_DOWN and lowered by each long-press runnable. The dialog opens only
     * when it reaches zero, so with overlapping presses only the last runnable can fire. Example:
     * down at 0 ms (1), up, down at 500 ms (2); the run at 1000 ms leaves 1 and does nothing, the
     * run at 1500 ms reaches 0 and opens the dialog if the finger is still down.
     */
    private int mCounter;       //計算時間長短觸發特殊事件

    /**
     * Login dialog builder. Set in performLongClick and cleared only by its cancel listener, and
     * while it is non-null ACTION_UP does not restart the countdown.
     */
    private AlertDialog.Builder alertdialog;
    //----------------------------------------------------------------------------------------------
    private TextView mTextView01;
    /**
     * Shows the remaining countdown seconds.
     */
    private TextView countdowntext;
    //----------------------------------------------------------------------------------------------
    private TextView latitude_txt;
    private TextView longitude_txt;
    //----------------------------------------------------------------------------------------------
    private ImageButton nextstep;
    private ImageButton info;
    private ImageButton nfc;

    /**
     * Keys are upper-cased address strings from the server. InitializeSystem clears the map on the
     * main thread and getCloudData fills it from a worker thread.
     */
    public static final HashMap<String, Device> ADDRESSMAP = new HashMap<String, Device>(); //存放雲端所有資料
    /**
     * Parallel to TYPESTRINGARRAY: index i says whether category i is selected.
     */
    public static List<Boolean> TypeSelect = new ArrayList<Boolean>();

    //----------------------------------------------------------------------------------------------
    private long temptime;
    //----------------------------------------------------------------------------------------------
    private int mLastMotionX, mLastMotionY;          //最後移動座標
    /**
     * Built in onCreate and posted one second after each ACTION_DOWN; it opens the login dialog
     * only if the press is still held and no newer press is pending.
     */
    private Runnable mLongPressRunnable;

    /**
     * From Android M on, a rationale dialog is shown when coarse location is missing, and
     * BLUETOOTH is requested if it is not granted. When BLUETOOTH_SCAN is denied on S or later,
     * only the views are bound and the rest of the setup waits for the permission result, which
     * calls recreate() on a grant so this method runs again and takes the full branch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       setContentView(R.layout.mainactivitylayout);
        // Colours the action bar by parsing a hex colour string.
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33B5E5")));   //藍色
        /** Android M 存取您裝置上的檔案和資料(定位權限的要求) */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // The permission request is sent from onDismiss, so it only goes out after the user
            // closes this dialog with OK or back.
            if(checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.permission_location_title);
                builder.setMessage(R.string.permission_location_msg);
                builder.setPositiveButton(android.R.string.ok, null);
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_COARSE_LOCATION);
                    }
                });
                builder.show();
            }
        }

        /** Android S 藍芽的要求 Android 12 */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // BLUETOOTH is requested with code 3 whenever it is not reported granted. The code
            // does not wait for that answer before moving on.
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH);
            if(permissionCheck != PackageManager.PERMISSION_GRANTED){
                //if PERMISSION_BLUETOOTH not open than to check
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.BLUETOOTH},
                        PERMISSION_BLUETOOTH);
            }
            permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN);
            // The SDK test keeps this request to S and later; older devices with the permission
            // reported denied still fall to the else branch and set up fully.
            if (permissionCheck == PackageManager.PERMISSION_DENIED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Permission not granted
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{
                                Manifest.permission.BLUETOOTH_CONNECT,
                                Manifest.permission.BLUETOOTH_SCAN
                        },
                        PERMISSION_BLUETOOTH_SCAN);
                // Only the views are bound here. InitializeSystem, the listeners and the sound are
                // skipped until the grant triggers recreate(); onResume still runs now and starts
                // the countdown.
                findviewbyid();
            } else {
                //InitializeSystem() 初始化
                InitializeSystem();
                findviewbyid();
                // Counter-guarded long press: every ACTION_DOWN posts one of these, and only the
                // run that brings mCounter to zero while the finger is held opens the dialog.
                mLongPressRunnable = new Runnable() {
                    public void run() {
                        mCounter--;
                        if (mCounter <= 0) {
                            if (!isReleased) {
                                performLongClick();
                            }
                        }
                    }
                };

                info.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        // Disables the button for one second so a quick double tap cannot start
                        // InfoActivity twice.
                        view_delay(info);
                        Intent i = new Intent(WelcomeMainActivity.this,InfoActivity.class);
                        startActivity(i);
                    }
                });
                // Swaps the pressed image on down and up. Returning false leaves the event
                // unconsumed, so the click listener above still fires.
                info.setOnTouchListener(new View.OnTouchListener(){
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction()== MotionEvent.ACTION_DOWN)
                            info.setBackgroundResource(R.drawable.welcome_btn2_down);
                        else if(event.getAction()== MotionEvent.ACTION_UP)
                            info.setBackgroundResource(R.drawable.welcome_btn2);
                        return false;
                    }
                });
                // Opens the login dialog at once, the same as a one-second hold on the screen.
                nextstep.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        performLongClick();
                    }
                });

                nfc.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        view_delay(nfc);
                        Intent i = new Intent(WelcomeMainActivity.this,NFCActivity.class);
                        startActivity(i);
                    }
                });
                // By this point InitializeSystem has set ismute from mute.xml, so that file
                // suppresses the sound.
                if(!ismute) {
                    // One stream at most, so the welcome sound cannot overlap itself.
                    SoundPool sp = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);//第一個參數為同時播放數量，第二個參數為聲音類型，第三個參數為聲音的品質
                    final int soundid = sp.load(this, R.raw.welcome, 1);  //把你的音樂檔載入
                    // Play is called from the load listener because the sample is loaded
                    // asynchronously and load returns before it can be played. Volume is 0.2 on
                    // both channels, loop 0 plays it once, and rate 1 is normal speed.
                    sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {  //SoundPool載入監聽
                        @Override
                        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {//第一個參數soundPool
                            soundPool.play(soundid, 0.2f, 0.2f, 0, 0, 1);//第二個參數leftVolum為左聲道音量、第三個參數rightVolum為右聲道音量
                        }
                    });
                }
            }
        }else {
            //InitializeSystem() 初始化
            InitializeSystem();
            // Below Android M no runtime permission is requested, and this branch repeats the full
            // setup of the S-permission else branch above.
            findviewbyid();
            // Same counter-guarded long-press runnable as in the branch above.
            mLongPressRunnable = new Runnable() {
                public void run() {
                    mCounter--;
                    if (mCounter <= 0) {
                        if (!isReleased) {
                            performLongClick();
                        }
                    }
                }
            };

            // Same info, next-step and NFC handlers as the branch above; each button that opens a
            // screen is locked for a second by view_delay.
            info.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    view_delay(info);
                    Intent i = new Intent(WelcomeMainActivity.this,InfoActivity.class);
                    startActivity(i);
                }
            });
            info.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction()== MotionEvent.ACTION_DOWN)
                        info.setBackgroundResource(R.drawable.welcome_btn2_down);
                    else if(event.getAction()== MotionEvent.ACTION_UP)
                        info.setBackgroundResource(R.drawable.welcome_btn2);
                    return false;
                }
            });
            nextstep.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    performLongClick();
                }
            });

            nfc.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    view_delay(nfc);
                    Intent i = new Intent(WelcomeMainActivity.this,NFCActivity.class);
                    startActivity(i);
                }
            });
            // Same muted check and one-shot welcome sound as above.
            if(!ismute) {
                SoundPool sp = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);//第一個參數為同時播放數量，第二個參數為聲音類型，第三個參數為聲音的品質
                final int soundid = sp.load(this, R.raw.welcome, 1);  //把你的音樂檔載入
                sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {  //SoundPool載入監聽
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {//第一個參數soundPool
                        soundPool.play(soundid, 0.2f, 0.2f, 0, 0, 1);//第二個參數leftVolum為左聲道音量、第三個參數rightVolum為右聲道音量
                    }
                });
            }
        }
    }

    /**
     * Every resume resets the countdown to 5 seconds and starts it, so coming back from another
     * screen gives the full countdown again. It also requests location updates every 10000 ms or 1
     * m of movement when getService is true.
     */
    @Override
    protected void onResume() {
        super.onResume();
        nextstep.setBackgroundResource(R.drawable.welcome_btn1);
        info.setBackgroundResource(R.drawable.welcome_btn2);
        nfc.setBackgroundResource(R.drawable.nfc);
        // Text and counter are reset together so the first tick compares against 5 and the display
        // does not jump.
        countdowntext.setText("5");
        secondsLeft = 5;
        StartCountTimer();
        if(getService) {    //確認是否開啟定位服務(getService為true開啟服務)
            try {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    // Returns only when both location permissions are missing; the countdown has
                    // already been started above.
                    return;
                }else
                    locationManager.requestLocationUpdates(bestProvider, 10000, 1, this);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels the countdown so a paused screen cannot jump to the scan screen, and removes
     * location updates under the same conditions as onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        PauseCountTimer();
        if(getService) {    //確認是否開啟定位服務
            try {
                 if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                 } else
                    locationManager.removeUpdates(this);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes the marker file that onStart creates.
        File f = new File( getFilesDir().toString() + "/openapp.xml");      //刪除openapp.xml開啟app標誌
        f.delete();
        // isbackground is true when background.xml was absent at InitializeSystem time, and only
        // then is BackgroundService started as this activity is destroyed.
        if (isbackground)
            startService(new Intent(this, BackgroundService.class));
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // createNewFile leaves an existing file alone and returns false; an IOException is only
        // logged.
        File f = new File( getFilesDir().toString() + "/openapp.xml");      //創建openapp.xml開啟app標誌
        try {
            f.createNewFile();
        }catch (IOException e){
            Log.e(Tag, e.getMessage());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mainactivity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shows the info layout in a dialog and pauses the countdown while it is up. The dialog
        // has no buttons, so cancelling it is the only way out, and that restarts the timer.
        if(item.getItemId() == R.id.menu_info){

            View itInfo = LayoutInflater.from(this).inflate(R.layout.mainactivity_menu_info, null);
            AlertDialog.Builder it_Infoalertdialog = new AlertDialog.Builder(WelcomeMainActivity.this)
                    .setView(itInfo);
                            it_Infoalertdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dia) {
                                    StartCountTimer();
                                }
                            });
                            it_Infoalertdialog.show();
                            PauseCountTimer();
        }
        return true;
    }

    /**
     * Receives touches that no child view consumes. Returning true for ACTION_DOWN keeps the later
     * MOVE and UP events coming here.
     */
    public boolean onTouchEvent(MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                nextstep.setBackgroundResource(R.drawable.welcome_btn1_down);

                mLastMotionX = x;
                mLastMotionY = y;
                mCounter++;
                isReleased = false;
                // Press start time; ACTION_UP compares against it to tell a tap from a hold.
                temptime = System.currentTimeMillis();
                PauseCountTimer();
                // Releasing does not remove this pending runnable. Its isReleased check is what
                // stops a short press from opening the dialog.
                postDelayed(mLongPressRunnable, 1000);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_UP:
                nextstep.setBackgroundResource(R.drawable.welcome_btn1);
                // A release under 350 ms counts as a tap and opens the scan screen. Example: down
                // at t and up at t+200 opens it; up at t+500 does nothing; still held at t+1000
                // opens the login dialog instead.
                if((System.currentTimeMillis() - temptime) < 350){
                    startActivity(new Intent(WelcomeMainActivity.this, DeviceScanActivity.class));
                }
                isReleased = true;
                // The countdown resumes on release only when no login dialog is up, so it stays
                // paused behind the dialog.
                if(alertdialog == null)
                    StartCountTimer();
                break;
        }
        return true;
    }

    /**
     * Makes a new Handler on the calling thread's looper, the main thread here, and runs the
     * runnable after l milliseconds.
     */
    private void postDelayed(Runnable longPressRunnable, long l) {
        Handler handle = new Handler();
        handle.postDelayed(longPressRunnable, l);
    }

    /**
     * Runs on the UI thread because it is also reached from Handler callbacks. Builds the password
     * dialog, prefilled with Rmpassword, whose Engineering-mode button matches the typed text
     * against the five constants with a string switch. A match starts the IT-mode
     * DeviceScanActivity with a userType extra; any other text only shows a toast.
     */
    private void performLongClick() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final View itlogin = LayoutInflater.from(WelcomeMainActivity.this).inflate(R.layout.login_itmode, null);
                final EditText itpassword = (EditText) itlogin.findViewById(R.id.itlogin_password);
                itpassword.setText(Rmpassword);
                alertdialog = new AlertDialog.Builder(WelcomeMainActivity.this)
                        .setTitle(R.string.itmodelogin_title)
                        .setView(itlogin)
                        .setNegativeButton(R.string.Engineeringmode, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String itpassword2 = itpassword.getText().toString();
                                // Stored before matching, so a wrong password is also prefilled
                                // next time.
                                Rmpassword = itpassword2;
                                switch (itpassword2) {
                                    case WelcomeMainActivity.ITPASSWORD_GENERAL:
                                        Intent i1 = new Intent(WelcomeMainActivity.this, com.talmetix.ips.beacon.ITbluetoothlegatt.DeviceScanActivity.class);
                                        Bundle bundle1 = new Bundle();
                                        bundle1.putInt("userType", 2);
                                        i1.putExtras(bundle1);
                                        startActivity(i1);
                                        break;
                                    case WelcomeMainActivity.ITPASSWORD:
                                        Intent i2 = new Intent(WelcomeMainActivity.this, com.talmetix.ips.beacon.ITbluetoothlegatt.DeviceScanActivity.class);
                                        Bundle bundle2 = new Bundle();
                                        bundle2.putInt("userType", 1);
                                        i2.putExtras(bundle2);
                                        startActivity(i2);
                                        break;
                                    case WelcomeMainActivity.ITPASSWORD_VIVOTEK:
                                        Intent i3 = new Intent(WelcomeMainActivity.this, com.talmetix.ips.beacon.ITbluetoothlegatt.DeviceScanActivity.class);
                                        Bundle bundle3 = new Bundle();
                                        bundle3.putInt("userType", 4);
                                        i3.putExtras(bundle3);
                                        startActivity(i3);
                                        break;
                                    case WelcomeMainActivity.ITPASSWORD_PRODUCE:
                                        Intent i4 = new Intent(WelcomeMainActivity.this, com.talmetix.ips.beacon.ITbluetoothlegatt.DeviceScanActivity.class);
                                        Bundle bundle4 = new Bundle();
                                        bundle4.putInt("userType", 3);
                                        i4.putExtras(bundle4);
                                        startActivity(i4);
                                        break;
                                    case WelcomeMainActivity.ITPASSWORD_IICARDP:
                                        Intent i5 = new Intent(WelcomeMainActivity.this, com.talmetix.ips.beacon.ITbluetoothlegatt.DeviceScanActivity.class);
                                        Bundle bundle5 = new Bundle();
                                        bundle5.putInt("userType", 5);
                                        i5.putExtras(bundle5);
                                        startActivity(i5);
                                        break;
                                    default:
                                        Toast.makeText(WelcomeMainActivity.this, R.string.itmodelogin_pw_ng, Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            }
                        });
                // Back or an outside tap restarts the countdown and clears alertdialog, so
                // ACTION_UP can restart it on later presses.
                alertdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dia) {
                        StartCountTimer();
                        alertdialog = null;
                    }
                });
                alertdialog.show();
                // Also paused here because the dialog can open from the next-step button, which
                // does not go through ACTION_DOWN.
                PauseCountTimer();
            }
        });
    }


    /**
     * Must run after setContentView, and before onResume, which sets all three button backgrounds
     * and the countdown text.
     */
    private void findviewbyid(){
        nextstep = (ImageButton) findViewById(R.id.welcome_nextstep);
        info = (ImageButton) findViewById(R.id.welcome_info);
        nfc = (ImageButton) findViewById(R.id.welcome_nfc);
        countdowntext = (TextView) findViewById(R.id.countdown); //倒數計時器
    }

    /**
     * ADDRESSMAP is cleared before the worker thread starts so the clear cannot wipe entries it
     * has already fetched. Both fetches run one after the other off the main thread, because the
     * platform rejects network access on the main thread. The rest of the setup runs on the main
     * thread while they are still in flight.
     */
    private void InitializeSystem(){ //網路進行初始化
        spref = getSharedPreferences(preferenceKEY, MODE_PRIVATE);
        ADDRESSMAP.clear();
        /** 執行緒雲端操作 */
        new Thread(new Runnable() {
            @Override
            public void run() {
                getCloudData();
                getCloudITmodePassword();
            }
        }).start();

        /** 初始化TYPESTRINGARRAY */
        TYPESTRINGARRAY.clear();
        // The order of these eight strings fixes the indices used by TypeSelect.
        TYPESTRINGARRAY.add(getResources().getString(R.string.type_1));
        TYPESTRINGARRAY.add(getResources().getString(R.string.type_2));
        TYPESTRINGARRAY.add(getResources().getString(R.string.type_3));
        TYPESTRINGARRAY.add(getResources().getString(R.string.type_4));
        TYPESTRINGARRAY.add(getResources().getString(R.string.type_5));
        TYPESTRINGARRAY.add(getResources().getString(R.string.type_6));
        TYPESTRINGARRAY.add(getResources().getString(R.string.type_7));
        TYPESTRINGARRAY.add(getResources().getString(R.string.type_8));

        // Each category string is mapped to a fixed list of eight sub-item names, except type_7,
        // which gets an empty list. If two category strings were equal, only the first matching
        // branch would be used.
        for (String str : TYPESTRINGARRAY) {
            ArrayList<String> SubItem = new ArrayList<String>();

            if (getResources().getString(R.string.type_1).equals(str)) {
                SubItem.add("味王");
                SubItem.add("泰山");
                SubItem.add("康師傅");
                SubItem.add("祥欣裕");
                SubItem.add("森永");
                SubItem.add("卜蜂");
                SubItem.add("白蘭氏");
                SubItem.add("家樂氏");
                TYPEPARENTMAP.put(getResources().getString(R.string.type_1), SubItem);
            } else if (getResources().getString(R.string.type_2).equals(str)) {
                SubItem.add("佐丹奴");
                SubItem.add("莎薇");
                SubItem.add("亞瑟士");
                SubItem.add("D&G");
                SubItem.add("Esprit");
                SubItem.add("NIKE");
                SubItem.add("Lee");
                SubItem.add("皮爾卡登");
                TYPEPARENTMAP.put(getResources().getString(R.string.type_2), SubItem);
            } else if (getResources().getString(R.string.type_3).equals(str)) {
                SubItem.add("Tiffany");
                SubItem.add("Pinkoi");
                SubItem.add("I-PRIMO");
                SubItem.add("Dior");
                SubItem.add("伯爵");
                SubItem.add("I-PRIMO");
                SubItem.add("HEARTS ON FIRE");
                SubItem.add("Chrome Hearts");
                TYPEPARENTMAP.put(getResources().getString(R.string.type_3), SubItem);
            } else if (getResources().getString(R.string.type_4).equals(str)) {
                SubItem.add("BEAST");
                SubItem.add("MUZIK");
                SubItem.add("Teen Rhapsody");
                SubItem.add("索尼音樂");
                SubItem.add("環球音樂");
                SubItem.add("華納音樂");
                SubItem.add("滾石唱片");
                SubItem.add("阿爾發音樂");
                TYPEPARENTMAP.put(getResources().getString(R.string.type_4), SubItem);
            } else if (getResources().getString(R.string.type_5).equals(str)) {
                SubItem.add("凡士林");
                SubItem.add("水美媒");
                SubItem.add("卡尼爾");
                SubItem.add("卡詩");
                SubItem.add("艾倫比亞");
                SubItem.add("品木宣言");
                SubItem.add("美人心機");
                SubItem.add("曼秀雷敦");
                TYPEPARENTMAP.put(getResources().getString(R.string.type_5), SubItem);
            } else if (getResources().getString(R.string.type_6).equals(str)) {
                SubItem.add("歐帝寶");
                SubItem.add("亞曼達");
                SubItem.add("皮爾帕門");
                SubItem.add("思尼安");
                SubItem.add("夢工場");
                SubItem.add("席夢思");
                SubItem.add("喜特麗");
                SubItem.add("法國特福");
                TYPEPARENTMAP.put(getResources().getString(R.string.type_6), SubItem);
            } else if (getResources().getString(R.string.type_7).equals(str)) {
                TYPEPARENTMAP.put(getResources().getString(R.string.type_7), SubItem);
            } else if (getResources().getString(R.string.type_8).equals(str)) {
                    SubItem.add("IKEA");
                    SubItem.add("三星");
                    SubItem.add("日本精工");
                    SubItem.add("大金");
                    SubItem.add("日立");
                    SubItem.add("東元");
                    SubItem.add("萬國牌");
                    SubItem.add("聲寶");
                TYPEPARENTMAP.put(getResources().getString(R.string.type_8), SubItem);
            }
        }

        /** 取得背景設定狀況OK */
        File f = new File( getFilesDir().toString() + "/background.xml");    //background.xml背景標誌
        // The flag is the inverse of the file: background.xml present gives false, absent gives
        // true.
        if(f.exists()){
            isbackground = false;   //isbackground true表示開啟
        }else{
            isbackground = true;
        }
        /** 取得是否靜音狀況OK */
        File m = new File( getFilesDir().toString() + "/mute.xml");    //mute.xml是否靜音標誌
        // mute.xml present means muted.
        if(m.exists()){
            ismute = true;   //ismuet true表示開啟
        }else{
            ismute = false;
        }
        //TypeSelect需要初始化，否則java.lang.IndexOutOfBoundsException: Index: 0, Size: 0
        TypeSelect.clear();
        for(int i =0; i<TYPESTRINGARRAY.size();i++){
            TypeSelect.add(false);
        }
        /** 業種記錄資料庫 */
        sqliteservice = new SQLiteTypeSettingService(getApplicationContext());
        // Called before getAll; its effect on the stored rows is not visible in this class.
        sqliteservice.defultdata();                 //載入
        // A getSelect of 0 gives false, 1 gives true, and any other value leaves the default
        // false. The stored type must equal one of the eight current category strings, because
        // indexOf returns -1 otherwise and set(-1) throws IndexOutOfBoundsException.
        for(DBType type : sqliteservice.getAll()){
            if(type.getSelect() == 0){
                TypeSelect.set(TYPESTRINGARRAY.indexOf(type.getType()),false);
            }else if(type.getSelect() == 1){
                TypeSelect.set(TYPESTRINGARRAY.indexOf(type.getType()),true);
            }
        }

        //儲存線路系統字串
        sqLiteProfileSettingService = new SQLiteProfileSettingService(getApplicationContext());
        PROFILELIST = sqLiteProfileSettingService.getAll();

        sqLitePLineSettingService = new SQLitePLineSettingService(getApplicationContext());//絕對相對分開
    }


    /**
     * readLine drops line breaks, so the whole response is joined into one string. It is parsed
     * only if it contains ';'; records are split on ';' and fields on ','. Only records with 4 or
     * 5 fields are kept, as Device(field 0, field 2) keyed by the upper-cased field 1. Example:
     * "A,ab:cd,u1,t1;B,ef:01,u2,t2,c2" gives keys "AB:CD" and "EF:01".
     */
    private void getCloudData(){
        try {
            Log.d(Tag,"getCloudData()getCloudData()getCloudData()getCloudData()getCloudData()");
            URL url = new URL(WelcomeMainActivity.SELECT_PATH);
            URLConnection conn = url.openConnection();

            String strReceive;
            StringBuffer buffer = new StringBuffer();
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            while ((strReceive = in.readLine()) != null)
                buffer.append(strReceive);
            in.close();

            // A reply holding a single record with no ';' is ignored, so the map stays empty.
            if(buffer.toString().contains(";"))
            {
                String[] strReceiveSplit = buffer.toString().split(";");
                String[] strContent;

                for(int i = 0; i < strReceiveSplit.length; i++) {
                    strContent = strReceiveSplit[i].split(",");
                    String info;
                    // Records with fewer than two fields have no address and are skipped; a later
                    // record with the same address replaces the earlier one.
                    if(strContent.length > 1) {
                        strContent[1] = strContent[1].toUpperCase();

                        if(strContent.length == 4){
                            info = getResources().getString(R.string.name) + strContent[0] + '\n' +
                                    getResources().getString(R.string.address) + strContent[1] +  '\n' +
                                    getResources().getString(R.string.url) + strContent[2] + '\n' +
                                    getResources().getString(R.string.type) + strContent[3];
                            Device device = new Device(strContent[0],strContent[2]);
                            ADDRESSMAP.put(strContent[1],device);
                        }else if(strContent.length == 5){
                            info = getResources().getString(R.string.name) + strContent[0] + '\n' +
                                    getResources().getString(R.string.address) + strContent[1] +  '\n' +
                                    getResources().getString(R.string.url) + strContent[2] + '\n' +
                                    getResources().getString(R.string.type) + strContent[3] + '\n' +
                                    getResources().getString(R.string.childtype) + strContent[4];
                            Device device = new Device(strContent[0],strContent[2]);
                            ADDRESSMAP.put(strContent[1],device);
                        }
                    }
                }
            }
        } catch (MalformedURLException e) {
            // On a failure only the error is logged; entries put before it stay in ADDRESSMAP.
            Log.d(Tag, e.getClass().toString()+" : "+e.getMessage());
        } catch (IOException e) {
            Log.d(Tag, e.getClass().toString()+" : "+e.getMessage());
        }
    }
    /**
     * Uses the same read-and-join as getCloudData and appends each ';'-separated piece to
     * ITMODEPASSWORDARRAY without clearing it. Java's split drops trailing empty strings, so
     * "a;b;" adds "a" and "b", while "a;;b" also adds an empty string between them.
     */
    private void getCloudITmodePassword(){
        try {
            URL url = new URL(WelcomeMainActivity.ITMODE_SELECT_PATH);
            URLConnection conn = url.openConnection();

            String strReceive;
            StringBuffer buffer = new StringBuffer();
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            while ((strReceive = in.readLine()) != null)
                buffer.append(strReceive);
            in.close();

            if(buffer.toString().contains(";"))
            {
                String[] strReceiveSplit = buffer.toString().split(";");

                for(int i = 0; i < strReceiveSplit.length; i++) 
                    ITMODEPASSWORDARRAY.add(strReceiveSplit[i]);
            }

        } catch (MalformedURLException e) {
            Log.d(Tag, e.getClass().toString()+" : "+e.getMessage());
        } catch (IOException e) {
            Log.d(Tag, e.getClass().toString()+" : "+e.getMessage());
        }
    }


    /**
     * Locks the view for 1000 ms via a Handler on the main looper, so repeated taps during that
     * time are ignored.
     */
    private void view_delay(final View v) {
        v.setEnabled(false); // Disable clicks
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setEnabled(true); // Enable clicks after a cooldown period
            }
        }, 1000);
    }

    /**
     * Nulling the field both marks the countdown as paused and stops the delayed jump posted from
     * onFinish; secondsLeft is kept for the next StartCountTimer.
     */
    private void PauseCountTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Does nothing at 0 seconds. Otherwise it runs a timer of secondsLeft × 1000 ms that ticks
     * every 100 ms.
     */
    private void StartCountTimer() {
        if (secondsLeft != 0) {
            // period the delay in millis
            countDownTimer = new CountDownTimer((secondsLeft) * 1000, 100) {
                @Override
                public void onTick(long l) {
                    // The remaining milliseconds are rounded to the nearest second, and the text
                    // changes only when that number changes. Example: 4450 ms gives 4.45, which
                    // rounds to 4; 0 is not written during ticks.
                    float s = ((float) l / 1000);
                    if (Math.round(s) != secondsLeft) {
                        secondsLeft = Math.round(s);
                        if(secondsLeft !=0) {
                            Log.e(Tag, "seconds remaining: " + secondsLeft);
                            countdowntext.setText(String.valueOf(secondsLeft));
                        }
                    }
                }

                @Override
                public void onFinish() {
                    Log.e(Tag, "seconds remaining: " + secondsLeft);
                    countdowntext.setText(String.valueOf(secondsLeft));
                    Handler ha = new Handler();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (countDownTimer != null) {
                                /** 倒數結束就跳到DeviceScanActivity頁面 */
                                {
                                    Intent i = new Intent(WelcomeMainActivity.this, DeviceScanActivity.class);
                                    startActivity(i);
                                }
                            }
                        }
                    };
                    ha.postDelayed(runnable, 1000);//1秒後執行Runnable
                }
            };
            countDownTimer.start();
        }
    }
    /**
     * A denied answer is only logged. A granted scan request recreates the activity so onCreate
     * reruns its full setup.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_COARSE_LOCATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("dd", "coarse location permission granted");
                }
                break;
            }
            case PERMISSION_BLUETOOTH_SCAN:{

                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    Log.e("PERMISSION_BLUETOOTH_SCAN : ","PERMISSION_BLUETOOTH_SCAN");
                    recreate();
                }else{
                    Log.e("PERMISSION_BLUETOOTH_SCAN 1 : ","PERMISSION_BLUETOOTH_SCAN 1");
                }
            }
            case PERMISSION_BLUETOOTH:{

                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    Log.e("PERMISSION_BLUETOOTH : ","PERMISSION_BLUETOOTH");
                }else{
                    Log.e("PERMISSION_BLUETOOTH 1 : ","PERMISSION_BLUETOOTH 1");
                }
            }
        }
    }

    /**
     * With an empty Criteria, getBestProvider picks among enabled providers; without either
     * location permission it returns before reading anything. Any exception is printed and the
     * coordinates keep their old values.
     */
    public void locationServiceInitial() {
        try {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE); //取得系統定位服務
            Criteria criteria = new Criteria();  //資訊提供者選取標準
            bestProvider = locationManager.getBestProvider(criteria, true);  //選擇精準度最高的提供者
            if (ActivityCompat.checkSelfPermission(WelcomeMainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(WelcomeMainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            location = locationManager.getLastKnownLocation(bestProvider);  //設準精準度最高的提供者
            getLocation(location);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * A null location leaves latitude and longitude unchanged.
     */
    private void getLocation(Location location){ //儲存定位資訊
        if(location != null) {
            longitude = location.getLongitude();   //取得經度
            latitude = location.getLatitude();    //取得緯度
        }
    }
    //Load defualt OTA firmware
    public static  int qwe(Context context, char outChar[]){
        // Reads the bundled firmware resource as ISO-8859-1, so each byte becomes one char from 0
        // to 255. It does a single read into outChar, so the array length caps the result and the
        // count may be lower. It returns the chars read, -1 for an empty resource, or 0 after an
        // IOException.
        int length = 0;
        try {
            InputStream inputStream = context.getResources().openRawResource(R.raw.ble_app_uart_pca10040_s132);
            InputStreamReader inputreader = new InputStreamReader(inputStream,"ISO-8859-1");
            BufferedReader buffreader = new BufferedReader(inputreader);
            length = buffreader.read(outChar,0, outChar.length);

            buffreader.close();
            inputreader.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            length = 0;
        }

        return length;
    }

    /**
     * Left empty, so updates from requestLocationUpdates change nothing; only
     * locationServiceInitial, through getLocation, sets the coordinates.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
