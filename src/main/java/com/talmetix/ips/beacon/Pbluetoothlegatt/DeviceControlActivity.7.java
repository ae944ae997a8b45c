package com.talmetix.ips.beacon.Pbluetoothlegatt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.SoundPool;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetix.ips.beacon.ITbluetoothlegatt.DeviceScanActivity;
import com.talmetix.ips.beacon.Main.WelcomeMainActivity;
import com.talmetix.ips.beacon.R;
import com.talmetix.ips.beacon.SQLite.DBPLineSetting;
import com.talmetix.ips.beacon.Tool.BluetoothLeService;
import java.nio.ByteBuffer;

public class DeviceControlActivity extends Activity  {
 private static final String TAG;
 private Button Button;


 private EditText con ;
 private TextView starttime1;
 private TextView endtime1;
 private EditText poweredtext;
 private EditText intervaledtext;
 private EditText password2;
 private String uuidNew;
 private byte[] majorIdByte;
 private byte[] minorIdByte;
 private int majorId ;
 private int minorId;

 private int majorIdNew ;
 private int minorIdNew ;

 private int mode;
 private int modeNew;
 private boolean isTimerOn;
 private boolean isTimerOnNew;
 boolean ok;
 private EditText major;
 private EditText minor;
 private SoundPool soundpool;
 private BluetoothLeService mBluetoothLeService;
 private boolean mConnected = false;
 /**
  * Builds a 16-byte frame: the header AA 0D 50, then the nine MD bytes, then a fixed four-byte
  * trailer. A failed write is retried once after 150 ms, and the second result is only logged.
  */
 private void setiToudaiPassword(byte MD0, byte MD1, byte MD2, byte MD3, byte MD4, byte MD5, byte MD6, byte MD7, byte MD8){
  byte[] command = new byte[] { (byte)0xAA, (byte)0x0D, (byte)0x50, (byte) MD0, (byte) MD1, (byte) MD2,
          (byte) MD3, (byte) MD4, (byte) MD5,(byte) MD6,(byte) MD7,(byte) MD8,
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
  Log.d("fdfdfd", "PLineSettingList size = " + DeviceScanActivity.PLineSettingList.size());
  int majorInit;
  int minorInit = 1;
  int powerInit;
  int time;
  String uuidInit;
  // Only the first saved row is used for the initial values. With no saved row, the defaults apply
  // and minor starts at 1.
  if(DeviceScanActivity.PLineSettingList.size()>0) {
   Log.d("fdfdfd", "PLineSettingList M = " + DeviceScanActivity.PLineSettingList.get(0).getMajor()+
           ", m = " + DeviceScanActivity.PLineSettingList.get(0).getMinor()+
           ", m = " + DeviceScanActivity.PLineSettingList.get(0).getUuid()+
           ", m = " + DeviceScanActivity.PLineSettingList.get(0).getInterval()+
           ", m = " + DeviceScanActivity.PLineSettingList.get(0).getPower()
   );
   majorInit = DeviceScanActivity.PLineSettingList.get(0).getMajor();
   minorInit = DeviceScanActivity.PLineSettingList.get(0).getMinor();
   // Power is stored one lower than it is shown. The OK handler subtracts the one again, so a
   // saved value round-trips unchanged.
   powerInit = DeviceScanActivity.PLineSettingList.get(0).getPower()+1;
   time = DeviceScanActivity.PLineSettingList.get(0).getInterval();
   uuidInit = DeviceScanActivity.PLineSettingList.get(0).getUuid();
  } else {
   uuidInit="E2C56DB5DFFB48D2B060D0F5A71096E0";
   majorInit = 6;
   powerInit= 8;
   time=1000;
  }
  // The pending values are reset each time the dialog opens, so edits from an earlier cancelled
  // dialog do not carry over.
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
      int idminor = Integer.parseInt(minor.getText().toString());
      // The plus button sets no cap on minor. The text watcher turns the field red once it passes
      // 65535.
      int idminorplus = idminor + 1;
      String ss = String.valueOf(idminorplus);
      minor.setText(ss);
      minorIdNew = Integer.parseInt(ss);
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
      String s = String.valueOf(idminorminus);
      // The minus button stops at 0, and no sound plays when it is already 0.
      if (Integer.valueOf(msminor) > 0) {
       minor.setText(s);
       minorIdNew = Integer.parseInt(s);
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
      // The plus button stops at 15, since only values up to 14 are incremented. The click sound
      // still plays at the cap.
      if (Integer.valueOf(msmajor) <= 14) {
       int idnplus = Integer.parseInt(msmajor) + 1;
       String s2 = String.valueOf(idnplus);
       major.setText(s2);
       majorIdNew = Integer.parseInt(msmajor) + 1;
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
      int idnminus = Integer.valueOf(msmajor) - 1;
      String s3 = String.valueOf(idnminus);
      if (Integer.valueOf(msmajor) > 0) {
       major.setText(s3);
       majorIdNew = Integer.parseInt(msmajor) - 1;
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
      // uuidNew changes only when exactly 32 characters are present. Otherwise it keeps the
      // previous accepted UUID, which is what gets written on OK.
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

     int idnminus = Integer.parseInt(major.getText().toString());
     // Major and minor travel as two bytes, so values above 65535 are shown in red and leave
     // majorIdNew at its last accepted value.
     if (idnminus <= 65535) {
      majorIdNew = idnminus;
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

     int idnminus = Integer.parseInt(minor.getText().toString());
     if (idnminus <= 65535) {
      minorIdNew = idnminus;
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


    // The field shows the stored power plus one, so one is subtracted before sending and saving.
    // For example, the default field value 8 sends and saves 7.
    int powerMode = Integer.parseInt(poweredtext.getText().toString()) - 1;
    int interval = Integer.parseInt(intervaledtext.getText().toString());
    int conRate = Integer.parseInt(con.getText().toString());
    if (mConnected) {

     // Every configuration command is bracketed by RFtagReset, with 0xff before the first and 0x00
     // after the last. All of them are addressed by the device's current majorIdByte and
     // minorIdByte.
     RFtagReset(majorIdByte[0],majorIdByte[1],
             minorIdByte[0],minorIdByte[1],
             (byte) 0xff);

     try {
      Thread.sleep(150);
     } catch (InterruptedException e) {
      e.printStackTrace();
     }

     // The timer sequence is fixed: sub-code 0x03 with zeros, then 0x01 with the begin time, 0x02
     // with the end time, 0x00 with the bytes from gettime(), and 0x03 with zeros again. Each
     // write is spaced by a 100 to 150 ms pause.
     try {
      setiBeaconRFTimer(majorIdByte[0],majorIdByte[1],
              minorIdByte[0],minorIdByte[1],
              (byte) (0x03),
              (byte)0x00,
              (byte)0x00,
              (byte)0x00);

      // begin time in seconds, as 6 hex digits
      String[] str = starttime1.getText().toString().split(":");
      // Minutes since midnight are converted to seconds and padded to six hex digits, which fill
      // the three byte slots sent below. For example, 08:00 is 28800, which is 0x7080, padded to
      // "007080" and sent as 00 70 80. The largest value, 23:59, is 86340, which is 0x15144,
      // padded to "015144".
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
              (byte) (0x01),
              bTime[0],
              bTime[1],
              bTime[2]);
      // end time in seconds, as 6 hex digits
      str = endtime1.getText().toString().split(":");
      // Same conversion for the end time. For example, 17:00 is 61200, which is 0xef10, padded to
      // "00ef10".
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
              (byte) (0x02),
              bTime[0],
              bTime[1],
              bTime[2]);
      // gettime() is called just before its write, so the 0x00 value is taken as late as possible
      // in the sequence.
      byte[] mBytes3 = gettime();

      try {
       Thread.sleep(150);
      } catch (InterruptedException e) {
       e.printStackTrace();
      }

      setiBeaconRFTimer(majorIdByte[0],majorIdByte[1],
              minorIdByte[0],minorIdByte[1],
              (byte) (0x00),
              mBytes3[0],
              mBytes3[1],
              mBytes3[2]);

      try {
       Thread.sleep(150);
      } catch (InterruptedException e) {
       e.printStackTrace();
      }

      setiBeaconRFTimer(majorIdByte[0],majorIdByte[1],
              minorIdByte[0],minorIdByte[1],
              (byte) (0x03),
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


     // ByteBuffer is big-endian, so [2] and [3] are the low 16 bits of the ID. For example,
     // majorId 6 gives 00 00 00 06, and 0x00, 0x06 are sent. These use the current IDs because
     // setBeaconConfigur, which changes them, runs only after both UUID writes.
     ByteBuffer buffer0 = ByteBuffer.allocate(4);
     buffer0.putInt(majorId);
     byte[] a0 = buffer0.array();
     ByteBuffer buffer1 = ByteBuffer.allocate(4);
     buffer1.putInt(minorId);
     byte[] a1 = buffer1.array();
     byte[] uuids = hexStringToByteArray(uuidNew);
     Log.i(TAG,"uuidnew  = "+uuidNew);
     // The UUID goes out in reverse byte order across two commands: this one carries bytes 7 down
     // to 0, so uuids[0] is sent last, and the next one carries bytes 15 down to 8.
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
     // Settings are kept as a single row with id 1. It is updated if present, otherwise inserted.
     DBPLineSetting pLineSetting = new DBPLineSetting();
     pLineSetting.setId(1);
     pLineSetting.setMajor(majorIdNew);
     pLineSetting.setMinor(minorIdNew);
     pLineSetting.setUuid(uuidNew);
     pLineSetting.setInterval(interval);
     pLineSetting.setPower(powerMode);
     boolean suc = WelcomeMainActivity.sqLitePLineSettingService.update(pLineSetting);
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

  // A major or minor command is sent only when the value differs from the device's current ID.
  // Each command is addressed by the old major and minor, and the new value goes in the last two
  // bytes.
  if (majorIdNew != majorId) {

   try {
    Thread.sleep(150);
   } catch (InterruptedException e) {
    e.printStackTrace();
   }
   ByteBuffer buffer0 = ByteBuffer.allocate(4);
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
   // The minor change is addressed with majorIdNew, not majorId, because the major block above has
   // already moved the device to the new major. Keep the major update ahead of the minor update,
   // or this address goes stale.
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
}
