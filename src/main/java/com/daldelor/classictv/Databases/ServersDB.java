/*
 * Reads the servers table from the older servers.db file and turns each row into an OldServers
 * holding the host and the active flag. If the file does not exist yet, it is created with that
 * table, which is then empty.
 */
package com.daldelor.classictv.Databases;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daldelor.classictv.Models.OldServers;

import java.util.Vector;

/** The servers table an older version of the app kept: host and isactive. */
public class ServersDB extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    /**
     * This is the file name that the older app version wrote, so that existing data is opened
     * here.
     */
    public static final String DATABASE_NAME = "servers.db";
    public static final String TABLE_SERVERS = "servers";

    private ServersDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static ServersDB createInstance(Context context) {
        return new ServersDB(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS keeps this statement harmless if the table already exists in the file.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SERVERS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, host TEXT, isactive INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Vector<OldServers> getAllOldServers() {
        Vector<OldServers> servers = new Vector<>();
        SQLiteDatabase db = getReadableDatabase();
        // The column positions used below, 0 for host and 1 for isactive, follow the order in this
        // SELECT, so the two must be changed together.
        Cursor cursor = db.rawQuery("SELECT host, isactive FROM " + TABLE_SERVERS + " ORDER BY id", null);
        while (cursor.moveToNext()) {
            OldServers s = new OldServers();
            s.host = cursor.getString(0);
            s.isActive = cursor.getInt(1);
            servers.add(s);
        }
        cursor.close();
        db.close();
        return servers;
    }
}
