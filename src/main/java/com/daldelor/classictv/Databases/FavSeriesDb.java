/*
 * Stores favourite series in SQLite, one table per name, with rating, release date, trailer and
 * added columns on top of those the movie favourites keep. Every public method first cleans the
 * name with correctTableString, then calls createTableIfNotExist with the cleaned name, and only
 * then opens its own handle. The two helpers must run in that order, since createTableIfNotExist
 * uses the name exactly as given. Rows are found and deleted by the series id column.
 */
package com.daldelor.classictv.Databases;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daldelor.classictv.Models.TvSeriesChannels;

import java.util.Vector;

/**
 * Keeps favourite series, one table per server name in a single file. Tables are made on first
 * use, and there is no row limit.
 */
public class FavSeriesDb extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "FavSeriesDb";

    public FavSeriesDb(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    private static final String KEY_ID = "id";
    private static final String KEY_CH_NUMBER = "chNumber";
    private static final String KEY_CH_NAME = "chName";
    private static final String KEY_CH_ID = "chId";
    private static final String KEY_CH_LOGO = "chLogo";
    private static final String KEY_CH_CAT_ID = "chCategoryId";
    private static final String KEY_CH_RATING = "chRating";
    private static final String KEY_CH_RELEASE_DATE = "chReleaseDate";
    private static final String KEY_CH_TRAILER = "chTrailer";
    private static final String KEY_CH_ADDED = "chAdded";

    // Tables are created on demand per table name, see createTableIfNotExist
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
    }

    /**
     * onCreate is empty, so raising DATABASE_VERSION changes no table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        onCreate(sqLiteDatabase);
    }

    /**
     * Inserts without a prior lookup. A second insert of the same series id adds another row, and
     * deleteFavSeries later removes every row with that id.
     */
    public void insertCatData(TvSeriesChannels tvSeriesChannels, String tablename) {
        tablename = correctTableString(tablename);
        createTableIfNotExist(tablename);
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_CH_NUMBER, tvSeriesChannels.getNum());
        contentValues.put(KEY_CH_NAME, tvSeriesChannels.getName());
        contentValues.put(KEY_CH_ID, tvSeriesChannels.getSeriesId());
        contentValues.put(KEY_CH_LOGO, tvSeriesChannels.getCover());
        contentValues.put(KEY_CH_CAT_ID, tvSeriesChannels.getCategoryId());
        contentValues.put(KEY_CH_RATING, tvSeriesChannels.getRating());
        contentValues.put(KEY_CH_RELEASE_DATE, tvSeriesChannels.getReleaseDate());
        contentValues.put(KEY_CH_TRAILER, tvSeriesChannels.getYoutubeTrailer());
        contentValues.put(KEY_CH_ADDED, tvSeriesChannels.getSeriesAdded());
        sqLiteDatabase.insert(quoteTableName(tablename), null, contentValues);
        sqLiteDatabase.close();
    }

    @SuppressLint("Range")
    public Vector<TvSeriesChannels> getFavSeriesData(String tablename) {
        tablename = correctTableString(tablename);
        createTableIfNotExist(tablename);
        Vector<TvSeriesChannels> list = new Vector<>();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        // There is no ORDER BY, so the order of the returned list is not fixed by this query.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + quoteTableName(tablename), new String[]{});
        while (cursor.moveToNext()) {
            TvSeriesChannels channels = new TvSeriesChannels();
            channels.num = cursor.getString(cursor.getColumnIndex(KEY_CH_NUMBER));
            channels.name = cursor.getString(cursor.getColumnIndex(KEY_CH_NAME));
            channels.seriesId = cursor.getString(cursor.getColumnIndex(KEY_CH_ID));
            channels.cover = cursor.getString(cursor.getColumnIndex(KEY_CH_LOGO));
            channels.categoryId = cursor.getString(cursor.getColumnIndex(KEY_CH_CAT_ID));
            channels.rating = cursor.getString(cursor.getColumnIndex(KEY_CH_RATING));
            channels.releaseDate = cursor.getString(cursor.getColumnIndex(KEY_CH_RELEASE_DATE));
            channels.youtubeTrailer = cursor.getString(cursor.getColumnIndex(KEY_CH_TRAILER));
            channels.seriesAdded = cursor.getString(cursor.getColumnIndex(KEY_CH_ADDED));
            list.add(channels);
        }
        cursor.close();
        sqLiteDatabase.close();
        return list;
    }

    /**
     * True if any row holds the id. String.valueOf turns a null seriesId into the text null, so
     * the lookup searches for that text instead of throwing.
     */
    public boolean checkAlreadyExist(String seriesId, String tablename) {
        tablename = correctTableString(tablename);
        createTableIfNotExist(tablename);
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT " + KEY_CH_ID + " FROM " + quoteTableName(tablename)
                + " WHERE " + KEY_CH_ID + " = ?", new String[]{String.valueOf(seriesId)});
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        sqLiteDatabase.close();
        return exists;
    }

    public void deleteFavSeries(TvSeriesChannels tvSeriesChannels, String tablename) {
        tablename = correctTableString(tablename);
        createTableIfNotExist(tablename);
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        // Deletes every row whose id matches, duplicates included.
        sqLiteDatabase.delete(quoteTableName(tablename), KEY_CH_ID + "= ?", new String[]{tvSeriesChannels.getSeriesId()});
        sqLiteDatabase.close();
    }

    /**
     * Uses the name exactly as passed, so it expects the output of correctTableString. The handle
     * it opens is closed before it returns, and callers open a fresh one afterwards.
     */
    private void createTableIfNotExist(String tablename) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        // AUTOINCREMENT ids keep growing and are never reused. All data columns are TEXT,
        // including rating and release date.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + quoteTableName(tablename) + "(" +
                KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + KEY_CH_NUMBER + " TEXT, " +
                KEY_CH_NAME + " TEXT, " + KEY_CH_ID + " TEXT, " + KEY_CH_LOGO + " TEXT, " +
                KEY_CH_CAT_ID + " TEXT, " + KEY_CH_RATING + " TEXT, " + KEY_CH_RELEASE_DATE + " TEXT, " +
                KEY_CH_TRAILER + " TEXT, " + KEY_CH_ADDED + " TEXT)");
        sqLiteDatabase.close();
    }

    // Strips characters that are not allowed in a table name, like the other databases
    private String correctTableString(String tableName) {
        // Removes only - , . : / + and _. For example, a.b-c_d gives abcd, and any other
        // characters stay for quoteTableName to handle.
        return tableName.replaceAll("[-,.:/+_]", "");
    }

    /**
     * Double quotes around the name, with inner quotes doubled, make SQLite read it as one
     * identifier, so my"tv becomes "my""tv".
     */
    private static String quoteTableName(String tableName) {
        return "\"" + tableName.replace("\"", "\"\"") + "\"";
    }
}
