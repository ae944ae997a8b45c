/*
 * Tests RegistryActivity as it is opened with a tag's MAC in the MAC extra, against the device
 * registry that AppRun.server holds. For a MAC the registry doesn't know the screen hides select,
 * and for a registered one it hides add. Each step is checked both on the registry record,
 * compared with SettingActivityTest.device, and on the toast, using settleOn because the requests
 * finish later than the click. A failed add is brought about with networkDown.
 */
package com.talmetix.ips.beacon.ITbluetoothlegatt;

import static com.talmetix.ips.beacon.ITbluetoothlegatt.SettingActivityTest.device;
import static com.talmetix.ips.beacon.ITbluetoothlegatt.SettingActivityTest.dialog;
import static com.talmetix.ips.beacon.ITbluetoothlegatt.SettingActivityTest.fillDevice;
import static com.talmetix.ips.beacon.ITbluetoothlegatt.SettingActivityTest.networkDown;
import static com.talmetix.ips.beacon.ITbluetoothlegatt.SettingActivityTest.ok;
import static com.talmetix.ips.beacon.ITbluetoothlegatt.SettingActivityTest.pickDevice;
import static com.talmetix.ips.beacon.ITbluetoothlegatt.SettingActivityTest.settleOn;
import static com.talmetix.ips.beacon.ITbluetoothlegatt.SettingActivityTest.tap;
import static com.talmetix.ips.beacon.ITbluetoothlegatt.SettingActivityTest.text;
import static com.talmetix.ips.beacon.ITbluetoothlegatt.SettingActivityTest.uniqueAddress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.talmetix.ips.beacon.Main.WelcomeMainActivity;
import com.talmetix.ips.beacon.R;
import com.talmetix.ips.beacon.stubs.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rTW")
public class RegistryActivityTest {

    /** The registry screen for a tag, as the IT scan screen's long-press menu opens it. */
    private static RegistryActivity open(String mac) throws Exception {
        return AppRun.start(new Intent(RuntimeEnvironment.getApplication(), RegistryActivity.class).putExtra("MAC", mac));
    }

    @Test
    public void aTagIsRegisteredAndARegisteredOneModifiedAndDeleted() throws Exception {
        String known = uniqueAddress(), fresh = uniqueAddress();
        // The known tag is put on the registry before launch, so launching loads it into
        // ADDRESSMAP under its address with "Shelf" as its num.
        AppRun.server().putDevice("Shelf", known, "shop.example/k", text(R.string.type_1), null);
        AppRun.launch();
        assertEquals("Shelf", WelcomeMainActivity.ADDRESSMAP.get(known).getNum());

        RegistryActivity registry = open(fresh);
        // For a MAC not yet registered the select button is hidden.
        assertEquals(View.INVISIBLE, registry.findViewById(R.id.select).getVisibility());
        // With the network down the add must give the addfail toast; the saved properties are
        // restored before the retry.
        Properties up = networkDown();
        tap(registry.findViewById(R.id.add));
        // A null address leaves the dialog's address fields as they are, and the stored record
        // shows that they hold the opened MAC.
        fillDevice(dialog(), "Door", null, "shop.example/d", 2, 0);
        ok(dialog());
        AppRun.settle(() -> text(R.string.addfail).equals(ShadowToast.getTextOfLatestToast()));
        System.setProperties(up);
        tap(registry.findViewById(R.id.add));
        AlertDialog add = dialog();
        fillDevice(add, "Door", null, "shop.example/d", 2, 0);
        ok(add);
        settleOn(() -> assertEquals(device("Door", fresh, "shop.example/d", 2, 0), AppRun.server.device(fresh)),
                R.string.addfinish);

        registry = open(known);
        // For a registered MAC the add button is hidden.
        assertEquals(View.INVISIBLE, registry.findViewById(R.id.add).getVisibility());
        AlertDialog modify = pickDevice(registry, R.id.select, known);
        // A null name keeps "Shelf"; only url, type 1 and child 1 change, as the expected record
        // shows.
        fillDevice(modify, null, null, "shop.example/m", 1, 1);
        ok(modify);
        settleOn(() -> assertEquals(device("Shelf", known, "shop.example/m", 1, 1), AppRun.server.device(known)),
                R.string.modifyfinish);

        // In the delete list the negative button confirms the deletion.
        pickDevice(registry, R.id.delete, known).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settleOn(() -> assertNull(AppRun.server.device(known)), R.string.deletefinish);
        // With nothing left for this MAC, the delete tap only brings the cloudempty toast.
        tap(registry.findViewById(R.id.delete)); // the registry no longer lists the tag
        AppRun.settle(() -> text(R.string.cloudempty).equals(ShadowToast.getTextOfLatestToast()));
        // Removes the record added for fresh; this line runs only when every step above has
        // passed.
        AppRun.server.removeDevice(fresh);
    }
}
