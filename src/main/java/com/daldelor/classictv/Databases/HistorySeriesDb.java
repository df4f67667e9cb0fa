/*
 * Keeps a capped viewing history of TvSeriesChannels rows in one SQLite database, with a separate
 * table for each name the caller supplies. The methods that read or change rows first strip
 * punctuation from the name with correctTableString. They then create the table on demand through
 * createTableIfNotExist, and then open, use and close the database themselves. insertCatData
 * enforces the limit from Constants.historyLimit: once the table is full, it deletes by the first
 * row's series id before adding. Each helper closes the shared connection, so every method fetches
 * its own handle only after those helpers have run.
 */
package com.daldelor.classictv.Databases;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.daldelor.classictv.Constants;
import com.daldelor.classictv.Models.TvSeriesChannels;

import java.util.Vector;

public class HistorySeriesDb extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME ="HistorySeriesDb12123";
    private static final String TAG = "HistorySeriesDb";

    public HistorySeriesDb(Context context){
        super(context,DATABASE_NAME, null,DATABASE_VERSION);
    }



    /**
     * Column names are shared by createTable, the insert ContentValues and the cursor reads;
     * renaming one without the others breaks lookups such as getColumnIndex.
     */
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
     * onCreate is empty, so a version change leaves every existing history table and its rows in
     * place.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        onCreate(sqLiteDatabase);
    }



    //Create history table with the given name

    public void createTable(String tablename){
        // A plain CREATE TABLE without IF NOT EXISTS throws an SQLiteException if the table is
        // already there, so row methods reach it only through createTableIfNotExist. The name is
        // quoted here but not passed through correctTableString.
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        sqLiteDatabase.execSQL("CREATE TABLE "+quoteTableName(tablename)+"(" +
                KEY_ID+" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"+
                ", "+KEY_CH_NUMBER+" TEXT"+
                ", "+KEY_CH_NAME+" TEXT"+
                ", "+KEY_CH_ID+" TEXT"+
                ", "+KEY_CH_LOGO+" TEXT"+
                ","+KEY_CH_CAT_ID+" TEXT"+
                ", "+KEY_CH_RATING+" TEXT"+
                ","+KEY_CH_RELEASE_DATE+" TEXT"+
                ","+KEY_CH_TRAILER+" TEXT"+
                ","+KEY_CH_ADDED+" TEXT)");
        // Closing here also closes the helper's cached connection, so any handle obtained before
        // this call can no longer be used.
        sqLiteDatabase.close();
    }

    /**
     * Looks in sqlite_master for an exact match on the unquoted name, bound as a parameter.
     * createTableIfNotExist passes the already corrected name, so a table is found under its
     * corrected form, e.g. "ab" rather than "a-b".
     */
    public boolean isTableExist(String tableName) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{tableName});

        if(cursor!=null) {
            if(cursor.getCount()>0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }


    // When the history limit is reached, the oldest entry is removed first
    public void insertCatData(TvSeriesChannels tvSeriesChannels, String tablename) {
        // The name is normalised first, so "my-list_1.v2" and "mylist1v2" both address the table
        // "mylist1v2".
        tablename= correctTableString(tablename);
        // The table is created before the writable handle is fetched, because createTable closes
        // the connection.
        createTableIfNotExist(tablename);
        // Below the limit the row is simply appended. With a limit of 3 and 3 rows stored, the
        // else branch deletes every row whose chId equals the first returned row's chId, then
        // inserts, so the count drops to 2 or fewer and ends at 3 or fewer.
        if(getSeriesHistoryCount(tablename)< Constants.historyLimit){
            Log.d(TAG, "insertCatData: in if");
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_CH_NUMBER,tvSeriesChannels.getNum());
            contentValues.put(KEY_CH_NAME,tvSeriesChannels.getName());
            contentValues.put(KEY_CH_ID,tvSeriesChannels.getSeriesId());
            contentValues.put(KEY_CH_LOGO,tvSeriesChannels.getCover());
            contentValues.put(KEY_CH_CAT_ID,tvSeriesChannels.getCategoryId());
            contentValues.put(KEY_CH_RATING,tvSeriesChannels.getRating());
            contentValues.put(KEY_CH_RELEASE_DATE,tvSeriesChannels.getReleaseDate());
            contentValues.put(KEY_CH_TRAILER,tvSeriesChannels.getYoutubeTrailer());
            contentValues.put(KEY_CH_ADDED,tvSeriesChannels.getSeriesAdded());

            sqLiteDatabase.insert(quoteTableName(tablename),null,contentValues);
            sqLiteDatabase.close();
        }
        else {
            // deleteHistoryChannelWithId and getSeriesHistoryCount each close the connection,
            // which is why a fresh handle is taken just below.
            deleteHistoryChannelWithId(getFirstHistorySeriesId(tablename),tablename);
            Log.d(TAG, "insertCatData: "+getSeriesHistoryCount(tablename));
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_CH_NUMBER,tvSeriesChannels.getNum());
            contentValues.put(KEY_CH_NAME,tvSeriesChannels.getName());
            contentValues.put(KEY_CH_ID,tvSeriesChannels.getSeriesId());
            contentValues.put(KEY_CH_LOGO,tvSeriesChannels.getCover());
            contentValues.put(KEY_CH_CAT_ID,tvSeriesChannels.getCategoryId());
            contentValues.put(KEY_CH_RATING,tvSeriesChannels.getRating());
            contentValues.put(KEY_CH_RELEASE_DATE,tvSeriesChannels.getReleaseDate());
            contentValues.put(KEY_CH_TRAILER,tvSeriesChannels.getYoutubeTrailer());
            contentValues.put(KEY_CH_ADDED,tvSeriesChannels.getSeriesAdded());

            sqLiteDatabase.insert(quoteTableName(tablename),null,contentValues);
            sqLiteDatabase.close();
        }

    }


    @SuppressLint("Range")
    public Vector<TvSeriesChannels> getHistoryChannelsData(String tablename) {
        // Returns rows in the order the query yields them, one new TvSeriesChannels per row with
        // its public fields set directly; an empty or newly created table gives an empty Vector.
        tablename=correctTableString(tablename);
        createTableIfNotExist(tablename);
        Vector<TvSeriesChannels> historySeriesList = new Vector<>();

        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

        historySeriesList.clear();

        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM "+quoteTableName(tablename),new String[]{});
        if(cursor != null){
            if (cursor.moveToFirst()){
                do {
                    TvSeriesChannels tvSeriesChannels = new TvSeriesChannels();
                    tvSeriesChannels.num = cursor.getString(cursor.getColumnIndex(KEY_CH_NUMBER));
                    tvSeriesChannels.name = cursor.getString(cursor.getColumnIndex(KEY_CH_NAME));
                    tvSeriesChannels.seriesId = cursor.getString(cursor.getColumnIndex(KEY_CH_ID));
                    tvSeriesChannels.cover = cursor.getString(cursor.getColumnIndex(KEY_CH_LOGO));
                    tvSeriesChannels.categoryId = cursor.getString(cursor.getColumnIndex(KEY_CH_CAT_ID));
                    tvSeriesChannels.rating = cursor.getString(cursor.getColumnIndex(KEY_CH_RATING));
                    tvSeriesChannels.releaseDate = cursor.getString(cursor.getColumnIndex(KEY_CH_RELEASE_DATE));
                    tvSeriesChannels.youtubeTrailer = cursor.getString(cursor.getColumnIndex(KEY_CH_TRAILER));
                    tvSeriesChannels.seriesAdded = cursor.getString(cursor.getColumnIndex(KEY_CH_ADDED));

                    historySeriesList.add(tvSeriesChannels);
                }while (cursor.moveToNext());
            }
            cursor.close();
        }
        cursor.close();
        sqLiteDatabase.close();
        return historySeriesList;
    }

    @SuppressLint("Range")
    public boolean checkAlreadyExist(String streamId, String tablename) {
        // Scans every row, comparing chId with streamId using equals, and stops at the first
        // match; a table with no rows returns false.
        tablename=correctTableString(tablename);
        createTableIfNotExist(tablename);
          SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

          boolean exists = false;
          Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM "+quoteTableName(tablename),new String[]{});

        if(cursor!=null){
            if (cursor.moveToFirst()){
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_CH_ID));
                    if (id.equals(streamId)){
                        exists = true;
                        break;
                    }

                }while(cursor.moveToNext());
            }
            cursor.close();
        }
        cursor.close();
        sqLiteDatabase.close();

        return exists;
    }

    public void deleteHistoryChannel(TvSeriesChannels tvSeriesChannels, String tablename) {
        tablename=correctTableString(tablename);
        createTableIfNotExist(tablename);
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        // Removes every row whose chId equals the series id, so duplicate entries are deleted
        // together.
        sqLiteDatabase.delete(quoteTableName(tablename),KEY_CH_ID + "= ?", new String[]{tvSeriesChannels.getSeriesId()});
        sqLiteDatabase.close();
    }

    /**
     * Performs the same delete as deleteHistoryChannel but is keyed by a raw id; insertCatData
     * uses it to evict an entry when the table is full.
     */
    public void deleteHistoryChannelWithId(String streamId, String tablename) {
        Log.d(TAG, "deleteFavChannel: "+streamId);
            tablename=correctTableString(tablename);
            createTableIfNotExist(tablename);
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

            sqLiteDatabase.delete(quoteTableName(tablename),KEY_CH_ID + "= ?", new String[]{streamId});
            sqLiteDatabase.close();
    }

    public void truncateTable(String tablename) {
        tablename=correctTableString(tablename);
        createTableIfNotExist(tablename);
         SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        // Deletes all rows but keeps the table; because id is AUTOINCREMENT, new rows continue
        // from the highest id used before.
        sqLiteDatabase.execSQL("delete from "+quoteTableName(tablename));
        sqLiteDatabase.close();
    }

    /**
     * Runs isTableExist and then createTable as two separate steps, each opening and closing the
     * connection on its own.
     */
    private void createTableIfNotExist(String tablename) {
        if (!isTableExist(tablename )){
            createTable(tablename);
        }
    }

    // Strips characters that are not allowed in a table name
    private String correctTableString(String tableName) {
        // Removes each of - , . : / + and _ anywhere in the name, e.g. "news+kids_2" becomes
        // "newskids2"; applying it twice gives the same result.
        return tableName.replaceAll("[-,.:/+_]", "");
    }

    private static String quoteTableName(String tableName) {
        // Wraps the name in double quotes and doubles any inner quote, so a"b becomes "a""b" and
        // is parsed as a single identifier.
        return "\"" + tableName.replace("\"", "\"\"") + "\"";
    }

    private long getSeriesHistoryCount(String tablename) {
        tablename = correctTableString(tablename);
        createTableIfNotExist(tablename);
        SQLiteDatabase db = this.getReadableDatabase();
         // queryNumEntries counts the rows of the quoted table. Correcting a name that was already
         // corrected leaves it unchanged, so the repeated call above is harmless.
         long count = DatabaseUtils.queryNumEntries(db,quoteTableName(tablename));
        Log.d(TAG, "getSeriesHistoryCount: "+count);
        db.close();
        return count;
    }

    @SuppressLint("Range")
    public String getFirstHistorySeriesId(String tablename) {

        tablename=correctTableString(tablename);
        createTableIfNotExist(tablename);
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        // Only the chId of the first row the query returns is read, and the loop breaks right
        // after it; with no rows, s keeps its initial value.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM "+quoteTableName(tablename),new String[]{});
        String s = "";
        if(cursor != null){
            if (cursor.moveToFirst()){
                do {
                    s = cursor.getString(cursor.getColumnIndex(KEY_CH_ID));
                    break;
                }while (cursor.moveToNext());
            }
            cursor.close();
        }
        cursor.close();
        sqLiteDatabase.close();
        return s;
    }
}
