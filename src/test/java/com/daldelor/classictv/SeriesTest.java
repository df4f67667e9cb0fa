/*
 * Runs the series screens under Robolectric on phone and TV, logged in as demo/demo against the
 * servers started by TestSupport, with ChannelManager1 cleared so no categories or favourite ids
 * carry over. open builds a list activity and waits for an exact number of series in the grid,
 * which also fixes which category must have loaded first. Tests then click categories and tiles,
 * send key events and dialog clicks, and check grid rows, tile favourite marks, counters, toasts
 * and the FavSeriesDb and HistorySeriesDb tables. Detail tests build the detail activity from the
 * Intent the list screen sent, then check seasons, episodes, playback requests and favourite
 * toggling.
 */
package com.daldelor.classictv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.daldelor.classictv.Databases.FavSeriesDb;
import com.daldelor.classictv.Databases.HistorySeriesDb;
import com.daldelor.classictv.Databases.PlayerCatDatabase;
import com.daldelor.classictv.Models.TvSeriesChannels;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.StubServer;

/** The series screens (issue 8) on phone and TV against the stand-in panel. */
@RunWith(RobolectricTestRunner.class)
public class SeriesTest {

    /**
     * Robolectric qualifiers for a landscape television screen of 960x540dp at xhdpi density.
     */
    private static final String TV = "w960dp-h540dp-land-television-xhdpi";

    @Before
    public void setUp() throws Exception {
        TestSupport.startStubs();
        TestSupport.loggedInAs("demo", "demo");
        // Cleared each time because favSeriesIdsList and tvSeriesCategories are statics that later
        // asserts expect empty.
        ChannelManager1.clearAll();
    }

    // ---- helpers -------------------------------------------------------------------------

