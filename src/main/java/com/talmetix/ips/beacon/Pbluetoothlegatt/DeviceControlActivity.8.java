package com.talmetix.ips.beacon.Pbluetoothlegatt;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.talmetix.ips.beacon.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

/**
 * Commands address the beacon by the identifiers of its current mode. When mode is 0xFF they use
 * tagId and groupId; when mode is 0x00 they use majorIdByte and minorIdByte.
 */
public class DeviceControlActivity extends Activity {
    private final static String TAG;
    private String grpNew;
    private String devNew;
    private String passwordNew;
    private boolean mConnected = false;
    private String mDeviceAddress;
    private byte[] tagId;
    private byte[] groupId;
    private byte[] majorIdByte, minorIdByte;
    private int mode;
    private SeekBar seekBar;
    private android.widget.Button Button;
    boolean ok;
    private String msString;
    private boolean seekbar11;
    private boolean seekbar12;

    /**
     * A command is sent only when the chosen mode differs from the current one. finish() runs in
     * every case, including an unchecked button or no change.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        switch (view.getId()) {
            case R.id.radio_mode_ibeacon:
                if (checked) {
                    if (mode != 0x00) {
                        Log.i(TAG, "change to ibeacon");
                        // Switching to iBeacon addresses the beacon by its tag and group IDs.
                        // Switching the other way, below, uses its major and minor IDs.
                        setiToudaiToiBeacon(tagId[0], tagId[1], tagId[2], groupId[0], groupId[1], groupId[2]);
                    }
                }
                break;
            case R.id.radio_mode_itoudai:
                if (checked) {
                    if (mode != 0xFF) {
                        Log.i(TAG, "change to itoudai");
                        setiBeaconToiToudai(majorIdByte[0], majorIdByte[1], minorIdByte[0], minorIdByte[1]);
                    }
                }
                break;
        }
        finish();
    }

    /**
     * Turns each pair of hex characters into one byte, high nibble first. For example, "1A2B"
     * gives {0x1A, 0x2B}. An odd-length string runs past the end at charAt(i + 1) and throws. A
     * non-hex character makes Character.digit return -1, and that value goes into the byte without
     * a check.
     */
    public static byte[] hexStringToByteArray(String s) {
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
        android.widget.Button serachButton = (android.widget.Button) textviewLayout.findViewById(R.id.button4);
        final android.widget.Button resetButton = (android.widget.Button) textviewLayout.findViewById(R.id.button5);
        final android.widget.Button resetButton1 = (android.widget.Button) textviewLayout.findViewById(R.id.button6);
        final android.widget.Button resetButton2 = (android.widget.Button) textviewLayout.findViewById(R.id.button7);

        grp.setText("1");
        dev.setText("1");
        try {
            serachButton.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Runs on ACTION_DOWN. Returning false lets the button go on to handle the
                        // click normally. The try around these registrations does not cover
                        // exceptions thrown later inside the callbacks.
                        int p = Integer.valueOf(dev.getText().toString());
                        p = p + 1;
                        devNew = String.valueOf(p);
                        dev.setText(devNew);
                    }
                    return false;
                }
            });
            resetButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        int p = Integer.valueOf(dev.getText().toString());
                        p = p - 1;
                        // Decrementing stops at 1, so the buttons never produce zero or a negative
                        // number. Incrementing has no upper bound.
                        if (p > 0) {
                            devNew = String.valueOf(p);
                            dev.setText(devNew);
                        }

                    } catch (Exception e) {

                    }

                }
            });

            resetButton1.setOnClickListener(new View.OnClickListener() {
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

            resetButton2.setOnClickListener(new View.OnClickListener() {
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

        // The fields start as "1", so they start red. Only text that is exactly six characters
        // long turns green.
        if (grp.getText().toString().length() != 6) {
            grp.setTextColor(0xffff0000);
        } else {
            grp.setTextColor(0xff00ff00);
        }

        if (dev.getText().toString().length() != 6) {
            dev.setTextColor(0xffff0000);
        } else {
            dev.setTextColor(0xff00ff00);
        }

        // Setting the text from the +/- buttons also fires this watcher. Blank text leaves both
        // the colour and grpNew unchanged. A six-character edit overwrites grpNew, which is what
        // setToudaiConfigur sends.
        grp.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                if (filterLongEnough()) {
                    if (grp.getText().length() != 6) {
                        grp.setTextColor(0xffff0000);
                    } else {
                        grp.setTextColor(0xff00ff00);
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
                        dev.setTextColor(0xffff0000);
                    } else {
                        dev.setTextColor(0xff00ff00);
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
                        // Checks the visible text, not grpNew or devNew. The write happens only
                        // when both fields are six characters long and the device is connected.
                        if (grp.getText().length() != 6) {
                            Toast toast =
                                    Toast.makeText(DeviceControlActivity.this, R.string.itoudai_groupid_failed,
                                            Toast.LENGTH_SHORT);
                            // Appends the failure icon after the toast's message view, which is
                            // cast to a LinearLayout.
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

                            // The ID write is attempted only while mConnected is true. Otherwise a
                            // red toast is shown and the dialog closes without changes.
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

    /**
     * Sends grpNew as the major bytes and devNew as the minor bytes. Each must be exactly six hex
     * characters, which gives three bytes; shorter input leaves the arrays too small for index 2.
     * Note that in setRFTagID the minor bytes come before the major bytes.
     */
    private void setToudaiConfigur() {
        byte[] major =
                hexStringToByteArray(grpNew);
        byte[] minor =
                hexStringToByteArray(devNew);
        try {
            // Blocks the calling UI thread for 150 ms before the write.
            Thread.sleep(150);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        setRFTagID(tagId[0], tagId[1], tagId[2], groupId[0],
                groupId[1], groupId[2], minor[0], minor[1],
                minor[2], major[0], major[1], major[2]);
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
                // passwordNew is updated only while the text is non-blank and at most six
                // characters long. Longer text turns red and keeps the last accepted value.
                if (filterLongEnough()) {
                    if (password.getText().toString().length() > 6) {
                        password.setTextColor(0xffff0000);
                    } else {
                        password.setTextColor(0xff00ff00);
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
                        // or a passwordNew that was never set, makes parseInt throw.
                        int passwordShort = Integer.parseInt(passwordNew);
                        ByteBuffer b = ByteBuffer.allocate(4);
                        b.putInt(passwordShort);
                        byte[] result = b.array();

                        // When mode is neither 0xFF nor 0x00, no password is written, but the bond
                        // is still removed and the activity still finishes.
                        if (mode == 0xFF) {
                            setiToudaiPassword(tagId[0], tagId[1], tagId[2], groupId[0], groupId[1], groupId[2], result[1], result[2], result[3]);
                        } else if (mode == 0x00) {
                            setiBeaconPassword(majorIdByte[0], majorIdByte[1], minorIdByte[0], minorIdByte[1], result[1], result[2], result[3]);
                        }
                        try {
                            Thread.sleep(150);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        // Drops the pairing after the password write. The hidden removeBond method
                        // is called through reflection, and any failure is only logged.
                        removeiToudaiBond(mDeviceAddress);
                        // finish() only schedules the close, so the toast below still shows.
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

    /**
     * Looks up the device by mDeviceAddress.
     */
    private void removeiToudaiBond(String Address) {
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
                        // seekbar11 selects the RF power write and seekbar12 selects the
                        // advertising period write; both may be set. If neither is set, nothing is
                        // sent, but the activity still finishes.
                        if (mode == 0xFF) {
                            if ((seekbar11 == true) && (seekbar12 == false)) {
                                // The seek bar progress is cast to a byte, so values from 128 to
                                // 255 arrive as negative Java bytes with the same bit pattern.
                                setiToudaiRFPower(tagId[0], tagId[1], tagId[2], groupId[0], groupId[1], groupId[2], (byte) seekBar.getProgress());
                                Toast toast = Toast.makeText(DeviceControlActivity.this, "訊號強度設定完成", Toast.LENGTH_SHORT);
                                LinearLayout toastview = (LinearLayout) toast.getView();
                                ImageView img = new ImageView(DeviceControlActivity.this);
                                img.setImageResource(R.drawable.go);
                                toastview.addView(img);
                                toast.setView(toastview);
                                toast.show();
                            } else if ((seekbar11 == false) && (seekbar12 == true)) {
                                // msString must hold a decimal integer, or Integer.valueOf throws.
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
                                // Blocks the UI thread for 150 ms between the two writes. The
                                // iBeacon branch below sends its two writes back to back.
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
                        } else if (mode == 0x00) {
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
}
