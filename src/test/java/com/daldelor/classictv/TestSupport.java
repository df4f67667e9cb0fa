package com.daldelor.classictv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/** Starts the stand-in servers and waits on the main looper, for the Robolectric tests. */
final class TestSupport {

    private TestSupport() {
    }

    /**
     * Starts stubs/ and points the Constants' addresses at its port (8090 unless -Dstub.port).
     * Each test gets its own Picasso, as each app process does: Robolectric drops the background
     * loopers' queued messages between tests, which can crash the last test's Picasso stats thread
     * (2.5.2 divides by its decoded-bitmap count), and a later test must not post to that thread.
     * The app's request queue is made anew for the same reason.
     */
    static void startStubs() throws Exception {
        if (AppRequestQueue.queue != null) AppRequestQueue.queue.stop();
        AppRequestQueue.queue = null;
        Field picasso = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        StubServer.start();
        for (Field f : Constants.class.getFields()) {
            if (f.getType() == String.class && !Modifier.isFinal(f.getModifiers()) && f.get(null) != null) {
                f.set(null, ((String) f.get(null)).replace("127.0.0.1:8090", "127.0.0.1:" + StubServer.PORT));
            }
        }
    }

    /** Sets what a successful login against the stand-in panel sets. */
    static void loggedInAs(String user, String password) {
        Constants.ServerName = "http://127.0.0.1:" + StubServer.PORT + "/";
        Constants.ServerUserName = user;
        Constants.ServerPassword = password;
        Constants.baseM3uLink = "http://127.0.0.1:" + StubServer.PORT;
    }

    /**
     * Builds HomeActivity as the launcher does, fills its login dialog, clicks OK and waits for the
     * answer (its toast). Start the stand-ins first.
     */
    static HomeActivity loginThroughHome(String user, String password) throws InterruptedException {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Dialog login = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.server_username) != null) login = d;
        }
        ((EditText) login.findViewById(R.id.server_username)).setText(user);
        ((EditText) login.findViewById(R.id.server_password)).setText(password);
        int toasts = ShadowToast.shownToastCount();
        login.findViewById(R.id.auth_dialogue_ok_button).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts, 15000);
        return home;
    }

    /** Turns the screen as the system does when the activity's manifest entry asks for landscape. */
    static void turnAsTheManifestAsks(Class<?> type) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        int orientation = app.getPackageManager().getActivityInfo(new ComponentName(app, type.getName()), 0).screenOrientation;
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            RuntimeEnvironment.setQualifiers("+land");
        }
    }

    /** The live network threads of Volley's request queues. */
    static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    /** Idles the main looper, letting time pass, until the condition holds or the time is up. */
    static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }
}
