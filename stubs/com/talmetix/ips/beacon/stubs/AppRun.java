package com.talmetix.ips.beacon.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app under Robolectric as a device would: the registry, stats and sign-in stand-in
 * running and the app's fixed hosts pointed at it, the permissions a device grants at install,
 * and the launcher intent of the manifest starting the first screen.
 */
public final class AppRun {

    public static ServerStandIn server;

    private AppRun() {
    }

    /** Starts the server stand-in once for the JVM and points the app's hosts at it. */
    public static ServerStandIn server() throws Exception {
        if (server == null) {
            server = new ServerStandIn().start();
            server.pointAppAtThis();
        }
        return server;
    }

    /** Grants what the manifest asks for, as a device does at install for a targetSdk 29 app. */
    public static void grantInstallPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
    }

    /** The launcher intent: what the system starts when the app's icon is tapped. */
    public static Activity launch() throws Exception {
        server();
        grantInstallPermissions();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity welcome = start(launcher);
        settle(() -> server.requestLog().stream().anyMatch(r -> r.endsWith("itmode_select.php")));
        return welcome;
    }

    /** Starts the activity an intent names, as the system does, through its whole start. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the screen that the given one asked for last. */
    public static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) throw new AssertionError("no activity started from " + from);
        return start(intent);
    }

    /** Lets the main looper run until a condition holds (work posted back from the app's threads). */
    public static void settle(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
