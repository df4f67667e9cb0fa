/*
 * Robolectric tests that walk the panel screens the way a user reaches them: log in through
 * HomeActivity, click a home tile, start the activity it asks for, and check which screen class
 * opened and that it loaded data from the stub server. The same walk runs once on a phone and once
 * on a TV configuration, where different activity classes are expected. Every controller started
 * is kept in open so tearDown can pause, stop and destroy it, and setUp clears the login constants
 * so only the login itself sets them.
 */
package com.daldelor.classictv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

/** The panel screens as a user reaches them: log in on the home screen, then a tile (or, adult, an intent). */
@RunWith(RobolectricTestRunner.class)
public class FromHomeTest {

    /**
     * Controllers of every started screen, closed in tearDown so their players and requests stop.
     */
    private final List<ActivityController<? extends Activity>> open = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.startStubs();
        ChannelManager1.clearAll();
        // Blanked so the username check after login proves the login set it.
        Constants.ServerUserName = "";
        Constants.baseM3uLink = "";
        StubServer.REQUESTS.clear();
    }

    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> c : open) c.pause().stop().destroy();
    }

    private Activity start(Intent intent) throws Exception {
        // Loads the activity class named in the intent so the screen starts exactly as the app
        // asked.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        open.add(controller);
        return controller.get();
    }

    private Activity tile(HomeActivity home, int id) throws Exception {
        home.findViewById(id).performClick();
        // Starts the intent the tile click recorded instead of letting it go unhandled.
        return start(shadowOf(home).getNextStartedActivity());
    }

    private static boolean fetched(String path) throws InterruptedException {
        // Waits up to ten seconds for the stub to log a GET of the path.
        return TestSupport.waitFor(() -> StubServer.REQUESTS.contains("GET " + path), 10000);
    }

    private static boolean gridFilled(Activity screen) throws InterruptedException {
        GridView grid = screen.findViewById(R.id.vod_chan_list);
        return TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0, 10000);
    }

    private void everyScreenLoads(String live, String movies, String series, String adult) throws Exception {
        HomeActivity home = TestSupport.loginThroughHome("demo", "demo");
        assertEquals("demo", Constants.ServerUserName);

        assertEquals(live, tile(home, R.id.tv_layout).getClass().getSimpleName());
        assertTrue(fetched("/demo/demo/101"));

        Activity moviesScreen = tile(home, R.id.movies_layout);
        assertEquals(movies, moviesScreen.getClass().getSimpleName());
        assertTrue(gridFilled(moviesScreen));

        Activity seriesScreen = tile(home, R.id.series_layout);
        assertEquals(series, seriesScreen.getClass().getSimpleName());
        assertTrue(gridFilled(seriesScreen));

        // The adult screen has no home tile, so it is reached by an explicit intent with its class
        // name.
        Intent byIntent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.daldelor.classictv." + adult);
        start(byIntent);
        assertTrue(fetched("/demo/demo/301"));
    }

    @Test
    public void phoneScreensLoadAfterLogin() throws Exception {
        everyScreenLoads("ExoMobileChannelsActivity", "MoviesMobileActivity", "TvSeriesMobileActivity", "AdultsMobileActivity");
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
    public void tvScreensLoadAfterLogin() throws Exception {
        // The television UI mode is set as well, since the qualifier alone does not make the home
        // screen pick the TV classes here.
        shadowOf((UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        everyScreenLoads("XExoPlayerM3UActivity", "MoviesOneActivity", "TvSeriesOneActivity", "AdultActivity");
    }
}
