package com.talmetix.ips.beacon.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.talmetix.ips.beacon.Main.WelcomeMainActivity;
import com.talmetix.ips.beacon.SQLite.SQLiteDataBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app under Robolectric as a device would: the registry, stats and sign-in stand-in
 * running and the app's fixed hosts pointed at it, the permissions a device grants at install,
 * and the launcher intent of the manifest starting the first screen.
 */
public final class AppRun {

    public static ServerStandIn server;
    private static Application launched;
    private static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<?>> SCREENS = new java.util.HashMap<>();

    static {
        // A device creates and binds the app's own services (bindService); Robolectric only when asked.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    private AppRun() {
    }

    /** Starts the server stand-in once for the JVM and points the app's hosts at it. */
    public static ServerStandIn server() throws Exception {
        if (server == null) {
            // the registry keeps the IT-mode passwords the app also knows
            server = new ServerStandIn(java.util.Arrays.asList(WelcomeMainActivity.ITPASSWORD, WelcomeMainActivity.ITPASSWORD_GENERAL,
                    WelcomeMainActivity.ITPASSWORD_PRODUCE, WelcomeMainActivity.ITPASSWORD_VIVOTEK, WelcomeMainActivity.ITPASSWORD_IICARDP)).start();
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
        if (app != launched) {
            // a new test is a new install: the database connection an earlier test left open
            // points into that test's files
            closeDatabase();
            launched = app;
            SCREENS.clear();
        }
        // a device that installs the app has the feature its manifest requires
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        long loads = itModeLoads();
        Activity welcome = start(launcher);
        settle(() -> itModeLoads() > loads);
        return welcome;
    }

    private static long itModeLoads() {
        return server.requestLog().stream().filter(r -> r.endsWith("itmode_select.php")).count();
    }

    /** A new launch after the app's process ended: its database connection is gone, its files stay. */
    public static Activity restart() throws Exception {
        closeDatabase();
        return launch();
    }

    /** Closes the shared connection whatever holds it, as the end of the app's process does. */
    private static void closeDatabase() {
        android.database.sqlite.SQLiteDatabase db = SQLiteDataBase.getDatabase(RuntimeEnvironment.getApplication());
        while (db.isOpen()) db.close();
    }

    /** Starts the activity an intent names, as the system does, through its whole start. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<T> run = Robolectric.buildActivity(type, intent).create();
        // an activity that finishes in onCreate is destroyed without being started or resumed
        if (run.get().isFinishing()) return run.destroy().get();
        SCREENS.put(run.get(), run);
        return run.start().postCreate(null).resume().visible().topActivityResumed(true).get();
    }

    /** A screen that finished closes, and the user is back on the one under it, which resumes again. */
    public static void back(Activity finished, Activity under) {
        SCREENS.remove(finished).pause().stop().destroy();
        SCREENS.get(under).pause().resume();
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
