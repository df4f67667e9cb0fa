/*
 * Robolectric tests of the adult channel screens, AdultActivity on a TV configuration and
 * AdultsMobileActivity on a phone, against the stub server. Each test starts from a cleared
 * ChannelManager1, running stubs, a login as demo and an empty request log, so request counts
 * start at zero. Assertions read the screens' fields and the stub's request log, which records
 * each fetch of a stream path such as /demo/demo/301. Helpers shared with LiveTvTest open screens,
 * press keys, click rows and wait for players; closeScreens shuts every screen after each test so
 * no player keeps fetching into the next one.
 */
package com.daldelor.classictv;

import static com.daldelor.classictv.LiveTvTest.click;
import static com.daldelor.classictv.LiveTvTest.fetched;
import static com.daldelor.classictv.LiveTvTest.key;
import static com.daldelor.classictv.LiveTvTest.loaded;
import static com.daldelor.classictv.LiveTvTest.names;
import static com.daldelor.classictv.LiveTvTest.open;
import static com.daldelor.classictv.LiveTvTest.ready;
import static com.daldelor.classictv.LiveTvTest.searchFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.daldelor.classictv.Databases.PlayerFavChannelsDB;
import com.daldelor.classictv.Models.LiveChannels;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import stubs.StubServer;

/** Issue 6: the adult channel screens, started by explicit intent after logging in. */
@RunWith(RobolectricTestRunner.class)
public class AdultTest {

    @Before
    public void logIn() throws Exception {
        ChannelManager1.clearAll();
        TestSupport.startStubs();
        TestSupport.loggedInAs("demo", "demo");
        // Cleared after logging in so the login's own requests do not count in later assertions.
        StubServer.REQUESTS.clear();
    }

    @After
    public void closeScreens() {
        LiveTvTest.closeAll();
    }

