/*
 * Drives the welcome screen under Robolectric with the Traditional Chinese resources: its buttons,
 * a tap or hold on the open screen area, the IT password dialog, the countdown and the scan
 * permission request. Helpers dispatch real MotionEvents and advance the main looper's clock. Each
 * test reads the screens started from the welcome activity through its shadow, whose queue of
 * started intents loses one entry per read.
 */
package com.talmetix.ips.beacon.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talmetix.ips.beacon.R;
import com.talmetix.ips.beacon.stubs.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rTW")
public class WelcomeMainActivityTest {

    /**
     * The class the welcome screen is expected to start for a tap and at the end of the countdown;
     * the IT scan has the same simple name in another package.
     */
    private static final String GENERAL_SCAN = "com.talmetix.ips.beacon.bluetoothlegatt.DeviceScanActivity";

    /**
     * Advances the main looper's clock by millis and runs every task that falls due in that span;
     * idleFor(0) runs only tasks already due.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger on the screen, below the buttons. */
    private static void touch(Activity welcome, int action) {
        // The point is the horizontal centre of the content root, 10 px above its bottom edge.
        View screen = welcome.findViewById(android.R.id.content);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, screen.getWidth() / 2f, screen.getBottom() - 10, 0);
        welcome.dispatchTouchEvent(event);
        // Returns the event to the MotionEvent pool once dispatch is done with it.
        event.recycle();
    }

    /** A 1 s hold; the screen times the press by the wall clock, which idleFor does not move. */
    private static void hold(Activity welcome) throws InterruptedException {
        touch(welcome, MotionEvent.ACTION_DOWN);
        idleFor(1000);
        // Real time passes only here, so the press lasts about 350 ms by the wall clock however
        // far the looper was advanced.
        Thread.sleep(350);
        touch(welcome, MotionEvent.ACTION_UP);
    }

    private static String startedScreen(Activity from) {
        // getNextStartedActivity removes the intent it returns, so a later call sees only
        // activities started afterwards; null means nothing started since the last read.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void theInfoButtonOpensInfo() throws Exception {
        Activity welcome = AppRun.launch();
        welcome.findViewById(R.id.welcome_info).performClick();
        Activity info = AppRun.next(welcome);
        assertEquals(InfoActivity.class, info.getClass());
        assertEquals(info.getString(R.string.info_text), ((TextView) info.findViewById(R.id.page_text)).getText().toString());
    }

    @Test
    public void eachItPasswordOpensTheItScanWithItsUserTypeAndAWrongOneIsRefused() throws Exception {
        Activity welcome = AppRun.launch();
        // Index type - 1 holds the password for that user type, so ITPASSWORD maps to 1 and
        // ITPASSWORD_IICARDP to 5.
        String[] byType = {WelcomeMainActivity.ITPASSWORD, WelcomeMainActivity.ITPASSWORD_GENERAL,
                WelcomeMainActivity.ITPASSWORD_PRODUCE, WelcomeMainActivity.ITPASSWORD_VIVOTEK,
                WelcomeMainActivity.ITPASSWORD_IICARDP};
        for (int type = 1; type <= 5; type++) {
            enter(welcome, byType[type - 1]);
            // Each pass consumes its own intent, so the loop checks five separate launches of the
            // IT scan.
            Intent intent = shadowOf(welcome).getNextStartedActivity();
            assertEquals("com.talmetix.ips.beacon.ITbluetoothlegatt.DeviceScanActivity", intent.getComponent().getClassName());
            assertEquals(type, intent.getIntExtra("userType", 0));
        }
        // After the five valid passwords, a wrong one must start nothing and show the rejection
        // toast.
        enter(welcome, "wrong");
        assertNull(startedScreen(welcome));
        assertEquals(welcome.getString(R.string.itmodelogin_pw_ng), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the login dialog from the next-step button and submits a password; idleFor(0) after
     * each click lets the dialog appear and its result run before anything is read.
     */
    private static void enter(Activity welcome, String password) {
        welcome.findViewById(R.id.welcome_nextstep).performClick();
        idleFor(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.itlogin_password)).setText(password);
        // Submission goes through the negative button, as every login in these tests does.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(0);
    }

    @Test
    public void aTapOpensTheGeneralScanAndAHoldTheItDialog() throws Exception {
        Activity welcome = AppRun.launch();
        // About 100 ms of looper time and almost no wall-clock time between down and up counts as
        // a tap.
        touch(welcome, MotionEvent.ACTION_DOWN);
        idleFor(100);
        touch(welcome, MotionEvent.ACTION_UP);
        assertEquals(GENERAL_SCAN, startedScreen(welcome));

        // The earlier read consumed the tap's intent, so the null after the hold shows the hold
        // itself started nothing.
        hold(welcome);
        assertNull(startedScreen(welcome));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(welcome.getString(R.string.itmodelogin_title), shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void afterTheItDialogIsCancelledTheCountdownRunsFromFiveToTheGeneralScan() throws Exception {
        Activity welcome = AppRun.launch();
        TextView countdown = welcome.findViewById(R.id.countdown);
        hold(welcome);
        // While the IT dialog is open, the countdown still reads 5 after 3 s.
        idleFor(3000);
        assertEquals("5", countdown.getText().toString());

        // Cancelling sets the countdown going: 1 s later it reads 4, and 3 s more bring it to 1.
        ShadowDialog.getLatestDialog().cancel();
        idleFor(1000);
        assertEquals("4", countdown.getText().toString());
        idleFor(3000);
        assertEquals("1", countdown.getText().toString());
        // 5.5 s after the cancel nothing has started yet; by 6.5 s the general scan has.
        idleFor(1500);
        assertNull(startedScreen(welcome));
        idleFor(1000);
        assertEquals(GENERAL_SCAN, startedScreen(welcome));
    }

    @Test
    public void withoutTheScanPermissionTheScreenAsksForItAndSetsUpOnceItIsGranted() throws Exception {
        AppRun.server();
        AppRun.grantInstallPermissions();
        // Only BLUETOOTH_SCAN is withheld after the install-time grants, so setup must ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        ActivityController<WelcomeMainActivity> run = Robolectric.buildActivity(WelcomeMainActivity.class).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(run.get()).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.BLUETOOTH_SCAN));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        // Robolectric does not answer permission requests itself, so the result is delivered by
        // hand; 0 is PackageManager.PERMISSION_GRANTED for each entry.
        run.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0, 0});
        idleFor(0);
        // The info button working afterwards shows the screen finished its setup once the
        // permission arrived.
        run.get().findViewById(R.id.welcome_info).performClick();
        assertEquals(InfoActivity.class.getName(), startedScreen(run.get()));
    }
}
