/*
 * Robolectric tests that drive HomeActivity through the settings screen, the apps list and the
 * move of servers saved in an older table layout into ServerDatabase. Each test builds a fresh
 * HomeActivity. Where home starts another screen, the test takes the recorded intent from home's
 * shadow, builds that screen with it, and hands any result back with receiveResult. Migration
 * tests must seed the old table before building home, because the move and the portal launch
 * happen while home is being built.
 */
package com.daldelor.classictv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.daldelor.classictv.Databases.ServerDatabase;
import com.daldelor.classictv.Databases.ServersDB;
import com.daldelor.classictv.Models.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Vector;

/** Settings, the apps list and the old-servers migration with its portal page (issue 9). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The application all tests reach preferences, the package manager and the old servers
     * database through.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each HomeActivity built below starts with the stubs already
        // running.
        TestSupport.startStubs();
    }

    private static HomeActivity home() {
        // setup() runs create, start and resume, so the work done at start has already run when
        // this returns.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Servers as an older version saved them: host and isactive. */
    private void oldServers(String... hostsActiveLast) {
        SQLiteDatabase db = ServersDB.createInstance(app).getWritableDatabase();
        // Only the last host is saved as active: for two hosts, i=0 stores 0 and i=1 stores 1.
        for (int i = 0; i < hostsActiveLast.length; i++) {
            db.execSQL("INSERT INTO servers (host, isactive) VALUES (?, ?)",
                    new Object[]{hostsActiveLast[i], i == hostsActiveLast.length - 1 ? 1 : 0});
        }
        db.close();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chosenBackgroundShowsOnHome() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.settings_layout).performClick();
        // Robolectric records the started activity instead of launching it, so the test builds
        // SettingActivity from the same intent.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        Activity settings = Robolectric.buildActivity(SettingActivity.class, request.intent).setup().get();
        ViewGroup choices = settings.findViewById(R.id.background_choices);
        // Choices are found by tag; clicking one stores the tag under sharedPrefBackGround and
        // finishes the screen.
        choices.findViewWithTag("back113").performClick();
        assertTrue(settings.isFinishing());
        assertEquals("back113", app.getSharedPreferences(SettingActivity.sharedPrefName, 0)
                .getString(SettingActivity.sharedPrefBackGround, null));

        // Returns RESULT_OK to home as the system would, which makes home load the chosen
        // background.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null);
        View back = home.findViewById(R.id.top_relative_layout);
        // The background arrives asynchronously, so poll up to 10 s until the top-left pixel of a
        // bitmap background is greener than it is blue.
        assertTrue(TestSupport.waitFor(() -> {
            Drawable d = back.getBackground();
            if (!(d instanceof BitmapDrawable)) return false;
            int pixel = ((BitmapDrawable) d).getBitmap().getPixel(0, 0);
            return Color.green(pixel) > Color.blue(pixel); // back113 is green, back111 blue
        }, 10000));
    }

    @Test
    public void appsListLaunchesTheClickedApp() {
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
        // Registers a MAIN/LAUNCHER activity labelled "Notes", so the apps list has a known entry
        // to find.
        ActivityInfo info = shadowOf(app.getPackageManager()).addActivityIfNotPresent(notes);
        info.nonLocalizedLabel = "Notes";
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(notes, filter);
        HomeActivity home = home();
        home.findViewById(R.id.apps_layout).performClick();
        Activity apps = Robolectric.buildActivity(AppListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        GridView grid = apps.findViewById(R.id.apps_grid);
        // Grid items are labels; if "Notes" were missing, position stays -1 and the click below
        // fails the test.
        int position = -1;
        for (int i = 0; i < grid.getCount(); i++) {
            if ("Notes".equals(grid.getItemAtPosition(i))) position = i;
        }
        grid.performItemClick(null, position, position);
        assertEquals("com.example.notes", shadowOf(home).getNextStartedActivity().getPackage());
    }

    @Test
    public void oldServersMoveAndTheActiveOneOpensItsPortal() {
        oldServers("http://portal-one.example/c/", "portal-two.example:8080/c/");
        HomeActivity home = home();
        Vector<Server> servers = ServerDatabase.getInstance().getServers();
        assertEquals(2, servers.size());
        String mac = ((TextView) home.findViewById(R.id.mac_id)).getText().toString();
        // Index 1 is that second, active server, and it carries the MAC that home shows.
        assertEquals(mac, servers.get(1).getMac());
        assertTrue(servers.get(1).isActive());

        ShadowActivity.IntentForResult portal = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(111, portal.requestCode);
        assertEquals(WebViewActivity.class.getName(), portal.intent.getComponent().getClassName());
        assertEquals("http://portal-two.example:8080/c/", portal.intent.getStringExtra("portalUrl"));
        assertEquals(mac, portal.intent.getStringExtra("mac"));
        View connecting = home.findViewById(R.id.connecting_indicator);
        assertEquals(View.VISIBLE, connecting.getVisibility());

        Activity web = Robolectric.buildActivity(WebViewActivity.class, portal.intent).setup().get();
        WebView page = web.findViewById(R.id.portal_webview);
        assertEquals("http://portal-two.example:8080/c/", shadowOf(page).getLastLoadedUrl());
        // WebViewActivity stores the MAC as a "mac=" cookie for the portal URL before the page
        // loads.
        assertEquals("mac=" + mac, CookieManager.getInstance().getCookie("http://portal-two.example:8080/c/"));

        shadowOf(home).receiveResult(portal.intent, Activity.RESULT_CANCELED, null);
        // Idles the main looper for 1 s so home's handling of the cancelled result can hide the
        // indicator.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, connecting.getVisibility());

        // done once: the next start moves nothing and connects nothing
        while (shadowOf(home).getNextStartedActivity() != null) ;
        HomeActivity again = home();
        // The old rows are still in the old table, yet the count stays 2, so the move ran only
        // once.
        assertEquals(2, ServerDatabase.getInstance().getServers().size());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void onlyTheFirstFiveOldServersMove() {
        // Seven old rows go in; the first five move in order, so index 4 holds "h5".
        oldServers("h1", "h2", "h3", "h4", "h5", "h6", "h7");
        home();
        Vector<Server> servers = ServerDatabase.getInstance().getServers();
        assertEquals(5, servers.size());
        assertEquals("h5", servers.get(4).getHost());
    }

    @Test
    public void noOldServersNoPortal() {
        // With an empty old table, nothing moves and no portal screen is started.
        HomeActivity home = home();
        assertTrue(ServerDatabase.getInstance().getServers().isEmpty());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
