/*
 * Tests the IT-mode scan screen, DeviceScanActivity, which openItScan reaches through the welcome
 * screen's next step and the IT login dialog with Bluetooth on. Tags are made to advertise through
 * TagStandIn. rows waits with AppRun.settle until the list has the expected number of rows, then
 * reads their MAC addresses. The tests cover the options menu and the screens it opens, how each
 * tag's reading, distance and battery icon are shown and refreshed, stopping and restarting the
 * scan, the settings screen's format filters and help icons, and a row's click and long press.
 * Static tag state and format flags are reset after each test.
 */
package com.talmetix.ips.beacon.ITbluetoothlegatt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmetix.ips.beacon.Main.AnswerActivity;
import com.talmetix.ips.beacon.Main.HelpActivity;
import com.talmetix.ips.beacon.Main.SpecActivity;
import com.talmetix.ips.beacon.Main.WelcomeMainActivity;
import com.talmetix.ips.beacon.Pbluetoothlegatt.DeviceControlActivity;
import com.talmetix.ips.beacon.R;
import com.talmetix.ips.beacon.SDk.Advertisements;
import com.talmetix.ips.beacon.stubs.AppRun;
import com.talmetix.ips.beacon.stubs.TagStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rTW")
public class DeviceScanActivityTest {

    @After
    public void tearDown() {
        // TagStandIn and WelcomeMainActivity's two format flags are static, so they would carry
        // their values into the next test; both flags go back to true, the setting under which
        // iBeacon and non-iBeacon tags are both listed.
        TagStandIn.reset();
        WelcomeMainActivity.iBeaconclassification = true;
        WelcomeMainActivity.iToudaiclassification = true;
    }

