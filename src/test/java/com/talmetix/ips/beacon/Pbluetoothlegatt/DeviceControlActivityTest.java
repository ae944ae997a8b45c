/*
 * Exercises the tag control screen reached from the IT scan list, with TagStandIn advertising
 * either an iToudai or an iBeacon record and keeping every value the screen writes to it. Each
 * test logs in through the welcome screen's IT dialog, waits for the scan list to show the one
 * advertised tag and clicks it, then drives menus, buttons and dialogs and asserts both the
 * displayed text and the tag's fields. Helpers idle the main looper after clicks so posted work
 * has run before anything is read. Static lists on WelcomeMainActivity and DeviceScanActivity
 * carry profiles and production settings between screens.
 */
package com.talmetix.ips.beacon.Pbluetoothlegatt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.talmetix.ips.beacon.ITbluetoothlegatt.DeviceScanActivity;
import com.talmetix.ips.beacon.Main.WelcomeMainActivity;
import com.talmetix.ips.beacon.R;
import com.talmetix.ips.beacon.SQLite.DBPLineSetting;
import com.talmetix.ips.beacon.SQLite.DBProfile;
import com.talmetix.ips.beacon.stubs.AppRun;
import com.talmetix.ips.beacon.stubs.TagStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rTW")
public class DeviceControlActivityTest {

    @After
    public void forgetTags() {
        // Clears the TagStandIn tags after each test; each test also uses its own address.
        TagStandIn.reset();
    }

    /** iToudai record: tag ID 000102, group ID 000304, interval 1000 ms, battery 3000 mV. */
    static byte[] iToudai() {
        // Java zero-fills the array, so every byte not set below is 0; bytes past the 15-byte head
        // are placed at 4 + n.
        byte[] r = new byte[4 + 35];
        byte[] head = {2, 1, 6, 35, (byte) 0xFF, 0x66, 0x13, 0x43, 0x03, 0, 1, 2, 0, 3, 4};
        System.arraycopy(head, 0, r, 0, head.length);
        r[4 + 15] = 0x06;
        r[4 + 16] = 0x40;
        r[4 + 20] = (byte) 0xB8;
        r[4 + 21] = 0x0B;
        r[4 + 32] = 7;
        return r;
    }

    /** iBeacon record: uuid 00..0F, major 300, minor 7, then its FF FA structure (2900 mV, 100 ms). */
    static byte[] iBeacon() {
        // 44 bytes: the 9-byte head, 16 UUID bytes at 9..24 and the 19-byte tail at 25..43, which
        // fills the array exactly.
        byte[] r = new byte[3 + 27 + 14];
        byte[] head = {2, 1, 6, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, r, 0, head.length);
        // Byte i holds i, which gives the UUID 00010203-0405-0607-0809-0A0B0C0D0E0F that the
        // iBeacon test expects.
        for (int i = 0; i < 16; i++) r[9 + i] = (byte) i;
        byte[] tail = {0x01, 0x2C, 0x00, 0x07, (byte) 0xC5, 0x0D, (byte) 0xFF, (byte) 0xFA, 0, 0x0B, 0x54, 0, 0, 0, 0x00, (byte) 0xA0, 7, 0x02, 0x58};
        System.arraycopy(tail, 0, r, 25, tail.length);
        return r;
    }

    static void idle() {
        // Runs the tasks already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    static AlertDialog dialog() {
        // Idling first lets a dialog posted by the preceding click appear before the latest one is
        // fetched.
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The options menu as the system builds it for the action bar. */
    static Menu menu(Activity activity) {
        // A fresh RoboMenu is filled on each call, so item visibility reflects the screen's state
        // at that moment.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    static void press(AlertDialog dialog, int button) {
        // Idles after the click so work the click posts has finished before the caller asserts.
        dialog.getButton(button).performClick();
        idle();
    }

    /** From the start, Bluetooth on: the IT scan screen as a user with this password opens it. */
    static DeviceScanActivity itScan(String itPassword) throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Activity welcome = AppRun.launch();
        welcome.findViewById(R.id.welcome_nextstep).performClick();
        AlertDialog login = dialog();
        ((EditText) login.findViewById(R.id.itlogin_password)).setText(itPassword);
        // The password chooses the user type the welcome screen passes to the IT scan.
        press(login, DialogInterface.BUTTON_NEGATIVE);
        return AppRun.next(welcome);
    }

