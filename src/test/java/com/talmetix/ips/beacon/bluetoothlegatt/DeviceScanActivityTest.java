package com.talmetix.ips.beacon.bluetoothlegatt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talmetix.ips.beacon.ITbluetoothlegatt.BeaconSettingActivity;
import com.talmetix.ips.beacon.Main.WelcomeMainActivity;
import com.talmetix.ips.beacon.SDk.Advertisements;
import com.talmetix.ips.beacon.stubs.AppRun;
import com.talmetix.ips.beacon.stubs.TagStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rTW")
public class DeviceScanActivityTest {

    /**
     * This is the only address registered with the server, so the other advertiser stays out of
     * the list.
     */
    private static final String REGISTERED = "C1:00:00:00:00:01";

    @After
    public void tearDown() {
        TagStandIn.reset();
    }

    /** From the start, with Bluetooth on: a tap on the welcome screen. */
    private static DeviceScanActivity openScan() throws Exception {
        AppRun.server().putDevice("櫃檯", REGISTERED, "shop.example/a", "其他", null);
        Activity welcome = AppRun.launch();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        View screen = welcome.findViewById(android.R.id.content);
        // Sends a down event and then an up event at the horizontal centre, 10 px above the bottom
        // of the content view.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            welcome.dispatchTouchEvent(MotionEvent.obtain(now, now, action, screen.getWidth() / 2f, screen.getBottom() - 10, 0));
        }
        return AppRun.next(welcome);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheRegisteredDevicesTheScanSeesAndOpensTheirUrl() throws Exception {
        DeviceScanActivity scan = openScan();
        ListView list = scan.getListView();
        // This address is unregistered and sends a non-iBeacon record, so it must not appear in
        // the list.
        TagStandIn.tag("iiCard", "C1:00:00:00:00:02", Advertisements.notIBeacon(), -60).advertise();
        TagStandIn.tag("IPS_Card", REGISTERED, Advertisements.iBeacon(1, 2), -79).advertise();
        AppRun.settle(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("櫃檯", text(row, R.id.device_name));
        assertEquals("-79", text(row, R.id.largetext));
        // At -79 the distance reads 10.0M; the record's power byte 0xC5 is -59 as a signed byte.
        assertEquals("10.0M", text(row, R.id.distancetext));

        // A second advertisement from the same address must update the existing row, not add
        // another one.
        TagStandIn.tag("IPS_Card", REGISTERED, Advertisements.iBeacon(1, 2), -59).advertise();
        AppRun.settle(() -> text(list.getChildAt(0), R.id.distancetext).equals("1.0M"));
        // ADDRESSMAP is keyed by address and holds the Device whose rssi and distance back the
        // row.
        Device device = WelcomeMainActivity.ADDRESSMAP.get(REGISTERED);
        assertEquals(-59, device.getRssi());
        assertEquals(1.0, device.getDistance(), 1e-9);
        assertEquals(1, list.getCount());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = shadowOf(scan).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://shop.example/a", open.getDataString());
    }

    @Test
    public void theMenuOpensTheBeaconSettingsAndTheLogin() throws Exception {
        DeviceScanActivity scan = openScan();
        RoboMenu menu = new RoboMenu(scan);
        scan.onCreateOptionsMenu(menu);
        assertEquals(2, menu.size());
        shadowOf(scan).clickMenuItem(R.id.menu_setting);
        assertEquals(BeaconSettingActivity.class, AppRun.next(scan).getClass());
        shadowOf(scan).clickMenuItem(R.id.menu_login);
        assertEquals(LoginMainController.class, AppRun.next(scan).getClass());
    }
}
