package com.talmetix.ips.beacon.Pbluetoothlegatt;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.talmetix.ips.beacon.ITbluetoothlegatt.DeviceScanActivity;
import com.talmetix.ips.beacon.Main.WelcomeMainActivity;
import com.talmetix.ips.beacon.R;
import com.talmetix.ips.beacon.SQLite.DBProfile;
import com.talmetix.ips.beacon.Tool.BluetoothLeService;
import java.nio.ByteBuffer;
import java.util.List;

public class DeviceControlActivity extends Activity {
	private static final String TAG;
	private Double battery;
	private Double battery1;
	private int beaconTarget;
	public byte beaconmode;
	public byte beaconnostate;
	private AlertDialog dialog;
	private boolean isTimerOn;
	private BluetoothLeService mBluetoothLeService;
	private TextView mConnectionState;
	private TextView mDataField;
	private String mDeviceAddress;
	private ListView mGattServicesList;
	private int majorId;
	private int minorId;
	private int mode;
	private RadioButton shockrbmove;
	private RadioButton shockrbmove1;
	private RadioButton shockrbstatic;
	private RadioButton shockrbstatic1;
	private Switch timerOnOff;
	private int toudaiTarget;
	public byte toudaimode;
	public byte toudainostate;
	private String uuid;
	private TextView waitconnected;
	private TextView waitconnected1;
	private TextView waitconnected2;
	private boolean mConnected = false;
	private final ServiceConnection mServiceConnection;
	private final BroadcastReceiver mGattUpdateReceiver;
	Handler handler1;
	private Runnable runnable1;
	Handler handler;
	private Runnable runnable;

	// 廣播更新所使用的IntentFilter
	private static IntentFilter makeGattUpdateIntentFilter() {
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
		// The receiver is registered here and unregistered in onPause, so broadcasts arrive only
		// while the activity is in the foreground.
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		// The service is null until it is bound. Once bound, resuming asks it to reconnect to the
		// same address.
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
		// Only one of connect and disconnect is visible, chosen by mConnected.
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
				mConnectionState.setText(resourceId);
				// The wait texts are cleared only for the connected state. Any other state shows
				// them again.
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
		// A null payload leaves the display as it is.
		if (data != null) {
			mDataField.setText(processDisplayData(data));
			mDataField.setTextColor(Color.BLACK);
		}
	}
	
