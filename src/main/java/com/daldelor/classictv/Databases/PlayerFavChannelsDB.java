/*
 * Keeps favourite live channels as LiveChannels rows, with one table per caller-supplied name
 * inside a single SQLite database. Each method that reads or changes rows normalises the name with
 * correctTableString and creates the table on demand. It then fetches its own connection, because
 * createTable closes the helper's shared connection. Channels are keyed by their stream id in
 * chId. Inserts have no size limit and no duplicate check, so a channel added twice is stored
 * twice; checkAlreadyExist tests for a stream id separately.
 */
package com.daldelor.classictv.Databases;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daldelor.classictv.Models.LiveChannels;

import java.util.Vector;

public class PlayerFavChannelsDB extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME ="playerfavtvchannelsdb2100";
    private static final String TAG = "PlayerFavChannelsDB";

    public PlayerFavChannelsDB(Context context){
        super(context, DATABASE_NAME,null, DATABASE_VERSION);
    }

    private static final String KEY_ID = "id";
    private static final String KEY_CH_NUMBER = "chNumber";
    private static final String KEY_CH_NAME = "chName";
    private static final String KEY_CH_ID = "chId";
    private static final String KEY_CH_LOGO = "chLogo";
    private static final String KEY_CH_CAT_ID = "chCategoryId";
    public static String TRUE_STRING="true";
    public static String FALSE_STRING="false";

    // Tables are created on demand per table name, see createTableIfNotExist
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // Calls the empty onCreate, so a version change leaves existing tables and rows untouched.
        onCreate(sqLiteDatabase);
    }



    //Create favourite channels table with the given name

    public void createTable(String tablename){
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        // A plain CREATE TABLE throws if the table already exists, and createTableIfNotExist
        // guards against that; the name here is quoted but not corrected.
        sqLiteDatabase.execSQL("CREATE TABLE " + quoteTableName(tablename) + "(" +
                KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" +
                ", " + KEY_CH_ID + " TEXT" +
                ", " + KEY_CH_NUMBER + " TEXT" +
                ", " + KEY_CH_NAME + " TEXT" +
                ", " + KEY_CH_LOGO + " TEXT" +
                "," + KEY_CH_CAT_ID + " TEXT)");
        sqLiteDatabase.close();
    }

    public boolean isTableExist(String tableName) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Matches sqlite_master exactly on the unquoted name; createTableIfNotExist passes the
        // corrected name, so "sports-hd" is found as "sportshd".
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


    public void insertCatData(LiveChannels liveChannels,String tablename) {
        tablename = correctTableString(tablename);
        // The table is created before getWritableDatabase is called, since createTable would close
        // a handle obtained earlier.
        createTableIfNotExist(tablename);
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_CH_NUMBER,liveChannels.getNum());
        contentValues.put(KEY_CH_NAME,liveChannels.getName());
        contentValues.put(KEY_CH_ID,liveChannels.getStreamId());
        contentValues.put(KEY_CH_LOGO,liveChannels.getStreamIcon());
        contentValues.put(KEY_CH_CAT_ID,liveChannels.getCategoryId());

        // The row is appended unconditionally; a stream id already present produces a second row,
        // which deleteFavChannel would remove along with the first.
        sqLiteDatabase.insert(quoteTableName(tablename),null,contentValues);
        sqLiteDatabase.close();

    }



    @SuppressLint("Range")
    public Vector<LiveChannels> getFavChannelsData(String tablename) {
        tablename = correctTableString(tablename);
        createTableIfNotExist(tablename);
        Vector<LiveChannels> favChannelsList = new Vector<>();

        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

        favChannelsList.clear();

        // Each row becomes a new LiveChannels with its public fields set from the columns; rows
        // come back in query order, and an empty table gives an empty Vector.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM "+quoteTableName(tablename),new String[]{});
        if(cursor != null){
            if (cursor.moveToFirst()){
                do {
                    LiveChannels liveChannels = new LiveChannels();
                    liveChannels.num = cursor.getString(cursor.getColumnIndex(KEY_CH_NUMBER));
                    liveChannels.name = cursor.getString(cursor.getColumnIndex(KEY_CH_NAME));
                    liveChannels.streamId = cursor.getString(cursor.getColumnIndex(KEY_CH_ID));
                    liveChannels.streamIcon = cursor.getString(cursor.getColumnIndex(KEY_CH_LOGO));
                    liveChannels.categoryId = cursor.getString(cursor.getColumnIndex(KEY_CH_CAT_ID));
                    favChannelsList.add(liveChannels);
                }while (cursor.moveToNext());
            }
            cursor.close();
        }
        cursor.close();
        sqLiteDatabase.close();
        return favChannelsList;
    }


    // get list of fav channels id
    @SuppressLint("Range")
    public Vector<Integer> getFavChannelsIdList(String tablename) {
        tablename = correctTableString(tablename);
        createTableIfNotExist(tablename);
        Vector<Integer> favChannelsIdList = new Vector<>();

        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

        favChannelsIdList.clear();

        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM "+quoteTableName(tablename),new String[]{});
        if(cursor != null){
            if (cursor.moveToFirst()){
                do {

                    // chId is a TEXT column read with getInt, so SQLite converts it: "1234" gives
                    // 1234, while text with no leading digits gives 0.
                    favChannelsIdList.add(cursor.getInt(cursor.getColumnIndex(KEY_CH_ID)));
                }while (cursor.moveToNext());
            }
            cursor.close();
        }
        cursor.close();
        sqLiteDatabase.close();
        return favChannelsIdList;
    }


    @SuppressLint("Range")
    public boolean checkAlreadyExist(String streamId, String tablename) {
        tablename=correctTableString(tablename);
        createTableIfNotExist(tablename);
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

        boolean exists = false;
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM "+quoteTableName(tablename),new String[]{});

        if(cursor!=null){
            if (cursor.moveToFirst()){
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_CH_ID));
                    // Rows whose chId is null are skipped by the null check; the scan stops at the
                    // first equal id, and an empty table returns false.
                    if (id != null && id.equals(streamId)){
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

    public void deleteFavChannel(LiveChannels liveChannels, String tablename) {
        tablename=correctTableString(tablename);
        createTableIfNotExist(tablename);
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        // Deletes every row whose chId equals the channel's stream id in text form, so duplicate
        // entries are removed together.
        sqLiteDatabase.delete(quoteTableName(tablename),KEY_CH_ID + "= ?", new String[]{String.valueOf(liveChannels.getStreamId())});
        sqLiteDatabase.close();
    }

    public void truncateTable(String tablename) {
        tablename=correctTableString(tablename);
        createTableIfNotExist(tablename);
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        // Clears all rows but keeps the table, so later reads return an empty Vector without
        // recreating it.
        sqLiteDatabase.execSQL("delete from "+quoteTableName(tablename));
        sqLiteDatabase.close();
    }

    private void createTableIfNotExist(String tablename) {
        // The existence check and the creation are two steps, each opening and closing the
        // connection on its own.
        if (!isTableExist(tablename )){
            createTable(tablename);
        }
    }

    // Strips characters that are not allowed in a table name
    private String correctTableString(String tableName) {
        // Removes each of - , . : / + and _ anywhere, e.g. "uk:sports-1" becomes "uksports1";
        // names that differ only in these characters share one table.
        return tableName.replaceAll("[-,.:/+_]", "");
    }

    private static String quoteTableName(String tableName) {
        // Wraps the name in double quotes and doubles any inner quote, so a"b becomes "a""b" and
        // is parsed as one identifier.
        return "\"" + tableName.replace("\"", "\"\"") + "\"";
    }
}
