package com.talmetix.ips.beacon.Pbluetoothlegatt;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetix.ips.beacon.ITbluetoothlegatt.DeviceScanActivity;
import com.talmetix.ips.beacon.R;
import com.talmetix.ips.beacon.Tool.BluetoothLeService;
import java.util.ArrayList;

/**
 * Control screen for one scanned beacon: shows the settings read from its advertisement
 * and binds to {@code BluetoothLeService}.
 */
public class DeviceControlActivity extends Activity {
    private static final String TAG;
    private TextView signalnumber2;
    private AnimationDrawable rocketAnimation;
    private Button Button;

    /**
     * interval1 is the iBeacon advertising interval in ms; interval is the one from the other
     * record form.
     */
    private int interval1;
    private int interval;

    private int minorId;
    private int majorId;
    private boolean seekbar11;
    private boolean seekbar12;
    private TextView waitconnected;
    private TextView waitconnected1;
    private TextView waitconnected2;
    private Switch timerOnOff;
    private Button button2;
    private RadioGroup rbGroupMode;
    private RadioButton rbIbeacon;
    private RadioButton rbItoudai;
    private int beaconTarget;
    private int toudaiTarget;
    private byte beaconvibrate;
    private byte toudaivibrate;

    private String uuid;
    /**
     * power is the byte plus one (1..13, as the label shows), while beaconpower is the raw byte.
     */
    private int power;//RF Power
    private int beaconpower;//RF Power
    /**
     * The value 0xff selects the tag and group timer commands; any other value selects the major
     * and minor ones.
     */
    private int mode;
    private Double battery;
    private Double battery1;
    private TextView mDataField;
    private TextView mConnectionState;
    private String mDeviceAddress;
    private boolean isTimerOn = false;

    /**
     * Three-byte IDs and two-byte major and minor values, copied from the scan record and reused
     * as command arguments.
     */
    private byte[] tagId;
    private byte[] groupId;
    private byte[] majorIdByte;
    private byte[] minorIdByte;
    private String msString;
    private SoundPool soundpool;
    private ListView mGattServicesList;
    AdapterView.OnItemClickListener itemClickListener;

    private final ServiceConnection mServiceConnection;

    private RadioGroup shockrbGroupMode;
    private RadioButton shockrbmove;
    private RadioButton shockrbstatic;

    /**
     * Detaches the services list adapter and greys the data value.
     */
    private void clearUI() {
        mGattServicesList.setAdapter(null);
        mDataField.setTextColor(Color.GRAY);
    }

    private ImageView imageView2;
    private Button button3;

    private ImageButton image;
    private Button button;
    private Button passwordbutton;
    private Button timerbutton;
    private Button shockbutton;

