/*
 * Robolectric tests of HomeActivity on phone, tablet and TV configurations, run against the local
 * stub server. They check the start-up screen, where each tile leads, double back to exit, the
 * update and speed-test downloads ending in an install intent, the public IP, geo, weather and
 * time-zone chain and its fallback IP source, and launching or downloading an outside app. setUp
 * points the IP lookup at the stub, clears any saved coordinates and the stub's logs, and fixes
 * one storage root, so each test starts from the same state. Waits poll the stub's request log and
 * the views because the home screen loads over the network.
 */
package com.daldelor.classictv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.TimeZone;

import stubs.StubServer;

/** The home screen (issue 3): start on each device, tiles, backend checks, weather chain, app launch-or-install. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static final String PKG = "com.daldelor.classictv.";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The first IP source goes to the stub; the fallback test replaces it with a path the stub
        // does not serve.
        Constants.fetchPublicIpFromFirstSource = "http://127.0.0.1:8090/ip";
        // Cleared so each test runs the location lookup instead of reusing coordinates from an
        // earlier test.
        Constants.latitude = null;
        Constants.longitude = null;
        TestSupport.startStubs();
        StubServer.REQUESTS.clear();
        // The user-data log is read by the update test, so it must start empty.
        StubServer.USER_DATA.clear();
        // one storage root for every test: FileProvider keeps the first root it saw
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("target/sdcard").toAbsolutePath());
    }

    private static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** The class of the next screen started, after clicking the view. */
    private static String opens(HomeActivity home, int id) {
        home.findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    private void canInstall() {
        // Write access and permission to install packages, so a download goes straight to the
        // install intent.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
    }

    /** Waits for the install intent of the downloaded APK, handed through the FileProvider. */
    private static Intent installIntent(HomeActivity home) throws InterruptedException {
        TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null, 10000);
        Intent install = shadowOf(home).getNextStartedActivity();
        // The install intent is a view of an APK MIME type, served through the app's FileProvider
        // authority.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.daldelor.classictv.provider", install.getData().getAuthority());
        return install;
    }

    private void installLauncherApp(String packageName) {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        // Registers an activity with a MAIN and LAUNCHER filter so the package manager can build a
        // launch intent for the package.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    @Test
    public void phoneStartShowsTilesClockNetworkMacPinAndBackground() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network, so the connection icon must show the Wi-Fi drawable.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A stored PIN that the home screen shows in its PIN view.
        app.getSharedPreferences("loginprefs", 0).edit().putString("loginviapin", "4321").commit();
        HomeActivity home = home();

        View back = home.findViewById(R.id.top_relative_layout);
        // Each layout variant tags its root view with the device kind, which lets the test tell
        // them apart.
        assertEquals("phone", back.getTag());
        for (int id : new int[]{R.id.tv_layout, R.id.movies_layout, R.id.series_layout, R.id.apps_layout, R.id.settings_layout}) {
            assertTrue(home.findViewById(id).isShown());
        }
        View speedTest = home.findViewById(R.id.speedtest_llayout);
        // The speed-test tile starts hidden and appears only after a delay.
        assertFalse(speedTest.isShown());
        // Two-digit hours and minutes, then a word such as an AM/PM marker.
        assertTrue(text(home, R.id.showtime).matches("\\d\\d:\\d\\d \\S+"));
        assertTrue(text(home, R.id.showdate).matches("\\d\\d/\\d\\d/\\d{4}"));
        // Six uppercase hex pairs joined by colons.
        assertTrue(text(home, R.id.mac_id).matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));
        assertEquals("4321", text(home, R.id.pin_tv));
        // Comparing constant states checks that both drawables come from the same resource.
        assertSame(home.getDrawable(R.drawable.wifi_net).getConstantState(),
                ((ImageView) home.findViewById(R.id.connection_icon)).getDrawable().getConstantState());
        // the speed-test tile after 1 s, the default background through Glide, the backend's info
        assertTrue(TestSupport.waitFor(() -> speedTest.isShown() && back.getBackground() instanceof BitmapDrawable
                && !text(home, R.id.scrollText).isEmpty(), 10000));
        // the installed version is the latest: the update check answers [] and no dialog shows
        assertTrue(StubServer.REQUESTS.contains("GET /backend/update.php"));
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof AlertDialog);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletUsesTabletLayoutAndScreens() {
        HomeActivity home = home();
        assertEquals("tablet", home.findViewById(R.id.top_relative_layout).getTag());
        assertEquals(PKG + "XExoPlayerM3UActivity", opens(home, R.id.tv_layout));
        assertEquals(PKG + "MoviesOneActivity", opens(home, R.id.movies_layout));
        assertEquals(PKG + "TvSeriesOneActivity", opens(home, R.id.series_layout));
    }

    @Test
    @Config(qualifiers = "television-xhdpi")
    public void smartTvUsesTvLayoutAndScreens() {
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        HomeActivity home = home();
        assertEquals("tv", home.findViewById(R.id.top_relative_layout).getTag());
        assertEquals(PKG + "XExoPlayerM3UActivity", opens(home, R.id.tv_layout));
        assertEquals(PKG + "MoviesOneActivity", opens(home, R.id.movies_layout));
        assertEquals(PKG + "TvSeriesOneActivity", opens(home, R.id.series_layout));
    }

    @Test
    public void phoneTilesOpenScreensZoomOnFocusAndBackTwiceExits() {
        HomeActivity home = home();
        assertEquals(PKG + "ExoMobileChannelsActivity", opens(home, R.id.tv_layout));
        assertEquals(PKG + "MoviesMobileActivity", opens(home, R.id.movies_layout));
        assertEquals(PKG + "TvSeriesMobileActivity", opens(home, R.id.series_layout));
        assertEquals(PKG + "AppListActivity", opens(home, R.id.apps_layout));
        home.findViewById(R.id.settings_layout).performClick();
        // Settings opens for a result with request code 7777.
        assertEquals(7777, shadowOf(home).getNextStartedActivityForResult().requestCode);

        View movies = home.findViewById(R.id.movies_layout);
        assertTrue(movies.requestFocus());
        // Focus zooms the tile through a ScaleAnimation.
        assertTrue(movies.getAnimation() instanceof ScaleAnimation);

        home.onBackPressed();
        // The first back only warns; the second within the window finishes the screen.
        assertEquals("Press Back again to Exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void backAgainAfterThreeSecondsDoesNotExit() {
        HomeActivity home = home();
        home.onBackPressed();
        // After 3.1 s the next press counts as a new first press, so the screen stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        home.onBackPressed();
        assertFalse(home.isFinishing());
    }

    @Test
    public void speedTestTileDownloadsAndInstallsItsApk() throws Exception {
        canInstall();
        HomeActivity home = home();
        // The tile downloads its APK from the stub and hands it to the installer.
        home.findViewById(R.id.speedtest_llayout).performClick();
        installIntent(home);
        assertTrue(StubServer.REQUESTS.contains("GET /apk/speedtest.apk"));
    }

    @Test
    public void olderVersionGetsUpdateDialogInfoAndSendsUserData() throws Exception {
        // An installed version of "0.9" is older than the backend's, so the update dialog appears.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        // Installs are not yet allowed, so the update path must first open the unknown-sources
        // settings.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        HomeActivity home = home();
        // Waits for three things together: the dialog, the posted user data and the filled contact
        // view.
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !StubServer.USER_DATA.isEmpty() && !text(home, R.id.phone_con).isEmpty(), 10000));
        assertEquals("support@classictv.example", text(home, R.id.email_con));
        assertTrue(text(home, R.id.scrollText).startsWith("Welcome to Classic TV."));
        Map<String, String> sent = StubServer.USER_DATA.get(0);
        // The MAC sent to the backend matches the MAC shown on screen.
        assertEquals(text(home, R.id.mac_id), sent.get("macid"));
        // The device info begins with the version name and an underscore.
        assertTrue(sent.get("deviceinfo").startsWith("0.9_"));
        assertTrue(sent.get("date").matches("\\d\\d - \\d\\d - \\d{4}"));
        assertTrue(sent.get("time").matches("\\d\\d : \\d\\d"));

        // Update: the APK comes down; installs from unknown sources are allowed first, then it installs
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null, 10000);
        Intent allow = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, allow.getAction());
        assertTrue(StubServer.REQUESTS.contains("GET /apk/classictv-1.0.apk"));
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Returns from the settings screen with RESULT_OK after installs become allowed, which
        // should lead to the install intent.
        shadowOf(home).receiveResult(allow, HomeActivity.RESULT_OK, null);
        installIntent(home);
    }

    @Test
    public void publicIpGeoWeatherThenTimeZone() throws Exception {
        // Starts from UTC so the change to the backend's time zone can be seen.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        HomeActivity home = home();
        assertTrue(TestSupport.waitFor(() -> !text(home, R.id.city2).isEmpty(), 10000));
        assertEquals("London", text(home, R.id.city2));
        assertEquals("Feels Like Light Rain", text(home, R.id.weather_con2));
        assertEquals("9°C", text(home, R.id.min_weather_temp2));
        assertEquals("14°C", text(home, R.id.max_weather_temp2));
        assertSame(home.getDrawable(R.drawable.a10d).getConstantState(),
                ((ImageView) home.findViewById(R.id.weather_icon2)).getDrawable().getConstantState());

        // The time-zone request fires only after a delay, so the main looper is advanced fifteen
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(TestSupport.waitFor(() -> StubServer.REQUESTS.contains("GET /timezone")
                && TimeZone.getDefault().getID().equals("Europe/London"), 10000));
        int ip = StubServer.REQUESTS.lastIndexOf("GET /ip"), geo = StubServer.REQUESTS.lastIndexOf("GET /geo/127.0.0.1");
        int weather = StubServer.REQUESTS.lastIndexOf("GET /weather"), zone = StubServer.REQUESTS.lastIndexOf("GET /timezone");
        // The chain must run in order: IP, then geo for that IP, then weather, then time zone.
        assertTrue(StubServer.REQUESTS.toString(), 0 <= ip && ip < geo && geo < weather && weather < zone);
    }

    @Test
    public void secondIpSourceWhenFirstFails() throws Exception {
        // Reuses the second source's address with a path the stub does not serve, so the first
        // lookup fails and the second must answer.
        Constants.fetchPublicIpFromFirstSource = Constants.fetchPublicIpFromSecondSource.replace("/ip2", "/ip-down");
        HomeActivity home = home();
        assertTrue(TestSupport.waitFor(() -> "London".equals(text(home, R.id.city2)), 10000));
        assertTrue(StubServer.REQUESTS.contains("GET /ip-down"));
        assertTrue(StubServer.REQUESTS.contains("GET /ip2"));
    }

    @Test
    public void installedAppIsLaunchedByPackagePrefix() {
        // The installed package's name extends the requested one by a suffix; the home screen
        // should launch it by prefix match.
        installLauncherApp("com.google.android.youtube.tv");
        HomeActivity home = home();
        home.installYoutubeExternalApp("com.google.android.youtube", Constants.getYoutubeApk);
        Intent launch = shadowOf(home).getNextStartedActivity();
        assertNotNull(launch);
        assertEquals("com.google.android.youtube.tv", launch.getPackage());
    }

    @Test
    public void missingAppWithEmptyDownloadShowsToast() throws Exception {
        canInstall();
        HomeActivity home = home();
        home.installYoutubeExternalApp("com.google.android.youtube", Constants.getYoutubeApk);
        // Nothing matches the package and the stub's download is empty, so the screen shows its
        // failure toast instead of an install intent.
        assertTrue(TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertEquals("Sorry, Application cannot be downloaded at the moment !!!", ShadowToast.getTextOfLatestToast());
        assertTrue(StubServer.REQUESTS.contains("GET /apk/youtube.apk"));
    }
}
