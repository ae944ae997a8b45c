/*
 * Registers one Bluetooth device with a remote registry over HTTP and reads or writes text on NFC
 * tags; the device is identified by the MAC address passed in the launching intent. The add,
 * delete and modify buttons lead to network work on background threads. Each result returns to the
 * UI thread through runOnUiThread, where an empty response body counts as success and any other
 * text is shown as the error. Add and modify share one dialog layout, whose type and child lists
 * record the user's choice in two activity fields that the submit thread reads and then clears.
 * While the activity is resumed, NFC tags arrive through foreground dispatch and are routed by a
 * static status flag that the read and write dialogs set when they are shown.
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
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.talmetix.ips.beacon.Main.WelcomeMainActivity;
import com.talmetix.ips.beacon.R;
import com.talmetix.ips.beacon.SQLite.DBProfile;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reads WelcomeMainActivity's static ADDRESSMAP, TYPESTRINGARRAY, TYPEPARENTMAP and PROFILELIST
 * directly, so these must be filled before this screen opens. ADDRESSMAP is also written here
 * after a successful add or modify.
 */
public class RegistryActivity extends Activity {

	/**
	 * Log tag. Its name matches the imported NFC Tag type, but Java keeps them apart because this
	 * one is only used as a value and the other only as a type.
	 */
	private final static String Tag = "RegistryActivity";

	/**
	 * Taken from the "MAC" intent extra in onCreate. AddData splits it on ':' and reads six parts,
	 * so it must hold six colon-separated groups.
	 */
	private String mac;
	/**
	 * Only hasCloudData sets this, and only to true, when a registry record's address matches mac.
	 * Nothing in this class resets it.
	 */
	private boolean hasMac = false;

	/**
	 * Bound to the write dialog's text box each time that dialog is shown. It stays null until
	 * then, so onNewIntent skips writing.
	 */
	private EditText writetext; // NFC訊息

	/**
	 * Starting hour and minute for the time picker, refreshed on every showTimePickerDialog call
	 * from the text view or the clock.
	 */
	private int mHour;
	private int mMinute;

	private NfcAdapter nfcAdapter;
	private AlertDialog readDialog, writeDialog;

	private static final int NFC_TAB_READ = 0;
	private static final int NFC_TAB_WRITE = 1;
	private static final int NFC_TAB_UNKNOW = -1;

	/**
	 * Static, so the value is shared by every instance of this activity. The dialog show listeners
	 * set it, and onNewIntent reads it to decide whether a scanned tag is read or written.
	 */
	private static int NFC_TAB_STATUS = NFC_TAB_UNKNOW;

	/**
	 * Not set by a click directly: the adapters' getView writes these when they draw the
	 * highlighted row. The submit threads read them and clear them in their finally blocks.
	 */
	private String adddata_selectTypeString; // 裝置對應的種類
	private String adddata_selectChildString; // 裝置對應的子種類

	/**
	 * Holds the text that the delete and modify dialogs list. getCloudData fills a single slot,
	 * and the listeners later parse that labelled text back into fields.
	 */
	private String[] dataArray;// 裝置資料

