package com.talmetix.ips.beacon.Background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.test.platform.app.InstrumentationRegistry;

import com.talmetix.ips.beacon.R;
import com.talmetix.ips.beacon.stubs.AppRun;
import com.talmetix.ips.beacon.stubs.ServerStandIn;
import com.talmetix.ips.beacon.stubs.TagStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rTW")
public class BackgroundServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void leavingTheAppStartsTheServiceOnlyInBackgroundMode() throws Exception {
        File off = new File(app.getFilesDir(), "background.xml");
        assertTrue(off.createNewFile());
        leave(AppRun.launch());
        assertNull(shadowOf(app).getNextStartedService());

        assertTrue(off.delete());
        Activity welcome = AppRun.launch();
        assertTrue(new File(app.getFilesDir(), "openapp.xml").exists());
        leave(welcome);
        assertFalse(new File(app.getFilesDir(), "openapp.xml").exists());
        assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void notifiesForARegisteredTagWithin2mOnceTheAppIsClosedAndPostsItsStats() throws Exception {
        String near = String.format("B8:00:00:00:00:%02X", System.nanoTime() & 0xFF);
        ServerStandIn server = AppRun.server();
        server.putDevice("櫃台", near, "shop.example/near", "餐飲", null);
        AppRun.launch();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BackgroundService service = Robolectric.buildService(BackgroundService.class).create().get();
        assertFalse(shadowOf(service).isStoppedBySelf());
        AppRun.settle(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        File open = new File(app.getFilesDir(), "openapp.xml");

        TagStandIn.tag("T1", near, iToudai(), -59).advertise();          // 1 m, while the app is open
        AppRun.settle(() -> server.statsRows().stream().anyMatch(r -> near.equals(r.get("address"))));
        assertTrue(open.exists());
        assertEquals(0, shadowOf(manager).size());

        assertTrue(open.delete());
        TagStandIn.tag("T1", near, iToudai(), -70).advertise();          // 3.5 m
        AppRun.settle(() -> server.statsRows().stream().filter(r -> near.equals(r.get("address"))).count() == 2);
        assertEquals(0, shadowOf(manager).size());

        TagStandIn.tag("T1", near, iToudai(), -60).advertise();          // 1.1 m
        AppRun.settle(() -> shadowOf(manager).size() == 1);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.NotificationCompatClick), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("櫃台", shown.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(manager.getNotificationChannel(shown.getChannelId()));

        Map<String, String> row = server.statsRows().stream().filter(r -> near.equals(r.get("address"))).findFirst().get();
        assertEquals("000102", row.get("devid"));
        assertEquals("030405", row.get("grpid"));
        assertEquals("2.95", row.get("battery"));
        assertEquals("櫃台", row.get("name"));
        assertEquals("t", row.get("type"));

        assertTrue(new File(app.getFilesDir(), "background.xml").createNewFile());
        AppRun.settle(() -> shadowOf(service).isStoppedBySelf()
                && shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void aServiceTheSystemStopsEndsItsScanAndItsThreads() throws Exception {
        AppRun.launch();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        long others = serviceThreads();
        ServiceController<BackgroundService> run = Robolectric.buildService(BackgroundService.class).create();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        AppRun.settle(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());

        run.destroy();
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        // the list-reset thread wakes every 15 s
        for (int i = 0; i < 200 && serviceThreads() > others; i++) Thread.sleep(100);
        assertTrue(serviceThreads() <= others);
    }

    /** Threads running the service's code, this test's and those an earlier test left. */
    private static long serviceThreads() {
        return Thread.getAllStackTraces().values().stream().filter(stack -> java.util.Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(BackgroundService.class.getName()))).count();
    }

    /** Flags, then the iToudai structure (FF 66 14 43 03, devid 000102, grpid 030405) and 2950 mV at 51..52. */
    private static byte[] iToudai() {
        byte[] record = new byte[62];
        byte[] head = {2, 1, 6, 3, 3, (byte) 0xF0, (byte) 0xFF, 12, (byte) 0xFF, 0x66, 0x14, 0x43, 0x03, 0, 1, 2, 3, 4, 5, (byte) 0xC5};
        System.arraycopy(head, 0, record, 0, head.length);
        record[51] = 0x0B;
        record[52] = (byte) 0x86;
        return record;
    }

    private static void leave(Activity screen) {
        screen.finish();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(screen);
        instrumentation.callActivityOnStop(screen);
        instrumentation.callActivityOnDestroy(screen);
    }
}
