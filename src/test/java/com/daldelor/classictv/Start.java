package com.daldelor.classictv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.TimeZone;

import stubs.StubServer;

/**
 * The start command: the host's part. Starts the stand-ins, builds HomeActivity as the launcher
 * does on a phone, tablet or TV (-Ddevice=phone|tablet|tv) on Wi-Fi or Ethernet (-Dnetwork=wifi|eth),
 * optionally logs in through the dialog (-Duser= -Dpassword=), lets the background requests answer,
 * prints what the screen shows and writes target/home-DEVICE.png (a shown dialog drawn over it);
 * -Dopen=tv|movies|series|apps|settings|adult then opens that screen as a user would (turned to
 * landscape when its manifest entry asks), presses the remote's keys -Dkeys=DPAD_RIGHT,BACK,...
 * there, and does the same.
 * Run: mvn -B test -Dtest=Start [-Ddevice=tv] [-Duser=demo -Dpassword=demo] [-Dopen=movies -Dkeys=DPAD_RIGHT]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        String device = System.getProperty("device", "phone");
        if (device.equals("phone")) {
            RuntimeEnvironment.setQualifiers("w411dp-h891dp-port-mdpi"); // a phone of today; turned, 891dp wide
        } else if (device.equals("tablet")) {
            RuntimeEnvironment.setQualifiers("sw600dp-w1024dp-h600dp-land-mdpi");
        } else if (device.equals("tv")) {
            RuntimeEnvironment.setQualifiers("w960dp-h540dp-land-television-xhdpi");
            // a TV's UiModeManager reports television; Robolectric's does not follow the qualifiers
            shadowOf((UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE))
                    .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        }
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        int type = System.getProperty("network", "wifi").equals("eth") ? ConnectivityManager.TYPE_ETHERNET : ConnectivityManager.TYPE_WIFI;
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        TestSupport.startStubs();
        String user = System.getProperty("user");
        HomeActivity home = user == null ? Robolectric.buildActivity(HomeActivity.class).setup().get()
                : TestSupport.loginThroughHome(user, System.getProperty("password", ""));
        if (user != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        // the weather comes after the public IP and the geo lookup; the time zone 15 s after the start
        TextView city = home.findViewById(R.id.city2);
        TestSupport.waitFor(() -> city.getText().length() > 0, 20000);
        TestSupport.waitFor(() -> StubServer.REQUESTS.contains("GET /timezone"), 30000);
        TestSupport.waitFor(() -> false, 500); // the time-zone answer
        System.out.println("Requests: " + StubServer.REQUESTS);
        System.out.println("Time zone: " + TimeZone.getDefault().getID());

        View screen = home.getWindow().getDecorView();
        System.out.println("Screen (" + device + "):");
        print(screen);
        Dialog dialog = loginDialog();
        View dialogView = dialog != null ? dialog.getWindow().getDecorView() : null;
        if (dialogView != null) {
            System.out.println("Login dialog:");
            print(dialogView);
        }

        shoot(screen, dialog, dialogView, "home-" + device);

        // -Dopen=tv|movies|series|apps|settings clicks that tile; -Dopen=adult starts the adult screen by intent
        String open = System.getProperty("open");
        if (open != null) {
            Intent intent;
            if (open.equals("adult")) {
                String screenName = home.getResources().getBoolean(R.bool.isTablet) || device.equals("tv") ? "AdultActivity" : "AdultsMobileActivity";
                intent = new Intent().setClassName(home, "com.daldelor.classictv." + screenName);
            } else {
                home.findViewById(home.getResources().getIdentifier(open + "_layout", "id", home.getPackageName())).performClick();
                intent = shadowOf(home).getNextStartedActivity();
            }
            Class<? extends Activity> screenClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            TestSupport.turnAsTheManifestAsks(screenClass);
            Activity opened = Robolectric.buildActivity(screenClass, intent).setup().get();
            TestSupport.waitFor(() -> false, 3000); // its panel requests and first picture
            // -Dkeys=DPAD_RIGHT,BACK,... presses a remote's keys there, one after another
            for (String key : System.getProperty("keys", "").split(",")) {
                if (key.isEmpty()) continue;
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + key.trim().toUpperCase());
                View focused = focused(opened.getWindow().getDecorView());
                if (focused != null && focused.isInTouchMode()) {
                    focused.requestFocusFromTouch(); // a key leaves touch mode, as the system's input does
                }
                opened.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                opened.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                TestSupport.waitFor(() -> false, 1000);
            }
            System.out.println("Opened " + opened.getClass().getSimpleName() + "; requests: " + StubServer.REQUESTS);
            print(opened.getWindow().getDecorView());
            shoot(opened.getWindow().getDecorView(), null, null, open + "-" + device);
        }
    }

    /** Writes target/NAME.png of the screen, with the shown dialog drawn over it. */
    private static void shoot(View screen, Dialog dialog, View dialogView, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        surfaces(screen, canvas);
        if (dialogView != null && dialogView.getWidth() > 0) {
            canvas.drawARGB((int) (255 * dialog.getWindow().getAttributes().dimAmount), 0, 0, 0);
            canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        File png = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** The compositor's part: a shown video surface is black until a picture comes (the stand-in streams are sound). */
    private static void surfaces(View view, Canvas canvas) {
        if (!view.isShown()) return;
        if (view instanceof SurfaceView) {
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            canvas.drawRect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight(), new Paint());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) surfaces(((ViewGroup) view).getChildAt(i), canvas);
        }
    }

    private static View focused(View view) {
        if (view.isFocused()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = focused(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Dialog loginDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.server_username) != null) return d;
        }
        return null;
    }

    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text instanceof EditText && text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (!shown.isEmpty()) {
                String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
                System.out.println("  " + id + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
