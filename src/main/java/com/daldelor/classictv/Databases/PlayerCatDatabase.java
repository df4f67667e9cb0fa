/*
 * Holds lists of category strings in three fixed tables, each with the same layout: an
 * autoincrement id and one text column. The public table-name constants are what callers pass as
 * ty, and every method quotes that name and works on it directly. Each call opens the database and
 * closes it before returning.
 */
package com.daldelor.classictv.Databases;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

public class PlayerCatDatabase extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME ="playercategories";
    private static final String TAG = "PlayerCatDatabase";

    public PlayerCatDatabase(Context context){
        super(context, DATABASE_NAME,null,DATABASE_VERSION);
    }

    private static final String KEY_TV_CAT = "tvcategory";

    private static final String KEY_ID = "id";
    /**
     * Callers pass one of these three names as ty; any other name refers to a table that onCreate
     * never made.
     */
    public static  final String TABLE_CAT ="catptable";
    public static  final String TABLE_MOVIE_CAT ="movieptable";
    public static  final String TABLE_SER_CAT ="seriesptable";

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs once, when the database file is first created, and builds all three tables with the
        // same two columns.
        String CREATE_CATEGORIES_TABLE = "CREATE TABLE "+TABLE_CAT+"("+KEY_ID+
             " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "+KEY_TV_CAT+" TEXT)";

        sqLiteDatabase.execSQL(CREATE_CATEGORIES_TABLE);

        CREATE_CATEGORIES_TABLE = "CREATE TABLE "+TABLE_MOVIE_CAT+"("+KEY_ID+
                " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "+KEY_TV_CAT+" TEXT)";

        sqLiteDatabase.execSQL(CREATE_CATEGORIES_TABLE);

        CREATE_CATEGORIES_TABLE = "CREATE TABLE "+TABLE_SER_CAT+"("+KEY_ID+
                " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "+KEY_TV_CAT+" TEXT)";

        sqLiteDatabase.execSQL(CREATE_CATEGORIES_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // Any version change drops all three tables together with their rows and rebuilds them
        // empty.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+TABLE_CAT);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+TABLE_MOVIE_CAT);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+TABLE_SER_CAT);
        onCreate(sqLiteDatabase);
    }

    public void insertCatData(String tvCategory,String ty) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_TV_CAT,tvCategory);
        // There is no duplicate check, so inserting the same category twice gives two rows, and
        // deleteCategory later removes both.
        sqLiteDatabase.insert(quoteTableName(ty),null,contentValues);
        sqLiteDatabase.close();
    }


    @SuppressLint("Range")
    public Vector<String> getCategoryData(String ty) {
        Vector<String> favCat = new Vector<>();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

        favCat.clear();

        // Returns the category text of every row in query order; an empty table gives an empty
        // Vector.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM "+quoteTableName(ty),new String[]{});
        if(cursor != null){
            if (cursor.moveToFirst()){
                do {
                    String gottenCategory = cursor.getString(cursor.getColumnIndex(KEY_TV_CAT));
                    favCat.add(gottenCategory);
                }while (cursor.moveToNext());
            }
            cursor.close();
        }
        cursor.close();
        sqLiteDatabase.close();
        return favCat;
    }

    public void deleteCategory(String category,String ty) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        sqLiteDatabase.delete(quoteTableName(ty),KEY_TV_CAT + "= ?", new String[]{String.valueOf(category)});
        sqLiteDatabase.close();
    }

    public void truncateTable(String tableName) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        // Removes every row but keeps the table and its AUTOINCREMENT counter.
        sqLiteDatabase.execSQL("delete from "+quoteTableName(tableName));
        sqLiteDatabase.close();
    }

    private static String quoteTableName(String tableName) {
        // Wraps the name in double quotes and doubles any inner quote, so the name is read as a
        // single identifier.
        return "\"" + tableName.replace("\"", "\"\"") + "\"";
    }
}
