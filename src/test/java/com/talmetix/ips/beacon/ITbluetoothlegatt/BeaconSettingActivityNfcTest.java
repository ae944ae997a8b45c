/*
 * Runs the shared NFC write-and-read scenario from SettingActivityNfcTest on
 * BeaconSettingActivity, started straight from an intent with the phone's NFC reported on, instead
 * of reached through the welcome and scan screens.
 */
package com.talmetix.ips.beacon.ITbluetoothlegatt;

import android.content.Intent;

import com.talmetix.ips.beacon.stubs.AppRun;
import com.talmetix.ips.beacon.stubs.NfcTagStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rTW")
public class BeaconSettingActivityNfcTest {

    @Test
    public void writesTextToATagAndReadsItBack() throws Exception {
        // NFC is reported on before the app is launched.
        NfcTagStandIn.phoneNfc(true);
        AppRun.launch();
        SettingActivityNfcTest.writesAndReadsBack(
                AppRun.start(new Intent(RuntimeEnvironment.getApplication(), BeaconSettingActivity.class)));
    }
}
