/*
 * Tests SettingActivity in IT mode and holds the helpers that the other screen tests import.
 * Screens are reached through openItScan and openSettings. User actions are imitated by tap,
 * dialog, ok, type, pick and fillDevice, which idle the main looper so that posted work has run
 * before the next step. Random uid and uniqueAddress values keep names and MACs apart between
 * runs. addModifyAndDeleteADevice is the shared cloud-device scenario, checking each step on
 * AppRun.server's record through device and settleOn. The tests add, modify and delete timer and
 * ID profiles and read them back from PROFILELIST after AppRun.restart.
 */
package com.talmetix.ips.beacon.ITbluetoothlegatt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.talmetix.ips.beacon.Main.WelcomeMainActivity;
import com.talmetix.ips.beacon.R;
import com.talmetix.ips.beacon.SQLite.DBProfile;
import com.talmetix.ips.beacon.stubs.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rTW")
public class SettingActivityTest {

    static String uid() {
        // Six hex digits from a random UUID's first group, which holds no hyphen; for example
        // "3f9a1c" from a UUID starting "3f9a1c42-".
        return UUID.randomUUID().toString().substring(0, 6);
    }

    static String uniqueAddress() {
        byte[] b = new byte[5];
        new Random().nextBytes(b);
        // A MAC whose first octet is 5E and whose other five are random; %02X prints a Byte
        // unsigned, so a byte of -1 gives "FF" and every octet has two digits.
        return String.format("5E:%02X:%02X:%02X:%02X:%02X", b[0], b[1], b[2], b[3], b[4]);
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A user's tap: a button the screen disabled for 1 s after a tap is tapped when enabled again. */
    static void tap(View v) {
        // A button the screen disabled after an earlier tap is enabled again by advancing the
        // clock a second and idling, so the tap reaches it as a user's would.
        if (!v.isEnabled()) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            idle();
        }
        v.performClick();
        idle();
    }

    static AlertDialog dialog() {
        // Idles first so that a dialog opened by posted work is already shown when the latest
        // dialog is taken.
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void type(Dialog d, int field, String text) {
        ((EditText) d.findViewById(field)).setText(text);
    }

    /** Taps the row whose text holds the given text; returns the dialog that opens. */
    static AlertDialog pick(ListView list, String text) {
        ListAdapter items = list.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            Object item = items.getItem(i);
            // Profile rows match on their name and other rows on toString; the first row
            // containing the text wins, so a text shared by two rows picks the earlier one.
            if ((item instanceof DBProfile ? ((DBProfile) item).getName() : item.toString()).contains(text)) {
                shadowOf(list).performItemClick(i);
                return dialog();
            }
        }
        // When no row matches, the test fails with the text that was looked for.
        throw new AssertionError(text + " not listed");
    }

    static DBProfile find(String name) {
        // Exact name match over PROFILELIST; it returns null when there is none, which the tests
        // use to show that a profile is gone.
        for (DBProfile p : WelcomeMainActivity.PROFILELIST) if (p.getName().equals(name)) return p;
        return null;
    }

    /** The IT scan screen, opened from the start with this IT-mode password. */
    static DeviceScanActivity openItScan(String password) throws Exception {
        Activity welcome = AppRun.launch();
        welcome.findViewById(R.id.welcome_nextstep).performClick();
        AlertDialog login = dialog();
        type(login, R.id.itlogin_password, password);
        // The login dialog's negative button submits the password.
        login.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        return AppRun.next(welcome);
    }

    static SettingActivity openSettings(String password) throws Exception {
        DeviceScanActivity scan = openItScan(password);
        shadowOf(scan).clickMenuItem(R.id.menu_setting);
        return AppRun.next(scan);
    }

    /** Fills the device dialog; null keeps a field, a negative type keeps the type. */
    static void fillDevice(AlertDialog d, String name, String address, String url, int type, int child) {
        // Each field is typed only when its argument is non-null; otherwise the dialog keeps what
        // it already holds.
        if (name != null) type(d, R.id.adddata_name, name);
        if (address != null) {
            int[] ids = {R.id.id1, R.id.id2, R.id.id3, R.id.id4, R.id.id5, R.id.id6};
            // The address's six colon-separated octets go one per field, so "5E:01:A2:33:4B:C5"
            // puts "5E" in id1 and "C5" in id6; an address with fewer than six octets throws.
            for (int i = 0; i < 6; i++) type(d, ids[i], address.split(":")[i]);
        }
        if (url != null) type(d, R.id.adddata_url, url);
        if (type >= 0) {
            // Type and child are picked by their position in the lists, and the child list is
            // clicked whenever a type is, so callers pass both together.
            shadowOf((ListView) d.findViewById(R.id.adddata_type)).performItemClick(type);
            idle();
            shadowOf((ListView) d.findViewById(R.id.adddata_child)).performItemClick(child);
            idle();
        }
    }

