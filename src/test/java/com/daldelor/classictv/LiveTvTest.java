/*
 * Robolectric tests drive the two live TV screens through loading, category picks, playback,
 * zapping, favourites, search, keys and lifecycle, against a stub server whose request log is the
 * main evidence of what was fetched. Before each test the channel state is cleared, the stubs
 * start and a login runs; after it, every screen opened through open is paused, stopped and
 * destroyed. The static helpers share the OPEN list, so controller and closeAll only see screens
 * started by open. Results arrive asynchronously, so the helpers poll with TestSupport.waitFor or
 * advance the main looper before checking.
 */
package com.daldelor.classictv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldelor.classictv.Databases.PlayerCatDatabase;
import com.daldelor.classictv.Databases.PlayerFavChannelsDB;
import com.daldelor.classictv.Models.LiveChannels;
import com.google.android.exoplayer2.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

/** Issue 5: the live TV screens, on TV (XExoPlayerM3UActivity) and phone (ExoMobileChannelsActivity). */
@RunWith(RobolectricTestRunner.class)
public class LiveTvTest {

    @Before
    public void logIn() throws Exception {
        ChannelManager1.clearAll();
        TestSupport.startStubs();
        TestSupport.loggedInAs("demo", "demo");
        // Clearing after the login means every fetched count in a test covers only requests the
        // test itself caused.
        StubServer.REQUESTS.clear();
    }

    @After
    public void closeScreens() {
        // OPEN is static, so skipping this would leave players running into the next test and
        // inflate its fetch counts.
        closeAll();
    }

    // ---- helpers shared with AdultTest ----

    private static final List<ActivityController<? extends Activity>> OPEN = new ArrayList<>();

