/*
 * Robolectric checks of the app's SQLite helpers against real database files in the test context.
 * The favourites helper keeps one table per server, named from the server address; history keeps a
 * capped series list per server; the category helper stores hidden categories per table; the
 * player helper stores and removes a movie's saved position. tables lists the user tables of a
 * database file straight from sqlite_master, so the tests see the names the helpers really
 * created.
 */
package com.daldelor.classictv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.daldelor.classictv.Databases.HistorySeriesDb;
import com.daldelor.classictv.Databases.NewPlayerDB;
import com.daldelor.classictv.Databases.PlayerCatDatabase;
import com.daldelor.classictv.Databases.PlayerFavChannelsDB;
import com.daldelor.classictv.Models.LiveChannels;
import com.daldelor.classictv.Models.TvSeriesChannels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabasesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static LiveChannels channel(String id, String name) {
        LiveChannels c = new LiveChannels();
        c.streamId = id;
        c.name = name;
        c.num = "1";
        c.categoryId = "2";
        return c;
    }

    private static TvSeriesChannels series(String id) {
        TvSeriesChannels s = new TvSeriesChannels();
        s.seriesId = id;
        s.name = "Series " + id;
        return s;
    }

    private List<String> tables(String databaseName) {
        // Read-only, so listing tables cannot change the file under test.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(databaseName).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        List<String> names = new ArrayList<>();
        // Skips SQLite's internal tables and Android's metadata table so only the helper's own
        // tables remain.
        Cursor c = db.rawQuery("select name from sqlite_master where type='table' and name not like 'sqlite%' and name != 'android_metadata'", null);
        while (c.moveToNext()) names.add(c.getString(0));
        c.close();
        db.close();
        return names;
    }

    @Test
    public void favouritesKeepOneQuotedTablePerStrippedServerName() {
        PlayerFavChannelsDB db = new PlayerFavChannelsDB(context);
        // Holds separators, an underscore, a plus and a double quote, to show which characters
        // survive in the table name.
        String server = "http://1.2.3.4:80/my\"panel_x+";
        db.insertCatData(channel("101", "News"), server);
        db.insertCatData(channel("102", "Sports"), "http://other:80/");

        // ':', '/', '.', '_' and '+' are dropped while the quote stays, so the name must be quoted
        // in SQL; the second server adds its own table.
        assertEquals(List.of("http123480my\"panelx", "httpother80"), tables("playerfavtvchannelsdb2100"));
        assertTrue(db.checkAlreadyExist("101", server));
        // Each server's favourites are separate: 102 lives only in the other server's table.
        assertFalse(db.checkAlreadyExist("102", server));
        assertEquals(1, db.getFavChannelsData(server).size());
        assertEquals(Integer.valueOf(101), db.getFavChannelsIdList(server).get(0));

        db.deleteFavChannel(channel("101", "News"), server);
        // A channel with a null id is accepted without throwing and adds no row for 101.
        db.insertCatData(channel(null, "No id"), server);
        assertFalse(db.checkAlreadyExist("101", server));
        assertTrue(db.checkAlreadyExist("102", "http://other:80/"));
    }

    @Test
    public void historyIsCappedAndDropsTheOldestFirst() {
        HistorySeriesDb db = new HistorySeriesDb(context);
        int limit = Constants.historyLimit;
        // Inserts historyLimit + 1 rows, s0 to s(limit), one more than the cap.
        for (int i = 0; i <= limit; i++) {
            db.insertCatData(series("s" + i), "server");
        }
        List<TvSeriesChannels> rows = db.getHistoryChannelsData("server");
        assertEquals(limit, rows.size());
        assertFalse(db.checkAlreadyExist("s0", "server"));
        // After dropping s0, the oldest remaining row is s1 and the newest sits last.
        assertEquals("s1", db.getFirstHistorySeriesId("server"));
        assertEquals("s" + limit, rows.get(limit - 1).getSeriesId());
    }

    @Test
    public void hiddenCategoriesAreKeptPerTable() {
        PlayerCatDatabase db = new PlayerCatDatabase(context);
        db.insertCatData("srvNews", PlayerCatDatabase.TABLE_CAT);
        db.insertCatData("srvAction", PlayerCatDatabase.TABLE_MOVIE_CAT);
        assertEquals(List.of("srvNews"), db.getCategoryData(PlayerCatDatabase.TABLE_CAT));
        assertTrue(db.getCategoryData(PlayerCatDatabase.TABLE_SER_CAT).isEmpty());
        db.deleteCategory("srvNews", PlayerCatDatabase.TABLE_CAT);
        assertTrue(db.getCategoryData(PlayerCatDatabase.TABLE_CAT).isEmpty());
        assertEquals(List.of("srvAction"), db.getCategoryData(PlayerCatDatabase.TABLE_MOVIE_CAT));
    }

    @Test
    public void playerPositionIsAddedUpdatedReadAndRemoved() {
        NewPlayerDB db = new NewPlayerDB(context);
        // An unknown movie reads as "60000" rather than null; the same value comes back after
        // removal.
        assertEquals("60000", db.getMovieTime("movie"));
        db.addMovie("movie", "1000", "9000");
        db.updateMovie("movie", "4000");
        assertEquals("4000", db.getMovieTime("movie"));
        assertEquals("9000", db.getMovieTotalTime("movie"));
        assertEquals(List.of("movie"), db.checkExist());
        db.removeMovie("movie");
        assertEquals("60000", db.getMovieTime("movie"));
    }
}