    /** From the start, with Bluetooth on: the next step, the general IT password, the dialog's button. */
    private static DeviceScanActivity openItScan() throws Exception {
        Activity welcome = AppRun.launch();
        // Bluetooth is enabled before the next step so that the scan screen starts with an adapter
        // that is on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        welcome.findViewById(R.id.welcome_nextstep).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.itlogin_password)).setText(WelcomeMainActivity.ITPASSWORD_GENERAL);
        // The login dialog's negative button submits the password; idle lets the click's posted
        // work start the scan screen before AppRun.next looks for it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        return AppRun.next(welcome);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a menu item as a user does: it must be shown. */
    private static void menu(Activity screen, int item) {
        // The menu is built fresh and filled by the screen's own onCreateOptionsMenu so the item's
        // visibility can be checked; a hidden item fails the test here instead of being clicked.
        Menu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(item).isVisible());
        shadowOf(screen).clickMenuItem(item);
        idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The rows' MAC addresses once the list shows `count` rows. */
    private static List<String> rows(DeviceScanActivity scan, int count) throws Exception {
        ListView list = scan.getListView();
        // Waits for exactly count row views to be laid out; the addresses are then read from the
        // adapter's items in list order, each expected to be a BluetoothDevice.
        AppRun.settle(() -> list.getChildCount() == count);
        List<String> macs = new ArrayList<>();
        for (int i = 0; i < count; i++) macs.add(((BluetoothDevice) list.getItemAtPosition(i)).getAddress());
        return macs;
    }

    @Test
    public void theMenuOpensSettingsGuideQaHelpAndSpec() throws Exception {
        DeviceScanActivity scan = openItScan();
        menu(scan, R.id.menu_setting);
        assertEquals(SettingActivity.class, AppRun.next(scan).getClass());
        menu(scan, R.id.menu_guide);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        assertEquals(scan.getString(R.string.ins_guide), text(guide.getWindow().getDecorView(), R.id.itsetting_guide_instext));
        menu(scan, R.id.menu_QA);
        assertEquals(AnswerActivity.class, AppRun.next(scan).getClass());
        menu(scan, R.id.menu_help);
        assertEquals(HelpActivity.class, AppRun.next(scan).getClass());
        menu(scan, R.id.menu_spec);
        assertEquals(SpecActivity.class, AppRun.next(scan).getClass());
    }

    @Test
    public void tagsShowTheirReadingsAndTheMenuStopsAndRescans() throws Exception {
        DeviceScanActivity scan = openItScan();
        // iBeacon(300, 7) carries major 300 and minor 7, which the row text below shows in
        // decimal.
        TagStandIn.tag("IPS_Card", "C0:00:00:00:01:01", Advertisements.iBeacon(300, 7), -79).advertise();
        rows(scan, 1);
        // The second tag is heard at -59 against the first tag's -79; the expected distances are
        // 10.0M for the first and 1.0M for the second, and the second row expects the low-battery
        // icon where the first expects the full one.
        TagStandIn.tag("IPS_Card", "C0:00:00:00:01:02", Advertisements.iBeacon(1, 2, 2600), -59).advertise();
        rows(scan, 2);
        View full = scan.getListView().getChildAt(0);
        assertEquals(" UUID : 00010203-0405-0607-0809-0A0B0C0D0E0F\nMajor : 300  Minor : 7\nMac : C0:00:00:00:01:01",
                text(full, R.id.device_address));
        assertEquals("-79", text(full, R.id.largetext));
        assertEquals("10.0M", text(full, R.id.distancetext));
        assertEquals(R.drawable.batteryfull, shadowOf(((ImageView) full.findViewById(R.id.listitem_powerimage)).getDrawable()).getCreatedFromResId());
        View low = scan.getListView().getChildAt(1);
        assertEquals("1.0M", text(low, R.id.distancetext));
        assertEquals(R.drawable.batterylow, shadowOf(((ImageView) low.findViewById(R.id.listitem_powerimage)).getDrawable()).getCreatedFromResId());
        // heard again, nearer: the tag's row shows the new reading and stays its only row
        TagStandIn near = TagStandIn.at("C0:00:00:00:01:01");
        near.rssi = -59;
        near.advertise();
        AppRun.settle(() -> "-59".equals(text(scan.getListView().getChildAt(0), R.id.largetext)));
        // The count stays 2: a MAC heard again updates its row instead of adding one.
        assertEquals(2, scan.getListView().getCount());

        // With the scan stopped a new tag advertises; the 200 ms real sleep and the idle give any
        // callback time to reach the list, which must still hold 2 rows.
        menu(scan, R.id.menu_stop);
        TagStandIn.tag("iiCard", "C0:00:00:00:01:03", Advertisements.notIBeacon(), -60).advertise();
        Thread.sleep(200);
        idle();
        assertEquals(2, scan.getListView().getCount());
        // Rescanning empties the list, and the tag that advertised during the stop appears only
        // once it advertises again, a non-iBeacon tag listed under the default filters.
        menu(scan, R.id.menu_scan);
        assertEquals(0, scan.getListView().getCount());
        TagStandIn.at("C0:00:00:00:01:03").advertise();
        assertEquals(List.of("C0:00:00:00:01:03"), rows(scan, 1));
        // an HT-825 sends humidity and temperature as the minor's bytes: 0x80 is 50 %, 0x66 is 25.7 °C
        TagStandIn.tag("HT-825", "C0:00:00:00:01:04", Advertisements.iBeacon(0x123, 0x8066), -60).advertise();
        rows(scan, 2);
        // Major 0x123 reads as 291; for this device name the minor is shown as temperature and
        // humidity in place of a Minor field.
        assertEquals(" UUID : 00010203-0405-0607-0809-0A0B0C0D0E0F\nMajor : 291\n溫度 : 25.7°C  濕度 : 50%\nMac : C0:00:00:00:01:04",
                text(scan.getListView().getChildAt(1), R.id.device_address));
    }

    @Test
    public void theSettingsScanFiltersChooseWhichFormatsAreListed() throws Exception {
        DeviceScanActivity scan = openItScan();
        // Both tags are only created here; listedWith makes them advertise after each filter
        // change.
        TagStandIn.tag("IPS_Card", "C0:00:00:00:02:01", Advertisements.iBeacon(1, 1), -60);
        TagStandIn.tag("iiCard", "C0:00:00:00:02:02", Advertisements.notIBeacon(), -60);

        // With iBeacon off and iToudai on only the non-iBeacon tag is listed, and with the reverse
        // setting only the iBeacon tag is listed.
        assertEquals(List.of("C0:00:00:00:02:02"), listedWith(scan, false, true));
        assertEquals(List.of("C0:00:00:00:02:01"), listedWith(scan, true, false));
    }

    /** Sets the two filters on the settings screen, then lets both tags advertise. */
    private static List<String> listedWith(DeviceScanActivity scan, boolean iBeacon, boolean iToudai) throws Exception {
        menu(scan, R.id.menu_setting);
        Activity settings = AppRun.next(scan);
        // Each pair holds a checkbox id and the wanted state as 1 or 0; a box is clicked only when
        // its state differs, since a click toggles it. For example, iBeacon false on a checked box
        // gives one click, which leaves it unchecked.
        for (int[] box : new int[][]{{R.id.isibeacon, iBeacon ? 1 : 0}, {R.id.isitoudai, iToudai ? 1 : 0}}) {
            CheckBox check = settings.findViewById(box[0]);
            if (check.isChecked() != (box[1] == 1)) check.performClick();
        }
        // Finishing settings returns to the scan screen, whose list must be empty before the tags
        // advertise.
        settings.finish();
        assertEquals(0, scan.getListView().getCount());
        TagStandIn.at("C0:00:00:00:02:01").advertise();
        TagStandIn.at("C0:00:00:00:02:02").advertise();
        // Both MACs in ScanRecordmap show that both advertisements were received, so a tag absent
        // from the list was left out by the filter and not simply missed; the 200 ms sleep gives a
        // wrongly listed second row time to appear before rows expects exactly one.
        AppRun.settle(() -> DeviceScanActivity.ScanRecordmap.containsKey("C0:00:00:00:02:01")
                && DeviceScanActivity.ScanRecordmap.containsKey("C0:00:00:00:02:02"));
        Thread.sleep(200);
        return rows(scan, 1);
    }

    @Test
    public void theSettingsHelpIconsOpenTheirDialogs() throws Exception {
        DeviceScanActivity scan = openItScan();
        menu(scan, R.id.menu_setting);
        Activity settings = AppRun.next(scan);
        // Each row holds an icon's id, the title its help dialog must show, and the string
        // resource of the dialog's body.
        Object[][] icons = {
                {R.id.background_info, "背景執行", R.string.ins_background},
                {R.id.device_info, "雲端裝置管理", R.string.ins_devicecontrol},
                {R.id.profile_info, "設定檔管理", R.string.ins_profilecontrol},
                {R.id.nfc_info, "NFC 管理", R.string.ins_nfccontrol}};
        for (Object[] icon : icons) {
            settings.findViewById((int) icon[0]).performClick();
            // Each click opens a new dialog, so the latest one belongs to this icon.
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertEquals(icon[1], text(dialog, R.id.itsetting_ins_title));
            assertEquals(settings.getString((int) icon[2]), text(dialog, R.id.itsetting_instext));
        }
    }

    @Test
    public void aTagClickOpensItsControlScreenAndALongPressOffersToRegisterIt() throws Exception {
        DeviceScanActivity scan = openItScan();
        TagStandIn.tag("IPS_Card", "C0:00:00:00:03:01", Advertisements.iBeacon(5, 6), -60).advertise();
        rows(scan, 1);
        ListView list = scan.getListView();
        View row = list.getChildAt(0);

        // A plain click starts DeviceControlActivity with the tag's name and address as extras.
        list.performItemClick(row, 0, 0);
        Intent control = shadowOf(scan).getNextStartedActivity();
        assertEquals(DeviceControlActivity.class.getName(), control.getComponent().getClassName());
        assertEquals("IPS_Card", control.getStringExtra("DEVICE_NAME"));
        assertEquals("C0:00:00:00:03:01", control.getStringExtra("DEVICE_ADDRESS"));

        // A long press opens a dialog whose first item offers registration; picking it starts
        // RegistryActivity with the MAC extra and closes the dialog.
        assertTrue(list.showContextMenuForChild(row));
        idle();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(scan.getString(R.string.register_tag), offer.getListView().getAdapter().getItem(0).toString());
        shadowOf(offer).clickOnItem(0);
        idle();
        Intent registry = shadowOf(scan).getNextStartedActivity();
        assertEquals(RegistryActivity.class.getName(), registry.getComponent().getClassName());
        assertEquals("C0:00:00:00:03:01", registry.getStringExtra("MAC"));
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
    }
}
