/*
 * Opens the SQLite file that holds the panel (player) servers and creates its single playerservers
 * table the first time the file is opened. The class defines no queries, so callers reach the
 * table through the helper's database handles.
 */
package com.daldelor.classictv.Databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The saved panel (player) servers: name, address and account. */
public class ServerPlayerDatabase extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "serverplayerdatabase";

    private ServerPlayerDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Each call returns a new helper, and none is kept for sharing.
     */
    public static ServerPlayerDatabase createInstance(Context context) {
        return new ServerPlayerDatabase(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Unlike the portal table, this one stores a url and no mac or type.
        db.execSQL("CREATE TABLE playerservers (id INTEGER PRIMARY KEY, name TEXT, url TEXT, username TEXT, password TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