    /**
     * A down and an up at the same instant and point form one tap, which is the gesture the
     * surface listens for.
     */
    static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }


    // ---- job 1: load ----

    @Test
    @Config(qualifiers = "television-xhdpi")
    public void tvLoadsTheAdultCategoryWithoutAPanelAndPlaysRowZero() throws Exception {
        AdultActivity a = open(AdultActivity.class);
        assertTrue(loaded(a.chanList, 2));
        assertEquals(List.of("Adult One", "Adult Two"), names(a.chanList));
        // The TV screen shows no category panel for this section.
        assertEquals(View.GONE, a.catsList.getVisibility());
        assertTrue(TestSupport.waitFor(() -> a.videoViewRL.getVisibility() == View.GONE, 5000));
        assertEquals(2, fetched("/demo/demo/301"));
        // On TV the playing channel's label carries its number, "6." here; on the phone it is the
        // bare name.
        assertEquals("6. Adult One", a.channelFullText.getText().toString());
    }

    @Test
    public void phoneLoadsTheAdultCategoryAndPlaysRowZero() throws Exception {
        AdultsMobileActivity a = open(AdultsMobileActivity.class);
        assertTrue(loaded(a.chanList, 2));
        assertEquals(List.of("Adult One", "Adult Two"), names(a.chanList));
        assertTrue(ready(a, "mExoPlayer"));
        assertEquals(1, fetched("/demo/demo/301"));
        assertEquals("Adult One", a.channelFullText.getText().toString());
    }

    @Test
    public void aCategoriesAnswerThatIsNoListShowsNothing() throws Exception {
        // This account's categories answer is not a list, so the screen should stop after its one
        // POST.
        TestSupport.loggedInAs("expired", "expired");
        AdultsMobileActivity a = open(AdultsMobileActivity.class);
        assertTrue(TestSupport.waitFor(() -> StubServer.REQUESTS.size() == 1, 5000));
        // A fixed half-second pause lets any later request arrive before the log is checked for
        // exactly one entry.
        TestSupport.waitFor(() -> false, 500);
        assertEquals(List.of("POST /player_api.php"), StubServer.REQUESTS);
        assertNull(a.chanList.getAdapter());
        assertNull(a.playingChannel);
    }

    @Test
    @Config(qualifiers = "television-xhdpi")
    public void anAccountWithoutAnAdultCategoryShowsNothing() throws Exception {
        // The categories answer for this account holds no adult category, so no channel list or
        // stream request follows.
        TestSupport.loggedInAs("family", "family");
        AdultActivity a = open(AdultActivity.class);
        assertTrue(TestSupport.waitFor(() -> StubServer.REQUESTS.size() == 1, 5000));
        TestSupport.waitFor(() -> false, 500);
        assertEquals(List.of("POST /player_api.php"), StubServer.REQUESTS);
        assertNull(a.playingChannel);
    }

    // ---- job 2: play, zap, full screen ----

    @Test
    @Config(qualifiers = "television-xhdpi")
    public void tvSameRowAgainGoesFullScreenThenZapsAndBacksOut() throws Exception {
        AdultActivity a = open(AdultActivity.class);
        assertTrue(loaded(a.chanList, 2));
        click(a.chanList, 1);
        assertTrue(ready(a, "exoPlayer", "/demo/demo/302", 2));
        // Clicking the row that already plays switches to full screen instead of retuning.
        click(a.chanList, 1);
        assertTrue(a.isFullscreen);

        // In full screen, down steps to the previous channel and up to the next.
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Adult One", a.playingChannel.getName());
        key(a, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("Adult Two", a.playingChannel.getName());
        // Each tune of 302 adds fetches; four or more shows the return to Adult Two played it
        // again.
        assertTrue(TestSupport.waitFor(() -> fetched("/demo/demo/302") >= 4, 5000));

        // Back needs three presses here: the first still leaves full screen on, the second ends it
        // and the third closes the screen.
        key(a, KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFullscreen);
        key(a, KeyEvent.KEYCODE_BACK);
        assertFalse(a.isFullscreen);
        key(a, KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFinishing());
    }

    @Test
    public void phoneTapShowsButtonsThatZapAndHideAfterFiveSeconds() throws Exception {
        AdultsMobileActivity a = open(AdultsMobileActivity.class);
        assertTrue(loaded(a.chanList, 2));
        // On the phone a tap on the surface enters full screen and shows the overlay buttons.
        tap(a.surfaceView);
        assertTrue(a.isFullscreen);
        assertEquals(View.VISIBLE, a.backArrowLayout.getVisibility());

        a.next.performClick();
        assertEquals("Adult Two", a.playingChannel.getName());
        assertTrue(TestSupport.waitFor(() -> fetched("/demo/demo/302") == 1, 5000));
        a.prev.performClick();
        assertEquals("Adult One", a.playingChannel.getName());
        // Five idle seconds on the main looper hide the buttons, while full screen stays on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(View.GONE, a.next.getVisibility());
        assertTrue(a.isFullscreen);

        tap(a.surfaceView);
        a.backArrowIV.performClick();
        assertFalse(a.isFullscreen);
        key(a, KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFinishing());
    }

    @Test
    @Config(qualifiers = "television-xhdpi")
    public void tvPlayerErrorRetriesAfterFourSeconds() throws Exception {
        AdultActivity a = open(AdultActivity.class);
        assertTrue(loaded(a.chanList, 2));
        // A stream id the stub does not serve, so playback fails and the retry path runs.
        LiveChannels gone = new LiveChannels();
        gone.streamId = "999";
        gone.name = "Gone";
        gone.streamIcon = "";
        a.playChannel(gone);
        LiveTvTest.assertRetriedAfterFourSeconds(a.channelInfo, "/demo/demo/999");
    }

    @Test
    @Config(qualifiers = "television-xhdpi")
    public void tvPlaysOnlyTheLastTunedChannelAndNothingOnceClosed() throws Exception {
        AdultActivity a = open(AdultActivity.class);
        assertTrue(loaded(a.chanList, 2));
        click(a.chanList, 1);
        assertTrue(TestSupport.waitFor(() -> fetched("/demo/demo/302") == 2, 10000));
        // A stale tune for 301 completes after 302 was chosen; the player must stay on 302.
        LiveTvTest.tuneFinishes(a.new AsyncTuneRunnable(a, Constants.baseM3uLink + "/demo/demo/301"));
        assertEquals("/demo/demo/302", LiveTvTest.playing(a, "exoPlayer"));

        a.playChannel(LiveTvTest.channel("999", "Gone"));
        int fetches = LiveTvTest.tunedAndFailed("/demo/demo/999");
        // Screens are closed before the late tune for 999 finishes, so it may fetch once more but
        // must not build a player.
        LiveTvTest.closeAll();
        LiveTvTest.tuneFinishes(a.new AsyncTuneRunnable(a, Constants.baseM3uLink + "/demo/demo/999"));
        TestSupport.waitFor(() -> false, 5000);
        assertEquals(fetches + 1, fetched("/demo/demo/999"));
        assertNull(LiveTvTest.player(a, "exoPlayer"));
    }

    @Test
    public void phoneReturningFromTheBackgroundPlaysTheChannelAgainAndATapGoesFullScreen() throws Exception {
        AdultsMobileActivity a = open(AdultsMobileActivity.class);
        assertTrue(loaded(a.chanList, 2));
        assertTrue(ready(a, "mExoPlayer"));
        // Runs the activity through a full background and foreground cycle.
        LiveTvTest.controller().pause().stop().restart().start().resume();
        // A second fetch of 301 proves the channel was tuned again on return.
        assertTrue(ready(a, "mExoPlayer", "/demo/demo/301", 2));
        // Clicking the row that already plays goes to full screen.
        click(a.chanList, 0);
        assertTrue(a.isFullscreen);
    }

    @Test
    public void phoneRetriesWaitWhileInTheBackgroundAndReturningPlaysTheChannelAgain() throws Exception {
        AdultsMobileActivity a = open(AdultsMobileActivity.class);
        assertTrue(loaded(a.chanList, 2));
        a.playChannel(LiveTvTest.channel("999", "Gone"));
        LiveTvTest.assertRetryWaitsInTheBackground(a, a.channelInfo);
    }

    // ---- job 3: TV search, info key, favourite marks ----

    @Test
    @Config(qualifiers = "television-xhdpi")
    public void tvMarksFavouritesSearchesFromMenuAndCyclesInfo() throws Exception {
        LiveChannels fav = new LiveChannels();
        fav.streamId = "302";
        fav.name = "Adult Two";
        // Stored before the screen opens so the row marks reflect it on the first load.
        new PlayerFavChannelsDB(RuntimeEnvironment.getApplication()).insertCatData(fav, Constants.ServerName);
        AdultActivity a = open(AdultActivity.class);
        assertTrue(loaded(a.chanList, 2));
        // Row 1 (302) carries the favourite mark and row 0 does not.
        assertEquals(View.VISIBLE, a.chanList.getAdapter().getView(1, null, a.chanList).findViewById(R.id.ch_fav).getVisibility());
        assertEquals(View.GONE, a.chanList.getAdapter().getView(0, null, a.chanList).findViewById(R.id.ch_fav).getVisibility());

        // The menu key opens the search input.
        key(a, KeyEvent.KEYCODE_MENU);
        searchFor("");
        assertEquals("no text found to search", ShadowToast.getTextOfLatestToast());
        // Matching ignores case: "TWO" finds "Adult Two".
        searchFor("TWO");
        assertEquals(List.of("Adult Two"), names(a.chanList));

        a.surfaceView.performClick();
        // The info key cycles through three states: the full EPG panel, everything hidden, then
        // the channel info again.
        key(a, Constants.infoCode);
        assertEquals(View.VISIBLE, a.channelFullEpgLayout.getVisibility());
        key(a, Constants.infoCode);
        assertEquals(View.GONE, a.channelInfo.getVisibility());
        key(a, Constants.infoCode);
        assertEquals(View.VISIBLE, a.channelInfo.getVisibility());
    }
}