	/**
	 * Sets up the action bar and reads mac before findviewbyID, because findviewbyID uses mac to
	 * decide which buttons are visible. It also builds the two NFC dialogs once for reuse and
	 * wires the three action buttons.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registry);
		ColorDrawable drawable = new ColorDrawable(Color.parseColor("#984B4B"));
		getActionBar().setBackgroundDrawable(drawable);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		mac = getIntent().getExtras().getString("MAC");
		String path = getFilesDir().toString() + "/background.xml";
		File file = new File(path);
		findviewbyID();
		ins_devicecontrol.setOnClickListener(new View.OnClickListener() {
			@Override//裝置操作說明Dialog
			public void onClick(View v) {
				String title = getResources().getString(R.string.devicecontrol);
				// Uses the devicecontrol string minus its last character as the dialog title,
				// while the body text comes from a separate string.
				title = title.substring(0, getResources().getString(R.string.devicecontrol).length() - 1);
				getInfoDailog(title, getResources().getString(R.string.ins_devicecontrol));
			}
		});

		// 初始化 NfcAdapter
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		{
			// Each dialog's view is inflated once here, so opening a dialog again shows the same
			// view objects rather than fresh ones.
			View nfc_read_view = LayoutInflater.from(RegistryActivity.this)
					.inflate(R.layout.nfc_tab_read_before, null);
			View nfc_write_view = LayoutInflater.from(RegistryActivity.this)
					.inflate(R.layout.nfc_tab_write, null);
			readDialog = new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.nfc_read))
					.setView(nfc_read_view).create();
			writeDialog = new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.nfc_write))
					.setView(nfc_write_view).create();
			// 執行畫面啟動事件
			// Read tab UI
			readDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					// onNewIntent()
					if (readDialog.isShowing()) {
						// onShow runs once the dialog is on screen, so the status normally becomes
						// READ and the next tag intent is decoded and toasted. The else branch
						// puts the flag back to unknown.
						NFC_TAB_STATUS = NFC_TAB_READ;
					} else {
						NFC_TAB_STATUS = NFC_TAB_UNKNOW;
					}

				}
			});
			// Write tab UI
			writeDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					// onNewIntent()
					if (writeDialog.isShowing()) {
						NFC_TAB_STATUS = NFC_TAB_WRITE;
						// The text box is re-bound and emptied on every show, so text left over
						// from an earlier session is never written to the next tag.
						writetext = (EditText) nfc_write_view.findViewById(R.id.nfc_writetext);
						writetext.setText("");
					} else {
						NFC_TAB_STATUS = NFC_TAB_UNKNOW;
					}
				}
			});
		}
		// view_delay disables the button for one second first, so a quick double tap cannot open
		// two add dialogs.
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				view_delay(add);
				AddData();
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				view_delay(delete);
				// getCloudData does blocking network I/O, so it runs on a new thread. The true
				// argument makes it open the delete list instead of the modify list.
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
	}

	/**
	 * onOptionsItemSelected()-指定MenuItem處理方法。
	 *
	 * @param item
	 * @return boolean
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's up arrow closes this screen. The call still passes through to super
		// afterwards.
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private Button add, delete, modify;
	private ImageView ins_devicecontrol;

	@Override
	//Activity從背後重新回到前景時的事執行程序。
	protected void onResume() {
		super.onResume();
		// Foreground dispatch is only enabled when the device has an NFC adapter and it is
		// switched on. In the other two cases a toast is shown and tags are not routed here.
		if (nfcAdapter == null) {
			Toast.makeText(this, "此手機不支援NFC！", Toast.LENGTH_SHORT).show();// 未支援則顯示此訊息，並且不進一步處理 
		} else if (!nfcAdapter.isEnabled()) {
			Toast.makeText(this, "請在系統設定中開啟NFC功能。",	Toast.LENGTH_SHORT).show();	// 判斷是否有開啟NFC，未開啟時顯示此訊息，並且不進一步處理。
		}else {
			/**
			 * It's important, that the activity is in the foreground (resumed).
			 * Otherwise an IllegalStateException is thrown.
			 */
			enableForegroundDispatchSystem();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Disables dispatch under the same adapter-present-and-enabled condition that onResume
		// used to enable it.
		if (nfcAdapter != null && nfcAdapter.isEnabled()) {
			disableForegroundDispatchSystem();
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		/**
		 * This method gets called, when a new Intent gets associated with the
		 * current activity instance. Instead of creating a new activity,
		 * onNewIntent will be called. For more information have a look at the
		 * documentation.
		 */
		super.onNewIntent(intent);
		// Intents that carry no NFC tag are ignored, as is any tag that arrives while the status
		// flag is still unknown.
		if (!intent.hasExtra(NfcAdapter.EXTRA_TAG))
			return;
		switch (NFC_TAB_STATUS) {
		case NFC_TAB_READ:
			Parcelable[] parcelables = intent
					.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
			if (parcelables != null && parcelables.length > 0) {
				// Only the first NDEF message on the tag is decoded. Any further messages are
				// ignored.
				readTextFromMessage((NdefMessage) parcelables[0]);
			} else {
				Toast.makeText(this, "No NDEF messages found!",	Toast.LENGTH_SHORT).show();
			}
			break;
		case NFC_TAB_WRITE:
			// If the write dialog was never opened, writetext is null and the scanned tag is left
			// untouched.
			if (writetext != null) {
				Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
				// Appending "" turns the Editable into a plain String for createNdefMessage.
				NdefMessage message = createNdefMessage(writetext.getText()	+ "");
				writeNdefMessage(tag, message);
			}
			break;
		}
	}
	/**
	 * Binds the buttons and shows either add alone (device not yet in ADDRESSMAP) or delete and
	 * modify (device already present).
	 */
	private void findviewbyID() {
		add = (Button) findViewById(R.id.add);
		delete = (Button) findViewById(R.id.delete);
		modify = (Button) findViewById(R.id.select);
		ins_devicecontrol = (ImageView) findViewById(R.id.device_info);
		// The local ADDRESSMAP, not the registry, decides here whether the device counts as
		// registered. The add and modify success paths keep this map up to date.
		if (WelcomeMainActivity.ADDRESSMAP.containsKey(mac)) {
			// 裝置已登錄
			add.setVisibility(View.INVISIBLE);
			delete.setVisibility(View.VISIBLE);
			modify.setVisibility(View.VISIBLE);
		} else {
			add.setVisibility(View.VISIBLE);
			delete.setVisibility(View.INVISIBLE);
			modify.setVisibility(View.INVISIBLE);
		}
	}
	// 新增資料
	private void AddData() {
		// Shows the add dialog. The address boxes are filled from mac and locked, and the user
		// supplies a name, URL, type and optional child type. On OK, a background thread validates
		// the input and posts it.
		View view;
		view = LayoutInflater.from(RegistryActivity.this).inflate(R.layout.adddata, null);
		EditText modify_name = (EditText) view.findViewById(R.id.adddata_name);
		final EditText id1, id2, id3, id4, id5, id6;
		id1 = (EditText) view.findViewById(R.id.id1);
		id2 = (EditText) view.findViewById(R.id.id2);
		id3 = (EditText) view.findViewById(R.id.id3);
		id4 = (EditText) view.findViewById(R.id.id4);
		id5 = (EditText) view.findViewById(R.id.id5);
		id6 = (EditText) view.findViewById(R.id.id6);
		final ListView type = (ListView) view.findViewById(R.id.adddata_type);
		final ListView child = (ListView) view.findViewById(R.id.adddata_child);
		// For a mac such as "AA:BB:CC:DD:EE:FF", s holds six two-letter groups, one for each box.
		// Fewer than six parts would throw on the missing index.
		String[] s = mac.split(":");
		id1.setText(s[0]);
		id2.setText(s[1]);
		id3.setText(s[2]);
		id4.setText(s[3]);
		id5.setText(s[4]);
		id6.setText(s[5]);
		// The address comes from the scanned device, so its six boxes are read-only here.
		id1.setEnabled(false);
		id2.setEnabled(false);
		id3.setEnabled(false);
		id4.setEnabled(false);
		id5.setEnabled(false);
		id6.setEnabled(false);
		// Cleared so that a type chosen in an earlier dialog does not pass validation in this one
		// before the user picks again.
		adddata_selectTypeString = null;
		final TypeAdapter adapter = new TypeAdapter(this);
		type.setAdapter(adapter);
		type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Invalidating the list redraws its rows. During that redraw TypeAdapter.getView
				// records the chosen type in adddata_selectTypeString.
				adapter.setSelectItem(position);
				adapter.notifyDataSetInvalidated();
				// A new type has been picked, so any child chosen under the old type is dropped
				// and the child list is rebuilt for the new type.
				adddata_selectChildString = null;
				final ChildAdapter childAdapter = new ChildAdapter(RegistryActivity.this, adapter.getItem(position));
				child.setAdapter(childAdapter);
				child.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override//點種類擷取值存入selectChildString
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						childAdapter.setSelectItem(position);
						childAdapter.notifyDataSetInvalidated();
					}
				});
			}
		});
		// Moves focus forward through the six boxes, past each one holding exactly two characters.
		// The chain stops at the first box that does not.
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// For example, with id1 "AA" and id2 "B", focus moves to id2 and bool becomes
				// false there, so the later boxes never take focus.
				boolean bool = false;
				if (id1.getText().toString().length() == 2) {
					bool = true;
					id1.clearFocus();
					id2.requestFocus();
				} else
					bool = false;
				if (id2.getText().toString().length() == 2) {
					if (bool) {
						id2.clearFocus();
						id3.requestFocus();
					}
				} else
					bool = false;
				if (id3.getText().toString().length() == 2) {
					if (bool) {
						id3.clearFocus();
						id4.requestFocus();
					}
				} else
					bool = false;
				if (id4.getText().toString().length() == 2) {
					if (bool) {
						id4.clearFocus();
						id5.requestFocus();
					}
				} else
					bool = false;
				if (id5.getText().toString().length() == 2) {
					if (bool) {
						id5.clearFocus();
						id6.requestFocus();
					}
				} else
					bool = false;
				if (id6.getText().toString().length() == 2) {
					if (bool)
						id6.clearFocus();
				} else
					bool = false;
			}
		};
		id1.addTextChangedListener(watcher);
		id2.addTextChangedListener(watcher);
		id3.addTextChangedListener(watcher);
		id4.addTextChangedListener(watcher);
		id5.addTextChangedListener(watcher);
		id6.addTextChangedListener(watcher);
		final EditText modify_url = (EditText) view.findViewById(R.id.adddata_url);
		new AlertDialog.Builder(RegistryActivity.this).setTitle(R.string.add)
				.setView(view).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Validation and the POST run on a new thread because the request blocks.
						// Every toast is posted back with runOnUiThread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Checks run in this order: name, the six address parts, URL, then
								// type. Only the first failure is reported, and any failure skips
								// the request.
								boolean bool = true;
								if (modify_name.getText().toString().length() == 0) {
									bool = false;
									RegistryActivity.this.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(RegistryActivity.this, R.string.nameempty, Toast.LENGTH_LONG).show();
										}
									});
								} else if (id1.getText().toString().length() == 0
										|| id2.getText().toString().length() == 0
										|| id3.getText().toString().length() == 0
										|| id4.getText().toString().length() == 0
										|| id5.getText().toString().length() == 0
										|| id6.getText().toString().length() == 0) {
									bool = false;
									RegistryActivity.this.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(RegistryActivity.this, R.string.addressempty, Toast.LENGTH_LONG).show();
										}
									});
								} else if (modify_url.getText().toString().length() == 0) {
									bool = false;
									RegistryActivity.this.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(RegistryActivity.this, R.string.urlempty, Toast.LENGTH_LONG).show();
										}
									});
								} else if (adddata_selectTypeString == null) {
									bool = false;
									RegistryActivity.this.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(RegistryActivity.this, R.string.emptytype, Toast.LENGTH_LONG).show();
										}
									});
								}
								if (bool) {
									URL url;
									try {
										// setDoOutput turns the connection into a POST. The body
										// is the form-encoded string built by getPostDataString.
										url = new URL("https://registry.example/device_insert.php");// POST方式連接php
										URLConnection conn = url.openConnection();
										conn.setDoOutput(true);
										OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
										String name = modify_name.getText().toString();
										// Rejoins the six boxes with ':' so the address matches
										// the key format that ADDRESSMAP uses.
										String address = id1.getText().toString() + ':' + id2.getText().toString()
												+ ':' + id3.getText().toString() + ':' + id4.getText().toString()
												+ ':' + id5.getText().toString() + ':' + id6.getText().toString();
										String urlstring = modify_url.getText().toString();
										HashMap<String, String> hashmap = new HashMap<String, String>();
										hashmap.put("num", name);
										hashmap.put("address", address);
										hashmap.put("url", urlstring);
										hashmap.put("type", adddata_selectTypeString);
										// The child type is optional and is sent only when one was
										// chosen.
										if (adddata_selectChildString != null)
											hashmap.put("child", adddata_selectChildString);
										String resource = getPostDataString(hashmap);// 帶入新資料edittext
										Log.d(Tag, " out.write(resource)>>" + resource);
										out.write(resource);// 將新資料送至php
										out.close();
										// The whole response is read line by line into one string.
										// An empty body is taken as success.
										final StringBuffer sbret = new StringBuffer();
										BufferedReader br = new BufferedReader(
												new InputStreamReader(conn.getInputStream()));// 讀入php回傳結果
										String line;
										while ((line = br.readLine()) != null) {
											sbret.append(line);
										}
										Log.d(Tag, " sbret.append(Str)");
										br.close();
										RegistryActivity.this.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// On success the device is added to ADDRESSMAP with
												// its name and URL, so later findviewbyID checks
												// treat it as registered. Any non-empty reply is
												// shown as a red toast.
												if (sbret.toString().equals("")) {
													Toast toast = Toast.makeText(
															RegistryActivity.this, R.string.addfinish,
															Toast.LENGTH_LONG);
													
													toast.getView().setBackgroundColor(Color.GREEN);
														
													toast.show();
													Device temp = new Device(name, urlstring);
													WelcomeMainActivity.ADDRESSMAP.put(address, temp);
												} else {
													Toast toast = Toast.makeText(
															RegistryActivity.this, sbret.toString(),
															Toast.LENGTH_LONG);												
													toast.getView().setBackgroundColor(Color.RED);
													toast.show();
												}
											}
										});
									} catch (MalformedURLException e) {
										Log.e(Tag, e.toString());
									} catch (UnsupportedEncodingException e) {
										Log.e(Tag, e.toString());
									} catch (IOException e) {
										Log.e(Tag, e.toString());
										RegistryActivity.this.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast toast = Toast.makeText(RegistryActivity.this, R.string.addfail, Toast.LENGTH_LONG);
												toast.getView().setBackgroundColor(Color.RED);
												toast.show();
											}
										});
									} finally {
										// The selection fields are cleared whatever the outcome,
										// so the next dialog starts with nothing chosen.
										adddata_selectTypeString = null;
										adddata_selectChildString = null;
									}
								}
							}
						}).start();
					}
				}).show();
	}
	/**
	 * Downloads the registry list with a GET and sets hasMac when one record's address equals the
	 * given mac.
	 */
	private void hasCloudData(String mac) {
		URL url;
		try {
			url = new URL("https://registry.example/device_select.php");// 連接到php
			URLConnection conn = url.openConnection();
			StringBuffer sbret = new StringBuffer();
			BufferedReader br = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			String str;
			while ((str = br.readLine()) != null) {
				sbret.append(str);
			}
			br.close();
			// The reply is a set of records separated by ';' with fields separated by ','. A reply
			// with no ';' is treated as an empty registry.
			if (sbret.toString().contains(";")) {
				String[] array = sbret.toString().split(";");
				dataArray = new String[array.length];
				for (int i = 0; i < array.length; i++) {
					String[] finalarray = array[i].split(",");
					if (finalarray.length == 0) {
						// 沒東西
					} else if (finalarray[1].equalsIgnoreCase(mac)) {
						hasMac = true;
						break;
					}
				}
			} else {
				this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(RegistryActivity.this, R.string.cloudempty, Toast.LENGTH_SHORT).show();
					}
				});
			}
		} catch (MalformedURLException e) {
			Log.d(Tag, e.getClass().toString() + " : " + e.getMessage());
		} catch (IOException e) {
			Log.d(Tag, e.getClass().toString() + " : " + e.getMessage());
		}
	}
	/**
	 * Downloads the registry list, builds labelled text for the record whose address matches mac,
	 * and then opens either the delete list or the modify list on the UI thread.
	 */
	private void getCloudData(final boolean isdelete) {
		URL url;
		try {
			url = new URL("https://registry.example/device_select.php");// 連接到php
			URLConnection conn = url.openConnection();
			StringBuffer sbret = new StringBuffer();
			BufferedReader br = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			String str;
			while ((str = br.readLine()) != null) {
				sbret.append(str);
			}
			br.close();
			if (sbret.toString().contains(";")) {
				String[] array = sbret.toString().split(";");// 分段存入去
				// Only one slot is needed because at most the matching record is kept. If no
				// record matches, the slot stays null.
				dataArray = new String[1];
				for (int i = 0; i < array.length; i++) {
					String[] finalarray = array[i].split(",");
					if (finalarray.length == 0) {
						// A record made only of commas splits into zero fields and leaves a single
						// space in the slot. That makes the slot non-null, so a dialog still
						// opens.
						dataArray[0] = " ";
					} else if (finalarray[1].equalsIgnoreCase(mac)) {
						// A record with four fields is name, address, URL and type; a fifth field
						// is the child type. Each value gets its label string and the values are
						// joined by newlines, which the listeners split on later.
						if (finalarray.length == 4) {
							String string = getResources().getString(R.string.name)
									+ finalarray[0] + "\n"
									+ getResources().getString(R.string.address)
									+ finalarray[1] + "\n"
									+ getResources().getString(R.string.url)
									+ finalarray[2] + "\n"
									+ getResources().getString(R.string.type)
									+ finalarray[3];
							dataArray[0] = string;
						} else if (finalarray.length == 5) {
							String string = getResources().getString(R.string.name)
									+ finalarray[0] + "\n"
									+ getResources().getString(R.string.address)
									+ finalarray[1] + "\n"
									+ getResources().getString(R.string.url)
									+ finalarray[2] + "\n"
									+ getResources().getString(R.string.type)
									+ finalarray[3] + "\n"
									+ getResources().getString(R.string.childtype)
									+ finalarray[4];
							dataArray[0] = string;
						}
						// The search stops at the first matching address, even when that record
						// had neither four nor five fields and so added no text.
						break;
					}
				}
				this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A null slot means the registry has no record for this device, so no
						// dialog is opened.
						if (dataArray[0] == null) {// 雲端沒有此裝置
							Toast.makeText(RegistryActivity.this, R.string.cloudempty, Toast.LENGTH_SHORT).show();
						} else if (isdelete) {// 呼叫delete/modify Dialog
							new AlertDialog.Builder(RegistryActivity.this)
									.setTitle(R.string.delete)
									.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,	int which) {
													dialog.dismiss();
												}
											})
									.setItems(dataArray, DeleteListener).show();
						} else {
							new AlertDialog.Builder(RegistryActivity.this)
									.setTitle(R.string.modify)
									.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,	int which) {
													dialog.dismiss();
												}
											}).setItems(dataArray, ModifyListener).show();
						}
					}
				});
			} else {
				this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(RegistryActivity.this, R.string.cloudempty, Toast.LENGTH_SHORT).show();
					}
				});
			}
		} catch (MalformedURLException e) {
			Log.d(Tag, e.getClass().toString() + " : " + e.getMessage());
		} catch (IOException e) {
			Log.d(Tag, e.getClass().toString() + " : " + e.getMessage());
		}
	}
	