    private SeekBar seekBar;
    private SeekBar seekBar2;
    private RadioGroup shockrbGroupMode1;
    private RadioButton shockrbmove1;
    private RadioButton shockrbstatic1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.producesetting);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#984B4B")));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // At most one stream plays at a time. The sound IDs returned by the two loads are not
        // kept.
        soundpool = new SoundPool(1, 1, 5);
        soundpool.load(this, R.raw.sound1, 1);
        soundpool.load(this, R.raw.jpcut, 2);
        final Intent intent = getIntent();
        mDeviceAddress = intent.getStringExtra("DEVICE_ADDRESS");
        final LinearLayout shockline = (LinearLayout) findViewById(R.id.shockline);
        shockline.setVisibility(View.GONE);
        final ImageView imageView22 = (ImageView) findViewById(R.id.imageView22);
        imageView22.setVisibility(View.GONE);
        final LinearLayout shocklinetime = (LinearLayout) findViewById(R.id.shockline_ms);
        shocklinetime.setVisibility(View.GONE);
        final LinearLayout shocklinetime1 = (LinearLayout) findViewById(R.id.shockline_time);
        shocklinetime1.setVisibility(View.GONE);

        shockrbGroupMode1 = (RadioGroup) findViewById(R.id.radioGroup2);
        shockrbmove1 = (RadioButton) findViewById(R.id.radioButton);
        shockrbstatic1 = (RadioButton) findViewById(R.id.radioButton2);

        shockrbGroupMode = (RadioGroup) findViewById(R.id.radioGroup);
        shockrbmove = (RadioButton) findViewById(R.id.move_radio);
        shockrbstatic = (RadioButton) findViewById(R.id.static_radio);

        rbGroupMode = (RadioGroup) findViewById(R.id.radiogroup_mode);
        rbIbeacon = (RadioButton) findViewById(R.id.radio_mode_ibeacon);
        rbItoudai = (RadioButton) findViewById(R.id.radio_mode_itoudai);
        rbIbeacon.setEnabled(false);
        rbItoudai.setEnabled(false);

        timerOnOff = (Switch) findViewById(R.id.beacon_timer_switch);
        timerOnOff.setEnabled(false);
        timerOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i(TAG, "onCheckedChanged");
                if (isChecked) {
                    Log.i(TAG, "Timer 開");
                    // A command goes out only when the new switch state differs from isTimerOn, so
                    // a switch that already matches sends nothing.
                    if (!isTimerOn) {
                        byte[] timeVal = gettime();
                        Log.i(TAG, "Timer 開 send");
                        // Mode 0xff addresses the device by its three tag bytes and three group
                        // bytes. Any other mode uses the two major bytes and two minor bytes.
                        if (mode == 0xff) {
                            // Flag byte 0x00 with the three bytes from gettime() turns the timer
                            // on. A read-back of the same timer follows 150 ms later.
                            setiToudaiRFTimer(tagId[0], tagId[1], tagId[2], groupId[0], groupId[1], groupId[2], (byte) 0x00, timeVal[0], timeVal[1], timeVal[2]);
                            try {
                                // This sleep blocks the main thread for 150 ms. If it is
                                // interrupted, the trace is printed and the read-back is still
                                // sent.
                                Thread.sleep(150);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            readiToudaiRFTimer(tagId[0], tagId[1], tagId[2], groupId[0], groupId[1], groupId[2]);
                        } else {
                            setiBeaconRFTimer(majorIdByte[0], majorIdByte[1], minorIdByte[0], minorIdByte[1], (byte) 0x00, timeVal[0], timeVal[1], timeVal[2]);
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
                        if (mode == 0xff) {
                            // Flag byte 0x03 with zero time bytes turns the timer off.
                            setiToudaiRFTimer(tagId[0], tagId[1], tagId[2], groupId[0], groupId[1], groupId[2], (byte) 0x03, (byte) 0, (byte) 0, (byte) 0);
                            try {
                                Thread.sleep(150);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            readiToudaiRFTimer(tagId[0], tagId[1], tagId[2], groupId[0], groupId[1], groupId[2]);
                        } else {
                            setiBeaconRFTimer(majorIdByte[0], majorIdByte[1], minorIdByte[0], minorIdByte[1], (byte) 0x03, (byte) 0, (byte) 0, (byte) 0);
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
        // This matches progress 0, which the listener would show as 1. Setting a bar to the
        // progress it already has does not fire onProgressChanged.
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
        // The power bar's 0..12 shows as 1..13, and the interval bar's 0..25 indexes the step
        // table. The image branches in both listeners cover exactly these ranges.
        seekBar.setMax(12);
        seekBar2.setMax(25);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                signalnumber.setText(String.valueOf(progress + 1));
                // Red is 255 − 19 × (13 − p) and blue is 255 − 19 × (p + 1), with green always 0.
                // At p = 0 that gives red 8 and blue 236; at p = 12, red 236 and blue 8. Since 19
                // × 13 = 247, both channels stay in 8..236 and the masks never cut off a carry.
                int color = (255 - (19 * (13 - (progress))) << 16 & 0xff0000) + (000 << 8 & 0xff00) + (255 - ((progress + 1) * 19) & 0xff);
                signalnumber.setTextColor(0xff000000 + color);
                // This picks light1..light13 for progress 0..12. The getProgress() call after each
                // choice discards its result.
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
                // This is set only when a touch ends, so the setProgress calls that load values
                // from the scan record leave it false.
                seekbar11 = true;

            }

        });

        signalnumber2 = (TextView) findViewById(R.id.signalnumber2);
        // Preset because progress 0 matches no branch in the seekBar2 listener, so the listener
        // never writes this label for 0.
        signalnumber2.setText(String.valueOf(20) + "ms");
        signalnumber2.setTextColor(Color.BLUE);

        seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Progress maps to an interval as follows: 1 is 20 ms; 2..11 is 50 × p ms
                // (100..550); 12..19 is 50 × p + 50 ms (650..1000); 20..23 is p − 18 seconds;
                // 24..25 is 5 × (p − 23) seconds. msString always holds milliseconds, so progress
                // 21 gives the label 3秒 and the string 3000. Progress 0 matches nothing and leaves
                // both unchanged.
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
                    signalnumber2.setText(String.valueOf((int) (progress * 50 + 50)) + "ms");
                    msString = String.valueOf((int) (progress * 50 + 50));
                } else if (seekBar2.getProgress() > 19 && seekBar2.getProgress() <= 23) {
                    signalnumber2.setText(String.valueOf((int) (progress - 18)) + "秒");
                    msString = String.valueOf((int) (progress - 18) * 1000);
                } else if (seekBar2.getProgress() > 23 && seekBar2.getProgress() <= 25) {
                    signalnumber2.setText(String.valueOf((int) (5 * (progress - 23))) + "秒");
                    msString = String.valueOf((int) (5 * (progress - 23)) * 1000);
                }

                // Both bars are looked up again, and the local seekBar shadows the field of the
                // same name.
                seekBar2 = (SeekBar) findViewById(R.id.seekBar2);
                final SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar);
                // The interval band picks the drawable family: 0..8 uses animationN, 9..16 uses
                // animN, 17..25 uses anN. The power progress 0..12 picks N = progress + 1.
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


                // With power at 0..12 and interval at 0..25, exactly one branch above has assigned
                // rocketAnimation. A progress value with no matching branch would restart the
                // previous drawable, or hit null on the first call. Each of these resources must
                // inflate to an AnimationDrawable or the cast throws.
                rocketAnimation.start();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Same rule as seekbar11: only a finished touch marks the interval as changed.
                seekbar12 = true;
            }
        });


        // This needs an entry for mDeviceAddress in DeviceScanActivity.ScanRecordmap holding at
        // least five bytes. This lookup and the prefix checks sit outside the try below.
        ArrayList<Byte> scanRecord = DeviceScanActivity.ScanRecordmap.get(mDeviceAddress);
        // Bytes are signed, so 0xFF reads as -1. The prefix 0xFF 0x4C 0x00 0x02 0x15 is
        // manufacturer data with company ID 0x004C sent low byte first, then iBeacon type 0x02 and
        // length 0x15 (21). The layout after it is: 5..20 UUID, 21..22 major, 23..24 minor, 28
        // vibrate, 29..30 battery, 34..35 interval, 36 power, 37..38 target. The record therefore
        // needs at least 39 bytes.
        if (scanRecord.get(0) == -1 && scanRecord.get(1) == 76 && scanRecord.get(2) == 0 && scanRecord.get(3) == 2 && scanRecord.get(4) == 21) {
            try {
                // The 16 bytes are grouped 4-2-2-2-6 to give the 8-4-4-4-12 UUID text.
                uuid = byte2hex(scanRecord.get(5)) + byte2hex(scanRecord.get(6)) + byte2hex(scanRecord.get(7)) + byte2hex(scanRecord.get(8)) + "-" + byte2hex(scanRecord.get(9)) + byte2hex(scanRecord.get(10)) + "-" + byte2hex(scanRecord.get(11)) + byte2hex(scanRecord.get(12)) + "-" + byte2hex(scanRecord.get(13)) + byte2hex(scanRecord.get(14)) + "-" + byte2hex(scanRecord.get(15)) + byte2hex(scanRecord.get(16)) + byte2hex(scanRecord.get(17)) + byte2hex(scanRecord.get(18)) + byte2hex(scanRecord.get(19)) + byte2hex(scanRecord.get(20));
                majorIdByte[0] = scanRecord.get(21);
                majorIdByte[1] = scanRecord.get(22);
                minorIdByte[0] = scanRecord.get(23);
                minorIdByte[1] = scanRecord.get(24);
                beaconpower = Integer.parseInt(byte2hex(scanRecord.get(36)), 16);
                // Two bytes, the first high, in 0.625 ms units, rounded up to whole ms. For
                // example 0x00A0 = 160 gives 100 ms, and 0x0211 = 529 gives 330.625, rounded to
                // 331 ms.
                int interval1MsAdv = Integer.parseInt((byte2hex(scanRecord.get(34)) + byte2hex(scanRecord.get(35))), 16);
                double span1 = (double) interval1MsAdv * 0.625;
                this.interval1 = (int) Math.ceil(span1);
                // Major and minor are big-endian, so bytes 0x01 0x2C give 300.
                majorId = Integer.parseInt(byte2hex(scanRecord.get(21)) + byte2hex(scanRecord.get(22)), 16);
                minorId = Integer.parseInt(byte2hex(scanRecord.get(23)) + byte2hex(scanRecord.get(24)), 16);
                Log.i("recordlist", scanRecord.size() + "");
                beaconvibrate = scanRecord.get(28);
                Log.e("beaconvibrate", byte2hex(beaconvibrate));
                beaconTarget = Integer.parseInt(byte2hex(scanRecord.get(37)) + byte2hex(scanRecord.get(38)), 16);
                Log.e("beaconTargetbeaconTarget", String.valueOf(beaconTarget));
                // Millivolts, high byte first, plus a 0.15 V offset capped at 3.15 V. For example
                // 2900 mV gives 3.05 V, and 3100 mV gives 3.25, capped to 3.15 V.
                battery1 = (double) Integer.parseInt(byte2hex(scanRecord.get(29)) + byte2hex(scanRecord.get(30)), 16) / 1000;
                Double factor = 0.15;
                battery1 = battery1 + factor;
                Double maxVoltage = 3.15;
                if (battery1 > maxVoltage) {
                    battery1 = maxVoltage;
                }
                final TextView deviceInfo = (TextView) findViewById(R.id.beacon_data);
                deviceInfo.setText("UUID : " + uuid + "\nMajor : " + majorId + "\nMinor : " + minorId + "\n電量 : " + String.format("%.2f", battery1) + "v");

                // The raw power byte becomes the progress; the bar clamps anything above its
                // maximum of 12.
                seekBar.setProgress(beaconpower);
                // These checks are not else-if, so a later match overwrites an earlier one, and
                // the bar clamps anything above 25. For example, 100 ms gives 2 and 650 ms gives
                // 12. 3000 ms first gives 59, clamped to 25, then 21. 10000 ms gives 199, clamped,
                // then 25. Reordering them changes the result for every interval from 1000 ms up.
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
                // Any record that is too short or holds unparsable hex closes the screen instead
                // of showing partial values.
                finish();
            }
        } else if (scanRecord.get(0) == -1 && scanRecord.get(1) == 102 && scanRecord.get(2) == 19 && scanRecord.get(3) == 67 && scanRecord.get(4) == 3) {
            try {
                // This is the second accepted prefix: 0xFF, 102, 19, 67, 3. Its layout is 5..7 tag
                // ID, 8..10 group ID, 15..16 interval, 20..21 battery, 24 vibrate, 32 power,
                // 33..34 target, so it needs at least 35 bytes.
                tagId[0] = scanRecord.get(5);
                tagId[1] = scanRecord.get(6);
                tagId[2] = scanRecord.get(7);
                groupId[0] = scanRecord.get(8);
                groupId[1] = scanRecord.get(9);
                groupId[2] = scanRecord.get(10);
                String tagIdText = byte2hex(scanRecord.get(5)) + byte2hex(scanRecord.get(6)) + byte2hex(scanRecord.get(7));
                String groupIdText = byte2hex(scanRecord.get(8)) + byte2hex(scanRecord.get(9)) + byte2hex(scanRecord.get(10));
                // Same 0.625 ms unit and rounding up as the iBeacon interval.
                int interval_1MsAdv = Integer.parseInt((byte2hex(scanRecord.get(15)) + byte2hex(scanRecord.get(16))), 16);
                double spa1 = (double) interval_1MsAdv * 0.625;
                this.interval = (int) Math.ceil(spa1);
                // Stored one above the byte so it reads 1..13 like the power label, and the
                // progress is set from power − 1.
                power = Integer.parseInt(byte2hex(scanRecord.get(32)), 16) + 1;
                // Battery is low byte first here (21 before 20). Bytes 20 = 0x54 and 21 = 0x0B
                // give 0x0B54 = 2900 mV, which becomes 3.05 V after the same offset and cap.
                battery = (double) Integer.parseInt(byte2hex(scanRecord.get(21)) + byte2hex(scanRecord.get(20)), 16) / 1000;
                Double factor = 0.15;
                battery = battery + factor;
                Double maxVoltage = 3.15;
                if (battery > maxVoltage) {
                    battery = maxVoltage;
                }
                toudaivibrate = scanRecord.get(24);
                Log.e("toudaivibrate", byte2hex(toudaivibrate));
                toudaiTarget = Integer.parseInt(byte2hex(scanRecord.get(33)) + byte2hex(scanRecord.get(34)), 16);


                final TextView deviceInfo = (TextView) findViewById(R.id.beacon_data);
                deviceInfo.setText("Grp ID     : " + groupIdText + "\nDev ID     : " + tagIdText + "\nBattery    : " + String.format("%.2f", battery) + " v\nRF Power    : " + power + "\nADV Interval : " + interval + " ms");


                rbItoudai.setChecked(true);
                seekBar.setProgress(power - 1);
                // Same overriding order as the iBeacon mapping, so a later match replaces an
                // earlier one.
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
            final SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar);
            final SeekBar seekBar2 = (SeekBar) findViewById(R.id.seekBar2);

            @Override
            public void onClick(View v) {

                // Restores the bars from power and interval, which only the second record form
                // fills.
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
        // The settings icon opens the screen that matches the record form. With neither prefix it
        // gets no click listener.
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
        mGattServicesList.setOnItemClickListener(this.itemClickListener);
        mConnectionState = (TextView) findViewById(R.id.connection_state);
        mDataField = (TextView) findViewById(R.id.data_value);
        mConnectionState.setTextColor(Color.RED);

        getActionBar().setTitle(this.getResources().getString(R.string.profilecontrol_title));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // BIND_AUTO_CREATE creates BluetoothLeService if it is not running, and mServiceConnection
        // receives the connect and disconnect callbacks.
        bindService(new Intent(this, BluetoothLeService.class), mServiceConnection, BIND_AUTO_CREATE);


        button2 = (Button) findViewById(R.id.button2);
        button2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // These are the defaults: progress 7 shows power 8, and progress 19 is 1000 ms.
                // Both flags are set so these count as user changes.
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
                // Removes the bond for this address, then closes the screen.
                removeiToudaiBond(mDeviceAddress);
                Toast.makeText(DeviceControlActivity.this, "藍牙密碼解除完成", Toast.LENGTH_LONG).show();
                finish();
            }

        });


    }
}
