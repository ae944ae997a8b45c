/*
 * Settings screen for three jobs: beacon records kept on a remote server, advertising profiles
 * kept on the device, and reading or writing plain-text NFC tags. Server work runs on new threads.
 * Each thread posts a form-encoded body built by getPostDataString, reads the whole reply, and
 * passes the result back through runOnUiThread, where an empty reply counts as success. The add
 * and modify forms share adddata_selectTypeString and adddata_selectChildString, which TypeAdapter
 * and ChildAdapter fill when they draw the highlighted row. Tags reach onNewIntent through
 * foreground dispatch, which onResume turns on and onPause turns off. The static NFC_TAB_STATUS,
 * set by the read and write dialogs, decides whether a tag is read or written.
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

public class BeaconSettingActivity extends Activity {
    //固定常數
    private final static String Tag = BeaconSettingActivity.class.getSimpleName();
    /**
     * Values of NFC_TAB_STATUS. UNKNOW makes onNewIntent ignore incoming tags. READ shows the
     * tag's first text record as a toast. WRITE writes the write dialog's current text to the tag.
     */
    private final static int NFC_TAB_UNKNOW = -1;
    private final static int NFC_TAB_READ = 0;
    private final static int NFC_TAB_WRITE = 1;
    public final static int requestCode = 1;
    //變數
    private Button add, delete, modify;
    private Button profile_add, profile_delete, profile_modify;
    private Button nfc_read, nfc_write;
    /**
     * Type and child names picked in the beacon add or modify form. They are set as a side effect
     * of the adapters drawing the highlighted row, read by the submit thread, and reset to null in
     * that thread's finally block once a request has been attempted.
     */
    private String adddata_selectTypeString, adddata_selectChildString;
    private CheckBox background;
    /**
     * Display strings from the last server fetch, one per record, each a set of labeled lines
     * joined by newlines. DeleteListener and ModifyListener index it with the tapped position and
     * split each entry back into its lines, so its line order is a contract with those listeners.
     */
    private String[] dataArray;

    /**
     * Starting hour and minute for the picker in showTimePickerDialog, taken from the field's text
     * or from the current clock.
     */
    private int mHour, mMinute;
    /**
     * This field is static, so the read/write mode is shared across instances and outlives a
     * recreated activity in the same process. Closing the write dialog resets it to
     * NFC_TAB_UNKNOW; after the read dialog closes the mode stays at read.
     */
    private static int NFC_TAB_STATUS = NFC_TAB_UNKNOW;
    /**
     * Null on devices without NFC hardware, so every NFC entry point checks for null and for
     * isEnabled before using it.
     */
    private NfcAdapter nfcAdapter;
    private AlertDialog writeDialog, readDialog;
    private ImageView ins_background, ins_devicecontrol, ins_profilecontrol, ins_nfc;
    /**
     * Assigned only when the write dialog is first shown, so a tag that arrives in write mode
     * before then is skipped by the null check in onNewIntent.
     */
    private EditText writetext;


    /*ActivityOverrides*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view;
        setContentView(R.layout.beaconsetting);
        // The action bar is given a solid colour and an up arrow; pressing the arrow is handled in
        // onOptionsItemSelected, which finishes the activity.
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33B5E5")));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Marker file in app storage. The file existing means background mode is off, and the file
        // missing means it is on, so the choice survives restarts without a preference store.
        final File backgroundfile = new File(getFilesDir().toString() + "/background.xml");

        // Must run before any listener is attached, because every listener below is set on a field
        // this call fills.
        findviewbyID();
        ins_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getInfoDailog(getResources().getString(R.string.isbackground), getResources().getString(R.string.ins_background));
            }
        });

        ins_devicecontrol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title drops the last character of the section label string. An empty label
                // would make substring throw here.
                getInfoDailog(getResources().getString(R.string.devicecontrol).substring(0, getResources().getString(R.string.devicecontrol).length() - 1), getResources().getString(R.string.ins_devicecontrol));
            }
        });
        ins_profilecontrol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getInfoDailog(getResources().getString(R.string.profilecontrol).substring(0, getResources().getString(R.string.profilecontrol).length() - 1), getResources().getString(R.string.ins_profilecontrol));
            }
        });
        ins_nfc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getInfoDailog(getResources().getString(R.string.nfccontrol).substring(0, getResources().getString(R.string.nfccontrol).length() - 1), getResources().getString(R.string.ins_nfccontrol));
            }
        });


        // Returns null when the device has no NFC adapter; the button handlers and onResume show a
        // toast in that case instead of opening a dialog.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        // Both NFC dialogs are built once per activity and reused. Showing one only changes
        // NFC_TAB_STATUS, and the tag itself arrives later through onNewIntent while the dialog is
        // open.
        view = LayoutInflater.from(this).inflate(R.layout.nfc_tab_read_before, null);
        final View nfc_write_view = LayoutInflater.from(this).inflate(R.layout.nfc_tab_write, null);

        readDialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.nfc_read)).setView(view).create();
        writeDialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.nfc_write)).setView(nfc_write_view).create();

        readDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (readDialog.isShowing()) {
                    // Showing the read dialog switches tag handling to read mode. Nothing resets
                    // it when this dialog closes, unlike the write dialog.
                    NFC_TAB_STATUS = NFC_TAB_READ;
                } else {
                    NFC_TAB_STATUS = NFC_TAB_UNKNOW;
                }
            }
        });
        writeDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (writeDialog.isShowing()) {
                    // Showing the write dialog switches tag handling to write mode and grabs the
                    // text field that onNewIntent reads from.
                    NFC_TAB_STATUS = NFC_TAB_WRITE;
                    writetext = (EditText) nfc_write_view.findViewById(R.id.nfc_writetext);
                    // Clears text left from an earlier session, so a tag is never written with a
                    // previous message by accident.
                    writetext.setText("");
                } else {
                    NFC_TAB_STATUS = NFC_TAB_UNKNOW;
                }
            }
        });
        writeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                NFC_TAB_STATUS = NFC_TAB_UNKNOW;
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // view_delay disables the button for one second, so a quick double tap cannot open
                // two forms or start two fetches.
                view_delay(add);
                AddData();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                view_delay(delete);
                // getCloudData does blocking network reads, so it cannot run on the UI thread. The
                // argument true asks for the delete list, and false asks for the modify list.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        getCloudData(true);
                    }
                }).start();

            }
        });
        modify.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                view_delay(modify);
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        getCloudData(false);
                    }
                }).start();

            }
        });

        // Checked state is derived from the marker file. No file means checked, which means
        // background mode is on.
        background.setChecked(!backgroundfile.exists());
        background.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                view_delay(background);
                // Keeps WelcomeMainActivity.isbackground and the marker file in step. Checking
                // deletes the file, and unchecking creates it; a failure to create is only logged.
                if (background.isChecked()) {
                    WelcomeMainActivity.isbackground = true;
                    backgroundfile.delete();
                } else {
                    WelcomeMainActivity.isbackground = false;
                    try {
                        backgroundfile.createNewFile();
                    } catch (IOException e) {
                        Log.d(Tag, e.getMessage());
                    }
                }
            }
        });

        profile_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                view_delay(profile_add);
                // A fresh form is inflated on every tap, so no values carry over from a previous
                // add.
                final View view = LayoutInflater.from(BeaconSettingActivity.this).inflate(R.layout.profile_add_layout, null);
                final SeekBar advset_select = (SeekBar) view.findViewById(R.id.profile_advset);
                Log.i("iiiuuyyy","mm,,mmn");
                final EditText name = (EditText) view.findViewById(R.id.profile_add_name);
                final EditText advon = (EditText) view.findViewById(R.id.profile_add_advon);
                final EditText group_id = (EditText) view.findViewById(R.id.group_id);
                final EditText tag_id = (EditText) view.findViewById(R.id.tag_id);


                {
                    // userType 2 hides the group and tag ID inputs and their titles. The save
                    // handler below reads only the name, advon and the seek bar.
                    if(DeviceScanActivity.userType == 2){
                        group_id.setVisibility(View.GONE);
                        tag_id.setVisibility(view.GONE);
                        view.findViewById(R.id.group_id_title).setVisibility(view.GONE);
                        view.findViewById(R.id.tag_id_title).setVisibility(view.GONE);
                        view.findViewById(R.id.tag_id_title).setVisibility(view.GONE);

                    }
                }
                final TextView advlabel = (TextView) view.findViewById(R.id.profile_advlabel);
                // Matches seek bar progress 0, since the label always shows progress + 1.
                advlabel.setText("1");
                advlabel.setTextColor(Color.BLUE);
                final ImageSpan normal = new ImageSpan(BeaconSettingActivity.this, R.drawable.normal);
                SpannableString normal_spannableString = new SpannableString(getResources().getString(R.string.profile_normal_period));
                // Each span puts its icon over the second-to-last character of the string; a
                // string shorter than two characters would make setSpan throw.
                normal_spannableString.setSpan(normal, normal_spannableString.length() - 2, normal_spannableString.length() - 1, 0);
                final ImageSpan sleep = new ImageSpan(BeaconSettingActivity.this, R.drawable.sleep);
                SpannableString sleep_spannableString = new SpannableString(getResources().getString(R.string.profile_sleep_period));
                sleep_spannableString.setSpan(sleep, sleep_spannableString.length() - 2, sleep_spannableString.length() - 1, 0);

                advset_select.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        advlabel.setText(String.valueOf(progress + 1));
                        // The colour moves from blue toward red as progress grows, with the red
                        // and blue bytes derived from progress. At progress 0, red = 255 − 13·19 =
                        // 8 and blue = 255 − 19 = 236. At progress 12, red = 255 − 19 = 236 and
                        // blue = 255 − 13·19 = 8. Green stays 0 and alpha is opaque.
                        advlabel.setTextColor(0xff000000 + ((255 - (13 - progress) * 19) << 16 & 0xff0000) + (255 - (progress + 1) * 19 & 0xff));
                    }
                });

                advon.addTextChangedListener(new TextLengthWatcher(3));
                name.addTextChangedListener(new TextLengthWatcher(10));
                new AlertDialog.Builder(BeaconSettingActivity.this).setTitle(R.string.add).setView(view).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The saved advset is the raw 0-based progress, while the label shows one
                        // more; a label of 5 saves "4". The profile goes into the in-memory list
                        // first and then into the database.
                        DBProfile profile = new DBProfile(name.getText().toString());
                        profile.setAdvon(advon.getText().toString());
                        profile.setAdvset(String.valueOf(advset_select.getProgress()));
                        WelcomeMainActivity.PROFILELIST.add(profile);
                        WelcomeMainActivity.sqLiteProfileSettingService.insert(profile);
                        Toast toast = Toast.makeText(BeaconSettingActivity.this, getResources().getString(R.string.addfinish), Toast.LENGTH_SHORT);
                        // Reuses the toast's default view, assuming it is a LinearLayout, and
                        // appends the go icon after the message.
                        LinearLayout toastView = (LinearLayout) toast.getView();
                        ImageView imageView = new ImageView(BeaconSettingActivity.this);
                        TextView textView = new TextView(BeaconSettingActivity.this);
                        textView.setText(R.string.addfinish);
                        imageView.setImageResource(R.drawable.go);
                        toastView.addView(imageView);
                        toast.setView(toastView);
                        toast.show();
                    }
                }).show();
            }
        });
        profile_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                view_delay(profile_delete);
                final View view = LayoutInflater.from(BeaconSettingActivity.this).inflate(R.layout.profile_list, null);
                final ListView listView = (ListView) view.findViewById(R.id.profile_list);
                // The adapter wraps PROFILELIST itself, so list positions equal PROFILELIST
                // indices, which the item handler relies on.
                final ProfileListAdapter adapter = new ProfileListAdapter();
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Looks the profile up by list position before the confirmation opens, so
                        // the dialog message and the delete act on the same object.
                        final DBProfile dbProfile = WelcomeMainActivity.PROFILELIST.get(position);
                        // The negative button carries OK and performs the delete, and the positive
                        // button carries Cancel. DeleteListener uses the same order.
                        new AlertDialog.Builder(BeaconSettingActivity.this).setTitle(getResources().getString(R.string.profile_delete)).setMessage(getResources().getString(R.string.profile_delete_message_1) + dbProfile.getName() + getResources().getString(R.string.profile_delete_message_2)).setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removes from memory and from the database by id. Setting the
                                // adapter again makes the open list redraw without the removed
                                // row.
                                WelcomeMainActivity.PROFILELIST.remove(dbProfile);
                                WelcomeMainActivity.sqLiteProfileSettingService.delete(dbProfile.getId());
                                adapter.removeProfile(dbProfile);
                                listView.setAdapter(adapter);
                            }
                        }).setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                    }
                });
                new AlertDialog.Builder(BeaconSettingActivity.this).setTitle(getResources().getString(R.string.profile_delete)).setView(view).show();
            }
        });
        profile_modify.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(
                    View v) {
                view_delay(profile_modify);
                final View view = LayoutInflater.from(BeaconSettingActivity.this).inflate(R.layout.profile_list, null);
                final ListView listView = (ListView) view.findViewById(R.id.profile_list);
                listView.setAdapter(new ProfileListAdapter());
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView,
                                            int position, long id) {
                        // Indexing PROFILELIST by position is valid because ProfileListAdapter
                        // shows that list in order.
                        final DBProfile profile = WelcomeMainActivity.PROFILELIST.get(position);
                        final View view = LayoutInflater.from(BeaconSettingActivity.this).inflate(R.layout.profile_add_layout, null);
                        final SeekBar advset_select = (SeekBar) view.findViewById(R.id.profile_advset);
                        // advset is stored as a numeric string, so Integer.valueOf throws on
                        // anything else. The label and colour use the same formula as the add
                        // form, so a saved "4" shows as 5.
                        advset_select.setProgress(Integer.valueOf(profile.getAdvset()));

                        final TextView advlabel = (TextView) view.findViewById(R.id.profile_advlabel);
                        advlabel.setText(String.valueOf(Integer.valueOf(profile.getAdvset()) + 1));
                        advlabel.setTextColor(0xff000000 + ((255 - (13 - Integer.valueOf(profile.getAdvset())) * 19) << 16 & 0xff0000) + (255 - (Integer.valueOf(profile.getAdvset()) + 1) * 19 & 0xff));
                        final EditText uuid = (EditText) view.findViewById(R.id.beacon_uuid);
                        // The field with id beacon_uuid holds the profile name in this form.
                        uuid.setText(profile.getName());
                        final EditText advon = (EditText) view.findViewById(R.id.profile_add_advon);
                        advon.setText(profile.getAdvon());
                        advset_select.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress,
                                                          boolean fromUser) {
                                advlabel.setText(String.valueOf(progress + 1));
                                advlabel.setTextColor(0xff000000 + ((255 - (13 - progress) * 19) << 16 & 0xff0000) + (255 - (progress + 1) * 19 & 0xff));
                            }
                        });
                        advon.addTextChangedListener(new TextLengthWatcher(3));
                        uuid.addTextChangedListener(new TextLengthWatcher(10));
                        new AlertDialog.Builder(BeaconSettingActivity.this).setTitle(R.string.modify).setView(view).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // An empty name or an empty advon only shows a toast, and nothing
                                // is saved; the dialog has already closed by then.
                                if ("".equals(uuid.getText().toString())) {
                                    Toast.makeText(BeaconSettingActivity.this, getResources().getString(R.string.profile_name_empty), Toast.LENGTH_SHORT).show();
                                } else {
                                    if (!"".equals(advon.getText().toString())) {
                                        DBProfile new_profile = new DBProfile(uuid.getText().toString());
                                        new_profile.setId(profile.getId());
                                        new_profile.setAdvon(advon.getText().toString());
                                        new_profile.setAdvset(String.valueOf(advset_select.getProgress()));

                                        // Replaces the entry by id. The old entry is removed and
                                        // the new one appended, so an edited profile moves to the
                                        // end of the list. The break is required, because
                                        // continuing a for-each loop after a removal would throw
                                        // ConcurrentModificationException.
                                        for (DBProfile pro : WelcomeMainActivity.PROFILELIST) {
                                            if (pro.getId() == new_profile.getId()) {
                                                WelcomeMainActivity.PROFILELIST.remove(pro);
                                                break;
                                            }
                                        }
                                        WelcomeMainActivity.PROFILELIST.add(new_profile);
                                        // The database row is updated by the id copied from the
                                        // old profile, so the stored row keeps its identity.
                                        WelcomeMainActivity.sqLiteProfileSettingService.update(new_profile);
                                        Toast.makeText(BeaconSettingActivity.this, getResources().getString(R.string.modifyfinish), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(BeaconSettingActivity.this, getResources().getString(R.string.profile_advon_empty), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }).show();
                    }
                });
                new

                        AlertDialog.Builder(BeaconSettingActivity.this).

                        setTitle(getResources().

                                getString(R.string.profile_modify)).

                        setView(view).

                        show();
            }
        });

        nfc_read.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                view_delay(nfc_read);
                // Checks for a missing adapter before checking isEnabled, because calling
                // isEnabled on null would throw.
                if (nfcAdapter == null)
                    Toast.makeText(BeaconSettingActivity.this, "此手機不支援NFC！", Toast.LENGTH_SHORT).show();
                else if (!nfcAdapter.isEnabled()) {
                    Toast.makeText(BeaconSettingActivity.this, "請在系統設定中開啟NFC功能。", Toast.LENGTH_SHORT).show();
                } else {
                    readDialog.show();

                }
            }
        });
        nfc_write.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                view_delay(nfc_write);
                if (nfcAdapter == null)
                    Toast.makeText(BeaconSettingActivity.this, "此手機不支援NFC！", Toast.LENGTH_SHORT).show();
                else if (!nfcAdapter.isEnabled()) {
                    Toast.makeText(BeaconSettingActivity.this, "請在系統設定中開啟NFC功能。", Toast.LENGTH_SHORT).show();
                } else {
                    writeDialog.show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled here. The super call still runs for every item, including
        // the home item after finish.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Foreground dispatch is enabled only when NFC exists and is on. Otherwise a toast repeats
        // on every resume.
        if (nfcAdapter == null)
            Toast.makeText(this, "此手機不支援NFC！", Toast.LENGTH_SHORT).show();
        else if (!nfcAdapter.isEnabled()) {
            Toast.makeText(this, "請在系統設定中開啟NFC功能。", Toast.LENGTH_SHORT).show();
        } else {
            enableForegroundDispatchSystem();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors the guard in onResume, so disable is attempted only in the state where enable
        // could have run.
        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            disableForegroundDispatchSystem();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Tags are ignored unless a dialog has set read or write mode. In read mode only the first
        // NDEF message is used. In write mode the tag receives the dialog's current text, even if
        // empty.
        if (intent.hasExtra(NfcAdapter.EXTRA_TAG)) {
            switch (NFC_TAB_STATUS) {
                case NFC_TAB_READ:
                    Parcelable[] parcelables = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
                    if (parcelables != null && parcelables.length > 0) {
                        readTextFromMessage((NdefMessage) parcelables[0]);
                    } else {
                        Toast.makeText(this, "No NDEF messages found!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case NFC_TAB_WRITE:
                    if (writetext != null) {
                        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                        writeNdefMessage(tag, createNdefMessage("" + writetext.getText()));
                    }
                    break;
            }
        }
    }


    /*Functions*/
    //設定物件ID
    private void findviewbyID() {
        // The modify button is bound to the view with id select.
        add = (Button) findViewById(R.id.add);
        delete = (Button) findViewById(R.id.delete);
        modify = (Button) findViewById(R.id.select);
        background = (CheckBox) findViewById(R.id.isbackground);
        profile_add = (Button) findViewById(R.id.profile_add);
        profile_delete = (Button) findViewById(R.id.profile_delete);
        profile_modify = (Button) findViewById(R.id.profile_modify);
        nfc_read = (Button) findViewById(R.id.nfc_read);
        nfc_write = (Button) findViewById(R.id.nfc_write);
        ins_background = (ImageView) findViewById(R.id.background_info);
        ins_devicecontrol = (ImageView) findViewById(R.id.device_info);
        ins_profilecontrol = (ImageView) findViewById(R.id.profile_info);
        ins_nfc = (ImageView) findViewById(R.id.nfc_info);
    }

    //Beacon
    //新增資料至雲端
    private void AddData() {
        // A fresh form is inflated on each call; the six two-character boxes id1 to id6 together
        // hold one colon-separated address.
        final View view = LayoutInflater.from(BeaconSettingActivity.this).inflate(R.layout.adddata, null);
        final EditText name = (EditText) view.findViewById(R.id.adddata_name);
        final EditText id1 = (EditText) view.findViewById(R.id.id1);
        final EditText id2 = (EditText) view.findViewById(R.id.id2);
        final EditText id3 = (EditText) view.findViewById(R.id.id3);
        final EditText id4 = (EditText) view.findViewById(R.id.id4);
        final EditText id5 = (EditText) view.findViewById(R.id.id5);
        final EditText id6 = (EditText) view.findViewById(R.id.id6);
        final ListView adddata_type = (ListView) view.findViewById(R.id.adddata_type);
        final ListView adddata_child = (ListView) view.findViewById(R.id.adddata_child);

        // Clearing the type here makes the "no type chosen" check fail until the user taps a type
        // and its row is redrawn. adddata_selectChildString is cleared when a type is tapped.
        adddata_selectTypeString = null;
        // Type rows come from WelcomeMainActivity.TYPESTRINGARRAY; the child list stays empty
        // until a type is tapped.
        final TypeAdapter adp = new TypeAdapter(this);
        adddata_type.setAdapter(adp);
        adddata_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // notifyDataSetInvalidated makes the list redraw, and drawing the highlighted row
                // is what stores its name in adddata_selectTypeString.
                adp.setSelectItem(position);
                adp.notifyDataSetInvalidated();
                // Each type change builds a fresh child list for that type and clears the previous
                // child, so a child is sent only when one of the new type is chosen.
                adddata_selectChildString = null;
                // Each tap builds a new ChildAdapter for the tapped type, with its own click
                // listener, so a child from an earlier type can never stay highlighted.
                final ChildAdapter childadp = new ChildAdapter(BeaconSettingActivity.this, adp.getItem(position));
                adddata_child.setAdapter(childadp);
                adddata_child.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // As with the type list, the child name reaches adddata_selectChildString
                        // only when the redraw paints the highlighted row.
                        childadp.setSelectItem(position);
                        childadp.notifyDataSetInvalidated();
                    }
                });
            }
        });

        // The b flags let focus move only along a run of full boxes starting at id1. With id1
        // "AB", id2 "CD" and id3 empty, focus ends on id3. A full id2 with an empty id1 moves
        // nothing. One watcher is shared by all six boxes, so a change in any box reruns the whole
        // chain.
        TextWatcher Watcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 每格填滿兩字後，焦點依序移至下一格
                boolean b1 = false, b2 = false, b3 = false, b4 = false, b5 = false;
                if (id1.getText().toString().length() == 2) {
                    id1.clearFocus();
                    id2.requestFocus();
                    b1 = true;
                }
                if (id2.getText().toString().length() == 2 && b1) {
                    id2.clearFocus();
                    id3.requestFocus();
                    b2 = true;
                }
                if (id3.getText().toString().length() == 2 && b2) {
                    id3.clearFocus();
                    id4.requestFocus();
                    b3 = true;
                }
                if (id4.getText().toString().length() == 2 && b3) {
                    id4.clearFocus();
                    id5.requestFocus();
                    b4 = true;
                }
                if (id5.getText().toString().length() == 2 && b4) {
                    id5.clearFocus();
                    id6.requestFocus();
                    b5 = true;
                }
                if (id6.getText().toString().length() == 2 && b5)
                    id6.clearFocus();

            }
        };
        id1.addTextChangedListener(Watcher);
        id2.addTextChangedListener(Watcher);
        id3.addTextChangedListener(Watcher);
        id4.addTextChangedListener(Watcher);
        id5.addTextChangedListener(Watcher);
        id6.addTextChangedListener(Watcher);

        final EditText url = (EditText) view.findViewById(R.id.adddata_url);
        new AlertDialog.Builder(this).setTitle(R.string.add).setView(view).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Validation reads the fields from this background thread. Each failure posts a
                // toast to the UI thread and sends no request. The checks run in order: name, all
                // six address boxes, url, then type; the child is optional.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        boolean isfinish = false;
                        if (name.getText().toString().length() == 0) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(BeaconSettingActivity.this, R.string.nameempty, Toast.LENGTH_LONG).show();
                                }
                            });
                        } else if (id1.getText().toString().length() == 0 || id2.getText().toString().length() == 0 || id3.getText().toString().length() == 0 ||
                                id4.getText().toString().length() == 0 ||
                                id5.getText().toString().length() == 0 ||
                                id6.getText().toString().length() == 0) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(BeaconSettingActivity.this, R.string.addressempty, Toast.LENGTH_LONG).show();
                                }
                            });
                        } else if (url.getText().toString().length() == 0) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(BeaconSettingActivity.this, R.string.urlempty, Toast.LENGTH_LONG).show();
                                }
                            });
                        } else if (adddata_selectTypeString == null) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(BeaconSettingActivity.this, R.string.emptytype, Toast.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            isfinish = true;
                        }

                        if (isfinish) {
                            try {
                                // The request is a POST because setDoOutput is true; the form body
                                // is written before the reply is read.
                                URLConnection urlConn = new URL("https://ips.example/device_insert.php").openConnection();
                                urlConn.setDoOutput(true);
                                OutputStreamWriter wr = new OutputStreamWriter(urlConn.getOutputStream());

                                final String finishname = name.getText().toString();
                                // The address is the six boxes joined by colons, so "AA" … "FF"
                                // give "AA:BB:CC:DD:EE:FF". The same string keys ADDRESSMAP on
                                // success.
                                final String finishaddress = id1.getText().toString() + ":" + id2.getText().toString() + ":" + id3.getText().toString() + ":" + id4.getText().toString()
                                        + ":" + id5.getText().toString() + ":" + id6.getText().toString();
                                final String finishurl = url.getText().toString();

                                HashMap<String, String> myData = new HashMap<String, String>();
                                // The name is sent under the key num. The child is put only when
                                // one was picked after the last type change, which also keeps a
                                // null out of getPostDataString.
                                myData.put("num", finishname);
                                myData.put("address", finishaddress);
                                myData.put("url", finishurl);
                                myData.put("type", adddata_selectTypeString);
                                if (adddata_selectChildString != null) {
                                    myData.put("child", adddata_selectChildString);
                                }
                                String param = getPostDataString(myData);

                                wr.write(param);
                                // Closing the writer flushes the body; the reply is read only
                                // after this step.
                                wr.close();

                                StringBuffer sb = new StringBuffer();
                                BufferedReader br = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
                                String ret;
                                while ((ret = br.readLine()) != null) {
                                    sb.append(ret);
                                }
                                br.close();
                                final StringBuffer sbret = sb;
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        // An empty reply means success, and the new device is
                                        // added to ADDRESSMAP under its address. Any other reply
                                        // text is shown as a red error toast.
                                        if (sbret.toString().equals("")) {
                                            Toast toast = Toast.makeText(BeaconSettingActivity.this, R.string.addfinish, Toast.LENGTH_LONG);
                                            toast.getView().setBackgroundColor(Color.GREEN);
                                            toast.show();
                                            Device finishdevice = new Device(finishname, finishurl);
                                            WelcomeMainActivity.ADDRESSMAP.put(finishaddress, finishdevice);
                                        } else {
                                            Toast toast = Toast.makeText(BeaconSettingActivity.this, sbret.toString(), Toast.LENGTH_LONG);
                                            toast.getView().setBackgroundColor(Color.RED);
                                            toast.show();
                                        }
                                    }
                                });
                            } catch (MalformedURLException e) {
                                Log.d(Tag, e.getMessage());
                            } catch (UnsupportedEncodingException e) {
                                Log.d(Tag, e.getMessage());
                            } catch (IOException e) {
                                // Only an IOException tells the user that the add failed; a
                                // malformed URL or encoding error is just logged.
                                Log.d(Tag, e.getMessage());
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast toast = Toast.makeText(BeaconSettingActivity.this, R.string.addfail, Toast.LENGTH_LONG);
                                        toast.getView().setBackgroundColor(Color.RED);
                                        toast.show();
                                    }
                                });
                            } finally {
                                // Runs after every attempted request, success or not, so the next
                                // form starts with no type or child selected.
                                adddata_selectTypeString = null;
                                adddata_selectChildString = null;
                            }
                        }
                    }
                }).start();
            }
        })
                .show();
    }

    //取得雲端資料
    private void getCloudData(final boolean isdelete) {
        // Fetches all records with one GET and joins the reply lines with the line breaks dropped.
        // Records are split on ';' and fields on ','. For example, "N1,AA:BB:CC:DD:EE:FF,u1,T1;"
        // yields one four-field record shown as name, address, url and type lines, each after its
        // label string.
        try {

            URLConnection urlConn = null;
            urlConn = new URL("https://ips.example/device_select.php").openConnection();
            StringBuffer sb = new StringBuffer();
            BufferedReader br;
            br = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
            String ret = "";
            while ((ret = br.readLine()) != null) {
                sb.append(ret);
            }
            br.close();
            // A reply containing no ';' is treated as having no records, and only the cloudempty
            // toast shows.
            if (sb.toString().contains(";")) {
                String records[] = sb.toString().split(";");
                // dataArray is replaced on every fetch, and its entries keep the server's record
                // order, so the index tapped in the dialog maps back to the record.
                dataArray = new String[records.length];
                for (int x = 0; x < records.length; x++) {
                    String dataSplit[] = records[x].split(",");
                    // "".split(",") yields one element, so length 0 happens only when a record is
                    // made of commas alone. Other field counts show the raw record after the name
                    // label; it can't be modified or deleted from the list.
                    if (dataSplit.length == 0)
                        dataArray[x] = " ";
                    else if (dataSplit.length == 4) {
                        // Four fields give name, address, url and type lines, and five add a child
                        // line. The listeners strip these labels by fixed character counts.
                        String data = getResources().getString(R.string.name) + dataSplit[0] + "\n" +
                                getResources().getString(R.string.address) + dataSplit[1] + "\n" +
                                getResources().getString(R.string.url) + dataSplit[2] + "\n" +
                                getResources().getString(R.string.type) + dataSplit[3];
                        dataArray[x] = data;
                    } else if (dataSplit.length == 5) {
                        String data = getResources().getString(R.string.name) + dataSplit[0] + "\n" +
                                getResources().getString(R.string.address) + dataSplit[1] + "\n" +
                                getResources().getString(R.string.url) + dataSplit[2] + "\n" +
                                getResources().getString(R.string.type) + dataSplit[3] + "\n" +
                                getResources().getString(R.string.childtype) + dataSplit[4];
                        dataArray[x] = data;
                    } else
                        dataArray[x] = getResources().getString(R.string.name) + records[x];
                }
                // The list dialog must be built on the UI thread. isdelete picks which listener
                // receives the tapped index.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (isdelete) {
                            new AlertDialog.Builder(BeaconSettingActivity.this).setTitle(R.string.delete).setItems(dataArray, DeleteListener).show();
                        } else {
                            new AlertDialog.Builder(BeaconSettingActivity.this).setTitle(R.string.modify).setItems(dataArray, ModifyListener).show();
                        }
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(BeaconSettingActivity.this, R.string.cloudempty, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (MalformedURLException e1) {
            // Network failures are only logged, so the user sees no dialog and no toast.
            Log.d(Tag, e1.getClass().toString() + " : " + e1.getMessage());
        } catch (IOException e2) {
            Log.d(Tag, e2.getClass().toString() + " : " + e2.getMessage());
        }
    }

    //產生連接字串
    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        // Builds an application/x-www-form-urlencoded body, with each key and value UTF-8 encoded
        // and pairs joined by '&'. HashMap iteration order isn't fixed, so pair order may vary
        // between calls. {address=AA:BB} gives "address=AA%3ABB", and an empty map gives "".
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

    //刪除資料&修改資料
    final DialogInterface.OnClickListener ModifyListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, final int which) {
            String selectstring = dataArray[which];
            String splitString[] = selectstring.split("\n");
            try {
                // Each line loses its first three characters as the label prefix, and the child
                // line loses four. A record with fewer than four lines throws
                // IndexOutOfBoundsException, caught at the end, so no form opens.
                String modifyname = splitString[0].substring(3, splitString[0].length());
                String modifyaddress = splitString[1].substring(3, splitString[1].length());
                String modifyurl = splitString[2].substring(3, splitString[2].length());
                String modifytype = splitString[3].substring(3, splitString[3].length());
                String modifychild = null;
                if (splitString.length == 5) {
                    modifychild = splitString[4].substring(4, splitString[4].length());
                }
                final View view = LayoutInflater.from(BeaconSettingActivity.this).inflate(R.layout.adddata, null);
                final EditText modify_name = (EditText) view.findViewById(R.id.adddata_name);
                modify_name.setText(modifyname);
                final EditText id1 = (EditText) view.findViewById(R.id.id1);
                final EditText id2 = (EditText) view.findViewById(R.id.id2);
                final EditText id3 = (EditText) view.findViewById(R.id.id3);
                final EditText id4 = (EditText) view.findViewById(R.id.id4);
                final EditText id5 = (EditText) view.findViewById(R.id.id5);
                final EditText id6 = (EditText) view.findViewById(R.id.id6);

                final ListView adddata_type = (ListView) view.findViewById(R.id.adddata_type);
                final ListView adddata_child = (ListView) view.findViewById(R.id.adddata_child);

                // Both selections start cleared, so the submit check sees no type until the
                // prefilled type row has actually been drawn.
                adddata_selectTypeString = null;
                adddata_selectChildString = null;
                final TypeAdapter adp = new TypeAdapter(BeaconSettingActivity.this);
                adddata_type.setAdapter(adp);
                // indexOf gives -1 for an unknown type, leaving no row highlighted and no child
                // list built. For a known type, the row is highlighted, but the type string is
                // recorded only once the list lays the row out.
                adp.setSelectItem(WelcomeMainActivity.TYPESTRINGARRAY.indexOf(modifytype));
                if (WelcomeMainActivity.TYPESTRINGARRAY.indexOf(modifytype) != -1) {
                    final ChildAdapter childadp = new ChildAdapter(BeaconSettingActivity.this, modifytype);
                    adddata_child.setAdapter(childadp);
                    if (modifychild != null) {
                        // An unknown child gives -1, so no child row is highlighted and no child
                        // is sent unless one is tapped.
                        childadp.setSelectItem(WelcomeMainActivity.TYPEPARENTMAP.get(modifytype).indexOf(modifychild));
                    }
                    adddata_child.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            childadp.setSelectItem(position);
                            childadp.notifyDataSetInvalidated();
                        }
                    });
                }
                // Tapping another type clears the child and builds a fresh child list, exactly as
                // in AddData.
                adddata_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        adp.setSelectItem(position);
                        adp.notifyDataSetInvalidated();
                        adddata_selectChildString = null;
                        final ChildAdapter childadp = new ChildAdapter(BeaconSettingActivity.this, adp.getItem(position));
                        adddata_child.setAdapter(childadp);
                        adddata_child.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                childadp.setSelectItem(position);
                                childadp.notifyDataSetInvalidated();
                            }
                        });
                    }
                });

                // Same focus chain as in AddData; with the prefilled address it moves focus past
                // the full leading boxes.
                TextWatcher Watcher = new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // 每格填滿兩字後，焦點依序移至下一格
                        boolean b1 = false, b2 = false, b3 = false, b4 = false, b5 = false;
                        if (id1.getText().toString().length() == 2) {
                            id1.clearFocus();
                            id2.requestFocus();
                            b1 = true;
                        }
                        if (id2.getText().toString().length() == 2 && b1) {
                            id2.clearFocus();
                            id3.requestFocus();
                            b2 = true;
                        }
                        if (id3.getText().toString().length() == 2 && b2) {
                            id3.clearFocus();
                            id4.requestFocus();
                            b3 = true;
                        }
                        if (id4.getText().toString().length() == 2 && b3) {
                            id4.clearFocus();
                            id5.requestFocus();
                            b4 = true;
                        }
                        if (id5.getText().toString().length() == 2 && b4) {
                            id5.clearFocus();
                            id6.requestFocus();
                            b5 = true;
                        }
                        if (id6.getText().toString().length() == 2 && b5)
                            id6.clearFocus();

                    }
                };
                id1.addTextChangedListener(Watcher);
                id2.addTextChangedListener(Watcher);
                id3.addTextChangedListener(Watcher);
                id4.addTextChangedListener(Watcher);
                id5.addTextChangedListener(Watcher);

                // Fills up to six boxes from the colon-split address. Parts past the sixth are
                // ignored, and fewer parts leave boxes empty, which the submit check then rejects.
                // Each setText on a box with the watcher attached runs the focus chain.
                String[] ad = modifyaddress.split(":");
                for (int x = 0; x < ad.length; x++) {
                    switch (x) {
                        case 0:
                            id1.setText(ad[x]);
                            break;
                        case 1:
                            id2.setText(ad[x]);
                            break;
                        case 2:
                            id3.setText(ad[x]);
                            break;
                        case 3:
                            id4.setText(ad[x]);
                            break;
                        case 4:
                            id5.setText(ad[x]);
                            break;
                        case 5:
                            id6.setText(ad[x]);
                            break;

                    }
                }

                final EditText modify_url = (EditText) view.findViewById(R.id.adddata_url);
                modify_url.setText(modifyurl);
                new AlertDialog.Builder(BeaconSettingActivity.this).setView(view).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs the same checks and sends the same request as AddData's submit, but
                        // a success only shows a toast and leaves ADDRESSMAP unchanged.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                boolean isfinish = false;
                                if (modify_name.getText().toString().length() == 0) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(BeaconSettingActivity.this, R.string.nameempty, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                } else if (id1.getText().toString().length() == 0 || id2.getText().toString().length() == 0 || id3.getText().toString().length() == 0 ||
                                        id4.getText().toString().length() == 0 ||
                                        id5.getText().toString().length() == 0 ||
                                        id6.getText().toString().length() == 0) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(BeaconSettingActivity.this, R.string.addressempty, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                } else if (modify_url.getText().toString().length() == 0) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(BeaconSettingActivity.this, R.string.urlempty, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                } else if (adddata_selectTypeString == null) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(BeaconSettingActivity.this, R.string.emptytype, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                } else {
                                    isfinish = true;
                                }

                                if (isfinish) {
                                    try {
                                        URLConnection urlConn = new URL("https://ips.example/device_insert.php").openConnection();
                                        urlConn.setDoOutput(true);
                                        OutputStreamWriter wr = new OutputStreamWriter(urlConn.getOutputStream());

                                        String finishname = modify_name.getText().toString();
                                        // The address is rebuilt from the six boxes, so an edited
                                        // box changes the address that is sent.
                                        String finishaddress = id1.getText().toString() + ":" + id2.getText().toString() + ":" + id3.getText().toString() + ":" + id4.getText().toString()
                                                + ":" + id5.getText().toString() + ":" + id6.getText().toString();
                                        String finishurl = modify_url.getText().toString();
                                        HashMap<String, String> myData = new HashMap<String, String>();
                                        myData.put("num", finishname);
                                        myData.put("address", finishaddress);
                                        myData.put("url", finishurl);
                                        myData.put("type", adddata_selectTypeString);
                                        if (adddata_selectChildString != null) {
                                            myData.put("child", adddata_selectChildString);
                                        }
                                        String param = getPostDataString(myData);

                                        wr.write(param);
                                        wr.close();

                                        StringBuffer sb = new StringBuffer();
                                        BufferedReader br = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
                                        String ret;
                                        while ((ret = br.readLine()) != null) {
                                            sb.append(ret);
                                        }
                                        br.close();
                                        final StringBuffer sbret = sb;
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                // As with adding, an empty reply is success and any
                                                // reply text is the server's error message shown in
                                                // red.
                                                if (sbret.toString().equals("")) {
                                                    Toast toast = Toast.makeText(BeaconSettingActivity.this, R.string.modifyfinish, Toast.LENGTH_LONG);
                                                    toast.getView().setBackgroundColor(Color.GREEN);
                                                    toast.show();
                                                } else {
                                                    Toast toast = Toast.makeText(BeaconSettingActivity.this, sbret.toString(), Toast.LENGTH_LONG);
                                                    toast.getView().setBackgroundColor(Color.RED);
                                                    toast.show();
                                                }
                                            }
                                        });
                                    } catch (MalformedURLException e) {
                                        Log.d(Tag, e.getClass().toString() + " : " + e.getMessage());
                                    } catch (IOException e) {
                                        Log.d(Tag, e.getClass().toString() + " : " + e.getMessage());
                                    } finally {
                                        // Clears the shared selection after the request attempt,
                                        // so a later add or modify form starts unselected.
                                        adddata_selectTypeString = null;
                                        adddata_selectChildString = null;
                                    }
                                }
                            }
                        }).start();
                    }
                }).show();
            } catch (IndexOutOfBoundsException e) {
                // Catches the short-record case from the splits and substrings above; it is only
                // logged.
                Log.d(Tag, e.getMessage());
            }

        }
    };
    /**
     * Asks for confirmation by record name, then sends only the record's address to the delete
     * request on a new thread.
     */
    final DialogInterface.OnClickListener DeleteListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            final String selectstring = dataArray[which];
            String splitName[] = selectstring.split("\n");
            // Every dataArray entry begins with a name line, so this strip works for records of
            // any field count.
            final String showname = splitName[0].substring(3, splitName[0].length());

            new AlertDialog.Builder(BeaconSettingActivity.this).setTitle(getResources().getString(R.string.profile_delete)).setMessage(getResources().getString(R.string.profile_delete_message_1) + showname + getResources().getString(R.string.profile_delete_message_2)).setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        String splitString[] = selectstring.split("\n");
                        // A one-line record has no address line, so this throws
                        // ArrayIndexOutOfBoundsException, caught below, and nothing is sent.
                        final String address = splitString[1].substring(3, splitString[1].length());
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    URLConnection urlConn = new URL("https://ips.example/device_delete.php").openConnection();
                                    urlConn.setDoOutput(true);
                                    OutputStreamWriter wr = new OutputStreamWriter(urlConn.getOutputStream());

                                    HashMap<String, String> myData = new HashMap<String, String>();
                                    myData.put("address", address);

                                    String param = getPostDataString(myData);

                                    wr.write(param);
                                    wr.close();

                                    StringBuffer sb = new StringBuffer();
                                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
                                    String ret;
                                    while ((ret = br.readLine()) != null) {
                                        sb.append(ret);
                                    }
                                    br.close();
                                    final StringBuffer sbret = sb;
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            // An empty reply means the server deleted the record;
                                            // the list dialog is not refreshed, so a new fetch is
                                            // needed to see the change.
                                            if (sbret.toString().equals("")) {
                                                Toast toast = Toast.makeText(BeaconSettingActivity.this, R.string.deletefinish, Toast.LENGTH_LONG);
                                                toast.getView().setBackgroundColor(Color.GREEN);
                                                toast.show();
                                            } else {
                                                Toast toast = Toast.makeText(BeaconSettingActivity.this, sbret.toString(), Toast.LENGTH_LONG);
                                                toast.getView().setBackgroundColor(Color.RED);
                                                toast.show();
                                            }
                                        }
                                    });

                                } catch (MalformedURLException e) {
                                    Log.d(Tag, e.getMessage());
                                } catch (UnsupportedEncodingException e) {
                                    Log.d(Tag, e.getMessage());
                                } catch (IOException e) {
                                    Log.d(Tag, e.getMessage());
                                }
                            }
                        }).start();
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Log.d(Tag, e.getMessage());
                    }
                }
            }).setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        }
    };

    //時間選擇Dialog
    public void showTimePickerDialog(final TextView textview) {
        // Expects the field to hold "HH:MM" or nothing. "09:05" parses to hour 9 and minute 5; any
        // other non-empty text makes the substrings or the parse throw.
        if (textview.getText().length() == 0) {
            final Calendar c = Calendar.getInstance();
            mHour = c.get(Calendar.HOUR_OF_DAY);
            mMinute = c.get(Calendar.MINUTE);
        } else {
            mHour = Integer.valueOf(textview.getText().toString().substring(0, 2));
            mMinute = Integer.valueOf(textview.getText().toString().substring(3, 5));
        }
        // The picker runs with is24HourView false, but the result is written with 0–23 hours.
        TimePickerDialog timePickerDialog = new TimePickerDialog(BeaconSettingActivity.this, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Pads the hour and minute to two digits, so 7 and 3 give "07:03" and the text can
                // be parsed again by the substrings above.
                if (hourOfDay < 10 && minute < 10) {
                    textview.setText("0" + hourOfDay + ":" + "0" + minute);
                } else if (hourOfDay < 10 && minute >= 10) {
                    textview.setText("0" + hourOfDay + ":" + minute);
                } else if (hourOfDay >= 10 && minute < 10) {
                    textview.setText(hourOfDay + ":" + "0" + minute);
                } else {
                    textview.setText(hourOfDay + ":" + minute);
                }

            }
        }, mHour, mMinute, false);

        timePickerDialog.show();
    }

    //設定潛伏時間
    private void view_delay(final View view) {
        // A Handler created here posts the re-enable 1000 ms later on the calling thread's looper,
        // so this must be called from the UI thread.
        view.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 1000);
    }

    //NFC
    private void readTextFromMessage(NdefMessage ndefMessage) {
        // Only the first record is checked. It must be a well-known Text record with a non-empty
        // payload, and its decoded text is shown as a toast.
        NdefRecord[] ndefRecords = ndefMessage.getRecords();

        if (ndefRecords != null && ndefRecords.length > 0 && ndefRecords[0].getTnf() == NdefRecord.TNF_WELL_KNOWN
                && Arrays.equals(ndefRecords[0].getType(), NdefRecord.RTD_TEXT)
                && ndefRecords[0].getPayload().length > 0) {

            Toast.makeText(this, getTextFromNdefRecord(ndefRecords[0]), Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(this, "No NDEF records found!", Toast.LENGTH_SHORT).show();
        }
    }

    public String getTextFromNdefRecord(NdefRecord ndefRecord) {
        String tagContent = null;
        try {
            byte[] payload = ndefRecord.getPayload();
            // The first payload byte is the NDEF Text status byte. Bit 7 selects UTF-16 over
            // UTF-8, and the low six bits give the language code length.
            String textEncoding = ((payload[0] & 128) == 0) ? "UTF-8" : "UTF-16";
            int languageSize = payload[0] & 0x3F;
            // The payload {0x02,'e','n','h','i'} has bit 7 clear, so UTF-8; the language length is
            // 2; the text starts at offset 3 and is 2 bytes, giving "hi". The method returns null
            // if the encoding is unsupported.
            tagContent = new String(payload, languageSize + 1, payload.length - languageSize - 1, textEncoding);
        } catch (UnsupportedEncodingException e) {
            Log.e("getTextFromNdefRecord", e.getMessage(), e);
        }
        return tagContent;

    }

    private NdefRecord createTextRecord(String content) {
        try {
            byte[] language;
            // The language code of the default locale is stored in the record;
            // getTextFromNdefRecord skips it and returns only the text.
            language = Locale.getDefault().getLanguage().getBytes("UTF-8");

            final byte[] text = content.getBytes("UTF-8");
            final int languageSize = language.length;
            final int textLength = text.length;
            final ByteArrayOutputStream payload = new ByteArrayOutputStream(1 + languageSize + textLength);

            // The status byte holds the language length masked to five bits, with bit 7 clear to
            // mark UTF-8. Language "en" and text "hi" give {0x02,'e','n','h','i'}.
            payload.write((byte) (languageSize & 0x1F));
            payload.write(language, 0, languageSize);
            payload.write(text, 0, textLength);

            // The record has an empty id, which readTextFromMessage does not check.
            return new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], payload.toByteArray());

        } catch (UnsupportedEncodingException e) {
            Log.e("createTextRecord", e.getMessage());
        }
        return null;
    }

    private NdefMessage createNdefMessage(String content) {
        NdefRecord ndefRecord = createTextRecord(content);
        // Wraps the single text record as the only record, which is the record readTextFromMessage
        // reads first.
        NdefMessage ndefMessage = new NdefMessage(new NdefRecord[]{
                ndefRecord
        });
        return ndefMessage;
    }

    private void formatTag(Tag tag, NdefMessage ndefMessage) {
        try {
            // Handles tags without NDEF yet. format writes the message while formatting, so one
            // call both prepares and fills the tag. Any error, such as the tag leaving the field,
            // is only logged.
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

    private void writeNdefMessage(Tag tag, NdefMessage ndefMessage) {
        try {
            if (tag == null) {
                Toast.makeText(this, "Tag object cannot be null", Toast.LENGTH_SHORT).show();
                return;
            }

            // Ndef.get returns null for tags that are not NDEF yet, and those go to formatTag
            // instead.
            Ndef ndef = Ndef.get(tag);
            if (ndef == null) {
                formatTag(tag, ndefMessage);
            } else {
                ndef.connect();
                // A read-only tag is closed and reported, and no write is attempted.
                if (!ndef.isWritable()) {
                    Toast.makeText(this, getResources().getString(R.string.nfc_write_fail), Toast.LENGTH_SHORT).show();
                    ndef.close();
                    return;
                }

                ndef.writeNdefMessage(ndefMessage);
                ndef.close();
                Toast.makeText(this, getResources().getString(R.string.nfc_write_success), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Log.e("writeNdefMessage", e.getMessage());
        }
    }

    private void enableForegroundDispatchSystem() {
        // FLAG_ACTIVITY_SINGLE_TOP makes tag intents reach this running instance's onNewIntent
        // instead of starting a new activity. enableForegroundDispatch must be called while the
        // activity is resumed, which onResume guarantees.
        Intent intent = new Intent(this, BeaconSettingActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        IntentFilter[] intentFilters = new IntentFilter[]{};
        nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, null);
    }

    private void disableForegroundDispatchSystem() {
        // Must be called before the activity leaves the foreground, which onPause does under the
        // same NFC guard.
        nfcAdapter.disableForegroundDispatch(this);
    }

    private AlertDialog getInfoDailog(String title, String message) {
        // Shows the info layout with the given title and body. The returned dialog is already
        // showing, and the callers ignore the return value.
        View view = LayoutInflater.from(this).inflate(R.layout.it_setting_ins, null);
        TextView instext = (TextView) view.findViewById(R.id.itsetting_instext);
        TextView institle = (TextView) view.findViewById(R.id.itsetting_ins_title);
        institle.setText(title);
        instext.setText(message);
        return new AlertDialog.Builder(this).setView(view).show();
    }

    /*Adapter*/
    //Beacon
    public class TypeAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * Index of the highlighted row; -1 means nothing is highlighted, and setSelectItem(-1)
         * matches no position.
         */
        private int selectItem = -1;

        public TypeAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Reads the shared TYPESTRINGARRAY on every call, so the list reflects changes to it
            // at the next redraw.
            return WelcomeMainActivity.TYPESTRINGARRAY.size();
        }

        @Override
        public String getItem(int position) {
            return WelcomeMainActivity.TYPESTRINGARRAY.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.adddata_listitem, null);
                holder.titleText = (TextView) convertView.findViewById(R.id.TextViewButton);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleText.setText(WelcomeMainActivity.TYPESTRINGARRAY.get(position));
            // Rows are recycled through ViewHolder, so the background is set in both branches;
            // otherwise a reused highlighted row would stay blue. Drawing the selected row is also
            // what writes adddata_selectTypeString.
            if (position == selectItem) {
                convertView.setBackgroundColor(Color.argb(255, 0, 120, 255));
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

    public class ChildAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * Key into WelcomeMainActivity.TYPEPARENTMAP whose value list supplies the rows; it must
         * be present in the map for getCount and getView to work.
         */
        private String parentstring;
        private int selectItem = -1;

        public ChildAdapter(Context context, String parentstring) {
            mInflater = LayoutInflater.from(context);
            this.parentstring = parentstring;
        }

        @Override
        public int getCount() {
            return WelcomeMainActivity.TYPEPARENTMAP.get(parentstring).size();
        }

        @Override
        public Object getItem(int position) {
            return WelcomeMainActivity.TYPEPARENTMAP.get(parentstring).get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.adddata_listitem, null);
                holder.titleText = (TextView) convertView.findViewById(R.id.TextViewButton);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleText.setText(WelcomeMainActivity.TYPEPARENTMAP.get(parentstring).get(position));
            // Same recycling rule as TypeAdapter. Drawing the highlighted row writes
            // adddata_selectChildString, so a child counts as chosen only after it has been shown.
            if (position == selectItem) {
                convertView.setBackgroundColor(Color.argb(255, 0, 120, 255));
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

    //Profile
    private class ProfileListAdapter extends BaseAdapter {
        /**
         * Holds a reference to WelcomeMainActivity.PROFILELIST, not a copy, so addProfile and
         * removeProfile change that shared list too.
         */
        private ArrayList<DBProfile> profilelist;
        private LayoutInflater mInflator;

        public ProfileListAdapter() {
            super();
            profilelist = WelcomeMainActivity.PROFILELIST;
            mInflator = BeaconSettingActivity.this.getLayoutInflater();
        }

        public DBProfile addProfile(DBProfile profile) {
            profilelist.add(profile);
            return profile;
        }

        public boolean removeProfile(DBProfile profile) {
            return profilelist.remove(profile);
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
            // Item ids are the profiles' database ids, not positions.
            return profilelist.get(i).getId();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TextView textView;
            // The row's TextView is stored as the view's tag, so recycled rows skip findViewById.
            if (view == null) {
                view = mInflator.inflate(R.layout.listitem_textview, null);
                textView = (TextView) view.findViewById(R.id.listitem_textview);
                view.setTag(textView);
            } else {
                textView = (TextView) view.getTag();
            }

            DBProfile profile = profilelist.get(i);
            // Only the profile name is shown, so profiles with the same name look alike in the
            // list.
            textView.setText(profile.getName());
            return view;
        }
    }


}