    private static <T extends Activity> T open(Class<T> type, int seriesShown) throws Exception {
        T activity = Robolectric.buildActivity(type).setup().get();
        GridView grid = activity.findViewById(R.id.vod_chan_list);
        // Waits for exactly seriesShown items, not just any, failing after 5000 ms.
        assertTrue(TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == seriesShown, 5000));
        return activity;
    }

    private static List<String> rows(AbsListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Grids hold TvSeriesChannels and are read by name; category, season and episode lists
            // fall back to toString.
            out.add(item instanceof TvSeriesChannels ? ((TvSeriesChannels) item).getName() : item.toString());
        }
        return out;
    }

    private static void click(AbsListView list, int position) {
        // A fresh view from getView with a null convertView is passed as the clicked row, and the
        // position also serves as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void longClick(GridView grid, int position) {
        // Calls the registered long-click listener directly; this throws if there is none.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static void dialogButton(int id) {
        // Clicks inside the most recently shown dialog, whether or not it is still showing.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void key(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private static TvSeriesChannels series(String id, String name) {
        TvSeriesChannels s = new TvSeriesChannels();
        s.seriesId = id;
        s.name = name;
        s.cover = "";
        return s;
    }

    private static boolean favMarkShown(GridView grid, int position) {
        // A newly built tile reflects the adapter's current favourite state rather than an earlier
        // drawn view.
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.tile_fav).getVisibility() == View.VISIBLE;
    }

    // ---- job 1: load ---------------------------------------------------------------------

    @Test
    public void phoneLoadsCategoriesThenFirstCategoryNewestFirst() throws Exception {
        // Drama loads first without a click and holds two series, newest first.
        TvSeriesMobileActivity a = open(TvSeriesMobileActivity.class, 2);
        assertEquals(Arrays.asList("Favourites", "History", "Drama", "Kids"), rows((ListView) a.findViewById(R.id.cat_list)));
        assertEquals(Arrays.asList("Quiet Town", "Harbor Lights"), rows((GridView) a.findViewById(R.id.vod_chan_list)));
    }

    @Test
    @Config(qualifiers = TV)
    public void tvLoadsCategoriesThenFirstCategoryNewestFirst() throws Exception {
        TvSeriesOneActivity a = open(TvSeriesOneActivity.class, 2);
        assertEquals(Arrays.asList("Favourites", "History", "Drama", "Kids"), rows((ListView) a.findViewById(R.id.cat_list)));
        assertEquals(Arrays.asList("Quiet Town", "Harbor Lights"), rows((GridView) a.findViewById(R.id.vod_chan_list)));
        assertEquals("Drama", text(a, R.id.channels_category));
    }

    // ---- job 2: pick a category --------------------------------------------------------------

    @Test
    public void phonePicksCategoryFavouritesAndHistory() throws Exception {
        new FavSeriesDb(RuntimeEnvironment.getApplication()).insertCatData(series("2003", "Little Robots"), Constants.ServerName);
        HistorySeriesDb history = new HistorySeriesDb(RuntimeEnvironment.getApplication());
        history.insertCatData(series("2001", "Harbor Lights"), Constants.ServerName);
        history.insertCatData(series("2002", "Quiet Town"), Constants.ServerName);
        TvSeriesMobileActivity a = open(TvSeriesMobileActivity.class, 2);
        ListView cats = a.findViewById(R.id.cat_list);
        GridView grid = a.findViewById(R.id.vod_chan_list);

        // Position 3 is Kids, loaded from the server, so the test waits for it; its only series is
        // a favourite here and shows the mark.
        click(cats, 3);
        assertTrue(TestSupport.waitFor(() -> rows(grid).equals(Arrays.asList("Little Robots")), 5000));
        assertTrue(favMarkShown(grid, 0));
        // Favourites and History are checked with no wait, so they are filled from the local
        // tables during the click; History shows Quiet Town, the last insert, first.
        click(cats, 0);
        assertEquals(Arrays.asList("Little Robots"), rows(grid));
        click(cats, 1);
        assertEquals(Arrays.asList("Quiet Town", "Harbor Lights"), rows(grid));
    }

    @Test
    @Config(qualifiers = TV)
    public void tvPicksCategoryFavouritesAndHistory() throws Exception {
        new FavSeriesDb(RuntimeEnvironment.getApplication()).insertCatData(series("2001", "Harbor Lights"), Constants.ServerName);
        new HistorySeriesDb(RuntimeEnvironment.getApplication()).insertCatData(series("2003", "Little Robots"), Constants.ServerName);
        TvSeriesOneActivity a = open(TvSeriesOneActivity.class, 2);
        ListView cats = a.findViewById(R.id.cat_list);
        GridView grid = a.findViewById(R.id.vod_chan_list);

        click(cats, 0);
        assertEquals(Arrays.asList("Harbor Lights"), rows(grid));
        assertEquals("Favourites", text(a, R.id.channels_category));
        // Favourites sets the title and the counter just as a server category does.
        assertEquals("1 / 1", text(a, R.id.channels_count));
        click(cats, 1);
        assertEquals(Arrays.asList("Little Robots"), rows(grid));
        click(cats, 3);
        // Kids comes from the server, so this switch is awaited, unlike the two local views above.
        assertTrue(TestSupport.waitFor(() -> rows(grid).equals(Arrays.asList("Little Robots")), 5000));
        assertEquals("Kids", text(a, R.id.channels_category));
    }

    // ---- job 3: TV info panel and D-pad ----------------------------------------------------------

    @Test
    @Config(qualifiers = TV)
    public void tvSelectionFillsInfoPanelAndDpadMovesBetweenListAndGrid() throws Exception {
        TvSeriesOneActivity a = open(TvSeriesOneActivity.class, 2);
        ListView cats = a.findViewById(R.id.cat_list);
        View info = a.findViewById(R.id.group_info_layout);

        // The first DPAD_RIGHT enters the grid on Quiet Town and shows the panel; the second moves
        // to Harbor Lights, whose details fill the panel.
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertTrue(TestSupport.waitFor(() -> text(a, R.id.movie_name_is).equals("Quiet Town"), 5000));
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(TestSupport.waitFor(() -> text(a, R.id.movie_name_is).equals("Harbor Lights"), 5000));
        assertEquals("Drama", text(a, R.id.genre));
        assertEquals("2015-01-01", text(a, R.id.year));
        assertEquals("Director of Harbor Lights", text(a, R.id.director));
        assertEquals("Cast of Harbor Lights", text(a, R.id.actors));
        assertEquals("About Harbor Lights.", text(a, R.id.description));
        assertEquals(4.1f, ((RatingBar) a.findViewById(R.id.rating_bar)).getRating(), 0.05f);
        assertEquals("2 / 2", text(a, R.id.channels_count));

        // BACK from the grid gives focus back to the category list and hides the panel; only a
        // second BACK finishes the activity.
        key(a, KeyEvent.KEYCODE_BACK);
        assertFalse(a.isFinishing());
        assertTrue(cats.hasFocus());
        assertEquals(View.GONE, info.getVisibility());
        key(a, KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFinishing());
    }

    @Test
    @Config(qualifiers = TV)
    public void tvInfoPanelFollowsTheNewCategorysFirstSeries() throws Exception {
        TvSeriesOneActivity a = open(TvSeriesOneActivity.class, 2);
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(TestSupport.waitFor(() -> text(a, R.id.movie_name_is).equals("Quiet Town"), 5000));
        // BACK to the list, DOWN from Drama to Kids, CENTER to pick it.
        for (int code : new int[] {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER}) {
            key(a, code);
            TestSupport.waitFor(() -> false, 200); // a hand's pace: the screen is drawn between keys
        }
        GridView grid = a.findViewById(R.id.vod_chan_list);
        assertTrue(TestSupport.waitFor(() -> rows(grid).equals(Arrays.asList("Little Robots")), 5000));
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(TestSupport.waitFor(() -> text(a, R.id.movie_name_is).equals("Little Robots"), 5000));
    }

    // ---- job 4: detail screen ------------------------------------------------------------

    @Test
    public void phoneOpensDetailListsSeasonsPlaysEpisodeAndAddsHistory() throws Exception {
        TvSeriesMobileActivity a = open(TvSeriesMobileActivity.class, 2);
        // Position 1 is Harbor Lights, series 2001; the started intent is read with no wait, so on
        // the phone the start happens during the click.
        click((GridView) a.findViewById(R.id.vod_chan_list), 1);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(7274, started.requestCode);
        assertEquals(TvSeriesMobileDetailActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("2001", started.intent.getStringExtra("series_stream_id"));
        assertEquals("Harbor Lights", started.intent.getStringExtra("seriesName"));

        // The detail activity is built from the exact intent the list sent.
        TvSeriesMobileDetailActivity d = Robolectric.buildActivity(TvSeriesMobileDetailActivity.class, started.intent).setup().get();
        ListView seasons = d.findViewById(R.id.detail_seasons);
        ListView episodes = d.findViewById(R.id.detail_episodes);
        assertTrue(TestSupport.waitFor(() -> seasons.getAdapter().getCount() == 2, 5000));
        // Both seasons are listed, and season 1's episodes show before any season is picked.
        assertEquals(Arrays.asList("1", "2"), rows(seasons));
        assertEquals(Arrays.asList("Harbor Lights S01E01", "Harbor Lights S01E02"), rows(episodes));
        click(seasons, 1);
        assertEquals(Arrays.asList("Harbor Lights S02E01", "Harbor Lights S02E02"), rows(episodes));

        click(episodes, 0);
        // The path carries the episode's id and extension, not the series id 2001; up to 10000 ms
        // is allowed for the request.
        assertTrue(TestSupport.waitFor(() -> StubServer.REQUESTS.contains("GET /series/demo/demo/5003.mkv"), 10000));
        assertEquals(View.VISIBLE, d.findViewById(R.id.detail_surface).getVisibility());
        List<TvSeriesChannels> history = new HistorySeriesDb(d).getHistoryChannelsData(Constants.ServerName);
        assertEquals(1, history.size());
        // Playing an episode records the series, not the episode, in history, once.
        assertEquals("2001", history.get(0).getSeriesId());

        // Back from playback hides the video surface and keeps the detail screen open.
        d.onBackPressed();
        assertEquals(View.GONE, d.findViewById(R.id.detail_surface).getVisibility());
        assertFalse(d.isFinishing());
    }

    @Test
    @Config(qualifiers = TV)
    public void tvOpensDetailTogglesFavouriteAndMarksItOnReturn() throws Exception {
        TvSeriesOneActivity a = open(TvSeriesOneActivity.class, 2);
        GridView grid = a.findViewById(R.id.vod_chan_list);
        // Position 0 on TV is Quiet Town, 2002, and the TV opens TvSeriesM3uDetailActivity instead
        // of the mobile detail.
        click(grid, 0);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(7274, started.requestCode);
        assertEquals(TvSeriesM3uDetailActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("2002", started.intent.getStringExtra("series_stream_id"));

        TvSeriesM3uDetailActivity d = Robolectric.buildActivity(TvSeriesM3uDetailActivity.class, started.intent).setup().get();
        assertTrue(TestSupport.waitFor(() -> ((ListView) d.findViewById(R.id.detail_seasons)).getAdapter().getCount() == 1, 5000));
        TextView fav = d.findViewById(R.id.detail_fav);
        assertEquals("Add to Favourites", fav.getText().toString());
        fav.performClick();
        assertEquals("Added To Favorites.", ShadowToast.getTextOfLatestToast());
        assertEquals("Remove from Favourites", fav.getText().toString());

        // The list tile stays unmarked until a result arrives; even RESULT_CANCELED makes the list
        // reload favSeriesIdsList and show the mark.
        assertFalse(favMarkShown(grid, 0));
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(ChannelManager1.favSeriesIdsList.contains("2002"));
        assertTrue(favMarkShown(grid, 0));
    }

    // ---- job 5: favourites and history dialogs ---------------------------------------------

    @Test
    public void phoneLongClickAddsFavouriteAndDeletesFromHistory() throws Exception {
        new HistorySeriesDb(RuntimeEnvironment.getApplication()).insertCatData(series("2003", "Little Robots"), Constants.ServerName);
        TvSeriesMobileActivity a = open(TvSeriesMobileActivity.class, 2);
        GridView grid = a.findViewById(R.id.vod_chan_list);

        // Position 1 is Harbor Lights; confirming the dialog closes it, marks the tile and writes
        // the row to FavSeriesDb.
        longClick(grid, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to add Harbor Lights to Favourite?", ((TextView) dialog.findViewById(R.id.fav_text)).getText().toString());
        dialogButton(R.id.dialog_okay);
        assertEquals("Added To Favorites.", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertTrue(favMarkShown(grid, 1));
        assertTrue(new FavSeriesDb(a).checkAlreadyExist("2001", Constants.ServerName));

        // Position 1 of the category list is History, whose only series is Little Robots; deleting
        // it empties both the grid and the table.
        click((ListView) a.findViewById(R.id.cat_list), 1);
        longClick(grid, 0);
        assertEquals("Do you want to delete Little Robots from history?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.history_text)).getText().toString());
        dialogButton(R.id.dialog_yes);
        assertEquals(0, grid.getAdapter().getCount());
        assertTrue(new HistorySeriesDb(a).getHistoryChannelsData(Constants.ServerName).isEmpty());
    }

    @Test
    @Config(qualifiers = TV)
    public void tvFavouritesViewLongClickRemoves() throws Exception {
        new FavSeriesDb(RuntimeEnvironment.getApplication()).insertCatData(series("2001", "Harbor Lights"), Constants.ServerName);
        TvSeriesOneActivity a = open(TvSeriesOneActivity.class, 2);
        GridView grid = a.findViewById(R.id.vod_chan_list);
        click((ListView) a.findViewById(R.id.cat_list), 0);

        longClick(grid, 0);
        // The dialog's okay button is labelled Remove in Favourites, and a tile click made at this
        // point starts no activity.
        assertEquals("Remove", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_okay)).getText().toString());
        click(grid, 0);
        assertTrue(shadowOf(a).getNextStartedActivity() == null);
        dialogButton(R.id.dialog_okay);
        assertEquals(0, grid.getAdapter().getCount());
        // With the grid emptied, the counter reads 1 / 0: the position part does not drop to 0.
        assertEquals("1 / 0", text(a, R.id.channels_count));
        assertTrue(ChannelManager1.favSeriesIdsList.isEmpty());
    }

    // ---- job 6: search ---------------------------------------------------------------------

    @Test
    @Config(qualifiers = TV)
    public void tvSearchFromMenuAndBlueKey() throws Exception {
        TvSeriesOneActivity a = open(TvSeriesOneActivity.class, 2);
        key(a, KeyEvent.KEYCODE_MENU);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialogButton(R.id.search_ok_button);
        assertEquals("no text found to search", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.search_et)).setText("HARBOR");
        dialogButton(R.id.search_ok_button);
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("Harbor Lights"), rows((GridView) a.findViewById(R.id.vod_chan_list)));
        assertEquals("1 / 1", text(a, R.id.channels_count));

        // Constants.blueCode opens a new dialog, so it is compared by identity with the menu's
        // search dialog.
        key(a, Constants.blueCode);
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void phoneSearchFieldAndButton() throws Exception {
        TvSeriesMobileActivity a = open(TvSeriesMobileActivity.class, 2);
        View button = a.findViewById(R.id.movie_drama_search_button);
        button.performClick();
        assertEquals("no text found to search", ShadowToast.getTextOfLatestToast());
        // An empty search leaves the two loaded series in place.
        assertEquals(2, ((GridView) a.findViewById(R.id.vod_chan_list)).getAdapter().getCount());
        ((EditText) a.findViewById(R.id.search_et)).setText("town");
        button.performClick();
        // The lowercase town matches Quiet Town.
        assertEquals(Arrays.asList("Quiet Town"), rows((GridView) a.findViewById(R.id.vod_chan_list)));
    }

    // ---- rules -----------------------------------------------------------------------------

    @Test
    public void reopeningDoesNotRepeatCategories() throws Exception {
        open(TvSeriesMobileActivity.class, 2).finish();
        TvSeriesMobileActivity phone = open(TvSeriesMobileActivity.class, 2);
        // Four rows after reopening, on both the phone and the TV screen, so cached categories are
        // not added twice.
        assertEquals(4, ((ListView) phone.findViewById(R.id.cat_list)).getAdapter().getCount());
        open(TvSeriesOneActivity.class, 2).finish();
        TvSeriesOneActivity one = open(TvSeriesOneActivity.class, 2);
        assertEquals(4, ((ListView) one.findViewById(R.id.cat_list)).getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = TV)
    public void hiddenCategoryIsSkippedAndNextOneLoaded() throws Exception {
        // Drama is hidden through the seriesptable table under ServerName plus its name, so Kids
        // loads first with its one series.
        new PlayerCatDatabase(RuntimeEnvironment.getApplication()).insertCatData(Constants.ServerName + "Drama", "seriesptable");
        TvSeriesOneActivity a = open(TvSeriesOneActivity.class, 1);
        assertEquals(Arrays.asList("Favourites", "History", "Kids"), rows((ListView) a.findViewById(R.id.cat_list)));
        assertEquals(Arrays.asList("Little Robots"), rows((GridView) a.findViewById(R.id.vod_chan_list)));
    }

    @Test
    public void detailShowsOnlyTheOpenedSeriesSeasons() throws Exception {
        // Each detail screen gets its series through ChannelManager1 and the intent extra; the
        // second must list only Quiet Town's single season, not the two kept from Harbor Lights.
        ChannelManager1.setPlayerSeriesChannel(series("2001", "Harbor Lights"));
        ListView first = Robolectric.buildActivity(TvSeriesMobileDetailActivity.class,
                new Intent().putExtra("series_stream_id", "2001")).setup().get().findViewById(R.id.detail_seasons);
        assertTrue(TestSupport.waitFor(() -> first.getAdapter().getCount() == 2, 5000));
        ChannelManager1.setPlayerSeriesChannel(series("2002", "Quiet Town"));
        TvSeriesMobileDetailActivity d = Robolectric.buildActivity(TvSeriesMobileDetailActivity.class,
                new Intent().putExtra("series_stream_id", "2002")).setup().get();
        ListView seasons = d.findViewById(R.id.detail_seasons);
        // Waits for a Quiet Town episode so the seasons list has surely reloaded before it is
        // checked.
        assertTrue(TestSupport.waitFor(() -> rows((ListView) d.findViewById(R.id.detail_episodes)).contains("Quiet Town S01E01"), 5000));
        assertEquals(Arrays.asList("1"), rows(seasons));
    }

    @Test
    public void expiredAccountLeavesTheScreenEmpty() throws Exception {
        TestSupport.loggedInAs("expired", "expired");
        TvSeriesMobileActivity a = Robolectric.buildActivity(TvSeriesMobileActivity.class).setup().get();
        // Waits the full 1500 ms, then expects no adapters and no categories, so an expired
        // account loads nothing.
        TestSupport.waitFor(() -> false, 1500);
        assertTrue(((ListView) a.findViewById(R.id.cat_list)).getAdapter() == null);
        assertTrue(((GridView) a.findViewById(R.id.vod_chan_list)).getAdapter() == null);
        assertTrue(ChannelManager1.tvSeriesCategories.isEmpty());
    }
}