    /** Taps delete or modify and then the cloud list's row for this address. */
    static AlertDialog pickDevice(Activity screen, int button, String address) throws InterruptedException {
        // The previous latest dialog is kept so that the wait ends only when the tap has opened a
        // new one, which can come after a registry request.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(screen.findViewById(button));
        AppRun.settle(() -> ShadowDialog.getLatestDialog() != before);
        return pick(dialog().getListView(), address);
    }

    static Map<String, String> device(String name, String address, String url, int type, int child) {
        // The expected record uses the type's string at that index and, for child >= 0, the
        // child's string from that type's list; with child -1 the child key is left out. For
        // example, type 2 with child -1 gives num, address, url and type only.
        String t = WelcomeMainActivity.TYPESTRINGARRAY.get(type);
        Map<String, String> d = new LinkedHashMap<>();
        d.put("num", name);
        d.put("address", address);
        d.put("url", url);
        d.put("type", t);
        if (child >= 0) d.put("child", WelcomeMainActivity.TYPEPARENTMAP.get(t).get(child));
        return d;
    }

    /** The network goes down: the proxy the app's hosts are reached through refuses connections. */
    static Properties networkDown() {
        // The clone is the state that callers restore with System.setProperties once they have
        // seen the failure; the proxy ports stay at 1 until then.
        Properties up = (Properties) System.getProperties().clone();
        System.setProperty("http.proxyPort", "1");
        System.setProperty("https.proxyPort", "1");
        return up;
    }

    static void settleOn(Runnable check, int toast) throws InterruptedException {
        // Polls until the check passes and the latest toast is the expected one; an AssertionError
        // or NullPointerException thrown while the record is not yet in place counts as not yet.
        AppRun.settle(() -> {
            try {
                check.run();
                return text(toast).equals(ShadowToast.getTextOfLatestToast());
            } catch (AssertionError | NullPointerException e) {
                return false;
            }
        });
        // Runs the check once more outside the catch, so its error reaches the test.
        check.run();
    }

