/*
 * Tests NFC writing and reading on the IT settings screen. writesAndReadsBack is the shared
 * scenario, also run on the beacon settings screen. It opens the write or read dialog with click,
 * taps an NfcTagStandIn to the phone, cancels the dialog and takes the latest toast. It checks
 * that a tag keeps written text, that a tag tapped with no dialog open stays unchanged, that a
 * read-only tag refuses a write, and what a blank or empty tag reads as. The test itself reaches
 * the settings screen from the start with NFC on.
 */
package com.talmetix.ips.beacon.ITbluetoothlegatt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.os.Looper;
import android.widget.EditText;

import com.talmetix.ips.beacon.Main.WelcomeMainActivity;
import com.talmetix.ips.beacon.R;
import com.talmetix.ips.beacon.stubs.AppRun;
import com.talmetix.ips.beacon.stubs.NfcTagStandIn;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rTW")
public class SettingActivityNfcTest {

    /** Clicks a button as a user does, then waits the second the screen keeps it disabled. */
    static AlertDialog click(Activity screen, int button) {
        screen.findViewById(button).performClick();
        // idleFor advances Robolectric's clock as well as running queued tasks, so work delayed by
        // up to a second after the click also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Opens the write dialog, types the text, holds the tag to the phone; returns the toast. */
    static String write(Activity screen, NfcTagStandIn tag, String text) {
        // Clearing toasts first makes the returned text come only from this write; a write that
        // shows no toast then returns null instead of an older toast.
        ShadowToast.reset();
        AlertDialog dialog = click(screen, R.id.nfc_write);
        ((EditText) dialog.findViewById(R.id.nfc_writetext)).setText(text);
        // tap returns the activity that received the tag, which must be this screen.
        assertSame(screen, tag.tap());
        // Cancelling closes the dialog so that a later tap is not taken as another write or read.
        dialog.cancel();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the read dialog and holds the tag to the phone; returns the toast. */
    static String read(Activity screen, NfcTagStandIn tag) {
        AlertDialog dialog = click(screen, R.id.nfc_read);
        assertSame(screen, tag.tap());
        dialog.cancel();
        return ShadowToast.getTextOfLatestToast();
    }

    /** A text written through the write dialog is kept by the tag; a read-only tag refuses it. */
    static void writesAndReadsBack(Activity screen) {
        NfcTagStandIn tag = NfcTagStandIn.holding(null);
        assertEquals(screen.getString(R.string.nfc_write_success), write(screen, tag, "三樓 會議室A"));
        // Idle lets the closing of the write dialog finish before a tag is tapped with no dialog
        // open.
        shadowOf(Looper.getMainLooper()).idle();
        NfcTagStandIn passing = NfcTagStandIn.holding(null);
        assertSame(screen, passing.tap());
        assertNull(passing.message()); // the write dialog is closed: nothing is written
        assertEquals("三樓 會議室A", read(screen, tag));

        // The locked tag holds the message just written, so after the refused write that text is
        // still readable.
        NfcTagStandIn locked = NfcTagStandIn.holding(tag.message()).readOnly();
        assertEquals(screen.getString(R.string.nfc_write_fail), write(screen, locked, "大廳"));
        assertEquals("三樓 會議室A", read(screen, locked));

        NfcTagStandIn blank = new NfcTagStandIn();
        // A new tag with nothing on it reads as having no messages; further on, a message whose
        // only record is TNF_EMPTY reads as having no records.
        assertEquals("No NDEF messages found!", read(screen, blank));
        // The write's toast is not checked; the read that follows shows that the text arrived.
        write(screen, blank, "倉庫");
        assertEquals("倉庫", read(screen, blank));
        NfcTagStandIn empty = NfcTagStandIn.holding(new NdefMessage(new NdefRecord(NdefRecord.TNF_EMPTY, null, null, null)));
        assertEquals("No NDEF records found!", read(screen, empty));
    }

    @Test
    public void writesTextToATagAndReadsItBack() throws Exception {
        // NFC is reported on before launch; the login then uses the general IT password, as in
        // DeviceScanActivityTest.
        NfcTagStandIn.phoneNfc(true);
        Activity welcome = AppRun.launch();
        welcome.findViewById(R.id.welcome_nextstep).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.itlogin_password)).setText(WelcomeMainActivity.ITPASSWORD_GENERAL);
        login.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity scan = AppRun.next(welcome);
        shadowOf(scan).clickMenuItem(R.id.menu_setting);

        writesAndReadsBack(AppRun.next(scan));
    }
}
