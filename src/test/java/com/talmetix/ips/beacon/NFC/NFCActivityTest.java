/*
 * Checks the NFC screen opened from the welcome screen: it shows a tag's text as a toast, reports
 * tags with no message or no records, reads only while its first tab is selected, and closes with
 * a toast when the phone's NFC is off or absent. NfcTagStandIn sets whether the phone has NFC and
 * delivers tags; each tap returns the activity that received the tag.
 */
package com.talmetix.ips.beacon.NFC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.support.design.widget.TabLayout;

import com.talmetix.ips.beacon.R;
import com.talmetix.ips.beacon.stubs.AppRun;
import com.talmetix.ips.beacon.stubs.NfcTagStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rTW")
public class NFCActivityTest {

    /**
     * Returns the screen AppRun.next gives after the welcome screen's NFC button is clicked.
     */
    static Activity openNfcScreen(Activity welcome) throws Exception {
        welcome.findViewById(R.id.welcome_nfc).performClick();
        return AppRun.next(welcome);
    }

    static NfcTagStandIn textTag(String language, String text) {
        // A message with a single text record; createTextRecord stores the language code alongside
        // the text.
        return NfcTagStandIn.holding(new NdefMessage(NdefRecord.createTextRecord(language, text)));
    }

    @Test
    public void showsTheTextOfATagAndSaysWhenItHasNone() throws Exception {
        NfcTagStandIn.phoneNfc(true);
        Activity nfc = openNfcScreen(AppRun.launch());

        // assertSame proves the open NFC screen is the one that received the tag.
        assertSame(nfc, textTag("en-US", "Room 301").tap());
        assertEquals("Room 301", ShadowToast.getTextOfLatestToast());
        // A new NfcTagStandIn with nothing set carries no NDEF message.
        assertSame(nfc, new NfcTagStandIn().tap());
        assertEquals("No NDEF messages found!", ShadowToast.getTextOfLatestToast());
        // a text record with no payload
        assertSame(nfc, NfcTagStandIn.holding(new NdefMessage(new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, null, null))).tap());
        assertEquals("No NDEF records found!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readsOnlyOnTheReadTabAndAgainWhenReopened() throws Exception {
        NfcTagStandIn.phoneNfc(true);
        Activity welcome = AppRun.launch();
        Activity nfc = openNfcScreen(welcome);
        ((TabLayout) nfc.findViewById(R.id.tabs)).getTabAt(1).select();
        // The toast record is cleared so the null check below proves the tap on the second tab
        // showed no toast at all.
        ShadowToast.reset();
        textTag("zh-TW", "二樓").tap();
        assertNull(ShadowToast.getLatestToast());
        nfc.finish();

        // A fresh screen from the same welcome activity starts back on reading, so the same tag is
        // shown this time.
        openNfcScreen(welcome);
        textTag("zh-TW", "二樓").tap();
        assertEquals("二樓", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closesWithItsToastWhenNfcIsOff() throws Exception {
        NfcTagStandIn.phoneNfc(false);
        Activity welcome = AppRun.launch();
        Activity nfc = openNfcScreen(welcome);
        assertEquals("請在系統設定中開啟NFC功能。", ShadowToast.getTextOfLatestToast());
        assertTrue(nfc.isFinishing());
    }

    @Test
    public void closesWithItsToastOnAPhoneWithoutNfc() throws Exception {
        // No phoneNfc call precedes this launch, and the test expects the screen to treat the
        // phone as lacking NFC.
        Activity nfc = openNfcScreen(AppRun.launch());
        assertEquals("此手機不支援NFC！", ShadowToast.getTextOfLatestToast());
        assertTrue(nfc.isFinishing());
    }
}