	private void shockswData(String data) {
		if (data != null) {
			// data is space-separated two-digit hex bytes. Offset 1 is compared with 0B/0C/0E or
			// 0D/0E/1E, and offset 2 with 25. The token count must reach the highest offset read,
			// or indexing throws.
			String[] dataar = data.split(" ");
			Log.e("datas", data);
			if((dataar[1].equalsIgnoreCase("0B")&&dataar[2].equalsIgnoreCase("25"))||(dataar[1].equalsIgnoreCase("0C")&&dataar[2].equalsIgnoreCase("25")&&dataar[12].equalsIgnoreCase("13"))||(dataar[1].equalsIgnoreCase("0E")&&dataar[2].equalsIgnoreCase("25")&&dataar[12].equalsIgnoreCase("14"))){
					
					if(dataar[8].equalsIgnoreCase("00")){
						// FF is stored as byte -1 and 00 as 0. Any other value leaves the fields
						// and radio buttons unchanged.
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
					
					// Only 00 0A, 00 14 and 00 1E map to 10, 20 and 30 seconds. Any other value
					// shows the stored beaconTarget in minutes, not the value in the frame.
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
					
					// Only 00 0A, 00 14 and 00 1E map to 10, 20 and 30 seconds. Any other value
					// shows the stored toudaiTarget in minutes.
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
		String[] dataar = data.split(" ");
	    StringBuilder sb = new StringBuilder();
		// A 0E 23 frame takes this layout only while mode is 0. Otherwise it is read with the
		// offsets in the else branch.
		if ((dataar[1].equalsIgnoreCase("0C") && dataar[2]
				.equalsIgnoreCase("23"))
				|| (dataar[1].equalsIgnoreCase("0E")
						&& dataar[2].equalsIgnoreCase("23") && mode == 0)) {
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
			// Three bytes form a big-endian count of seconds since midnight. For example, "00 77
			// 88" = 30600 = 08 h 30 min.
			int ti = Integer.parseInt(dataar[8] + dataar[9] + dataar[10], 16);
			String hour = String.format("%02d", ti / 3600);
			int res = ti % 3600;
			String min = String.format("%02d", res / 60);
			int res1 = res % 60;
			String sec = String.format("%02d", res1 / 60);
			sb.append("定時起始時間 : " + hour + "2131624112" + min + "2131624113" + sec + "2131624114\n");
			int startHour = ti / 3600;
			int startMin = res / 60;
			ti = Integer.parseInt(dataar[11] + dataar[12] + dataar[13], 16);
			hour = String.format("%02d", ti / 3600);
			res = ti % 3600;
			min = String.format("%02d", res / 60);
			res1 = res % 60;
			sec = String.format("%02d", res1 / 60);
			sb.append("定時終止時間 : " + hour + "2131624112" + min + "2131624113" + sec + "2131624114\n");
			sb.append("電量 : " + String.format("%.2f", battery) + " v");
			
			((TextView) findViewById(R.id.beacon_data)).setText("UUID : "+uuid+"\nMajor : "+majorId+"\nMinor : " +
					minorId+"\n電量 : "+String.format("%.2f", battery1)+"v");
			String start = getResources().getString(R.string.itoudai_timer_start);
			String end = getResources().getString(R.string.itoudai_timer_end);
			String hourstr = getResources().getString(R.string.itoudai_hour);
			String minutestr = getResources().getString(R.string.itoudai_minute);
			
			String Warning = start+" : "+String.format("%02d", startHour)+hourstr+String.format("%02d", startMin)+minutestr+"\n";
			// By this point ti and res hold the end time, read at offsets 11 to 13.
			String Restricted = end+" : "+String.format("%02d", ti / 3600)+hourstr+String.format("%02d", (res / 60))+minutestr;
			((TextView) findViewById(R.id.beacon_timer_data)).setText(Warning+Restricted);
		
			// The switch is moved only when it differs from the timer flag in the frame.
			if (timerOnOff.isChecked() != isTimerOn) {
				timerOnOff.setChecked(isTimerOn);
			}
		} else {
			sb.append("" + data);
			// In this layout the timer flag is at offset 9 and the times are at offsets 10 to 15,
			// so the frame needs at least 16 tokens.
			if (dataar[9].equalsIgnoreCase("01")) {
				isTimerOn = true;
			} else if (dataar[9].equalsIgnoreCase("00")) {
				isTimerOn = false;
			}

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
		// A null list leaves the current adapter in place. The list shows the saved profiles, not
		// the services passed in.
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
		// Masking gives 0 to 255, and a single digit is padded. For example, -1 gives "FF" and 10
		// gives "0A".
		String hex = Integer.toHexString(b & 0xFF);
		if (hex.length() == 1) {
			hex = '0' + hex;
		}
		return hex.toUpperCase();
	}
	// 把十六進位字串轉成 byte 陣列
	public static byte[] hexToBytes(String hex) {
		int m = 0, n = 0;
		char[] hexChars = hex.toCharArray();
		// If the string has an odd length, its last character is ignored.
		int byteLen = hexChars.length / 2;
		byte[] ret = new byte[byteLen];
		for (int i = 0; i < byteLen; i++) {
			m = i * 2;
			n = m + 1;
			int intVal = Character.digit(hexChars[m], 16) << 4
					| Character.digit(hexChars[n], 16);
			// This maps 128 to 255 onto the signed byte range, so "FF" gives 255 and then -1.
			if(intVal>0x7F){
				intVal = intVal-256;
			}
			ret[i] = (byte) (intVal);
		}
		return ret;
	}
	
	private void setProfileCommand(DBProfile profile,byte b1,byte b2,byte b3,byte b4,byte b5,byte b6){
		if(profile!=null){
			// userType 2 writes the timers, power and advertising period. userType 1 rewrites the
			// tag id and password. Every other type, including 2, only reads the timer back at the
			// end.
			if(DeviceScanActivity.userType==2){
				
				// Commands go out in a fixed order: mode 3 with zero time, then 1 with the start
				// time, 2 with the end time, and 0 with the current time from gettime().
				setiToudaiRFTimer( b1, b2, b3, b4, b5, b6, (byte) 3, (byte) 0x00, (byte) 0x00, (byte) 0x00);
				String time = profile.getStarttime();
				String[] timear = time.split(":");
				Integer hour = Integer.valueOf(timear[0]);
				Integer min = Integer.valueOf(timear[1]);
				// Seconds since midnight for the profile start time, so "08:30" gives 30600, hex
				// "7788", padded to "007788" and sent as bytes 00 77 88. A string that already has
				// 6 or more hex digits is left as it is.
				Integer sec = hour*60*60+min*60;
				String str = Integer.toHexString(sec);
				// Pads to six hex digits so that hexToBytes always returns at least three bytes
				// for the three-byte time field.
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
				// Each command is sent 150 ms after the one before it. This sleep blocks the
				// calling thread. If it is interrupted, the stack trace is printed and the next
				// command is still sent.
				try {
					Thread.sleep(150);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				setiToudaiRFTimer( b1, b2, b3, b4, b5, b6, (byte) 1,datear[0],datear[1],datear[2]);
				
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
				setiToudaiRFTimer( b1, b2, b3, b4, b5, b6, (byte) 2,datear[0],datear[1],datear[2]);
				
				try {
					Thread.sleep(150);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				byte[] timeB = gettime();
				setiToudaiRFTimer( b1, b2, b3, b4, b5, b6, (byte) 0x00,
						timeB[0], timeB[1], timeB[2]);
				
				// The power value must be a decimal from 0 to 127, or Byte.valueOf throws. Padding
				// to two digits does not change the value.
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
				setiToudaiADVPeriod(b1, b2, b3, b4, b5, b6,Integer.valueOf(period));
				
			}
			String uuid = profile.getTagid();
			String rfgroup_id = profile.getGroupid();
			
			if(DeviceScanActivity.userType==1){
				try {
					Thread.sleep(150);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// uuid and rfgroup_id need at least six hex characters. Each pair of characters
				// becomes one byte.
				setRFTagID(b1, b2, b3, b4, b5, b6, 
				(byte)Integer.parseInt(uuid.substring(0, 2), 16), 
				(byte)Integer.parseInt(uuid.substring(2, 4), 16), 
				(byte)Integer.parseInt(uuid.substring(4, 6), 16), 
				(byte)Integer.parseInt(rfgroup_id.substring(0, 2), 16), 
				(byte)Integer.parseInt(rfgroup_id.substring(2, 4), 16), 
				(byte)Integer.parseInt(rfgroup_id.substring(4, 6), 16));
				
				try {
					Thread.sleep(150);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// The password is parsed as a decimal int and written big-endian, and only the low
				// three bytes are sent. For example, 123456 = 0x0001E240 sends 01 E2 40.
				int pw = Integer.parseInt(profile.getPassword());
				ByteBuffer buffer = ByteBuffer.allocate(4);
				buffer.putInt(pw);
				byte[] p1 = buffer.array();
				// From here on the device is addressed with the tag id and group just written from
				// the profile, not with b1 to b6.
				setiToudaiPassword(
				(byte)Integer.parseInt(uuid.substring(0, 2), 16), 
				(byte)Integer.parseInt(uuid.substring(2, 4), 16), 
				(byte)Integer.parseInt(uuid.substring(4, 6), 16), 
				(byte)Integer.parseInt(rfgroup_id.substring(0, 2), 16), 
				(byte)Integer.parseInt(rfgroup_id.substring(2, 4), 16), 
				(byte)Integer.parseInt(rfgroup_id.substring(4, 6), 16),p1[1],p1[2],p1[3]);
				
				try {
					Thread.sleep(150);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				readiToudaiRFTimer(
				(byte)Integer.parseInt(uuid.substring(0, 2), 16), 
				(byte)Integer.parseInt(uuid.substring(2, 4), 16), 
				(byte)Integer.parseInt(uuid.substring(4, 6), 16), 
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
}