    static DeviceControlActivity open(String itPassword, TagStandIn tag) throws Exception {
        return open(itScan(itPassword), tag);
    }

    /** The tag advertised to the scan screen and its row clicked. */
    static DeviceControlActivity open(DeviceScanActivity scan, TagStandIn tag) throws Exception {
        tag.advertise();
        ListView list = scan.getListView();
        // Waits until the list holds exactly one row, so no other tag may be listed when this is
        // called.
        AppRun.settle(() -> list.getAdapter().getCount() == 1);
        // Clicking row 0 starts the control screen; the idle that follows lets its posted start-up
        // work finish.
        shadowOf(list).performItemClick(0);
        DeviceControlActivity control = AppRun.next(scan);
        idle();
        return control;
    }

    static TagStandIn toudai(String address) {
        // Both helpers use the name HT-825 and the same last argument; only the advertised record
        // differs.
        return TagStandIn.tag("HT-825", address, iToudai(), -60);
    }

    static TagStandIn beacon(String address) {
        return TagStandIn.tag("HT-825", address, iBeacon(), -60);
    }

    @Test
    public void iToudaiTagConnectsShowsItsDataFollowsTheMenuAndIsUnpaired() throws Exception {
        TagStandIn tag = toudai("C0:00:00:00:06:01");
        // Values preset on the tag are what the screen reads back once connected.
        tag.shockSwitch = 0xFF;
        tag.shockTime = 20;
        // 8 * 3600 + 30 * 60 = 30600 s is shown as 08時30分, and 17 * 3600 = 61200 s as 17時00分.
        tag.timerStart = 8 * 3600 + 30 * 60;
        tag.timerEnd = 17 * 3600;
        DeviceControlActivity c = open(WelcomeMainActivity.ITPASSWORD_GENERAL, tag);
        assertEquals("已連線", text(c.findViewById(R.id.connection_state)));
        assertTrue(text(c.findViewById(R.id.beacon_data)).startsWith("Grp ID     : 000304\nDev ID     : 000102"));
        assertEquals("66 0D 25 00 01 02 00 03 04 FF 00 00 14 01 13", text(c.findViewById(R.id.data_value1)));
        assertEquals(View.VISIBLE, c.findViewById(R.id.shockline).getVisibility());
        assertEquals("開啟", text(c.findViewById(R.id.shock_sw)));
        assertEquals("20 秒", text(c.findViewById(R.id.shock_timersec)));
        assertEquals("開始時間 : 08時30分\n結束時間 : 17時00分", text(c.findViewById(R.id.beacon_timer_data)));

        assertTrue(menu(c).findItem(R.id.menu_disconnect).isVisible());
        shadowOf(c).clickMenuItem(R.id.menu_disconnect);
        idle();
        assertEquals("已斷線", text(c.findViewById(R.id.connection_state)));
        // While disconnected, the timer switch is disabled and the menu offers connect instead of
        // disconnect.
        assertFalse(c.findViewById(R.id.beacon_timer_switch).isEnabled());
        assertTrue(menu(c).findItem(R.id.menu_connect).isVisible());
        // The tag is changed while disconnected; 09時00分 after reconnecting shows that a reconnect
        // reads the timer from the tag again.
        tag.timerStart = 9 * 3600;
        shadowOf(c).clickMenuItem(R.id.menu_connect);
        idle();
        assertEquals("已連線", text(c.findViewById(R.id.connection_state)));
        assertTrue(text(c.findViewById(R.id.beacon_timer_data)).startsWith("開始時間 : 09時00分"));

        assertEquals(BluetoothDevice.BOND_BONDED, tag.device().getBondState());
        // button3 removes the bond, shows its toast and closes the screen.
        c.findViewById(R.id.button3).performClick();
        assertEquals(BluetoothDevice.BOND_NONE, tag.device().getBondState());
        assertEquals("藍牙密碼解除完成", ShadowToast.getTextOfLatestToast());
        assertTrue(c.isFinishing());
    }

