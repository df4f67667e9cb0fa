/*
 * Stores playback progress per title in a table named recent, inside a database file under the
 * app's files directory, without using SQLiteOpenHelper. Every method calls openDatabase, which
 * opens the file lazily and reuses the connection held in db while it stays open. The table is
 * created only on the call that first makes the file. addMovie, updateMovie and the two getters
 * catch and print any exception, while checkExist and removeMovie let exceptions propagate.
 */
package com.daldelor.classictv.Databases;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.daldelor.classictv.Constants;

import java.io.File;
import java.util.Vector;

public class NewPlayerDB {
    private static final String TAG = "PlayerDB";
    Context context;

    public NewPlayerDB(Context context) {
        this.context = context;

    }

    /**
     * This is the connection shared by all methods; nothing in this class closes it, so after the
     * first open every call reuses it.
     */
    SQLiteDatabase db = null;

    private boolean openDatabase() {
        if (db == null || !db.isOpen()) {
            File file = new File(context.getFilesDir(), Constants.newPlayerDatabaseFile);
            // The recent table is created only when this branch runs as the file is first made; an
            // existing file is opened as it is.
            if (!file.exists()) {
                db = SQLiteDatabase.openOrCreateDatabase(file, null);
                db.execSQL("CREATE TABLE recent (" +
                        "pk_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL," +
                        "NAME        \tTEXT, " +
                        "TIME        \tTEXT, " +
                        "TOTALTIME        \tTEXT)");
            } else {
                db = SQLiteDatabase.openOrCreateDatabase(file, null);
            }
        }
        return db != null && db.isOpen();
    }

    public void addMovie(String name, String time, String totaltime) {
        try {
            if (openDatabase()) {
                // NAME has no uniqueness constraint, so adding the same name twice stores two
                // rows, and updateMovie then changes both.
                db.execSQL("INSERT INTO recent (NAME,TIME,TOTALTIME) VALUES(?,?,?)", new Object[]{name, time, totaltime});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateMovie(String name, String time) {
        try {
            if (openDatabase()) {
                db.execSQL("UPDATE recent SET TIME=? WHERE NAME=?", new Object[]{time, name});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getMovieTime(String name) {
        // If no row matches, this default of "60000" is returned.
        String time = "60000";
        try {
            if (openDatabase()) {
                // If several rows share the name, the first one the query returns supplies the
                // value, which is returned as the stored text.
                Cursor c = db.rawQuery("SELECT TIME FROM recent WHERE NAME=?", new String[]{name});
                if (c != null) {
                    if (c.moveToFirst()) time = c.getString(0);
                    c.close();
                    return time;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    public String getMovieTotalTime(String name) {
        String totaltime = "60000";
        try {
            if (openDatabase()) {
                Cursor c = db.rawQuery("SELECT TOTALTIME FROM recent WHERE NAME=?", new String[]{name});
                if (c != null) {
                    if (c.moveToFirst()) totaltime = c.getString(0);
                    c.close();
                    return totaltime;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totaltime;
    }

    /**
     * Returns every stored NAME in query order, including duplicates; if the database cannot be
     * opened, the Vector is empty.
     */
    public Vector<String> checkExist() {
        Vector<String> movieList = new Vector<>();
        if (openDatabase()) {
            Cursor c = db.rawQuery("SELECT NAME FROM recent", null);
            while (c.moveToNext()) {
                movieList.add(c.getString(c.getColumnIndex("NAME")));
            }
            c.close();
        }
        return movieList;
    }

    public void removeMovie(String name) {
        if (openDatabase()) {
            db.execSQL("DELETE FROM recent WHERE NAME=?", new Object[]{name});
        }
    }
}
