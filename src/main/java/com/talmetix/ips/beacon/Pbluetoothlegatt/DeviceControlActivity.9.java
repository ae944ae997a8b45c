package com.talmetix.ips.beacon.Pbluetoothlegatt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.talmetix.ips.beacon.ITbluetoothlegatt.DeviceScanActivity;
import com.talmetix.ips.beacon.R;
import com.talmetix.ips.beacon.SQLite.DBProfile;
import java.util.ArrayList;
import java.util.Calendar;

public class DeviceControlActivity extends Activity {
	private byte[] tagId;
	private byte[] groupId;
	private byte[] majorIdByte;
	private byte[] minorIdByte;


	private int beaconTarget;
	private int toudaiTarget;
	private int TimeSec;
	public byte beaconmode;
	public byte beaconnostate;
	public byte toudaimode;
	public byte toudainostate;


	private EditText timeshock;//震動開關限制時間

	private Button Button;
	private RadioGroup shockrbGroupMode;
	private RadioButton shockrbmove;
    private RadioButton shockrbstatic;
	private RadioGroup shockrbGroupMode1;
	private RadioButton shockrbmove1;
	private RadioButton shockrbstatic1;
	boolean ok;

	private int mode;
	private int mHour ,mMinute;
	private void timeshockbutton(){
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
						// mode 0xFF addresses a toudai tag by tag and group id. Any other value
						// addresses an iBeacon by major and minor id.
						if(mode==0xFF){
							try{
								if (DeviceScanActivity.userType == 2){
									// Commands go out in a fixed order: type 3 with zero bytes,
									// then 1 for start, 2 for end, and last 0 with the bytes from
									// gettime(). Only userType 2 sends anything on this path.
									setiToudaiRFTimer(tagId[0], tagId[1], tagId[2], groupId[0], groupId[1], groupId[2], (byte)3, (byte)0, (byte)0, (byte)0);

									// An empty time field makes Integer.valueOf throw here. The
									// type 3 command has already been sent, the rest are skipped,
									// and the exception is swallowed.
									String []starttimenum=starttime.getText().toString().split(":");
									// Start time as seconds since midnight in hex, e.g. "08:30" is
									// 8*3600+30*60 = 30600 = 0x7788, padded to "007788" so hexb
									// holds three bytes. The latest pick, 23:59, is 86340 =
									// 0x15144, which still fits in six digits.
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
										// Each sleep runs on the UI thread, so the dialog blocks
										// for the sum of the pauses between commands.
										Thread.sleep(150);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}

									//設定要開始震動的時間

									setiToudaiRFTimer(tagId[0], tagId[1], tagId[2], groupId[0], groupId[1], groupId[2], (byte)1, hexb[0], hexb[1], hexb[2]);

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

									setiToudaiRFTimer(tagId[0], tagId[1], tagId[2], groupId[0], groupId[1], groupId[2], (byte)2, hexe[0], hexe[1], hexe[2]);

									try {
										Thread.sleep(150);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									byte [] hextime=gettime();
									setiToudaiRFTimer(tagId[0], tagId[1], tagId[2], groupId[0], groupId[1], groupId[2], (byte)0, hextime[0], hextime[1], hextime[2]);
								}
							}catch(Exception e){}
						}else{
							try {
								// Beacon path sends the same 3, 1, 2, 0 sequence keyed by major
								// and minor bytes. It uses 100 ms pauses before the start and end
								// commands instead of 150.
								setiBeaconRFTimer(majorIdByte[0], majorIdByte[1], minorIdByte[0], minorIdByte[1], (byte)3, (byte)0, (byte)0, (byte)0);
								String []starttimenum=starttime.getText().toString().split(":");
								// Same seconds-since-midnight hex padding as the toudai path, e.g.
								// "00:01" is 60 = 0x3C, which becomes "00003C".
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

								setiBeaconRFTimer(majorIdByte[0], majorIdByte[1], minorIdByte[0], minorIdByte[1], (byte)1, hexb[0], hexb[1], hexb[2]);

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

								setiBeaconRFTimer(majorIdByte[0], majorIdByte[1], minorIdByte[0], minorIdByte[1], (byte)2, hexe[0], hexe[1], hexe[2]);
								byte [] hextime=gettime();
								try {
									Thread.sleep(150);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								setiBeaconRFTimer(majorIdByte[0], majorIdByte[1], minorIdByte[0], minorIdByte[1], (byte)0, hextime[0], hextime[1], hextime[2]);
								Toast toast = Toast.makeText(DeviceControlActivity.this, "時間定時設置完成", Toast.LENGTH_SHORT);
								// Appending the icon relies on the toast's default view being a
								// LinearLayout.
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
		// Empty text starts the picker at the current time. Otherwise the text must be the
		// zero-padded "HH:mm" that onTimeSet writes, because hour and minute are read by fixed
		// positions.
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
						// Pads hour and minute to two digits, e.g. 9:05 becomes "09:05". This
						// keeps the substring(0,2) and substring(3,5) reads and the split(":")
						// parse aligned.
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
		final View changex = LayoutInflater.from(this).inflate(R.layout.shock_sw, null);
		timeshock = (EditText) changex.findViewById(R.id.shock_time);

		shockrbGroupMode1=(RadioGroup) changex.findViewById(R.id.radioGroup2);
		shockrbmove1 = (RadioButton) changex.findViewById(R.id.radioButton);
		shockrbstatic1 = (RadioButton) changex.findViewById(R.id.radioButton2);

		shockrbGroupMode=(RadioGroup)changex.findViewById(R.id.radioGroup);
		shockrbmove=(RadioButton) changex.findViewById(R.id.move_radio);
		shockrbstatic=(RadioButton) changex.findViewById(R.id.static_radio);

		final Spinner spinner = (Spinner) changex.findViewById(R.id.spinner);
		// Index 0 is a prompt. The others are minutes, converted to seconds on OK.
		String[] elements = {"請選擇時間", "1", "3", "5", "10", "15", "30", "60"};//選單選項
		ArrayAdapter<String> adapterElement = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, elements);
		spinner.setAdapter(adapterElement);
		spinner.setSelection(0);

		// Sends the read request for the current mode before the dialog is shown.
		if(mode==0xFF){
			iToudaireadRFshock(tagId[0], tagId[1], tagId[2],groupId[0], groupId[1], groupId[2]);
		}else{
			ibeaconreadRFshock(majorIdByte[0], majorIdByte[1], minorIdByte[0], minorIdByte[1]);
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
							// With the prompt still selected, the existing toudaiTarget or
							// beaconTarget is sent unchanged as the duration.
							case 0:
								if(mode==0xFF){
									TimeSec = Integer.parseInt(String.valueOf(toudaiTarget));
								}else{
									TimeSec = Integer.parseInt(String.valueOf(beaconTarget));
								}
								break;
							// Minutes to seconds, e.g. "15" becomes 900.
							case 1: TimeSec = Integer.parseInt(spinner.getSelectedItem().toString())*60; break;
							case 2: TimeSec = Integer.parseInt(spinner.getSelectedItem().toString())*60; break;
							case 3: TimeSec = Integer.parseInt(spinner.getSelectedItem().toString())*60; break;
							case 4: TimeSec = Integer.parseInt(spinner.getSelectedItem().toString())*60; break;
							case 5: TimeSec = Integer.parseInt(spinner.getSelectedItem().toString())*60; break;
							case 6: TimeSec = Integer.parseInt(spinner.getSelectedItem().toString())*60; break;
							case 7: TimeSec = Integer.parseInt(spinner.getSelectedItem().toString())*60; break;
						}

						if(mode==0xFF){
							// toudaimode and toudainostate are sent as they currently stand.
							// toudainostate is set only by onShockRadioButtonClicked.
							setiToudaiRFshock(tagId[0], tagId[1], tagId[2], groupId[0], groupId[1], groupId[2], toudaimode, toudainostate, TimeSec);
						}else{
							setibeaconRFshock(majorIdByte[0], majorIdByte[1], minorIdByte[0], minorIdByte[1], beaconmode, beaconnostate, TimeSec);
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
			case R.id.move_radio:
				// Only the newly checked button acts. Move maps to 0xFF and static maps to 0, and
				// only the state byte for the current mode changes.
				if (checked){
					if(mode==0xFF){
						toudainostate = (byte) 0xFF;
					}else{
						beaconnostate = (byte) 0xFF;
					}
				}
				break;
			case R.id.static_radio:
				if (checked){
					if(mode==0xFF){
						toudainostate = (byte) 0;
					}else{
						beaconnostate = (byte) 0;
					}
				}
				break;

		}
	}


	/**
	 * Adapter for DBProfile entries listed in the order added. Duplicates are kept.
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
			// Row id is the profile's own id, not its position.
			return profilelist.get(i).getId();
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {

			TextView listitem_textview;

			// General ListView optimization code.
			if (view == null) {
				view = mInflator.inflate(R.layout.listitem_textview, null);
				listitem_textview = (TextView) view
						.findViewById(R.id.listitem_textview);

				// The TextView is cached in the tag so recycled rows skip findViewById.
				view.setTag(listitem_textview);
			} else {
				listitem_textview = (TextView) view.getTag();
			}
			listitem_textview.setText(profilelist.get(i).getName());

			return view;
		}
	}
}