    /** A device added, modified and deleted from a settings screen; the stand-in follows each step. */
    static void addModifyAndDeleteADevice(Activity screen) throws Exception {
        String address = uniqueAddress(), name = "Dev" + uid(), odd = uniqueAddress();
        // commas in a name: the registry lists a record of six fields
        AppRun.server.putDevice("Shelf 3, left, top", odd, "shop.example/s", WelcomeMainActivity.TYPESTRINGARRAY.get(1), null);
        tap(screen.findViewById(R.id.add));
        AlertDialog add = dialog();
        // An empty name is refused with the nameempty toast, and nothing reaches the registry.
        fillDevice(add, "", address, "shop.example/a", 1, 1);
        ok(add);
        AppRun.settle(() -> text(R.string.nameempty).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(AppRun.server.device(address));

        // The add with the network down must give addfail; the properties are restored before the
        // add that is meant to succeed.
        Properties up = networkDown();
        tap(screen.findViewById(R.id.add));
        add = dialog();
        fillDevice(add, name, address, "shop.example/a", 1, 1);
        ok(add);
        AppRun.settle(() -> text(R.string.addfail).equals(ShadowToast.getTextOfLatestToast()));
        System.setProperties(up);

        tap(screen.findViewById(R.id.add));
        add = dialog();
        fillDevice(add, name, address, "shop.example/a", 1, 1);
        // another type, with none of its children picked
        shadowOf((ListView) add.findViewById(R.id.adddata_type)).performItemClick(2);
        idle();
        ok(add);
        // The record has type 2 and no child key, since changing the type drops the child picked
        // under type 1.
        settleOn(() -> assertEquals(device(name, address, "shop.example/a", 2, -1), AppRun.server.device(address)),
                R.string.addfinish);
        // The added device is also entered in ADDRESSMAP.
        assertTrue(WelcomeMainActivity.ADDRESSMAP.containsKey(address));

        AlertDialog modify = pickDevice(screen, R.id.select, address);
        // Only the url changes; type -1 keeps type 2.
        fillDevice(modify, null, null, "shop.example/b", -1, -1);
        ok(modify);
        settleOn(() -> assertEquals(device(name, address, "shop.example/b", 2, -1), AppRun.server.device(address)),
                R.string.modifyfinish);

        // In the delete list the negative button confirms the deletion.
        pickDevice(screen, R.id.delete, address).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settleOn(() -> assertNull(AppRun.server.device(address)), R.string.deletefinish);
        // Removes the comma-named record; this line runs only when every step above has passed.
        AppRun.server.removeDevice(odd);
    }

    static void setTime(AlertDialog form, int button, int hour, int minute) {
        tap(form.findViewById(button));
        // The latest dialog after the tap is expected to be the time picker, and ok presses its
        // positive button to set the time.
        TimePickerDialog picker = (TimePickerDialog) dialog();
        picker.updateTime(hour, minute);
        ok(picker);
    }

    /**
     * Adds a profile that runs from 08:05 to 18:30 with advset progress 3 and advon 100, and
     * asserts the add toast.
     */
    static void addTimerProfile(SettingActivity s, String name) {
        tap(s.findViewById(R.id.profile_add));
        AlertDialog add = dialog();
        type(add, R.id.profile_add_name, name);
        setTime(add, R.id.profile_add_starttime_settimebtn, 8, 5);
        setTime(add, R.id.profile_add_endtime_settimebtn, 18, 30);
        ((SeekBar) add.findViewById(R.id.profile_advset)).setProgress(3);
        type(add, R.id.profile_add_advon, "100");
        ok(add);
        assertEquals(text(R.string.addfinish), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timerProfilesAreAddedModifiedAndDeletedAndOutliveARestart() throws Exception {
        SettingActivity s = openSettings(WelcomeMainActivity.ITPASSWORD_GENERAL);
        String kept = "K" + uid(), gone = "G" + uid();
        // An add with every field left untouched is refused with the empty-name toast.
        tap(s.findViewById(R.id.profile_add));
        ok(dialog());
        assertEquals(text(R.string.profile_name_empty), ShadowToast.getTextOfLatestToast());
        addTimerProfile(s, kept);
        addTimerProfile(s, gone);

        tap(s.findViewById(R.id.profile_modify));
        AlertDialog modify = pick((ListView) dialog().findViewById(R.id.profile_list), kept);
        // Sets the end time to 21:00 and the advset progress to 7; the start time and advon stay
        // as they were.
        setTime(modify, R.id.profile_add_endtime_settimebtn, 21, 0);
        ((SeekBar) modify.findViewById(R.id.profile_advset)).setProgress(7);
        ok(modify);
        assertEquals(text(R.string.modifyfinish), ShadowToast.getTextOfLatestToast());

        tap(s.findViewById(R.id.profile_delete));
        pick((ListView) dialog().findViewById(R.id.profile_list), gone)
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(text(R.string.deletefinish), ShadowToast.getTextOfLatestToast());

        AppRun.restart();
        DBProfile p = find(kept);
        // After the restart the times read back as two-digit hours and minutes, so the expected
        // values are start 08:05, end 21:00, advset 7 and advon 100.
        assertEquals("08:05 21:00 7 100", p.getStarttime() + " " + p.getEndtime() + " " + p.getAdvset() + " " + p.getAdvon());
        assertNull(find(gone));
    }

    @Test
    public void idProfilesAreAddedAndModifiedInTheIdForm() throws Exception {
        // With ITPASSWORD in place of the general password, the add form hides the timer fields
        // and asks for a group id, a tag id and a password.
        SettingActivity s = openSettings(WelcomeMainActivity.ITPASSWORD);
        String name = "I" + uid();
        tap(s.findViewById(R.id.profile_add));
        AlertDialog add = dialog();
        assertEquals(View.GONE, add.findViewById(R.id.profile_add_layout_timer_start).getVisibility());
        type(add, R.id.profile_add_name, name);
        type(add, R.id.group_id, "12");
        type(add, R.id.tag_id, "34");
        type(add, R.id.tag_password, "5678");
        ok(add);

        tap(s.findViewById(R.id.profile_modify));
        AlertDialog modify = pick((ListView) dialog().findViewById(R.id.profile_list), name);
        type(modify, R.id.tag_password, "8765");
        ok(modify);
        assertEquals(text(R.string.modifyfinish), ShadowToast.getTextOfLatestToast());

        AppRun.restart();
        DBProfile p = find(name);
        // After the restart the group id and tag id come back as entered, together with the
        // changed password.
        assertEquals("12 34 8765", p.getGroupid() + " " + p.getTagid() + " " + p.getPassword());
    }

    @Test
    public void cloudDevicesAreAddedModifiedAndDeletedOnTheRegistry() throws Exception {
        // Runs the cloud-device scenario on a settings screen opened with ITPASSWORD.
        addModifyAndDeleteADevice(openSettings(WelcomeMainActivity.ITPASSWORD));
    }
}