    @Test
    public void iBeaconTagShowsItsBatteryAndItsTimerTurnedOn() throws Exception {
        // Sets the static list shared with the scan screen to a new empty one before this test's
        // screens use it.
        DeviceScanActivity.PLineSettingList = new java.util.ArrayList<>();
        TagStandIn tag = beacon("C0:00:00:00:06:02");
        tag.batteryMv = 2800;
        // 30615 s carries 15 extra seconds, which the data text shows as 08時30分15秒.
        tag.timerStart = 8 * 3600 + 30 * 60 + 15;
        DeviceControlActivity c = open(WelcomeMainActivity.ITPASSWORD_GENERAL, tag);
        assertEquals("已連線", text(c.findViewById(R.id.connection_state)));
        assertEquals("UUID : 00010203-0405-0607-0809-0A0B0C0D0E0F\nMajor : 300\nMinor : 7\n電量 : 3.05v",
                text(c.findViewById(R.id.beacon_data)));
        String data = text(c.findViewById(R.id.data_value));
        assertTrue(data, data.contains("定時功能 : 關閉") && data.contains("電量 : 2.95 v"));
        assertTrue(data, data.contains("定時起始時間 : 08時30分15秒\n"));

        View timer = c.findViewById(R.id.beacon_timer_switch);
        assertTrue(timer.isEnabled());
        // The click writes timerOn to the tag, and the data text follows it.
        timer.performClick();
        idle();
        assertTrue(tag.timerOn);
        assertTrue(text(c.findViewById(R.id.data_value)).contains("定時功能 : 開啟"));
        // Five seconds of looper time later the text still reads on, so no later refresh turns it
        // back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(text(c.findViewById(R.id.data_value)).contains("定時功能 : 開啟"));

        // a user who is not a production user gets the defaults in the production dialog
        c.findViewById(R.id.image).performClick();
        assertEquals("6", text(dialog().findViewById(R.id.beacon_major)));
    }

    @Test
    public void signalPowerAndIntervalAreSetAfterTheConfirmDialog() throws Exception {
        TagStandIn tag = toudai("C0:00:00:00:06:03");
        DeviceControlActivity c = open(WelcomeMainActivity.ITPASSWORD_GENERAL, tag);
        // button2 and then Button choose the values; the tag is written only when the confirmation
        // dialog's positive button is pressed.
        c.findViewById(R.id.button2).performClick();
        c.findViewById(R.id.Button).performClick();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(7, tag.power);
        assertEquals(1600, tag.advUnits);
        assertEquals("訊號強度,間接訊號設定完成", ShadowToast.getTextOfLatestToast());
        assertTrue(c.isFinishing());
    }

    @Test
    public void productionUserSetsUpAnIBeaconAndKeepsItAsThePlineSetting() throws Exception {
        TagStandIn tag = beacon("C0:00:00:00:06:04");
        DeviceControlActivity c = open(WelcomeMainActivity.ITPASSWORD_PRODUCE, tag);
        // Disconnecting first checks that the production dialog refuses an unconnected tag:
        // tag.power still -1 shows nothing was written.
        shadowOf(c).clickMenuItem(R.id.menu_disconnect);
        idle();
        c.findViewById(R.id.image).performClick();
        AlertDialog d = dialog();
        ((EditText) d.findViewById(R.id.con)).setText("30");
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals("裝置未連線，無法設定", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, tag.power);

        shadowOf(c).clickMenuItem(R.id.menu_connect);
        idle();
        c.findViewById(R.id.image).performClick();
        d = dialog();
        ((EditText) d.findViewById(R.id.beacon_major)).setText("12");
        ((EditText) d.findViewById(R.id.beacon_minor)).setText("9");
        ((EditText) d.findViewById(R.id.poweredtext)).setText("5");
        ((EditText) d.findViewById(R.id.intervaledtext)).setText("500");
        ((EditText) d.findViewById(R.id.con)).setText("30");
        // The interval of 500 ms reaches the tag as 800 units (500 × 1.6), while the kept setting
        // stores the 500 that was typed.
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals(12, tag.major);
        assertEquals(9, tag.minor);
        // The UUID is not typed here; spaces from TagStandIn.hex are dropped before comparing.
        assertEquals("E2C56DB5DFFB48D2B060D0F5A71096E0", TagStandIn.hex(tag.uuid).replace(" ", ""));
        // The power text 5 arrives at the tag as 4, and 4 is also what the kept setting records.
        assertEquals(4, tag.power);
        assertEquals(800, tag.advUnits);
        assertEquals(30, tag.conRate);
        // A timer window of 08:00 to 17:00 is written as well, though no times were entered in the
        // dialog.
        assertEquals(8 * 3600, tag.timerStart);
        assertEquals(17 * 3600, tag.timerEnd);
        assertTrue(c.isFinishing());
        // The kept production setting is read back as the first row from the database service.
        DBPLineSetting kept = WelcomeMainActivity.sqLitePLineSettingService.getAll().get(0);
        assertEquals("12 9 4 500", kept.getMajor() + " " + kept.getMinor() + " " + kept.getPower() + " " + kept.getInterval());
    }

