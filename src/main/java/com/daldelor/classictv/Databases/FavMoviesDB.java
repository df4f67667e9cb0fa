/*
 * Stores favourite movies in SQLite, in one table per name the caller gives. Each public method
 * first passes that name through createTableIfNotExist, which strips some punctuation, creates the
 * table when missing and returns the stripped name. The method then opens its own database handle
 * and closes it before returning. Rows are matched by the stream id column, so insert, lookup and
 * delete all work on that id.
 */
package com.daldelor.classictv.Databases;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daldelor.classictv.Models.MovieChannels;

import java.util.Vector;

/**
 * Keeps favourite movies, one table per server name in a single file, like PlayerFavChannelsDB.
 * Tables are made on first use, and there is no row limit.
 */
public class FavMoviesDB extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "playerfavmoviesdb";

    private static final String KEY_ID = "id";
    private static final String KEY_CH_NUMBER = "chNumber";
    private static final String KEY_CH_NAME = "chName";
    private static final String KEY_CH_ID = "chId";
    private static final String KEY_CH_LOGO = "chLogo";
    private static final String KEY_CH_CAT_ID = "chCategoryId";
    private static final String KEY_CH_ADDED = "chAdded";

    public FavMoviesDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Tables are created on demand per server, see createTableIfNotExist
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
    }

    /**
     * onCreate does nothing, so a higher DATABASE_VERSION leaves the existing tables and their
     * columns unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        onCreate(sqLiteDatabase);
    }

    /**
     * Adds a row without looking for the id first. Adding the same stream id twice leaves two
     * rows, and deleteFavMovie later removes both.
     */
    public void insertCatData(MovieChannels movieChannels, String tablename) {
        tablename = createTableIfNotExist(tablename);
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_CH_NUMBER, movieChannels.getNum());
        contentValues.put(KEY_CH_NAME, movieChannels.getName());
        contentValues.put(KEY_CH_ID, movieChannels.getStreamId());
        contentValues.put(KEY_CH_LOGO, movieChannels.getStreamIcon());
        contentValues.put(KEY_CH_CAT_ID, movieChannels.getCategoryId());
        contentValues.put(KEY_CH_ADDED, movieChannels.getMovieAdded());
        sqLiteDatabase.insert(quoteTableName(tablename), null, contentValues);
        sqLiteDatabase.close();
    }

    @SuppressLint("Range")
    public Vector<MovieChannels> getFavMoviesData(String tablename) {
        tablename = createTableIfNotExist(tablename);
        Vector<MovieChannels> movieList = new Vector<>();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        // The query has no ORDER BY, so the row order is not fixed by this query.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + quoteTableName(tablename), new String[]{});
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
     * True when at least one row holds this stream id. A null streamId makes rawQuery throw, since
     * SQLite bind arguments may not be null.
     */
    public boolean checkAlreadyExist(String streamId, String tablename) {
        tablename = createTableIfNotExist(tablename);
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT " + KEY_CH_ID + " FROM " + quoteTableName(tablename) + " WHERE " + KEY_CH_ID + " = ?", new String[]{streamId});
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        sqLiteDatabase.close();
        return exists;
    }

    public void deleteFavMovie(MovieChannels movieChannels, String tablename) {
        tablename = createTableIfNotExist(tablename);
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        sqLiteDatabase.delete(quoteTableName(tablename), KEY_CH_ID + "= ?", new String[]{movieChannels.getStreamId()});
        sqLiteDatabase.close();
    }

    /** Strips the server name to a table name, creates the table if missing and returns the name. */
    private String createTableIfNotExist(String tablename) {
        // Only the characters - , . : / + and _ are removed. For example, a.b-c_d becomes abcd,
        // while spaces and any other characters stay in the name for quoteTableName to handle.
        tablename = tablename.replaceAll("[-,.:/+_]", "");
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        // id is AUTOINCREMENT, so each new row gets a higher id than any before it; the other
        // columns are all TEXT.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + quoteTableName(tablename) + "(" +
                KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" +
                ", " + KEY_CH_NUMBER + " TEXT" +
                ", " + KEY_CH_NAME + " TEXT" +
                ", " + KEY_CH_ID + " TEXT" +
                ", " + KEY_CH_LOGO + " TEXT" +
                ", " + KEY_CH_CAT_ID + " TEXT" +
                ", " + KEY_CH_ADDED + " TEXT)");
        // The handle is closed here, so callers fetch a fresh one from getWritableDatabase or
        // getReadableDatabase afterwards.
        sqLiteDatabase.close();
        return tablename;
    }

    /**
     * Wraps the name in double quotes and doubles any quote inside it, so my"tv becomes "my""tv"
     * and is read as one identifier.
     */
    private static String quoteTableName(String tableName) {
        return "\"" + tableName.replace("\"", "\"\"") + "\"";
    }
}
