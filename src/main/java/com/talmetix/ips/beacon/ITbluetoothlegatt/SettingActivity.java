/*
 * Settings screen with four groups of controls: records kept on a remote server, profiles kept
 * locally, NFC tag reading and writing, and on/off toggles. Server records are sent and read as
 * form-encoded HTTP requests on worker threads, and every UI change goes back through
 * runOnUiThread. getCloudData fills dataArray, and the list-dialog listeners later parse that
 * array by the index the user picks. Profiles live both in the shared
 * WelcomeMainActivity.PROFILELIST and in the SQLite profile service, and the fields shown for them
 * depend on DeviceScanActivity.userType. For NFC, onResume enables foreground dispatch, showing a
 * dialog sets the read or write mode, onNewIntent acts on that mode, and onPause turns dispatch
 * off.
 */
package com.talmetix.ips.beacon.ITbluetoothlegatt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.talmetix.ips.beacon.Main.WelcomeMainActivity;
import com.talmetix.ips.beacon.R;
import com.talmetix.ips.beacon.SQLite.DBProfile;
import com.talmetix.ips.beacon.Tool.TextLengthWatcher;
import com.talmetix.ips.beacon.bluetoothlegatt.Device;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SettingActivity extends Activity {

    /**
     * Log tag for the Log.d calls in caught-exception paths; the NFC helpers log under their own
     * method names instead.
     */
    private static final String Tag = "SettingActivity";
    /**
     * Buttons for the server-side records: add opens the AddData form, while delete and modify
     * each fetch the record list through getCloudData on a new thread.
     */
    private Button add, delete, modify;

    /**
     * Current type and child picked in the record form. TypeAdapter.getView and
     * ChildAdapter.getView set them when they draw the highlighted row. The submit threads read
     * them. They are reset to null before each form opens and in the finally block after each
     * upload.
     */
    private String adddata_selectTypeString, adddata_selectChildString;

    /**
     * Values for NFC_TAB_STATUS. onNewIntent reads a tag's text in READ mode and writes the
     * dialog's text in WRITE mode; in UNKNOW mode, or any other value, the switch matches no case
     * and the tag is ignored.
     */
    private static final int NFC_TAB_UNKNOW = -1;
    private static final int NFC_TAB_READ = 0;
    private static final int NFC_TAB_WRITE = 1;
    /**
     * Static, so every instance of this activity shares one mode. The read and write dialogs' show
     * listeners set it, and dismissing the write dialog sets it back to UNKNOW.
     */
    private static int NFC_TAB_STATUS = NFC_TAB_UNKNOW;

    /**
     * Checkbox whose state is copied to WelcomeMainActivity.isbackground and kept on disk as the
     * absence or presence of the background.xml marker file.
     */
    private CheckBox background;
    /**
     * Checkboxes copied into the static WelcomeMainActivity.iToudaiclassification and
     * iBeaconclassification flags.
     */
    private CheckBox isiToudai, isiBeacon;

    /**
     * Buttons for the local profiles held in WelcomeMainActivity.PROFILELIST and stored through
     * WelcomeMainActivity.sqLiteProfileSettingService.
     */
    private Button profile_add, profile_delete, profile_modify;

    /**
     * NFC buttons; each checks the adapter and the NFC setting before opening its dialog.
     */
    private Button nfc_read, nfc_write;

    /**
     * Text field inside the write dialog. It is looked up when that dialog shows, so it stays null
     * until the dialog has been shown once, and onNewIntent skips writing while it is null.
     */
    private EditText writetext;

    /**
     * Built once in onCreate and reused; showing one of them is what switches NFC_TAB_STATUS.
     */
    private AlertDialog readDialog, writeDialog;

    /**
     * Obtained once in onCreate. The NFC buttons, onResume and onPause all test it for null, and
     * for isEnabled, before using it.
     */
    private NfcAdapter nfcAdapter;

    /**
     * Start hour and minute for the next time picker, set by showTimePickerDialog from the field's
     * "HH:mm" text or from the current time.
     */
    private int mHour,mMinute;

    /**
     * Display strings for the last fetched server records, one per record with each labelled field
     * on its own line. ModifyListener and DeleteListener split an entry back into fields by the
     * index the list dialog reports.
     */
    private String[] dataArray;

    /**
     * Info icons; each opens getInfoDailog with a title and an explanation for one settings
     * section.
     */
    private ImageView ins_background,ins_devicecontrol,ins_profilecontrol,ins_nfc;

    /**
     * Binds the views, then wires each group in turn: info icons, the NFC adapter and its two
     * dialogs, the record buttons, the background toggle, the profile buttons, the NFC buttons and
     * the two classification toggles. Each toggle gets its saved state before its listener is
     * attached, so restoring the state does not count as a user change.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#984B4B")));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        isiToudai = (CheckBox) findViewById(R.id.isitoudai);
        isiBeacon = (CheckBox) findViewById(R.id.isibeacon);
        // Marker file in app storage. Its absence means background mode is on, and the checkbox
        // below creates or deletes it so the choice survives restarts.
        final File backgroundfile = new File(getFilesDir().toString() + "/background.xml");

        // Must run before any listener is attached below, since it assigns every button, checkbox
        // and icon field those listeners use.
        findviewbyID();
        ins_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows an info dialog; the title is the isbackground string as it is.
                getInfoDailog(getResources().getString(R.string.isbackground),
                        getResources().getString(R.string.ins_background));
            }
        });
        ins_devicecontrol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title drops the last character of the devicecontrol string, so that string
                // must not be empty. The profile and NFC icons below trim their titles the same
                // way.
                getInfoDailog(getResources().getString(R.string.devicecontrol).substring(0,getResources().getString(R.string.devicecontrol).length()-1),
                        getResources().getString(R.string.ins_devicecontrol));
            }
        });
        ins_profilecontrol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getInfoDailog(getResources().getString(R.string.profilecontrol).substring(0,getResources().getString(R.string.profilecontrol).length()-1),
                        getResources().getString(R.string.ins_profilecontrol));
            }
        });
        ins_nfc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getInfoDailog(getResources().getString(R.string.nfccontrol).substring(0,getResources().getString(R.string.nfccontrol).length()-1),
                        getResources().getString(R.string.ins_nfccontrol));
            }
        });

        // Default NFC adapter, null when the device has no NFC
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // Creating Views for dialog boxes
        final View view = LayoutInflater.from(this).inflate(
                R.layout.nfc_tab_read_before, null);
        // Kept in a final local so the write dialog's show listener can find the text field inside
        // it each time it opens.
        final View nfc_write_view = LayoutInflater.from(this).inflate(
                R.layout.nfc_tab_write, null);
        // Creating dialog boxes
        readDialog = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.nfc_read)).setView(view).create();
        // The write dialog shares the NFC mode switch with the read dialog but also needs the
        // dismiss listener set below.
        writeDialog = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.nfc_write)).setView(nfc_write_view).create();
        // Show dialog listeners
        readDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Checked inside the show callback. When the dialog is showing, read mode is set
                // so the next tag intent is read rather than written.
                if (readDialog.isShowing()) {
                    NFC_TAB_STATUS = NFC_TAB_READ;
                } else {
                    NFC_TAB_STATUS = NFC_TAB_UNKNOW;
                }
            }
        });
        // Each show switches to write mode, looks up the text field again and clears it, so every
        // write session starts with empty text.
        writeDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (writeDialog.isShowing()) {
                    NFC_TAB_STATUS = NFC_TAB_WRITE;
                    writetext = (EditText) nfc_write_view.findViewById(R.id.nfc_writetext);
                    writetext.setText("");
                } else {
                    NFC_TAB_STATUS = NFC_TAB_UNKNOW;
                }
            }
        });
        // Going back to UNKNOW on dismiss stops tags scanned afterward from being written with
        // stale text.
        writeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                NFC_TAB_STATUS = NFC_TAB_UNKNOW;
            }
        });

        // view_delay blocks repeat taps for one second. AddData only builds the form on the UI
        // thread; its upload runs later on a worker thread.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view_delay(add);
                AddData();
            }
        });

        // getCloudData does blocking network reads, so it runs on a new thread; true makes the
        // list dialog it opens use DeleteListener.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view_delay(delete);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getCloudData(true);
                    }
                }).start();
            }
        });

        // false makes the list dialog opened by getCloudData use ModifyListener.
        modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view_delay(modify);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getCloudData(false);
                    }
                }).start();
            }
        });

        // Set before the listener is attached, so restoring the saved state does not create or
        // delete the marker file.
        background.setChecked(!backgroundfile.exists());
        // Checked means background on: the static flag becomes true and the marker file is
        // removed. Unchecked sets the flag false and creates the file. A failed createNewFile is
        // only logged, and the choice then would not survive a restart.
        background.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                view_delay(background);
                if (background.isChecked() == true) {
                    WelcomeMainActivity.isbackground = true;
                    backgroundfile.delete();
                } else {
                    WelcomeMainActivity.isbackground = false;
                    try {
                        backgroundfile.createNewFile();
                    } catch (IOException e) {
                        Log.d(Tag,e.getMessage());
                    }
                }
            }
        });

        // Builds a new profile form on every click. Under user type 2 the group id, tag id and
        // password parts are hidden, leaving name, timer, power and advertising fields. Any other
        // type sees name, group id, tag id and password instead.
        profile_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view_delay(profile_add);
                final View addView = LayoutInflater.from(SettingActivity.this).inflate(R.layout.profile_add_layout, null);
                final SeekBar advset_select = (SeekBar)addView.findViewById(R.id.profile_advset);
                final TextView starttime = (TextView)addView.findViewById(R.id.profile_add_starttime);
                final TextView endtime = (TextView)addView.findViewById(R.id.profile_add_endtime);
                final EditText name = (EditText)addView.findViewById(R.id.profile_add_name);
                final EditText advon = (EditText)addView.findViewById(R.id.profile_add_advon);
                final EditText group_id = (EditText)addView.findViewById(R.id.group_id);
                final EditText tag_id = (EditText)addView.findViewById(R.id.tag_id);
                final EditText tag_password = (EditText)addView.findViewById(R.id.tag_password);
                //判斷使用者更改timer
                if(DeviceScanActivity.userType == 2) {
                    //隱藏使用者不可編輯ui
                    group_id.setVisibility(View.GONE);
                    tag_id.setVisibility(View.GONE);
                    tag_password.setVisibility(View.GONE);
                    addView.findViewById(R.id.group_id_title).setVisibility(View.GONE);
                    addView.findViewById(R.id.tag_id_title).setVisibility(View.GONE);
                    addView.findViewById(R.id.tag_password_title).setVisibility(View.GONE);
                    addView.findViewById(R.id.tag_id_title_bar).setVisibility(View.GONE);
                    addView.findViewById(R.id.group_id_title_layout).setVisibility(View.GONE);
                }else{
                    // For user types other than 2, every timer, power and advertising section and
                    // its title and divider lines are hidden.
                    addView.findViewById(R.id.profile_add_layout_timer_start).setVisibility(View.GONE);
                    addView.findViewById(R.id.profile_add_layout_timer_end).setVisibility(View.GONE);
                    addView.findViewById(R.id.profile_add_layout_power).setVisibility(View.GONE);
                    addView.findViewById(R.id.profile_add_layout_adv).setVisibility(View.GONE);
                    addView.findViewById(R.id.profile_add_layout_timer_title).setVisibility(View.GONE);
                    addView.findViewById(R.id.profile_add_timer_line).setVisibility(View.GONE);
                    addView.findViewById(R.id.profile_add_layout_power_title).setVisibility(View.GONE);
                    addView.findViewById(R.id.profile_add_layout_last_line).setVisibility(View.GONE);
                }
                // The label starts at "1" in plain blue. The listener below gives progress 0
                // nearly the same color, red 8 and blue 236, and always shows progress plus one.
                final TextView advlabel = (TextView)addView.findViewById(R.id.profile_advlabel);
                advlabel.setText("1");
                advlabel.setTextColor(Color.BLUE);

                ImageSpan imageSpan = new ImageSpan(SettingActivity.this,R.drawable.normal);
                SpannableString spanString = new SpannableString(getResources().getString(R.string.profile_normal_period));                spanString.setSpan(imageSpan,spanString.length()-2,spanString.length()-1, 0);
                ImageSpan imageSpan2 = new ImageSpan(SettingActivity.this,R.drawable.sleep);
                spanString = new SpannableString(getResources().getString(R.string.profile_sleep_period));
                spanString.setSpan(imageSpan2,spanString.length()-2,spanString.length()-1, 0);

                advset_select.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        // The color moves from blue toward red as progress rises, and green stays
                        // 0. For i=0, red is 8 and blue 236; for i=6, both are 122. The masks keep
                        // only the low byte of each channel, and the alpha byte is set to 0xFF.
                        int red = 255 - ((13 - i) * 19);
                        int blue = 255 - ((i+1) * 19);
                        advlabel.setText(String.valueOf(i+1));
                        advlabel.setTextColor(0xFF << 24 | ((red << 16) & 0xFF0000) | (blue & 0xFF));

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                // The advon field gets a TextLengthWatcher built with 7 and the name field one
                // built with 10; a separate instance is created for the second field.
                TextLengthWatcher lengthwatcher = new TextLengthWatcher(7);
                advon.addTextChangedListener(lengthwatcher);
                lengthwatcher = new TextLengthWatcher(10);
                name.addTextChangedListener(lengthwatcher);

                // The start and end buttons each open the time picker on their own text view,
                // which receives the zero-padded "HH:mm" text that the save code later splits on
                // the colon.
                Button starttimesettimebtn = (Button)addView.findViewById(R.id.profile_add_starttime_settimebtn);
                starttimesettimebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTimePickerDialog(starttime);
                    }
                });
                Button endtimesettimebtn = (Button)addView.findViewById(R.id.profile_add_endtime_settimebtn);
                endtimesettimebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTimePickerDialog(endtime);
                    }
                });
                // AlertDialog buttons dismiss the dialog after their handler runs. A failed check
                // here therefore shows its toast and closes the form, and the user must open it
                // again and re-enter the values.
                new AlertDialog.Builder(SettingActivity.this)
                        .setTitle(R.string.add)
                        .setView(addView)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, final int i) {
                                // Under user type 2 the checks run in a fixed order starting with
                                // the name. The first failing one shows its toast, and nothing is
                                // stored.
                                if(DeviceScanActivity.userType == 2){
                                    if(name.getText().length() == 0) {
                                        Toast toast = Toast.makeText(SettingActivity.this, R.string.profile_name_empty, Toast.LENGTH_SHORT);
                                        // Result toasts in this class add a status image to the
                                        // toast's own layout: the no image marks a failed check
                                        // and the go image marks success.
                                        LinearLayout toastLayout = (LinearLayout) toast.getView();
                                        ImageView imageCodeProject = new ImageView(SettingActivity.this);

                                        TextView tv = new TextView(SettingActivity.this);
                                        tv.setText(R.string.profile_name_empty);
                                        imageCodeProject.setImageResource(R.drawable.no);
                                        toastLayout.addView(imageCodeProject);
                                        toast.setView(toastLayout);
                                        toast.show();
                                    }else if(!"".equals(starttime.getText())  && !"".equals(endtime.getText())){

                                        if(advon.getText().length() == 0){
                                            Toast.makeText(SettingActivity.this,getResources().getString(R.string.profile_advon_empty),
                                                    Toast.LENGTH_SHORT).show();
                                            Toast toast = Toast.makeText(SettingActivity.this, R.string.profile_advon_empty, Toast.LENGTH_SHORT);
                                            LinearLayout toastLayout = (LinearLayout) toast.getView();
                                            ImageView imageCodeProject = new ImageView(SettingActivity.this);

                                            TextView tv = new TextView(SettingActivity.this);
                                            tv.setText(R.string.profile_advon_empty);
                                            imageCodeProject.setImageResource(R.drawable.no);
                                            toastLayout.addView(imageCodeProject);
                                            toast.setView(toastLayout);
                                            toast.show();
                                        }else if(group_id.getVisibility() == View.VISIBLE && group_id.getText().length()==0){
                                            Toast toast = Toast.makeText(SettingActivity.this, R.string.profile_groupid_empty, Toast.LENGTH_SHORT);
                                            LinearLayout toastLayout = (LinearLayout) toast.getView();
                                            ImageView imageCodeProject = new ImageView(SettingActivity.this);

                                            TextView tv = new TextView(SettingActivity.this);
                                            tv.setText(R.string.profile_groupid_empty);
                                            imageCodeProject.setImageResource(R.drawable.no);
                                            toastLayout.addView(imageCodeProject);
                                            toast.setView(toastLayout);
                                            toast.show();
                                        }else if(tag_id.getVisibility() == View.VISIBLE && tag_id.getText().length() == 0){
                                            Toast.makeText(SettingActivity.this,getResources().getString(R.string.profile_tagid_empty),
                                                    Toast.LENGTH_SHORT).show();
                                            Toast toast = Toast.makeText(SettingActivity.this, R.string.profile_groupid_empty, Toast.LENGTH_SHORT);
                                            LinearLayout toastLayout = (LinearLayout) toast.getView();
                                            ImageView imageCodeProject = new ImageView(SettingActivity.this);

                                            TextView tv = new TextView(SettingActivity.this);
                                            tv.setText(R.string.profile_groupid_empty);
                                            imageCodeProject.setImageResource(R.drawable.no);
                                            toastLayout.addView(imageCodeProject);
                                            toast.setView(toastLayout);
                                            toast.show();
                                        }else{
                                            // Parsing the times checks that they are valid "HH:mm" values
                                            String[] split =  starttime.getText().toString().split(":");
                                            // A time text without a colon makes split[1] throw
                                            // ArrayIndexOutOfBoundsException, and a non-numeric
                                            // part makes Integer.valueOf throw
                                            // NumberFormatException; this handler catches neither.
                                            int starthour = Integer.valueOf(split[0]),startminute = Integer.valueOf(split[1]);
                                            split =  endtime.getText().toString().split(":");
                                            int endhour = Integer.valueOf(split[0]),endminute = Integer.valueOf(split[1]);

                                            // Built from the form and stored in memory and then in
                                            // SQLite. advset is the zero-based progress, so a
                                            // label showing "1" is stored as "0". Group and tag id
                                            // are stored even though they are hidden for this
                                            // type.
                                            DBProfile profile = new DBProfile(name.getText().toString());
                                            profile.setGroupid((group_id.getText()!=null)?group_id.getText().toString():"");
                                            profile.setTagid((tag_id.getText()!=null)?tag_id.getText().toString():"");
                                            profile.setStarttime(starttime.getText().toString());
                                            profile.setEndtime(endtime.getText().toString());
                                            profile.setAdvon(advon.getText().toString());
                                            profile.setAdvset(String.valueOf(advset_select.getProgress()));

                                            WelcomeMainActivity.PROFILELIST.add(profile);
                                            WelcomeMainActivity.sqLiteProfileSettingService.insert(profile);
                                            Toast toast = Toast.makeText(SettingActivity.this, R.string.addfinish, Toast.LENGTH_SHORT);
                                            LinearLayout toastLayout = (LinearLayout) toast.getView();
                                            ImageView imageCodeProject = new ImageView(SettingActivity.this);

                                            TextView tv = new TextView(SettingActivity.this);
                                            tv.setText(R.string.addfinish);
                                            imageCodeProject.setImageResource(R.drawable.go);
                                            toastLayout.addView(imageCodeProject);
                                            toast.setView(toastLayout);
                                            toast.show();

                                        }
                                    }else{

                                        Toast toast = Toast.makeText(SettingActivity.this, R.string.profile_settimer_empty, Toast.LENGTH_SHORT);
                                        LinearLayout toastLayout = (LinearLayout) toast.getView();
                                        ImageView imageCodeProject = new ImageView(SettingActivity.this);

                                        TextView tv = new TextView(SettingActivity.this);
                                        tv.setText(R.string.profile_settimer_empty);
                                        imageCodeProject.setImageResource(R.drawable.no);
                                        toastLayout.addView(imageCodeProject);
                                        toast.setView(toastLayout);
                                        toast.show();

                                    }
                                }else{
                                    // For other user types, name, password, group id and tag id
                                    // are all required. The profile stored here carries no timer,
                                    // power or advertising values.
                                    if(name.getText().length() == 0){

                                        Toast toast = Toast.makeText(SettingActivity.this, R.string.profile_name_empty, Toast.LENGTH_SHORT);
                                        LinearLayout toastLayout = (LinearLayout) toast.getView();
                                        ImageView imageCodeProject = new ImageView(SettingActivity.this);

                                        TextView tv = new TextView(SettingActivity.this);
                                        tv.setText(R.string.profile_name_empty);
                                        imageCodeProject.setImageResource(R.drawable.no);
                                        toastLayout.addView(imageCodeProject);
                                        toast.setView(toastLayout);
                                        toast.show();
                                    }else if(tag_password.getText().length() == 0){
                                        Toast toast = Toast.makeText(SettingActivity.this, R.string.profile_password_empty, Toast.LENGTH_SHORT);
                                        LinearLayout toastLayout = (LinearLayout) toast.getView();
                                        ImageView imageCodeProject = new ImageView(SettingActivity.this);

                                        TextView tv = new TextView(SettingActivity.this);
                                        tv.setText(R.string.profile_password_empty);
                                        imageCodeProject.setImageResource(R.drawable.no);
                                        toastLayout.addView(imageCodeProject);
                                        toast.setView(toastLayout);
                                        toast.show();
                                    }else if(group_id.getVisibility() == View.VISIBLE && group_id.getText().length()==0){

                                        Toast toast = Toast.makeText(SettingActivity.this, R.string.profile_groupid_empty, Toast.LENGTH_SHORT);
                                        LinearLayout toastLayout = (LinearLayout) toast.getView();
                                        ImageView imageCodeProject = new ImageView(SettingActivity.this);

                                        TextView tv = new TextView(SettingActivity.this);
                                        tv.setText(R.string.profile_groupid_empty);
                                        imageCodeProject.setImageResource(R.drawable.no);
                                        toastLayout.addView(imageCodeProject);
                                        toast.setView(toastLayout);
                                        toast.show();
                                    }else if(tag_id.getVisibility() == View.VISIBLE && tag_id.getText().length() == 0){

                                        Toast toast = Toast.makeText(SettingActivity.this, R.string.profile_tagid_empty, Toast.LENGTH_SHORT);
                                        LinearLayout toastLayout = (LinearLayout) toast.getView();
                                        ImageView imageCodeProject = new ImageView(SettingActivity.this);

                                        TextView tv = new TextView(SettingActivity.this);
                                        tv.setText(R.string.profile_tagid_empty);
                                        imageCodeProject.setImageResource(R.drawable.no);
                                        toastLayout.addView(imageCodeProject);
                                        toast.setView(toastLayout);
                                        toast.show();
                                    }else{
                                        // The password is the extra field stored for these user
                                        // types; the time and advertising setters are not called,
                                        // so those values stay at whatever DBProfile starts with.
                                        DBProfile profile = new DBProfile(name.getText().toString());
                                        profile.setGroupid((group_id.getText()!=null)?group_id.getText().toString():"");
                                        profile.setTagid((tag_id.getText()!=null)?tag_id.getText().toString():"");
                                        profile.setPassword(tag_password.getText().toString());

                                        WelcomeMainActivity.PROFILELIST.add(profile);
                                        WelcomeMainActivity.sqLiteProfileSettingService.insert(profile);
                                        Toast toast = Toast.makeText(SettingActivity.this, R.string.addfinish, Toast.LENGTH_SHORT);
                                        LinearLayout toastLayout = (LinearLayout) toast.getView();
                                        ImageView imageCodeProject = new ImageView(SettingActivity.this);

                                        TextView tv = new TextView(SettingActivity.this);
                                        tv.setText(R.string.addfinish);
                                        imageCodeProject.setImageResource(R.drawable.go);
                                        toastLayout.addView(imageCodeProject);
                                        toast.setView(toastLayout);
                                        toast.show();
                                    }
                                }
                            }
                        })
                        .show();
            }
        });

        // The delete list shows PROFILELIST through ProfileListAdapter. Because the adapter reads
        // that same list object in order, a row position is also the list index.
        profile_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view_delay(profile_delete);
                View listView = LayoutInflater.from(SettingActivity.this).inflate(R.layout.profile_list, null);
                final ListView profile_listView = (ListView)listView.findViewById(R.id.profile_list);
                final ProfileListAdapter profileListAdapter = new ProfileListAdapter();
                profile_listView.setAdapter(profileListAdapter);
                profile_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Taken by position from the shared list, which matches the row order the
                        // adapter draws.
                        final DBProfile profile = WelcomeMainActivity.PROFILELIST.get(i);
                        new AlertDialog.Builder(SettingActivity.this)
                                .setTitle(getResources().getString(R.string.profile_delete))
                                .setMessage(getResources().getString(R.string.profile_delete_message_1) + profile.getName() + getResources().getString(R.string.profile_delete_message_2))
                                .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    // The negative slot carries the OK label and performs the
                                    // delete; the positive slot carries the Cancel label and does
                                    // nothing.
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Removes the profile from memory and deletes its SQLite
                                        // row by database id. Setting the adapter again afterward
                                        // makes the list redraw with the current contents.
                                        WelcomeMainActivity.PROFILELIST.remove(profile);
                                        WelcomeMainActivity.sqLiteProfileSettingService.delete(profile.getId());
                                        profileListAdapter.removeProfile(profile);
                                        profile_listView.setAdapter(profileListAdapter);
                                        Toast toast = Toast.makeText(SettingActivity.this, R.string.deletefinish, Toast.LENGTH_SHORT);
                                        LinearLayout toastLayout = (LinearLayout) toast.getView();
                                        ImageView imageCodeProject = new ImageView(SettingActivity.this);

                                        TextView tv = new TextView(SettingActivity.this);
                                        tv.setText(R.string.deletefinish);
                                        imageCodeProject.setImageResource(R.drawable.go);
                                        toastLayout.addView(imageCodeProject);
                                        toast.setView(toastLayout);
                                        toast.show();
                                    }
                                })
                                .setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                })
                                .show();
                    }
                });
                // Outer dialog holding the profile list; picking a row opens the confirmation
                // dialog above it.
                new AlertDialog.Builder(SettingActivity.this)
                        .setTitle(getResources().getString(R.string.profile_delete))
                        .setView(listView)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .show();
            }
        });
        // Opens the same form layout as the add button, filled from the picked profile. The user
        // type decides the visible fields just as it does when adding.
        profile_modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view_delay(profile_modify);
                View listView = LayoutInflater.from(SettingActivity.this).inflate(R.layout.profile_list, null);
                ListView profile_listView = (ListView)listView.findViewById(R.id.profile_list);
                profile_listView.setAdapter(new ProfileListAdapter());
                profile_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Any exception while filling the form, such as a stored advset that
                        // Integer.valueOf cannot parse, is caught here. A fixed toast appears
                        // instead of the edit dialog.
                        try{
                            final DBProfile dbProfile = WelcomeMainActivity.PROFILELIST.get(i);
                            final View addView = LayoutInflater.from(SettingActivity.this).inflate(R.layout.profile_add_layout, null);
                            final SeekBar advset_select = (SeekBar)addView.findViewById(R.id.profile_advset);
                            final TextView starttime = (TextView)addView.findViewById(R.id.profile_add_starttime);
                            final TextView endtime = (TextView)addView.findViewById(R.id.profile_add_endtime);
                            final TextView advlabel = (TextView)addView.findViewById(R.id.profile_advlabel);
                            final EditText name = (EditText)addView.findViewById(R.id.profile_add_name);
                            final EditText advon = (EditText)addView.findViewById(R.id.profile_add_advon);
                            final EditText group_id = (EditText)addView.findViewById(R.id.group_id);
                            final EditText tag_id = (EditText)addView.findViewById(R.id.tag_id);
                            final EditText tag_password = (EditText)addView.findViewById(R.id.tag_password);

                            if(DeviceScanActivity.userType == 2){
                                group_id.setVisibility(View.GONE);
                                tag_id.setVisibility(View.GONE);
                                tag_password.setVisibility(View.GONE);
                                addView.findViewById(R.id.group_id_title).setVisibility(View.GONE);
                                addView.findViewById(R.id.tag_id_title).setVisibility(View.GONE);
                                addView.findViewById(R.id.tag_password_title).setVisibility(View.GONE);
                                addView.findViewById(R.id.tag_id_title_bar).setVisibility(View.GONE);
                                addView.findViewById(R.id.group_id_title_layout).setVisibility(View.GONE);
                                // The bar, label and color are restored from the stored zero-based
                                // advset. A stored "4" sets progress 4 and label "5", with red
                                // 255-9*19=84 and blue 255-5*19=160.
                                advset_select.setProgress(Integer.valueOf(dbProfile.getAdvset()));
                                starttime.setText(dbProfile.getStarttime());
                                endtime.setText(dbProfile.getEndtime());
                                advlabel.setText(String.valueOf(Integer.valueOf(dbProfile.getAdvset())+1));
                                int red = 255 - ((13 - Integer.valueOf(dbProfile.getAdvset())) * 19);
                                int blue = 255 - ((Integer.valueOf(dbProfile.getAdvset())+1) * 19);
                                advlabel.setTextColor(0xFF << 24 | ((red << 16) & 0xFF0000) | (blue & 0xFF));
                                name.setText(dbProfile.getName());
                                advon.setText(dbProfile.getAdvon());
                                // Same color mapping as the add form, so the label keeps following
                                // the bar while the user edits.
                                advset_select.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                    @Override
                                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                                        int red = 255 - ((13 - i) * 19);
                                        int blue = 255 - ((i+1) * 19);
                                        advlabel.setText(String.valueOf(i+1));
                                        advlabel.setTextColor(0xFF << 24 | ((red << 16) & 0xFF0000) | (blue & 0xFF));
                                    }

                                    @Override
                                    public void onStartTrackingTouch(SeekBar seekBar) {

                                    }

                                    @Override
                                    public void onStopTrackingTouch(SeekBar seekBar) {

                                    }
                                });
                                // Same limits as the add form: a TextLengthWatcher built with 7 on
                                // advon and one built with 10 on name.
                                TextLengthWatcher lengthwatcher = new TextLengthWatcher(7);
                                advon.addTextChangedListener(lengthwatcher);
                                lengthwatcher = new TextLengthWatcher(10);
                                name.addTextChangedListener(lengthwatcher);
                                Button starttimesettimebtn = (Button)addView.findViewById(R.id.profile_add_starttime_settimebtn);
                                starttimesettimebtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showTimePickerDialog(starttime);
                                    }
                                });
                                Button endtimesettimebtn = (Button)addView.findViewById(R.id.profile_add_endtime_settimebtn);
                                endtimesettimebtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showTimePickerDialog(endtime);
                                    }
                                });
                            }else{
                                addView.findViewById(R.id.profile_add_layout_timer_start).setVisibility(View.GONE);
                                addView.findViewById(R.id.profile_add_layout_timer_end).setVisibility(View.GONE);
                                addView.findViewById(R.id.profile_add_layout_power).setVisibility(View.GONE);
                                addView.findViewById(R.id.profile_add_layout_adv).setVisibility(View.GONE);
                                addView.findViewById(R.id.profile_add_layout_timer_title).setVisibility(View.GONE);
                                addView.findViewById(R.id.profile_add_timer_line).setVisibility(View.GONE);
                                addView.findViewById(R.id.profile_add_layout_power_title).setVisibility(View.GONE);
                                addView.findViewById(R.id.profile_add_layout_last_line).setVisibility(View.GONE);

                                // Other user types see name, group id, tag id and password filled
                                // in from the stored profile.
                                name.setText(dbProfile.getName());
                                group_id.setText(dbProfile.getGroupid());
                                tag_id.setText(dbProfile.getTagid());
                                tag_password.setText(dbProfile.getPassword());
                            }

                            // Positive button validates and saves; as in the add form, a failed
                            // check closes the dialog after its toast.
                            new AlertDialog.Builder(SettingActivity.this)
                                    .setTitle(R.string.modify)
                                    .setView(addView)
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                            // Under user type 2 both times are split and parsed
                                            // before any other check, so a missing colon or
                                            // non-numeric part throws from this click handler. The
                                            // try around the item click only covers building the
                                            // dialog.
                                            if(DeviceScanActivity.userType == 2){
                                                //Start time
                                                String[] split =  starttime.getText().toString().split(":");
                                                int starthour = Integer.valueOf(split[0]),startminute = Integer.valueOf(split[1]);
                                                split =  endtime.getText().toString().split(":");
                                                int endhour = Integer.valueOf(split[0]),endminute = Integer.valueOf(split[1]);

                                                if(name.getText().length() == 0){
                                                    Toast toast = Toast.makeText(SettingActivity.this, R.string.profile_name_empty, Toast.LENGTH_SHORT);
                                                    LinearLayout toastLayout = (LinearLayout) toast.getView();
                                                    ImageView imageCodeProject = new ImageView(SettingActivity.this);

                                                    TextView tv = new TextView(SettingActivity.this);
                                                    tv.setText(R.string.profile_name_empty);
                                                    imageCodeProject.setImageResource(R.drawable.no);
                                                    toastLayout.addView(imageCodeProject);
                                                    toast.setView(toastLayout);
                                                    toast.show();
                                                }else if(!"".equals(starttime.getText())  && !"".equals(endtime.getText())){
                                                    if(advon.getText().length() == 0){
                                                        Toast toast = Toast.makeText(SettingActivity.this, R.string.profile_advon_empty, Toast.LENGTH_SHORT);
                                                        LinearLayout toastLayout = (LinearLayout) toast.getView();
                                                        ImageView imageCodeProject = new ImageView(SettingActivity.this);

                                                        TextView tv = new TextView(SettingActivity.this);
                                                        tv.setText(R.string.profile_advon_empty);
                                                        imageCodeProject.setImageResource(R.drawable.no);
                                                        toastLayout.addView(imageCodeProject);
                                                        toast.setView(toastLayout);
                                                        toast.show();
                                                    }else if(group_id.getVisibility() == View.VISIBLE && group_id.getText().length()==0){

                                                        Toast toast = Toast.makeText(SettingActivity.this, R.string.profile_groupid_empty, Toast.LENGTH_SHORT);
                                                        LinearLayout toastLayout = (LinearLayout) toast.getView();
                                                        ImageView imageCodeProject = new ImageView(SettingActivity.this);

                                                        TextView tv = new TextView(SettingActivity.this);
                                                        tv.setText(R.string.profile_groupid_empty);
                                                        imageCodeProject.setImageResource(R.drawable.no);
                                                        toastLayout.addView(imageCodeProject);
                                                        toast.setView(toastLayout);
                                                        toast.show();
                                                    }else if(tag_id.getVisibility() == View.VISIBLE && tag_id.getText().length() == 0){
                                                        Toast toast = Toast.makeText(SettingActivity.this, R.string.profile_tagid_empty, Toast.LENGTH_SHORT);
                                                        LinearLayout toastLayout = (LinearLayout) toast.getView();
                                                        ImageView imageCodeProject = new ImageView(SettingActivity.this);

                                                        TextView tv = new TextView(SettingActivity.this);
                                                        tv.setText(R.string.profile_tagid_empty);
                                                        imageCodeProject.setImageResource(R.drawable.no);
                                                        toastLayout.addView(imageCodeProject);
                                                        toast.setView(toastLayout);
                                                        toast.show();
                                                    }else{
                                                        // The edits are written into the same DBProfile
                                                        // object taken from the list, so the in-memory entry
                                                        // changes before it is moved.
                                                        dbProfile.setName(name.getText().toString());
                                                        dbProfile.setGroupid((group_id.getText()!=null)?group_id.getText().toString():"");
                                                        dbProfile.setTagid((tag_id.getText()!=null)?tag_id.getText().toString():"");
                                                        dbProfile.setStarttime(starttime.getText().toString());
                                                        dbProfile.setEndtime(endtime.getText().toString());
                                                        dbProfile.setAdvon(advon.getText().toString());
                                                        dbProfile.setAdvset(String.valueOf(advset_select.getProgress()));

                                                        // Finds the entry with the same database id. The
                                                        // break right after remove leaves the for-each loop
                                                        // before its iterator runs again, which may
                                                        // otherwise throw ConcurrentModificationException.
                                                        for(DBProfile profile : WelcomeMainActivity.PROFILELIST){
                                                            if(profile.getId() == dbProfile.getId()){
                                                                WelcomeMainActivity.PROFILELIST.remove(profile);
                                                                break;
                                                            }
                                                        }
                                                        // Adding after the removal puts the edited profile
                                                        // at the end of the list, so it moves to the bottom
                                                        // of the profile lists shown later.
                                                        WelcomeMainActivity.PROFILELIST.add(dbProfile);
                                                        // The SQLite row is matched by the profile's id, the
                                                        // same id the delete path uses.
                                                        WelcomeMainActivity.sqLiteProfileSettingService.update(dbProfile);

                                                        Toast toast = Toast.makeText(SettingActivity.this, R.string.modifyfinish, Toast.LENGTH_SHORT);
                                                        LinearLayout toastLayout = (LinearLayout) toast.getView();
                                                        ImageView imageCodeProject = new ImageView(SettingActivity.this);

                                                        TextView tv = new TextView(SettingActivity.this);
                                                        tv.setText(R.string.modifyfinish);
                                                        imageCodeProject.setImageResource(R.drawable.go);
                                                        toastLayout.addView(imageCodeProject);
                                                        toast.setView(toastLayout);
                                                        toast.show();
                                                    }
                                                }else{
                                                    Toast toast = Toast.makeText(SettingActivity.this, R.string.profile_settimer_empty, Toast.LENGTH_SHORT);
                                                    LinearLayout toastLayout = (LinearLayout) toast.getView();
                                                    ImageView imageCodeProject = new ImageView(SettingActivity.this);

                                                    TextView tv = new TextView(SettingActivity.this);
                                                    tv.setText(R.string.profile_settimer_empty);
                                                    imageCodeProject.setImageResource(R.drawable.no);
                                                    toastLayout.addView(imageCodeProject);
                                                    toast.setView(toastLayout);
                                                    toast.show();
                                                }
                                            }else{
                                                // Same required fields as adding for these user
                                                // types: name, password, and group id and tag id
                                                // when visible.
                                                if(name.getText().length() == 0){
                                                    Toast toast = Toast.makeText(SettingActivity.this, R.string.profile_name_empty, Toast.LENGTH_SHORT);
                                                    LinearLayout toastLayout = (LinearLayout) toast.getView();
                                                    ImageView imageCodeProject = new ImageView(SettingActivity.this);

                                                    TextView tv = new TextView(SettingActivity.this);
                                                    tv.setText(R.string.profile_name_empty);
                                                    imageCodeProject.setImageResource(R.drawable.no);
                                                    toastLayout.addView(imageCodeProject);
                                                    toast.setView(toastLayout);
                                                    toast.show();
                                                }else if(tag_password.getText().length() == 0){
                                                    Toast toast = Toast.makeText(SettingActivity.this, R.string.profile_password_empty, Toast.LENGTH_SHORT);
                                                    LinearLayout toastLayout = (LinearLayout) toast.getView();
                                                    ImageView imageCodeProject = new ImageView(SettingActivity.this);

                                                    TextView tv = new TextView(SettingActivity.this);
                                                    tv.setText(R.string.profile_password_empty);
                                                    imageCodeProject.setImageResource(R.drawable.no);
                                                    toastLayout.addView(imageCodeProject);
                                                    toast.setView(toastLayout);
                                                    toast.show();
                                                }else if(group_id.getVisibility() == View.VISIBLE && group_id.getText().length()==0){
                                                    Toast toast = Toast.makeText(SettingActivity.this, R.string.profile_groupid_empty, Toast.LENGTH_SHORT);
                                                    LinearLayout toastLayout = (LinearLayout) toast.getView();
                                                    ImageView imageCodeProject = new ImageView(SettingActivity.this);

                                                    TextView tv = new TextView(SettingActivity.this);
                                                    tv.setText(R.string.profile_groupid_empty);
                                                    imageCodeProject.setImageResource(R.drawable.no);
                                                    toastLayout.addView(imageCodeProject);
                                                    toast.setView(toastLayout);
                                                    toast.show();
                                                }else if(tag_id.getVisibility() == View.VISIBLE && tag_id.getText().length() == 0){
                                                    Toast toast = Toast.makeText(SettingActivity.this, R.string.profile_tagid_empty, Toast.LENGTH_SHORT);
                                                    LinearLayout toastLayout = (LinearLayout) toast.getView();
                                                    ImageView imageCodeProject = new ImageView(SettingActivity.this);

                                                    TextView tv = new TextView(SettingActivity.this);
                                                    tv.setText(R.string.profile_tagid_empty);
                                                    imageCodeProject.setImageResource(R.drawable.no);
                                                    toastLayout.addView(imageCodeProject);
                                                    toast.setView(toastLayout);
                                                    toast.show();
                                                }else{
                                                    // Only name, group id, tag id and password change
                                                    // for these user types; the stored timer and
                                                    // advertising values stay as they were.
                                                    dbProfile.setName(name.getText().toString());
                                                    dbProfile.setGroupid((group_id.getText()!=null)?group_id.getText().toString():"");
                                                    dbProfile.setTagid((tag_id.getText()!=null)?tag_id.getText().toString():"");
                                                    dbProfile.setPassword(tag_password.getText().toString());

                                                    // Same id match, early break and append as the user
                                                    // type 2 save.
                                                    for(DBProfile profile : WelcomeMainActivity.PROFILELIST){
                                                        if(profile.getId() == dbProfile.getId()){
                                                            WelcomeMainActivity.PROFILELIST.remove(profile);
                                                            break;
                                                        }
                                                    }
                                                    WelcomeMainActivity.PROFILELIST.add(dbProfile);
                                                    WelcomeMainActivity.sqLiteProfileSettingService.update(dbProfile);

                                                    Toast toast = Toast.makeText(SettingActivity.this, R.string.modifyfinish, Toast.LENGTH_SHORT);
                                                    LinearLayout toastLayout = (LinearLayout) toast.getView();
                                                    ImageView imageCodeProject = new ImageView(SettingActivity.this);

                                                    TextView tv = new TextView(SettingActivity.this);
                                                    tv.setText(R.string.modifyfinish);
                                                    imageCodeProject.setImageResource(R.drawable.go);
                                                    toastLayout.addView(imageCodeProject);
                                                    toast.setView(toastLayout);
                                                    toast.show();
                                                }
                                            }
                                        }
                                    })
                                    .show();
                        }catch (Exception e){
                            // Shown in place of the edit dialog when building it threw.
                            Toast.makeText(SettingActivity.this,"    此為密碼設定檔\n請至Acme使用者模式做修改",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                new AlertDialog.Builder(SettingActivity.this)
                        .setTitle(getResources().getString(R.string.profile_modify))
                        .setView(listView)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .show();
            }
        });

        // Shows a toast and stops when the device has no NFC, and shows a toast when NFC is off.
        // Otherwise it opens the read dialog, whose show listener switches to read mode.
        nfc_read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_delay(nfc_read);
                if (nfcAdapter == null) {
                    Toast.makeText(SettingActivity.this, "此手機不支援NFC！",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (nfcAdapter.isEnabled() == false) {
                    Toast.makeText(SettingActivity.this,
                            "請在系統設定中開啟NFC功能。", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    readDialog.show();
                }
            }
        });
        // Same checks as the read button; opening the write dialog switches to write mode and
        // clears its text.
        nfc_write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_delay(nfc_write);
                if (nfcAdapter == null) {
                    Toast.makeText(SettingActivity.this, "此手機不支援NFC！",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (nfcAdapter.isEnabled() == false) {
                    Toast.makeText(SettingActivity.this,
                            "請在系統設定中開啟NFC功能。", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    writeDialog.show();
                }
            }
        });

        // The checkboxes start from the static flags. Both branches clear
        // DeviceScanActivity.mLeDeviceListAdapter, so that list is emptied each time this screen
        // is created.
        if (WelcomeMainActivity.iToudaiclassification) {
            isiToudai.setChecked(true);
            DeviceScanActivity.mLeDeviceListAdapter.clear();
        } else {
            isiToudai.setChecked(false);
            DeviceScanActivity.mLeDeviceListAdapter.clear();
        }

        // Attached after the initial setChecked, so restoring the state does not rewrite the flag.
        // Each later toggle copies the new state into the static flag.
        isiToudai.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (isiToudai.isChecked() == true) {
                    WelcomeMainActivity.iToudaiclassification = true;
                } else {
                    WelcomeMainActivity.iToudaiclassification = false;
                }
            }
        });

        // Same pattern for the second classification flag: restore the state, clear the scan list,
        // then attach the listener.
        if (WelcomeMainActivity.iBeaconclassification) {
            isiBeacon.setChecked(true);
            DeviceScanActivity.mLeDeviceListAdapter.clear();
        } else {
            isiBeacon.setChecked(false);
            DeviceScanActivity.mLeDeviceListAdapter.clear();
        }

        isiBeacon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (isiBeacon.isChecked() == true) {
                    WelcomeMainActivity.iBeaconclassification = true;
                } else {
                    WelcomeMainActivity.iBeaconclassification = false;
                }
            }
        });
    }

    /**
     * The up arrow in the action bar, enabled in onCreate, closes this screen. Every item,
     * including home, is then passed to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Foreground dispatch only works while the activity is in front, so it is turned on each time
     * the screen resumes. With NFC missing or off, only a toast is shown and dispatch stays off.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Checking for NFC, should be put in onResume()
        if (nfcAdapter == null) {
            Toast.makeText(this, "此手機不支援NFC！",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (nfcAdapter.isEnabled() == false) {
            Toast.makeText(this, "請在系統設定中開啟NFC功能。",
                    Toast.LENGTH_SHORT).show();
        } else {
            // enable foreground dispatch system should be put in onResume()
            enableForegroundDispatchSystem();
        }
    }

    /**
     * Turned off under the same adapter checks that guarded turning it on, so
     * disableForegroundDispatch is skipped when dispatch could not have been enabled.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // disable foreground dispatch system should be put in onPause()
        if (nfcAdapter != null && nfcAdapter.isEnabled() == true) {
            disableForegroundDispatchSystem();
        }
    }

    /**
     * Tag intents reach this method because the dispatch PendingIntent targets this activity with
     * FLAG_ACTIVITY_SINGLE_TOP. Intents without a tag extra are ignored, and the rest are handled
     * by the current NFC_TAB_STATUS.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra(NfcAdapter.EXTRA_TAG)) {
            switch (NFC_TAB_STATUS) {
                case NFC_TAB_READ:
                    // The platform attaches NDEF messages only for tags that hold NDEF data. Only
                    // the first message is read; a tag without one gets a toast.
                    Parcelable[] rawMessages = intent
                            .getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
                    if (rawMessages != null && rawMessages.length > 0) {
                        readTextFromMessage((NdefMessage) rawMessages[0]);
                    } else {
                        Toast.makeText(this, "No NDEF messages found!",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case NFC_TAB_WRITE:
                    // writetext is null until the write dialog has been shown once. The "" + turns
                    // its Editable into a String, which is then sent as a single text record.
                    if (writetext != null) {
                        writeNdefMessage(
                                (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG),
                                createNdefMessage("" + writetext.getText()));
                    }
                    break;
            }
        }
    }

    /**
     * Assigns the view fields used by the listeners in onCreate. The modify button is bound to the
     * view id named select.
     */
    private void findviewbyID(){
        add = (Button)findViewById(R.id.add);
        delete = (Button)findViewById(R.id.delete);
        modify = (Button)findViewById(R.id.select);
        background = (CheckBox)findViewById(R.id.isbackground);

        profile_add = (Button)findViewById(R.id.profile_add);
        profile_delete = (Button)findViewById(R.id.profile_delete);
        profile_modify = (Button)findViewById(R.id.profile_modify);

        nfc_read = (Button)findViewById(R.id.nfc_read);
        nfc_write = (Button)findViewById(R.id.nfc_write);

        ins_background = (ImageView)findViewById(R.id.background_info);
        ins_devicecontrol = (ImageView)findViewById(R.id.device_info);
        ins_profilecontrol = (ImageView)findViewById(R.id.profile_info);
        ins_nfc = (ImageView)findViewById(R.id.nfc_info);
    }

    /**
     * Builds the form for a new server record: a name, six address parts, a URL, a type list and a
     * child list that depends on the type. Pressing OK starts a worker thread that validates the
     * fields, posts them and reports the result through runOnUiThread.
     */
    private void AddData(){
        final View addView = LayoutInflater.from(SettingActivity.this).inflate(R.layout.adddata, null);
        final EditText name = (EditText) addView.findViewById(R.id.adddata_name);
        final EditText id1  = (EditText) addView.findViewById(R.id.id1);
        final EditText id2  = (EditText) addView.findViewById(R.id.id2);
        final EditText id3  = (EditText) addView.findViewById(R.id.id3);
        final EditText id4  = (EditText) addView.findViewById(R.id.id4);
        final EditText id5  = (EditText) addView.findViewById(R.id.id5);
        final EditText id6  = (EditText) addView.findViewById(R.id.id6);
        final ListView type_list = (ListView)addView.findViewById(R.id.adddata_type);
        final ListView child_list = (ListView)addView.findViewById(R.id.adddata_child);
        // Cleared so a type picked in an earlier form does not count. The child string is cleared
        // each time a type row is clicked.
        adddata_selectTypeString = null;
        final TypeAdapter adapter = new TypeAdapter(SettingActivity.this);
        type_list.setAdapter(adapter);
        type_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Marks the row and invalidates the list so getView redraws it. That redraw is
                // where adddata_selectTypeString is actually set.
                adapter.setSelectItem(i);
                adapter.notifyDataSetInvalidated();
                adddata_selectChildString = null;
                // The child list is rebuilt for the clicked type, so a child picked under the
                // previous type no longer applies.
                final ChildAdapter childadapter = new ChildAdapter(SettingActivity.this,adapter.getItem(i));
                child_list.setAdapter(childadapter);
                child_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        childadapter.setSelectItem(i);
                        childadapter.notifyDataSetInvalidated();
                    }
                });
            }
        });
        // One watcher is shared by all six address fields. After any edit it walks the fields in
        // order and moves focus forward while every field from id1 on holds two characters.
        // Example: with id1 "AB" and id2 "CD", focus goes to id2 and then id3; if id2 held one
        // character, the walk stops at id2.
        TextWatcher watcher = new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                boolean focus_status = false;
                if(id1.getText().toString().length() == 2){
                    focus_status = true;
                    id1.clearFocus();
                    id2.requestFocus();
                }
                if(id2.getText().toString().length() == 2){
                    if(focus_status == true){
                        focus_status = true;
                        id2.clearFocus();
                        id3.requestFocus();
                    }
                }else{
                    focus_status = false;
                }
                if(id3.getText().toString().length() == 2){
                    if(focus_status == true){
                        id3.clearFocus();
                        id4.requestFocus();
                    }
                }else{
                    focus_status = false;
                }
                if(id4.getText().toString().length() == 2){
                    if(focus_status == true){
                        id4.clearFocus();
                        id5.requestFocus();
                    }
                }else{
                    focus_status = false;
                }
                if(id5.getText().toString().length() == 2){
                    if(focus_status == true){
                        id5.clearFocus();
                        id6.requestFocus();
                    }
                }else{
                    focus_status = false;
                }
                // The last field only gives up focus; there is no later field to move to.
                if(id6.getText().toString().length() == 2){
                    if(focus_status == true){
                        id6.clearFocus();
                    }
                }
            }
        };
        // The same watcher on every field means a change in any of them runs the whole walk from
        // id1.
        id1.addTextChangedListener(watcher);
        id2.addTextChangedListener(watcher);
        id3.addTextChangedListener(watcher);
        id4.addTextChangedListener(watcher);
        id5.addTextChangedListener(watcher);
        id6.addTextChangedListener(watcher);

        // URL field; it must not be empty for the upload to start.
        final EditText url = (EditText) addView.findViewById(R.id.adddata_url);

        new AlertDialog.Builder(SettingActivity.this)
                .setTitle(R.string.add)
                .setView(addView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Validation runs on the new thread as well as the upload. The checks go
                        // in order: name, all six address parts, URL, type. Only the first failure
                        // is reported, through a toast posted to the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                boolean dataready = false;
                                if(name.getText().toString().length() != 0){
                                    if(id1.getText().toString().length() != 0 &&
                                            id2.getText().toString().length() != 0 &&
                                            id3.getText().toString().length() != 0 &&
                                            id4.getText().toString().length() != 0 &&
                                            id5.getText().toString().length() != 0 &&
                                            id6.getText().toString().length() != 0){
                                        if(url.getText().toString().length() != 0){
                                            // Only the main type is required; the child choice is
                                            // optional and is sent only when set.
                                            if(adddata_selectTypeString != null){
                                                dataready = true;
                                            }else{
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(SettingActivity.this, R.string.emptytype, Toast.LENGTH_LONG).show();
                                                        Toast toast = Toast.makeText(SettingActivity.this, R.string.emptytype, Toast.LENGTH_SHORT);
                                                        LinearLayout toastLayout = (LinearLayout) toast.getView();
                                                        ImageView imageCodeProject = new ImageView(SettingActivity.this);

                                                        TextView tv = new TextView(SettingActivity.this);
                                                        tv.setText(R.string.emptytype);
                                                        imageCodeProject.setImageResource(R.drawable.no);
                                                        toastLayout.addView(imageCodeProject);
                                                        toast.setView(toastLayout);
                                                        toast.show();
                                                    }
                                                });
                                            }
                                        }else{
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast toast = Toast.makeText(SettingActivity.this, R.string.urlempty, Toast.LENGTH_SHORT);
                                                    LinearLayout toastLayout = (LinearLayout) toast.getView();
                                                    ImageView imageCodeProject = new ImageView(SettingActivity.this);

                                                    TextView tv = new TextView(SettingActivity.this);
                                                    tv.setText(R.string.urlempty);
                                                    imageCodeProject.setImageResource(R.drawable.no);
                                                    toastLayout.addView(imageCodeProject);
                                                    toast.setView(toastLayout);
                                                    toast.show();
                                                }
                                            });
                                        }
                                    }else{
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast toast = Toast.makeText(SettingActivity.this, R.string.addressempty, Toast.LENGTH_SHORT);
                                                LinearLayout toastLayout = (LinearLayout) toast.getView();
                                                ImageView imageCodeProject = new ImageView(SettingActivity.this);

                                                TextView tv = new TextView(SettingActivity.this);
                                                tv.setText(R.string.addressempty);
                                                imageCodeProject.setImageResource(R.drawable.no);
                                                toastLayout.addView(imageCodeProject);
                                                toast.setView(toastLayout);
                                                toast.show();
                                            }
                                        });
                                    }
                                }else{
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast toast = Toast.makeText(SettingActivity.this, R.string.nameempty, Toast.LENGTH_SHORT);
                                            LinearLayout toastLayout = (LinearLayout) toast.getView();
                                            ImageView imageCodeProject = new ImageView(SettingActivity.this);

                                            TextView tv = new TextView(SettingActivity.this);
                                            tv.setText(R.string.nameempty);
                                            imageCodeProject.setImageResource(R.drawable.no);
                                            toastLayout.addView(imageCodeProject);
                                            toast.setView(toastLayout);
                                            toast.show();
                                        }
                                    });
                                }
                                // True only when every check passed. Otherwise a toast has already
                                // been posted, and the thread ends without any network call.
                                if(dataready == true){
                                    try {
                                        // setDoOutput(true) makes the HTTP connection send a
                                        // request body, which carries the form-encoded fields
                                        // written below.
                                        URL connectURL = new URL("https://ips.example/device_insert.php");
                                        URLConnection conn = connectURL.openConnection();
                                        conn.setDoOutput(true);

                                        OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                                        final String finishname = name.getText().toString();
                                        // The six parts are joined with colons, so parts AB, CD,
                                        // EF, 01, 23 and 45 become "AB:CD:EF:01:23:45". This
                                        // joined string is also the key for ADDRESSMAP on success.
                                        final String finishaddress =    id1.getText().toString() + ":" +
                                                id2.getText().toString() + ":" +
                                                id3.getText().toString() + ":" +
                                                id4.getText().toString() + ":" +
                                                id5.getText().toString() + ":" +
                                                id6.getText().toString();
                                        final String finishurl = url.getText().toString();

                                        // Form keys sent to the server: num, address, url, type
                                        // and, when chosen, child.
                                        HashMap<String,String> data = new HashMap<>();
                                        data.put("num", finishname);
                                        data.put("address", finishaddress);
                                        data.put("url", finishurl);
                                        data.put("type",adddata_selectTypeString);
                                        if(adddata_selectChildString!=null)
                                            data.put("child",adddata_selectChildString);

                                        wr.write(getPostDataString(data));

                                        wr.close();

                                        // Reads the whole reply and joins its lines without
                                        // separators. An empty reply counts as success, and any
                                        // other text is shown as the message.
                                        StringBuffer sb = new StringBuffer();
                                        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                                        String inputLine;
                                        while ((inputLine = in.readLine()) != null)
                                            sb.append(inputLine);
                                        in.close();

                                        // Copied into a final variable so the anonymous UI-thread
                                        // Runnable can capture it; the final name, address and URL
                                        // above exist for the same reason.
                                        final StringBuffer sbret = new StringBuffer(sb);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (sbret.toString().equals("")) {
                                                    Toast.makeText(SettingActivity.this, R.string.addfinish, Toast.LENGTH_LONG).show();
                                                    // On success the new record is also put into
                                                    // WelcomeMainActivity.ADDRESSMAP under its joined
                                                    // address, as a Device holding the name and URL.
                                                    Device device = new Device(finishname, finishurl);
                                                    WelcomeMainActivity.ADDRESSMAP.put(finishaddress,
                                                            device);
                                                } else {
                                                    Toast.makeText(SettingActivity.this, sbret.toString(), Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        });
                                    } catch (MalformedURLException e) {
                                        Log.d(Tag,e.getMessage());
                                    } catch (UnsupportedEncodingException e) {
                                        Log.d(Tag,e.getMessage());
                                    } catch (IOException e) {
                                        // Only an I/O failure shows the addfail toast; the
                                        // malformed-URL and encoding cases are only logged.
                                        Log.d(Tag,e.getMessage());
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(SettingActivity.this, R.string.addfail, Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    } finally {
                                        // Cleared on every outcome, so the next form starts with
                                        // no type or child chosen.
                                        adddata_selectTypeString = null;
                                        adddata_selectChildString= null;
                                    }
                                }
                            }
                        }).start();
                    }
                })
                .show();
    }

    /**
     * Fetches every server record, turns each into a labelled multi-line string in dataArray, and
     * opens a list dialog on the UI thread. isdelete picks DeleteListener or ModifyListener for
     * it. Callers run it off the UI thread because it blocks on the network.
     */
    private void getCloudData(final boolean isdelete){
        try {
            URL connectURL = new URL("https://ips.example/device_select.php");
            // No setDoOutput here, so HTTP sends a plain GET and only reads the reply.
            URLConnection conn = connectURL.openConnection();

            StringBuffer sb = new StringBuffer();
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String inputLine;
            while ((inputLine = in.readLine()) != null)
                sb.append(inputLine);
            in.close();


            // Records are separated by ';' and fields by ','. "N1,AB:CD,u1,T1;N2,EF:01,u2,T2,C2;"
            // gives two entries, the second with a child line. A single record with no ';' at all,
            // such as "N1,AB,u,T", is treated as no data.
            String Result = sb.toString();
            if (Result.contains(";")) {
                String[] data = Result.split(";");

                // String.split drops trailing empty strings, so a final ';' adds no blank entry to
                // the array.
                dataArray = new String[data.length];
                for (int j = 0; j < data.length; j++) {
                    String s = data[j];
                    String[] split = s.split(",");

                    // Only a record made of commas alone splits into zero fields; it becomes a
                    // single-space entry.
                    if (split.length != 0) {
                        String info = "";
                        // Each entry has one labelled field per line. ModifyListener and
                        // DeleteListener split on "\n" and cut the label widths off again, so this
                        // order of lines is what they rely on.
                        if (split.length == 4) {
                            info = getResources().getString(R.string.name) + split[0] + "\n" +
                                    getResources().getString(R.string.address) + split[1] + "\n" +
                                    getResources().getString(R.string.url) + split[2] + "\n" +
                                    getResources().getString(R.string.type) + split[3];

                            dataArray[j] = info;
                        } else if (split.length == 5) {
                            info = getResources().getString(R.string.name) + split[0] + "\n" +
                                    getResources().getString(R.string.address) + split[1] + "\n" +
                                    getResources().getString(R.string.url) + split[2] + "\n" +
                                    getResources().getString(R.string.type) + split[3] + "\n" +
                                    getResources().getString(R.string.childtype) + split[4];

                            dataArray[j] = info;
                        } else {
                            dataArray[j] = getResources().getString(R.string.name) + s;
                        }
                    }else{
                        dataArray[j] = " ";
                    }
                }
                // Dialogs must be built on the UI thread. Tapping an item passes its index to the
                // chosen listener, which reads dataArray at that index.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isdelete == true) {
                            new AlertDialog.Builder(SettingActivity.this)
                                    .setTitle(R.string.delete)
                                    .setItems(dataArray, DeleteListener)
                                    .show();
                        } else {
                            new AlertDialog.Builder(SettingActivity.this)
                                    .setTitle(R.string.modify)
                                    .setItems(
                                            dataArray
                                            , ModifyListener
                                    )
                                    .show();
                        }
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SettingActivity.this,R.string.cloudempty,Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (MalformedURLException e) {
            // Fetch failures are only logged; no dialog or toast appears.
            Log.d(Tag,e.getClass().toString() + " : " + e.getMessage());
        } catch (IOException e) {
            Log.d(Tag,e.getClass().toString() + " : " + e.getMessage());
        }
    }

    /**
     * Reopens the record form filled from one dataArray entry: name, address parts, URL, type and
     * child are restored and the matching list rows highlighted. OK runs the same checks and
     * upload as AddData on a new thread.
     */
    DialogInterface.OnClickListener ModifyListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, final int i) {
            try {
                String[] split = dataArray[i].split("\n");
                // Cuts the first three characters off each of the first four lines and the first
                // four off the child line, which relies on the label strings having those lengths.
                // Fewer than four lines, or a line shorter than its label, throws an
                // IndexOutOfBoundsException that the outer catch logs.
                final String finalname      = split[0].substring(3, split[0].length());
                final String finaladdress   = split[1].substring(3, split[1].length());
                final String finalurl       = split[2].substring(3, split[2].length());
                final String finaltype      = split[3].substring(3, split[3].length());
                final String finalchild = (split.length == 5)?split[4].substring(4, split[4].length()):null;

                View addView = LayoutInflater.from(SettingActivity.this).inflate(R.layout.adddata, null);
                final EditText modify_name = (EditText) addView.findViewById(R.id.adddata_name);
                modify_name.setText(finalname);

                final EditText id1  = (EditText) addView.findViewById(R.id.id1);
                final EditText id2  = (EditText) addView.findViewById(R.id.id2);
                final EditText id3  = (EditText) addView.findViewById(R.id.id3);
                final EditText id4  = (EditText) addView.findViewById(R.id.id4);
                final EditText id5  = (EditText) addView.findViewById(R.id.id5);
                final EditText id6  = (EditText) addView.findViewById(R.id.id6);

                final ListView type_list = (ListView)addView.findViewById(R.id.adddata_type);
                final ListView child_list = (ListView)addView.findViewById(R.id.adddata_child);
                // Both selections are cleared. The type is then set again when TypeAdapter.getView
                // draws the preselected row, and the child when ChildAdapter.getView draws its
                // row.
                adddata_selectTypeString = null;
                adddata_selectChildString = null;
                final TypeAdapter adapter = new TypeAdapter(SettingActivity.this);
                type_list.setAdapter(adapter);
                // indexOf returns -1 for a type not in TYPESTRINGARRAY, which matches no row. In
                // that case nothing is highlighted and no child list is built.
                adapter.setSelectItem(WelcomeMainActivity.TYPESTRINGARRAY.indexOf(finaltype));
                if(WelcomeMainActivity.TYPESTRINGARRAY.indexOf(finaltype) != -1){
                    final ChildAdapter childAdapter = new ChildAdapter(SettingActivity.this,finaltype);
                    child_list.setAdapter(childAdapter);
                    // Preselects the stored child. A child missing from the type's list gives -1,
                    // and no row is highlighted.
                    if(finalchild != null)
                        childAdapter.setSelectItem(WelcomeMainActivity.TYPEPARENTMAP.get(finaltype).indexOf(finalchild));
                    child_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                            childAdapter.setSelectItem(i);
                            childAdapter.notifyDataSetInvalidated();
                        }
                    });
                }
                // Picking another type rebuilds the child list for it and drops the child choice,
                // as in AddData.
                type_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        adapter.setSelectItem(i);
                        adapter.notifyDataSetInvalidated();
                        adddata_selectChildString = null;
                        final ChildAdapter childAdapter = new ChildAdapter(SettingActivity.this,adapter.getItem(i));
                        child_list.setAdapter(childAdapter);
                        child_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                                childAdapter.setSelectItem(i);
                                childAdapter.notifyDataSetInvalidated();
                            }
                        });
                    }
                });
                // Same focus-advance walk as in AddData.
                TextWatcher watcher = new TextWatcher(){

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        boolean focus_status = false;
                        if(id1.getText().toString().length() == 2){
                            focus_status = true;
                            id1.clearFocus();
                            id2.requestFocus();
                        }
                        if(id2.getText().toString().length() == 2){
                            if(focus_status == true){
                                focus_status = true;
                                id2.clearFocus();
                                id3.requestFocus();
                            }
                        }else{
                            focus_status = false;
                        }
                        if(id3.getText().toString().length() == 2){
                            if(focus_status == true){
                                id3.clearFocus();
                                id4.requestFocus();
                            }
                        }else{
                            focus_status = false;
                        }
                        if(id4.getText().toString().length() == 2){
                            if(focus_status == true){
                                id4.clearFocus();
                                id5.requestFocus();
                            }
                        }else{
                            focus_status = false;
                        }
                        if(id5.getText().toString().length() == 2){
                            if(focus_status == true){
                                id5.clearFocus();
                                id6.requestFocus();
                            }
                        }else{
                            focus_status = false;
                        }
                        if(id6.getText().toString().length() == 2){
                            if(focus_status == true){
                                id6.clearFocus();
                            }
                        }
                    }
                };
                // Watchers are attached before the address is filled in below, so filling the
                // fields also runs the walk.
                id1.addTextChangedListener(watcher);
                id2.addTextChangedListener(watcher);
                id3.addTextChangedListener(watcher);
                id4.addTextChangedListener(watcher);
                id5.addTextChangedListener(watcher);

                // Fills the six fields from the stored colon-separated address. Parts past the
                // sixth have no case and are dropped, and a shorter address leaves the later
                // fields empty.
                String[] id = finaladdress.split(":");
                for (int k = 0; k < id.length; k++) {
                    switch (k) {
                        case 0:
                            id1.setText(id[k]);
                            break;
                        case 1:
                            id2.setText(id[k]);
                            break;
                        case 2:
                            id3.setText(id[k]);
                            break;
                        case 3:
                            id4.setText(id[k]);
                            break;
                        case 4:
                            id5.setText(id[k]);
                            break;
                        case 5:
                            id6.setText(id[k]);
                            break;
                    }
                }

                // The URL field starts with the stored URL.
                final EditText modify_url = (EditText) addView.findViewById(R.id.adddata_url);
                modify_url.setText(finalurl);

                new AlertDialog.Builder(SettingActivity.this)
                        .setView(addView)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, final int i) {

                                // Same checks in the same order as AddData, with a plain long
                                // toast for each failure. Only when all pass is the upload made.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean dataready = false;
                                        if(modify_name.getText().toString().length() != 0){
                                            if(id1.getText().toString().length() != 0 &&
                                                    id2.getText().toString().length() != 0 &&
                                                    id3.getText().toString().length() != 0 &&
                                                    id4.getText().toString().length() != 0 &&
                                                    id5.getText().toString().length() != 0 &&
                                                    id6.getText().toString().length() != 0){
                                                if(modify_url.getText().toString().length() != 0){
                                                    if(adddata_selectTypeString != null){
                                                        dataready = true;
                                                    }else{
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Toast.makeText(SettingActivity.this, R.string.emptytype, Toast.LENGTH_LONG).show();
                                                            }
                                                        });
                                                    }
                                                }else{
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(SettingActivity.this, R.string.urlempty, Toast.LENGTH_LONG).show();
                                                        }
                                                    });
                                                }
                                            }else{
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(SettingActivity.this, R.string.addressempty, Toast.LENGTH_LONG).show();
                                                    }
                                                });
                                            }
                                        }else{
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(SettingActivity.this, R.string.nameempty, Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                        if(dataready == true){
                                            try {
                                                // Sends the edited fields with the same keys, to the
                                                // same URL AddData uses. A successful reply shows
                                                // modifyfinish, and ADDRESSMAP is not changed here.
                                                URL connectURL = new URL("https://ips.example/device_insert.php");
                                                URLConnection conn = connectURL.openConnection();
                                                conn.setDoOutput(true);

                                                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                                                String name_string = modify_name.getText().toString();
                                                String address_string = id1.getText().toString() + ":" +
                                                        id2.getText().toString() + ":" +
                                                        id3.getText().toString() + ":" +
                                                        id4.getText().toString() + ":" +
                                                        id5.getText().toString() + ":" +
                                                        id6.getText().toString();
                                                String url_string = modify_url.getText().toString();

                                                HashMap<String,String> data = new HashMap<>();
                                                data.put("num", name_string);
                                                data.put("address", address_string);
                                                data.put("url", url_string);
                                                data.put("type",adddata_selectTypeString);
                                                if(adddata_selectChildString!=null)
                                                    data.put("child",adddata_selectChildString);

                                                wr.write(getPostDataString(data));

                                                wr.close();

                                                StringBuffer sb = new StringBuffer();
                                                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                                                String inputLine;
                                                while ((inputLine = in.readLine()) != null)
                                                    sb.append(inputLine);
                                                in.close();

                                                final StringBuffer sbret = new StringBuffer(sb);
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (sbret.toString().equals("")) {
                                                            Toast.makeText(SettingActivity.this, R.string.modifyfinish, Toast.LENGTH_LONG).show();
                                                        } else {
                                                            Toast.makeText(SettingActivity.this, sbret.toString(), Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                });
                                            } catch (MalformedURLException e) {
                                                Log.d(Tag,e.getClass().toString() + " : " + e.getMessage());
                                            } catch (IOException e) {
                                                Log.d(Tag,e.getClass().toString() + " : " + e.getMessage());
                                            } finally {
                                                // Cleared on every outcome so a later form starts
                                                // with no selection.
                                                adddata_selectTypeString = null;
                                                adddata_selectChildString= null;
                                            }
                                        }
                                    }
                                }).start();
                            }
                        })
                        .show();
            }catch (IndexOutOfBoundsException e){
                // Reached when the entry lacks the expected lines or a line is shorter than its
                // label; only a log line results.
                Log.d(Tag,e.getMessage());
            }
        }
    };

    /**
     * Asks for confirmation using the record's name, then posts only its address to the delete URL
     * on a new thread. An empty reply shows deletefinish, and any other reply text is shown as it
     * is.
     */
    DialogInterface.OnClickListener DeleteListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {

            final String selectstring = dataArray[i];
            String[] split = selectstring.split("\n");
            // The name is the first line minus its three-character label.
            String name = split[0].substring(3, split[0].length());

            new AlertDialog.Builder(SettingActivity.this)
                    .setTitle(getResources().getString(R.string.profile_delete))
                    .setMessage(getResources().getString(R.string.profile_delete_message_1) + name + getResources().getString(R.string.profile_delete_message_2))
                    .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        // The negative slot holds the OK label and runs the delete; the positive
                        // slot holds Cancel and does nothing.
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                String[] split = selectstring.split("\n");
                                // The address line, minus its label, is the only field sent. An
                                // entry with a single line throws here, and the catch below logs
                                // it.
                                final String address = split[1].substring(3, split[1].length());
                                // Network I/O runs on a new thread; its result toast is posted
                                // back to the UI thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            URL connectURL = new URL("https://ips.example/device_delete.php");
                                            URLConnection conn = connectURL.openConnection();
                                            conn.setDoOutput(true);

                                            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                                            HashMap<String,String> data = new HashMap<>();
                                            data.put("address", address);
                                            wr.write(getPostDataString(data));

                                            wr.close();

                                            StringBuffer sb = new StringBuffer();
                                            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                                            String inputLine;
                                            while ((inputLine = in.readLine()) != null)
                                                sb.append(inputLine);
                                            in.close();

                                            final StringBuffer sbret = new StringBuffer(sb);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // An empty reply is success; any other text is shown
                                                    // so the server's message reaches the user.
                                                    if (sbret.toString().equals("")) {
                                                        Toast.makeText(SettingActivity.this, R.string.deletefinish, Toast.LENGTH_LONG).show();
                                                    } else {
                                                        Toast.makeText(SettingActivity.this, sbret.toString(), Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            });
                                        } catch (MalformedURLException e) {
                                            Log.d(Tag,e.getMessage());
                                        } catch (UnsupportedEncodingException e) {
                                            Log.d(Tag,e.getMessage());
                                        } catch (IOException e) {
                                            Log.d(Tag,e.getMessage());
                                        }
                                    }
                                }).start();
                            } catch (ArrayIndexOutOfBoundsException e) {
                                Log.d(Tag,e.getMessage());
                            }
                        }
                    })
                    .setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .show();
        }
    };

    /**
     * Lists WelcomeMainActivity.TYPESTRINGARRAY and highlights one row. It is an inner, non-static
     * class so its getView can write the activity's adddata_selectTypeString.
     */
    public class TypeAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * -1 means no row is selected. setSelectItem can also receive -1 from an indexOf miss,
         * which likewise highlights nothing.
         */
        private int selectItem = -1;

        public TypeAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        /**
         * Count and items read the static list on every call, so the adapter shows whatever that
         * list holds when the rows are drawn.
         */
        public int getCount() {
            return WelcomeMainActivity.TYPESTRINGARRAY.size();
        }

        public String getItem(int position) {
            return WelcomeMainActivity.TYPESTRINGARRAY.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView with a ViewHolder so the TextView lookup happens once per inflated
         * row. Drawing the selected row is what stores its text, so a selection only takes effect
         * after the list redraws.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.adddata_listitem,
                        null);
                holder.titleText = (TextView) convertView
                        .findViewById(R.id.TextViewButton);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleText.setText(WelcomeMainActivity.TYPESTRINGARRAY.get(position));
            if (position == selectItem) {
                // The selected row turns opaque blue (0,120,255). Every other row is set to
                // transparent because recycled views can still carry an earlier highlight.
                convertView.setBackgroundColor(Color.argb(255,0,120,255));
                adddata_selectTypeString = WelcomeMainActivity.TYPESTRINGARRAY.get(position);
            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }

            return convertView;
        }

        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
        }

        public int getSelectItem() {
            return selectItem;
        }

        public final class ViewHolder {

            public TextView titleText;

        }
    }

    /**
     * The adapter holds the very ArrayList object WelcomeMainActivity.PROFILELIST points to, so a
     * change made through either reference is a change to that one list, and the rows follow
     * PROFILELIST order.
     */
    private class ProfileListAdapter extends BaseAdapter {
        // Adapter for the stored profiles, backed by the shared profile list.
        private ArrayList<DBProfile> profilelist;

        private LayoutInflater mInflator;

        public ProfileListAdapter() {
            super();
            // Taken from the static field when the adapter is built; if the static field is later
            // pointed at another list, this adapter keeps the old one.
            profilelist = WelcomeMainActivity.PROFILELIST;
            mInflator = getLayoutInflater();
        }
        public DBProfile addProfile(DBProfile profile) {
            profilelist.add(profile);
            return profile;
        }
        /**
         * Removes by DBProfile.equals on the shared list and returns whether anything was removed.
         */
        public boolean removeProfile(DBProfile profile) {
            return profilelist.remove(profile);
        }

        public int getCount() {
            return profilelist.size();
        }

        public DBProfile getItem(int i) {
            return profilelist.get(i);
        }

        /**
         * The row id is the profile's database id, not its position.
         */
        public long getItemId(int i) {
            return profilelist.get(i).getId();
        }

        /**
         * Caches the TextView in the view tag on first inflation. Each row shows only the profile
         * name.
         */
        public View getView(int i, View view, ViewGroup viewGroup) {
            TextView textView;
            if (view == null) {
                view = mInflator.inflate(R.layout.listitem_textview, null);
                textView = (TextView) view.findViewById(R.id.listitem_textview);
                view.setTag(textView);
            } else {
                textView = (TextView)view.getTag();
            }

            DBProfile profile = profilelist.get(i);
            textView.setText(profile.getName());

            return view;
        }
    }

    /**
     * Lists the children of one type from WelcomeMainActivity.TYPEPARENTMAP, and, like
     * TypeAdapter, records the highlighted child in the activity when that row is drawn.
     */
    public class ChildAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private int selectItem = -1;
        /**
         * Must be a key of TYPEPARENTMAP, since count, items and rows all look up its list on
         * every call.
         */
        private String parentstring;

        public ChildAdapter(Context context,String parentstring) {
            this.mInflater = LayoutInflater.from(context);
            this.parentstring = parentstring;
        }

        public int getCount() {
            return WelcomeMainActivity.TYPEPARENTMAP.get(parentstring).size();
        }

        public Object getItem(int position) {
            return WelcomeMainActivity.TYPEPARENTMAP.get(parentstring).get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.adddata_listitem,
                        null);
                holder.titleText = (TextView) convertView
                        .findViewById(R.id.TextViewButton);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Drawing the selected row stores its text in adddata_selectChildString, so the child
            // choice counts only after this redraw.
            holder.titleText.setText(WelcomeMainActivity.TYPEPARENTMAP.get(parentstring).get(position));
            if (position == selectItem) {
                convertView.setBackgroundColor(Color.argb(255,0,120,255));
                adddata_selectChildString = WelcomeMainActivity.TYPEPARENTMAP.get(parentstring).get(position);
            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }

            return convertView;
        }

        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
        }

        public int getSelectItem() {
            return selectItem;
        }

        public final class ViewHolder {
            public TextView titleText;
        }
    }

    /**
     * Builds a form-encoded body: key=value pairs joined by '&', with key and value each encoded
     * as UTF-8. {num:"A B", type:"T"} gives "num=A+B&type=T" or the reverse order, since HashMap
     * iteration order is not defined. Values must be non-null for URLEncoder.encode.
     */
    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The flag puts '&' between pairs only, never before the first pair or after the last.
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

    /**
     * Seeds the picker from the field. An empty field starts at the current time; otherwise the
     * text must be "HH:mm", since the hour is read from characters 0-1 and the minute from 3-4, so
     * "07:30" gives 7 and 30. The final false opens the picker in 12-hour mode, while the written
     * text is always 24-hour.
     */
    public void showTimePickerDialog(final TextView textview) {
        if(textview.getText().length() == 0){
            final Calendar c = Calendar.getInstance();
            mHour = c.get(Calendar.HOUR_OF_DAY);
            mMinute = c.get(Calendar.MINUTE);
        }else{
            mHour = Integer.valueOf(textview.getText().toString().substring(0,2));
            mMinute = Integer.valueOf(textview.getText().toString().substring(3,5));
        }

        // Show a TimePickerDialog that writes the picked time as "HH:mm"
        new TimePickerDialog(SettingActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int min) {
                // Pads hour and minute separately to two digits: 9 and 5 give "09:05", 9 and 45
                // give "09:45", 14 and 7 give "14:07". Fixed widths keep the text readable by the
                // substring parsing above.
                if(hourOfDay < 10 && min < 10) {
                    textview.setText("0" + hourOfDay + ":0" + min);
                }else if(hourOfDay < 10 && min >= 10){
                    textview.setText("0" + hourOfDay + ":" + min);
                }else if(hourOfDay >= 10 && min < 10){
                    textview.setText(hourOfDay + ":0" + min);
                }else{
                    textview.setText(hourOfDay + ":" + min);
                }

            }
        }, mHour, mMinute, false).show();
    }

    /**
     * Disables the control for 1000 ms to absorb repeated taps, then enables it again. new
     * Handler() binds to the calling thread's Looper, so this must be called on the UI thread, as
     * every caller in this class is.
     */
    private void view_delay(final View view){
        view.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        },1000);
    }

    /**
     * Read the text form an Ndef message
     *
     * @param ndefMessage
     */
    private void readTextFromMessage(NdefMessage ndefMessage) {
        NdefRecord[] ndefRecords = ndefMessage.getRecords();
        // Only the first record is used, and only if it is a well-known text record with a
        // non-empty payload, because getTextFromNdefRecord reads payload[0] without checking.
        // Anything else gives the no-records toast.
        if (ndefRecords != null && ndefRecords.length > 0 && ndefRecords[0].getTnf() == NdefRecord.TNF_WELL_KNOWN
                && Arrays.equals(ndefRecords[0].getType(), NdefRecord.RTD_TEXT)
                && ndefRecords[0].getPayload().length > 0) {
            Toast.makeText(this, getTextFromNdefRecord(ndefRecords[0]), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "No NDEF records found!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Decodes a text record payload. The first status byte holds the encoding flag in bit 7 and
     * the language code length in its low six bits, and the text follows the code. Returns null if
     * the charset is not supported.
     */
    public String getTextFromNdefRecord(NdefRecord ndefRecord){
        String tagContent = null;
        try {
            byte[] payload = ndefRecord.getPayload();
            // Bit 7 set selects UTF-16 and clear selects UTF-8; records made by createTextRecord
            // always leave it clear.
            String textEncoding = ((payload[0] & 128) == 0) ? "UTF-8" : "UTF-16";
            int languageSize = payload[0] & 0x3F;
            // The text starts after the status byte and the language code. Payload 0x02, 'e', 'n',
            // 'H', 'i' has languageSize 2, so decoding starts at offset 3 and yields "Hi".
            tagContent = new String(payload, languageSize + 1, payload.length - languageSize - 1, textEncoding);
        } catch (UnsupportedEncodingException e) {
            Log.e("getTextFromNdefRecord", e.getMessage(), e);
        }
        return tagContent;
    }

    /**
     * Builds a text record payload: one status byte, the default locale's language code, then the
     * UTF-8 text. The record uses the well-known TNF, the text type and an empty id. It returns
     * null only if UTF-8 is unsupported, which every Java runtime must support.
     */
    private NdefRecord createTextRecord(String content) {
        try {
            byte[] language;
            // The language code, such as "en", is encoded as UTF-8 bytes; their count fills the
            // status byte below.
            language = Locale.getDefault().getLanguage().getBytes("UTF-8");
            final byte[] text = content.getBytes("UTF-8");
            final int languageSize = language.length;
            final int textLength = text.length;
            // Sized exactly for the status byte, the code and the text. For "en" and "Hi" that is
            // 1+2+2 = 5 bytes.
            final ByteArrayOutputStream payload = new ByteArrayOutputStream(1 + languageSize + textLength);

            // set status byte (see NDEF spec for actual bits)
            payload.write((byte) (languageSize & 0x1F));

            // copy language, and text bytes to payload
            payload.write(language, 0, languageSize);
            // The text follows the code directly. With "en" and "Hi" the payload is 0x02, 'e',
            // 'n', 'H', 'i', which getTextFromNdefRecord decodes back to "Hi".
            payload.write(text, 0, textLength);

            NdefRecord record = new NdefRecord(NdefRecord.TNF_WELL_KNOWN,NdefRecord.RTD_TEXT,new byte[0], payload.toByteArray());
            return record;
        } catch (UnsupportedEncodingException e) {
            Log.e("createTextRecord", e.getMessage());
        }
        return null;
    }

    /**
     * Wraps the text record as the only record of a new message, the form onNewIntent writes to
     * the tag.
     */
    private NdefMessage createNdefMessage(String content) {

        NdefRecord ndefRecord = createTextRecord(content);

        NdefMessage ndefMessage = new NdefMessage(new NdefRecord[] { ndefRecord });
        return ndefMessage;
    }

    /**
     * Handles tags that have no NDEF support yet: formatting also writes the message in the same
     * step. No success toast is shown here, and connect or format errors are only logged.
     */
    private void formatTag(Tag tag, NdefMessage ndefMessage) {

        try {

            // NdefFormatable.get returns null for tags that cannot be formatted as NDEF, which
            // gets a toast and an early return.
            NdefFormatable ndefFormatable = NdefFormatable.get(tag);

            if (ndefFormatable == null) {
                Toast.makeText(this, "Tag is not ndef formatable!", Toast.LENGTH_SHORT).show();
                return;
            }

            ndefFormatable.connect();
            ndefFormatable.format(ndefMessage);
            ndefFormatable.close();

        } catch (Exception e) {
            Log.e("formatTag", e.getMessage());
        }

    }

    /**
     * Writes the message to an NDEF tag after checking it is writable, or hands a tag without NDEF
     * to formatTag. Success shows a toast, and any exception, for example the tag leaving the
     * field during the write, is only logged.
     */
    private void writeNdefMessage(Tag tag, NdefMessage ndefMessage) {
        try {

            if (tag == null) {
                Toast.makeText(this, "Tag object cannot be null", Toast.LENGTH_SHORT).show();
                return;
            }

            // Ndef.get returns null when the tag does not support NDEF, which sends it to
            // formatTag instead.
            Ndef ndef = Ndef.get(tag);

            if (ndef == null) {
                // format tag with the ndef format and writes the message.
                formatTag(tag, ndefMessage);
            } else {
                ndef.connect();

                // A read-only tag gets the failure toast, and its connection is closed before
                // returning.
                if (!ndef.isWritable()) {
                    Toast.makeText(this, getResources().getString(R.string.nfc_write_fail), Toast.LENGTH_SHORT).show();
                    ndef.close();
                    return;
                }

                // Replaces the tag's NDEF content with the new message, then closes the connection
                // before the success toast.
                ndef.writeNdefMessage(ndefMessage);
                ndef.close();

                Toast.makeText(this, getResources().getString(R.string.nfc_write_success), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("writeNdefMessage", e.getMessage());
        }
    }

    /**
     * Sends every tag scanned while this screen is in front back to it. onResume calls this, and
     * onPause undoes it.
     */
    private void enableForegroundDispatchSystem() {

        // FLAG_ACTIVITY_SINGLE_TOP makes the intent reach the running instance through onNewIntent
        // instead of starting a new copy of the activity.
        Intent intent = new Intent(this, SettingActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        IntentFilter[] intentFilters = new IntentFilter[]{};

        // Called only from onResume after the null and enabled checks, since the adapter must
        // exist and dispatch can only be enabled while the activity is resumed.
        nfcAdapter.enableForegroundDispatch(this,pendingIntent,intentFilters,null);

    }

    /**
     * Called from onPause under the same adapter checks used when enabling.
     */
    private void disableForegroundDispatchSystem() {
        nfcAdapter.disableForegroundDispatch(this);
    }

    /**
     * Inflates the info layout, sets its title and text, shows the dialog at once and returns it.
     */
    private AlertDialog getInfoDailog(String title,String message){
        View view = LayoutInflater.from(SettingActivity.this).inflate(R.layout.it_setting_ins, null);
        TextView instext = (TextView)view.findViewById(R.id.itsetting_instext);
        TextView institle = (TextView)view.findViewById(R.id.itsetting_ins_title);
        institle.setText(title);
        instext.setText(message);
        AlertDialog alertDialog = new AlertDialog.Builder(SettingActivity.this)
                .setView(view)
                .show();
        return alertDialog;
    }
}
