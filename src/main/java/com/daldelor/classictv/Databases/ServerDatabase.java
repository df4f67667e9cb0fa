/*
 * Stores the saved portal servers in a single SQLite table, one row per server id. A caller first
 * calls createInstance once, and getInstance then hands back that same helper. New servers take
 * their id from getServerIdPlease and are written by updateStalkerServer, which also overwrites an
 * existing row that has the same id. getServers reads every row back into Server objects in id
 * order. Each method opens its own database handle and closes it before returning.
 */
package com.daldelor.classictv.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daldelor.classictv.Models.Server;

import java.util.Vector;

/** The saved portal servers, one row a server. */
public class ServerDatabase extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "serverdatabase";
    private static final String TABLE_SERVERS = "servers";

    /**
     * Set only by createInstance, so getInstance returns null until createInstance has run.
     */
    private static ServerDatabase instance;

    private ServerDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Each call builds a fresh helper and replaces the shared one, so a later call swaps the
     * instance that getInstance returns.
     */
    public static ServerDatabase createInstance(Context context) {
        instance = new ServerDatabase(context);
        return instance;
    }

    public static ServerDatabase getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_SERVERS + " (id INTEGER PRIMARY KEY, host TEXT, name TEXT, mac TEXT,"
                + " username TEXT, password TEXT, type INTEGER, isactive INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The id a new server gets: one past the highest saved. */
    public int getServerIdPlease() {
        SQLiteDatabase db = getReadableDatabase();
        // IFNULL turns the MAX of an empty table into 0, so the first server gets id 1. If the
        // highest saved id is 7, the next one is 8.
        Cursor cursor = db.rawQuery("SELECT IFNULL(MAX(id), 0) + 1 FROM " + TABLE_SERVERS, null);
        // The aggregate query always yields exactly one row, so moveToFirst always lands on a
        // result.
        cursor.moveToFirst();
        int id = cursor.getInt(0);
        cursor.close();
        db.close();
        return id;
    }

    /** Saves the server under its id, replacing what that id held. */
    public void updateStalkerServer(int id, String host, String name, String mac, String username, String password, int type, int isActive) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("host", host);
        values.put("name", name);
        values.put("mac", mac);
        values.put("username", username);
        values.put("password", password);
        values.put("type", type);
        values.put("isactive", isActive);
        SQLiteDatabase db = getWritableDatabase();
        // Because id is the primary key, CONFLICT_REPLACE drops the old row with this id and
        // inserts the new values. Calling this with an id that is not yet saved simply adds the
        // server.
        db.insertWithOnConflict(TABLE_SERVERS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    /**
     * Returns the servers in ascending id order, or an empty Vector when nothing is saved.
     */
    public Vector<Server> getServers() {
        Vector<Server> servers = new Vector<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_SERVERS, null, null, null, null, null, "id");
        while (cursor.moveToNext()) {
            Server s = new Server();
            s.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
            s.host = cursor.getString(cursor.getColumnIndexOrThrow("host"));
            s.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            s.mac = cursor.getString(cursor.getColumnIndexOrThrow("mac"));
            s.username = cursor.getString(cursor.getColumnIndexOrThrow("username"));
            s.password = cursor.getString(cursor.getColumnIndexOrThrow("password"));
            s.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
            // The isactive column is copied as a raw integer, and Server.isActive treats only the
            // value 1 as active.
            s.active = cursor.getInt(cursor.getColumnIndexOrThrow("isactive"));
            servers.add(s);
        }
        cursor.close();
        db.close();
        return servers;
    }
}