//修改資料並送至php
	DialogInterface.OnClickListener ModifyListener = new DialogInterface.OnClickListener() {
		// Parses the selected labelled text back into fields, prefills the shared add/modify
		// dialog, and on OK validates and posts the edited record from a background thread.
		@Override
		public void onClick(final DialogInterface dialog, int which) {
			String originalString = dataArray[which];
			final String[] array = originalString.split("\n");
			try {
				String namestring, addressstring, urlstring, typestring, childstring = null;
				// 去除各欄位的標籤前綴
				if (Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.TRADITIONAL_CHINESE.getLanguage())) {
					namestring = array[0].substring(3, array[0].length());
					addressstring = array[1].substring(3, array[1].length());
					urlstring = array[2].substring(3, array[2].length());
					typestring = array[3].substring(3, array[3].length());
					if (array.length == 5)
						childstring = array[4].substring(4, array[4].length());
				} else {//設為其他語系
					namestring = array[0].substring(5, array[0].length());
					addressstring = array[1].substring(3, array[1].length());
					urlstring = array[2].substring(4, array[2].length());
					typestring = array[3].substring(5, array[3].length());
					if (array.length == 5)//對應子種類
						childstring = array[4].substring(9, array[4].length());
				}
				View view = LayoutInflater.from(RegistryActivity.this).inflate(R.layout.adddata, null);
				final EditText modify_name = (EditText) view.findViewById(R.id.adddata_name);
				modify_name.setText(namestring);
				final EditText id1, id2, id3, id4, id5, id6;
				id1 = (EditText) view.findViewById(R.id.id1);
				id2 = (EditText) view.findViewById(R.id.id2);
				id3 = (EditText) view.findViewById(R.id.id3);
				id4 = (EditText) view.findViewById(R.id.id4);
				id5 = (EditText) view.findViewById(R.id.id5);
				id6 = (EditText) view.findViewById(R.id.id6);
				final ListView type = (ListView) view.findViewById(R.id.adddata_type);
				final ListView child = (ListView) view.findViewById(R.id.adddata_child);
				adddata_selectTypeString = null;
				id1.setEnabled(false);
				id2.setEnabled(false);
				id3.setEnabled(false);
				id4.setEnabled(false);
				id5.setEnabled(false);
				id6.setEnabled(false);
				final TypeAdapter adapter = new TypeAdapter(RegistryActivity.this);
				type.setAdapter(adapter);
				// indexOf returns -1 for an unknown type, and -1 matches no row, so nothing is
				// highlighted.
				adapter.setSelectItem(WelcomeMainActivity.TYPESTRINGARRAY.indexOf(typestring));
				// The child list is only built when the stored type still exists in
				// TYPESTRINGARRAY.
				if (WelcomeMainActivity.TYPESTRINGARRAY.indexOf(typestring) != -1) {
					final ChildAdapter childAdapter = new ChildAdapter(RegistryActivity.this, typestring);
					child.setAdapter(childAdapter);
					if (childstring != null) {
						// If the stored child is not listed under its type, indexOf gives -1 and
						// no child row is highlighted.
						int childpositon = WelcomeMainActivity.TYPEPARENTMAP.get(typestring).indexOf(childstring);
						childAdapter.setSelectItem(childpositon);
					}
					child.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							childAdapter.setSelectItem(position);
							childAdapter.notifyDataSetInvalidated();
						}
					});
				}
				// Picking a different type clears the child choice and rebuilds the child list,
				// just as in AddData.
				type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						adapter.setSelectItem(position);
						adapter.notifyDataSetInvalidated();
						adddata_selectChildString = null;
						final ChildAdapter childAdapter = new ChildAdapter(RegistryActivity.this, adapter.getItem(position));
						child.setAdapter(childAdapter);
						child.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								childAdapter.setSelectItem(position);
								childAdapter.notifyDataSetInvalidated();
							}
						});
					}
				});
				TextWatcher watcher = new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					@Override
					public void afterTextChanged(Editable s) {
						boolean bool = false;
						if (id1.getText().toString().length() == 2) {
							bool = true;
							id1.clearFocus();
							id2.requestFocus();
						} else
							bool = false;
						if (id2.getText().toString().length() == 2) {
							if (bool) {
								id2.clearFocus();
								id3.requestFocus();
							}
						} else
							bool = false;
						if (id3.getText().toString().length() == 2) {
							if (bool) {
								id3.clearFocus();
								id4.requestFocus();
							}
						} else
							bool = false;
						if (id4.getText().toString().length() == 2) {
							if (bool) {
								id4.clearFocus();
								id5.requestFocus();
							}
						} else
							bool = false;
						if (id5.getText().toString().length() == 2) {
							if (bool) {
								id5.clearFocus();
								id6.requestFocus();
							}
						} else
							bool = false;
						if (id6.getText().toString().length() == 2) {
							if (bool)
								id6.clearFocus();
						} else
							bool = false;
					}
				};
				id1.addTextChangedListener(watcher);
				id2.addTextChangedListener(watcher);
				id3.addTextChangedListener(watcher);
				id4.addTextChangedListener(watcher);
				id5.addTextChangedListener(watcher);
				// The switch fills at most six boxes. Any extra ':' groups in the stored address
				// are ignored, and missing ones leave their boxes empty, which then fails
				// validation.
				String[] address = addressstring.split(":");
				for (int i = 0; i < address.length; i++) {
					switch (i) {
					case 0:
						id1.setText(address[i]);
						break;
					case 1:
						id2.setText(address[i]);
						break;
					case 2:
						id3.setText(address[i]);
						break;
					case 3:
						id4.setText(address[i]);
						break;
					case 4:
						id5.setText(address[i]);
						break;
					case 5:
						id6.setText(address[i]);
						break;
					}
				}
				final EditText modify_url = (EditText) view.findViewById(R.id.adddata_url);
				modify_url.setText(urlstring);
				new AlertDialog.Builder(RegistryActivity.this).setView(view)
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,	int which) {
								dialog.dismiss();//關閉視窗
							}
						})
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,	int which) {
								// Runs the same validation, in the same order, as AddData before
								// anything is sent.
								new Thread(new Runnable() {
									@Override
									public void run() {
										boolean bool = true;
										if (modify_name.getText().toString().length() == 0) {
											bool = false;
											RegistryActivity.this.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(RegistryActivity.this, R.string.nameempty, Toast.LENGTH_LONG).show();
												}
											});
										} else if (id1.getText().toString().length() == 0
												|| id2.getText().toString().length() == 0
												|| id3.getText().toString().length() == 0
												|| id4.getText().toString().length() == 0
												|| id5.getText().toString().length() == 0
												|| id6.getText().toString().length() == 0) {
											bool = false;
											RegistryActivity.this.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(RegistryActivity.this, R.string.addressempty, Toast.LENGTH_LONG).show();
												}
											});
										} else if (modify_url.getText().toString().length() == 0) {
											bool = false;
											RegistryActivity.this.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(RegistryActivity.this, R.string.urlempty, Toast.LENGTH_LONG).show();
												}
											});
										} else if (adddata_selectTypeString == null) {
											bool = false;
											RegistryActivity.this.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(RegistryActivity.this, R.string.emptytype, Toast.LENGTH_LONG).show();
												}
											});
										}
										if (bool) {
											URL url;
											try {
												// A modification posts the same fields to the same
												// insert script that AddData uses.
												url = new URL("https://registry.example/device_insert.php");// POST方式連接php
												URLConnection conn = url.openConnection();
												conn.setDoOutput(true);
												OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
												final String name = modify_name.getText().toString();
												final String address = id1.getText().toString() + ':'
														+ id2.getText().toString() + ':'
														+ id3.getText().toString() + ':'
														+ id4.getText().toString() + ':'
														+ id5.getText().toString() + ':'
														+ id6.getText().toString();
												final String urlstring = modify_url.getText().toString();
												HashMap<String, String> hashmap = new HashMap<String, String>();
												hashmap.put("num", name);//讀入新資料
												hashmap.put("address", address);
												hashmap.put("url", urlstring);
												hashmap.put("type", adddata_selectTypeString);
												if (adddata_selectChildString != null)
													hashmap.put("child", adddata_selectChildString);
												String resource = getPostDataString(hashmap);
												out.write(resource);//執行php更新資料
												out.close();
												final StringBuffer sbret = new StringBuffer();
												BufferedReader br = new BufferedReader(new InputStreamReader(
														conn.getInputStream()));// 讀入php回傳結果
												String line;
												while ((line = br.readLine()) != null) {
													sbret.append(line);
												}
												br.close();
												RegistryActivity.this.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														// On success an icon is added to the default toast
														// view, which is cast to LinearLayout, and the local
														// ADDRESSMAP entry is replaced with the edited name
														// and URL.
														if (sbret.toString().equals("")) {
															Toast toast = Toast.makeText(
																	RegistryActivity.this,
																	R.string.modifyfinish,
																	Toast.LENGTH_LONG);
															LinearLayout layout = (LinearLayout) toast
																	.getView();
															ImageView iconImage = new ImageView(
																	RegistryActivity.this);
															TextView text = new TextView(RegistryActivity.this);
															iconImage.setImageResource(R.drawable.go);
															text.setText(R.string.modifyfinish);
															layout.addView(iconImage);
															toast.setView(layout);
															toast.show();
															Device temp = new Device(name, urlstring);
															WelcomeMainActivity.ADDRESSMAP.put(address, temp);
														} else {
															Toast toast = null;
																toast = Toast.makeText(
																		RegistryActivity.this,
																		sbret.toString(),
																		Toast.LENGTH_LONG);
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
												adddata_selectTypeString = null;
												adddata_selectChildString = null;
											}
										}
									}
								}).start();
							}
						}).show();
			} catch (StringIndexOutOfBoundsException e) {
				// A line shorter than the prefix being cut makes substring throw. The dialog is
				// then not shown and the error is only logged.
				Log.d(Tag, e.getMessage());
			}
		}
	};
	//刪除
	DialogInterface.OnClickListener DeleteListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Reads the record's name for the confirmation message. The request itself runs only
			// after the user confirms in the second dialog.
			final String originalString = dataArray[which];
			final String[] array = originalString.split("\n");
			String name;
			// Strips the same locale-dependent name prefix length that ModifyListener uses.
			if (Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.TRADITIONAL_CHINESE.getLanguage())) {
				name = array[0].substring(3, array[0].length());
			} else {
				name = array[0].substring(5, array[0].length());
			}
			// In this dialog the negative slot carries the ok label and runs the delete, while the
			// positive slot is labelled cancel and does nothing.
			new AlertDialog.Builder(RegistryActivity.this)
					.setTitle(getResources().getString(R.string.register_delete))
					.setMessage(getResources().getString(R.string.register_delete_message_1) + " " + name
							+ " "+ getResources().getString(R.string.register_delete_message_2))
					.setNegativeButton(getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										String[] sr = originalString.split("\n");
										// The address label prefix is three characters in both
										// locales, so no locale check is needed here.
										final String mac = sr[1].substring(3,
												sr[1].length());
										new Thread(new Runnable() {
											@Override
											public void run() {
												try {
													URL url = new URL("https://registry.example/device_delete.php");// POST方式連接php
													URLConnection conn = url.openConnection();
													conn.setDoOutput(true);// 允許程式寫出連線資料，預設為false
													OutputStreamWriter out = new OutputStreamWriter(
															conn.getOutputStream());
													HashMap<String, String> hashmap = new HashMap<String, String>();
													// Only the address is posted. The registry script
													// identifies the record by that address.
													hashmap.put("address", mac);
													String resource = getPostDataString(hashmap);// 抓取要刪除的key值
													out.write(resource);
													out.close();
													final StringBuffer sbret = new StringBuffer();
													BufferedReader br = new BufferedReader(
															new InputStreamReader(
																	conn.getInputStream()));// 讀入php回傳結果
													String line;
													while ((line = br
															.readLine()) != null) {
														sbret.append(line);
													}
													br.close();
													RegistryActivity.this
															.runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	// As with add and modify, an empty reply means
																	// success and any text is shown in a red toast.
																	if (sbret.toString()
																					.equals("")) {
																		Toast toast = Toast
																				.makeText(
																						RegistryActivity.this,
																						R.string.deletefinish,
																						Toast.LENGTH_LONG);
																		LinearLayout layout = (LinearLayout) toast
																				.getView();
																		ImageView iconImage = new ImageView(
																				RegistryActivity.this);
																		TextView text = new TextView(
																				RegistryActivity.this);
																		text.setText(R.string.deletefinish);
																		iconImage
																				.setImageResource(R.drawable.go);
																		layout.addView(iconImage);
																		toast.setView(layout);
																		toast.show();
																	} else {
																		Toast toast = Toast
																				.makeText(
																						RegistryActivity.this,
																						sbret.toString(),
																						Toast.LENGTH_LONG);
																		toast.getView()
																				.setBackgroundColor(
																						Color.RED);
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
										// Reached when the text has fewer than two lines, so there
										// is no address line to read.
										Log.d(Tag, e.getMessage());
									}
								}
							})
					.setPositiveButton(
							getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		}
	};

	/**
	 * Builds a form body of URL-encoded key=value pairs joined by '&'. For example,
	 * {address="AA:BB"} becomes "address=AA%3ABB". Callers only add the child entry when it is
	 * set.
	 */
	private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {//組成POST參數字串
		StringBuilder result = new StringBuilder();
		boolean first = true;
		// Pairs come out in HashMap iteration order, which is not the order they were put in. A
		// form body does not depend on pair order.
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

	/**
	 * Lists the device types from TYPESTRINGARRAY. As a side effect of drawing, it records the
	 * highlighted type in the activity's adddata_selectTypeString.
	 */
	public class TypeAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * -1 means no row is selected. Any other value matches the row at that position.
		 */
		private int selectItem = -1;
		public TypeAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return WelcomeMainActivity.TYPESTRINGARRAY.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public String getItem(int position) {
			return WelcomeMainActivity.TYPESTRINGARRAY.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Reuses recycled row views. The TextView is kept in the view's tag so it is not
			// looked up again for each row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.adddata_listitem, null);
				holder.titleText = (TextView) convertView.findViewById(R.id.TextViewButton);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.titleText.setText(WelcomeMainActivity.TYPESTRINGARRAY.get(position));
			// The selected row gets an opaque blue background. Any other row, including a recycled
			// view that was blue before, is reset to transparent.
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

	/**
	 * Lists the child types stored under parentstring in TYPEPARENTMAP, and records the
	 * highlighted one in adddata_selectChildString while drawing.
	 */
	public class ChildAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private String parentstring;
		private int selectItem = -1;
		public ChildAdapter(Context context, String parentstring) {
			mInflater = LayoutInflater.from(context);
			this.parentstring = parentstring;
		}
		@Override
		public int getCount() {
			// parentstring must be a key of TYPEPARENTMAP, because every count and item lookup
			// goes through get(parentstring).
			return (WelcomeMainActivity.TYPEPARENTMAP.get(parentstring).size());
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return WelcomeMainActivity.TYPEPARENTMAP.get(parentstring).get(position);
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

	/**
	 * Opens a time picker that writes its result back into textView as "HH:MM". An empty text view
	 * starts from the current time; otherwise the picker starts from the text's existing hour and
	 * minute.
	 */
	public void showTimePickerDialog(final TextView textView) {
		if (textView.getText().length() == 0) {
			final Calendar c = Calendar.getInstance();
			mHour = c.get(Calendar.HOUR_OF_DAY);
			mMinute = c.get(Calendar.MINUTE);
		} else {
			// Expects exactly the "HH:MM" layout: characters 0–1 are the hour and 3–4 the minute,
			// so "07:30" gives 7 and 30.
			mHour = Integer.valueOf(textView.getText().toString()
					.substring(0, 2));
			mMinute = Integer.valueOf(textView.getText().toString()
					.substring(3, 5));
		}
		new TimePickerDialog(RegistryActivity.this,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						// Pads single-digit values with a leading zero. Hour 9 and minute 5 give
						// "09:05"; hour 14 and minute 7 give "14:07".
						if (hourOfDay < 10 && minute < 10) {
							textView.setText("0" + hourOfDay + ":0" + minute);
						} else if (hourOfDay < 10 && minute >= 10) {
							textView.setText("0" + hourOfDay + ":" + minute);
						} else if (hourOfDay >= 10 && minute < 10) {
							textView.setText(hourOfDay + ":0" + minute);
						} else {
							textView.setText(hourOfDay + ":" + minute);
						}
					}
				}, mHour, mMinute, false).show();
	}

	/**
	 * Disables the view and re-enables it 1000 ms later through a Handler on the current thread's
	 * looper, so repeated taps within a second are ignored.
	 */
	private void view_delay(final View v) {
		v.setEnabled(false);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				v.setEnabled(true);
			}
		}, 1000);
	}

	//從NFC接受指定的資訊
	private void readTextFromMessage(NdefMessage ndefMessage) {
		// Only the first record of the message is decoded and shown in a toast.
		NdefRecord[] ndefRecords = ndefMessage.getRecords();
		if (ndefRecords != null && ndefRecords.length > 0) {
			NdefRecord ndefRecord = ndefRecords[0];
			String tagContent = getTextFromNdefRecord(ndefRecord);
			Toast.makeText(this, tagContent, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "No NDEF records found!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Decodes an NFC text record. The first payload byte is a status byte, and the text follows
	 * the language code that comes after it.
	 */
	public String getTextFromNdefRecord(NdefRecord ndefRecord) {
		String tagContent = null;
		try {
			byte[] payload = ndefRecord.getPayload();
			// Bit 7 of the status byte selects the text encoding: clear means UTF-8, set means
			// UTF-16.
			String textEncoding = ((payload[0] & 128) == 0) ? "UTF-8" : "UTF-16";
			// The low six bits give the language code's length. For the payload 0x02 'e' 'n' 'H'
			// 'i', the length is 2 and the text decoded from offset 3 is "Hi".
			int languageCodeLength = payload[0] & 0x3F;
			tagContent = new String(payload, languageCodeLength + 1, payload.length - languageCodeLength - 1,
							textEncoding);
		} catch (UnsupportedEncodingException e) {
			Log.e("getTextFromNdefRecord", e.getMessage(), e);
		}
		return tagContent;
	}

	/**
	 * Builds a well-known text record: a status byte, then the default locale's language code,
	 * then the UTF-8 text, with an empty record id.
	 */
	private NdefRecord createTextRecord(String content) {
		try {
			byte[] language;
			language = Locale.getDefault().getLanguage().getBytes("UTF-8");
			final byte[] text = content.getBytes("UTF-8");
			final int languageSize = language.length;
			final int textLength = text.length;
			final ByteArrayOutputStream payload = new ByteArrayOutputStream(1 + languageSize + textLength);
			// Masking with 0x1F keeps the length within the status byte's length bits and leaves
			// bit 7 clear, which marks the text as UTF-8. For "en" this byte is 0x02.
			payload.write((byte) (languageSize & 0x1F));
			payload.write(language, 0, languageSize);
			payload.write(text, 0, textLength);
			NdefRecord record = new NdefRecord(NdefRecord.TNF_WELL_KNOWN,NdefRecord.RTD_TEXT, new byte[0], payload.toByteArray());
			return record;
		} catch (UnsupportedEncodingException e) {
			Log.e("createTextRecord", e.getMessage());
		}
		// Reached only when UTF-8 encoding fails, in which case no record is built.
		return null;
	}

	/**
	 * Wraps the single text record in a message for writeNdefMessage.
	 */
	private NdefMessage createNdefMessage(String content) {
		NdefRecord ndefRecord;
		ndefRecord = createTextRecord(content);
		NdefMessage ndefMessage = new NdefMessage(new NdefRecord[] { ndefRecord });
		return ndefMessage;
	}
	//格式化標籤->寫資料進NFC
	private void formatTag(Tag tag, NdefMessage ndefMessage) {
		// Used for tags that do not yet support NDEF. format() formats the tag and writes the
		// message in one step. All errors are only logged.
		try {
			NdefFormatable ndefFormatableTag = NdefFormatable.get(tag);
			if (ndefFormatableTag == null) {
				Toast.makeText(this, "Tag is not ndef formatable!",Toast.LENGTH_SHORT).show();
				return;
			}
			ndefFormatableTag.connect();
			ndefFormatableTag.format(ndefMessage);
			ndefFormatableTag.close();
		} catch (Exception e) {
			Log.e("formatTag", e.getMessage());
		}
	}
	//寫入訊息
	private void writeNdefMessage(Tag tag, NdefMessage ndefMessage) {
		// Writes directly to tags that already support NDEF and falls back to formatTag for those
		// that do not. Any exception during connect or write is only logged.
		try {
			if (tag == null) {
				Toast.makeText(this, "Tag object cannot be null",Toast.LENGTH_SHORT).show();
				return;
			}
			Ndef ndef = Ndef.get(tag);
			// Ndef.get returns null when the tag has no NDEF support, so the tag is formatted with
			// the message instead.
			if (ndef == null) {
				formatTag(tag, ndefMessage);
			} else {
				ndef.connect();
				// A read-only tag is closed without writing, and the write-failure toast is shown.
				if (!ndef.isWritable()) {
					Toast.makeText(this, getResources().getString(R.string.nfc_write_fail), Toast.LENGTH_SHORT).show();
					ndef.close();
					return;
				}
				ndef.writeNdefMessage(ndefMessage);
				ndef.close();
				Toast.makeText(this, getResources().getString(R.string.nfc_write_success),	Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			Log.e("writeNdefMessage", e.getMessage());
		}
	}

	/**
	 * While resumed, routes discovered tags to this activity before any other app receives them.
	 */
	private void enableForegroundDispatchSystem() {
		// SINGLE_TOP makes the tag intent go to the running instance through onNewIntent, where
		// NFC_TAB_STATUS is checked, instead of starting a new activity.
		Intent intent = new Intent(this, RegistryActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

		IntentFilter[] intentFilters = {};

		nfcAdapter.enableForegroundDispatch(this, pendingIntent,intentFilters, null);
	}
	/**
	 * Must be called while the activity is still in the foreground, which is why onPause calls it.
	 */
	private void disableForegroundDispatchSystem() {
		nfcAdapter.disableForegroundDispatch(this);
	}

	/**
	 * List adapter over the shared WelcomeMainActivity.PROFILELIST. Each row shows a profile's
	 * name.
	 */
	private class ProfileListAdapter extends BaseAdapter {
		private ArrayList<DBProfile> profilelist;
		private LayoutInflater mInflator;

		public ProfileListAdapter() {
			super();
			// Keeps the shared list itself rather than a copy, so addProfile and removeProfile
			// change the list that other screens see.
			profilelist = WelcomeMainActivity.PROFILELIST;
			mInflator = RegistryActivity.this.getLayoutInflater();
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
		public DBProfile getItem(int position) {
			return profilelist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the profile's own id, not its position in the list.
			return profilelist.get(position).getId();
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			TextView textview;
			if (view == null) {
				view = mInflator.inflate(R.layout.listitem_textview, null);
				textview = (TextView) view
						.findViewById(R.id.listitem_textview);
				// The view's tag holds the row's TextView, so recycled rows skip findViewById.
				view.setTag(textview);
			} else {
				textview = (TextView) view.getTag();
			}
			textview.setText(profilelist.get(position).getName());
			return view;
		}

	}

	/**
	 * Shows an instruction dialog with the given title and text in the it_setting_ins layout. It
	 * returns the dialog already shown.
	 */
	private AlertDialog getInfoDailog(String title, String info) {//開啟指令Dialog
		LayoutInflater factory = LayoutInflater.from(RegistryActivity.this);
		View otherinfo = factory.inflate(R.layout.it_setting_ins, null);
		TextView text = (TextView) otherinfo.findViewById(R.id.itsetting_instext);
		TextView texttitle = (TextView) otherinfo.findViewById(R.id.itsetting_ins_title);
		texttitle.setText(title);
		text.setText(info);
		AlertDialog dialog = new AlertDialog.Builder(RegistryActivity.this).setView(otherinfo).show();
		return dialog;
	}
}
