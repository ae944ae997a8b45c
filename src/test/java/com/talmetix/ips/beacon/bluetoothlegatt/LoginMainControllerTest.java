package com.talmetix.ips.beacon.bluetoothlegatt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.talmetix.ips.beacon.Main.WelcomeMainActivity;
import com.talmetix.ips.beacon.stubs.AppRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rTW")
public class LoginMainControllerTest {

    private LoginMainController login;
    private final String id = "u" + System.nanoTime();

    @Before
    public void openLogin() throws Exception {
        AppRun.launch();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The scan screen is started straight from an intent instead of through a tap on the
        // welcome screen.
        Activity scan = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), DeviceScanActivity.class));
        shadowOf(scan).clickMenuItem(R.id.menu_login);
        login = AppRun.next(scan);
    }

    @Test
    public void loginWithARegisteredUserOpensTheScanAndKeepsTheLogin() throws Exception {
        AppRun.server().putUser(id, "secret", "a@b.tw");
        type(login.findViewById(R.id.lgoin_accounts), id);
        type(login.findViewById(R.id.login_password), "wrong");
        // A wrong password must only show an error toast and start nothing.
        assertEquals(login.getString(R.string.loginerror), toastAfter(() -> login.findViewById(R.id.login_btn).performClick()));
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login.findViewById(R.id.login_password), "secret");
        assertEquals(login.getString(R.string.loginsuccess), toastAfter(() -> login.findViewById(R.id.login_btn).performClick()));
        assertEquals(DeviceScanActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A successful login stores the id both in the static preferences object and in the app's
        // shared preferences file.
        assertEquals(id, WelcomeMainActivity.spref.getString("iToudaiLogin", null));
        assertEquals(id, RuntimeEnvironment.getApplication()
                .getSharedPreferences(WelcomeMainActivity.preferenceKEY, Activity.MODE_PRIVATE).getString("iToudaiLogin", null));
        // The login screen closes itself after it starts the scan.
        assertTrue(login.isFinishing());
    }

    @Test
    public void registeringChecksTheAccountThenThePasswordsThenAddsTheUser() throws Exception {
        AppRun.server().putUser(id + "taken", "x", "t@b.tw");
        AlertDialog dialog = openDialog(R.id.addmember);
        type(dialog.findViewById(R.id.addmember_account), id + "taken");
        // The check button shows a toast saying whether the account exists; a free account then
        // locks the account field.
        assertEquals(login.getString(R.string.duplicate), toastAfter(() -> dialog.findViewById(R.id.check).performClick()));
        type(dialog.findViewById(R.id.addmember_account), id);
        assertEquals(login.getString(R.string.noduplicate), toastAfter(() -> dialog.findViewById(R.id.check).performClick()));
        assertFalse(dialog.findViewById(R.id.addmember_account).isEnabled());

        type(dialog.findViewById(R.id.addmember_newpassword1), "pw1");
        type(dialog.findViewById(R.id.addmember_newpassword2), "pw2");
        type(dialog.findViewById(R.id.registermail), "n@b.tw");
        // Mismatched passwords are refused, and no user exists for the id afterwards.
        assertEquals(login.getString(R.string.difpassword), toastAfter(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
        assertNull(AppRun.server().user(id));

        // A second dialog is opened; its check button is not pressed, yet the registration still
        // succeeds.
        AlertDialog again = openDialog(R.id.addmember);
        type(again.findViewById(R.id.addmember_account), id);
        type(again.findViewById(R.id.addmember_newpassword1), "pw1");
        type(again.findViewById(R.id.addmember_newpassword2), "pw1");
        type(again.findViewById(R.id.registermail), "n@b.tw");
        assertEquals(login.getString(R.string.registersuccess), toastAfter(() -> again.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
        Map<String, String> user = AppRun.server().user(id);
        assertEquals("pw1", user.get("password"));
        assertEquals("n@b.tw", user.get("email"));
    }

    @Test
    public void changingAPasswordReachesTheServer() throws Exception {
        AppRun.server().putUser(id, "old", "c@b.tw");
        AlertDialog dialog = openDialog(R.id.changepassword);
        type(dialog.findViewById(R.id.changepassword_account), id);
        type(dialog.findViewById(R.id.changepassword_oldpassword), "old");
        type(dialog.findViewById(R.id.changepassword_newpassword1), "new");
        type(dialog.findViewById(R.id.changepassword_newpassword2), "new");
        // The old password and the new password both go through the dialog, and the server must
        // then hold the new one.
        assertEquals(login.getString(R.string.changepasswordsuccess), toastAfter(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
        assertEquals("new", AppRun.server().user(id).get("password"));
    }

    @Test
    public void aForgottenPasswordIsReplacedOnlyForTheRightEmail() throws Exception {
        AppRun.server().putUser(id, "old", "m@b.tw");
        assertEquals(login.getString(R.string.misspasswordfail), askForNewPassword("x@b.tw"));
        // A wrong email must leave the stored password as it was.
        assertEquals("old", AppRun.server().user(id).get("password"));
        assertEquals(login.getString(R.string.misspasswordfinish), askForNewPassword("m@b.tw"));
        // The new password has ten characters drawn from 2-9 and the upper-case letters except I,
        // L and O, which is 31 symbols in all.
        assertTrue(AppRun.server().user(id).get("password").matches("[2-9A-HJKMNP-Z]{10}"));
    }

    private String askForNewPassword(String email) throws Exception {
        // Recovery uses two dialogs: the positive button of the choice dialog opens the form,
        // which only shows once the looper has run.
        AlertDialog choice = openDialog(R.id.loginfail);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        type(dialog.findViewById(R.id.misspassword_account), id);
        type(dialog.findViewById(R.id.misspassword_email), email);
        return toastAfter(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
    }

    private AlertDialog openDialog(int button) {
        login.findViewById(button).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void type(android.view.View field, String text) {
        ((EditText) field).setText(text);
    }

    /**
     * Resets the toast record so the count starts at zero, runs the click, then waits for a toast,
     * since server replies come back through the main looper; settle fails after 500 tries.
     */
    private static String toastAfter(Runnable click) throws Exception {
        ShadowToast.reset();
        click.run();
        AppRun.settle(() -> ShadowToast.shownToastCount() > 0);
        return ShadowToast.getTextOfLatestToast();
    }
}
