/*
 * Runs the movie screens under Robolectric in phone, tablet and TV configurations, logged in as
 * demo/demo against the servers started by TestSupport. setUp clears ChannelManager1's static
 * state and sets the parental PIN and history limit in Constants, because these statics outlive a
 * single activity. Helpers build an activity and wait until its grid has items, then drive it
 * through item clicks, long clicks and key events and read back grid names, category rows, dialog
 * views and toasts. Detail tests build the detail activities from an Intent made by detailIntent,
 * then check favourites, playback requests, history and the saved resume position in the app's
 * databases.
 */
package com.daldelor.classictv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.daldelor.classictv.Databases.FavMoviesDB;
import com.daldelor.classictv.Databases.PlayerCatDatabase;
import com.daldelor.classictv.Databases.PlayerFavHistoryMoviesDB;
import com.daldelor.classictv.Models.MovieChannels;
import com.google.android.exoplayer2.Player;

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

import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MoviesTest {

    private static final String TV = "w960dp-h540dp-land-television-xhdpi";

    @Before
    public void setUp() throws Exception {
        // ChannelManager1 keeps lists such as favMovieIdsList in statics, so entries from a
        // previous test would show up without this.
        ChannelManager1.clearAll();
        // The adult-category tests enter 4321 as the right PIN and 1111 as a wrong one, so they
        // depend on this value.
        Constants.parentPasswordIs = "4321";
        // Set back to 20 because historyIsCappedDroppingTheOldest lowers it to 3, and the static
        // would otherwise carry over into later tests.
        Constants.historyLimit = 20;
        TestSupport.startStubs();
        TestSupport.loggedInAs("demo", "demo");
        StubServer.REQUESTS.clear();
    }

    // ---- helpers ----

    private static <T extends Activity> T open(Class<T> type) throws Exception {
        // setup() takes the activity through create, start, resume and visible; the grid fills
        // asynchronously, so it is polled for up to 5000 ms until it has at least one item, and
        // the test fails otherwise.
        T activity = Robolectric.buildActivity(type).setup().get();
        GridView grid = grid(activity);
        assertTrue("grid filled", TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0, 5000));
        return activity;
    }

    private static GridView grid(Activity a) {
        return a.findViewById(R.id.vod_chan_list);
    }

    private static ListView cats(Activity a) {
        return a.findViewById(R.id.cat_list);
    }

    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        // The category adapter holds plain strings, so the cast throws if it ever holds anything
        // else.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add((String) list.getAdapter().getItem(i));
        return names;
    }

    private static List<String> movies(GridView grid) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = grid.getAdapter();
        // Grid items are MovieChannels, and only their names are compared.
        for (int i = 0; i < adapter.getCount(); i++) names.add(((MovieChannels) adapter.getItem(i)).getName());
        return names;
    }

    private static void clickCategory(Activity a, int position) throws Exception {
        ListView list = cats(a);
        // getView with a null convertView builds a fresh row to pass as the clicked view, and the
        // position also serves as the id; the condition is never true, so the full 300 ms passes
        // to let the category load begin.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        TestSupport.waitFor(() -> false, 300);
    }

    private static boolean gridShows(GridView grid, String... names) throws Exception {
        // The comparison keeps order, so it also checks the newest-first sort; with no names it
        // waits for an empty grid.
        return TestSupport.waitFor(() -> movies(grid).equals(List.of(names)), 5000);
    }

    private static Dialog latestDialog() {
        // Fails at once if no dialog was shown or the latest one is already dismissed.
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        return d;
    }

    private static MovieChannels movie(String id, String name) {
        MovieChannels m = new MovieChannels();
        m.streamId = id;
        m.name = name;
        return m;
    }

    // ---- job 1: load ----

    @Test
    public void phoneLoadsCategoriesAndFirstCategoryNewestFirst() throws Exception {
        MoviesMobileActivity a = open(MoviesMobileActivity.class);
        assertEquals(List.of("Favourites", "History", "Action", "Comedy", "Adult Movies"), rows(cats(a)));
        // Action, the first real category after Favourites and History, loads without a click.
        assertTrue(gridShows(grid(a), "Night Chase", "Fast Road", "Iron Harbor"));
    }

    private static Intent detailIntent(Class<?> type, String id, String name) {
        // Sets ChannelManager1's current movie and the extras that
        // phoneOpensDetailWithTheMovieInfo sees the list screen send, so a detail screen built
        // directly starts from the same state.
        ChannelManager1.setPlayerMoviesChannel(movie(id, name));
        return new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("name", name).putExtra("streamId", id).putExtra("streamExt", "mp4")
                .putExtra("movieImage", "").putExtra("movieGenre", "Action").putExtra("moviePlot", "Plot of " + name);
    }

    private static void key(Activity a, int code) {
        // A down event followed by an up event, so handlers that act on either action see a full
        // press.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** Presses the keys one after another, as a hand does, the screen drawn between them. */
    private static void keys(Activity a, int... codes) throws Exception {
        // Each key is followed by a 200 ms wait, so the focus change from one key is applied
        // before the next key arrives.
        for (int code : codes) {
            key(a, code);
            TestSupport.waitFor(() -> false, 200);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void longClick(Activity a, int position) {
        GridView grid = grid(a);
        // Calls the grid's long-click listener directly instead of simulating a touch; this throws
        // if no listener is registered.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static View tile(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    @Test
    @Config(qualifiers = TV)
    public void tvLoadsOnceEvenWhenReopened() throws Exception {
        // The first instance is finished before a second opens, and the second must still list
        // five rows, so categories loaded earlier are not appended again.
        open(MoviesOneActivity.class).finish();
        MoviesOneActivity a = open(MoviesOneActivity.class);
        assertEquals(List.of("Favourites", "History", "Action", "Comedy", "Adult Movies"), rows(cats(a)));
        assertTrue(gridShows(grid(a), "Night Chase", "Fast Road", "Iron Harbor"));
        assertEquals("Action", text(a, R.id.channels_category));
        // The counter reads selected position over item count, here 1 of the 3 Action movies.
        assertEquals("1 / 3", text(a, R.id.channels_count));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletUsesTheRegularLayoutAndLoads() throws Exception {
        MoviesOneActivity a = open(MoviesOneActivity.class);
        // With sw600dp and no television qualifiers, MoviesOneActivity still runs, with
        // CustomArrayAdapter4 behind its category list.
        assertTrue(cats(a).getAdapter() instanceof CustomArrayAdapter4);
        assertTrue(gridShows(grid(a), "Night Chase", "Fast Road", "Iron Harbor"));
    }

    // ---- job 2: pick a category, the PIN ----

    @Test
    public void phoneAdultCategoryNeedsTheRightPin() throws Exception {
        MoviesMobileActivity a = open(MoviesMobileActivity.class);
        // Position 3 is Comedy in the order Favourites, History, Action, Comedy, Adult Movies.
        clickCategory(a, 3);
        assertTrue(gridShows(grid(a), "Laugh Lane", "Odd Couple Trip"));

        // Position 4 is Adult Movies, which shows the PIN dialog instead of loading.
        clickCategory(a, 4);
        Dialog pin = latestDialog();
        EditText field = pin.findViewById(R.id.lock_et);
        pin.findViewById(R.id.lock_ok_button).performClick();
        assertEquals("Field cannot be empty", ShadowToast.getTextOfLatestToast());
        field.setText("1111");
        pin.findViewById(R.id.lock_ok_button).performClick();
        assertEquals("Incorrect Pin", ShadowToast.getTextOfLatestToast());
        assertTrue(pin.isShowing());
        // The Comedy movies are gone after a wrong PIN, so picking the adult category empties the
        // grid before the PIN is checked.
        assertTrue(movies(grid(a)).isEmpty());

        field.setText("4321");
        pin.findViewById(R.id.lock_ok_button).performClick();
        assertFalse(pin.isShowing());
        assertTrue(gridShows(grid(a), "Late Show"));
    }

    @Test
    @Config(qualifiers = TV)
    public void tvAdultCategoryLoadsAfterPinAndNotOnCancel() throws Exception {
        MoviesOneActivity a = open(MoviesOneActivity.class);
        clickCategory(a, 4);
        // The title changes as soon as the category is picked, before any PIN is given.
        assertEquals("Adult Movies", text(a, R.id.channels_category));
        Dialog pin = latestDialog();
        pin.findViewById(R.id.lock_cancel_button).performClick();
        assertFalse(pin.isShowing());
        TestSupport.waitFor(() -> false, 300);
        // Cancel closes the dialog and leaves the grid empty even after the 300 ms wait.
        assertTrue(movies(grid(a)).isEmpty());

        clickCategory(a, 4);
        pin = latestDialog();
        ((EditText) pin.findViewById(R.id.lock_et)).setText("4321");
        pin.findViewById(R.id.lock_ok_button).performClick();
        assertTrue(gridShows(grid(a), "Late Show"));
        assertEquals("1 / 1", text(a, R.id.channels_count));
    }

    // ---- job 3: TV info panel, counter, D-pad ----

    @Test
    @Config(qualifiers = TV)
    public void tvSelectionFillsInfoPanelAndDpadMovesBetweenListAndGrid() throws Exception {
        MoviesOneActivity a = open(MoviesOneActivity.class);
        // Volley threads are counted before moving through the grid; the later check expects no
        // more than this, so filling the info panel must not leave extra threads behind.
        long threads = TestSupport.volleyThreads();
        View info = a.findViewById(R.id.group_info_layout);
        // The first DPAD_RIGHT moves from the category list into the grid and shows the info
        // panel; the second moves to the second movie, Fast Road.
        keys(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(View.VISIBLE, info.getVisibility());
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(TestSupport.waitFor(() -> text(a, R.id.movie_name_is).equals("Fast Road"), 5000));
        assertEquals("2 / 3", text(a, R.id.channels_count));
        assertEquals("Action", text(a, R.id.genre));
        assertEquals("2019-05-01", text(a, R.id.year));
        assertEquals("01:35:00", text(a, R.id.length));
        assertEquals("Ann Director", text(a, R.id.director));
        assertEquals("Ann Actor, Bob Actor", text(a, R.id.actors));
        assertEquals("The story of Fast Road.", text(a, R.id.description));
        assertEquals(3.7f, ((RatingBar) a.findViewById(R.id.rating_bar)).getRating(), 0.01f);
        assertTrue(TestSupport.volleyThreads() <= threads);

        // The first BACK only hides the panel; the second finishes the activity.
        key(a, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, info.getVisibility());
        assertFalse(a.isFinishing());
        key(a, KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFinishing());
    }

    @Test
    @Config(qualifiers = TV)
    public void tvInfoPanelIsOnScreenBesideTheGrid() throws Exception {
        MoviesOneActivity a = open(MoviesOneActivity.class);
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(TestSupport.waitFor(() -> text(a, R.id.movie_name_is).equals("Night Chase"), 5000));
        int[] panel = new int[2];
        int[] grid = new int[2];
        a.findViewById(R.id.group_info_layout).getLocationOnScreen(panel);
        grid(a).getLocationOnScreen(grid);
        // getLocationOnScreen fills x then y; the panel's right edge must lie inside the window,
        // and the grid's right edge must be at or left of the panel's left edge.
        assertTrue(panel[0] + a.findViewById(R.id.group_info_layout).getWidth() <= a.getWindow().getDecorView().getWidth());
        assertTrue(grid[0] + grid(a).getWidth() <= panel[0]);
    }

    @Test
    @Config(qualifiers = TV)
    public void tvInfoPanelFollowsTheNewCategorysFirstMovie() throws Exception {
        MoviesOneActivity a = open(MoviesOneActivity.class);
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(TestSupport.waitFor(() -> text(a, R.id.movie_name_is).equals("Night Chase"), 5000));
        // BACK returns to the list, DOWN moves from Action to Comedy, and CENTER picks it; the
        // panel must then show Comedy's first movie, not the one from Action.
        keys(a, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(gridShows(grid(a), "Laugh Lane", "Odd Couple Trip"));
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(TestSupport.waitFor(() -> text(a, R.id.movie_name_is).equals("Laugh Lane"), 5000));
        assertEquals("Comedy", text(a, R.id.genre));
    }

    // ---- job 4: open a movie ----

    @Test
    public void phoneOpensDetailWithTheMovieInfo() throws Exception {
        MoviesMobileActivity a = open(MoviesMobileActivity.class);
        GridView grid = grid(a);
        // Position 1 is Fast Road, stream 1001.
        grid.performItemClick(tile(grid, 1), 1, 1);
        // The start may come after the click returns, so it is polled for up to 5000 ms.
        assertTrue(TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null, 5000));
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(7274, started.requestCode);
        Intent i = started.intent;
        assertEquals(MoviesM3uDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("Fast Road", i.getStringExtra("name"));
        assertEquals("1001", i.getStringExtra("streamId"));
        assertEquals("mp4", i.getStringExtra("streamExt"));
        assertEquals("Action", i.getStringExtra("movieGenre"));
        assertEquals("Ann Actor, Bob Actor", i.getStringExtra("movieCast"));
        assertEquals("yt1001", i.getStringExtra("youtube"));
        // mIndex carries the clicked grid position.
        assertEquals(1, i.getIntExtra("mIndex", -1));
        // The list screen also leaves the clicked movie as ChannelManager1's current movie.
        assertEquals("1001", ChannelManager1.getPlayerMoviesChannel().getStreamId());
    }

    @Test
    @Config(qualifiers = TV)
    public void tvOpensDetailAndRefreshesFavouriteMarksOnReturn() throws Exception {
        MoviesOneActivity a = open(MoviesOneActivity.class);
        GridView grid = grid(a);
        grid.performItemClick(tile(grid, 0), 0, 0);
        assertTrue(TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null, 5000));
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MoviesOneSingleActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("Night Chase", i.getStringExtra("name"));
        assertEquals("6.2", i.getStringExtra("movieRating"));
        // The default is true, so false here shows that the extra was sent and that the movie was
        // not a favourite.
        assertFalse(i.getBooleanExtra("isFav", true));
        assertEquals(View.GONE, tile(grid, 0).findViewById(R.id.tile_fav).getVisibility());

        // the detail screen marks it a favourite, then the list gets the result
        new FavMoviesDB(a).insertCatData(movie("1002", "Night Chase"), Constants.ServerName);
        // The favourite is written straight to FavMoviesDB, then RESULT_OK is delivered for the
        // same intent; the tile mark turning visible shows the list re-reads favourites when a
        // result comes back.
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, tile(grid, 0).findViewById(R.id.tile_fav).getVisibility());
    }

    // ---- job 5: favourites and history ----

    @Test
    public void phoneLongClickAddsFavouriteAndRemovesItInFavourites() throws Exception {
        MoviesMobileActivity a = open(MoviesMobileActivity.class);
        // Position 1 is Fast Road, outside Favourites, so the dialog offers to add it.
        longClick(a, 1);
        Dialog d = latestDialog();
        assertEquals("Do you want to add Fast Road to Favourite?", ((TextView) d.findViewById(R.id.fav_text)).getText().toString());
        d.findViewById(R.id.dialog_okay).performClick();
        assertEquals("Added To Favorites.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, tile(grid(a), 1).findViewById(R.id.tile_fav).getVisibility());

        // In Favourites the same long click offers Remove, and confirming it empties the grid and
        // ChannelManager1.favMovieIdsList.
        clickCategory(a, 0);
        assertTrue(gridShows(grid(a), "Fast Road"));
        longClick(a, 0);
        d = latestDialog();
        assertEquals("Remove", ((TextView) d.findViewById(R.id.dialog_okay)).getText().toString());
        d.findViewById(R.id.dialog_okay).performClick();
        assertTrue(gridShows(grid(a)));
        assertTrue(ChannelManager1.favMovieIdsList.isEmpty());
    }

    @Test
    @Config(qualifiers = TV)
    public void tvHistoryShowsNewestFirstAndLongClickDeletes() throws Exception {
        PlayerFavHistoryMoviesDB history = new PlayerFavHistoryMoviesDB(RuntimeEnvironment.getApplication());
        history.insertCatData(movie("1001", "Fast Road"), Constants.ServerName);
        history.insertCatData(movie("1004", "Laugh Lane"), Constants.ServerName);
        MoviesOneActivity a = open(MoviesOneActivity.class);
        clickCategory(a, 1);
        // Laugh Lane was inserted last and is listed first, so the History view shows the newest
        // entry first.
        assertTrue(gridShows(grid(a), "Laugh Lane", "Fast Road"));
        assertEquals("History", text(a, R.id.channels_category));

        longClick(a, 0);
        Dialog d = latestDialog();
        assertEquals("Do you want to delete Laugh Lane from history?", ((TextView) d.findViewById(R.id.history_text)).getText().toString());
        d.findViewById(R.id.dialog_yes).performClick();
        assertTrue(gridShows(grid(a), "Fast Road"));
        // After one of the two entries is deleted, the counter reads 1 / 1.
        assertEquals("1 / 1", text(a, R.id.channels_count));
    }

    // ---- job 6: search ----

    @Test
    @Config(qualifiers = TV)
    public void tvMenuSearchMatchesIgnoringCase() throws Exception {
        MoviesOneActivity a = open(MoviesOneActivity.class);
        // MENU opens the search dialog; an empty query shows a toast, and CHASE in capitals still
        // matches Night Chase.
        key(a, KeyEvent.KEYCODE_MENU);
        Dialog d = latestDialog();
        d.findViewById(R.id.search_ok_button).performClick();
        assertEquals("no text found to search", ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.search_et)).setText("CHASE");
        d.findViewById(R.id.search_ok_button).performClick();
        assertFalse(d.isShowing());
        assertTrue(gridShows(grid(a), "Night Chase"));
        assertEquals("1 / 1", text(a, R.id.channels_count));
    }

    @Test
    public void phoneSearchFieldMatchesIgnoringCase() throws Exception {
        MoviesMobileActivity a = open(MoviesMobileActivity.class);
        // On the phone, search uses a field and a button in the layout instead of a dialog; the
        // lowercase query road matches Fast Road.
        a.findViewById(R.id.movie_drama_search_button).performClick();
        assertEquals("no text found to search", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.search_et)).setText("road");
        a.findViewById(R.id.movie_drama_search_button).performClick();
        assertTrue(gridShows(grid(a), "Fast Road"));
    }

    // ---- detail screens: favourite, play, history, resume ----

    @Test
    public void phoneDetailTogglesFavouriteAndPlaysTheMovieUrl() throws Exception {
        MoviesM3uDetailActivity d = Robolectric.buildActivity(MoviesM3uDetailActivity.class,
                detailIntent(MoviesM3uDetailActivity.class, "1004", "Laugh Lane")).setup().get();
        assertEquals("Laugh Lane", text(d, R.id.detail_name));
        TextView fav = d.findViewById(R.id.detail_fav);
        assertEquals("Add to Favourites", fav.getText().toString());
        // The label flips at once, and the row is stored under ServerName in FavMoviesDB.
        fav.performClick();
        assertEquals("Remove from Favourites", fav.getText().toString());
        assertTrue(new FavMoviesDB(d).checkAlreadyExist("1004", Constants.ServerName));

        d.findViewById(R.id.detail_play).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.detail_surface).getVisibility());
        // The request path joins the account's username and password, the stream id and the
        // extension: /movie/demo/demo/1004.mp4.
        assertTrue(TestSupport.waitFor(() -> StubServer.REQUESTS.contains("GET /movie/demo/demo/1004.mp4"), 5000));
        // The first back stops playback and sets player to null without leaving; the second
        // finishes the activity.
        d.onBackPressed();
        assertNull(d.player);
        assertFalse(d.isFinishing());
        d.onBackPressed();
        assertTrue(d.isFinishing());
    }

    @Test
    @Config(qualifiers = TV)
    public void tvDetailPlayAddsHistoryAndTheSecondOpenResumes() throws Exception {
        // The controller is kept so the lifecycle can later be driven through pause, stop and
        // destroy.
        ActivityController<MoviesOneSingleActivity> first = Robolectric.buildActivity(MoviesOneSingleActivity.class,
                detailIntent(MoviesOneSingleActivity.class, "1002", "Night Chase")).setup();
        MoviesOneSingleActivity d = first.get();
        d.findViewById(R.id.detail_play).performClick();
        // nothing stored yet: starts at the beginning, not at getMovieTime's default
        assertEquals(0, d.player.getCurrentPosition());
        // the user stops part-way (Robolectric's audio plays a stream through at once: pause, seek)
        d.player.pause();
        // The player is paused, moved to 20000 ms, and the test waits up to 8000 ms for
        // STATE_READY so the position has settled.
        d.player.seekTo(20000);
        assertTrue(TestSupport.waitFor(() -> d.player.getPlaybackState() == Player.STATE_READY, 8000));
        // History and the resume position are read only after destroy, so both must be written by
        // then.
        first.pause().stop().destroy();
        List<MovieChannels> history = new PlayerFavHistoryMoviesDB(d).getHistoryChannelsData(Constants.ServerName);
        assertEquals("1002", history.get(0).getStreamId());
        // NewPlayerDB stores the position as a string of milliseconds, keyed by the movie's name.
        long saved = Long.parseLong(new com.daldelor.classictv.Databases.NewPlayerDB(d).getMovieTime("Night Chase"));
        assertEquals(20000, saved);

        MoviesOneSingleActivity again = Robolectric.buildActivity(MoviesOneSingleActivity.class,
                detailIntent(MoviesOneSingleActivity.class, "1002", "Night Chase")).setup().get();
        again.findViewById(R.id.detail_play).performClick();
        // The second instance starts at the saved position, and history still has one entry, so
        // playing the same movie again does not add a duplicate.
        assertEquals(saved, again.player.getCurrentPosition());
        assertEquals(1, new PlayerFavHistoryMoviesDB(d).getHistoryChannelsData(Constants.ServerName).size());
    }

    @Test
    public void phoneDetailPlaysAMovieThatEndedFromTheStart() throws Exception {
        MoviesM3uDetailActivity d = Robolectric.buildActivity(MoviesM3uDetailActivity.class,
                detailIntent(MoviesM3uDetailActivity.class, "1004", "Laugh Lane")).setup().get();
        d.findViewById(R.id.detail_play).performClick();
        // Up to 8000 ms for the stream to play through to STATE_ENDED.
        assertTrue(TestSupport.waitFor(() -> d.player.getPlaybackState() == Player.STATE_ENDED, 8000));
        d.onBackPressed();
        // A movie that ended leaves no name in NewPlayerDB, so the next play starts at 0.
        assertFalse(new com.daldelor.classictv.Databases.NewPlayerDB(d).checkExist().contains("Laugh Lane"));

        d.findViewById(R.id.detail_play).performClick();
        assertEquals(0, d.player.getCurrentPosition());
        d.onBackPressed();
    }

    // ---- rules ----

    @Test
    public void hiddenCategoryIsSkippedAndTheNextOneLoads() throws Exception {
        // A hidden category is stored in the movie category table as ServerName followed by the
        // category name; Action is dropped from the list, and Comedy, now first, loads instead.
        new PlayerCatDatabase(RuntimeEnvironment.getApplication()).insertCatData(Constants.ServerName + "Action", PlayerCatDatabase.TABLE_MOVIE_CAT);
        MoviesMobileActivity a = open(MoviesMobileActivity.class);
        assertEquals(List.of("Favourites", "History", "Comedy", "Adult Movies"), rows(cats(a)));
        assertTrue(gridShows(grid(a), "Laugh Lane", "Odd Couple Trip"));
    }

    @Test
    public void favouritesAndHistoryKeepOneTablePerServer() {
        FavMoviesDB fav = new FavMoviesDB(RuntimeEnvironment.getApplication());
        PlayerFavHistoryMoviesDB history = new PlayerFavHistoryMoviesDB(RuntimeEnvironment.getApplication());
        fav.insertCatData(movie("1", "One"), "http://a.b:80/");
        history.insertCatData(movie("1", "One"), "http://a.b:80/");
        assertTrue(fav.checkAlreadyExist("1", "http://ab80"));
        assertFalse(fav.checkAlreadyExist("1", "http://c.d:80/"));
        assertTrue(history.getHistoryChannelsData("http://c.d:80/").isEmpty());
        // A delete under another server leaves the row for the first server in place.
        fav.deleteFavMovie(movie("1", "One"), "http://c.d:80/");
        assertEquals(1, fav.getFavMoviesData("http://a.b:80/").size());
    }

    @Test
    public void historyIsCappedDroppingTheOldest() {
        Constants.historyLimit = 3;
        PlayerFavHistoryMoviesDB history = new PlayerFavHistoryMoviesDB(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= 5; i++) history.insertCatData(movie("" + i, "M" + i), "server");
        List<String> ids = new ArrayList<>();
        for (MovieChannels m : history.getHistoryChannelsData("server")) ids.add(m.getStreamId());
        // With a cap of 3, five inserts keep ids 3, 4 and 5 in insert order; the History screen
        // shows the same table newest first.
        assertEquals(List.of("3", "4", "5"), ids);
    }
}
