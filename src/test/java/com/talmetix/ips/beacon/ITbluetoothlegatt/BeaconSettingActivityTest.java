/*
 * Drives BeaconSettingActivity with Traditional Chinese (Taiwan) resources. openBeaconSettings
 * reaches it from a touch on the welcome screen and the scan screen's settings menu. The tests
 * then add, modify and delete advertising profiles through the screen's dialogs, checking the
 * toast after each step. Profile names carry a random uid so that names stored by earlier runs
 * don't match, and AppRun.restart shows which changes were kept. The device test reuses
 * SettingActivityTest's cloud-device scenario on this screen.
 */
package com.talmetix.ips.beacon.ITbluetoothlegatt;

import static com.talmetix.ips.beacon.ITbluetoothlegatt.SettingActivityTest.addModifyAndDeleteADevice;
import static com.talmetix.ips.beacon.ITbluetoothlegatt.SettingActivityTest.dialog;
import static com.talmetix.ips.beacon.ITbluetoothlegatt.SettingActivityTest.find;
import static com.talmetix.ips.beacon.ITbluetoothlegatt.SettingActivityTest.idle;
import static com.talmetix.ips.beacon.ITbluetoothlegatt.SettingActivityTest.ok;
import static com.talmetix.ips.beacon.ITbluetoothlegatt.SettingActivityTest.pick;
import static com.talmetix.ips.beacon.ITbluetoothlegatt.SettingActivityTest.tap;
import static com.talmetix.ips.beacon.ITbluetoothlegatt.SettingActivityTest.text;
import static com.talmetix.ips.beacon.ITbluetoothlegatt.SettingActivityTest.type;
import static com.talmetix.ips.beacon.ITbluetoothlegatt.SettingActivityTest.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talmetix.ips.beacon.R;
import com.talmetix.ips.beacon.SQLite.DBProfile;
import com.talmetix.ips.beacon.stubs.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rTW")
public class BeaconSettingActivityTest {

    /** From the start, with Bluetooth on: a tap on the welcome screen, then the scan screen's settings. */
    private static BeaconSettingActivity openBeaconSettings() throws Exception {
        Activity welcome = AppRun.launch();
        // Bluetooth is set on after launch but before the tap, so the scan screen opened by the
        // tap finds the adapter enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // A down event and then an up event at (100, 100), each with the same down time and event
        // time, make one tap; on this path the welcome screen moves on from a touch and not from
        // its next-step button.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            welcome.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, 100, 0));
        }
        Activity scan = AppRun.next(welcome);
        shadowOf(scan).clickMenuItem(R.id.menu_setting);
        return AppRun.next(scan);
    }

    private static void addProfile(BeaconSettingActivity s, String name) {
        tap(s.findViewById(R.id.profile_add));
        AlertDialog add = dialog();
        type(add, R.id.profile_add_name, name);
        ((SeekBar) add.findViewById(R.id.profile_advset)).setProgress(4);
        type(add, R.id.profile_add_advon, "50");
        ok(add);
    }

    @Test
    public void profilesAreAddedModifiedAndDeletedAndTheModifyOutlivesARestart() throws Exception {
        BeaconSettingActivity s = openBeaconSettings();
        String kept = "B" + uid(), renamed = "R" + uid(), gone = "G" + uid();
        addProfile(s, kept);
        assertEquals(text(R.string.addfinish), ShadowToast.getTextOfLatestToast());
        addProfile(s, gone);

        tap(s.findViewById(R.id.profile_modify));
        AlertDialog modify = pick((ListView) dialog().findViewById(R.id.profile_list), kept);
        // The kept profile was added with progress 4, and its modify form labels that as "5".
        assertEquals("5", ((TextView) modify.findViewById(R.id.profile_advlabel)).getText().toString());
        // In this screen's modify form the beacon_uuid field holds the profile name: clearing it
        // brings the empty-name toast, and typing into it renames the profile.
        type(modify, R.id.beacon_uuid, "");
        ok(modify);
        assertEquals(text(R.string.profile_name_empty), ShadowToast.getTextOfLatestToast());
        tap(s.findViewById(R.id.profile_modify));
        modify = pick((ListView) dialog().findViewById(R.id.profile_list), kept);
        type(modify, R.id.beacon_uuid, renamed);
        ok(modify);
        assertEquals(text(R.string.modifyfinish), ShadowToast.getTextOfLatestToast());

        tap(s.findViewById(R.id.profile_delete));
        // In the delete dialog the negative button confirms the deletion; idle then lets the
        // posted work run before the restart.
        pick((ListView) dialog().findViewById(R.id.profile_list), gone)
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        AppRun.restart();
        DBProfile p = find(renamed);
        // After the restart PROFILELIST is read back: the renamed profile keeps advset 4 and advon
        // 50, and neither the old name nor the deleted one is found.
        assertEquals("4 50", p.getAdvset() + " " + p.getAdvon());
        assertNull(find(kept));
        assertNull(find(gone));
    }

    @Test
    public void cloudDevicesAreAddedModifiedAndDeletedOnTheRegistry() throws Exception {
        // Runs the shared add, modify and delete scenario for cloud devices against this screen's
        // buttons.
        addModifyAndDeleteADevice(openBeaconSettings());
    }
}
