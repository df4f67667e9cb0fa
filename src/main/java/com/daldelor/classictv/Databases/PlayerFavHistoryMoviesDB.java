/*
 * Records watched movies in SQLite, in one table per name the caller gives, with the same columns
 * as the movie favourites. Each public method first runs the name through createTableIfNotExist,
 * which strips some punctuation, creates the table when missing and returns the stripped name. The
 * method then opens a handle of its own and closes it at the end. insertCatData caps the table by
 * removing the row with the smallest id, and getHistoryChannelsData reads rows by ascending id.
 */
package com.daldelor.classictv.Databases;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daldelor.classictv.Constants;
import com.daldelor.classictv.Models.MovieChannels;

import java.util.Vector;

/**
 * Keeps the watched movies, one table per server name in a single file, like HistorySeriesDb.
 * Rows come back oldest first; each table holds at most Constants.historyLimit rows.
 */
public class PlayerFavHistoryMoviesDB extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "playerhistorymoviesdb";

    private static final String KEY_ID = "id";
    private static final String KEY_CH_NUMBER = "chNumber";
    private static final String KEY_CH_NAME = "chName";
    private static final String KEY_CH_ID = "chId";
    private static final String KEY_CH_LOGO = "chLogo";
    private static final String KEY_CH_CAT_ID = "chCategoryId";
    private static final String KEY_CH_ADDED = "chAdded";

    public PlayerFavHistoryMoviesDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Tables are created on demand per server, see createTableIfNotExist
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
    }

    /**
     * onCreate is empty, so a higher DATABASE_VERSION leaves the tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        onCreate(sqLiteDatabase);
    }

    /** At the limit the oldest row goes first, so the table stays at Constants.historyLimit. */
    public void insertCatData(MovieChannels movieChannels, String tablename) {
        tablename = createTableIfNotExist(tablename);
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        String table = quoteTableName(tablename);
        // queryNumEntries builds its count query from the table string, so the quoted name works
        // here. With historyLimit 20 and 20 rows, one row is deleted and one added, leaving 20.
        // Each insert removes at most one row, so a table already above the limit keeps its size
        // rather than shrinking.
        if (DatabaseUtils.queryNumEntries(sqLiteDatabase, table) >= Constants.historyLimit) {
            // Ids come from AUTOINCREMENT and only grow, so the smallest id is the oldest row
            // still kept.
            sqLiteDatabase.execSQL("DELETE FROM " + table + " WHERE " + KEY_ID + " = (SELECT MIN(" + KEY_ID + ") FROM " + table + ")");
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_CH_NUMBER, movieChannels.getNum());
        contentValues.put(KEY_CH_NAME, movieChannels.getName());
        contentValues.put(KEY_CH_ID, movieChannels.getStreamId());
        contentValues.put(KEY_CH_LOGO, movieChannels.getStreamIcon());
        contentValues.put(KEY_CH_CAT_ID, movieChannels.getCategoryId());
        contentValues.put(KEY_CH_ADDED, movieChannels.getMovieAdded());
        sqLiteDatabase.insert(table, null, contentValues);
        sqLiteDatabase.close();
    }

    @SuppressLint("Range")
    public Vector<MovieChannels> getHistoryChannelsData(String tablename) {
        tablename = createTableIfNotExist(tablename);
        Vector<MovieChannels> movieList = new Vector<>();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        // Ordering by id returns rows in insertion order, with the oldest first and the newest
        // last.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + quoteTableName(tablename) + " ORDER BY " + KEY_ID, new String[]{});
        while (cursor.moveToNext()) {
            MovieChannels movieChannels = new MovieChannels();
            movieChannels.num = cursor.getString(cursor.getColumnIndex(KEY_CH_NUMBER));
            movieChannels.name = cursor.getString(cursor.getColumnIndex(KEY_CH_NAME));
            movieChannels.streamId = cursor.getString(cursor.getColumnIndex(KEY_CH_ID));
            movieChannels.streamIcon = cursor.getString(cursor.getColumnIndex(KEY_CH_LOGO));
            movieChannels.categoryId = cursor.getString(cursor.getColumnIndex(KEY_CH_CAT_ID));
            movieChannels.movieAdded = cursor.getString(cursor.getColumnIndex(KEY_CH_ADDED));
            movieList.add(movieChannels);
        }
        cursor.close();
        sqLiteDatabase.close();
        return movieList;
    }

    /**
     * Removes every row with this stream id, so a movie recorded several times disappears from the
     * history at once.
     */
    public void deleteHistoryChannel(MovieChannels movieChannels, String tablename) {
        tablename = createTableIfNotExist(tablename);
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        sqLiteDatabase.delete(quoteTableName(tablename), KEY_CH_ID + "= ?", new String[]{movieChannels.getStreamId()});
        sqLiteDatabase.close();
    }

    /** Strips the server name to a table name, creates the table if missing and returns the name. */
    private String createTableIfNotExist(String tablename) {
        // Only - , . : / + and _ are stripped: a.b-c_d becomes abcd, and other characters stay.
        tablename = tablename.replaceAll("[-,.:/+_]", "");
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + quoteTableName(tablename) + "(" +
                KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" +
                ", " + KEY_CH_NUMBER + " TEXT" +
                ", " + KEY_CH_NAME + " TEXT" +
                ", " + KEY_CH_ID + " TEXT" +
                ", " + KEY_CH_LOGO + " TEXT" +
                ", " + KEY_CH_CAT_ID + " TEXT" +
                ", " + KEY_CH_ADDED + " TEXT)");
        // The handle is closed here, so the caller opens a fresh one afterwards.
        sqLiteDatabase.close();
        return tablename;
    }

    /**
     * Wraps the name in double quotes and doubles inner ones, so my"tv becomes "my""tv" and stays
     * one identifier.
     */
    private static String quoteTableName(String tableName) {
        return "\"" + tableName.replace("\"", "\"\"") + "\"";
    }
}