    /** Starts a screen as its launcher would, with an explicit intent; closeAll ends it (and its player). */
    static <T extends Activity> T open(Class<T> screen) {
        // The intent names the screen's class directly; setup then takes the activity through
        // create, start and resume so its views and loading are live on return.
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), screen.getName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        OPEN.add(controller);
        return controller.get();
    }

    /** The last screen that open started. */
    static ActivityController<? extends Activity> controller() {
        // OPEN must not be empty here, or get throws IndexOutOfBoundsException.
        return OPEN.get(OPEN.size() - 1);
    }

    static void closeAll() {
        // Lifecycle calls follow Android's order; clearing afterwards keeps the static list from
        // carrying finished controllers into the next test.
        for (ActivityController<? extends Activity> c : OPEN) c.pause().stop().destroy();
        OPEN.clear();
    }

    static boolean loaded(ListView list, int rows) throws InterruptedException {
        // The adapter is null until the first load, and the count must match exactly, so
        // loaded(list, 3) fails on 2 or 4 rows; polling gives up after 5 s.
        return TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows, 5000);
    }

    static int fetched(String path) {
        synchronized (StubServer.REQUESTS) {
            // Only entries equal to "GET " plus the path count, so a path with a query string or
            // another method is ignored; the list's lock is held for the whole stream.
            return (int) StubServer.REQUESTS.stream().filter(r -> r.equals("GET " + path)).count();
        }
    }

    static void click(ListView list, int position) {
        Adapter adapter = list.getAdapter();
        // The row view and id come from the adapter, so the click listener receives the same
        // arguments a real tap would give it.
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
    }

    static void longClick(ListView list, int position) {
        Adapter adapter = list.getAdapter();
        // Calls the long-click listener directly, passing the position as the id; a list with no
        // such listener throws NullPointerException.
        list.getOnItemLongClickListener().onItemLongClick(list, adapter.getView(position, null, list), position, position);
    }

    static void key(Activity activity, int code) {
        // Only ACTION_DOWN is sent; idling afterwards runs whatever the key posted, so its effect
        // is visible when key returns.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the screen's player is READY. The stand-in's short WAV plays through at once
     * under Robolectric (READY, then ENDED some 10 ms of looper time later), so time moves in
     * 1 ms steps here, and nothing idles between this and the caller's next action.
     */
    static boolean ready(Activity activity, String playerField) throws Exception {
        return ready(activity, playerField, null, 0);
    }

    /** The same once the player has fetched the stream path the given number of times. */
    static boolean ready(Activity activity, String playerField, String path, int fetches) throws Exception {
        // The deadline is wall-clock time, 10 s, while each pass advances only 1 ms of looper time
        // and then sleeps 2 ms so the player's own threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            Player p = player(activity, playerField);
            // With path null the fetch check is skipped; ready(a, "mExoPlayer", "/demo/demo/102",
            // 2) returns only once the player is READY and two GETs of that path are logged.
            if (p != null && p.getPlaybackState() == Player.STATE_READY && (path == null || fetched(path) >= fetches)) return true;
            Thread.sleep(2);
        }
        return false;
    }

    static Player player(Activity activity, String playerField) throws Exception {
        // getDeclaredField only sees fields declared on the runtime class itself; the returned
        // value is null when the screen has no player, which the assertNull checks depend on.
        Field f = activity.getClass().getDeclaredField(playerField);
        f.setAccessible(true);
        return (Player) f.get(activity);
    }

    /** Runs a tune's redirect lookup and hands its result to the screen, as a lookup finishing now would. */
    static void tuneFinishes(Runnable tune) throws InterruptedException {
        Thread t = new Thread(tune);
        t.start();
        // join has no timeout, so the lookup has fully finished before the idle below runs what it
        // posted to the main thread.
        t.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a TV tune of a missing stream: its lookup, the player's fetch and the error; gives the fetches. */
    static int tunedAndFailed(String path) throws InterruptedException {
        // Two fetches mean both the lookup and the player's request happened; the never-true wait
        // that follows is just a fixed 500 ms pause so the error and any follow-up request land
        // before counting.
        assertTrue(TestSupport.waitFor(() -> fetched(path) >= 2, 10000));
        TestSupport.waitFor(() -> false, 500);
        return fetched(path);
    }

    static String playing(Activity activity, String playerField) throws Exception {
        // Throws NullPointerException when there is no player or no current item.
        return player(activity, playerField).getCurrentMediaItem().playbackProperties.uri.getPath();
    }

    static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Channel rows hold LiveChannels and category rows hold strings; any other item type
            // throws ClassCastException.
            out.add(item instanceof LiveChannels ? ((LiveChannels) item).getName() : (String) item);
        }
        return out;
    }

    static Dialog searchFor(String text) {
        // The most recent dialog must be the search dialog already on screen; the looper is idled
        // after OK so the filtering or toast is visible on return.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.search_et)).setText(text);
        dialog.findViewById(R.id.search_ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    static LiveChannels channel(String id, String name) {
        LiveChannels c = new LiveChannels();
        c.streamId = id;
        c.name = name;
        // num mirrors the id, so a channel built here numbers and identifies the same way.
        c.num = id;
        c.streamIcon = "";
        return c;
    }

    // ---- job 1: load ----

    @Test
    @Config(qualifiers = "television-xhdpi")
    public void tvLoadsCategoriesWithoutAdultThenPlaysTheFirstChannel() throws Exception {
        XExoPlayerM3UActivity a = open(XExoPlayerM3UActivity.class);
        // The first real category, News, loads by default and supplies these three channels.
        assertTrue(loaded(a.chanList, 3));
        assertEquals(List.of("Favourites", "News", "Sports"), names(a.catsList));
        assertEquals(List.of("News One", "News Two", "World News"), names(a.chanList));
        assertEquals("News", a.chanCategory.getText().toString());
        assertEquals(View.VISIBLE, a.catListLayout.getVisibility());
        assertTrue(TestSupport.waitFor(() -> a.videoViewRL.getVisibility() == View.GONE, 5000));
        // The TV screen fetches each stream path twice per tune, once for the lookup and once for
        // the player, so 2 here means exactly one tune of the first channel.
        assertEquals(2, fetched("/demo/demo/101"));
    }

    @Test
    public void phoneLoadsCategoriesThenPlaysTheFirstChannelFromTheServerName() throws Exception {
        ExoMobileChannelsActivity a = open(ExoMobileChannelsActivity.class);
        assertTrue(loaded(a.channelsList, 3));
        assertEquals(List.of("Favourites", "News", "Sports"), names(a.categoryList));
        assertTrue(ready(a, "mExoPlayer"));
        // Unlike the TV screen, the phone shows a single fetch for the first channel.
        assertEquals(1, fetched("/demo/demo/101"));
        assertEquals("News One", a.channelFullText.getText().toString());
        assertEquals(View.VISIBLE, a.timeShiftLogo.getVisibility());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletUsesTheWindowedLayoutAndPlays() throws Exception {
        XExoPlayerM3UActivity a = open(XExoPlayerM3UActivity.class);
        // sw600dp without the television qualifier still opens the TV screen, which switches to
        // its tablet layout.
        assertTrue(a.tabletSize);
        assertTrue(loaded(a.chanList, 3));
        assertTrue(TestSupport.waitFor(() -> a.videoViewRL.getVisibility() == View.GONE, 5000));
        assertEquals(2, fetched("/demo/demo/101"));
    }

    // ---- job 2: pick a category ----

    @Test
    @Config(qualifiers = "television-xhdpi")
    public void tvCategoryRowsLoadTheirChannelsAndRowZeroShowsFavourites() throws Exception {
        // Favourites are keyed by server name, so the entry must be stored under
        // Constants.ServerName to appear in row zero.
        new PlayerFavChannelsDB(RuntimeEnvironment.getApplication()).insertCatData(channel("202", "Sports Two"), Constants.ServerName);
        XExoPlayerM3UActivity a = open(XExoPlayerM3UActivity.class);
        assertTrue(loaded(a.chanList, 3));

        // Row 2 is Sports because row 0 is always the Favourites entry.
        click(a.catsList, 2);
        assertTrue(TestSupport.waitFor(() -> names(a.chanList).equals(List.of("Sports One", "Sports Two")), 5000));
        assertEquals("Sports", a.chanCategory.getText().toString());

        click(a.catsList, 0);
        // No wait is needed here: the favourites list is shown as soon as the click returns.
        assertEquals(List.of("Sports Two"), names(a.chanList));
        assertTrue(a.favoriteClicked);
    }

    @Test
    public void phoneCategoryRowsLoadTheirChannelsAndRowZeroShowsFavourites() throws Exception {
        new PlayerFavChannelsDB(RuntimeEnvironment.getApplication()).insertCatData(channel("103", "World News"), Constants.ServerName);
        ExoMobileChannelsActivity a = open(ExoMobileChannelsActivity.class);
        assertTrue(loaded(a.channelsList, 3));

        click(a.categoryList, 2);
        assertTrue(TestSupport.waitFor(() -> names(a.channelsList).equals(List.of("Sports One", "Sports Two")), 5000));

        click(a.categoryList, 0);
        assertEquals(List.of("World News"), names(a.channelsList));
    }

    // ---- job 3: play, full screen, zap, back ----

    @Test
    @Config(qualifiers = "television-xhdpi")
    public void tvPlaysAClickedRowThenFullScreenZapsAndBacksOut() throws Exception {
        XExoPlayerM3UActivity a = open(XExoPlayerM3UActivity.class);
        assertTrue(loaded(a.chanList, 3));

        // The first click on a row tunes it; ready then needs two fetches of 102, the lookup plus
        // the player request.
        click(a.chanList, 1);
        assertTrue(ready(a, "mExoPlayer", "/demo/demo/102", 2));
        // A second click on the row already playing switches to full screen instead of tuning
        // again.
        click(a.chanList, 1);
        assertTrue(a.isFullscreen);
        assertEquals(View.VISIBLE, a.channelInfo.getVisibility());

        // Up moves to the next row (index 2) and down back to the previous one.
        key(a, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("World News", a.playingChannel.getName());
        assertTrue(TestSupport.waitFor(() -> fetched("/demo/demo/103") >= 1, 5000));
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("News Two", a.playingChannel.getName());

        // Back unwinds one layer at a time: first the info bar, then full screen, then the
        // category panel, and only the fourth press finishes the screen.
        key(a, KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFullscreen);
        assertEquals(View.GONE, a.channelInfo.getVisibility());
        key(a, KeyEvent.KEYCODE_BACK);
        assertFalse(a.isFullscreen);
        key(a, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, a.catListLayout.getVisibility());
        assertFalse(a.isFinishing());
        key(a, KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFinishing());
    }

    @Test
    public void phoneTapGoesFullScreenAndTheButtonsZap() throws Exception {
        ExoMobileChannelsActivity a = open(ExoMobileChannelsActivity.class);
        assertTrue(loaded(a.channelsList, 3));
        click(a.channelsList, 1);
        assertTrue(ready(a, "mExoPlayer", "/demo/demo/102", 1));

        // On the phone a tap on the video surface enters full screen, where the next and previous
        // buttons appear.
        AdultTest.tap(a.surfaceView);
        assertTrue(a.isFullscreen);
        assertEquals(View.VISIBLE, a.next.getVisibility());
        a.next.performClick();
        assertEquals("World News", a.playingChannel.getName());
        assertTrue(TestSupport.waitFor(() -> fetched("/demo/demo/103") == 1, 5000));
        a.prev.performClick();
        // Two presses from World News reach News One, whose second fetch follows the one made when
        // the screen first loaded.
        a.prev.performClick();
        assertEquals("News One", a.playingChannel.getName());
        assertTrue(TestSupport.waitFor(() -> fetched("/demo/demo/101") == 2, 5000));

        a.backArrowIV.performClick();
        assertFalse(a.isFullscreen);
        key(a, KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFinishing());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-port")
    public void phoneOpensTurnedAsTheManifestAsksWithThePictureOnScreen() throws Exception {
        // The qualifiers start the device in portrait; the screen is then turned as its manifest
        // entry requires before opening.
        TestSupport.turnAsTheManifestAsks(ExoMobileChannelsActivity.class);
        ExoMobileChannelsActivity a = open(ExoMobileChannelsActivity.class);
        assertTrue(loaded(a.channelsList, 3));
        View screen = a.getWindow().getDecorView();
        int[] at = new int[2];
        a.surfaceView.getLocationOnScreen(at);
        // The picture must fit inside the screen's width and sit to the right of the channel list.
        assertTrue(at[0] + a.surfaceView.getWidth() <= screen.getWidth());
        assertTrue(at[0] >= a.channelsList.getRight());

        AdultTest.tap(a.surfaceView);
        assertTrue(a.isFullscreen);
        // The never-true wait is a 100 ms pause so the full-screen layout pass runs before sizes
        // are read.
        TestSupport.waitFor(() -> false, 100);
        assertEquals(screen.getWidth(), a.surfaceView.getWidth());
        assertTrue(a.surfaceView.getWidth() > a.surfaceView.getHeight());
    }

    @Test
    @Config(qualifiers = "television-xhdpi")
    public void tvPlaysOnlyTheLastTunedChannelAndNothingOnceClosed() throws Exception {
        XExoPlayerM3UActivity a = open(XExoPlayerM3UActivity.class);
        assertTrue(loaded(a.chanList, 3));
        click(a.chanList, 2);
        assertTrue(TestSupport.waitFor(() -> fetched("/demo/demo/103") == 2, 10000));
        // A lookup for channel 101 finishing after 103 was tuned must not replace it; only the
        // last tune plays.
        tuneFinishes(a.new AsyncTuneRunnable(a, Constants.baseM3uLink + "/demo/demo/101"));
        assertEquals("/demo/demo/103", playing(a, "mExoPlayer"));

        a.playChannel(channel("999", "Gone"));
        int fetches = tunedAndFailed("/demo/demo/999");
        closeAll();
        // After closeAll a late lookup still fetches once, which is the +1 below, but no player
        // fetch follows and no player is created.
        tuneFinishes(a.new AsyncTuneRunnable(a, Constants.baseM3uLink + "/demo/demo/999"));
        TestSupport.waitFor(() -> false, 5000);
        assertEquals(fetches + 1, fetched("/demo/demo/999"));
        assertNull(player(a, "mExoPlayer"));
    }

    @Test
    public void phoneRetriesWaitWhileInTheBackgroundAndReturningPlaysTheChannelAgain() throws Exception {
        ExoMobileChannelsActivity a = open(ExoMobileChannelsActivity.class);
        assertTrue(loaded(a.channelsList, 3));
        a.playChannel(channel("999", "Gone"));
        assertRetryWaitsInTheBackground(a, a.channelInfo);
    }

    /** The error flashes the info bar; in the background no retry builds a player; back in front the channel plays again. */
    static void assertRetryWaitsInTheBackground(Activity a, View infoBar) throws Exception {
        // The info bar showing marks the player error for the missing stream.
        assertTrue(TestSupport.waitFor(() -> infoBar.getVisibility() == View.VISIBLE, 10000));
        int fetches = fetched("/demo/demo/999");
        controller().pause().stop();
        // 5 s of looper time passes the 4 s retry delay, yet a stopped screen must not have built
        // a player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertNull(player(a, "mExoPlayer"));

        // Restarting the screen must fetch the failing stream again.
        controller().restart().start().resume();
        assertTrue(TestSupport.waitFor(() -> fetched("/demo/demo/999") > fetches, 5000));
    }

    @Test
    public void phoneCategoryTapsStartNoNewRequestThreads() throws Exception {
        ExoMobileChannelsActivity a = open(ExoMobileChannelsActivity.class);
        assertTrue(loaded(a.channelsList, 3));
        // Two category taps must reuse the existing request threads, so the count may not grow.
        long threads = TestSupport.volleyThreads();
        click(a.categoryList, 2);
        assertTrue(TestSupport.waitFor(() -> names(a.channelsList).equals(List.of("Sports One", "Sports Two")), 5000));
        click(a.categoryList, 1);
        assertTrue(TestSupport.waitFor(() -> names(a.channelsList).size() == 3, 5000));
        assertTrue(TestSupport.volleyThreads() <= threads);
    }

    @Test
    public void phonePlayerErrorRetriesTheChannelAfterFourSeconds() throws Exception {
        ExoMobileChannelsActivity a = open(ExoMobileChannelsActivity.class);
        assertTrue(loaded(a.channelsList, 3));
        a.playChannel(channel("999", "Gone"));
        assertRetriedAfterFourSeconds(a.channelInfo, "/demo/demo/999");
    }

    /** The error flashes the info bar; the same stream is fetched again 4 s later, not before. */
    static void assertRetriedAfterFourSeconds(View infoBar, String path) throws InterruptedException {
        assertTrue(TestSupport.waitFor(() -> infoBar.getVisibility() == View.VISIBLE, 10000));
        int fetches = fetched(path);
        assertTrue(fetches > 0);
        // 3.9 s of looper time is short of the 4 s delay, so the count must stay the same; the 200
        // ms sleep lets any stray off-thread fetch arrive before that check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        Thread.sleep(200);
        assertEquals(fetches, fetched(path));
        // After this 3 s wait the retry's fetch must have been logged.
        assertTrue(TestSupport.waitFor(() -> fetched(path) > fetches, 3000));
    }

    // ---- job 4: favourites ----

    @Test
    @Config(qualifiers = "television-xhdpi")
    public void tvLongClickAddsAFavouriteAndMarksTheRow() throws Exception {
        XExoPlayerM3UActivity a = open(XExoPlayerM3UActivity.class);
        assertTrue(loaded(a.chanList, 3));
        longClick(a.chanList, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to add News Two to Favourite?", ((TextView) dialog.findViewById(R.id.fav_text)).getText().toString());
        // With the favourite dialog open, a row click must not tune: no fetch of 102 appears
        // within 500 ms, and waitFor returns false on timeout.
        click(a.chanList, 1);
        assertFalse(TestSupport.waitFor(() -> fetched("/demo/demo/102") > 0, 500));
        dialog.findViewById(R.id.dialog_okay).performClick();

        assertEquals("Added To Favorites.", ShadowToast.getTextOfLatestToast());
        assertTrue(new PlayerFavChannelsDB(a).checkAlreadyExist("102", Constants.ServerName));
        // Only the favourited row shows its marker; row 0 keeps it hidden.
        assertEquals(View.VISIBLE, a.chanList.getAdapter().getView(1, null, a.chanList).findViewById(R.id.ch_fav).getVisibility());
        assertEquals(View.GONE, a.chanList.getAdapter().getView(0, null, a.chanList).findViewById(R.id.ch_fav).getVisibility());
    }

    @Test
    public void phoneRemovingFromTheFavouritesRowDropsTheRow() throws Exception {
        PlayerFavChannelsDB db = new PlayerFavChannelsDB(RuntimeEnvironment.getApplication());
        db.insertCatData(channel("101", "News One"), Constants.ServerName);
        ExoMobileChannelsActivity a = open(ExoMobileChannelsActivity.class);
        assertTrue(loaded(a.channelsList, 3));
        // Row 0 shows favourites; long-clicking a channel already stored there offers Remove
        // instead of Add.
        click(a.categoryList, 0);
        longClick(a.channelsList, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Remove", ((TextView) dialog.findViewById(R.id.dialog_okay)).getText().toString());
        dialog.findViewById(R.id.dialog_okay).performClick();

        assertEquals("Removed From Favorites.", ShadowToast.getTextOfLatestToast());
        // Removing from the favourites view drops the row at once, leaving an empty list.
        assertEquals(0, a.channelsList.getAdapter().getCount());
        assertFalse(db.checkAlreadyExist("101", Constants.ServerName));
    }

    // ---- job 5: search ----

    @Test
    @Config(qualifiers = "television-xhdpi")
    public void tvMenuSearchesTheLoadedChannelsIgnoringCase() throws Exception {
        XExoPlayerM3UActivity a = open(XExoPlayerM3UActivity.class);
        assertTrue(loaded(a.chanList, 3));
        key(a, KeyEvent.KEYCODE_MENU);
        // Empty text only raises a toast and leaves the dialog open.
        Dialog dialog = searchFor("");
        assertEquals("no text found to search", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // Matching ignores case, so "NEWS T" finds "News Two", and the dialog closes once a search
        // runs.
        searchFor("NEWS T");
        assertFalse(dialog.isShowing());
        assertEquals(List.of("News Two"), names(a.chanList));
        key(a, KeyEvent.KEYCODE_MENU);
        // "world" still finds World News after the list was narrowed to News Two, so search covers
        // all loaded channels, not only the rows on display.
        searchFor("world");
        assertEquals(List.of("World News"), names(a.chanList));
    }

    @Test
    public void phoneSearchButtonFiltersTheList() throws Exception {
        ExoMobileChannelsActivity a = open(ExoMobileChannelsActivity.class);
        assertTrue(loaded(a.channelsList, 3));
        // The phone opens the same search dialog from its search layout instead of the menu key.
        a.searchLayout.performClick();
        searchFor("");
        assertEquals("no text found to search", ShadowToast.getTextOfLatestToast());
        searchFor("one");
        assertEquals(List.of("News One"), names(a.channelsList));
    }

    // ---- job 6: TV keys and clock ----

    @Test
    @Config(qualifiers = "television-xhdpi")
    public void tvLeftTogglesThePanelInfoCyclesAndTheClockRefreshes() throws Exception {
        XExoPlayerM3UActivity a = open(XExoPlayerM3UActivity.class);
        assertTrue(loaded(a.chanList, 3));
        // Left hides the category panel and a second press shows it again.
        key(a, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(View.GONE, a.catListLayout.getVisibility());
        key(a, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(View.VISIBLE, a.catListLayout.getVisibility());

        a.surfaceView.performClick();
        assertTrue(a.isFullscreen);
        // In full screen the info key cycles: first the EPG layout appears, then both it and the
        // info bar hide, then both show again.
        key(a, Constants.infoCode);
        assertEquals(View.VISIBLE, a.channelFullEpgLayout.getVisibility());
        key(a, Constants.infoCode);
        assertEquals(View.GONE, a.channelInfo.getVisibility());
        assertEquals(View.GONE, a.channelFullEpgLayout.getVisibility());
        key(a, Constants.infoCode);
        assertEquals(View.VISIBLE, a.channelInfo.getVisibility());
        assertEquals(View.VISIBLE, a.channelFullEpgLayout.getVisibility());

        // Clearing the clock first proves the text below was written by a refresh within the 20 s
        // of looper time.
        a.vodDateTv.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(a.vodDateTv.getText().toString().matches("\\d\\d:\\d\\d \\| .+"));
    }

    // ---- rules ----

    @Test
    public void reopeningTheScreensDoesNotRepeatTheCategories() throws Exception {
        // Opening phone, TV, then phone again checks that categories from an earlier screen are
        // not appended twice.
        for (Class<? extends Activity> screen : List.of(ExoMobileChannelsActivity.class, XExoPlayerM3UActivity.class, ExoMobileChannelsActivity.class)) {
            Activity a = open(screen);
            // Both screens use the same ids for their category and channel lists, so one lookup
            // serves each class.
            ListView cats = a.findViewById(R.id.cat_list);
            ListView chans = a.findViewById(R.id.chan_list);
            assertTrue(loaded(chans, 3));
            assertEquals(List.of("Favourites", "News", "Sports"), names(cats));
            // finish only ends the activity; the @After step still destroys every controller in
            // OPEN.
            a.finish();
        }
    }

    @Test
    @Config(qualifiers = "television-xhdpi")
    public void categoriesHiddenInTheCategoryTableAreSkipped() throws Exception {
        // Hidden categories are stored as the server name joined to the category name.
        new PlayerCatDatabase(RuntimeEnvironment.getApplication()).insertCatData(Constants.ServerName + "News", PlayerCatDatabase.TABLE_CAT);
        XExoPlayerM3UActivity a = open(XExoPlayerM3UActivity.class);
        // With News hidden, Sports becomes the first category, so it loads two channels and tunes
        // 201.
        assertTrue(loaded(a.chanList, 2));
        assertEquals(List.of("Favourites", "Sports"), names(a.catsList));
        assertEquals(List.of("Sports One", "Sports Two"), names(a.chanList));
        assertTrue(TestSupport.waitFor(() -> fetched("/demo/demo/201") >= 1, 5000));
    }
}