    @Test
    public void groupAndDeviceIdOfAnIToudaiTagNeedSixCharacters() throws Exception {
        TagStandIn tag = toudai("C0:00:00:00:06:05");
        DeviceControlActivity c = open(WelcomeMainActivity.ITPASSWORD_GENERAL, tag);
        c.findViewById(R.id.image).performClick();
        AlertDialog d = dialog();
        // a touch on + with the device field cleared leaves it as it is
        ((EditText) d.findViewById(R.id.toudai_dev)).setText("");
        // A bare ACTION_DOWN at (0, 0) reaches the button's touch handling; no up event follows.
        d.findViewById(R.id.button4).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        press(d, DialogInterface.BUTTON_POSITIVE);
        // With the device field empty, the confirm is refused with this toast and the group ID
        // keeps its advertised value 0x000304.
        assertEquals("Group ID 須為 6 碼", ShadowToast.getTextOfLatestToast());
        assertEquals(0x000304, tag.groupId);

        c.findViewById(R.id.image).performClick();
        // Both fields are read as hex: 0A0B0C becomes 0x0A0B0C and 000777 becomes 0x000777.
        d = dialog();
        ((EditText) d.findViewById(R.id.toudai_grp)).setText("0A0B0C");
        ((EditText) d.findViewById(R.id.toudai_dev)).setText("000777");
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0x0A0B0C, tag.groupId);
        assertEquals(0x000777, tag.tagId);
        assertEquals("ID 設定完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordIsWrittenAndThePairingDropped() throws Exception {
        TagStandIn tag = toudai("C0:00:00:00:06:06");
        DeviceControlActivity c = open(WelcomeMainActivity.ITPASSWORD_GENERAL, tag);
        c.findViewById(R.id.passwordbutton).performClick();
        // An empty password is refused with a toast and the bond stays.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("請輸入密碼", ShadowToast.getTextOfLatestToast());
        assertEquals(BluetoothDevice.BOND_BONDED, tag.device().getBondState());
        c.findViewById(R.id.passwordbutton).performClick();
        AlertDialog d = dialog();
        ((EditText) d.findViewById(R.id.passwordEditText)).setText("123456");
        press(d, DialogInterface.BUTTON_POSITIVE);
        // The six digits are written as the decimal number 123456, after which the bond is
        // removed.
        assertEquals(123456, tag.password);
        assertEquals(BluetoothDevice.BOND_NONE, tag.device().getBondState());
        assertEquals("藍牙密碼設定完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timerScheduleOfAnIBeacon() throws Exception {
        TagStandIn tag = beacon("C0:00:00:00:06:07");
        DeviceControlActivity c = open(WelcomeMainActivity.ITPASSWORD_GENERAL, tag);
        c.findViewById(R.id.timerbutton).performClick();
        AlertDialog d = dialog();
        // Each picker fills its own label; the start label shows the zero-padded 08:30.
        pickTime(d.findViewById(R.id.shocktimestart), 8, 30);
        pickTime(d.findViewById(R.id.shocktimestop), 17, 45);
        assertEquals("08:30", text(d.findViewById(R.id.starttime)));
        press(d, DialogInterface.BUTTON_POSITIVE);
        // The start is 30600 s and the end 17 * 3600 + 45 * 60 = 63900 s; confirming also turns
        // the timer on.
        assertEquals(8 * 3600 + 30 * 60, tag.timerStart);
        assertEquals(17 * 3600 + 45 * 60, tag.timerEnd);
        assertTrue(tag.timerOn);
        assertEquals("時間定時設置完成", ShadowToast.getTextOfLatestToast());
    }

    static void pickTime(View button, int hour, int minute) {
        // The picker the button opens is the latest dialog; updateTime plus its positive button
        // deliver hour and minute to the screen.
        button.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void shockSettingsStartFromTheTagAndAreWritten() throws Exception {
        TagStandIn tag = toudai("C0:00:00:00:06:08");
        // With the switch preset to 0xFF the dialog opens on radioButton; with no shock state set
        // it opens on static_radio.
        tag.shockSwitch = 0xFF;
        DeviceScanActivity scan = itScan(WelcomeMainActivity.ITPASSWORD_GENERAL);
        DeviceControlActivity c = open(scan, tag);
        c.findViewById(R.id.shockbutton).performClick();
        AlertDialog d = dialog();
        assertTrue(((RadioButton) d.findViewById(R.id.radioButton)).isChecked());
        assertTrue(((RadioButton) d.findViewById(R.id.static_radio)).isChecked());
        // radioButton2 writes switch 0, move_radio writes state 0xFF, and spinner position 3
        // writes 300 s.
        d.findViewById(R.id.radioButton2).performClick();
        d.findViewById(R.id.move_radio).performClick();
        ((Spinner) d.findViewById(R.id.spinner)).setSelection(3);
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, tag.shockSwitch);
        assertEquals(0xFF, tag.shockState);
        assertEquals(300, tag.shockTime);
        assertEquals("震動開關設定完成", ShadowToast.getTextOfLatestToast());

        // back on the scan screen, a rescan finds an iBeacon tag whose shock is off: it is turned on
        AppRun.back(c, scan);
        // The rescan comes before the second tag advertises, because open waits for a list of
        // exactly one row.
        shadowOf(scan).clickMenuItem(R.id.menu_scan);
        TagStandIn beacon = beacon("C0:00:00:00:06:0B");
        open(scan, beacon).findViewById(R.id.shockbutton).performClick();
        d = dialog();
        assertTrue(((RadioButton) d.findViewById(R.id.radioButton2)).isChecked());
        d.findViewById(R.id.radioButton).performClick();
        press(d, DialogInterface.BUTTON_POSITIVE);
        // radioButton writes 0xFF, the same switch value the first tag was preset with.
        assertEquals(0xFF, beacon.shockSwitch);
    }

    @Test
    public void protocolSwitchTurnsAnIToudaiTagIntoAnIBeacon() throws Exception {
        TagStandIn tag = toudai("C0:00:00:00:06:09");
        DeviceControlActivity c = open(WelcomeMainActivity.ITPASSWORD_GENERAL, tag);
        // The iBeacon radio writes the protocol change at once and closes the screen, with no
        // confirm dialog.
        c.findViewById(R.id.radio_mode_ibeacon).performClick();
        assertTrue(tag.iBeacon);
        assertTrue(c.isFinishing());
    }

    @Test
    public void storedProfileIsAppliedFromTheList() throws Exception {
        TagStandIn tag = toudai("C0:00:00:00:06:0A");
        DeviceScanActivity scan = itScan(WelcomeMainActivity.ITPASSWORD_GENERAL);
        DBProfile profile = new DBProfile("h5 night");
        profile.setStarttime("07:15");
        profile.setEndtime("18:40");
        profile.setAdvset("5");
        profile.setAdvon("300");
        // The profile goes into both the static list the control screen shows and the profile
        // database before the screen opens.
        WelcomeMainActivity.PROFILELIST.add(profile);
        WelcomeMainActivity.sqLiteProfileSettingService.insert(profile);
        DeviceControlActivity c = open(scan, tag);
        ListView list = c.findViewById(R.id.gatt_services_list);
        // The row index is the profile's position in PROFILELIST, whose order the list rows
        // follow.
        int row = WelcomeMainActivity.PROFILELIST.indexOf(profile);
        shadowOf(list).performItemClick(row);
        idle();
        // 07:15 becomes 26100 s and 18:40 becomes 67200 s; advon 300 ms becomes 480 units (300 ×
        // 1.6) and advset 5 becomes power 5.
        assertEquals(7 * 3600 + 15 * 60, tag.timerStart);
        assertEquals(18 * 3600 + 40 * 60, tag.timerEnd);
        assertTrue(tag.timerOn);
        assertEquals(5, tag.power);
        assertEquals(480, tag.advUnits);
        assertTrue(c.isFinishing());
    }
}
